/*
 * Checks NetApplicationString, the semicolon-separated text that records an application's host
 * names, network and ports. Each entry is a key=value pair whose key starts with the application
 * name. Hostname values are name/address/mask with an optional device. Portname values are
 * network/address/protocol/port, where the port can be a range. parseString turns the text into an
 * object, toString writes it back in the same form, and makeString starts an empty one for a given
 * network.
 */
package com.ibm.bbp.net.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.bbp.util.exception.BBPException;

import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class NetApplicationStringTest
{
	/** The external Apache server's ports value, in the form the Apache configuration writes */
	private static final String EXTERNAL = "com.ibm.bbp.apache.external.private.hostname=sys1.example.com/192.0.2.5/255.255.255.0"
			+ ";com.ibm.bbp.apache.external.network=private;"
			+ "com.ibm.bbp.apache.external.httpprivate.portname=private/192.0.2.5/tcp/91;"
			+ "com.ibm.bbp.apache.external.httpsprivate.portname=private/192.0.2.5/tcp/460;"
			+ "com.ibm.bbp.apache.external.public.hostname=sys1.example.com/192.0.2.5/255.255.255.0"
			+ ";com.ibm.bbp.apache.external.network=public;"
			+ "com.ibm.bbp.apache.external.httppublic.portname=public/192.0.2.5/tcp/92;"
			+ "com.ibm.bbp.apache.external.httpspublic.portname=public/192.0.2.5/tcp/450;";

	@Test
	void parsesTheApacheExternalPortsValue() throws BBPException
	{
		// The application name is the common key prefix in front of the private, public and port
		// parts.
		NetApplicationString app = NetApplicationString.parseString(EXTERNAL);
		assertEquals("com.ibm.bbp.apache.external", app.getApplicationName());
		// The private and public hostname entries carry the same name, address and mask here, so
		// either getter gives the values shown. Neither entry names a device, so the public device
		// is null.
		assertEquals("sys1.example.com", app.getPrivateHostName());
		assertEquals("192.0.2.5", app.getPublicHostNameIp());
		assertEquals("255.255.255.0", app.getPrivateHostNameSubnetMask());
		assertNull(app.getPublicDeviceName());
		List<NetPortRegistryData> ports = app.getPortData();
		// The four portname entries keep the order in which they were written. Index 1 is the
		// private HTTPS port 460, and index 3 is the last, public one.
		assertEquals(4, ports.size());
		assertEquals("com.ibm.bbp.apache.external.httpsprivate", ports.get(1).getPortName());
		assertEquals(460, ports.get(1).getPortStart());
		assertEquals("public", ports.get(3).getNetwork());
	}

	@Test
	void madeStringParsesBackToTheSameSettings() throws BBPException
	{
		// Building the string by hand with one host name and one port must print exactly the three
		// entries below, in this order. Reparsing that text must print it again unchanged.
		NetApplicationString made = NetApplicationString.makeString("com.ibm.bbp.apache.internal",
				NetApplicationData.Network.PRIVATE);
		made.setPrivateHostName("sys1.example.com", "172.16.1.1", "255.255.0.0");
		NetPortRegistryData port = new NetPortRegistryData(new HashSet<NetInterfaceData>());
		port.setPort(Integer.valueOf(8080));
		port.setIp("172.16.1.1");
		port.setNetwork("private");
		port.setPortName("com.ibm.bbp.apache.internal.httpprivate0");
		port.setProt("tcp");
		made.addPort(port);

		String text = made.toString();
		assertEquals("com.ibm.bbp.apache.internal.private.hostname=sys1.example.com/172.16.1.1/255.255.0.0;"
				+ "com.ibm.bbp.apache.internal.network=private;"
				+ "com.ibm.bbp.apache.internal.httpprivate0.portname=private/172.16.1.1/tcp/8080;", text);
		assertEquals(text, NetApplicationString.parseString(text).toString());
	}

	@Test
	void portRangesAndPublicDevicesAreRead() throws BBPException
	{
		// A fourth hostname field names the device, and a port value of the form a-b sets the
		// start and end of a range.
		NetApplicationString app = NetApplicationString.parseString("app.public.hostname=h/198.51.100.4/255.255.255.0/eth1;"
				+ "app.network=public;app.p.portname=public/198.51.100.4/udp/5000-5010;");
		assertEquals("eth1", app.getPublicDeviceName());
		assertEquals(5010, app.getPortData().get(0).getPortEnd());
	}

	@Test
	void malformedEntriesAreRejected()
	{
		// Each input is refused with a BBPException: an entry with no equals sign, an unknown
		// network name, a port range whose end is below its start, and entries for two different
		// application names.
		assertThrows(BBPException.class, () -> NetApplicationString.parseString("app.network=private;garbage;"));
		assertThrows(BBPException.class, () -> NetApplicationString.parseString("app.network=sideways;"));
		assertThrows(BBPException.class, () -> NetApplicationString.parseString("app.p.portname=private/1.2.3.4/tcp/99-9;"));
		assertThrows(BBPException.class,
				() -> NetApplicationString.parseString("app.network=private;other.network=public;"));
	}

	@Test
	void missingAddressAndMaskStayMissingAfterARoundTrip() throws BBPException
	{
		NetApplicationString made = NetApplicationString.makeString("app", NetApplicationData.Network.PUBLIC);
		// A host name given without an address or mask must come back with both of them null after
		// printing and parsing.
		made.setPublicHostName("h.example.com", null, null);
		NetApplicationString read = NetApplicationString.parseString(made.toString());
		assertEquals("h.example.com", read.getPublicHostName());
		assertNull(read.getPublicHostNameIp());
		assertNull(read.getPublicHostNameSubnetMask());
	}
}
