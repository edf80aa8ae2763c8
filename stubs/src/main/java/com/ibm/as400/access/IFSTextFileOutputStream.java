/*
 * Stand-in for the IBM i Java toolbox class of the same name (com.ibm.as400.access), which may not be
 * used here. Written from the calls in this tree only. No IBM i system is reachable from this
 * stand-in: data conversions are done for real, while every request that needs the host fails
 * with an IOException (see AS400.connectService), so callers follow their error paths.
 */
package com.ibm.as400.access;

import java.io.IOException;
import java.io.OutputStream;

/** Writes text to a file of the integrated file system, converted to the CCSID given. */
public class IFSTextFileOutputStream extends OutputStream
{
	public IFSTextFileOutputStream(AS400 system, IFSFile file, int shareOption, boolean append, int ccsid)
			throws AS400SecurityException, IOException
	{
		new CharConverter(ccsid);
		system.connectService("file");
	}

	public void write(int b) throws IOException
	{
		throw new IOException("IFS file not open");
	}
}
