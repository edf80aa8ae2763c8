package com.ibm.bbp.sdk.core;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.jsdt.eclipse.main.bbp.BBPFixPackConfiguration;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * A subclass of ComponentEditAction that is specific to application solution
 * components.
 */
public abstract class ApplicationComponentEditAction extends ComponentEditAction<ApplicationSolutionComponent> 
{

    /**
     * This is a constant string that no code here reads.
     */
    private static final String copyright = "(C) Copyright Sample Vendor 2008."; //$NON-NLS-1$

    /**
     * Constructs a new ApplicationComponentEditAction with text
     *
     * @param text
     */
    public ApplicationComponentEditAction(String text) 
    {
        super(text);
    }

    /**
     * Constructs a new ApplicationComponentEditAction with options
     *
     * @param text
     * @param image
     * @param imageKey
     */
    public ApplicationComponentEditAction(String text, ImageDescriptor image, String imageKey) 
    {
        super(text, image, imageKey);
    }

    /**
     * Listeners stay off while the side project is examined and changed, so the model reload that
     * setProject triggers sends no events. They are switched back on before the status update at
     * the end, so that update reaches status listeners.
     */
    @Override
    public final int run(final ApplicationSolutionComponent component) 
    {
        //disable component listeners
        component.disableListeners();
        
        //extract the side project, and the main project
        IProject side = ResourcesPlugin.getWorkspace().getRoot().getProject(component.getProject());
        // The side project is resolved from the component's stored project name, while the main
        // project is the component's parent.
        IProject main = component.getParentProject();

        //determine if we have sole access to the main project
        boolean newProject = !BBPCoreUtilities.hasExclusiveProjectAccess(main, side);
        
        //get the fix pack IT configuration (if available)
        BBPFixPackConfiguration config = null;
        
        try
        {
            // When this fix pack info file is present, the edit counts as a fix pack edit. When it
            // is absent, config stays null and the old side project is later dropped from the
            // references.
            IFile infoFile = main.getFile(".settings/com.ibm.bbp.sdk.core.fixpack.info");

            if(infoFile.isAccessible())
            {
                // load returns an Object, so the result is cast to the configuration type.
                config = (BBPFixPackConfiguration) BBPFixPackConfiguration.load(infoFile.getContents());
            }
            
            if(config != null)
            {
                String oldProject = (String) config.getOriginalComponentProjectMap().get(component.getId());
                
                if(oldProject != null)
                {
                    // The OR can only turn newProject on, never off. If the component still uses
                    // its original fix pack project, a new project is required even with exclusive
                    // access. An id with no map entry leaves newProject unchanged.
                    newProject |= oldProject.equals(component.getProject());
                }
            }
        }
        catch(CoreException ce)
        {
            // A read failure is only logged. config may stay null, and the run then continues as a
            // non-fix-pack edit.
            BBPCorePlugin.getDefault().logException(ce);
        }
        
        //run the action to obtain a status (including side project information)
        ComponentEditStatus status = doRun(component, newProject);

        //if we created a new project and everything ran ok
        if (newProject && status.getNewProject() != null && status.getCode() == IStatus.OK) 
        {
        	//add the project as a reference project
            ApplicationSolutionComponentFactory.addReferencedProject(main, ResourcesPlugin.getWorkspace().getRoot().getProject(status.getNewProject()));

            //if we aren't doing a fix pack then remove the old side project from the main project's referenced projects
            if(config == null)
            {
                //remove the old side project from the reference list
                ApplicationSolutionComponentFactory.removeReferencedProject(main, side);
            }

            //and update the component's side project location
            component.setProject(status.getNewProject());
        }

        //enable component listeners
        component.enableListeners();
        
        //if everything is allright
        if (status.getCode() == IStatus.OK) 
        {
        	//set the creation version if not overridden
        	if(updateCreationVersionOnEdit())
            {
        		// This runs only when the status is OK and the subclass has not disabled the
        		// update. The version stored is the unqualified toolkit version.
        		component.setCreationVersion(BBPCoreUtilities.getUnqualifiedToolkitVersion());
            }
        	
        	//and update the status
            component.updateStatus();
        }

        //return the status code
        return status.getCode();
    }

    /**
     * Indicates whether or not to update the creation version during the edit
     * operation. Default value is true.
     *
     * @return true if the creation version should be updated, false otherwise
     */
    public boolean updateCreationVersionOnEdit() 
    {
        // Subclasses return false to keep the component's original creation version.
        return true;
    }
}
