/*
 * Exception for data format errors that adds no state of its own; each constructor hands its
 * arguments to the matching BBPException constructor, which keeps the message and cause.
 */
package com.ibm.bbp.util.exception;

import java.io.Serializable;

/**
 * This exception class is used to report data format errors.
 */
public class BBPDataFormatException extends BBPException implements
		Serializable {
	
	static final long serialVersionUID = 1L;
	

	public BBPDataFormatException(BBPMessage msg) {
		super(msg);
	}

	public BBPDataFormatException(BBPMessage msg, Throwable previous) {
		super(msg, previous);
	}

	/**
	 * The text is wrapped in a BBPMessage, so an id-shaped string such as ABC01234 becomes a
	 * bundle lookup.
	 */
	public BBPDataFormatException(String msg) {
		super(msg);
	}

	public BBPDataFormatException(String msg, Throwable previous) {
		super(msg, previous);
	}

	public BBPDataFormatException(Throwable e) {
		super(e);
	}

	public BBPDataFormatException() {
		super();
	}

}
