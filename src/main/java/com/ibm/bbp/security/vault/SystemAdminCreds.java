/*
 * Keeps one administrator password in the vault under a fixed app ID at index 1, and uses it to
 * swap an OS admin caller for the platform admin identity. storePassword registers the app ID
 * before writing. getPassword and buildPlatformRequestUser read the value back through
 * getPasswordObject. Each call creates its own SecurityVault. Failures are logged under this class
 * and then rethrown, except in buildPlatformRequestUser, which absorbs them.
 */
package com.ibm.bbp.security.vault;

import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

public class SystemAdminCreds {
	
		public static final String CLAS = SystemAdminCreds.class.getCanonicalName();
		private static BBPLogger _logger = null;
	    static
	    {
	    	_logger = BBPLoggerFactory.getLogger("com.ibm.bbp.security.vault"); 	
	    }
	    public static final String COPYRIGHT = 
	        "Licensed Materials - Property of IBM " +
	        "(C) COPYRIGHT 2007, 2007 All Rights Reserved." +
	        " US Government Users restricted" +
	        " Rights -  Use, Duplication or Disclosure restricted" +
	        " by GSA ADP Schedule Contract with IBM Corp.";

	    private static final String SEC_APPID = "com.ibm.bbp.security";
	    private static final int ADMINSYS_INDEX = 1;

	    public static void storePassword(Password password) throws BBPException{
	    	try {
	    		
	    		SecurityVault vault = new SecurityVault();		
		    	
		    	// A registration failure is only logged, so the write below is still attempted; an
		    	// already-registered ID returns its code without throwing.
		    	try
		    	{
					vault.vaultRegisterAppId(SEC_APPID);
				  	_logger.trace("Appid "+SEC_APPID+" registered successfully", CLAS, "storePassword");

		    	}
		    	catch (BBPException e2)
				{
			       	_logger.severe(e2.getBBPMessage(), CLAS, "storePassword", e2);
		        }
	    		// On the validation-list path, updatePassword adds the entry when none exists and
	    		// changes it otherwise, so a repeat store overwrites instead of failing.
	    		int rc = vault.updatePassword(SEC_APPID, ADMINSYS_INDEX, password);
	       	 	_logger.trace("Store of credential data for appid "+SEC_APPID+" return code is"+rc, CLAS, "storePassword");
	       	 
	       	 	return;
	       	 	
		    } 
		    catch (BBPException e) {
		        _logger.severe(e.getBBPMessage().getId(), CLAS, "storePassword", e);
		        throw e;
		    }
		    catch (Exception e){
	            _logger.severe("BBP41502", CLAS, "storePassword", e);
	            throw new BBPException(e);
	        }
	    }
	    
	    public static String getID(){		    	
	    	return OSUtils.getDefaultBBPAdminID();	    	
		}
	    
	    public static String getPassword() throws BBPException	    
	    {
	    	String password = null;

	    	Password passwordObject = getPasswordObject();
	    	
	    	// A null object yields a null password string instead of an exception.
	    	if (null == passwordObject)
	    		return null;
	    	
	    	return passwordObject.getPassword();		    
	    }
	    
	    public static Password getPasswordObject() throws BBPException	    
	    {
	    	String password = null;

	    	try {
	    		SecurityVault vault = new SecurityVault();
	    			    	
	    		Password passwordObject = vault.getPassword(SEC_APPID, ADMINSYS_INDEX);
		    	
		    	if(null == passwordObject)
		    		_logger.trace("Retrieve of data for application ID "+SEC_APPID+" failed.", CLAS, "getPassword");
		    	
		    	return passwordObject;
		    	
		    } 
		    catch (BBPException e) {
		        _logger.severe(e.getBBPMessage().getId(), CLAS, "getPassword", e);
		        throw e;
		    }
		    catch (Exception e){
	            _logger.severe("BBP41502", CLAS, "storePassword", e);
	            throw new BBPException(e);
	        }
	    }

	   
		public static BbpUser buildPlatformRequestUser(BbpUser bbpUser) {		
			String methodName = "buildPlatformRequestUser";
	    	final String defaultOSAdminID = OSUtils.getDefaultOSAdminID();
			
			try {
				
				// && binds tighter than ||, so this matches on IBM i with a case-insensitive ID
				// match, or on Linux with an exact match; on other platforms the original user is
				// always returned.
				if (OSUtils.isIBMi() && bbpUser.getID().equalsIgnoreCase(defaultOSAdminID)||
						(OSUtils.isLinux() && (bbpUser.getID().equals(defaultOSAdminID)))) {
			
					BbpUser gwUser;
				
					// The replacement keeps the caller's locale but takes the platform admin ID
					// and the password read from the vault.
					gwUser=new BbpUser(OSUtils.getDefaultBBPAdminID(), SystemAdminCreds.getPasswordObject(),bbpUser.getLocale());
				
					_logger.trace("Built Admin ID", CLAS, methodName);
				
					return gwUser;
				
				}
				
			} catch (BBPException e) {
		    	// A vault read failure is logged and then falls through, so the caller gets the
		    	// unchanged user back.
		    	_logger.severe(e.getBBPMessage(), CLAS, methodName);
			}
			
			_logger.trace("Returned same ID", CLAS, methodName);
			
			return bbpUser;
		}
	    
	}
