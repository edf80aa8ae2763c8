package com.ibm.bbp.sdk.ui.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The perspective for building solution projects: the project navigator on the left, the editor
 * area with the solution editor, and the problems, tasks and progress views below it. The new
 * project wizards and the deployment actions are offered in its menus.
 */
public class BBPPerspective implements IPerspectiveFactory {

	private static final String copyright = "(C) Copyright Example Vendor 2008, 2010."; //$NON-NLS-1$

	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();

		IFolderLayout left = layout.createFolder("left", IPageLayout.LEFT, 0.25f, editorArea); //$NON-NLS-1$
		left.addView(BBPResourceNavigator.VIEW_ID);

		IFolderLayout bottom = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.75f, editorArea); //$NON-NLS-1$
		bottom.addView(IPageLayout.ID_PROBLEM_VIEW);
		bottom.addView(IPageLayout.ID_TASK_LIST);
		bottom.addPlaceholder(IPageLayout.ID_PROGRESS_VIEW);

		layout.addActionSet("com.ibm.bbp.sdk.ui.actionSet"); //$NON-NLS-1$
		layout.addNewWizardShortcut("com.ibm.bbp.sdk.ui.wizards.NewBBPProjectWizard"); //$NON-NLS-1$
		layout.addNewWizardShortcut("com.ibm.bbp.sdk.ui.wizards.NewBBPFixProjectWizard"); //$NON-NLS-1$
		layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.folder"); //$NON-NLS-1$
		layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.file"); //$NON-NLS-1$
		layout.addShowViewShortcut(BBPResourceNavigator.VIEW_ID);
		layout.addShowViewShortcut(IPageLayout.ID_PROBLEM_VIEW);
		layout.addPerspectiveShortcut("org.eclipse.ui.resourcePerspective"); //$NON-NLS-1$
	}
}
