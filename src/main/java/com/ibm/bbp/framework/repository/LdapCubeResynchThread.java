package com.ibm.bbp.framework.repository;

import com.ibm.bbp.net.NetExternals;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

/**
 * Saves the current cube information to LDAP, retrying until LDAP is reachable.
 */
public class LdapCubeResynchThread implements Runnable {

    private static final String CLASS = LdapCubeResynchThread.class.getCanonicalName();

    private static BBPLogger _logger = BBPLoggerFactory.getLogger("com.ibm.bbp.framework.repository");
    
    /**
     * Cleared once a connection succeeds, so stopThread has nothing to interrupt after that point.
     */
    private static Thread _thread = null;

    /**
     * Create and start a thread to run LdapCubeResynchThread.
     */
    public static void startThread() {
        // An early call simply returns, and nothing retries the start later.
        if (NetExternals.getSetupState() != 100) {
            // don't do anything until setup is complete
            return;
        }
        _thread = new Thread(new LdapCubeResynchThread());
        _thread.start();
    }
    
    /**
     * Interrupt thread if it is running.
     */
    public static void stopThread() {
        if (_thread != null) {
            try { 
                _thread.interrupt(); 
            } catch (Throwable ex) { /* ignore */ }
            _thread = null;
        }
    }

    /**
     * Run method
     */
    public void run() {
        // Only the connection is retried. retry is cleared right after connect succeeds, so a
        // failure in updateCubeInfo or replication is logged as severe and not retried.
        boolean retry = true;
        
        try {
            while (retry) {

                RepositoryConnection con = null;
                try {
                    con = RepositoryFactory.getSystemConnection("LdapCubeResynchThread");
                    con.connect();
                    retry = false;
                    if (_thread == Thread.currentThread()) {
                        _thread = null;
                    }
                    
                    // Connected, so save the current cube level and timestamp to LDAP.
                    CubeRepository.updateCubeInfo(con);
                         
                    // Replicate the changes to other LDAP instances.
                    RepositoryFactory.replicateAsynchronous();
                } catch (BBPException ex) {
                    // Connection failures are logged only when tracing is enabled.
                    if (retry) {
                        // Assume  we are getting an LDAP connection exception because
                        // LDAP is not active
                        if (_logger.isTraceEnabled()) {
                            _logger.trace("Exception while connecting to LDAP. " + ex.toString(), 
                                    CLASS, "run");
                            _logger.trace("Assume LDAP is not up and sleep for a minute.", 
                                    CLASS, "run");
                        }
                    } else {
                        _logger.severe("Exception while updating cube information in LDAP. " + ex.toString(), 
                                CLASS, "run");
                    }
                } finally {
                    if (con != null) {
                        con.close();
                    }
                }
                if (retry) {
                    // Waits 60000 ms, one minute, between attempts. An interrupt that arrives
                    // during a connection attempt leaves the interrupt flag set, so this sleep
                    // throws at once and the thread exits.
                    Thread.sleep(60000);
                }
            }
        } catch (InterruptedException ex) {
            _logger.trace("LdapCubeResynchThread was interrupted; exiting now.",
                    CLASS, "run");
            if (_thread == Thread.currentThread()) {
                _thread = null;
            }
        }
    }
}
