package com.ibm.saf.ipd.symptom;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The message texts of symptom scripts: properties files &lt;bundle&gt;[_lang[_COUNTRY]].properties in
 * one folder, looked up from the most to the least specific locale.
 */
public class ScriptResources
{
	private final File dir;

	private final String baseName;

	private final Map<String, Properties> loaded = new ConcurrentHashMap<String, Properties>();

	/**
	 * @param dir the folder of the properties files
	 * @param bundleName the base name of the bundle (a trailing ".properties" is ignored)
	 */
	public ScriptResources(String dir, String bundleName)
	{
		this.dir = new File(dir);
		this.baseName = bundleName.endsWith(".properties") ? bundleName.substring(0, bundleName.length() - ".properties".length()) : bundleName;
	}

	/**
	 * @return the text of the message in the locale (null for the base file), or null when no file
	 *         holds it
	 */
	public String getString(String id, Locale locale)
	{
		if (id == null)
		{
			return null;
		}
		String[] suffixes;
		if (locale == null)
		{
			suffixes = new String[] {""};
		}
		else
		{
			suffixes = new String[] {"_" + locale.getLanguage() + "_" + locale.getCountry(), "_" + locale.getLanguage(), ""};
		}
		for (String suffix : suffixes)
		{
			if (suffix.endsWith("_"))
			{
				continue;
			}
			String value = load(suffix).getProperty(id);
			if (value != null)
			{
				return value;
			}
		}
		return null;
	}

	private Properties load(String suffix)
	{
		Properties p = loaded.get(suffix);
		if (p == null)
		{
			p = new Properties();
			File f = new File(dir, baseName + suffix + ".properties");
			if (f.isFile())
			{
				try
				{
					InputStream in = new FileInputStream(f);
					try
					{
						p.load(in);
					}
					finally
					{
						in.close();
					}
				}
				catch (IOException e)
				{
					// an unreadable file holds no messages
				}
			}
			loaded.put(suffix, p);
		}
		return p;
	}
}
