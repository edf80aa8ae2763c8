/*
 * Shared names for application info: a logger name, product state strings, and action enums whose
 * constant names become JSON strings.
 */
package com.ibm.bbp.app.info.common;

/**
 * Common constants shared between application info projects
 */
public class AppInfoConstants
{
	public static final String PRODUCT_INFO_LOGGER_NAME = "com.ibm.bbp.app.info";

	/**
	 * These six strings spell the first six `InstallState` constants in `AppInfo`, so
	 * `InstallState.valueOf` accepts each of them.
	 */
	public static final String PRODUCT_STATE_UNDEFINED = "UNDEFINED";
	public static final String PRODUCT_STATE_REGISTERED = "REGISTERED";
	public static final String PRODUCT_STATE_INSTALLED = "INSTALLED";
	public static final String PRODUCT_STATE_CONFIGURED = "CONFIGURED";
	public static final String PRODUCT_STATE_READY = "READY";
	public static final String PRODUCT_STATE_ERROR = "ERROR";
	
	
	public enum NetworkManagementActions {addIP, removeIP, changeIP, addHostname, removeHostname, changeHostname, changeDomain};
	/**
	 * `AppInfo` reads and writes these by exact constant name, so renaming one breaks stored JSON.
	 */
	public enum UserManagementActions {addUser, modifyUser, getUser, removeUser, changePassword, resetPassword };
	
	
}
