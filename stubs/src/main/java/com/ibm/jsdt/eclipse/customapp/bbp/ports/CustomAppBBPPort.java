// Stand-in for a port of a custom application (com.ibm.jsdt.eclipse.customapp.bbp.ports), written
// from the calls of this tree: a port read from the custom application's state file.
package com.ibm.jsdt.eclipse.customapp.bbp.ports;

import com.ibm.jsdt.eclipse.main.bbp.ports.BBPPort;
import com.ibm.jsdt.eclipse.main.bbp.ports.BBPPortHandler;

import java.util.List;

public class CustomAppBBPPort extends BBPPort {

	private final String variable;

	/**
	 * @param variable the id of the variable that receives the port's value at deployment, or null
	 */
	public CustomAppBBPPort(String id, String displayName, String defaultValue, String protocol, String preferredInterface,
			boolean fixed, boolean boundToAll, List<BBPPortHandler> portHandlers, String variable) {
		super(id, displayName, defaultValue, protocol, preferredInterface, fixed, boundToAll, true, null, portHandlers);
		this.variable = variable;
	}

	String getVariable() {
		return variable;
	}
}
