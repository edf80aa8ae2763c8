package com.ibm.bbp.app.info.common;

import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic representation of WAS static info
 * for an application.  This information is NOT app specific.
 * 
 */
public class WASStaticInfo
{
	public static final  String CLAS = WASStaticInfo.class.getCanonicalName();
	// JSON data and object string constants
	public static final Integer JSON_DATA_VERSION = 1; // Current version for JSON data
	/**
	 * Outer key wrapping the fields, e.g. {"comIbmBbpWASStaticInfo": {"dataFormat": 1,
	 * "installPath": ...}}.
	 */
	public static final String KEY_OBJECT_NAME = "comIbmBbpWASStaticInfo";
	public static final String KEY_VERSION = "dataFormat";

	//static info keys
	public static final String KEY_INSTALL_PATH = "installPath";
	public static final String KEY_PLUGIN_INSTALL_PATH = "pluginInstallPath";

	/**
	 * Package-private, so other classes in this package can set it without the setters.
	 */
	String installPath;
	String pluginInstallPath;
 	
  	private Integer constructedVersion = null;
 	
    /**
     * Default no arg constructor.
     */
    public WASStaticInfo()
    {
		
	}
    
	/**
	 * JSON Constructor.
	 * 
	 * @param obj provides the JSON data
	 * @throws JSONException the jSON exception
	 * @throws BBPDataFormatException if the data format version is not supported
	 */
	public WASStaticInfo(JSONObject obj) throws JSONException, BBPDataFormatException
	{			
		this(); // call default constructor
		
		JSONObject jsonData = null;
		// Throws NullPointerException for a null obj, which StaticInfo passes when it has no
		// wasInfo section. Throws JSONException when the wrapper key is absent.
		jsonData = obj.getJSONObject(KEY_OBJECT_NAME);
		
		//Current format starts at version 1.0
		constructedVersion = jsonData.optInt(KEY_VERSION);
		
		//Check if this data is of the wrong type
    	if((constructedVersion == null) || (constructedVersion > JSON_DATA_VERSION))
 		{
	       	Object[] parms = new Object[3];
	       	parms[0] = (constructedVersion == null) ? "null" : constructedVersion;
	    	parms[1] = CLAS;
	    	parms[2] = JSON_DATA_VERSION;
	    	BBPMessage msg = new BBPMessage("BBP45423", null, parms);
	       	throw new BBPDataFormatException(msg);
		}		
		// optString gives "" for a missing key, so neither path is null after JSON construction.
		try
		{	
			//Get values that do not have to have to be filled in
			installPath = jsonData.optString(KEY_INSTALL_PATH);
			pluginInstallPath = jsonData.optString(KEY_PLUGIN_INSTALL_PATH);
		}
		catch (Exception e )
		{
			// Note this catch block is intentionally left empty.
		}
	}
	
    /**
     * To JSON.
     * 
     * @return the JSONObject
     */
    public JSONObject toJSON()
    {
    	JSONObject jsonTop = new JSONObject();
    	JSONObject jsonData = new JSONObject();
		try {
	    	jsonTop.put(KEY_OBJECT_NAME,jsonData);
	    	
        	jsonData.put(KEY_VERSION, JSON_DATA_VERSION);
        	// In org.json, put with a null value removes the key. An unset path is therefore left
        	// out rather than written as null, and it reads back as "".
        	jsonData.put(KEY_INSTALL_PATH, installPath);
        	jsonData.put(KEY_PLUGIN_INSTALL_PATH, pluginInstallPath);

		} catch (Exception e) {
			System.out.println("exception in app status toJSON()");
			// Returns null on failure rather than a partial object.
			jsonTop = null;
		}
        return jsonTop;
    }
    
    /**
	 * @return the installPath
	 */
	public String getInstallPath()
	{
		return installPath;
	}
	
	/**
	 * @param install the installPath to set
	 */
	public void setInstallPath(String install)
	{
		this.installPath = install;
	}
	
	/**
	 * @return the pluginInstallPath
	 */
	public String getPluginInstallPath()
	{
		return pluginInstallPath;
	}
	
	/**
	 * @param pluginInstall the pluginInstallPath to set
	 */
	public void setPluginInstallPath(String pluginInstall)
	{
		this.pluginInstallPath = pluginInstall;
	}	
}
