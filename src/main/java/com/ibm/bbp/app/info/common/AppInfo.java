/*
 * Holds the description and install state of one application and converts it to and from a JSON
 * object. The data sits under a single wrapper key, `comIbmBbpAppInfo`, and carries a data format
 * version. The JSON constructor rejects data newer than `JSON_DATA_VERSION`, then copies scalar
 * fields and rebuilds the lists and arrays element by element. `toJSON` walks the same fields in
 * reverse: it writes the booleans every time, skips null fields, and builds JSON arrays one
 * element at a time. Other code fills an instance made by the no-argument constructor through
 * setters.
 */
package com.ibm.bbp.app.info.common;

import com.ibm.bbp.app.info.common.AppInfoConstants.UserManagementActions;
import com.ibm.bbp.framework.common.repository.ServerApplicationCommon.UserEnrollmentInstallBehavior;
import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Information about an application and its install state, convertible to and from JSON.
 */
public class AppInfo {
	
	/**
	 * Stored in JSON by constant name through `toString` and `valueOf`, so renaming a constant
	 * makes previously written data unreadable.
	 */
	public enum InstallState {UNDEFINED, REGISTERED, INSTALLED, CONFIGURED, READY, ERROR, UNINSTALL_PREP, UNINSTALL_MANUAL, UNINSTALL_FINISH, UPDATE_INSTALLING}
	public enum ResourceType {APPLICATION, CORE_APPLICATION, SERVICE, ADVANCED_SERVICE, SYSTEM_SERVICE, HIDDEN_APPLICATION};
	public enum SupportedAction {START, STOP, RESTART, GETSTATUS, UNINSTALL};
	public enum UserEnrollment {ALLOW,DISALLOW,CALCULATE};

	/**
	 * Passed as a parameter of the `BBP45423` message so the error names the class that rejected
	 * the data.
	 */
	private static final String CLAS = AppInfo.class.getCanonicalName();
	
	/**
	 * Highest data format this class can read, and the value `toJSON` writes. Raising it lets the
	 * constructor accept data up to the new number.
	 */
	public static final Integer JSON_DATA_VERSION = 1;  
	
	/**
	 * Wrapper key: the constructor reads all fields from the object under this key, and `toJSON`
	 * nests its output under it.
	 */
	public static final String KEY_OBJECT_NAME = "comIbmBbpAppInfo";
	public static final String KEY_VERSION = "dataFormat";
	public static final String KEY_RESOURCE_ID = "resourceId";
	public static final String KEY_PRODUCT_ID = "productId";
	public static final String KEY_CHANGE_ID = "changeId";
	public static final String KEY_SERVER_APP_ID = "serverAppId";
	public static final String KEY_CUBE_UUID = "cubeUUID";
	public static final String KEY_RESOURCE_TYPE = "resourceType";
	public static final String KEY_PRODUCT_NAME = "productName";
	public static final String KEY_PRODUCT_VRM = "productVRM";
	public static final String KEY_PRODUCT_CURRENT_FIX_LEVEL = "currentFixLevel";
	public static final String KEY_PRODUCT_DESCRIPTION = "productDescription";
	public static final String KEY_PRODUCT_LONG_DESCRIPTION = "productLongDescription";
	public static final String KEY_PRODUCT_RETAINID = "productRetainId";
	public static final String KEY_ICON_URL = "iconURL";
	public static final String KEY_CONTROL_CENTER_ICON_URL = "controlCenterIconURL";
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_PORTLET_ID = "portletId";
	public static final String KEY_ALLOW_MULTIPLE_ENROLLMENT = "allowMultipleEnrollment";
	public static final String KEY_ENROLL_DURING_INSTALL = "enrollDuringInstall";
	public static final String KEY_SELECT_FOR_ENROLLMENT = "selectForEnrollment";
	public static final String KEY_STOP_FOR_BACKUP = "stopForBackup";
	public static final String KEY_DISABLE = "disable";
	public static final String KEY_ACTIONS_SUPPORTED = "actionsSupported";
	public static final String KEY_ACTIONS_SUPPORTED_ACTION_NAME = "actionName";
	public static final String KEY_ADVANCED_ACTIONS = "advancedActions";
	public static final String KEY_ADVANCED_ACTIONS_ACTION_URL = "advancedActionsUrl";
	public static final String KEY_ADVANCED_ACTIONS_ACTION_TEXT = "advancedActionsText";
	public static final String KEY_ADVANCED_ACTIONS_ACTION_TYPE = "advancedActionsUrl";
	public static final String KEY_DEPENDENT_PRODUCTS = "dependentProducts";
	public static final String KEY_CLIENT_LIST = "clientList";
	public static final String KEY_USER_MANAGEMENT_ACTIONS = "userManagementActions";
	public static final String KEY_USER_ACTION_VARIABLES = "userActionVariables";
	public static final String KEY_COMPONENT_VARIABLES = "componentVariables";
	public static final String KEY_INSTALL_STATE = "installState";
	public static final String KEY_README_URL = "readmeUrl";
	    
