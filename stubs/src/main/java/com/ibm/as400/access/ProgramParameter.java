/*
 * Stand-in for the IBM i Java toolbox class of the same name (com.ibm.as400.access), which may not be
 * used here. Written from the calls in this tree only. No IBM i system is reachable from this
 * stand-in: data conversions are done for real, while every request that needs the host fails
 * with an IOException (see AS400.connectService), so callers follow their error paths.
 */
package com.ibm.as400.access;

/** One parameter of a program call: input data, output length, passing style. */
public class ProgramParameter
{
	public static final int PASS_BY_REFERENCE = 2;

	private byte[] inputData;
	private int outputDataLength;
	private byte[] outputData;
	private int parameterType = PASS_BY_REFERENCE;

	public ProgramParameter(byte[] inputData)
	{
		this.inputData = inputData;
	}

	public ProgramParameter(int outputDataLength)
	{
		this.outputDataLength = outputDataLength;
	}

	public ProgramParameter(byte[] inputData, int outputDataLength)
	{
		this.inputData = inputData;
		this.outputDataLength = outputDataLength;
	}

	public ProgramParameter(int parameterType, byte[] inputData)
	{
		this(inputData);
		setParameterType(parameterType);
	}

	public ProgramParameter(int parameterType, int outputDataLength)
	{
		this(outputDataLength);
		setParameterType(parameterType);
	}

	public void setParameterType(int parameterType)
	{
		if (parameterType != 1 && parameterType != PASS_BY_REFERENCE) // 1: by value
		{
			throw new ExtendedIllegalArgumentException("parameterType (" + parameterType + "): value not valid");
		}
		this.parameterType = parameterType;
	}

	/** What the program returned in this parameter: null until a call has run. */
	public byte[] getOutputData()
	{
		return outputData;
	}
}
