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
 * The object contains the static product information for DB2. <br>
 * <br>
 * 
 */
public class DB2StaticInfo {

	/*************************** Constants *******************************************/
	public static final  String	CLAS 			= 	DB2StaticInfo.class.getCanonicalName();
	/**
	 * Data format this class writes, and the highest one it accepts when reading.
	 */
	public static final Integer	JSON_DATA_VERSION = 1;		

	//JSON specific 		
	public static final String	KEY_OBJECT_NAME 			= 	"comIbmBbpDB2StaticInfo";		
	public static final String	KEY_VERSION						=	"dataFormat";				
	public static final String	KEY_BIN_PATH					=	"binPath";
	public static final String	KEY_INSTANCE					=	"instance";	
	public static final String	KEY_PORT						=	"port";		

	String	binPath;			
	String	instance;
	int port;
	
	/*************************** Variables *******************************************/
		
	private Integer constructedVersion = null;
	
	/**
	 * Empty constructor
	 */
	public DB2StaticInfo() {
	}			
	
	/**
	 * This constructor takes in a containing JSONObject containing a child DB2StaticInfo object and
	 * recreates the DB2StaticInfo described in the JSON representation
	 * @param obj
	 * @throws JSONException
	 * @throws BBPDataFormatException
	 */
	public DB2StaticInfo(JSONObject obj) throws JSONException, BBPDataFormatException {
		this();
		
		JSONObject jsonData 				= null;
		// The fields sit in a child object under KEY_OBJECT_NAME. getJSONObject throws
		// JSONException if that child is missing or is not an object.
		jsonData 							= obj.getJSONObject(KEY_OBJECT_NAME);
		
		//check version
		this.constructedVersion = jsonData.optInt(KEY_VERSION);
		// optInt gives 0 for a missing or non-numeric dataFormat, and the boxed result is never
		// null. So only versions above JSON_DATA_VERSION are rejected, with the message showing
		// the found version, this class and the expected version.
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
			// Missing keys read as "" for the strings and as 0 for the port, never as null.
			this.binPath 			= jsonData.optString(KEY_BIN_PATH);
			this.instance		 	= jsonData.optString(KEY_INSTANCE);
			this.port 	 	 		= jsonData.optInt(KEY_PORT);
		} catch ( Exception  ignored ) {			
		}				
	}		
	
	/** 
	 * Creates a JSONObject containing a JSONObject consisting of the 
	 * DB2StaticInfo 
	 * @return
	 */
	public JSONObject toJSON() {
		
		JSONObject jsonTop 	= new JSONObject();
		JSONObject jsonData = new JSONObject();
		
		try {		
			// The output is {"comIbmBbpDB2StaticInfo": {"dataFormat": 1, "binPath": ...,
			// "instance": ..., "port": ...}}. A null binPath or instance leaves that key out,
			// because JSONObject.put removes a key given null.
			jsonTop.put(KEY_OBJECT_NAME,jsonData);						
			jsonData.put(KEY_VERSION,JSON_DATA_VERSION);	
			jsonData.put(KEY_BIN_PATH,this.binPath);
			jsonData.put(KEY_INSTANCE,this.instance);
			jsonData.put(KEY_PORT,this.port);
		} catch ( Exception  e ) {
			System.out.println("exception in app status toJSON()");
			// Callers get null rather than a partly filled object if any put fails.
			jsonTop = null;
		}					
		return jsonTop;
	}
	
	/**
	 * Return the binary part of the path for this DB2 instance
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
	 * Return the port
	 * @return
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Set the port for DB2
	 * @param port
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Return the instance name for DB2
	 * @return
	 */
	public String getInstance() {
		return instance;
	}

	/**
	 * Set the instance name for DB2
	 * @param instance
	 */
	public void setInstance(String instance) {
		this.instance = instance;
	}

	
}
