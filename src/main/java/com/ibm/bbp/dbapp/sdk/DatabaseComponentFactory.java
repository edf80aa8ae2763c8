/*
 * Plugs the database component type into the solution SDK by supplying new
 * DatabaseSolutionComponent instances, a creation wizard, localized text and two edit actions.
 * Descriptions and titles come in two variants, chosen by whether the context is an x86 BBP
 * context; every other context gets the i variant. Both edit actions delegate to runDbEditAction
 * and differ only in the partial-rerun flag. That method builds a DatabaseProjectWizard,
 * initializes it for a rerun, opens it in a dialog and turns the dialog result into a
 * ComponentEditStatus. createNew narrows the context list to the single startup context before the
 * superclass creates the component.
 */
package com.ibm.bbp.dbapp.sdk;

import com.ibm.bbp.dbapp.BBPDbAppPlugin;
import com.ibm.bbp.dbapp.BBPDbAppPluginNLSKeys;
import com.ibm.bbp.sdk.core.ApplicationComponentEditAction;
import com.ibm.bbp.sdk.core.ApplicationSolutionComponent;
import com.ibm.bbp.sdk.core.ApplicationSolutionComponentFactory;
import com.ibm.bbp.sdk.core.ComponentEditAction;
import com.ibm.bbp.sdk.core.ComponentEditStatus;
import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.jsdt.eclipse.main.bbp.BBPApplicationContext;
import com.ibm.jsdt.eclipse.main.bbp.BBPComponentContext;
import com.ibm.jsdt.eclipse.main.images.ImageManager;
import com.ibm.jsdt.eclipse.ui.wizards.dbapp.DatabaseProjectWizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Version;

/**
 * Factory for database solution components.
 * 
 */
public class DatabaseComponentFactory extends ApplicationSolutionComponentFactory {
	private static final String copyright = "(C) Copyright IBM Corporation 2008, 2009."; //$NON-NLS-1$

    List<String> supportedContextList;

    @Override
    public ISolutionComponent createNew(String type, String bbpProjectName, ComponentIntegrationBus bus, BBPApplicationContext bbpContext,
            Object projectInfo, List<ISolutionComponent> components, List<String> contexts, String startupContext, IProgressMonitor monitor)
            throws CoreException {
        // Pass only the current context on to the superclass, ignoring the other available contexts
        List<String> realContexts = new ArrayList<String>();
        // With contexts [a, b, c] and startup context b, the superclass receives only [b].
        realContexts.add(startupContext);
        return super.createNew(type, bbpProjectName, bus, bbpContext, projectInfo, components, realContexts, startupContext, monitor);
    }

    public ApplicationSolutionComponent createNewApplicationSolutionComponent(String title, String id, String projectName, String type,
            IProject parentProject, List<String> contexts, Version currentVersion) {
        // All arguments pass through unchanged, so the superclass's creation path always yields
        // the database subtype.
        return new DatabaseSolutionComponent(title, id, projectName, type, parentProject, contexts, currentVersion);
    }

    public Wizard getNewWizard(String projectName, ComponentIntegrationBus bus, ISolutionComponent component,
            BBPApplicationContext bbpAppContext, BBPComponentContext bbpComponentContext, List<String> selectedContexts, String currentContext) {
        DatabaseProjectWizard wizard = new DatabaseProjectWizard(projectName, bus, component, bbpComponentContext);
        // The wizard constructor takes no application context, so it has to be supplied through
        // this setter before the wizard is shown.
        wizard.setBbpAppContext(bbpAppContext);
        return wizard;
    }

    public String getDescription() {
        return BBPDbAppPlugin.getResourceString(BBPDbAppPluginNLSKeys.DESCRIPTION);
    }

    public String getComponentDescription(String context) {
        // Any context not recognised as x86 falls through to the i-context string; getTitle below
        // uses the same rule.
        if (BBPCoreUtilities.isBbpX86Context(context)) {
            return BBPDbAppPlugin.getResourceString(BBPDbAppPluginNLSKeys.X86_COMPONENT_DESCRIPTION);
        } else {
            return BBPDbAppPlugin.getResourceString(BBPDbAppPluginNLSKeys.I_COMPONENT_DESCRIPTION);
        }
    }

    public String getTitle(String context) {
        if (BBPCoreUtilities.isBbpX86Context(context)) {
            return BBPDbAppPlugin.getResourceString(BBPDbAppPluginNLSKeys.X86_TITLE);
        } else {
            return BBPDbAppPlugin.getResourceString(BBPDbAppPluginNLSKeys.I_TITLE);
        }
    }

    /**
     * @return text for the new component link
     */
    public String getNewComponentLinkText() {
        return BBPDbAppPlugin.getResourceString(BBPDbAppPluginNLSKeys.NEW_COMPONENT_LINK);
    }

