/*
 * Builds and configures web app solution components. createNew replaces the caller's contexts with
 * the template title before delegating to the base factory, and
 * createNewApplicationSolutionComponent produces the WebAppSolutionComponent instance.
 * getEditActions returns a full profile edit action and a partial rerun action, both made by
 * createWebAppEditAction. They differ only in label, icon and whether the profile browse pages are
 * shown. Running either action builds a WebApplicationProjectWizard and opens it in a dialog only
 * when the wizard's rerun initialisation asks for it. All user-facing text comes from resource
 * strings, with x86 or iSeries keys picked by the selected template title.
 */
package com.ibm.bbp.webapp.sdk;

import com.ibm.bbp.sdk.core.ApplicationComponentEditAction;
import com.ibm.bbp.sdk.core.ApplicationSolutionComponent;
import com.ibm.bbp.sdk.core.ApplicationSolutionComponentFactory;
import com.ibm.bbp.sdk.core.ComponentEditAction;
import com.ibm.bbp.sdk.core.ComponentEditStatus;
import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.webapp.BBPWebAppPlugin;
import com.ibm.bbp.webapp.BBPWebAppPluginNLSKeys;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.jsdt.eclipse.main.bbp.BBPApplicationContext;
import com.ibm.jsdt.eclipse.main.bbp.BBPComponentContext;
import com.ibm.jsdt.eclipse.main.images.ImageManager;
import com.ibm.jsdt.eclipse.ui.wizards.webapp.WebApplicationProjectWizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Version;

/**
 * The {@link ISolutionComponentFactory} implementation for a WebApp.
 */
public class WebAppSolutionComponentFactory extends ApplicationSolutionComponentFactory {

    private static final String copyright = "(C) Copyright IBM Corporation 2008, 2009.";

