// Stand-in for the toolkit's per-bus-type label provider base (not available from any registry).
package com.ibm.jsdt.eclipse.ui.wizards.viewers;

import org.eclipse.swt.graphics.Image;

import com.ibm.eec.integrationbus.ComponentIntegrationBus;

/**
 * Labels the bus members and attributes of one application type (with the bus at hand); a
 * provider gives "" and null for the elements of other types.
 */
public abstract class AbstractBusLabelProvider
{
	/** The text for element, "" when this provider does not label it. */
	public abstract String getText(Object element, ComponentIntegrationBus bus);

	/** The image for element, null when this provider has none. */
	public abstract Image getImage(Object element, ComponentIntegrationBus bus);
}
