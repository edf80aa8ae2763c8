/*
 * Holds shared constants for application actions: a logger name, a wildcard, the success return
 * code, the names of the services involved, the message IDs used when an action fails or is
 * refused, and the set of action names. Other classes read these values directly, and
 * AppActionsTaskKeys derives its action strings from the enum.
 */
package com.ibm.bbp.app.actions.common;

public class AppActionsConstants {
	public static final String APP_ACTION_LOGGER_NAME = "com.ibm.bbp.app.actions";
	
	public static final String APP_ACTION_WILDCARD = "*";
	
	/**
	 * Zero is the success code; compare command results against this constant rather than a
	 * literal.
	 */
	public static final int APP_ACTION_COMMAND_SUCCESS = 0;
	
	// Service names
    public static final String FILESERVER_SERVICE = "smb";
    public static final String PRINT_SERVICE = "cups";
    public static final String HAL_SERVICE = "haldaemon";
	
	// Message IDs
    public static final String APP_ACTION_MSG_RESOURCE_INVALID = "BBP45450";
    public static final String APP_ACTION_MSG_RESOURCE_NOT_FOUND = "BBP45451";
    public static final String APP_ACTION_MSG_NOT_SUPPORTED = "BBP45452";
    public static final String APP_ACTION_MSG_NO_PRODUCTS = "BBP45453";
    public static final String APP_ACTION_MSG_TIMEOUT = "BBP45454";
    public static final String APP_ACTION_MSG_NO_INSTANCE_INFO = "BBP45455";
    public static final String APP_ACTION_MSG_NO_COMPONENTS = "BBP45456";
    public static final String APP_ACTION_MSG_CONTAINER_NOT_FOUND = "BBP45457";
    public static final String APP_ACTION_MSG_IN_PROGRESS = "BBP45458";
    public static final String APP_ACTION_MSG_SUB_COMP_FAILED = "BBP45459";
    public static final String APP_ACTION_MSG_GETSTATUS_ERROR = "BBP45460";
    public static final String APP_ACTION_MSG_START_ERROR = "BBP45461";
    public static final String APP_ACTION_MSG_STOP_ERROR = "BBP45462";
    public static final String APP_ACTION_MSG_RESTART_ERROR = "BBP45463";
    public static final String APP_ACTION_MSG_UNKNOWN_STATE = "BBP45464";
    public static final String APP_ACTION_MSG_APP_UNINSTALLING = "BBP45465";
    public static final String APP_ACTION_MSG_ACTION_DISABLED = "BBP45466";
    public static final String APP_ACTION_MSG_APP_UPDATING = "BBP45469";
    public static final String APP_ACTION_MSG_UNEXPECTED_INSTALL_STATE = "BBP45470";
    public static final String APP_ACTION_MSG_RELATED_UPDATING = "BBP45471";
    public static final String APP_ACTION_MSG_TRIAL_DAYS = "BBP45472";
    
    
    /**
     * The {0} placeholder receives the remaining day count when the text is formatted.
     */
    public static final String TRIAL_DAYS_TEXT = "Days remaining in trial: {0}";

    /**
     * Constant names are lowercase because their toString() output is used as-is for the action
     * strings in AppActionsTaskKeys, so renaming one changes the action name seen outside.
     */
    public enum AppActions {
    	start,
    	stop,
    	restart,
    	getStatus
    };
}
