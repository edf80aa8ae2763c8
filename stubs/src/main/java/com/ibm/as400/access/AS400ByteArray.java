/*
 * Stand-in for the IBM i Java toolbox class of the same name (com.ibm.as400.access), which may not be
 * used here. Written from the calls in this tree only. No IBM i system is reachable from this
 * stand-in: data conversions are done for real, while every request that needs the host fails
 * with an IOException (see AS400.connectService), so callers follow their error paths.
 */
package com.ibm.as400.access;

public class AS400ByteArray extends AS400DataType
{
	private final int length;

	public AS400ByteArray(int length)
	{
		this.length = length;
	}

	public int getByteLength()
	{
		return length;
	}

	/** Copies the value, padded with zero bytes or cut to the length. */
	public int toBytes(Object javaValue, byte[] as400Value, int offset)
	{
		byte[] v = (byte[]) javaValue;
		for (int i = 0; i < length; i++)
		{
			as400Value[offset + i] = i < v.length ? v[i] : 0;
		}
		return length;
	}

	public Object toObject(byte[] as400Value, int offset)
	{
		byte[] v = new byte[length];
		System.arraycopy(as400Value, offset, v, 0, length);
		return v;
	}
}
