package com.ibm.bbp.sdk.unifiedEditorBridge;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.core.ISolutionComponentFactory;
import com.ibm.bbp.sdk.core.criticalproblem.CriticalProblem;
import com.ibm.bbp.sdk.core.criticalproblem.CriticalProblemChecker;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.base.AbstractClientModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.ProductVersionModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.models.utils.ModelUtils;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.actions.BBPExportWizardAction;
import com.ibm.bbp.sdk.ui.actions.BBPTestDeploymentAction;
import com.ibm.bbp.sdk.ui.bbpEditor.BBPModelContext;
import com.ibm.bbp.sdk.ui.editor.BBPEditor;
import com.ibm.bbp.sdk.ui.extensionpoints.EditorContextContributionExtensionProcessor;
import com.ibm.bbp.sdk.ui.extensionpoints.IEditorContextContribution;
import com.ibm.bbp.sdk.ui.extensionpoints.IEditorContextManager;
import com.ibm.bbp.sdk.ui.extensionpoints.IEditorModelContext;
import com.ibm.bbp.sdk.ui.wizards.NewBBPProjectWizard;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.ModelRegistry;
import com.ibm.foundations.sdk.models.FoundationModelUtils;
import com.ibm.foundations.sdk.models.xmlmodel.FoundationsModel;
import com.ibm.foundations.sdk.models.xmlmodel.ProductInfoModel;
import com.ibm.foundations.sdk.ui.FoundationsModelContext;
import com.ibm.foundations.sdk.ui.actions.FoundationsExportWizardAction;
import com.ibm.foundations.sdk.ui.actions.FoundationsTestDeploymentAction;
import com.ibm.jsdt.eclipse.main.MainPlugin;
import com.ibm.jsdt.eclipse.ui.wizards.util.NewProjectWizardUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Element;

/**
 * Manages the editor contexts of a BBP project. Selected, hidden and current contexts are kept as
 * project properties holding newline-separated context ids.
 */
public class BBPEditorContextManager implements IEditorContextManager {

	public static final String copyright = "(C) Copyright IBM Corporation 2008, 2009."; //$NON-NLS-1$
	
	private static final String EDITOR_CONTEXT = "bbpEditorContext"; //$NON-NLS-1$

	private BBPEditor editor;
	private List<IEditorContextContribution> allContextList;
	private List<IEditorContextContribution> hiddenContexts;
	private PropertyChangeListener bbpDescriptorChangeListener;
	private static final String TARGET_DIFFERENCES_FILE = "targetDifferences.html"; //$NON-NLS-1$

	public void switchContext (IEditorContextContribution newContext) {
		IEditorModelContext modelContext = this.getEditor().getVisibleContextEditor().getModelContext();
		BBPModel bbpModel = (BBPModel)modelContext.getModel(BBPModelContext.BBP_MODEL);
		BBPSolutionModel bbpSolutionModel = bbpModel.getBbpSolutionModel();
		// The solution is flagged for regeneration before the bus and every component move to the
		// new context. Validation then runs against the new context.
		bbpSolutionModel.setRegenerateSolution(true);
		bbpModel.getBus().changeContext(newContext.getContextId());
		
		for( ISolutionComponent iSolutionComponent : bbpSolutionModel.getComponentList() ) {
			iSolutionComponent.setOperatingContext( newContext.getContextId() );
		}
		
		bbpModel.validate();
		
		//asking for the .project file to carry the current bbp editor context
		this.setCurrentContext(newContext, this.getEditor().getProject());
	}

