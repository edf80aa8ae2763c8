package com.ibm.saf.client;

/**
 * The status of one agent request: whether the agent was reached (connected), accepted the
 * request (validated), accepted the user (authenticated) and ran the task (executed). The texts
 * of a refusal carry the agent's AGF return code.
 */
public class SafStatus implements IStatus
{
	private boolean connected = false;
	private Exception connectionException = null;
	private int httpResponse = 0;
	private boolean certificateError = false;
	private boolean validated = false;
	private String validatedText = null;
	private boolean authenticated = false;
	private String authenticatedText = null;
	private boolean executed = false;
	private String executedText = null;
	private String version = null;
	private String requestURI = null;

	public boolean connected()
	{
		return connected;
	}

	public Exception getConnectionException()
	{
		return connectionException;
	}

	public int getHTTPResponse()
	{
		return httpResponse;
	}

	public boolean certificateError()
	{
		return certificateError;
	}

	public boolean validated()
	{
		return validated;
	}

	public String getValidatedText()
	{
		return validatedText;
	}

	/** @return true when the agent refused the user as locked out (AGF01008) */
	public boolean lockedOut()
	{
		return validatedText != null && validatedText.indexOf("AGF01008") != -1;
	}

	/** @return true when the agent has no task at the request URI (AGF01006) */
	public boolean taskNotFound()
	{
		return validatedText != null && validatedText.indexOf("AGF01006") != -1;
	}

	/** @return true when the agent's configuration is not valid (AGF01011) */
	public boolean invalidConfig()
	{
		return validatedText != null && validatedText.indexOf("AGF01011") != -1;
	}

	public boolean authenticated()
	{
		return authenticated;
	}

	public String getAuthenticatedText()
	{
		return authenticatedText;
	}

	public boolean executed()
	{
		return executed;
	}

	public String getExecutedText()
	{
		return executedText;
	}

	/** @return the agent version, when the agent sent one */
	public String getVersion()
	{
		return version;
	}

	public String getRequestURI()
	{
		return requestURI;
	}

	public void setRequestURI(String requestURI)
	{
		this.requestURI = requestURI;
	}

	/** @return true when all four stages succeeded */
	public boolean completed()
	{
		return connected && validated && authenticated && executed;
	}

	public void setConnected(boolean connected)
	{
		this.connected = connected;
	}

	public void setHTTPResponse(int response)
	{
		this.httpResponse = response;
	}

	public void setCertificateError(boolean certificateError)
	{
		this.certificateError = certificateError;
	}

	public void setConnectionException(Exception exception)
	{
		this.connectionException = exception;
	}

	public void setValidated(boolean validated)
	{
		this.validated = validated;
	}

	public void setValidatedText(String validatedText)
	{
		this.validatedText = validatedText;
	}

	public void setAuthenticated(boolean authenticated)
	{
		this.authenticated = authenticated;
	}

	public void setAuthenticatedText(String authenticatedText)
	{
		this.authenticatedText = authenticatedText;
	}

	public void setExecuted(boolean executed)
	{
		this.executed = executed;
	}

	public void setExecutedText(String executedText)
	{
		this.executedText = executedText;
	}

	public String toString()
	{
		return "connected=" + connected + " validated=" + validated + " authenticated=" + authenticated + " executed=" + executed
			+ " http=" + httpResponse + (certificateError ? " certificateError" : "")
			+ (validatedText != null ? " validatedText=" + validatedText : "")
			+ (authenticatedText != null ? " authenticatedText=" + authenticatedText : "")
			+ (executedText != null ? " executedText=" + executedText : "")
			+ (connectionException != null ? " exception=" + connectionException : "");
	}
}
