/*
 * Checks the DNS record helpers: host and zone names made absolute with a trailing dot, and
 * reverse zone names picked from an address and mask. It also covers TTL text, zone serials,
 * expiry records and service text records.
 */
package com.ibm.bbp.net.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.UnknownHostException;

import org.junit.jupiter.api.Test;

class NetDNSRecordsTest
{
	@Test
	void hostNamesAreAbsoluteAndPickTheirReverseZone() throws UnknownHostException
	{
		// The host name gets a trailing dot, and its domain is everything after the first label. A
		// /16 mask gives a reverse zone made of the first two octets in reverse order.
		NetDNSHost host = new NetDNSHost("app1.sys1.example.com", "172.16.1.10", "255.255.0.0");
		assertEquals("app1.sys1.example.com.", host.getHostName());
		assertEquals("sys1.example.com.", host.getHostDomain());
		assertEquals("16.172.in-addr.arpa.", host.getReverseZoneName());
		// With prefix length 28 the reverse zone still ends at whole octets, here the first three,
		// reversed.
		assertEquals("2.0.192.in-addr.arpa.", new NetDNSHost("h", "192.0.2.9", 28).getReverseZoneName());
		assertThrows(UnknownHostException.class, () -> new NetDNSHost("h", "not.an.address", "255.0.0.0"));
	}

	@Test
	void zoneNamesAndTimers()
	{
		NetDNSZone zone = new NetDNSZone("example.com");
		assertEquals("example.com.", zone.getZoneName());
		assertEquals("example.com", zone.getZoneNameNoPeriod());
		assertFalse(new NetDNSZone("2.0.192.in-addr.arpa.").isForwardZone());
		// 90000 seconds is one day (86400) plus one hour (3600). It is written as 1D1H when the
		// flag is set and as plain seconds otherwise.
		assertEquals("1D1H", NetDNSZone.getTTLasString(90000, true));
		assertEquals("90000", NetDNSZone.getTTLasString(90000, false));
		// A second call must return a larger serial than the first.
		assertTrue(zone.getZoneSerial() < zone.getZoneSerial());
		assertEquals(NetDNSZone.ZoneType.hint, NetDNSZone.ZoneType.fromString("HINT;"));
	}

	@Test
	void expiryRecordsTellAliasZonesAndExpiry()
	{
		NetDNSExpires expires = new NetDNSExpires();
		expires.setExpiringRRName("_bbp-aliaszone", "example.com.");
		assertTrue(expires.isForAliasZone());
		assertEquals("example.com.", expires.getAliasZoneName());
		assertFalse(expires.isExpired());
		// Setting an expiration time of 1000 makes the record expired; before that it is not.
		expires.setExpirationTime("1000");
		assertTrue(expires.isExpired());

		NetDNSService service = new NetDNSService();
		service.addText("version", "1");
		service.addText("ipAddr", "192.0.2.1");
		// Text entries are written as quoted key=value strings, separated by a space, in the order
		// they were added.
		assertEquals("\"version=1\" \"ipAddr=192.0.2.1\"", service.getTextAsString());
	}
}