	/* (non-Javadoc)
	 * @see com.ibm.bbp.sdk.ui.extensionpoints.IEditorContextManager#getCurrentContext()
	 */
	public IEditorContextContribution getCurrentContext(IProject project) {

		IEditorContextContribution current = null;
		
		IEditorContextContribution[] contexts = EditorContextContributionExtensionProcessor.getInstance().getContextsForEditor(this.getEditor().getEditorId());
		try {
			String value = MainPlugin.getDefault().getProjectProperty(project, EDITOR_CONTEXT);  

			for(IEditorContextContribution context : contexts) {
				// If the property is unset or no contribution matches, current stays null. A
				// CoreException is logged and also yields null.
				if(context.getContextId().equals(value)) {
					current = context;
					break;
				}
			}
		} catch (CoreException ce) {
			BBPUiPlugin.getDefault().logException(ce);
		}
		
		return current;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.bbp.sdk.ui.extensionpoints.IEditorContextManager#setCurrentContext(com.ibm.bbp.sdk.ui.extensionpoints.IEditorContextContribution)
	 */
	public void setCurrentContext(IEditorContextContribution context, IProject project) {
		try {
			MainPlugin.getDefault().setProjectProperty(project, EDITOR_CONTEXT, context.getContextId());
		} catch (CoreException ce) {
			BBPUiPlugin.getDefault().logException(ce);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.bbp.sdk.ui.extensionpoints.IEditorContextManager#getAllContexts()
	 */
	public List<IEditorContextContribution> getAllContexts() {
		// The list is filled once from the extension processor. The same instance is returned
		// every time, so callers share it.
		if (allContextList == null) {
			//then it has not been populated yet so let's do so
			allContextList = new ArrayList<IEditorContextContribution>();
			Collections.addAll( allContextList, EditorContextContributionExtensionProcessor.getInstance().getContextsForEditor(this.getEditor().getEditorId()) );
		}
		
		return allContextList;
	}

	/* (non-Javadoc)
	 * @see com.ibm.bbp.sdk.ui.extensionpoints.IEditorContextManager#getSelectedContexts()
	 */
	public List<IEditorContextContribution> getSelectedContexts() {
		List<String> contexts = BBPCoreUtilities.getSelectedContexts(getEditor().getProject());

		List<IEditorContextContribution> contextList = buildContextListFromIds(contexts);
		
		return contextList;
	
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.bbp.sdk.ui.extensionpoints.IEditorContextManager#getHiddenContexts()
	 */
	public List<IEditorContextContribution> getHiddenContexts() {
		// The hidden list is cached after the first build. refreshHiddenContexts clears it to
		// force a rebuild.
		if (hiddenContexts == null) {
			List<String> contexts = BBPCoreUtilities.getHiddenContexts(getEditor().getProject());
			hiddenContexts = buildContextListFromIds(contexts);

			// ensure intersection with selected contexts
			hiddenContexts.retainAll(getSelectedContexts());
		}
		
		return hiddenContexts ;
	}

	/**
	 * Builds a List of IEditorContextContribution objects from a List of String context Ids
	 * 
	 * @param contexts
	 * @return
	 */
	private List<IEditorContextContribution> buildContextListFromIds(List<String> contexts) {
		List<IEditorContextContribution> contextList = new ArrayList<IEditorContextContribution>();
		
		IEditorContextContribution[] contextContributions = EditorContextContributionExtensionProcessor.getInstance().getContextsForEditor(this.getEditor().getEditorId());

		if (contexts != null) {
			
			// Output follows the order of the stored ids. Ids with no matching contribution are
			// dropped, and a null id list gives an empty result.
			for (String context : contexts) {
				for(IEditorContextContribution contribution : contextContributions) {
					if(contribution.getContextId().equals(context)) {
						contextList.add(contribution);
					}
				}
			}
		}
		
		return contextList;
	}
	
	public boolean addSelectedContext(IEditorContextContribution newContext) {
		boolean added = false;

		Collection<IEditorContextContribution> selectedContexts = getSelectedContexts();
		if (!selectedContexts.contains(newContext)) {
			// getSelectedContexts builds a new list on every call. Adding to it changes nothing
			// until saveSelectedContexts writes it back to the project.
			selectedContexts.add(newContext);
			saveSelectedContexts(selectedContexts, getEditor().getProject());
			added = true;
		}

		// When a new context is added then we need to make sure to run validation on both models
		IProject project = getEditor().getFile().getProject();
		// Both models are looked up from fixed paths and validated, whether or not the context was
		// newly added.
		BBPModel bbpModel = (BBPModel) ModelRegistry.getPopulatedModel(project.getFile("bbp/BBP.xml")); //$NON-NLS-1$
		FoundationsModel foundationsModel = (FoundationsModel) ModelRegistry.getPopulatedModel(project.getFile("foundations/foundations.xml")); //$NON-NLS-1$
		bbpModel.validate();
		foundationsModel.validate();
		
		return added;
	}
	
	public boolean removeSelectedContext(IEditorContextContribution context) {
		boolean removed = false;

		IEditorModelContext modelContext = this.getEditor().getVisibleContextEditor().getModelContext(); 
		// modelContext is kept separately for the instanceof check on the client model cleanup
		// below.
		BBPModel bbpModel = (BBPModel)getEditor().getVisibleContextEditor().getModelContext().getModel(BBPModelContext.BBP_MODEL);
		BBPSolutionModel bbpSolutionModel = bbpModel.getBbpSolutionModel();
		FoundationsModel foundationsModel = (FoundationsModel) ModelRegistry.getPopulatedModel(getEditor().getProject().getFile("foundations/foundations.xml")); //$NON-NLS-1$
		
		// remove the context from the solutionComponentTypes list of supported contexts
		bbpSolutionModel.getSolutionComponentTypesModel().removeContext(context.getContextId());
		
		// for each component in the components list, remove this context from the supportedContexts list
		// if the solutionComponent only supports the context being unselected, remove the solutionComponent entirely
		for(ISolutionComponent component : bbpSolutionModel.getComponentList().toArray(new ISolutionComponent[0])){
			
			IStatus status;
			
			ISolutionComponentFactory factory = BBPCorePlugin.getSolutionComponentFactoryRegistry().getComponentFactoryForType(component.getType());
			status = factory.delete(component, bbpModel.getBus(),bbpModel.getBbpAppContext(),true ,context.getContextId(), null);
			if (status.isOK()){				
				bbpSolutionModel.removeSolutionComponent(component,false);		
			}
		}		
		
		//delete hierachy and supported contexts from workstation and server applications
		if (modelContext instanceof  BBPModelContext) {
			List<AbstractClientModel> list = bbpModel.getWorkstationApplicationsModel().getChildren("list"); //$NON-NLS-1$
			//Make a clone of the list to prevent concurrent modification exception
			List<AbstractClientModel> childClones = (Vector<AbstractClientModel>)((Vector<AbstractClientModel>)list).clone();
			for(AbstractClientModel child: childClones){
				if (!child.isHidden()){
					bbpModel.getWorkstationApplicationsModel().removeClientModel(child, context.getContextId());
				}
			}
			
			list = bbpModel.getExternalServerApplicationsModel().getChildren("list"); //$NON-NLS-1$
			for(AbstractClientModel child: list){
				bbpModel.getExternalServerApplicationsModel().removeClientModel(child, context.getContextId());
			}
		}	
		
		// The model changes above are saved before the selected contexts property is updated.
		getEditor().doSave(null); 
		

		Collection<IEditorContextContribution> selectedContexts = getSelectedContexts();
		if (selectedContexts.contains(context)) {
			// The removal lives only in this fresh list until saveSelectedContexts persists it.
			selectedContexts.remove(context);
			saveSelectedContexts(selectedContexts, getEditor().getProject());
			removed = true;
		}

		//regenerate hidden contexts and save hidden contexts
		refreshHiddenContexts();
		saveHiddenContexts();
			
		//Tell the model to validate
		bbpModel.validate();
		foundationsModel.validate();

		return removed;
	}
	
	public void hideContext(IEditorContextContribution context) {
		// This mutates the cached hidden list, then persists the whole list as newline-separated
		// ids.
		getHiddenContexts().add(context);
		saveHiddenContexts();
	}
	
	public void unhideContext(IEditorContextContribution context) {
		getHiddenContexts().remove(context);
		saveHiddenContexts();
	}
	
	private void refreshHiddenContexts() {
		hiddenContexts = null;
		getHiddenContexts();
	}

	/**
	 * Used only by the provider, do not call.
	 * @param contextList
	 * @param project
	 */
	public void setContextsForProject(List<IEditorContextContribution> contextList, IProject project) {
		// Overwrites the stored selected contexts of the given project with this list.
		saveSelectedContexts(contextList, project);
	}
	
	/**
	 * Checks to see if at least one of the specified contextIds are selected
	 * @param contextIds
	 * @return boolean
	 */
	private boolean hasAtLeastOneContext(String[] contextIds) {
		boolean hasContext = false;
		
		List<IEditorContextContribution> contexts = getSelectedContexts();
		// The break leaves only the inner loop. Later contexts are still scanned, but the result
		// stays true once set.
		for(IEditorContextContribution context : contexts) {
			for(String contextId : contextIds) {
				if(context.getContextId().equals(contextId)) {
					hasContext = true;
					break;
				}
			}
		}
		return hasContext;
	}
	
	/**
	 * Given a List of contextIds, this method returns the Selected Contexts from that List.
	 * @param contextIds
	 * @return List<String>
	 */
	private List<String> selectedContextsFromGivenList(List<String> contextIds) {
		List<String> selectedContextsFromGivenList = new ArrayList<String>();
		List<IEditorContextContribution> contexts = getSelectedContexts();
		
		for(IEditorContextContribution context : contexts) {
			if(contextIds.contains(context.getContextId())) {
				selectedContextsFromGivenList.add(context.getContextId());
			}
		}
		return selectedContextsFromGivenList;
	}
	
	/**
	 * Each id is followed by a newline. For example, two contexts "a" and "b" are stored as
	 * "a\nb\n", and an empty collection is stored as "".
	 */
	private synchronized boolean saveSelectedContexts(Collection<IEditorContextContribution> contextList, IProject project) {
		boolean success = true;
		String contextString = ""; //$NON-NLS-1$
		
		for (IEditorContextContribution context : contextList) {
			contextString = contextString + context.getContextId() + "\n"; //$NON-NLS-1$
		}
		
		try{
			MainPlugin.getDefault().setProjectProperty(project, "availableContexts", contextString ); //$NON-NLS-1$
		}catch (CoreException ce) {
			BBPUiPlugin.getDefault().logException(ce);
			success = false;
		}
		
		return success;
	}

	
	/**
	 * Writes the cached hidden list in the same newline-terminated form under "hiddenContexts".
	 */
	private synchronized boolean saveHiddenContexts(){
		boolean success = true;
		String contextString = ""; //$NON-NLS-1$
		
		List<IEditorContextContribution> hiddenContexts = getHiddenContexts();
		for (IEditorContextContribution context : hiddenContexts) {
			contextString = contextString + context.getContextId() + "\n"; //$NON-NLS-1$
		}
		
		try{
			MainPlugin.getDefault().setProjectProperty(this.getEditor().getProject(), "hiddenContexts", contextString ); //$NON-NLS-1$
		}catch (CoreException ce) {
			BBPUiPlugin.getDefault().logException(ce);
			success = false;
		}

		return success;
	}

	private BBPEditor getEditor() {
		return editor;
	}

	public void setEditor(BBPEditor editor) {
		this.editor = editor;
	}

	public void dispose() {
		IProject bbpProject = getEditor().getFile().getProject();
		BBPModel bbpModel = (BBPModel)ModelRegistry.getPopulatedModel(bbpProject.getFile("bbp/BBP.xml")); //$NON-NLS-1$
		// The listener and the fix pack attachment made in doInitialize are released here. The BBP
		// model is looked up again from the fixed path bbp/BBP.xml.
		ModelRegistry.removeWatchedFiles(getBBPDescriptorChangeListener());
		bbpModel.getFixPackValidatorModel().detachNode();
	}

	/* 
	 * Used for Product Export run deployment tester menu action
	 */
	public void runDeploymentTester() {
		// When the visible context editor holds a foundations model, the foundations action runs.
		// Any other model context uses the BBP action.
		if (this.getEditor().getVisibleContextEditor().getModelContext() instanceof FoundationsModelContext) {
			new FoundationsTestDeploymentAction().run();
		} else {
			new BBPTestDeploymentAction().run();
		}
	}
	
	/* 
	 * Used for Product Export wizard menu action
	 */
	public void runExportWizard() {
		if (this.getEditor().getVisibleContextEditor().getModelContext() instanceof FoundationsModelContext) {
			new FoundationsExportWizardAction().run();
		} else {
			new BBPExportWizardAction().run();
		}
	}

	/* 
	 * Work to be done when Editor is executed.
	 */
	@Override
	public boolean doInitialize(final boolean workbenchLoading) {
		final IProject bbpProject = this.getEditor().getFile().getProject();

		//Isolates boolean variable for use in inner class
		final boolean[] loadEditor = new boolean[1];
		loadEditor[0] = true;

		final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

		// With no active workbench window, none of the checks run and the editor loads.
		if (window != null) {
			//Check for foundations and bbp together and split if necessary
			loadEditor[0] = splitFoundationsAndBbp(window.getShell(), bbpProject);
			//Migrate old BBP.xml versioning to foundations version model if necessary
			if (loadEditor[0]) {
				loadEditor[0] = migrateFoundationsVersionModel (bbpProject);
				if (loadEditor[0]) {
					//Inform the user of critical problems
					showCriticalProblemWarnings(window.getShell());
					//Tests to make sure the project is compatible
					loadEditor[0] = BBPCorePlugin.getDefault().isCompatibleProject(bbpProject);
					//This should all be done with the model loaded
					//Do not do so when the workbench is loading since that will generate overlapping progress monitor dialogs
					//which generates an exception when either closes the window.
					if (loadEditor[0] && !workbenchLoading) {
						ProgressMonitorDialog dialog = new ProgressMonitorDialog(window.getShell());
						try {
							dialog.run(true, false, new IRunnableWithProgress () {

								public void run(IProgressMonitor monitor)
								throws InvocationTargetException,
								InterruptedException {
									monitor.beginTask(BBPUiPlugin.getResourceString("loadingProjectInfo"), -1); //$NON-NLS-1$

									//create BBPModel
									BBPModel bbpModel = (BBPModel) ModelRegistry.getModel(bbpProject.getFile("bbp/BBP.xml"), true, monitor); //$NON-NLS-1$

									//Attach BBPModel to FixPackValidatorModel so comparisons can be made
									bbpModel.getFixPackValidatorModel().attachNode();
									bbpModel.getFixPackValidatorModel().validate();

									//populate the components with critical problems
									bbpModel.getBbpSolutionModel().populateComponentsWithCriticalProblems();

									//Make the model knowledgeable of its file
									ModelRegistry.addWatchedFile(bbpModel.getFile(), getBBPDescriptorChangeListener());
									//The Prompting must occur after the model is populated.
									final String message = bbpModel.getFixPackValidatorModel().getValidator().getErrorMessage();
									if (message != null) {
										final MessageDialog dialog = new MessageDialog(window.getShell(),
												BBPUiPlugin.getResourceString("openProjectTitle"), null, message, MessageDialog.QUESTION, //$NON-NLS-1$
												new String [] {BBPUiPlugin.getResourceString("openEditor"), BBPUiPlugin.getResourceString("cancel")}, 0); //$NON-NLS-1$ //$NON-NLS-2$
										// dialog.run was called with fork true, so this runnable
										// is not on the UI thread. The question dialog is opened
										// through syncExec, which blocks until the user answers,
										// so loadEditor[0] is set before run returns.
										Display.getDefault().syncExec(new Runnable () {
											public void run() {
												// Button index 0 is "openEditor". Cancel, or closing
												// the dialog, gives another value and stops the
												// editor from loading.
												loadEditor[0] = dialog.open() == 0;
											}
										});
									}
								}
							});

						} catch (Exception e) {
							BBPUiPlugin.getDefault().logException(e);
						}
					}
				}
			}
		}
		return loadEditor[0];
	}
	
	private PropertyChangeListener getBBPDescriptorChangeListener() {
		if (bbpDescriptorChangeListener == null) {
			// One listener instance is created and kept, so the same object is registered in
			// doInitialize and removed in dispose.
			bbpDescriptorChangeListener = new PropertyChangeListener () {
				public void propertyChange(final PropertyChangeEvent evt) {
					try {
						// Each change event schedules a workspace job that re-reads BBP.xml, if it
						// still exists, instead of doing the work in the listener.
						WorkspaceJob job = new WorkspaceJob("")  //$NON-NLS-1$
						{	
							public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {

								IFile file = getEditor().getFile().getProject().getFile("bbp/BBP.xml"); //$NON-NLS-1$
								if (file.exists()) {
									//force model retrieval so it is not out of date
									ModelRegistry.getPopulatedModel(file);
								}
								return Status.OK_STATUS;
							}
						};
						job.schedule();
					} catch (Exception e) {
						BBPModelsPlugin.getDefault().logException(e);
					}
				}
			};
		}
		return bbpDescriptorChangeListener;
	}
	
	public void showCriticalProblemWarnings(Shell shell) {
		List<CriticalProblem> problems = CriticalProblemChecker.getInstance().getCriticalProblems();
		
		boolean showMessage = false;
		// The first pass only decides whether any problem is not ignored on startup. If every
		// problem is ignored, no dialog appears.
		for(CriticalProblem problem : problems) {
			if(!problem.getIgnoreOnStartup()) {
				showMessage = true;
				break;
			}
		}
		
		
		if(showMessage) {
			String message = BBPUiPlugin.getResourceString("criticalUpdatesMessage"); //$NON-NLS-1$
			int ctr = 1;
			for(CriticalProblem problem : problems) {
				if(!problem.getIgnoreOnStartup()) {
					// Only problems not ignored are numbered. For example, with three problems
					// where the second is ignored, the message lists "1)" and "2)".
					message += ctr + ") " + problem.getDescription() + "\n\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					ctr++;
				}
			}

			MessageDialogWithToggle criticalProblemDialog = new MessageDialogWithToggle(shell,
					BBPUiPlugin.getResourceString("criticalUpdatesTitle"), //$NON-NLS-1$
					null, 
					message, 
					MessageDialog.WARNING,
					new String[] {BBPCorePlugin.getResourceString("ok")}, //$NON-NLS-1$
					0,
					BBPUiPlugin.getResourceString("ignoreUpdatesMessage"), //$NON-NLS-1$
					false);
			criticalProblemDialog.open();
			
			if(criticalProblemDialog.getToggleState()) {
				// Ticking the toggle marks every problem as ignored on startup, including ones
				// already ignored, and saves the list.
				for(CriticalProblem problem : problems) {
					problem.setIgnoreOnStartup(true);
				}
				CriticalProblemChecker.getInstance().saveProblemsList();
			}
		}
	}
	
	/**
	 * Checks for both Foundations and BBP contexts.  If both are present, get the
	 * new project name from the user to enable segregation.
	 * @param shell
	 * @param baseProject
	 * @return True if project can be opened, false otherwise
	 */
	private boolean splitFoundationsAndBbp (Shell shell, IProject baseProject) {
		
		//Assume the project can be opened
		boolean allowOpen = true;
		
		List<String> contexts = BBPCoreUtilities.getSelectedContexts(getEditor().getProject());
		boolean hasBbpContext = false;
		boolean hasFoundationsContext = false;
		//Determine if both foundations and BBP contexts exist
		for (String context : contexts) {
			// A context in the foundations list is counted only as foundations, even if it also
			// appears among the BBP contexts.
			if (BBPCoreUtilities.FOUNDATIONS_CONTEXT_LIST.contains(context)) {
				hasFoundationsContext = true;
			} else if (BBPCoreUtilities.getAllBbpContexts().contains(context)) {
				hasBbpContext = true;
			}
		}
		//If both exist collect new project name and offer to segregate from user
		if (hasBbpContext && hasFoundationsContext) {
			BBPFoundationsDivergenceDialog dialog = new BBPFoundationsDivergenceDialog(shell);
			//If the Migration is canceled, do not allow user to open the project
			allowOpen = dialog.open() == Window.OK;
			
			if (allowOpen) {
				allowOpen = splitFoundationsAndBbpHelper(shell, baseProject, dialog.getNewProject());
			}
		}
		return allowOpen;
	}
	
	/**
	 * Separate out the Foundations and BBP project into their own respective projects
	 * 
	 * @param baseProject
	 * @param newProjectName
	 * @return True if split is finished normally, otherwise false.
	 */
	private boolean splitFoundationsAndBbpHelper (Shell shell, final IProject baseProject, final String newProjectName) {
		final boolean[] success = new boolean[1];
		//Assume everything will run ok
		success[0] = true;
		IRunnableWithProgress runnable = new IRunnableWithProgress () {
			
			public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
				
				try {
					IPath projectLocation = null;
					//Make the base model and base solution model outside the loop since they will be modified within it
					BBPModel baseBbpModel = (BBPModel)ModelRegistry.getModel(baseProject.getFile("bbp/BBP.xml"), true, monitor); //$NON-NLS-1$
					BBPSolutionModel baseBbpSolutionModel = baseBbpModel.getBbpSolutionModel();
					monitor.beginTask(BBPUiPlugin.getResourceString("divergence.creatingNewProjects"), -1);  //$NON-NLS-1$
					IProject newProject = ResourcesPlugin.getWorkspace().getRoot().getProject(newProjectName);
					//Set the new project natures
					String [] newNatures = {"com.ibm.bbp.sdk.core.BBPProjectNature", //$NON-NLS-1$
					                        "org.eclipse.jdt.core.javanature",  //$NON-NLS-1$
					                        "com.ibm.foundations.sdk.ui.FoundationsNature",  //$NON-NLS-1$
					                        baseBbpModel.isBaseProject() ?
					                        		"" : //Put in empty string and then trim below //$NON-NLS-1$
					                        		baseBbpModel.isCumulativeFixProject() ?
					                        				"com.ibm.bbp.sdk.core.BBPCumulativeFixProjectNature" : //$NON-NLS-1$
					                        				"com.ibm.bbp.sdk.core.BBPInterimFixProjectNature" //$NON-NLS-1$
					};
					//Remove extra natures due to empty string above
					newNatures = Arrays.copyOf(newNatures, baseBbpModel.isBaseProject() ? 3 : 4);
					//Create the project
					success[0] &= NewProjectWizardUtils.createProject(newProject, projectLocation, newNatures);
					//Copy the base project contents as well
					success[0] &= BBPCoreUtilities.copyDirectory(baseProject.getLocation().toOSString(), newProject.getLocation().toOSString(), false, false);
					//Refresh the project
					MainPlugin.refreshLocal(newProject, IResource.DEPTH_INFINITE, null);
					IProjectDescription description = newProject.getDescription();
					// The natures are set again after the copy and refresh. This way the new
					// project ends up with newNatures whatever description the copied files
					// carried.
					description.setNatureIds(newNatures);
					newProject.setDescription(description, IResource.FORCE, null);
					IProject solutionProject = BBPCoreUtilities.createSolutionProject (newProject.getName(), projectLocation);
					//Update the solution project value on the BBP model once the project and wrapper solution are made
					BBPModel newBbpModel = (BBPModel)ModelRegistry.getPopulatedModel(newProject.getFile("bbp/BBP.xml")); //$NON-NLS-1$
					BBPSolutionModel newBbpSolutionModel = newBbpModel.getBbpSolutionModel();
					newBbpSolutionModel.getChild("solutionProject").setValue(solutionProject.getName()); //$NON-NLS-1$
					int localeIndex = BBPCoreUtilities.getLocaleIndexForSatWrapper(newBbpSolutionModel.getDefaultLanguage());
					NewProjectWizardUtils.createSolutionXML(solutionProject, "solution.sxml", BBPCoreUtilities.normalizeProjectName(newProject.getName()), newProject.getName(), localeIndex); //$NON-NLS-1$
					NewProjectWizardUtils.createSolutionProjectClasspathEntries(newProject, new NullProgressMonitor());
					monitor.beginTask(BBPUiPlugin.getResourceString("divergence.separatingProjects"), -1);  //$NON-NLS-1$
					//Set BBP related contexts to not selected in the new project
					//This forces the foundations instances to not be deleted since
					//they are not supported in the new BBP project
					for(String context : BBPCoreUtilities.getAllBbpContexts()) {
						//Remove context from new solution
						newBbpSolutionModel.getSolutionComponentTypesModel().removeContext(context);
						//Remove context entries from new solution components
						for(ISolutionComponent component : newBbpSolutionModel.getComponentList().toArray(new ISolutionComponent[0])){				
							ISolutionComponentFactory factory = BBPCorePlugin.getSolutionComponentFactoryRegistry().getComponentFactoryForType(component.getType());
							IStatus status = factory.delete(component,newBbpModel.getBus(), newBbpModel.getBbpAppContext(), true ,context, null);
							if (status.isOK()){				
								newBbpSolutionModel.removeSolutionComponent(component,true);		
							}
						}

					}
					//Set Foundations related contexts in the new project
					MainPlugin.getDefault().setProjectProperty(newProject, "availableContexts", "foundations_context\n"); //$NON-NLS-1$ //$NON-NLS-2$
					MainPlugin.getDefault().setProjectProperty(newProject, "hiddenContexts", "");  //$NON-NLS-1$ //$NON-NLS-2$
					MainPlugin.getDefault().setProjectProperty(newProject, EDITOR_CONTEXT, "foundations_context"); //$NON-NLS-1$
					//Repeat for base project
					//Remove Foundations context from base solution
					baseBbpSolutionModel.getSolutionComponentTypesModel().removeContext("foundations_context"); //$NON-NLS-1$
					//Remove context entries from base solution components
					for(ISolutionComponent component : baseBbpSolutionModel.getComponentList().toArray(new ISolutionComponent[0])){				
						ISolutionComponentFactory factory = BBPCorePlugin.getSolutionComponentFactoryRegistry().getComponentFactoryForType(component.getType());
						IStatus status = factory.delete(component,baseBbpModel.getBus(), baseBbpModel.getBbpAppContext(), true ,"foundations_context", null); //$NON-NLS-1$
						if (status.isOK()){				
							baseBbpSolutionModel.removeSolutionComponent(component,true);		
						}
					}
					//Select the first available context in the modified base project
					List<String> contextList = BBPCoreUtilities.getSelectedContexts(baseProject);
					// The selected list is rewritten without foundations_context. Each id is
					// written followed by a newline, for example "a\nb\n".
					contextList.remove("foundations_context"); //$NON-NLS-1$
					String contextString = ""; //$NON-NLS-1$
					for (String context : contextList) {
						contextString = contextString + context + "\n"; //$NON-NLS-1$
					}
					MainPlugin.getDefault().setProjectProperty(baseProject, "availableContexts", contextString); //$NON-NLS-1$
					// The list is re-read from the saved property, and its first entry becomes the
					// visible context of the base project.
					contextList = BBPCoreUtilities.getSelectedContexts(baseProject);
					String visibleContext = contextList.get(0);
					MainPlugin.getDefault().setProjectProperty(baseProject, EDITOR_CONTEXT, visibleContext);
					//Remove invalid hidden contexts and Foundations context from the hidden contexts list
					contextList = BBPCoreUtilities.getHiddenContexts(baseProject);
					contextString = "";  //$NON-NLS-1$
					for (String context : contextList) {
						// The visible context and foundations_context are dropped from the hidden
						// list, so the visible context is never also hidden.
						if (!context.equals(visibleContext) &&
							!context.equals("foundations_context")) { //$NON-NLS-1$
							contextString = contextString + context + "\n"; //$NON-NLS-1$
						}
					}
					MainPlugin.getDefault().setProjectProperty(baseProject, "hiddenContexts", contextString); //$NON-NLS-1$
					//Refresh the solution project to pick up changes to the model
					MainPlugin.refreshLocal(solutionProject, IResource.DEPTH_INFINITE, null);
					//Save everything
					monitor.beginTask(BBPUiPlugin.getResourceString("divergence.savingProjects"), -1);  //$NON-NLS-1$
					ModelUtils.saveBBPModels(newBbpModel, newBbpSolutionModel, true);
					// After the models are saved, the new project's BBP.xml is replaced with fresh
					// descriptor contents, built only from the model's UUID and default locale.
					newBbpModel.getFile().setContents(new ByteArrayInputStream(NewBBPProjectWizard.createNewBbpFileContents(newBbpModel.getUUID(), newBbpModel.getDefaultLocale()).getBytes("UTF-8")), IResource.FORCE, null); //$NON-NLS-1$
					ModelUtils.saveBBPModels(baseBbpModel, baseBbpSolutionModel, true);
				} catch (Exception e) {
					BBPCorePlugin.getDefault().logException(e);
					success[0] = false;
				}
			}
		};
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
		try {
			// The split runs forked and non-cancelable. Any exception, from inside the runnable or
			// from the dialog, makes the result false.
			dialog.run(true, false, runnable);
		} catch (Exception e) {
			BBPCorePlugin.getDefault().logException(e);
			success[0] = false;
		}

		
		return success[0];
	}

	/**
	 * Migrates old BBP.xml information to a version model.
	 * 
	 * @param bbpProject IProject
	 * @return True if migrations were successful or not needed, otherwise false
	 */
	private boolean migrateFoundationsVersionModel(IProject bbpProject) {
		boolean openEditor = true;
			try {
				// Only projects with the foundations nature are migrated. Others open without a
				// prompt.
				if (bbpProject.hasNature("com.ibm.foundations.sdk.ui.FoundationsNature")) { //$NON-NLS-1$
					FoundationsModel foundationsModel = (FoundationsModel) ModelRegistry.getPopulatedModel(bbpProject.getFile("foundations/foundations.xml")); //$NON-NLS-1$
					ProductInfoModel infoModel = foundationsModel.getProductInfoModel();						
					Element versionElement = (Element)infoModel.getChild("version").getNode(); //$NON-NLS-1$
					String oldVersion = DOMHelper.getElementText(versionElement).trim();
					// An empty trimmed version means there is nothing to migrate.
					if (!oldVersion.equals("")) { //$NON-NLS-1$
						FoundationsVersionMigrationDialog dialog = new FoundationsVersionMigrationDialog(
								PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), oldVersion, bbpProject.getName());
						openEditor = dialog.open() == Window.OK;
						if (openEditor) {
							// Clearing the old text makes the check above see an empty string on
							// the next open, so the migration prompt appears only once per
							// project.
							DOMHelper.setElementText(versionElement, ""); //$NON-NLS-1$
							ProductVersionModel versionModel = foundationsModel.getProductVersionModel();
							versionModel.getVersionModel().setValue(dialog.getVersion());
							versionModel.getReleaseModel().setValue(dialog.getRelease());
							versionModel.getLevelModel().setValue(dialog.getLevel());
							versionModel.getFixModel().setValue(dialog.getFix());
							// The old free-text version is kept as the display version.
							foundationsModel.getDisplayVersionModel().setValue(oldVersion);
							FoundationModelUtils.saveFoundationsModel(foundationsModel, true);
						}
					}
				}
			} catch (Exception e) {
				BBPCorePlugin.getDefault().logException(e);
				openEditor = false;
			}
		
		return openEditor;
	}

}
