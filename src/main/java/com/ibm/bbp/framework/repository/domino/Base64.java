/*
 * Converts between bytes and Base64 text padded with '=': encode packs each three bytes into four
 * characters of alphabet, and decode maps characters back through the codes table, skipping
 * characters outside the alphabet.
 */
package com.ibm.bbp.framework.repository.domino;

public class Base64 {
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM (C) COPYRIGHT 2007, "
		+ "2007 All Rights Reserved. US Government Users restricted Rights - "
		+ " Use, Duplication or Disclosure restricted by GSA ADP Schedule "
		+ "Contract with IBM Corp.";
	
	public static String encodedToString(byte in[]) {
		return new String(encode(in));
	}
		
	public static char[] encode(byte in[]) {
		// Four characters per started group of three bytes, so 4 bytes give ((4+2)/3)*4 = 8
		// characters.
		char out[] = new char[((in.length + 2) / 3) * 4];
		for (int i = 0, index = 0; i < in.length; i += 3, index += 4) {
			boolean quad = false;
			boolean trip = false;
			int val = (0xff & (int) in[i]);
			val <<= 8;
			if ((i + 1) < in.length) {
				val |= (0xff & (int) in[i + 1]);
				trip = true;
			}
			val <<= 8;
			if ((i + 2) < in.length) {
				val |= (0xff & (int) in[i + 2]);
				quad = true;
			}

			// Index 64 is '='; trip and quad record whether the second and third bytes exist, so
			// the single byte 0x4D encodes as "TQ==".
			out[index + 3] = alphabet[(quad ? (val & 0x3f) : 64)];
			val >>= 6;
			out[index + 2] = alphabet[(trip ? (val & 0x3f) : 64)];
			val >>= 6;
			out[index + 1] = alphabet[val & 0x3f];
			val >>= 6;
			out[index + 0] = alphabet[val & 0x3f];
		}
		return out;
	}

	public static byte[] decode(String s) {
		return decode(s.toCharArray());
	}

	public static byte[] decode(char[] code) {
		int len = code.length;
		int last = -1;
		int prev = -1;
		for (int i = 0; i < code.length; i++) {
			// Foreign characters other than '=' are not counted; last and prev hold the final two
			// counted positions so trailing padding can be found.
			if ((codes[code[i] & 0xff] < 0) && (code[i] != '=')) {
				len--;
			} else {
				prev = last;
				last = i;
			}
		}
		// Three bytes per four counted characters, less one per trailing '=': "TQ==" gives 3 - 2 =
		// 1.
		int outLen = ((len + 3) / 4) * 3;
		if (last >= 0 && code[last] == '=') {
			outLen--;
		}
		if (prev >= 0 && code[prev] == '=') {
			outLen--;
		}
		byte out[] = new byte[outLen];
		int bitcount = 0;
		int lt = 0;
		int i = 0;
		int out_offset = 0;
		while (i < code.length) {
			// '=' maps to -1 and adds nothing; each character adds 6 bits and a byte is emitted
			// once 8 are buffered, e.g. 'T' (19) then 'Q' (16) emit 0x4D.
			int val = codes[(int) code[i] & 0xff];
			if (val >= 0) {
				lt <<= 6;
				bitcount += 6;
				lt |= val;
				if (bitcount >= 8) {
					bitcount -= 8;
					out[out_offset++] = (byte) ((lt >> bitcount) & 0xff);
				}
			}
			i++;
		}
		if (out_offset != out.length) {
			throw new Error("Miscalculated data length (wrote " + out_offset
					+ " instead of " + out.length + ")");
		}
		return out;
	}

	private static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/="
			.toCharArray();
	/**
	 * Inverse of alphabet: every entry is -1 except letters, digits, '+' and '/', which get 0-63.
	 */
	private static byte[] codes = new byte[256];	
	static {
		for (int i = 0; i < 256; i++) {
			codes[i] = -1;
		}
		for (int i = 'A'; i <= 'Z'; i++) {
			codes[i] = (byte) (i - 'A');
		}
		for (int i = 'a'; i <= 'z'; i++) {
			codes[i] = (byte) (26 + i - 'a');
		}
		for (int i = '0'; i <= '9'; i++) {
			codes[i] = (byte) (52 + i - '0');
		}
		codes['+'] = 62;
		codes['/'] = 63;
	}
}
