/*
 * Declares a request's status as one flag per stage (connected, validated, authenticated,
 * executed), with texts for the last three and connection details such as the HTTP response,
 * certificate error and exception. Only those stage flags, texts and connection details have
 * setters, so the lockout, not-found, invalid-config, version, URI and completion values can only
 * be set by an implementation.
 */
package com.ibm.saf.client;

/**
 * IStatus is the interface that holds Request status parameters.
 */
public interface IStatus
{
	/**
	 * Strings matching the four stage flags read by connected(), validated(), authenticated() and
	 * executed().
	 */
	static public final String CONNECTED			= "connected";
	static public final String VALIDATED			= "validated";
	static public final String AUTHENTICATED	= "authenticated";
	static public final String EXECUTED				= "executed";
	
	public boolean connected();

	public Exception getConnectionException();

	public int getHTTPResponse();
	
	public boolean certificateError();

	public boolean validated();

	public String getValidatedText();

	/**
	 * No setter for this value is declared here.
	 */
	public boolean lockedOut();

	public boolean taskNotFound();

	public boolean invalidConfig();
	
	public boolean authenticated();

	public String getAuthenticatedText();

	public boolean executed();

	public String getExecutedText();

	public String getVersion();
	
	public String getRequestURI();
	
	public boolean completed();
	
	public void setConnected(boolean connected);

	public void setHTTPResponse(int response);

	public void setCertificateError(boolean certificateError);
	
	public void setConnectionException(Exception exception);

	public void setValidated(boolean validated);

	public void setValidatedText(String validatedText);

	public void setAuthenticated(boolean authenticated);

	public void setAuthenticatedText(String authenticatedText);

	public void setExecuted(boolean executed);

	public void setExecutedText(String executedText);

}
