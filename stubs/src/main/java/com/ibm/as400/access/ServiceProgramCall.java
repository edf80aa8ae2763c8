/*
 * Stand-in for the IBM i Java toolbox class of the same name (com.ibm.as400.access), which may not be
 * used here. Written from the calls in this tree only. No IBM i system is reachable from this
 * stand-in: data conversions are done for real, while every request that needs the host fails
 * with an IOException (see AS400.connectService), so callers follow their error paths.
 */
package com.ibm.as400.access;

/** Calls a procedure exported by a service program. */
public class ServiceProgramCall extends ProgramCall
{
	public static final int NO_RETURN_VALUE = 0;
	public static final int RETURN_INTEGER = 1;

	private String procedureName;
	private int returnValueFormat = NO_RETURN_VALUE;
	private byte[] returnValue;

	public ServiceProgramCall(AS400 system)
	{
		super(system);
	}

	public void setProcedureName(String procedureName)
	{
		this.procedureName = procedureName;
	}

	public void setReturnValueFormat(int returnValueFormat)
	{
		if (returnValueFormat != NO_RETURN_VALUE && returnValueFormat != RETURN_INTEGER)
		{
			throw new ExtendedIllegalArgumentException("returnValueFormat (" + returnValueFormat + "): value not valid");
		}
		this.returnValueFormat = returnValueFormat;
	}

	public boolean run() throws AS400SecurityException, java.io.IOException, InterruptedException
	{
		if (procedureName == null)
		{
			throw new ExtendedIllegalArgumentException("procedureName: no procedure set");
		}
		returnValue = null;
		return super.run();
	}

	/** The procedure's return value as four bytes (RETURN_INTEGER), null before a run. */
	public byte[] getReturnValue()
	{
		return returnValue;
	}

	public int getIntegerReturnValue()
	{
		if (returnValueFormat != RETURN_INTEGER || returnValue == null)
		{
			throw new IllegalStateException("no integer return value");
		}
		return BinaryConverter.byteArrayToInt(returnValue, 0);
	}
}
