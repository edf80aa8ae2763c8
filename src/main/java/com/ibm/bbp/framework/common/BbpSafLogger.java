/*
 * Lets SAF write through BBP's logging by implementing SAF's ILogger on top of BBPLogger. Either
 * initLogger first applies any optional configuration (per-logger levels, handler properties,
 * disabling file handlers, a target stream), then builds a logger named com.ibm.bbp.saf, adds it
 * to BBPLoggerFactory and installs it as SAF's default through LogFactory. SAF's calls are then
 * forwarded: entry and exit go to entering and exiting, message to info, exception to severe. The
 * integer-level log calls go to logp after getJSR47LogLevel maps the SAF level, and getLogLevel
 * maps the effective level back with getSafLogLevel.
 */
package com.ibm.bbp.framework.common;

import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerConfig;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.saf.server.external.ILogger;
import com.ibm.saf.server.external.LogFactory;

import java.io.OutputStream;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

/**
 * This logger acts as an adapter which is passed to SAF so that SAF can use our logger. 
 */
public class BbpSafLogger extends BBPLogger implements ILogger {
	protected static final String SAF_LOGGER_NAME = "com.ibm.bbp.saf";

	protected BbpSafLogger() {
		super(SAF_LOGGER_NAME);
	}
	protected BbpSafLogger(String name) {
		super(name);
	}

	public static void initLogger() {
		performInit();
	}

	public static void initLogger(Properties properties, boolean disableFileHandlers, OutputStream handlerStream) {
		if (properties != null) {
			// if properties contain level entries for specific loggers then the loggers are updated directly
			// and they are left out of the subset so that the remaining properties are used to configure
			// the handlers.
			Properties subsetConfigProps = new Properties();
			Set<Object> props = properties.keySet();
			for (Object prop : props) {
				// Keys must be Strings; a key of any other type makes this cast throw
				// ClassCastException.
				String propName = (String)prop;
				
				// The suffix is stripped to get the logger name, so "com.ibm.bbp.saf.level=FINE"
				// sets logger com.ibm.bbp.saf to FINE; an exception while setting the level is
				// swallowed and the loop goes on to the next key.
				if (propName.endsWith(".level")) {
					String loggerName = propName.substring(0, propName.length() - ".level".length());
					try {
						BBPLoggerFactory.setLoggingLevel(loggerName, properties.getProperty(propName));
					}
					catch (Exception e) {
						// a level that cannot be applied is ignored
					}
				}
				else {
					subsetConfigProps.put(propName, properties.getProperty((String)prop));
				}
			}

			// Handler configuration is overridden only when at least one entry without the
			// ".level" suffix remains.
			if (!subsetConfigProps.isEmpty()) {
				BBPLoggerConfig.overrideLoggingHandlerConfig(subsetConfigProps);
			}
		}
		
		// turn off file handlers - if requested
		if (disableFileHandlers) {
			BBPLoggerConfig.setFileHandlersDisabled(true);
		}

		// direct output to stream - if requested
		if (handlerStream != null) {
			BBPLoggerConfig.logToStream(handlerStream);
		}

		// All configuration above is applied before the logger is created and handed to SAF.
		performInit();
	}

	/**
	 * Each call creates a new instance, so calling initLogger twice adds two loggers to
	 * BBPLoggerFactory and passes the newer one to LogFactory as the default.
	 */
	private static void performInit() {
		BbpSafLogger logger = new BbpSafLogger();
		BBPLoggerFactory.addLogger(logger);
		LogFactory.setDefaultLogger(logger);
	}

	/*
	 * Implementation of the interface we need to implement
	 */
	public void entry(String clas, String method) {
		entering(clas, method);
	}

	public void entry(String clas, String method, Object[] parms) {
		entering(clas, method, parms);
	}
	
	public void message(String clas, String method, String msg) {
		info(msg, clas, method);
	}

	public void message(String clas, String method, String msg, Object[] parms) {
		info(msg, parms, clas, method);
	}

	public void exit(String clas, String method) {
		exiting(clas, method);
	}

	public void exit(String clas, String method, Object retValue){
		exiting(clas, method, retValue);
	}

	public void exception(String clas, String method, Throwable throwable) {
		// SAF supplies no message in this form, so an empty string is logged with the throwable.
		severe("", clas, method, throwable);
	}
	
