// Stand-in for the toolkit's custom application bus provisioner (not available from any registry).
package com.ibm.jsdt.eclipse.ui.wizards.customapp;

import java.util.LinkedHashMap;
import java.util.Map;

import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.IBusMemberProvider;
import com.ibm.jsdt.eclipse.customapp.CustomAppInfo;
import com.ibm.jsdt.eclipse.customapp.CustomAppVariable;
import com.ibm.jsdt.eclipse.customapp.bbp.ports.CustomAppBBPPort;
import com.ibm.jsdt.eclipse.ui.wizards.BusProvisioner;

/**
 * Provides a custom application's ports (attributes PORTS/id, with their default value) and
 * variables (VARIABLES/name) on the bus.
 */
public class CustomAppBusProvisioner extends BusProvisioner
{
	private final CustomAppInfo info;

	public CustomAppBusProvisioner(ComponentIntegrationBus bus, IBusMemberProvider component, CustomAppInfo info, AvailabilityContext context, String toolkitId)
	{
		super(bus, component, context, toolkitId);
		this.info = info;
	}

	protected String getBusType()
	{
		return "com.ibm.jsdt.eclipse.bustypes.CustomAppInfoType"; //$NON-NLS-1$
	}

	protected Map<String, Map<String, String>> getAttributes()
	{
		Map<String, Map<String, String>> attributes = new LinkedHashMap<String, Map<String, String>>();
		if (info != null)
		{
			if (info.getPortProvider() != null)
			{
				for (CustomAppBBPPort port : info.getPortProvider().getCompleteBoundPortList())
				{
					attributes.put("PORTS/" + port.getId(), data("value", port.getDefaultValue())); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			for (CustomAppVariable variable : info.getCustomAppVariables())
			{
				attributes.put("VARIABLES/" + variable.getName(), data("required", String.valueOf(variable.getRequired()))); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return attributes;
	}
}
