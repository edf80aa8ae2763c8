package com.ibm.bbp.net.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bbp.net.NetSandbox;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** NetUndoAction registers the SLES undo actions; NetUndo lists, undoes and unregisters them. */
class NetUndoTest
{
	@TempDir
	Path scratch;

	@Test
	void undoRestoresTheHostsFileAndUnregisterDropsAnAction() throws Exception
	{
		NetSandbox.assumeAvailable();
		String java = System.getProperty("java.home") + "/bin/java -cp '" + System.getProperty("java.class.path")
				+ "' -Dcom.ibm.saf.home=/opt/ibm/bbp/saf ";
		Path script = scratch.resolve("undo.sh");
		Files.writeString(script, java + NetUndoAction.class.getName() + "\n"
				+ java + NetUndo.class.getName() + " -list > /var/log/list1\n"
				+ "n=$(grep -m1 'XUNDO_HOSTS_FILE' /var/log/list1 | sed 's/^(\\([0-9]*\\)).*/\\1/')\n"
				+ java + NetUndo.class.getName() + " -undo $n\n"
				+ java + NetUndo.class.getName() + " -unregister 1\n"
				+ java + NetUndo.class.getName() + " -list > /var/log/list2\n");
		NetSandbox.Result r = NetSandbox.run(scratch, null, Arrays.asList("bash", script.toString()));
		assertEquals(0, r.rc, r.output);
		String list1 = r.written("/var/log/list1");
		String list2 = r.written("/var/log/list2");
		assertTrue(list1.contains("XUNDO_HOSTS_FILE RESTORE /etc/hosts"), list1);
		assertTrue(r.written("/etc/hosts").contains("172.16.9.9\tbackup.example.com"), r.output);
		// the undone action and the unregistered first one are gone
		assertFalse(list2.contains("XUNDO_HOSTS_FILE"), list2);
		assertFalse(list2.contains("XUNDO_NTP_CONF_FILE"), list2);
		assertEquals(list1.split("\n").length - 2, list2.split("\n").length, list2);
	}
}
