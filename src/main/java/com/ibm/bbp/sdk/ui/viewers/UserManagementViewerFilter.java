/*
 * Accepts only attributes whose first provider's data map has the USER_MANAGEMENT_TYPE key, and
 * can also hide attributes whose id starts with CUSTOM_VARIABLES. The base filter applies this
 * test to the bus types, members and attributes shown in the viewer.
 */
package com.ibm.bbp.sdk.ui.viewers;

import com.ibm.eec.integrationbus.AttributeParticipant;
import com.ibm.eec.integrationbus.BusMemberAttribute;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;

/**
 * Filter out everything but user management attributes.
 */
public class UserManagementViewerFilter extends AbstractBusAttributeViewerFilter {
	private static final String copyright = "(C) Copyright IBM Corporation 2009.";

	private boolean showCustomVariables;
	
	public UserManagementViewerFilter(ComponentIntegrationBus bus) {
		// Custom variables are shown by default.
		this(bus, true);
	}

	public UserManagementViewerFilter(ComponentIntegrationBus bus, boolean showCustomVariables) {
		super(bus);
		setShowCustomVariables(showCustomVariables);
	}

	public boolean isAcceptableAttribute(BusMemberAttribute attribute) {
		// The && short-circuits, so an attribute with no providers is rejected before the cast.
		boolean allow = attribute.getProviders().size() > 0
				&& ((AttributeParticipant) attribute.getProviders().get(0)).getDataMap().containsKey("USER_MANAGEMENT_TYPE");
		
		if (allow && !showCustomVariables()) {
			// This runs only on accepted attributes, so it can hide an id such as
			// CUSTOM_VARIABLES_X but never adds one.
			allow=!attribute.getAttributeId().startsWith("CUSTOM_VARIABLES");
		}
		
		return allow;
	}

	private boolean showCustomVariables() {
		return showCustomVariables;
	}

	private void setShowCustomVariables(boolean showCustomVariables) {
		this.showCustomVariables = showCustomVariables;
	}

}
