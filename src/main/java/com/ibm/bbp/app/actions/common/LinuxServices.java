/*
 * Controls a Linux service through its /etc/init.d script by running "<script> status", "start",
 * "stop" or "restart" via Command, and records the outcome in an AppActionsStatus owned by the
 * instance. status() maps the script's exit code to a state and a message, and it never throws.
 * start, stop and restart run their action, turn a nonzero exit code into a BBPException, and call
 * status() on success and on failure so the recorded state is refreshed. Changing the name with
 * setService redirects every later command to the new script.
 */
package com.ibm.bbp.app.actions.common;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.Command;
import com.ibm.bbp.util.os.CommandResponse;

import java.util.logging.Level;

public class LinuxServices {


    public final static String COPYRIGHT = "Licensed Materials - Property of IBM (C) COPYRIGHT "
            + "2008, 2008 All Rights Reserved. US Government Users restricted Rights - "
            + " Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$


    private static final String CLAS = LinuxServices.class.getCanonicalName();
	private static BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.app.actions");
    private static final String msgBundle = null;
	private String service;
	/**
	 * Created once per instance and handed out by getAppActionsStatus, so callers holding it see
	 * each later state update.
	 */
	private AppActionsStatus serviceStatus;

    
    /**
     * @param service The name of the service to be managed.
     */
	public LinuxServices(String service) {
		this.service = service;
		this.serviceStatus = new AppActionsStatus();
	}
	
	/**
	 * @return the service
	 */
	public String getService() {
		return service;
	}


	/**
	 * @param service the service to set
	 */
	public void setService(String service) {
		this.service = service;
	}


	/**
	 * Maps the script's exit code: 0 gives RUNNING, 3 gives STOPPED, 1 or 2 give STOPPED with
	 * message BBP45460, and any other code, for example 4, gives UNKNOWN with BBP45464.
	 */
	public BBPMessage status() {
		
		// This default message is returned unchanged only for exit codes 0 and 3.
		BBPMessage msg = new BBPMessage("BBP00001", msgBundle);
		
		String cmd = "/etc/init.d/"; 
		cmd += service;
		cmd += " status";
    
		try {

			CommandResponse response = Command.executeWithResponse(cmd);
			
			int rc = response.getReturnCode();
			
			if (logger.isLoggable(Level.FINER)) {
			    logger.traceFiner(cmd + " returned: " + rc, CLAS, "status");
			}
			
			switch (rc) {
			
			case 0:
				this.serviceStatus.setState(AppActionsStatus.AppState.RUNNING);
				break;
			case 1:
			case 2:
				this.serviceStatus.setState(AppActionsStatus.AppState.UNKNOWN);
				msg = new BBPMessage("BBP45460", msgBundle);
				// falls through: the state ends up as STOPPED
			case 3:
				this.serviceStatus.setState(AppActionsStatus.AppState.STOPPED);
				break;
			default:
				this.serviceStatus.setState(AppActionsStatus.AppState.UNKNOWN);
				msg = new BBPMessage("BBP45464", msgBundle);
			}

		} catch (BBPException bbpe) {
		
			// A failure to run the command is reported through the message with the exception
			// attached, not rethrown.
			msg = new BBPMessage("BBP45460", msgBundle, bbpe);
			this.serviceStatus.setState(AppActionsStatus.AppState.UNKNOWN);
			
		}
		
		return msg;
	}


	public BBPMessage start() throws BBPException {
		
		BBPMessage msg = new BBPMessage("BBP00001", msgBundle);
		
		String cmd = "/etc/init.d/"; 
		cmd += service;
		cmd += " start";
    
		try {

			CommandResponse response = Command.executeWithResponse(cmd);

			// A nonzero exit jumps to the catch block, so the success path below runs only after a
			// clean exit.
			response.throwExceptionForNonZeroReturnCode();
			msg = status();
			if (logger.isLoggable(Level.FINE)) logger.trace(cmd + " was successfully executed", CLAS, "start");
		} catch (BBPException bbpe) {
			
			// Refreshes the recorded state even after a failure; its message is discarded and the
			// original exception propagates to the caller.
			status();
			throw bbpe;
		}
		
		return msg;
	}


	public BBPMessage stop() throws BBPException {
		
		BBPMessage msg = new BBPMessage("BBP00001", msgBundle);
		
		String cmd = "/etc/init.d/"; 
		cmd += service;
		cmd += " stop";
    
		try {

			CommandResponse response = Command.executeWithResponse(cmd);

			response.throwExceptionForNonZeroReturnCode();
			msg = status();
			if (logger.isLoggable(Level.FINE)) logger.trace(cmd + " was successfully executed", CLAS, "stop");
		} catch (BBPException bbpe) {
			
			status();
			throw bbpe;
		}
		
		return msg;
	}


	public BBPMessage restart() throws BBPException {
		
		BBPMessage msg = new BBPMessage("BBP00001", msgBundle);
		
		String cmd = "/etc/init.d/"; 
		cmd += service;
		cmd += " restart";
    
		try {

			CommandResponse response = Command.executeWithResponse(cmd);

			response.throwExceptionForNonZeroReturnCode();
			msg = status();
			if (logger.isLoggable(Level.FINE)) logger.trace(cmd + " was successfully executed", CLAS, "restart");
		} catch (BBPException bbpe) {
			
			status();
			msg = new BBPMessage("BBP45463", msgBundle, bbpe);
			throw bbpe;
		}
		
		return msg;
	}


	public AppActionsStatus getAppActionsStatus() {
		return this.serviceStatus;
	}
	
}
