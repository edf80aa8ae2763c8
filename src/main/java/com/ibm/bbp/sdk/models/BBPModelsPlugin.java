package com.ibm.bbp.sdk.models;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.eec.fef.core.models.ModelRegistry;
import com.ibm.jsdt.eclipse.main.bbp.BBPFixPackConfiguration;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class BBPModelsPlugin extends Plugin {
    /** The copyright. */
    @SuppressWarnings("unused")
    private static final String copyright =  "(C) Copyright Sample Vendor 2008, 2009.";
    /** The plugin id */
    public static final String PLUGIN_ID = "com.ibm.bbp.sdk.models";
	
	//The shared instance
	private static BBPModelsPlugin plugin;
	/**
	 * Null when the bundle cannot be found. Every lookup then falls back to a key marker or to the
	 * bare key.
	 */
	private ResourceBundle resourceBundle;
	
	/**
	 * The constructor
	 */
	public BBPModelsPlugin() {
		super();
		// Set in the constructor so getDefault already works during construction and before start.
		// After stop, getDefault returns null and the static string lookups must not be used.
		plugin = this;
        //  initialize the logging and messaging
        String bundleName = "com.ibm.bbp.sdk.models.ModelsPluginResources";   //$NON-NLS-1$;
        try {
            resourceBundle = ResourceBundle.getBundle(bundleName);
        } catch (MissingResourceException x) {
            // A missing bundle must not stop the plug-in from being constructed; the lookups below
            // handle the null.
            resourceBundle = null;
        }
        
        // The workspace listener is registered as soon as the plug-in object is built, before
        // start runs.
        createResourceChangeListener();
	}
	
    /**
     * Returns the string from the plugin's resource bundle, or 'key' if not
     * found.
     */
    public static String getResourceString(String key) {
        ResourceBundle bundle = BBPModelsPlugin.getDefault().getResourceBundle();
        try {
            // A missing key or missing bundle gives a hash-marked key, so untranslated text stands
            // out. For example, "missingBundle" yields "#####missingBundle#####". This overload
            // never logs.
            return (bundle != null) ? bundle.getString(key) : ("#####"+key+"#####");  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        }
        catch (Exception e) {
            return "#####"+key+"#####"; //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        }
    }
    
    /**
     * Returns the string from the plugin's resource bundle, or 'key' if not
     * found.  This version handles arguments that need to be substituted into
     * the retrieved string using the {@link MessageFormat#format(String, Object[])}
     * method.
     * @param key
     * @param args
     * @return the formatted string
     */
    public static String getResourceString(String key, Object[] args) {
        return getResourceString(key, Locale.getDefault(), args);
    }
    
    /**
     * Returns the string from the plugin's resource bundle, or 'key' if not
     * found.  This version handles arguments that need to be substituted into
     * the retrieved string using the {@link MessageFormat#format(String, Object[])}
     * method.
     * @param key
     * @param locale the locale
     * @param args
     * @return the formatted string
     */
    public static String getResourceString(String key, Locale locale, Object[] args) {
        String msg = null;
        
        // Null or empty args skip MessageFormat entirely, so quotes and braces in the stored
        // string come back unchanged.
        if (args == null || args.length == 0) {
            msg = getResourceString(key, locale);
        }
        else {
            msg = format(key, locale, args);
        }
        return msg;
    }

    /**
     * Returns the string from the plugin's resource bundle, or 'key' if not
     * found.
     * @param key
     * @param locale
     * @return the string for the resource key
     */
    public static String getResourceString(String key, Locale locale) {
        // A null locale is treated as the default locale.
        if (locale == null)
            // just use the default
            locale = Locale.getDefault();
        
        try {
            // The lookup always uses the plug-in's single bundle. The locale only decides whether
            // a failure is logged or retried with the default locale. A null bundle raises an
            // exception that lands in the catch below.
            return BBPModelsPlugin.getDefault().getResourceBundle().getString(key);
        }
        catch (Exception e) {
            // and then revert to the default if there is no translation.  But
            // log that we did not find the right translated key.
            if (locale.equals(Locale.getDefault())) {
                // Only a failure under the default locale is logged, and it returns the bare key
                // rather than a hash-marked one.
                BBPCorePlugin.getDefault().logException(e, null, null, BBPModelsPlugin.PLUGIN_ID);
                return key;
            }
            else
                return getResourceString(key, Locale.getDefault());
        }
    }
    
    /**
     * Returns the plugin's resource bundle.
     */
    public ResourceBundle getResourceBundle() {
        return resourceBundle;
    }

    /**
     * Formats the resource string for the given key with the given arguments
     * using the protocol defined by {@link java.text.MessageFormat}.
     * This method handles quoting of the substituted values.  Otherwise,
     * {@link java.text.MessageFormat} will strip single quotes from the string
     * which is not what we want.
     * @param key
     * @param locale
     * @param args
     * @return the formatted string
     */
    public static String format(String key, Locale locale, Object[] args) {
        BBPModelsPlugin.getDefault();
        
        String formatString = getResourceString(key, locale);
        // Every apostrophe is made literal for MessageFormat. Both "Don''t {0}" and "Don't {0}"
        // become "Don''t {0}", which formats to "Don't x". Collapsing doubled quotes first keeps
        // them from turning into four. As a result, quotes cannot escape braces, so every {n} is a
        // placeholder.
        formatString = formatString.replaceAll("''", "'");   //$NON-NLS-1$//$NON-NLS-2$
        formatString = formatString.replaceAll("'", "''");   //$NON-NLS-1$//$NON-NLS-2$
        
        // When the key is missing, the format string is the key itself, formatted with the args.
        return MessageFormat.format(formatString, args);
    }    
	
	public void start(BundleContext context) throws Exception {
		super.start(context);
		if (resourceChangeListener == null) {
			createResourceChangeListener();
		}
	}

	public void stop(BundleContext context) throws Exception {
		if (resourceChangeListener != null) {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceChangeListener);
			resourceChangeListener = null;
		}
		plugin = null;
		super.stop(context);
	}

	public static BBPModelsPlugin getDefault() {
		return plugin;
	}

    /**
     * Sends a <code>IStatus</code> to this plug-ins log
     * 
     * @param status
     */
    public void log(IStatus status) {
        getLog().log(status);
    }
    
    public void logErrorMessage(String message) {
        log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, message, null));
    }
    
    /**
     * Unwraps the InvocationTargetException's target and adds its status to this plugin's log;
     * 
     * a new error status is created if the throwable was not a CoreException
     * 
     * @param ie The throwable to log
     * @param windowTitle The title (unused)
     * @param message The message used for the status if the throwable is not a CoreException
     * @param pluginId The plugin id used for logging event
     */
    public void logException(Throwable ie, String windowTitle, String message, String pluginId) {
        
        // Reflection wraps the real failure, so the wrapped target is what gets logged.
        Throwable target = ie;
        if (ie instanceof InvocationTargetException)
            target = ((InvocationTargetException) ie).getTargetException();
        
        IStatus status = null;
        
        // A CoreException already carries a status, which is logged as is. The message and
        // pluginId arguments are ignored in that case.
        if (target instanceof CoreException)
            status = ((CoreException) target).getStatus();
        else {
            // The message falls back to the throwable's message, then to its toString, so the new
            // status never has a null message.
            if (message==null)
                message = target.getMessage();
            if (message==null)
                message = target.toString();
            status = new Status(IStatus.ERROR, pluginId, IStatus.OK, message, target);
        }
        
            getLog().log(status);
        
    }
    
    public void logException(Throwable t) {
        logException(t, null, null, PLUGIN_ID);
    }
	
	
	/**
	 * Maps a project's full path, as an OS string, to the model loaded just before that project is
	 * deleted. PRE_DELETE adds the entry and a rename seen in POST_CHANGE removes it. The delayed
	 * delete job acts only if the entry is still present.
	 */
	Map<String, BBPModel> deletionMap = Collections.synchronizedMap(new HashMap<String, BBPModel>());
	
	private IResourceChangeListener resourceChangeListener;
    
    private void createResourceChangeListener() {
        resourceChangeListener =
                new IResourceChangeListener() {
                    /*
                     * @see IResourceChangeListener#resourceChanged
                     */
                    public void resourceChanged(final IResourceChangeEvent event) {
                        
                        // This job is never scheduled; runInWorkspace is called directly below.
                        // Its work therefore runs synchronously on the thread that delivers the
                        // event, with a null monitor.
                        WorkspaceJob job = new WorkspaceJob("") { //$NON-NLS-1$
                            public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
                                switch (event.getType()) {
                                case IResourceChangeEvent.POST_CHANGE:
                                    IResourceDelta delta = event.getDelta();
                                    // Only a CHANGED workspace delta is walked. Projects added by
                                    // a rename appear as its children.
                                    if(delta != null && delta.getKind() == IResourceDelta.CHANGED) {
                                        try {
                                            delta.accept(new IResourceDeltaVisitor() {
                                                public boolean visit(IResourceDelta delta2) throws CoreException {
                                                    boolean visitChildren = false;
                                                    
                                                    // Returning true only for the root limits the walk
                                                    // to the root and its direct project children.
                                                    if (delta2.getResource().getType() == IResource.ROOT)
                                                        visitChildren = true;
                                                    else if (delta2.getResource().getType() == IResource.PROJECT) {
                                                        IProject project = (IProject) delta2.getResource();
                                                        boolean valid = project.isAccessible();
                                                        
                                                        if (valid && project.hasNature("com.ibm.bbp.sdk.core.BBPProjectNature")) {
                                                            if (delta2.getKind() == IResourceDelta.ADDED) {
                                                                // A rename reports the new project as ADDED with a
                                                                // moved-from path. That old path matches the key
                                                                // stored on PRE_DELETE, so dropping the entry makes
                                                                // the pending delete job do nothing.
                                                                if(delta2.getMovedFromPath() != null) {
                                                                    // there is at least a rename or move occuring in an existing project. 
                                                                    // We are only concerned about project renaming here as this causes the addition and removal of a project, 
                                                                    // and therefore is considered a CHANGE on its parent yet the child project we get is ADDED not REMOVED so
                                                                    // necessary delete logic is not captured. A move/rename on anything else is irrelevant to the delete resource modal.
                                                                    String movedFromPath = delta2.getMovedFromPath().toOSString();
                                                                    if(deletionMap.containsKey(movedFromPath)) {
                                                                        // remove entry from deletion map, this was just a rename.
                                                                        deletionMap.remove(movedFromPath);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    return visitChildren;
                                                }
                                            });
                                        } catch (CoreException ce) {
                                            BBPModelsPlugin.getDefault().logException(ce);
                                        }
                                    }
                                    break;
                                case IResourceChangeEvent.PRE_DELETE:
                                	try {
	                                    IResource res = event.getResource();
	                                    if (res instanceof IProject) {
	                                        IProject bbpProject = (IProject) res;
	                                        // Built with toOSString, like the moved-from path
	                                        // above, so the rename check can match this key.
	                                        final String key = bbpProject.getFullPath().toOSString(); 
	                                        boolean valid = bbpProject.isAccessible();
	                                        
	                                        if(valid && bbpProject.hasNature("com.ibm.bbp.sdk.core.BBPProjectNature")) {
	                                            // The model is loaded now, while the project still
	                                            // exists, because the delete job runs only after the
	                                            // project is gone.
	                                            BBPModel model = (BBPModel) ModelRegistry.getModel(bbpProject.getFile("bbp/BBP.xml"), true, null, false);
	                                            deletionMap.put(key, model);
	                                            
	                                            // Make sure no solution projects reference this bbp project that we are about to delete.
	                                            // capture the list on pre delete so we don't get concurrent modification errors.
	                                            final IProject[] referencedProjects = bbpProject.getReferencedProjects();
	                                                                                        
	                                            final WorkspaceJob runDeleteJob = new WorkspaceJob(bbpProject.getName() + "_delete"){ //$NON-NLS-1$
	                                                
	                                                public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
	                                                	
	                                                	// A missing entry means the project was renamed
	                                                	// rather than deleted, so nothing is revalidated or
	                                                	// removed.
	                                                	BBPModel bbpModel = deletionMap.remove(key);
	                                                	if(bbpModel != null) {
	                                                		BBPSolutionModel bbpSolutionModel = bbpModel.getBbpSolutionModel();
	                                                        
	                                                        // revalidate the ancestors so they can acknowledge the removal of this project
	                                                        BBPFixPackConfiguration fixPackConfig = bbpModel.getFixPackConfiguration();
	                                                        // Without a fix pack configuration there are no
	                                                        // ancestors to revalidate.
	                                                        if (fixPackConfig != null) {
	                                                        	List<String> ancestors = fixPackConfig.getAncestorList();
	                                                        	for (String ancestor :ancestors) {
	                                                        		IProject ancestorProject = ResourcesPlugin.getWorkspace().getRoot().getProject(ancestor);
	                                                        		BBPModel ancestorModel = (BBPModel) ModelRegistry.getModel(ancestorProject.getFile("bbp/BBP.xml"), false);
	                                                        		// Ancestors for which no model is returned are
	                                                        		// skipped.
	                                                        		if(ancestorModel != null) {
	                                                        			ancestorModel.validate();
	                                                        		}
	                                                        	}
	                                                        }
	                                                		
	                                                        // The linked solution project is deleted after the
	                                                        // ancestors have been revalidated.
	                                                        BBPCoreUtilities.deleteProject(bbpSolutionModel.getSolutionProject().getName());
	                                                        
	                                                		// Referenced projects that no longer exist or have
	                                                		// the BBP nature are left alone.
	                                                		for(IProject project : referencedProjects) {
	                                                			if(project.exists()) {
	                                                				if(!project.hasNature("com.ibm.bbp.sdk.core.BBPProjectNature")) {
	                                                					boolean deletable = true;
	                                                					// check all the referenced projects. if a non solution project is still connected to this project then 
	                                                					// we cant delete it as we dont know that it isnt being used somewhere else
			                                                        for(IProject referencesProject : project.getReferencingProjects()) {
			                                                			if(referencesProject.exists()) {
			                                                				// Any existing referencing project other than the
			                                                				// deleted one that lacks the solution nature keeps
			                                                				// this project from being deleted.
			                                                				if(!referencesProject.equals(bbpProject) && !referencesProject.hasNature("com.ibm.jsdt.eclipse.main.solutionProjectNature")) {
			                                                					// this is referenced by someone else, so it must not be deleted.
			                                                					deletable = false;
			                                                				}
			                                                			}
			                                                        }
			                                                        if(deletable) {
			                                                        	// delete the project.
			                                                        	BBPCoreUtilities.deleteProject(project.getName()); 
			                                                        }
	                                                				}
	                                                			}
	                                                        }
	                                                	}
	                                                    return Status.OK_STATUS;
	                                                }
	                                            };
	                                            // The 5000 ms delay lets the deletion, or a rename,
	                                            // finish before the map is checked. A rename within
	                                            // that window removes the key, so the job does
	                                            // nothing.
	                                            runDeleteJob.schedule(5000);
	                                        }
	                                        break;
	                                    }                               	                                    
                                	} catch (CoreException ce) {
                                        // Failures from the nature check or model lookup are
                                        // logged, and that event is otherwise ignored.
                                        logException(ce);
                                    }
                                default:
                                    break;
                                }
                                return Status.OK_STATUS;
                            } // runInWorkspace
                        }; // WorkspaceJob
                        try {
                            job.runInWorkspace(null);
                        } catch (CoreException e) {
                            logException(e);
                        }
                    } // resourceChanged
                };
        ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceChangeListener);
    }
 
    
}
