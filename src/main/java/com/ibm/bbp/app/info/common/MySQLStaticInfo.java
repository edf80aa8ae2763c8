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
 * The object contains the static product information for MySQL. <br>
 * <br>
 * 
 */
public class MySQLStaticInfo {

	/*************************** Constants *******************************************/
	public static final  String	CLAS 			= 	MySQLStaticInfo.class.getCanonicalName();
	public static final Integer	JSON_DATA_VERSION = 1;		

	//JSON specific 		
	public static final String	KEY_OBJECT_NAME 			= 	"comIbmBbpMySQLStaticInfo";		
	public static final String	KEY_VERSION						=	"dataFormat";				
	public static final String	KEY_BIN_PATH					=	"binPath";
	public static final String	KEY_PORT						=	"port";		

	String	binPath;			
	int port;
	
	/*************************** Variables *******************************************/
		
	private Integer constructedVersion = null;
	
	/**
	 * Empty constructor
	 */
	public MySQLStaticInfo() {
	}			
	
	/**
	 * This constructor takes in a containing JSONObject containing a child MySQL object and
	 * recreates the MySQLStaticInfo described in the JSON representation
	 * @param obj
	 * @throws JSONException
	 * @throws BBPDataFormatException
	 */
	public MySQLStaticInfo(JSONObject obj) throws JSONException, BBPDataFormatException {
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
			this.binPath 					= jsonData.optString(KEY_BIN_PATH);
			this.port			= jsonData.optInt(KEY_PORT);
		} catch ( Exception  ignored ) {			
		}				
	}		
	
	/** 
	 * Creates a JSONObject containing a JSONObject consisting of the 
	 * MySQLStaticInfo 
	 * @return
	 */
	public JSONObject toJSON() {
		
		JSONObject jsonTop 	= new JSONObject();
		JSONObject jsonData = new JSONObject();
		
		try {		
			jsonTop.put(KEY_OBJECT_NAME,jsonData);						
			jsonData.put(KEY_VERSION,JSON_DATA_VERSION);	
			jsonData.put(KEY_BIN_PATH,this.binPath);
			jsonData.put(KEY_PORT,this.port);
		} catch ( Exception  e ) {
			System.out.println("exception in app status toJSON()");
			jsonTop = null;
		}					
		return jsonTop;
	}
	
	/**
	 * Return the binary part of the path for this MySQL product
	 * @return
	 */
	public String getBinPath() {
		return binPath;
	}

	/**
	 * Set the binary part of the path
	 * @param binPath
	 */
	public void setBinPath(String binPath) {
		this.binPath = binPath;
	}

	/**
	 * get the port for product
	 * @return
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Set the port for the product
	 * @param port
	 */
	public void setPort(int port) {
		this.port = port;
	}

	
}
