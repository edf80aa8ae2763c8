/*
 * Holds one host name and port, both kept as strings, and renders them as a host:port value for an
 * Apache Listen setting; on IBM i the host name is first resolved to a numeric address.
 */
package com.ibm.bbp.http.server;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class HttpHostPortPair {
	
	private String hostName = null;
	private String port = null;
	
	public HttpHostPortPair(String hostName, String port) throws BBPException {
		// Null is checked before the empty-string test so equals is never called on null; either
		// failure throws BBPException with message BBP28015.
		if( (hostName == null) ||  (port == null) )
			throw new BBPException(new BBPMessage("BBP28015",null, "Neither Hostname nor Port can be null."));
		
		if ( hostName.equals("") || port.equals("") )
			throw new BBPException(new BBPMessage("BBP28015",null, "Neither Hostname nor Port can be empty string."));
		
		this.hostName = hostName;
		this.port = port;
	}
	
	
	/**
	 * @return the hostName
	 */
	public String getHostName() {
		return hostName;
	}

	/**
	 * @param hostName the hostName to set
	 */
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	/**
	 * @return the port
	 */
	public String getPort() {
		return port;
	}

	/**
	 * @param port the port to set
	 */
	public void setPort(String port) {
		// Unlike the constructor, the setters do no null or empty check on the new value.
		this.port = port;
	}

	
	/**
	 * 
	 * @return Returns the hostName:port format required for Apache configurations 
	 */
	public String getListenValue() {
		if (OSUtils.isIBMi()) {
			String hostaddr = null;
			try {
				hostaddr = InetAddress.getByName(hostName).getHostAddress();
			} catch (UnknownHostException e) {
				BBPLoggerFactory.getLogger("com.ibm.bbp.http.server.HttpHostPortPair").severe("Listen value cannot be set.", "HttpHostPortPair", "getListenValue", e);
			}
			
			if (hostaddr != null)
				return hostaddr + ":" + port;
			
			// Resolution failure was only logged, so null is returned and callers on IBM i must
			// handle a missing listen value.
			return null;
		}
		else
			return hostName + ":" + port;
	}

}
