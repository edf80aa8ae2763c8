package com.ibm.bbp.messagecenter.common;

import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import org.json.JSONObject;

/**
 * Provides client-side access to a summary JSON object.
 *
 */
public class Summary {
	/** The class for the internal log file. */
	private static final String CLAS =
		Summary.class.getCanonicalName();
	
	/** The logger for this class. */
	private static BBPLogger logger=BBPLoggerFactory.getLogger(MessageCenterConstants.MC_LOG_NAME,null);
	
	// The properties for the JSON which corresponds to this summary  object:
	private static final String NUMBER_ERROR_MSGS="numberErrorMgs";
	/**
	 * These strings are the JSON field names exactly as stored; renaming one stops reading data
	 * written with the old name.
	 */
	private static final String NUMBER_INFO_MSGS="numberInformationalMgs";
	private static final String NUMBER_WARNING_MSGS="numberWarningMgs";
	private static final String NUMBER_TODAY_MSGS="numberTodayMgs";
	private static final String NUMBER_YESTERDAY_MSGS="numberYesterdayMgs";
	private static final String NUMBER_LAST_WEEK_MSGS="numberLastWeekMgs";
	private static final String NUMBER_REMAINING_MSGS="numberRemaininglMgs";
	
	
	/** The internal data format version of this summary. */
	private static final int VERSION = 1;
	
	/** The underlying source of this JSON representation of this summary. */
	private JSONObject source=null;
	
	/**
	 * The data format version of this instance.
	 */
	private Integer dataFormatVersion = null;
	
	/**
	 * Instantiate an instance of a summary, given a summary object from a client. 
	 * @param source The JSON representation of the summary.
	 */
	public Summary(JSONObject source) throws BBPDataFormatException{
		try{
			// Stored as given. A null source makes line 811 throw a NullPointerException.
			this.source = source;
		}catch(Exception e){
			logger.severe("msgCntrExp", CLAS, "constructor",e);
		}
		
		// dataFormat is read inside OBJ_SUMMARY, where the no-argument constructor stores it.
		// optInt gives 0 when absent, so a missing version is accepted.
		JSONObject summary = source.optJSONObject(MessageCenterTaskKeys.OBJ_SUMMARY);
		dataFormatVersion = (summary != null ? summary : source).optInt("dataFormat");
		
		// Versions up to VERSION (1) are accepted. A higher one throws, with the found version,
		// class name and VERSION as message parameters.
		if( dataFormatVersion!=null  && dataFormatVersion.intValue()<=VERSION ){
			return;
		}else{
			Object[] parms = {(dataFormatVersion==null ?"null" : dataFormatVersion),CLAS,VERSION};
			BBPMessage msg = new BBPMessage("BBP45423",null,parms);
			
			throw new BBPDataFormatException(msg);
		}	
	}
	
	/**
	 * Generate a new Summary.
	 */
	public Summary(){
		try{
			source = new JSONObject();
			JSONObject summary = new JSONObject();
			source.put(MessageCenterTaskKeys.OBJ_SUMMARY, summary);
			summary.put("dataFormat", VERSION);
		}catch(Exception e){
			logger.severe("msgCntrExp", CLAS, "constructor",e);
		}
	}
	
	
	/**
	 * Returns 0 when OBJ_SUMMARY or the count is missing; the other getters do the same.
	 */
	public int getNumberErrorMessages(){
		JSONObject summary = source.optJSONObject(MessageCenterTaskKeys.OBJ_SUMMARY);
		if( summary == null )
			return 0;
		
		return summary.optInt(NUMBER_ERROR_MSGS,0);
	}
	
	/**
	 * Without OBJ_SUMMARY the put throws and is logged, and the count is lost; the other setters
	 * do the same.
	 */
	public void setNumberErrorMessages(int number){
		try{
			JSONObject summary = source.optJSONObject(MessageCenterTaskKeys.OBJ_SUMMARY);
			summary.put(NUMBER_ERROR_MSGS,number);
		}catch(Exception e){
			logger.severe("msgCntrExp", CLAS, "setNumberErrorMessages",e);
		}
	}
	
	public int getNumberWarningMessages(){
		JSONObject summary = source.optJSONObject(MessageCenterTaskKeys.OBJ_SUMMARY);
		if( summary == null )
			return 0;
		
		return summary.optInt(NUMBER_WARNING_MSGS,0);
	}
	
	public void setNumberWarningMessages(int number){
		try{
			JSONObject summary = source.optJSONObject(MessageCenterTaskKeys.OBJ_SUMMARY);
			summary.put(NUMBER_WARNING_MSGS,number);
		}catch(Exception e){
			logger.severe("msgCntrExp", CLAS, "setNumberWarningMessages",e);
		}
	}
	
	public int getNumberInformationalMessages(){
		JSONObject summary = source.optJSONObject(MessageCenterTaskKeys.OBJ_SUMMARY);
		if( summary == null )
			return 0;
		
		return summary.optInt(NUMBER_INFO_MSGS,0);
	}
	
	public void setNumberInformationalMessages(int number){
		try{
			JSONObject summary = source.optJSONObject(MessageCenterTaskKeys.OBJ_SUMMARY);
			summary.put(NUMBER_INFO_MSGS,number);
		}catch(Exception e){
			logger.severe("msgCntrExp", CLAS, "setNumberInformationalMessages",e);
		}
	}
	
	/**
	 * Get the JSON representation of this summary.
	 */
	public JSONObject toJSON(){
		// Returns the live object; edits change this summary.
		return source;
	}
}
