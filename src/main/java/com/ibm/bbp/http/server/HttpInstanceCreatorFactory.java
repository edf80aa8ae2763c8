package com.ibm.bbp.http.server;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.os.OSUtils;

import java.util.List;

/**
 * creates the appropriate instance creator depending on the operating system.
 */
public class HttpInstanceCreatorFactory {
	
	/**
	 * creates the appropriate instance creator depending on the operating
	 * system, without specifying an instance ID.
	 * @return the creator
	 */
	public static HttpInstanceCreator getApacheInstanceCreator(){
		// The operating system is checked on each call, so callers get the matching implementation
		// without knowing its class.
		if (OSUtils.isIBMi()) {
			return new ApacheInstanceCreatorIbmi();
		} else {
			return new ApacheInstanceCreatorLinux();
		}
	}
	
	/**
	 * creates the appropriate instance creator depending on the operating
	 * system. An instance ID is set, no listen addresses.
	 * @param id the instance ID
	 * @return the creator
	 */
	public static HttpInstanceCreator getApacheInstanceCreator(String id){
		// No listen addresses are set here; they can be supplied later through
		// setHttpHostPortList.
		if (OSUtils.isIBMi()) {
			return new ApacheInstanceCreatorIbmi(id);
		} else {
			return new ApacheInstanceCreatorLinux(id);
		}
	}
	
	/**
	 * creates the appropriate instance creator depending on the operating
	 * system. An instance ID, and a host-port list
	 * @param id        the instance ID
	 * @param pairs     list of hostname-port pairs to listen to
	 * @return the creator
	 */
	public static HttpInstanceCreator getApacheInstanceCreator(String id, List<HttpHostPortPair> pairs) throws BBPException{
		// The pairs list is passed straight to the constructor. The class is chosen the same way
		// as in the other overloads.
		if (OSUtils.isIBMi()) {
			return new ApacheInstanceCreatorIbmi(id,pairs);
		} else {
			return new ApacheInstanceCreatorLinux(id,pairs);
		}
	}

}
