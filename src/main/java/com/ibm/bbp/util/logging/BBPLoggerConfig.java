package com.ibm.bbp.util.logging;

import com.ibm.bbp.util.os.OSUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

/**
 * Loads Logging properties to allow BBPLoggers to log to per platform default locations
 * and according to the settings in config files.
 * The selection and creation of handlers is also handled by this class.
 * 
 * Java properties that this class will read in:
 * 
 * com.ibm.bbp.util.logging.level.file
 * Specifies a file to be used to specify logging levels for particular packages or class names.
 * Only the *.level settings of this file are used; it is read first, so settings from the
 * config file or bbpLogging.properties file replace any level settings it contains.
 * 
 * com.ibm.bbp.util.logging.config.file
 * Specifies a file to be used to specify configuration for logging handlers, and optionally
 * for other logging settings.
 * If this property is not set or the file it points to does not exist, check the classpath for 
 * a bbpLogging.properties file to load additional configuration information.
 *
 */
public class BBPLoggerConfig {
	
	public static final String BBP_HANDLER_PATTERN_PROP = "com.ibm.bbp.util.logging.BBPHandler.pattern";
	public static final String BBP_HANDLER_LIMIT_PROP = "com.ibm.bbp.util.logging.BBPHandler.size";
	public static final String BBP_HANDLER_COUNT_PROP = "com.ibm.bbp.util.logging.BBPHandler.count";
	public static final String BBP_HANDLER_APPEND_PROP = "com.ibm.bbp.util.logging.BBPHandler.append";
	
	public static final String BBP_TRACEHANDLER_PATTERN_PROP = "com.ibm.bbp.util.logging.BBPTraceHandler.pattern";
	public static final String BBP_TRACEHANDLER_LIMIT_PROP = "com.ibm.bbp.util.logging.BBPTraceHandler.size";
	public static final String BBP_TRACEHANDLER_COUNT_PROP = "com.ibm.bbp.util.logging.BBPTraceHandler.count";
	public static final String BBP_TRACEHANDLER_APPEND_PROP = "com.ibm.bbp.util.logging.BBPTraceHandler.append";

	
	// java FileHandler defaults for count, limit and append
	private static final int DEFAULT_JAVA_COUNT = 1;
	private static final int DEFAULT_JAVA_LIMIT = 0;
	private static final boolean DEFAULT_JAVA_APPEND = false;

	/**
	 * In bytes. Together with the default count of 6, that is six files of 4000000 bytes, 24000000
	 * bytes in all.
	 */
	private static final String DEFAULT_BBP_HANDLER_LIMIT = "4000000"; // 4 MB
	private static final String DEFAULT_BBP_HANDLER_COUNT = "6";
	private static final String DEFAULT_BBP_HANDLER_APPEND = "false";
	private static final Level BBP_HANDLER_LOG_LEVEL = Level.CONFIG;
	private static final Level BBP_HANDLER_TRACE_LEVEL = Level.ALL;

	
	private static final String BBP_PROPERTIES_FILE = "bbpLogging.properties";
	
	// property containing path of config file to be used
	private static final String BBP_LOG_CONFIG_FILE_PROP = "com.ibm.bbp.util.logging.config.file";
	// property containing path of level settings file for individual bundle/package/class
	private static final String BBP_COMMON_LEVEL_FILE_PROP = "com.ibm.bbp.util.logging.level.file";
	// allow clients to turn off the default file handlers
	public static final String BBP_LOGGING_DISABLE_HANDLERS_PROP = "com.ibm.bbp.util.logging.disablehandlers";
	
	
	private static Properties bbpLoggerProperties = new Properties();
	
	// used to override log handler config
	private static Properties configOverrideProperties = null;
	
	// transient runtime level settings, keyed by logger name
	private static Properties runtimeLevelProperties = new Properties();
	
	// turn on basic debug logging via file 
	private static boolean debug = false;
	
	// used for basic debug logging
	private static PrintStream DEBUG_FILE;

	private static boolean handlersDisabled = false;
	
	private static OutputStream outStream = null;
	
