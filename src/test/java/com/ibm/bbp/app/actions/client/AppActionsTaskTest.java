/*
 * Starts a real task agent once for all tests and then drives AppActionsTask against it over the
 * network. The agent runs inside unshare, with a tmpfs mounted over /etc/init.d and filled with
 * generated LSB scripts, each keeping its running flag in a dot file. Startup is confirmed by
 * polling the agent's log, and it is retried while the fixed port is taken. The static agent
 * process and temp directory are shared by both tests, so service state carries over from one test
 * to the next.
 */
package com.ibm.bbp.app.actions.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.ibm.bbp.app.actions.common.AppActionsResponse;
import com.ibm.bbp.app.actions.common.AppActionsStatus.AppState;
import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.messagecenter.client.AppMsgAgent;
import com.ibm.bbp.util.exception.BBPMessage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * AppActionsTask against the task agent, whose app actions run the services' init scripts in
 * /etc/init.d. The agent runs in a private mount namespace (unshare) with a tmpfs over /etc/init.d
 * holding stand-in init scripts this test writes; the machine's own scripts are never run.
 * Resources: fileserver = smb + haldaemon, print = cups (whose start and restart always fail).
 */
class AppActionsTaskTest
{
	@TempDir
	static Path dir;

	private static Process agent;

	private static final BbpUser ADMIN = new BbpUser(AppMsgAgent.ADMIN, AppMsgAgent.ADMIN_PW, Locale.ENGLISH);

	/** An LSB-style init script keeping the service's state in a file beside it. */
	private static void initScript(Path scripts, String name, boolean fails) throws Exception
	{
		// The flag file lives in /etc/init.d, which is the tmpfs inside the namespace, so it
		// vanishes with the agent.
		String state = "/etc/init.d/." + name + ".running";
		String script = "#!/bin/sh\n# stand-in init script of the test service " + name + "\n"
			+ "case \"$1\" in\n"
			+ "start) " + (fails ? "exit 1" : "touch " + state) + " ;;\n"
			+ "stop) rm -f " + state + " ;;\n"
			+ "restart) " + (fails ? "exit 1" : "touch " + state) + " ;;\n"
			+ "status) [ -f " + state + " ] && exit 0 || exit 3 ;;\n"
			+ "*) exit 2 ;;\n"
			+ "esac\n";
		Path f = scripts.resolve(name);
		Files.write(f, script.getBytes(StandardCharsets.US_ASCII));
		// Without the executable bit the agent could not run the script.
		f.toFile().setExecutable(true);
	}

	@BeforeAll
	static void startAgentInNamespace() throws Exception
	{
		// assumeTrue skips every test instead of failing on machines that cannot host the setup.
		assumeTrue(new File("/etc/init.d").isDirectory(), "no /etc/init.d to mount over");
		// Probes whether this user may create a user and mount namespace (-r maps to root, -m new
		// mounts) by running just "true".
		assumeTrue(new ProcessBuilder("unshare", "-rm", "true").start().waitFor() == 0, "unshare -rm is not allowed here");
		Path scripts = Files.createDirectory(dir.resolve("initd"));
		initScript(scripts, "smb", false);
		initScript(scripts, "haldaemon", false);
		initScript(scripts, "cups", true);
		Path home = Files.createDirectory(dir.resolve("home"));
		// The agent listens on loopback port 7044 and accepts the same admin credentials that
		// ADMIN uses.
		String settings = "AgentPort=7044\nNetworkInterface=127.0.0.1\nSafHome=" + home + "\nAgentUsers=" + AppMsgAgent.ADMIN
			+ ":" + AppMsgAgent.ADMIN_PW + "\n";
		Path settingsFile = dir.resolve("agent.properties");
		Files.write(settingsFile, settings.getBytes(StandardCharsets.UTF_8));

		String java = new File(new File(System.getProperty("java.home"), "bin"), "java").getPath();
		// The sh script gets $0 = scripts dir, $1 = java, $2 = classpath, $3 = settings file. It
		// mounts and fills the tmpfs, then exec replaces the shell with the JVM, so destroying the
		// process stops the agent itself. The -D value maps fileserver to smb and haldaemon, and
		// print to cups.
		ProcessBuilder pb = new ProcessBuilder("unshare", "-rm", "sh", "-c",
			"mount -t tmpfs tmpfs /etc/init.d && cp \"$0\"/* /etc/init.d/ && exec \"$1\" -cp \"$2\" "
				+ "-Dtaskagent.appactions='fileserver=smb,haldaemon;print=cups' taskagent.TaskAgent \"$3\"",
			scripts.toString(), java, System.getProperty("java.class.path"), settingsFile.toString());
		pb.redirectErrorStream(true);
		// Writing to a file truncates it on each start, so every attempt's readiness and
		// BindException checks see only that attempt's output.
		pb.redirectOutput(dir.resolve("agent.log").toFile());
		// The agent creates this keystore in its home; it becomes the client's trust store once
		// the agent is up.
		File keystore = home.resolve("certificates_ext.jks").toFile();
		// the port is fixed by the client code: when another agent holds it, wait and start again
		for (int tries = 0; ; tries++)
		{
			agent = pb.start();
			// Polls every 100 ms, at most 300 times, so each attempt waits up to 30 seconds.
			for (int i = 0; i < 300 && agent.isAlive() && !log().contains("Task agent listening"); i++)
			{
				Thread.sleep(100);
			}
			if (agent.isAlive() && log().contains("Task agent listening"))
			{
				break;
			}
			agent.destroy();
			// A retry happens only when the log shows BindException, and at most 30 times; any
			// other failure ends setup with the agent's log as the message.
			assertTrue(tries < 30 && log().contains("BindException"), () -> "agent did not start: " + log());
			Thread.sleep(1000);
		}
		// Set only after startup, because the keystore exists only once the agent has run.
		System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
	}

