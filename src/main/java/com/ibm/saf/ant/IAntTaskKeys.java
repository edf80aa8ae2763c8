package com.ibm.saf.ant;

/**
 * Key and flag strings shared by the request the client builds and the reply it reads. They are
 * matched as exact keys or as substrings, so changing a value breaks the other end without an
 * error. SAF_FAILED and ANT_FAILED_FLAG hold the same text, FAILED, and failure is detected by a
 * substring test, so any reply message containing that word counts as failed.
 */
public interface IAntTaskKeys {

	public static final String copyright0 = "Licensed Materials - Property of Example Corp.";
	public static final String copyright1 = "5724-S81 ";
	public static final String copyright2 = "(C) Copyright Example Corporation 2007  All Rights Reserved.";
	public static final String copyright3 = "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/*
	 * This constant is used to determine the result of the ipd execution
	 */
	public static final String RESULT_TEXT = "RETURN";

	/*
	 * This constant is used to get the output of ant execution
	 */
	public static final String OUTPUT_TEXT ="OUTPUT";
	
	/*
	 * This constant is used to store the properties as JSONObject
	 */
	public static final String PROPERTIES ="Properties";
	/*
	 * This constant is passed to the client to indicate a SUCCESS ipd return code
	 */
	public static final String SAF_SUCCESS = "SUCCESS";
	/*
	 * This constant is passed to the client to indicate a FAILED ipd return code
	 */
	public static final String SAF_FAILED = "FAILED";

	/*
	 * This constant is passed to the client to indicate that the process was
	 * terminated.
	 */
	public static final String DID_PROCESS_STOP = "STOPPED";

	/*
	 * This constant is passed to the client to indicate that at least one of
	 * the steps failed.
	 */
	public static final String ANT_FAILED_FLAG = "FAILED";
	
	/*
	 * This constant is passed to the client to indicate the results from CUSTOM 
	 * extension. 
	 */
	public static final String ANT_CUSTOM_RETURN = "CUSTOMRETURN";
	
	/*
	 * This constant is passed to the client to indicate the results from SAFEXEC 
	 * extension. 
	 */
	public static final String ANT_SAFEXEC_RETURN = "SAFEXECRETURN";
	
	public static final String OS_PROPERTY = "osProperty";

	public static final String HOST_NAME = "hostName";

	public static final String AGENT_PORT = "agentPort";

	public static final String LOCALE = "locale";

	public static final String BUILD_OUTPUT = "build.result";
	
	public static final String OS_USER_NAME = "osUserName";

	public static final String OS_PASSWORD = "osPassword";

	public static final String OS_EXTENSION = "osExt";

	public static final String PREVIOUS_SCRIPT_FILENAME = "previousScriptFileName";
	
	public static final String PREVIOUS_SCRIPT_TARGET = "previousScriptTarget";

	public static final String PREVIOUS_SCRIPT_RESULT = "previousScriptResult";
	
	public static final String DIRECTORY = "directory";
	
	public static final String ENCODING ="encoding";
	
	public static final String CBE_MSG ="cbeMsg";
	
	public static final String CBE_MSGID ="cbeMsgId";

	public static final String CBE_SOURCECOMPONENTID_LOCATION ="sourceComponentId.location";
	
	public static final String CBE_SOURCECOMPONENTID_EXECUTION_ENVIRONMENT ="sourceComponentId.executionEnvironment";
	
	public static final String CBE_EXT="cbeExt_";
	
	public static final String CBE_NUM_TOKENS="cbeMsgDataElementNumTokens";
	
	public static final String CBE_TOKEN="cbeMsgDataElementToken";
	
	public static final String STEP_RESOURCE_TYPE = "stepResourceType";

	/**
	 * Key under which the client stores the script file name in its request data. A caller
	 * property with this same name is written afterwards and replaces it.
	 */
	public static final String ANT_FILENAME = "antFileName";

	/**
	 * Request key for the target name. A caller property with this name overrides it in the same
	 * way.
	 */
	public static final String TARGET = "target";

	public static final String IPD_NEXT_ACTION_DESCRIPTOR = "ipdNextActionDescriptor";

	public static final String IPD_ACTION_DESCRIPTOR_STOP = "NONE";

	public static final String COMMON_SCRIPTs = "ant_common_targets.xml";

	public static final String VALIDATE_DIRECTORY_TARGET = "validateDirectory";
	
	public static final String ANT_OS400_EXEC_OUTPUT = "SAFOS400EXECOUTPUT";
}
