package com.ibm.bbp.sdk.ui.viewers;

import com.ibm.eec.integrationbus.AttributeParticipant;
import com.ibm.eec.integrationbus.BusMemberAttribute;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;

import java.util.List;

/**
 * Filter out everything but attributes with host name data.
 */
public class HostnameViewerFilter extends AbstractBusAttributeViewerFilter {
	private static final String copyright = "(C) Copyright IBM Corporation 2009.";

	public HostnameViewerFilter(ComponentIntegrationBus bus) {
		super(bus);
	}

	public boolean isAcceptableAttribute(BusMemberAttribute attribute) {
		boolean isPort = false;
		List<BusMemberAttribute> attributes = attribute.getChildAttributes();

		// if this attribute directly has the "BBP_HOST_NAME" value, then show it.
		if (attribute.getProviders().size() > 0) {
			// Only the first provider's data map is checked; an attribute with no providers can
			// match only through its children.
			isPort = ((AttributeParticipant) attribute.getProviders().get(0)).getDataMap().containsKey("BBP_HOST_NAME");
		}

		// If this attribute does not match, then check all of the child attributes to see if any of
		// those match. If they do, show it
		if (!isPort) {
			for (BusMemberAttribute child : attributes) {
				// Depth-first search of the child tree that stops at the first match; a leaf with
				// no children gives false.
				isPort |= isAcceptableAttribute(child);
				if (isPort)
					break;
			}
		}

		return isPort;
	}
}
