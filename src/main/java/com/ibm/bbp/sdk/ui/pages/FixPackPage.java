package com.ibm.bbp.sdk.ui.pages;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.fixpack.FixPackModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.fixpack.FixReadmeModel;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPBooleanComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPComboComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPTextComposite;
import com.ibm.eec.fef.core.models.events.ContentChangeEvent;
import com.ibm.eec.fef.core.models.events.IContentChangeListener;
import com.ibm.eec.fef.core.models.events.IValidationChangeListener;
import com.ibm.eec.fef.core.models.events.ValidationChangeEvent;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;

/**
 * This is the implementation of the
 * "Fix Pack Information" page.
 */
public class FixPackPage extends BBPEditorPage {

	private static final String copyright = "(C) Copyright IBM Corporation 2008, 2009.";//$NON-NLS-1$
	private static final int NUM_COLUMNS = 3;
	/**
	 * Both patterns are in one filter entry separated by semicolons, so the dialog shows .html and
	 * .htm files together.
	 */
	private static final String README_FILTER = "*.html;*.htm;"; //$NON-NLS-1$
	
	/**
	 * Constructor.
	 */
	public FixPackPage(BBPContextEditor editor) 
	{
		super(editor);
		// This ID selects the context help shown for this page.
		setHelpID("Fix_Pack_Information_context");
	}
	
	/**
	 * Create this page's content.
	 */
	@Override
	public void doCreateControl(Composite parent)
	{
		Composite pageComposite = new Composite(parent, SWT.NONE);
		pageComposite.setLayout(GridLayoutFactory.fillDefaults() //
				.numColumns(NUM_COLUMNS) //
				.margins(0, 3) //
				.create()); //
		pageComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		// Each part adds exactly NUM_COLUMNS cells per row (label, widget, filler), so the call
		// order here is the top-to-bottom row order of the page.
		createFixPackageNamePart(pageComposite);
		createFixPackageDescriptionPart(pageComposite);
		createInstallActionPart(pageComposite);
		createFixReadmePart(pageComposite);
		createMaintenanceAgreementPart(pageComposite);
	}
	
