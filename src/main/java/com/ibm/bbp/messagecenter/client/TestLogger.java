/*
 * Implements the ILogger interface by printing log lines to the console, with a threshold chosen
 * from which level keys are present in a Properties object. Trace, message and log calls compare a
 * severity against getLogLevel() and print to standard output, while exceptions and errors always
 * go to standard error. Every level check reads the shared properties on each call, so changing
 * that Properties object later changes the logging from then on.
 */
package com.ibm.bbp.messagecenter.client;

import com.ibm.saf.server.external.ILogger;

import java.util.Properties;

public class TestLogger implements ILogger {

	/**
	 * Only the presence of a key matters, never its value. This must not be null, because every
	 * level check calls get on it.
	 */
	Properties prop = null;
	
	public TestLogger(Properties prop) {
		this.prop = prop;
	}
	@Override
	public void entry(String clas, String method) {
		// The entry, message, exit and stackTrace calls print only when the threshold is at most
		// 800. That happens with ALL, INFO or no level key at all (300), but not with only WARNING
		// (900) or SEVERE (1000).
		if (getLogLevel()<=800) System.out.println("**** Entry for " + clas + ": " + method);
	}
	
	@Override
	public void entry(String prefix, String clas, String method) {
		if (getLogLevel()<=800) System.out.println(prefix+"**** Entry for " + clas + ": " + method);
	}	

	@Override
	public void entry(String clas, String method, Object[] parms) {
		// Concatenating the array prints its identity string, not its elements.
		if (getLogLevel()<=800) System.out.println("**** Entry for " + clas + ": " + method +": "+parms);
	}

	@Override
	public void message(String clas, String method, String msg) {
		if (getLogLevel()<=800) System.out.println("** " + clas + ": " + method + ": " + msg);
	}

	@Override
	public void message(String clas, String method, String msg, Object[] parms) {
		// The parms array is not included in the output.
		if (getLogLevel()<=800) System.out.println("** " + clas + ": " + method + ": " + msg);
	}

	@Override
	public void exit(String clas, String method) {
		if (getLogLevel()<=800) System.out.println("**** Exit for " + clas + ": " + method);
	}

	@Override
	public void exit(String clas, String method, Object retValue) {
		if (getLogLevel()<=800) System.out.println("**** Exit for " + clas + ": " + method + ": " + retValue);
	}

	@Override
	public void exception(String clas, String method, Throwable throwable) {
		// Exceptions are printed whatever the threshold, followed by the full stack trace.
		System.err.println("** Exception: " + clas + ": " + method + ": " + throwable);
		throwable.printStackTrace();
	}

	@Override
	public void exception(String clas, String method, String msg, Throwable throwable) {
		System.err.println("** EXCEPTION: " + clas + ": " + method + ": " + throwable);
		throwable.printStackTrace();
	}

	@Override
	public void error(String clas, String method, String msg) {
		System.err.println("** ERROR: " + clas + ": " + method + ": " + msg);
	}
	@Override
	public void stackTrace(String clas, String method) {
		// The new Throwable is never thrown; printing it shows the call path that reached this
		// method, on standard error.
		if (getLogLevel()<=800) new Throwable("** Stack trace for " + clas + ": " + method).printStackTrace();
	}

	@Override
	public void log(int severity, String clas, String message) {
		// If only WARNING is set, the threshold is 900, so log(800, ...) is skipped and log(1000,
		// ...) prints.
		if (getLogLevel()<=severity) System.out.println("** Log ("+severity+"): " + clas + ": " + message);		
	}

	@Override
	public void log(int severity, int msgId, String clas, String method, String msg) {
		if (getLogLevel()<=severity) System.out.println("** Log ("+severity+"): " + clas + ": " + method + ": " + msg);			
	}

	@Override
	public void log(int severity, int msgId, String clas, String method, String msg, Throwable cause) {
		if (getLogLevel()<=severity) System.out.println("** Log ("+severity+"): " + clas + ": " + method + ": " + msg + ": " + cause);			
	}

	@Override
	public void log(int severity, String clas, String method, String msg, byte[] data) {
		// The data bytes are not printed.
		if (getLogLevel()<=severity) System.out.println("** Log("+severity+"): " + clas + ": " + method + ": " + msg);			
	}

	@Override
	public void log(int severity, String clas, String method, String msg, Object[] parms) {
		if (getLogLevel()<=severity) System.out.println("** Log("+severity+"): " + clas + ": " + method + ": " + msg + ": " + parms);
	}

	@Override
	public void setSynchronous(boolean sync) {
	}
	
	@Override
	public boolean isSevereEnabled() {
		if (prop.get("SEVERE")!=null) return true;
		return false;
	}

	@Override
	public boolean isWarningEnabled() {
		if (prop.get("WARNING")!=null) return true;
		return false;
	}

	@Override
	public boolean isInfoEnabled() {
		if (prop.get("INFO")!=null) return true;
		return false;
	}

	@Override
	public boolean isConfigEnabled() {
		// Config, fine, finer and finest are all tied to the INFO key.
		if (prop.get("INFO")!=null) return true;
		return false;
	}

	@Override
	public boolean isFineEnabled() {
		if (prop.get("INFO")!=null) return true;
		return false;
	}

	@Override
	public boolean isFinerEnabled() {
		if (prop.get("INFO")!=null) return true;
		return false;
	}

	@Override
	public boolean isFinestEnabled() {
		if (prop.get("INFO")!=null) return true;
		return false;
	}

	// Threshold taken from the first level key present in the properties
	@Override
	public int getLogLevel() {
		// The checks run from the lowest threshold to the highest, so with both INFO and SEVERE
		// set the result is 800.
		if (prop.get("ALL")!=null) return 1;
		if (prop.get("INFO")!=null) return 800;
		if (prop.get("WARNING")!=null) return 900;
		if (prop.get("SEVERE")!=null) return 1000;
		// With no level key present, the threshold of 300 lets every call print.
		return 300;
	}

	@Override
	public void destroy() {
	}
}
