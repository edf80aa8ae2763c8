package com.ibm.saf.coreTasks;

/**
 * Each code is a fixed string whose condition is named in the comment above it. No two constants
 * may share a value, or those conditions become indistinguishable.
 */
public interface ICoreTasksReturnCodes {
	String copyright0 = "Licensed Materials - Property of Example Corp";
	String copyright1 = "5724-S81 ";
	String copyright2 = "(C) Copyright Example Corp 2005, 2007  All Rights Reserved.";
	String copyright3 = "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	//CA related return codes

	// Incorrect user name or password
	public static final String CA_BAD_USER_PASS = "AGF01506";

	// User lacks authority
	public static final String CA_LACK_AUTH = "AGF07008";
	
	// User is locked out
	public static final String CA_LOCKED_OUT = "AGF01008";
	
	// Invalid configuration
	public static final String CA_INVALID_CONFIG = "AGF01011";
	
	// Page not supported for client
	public static final String CA_PAGE_NOT_SUPPORTED = "AGF01006";
}
