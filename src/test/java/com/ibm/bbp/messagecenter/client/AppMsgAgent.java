package com.ibm.bbp.messagecenter.client;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import taskagent.TaskAgent;

/**
 * Starts the stand-in task agent on the loopback port the client code uses (7044), with two users,
 * and makes this JVM trust its key; the message center, next steps and app actions tests talk to
 * it through the client tasks.
 */
public final class AppMsgAgent
{
	public static final String ADMIN = "admin";
	public static final String ADMIN_PW = "s3cret";
	public static final String OTHER = "bob";
	public static final String OTHER_PW = "b0b";

	private static File home;

	private AppMsgAgent()
	{
	}

	/** Starts a new agent (with empty message center and next steps stores); its key is kept. */
	public static synchronized TaskAgent start() throws Exception
	{
		if (home == null)
		{
			home = Files.createTempDirectory("appmsg-agent").toFile();
		}
		Properties p = new Properties();
		p.setProperty("AgentPort", "7044");
		p.setProperty("NetworkInterface", "127.0.0.1");
		p.setProperty("SafHome", home.getPath());
		p.setProperty("AgentUsers", ADMIN + ":" + ADMIN_PW + "," + OTHER + ":" + OTHER_PW);
		TaskAgent agent = null;
		// the port is fixed by the client code: wait a little for another test's agent to let go
		for (int tries = 0; agent == null; tries++)
		{
			try
			{
				agent = TaskAgent.start(p);
			}
			catch (java.net.BindException e)
			{
				if (tries >= 30)
				{
					throw e;
				}
				Thread.sleep(1000);
			}
		}
		System.setProperty("javax.net.ssl.trustStore", agent.getKeystore().getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		return agent;
	}
}