	/*
	 * Advanced setup options for fix pack name
	 */
	private void createFixPackageNamePart(Composite pageComposite) {
		// Fix Package Name
		//
		Label label = new Label(pageComposite, SWT.NONE);
		label.setText(BBPUiPlugin.getResourceString("fixPack.name")); //$NON-NLS-1$
		label.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING,
				SWT.BEGINNING).create());

		BBPTextComposite textComposite = new BBPTextComposite(pageComposite,
				SWT.BORDER, true, false, true);
		textComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true,
				false).create());

		// The label below is used to size the page properly
		new Label(pageComposite, SWT.NONE);

		textComposite.setAccessibleName(label);
		getEditor().getFEFModelBinder().bind(textComposite,
				getFixPackModel().getFixPackageNameModel());
	}
	
	/*
	 * Advanced setup options for fix pack description
	 */
	private void createFixPackageDescriptionPart(Composite pageComposite) {
		// Advanced Setup Description
		//
		Label label = new Label(pageComposite, SWT.NONE);
		label.setText(BBPUiPlugin.getResourceString("fixPack.description")); //$NON-NLS-1$
		// span(1, NUM_COLUMNS) spans one column and three rows, so the label, text and filler
		// below all take three rows of the three-column grid.
		label.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING,
				SWT.BEGINNING).span(1, NUM_COLUMNS).create());

		BBPTextComposite textComposite = new BBPTextComposite(pageComposite,
				SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL, true, true,
				true);
		// A height hint of 100 gives the multi-line text a fixed starting height instead of one
		// line.
		textComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true,
				false).span(1, NUM_COLUMNS).hint(-1, 100).create());

		// The two lines below are used to size the page properly
		Label dummyLabel = new Label(pageComposite, SWT.NONE);
		// This filler must span the same three rows as the label and text, or the next part's row
		// would shift by one cell.
		dummyLabel.setLayoutData(GridDataFactory.fillDefaults().align(
				SWT.BEGINNING, SWT.BEGINNING).span(1, NUM_COLUMNS).create());

		textComposite.setAccessibleName(label);
		getEditor().getFEFModelBinder().bind(textComposite,
				getFixPackModel().getFixPackageDescriptionModel());
	}
	
	/*
	 * Advanced setup options for fix pack readme file
	 */
	private void createFixReadmePart(Composite pageComposite) {
		// The readme file (BBPTextComposite)
		
		Label readmeLabel = new Label(pageComposite, SWT.NONE);
		
		// This choice of i5 or x86 must match getFixReadmeModel and getReadmeDirectory, so the
		// label, the bound model and the import folder all refer to the same platform.
		if(BBPCoreUtilities.isBbpI5Context(getEditor().getContext()))
			readmeLabel.setText(BBPUiPlugin.getResourceString("fixPack.iReadme")); //$NON-NLS-1$	
		else
			readmeLabel.setText(BBPUiPlugin.getResourceString("fixPack.x86Readme")); //$NON-NLS-1$			
		readmeLabel.setLayoutData(GridDataFactory.fillDefaults().align(
				SWT.BEGINNING, SWT.BEGINNING).create());

		final BBPTextComposite readmeComposite = new BBPTextComposite(pageComposite,
				SWT.BORDER, true, false, false);
		readmeComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true,false).create());

		// The browse button is the third cell of the readme row, so this row needs no filler
		// label.
		Button browseButton = new Button(pageComposite, SWT.PUSH);
		browseButton
				.setText(BBPUiPlugin.getResourceString("browse")); //$NON-NLS-1$			
		browseButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
		browseButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				String file = null;
	
				FileDialog fd = new FileDialog(getShell());
				String filter[] = { README_FILTER };
				fd.setFilterExtensions(filter);

				// open() returns null when the dialog is cancelled, and then nothing is imported
				// or changed.
				file = fd.open();
	
				if (file != null) {
					// The chosen file is copied into the platform's readme folder of the project,
					// so the field only needs the bare file name.
					BBPCoreUtilities.importFileToProject(file, getReadmeDirectory(), 
							getProject(), true);
					// Set only the file name in the text field
					readmeComposite.getTextField().setText(new File(file).getName());
				}
			}
		});
		
		// Show Readme File Before and After Install Action 
		
		Label showReadmeBeforeLabel = new Label(pageComposite, SWT.NONE);
		showReadmeBeforeLabel.setText(BBPUiPlugin
				.getResourceString("fixPack.showReadmeBefore")); //$NON-NLS-1$		
		
		final BBPBooleanComposite showReadmeBeforeComposite = new BBPBooleanComposite(pageComposite,
				SWT.CHECK, true, false, false);
		showReadmeBeforeComposite.setAccessibleName(showReadmeBeforeLabel);
		getEditor().getFEFModelBinder().bind(showReadmeBeforeComposite,
				getFixReadmeModel().getPreInstallModel());
		
		// Dummy for layout
		new Label(pageComposite, SWT.NONE);
		
		Label showReadmeAfterLabel = new Label(pageComposite, SWT.NONE);
		showReadmeAfterLabel.setText(BBPUiPlugin
				.getResourceString("fixPack.showReadmeAfter")); //$NON-NLS-1$		
		
		final BBPBooleanComposite showReadmeAfterComposite = new BBPBooleanComposite(pageComposite,
				SWT.CHECK, true, false, false);
		showReadmeAfterComposite.setAccessibleName(showReadmeAfterLabel);
		getEditor().getFEFModelBinder().bind(showReadmeAfterComposite,
				getFixReadmeModel().getPostInstallModel());
		
		// Dummy for layout
		new Label(pageComposite, SWT.NONE);
		
		// The readme name model is bound only after both check boxes exist, because its listeners
		// below update those boxes.
		readmeComposite.setAccessibleName(readmeLabel);
		getEditor().getFEFModelBinder().bind(readmeComposite,
				getFixReadmeModel().getNameModel());		
		
		// Code to deal with the check box state
		
		final IValidationChangeListener validationChangeListener = new IValidationChangeListener() {
			public void handleValidationChange(final ValidationChangeEvent event) {
		        // Update the enablement of the check boxes
				updateReadmeRadioButtons(showReadmeBeforeComposite, showReadmeAfterComposite);
			}
		};

		final IContentChangeListener contentChangeListener = new IContentChangeListener() {
			public void handleContentChange(final ContentChangeEvent event) {
		        // Update the enablement of the check boxes
				updateReadmeRadioButtons(showReadmeBeforeComposite, showReadmeAfterComposite);
			}
		};
		
		// Add listener to the model so we can update the GUI when properties change.
		getFixReadmeModel().getNameModel().addValidationChangeListener(validationChangeListener);
		getFixReadmeModel().getNameModel().addContentChangeListener(contentChangeListener);
		
		// The listeners sit on the readme name model, which outlives this page, so they are
		// removed when the page composite is disposed; without this, model changes would keep
		// calling into disposed widgets.
		pageComposite.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				// Remove the listener from the model when the composite is disposed.
				getFixReadmeModel().getNameModel().removeValidationChangeListener(validationChangeListener);
				getFixReadmeModel().getNameModel().removeContentChangeListener(contentChangeListener);
			}
		});
		
		// Make sure the buttons are correct
		updateReadmeRadioButtons(showReadmeBeforeComposite, showReadmeAfterComposite);
	}
	
	/**
	 * Synch up the enablement of the readme check boxes. They only get enabled if the model
	 * contains valid readme file data.
	 */
	private void updateReadmeRadioButtons(BBPBooleanComposite showReadmeBeforeComposite, BBPBooleanComposite showReadmeAfterComposite)
	{
		// The widgets could have been disposed at any time
		if(showReadmeBeforeComposite.isDisposed())
			return;
		
		// Only allow the check boxes when the model contains data for the readme
		if(getFixReadmeModel().getName().equals("") || !getFixReadmeModel().getNameModel().isValid()) { //$NON-NLS-1$
			// The boxes are disabled whenever there is no readme name or the name fails
			// validation, so before and after flags cannot be set for a missing readme.
			showReadmeBeforeComposite.setEnabled(false);
			showReadmeAfterComposite.setEnabled(false);
		}
		else if(getFixReadmeModel().getNameModel().isValid()) {
			showReadmeBeforeComposite.setEnabled(true);
			showReadmeAfterComposite.setEnabled(true);
		}
	}
	
	/*
	 * Advanced setup options for fix pack installation action
	 */
	private void createInstallActionPart(Composite pageComposite) {
		// Fix pack installation action
		//
		Label label = new Label(pageComposite, SWT.NONE);
		label.setText(BBPUiPlugin
				.getResourceString("fixPack.installationAction")); //$NON-NLS-1$
		label.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING,
				SWT.BEGINNING).create());

		final BBPComboComposite comboComposite = new BBPComboComposite(
				pageComposite, SWT.DROP_DOWN | SWT.READ_ONLY, true, false, true) {
			
			// This maps a stored keyword to its localized text; any value other than none, restart
			// or stop is shown as an empty string.
			public String doGetValueToDisplay(String value) {
				String showValue = ""; //$NON-NLS-1$
				if (value.equals("none"))  //$NON-NLS-1$
					showValue = BBPUiPlugin.getResourceString("fixPack.none"); //$NON-NLS-1$
				else if (value.equals("restart")) //$NON-NLS-1$					
					showValue = BBPUiPlugin
							.getResourceString("fixPack.restart"); //$NON-NLS-1$
				else if (value.equals("stop")) //$NON-NLS-1$
					showValue = BBPUiPlugin.getResourceString("fixPack.stop"); //$NON-NLS-1$

				return showValue;
			}

			@Override
			public String doGetValueToStore(int index, String text) {
				// The index is ignored and the localized text is compared instead, so the combo
				// items must use the same resource strings; any unmatched text is stored as an
				// empty string.
				String value = ""; //$NON-NLS-1$
				if (text.equals(BBPUiPlugin.getResourceString("fixPack.none"))) //$NON-NLS-1$
					value = "none"; //$NON-NLS-1$					
				else if (text.equals(BBPUiPlugin.getResourceString("fixPack.restart"))) //$NON-NLS-1$
					value = "restart"; //$NON-NLS-1$
				else if (text.equals(BBPUiPlugin.getResourceString("fixPack.stop"))) //$NON-NLS-1$
					value = "stop"; //$NON-NLS-1$

				return value;
			}
		};
		
		comboComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		// The items use the same three resource keys as the two mapping methods above, so a new
		// action needs an entry in all three places.
		comboComposite.getCombo().setItems(new String[]{
				BBPUiPlugin.getResourceString("fixPack.none"), //$NON-NLS-1$
				BBPUiPlugin.getResourceString("fixPack.restart"), //$NON-NLS-1$
				BBPUiPlugin.getResourceString("fixPack.stop") }); //$NON-NLS-1$
		
		// Dummy for alignment
		new Label(pageComposite, SWT.NONE);
		
		comboComposite.setAccessibleName(label);
		getEditor()
				.getFEFModelBinder()
				.bind(comboComposite, getFixPackModel().getInstallActionModel());

	}
	
	/*
	 * Advanced setup options for maintenance agreement
	 */
	public void createMaintenanceAgreementPart(Composite pageComposite) {
		Label label = new Label(pageComposite, SWT.NONE);
		label.setText(BBPUiPlugin
				.getResourceString("fixPack.maintenance")); //$NON-NLS-1$
		label.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING,
				SWT.BEGINNING).create());

		BBPBooleanComposite booleanComposite = new BBPBooleanComposite(
				pageComposite, SWT.NONE, true, false, true);
		booleanComposite.setLayoutData(GridDataFactory.fillDefaults().grab(
				true, false).create());

		booleanComposite.setAccessibleName(label);
		getEditor().getFEFModelBinder().bind(booleanComposite,
				getFixPackModel().getEntitlementModel());

		// Dummy for layout
		new Label(pageComposite, SWT.NONE);
	}
	
	
	/**
	 * Navigator item intializations.
	 */
	@Override
	public void initializeNavigatorItem() 
	{
		// These are the same models the parts above bind. A model bound on this page but not added
		// here is not tracked for the navigator item.
		getModelTracker().addModel(getFixPackModel().getFixPackageNameModel());
		getModelTracker().addModel(getFixPackModel().getFixPackageDescriptionModel());
		getModelTracker().addModel(getFixReadmeModel().getNameModel());
		getModelTracker().addModel(getFixReadmeModel().getPreInstallModel());
		getModelTracker().addModel(getFixReadmeModel().getPostInstallModel());
		getModelTracker().addModel(getFixPackModel().getInstallActionModel());
		getModelTracker().addModel(getFixPackModel().getEntitlementModel());
	}	
	
	/*
	 * Convenience method to get the BBP model.
	 */
	private BBPModel getBbpModel() 
	{
		// The BBP model is looked up in the editor's model context by its class name.
		return (BBPModel) getEditor().getModelContext().getModel(
				BBPModel.class.getName());
	}

	/*
	 * Returns the Fix Pack model of the BBP model.
	 */
	private FixPackModel getFixPackModel() 
	{
		return this.getBbpModel().getFixPackModel();
	}

	/*
	 * Returns the Fix Readme model for the currently selected platform.
	 */
	private FixReadmeModel getFixReadmeModel() 
	{
		// x86 is the default, and i5 replaces it only in an i5 context.
		FixReadmeModel model =  getFixPackModel().getX86FixReadmeModel();
		// For i5 contexts use the i5 readme
		if(BBPCoreUtilities.isBbpI5Context(getEditor().getContext()))
			model = getFixPackModel().getI5FixReadmeModel();
		
		return model;
	}

	/*
	 * Returns the directory where the readme files goes in the project
	 */
	private String getReadmeDirectory()
	{
		// The path is relative to the project root and ends with a slash. It follows the same i5
		// test as getFixReadmeModel.
		String dir = "bbp/fixReadme/x86/"; //$NON-NLS-1$
		// For i5 contexts use the i5 directory
		if(BBPCoreUtilities.isBbpI5Context(getEditor().getContext()))
			dir = "bbp/fixReadme/i5/"; //$NON-NLS-1$
		
		return dir;
	}
	
	/**
	 * Convenience method to get the project.
	 */
	private IProject getProject() 
	{
		// The target project is the one that holds the BBP model's file.
		return getBbpModel().getFile().getProject();
	}
	
}
