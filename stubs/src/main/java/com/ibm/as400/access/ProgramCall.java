/*
 * Stand-in for the IBM i Java toolbox class of the same name (com.ibm.as400.access), which may not be
 * used here. Written from the calls in this tree only. No IBM i system is reachable from this
 * stand-in: data conversions are done for real, while every request that needs the host fails
 * with an IOException (see AS400.connectService), so callers follow their error paths.
 */
package com.ibm.as400.access;

import java.io.IOException;

/** Calls a program object on the system with a parameter list. */
public class ProgramCall
{
	protected final AS400 system;
	protected String program;
	protected ProgramParameter[] parameterList = new ProgramParameter[0];
	protected boolean threadSafe;
	protected int messageOption; // 0 up to 10 messages, 1 none, 2 all
	protected AS400Message[] messageList = new AS400Message[0];

	public ProgramCall(AS400 system)
	{
		this.system = system;
	}

	public ProgramCall(AS400 system, String program, ProgramParameter[] parameterList)
	{
		this(system);
		setProgram(program, parameterList);
	}

	/** program: the IFS path of the program, e.g. /QSYS.LIB/QTOCNETSTS.SRVPGM */
	public void setProgram(String program, ProgramParameter[] parameterList)
	{
		if (program == null || !program.toUpperCase().startsWith("/QSYS.LIB/"))
		{
			throw new ExtendedIllegalArgumentException("program (" + program + "): not a QSYS path");
		}
		this.program = program;
		this.parameterList = parameterList;
	}

	public void setThreadSafe(boolean threadSafe)
	{
		this.threadSafe = threadSafe;
	}

	public void setMessageOption(int messageOption)
	{
		if (messageOption < 0 || messageOption > 2)
		{
			throw new ExtendedIllegalArgumentException("messageOption (" + messageOption + "): value not valid");
		}
		this.messageOption = messageOption;
	}

	public boolean run(String program, ProgramParameter[] parameterList) throws AS400SecurityException, IOException,
			InterruptedException
	{
		setProgram(program, parameterList);
		return run();
	}

	public boolean run() throws AS400SecurityException, IOException, InterruptedException
	{
		if (program == null)
		{
			throw new ExtendedIllegalArgumentException("program: no program set");
		}
		messageList = new AS400Message[0];
		system.connectService("program call");
		return false;
	}

	public AS400Message[] getMessageList()
	{
		return messageList;
	}
}
