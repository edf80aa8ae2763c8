package com.ibm.bbp.framework.common;

import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class BbpVerifyLockData {
	/**
	 * Constructor for new Verify Lock Data
	 * @param cookie
	 */
	public BbpVerifyLockData(String cookie){
		_cookie = cookie;
	}
	
	/**
	 * Constructor for wrapping JSONObject containing Verify Lock Data
	 * @param data
	 * @throws JSONException
	 * @throws BBPDataFormatException
	 */
	public BbpVerifyLockData(JSONObject data) throws JSONException, BBPDataFormatException {
		// getInt throws JSONException when dataFormat is missing or not numeric, and only format 1
		// is accepted.
		int dataformat = data.getInt(DATA_FORMAT_ID);
		
		if (dataformat != DATA_VERSION_1) {
			Object[] args = {dataformat, this.getClass().getName(), DATA_VERSION_1};
			BBPMessage msg = new BBPMessage(FrameworkConstants.FC_MSG_UNSUPPORTED_DATA_FORMAT, null, args);
			throw new BBPDataFormatException(msg);
		}
		
		// A missing cookie becomes "no_cookie_provided", so this constructor never leaves the
		// cookie null.
		_cookie = data.optString(COOKIE_ID, "no_cookie_provided");
	}
	
	/**
	 * Get Cookie Data
	 * @return cookie
	 */
	public String getCookie(){
		return _cookie;
	}
	
	/**
	 * Convert to JSON format
	 * @return JSONObject
	 * @throws JSONException
	 */
	public JSONObject toJSONObject() throws JSONException{
		// Always writes format 1, so the result is accepted by the JSONObject constructor. A null
		// cookie is left out by put and reads back as the placeholder.
		JSONObject request = new JSONObject();
		request.put(DATA_FORMAT_ID, DATA_VERSION_1);
		request.put(COOKIE_ID, _cookie);
		return request;
	}
	
	private String _cookie = null;
	
	// Same IDs used to wrap JSON data in this object
	public static final String ID_VERIFY_LOCK_DATA = "comIbmBbpVerifyLockData";

	// JSON keys and data format version of this BbpVerifyLockData object
	private static final String COOKIE_ID = "cookie";
	private static final String DATA_FORMAT_ID = "dataFormat";
    private static final int DATA_VERSION_1 = 1;
 
}
