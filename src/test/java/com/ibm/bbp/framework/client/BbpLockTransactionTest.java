/*
 * Starts one task agent on a loopback address with two accounts, then drives its lock service from
 * two sides: BbpLockTransaction objects acquire, verify and release named locks as a client does,
 * while the bbplock helper runs the command-line tool with System.out captured so that its listing
 * and release reports can be checked as text. The agent and the trust-store system properties are
 * set once before all tests and shared by them, and the agent is stopped after them. The first
 * test ends by expecting no active locks, so each test releases whatever it takes.
 */
package com.ibm.bbp.framework.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bbp.framework.common.BbpLock;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import taskagent.TaskAgent;

/**
 * Locks kept by the task agent (its lock service, taskagent.framework.LockHandler) on loopback
 * address 127.0.0.3, port 7044 (the port BbpRequest uses), taken with BbpLockTransaction and
 * listed and released with the bbplock tool (BbpLockTransaction.main).
 */
public class BbpLockTransactionTest
{
	private static final String HOST = "127.0.0.3";

	@TempDir
	static Path home;

	private static TaskAgent agent;

	@BeforeAll
	static void startAgent() throws Exception
	{
		// Only the IDs in this property may list or release other users' locks through the tool.
		// It is set before the agent starts, and bob is left out so the last test sees a
		// non-administrator refused.
		System.setProperty("taskagent.lock.admins", "admin");
		Properties p = new Properties();
		p.setProperty("AgentPort", "7044");
		p.setProperty("NetworkInterface", HOST);
		p.setProperty("SafHome", home.toString());
		p.setProperty("keystore", new File(home.toFile(), "agent.jks").getPath());
		// Two accounts in id:password form separated by a comma; the tests sign in as each with
		// exactly these passwords.
		p.setProperty("AgentUsers", "admin:adminpw,bob:bobpw");
		agent = TaskAgent.start(p);
		// The clients trust the agent's own keystore, so TLS connections from BbpLockTransaction
		// and from the tool reach it; the password given must be the keystore's.
		System.setProperty("javax.net.ssl.trustStore", agent.getKeystore().getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
	}

	@AfterAll
	static void stopAgent()
	{
		agent.stop();
	}

	/**
	 * Runs the tool's main in-process and returns all it printed. System.out is swapped for an
	 * autoflushing buffer and restored in finally even when main throws, so later output does not
	 * go into the buffer.
	 */
	private static String bbplock(String... args)
	{
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try
		{
			BbpLockTransaction.main(args);
		}
		finally
		{
			System.setOut(old);
		}
		return out.toString();
	}

	private static BbpUser user(String id, String pw)
	{
		// US locale, so the message texts compared below are the English ones.
		return new BbpUser(id, new Password(pw), Locale.US);
	}

	@Test
	public void acquireListReleaseThroughTheAgent()
	{
		// Bob takes two locks in one transaction; both are then held under one cookie.
		BbpLockTransaction bob = new BbpLockTransaction(HOST, user("bob", "bobpw"), new String[] { "setupandconfig", "apps" });
		assertTrue(bob.acquireLocks().isBbpSuccess());
		assertTrue(bob.isHoldingLocks());

		// a second holder is refused and told who holds the lock
		BbpLockTransaction other = new BbpLockTransaction(HOST, user("admin", "adminpw"), new String[] { "apps" });
		// Admin asks for "apps", which bob holds: the refusal has id BBP45414, getConflicts names
		// bob as the holder, and admin ends up holding nothing.
		BBPMessage busy = other.acquireLocks();
		assertEquals("BBP45414", busy.getId());
		BbpLock[] conflicts = other.getConflicts();
		assertEquals("bob", conflicts[0].getUserId());
		assertFalse(other.isHoldingLocks());

		// The detailed listing shows each lock's name, holder, cookie and address; the cookie must
		// equal the one bob's transaction received.
		String list = bbplock("-u", "admin", "-p", "adminpw", "-h", HOST, "-l", "-d");
		assertTrue(list.contains("Lock: setupandconfig"), list);
		assertTrue(list.contains("user ID: bob"), list);
		assertTrue(list.contains("cookie: " + bob.getCookie()), list);
		// the agent hands the lock service the caller's address
		assertTrue(list.contains("IP address: 127.0.0."), list);

		// One call releases a held and an unheld lock: the tool reports each name on its own and
		// carries on past the unknown one.
		String released = bbplock("-u", "admin", "-p", "adminpw", "-h", HOST, "-r", "apps", "nosuchlock");
		assertTrue(released.contains("Released lock apps held by bob"), released);
		assertTrue(released.contains("Lock nosuchlock is not held."), released);

		// bob's cookie no longer holds "apps"
		assertEquals("BBP45415", bob.verifyLocks().getId());
		// Releasing still succeeds after the tool took "apps" away; it frees setupandconfig, so
		// the next listing is empty. trim drops the line break the tool prints.
		assertTrue(bob.releaseLocks().isBbpSuccess());
		assertEquals("There are no active locks.", bbplock("-u", "admin", "-p", "adminpw", "-h", HOST, "-l").trim());
	}

	@Test
	public void waitingAcquireGetsTheLockOnceItIsReleased() throws Exception
	{
		BbpLockTransaction first = new BbpLockTransaction(HOST, user("bob", "bobpw"), new String[] { "queue" });
		assertTrue(first.acquireLocks().isBbpSuccess());
		BbpLockTransaction second = new BbpLockTransaction(HOST, user("admin", "adminpw"), new String[] { "queue" });
		// A wait far longer than the releaser's 500 ms pause, so acquireLocks blocks until the
		// lock frees instead of returning the busy status.
		second.setWaitTime(10000);
		// Frees the lock while the main thread waits inside acquireLocks; an interrupted sleep
		// only makes the release come sooner.
		Thread releaser = new Thread(() -> {
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
			}
			first.releaseLocks();
		});
		releaser.start();
		assertTrue(second.acquireLocks().isBbpSuccess());
		// Joined so that first's release has finished before second releases in turn.
		releaser.join();
		assertTrue(second.releaseLocks().isBbpSuccess());
	}

	@Test
	public void wrongPasswordAndNonAdministratorAreRefused()
	{
		// A wrong password makes the tool print an answer that begins with the message id
		// BBP45407.
		String wrong = bbplock("-u", "admin", "-p", "wrong", "-h", HOST, "-l");
		assertTrue(wrong.startsWith("BBP45407"), wrong);
		// Bob signs in correctly but is not in the admins property, so the release is refused with
		// BBP45416.
		String notAdmin = bbplock("-u", "bob", "-p", "bobpw", "-h", HOST, "-r", "apps");
		assertTrue(notAdmin.startsWith("BBP45416"), notAdmin);
	}
}
