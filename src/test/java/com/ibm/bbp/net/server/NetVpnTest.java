package com.ibm.bbp.net.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bbp.net.NetSandbox;

import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A remote access VPN connection added on a set-up system without one: the certificate authority
 * is made first (the vpnCertUtils stand-in, with the system administrator's credentials from the
 * vault library built from 032_vault/src/main/c/vault.c), then the connection and its secret are
 * written and IPsec and L2TP restarted.
 */
class NetVpnTest
{
	@TempDir
	Path scratch;

	@Test
	void aRemoteAccessConnectionIsWrittenWithItsSecret() throws Exception
	{
		NetSandbox.assumeAvailable();
		String jdk = System.getProperty("java.home");
		String setup = "printf 'setupState=100\\n' > /etc/opt/ibm/bbp/network.conf; "
				+ "sed -i '/^conn roadwarrior/,$d' /etc/ipsec.conf; sed -i '/fixture-shared-key/d' /etc/ipsec.secrets; "
				+ "gcc -shared -fPIC -I" + jdk + "/include -I" + jdk + "/include/linux -o /usr/lib64/libvault.so "
				+ System.getProperty("basedir", System.getProperty("user.dir")) + "/032_vault/src/main/c/vault.c";
		NetSandbox.Result r = NetSandbox.javaWithPeer(scratch, Collections.singletonMap("NET_SETUP", setup),
				"-Dcom.ibm.vm.bitmode=64", NetAgentRun.class.getName(), "svc:adminPassword:secret", "svc:vpnAdd:mobile/s3cretkey",
				"svc:vpnList");
		assertEquals(0, r.rc, r.output);
		assertEquals("adminsys true", r.step("svc:adminPassword:secret"), r.output);
		assertEquals("true null", r.step("svc:vpnAdd:mobile/s3cretkey"), r.output);
		assertEquals("mobile REMOTEACCESS secret ; users=null", r.step("svc:vpnList"));
		String conf = r.written("/etc/ipsec.conf");
		assertTrue(conf.contains("conn mobile\n\tauthby=secret\n") && conf.contains("\tleft=172.16.1.1\n\tleftnexthop=172.16.2.2\n")
				&& conf.contains("\tright=%any\n"), conf);
		assertTrue(r.written("/etc/ipsec.secrets").contains("172.16.1.1 %any: PSK \"s3cretkey\""));
		assertTrue(r.written("/etc/ipsec.d/certs/servercert.pem").startsWith("-----BEGIN CERTIFICATE-----"));
		assertTrue(r.standInLog().contains("vpnCertUtils -f ca\n") && r.standInLog().contains("ipsec restart\n")
				&& r.standInLog().contains("xl2tpd restart\n"), r.standInLog());
	}
}
