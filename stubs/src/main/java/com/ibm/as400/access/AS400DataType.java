/*
 * Stand-in for the IBM i Java toolbox class of the same name (com.ibm.as400.access), which may not be
 * used here. Written from the calls in this tree only. No IBM i system is reachable from this
 * stand-in: data conversions are done for real, while every request that needs the host fails
 * with an IOException (see AS400.connectService), so callers follow their error paths.
 */
package com.ibm.as400.access;

public abstract class AS400DataType
{
	public abstract int getByteLength();

	public byte[] toBytes(Object javaValue)
	{
		byte[] b = new byte[getByteLength()];
		toBytes(javaValue, b, 0);
		return b;
	}

	public abstract int toBytes(Object javaValue, byte[] as400Value, int offset);

	public Object toObject(byte[] as400Value)
	{
		return toObject(as400Value, 0);
	}

	public abstract Object toObject(byte[] as400Value, int offset);
}
