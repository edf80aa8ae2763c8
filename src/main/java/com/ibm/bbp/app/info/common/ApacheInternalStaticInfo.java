/*
 * Describes an internal Apache web server setup using only the fields defined in ApacheStaticInfo,
 * stored in JSON under its own wrapper key. It reads and writes with the same versioned pattern as
 * the external variant, but has no installed flag.
 */
package com.ibm.bbp.app.info.common;

import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class ApacheInternalStaticInfo extends ApacheStaticInfo
{
    public static final String CLAS = ApacheInternalStaticInfo.class.getCanonicalName();

    public static final String KEY_OBJECT_NAME = "comIbmBbpApacheInternalStaticInfo";

    public ApacheInternalStaticInfo()
    {
    }

    /**
     * Throws JSONException if the wrapper key is missing or is not an object, and
     * BBPDataFormatException if dataFormat is above JSON_DATA_VERSION.
     */
    public ApacheInternalStaticInfo( JSONObject json ) throws JSONException, BBPDataFormatException
    {
        this();

        JSONObject jsonData = null;
        jsonData = json.getJSONObject(KEY_OBJECT_NAME);
        // An absent dataFormat reads as 0 and is accepted, so input with no version is treated as
        // the current format.
        constructedVersion = jsonData.optInt(KEY_VERSION);

        if((constructedVersion != null) && (constructedVersion <=  JSON_DATA_VERSION))
        {
            try      // allow defaults to be used on any errors
            {
                docRoot            = jsonData.optString (KEY_DOC_ROOT);
                cgiBinPath         = jsonData.optString (KEY_CGI_BIN_PATH);
                configFilePath     = jsonData.optString (KEY_CONFIG_FILE_PATH);
                // Ports are kept as strings, and optString converts a numeric JSON value to text,
                // so 8080 becomes "8080".
                port               = jsonData.optString (KEY_PORT);
                sslPort            = jsonData.optString (KEY_SSL_PORT);
                logFilePath        = jsonData.optString (KEY_LOG_FILE_PATH);
                pidFilePath        = jsonData.optString (KEY_PID_FILE_PATH );
                serverName         = jsonData.optString (KEY_SERVER_NAME);
                ipAddress          = jsonData.optString (KEY_IP_ADDRESS);
            }
            catch( Exception bbpe ) { }             // allow defaults to be used
        }
        else
        {
            Object[] parms = {((constructedVersion == null) ? "null" : constructedVersion), CLAS, JSON_DATA_VERSION };
            BBPMessage msg = new BBPMessage("BBP45423", null, parms);
            throw new BBPDataFormatException(msg);
        }
    }

    public JSONObject toJSON()
    {
        JSONObject jsonTop = new JSONObject();
        JSONObject jsonData = new JSONObject();
        try
        {
            // The wrapper key must match KEY_OBJECT_NAME so that the constructor can find the data
            // when it reads it back.
            jsonTop.put(KEY_OBJECT_NAME, jsonData);
            jsonData.put(KEY_VERSION, JSON_DATA_VERSION);
            jsonData.put(KEY_DOC_ROOT, docRoot);
            jsonData.put(KEY_CGI_BIN_PATH, cgiBinPath);
            jsonData.put(KEY_CONFIG_FILE_PATH, configFilePath);
            jsonData.put(KEY_PORT, port);
            jsonData.put(KEY_SSL_PORT, sslPort);
            jsonData.put(KEY_LOG_FILE_PATH, logFilePath);
            jsonData.put(KEY_PID_FILE_PATH, pidFilePath);
            jsonData.put(KEY_SERVER_NAME, serverName);
            jsonData.put(KEY_IP_ADDRESS, ipAddress);
        }
        catch(Exception e)
        {
            System.out.println("exception in app status toJSON()");
            // Returning null signals failure, so callers never get a partly built object.
            jsonTop = null;
        }
        return jsonTop;
    }
}