    public ComponentEditAction[] getEditActions(final ComponentIntegrationBus bus, final ISolutionComponent solutionComponent,
            final BBPApplicationContext bbpAppContext, final BBPComponentContext bbpComponentContext, final String currentContext) {
        // Exactly two actions are returned: index 0 is the full edit and index 1 changes only
        // deployment information.
        ComponentEditAction[] editActions = new ComponentEditAction[2];
        
		editActions[0] = new ApplicationComponentEditAction(
				BBPDbAppPlugin.getResourceString(BBPDbAppPluginNLSKeys.EDIT_COMPONENT_LINK),
				ImageDescriptor.createFromFile(ImageManager.class, "db_app_full.gif"), "com.ibm.bbp.dbapp_db_app_full.gif") { //$NON-NLS-1$ //$NON-NLS-2$

			// The anonymous class captures the final arguments of getEditActions, while the
			// component and createNewProject arrive only when the action runs.
			public ComponentEditStatus doRun(ApplicationSolutionComponent component,
					boolean createNewProject) {
				return runDbEditAction(bus, solutionComponent, bbpAppContext,
						bbpComponentContext, component, createNewProject, false);
			}
		};
		
		editActions[1] = new ApplicationComponentEditAction(
				BBPDbAppPlugin.getResourceString(BBPDbAppPluginNLSKeys.MODIFY_DEPLOYMENT_INFO),
				ImageDescriptor.createFromFile(ImageManager.class, "db_app_partial.gif"), "com.ibm.bbp.dbapp_db_app_partial.gif") { //$NON-NLS-1$ //$NON-NLS-2$

			public ComponentEditStatus doRun(ApplicationSolutionComponent component,
					boolean createNewProject) {
				// This is the same call as the full edit except that partialRerun is true, so the
				// wizard performs only the partial rerun activities.
				return runDbEditAction(bus, solutionComponent, bbpAppContext,
						bbpComponentContext, component, createNewProject, true);
			}
		};

        return editActions;
    }

	/**
	 * Returns a ComponentEditStatus based on an edit of a database build project
	 * 
	 * @param bus
	 * @param solutionComponent
	 * @param bbpAppContext
	 * @param bbpComponentContext
	 * @param component
	 * @param createNewProject
	 * @param partialRerun
	 * 			If true, perform only the partial rerun activities
	 * @return status
	 */
	private ComponentEditStatus runDbEditAction(final ComponentIntegrationBus bus,
			final ISolutionComponent solutionComponent,
			final BBPApplicationContext bbpAppContext,
			final BBPComponentContext bbpComponentContext,
			final ApplicationSolutionComponent component,
			boolean createNewProject, boolean partialRerun)
	{
		// Assume the edit failed; only if the wizard gets run and
		// finishes does the code get set to successful.
		ComponentEditStatus status = new ComponentEditStatus();
		// If initializeRerun returns false, no dialog opens and the status keeps this CANCEL code.
		int returnCode = Window.CANCEL;

		DatabaseProjectWizard wizard = null;
		String newProjectName = null;
		// Eclipse's getProject returns a handle whether or not the project exists, so project is
		// never null here.
		IProject project = ResourcesPlugin.getWorkspace().getRoot()
				.getProject(component.getProject());

		if (createNewProject) {
			// Create a new project name and start the wizard up on the
			// component being edited.
			newProjectName = createProjectName(component.getTitle(),
					component.getParentProject().getName());
			wizard = new DatabaseProjectWizard(newProjectName, component
					.getId(), bus, component, bbpComponentContext, true);
		}
		else {
			// An in-place edit uses the existing project's name and the solutionComponent captured
			// by getEditActions rather than the component passed at run time.
			wizard = new DatabaseProjectWizard(project.getName(), bus,
					solutionComponent, bbpComponentContext);
		}

		wizard.setBbpAppContext(bbpAppContext);
		// Both branches point the wizard at the existing project, even when a new project name was
		// created.
		wizard.setProject(project);

		// Only do the partial rerun if requested
		wizard.setPartialRerun(partialRerun);

		if (wizard.initializeRerun(false)) // Only open the wizard if it initialized
		{
			WizardDialog wizardDialog = new WizardDialog(Display.getDefault()
					.getActiveShell(), wizard);
			returnCode = wizardDialog.open();

			// newProjectName is set only in the createNewProject branch, and the new project is
			// recorded only when the user finishes with OK.
			if ((createNewProject) && (newProjectName != null)
					&& (returnCode == Window.OK)) {
				status.setNewProject(newProjectName);
			}
		}

		// The status code is the dialog's result, Window.OK or Window.CANCEL, or CANCEL when the
		// wizard did not initialize.
		status.setCode(returnCode);
		return status;
	}

    public String[] getNewComponentMessages() {
        // The display-name message comes first and the new-component prompt second.
        return new String[] { BBPDbAppPlugin.getResourceString(BBPDbAppPluginNLSKeys.DISPLAY_NAME_MESSAGE),
                BBPDbAppPlugin.getResourceString(BBPDbAppPluginNLSKeys.NEW_COMPONENT_PROMPT) };
    }

    public List<String> getSupportedContexts() {
        // The factory offers every BBP context, whereas each DatabaseSolutionComponent narrows its
        // contexts by database type: db2luw gives the x86 contexts and db2400 the i5 contexts.
        return BBPCoreUtilities.getAllBbpContexts();
    }
}
