package com.ibm.bbp.app.info.common;

import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The UserManagementInput represents valid or invalid inputs that could be supplied by a customer.
 * this object is stored within UserManagementVariable
 * 
 */
public class UserManagementInput {
	
	// JSON data and object string constants
	private static final  String CLAS = UserManagementInput.class.getCanonicalName();
	private static BBPLogger bbpLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.app.info");
	public static final Integer JSON_DATA_VERSION = 1; // Current version for JSON data
	/**
	 * Outer key wrapping every field, e.g. {"comIbmBbpUserManagementInput": {"dataFormat": 1,
	 * "prefixes": [...]}}.
	 */
	public static final String KEY_OBJECT_NAME = "comIbmBbpUserManagementInput";
	public static final String KEY_VERSION = "dataFormat";
 	public static final String KEY_CHARACTERS = "characters";
 	public static final String KEY_PREFIXES = "prefixes";
 	public static final String KEY_SUFFIXES = "suffixes";
 	public static final String KEY_SUBSTRINGS = "substrings";
	public static final String KEY_VALUES = "values";
	
	// Non-static object data
	
	private String characters = null;
	private String[] prefixes = null;
	private String[] substrings = null;
	private String[] suffixes = null;
	private String[] values = null;
	
  	private Integer constructedVersion = null;
 	
    /**
     * Default no arg constructor.
     */
    public UserManagementInput()
    {
		
	}
        
	/**
	 * JSON Constructor.
	 * 
	 * @param obj provides the JSON data
	 * @throws JSONException the jSON exception
	 * @throws BBPDataFormatException if the data format version is not supported
	 */
	public UserManagementInput(JSONObject obj) throws JSONException, BBPDataFormatException
	{			
		this(); // call default constructor
		
		JSONObject jsonData = null;
		JSONArray prefixesJSONArray = null;
		JSONArray suffixesJSONArray = null;
		JSONArray substringsJSONArray = null;
		JSONArray valuesJSONArray = null;
		
		// Throws JSONException when obj has no object under KEY_OBJECT_NAME.
		jsonData = obj.getJSONObject(KEY_OBJECT_NAME);
			
			//Current format starts at version 1.0
		constructedVersion = jsonData.optInt(KEY_VERSION);
			
			//Check if this data is of the wrong type
     	if((constructedVersion == null) || (constructedVersion > JSON_DATA_VERSION))
     	{
	       	// Reached only when dataFormat exceeds JSON_DATA_VERSION, because optInt gives 0 for a
	       	// missing or non-numeric value. The parameters are the version read, this class name
	       	// and the supported version.
	       	Object[] parms = new Object[3];
	       	parms[0] = (constructedVersion == null) ? "null" : constructedVersion;
	        parms[1] = CLAS;
	        parms[2] = JSON_DATA_VERSION;
	    	BBPMessage msg = new BBPMessage("BBP45423", null, parms);
			throw new BBPDataFormatException(msg);
		}
					
		// optString gives "" for a missing key, so after JSON construction characters is never
		// null and toJSON writes it back as "".
		characters = jsonData.optString(KEY_CHARACTERS);
		
		// Only a JSON array is read here. A missing key or a non-array value such as a bare string
		// leaves the field null. optString(i) turns null entries into "" and numbers into their
		// text. The same rules hold for the three lists below.
		prefixesJSONArray = jsonData.optJSONArray(KEY_PREFIXES);
		if(prefixesJSONArray != null)
		{
			prefixes = new String[prefixesJSONArray.length()];
			for(int i = 0; i < prefixesJSONArray.length(); i++)
				prefixes[i] = prefixesJSONArray.optString(i);
		}
		
		suffixesJSONArray = jsonData.optJSONArray(KEY_SUFFIXES);
		if(suffixesJSONArray != null)
		{
			suffixes = new String[suffixesJSONArray.length()];
			for(int i = 0; i < suffixesJSONArray.length(); i++)
				suffixes[i] = suffixesJSONArray.optString(i);
		}
		
		substringsJSONArray = jsonData.optJSONArray(KEY_SUBSTRINGS);
		if(substringsJSONArray != null)
		{
			substrings = new String[substringsJSONArray.length()];
			for(int i = 0; i < substringsJSONArray.length(); i++)
				substrings[i] = substringsJSONArray.optString(i);
		}
		
		valuesJSONArray = jsonData.optJSONArray(KEY_VALUES);
		if(valuesJSONArray != null)
		{
			values = new String[valuesJSONArray.length()];
			for(int i = 0; i < valuesJSONArray.length(); i++)
				values[i] = valuesJSONArray.optString(i);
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
		try
		{
	    	jsonTop.put(KEY_OBJECT_NAME,jsonData);
	    	
        	jsonData.put(KEY_VERSION, JSON_DATA_VERSION);
       	
    		if(characters != null)
    			jsonData.put(KEY_CHARACTERS, characters);
	
        	// append keeps the elements in an array, even a single one: {"a"} is written as
        	// "prefixes": ["a"]. An empty array writes no key at all.
        	if(prefixes != null)
			{
				for(String prefix : prefixes)
    				jsonData.append(KEY_PREFIXES, prefix);
			}
        	
        	if(suffixes != null)
			{
				for(String suffix : suffixes)
    				jsonData.append(KEY_SUFFIXES, suffix);
			}
        	
        	if(substrings != null)
			{
				for(String substring : substrings)
    				jsonData.append(KEY_SUBSTRINGS, substring);
			}
        	
        	if(values != null)
			{
				for(String value : values)
    				jsonData.append(KEY_VALUES, value);
			}
		}
		catch (Exception e)
		{
			// Logs the failure and still returns jsonTop, which then holds only what was added
			// before it.
			bbpLogger.severe("Caught Exception", CLAS, "toJSON");
		}
        return jsonTop;
    }
    
	/**
	 * @return the characters
	 */
	public String getCharacters()
	{
		return characters;
	}
	
	/**
	 * @param chars the characters to set
	 */
	public void setCharacters(String chars)
	{
		this.characters = chars;
	}
	
	/**
	 * @return the prefixes
	 */
	public String[] getPrefixes()
	{
		return prefixes;
	}
	
	/**
	 * @param pref the prefix to set
	 */
	public void setPrefixes(String[] pref)
	{
		this.prefixes = pref;
	}
	
	/**
	 * @return the suffixes
	 */
	public String[] getSuffixes()
	{
		return suffixes;
	}
	
	/**
	 * @param suff the suffixes to set
	 */
	public void setSuffixes(String[] suff)
	{
		this.suffixes = suff;
	}
	
	/**
	 * @return the substrings
	 */
	public String[] getSubstrings()
	{
		return substrings;
	}
	
	/**
	 * @param sub the substrings to set
	 */
	public void setSubstrings(String[] sub)
	{
		this.substrings = sub;
	}
	
	/**
	 * @return the values
	 */
	public String[] getValues()
	{
		return values;
	}
	
	/**
	 * @param val the values to set
	 */
	public void setValues(String[] val)
	{
		this.values = val;
	}
	
    /**
     * to string override.
     * 
     * @return the string
     */
    @Override
    public String toString()
    {
    	String str = null;
    	try {
			// Indents nested levels by 3 spaces. Returns null if serialization fails.
			str = this.toJSON().toString(3);
		} catch (Exception e) {
			str = null;
		}
    	return str;
    }
}
