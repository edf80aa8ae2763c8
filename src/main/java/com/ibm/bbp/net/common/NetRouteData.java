package com.ibm.bbp.net.common;

import com.ibm.bbp.net.common.NetConstants.Network;

import java.io.Serializable;

/**
 * One IPv4 route: destination network, subnet mask, gateway and the network whose interface
 * carries it. The default route has the destination "default" and the mask "-". Routes are equal
 * when destination, mask, gateway and network are equal.
 */
public class NetRouteData implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** Destination of the default route */
	private static final String DEFAULT_DESTINATION = "default";

	/** Subnet mask written for the default route */
	private static final String DEFAULT_MASK = "-";

	private String destination = null;
	private String subnetMask = null;
	private String gateway = null;
	private Network network = null;
	private boolean dynamic = false;

	public NetRouteData()
	{
	}

	public String getDestination()
	{
		return destination;
	}

	public void setDestination(String destination)
	{
		this.destination = destination;
	}

	public String getSubnetMask()
	{
		return subnetMask;
	}

	public void setSubnetMask(String subnetMask)
	{
		this.subnetMask = subnetMask;
	}

	/**
	 * @return the gateway address, or null for a route to a directly attached network
	 */
	public String getGateway()
	{
		return gateway;
	}

	public void setGateway(String gateway)
	{
		this.gateway = gateway;
	}

	public Network getNetwork()
	{
		return network;
	}

	public void setNetwork(Network network)
	{
		this.network = network;
	}

	/**
	 * @return true for a route learned from the system (for example from DHCP or an interface)
	 *         rather than configured; such routes cannot be removed by the user
	 */
	public boolean isDynamic()
	{
		return dynamic;
	}

	public void setDynamic(boolean dynamic)
	{
		this.dynamic = dynamic;
	}

	/**
	 * Makes this the default route through the gateway on the given network.
	 */
	public void setDefaultRoute(String gateway, Network network)
	{
		this.destination = DEFAULT_DESTINATION;
		this.subnetMask = DEFAULT_MASK;
		this.gateway = gateway;
		this.network = network;
	}

	public boolean isDefaultRoute()
	{
		return DEFAULT_DESTINATION.equals(destination);
	}

	/**
	 * Checks the fields: the network must be set and the gateway must be a valid address; a
	 * route other than the default route also needs a valid destination address and subnet
	 * mask.
	 * 
	 * @return null when the route is valid, otherwise a text naming the first field that is not
	 */
	public String validate()
	{
		if (network == null)
		{
			return "Network is not set";
		}
		if (!NetAddressUtilities.isIpAddressValid(gateway))
		{
			return "Gateway is not valid: " + gateway;
		}
		if (isDefaultRoute())
		{
			return null;
		}
		if (!NetAddressUtilities.isIpAddressValid(destination))
		{
			return "Destination is not valid: " + destination;
		}
		if (!NetAddressUtilities.isSubnetMaskValid(subnetMask))
		{
			return "Subnet mask is not valid: " + subnetMask;
		}
		return null;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof NetRouteData))
		{
			return false;
		}
		NetRouteData other = (NetRouteData) obj;
		return same(destination, other.destination) && same(subnetMask, other.subnetMask)
				&& same(gateway, other.gateway) && network == other.network;
	}

	private static boolean same(String a, String b)
	{
		return (a == null) ? b == null : a.equals(b);
	}

	@Override
	public int hashCode()
	{
		int hash = (destination == null) ? 0 : destination.hashCode();
		hash = 31 * hash + ((subnetMask == null) ? 0 : subnetMask.hashCode());
		hash = 31 * hash + ((gateway == null) ? 0 : gateway.hashCode());
		return 31 * hash + ((network == null) ? 0 : network.hashCode());
	}

	/**
	 * @return for example "192.0.2.0/255.255.255.0 via 198.51.100.1 (PRIVATE)", with the
	 *         dynamic flag added for dynamic routes
	 */
	@Override
	public String toString()
	{
		return destination + "/" + subnetMask + " via " + gateway + " (" + network + ")" + (dynamic ? " dynamic" : "");
	}
}
