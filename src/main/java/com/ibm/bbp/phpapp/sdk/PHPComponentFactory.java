/*
 * Connects the PHP application component to the solution component framework. Its texts come from
 * BBPPHPAppPlugin resource strings, new components are built as PHPSolutionComponent, and each
 * wizard it opens is a PHPApplicationProjectWizard. Each edit action, when run, builds a fresh
 * wizard from the bus, the solution component, both contexts and whether the current context is a
 * BBP context. It calls initializeRerun and opens the wizard in a dialog only when that succeeds,
 * then reports the dialog result through a ComponentEditStatus. The two edit actions differ only
 * in text, image and which wizard pages they include.
 */
package com.ibm.bbp.phpapp.sdk;

import com.ibm.bbp.phpapp.BBPPHPAppPlugin;
import com.ibm.bbp.phpapp.BBPPHPAppPluginNLSKeys;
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
import com.ibm.jsdt.eclipse.ui.wizards.phpapp.PHPApplicationProjectWizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Version;

/**
 * Extension point plugin class that defines the PHP application solution
 * component.
 */

public class PHPComponentFactory extends ApplicationSolutionComponentFactory {

	private static final String copyright = "(C) Copyright IBM Corporation 2008, 2009.";

	/**
	 * Builds the creation wizard for a new component; its BBP flag is true only when
	 * currentContext is a BBP context according to BBPCoreUtilities.
	 */
	@Override
	public Wizard getNewWizard(String projectName,
			ComponentIntegrationBus bus, ISolutionComponent component, BBPApplicationContext bbpAppContext,
			BBPComponentContext bbpComponentContext, List<String> selectedContexts, String currentContext) {
		PHPApplicationProjectWizard wizard = new PHPApplicationProjectWizard(projectName, bus, component);
		wizard.setBBP(BBPCoreUtilities.isBbpContext(currentContext));
		wizard.setBbpAppContext(bbpAppContext);
		wizard.setBbpComponentContext(bbpComponentContext);
		return wizard;
	}

	@Override
	public ApplicationSolutionComponent createNewApplicationSolutionComponent(String title,
			String id, String projectName, String type, IProject parentProject,
			List<String> contexts, Version currentVersion) {
		return new PHPSolutionComponent(title, id, projectName, type, parentProject, contexts, currentVersion);
	}

	@Override
	public String getDescription() {
		return BBPPHPAppPlugin.getResourceString(BBPPHPAppPluginNLSKeys.DESCRIPTION);
	}

	@Override
	public String getComponentDescription(String context) {
		return BBPPHPAppPlugin.getResourceString(BBPPHPAppPluginNLSKeys.COMPONENT_DESCRIPTION);
	}

	@Override
	public String getNewComponentLinkText() {
		return BBPPHPAppPlugin.getResourceString(BBPPHPAppPluginNLSKeys.NEW_COMPONENT_LINK);
	}

	@Override
	public ComponentEditAction[] getEditActions(
			final ComponentIntegrationBus bus,
			final ISolutionComponent solutionComponent,
			final BBPApplicationContext bbpAppContext,
			final BBPComponentContext bbpComponentContext,
			final String currentContext) {
		// Index 0 holds the full rerun, built with runFullWizard true, and index 1 the partial
		// rerun, built with false; each image key prefixes the image file name so the two keys
		// differ.
		ComponentEditAction[] actions = new ComponentEditAction[2];

		// Full wizard
		actions[0] = createPHPAppEditAction(bus, solutionComponent, 
				bbpAppContext, bbpComponentContext, 
				BBPPHPAppPlugin.getResourceString(BBPPHPAppPluginNLSKeys.EDIT_COMPONENT_LINK),
				ImageDescriptor.createFromFile(ImageManager.class, "php_app_full.gif"),
				"com.ibm.bbp.phpapp_php_app_full.gif", true, currentContext);
		// Partial Wizard
		actions[1] = createPHPAppEditAction(bus, solutionComponent, 
				bbpAppContext, bbpComponentContext, 
				BBPPHPAppPlugin.getResourceString(BBPPHPAppPluginNLSKeys.PARTIAL_RERUN_LINK),
				ImageDescriptor.createFromFile(ImageManager.class, "php_app_partial.gif"),
				"com.ibm.bbp.phpapp_php_app_partial.gif", false, currentContext);

		return actions;
	}

