package com.ibm.bbp.sdk.ui.pages;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.prerequisites.I5FixPrerequisiteModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.prerequisites.I5FixPrerequisitesModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.prerequisites.I5ProductPrerequisiteModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.prerequisites.I5ProductPrerequisitesModel;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPListComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPTextComposite;
import com.ibm.bbp.sdk.ui.wizards.pages.I5FixPrerequisiteWizardPage;
import com.ibm.bbp.sdk.ui.wizards.pages.I5ProductPrerequisiteWizardPage;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.events.ContentChangeEvent;
import com.ibm.eec.fef.core.models.events.IContentChangeListener;
import com.ibm.eec.fef.ui.UiPlugin;
import com.ibm.eec.fef.ui.decorated.DecoratedAbstractField;
import com.ibm.eec.fef.ui.wizards.EasyWizard;

import java.util.Vector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Editor page for I5 prerequisites: a minimum supported release plus lists of required products
 * and fixes. A checkbox controls whether the prerequisites model is attached, and everything is
 * read-only for fix projects.
 */
public class I5PrerequisitesPage extends BBPEditorPage {

	private static final String copyright = 
		"(C) Copyright IBM Corporation 2008, 2009."; //$NON-NLS-1$

	/**
	 * The composite that contains the prerequisite widgets.  This is used for
	 * enabling and disabling the page.
	 */
	private Composite mainComposite;

	/**
	 * The list that contains I5 product prereqs.
	 */
	private BBPListComposite productList;
	
	/**
	 * The edit button for I5 product prereqs.
	 */
	private Button productEditButton;
	
	/**
	 * The remove button for I5 product prereqs.
	 */
	private Button productRemoveButton;
	
	/**
	 * The list that contains the I5 fix prereqs.
	 */
	private BBPListComposite fixList;
	
	/**
	 * The edit button for I5 Fix prereqs.
	 */
	private Button fixEditButton;

	/**
	 * The remove button for I5 Fix prereqs.
	 */
	private Button fixRemoveButton;
	
	/**
	 * The constructor.
	 * @param editor
	 */
	public I5PrerequisitesPage(final BBPContextEditor editor) {
		super(editor);
		
		// Set the help context ID.
		setHelpID("I5_Prerequisites_context"); //$NON-NLS-1$
	}
	
