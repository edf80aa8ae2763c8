/*
 * Stand-in for the IBM i Java toolbox class of the same name (com.ibm.as400.access), which may not be
 * used here. Written from the calls in this tree only. No IBM i system is reachable from this
 * stand-in: data conversions are done for real, while every request that needs the host fails
 * with an IOException (see AS400.connectService), so callers follow their error paths.
 */
package com.ibm.as400.access;

import java.nio.charset.Charset;

/** Text in a system CCSID, through the JDK's IBMnnn charsets (CCSID 37 when none is named). */
public class CharConverter
{
	private final Charset charset;

	public CharConverter()
	{
		this(37);
	}

	public CharConverter(int ccsid)
	{
		if (ccsid == 1208)
		{
			charset = Charset.forName("UTF-8");
		}
		else if (ccsid == 13488 || ccsid == 1200)
		{
			charset = Charset.forName("UTF-16BE");
		}
		else
		{
			String name = "IBM" + (ccsid < 100 ? String.format("%03d", ccsid) : String.valueOf(ccsid));
			if (!Charset.isSupported(name))
			{
				throw new ExtendedIllegalArgumentException("ccsid (" + ccsid + "): not supported");
			}
			charset = Charset.forName(name);
		}
	}

	public String byteArrayToString(byte[] source, int offset, int length)
	{
		return new String(source, offset, length, charset);
	}

	public byte[] stringToByteArray(String source)
	{
		return source.getBytes(charset);
	}

	/** Converts into the destination, cut to its length; the rest of it is left as it was. */
	public void stringToByteArray(String source, byte[] destination)
	{
		byte[] b = stringToByteArray(source);
		System.arraycopy(b, 0, destination, 0, Math.min(b.length, destination.length));
	}

	Charset getCharset()
	{
		return charset;
	}
}
