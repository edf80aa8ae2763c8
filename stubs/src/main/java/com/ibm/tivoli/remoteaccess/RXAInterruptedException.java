// Stand-in for the remote access library's interruption exception (not available from any registry).
package com.ibm.tivoli.remoteaccess;

/** Thrown when a remote operation is interrupted. */
public class RXAInterruptedException extends Exception
{
	private static final long serialVersionUID = 1L;

	public RXAInterruptedException(String message)
	{
		super(message);
	}
}
