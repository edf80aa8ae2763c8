/*
 * Plugs custom applications into a solution. It builds the wizard for a new custom app, supplies
 * localized texts, and returns three edit actions for an existing component. One action reruns the
 * custom-app wizard. Another changes port settings, then reprovisions the bus and saves the app
 * state file and bus.xml. The third repoints program-file locations. Each action returns a status
 * carrying its dialog's return code. New names are checked by a validator that warns about mixed
 * x86 and System i contexts, and new components are created with listeners paused while saved
 * image paths are copied into plug-in preferences.
 */
package com.ibm.bbp.customapp.sdk;

import com.ibm.bbp.appregistries.CustomAppConfigurationRegistry;
import com.ibm.bbp.customapp.BBPCustomAppPlugin;
import com.ibm.bbp.customapp.BBPCustomAppPluginNLSKeys;
import com.ibm.bbp.sdk.core.ApplicationComponentEditAction;
import com.ibm.bbp.sdk.core.ApplicationSolutionComponent;
import com.ibm.bbp.sdk.core.ApplicationSolutionComponentFactory;
import com.ibm.bbp.sdk.core.ComponentEditAction;
import com.ibm.bbp.sdk.core.ComponentEditStatus;
import com.ibm.bbp.sdk.core.IComponentNameValidator;
import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.core.NewComponentNameValidator;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.eec.fef.core.models.ModelRegistry;
import com.ibm.eec.fef.ui.wizards.EasyWizard;
import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.jsdt.eclipse.customapp.CustomAppInfo;
import com.ibm.jsdt.eclipse.customapp.CustomAppUtils;
import com.ibm.jsdt.eclipse.main.MainPlugin;
import com.ibm.jsdt.eclipse.main.bbp.BBPApplicationContext;
import com.ibm.jsdt.eclipse.main.bbp.BBPComponentContext;
import com.ibm.jsdt.eclipse.main.models.application.ApplicationModel;
import com.ibm.jsdt.eclipse.main.models.application.DistributionModel;
import com.ibm.jsdt.eclipse.main.models.application.FileListModel;
import com.ibm.jsdt.eclipse.ui.wizards.bbp.pages.CustomAppBBPPortsDescriptionPage;
import com.ibm.jsdt.eclipse.ui.wizards.bbp.pages.CustomAppImageLocationEditPage;
import com.ibm.jsdt.eclipse.ui.wizards.customapp.CustomAppBusProvisioner;
import com.ibm.jsdt.eclipse.ui.wizards.customapp.CustomAppWizard;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Version;

/**
 * Creates the wizard for creating a new custom application within a solution.
 */
public class CustomAppComponentFactory extends ApplicationSolutionComponentFactory {
	
    private static final String copyright = "(C) Copyright Sample Works 2008, 2009."; //$NON-NLS-1$

    /**
     * Both icon paths are resolved relative to this class by ImageDescriptor.createFromFile and
     * are also appended to the plug-in prefix to form each action's image key.
     */
    private static final String PORT_ICON = "/icons/port.gif"; //$NON-NLS-1$
    
    private static final String CUSTOM_ICON = "/icons/custom.png"; //$NON-NLS-1$

    /**
     * {@inheritDoc}
     * @see com.ibm.bbp.sdk.core.SolutionComponentFactory#getNewWizard(java.lang.String, com.ibm.eec.integrationbus.ComponentIntegrationBus,
     *      com.ibm.bbp.sdk.core.ISolutionComponent, com.ibm.jsdt.eclipse.main.bbp.BBPApplicationContext,
     *      com.ibm.jsdt.eclipse.main.bbp.BBPComponentContext, java.util.List, java.lang.String)
     */
    @Override
    public Wizard getNewWizard(String projectName, ComponentIntegrationBus bus, ISolutionComponent component,
            BBPApplicationContext bbpAppContext, BBPComponentContext bbpComponentContext, List<String> selectedContexts, String currentContext) {

        // The BBP flag comes from the current context alone; selectedContexts is not read here.
        boolean isBBP = BBPCoreUtilities.isBbpContext(currentContext);

        CustomAppWizard wizard = new CustomAppWizard(projectName, bus, component, isBBP);
        wizard.setBbpAppContext(bbpAppContext);
        wizard.setBbpComponentContext(bbpComponentContext);

        return wizard;
    }

