/*
 * Stand-in for the IBM i Java toolbox class of the same name (com.ibm.as400.access), which may not be
 * used here. Written from the calls in this tree only. No IBM i system is reachable from this
 * stand-in: data conversions are done for real, while every request that needs the host fails
 * with an IOException (see AS400.connectService), so callers follow their error paths.
 */
package com.ibm.as400.access;

import java.io.IOException;
import java.net.ConnectException;

public class AS400
{
	private String systemName;
	private String userId;
	private String password;
	private int ccsid = 37;

	public AS400()
	{
		this("localhost");
	}

	public AS400(String systemName)
	{
		this.systemName = systemName;
	}

	public AS400(String systemName, String userId)
	{
		this(systemName);
		this.userId = userId;
	}

	public AS400(String systemName, String userId, String password)
	{
		this(systemName, userId);
		this.password = password;
	}

	public void setSystemName(String systemName)
	{
		this.systemName = systemName;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	/** The CCSID text is converted with (37, EBCDIC US, as a system without a job CCSID). */
	public int getCcsid()
	{
		return ccsid;
	}

	/** Checks the user's password on the system: needs the host, so it fails here. */
	public boolean authenticate(String userId, String password) throws AS400SecurityException, IOException
	{
		if (userId == null || userId.length() == 0 || userId.length() > 10)
		{
			throw new ExtendedIllegalArgumentException("userId (" + userId + "): length not valid");
		}
		connectService("signon");
		return false;
	}

	public void disconnectAllServices()
	{
	}

	/** Opens a host server connection. There is no IBM i system behind this stand-in. */
	void connectService(String service) throws IOException
	{
		throw new ConnectException("No IBM i system: cannot reach the " + service + " server on " + systemName
				+ (userId == null ? "" : " as " + userId) + " (stand-in without a host)");
	}
}
