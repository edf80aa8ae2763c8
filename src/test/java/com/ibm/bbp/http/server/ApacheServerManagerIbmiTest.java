package com.ibm.bbp.http.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The IBM i Apache manager's main() as on an IBM i (os.name OS/400, in its own JVM since OSUtils
 * reads it once), with the com.ibm.as400.access stand-in, where every host call fails: the status
 * of an instance that cannot be asked is "9" (exit code 4), and a stop reports BBP28006 (exit 1).
 */
public class ApacheServerManagerIbmiTest
{
	@TempDir
	Path work;

	private String[] run(String... args) throws Exception
	{
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		String[] cmd = new String[6 + args.length];
		cmd[0] = java;
		cmd[1] = "-Dos.name=OS/400";
		cmd[2] = "-Djava.io.tmpdir=" + work;
		cmd[3] = "-cp";
		cmd[4] = System.getProperty("java.class.path");
		cmd[5] = ApacheServerManagerIbmi.class.getName();
		System.arraycopy(args, 0, cmd, 6, args.length);
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(work.toFile()).redirectErrorStream(true);
		Process p = pb.start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(p.waitFor(60, TimeUnit.SECONDS), out);
		return new String[] { String.valueOf(p.exitValue()), out };
	}

	@Test
	public void hostFailuresReachTheCaller() throws Exception
	{
		assertEquals("4", run("App1", "status")[0]);
		String[] stop = run("App1", "stop");
		assertEquals("1", stop[0], stop[1]);
		assertTrue(stop[1].contains("BBP28006"), stop[1]);
		assertTrue(stop[1].contains("ENDTCPSVR SERVER(*HTTP) HTTPSVR(App1)"), stop[1]);
	}
}
