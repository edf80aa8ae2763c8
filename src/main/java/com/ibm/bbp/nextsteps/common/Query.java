package com.ibm.bbp.nextsteps.common;

import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import org.json.JSONObject;

/**
 * This class represents a query which is sent to the next step server.
 *
 */
public class Query {

	/**
	 * Used as the class name in log records and in the BBP45423 message parameters.
	 */
	private static final String CLAS = Query.class.getCanonicalName();
	private static BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.nextsteps", null);
	
	/**
	 * JSON keys used in this class.
	 */
	private static final String APPID = "appid";
	private static final String UUID = "uuid";
	private static final String EXTENDED = "extended";
	private static final String FILTER = "filter";
	private static final int VERSION = 1;
	

	/**
	 * Holds a wrapper object whose single inner object, under "comIbmBbpNextStepQuery", carries
	 * every field; all getters and setters go through that inner object.
	 */
	private JSONObject source = null;
	
	/**
	 * Filter values for this query. They reduce the number of steps shown to the user.
	 */
	public static final String FILTER_ALL_STEPS = "filterAllSteps";
	public static final String FILTER_ACTIVE_STEPS = "filterActiveSteps";
	public static final String FILTER_DELETED_STEPS ="filterDeletedSteps";
	
	/**
	 * Instantiates a new query.
	 * This is a special case of the query. Please don't use this unless you know what you are doing.
	 * @param source
	 * @throws BBPDataFormatException
	 */
	public Query(JSONObject source) throws BBPDataFormatException {
		
		this.source=source;
		// optInt yields 0 when the key is missing or not a number, so only a value above
		// VERSION, or a null source, which leaves the version null, fails the check.
		if (source != null) {
			JSONObject query = source.optJSONObject("comIbmBbpNextStepQuery");
			dataFormatVersion=(query==null) ? 0 : query.optInt("dataFormat");
		}
		if(dataFormatVersion==null || dataFormatVersion>VERSION) {
			Object[] parms = {(dataFormatVersion==null) ? "null" : dataFormatVersion,CLAS,VERSION};
			BBPMessage msg = new BBPMessage("BBP45423", null, parms);
			throw new BBPDataFormatException(msg);
		}
	}
	
	/**
	 * Instantiates a new query run on the common application id (com.ibm.bbp.all by default.
	 */
	public Query(String appid, boolean includeTheSteps) {
		try {
			// A null or empty appid falls back to the common id "com.ibm.bbp.all", the same rule
			// setAppId applies.
			if(appid==null || appid.equals("")) 
				appid="com.ibm.bbp.all";
			source = new JSONObject();
			JSONObject query =new JSONObject();
			source.put("comIbmBbpNextStepQuery",query);
			query.put("dataFormat", VERSION);
			query.put(APPID, appid);
			query.put(EXTENDED, includeTheSteps);
			// New queries default to active steps only; getFilter also reports this value when the
			// key is absent.
			query.put(FILTER, FILTER_ACTIVE_STEPS);
			
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "constructor", e);
		} 
	}
	
	/**
	 * Instantiates a new query run on the common application id (com.ibm.bbp.all by default.
	 */
	public Query(boolean includeTheSteps) {
		this("com.ibm.bbp.all",includeTheSteps);
	}
	
	/**
	 * Instantiates a new query run on the common application id (com.ibm.bbp.all by default and with
	 * the steps included.
	 */
	public Query() {
		this("com.ibm.bbp.all",true);
	}
	
	/**
	 * Constructor
	 */
	public Query(String uuid) {
		try {
			// No appid key is written, so getAppId returns null and getIncludeExtended returns
			// false for this query.
			source = new JSONObject();
			JSONObject query =new JSONObject();
			source.put("comIbmBbpNextStepQuery",query);
			query.put("dataFormat", VERSION);
			query.put(UUID, uuid);
			query.put(FILTER, FILTER_ACTIVE_STEPS);
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "constructor", e);
		} 
	}

	/**
	 * Constructor
	 */
	public Query(String appid, String uuid) {
		try {
			// The appid is stored as given, with no fallback to the common id, and no extended
			// flag is written.
			source = new JSONObject();
			JSONObject query =new JSONObject();
			source.put("comIbmBbpNextStepQuery",query);
			query.put("dataFormat", VERSION);
			query.put(UUID, uuid);
			query.put(APPID, appid);
			query.put(FILTER, FILTER_ACTIVE_STEPS);
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "constructor", e);
		} 
	}

	public void setUuid(String uuid) {
		try {
			// A null or empty uuid leaves any stored uuid unchanged; setAppId substitutes a
			// default instead.
			if(uuid==null || uuid.equals(""))
				return;
			JSONObject query = source.optJSONObject("comIbmBbpNextStepQuery");
			query.put(UUID, uuid);
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "setAppId", e);
		} 
	}

	public String getUuid() {
		try {
			JSONObject query = source.optJSONObject("comIbmBbpNextStepQuery");
			// Returns null, not an empty string, when no uuid is stored.
			return query.optString(UUID, null);
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "getUuid", e);
			return null;
		} 
	}
	
	public void setAppId(String appid) {
		try {
			if(appid==null || appid.equals(""))
				appid="com.ibm.bbp.all";
			JSONObject query = source.optJSONObject("comIbmBbpNextStepQuery");
			query.put(APPID, appid);
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "setAppId", e);
		} 
	}

	public String getAppId() {
		try {
			JSONObject query = source.optJSONObject("comIbmBbpNextStepQuery");
			return query.optString(APPID, null);
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "getAppId", e);
			return null;
		} 
	}

	
	public void setIncludeExtended(boolean b) {
		try {
			JSONObject query = source.optJSONObject("comIbmBbpNextStepQuery");
			query.put(EXTENDED, b);
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "setAppId", e);
		} 
	}

	public boolean getIncludeExtended() {
		try {
			JSONObject query = source.optJSONObject("comIbmBbpNextStepQuery");
			return query.optBoolean(EXTENDED, false);
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "getAppId", e);
			return false;
		} 
	}

	/**
	 * Returns the held object itself, so changes to it show up in this query and the reverse.
	 */
	public JSONObject toJSON() {
		return source;
	}

	public void setFilter(String filter) {
		try {
			// A null or empty filter resets the query to FILTER_ACTIVE_STEPS.
			if(filter==null || filter.equals(""))
				filter=FILTER_ACTIVE_STEPS;
			JSONObject query = source.optJSONObject("comIbmBbpNextStepQuery");
			query.put(FILTER, filter);
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "setFilter", e);
		} 		
	}

	public String getFilter() {
		try {
			JSONObject query = source.optJSONObject("comIbmBbpNextStepQuery");
			return query.optString(FILTER, FILTER_ACTIVE_STEPS);
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "getAppId", e);
			return null;
		} 
	}
	
	// Tracks the data format version of the source.
	private Integer dataFormatVersion=null;
	
}
