/*
 * Stand-in for the IBM i Java toolbox class of the same name (com.ibm.as400.access), which may not be
 * used here. Written from the calls in this tree only. No IBM i system is reachable from this
 * stand-in: data conversions are done for real, while every request that needs the host fails
 * with an IOException (see AS400.connectService), so callers follow their error paths.
 */
package com.ibm.as400.access;

import java.io.IOException;

/** A system value (QLANGID, QSRLNBR ...). */
public class SystemValue
{
	private final AS400 system;
	private final String name;

	public SystemValue(AS400 system, String name)
	{
		this.system = system;
		this.name = name;
	}

	public Object getValue() throws AS400SecurityException, IOException, InterruptedException
	{
		system.connectService("system value " + name + " via command");
		return null;
	}
}
