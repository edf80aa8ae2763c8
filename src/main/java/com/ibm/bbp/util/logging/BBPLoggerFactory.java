package com.ibm.bbp.util.logging;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * This Factory is responsible for getting BBP Loggers.
 */
public class BBPLoggerFactory
{
    /** this is the name of the parent logger for all BBP loggers */
    protected static final String BBP_PARENT_LOGGER_NAME = "com.ibm.bbp";

    /** this is the name assigned to the default bbp logger */
    private static final String DEFAULT_BBP_LOGGER_NAME = "BBP_DEFAULT_LOGGER";
    
    /** 
     * indicates if the trace handler has already been set up on the parent
     * logger
     */
    private static boolean traceEnabled = false;

    /**
     * this list keeps track of the names of all of the BBP loggers. This is
     * used to reset the logging levels when new ones are set.
     */
    private static ArrayList<String> loggerNames = new ArrayList<String>();

    /**
     * no instantiation allowed
     *
     */
    private BBPLoggerFactory()
    {
        // empty
    }

    /**
     * This initializes the parent logger for all BBP loggers. It is called
     * before getting or adding a Logger in order to ensure the parent logger
     * is created.
     */
    private static synchronized void initParentLogger()
    {
        // get the parent logger first
        if(LogManager.getLogManager().getLogger(BBP_PARENT_LOGGER_NAME) == null)
        {
            // The parent is built only while no logger of that name is registered; the method is
            // synchronized so concurrent first calls create and register it once.
            BBPLoggerConfig.debug("creating parent logger '" + BBP_PARENT_LOGGER_NAME + "'");
            BBPLogger parentLogger = new BBPLogger(BBP_PARENT_LOGGER_NAME);
            
            // the parent of the parent logger is the root logger
            parentLogger.setParent(LogManager.getLogManager().getLogger(""));
            
            // set parent level
            Level level = BBPLoggerConfig.getLevel(BBP_PARENT_LOGGER_NAME);
            if(level != null)
                parentLogger.setLevel(level, false);

            // useParentHandlers
            if(!BBPLoggerConfig.getFileHandlersDisabled())
            {
                // bbp handler(s) are added to the parent
                BBPLoggerConfig.debug("setting useParentHandlers to false");
                // With file handlers enabled, records stop at the BBP handlers and are not also
                // passed to the root logger's handlers. With them disabled, BBP output goes only
                // through the root logger's handlers.
                parentLogger.setUseParentHandlers(false);
            }
            else
                BBPLoggerConfig.debug("letting useParentHandlers default to true");
            
            // add the file handlers
            Handler logHandler = BBPLoggerConfig.getLogHandler();
            // A null handler means none is configured and nothing is added. The same applies to
            // the stream handler below.
            if(logHandler != null)
                parentLogger.addHandler(logHandler);
            
            Handler streamHandler = BBPLoggerConfig.getStreamHandler();
            if(streamHandler != null)
                parentLogger.addHandler(streamHandler);
            
            // add it to the logmanager 
            LogManager.getLogManager().addLogger(parentLogger);
            
            // debug the effective level
            if(BBPLoggerConfig.isDebug())
            {                
                // A level set directly on the parent is already shown by the logger details. Only
                // an inherited level needs resolving here.
                if(parentLogger.getLevel() == null)
                {
                    // Resolves the level from the nearest ancestor that has one, which is normally
                    // the root logger.
                    BBPLoggerConfig.debug("effective level for parent: " +
                        getEffectiveLevel(parentLogger));
                }                
            }
            
            // add trace handler if necessary
            if(parentLogger.isLoggable(Level.FINE))
                addTraceHandler();
            
            // keep track of logger names so we can easily get at them to
            // reset levels - loggerNames is static
            loggerNames.add(BBP_PARENT_LOGGER_NAME);
            
            // Dumps every logger the LogManager knows of once the BBP tree exists, so the starting
            // hierarchy can be read from the debug output.
            if(BBPLoggerConfig.isDebug())
            {
                BBPLoggerConfig.debug("***begin all logger details"); //$NON-NLS-1$
                BBPLoggerConfig.debug(getAllLoggerDetails());
                BBPLoggerConfig.debug("***end all logger details"); //$NON-NLS-1$ 
            }
        }
    }
    
