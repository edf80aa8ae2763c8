package com.ibm.bbp.net.common;

import java.util.zip.CRC32;

/**
 * The integrity trailer of the UDP messages of the discovery protocol. The sender appends the
 * trailer made from the message bytes; the receiver drops a datagram whose trailer does not
 * match. The trailer is 6 bytes: the marker bytes 'N' 'C' followed by the CRC-32 of the message
 * bytes, big-endian.
 */
public class NetMessageCheck
{
	private static final byte MARK_0 = 'N';
	private static final byte MARK_1 = 'C';

	/** Length of the trailer in bytes */
	private static final int CHECK_LENGTH = 6;

	private NetMessageCheck()
	{
	}

	/**
	 * @param message the message bytes the trailer protects
	 * @return the trailer to append to the message
	 */
	public static byte[] generateCheck(byte[] message)
	{
		long crc = crc(message, 0, message.length);
		return new byte[] { MARK_0, MARK_1, (byte) (crc >>> 24), (byte) (crc >>> 16), (byte) (crc >>> 8), (byte) crc };
	}

	/**
	 * Checks a received datagram: the last 6 of its len bytes from offset must be the trailer of
	 * the bytes before them.
	 * 
	 * @param data the buffer of the datagram
	 * @param offset where the datagram starts in the buffer
	 * @param length length of the datagram, trailer included
	 * @return true when the trailer is there and matches
	 */
	public static boolean validateCheck(byte[] data, int offset, int length)
	{
		if (data == null || offset < 0 || length < CHECK_LENGTH || offset + length > data.length)
		{
			return false;
		}
		int messageLength = length - CHECK_LENGTH;
		byte[] expected = generateCheck(copy(data, offset, messageLength));
		for (int i = 0; i < CHECK_LENGTH; i++)
		{
			if (data[offset + messageLength + i] != expected[i])
			{
				return false;
			}
		}
		return true;
	}

	private static byte[] copy(byte[] data, int offset, int length)
	{
		byte[] part = new byte[length];
		System.arraycopy(data, offset, part, 0, length);
		return part;
	}

	private static long crc(byte[] data, int offset, int length)
	{
		CRC32 crc = new CRC32();
		crc.update(data, offset, length);
		return crc.getValue();
	}
}
