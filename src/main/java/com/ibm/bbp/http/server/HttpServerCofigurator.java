package com.ibm.bbp.http.server;

import com.ibm.bbp.util.exception.BBPException;

import java.io.IOException;

/**
 * Each HTTP server needs an individual setup for BBP.
 */
public interface HttpServerCofigurator {
	
		/**
	     * Runs the configuration of Apache 
	     * @throws IOException
	     * @throws InterruptedException
		 * @throws  BBPException 
	     */
	    public void configure() throws IOException, InterruptedException, BBPException;

}
