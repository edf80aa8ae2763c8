/*
 * Checks validation of interface, route and firewall data. validate returns null when every field
 * is acceptable, and otherwise a message about the failing field. Setters that refuse a value
 * return a message whose id is asserted. The tests also cover host name splitting, clone and
 * equality of interface data, and protocol name parsing.
 */
package com.ibm.bbp.net.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bbp.net.common.NetConstants.Network;
import com.ibm.bbp.net.common.NetConstants.Protocol;

import org.junit.jupiter.api.Test;

class NetInterfaceDataTest
{
	/**
	 * A private interface with address, mask, alias label and split host name that passes
	 * validation. Each test changes one field of a fresh copy.
	 */
	private static NetInterfaceData validInterface()
	{
		NetInterfaceData data = new NetInterfaceData(Network.PRIVATE, "172.16.1.10", "255.255.0.0");
		data.setLabel("eth0:1");
		data.setHostName("app1", "sys1.example.com");
		return data;
	}

	@Test
	void interfaceValidationNamesTheFirstBadField()
	{
		assertNull(validInterface().validate());

		NetInterfaceData data = validInterface();
		data.setNetwork(null);
		assertEquals("Network is not set", data.validate());

		data = validInterface();
		// The setter refuses the three-octet address with message BBP10007, and validate then
		// reports the address field.
		assertEquals("BBP10007", data.setIpAddress("172.16.1").getId());
		assertTrue(data.validate().startsWith("IP address is not valid"));

		data = validInterface();
		assertEquals("BBP10008", data.setSubnetMask("255.0.255.0").getId());
		assertTrue(data.validate().startsWith("Subnet mask is not valid"));

		data = validInterface();
		assertEquals("BBP10960", data.setHostName("bad_name.example.com").getId());
		assertTrue(data.validate().startsWith("Host name is not valid"));
	}

	@Test
	void hostNameIsSplitAtTheFirstDot()
	{
		NetInterfaceData data = validInterface();
		assertEquals("app1.sys1.example.com", data.getHostName());
		assertEquals("app1", data.getShortHostName());
		assertEquals("sys1.example.com", data.getDomainName());
		// The clone equals the original until one field of the copy changes. Because they then
		// differ, changing the copy left the original as it was.
		NetInterfaceData copy = (NetInterfaceData) data.clone();
		assertEquals(data, copy);
		copy.setIpAddress("172.16.1.11");
		assertNotEquals(data, copy);
	}

	@Test
	void routeValidation()
	{
		NetRouteData route = new NetRouteData();
		route.setDefaultRoute("198.51.100.1", Network.PUBLIC);
		assertNull(route.validate());

		route = new NetRouteData();
		route.setDestination("10.0.0.0");
		route.setSubnetMask("255.0.255.0");
		route.setGateway("172.16.0.1");
		// The network is checked before the mask, and the mask before the gateway, so each fix
		// brings the next failure forward.
		assertEquals("Network is not set", route.validate());
		route.setNetwork(Network.PRIVATE);
		assertTrue(route.validate().startsWith("Subnet mask is not valid"));
		route.setSubnetMask("255.0.0.0");
		route.setGateway(null);
		assertTrue(route.validate().startsWith("Gateway is not valid"));
	}

	@Test
	void firewallEntryValidation()
	{
		NetFirewallData entry = new NetFirewallData(Network.PUBLIC, Protocol.TCP);
		// A range whose first port is above its last is refused, and a port of 70000 lies outside
		// the valid range.
		entry.setPortRange(8010, 8000);
		assertTrue(entry.validate().startsWith("First port"));
		entry.setPortNumber(70000);
		assertTrue(entry.validate().contains("not in the range"));
		entry.setPortRange(8000, 8010);
		assertNull(entry.validate());
		// The description joins the network, the protocol and the port range with dots.
		assertEquals("PUBLIC.TCP.8000-8010", entry.getDescriptionProperty());
		// An ESP entry passes without any port. Protocol names are read with surrounding spaces
		// and letter case ignored.
		assertNull(new NetFirewallData(Network.PUBLIC, Protocol.ESP).validate());
		assertEquals(Protocol.UDP, Protocol.fromString(" udp "));
	}
}