	static {
		
		
		// the file handlers can be turned off by system property
		if (System.getProperty(BBP_LOGGING_DISABLE_HANDLERS_PROP, "").equals("true")) {
			
			debug("disable handlers property set: " + BBP_LOGGING_DISABLE_HANDLERS_PROP + "=true");
			handlersDisabled = true;

		} else {
			// the desktop branding also disables the default file handlers
			if (System.getProperty("eclipse.commands", "").contains("com.ibm.bbp.desktop.branding.desktop")) {
				debug("temp disable handlers property set: eclipse.commands contains com.ibm.bbp.desktop.branding.desktop");
				handlersDisabled = true;
			} else {
				if (System.getProperty("com.ibm.bbp.logging.disablehandlers", "").equals("true")) {	
					debug("temp disable handlers property set: com.ibm.bbp.logging.disablehandlers=true");
					handlersDisabled = true;

				} else {
					debug("disable handlers property not set");
				}
			}
		}
		
		// look for an bbplogging.debug file in the java tmp dir to turn on debug logging
		File debugFlag = new File(System.getProperty("java.io.tmpdir", "/tmp"), "bbplogging.debug");
		// The mere presence of the flag file turns debug on. Each JVM start writes a new
		// timestamped log, so runs do not overwrite each other.
		if (debugFlag != null  && debugFlag.exists() ) { 
			try {
				DEBUG_FILE = new PrintStream(new FileOutputStream(System.getProperty("java.io.tmpdir", "/tmp") 
						+ File.separator + "bbploggingdebug" + System.currentTimeMillis() + ".log"));
				// debug is set before identifyJVM so that its output reaches the file.
				debug = true;
				identifyJVM();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		
		InputStream is = null;
		try {
			
			try {
				// read the level file first so the config file settings can replace its values
				final String levelFileName = System.getProperty(BBP_COMMON_LEVEL_FILE_PROP);
				debug ("com.ibm.bbp.util.logging.level.file prop = " + levelFileName);
				if (levelFileName != null) {

					File levelFile = new File(levelFileName);

					if (levelFile != null && levelFile.exists()) { 

						Properties levelProps = new Properties();
						FileInputStream levelIn = new FileInputStream(levelFile);
						try {
							levelProps.load(levelIn);
						} finally {
							levelIn.close();
						}
						debug("common level file props (only *.level props will be used):");
						debug(levelProps);
						
						// Properties.load only yields String keys, so this cast holds.
						for (Object prop : levelProps.keySet()) {	
							if (((String) prop).endsWith(".level")) {
								// only the .level props are taken from the level file
								bbpLoggerProperties.put(prop, levelProps.get(prop));
							}	
						}
						
					} else {
						debug("common level file does not exist");
					}
				}
			} catch (IOException ioe) {
				debug("caught exception reading common level file");
				debug(ioe);
			}

			boolean configLoaded = false;

			// a config file, if found, is used instead of the bbpLogging.properties file
			final String configFileName = System.getProperty(BBP_LOG_CONFIG_FILE_PROP);
			debug(BBP_LOG_CONFIG_FILE_PROP + " prop = " + configFileName);

			if (configFileName != null) {

				File configFile = new File(configFileName);
				
				if (configFile != null && configFile.exists()) { 

					Properties configProps = new Properties();
					FileInputStream configIn = new FileInputStream(configFile);
					try {
						configProps.load(configIn);
					} finally {
						configIn.close();
					}
					debug("config file props:");
					debug(configProps);
					bbpLoggerProperties.putAll(configProps);
					configLoaded = true;
				
				} else {
					debug("config file does not exist");
				}
			}
			
			// The config file and bbpLogging.properties are exclusive. The classpath copy is
			// loaded only when no config file was read, and its values replace any level-file
			// values with the same key.
			if (!configLoaded) {
				// no config file
				
				is = Thread.currentThread().getContextClassLoader().getResourceAsStream(BBP_PROPERTIES_FILE);
				
				if (is != null) {
					debug(BBP_PROPERTIES_FILE + " file found on classpath");
					Properties classpathProps = new Properties();
					classpathProps.load(is);
					
					// in the classpath case, overwrite anything that might already have been put
					// in bbpLoggerProperties
					debug(BBP_PROPERTIES_FILE + " file props:");
					debug(classpathProps);
					bbpLoggerProperties.putAll(classpathProps);
					
				} else {
					debug("no " + BBP_PROPERTIES_FILE + " files found on the classpath");
				}
				
			} else {
				debug("config loaded from file - not looking for " + BBP_PROPERTIES_FILE + " files");	
			}
			

		} catch (IOException ioe) {
			debug("caught exception setting up config");
			debug(ioe);
		} finally {
			// Only the classpath stream is closed here.
			if (is != null) {
				try {
					is.close();
				} catch (IOException ioe) {
					// ignore - not much we can do
				}
			}
		}
		
		debug("combined bbpLoggerProperties:");
		debug(bbpLoggerProperties);
		

	}
	
	public static boolean getFileHandlersDisabled() {
		return handlersDisabled;
	}
	
	/**
	 * Clients can set this to disable the default file handlers.
	 */
	public static void setFileHandlersDisabled(boolean disable) {
		debug("setting handlers disabled = " + disable);
		// Only handlers made after this call are affected; existing handlers stay attached.
		handlersDisabled = disable;
	}
	
	/**
	 * Retrieve the level setting for the specified logger, from the runtime levels if any are set,
	 * otherwise from the config properties (returning null if the LogManager has a level for it).
	 * If none is set for this particular logger, try its parent, up to com.ibm.bbp.
	 * If no level setting is found up the parent chain then we will return null
	 * since the effective level of the logger will be inherited from its parent.
	 * Also returns null if the logger already exists.
	 * 
	 * Note that levels must fully qualify a logger name or they will not apply.
	 * 
	 * @param String loggerName
	 * @return Level
	 */
	protected static synchronized Level getLevel(String loggerName) {

		// A logger that already exists keeps whatever level it has. Levels from here are only
		// handed out for loggers not yet created.
		if (LogManager.getLogManager().getLogger(loggerName) != null) {
			debug("logger '" + loggerName + "' already exists - getLevel returning null");
			return null;
		}
		
		// Any runtime level at all switches off the LogManager and config-file lookups for every
		// logger, not just the ones named. Runtime keys are bare logger names, without the
		// ".level" suffix that config keys carry.
		if (!runtimeLevelProperties.isEmpty()) {
			// check the runtime level settings
			String levelProp = runtimeLevelProperties.getProperty(loggerName);
			if (levelProp != null) {
				debug("runtime level for logger '" + loggerName +  "': " + levelProp);
				try {
					// An unparseable runtime level is treated as unset, and the parent walk below
					// continues.
					return Level.parse(levelProp);
				} catch (Exception e) {
					debug(e);
				}
			}
		} else {
			//look for a level in the actual LogManager
			String lmLevel = LogManager.getLogManager().getProperty(loggerName + ".level");
			// Returning null without walking to the parent leaves the level to the LogManager's
			// own setting for this name.
			if (lmLevel != null) {
				debug("LogManager level for logger '" + loggerName +  "': " + lmLevel + " - getLevel returning null");
				// the LogManager's own level setting applies
				return null;	
			}
			Level level = getConfigLevel(loggerName);
			if (level != null) {
				return level;
			}
		}
		
		// there wasn't a level set for this particular logger
		// but we should also check the parent
		// unless we are at the top already
		if (!loggerName.equals("com.ibm.bbp")) {	
			int lastDot = loggerName.lastIndexOf('.');	
			if (lastDot != -1) {
				String parentName = loggerName.substring(0, lastDot);
				debug("no level settings found - try parent '" + parentName + "'");
				return getLevel(parentName);
			}
		}
		
		debug("no level settings available - getLevel returning null");
		// at this point we haven't found any level settings for this logger
		return null;
	}
	
	/**
	 * Determine the level configuration for properties in BBPLogger's bbpLoggerProperties.
	 * 
	 * @param loggerName
	 * @return Level calculated from config properties
	 */
	private static Level getConfigLevel(String loggerName) {
		//look for a level in the config files
		String logSetting = bbpLoggerProperties.getProperty(loggerName + ".level");
		if (logSetting != null) {
			debug("config level for logger '" + loggerName + "': " + logSetting);
			try {
				// An unparseable value is treated as unset.
				return Level.parse(logSetting);
			} catch (Exception e) {
				debug(e);
			}
		}
		return null;
	}
	
	public static void logToStream(OutputStream stream) {	
		// Only the first non-null stream is kept, and later calls are ignored. If the com.ibm.bbp
		// logger does not exist yet, no handler is added here, but getStreamHandler can still
		// build one from the stored stream.
		if (outStream == null) {
			if (stream != null) {
				debug("adding output stream");
				outStream = stream;
				Logger parentLogger = LogManager.getLogManager().getLogger("com.ibm.bbp");
				if (parentLogger != null) {
					debug("parent logger exists, adding stream handler");
					Handler streamHandler = new StreamHandler(stream, new BBPFormatter());
					streamHandler.setLevel(BBP_HANDLER_TRACE_LEVEL);
					parentLogger.addHandler(streamHandler);
				}
			}
		} else {
			debug("output stream already set");
		}
	}
	
	/**
	 * Make and return default trace file handler for installation types.
	 * 
	 * @return BBP trace log file handler
	 */
	protected static Handler getTraceHandler() {
		// Returns null when handlers are disabled or no pattern is configured, so the caller gets
		// no trace file handler.
		if (!handlersDisabled) {
			debug("creating trace file handler");
			// use global handler pattern
			String pattern = getProperty(BBP_TRACEHANDLER_PATTERN_PROP, null);
			if (pattern == null) {
				debug(BBP_TRACEHANDLER_PATTERN_PROP + " not found - getTraceHandler returning null");
				// without a configured pattern we have nowhere to log
				return null;
			}
			pattern = OSUtils.resolve(pattern);
			makeLogDir(pattern);
	
			int count = DEFAULT_JAVA_COUNT;
			int limit = DEFAULT_JAVA_LIMIT;
			boolean append = DEFAULT_JAVA_APPEND;
	
			// use BBP defaults for count and limit
			String prop = getProperty(BBP_TRACEHANDLER_COUNT_PROP, DEFAULT_BBP_HANDLER_COUNT);
			if (prop != null) {
				// A non-numeric count throws NumberFormatException, which the IOException catch
				// below does not handle. The null check only matters under overrides, where
				// getProperty can return null.
				count = Integer.parseInt(prop);
			}
			prop = getProperty(BBP_TRACEHANDLER_LIMIT_PROP, DEFAULT_BBP_HANDLER_LIMIT);
			if (prop != null) {
				// The limit is parsed as an int, so values above Integer.MAX_VALUE fail to parse.
				limit = Integer.parseInt(prop);
			}
			
			prop = getProperty(BBP_TRACEHANDLER_APPEND_PROP, DEFAULT_BBP_HANDLER_APPEND);
			if (prop != null) {
				append = Boolean.parseBoolean(prop);
			}
			
			// The trace handler takes every level; the log handler below takes only CONFIG and
			// above.
			Level level = BBP_HANDLER_TRACE_LEVEL;
			
			try {
				BBPTraceHandler handler = new BBPTraceHandler(pattern, limit, count, append);
				handler.setFormatter(new BBPTraceFormatter());
				handler.setLevel(level);
				debug("created BBPTraceHandler with args: pattern="+pattern +", limit="+limit+", count="+count+", append="+append);
				return handler;
			} catch (IOException ioe) {
				debug("caught exception creating handler - trace handler is null");
				debug(ioe);
				return null;
			}
		} else {
			return null;
		}
	}
	
	
	/**
	 * Make and return a stream handler for the output stream set with logToStream.
	 * 
	 * @return Stream handler, or null if no output stream is set
	 */
	protected static Handler getStreamHandler() {
		if (outStream != null) {
			// Each call makes a new handler on the same shared stream.
			Handler streamHandler = new StreamHandler(outStream, new BBPFormatter());
			streamHandler.setLevel(BBP_HANDLER_TRACE_LEVEL);
			return streamHandler;
		} else {
			return null;
		}
	}
	
	/**
	 * Make and return default log file handler for installation types.
	 * 
	 * @return BBP log file handler
	 */
	protected static Handler getLogHandler() {
		
		// Returns null under the same conditions as getTraceHandler.
		if (!handlersDisabled) {
			debug("creating log file handler");
			// use global handler pattern
			String pattern = getProperty(BBP_HANDLER_PATTERN_PROP, null);
			if (pattern == null) {
				debug(BBP_HANDLER_PATTERN_PROP + " not found - getLogHandler returning null");
				// without a configured pattern we have nowhere to log
				return null;
			}
			pattern = OSUtils.resolve(pattern);
			makeLogDir(pattern);

			int count = DEFAULT_JAVA_COUNT;
			int limit = DEFAULT_JAVA_LIMIT;
			boolean append = DEFAULT_JAVA_APPEND;

			// use BBP defaults for count and limit
			String prop = getProperty(BBP_HANDLER_COUNT_PROP, DEFAULT_BBP_HANDLER_COUNT);
			if (prop != null) {
				// Same parsing rules as the trace handler: non-numeric values throw
				// NumberFormatException, and null only comes from overrides.
				count = Integer.parseInt(prop);
			}
			prop = getProperty(BBP_HANDLER_LIMIT_PROP, DEFAULT_BBP_HANDLER_LIMIT);
			if (prop != null) {
				limit = Integer.parseInt(prop);
			}
			
			prop = getProperty(BBP_HANDLER_APPEND_PROP, DEFAULT_BBP_HANDLER_APPEND);
			if (prop != null) {
				append = Boolean.parseBoolean(prop);
			}
			
			Level level = BBP_HANDLER_LOG_LEVEL;
			
			try {
				BBPHandler handler = new BBPHandler(pattern, limit, count, append);
				handler.setFormatter(new BBPFormatter());
				handler.setLevel(level);
				debug("created BBPHandler with args: pattern="+pattern +", limit="+limit+", count="+count+", append="+append);
				return handler;
			} catch (IOException ioe) {
				debug("caught exception creating handler - log handler is null");
				debug(ioe);
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Gets value (log pattern, etc) from the override properties if they have been
	 * set.  Otherwise looks in LogManager
	 * for a value (which would be set if running with the logging.properties file), then
	 * bbpLoggerProperties (from com.ibm.bbp.util.logging.config.file prop or classpath)
	 * and finally returns the provided default value if no other value can be found.
	 * 
	 * @param String property
	 * @param String defaultValue - value to return if one cannot be found in BBPLoggerConfig
	 * @return String property value
	 */
	private static String getProperty(String property, String defaultValue) {
		// While overrides are set they are the only source: a key missing from them yields null,
		// not the caller's default. With overrides holding only a pattern, a handler gets count 1,
		// limit 0 and append false from the DEFAULT_JAVA values.
		if (configOverrideProperties != null) {
			String logSetting = configOverrideProperties.getProperty(property);
			if (logSetting != null) {
				debug("config override value for " + property + ": " + logSetting);
				return logSetting;
			} else {
				// when overrides are set, no other source or default is used
				return null;
			}
		} else {
			String logSetting = LogManager.getLogManager().getProperty(property);
			if (logSetting != null) {
				debug("LogManager value for " + property + ": " + logSetting);
				return logSetting;
			}
			logSetting = bbpLoggerProperties.getProperty(property);
			if (logSetting != null) {
				debug("config value for " + property + ": " + logSetting);
				return logSetting;
			} else {
				debug("default value for " + property + ": " + defaultValue);
				return defaultValue;
			}
		}
	}
	
	/**
	 * Make the directory for the log file if it does not already exist.
	 * The %h and %t tokens are replaced by the user home and java tmp dirs.
	 * 
	 * @param String pattern resolved pattern for the log file name
	 */
	private static void makeLogDir(String pattern) {
		
		final String userHome = System.getProperty("user.home").replaceAll("\\\\", "/");
		final String javaIoTmpdir = System.getProperty("java.io.tmpdir").replaceAll("\\\\", "/");
		pattern = pattern.replace("%h", userHome);
		pattern = pattern.replace("%t", javaIoTmpdir);
		
		String logFileDirPath = pattern;
		// A pattern with no '/' after expansion has no directory part, so nothing is created.
		if (pattern.indexOf('/') == (-1)) {
			return;
		}

		logFileDirPath = pattern.substring(0, pattern.lastIndexOf('/'));
		final File logFileDir = new File(logFileDirPath);
		if (logFileDir == null) {
			debug("logFileDir is null for path: " + logFileDirPath);     
		} else if (logFileDir.exists()) {
			debug("logFileDir exists for path: " + logFileDirPath);
			if (!logFileDir.isDirectory()) {
				debug("logFileDir is not a directory for path: " + logFileDirPath);
			}
		} else {
			debug("making directory: " + logFileDirPath);
			logFileDir.mkdirs();
		}
	}
	
	/**
	 * Writes to the optional debug file
	 * @param String debugLine line to be written out if debug is enabled
	 */
	protected static void debug(String debugLine) {
		
		if (debug) {
			DEBUG_FILE.println(debugLine);
		}
	}
	
	/**
	 * Writes a stack trace to the optional debug file
	 * @param Exception e with stack trace to be written out if debug is enabled
	 */
	protected static void debug(Exception e) {
		
		if (debug) {
			e.printStackTrace(DEBUG_FILE);
		}
	}
	
	/**
	 * Writes a Properties to the optional debug file.
	 * @param Properties props to be written out if debug is enabled
	 */
	private static void debug(Properties props) {
		
		if (debug) {
			final Iterator iter = props.keySet().iterator();
			while (iter.hasNext()) {
				final String element = (String) iter.next();
				DEBUG_FILE.println("\t" + element + "=" + props.getProperty(element));
			}
		}
	}
	
	private static void identifyJVM() {
		
		debug("***begin identify JVM");
		debug("current stack: ");
		StackTraceElement[] stackFrames = Thread.currentThread().getStackTrace();
		for (int i=0; i< stackFrames.length; i++) {
			StackTraceElement ste = stackFrames[i];
			debug("\t" + ste);
		}
		
		String prop = System.getProperty("java.class.path");
		if (prop != null) {
			debug("java.class.path: " + prop);			
		}
		
		prop = System.getProperty("user.dir");
		if (prop != null) {
			debug("user.dir: " + prop);			
		}
		debug("***end identify JVM");
	}

	protected static synchronized void setConfigLevel(String loggerName, String level) {

		if (bbpLoggerProperties.get(loggerName + ".level") != null) {
			debug("existing config level for '" + loggerName + "': " + bbpLoggerProperties.get(loggerName + ".level")); 
		}
		debug("setting config level for '" + loggerName + "' to: " + level);
		// Only loggers created after this call pick up the level, since getLevel returns null for
		// existing loggers. While any runtime levels are set, this value is not consulted.
		bbpLoggerProperties.put(loggerName + ".level", level);
	}
	
	protected static synchronized void setRuntimeConfigLevels(Properties levels) {
		debug("reset runtime level properties");
		// Replaces the runtime levels rather than merging them. An empty set turns the runtime
		// lookup off and restores the LogManager and config-file levels.
		runtimeLevelProperties.clear();
		runtimeLevelProperties.putAll(levels);
		debug("new runtime levels:");
		debug(levels);
	}
	
	protected static boolean isDebug() {
		return debug;
	}

	/**
	 * Property overrides set here take precedence over all other handler config.
	 * 
	 * @param configProps config override Properties
	 */
	public static void overrideLoggingHandlerConfig(Properties configProps) {
		debug("config override properties:");
		debug(configProps);
		// Kept as given, not copied, so later changes to configProps are seen. Passing null turns
		// overrides off.
		configOverrideProperties = configProps;
	}
	
	/**
	 * Command line entry point for printing out some debugging info.
	 * 
	 * @param String[] args
	 */
	public static void main(String[] args) {
		System.out.println("For logger debug, create a file named bbplogging.debug in " + System.getProperty("java.io.tmpdir", "/tmp"));
		System.out.println("On startup, a file named bbploggingdebug<timestamp>.log will get created in " + System.getProperty("java.io.tmpdir", "/tmp"));
	}
}
