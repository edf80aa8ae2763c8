package com.ibm.bbp.framework.client;

import com.ibm.bbp.framework.common.BbpProgressMonitorList;
import com.ibm.bbp.framework.common.BbpTaskResponse;
import com.ibm.bbp.framework.common.IBbpRequestProgressCallback;
import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.saf.client.SafRequest;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This subclass of SafRequest allows polling the server for the progress of
 * a task, and ensures that the results returned by execute are
 * wrapped in a BbpRequestStatus object 
 */
public class BbpRequest extends SafRequest implements Runnable {
    
    private static final String CLAS = BbpRequest.class.getCanonicalName();
    private BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.framework.client");
    private static final int DEFAULT_CONNECTION_TIMEOUT = 60 * 1000;
    private static Random rand = new Random();
    private String uuid;   // UUID for request in progress
    BbpRequestStatus status; // status of completed request
    boolean executeStarted;  // Flag for whether to wait for call to execute

    /**
     * Create a new request based on the given task, user, and server
     * @param server    The server to handle the request
     * @param task  The task to perform
     * @param user  The user performing the request
     */
    public BbpRequest(String server, BbpBaseTask task, BbpUser user) {
        // The status object given here is what super.execute() returns, which makes the casts in
        // execute() and run() valid.
        super(server, "7044", task, user, new BbpRequestStatus());
        
        try {
            // Add a request ID to make the request easier to monitor
            uuid = Long.toString(System.currentTimeMillis()) + "-" + rand.nextInt(100);
            JSONObject header = task.getJsonHeader();
            header.put("reqUuid", uuid);
            
            // Set the connection time-out explicitly.
            setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT);
        } catch (JSONException e) {
            logger.trace("JSON exception in constructor", CLAS, "BbpRequest");
        }
        
    }
    
    /**
     * Execute the request.  Returns when request is complete (does not
     * poll while waiting for request to complete).
     */
    @Override
    public BbpRequestStatus execute() {
        BbpRequestStatus tempstatus = (BbpRequestStatus)super.execute();
        tempstatus.setUser((BbpUser)user);
        tempstatus.setServer(server);
        return tempstatus;
    }
    /**
     * Execute the request with the given socket timeout.  Returns when
     * request is complete (does not poll while waiting for request to complete).
     */
    public BbpRequestStatus execute(int timeout) {
        // The socket timeout stays set for later executions of this request.
        setSoTimeout(timeout);
        return execute();
    }
    
    /**
     * Execute a request with polling for status.  The supplied callback will
     * be used after each polling period.
     * @param callback  The callback to be invoked once each time the status is polled. If null,
     *          then this routine is identical to execute().
     * @param pollDelay The amount of time in seconds to wait between polls.
     * @return the status of the completed request
     */
    public BbpRequestStatus execute(IBbpRequestProgressCallback callback, int pollDelay) {
        
        // Cleared first so the poll loop cannot exit on a result left from an earlier call.
        status = null;
        if (callback == null) return execute();
        
        // Start a new thread to send the task request to the server
        executeStarted = false;
        Thread thread = new Thread(this, "bbp.taskRequestThread");
        thread.start();
        
        // Make sure the thread is activated before the first poll
        synchronized (this) {
            // This loops until the worker thread actually signals. Interrupts are ignored, and
            // spurious wakeups just wait again.
            while (!executeStarted) {
                try {
                    this.wait();
                } catch (InterruptedException e) {}
            }
        }
        
        // Status is checked before and after each wait, so a result that arrives during the wait
        // is returned without an extra poll. pollDelay is in seconds: 5 gives wait(5000), and 0
        // waits until notified.
        while (true) {
            synchronized (this) {
                try {
                    if (status != null) break;
                    this.wait(pollDelay * 1000);  // Convert seconds to milliseconds
                    if (status != null) break;
                } catch (InterruptedException e) {
                    // An interrupt skips the poll for this round and waits again.
                    continue;
                }
            }
            
            // Poll the server for progress
            BbpProgressMonitorList progress;
            try {
                progress = getTaskProgress();
            } catch (Exception e) {
                progress = null;
            }
            if (progress != null) callback.progressPollCallback(progress);
        }

        return status;
    }
    
    // Run method for thread to send task request to server
    public void run() {
        // Signals before the blocking call, so the caller can start polling while the request is
        // still in progress.
        synchronized (this) {
            executeStarted = true;
            this.notify();
        }
        BbpRequestStatus tempStatus = (BbpRequestStatus)super.execute();
        tempStatus.setUser((BbpUser)user);
        tempStatus.setServer(server);
        // The result is published under the monitor, so the waiting thread sees it and is woken.
        synchronized (this) {
            status = tempStatus;
            this.notify();
        }
    }
    
    // Method to poll for progress
    public BbpProgressMonitorList getTaskProgress() {

        // Create a request to poll the server about progress
        BbpBaseTask pollTask = new BbpBaseTask("framework/progress/" + uuid, "getProgress");
        BbpRequest pollRequest = new BbpRequest(server, pollTask, (BbpUser)user);
        
        // Get the response
        BbpRequestStatus status = pollRequest.execute();
        BbpProgressMonitorList progress;
        if (status.completed()) {
            BbpTaskResponse taskResponse = pollTask.getTaskResponses()[0];
            // Only message BBP00001 is read as carrying a progress payload.
            if (taskResponse.getMessageID().equals("BBP00001")) {
                JSONObject payload = taskResponse.getPayload();
                if (payload != null) {
                    try {
                        progress = new BbpProgressMonitorList(payload);
                    } catch (JSONException je) {
                        logger.trace("JSONException: " + je.toString() + " trying to create BbpProgressMonitorList.", CLAS, "getTaskProgress");
                        progress = null;
                    } catch (BBPDataFormatException e) {
                        logger.warning(e.getBBPMessage(), CLAS, "getTaskProgress");
                        progress = null;
                    }
                } else {
                    logger.trace("No payload found in poll response.", CLAS, "getTaskProgress");
                    progress = null;
                }
            } else {
                logger.trace("Poll task failed with message id=" + taskResponse.getMessageID() + ": " +
                        taskResponse.getMessageText(), CLAS, "getTaskProgress");
                progress = null;
            }
        } else {
            logger.trace("Poll failed status=" + status.getStatus().getMessage(), CLAS, "getTaskProgress");
            progress = null;
        }
        
        return progress;
    }
}
