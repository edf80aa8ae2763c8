// Stand-in for the admin console's credential store (not to be had): keeps the credentials of
// signed-in users in memory for the life of the JVM.
package com.ibm.isclite.service.credentialstore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.ibm.isc.service.security.credentialservice.ISCCredentialJaasService;

public class CredentialService
{
	private static final Map<String, String> USERS = new ConcurrentHashMap<String, String>();

	/** Stores the credential of a user who has signed in. */
	public static void insertUser(String user, String credential)
	{
		USERS.put(user, credential);
	}

	/** Drops the user's credential and every connection object stored for the user. */
	public static void clearUserConnections(String user)
	{
		if (user != null)
		{
			USERS.remove(user);
			ISCCredentialJaasService.removeConnectionObjects(user);
		}
	}
}
