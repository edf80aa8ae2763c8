package com.ibm.bbp.sdk.ui.actions;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.editor.BBPEditor;
import com.ibm.bbp.sdk.ui.navigator.NavigatorItem;
import com.ibm.eec.fef.core.models.ModelRegistry;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * What the export and test deployment actions share: they find the BBP project the user works
 * on (the active BBP editor's, or the selected one), get its models, refuse while the project has
 * errors or lacks required information (naming the editor pages concerned when the editor is
 * open), and open their wizard in a dialog.
 */
abstract class BBPWizardActionSupport extends org.eclipse.jface.action.Action {

	private static final String copyright = "(C) Copyright Example Vendor 2008, 2010."; //$NON-NLS-1$

	static final String NATURE_ID = "com.ibm.bbp.sdk.core.BBPProjectNature"; //$NON-NLS-1$

	static final String EDITOR_ID = "com.ibm.bbp.sdk.ui.editor.BBPEditor"; //$NON-NLS-1$

	/** The key suffix of the messages: "" for export, "TestDeployment" for test deployment. */
	abstract String getMessageSuffix();

	/** The wizard to open on the project's models. */
	abstract IWizard createWizard(BBPSolutionModel bbpSolutionModel, BBPModel bbpModel);

	@Override
	public void run() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		ISelection selection = page == null ? null : page.getSelection();
		IProject project = BBPUiPlugin.getDefault().getSelectionProject(selection, NATURE_ID, EDITOR_ID);
		if (project == null) {
			return;
		}
		BBPModel bbpModel = (BBPModel) ModelRegistry.getPopulatedModel(project.getFile("bbp/BBP.xml")); //$NON-NLS-1$
		BBPSolutionModel bbpSolutionModel = (BBPSolutionModel) ModelRegistry.getPopulatedModel(project.getFile("bbp/bbpSolution.xml")); //$NON-NLS-1$
		if (bbpModel == null || bbpSolutionModel == null) {
			MessageDialog.openError(window.getShell(), BBPUiPlugin.getResourceString("error"), //$NON-NLS-1$
					BBPUiPlugin.getResourceString(bbpModel == null ? "badBBPModel" : "badSolutionModel")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		if (!checkProject(window, findEditor(page, project), bbpModel, bbpSolutionModel)) {
			return;
		}
		WizardDialog dialog = new WizardDialog(window.getShell(), createWizard(bbpSolutionModel, bbpModel));
		dialog.open();
	}

	private BBPEditor findEditor(IWorkbenchPage page, IProject project) {
		if (page != null) {
			IEditorPart editor = page.getActiveEditor();
			if (editor instanceof BBPEditor && project.equals(((BBPEditor) editor).getProject())) {
				return (BBPEditor) editor;
			}
		}
		return null;
	}

	/**
	 * Says what stops the action and returns false: errors first, then missing information.
	 */
	boolean checkProject(IWorkbenchWindow window, BBPEditor editor, BBPModel bbpModel, BBPSolutionModel bbpSolutionModel) {
		String suffix = getMessageSuffix();
		BBPContextEditor contextEditor = editor == null ? null : editor.getVisibleContextEditor();
		if (contextEditor != null) {
			List<NavigatorItem> errorItems = contextEditor.getErrorItems();
			if (!errorItems.isEmpty()) {
				MessageDialog.openError(window.getShell(), BBPUiPlugin.getResourceString("errorsInProject"), //$NON-NLS-1$
						BBPUiPlugin.getResourceString("pagesHaveErrors" + suffix, new String[] {pageNames(contextEditor, errorItems)})); //$NON-NLS-1$
				return false;
			}
			List<NavigatorItem> incompleteItems = contextEditor.getIncompleteItems();
			if (!incompleteItems.isEmpty()) {
				MessageDialog.openWarning(window.getShell(), BBPUiPlugin.getResourceString("informationMissing"), //$NON-NLS-1$
						BBPUiPlugin.getResourceString("pagesMissingInformation" + suffix, new String[] {pageNames(contextEditor, incompleteItems)})); //$NON-NLS-1$
				return false;
			}
			return true;
		}
		boolean valid = bbpModel.validate() & bbpSolutionModel.validate();
		if (!valid) {
			MessageDialog.openError(window.getShell(), BBPUiPlugin.getResourceString("errorsInProject"), //$NON-NLS-1$
					BBPUiPlugin.getResourceString("projectHasErrors" + suffix)); //$NON-NLS-1$
			return false;
		}
		if (!bbpModel.isComplete() || !bbpSolutionModel.isComplete()) {
			MessageDialog.openWarning(window.getShell(), BBPUiPlugin.getResourceString("informationMissing"), //$NON-NLS-1$
					BBPUiPlugin.getResourceString("projectMissingInformation" + suffix)); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	private static String pageNames(BBPContextEditor contextEditor, List<NavigatorItem> items) {
		StringBuilder names = new StringBuilder();
		for (NavigatorItem item : items) {
			names.append("\n    ").append(contextEditor.getFullNavigatorItemName(item)); //$NON-NLS-1$
		}
		return names.toString();
	}
}
