package com.ibm.bbp.net.common;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A DNS zone and the records to add to or remove from its data file: hosts, aliases, services,
 * mail exchangers and expiry records, plus the SOA timers. The zone name is kept as an absolute
 * name with a trailing dot, e.g. "example.com.".
 */
public class NetDNSZone implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Zone types as named.conf spells them.
	 */
	public enum ZoneType
	{
		master, slave, hint, forward, stub;

		/**
		 * @param type a type as written in named.conf, e.g. "master" (case and a trailing ';' are
		 *            ignored)
		 * @return the type, or null when it is not known
		 */
		public static ZoneType fromString(String type)
		{
			if (type == null)
			{
				return null;
			}
			String name = type.trim();
			if (name.endsWith(";"))
			{
				name = name.substring(0, name.length() - 1).trim();
			}
			for (ZoneType t : values())
			{
				if (t.name().equalsIgnoreCase(name))
				{
					return t;
				}
			}
			return null;
		}
	}

	/* SOA timers, in seconds */
	private static final int DEFAULT_TTL = 86400; // 1 day
	private static final int DEFAULT_REFRESH = 10800; // 3 hours
	private static final int DEFAULT_RETRY = 3600; // 1 hour
	private static final int DEFAULT_EXPIRE = 604800; // 1 week
	private static final int DEFAULT_NEGATIVE_CACHE = 86400; // 1 day

	/** Last serial handed out, so serials of one process always increase */
	private static long lastSerial = 0;

	private String zoneName = null;
	private ZoneType zoneType = ZoneType.master;
	private String tsigKey = null;
	private boolean dynamicUpdatesAllowed = false;
	private ArrayList<NetDNSHost> hosts = new ArrayList<NetDNSHost>();
	private ArrayList<NetDNSAlias> aliases = new ArrayList<NetDNSAlias>();
	private ArrayList<NetDNSService> services = new ArrayList<NetDNSService>();
	private ArrayList<NetDNSMailExchanger> mailExchangers = new ArrayList<NetDNSMailExchanger>();
	private ArrayList<NetDNSExpires> expiresRecords = new ArrayList<NetDNSExpires>();

	public NetDNSZone()
	{
	}

	/**
	 * @param zoneName name of the zone; a trailing dot is added when missing
	 */
	public NetDNSZone(String zoneName)
	{
		setZoneName(zoneName);
	}

	/**
	 * @return the zone name with its trailing dot, e.g. "example.com."
	 */
	public String getZoneName()
	{
		return zoneName;
	}

	public void setZoneName(String zoneName)
	{
		this.zoneName = DnsNames.absolute(zoneName);
	}

	/**
	 * @return the zone name without its trailing dot, e.g. "example.com"
	 */
	public String getZoneNameNoPeriod()
	{
		if (zoneName == null)
		{
			return null;
		}
		return zoneName.substring(0, zoneName.length() - 1);
	}

	/**
	 * @return false for a reverse zone (under in-addr.arpa or ip6.arpa), true otherwise
	 */
	public boolean isForwardZone()
	{
		if (zoneName == null)
		{
			return true;
		}
		String name = zoneName.toLowerCase();
		return !(name.endsWith("in-addr.arpa.") || name.endsWith("ip6.arpa."));
	}

	public ZoneType getZoneType()
	{
		return zoneType;
	}

	public String getTsigKey()
	{
		return tsigKey;
	}

	/**
	 * @param tsigKey name of the TSIG key allowed to update the zone
	 */
	public void setTsigKey(String tsigKey)
	{
		this.tsigKey = tsigKey;
	}

	public boolean isDynamicUpdatesAllowed()
	{
		return dynamicUpdatesAllowed;
	}

	public void setDynamicUpdatesAllowed(boolean dynamicUpdatesAllowed)
	{
		this.dynamicUpdatesAllowed = dynamicUpdatesAllowed;
	}

	/**
	 * A new serial for the SOA record: the current time in seconds since 1970, and always larger
	 * than the last serial handed out by this process.
	 */
	public long getZoneSerial()
	{
		synchronized (NetDNSZone.class)
		{
			lastSerial = Math.max(System.currentTimeMillis() / 1000, lastSerial + 1);
			return lastSerial;
		}
	}

	public int getZoneTTL()
	{
		return DEFAULT_TTL;
	}

	public int getZoneRefreshTTL()
	{
		return DEFAULT_REFRESH;
	}

	public int getZoneRetryTTL()
	{
		return DEFAULT_RETRY;
	}

	public int getZoneExpireTTL()
	{
		return DEFAULT_EXPIRE;
	}

	public int getZoneNegativeCacheTTL()
	{
		return DEFAULT_NEGATIVE_CACHE;
	}

	/**
	 * Writes a time in seconds for a zone file. In shorthand, weeks, days, hours, minutes and
	 * seconds are joined, e.g. 90000 gives "1D1H" and 604800 gives "1W"; otherwise the plain
	 * number of seconds.
	 */
	public static String getTTLasString(int seconds, boolean shorthand)
	{
		if (!shorthand || seconds <= 0)
		{
			return Integer.toString(seconds);
		}
		int[] sizes = { 604800, 86400, 3600, 60, 1 };
		String[] units = { "W", "D", "H", "M", "S" };
		StringBuilder text = new StringBuilder();
		int rest = seconds;
		for (int i = 0; i < sizes.length; i++)
		{
			if (rest >= sizes[i])
			{
				text.append(rest / sizes[i]).append(units[i]);
				rest = rest % sizes[i];
			}
		}
		return text.toString();
	}

	public ArrayList<NetDNSHost> getHosts()
	{
		return hosts;
	}

	public void addHost(NetDNSHost host)
	{
		hosts.add(host);
	}

	public ArrayList<NetDNSAlias> getAliases()
	{
		return aliases;
	}

	public void addAlias(NetDNSAlias alias)
	{
		aliases.add(alias);
	}

	public ArrayList<NetDNSService> getServices()
	{
		return services;
	}

	public void addService(NetDNSService service)
	{
		services.add(service);
	}

	public ArrayList<NetDNSMailExchanger> getMailExchangers()
	{
		return mailExchangers;
	}

	public ArrayList<NetDNSExpires> getExpiresRecords()
	{
		return expiresRecords;
	}

	public void addExpiresRecords(NetDNSExpires expires)
	{
		expiresRecords.add(expires);
	}

	public void setExpiresRecords(ArrayList<NetDNSExpires> expiresRecords)
	{
		this.expiresRecords = expiresRecords;
	}

	/**
	 * Drops all records (hosts, aliases, services, mail exchangers and expiry records) of the
	 * zone; name, type and settings stay.
	 */
	public void clearAllRecords()
	{
		hosts.clear();
		aliases.clear();
		services.clear();
		mailExchangers.clear();
		expiresRecords.clear();
	}

	@Override
	public String toString()
	{
		return zoneName + " (" + zoneType + ")";
	}
}