    /**
     * {@inheritDoc}
     * @see com.ibm.bbp.sdk.core.SolutionComponentFactory#getDescription()
     */
    @Override
    public String getDescription() {
        return BBPCustomAppPlugin.getResourceString(BBPCustomAppPluginNLSKeys.DESCRIPTION);
    }

    /**
     * {@inheritDoc}
     * @see com.ibm.bbp.sdk.core.SolutionComponentFactory#getComponentDescription(java.lang.String)
     */
    @Override
    public String getComponentDescription(String context) {
        // Each text getter returns a plug-in resource string; the context argument is not used.
        return BBPCustomAppPlugin.getResourceString(BBPCustomAppPluginNLSKeys.COMPONENT_DESCRIPTION);
    }

    /**
     * {@inheritDoc}
     * @see com.ibm.bbp.sdk.core.SolutionComponentFactory#getTitle(java.lang.String)
     */
    @Override
    public String getTitle(String context) {
        return BBPCustomAppPlugin.getResourceString(BBPCustomAppPluginNLSKeys.TITLE);
    }

    /**
     * {@inheritDoc}
     * @see com.ibm.bbp.sdk.core.ApplicationSolutionComponentFactory#getEditActions(com.ibm.eec.integrationbus.ComponentIntegrationBus,
     *      com.ibm.bbp.sdk.core.ISolutionComponent, com.ibm.jsdt.eclipse.main.bbp.BBPApplicationContext,
     *      com.ibm.jsdt.eclipse.main.bbp.BBPComponentContext, java.lang.String)
     */
    @Override
    public ComponentEditAction[] getEditActions(final ComponentIntegrationBus bus,
            final ISolutionComponent solutionComponent, final BBPApplicationContext bbpAppContext, final BBPComponentContext bbpComponentContext,
            final String currentContext) {
        
        // Edit action that reruns the full custom-app wizard, either on the component's existing
        // project or on a newly named one.
        ComponentEditAction editApp = new ApplicationComponentEditAction(
                BBPCustomAppPlugin.getResourceString(BBPCustomAppPluginNLSKeys.EDIT_COMPONENT), 
                ImageDescriptor.createFromFile(this.getClass(), CUSTOM_ICON), 
                "com.ibm.bbp.customapp_" + CUSTOM_ICON) { //$NON-NLS-1$

            @Override
            public ComponentEditStatus doRun(ApplicationSolutionComponent component, boolean createNewProject) {

                ComponentEditStatus status = new ComponentEditStatus();

                // Default to a failure status
                int returnCode = Window.CANCEL;

                // Retrieve relevant project
                IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(component.getProject());

                // When a new project is wanted, the wizard gets a generated name and the
                // component's id. Otherwise it opens on the existing project, using the
                // solutionComponent captured from getEditActions rather than the component passed
                // to doRun.
                CustomAppWizard wizard = null;
                String newProjectName = null;
                final boolean isBBP = BBPCoreUtilities.isBbpContext(currentContext);

                if (createNewProject) {
                    
                    //generate a new project name
                    newProjectName = createProjectName(component.getTitle(), component.getParentProject().getName());
                    wizard = new CustomAppWizard(newProjectName, component.getId(), bus, component, isBBP, true);
                } else {
                    wizard = new CustomAppWizard(project.getName(), bus, solutionComponent, isBBP);
                }
                wizard.setBbpAppContext(bbpAppContext);
                wizard.setBbpComponentContext(bbpComponentContext);
                wizard.setProject(project);

                // kind of redundant, but this manually sets the bbpApp context again
                wizard.setBbpAppContext(bbpAppContext);

                // If initializeRerun returns false, no dialog opens and the status keeps the
                // CANCEL code.
                if (wizard.initializeRerun(false)) {

                    WizardDialog dialog = new WizardDialog(Display.getDefault().getActiveShell(), wizard);
                    returnCode = dialog.open();
                    
                    // The new project name is reported only when a new project was requested and
                    // the user finished with OK; any other outcome leaves it unset.
                    if(createNewProject && newProjectName != null && returnCode == Window.OK) {
                        status.setNewProject(newProjectName);
                    }
                }

                status.setCode(returnCode);
                return status;
            }
        };

        /* Add actions to edit ports and image locations for apps that are part of BBPs. */

        ComponentEditAction editPorts = new ApplicationComponentEditAction(
                BBPCustomAppPlugin.getResourceString(BBPCustomAppPluginNLSKeys.EDIT_PORTS), 
                ImageDescriptor.createFromFile(this.getClass(), PORT_ICON),
                "com.ibm.bbp.customapp_" + PORT_ICON) { //$NON-NLS-1$

            /*
             * (non-Javadoc)
             * @see com.ibm.bbp.sdk.core.ApplicationComponentEditAction#doRun(com.ibm.bbp.sdk.core.ApplicationSolutionComponent, boolean)
             */
            @Override
            public ComponentEditStatus doRun(ApplicationSolutionComponent component, boolean createNewProject) {

                // The state file is resolved up front so it can be overwritten once the port
                // changes have been provisioned.
                File customAppStateFile = CustomAppUtils
                        .getStateFile(ResourcesPlugin.getWorkspace().getRoot().getProject(component.getProject()));

                CustomAppInfo info = createCustomAppInfo(component);

                // Default to a failure status
                int returnCode = Window.CANCEL;

                // A component with no registered configuration skips the dialog and reports
                // CANCEL.
                if (info != null) {
                    CustomAppBBPPortsDescriptionPage page = new CustomAppBBPPortsDescriptionPage(info.getPortProvider());

                    EasyWizard wizard = new EasyWizard(page,
                            BBPCustomAppPlugin.getResourceString(BBPCustomAppPluginNLSKeys.PORT_SETTINGS), null);

                    returnCode = wizard.open();

                    // On OK the steps run in order. The page first writes its values into the port
                    // provider. The provisioner then pushes the updated info onto the bus for the
                    // component's contexts and the toolkit UUID. Only after that are the state
                    // file and the BBP project's bus.xml written.
                    if (returnCode == Window.OK) {
                        page.performFinish();

                        CustomAppBusProvisioner customAppBusProvisioner = new CustomAppBusProvisioner(bus, component, info,
                                new AvailabilityContext(component.getContexts().toArray(new String[] {})), bbpAppContext
                                        .getToolkitUUID());
                        customAppBusProvisioner.provision();

                        // Save custom app info
                        info.serialize(customAppStateFile);

                        // Save the bus.xml
                    	bus.serialize(new File(ResourcesPlugin.getWorkspace().getRoot().getProject(bbpAppContext.getBbpProjectName())
                                            .getFile("bbp/bus.xml").getLocation().toOSString())); //$NON-NLS-1$
                    }
                }

                ComponentEditStatus status = new ComponentEditStatus();
                status.setCode(returnCode);
                return status;

            }

            /**
             * This action is only valid if the component is part of the base project.
             * 
             * @see com.ibm.bbp.sdk.core.ApplicationComponentEditAction#isActionEnabled(com.ibm.bbp.sdk.core.ApplicationSolutionComponent)
             */
            @Override
            public boolean isActionEnabled(ApplicationSolutionComponent component) {
                // Reads bbp/BBP.xml from the parent project through the model registry; the action
                // is enabled only when that model reports a base project.
                BBPModel bbpModel = (BBPModel) ModelRegistry.getPopulatedModel(component.getParentProject().getFile("bbp/BBP.xml")); //$NON-NLS-1$
                return bbpModel.isBaseProject();
            }

            /*
             * (non-Javadoc)
             * @see com.ibm.bbp.sdk.core.ApplicationComponentEditAction#isActionVisible(com.ibm.bbp.sdk.core.ApplicationSolutionComponent)
             */
            @Override
            public boolean isActionVisible(ApplicationSolutionComponent component) {

                boolean show = false;

                // OR-ing over every BBP context makes the action visible when the component has at
                // least one of them. For example, contexts {x, bbpA}, with bbpA in the BBP list,
                // gives true.
                List<String> bbpContexts = BBPCoreUtilities.getAllBbpContexts();

                for (String context : bbpContexts) {
                    show |= component.getContexts().contains(context);
                }

                return show;
            }

            public boolean updateCreationVersionOnEdit() {
            	return false;
            }
        };

        // Action without an icon that repoints the installation image and response file paths of
        // the component's configuration.
        ComponentEditAction editImageLocation = new ApplicationComponentEditAction(BBPCustomAppPlugin.getResourceString(BBPCustomAppPluginNLSKeys.EDIT_PROGRAM_FILES)) {

            @Override
            public ComponentEditStatus doRun(ApplicationSolutionComponent component, boolean createNewProject) {

                // Get the custom app info
                CustomAppInfo config = CustomAppConfigurationRegistry.getInstance().getComponentConfiguration(component.getProject());

                // Load up the page
                CustomAppImageLocationEditPage page = new CustomAppImageLocationEditPage(config, ResourcesPlugin.getWorkspace().getRoot().getProject(
                        component.getProject()));

                // Open the wizard

                EasyWizard wizard = new EasyWizard(page, BBPCustomAppPlugin.getResourceString(BBPCustomAppPluginNLSKeys.UPDATE_PROGRAM_FILES_LOCATION), null);

                // Only the wizard's return code is reported; this method saves nothing itself.
                ComponentEditStatus status = new ComponentEditStatus();
                status.setCode(wizard.open());
                return status;
            }

            /**
             * Only show this action if the image directory or the response file cannot be found.
             * 
             * @see com.ibm.bbp.sdk.core.ApplicationComponentEditAction#isActionVisible(com.ibm.bbp.sdk.core.ApplicationSolutionComponent)
             */
            @Override
            public boolean isActionVisible(ApplicationSolutionComponent component) {
                // Get the custom app info
                CustomAppInfo config = CustomAppConfigurationRegistry.getInstance().getComponentConfiguration(component.getProject());

                // Show the action if either the image or response file path is missing 
                boolean showAction = false;

                // A missing configuration hides the action. Each check runs only if the
                // configuration declares that file. For example, an image path naming a regular
                // file gives true, and a response file path naming a directory also gives true.
                if (config != null) {
                    if (config.getHasInstallationImage()) {
                        File installPath = new File(config.getImageDirectoryPath());
                        showAction = !installPath.exists() || !installPath.isDirectory();
                    }
                    
                    if (config.getHasResponseFile()) {
                        File responseFile = new File(config.getResponseFilePath());
                        showAction = showAction || !responseFile.exists() || responseFile.isDirectory();
                    }
                }

                return showAction;
            }

            public boolean updateCreationVersionOnEdit() {
            	return false;
            }
            
        };

        // The three actions are returned in this order: rerun wizard, ports, program files.
        return new ComponentEditAction[] { editApp, editPorts, editImageLocation };

    }

