package com.ibm.bbp.sdk.ui.viewers;

import com.ibm.eec.integrationbus.AttributeParticipant;
import com.ibm.eec.integrationbus.BusMemberAttribute;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;

import java.util.List;

/**
 * Filter so that only attributes with the BBP_URL attribute data are visible.
 */
public class URLViewerFilter extends AbstractBusAttributeViewerFilter {
	private static final String copyright = "(C) Copyright IBM Corporation 2009.";

	public URLViewerFilter(ComponentIntegrationBus bus) {
		super(bus);
	}

	/**
	 * Determine if this attribute or any of its children are acceptable or not
	 */
	public boolean isAcceptableAttribute(BusMemberAttribute attribute) {
		boolean isURL = false;
		List<BusMemberAttribute> attributes = attribute.getChildAttributes();

		// if this attribute directly has the "BBP_URL" data value, then show it.
		if (attribute.getProviders().size() > 0) {
			// Only the first provider's data map is checked; an attribute without providers is
			// accepted only if some descendant carries BBP_URL.
			isURL = ((AttributeParticipant) attribute.getProviders().get(0)).getDataMap().containsKey("BBP_URL");
		}

		// If this attribute does not match, then check all of the child attributes to see if any of
		// those match. If they do, show it
		if (!isURL) {
			for (BusMemberAttribute child : attributes) {
				// Recursive depth-first search that stops at the first matching child; a leaf that
				// does not match itself gives false.
				isURL |= isAcceptableAttribute(child);
				if (isURL)
					break;
			}
		}

		return isURL;
	}
}
