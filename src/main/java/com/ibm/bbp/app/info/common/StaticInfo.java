package com.ibm.bbp.app.info.common;

import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic representation of the static information (Apache, WAS, DB2, MySQL,
 * Domino, LDAP) for an application.  This information is NOT app specific.
 * 
 */
public class StaticInfo
{
	// JSON data and object string constants
	
	public static final  String CLAS = StaticInfo.class.getCanonicalName();
	/**
	 * Data whose dataFormat is above this value is rejected by the JSON constructor; lower values,
	 * including 0, are accepted.
	 */
	public static final Integer JSON_DATA_VERSION = 1; // Current version for JSON data
	/**
	 * Outer key wrapping every field, so the serialized form is {"comIbmBbpStaticInfo":
	 * {"dataFormat": 1, "apacheInternal": {...}, ...}}.
	 */
	public static final String KEY_OBJECT_NAME = "comIbmBbpStaticInfo";
	public static final String KEY_VERSION = "dataFormat";
	
	// Key values for static info resources
	public static final String KEY_APACHE_INTERNAL = "apacheInternal";
	public static final String KEY_APACHE_EXTERNAL = "apacheExternal";
	public static final String KEY_WAS_STATIC = "wasInfo";
 	public static final String KEY_DB2_STATIC = "db2Info";
 	public static final String KEY_MYSQL_STATIC = "mysqlInfo";
 	public static final String KEY_DOMINO_STATIC = "dominoInfo";
 	public static final String KEY_LDAP_STATIC = "ldapInfo";

	
	// Non-static object data
 	private  ApacheInternalStaticInfo apacheInternal;
	/** The apacheExternal. */
 	private  ApacheExternalStaticInfo apacheExternal;
 	private  WASStaticInfo wasInfo;
	private  DB2StaticInfo db2Info;
	private  MySQLStaticInfo mysqlInfo;
  	private DominoStaticInfo dominoInfo;
  	private LDAPStaticInfo ldapInfo;
  	
  	private Integer constructedVersion = null;
 	
    /**
     * Default no arg constructor.
     */
    public StaticInfo()
    {
		
	}
        
	/**
	 * JSON Constructor.
	 * 
	 * @param obj provides the JSON data
	 * @throws JSONException the jSON exception
	 * @throws BBPDataFormatException if the data format version is not supported
	 */
	public StaticInfo(JSONObject obj) throws JSONException, BBPDataFormatException
	{			
		this(); // call default constructor
		
		JSONObject jsonData = null;
		// Throws JSONException when obj has no object under KEY_OBJECT_NAME, before any section is
		// set.
		jsonData = obj.getJSONObject(KEY_OBJECT_NAME);
		
		//Current format starts at version 1.0
		constructedVersion = jsonData.optInt(KEY_VERSION);
		
		//Check if this data is of the wrong type
    	if((constructedVersion == null) || (constructedVersion > JSON_DATA_VERSION))
 		{
	       	// Reached only when dataFormat exceeds JSON_DATA_VERSION, because optInt gives 0 for a
	       	// missing or non-numeric value. The message parameters are, in order: the version
	       	// read, this class name, the supported version.
	       	Object[] parms = new Object[3];
	       	parms[0] = (constructedVersion == null) ? "null" : constructedVersion;
	    	parms[1] = CLAS;
	    	parms[2] = JSON_DATA_VERSION;
	    	BBPMessage msg = new BBPMessage("BBP45423", null, parms);
	       	throw new BBPDataFormatException(msg);
		}		
		// optJSONObject gives null for an absent or non-object section, and that null is passed as
		// is to the section constructor. Sections are built in this order. If one throws, the
		// error reaches the caller as a JSONException or BBPDataFormatException.
		try
		{	
			//Get values that are not supposed to be empty
			apacheInternal = new ApacheInternalStaticInfo(jsonData.optJSONObject(KEY_APACHE_INTERNAL));
			apacheExternal = new ApacheExternalStaticInfo(jsonData.optJSONObject(KEY_APACHE_EXTERNAL));
			wasInfo = new WASStaticInfo(jsonData.optJSONObject(KEY_WAS_STATIC));
			db2Info = new DB2StaticInfo(jsonData.optJSONObject(KEY_DB2_STATIC));
			mysqlInfo = new MySQLStaticInfo(jsonData.optJSONObject(KEY_MYSQL_STATIC));
			dominoInfo = new DominoStaticInfo(jsonData.optJSONObject(KEY_DOMINO_STATIC));
			ldapInfo = new LDAPStaticInfo(jsonData.optJSONObject(KEY_LDAP_STATIC));			
		}
		catch (Exception e )
		{
			// Pass the section error on to the caller.
			if (e instanceof BBPDataFormatException) throw (BBPDataFormatException) e;
			if (e instanceof JSONException) throw (JSONException) e;
			throw new JSONException(e.toString());
		}
	}
	
