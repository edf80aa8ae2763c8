/*
 * Builds a task that sends the VerifyUserAgent command with XML encoding, so its URI becomes
 * "/saf/xml/?cmd=com.ibm.saf.VerifyUserAgent". When a result is set, it reads the JSON and keeps
 * the OS value only if the message reports success. getsOSName then passes that value through
 * SharedUtils.translateOsPlatform.
 */
package com.ibm.saf.client;

import com.ibm.saf.server.external.LogFactory;
import com.ibm.saf.server.external.SharedUtils;

import org.json.JSONObject;

public class VerifyUserPage extends Task {
	private static final String copyright0 = "Licensed Materials - Property of Example";
	private static final String copyright1 = "5724-S81 ";
	private static final String copyright2 = "(C) Copyright Example Corporation 2006, 2007  All Rights Reserved.";
	private static final String copyright3 = "US Government Users Restricted Rights - Use, duplication or "
			+ "disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private static final String CLAS = VerifyUserPage.class.getCanonicalName();
  
  	protected static String CA_VERIFY_USER_PAGE = "com.ibm.saf.VerifyUserAgent";
  
  	/**
  	 * Stays "" until a result whose message contains "The process was successful" supplies an OS
  	 * value.
  	 */
  	private String sOSName = "";
    /**
     * Create an instance of the <code>VerifyUserPage</code> class.
     *
     */
  	public VerifyUserPage() {
  		super("/saf/xml/",CA_VERIFY_USER_PAGE);
  	}
  
  	@Override
  	public void setResult(IResult result) { 
		try {
			// The superclass call comes before parsing, so a missing key or bad JSON is only
			// logged and sOSName keeps its previous value.
			super.setResult(result);
			JSONObject oResult = result.toJSON();
			if (oResult != null) {
				String sRetVal = oResult.getString("message");
				if (sRetVal != null) {
					// The process was successful.
					if (sRetVal.indexOf("The process was successful") >= 0 ) {
						sOSName = oResult.getString("OS");			
					}
				}			
			}
		} catch (Exception e) {
			LogFactory.getLogger().exception(CLAS, "setResult", e);
		}
  	}
  	
  	public String getsOSName() {
		return SharedUtils.translateOsPlatform(sOSName);
	}

}
