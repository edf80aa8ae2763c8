/*
 * Defines the key that names an application's status and the string codes, "0" through "10", that
 * a status value may hold.
 */
package com.ibm.bbp.core.common;

public abstract class Status extends DataIds {
   
	/** 
	 * Unique ID for whole DataId set
	 */		
	private final static String UNIQUE_ID = "com.ibm.bbp.status";
	
	/** 
	 * Status value for various DataIds
	 */		
	public static final String ApplicationStatus = "STATUS";

	/**
	 * With DELIM "/" this yields "com.ibm.bbp.status/ApplicationStatus"; UNIQUE_ID is private, so
	 * code outside this class reaches that prefix only through this key.
	 */
	public static final String APPLICATION_STATUS_ID = UNIQUE_ID + DELIM + "ApplicationStatus";
	
	
	/** 
	 * Application status value
	 */	
	public static final String OK = "0";
	public static final String RUNNING = "1";
	public static final String STARTING = "2";
	public static final String STOPPING ="3";
	public static final String STOPPED = "4";
	public static final String WARNING = "5";
	public static final String WARNINGRUNNING = "6";
	public static final String ERROR = "7";
	public static final String ERRORSTOPPED ="8";
	public static final String UNKNOWN = "9";
	/**
	 * Codes are strings, so "10" sorts before "2" lexically; compare them with equals, not by
	 * ordering.
	 */
	public static final String RETRIEVINGSTATUS = "10";
	
}
