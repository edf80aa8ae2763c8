/*
 * Asks the user for a checklist definition's title and description in two bordered text fields,
 * each under its own label. Every edit runs updateButtons, so the wizard checks completeness
 * again. The page is complete only when both trimmed fields are non-empty and the page shows no
 * message or error. The next page is the instructions page, built once on first request with the
 * same model and definition. performFinish writes the trimmed title and description back to the
 * definition.
 */
package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.symptomBuilder.Definition;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPTextComposite;
import com.ibm.bbp.sdk.ui.pages.TroubleShootingSupportPage;
import com.ibm.eec.fef.ui.wizards.EasyWizardPage;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Represents the title and description page of the written checklist wizard
 */
public class SymptomWrittenChecklistTitleDescriptionPage extends EasyWizardPage
{
	private static final String copyright = "(C) Copyright Example Corporation 2009."; //$NON-NLS-1$
	
	private BBPModel bbpModel;

	/**
	 * Built on the first getNextPage call and then reused, so going back and forward keeps the
	 * same instructions page and its edited text.
	 */
	private SymptomWrittenChecklistInstructionsPage nextPage;
	
	private Definition definition;
	
	/**
	 * Passed on unchanged to the instructions page's constructor.
	 */
	private TroubleShootingSupportPage.WizardType wizardType;
	
	private BBPTextComposite titleComposite;
	
	private BBPTextComposite descriptionComposite;
	
	/**
	 * Creates an instance
	 */
	public SymptomWrittenChecklistTitleDescriptionPage(String pageName, BBPModel bbpModel, Definition def, TroubleShootingSupportPage.WizardType type)
	{
		super(pageName, "Problem_Determination_Define_Checklists_Item_context"); //$NON-NLS-1$
		
		setBbpModel(bbpModel);
	
		definition = def;
		wizardType = type;
	}
	
    @Override
    public void doCreateControl(Composite parent)
    {
    	createComposite(parent);
    	
		setTitle(BBPUiPlugin.getResourceString("symptomChecklistWizardTitle")); //$NON-NLS-1$
		setDescription(BBPUiPlugin.getResourceString("symptomChecklistWizardDescription")); //$NON-NLS-1$
	}
	
	private void createComposite(Composite parent)
	{
		// Two columns that need not be equal: each label sits in the left column and its text
		// field takes the rest of the row.
		parent.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).create());
		parent.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

		createTitlePart(parent);
		createDescriptionPart(parent);
	}
	
	private void createTitlePart(Composite pageComposite)
	{
		Label label = new Label(pageComposite, SWT.NONE);
		label.setText(BBPUiPlugin.getResourceString("symptomChecklistWizardDefinitionTitle")); //$NON-NLS-1$
		label.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
		
		titleComposite = new BBPTextComposite(pageComposite, SWT.BORDER, true, false, true);
		titleComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());
		titleComposite.getTextField().setText(definition.getName());
		// The title is limited to 64 characters and the description to 512.
		titleComposite.getTextField().setTextLimit(64);
		
		titleComposite.getTextField().addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent event)
			{
				// Running updateButtons on each edit checks doIsPageComplete again, so the Next
				// and Finish buttons follow the fields' contents.
				updateButtons();
			}
			
		});
		
		// The label is tied to the field through setAccessibleName, so the field is announced with
		// the label's text.
		titleComposite.setAccessibleName(label);
	}

	private void createDescriptionPart(Composite pageComposite)
	{
		Label label = new Label(pageComposite, SWT.NONE);
		label.setText(BBPUiPlugin.getResourceString("symptomChecklistWizardDefinitionDescription")); //$NON-NLS-1$
		label.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());

		descriptionComposite = new BBPTextComposite(pageComposite, SWT.BORDER|SWT.WRAP|SWT.MULTI|SWT.V_SCROLL, true, true, true);
		// The description field grabs the spare space in both directions, with a size hint of 400
		// by 100.
		descriptionComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).hint(400, 100).create());
		descriptionComposite.getTextField().setText(definition.getDescription());
		descriptionComposite.getTextField().setTextLimit(512);

		descriptionComposite.getTextField().addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent event)
			{
				updateButtons();
			}
			
		});

		descriptionComposite.setAccessibleName(label);
	}
	
	@Override
	public IStatus setModelValues()
	{
		return Status.OK_STATUS;
	}
	
	/* (non-Javadoc)
	 * Return the next page in the wizard sequence
	 */
	@Override
	public IWizardPage getNextPage()
	{
		if (nextPage == null)
		{
			nextPage = new SymptomWrittenChecklistInstructionsPage("SymptomWrittenChecklistInstructionsPage", getBbpModel(), definition, wizardType); //$NON-NLS-1$
			nextPage.setWizard(getWizard());
		}
		
		return nextPage;
	}
	
    @Override
    public boolean doIsPageComplete()
    {
	    if (titleComposite.getTextField().getText().trim().length() == 0)
	    	return false;
	    
	    if (descriptionComposite.getTextField().getText().trim().length() == 0)
	    	return false;
	    
	    // Even with both fields filled, any message or error on the page keeps it incomplete.
	    if (getMessage() == null && getErrorMessage() == null)
	    	return true;
	    else
	    	return false;
    }

	/**
	 * @return the bbpModel
	 */
	public BBPModel getBbpModel()
	{
		return bbpModel;
	}

	/**
	 * @param bbpModel the bbpModel to set
	 */
	public void setBbpModel(BBPModel bbpModel)
	{
		this.bbpModel = bbpModel;
	}

    @Override
    public boolean performFinish()
    {
    	// Values are trimmed before they are stored, which matches the trimmed-length checks in
    	// doIsPageComplete.
    	definition.setName(titleComposite.getTextField().getText().trim());
    	definition.setDescription(descriptionComposite.getTextField().getText().trim());

	    return true;
    }
}
