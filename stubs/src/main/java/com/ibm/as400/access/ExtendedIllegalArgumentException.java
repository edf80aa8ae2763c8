/*
 * Stand-in for the IBM i Java toolbox class of the same name (com.ibm.as400.access), which may not be
 * used here. Written from the calls in this tree only. No IBM i system is reachable from this
 * stand-in: data conversions are done for real, while every request that needs the host fails
 * with an IOException (see AS400.connectService), so callers follow their error paths.
 */
package com.ibm.as400.access;

public class ExtendedIllegalArgumentException extends IllegalArgumentException
{
	private static final long serialVersionUID = 1L;

	public ExtendedIllegalArgumentException(String message)
	{
		super(message);
	}
}
