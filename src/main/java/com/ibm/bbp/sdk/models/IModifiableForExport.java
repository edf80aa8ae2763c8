/*
 * Lets an object change itself for export, then restore its original state.
 */
package com.ibm.bbp.sdk.models;

public interface IModifiableForExport {
	
	static final String copyright = "(C) Copyright Example Co. 2008, 2009.";
	
	void modifyForExport();
	
	void restoreToOriginalState();

}
