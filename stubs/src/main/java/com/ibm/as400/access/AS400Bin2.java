/*
 * Stand-in for the IBM i Java toolbox class of the same name (com.ibm.as400.access), which may not be
 * used here. Written from the calls in this tree only. No IBM i system is reachable from this
 * stand-in: data conversions are done for real, while every request that needs the host fails
 * with an IOException (see AS400.connectService), so callers follow their error paths.
 */
package com.ibm.as400.access;

public class AS400Bin2 extends AS400DataType
{
	public int getByteLength()
	{
		return 2;
	}

	public byte[] toBytes(short shortValue)
	{
		return new byte[] { (byte) (shortValue >> 8), (byte) shortValue };
	}

	public int toBytes(Object javaValue, byte[] as400Value, int offset)
	{
		short s = ((Number) javaValue).shortValue();
		as400Value[offset] = (byte) (s >> 8);
		as400Value[offset + 1] = (byte) s;
		return 2;
	}

	public Object toObject(byte[] as400Value, int offset)
	{
		return Short.valueOf((short) (((as400Value[offset] & 0xff) << 8) | (as400Value[offset + 1] & 0xff)));
	}
}
