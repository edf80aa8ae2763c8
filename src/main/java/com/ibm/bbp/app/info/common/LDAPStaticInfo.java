package com.ibm.bbp.app.info.common;

import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ingroup ManagementSupport
 * 
 *          <B>Product Information Object </B><br>
 * <br>
 * The object contains the static product information for LDAP. <br>
 * <br>
 * 
 */
public class LDAPStaticInfo {

	/*************************** Constants *******************************************/
	public static final  String	CLAS 			= 	LDAPStaticInfo.class.getCanonicalName();
	public static final Integer	JSON_DATA_VERSION = 1;		

	//JSON specific 		
	public static final String	KEY_OBJECT_NAME 			= 	"comIbmBbpLDAPStaticInfo";		
	public static final String	KEY_VERSION						=	"dataFormat";				
	public static final String	KEY_PORT						=	"port";
	public static final String	KEY_ORGANIZATION_NAME 			=	"organizationName";		

	int	port;			
	String	organizationName;
	
	/*************************** Variables *******************************************/
		
	private Integer constructedVersion = null;
	
	/**
	 * Empty constructor
	 */
	public LDAPStaticInfo() {
	}			
	
	/**
	 * This constructor takes in a containing JSONObject containing a child LDAPStaticInfo object and
	 * recreates the LDAPStaticInfo described in the JSON representation
	 * @param obj
	 * @throws JSONException
	 * @throws BBPDataFormatException
	 */
	public LDAPStaticInfo(JSONObject obj) throws JSONException, BBPDataFormatException {
		this();
		
		JSONObject jsonData 				= null;
		jsonData 							= obj.getJSONObject(KEY_OBJECT_NAME);
		
		//check version
		this.constructedVersion = jsonData.optInt(KEY_VERSION);
		if ( (this.constructedVersion == null) || (this.constructedVersion > JSON_DATA_VERSION) ) {
			//These lines build a BBPMessage object that can be used for translation
			Object[] parms = new Object[3];
			parms[0] = (this.constructedVersion == null) ? "null" : this.constructedVersion; //version of data
			parms[1] = CLAS; //java implementation class (fully qualified)
			parms[2] = JSON_DATA_VERSION; //expected version
			BBPMessage msg = new BBPMessage("BBP45423", null, parms);
			throw new BBPDataFormatException(msg);
		}

		// Get the required members
		try {				
			this.port			= jsonData.optInt(KEY_PORT);
			this.organizationName	= jsonData.optString(KEY_ORGANIZATION_NAME);
		} catch ( Exception  ignored ) {			
		}				
	}		
	
	/** 
	 * Creates a JSONObject containing a JSONObject consisting of the 
	 * LDAPStaticInfo 
	 * @return
	 */
	public JSONObject toJSON() {
		
		JSONObject jsonTop 	= new JSONObject();
		JSONObject jsonData = new JSONObject();
		
		try {		
			jsonTop.put(KEY_OBJECT_NAME,jsonData);						
			jsonData.put(KEY_VERSION,JSON_DATA_VERSION);	
			jsonData.put(KEY_PORT,this.port);
			jsonData.put(KEY_ORGANIZATION_NAME,this.organizationName);
		} catch ( Exception  e ) {
			System.out.println("exception in app status toJSON()");
			jsonTop = null;
		}					
		return jsonTop;
	}

	/**
	 * Return the OrganizationName for ldap
	 * @return
	 */
	public String getOrganizationName() {
		return organizationName;
	}

	/**
	 * Set the organization name for ldap
	 * @param organizationName
	 */
	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	/**
	 * Return the ldap port
	 * @return
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Set the port for ldap
	 * @param port
	 */
	public void setPort(int port) {
		this.port = port;
	}

	
	
}
