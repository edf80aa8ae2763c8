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
 * The programs NetSnapshotConfig and NetRegionServer removeSecondary, run after the agent has
 * taken a secondary into the region and saved the setup snapshots (NetAgentRun).
 */
class NetProgramsTest
{
	@TempDir
	Path scratch;

	@Test
	void snapshotsArePrintedAndARemovedSecondaryLeavesHostsAndDns() throws Exception
	{
		NetSandbox.assumeAvailable();
		// Each program gets its own JVM with the test's class path, the sandbox's native library
		// and the SAF home and logging paths; the trailing space lets a class name follow
		// directly.
		String java = System.getProperty("java.home") + "/bin/java -cp '" + System.getProperty("java.class.path")
				+ "' -Dcom.ibm.saf.nativeLibPath=" + NetSandbox.nativeLib()
				+ " -Dcom.ibm.saf.home=/opt/ibm/bbp/saf -Dcom.ibm.bbp.util.logging.config.file=/etc/opt/ibm/bbp/bbpLogging.properties ";
		// Single quotes keep the JSON and its double quotes as one shell argument.
		String settings = "'config:getReconfigProgressInfo:{\"privateDeviceName\":\"eth0\",\"privateIpAddr\":\"172.16.1.1\","
				+ "\"privateMask\":\"255.255.0.0\",\"privateGateway\":\"172.16.2.2\",\"privateDnsList\":\"172.16.2.2\"}'";
		Path script = scratch.resolve("programs.sh");
		// The hosts copy sits between the agent and removeSecondary, so it holds the state while
		// the peer is still a secondary.
		Files.writeString(script, java + NetAgentRun.class.getName()
				+ " 'region:addSecondary:{\"remoteIpAddr\":\"172.16.2.2\",\"remoteHostName\":\"peer1.ibm.smartnet\",\"remoteUuid\":\"u-2\"}'"
				+ " config:rediscoverNetwork " + settings + " > /var/log/agent\n"
				+ "cp /etc/hosts /var/log/hosts.before\n"
				+ java + NetSnapshotConfig.class.getName() + " > /var/log/snapshots\n"
				+ java + NetRegionServer.class.getName() + " removeSecondary 172.16.2.2\n");
		Map<String, String> env = new HashMap<String, String>();
		env.put("NET_ETH0", "172.16.1.1/16");
		// setupState=100 marks the system as already set up before the programs run.
		env.put("NET_SETUP", "printf 'setupState=100\\n' > /etc/opt/ibm/bbp/network.conf");
		NetSandbox.Result r = NetSandbox.run(scratch, env, Arrays.asList("bash", NetSandbox.stub("peer.sh").toString(),
				"bash", script.toString()));
		assertEquals(0, r.rc, r.output);
		// Checking that the entry existed first keeps the later absence checks from passing
		// without removeSecondary doing anything.
		assertTrue(r.written("/var/log/hosts.before").contains("172.16.2.2\tpeer1.ibm.smartnet"), r.written("/var/log/agent"));
		// the backup and the wizard's (GUI) snapshot as rediscoverNetwork and getReconfigProgressInfo saved them
		String snapshots = r.written("/var/log/snapshots");
		assertTrue(snapshots.contains("Backup configuration:") && snapshots.contains("privateIpAddr: 172.16.1.1"), snapshots);
		assertTrue(snapshots.contains("privateGateway: 172.16.2.2"), snapshots);
		// removeSecondary: the region entry, the hosts entry and the region's DNS records are gone
		assertFalse(r.written("/etc/opt/ibm/bbp/network.conf").contains("regionSecondary"));
		assertFalse(r.written("/etc/hosts").contains("peer1"));
		assertFalse(r.written("/var/lib/named/master/ibmKQ12345.ibm.smartnet").contains("peer1"));
	}
}