    /**
     * To JSON.
     * 
     * @return the JSONObject
     */
    public JSONObject toJSON()
    {
    	// Builds the same wrapper-plus-dataFormat shape that the JSON constructor reads, with one
    	// entry per section.
    	JSONObject jsonTop = new JSONObject();
    	JSONObject jsonData = new JSONObject();
		try {
	    	jsonTop.put(KEY_OBJECT_NAME,jsonData);
	    	
        	jsonData.put(KEY_VERSION, JSON_DATA_VERSION);
        	jsonData.put(KEY_APACHE_INTERNAL, apacheInternal.toJSON());
        	jsonData.put(KEY_APACHE_EXTERNAL, apacheExternal.toJSON());	
        	jsonData.put(KEY_WAS_STATIC, wasInfo.toJSON());
        	jsonData.put(KEY_DB2_STATIC, db2Info.toJSON());
        	jsonData.put(KEY_MYSQL_STATIC, mysqlInfo.toJSON());
        	jsonData.put(KEY_DOMINO_STATIC, dominoInfo.toJSON());
        	jsonData.put(KEY_LDAP_STATIC, ldapInfo.toJSON());
        	
		} catch (Exception e) {
			System.out.println("exception in app status toJSON()");
			// Callers get null, not a partial object, when any section fails to serialize, such as
			// a section field that is still null.
			jsonTop = null;
		}
        return jsonTop;
    }
    
	/**
	 * @return the apacheExternal
	 */
	public ApacheExternalStaticInfo getApacheExternalStaticInfo() {
		return apacheExternal;
	}


	/**
	 * @param apacheExternal the apacheExternal to set
	 */
	public void setApacheExternalStaticInfo(ApacheExternalStaticInfo apacheExternal) {
		this.apacheExternal = apacheExternal;
	}


	/**
	 * @return the apacheInternal
	 */
	public ApacheInternalStaticInfo  getApacheInternalStaticInfo() {
		return apacheInternal;
	}


	/**
	 * @param apacheInternal the apacheInternal to set
	 */
	public void setApacheInternalStaticInfo(ApacheInternalStaticInfo  apacheInternal) {
		this.apacheInternal = apacheInternal;
	}

	/**
	 * @return the DB2StaticInfo object
	 */
	public DB2StaticInfo getDB2StaticInfo() {
		return db2Info;
	}


	/**
	 * @param db2Info the DB2StaticInfo object to set
	 */
	public void setDB2StaticInfo(DB2StaticInfo db2Info) {
		this.db2Info = db2Info;
	}
	
	/**
	 * @return the DominoStaticInfo object
	 */
	public DominoStaticInfo getDominoStaticInfo() {
		return dominoInfo;
	}


	/**
	 * @param dominoInfo the dominoInfo object to set
	 */
	public void setDominoStaticInfo(DominoStaticInfo dominoInfo) {
		this.dominoInfo = dominoInfo;
	}
	
	/**
	 * @return the LDAPStaticInfo object
	 */
	public LDAPStaticInfo getLdapInfo() {
		return ldapInfo;
	}


	/**
	 * @param ldapInfo the LDAPStaticInfo object to set
	 */
	public void setLdapInfo(LDAPStaticInfo ldapInfo) {
		this.ldapInfo = ldapInfo;
	}


	/**
	 * @return the mysqlInfo
	 */
	public MySQLStaticInfo getMySQLStaticInfo() {
		return mysqlInfo;
	}


	/**
	 * @param mysqlInfo the mysqlInfo to set
	 */
	public void setMySQLStaticInfo(MySQLStaticInfo mysqlInfo) {
		this.mysqlInfo = mysqlInfo;
	}


	/**
	 * @return the wasInfo
	 */
	public WASStaticInfo getWASStaticInfo() {
		return wasInfo;
	}


	/**
	 * @param wasInfo the wasInfo to set
	 */
	public void setWASStaticInfo(WASStaticInfo wasInfo) {
		this.wasInfo = wasInfo;
	}
	


}
