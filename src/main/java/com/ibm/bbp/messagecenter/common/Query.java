package com.ibm.bbp.messagecenter.common;

import static com.ibm.bbp.messagecenter.common.MessageCenterTaskKeys.ALL_MSGS;
import static com.ibm.bbp.messagecenter.common.MessageCenterTaskKeys.OBJ_QUERY;

import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Wraps a JSON object whose fields sit under OBJ_QUERY. Getters fall back to defaults when that
 * object is missing; setters log and drop the value.
 */
public class Query {
	/** The class for the internal log file. */
	private static final String CLAS =
		Query.class.getCanonicalName();
	
	/** The logger for this class. */
	private static BBPLogger logger=BBPLoggerFactory.getLogger(MessageCenterConstants.MC_LOG_NAME,null);
	
	/** The property strings by which properties are set/retrieved for this source. */
	private static final String RANGE_START="startRange";
	private static final String RANGE_END="endRange";
	private static final String USER="user";
	private static final String TYPE="type";
	
	/** The data format version of this class. */
	private static final int VERSION=1;
	
	private static final String DELETED = "deleted";
	
	/** The underlying source of this JSON representation of this query. */
	private JSONObject source=null;
	
	/**
	 * Instantiate an instance of a query, given a query object from a client. 
	 * @param source The JSON representation of the query.
	 */
	public Query(JSONObject source){
		try{
			// Stored as given, with no data format check.
			this.source = source;
		}catch(Exception e){
			logger.severe("msgCntrExp", CLAS, "constructor",e);
		}
	}
	
	/**
	 * Generate an empty query.
	 */
	public Query(){
		try{
			source = new JSONObject();
			JSONObject query = new JSONObject();
			source.put(OBJ_QUERY, query);
			query.put("dataFormat", VERSION);
			// Every constructor stores 0 as the range end when no end is given.
			query.put(RANGE_START,(long)0);
			query.put(RANGE_END,(long)0);
			query.put(DELETED,false);
			query.put(TYPE,ALL_MSGS);
		}catch(Exception e){
			logger.severe("msgCntrExp", CLAS, "constructor",e);
		}
	}
	
	/**
	 * Generates a query using only a start time.
	 * @param lastPollTime The start of the query range.
	 */
	public Query(long lastPollTime){
		try{
			source = new JSONObject();
			JSONObject query = new JSONObject();
			source.put(OBJ_QUERY, query);
			query.put("dataFormat", VERSION);
			query.put(RANGE_START,lastPollTime);
			query.put(RANGE_END,(long)0);
			query.put(TYPE,ALL_MSGS);
			query.put(DELETED,false);
		}catch(Exception e){
			logger.severe("msgCntrExp", CLAS, "constructor",e);
		}
	}
	
	/**
	 * Both times are stored as given; lStart is not checked against lEnd.
	 */
	public Query(long lStart, long lEnd){
		try{
			source = new JSONObject();
			JSONObject query = new JSONObject();
			query.put("dataFormat", VERSION);
			source.put(OBJ_QUERY, query);
			query.put(RANGE_START,lStart);
			query.put(RANGE_END,lEnd);
			query.put(TYPE,ALL_MSGS);
			query.put(DELETED,false);
			
		}catch(Exception e){
			logger.severe("msgCntrExp", CLAS, "constructor",e);
		}
	}
	
	/**
	 * Get the message type of message that should be returned.
	 */
	public int getMessageType(){
		JSONObject query = source.optJSONObject(OBJ_QUERY);
		if( query == null )
			return ALL_MSGS;
		
		// A missing or non-numeric type also yields ALL_MSGS.
		return query.optInt(TYPE,ALL_MSGS);
	}
	
	/**
	 * Set the type of message that should be returned.
	 * @param iType The message type.
	 */
	public void setMessageType(int iType){
		try{
			// Without OBJ_QUERY, query is null; the put throws, is logged, and the type is lost.
			JSONObject query = source.optJSONObject(OBJ_QUERY);
			query.put(TYPE,iType);
		}catch(Exception e){
			logger.severe("msgCntrExp", CLAS, "setMessageType",e);
		}
	}
	
	
	/**
	 * Get the start time of this query.
	 */
	public long getStartTime(){
		JSONObject query = source.optJSONObject(OBJ_QUERY);
		if( query == null )
			return 0;
		
		return query.optLong(RANGE_START,(long)0);
	}
	
	/**
	 * Get the end time of this query.
	 */
	public long getEndTime(){
		JSONObject query = source.optJSONObject(OBJ_QUERY);
		if( query == null )
			return 0;
		
		return query.optLong(RANGE_END,(long)0);
	}
	
	/**
	 * Set the user name for this query.
	 * @param name The user name.
	 */
	public void setUsername(String name){
		try{
			JSONObject query = source.optJSONObject(OBJ_QUERY);
			query.put(USER,name);
		}catch(Exception e){
			logger.severe("msgCntrExp", CLAS, "setUsername",e);
		}
	}
	
	/**
	 * Get the user name of the user pertaining to this query.
	 * @return The user name in lower case.
	 */
	public String getUsername(){
		try{
			JSONObject query = source.optJSONObject(OBJ_QUERY);
			// A missing user gives "". Lowercasing uses Locale.ENGLISH so the result does not
			// depend on the default locale.
			String retVal = query.optString(USER);
			return retVal.toLowerCase(Locale.ENGLISH);
		}catch(Exception e){
			logger.severe("msgCntrExp", CLAS, "getUsername",e);
		}
		return null;
	}
	
	/**
	 * Set the deleted flag for this query.
	 * @param b The deleted flag.
	 */
	public void setDeleted(boolean b){
		try{
			JSONObject query = source.optJSONObject(OBJ_QUERY);
			query.put(DELETED,b);
		}catch(Exception e){
			logger.severe("msgCntrExp", CLAS, "setDeleted",e);
		}
	}
	
	/**
	 * Get the deleted flag for this query.
	 */
	public boolean getDeleted(){
		try{
			JSONObject query = source.optJSONObject(OBJ_QUERY);
			// A missing query object throws here and is logged, so the result is false as for a
			// missing flag.
			return query.optBoolean(DELETED,false);
		}catch(Exception e){
			logger.severe("msgCntrExp", CLAS, "getDeleted",e);
		}
		return false;
	}
	
	/**
	 * Get the JSON representation of this query.
	 */
	public JSONObject toJSON(){
		// Returns the live object; edits change this query.
		return source;
	}
}
