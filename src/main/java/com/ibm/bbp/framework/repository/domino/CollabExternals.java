/*
 * Calls server and people operations on classes that are named only by string and reached through
 * reflection. Each load method looks up its class and methods once and caches them in static
 * fields; the public methods load, invoke and cast the result to BBPMessage. Any failure, from a
 * missing class to an exception thrown by the target, is logged as severe and returned as a
 * BBP45798 message holding the error text instead of being thrown.
 */
package com.ibm.bbp.framework.repository.domino;

import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * This class provides access to Domino collaboration externals in a
 * collaboration jar version-independent fashion.
 */
public class CollabExternals {
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM (C) COPYRIGHT 2007, " + 
		"2007 All Rights Reserved. US Government Users restricted Rights - " + 
		" Use, Duplication or Disclosure restricted by GSA ADP Schedule " + 
		"Contract with IBM Corp.";
	
////////////////////////////////////////////////////////////////////////////////
//	Private definitions and instance variables
////////////////////////////////////////////////////////////////////////////////
	
	private static final String CLASS = CollabExternals.class.getCanonicalName();
	private static BBPLogger _logger = BBPLoggerFactory.getLogger("com.ibm.bbp.framework.repository");
	/**
	 * Cached reflection handles; each stays null until its load method first finds it, and is then
	 * reused by every later call.
	 */
	private static Class _ServerWrapper = null;
	private static Method _swDoReplication = null;
	private static Method _swChangePassword = null;
	private static Class _PeopleWrapper = null;
	private static Method _pwAdd = null;
	private static Method _pwRemove = null;
	
	/**
	 * Each handle is checked separately, so a lookup that failed earlier is retried on the next
	 * call while handles already found are kept; failures propagate to the caller's catch.
	 */
	private static void loadServerWrapper() throws ClassNotFoundException, NoSuchMethodException {
		if ( _ServerWrapper == null) {
			_ServerWrapper = Class.forName("com.ibm.bbp.collab.server.ServerWrapper");
		}
		if (_swDoReplication == null) {
			// getDeclaredMethod needs exact parameter types and finds only methods declared on
			// ServerWrapper itself, so the target must take a Boolean object, not a primitive
			// boolean.
			_swDoReplication = _ServerWrapper.getDeclaredMethod("doReplication",
					new Class[] {String.class, Boolean.class});
		}
		if (_swChangePassword == null) {
			_swChangePassword = _ServerWrapper.getDeclaredMethod("changePassword",
					new Class[] {String.class, String.class, String.class,String.class});
		}
	}
	
	private static void loadPeopleWrapper() throws ClassNotFoundException, NoSuchMethodException {
		if ( _PeopleWrapper == null) {
			_PeopleWrapper = Class.forName("com.ibm.bbp.collab.server.PeopleWrapper");
		}
		if (_pwAdd == null) {
			_pwAdd = _PeopleWrapper.getDeclaredMethod("add", new Class[] {java.util.Hashtable.class});
		}
		if (_pwRemove == null) {
			_pwRemove = _PeopleWrapper.getDeclaredMethod("remove", new Class[] {java.util.Hashtable.class});
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////
	//	Public methods
	////////////////////////////////////////////////////////////////////////////////

	/**
	 * Obtains a reference to ServerWrapper.changePassword and invokes it with
	 * the given arguments.
	 * @param newPassword
	 * @param confirmPassword
	 * @param eManagerId
	 * @param password
	 * @return BBPMessage
	 */
	public static BBPMessage swChangePassword(String newPassword,
			String confirmPassword, String eManagerId, Password password) {
		BBPMessage bm = null;
		try {
			loadServerWrapper();
						
			// A fresh ServerWrapper is created for every call through its no-argument constructor.
			Object sw = _ServerWrapper.newInstance();
			// The Password is passed in its encoded form; a null password fails here and is
			// reported through the returned message.
			bm = (BBPMessage) _swChangePassword.invoke(sw, newPassword,confirmPassword,
					eManagerId,password.getEncodedPassword());
		} catch ( Throwable t ) {
			String details = "ServerWrapper.changePassword - " + t.toString();
			bm = new BBPMessage("BBP45798", null, details);
			_logger.severe(bm, CLASS, "swChangePassword");
		}
		return bm;
	}	
	
	/**
	 * Obtains a reference to ServerWrapper.doReplication and invokes it with
	 * the given arguments.
	 * @param server
	 * @param async
	 * @return BBPMessage
	 */
	public static BBPMessage swDoReplication(String server, Boolean async) {
		BBPMessage bm = null;
		try {
			loadServerWrapper();
			Object sw = _ServerWrapper.newInstance();
			// A null server name is sent as an empty string.
			if (server == null) {
				server = "";
			}
			bm = (BBPMessage) _swDoReplication.invoke(sw, server, async);
		} catch ( Throwable t ) {
			String details = "ServerWrapper.doReplication - " + t.toString();
			bm = new BBPMessage("BBP45798", null, details);
			_logger.severe(bm, CLASS, "swDoReplication");
		}
		return bm;
	}
		
	/**
	 * Obtains a reference to PeopleWrapper.add and invokes it with 
	 * the given argument.
	 * @param ht
	 * @return BBPMessage
	 */
	public static BBPMessage pwAdd(Hashtable<String, String> ht) {
		BBPMessage bm = null;
		try {
			loadPeopleWrapper();
			// Invoked with a null target, which reflection accepts only for static methods;
			// otherwise the failure is caught and returned as a message.
			bm = (BBPMessage) _pwAdd.invoke(null, ht);
		} catch ( Throwable t ) {
			String details = "PeopleWrapper.add - " + t.toString();
			bm = new BBPMessage("BBP45798", null, details);
			_logger.severe(bm, CLASS, "pwAdd");
		}
		return bm;
	}
	
	/**
	 * Obtains a reference to PeopleWrapper.remove and invokes it with 
	 * the given argument.
	 * @param ht
	 * @return BBPMessage
	 */
	public static BBPMessage pwRemove(Hashtable<String, String> ht) {
		BBPMessage bm = null;
		try {
			loadPeopleWrapper();
			bm = (BBPMessage) _pwRemove.invoke(null, ht);
		} catch ( Throwable t ) {
			String details = "PeopleWrapper.remove - " + t.toString();
			bm = new BBPMessage("BBP45798", null, details);
			_logger.severe(bm, CLASS, "pwRemove");
		}
		return bm;
	}

	/**
	 * Diagnostic entry point: loads both wrappers and prints the four resolved methods, or the
	 * stack trace of the first lookup failure.
	 */
	public static void main(String[] args) {
		try {
			loadServerWrapper();
			loadPeopleWrapper();
			
			System.out.println("_pwAdd = " + _pwAdd);
			System.out.println("_pwRemove = " + _pwRemove);
			System.out.println("_swChangePassword = " + _swChangePassword);
			System.out.println("_swDoReplication = " + _swDoReplication);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
