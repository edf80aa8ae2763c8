package com.ibm.bbp.sdk.unifiedEditorBridge;

import com.ibm.bbp.sdk.core.BBPCorePlugin;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Plugin;

public class UnifiedEditorBridgePlugin extends Plugin {
	private static UnifiedEditorBridgePlugin plugin;

	public static final String PLUGIN_ID = "com.ibm.bbp.sdk.unifiedEditorBridge"; //$NON-NLS-1$
	
	private static final String BUNDLE = "com.ibm.bbp.sdk.unifiedEditorBridge.UnifiedEditorBridgePluginResources";
	public static final String copyright = "(C) Copyright Example Vendor 2009.";
	
	private ResourceBundle resourceBundle;
	
	public UnifiedEditorBridgePlugin() {
		// The static instance is set at construction so the static getResourceString methods can
		// reach the bundle.
		plugin = this;
		try
		{
			resourceBundle = ResourceBundle.getBundle(BUNDLE);
		}
		catch(MissingResourceException e)
		{
			// A missing bundle leaves this null. Lookups then fail inside their try blocks and
			// fall back to the key.
			resourceBundle = null;
		}
	}

	public static UnifiedEditorBridgePlugin getDefault() {
		return plugin;
	}
	
	/**
	 * On any failure this returns the key wrapped in ##### markers and logs nothing, unlike the
	 * Locale overload.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = UnifiedEditorBridgePlugin.getDefault().getResourceBundle();
		try {
			return bundle.getString(key);
		} catch (Exception e) {
			return "#####" + key + "#####";
		}
	}

	/**
	 * This method takes a key and object array and localizes the key and
	 * formats the string using the given keys. First it localizes the key given
	 * locale and then formats the resulting string using the objects in the
	 * object array.
	 * 
	 * @param key
	 *            for the given localized string to be formatted
	 * @param formatObjects
	 *            objects used to format the localized string
	 * @return fully localized and formatted string
	 */
	public static String getResourceString(String key, Object [] formatObjects)
	{
		return getResourceString(key, Locale.getDefault(), formatObjects);
	}
	
	/**
	 * This method takes a key, a Locale, and an object array and localizes the
	 * key and formats the string using the given keys. First it localizes the
	 * key given locale and then formats the resulting string using the objects
	 * in the object array.
	 * 
	 * @param key
	 *            for the given localized string to be formatted
	 * @param locale
	 *            for a user
	 * @param formatObjects
	 *            objects used to format the localized string
	 * @return fully localized and formatted string
	 */
	public static String getResourceString(String key, Locale locale, Object [] formatObjects)
	{
		String msg = null;

		// With no format objects, MessageFormat is skipped and apostrophes in the bundle text are
		// returned unchanged.
		if (formatObjects == null || formatObjects.length == 0)
		{
			msg = getResourceString(key, locale);
		}
		else
		{
			msg = format(key, locale, formatObjects);
		}
		
		return msg;
	}
	
	/**
	 * @param key
	 * @param locale
	 * @return <b>key</b> if it can't be found in the ResourceBundle
	 */
	public static String getResourceString(String key, Locale locale) {
		if (locale == null)
		{
			locale = Locale.getDefault();
		}
		
		try {
			ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE, locale);
			return bundle.getString(key);
		} catch (Exception e) {
			// For a non-default locale, the failure is retried once with the default locale. With
			// the default locale it is logged and the bare key is returned.
			if (locale.equals(Locale.getDefault())) {
				BBPCorePlugin.getDefault().logException(e, null, null, PLUGIN_ID);
				return key;
			}
			return getResourceString(key, Locale.getDefault());
		}
	}
	
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}
	
	public static String format(String key, Locale locale, Object [] formatObjects)
	{
		getDefault();
		// The resource string may contain ' characters which need to be escaped
		String message = UnifiedEditorBridgePlugin.getResourceString(key, locale);
		// Pairs are first collapsed and then every apostrophe is doubled, so MessageFormat prints
		// each one literally. Example: "it's {0}" and "it''s {0}" both become "it''s {0}".
		message = message.replaceAll("''", "'").replaceAll("'", "''"); // escape each ' char //$NON-NLS-1$ //$NON-NLS-2$
		return MessageFormat.format(message, formatObjects);
	}
}
