package com.ibm.bbp.util.logging;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.LogRecord;

/**
 * Subclass of FileHandler that wraps the files used to write traces/logs and
 * inserts the special mutex logic
 */
public class BBPFileHandler extends FileHandler {
	
	/**
	 * Static, so publishes from every instance are serialized through one lock.
	 */
	private static final Object PUBLISH_MUTEX = new Object();
	
	/**
	 * Set and cleared only while holding the static lock. Java monitors are reentrant, so a
	 * publish called again on the same thread while super.publish runs gets past the lock. This
	 * flag then makes it return without writing instead of recursing.
	 */
	private volatile boolean publishActive = false;

	public BBPFileHandler(String pattern, boolean append) throws IOException,
			SecurityException {
		super(pattern, append);
	}

	public BBPFileHandler(String pattern, int limit, int count, boolean append)
			throws IOException, SecurityException {
		super(pattern, limit, count, append);
	}

	public BBPFileHandler(String pattern, int limit, int count)
			throws IOException, SecurityException {
		super(pattern, limit, count);
	}

	public BBPFileHandler(String pattern) throws IOException, SecurityException {
		super(pattern);
	}

	public BBPFileHandler() throws IOException, SecurityException {
		super();
	}

	public void publish(LogRecord record) {
		synchronized (PUBLISH_MUTEX) {

			// Trash publishes that happen as a result of publishing
			if (publishActive == true) {
				return;
			}
			try {
				publishActive = true;
				super.publish(record);
			} finally {
				// Remove recursive publish blocking
				publishActive = false;
			}
		}
	}

}
