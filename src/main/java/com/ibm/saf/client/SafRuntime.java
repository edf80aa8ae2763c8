package com.ibm.saf.client;

import com.ibm.saf.server.external.LogFactory;

public class SafRuntime extends RestfulTask
{
	private static final String copyright0 = "Licensed Materials - Property of Example";
	private static final String copyright1 = "5724-S81 ";
	private static final String copyright2 = "(C) Copyright Example Corporation 2004, 2007  All Rights Reserved.";
	private static final String copyright3 = "US Government Users Restricted Rights - Use, duplication or "
			+ "disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private static final String CLAS = SafRuntime.class.getCanonicalName();
	
	public SafRuntime() {
		// Fixed resource and "publish" action. The leading slash is already present.
		super("/ibm/saf/runtime/", "publish");
		
	}

	
	/**
	 * Get the plugin SAF version.
	 *
	 * @return the SAF version {@link String} value
	 *
	 * @throws Exception for various errors
	 */
	public String getVersion()
    throws Exception
    {
		// Throws when the reply has no "version" entry.
		return result.toJSON().getString("version");
	}

	/**
	 * Get the OS ID (platform).
	 *
	 * @return the hardware platform {@link String} value
	 *
	 * @throws Exception for various errors
	 */
	public String getOS()
    throws Exception
    {
		return result.toJSON().getString("OS");
	}

	
	public boolean isAlive() {
		// Any failure reading the reply is logged and reported as false rather than thrown.
		boolean bReturn = false;
		try {
			 bReturn = result.toJSON().getBoolean("alive");
		} catch(Exception e) { 
			LogFactory.getLogger().exception(CLAS, "alive", e);
		}
		return bReturn;
	}
}
