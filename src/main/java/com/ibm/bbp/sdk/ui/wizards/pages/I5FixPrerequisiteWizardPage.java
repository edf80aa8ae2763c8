/*
 * Edits an i5 fix prerequisite through a working copy that getPrereqModel builds lazily from the
 * original model in a new empty DOM document. doCreateControl lays out six label and widget rows,
 * and the shared FEFModelBinder binds each widget to one child model of that copy. A listener on
 * the fix type re-runs updateNecessaryParts, which shows a row only when its child model is
 * attached. doIsPageComplete validates the copy and checks the fields in a fixed order, and any
 * content change in the copy calls updateButtons.
 */
package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.prerequisites.I5FixPrerequisiteModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.prerequisites.I5ProductPrerequisiteModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.prerequisites.I5ProductPrerequisitesOptionsModel;
import com.ibm.bbp.sdk.models.binding.FEFModelBinder;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPComboComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPSpinnerComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPTextComposite;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.events.ContentChangeEvent;
import com.ibm.eec.fef.core.models.events.IContentChangeListener;
import com.ibm.eec.fef.ui.wizards.EasyWizardPage;

import java.util.ArrayList;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class I5FixPrerequisiteWizardPage extends EasyWizardPage {

	private static final String copyright = "(C) Copyright Example Corporation 2008."; //$NON-NLS-1$
	
	/**
	 * Each label is paired with the widget after it, and each pair fills one row of the two-column
	 * grid; updateNecessaryParts hides or shows every pair but the type pair as a unit.
	 */
	private Label typeLabel;
	private BBPComboComposite typeComposite;
	private Label idLabel;
	private BBPTextComposite idComposite;
	private Label levelLabel;
	private BBPSpinnerComposite levelComposite;
	private Label productLabel;
	private BBPComboComposite productComposite;
	private Label optionLabel;
	private BBPComboComposite optionComposite;
	private Label vrmLabel;
	private BBPTextComposite vrmComposite;
	
	/**
	 * Working copy the widgets are bound to; it is null until the first getPrereqModel call, and
	 * originalModel is only read to create it.
	 */
	private I5FixPrerequisiteModel prereqModel;
	private I5FixPrerequisiteModel originalModel;
	private BBPModel bbpModel;
	
	// Binds the widgets to the prerequisite model so no extra listeners are needed.
	private FEFModelBinder modelBinder = new FEFModelBinder();
	
	/**
	 * One column for labels and one for the input widgets.
	 */
	private static final int NUM_COLUMNS = 2;
	
	/**
	 * Width hint for every input widget, so the grabbing column starts at this width.
	 */
	private static final int DEFAULT_COMPOSITE_WIDTH = 300;
	
	/**
	 * Kept so updateNecessaryParts can lay out the rows again after changing visibility.
	 */
	private Composite parent;
	
	/**
	 * Guards updateNecessaryParts, which reads the label and widget fields; they stay null until
	 * every create method has run.
	 */
	private boolean pageInitialized = false;
	
	/**
	 * The constructor
	 * @param pageName
	 * @param originalModel The model to start from
	 * @param bbpModel The BBP model
	 */
	public I5FixPrerequisiteWizardPage(String pageName, I5FixPrerequisiteModel originalModel, BBPModel bbpModel) {
		super(pageName, "I5_Prerequisites_Add_Fix_context"); //$NON-NLS-1$
		setTitle(BBPUiPlugin.getResourceString("i5FixPrereqWizardPage.title")); //$NON-NLS-1$
		setDescription(BBPUiPlugin.getResourceString("i5FixPrereqWizardPage.description")); //$NON-NLS-1$
		
		// Both setters must run before the first getPrereqModel call, since that call reads both
		// fields to build the working copy.
		setOriginalModel(originalModel);
		setBbpModel(bbpModel);
	}

	/**
	 * {@inheritDoc}
	 */
	public void doCreateControl(Composite parent) {
		this.parent = parent;
		
		parent.setLayout(new GridLayout(NUM_COLUMNS, false));
		parent.setLayoutData(GridDataFactory
                .fillDefaults()
                .grab(true, true)
                .create());
		
		// The order of these calls is the row order, because each one adds a label and then a
		// widget to the two-column grid.
		createTypePart(parent);
		createIdPart(parent);
		createLevelPart(parent);
		createProductPart(parent);
		createOptionPart(parent);
		createVrmPart(parent);
		
		// Set only once every widget exists, so the listener registered below and the call that
		// follows can safely touch them.
		pageInitialized = true;

		// Only the fix type is watched, because the rows shown depend on it: after a type change,
		// updateNecessaryParts reads isAttached on the other child models.
		final IContentChangeListener changeListener = new IContentChangeListener() {
			public void handleContentChange(ContentChangeEvent event) {
				updateNecessaryParts();
			}
		};
		getPrereqModel().getFixTypeModel().addContentChangeListener(changeListener);
		// Removes the listener when the page widgets go away, so fix type changes no longer reach
		// updateNecessaryParts and disposed labels.
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				getPrereqModel().getFixTypeModel().removeContentChangeListener(changeListener);
			}
		});
		
		// First pass sets the rows for the fix type the working copy starts with.
		updateNecessaryParts();
	}
	
	/**
	 * For each optional row, sets visibility and GridData.exclude together; exclude takes the
	 * hidden row out of the layout so it leaves no gap. The casts rely on the create methods
	 * having set GridData on every label and widget.
	 */
	private void updateNecessaryParts() {
		if (pageInitialized) {
			String fixType = getPrereqModel().getFixType();
			
			// The ID row appears once any fix type is stored; an empty fix type hides it.
			boolean showId = !fixType.equals(""); //$NON-NLS-1$
			idLabel.setVisible(showId);		
			((GridData)idLabel.getLayoutData()).exclude = !showId;
			idComposite.setVisible(showId);
			((GridData)idComposite.getLayoutData()).exclude = !showId;
			
			boolean showProduct = getPrereqModel().getProductIdModel().isAttached();
			productLabel.setVisible(showProduct);		
			((GridData)productLabel.getLayoutData()).exclude = !showProduct;
			productComposite.setVisible(showProduct);
			((GridData)productComposite.getLayoutData()).exclude = !showProduct;
			
			boolean showLevel = getPrereqModel().getLevelModel().isAttached();
			levelLabel.setVisible(showLevel);		
			((GridData)levelLabel.getLayoutData()).exclude = !showLevel;
			levelComposite.setVisible(showLevel);
			((GridData)levelComposite.getLayoutData()).exclude = !showLevel;
			
			boolean showOption = getPrereqModel().getOptionModel().isAttached();
			optionLabel.setVisible(showOption);		
			((GridData)optionLabel.getLayoutData()).exclude = !showOption;
			optionComposite.setVisible(showOption);
			((GridData)optionComposite.getLayoutData()).exclude = !showOption;
			
			boolean showVrm = getPrereqModel().getVrmModel().isAttached();
			vrmLabel.setVisible(showVrm);		
			((GridData)vrmLabel.getLayoutData()).exclude = !showVrm;
			vrmComposite.setVisible(showVrm);
			((GridData)vrmComposite.getLayoutData()).exclude = !showVrm;
			
			// SINGLE gets the release text and GROUP the i5 release text; any other type leaves
			// the label text unchanged, which is empty if neither has been set yet.
			if (showVrm) {
				// The release label depends on the fix type
				if (fixType.equals("SINGLE")) { //$NON-NLS-1$
					vrmLabel.setText(BBPUiPlugin.getResourceString("i5FixPrereqWizardPage.release")); //$NON-NLS-1$
				} else {
					if (fixType.equals("GROUP")) { //$NON-NLS-1$
						vrmLabel.setText(BBPUiPlugin.getResourceString("i5FixPrereqWizardPage.i5Release")); //$NON-NLS-1$
					}
				}
			}
			
			// Lays the rows out again so excluded rows collapse and rows that reappear get their
			// space back.
			parent.layout(true);
		}
	}
	
	/**
	 * Builds a read-only combo that shows localized fix type names but stores the codes
	 * CUMULATIVE, SINGLE or GROUP in the fix type model.
	 */
	private void createTypePart(Composite parent) {
		typeLabel = new Label(parent, SWT.NONE);
		typeLabel.setText(BBPUiPlugin.getResourceString("i5FixPrereqWizardPage.fixType")); //$NON-NLS-1$
		typeLabel.setLayoutData(GridDataFactory
				.fillDefaults()
				.create());
		
		final String cumulativeFix = BBPModelsPlugin.getResourceString("cumulativeFix"); //$NON-NLS-1$
		final String singleFix = BBPModelsPlugin.getResourceString("singlePtf"); //$NON-NLS-1$
		final String ptfGroup = BBPModelsPlugin.getResourceString("ptfGroup"); //$NON-NLS-1$
		
		typeComposite = new BBPComboComposite(
				parent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER, true, false, true) {
			/**
			 * {@inheritDoc}
			 */
			public String doGetValueToDisplay(String value) {
				// A stored value that is none of the three codes, after trimming, is shown as
				// empty text.
				String displayName = ""; //$NON-NLS-1$
				
				if (value.trim().equals("CUMULATIVE")) { //$NON-NLS-1$
					displayName = cumulativeFix;
				} else if (value.trim().equals("SINGLE")) { //$NON-NLS-1$
					displayName = singleFix;
				} else if (value.trim().equals("GROUP")) { //$NON-NLS-1$
					displayName = ptfGroup;
				}
				
				return displayName;
			}
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public String doGetValueToStore(int selectedIndex, String currentText) {
				// Maps by the text shown, not the index: picking the singlePtf text stores
				// "SINGLE", and text that matches none of the three stores "".
				String valueToStore = ""; //$NON-NLS-1$
				
				if (currentText.equals(cumulativeFix)) {
					valueToStore = "CUMULATIVE"; //$NON-NLS-1$
				} else if (currentText.equals(singleFix)) {
					valueToStore = "SINGLE"; //$NON-NLS-1$
				} else if (currentText.equals(ptfGroup)) {
					valueToStore = "GROUP"; //$NON-NLS-1$
				}
				return valueToStore;
			}
		};
		typeComposite.setShowErrorMessages(false);
		typeComposite.setLayoutData(GridDataFactory
				.fillDefaults()
				.grab(true, false)
				.hint(DEFAULT_COMPOSITE_WIDTH, SWT.DEFAULT)
				.create());
		// The item order here is the order in the drop-down; doGetValueToStore ignores the index,
		// so reordering does not change the stored codes.
		typeComposite.getCombo().setItems(new String[] { cumulativeFix, singleFix, ptfGroup });
		// Binding after the items are set lets the combo show the current model value among them.
		modelBinder.bind(typeComposite, getPrereqModel().getFixTypeModel());
	}	
	
	private void createIdPart(Composite parent) {
		idLabel = new Label(parent, SWT.NONE);
		idLabel.setText(BBPUiPlugin.getResourceString("i5FixPrereqWizardPage.fixId")); //$NON-NLS-1$
		idLabel.setLayoutData(GridDataFactory
				.fillDefaults()
				.create());
		
		idComposite = new BBPTextComposite(
				parent, SWT.BORDER, true, false, true);
		idComposite.setShowErrorMessages(false);
		idComposite.setLayoutData(GridDataFactory
				.fillDefaults()
				.grab(true, false)
				.hint(DEFAULT_COMPOSITE_WIDTH, SWT.DEFAULT)
				.create());
		
		modelBinder.bind(idComposite, getPrereqModel().getIdModel());
	}	
	
	private void createLevelPart(Composite parent) {
		levelLabel = new Label(parent, SWT.NONE);
		levelLabel.setText(BBPUiPlugin.getResourceString("i5FixPrereqWizardPage.fixLevel")); //$NON-NLS-1$
		levelLabel.setLayoutData(GridDataFactory
				.fillDefaults()
				.create());
		
		levelComposite = new BBPSpinnerComposite(
				parent, SWT.BORDER, true, false, true);
		// Keeps the level between 1 and 9999 in the widget.
		levelComposite.getSpinner().setMinimum(1);
		levelComposite.getSpinner().setMaximum(9999);
		levelComposite.setShowErrorMessages(false);
		levelComposite.setLayoutData(GridDataFactory
				.fillDefaults()
				.grab(true, false)
				.hint(DEFAULT_COMPOSITE_WIDTH, SWT.DEFAULT)
				.create());
		// An empty level is written as "1" straight into the DOM element before binding, so the
		// model and the spinner, whose minimum is 1, agree from the start.
		if (getPrereqModel().getLevel().equals("")) { //$NON-NLS-1$
			// Not yet set.  Make default 1
			DOMHelper.setElementText((Element)getPrereqModel().getLevelModel().getNode(), "1"); //$NON-NLS-1$
		}
		modelBinder.bind(levelComposite, getPrereqModel().getLevelModel());
	}	
	
	private void createProductPart(Composite parent) {
		productLabel = new Label(parent, SWT.NONE);
		productLabel.setText(BBPUiPlugin.getResourceString("i5FixPrereqWizardPage.productId")); //$NON-NLS-1$
		productLabel.setLayoutData(GridDataFactory
				.fillDefaults()
				.create());
		
		// Without READ_ONLY the user may type a product ID that is not in the suggestion list.
		productComposite = new BBPComboComposite(
				parent, SWT.DROP_DOWN | SWT.BORDER, true, false, true);
		productComposite.setShowErrorMessages(false);
		productComposite.setLayoutData(GridDataFactory
				.fillDefaults()
				.grab(true, false)
				.hint(DEFAULT_COMPOSITE_WIDTH, SWT.DEFAULT)
				.create());
		
		// Suggestions come from the product prerequisites already defined in the BBP model, and
		// only those whose ID model reports valid are used.
		Vector<I5ProductPrerequisiteModel> productModels = getBbpModel().getI5PrerequisitesModel().getProductPrerequisitesModel().getChildren("list"); //$NON-NLS-1$
		ArrayList<String> productIdList = new ArrayList<String>();
		String id;
		for (I5ProductPrerequisiteModel model : productModels) {
			// See if it is valid first
			if (model.getIdModel().isValid()) {
				id = model.getId();
				// Only the first hyphen is removed: "ABC-1234" becomes "ABC1234", while
				// "A-B-12345" becomes "AB-12345" and is then rejected below.
				id = id.replaceFirst("-", ""); //$NON-NLS-1$ //$NON-NLS-2$
				// Only IDs of exactly seven letters or digits are listed; duplicates are kept as
				// they are.
				if (id.matches("[0-9a-zA-Z]{7}")) { //$NON-NLS-1$
					productIdList.add(id);
				}
			}
		}
		productComposite.getCombo().setItems(productIdList.toArray(new String[0]));
		
		modelBinder.bind(productComposite, getPrereqModel().getProductIdModel());
	}	
	
	private void createOptionPart(Composite parent) {
		optionLabel = new Label(parent, SWT.NONE);
		optionLabel.setText(BBPUiPlugin.getResourceString("i5FixPrereqWizardPage.option")); //$NON-NLS-1$
		optionLabel.setLayoutData(GridDataFactory
				.fillDefaults()
				.create());
		
		// A read-only combo limits the option to the listed values.
		optionComposite = new BBPComboComposite(
				parent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER, true, false, true);
		
		// Set the valid allowed values.  Don't by default set any.
		optionComposite.getCombo().setItems(I5ProductPrerequisitesOptionsModel.VALID_OPTIONS);
		
		optionComposite.setShowErrorMessages(false);
		optionComposite.setLayoutData(GridDataFactory
				.fillDefaults()
				.grab(true, false)
				.hint(DEFAULT_COMPOSITE_WIDTH, SWT.DEFAULT)
				.create());
		
		modelBinder.bind(optionComposite, getPrereqModel().getOptionModel());
	}	
	
	private void createVrmPart(Composite parent) {
		// The label starts with no text; updateNecessaryParts sets it from the fix type when the
		// row is shown.
		vrmLabel = new Label(parent, SWT.NONE);
		// Label text is set depending on fix type
		vrmLabel.setLayoutData(GridDataFactory
				.fillDefaults()
				.create());
		
		vrmComposite = new BBPTextComposite(
				parent, SWT.BORDER, true, false, true);
		vrmComposite.setShowErrorMessages(false);
		vrmComposite.setLayoutData(GridDataFactory
				.fillDefaults()
				.grab(true, false)
				.hint(DEFAULT_COMPOSITE_WIDTH, SWT.DEFAULT)
				.create());
		
		modelBinder.bind(vrmComposite, getPrereqModel().getVrmModel());
	}	
	
	/**
	 * {@inheritDoc}
	 */
	public boolean doIsPageComplete() {
		// Completeness starts as true and the first failing field turns it false; each later
		// check, apart from the product warning update, is skipped once it is false, so only one
		// message is shown.
		boolean complete = true;
		setErrorMessage(null);
		setMessage(null);
		
		// Validation and requiredness are refreshed first, so the isValid and isAttached calls
		// below reflect the current content.
		getPrereqModel().validate();
		getPrereqModel().updateRequiredness();
		
		// Check the fix type first
		if (getPrereqModel().getFixType().equals("")) { //$NON-NLS-1$
			complete = false;
			setMessage(BBPUiPlugin.getResourceString("i5FixPrereqWizardPage.specifyType")); //$NON-NLS-1$
		} else {
			if (!getPrereqModel().getFixTypeModel().isValid()) {
				complete = false;
				setErrorMessage(getPrereqModel().getFixTypeModel().getErrorMessage());
			}
			// ID
			else if (getPrereqModel().getFixId().equals("")) { //$NON-NLS-1$
				complete = false;
				setMessage(BBPUiPlugin.getResourceString("i5FixPrereqWizardPage.specifyFixId")); //$NON-NLS-1$
			} else {
				if (!getPrereqModel().getIdModel().isValid()) {
					complete = false;
					setErrorMessage(getPrereqModel().getIdModel().getErrorMessage());
				}
			}
		}
		
		// Level
		if (complete && getPrereqModel().getLevelModel().isAttached()) {
			if (getPrereqModel().getLevel().equals("")) { //$NON-NLS-1$
				complete = false;
				setMessage(BBPUiPlugin.getResourceString("i5FixPrereqWizardPage.specifyLevel")); //$NON-NLS-1$
			} else {
				if (!getPrereqModel().getLevelModel().isValid()) {
					complete = false;
					setErrorMessage(getPrereqModel().getLevelModel().getErrorMessage());
				}
			}
		}
		
		// Product
		if (getPrereqModel().getProductIdModel().isAttached()) {
			// Warning state is cleared each time and set again only if the check below finds a
			// message.
			productComposite.setShowErrorMessages(false);
			productComposite.hideWarning();
			if (complete) {
				if (getPrereqModel().getProductId().equals("")) { //$NON-NLS-1$
					complete = false;
					setMessage(BBPUiPlugin.getResourceString("i5FixPrereqWizardPage.specifyProductId")); //$NON-NLS-1$
				} else {
					if (!getPrereqModel().getProductIdModel().isValid()) {
						complete = false;
						setErrorMessage(getPrereqModel().getProductIdModel().getErrorMessage());
					}
				}
			}
			// Update warnings
			if (getPrereqModel().getProductIdModel().isValid()) {
				if (getPrereqModel().getProductIdModel().getValidator().getErrorMessage() != null
						&& !getPrereqModel().getProductIdModel().getValidator().getErrorMessage().trim().equals("")) { //$NON-NLS-1$
					productComposite.setShowErrorMessages(true);
					productComposite.setErrorMessage(getPrereqModel().getProductIdModel().getValidator().getErrorMessage());
					productComposite.showWarning();
				}
			}
		}
		
		// Option
		if (complete && getPrereqModel().getOptionModel().isAttached()) {
			if (getPrereqModel().getOption().equals("")) { //$NON-NLS-1$
				complete = false;
				setMessage(BBPUiPlugin.getResourceString("i5FixPrereqWizardPage.specifyOption")); //$NON-NLS-1$
			} else {
				if (!getPrereqModel().getOptionModel().isValid()) {
					complete = false;
					setErrorMessage(getPrereqModel().getOptionModel().getErrorMessage());
				}
			}
		}
		
		// VRM
		if (complete && getPrereqModel().getVrmModel().isAttached()) {
			if (getPrereqModel().getVrm().equals("")) { //$NON-NLS-1$
				complete = false;
				setMessage(BBPUiPlugin.getResourceString("i5FixPrereqWizardPage.specifyRelease")); //$NON-NLS-1$
			} else {
				if (!getPrereqModel().getVrmModel().isValid()) {
					complete = false;
					setErrorMessage(getPrereqModel().getVrmModel().getErrorMessage());
				}
			}
		}
		
		return complete;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean performFinish() {
		// Does no work itself; the edited content stays in the working copy returned by
		// getPrereqModel.
		return true;
	}
	
	private I5FixPrerequisiteModel getOriginalModel() {
		return originalModel;
	}

	private void setOriginalModel(I5FixPrerequisiteModel originalModel) {
		this.originalModel = originalModel;
	}

	/**
	 * Creates the working copy on first use from the original model and the product prerequisites
	 * in a new empty Document, and adds a listener that calls updateButtons on every content
	 * change. If no DocumentBuilder can be created, the exception is logged and null is returned.
	 */
	public I5FixPrerequisiteModel getPrereqModel() {
		if (prereqModel == null) {
			try {
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Document doc = builder.newDocument();
				prereqModel = I5FixPrerequisiteModel.createNewPrereqModel(getOriginalModel(), 
						getBbpModel().getI5PrerequisitesModel().getProductPrerequisitesModel(), doc);
				prereqModel.addContentChangeListener(new IContentChangeListener() {
					public void handleContentChange(ContentChangeEvent event) {
						updateButtons();
					}
				});
			} catch (ParserConfigurationException e) {
				BBPUiPlugin.getDefault().logException(e);
			}
		}
		return prereqModel;
	}

	private BBPModel getBbpModel() {
		return bbpModel;
	}

	private void setBbpModel(BBPModel bbpModel) {
		this.bbpModel = bbpModel;
	}
	
}
