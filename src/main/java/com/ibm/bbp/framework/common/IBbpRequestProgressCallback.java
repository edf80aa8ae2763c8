package com.ibm.bbp.framework.common;

/**
 * Request progress callback interface
 */
public interface IBbpRequestProgressCallback {

	/**
	 * Progress information for a monitored BBP request is returned to callers on this method.
	 * @param progressMonitorList
	 */
	public abstract void progressPollCallback(BbpProgressMonitorList progressMonitorList);

} // end of IBbpRequestProgressCallback
