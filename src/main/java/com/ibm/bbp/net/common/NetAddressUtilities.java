package com.ibm.bbp.net.common;

/**
 * IPv4 address arithmetic on dotted decimal strings ("192.0.2.10"). Addresses are handled as
 * unsigned 32 bit values held in a long.
 */
public class NetAddressUtilities
{
	/** Value returned by ipAddressToLong for a string that is not a dotted decimal address */
	private static final long INVALID_ADDRESS = -1L;

	private static final long ALL_ONES = 0xFFFFFFFFL;

	private NetAddressUtilities()
	{
	}

	/**
	 * Converts a dotted decimal address to its 32 bit value.
	 * 
	 * @param ipAddress address such as "192.0.2.10"
	 * @return the value (0 to 0xFFFFFFFF), or -1 when the string is null or not four decimal
	 *         numbers from 0 to 255 separated by dots
	 */
	public static long ipAddressToLong(String ipAddress)
	{
		if (ipAddress == null)
		{
			return INVALID_ADDRESS;
		}
		String[] parts = ipAddress.trim().split("\\.", -1);
		if (parts.length != 4)
		{
			return INVALID_ADDRESS;
		}
		long value = 0;
		for (String part : parts)
		{
			if (part.length() == 0 || part.length() > 3)
			{
				return INVALID_ADDRESS;
			}
			for (int i = 0; i < part.length(); i++)
			{
				if (!Character.isDigit(part.charAt(i)))
				{
					return INVALID_ADDRESS;
				}
			}
			int octet = Integer.parseInt(part);
			if (octet > 255)
			{
				return INVALID_ADDRESS;
			}
			value = (value << 8) | octet;
		}
		return value;
	}

	/**
	 * Converts a 32 bit value to a dotted decimal address. Only the low 32 bits are used.
	 * 
	 * @param address the address value
	 * @return the dotted decimal address
	 */
	public static String longToIpAddress(long address)
	{
		return ((address >> 24) & 0xFF) + "." + ((address >> 16) & 0xFF) + "." + ((address >> 8) & 0xFF) + "."
				+ (address & 0xFF);
	}

	/**
	 * @param ipAddress the string to check
	 * @return true when the string is a dotted decimal IPv4 address
	 */
	public static boolean isIpAddressValid(String ipAddress)
	{
		return ipAddressToLong(ipAddress) != INVALID_ADDRESS;
	}

	/**
	 * A subnet mask is valid when it is an address whose one bits are contiguous from the left,
	 * from 128.0.0.0 (/1) to 255.255.255.255 (/32).
	 * 
	 * @param subnetMask the mask to check
	 * @return true for a valid mask
	 */
	public static boolean isSubnetMaskValid(String subnetMask)
	{
		long mask = ipAddressToLong(subnetMask);
		if (mask == INVALID_ADDRESS || mask == 0)
		{
			return false;
		}
		long inverted = (~mask) & ALL_ONES;
		// the host part must be of the form 0...01...1
		return (inverted & (inverted + 1)) == 0;
	}

	/**
	 * Checks that an address can be assigned to a host as a static address in the subnet given by
	 * the mask: it must be a valid address, not in 0.0.0.0/8, the loopback network 127.0.0.0/8 or
	 * the multicast and reserved range from 224.0.0.0, and (for masks shorter than /31) neither
	 * the network nor the broadcast address of its subnet.
	 * 
	 * @param ipAddress the address to check
	 * @param subnetMask the subnet mask of the address
	 * @return true when the address is usable as a static host address
	 */
	public static boolean isIpAddressValidStatic(String ipAddress, String subnetMask)
	{
		long address = ipAddressToLong(ipAddress);
		if (address == INVALID_ADDRESS || !isSubnetMaskValid(subnetMask))
		{
			return false;
		}
		long first = address >>> 24;
		if (first == 0 || first == 127 || first >= 224)
		{
			return false;
		}
		long mask = ipAddressToLong(subnetMask);
		if (subnetToPrefixLength(subnetMask) >= 31)
		{
			return true;
		}
		long hostPart = address & ~mask & ALL_ONES;
		return hostPart != 0 && hostPart != (~mask & ALL_ONES);
	}

	/**
	 * @param ipAddress the address to check
	 * @return true when the address is a link-local (auto IP) address in 169.254.0.0/16
	 */
	public static boolean isIpAddressLocal(String ipAddress)
	{
		long address = ipAddressToLong(ipAddress);
		if (address == INVALID_ADDRESS)
		{
			return false;
		}
		return (address & 0xFFFF0000L) == 0xA9FE0000L;
	}

	/**
	 * @return true when both addresses are valid and lie in the same subnet of the given mask
	 */
	public static boolean isIpAddressInSameSubnet(String ipAddress1, String ipAddress2, String subnetMask)
	{
		long a = ipAddressToLong(ipAddress1);
		long b = ipAddressToLong(ipAddress2);
		long mask = ipAddressToLong(subnetMask);
		if (a == INVALID_ADDRESS || b == INVALID_ADDRESS || mask == INVALID_ADDRESS)
		{
			return false;
		}
		return (a & mask) == (b & mask);
	}

	/**
	 * @param prefix the network prefix (address) to compare
	 * @param address the address of the subnet
	 * @param prefixLength the number of leading bits compared (0 to 32)
	 * @return true when the first prefixLength bits of both addresses are equal
	 */
	public static boolean isPrefixInSameSubnet(String prefix, String address, int prefixLength)
	{
		return isIpAddressInSameSubnet(prefix, address, prefixLengthToSubnet(prefixLength));
	}

