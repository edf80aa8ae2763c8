/*
 * A launch URL model for the admin tool that always reports the fixed ID "advancedAdminId" and
 * reaches the BBP model through its AdminModel parent.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.advancedadmin;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.url.LaunchURLModel;

public class AdminLaunchURLModel extends LaunchURLModel {
	private static final String copyright = "(C) Copyright Example Corp 2008.";

	private static final String ADVANCED_ADMIN_ID = "advancedAdminId";

	public AdminLaunchURLModel() {
		// The availability context is taken from BBPCoreUtilities when the model is built.
		super(BBPCoreUtilities.getBbpAvailabilityContext());
	}

	@Override
	public BBPModel getBbpModel() {
		// The parent must be an AdminModel, or this cast throws a ClassCastException.
		return ((AdminModel) getParentModel()).getBbpModel();
	}

	@Override
	public String getUrlID() {
		return ADVANCED_ADMIN_ID;
	}
}
