package com.ibm.bbp.sdk.ui.editor.widgets;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The activator of the editor widgets plug-in, with the texts of its widgets
 * (com.ibm.bbp.sdk.ui.editor.widgets.WidgetsPluginResources).
 */
public class BBPWidgetsPlugin extends AbstractUIPlugin {

	private static final String copyright = "(C) Copyright Example Vendor 2008."; //$NON-NLS-1$

	private static final String PLUGIN_ID = "com.ibm.bbp.sdk.ui.editor.widgets"; //$NON-NLS-1$

	private static ResourceBundle resourceBundle;

	/**
	 * The text for key; the key itself when the bundle lacks it.
	 */
	public static String getResourceString(String key) {
		try {
			if (resourceBundle == null) {
				resourceBundle = ResourceBundle.getBundle(PLUGIN_ID + ".WidgetsPluginResources"); //$NON-NLS-1$
			}
			return resourceBundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
