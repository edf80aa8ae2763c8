/*
 * Holds the server fields and JSON key names shared by the internal and external Apache info
 * classes. Those subclasses read and write the protected fields directly in their own constructors
 * and toJSON methods. The class is abstract and package-private, so only subclasses in this
 * package can be created, and its plain getters and setters apply no checks.
 */
package com.ibm.bbp.app.info.common;

abstract class ApacheStaticInfo
{
    /**
     * Both subclasses compare incoming dataFormat against this one value, so raising it changes
     * what each of them accepts.
     */
    public static final Integer JSON_DATA_VERSION = 1;

    /**
     * This key sits inside each subclass's wrapper object, not at the top level.
     */
    public static final String KEY_VERSION = "dataFormat";

    public static final String KEY_DOC_ROOT         = "docRoot";
    public static final String KEY_CGI_BIN_PATH     = "cgiBinPath";
    public static final String KEY_CONFIG_FILE_PATH = "configFilePath";
    public static final String KEY_PORT             = "port";
    public static final String KEY_SSL_PORT         = "sslPort";
    public static final String KEY_LOG_FILE_PATH    = "logFilePath";
    public static final String KEY_PID_FILE_PATH    = "pidFilePath";
    public static final String KEY_SERVER_NAME      = "serverName";
    public static final String KEY_IP_ADDRESS       = "ipAddress";

    protected String docRoot;
    protected String cgiBinPath;
    protected String configFilePath;
    /**
     * Kept as text, and nothing here checks that the value is numeric or within port range.
     */
    protected String port;
    protected String sslPort;
    protected String logFilePath;
    protected String pidFilePath;
    protected String serverName;
    protected String ipAddress;

    /**
     * Set only by the subclass JSON constructors, so it stays null on objects built any other way.
     */
    protected Integer constructedVersion = null;

    public ApacheStaticInfo()
    {

    }

    public String getDocRoot()
    {
        return docRoot;
    }

    public void setDocRoot(String docRoot)
    {
        this.docRoot = docRoot;
    }

    public String getCgiBinPath()
    {
        return cgiBinPath;
    }

    public void setCgiBinPath(String cgiBinPath)
    {
        this.cgiBinPath = cgiBinPath;
    }

    public String getConfigFilePath()
    {
        return configFilePath;
    }

    public void setConfigFilePath(String configFilePath)
    {
        this.configFilePath = configFilePath;
    }

    public String getPort()
    {
        return port;
    }

    public void setPort(String port)
    {
        this.port = port;
    }

    public String getSslPort()
    {
        return sslPort;
    }

    public void setSslPort(String sslPort)
    {
        this.sslPort = sslPort;
    }

    public String getLogFilePath()
    {
        return logFilePath;
    }

    public void setLogFilePath(String logFilePath)
    {
        this.logFilePath = logFilePath;
    }

    public String getPidFilePath()
    {
        return pidFilePath;
    }

    public void setPidFilePath(String pidFilePath)
    {
        this.pidFilePath = pidFilePath;
    }

    public String getServerName()
    {
        return serverName;
    }

    public void setServerName(String serverName)
    {
        this.serverName = serverName;
    }

    public String getIpAddress()
    {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress)
    {
        this.ipAddress = ipAddress;
    }
}
