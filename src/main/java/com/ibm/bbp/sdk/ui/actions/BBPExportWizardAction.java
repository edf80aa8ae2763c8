package com.ibm.bbp.sdk.ui.actions;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.ui.wizards.BBPExportWizard;

import org.eclipse.jface.wizard.IWizard;

/**
 * Opens the package export wizard on the BBP project the user works on.
 */
public class BBPExportWizardAction extends BBPWizardActionSupport {

	private static final String copyright = "(C) Copyright Example Vendor 2008, 2010."; //$NON-NLS-1$

	@Override
	String getMessageSuffix() {
		return ""; //$NON-NLS-1$
	}

	@Override
	IWizard createWizard(BBPSolutionModel bbpSolutionModel, BBPModel bbpModel) {
		return new BBPExportWizard(bbpSolutionModel, bbpModel);
	}
}
