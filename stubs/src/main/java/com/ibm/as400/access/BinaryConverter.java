/*
 * Stand-in for the IBM i Java toolbox class of the same name (com.ibm.as400.access), which may not be
 * used here. Written from the calls in this tree only. No IBM i system is reachable from this
 * stand-in: data conversions are done for real, while every request that needs the host fails
 * with an IOException (see AS400.connectService), so callers follow their error paths.
 */
package com.ibm.as400.access;

/** Big-endian integers, as the system stores them. */
public class BinaryConverter
{
	public static int byteArrayToInt(byte[] serverValue, int offset)
	{
		return ((serverValue[offset] & 0xff) << 24) | ((serverValue[offset + 1] & 0xff) << 16)
				| ((serverValue[offset + 2] & 0xff) << 8) | (serverValue[offset + 3] & 0xff);
	}

	public static void intToByteArray(int intValue, byte[] serverValue, int offset)
	{
		serverValue[offset] = (byte) (intValue >> 24);
		serverValue[offset + 1] = (byte) (intValue >> 16);
		serverValue[offset + 2] = (byte) (intValue >> 8);
		serverValue[offset + 3] = (byte) intValue;
	}
}
