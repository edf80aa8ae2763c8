package com.ibm.bbp.net.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bbp.net.NetSandbox;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The setup wizard's requests to NetConfig.handleRequest, sent through the task agent as the
 * client sends them, and the UDP requests of the setup client that start the deployment and the
 * reset (NetAgentRun, NetSandbox.javaWithPeer: the client is the peer 172.16.2.2, which is also
 * the gateway and DNS server named).
 */
class NetConfigTest
{
	private static final String SETTINGS = "{\"hostName\":\"appliance1\",\"domainName\":\"example.test\","
			+ "\"privateDeviceName\":\"eth0\",\"privateIpAddr\":\"172.16.1.5\",\"privateMask\":\"255.255.0.0\","
			+ "\"privateGateway\":\"172.16.2.2\",\"privateDnsList\":\"172.16.2.2";

	@TempDir
	Path scratch;

	@Test
	void setSettingsAreDeployedOverUdpThenResetAfterTheSystemConfigurationStarted() throws Exception
	{
		NetSandbox.assumeAvailable();
		// a new system: the private interface on DHCP; the vault library (src/main/c/vault.c)
		// keeps the system administrator's password, with which the reset signs in its own tasks
		String jdk = System.getProperty("java.home");
		String setup = "sed -i s/static/dhcp/ /etc/sysconfig/network/ifcfg-eth0; sed -i s/yes/no/ /etc/sysconfig/network/config; "
				+ "gcc -shared -fPIC -I" + jdk + "/include -I" + jdk + "/include/linux -o /usr/lib64/libvault.so "
				+ System.getProperty("basedir", System.getProperty("user.dir")) + "/src/main/c/vault.c";
		String badSet = "config:set:" + SETTINGS + ",172.16.300.1\"}";
		String set = "config:set:" + SETTINGS + "\"}";
		NetSandbox.Result r = NetSandbox.javaWithPeer(scratch, Collections.singletonMap("NET_SETUP", setup),
				"-Dcom.ibm.vm.bitmode=64", NetAgentRun.class.getName(), "externals", "config:get", badSet, "config:test", set,
				"udp:3:90", "externals", "cat:/etc/sysconfig/network/ifcfg-eth0", "cat:/etc/sysconfig/network/routes",
				"cat:/etc/hosts", "cat:/etc/HOSTNAME", "config:test", "svc:adminPassword:secret", "lock:acquire:setupandconfig",
				"sysconfig:de_DE", "config:reset:{\"unlockAfterReset\":\"true\"}", "udp:4:90:172.16.1.5", "state:20",
				"lock:list", "config:status", "config:get:{}", "externals", "routes");
		assertEquals(0, r.rc, r.output);
		assertTrue(r.step("config:get").startsWith("BBP00001 ") && r.step("config:get").contains("\"deviceList\":\"eth0\""),
				r.output);
		// a DNS address that is not valid (BBP10026); no test before the settings are deployed (BBP10071)
		assertEquals("BBP10026 null", r.step(badSet));
		assertEquals("BBP10071 null", r.step("config:test"));
		assertEquals("BBP00001 null", r.step(set));
		// NET_MSG_CONFIG_NETWORK: state 30 at once; the deployment ends in state 40, announced to the
		// client with a valid check and the new address, and acknowledged
		assertTrue(r.step("udp:3:90").matches(
				"0003002b0000001e00000002 announce 0007000000280000000300[0-9a-f]{6}ac100105[0-9a-f]+ check=true ack 00060063"),
				r.step("udp:3:90"));
		// what the other parts read through NetExternals, before (on DHCP, no lease) and after
		String[] externals = r.output.split("STEP externals: ");
		assertEquals("ibmkq12345 ibm.smartnet eth0 none/none primary=none state=20 serial=KQ12345 regionPrimary=true",
				externals[1].split("\n")[0]);
		assertEquals("appliance1 example.test eth0 172.16.1.5/255.255.0.0 primary=172.16.1.5 state=40 serial=KQ12345 "
				+ "regionPrimary=true", externals[2].split("\n")[0]);
		assertTrue(r.step("cat:/etc/sysconfig/network/ifcfg-eth0").endsWith(
				"|BOOTPROTO='static'|IPADDR='172.16.1.5'|NETMASK='255.255.0.0'|STARTMODE='auto'|"), r.output);
		assertEquals("default 172.16.2.2 - eth0|", r.step("cat:/etc/sysconfig/network/routes"));
		assertTrue(r.step("cat:/etc/hosts").contains("172.16.1.5\tappliance1.example.test appliance1"));
		assertEquals("appliance1.example.test|", r.step("cat:/etc/HOSTNAME"));
		// the internet test: nothing answers, and the DNS server named does not either
		assertEquals("BBP10026 null", r.output.split("STEP config:test: ")[2].split("\n")[0]);
		// the wizard holds the setup lock; the system configuration starts (state 80) and sets a language
		assertEquals("BBP00001", r.step("lock:acquire:setupandconfig"));
		assertEquals("true state=80", r.step("sysconfig:de_DE"));
		// reset: accepted in state 80; NET_MSG_RESET_NETWORK goes to 70, the system configuration's
		// reset puts the language back (35), then the network, and ends in 20 with the setup lock released
		assertEquals("BBP00001 null", r.step("config:reset:{\"unlockAfterReset\":\"true\"}"));
		assertTrue(r.step("udp:4:90:172.16.1.5").startsWith("0004002c0000004600000005 announce 00070000002300000006"),
				r.step("udp:4:90:172.16.1.5"));
		assertEquals("state=20", r.step("state:20"));
		assertEquals("BBP00001", r.step("lock:list"), r.output);
		assertTrue(r.step("config:status").contains("\"setupState\":20"));
		assertTrue(r.written("/etc/sysconfig/language").contains("RC_LANG=\"en_US.UTF-8\""));
		// the reset puts the files back from the copies kept before the deployment and restarts the
		// network: the original host name, domain and address again, the deployed address gone
		assertTrue(r.step("config:get:{}").contains("\"hostName\":\"ibmKQ12345\",\"domainName\":\"ibm.smartnet\"")
				&& r.step("config:get:{}").contains("\"privateIpAddr\":\"172.16.1.1\""), r.output);
		assertEquals(externals[1].split("\n")[0], externals[3].split("\n")[0]);
		for (String file : new String[] { "/etc/HOSTNAME", "/etc/hosts", "/etc/resolv.conf" })
		{
			assertEquals(new String(Files.readAllBytes(NetSandbox.stub("root" + file)), StandardCharsets.UTF_8), r.written(file));
		}
		assertFalse(r.step("routes").contains("172.16.1.5"), r.step("routes"));
		assertTrue(r.standInLog().contains("lockUnlockProducts /opt/ibm/bbp/saf/lib/net/productListLinux.properties lock"));
		assertTrue(r.written("/etc/opt/ibm/bbp/network.conf").contains("setupState=20"));
	}

