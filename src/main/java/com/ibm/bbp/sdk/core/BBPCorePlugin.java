package com.ibm.bbp.sdk.core;

import com.ibm.jsdt.eclipse.main.MainPlugin;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

/**
 * The activator class controls the plug-in life cycle
 */
public class BBPCorePlugin extends Plugin {

	private static final String copyright = "(C) Copyright Sample Vendor 2008, 2010."; //$NON-NLS-1$

	/**
	 * Plug-in identifier
	 */
	public static final String PLUGIN_ID = "com.ibm.bbp.sdk.core"; //$NON-NLS-1$

	private static final String BUNDLE = PLUGIN_ID + ".CorePluginResources"; //$NON-NLS-1$

	// The shared instance.
	private static BBPCorePlugin plugin;
	private static SolutionComponentFactoryRegistry solutionComponentFactoryRegistry;

	private ResourceBundle resourceBundle;

	/**
	 * The constructor.
	 */
	public BBPCorePlugin() {
		super();
		// Only the first instance sets the shared instance and loads the bundle. Any later
		// instance keeps a null resource bundle.
		if (plugin == null) {
			plugin = this;

			try {
				resourceBundle = ResourceBundle.getBundle(BUNDLE);
			} catch (MissingResourceException x) {
				// A missing bundle leaves resourceBundle null. Lookups then fail and fall back to
				// the marked or bare key.
				resourceBundle = null;
			}
		}
	}

