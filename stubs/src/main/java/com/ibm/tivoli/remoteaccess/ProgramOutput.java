// Stand-in for the remote access library's program output (not available from any registry).
package com.ibm.tivoli.remoteaccess;

/** What a program run on the host wrote and its exit code. */
public class ProgramOutput
{
	private final String stdout;
	private final String stderr;
	private final int returnCode;

	public ProgramOutput(String stdout, String stderr, int returnCode)
	{
		this.stdout = stdout;
		this.stderr = stderr;
		this.returnCode = returnCode;
	}

	public String getStdout()
	{
		return stdout;
	}

	public String getStderr()
	{
		return stderr;
	}

	public int getReturnCode()
	{
		return returnCode;
	}
}
