/*
 * Script collection for a component's modifiable variables; it reaches the descriptor model
 * through its parent, which must be a ComponentVariablesModel.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.components;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.AbstractScriptCollectionModel;

import java.util.Set;

public class ModifiableVariablesScriptModel extends AbstractScriptCollectionModel {
	public static final String copyright = "(C) Copyright Example Vendor 2009.";

	public ModifiableVariablesScriptModel(String tagName) {
		super(tagName);
	}

	@Override
	public BBPModel getBbpModel() {
		return ((ComponentVariablesModel)getParentModel()).getBbpModel();
	}

	/**
	 * Returns null rather than an empty set, so callers must handle null.
	 */
	@Override
	public Set<String> getConsumptionPrivileges() {
		
		return null;
	}
	

}