    // Using Integers instead of Ints so they can be 'null'
	// Because JSON data may change in future, if advance beyond known max, will not process
	private Integer constructedVersion = null; // Version of data in instance created from JSON
    
    /**
     * Stands in for an unknown change id, so `changeId` is never null or empty after construction.
     */
    public static final String UNKNOWN_CHANGE_ID = "unknown";

	private String resourceId = null; // Internal identifier to this control center
	private String productId = null; // Managed Object Global id
	private String changeId = UNKNOWN_CHANGE_ID; // id + timestamp
	private String cubeUUID = null; // (hex)
	private ResourceType resourceType = null; // Application vs. (core) Service 
	private String productName = null ;
	private String productVRM = null; // 1.0.0.0
	private String currentFixLevel = null;
	private String productDescription = null; //"This is the description"
	private String productLongDescription = null; //"This is the long description"
	private String productRetainId = null;
	private String serverAppId = null;

	private String iconURL = null;
	private String controlCenterIconURL = null;
	private String category = null;
	private String readmeURL = null;

	private String portletId = null; //default namespace i.e.  not assigned
	/**
	 * The field defaults for `allowMultipleEnrollment` and `stopForBackup` (true) apply only to
	 * instances built without JSON. The JSON constructor overwrites them with `optBoolean`, which
	 * gives false when the key is absent.
	 */
	private boolean allowMultipleEnrollment = true;
	private UserEnrollmentInstallBehavior enrollUsersDuringInstall = null;
	private boolean selectForEnrollment = false;
	private boolean stopForBackup = true;
	private boolean disable = false;

	private LinkedList<ClientAppInfo> clientInfoList = null;
	
	private LinkedList<UserManagementActions> userManagementActions = null;
	
	private UserManagementVariable[] userManagementVariables;
	private ComponentVariable[] componentVariables;
	
	private LinkedList<SupportedAction> supportedActions = null;
	private LinkedList<AdvancedAction> advancedActions = null;
	private LinkedList<String> dependentProducts = null;
	private InstallState installState = null;
	
	//
	// Construct object with default values appropriate for creating from back end data
	//
	public AppInfo() 
			{
			}
	
