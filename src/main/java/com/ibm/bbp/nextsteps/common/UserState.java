/*
 * Holds a user's next-step state, a skip-homepage flag, an add-setup-steps flag and a user id,
 * inside a JSON object stored under comIbmBbpNextStepUserState. It is built either from received
 * JSON, rejected only when its dataFormat exceeds VERSION, or from a user id, which creates the
 * wrapper at version 1. Each accessor looks up the wrapper on every call, and toJSON hands out
 * that same object.
 */
package com.ibm.bbp.nextsteps.common;

import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import org.json.JSONObject;

/**
 * This class is the status of a user.
 *
 */
public class UserState {

	private static final String CLAS = UserState.class.getCanonicalName();
	private static BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.nextsteps", null);
	
	/**
	 * JSON keys used in this class.
	 */
	private static final String SKIP_HOMEPAGE="skipHomepage";
	private static final String USERID="userId";
	private static final String ADD_SETUP_STEPS_AVAIL = "addSetupStepsAvail";
	private static final int VERSION=1;
	
	private JSONObject source = null;
	
	/**
	 * Instantiates a new state.
	 * This is a special case of the state. Please don't use this unless you know what you are doing.
	 * @param source
	 * @throws BBPDataFormatException 
	 */
	public UserState(JSONObject source) throws BBPDataFormatException {
		try {
			this.source = source;
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "constructor", e);
		} 
		JSONObject query = source.optJSONObject("comIbmBbpNextStepUserState");
		dataFormatVersion=(query==null) ? 0 : query.optInt("dataFormat");
		// A missing wrapper or dataFormat counts as version 0 and is accepted; only a number above
		// VERSION, such as 2, throws.
		if(dataFormatVersion==null || dataFormatVersion>VERSION) {
			Object[] parms = {(dataFormatVersion==null) ? "null" : dataFormatVersion,CLAS,VERSION};
			BBPMessage msg = new BBPMessage("BBP45423", null, parms);
			throw new BBPDataFormatException(msg);
		}
	}
	
	/**
	 * Instantiates a new state.
	 */
	public UserState(String userid) {
		try {
			source = new JSONObject();
			JSONObject query =new JSONObject();
			source.put("comIbmBbpNextStepUserState",query);
			query.put("dataFormat", VERSION);
			// setUserId must run after the wrapper is put into source, since it finds the wrapper
			// by looking it up there.
			setUserId(userid);
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "constructor", e);
		} 
	}
	
	public boolean getSkipHomepage() {
		try {
			JSONObject query = source.optJSONObject("comIbmBbpNextStepUserState");
			// An unset flag reads as false, as it does for the add-setup flag below.
			return query.optBoolean(SKIP_HOMEPAGE, false);
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "getSkipHomepage", e);
			return false;
		} 
	}

	public void setSkipHomepage(boolean b) {
		try {
			JSONObject query = source.optJSONObject("comIbmBbpNextStepUserState");
			query.put(SKIP_HOMEPAGE, b);
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "setSkipHomepage", e);
		} 
	}
	
	public boolean getAddSetupStepsAvailable() {
		try {
			JSONObject query = source.optJSONObject("comIbmBbpNextStepUserState");
			return query.optBoolean(ADD_SETUP_STEPS_AVAIL, false);
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "getAddSetupStepsAvailable", e);
			return false;
		} 
	}

	public void setAddSetupStepsAvailable(boolean steps) {
		try {
			JSONObject query = source.optJSONObject("comIbmBbpNextStepUserState");
			query.put(ADD_SETUP_STEPS_AVAIL, steps);
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "setAddSetupStepsAvailable", e);
		} 
	}

	public String getUserId() {
		try {
			JSONObject query = source.optJSONObject("comIbmBbpNextStepUserState");
			// Returns null, not an empty string, when no id is stored, including after
			// setUserId(null), since org.json removes a key put with null.
			return query.optString(USERID, null);
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "getAddSetupStepsAvailable", e);
			return null;
		} 
	}

	public void setUserId(String id) {
		try {
			JSONObject query = source.optJSONObject("comIbmBbpNextStepUserState");
			query.put(USERID, id);
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "getAddSetupStepsAvailable", e);
		} 
	}

	/**
	 * Returns the backing object itself, so edits to it change this state.
	 */
	public JSONObject toJSON() {
		return source;
	}


	/**
	 * Set only by the JSON constructor; the user-id constructor leaves it null.
	 */
	private Integer dataFormatVersion=null;
}
