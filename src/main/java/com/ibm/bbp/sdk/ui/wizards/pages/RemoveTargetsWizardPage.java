/*
 * Lets the user check which of the project's selected targets to remove, requiring at least one to
 * remain. It then removes their context editors, refreshes the solution component and workstation
 * application lists, and saves both the models and the editor. doCreateControl records each check
 * in removeSelectedContexts, and doIsPageComplete validates that list against the selected
 * contexts. After a confirmation, performFinish runs the removal on the UI thread under a progress
 * dialog.
 */
package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.utils.ModelUtils;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.BBPEditor;
import com.ibm.bbp.sdk.ui.extensionpoints.IEditorContextContribution;
import com.ibm.bbp.sdk.ui.extensionpoints.IEditorContextManager;
import com.ibm.eec.fef.ui.wizards.EasyWizardPage;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class RemoveTargetsWizardPage extends EasyWizardPage {

    public final static String copyright = "(C) Copyright Sample Vendor 2008."; //$NON-NLS-1$

    private final static String PAGE_NAME = "edit_context_page"; //$NON-NLS-1$

    /**
     * Contexts currently checked for removal, in the order they were checked, created lazily by
     * getRemoveSelectedContexts. Checking a box adds its context and unchecking removes it, so
     * each context appears at most once.
     */
    private List<IEditorContextContribution> removeSelectedContexts;

    private BBPEditor bbpEditor;

    /**
     * The model passed in by the caller. It is the one refreshed and saved after removal, rather
     * than one read from a context editor.
     */
    private BBPModel bbpModel;

    public RemoveTargetsWizardPage(BBPEditor bbpEditor, BBPModel bbpModel) {
        super(PAGE_NAME, "Remove_Targets_context"); //$NON-NLS-1$
        setBbpEditor(bbpEditor);
        setBbpModel(bbpModel);
        setDescription(BBPUiPlugin
                .getResourceString("removeTargetWizardPage.description"));
        setTitle(BBPUiPlugin
                .getResourceString("removeTargetWizardPage.title"));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.eec.fef.ui.wizards.EasyWizardPage#doCreateControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public void doCreateControl(Composite parent) {
        parent.setLayout(new GridLayout(1, false));
        Text descriptionLabel = new Text(parent, SWT.WRAP | SWT.READ_ONLY);
        descriptionLabel.setText(BBPUiPlugin.getResourceString(
                "removeTargetWizardPage.selectAction"));
        descriptionLabel.setLayoutData(GridDataFactory.fillDefaults()
                .grab(true, false).hint(300, -1).align(SWT.FILL,
                        SWT.BEGINNING).create());

        // One check box per selected context. The boxes start unchecked, matching the removal
        // list, which starts empty.
        final List<IEditorContextContribution> selectedContexts = 
                getContextManager().getSelectedContexts();
        for (final IEditorContextContribution context : selectedContexts) {
            final Button contextButton = new Button(parent, SWT.CHECK);
            contextButton.setText(context.getDisplayName());
            contextButton.setLayoutData(GridDataFactory.fillDefaults()
                    .indent(10, 0).create());
            contextButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Reads the button's new state so the list mirrors the box.
                    if (contextButton.getSelection()) {
                        getRemoveSelectedContexts().add(context);
                    } else {
                        getRemoveSelectedContexts().remove(context);
                    }
                    updateButtons();
                }
            });
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.eec.fef.ui.wizards.EasyWizardPage#doIsPageComplete()
     */
    @Override
    public boolean doIsPageComplete() {
        boolean complete = true;
        setMessage(null);
        setErrorMessage(null);
        // Incomplete when no box is checked, or when every selected context is checked, because
        // one target must remain. Example: with three selected targets, checking all three makes
        // both sizes 3 and shows mustHaveOneTarget, while checking two completes the page. The
        // size comparison relies on the list holding no duplicates.
        if (getRemoveSelectedContexts().size() == 0) {
            complete = false;
            setMessage(BBPUiPlugin
                    .getResourceString("removeTargetWizardPage.selectTarget"));
        } else if (getRemoveSelectedContexts().size() == getContextManager().getSelectedContexts().size()) {
            complete = false;
            setMessage(BBPUiPlugin
                    .getResourceString("removeTargetWizardPage.mustHaveOneTarget"));
        }

        return complete;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.eec.fef.ui.wizards.EasyWizardPage#performFinish()
     */
    @Override
    public boolean performFinish() {
        boolean success = true;
        // The runnable is built either way but runs only when the user confirms. If the user
        // declines, nothing is removed and true is returned.
        boolean remove = MessageDialog.openConfirm(getShell(), BBPUiPlugin
                .getResourceString("removeTargetWizardPage.removeTargetTitle"),
                BBPUiPlugin
                        .getResourceString("removeTargetWizardPage.removeTargetPrompt"));
        IRunnableWithProgress runnable = new IRunnableWithProgress() {
            public void run(final IProgressMonitor monitor)
                    throws InvocationTargetException, InterruptedException {
                // Runs on the UI thread because it changes the editor and its widgets; the forked
                // progress dialog would otherwise call run off that thread.
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        for (IEditorContextContribution context : 
                            getRemoveSelectedContexts()) {
                            getBbpEditor().removeContextEditor(context);
                        }
                        getBbpModel().getBbpSolutionModel().getSolutionComponentsModel().handleListChange(null);
                        getBbpModel().getWorkstationApplicationsModel().handleListChange(null);
                        ModelUtils.saveBBPModels(bbpModel, 
                                bbpModel.getBbpSolutionModel(),
                                true);
                        // The editor is also saved, with the progress dialog's monitor, after
                        // saveBBPModels has written the models.
                        getBbpEditor().doSave(monitor);
                    }
                });
            }            
        };

        if (remove) {
            ProgressMonitorDialog dialog = new ProgressMonitorDialog(
                    getShell());
            try {
                // Forked and not cancelable. Any exception from the run is logged and sets success
                // to false.
                dialog.run(true, false, runnable);
            } catch (Exception e) {
                BBPUiPlugin.getDefault().logException(e);
                success = false;
            }
        }

        // On failure an error dialog is shown and false is returned.
        if (!success) {
            MessageDialog.openError(getShell(), BBPUiPlugin
                    .getResourceString("error"), BBPUiPlugin
                    .getResourceString("removeTargetWizardPage.removalError"));
        }

        return success;
    }

    private IEditorContextManager getContextManager() {
        return getBbpEditor().getContextManager();
    }

    /**
     * Public and lazily created, so it never returns null, and callers get the same list that the
     * check boxes update.
     */
    public List<IEditorContextContribution> getRemoveSelectedContexts() {
        if (removeSelectedContexts == null) {
            removeSelectedContexts = new ArrayList<IEditorContextContribution>();
        }
        return removeSelectedContexts;
    }

    public BBPEditor getBbpEditor() {
        return bbpEditor;
    }

    public void setBbpEditor(BBPEditor bbpEditor) {
        this.bbpEditor = bbpEditor;
    }

    private BBPModel getBbpModel() {
        return bbpModel;
    }

    private void setBbpModel(BBPModel bbpModel) {
        this.bbpModel = bbpModel;
    }

}
