package com.ibm.bbp.sdk.models.symptomBuilder;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * This is the plugin class for the plugin
 */
public class Activator extends Plugin {

	/**
	 * Copyright message; not used at runtime.
	 */
	private static final String copyright = "(C) Copyright Example Corporation 2009.";
	
    public static final String PLUGIN_ID = "com.ibm.bbp.sdk.models.symptomBuilder";
    
	/**
	 * Used to access resources
	 */
	private static final String BUNDLE = "com.ibm.bbp.sdk.models.symptomBuilder.symptomBuilderResources"; 

	/**
	 * The one and only plugin instance for this plugin
	 */
	private static Activator plugin;
	private ResourceBundle resourceBundle;

	/**
	 * Default constructor
	 */
	public Activator() {
		super();
	}

	/**
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Publishes this instance for the static helpers. Until start runs, getDefault returns
		// null and the helpers that dereference it throw NullPointerException.
		plugin = this; 
	}

	/**
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before the superclass stop runs. From here on getDefault returns null.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns a handle to the plugin.
	 * 
	 * @return
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns the key wrapped in five hashes on each side when lookup fails, so "title" becomes
	 * "#####title#####". This also happens when the bundle could not be loaded, because the
	 * exception is caught here.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = Activator.getDefault().getResourceBundle();
		try {
			return bundle.getString(key);
		} catch (Exception e) {
			return "#####" + key + "#####"; //$NON-NLS-1$
		}
	}
	
	public static String getResourceString(String key, Object[] args) {
		return getResourceString(key, Locale.getDefault(), args);
	}

	/**
	 * With null or empty args the text is returned as stored, so quotes and braces stay literal.
	 * Otherwise it goes through MessageFormat.
	 */
	public static String getResourceString(String key, Locale locale, Object[] args) {
		String msg = null;
		if (args == null || args.length == 0) {
			msg = getResourceString(key, locale);
		} else {
			msg = format(key, locale, args);
		}
		return msg;
	}
	
	/**
	 * Falls back to the default locale once. Under the default locale a failed lookup is logged
	 * and the key itself is returned, so the recursion ends after one step.
	 */
	public static String getResourceString(String key, Locale locale) {
		String message;
		if (locale == null) {
			locale = Locale.getDefault();
		}
		try {
			ResourceBundle bundle = locale.equals(Locale.getDefault()) ? Activator.getDefault().getResourceBundle()
					: ResourceBundle.getBundle(BUNDLE, locale);
			message = bundle.getString(key);
		} catch (Exception e) {
			if (locale.equals(Locale.getDefault())) {
				Activator.logException(e, null, null);
				message = key;
			} else {
				message = getResourceString(key, Locale.getDefault());
			}
		}
		return message;
	}
	
	/**
	 * Returns the plugin resource bundle
	 * 
	 * @return
	 */
	public ResourceBundle getResourceBundle() {
		// The bundle is loaded lazily and cached. If loading fails, the field stays null and the
		// next call tries again.
		if (resourceBundle != null) {
			return resourceBundle;
		} else {
			try {
				resourceBundle = ResourceBundle.getBundle(BUNDLE);
			} catch (MissingResourceException x) {
				resourceBundle = null;
				x.printStackTrace();
			}
			return resourceBundle;
		}
	}
	
	public static String format(String key, Locale locale, Object[] args) {
		Activator plugin = getDefault();
		String msg = getResourceString(key, locale);
		// Quotes are collapsed and then doubled so that each one reaches MessageFormat as a
		// literal apostrophe: "don't" and "don''t" both become "don''t", which formats to "don't".
		msg = msg.replaceAll("''", "'");
		msg = msg.replaceAll("'", "''");
		return MessageFormat.format(msg, args);
	}
	
	public static void logInfo(String message) {
		Status status = new Status(IStatus.INFO, PLUGIN_ID, message);
		getDefault().getLog().log(status);
	}
	
	public static void logError(String message, Throwable t) {
		Status status = new Status(IStatus.ERROR, PLUGIN_ID, message, t);
		getDefault().getLog().log(status);
	}
	
	public static void logWarning(String message, Throwable t) {
		Status status = new Status(IStatus.WARNING, PLUGIN_ID, message, t);
		getDefault().getLog().log(status);
	}
	
	public static void logException(Throwable e, String title, String message) {
		
		// The exception thrown inside the invoked method is logged instead of its wrapper.
		if(e instanceof InvocationTargetException)
			e = ((InvocationTargetException)e).getTargetException();
		
		// Use the status from core exceptions
		IStatus status = null;
		// A CoreException is logged with its own status, so the message argument is ignored for
		// it.
		if (e instanceof CoreException)
			status = ((CoreException) e).getStatus();
		else {
			// Create a new status entry
			if (message == null)
				message = e.getMessage();
			// Falls back to toString so the status never carries a null message.
			if (message == null)
				message = e.toString();
	
			status = new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, message, e);
		}
	
		// Log the error
		Activator.getDefault().getLog().log(status);
	}

	/**
	 * Returns the URL for a file in the plugin. Returns null if not found.
	 * @param entryName
	 * 			the name of the file to retrieve
	 * @return URL for plugin file
	 */
	public static URL getEntry(String entryName) {
		return getDefault().getBundle().getEntry(entryName);
	}
	
	/**
	 * Returns the File for a file in the plugin. Returns null if not found.
	 * @param entryName
	 * 			the name of the file to retrieve
	 * @return File for plugin file
	 */
	public static File getEntryAsFile(String entryName) {
		URL url = getEntry(entryName);
		if(url != null) {
			try {
				// Converts the bundle entry to a file: URL so it can be opened as a local file. On
				// failure the error is logged and null is returned.
				url = FileLocator.toFileURL(url);
				String fileName = url.getFile();
				
				return new File(fileName);
			} catch (Exception e) {
				logException(e, null, null);
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the resolved URL for a file in the plugin. Returns null if not found.
	 * @param entryName
	 * 			the name of the file to retrieve
	 * @return URL for plugin file
	 */
	public static URL getEntryAsJavaURL(String entryName) {
		URL url = getEntry(entryName);
		if(url != null) {
			try {
				// On failure the error is logged and the unresolved bundle URL is returned, not
				// null.
				url = FileLocator.resolve(url);
			} catch (Exception e) {
				logException(e, null, null);
			}
		}
		
		return url;
	}
}
