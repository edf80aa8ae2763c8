package com.ibm.saf.ipd;

/**
 * Provides keys to task parameters passed in for LogTrace actions.
 * 
 */
public interface ILogTraceCommands {

    /**
     * These strings are sent as parameter names, so changing any spelling breaks callers that
     * still send the old one.
     */
    public static final String IHS_CONTEXT = "ihsContext";
	public static final String WAS_CONTEXT = "wasContext";
	public static final String DATABASE_CONTEXT = "dbContext";
	public static final String CA_CONTEXT = "caContext";
	public static final String ISV_CONTEXT = "isvContext";
	public static final String ISC_CONTEXT = "iscContext";
	public static final String OS_CONTEXT = "osContext";
	/**
	 * The three iru_ keys share a prefix that none of the context names above use.
	 */
	public static final String CONTEXT_KEY = "iru_context";
	public static final String SIZE_KEY = "iru_size";
	public static final String DATE_KEY = "iru_date";

	/**
	 * Only the bare key is generic; the suffixed keys below each carry one specific plugin form.
	 */
	public static final String PARSER_PLUGIN = "parserPlugin";								// Generic parser plugin number, xml, adapter or jar
	public static final String PARSER_PLUGIN_XML = "parserPluginXML";						// XML parser plugin
	public static final String PARSER_PLUGIN_PROP = "parserPluginProperties";				// Sample target properties for an IRU logFile
	public static final String PARSER_PLUGIN_ADAPTER = "parserPluginAdapter";				// Adapter parser plugin
	public static final String PARSER_PLUGIN_JAR = "parserPluginJar";						// Parser plugin jar
	public static final String GET_LOG_FILE = "getLogFile";									// Returns contents of the log file associated with the InstanceName & ModuleName
	public static final String FILE_CONTENTS = "fileContents";								// Returns timestamped array of text lines for the InstanceName & ModuleName
	
}