	public void exception(String clas, String method, String msg, Throwable throwable) {
		severe(msg, clas, method, throwable);
	}

	public void stackTrace(String clas, String method) {
		// A new Throwable records the current call stack, which is logged at FINER under the text
		// "stack trace".
		logp(Level.FINER, clas, method, "stack trace", new Throwable());
	}

	public void log(int level, int priority, String clas, String method, String msg) {
		// The priority argument plays no part; only level decides the java.util.logging Level
		// used.
		logp(getJSR47LogLevel(level), clas, method, msg);
	}

	public void log(int level, int priority, String clas, String method, String msg, Throwable e) {
		logp(getJSR47LogLevel(level), clas, method, msg, e);
	}
	
	/**
	 * TODO - might want to make this dump the byte array
	 */
	public void log(int level, String clas, String method, String msg, byte[] b) {
		logp(getJSR47LogLevel(level), clas, method, msg + "\nbyte[] data: " + b);
	}	
  
	public void log(int level, String clas, String method, String msg, Object[] parms) {
		logp(getJSR47LogLevel(level), clas, method, msg, parms);
	}

	/**
	 * Convert the SAF log level into a JSR47
	 */	
	private Level getJSR47LogLevel(int level) {
		// Only these exact SAF values map to a matching Level, for example 900 gives WARNING and
		// Integer.MIN_VALUE gives ALL.
		switch (level) {
			case 1000:
				return Level.SEVERE;
			case 900:
				return Level.WARNING;
			case 800:
				return Level.INFO;
			case 700:
				return Level.CONFIG;
			case 500:
				return Level.FINE;
			case 400:
				return Level.FINER;
			case 300:
				return Level.FINEST;
			case Integer.MIN_VALUE:
				return Level.ALL;
			case Integer.MAX_VALUE:
				return Level.OFF;
		}
		// Any other value, such as 600 or 850, falls back to INFO rather than failing.
		return Level.INFO;
	}
	
	/**
	 * Convert the JSR47 log levels to SAF log levels.
	 */	
	private int getSafLogLevel(Level level) {
		// Reverses getJSR47LogLevel for the standard levels; a custom Level not listed here yields
		// 800, the SAF value for INFO.
		if(level.equals(Level.ALL))
			return Integer.MIN_VALUE;
		else if(level.equals(Level.SEVERE))
			return 1000;
		else if(level.equals(Level.WARNING))
			return 900;
		else if(level.equals(Level.INFO))
			return 800;
		else if(level.equals(Level.CONFIG))
			return 700;
		else if(level.equals(Level.FINE))
			return 500;
		else if(level.equals(Level.FINER))
			return 400;
		else if(level.equals(Level.FINEST))
			return 300;
		else if(level.equals(Level.OFF))
			return Integer.MAX_VALUE;
		else
			return 800;
	}
	
	public boolean isSevereEnabled() {
		if(isLoggable(java.util.logging.Level.SEVERE))
			return true;
		return false;
	}

	public boolean isWarningEnabled() {
		if(isLoggable(java.util.logging.Level.WARNING))
			return true;
		return false;
	}

	public boolean isInfoEnabled() {
		if(isLoggable(java.util.logging.Level.INFO))
			return true;
		return false;
	}

	public boolean isConfigEnabled() {
		if(isLoggable(java.util.logging.Level.CONFIG))
			return true;
		return false;
	}

	public boolean isFineEnabled() {
		if(isLoggable(java.util.logging.Level.FINE))
			return true;
		return false;
	}

	public boolean isFinerEnabled() {
		if(isLoggable(java.util.logging.Level.FINER))
			return true;
		return false;
	}

	public boolean isFinestEnabled() {
		if(isLoggable(java.util.logging.Level.FINEST))
			return true;
		return false;
	}

	public int getLogLevel() {
		// A null effective level is treated as INFO, giving 800; a non-null string goes through
		// Level.parse, which throws IllegalArgumentException if it cannot be parsed.
		String levelString = BBPLoggerFactory.getEffectiveLevel(this); 
		Level level;
		if(levelString == null)
			level = java.util.logging.Level.INFO;
		else
			level = java.util.logging.Level.parse(levelString);
		return getSafLogLevel(level);
	}

	public void destroy() {
	}
}
