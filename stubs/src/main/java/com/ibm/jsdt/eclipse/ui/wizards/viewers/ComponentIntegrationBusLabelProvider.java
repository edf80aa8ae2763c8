// Stand-in for the toolkit's label provider of integration bus items (not available from any registry).
package com.ibm.jsdt.eclipse.ui.wizards.viewers;

import org.eclipse.jface.viewers.LabelProvider;

import com.ibm.eec.integrationbus.BusMember;
import com.ibm.eec.integrationbus.BusMemberAttribute;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.IBusMemberProvider;

/**
 * Labels bus members and bus member attributes for viewers and text fields: a member reads as its
 * title (or the title of the provider with the member's instance id, or the instance id), an
 * attribute as "member label - attribute id".
 */
public class ComponentIntegrationBusLabelProvider extends LabelProvider
{
	private final ComponentIntegrationBus bus;

	public ComponentIntegrationBusLabelProvider(ComponentIntegrationBus bus)
	{
		this.bus = bus;
	}

	@Override
	public String getText(Object element)
	{
		if (element instanceof BusMemberAttribute)
		{
			BusMemberAttribute attribute = (BusMemberAttribute) element;
			return getMemberText(attribute.getBusMember()) + " - " + attribute.getAttributeId(); //$NON-NLS-1$
		}
		if (element instanceof BusMember)
		{
			return getMemberText((BusMember) element);
		}
		return element == null ? "" : element.toString(); //$NON-NLS-1$
	}

	private String getMemberText(BusMember member)
	{
		if (member == null)
		{
			return ""; //$NON-NLS-1$
		}
		if (member.getTitle() != null && member.getTitle().length() > 0)
		{
			return member.getTitle();
		}
		if (bus != null)
		{
			IBusMemberProvider provider = bus.getBusMemberProviderMap().get(member.getInstanceId());
			if (provider != null && provider.getTitle() != null)
			{
				return provider.getTitle();
			}
		}
		return member.getInstanceId();
	}
}
