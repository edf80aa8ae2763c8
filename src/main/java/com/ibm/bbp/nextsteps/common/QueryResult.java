/*
 * Wraps one JSON object that carries a next-step query result under the key
 * comIbmBbpNextStepQueryResult, and reads and writes its fields through that inner object. A
 * result is built either from received JSON, which is checked against the supported data format
 * version, or from an application id, which creates the wrapper at version 1. Each getter and
 * setter looks up the inner object again on every call, so changes made through toJSON are seen at
 * once. Steps are stored as JSON and only turned back into NextStep objects, sorted by posting
 * date, when getNextSteps is called.
 */
package com.ibm.bbp.nextsteps.common;

import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the result of a query to the next step server.
 *
 */
public class QueryResult {

	private static final String CLAS = QueryResult.class.getCanonicalName();
	private static BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.nextsteps", null);
	
	/**
	 * JSON keys used in this class.
	 */
	private static final String APPID = "appid";
	/**
	 * The add-setup and readme keys form two parallel groups, each with a URI, a title and an
	 * availability flag, plus a separate uuid key for the readme steps.
	 */
	private static final String ADD_SETUP = "addSetupUri";
	private static final String README = "readmeUri";
	private static final String ADD_SETUP_STEPS_AVAIL = "addSetupStepsAvail";
	private static final String README_STEPS_AVAIL = "readMeStepsAvail";
	private static final String README_STEPS_UUID = "readMeStepsUuid";
	private static final String ADD_SETUP_TXT = "addSetupTitle";
	private static final String README_TXT = "readmeTitle";
	private static final String STEPS="steps";
	private static final int VERSION = 1;
	

	/**
	 * The whole wire object; the fields live one level down, in the object stored under
	 * comIbmBbpNextStepQueryResult.
	 */
	private JSONObject source = null;
	
