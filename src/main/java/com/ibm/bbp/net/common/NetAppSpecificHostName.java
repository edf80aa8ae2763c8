package com.ibm.bbp.net.common;

import java.security.SecureRandom;

/**
 * A host name for an address that an application or interface gets of its own, built from a
 * base host name: the base's first label, a hyphen and four random lower case letters or
 * digits, e.g. "sys1-k3q9" from "sys1". The name is made once, when the object is created.
 */
public class NetAppSpecificHostName
{
	private static final String SUFFIX_CHARACTERS = "abcdefghijklmnopqrstuvwxyz0123456789";
	private static final int SUFFIX_LENGTH = 4;
	private static final int MAX_LABEL_LENGTH = 63;
	private static final SecureRandom random = new SecureRandom();

	private final String name;

	/**
	 * @param baseHostName host name the new name starts with; only its first label is used
	 */
	public NetAppSpecificHostName(String baseHostName)
	{
		String base = (baseHostName == null) ? "" : NetUtil.shortName(baseHostName.trim());
		int maxBase = MAX_LABEL_LENGTH - SUFFIX_LENGTH - 1;
		if (base.length() > maxBase)
		{
			base = base.substring(0, maxBase);
		}
		StringBuilder text = new StringBuilder(base);
		if (text.length() > 0)
		{
			text.append('-');
		}
		for (int i = 0; i < SUFFIX_LENGTH; i++)
		{
			text.append(SUFFIX_CHARACTERS.charAt(random.nextInt(SUFFIX_CHARACTERS.length())));
		}
		name = text.toString();
	}

	/**
	 * @return the application specific host name
	 */
	public String getName()
	{
		return name;
	}
}
