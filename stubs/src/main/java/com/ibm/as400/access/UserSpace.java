/*
 * Stand-in for the IBM i Java toolbox class of the same name (com.ibm.as400.access), which may not be
 * used here. Written from the calls in this tree only. No IBM i system is reachable from this
 * stand-in: data conversions are done for real, while every request that needs the host fails
 * with an IOException (see AS400.connectService), so callers follow their error paths.
 */
package com.ibm.as400.access;

import java.io.IOException;

/** A user space object (/QSYS.LIB/LIB.LIB/NAME.USRSPC) that list APIs fill. */
public class UserSpace
{
	private final AS400 system;
	private final String path;
	private boolean mustUseProgramCall;

	public UserSpace(AS400 system, String path)
	{
		if (!path.toUpperCase().endsWith(".USRSPC"))
		{
			throw new ExtendedIllegalArgumentException("path (" + path + "): object type not valid");
		}
		this.system = system;
		this.path = path;
	}

	public String getPath()
	{
		return path;
	}

	public void setMustUseProgramCall(boolean mustUseProgramCall)
	{
		this.mustUseProgramCall = mustUseProgramCall;
	}

	public void create(int length, boolean replace, String extendedAttribute, byte initialValue, String textDescription,
			String authority) throws AS400SecurityException, IOException, InterruptedException
	{
		open();
	}

	public boolean exists() throws AS400SecurityException, IOException, InterruptedException
	{
		open();
		return false;
	}

	public int getLength() throws AS400SecurityException, IOException, InterruptedException
	{
		open();
		return 0;
	}

	public int read(byte[] dataBuffer, int userSpaceOffset) throws AS400SecurityException, IOException, InterruptedException
	{
		open();
		return -1;
	}

	public void close() throws IOException
	{
	}

	private void open() throws IOException
	{
		system.connectService(mustUseProgramCall ? "program call" : "file");
	}
}
