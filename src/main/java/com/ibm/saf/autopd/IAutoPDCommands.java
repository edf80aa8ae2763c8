package com.ibm.saf.autopd;

public interface IAutoPDCommands {

	/**
	 * Interface fields are implicitly public, static and final, so these notice strings are public
	 * without the modifier.
	 */
	static final String copyright0 = "Licensed Materials - Property of IBM";
	static final String copyright1 = "5724-S81 ";
	static final String copyright2 = "(C) Copyright IBM Corporation 2007  All Rights Reserved.";
	static final String copyright3 = "US Government Users Restricted Rights - " + 
			"Use, duplication or disclosure restricted by GSA ADP Schedule Contract " +
			"with IBM Corp.";

	
	/**
	 * The task puts this key and the next four into its request data only when the matching value
	 * is non-null.
	 */
	public static final String GENERIC_LOGS_LIST = "genericLogsList";

	public static final String ALTERNATE_SUMMARY = "alternateSummary";
	
	public static final String MASKING_EXPRESSION = "maskingExpression";
	
	public static final String EXCLUDE_FROM_MASK = "excludeFromMask";

	public static final String ZIP_FILE_NAME = "zipFileName";
	
	public static final String DEFAULT_AGENT_INSTALL_PATH = "default.agent.install.dir";
	
	public static final String DEFAULT_AGENT_PLATFOM = "default.agent.platform";
	
	public static final String DEFAULT_AGENT_VERSION = "default.agent.version";
	
	public static final String GENERIC_LOGS_COLLECTION = "SAF_generic_logs_collection";


}
