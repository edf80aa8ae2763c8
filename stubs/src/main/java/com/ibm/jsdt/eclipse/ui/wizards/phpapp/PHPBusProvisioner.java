// Stand-in for the toolkit's PHP application bus provisioner (not available from any registry).
package com.ibm.jsdt.eclipse.ui.wizards.phpapp;

import java.util.LinkedHashMap;
import java.util.Map;

import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.IBusMemberProvider;
import com.ibm.jsdt.eclipse.main.models.ConfigurableValueImpl;
import com.ibm.jsdt.eclipse.phpapp.Configuration;
import com.ibm.jsdt.eclipse.ui.wizards.BusProvisioner;

/** Provides a PHP application's variables (with their values) and its web server on the bus. */
public class PHPBusProvisioner extends BusProvisioner
{
	private final Configuration configuration;
	private final boolean provideWebServer;

	public PHPBusProvisioner(ComponentIntegrationBus bus, IBusMemberProvider component, Configuration configuration, AvailabilityContext context, boolean provideWebServer, String toolkitId)
	{
		super(bus, component, context, toolkitId);
		this.configuration = configuration;
		this.provideWebServer = provideWebServer;
	}

	protected String getBusType()
	{
		return "com.ibm.jsdt.eclipse.bustypes.WebServerInfoBusType"; //$NON-NLS-1$
	}

	protected Map<String, Map<String, String>> getAttributes()
	{
		Map<String, Map<String, String>> attributes = new LinkedHashMap<String, Map<String, String>>();
		if (provideWebServer)
		{
			attributes.put("WEB_SERVER", data("type", "php")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (configuration != null)
		{
			for (ConfigurableValueImpl variable : configuration.getVariables())
			{
				attributes.put("VARIABLES/" + variable.getId(), data("value", variable.getValue())); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return attributes;
	}
}
