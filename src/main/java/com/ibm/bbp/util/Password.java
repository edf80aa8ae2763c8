package com.ibm.bbp.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Holds a password. The clear text is kept only inside this object; the encoded form is what
 * travels in configuration data, request attributes and URLs, and is turned back into clear text
 * by constructing a Password with the encoded flag set.
 *
 * The encoded form is the Base64 text (RFC 4648, with padding) of the password's UTF-8 bytes.
 */
public class Password implements java.io.Serializable
{
	private String password = null;

	/**
	 * Creates an empty password ("").
	 */
	public Password()
	{
		this("");
	}

	/**
	 * Creates a password from its clear text. Null is kept as an empty password.
	 *
	 * @param password the clear text
	 */
	public Password(String password)
	{
		this(password, false);
	}

	/**
	 * Creates a password from its clear text or from its encoded form.
	 *
	 * @param password the clear text, or the form returned by getEncodedPassword
	 * @param encoded true when password is the encoded form
	 */
	public Password(String password, boolean encoded)
	{
		if (password == null)
		{
			this.password = "";
		}
		else if (encoded)
		{
			this.password = decode(password);
		}
		else
		{
			this.password = password;
		}
	}

	/**
	 * @return the clear text of the password, never null
	 */
	public String getPassword()
	{
		return password;
	}

	/**
	 * @return the encoded form of the password, never null
	 */
	public String getEncodedPassword()
	{
		return Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * @return true when the password is empty or holds only white space
	 */
	public boolean isBlank()
	{
		return password.trim().length() == 0;
	}

	/**
	 * Two passwords are equal when their clear text is equal.
	 */
	@Override
	public boolean equals(Object other)
	{
		if (this == other)
		{
			return true;
		}
		if (!(other instanceof Password))
		{
			return false;
		}
		return password.equals(((Password) other).password);
	}

	@Override
	public int hashCode()
	{
		return password.hashCode();
	}

	private static String decode(String encoded)
	{
		// Surrounding white space (e.g. a line end read from a file) is not part of the encoded text.
		return new String(Base64.getDecoder().decode(encoded.trim()), StandardCharsets.UTF_8);
	}
}
