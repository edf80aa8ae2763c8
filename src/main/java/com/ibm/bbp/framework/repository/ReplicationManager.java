package com.ibm.bbp.framework.repository;

import com.ibm.bbp.framework.repository.domino.CollabExternals;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.io.FileInputStream;
import java.util.Properties;

/**
 * This class handles asynchronous replication for repository updates when it
 * is desired that those updates be replicated, but it is not required that
 * the replication be done immediately.
 */
class ReplicationManager
{
    public static final String COPYRIGHT =
        "Licensed Materials - Property of Example Systems (C) COPYRIGHT 2009, 2009 All Rights "
            + "Reserved. US Government Users restricted Rights -  Use, Duplication "
            + "or Disclosure restricted by GSA ADP Schedule Contract with Example Systems.";
    
    //===========================================================
    // Nested Classes
    //===========================================================

    /**
     * Thread that triggers a replication after a delay
     */
    private class Timer extends Thread
    {
        long _interval = 0;
        
        Timer(long interval) {
            _interval = interval;
        } // end constructor
        
        @Override
        public void run() {
            try
            {
                // clearTimer() interrupts this sleep. run() then still calls timerReplicate, which
                // finds this timer is no longer current and does nothing.
                Thread.sleep(_interval);
            }
            catch (InterruptedException ie) {}
            
            timerReplicate(this);            
            
        } // end run
    } // end Timer class
    
    
    //==========================================================
    // Constants
    //==========================================================
    private static final String CLASS =
        ReplicationManager.class.getCanonicalName();

    private static BBPLogger _logger =
        BBPLoggerFactory.getLogger("com.ibm.bbp.framework.repository");
        
    // Value of default replication interval in ms
    private static long INTERVAL_MS = 600000L;  // 10 minutes
    
    private static final String PROPERTIES_FILE = "repositoryReplicationInterval.properties";
    private static final String INTERVAL_KEY = "intervalMinutes";
    
    // The singleton instance of this class.
    private static ReplicationManager _instance = new ReplicationManager();
    
    /*
     * The following methods are used to obtain the unique instance of this class:
     * getInstance()
     */
    
    //==========================================================
    // Variables
    //==========================================================
    private Timer _timer = null;
    /**
     * 0 makes the first asynchronous request replicate at once, because the time since the last
     * replication is then very large.
     */
    private long _lastReplication = 0;
    
    //==========================================================
    // Methods
    //==========================================================
    
