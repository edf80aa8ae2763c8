/*
 * Carries the outcome of a lock request: a success flag, a cookie, a critical-section flag and any
 * locks involved, read from and written to org.json objects tagged with data format 1. Each lock
 * goes through BbpLock's own JSON form, so the "locks" array holds one BbpLock object per element,
 * each with its own format tag.
 */
package com.ibm.bbp.framework.common;

import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The response for a lock request.
 */
public class BbpLockResponse
{
    public static final String COPYRIGHT                        = "Licensed Materials - Property of Example Corp (C) COPYRIGHT 2007, 2007 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    private BbpLock[] _locks                       = null;
    private boolean   _successful                  = false;
    private String             _cookie                         = null;
    private boolean _inCriticalSection = false;

    private static final String SUCCESSFUL_ID                   = "successful";
    private static final String COOKIE_ID                       = "cookie";
    private static final String IN_CRITICAL_SECTION_ID          = "inCriticalSection";
    private static final String LOCKS_ID                        = "locks";
    private static final String DATA_FORMAT_ID                  = "dataFormat";
    private static final int    DATA_FORMAT_1                   = 1;

    public BbpLockResponse()
    {}

    public BbpLockResponse( JSONObject data ) throws JSONException, BBPDataFormatException
    {
        // dataFormat is required and must be 1, with the same error as the other lock classes.
        int dataformat = data.getInt( DATA_FORMAT_ID );
        if ( dataformat != DATA_FORMAT_1 )
        {
            Object[] args =
            { dataformat, getClass().getName(), DATA_FORMAT_1 };
            BBPMessage msg = new BBPMessage( "BBP45423", null, args );
            throw new BBPDataFormatException( msg );
        }

        // successful is required, and getBoolean throws JSONException if it is missing; cookie and
        // inCriticalSection fall back to null and false.
        _successful = data.getBoolean( SUCCESSFUL_ID );
        _cookie = data.optString( COOKIE_ID, null );
        _inCriticalSection = data.optBoolean( IN_CRITICAL_SECTION_ID, false );
        
        JSONArray jsonLockArray = data.optJSONArray( LOCKS_ID );
        // With no locks array, _locks stays null rather than becoming empty.
        if ( jsonLockArray == null )
        {
            return;
        }

        int count = jsonLockArray.length();
        _locks = new BbpLock[count];
        for ( int i = 0; i < count; i++ )
        {
            // A lock that fails BbpLock's format or required-key checks makes the whole response
            // fail with that exception.
            _locks[i] = new BbpLock( jsonLockArray.getJSONObject( i ) );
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

    public boolean isSuccessful()
    {
        return _successful;
    }

    public boolean getInCriticalSection()
    {
        return this._inCriticalSection;
    }

    public void setInCriticalSection( boolean inCriticalSection )
    {
        this._inCriticalSection = inCriticalSection;
    }

    public void setSuccessful( boolean successful )
    {
        _successful = successful;
    }

    public BbpLock[] getLocks()
    {
        return _locks;
    }

    public void setLocks( BbpLock[] locks )
    {
        _locks = locks;
    }

    public JSONObject toJSONObject() throws JSONException
    {
        JSONObject data = new JSONObject();

        data.put( DATA_FORMAT_ID, DATA_FORMAT_1 );
        data.put( SUCCESSFUL_ID, _successful );
        data.put( IN_CRITICAL_SECTION_ID, _inCriticalSection );
        // A null cookie leaves the key out, and the JSON constructor reads it back as null.
        if ( _cookie != null )
        {
            data.put( COOKIE_ID, _cookie );
        }
        
        // Null locks write no "locks" key. An empty array writes none either, because the loop
        // appends nothing, so both read back as null.
        if ( _locks == null )
        {
            return data;
        }

        for ( int i = 0; i < _locks.length; i++ )
        {
            // Each element must be non-null, because toJSONObject is called on it.
            data.append( LOCKS_ID, _locks[i].toJSONObject() );
        }
        
        return data;
    }
}
