/*
 * Builds the wizard page for adding or editing one product prerequisite. The page lays out a
 * product ID row (a prefix combo, a dash and a three-character text field), a checkbox table of
 * options and a release combo. All edits go into a working prerequisite model, which is created
 * lazily from the original model; a null original means add mode. Changes to that model schedule
 * updateButtons, which re-runs doIsPageComplete. doIsPageComplete checks the ID, the options and
 * the release in that order. The caller reads the finished model through getPrereqModel.
 */
package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.models.bbpdescriptor.prerequisites.I5ProductPrerequisiteModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.prerequisites.I5ProductPrerequisitesOptionsModel;
import com.ibm.bbp.sdk.models.binding.FEFModelBinder;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPComboComposite;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.events.ContentChangeEvent;
import com.ibm.eec.fef.core.models.events.IContentChangeListener;
import com.ibm.eec.fef.ui.decorated.DecoratedAbstractField;
import com.ibm.eec.fef.ui.decorated.DecoratedComboField;
import com.ibm.eec.fef.ui.decorated.DecoratedTextField;
import com.ibm.eec.fef.ui.wizards.EasyWizardPage;

import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.w3c.dom.Document;

/**
 * Wizard page used for adding or editing product prerequisites.
 */
public class I5ProductPrerequisiteWizardPage
	extends EasyWizardPage {

	private final static String copyright = "(C) Copyright IBM Corporation 2008."; //$NON-NLS-1$

	private DecoratedComboField productIdCombo;
	private DecoratedTextField productIdText;
	private CheckboxTableViewer optionsViewer;
	private BBPComboComposite vrmCombo;
	/**
	 * Working copy that every widget writes into; it is created on the first getPrereqModel call,
	 * which happens while the controls are being built.
	 */
	private I5ProductPrerequisiteModel prereqModel;
	/**
	 * Null in add mode; otherwise the prerequisite being edited, which seeds the working copy and
	 * the initial widget values.
	 */
	private I5ProductPrerequisiteModel originalPrereqModel;
	private FEFModelBinder modelBinder = new FEFModelBinder();
	
	/**
	 * Each row of the parent grid fills three cells (label, field, filler), so every part must add
	 * exactly that many cells per row.
	 */
	private static final int NUM_COLUMNS = 3;
	
	/**
	 * Constructor.
	 * 
	 * @param pageName the page name
	 * @param originalModel the original model
	 */
	public I5ProductPrerequisiteWizardPage(String pageName, I5ProductPrerequisiteModel originalModel) {
		super(pageName, "I5_Prerequisites_Add_Product_context"); //$NON-NLS-1$
		
		// Must be stored before any getPrereqModel call, because the working copy is built from it
		// only once.
		setOriginalPrereqModel(originalModel);
		setTitle(BBPUiPlugin.getResourceString("i5ProductPrereqWizardPage.title")); //$NON-NLS-1$
		setDescription(BBPUiPlugin.getResourceString(originalModel == null ? "i5ProductPrereqWizardPage.descriptionAdd" : "i5ProductPrereqWizardPage.descriptionEdit")); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	@Override
	public void doCreateControl(Composite parent) {
		parent.setLayout(new GridLayout(NUM_COLUMNS, false));
		
		// The order matters because SWT places children in the three-column grid in creation
		// order, giving product, then options, then release rows.
		createProductPart(parent);
		createOptionsPart(parent);
		createVersionPart(parent);
	}

	private void createProductPart(Composite parent) {
		Label idLabel = new Label(parent, SWT.NONE);
		idLabel.setText(BBPUiPlugin.getResourceString("i5ProductPrereqWizardPage.productId")); //$NON-NLS-1$
		
		Composite idComposite = new Composite(parent, SWT.NONE);
		idComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(NUM_COLUMNS).equalWidth(false).create());
		idComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		
		int xIndent = 4;
		
		productIdCombo = new DecoratedComboField(idComposite, SWT.DROP_DOWN | SWT.BORDER);
		productIdCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(xIndent, 0).create());
		productIdCombo.setRequired(true);
		// Only *OPSYS is listed, but the drop-down combo also accepts a typed four-character
		// prefix.
		productIdCombo.getCombo().setItems(new String[] {"*OPSYS"}); //$NON-NLS-1$
		
		Label dashLabel = new Label(idComposite, SWT.NONE);
		dashLabel.setText("-"); //$NON-NLS-1$
		
		productIdText = new DecoratedTextField(idComposite, SWT.BORDER);
		productIdText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		productIdText.setRequired(true);

		// Initialize values
		if (getOriginalPrereqModel() == null) {
			productIdCombo.getCombo().select(0);
		} else {
			// An existing ID is split only when it is valid. For example, "*OPSYS-ABC" gives combo
			// "*OPSYS" and text from index 7, "ABC"; "ABCD-XYZ" gives combo "ABCD" and text "XYZ",
			// skipping the separator at index 4. An ID of four characters or fewer leaves both
			// fields empty.
			if (getPrereqModel().getIdModel().isValid()) {
				String id = getPrereqModel().getId();
				
				if (id.startsWith("*OPSYS")) { //$NON-NLS-1$
					productIdCombo.getCombo().setText("*OPSYS"); //$NON-NLS-1$
					productIdText.setText(id.substring("*OPSYS".length()+1)); //$NON-NLS-1$
				} else if (id.length() > 4) {
					productIdCombo.getCombo().setText(id.substring(0, 4));
					productIdText.setText(id.substring(4+1));
				}
			}
		}
		
		productIdCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updatePrereqValue();
			}
		});
		
		productIdText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updatePrereqValue();
			}
		});
		
		// In add mode this stores "*OPSYS-" from the preselected combo item, so the model is never
		// left holding a stale ID.
		updatePrereqValue();

		// Filler for the third column
		Label emptyLabel = new Label(parent, SWT.NONE);
	}
	
	/**
	 * Joins the two trimmed fields with a dash. When both are empty the result is "-", which is
	 * stored as "" so doIsPageComplete reports a missing ID rather than an invalid one. Empty
	 * fields get no error decoration here, because they are already marked as required.
	 */
	private void updatePrereqValue() {
		String value = productIdCombo.getText().trim() + "-" + productIdText.getText().trim(); //$NON-NLS-1$
		
		if (!value.equals("-")) { //$NON-NLS-1$
			getPrereqModel().getIdModel().setValue(value);
		} else {
			getPrereqModel().getIdModel().setValue(""); //$NON-NLS-1$
		}
		
		String comboText = productIdCombo.getText().trim();
		String idText = productIdText.getText().trim();
		
		// "*OPSYS" and any four-letter-or-digit prefix pass; for example, "AB1" sets the error and
		// "AB12" does not.
		boolean comboError = !comboText.equals("") && !comboText.equals("*OPSYS") && !comboText.matches("[0-9a-zA-Z]{4}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		productIdCombo.setError(comboError);
		
		boolean idTextError = !idText.equals("") && !idText.matches("[0-9a-zA-Z]{3}"); //$NON-NLS-1$ //$NON-NLS-2$
		productIdText.setError(idTextError);
	}
	
	private void createOptionsPart(Composite parent) {
		Label optionsLabel = new Label(parent, SWT.NONE);
		optionsLabel.setText(BBPUiPlugin.getResourceString("i5ProductPrereqWizardPage.options")); //$NON-NLS-1$
		// Spans five rows so the label stays at the top beside the tall table.
		optionsLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).span(1, 5).create());

		Composite optionsComposite = new Composite(parent, SWT.NONE);
		int xIndent = 4;
		optionsComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).spacing(1, 0).margins(xIndent, 0).create());
		optionsComposite.setLayoutData(GridDataFactory.fillDefaults().span(NUM_COLUMNS-1, 5).create());
		
		Label requiredLabel = new Label(optionsComposite, SWT.NONE);
		// The table is a plain SWT table and not a decorated field, so the required marker image
		// is added by hand in its own column.
		requiredLabel.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration("DEC_REQUIRED").getImage()); //$NON-NLS-1$
		requiredLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
		
		Table table = new Table(optionsComposite, SWT.SINGLE | SWT.CHECK | SWT.BORDER);
		optionsViewer = new CheckboxTableViewer(table);
		table.setLayoutData(GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 200).grab(true, false).indent(DecoratedAbstractField.decorationWidth-xIndent*2, 0).create());
		optionsViewer.setContentProvider(new IStructuredContentProvider() {
			// Rows always come from the fixed VALID_OPTIONS list, not from the model's selected
			// options; any other input yields null.
			public Object[] getElements(Object inputElement) {
				Object[] elements = null;
				
				if (inputElement instanceof I5ProductPrerequisitesOptionsModel) {
					elements = I5ProductPrerequisitesOptionsModel.VALID_OPTIONS;
				}
				
				return elements;
			}
			
			public void dispose() {
			}
			
			// On setInput this runs before the viewer builds its rows, so initializeOptionsViewer
			// is called again after setInput to check the rows once they exist.
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				initializeOptionsViewer();
			}
		});

		optionsViewer.setInput(getPrereqModel().getOptionsModel());
		optionsViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				// The element's toString is the option text that is added to or removed from the
				// model.
				String item = event.getElement().toString();
				
				if (event.getChecked()) {
					getPrereqModel().getOptionsModel().addOption(item);
				} else {
					getPrereqModel().getOptionsModel().removeOption(item);
				}
				
				// Validates first so that the page completion check sees the updated option state.
				getPrereqModel().getOptionsModel().validate();
				updateButtons();
			}
		});
		
		initializeOptionsViewer();
	}
	
	@SuppressWarnings("unchecked")
	private void initializeOptionsViewer() {
		// The "list" children hold the options that are currently selected; matching rows are only
		// ever checked here, never unchecked.
		Vector<AbstractModel> children = getPrereqModel().getOptionsModel().getChildren("list"); //$NON-NLS-1$
		Table table = (Table)optionsViewer.getControl();
		
		for (AbstractModel child : children) {
			String text = child.getValue().toString();
			
			for (TableItem item : table.getItems()) {
				// Numeric values are normalized so that a stored "01" becomes "1" and matches a
				// row whose text is "1". Non-numeric text is compared unchanged.
				try { // handle different amount of digits
					int value = Integer.parseInt(text);
					text = Integer.toString(value);
				} catch (NumberFormatException e) {
					// not numeric, compare as is
				}
				
				if (item.getText().equals(text)) {
					item.setChecked(true);
				}
			}
		}
	}
	
	private void createVersionPart(Composite parent) {
		Label vrmLabel = new Label(parent, SWT.NONE);
		vrmLabel.setText(BBPUiPlugin.getResourceString("i5ProductPrereqWizardPage.release")); //$NON-NLS-1$
		
		vrmCombo = new BBPComboComposite(parent, SWT.DROP_DOWN | SWT.BORDER, true, false, false);
		// The combo shows no messages of its own; instead doIsPageComplete puts the release
		// model's error in the page header.
		vrmCombo.setShowErrorMessages(false);		
		vrmCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(4, 0).create());
		vrmCombo.getCombo().setItems(new String[] {"*OPSYS"}); //$NON-NLS-1$
		// Links the combo to the release model, whose validity is the last check in
		// doIsPageComplete.
		modelBinder.bind(vrmCombo, getPrereqModel().getReleaseModel());
	}
	
	@Override
	public boolean doIsPageComplete() {
		// Clears old messages, then reports only the first failing check. An empty ID gives an
		// information message, an invalid ID gives an error, no selected options gives a message,
		// and an invalid release gives an error. For example, a valid ID with no options shows the
		// option message, and the release is not checked.
		boolean complete = true;
		
		setErrorMessage(null);
		setMessage(null);
		
		if (getPrereqModel().getId().equals("")) { //$NON-NLS-1$
			complete = false;
			setMessage(BBPUiPlugin.getResourceString("i5ProductPrereqWizardPage.specifyProductId")); //$NON-NLS-1$
		} else if (!getPrereqModel().getIdModel().isValid()) {
			complete = false;
			setErrorMessage(getPrereqModel().getIdModel().getErrorMessage());
		} else if (getPrereqModel().getOptionsModel().getChildren("list").size() == 0) { //$NON-NLS-1$
			complete = false;
			setMessage(BBPUiPlugin.getResourceString("i5ProductPrereqWizardPage.specifyOption")); //$NON-NLS-1$
		} else if (!getPrereqModel().getReleaseModel().isValid()) {
			complete = false;
			setErrorMessage(getPrereqModel().getReleaseModel().getErrorMessage());
		}
		
		return complete;
	}
	
	@Override
	public boolean performFinish() {
		// Copies nothing; the caller takes the result from getPrereqModel.
		return true;
	}
	
	/**
	 * Gets the created prereq model.
	 * 
	 * @return the prereq model
	 */
	public I5ProductPrerequisiteModel getPrereqModel() {
		// The first call builds the working copy from the original model inside a new empty DOM
		// document. If the parser cannot be configured, the exception is logged and null is
		// returned.
		if (prereqModel == null) {
			try {
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Document doc = builder.newDocument();
				
				prereqModel = I5ProductPrerequisiteModel.createNewPrereqModel(getOriginalPrereqModel(), doc);
				
				prereqModel.addContentChangeListener(new IContentChangeListener() {
					public void handleContentChange(ContentChangeEvent event) {
						// Defers updateButtons to the display thread so it runs after the change
						// notification has finished, not inside it.
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								updateButtons();
							}
						});
					}
				});
			} catch (ParserConfigurationException e) {
				BBPUiPlugin.getDefault().logException(e);
			}
		}
		
		return prereqModel;
	}

	private void setPrereqModel(I5ProductPrerequisiteModel prereqModel) {
		this.prereqModel = prereqModel;
	}

	private I5ProductPrerequisiteModel getOriginalPrereqModel() {
		return originalPrereqModel;
	}
	
	private void setOriginalPrereqModel(I5ProductPrerequisiteModel originalPrereqModel) {
		this.originalPrereqModel = originalPrereqModel;
	}
	
}
