package com.ibm.bbp.http.server;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.os.OSUtils;

import java.io.FileNotFoundException;
import java.util.Hashtable;

/**
 * creates the appropriate server configurator depending on the operating system.
 */
public class HttpServerConfigFactory{

	/**
	 * The configuration done for internal Apache varies between Linux and i5/OS.
	 * Therefore a Linux-specific or i5/OS specific configurator is built 
	 * depending on the operating system the application runs on. No assumption
	 * should be made about the resulting instance's class.
	 * 
	 * @param config properties to be used in the configuration
	 * 		  of the internal Apache
	 * @return a HttpServerCofigurator for internal Apache
	 * @throws FileNotFoundException if the configurator cannot be created
	 * @throws BBPException if the configurator cannot be created
	 */
	public static HttpServerCofigurator createInternalApache(Hashtable config) 
		throws FileNotFoundException, BBPException{
		
		// The config table is handed to the configurator unchanged, and any exception its
		// constructor throws passes through to the caller.
		HttpServerCofigurator configurator = null;

    	// The operating system is tested on every call. IBM i gets its own configurator and every
    	// other system gets the Linux one.
    	if (OSUtils.isIBMi()) {
    		configurator = new InternalApacheConfiguratorIbmi(config);
		}else{
			configurator = new InternalApacheConfigurator(config);
		}
    	
    	return configurator;
		
	}
	
	
	/**
	 * The configuration done for external Apache varies between Linux and i5/OS.
	 * Therefore a Linux-specific or i5/OS specific configurator is built 
	 * depending on the operating system the application runs on. No assumption
	 * should be made about the resulting instance's class.
	 * 
	 * @param config properties to be used in the configuration
	 * 		  of the external Apache
	 * @return a HttpServerCofigurator for external Apache
	 * @throws FileNotFoundException if the configurator cannot be created
	 * @throws BBPException if the configurator cannot be created
	 */
	public static HttpServerCofigurator createExternalApache(Hashtable config) 
		throws FileNotFoundException, BBPException{
			
		// The choice is made the same way as for the internal server, here between the external
		// configurators.
		HttpServerCofigurator configurator = null;
	
	    if (OSUtils.isIBMi())    	
	    	configurator = new ExternalApacheConfiguratorIbmi(config);
		else
    		configurator = new ExternalApacheConfigurator(config);
    	
    	return configurator;
			
	}

}
