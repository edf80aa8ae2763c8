/*
 * Stand-in for the IBM i Java toolbox class of the same name (com.ibm.as400.access), which may not be
 * used here. Written from the calls in this tree only. No IBM i system is reachable from this
 * stand-in: data conversions are done for real, while every request that needs the host fails
 * with an IOException (see AS400.connectService), so callers follow their error paths.
 */
package com.ibm.as400.access;

import java.io.IOException;

/** A subsystem description (/QSYS.LIB/LIB.LIB/NAME.SBSD) and its status. */
public class Subsystem
{
	private final AS400 system;
	private final String path;

	public Subsystem(AS400 system, String library, String name)
	{
		this.system = system;
		this.path = new QSYSObjectPathName(library, name, "SBSD").getPath();
	}

	public String getPath()
	{
		return path;
	}

	public boolean exists() throws AS400SecurityException, IOException, InterruptedException
	{
		system.connectService("command");
		return false;
	}

	public void refresh() throws AS400SecurityException, IOException, InterruptedException
	{
		system.connectService("command");
	}

	public void start() throws AS400SecurityException, IOException, InterruptedException
	{
		system.connectService("command");
	}

	public void endImmediately() throws AS400SecurityException, IOException, InterruptedException
	{
		system.connectService("command");
	}

	/** "*ACTIVE", "*INACTIVE" ... as of the last refresh; null before one. */
	public String getStatus()
	{
		return null;
	}

	public int getCurrentActiveJobs()
	{
		return 0;
	}
}
