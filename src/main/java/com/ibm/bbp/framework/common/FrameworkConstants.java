package com.ibm.bbp.framework.common;

/**
 * Constants only. Classes implementing this interface use the names unqualified.
 */
public interface FrameworkConstants {
	
	// SAF and HTTP related values
	String FRAMEWORK_SAF_PORT = "7044";
	String PREAMBLE = "/ibm/bbp/";
	
	// logger names
	String FRAMEWORK_CORE_LOGGER_NAME = "com.ibm.bbp.framework";
	String FRAMEWORK_ROUTER_NAME = "com.ibm.bbp.framework.router";

	// common json keys
	String KEY_REQUEST_HEADER = "comIbmBbpTaskRequestHeader";
	/**
	 * Uses the same key and format value 1 as the task response header.
	 */
	String KEY_REQUEST_HEADER_DATA_FORMAT = "dataFormat";
	int	TASK_REQUEST_HEADER_DATA_FORMAT = 1; 
	String KEY_REQUEST_HEADER_FULL_VERSION = "fullVersion";
	String KEY_REQ_UUID = "reqUuid";
	
	String KEY_REQUEST_DATA = "comIbmBbpTaskRequestData";
	/**
	 * Same value as KEY_REQUEST_DATA, so both names address the same entry.
	 */
	String KEY_JSON_DATA = "comIbmBbpTaskRequestData";
	String KEY_ROUTER_RESPONSE_TABLE = "comIbmBbpRouterResponseTable";

	// progress stuff
	String PROGRESS_CONTROLLER_VERSION = "1";
	String PROGRESS_CONTROLLER_ID = "com.ibm.bbp.progress";
	String PROG_URI_PATTERN = "framework/progress";
	String ACTION_PROG_GET_PROGRESS = "getProgress";

	// framework common messages
	String FC_MSG_BUNDLE="com.ibm.bbp.framework.common.frameworkMessages";
	/**
	 * IDs are looked up in FC_MSG_BUNDLE. They are not in numeric order, so check the whole list
	 * for a clash before adding one.
	 */
	String FC_MSG_SUCCESS = "BBP00001";
	String FC_MSG_NETWORK_ERROR = "BBP45400";
	String FC_MSG_CERT_ERROR = "BBP45401";
	String FC_MSG_CONNECT_ERROR = "BBP45402";
	String FC_MSG_GENERAL_CONNECT_ERROR = "BBP45420";   // general connection error not specific to an SSL or network problem
	String FC_MSG_CONFIG_ERROR = "BBP45403";
	String FC_MSG_TASK_NOT_FOUND = "BBP45404";
	String FC_MSG_LOCKED_OUT = "BBP45405";   // locked out by another licensed ID
	String FC_MSG_VALIDATE_ERROR = "BBP45406"; //Validation of request failed
	String FC_MSG_AUTHENTICATE_ERROR = "BBP45407"; //Authentication of request failed
	String FC_MSG_EXECUTE_ERROR = "BBP45408"; //Request execution failed
	String FC_MSG_UNKNOWN_ERROR = "BBP45409"; //unexpected internal error
	String FC_MSG_UNCAUGHT = "BBP45410"; //uncaught exception
	String FC_MSG_PROGRESS_MONITOR_NOT_FOUND = "BBP45411"; //progress monitor reference not found
	String FC_MSG_NOT_ADMINISTRATOR = "BBP45412"; //user is not in admin group
	String FC_MSG_INVALID_TASK_ACTION = "BBP45413"; // invalid task action ID
	String FC_MSG_SKIP_PROCESSING = "BBP45421"; // we should skip processing on next view
	String FC_MSG_ERROR_CHECKING_PRODUCTS = "BBP45422"; // problems enumerating products
	/**
	 * Used with three parameters: the found format, the class name and the supported format.
	 */
	String FC_MSG_UNSUPPORTED_DATA_FORMAT = "BBP45423"; // wrong json format
	String FC_MSG_UNCONFIGURED_CUBE = "BBP45425"; /*Cube is not configured*/
	String FC_MSG_NOT_PRIMARY = "BBP45550"; // not primary node
	String FC_MSG_LIC_CONTROLLER_EXCEPTION = "BBP45551"; // root license controller exception
	String FC_MSG_INVALID_PRODUCT_ID = "BBP45552"; /*product id does not exist*/

	// network messages
	String FC_MSG_REGION_NETWORK_ERROR = "BBP45509"; //upload network error
	String FC_MSG_REGION_NETWORK_ERROR_INFO = "BBP45555"; //upload network error with info
	String FC_MSG_TASK_TIMEOUT = "BBP45558"; //generic network timeout

	// Enroll and Unenroll Sub messages
	String FC_MSG_ERROR_ENROLL_SUBS = "BBP45651";
	String FC_MSG_ERROR_UNENROLL_SUBS = "BBP45652";
	String FC_MSG_ERROR_ALL_ENROLL_SUBS = "BBP45653";
	String FC_MSG_ERROR_ALL_UNENROLL_SUBS = "BBP45654";


	
}
