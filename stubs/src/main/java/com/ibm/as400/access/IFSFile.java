/*
 * Stand-in for the IBM i Java toolbox class of the same name (com.ibm.as400.access), which may not be
 * used here. Written from the calls in this tree only. No IBM i system is reachable from this
 * stand-in: data conversions are done for real, while every request that needs the host fails
 * with an IOException (see AS400.connectService), so callers follow their error paths.
 */
package com.ibm.as400.access;

import java.io.IOException;

/** A file in the system's integrated file system. */
public class IFSFile
{
	private AS400 system;
	private String path;

	public IFSFile()
	{
	}

	public void setSystem(AS400 system)
	{
		this.system = system;
	}

	public AS400 getSystem()
	{
		return system;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public String getPath()
	{
		return path;
	}

	public boolean exists() throws IOException
	{
		open();
		return false;
	}

	public boolean delete() throws IOException
	{
		open();
		return false;
	}

	public boolean createNewFile() throws IOException
	{
		open();
		return false;
	}

	void open() throws IOException
	{
		if (system == null || path == null)
		{
			throw new IllegalStateException("IFSFile: system and path must be set");
		}
		system.connectService("file");
	}
}
