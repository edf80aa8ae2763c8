package com.ibm.bbp.sdk.ui.wizards;

import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.ProductVersionModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.components.ComponentModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.fixpack.FixPackModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.fixpack.SupersededFixesModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.models.utils.ModelUtils;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.wizards.pages.AbstractNewFixProjectCreationWizardPage;
import com.ibm.bbp.sdk.ui.wizards.pages.BBPNewFixProjectCreationWizardPage;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.ModelRegistry;
import com.ibm.jsdt.eclipse.main.MainPlugin;
import com.ibm.jsdt.eclipse.main.bbp.BBPFixPackConfiguration;
import com.ibm.jsdt.eclipse.ui.wizards.util.NewProjectWizardUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.part.FileEditorInput;
import org.w3c.dom.Element;

/**
 * Wizard that creates new BBP fix projects.
 * 
 * 
 */
public class NewBBPFixProjectWizard extends Wizard implements INewWizard {

	private static final String copyright = "(C) Copyright IBM Corporation 2008, 2009."; //$NON-NLS-1$
	
	protected AbstractNewFixProjectCreationWizardPage projectPage;
	private boolean projectSuccessfullyCreated = true;
	

	/**
	 * Create a new instance.
	 */
	public NewBBPFixProjectWizard() {
		super();
		this.setHelpAvailable(true);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	public void addPages() {
		this.projectPage = new BBPNewFixProjectCreationWizardPage("BBPWizard");
		this.projectPage.setTitle(BBPUiPlugin.getResourceString("fixProject.pageTitle"));
		this.projectPage.setDescription(BBPUiPlugin.getResourceString("fixProject.description"));
		this.setWindowTitle(BBPUiPlugin.getResourceString("fixProject.title"));
		this.addPage(this.projectPage);
	}

	/**
	 * Performs the work of the wizard and finishes the wizard.
	 */
	public boolean performFinish() {
		// Performs the project creation within a progress monitor dialog
		this.projectSuccessfullyCreated = true;
		try {
			// fork and cancelable are both false, so the runnable runs on the UI thread and cannot
			// be cancelled. The syncExec inside therefore runs doPerformFinish at once on that
			// same thread.
			new ProgressMonitorDialog(this.getShell()).run(false, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							NewBBPFixProjectWizard.this.projectSuccessfullyCreated = NewBBPFixProjectWizard.this.doPerformFinish();
						}
					});
				}
			});
		} catch (Exception e) {
			BBPUiPlugin.getDefault().logException(e);
			this.projectSuccessfullyCreated = false;
		}

		// This is the value doPerformFinish assigned. If run throws, the exception is logged and
		// false is returned.
		return this.projectSuccessfullyCreated;
	}

	/**
	 * Actually does necessary work to finish and close the wizard.
	 */
	protected boolean doPerformFinish() {		
		// Each creation step ANDs its result into retVal. A failed step does not stop the later
		// ones; it only decides whether the editor opens or an error dialog shows.
		boolean retVal = Boolean.TRUE;
		
		// Try to create the project
		try {
			IProject baseProject = ResourcesPlugin.getWorkspace().getRoot().getProject(this.projectPage.getBaseProject());

			IProject newProject = this.projectPage.getProjectHandle();
			
			// Use the default location
			IPath projectLocation = null;

			// Pass in BBP Nature along with Java Nature
			retVal &= NewProjectWizardUtils.createProject(newProject, projectLocation, 
					new String[] {"com.ibm.bbp.sdk.core.BBPProjectNature", "org.eclipse.jdt.core.javanature",
					this.projectPage.isCumulative() ? "com.ibm.bbp.sdk.core.BBPCumulativeFixProjectNature"
					: "com.ibm.bbp.sdk.core.BBPInterimFixProjectNature"});

			// Copy base content
			retVal &= BBPCoreUtilities.copyDirectory(baseProject.getLocation().toOSString(), 
					newProject.getLocation().toOSString(), false, false);
			// Refresh after the file-system copy so the workspace sees the copied bbp files before
			// they are loaded as models below.
			MainPlugin.refreshLocal(newProject, IResource.DEPTH_INFINITE, null);

			// Load base BBP model
			BBPModel baseBBPModel = (BBPModel) ModelRegistry.getPopulatedModel(baseProject.getFile("bbp/BBP.xml"));
			
			// Setup the project description and build specs
			updateProjectDescription(baseProject, newProject, baseBBPModel);
			
			// Create empty BBP solution project at the default location
			IProject solutionProject = BBPCoreUtilities.createSolutionProject(newProject.getName(), projectLocation);

			// Point the new project's solution model at the new solution project
			BBPSolutionModel solutionModel = (BBPSolutionModel) ModelRegistry.getPopulatedModel(newProject.getFile("bbp/bbpSolution.xml"));
			solutionModel.getChild("solutionProject").setValue(solutionProject.getName());
			
			
			// Set the solution.sxml in the new solution project with new language if necessary
			int localeIndex =  BBPCoreUtilities.getLocaleIndexForSatWrapper(solutionModel.getDefaultLanguage());
			NewProjectWizardUtils.createSolutionXML(solutionProject, 
											"solution.sxml", 
											BBPCoreUtilities.normalizeProjectName(newProject.getName()), 
											newProject.getName(),
											localeIndex);
					
			// Setup the new solution.sxml project classpath entries
			NewProjectWizardUtils.createSolutionProjectClasspathEntries(newProject, new NullProgressMonitor());
		
			BBPFixPackConfiguration fixPackConfig = ModelUtils.createNewFixPackConfiguration(baseBBPModel);

			// Set the fix pack info file
			IFile configFile = newProject.getFile(".settings/com.ibm.bbp.sdk.core.fixpack.info");
			// The new ancestor chain is the base's chain from the configuration with the base
			// project appended. Each ancestor name maps to that project's unique ID.
			fixPackConfig.getAncestorList().add(baseProject.getName());
			fixPackConfig.getAncestorUniqueIdMap().put(baseProject.getName(), baseBBPModel.getUniqueProjectId());

			// The fix pack info file is written before the new BBP.xml model is loaded and
			// refreshed below.
			fixPackConfig.writeToFile(configFile);
			
			// Assign a new unique project ID
			BBPModel bbpModel = (BBPModel) ModelRegistry.getPopulatedModel(newProject.getFile("bbp/BBP.xml"));

			// BBP.xml was copied from the base, so it still holds the base's ID until this line.
			// The base's ID stays recorded in the ancestor map above.
			bbpModel.getUniqueProjectIdModel().setValue(new Long(System.currentTimeMillis()).toString());
			bbpModel.refreshFixPackConfig();
			
			//Update the ancestors
			for (String ancestor : fixPackConfig.getAncestorList()) {
				// The loop also covers the base project, which was just added to the ancestor
				// list.
				BBPModel ancestorModel = (BBPModel) ModelRegistry.getModel(ResourcesPlugin.getWorkspace().getRoot().getProject(ancestor).getFile("bbp/BBP.xml"),false);
				//Model should be null if it hasnt been loaded before, so we just want models that have been loaded before.
				if(ancestorModel!=null)
					ancestorModel.validate();
			}
			
			
			// The wizard page values go into the fix pack version. Component versions are handled
			// separately below.
			ProductVersionModel versionModel = bbpModel.getFixPackModel().getProductVersionModel();

			// Set the fix pack version from the wizard page
			versionModel.getVersionModel().setValue (this.projectPage.getVersion());
			versionModel.getReleaseModel().setValue (this.projectPage.getRelease());
			
			versionModel.getLevelModel().setValue (this.projectPage.getLevel());
			versionModel.getFixModel().setValue (this.projectPage.getFix());
			
			//If the base project is a BASE, then all of the BBPComponents that match up with a ones in the new version 
			//should have the baseVersion as its fixversion
			if (baseBBPModel.isBaseProject()) {
				ProductVersionModel baseVersionModel = baseBBPModel.getProductVersionModel();
				
				Vector<ComponentModel> components = bbpModel.getComponentsModel().getChildren("list");
				for (ComponentModel componentModel : components) {
					ProductVersionModel pvm = componentModel.getVersionModel();
					
					if(!pvm.isActive()) {
						// A component without an active FixVersion element gets one created and
						// bound first, so the values set below have a node to write into.
						Element versionElement = DOMHelper.createElement((Element)componentModel.getNode(), "FixVersion", true);
						pvm.setNodes(componentModel.getNode(), versionElement);
					}
					
					pvm.getVersionModel().setValue(baseVersionModel.getVersionModel().getValue());
					pvm.getReleaseModel().setValue(baseVersionModel.getReleaseModel().getValue());
					pvm.getLevelModel().setValue(baseVersionModel.getLevelModel().getValue());
					pvm.getFixModel().setValue(baseVersionModel.getFixModel().getValue());
				}
			} 
			//If the base project is not a base, then we should make sure that any components that are UNIQUE have the new fix version.
			//Since the components already have some sort of fix version, we need to update them.
			else {
				ProductVersionModel fixVersion = baseBBPModel.getFixPackModel().getProductVersionModel();
				for (ISolutionComponent component : bbpModel.getBbpSolutionModel().getComponentList()) {
					// A component whose project differs from its entry in the base's original
					// component project map gets the base's fix pack version. If the map has no
					// entry, project is null, equals fails and the component is updated.
					String project = (String)baseBBPModel.getFixPackConfiguration().getOriginalComponentProjectMap().get(component.getId());
					
					if(!component.getProject().equals(project)) {					
						
						ComponentModel componentModel = bbpModel.getComponentsModel().getComponentModelById(component.getId());
						ProductVersionModel pvm = componentModel.getVersionModel();
						
						if(!pvm.isActive()) {
							Element versionElement = DOMHelper.createElement((Element)componentModel.getNode(), "FixVersion", true);
							pvm.setNodes(componentModel.getNode(), versionElement);
						}
						
						pvm.getVersionModel().setValue(fixVersion.getVersionModel().getValue());
						pvm.getReleaseModel().setValue(fixVersion.getReleaseModel().getValue());
						pvm.getLevelModel().setValue(fixVersion.getLevelModel().getValue());
						pvm.getFixModel().setValue(fixVersion.getFixModel().getValue());
					}
				}
			}

			// A cumulative fix supersedes the base fix, while an interim fix requires it. When the
			// base is a base project, neither entry is added.
			if (this.projectPage.isCumulative()) {
				if (!baseBBPModel.isBaseProject()) {
					SupersededFixesModel supersedesFixesModel = bbpModel.getFixPackModel().getSupersedesFixesModel();
					

					if (!supersedesFixesModel.isActive()) {
						Element supersedesElement = DOMHelper.createElement(
								(Element) bbpModel.getFixPackModel().getNode(), "SupersededFixes", true);
						supersedesFixesModel.setNodes(bbpModel.getFixPackModel().getNode(), supersedesElement);
					}

					String fixPackId = "";
					ProductVersionModel pvm = baseBBPModel.getProductVersionModel();
					// Inside this branch the base is never a base project, so pvm always ends up
					// as the base's fix pack version.
					if (!baseBBPModel.isBaseProject()) {
						pvm = baseBBPModel.getFixPackModel().getProductVersionModel();
					}
					
					fixPackId += pvm.getVersionString();
					fixPackId += "-OS_PLACEHOLDER-";
					fixPackId += baseBBPModel.getProductInfoModel().getToolkitUUID();
					AbstractModel newModel = supersedesFixesModel.addSupersedesModel(fixPackId);
					
					// moveUp is repeated until it returns false, which leaves the new entry first
					// in the superseded list.
					while (supersedesFixesModel.moveUp(newModel)) {
					};
				}
			} else {
				if (!baseBBPModel.isBaseProject()) {
					FixPackModel fixPackModel = bbpModel.getFixPackModel();
					AbstractModel requisiteModel = fixPackModel.getRequisiteModel();
					
					if(!requisiteModel.isActive()) {
						Element requisiteElement = DOMHelper.createElement(
							(Element) fixPackModel.getNode(), "Requisite", true);
						requisiteModel.setNodes(fixPackModel.getNode(), requisiteElement);	
					}
					
					String fixPackId = "";
					ProductVersionModel pvm = baseBBPModel.getFixPackModel().getProductVersionModel();
				
					fixPackId += pvm.getVersionString();
					fixPackId += "-OS_PLACEHOLDER-";
					fixPackId += baseBBPModel.getProductInfoModel().getToolkitUUID();
					requisiteModel.setValue(fixPackId);
					
					// An interim fix keeps only the Requisite entry. The SupersededFixes node
					// copied from the base is removed.
					fixPackModel.getSupersedesFixesModel().detachNode();
				}
			}
			// Saved only after every model edit above, so the version, requisite and superseded
			// changes are all written together.
			ModelUtils.saveBBPModels(bbpModel, solutionModel, true);
			
			// Try and switch the perspecitve to BBPPerspective
			try {
				// A failed perspective switch is only logged and does not affect retVal.
				PlatformUI.getWorkbench().showPerspective("com.ibm.bbp.sdk.ui.perspectives.BBPPerspective", PlatformUI.getWorkbench().getActiveWorkbenchWindow());
			} catch (WorkbenchException e) {
				BBPUiPlugin.getDefault().logException(e);
			}
			
			// Refresh after saving so the workspace picks up the files written by the save.
			MainPlugin.refreshLocal(solutionProject, IResource.DEPTH_INFINITE, null);
			MainPlugin.refreshLocal(newProject, IResource.DEPTH_INFINITE, null);
			
			// If creation succeeded, open the solution editor
			if (retVal) {
				// Open the newly created BBP project's bbpSolution.xml for editing
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						try {
							PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(new FileEditorInput(newProject.getFile("bbp/bbpSolution.xml")), "com.ibm.bbp.sdk.ui.editor.BBPEditor");
						} catch (PartInitException e) {
							BBPUiPlugin.getDefault().logException(e);
						}
					}
				});
			} else {
				// Shown only when a step returned false. A CoreException skips this dialog and
				// just logs and returns false.
				MessageDialog.openError(
						this.getShell(),
						BBPUiPlugin.getResourceString("newBBPProject.failedTitle"), 
						BBPUiPlugin.getResourceString("newBBPProject.failed"));
			}
		} catch (CoreException e) {
			BBPUiPlugin.getDefault().logException(e);
			retVal = Boolean.FALSE;
		}

		return retVal;
	}
	
	/**
	 * Sets up the project description and build specs for the new BBP project
	 * @param newProject
	 * @throws CoreException 
	 */
	private void updateProjectDescription(IProject baseProject, IProject newProject, BBPModel baseBBPModel) throws CoreException {
		IProjectDescription description;
		description = newProject.getDescription();
		// References are cleared first, so afterwards the project references only the component
		// projects, the base project and, for a fix base, its ancestors.
		description.setReferencedProjects(new IProject[0]);
		newProject.setDescription(description, IResource.KEEP_HISTORY, null);
		
		// Set the referenced  projects to be the Java projects that contain the content
		// that is added to this BBP project.
		List<ISolutionComponent> componentList = baseBBPModel.getBbpSolutionModel().getComponentList();
		
		for (ISolutionComponent component : componentList) {
			BBPCoreUtilities.addReferencedProject(newProject, ResourcesPlugin.getWorkspace().getRoot().getProject(component.getProject()));
		}
		
		BBPCoreUtilities.addReferencedProject(newProject, baseProject);
		
		// A base project has no ancestor list. Only fix bases add their ancestors.
		if (!baseBBPModel.isBaseProject()) {
			BBPFixPackConfiguration config = baseBBPModel.getFixPackConfiguration();

			List<String> ancestors = config.getAncestorList();
			for (String ancestor : ancestors) {
				BBPCoreUtilities.addReferencedProject(newProject, ResourcesPlugin.getWorkspace().getRoot().getProject(ancestor));
				
			}
		}
		
		
		// Add required natures to the project
		
		description = newProject.getDescription();
		// Natures are set again after the reference edits. The set must stay the same as the array
		// passed when the project was created.
		description.setNatureIds(getProjectNatures(this.projectPage.isCumulative()));
		newProject.setDescription(description, IResource.KEEP_HISTORY, null);
	}
	

	public String[] getProjectNatures(boolean cumulative) {
		// The first two natures are always present. The third depends on whether the fix is
		// cumulative or interim.
		return new String[] {"com.ibm.bbp.sdk.core.BBPProjectNature", "org.eclipse.jdt.core.javanature", cumulative ? "com.ibm.bbp.sdk.core.BBPCumulativeFixProjectNature" : "com.ibm.bbp.sdk.core.BBPInterimFixProjectNature"};
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// no initialization required
	}
}
