/*
 * Stand-in for the IBM i Java toolbox class of the same name (com.ibm.as400.access), which may not be
 * used here. Written from the calls in this tree only. No IBM i system is reachable from this
 * stand-in: data conversions are done for real, while every request that needs the host fails
 * with an IOException (see AS400.connectService), so callers follow their error paths.
 */
package com.ibm.as400.access;

import java.io.IOException;

/** Runs a CL command on the system. */
public class CommandCall
{
	private final AS400 system;
	private String command;
	private AS400Message[] messageList = new AS400Message[0];

	public CommandCall(AS400 system)
	{
		this.system = system;
	}

	public void setCommand(String command)
	{
		this.command = command;
	}

	public boolean run(String command) throws AS400SecurityException, IOException, InterruptedException
	{
		setCommand(command);
		return run();
	}

	public boolean run() throws AS400SecurityException, IOException, InterruptedException
	{
		if (command == null)
		{
			throw new ExtendedIllegalArgumentException("command: no command set");
		}
		messageList = new AS400Message[0];
		system.connectService("command");
		return false;
	}

	/** The messages of the last run. */
	public AS400Message[] getMessageList()
	{
		return messageList;
	}
}