	/**
	 * Instantiates a new query result.
	 * This is a special case of the query result. Please don't use this unless you know what you are doing.
	 * @param source
	 * @throws BBPDataFormatException 
	 */
	public QueryResult(JSONObject source) throws BBPDataFormatException {
		try {
			this.source = source;
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "constructor", e);
		} 
		JSONObject query = source.optJSONObject("comIbmBbpNextStepQueryResult");
		// optInt gives 0 for a missing or non-numeric dataFormat, and a missing wrapper also gives
		// 0, so such input is accepted; only a version above VERSION, such as 2, throws
		// BBPDataFormatException with the found version, this class name and VERSION.
		dataFormatVersion=(query==null) ? 0 : query.optInt("dataFormat");
		if(dataFormatVersion==null || dataFormatVersion>VERSION) {
			Object[] parms = {(dataFormatVersion==null) ? "null" : dataFormatVersion,CLAS,VERSION};
			BBPMessage msg = new BBPMessage("BBP45423", null, parms);
			throw new BBPDataFormatException(msg);
		}
	}
	
	/**
	 * Instantiates a new query result for a specific application.
	 */
	public QueryResult(String appid) {
		try {
			source = new JSONObject();
			JSONObject query =new JSONObject();
			// The wrapper goes into source before it is filled; source holds a reference to the
			// same object, so the puts on query below still appear in source.
			source.put("comIbmBbpNextStepQueryResult",query);
			query.put("dataFormat", VERSION);
			query.put(APPID,appid);
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "constructor", e);
		} 
	}

	/*
	 * main setters
	 */
	
	/**
	 * Sets the app id of this query result.
	 * 
	 * @param appid
	 */
	public void setAppId(String appid) {
		try {
			JSONObject query = source.optJSONObject("comIbmBbpNextStepQueryResult");
			// With org.json, putting a null value removes the key, so setAppId(null) clears the id
			// and getAppId then returns null.
			query.put(APPID, appid);
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "setAppId", e);
		} 
	}
	
	/**
	 * Returns the application id.
	 * @return
	 */
	public String getAppId() {
		try {
			JSONObject query = source.optJSONObject("comIbmBbpNextStepQueryResult");
			// optString with a null default returns null when the key is absent, not an empty
			// string.
			return query.optString(APPID, null);
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "getAppId", e);
			return null;
		} 
	}

	public void setAddSetupUri(String uri) {
		try {
			JSONObject query = source.optJSONObject("comIbmBbpNextStepQueryResult");
			query.put(ADD_SETUP, uri);
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "setAddSetupUri", e);
		} 
	}

	public void setAddSetupStepsAvailable(boolean available) {
		try {
			JSONObject query = source.optJSONObject("comIbmBbpNextStepQueryResult");
			query.put(ADD_SETUP_STEPS_AVAIL, available);
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "getAddSetupStepsAvailable", e);
		} 
	}

	public String getAddSetupUri() {
		try {
			JSONObject query = source.optJSONObject("comIbmBbpNextStepQueryResult");
			return query.optString(ADD_SETUP, null);
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "getAddSetupUri", e);
			return null;
		} 
	}
	
	public boolean getAddSetupStepsAvailable() {
		try {
			JSONObject query = source.optJSONObject("comIbmBbpNextStepQueryResult");
			// An absent flag reads as false; the readme flag below behaves the same way.
			return query.optBoolean(ADD_SETUP_STEPS_AVAIL, false);
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "getAddSetupStepsAvailable", e);
			return false;
		} 
	}

	
	public void setAddSetupTitle(String text) {
		try {
			JSONObject query = source.optJSONObject("comIbmBbpNextStepQueryResult");
			query.put(ADD_SETUP_TXT, text);
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "setAddSetupTitle", e);
		} 
	}
	
	public String getAddSetupTitle() {
		try {
			JSONObject query = source.optJSONObject("comIbmBbpNextStepQueryResult");
			return query.optString(ADD_SETUP_TXT, null);
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "getAddSetupTitle", e);
			return null;
		} 
	}

	public void setReadmeUri(String uri) {
		try {
			JSONObject query = source.optJSONObject("comIbmBbpNextStepQueryResult");
			query.put(README, uri);
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "setReadmeURI", e);
		} 
	}

	public void setReadmeAvailable(boolean available) {
		try {
			JSONObject query = source.optJSONObject("comIbmBbpNextStepQueryResult");
			query.put(README_STEPS_AVAIL, available);
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "setReadmeAvailable", e);
		} 
	}
	
	/**
	 * Sets the uuid of the readme steps.
	 * @param uuid
	 */
	public void setReadmeUuid(String uuid) {
		try {
			// Stored under its own key, independent of the readme URI and flag; none of these
			// setters checks or changes the others.
			JSONObject query = source.optJSONObject("comIbmBbpNextStepQueryResult");
			query.put(README_STEPS_UUID, uuid);
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "setReadmeAvailable", e);
		} 
	}

	public String getReadmeUuid() {
		try {
			JSONObject query = source.optJSONObject("comIbmBbpNextStepQueryResult");
			return query.optString(README_STEPS_UUID, null);
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "getReadmeTitle", e);
			return null;
		} 
	}

	public String getReadmeUri() {
		try {
			JSONObject query = source.optJSONObject("comIbmBbpNextStepQueryResult");
			return query.optString(README, null);
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "getReadmeUri", e);
			return null;
		} 
	}

	public boolean getReadmeAvailable() {
		try {
			JSONObject query = source.optJSONObject("comIbmBbpNextStepQueryResult");
			return query.optBoolean(README_STEPS_AVAIL, false);
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "getReadmeAvailable", e);
			return false;
		} 
	}

	
	public void setReadmeTitle(String text) {
		try {
			JSONObject query = source.optJSONObject("comIbmBbpNextStepQueryResult");
			query.put(README_TXT, text);
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "setReadmeTitle", e);
		} 
	}
	
	public String getReadmeTitle() {
		try {
			JSONObject query = source.optJSONObject("comIbmBbpNextStepQueryResult");
			return query.optString(README_TXT, null);
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "getReadmeTitle", e);
			return null;
		} 
	}

	public void addNextSteps(List<NextStep>steps) {
		try {
			// A null list is ignored; a null element makes step.toJSON fail, which is logged, and
			// the steps appended before it stay in the result.
			if(steps==null) return;
			JSONObject query = source.optJSONObject("comIbmBbpNextStepQueryResult");
			// append keeps the steps in an array, even a single one.
			for(NextStep step : steps)
				query.append(STEPS, step.toJSON());
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "addNextSteps", e);
		} 
	}

	public void addNextStep(NextStep step) {
		try {
			if(step==null) return;
			JSONObject query = source.optJSONObject("comIbmBbpNextStepQueryResult");
			// The first append creates the steps array and later ones add to its end, so repeated
			// calls accumulate steps in call order.
			query.append(STEPS, step.toJSON());
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "addNextSteps", e);
		} 
	}
	
	/**
	 * Returns the Next Step list sorted by ascending posting date, or null if there are no steps.
	 * @return
	 */
	public NextStep[] getNextSteps(){
		JSONObject query = source.optJSONObject("comIbmBbpNextStepQueryResult");
		JSONArray jsonList = query.optJSONArray(STEPS);
		// Both an absent key and an empty array give null; a non-empty array whose entries all
		// fail to parse gives an empty array instead.
		if(jsonList==null || jsonList.length()<1) return null;
		NextStep[] nextStepList = new NextStep[jsonList.length()];
		int count=0;
		for (int i=0;i<jsonList.length();i++) {
			try {
				// An entry that is not an object, or that NextStep rejects with JSONException, is
				// logged and skipped without advancing count, so count ends as the number of
				// parsed steps.
				nextStepList[count]=new NextStep(jsonList.getJSONObject(i));
				count++;
			} catch (JSONException e) {
				logger.severe("nxtStepExp", CLAS, "getNextSteps", e);
			}
		}
		// Trims the unfilled tail; with three entries where the second fails, the array shrinks
		// from 3 to 2 and holds the first and third.
		nextStepList = Arrays.copyOf(nextStepList, count);
		// Arrays.sort on objects is stable, so steps with equal posting dates keep their stored
		// order.
		Arrays.sort(nextStepList,new Comparator<NextStep>(){
			public int compare(NextStep m1, NextStep m2) {
				long l1 = m1.getDatePosted();
				long l2 = m2.getDatePosted();
				// Compares the longs directly instead of subtracting them, since a long difference
				// cast to int could overflow or lose its sign and break the ordering.
				if(l1>l2)
					return 1;
				else if(l1<l2)
					return -1;
				else 
					return 0;
			}
		});
		return nextStepList;
	}
	
	/**
	 * Returns the live backing object, not a copy, so a caller that edits it changes this result's
	 * fields.
	 */
	public JSONObject toJSON() {
		return source;
	}

	// Tracks the data format version of the source.
	private Integer dataFormatVersion=null;
}
