/*
 * Offers a radio group of newer versions for each family of selected targets that has one, then
 * rewrites the project's models to use the versions chosen. createMigrationPart builds the groups
 * and records each choice in two family-keyed maps: migrationMap holds the context to replace and
 * targetMap holds its chosen successor. doIsPageComplete lets the wizard finish once at least one
 * family has a choice. After a confirmation, performFinish swaps context editors, copies context
 * references in the model through migrateContextHelper, carries selected peer contexts along,
 * reprovisions bus variables and saves the models, all on the UI thread under a progress dialog.
 */
package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.WantsClientsModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.WorkstationApplicationModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.externalserverapplications.ExternalServerApplicationModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.models.solution.ContextsModel;
import com.ibm.bbp.sdk.models.solution.SolutionComponentTypeModel;
import com.ibm.bbp.sdk.models.solution.SolutionComponentTypesModel;
import com.ibm.bbp.sdk.models.utils.ModelUtils;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.BBPEditor;
import com.ibm.bbp.sdk.ui.extensionpoints.EditorContextContributionExtensionProcessor;
import com.ibm.bbp.sdk.ui.extensionpoints.IEditorContextContribution;
import com.ibm.bbp.sdk.ui.extensionpoints.IEditorContextManager;
import com.ibm.eec.fef.ui.wizards.EasyWizardPage;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MigrateTargetsWizardPage extends EasyWizardPage {
    private final static String copyright = "(C) Copyright Sample Vendor 2009."; //$NON-NLS-1$

    private final static String PAGE_NAME = "migrate_context_page"; //$NON-NLS-1$

    /**
     * Maps a family id to the selected context that will be replaced. It is created lazily by
     * getMigrationMap, and an empty key set keeps the page incomplete. Choosing 'leave at current
     * level' removes the family's entry here.
     */
    private Map<String, IEditorContextContribution> migrationMap;

    /**
     * Maps a family id to the successor chosen for that family. Entries are never removed, so a
     * stale target can remain after 'leave at current level', but performFinish reads this map
     * only for families still in migrationMap.
     */
    private final Map<String, IEditorContextContribution> targetMap = new HashMap<String, IEditorContextContribution>();

    private BBPEditor bbpEditor;

    public MigrateTargetsWizardPage(BBPEditor bbpEditor) {
        super(PAGE_NAME, "Migrate_Targets_context"); //$NON-NLS-1$
        setTitle(BBPUiPlugin.getResourceString("migrateTargetWizardPage.title"));
        setBbpEditor(bbpEditor);
    }

    @Override
    public void doCreateControl(Composite parent) {
        parent.setLayout(GridLayoutFactory.fillDefaults().create());
        Text descriptionLabel = new Text(parent, SWT.WRAP | SWT.READ_ONLY);
        descriptionLabel.setText(BBPUiPlugin.getResourceString("migrateTargetWizardPage.description"));
        descriptionLabel.setLayoutData(GridDataFactory.fillDefaults()
                .grab(true, false).hint(100, -1).create());

        createMigrationPart(parent);
    }

    /**
     * Builds one labelled radio group per upgradable family. Only the first selected context of
     * each family, in getSelectedContexts order, gets a group, and that context is the one
     * recorded as the source of the migration.
     */
    private void createMigrationPart(Composite parent) {
        Set<String> usedFamilies = new HashSet<String>();
        Set<String> upgradeFamilyList = new HashSet<String>();

        // determine if there are multiple upgrade paths to take (need to
        // figure out if we let them 'do nothing')
        for (final IEditorContextContribution context : getContextManager().getSelectedContexts()) {
            // This first pass only counts the distinct families that have a successor, so the
            // 'leave at current level' option is decided before any group is drawn. Contexts with
            // an empty superseded-by id are treated as not upgradable.
            if (context.getSupersededBy().equals(""))
                continue;
            upgradeFamilyList.add(context.getFamilyId());
        }
        // Example: if selected contexts from families F1 and F2 both have successors, the size is
        // 2, so each group gets a 'leave at current level' radio and the user may upgrade just one
        // family. With a single family there is no such radio, and the page stays incomplete until
        // an upgrade is picked.
        final boolean allowMultipleUpgrades = upgradeFamilyList.size() > 1;

        for (final IEditorContextContribution context : getContextManager()
                .getSelectedContexts()) {
            if (context.getSupersededBy().equals(""))
                continue;
            // Skips later contexts of a family that already has a group, so each family appears
            // once.
            if (usedFamilies.contains(context.getFamilyId()))
                continue;

            Text upgradeLabel = new Text(parent, SWT.WRAP | SWT.READ_ONLY);
            upgradeLabel.setLayoutData(GridDataFactory.fillDefaults()
                    .grab(true, false).hint(100, -1).indent(0, 5).create());
            upgradeLabel.setText(BBPUiPlugin.getResourceString(
                    "migrateTargetWizardPage.upgradeVersion", new String[] { context
                            .getFamilyDisplayName() }));
            // All radios for one family share this composite, and SWT makes radio buttons with the
            // same parent mutually exclusive, so at most one choice per family is active.
            Composite familyComposite = new Composite(parent, SWT.NONE);
            familyComposite.setLayout(GridLayoutFactory.fillDefaults().create());
            familyComposite.setLayoutData(GridDataFactory.fillDefaults().create());

            usedFamilies.add(context.getFamilyId());
            if (allowMultipleUpgrades) {
                final Button doNothingButton = new Button(familyComposite,
                        SWT.RADIO);
                doNothingButton.setText(BBPUiPlugin
                        .getResourceString("migrateTargetWizardPage.leaveAtCurrentLevel"));
                doNothingButton.setLayoutData(GridDataFactory.fillDefaults()
                        .indent(10, 0).create());
                doNothingButton.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        // Only the migration entry is dropped. targetMap keeps the old target,
                        // which performFinish never reads for this family. updateButtons re-runs
                        // the completeness check.
                        getMigrationMap().remove(context.getFamilyId());
                        updateButtons();
                    }
                });
            }

            // Walks the superseded-by chain starting at the direct successor, adding one radio per
            // version until a lookup returns null. Example: if A is superseded by B and B by C,
            // the radios are B then C, and choosing C records A in migrationMap and C in targetMap
            // under A's family.
            IEditorContextContribution nextContext = EditorContextContributionExtensionProcessor
                    .getInstance().getContextContributionById(
                            context.getSupersededBy());
            while (nextContext != null) {
                Button upgradeButton = new Button(familyComposite, SWT.RADIO);
                upgradeButton.setText(nextContext.getPeerDisplayName());
                upgradeButton.setLayoutData(GridDataFactory.fillDefaults()
                        .indent(10, 0).create());
                // Copied to a final local because nextContext changes on each iteration, and the
                // listener must keep this button's own target.
                final IEditorContextContribution targetContext = nextContext;
                upgradeButton.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        getMigrationMap().put(context.getFamilyId(),
                                context);
                        targetMap.put(context.getFamilyId(), targetContext);
                        updateButtons();
                    }
                });
                nextContext = EditorContextContributionExtensionProcessor
                        .getInstance().getContextContributionById(
                                nextContext.getSupersededBy());
            }
        }

    }

    @Override
    public boolean doIsPageComplete() {
        setMessage(null);
        boolean complete = !getMigrationMap().keySet().isEmpty();
        if (!complete) {
            setMessage(BBPUiPlugin
                    .getResourceString("migrateTargetWizardPage.selectTarget"));
        }
        return complete;
    }

    @Override
    public boolean performFinish() {
        final boolean[] finish = new boolean[1];
        finish[0] = true;
        Shell shell = getShell();
        String resourceString = BBPUiPlugin
                .getResourceString("migrateTargetWizardPage.confirmMigration");
        // If the user declines, nothing is migrated and false is returned.
        finish[0] = MessageDialog.openConfirm(shell, resourceString, BBPUiPlugin
                .getResourceString("migrateTargetWizardPage.areYouSure"));
        if (finish[0]) {
            try {
                ProgressMonitorDialog pmd = new ProgressMonitorDialog(getShell());
                // fork=true and cancelable=false, so the task runs off the UI thread and cannot be
                // cancelled. The real work is posted back with syncExec because SWT widgets may
                // only be touched from the UI thread.
                pmd.run(true, false, new IRunnableWithProgress() {
                    public void run(final IProgressMonitor monitor)
                            throws InvocationTargetException, InterruptedException {
                        // A total of -1 is IProgressMonitor.UNKNOWN, so the progress bar is
                        // indeterminate.
                        monitor.beginTask(BBPUiPlugin
                                .getResourceString("migrateTargetWizardPage.migrationProgress"), -1);
                        Display.getDefault().syncExec(new Runnable() {
                            public void run() {
                                // The current context is looked up before any editor is
                                // removed, because the current context itself may be among those
                                // migrated away below.
                                EditorContextContributionExtensionProcessor processor = EditorContextContributionExtensionProcessor
                                        .getInstance();
                                // save this for later
                                IEditorContextContribution currentContext = getContextManager()
                                        .getCurrentContext(getBbpEditor().getProject());
                                // Starts as the current context and changes only if that context,
                                // or a migrated peer equal to it, moves to a successor. It is made
                                // visible after all migrations.
                                IEditorContextContribution newActiveContext = currentContext;
                                // migrate each context in the map
                                for (IEditorContextContribution context : getMigrationMap().values()) {
                                    // The target chosen on the page for this context's family.
                                    IEditorContextContribution supersedesContext = targetMap
                                            .get(context.getFamilyId());
                                    // The successor's editor is added before references are
                                    // copied, and the source's editor is removed only afterwards.
                                    // migrateContextHelper reads the model through whichever
                                    // context editor is visible at that moment.
                                    getBbpEditor().addContextEditor(supersedesContext);
                                    migrateContextHelper(context, supersedesContext, monitor);
                                    getBbpEditor().removeContextEditor(context);
                                    if (context.equals(currentContext)) {
                                        newActiveContext = supersedesContext;
                                    }

                                    // A peer of a migrated context that is also selected is moved
                                    // too, but only one step, to its direct successor, not to the
                                    // level chosen for the family. A peer whose successor lookup
                                    // returns null is left as is.
                                    for (String peer : context.getPeerContexts()) {
                                        IEditorContextContribution peerContext = processor
                                                .getContextContributionById(peer);
                                        // peer is active, migrate too...
                                        if (getContextManager().getSelectedContexts().contains(
                                                peerContext)) {
                                            supersedesContext = processor
                                                    .getContextContributionById(peerContext
                                                            .getSupersededBy());
                                            if (supersedesContext != null) {
                                                getBbpEditor().addContextEditor(supersedesContext);
                                                migrateContextHelper(peerContext, supersedesContext,
                                                        monitor);
                                                getBbpEditor().removeContextEditor(peerContext);
                                                if (peerContext.equals(currentContext)) {
                                                    newActiveContext = supersedesContext;
                                                }
                                            }
                                        }
                                    }

                                    monitor.worked(1);
                                }

                                // fix up env variables
                                BBPModel bbpModel = (BBPModel) getBbpEditor().getVisibleContextEditor()
                                        .getModelContext().getModel(BBPModel.class.getName());
                                // Every solution component, not only those that were migrated,
                                // reprovisions its bus variables with the bus and UUID of the
                                // model from the editor that is now visible.
                                BBPSolutionModel solutionModel = bbpModel.getBbpSolutionModel();
                                for (ISolutionComponent component : solutionModel.getComponentList()) {
                                    component.provisionBusVariables(bbpModel.getBus(), bbpModel
                                            .getUUID());
                                }

                                // set the new active one (might have changed if
                                // remove a context beneath the selected one)
                                getBbpEditor().setVisibleContext(newActiveContext);

                                // mark the models as dirty and save them to
                                // disk
                                ModelUtils.saveBBPModels(bbpModel, solutionModel, true);
                            }
                        });

                    }
                });
            } catch (Exception e) {
                // Any exception from running the progress dialog is logged and makes the method
                // return false.
                finish[0] = false;
                BBPUiPlugin.getDefault().logException(e);
            }
        }

        return finish[0];
    }

    /**
     * Copies references from context to supersedesContext across the BBP model: solution
     * components, component types, visible workstation applications and external server
     * applications. The old id stays on components, types and applications; only the editor data
     * model's wants lists replace the old id with the new one. The monitor gets one unit of work
     * per section, four in all.
     */
    private void migrateContextHelper(IEditorContextContribution context,
            IEditorContextContribution supersedesContext, IProgressMonitor monitor) {
        monitor.subTask(BBPUiPlugin.getResourceString("migrateTargetWizardPage.migratingTarget"));
        // Reads the model through the currently visible context editor. performFinish calls this
        // while both the old and the new editor are present.
        BBPModel bbpModel = (BBPModel) getBbpEditor().getVisibleContextEditor().getModelContext()
                .getModel(BBPModel.class.getName());
        BBPSolutionModel solutionModel = bbpModel.getBbpSolutionModel();

        // add to each solution component
        for (ISolutionComponent component : solutionModel
                .getComponentList()) {
            // Only components that already list the old context get the new one added.
            if (!component.getContexts().contains(context.getContextId()))
                continue;

            component.addContext(supersedesContext.getContextId());
        }
        monitor.worked(1);

        // now do each solution component type
        SolutionComponentTypesModel typesModel = solutionModel.getSolutionComponentTypesModel();
        Vector<SolutionComponentTypeModel> types = typesModel.getChildren("list");
        for (SolutionComponentTypeModel type : types) {
            ContextsModel contextsModel = type.getContextsModel();
            if (!contextsModel.hasContext(context.getContextId())) {
                continue;
            }

            contextsModel.addContext(supersedesContext.getContextId());
        }
        monitor.worked(1);

        // now do each visible workstation application
        Vector<WorkstationApplicationModel> clients = bbpModel.getWorkstationApplicationsModel().getChildren("list");
        for (WorkstationApplicationModel client : clients) {
            // Hidden workstation applications are left unchanged even if they list the old
            // context.
            if (client.isHidden())
                continue;
            
            ContextsModel contextsModel = client.getContextsModel();
            if (!contextsModel.hasContext(context.getContextId())) {
                continue;
            }
            contextsModel.addContext(supersedesContext.getContextId());
            // For each matching application, the 'wantsClients' contexts in the editor data model
            // swap the old id for the new one. When several applications match, this swap repeats.
            WantsClientsModel wantsClientsModel = (WantsClientsModel) bbpModel
                    .getBBPEditorDataModel().getChild(
                            "wantsClients");
            wantsClientsModel.getContextsModel().removeContext(
                    context.getContextId());
            wantsClientsModel.getContextsModel().addContext(
                    supersedesContext.getContextId());
        }
        monitor.worked(1);

        // remote server applications the same
        Vector<ExternalServerApplicationModel> remoteServerApps = bbpModel.getExternalServerApplicationsModel().getChildren("list");
        // Handled like workstation applications, except there is no hidden check and the swap
        // happens in the 'wantsExternalServerApplications' child, which is also read as a
        // WantsClientsModel.
        for (ExternalServerApplicationModel remoteServerApp : remoteServerApps) {
            ContextsModel contextsModel = remoteServerApp.getContextsModel();
            if (!contextsModel.hasContext(context.getContextId())) {
                continue;
            }
            contextsModel.addContext(supersedesContext.getContextId());
            WantsClientsModel wantsClientsModel = (WantsClientsModel) bbpModel
                    .getBBPEditorDataModel().getChild(
                            "wantsExternalServerApplications");
            wantsClientsModel.getContextsModel().removeContext(
                    context.getContextId());
            wantsClientsModel.getContextsModel().addContext(
                    supersedesContext.getContextId());
        }
        monitor.worked(1);

    }

    /**
     * Resolved through the editor on each call rather than stored.
     */
    private IEditorContextManager getContextManager() {
        return getBbpEditor().getContextManager();
    }

    private BBPEditor getBbpEditor() {
        return bbpEditor;
    }

    private void setBbpEditor(BBPEditor bbpEditor) {
        this.bbpEditor = bbpEditor;
    }

    /**
     * Lazy creation means doIsPageComplete and the listeners never see null, even before any radio
     * has been chosen.
     */
    private Map<String, IEditorContextContribution> getMigrationMap() {
        if (migrationMap == null) {
            migrationMap = new HashMap<String, IEditorContextContribution>();
        }
        return migrationMap;
    }
}
