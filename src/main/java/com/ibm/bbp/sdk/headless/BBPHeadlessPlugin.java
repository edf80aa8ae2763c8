package com.ibm.bbp.sdk.headless;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.jsdt.eclipse.main.MainPlugin;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The plugin class of the headless export plugin.
 */
public class BBPHeadlessPlugin extends Plugin {
	private static final String copyright="(C) Copyright Example Vendor 2008."; //$NON-NLS-1$
	public static final String PLUGIN_ID = "com.ibm.bbp.sdk.headless"; //$NON-NLS-1$
	private static final String BUNDLE = "com.ibm.bbp.sdk.headless.HeadlessPluginResources"; //$NON-NLS-1$
	private static BBPHeadlessPlugin plugin;
	private ResourceBundle resourceBundle;

	/**
	 * The constructor.
	 */
	public BBPHeadlessPlugin() {		
		super();
		// Set here rather than in start, so getDefault works once the plugin is constructed. stop
		// clears it, after which the static lookups fail on a null instance.
		plugin = this;

		try {
			resourceBundle = ResourceBundle.getBundle(BUNDLE);
		} catch (MissingResourceException e) {
			// A missing bundle is tolerated; lookups then fall back to returning the key.
			resourceBundle = null;
		}
	}

	/**
	 * Returns the string from the plugin's resource bundle, or the key
	 * enclosed in '#####' if not found.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = BBPHeadlessPlugin.getDefault()
				.getResourceBundle();
		try {
			// A missing key or a null bundle yields the key wrapped in #####, e.g.
			// "#####exportFailed#####".
			return (bundle != null) ? bundle.getString(key)
					: "#####" + key + "#####";  //$NON-NLS-1$//$NON-NLS-2$
		} catch (Exception e) {
			return "#####" + key + "#####";  //$NON-NLS-1$//$NON-NLS-2$
		}
	}

	public static String getResourceString(String key, Object[] arguments) {
		return getResourceString(key, Locale.getDefault(), arguments);
	}

	public static String getResourceString(String key, Locale l,
			Object[] arguments) {
		String msg = null;
		// Null or empty arguments skip MessageFormat, so quotes in the text come back unchanged.
		if (arguments != null && arguments.length != 0)
			msg = format(key, l, arguments);
		else
			msg = getResourceString(key, l);
		return msg;
	}

	public static String getResourceString(String key, Locale l) {
		if (l == null) {
			l = Locale.getDefault();
		}
		try {
			return ResourceBundle.getBundle(BUNDLE, l)
					.getString(key);
		} catch (Exception e) {
			// A failure under a non-default locale retries once with the default locale, which
			// then logs and returns the bare key.
			if (l.equals(Locale.getDefault())) {
				BBPCorePlugin.getDefault().logException(e, null, null, PLUGIN_ID);
				return key;
			}
			return getResourceString(key, Locale.getDefault());
		}
	}

	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	public static String format(String resourceId, Locale l, Object[] arguments) {
		BBPHeadlessPlugin.getDefault();
		String msg = getResourceString(resourceId, l);
		msg = msg.replaceAll("''", "'"); // in case nested quotes  //$NON-NLS-1$//$NON-NLS-2$
		// Example: "don''t use {0}" becomes "don't use {0}", then "don''t use {0}", which
		// MessageFormat renders as "don't use X".
		msg = msg.replaceAll("'", "''");  // so that internal {n} placeholders are still substituted  //$NON-NLS-1$//$NON-NLS-2$
		return MessageFormat.format(msg, arguments);
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);

	}

	/**
	 * Returns the shared instance.
	 */
	public static BBPHeadlessPlugin getDefault() {
		return plugin;
	}

	public static void preExit(){
		try {
			
			MainPlugin.refreshLocal(ResourcesPlugin.getWorkspace().getRoot(), IProject.DEPTH_INFINITE, new NullProgressMonitor());
			//Wait for jobs to finish
			int timeout = 300;
			// Polls once a second for at most 300 polls, so the workspace is saved after about
			// five minutes at the latest.
			while (timeout > 0 && !Job.getJobManager().isIdle()) {
				timeout --;
			    Thread.sleep(1000);
			  }		
			ResourcesPlugin.getWorkspace().save(true, new NullProgressMonitor());
		} catch (Exception e) {
			BBPCorePlugin.getDefault().logException(e);
		}
	}
}
