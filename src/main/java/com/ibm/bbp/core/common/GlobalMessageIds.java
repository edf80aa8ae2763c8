package com.ibm.bbp.core.common;

/**
 * <br><br><b>GlobalMessageIds</b>
 * 
 * Defines global message IDs
 * 
 */
public class GlobalMessageIds {
   
	/** 
	 * BBP (simple) XML message was processed successfully
	 */	
	public final static String BBP_SUCCESS = "BBP00001";
	
	/** 
	 * BBP (simple) XML message was processed with partial success
	 */	
	public final static String BBP_PARTIAL_SUCCESS = "BBP00002";
	
	/** 
	 * BBP (simple) XML message was processed with no success
	 */	
	public final static String BBP_ALL_FAILURE = "BBP00003";

	/** 
	 * BBP (simple) XML message take no action
	 */	
	public final static String BBP_NO_ACTION = "BBP00004";
	
	/**
	 * BBP message is based on unsupported data format 
	 */	
	public final static String BBP_MSG_UNSUPPORTED_DATA_FORMAT = "BBP45423";

}
