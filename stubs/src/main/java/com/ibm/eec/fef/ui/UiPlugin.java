// Stand-in for the forms editor framework's UI plug-in class (not available from any registry).
package com.ibm.eec.fef.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import com.ibm.eec.fef.core.CorePlugin;

/**
 * Texts of the framework's widgets (com.ibm.eec.fef.ui.UiPluginResources) and the UI-thread helper.
 */
public class UiPlugin
{
	private static ResourceBundle resourceBundle;

	private static synchronized ResourceBundle getResourceBundle()
	{
		if (resourceBundle == null)
		{
			resourceBundle = ResourceBundle.getBundle("com.ibm.eec.fef.ui.UiPluginResources"); //$NON-NLS-1$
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

	/** Runs the runnable on the UI thread and waits for it. */
	public static void syncExec(Runnable runnable)
	{
		CorePlugin.syncExec(runnable);
	}
}
