package com.ibm.bbp.util.urls;

import com.ibm.bbp.util.exception.BBPException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;

/**
 * The addresses of the outside services the system talks to. Each is read from
 * BBPWellKnownUrls.properties beside this class; a system property of the name
 * com.ibm.bbp.util.urls.KEY overrides it (a test points it at a local server).
 */
public class BBPWellKnownUrls {

	public enum WellKnownUrls {
		VERIFY_INTERNET_CONNECTIVITY_SERVICE
	}

	private static final String PREFIX = "com.ibm.bbp.util.urls.";

	private static Properties urls = null;

	/**
	 * @param key which service
	 * @param locale fills a {0} in the address with the locale (the default locale when null)
	 * @return the address of the service
	 * @throws BBPException when no valid address is set for the key
	 */
	public static URL getUrl(WellKnownUrls key, Locale locale) throws BBPException {
		String value = System.getProperty(PREFIX + key.name());
		if (value == null) {
			value = load().getProperty(key.name());
		}
		if (value == null || value.trim().length() == 0) {
			throw new BBPException("No address is set for " + key.name());
		}
		if (value.contains("{0}")) {
			value = MessageFormat.format(value, (locale == null ? Locale.getDefault() : locale).toString());
		}
		try {
			return new URL(value.trim());
		} catch (MalformedURLException e) {
			throw new BBPException("The address set for " + key.name() + " is not valid: " + value, e);
		}
	}

	private static synchronized Properties load() {
		if (urls == null) {
			urls = new Properties();
			InputStream in = BBPWellKnownUrls.class.getResourceAsStream("BBPWellKnownUrls.properties");
			if (in != null) {
				try {
					urls.load(in);
				} catch (IOException e) {
					// left empty: getUrl reports the missing address
				} finally {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return urls;
	}
}