    /**
     * {@inheritDoc}
     * @see com.ibm.bbp.sdk.core.SolutionComponentFactory#getNewComponentValidator(java.util.List)
     */
    @Override
    public IComponentNameValidator getNewComponentValidator(final List<ISolutionComponent> otherComponents) {

        // Wraps the standard new-name validator and adds a context check. The severity field
        // belongs to this validator instance and is overwritten on every isValid call, so
        // getSeverity describes the latest message.
        IComponentNameValidator validator = new IComponentNameValidator() {

            IComponentNameValidator nameValidator;

            private int severity;

            {
                nameValidator = new NewComponentNameValidator(otherComponents);
                severity = IStatus.INFO;
            }

            public String isValid(String name, List<String> contexts) {

                // Start with an info; the warning below changes it
                setSeverity(IStatus.INFO);

                // A non-null message from the wrapped validator is returned unchanged with INFO
                // severity, and the context check is skipped.
                String message = nameValidator.isValid(name, contexts);

                if (message == null) {
                    // The warning is returned, with severity set to OK, only when the name passes
                    // and the contexts include both a BBP x86 and a BBP System i context. For
                    // example, x86 contexts alone give a null message and INFO.
                    if (BBPCoreUtilities.containsBbpX86Context(contexts) && BBPCoreUtilities.containsBbpI5Context((contexts))) {
                        message = BBPCustomAppPlugin
                                .getResourceString(BBPCustomAppPluginNLSKeys.I5_CONTEXT_WARNING);
                        // Callers read the severity through getSeverity() together with the
                        // returned message.
                        setSeverity(IStatus.OK);
                    }
                }

                return message;
            }

            public int getSeverity() {
                return severity;
            }

            public void setSeverity(int sev) {
                severity = sev;
            }

        };

        return validator;
    }

