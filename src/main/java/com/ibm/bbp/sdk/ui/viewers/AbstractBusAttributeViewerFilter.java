package com.ibm.bbp.sdk.ui.viewers;

import com.ibm.eec.integrationbus.BusMember;
import com.ibm.eec.integrationbus.BusMemberAttribute;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.extensionpoints.BusTypeInfo;

import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Abstract class for all the viewer filters that find attributes that satisfy a given setting.
 */
public abstract class AbstractBusAttributeViewerFilter extends ViewerFilter {
	private static final String copyright = "(C) Copyright IBM Corporation 2009.";
	private ComponentIntegrationBus bus;

	/**
	 * The bus is fixed for the filter's lifetime; the setter is private.
	 */
	public AbstractBusAttributeViewerFilter(ComponentIntegrationBus bus) {
		setBus(bus);
	}

	/**
	 * Only include the element if it is recursively containing an acceptable attribute.
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		boolean showItem = false;

		// special case for showing the top level nodes when they have accepted children...
		if (element instanceof BusTypeInfo) {
			BusTypeInfo info = (BusTypeInfo) element;
			// A bus type row is shown when any attribute of any of its instances is acceptable.
			List<String> instanceIds = getBus().getInstanceIds(info.getName(), new String[0], null, null);
			for (String instanceId : instanceIds) {
				BusMember member = getBus().getBusMember(info.getName(), instanceId);
				List<BusMemberAttribute> attributeList = getBus().getProvidedAttributesForBusMember(
						member.getBusType(), member.getInstanceId(), bus.getAvailabilityContext());
				for (BusMemberAttribute attribute : attributeList) {
					// Once true, the flag stays true; the loop still visits every remaining
					// attribute.
					showItem |= isAcceptableAttribute(attribute);
				}
			}
		}

		// special case for showing the top level nodes when they have accepted children...
		if (element instanceof BusMember) {
			BusMember member = (BusMember) element;
			// A member row is shown when any of its provided attributes is acceptable.
			List<BusMemberAttribute> attributeList = getBus().getProvidedAttributesForBusMember(
					member.getBusType(), member.getInstanceId(), bus.getAvailabilityContext());
			for (BusMemberAttribute attribute : attributeList) {
				showItem |= isAcceptableAttribute(attribute);
			}
		}

		// leaf attribute, so we can easily see if it is accepted or not...
		if (element instanceof BusMemberAttribute) {
			// Leaf attributes are judged directly by the subclass rule.
			showItem |= isAcceptableAttribute((BusMemberAttribute) element);
		}

		// Elements of any other type are hidden.
		return showItem;
	}

	/** 
	 * Is this an attribute this filter will accept? 
	 * @param attribute the current attribute
	 * @return true if accepted.
	 */
	public abstract boolean isAcceptableAttribute(BusMemberAttribute attribute);

	/** @return The current bus connection */
	public ComponentIntegrationBus getBus() {
		return bus;
	}

	/** Set the bus connection for this filter. */
	private void setBus(ComponentIntegrationBus bus) {
		this.bus = bus;
	}
}
