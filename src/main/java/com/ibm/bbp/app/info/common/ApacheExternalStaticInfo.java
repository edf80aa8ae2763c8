/*
 * Describes an external Apache web server setup: an installed flag plus the path, port and host
 * fields inherited from ApacheStaticInfo, serialized under its own wrapper key. The JSON
 * constructor rejects a dataFormat above the shared JSON_DATA_VERSION and otherwise reads each
 * key. toJSON writes the same wrapper and keys, so its output can be read back by the constructor.
 */
package com.ibm.bbp.app.info.common;

import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class ApacheExternalStaticInfo extends ApacheStaticInfo
{
    public static final String CLAS = ApacheExternalStaticInfo.class.getCanonicalName();

    public static final String KEY_OBJECT_NAME         = "comIbmBbpApacheExternalStaticInfo";
    public static final String KEY_IS_EXT_WEB_INSTALLED = "isWebExtInstalled";

    /**
     * False by default, both for the no-argument constructor and when the key is absent from the
     * input JSON.
     */
    private boolean isExtWebInstalled;

    public ApacheExternalStaticInfo()
    {
    }

    public ApacheExternalStaticInfo( JSONObject json ) throws JSONException, BBPDataFormatException
    {
        this();

        JSONObject jsonData = null;
        jsonData = json.getJSONObject(KEY_OBJECT_NAME);
        // optInt returns 0 for a missing or non-numeric dataFormat, and 0 passes the version
        // check.
        constructedVersion = jsonData.optInt(KEY_VERSION);

        if((constructedVersion != null) && (constructedVersion <=  JSON_DATA_VERSION))
        {
            try      // allow defaults to be used on any errors
            {
                isExtWebInstalled  = jsonData.optBoolean(KEY_IS_EXT_WEB_INSTALLED);
                // Absent string keys become empty strings, not null, so a parsed object differs
                // from a new one, whose fields are null.
                docRoot            = jsonData.optString (KEY_DOC_ROOT);
                cgiBinPath         = jsonData.optString (KEY_CGI_BIN_PATH);
                configFilePath     = jsonData.optString (KEY_CONFIG_FILE_PATH);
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
            // Reports the rejected version, this class name and the supported version.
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
            // Attaching jsonData first works because the later puts act on the same object.
            jsonTop.put(KEY_OBJECT_NAME, jsonData);
            jsonData.put(KEY_VERSION, JSON_DATA_VERSION);
            jsonData.put(KEY_IS_EXT_WEB_INSTALLED, isExtWebInstalled);
            // org.json drops keys whose value is null, so a null field comes back as an empty
            // string when the output is parsed again.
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
            // Any failed put discards the whole result, and the method returns null.
            System.out.println("exception in app status toJSON()");
            jsonTop = null;
        }
        return jsonTop;
    }

    public boolean isExternalWebServerInstalled()
    {
        return isExtWebInstalled;
    }

    public void setExternalWebServerInstalled(boolean isExtWebInstalled)
    {
        this.isExtWebInstalled = isExtWebInstalled;
    }
}
