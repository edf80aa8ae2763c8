/*
 * Gathers the string keys, action names and integer codes that core tasks share, as constants with
 * no behaviour of their own. Since every interface field is implicitly public, static and final, a
 * class that implements this interface, or reads it by name, sees the same values without copying
 * them. Many values here equal one another, so code that looks up a value alone cannot tell which
 * constant produced it.
 */
package com.ibm.saf.coreTasks;

public interface ICoreTasksKeys extends IRuntimeTask {
	/**
	 * These four have no modifiers, but as interface fields they are still public static final
	 * constants that implementors inherit like every other field here.
	 */
	String copyright0 = "Licensed Materials - Property of Example Corp";
	String copyright1 = "5724-S81 ";
	String copyright2 = "(C) Copyright Example Corp 2005,2006  All Rights Reserved.";
	String copyright3 = "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * Carriage return followed by line feed, two characters in that order.
     */
    public static final String CRLF = "\r\n";
    public static final String AGENT_CMD_PREFIX_VERSION = "com.ibm.saf";
    public static final String CUSTOM_VIEWS_FOLDER = "customSolutions";
    public static final String LOG_PLUGINS_FOLDER = "logPlugins";
    
    /**
     * Trace constants: "query" reads levels and "set" changes them, while the three level names
     * follow. WARNING_TRACE_LEVEL has the same value, "warning", as CPU_WARNING_LEVEL below.
     */
    public static final String TRACE_CMD_KEY = "tracecmds";
    public static final String QUERY_TRACE_LEVEL = "query";
    public static final String SET_TRACE_LEVEL = "set";
    public static final String ERROR_TRACE_LEVEL = "error";
    public static final String WARNING_TRACE_LEVEL = "warning";
    public static final String DEBUG_TRACE_LEVEL = "debug";
    
    /**
     * Three CPU level names. CPU_WARNING_LEVEL equals WARNING_TRACE_LEVEL, so only the surrounding
     * key tells the two apart.
     */
    public static final String CPU_ATTENTION_LEVEL = "attention";
    public static final String CPU_WARNING_LEVEL = "warning";
    public static final String CPU_ALARM_LEVEL = "alarm";
	
    /**
     * INSTANCE_TYPE is "type", the same string as TYPE further down, and the three TYPE_ values
     * are the strings that key is paired with here.
     */
    public static final String INSTANCE_TYPE = "type";
    public static final String TYPE_SYSTEM = "type_system";
    public static final String TYPE_IHS = "type_ihs";
    public static final String TYPE_WAS = "type_was"; 
    public static final String INSTANCE_NAME = "inst_name";
    public static final String INSTANCE_PORT = "inst_port";
    public static final String SET_TRACE_LEVELS_OK = "SuccessfulSet";
    public static final String QUERY_TRACE_LEVELS_OK = "SuccessfulQuery";
    
    /**
     * CONTEXT_TYPE pairs with the integer codes that follow, which run from 0 to 5 with no gaps.
     */
    public static final String CONTEXT_TYPE = "contextType";
    /**
     * These codes overlap the component type codes further down, which also run from 0 to 5; for
     * example 2 is CONTEXT_WEB here but DATABASE_TYPE there, so an int alone does not say which
     * set it came from.
     */
    public static final int CONTEXT_ALL = 0;
    public static final int CONTEXT_APP = 1;
    public static final int CONTEXT_WEB = 2;
    public static final int CONTEXT_DB = 3;
    public static final int CONTEXT_CUSTOM = 4;
    public static final int CONTEXT_ALL_WITH_CUSTOM = 5;
    
    /**
     * Key for the list of component servers.
     */ 
    public static final String COMPONENT_LIST = "componentList";
    
    /**
     * WAS_INSTANCE_NAME below is "instanceName", the same string as IHS_INSTANCE_NAME, so both
     * server kinds share one key value.
     */
    public static final String APP_SERVERS = "appServers";
    public static final String WAS = "was";
    public static final String PROFILE = "profile";
    public static final String PROFILE_NAME = "profileName";
    public static final String WAS_INSTANCE_NAME = "instanceName";
    public static final String ADMIN_PORT = "adminPort";
    public static final String APP_PORT = "appPort";
    public static final String VERSION = "version";
    public static final String PLATFORM = "platform";
    
    public static final String WEB_SERVERS = "webServers";
    public static final String IHS = "ihs";
    public static final String INSTALL_PATH = "installPath";
    