	/**
	 * The control creation override method.
	 */
	public void doCreateControl(
		final Composite parent) {
		
		final Composite topComposite = new Composite(parent, SWT.NONE);
		topComposite.setLayout(GridLayoutFactory.fillDefaults().create());
		topComposite.setLayoutData(GridDataFactory
			.fillDefaults().grab(true, true).create());

		// Add a page description.
		final Text descriptionLabel = new Text(topComposite, 
				SWT.WRAP | SWT.READ_ONLY);
		descriptionLabel.setLayoutData(GridDataFactory
				.fillDefaults().grab(true, false).create());
		descriptionLabel.setText(BBPUiPlugin.getResourceString(
				"i5PrereqPage.description"));

		// Check to see if we are a fix project and adjust our description
		// accordingly.
		final boolean isFixProject = !getBbpModel().isBaseProject();
		// For fix projects, this text replaces the normal page description.
		if (isFixProject)
			descriptionLabel.setText(BBPUiPlugin.getResourceString(
					"i5ProductPrereqWizardPage.cannotModify"));
		
		// Add a button to enable/disable the prereqs.
		final Button enablePrereqsButton = new Button(topComposite, SWT.CHECK);
		enablePrereqsButton.setText(BBPUiPlugin.getResourceString(
				"i5PrereqPage.specifyPrereqs"));
		
		// Add a composite to hold the main part of the page.
		mainComposite = new Composite(topComposite, SWT.NONE);
		// Two columns: a label on the left and its field or list on the right.
		mainComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2)
				.equalWidth(false).create());
		mainComposite.setLayoutData(GridDataFactory
				.fillDefaults().indent(5, 0).grab(true, true).create());
		
		// Build the Minimum Release Supported part.
		createMinSupportedReleasePart(mainComposite);
		
		// Build the Product Prerequisites part.
		createProductPrereqsPart(mainComposite);
		
		// Build the Fix Prerequisites part.
		createFixPrereqsPart(mainComposite);
		
		// Add a selection listener to enable/disable the prereqs.
		enablePrereqsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				final boolean enabled = enablePrereqsButton.getSelection();
				enableMainComposite(enabled);

				if (enabled) {
					// Ensure the I5 prereqs model stack is attached.
					getBbpModel().getI5PrerequisitesModel().attachNode();
					getBbpModel().getI5PrerequisitesModel()
							.getMinReleaseSupportedModel().attachNode();
					getBbpModel().getI5PrerequisitesModel().validate();
					
					// Move a min release kept in the editor data into the
					// I5 prereqs model.
					if (getBbpModel().getBBPEditorDataModel()
							.getMinSupportedReleaseModel().isActive()
						&& getBbpModel().getBBPEditorDataModel()
							.getMinSupportedReleaseModel().isAttached()) {
						
						// Moves a minimum release held in the editor data into the I5
						// prerequisites model, then detaches the editor data copy so the value is
						// stored in only one place. This happens only when that editor data model
						// is both active and attached.
						getBbpModel().getI5PrerequisitesModel()
							.getMinReleaseSupportedModel().setValue(
								getBbpModel().getBBPEditorDataModel()
									.getMinSupportedReleaseModel().getValue());
						getBbpModel().getBBPEditorDataModel()
							.getMinSupportedReleaseModel().detachNode();
					}
				}
				else {
					// Unchecking detaches both the prerequisites model and its minimum release
					// model. The minimum release value is not copied back into the editor data
					// here.
					getBbpModel().getI5PrerequisitesModel().detachNode();
					getBbpModel().getI5PrerequisitesModel()
								.getMinReleaseSupportedModel().detachNode();
				}
				// One notification covers both branches. It also reaches the content listener
				// registered in createProductPrereqsPart, which refreshes the product edit and
				// remove buttons.
				getBbpModel().getI5PrerequisitesModel().handleContentChange(null);
			}
		});
		
		// SWT does not fire a selection event for a programmatic setSelection, so the listener
		// above does not run here. The checkbox only mirrors whether the prerequisites model is
		// attached.
		enablePrereqsButton.setSelection(getBbpModel()
				.getI5PrerequisitesModel().isAttached());
		// Fix projects cannot change their prerequisites, so the checkbox and the main composite
		// stay disabled whatever the model holds.
		enablePrereqsButton.setEnabled(!isFixProject);
		enableMainComposite(enablePrereqsButton.getSelection() && !isFixProject);
	}
	
	/**
	 * Updates the enabled state of the main composite.
	 * @param enabled
	 */
	private void enableMainComposite(
		final boolean enabled) {
		
		// The list buttons are recomputed after the blanket enable so that edit and remove follow
		// the list selection, not the composite state.
		BBPCoreUtilities.enableComposite(mainComposite, enabled);
		
		// Enable the list buttons as appropriate.
		updateListButtonsState(productList, productEditButton, productRemoveButton);
		updateListButtonsState(fixList, fixEditButton, fixRemoveButton);
	}
	
	/**
	 * Creates the widgets for the I5 Minimum Release Supported part.
	 * @param composite
	 */
	private void createMinSupportedReleasePart(
		final Composite composite) {

		// Add a label to label the minimum Release text field.
		final Label minReleaseLabel = new Label(composite, SWT.NONE);
		minReleaseLabel.setText(BBPUiPlugin.getResourceString("i5PrereqPage.minRelease"));
		// Indented by the decoration width so the label lines up with decorated fields.
		minReleaseLabel.setLayoutData(GridDataFactory.fillDefaults()
				.align(SWT.BEGINNING, SWT.BEGINNING)
				.indent(DecoratedAbstractField.decorationWidth, 0).create());

		// Add the text field for the min release.
		final BBPTextComposite minReleaseComposite = new BBPTextComposite(composite, SWT.BORDER, true, false, true);
		minReleaseComposite.setLayoutData(GridDataFactory.fillDefaults()
				.create());
		
		getEditor().getFEFModelBinder().bind(minReleaseComposite,
				getBbpModel().getI5PrerequisitesModel().getMinReleaseSupportedModel());
	}
	
	/**
	 * Creates the widgets for the I5 Product Prerequisites part.
	 * @param composite
	 */
	private void createProductPrereqsPart(
		final Composite composite) {
		
		// Add a label for the product prerequisites list.
		final Label productLabel = new Label(composite, SWT.WRAP);
		productLabel.setLayoutData(GridDataFactory.fillDefaults()
				.indent(DecoratedAbstractField.decorationWidth, 0)
				.grab(false, false).create());
		productLabel.setText(BBPUiPlugin.getResourceString(
				"i5PrereqPage.requiredProgramProducts"));
		
		// Add a sub-composite to hold the list and the buttons.
		final Composite listComposite = new Composite(composite, SWT.NONE);
		listComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		listComposite.setLayoutData(GridDataFactory.fillDefaults()
				.grab(true, true).create());
		
		// Add the list.
		productList = new BBPListComposite(listComposite, 
				SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER,
				true, true);
		// Height hint of 100 pixels keeps the list visible even when the page is short.
		productList.setLayoutData(GridDataFactory.fillDefaults()
				.grab(true, true).hint(SWT.DEFAULT, 100).create());
		
		// Add a sub-composite for the list buttons.
		final Composite buttonComposte = new Composite(listComposite, SWT.NONE);
		// Buttons are stacked vertically with 3 pixels between them.
		buttonComposte.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 3).create());
		buttonComposte.setLayoutData(GridDataFactory.fillDefaults()
				.align(SWT.BEGINNING, SWT.BEGINNING).create());
		
		// Add an "add" button.
		final Button addButton = new Button(buttonComposte, SWT.PUSH);
		addButton.setText(UiPlugin.getResourceString("field_list_add_label"));
		addButton.setLayoutData(GridDataFactory.fillDefaults()
				.grab(true, false).create());
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				
				// Create the prereq page for the dialog.
				final I5ProductPrerequisiteWizardPage page = 
					new I5ProductPrerequisiteWizardPage("prereqPage", null);
				
				// Create and open the dialog.
				final EasyWizard wizard = new EasyWizard(page, 
						BBPUiPlugin.getResourceString(
								"i5PrereqPage.productWizardTitle"), null) {
					{
						// The instance initializer runs while the wizard is constructed, so the
						// help plugin is set before open is called.
						setHelpPluginName("com.ibm.bbp.doc");
					}
				};
				// Blocks until the dialog closes. Only Window.OK changes the model.
				final int status = wizard.open();
				
				// If the dialog was closed with "Add", create and add a new
				// prereq model to the I5 product prereqs model.
				if (status == Window.OK) {
					
					final I5ProductPrerequisitesModel prereqsModel = 
						getBbpModel().getI5PrerequisitesModel().getProductPrerequisitesModel();
					
					// Get the model from the wizard.
					final I5ProductPrerequisiteModel prereqModel = page.getPrereqModel();

					// Create a new prereq model from the wizard's model.
					final AbstractModel newModel = 
						I5ProductPrerequisiteModel.createNewPrereqModel(prereqModel, 
							prereqsModel.getNode().getOwnerDocument());
					
					// Add the model as a child to the model.
					prereqsModel.addChild("list", newModel);
					
					// Set the nodes of the new model.
					newModel.setNodes(prereqsModel.getNode(), newModel.getNode());
		
					// Attach this new node.
					DOMHelper.attachNode(prereqsModel.getNode(), newModel.getNode());
					
					// Select the new item.
					productList.getList().select(getBbpModel().getI5PrerequisitesModel()
							.getProductPrerequisitesModel().getChildren("list").size()-1);
					// A programmatic select sends no selection event, so the buttons are refreshed
					// by hand.
					updateListButtonsState(productList, productEditButton, productRemoveButton);
					
					// Notify the models of the add.
					prereqsModel.handleAdd();
					getBbpModel().getI5PrerequisitesModel().handleContentChange(null);
				}
			}
		});
		
		// Add an "edit" button.
		productEditButton = new Button(buttonComposte, SWT.PUSH);
		productEditButton.setText(BBPUiPlugin.getResourceString("edit"));
		productEditButton.setLayoutData(GridDataFactory.fillDefaults()
				.grab(true, false).create());
		// Edit and remove start disabled until a list row is selected.
		productEditButton.setEnabled(false);
		productEditButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				
				// Get the selected model.
				final int index = productList.getList().getSelectionIndex();
				I5ProductPrerequisiteModel selectedModel = null;
				// With no selection (-1), the wizard page is created with a null model.
				if (index != -1) {
					final Vector<I5ProductPrerequisiteModel> models = 
						getBbpModel().getI5PrerequisitesModel()
							.getProductPrerequisitesModel()
								.getChildren("list");
					selectedModel = models.get(index);
				}
				
				// Create the prereq page for the dialog.
				final I5ProductPrerequisiteWizardPage page = 
					new I5ProductPrerequisiteWizardPage("prereqPage", 
							selectedModel);
				
				// Create and open the dialog.
				final EasyWizard wizard = new EasyWizard(page, 
						BBPUiPlugin.getResourceString(
							"i5PrereqPage.productWizardTitle"), null) {
					{
						setHelpPluginName("com.ibm.bbp.doc");
					}
				};
				final int status = wizard.open();
				
				// If the dialog was closed with OK, copy the edited values
				// into the selected model.
				if (status == Window.OK) {
					
					// Get the values from the wizard.
					I5ProductPrerequisiteModel.copyModelValues(page.getPrereqModel(), selectedModel);
					
					// Set the selection back to the edited model.
					productList.getList().select(index);

					// Notify the models of the change.
					getBbpModel().getI5PrerequisitesModel().handleContentChange(null);
				}
			}
		});
		
		// Add a "remove" button.
		productRemoveButton = new Button(buttonComposte, SWT.PUSH);
		productRemoveButton.setText(UiPlugin.getResourceString("field_list_remove_label"));
		productRemoveButton.setLayoutData(GridDataFactory.fillDefaults()
				.grab(true, false).create());
		productRemoveButton.setEnabled(false);
		productRemoveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				
				// Get the selected model.
				final int index = productList.getList().getSelectionIndex();
				final Vector<I5ProductPrerequisiteModel> models = 
					getBbpModel().getI5PrerequisitesModel()
						.getProductPrerequisitesModel()
							.getChildren("list");
				// An index of -1 means nothing is selected, and the remove is then skipped
				// entirely.
				if (index != -1) {
					final I5ProductPrerequisiteModel selectedModel = models.get(index);
					
					final I5ProductPrerequisitesModel prereqsModel = 
						getBbpModel().getI5PrerequisitesModel()
							.getProductPrerequisitesModel();
					
					// Notify the models of the remove.
					prereqsModel.handleRemove(selectedModel);
					
					// Update the list buttons state.
					updateListButtonsState(productList, productEditButton, productRemoveButton);
				}
			}
		});
		
		// Bind the list.
		getEditor().getFEFModelBinder().bind(productList,
				getBbpModel().getI5PrerequisitesModel().getProductPrerequisitesModel());
		
		// Add a selection listener to the product list so that we can update
		// the state of the remove/edit buttons when the selection changes.
		productList.getList().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// Keeps edit and remove in step with the user's selection.
				updateListButtonsState(productList, productEditButton, productRemoveButton);
			}
		});
		
		// Add a content listener to the I5 prerequisites model so that the
		// list buttons are updated when its content changes.
		final IContentChangeListener prerequisitesContentListener = new IContentChangeListener() {
			// Fired by the handleContentChange calls on the prerequisites model, including after
			// adds, edits and checkbox changes.
			public void handleContentChange(ContentChangeEvent event) {
				updateListButtonsState(productList, productEditButton, productRemoveButton);
			}
		};
		// The listener is added to the shared prerequisites model, which is not owned by this
		// page. It is removed when the product list is disposed so the model does not keep calling
		// into disposed buttons.
		getBbpModel().getI5PrerequisitesModel().addContentChangeListener(prerequisitesContentListener);
		productList.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				getBbpModel().getI5PrerequisitesModel()
					.removeContentChangeListener(prerequisitesContentListener);
			}
		});
	}
	
	/**
	 * Updates the enablement state of the given list's buttons.
	 * @param list
	 * @param editButton
	 * @param removeButton
	 */
	private void updateListButtonsState(
		final BBPListComposite list, 
		final Button editButton, 
		final Button removeButton) {
		
		// The lists are created with SWT.SINGLE, so the count is only ever 0 or 1.
		final boolean enableButtons
			= list.getList().getSelectionCount() > 0;

		editButton.setEnabled(enableButtons);
		removeButton.setEnabled(enableButtons);
	}
	
	/**
	 * Creates the widgets for the I5 Fix Prerequisites part.
	 * @param composite
	 */
	private void createFixPrereqsPart(
		final Composite composite) {
		
		// Add a label for the fix prerequisites list.
		final Label fixLabel = new Label(composite, SWT.WRAP);
		fixLabel.setLayoutData(GridDataFactory.fillDefaults()
				.indent(DecoratedAbstractField.decorationWidth, 0)
				.grab(false, false).create());
		fixLabel.setText(BBPUiPlugin.getResourceString(
				"i5PrereqPage.requiredPTFs"));
		
		// Add a sub-composite to hold the list and the buttons.
		final Composite listComposite = new Composite(composite, SWT.NONE);
		listComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		listComposite.setLayoutData(GridDataFactory.fillDefaults()
				.grab(true, true).create());
		
		// Add the list.
		fixList = new BBPListComposite(listComposite, 
				SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER,
				true, true);
		fixList.setLayoutData(GridDataFactory.fillDefaults()
				.grab(true, true).hint(SWT.DEFAULT, 100).create());
		
		// Add a sub-composite for the list buttons.
		final Composite buttonComposte = new Composite(listComposite, SWT.NONE);
		buttonComposte.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 3).create());
		buttonComposte.setLayoutData(GridDataFactory.fillDefaults()
				.align(SWT.BEGINNING, SWT.BEGINNING).create());
		
		// Add an "add" button.
		final Button addButton = new Button(buttonComposte, SWT.PUSH);
		addButton.setText(UiPlugin.getResourceString("field_list_add_label"));
		addButton.setLayoutData(GridDataFactory.fillDefaults()
				.grab(true, false).create());
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				
				// Create the prereq page for the dialog.
				final I5FixPrerequisiteWizardPage page = 
					new I5FixPrerequisiteWizardPage("prereqPage", null, 
							getBbpModel());
				
				// Create and open the dialog.
				final EasyWizard wizard = new EasyWizard(page, 
						BBPUiPlugin.getResourceString(
								"i5PrereqPage.fixWizardTitle"), null) {
					{
						setHelpPluginName("com.ibm.bbp.doc");
					}
				};
				final int status = wizard.open();

				// If the dialog was closed with "Add", create and add a new
				// prereq model to the I5 fix prereqs model.
				if (status == Window.OK) {
					
					final I5FixPrerequisitesModel prereqsModel = 
						getBbpModel().getI5PrerequisitesModel().getFixPrerequisitesModel();
					
					// Get the model from the wizard.
					final I5FixPrerequisiteModel prereqModel = page.getPrereqModel();

					// Create a new prereq model from the wizard's model.
					final AbstractModel newModel = 
						I5FixPrerequisiteModel.createNewPrereqModel(prereqModel, 
							getBbpModel().getI5PrerequisitesModel()
									.getProductPrerequisitesModel(), 
									prereqsModel.getNode().getOwnerDocument());
					
					// Add the model as a child to the model.
					prereqsModel.addChild("list", newModel);
					
					// Set the nodes of the new model.
					newModel.setNodes(prereqsModel.getNode(), newModel.getNode());
		
					// Attach this new node.
					DOMHelper.attachNode(prereqsModel.getNode(), newModel.getNode());
					
					// Select the new item.
					fixList.getList().select(getBbpModel().getI5PrerequisitesModel()
							.getFixPrerequisitesModel().getChildren("list").size()-1);
					// Refreshed by hand because the programmatic select sends no selection event.
					updateListButtonsState(fixList, fixEditButton, fixRemoveButton);
					
					// Notify the models of the add.
					prereqsModel.handleAdd();
					getBbpModel().getI5PrerequisitesModel().handleContentChange(null);
				}
			}
		});
		
		// Add an "edit" button.
		fixEditButton = new Button(buttonComposte, SWT.PUSH);
		fixEditButton.setText(BBPUiPlugin.getResourceString("edit"));
		fixEditButton.setLayoutData(GridDataFactory.fillDefaults()
				.grab(true, false).create());
		fixEditButton.setEnabled(false);
		fixEditButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				
				// Get the selected model.
				final int index = fixList.getList().getSelectionIndex();
				I5FixPrerequisiteModel selectedModel = null;
				if (index != -1) {
					final Vector<I5FixPrerequisiteModel> models = 
						getBbpModel().getI5PrerequisitesModel()
							.getFixPrerequisitesModel()
								.getChildren("list");
					// The index is valid against the "list" children because the fix list is bound
					// to the same model.
					selectedModel = models.get(index);
				}
				
				// Create the prereq page for the dialog.
				final I5FixPrerequisiteWizardPage page = 
					new I5FixPrerequisiteWizardPage("prereqPage", 
							selectedModel, getBbpModel());
				
				// Create and open the dialog.
				final EasyWizard wizard = new EasyWizard(page, 
						BBPUiPlugin.getResourceString(
								"i5PrereqPage.fixWizardTitle"), null) {
					{
						setHelpPluginName("com.ibm.bbp.doc");
					}
				};
				final int status = wizard.open();
				
				// If the dialog was closed with OK, copy the edited values
				// into the selected model.
				if (status == Window.OK) {
					
					// Get the values from the wizard.
					I5FixPrerequisiteModel.copyModelValues(page.getPrereqModel(), selectedModel);
					
					// Set the selection back to the edited model.
					fixList.getList().select(index);

					// Notify the models of the change.
					getBbpModel().getI5PrerequisitesModel().handleContentChange(null);
				}
			}
		});
		
		// Add a "remove" button.
		fixRemoveButton = new Button(buttonComposte, SWT.PUSH);
		fixRemoveButton.setText(UiPlugin.getResourceString("field_list_remove_label"));
		fixRemoveButton.setLayoutData(GridDataFactory.fillDefaults()
				.grab(true, false).create());
		fixRemoveButton.setEnabled(false);
		fixRemoveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				
				// Get the selected model.
				final int index = fixList.getList().getSelectionIndex();
				final Vector<I5FixPrerequisiteModel> models = 
					getBbpModel().getI5PrerequisitesModel()
						.getFixPrerequisitesModel()
							.getChildren("list");
				if (index != -1) {
					// Removal goes through handleRemove on the fix prerequisites model, not
					// through the list widget.
					final I5FixPrerequisiteModel selectedModel = models.get(index);
					
					final I5FixPrerequisitesModel prereqsModel = 
						getBbpModel().getI5PrerequisitesModel()
							.getFixPrerequisitesModel();
					
					// Notify the models of the remove.
					prereqsModel.handleRemove(selectedModel);
					
					// Update the state of the list buttons.
					updateListButtonsState(fixList, fixEditButton, fixRemoveButton);
				}
			}
		});
		
		// Add a selection listener to the fix list so that we can update
		// the state of the remove/edit buttons when the selection changes.
		fixList.getList().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// Keeps the fix edit and remove buttons in step with the user's selection.
				updateListButtonsState(fixList, fixEditButton, fixRemoveButton);
			}
		});
		
		// Bind the list.
		getEditor().getFEFModelBinder().bind(fixList,
				getBbpModel().getI5PrerequisitesModel().getFixPrerequisitesModel());
	}
	
	/**
	 * Gets the custom page status for validation.
	 */
	public Integer getCustomStatus(boolean isForExport) {
		// A null result means this page adds no custom status. For export the result is always
		// null. Otherwise a fix project yields -2, and a base project whose prerequisites model is
		// not attached yields IStatus.INFO.
		Integer status = null;

		// Verify that the prerequisites have been specified if we're not
		// exporting.
		if (!isForExport) {
			
			// If the BBP is a fix, then report that it cannot have modifiable
			// prereqs.
			if (!getBbpModel().isBaseProject())
				status = -2;
			else if (!getBbpModel().getI5PrerequisitesModel().isAttached())
				status = IStatus.INFO;
		}

		return status;
	}
	
	/**
	 * Initializes the navigator item.
	 */
	public void initializeNavigatorItem() {
		
		// Track the I5 prerequisites models.
		getModelTracker().addModel(getBbpModel().getI5PrerequisitesModel());
		// The minimum release model is tracked on its own because it is attached and detached
		// separately from its parent model when the checkbox changes.
		getModelTracker().addModel(getBbpModel().getI5PrerequisitesModel()
				.getMinReleaseSupportedModel());
	}
	
	/**
	 * Gets the BBP model.
	 */
	private BBPModel getBbpModel() {
		// The cast assumes the editor's model context always holds a BBPModel.
		return (BBPModel)getEditor().getModelContext().getModel();
	}
}
