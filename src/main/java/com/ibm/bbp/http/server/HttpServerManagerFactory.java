package com.ibm.bbp.http.server;

import com.ibm.bbp.util.os.OSUtils;

/**
 * creates the appropriate instance manager depending on the operating
 * system.
 */
public class HttpServerManagerFactory{

	/**
	 * Creates the server manager for the operating system.
	 * 
	 * @param script the instance ID for i5/OS, the Apache script for Linux
	 * @return the server Manager
	 */
	public static HttpServerManager createApache(String script){
		// On IBM i script is an instance ID and on Linux it is a start script, so the same string
		// does not carry over between systems.
		if(OSUtils.isIBMi()){
			return new ApacheServerManagerIbmi(script);
		}else
			return new ApacheServerManager(script);
	}
	
	
	/**
	 * Creates the server manager for the operating system.
	 * 
	 * @param id the Apache instance
	 * @param configFile the Apache configuration file
	 * @return the server Manager
	 */
	public static HttpServerManager createApache(String id, String configFile){
		// id and configFile are passed to the chosen manager unchanged.
		if(OSUtils.isIBMi()){
			return new ApacheServerManagerIbmi(id, configFile);
		}else
			return new ApacheServerManager(id, configFile);
	}
	
	/**
	 * Just a helper method to create the instance with the right
	 * APIs and parameters.
	 * @return the internal Apache ApacheServerManager (operating system dependent)
	 * @see #createApache(String)
	 */
	public static HttpServerManager createInternalApache(){
		// "Int" and "Ext" match the IDs that HttpPathResolver maps to the fixed internal and
		// external locations on IBM i.
		if(OSUtils.isIBMi()){
			return createApache("Int");
		}else
			return createApache(ApacheConstants.internalApacheScript);
	}
	
	/**
	 * Just a helper method to create the instance with the right
	 * APIs and parameters.
	 * @return the external Apache ApacheServerManager (operating system dependent)
	 * @see #createApache(String)
	 */
	public static HttpServerManager createExternalApache(){
		if(OSUtils.isIBMi()){
			return createApache("Ext");
		}else
			return createApache(ApacheConstants.externalApacheScript);
	}

}
