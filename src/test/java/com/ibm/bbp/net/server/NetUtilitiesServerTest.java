package com.ibm.bbp.net.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bbp.net.NetSandbox;

import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The NetUtilitiesServer program, against the stand-in dig and nslookup of the sandbox. */
class NetUtilitiesServerTest
{
	@TempDir
	Path scratch;

	@Test
	void resolvesTheHostNameThroughTheLocalServer() throws Exception
	{
		NetSandbox.assumeAvailable();
		// The name resolves to the eth0 address only when it is asked of the local server.
		NetSandbox.Result r = NetSandbox.java(scratch, Collections.singletonMap("NET_ETH0", "172.16.1.1/16"),
				NetUtilitiesServer.class.getName(), "resolveHostname", "ibmKQ12345.ibm.smartnet");
		assertTrue(r.output.contains("IP Address=172.16.1.1"), r.output);
		// The log shows dig was aimed at 127.0.0.1.
		assertTrue(r.standInLog().contains("dig @127.0.0.1"), r.standInLog());
	}

	@Test
	void aServerThatCannotBeReachedIsNotAValidDnsAddress() throws Exception
	{
		NetSandbox.assumeAvailable();
		NetSandbox.Result r = NetSandbox.java(scratch, Collections.singletonMap("NET_ETH0", "172.16.1.1/16"),
				NetUtilitiesServer.class.getName(), "isValidDnsAddress", "10.1.2.3");
		assertTrue(r.output.contains("rc=false"), r.output);
		// Validity is tested by looking up the system's own name at the given server.
		assertTrue(r.standInLog().contains("nslookup ibmKQ12345.ibm.smartnet 10.1.2.3"), r.standInLog());
	}

	@Test
	void theLocalServerIsAValidDnsAddress() throws Exception
	{
		NetSandbox.assumeAvailable();
		NetSandbox.Result r = NetSandbox.java(scratch, Collections.singletonMap("NET_ETH0", "172.16.1.1/16"),
				NetUtilitiesServer.class.getName(), "isValidDnsAddress", "127.0.0.1");
		assertTrue(r.output.contains("rc=true"), r.output);
		assertTrue(r.standInLog().contains("nslookup ibmKQ12345.ibm.smartnet 127.0.0.1"), r.standInLog());
	}

	@Test
	void aNameNoServerKnowsIsNotInUse() throws Exception
	{
		NetSandbox.assumeAvailable();
		// A name no server holds is reported as free.
		NetSandbox.Result r = NetSandbox.java(scratch, Collections.singletonMap("NET_ETH0", "172.16.1.1/16"),
				NetUtilitiesServer.class.getName(), "isHostnameInUse", "nobody.ibm.smartnet");
		// A free name needs both dig queries to return nothing, first without recursion and then
		// with it.
		assertTrue(r.output.contains("rc=false"), r.output);
		// asked of the local server without and then with recursion
		assertTrue(r.standInLog().contains("dig @127.0.0.1 +short +norecurse nobody.ibm.smartnet\n"
				+ "dig @127.0.0.1 +short +recurse nobody.ibm.smartnet"), r.standInLog());
	}
}
