/*
 * Holds an operating system family and a list of system names, and on construction registers its
 * member names and data format with the AutoJSONBase parent.
 */
package com.ibm.bbp.app.info.common;

import com.ibm.bbp.framework.common.AutoJSONBase;

/**
 * Basic information about what operating systems this product or
 * component supports.
 */

public class OsGroup extends AutoJSONBase {

	public enum OsFamilies { 
	    WINDOWS, BSD, LINUX, AIX, IBMI, SOLARIS, MACOS, OTHER };
	
	/**
	 * Entries spell the names of the two fields below.
	 */
	private String[] JSON_MEMBERS = { "osFamily", "osNames" };
	public static final Integer DATA_FORMAT = 1;
	
	private String   osFamily;
	private String[] osNames;
	
	public OsGroup() {
		super();
		setJsonMembers( JSON_MEMBERS );
		setDataFormat( DATA_FORMAT );
	}
	
	public String getOsFamily() { return osFamily; }
	/**
	 * Takes any string; nothing here checks it against OsFamilies.
	 */
	public void   setOsFamily( String family ) { osFamily = family; }
	
	public String[] getOsNames() { return osNames; }
	public void     setOsNames( String[] names ) { osNames = names; }

}
