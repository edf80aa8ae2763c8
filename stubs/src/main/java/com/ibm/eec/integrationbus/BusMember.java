// Stand-in for the component integration bus's member (not available from any registry).
package com.ibm.eec.integrationbus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A member of the bus: one instance of a bus type (a web server, the host, a component), holding
 * attributes by id.
 */
public class BusMember
{
	/** The instance id of the member that every bus type has. */
	public static final String DEFAULT_INSTANCE = "defaultInstance"; //$NON-NLS-1$

	private final String busType;
	private final String instanceId;
	private String title;
	private AvailabilityContext availabilityContext;
	private final Map<String, BusMemberAttribute> attributes = new LinkedHashMap<String, BusMemberAttribute>();

	public BusMember(String busType, String instanceId, String title, AvailabilityContext availabilityContext)
	{
		this.busType = busType;
		this.instanceId = instanceId;
		this.title = title;
		this.availabilityContext = availabilityContext;
	}

	public String getBusType() { return busType; }
	public String getInstanceId() { return instanceId; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }

	/**
	 * The attribute; the default instance of a bus type holds every attribute of its type, so
	 * there an attribute not seen yet is made (with no participants) on first use.
	 */
	public BusMemberAttribute getBusMemberAttributeById(String attributeId)
	{
		return DEFAULT_INSTANCE.equals(instanceId) ? getOrCreateAttribute(attributeId) : attributes.get(attributeId);
	}

	/**
	 * Some of the named attributes has a provider available in context (any, for an empty or
	 * null context).
	 */
	public boolean hasAttributeProviders(String[] attributeIds, AvailabilityContext context)
	{
		for (String id : attributeIds)
		{
			BusMemberAttribute attribute = attributes.get(id);
			if (attribute != null)
			{
				for (AttributeParticipant provider : attribute.getProviders())
				{
					AvailabilityContext c = provider.getAvailabilityContext();
					if (context == null || context.isEmpty() || c == null || !c.intersection(context).isEmpty())
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	BusMemberAttribute getOrCreateAttribute(String attributeId)
	{
		BusMemberAttribute attribute = attributes.get(attributeId);
		if (attribute == null)
		{
			attribute = new BusMemberAttribute(this, attributeId);
			attributes.put(attributeId, attribute);
		}
		return attribute;
	}

	public List<BusMemberAttribute> getBusMemberAttributes()
	{
		return new ArrayList<BusMemberAttribute>(attributes.values());
	}

	public String toString()
	{
		return title != null ? title : instanceId;
	}
}