    /**
     * This is used internally both to initialize
     * the parent logger and to add the BBP trace handler if necessary for
     * loggers requested with FINE level. It adds the trace handler if it does
     * not already exist.
     */
    protected static synchronized void addTraceHandler()
    {
        // add trace handler to parent if necessary
        if(!traceEnabled)
        {
            // The parent is looked up in the LogManager, so it must already be registered.
            // initParentLogger calls this only after addLogger.
            Handler traceHandler = BBPLoggerConfig.getTraceHandler();
            if(traceHandler != null)
                LogManager.getLogManager().getLogger(BBP_PARENT_LOGGER_NAME).addHandler(traceHandler);
            
            // Set even when no trace handler is configured, so a null result is never requested
            // again. Later FINE loggers then add nothing.
            traceEnabled = true;
        }
    }
    
    /**
     * Gets the BBPLogger with the given name, creating it if necessary.
     * 
     * @param loggerName name of the logger
     * @param resourceBundle name of the resource bundle, may be null
     * @return BBPLogger
     */
    public static synchronized BBPLogger getLogger(String loggerName, String resourceBundle)
    {
        // init the parent logger
        initParentLogger();
        
        // This stays null when the name is already taken by a plain Logger. The fallback at the
        // end of the method handles that case.
        BBPLogger bbpLogger = null;
        
        Logger logger = LogManager.getLogManager().getLogger(loggerName);
        if(logger == null)
        {
            BBPLoggerConfig.debug("get new logger '" + loggerName + "' with bundle: " + resourceBundle);
            if(resourceBundle != null)
            {
                try
                {
                    // If the bundle cannot be loaded, the logger is still created, just without a
                    // bundle, instead of failing the caller.
                    bbpLogger = new BBPLogger(loggerName, resourceBundle);
                }
                catch(MissingResourceException mre)
                {
                    BBPLoggerConfig.debug(mre);
                    bbpLogger = new BBPLogger(loggerName);
                }
            }
            else
                bbpLogger = new BBPLogger(loggerName);
            
            // set the logger level if configured. this is necessary in the
            // case of run time level changes   
            Level level = BBPLoggerConfig.getLevel(loggerName);
            // A level stored by setLoggingLevel or setLoggingLevels before the logger existed is
            // applied here on creation.
            if(level != null)
                bbpLogger.setLevel(level);
            
            // Registering sets the parent from the dotted name. isLoggable below therefore sees
            // any inherited FINE level, so this must come first.
            LogManager.getLogManager().addLogger(bbpLogger);
            
            if(bbpLogger.isLoggable(Level.FINE))
                addTraceHandler();
            
            // A name that contains "com.ibm.bbp" anywhere counts as in the namespace. Other names
            // are re-parented under the BBP parent so they use its level and handlers rather than
            // the root's.
            if(loggerName.indexOf(BBP_PARENT_LOGGER_NAME) == -1)
            {
                BBPLoggerConfig.debug("logger not in BBP namespace - setting '" + 
                    BBP_PARENT_LOGGER_NAME + "' as parent");
                // This runs after addLogger, because adding assigns the parent from the name and
                // would replace a parent set earlier.
                LogManager.getLogManager().getLogger(loggerName).setParent(LogManager.getLogManager().getLogger(BBP_PARENT_LOGGER_NAME));
            }
                        
            // keep track of logger names so we can easily get at them to
            // reset levels - loggerNames is static
            loggerNames.add(loggerName);
            
            if(level == null && BBPLoggerConfig.isDebug())
            {
                BBPLoggerConfig.debug("effective level for logger '" + loggerName + 
                    "': " + getEffectiveLevel(bbpLogger));  
            }
            
            if(BBPLoggerConfig.isDebug())
            {                
                BBPLoggerConfig.debug("current logger names: "); //$NON-NLS-1$
                BBPLoggerConfig.debug(loggerNames.toString());
            }
        }
        else
        {
            // An existing BBPLogger is returned as-is. Its level is not re-read from the
            // configuration.
            if(logger instanceof BBPLogger)
                bbpLogger = (BBPLogger)logger;
            else
            {
                // this is an error case - there is already a Logger mapped to
                // the name we're trying to get but it's not one of our
                // BBPLoggers.
                BBPLoggerConfig.debug("non-BBPLogger already exists for logger '" + 
                    loggerName + "'");
                // No BBPLogger can be registered under a name that is already taken. The fallback
                // below supplies one instead.
                BBPLoggerConfig.debug("existing logger details:");
                BBPLoggerConfig.debug(getLoggerDetails(loggerName));
            }
        }
        
        // return a default bbp logger if none was available
        if(bbpLogger == null)
        {
            // If the parent name itself is held by a non-BBP logger, calling getLogger() would
            // loop back here forever. A fixed child logger is used instead.
            if(loggerName.equals(BBP_PARENT_LOGGER_NAME))
            {
                // the parent name is mapped to a non-BBP logger, so a
                // 'BBP_DEFAULT_LOGGER' child of it is returned instead
                BBPLogger defaultLogger = null;
                // The default logger is created once and reused on later calls.
                Logger curLogger = LogManager.getLogManager().getLogger(DEFAULT_BBP_LOGGER_NAME);
                if(curLogger == null)
                {
                    BBPLoggerConfig.debug("get new logger '" + DEFAULT_BBP_LOGGER_NAME + "' with bundle: null");
                    defaultLogger = new BBPLogger(DEFAULT_BBP_LOGGER_NAME);
                    LogManager.getLogManager().addLogger(defaultLogger);
                    // "BBP_DEFAULT_LOGGER" has no dots, so adding it makes it a child of the root.
                    // It is then moved under the parent name explicitly.
                    LogManager.getLogManager().getLogger(DEFAULT_BBP_LOGGER_NAME).setParent(LogManager.getLogManager().getLogger(BBP_PARENT_LOGGER_NAME));
                }
                else
                    defaultLogger = (BBPLogger)curLogger;
                
                BBPLoggerConfig.debug("parent logger not available - " +
                    "returning default bbp logger");
                bbpLogger = defaultLogger;
            }
            else
            {
                BBPLoggerConfig.debug("bbpLogger is null - returning parent logger");
                // For any other name held by a non-BBP logger, the BBP parent logger is returned.
                bbpLogger = getLogger();
            }
        }
        
        return (bbpLogger);
    }
    