	//
	// Construct object from JSON data
	//
	public AppInfo(JSONObject obj) throws JSONException, BBPDataFormatException
	{
		this ();
		// The JSON constructor always creates these five lists, even when their keys are absent,
		// so they are empty rather than null. An instance from the no-argument constructor leaves
		// them null until a setter assigns them.
		supportedActions = new LinkedList<SupportedAction>();
		advancedActions = new LinkedList<AdvancedAction>();
		dependentProducts = new LinkedList<String>();
		clientInfoList = new LinkedList<ClientAppInfo>();
		userManagementActions = new LinkedList<UserManagementActions>();

		// Arrays are stored in JSONArray's and will have to be pulled out separately
		JSONArray supportedActionsJSONArray = null;
		JSONArray advancedActionsJSONArray = null;
		JSONArray dependentProductsJSONArray = null;
		JSONArray userManagementVariablesJSONArray = null;
		JSONArray componentVariablesJSONArray = null;
		JSONArray clientInfoJSONArray = null;
		JSONArray userManagementJSONArray = null;
		JSONObject jsonData = null;
		
		// `getJSONObject` throws `JSONException` when the wrapper key is missing. The version read
		// next uses `optInt`, which yields 0 for an absent key, so data with no `dataFormat`
		// passes the check as older data.
		jsonData = obj.getJSONObject(KEY_OBJECT_NAME);

		// map the JSON data to the class members.
		constructedVersion = jsonData.optInt(KEY_VERSION);
		
		// Data newer than the known version is rejected
		if ( (constructedVersion == null) ||
			 (constructedVersion > JSON_DATA_VERSION) )
		{
			// Message parameters are the version found, this class and the highest supported
			// version; for example, `dataFormat` 2 gives {2, CLAS, 1} and throws
			// `BBPDataFormatException`.
			Object[] parms = {constructedVersion == null?"null":constructedVersion,CLAS,JSON_DATA_VERSION};
			BBPMessage msg = new BBPMessage("BBP45423", null, parms);
			throw new BBPDataFormatException(msg);
		}
		
		
		// `optString` yields an empty string for an absent key, so string fields read from JSON
		// are "" rather than null. `toJSON` then writes them back as empty strings instead of
		// omitting them.
		resourceId = jsonData.optString(KEY_RESOURCE_ID);
		productId = jsonData.optString(KEY_PRODUCT_ID);
		
		changeId = jsonData.optString(KEY_CHANGE_ID);
		// An absent or empty change id becomes `UNKNOWN_CHANGE_ID`, keeping the same non-empty
		// rule that `setChangeId` and the field default keep.
		if ( (changeId == null) ||
			 (changeId.length() == 0) )
		{
			changeId = UNKNOWN_CHANGE_ID;
		}
		
		serverAppId = jsonData.optString(KEY_SERVER_APP_ID);
		cubeUUID = jsonData.optString(KEY_CUBE_UUID);
		// `valueOf` throws `IllegalArgumentException` for an empty or unknown name, so JSON
		// without a valid `resourceType` cannot be loaded.
		resourceType = ResourceType.valueOf(jsonData.optString(KEY_RESOURCE_TYPE));
		productName = jsonData.optString(KEY_PRODUCT_NAME);
		productVRM = jsonData.optString(KEY_PRODUCT_VRM);
		
		productDescription = jsonData.optString(KEY_PRODUCT_DESCRIPTION);
		productLongDescription = jsonData.optString(KEY_PRODUCT_LONG_DESCRIPTION);
		productRetainId = jsonData.optString(KEY_PRODUCT_RETAINID);
		iconURL = jsonData.optString(KEY_ICON_URL);
		controlCenterIconURL = jsonData.optString(KEY_CONTROL_CENTER_ICON_URL);
		category = jsonData.optString(KEY_CATEGORY);
		portletId = jsonData.optString(KEY_PORTLET_ID);
		// `optBoolean` returns false for an absent key, so missing flags read as false here.
		allowMultipleEnrollment = jsonData.optBoolean(KEY_ALLOW_MULTIPLE_ENROLLMENT);
		// `isNull` is true both when the key is absent and when it holds JSON null. In either case
		// the field stays null. Otherwise the string must exactly match a constant name, or
		// `valueOf` throws.
		if(!jsonData.isNull(KEY_ENROLL_DURING_INSTALL)) {
		  enrollUsersDuringInstall = UserEnrollmentInstallBehavior.valueOf(jsonData.optString(KEY_ENROLL_DURING_INSTALL));
		}
		selectForEnrollment = jsonData.optBoolean(KEY_SELECT_FOR_ENROLLMENT);
		stopForBackup = jsonData.optBoolean(KEY_STOP_FOR_BACKUP);
		disable = jsonData.optBoolean(KEY_DISABLE);
		readmeURL = jsonData.optString(KEY_README_URL);
		currentFixLevel = jsonData.optString(KEY_PRODUCT_CURRENT_FIX_LEVEL);
		
		//************ now to processes all the various arrays *******************
		
		// Get the list
		supportedActionsJSONArray = jsonData.optJSONArray(KEY_ACTIONS_SUPPORTED);
		if (supportedActionsJSONArray != null)
		{
			for (int i = 0; i < supportedActionsJSONArray.length(); i++)
			{
				// Each element must be the exact name of a `SupportedAction`, such as "RESTART".
				// List order follows the JSON array order.
				supportedActions.add(SupportedAction.valueOf(supportedActionsJSONArray.optString(i)));
			}
		}
		
		//
		// Get the advanced Actions List
		//
		advancedActionsJSONArray = jsonData.optJSONArray(KEY_ADVANCED_ACTIONS);
		if (advancedActionsJSONArray != null)
		{
			for (int i = 0; i < advancedActionsJSONArray.length(); i++)
			{
				// Each element is handed to `AdvancedAction`'s own JSON constructor, which decides
				// how to read it.
				advancedActions.add(new AdvancedAction(advancedActionsJSONArray.optJSONObject(i)));
			}
		}
	
		//
		// Get the Dependent Products List
		//
		dependentProductsJSONArray = jsonData.optJSONArray(KEY_DEPENDENT_PRODUCTS);
		if (dependentProductsJSONArray != null)
		{
			for (int i = 0; i < dependentProductsJSONArray.length(); i++)
			{
				dependentProducts.add(dependentProductsJSONArray.optString(i));
			}
		}
		
		//
		// Get the userActionVariables List
		//
		userManagementVariablesJSONArray = jsonData.optJSONArray(KEY_USER_ACTION_VARIABLES);
		if (userManagementVariablesJSONArray != null)
		{
			// Sized to the JSON array, so `[]` gives a zero-length array. An absent key leaves the
			// field null instead, unlike the lists above.
			this.userManagementVariables = new UserManagementVariable[userManagementVariablesJSONArray.length()];
			for (int i = 0; i < userManagementVariablesJSONArray.length(); i++)
			{
				this.userManagementVariables[i] = new UserManagementVariable(userManagementVariablesJSONArray.optJSONObject(i));
			}
		}
		
		
		//
		// Get the ComponentVariables List
		//
		componentVariablesJSONArray = jsonData.optJSONArray(KEY_COMPONENT_VARIABLES);
		if (componentVariablesJSONArray != null)
		{
			this.componentVariables = new ComponentVariable[componentVariablesJSONArray.length()];
			for (int i = 0; i < componentVariablesJSONArray.length(); i++)
			{
				// Same element-by-element rebuild as the user management variables, using
				// `ComponentVariable`'s JSON constructor.
				this.componentVariables[i] = new ComponentVariable(componentVariablesJSONArray.optJSONObject(i));
			}
		}

		// Get the ClientInfo List
		//
		clientInfoJSONArray = jsonData.optJSONArray(KEY_CLIENT_LIST);
		if (clientInfoJSONArray != null)
		{
			for (int i = 0; i < clientInfoJSONArray.length(); i++)
			{
				// Each client entry is rebuilt by `ClientAppInfo` from its JSON object, in array
				// order.
				clientInfoList.add(new ClientAppInfo(clientInfoJSONArray.optJSONObject(i)));
			}
		}
		// Get the userManagementActions List
		//
		userManagementJSONArray = jsonData.optJSONArray(KEY_USER_MANAGEMENT_ACTIONS);
		if (userManagementJSONArray != null)
		{
			for (int i = 0; i < userManagementJSONArray.length(); i++)
			{
				// Names are case-sensitive and must match the `UserManagementActions` constants,
				// such as "addUser".
				userManagementActions.add(UserManagementActions.valueOf(userManagementJSONArray.optString(i)));
			}
		}
		
		// The install state is optional. It stays null when absent and is written back only when
		// set.
		if(!jsonData.isNull(KEY_INSTALL_STATE)) {
		  installState = InstallState.valueOf(jsonData.optString(KEY_INSTALL_STATE));
		}		
	}
	
