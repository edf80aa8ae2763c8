/*
 * Asks whether a symptom's recommendation is a web link or a fix, using two radio buttons.
 * getNextPage sends the wizard to either the link-display page or the recommendation-properties
 * page, both found by name. On the first entry the choice is taken from the definition's first
 * effect. Once the page has been left, linkSelected keeps the user's choice on later entries. The
 * page has nothing to validate or save.
 */
package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.symptomBuilder.ActionDirective;
import com.ibm.bbp.sdk.models.symptomBuilder.Definition;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.LinkTemplate;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.eec.fef.ui.wizards.EasyWizardPage;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class SymptomMonitorLogFixTypePage extends EasyWizardPage
{
	private static final String copyright = "(C) Copyright IBM Corporation 2009."; //$NON-NLS-1$
	public static final String PAGE_ID = "SymptomMonitorLogFixTypePage"; //$NON-NLS-1$
	
	private BBPModel bbpModel; 
	
	/**
	 * Stored but not read by the code of this page.
	 */
	private final BBPContextEditor contextEditor;
	private final Definition definition;
	
	private Button webLinkButton;
	private Button fixLinkButton;
	/**
	 * False until the page is first exited. While false, each entry sets the buttons again from
	 * the definition.
	 */
	private boolean linkSelected = false;
	
	public SymptomMonitorLogFixTypePage(String pageName, BBPModel bbpModel, Definition definition, BBPContextEditor contextEditor) {
		super(pageName, "Problem_Determination_Results_Recommendations_context"); //$NON-NLS-1$
		this.setBbpModel(bbpModel);
		this.contextEditor = contextEditor;
		this.definition = definition;
	}

    public void doCreateControl(Composite parent) {
		createComposite(parent);
		setTitle(BBPUiPlugin.getResourceString("symptomMonitorLogsWizardFixTypeTitle")); //$NON-NLS-1$
		setDescription(BBPUiPlugin.getResourceString("symptomMonitorLogsWizardFixTypeDescription")); //$NON-NLS-1$
	}
	
	
	private void createComposite(Composite parent) {
		parent.setLayout(GridLayoutFactory.fillDefaults().numColumns(1).equalWidth(false).create());
		parent.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		
		webLinkButton = new Button(parent, SWT.RADIO);
		// Web link is the default before doPostEnterPanelActions reads the definition.
		webLinkButton.setSelection(true);
		webLinkButton.setText(BBPUiPlugin
				.getResourceString("symptomAutomatedTestsWizardResultsRecommendationsFailureChoiceWeb")); //$NON-NLS-1$
		
		fixLinkButton = new Button(parent, SWT.RADIO);
		fixLinkButton.setText(BBPUiPlugin
				.getResourceString("symptomAutomatedTestsWizardResultsRecommendationsFailureChoiceFix")); //$NON-NLS-1$
	}
	
	
	@Override
    public void doPostEnterPanelActions() {
		if (!linkSelected) {
			// Needs the definition to have at least one effect, since only the first one is read.
			ActionDirective ad = definition.getEffects().get(0).getActionDirective();
			LinkTemplate linkTemplate = ad.getLinkTemplate();
			// Fix is chosen only when there is no link template and at least one step template.
			// Every other case selects web link, including when neither is present.
			if ((linkTemplate == null) && (!ad.getStepTemplates().isEmpty())) {
				fixLinkButton.setSelection(true);
				webLinkButton.setSelection(false);
			} else {
				webLinkButton.setSelection(true);
				fixLinkButton.setSelection(false);
			}
		}
	}
	
	@Override
	public boolean doExitPanelActions() {
		// Set before returning, so the next entry keeps the user's choice instead of the
		// definition's.
		linkSelected = true;
		return super.doExitPanelActions();
	}
	
	public IWizardPage getNextPage() {
		// Read each time the wizard asks for the next page, so the radio choice decides the route.
		// Returns null if no page has that name.
		if (webLinkButton.getSelection()) {
			return getWizard().getPage("SymptomAutomatedTestsDisplayLinkPage"); //$NON-NLS-1$
		} else {
			return getWizard().getPage("SymptomAutomatedTestsRecommendationPropertiesPage"); //$NON-NLS-1$
		}
	}

	public boolean doIsPageComplete() {
		// There are no inputs to check. The page is complete unless some message or error message
		// is set.
		if (getMessage() == null && getErrorMessage() == null) {
			return true;
		}
		return false;
	}

	public BBPModel getBbpModel() {
		return bbpModel;
	}

	public void setBbpModel(BBPModel bbpModel) {
		this.bbpModel = bbpModel;
	}
	
	/**
	 * Nothing to write; the choice only affects navigation.
	 */
	public boolean performFinish() {
		return true;
	}

}
