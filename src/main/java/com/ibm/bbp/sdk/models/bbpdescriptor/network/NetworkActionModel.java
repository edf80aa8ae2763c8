package com.ibm.bbp.sdk.models.bbpdescriptor.network;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.AbstractScriptCollectionModel;

import java.util.HashSet;
import java.util.Set;

/**
 * Handles the network action model.
 *
 */
public class NetworkActionModel extends AbstractScriptCollectionModel {
	private static final String copyright = "(C) Copyright IBM Corporation 2009.";

	private Set<String> privileges;
	
	/**
	 * Constructs the Network Action model with the given OS platform.
	 * @param platform the OS platform
	 */
	public NetworkActionModel(String platform) {
		super(platform);
	}

	@Override
	public BBPModel getBbpModel() {
		// The parent must be a NetworkActionsModel.
		return ((NetworkActionsModel)getParentModel()).getBbpModel();
	}

	@Override
	public Set<String> getConsumptionPrivileges() {
		// Built on the first call and reused; it always holds only NETWORK_ACTION_PRIVILEGE.
		if (privileges == null) {
			privileges = new HashSet<String>();
			privileges.add("NETWORK_ACTION_PRIVILEGE");			
		}
		return privileges;
	}

	@Override
	public boolean shouldSkipValidation() {
		// validation is skipped in the i5 and x86 contexts
		String context = getBbpModel().getContext();
		if (context.equals("bbp_i5_context") || context.equals("bbp_x86_context")) {
			return true;
		}
		return false;
	}

	/**
	 * Also refreshes the validation status of the parent Network Actions
	 * container model.
	 */
	@Override
	public void updateValidationStatus() {
		// This model's own status is updated first, so the container's recount sees the new
		// severity.
		super.updateValidationStatus();
		((NetworkActionsModel)getParentModel()).updateValidationStatus();
	}
}
