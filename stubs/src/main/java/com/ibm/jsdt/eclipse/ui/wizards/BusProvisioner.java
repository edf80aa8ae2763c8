// Stand-in for the toolkit's bus provisioners (not available from any registry).
package com.ibm.jsdt.eclipse.ui.wizards;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ibm.eec.integrationbus.AttributeParticipant;
import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.IBusMemberProvider;

/**
 * What the application bus provisioners share: provision() puts the component on the bus as a
 * member of the application type's bus type (instance id = the component's id, title = its
 * title) and registers the component as PROVIDER of the attributes the subclass names, in the
 * given availability context. The previous participants of the component are replaced.
 */
public abstract class BusProvisioner
{
	private final ComponentIntegrationBus bus;
	private final IBusMemberProvider component;
	private final AvailabilityContext context;
	private final String toolkitId;

	protected BusProvisioner(ComponentIntegrationBus bus, IBusMemberProvider component, AvailabilityContext context, String toolkitId)
	{
		this.bus = bus;
		this.component = component;
		this.context = context;
		this.toolkitId = toolkitId;
	}

	/** The bus type of the application type. */
	protected abstract String getBusType();

	/** The attribute ids the component provides, with the data of each (may be empty). */
	protected abstract Map<String, Map<String, String>> getAttributes();

	public void provision()
	{
		String instanceId = component.getId();
		bus.createBusMember(getBusType(), instanceId, component.getTitle(), context);
		List<AttributeParticipant> participants = new ArrayList<AttributeParticipant>();
		for (Map.Entry<String, Map<String, String>> attribute : getAttributes().entrySet())
		{
			Map<String, String> data = new HashMap<String, String>(attribute.getValue());
			if (toolkitId != null)
			{
				data.put("toolkitId", toolkitId); //$NON-NLS-1$
			}
			participants.add(new AttributeParticipant(getBusType(), instanceId, attribute.getKey(), component.getId(), data, AttributeParticipant.ParticipantType.PROVIDER, context));
		}
		bus.setAttributeParticipants(component, participants.toArray(new AttributeParticipant[participants.size()]));
	}

	protected static Map<String, String> data(String key, String value)
	{
		Map<String, String> map = new HashMap<String, String>();
		if (value != null)
		{
			map.put(key, value);
		}
		return map;
	}
}
