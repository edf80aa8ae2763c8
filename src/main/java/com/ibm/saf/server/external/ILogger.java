package com.ibm.saf.server.external;

/**
 * The logger that SAF code writes its trace and messages to. Levels are the JSR47 values:
 * 1000 severe, 900 warning, 800 info, 700 config, 500 fine, 400 finer, 300 finest.
 * An implementation is handed to SAF through LogFactory.setDefaultLogger.
 */
public interface ILogger
{
	void entry(String clas, String method);

	/**
	 * Entry with a prefix put in front of the trace line; by default the prefix is dropped.
	 */
	default void entry(String prefix, String clas, String method)
	{
		entry(clas, method);
	}

	void entry(String clas, String method, Object[] parms);

	void message(String clas, String method, String msg);

	void message(String clas, String method, String msg, Object[] parms);

	void exit(String clas, String method);

	void exit(String clas, String method, Object retValue);

	void exception(String clas, String method, Throwable throwable);

	void exception(String clas, String method, String msg, Throwable throwable);

	/**
	 * An error without a throwable, logged as severe.
	 */
	default void error(String clas, String method, String msg)
	{
		log(1000, 0, clas, method, msg);
	}

	void stackTrace(String clas, String method);

	/**
	 * A message of the given level with no method name.
	 */
	default void log(int level, String clas, String msg)
	{
		log(level, 0, clas, null, msg);
	}

	void log(int level, int msgId, String clas, String method, String msg);

	void log(int level, int msgId, String clas, String method, String msg, Throwable e);

	/**
	 * A message followed by the bytes in hex.
	 */
	default void log(int level, String clas, String method, String msg, byte[] data)
	{
		StringBuilder sb = new StringBuilder(msg == null ? "" : msg);
		if (data != null)
		{
			sb.append('\n');
			for (byte b : data)
			{
				sb.append(String.format("%02x", b & 0xff));
			}
		}
		log(level, 0, clas, method, sb.toString());
	}

	/**
	 * A message whose {0}, {1}... are filled from parms.
	 */
	default void log(int level, String clas, String method, String msg, Object[] parms)
	{
		log(level, 0, clas, method, (msg == null || parms == null) ? msg : java.text.MessageFormat.format(msg, parms));
	}

	/**
	 * Asks the logger to write each record before the call returns; a no-op by default.
	 */
	default void setSynchronous(boolean sync)
	{
	}

	boolean isSevereEnabled();

	boolean isWarningEnabled();

	boolean isInfoEnabled();

	boolean isConfigEnabled();

	boolean isFineEnabled();

	boolean isFinerEnabled();

	boolean isFinestEnabled();

	/** @return the lowest level that is logged */
	int getLogLevel();

	void destroy();
}
