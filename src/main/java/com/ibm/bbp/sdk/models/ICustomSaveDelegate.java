package com.ibm.bbp.sdk.models;

/**
 * doCustomSave returns true when the default save should also run.
 */
public interface ICustomSaveDelegate { 
	
	static final String copyright = "(C) Copyright Example Co. 2008.";
	
	/**
	 * Allows the delegate to customize how a model is written
	 * 
	 * @param document
	 * @return whether to do the default save also
	 */
	boolean doCustomSave(Object document);

}
