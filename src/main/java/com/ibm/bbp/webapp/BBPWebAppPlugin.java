package com.ibm.bbp.webapp;

import com.ibm.bbp.sdk.core.BBPCorePlugin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The plugin class of the web application plugin. It holds the plugin's resource strings.
 */
public class BBPWebAppPlugin extends Plugin {
	private static final String PLUGIN_ID = "com.ibm.bbp.webapp"; //$NON-NLS-1$
	private static BBPWebAppPlugin plugin;
	private ResourceBundle resourceBundle;

	/**
	 * The constructor.
	 */
	public BBPWebAppPlugin() {
		super();
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("com.ibm.bbp.webapp.WebAppPluginResources"); //$NON-NLS-1$
		} catch (MissingResourceException e) {
			// Lookups then fall back to the key wrapped in #####.
			resourceBundle = null;
		}
	}

	/**
	 * Returns the string from the plugin's resource bundle, or the key
	 * enclosed in '#####' if not found.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = getDefault().resourceBundle;
		try {
			return (bundle != null) ? bundle.getString(key) : "#####" + key + "#####"; //$NON-NLS-1$ //$NON-NLS-2$
		} catch (MissingResourceException e) {
			BBPCorePlugin.getDefault().logException(e, null, null, PLUGIN_ID);
			return "#####" + key + "#####"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance. Outside a running platform the first call creates it, so the
	 * resource strings are also available there.
	 */
	public static BBPWebAppPlugin getDefault() {
		if (plugin == null) {
			new BBPWebAppPlugin();
		}
		return plugin;
	}
}
