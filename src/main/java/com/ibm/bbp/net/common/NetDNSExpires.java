package com.ibm.bbp.net.common;

import java.io.Serializable;

/**
 * An expiry record of a DNS zone. It names a resource record (RR) that is removed when it has
 * not been looked up for a while: the zone file holds
 * "&lt;short name&gt;._bbp-expires._udp.&lt;zone&gt; IN PTR &lt;expiration time&gt;", the
 * expiration time being seconds since 1970-01-01 UTC. Each lookup of the name found in the DNS
 * query log moves the expiration time on by the lifetime.
 */
public class NetDNSExpires implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** How long a record lives without being looked up: 30 days, in seconds */
	private static final long LIFETIME_SECONDS = 30L * 24 * 60 * 60;

	/** Short name of the record that names a master zone's alias zone */
	private static final String ALIAS_ZONE_RR = "_bbp-aliaszone";

	private String expiringRRName = null;
	private String expirationTime = null;

	/**
	 * Creates a record that expires one lifetime from now.
	 */
	public NetDNSExpires()
	{
		resetExpirationTime();
	}

	/**
	 * @param rrName the full name of the expiring record, e.g. "old.example.com."
	 */
	public void setExpiringRRName(String rrName)
	{
		this.expiringRRName = DnsNames.absolute(rrName);
	}

	/**
	 * @param shortName first label of the expiring record, e.g. "old"
	 * @param zoneName zone of the record, e.g. "example.com."
	 */
	public void setExpiringRRName(String shortName, String zoneName)
	{
		setExpiringRRName(shortName + "." + DnsNames.absolute(zoneName));
	}

	/**
	 * @return the full name of the expiring record, with its trailing dot
	 */
	public String getExpiringRRName()
	{
		return expiringRRName;
	}

	/**
	 * @return the first label of the expiring record's name
	 */
	public String getShortName()
	{
		return DnsNames.firstLabel(expiringRRName);
	}

	/**
	 * @return the zone of the expiring record, with its trailing dot
	 */
	public String getZoneName()
	{
		return DnsNames.parent(expiringRRName);
	}

	/**
	 * @return true when the record is the alias zone statement of a master zone
	 */
	public boolean isForAliasZone()
	{
		return ALIAS_ZONE_RR.equals(getShortName());
	}

	/**
	 * @return the zone that holds the alias zone statement (the zone of the expiring record)
	 */
	public String getAliasZoneName()
	{
		return getZoneName();
	}

	/**
	 * @return the expiration time, seconds since 1970-01-01 UTC, as text
	 */
	public String getExpirationTime()
	{
		return expirationTime;
	}

	public void setExpirationTime(String expirationTime)
	{
		this.expirationTime = (expirationTime == null) ? null : expirationTime.trim();
	}

	/**
	 * Moves the expiration time to one lifetime from now.
	 */
	public void resetExpirationTime()
	{
		expirationTime = Long.toString(System.currentTimeMillis() / 1000 + LIFETIME_SECONDS);
	}

	/**
	 * @return true when the expiration time has passed; a time that is not a number never
	 *         expires
	 */
	public boolean isExpired()
	{
		if (expirationTime == null)
		{
			return false;
		}
		String time = expirationTime.endsWith(".") ? expirationTime.substring(0, expirationTime.length() - 1) : expirationTime;
		try
		{
			return Long.parseLong(time) <= System.currentTimeMillis() / 1000;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	@Override
	public String toString()
	{
		return expiringRRName + " expires " + expirationTime;
	}
}
