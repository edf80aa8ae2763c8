package com.ibm.bbp.net.common;

/**
 * A host name and its parts.
 */
public class NetHostName
{
	private final String hostName;

	/**
	 * @param hostName a short or full host name (may be null)
	 */
	public NetHostName(String hostName)
	{
		this.hostName = hostName;
	}

	/**
	 * @return the part of the name before the first dot, or null when the name is null
	 */
	public String getShortHostName()
	{
		return DnsNames.firstLabel(hostName);
	}
}
