package com.ibm.bbp.net.common;

/**
 * Constants shared by the network manager's client and server code.
 */
public class NetConstants
{
	/**
	 * How long (milliseconds) an unconfigured service is reported from the last check before it
	 * is checked again.
	 */
	public static final int NET_UNCONFIGURED_CHECK_INTERVAL = 1000 * 60 * 10; // 10 minutes

	/**
	 * The network an address, route or port belongs to.
	 */
	public enum Network
	{
		PRIVATE, PUBLIC, LOCAL, OTHER
	}

	/**
	 * IP protocols used for firewall entries and listening ports.
	 */
	public enum Protocol
	{
		TCP, UDP, ESP;

		/**
		 * Returns the protocol for a name such as "tcp", "UDP" or "esp", ignoring case and
		 * surrounding blanks.
		 * 
		 * @param protocol the protocol name
		 * @return the protocol, or null when the name is null or not a known protocol
		 */
		public static Protocol fromString(String protocol)
		{
			if (protocol == null)
			{
				return null;
			}
			String name = protocol.trim();
			for (Protocol p : values())
			{
				if (p.name().equalsIgnoreCase(name))
				{
					return p;
				}
			}
			return null;
		}
	}

	private NetConstants()
	{
	}
}
