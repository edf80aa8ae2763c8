package com.ibm.bbp.sdk.ui.actions;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.ui.wizards.BBPTestDeploymentWizard;

import org.eclipse.jface.wizard.IWizard;

/**
 * Opens the test deployment wizard on the BBP project the user works on.
 */
public class BBPTestDeploymentAction extends BBPWizardActionSupport {

	private static final String copyright = "(C) Copyright Example Vendor 2008, 2010."; //$NON-NLS-1$

	@Override
	String getMessageSuffix() {
		return "TestDeployment"; //$NON-NLS-1$
	}

	@Override
	IWizard createWizard(BBPSolutionModel bbpSolutionModel, BBPModel bbpModel) {
		return new BBPTestDeploymentWizard(bbpSolutionModel, bbpModel);
	}
}
