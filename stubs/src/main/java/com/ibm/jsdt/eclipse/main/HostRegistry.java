// Stand-in for the com.ibm.jsdt.eclipse.main class HostRegistry of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.eclipse.main;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The hosts the user has connected to in this session, by host name, with the sign-in data last
 * given for each.
 */
public class HostRegistry
{
	private static HostRegistry instance;

	private final Map<String, Host> hosts = new LinkedHashMap<String, Host>();

	/** A target host with the user, password and (null for the default) port to connect with. */
	public static class Host
	{
		private final String hostname;
		private String username;
		private String password;
		private Integer port;

		Host(String hostname)
		{
			this.hostname = hostname;
		}

		public String getHostname()
		{
			return hostname;
		}

		public String getUsername()
		{
			return username;
		}

		public String getPassword()
		{
			return password;
		}
	}

	public static synchronized HostRegistry getInstance()
	{
		if (instance == null)
		{
			instance = new HostRegistry();
		}
		return instance;
	}

	/**
	 * The registered host of that name (registered now if new), with the given sign-in data.
	 */
	public synchronized Host setHostname(String hostname, String username, String password, Integer port)
	{
		Host host = hosts.get(hostname);
		if (host == null)
		{
			host = new Host(hostname);
			hosts.put(hostname, host);
		}
		host.username = username;
		host.password = password;
		host.port = port;
		return host;
	}
}
