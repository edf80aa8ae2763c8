/*
 * Checks the IPv4 text and arithmetic helpers of NetAddressUtilities: parsing and printing
 * addresses, subnet membership, mask and static address rules, subnet bounds, CIDR blocks and host
 * name cleanup. Addresses are held as long values up to 0xFFFFFFFF, and -1 marks text that did not
 * parse.
 */
package com.ibm.bbp.net.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class NetAddressUtilitiesTest
{
	@Test
	void addressTextIsCheckedStrictly()
	{
		assertEquals(0xC000020AL, NetAddressUtilities.ipAddressToLong("192.0.2.10"));
		// An octet above 255, fewer than four octets, or an octet that is not a number each give
		// -1.
		assertEquals(-1L, NetAddressUtilities.ipAddressToLong("192.0.2.256"));
		assertEquals(-1L, NetAddressUtilities.ipAddressToLong("192.0.2"));
		assertEquals(-1L, NetAddressUtilities.ipAddressToLong("192.0.2.x"));
		assertEquals("255.255.255.255", NetAddressUtilities.longToIpAddress(0xFFFFFFFFL));
	}

	@Test
	void subnetMembershipUsesTheMask()
	{
		assertTrue(NetAddressUtilities.isIpAddressInSameSubnet("172.16.1.1", "172.16.200.7", "255.255.0.0"));
		assertFalse(NetAddressUtilities.isIpAddressInSameSubnet("172.16.1.1", "172.17.0.1", "255.255.0.0"));
		// With prefix length 8 only the first octet, 10, has to match.
		assertTrue(NetAddressUtilities.isPrefixInSameSubnet("10.20.0.0", "10.0.0.0", 8));
		// An address that does not parse is reported as outside the subnet.
		assertFalse(NetAddressUtilities.isIpAddressInSameSubnet("172.16.1.1", "bad", "255.255.0.0"));
	}

	@Test
	void masksMustBeContiguous()
	{
		assertTrue(NetAddressUtilities.isSubnetMaskValid("255.255.240.0"));
		assertTrue(NetAddressUtilities.isSubnetMaskValid("255.255.255.255"));
		assertFalse(NetAddressUtilities.isSubnetMaskValid("255.0.255.0"));
		assertFalse(NetAddressUtilities.isSubnetMaskValid("0.0.0.0"));
	}

	@Test
	void staticAddressesExcludeNetworkBroadcastAndReservedRanges()
	{
		assertTrue(NetAddressUtilities.isIpAddressValidStatic("192.0.2.1", "255.255.255.0"));
		assertFalse(NetAddressUtilities.isIpAddressValidStatic("192.0.2.0", "255.255.255.0"));
		assertFalse(NetAddressUtilities.isIpAddressValidStatic("192.0.2.255", "255.255.255.0"));
		assertTrue(NetAddressUtilities.isIpAddressValidStatic("192.0.2.255", "255.255.0.0"));
		// The loopback and multicast addresses tested here are refused as static addresses.
		assertFalse(NetAddressUtilities.isIpAddressValidStatic("127.0.0.5", "255.0.0.0"));
		assertFalse(NetAddressUtilities.isIpAddressValidStatic("224.0.0.251", "255.255.255.0"));
		assertTrue(NetAddressUtilities.isIpAddressLocal("169.254.3.4"));
		assertFalse(NetAddressUtilities.isIpAddressLocal("169.253.3.4"));
	}

	@Test
	void subnetBoundsAndCidrBlocks()
	{
		assertEquals("10.1.0.0", NetAddressUtilities.calcNetworkAddress("10.1.2.3", "255.255.0.0"));
		assertEquals("10.1.255.255", NetAddressUtilities.calcBroadcastAddress("10.1.2.3", "255.255.0.0"));
		// The first and last host addresses are one above the network address and one below the
		// broadcast address.
		assertEquals("10.1.0.1", NetAddressUtilities.firstIpAddrInSubnet("10.1.2.3", "255.255.0.0"));
		assertEquals("10.1.255.254", NetAddressUtilities.lastIpAddrInSubnet("10.1.2.3", "255.255.0.0"));
		assertEquals("192.0.2.0/27", NetAddressUtilities.getCIDRBlock("192.0.2.10", "192.0.2.20"));
		assertEquals("192.0.2.7/32", NetAddressUtilities.getCIDRBlock("192.0.2.7", "192.0.2.7"));
		assertNull(NetAddressUtilities.getCIDRBlock("192.0.2.7", "nope"));
	}

	@Test
	void prefixLengthOfADestinationShowsHostBits()
	{
		assertEquals(24, NetAddressUtilities.subnetToPrefixLength("255.255.255.0"));
		assertEquals(16, NetAddressUtilities.subnetToPrefixLength("10.1.0.0"));
		assertEquals(24, NetAddressUtilities.subnetToPrefixLength("10.1.1.0"));
		assertEquals(0, NetAddressUtilities.subnetToPrefixLength("0.0.0.0"));
	}

	@Test
	void namesAreCleanedAndCompared()
	{
		// Underscores become hyphens and repeated dots collapse into one. Leading or trailing
		// hyphens and dots are dropped.
		assertEquals("my-lab.example.com", NetAddressUtilities.createValidDomainName("my_lab..example.com"));
		assertEquals("a.b", NetAddressUtilities.createValidDomainName("-a-.b."));
		// Only the part before the first dot is compared, and letter case is ignored.
		assertTrue(NetAddressUtilities.shortHostNameEquals("Sys1.example.com", "sys1.other.org"));
		assertFalse(NetAddressUtilities.shortHostNameEquals("sys1.example.com", "sys2.example.com"));
		// A trailing dot and letter case are ignored when full host names are compared.
		assertTrue(NetUtil.equalsHostName("Host.Example.com.", "host.example.com"));
	}
}
