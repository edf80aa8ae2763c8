/*
 * Starts a second agent as a child JVM on port 7044 with its own properties file and working
 * directory. It then runs CertificateManagerTask's command-line entry point with -resetKeystore in
 * another child JVM that trusts the agent's keystore. A successful reset must change the keystore
 * bytes, and once the agent is stopped the same command must exit 1. The other test sends
 * resetkeystore with a wrong password to the shared agent and expects no login, no restart and an
 * unchanged keystore.
 */
package com.ibm.saf.client.restfulServices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.ibm.saf.TestAgent;
import com.ibm.saf.client.BaseUser;
import com.ibm.saf.client.IStatus;
import com.ibm.saf.client.SafRequest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The -resetKeystore command against an agent on port 7044, and its refusal paths.
 */
public class CertificateManagerTaskTest
{
	private static Process java(File dir, String... args) throws Exception
	{
		// Three slots come before args: this JVM's java launcher, -cp, and this JVM's class path,
		// so each child loads the same classes.
		String[] cmd = new String[args.length + 3];
		cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		System.arraycopy(args, 0, cmd, 3, args.length);
		// The child runs in dir; stdout stays a separate stream from stderr and is what the tests
		// compare.
		return new ProcessBuilder(Arrays.asList(cmd)).directory(dir).redirectErrorStream(false).start();
	}

	@Test
	public void resetKeystoreCommand(@TempDir File dir) throws Exception
	{
		// The test is skipped rather than failed when the fixed port is taken, because the
		// properties below name 7044.
		assumeTrue(TestAgent.isFree(7044), "port 7044 is in use");
		// Backslashes become slashes so a Windows path is not read as escapes by the properties
		// parser; the file is found relative to dir, the child's working directory.
		Files.write(new File(dir, "agent.properties").toPath(), ("AgentPort=7044\nSafHome=" + dir.getPath().replace("\\", "/") + "\nAgentUsers=nouser:nopass\n").getBytes(StandardCharsets.UTF_8));
		Process agent = java(dir, "taskagent.TaskAgent", "agent.properties");
		try
		{
			File keystore = new File(dir, "certificates_ext.jks");
			// Waits up to 100 rounds of 100 ms, about ten seconds, for the port to become taken,
			// which signals that the agent is listening before its keystore is read.
			for (int i = 0; i < 100 && TestAgent.isFree(7044); i++)
			{
				Thread.sleep(100);
			}
			byte[] before = Files.readAllBytes(keystore.toPath());
			String trust = "-Djavax.net.ssl.trustStore=" + keystore.getPath();
			// JVM system properties must come before the class name, so the trust-store settings
			// precede CertificateManagerTask in the arguments.
			Process reset = java(dir, trust, "-Djavax.net.ssl.trustStorePassword=changeit", CertificateManagerTask.class.getName(), "-resetKeystore", "127.0.0.1");
			// Stdout is read to the end before waitFor, so a full output pipe cannot hold the
			// child up.
			String out = new String(reset.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(reset.waitFor(60, TimeUnit.SECONDS));
			assertEquals(0, reset.exitValue(), out);
			assertEquals("The operation completed successfully.", out.trim());
			assertFalse(Arrays.equals(before, Files.readAllBytes(keystore.toPath())));

			agent.destroy();
			agent.waitFor(20, TimeUnit.SECONDS);
			// With the agent stopped, the same command is expected to exit 1 with the generic
			// failure text.
			Process refused = java(dir, trust, "-Djavax.net.ssl.trustStorePassword=changeit", CertificateManagerTask.class.getName(), "-resetKeystore", "127.0.0.1");
			out = new String(refused.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(refused.waitFor(60, TimeUnit.SECONDS));
			assertEquals(1, refused.exitValue());
			assertEquals("The command failed unexpectedly.", out.trim());
		}
		finally
		{
			// The agent is destroyed again in case an assertion failed before the first destroy;
			// destroy has no effect on a process that has already ended.
			agent.destroy();
		}
	}

	@Test
	public void wrongPasswordRestartsNothing() throws Exception
	{
		File keystore = TestAgent.get().getKeystore();
		byte[] before = Files.readAllBytes(keystore.toPath());
		CertificateManagerTask task = new CertificateManagerTask("resetkeystore");
		IStatus status = new SafRequest("127.0.0.1", TestAgent.port(), task, new BaseUser("nouser", "wrong")).execute();
		assertFalse(status.authenticated());
		assertFalse(task.restartSuccessful());
		assertTrue(Arrays.equals(before, Files.readAllBytes(keystore.toPath())));
		// Ensures the equality above did not pass just because the keystore file is empty.
		assertNotEquals(0, before.length);
	}
}
