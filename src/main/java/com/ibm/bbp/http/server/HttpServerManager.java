package com.ibm.bbp.http.server;

import com.ibm.bbp.util.exception.BBPException;

import java.io.IOException;

/**
 * Controls one Apache instance. Implementations come from HttpServerManagerFactory, which picks
 * the IBM i or Linux class.
 */
public interface HttpServerManager {
	
	/**
	 * Starts the server.
	 * @throws IOException 
	 * @throws InterruptedException 
	 * @throws BBPException
	 */
	public void start() throws IOException, InterruptedException, BBPException;
	
	/**
	 * Starts the external server.
	 * @throws IOException 
	 * @throws InterruptedException
	 * @throws  BBPException
	 */
	public void startServerExt() throws IOException, InterruptedException, BBPException;
	
	
	/**
	 * Stops the server.
	 * @throws IOException 
	 * @throws InterruptedException 
	 * @throws BBPException 
	 */
	public void stop() throws IOException, InterruptedException, BBPException;
	
	/**
	 * Restarts the server.
	 * @throws IOException 
	 * @throws InterruptedException 
	 * @throws BBPException 
	 */
	public void restart()throws IOException, InterruptedException, BBPException ;
	
	
	/**
	 * Get the status of Apache and return the status string
	 * @throws InterruptedException 
	 * @throws IOException 
	 */
	public String getStatus()throws IOException, InterruptedException;
	
	
	/**
	 * Check the status of Apache and return boolean value
	 * @throws InterruptedException 
	 * @throws IOException 
	 */
	public boolean checkStatus(String status)throws IOException, InterruptedException;

}
