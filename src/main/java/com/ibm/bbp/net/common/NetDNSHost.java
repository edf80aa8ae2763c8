package com.ibm.bbp.net.common;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * A host (address, "A" or "AAAA") record of a DNS zone. The host name is kept as an absolute
 * name, e.g. "app1.sys1.example.com.". The prefix length of the host's subnet selects its
 * reverse zone.
 */
public class NetDNSHost implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String hostName = null;
	private String hostAddress = null;
	private int prefixLength = 0;

	/**
	 * @param hostName full host name; a trailing dot is added when missing
	 * @param hostAddress IPv4 or IPv6 address literal
	 * @param subnetMask subnet mask of the address
	 * @throws UnknownHostException when the address is not an address literal
	 */
	public NetDNSHost(String hostName, String hostAddress, String subnetMask) throws UnknownHostException
	{
		checkAddress(hostAddress);
		this.hostName = DnsNames.absolute(hostName);
		this.hostAddress = hostAddress.trim();
		setPrefixLength(subnetMask);
	}

	/**
	 * Creates a host without checking the address.
	 * 
	 * @param hostName full host name; a trailing dot is added when missing
	 * @param hostAddress the address
	 * @param prefixLength length of the subnet prefix of the address
	 */
	public NetDNSHost(String hostName, String hostAddress, int prefixLength)
	{
		this.hostName = DnsNames.absolute(hostName);
		this.hostAddress = hostAddress;
		this.prefixLength = prefixLength;
	}

	private static void checkAddress(String address) throws UnknownHostException
	{
		if (address == null)
		{
			throw new UnknownHostException("No address given");
		}
		String literal = address.trim();
		if (literal.indexOf(':') >= 0)
		{
			// an IPv6 literal is parsed without a name lookup
			InetAddress.getByName(literal);
		}
		else if (!NetAddressUtilities.isIpAddressValid(literal))
		{
			throw new UnknownHostException("Not an IP address: " + address);
		}
	}

	/**
	 * Renames the host and changes its address.
	 */
	public void setHost(String hostName, String hostAddress)
	{
		this.hostName = DnsNames.absolute(hostName);
		this.hostAddress = hostAddress;
	}

	/**
	 * Sets the prefix length from a subnet mask such as "255.255.255.0"; an invalid mask gives 0.
	 */
	public void setPrefixLength(String subnetMask)
	{
		int length = NetAddressUtilities.subnetToPrefixLength(subnetMask);
		this.prefixLength = (length < 0) ? 0 : length;
	}

	/**
	 * @return the absolute host name, e.g. "app1.sys1.example.com."
	 */
	public String getHostName()
	{
		return hostName;
	}

	/**
	 * @return the first label of the host name, e.g. "app1"
	 */
	public String getHostShortName()
	{
		return DnsNames.firstLabel(hostName);
	}

	/**
	 * @return the domain of the host, e.g. "sys1.example.com.", or null for a single label name
	 */
	public String getHostDomain()
	{
		return DnsNames.parent(hostName);
	}

	public String getHostAddress()
	{
		return hostAddress;
	}

	/**
	 * The reverse zone holding the host's PTR record: the whole octets of the subnet prefix (at
	 * least one, at most three) in reverse order, e.g. 192.0.2.10/24 gives
	 * "2.0.192.in-addr.arpa." and 10.1.2.3/16 gives "1.10.in-addr.arpa.". For an IPv6 address
	 * the whole nibbles of the prefix give a name under "ip6.arpa.".
	 */
	public String getReverseZoneName()
	{
		if (hostAddress != null && hostAddress.indexOf(':') >= 0)
		{
			return ipv6ReverseZoneName();
		}
		String[] octets = hostAddress.trim().split("\\.");
		int count = Math.max(1, Math.min(3, prefixLength / 8));
		count = Math.min(count, octets.length);
		StringBuilder name = new StringBuilder();
		for (int i = count - 1; i >= 0; i--)
		{
			name.append(octets[i]).append('.');
		}
		return name.append("in-addr.arpa.").toString();
	}

	private String ipv6ReverseZoneName()
	{
		byte[] bytes;
		try
		{
			bytes = InetAddress.getByName(hostAddress.trim()).getAddress();
		}
		catch (UnknownHostException e)
		{
			return "ip6.arpa.";
		}
		int nibbles = Math.max(1, Math.min(32, prefixLength / 4));
		StringBuilder name = new StringBuilder();
		for (int i = nibbles - 1; i >= 0; i--)
		{
			int b = bytes[i / 2] & 0xFF;
			int nibble = (i % 2 == 0) ? (b >> 4) : (b & 0xF);
			name.append(Integer.toHexString(nibble)).append('.');
		}
		return name.append("ip6.arpa.").toString();
	}

	@Override
	public String toString()
	{
		return hostName + " " + hostAddress + "/" + prefixLength;
	}
}
