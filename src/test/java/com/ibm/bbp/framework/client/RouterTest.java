/*
 * Starts two task agents that share one home folder and keystore, each accepting bob, and sends a
 * lock acquire to them through Router.route. Each test builds one routing table with the lock
 * request as payload and adds destinations in order; route returns one response per destination
 * reached, in table order. The stop-on-error call type ends at the first failing response, while
 * the asynchronous one answers for every destination, including one where no agent listens.
 */
package com.ibm.bbp.framework.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ibm.bbp.framework.common.BbpLockRequest;
import com.ibm.bbp.util.Password;

import java.io.File;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import taskagent.TaskAgent;

/**
 * Router.route of one task to two task agents, on loopback addresses 127.0.0.4 and 127.0.0.5
 * (port 7044 each, as BbpRequest uses); each agent keeps its own locks.
 */
public class RouterTest
{
	private static final String A = "127.0.0.4";
	private static final String B = "127.0.0.5";

	@TempDir
	static Path home;

	private static TaskAgent agentA;
	private static TaskAgent agentB;

	private static TaskAgent start(String address) throws Exception
	{
		Properties p = new Properties();
		p.setProperty("AgentPort", "7044");
		p.setProperty("NetworkInterface", address);
		p.setProperty("SafHome", home.toString());
		// Both agents use the same keystore file, so the one trust store taken from agent A below
		// also covers B.
		p.setProperty("keystore", new File(home.toFile(), "agents.jks").getPath());
		p.setProperty("AgentUsers", "bob:bobpw");
		return TaskAgent.start(p);
	}

	@BeforeAll
	static void startAgents() throws Exception
	{
		agentA = start(A);
		agentB = start(B);
		// Set after both agents are up, from agent A's keystore, for every client connection in
		// these tests.
		System.setProperty("javax.net.ssl.trustStore", agentA.getKeystore().getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
	}

	@AfterAll
	static void stopAgents()
	{
		agentA.stop();
		agentB.stop();
	}

	/**
	 * Builds the table for one action of the locking task: the lock request for a single name is
	 * wrapped under its key in the payload and bob is the signed-in user.
	 */
	private static RouterEntryTable table(String action, RouterEntry.CallType type, String lock) throws Exception
	{
		BbpLockRequest req = new BbpLockRequest();
		req.setNames(new String[] { lock });
		JSONObject payload = new JSONObject().put("comIbmBbpFrameworkLockRequest", req.toJSONObject());
		return new RouterEntryTable("framework/locking/", action, new BbpUser("bob", new Password("bobpw"), Locale.US), type, payload, 30);
	}

	/**
	 * Main status id of one destination's answer; BBP00001 is the success id in these tests.
	 */
	private static String status(RouterResponse r)
	{
		return r.getMainStatus().getId();
	}

	@Test
	public void inOrderStopsAtTheFirstError() throws Exception
	{
		// Entries A, B, A, B: the first two take "region" on each agent, since each agent keeps
		// its own locks.
		RouterEntryTable t = table("acquire", RouterEntry.CallType.SYNCHRONOUS_STOP_ON_ERROR, "region");
		t.addDestination(new RouterEntry(A, "uuid-a", null));
		t.addDestination(new RouterEntry(B, "uuid-b", null));
		// A already holds "region" now, so this one fails and routing stops before the last entry
		t.addDestination(new RouterEntry(A, "uuid-a", null));
		t.addDestination(new RouterEntry(B, "uuid-b", null));
		// Three responses for four entries: the third is A's refusal with the busy id BBP45414,
		// and routing ends there.
		RouterResponse[] out = Router.route(t);
		assertEquals(3, out.length);
		assertEquals(A, out[0].getHostName());
		assertEquals("BBP00001", status(out[0]));
		assertEquals(B, out[1].getHostName());
		assertEquals("BBP00001", status(out[1]));
		assertEquals("BBP45414", status(out[2]));
	}

	@Test
	public void inParallelEveryDestinationAnswersInTableOrder() throws Exception
	{
		// Each destination is called; the responses come back ordered like the table, whichever
		// finishes first.
		RouterEntryTable t = table("acquire", RouterEntry.CallType.ASYNCHRONOUS, "parallel");
		t.addDestination(new RouterEntry(A, "uuid-a", null));
		t.addDestination(new RouterEntry(B, "uuid-b", null));
		// nothing listens here: the failure comes back as that destination's response
		t.addDestination(new RouterEntry("127.0.0.6", "uuid-c", null));
		RouterResponse[] out = Router.route(t);
		assertEquals(3, out.length);
		assertEquals(A, out[0].getHostName());
		assertEquals("BBP00001", status(out[0]));
		assertEquals(B, out[1].getHostName());
		assertEquals("BBP00001", status(out[1]));
		// The destination where nothing listens still gets a response, with a failure status and
		// its entry's server ID, so a caller can tell which one failed.
		assertFalse(out[2].getMainStatus().isBbpSuccess());
		assertEquals("uuid-c", out[2].getTaskResponses()[0].getServerID());
	}
}
