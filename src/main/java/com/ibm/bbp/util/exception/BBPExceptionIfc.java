package com.ibm.bbp.util.exception;

/**
 *  Defines the interface for accessing BBP Error Ids that are 
 *  associated w/ a given Throwable or Exception natively or
 *  from the underlying causes.
 */
public interface BBPExceptionIfc {

	/**
	 * Check if this Exception contains this BBP Error Id
	 * @param errorId an error id keyword found in the BBP Error Messages.
	 * 
	 * @return true if errorId is found
	 */
	public boolean containsErrorId(String errorId);

	/**
	 * Retrieve the associated BBPMessage.
	 * @return BBPMessage object
	 */
	public BBPMessage getBBPMessage();

	/**
	 * Simple toString, for exceptions without detailed messages
	 * 
	 * @return exception string
	 */
	public String toString();

}