	/**
	 * Returns the exception text instead of throwing, so it can sit in loop conditions; before the
	 * log exists that text holds neither marker.
	 */
	private static String log()
	{
		try
		{
			return new String(Files.readAllBytes(dir.resolve("agent.log")), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			return e.toString();
		}
	}

	@AfterAll
	static void stopAgent() throws Exception
	{
		if (agent != null)
		{
			agent.destroy();
			// Waits so the process, and with it the namespace and tmpfs, is gone before JUnit
			// deletes the temp directory.
			agent.waitFor();
		}
	}

	@Test
	void startStatusStopRestart() throws Exception
	{
		AppActionsTask task = new AppActionsTask("localhost", ADMIN);
		// Stopping first gives a known state, whatever an earlier test left running.
		task.doStop("fileserver");
		BBPMessage msg = task.doGetStatus("fileserver");
		assertEquals("BBP00001", msg.getId(), msg.getMessage());
		assertEquals(AppState.STOPPED, task.getAppStatus().getState());

		assertEquals("BBP00001", task.doStart("fileserver").getId());
		AppActionsResponse resp = task.getFirstActionResponse();
		assertEquals("fileserver", resp.getResourceId());
		assertEquals(AppState.RUNNING, resp.getRollUpStatus().getState());
		// One entry per service of fileserver, in the order of the -D mapping, so haldaemon is
		// second.
		assertEquals(2, resp.getAppStatusList().size());
		assertEquals("haldaemon", resp.getAppStatusList().get(1).getResourceId());

		assertEquals("BBP00001", task.doStop("fileserver").getId());
		assertEquals(AppState.STOPPED, task.getAppStatus().getState());
		assertEquals("BBP00001", task.doRestart("fileserver").getId());
		assertEquals(AppState.RUNNING, task.getAppStatus().getState());
	}

	@Test
	void failedStartAndRestartAndUnknownResource() throws Exception
	{
		AppActionsTask task = new AppActionsTask("localhost", ADMIN);
		BBPMessage msg = task.doStart("print");
		// The cups script exits 1 on start, so the action reports BBP45461 and the state stays
		// STOPPED.
		assertEquals("BBP45461", msg.getId());
		assertEquals(AppState.STOPPED, task.getAppStatus().getState());
		assertEquals("BBP45461", task.getFirstActionResponse().getAppMessageList().get(0).getId());
		assertEquals("BBP45463", task.doRestart("print").getId());
		assertEquals(AppState.STOPPED, task.getAppStatus().getState());

		// An unknown resource gives BBP45451 and leaves no action responses.
		assertEquals("BBP45451", task.doGetStatus("nosuchapp").getId());
		assertEquals(0, task.getActionResponses().length);

		task.doStart("fileserver");
		// "*" returns one response per configured resource: fileserver first (running after
		// doStart), then print (stopped).
		assertEquals("BBP00001", task.doGetStatus("*").getId());
		assertEquals(2, task.getActionResponses().length);
		assertEquals(AppState.RUNNING, task.getActionResponses()[0].getRollUpStatus().getState());
		assertEquals(AppState.STOPPED, task.getActionResponses()[1].getRollUpStatus().getState());
	}
}
