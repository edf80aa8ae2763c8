// Stand-in for the component integration bus's member attribute (not available from any registry).
package com.ibm.eec.integrationbus;

import java.util.ArrayList;
import java.util.List;

/**
 * One attribute of a bus member with the participants that provide and consume it.
 */
public class BusMemberAttribute
{
	private final BusMember busMember;
	private final String attributeId;
	private final List<AttributeParticipant> providers = new ArrayList<AttributeParticipant>();
	private final List<AttributeParticipant> consumers = new ArrayList<AttributeParticipant>();

	public BusMemberAttribute(BusMember busMember, String attributeId)
	{
		this.busMember = busMember;
		this.attributeId = attributeId;
	}

	public BusMember getBusMember() { return busMember; }
	public String getAttributeId() { return attributeId; }

	/** The attribute's id within its member (the part after the instance in its address). */
	public String getCompositeAttributeId()
	{
		return attributeId;
	}

	public String getAddress()
	{
		return BusAddress.createAddressString(busMember.getBusType(), busMember.getInstanceId(), attributeId);
	}

	public List<AttributeParticipant> getProviders() { return providers; }
	public List<AttributeParticipant> getConsumers() { return consumers; }

	/**
	 * The providers that offer a value of their own: those whose provider does not itself consume
	 * this attribute (a provider that also consumes it only passes the value on).
	 */
	public List<AttributeParticipant> getTopLevelProviders()
	{
		List<AttributeParticipant> top = new ArrayList<AttributeParticipant>();
		for (AttributeParticipant provider : providers)
		{
			boolean passesOn = false;
			for (AttributeParticipant consumer : consumers)
			{
				passesOn |= consumer.getBusMemberProviderId() != null && consumer.getBusMemberProviderId().equals(provider.getBusMemberProviderId());
			}
			if (!passesOn)
			{
				top.add(provider);
			}
		}
		return top;
	}

	/** The consumers that are not passing the value on as providers themselves. */
	public List<AttributeParticipant> getTopLevelConsumers()
	{
		List<AttributeParticipant> top = new ArrayList<AttributeParticipant>();
		for (AttributeParticipant consumer : consumers)
		{
			boolean passesOn = false;
			for (AttributeParticipant provider : providers)
			{
				passesOn |= provider.getBusMemberProviderId() != null && provider.getBusMemberProviderId().equals(consumer.getBusMemberProviderId());
			}
			if (!passesOn)
			{
				top.add(consumer);
			}
		}
		return top;
	}

	/** Some provider is available in context (any, for a null or empty context). */
	public boolean hasProviders(AvailabilityContext context)
	{
		return busMember.hasAttributeProviders(new String[] {attributeId}, context);
	}

	/** The parts of a composite attribute: the member's attributes named "&lt;this id&gt;.&lt;part&gt;". */
	public List<BusMemberAttribute> getChildAttributes()
	{
		List<BusMemberAttribute> result = new ArrayList<BusMemberAttribute>();
		for (BusMemberAttribute attribute : busMember.getBusMemberAttributes())
		{
			String id = attribute.getAttributeId();
			if (id.startsWith(attributeId + ".") && id.indexOf('.', attributeId.length() + 1) < 0) //$NON-NLS-1$
			{
				result.add(attribute);
			}
		}
		return result;
	}

	void add(AttributeParticipant participant)
	{
		(participant.isProvider() ? providers : consumers).add(participant);
	}

	void removeParticipantsOf(String providerId)
	{
		providers.removeIf(p -> providerId.equals(p.getBusMemberProviderId()));
		consumers.removeIf(p -> providerId.equals(p.getBusMemberProviderId()));
	}
}
