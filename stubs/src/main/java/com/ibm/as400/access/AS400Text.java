/*
 * Stand-in for the IBM i Java toolbox class of the same name (com.ibm.as400.access), which may not be
 * used here. Written from the calls in this tree only. No IBM i system is reachable from this
 * stand-in: data conversions are done for real, while every request that needs the host fails
 * with an IOException (see AS400.connectService), so callers follow their error paths.
 */
package com.ibm.as400.access;

/** Fixed-length EBCDIC text, padded with blanks. */
public class AS400Text extends AS400DataType
{
	private final int length;
	private final CharConverter converter;

	public AS400Text(int length)
	{
		this.length = length;
		this.converter = new CharConverter();
	}

	public AS400Text(int length, AS400 system)
	{
		this.length = length;
		this.converter = new CharConverter(system.getCcsid());
	}

	public int getByteLength()
	{
		return length;
	}

	public int toBytes(Object javaValue, byte[] as400Value, int offset)
	{
		byte[] text = converter.stringToByteArray((String) javaValue);
		if (text.length > length)
		{
			throw new ExtendedIllegalArgumentException("javaValue (" + javaValue + "): length not valid");
		}
		byte[] blank = converter.stringToByteArray(" ");
		for (int i = 0; i < length; i++)
		{
			as400Value[offset + i] = i < text.length ? text[i] : blank[0];
		}
		return length;
	}

	public Object toObject(byte[] as400Value, int offset)
	{
		return converter.byteArrayToString(as400Value, offset, length);
	}
}
