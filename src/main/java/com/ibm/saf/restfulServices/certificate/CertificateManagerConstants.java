/*
 * Collects the string constants for certificate manager requests: two action names, the names of
 * the command, query and result headers, and three keys. Every field is static and final, so
 * nothing here changes at run time.
 */
package com.ibm.saf.restfulServices.certificate;

/**
 *
 * Constants for the Certificate Manager.
 *
 */
@SuppressWarnings("unused")
public class CertificateManagerConstants {

    private static final String copyright0 = "Licensed Materials - Property of Examplesoft";
    private static final String copyright1 = "5724-S81 ";
    private static final String copyright2 = "(C) Copyright Examplesoft 2006  All Rights Reserved.";
    private static final String copyright3 = "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";
    private static final String CLAS = CertificateManagerConstants.class.getCanonicalName();

    // CertificateMgr actions
    public static final String ACTION_RESET_KEYSTORE = "resetkeystore";
    public static final String ACTION_QUERY_UUID = "queryuuid";

    // CertificateMgr specific values
    public static final String CMD_HEADER = "comIbmSafCertMgrCmd";
    public static final String QUERY_HEADER = "comIbmSafCertMgrQuery";
    public static final String RESULT_HEADER = "comIbmSafCertMgrResult";

    /**
     * The restart and keystore keys hold the same strings as the matching keys in
     * StartupManagerConstants, so a key read through either class compares equal.
     */
    public static final String CERT_RESTART_KEY = "restart";
    public static final String CERT_KEYSTORE_KEY = "keystore";
    public static final String CERT_UUID_KEY = "certuuid";

}
