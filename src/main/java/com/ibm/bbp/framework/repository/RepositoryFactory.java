package com.ibm.bbp.framework.repository;

import com.ibm.bbp.framework.repository.domino.DominoConnection;
import com.ibm.bbp.framework.repository.domino.DominoCubeRepository;
import com.ibm.bbp.framework.repository.domino.DominoPersonRepository;
import com.ibm.bbp.framework.repository.domino.DominoRepository;
import com.ibm.bbp.framework.repository.domino.DominoRepositoryCache;
import com.ibm.bbp.framework.repository.domino.DominoSmtpConfiguration;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

/**
 * This is the main interface to the repository package.
 *
 */
public class RepositoryFactory {

	public static final String COPYRIGHT = 
		"Licensed Materials - Property of IBM " +
		"(C) COPYRIGHT 2009, 2009 All Rights Reserved. " +
		"US Government Users restricted Rights - " + 
		" Use, Duplication or Disclosure restricted by " + 
		"GSA ADP Schedule Contract with IBM Corp.";

	// Types that can be passed to notifyRepositoryOfServerAction().
	public static enum ServerAction {START, STOP};
	
	// Some variables to control behavior of makeReposLdapCommErrMessage.
	private static boolean _ldapShouldBeActive = true;
	/**
	 * The grace window below is measured from this value, so it starts when the class is
	 * initialized.
	 */
	private static long _loadTime = System.currentTimeMillis();
	/**
	 * 1000 ms x 60 x 5 = 300,000 ms. The long literals keep the multiplication in long arithmetic.
	 */
	private static final long TIME_5_MINUTES_IN_MS = (1000L * 60L * 5L);
	
	// Class name for CLASS on all logging calls
	private static final String CLASS = RepositoryFactory.class.getCanonicalName();

	private static BBPLogger _logger = BBPLoggerFactory.getLogger(
		"com.ibm.bbp.framework.repository");	
	
	/**
	 * Construct a connection to the repository.
	 * 
	 * @return RepositoryConnection
	 * @throws BBPException
	 */
	public static RepositoryConnection getConnection(String userName, Password password) 
		throws BBPException
	{
		// Each call builds a new DominoConnection. Nothing here pools or reuses connections, and
		// the two- and three-argument forms below behave the same way.
		return new DominoConnection(userName, password);
	}

	/**
	 * Construct a connection to the repository using a specified host name.
	 * 
	 * @return RepositoryConnection
	 * @throws BBPException
	 */
	public static RepositoryConnection getConnection(String serverName, String userName, Password password) 
		throws BBPException
	{
		return new DominoConnection(serverName, userName, password);
	}
	

   /**
	* Construct a system connection to the repository at a specified host.
	*
	* @return RepositoryConnection
	* @throws BBPException
	*/
   public static RepositoryConnection getSystemConnection(String serverName)
		   throws BBPException {
	   return new DominoConnection(
			   RepositoryConnection.ConnectionType.SYSTEM,
			   serverName);
   }
	
   
   /**
    * Class through which we manage a cache of data returned by the repository.
    * @return
    */
   public static LdapRepositoryCache getNewRepositoryCache() {
	   // Each call returns a new cache, so callers that need to share one must keep the instance
	   // themselves.
	   return new DominoRepositoryCache();
   }
   
   
	/**
	 * Returns a PersonRepository class as a way of getting to the person data
	 * stored in the repository.
	 * @param connection
	 * @return
	 * @throws BBPException 
	 */
	public static PersonRepository getPersonRepository(RepositoryConnection connection) 
		throws BBPException 
	{
		return new DominoPersonRepository(connection);
	}
	
	/**
	 * Returns the SmtpConfiguration class as a way of getting at the SMTP 
	 * configuration data stored in the repository
	 * @param connection
	 * @return
	 * @throws BBPException 
	 */
	public static SmtpConfigurationRepository getSmtpConfigurationRepository(
	  RepositoryConnection connection) throws BBPException 
	{
		return new DominoSmtpConfiguration(connection);
	}
	
	/**
	 * Returns a CubeRepository class as a way of getting to the Cube data
	 * stored in the repository
	 * 
	 * @param connection
	 * @return
	 * @throws BBPException 
	 */
	public static CubeRepository getCubeRepository(RepositoryConnection connection) 
		throws BBPException
	{
		return new DominoCubeRepository(connection);
	}
	
	/**
	 * Determine if we have any evidence the repository is configured and working.
	 * Useful for components that need to learn if they're supposed to function.
	 * @return True if the repository appears to be configured; false otherwise.
	 */
	public static boolean isPersonRepositoryConfigured()
	{
		return DominoRepository.isRepositoryConfigured();		
	}


	/**
	 * Called when the server changes state.  Its purpose is to control the
	 * reporting of exceptions by the makeAndLogReposLdapCommErrMessage() method.
	 * We want it to report the exception unless the server has been stopped.
	 * 
	 * @param action
	 */
	public static void notifyRepositoryOfServerAction(ServerAction action) {
		
		// A null action throws NullPointerException here. Both enum values are handled, so no
		// default branch is needed.
		switch (action) {
			case START:
				RepositoryFactory._ldapShouldBeActive = true;
				break;
				
			case STOP:
				RepositoryFactory._ldapShouldBeActive = false;
				break;
		}

	}

