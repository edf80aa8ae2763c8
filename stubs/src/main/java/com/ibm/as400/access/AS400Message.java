/*
 * Stand-in for the IBM i Java toolbox class of the same name (com.ibm.as400.access), which may not be
 * used here. Written from the calls in this tree only. No IBM i system is reachable from this
 * stand-in: data conversions are done for real, while every request that needs the host fails
 * with an IOException (see AS400.connectService), so callers follow their error paths.
 */
package com.ibm.as400.access;

/** A message the system sent back for a command or program call. */
public class AS400Message
{
	private final String id;
	private final String text;

	public AS400Message(String id, String text)
	{
		this.id = id;
		this.text = text;
	}

	public String getID()
	{
		return id;
	}

	public String getText()
	{
		return text;
	}

	public String toString()
	{
		return id + ": " + text;
	}
}
