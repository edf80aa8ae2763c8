package com.ibm.bbp.net.common;

/**
 * An alias zone statement of a master zone: the zone that mirrors the master zone's host names
 * under another domain.
 */
public class NetDNSAliasZone
{
	private final String zoneName;
	private final String aliasZoneName;

	/**
	 * @param zoneName the master zone holding the statement
	 * @param aliasZoneName the alias zone it names
	 */
	public NetDNSAliasZone(String zoneName, String aliasZoneName)
	{
		this.zoneName = DnsNames.absolute(zoneName);
		this.aliasZoneName = DnsNames.absolute(aliasZoneName);
	}

	@Override
	public String toString()
	{
		return zoneName + " -> " + aliasZoneName;
	}
}
