/*
 * Workbench action that opens the export wizard of the active BBP editor. The run method calls
 * runExportWizard on the context manager of the active editor, but only when that editor is a
 * BBPEditor. The selectionChanged method sets the action's enabled state from two things: whether
 * getSelectionProject finds a project for the selection, and whether the active editor is a
 * BBPEditor. Both init and dispose are empty.
 */
package com.ibm.bbp.sdk.ui;

import com.ibm.bbp.sdk.ui.editor.BBPEditor;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * UI action class for running the export wizard of the active BBP editor.
 */
public class BBPPackageExporter implements IWorkbenchWindowActionDelegate {

    private static final String copyright = "(C) Copyright Example Vendor 2008, 2010.";

    /**
     * @param action
     * 
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#run(IAction)
     */
    public void run(IAction action) {
        BBPEditor bbpEditor = null;

        IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        if (editor != null) {
            if (editor instanceof BBPEditor) {
                bbpEditor = (BBPEditor) editor;
                // The export wizard itself is started by the editor's context manager; this class
                // only routes the request to it.
                bbpEditor.getContextManager().runExportWizard();
            }
        }

    }

    /**
     * @param action
     * @param selection
     * 
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {

        IProject project = BBPUiPlugin.getDefault().getSelectionProject(selection, "com.ibm.bbp.sdk.core.BBPProjectNature",
                "com.ibm.bbp.sdk.ui.editor.BBPEditor");

        if (action != null) {

            boolean enableAction = true;
            IEditorPart editor = null;

            try {
                // The lookup runs inside a try block because it can throw when no workbench is
                // open; the editor then stays null, which disables the action.
                editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
            } catch (Exception e) {
                // Do nothing, a workbench may not be open
            }

            // The action is disabled when there is no project, no active editor, or an active
            // editor that is not a BBPEditor. In every other case it stays enabled.
            if ((project == null) || (editor == null) || !(editor instanceof BBPEditor)) {
                enableAction = false;
            }

            action.setEnabled(enableAction);
        }
    }

    /**
     * @param window
     * 
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(IWorkbenchWindow)
     */
    public void init(IWorkbenchWindow window) {

    }

    /**
     * 
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
     */
    public void dispose() {

    }

}