    /**
     * Constructor - we get the replication interval from the properties
     * file described above.
     */
    private ReplicationManager() 
    {
        FileInputStream fis = null;
        
        try
        {
            // For example, intervalMinutes=5 gives 300000 ms.
            long minutesToMs = 60000L;
            String iniFile = OSUtils.getPath(OSUtils.OSPath.IBMB_SAF_INSTALL_DIR)
                + "/lib/framework/" + PROPERTIES_FILE;
            Properties iniProp = new Properties();
            // A missing or unreadable file, or a non-numeric value, is logged as a warning and the
            // current interval is kept.
            fis = new FileInputStream(iniFile);
            iniProp.load(fis);
            
            String interval = iniProp.getProperty(INTERVAL_KEY);
            if (interval != null)
            {
                long minutes = Long.parseLong(interval);
                INTERVAL_MS = minutes * minutesToMs;
            }
            
            if (_logger.isTraceEnabled())
            {
                _logger.trace("Replication interval set to " + (INTERVAL_MS / minutesToMs) +
                    " minutes.", CLASS, "constructor");
            }
        } // end try
        catch(Exception ex)
        {
            _logger.warning("Exception while getting replication interval: " + 
                ex.toString(), CLASS, "constructor");
        } // end catch
        finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                } // end try
                catch(Throwable t) {}
            } // end if
        } // end finally
    } // end constructor
    
    /**
     * Returns the singleton instance of this class
     */
    private static ReplicationManager getInstance() {
        return _instance;
    } // end getInstance
    
    /**
     * Perform a replication when a timer wakes up
     * @param replicator
     */
    private void timerReplicate(Timer replicator) {
        boolean doReplicate = false; // start out conservatively
        
        synchronized(this)
        {
            // Do the replication only if this is the currently active timer.
            // This check avoids a delayed wakeup of an old, unused timer.
            if (_timer == replicator)
            {
                // Cleared under the lock so the next asynchronous request can start a fresh timer.
                _timer = null;
                doReplicate = true;
            }
        } // end synchronized
        
        if (_logger.isTraceEnabled())
            _logger.trace("Timer woke up, doReplication=" + doReplicate,
                CLASS, "timerReplicate");
        
        if (doReplicate)
        {
            // Runs outside the lock so that other replication requests are not blocked while this
            // one is in progress.
            replicate("");
        }
        
    } // end timerReplicate
    
    /**
     * Either replicate now or start a new asynchronous replication timer.
     */
    private void replicateOrStartTimer()
    {
        boolean doReplicate = false;
        
        synchronized (this)
        {
            // For example, with a 600000 ms interval and a last replication 200000 ms ago, a timer
            // is started for 400000 ms.
            long sinceLast = System.currentTimeMillis() - _lastReplication;
            
            if (sinceLast >= INTERVAL_MS)
            {
                // The interval we use for timing has been exceeded, so we're going to
                // replicate now before we process anything else.  Any state updated
                // for an asynchronous replication will be done by this thread 
                // before it exits this synchronized block.
                doReplicate = true;
            
                if (_logger.isTraceEnabled())
                    _logger.trace("Background replication interval exceeded, requesting replication now.",
                        CLASS, "replicateOrStartTimer");
            } // end if replication interval exceeded
            
            else if (_timer == null)
            {
                // At most one timer is pending. Further requests in the meantime are folded into
                // it.
                _timer = new Timer(INTERVAL_MS - sinceLast);
                _timer.start();
                
                if (_logger.isTraceEnabled())
                    _logger.trace("Background replication starting new Timer",
                        CLASS, "replicateOrStartTimer");
            }
            
            else if (_logger.isTraceEnabled())
                _logger.trace("Background replication - timer already active",
                    CLASS, "replicateOrStartTimer");
            
        } // end synchronized
        
        // If we decided to do a replication, now is the time.
        if (doReplicate)
        {
            replicate("");
        }
            
    } // end replicateOrStartTimer
    
    /**
     * Clear a background timer if one is currently active.  This can
     * be done when the next replication operation is going to happen
     * immediately.  
     */
    private synchronized void clearTimer()
    {
        Timer timer = _timer;
        if (timer != null) 
        {
            if (_logger.isTraceEnabled())
                _logger.trace("Clearing background timer", CLASS, "clearTimer");
            _timer = null;
            // Wakes the sleeping thread. Because _timer no longer refers to it, that thread will
            // not replicate.
            timer.interrupt();
        }
    } // end clearTimer
    
    /**
     * Implements the core replication operation.  
     * 
     */
    private void replicate(String partnerRegional) 
    {
        // Stamped before the call, so the interval is measured from the start of a replication.
        _lastReplication = System.currentTimeMillis();
        BBPMessage msg = CollabExternals.swDoReplication(partnerRegional, false); 
        String msgId = null;
        // A null message or the message BBP00001 counts as success.
        if (msg != null)
        {
            msgId = msg.getId();
        }
        
        // If the returned message is not null or OK, digest it the warning log...
        // Otherwise replicated okay, and we make a note in the trace log that we
        // completed successfully.
        if((msgId != null) && (!"BBP00001".equals(msgId)))
        {
            _logger.warning("CollabEmailTask.doReplication returned " + msg.toString(), 
                CLASS, "replicate");
        }
        else
        {
            if (_logger.isTraceEnabled())
                _logger.trace("CollabEmailTask.doReplication returned " + msg, 
                    CLASS, "replicate");
        }
    } // end replicate()
        
    /**
     * Immediately requests a replication
     */
    static void replicateNow() 
    {
        if (_logger.isTraceEnabled()) {
            _logger.trace("Immediate replication requested.", CLASS, "replicateNow");
        }
        // Cancelling the pending timer first keeps it from replicating again right after this
        // call.
        getInstance().clearTimer();
        getInstance().replicate("");
    }
    
    /**
     * Immediately replicates to the specified partner 
     */
    static void replicateNow(String partnerRegional) 
    {
        if (_logger.isTraceEnabled()) {
            _logger.trace("Immediate replication requested to " + partnerRegional, CLASS, "replicateNow");
        }
        getInstance().clearTimer();
        getInstance().replicate(partnerRegional);
    }

    
    /**
     * Requests asynchronous replication
     */
    static void replicateAsynchronous() {
        getInstance().replicateOrStartTimer();        
    } // end replicateAsynchronous
    
    /**
     * Resets the state of the replication manager to defaults.  This method
     * is used for testing purposes.
     */
    static void resetForTest() {
        getInstance().clearTimer();
        
        // after cancelling the timer, wait one second
        // to roughly ensure that the cancelled timer thread has exited
        try {
        	// The delay gives the interrupted timer thread time to exit.
        	Thread.sleep(1000);
        } catch(InterruptedException ex) {}
        
        // 0 makes the next asynchronous request replicate at once.
        getInstance()._lastReplication = 0;
    }
    
}
