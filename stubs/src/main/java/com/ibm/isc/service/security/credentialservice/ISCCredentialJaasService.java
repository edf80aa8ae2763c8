// Stand-in for the admin console's JAAS credential service (not to be had): keeps, per user,
// the credential each named connector will use, in memory for the life of the JVM.
package com.ibm.isc.service.security.credentialservice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ISCCredentialJaasService
{
	private static final Map<String, Map<String, Object>> CONNECTIONS = new ConcurrentHashMap<String, Map<String, Object>>();

	/** Stores the object a connector uses for a user. */
	public static void insertConnectionObject(String user, String connector, Object value)
	{
		CONNECTIONS.computeIfAbsent(user, k -> new ConcurrentHashMap<String, Object>()).put(connector, value);
	}

	/** Drops every object stored for the user. */
	public static void removeConnectionObjects(String user)
	{
		CONNECTIONS.remove(user);
	}
}
