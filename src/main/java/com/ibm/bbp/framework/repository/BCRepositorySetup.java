/*
 * Drops and recreates the BC repository tables through RepositoryUtils. setupBCRepository first
 * calls resetBCRepository, which only logs a failed drop, and then creates all tables. A failure
 * while creating propagates to the caller. The logger is set once in a static block.
 */
package com.ibm.bbp.framework.repository;

import com.ibm.bbp.bcrepository.RepositoryUtils;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.Hashtable;

/**
 * Initialize the BC repository: drops whatever tables are there and
 * creates them again.
 */
public class BCRepositorySetup {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM (C) COPYRIGHT 2007, 2007 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    private static final String CLAS = BCRepositorySetup.class.getCanonicalName();

    private static BBPLogger _logger = null;
    static {
        _logger = BBPLoggerFactory.getLogger("com.ibm.bbp.framework.repository");
    }

    /**
     * The parms table is not read. Because resetBCRepository never throws, table creation runs
     * even when dropping failed.
     */
    public static void setupBCRepository(Hashtable parms) throws BBPException {
        // note: resetBCRepository catches exceptions and logs them
        resetBCRepository();
        RepositoryUtils.createAllTables();
    }


    public static void resetBCRepository() {
        try {
            RepositoryUtils.dropAllTables();
        } catch (Exception e) {
            String exStr = e.toString();
            // Logs the failure as severe under MSG_UNCAUGHT_EXCEPTION, passing the exception text,
            // the class name and this method's name.
            _logger.severe(BcRepositoryMsgIds.MSG_UNCAUGHT_EXCEPTION, exStr, CLAS, "resetBCRepository", e);

        }
    }

}
