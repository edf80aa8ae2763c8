/*
 * An editor page shows the support ("must gather") files held in a problem reporting model and
 * edits a masking expression kept in the shared BBP model. doCreateControl builds a description, a
 * single-select list bound to the problem reporting model with Add, Edit and Remove buttons beside
 * it, and a text field bound to the masking expression model. Choosing a list row stores the
 * matching file model in a field that the Edit and Remove handlers read. Add and Edit open a
 * wizard and, on OK, copy its component id, type and URI into a file model.
 * initializeNavigatorItem registers both models with the model tracker.
 */
package com.ibm.bbp.sdk.ui.pages;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.problemreporting.MustGatherFileModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.problemreporting.ProblemReportingModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPListComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPTextComposite;
import com.ibm.bbp.sdk.ui.wizards.pages.AddMustGatherFileWizardPage;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.ui.wizards.EasyWizard;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SupportFilesPage extends BBPEditorPage {

	@SuppressWarnings("unused")
	private static final String copyright = "(C) Copyright IBM Corporation 2008.";
	private static final int NUM_COLUMNS = 2;
	/**
	 * Set once by the constructor; it supplies the list rows, and the Add and Remove handlers
	 * change it.
	 */
	private ProblemReportingModel problemReportingModel;
	/**
	 * File model for the selected list row, or null when the list reports no selection; the Edit
	 * and Remove handlers act on it.
	 */
	private MustGatherFileModel selectedMustGatherFileModel;
	/**
	 * The button widgets are kept as fields so enableEditRemoveButtons can toggle Edit and Remove
	 * after the controls exist.
	 */
	private Button addButton;
	private Button removeButton;
	private Button editButton;

	public SupportFilesPage(BBPContextEditor editor, ProblemReportingModel problemReportingModel) {
		super(editor);
		// Help context ID for this page, looked up by the editor's help support.
		setHelpID("Problem_Determination_Support_Files_context");
		setProblemReportingModel(problemReportingModel);
	}

	@Override
	public void doCreateControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());
		createDescriptionLabel(composite);
		createFileList(composite);
		createMaskingExpressionPart(composite);
	}

	private void createDescriptionLabel(Composite parent) {
		Text descriptionLabel = new Text(parent, SWT.WRAP | SWT.READ_ONLY);
		// The two resource strings are joined with two newlines so a blank line separates the
		// paragraphs.
		descriptionLabel.setText(BBPUiPlugin.getResourceString("supportFiles.description") + "\n" + "\n" + BBPUiPlugin.getResourceString("supportFiles.description2"));
		descriptionLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
	}

	private void createFileList(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Two columns: the list on the left and a column of buttons on the right.
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).grab(true, false).align(SWT.FILL, SWT.FILL).create());
		BBPListComposite listField = new BBPListComposite(composite, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER, true, true);
		// A width hint of -1 leaves the width to the layout, while the height hint of 100 fixes
		// the list's height; it spans three rows to sit beside the three buttons.
		listField.setLayoutData(GridDataFactory.fillDefaults().span(1, 3).grab(true, false).align(SWT.FILL, SWT.FILL).hint(-1, 100).create());
		final List list = listField.getList();
		list.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// getSelectionIndex returns -1 when no row is selected. Otherwise the row index is
				// used directly as the model index, so the list rows must stay in the model's
				// child order.
				int index = list.getSelectionIndex();
				if (index == -1) {
					setSelectedMustGatherFileModel(null);
					enableEditRemoveButtons(false);
				} else {
					setSelectedMustGatherFileModel(getProblemReportingModel().getMustGatherFileModelAtIndex(index));
					enableEditRemoveButtons(true);
				}
			}
		});
		// Binds the list to the problem reporting model, passing the masking expression model as
		// an extra model in the array.
		getEditor().getFEFModelBinder().bind(listField, getProblemReportingModel(), new AbstractModel[] { getBbpModel().getMaskingExpressionModel() }, null);
		listField.setAccessibleName(BBPUiPlugin.getResourceString("appManagement.supportFilesMenu"));
		Composite buttonComposite = new Composite(composite, SWT.NONE);
		buttonComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(1).equalWidth(false).margins(0, 0).create());
		buttonComposite.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).span(1, 3).create());
		createAddButton(buttonComposite);
		createEditButton(buttonComposite);
		createRemoveButton(buttonComposite);
	}

	private void createAddButton(Composite buttonComposite) {
		addButton = new Button(buttonComposite, SWT.PUSH);
		addButton.setText(BBPUiPlugin.getResourceString("supportFiles.add"));
		addButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).indent(0, 0).create());
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				BBPSolutionModel bbpSolutionModel = getBbpSolutionModel();
				// Unlike the Edit handler, no existing file model is passed to the page.
				AddMustGatherFileWizardPage page = new AddMustGatherFileWizardPage("AddMustGather", bbpSolutionModel.getComponentList(), getProblemReportingModel(), bbpSolutionModel);
				EasyWizard wizard = new EasyWizard(page, BBPUiPlugin.getResourceString("supportFiles.addFileTitle"), null) {
					{
						setHelpPluginName("com.ibm.bbp.doc");
					}
				};
				wizard.setHelpAvailable(false);
				// The model changes only when the wizard closes with OK; on cancel nothing is
				// written.
				if (wizard.open() == Window.OK) {
					// The new GatherFile element is created under the model's DOM node first, so
					// setNodes can attach it to the new model before the component id, type and
					// URI are set on it.
					Node node = DOMHelper.createElement((Element) getProblemReportingModel().getNode(), "GatherFile", true);
					MustGatherFileModel newModel = new MustGatherFileModel(getProblemReportingModel().getSolutionComponentsModel());
					// The new model is added to the "list" child collection and a content change
					// is fired before its fields are filled in.
					getProblemReportingModel().addChild("list", newModel);
					getProblemReportingModel().handleContentChange(null);
					newModel.setNodes(getProblemReportingModel().getNode(), node);
					newModel.setComponentId(page.getComponentId());
					newModel.setType(page.getType());
					newModel.setURI(page.getURI());
					getProblemReportingModel().handleAdd();
				}
			}
		});
	}

	private void createEditButton(Composite buttonComposite) {
		editButton = new Button(buttonComposite, SWT.PUSH);
		// Edit and Remove start disabled because nothing is selected until the user picks a row.
		editButton.setEnabled(false);
		editButton.setText(BBPUiPlugin.getResourceString("supportFiles.edit"));
		editButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).indent(0, 0).create());
		editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				BBPSolutionModel bbpSolutionModel = getBbpSolutionModel();
				// The selected file model is passed in so the page edits that entry instead of a
				// new one.
				AddMustGatherFileWizardPage page = new AddMustGatherFileWizardPage("AddMustGather", bbpSolutionModel.getComponentList(), getProblemReportingModel(), bbpSolutionModel, getSelectedMustGatherFileModel());
				EasyWizard wizard = new EasyWizard(page, BBPUiPlugin.getResourceString("supportFiles.editFileTitle"), null) {
					{
						setHelpPluginName("com.ibm.bbp.doc");
					}
				};
				wizard.setHelpAvailable(false);
				if (wizard.open() == Window.OK) {
					// The wizard's values are written into the selected model in place; no new DOM
					// element is created, unlike Add.
					getSelectedMustGatherFileModel().setComponentId(page.getComponentId());
					getSelectedMustGatherFileModel().setType(page.getType());
					getSelectedMustGatherFileModel().setURI(page.getURI());
					// Both buttons are disabled after the edit, so the user must pick a row again
					// before another edit or remove.
					enableEditRemoveButtons(false);
				}
			}
		});
	}

	private void createRemoveButton(Composite buttonComposite) {
		removeButton = new Button(buttonComposite, SWT.PUSH);
		removeButton.setEnabled(false);
		removeButton.setText(BBPUiPlugin.getResourceString("supportFiles.remove"));
		removeButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).indent(0, 0).create());
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The guard skips removal when no row has been selected.
				if (getSelectedMustGatherFileModel() != null) {
					getProblemReportingModel().handleRemove(getSelectedMustGatherFileModel());
					getProblemReportingModel().handleContentChange(null);
					enableEditRemoveButtons(false);
				}
			}
		});
	}

	private void createMaskingExpressionPart(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		// The composite grabs extra space both ways but aligns to the top, so the masking part
		// stays under the file list.
		composite.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).grab(true, true).align(SWT.FILL, SWT.BEGINNING).create());
		Label maskingLabel = new Label(composite, SWT.WRAP);
		maskingLabel.setText(BBPUiPlugin.getResourceString("supportFiles.maskDescription"));
		maskingLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).span(2, 1).create());
		Label regexLabel = new Label(composite, SWT.NONE);
		regexLabel.setText(BBPUiPlugin.getResourceString("supportFiles.maskingExpression"));
		regexLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
		BBPTextComposite maskingText = new BBPTextComposite(composite, SWT.BORDER, true, false, false);
		// The text field grows with the page, and its height hint of 50 sets the size it asks for.
		maskingText.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(-1, 50).align(SWT.FILL, SWT.FILL).span(1, 1).create());
		// Typing in the field updates the masking expression model held by the shared BBP model.
		getEditor().getFEFModelBinder().bind(maskingText, getBbpModel().getMaskingExpressionModel());
	}

	/*
	 * @see com.ibm.bbp.sdk.ui.pages.BBPEditorPage#initializeNavigatorItem()
	 */
	@Override
	public void initializeNavigatorItem() {
		// Both models this page edits are tracked, so changes to either affect this page's
		// navigator item.
		getModelTracker().addModel(getProblemReportingModel());
		getModelTracker().addModel(getBbpModel().getMaskingExpressionModel());
	}

	/**
	 * @return the problemReportingModel
	 */
	private ProblemReportingModel getProblemReportingModel() {
		return problemReportingModel;
	}

	private void setProblemReportingModel(ProblemReportingModel problemMonitoringModel) {
		problemReportingModel = problemMonitoringModel;
	}

	/**
	 * @return the bbpSolutionModel
	 */
	private BBPSolutionModel getBbpSolutionModel() {
		// The solution model is reached through the BBP model, which gives Add and Edit the
		// component list for the wizard.
		return getBbpModel().getBbpSolutionModel();
	}

	/**
	 * @return the bbpModel
	 */
	private BBPModel getBbpModel() {
		// Each call looks up the BBP model again in the editor's model context by class name and
		// casts it; nothing is cached.
		return (BBPModel) getEditor().getModelContext().getModel(BBPModel.class.getName());
	}

	/**
	 * @return the selectedMustGatherFileModel
	 */
	private MustGatherFileModel getSelectedMustGatherFileModel() {
		return selectedMustGatherFileModel;
	}

	/**
	 * @param selectedMustGatherFileModel
	 *            the selectedMustGatherFileModel to set
	 */
	private void setSelectedMustGatherFileModel(MustGatherFileModel selectedMustGatherFileModel) {
		this.selectedMustGatherFileModel = selectedMustGatherFileModel;
	}

	/**
	 * Set the enable state of the edit and remove buttons
	 * 
	 * @param enableThem
	 */
	private void enableEditRemoveButtons(boolean enableThem) {
		// Both buttons are always set together. This works only after doCreateControl has created
		// them; before that the fields are null.
		editButton.setEnabled(enableThem);
		removeButton.setEnabled(enableThem);
	}
}
