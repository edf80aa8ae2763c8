package com.ibm.bbp.net.common;

import java.io.Serializable;

/**
 * The configuration of the DHCP server on the private network: the subnet it serves, the pool
 * of addresses it hands out and the options (gateway, DNS, domain, NTP server) it gives to
 * clients, plus the dynamic DNS update settings.
 */
public class NetDhcpData implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * State of the DHCP server.
	 */
	public enum Status
	{
		ACTIVE, INACTIVE, UNCONFIGURED, UNKNOWN
	}

	/** Default lease time in seconds (1 day) */
	private static final int DEFAULT_LEASE_TIME = 86400;

	/** Default maximum lease time in seconds (2 days) */
	private static final int DEFAULT_MAX_LEASE_TIME = 172800;

	private Status status = Status.UNKNOWN;
	private boolean configured = false;
	private boolean active = false;
	private boolean enabled = false;
	private String deviceName = null;
	private String hostName = null;
	private String privateIp = null;
	private String privateMask = null;
	private String subnet = null;
	private String subnetMask = null;
	private String firstAddress = null;
	private String lastAddress = null;
	private int range = 0;
	private String[][] addressPool = null;
	private String gateway = null;
	private String dns = null;
	private String domainName = null;
	private String ntpTimeServer = null;
	private int maxLeaseTime = DEFAULT_MAX_LEASE_TIME;
	private boolean dynamicDNSupdate = false;
	private String tsigkey = null;
	private String reverseZone = null;

	public void setStatus(Status status)
	{
		this.status = status;
	}

	public void setConfigured(boolean configured)
	{
		this.configured = configured;
	}

	public boolean getActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	/**
	 * @return true when the server is to be started with the system
	 */
	public boolean getEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * @param deviceName the device the server listens on
	 */
	public void setDeviceName(String deviceName)
	{
		this.deviceName = deviceName;
	}

	/**
	 * @param hostName host name of the system
	 */
	public void sethostName(String hostName)
	{
		this.hostName = hostName;
	}

	public String getPrivateIp()
	{
		return privateIp;
	}

	public void setPrivateIp(String privateIp)
	{
		this.privateIp = privateIp;
	}

	public String getPrivateMask()
	{
		return privateMask;
	}

	public void setPrivateMask(String privateMask)
	{
		this.privateMask = privateMask;
	}

	/**
	 * @return the network address of the served subnet
	 */
	public String getSubnet()
	{
		return subnet;
	}

	public void setSubnet(String subnet)
	{
		this.subnet = subnet;
	}

	public void setSubnetMask(String subnetMask)
	{
		this.subnetMask = subnetMask;
	}

	public String getFirstAddress()
	{
		return firstAddress;
	}

	public void setFirstAddress(String firstAddress)
	{
		this.firstAddress = firstAddress;
	}

	public String getLastAddress()
	{
		return lastAddress;
	}

	public void setLastAddress(String lastAddress)
	{
		this.lastAddress = lastAddress;
	}

	/**
	 * @return the number of addresses of the pool after the first one
	 */
	public int getRange()
	{
		return range;
	}

	public void setRange(int range)
	{
		this.range = range;
	}

	/**
	 * @return the address ranges of the pool, each {first, last}
	 */
	public String[][] getAddressPool()
	{
		return addressPool;
	}

	public void setAddressPool(String[][] addressPool)
	{
		this.addressPool = addressPool;
	}

	public String getGateway()
	{
		return gateway;
	}

	public void setGateway(String gateway)
	{
		this.gateway = gateway;
	}

	/**
	 * @return the DNS server addresses given to clients, or null when none are set
	 */
	public String[] getDNS()
	{
		if (dns == null)
		{
			return null;
		}
		String[] list = dns.split(",");
		for (int i = 0; i < list.length; i++)
		{
			list[i] = list[i].trim();
		}
		return list;
	}

	/**
	 * @param dns comma separated DNS server addresses
	 */
	public void setDNS(String dns)
	{
		this.dns = dns;
	}

	public String getDomainName()
	{
		return domainName;
	}

	public void setDomainName(String domainName)
	{
		this.domainName = domainName;
	}

	public String getNtpTimeServer()
	{
		return ntpTimeServer;
	}

	public void setNtpTimeServer(String ntpTimeServer)
	{
		this.ntpTimeServer = ntpTimeServer;
	}

	/**
	 * @return the lease time (seconds) given when a client asks for none
	 */
	public int getDefLeaseTime()
	{
		return DEFAULT_LEASE_TIME;
	}

	public int getMaxLeaseTime()
	{
		return maxLeaseTime;
	}

	public void setMaxLeaseTime(int maxLeaseTime)
	{
		this.maxLeaseTime = maxLeaseTime;
	}

	/**
	 * @return true when the server updates DNS with the names of its clients
	 */
	public boolean getdynamicDNSupdate()
	{
		return dynamicDNSupdate;
	}

	public void setdynamicDNSupdate(boolean dynamicDNSupdate)
	{
		this.dynamicDNSupdate = dynamicDNSupdate;
	}

	/**
	 * @return name of the TSIG key used for dynamic DNS updates
	 */
	public String getTsigkey()
	{
		return tsigkey;
	}

	public void setTsigkey(String tsigkey)
	{
		this.tsigkey = tsigkey;
	}

	/**
	 * @return the reverse zone that the server updates, e.g. "16.172.in-addr.arpa."
	 */
	public String getReverseZone()
	{
		return reverseZone;
	}

	/**
	 * Sets the reverse zone of the subnet of the address, e.g. 172.16.1.1 with 255.255.0.0 gives
	 * "16.172.in-addr.arpa.".
	 * 
	 * @param hostName host name of the system
	 * @param ipAddress an address of the served subnet
	 * @param subnetMask its subnet mask
	 */
	public void setReverseZone(String hostName, String ipAddress, String subnetMask)
	{
		int prefixLength = NetAddressUtilities.subnetToPrefixLength(subnetMask);
		reverseZone = new NetDNSHost(hostName, ipAddress, (prefixLength < 0) ? 0 : prefixLength).getReverseZoneName();
	}

	@Override
	public String toString()
	{
		return "status=" + status + " configured=" + configured + " active=" + active + " enabled=" + enabled
				+ " device=" + deviceName + " host=" + hostName + " privateIp=" + privateIp + "/" + privateMask
				+ " subnet=" + subnet + "/" + subnetMask + " pool=" + firstAddress + "-" + lastAddress + " range=" + range
				+ " gateway=" + gateway + " dns=" + dns + " domain=" + domainName + " ntp=" + ntpTimeServer
				+ " maxLease=" + maxLeaseTime + " dynamicDNS=" + dynamicDNSupdate + " reverseZone=" + reverseZone;
	}
}
