/*
 * Records the progress of one piece of work as a state string, a correlator, current and maximum
 * unit counts and a message. Every accessor, toJSON and toString synchronize on the instance. The
 * JSON form wraps the fields in an inner object stored under KEY_OBJECT_NAME, and the JSON
 * constructor expects the same wrapping. A new monitor starts RUNNING at 0 of 100 units, with an
 * empty correlator and message.
 */
package com.ibm.bbp.framework.common;

import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks the progress of a block of work: its state, correlator, current and maximum units and a
 * message. Can be converted to and from JSON.
 */
public class BbpProgressMonitor
{
    /**
     * Canonical class name, passed into the data-format error message.
     */
    private static final String CLAS                     = BbpProgressMonitor.class.getCanonicalName();
    
    public static final int    JSON_DATA_FORMAT          = 1;

    /** Name of JSON object */
    public static final String KEY_OBJECT_NAME           = "comIbmBbpProgressMonitor";
    public static final String KEY_DATA_FORMAT           = "dataFormat";
    private static final String KEY_STATE                = "state";
    private static final String KEY_COLLELATOR           = "correlator";
    private static final String KEY_CURRENT_UNITS        = "currentUnits";
    private static final String KEY_MAX_UNITS            = "maxUnits";
    private static final String KEY_MESSAGE              = "message";

    /**
     * Set only by the JSON constructor; it stays 0 for monitors built with the no-argument
     * constructor.
     */
    private int                 constructedVersion;  // data format version it was fed in from

    private String              state;
    private String              correlator               = "";

    private int                 currentUnits             = 0;
    private int                 maxUnits                 = 100;

    private String              message                  = "";

    public static final String  PROG_STATE_RUNNING                 = "RUNNING";
    public static final String  PROG_STATE_DONE                    = "DONE";
    public static final String  PROG_STATE_ERROR                   = "ERROR";
    
    // ******************************************************************
    public BbpProgressMonitor()
    {
        state = PROG_STATE_RUNNING;
        
    }

    // ******************************************************************
    public BbpProgressMonitor( JSONObject obj ) throws JSONException, BBPDataFormatException
    {
        // Applies the defaults first, but the optString and optInt calls below overwrite every
        // field with "" or 0 for missing keys, so a missing maxUnits becomes 0, not 100, and a
        // missing state becomes "", not RUNNING.
        this();

        JSONObject jsonData = obj.getJSONObject( KEY_OBJECT_NAME );
        // optInt gives 0 for a missing key, so a missing format and an explicit 0 both take the
        // error path and are reported as "null"; formats above JSON_DATA_FORMAT are rejected as
        // well.
        constructedVersion = jsonData.optInt( KEY_DATA_FORMAT );

        if ( constructedVersion == 0 || constructedVersion > JSON_DATA_FORMAT )
        {
            Object[] parms =
            { ( constructedVersion == 0 ? "null" : constructedVersion ), CLAS, JSON_DATA_FORMAT };
            BBPMessage msg = new BBPMessage( "BBP45423", null, parms );

            throw new BBPDataFormatException( msg );
        }
        state = jsonData.optString( KEY_STATE );
        correlator = jsonData.optString( KEY_COLLELATOR );
        currentUnits = jsonData.optInt( KEY_CURRENT_UNITS );
        maxUnits = jsonData.optInt( KEY_MAX_UNITS );
        message = jsonData.optString( KEY_MESSAGE );
    }

    // ******************************************************************
    synchronized public JSONObject toJSON() throws JSONException
    {
        JSONObject objTop = new JSONObject();
        JSONObject objData = new JSONObject();
        objTop.put( KEY_OBJECT_NAME, objData );

        objData.put( KEY_DATA_FORMAT, JSON_DATA_FORMAT );
        objData.put( KEY_STATE, state );
        objData.put( KEY_COLLELATOR, correlator );
        objData.put( KEY_CURRENT_UNITS, currentUnits );
        objData.put( KEY_MAX_UNITS, maxUnits );
        objData.put( KEY_MESSAGE, message );

        return objTop;
    }

    // ******************************************************************
    synchronized public float getPercent()
    {
        // Returns a fraction, not a percentage: 25 of 100 units gives 0.25. With maxUnits at 0,
        // float division yields Infinity, or NaN when currentUnits is also 0.
        return (float) currentUnits / maxUnits;
    }

    // ******************************************************************
    synchronized public int getCurrentUnits()
    {
        return currentUnits;
    }

    // ******************************************************************
    synchronized public void setCurrentUnits(int currentUnits)
    {
        // Not clamped: values above maxUnits or below 0 are stored as given.
        this.currentUnits = currentUnits;
    }

    // ******************************************************************
    public synchronized void addCurrentUnits( int units)
    {
        // Clamps only at the top: 90 plus 20 with a maximum of 100 leaves 100. Negative units
        // lower the count with no floor.
        currentUnits += units;
        if (currentUnits > maxUnits)
        {
            currentUnits = maxUnits;
        }
    }

    // ******************************************************************
    synchronized public int getMaxUnits()
    {
        return maxUnits;
    }

    // ******************************************************************
    synchronized public void setMaxUnits(int maxUnits)
    {
        // Does not clamp currentUnits again, so lowering the maximum can leave the current count
        // above it.
        this.maxUnits = maxUnits;
    }

    // ******************************************************************
    synchronized public String getState()
    {
        return state;
    }

    // ******************************************************************
    synchronized public void setState(String state)
    {
        // Accepts any string; the PROG_STATE constants are not enforced.
        this.state = state;
    }

    // ******************************************************************
    synchronized public String getCorrelator()
    {
        return correlator;
    }

    // ******************************************************************
    synchronized public void setCorrelator(String correlator)
    {
        this.correlator = correlator;
    }

    // ******************************************************************
    synchronized public String getMessage()
    {
        return message;
    }

    // ******************************************************************
    synchronized public void setMessage(String message)
    {
        this.message = message;
    }

    synchronized public String toString()
    {
        return " state:" + state 
                + " correlator:" + correlator
                + " current:" + currentUnits
                + " max:" + maxUnits
                + " message:" + message;
    }

}
