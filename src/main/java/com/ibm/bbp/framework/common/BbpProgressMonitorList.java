/*
 * Collects the progress monitors that belong to one uuid in an ArrayList and synchronizes every
 * method on the instance. Monitors are added only through addProgressMonitor. The JSON form wraps
 * the uuid and a progMon array in an inner object under KEY_OBJECT_NAME. Each array element is a
 * monitor's full toJSON output, including its own wrapper, which is exactly what the JSON
 * constructor passes back to BbpProgressMonitor.
 */
package com.ibm.bbp.framework.common;

import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group of all the progress information for one request (uuid information). Many individual
 * {@link BbpProgressMonitor} information blobs for the same request. Uses either the
 * {@link #getProgressMonitorByKey(String)}, {@link #getProgressMonitorByIndex(int)} or
 * {@link #getProgressMonitorList()} to access the list.
 * <p>
 * Implemented as a thread safe interface. Just make sure to keep all methods sync'd.
 * </p>
 */
public class BbpProgressMonitorList
{
    private static final String CLAS             = BbpProgressMonitorList.class.getCanonicalName();

    public static final int    JSON_DATA_FORMAT   = 1;

    /** Name of JSON object */
    public static final String KEY_OBJECT_NAME    = "comIbmBbpProgressMonitorList";
    public static final String KEY_DATA_FORMAT    = "dataFormat";
    public static final String KEY_UUID           = "uuid";
    public static final String KEY_PROGRESS_MONITOR="progMon";

    private int                constructedVersion;  // data format version it was fed in from    
    
    /** identifier for this list of progress monitors */
    private String uuid = "";

    /**
     * Keeps insertion order and allows duplicates, including monitors with the same correlator.
     */
    private ArrayList<BbpProgressMonitor> list;

    // ******************************************************************
    public BbpProgressMonitorList()
    {
        this.uuid = "";
        list = new ArrayList<BbpProgressMonitor>();
    }

    // ******************************************************************
    public BbpProgressMonitorList(String uuid)
    {
        this.uuid = uuid;
        list = new ArrayList<BbpProgressMonitor>();
    }

    // ******************************************************************
    public BbpProgressMonitorList(JSONObject jo) throws JSONException, BBPDataFormatException
    {
        // Starts from an empty list and an empty uuid before reading.
        this();

        JSONObject jsonData = jo.getJSONObject( KEY_OBJECT_NAME );
        constructedVersion = jsonData.optInt( KEY_DATA_FORMAT );

        // Same version rule as BbpProgressMonitor: a missing or zero format, or one above
        // JSON_DATA_FORMAT, raises BBPDataFormatException.
        if ( constructedVersion == 0 || constructedVersion > JSON_DATA_FORMAT )
        {
            Object[] parms =
            { ( constructedVersion == 0 ? "null" : constructedVersion ), CLAS, JSON_DATA_FORMAT };
            BBPMessage msg = new BBPMessage( "BBP45423", null, parms );

            throw new BBPDataFormatException( msg );
        }
        
        // uuid is required, and a missing one throws JSONException. A missing progMon array
        // means no monitors.
        uuid = jsonData.getString( KEY_UUID );

        JSONArray ja = jsonData.contains(KEY_PROGRESS_MONITOR)
                ? jsonData.getJSONArray( KEY_PROGRESS_MONITOR ) : new JSONArray();
        for (int i = 0; i < ja.length(); i++)
        {
            JSONObject joPmData = ja.getJSONObject( i );
            // Each element must still carry the comIbmBbpProgressMonitor wrapper, and one bad
            // element aborts the whole list with its exception.
            BbpProgressMonitor pm = new BbpProgressMonitor( joPmData );
            this.addProgressMonitor( pm );
        }
    }

    // ******************************************************************
    synchronized public BbpProgressMonitor getProgressMonitorByKey( String key )
    {
        // Scans in order and returns the first monitor whose correlator equals key, ignoring case,
        // or null if none does. key must be non-null, and so must each correlator checked before a
        // match, since compareToIgnoreCase throws on null.
        BbpProgressMonitor pm = null;

        for (int i = 0; i < list.size(); i++)
        {
            pm = list.get( i );
            if ( key.compareToIgnoreCase( pm.getCorrelator() ) == 0 )
            {
                return pm;
            }
        }

        return null;
    }

    // ******************************************************************
    synchronized public BbpProgressMonitor getProgressMonitorByIndex( int i )
    {
        // Throws IndexOutOfBoundsException outside 0 to size - 1.
        return list.get( i );
    }

    // ******************************************************************
    synchronized public List<BbpProgressMonitor> getProgressMonitorList()
    {
        // A read-only view, not a copy: later additions show through it, and reads made through it
        // do not take this object's lock.
        return Collections.unmodifiableList( list );
    }

    // ******************************************************************
    synchronized public int getSize()
    {
        return list.size();
    }

    // ******************************************************************
    synchronized public boolean isEmpty()
    {
        return list.isEmpty();
    }

    // ******************************************************************
    synchronized public void addProgressMonitor( BbpProgressMonitor pm )
    {
        // No check for null or duplicate monitors.
        list.add( pm );
    }

    // ******************************************************************
    synchronized public String getUuid()
    {
        return uuid;
    }

    // ******************************************************************
    synchronized public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    // ******************************************************************
    synchronized public JSONObject toJSON()
    {
        // Holds this list's lock throughout and takes each monitor's lock in turn while
        // serializing it.
        JSONObject joTop = new JSONObject();
        JSONObject joData = new JSONObject();

        try
        {
            joTop.put( KEY_OBJECT_NAME, joData );

            joData.put( KEY_DATA_FORMAT, JSON_DATA_FORMAT );
            joData.put( KEY_UUID, uuid );

            int size = list.size();
            for (int j = 0; j < size; j++)
            {
                BbpProgressMonitor progMon = list.get( j );
                JSONObject joPmData = progMon.toJSON();
                // An empty list appends nothing here, so no progMon key is written.
                joData.append( KEY_PROGRESS_MONITOR, joPmData );
            } // for j
        }
        catch (Exception e)
        {
            // Any failure, such as a JSONException from a monitor, makes the result null instead
            // of throwing, so callers must check for null.
            joTop = null;
        }
        return joTop;

    }
}
