/*
 * Runs the setup wizard's config:get through NetAgentRun twice with the private interface switched
 * to DHCP: first with dnsmasq serving on the peer, then with no server there. Each run gets its
 * own scratch subdirectory, and the assertions compare what each reply names.
 */
package com.ibm.bbp.net.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bbp.net.NetSandbox;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A new system (private interface on DHCP) asks the wire for a DHCP server when the setup wizard
 * gets its settings (lib/net/dhcpcd-test2, run by NetDhcpClientLogFile.findDhcpServer): with
 * Debian's dnsmasq serving on the peer, and with nothing serving.
 */
class NetDhcpDiscoveryTest
{
	@TempDir
	Path scratch;

	@Test
	void configGetReportsTheDhcpServerOnThePrivateWireOnlyWhenOneAnswers() throws Exception
	{
		NetSandbox.assumeAvailable();
		Map<String, String> env = new HashMap<String, String>();
		// The sed turns BOOTPROTO 'static' into 'dhcp' in ifcfg-eth0.
		env.put("NET_SETUP", "sed -i s/static/dhcp/ /etc/sysconfig/network/ifcfg-eth0");
		// --port=0 turns off dnsmasq's DNS, so the peer answers only DHCP on eth1.
		env.put("NET_PEER_RUN", "dnsmasq --no-daemon --no-ping --port=0 --interface=eth1 "
				+ "--dhcp-range=172.16.2.100,172.16.2.200,255.255.0.0 --dhcp-option=option:router,172.16.2.2 "
				+ "--dhcp-option=option:dns-server,172.16.2.2 --dhcp-option=option:domain-name,example.test");
		// The runs need separate directories because both share the one scratch path.
		NetSandbox.Result served = NetSandbox.javaWithPeer(Files.createDirectory(scratch.resolve("served")), env,
				NetAgentRun.class.getName(), "config:get");
		// The same map is reused, so the setup stays identical and only the peer's server is
		// dropped.
		env.remove("NET_PEER_RUN");
		NetSandbox.Result none = NetSandbox.javaWithPeer(Files.createDirectory(scratch.resolve("none")), env,
				NetAgentRun.class.getName(), "config:get");
		assertEquals(0, served.rc, served.output);
		assertTrue(served.step("config:get").contains("\"domainName\":\"example.test\""), served.output);
		assertTrue(served.step("config:get").contains("\"privateGateway\":\"172.16.2.2\",\"privateDnsList\":\"172.16.2.2\","
				+ "\"privateDhcpServer\":\"172.16.2.2\""), served.output);
		assertEquals(0, none.rc, none.output);
		assertTrue(none.step("config:get").startsWith("BBP00001 "), none.output);
		// With nobody answering, the request still succeeds but the key is left out.
		assertFalse(none.step("config:get").contains("privateDhcpServer"), none.output);
	}
}
