/*
 * Builds the editor page for the user-management part of a descriptor model. It has three parts: a
 * list of shared variables with add, edit and remove wizards; one expandable section for each of
 * six user actions (add, modify, get information, remove, change password, reset password); and an
 * optional enrollment setting. doCreateControl caches the user-management model from the stored
 * BBPModel in a field. It then calls the create helpers, which build widgets and bind them to
 * child models through the editor's model binder. Validation, view, content and list-change
 * listeners registered on the models keep section titles, component-field visibility and the
 * variable tables up to date. Each listener is removed when its owning composite is disposed.
 */
package com.ibm.bbp.sdk.ui.pages;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.AbstractBusConsumerModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.variables.AbstractVariableModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.variables.AbstractVariablesModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.usermanagement.UserActionModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.usermanagement.UserActionVariableModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.usermanagement.UserActionVariablesModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.usermanagement.UserInformationActionModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.usermanagement.UserManagementModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.usermanagement.UserManagementVariableModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.ui.BBPImageManager;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPBooleanComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPBusArgumentsComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPComboComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPExpandBar;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPExpandItem;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPListComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPTextComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.EasyScrolledComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.specialpurpose.BBPScriptLocationCombo;
import com.ibm.bbp.sdk.ui.viewers.UserManagementPasswordViewerFilter;
import com.ibm.bbp.sdk.ui.viewers.UserManagementViewerComparator;
import com.ibm.bbp.sdk.ui.viewers.UserManagementViewerFilter;
import com.ibm.bbp.sdk.ui.widgets.BBPComponentSelectionCombo;
import com.ibm.bbp.sdk.ui.wizards.pages.UserManagementVariableWizardPage;
import com.ibm.eec.fef.core.CorePlugin;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.events.ContentChangeEvent;
import com.ibm.eec.fef.core.models.events.IContentChangeListener;
import com.ibm.eec.fef.core.models.events.IListChangeListener;
import com.ibm.eec.fef.core.models.events.IValidationChangeListener;
import com.ibm.eec.fef.core.models.events.IViewChangeListener;
import com.ibm.eec.fef.core.models.events.ListChangeEvent;
import com.ibm.eec.fef.core.models.events.ValidationChangeEvent;
import com.ibm.eec.fef.core.models.events.ViewChangeEvent;
import com.ibm.eec.fef.ui.decorated.DecoratedAbstractField;
import com.ibm.eec.fef.ui.wizards.EasyWizard;
import com.ibm.eec.integrationbus.BusMemberAttribute;
import com.ibm.jsdt.eclipse.ui.wizards.bbp.pages.BusAttributeSelectionPage;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 *
 * This class is used to create the UI for the tab containing User Management input fields.
 * 
 */
public class UserManagementPage extends BBPEditorPage {

    private static final String copyright = "(C) Copyright IBM Corporation 2009.";

    /**
     * List widget bound to the shared variables model. Its single selection string is used as a
     * variable id by the edit and remove handlers, and it decides whether those two buttons are
     * enabled.
     */
    private BBPListComposite variableList;

    /**
     * Descriptor model handed to the constructor. It is the source of the user-management model,
     * the bus used by the viewer filters, and the solution model.
     */
    private BBPModel bbpModel;

    /**
     * Horizontal indent in pixels used for the action description and the advanced checkbox. It is
     * also added into each action section's content indent.
     */
    private static final int BASE_INDENT = 10;

    /**
     * Cached by doCreateControl and null before it runs. Every create helper and model listener
     * reads it through getUserManagementModel, so they rely on creation order.
     */
    private UserManagementModel userManagementModel = null;

    /**
     * Constructor for the UI
     * 
     * @param editor
     */
    public UserManagementPage(BBPContextEditor editor, BBPModel bbpModel) {
        super(editor);
        // Help context id attached to this page.
        setHelpID("User_Management_context");
        // Only stores the model here; the user-management model inside it is not read until
        // doCreateControl.
        setBbpModel(bbpModel);
    }

    /**
     * Create the controls
     */
    public void doCreateControl(Composite parent) {

        // Single-column container that fills the page. The three parts below stack vertically in
        // the order they are created.
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

        // Must run before the create helpers, because each of them reaches the model through
        // getUserManagementModel.
        setUserManagementModel(getBbpModel().getUserManagementModel());

        // Variable list first, then the action sections, then the advanced option; swapping these
        // calls changes their vertical order on the page.
        createVariableList(composite);

        createUserActionParts(composite);

        createAdvancedPart(composite);
    }