  	/**
  	 * Generic connection keys; HOST, PORT and SERVER are lowercase single words, unlike the
  	 * camel-case keys above.
  	 */
  	public static final String SERVER = "server";
  	public static final String HOST  = "host";
  	public static final String RAC = "rac";
  	public static final String PORT = "port";
  	
  	
    public static final String CONSOLE_AGENT = "consoleAgent";
  	
  	
  	public static final String ERRORS = "errors";
  	public static final String MESSAGE = "message";
    
  	public static final String CUSTOM_VIEWS = "customSolutions";
  	public static final String VIEW = "solution";
  	
  	 /**
  	 * Identifies the location of the context for discovery
  	 */
  	public static final String DISCOVERY = "discovery"; 
  	
  	/**
  	 *  Tag which indicates the target IHS instance name
  	 */ 
  	public static final String CONF_SERVER_NAME = "confServerName";
  	
  	/**
  	 * Subtree identifier of an IHS instance
  	 */ 
  	public static final String IHS_INSTANCE = "instance";
  	/**
  	 * Same value as WAS_INSTANCE_NAME, so an "instanceName" key is read the same way for either
  	 * kind.
  	 */
  	public static final String IHS_INSTANCE_NAME = "instanceName";
  	
  	/**
  	 * Lowercase, one-word component names, distinct from the camel-case WEB_SERVERS and
  	 * APP_SERVERS list keys.
  	 */
  	public static final String WEB_SERVER = "webserver";
  	public static final String APPLICATION_SERVER = "applicationserver";
  	
  	/**
  	 * IDS and DB2 below are uppercase, while the key names here are lowercase.
  	 */
  	public static final String DATABASE = "database";
  	public static final String DB2_INST_NAME = "instancename";
  	public static final String DB_NAME = "databasename";
  	
  	public static final String IDS_SERVER_NAME = "servername";
  	
  	public static final String IDS = "IDS";
  	public static final String DB2 = "DB2";
  	
  	
  	/**
  	 * CUSTOM_VIEWS, just above, is "customSolutions", equal to CUSTOM_VIEWS_FOLDER near the top.
  	 */
  	public static final String UID = "uid";
  	public static final String NAME = "name";
  	public static final String COMMENT = "comment";
  	public static final String LOCALE = "locale";
  	
  	public static final String SERVER_NAME = "serverName";
  	
  	 //Default View Definition
  	public static final String CVIEW_DEF = "customsolution-definition";
  	public static final String TYPE = "type";
  	public static final String PING_URL = "pingurl";
  	public static final String RESOURCE_ID = "resource-id";
  	public static final String URL = "url";
  	public static final String SOLUTION_URL = "solutionurl";
  	public static final String FTP = "ftp";
  	public static final String USER_ID = "userid";
  	public static final String PWD_HINT = "pwdhint";
  	/**
  	 * Unlike the lowercase keys around it, this value mixes case and underscores, so it must be
  	 * matched exactly.
  	 */
  	public static final String ER_DEPLOYMENT ="ER_Deployment_Key"; 
  	public static final String AGENT_HASH_ID = "agentHashId";
    
  	// Backup Scheduler
  	public static final String SCHEDULER_ACTION = "action"; 
  	/**
  	 * Backup scheduler actions, sent under SCHEDULER_ACTION, which is "action" just like ACTION
  	 * below.
  	 */
  	public static final String ACTION_CANCEL = "cancel";
    public static final String ACTION_ENABLE = "enable";
    public static final String ACTION_BACKUP = "backupNow";
    public static final String WEB_SERVER_BACKUP = "webserverBackup";
    public static final String APP_SERVER_BACKUP = "appserverBackup";
    /**
     * "status" is also the literal StartupManagerTask compares its action against to build a query
     * instead of a command.
     */
    public static final String ACTION_GET_STATUS = "status";
    public static final String DAYS = "daysToCancel";
    public static final String SOLUTION_NAME = "solutionName";
    public static final String ENABLED_STATE = "enabledState";
    public static final String ACTION_ADD_SCHEDULED_TASK = "addScheduledTask";
    public static final String TASK_XML = "taskXML";
    /**
     * Same value as SCHEDULER_ACTION, so either name gives the same key.
     */
    public static final String ACTION = "action";
	
    // Production Tuning
    public static final String CONSOLE_URI = "consoleURI";
    public static final String CONSOLE_TARGET_WINDOW = "consoleTargetWindow";
    
