package com.ibm.bbp.framework.client;

import com.ibm.bbp.framework.common.BbpLock;
import com.ibm.bbp.framework.common.BbpLockRequest;
import com.ibm.bbp.framework.common.BbpLockResponse;
import com.ibm.bbp.framework.common.BbpTaskResponse;
import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task that calls the framework locking resource on the server.
 */
class LockTask extends BbpBaseTask
	{
	public static final String COPYRIGHT =
	        "Licensed Materials - Property of IBM " +
	        "(C) COPYRIGHT 2007, 2007 All Rights Reserved. " +
	        "US Government Users restricted Rights -  Use, Duplication or " +
	        "Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
    private static final String CLAS = LockTask.class.getCanonicalName();

    private static String LOCKING_RES = "framework/locking/";
        
    //--------------------------
    
    private BbpLock[] _locks = null;
    
    private String _cookie = null;
    
    private boolean _inCriticalSection = false;
    
    private BbpLockRequest lockRequest = null;
    
    private boolean _success = false;
    
    //--------------------------
        
    /**
     * Constructor
     * @param locale
     */
    public LockTask(Locale locale)
    {
    	// The task targets the locking resource with an empty action.
    	super(LOCKING_RES, "");
        lockRequest = new BbpLockRequest();
    }
    
    /**
     * Override this to capture any responses that the call to the ationhandler may have 
     * had.
     * @param response the responses from the server.
     * @return the responses in the format that they were sent
     */
    @Override
    public BbpTaskResponse[] setResult(BbpTaskResponse[] response)
    {
        BbpTaskResponse myresponse = null;
        // Locks and success are reset first, so an empty or failed response never leaves results
        // from an earlier call. The cookie and the critical-section flag keep their previous
        // values when parsing stops early.
        _locks = null;
        _success = false;
        
        try
        {
            // Only the first response is read.
            myresponse = response[0];
            if(myresponse == null)
            {
                return response;
            }
            
            JSONObject payload = myresponse.getPayload();
                            
            if(payload == null)
            {
                return response;
            }
            
            // org.json throws JSONException when the key is missing. That case is reported by the
            // generic handler below.
            payload = payload.getJSONObject("comIbmBbpFrameworkLockResponse");
            if(payload == null) return response;
            
            BbpLockResponse lockResponse = new BbpLockResponse(payload);
            _locks = lockResponse.getLocks();
            _cookie = lockResponse.getCookie();
            _success = lockResponse.isSuccessful();
            _inCriticalSection = lockResponse.getInCriticalSection();
            
        }
        catch(BBPDataFormatException e) {
            // Data-format errors become the main status of the first response, using the
            // exception's own message.
            BbpTaskResponse myresp = response[0];
            BBPMessage msg = e.getBBPMessage();
            try 
            {
                myresp.setMainStatus(msg);
            }
            catch(Exception jsone) {}
         }
        catch(Exception e) 
        {
            // Any other exception is reported as BBP45408, with the class and method named in the
            // text.
            String msgId = "BBP45408";
            String arg = "Exception in " + CLAS + "." + "setResult" + ". " + e.toString();
            BbpTaskResponse myresp = response[0];
            BBPMessage msg = new BBPMessage(msgId, null, arg);
            try 
            {
                myresp.setMainStatus(msg);
            }
            catch(Exception jsone) {}
            
        }
        
        // The same array is always returned. Failures appear only as its main status.
        return response;
   }

    /**
     * After a successful lock, the ID for the lock is returned.  Use this ID
     * for subsequent requests in the same session.
     * @return
     */
    public String getCookie()
    {
        // This comes from the last response. setCookie only changes the outgoing request, not this
        // value.
        return _cookie;
    }
    
    /**
     * Set the cookie, for a subsequent session.
     * @param cookie
     */
    void setCookie( String cookie )
    {
        lockRequest.setCookie(cookie);
    }
    
    /**
     * 
     * True means that at least one of the locks is already in the 
     * requested critical section.
     * 
     * @return
     */
    boolean getInCriticalSection()
    {
        return _inCriticalSection;
    }
    
    /**
     * If your request was successful, this will hold informaton on the locks
     * you have acquired.  Use this to determine what locks were acquired.
     * @return
     */
    BbpLock[] getLocks()
    {
        return _locks;
    }
  
    /**
     * The list of queues (locks) you wish to add down.
     * @param names
     */
    void setNames( String[] names )
    {
        lockRequest.setNames(names);
    }
    
    /**
     * True if the request was successful.
     * @return
     */
    boolean isSuccess()
    {
        return _success;
    }
    
    /**
     * The timeout time for the request.  If the queue is locked longer than
     * the timeout, the lock for the queue will be released.
     * @param timeoutMs
     */
    void setTimeout( long timeoutMs )
    {
        lockRequest.setTimeout(timeoutMs);
    }

    /**
     * The amount of time to wait to become the top of the queue before reporting
     * failure.
     * @param waittime
     */
    void setWaitTime( long waittime )
    {
        lockRequest.setWaitTime(waittime);
    }
    
    /**
     * Set the request data JSON object for the request.
     * @throws JSONException
     */
    void setRequestData() throws JSONException
    {
        // Success is cleared so a value from an earlier response cannot be read before setResult
        // runs.
        _success = false;
        JSONObject data = new JSONObject();
        data.put("comIbmBbpFrameworkLockRequest", lockRequest.toJSONObject());
        setJsonData(data);
    }
    
    }
