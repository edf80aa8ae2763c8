/*
 * Implements ILogger as a sink: every logging call does nothing and every level check reports
 * false, so output sent through it is dropped once it is installed as the default logger.
 */
package com.ibm.bbp.framework.client;

import com.ibm.saf.server.external.ILogger;

/**
 * Logger that discards all SAF log output.
 */
class BbpLockTransactionLogger implements ILogger {
	public void destroy() {
	}
	public void entry(String arg0, String arg1) {
	}
	public void entry(String arg0, String arg1, Object[] arg2) {
	}
	public void exception(String arg0, String arg1, Throwable arg2) {
	}
	public void exception(String arg0, String arg1, String arg2, Throwable arg3) {
	}
	public void exit(String arg0, String arg1) {
	}
	public void exit(String arg0, String arg1, Object arg2) {
	}
	/**
	 * Reports Integer.MAX_VALUE, the largest int, as the current log level.
	 */
	public int getLogLevel() {
		return Integer.MAX_VALUE;
	}
	public boolean isConfigEnabled() {
		return false;
	}
	public boolean isFineEnabled() {
		return false;
	}
	public boolean isFinerEnabled() {
		return false;
	}
	public boolean isFinestEnabled() {
		return false;
	}
	public boolean isInfoEnabled() {
		return false;
	}
	public boolean isSevereEnabled() {
		return false;
	}
	public boolean isWarningEnabled() {
		return false;
	}
	/**
	 * Log calls are discarded whatever their level or message.
	 */
	public void log(int arg0, int arg1, String arg2, String arg3, String arg4) {
	}
	public void log(int arg0, int arg1, String arg2, String arg3, String arg4,
			Throwable arg5) {
	}
	public void message(String arg0, String arg1, String arg2) {
	}
	public void message(String arg0, String arg1, String arg2, Object[] arg3) {
	}
	public void stackTrace(String arg0, String arg1) {
	}
}