	/**
	 * Construct a message to be passed to a BBPException to report the error and 
	 * provide extra diagnostics to the caller that the error is likely related to
	 * the repository being unavailable.
	 * 
	 * The logger is optional.  If passed, the BBP message from this method will
	 * be logged.  The actual exception can also be logged if exception is non-null.
	 * 
	 *   
	 * @param logger Can be null, will log message if non-null
	 * @param className The caller's class name, required if logging exception
	 * @param methodName The caller's method name, required if logging exception
	 * @param exception An exception that the caller can pass.
	 * 
	 * @return A BBPMessage with the BBP45704 or BBP45719 message id.
	 */

	public static BBPMessage makeAndLogReposLdapCommErrMessage(
		BBPLogger logger,
		String    className,	
		String    methodName,
		Exception exception) {
		
		/**
		 * This method treats LDAP communication errors differently depending
		 * on whether or not the repository is expected to be available.  If the
		 * server has been stopped or has only just started, the exception is
		 * expected and misleading, so we log it as a trace and provide the
		 * diagnostic BBP45719; otherwise we log an error and BBP45704.
		 */
		
		// Allow 5 minutes for the repository/LDAP to start.
		long now = System.currentTimeMillis();
		
		// The severe path needs both conditions: the server was not stopped, and more than 300,000
		// ms have passed since _loadTime. An error exactly 300,000 ms after load still takes the
		// quieter BBP45719 path.
		if (RepositoryFactory._ldapShouldBeActive
		&&   (now - _loadTime) > TIME_5_MINUTES_IN_MS
		) {
			
			/** Stuff is broke and there is no expectation that it would be otherwise. */
			BBPMessage m = new BBPMessage("BBP45704", null);
			if (logger != null) {
				if (exception == null) {
					logger.severe(m, className, methodName);
				} else {
					logger.severe(m, className, methodName, exception);
				}
			}
			return m;
		} else {
			
			/** Stuff may be broke, let's see if someone comes along and figures it out. */
			BBPMessage m = new BBPMessage("BBP45719", null);
			// The message is returned whether or not anything is logged. The exception argument is
			// never logged in this branch, even when trace is on.
			if (logger != null && logger.isTraceEnabled()) {
				logger.trace(m, className, methodName);
				// This line tells the startup-window cause apart from the stopped-server cause. If
				// the server was stopped after the window, only the BBP45719 message is traced.
				if ( (now - _loadTime) <= TIME_5_MINUTES_IN_MS ) {
					logger.trace(
						"BBP45719 logged because we're within 5 minutes of startup, allow time for LDAP to start.",
						className,
						methodName);
				}
			}
			return m;
		}
	}
	
	/**
	 * Construct a message to be passed to a BBPException without logging.
	 * 
	 * If you want to log the exception, use makeAndLogReposLdapCommErrMessage. 
	 * @return A BBPMessage with the BBP45704 or BBP45719 message id in it.
	 */
	public static BBPMessage makeReposLdapCommErrMessage() {
		// With all arguments null, nothing is logged. Only the server state and the elapsed time
		// decide which message id comes back.
		return RepositoryFactory.makeAndLogReposLdapCommErrMessage(null, null, null, null);
	}
	
	
	/**
	 * Set this if we create and run an LDAP backend. This is used to control
	 * error reporting when makeReposLdapCommErrMessage is called. It should be
	 * called as soon as the backend is ready to receive requests.
	 */
	public static void setLoaded () {
		// A nonzero _loadTime is never overwritten, so only a zero value is replaced with the
		// current time.
		if (RepositoryFactory._loadTime == 0L) {
			RepositoryFactory._loadTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * Number of replications requested.
	 */
	
	private static int _replicationCount = 0;
	
	public static int getReplicationCount() {
		return RepositoryFactory._replicationCount;
	}
	
	/**
	 * Request asynchronous replication and count the request.
	 */
	public static void replicateAsynchronous() {
		
		try {
			// The count goes up before the call, so it includes requests whose replication call
			// then fails.
			RepositoryFactory._replicationCount++;
			ReplicationManager.replicateAsynchronous();
		} catch (Throwable t) {
			_logger.warning("Unexpected exception: " + t.toString(), CLASS, "replicateAsynchronous", t);
		}
	}
	
	/**
	 * Replicate synchronously and count the request.
	 */
	public static void replicateSynchronous() {
		
		// The count goes up before the call, so it includes requests whose replication call then
		// fails.
		try {
			RepositoryFactory._replicationCount++;
			ReplicationManager.replicateNow();
		} catch (Throwable t) {
			_logger.warning("Unexpected exception: " + t.toString(), CLASS, "replicateSynchronous", t);
		}
	}
	
	/**
	 * Private constructor; this class only has static methods.
	 */
	private RepositoryFactory() {
	}

}
