package com.ibm.bbp.util.os;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.Arrays;

/**
 * Encapsulates the result of executing a native command.
 */
public class CommandResponse {
		
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM (C) COPYRIGHT 2007, 2007 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	public static final String CLAS = CommandResponse.class.getCanonicalName();

	private BBPLogger _logger = null;
	
	private String _stdOut[];
	private String _stdErr[];
	private int _returnCode;

	protected CommandResponse(int returnCode, String[] stdOut, String[] stdErr) {
		String logString = "";
		
		_logger = BBPLoggerFactory.getLogger("com.ibm.bbp.util");
		_returnCode = returnCode;
		logString = "Return code = " + returnCode;
		
		_stdOut = stdOut;
		// Null arrays are left out of the trace line instead of being logged as null.
		if (_stdOut != null) {
			logString= logString + " StdOut = " + getStdOutString();
		}
		_stdErr = stdErr;
		if (stdErr != null) {
			// Error text is appended straight after the output text with no label or separator.
			logString = logString + getStdErrString();
		}
		_logger.trace(logString, CLAS, "CommandResponse constructor");
	}

	/**
	 * Returns standard output.
	 *
	 * @return the lines of standard output of the command; a zero length array is 
	 * returned if there is no output.
	 */
	public String[] getStdOut() {
		// The stored array itself is returned, not a copy.
		return(_stdOut);
	}
	
	/**
	 * Returns error output.
	 *
	 * @return the string containing any error output of the command; a zero length array is 
	 * returned if there is no error output.
	 */
	public String[] getStdErr() {
		return(_stdErr);
	}

	/**
	 * Returns standard output.
	 *
	 * @return the string containing standard output of the command.
	 */
	public String getStdOutString() {
		return(toString(_stdOut));
	}
	
	/**
	 * Returns error output.
	 *
	 * @return the string containing any error output of the command.
	 */
	public String getStdErrString() {		
		return(toString(_stdErr));
	}
	
	/**
	 * Returns the return code.
	 *
	 * @return the return code of the command.
	 */
	public int getReturnCode() {		
		return(_returnCode);
	}
	
	/**
	 * Throws an exception if the the return code is not zero.
	 */
	public void throwExceptionForNonZeroReturnCode() throws BBPException {
		// Any nonzero code, negative included, counts as failure.
		if (_returnCode != 0) {
			String err = getStdErrString();
			_logger.severe("BBP53002" + err, CLAS, "throwExceptionForNonZeroReturnCode");
			// The error text becomes the cause's message; it is null when no error array was
			// given.
			throw new BBPException(new BBPMessage("BBP53002", null), new Throwable(err));
		}
	}

	/**
	 * Returns the array elements as a comma separated string, or null for a null array.
	 */
	private String toString(String[] array) {
		// Example: {"a", "b"} gives "[a, b]" from Arrays.toString, trimmed to "a, b"; an empty
		// array gives "".
		String rtnString = null;
		if (array != null) {
			rtnString = Arrays.toString(array);
			if (rtnString.startsWith("[")) {
				rtnString = rtnString.substring(1);
			}
			if (rtnString.endsWith("]")) {
				rtnString = rtnString.substring(0, rtnString.length() -1);
			}
		}
		return(rtnString);
	}
}
