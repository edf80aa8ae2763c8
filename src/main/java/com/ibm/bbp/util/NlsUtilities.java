package com.ibm.bbp.util;

/**
 * String helpers that treat every Unicode space (for example the ideographic space U+3000 and the
 * no-break space U+00A0) as white space, not only the ASCII characters that String.trim removes.
 */
public class NlsUtilities
{
	/**
	 * Removes leading and trailing white space and Unicode space characters.
	 *
	 * @param s the text, may be null
	 * @return the trimmed text, or null for null
	 */
	public static String trimUtil(String s)
	{
		if (s == null)
		{
			return null;
		}
		int start = 0;
		int end = s.length();
		while (start < end && isSpace(s.charAt(start)))
		{
			start++;
		}
		while (end > start && isSpace(s.charAt(end - 1)))
		{
			end--;
		}
		return s.substring(start, end);
	}

	/**
	 * @param s the text, may be null
	 * @return true when s is not null and holds something besides white space
	 */
	public static boolean isValidString(String s)
	{
		return s != null && trimUtil(s).length() > 0;
	}

	private static boolean isSpace(char c)
	{
		return c <= ' ' || Character.isWhitespace(c) || Character.isSpaceChar(c);
	}
}
