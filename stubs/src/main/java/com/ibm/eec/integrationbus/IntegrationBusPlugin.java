// Stand-in for the component integration bus plug-in (not available from any registry).
package com.ibm.eec.integrationbus;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message lookup of the bus (bundle com.ibm.eec.integrationbus.IntegrationBusResources).
 */
public class IntegrationBusPlugin
{
	private static final String BUNDLE = "com.ibm.eec.integrationbus.IntegrationBusResources"; //$NON-NLS-1$

	public static String getResourceString(String key)
	{
		try
		{
			return ResourceBundle.getBundle(BUNDLE).getString(key);
		}
		catch (MissingResourceException e)
		{
			return key;
		}
	}

	public static String getResourceString(String key, Object[] args)
	{
		return MessageFormat.format(getResourceString(key), args);
	}
}
