package com.ibm.saf.server.external;

/**
 * Small string helpers shared by the SAF client and server code.
 */
public class SharedUtils
{
	/**
	 * @return the string without leading and trailing white space; "" for null
	 */
	public static String trimUtil(String s)
	{
		return s == null ? "" : s.trim();
	}

	/**
	 * Turns the operating system name an agent reports (its os.name) into the name shown to users.
	 * 
	 * @return the display name; "" for null, the name itself when it is not known
	 */
	public static String translateOsPlatform(String os)
	{
		if (os == null)
		{
			return "";
		}
		String name = os.trim();
		String lower = name.toLowerCase();
		if (lower.equals("os/400") || lower.equals("i5/os") || lower.equals("os400"))
		{
			return "i5/OS";
		}
		if (lower.startsWith("windows"))
		{
			return "Windows";
		}
		if (lower.startsWith("linux"))
		{
			return "Linux";
		}
		if (lower.equals("aix"))
		{
			return "AIX";
		}
		if (lower.equals("sunos") || lower.equals("solaris"))
		{
			return "Solaris";
		}
		return name;
	}

	/**
	 * Replaces the characters that XML treats as markup (&amp; &lt; &gt; &quot; &apos;) by entities.
	 */
	public static String substituteXmlChars(String s)
	{
		if (s == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The reverse of substituteXmlChars: turns the five XML entities back into their characters.
	 */
	public static String resolveXmlChars(String s)
	{
		if (s == null)
		{
			return null;
		}
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}
}