    /**
     * Lays out a two-column grid: a wrapping description across both columns, then the list on the
     * left and a column of add, edit and remove buttons on the right. Edit and remove work on the
     * selected list string as a variable id, and all three handlers end by recomputing button
     * enablement.
     */
    private void createVariableList(final Composite composite) {

        Composite variableComposite = new Composite(composite, SWT.NONE);
        variableComposite.setLayout(new GridLayout(2, false));
        variableComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

        Label variableDescLabel = new Label(variableComposite, SWT.WRAP);
        // Indented by the decoration width so the text lines up with decorated fields elsewhere on
        // the page.
        variableDescLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1)
                .indent(DecoratedAbstractField.decorationWidth, 0).create());
        variableDescLabel.setText(BBPUiPlugin.getResourceString("userManagement.variableDescription"));

        // SWT.SINGLE allows at most one selected entry, which is why the handlers only ever look
        // at selection[0].
        variableList =
                new BBPListComposite(variableComposite, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL,
                        true, true);
        variableList.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        variableList.setAccessibleName(variableDescLabel);

        // Ties the list to the user-management variables model through the editor's binder, so the
        // list content comes from that model.
        getEditor().getFEFModelBinder().bind(variableList, getUserManagementModel().getVariablesModel());

        Composite buttonComposite = new Composite(variableComposite, SWT.NONE);
        buttonComposite.setLayout(GridLayoutFactory.fillDefaults().create());
        buttonComposite.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING)
                .grab(false, false).create());

        Button addButton = new Button(buttonComposite, SWT.PUSH);
        addButton.setText(BBPUiPlugin.getResourceString("add"));
        addButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        // Adding needs no selection. The wizard page receives the whole BBPModel and the page
        // builds the new variable itself.
        addButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                UserManagementVariableWizardPage page =
                        new UserManagementVariableWizardPage("AddUserManagementVariable", getBbpModel());
                final EasyWizard wizard =
                        new EasyWizard(page, BBPUiPlugin.getResourceString("addVariable"), null); //$NON-NLS-1$
                wizard.setResizable(true);
                wizard.open();
            }
        });
        // Edit and remove are both created before their listeners are attached, because each
        // listener passes both buttons to updateVariableButtonStates.
        final Button editButton = new Button(buttonComposite, SWT.PUSH);
        editButton.setText(BBPUiPlugin.getResourceString("edit"));
        editButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        final Button removeButton = new Button(buttonComposite, SWT.PUSH);
        removeButton.setText(BBPUiPlugin.getResourceString("remove"));
        removeButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        editButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // An empty selection skips the wizard, and only the button state is refreshed.
                String[] selection = variableList.getList().getSelection();
                if (selection.length > 0) {
                    UserManagementVariableModel model =
                            getUserManagementModel().getVariablesModel().getVariableById(selection[0]);

                    // A selection string that matches no variable id returns null, so nothing
                    // opens.
                    if (model != null) {
                        UserManagementVariableWizardPage page =
                                new UserManagementVariableWizardPage("EditUserManagementVariable", getBbpModel(),
                                        model);
                        final EasyWizard wizard =
                                new EasyWizard(page, BBPUiPlugin
                                        .getResourceString("userManagement.editVariable"), null); //$NON-NLS-1$
                        wizard.setResizable(true);
                        wizard.open();
                    }
                }
                // Re-evaluated after the wizard closes, since the list content or selection may
                // have changed meanwhile.
                updateVariableButtonStates(editButton, removeButton);
            }
        });

        removeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Removal goes through the user-management variables model, the same model the
                // list is bound to.
                AbstractVariablesModel variablesModel = getUserManagementModel().getVariablesModel();
                String[] selection = variableList.getList().getSelection();
                if (selection.length > 0) {
                    AbstractVariableModel model = variablesModel.getVariableById(selection[0]);
                    if (model != null) {
                        // Confirmation dialog whose prompt includes the variable's text.
                        // Cancelling leaves the model untouched.
                        boolean delete =
                                MessageDialog.openConfirm(getShell(), BBPUiPlugin
                                        .getResourceString("userManagement.removeVariableTitle"), BBPUiPlugin
                                        .getResourceString("userManagement.removeVariablePrompt",
                                                new String[] { model.getText() }));
                        if (delete) {
                            // Drops the variable's translated properties first, then removes the
                            // variable itself through handleRemove.
                            model.removeTranslatedProperties();
                            variablesModel.handleRemove(model);
                        }
                    }
                }
                // After a removal the selection may be gone, so both buttons are usually disabled
                // again here.
                updateVariableButtonStates(editButton, removeButton);
            }
        });

        variableList.getList().addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                updateVariableButtonStates(editButton, removeButton);
            }
        });

        // Sets the starting enablement from whatever selection the list has right after it is
        // built and bound.
        updateVariableButtonStates(editButton, removeButton);
    }

    /**
     * Update the enablement of the edit/remove buttons based on what's selected
     * 
     * @param editButton
     * @param removeButton
     */
    private void updateVariableButtonStates(Button editButton, Button removeButton) {
        // getSelectionIndex returns -1 when nothing is selected, so both buttons follow the same
        // rule: enabled only while some entry is selected.
        int index = variableList.getList().getSelectionIndex();
        editButton.setEnabled(index != -1);
        removeButton.setEnabled(index != -1);
    }

    /**
     * Adds a read-only description, then an expand bar with one section per user action. The two
     * flags decide extras: only add-user gets both the panel-properties block and the
     * multiple-installs field, modify-user gets only the panel block, and the other four get
     * neither.
     */
    private void createUserActionParts(Composite composite) {

        Text partsLabel = new Text(composite, SWT.WRAP | SWT.READ_ONLY);
        partsLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false)
                .indent(DecoratedAbstractField.decorationWidth, 0).indent(BASE_INDENT, 0).create());
        partsLabel.setText(BBPUiPlugin.getResourceString("userManagement.actionDescription")); //$NON-NLS-1$

        final UserManagementModel userManagementModel = getUserManagementModel();

        // Create an expand bar that will have sections for the user management actions
        final BBPExpandBar bar = new BBPExpandBar(composite, SWT.NONE);
        // Indented by the decoration width to match the rest of the page.
        bar.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(DecoratedAbstractField.decorationWidth, 0)
                .create());
        bar.setLayout(GridLayoutFactory.fillDefaults().create());
        // The cast requires the page control from getControl to be an EasyScrolledComposite; any
        // other control type throws ClassCastException here.
        bar.setScrolledComposite((EasyScrolledComposite) getControl());

        // Add-user section, with both the custom variable panel and the allow-add-to-multiple
        // field.
        createUserActionPart(composite, bar, userManagementModel.getAddUserModel(), BBPUiPlugin
                .getResourceString("userManagement.addUser"), "icons/add_user.gif", //$NON-NLS-1$ //$NON-NLS-2$
                BBPUiPlugin.getResourceString("userManagement.addUserDescription"), true, true); //$NON-NLS-1$
        // Modify-user section, with the custom variable panel but no multiple-installs field.
        createUserActionPart(composite, bar, userManagementModel.getModifyUserModel(), BBPUiPlugin
                .getResourceString("userManagement.modifyUser"), "icons/modify_user.gif", //$NON-NLS-1$ //$NON-NLS-2$
                BBPUiPlugin.getResourceString("userManagement.modifyUserDescription"), true, false); //$NON-NLS-1$
        // Information section. Its model is a UserInformationActionModel, so createUserActionPart
        // also adds the properties-file block through its instanceof check.
        createUserActionPart(composite, bar, userManagementModel.getUserInformationActionModel(), BBPUiPlugin
                .getResourceString("userManagement.getUser"), "icons/userInfo.gif", //$NON-NLS-1$ //$NON-NLS-2$
                BBPUiPlugin.getResourceString("userManagement.getUserDescription"), false, false); //$NON-NLS-1$
        // The image key is passed exactly as given. It must resolve through BBPImageManager,
        // because createUserActionPart reads that image's width while building the section.
        createUserActionPart(composite, bar, userManagementModel.getRemoveUserModel(), BBPUiPlugin
                .getResourceString("userManagement.removeUser"), "removeUser", //$NON-NLS-1$ //$NON-NLS-2$
                BBPUiPlugin.getResourceString("userManagement.removeUserDescription"), false, false); //$NON-NLS-1$
        // Change-password section, with no panel or multiple-installs extras.
        createUserActionPart(composite, bar, userManagementModel.getChangePasswordModel(), BBPUiPlugin
                .getResourceString("userManagement.changePassword"), "icons/password.gif", //$NON-NLS-1$ //$NON-NLS-2$
                BBPUiPlugin.getResourceString("userManagement.changePasswordDescription"), false, false); //$NON-NLS-1$
        // Reset-password section. Like the others, its argument filter is picked from the model's
        // node name when the insert button is pressed.
        createUserActionPart(composite, bar, userManagementModel.getResetPasswordModel(), BBPUiPlugin
                .getResourceString("userManagement.resetPassword"), "resetPassword", //$NON-NLS-1$ //$NON-NLS-2$
                BBPUiPlugin.getResourceString("userManagement.resetPasswordDescription"), false, false); //$NON-NLS-1$
    }

    /**
     * Adds a checkbox that attaches or detaches the enrollment model's node, and a two-column
     * block holding the enrollment description, label and combo. The block is shown only while
     * that node is attached.
     */
    private void createAdvancedPart(final Composite composite) {
        final Button advancedConfigurationButton = new Button(composite, SWT.CHECK);
        advancedConfigurationButton.setLayoutData(GridDataFactory.fillDefaults().indent(BASE_INDENT, 5).create());
        advancedConfigurationButton
                .setText(BBPUiPlugin.getResourceString("userManagement.advancedOptions"));

        // Two columns: the enrollment label on the left and the combo on the right. The
        // description spans both columns.
        final Composite advancedComposite = new Composite(composite, SWT.NONE);
        advancedComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
        advancedComposite.setLayoutData(GridDataFactory.fillDefaults().indent(15, 0).grab(true, true).create());
        
        final int widgetIndent = 10;
        Label enrollmentDescription = new Label(advancedComposite, SWT.WRAP);
        // A width hint of 100 keeps the wrapping label from forcing a wide preferred size, while
        // grab still lets it stretch to the available width.
        enrollmentDescription.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).grab(true, false).indent(widgetIndent, 0).hint(100, -1).create());
        enrollmentDescription.setText(BBPUiPlugin.getResourceString("userManagement.enrollmentDescription"));
        
        Label enrollmentBehaviorLabel = new Label(advancedComposite, SWT.NONE);
        enrollmentBehaviorLabel.setText(BBPUiPlugin.getResourceString("userManagement.override")); //$NON-NLS-1$
        enrollmentBehaviorLabel.setLayoutData(GridDataFactory.fillDefaults().indent(widgetIndent, 0).create());
        
        // Maps between the stored codes and the localized items. Item index 0 is stored as
        // "allow", 1 as "disallow" and 2 as "calculate", so the items set below must stay in that
        // order.
        BBPComboComposite enrollmentCombo =
                new BBPComboComposite(advancedComposite, SWT.DROP_DOWN | SWT.READ_ONLY, true, false, true) {
                    // A null or unrecognized stored value displays as an empty string instead of
                    // failing.
                    public String doGetValueToDisplay(String value) {
                        String displayValue = ""; //$NON-NLS-1$
                        if (value != null) {
                            if (value.equals("allow")) {
                                displayValue = BBPUiPlugin.getResourceString("userManagement.allowEnrollment"); //$NON-NLS-1$
                            } else if (value.equals("disallow")) {
                                displayValue =
                                        BBPUiPlugin.getResourceString("userManagement.disallowEnrollment"); //$NON-NLS-1$
                            } else if (value.equals("calculate")) {
                                displayValue =
                                        BBPUiPlugin.getResourceString("userManagement.defaultBehavior"); //$NON-NLS-1$
                            }
                        }
                        return displayValue;
                    }

                    // Any index outside 0 to 2, such as -1 with no selection, stores an empty
                    // string.
                    public String doGetValueToStore(int selectedIndex, String currentText) {
                        String valueToStore = ""; //$NON-NLS-1$
                        if (selectedIndex == 0) {
                            valueToStore = "allow";
                        } else if (selectedIndex == 1) {
                            valueToStore = "disallow";
                        } else if (selectedIndex == 2) {
                            valueToStore = "calculate";
                        }
                        return valueToStore;
                    }
                };
        // Item order must match doGetValueToStore. For example, moving the default-behavior item
        // to the front would make picking it store "allow".
        enrollmentCombo.getCombo().setItems(
                new String[] { BBPUiPlugin.getResourceString("userManagement.allowEnrollment"), //$NON-NLS-1$
                        BBPUiPlugin.getResourceString("userManagement.disallowEnrollment"), //$NON-NLS-1$
                        BBPUiPlugin.getResourceString("userManagement.defaultBehavior") }); //$NON-NLS-1$ //$NON-NLS-2$

        enrollmentCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        // Binds the combo to the enrollment model, which is the same model the checkbox attaches
        // and detaches.
        getEditor().getFEFModelBinder().bind(enrollmentCombo,
                        getUserManagementModel().getEnrollUsersDuringInstallModel());
        enrollmentCombo.setMainComposite((Composite) getControl());

        // Toggling the checkbox attaches or detaches the enrollment node. It then revalidates that
        // model, updates the overall user-management validation status, and fires a content change
        // with a null event. Finally it shows or hides the block.
        advancedConfigurationButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                boolean visible = advancedConfigurationButton.getSelection();
                
                // Attach/detach node based on user's selection of the button.
                if (visible) {
                    getUserManagementModel().getEnrollUsersDuringInstallModel().attachNode();
                } else {
                    getUserManagementModel().getEnrollUsersDuringInstallModel().detachNode();
                }                  
                
                // Validation runs after the attach change so that both the enrollment model and
                // the parent status reflect whether the node is now present.
                getUserManagementModel().getEnrollUsersDuringInstallModel().validate();
                getUserManagementModel().updateValidationStatus();
                // Fires a content change on the enrollment model itself; listeners receive a null
                // event.
                getUserManagementModel().getEnrollUsersDuringInstallModel().handleContentChange(null);
                updateAdvancedConfigurationVisibility(advancedComposite);
            }
        });

        // The initial check state comes from whether the node is attached, not from the stored
        // value. Setting the selection from code does not fire SWT selection events, so the
        // listener does not run here.
        advancedConfigurationButton.setSelection(getUserManagementModel().getEnrollUsersDuringInstallModel()
                .isAttached());
        // Applies the initial visibility to match the model before the user touches anything.
        updateAdvancedConfigurationVisibility(advancedComposite);
    }

    /**
     * Visibility is derived from the model's attachment, not from the checkbox. Setting both
     * setVisible and GridData.exclude makes a hidden block take no space, and the page relayout is
     * limited to that composite.
     */
    private void updateAdvancedConfigurationVisibility(Composite advancedComposite) {
        boolean visible = getUserManagementModel().getEnrollUsersDuringInstallModel().isAttached();
        advancedComposite.setVisible(visible);
        ((GridData) advancedComposite.getLayoutData()).exclude = !visible;
        ((Composite) getControl()).layout(new Control[] { advancedComposite });
    }

    /**
     * Builds one expandable section. It registers validation and view listeners that rebuild the
     * header, then a three-column widget grid whose rows are: description, script location,
     * component (only for relative locations), path, arguments, and the optional
     * multiple-installs, panel-properties and properties-file rows.
     */
    private void createUserActionPart(
            final Composite composite,
            BBPExpandBar bar,
            final UserActionModel userActionModel,
            final String title,
            final String imageKey,
            final String descriptionText,
            boolean createCustomVariablePanel,
            boolean showAddUserToMultipleRegionsField) {

        // Each item is also registered with the bar through addExpandItem after construction.
        final BBPExpandItem item = new BBPExpandItem(bar, SWT.NONE);
        bar.addExpandItem(item);
        item.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());

        /*
         * Listen for validation changes and update the section title to include the validation status for
         * this section
         */
        IValidationChangeListener listener = new IValidationChangeListener() {
            // Any validation change rebuilds the header; passing true defers the work through
            // Display.asyncExec.
            public void handleValidationChange(ValidationChangeEvent event) {
                updateSectionTitle(userActionModel, title, item, imageKey, true);
            }
        };
        userActionModel.addValidationChangeListener(listener);

        // View changes, which include attachment changes the header depends on, also trigger a
        // deferred header rebuild.
        IViewChangeListener viewChangeListener = new IViewChangeListener() {
            public void handleViewChange(ViewChangeEvent event) {
                updateSectionTitle(userActionModel, title, item, imageKey, true);
            }
        };
        userActionModel.addViewChangeListener(viewChangeListener);

        // Listener removal is tied to the page-level composite passed in, so the listeners live
        // until the whole page is disposed rather than just this item.
        composite.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                userActionModel.removeValidationChangeListener(listener);
                userActionModel.removeViewChangeListener(viewChangeListener);
            }
        });

        // Every row must fill all three cells (label, field, extra), which is why several rows add
        // a dummy label as their third cell.
        final int numColumns = 3;
        final Composite widgetComposite = new Composite(item.getControlComposite(), SWT.NONE);
        widgetComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(numColumns).create());
        // Indent equals base indent plus icon width plus 5. For example, a 16-pixel-wide icon
        // gives 10 + 16 + 5 = 31 pixels, so the contents start past the header icon.
        int indent = BASE_INDENT + BBPImageManager.getImage(imageKey).getImageData().width + 5;
        widgetComposite.setLayoutData(GridDataFactory.fillDefaults().indent(indent, 0).grab(true, true).create());

        Label descriptionLabel = new Label(widgetComposite, SWT.WRAP);
        descriptionLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(numColumns, 1).create());
        descriptionLabel.setText(descriptionText);

        // Script-location combo bound to the action's type model. The component row below watches
        // that same model.
        createScriptLocationField(widgetComposite, BBPUiPlugin
                .getResourceString("userManagement.scriptLocation"), userActionModel.getTypeModel()); //$NON-NLS-1$

        // The outer composite is passed so the component row can relayout and check for disposal
        // on the page level.
        createComponentSelectionField(composite, widgetComposite, userActionModel.getComponentModel(),
                userActionModel.getTypeModel());

        // false gives a single-line path field with a dummy third cell and no insert-variable
        // button.
        createPathField(widgetComposite, userActionModel.getCommandModel(), BBPUiPlugin
                .getResourceString("dashboardAction.scriptPath"), false); //$NON-NLS-1$

        // Arguments block spanning five rows, with its own insert-variable button.
        createArgumentsField(widgetComposite, userActionModel);

        // The multiple-installs row binds to the user-management model's allow-add model, not to
        // the action model.
        if (showAddUserToMultipleRegionsField) {

            Label addUserLabel = new Label(widgetComposite, SWT.NONE);
            addUserLabel
                    .setText(BBPUiPlugin.getResourceString("userManagement.allowAddToMultiple")); //$NON-NLS-1$

            // Boolean field placed in the middle column; the dummy label below fills the third
            // cell.
            BBPBooleanComposite addUserComposite =
                    new BBPBooleanComposite(widgetComposite, SWT.NONE, true, false, true);
            getEditor().getFEFModelBinder().bind(addUserComposite, getUserManagementModel().getAllowAddOnMultipleInstallsModel());

            addUserComposite.setAccessibleName(addUserLabel);

            new Label(widgetComposite, SWT.NONE); // dummy label for layout
        }

        // Custom panel properties
        if (createCustomVariablePanel) {
            // Read-only Text in bold, spanning all three columns, used as a heading for the panel
            // block.
            Text separatorLabel = new Text(widgetComposite, SWT.READ_ONLY | SWT.WRAP);
            separatorLabel.setText(BBPUiPlugin
                    .getResourceString("userManagement.panelProperties")); //$NON-NLS-1$
            separatorLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT));
            separatorLabel.setLayoutData(GridDataFactory.fillDefaults().span(numColumns, 1).create());
            CorePlugin.setAccessibleName(separatorLabel, separatorLabel.getText());

            // Adds the panel description and the ordered input-field table for this action.
            createVariablesPart(widgetComposite, userActionModel);
        }

        // Only the information action gets the properties-file heading and rows.
        if (userActionModel instanceof UserInformationActionModel) {
            // Properties file properties
            Text separatorLabel = new Text(widgetComposite, SWT.READ_ONLY | SWT.WRAP);
            separatorLabel.setText(BBPUiPlugin
                    .getResourceString("userManagement.userInformationFile")); //$NON-NLS-1$
            separatorLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT));
            separatorLabel.setLayoutData(GridDataFactory.fillDefaults().span(numColumns, 1).create());
            CorePlugin.setAccessibleName(separatorLabel, separatorLabel.getText());

            createGetUserInformationPanel(composite, widgetComposite,
                    (UserInformationActionModel) userActionModel);

        }

        // Set the initial section title (ie: check for validation errors)
        updateSectionTitle(userActionModel, title, item, imageKey, false);
    }

    /**
     * Chooses between an immediate and a deferred header update. The initial call passes false so
     * the header is correct as soon as the section exists. Listener calls pass true and queue the
     * update on the default display through asyncExec.
     */
    private void updateSectionTitle(
            final UserActionModel userActionModel,
            final String title,
            final BBPExpandItem item,
            final String imageKey,
            boolean doAsychronously) {

        if (doAsychronously) {
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    updateSectionTitleHelper(userActionModel, title, item, imageKey);
                }
            });
        } else {
            updateSectionTitleHelper(userActionModel, title, item, imageKey);
        }
    }

    /**
     * Enables or disables the section's controls to match whether the model is attached, then
     * picks the header suffix. Detached gets "not required". Attached and invalid gets "errors",
     * the error image and red text. Attached, valid and with validator severity -1 gets
     * "incomplete". Anything else keeps the plain title, normal image and foreground color.
     */
    private void updateSectionTitleHelper(UserActionModel userActionModel, String title, BBPExpandItem item,
            String imageKey) {
        String newTitle = title;
        Image image = BBPImageManager.getImage(imageKey);

        // A detached action leaves its controls disabled but still visible under the "not
        // required" header.
        BBPCoreUtilities.enableComposite(item.getControlComposite(), userActionModel.isAttached());

        // Default text color; only the error branch replaces it.
        Color textColor = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);

        // If the model is not valid, then append "(errors)" to the section
        // title.
        if (userActionModel.isAttached()) {
            if (!userActionModel.isValid()) {
                newTitle =
                        new StringBuilder(String.valueOf(newTitle)).append(" ")
                                .append(BBPUiPlugin.getResourceString("sectionHasErrors")).toString(); //$NON-NLS-1$
                // The error image is looked up through a map keyed by the normal image key, so
                // each key used for a section needs a matching entry there.
                image = BBPImageManager.getImage(BBPImageManager.COMPOSITE_ERROR_IMAGES_MAP.get(imageKey));
                textColor = Display.getDefault().getSystemColor(SWT.COLOR_RED);
            } else if (userActionModel.getValidator().getSeverity() == -1) {
                newTitle =
                        new StringBuilder(String.valueOf(newTitle)).append(" ")
                                .append(BBPUiPlugin.getResourceString("sectionIsIncomplete")).toString(); //$NON-NLS-1$
            }
        } else {
            newTitle =
                    new StringBuilder(String.valueOf(newTitle)).append(" ")
                            .append(BBPUiPlugin.getResourceString("sectionNotRequired")).toString(); //$NON-NLS-1$
        }

        // Images are compared by reference and only set when a different image object is chosen.
        if (item.getImage() != image) {
            item.setImage(image);
        }
        // Text and header color are updated together only when the title text changes. For
        // example, going from an errors title back to the plain title resets the color to the
        // widget foreground.
        if (!item.getText().equals(newTitle)) {
            item.setText(newTitle);
            item.setHeaderColor(textColor);
        }
    }

    /**
     * Adds one grid row: a top-aligned label, a read-only script-location combo bound to the given
     * model, and a dummy label for the third column.
     */
    private void createScriptLocationField(Composite widgetComposite, String labelText,
            AbstractModel modelToBind) {

        Label relativeLabel = new Label(widgetComposite, SWT.NONE);
        relativeLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
        relativeLabel.setText(labelText);

        // Read-only drop-down, so only the combo's own entries can be chosen.
        BBPScriptLocationCombo scriptLocationCombo =
                new BBPScriptLocationCombo(widgetComposite, SWT.DROP_DOWN | SWT.READ_ONLY, true, false, true);
        scriptLocationCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false)
                .align(SWT.FILL, SWT.BEGINNING).create());
        getEditor().getFEFModelBinder().bind(scriptLocationCombo, modelToBind);
        new Label(widgetComposite, SWT.NONE); // dummy label for
                                                // layout
    }

    /**
     * Adds a component row of label, component combo and spacer. Its visibility follows the given
     * type model: the row shows only while the type is "relative". The content listener is removed
     * when the widget composite is disposed.
     */
    private void createComponentSelectionField(final Composite composite, final Composite widgetComposite,
            AbstractModel componentModel, final AbstractModel typeModel) {

        final Label componentLabel = new Label(widgetComposite, SWT.NONE);
        componentLabel.setText(BBPUiPlugin.getResourceString("dashboardAction.component")); //$NON-NLS-1$
        componentLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());

        // The combo receives the solution model, the component model, the editor and its context,
        // and is then bound to the same component model.
        final BBPComponentSelectionCombo componentCombo =
                new BBPComponentSelectionCombo(widgetComposite, SWT.DROP_DOWN | SWT.READ_ONLY, true, false, true,
                        getBbpSolutionModel(), componentModel, getEditor().getBbpEditor(), getEditor()
                                .getContext());
        componentCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false)
                .align(SWT.FILL, SWT.BEGINNING).create());
        getEditor().getFEFModelBinder().bind(componentCombo, componentModel);

        final Label spacerLabel = new Label(widgetComposite, SWT.NONE);
        spacerLabel.setLayoutData(GridDataFactory.fillDefaults().create());

        // When the script location value changes, this listener will show or hide the component selection
        // combo and related widgets.
        final IContentChangeListener typeChangeListener = new IContentChangeListener() {
            public void handleContentChange(ContentChangeEvent event) {
                updateComponentSelectionField(composite, (String) typeModel.getValue(), componentLabel,
                        componentCombo, spacerLabel);
            }
        };

        typeModel.addContentChangeListener(typeChangeListener);
        widgetComposite.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                typeModel.removeContentChangeListener(typeChangeListener);
            }
        });

        // Applies the initial visibility before any change event arrives.
        updateComponentSelectionField(composite, (String) typeModel.getValue(), componentLabel,
                componentCombo, spacerLabel);
    }

    /**
     * Skips all work once the page composite is disposed, since the listener can still fire later.
     * Only the exact value "relative" shows the three widgets; any other string hides them. Each
     * widget gets both exclude and setVisible so a hidden row takes no grid space.
     */
    private void updateComponentSelectionField(Composite composite, String type, Label componentLabel,
            BBPComponentSelectionCombo componentCombo, Label spacerLabel) {
        if (!composite.isDisposed()) {
            boolean visible = type.equals("relative");
            ((GridData) componentLabel.getLayoutData()).exclude = !visible;
            componentLabel.setVisible(visible);
            ((GridData) componentCombo.getLayoutData()).exclude = !visible;
            componentCombo.setVisible(visible);
            ((GridData) spacerLabel.getLayoutData()).exclude = !visible;
            spacerLabel.setVisible(visible);
            // Relayout is limited to the three changed controls.
            composite.layout(new Control[] { componentLabel, componentCombo, spacerLabel });
        }
    }

    /**
     * The flag picks between two layouts. false gives a single-line field with a dummy third cell.
     * true gives a multi-line field 75 pixels tall with an insert-variable button that can only
     * insert the user ID attribute.
     */
    private void createPathField(Composite widgetComposite, AbstractModel modelToBind,
            final String labelText, boolean addVariableBrowseButton) {

        final Label commandLabel = new Label(widgetComposite, SWT.NONE);
        commandLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
        commandLabel.setText(labelText);

        int style = SWT.BORDER;
        // The multi-line style with wrapping and vertical scroll is used only when the browse
        // button is wanted.
        if (addVariableBrowseButton) {
            style = SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL;
        }
        final BBPBusArgumentsComposite pathText =
                new BBPBusArgumentsComposite(widgetComposite, style, true, addVariableBrowseButton, true);

        if (!addVariableBrowseButton) {
            new Label(widgetComposite, SWT.NONE); // dummy label for layout
            pathText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        } else {
            pathText.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(-1, 75).create());
            Button insertVariableButton = new Button(widgetComposite, SWT.PUSH);
            insertVariableButton.setText(BBPUiPlugin.getResourceString("insertVariableButton")); //$NON-NLS-1$
            insertVariableButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING)
                    .create());

            // Builds a throwaway one-page wizard holding a bus attribute selection page, opens it
            // in a 400 by 500 dialog, and on OK inserts the formatted address of the chosen
            // attribute into the path field.
            insertVariableButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {

                    // performFinish always returns true, so Finish closes the dialog with the OK
                    // return code.
                    final Wizard wizard = new Wizard() {

                        public boolean performFinish() {
                            return true;
                        }

                    };

                    // Only the user ID may be inserted into the path
                    ViewerFilter managementFilter =
                            new UserManagementViewerFilter(getBbpModel().getBus(), false) {

                        // Keeps the superclass decision. For bus member attributes it narrows
                        // further to the USER_ID attribute, so any other attribute is hidden;
                        // other elements pass or fail as the superclass says.
                        public boolean select(Viewer viewer, Object parentElement, Object element) {
                            boolean show = super.select(viewer, parentElement, element);
                            if (show && element instanceof BusMemberAttribute) {
                                BusMemberAttribute attribute = (BusMemberAttribute) element;
                                show = attribute.getAttributeId().equals("USER_ID");
                            }
                            return show;
                        }
                    };

                    // The selection page reads the bus from the solution model, while the filter
                    // was built from the BBPModel's bus.
                    final BusAttributeSelectionPage basp =
                            new BusAttributeSelectionPage("Add shared data", "com.ibm.bbp.doc.Add_variable_context",
                                    BBPUiPlugin.getResourceString("dashboardAction.selectVariableTitle"),
                                    BBPUiPlugin.getResourceString("userManagement.selectVariable"),
                                    getBbpSolutionModel().getBus(), managementFilter, true, null);

                    // Ordering and full expansion are set before the page is added to the wizard.
                    basp.setComparator(new UserManagementViewerComparator());

                    basp.setExpandAll(true);

                    wizard.addPage(basp);

                    WizardDialog dialog = new WizardDialog(getShell(), wizard) {
                        protected Point getInitialSize() {
                            // Fixed initial dialog size, overriding the size the wizard would
                            // otherwise compute.
                            return new Point(400, 500);
                        }
                    };

                    wizard.setWindowTitle(BBPUiPlugin
                            .getResourceString("dashboardAction.selectVariableWizardTitle"));

                    int rc = dialog.open();
                    // Cancel inserts nothing. On OK, StyledText.insert puts the formatted address
                    // at the caret, replacing any selected text.
                    if (rc == Dialog.OK) {
                        pathText.getStyledTextField().getStyledText().insert(
                                AbstractBusConsumerModel.createFormattedBusAddress(basp
                                        .getSelectedAddress()));
                    }
                }
            });
        }
        // Bound after the optional button is set up; 300 is passed to the binder as given.
        getEditor().getFEFModelBinder().bind(pathText, modelToBind, 300);
    }

    /**
     * Adds a label, a multi-line arguments text and an insert-variable button, each spanning five
     * rows. The button's filter depends on the action's node name, so each action offers a
     * different set of bus attributes.
     */
    private void createArgumentsField(Composite widgetComposite, final UserActionModel userActionModel) {

        // All three cells span five rows, so this block fills every column for five rows and the
        // next widgets start below it.
        int verticalSpan = 5;

        // Arguments
        Label argumentsLabel = new Label(widgetComposite, SWT.NONE);
        argumentsLabel.setText(BBPUiPlugin.getResourceString("dashboardAction.scriptArguments")); //$NON-NLS-1$
        argumentsLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).span(1,
                verticalSpan).create());

        final BBPBusArgumentsComposite argumentsText =
                new BBPBusArgumentsComposite(widgetComposite, SWT.MULTI | SWT.BORDER | SWT.WRAP
                        | SWT.V_SCROLL, true, true, false);
        argumentsText.setLayoutData(GridDataFactory.fillDefaults().hint(-1, 80).span(1, verticalSpan)
                .grab(true, true).create());
        // Arguments text bound to the action's arguments model.
        getEditor().getFEFModelBinder().bind(argumentsText, userActionModel.getArgumentsModel(), 300);

        Button addVariableButton = new Button(widgetComposite, SWT.PUSH);
        addVariableButton.setText(BBPUiPlugin.getResourceString("insertVariableButton")); //$NON-NLS-1$
        addVariableButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).span(1,
                verticalSpan).create());
        addVariableButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {

                final Wizard wizard = new Wizard() {

                    public boolean performFinish() {
                        return true;
                    }

                };

                // Stays null when the node name is null or not one of the handled names; the
                // selection page is then built with a null filter.
                ViewerFilter managementFilter = null;
                String nodeName = userActionModel.getNode().getNodeName();
                if (nodeName != null) {
                    // Add and modify hide OLD_PASSWORD, and modify also hides NEW_PASSWORD. For
                    // example, under ModifyUser, USER_ID is shown while both OLD_PASSWORD and
                    // NEW_PASSWORD are hidden.
                    if (nodeName.equals("AddUser")
                            || nodeName.equals("ModifyUser")) {
                        managementFilter =
                                new UserManagementViewerFilter(getBbpModel().getBus(), true) {
                                    public boolean select(Viewer viewer, Object parentElement, Object element) {
                                        boolean show = super.select(viewer, parentElement, element);
                                        if (show && element instanceof BusMemberAttribute) {
                                            BusMemberAttribute attribute = (BusMemberAttribute) element;
                                            show = !attribute.getAttributeId().equals("OLD_PASSWORD");

                                            if (nodeName.equals("ModifyUser")
                                                    && attribute.getAttributeId().equals("NEW_PASSWORD")) {
                                                // Disallow new password for modify user
                                                show = false;
                                            }
                                        }
                                        return show;
                                    }
                                };
                    } else if (nodeName.equals("ChangePassword")) {
                        managementFilter =
                                new UserManagementPasswordViewerFilter(getBbpModel().getBus());
                    } else if (nodeName.equals("ResetPassword")) {
                        // Reset password uses the same filter with the old password turned off.
                        managementFilter =
                                new UserManagementPasswordViewerFilter(getBbpModel().getBus());
                        ((UserManagementPasswordViewerFilter) managementFilter).setShowOldPassword(false);
                    } else if (nodeName.equals("GetUser")
                            || nodeName.equals("RemoveUser")) {
                        managementFilter =
                                new UserManagementViewerFilter(getBbpModel().getBus(), false) {
                                    public boolean select(Viewer viewer, Object parentElement, Object element) {
                                        boolean show = super.select(viewer, parentElement, element);
                                        if (show && element instanceof BusMemberAttribute) {
                                            BusMemberAttribute attribute = (BusMemberAttribute) element;
                                            show = attribute.getAttributeId().equals("USER_ID");
                                        }
                                        return show;
                                    }
                                };
                    }
                }

                // Same selection page and dialog as the path field; only the filter differs.
                final BusAttributeSelectionPage basp =
                        new BusAttributeSelectionPage("Add shared data", "com.ibm.bbp.doc.Add_variable_context",
                                BBPUiPlugin.getResourceString("dashboardAction.selectVariableTitle"),
                                BBPUiPlugin.getResourceString("userManagement.selectVariable"),
                                getBbpSolutionModel().getBus(), managementFilter, true, null);
                basp.setComparator(new UserManagementViewerComparator());
                basp.setExpandAll(true);

                wizard.addPage(basp);

                WizardDialog dialog = new WizardDialog(getShell(), wizard) {
                    protected Point getInitialSize() {
                        return new Point(400, 500);
                    }
                };

                wizard.setWindowTitle(BBPUiPlugin
                        .getResourceString("dashboardAction.selectVariableWizardTitle"));

                int rc = dialog.open();
                if (rc == Dialog.OK) {
                    // Inserts at the caret of the arguments text, replacing any selected text.
                    argumentsText.getStyledTextField().getStyledText().insert(
                            AbstractBusConsumerModel.createFormattedBusAddress(basp.getSelectedAddress()));
                }
            }
        });
    }

    /**
     * Builds the panel block. First a description row (label, text, spacer, each spanning three
     * rows), then an input-fields table of the action's variables. Each table row has a check box
     * mapped to the variable's selected flag and a combo mapped to its read-only flag, with up and
     * down buttons to reorder the rows.
     */
    private void createVariablesPart(Composite widgetComposite, final UserActionModel userActionModel) {

        final int verticalSpan = 3;
        Label descriptionLabel = new Label(widgetComposite, SWT.NONE);
        descriptionLabel.setText(BBPUiPlugin
                .getResourceString("userManagement.description")); //$NON-NLS-1$
        descriptionLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).span(1,
                verticalSpan).create());

        final BBPTextComposite descriptionText =
                new BBPTextComposite(widgetComposite, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL,
                        true, true, getUserManagementModel().getVariablesModel().hasOneVariable());
        descriptionText.setLayoutData(GridDataFactory.fillDefaults().hint(-1, 40).span(1, verticalSpan)
                .grab(true, true).create());
        Label spacer = new Label(widgetComposite, SWT.NONE);
        spacer.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).span(1, verticalSpan)
                .create());
        // Description bound to the action's panel description model.
        getEditor().getFEFModelBinder().bind(descriptionText, userActionModel.getPanelDescriptionModel());

        Label variableLabel = new Label(widgetComposite, SWT.NONE);
        variableLabel.setText(BBPUiPlugin.getResourceString("userManagement.inputFields")); //$NON-NLS-1$
        variableLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());

        // One-element arrays let the anonymous classes below refer to the viewer and buttons,
        // which are created after those classes are written.
        final CheckboxTableViewer[] variableViewer = new CheckboxTableViewer[1];
        final Button[] upButton = new Button[1];
        final Button[] downButton = new Button[1];

        final Table table = new Table(widgetComposite, SWT.CHECK | SWT.FULL_SELECTION | SWT.SINGLE | SWT.BORDER
                | SWT.V_SCROLL | SWT.H_SCROLL);

        // Tracks the combo editors created on each refresh so the next refresh can dispose them
        // before building new ones.
        final List<TableEditor> editors = new ArrayList<TableEditor>();
        // After the normal refresh, disposes all old combo editors and controls, then rebuilds one
        // per row. Each row's item data, combo selection and check state are taken from the
        // matching variable in the action's list.
        variableViewer[0] = new CheckboxTableViewer(table) {
            public void refresh() {
                super.refresh();
                AbstractModel variablesModel = userActionModel.getUserActionVariablesModel();
                Vector<UserActionVariableModel> variables = null;
                // The variables come from getChildren("list") only when the model is a
                // UserActionVariablesModel.
                if (variablesModel instanceof UserActionVariablesModel) {
                    variables = variablesModel.getChildren("list");
                }

                for (TableEditor oldEditor : editors) {
                    Control oldControl = oldEditor.getEditor();
                    if (oldControl != null) {
                        oldControl.dispose();
                    }
                    oldEditor.dispose();
                }
                editors.clear();

                // The counter pairs the n-th variable with the n-th table item. This relies on the
                // content provider listing the same children in the same order.
                int ctr = 0;
                for (final UserActionVariableModel variable : variables) {

                    final CCombo readOnlyCombo = new CCombo(table, SWT.DROP_DOWN | SWT.READ_ONLY);
                    readOnlyCombo.setBackground(table.getBackground());
                    readOnlyCombo.setItems(new String[] { BBPUiPlugin.getResourceString("readOnly"),
                            BBPUiPlugin.getResourceString("editable") });
                    TableEditor editor = new TableEditor(table);
                    editors.add(editor);
                    editor.grabHorizontal = true;
                    // The combo sits in column 1 and grabHorizontal makes it fill the cell's
                    // width.
                    editor.setEditor(readOnlyCombo, table.getItem(ctr), 1);
                    // Stores the variable on the row so the up/down handlers and
                    // selectTableItemForModel can map a row back to its model.
                    table.getItem(ctr).setData(variable);

                    // Read-only maps to combo index 0 and editable to index 1, matching the item
                    // order set above.
                    if (variable.getReadOnly()) {
                        readOnlyCombo.select(0);
                    } else {
                        readOnlyCombo.select(1);
                    }
                    // The check box state is restored from the model's selected flag on every
                    // refresh.
                    variableViewer[0].setChecked(variable, variable.getSelected());

                    // Writes the choice back (index 0 means read-only), then selects that row and
                    // updates the move buttons.
                    readOnlyCombo.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent e) {
                            variable.setReadOnly(readOnlyCombo.getSelectionIndex() == 0);
                            selectTableItemForModel(table, variable);
                            refreshUpDownButtonEnabledState(table, upButton[0], downButton[0]);
                        }
                    });
                    ctr++;
                }
            }

        };
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        // Column 0 is 150 pixels wide; column 1 starts at 100 and is resized with the table.
        TableColumn column = new TableColumn(table, SWT.BEGINNING, 0);
        column.setText(BBPUiPlugin.getResourceString("userManagement.showField")); //$NON-NLS-1$
        column.setWidth(150);

        column = new TableColumn(table, SWT.BEGINNING, 1);
        column.setText(BBPUiPlugin.getResourceString("userManagement.displayProperties")); //$NON-NLS-1$
        column.setWidth(100);

        // Gives column 1 the table width minus 155 pixels. For example, a 400-pixel table makes
        // column 1 245 pixels wide.
        ControlListener controlListener = new ControlAdapter() {
            public void controlResized(ControlEvent e) {
                TableColumn messageColumn = table.getColumn(1);
                int availableSpace = table.getSize().x - 155;
                messageColumn.setWidth(availableSpace);
            }
        };
        table.addControlListener(controlListener);

        // 75-pixel height hint, indented by the decoration width.
        table.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(-1, 75).indent(
                DecoratedAbstractField.decorationWidth, 0).create());

        // Buttons for up and down
        Composite buttonComposite = new Composite(widgetComposite, SWT.NONE);

        // Pushed down by the header height so the buttons start level with the first data row
        // instead of the header.
        buttonComposite.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).indent(0,
                table.getHeaderHeight()).create());
        buttonComposite.setLayout(GridLayoutFactory.fillDefaults().create());

        upButton[0] = new Button(buttonComposite, SWT.PUSH);
        upButton[0].setText(BBPUiPlugin.getResourceString("appInstall.moveUp")); //$NON-NLS-1$
        upButton[0].setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

        downButton[0] = new Button(buttonComposite, SWT.PUSH);
        downButton[0].setText(BBPUiPlugin.getResourceString("appInstall.moveDown")); //$NON-NLS-1$
        downButton[0].setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

        // Copies the check state into the variable's selected flag, selects that row and updates
        // the move buttons.
        variableViewer[0].addCheckStateListener(new ICheckStateListener() {
            public void checkStateChanged(CheckStateChangedEvent event) {
                if (event.getElement() != null) {
                    if (event.getElement() instanceof UserActionVariableModel) {
                        UserActionVariableModel model = (UserActionVariableModel) event.getElement();
                        model.setSelected(event.getChecked());

                        selectTableItemForModel(table, model);

                        refreshUpDownButtonEnabledState(table, upButton[0], downButton[0]);

                    }
                }
            }

        });

        // Moves the first selected row's variable up in the action's list and refreshes the
        // viewer, which rebuilds all combo editors. It then selects the moved variable again.
        upButton[0].addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                TableItem[] items = table.getSelection();
                if (items.length > 0) {
                    if (items[0] != null) {
                        UserActionVariableModel model = (UserActionVariableModel) items[0].getData();
                        userActionModel.getUserActionVariablesModel().moveUp(model);
                        variableViewer[0].refresh();
                        // avoid the refresh changing the viewer selection
                        selectTableItemForModel(table, model);
                    }

                }
                // Runs even when nothing was selected, so the buttons always match the final
                // selection.
                refreshUpDownButtonEnabledState(table, upButton[0], downButton[0]);
            }

        });

        // Mirror of the up handler, using moveDown on the action's variables list.
        downButton[0].addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                TableItem[] items = table.getSelection();
                if (items != null && items.length > 0) {
                    UserActionVariableModel model = (UserActionVariableModel) items[0].getData();
                    userActionModel.getUserActionVariablesModel().moveDown(model);
                    variableViewer[0].refresh();
                    // avoid the refresh changing the viewer selection
                    selectTableItemForModel(table, model);
                }
                refreshUpDownButtonEnabledState(table, upButton[0], downButton[0]);
            }

        });

        // Any row selection change recomputes which move buttons are enabled.
        table.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                refreshUpDownButtonEnabledState(table, upButton[0], downButton[0]);
            }
        });

        // Turns a UserActionModel input into an array of its variables list. Any other or null
        // input yields null.
        variableViewer[0].setContentProvider(new IStructuredContentProvider() {

            public Object[] getElements(Object inputElement) {
                Object[] elements = null;
                if (inputElement != null) {
                    if (inputElement instanceof UserActionModel) {
                        UserActionModel model = (UserActionModel) inputElement;
                        Vector<UserActionVariableModel> variables =
                                model.getUserActionVariablesModel().getChildren("list");
                        elements = variables.toArray(new UserActionVariableModel[0]);
                    }
                }
                return elements;
            }

            public void dispose() {

            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

            }

        });

        // The action model itself is the viewer input; getElements reads its variables list from
        // it.
        variableViewer[0].setInput(userActionModel);

        variableViewer[0].setLabelProvider(new ITableLabelProvider() {

            public Image getColumnImage(Object element, int columnIndex) {
                return null;
            }

            // Column 0 shows the text of the shared variable with the same id. An unknown id shows
            // empty text. Column 1 text is always empty because the combo editor covers that cell.
            public String getColumnText(Object element, int columnIndex) {
                String text = ""; //$NON-NLS-1$
                if (columnIndex == 0) {
                    if (element instanceof UserActionVariableModel) {
                        String id = ((UserActionVariableModel) element).getId();
                        AbstractVariableModel model =
                                getUserManagementModel().getVariablesModel().getVariableById(id);
                        if (model != null) {
                            text = model.getText();
                        }
                    }
                }
                return text;
            }

            public void addListener(ILabelProviderListener listener) {
            }

            public void dispose() {
            }

            // Returning false means no property change forces a label update; labels change only
            // on refresh.
            public boolean isLabelProperty(Object element, String property) {
                return false;
            }

            public void removeListener(ILabelProviderListener listener) {
            }
        });

        // Listen for changes to the variables list and refresh the table.
        final IListChangeListener changeListener = new IListChangeListener() {

            // Listens to the shared variables model, not the action's list. Adding or removing a
            // shared variable refreshes this table, updates the move buttons and recomputes
            // whether the description is required.
            public void handleListChange(ListChangeEvent event) {
                variableViewer[0].refresh();
                // to make up/down buttons active/inactive (refreshing viewer
                // clears selection)
                refreshUpDownButtonEnabledState(table, upButton[0], downButton[0]);
                descriptionText.setRequired(getUserManagementModel().getVariablesModel().hasOneVariable());
            }
        };
        // Registered on the shared variables model and removed again when the widget composite is
        // disposed.
        getUserManagementModel().getVariablesModel().addListChangeListener(changeListener);

        // Refresh initially
        refreshUpDownButtonEnabledState(table, upButton[0], downButton[0]);

        // Prevents the model from holding a listener that calls into disposed widgets.
        widgetComposite.addDisposeListener(new DisposeListener() {

            public void widgetDisposed(DisposeEvent e) {
                getUserManagementModel().getVariablesModel().removeListChangeListener(changeListener);
            }
        });
    }

    /**
     * Deferred through asyncExec, so the table selection is read after the current event handling
     * finishes. With no selection both buttons are disabled. The first row enables only down, and
     * only if there are at least two rows. The last row enables only up. Any middle row enables
     * both. For example, selecting row 2 of 3 enables up and disables down.
     */
    private void refreshUpDownButtonEnabledState(final Table table, final Button upButton,
            final Button downButton) {

        Display.getDefault().asyncExec(new Runnable() {
            public void run() {

                int selection = table.getSelectionIndex();
                if (selection == -1) {
                    upButton.setEnabled(false);
                    downButton.setEnabled(false);
                } else if (selection == 0) {
                    // A single-row table selected at index 0 disables both buttons, since it is
                    // both first and last.
                    downButton.setEnabled(table.getItemCount() > 1);
                    upButton.setEnabled(false);
                } else if (selection == (table.getItemCount() - 1)) {
                    upButton.setEnabled(table.getItemCount() > 1);
                    downButton.setEnabled(false);
                } else {
                    upButton.setEnabled(true);
                    downButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Scans the rows in order and selects the first whose data equals the model. If no row
     * matches, the selection is left unchanged.
     */
    private void selectTableItemForModel(Table table, UserActionVariableModel model) {

        for (TableItem item : table.getItems()) {
            if (item.getData() != null && item.getData().equals(model)) {
                table.setSelection(item);
                break;
            }
        }
    }

    /**
     * Adds the properties-file rows for the information action by reusing the script-location,
     * component and path helpers with the property-file models. The path uses the multi-line
     * variant whose insert button offers only USER_ID.
     */
    private void createGetUserInformationPanel(Composite composite, Composite widgetComposite,
            UserInformationActionModel model) {

        // Variable location combo
        createScriptLocationField(widgetComposite, BBPUiPlugin
                .getResourceString("userManagement.propertiesFileLocation"), model
                .getPropertyFileTypeModel()); //$NON-NLS-1$

        // Relative location
        createComponentSelectionField(composite, widgetComposite, model.getPropertyFileComponentModel(),
                model.getPropertyFileTypeModel());

        // Variable path field
        createPathField(widgetComposite, model.getPropertyFilePathModel(), BBPUiPlugin
                .getResourceString("userManagement.propertiesFilePath"), true); //$NON-NLS-1$
    }

    /**
     * Registers the user-management model with the model tracker. It reads from bbpModel directly,
     * so it does not depend on doCreateControl having run.
     */
    public void initializeNavigatorItem() {
        getModelTracker().addModel(getBbpModel().getUserManagementModel());
    }

    private BBPModel getBbpModel() {
        return bbpModel;
    }

    private void setBbpModel(BBPModel bbpModel) {
        this.bbpModel = bbpModel;
    }

    /**
     * Solution model reached through the BBPModel. It feeds the component combo and the bus shown
     * on the selection pages.
     */
    private BBPSolutionModel getBbpSolutionModel() {
        return getBbpModel().getBbpSolutionModel();
    }

    /**
     * Null until doCreateControl runs; every caller in this page runs during or after creation.
     */
    private UserManagementModel getUserManagementModel() {
        return userManagementModel;
    }

    private void setUserManagementModel(UserManagementModel model) {
        this.userManagementModel = model;
    }

} // end class
