/*
 * Holds the constants shared by the app info and setup code. These are the names of JSON wrapper
 * objects, the version key and number, the controller and router object ids, the action strings
 * that pick an operation, and the keys under which task data is stored. There is no logic here,
 * only public static final values, so other code refers to these fields instead of repeating the
 * literal strings.
 */
package com.ibm.bbp.app.info.common;

/**
 * This class is a collection of keys used in the App Info and setup components There are keys that are recognized internally as well as keys that are used for the
 * TaskProcessor
 * 
 */
public class AppInfoTaskKeys {
	/**
	 * Data format version, the same value 1 as JSON_DATA_VERSION in ClientAppInfo,
	 * ComponentInstance and ComponentVariable, whose JSON constructors reject any version above
	 * it.
	 */
	public static final Integer JSON_DATA_VERSION = Integer.valueOf(1);

	// Common for GS Class Keys
	public static final String KEY_VERSION = "dataFormat";
	/**
	 * These values name top-level JSON wrapper objects, in the same style as the KEY_OBJECT_NAME
	 * constant that each data class wraps its fields in.
	 */
	public static final String KEY_APP_INFO_QUERY = "comIbmAppInfoQuery";
	public static final String KEY_IS_PRODUCT_INSTALLED_OBJECT_NAME = "comIbmBbpAppInfoisProductInstalled";
	public static final String KEY_IS_COMPONENT_INSTALLED_OBJECT_NAME = "comIbmBbpAppInfoisComponentInstalled";
	public static final String KEY_PRODUCT_STATE_OBJECT_NAME = "comIbmBbpAppInfoProductState";
	public static final String KEY_USER_MANAGEMENT_ACTIONS = "comIbmBbpAppInfoUserManagementAction";

	// App Info directive keys
	public static final String APP_INFO_URI_PATTERN = "appinfo";
	/**
	 * Object ids and their versions are kept as strings here, unlike the Integer JSON_DATA_VERSION
	 * above.
	 */
	public static final String APP_INFO_OBJECT_ID = "com.ibm.bbp.app.info.controller";
	public static final String APP_INFO_VERSION = "1";
	public static final String APP_INFO_ROUTER_OBJECT_ID = "com.ibm.bbp.app.info.router";
	public static final String APP_INFO_ROUTER_VERSION = "1";
	/**
	 * Most action strings are lowercase, but getClientList is camel case, so copy each value
	 * exactly instead of assuming one style.
	 */
	public static final String APP_INFO_GET_PRODUCT_LIST = "getproductlist";
	public static final String APP_INFO_GET_REGION_PRODUCTS = "getregionproducts";
	public static final String APP_INFO_GET_CLIENT_LIST = "getClientList";
	public static final String APP_INFO_SET_APPLICATION_VARIABLES = "setapplicationvariables";
	public static final String APP_INSTANCE_INFO = "getinstanceinfo";
	public static final String APP_STATIC_INFO_ACTION = "getstaticinfo";
	public static final String PRODUCT_INSTALL_STATE_ACTION = "prodinstallstate";
	public static final String COMPONENT_INSTALL_STATE_ACTION = "compinstallstate";
	public static final String GET_PRODUCT_STATE_ACTION = "getprodstate";
	public static final String USER_CREDENTIAL_ACTION = "usercredential";

	// App Info Task Keys
	public static final String APP_INFO_PRODUCT_LIST_KEY = "comIbmBbpAppInfoList";
	public static final String APP_INFO_SET_APPLICATION_VARS_KEY = "setApplicationVarsKey";
	public static final String APP_INFO_VARS_KEY = "componentVariablesKey";
	public static final String APP_INFO_CLIENT_LIST_KEY = "clientListKey";
	public static final String APP_INSTANCE_INFO_KEY = "instanceInfoKey";
	public static final String APP_STATIC_INFO_KEY = "instanceInfoKey";
	/**
	 * These id keys are separate strings from the JSON field keys; ComponentInstance, for example,
	 * stores its component id under the JSON key productId.
	 */
	public static final String PRODUCT_ID_KEY = "prodIdKey";
	public static final String APPLICATION_ID_KEY = "appIdKey";
	public static final String COMPONENT_ID_KEY = "compIdKey";
	public static final String PRODUCT_INSTALL_STATE_KEY = "prodInstallStateKey";
	public static final String GET_PRODUCT_STATE_KEY = "getProductStateKey";
	public static final String COMPONENT_INSTALL_STATE_KEY = "compInstallStateKey";
	public static final String USER_PASSWORD_CREDENTIAL_KEY = "userPasswordCredentialKey";
	public static final String USER_NAME_CREDENTIAL_KEY = "userNameCredentialKey";
	public static final String APP_INFO_USER_KEY = "username";

}
