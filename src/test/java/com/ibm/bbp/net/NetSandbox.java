package com.ibm.bbp.net;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Runs programs of the network manager as root in a private mount, network and host name
 * namespace, chrooted in an overlay of / (stubs/net/sandbox.sh): the SLES files and stand-in commands come from
 * stubs/net/root, and what the program wrote is read back from the scratch
 * directory afterwards. Tests using it are skipped where the test is not root or has no
 * unshare.
 */
public final class NetSandbox
{
	/** What a run gave: exit code, output (stdout and stderr) and the files it wrote. */
	public static final class Result
	{
		public final int rc;
		public final String output;
		private final Path out;

		Result(int rc, String output, Path out)
		{
			this.rc = rc;
			this.output = output;
			this.out = out;
		}

		/** @return a file the program wrote, e.g. written("/etc/hosts"), or null if it wrote none there */
		public String written(String absolutePath) throws IOException
		{
			Path f = out.resolve(absolutePath.substring(1));
			return Files.isRegularFile(f) ? new String(Files.readAllBytes(f), StandardCharsets.UTF_8) : null;
		}

		/** @return the result printed for a step of NetAgentRun ("STEP step: result"), or null */
		public String step(String step)
		{
			String prefix = "STEP " + step + ": ";
			for (String line : output.split("\n"))
			{
				if (line.startsWith(prefix))
				{
					return line.substring(prefix.length());
				}
			}
			return null;
		}

		/** @return the commands the stand-in scripts were run with, one per line */
		public String standInLog() throws IOException
		{
			String log = written("/var/log/stand-in.log");
			return log == null ? "" : log;
		}
	}

	private static Path nativeLibDir = null;

	private NetSandbox()
	{
	}

	/** Skips the calling test unless it runs as root with a working unshare. */
	public static void assumeAvailable()
	{
		boolean ok = false;
		try
		{
			Process p = new ProcessBuilder("unshare", "-mnu", "true").redirectErrorStream(true).start();
			ok = p.waitFor() == 0 && "root".equals(System.getProperty("user.name"));
		}
		catch (Exception e)
		{
			ok = false;
		}
		assumeTrue(ok, "needs root and unshare (mount, network and UTS namespaces)");
	}

	private static Path resources()
	{
		String base = System.getProperty("basedir", System.getProperty("user.dir"));
		return Paths.get(base, "src", "test", "resources", "net");
	}

	/** @return a file of the host's stand-ins, e.g. stub("peer.sh") */
	public static Path stub(String name)
	{
		String base = System.getProperty("basedir", System.getProperty("user.dir"));
		return Paths.get(base, "stubs", "net", name);
	}

	/** @return a file of the test fixtures, e.g. fixture("setup/dns-sniffer.sh") */
	public static Path fixture(String name)
	{
		return resources().resolve(name);
	}

	/** libbbpnetj.so built from src/main/c/bbpnetj.c with gcc, once per test run. */
	public static synchronized Path nativeLib() throws Exception
	{
		if (nativeLibDir == null)
		{
			String given = System.getProperty("bbp.net.nativeLibPath");
			if (given != null)
			{
				nativeLibDir = Paths.get(given);
			}
			else
			{
				Path dir = Files.createTempDirectory("bbpnetj");
				String base = System.getProperty("basedir", System.getProperty("user.dir"));
				String javaHome = System.getProperty("java.home");
				Process p = new ProcessBuilder("gcc", "-shared", "-fPIC", "-O2", "-I" + javaHome + "/include",
						"-I" + javaHome + "/include/linux", "-o", dir.resolve("libbbpnetj.so").toString(),
						Paths.get(base, "src", "main", "c", "bbpnetj.c").toString()).inheritIO().start();
				assumeTrue(p.waitFor() == 0, "gcc could not build libbbpnetj.so");
				nativeLibDir = dir;
			}
		}
		return nativeLibDir;
	}

	/**
	 * Runs a Java main class in the sandbox.
	 * @param scratch an empty directory of the test
	 * @param env extra environment (NET_ETH0 / NET_ETH1 give eth0/eth1 an address, e.g. 172.16.1.1/16;
	 *            NET_SETUP a shell command run in the sandbox first)
	 * @param mainAndArgs the main class and its arguments (a leading -Dx=y is passed to the JVM)
	 */
	public static Result java(Path scratch, Map<String, String> env, String... mainAndArgs) throws Exception
	{
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add("-Dcom.ibm.saf.nativeLibPath=" + nativeLib());
		cmd.add("-Dcom.ibm.saf.home=/opt/ibm/bbp/saf");
		cmd.addAll(Arrays.asList(mainAndArgs));
		return run(scratch, env, cmd);
	}

	/**
	 * Runs a Java main class in the sandbox with a second system on the wire
	 * (stubs/net/peer.sh: eth1 in a network namespace of its own, 172.16.2.2/16,
	 * its process id in NET_PEER) and this system's eth0 at 172.16.1.1/16. The program logs to
	 * /var/opt/ibm/bbp/log/saf0_0.log (etc/opt/ibm/bbp/bbpLogging.properties).
	 */
	public static Result javaWithPeer(Path scratch, Map<String, String> env, String... mainAndArgs) throws Exception
	{
		Map<String, String> all = new java.util.HashMap<String, String>();
		all.put("NET_ETH0", "172.16.1.1/16");
		if (env != null)
		{
			all.putAll(env);
		}
		List<String> cmd = new ArrayList<String>();
		cmd.add("bash");
		cmd.add(stub("peer.sh").toString());
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add("-Dcom.ibm.saf.nativeLibPath=" + nativeLib());
		cmd.add("-Dcom.ibm.saf.home=/opt/ibm/bbp/saf");
		cmd.add("-Dcom.ibm.bbp.util.logging.config.file=/etc/opt/ibm/bbp/bbpLogging.properties");
		cmd.addAll(Arrays.asList(mainAndArgs));
		return run(scratch, all, cmd);
	}

	/** Runs a command line in the sandbox. */
	public static Result run(Path scratch, Map<String, String> env, List<String> command) throws Exception
	{
		// a run that hangs is ended with all its processes after 10 minutes
		List<String> cmd = new ArrayList<String>(Arrays.asList("timeout", "-k", "10", "600", "unshare", "-mnu", "bash",
				stub("sandbox.sh").toString(), scratch.toString()));
		cmd.addAll(command);
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
		if (env != null)
		{
			pb.environment().putAll(env);
		}
		Process p = pb.start();
		String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		int rc = p.waitFor();
		return new Result(rc, output, scratch.resolve("out"));
	}
}
