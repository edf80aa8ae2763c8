package com.ibm.bbp.core.common;

/**
 * <br><br><b>DataIds (abstract)</b>
 * 
 * Defines some base values for data IDs
 * 
 */
public abstract class DataIds {
   
	/** 
	 * Delimiter for a data element 
	 */	
	public final static String DELIM = "/";
	
	/** 
	 * Delimiter for a data element value 
	 */	
	public final static String VALUE_DELIM = "/";
	
	/** 
	 * Delimiter for a data element key-value pair 
	 */	
	public final static String KEY_VALUE_PAIR_DELIM = ";";
	
	/**
	 * Converts an application ID to its key form.
	 * 
	 * @param appId application ID
	 * @return		key form of application ID (dots replaced by underscores)
	 */
	public static String convertToKeyForm (String appId)
		{
			// replaceAll takes a regex, so the dot is escaped; a bare "." would replace every
			// character. "com.ibm.bbp" becomes "com_ibm_bbp".
			return appId.replaceAll("\\.", "_");
		}
	
}
