/*
 * Checks the trailer that NetMessageCheck appends to discovery packets. generateCheck computes it
 * over the packet bytes written so far. validateCheck checks a packet found at a given offset and
 * length inside a larger buffer.
 */
package com.ibm.bbp.net.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class NetMessageCheckTest
{
	/** A registration request as the discovery client sends it: code, sequence, address, trailer */
	private static byte[] request() throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(1);
		out.writeShort(7);
		out.write(new byte[] { (byte) 192, 0, 2, 10 });
		// The trailer is computed over the eight bytes written so far, two shorts and four address
		// bytes, and then appended.
		out.write(NetMessageCheck.generateCheck(bytes.toByteArray()));
		return bytes.toByteArray();
	}

	@Test
	void trailerIsCheckedWithinAReceiveBuffer() throws IOException
	{
		byte[] packet = request();
		byte[] buffer = new byte[100];
		System.arraycopy(packet, 0, buffer, 20, packet.length);
		// The packet starts at offset 20 of a zeroed buffer, so the check must use only the given
		// range.
		assertTrue(NetMessageCheck.validateCheck(buffer, 20, packet.length));
	}

	@Test
	void changedOrShortPacketsAreRefused() throws IOException
	{
		byte[] packet = request();
		// Each of these fails the check: flipping one bit of the sequence field, a length of only
		// five bytes, or a range running past the end of the packet.
		packet[3] ^= 1;
		assertFalse(NetMessageCheck.validateCheck(packet, 0, packet.length));
		assertFalse(NetMessageCheck.validateCheck(request(), 0, 5));
		assertFalse(NetMessageCheck.validateCheck(request(), 4, 100));
	}
}
