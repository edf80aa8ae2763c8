package com.ibm.bbp.net.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bbp.net.NetSandbox;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * NetUndoAction registers the SLES undo actions; NetUndo lists, undoes and unregisters them. The
 * backup the undo restores is the one the network manager took when the agent's reconfigure
 * (NetAgentRun) moved the system to a new address.
 */
class NetUndoTest
{
	@TempDir
	Path scratch;

	@Test
	void undoRestoresTheHostsFileAndUnregisterDropsAnAction() throws Exception
	{
		NetSandbox.assumeAvailable();
		String java = System.getProperty("java.home") + "/bin/java -cp '" + System.getProperty("java.class.path")
				+ "' -Dcom.ibm.saf.nativeLibPath=" + NetSandbox.nativeLib()
				+ " -Dcom.ibm.saf.home=/opt/ibm/bbp/saf -Dcom.ibm.bbp.util.logging.config.file=/etc/opt/ibm/bbp/bbpLogging.properties ";
		String settings = "{\"hostName\":\"ibmKQ12345\",\"domainName\":\"ibm.smartnet\",\"privateDeviceName\":\"eth0\","
				+ "\"privateIpAddr\":\"172.16.1.7\",\"privateMask\":\"255.255.0.0\",\"privateGateway\":\"172.16.2.2\","
				+ "\"privateDnsList\":\"172.16.2.2\",\"noTest\":\"true\"}";
		Path script = scratch.resolve("undo.sh");
		Files.writeString(script, "cp /etc/hosts /var/log/hosts.before\n"
				+ java + NetAgentRun.class.getName() + " config:rediscoverNetwork 'config:getReconfigProgressInfo:" + settings
				+ "' 'config:reconfigure:" + settings + "' > /var/log/agent\n"
				+ "cp /etc/hosts /var/log/hosts.reconfigured\n"
				+ java + NetUndoAction.class.getName() + "\n"
				+ java + NetUndo.class.getName() + " -list > /var/log/list1\n"
				+ "n=$(grep -m1 'XUNDO_HOSTS_FILE' /var/log/list1 | sed 's/^(\\([0-9]*\\)).*/\\1/')\n"
				+ java + NetUndo.class.getName() + " -undo $n\n"
				+ java + NetUndo.class.getName() + " -unregister 1\n"
				+ java + NetUndo.class.getName() + " -list > /var/log/list2\n");
		Map<String, String> env = new HashMap<String, String>();
		env.put("NET_ETH0", "172.16.1.1/16");
		env.put("NET_SETUP", "printf 'setupState=100\\n' > /etc/opt/ibm/bbp/network.conf");
		NetSandbox.Result r = NetSandbox.run(scratch, env, Arrays.asList("bash", NetSandbox.stub("peer.sh").toString(),
				"bash", script.toString()));
		assertEquals(0, r.rc, r.output);
		String list1 = r.written("/var/log/list1");
		String list2 = r.written("/var/log/list2");
		assertTrue(list1.contains("XUNDO_HOSTS_FILE RESTORE /etc/hosts"), list1);
		// the reconfigure changed the hosts file; the undo puts back the copy taken before
		assertTrue(r.written("/var/log/hosts.reconfigured").contains("172.16.1.7\tibmKQ12345.ibm.smartnet"),
				r.written("/var/log/agent"));
		assertEquals(r.written("/var/log/hosts.before"), r.written("/etc/hosts"), r.output);
		// the undone action and the unregistered first one are gone
		assertFalse(list2.contains("XUNDO_HOSTS_FILE"), list2);
		assertFalse(list2.contains("XUNDO_NTP_CONF_FILE"), list2);
		assertEquals(list1.split("\n").length - 2, list2.split("\n").length, list2);
	}
}
