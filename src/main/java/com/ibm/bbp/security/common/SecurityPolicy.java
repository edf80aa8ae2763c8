package com.ibm.bbp.security.common;

/**
 * The security policy of a region: a fixed number of indexed settings, each
 * held as a string. Index 0 is the maximum password age in days. A slot that
 * was never set reads as null.
 */
public class SecurityPolicy
{
	/**
	 * Number of policy slots this level of code knows.
	 */
	private static final int SIZE = 25;

	private String[] _properties = new String[SIZE];

	public SecurityPolicy()
	{
	}

	/**
	 * @param index policy slot, 0 to 24
	 * @return the slot's value, or null when it was never set
	 */
	public String getProperty(int index)
	{
		return _properties[index];
	}

	/**
	 * @param index policy slot, 0 to 24
	 * @param value new value, null clears the slot
	 */
	public void setProperty(int index, String value)
	{
		_properties[index] = value;
	}
}
