/*
 * Carries a lock request: a cookie, the names of the locks wanted, an expiration duration and a
 * wait timeout, read from and written to org.json objects tagged with data format 1. Names are
 * stored under the key "lock" as an array that append builds one element at a time. The cookie can
 * also be taken from verify request data, given either as a Hashtable holding a JSON string or as
 * a JSONObject, through BbpVerifyLockData.
 */
package com.ibm.bbp.framework.common;

import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A lock request, convertible to and from JSON.
 */
public class BbpLockRequest
{
    public static final String COPYRIGHT             = "Licensed Materials - Property of Example Corp (C) COPYRIGHT 2007, 2007 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    private String             _cookie               = null;
    private String[]           _names                = null;
    /**
     * Defaults to one day; getTimeout and setTimeout read and write this field.
     */
    private long               _expirationTime       = BbpLockConstants.EXPIRATION_TIME_DEFAULT;
    private long               _waitTimeout          = 0;

    private static final String COOKIE_ID              = "cookie";
    private static final String LOCK_NAME_ID           = "lock";
    private static final String EXPIRATION_TIME_ID     = "expirationTime";
    private static final String WAIT_TIMEOUT_ID        = "waitTimeout";
    private static final String DATA_FORMAT_ID         = "dataFormat";
    private static final int    DATA_VERSION_1         = 1;

    public BbpLockRequest()
    {}

    public BbpLockRequest( JSONObject data ) throws JSONException, BBPDataFormatException
    {
        // dataFormat is required and must be 1; any other value raises BBPDataFormatException with
        // the found and expected format.
        int dataformat = data.getInt( DATA_FORMAT_ID );
        if ( dataformat != DATA_VERSION_1 )
        {
            Object[] args =
            { dataformat, getClass().getName(), DATA_VERSION_1 };
            BBPMessage msg = new BBPMessage( "BBP45423", null, args );
            throw new BBPDataFormatException( msg );
        }

        // Every other key is optional and falls back to one day, a null cookie and a wait of 0.
        _expirationTime = data.optLong( EXPIRATION_TIME_ID, BbpLockConstants.EXPIRATION_TIME_DEFAULT );
        _cookie = data.optString( COOKIE_ID, null );
        _waitTimeout = data.optLong( WAIT_TIMEOUT_ID, 0 );

        JSONArray jsonNameArray = data.optJSONArray( LOCK_NAME_ID );
        // When there is no "lock" array, or the value is not an array, _names stays null rather
        // than becoming empty.
        if ( jsonNameArray == null )
        {
            return;
        }

        int count = jsonNameArray.length();
        _names = new String[count];

        for ( int i = 0; i < count; i++ )
        {
            _names[i] = jsonNameArray.getString( i );
        }
    }

    public String getCookie()
    {
        return _cookie;
    }

    public void setCookie( String cookie )
    {
        _cookie = cookie;
    }
    
    /**
     * The cookie is set to "no_cookie_provided" first, so a missing request-data entry still
     * leaves a known value. A present entry must be a String, since the cast fails otherwise, and
     * must hold JSON, or parsing throws JSONException.
     */
    public void setFromVerifyRequestData(Hashtable hashKeys) throws JSONException, BBPDataFormatException {

        _cookie = "no_cookie_provided";
    
        // Get the verify request data from the hash keys.
        String jsonString = (String)hashKeys.get( "comIbmBbpTaskRequestData" );
        if (jsonString == null) { return; }
 
        JSONObject jsonData = new JSONObject( jsonString );
        // Delegates to the JSONObject overload, which resets the cookie to the same default before
        // reading.
        this.setFromVerifyRequestData(jsonData);
    }
        
    public void setFromVerifyRequestData(JSONObject jsonData) throws JSONException, BBPDataFormatException {
        
        // Default if no cookie provided
        _cookie = "no_cookie_provided";

        // Get the verify cookie from the request data.
        JSONObject jsonObject = jsonData.optJSONObject( "comIbmBbpVerifyLockData" );
        // Only a nested comIbmBbpVerifyLockData object replaces the default, with the cookie that
        // BbpVerifyLockData returns.
        if (jsonObject != null) {
            BbpVerifyLockData data = new BbpVerifyLockData( jsonObject );
            _cookie = data.getCookie();
        }
    }

    public String[] getNames()
    {
        return _names;
    }

    public void setNames( String[] names )
    {
        _names = names;
    }

    public long getTimeout()
    {
        return _expirationTime;
    }

    public void setTimeout( long timeout )
    {
        _expirationTime = timeout;
    }

    public long getWaitTime()
    {
        return _waitTimeout;
    }

    public void setWaitTime( long waittime )
    {
        _waitTimeout = waittime;
    }

    public JSONObject toJSONObject() throws JSONException
    {
        JSONObject request = new JSONObject();
        request.put( DATA_FORMAT_ID, DATA_VERSION_1 );
        // org.json's put drops a null cookie, so the key is absent and the constructor reads it
        // back as null.
        request.put( COOKIE_ID, _cookie );
        request.put( EXPIRATION_TIME_ID, _expirationTime );
        request.put( WAIT_TIMEOUT_ID, _waitTimeout );

        // A null or empty name array writes no "lock" key, so reading the result back gives null
        // names, not an empty array.
        if ( _names == null || _names.length <= 0 )
        {
            return request;
        }

        for ( int i = 0; i < _names.length; i++ )
        {
            // append creates the array on the first call and adds to it after that, so a single
            // name is still written as a one-element array.
            request.append( LOCK_NAME_ID, _names[i] );
        }

        return request;
    }
}