    /**
     * Gets the BBPLogger with the given name and no resource bundle.
     * 
     * @param loggerName name of the logger
     * @return BBPLogger
     */
    public static BBPLogger getLogger(String loggerName)
    {
        // A null bundle means a new logger is created without a resource bundle.
        return(getLogger(loggerName, null));
    }
    
    /**
     * Gets the BBP parent logger.
     * 
     * @return BBPLogger
     */
    public static BBPLogger getLogger()
    {
        // Reaches the parent through the general path, so the same fallbacks apply when the parent
        // name is held by a non-BBP logger.
        return(getLogger(BBP_PARENT_LOGGER_NAME, null));
    }
    
    /**
     * Adds the given logger to the LogManager and applies its configured level.
     * 
     * @param logger the logger to add
     */
    public static synchronized void addLogger(BBPLogger logger)
    {
        initParentLogger();
        
        BBPLoggerConfig.debug("adding logger '" + logger.getName() + "'");
        
        // keep track of logger names so we can easily get at them to
        // reset levels - loggerNames is static
        loggerNames.add(logger.getName());
        
        // set the logger level to the configured level (null if not
        // configured)
        Level configLevel = BBPLoggerConfig.getLevel(logger.getName());
        // A null configured level clears any level already on the logger, so it inherits from its
        // parent.
        logger.setLevel(configLevel);
        
        LogManager.getLogManager().addLogger(logger);
        
        // if the logger is not in the BBP namespace, assign the parent logger
        // as its parent to avoid the logger becoming a root of a tree.
        if(logger.getName().indexOf(BBP_PARENT_LOGGER_NAME) == -1)
        {
            BBPLoggerConfig.debug("logger not in BBP namespace");
            logger.setParent(LogManager.getLogManager().getLogger(BBP_PARENT_LOGGER_NAME));
        }
        
        if(BBPLoggerConfig.isDebug())
        {            
            if(logger.getName() != null)
                BBPLoggerConfig.debug(getLoggerDetails(logger.getName()));            
            
            // Prints the level actually in force, which is the logger's own level or the nearest
            // ancestor's.
            BBPLoggerConfig.debug("effective level: " +
                getEffectiveLevel(logger));
        }

    }
    
