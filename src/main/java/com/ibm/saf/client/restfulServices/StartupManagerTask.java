package com.ibm.saf.client.restfulServices;

import com.ibm.saf.client.IResult;
import com.ibm.saf.client.RestfulTask;
import com.ibm.saf.server.external.LogFactory;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RESTful services task that sends a command or a status query for a named task to the startup manager.
 * 
 * @ibm-api
 */ 
public class StartupManagerTask extends RestfulTask {

    private final static String CLAS = StartupManagerTask.class.getCanonicalName();
        
    /**
     * taskName to be serviced by query.
     */ 
    protected String taskName = null;
    
    /**
     * Uri for this Task.
     */ 
    protected final static String START_MGR_URI = "/ibm/saf/startupMgr/";
    
    /**
     * Stays -1 until a result carrying a "state" value has been parsed, and keeps its previous
     * value whenever parsing fails.
     */
    protected int state = -1;

    /**
     * Constructor
     * 
     * @param taskName - the named task the request refers to
     * @param action - the startup manager action; "status" sends a query, any other action sends a command
     */ 
    public StartupManagerTask( String taskName, String action) {
        
        // First parameter is the URI.
        super( START_MGR_URI,action);
        setEncoding(ENCODING_JSON);
        this.taskName = taskName;
    }
    
    @Override
    public Hashtable<String, String> getRequestData() {  // get data, to be sent in request

        // JSON object wrapping the task key, to be sent as the request data
        JSONObject json = new JSONObject();
        try {
            JSONObject taskkey = new JSONObject().put( "task", this.taskName);
            
            // The match is exact and case-sensitive, so only "status" becomes a query; for example
            // "Status" is sent as a command.
            if( this.action.equals("status"))
                //this is a query, we use the query construct
                json.put("comIbmSafStartupMgrQuery", taskkey);
            else
                // all other actions are commands, we use the command construct
                json.put("comIbmSafStartupMgrCmd", taskkey);

        } 
        catch (JSONException e) 
        { 
            LogFactory.getLogger().exception(CLAS, "getRequestData", e);

        }
        // This line also runs after a JSONException, so the request then carries whatever the
        // object held when the exception was thrown.
        data.put("comIbmSafRequestData", json.toString());
        return super.getRequestData();    
    }
    
    @Override
    public void setResult(IResult result) { 

        JSONObject jResult;
        try 
        {
            // The base result is stored first, so it is kept even when the JSON below is missing
            // the result object or has a non-integer state.
            super.setResult(result);
            jResult = result.toJSON();
            if(jResult!=null)
            {
                // Expected shape: {"comIbmSafStartupMgrResult": {"state": n}}.
                jResult=jResult.getJSONObject("comIbmSafStartupMgrResult");
                this.state=jResult.getInt("state");
                                         
            }

        }
        catch (Exception e) 
        { 
            LogFactory.getLogger().exception(CLAS, "setResult", e);

        }
    }      
    
   /**
    * @return value of the "state" tag from the task result 
    */ 
    public int getState()
    {
        // Returns -1 when no state has been parsed yet.
        return this.state;
    }
    

    
}
