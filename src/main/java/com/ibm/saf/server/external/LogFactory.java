/*
 * Hands SAF code one shared ILogger and adapts java.util.logging to that interface. getLogger
 * creates the default lazily with double-checked locking: a JdkLogger over the java.util.logging
 * logger "com.ibm.saf". setDefaultLogger swaps in a host's logger for all later getLogger calls.
 * JdkLogger forwards each ILogger call to Logger.logp, entering or exiting, and turns integer SAF
 * levels into java.util.logging Levels by threshold.
 */
package com.ibm.saf.server.external;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands out the logger SAF code writes to. Until a host sets its own logger with
 * setDefaultLogger, a logger over java.util.logging named "com.ibm.saf" is used.
 */
public class LogFactory
{
	/**
	 * volatile makes the double-checked read in getLogger see a fully built logger without taking
	 * the lock.
	 */
	private static volatile ILogger defaultLogger = null;

	/**
	 * @return the logger set by setDefaultLogger, or the java.util.logging one
	 */
	public static ILogger getLogger()
	{
		// The field is read once into a local, so the usual path, where a logger already exists,
		// takes no lock.
		ILogger logger = defaultLogger;
		if (logger == null)
		{
			synchronized (LogFactory.class)
			{
				// Checked again under the lock so that two threads that both saw null create only
				// one JdkLogger.
				if (defaultLogger == null)
				{
					defaultLogger = new JdkLogger(Logger.getLogger("com.ibm.saf"));
				}
				logger = defaultLogger;
			}
		}
		return logger;
	}

	/**
	 * Makes the given logger the one every later getLogger call returns.
	 */
	public static void setDefaultLogger(ILogger logger)
	{
		// No lock is taken; the volatile write is seen by the next getLogger on any thread.
		defaultLogger = logger;
	}

	/**
	 * ILogger over a java.util.logging Logger; SAF levels are the JSR47 level values.
	 */
	private static class JdkLogger implements ILogger
	{
		private final Logger logger;

		JdkLogger(Logger logger)
		{
			this.logger = logger;
		}

		/**
		 * Each threshold is the intValue of the matching java.util.logging Level, and values
		 * between them fall to the lower level: 950 gives WARNING, 600 gives FINE, 450 gives
		 * FINER, and anything under 400, negatives included, gives FINEST.
		 */
		private static Level level(int level)
		{
			if (level >= 1000) return Level.SEVERE;
			if (level >= 900) return Level.WARNING;
			if (level >= 800) return Level.INFO;
			if (level >= 700) return Level.CONFIG;
			if (level >= 500) return Level.FINE;
			if (level >= 400) return Level.FINER;
			return Level.FINEST;
		}

		public void entry(String clas, String method)
		{
			logger.entering(clas, method);
		}

		public void entry(String clas, String method, Object[] parms)
		{
			logger.entering(clas, method, parms);
		}

		public void message(String clas, String method, String msg)
		{
			logger.logp(Level.INFO, clas, method, msg);
		}

		public void message(String clas, String method, String msg, Object[] parms)
		{
			logger.logp(Level.INFO, clas, method, msg, parms);
		}

		public void exit(String clas, String method)
		{
			logger.exiting(clas, method);
		}

		public void exit(String clas, String method, Object retValue)
		{
			logger.exiting(clas, method, retValue);
		}

		public void exception(String clas, String method, Throwable throwable)
		{
			// The message is String.valueOf(throwable), which is "null" when throwable is null.
			logger.logp(Level.SEVERE, clas, method, String.valueOf(throwable), throwable);
		}

		public void exception(String clas, String method, String msg, Throwable throwable)
		{
			logger.logp(Level.SEVERE, clas, method, msg, throwable);
		}

		public void stackTrace(String clas, String method)
		{
			// The Throwable is created here, so the logged trace shows this method and its
			// callers.
			logger.logp(Level.FINEST, clas, method, "stack trace", new Throwable());
		}

		public void log(int level, int msgId, String clas, String method, String msg)
		{
			// msgId is not passed to the logger; only the mapped level, class, method and text
			// are.
			logger.logp(level(level), clas, method, msg);
		}

		public void log(int level, int msgId, String clas, String method, String msg, Throwable e)
		{
			logger.logp(level(level), clas, method, msg, e);
		}

		public boolean isSevereEnabled()
		{
			return logger.isLoggable(Level.SEVERE);
		}

		public boolean isWarningEnabled()
		{
			return logger.isLoggable(Level.WARNING);
		}

		public boolean isInfoEnabled()
		{
			return logger.isLoggable(Level.INFO);
		}

		public boolean isConfigEnabled()
		{
			return logger.isLoggable(Level.CONFIG);
		}

		public boolean isFineEnabled()
		{
			return logger.isLoggable(Level.FINE);
		}

		public boolean isFinerEnabled()
		{
			return logger.isLoggable(Level.FINER);
		}

		public boolean isFinestEnabled()
		{
			return logger.isLoggable(Level.FINEST);
		}

		public int getLogLevel()
		{
			// Walks up the parents to the first logger with an explicit level, as
			// java.util.logging does for the effective level; if none has one, it returns 800
			// (INFO).
			for (Logger l = logger; l != null; l = l.getParent())
			{
				if (l.getLevel() != null)
				{
					return l.getLevel().intValue();
				}
			}
			return Level.INFO.intValue();
		}

		/**
		 * Does nothing, so the java.util.logging logger stays registered.
		 */
		public void destroy()
		{
		}
	}
}
