package com.ibm.bbp.sdk.models.solution;

import com.ibm.bbp.sdk.core.ISolutionComponent;

/**
 * Interface for filters that select which solution components to return.
 *
 */
public interface ISolutionModelComponentFilter {

	/**
	 * The copyright
	 */
	public static String copyright = "(C) Copyright Example Vendor 2009.";
	
	/**
	 * Returns true if component should be returned by filtered getComponents() call. Returns false 
	 * if it should not.
	 * 
	 * @param component The Solution Component in question.
	 * @return True if component should be returned by filtered getComponents()
	 */
	public boolean accept(ISolutionComponent component);
}