    /**
     * Sets the logging level for the logger with the specified name and Level.
     * The logging level should only be set with the Level enumerations defined
     * by java.util.logging. The change will take effect immediately and will
     * persist until manually changed or until runtime levels are set by a call
     * to setLoggingLevels(String).
     * 
     * If only one logger's level is changed 
     * at a time and later reset using setLoggingLevels(String), it is possible
     * for previously set individual levels to be overwritten by the 
     * setLoggingLevels method. This is because these levels are added as a
     * batch to the configuration. Therefore, the best way to use these methods
     * is to set the levels using either one or the other method.
     * 
     * @param loggerName
     * @param level
     */
    public static void setLoggingLevel(String loggerName, Level level)
    {
        // first try to set the level in any existing logger(s)
        Logger logger = LogManager.getLogManager().getLogger(loggerName);
        // A logger that does not exist yet only gets the configuration entry. getLogger applies
        // that entry when it creates the logger.
        if(logger != null)
        {            
            // debug the current and new levels
            BBPLoggerConfig.debug("existing logger level for '" + 
                loggerName + "': " + logger.getLevel() + "\n" +
                "setting logger level for '" + loggerName + "' to: " + 
                level);
            
            // update the level
            logger.setLevel(level);
        }

        // in any case update the Config
        BBPLoggerConfig.setConfigLevel(loggerName, level.getName());
    }
    
    /**
     * Sets the logging level for the logger with the specified name to the 
     * Level that corresponds with the specified String. Valid levels are
     * defined by java.util.logging.Level.parse.
     * 
     * @param loggerName
     * @param level
     * @throws BBPException If the level isn't valid according to java.util.Level
     */
    public static void setLoggingLevel(String loggerName, String level) throws BBPException
    {
        try
        {
            // Level.parse accepts standard names such as "FINE" and integer values such as "500".
            setLoggingLevel(loggerName, Level.parse(level));
        }
        catch(IllegalArgumentException iae)
        {
            throw new BBPException("Level not valid", iae);
        }
    }
    
    /**
     * Sets the logging levels for any loggers that have already been loaded.
     * Levels are only set directly on existing loggers that are BBPLoggers;
     * all specified levels are stored in the configuration.
     * 
     * The change will take effect immediately and will
     * persist until manually changed or until this method is called again.
     * 
     * The levelString parameter is a list of name/value pairs representing 
     * logger names and their associated logger levels. For example,
     * <code>com.ibm.bbp=FINE;koala.bbp=SEVERE;</code>
     * 
     * If only one logger's level is changed 
     * at a time and later reset using this method, it is possible
     * for previously set individual levels to be overwritten. 
     * <code>setLoggingLevels</code> overwrites all
     * existing levels that are specified. Therefore, the best way to use these methods
     * is to set and reset the levels using either one or the other method.
     * 
     * @param levelString
     * @throws BBPException if the levelString is invalid
     */
    public static synchronized void setLoggingLevels(String levelString) throws BBPException
    {
        BBPLoggerConfig.debug("logging levels String: " + levelString);
        
        // parse the list - if there's a problem, don't continue
        Hashtable<String, Level> levels = parseLevelString(levelString);
        // Validation happens before resetLevels, so an invalid string leaves all current levels
        // unchanged.
        if(levels == null)
        {
            BBPLoggerConfig.debug("levelString is not valid");
            throw new BBPException(new BBPMessage("Level string is not valid"));
        }

        // reset current runtime levels
        resetLevels();
        
        // used to store the new levels, and later set them in the config
        Properties runtimeLevels = new Properties();
        
        // update levels for existing logger(s)
        Iterator<String> iter = levels.keySet().iterator();
        while(iter.hasNext())
        {
            String loggerName = iter.next();
            Level level = levels.get(loggerName);
            
            // for each existing BBP logger, set the level
            Logger logger = LogManager.getLogManager().getLogger(loggerName);
            // Loggers that are not BBPLoggers keep their level. Their entry is still stored in the
            // configuration below.
            if(logger != null && logger instanceof BBPLogger)
            {                
                // debug the level
                BBPLoggerConfig.debug("setting level for existing logger '" + 
                    loggerName + "' to " + level.getName());
                
                // update the level
                ((BBPLogger)logger).setLevel(level);
            }

            // set all levels in the config so that any loggers created
            // later will have their levels set from the config.
            runtimeLevels.put(loggerName, level.getName());
        }

        // reset the Config levels to the new levels
        BBPLoggerConfig.setRuntimeConfigLevels(runtimeLevels);
    }
    