	private ApplicationComponentEditAction createPHPAppEditAction(
			final ComponentIntegrationBus bus,
			final ISolutionComponent solutionComponent,
			final BBPApplicationContext bbpAppContext,
			final BBPComponentContext bbpComponentContext, String editText,
			ImageDescriptor imageDescriptor, String imageKey, final boolean runFullWizard, 
			final String currentContext) {
		// The final parameters are captured by the anonymous action, so every call to doRun builds
		// and configures a new wizard from the same bus, components and contexts.
		return new ApplicationComponentEditAction(editText, imageDescriptor, imageKey) {

			@Override
			public ComponentEditStatus doRun(ApplicationSolutionComponent component, boolean createNewProject) {
				// Set some defaults
				ComponentEditStatus status = new ComponentEditStatus();
				// Defaults to CANCEL, so if initializeRerun fails and no dialog opens, the caller
				// still gets a cancel status.
				status.setCode(Window.CANCEL);

				// Create the appropriate wizard based on createNewProject
				// true = create a new project
				// false = edit/re-run the existing project
				
				PHPApplicationProjectWizard wizard = null;
				
				String newProject = null;
				// The handle is resolved from the component's project name in both branches and is
				// set on the wizard even when a new project is being created.
				IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(component.getProject());
				if (createNewProject) {
					// The new project name comes from the inherited createProjectName, given the
					// component title and the parent project name; the wizard also receives the
					// solution component id and a true flag.
					newProject = PHPComponentFactory.this.createProjectName(component.getTitle(), component.getParentProject().getName());
					wizard = new PHPApplicationProjectWizard(newProject, solutionComponent.getId(), bus, solutionComponent, true);
				} else {
					wizard = new PHPApplicationProjectWizard(project.getName(), bus, solutionComponent);
				}

				// Initialize the wizard
				wizard.setBBP(BBPCoreUtilities.isBbpContext(currentContext));
				wizard.setBbpAppContext(bbpAppContext);
				wizard.setBbpComponentContext(bbpComponentContext);
				wizard.setProject(project);

				// The two page flags are always opposite: the full action includes the PHP files
				// browse page and drops the display page, while the partial action drops the
				// browse page and includes the display page.
				wizard.setIncludePhpFilesBrowsePage(runFullWizard);
				wizard.setIncludeDisplayPage(!runFullWizard);

				if (wizard.initializeRerun(false)) {
					// Launch the wizard
					int code = new WizardDialog(Display.getDefault().getActiveShell(), wizard).open();
					status.setCode(code);
					// The new project name is reported only when a project was being created and
					// the dialog closed with OK, so a cancelled creation leaves it unset in the
					// status.
					if (createNewProject && newProject != null && code == Window.OK) {
						status.setNewProject(newProject);
					}				
				}
				return status;
			}
		};
	}


	@Override
	public String[] getNewComponentMessages() {
		// The display name message comes first and the new component prompt second.
		String[] messages = new String[2];
		messages[0] = BBPPHPAppPlugin.getResourceString(BBPPHPAppPluginNLSKeys.DISPLAY_NAME_MESSAGE);
		messages[1] = BBPPHPAppPlugin.getResourceString(BBPPHPAppPluginNLSKeys.NEW_COMPONENT_PROMPT);
		return messages;
	}

	@Override
	public String getTitle(String context) {
		return BBPPHPAppPlugin.getResourceString(BBPPHPAppPluginNLSKeys.TITLE);
	}

	@Override
	public List<String> getSupportedContexts() {
		// A new list is built on each call, so a caller who changes the returned list does not
		// affect later calls.
		List<String> supportedContexts = new ArrayList<String>();
		supportedContexts.addAll(BBPCoreUtilities.getAllBbpContexts());
		return supportedContexts;
	}
}
