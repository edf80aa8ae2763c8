package com.ibm.bbp.sdk.builder;

import com.ibm.bbp.sdk.core.BBPCorePlugin;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The plugin class of the package builder plugin. It holds the plugin's resource strings.
 */
public class BuilderPlugin extends Plugin {
	public static final String PLUGIN_ID = "com.ibm.bbp.sdk.builder"; //$NON-NLS-1$
	private static BuilderPlugin plugin;
	private ResourceBundle resourceBundle;

	/**
	 * The constructor.
	 */
	public BuilderPlugin() {
		super();
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("com.ibm.bbp.sdk.builder.BuilderPluginResources"); //$NON-NLS-1$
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

	/**
	 * Returns the resource string with the arguments filled in. Every apostrophe in the text is
	 * taken literally, so only the {n} placeholders are substituted.
	 */
	public static String getResourceString(String key, Object[] arguments) {
		String msg = getResourceString(key);
		msg = msg.replaceAll("''", "'"); //$NON-NLS-1$ //$NON-NLS-2$
		msg = msg.replaceAll("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
		return MessageFormat.format(msg, arguments);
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
	public static BuilderPlugin getDefault() {
		if (plugin == null) {
			new BuilderPlugin();
		}
		return plugin;
	}
}
