/*
 * Defines the identifiers used to register the application-actions task: a version, an object ID,
 * a URI pattern and the action names.
 */
package com.ibm.bbp.app.actions.common;

public class AppActionsTaskKeys {

	// defines for task definition
	public final static String APP_ACTIONS_VERSION = "1";
    public final static String APP_ACTIONS_OBJECT_ID = "com.ibm.bbp.app.actions.controller";
    public final static String APP_ACTIONS_URI_PATTERN = "appaction";
	
	// action names
	public final static String APP_ACTIONS_ACTION_START = AppActionsConstants.AppActions.start.toString();
	public final static String APP_ACTIONS_ACTION_STOP = AppActionsConstants.AppActions.stop.toString();;
	public final static String APP_ACTIONS_ACTION_RESTART = AppActionsConstants.AppActions.restart.toString();;
	public final static String APP_ACTIONS_ACTION_GET_STATUS = AppActionsConstants.AppActions.getStatus.toString();;
	
}
