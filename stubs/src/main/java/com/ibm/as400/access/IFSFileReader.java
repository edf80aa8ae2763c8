/*
 * Stand-in for the IBM i Java toolbox class of the same name (com.ibm.as400.access), which may not be
 * used here. Written from the calls in this tree only. No IBM i system is reachable from this
 * stand-in: data conversions are done for real, while every request that needs the host fails
 * with an IOException (see AS400.connectService), so callers follow their error paths.
 */
package com.ibm.as400.access;

import java.io.IOException;
import java.io.Reader;

/** Reads a text file of the integrated file system. */
public class IFSFileReader extends Reader
{
	public IFSFileReader(IFSFile file) throws AS400SecurityException, IOException
	{
		file.open();
	}

	public int read(char[] cbuf, int off, int len) throws IOException
	{
		return -1;
	}

	public void close()
	{
	}
}