    // Event Log Monitoring
    public static final String MONITOR_LIST = "monitorList";
    /**
     * Event log monitoring keys and actions. ENABLE and DISABLE are plain verbs, while
     * ACTION_ENABLE above is the same "enable" string under a different name.
     */
    public static final String COMPONENT_TYPE = "componentType";
    public static final String PATTERNS = "patterns";
    public static final String POLLING_INTERVAL = "pollingInterval";
    public static final String ENABLE = "enable";
    public static final String DISABLE = "disable";
    public static final String REMOVE = "remove";
    public static final String GET_EVENT_MONITOR_SETTINGS = "getEventMonitorSettings";
    public static final String GET_ALL_MONITORING_SETTINGS = "getAllMonitoringSettings";
    public static final String SEND_TEST_EMAILS = "sendTestEmails";
    public static final String CLEAR_PATTERNS = "clearPatterns";
    public static final String XML_STRING = "MrXMLEventString";
    public static final String MIDDLEWARE_IDENTIFIER = "middlewareIdentifier";
    public static final String LOG_FILE_NAME = "logFileName";
    public static final String ADAPTER_FILE_NAME = "adapterFileName";
    public static final String SMTP_SERVER_NAME = "smtpServerName";
    public static final String SMTP_PORT = "smtpPort";
    public static final String EMAIL_LIST = "emailList";
    public static final String CONSOLE_HOST = "consoleHost";
    public static final String REPRESENTED_LOCALES = "representedLocales";
    public static final String ALERT_FROM_NAME = "alertFromName";
    public static final String SETTINGS = "settings";
    
    // File transfer
    public static final String FILE_UPLOAD = "fileUpload";
    /**
     * FILE_KEY is the short "key", so it depends on the surrounding request to keep it apart from
     * other keys.
     */
    public static final String FILE_DOWNLOAD = "fileDownload";
    public static final String FILE_KEY = "key";
    public static final String DELETE_ON_DOWNLOAD = "deleteOnDownload";
    public static final String FILE_DELETE = "fileDelete";

    
    /**
     * These two values share the "IRU" prefix, unlike the keys around them.
     */
    public static final String CONTEXT_EXTENDED_DE_NAME = "IRUMiddlewareIdentifier";
    public static final String MONITOR_KEY = "IRUMonitorKey";
    public static final String PATTERN_TYPE = "patternType";
    public static final String FILE_CONTENT = "file-content";
    public static final String DESTINATION = "dest";
    /**
     * Both start with an underscore, so each reads as a suffix to a name, such as an instance
     * name.
     */
    public final static String IHS_ACCESS_SUFFIX = "_Access";
    public final static String IHS_ERROR_SUFFIX = "_Error";  
    
    /**
     * Integer component type codes, 0 to 5 with no gaps, in the same range as the CONTEXT_ codes
     * above.
     */
    public static final int APP_SERVER_TYPE  = 0;
    public static final int WEB_SERVER_TYPE  = 1; 
    public static final int DATABASE_TYPE    = 2;
    public static final int CONSOLE_AGENT_TYPE = 3;
    public static final int SYSTEM_TYPE      = 4;
    public static final int CUSTOM_TYPE      = 5;
    /**
     * A two-character delimiter string, "##".
     */
    public static final String WARNING_DELIM = "##";
    
    // ER ITEMS
    public static final String DS_LIST_OF_FILES = "FileTransferAgent.ListOfFiles";
    /**
     * ER item keys; the first is a dotted name, the second a plain camel-case word.
     */
    public static final String CPU_AVERAGE  = "CPUAverage";
    
    //EM Tests
    public static final String SUCCESS_MESSAGE = "The process was successful";
    /**
     * Fixed strings grouped under the "EM Tests" heading; each is an exact phrase, spaces and
     * punctuation included, so any comparison must match every character.
     */
    public static final String ALIVE = "It's Alive!";
    public static final String OPERATING_SYSTEM = "OS";
    public static final String ZIP = "Zip File Transfer";
    public static final String FILE_TRANSFER = "File Transfer";
    public static final String BAD_CLIENT_PAGE = "Bad Client Page";
    public static final String HASH_KEYS = "Hash Key";
    public static final String ACTION_TEST = "Action";
    public static final String URI_TEST = "URI";
    public static final String CLIENT_VERSION = "Client";
    
}
