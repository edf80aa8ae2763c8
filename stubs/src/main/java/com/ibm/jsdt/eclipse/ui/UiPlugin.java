// Stand-in for the toolkit's UI plug-in class (not available from any registry).
package com.ibm.jsdt.eclipse.ui;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Texts of the toolkit's UI (com.ibm.jsdt.eclipse.ui.UiPluginResources). */
public class UiPlugin
{
	private static ResourceBundle resourceBundle;

	private static synchronized ResourceBundle getResourceBundle()
	{
		if (resourceBundle == null)
		{
			resourceBundle = ResourceBundle.getBundle("com.ibm.jsdt.eclipse.ui.UiPluginResources"); //$NON-NLS-1$
		}
		return resourceBundle;
	}

	/** The text for key, or the key itself when the bundle lacks it. */
	public static String getResourceString(String key)
	{
		try
		{
			return getResourceBundle().getString(key);
		}
		catch (MissingResourceException e)
		{
			return key;
		}
	}

	public static String getResourceString(String key, Object[] args)
	{
		return MessageFormat.format(getResourceString(key), args);
	}
}
