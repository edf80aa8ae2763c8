package com.ibm.bbp.net.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bbp.net.NetSandbox;

import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The platform services on their Linux classes, on a set-up system, checked in the files they
 * write (NetServicesRun through NetAgentRun's svc steps).
 */
class NetServicesTest
{
	@TempDir
	Path scratch;

	@Test
	void servicesWriteTheSystemFiles() throws Exception
	{
		NetSandbox.assumeAvailable();
		String setup = "printf 'setupState=100\\n' > /etc/opt/ibm/bbp/network.conf; sed -i 's/KQ/kq/g' /etc/HOSTNAME /etc/hosts; "
				+ "sed -i 's/FW_PROTECT_FROM_INT=\"no\"/FW_PROTECT_FROM_INT=\"yes\"/' /etc/sysconfig/SuSEfirewall2";
		NetSandbox.Result r = NetSandbox.javaWithPeer(scratch, Collections.singletonMap("NET_SETUP", setup),
				NetAgentRun.class.getName(), "svc:routeAdd:10.9.0.0/255.255.0.0/172.16.2.2", "routes",
				"cat:/etc/sysconfig/network/routes", "svc:routeRemove:10.9.0.0/255.255.0.0/172.16.2.2",
				"svc:portAdd:PRIVATE/TCP/8443/console", "svc:portAdd:PUBLIC/TCP/99999", "svc:language:de-DE",
				"svc:ntp:172.16.2.2", "svc:timezone:Europe/Berlin", "svc:dhcpTest:10.0.0.5/10",
				"svc:dhcpTest:172.16.1.100/5000", "svc:dhcpTest:172.16.0.250/10", "svc:dhcp:172.16.1.100/50", "svc:vpnUser:alice/enroll",
				"svc:vnc", "svc:status");
		assertEquals(0, r.rc, r.output);
		// routes: in the kernel's table and the routes file while they exist
		assertEquals("true null", r.step("svc:routeAdd:10.9.0.0/255.255.0.0/172.16.2.2"), r.output);
		assertTrue(r.step("routes").contains("10.9.0.0/16 via 172.16.2.2 dev eth0"));
		assertEquals("10.9.0.0 172.16.2.2 255.255.0.0 eth0|", r.step("cat:/etc/sysconfig/network/routes"));
		assertEquals("true null", r.step("svc:routeRemove:10.9.0.0/255.255.0.0/172.16.2.2"));
		assertEquals("", r.written("/etc/sysconfig/network/routes"));
		// firewall: a port opened on the private network; a port number out of range is refused
		assertEquals("true null", r.step("svc:portAdd:PRIVATE/TCP/8443/console"));
		assertTrue(r.written("/etc/sysconfig/SuSEfirewall2").contains("FW_SERVICES_INT_TCP=\"7044 8443\""));
		assertEquals("false BBP10203", r.step("svc:portAdd:PUBLIC/TCP/99999"));
		// language, NTP server, then the time zone (which sets the clock from the NTP servers)
		assertEquals("true de_DE.UTF-8", r.step("svc:language:de-DE"));
		assertTrue(r.written("/etc/sysconfig/language").contains("RC_LANG=\"de_DE.UTF-8\""));
		assertEquals("true Europe/Berlin", r.step("svc:timezone:Europe/Berlin"));
		assertTrue(r.written("/etc/sysconfig/clock").contains("TIMEZONE=\"Europe/Berlin\""));
		assertTrue(r.step("svc:ntp:172.16.2.2").endsWith("[172.16.2.2]"), r.output);
		assertTrue(r.written("/etc/ntp.conf").contains("\nserver 172.16.2.2"));
		assertTrue(r.standInLog().contains("ntpdate 172.16.2.2"), r.standInLog());
		// DHCP address pools: outside the private subnet, too large, holding the system's own address
		assertEquals("false BBP10306", r.step("svc:dhcpTest:10.0.0.5/10"));
		assertEquals("false BBP10304", r.step("svc:dhcpTest:172.16.1.100/5000"));
		assertEquals("false BBP10305", r.step("svc:dhcpTest:172.16.0.250/10"));
		// DHCP server for the private network: 50 addresses after the first
		assertTrue(r.step("svc:dhcp:172.16.1.100/50").startsWith("true null"), r.output);
		String dhcpd = r.written("/etc/dhcpd.conf");
		assertTrue(dhcpd.contains("subnet 172.16.0.0 netmask 255.255.0.0 {\n range 172.16.1.100 172.16.1.150;"), dhcpd);
		// a VPN user gets the L2TP address block
		assertTrue(r.step("svc:vpnUser:alice/enroll").startsWith("true null users=[alice"), r.output);
		assertTrue(r.written("/etc/ppp/pap-secrets").contains("alice\t\t*\t\t\"\"\t\t172.16.50.0/27"));
		// VNC sessions from xinetd; network status
		assertEquals("true url=[http://ibmkq12345.ibm.smartnet:5801/, http://ibmkq12345.ibm.smartnet:5802/, "
				+ "http://ibmkq12345.ibm.smartnet:5803/] width=[1024, 1280, 1600] height=[768, 1024, 1200]", r.step("svc:vnc"));
		assertTrue(r.step("svc:status").startsWith("{\"comIbmBbpNetStatusResponseData\":{\"dataFormat\":1,\"STATUS\":"),
				r.step("svc:status"));
	}

	@Test
	void dhcpPoolsStartingAtTheSystemOrAGatewayAreRefused() throws Exception
	{
		NetSandbox.assumeAvailable();
		NetSandbox.Result r = NetSandbox.javaWithPeer(scratch, Collections.<String, String>emptyMap(), NetAgentRun.class.getName(),
				"svc:dhcpTest:172.16.1.1/10", "svc:routeAdd:10.9.0.0/255.255.0.0/172.16.2.2", "svc:dhcpTest:172.16.2.2/10");
		assertEquals(0, r.rc, r.output);
		// the system's own address and a route's gateway are in use, also as the first address
		assertEquals("false BBP10305", r.step("svc:dhcpTest:172.16.1.1/10"), r.output);
		assertEquals("false BBP10305", r.step("svc:dhcpTest:172.16.2.2/10"), r.output);
	}
}