	/**
	 * The number of leading bits up to the last one bit of the value. For a valid mask this is
	 * its prefix length (255.255.255.0 gives 24); for a network address it is the shortest prefix
	 * that can hold it (10.1.0.0 gives 16).
	 * 
	 * @param subnetMask a mask or address
	 * @return 0 to 32, or -1 for an invalid address
	 */
	public static int subnetToPrefixLength(String subnetMask)
	{
		long value = ipAddressToLong(subnetMask);
		if (value == INVALID_ADDRESS)
		{
			return -1;
		}
		if (value == 0)
		{
			return 0;
		}
		return 32 - Long.numberOfTrailingZeros(value);
	}

	/**
	 * @param prefixLength 0 to 32 (values outside are clamped)
	 * @return the mask with that many leading one bits, e.g. 20 gives 255.255.240.0
	 */
	private static String prefixLengthToSubnet(int prefixLength)
	{
		return longToIpAddress(prefixMask(prefixLength));
	}

	private static long prefixMask(int prefixLength)
	{
		if (prefixLength <= 0)
		{
			return 0;
		}
		if (prefixLength >= 32)
		{
			return ALL_ONES;
		}
		return (ALL_ONES << (32 - prefixLength)) & ALL_ONES;
	}

	/**
	 * @return the network address of the subnet holding the address, or null for invalid input
	 */
	public static String calcNetworkAddress(String ipAddress, String subnetMask)
	{
		long address = ipAddressToLong(ipAddress);
		long mask = ipAddressToLong(subnetMask);
		if (address == INVALID_ADDRESS || mask == INVALID_ADDRESS)
		{
			return null;
		}
		return longToIpAddress(address & mask);
	}

	/**
	 * @return the broadcast address of the subnet holding the address, or null for invalid input
	 */
	public static String calcBroadcastAddress(String ipAddress, String subnetMask)
	{
		long address = ipAddressToLong(ipAddress);
		long mask = ipAddressToLong(subnetMask);
		if (address == INVALID_ADDRESS || mask == INVALID_ADDRESS)
		{
			return null;
		}
		return longToIpAddress((address & mask) | (~mask & ALL_ONES));
	}

	/**
	 * @return the first host address of the subnet (network address + 1), or null for invalid
	 *         input
	 */
	public static String firstIpAddrInSubnet(String ipAddress, String subnetMask)
	{
		String network = calcNetworkAddress(ipAddress, subnetMask);
		if (network == null)
		{
			return null;
		}
		return longToIpAddress(ipAddressToLong(network) + 1);
	}

	/**
	 * @return the last host address of the subnet (broadcast address - 1), or null for invalid
	 *         input
	 */
	public static String lastIpAddrInSubnet(String ipAddress, String subnetMask)
	{
		String broadcast = calcBroadcastAddress(ipAddress, subnetMask);
		if (broadcast == null)
		{
			return null;
		}
		return longToIpAddress(ipAddressToLong(broadcast) - 1);
	}

	/**
	 * The smallest CIDR block holding both addresses, e.g. 192.0.2.10 and 192.0.2.20 give
	 * "192.0.2.0/27".
	 * 
	 * @param startAddress first address of the range
	 * @param endAddress last address of the range
	 * @return the block as "network/prefixLength", or null for invalid input
	 */
	public static String getCIDRBlock(String startAddress, String endAddress)
	{
		long start = ipAddressToLong(startAddress);
		long end = ipAddressToLong(endAddress);
		if (start == INVALID_ADDRESS || end == INVALID_ADDRESS)
		{
			return null;
		}
		long differing = start ^ end;
		int prefixLength = (differing == 0) ? 32 : Long.numberOfLeadingZeros(differing) - 32;
		return longToIpAddress(start & prefixMask(prefixLength)) + "/" + prefixLength;
	}

	/**
	 * Makes a domain name out of a string that may hold characters not allowed in DNS names.
	 * Characters other than letters, digits, '-' and '.' become '-', labels lose leading and
	 * trailing '-', and empty labels are dropped. For example "my_lab..example.com" gives
	 * "my-lab.example.com".
	 * 
	 * @param domainName the name to clean
	 * @return the valid name, or the argument when it is null
	 */
	public static String createValidDomainName(String domainName)
	{
		if (domainName == null)
		{
			return null;
		}
		StringBuilder cleaned = new StringBuilder();
		for (char c : domainName.trim().toCharArray())
		{
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '.')
			{
				cleaned.append(c);
			}
			else
			{
				cleaned.append('-');
			}
		}
		StringBuilder result = new StringBuilder();
		for (String label : cleaned.toString().split("\\."))
		{
			int start = 0;
			int end = label.length();
			while (start < end && label.charAt(start) == '-')
			{
				start++;
			}
			while (end > start && label.charAt(end - 1) == '-')
			{
				end--;
			}
			if (start == end)
			{
				continue;
			}
			if (result.length() > 0)
			{
				result.append('.');
			}
			result.append(label, start, end);
		}
		return result.toString();
	}

	/**
	 * Compares the short host names (the part before the first dot) of two names, ignoring case.
	 * 
	 * @return true when both are null or their short names are equal
	 */
	public static boolean shortHostNameEquals(String hostName1, String hostName2)
	{
		if (hostName1 == null || hostName2 == null)
		{
			return hostName1 == hostName2;
		}
		return NetUtil.shortName(hostName1).equalsIgnoreCase(NetUtil.shortName(hostName2));
	}
}
