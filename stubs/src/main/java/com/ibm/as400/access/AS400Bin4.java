/*
 * Stand-in for the IBM i Java toolbox class of the same name (com.ibm.as400.access), which may not be
 * used here. Written from the calls in this tree only. No IBM i system is reachable from this
 * stand-in: data conversions are done for real, while every request that needs the host fails
 * with an IOException (see AS400.connectService), so callers follow their error paths.
 */
package com.ibm.as400.access;

public class AS400Bin4 extends AS400DataType
{
	public int getByteLength()
	{
		return 4;
	}

	public byte[] toBytes(int intValue)
	{
		byte[] b = new byte[4];
		BinaryConverter.intToByteArray(intValue, b, 0);
		return b;
	}

	public int toBytes(Object javaValue, byte[] as400Value, int offset)
	{
		BinaryConverter.intToByteArray(((Number) javaValue).intValue(), as400Value, offset);
		return 4;
	}

	public Object toObject(byte[] as400Value, int offset)
	{
		return Integer.valueOf(BinaryConverter.byteArrayToInt(as400Value, offset));
	}
}
