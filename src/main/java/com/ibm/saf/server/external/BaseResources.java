package com.ibm.saf.server.external;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up SAF message texts by key in the bundle a subclass names, falling back to the base SAF
 * bundle (com.ibm.saf.server.external.SafStrings) and, when neither has the key, to the key itself.
 */
public abstract class BaseResources
{
	private static final String BASE_BUNDLE = "com.ibm.saf.server.external.SafStrings";

	private static BaseResources base = null;

	/**
	 * @return the base name of the resource bundle this class reads
	 */
	public abstract String getBundleName();

	/**
	 * @return the resources of the base SAF bundle
	 */
	public static BaseResources get()
	{
		if (base == null)
		{
			base = new BaseResources()
			{
				public String getBundleName()
				{
					return BASE_BUNDLE;
				}
			};
		}
		return base;
	}

	/**
	 * @return the text for key in the default locale
	 */
	public String getString(String key)
	{
		return getString(key, Locale.getDefault());
	}

	/**
	 * @return the text for key in the default locale, with {0}, {1}... replaced by the values
	 */
	public String getString(String key, String[] values)
	{
		String text = getString(key, Locale.getDefault());
		if (values == null || values.length == 0)
		{
			return text;
		}
		try
		{
			return new MessageFormat(text, Locale.getDefault()).format(values);
		}
		catch (IllegalArgumentException e)
		{
			return text;
		}
	}

	/**
	 * @return the text for key in the given locale
	 */
	public String getString(String key, Locale locale)
	{
		if (locale == null)
		{
			locale = Locale.getDefault();
		}
		String text = lookup(getBundleName(), key, locale);
		if (text == null && !BASE_BUNDLE.equals(getBundleName()))
		{
			text = lookup(BASE_BUNDLE, key, locale);
		}
		return text == null ? key : text;
	}

	private String lookup(String bundle, String key, Locale locale)
	{
		try
		{
			return ResourceBundle.getBundle(bundle, locale, getClass().getClassLoader()).getString(key);
		}
		catch (MissingResourceException e)
		{
			return null;
		}
	}
}
