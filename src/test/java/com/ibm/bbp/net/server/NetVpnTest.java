package com.ibm.bbp.net.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bbp.net.NetSandbox;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A remote access VPN connection added on a set-up system without one: the certificate authority
 * is made first (lib/net/vpnCertUtils, with the system administrator's credentials from the
 * vault library built from src/main/c/vault.c), then the connection and its secret are
 * written and IPsec and L2TP restarted. With certificates (authby rsasig), the connection names the
 * server's certificate and key, and the users' certificates are made and revoked.
 */
class NetVpnTest
{
	@TempDir
	Path scratch;

	@Test
	void aRemoteAccessConnectionIsWrittenWithItsSecret() throws Exception
	{
		NetSandbox.Result r = run("svc:vpnAdd:mobile/s3cretkey", "svc:vpnList");
		assertEquals("true null", r.step("svc:vpnAdd:mobile/s3cretkey"), r.output);
		assertEquals("mobile REMOTEACCESS secret ; users=null", r.step("svc:vpnList"));
		String conf = r.written("/etc/ipsec.conf");
		assertTrue(conf.contains("conn mobile\n\tauthby=secret\n") && conf.contains("\tleft=172.16.1.1\n\tleftnexthop=172.16.2.2\n")
				&& conf.contains("\tright=%any\n"), conf);
		assertTrue(r.written("/etc/ipsec.secrets").contains("172.16.1.1 %any: PSK \"s3cretkey\""));
		assertTrue(r.written("/etc/ipsec.d/certs/servercert.pem").startsWith("-----BEGIN CERTIFICATE-----"));
		assertTrue(r.written("/etc/ipsec.d/cacerts/cacert.pem").startsWith("-----BEGIN CERTIFICATE-----"));
		assertTrue(r.standInLog().contains("ipsec restart\n")
				&& r.standInLog().contains("xl2tpd restart\n"), r.standInLog());
	}

	@Test
	void aCertificateConnectionNamesTheServerCertificateAndAnUnenrolledUsersCertificateIsRevoked() throws Exception
	{
		NetSandbox.Result r = run("vpncert:office", "svc:vpnList", "svc:vpnUser:alice/enroll", "svc:vpnUser:alice/unenroll");
		assertEquals("true null", r.step("vpncert:office"), r.output);
		assertEquals("office REMOTEACCESS rsasig ; users=null", r.step("svc:vpnList"));
		assertTrue(r.step("svc:vpnUser:alice/enroll").startsWith("true null"), r.output);
		assertTrue(r.step("svc:vpnUser:alice/unenroll").startsWith("true null"), r.output);
		assertTrue(r.written("/etc/ipsec.conf").contains("\tleftcert=/etc/ipsec.d/certs/servercert.pem\n"));
		assertTrue(r.written("/etc/ipsec.secrets").contains("172.16.1.1 %any: RSA /etc/ipsec.d/private/serverkey.pem"));
		// the clients get the CA's certificate from the file service
		assertEquals(r.written("/etc/ipsec.d/cacerts/cacert.pem"),
				r.written("/opt/ibm/bbp/saf/docRoot/fileSrv/clientCerts/cacert.pem"));
		assertTrue(r.written("/etc/ipsec.d/certs/alicecert.pem").startsWith("-----BEGIN CERTIFICATE-----"));
		assertTrue(r.written("/etc/ipsec.d/index.txt").contains("\t02\tunknown\t/CN=alice\n"));
		Process crl = new ProcessBuilder("openssl", "crl", "-noout", "-text").redirectErrorStream(true).start();
		crl.getOutputStream().write(r.written("/etc/ipsec.d/crls/crl.pem").getBytes(StandardCharsets.US_ASCII));
		crl.getOutputStream().close();
		assertTrue(new String(crl.getInputStream().readAllBytes(), StandardCharsets.US_ASCII).contains("Serial Number: 02"));
	}

	@Test
	void aUserIsEnrolledBeforeAnyConnectionExists() throws Exception
	{
		NetSandbox.Result r = run("svc:vpnUser:alice/enroll");
		assertTrue(r.step("svc:vpnUser:alice/enroll").startsWith("true null users=[alice"), r.output);
		assertTrue(r.written("/etc/ppp/pap-secrets").contains("alice\t\t*\t\t\"\"\t\t172.16.50.0/27"));
	}

	/** NetAgentRun's steps on a set-up system without a VPN, the administrator's password in the vault. */
	private NetSandbox.Result run(String... steps) throws Exception
	{
		NetSandbox.assumeAvailable();
		String jdk = System.getProperty("java.home");
		String setup = "printf 'setupState=100\\n' > /etc/opt/ibm/bbp/network.conf; "
				+ "sed -i '/^conn roadwarrior/,$d' /etc/ipsec.conf; sed -i '/fixture-shared-key/d' /etc/ipsec.secrets; "
				+ "gcc -shared -fPIC -I" + jdk + "/include -I" + jdk + "/include/linux -o /usr/lib64/libvault.so "
				+ System.getProperty("basedir", System.getProperty("user.dir")) + "/src/main/c/vault.c";
		List<String> args = new ArrayList<String>(Arrays.asList("-Dcom.ibm.vm.bitmode=64", NetAgentRun.class.getName(),
				"svc:adminPassword:secret"));
		args.addAll(Arrays.asList(steps));
		NetSandbox.Result r = NetSandbox.javaWithPeer(scratch, Collections.singletonMap("NET_SETUP", setup),
				args.toArray(new String[0]));
		assertEquals(0, r.rc, r.output);
		assertEquals("adminsys true", r.step("svc:adminPassword:secret"), r.output);
		return r;
	}
}
