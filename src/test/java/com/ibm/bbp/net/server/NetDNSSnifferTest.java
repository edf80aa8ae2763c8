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
 * NetDNSSniffer -dryrun on a zone with expiring records and today's query log
 * (src/test/resources/net/setup/dns-sniffer.sh): a record asked for today is kept, an expired one
 * that nobody asked for expires, and nothing is written.
 */
class NetDNSSnifferTest
{
	@TempDir
	Path scratch;

	@Test
	void dryRunRefreshesQueriedRecordsAndExpiresTheOthers() throws Exception
	{
		NetSandbox.assumeAvailable();
		NetSandbox.Result r = NetSandbox.java(scratch,
				Collections.singletonMap("NET_SETUP", "bash " + NetSandbox.fixture("setup/dns-sniffer.sh")), "-Duser.language=en",
				NetDNSSniffer.class.getName(), "-dryrun");
		assertEquals(0, r.rc, r.output);
		// the query log is searched through bash for each name (quotes of the command intact)
		assertTrue(r.output.contains("Dry run: Updating expiration time for wiki.example.test."), r.output);
		assertFalse(r.output.contains("Record expired wiki.example.test."), r.output);
		assertTrue(r.output.contains("Dry run: Record expired old.example.test."), r.output);
		assertFalse(r.output.contains("new.example.test. at"), r.output);
		assertFalse(r.output.contains("option requires an argument"), r.output);
		String zone = r.written("/var/lib/named/master/example.test");
		assertTrue(zone.contains("old._bbp-expires._udp.example.test.") && zone.contains("IN A\t172.16.1.8"), zone);
	}

	@Test
	void theEnglishLogIsSearchedUnderAnotherLanguage() throws Exception
	{
		NetSandbox.assumeAvailable();
		NetSandbox.Result r = NetSandbox.java(scratch,
				Collections.singletonMap("NET_SETUP", "bash " + NetSandbox.fixture("setup/dns-sniffer.sh")), "-Duser.language=fr",
				NetDNSSniffer.class.getName(), "-dryrun");
		assertEquals(0, r.rc, r.output);
		assertTrue(r.output.contains("Dry run: Updating expiration time for wiki.example.test."), r.output);
	}

	@Test
	void aRecordWithoutItsClassKeepsItsNameWhenTheZoneIsRepaired() throws Exception
	{
		NetSandbox.assumeAvailable();
		// the SOA laid out as the zone files' writer lays it out, and an address record without its class
		String setup = "bash " + NetSandbox.fixture("setup/dns-sniffer.sh") + "; cd /var/lib/named/master; "
				+ "sed -i 's/( 1 3H 1H 1W 1D )/(\\n1 ; serial\\n3H ; refresh\\n1H ; retry\\n1W ; expire\\n1D ) ; negative cache TTL/' example.test; "
				+ "printf 'mail.example.test.\\tA\\t172.16.1.6\\n' >> example.test";
		NetSandbox.Result r = NetSandbox.java(scratch, Collections.singletonMap("NET_SETUP", setup), "-Duser.language=en", "-Dcom.ibm.vm.bitmode=64",
				NetDNSSniffer.class.getName(), "-doit");
		assertEquals(0, r.rc, r.output);
		String zone = r.written("/var/lib/named/master/example.test");
		assertTrue(zone.contains("\nmail.example.test.\tIN A\t172.16.1.6"), zone);
	}
}
