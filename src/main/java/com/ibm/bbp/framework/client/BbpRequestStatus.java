package com.ibm.bbp.framework.client;

import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.saf.client.IStatus;
import com.ibm.saf.client.SafRequest;

import java.lang.reflect.Method;
import java.net.InetAddress;

import org.json.JSONObject;

/**
 * A request status object for BBP tasks.
 */
public class BbpRequestStatus implements IStatus
	{
	//--------------------------------------------------------------------------
    private boolean bValidated = false;
    /**
     * The three texts start empty rather than null, so the code checks and toJSON see an empty
     * string until a setter stores something else.
     */
    private String sValidatedText = "";
    private boolean bAuthenticated = false;
    private String sAuthenticatedText = "";
    private boolean bExecuted = false;
    private String sExecutedText = "";
    
    private String sVersion = "0.0.0";    	        
    private String sRequestURI = "";    
    private String sServer = "";
    
    private BbpUser bbpUser = null;
    
    private boolean bRegionOperation = false;
	//--------------------------------------------------------------------------
    private boolean bConnected = false;
    /**
     * 200 means no HTTP error was recorded. When the request did not connect, getStatus treats any
     * other value as an HTTP failure.
     */
    private int httpResponse = 200;
    private boolean certificateError = false;
    private Exception connectionException = null;
	//--------------------------------------------------------------------------

    //-------------------------------------------------------------------------------
    /**
	 * Get the version of the status
	 * @return version
	 */
	public String getVersion()
	{
		return sVersion;
	}
		
	//-------------------------------------------------------------------------------
	/**
	 * Set the version of the status
	 * @param version
	 */
	public void setVersion(String version)
	{
		sVersion = version;
	}

	//-------------------------------------------------------------------------------
	/**
	 * Get the originally requested URI string
	 * @return originally requested URI string
	 */
	public String getRequestURI()
	{
		return sRequestURI;
	}
	
	//-------------------------------------------------------------------------------
	/**
	 * Set the originally requested URI string
	 * @param requestURI task URI string
	 */
	public void setRequestURI(String requestURI)
	{
		sRequestURI = requestURI;
	}
	
	//-------------------------------------------------------------------------------
	/**
	 * Get the BbpUser object used in the request 
	 * @return bbp user
	 */
	public BbpUser getUser()
	{
		return bbpUser;
	}
		
	//-------------------------------------------------------------------------------
	/**
	 * Set the BbpUser object used in the request 
	 * @param bbpUser
	 */
	public void setUser(BbpUser bbpUser)
	{
		this.bbpUser = bbpUser;
	}

	//-------------------------------------------------------------------------------
	/**
	 * Get the originally requested server string
	 * @return originally requested server string
	 */
	public String getServer()
	{
		return sServer;
	}
	
	//-------------------------------------------------------------------------------
	/**
	 * Set the originally requested server string
	 * @param server server string
	 */
	public void setServer(String server)
	{
		sServer = server;
	}

	//-------------------------------------------------------------------------------
	/**
	 * Return true if the request connected to the server.
	 * @return true if connected
	 */
	public boolean connected()
	{
        return bConnected;
	}
	
	//-------------------------------------------------------------------------------
	/**
	 * Set the connected status of this task
	 * @param connected connected status
	 */
	public void setConnected(boolean connected)
	{
		this.bConnected = connected;
	}
	
	//-------------------------------------------------------------------------------
	/**
	 * Return true if request board, task or response are valid.
	 * @return true if fully valid
	 */
	public boolean validated()
	{
        return bValidated;
	}
	
	//-------------------------------------------------------------------------------
	/**
	 * Set the validated status of this request
	 * @param validated validated status
	 */
	public void setValidated(boolean validated)
	{
		this.bValidated = validated;
	}
	
	//-------------------------------------------------------------------------------
	/**
	 * Return validated information
	 * @return validated info
	 */
	public String getValidatedText()
	{
        return sValidatedText;
	}
	
	//-------------------------------------------------------------------------------
	/**
	 * Sets validated information
	 * @param validatedText
	 */
	public void setValidatedText(String validatedText)
	{
		this.sValidatedText = validatedText;
	}
	//-------------------------------------------------------------------------------
	public boolean isRegionOperation()
	{
		return bRegionOperation;
	}
	
	//-------------------------------------------------------------------------------
	/**
	 * Set flag to indicate operation is a region 
	 * @param regionOp
	 */
	public void setRegionOperation(boolean regionOp)
	{
		bRegionOperation = regionOp;
	}
	//-------------------------------------------------------------------------------
	//-------------------------------------------------------------------------------
	/**
	 * Return true if we are locked out
	 * @return true if locked out
	 */
	public boolean lockedOut()
	{
		// The null check covers a null passed to setValidatedText. The match is on a substring, so
		// the code may appear anywhere in the validated text.
		if (getValidatedText() != null)
		{
			if (getValidatedText().indexOf("AGF01008") != -1)
			{
				return true;
			}
		}
        return false;
	}
	
	//-------------------------------------------------------------------------------
	/**
	 * Return true if the task was not found
	 * @return true if failed to find task
	 */
	public boolean taskNotFound()
	{
		if (getValidatedText() != null)
		{
			// The same substring check is used for a different code.
			if (getValidatedText().indexOf("AGF01006") != -1)
			{
				return true;
			}
		}
        return false;
	}
		
	//-------------------------------------------------------------------------------
	/**
	 * Return true if the fdx configuration is wrong
	 * @return true if failed configuration
	 */
	public boolean invalidConfig()
	{
		if (getValidatedText() != null)
		{
			// The same substring check is used for a third code.
			if (getValidatedText().indexOf("AGF01011") != -1)
			{
				return true;
			}
		}
        return false;
	}
		
	//-------------------------------------------------------------------------------
	//-------------------------------------------------------------------------------
	/**
	 * Return true if the user was authenticated.
	 * @return true if authenticated
	 */
	public boolean authenticated()
	{
        return bAuthenticated;
	}
	
	//-------------------------------------------------------------------------------
	/**
	 * Set the authenticated status of this request
	 * @param authenticated authenticated status
	 */
	public void setAuthenticated(boolean authenticated)
	{
		this.bAuthenticated = authenticated;
	}
	
	//-------------------------------------------------------------------------------
	/**
	 * Return authenticated information
	 * @return authenticated info
	 */
	public String getAuthenticatedText()
	{
        return sAuthenticatedText;
	}
	
	//-------------------------------------------------------------------------------
	/**
	 * Sets authenticated information
	 * @param authenticatedText
	 */
	public void setAuthenticatedText(String authenticatedText)
	{
		this.sAuthenticatedText = authenticatedText;
	}
	
	//-------------------------------------------------------------------------------
	//-------------------------------------------------------------------------------
	/**
	 * Return true if the task was executed.
	 * @return true if executed
	 */
	public boolean executed()
	{
        return bExecuted;
	}
	
	//-------------------------------------------------------------------------------
	/**
	 * Set the executed status of this task
	 * @param executed executed status
	 */
	public void setExecuted(boolean executed)
	{
		this.bExecuted = executed;		
	}
	
	//-------------------------------------------------------------------------------
	/**
	 * Return Executed information
	 * @return Executed info
	 */
	public String getExecutedText()
	{
        return sExecutedText;
	}
	
	//-------------------------------------------------------------------------------
	/**
	 * Sets Executed information
	 * @param executedText
	 */
	public void setExecutedText(String executedText)
	{
		this.sExecutedText = executedText;
	}
	
	//-------------------------------------------------------------------------------
	/**
	 * The status as a JSON object
	 * @return JSON status
	 */
	public JSONObject toJSON()
	{
        try {
	        JSONObject jStatus = new JSONObject();
	        
	        jStatus.put("version", this.getVersion());
	        jStatus.put("request-uri", this.getRequestURI());
	        // Repeated accumulate calls on one key build a JSON array in call order. For example,
	        // "connected" becomes [connected, http response, certificate error, exception text].
	        // Readers depend on these positions, so reordering these lines changes what each
	        // element means.
	        jStatus.accumulate("connected", this.connected());  
	        jStatus.accumulate("connected", this.getHTTPResponse());
	        jStatus.accumulate("connected", this.certificateError());
	        // String.valueOf turns a missing exception into the text "null", so the array always
	        // has four elements.
	        jStatus.accumulate("connected", String.valueOf(this.getConnectionException()));
	        // "validated" becomes [validated, text, lockedOut, taskNotFound, invalidConfig] in
	        // this order.
	        jStatus.accumulate("validated", this.validated()); 
	        jStatus.accumulate("validated", this.getValidatedText());
	        jStatus.accumulate("validated", this.lockedOut());
	        jStatus.accumulate("validated", this.taskNotFound());
	        jStatus.accumulate("validated", this.invalidConfig());
	        jStatus.accumulate("authenticated", this.authenticated());
	        jStatus.accumulate("authenticated", this.getAuthenticatedText());
	        jStatus.accumulate("executed", this.executed());
	        jStatus.accumulate("executed", this.getExecutedText());
	        return jStatus;
        } catch (Exception e) { e.printStackTrace();}
        // null is returned only when building the object threw.
        return null;
	}
	
	//-------------------------------------------------------------------------------
	/**
     * @return the http response
     */
    public int getHTTPResponse()
    {
        return httpResponse;
    }
    
	//-------------------------------------------------------------------------------
    /**
     * @param httpResponse the http response to set
     */
    public void setHTTPResponse(int httpResponse)
    {
        this.httpResponse = httpResponse;
    }
    
	//-------------------------------------------------------------------------------
    /**
     * @return the certificateError
     */
    public boolean certificateError()
    {
        return certificateError;
    }
    
	//-------------------------------------------------------------------------------
    /**
     * @param certificateError the certificateError to set
     */
    public void setCertificateError(boolean certificateError)
    {
        this.certificateError = certificateError;
    }
    
	//-------------------------------------------------------------------------------
    /**
     * @return the connectionException
     */
    public Exception getConnectionException()
    {
        return connectionException;
    }
    
	//-------------------------------------------------------------------------------
    /**
     * @param connectionException the connectionException to set
     */
    public void setConnectionException(Exception connectionException)
    {
        this.connectionException = connectionException;
    }
    
	//-------------------------------------------------------------------------------
	public boolean completed()
	{
		boolean success = false;
		// The non-short-circuit & calls all four getters. The result is still true only when all
		// four stages succeeded.
		success = connected()&validated()&authenticated()&executed();
		return success;
	} 	 
	
	//-------------------------------------------------------------------------------
	//-------------------------------------------------------------------------------
	/**
	 * The status of the request
	 * @return status object
	 */
	public BBPMessage getStatus()
	{
		// No request is passed, so the user and server shown in messages come from this object.
		return getStatus(this, null);
	}

	//-------------------------------------------------------------------------------
	//-------------------------------------------------------------------------------
	private static final String CLAS = BbpRequestStatus.class.getCanonicalName();        
    private static final BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.framework.client");
    private static final String PD_CLASS_NAME = "com.ibm.bbp.service.server.pd.PdUtils";
    private static final String PD_METHOD_NAME = "sendMessageToIPD";
    
    /**
	 * Get the error status of a request
	 * @param status the request status
	 * @param request the request
	 * @return the error status object
	 */
	public static BBPMessage getStatus(IStatus status, SafRequest request)
	{
	    BBPMessage msg = null;
	    String tempserver;
	    String tempuser;
	    String localHostName = null;
	    boolean makeRegionError = false;
	    	    
		// A completed status returns the success message at once, before any host lookup.
		if (status.completed())
		{
			msg = new BBPMessage("BBP00001", null);
			
			return msg;
		}
		
		// determine if we are a request for region execution and set up flag to make region error
		if (status instanceof BbpRequestStatus)
		{
			// The region check runs only for region operations. Local operations never get the
			// region message.
			if (((BbpRequestStatus) status).isRegionOperation())
			{
			   	try 
			   	{
					// Failures of the host name lookup are ignored here.
					localHostName = InetAddress.getLocalHost().getHostName();
				} catch (Exception e) {}
					
				// compare local host with request host... if not same and not localhost then make 
				// region error..... only want to do for region operations and not local operations
				if (!((BbpRequestStatus) status).getServer().equals(localHostName) && 
				    !((BbpRequestStatus) status).getServer().equals("localhost"))
				{
					// The server must differ from this host's name and must not be exactly
					// "localhost". Both comparisons are case-sensitive string matches.
					makeRegionError = true;
				}
			}
		}
		
		// The stages are checked in order connected, validated, authenticated, executed. The
		// message describes the first stage that failed.
		if (status.connected())
		{
			if (status.validated())
			{
				if (status.authenticated())
				{
					if (status.executed())
					{
						// This is reached only when completed() returned false although all four
						// stages report true.
						msg = new BBPMessage("BBP45409", null);
					}
					else
					{
						msg = new BBPMessage("BBP45408", null, status.getExecutedText());
					}
				}
				else
				{
					// use the request user in the message when there is one
					if (request == null)
					{
						// With a null request, status must be a BbpRequestStatus with a user set.
						tempuser = ((BbpRequestStatus) status).getUser().getID();
					}
					else
					{
						tempuser = request.getUser().getID();
					}
					msg = new BBPMessage("BBP45407", "com.ibm.bbp.messages.common.frameworkMessages", new String[] { tempuser,status.getAuthenticatedText() } );

				}
			}
			else
			{
				// If the validated text holds several codes, the first match in this order wins:
				// invalidConfig, taskNotFound, lockedOut.
				if (status.invalidConfig())
				{
					msg = new BBPMessage("BBP45403", null);
				}
				else if (status.taskNotFound())
				{
					msg = new BBPMessage("BBP45404", null, status.getRequestURI());
				}
				else if (status.lockedOut())
				{
					// use the request server in the message when there is one
					if (request == null)
					{
						tempserver = ((BbpRequestStatus) status).getServer();
					}
					else
					{
						tempserver = request.getServer();
					}
					msg = new BBPMessage("BBP45405", "com.ibm.bbp.messages.common.frameworkMessages", tempserver);
				}
				else
				{
					msg = new BBPMessage("BBP45406", null, status.getValidatedText());
				}
			}
		}
		else
		{
			// When not connected, a non-200 HTTP response takes precedence over a certificate
			// error. A certificate error takes precedence over a connection exception. The generic
			// message is used last.
			if (status.getHTTPResponse() != 200)
			{		
				// Here we check if we are doing a region operation and that the hosts don't match;
				// otherwise make the regular message
				if ((status instanceof BbpRequestStatus) && makeRegionError)	
				{
					// The region message carries the local host, the target server and the HTTP
					// code. The other region variants pass the exception text or no third value.
					msg = new BBPMessage("BBP45509", null, new Object[] { localHostName, ((BbpRequestStatus) status).getServer(), status.getHTTPResponse() });
					// handleRegionError marks the message for notification and returns the same
					// message object.
					msg = handleRegionError(msg);
				}	
				else
				{
					msg = new BBPMessage("BBP45400", null, status.getHTTPResponse() );
				}
			}
			else if (status.certificateError())
			{
				// Here we check if we are doing a region operation and that the hosts don't match
				if ((status instanceof BbpRequestStatus) && makeRegionError)
				{
					msg = new BBPMessage("BBP45509", null, new Object[] { localHostName, ((BbpRequestStatus) status).getServer() });
					msg = handleRegionError(msg);
				}     
				else
				{
					msg = new BBPMessage("BBP45401", null);
				}
			}
			else if (status.getConnectionException() != null)
			{
				// Here we check if we are doing a region operation and that the hosts don't match
				if ((status instanceof BbpRequestStatus) && makeRegionError)
				{
					msg = new BBPMessage("BBP45509", null, new Object[] { localHostName, ((BbpRequestStatus) status).getServer(), status.getConnectionException().toString() });
					msg = handleRegionError(msg);
				}	
				else
				{
					msg = new BBPMessage("BBP45402", null, status.getConnectionException().toString());
				}
			}
			else
			{
				// Here we check if we are doing a region operation and that the hosts don't match
				if ((status instanceof BbpRequestStatus) && makeRegionError)
				{
					// Region operations that failed with no recorded cause still get the region
					// message.
					msg = new BBPMessage("BBP45509", null, new Object[] { localHostName, ((BbpRequestStatus) status).getServer() });
					msg = handleRegionError(msg);
				}	
				else
				{
					msg = new BBPMessage("BBP45420", null);
				}
			}
	
		}		
		
		return msg;
	}
	
	//-------------------------------------------------------------------------------
	private static BBPMessage handleRegionError(BBPMessage msg)
	{
        // PdUtils is looked up by reflection; it may not be on the classpath.
        msg.setNotifyIpd(true);
        // The notify flag is set before the reflective call, so it stays set even when the lookup
        // or the call fails.
        try
        {
            Object[] args = {msg, true};
            Method _sendMessageToIPD = null;
            // A missing class is ignored silently. Any other failure is only logged as a warning.
            // The message is returned in every case.
            Class _PDUtils = java.lang.Class.forName("com.ibm.bbp.service.server.pd.PdUtils");
            
            _sendMessageToIPD = _PDUtils.getMethod(PD_METHOD_NAME, new Class[] {BBPMessage.class, boolean.class});
            // A null target means a static method is called, with the arguments (msg, true).
            _sendMessageToIPD.invoke(null, args);     
            logger.trace("sendMessageToIPD URL XX: " + msg.getIpdURL(), CLAS, "handleRegionError");
        }
        catch (ClassNotFoundException cnf){} // just continue
        catch (Exception e)
        {
            logger.warning("sendMessageToIPD EXCEPTION", CLAS, "handleRegionError", e);
        }
        
        return msg;
	}
	}