    /**
     * Parses a string of name=level pairs separated by ';'.
     * 
     * @param levelString
     * @return the parsed levels, or null if the string is not valid
     */
    private static Hashtable<String, Level> parseLevelString(String levelString)
    {
        Hashtable<String, Level> logProps = new Hashtable<String, Level>();
        
        // split drops trailing empty strings, so a final ';' is allowed. Example:
        // "com.ibm.bbp=FINE;koala.bbp=SEVERE;" gives two entries. An empty pair in the middle,
        // such as "a=FINE;;b=INFO", makes the whole string invalid. An empty levelString is also
        // invalid.
        String[] propPairs = levelString.split(";");
        for(int i = 0; i < propPairs.length; i++)
        {
            // "a=b=c" gives three parts, and "a=" gives one, because the trailing empty part is
            // dropped. Both make the string invalid.
            String[] levelParts = propPairs[i].split("=");
            
            // there should be only two elements, so if there are more, 
            // discontinue processing
            if(levelParts.length != 2)
                return(null);
                
            // "=FINE" splits into two parts with an empty name and is rejected below.
            String loggerName = levelParts[0];
            String levelValue = levelParts[1];
            
            // if there is no logger name, return null
            if(loggerName.length() == 0)
                return(null);
            
            try
            {
                Level level = Level.parse(levelValue);
                
                // If a name repeats, the later level replaces the earlier one.
                logProps.put(loggerName, level);
            }
            catch(Exception e)
            {
                BBPLoggerConfig.debug(e);
                // One unparsable level rejects the whole string, and no partial map is returned.
                return(null);
            }
        }
        
        return(logProps);
    }
    
    /**
     * Resets the level for all BBP loggers that exist in the LogManager. 
     */
    private static void resetLevels()
    {
        BBPLoggerConfig.debug("resetting levels for all known BBP loggers that exist in LogManager");
        
        // Every tracked logger is cleared, so loggers left out of a new level string fall back to
        // inheriting their parent's level.
        Iterator<String> iter = loggerNames.iterator();
        while(iter.hasNext())
        {
            String loggerName = iter.next();
            
            Logger logger = LogManager.getLogManager().getLogger(loggerName);
            if(logger != null)
            {
                BBPLoggerConfig.debug("resetting level for '" + loggerName + "'");
                // A null level means the logger inherits the level of its nearest ancestor.
                logger.setLevel(null);
            }
        }
    }
    
    /**
     * get effective level for the logger
     * @param logger
     * @return name of the level set on the logger or its nearest ancestor,
     *         or null if none is set
     */
    public static String getEffectiveLevel(Logger logger)
    {
        // Reached past the root logger: no logger in the chain has a level.
        if(logger == null)
            return null;
        
        Level level = logger.getLevel();
        // Example: a child with no level under a parent set to FINE gives "FINE".
        if(level == null)
            return getEffectiveLevel(logger.getParent());
        else
            return level.getName();
    }
    
    /**
     * Collects details of all loggers known to the LogManager, grouped by
     * their relation to BBP.
     * @return string representation of all logger details
     */
    private static String getAllLoggerDetails()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("BBP parent logger:\n"); //$NON-NLS-1$
        sb.append(getLoggerDetails(BBP_PARENT_LOGGER_NAME));
        
        Enumeration<String> loggerNames;
        String loggerName;
        
