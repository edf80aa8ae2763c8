package com.ibm.bbp.sdk.runtime;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Starts the Eclipse runtime of eclipse/run.sh (the platform bundles of target/lib and the SDK
 * plug-ins of target/plugins) from a test running in Surefire, with the test bundle
 * com.ibm.bbp.sdk.runtime.tests added, which runs JUnit classes inside it. Without a display the
 * runtime gets one from xvfb-run where it is installed, so that tests inside it may open windows.
 */
public final class EclipseRuntime
{
	/** the application of the test bundle */
	public static final String JUNIT_APPLICATION = "com.ibm.bbp.sdk.runtime.tests.junit"; //$NON-NLS-1$

	/** the folder of the runs: workspaces, outputs, the test bundle */
	public static final File DIR = new File("target/runtime-tests"); //$NON-NLS-1$

	private static File testBundle;

	private EclipseRuntime()
	{
	}

	/** What a run printed and its exit code. */
	public static final class Run
	{
		public final int exitCode;
		public final String output;

		Run(int exitCode, String output)
		{
			this.exitCode = exitCode;
			this.output = output;
		}
	}

	/** A new, empty folder under target/runtime-tests. */
	public static File folder(String name) throws IOException
	{
		File dir = new File(DIR, name);
		if (dir.exists())
		{
			try (Stream<Path> paths = Files.walk(dir.toPath()))
			{
				paths.sorted((a, b) -> b.compareTo(a)).map(Path::toFile).forEach(File::delete);
			}
		}
		dir.mkdirs();
		return dir;
	}

	/** The test bundle: target/test-classes and the JUnit Platform jars, packed once. */
	public static synchronized File testBundle() throws Exception
	{
		if (testBundle == null)
		{
			Set<String> jars = new LinkedHashSet<String>();
			for (String name : new String[] { "org.junit.jupiter.api.Test", "org.junit.jupiter.engine.JupiterTestEngine", //$NON-NLS-1$ //$NON-NLS-2$
					"org.junit.platform.commons.util.ReflectionUtils", "org.junit.platform.engine.TestEngine", //$NON-NLS-1$ //$NON-NLS-2$
					"org.junit.platform.launcher.Launcher", "org.opentest4j.AssertionFailedError", "org.apiguardian.api.API" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{
				File jar = new File(Class.forName(name).getProtectionDomain().getCodeSource().getLocation().toURI());
				if (jar.isFile())
				{
					jars.add(jar.getPath());
				}
			}
			File bundle = new File(DIR, "com.ibm.bbp.sdk.runtime.tests.jar"); //$NON-NLS-1$
			List<String> command = new ArrayList<String>(Arrays.asList("bash", "src/test/eclipse/testbundle.sh", bundle.getPath(), "target/test-classes")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			command.addAll(jars);
			DIR.mkdirs();
			Run packed = exec(command, new File(DIR, "testbundle.log"), 120); //$NON-NLS-1$
			if (packed.exitCode != 0)
			{
				throw new IllegalStateException("testbundle.sh failed:\n" + packed.output); //$NON-NLS-1$
			}
			testBundle = bundle;
		}
		return testBundle;
	}

	/**
	 * Runs eclipse/run.sh -data workspace args... with the test bundle added (ECLIPSE_EXTRA_BUNDLES);
	 * its output also goes to log.
	 */
	public static Run run(File workspace, File log, String... args) throws Exception
	{
		return runWith("", workspace, log, args); //$NON-NLS-1$
	}

	/** run, with the Java options vmArgs for the runtime (ECLIPSE_VMARGS). */
	public static Run runWith(String vmArgs, File workspace, File log, String... args) throws Exception
	{
		List<String> command = new ArrayList<String>(Arrays.asList("bash", "eclipse/run.sh", "-data", workspace.getAbsolutePath())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		command.addAll(Arrays.asList(args));
		return exec(command, vmArgs, log, 600);
	}

	/** Runs the JUnit classes named inside the runtime, on workspace. */
	public static Run runTests(File workspace, File log, String... classNames) throws Exception
	{
		return runTestsWith("", workspace, log, classNames); //$NON-NLS-1$
	}

	/** runTests, with the Java options vmArgs for the runtime. */
	public static Run runTestsWith(String vmArgs, File workspace, File log, String... classNames) throws Exception
	{
		List<String> args = new ArrayList<String>();
		args.add("-application"); //$NON-NLS-1$
		args.add(JUNIT_APPLICATION);
		args.addAll(Arrays.asList(classNames));
		return runWith(vmArgs, workspace, log, args.toArray(new String[0]));
	}

	private static Run exec(List<String> command, File log, int timeoutSeconds) throws Exception
	{
		return exec(command, "", log, timeoutSeconds); //$NON-NLS-1$
	}

	private static boolean onPath(String program)
	{
		for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) //$NON-NLS-1$ //$NON-NLS-2$
		{
			if (new File(dir, program).canExecute())
			{
				return true;
			}
		}
		return false;
	}

	private static Run exec(List<String> command, String vmArgs, File log, int timeoutSeconds) throws Exception
	{
		if (System.getenv("DISPLAY") == null && command.contains("eclipse/run.sh") && onPath("xvfb-run")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		{
			// tests that open windows get a display of their own
			command = new ArrayList<String>(command);
			command.addAll(0, Arrays.asList("xvfb-run", "-a", "-s", "-screen 0 1280x1024x24")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log);
		if (testBundle != null)
		{
			builder.environment().put("ECLIPSE_EXTRA_BUNDLES", testBundle.getAbsolutePath()); //$NON-NLS-1$
		}
		builder.environment().put("ECLIPSE_VMARGS", vmArgs); //$NON-NLS-1$
		Process process = builder.start();
		if (!process.waitFor(timeoutSeconds, TimeUnit.SECONDS))
		{
			process.destroyForcibly();
			process.waitFor();
			return new Run(-1, new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) + "\n(timed out)"); //$NON-NLS-1$
		}
		return new Run(process.exitValue(), new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
	}
}
