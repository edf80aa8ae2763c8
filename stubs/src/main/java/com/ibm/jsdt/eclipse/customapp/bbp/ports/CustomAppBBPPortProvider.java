// Stand-in for the port provider of a custom application (com.ibm.jsdt.eclipse.customapp.bbp.ports),
// written from the calls of this tree. The ports are kept in the custom application's state file
// under port.<n>.{id,name,default,protocol,interface,fixed,bindAll,variable}. A port with a
// variable gets a variable port handler naming it, so the deployment writes the port to that
// variable.
package com.ibm.jsdt.eclipse.customapp.bbp.ports;

import com.ibm.jsdt.eclipse.main.bbp.ports.BBPPortHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class CustomAppBBPPortProvider {

	private final List<CustomAppBBPPort> ports = new ArrayList<CustomAppBBPPort>();

	public CustomAppBBPPortProvider(Properties properties) {
		for (int i = 0; properties.getProperty("port." + i + ".id") != null; i++) { //$NON-NLS-1$ //$NON-NLS-2$
			String prefix = "port." + i + "."; //$NON-NLS-1$ //$NON-NLS-2$
			String variable = properties.getProperty(prefix + "variable"); //$NON-NLS-1$
			List<BBPPortHandler> handlers = null;
			if (variable != null && !variable.equals("")) { //$NON-NLS-1$
				BBPPortHandler handler = new BBPPortHandler(BBPPortHandler.HandlerType.VARIABLE_PORT_HANDLER);
				handler.put("variableId", variable); //$NON-NLS-1$
				handlers = new ArrayList<BBPPortHandler>();
				handlers.add(handler);
			}
			ports.add(new CustomAppBBPPort(properties.getProperty(prefix + "id"), //$NON-NLS-1$
					properties.getProperty(prefix + "name", properties.getProperty(prefix + "id")), //$NON-NLS-1$ //$NON-NLS-2$
					properties.getProperty(prefix + "default", ""), //$NON-NLS-1$ //$NON-NLS-2$
					properties.getProperty(prefix + "protocol", "tcp"), //$NON-NLS-1$ //$NON-NLS-2$
					properties.getProperty(prefix + "interface", "local"), //$NON-NLS-1$ //$NON-NLS-2$
					Boolean.parseBoolean(properties.getProperty(prefix + "fixed")), //$NON-NLS-1$
					Boolean.parseBoolean(properties.getProperty(prefix + "bindAll")), //$NON-NLS-1$
					handlers, variable));
		}
	}

	/** Writes the ports back under the keys they were read from. */
	public void store(Properties properties) {
		for (int i = 0; i < ports.size(); i++) {
			CustomAppBBPPort port = ports.get(i);
			String prefix = "port." + i + "."; //$NON-NLS-1$ //$NON-NLS-2$
			properties.setProperty(prefix + "id", port.getId()); //$NON-NLS-1$
			properties.setProperty(prefix + "name", port.getDisplayName()); //$NON-NLS-1$
			properties.setProperty(prefix + "default", port.getDefaultValue()); //$NON-NLS-1$
			properties.setProperty(prefix + "protocol", port.getProtocol()); //$NON-NLS-1$
			properties.setProperty(prefix + "interface", port.getInterface()); //$NON-NLS-1$
			properties.setProperty(prefix + "fixed", Boolean.toString(port.isFixed())); //$NON-NLS-1$
			properties.setProperty(prefix + "bindAll", Boolean.toString(port.isBoundToAll())); //$NON-NLS-1$
			if (port.getVariable() != null) {
				properties.setProperty(prefix + "variable", port.getVariable()); //$NON-NLS-1$
			}
		}
	}

	/** All ports of the application, each bound on the appliance. */
	public List<CustomAppBBPPort> getCompleteBoundPortList() {
		return ports;
	}

	/** The ports whose value is handed to a variable of the application. */
	public List<CustomAppBBPPort> getVariablePortList() {
		List<CustomAppBBPPort> variablePorts = new ArrayList<CustomAppBBPPort>();
		for (CustomAppBBPPort port : ports) {
			if (port.getVariable() != null && !port.getVariable().equals("")) { //$NON-NLS-1$
				variablePorts.add(port);
			}
		}
		return variablePorts;
	}
}