        Vector<String> nonBBPLoggers = new Vector<String>();
        Vector<String> nonNamespaceLoggers = new Vector<String>();
        
        // add bbp namespace logger details to buffer; collect loggers outside
        // the namespace whose parent is the bbp parent logger, and all other
        // loggers, into separate vectors
        sb.append("BBP namespace loggers:\n"); //$NON-NLS-1$
        loggerNames = LogManager.getLogManager().getLoggerNames();
        while(loggerNames.hasMoreElements())
        {
            loggerName = loggerNames.nextElement();
            // skip the parent logger, already appended
            if(loggerName.equals(BBP_PARENT_LOGGER_NAME))
                continue;
            Logger logger = LogManager.getLogManager().getLogger(loggerName);
            if(logger == null)
                continue;
            
            // The namespace test is the same "contains" check used when re-parenting loggers.
            if(loggerName.indexOf(BBP_PARENT_LOGGER_NAME) != -1)
                sb.append(getLoggerDetails(loggerName));
            else
            {
                Logger parent = logger.getParent();
                // These are loggers outside the namespace that were re-parented under the BBP
                // parent.
                if(parent != null && parent.getName().equals(BBP_PARENT_LOGGER_NAME))
                    nonNamespaceLoggers.add(loggerName);
                else
                    nonBBPLoggers.add(loggerName);
            }
        }
        
        // append bbp loggers not in namespace
        if(nonNamespaceLoggers.size() > 0)
        {
            sb.append("BBP loggers not in namespace:\n"); //$NON-NLS-1$
            Iterator<String> iter = nonNamespaceLoggers.iterator();
            while(iter.hasNext())
            {
                loggerName = iter.next();
                sb.append(getLoggerDetails(loggerName));
            }
        }
        
        // append any other loggers
        if(nonBBPLoggers.size() > 0)
        {
            sb.append("non-BBP loggers:\n"); //$NON-NLS-1$
            Iterator<String> iter = nonBBPLoggers.iterator();
            while(iter.hasNext())
            {
                loggerName = iter.next();
                sb.append(getLoggerDetails(loggerName));
            }
        }
        
        return(sb.toString());
    }
    
    /**
     * formats details for the logger into a string 
     * @param loggerName
     * @return string representation of the logger details, suitable for printing
     */
    private static String getLoggerDetails(String loggerName)
    {
        StringBuffer sb = new StringBuffer();
        Logger curLogger = LogManager.getLogManager().getLogger(loggerName);
        if(curLogger == null)
            return("\tname: " + loggerName + " (no longer available)\n");
        // The root logger's name is "", which is shown as "(root)".
        sb.append("\tname: " + (curLogger.getName().equals("") ? "(root)" : curLogger.getName()) + "\n");
        sb.append("\ttype: " + curLogger.getClass().getName() + "\n");
        sb.append("\tbundle: " + curLogger.getResourceBundleName() + "\n");
        
        // set parent
        Logger parentLogger = curLogger.getParent();
        String parentLoggerName = "";
        if(parentLogger == null)
            parentLoggerName = "(null)";
        else
        {
            parentLoggerName = parentLogger.getName();
            if(parentLoggerName.equals(""))
                parentLoggerName = "(root)";
        }
        sb.append("\tparent: " + parentLoggerName + "\n");
        
        // set level
        Level level = curLogger.getLevel();
        String levelString = "";
        if(level == null)
            levelString = "(null)";
        else
            levelString = level.getName();
        sb.append("\tlevel: " + levelString + "\n");
        
        // add handlers
        sb.append("\thandlers:\n");
        Handler[] handlers = curLogger.getHandlers();
        if(handlers.length > 0)
        {
            for(int i=0;i<handlers.length;i++)
            {
                sb.append("\t\thandler[" + i + "]: " + "\n");
                sb.append("\t\t\tclass: " + handlers[i].getClass() + "\n");
                sb.append("\t\t\tlevel: " + handlers[i].getLevel() + "\n");
                sb.append("\t\t\tformatter: " + handlers[i].getFormatter() + "\n");
            }
        }
        else
            sb.append("\t\t(none)\n");
        
        return(sb.toString());
    }
}
