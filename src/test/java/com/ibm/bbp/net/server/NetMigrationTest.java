package com.ibm.bbp.net.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bbp.net.NetSandbox;

import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * NetMigration after an update of a set-up system: the backups of the old location move to the
 * backup directory, and the system's region record is published in its DNS zone.
 */
class NetMigrationTest
{
	@TempDir
	Path scratch;

	@Test
	void backupsMoveAndTheRegionRecordIsPublished() throws Exception
	{
		NetSandbox.assumeAvailable();
		// a backup that an earlier release kept in its old location
		String hosts = "127.0.0.1\tlocalhost\n172.16.9.9\tbackup.example.com backup\n";
		NetSandbox.Result r = NetSandbox.java(scratch, Collections.singletonMap("NET_SETUP",
				"printf 'setupState=100\\n' > /etc/opt/ibm/bbp/network.conf; printf '" + hosts.replace("\t", "\\t").replace("\n", "\\n")
						+ "' > /opt/ibm/bbp/saf/lib/net/backup.hosts"),
				NetMigration.class.getName());
		assertEquals(0, r.rc, r.output);
		assertEquals(hosts, r.written("/etc/opt/ibm/bbp/net/backup.hosts"));
		assertNull(r.written("/opt/ibm/bbp/saf/lib/net/backup.hosts"));
		String zone = r.written("/var/lib/named/master/ibmKQ12345.ibm.smartnet");
		assertTrue(zone.contains("_bbp-region._udp.ibmKQ12345.ibm.smartnet\tIN PTR\tibmKQ12345\\ ibm\\ smartnet._bbp-region._udp."),
				zone);
		assertTrue(zone.contains("IN TXT\t\"version=1.2.0\" \"ipAddr=172.16.1.1\" \"serial=KQ12345\" \"state=100\""), zone);
	}
}
