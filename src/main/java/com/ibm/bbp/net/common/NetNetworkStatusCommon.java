package com.ibm.bbp.net.common;

import com.ibm.bbp.net.common.NetConstants.Network;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of the system's network as collected by a status check: interfaces, gateway, DNS
 * servers, internet reachability, firewall and the DHCP, NTP and VPN servers.
 */
public class NetNetworkStatusCommon
{
	/**
	 * A network interface and the addresses configured on it.
	 */
	public static class Interface
	{
		public enum Status
		{
			UP, DOWN, UNPLUGGED, UNCONFIGURED
		}

		private final String name;
		private Status status;
		private final Network network;
		private final List<String> addresses = new ArrayList<String>();

		/**
		 * @param name device name, e.g. "eth0"
		 * @param status its state
		 * @param network the network it is attached to
		 */
		public Interface(String name, Status status, Network network)
		{
			this.name = name;
			this.status = status;
			this.network = network;
		}

		public String getName()
		{
			return name;
		}

		public Status getStatus()
		{
			return status;
		}

		public void setStatus(Status status)
		{
			this.status = status;
		}

		public Network getNetwork()
		{
			return network;
		}

		public void addAddress(String address)
		{
			addresses.add(address);
		}

		/**
		 * @return the addresses, in the order added (an empty array when there are none)
		 */
		public String[] getAddressList()
		{
			return addresses.toArray(new String[addresses.size()]);
		}

		public boolean isDown()
		{
			return status == Status.DOWN;
		}

		public boolean isUnplugged()
		{
			return status == Status.UNPLUGGED;
		}
	}

	/**
	 * A server address and whether it answered.
	 */
	private static class ReachableAddress
	{
		private final String address;
		private final boolean reachable;

		ReachableAddress(String address, boolean reachable)
		{
			this.address = address;
			this.reachable = reachable;
		}

		public String getAddress()
		{
			return address;
		}

		public boolean isReachable()
		{
			return reachable;
		}
	}

	/**
	 * The default gateway.
	 */
	public static class Gateway extends ReachableAddress
	{
		public Gateway(String address, boolean reachable)
		{
			super(address, reachable);
		}
	}

	/**
	 * A DNS server of the system's resolver list.
	 */
	public static class DNSServer extends ReachableAddress
	{
		public DNSServer(String address, boolean reachable)
		{
			super(address, reachable);
		}
	}

	/**
	 * The local DHCP server.
	 */
	public static class DHCPServer
	{
		public enum Status
		{
			UP, DOWN, UNCONFIGURED
		}

		private final Status status;

		public DHCPServer(Status status)
		{
			this.status = status;
		}

		public Status getStatus()
		{
			return status;
		}
	}

	/**
	 * The local NTP server.
	 */
	public static class NTPServer
	{
		public enum Status
		{
			UP, DOWN, UNCONFIGURED
		}

		private final Status status;

		public NTPServer(Status status)
		{
			this.status = status;
		}

		public Status getStatus()
		{
			return status;
		}
	}

	/**
	 * The local VPN server.
	 */
	public static class VPNServer
	{
		private final NetVpnData.Status status;

		public VPNServer(NetVpnData.Status status)
		{
			this.status = status;
		}

		public NetVpnData.Status getStatus()
		{
			return status;
		}
	}

	private final List<Interface> interfaceList = new ArrayList<Interface>();
	private Gateway gateway = null;
	private final List<DNSServer> dnsServerList = new ArrayList<DNSServer>();
	private boolean internetReachable = false;
	private boolean firewallActive = false;
	private boolean firewallConfigured = false;
	private DHCPServer dhcpServer = null;
	private NTPServer ntpServer = null;
	private VPNServer vpnServer = null;

	public Interface[] getInterfaceList()
	{
		return interfaceList.toArray(new Interface[interfaceList.size()]);
	}

	public void addInterface(Interface networkInterface)
	{
		interfaceList.add(networkInterface);
	}

	public Gateway getGateway()
	{
		return gateway;
	}

	public void setGateway(Gateway gateway)
	{
		this.gateway = gateway;
	}

	public DNSServer[] getDNSServerList()
	{
		return dnsServerList.toArray(new DNSServer[dnsServerList.size()]);
	}

	public void addDNSServer(DNSServer dnsServer)
	{
		dnsServerList.add(dnsServer);
	}

	public boolean isInternetReachable()
	{
		return internetReachable;
	}

	public void setInternetReachable(boolean internetReachable)
	{
		this.internetReachable = internetReachable;
	}

	public boolean isFirewallActive()
	{
		return firewallActive;
	}

	public void setFirewallActive(boolean firewallActive)
	{
		this.firewallActive = firewallActive;
	}

	public boolean isFirewallConfigured()
	{
		return firewallConfigured;
	}

	public void setFirewallConfigured(boolean firewallConfigured)
	{
		this.firewallConfigured = firewallConfigured;
	}

	public DHCPServer getDHCPServer()
	{
		return dhcpServer;
	}

	public void setDHCPServer(DHCPServer dhcpServer)
	{
		this.dhcpServer = dhcpServer;
	}

	public NTPServer getNTPServer()
	{
		return ntpServer;
	}

	public void setNTPServer(NTPServer ntpServer)
	{
		this.ntpServer = ntpServer;
	}

	public VPNServer getVpnServer()
	{
		return vpnServer;
	}

	public void setVpnServer(VPNServer vpnServer)
	{
		this.vpnServer = vpnServer;
	}
}
