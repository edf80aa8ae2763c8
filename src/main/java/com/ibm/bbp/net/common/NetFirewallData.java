package com.ibm.bbp.net.common;

import com.ibm.bbp.net.common.NetConstants.Network;
import com.ibm.bbp.net.common.NetConstants.Protocol;

import java.io.Serializable;

/**
 * A firewall opening: a protocol and a port or port range, opened on one network, with an
 * optional description. ESP entries have no ports.
 */
public class NetFirewallData implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final int MIN_PORT = 1;
	private static final int MAX_PORT = 65535;

	private final Network network;
	private final Protocol protocol;
	private int startingPort = 0;
	private int endingPort = 0;
	private String description = null;

	/**
	 * @param network the network the opening applies to
	 * @param protocol its protocol
	 */
	public NetFirewallData(Network network, Protocol protocol)
	{
		this.network = network;
		this.protocol = protocol;
	}

	public Network getNetwork()
	{
		return network;
	}

	public Protocol getProtocol()
	{
		return protocol;
	}

	/**
	 * Opens a single port.
	 */
	public void setPortNumber(int port)
	{
		startingPort = port;
		endingPort = port;
	}

	/**
	 * @return the port, or the first port of a range
	 */
	public int getPortNumber()
	{
		return startingPort;
	}

	/**
	 * Opens the ports from start to end, both included.
	 */
	public void setPortRange(int start, int end)
	{
		startingPort = start;
		endingPort = end;
	}

	public int getStartingPort()
	{
		return startingPort;
	}

	public int getEndingPort()
	{
		return endingPort;
	}

	/**
	 * @return true when the entry covers more than one port
	 */
	public boolean isPortRange()
	{
		return startingPort != endingPort;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * The key of the entry's description in the firewall description file, made of network,
	 * protocol and ports, e.g. "PUBLIC.TCP.8080" or "PRIVATE.UDP.5000-5010"; ESP has no ports
	 * ("PUBLIC.ESP").
	 */
	public String getDescriptionProperty()
	{
		StringBuilder key = new StringBuilder();
		key.append(network).append('.').append(protocol);
		if (protocol != Protocol.ESP)
		{
			key.append('.').append(startingPort);
			if (isPortRange())
			{
				key.append('-').append(endingPort);
			}
		}
		return key.toString();
	}

	/**
	 * Checks the entry: network and protocol must be set; for TCP and UDP the ports must lie from
	 * 1 to 65535 with the first not above the last.
	 * 
	 * @return null for a valid entry, otherwise a text telling what is wrong
	 */
	public String validate()
	{
		if (network == null)
		{
			return "Network is not set";
		}
		if (protocol == null)
		{
			return "Protocol is not set";
		}
		if (protocol == Protocol.ESP)
		{
			return null;
		}
		if (startingPort < MIN_PORT || startingPort > MAX_PORT)
		{
			return "Port " + startingPort + " is not in the range " + MIN_PORT + " to " + MAX_PORT;
		}
		if (endingPort < MIN_PORT || endingPort > MAX_PORT)
		{
			return "Port " + endingPort + " is not in the range " + MIN_PORT + " to " + MAX_PORT;
		}
		if (startingPort > endingPort)
		{
			return "First port " + startingPort + " is above last port " + endingPort;
		}
		return null;
	}

	@Override
	public String toString()
	{
		return getDescriptionProperty() + ((description != null) ? " " + description : "");
	}
}
