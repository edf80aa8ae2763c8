/*
 * Collects an external server application's basic details on top of ClientBasicsWizardPage,
 * setting its help ID at construction and its title and description just before the panel is
 * shown. getNextPage builds the ExternalServerApplicationWizardPage once, passing the same edit
 * mode, model and client model, and returns that instance on later calls. getType reports "Thick"
 * for this kind of client.
 */
package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.base.AbstractClientModel;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * Wizard page to capture basic information about an external server application.
 */
public class ExternalServerApplicationBasicsWizardPage extends ClientBasicsWizardPage {

	private final static String copyright = "(C) Copyright Example Vendor 2009."; //$NON-NLS-1$

	private ExternalServerApplicationWizardPage nextPage = null; 

	public ExternalServerApplicationBasicsWizardPage(String pageName, boolean isEditMode, BBPModel bbpModel, AbstractClientModel clientModel) {
		super(pageName, isEditMode, bbpModel, clientModel);
		setHelpID("External_Server_Application_Basics_context");//$NON-NLS-1++
	}

	@Override
	public IWizardPage getNextPage() {
		if(nextPage == null) {
			nextPage = new ExternalServerApplicationWizardPage("externalServerApplicationPage", isEditMode(), getBbpModel(), getClientModel());
			// The wizard is set only when the page is first created; later calls return the page
			// with the wizard it received then.
			nextPage.setWizard(getWizard());
		}

		return nextPage;
	}

	@Override
	public void doPreEnterPanelActions() {
		setTitle(BBPUiPlugin.getResourceString("externalServerBasicsWizardPage.title"));//$NON-NLS-1++
		setDescription(BBPUiPlugin.getResourceString("externalServerBasicsWizardPage.description"));//$NON-NLS-1++
	}

	@Override
	public String getType() {
		return "Thick"; //$NON-NLS-1$
	}
}