	/**
	 * Builds a new JSON tree from the current fields on each call, or returns null if any step
	 * throws. The result reads back through the JSON constructor. Lists appear as empty in the
	 * reader whether they were null or empty here.
	 */
	public JSONObject toJSON()
	{
		JSONObject jsonData = new JSONObject();
		JSONObject jsonTop = new JSONObject();
		
		try {
			// The wrapper is attached before it is filled. `JSONObject.put` keeps the object
			// itself, so the fields added below still appear under `KEY_OBJECT_NAME`.
			jsonTop.put(KEY_OBJECT_NAME,jsonData);
			
			// Always writes the current format version, so output from this class passes the
			// constructor's version check.
			jsonData.put(KEY_VERSION,JSON_DATA_VERSION);
			// The four booleans are written unconditionally, so a round trip keeps their values
			// instead of falling back to `optBoolean`'s false.
			jsonData.put(KEY_ALLOW_MULTIPLE_ENROLLMENT,allowMultipleEnrollment);
			jsonData.put(KEY_SELECT_FOR_ENROLLMENT,selectForEnrollment);
			jsonData.put(KEY_STOP_FOR_BACKUP,stopForBackup);
			jsonData.put(KEY_DISABLE,disable);

			if(enrollUsersDuringInstall != null) {
				jsonData.put(KEY_ENROLL_DURING_INSTALL,enrollUsersDuringInstall.toString());
			}

			// Null strings are omitted. On reading they come back as "" because of `optString`,
			// not as null.
			if (resourceId != null)
				jsonData.put(KEY_RESOURCE_ID,resourceId);
			if (resourceType != null)
				jsonData.put(KEY_RESOURCE_TYPE,resourceType.toString());
			if (productId != null)
				jsonData.put(KEY_PRODUCT_ID, productId);
			if (changeId != null)
				jsonData.put(KEY_CHANGE_ID, changeId);
			if (serverAppId != null)
				jsonData.put(KEY_SERVER_APP_ID, serverAppId);
			if (cubeUUID != null)
				jsonData.put(KEY_CUBE_UUID, cubeUUID);
			if (productName != null)	
				jsonData.put(KEY_PRODUCT_NAME,productName);
			if (productVRM != null)	
				jsonData.put(KEY_PRODUCT_VRM,productVRM);
	
			if (productDescription != null)	
				jsonData.put(KEY_PRODUCT_DESCRIPTION,productDescription);
			if (productLongDescription != null)	
				jsonData.put(KEY_PRODUCT_LONG_DESCRIPTION,productLongDescription);
			if (productRetainId != null)
				jsonData.put(KEY_PRODUCT_RETAINID,productRetainId);
			if (iconURL != null)	
				jsonData.put(KEY_ICON_URL,iconURL);
			if (controlCenterIconURL != null)	
				jsonData.put(KEY_CONTROL_CENTER_ICON_URL,controlCenterIconURL);
			if (category != null)	
				jsonData.put(KEY_CATEGORY,category);
			if (portletId != null)	
				jsonData.put(KEY_PORTLET_ID,portletId);
			if (readmeURL != null)	
				jsonData.put(KEY_README_URL,readmeURL);
			
			if (currentFixLevel != null)
				jsonData.put(KEY_PRODUCT_CURRENT_FIX_LEVEL,currentFixLevel);
				
			// now to processes all the various arrays 
			if (supportedActions != null)
			{
				// `append` creates the JSON array on first use, so an empty or null list writes no
				// key at all. The reader turns that back into an empty list.
				for (SupportedAction supportedAction : supportedActions)
				{
					jsonData.append(KEY_ACTIONS_SUPPORTED, supportedAction.toString());
				}
			}
			
			if (advancedActions != null)
			{
				for (AdvancedAction action : advancedActions)
				{
					jsonData.append(KEY_ADVANCED_ACTIONS, action.toJSON());
				}
			}
			
			// Also skipped when the array has no elements, so a zero-length array and null both
			// produce no key and read back as null.
			if ( (this.userManagementVariables != null) &&
				 (this.userManagementVariables.length != 0) )
			{
				for (UserManagementVariable variable : this.userManagementVariables)
				{
					jsonData.append(KEY_USER_ACTION_VARIABLES, variable.toJSON());
				}
			}
			
			if ( (this.componentVariables != null) &&
				 (this.componentVariables.length != 0) )
			{
				for (ComponentVariable variable : this.componentVariables)
				{
					jsonData.append(KEY_COMPONENT_VARIABLES, variable.toJSON());
				}
			}

			// Written as plain strings in list order, matching how the constructor reads dependent
			// products.
			if (dependentProducts != null)
			{
				for (String resourceId : dependentProducts)
				{
					jsonData.append(KEY_DEPENDENT_PRODUCTS, resourceId);
				}
			}

			if (clientInfoList != null)
			{
				for (ClientAppInfo clientInfo : clientInfoList)
				{
					jsonData.append(KEY_CLIENT_LIST, clientInfo.toJSON());
				}
			}
			
			if (userManagementActions != null)
			{
				for (UserManagementActions action : userManagementActions)
				{
					jsonData.append(KEY_USER_MANAGEMENT_ACTIONS, action.toString());
				}
			}
			
			// Written by constant name so `InstallState.valueOf` in the constructor can restore
			// it.
			if(installState != null) {
				jsonData.put(KEY_INSTALL_STATE, installState.toString());
			}

		}
		catch (Exception e)
		{
			// Any failure during building discards the partial tree, so callers must handle a null
			// result.
			jsonTop = null;
		}
		return (jsonTop);
	}

