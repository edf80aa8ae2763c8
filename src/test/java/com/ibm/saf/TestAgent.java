package com.ibm.saf;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;

import taskagent.TaskAgent;

/**
 * Starts, once per test JVM, the task agent in-process on a free loopback port with a fresh home
 * folder, users "admin"/"secret" and "nouser"/"nopass", and TestComponent as a start-up
 * component; points the JVM's trust store at the agent's key store and the system preferences and
 * Derby at the home folder.
 */
public final class TestAgent
{
	public static final String USER = "admin";
	public static final String PASSWORD = "secret";

	private static TaskAgent agent;
	private static File home;

	private TestAgent()
	{
	}

	public static synchronized TaskAgent get() throws Exception
	{
		if (agent == null)
		{
			home = Files.createTempDirectory("saf-agent").toFile();
			// the preferences use these roots only when their .systemPrefs / .userPrefs exist
			new File(home, "prefs/system/.systemPrefs").mkdirs();
			new File(home, "prefs/user").mkdirs();
			System.setProperty("java.util.prefs.systemRoot", new File(home, "prefs/system").getPath());
			System.setProperty("java.util.prefs.userRoot", new File(home, "prefs/user").getPath());
			System.setProperty("derby.stream.error.file", new File(home, "derby.log").getPath());
			Properties p = new Properties();
			p.setProperty("AgentPort", "0");
			p.setProperty("SafHome", home.getPath());
			p.setProperty("AgentUsers", USER + ":" + PASSWORD + ",nouser:nopass");
			p.setProperty("StartupComponents", TestComponent.class.getName());
			agent = TaskAgent.start(p);
			System.setProperty("javax.net.ssl.trustStore", agent.getKeystore().getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		}
		return agent;
	}

	/** @return the agent's port as the SafRequest constructors take it */
	public static String port() throws Exception
	{
		return String.valueOf(get().getPort());
	}

	/** @return the agent's home folder (its document root is home/docRoot) */
	public static File home() throws Exception
	{
		get();
		return home;
	}

	/** @return true when nothing listens on the loopback port */
	public static boolean isFree(int port)
	{
		try (ServerSocket s = new ServerSocket(port, 1, java.net.InetAddress.getLoopbackAddress()))
		{
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
