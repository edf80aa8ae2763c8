package com.ibm.bbp.sdk.ui.activehelp;

import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.wizards.NewBBPProjectWizard;

import org.eclipse.jface.wizard.Wizard;

/**
 * Action used to populate UI with open new BBP Project wizard 
 * links.
 * 
 * 
 *
 */
public class OpenNewBBPProjectWizard extends BBPOpenWizardBase {

	@SuppressWarnings("unused")
	private static final String copyright = "(C) Copyright Sample Vendor 2008.";
	
	/* (non-Javadoc)
	 * @see com.ibm.bbp.sdk.ui.activehelp.BBPOpenWizardBase#createWizard()
	 */
	protected Wizard createWizard() {
		// A new instance is returned each call because the base class opens a fresh dialog on
		// every run.
		return new NewBBPProjectWizard();
	}

	/* (non-Javadoc)
	 * @see com.ibm.bbp.sdk.ui.activehelp.BBPOpenWizardBase#getWizardTitle()
	 */
	protected String getWizardTitle() {
		// The title is looked up under the resource key "newBBPProject".
		return BBPUiPlugin.getResourceString("newBBPProject");		
	}
}
