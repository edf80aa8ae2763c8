package com.ibm.bbp.net.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bbp.net.NetSandbox;

import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * NetRegistrationServer started by the task agent as its daemon, on a system whose setup has not
 * begun, with a peer system on the wire (NetAgentRun, NetSandbox.javaWithPeer).
 */
class NetRegistrationServerTest
{
	@TempDir
	Path scratch;

	@Test
	void firstBootThenUdpRequestsAndMdnsQueryOfThePeerAreAnswered() throws Exception
	{
		NetSandbox.assumeAvailable();
		NetSandbox.Result r = NetSandbox.javaWithPeer(scratch, Collections.singletonMap("NET_SETUP", "echo linux.site > /etc/HOSTNAME"),
				NetAgentRun.class.getName(), "udp:1", "routes", "udp:2", "routes", "udp:4", "mdns", "udp:-1", "udp:12");
		assertEquals(0, r.rc, r.output);
		// first boot: the system's own name, a TSIG key, and the setup state with the UDP port
		assertEquals("ibmkq12345.ibm.smartnet", r.written("/etc/HOSTNAME").trim());
		assertTrue(r.written("/etc/named.d/tsigkey").contains("key DHCP_UPDATER"));
		String port = r.step("started").replaceAll(".*udp=", "");
		String conf = r.written("/etc/opt/ibm/bbp/network.conf");
		assertTrue(conf.contains("setupState=20") && conf.contains("udpListener=" + port), conf);
		// add route (code 1, sequence 41) and remove route (2, 42): the first 4 bytes come back,
		// and the host route to the peer is there in between only
		assertEquals("00010029", r.step("udp:1"), r.output);
		String[] routes = r.output.split("STEP routes: ");
		assertTrue(routes[1].startsWith("172.16.0.0/16") && routes[1].contains("172.16.2.2 dev eth0"), routes[1]);
		assertEquals("0002002a", r.step("udp:2"));
		assertFalse(routes[2].split("\n")[0].contains("172.16.2.2"), routes[2]);
		// a reset with no configuration saved is answered with the state: 20, odometer 1
		assertEquals("0004002c0000001400000001", r.step("udp:4"));
		// mDNS: the _bbp._udp service of the system, with its serial, state and address
		String mdns = r.step("mdns");
		assertNotNull(mdns, r.output);
		assertTrue(mdns.contains("ibmkq12345 ibm smartnet") && mdns.contains("serial=KQ12345 state=20")
				&& mdns.contains("ipAddr=172.16.1.1"), mdns);
		// a damaged packet and an unknown request code are not answered
		assertEquals("none", r.step("udp:-1").trim(), r.output);
		assertEquals("none", r.step("udp:12").trim(), r.output);
		String log = r.written("/var/opt/ibm/bbp/log/saf0_0.log");
		assertTrue(log.contains("BBP10810: The request code is not known."), log);
		assertTrue(log.contains("BBP10807") && log.contains("NET_MSG_ADD_ROUTE"), log);
	}
}
