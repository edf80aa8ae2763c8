// Stand-in for the com.ibm.jsdt.eclipse.main.bbp.ports class BBPPort of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.eclipse.main.bbp.ports;

import java.util.List;

/**
 * A single port with a default value (or, in range mode, a block from rangeStart to rangeEnd).
 */
public class BBPPort implements IBBPPort
{
	private String id;
	private String displayName;
	private String defaultValue;
	private String protocol;
	private String preferredInterface;
	private boolean fixed;
	private boolean boundToAll;
	private String selectionMode;
	private String rangeStart;
	private String rangeEnd;
	private String componentId;
	private List<BBPPortHandler> portHandlers;

	/**
	 * @param singleSelection true for one port (defaultValue), false for a block starting at defaultValue
	 */
	public BBPPort(String id, String displayName, String defaultValue, String protocol, String preferredInterface, boolean fixed, boolean boundToAll, boolean singleSelection, String componentId, List<BBPPortHandler> portHandlers)
	{
		this.id = id;
		this.displayName = displayName;
		this.defaultValue = defaultValue;
		this.protocol = protocol;
		this.preferredInterface = preferredInterface;
		this.fixed = fixed;
		this.boundToAll = boundToAll;
		this.selectionMode = singleSelection ? SINGLE_SELECTION_MODE : RANGE_SELECTION_MODE;
		this.rangeStart = defaultValue;
		this.rangeEnd = defaultValue;
		this.componentId = componentId;
		this.portHandlers = portHandlers;
	}

	public String getId()
	{
		return id;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getDefaultValue()
	{
		return defaultValue;
	}

	public String getProtocol()
	{
		return protocol;
	}

	public String getInterface()
	{
		return preferredInterface;
	}

	public boolean isFixed()
	{
		return fixed;
	}

	public boolean isBoundToAll()
	{
		return boundToAll;
	}

	public String getSelectionMode()
	{
		return selectionMode;
	}

	public String getRangeStart()
	{
		return rangeStart;
	}

	public String getRangeEnd()
	{
		return rangeEnd;
	}

	public String getComponentId()
	{
		return componentId;
	}

	public List<BBPPortHandler> getPortHandlers()
	{
		return portHandlers;
	}
}
