package com.ibm.bbp.net.common;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The configuration of the local DNS server: the forwarders it asks for names it does not own
 * and the zones it serves.
 */
public class NetDNS implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * State of the local DNS server.
	 */
	public enum Status
	{
		ACTIVE, INACTIVE, ERROR, UNKNOWN
	}

	private InetAddress[] forwarders = new InetAddress[0];
	private ArrayList<NetDNSZone> zones = new ArrayList<NetDNSZone>();

	public InetAddress[] getForwarders()
	{
		return forwarders;
	}

	/**
	 * @param forwarders the forwarders; null means none
	 */
	public void setForwarders(InetAddress[] forwarders)
	{
		this.forwarders = (forwarders == null) ? new InetAddress[0] : forwarders;
	}

	public ArrayList<NetDNSZone> getZones()
	{
		return zones;
	}

	/**
	 * Replaces the zones.
	 */
	public void setZones(NetDNSZone[] zones)
	{
		this.zones = new ArrayList<NetDNSZone>();
		if (zones != null)
		{
			this.zones.addAll(Arrays.asList(zones));
		}
	}

	public void addZone(NetDNSZone zone)
	{
		zones.add(zone);
	}
}
