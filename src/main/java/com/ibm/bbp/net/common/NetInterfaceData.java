package com.ibm.bbp.net.common;

import com.ibm.bbp.net.common.NetConstants.Network;
import com.ibm.bbp.util.exception.BBPMessage;

import java.io.Serializable;
import java.util.Objects;

/**
 * One IPv4 address of the system: the label it is known by (for example "eth0" or "eth0:2"),
 * the device, address, subnet mask, host name and network. Two objects are equal when their
 * labels, addresses, subnet masks and host names are equal. The setters of the address, mask,
 * host name and network return the success message BBP00001 or a message telling why the value
 * is not valid; the value is kept either way.
 */
public class NetInterfaceData implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	/** Bundle of the messages this package creates itself */
	static final String BUNDLE = "com.ibm.bbp.messages.net.netCommonMessages";

	/**
	 * Which of the old names are kept (as aliases) when the host or domain name of an interface
	 * changes.
	 */
	public enum Keep
	{
		KEEP_NONE, KEEP_OLD_HOST_NAME, KEEP_OLD_DOMAIN_NAME, KEEP_OLD_HOST_NAME_AND_DOMAIN_NAME
	}

	private String label = null;
	private String deviceName = null;
	private String ipAddress = null;
	private String subnetMask = null;
	private String hostName = null;
	private Network network = null;
	private boolean primaryAddress = false;
	private boolean active = false;
	private boolean dhcpAssigned = false;

	public NetInterfaceData()
	{
	}

	/**
	 * @param network network of the address
	 * @param ipAddress the address
	 * @param subnetMask its subnet mask
	 */
	public NetInterfaceData(Network network, String ipAddress, String subnetMask)
	{
		this.network = network;
		this.ipAddress = ipAddress;
		this.subnetMask = subnetMask;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getDeviceName()
	{
		return deviceName;
	}

	public void setDeviceName(String deviceName)
	{
		this.deviceName = deviceName;
	}

	public String getIpAddress()
	{
		return ipAddress;
	}

	/**
	 * @return BBP00001, or BBP10007 when the address is not a dotted decimal IPv4 address
	 */
	public BBPMessage setIpAddress(String ipAddress)
	{
		this.ipAddress = ipAddress;
		if (!NetAddressUtilities.isIpAddressValid(ipAddress))
		{
			return new BBPMessage("BBP10007", null, ipAddress);
		}
		return success();
	}

	public String getSubnetMask()
	{
		return subnetMask;
	}

	/**
	 * @return BBP00001, or BBP10008 when the mask is not a valid subnet mask
	 */
	public BBPMessage setSubnetMask(String subnetMask)
	{
		this.subnetMask = subnetMask;
		if (!NetAddressUtilities.isSubnetMaskValid(subnetMask))
		{
			return new BBPMessage("BBP10008", null);
		}
		return success();
	}

	/**
	 * @return the full host name, e.g. "app1.sys1.example.com", or null
	 */
	public String getHostName()
	{
		return hostName;
	}

	/**
	 * Sets the full host name. Null clears it.
	 * 
	 * @return BBP00001, or BBP10960 when the name holds characters not allowed in a host name
	 */
	public BBPMessage setHostName(String hostName)
	{
		this.hostName = hostName;
		if (hostName != null && !isValidHostName(hostName))
		{
			return new BBPMessage("BBP10960", BUNDLE, hostName);
		}
		return success();
	}

	/**
	 * Sets the host name from a short name and a domain: "app1" and "sys1.example.com" give
	 * "app1.sys1.example.com". A null or empty domain leaves the short name alone.
	 */
	public BBPMessage setHostName(String shortHostName, String domainName)
	{
		if (domainName == null || domainName.length() == 0)
		{
			return setHostName(shortHostName);
		}
		return setHostName(shortHostName + "." + domainName);
	}

	/**
	 * @return the host name up to its first dot, or null without a host name
	 */
	public String getShortHostName()
	{
		if (hostName == null)
		{
			return null;
		}
		return NetUtil.shortName(hostName);
	}

	/**
	 * @return the host name after its first dot, "" for a name without a dot, or null without a
	 *         host name
	 */
	public String getDomainName()
	{
		if (hostName == null)
		{
			return null;
		}
		int dot = hostName.indexOf('.');
		return (dot < 0) ? "" : hostName.substring(dot + 1);
	}

	public Network getNetwork()
	{
		return network;
	}

	/**
	 * @return BBP00001, or BBP10961 when the network is null
	 */
	public BBPMessage setNetwork(Network network)
	{
		this.network = network;
		if (network == null)
		{
			return new BBPMessage("BBP10961", BUNDLE);
		}
		return success();
	}

	public boolean isPrimaryAddress()
	{
		return primaryAddress;
	}

	public void setPrimaryAddress(boolean primaryAddress)
	{
		this.primaryAddress = primaryAddress;
	}

	/**
	 * @return true for the primary address of the private network, the one that carries the
	 *         system's own host name
	 */
	public boolean isPrimaryOnPrivateNetwork()
	{
		return primaryAddress && network == Network.PRIVATE;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public boolean isDhcpAssigned()
	{
		return dhcpAssigned;
	}

	public void setDhcpAssigned(boolean dhcpAssigned)
	{
		this.dhcpAssigned = dhcpAssigned;
	}

	/**
	 * Checks the fields of the interface: the network must be set, the address must be a dotted
	 * decimal IPv4 address, the mask a valid subnet mask and the host name, when set, a valid
	 * host name.
	 * 
	 * @return null when all fields are valid, otherwise a text naming the first field that is not
	 */
	public String validate()
	{
		if (network == null)
		{
			return "Network is not set";
		}
		if (!NetAddressUtilities.isIpAddressValid(ipAddress))
		{
			return "IP address is not valid: " + ipAddress;
		}
		if (!NetAddressUtilities.isSubnetMaskValid(subnetMask))
		{
			return "Subnet mask is not valid: " + subnetMask;
		}
		if (hostName != null && !isValidHostName(hostName))
		{
			return "Host name is not valid: " + hostName;
		}
		return null;
	}

	/**
	 * A host name is valid when it is made of dot separated labels of 1 to 63 letters, digits and
	 * hyphens that neither start nor end with a hyphen, at most 255 characters in all. A trailing
	 * root dot is allowed.
	 */
	static boolean isValidHostName(String name)
	{
		String host = name.endsWith(".") ? name.substring(0, name.length() - 1) : name;
		if (host.length() == 0 || host.length() > 255)
		{
			return false;
		}
		for (String part : host.split("\\.", -1))
		{
			if (part.length() == 0 || part.length() > 63 || part.startsWith("-") || part.endsWith("-"))
			{
				return false;
			}
			for (char c : part.toCharArray())
			{
				if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-'))
				{
					return false;
				}
			}
		}
		return true;
	}

	private static BBPMessage success()
	{
		return new BBPMessage(BBPMessage.BBP_SUCCESS_ID, null);
	}

	@Override
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}
	}

	/**
	 * Interfaces are the same when their labels, addresses, subnet masks and host names are the
	 * same, so a changed interface differs from the one it was copied from.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof NetInterfaceData))
		{
			return false;
		}
		NetInterfaceData other = (NetInterfaceData) obj;
		return Objects.equals(label, other.label) && Objects.equals(ipAddress, other.ipAddress)
				&& Objects.equals(subnetMask, other.subnetMask) && Objects.equals(hostName, other.hostName);
	}

	/**
	 * The label only: an interface kept in a set keeps its hash when its address or name changes.
	 */
	@Override
	public int hashCode()
	{
		return (label == null) ? 0 : label.hashCode();
	}

	@Override
	public String toString()
	{
		return "label=" + label + " device=" + deviceName + " network=" + network + " ipAddress=" + ipAddress
				+ " subnetMask=" + subnetMask + " hostName=" + hostName + " primary=" + primaryAddress + " active="
				+ active + " dhcp=" + dhcpAssigned;
	}
}
