package com.ibm.bbp.net.ibmi;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.SystemValue;
import com.ibm.bbp.coreutil.server.ibmi.SafAS400ConnectionPool;
import com.ibm.bbp.net.server.NetLanguageServices;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.Locale;

/**
 * Language services for IBM i. Only en_US is reported as supported.
 */
public class NetLanguageServicesIbmi extends NetLanguageServices {
    // This release supports only US English
    static final String COPYRIGHT = " Licensed Materials - Property of IBM, (C) "
                                     + "COPYRIGHT 2008 All Rights Reserved. US Government Users restricted "
                                     + "Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule "
                                     + "Contract with IBM Corp.";

    private static final String CLASS = NetLanguageServicesIbmi.class.getName();

    protected BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");

    @Override
    public String[] getSupportedLocales() {
        // A new array is built on every call, so a caller changing it does not affect later calls.
        String[] langs = { "en_US" };
        return langs;
    }

    // This method gets the BBP server's value for QLANGID (language id)
    @Override
    public String getDefaultLanguage() {
        String language = null;
        AS400 system = null;
        SystemValue langid = null;
        try {
            system = SafAS400ConnectionPool.getAS400();
            // The value is read on the pooled connection. On any failure the error is logged and
            // null is returned.
            langid = new SystemValue(system, "QLANGID");
            language = (String)langid.getValue();
        }
        catch (Exception e) {
        	netLogger.severe("BBP10001" + e, CLASS, "getDefaultLanguage");
        } finally{
        	if( system!= null)
        		SafAS400ConnectionPool.returnAS400( system );
        }
        netLogger.trace("default language: " + language, CLASS, "getDefaultLanguage");
        return language;
    }


    @Override
    public boolean setDefaultLanguage(Locale language) {
        // real code would set default language here
        return true;
    }
}
