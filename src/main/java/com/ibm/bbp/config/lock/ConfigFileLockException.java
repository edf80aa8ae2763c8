/*
 * Wraps a failure as an optional message plus an optional root cause, both kept in this class's
 * own fields rather than passed to Exception, so getMessage returns null when only a cause was
 * given.
 */
package com.ibm.bbp.config.lock;

public class ConfigFileLockException extends Exception {
	private static final long serialVersionUID = 1L;
	private Throwable rootException;
	private String message;
	
	public ConfigFileLockException( Throwable re ) {
		this.rootException = re;
	}
	
	public ConfigFileLockException( String message  ) {
		this.message = message;
	}	

	public ConfigFileLockException( String message, Throwable re ) {
		this.message = message;
		this.rootException = re;
	}	

	public Throwable getRootException() {
		return rootException;
	}
	
	public String getMessage() {
		return message;
	}
	
	/**
	 * Prints the message, then this exception's own stack trace, then the root cause's trace when
	 * one was supplied.
	 */
	public void printException() {
		System.out.println( message );		
		super.printStackTrace();
		if( rootException != null ) {
			System.out.println( "\nroot exception: ");
			rootException.printStackTrace();
		}
	}	
	
}