    /**
     * {@inheritDoc}
     * 
     * @throws CoreException
     */
    @Override
    public ISolutionComponent createNew(String projectName, String projectLocation, ComponentIntegrationBus bus,
                                        BBPApplicationContext bbpAppContext, Object selectedResource,
                                        List<ISolutionComponent> existingComponents, List<String> selectedContexts,
                                        String templateTitle, IProgressMonitor monitor)
                    throws CoreException {
        // The selectedContexts argument is not passed on; the component gets a one-element list
        // holding templateTitle. For example, a templateTitle of "T" yields the contexts ["T"].
        List<String> newSelectedContexts = new ArrayList<String>();
        newSelectedContexts.add(templateTitle);

        return super.createNew(projectName, projectLocation, bus, bbpAppContext, selectedResource, existingComponents,
                               newSelectedContexts, templateTitle, monitor);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Wizard getNewWizard(String projectName, ComponentIntegrationBus bus, ISolutionComponent solutionComponent,
                               BBPApplicationContext bbpAppContext, BBPComponentContext bbpComponentContext,
                               List<String> contexts, String templateVersion) {
        // The wizard is built from the project name, bus and component only. The contexts and
        // templateVersion arguments are not passed to it; the BBP contexts are set on the
        // following lines.
        WebApplicationProjectWizard wizard = new WebApplicationProjectWizard(projectName, bus, solutionComponent);

        // Set the BBP contexts for the wizard
        wizard.setBbpAppContext(bbpAppContext);
        wizard.setBbpComponentContext(bbpComponentContext);
        wizard.setBBP(true);
        return wizard;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ApplicationSolutionComponent createNewApplicationSolutionComponent(String displayName, String id,
                                                                              String projectName,
                                                                              String templateTitle,
                                                                              IProject bbpProject,
                                                                              List<String> contexts,
                                                                              Version creationVersion) {

        // Returning the web app subclass means that component's port, context and provisioning
        // overrides apply to whatever the base factory creates.
        return new WebAppSolutionComponent(displayName, id, projectName, templateTitle, bbpProject, contexts,
                                           creationVersion);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getNewComponentLinkText() {
        return BBPWebAppPlugin.getResourceString(BBPWebAppPluginNLSKeys.NEW_COMPONENT_LINK);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ComponentEditAction[] getEditActions(ComponentIntegrationBus bus, final ISolutionComponent solutionComponent,
                                                final BBPApplicationContext bbpAppContext,
                                                final BBPComponentContext bbpComponentContext, String selectedContext) {
        // Fixed order: index 0 is the full profile edit action, and index 1 is the partial rerun
        // action.
        final ComponentEditAction[] actions = new ComponentEditAction[2];

        // Profile Edit Action
        actions[0] = createWebAppEditAction(bus, solutionComponent, bbpAppContext, bbpComponentContext,
                                                                BBPWebAppPlugin.getResourceString(BBPWebAppPluginNLSKeys.EDIT_COMPONENT_LINK),
                                                                ImageDescriptor.createFromFile(ImageManager.class,
                                                                                               "web_app_full.gif"),
                                                                "com.ibm.bbp.webapp_web_app_full.gif",
                                                                true);

        // Partial Rerun Action
        actions[1] = createWebAppEditAction(bus, solutionComponent, bbpAppContext, bbpComponentContext,
               BBPWebAppPlugin.getResourceString(BBPWebAppPluginNLSKeys.PARTIAL_RERUN_LINK),
               ImageDescriptor.createFromFile(ImageManager.class,"web_app_partial.gif"),
               "com.ibm.bbp.webapp_web_app_partial.gif", false);

        return actions;
    }

    /**
     * The parameters are final so the anonymous action can capture them.
     * runFullWizardProfileSelection is true for the edit action and false for the rerun action,
     * and it controls only whether the profile browse pages are included.
     */
    private ApplicationComponentEditAction createWebAppEditAction(final ComponentIntegrationBus bus,
                                                                  final ISolutionComponent solutionComponent,
                                                                  final BBPApplicationContext bbpAppContext,
                                                                  final BBPComponentContext bbpComponentContext,
                                                                  String actionName,
                                                                  ImageDescriptor actionImageDescriptor,
                                                                  String actionImageKey,
                                                                  final boolean runFullWizardProfileSelection) {
        return new ApplicationComponentEditAction(actionName, actionImageDescriptor, actionImageKey) {
            @Override
            public ComponentEditStatus doRun(ApplicationSolutionComponent component, boolean createNewProject) {
                ComponentEditStatus result = new ComponentEditStatus();
                // The status defaults to CANCEL, so it reports cancel whenever the dialog is not
                // opened.
                int returnCode = Dialog.CANCEL;
                // The workspace project is resolved from the component's project name even when a
                // new project is being created, and it is handed to the wizard through setProject
                // below in both cases.
                IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(component.getProject());
                WebApplicationProjectWizard wizard = null;
                String newProjectName = null;

                if (createNewProject) {
                    // The qualified this reaches the factory's createProjectName from inside the
                    // anonymous class. The new name is derived from the component title and the
                    // parent project's name.
                    newProjectName = WebAppSolutionComponentFactory.this.createProjectName(component.getTitle(),
                            component.getParentProject().getName());

                    // The new-project wizard uses the run-time component and its id. The branch
                    // below instead passes the solutionComponent that was captured when the action
                    // was created.
                    wizard = new WebApplicationProjectWizard(newProjectName, component.getId(), bus, component, true);
                } else {
                    wizard = new WebApplicationProjectWizard(p.getName(), bus, solutionComponent);

                }
                
                wizard.setProject(p);
                wizard.setBBP(true);
                wizard.setBbpAppContext(bbpAppContext);
                wizard.setBbpComponentContext(bbpComponentContext);

                //include the profile browse pages only when running the full wizard
                wizard.setIncludeProfileBrowse(runFullWizardProfileSelection);

                // If initializeRerun returns false, no dialog is shown and the status keeps
                // CANCEL.
                boolean goFullWizard = wizard.initializeRerun(false);

                if (goFullWizard) {
                    // open blocks until the dialog closes and returns the button code, OK or
                    // CANCEL, which becomes the status code.
                    returnCode = new WizardDialog(Display.getDefault().getActiveShell(), wizard).open();

                    if (createNewProject) {

                        // A new project name is reported only when a new project was requested and
                        // the wizard finished with OK; a cancelled wizard reports none.
                        if (newProjectName != null && returnCode == Dialog.OK) {

                            // Report the newly created project
                            result.setNewProject(newProjectName);
                        }
                    }
                }

                // The code is set on every path, whether or not the dialog was shown.
                result.setCode(returnCode);
                return result;
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {
        return BBPWebAppPlugin.getResourceString(BBPWebAppPluginNLSKeys.DESCRIPTION);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getComponentDescription(String selectedTemplateTitle) {

        // Need to return the correct description
        return (BBPCoreUtilities.isBbpX86Context(selectedTemplateTitle)) ? BBPWebAppPlugin.getResourceString(BBPWebAppPluginNLSKeys.X86_COMPONENT_DESCRIPTION)
                : BBPWebAppPlugin.getResourceString(BBPWebAppPluginNLSKeys.I_COMPONENT_DESCRIPTION);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle(String selectedTemplateTitle) {

        // Need to return the correct name
        return (BBPCoreUtilities.isBbpX86Context(selectedTemplateTitle)) ? BBPWebAppPlugin.getResourceString(BBPWebAppPluginNLSKeys.X86_TITLE)
                : BBPWebAppPlugin.getResourceString(BBPWebAppPluginNLSKeys.I_TITLE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getNewComponentMessages() {
        // Fixed order: the display name message first, then the new component prompt.
        String[] result = new String[2];
        result[0] = BBPWebAppPlugin.getResourceString(BBPWebAppPluginNLSKeys.DISPLAY_NAME_MESSAGE);
        result[1] = BBPWebAppPlugin.getResourceString(BBPWebAppPluginNLSKeys.NEW_COMPONENT_PROMPT);

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<String> getSupportedContexts() {

        // The factory offers every BBP context, while each created component narrows its own list
        // in its getSupportedContexts.
        return BBPCoreUtilities.getAllBbpContexts();
    }

}
