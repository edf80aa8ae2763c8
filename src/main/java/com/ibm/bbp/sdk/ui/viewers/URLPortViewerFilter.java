package com.ibm.bbp.sdk.ui.viewers;

import com.ibm.eec.integrationbus.AttributeParticipant;
import com.ibm.eec.integrationbus.BusMemberAttribute;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;

import java.util.List;

/**
 * Filter out everything but attributes with URL port type data.
 */
public class URLPortViewerFilter extends AbstractBusAttributeViewerFilter {
	private static final String copyright = "(C) Copyright IBM Corporation 2008, 2009.";

	public URLPortViewerFilter(ComponentIntegrationBus bus) {
		super(bus);
	}

	public boolean isAcceptableAttribute(BusMemberAttribute attribute) {
		boolean isPort = false;
		List<BusMemberAttribute> attributes = attribute.getChildAttributes();

		// if this attribute directly has the "BBP_URL_PORT_TYPE" value, then show it.
		if (attribute.getProviders().size() > 0) {
			// Only the first provider's data map is checked; with no providers the attribute can
			// match only through a child.
			isPort = ((AttributeParticipant) attribute.getProviders().get(0)).getDataMap().containsKey("BBP_URL_PORT_TYPE");
		}

		// If this attribute does not match, then check all of the child attributes to see if any of
		// those match. If they do, show it
		if (!isPort) {
			for (BusMemberAttribute child : attributes) {
				// Recurses depth-first into the children and stops at the first match; a childless
				// attribute with no match gives false.
				isPort |= isAcceptableAttribute(child);
				if (isPort)
					break;
			}
		}

		return isPort;
	}
}
