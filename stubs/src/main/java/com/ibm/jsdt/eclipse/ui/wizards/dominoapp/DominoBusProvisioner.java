// Stand-in for the toolkit's Domino application bus provisioner (not available from any registry).
package com.ibm.jsdt.eclipse.ui.wizards.dominoapp;

import java.util.LinkedHashMap;
import java.util.Map;

import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.IBusMemberProvider;
import com.ibm.jsdt.eclipse.dominoapp.DominoApplication;
import com.ibm.jsdt.eclipse.dominoapp.DominoConfiguration;
import com.ibm.jsdt.eclipse.ui.wizards.BusProvisioner;

/** Provides the selected Domino databases (APPS/path) and the external files location on the bus. */
public class DominoBusProvisioner extends BusProvisioner
{
	private final DominoConfiguration configuration;

	public DominoBusProvisioner(ComponentIntegrationBus bus, IBusMemberProvider component, DominoConfiguration configuration, AvailabilityContext context)
	{
		super(bus, component, context, null);
		this.configuration = configuration;
	}

	protected String getBusType()
	{
		return "com.ibm.jsdt.eclipse.bustypes.DominoInfoBusType"; //$NON-NLS-1$
	}

	protected Map<String, Map<String, String>> getAttributes()
	{
		Map<String, Map<String, String>> attributes = new LinkedHashMap<String, Map<String, String>>();
		if (configuration != null)
		{
			for (DominoApplication application : configuration.getSelectedApps())
			{
				attributes.put("APPS/" + application.getFinalPath(), data("path", application.getFinalPath())); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (configuration.getExternalFilesInstallLocation() != null)
			{
				attributes.put("EXTERNAL_FILES_LOCATION", data("value", String.valueOf(configuration.getExternalFilesInstallLocation()))); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return attributes;
	}
}
