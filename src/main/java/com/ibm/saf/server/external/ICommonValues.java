/*
 * Declares the shared constants of the sdk as interface fields, which are implicitly public,
 * static and final, so an implementing class can use them without qualifying the names. Many are
 * property names, with a DEFAULT_ value beside them where one exists; the rest are file names,
 * header names, media types and class names.
 */
package com.ibm.saf.server.external;

/**
 * Defines the common external values used by the saf sdk.
 * 
 */
public interface ICommonValues {

    public static final String copyright0 = "Licensed Materials - Property of Examplesoft";
    public static final String copyright1 = "5724-S81 ";
    public static final String copyright2 = "(C) Copyright Examplesoft 2005, 2006  All Rights Reserved.";
    public static final String copyright3 = "US Government Users Restricted Rights - Use, duplication " + "or disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";

    public static final String DEFAULT_INTERFACE = "*";
    /**
     * Both port defaults are held as strings, like values read from a properties file, and must be
     * parsed before use as numbers.
     */
    public static final String DEFAULT_PORT = "7044";
    public static final String DEFAULT_PORT_UNSECURE = "-1";
    /**
     * The log, pid and properties file names are bare names without any directory part.
     */
    public static final String LOGFILENAME = "com.ibm.saf.log";
    public static final String PIDFILENAME = "com.ibm.saf.pid";
    public static final String PROP_FILE = "com.ibm.saf.properties";
    public static final String OVERRIDE_LOCATION="cfg";
    public static final String PROP_PORT_NUMBER = "AgentPort";
    public static final String PROP_PORT_NUMBER_UNSECURE = "AgentPortUnsecure";
    public static final String PROP_NET_INTERFACE = "NetworkInterface";

    public static final String LOGGER = "ILogger";
    public static final String STARTUP_MAX_WAIT_TIME = "MaxStartupWaitTime";
    public static final String LOG_CONVERSATIONS = "LogConversations";
    public static final String HOSTNAME_RESOLVER = "HostnameResolver";
    public static final String JDBC_DRIVER = "JDBCDriver";
    public static final String JDBC_CONNECTION = "JDBCConnection";
    public static final String DAYS_TO_RETAIN_CLOSED_ALERTS = "DaysToRetainClosedAlerts";
    public static final String ICUSTOM_EVENT_HANDLER = "defaultICustomEventHandler";
    /**
     * KEYSTORE, KEYSTOREPASS and HOMEPAGE are property names paired with the DEFAULT_ values below
     * them; the home page default is a path starting with a slash.
     */
    public static final String KEYSTORE = "keystore";
    public static final String KEYSTOREPASS = "keystorepass";
    public static final String DEFAULT_KEYSTORE = "certificates_ext.jks";
    public static final String DEFAULT_KEYSTOREPASS = "changeit";
    public static final String HOMEPAGE = "homepage";
    public static final String DEFAULT_HOMEPAGE = "/ibm/saf/fileSrv/xray/xray.html";
    public static final String ACTION = "action";
    public static final String ENCODING_KEY = "encoding";
    /**
     * ENCODING_XML and ENCODING_JSON are the standard media type strings for XML and JSON.
     */
    public static final String ENCODING_XML = "application/xml";
    public static final String ENCODING_JSON = "application/json";
    public static final String THREAD_POOL = "MYTHREAD";

    /**
     * The request and response names share the comIbmSaf prefix also used by the header constants
     * of the certificate and startup managers.
     */
    public static final String SAF_REQ_DATA = "comIbmSafRequestData";
    public static final String SAF_REQ_HEADER = "comIbmSafRequestHeader";
    public static final String SAF_RES_HEADER = "comIbmSafResponseHeader";
    public static final String SAF_RES_DATA = "comIbmSafResponseData";
    
    public static final String WINDOWS_AUTH_KEY = "WindowsAuthModule";
    public static final String LINUX_AUTH_KEY = "LinuxAuthModule";
    public static final String I5_AUTH_KEY = "i5AuthModule";
    
    /**
     * Each default module is a fully qualified class name held as a string, matching the platform
     * keys above it one for one.
     */
    public static final String DEFAULT_WINDOWS_AUTH = "com.ibm.saf.auth.WindowsNativeAuthMod";
    public static final String DEFAULT_LINUX_AUTH = "com.ibm.saf.auth.LinuxPamAuthMod";
    public static final String DEFAULT_I5_AUTH = "com.ibm.saf.auth.I5NativeAuthMod";
    
    public static final String PROP_HOST_NAME = "AgentHostName";
    public static final String PROP_DEP_ON_AGENT = "ProductsDependentOnAgent";
}
