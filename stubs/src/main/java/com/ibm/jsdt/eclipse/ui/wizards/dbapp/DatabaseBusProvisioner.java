// Stand-in for the toolkit's database application bus provisioner (not available from any registry).
package com.ibm.jsdt.eclipse.ui.wizards.dbapp;

import java.util.LinkedHashMap;
import java.util.Map;

import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.IBusMemberProvider;
import com.ibm.jsdt.eclipse.dbapp.DatabaseProjectInfo;
import com.ibm.jsdt.eclipse.main.models.ConfigurableValueImpl;
import com.ibm.jsdt.eclipse.ui.wizards.BusProvisioner;

/** Provides a database application's string variables (with their values) on the bus. */
public class DatabaseBusProvisioner extends BusProvisioner
{
	private final DatabaseProjectInfo info;

	public DatabaseBusProvisioner(ComponentIntegrationBus bus, IBusMemberProvider component, DatabaseProjectInfo info, AvailabilityContext context, String toolkitId)
	{
		super(bus, component, context, toolkitId);
		this.info = info;
	}

	protected String getBusType()
	{
		return "com.ibm.jsdt.eclipse.bustypes.DB2InfoBusType"; //$NON-NLS-1$
	}

	protected Map<String, Map<String, String>> getAttributes()
	{
		Map<String, Map<String, String>> attributes = new LinkedHashMap<String, Map<String, String>>();
		if (info != null)
		{
			for (Map.Entry<String, ConfigurableValueImpl> variable : info.getDbAppStringVariables().entrySet())
			{
				attributes.put(variable.getKey(), data("value", variable.getValue() == null ? null : variable.getValue().getValue())); //$NON-NLS-1$
			}
		}
		return attributes;
	}
}
