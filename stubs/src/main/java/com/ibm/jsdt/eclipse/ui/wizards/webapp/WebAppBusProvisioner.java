// Stand-in for the toolkit's web application bus provisioner (not available from any registry).
package com.ibm.jsdt.eclipse.ui.wizards.webapp;

import java.util.LinkedHashMap;
import java.util.Map;

import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.IBusMemberProvider;
import com.ibm.jsdt.eclipse.ui.wizards.BusProvisioner;
import com.ibm.jsdt.eclipse.webapp.configuration.Configuration;

/** Provides a web application's variables (VARIABLES/name) and its web server on the bus. */
public class WebAppBusProvisioner extends BusProvisioner
{
	private final Configuration configuration;
	private final boolean provideWebServer;

	public WebAppBusProvisioner(ComponentIntegrationBus bus, IBusMemberProvider component, Configuration configuration, AvailabilityContext context, boolean provideWebServer, String toolkitId)
	{
		super(bus, component, context, toolkitId);
		this.configuration = configuration;
		this.provideWebServer = provideWebServer;
	}

	protected String getBusType()
	{
		return "com.ibm.jsdt.eclipse.bustypes.WebAppInfoType"; //$NON-NLS-1$
	}

	protected Map<String, Map<String, String>> getAttributes()
	{
		Map<String, Map<String, String>> attributes = new LinkedHashMap<String, Map<String, String>>();
		if (provideWebServer)
		{
			attributes.put("WEB_SERVER", data("type", "web")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (configuration != null)
		{
			for (String name : configuration.getPreviouslyExistingVariableNamesList())
			{
				attributes.put("VARIABLES/" + name, data("name", name)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return attributes;
	}
}