    /**
     * Returns a resource string, given the key.
     */
    public static String getResourceString(final String key) {
        ResourceBundle bundle = BBPCorePlugin.getDefault().getResourceBundle();
        try {
            return (bundle.getString(key));
        } catch (final Exception e) {
            // Any lookup failure, including a null bundle, returns the key wrapped in markers.
            // Example: a missing "ok" gives "#####ok#####".
            return ("#####" + key + "#####"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
    
    /**
     * Returns the specified resource string formatted with the specified parameter strings.
     */
    public static String getResourceString(final String key, final Object[] args) {
        return getResourceString(key, Locale.getDefault(), args);
    }
    
    /**
     * Returns the specified resource string formatted with the parameter strings,
     * for the specified locale.
     */
    public static String getResourceString(final String key, final Locale locale, final Object[] args) {
        String msg = null;
        // Without arguments no MessageFormat pass is made, so apostrophes in the bundle text come
        // back exactly as stored.
        if (args == null || args.length == 0) {
            msg = getResourceString(key, locale);
        } else {
            msg = format(key, locale, args);
        }
        return msg;
    }

    /**
     * Returns the resource string for the given key. If the lookup fails for a
     * locale other than the default one, it is retried with the default locale;
     * if it fails for the default locale, the exception is logged and the
     * unmodified key is returned.
     */
    public static String getResourceString(final String key, Locale locale) {
        if (locale == null) {
        	// if locale is not set, use system locale
            locale = Locale.getDefault();
        }
        try {
            return (ResourceBundle.getBundle(BUNDLE, locale).getString(key));
        } catch (final Exception e) {
            // Not found. For the default locale log the exception and return the key,
            // otherwise retry with the default locale.
            if (locale.equals(Locale.getDefault())) {
                BBPCorePlugin.getDefault().logException(e, null, null, PLUGIN_ID);
                return (key);
            }
            return (BBPCorePlugin.getResourceString(key, Locale.getDefault()));
        }
    }

    /**
     * Formats the given string with the given parameter strings.
     */
    public static String format(final String key, final Locale locale, final Object[] args) {
    	String formatString = getDefault().getResourceString(key, locale);
    	// Every quote is first collapsed, then doubled, so MessageFormat treats each apostrophe as
    	// literal text. Example: "don't {0}" and "don''t {0}" both become "don''t {0}" and format
    	// to "don't X".
    	formatString = formatString.replaceAll("''", "'"); //$NON-NLS-1$ //$NON-NLS-2$
    	formatString = formatString.replaceAll("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
        return (MessageFormat.format(formatString, args));
    }

    /**
     * Returns the plugin's resource bundle
     */
    public ResourceBundle getResourceBundle() {
        return (resourceBundle);
    }
	
	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The registry exists only after start. Before that getSolutionComponentFactoryRegistry
		// returns null.
		solutionComponentFactoryRegistry = new SolutionComponentFactoryRegistry();
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static BBPCorePlugin getDefault() {
		if (plugin == null) {
			// The constructor assigns the shared instance, so after stop this call creates a fresh
			// instance.
			new BBPCorePlugin();
		}
		return plugin;
	}
	
	public static SolutionComponentFactoryRegistry getSolutionComponentFactoryRegistry() {
		return solutionComponentFactoryRegistry;
	}

	/**
	 * Adds a status object to the Eclipse log file for this plug-in
	 * 
	 * @param status the IStatus object to log
	 */
	public void log(IStatus status) {
		this.getLog().log(status);
	}

	public void logErrorMessage(String message) {
		this.log(new Status(IStatus.ERROR, BBPCorePlugin.PLUGIN_ID, IStatus.ERROR, message, null));
	}

	/**
	 * Logs a Throwable in a IStatus Object
	 * 
	 * @param e
	 * @param pluginID
	 */
	public void logException(Throwable e, String title, String message, String pluginID) {
		if(e instanceof InvocationTargetException){
			// Only one level of InvocationTargetException is unwrapped.
			e = ((InvocationTargetException) e).getTargetException();
		}

		IStatus status = null;

		if (e instanceof CoreException) {
			// A CoreException is logged with its own status, and the message argument is not used.
			status = ((CoreException) e).getStatus();
		} else {

			if (message == null) {
				message = e.getMessage();
			}
			// The message falls back to getMessage, then to toString, so the logged status never
			// has a null message.
			if (message == null) {
				message = e.toString();
			}

			status = new Status(IStatus.ERROR, pluginID, IStatus.OK,
					message, e);
		}

		this.getLog().log(status);
	}
	
	/**
	 * Logs a Throwable in a IStatus Object
	 * 
	 * @param Throwable e
	 */
	public void logException(Throwable e) {
		this.logException(e, null, null, PLUGIN_ID);
	}
	
	/**
	 * Returns false if the given project was created by an earlier version, that 
	 * has not yet been migrated
	 * 
	 * @param currentProject
	 * @return boolean
	 */
	public boolean isCompatibleProject(IProject project){
		boolean retVal = true;
		
		try{
			String versionProperty = MainPlugin.getDefault().getProjectProperty(project, "version"); //$NON-NLS-1$
			if(versionProperty != null){
				Version tempVersion = new Version(versionProperty);
				// Only major and minor take part in the comparison. Example: project "1.10.3"
				// against toolkit "1.11.0" compares 1.10.0 with 1.11.0 and asks to migrate.
				Version projectVersion = new Version(tempVersion.getMajor(), tempVersion.getMinor(), 0);
				
				tempVersion = new Version(getDefault().getUnqualifiedVersion());
				Version toolkitVersion = new Version(tempVersion.getMajor(), tempVersion.getMinor(), 0);

				// notify if not migrated, but let them update it if they want
				if(toolkitVersion.compareTo(projectVersion) > 0){
					
					// A one-element array carries the dialog result out of the Runnable run on the
					// UI thread through syncExec.
					final boolean[] migrate = new boolean[1];
					migrate[0] = false;
					
					Display.getDefault().syncExec(new Runnable(){
						public void run() {	
							migrate[0] = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), 
									BBPCorePlugin.getResourceString("migrateTitle"),
									BBPCorePlugin.getResourceString("migrationWarning"));
						}
					});
					
					retVal = migrate[0];
					if(migrate[0]){
						MainPlugin.getDefault().setProjectProperty(project, "version", getDefault().getUnqualifiedVersion()); //$NON-NLS-1$
					}
				} else if(toolkitVersion.compareTo(projectVersion) < 0){ // they have a more recent project
					retVal = false;
					Display.getDefault().syncExec(new Runnable(){
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), 
									getResourceString("newProjectTitle"), 
									getResourceString("newProjectMessage"));
						}
					});
				}
			} else { // set version in older projects	
				// A project with no version property is stamped with the toolkit version and
				// counts as compatible.
				MainPlugin.getDefault().setProjectProperty(project, "version", getDefault().getUnqualifiedVersion()); //$NON-NLS-1$
			}
		} catch(Exception e){
			// An unparsable version, or any other failure, makes the project incompatible.
			retVal = false;
			logException(e);
		}		

		return retVal;
	}
	
	/**
	 * Returns the unqualified version of this plug-in. For example with version "1.11.0.qualifier"
	 * this method will return "1.11.0"
	 * 
	 * @return the bundle version without the ".qualifier" suffix
	 */
	public String getUnqualifiedVersion(){
		
		String version = getBundle().getHeaders().get("Bundle-Version"); //$NON-NLS-1$
		// Only the literal ".qualifier" text is removed. Any other qualifier stays in the returned
		// string.
		return version.replaceAll("\\.qualifier", ""); //$NON-NLS-1$ //$NON-NLS-2$

	}
} // BBPCorePlugin