	public void setResourceId(String resourceId)
	{
		this.resourceId = resourceId;
	}

	public void setResourceType(ResourceType resourceType)
	{
		this.resourceType = resourceType;
	}

	public void setProductName(String productName)
	{
		this.productName = productName;
	}

	public void setProductVRM(String productVRM)
	{
		this.productVRM = productVRM;
	}

	public void setProductDescription(String productDescription)
	{
		this.productDescription = productDescription;
	}

	public void setProductLongDescription(String productLongDescription)
	{
		this.productLongDescription = productLongDescription;
	}

	public void setProductRetainId(String productRetainId)
	{
		this.productRetainId = productRetainId;
	}	

	public void setIconURL(String iconURL)
	{
		this.iconURL = iconURL;
	}

	public void setControlCenterIconURL(String controlCenterIconURL)
	{
		this.controlCenterIconURL = controlCenterIconURL;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}

	public void setPortletId(String portletId)
	{
		this.portletId = portletId;
	}

	public void setAllowMultipleEnrollment(boolean allowMultipleEnrollment)
	{
		this.allowMultipleEnrollment = allowMultipleEnrollment;
	}
	
	public void setEnrollUsersDuringInstall(UserEnrollmentInstallBehavior enrollUsersDuringInstall)
	{
		this.enrollUsersDuringInstall = enrollUsersDuringInstall;
	}

