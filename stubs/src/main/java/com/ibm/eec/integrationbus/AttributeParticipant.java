// Stand-in for the component integration bus's attribute participant (not available from any registry).
package com.ibm.eec.integrationbus;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * One provider's offer of, or one consumer's need for, a bus attribute (bus type / instance /
 * attribute), with free data, the privileges a provided value carries and the contexts it holds in.
 */
public class AttributeParticipant
{
	public enum ParticipantType
	{
		PROVIDER, CONSUMER
	}

	private String busType;
	private String instanceId;
	private String attributeId;
	private String busMemberProviderId;
	private Map<String, String> dataMap;
	private ParticipantType participantType;
	private AvailabilityContext availabilityContext;
	private final Set<String> privileges = new LinkedHashSet<String>();

	public AttributeParticipant(String busType, String instanceId, String attributeId, String busMemberProviderId, Map<String, String> dataMap, ParticipantType participantType, AvailabilityContext availabilityContext)
	{
		this.busType = busType;
		this.instanceId = instanceId;
		this.attributeId = attributeId;
		this.busMemberProviderId = busMemberProviderId;
		this.dataMap = dataMap == null ? new HashMap<String, String>() : dataMap;
		this.participantType = participantType;
		this.availabilityContext = availabilityContext;
	}

	public String getBusType() { return busType; }
	public String getInstanceId() { return instanceId; }
	public String getAttributeId() { return attributeId; }
	public void setAttributeId(String attributeId) { this.attributeId = attributeId; }
	public String getBusMemberProviderId() { return busMemberProviderId; }
	public Map<String, String> getDataMap() { return dataMap; }
	public ParticipantType getParticipantType() { return participantType; }
	public AvailabilityContext getAvailabilityContext() { return availabilityContext; }

	public String getAddress()
	{
		return BusAddress.createAddressString(busType, instanceId, attributeId);
	}

	public void addPrivilege(String privilege)
	{
		privileges.add(privilege);
	}

	public Set<String> getPrivileges()
	{
		return privileges;
	}

	public boolean isProvider()
	{
		return participantType == ParticipantType.PROVIDER;
	}

	public String toString()
	{
		return participantType + " " + getAddress() + " by " + busMemberProviderId; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
