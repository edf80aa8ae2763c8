package com.ibm.bbp.net.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bbp.net.NetSandbox;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * NetRegionServer.handleRequest reached through the task agent: the peer 172.16.2.2 joins the
 * region of this system as a secondary (NetAgentRun, NetSandbox.javaWithPeer).
 */
class NetRegionServerTest
{
	@TempDir
	Path scratch;

	@Test
	void aSecondaryIsRecordedInTheRegionHostsAndDns() throws Exception
	{
		NetSandbox.assumeAvailable();
		// The same string is passed as a step and used as the key to look up its reply.
		String add = "region:addSecondary:{\"remoteIpAddr\":\"172.16.2.2\",\"remoteHostName\":\"peer1.ibm.smartnet\","
				+ "\"remoteUuid\":\"u-2\"}";
		NetSandbox.Result r = NetSandbox.javaWithPeer(scratch, null, NetAgentRun.class.getName(), "region:bogus",
				"region:addHostRoute:{}", add, "region:getAllSecondaries", "region:getHostnameFromUuid:{\"remoteUuid\":\"u-2\"}",
				"region:pingRemote:{\"remoteIpAddr\":\"172.16.2.2\"}",
				"region:pingRemote:{\"remoteIpAddr\":\"172.16.2.3\",\"request\":\"PING_ONLY_FAIL_MSG\"}", "region:addHostRoute:{\"remoteIpAddr\":\"172.16.2.2\"}",
				"routes", "regiontask");
		assertEquals(0, r.rc, r.output);
		// an unknown action fails; a route without an address is refused (BBP10005)
		assertTrue(r.step("region:bogus").startsWith("BBP10002 "), r.output);
		assertTrue(r.step("region:addHostRoute:{}").startsWith("BBP10005 "), r.output);
		// Success replies carry BBP00001 and the JSON with dataFormat 1.
		assertEquals("BBP00001 {\"dataFormat\":1,\"response\":\"REQUEST_SUCCESSFUL\"}", r.step(add), r.output);
		// Secondaries are listed as num plus keys numbered from 1, so the single peer appears as
		// remoteIpAddr_1, remoteHostName_1 and remoteUuid_1.
		assertEquals("BBP00001 {\"dataFormat\":1,\"response\":\"REQUEST_SUCCESSFUL\",\"num\":1,\"remoteIpAddr_1\":\"172.16.2.2\","
				+ "\"remoteHostName_1\":\"peer1.ibm.smartnet\",\"remoteUuid_1\":\"u-2\"}", r.step("region:getAllSecondaries"));
		assertTrue(r.step("region:getHostnameFromUuid:{\"remoteUuid\":\"u-2\"}").contains("\"remoteHostName\":\"peer1.ibm.smartnet\""));
		// the peer answers a ping; nothing answers at 172.16.2.3 (BBP10101: from this system to that address)
		assertTrue(r.step("region:pingRemote:{\"remoteIpAddr\":\"172.16.2.2\"}").contains("PING_SUCCESSFUL"), r.output);
		assertTrue(r.step("region:pingRemote:{\"remoteIpAddr\":\"172.16.2.3\",\"request\":\"PING_ONLY_FAIL_MSG\"}")
				.startsWith("BBP10101 "), r.output);
		assertTrue(r.step("routes").contains("172.16.2.2 via 172.16.1.1 dev eth0"), r.step("routes"));
		assertEquals("true num=1 [172.16.2.2] [peer1.ibm.smartnet] [u-2]", r.step("regiontask"));
		assertTrue(r.written("/etc/opt/ibm/bbp/network.conf").contains("regionSecondary_1=u-2 172.16.2.2 peer1.ibm.smartnet"));
		assertTrue(r.written("/etc/hosts").contains("172.16.2.2\tpeer1.ibm.smartnet peer1"));
		String zone = r.written("/var/lib/named/master/ibmKQ12345.ibm.smartnet");
		assertTrue(zone.contains("IN SRV\t0 0 0 peer1.ibm.smartnet") && zone.contains("\"ipAddr=172.16.2.2\""), zone);
		assertEquals("172.16.2.2 172.16.1.1 255.255.255.255 eth0\n", r.written("/etc/sysconfig/network/routes"));
	}
}