	public void setSelectForEnrollment(boolean selectForEnrollment)
	{
		this.selectForEnrollment = selectForEnrollment;
	}
	
	public void setStopForBackup(boolean stopForBackup)
	{
		this.stopForBackup = stopForBackup;
	}
	
	public void setDisable(boolean disable)
	{
		this.disable = disable;
	}
	
	/**
	 * Stores the caller's list itself. Later changes to that list show in this object and in the
	 * next `toJSON` output, and null makes `toJSON` skip the key.
	 */
	public void setSupportedActions(LinkedList<SupportedAction> supportedActions)
	{
		this.supportedActions = supportedActions;
	}

	public void setAdvancedActions(LinkedList<AdvancedAction> advancedActions)
	{
		this.advancedActions = advancedActions;
	}

	public void setDependentProducts(LinkedList<String> dependentProducts)
	{
		this.dependentProducts = dependentProducts;
	}
	
	public void setReadmeURL(String readmeURL)
	{
		this.readmeURL = readmeURL;
	}
	
	public String getResourceId()
	{
		return (resourceId);
	}

	public ResourceType getResourceType()
	{
		return (resourceType);
	}

	public String getProductName()
	{
		return (productName);
	}

	public String getProductVRM()
	{
		return (productVRM);
	}

	public String getProductDescription()
	{
		return (productDescription);
	}

