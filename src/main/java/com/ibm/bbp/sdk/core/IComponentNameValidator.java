package com.ibm.bbp.sdk.core;

import java.util.List;

/**
 * Interface for components that are able to validate a String that 
 * represent a new name for a BBP entity, such as a component or a project.  
 * 
 */
public interface IComponentNameValidator{
	/**
	 * Interface fields are implicitly public, static and final, so this string is one constant
	 * shared by every implementing class, not per-instance state.
	 */
	final String copyright = "(C) Copyright Example Corporation 2008."; //$NON-NLS-1$
	

	/**
	 * Given some text the component will return the error message if that text is not valid 
	 * for the renamed field, or null if the text would be valid.
	 * 
	 * @param text the text to validate
	 * @param contextList the list of context to verify against (can be an empty list, but not null).
	 * @return The error message, or null if no error message.
	 */
	public String isValid(String text, List<String> contextList);
	
	/**
	 * Set the severity level
	 * @param severity the severity
	 */
	public void setSeverity(int severity);
	
	/**
	 * The severity level
	 * @return the severity level
	 */
	public int getSeverity();
}
