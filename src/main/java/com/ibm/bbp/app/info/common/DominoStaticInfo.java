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
 * The object contains the static product information for Domino. <br>
 * <br>
 * 
 */
public class DominoStaticInfo {

	/*************************** Constants *******************************************/
	public static final  String	CLAS 			= 	DominoStaticInfo.class.getCanonicalName();
	/**
	 * Highest data format accepted when reading.
	 */
	public static final Integer	JSON_DATA_VERSION = 1;		

	//JSON specific 		
	public static final String	KEY_OBJECT_NAME 			= 	"comIbmBbpDominoStaticInfo";		
	public static final String	KEY_VERSION						=	"dataFormat";				
	public static final String	KEY_DATA_PATH					=	"dataPath";
	public static final String	KEY_PROGRAM_PATH				=	"programPath";		
	public static final String	KEY_HTTP_PORT					=   "httpPort";		

	String	dataPath;			
	String	programPath;
	int		httpPort;
	
	/*************************** Variables *******************************************/
		
	private Integer constructedVersion = null;
	
	/**
	 * Empty constructor
	 */
	public DominoStaticInfo() {
	}			
	
	/**
	 * This constructor takes in a containing JSONObject containing a child DominoStaticInfo object and
	 * recreates the DominoStaticInfo described in the JSON representation
	 * @param obj
	 * @throws JSONException
	 * @throws BBPDataFormatException
	 */
	public DominoStaticInfo(JSONObject obj) throws JSONException, BBPDataFormatException {
		this();
		
		JSONObject jsonData 				= null;
		// The fields sit in a child object under KEY_OBJECT_NAME. getJSONObject throws
		// JSONException if that child is missing or is not an object.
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
			// Missing keys read as "" for the paths and as 0 for httpPort, never as null.
			this.dataPath 			= jsonData.optString(KEY_DATA_PATH);
			this.programPath		 	= jsonData.optString(KEY_PROGRAM_PATH);
			// A non-numeric httpPort also reads as 0.
			this.httpPort		 	= jsonData.optInt(KEY_HTTP_PORT);
		} catch ( Exception  ignored ) {			
		}				
	}		
	
	/** 
	 * Creates a JSONObject containing a JSONObject consisting of the 
	 * DominoStaticInfo 
	 * @return
	 */
	public JSONObject toJSON() {
		
		JSONObject jsonTop 	= new JSONObject();
		JSONObject jsonData = new JSONObject();
		
		try {		
			jsonTop.put(KEY_OBJECT_NAME,jsonData);						
			jsonData.put(KEY_VERSION,JSON_DATA_VERSION);	
			jsonData.put(KEY_DATA_PATH,this.dataPath);
			// A null programPath leaves its key out, because JSONObject.put removes a key given
			// null. Reading the object back then gives "" for it.
			jsonData.put(KEY_PROGRAM_PATH,this.programPath);
			jsonData.put(KEY_HTTP_PORT,this.httpPort);
		} catch ( Exception  e ) {
			System.out.println("exception in app status toJSON()");
			// Callers get null rather than a partly filled object if any put fails.
			jsonTop = null;
		}					
		return jsonTop;
	}
	
	/**
	 * Return the dataPath for Domino
	 */
	public String getDataPath() {
		return dataPath;
	}

	/**
	 * Set the dataPath for Domino
	 * @param dataPath
	 */
	public void setDataPath(String dataPath) {
		this.dataPath = dataPath;
	}

	/**
	 * Return the HTTP port for Domino
	 * @return
	 */
	public int getHttpPort() {
		return httpPort;
	}

	/**
	 * Set the HTTP port for domino
	 * @param httpPort
	 */
	public void setHttpPort(int httpPort) {
		this.httpPort = httpPort;
	}

	/**
	 * Return the path to the program files for Domino
	 * @return
	 */
	public String getProgramPath() {
		return programPath;
	}

	/**
	 * Set the program Path for domino
	 * @param programPath
	 */
	public void setProgramPath(String programPath) {
		this.programPath = programPath;
	}

	
}
