package com.ibm.bbp.util.logging;

import java.io.IOException;

/**
 * This is a simple derivative of the FileHandler made available for configuring
 * the file output in non-server environments
 */
public class BBPHandler extends BBPFileHandler {

	/**
	 * Every constructor passes straight to BBPFileHandler, so instances share its static publish
	 * lock and recursion guard.
	 */
	public BBPHandler() throws IOException, SecurityException {
		super();
	}

	public BBPHandler(String pattern, boolean append) throws IOException,
			SecurityException {
		super(pattern, append);
	}

	public BBPHandler(String pattern, int limit, int count, boolean append)
			throws IOException, SecurityException {
		super(pattern, limit, count, append);
	}

	public BBPHandler(String pattern, int limit, int count) throws IOException,
			SecurityException {
		super(pattern, limit, count);
	}

	public BBPHandler(String pattern) throws IOException, SecurityException {
		super(pattern);
	}
}
