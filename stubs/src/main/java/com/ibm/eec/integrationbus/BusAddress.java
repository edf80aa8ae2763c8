// Stand-in for the component integration bus's address helper (not available from any registry).
package com.ibm.eec.integrationbus;

/**
 * A bus address names one attribute: bus type, instance id and attribute id, joined by '/'.
 */
public class BusAddress
{
	public static final String SEPARATOR = "/"; //$NON-NLS-1$

	public static String createAddressString(String busType, String instanceId, String attributeId)
	{
		return busType + SEPARATOR + instanceId + SEPARATOR + attributeId;
	}

	/**
	 * The three parts of an address; null when it does not have exactly three non-empty parts.
	 */
	public static String[] splitAddressString(String address)
	{
		if (address == null)
		{
			return null;
		}
		String[] parts = address.split(SEPARATOR, -1);
		if (parts.length != 3)
		{
			return null;
		}
		for (String part : parts)
		{
			if (part.length() == 0)
			{
				return null;
			}
		}
		return parts;
	}
}