	public String getProductLongDescription()
	{
		return (productLongDescription);
	}

	public String getProductRetainId()
	{
		return (productRetainId);
	}
	
	public String getIconURL()
	{
		return (iconURL);
	}

	public String getControlCenterIconURL()
	{
		return (controlCenterIconURL);
	}

	public String getCategory()
	{
		return (category);
	}

	public String getPortletId()
	{
		return (portletId);
	}

	public boolean getAllowMultipleEnrollment()
	{
		return (allowMultipleEnrollment);
	}

	public UserEnrollmentInstallBehavior getEnrollUsersDuringInstall()
	{
		 return (enrollUsersDuringInstall);
	}

	public boolean getSelectForEnrollment()
	{
		 return (selectForEnrollment);
	}

	public boolean getStopForBackup()
	{
		 return (stopForBackup);
	}

	public boolean getDisable()
	{
		 return (disable);
	}

	/**
	 * Returns the held list itself, not a copy: it is null for an instance built without JSON
	 * until set, and an empty list for one built from JSON.
	 */
	public LinkedList<SupportedAction> getSupportedActions()
	{
		return (supportedActions);
	}
	
	public LinkedList<AdvancedAction> getAdvancedActions()
	{
		return (advancedActions);
	}

	public LinkedList<String> getDependentProducts()
	{
		return (dependentProducts);
	}

	public InstallState getInstallState() {
		return installState;
	}

	public void setInstallState(InstallState installState) {
		this.installState = installState;
	}

	public String getReadmeURL()
	{
		return (readmeURL);
	}

	public String getCurrentFixLevel()
	{
		return (currentFixLevel);
	}
	
	public void setCurrentFixLevel(String currentFixLevel)
	{
		this.currentFixLevel = currentFixLevel;
	}

	/**
	 * Returns the held array. It is null when the JSON had no `userActionVariables` key or when
	 * never set.
	 */
	public UserManagementVariable[] getUserManagementVariables()
	{
		return (userManagementVariables);
	}
	
	public void setUserManagementVariables(UserManagementVariable[] userManagementVariables)
	{
		this.userManagementVariables = userManagementVariables;
	}
	
	public ComponentVariable[] getComponentVariable()
	{
		return (componentVariables);
	}
	
	public void setComponentVariables(ComponentVariable[] componentVariables)
	{
		this.componentVariables = componentVariables;
	}

	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getChangeId() {
		return changeId;
	}
	/**
	 * Null is rejected so `changeId` stays non-null; together with the field default and the
	 * constructor's empty check, `toJSON` always writes a change id.
	 */
	public void setChangeId(String changeId) {
		if (changeId == null)
		{
			throw new NullPointerException();
		}
		this.changeId = changeId;
	}

	public String getServerAppId() {
		return serverAppId;
	}
	public void setServerAppId(String serverAppId) {
		this.serverAppId = serverAppId;
	}

	public String getCubeUUID() {
		return cubeUUID;
	}
	public void setCubeUUID(String cubeUUID) {
		this.cubeUUID = cubeUUID;
	}

	public LinkedList<ClientAppInfo> getClientInfoList()
	{
		return (clientInfoList);
	}
	
	public void setClientInfoList(LinkedList<ClientAppInfo> clientInfoList)
	{
		this.clientInfoList = clientInfoList;
	}

	public LinkedList<UserManagementActions> getUserManagementActions()
	{
		return (userManagementActions);
	}
	
	public void setUserManagementActions(LinkedList<UserManagementActions> userManagementActions)
	{
		this.userManagementActions = userManagementActions;
	}

}