	@Test
	void reconfigureOfASetUpSystemMovesItToTheNewAddressGatewayAndDns() throws Exception
	{
		NetSandbox.assumeAvailable();
		// the wizard sends the rediscovered settings with a new private address, and the old one dropped
		String settings = "{\"hostName\":\"ibmKQ12345\",\"domainName\":\"ibm.smartnet\",\"privateDeviceName\":\"eth0\","
				+ "\"privateIpAddr\":\"172.16.1.7\",\"privateMask\":\"255.255.0.0\",\"privateGateway\":\"172.16.2.2\","
				+ "\"privateDnsList\":\"172.16.2.2\",\"noTest\":\"true\",\"keepCurrentIpAddr\":\"false\"}";
		NetSandbox.Result r = NetSandbox.javaWithPeer(scratch, Collections.singletonMap("NET_SETUP",
				"printf 'setupState=100\\n' > /etc/opt/ibm/bbp/network.conf"), NetAgentRun.class.getName(),
				"config:set:" + settings, "config:reset", "config:rediscoverNetwork", "config:getReconfigProgressInfo:" + settings,
				"config:reconfigure:" + settings, "config:verifyReconfigure");
		assertEquals(0, r.rc, r.output);
		// the setup wizard's set and reset are refused once the setup is complete (BBP10074)
		assertEquals("BBP10074 null", r.step("config:set:" + settings));
		assertEquals("BBP10074 null", r.step("config:reset"));
		assertTrue(r.step("config:rediscoverNetwork").contains("\"privateIpAddr\":\"172.16.1.1\""), r.output);
		assertTrue(r.step("config:getReconfigProgressInfo:" + settings).startsWith("BBP00001 {\"comIbmBbpSystemConfig\""));
		assertEquals("BBP00001 null", r.step("config:reconfigure:" + settings), r.output);
		assertEquals("BBP00001 null", r.step("config:verifyReconfigure"));
		assertTrue(r.written("/etc/sysconfig/network/ifcfg-eth0").endsWith(
				"\nBOOTPROTO='static'\nIPADDR='172.16.1.7'\nNETMASK='255.255.0.0'\nSTARTMODE='auto'\n"), r.output);
		assertTrue(r.written("/etc/hosts").endsWith("\n127.0.0.1\tlocalhost\n172.16.1.7\tibmKQ12345.ibm.smartnet ibmKQ12345\n"), r.output);
		assertEquals("default 172.16.2.2 - eth0\n", r.written("/etc/sysconfig/network/routes"));
		assertTrue(r.written("/etc/resolv.conf").contains("nameserver 172.16.2.2"));
		assertTrue(r.written("/etc/named.d/forwarders.conf").contains("172.16.2.2"), r.written("/etc/named.d/forwarders.conf"));
	}
}