    /**
     * {@inheritDoc}
     * @see com.ibm.bbp.sdk.core.SolutionComponentFactory#getNewComponentLinkText()
     */
    @Override
    public String getNewComponentLinkText() {
        return BBPCustomAppPlugin.getResourceString(BBPCustomAppPluginNLSKeys.NEW_COMPONENT_LINK);
    }

    /**
     * {@inheritDoc}
     * @see com.ibm.bbp.sdk.core.SolutionComponentFactory#getNewComponentMessages()
     */
    @Override
    public String[] getNewComponentMessages() {
        // The display-name message comes first, then the new-component prompt.
        return new String[] { 
                BBPCustomAppPlugin.getResourceString(BBPCustomAppPluginNLSKeys.DISPLAY_NAME_MESSAGE),
                BBPCustomAppPlugin.getResourceString(BBPCustomAppPluginNLSKeys.NEW_COMPONENT_PROMPT) };
    }

    /**
     * {@inheritDoc}
     * @see com.ibm.bbp.sdk.core.ApplicationSolutionComponentFactory#createNewApplicationSolutionComponent(java.lang.String, java.lang.String,
     *      java.lang.String, java.lang.String, org.eclipse.core.resources.IProject, java.util.List, org.osgi.framework.Version)
     */
    @Override
    public ApplicationSolutionComponent createNewApplicationSolutionComponent(String title, String id, String projectName, String type,
            IProject parentProject, List<String> contexts, Version currentVersion) {
        // Create a component
        CustomApplicationSolutionComponent casc = new CustomApplicationSolutionComponent(title, id, projectName, type, parentProject,
                contexts, currentVersion);
        
        // Disable model listeners
        casc.disableListeners();
        
        // Check if the distribution model has a specified path
        // If it's empty we need to stuff in the custom app info, if it's non-empty leave it be
        // Retrieve the distribution model
        IProject appProject = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
        // The application wrapper file is looked up in the app project's src folder; if it is null
        // or does not exist on disk, the distribution walk is skipped.
        IFile appXml = MainPlugin.getDefault().getApplicationWrapperFile(appProject.getFolder("src")); //$NON-NLS-1$
        ApplicationModel appModel = null;
        
        if( appXml != null && appXml.exists() ) {
            
        	appModel = (ApplicationModel)ModelRegistry.getPopulatedModel(appXml);
        }
        
        if(appModel != null) {
            
        	// Walk the distributions in the child fileLists
            for(Iterator dists = appModel.getChild("fileLists").getChildren("list").iterator(); dists.hasNext(); ) { //$NON-NLS-1$ //$NON-NLS-2$
                
            	// Each entry under fileLists is cast to DistributionModel, and only its first
            	// child list is examined.
            	DistributionModel distribution = (DistributionModel)dists.next();
                
            	// Get the first file list
            	FileListModel firstList = 
            		(FileListModel)distribution.getChild("list"); //$NON-NLS-1$
            
            	// Get the location
                String thisSavedPath = firstList.getSavedPath();
                
                
                // Only fill in the path if no saved path exists yet
                if( thisSavedPath == null ) {
                	
                	// Get the installation image path
                	String imageDirectoryPath = casc.getCustomAppInfo().getImageDirectoryPath();
                
                    // Only refresh if the custom app image directory is set
                	
                	String thisSavedPathKey = firstList.getSavedPathKey();
                    // A preference is written only when the list has no saved path, the
                    // component's image directory is non-empty and the list's saved-path key is
                    // non-empty. For example, image directory /opt/img and key k store k=/opt/img,
                    // and preferences are saved at once.
                    if( imageDirectoryPath != null && ! imageDirectoryPath.equals("") ) { //$NON-NLS-1$
                    	
                        if ( ! thisSavedPathKey.equals("")) { //$NON-NLS-1$
                            MainPlugin.getDefault().getPluginPreferences().setValue(thisSavedPathKey, imageDirectoryPath);
                            MainPlugin.getDefault().savePluginPreferences();                 
                        }
                    }
                }
            }
        }
        // Enable the listeners again
        casc.enableListeners();
     
        // Force an update
        casc.updateStatus();
        
        // Listeners are re-enabled and updateStatus is called before the component is returned, so
        // its status is recomputed with listeners active.
        return casc;
    }

    /**
     * Helper method that produces a CustomAppInfo object for the provided component, or null if no such configuration exists.
     * 
     * @param component
     *            Component to be used to lookup the configuration
     * @return custom application if it exists, null otherwise
     */
    public CustomAppInfo createCustomAppInfo(ISolutionComponent component) {
        // Looks up, rather than builds, the configuration in the registry by the component's
        // project name.
        return CustomAppConfigurationRegistry.getInstance().getComponentConfiguration(component.getProject());
    }
    
    
    
    /* (non-Javadoc)
	 * @see com.ibm.bbp.sdk.core.SolutionComponentFactory#getSupportedContexts()
	 */
	@Override
	public List<String> getSupportedContexts() {
	    // The supported contexts are exactly the BBP contexts, the same list that decides whether
	    // the port action is visible.
	    return BBPCoreUtilities.getAllBbpContexts();
	}
	
	
	}
