package com.ibm.bbp.net.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bbp.net.NetSandbox;

import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * NetInterfaceServer adding, renaming and removing an address of a set-up system, with two
 * applications in the port registry: the server asks the agent's interface, port registry and
 * application configuration tasks (NetAgentRun, NetSandbox.javaWithPeer).
 */
class NetInterfaceServerTest
{
	private static final String SETUP = "printf 'setupState=100\\n' > /etc/opt/ibm/bbp/network.conf; "
			+ "sed -i 's/KQ/kq/g' /etc/HOSTNAME /etc/hosts";

	/** a port range on every address that takes in crm's port 8080 */
	private static final String SHOP = "register:shop.private.hostname=shop.ibmkq12345.ibm.smartnet/172.16.1.1/255.255.0.0;"
			+ "shop.web.portname=private/0.0.0.0/tcp/8000-8090;";

	@TempDir
	Path scratch;

	@Test
	void addressChangesAreToldToTheApplicationsReachedThere() throws Exception
	{
		NetSandbox.assumeAvailable();
		String addRoute = "appconfig:addRoute:{\"route\":{\"destination\":\"10.9.0.0\",\"subnetMask\":\"255.255.0.0\","
				+ "\"gateway\":\"172.16.2.2\",\"network\":\"PRIVATE\"}}";
		NetSandbox.Result r = NetSandbox.javaWithPeer(scratch, Collections.singletonMap("NET_SETUP", SETUP),
				NetAgentRun.class.getName(),
				"register:crm.private.hostname=crm.ibmkq12345.ibm.smartnet/172.16.1.1/255.255.0.0;"
						+ "crm.http.portname=private/172.16.1.1/tcp/8080;",
				"register:wiki.private.hostname=wiki.ibmkq12345.ibm.smartnet/172.16.1.9/255.255.0.0;"
						+ "wiki.http.portname=private/172.16.1.9/tcp/80;",
				SHOP, "ifadd:172.16.1.9:255.255.0.0:wiki.ibmkq12345.ibm.smartnet", "ifassoc:172.16.1.9",
				"cat:/var/lib/named/master/ibmkq12345.ibm.smartnet",
				"ifhost:172.16.1.9:docs.ibmkq12345.ibm.smartnet", "portregistry:list", "ifremove:172.16.1.9",
				addRoute, "appconfig:addRoute:{}");
		assertEquals(0, r.rc, r.output);
		// a port another application has is refused, the message text found where the loader looks
		assertTrue(r.step(SHOP).endsWith("BBP10970: The port shop.web (8000-8090/tcp) cannot be registered because "
				+ "the application crm already uses it."), r.step(SHOP));
		// the new address is in DNS, and only the application reached there is told (add, addHostName)
		assertEquals("true null sub=[wiki]", r.step("ifadd:172.16.1.9:255.255.0.0:wiki.ibmkq12345.ibm.smartnet"), r.output);
		assertTrue(r.step("cat:/var/lib/named/master/ibmkq12345.ibm.smartnet").contains(
				"wiki.ibmkq12345.ibm.smartnet.\tIN A\t172.16.1.9"), r.output);
		assertEquals("true [wiki private=wiki.ibmkq12345.ibm.smartnet public=null]", r.step("ifassoc:172.16.1.9"));
		// a new host name: the port registry takes it over for the application
		assertEquals("SUCCESS null sub=[wiki]", r.step("ifhost:172.16.1.9:docs.ibmkq12345.ibm.smartnet"), r.output);
		assertTrue(r.step("portregistry:list").contains(
				"{\"applicationName\":\"wiki\",\"privateHostName\":\"docs.ibmkq12345.ibm.smartnet\"}"), r.output);
		assertTrue(r.step("portregistry:list").contains("\"privateHostName\":\"crm.ibmkq12345.ibm.smartnet\""));
		assertEquals("true null sub=[wiki]", r.step("ifremove:172.16.1.9"), r.output);
		assertFalse(r.written("/var/lib/named/master/ibmkq12345.ibm.smartnet").contains("172.16.1.9"));
		// a route concerns every application; a request without one is refused
		assertTrue(r.step(addRoute).startsWith("BBP00001 sub=[crm, wiki]"), r.output);
		assertTrue(r.step("appconfig:addRoute:{}").startsWith("BBP10002 cause=The request names no route"));
		String log = r.written("/var/opt/ibm/bbp/log/saf0_0.log");
		assertTrue(log.contains("Told application wiki of updateHostName 172.16.1.9 wiki.ibmkq12345.ibm.smartnet -> "
				+ "172.16.1.9 docs.ibmkq12345.ibm.smartnet"), log);
	}

	@Test
	void anAddressThatCannotBeWrittenToTheInterfaceFileIsAFailure() throws Exception
	{
		NetSandbox.assumeAvailable();
		// ifcfg-eth0 nearly fills a file system of one page (a full disk), so it cannot grow
		String fullDisk = SETUP + "; f=/etc/sysconfig/network/ifcfg-eth0; mkdir /tmp/disk; "
				+ "mount -t tmpfs -o size=4k tmpfs /tmp/disk; "
				+ "{ cat $f; head -c $((4060 - $(stat -c %s $f))) /dev/zero | tr '\\0' '#'; echo; } > /tmp/disk/ifcfg-eth0; "
				+ "mount --bind /tmp/disk/ifcfg-eth0 $f";
		String add = "ifadd:172.16.1.9:255.255.0.0:wiki.ibmkq12345.ibm.smartnet";
		NetSandbox.Result r = NetSandbox.javaWithPeer(scratch, Collections.singletonMap("NET_SETUP", fullDisk),
				NetAgentRun.class.getName(), add);
		assertEquals(0, r.rc, r.output);
		assertTrue(r.step(add).startsWith("false BBP10170 "), r.output);
	}
}
