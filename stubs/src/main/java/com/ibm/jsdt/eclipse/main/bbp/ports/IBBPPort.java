// Stand-in for the com.ibm.jsdt.eclipse.main.bbp.ports class IBBPPort of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.eclipse.main.bbp.ports;

import java.util.List;

/**
 * A network port that a solution component binds on the appliance: its id, name, default,
 * protocol, the interface it prefers ("publicAndPrivate", "privateElsePublic", ...) and the
 * handlers that tell the installer where the chosen port number goes.
 */
public interface IBBPPort
{
	public static final String SINGLE_SELECTION_MODE = "SINGLE_SELECTION_MODE"; //$NON-NLS-1$
	public static final String RANGE_SELECTION_MODE = "RANGE_SELECTION_MODE"; //$NON-NLS-1$

	public String getId();

	public String getDisplayName();

	public String getDefaultValue();

	public String getProtocol();

	public String getInterface();

	public boolean isFixed();

	public boolean isBoundToAll();

	/** SINGLE_SELECTION_MODE or RANGE_SELECTION_MODE. */
	public String getSelectionMode();

	public String getRangeStart();

	public String getRangeEnd();

	/** The id of the component the port belongs to when it is not the owning component, or null. */
	public String getComponentId();

	public List<BBPPortHandler> getPortHandlers();
}
