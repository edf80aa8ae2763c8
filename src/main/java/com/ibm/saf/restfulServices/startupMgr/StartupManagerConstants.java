/*
 * Gathers the string constants for startup manager requests: four action names, three header names
 * and two keys. Because the class extends TimedTaskConstants, the inherited static task keys and
 * state codes can also be reached through this class name. All public fields are static and final.
 */
package com.ibm.saf.restfulServices.startupMgr;

/**
 *
 * Constants for the Startup Manager.
 *
 */
@SuppressWarnings("unused")
public class StartupManagerConstants extends com.ibm.saf.server.TimedTaskConstants {
    
    private static final boolean debug = false;
    
    private static final String CLAS = StartupManagerConstants.class.getCanonicalName();

    private static final String copyright0 = "Licensed Materials - Property of Examplesoft";
    private static final String copyright1 = "5724-S81 ";
    private static final String copyright2 = "(C) Copyright Examplesoft 2006  All Rights Reserved.";
    private static final String copyright3 = "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";

    // startupMgr actions
    public static final String ACTION_STATUS = "status";
    public static final String ACTION_START = "start";
    public static final String ACTION_STOP = "stop";
    /**
     * ACTION_RESET_KEYSTORE here and the two keys below repeat the strings of the same-named
     * constants in CertificateManagerConstants.
     */
    public static final String ACTION_RESET_KEYSTORE = "resetkeystore";

    // startupMgr specific values
    public static final String CMD_HEADER = "comIbmSafStartupMgrCmd";
    public static final String QUERY_HEADER = "comIbmSafStartupMgrQuery";
    public static final String RESULT_HEADER = "comIbmSafStartupMgrResult";
    public static final String CERT_RESTART_KEY = "restart";
    public static final String CERT_KEYSTORE_KEY = "keystore";

}
