package com.ibm.bbp.util.exception;

import java.io.Serializable;

/**
 * Common root class for all BBP specific exception classes. This class is
 * useful for systemlevel/framework exceptions in BBP.
 */
public class BBPException extends Exception implements BBPExceptionIfc,
		Serializable {
	
	static final long serialVersionUID = 1L;

	/** Overarching cause or category */
	private BBPMessage message_ = null;

	/**
	 * Default constructor
	 */
	public BBPException() {
		super();
	}

	@Override
	public boolean containsErrorId(String errorId) {
		if (errorId == null) {
			return false;
		}

		// A text-only message reports a null id, so such exceptions always defer to their causes.
		if ((message_ != null) && (message_.getId() != null)) {
			if (message_.getId().equals(errorId)) {
				return true;
			} else {
				// Check nested exceptions
				return nestedContainsErrorId(errorId);
			}
		}

		// Check nested exceptions
		return nestedContainsErrorId(errorId);
	}

	/**
	 * Check nested Exceptions for errorId given
	 * @param errorId
	 * @return
	 */
	private boolean nestedContainsErrorId(String errorId) {
		// Walks the cause chain. The first cause that implements BBPExceptionIfc takes over the
		// search and its answer is returned. Other causes match when errorId equals their fully
		// qualified class name, e.g. "java.io.IOException". The walk ends at a null cause.
		Throwable nestedThrowable = getCause();

		if (nestedThrowable instanceof BBPExceptionIfc) {
			return ((BBPExceptionIfc) nestedThrowable).containsErrorId(errorId);
		}

		// Check underlying causes
		while (nestedThrowable != null) {
			if (nestedThrowable instanceof BBPExceptionIfc) {
				return ((BBPExceptionIfc) nestedThrowable)
						.containsErrorId(errorId);
			}
			if (nestedThrowable.getClass().getName().equals(errorId)) {
				return true;
			}
			nestedThrowable = nestedThrowable.getCause();
		}
		return false;
	}

	/**
	 * Retrieve the associated BBPMessage.
	 * 
	 * @return
	 */
	public BBPMessage getBBPMessage() {
		return message_;
	}

	/**
	 * Define the nested BBPMessage.
	 * 
	 * @param msg
	 */
	public void setBBPMessage(BBPMessage msg) {
		message_ = msg;
	}

	/**
	 * Constructor using BBPMessage.
	 * 
	 * @param msg
	 *            message to be associated w/the exception
	 */
	public BBPException(BBPMessage msg) {
		// msg must be non-null. Its text is resolved once here and becomes the Throwable detail
		// message.
		super(msg.getMessage());
		this.message_ = msg;
	}

	/**
	 * Constructor using BBPMessage and Throwable.
	 * 
	 * @param msg
	 * @param previous
	 *            a Throwable exception
	 */
	public BBPException(BBPMessage msg, Throwable previous) {
		super(msg.getMessage(), previous);
		this.message_ = msg;
	}

	/**
	 * Constructor using a String.
	 * 
	 * @param text
	 *            Text message
	 */
	public BBPException(String text) {
		super(text);
		// Text in id form, e.g. "ABC01234", becomes a bundle-backed id. Any other text is kept as
		// a plain message with no id.
		this.message_ = new BBPMessage(text);
	}

	/**
	 * Constructor using String and Throwable.
	 * 
	 * @param text
	 *            Text message
	 * @param previous
	 *            a Throwable exception
	 */
	public BBPException(String text, Throwable previous) {
		super(text, previous);
		this.message_ = new BBPMessage(text);
	}

	/**
	 * Constructor using previous throwable.
	 * 
	 * @param previous
	 *            Throwable nested exception
	 */
	public BBPException(Throwable previous) {
		// message_ stays null. containsErrorId then consults only the causes, and toString prints
		// just the class name.
		super(previous);
	}

	/**
	 * Simple toString, for exceptions without detailed messages
	 * 
	 * @return exception toString
	 */
	public String toString() {
		// Renders through BBPMessage, so an id appears as "Class: ID: text".
		String exString = getClass().getName();
		if (message_ == null) {
			return exString;
		} else {
			return exString + ": " + message_.toString();
		}
	}

};
