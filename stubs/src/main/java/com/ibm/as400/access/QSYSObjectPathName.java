/*
 * Stand-in for the IBM i Java toolbox class of the same name (com.ibm.as400.access), which may not be
 * used here. Written from the calls in this tree only. No IBM i system is reachable from this
 * stand-in: data conversions are done for real, while every request that needs the host fails
 * with an IOException (see AS400.connectService), so callers follow their error paths.
 */
package com.ibm.as400.access;

/** The IFS path of an object in the QSYS library file system. */
public class QSYSObjectPathName
{
	private final String path;

	public QSYSObjectPathName(String libraryName, String objectName, String objectType)
	{
		String lib = libraryName.toUpperCase();
		path = "/QSYS.LIB/" + (lib.equals("QSYS") ? "" : lib + ".LIB/") + objectName.toUpperCase() + "." + objectType.toUpperCase();
	}

	public String getPath()
	{
		return path;
	}
}
