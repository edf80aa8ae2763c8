package com.ibm.bbp.framework.client;

import com.ibm.bbp.framework.common.BbpTaskResponse;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes tasks to remote BBP regions and gets returned responses. 
 * Tasks are sent out to destinations as defined by RouterEntry objects. 
 * This class can issue the tasks synchronously or asynchronously 
 */
public class Router
	{
	
	//-------------------------------------------------------------------------------
	// Fields....
    //-------------------------------------------------------------------------------
    private static final String CLAS = Router.class.getCanonicalName();
    private static final BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.framework.router");

    private static final long THREAD_KEEP_ALIVE_TIME = 120L;       // unit is seconds
	private static final String UNKNOWN = "unknown";

	// Thread pool for the asynchronous routing tasks; idle threads end after the keep alive time
	private static final ExecutorService threadPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 
												   				THREAD_KEEP_ALIVE_TIME, 
												   				TimeUnit.SECONDS,
												   			    new SynchronousQueue<Runnable>(), 
												   			    new RouterThreadFactory());

    //-------------------------------------------------------------------------------
    // Methods....
    //-------------------------------------------------------------------------------

    // private the constructor to ensure a Router object cannot be instantiated
    private Router() { }
    
    
    /*
     * Routes the tasks in the table to their destination hosts.
     * 
     * Synchronous entries are run first, one after the other. If an entry set to stop on
     * error fails (or its callback says not to proceed), routing stops there. Otherwise the
     * asynchronous entries are run in parallel on the thread pool.
     * 
     * @param destTable  the set of routing destinations
     * @return the responses of all the routed tasks
     */
    public static RouterResponse[] route( RouterEntryTable destTable )
    {
        // make sure we have tasks to invoke
        if (destTable == null || destTable.getDestinationTable().size() == 0)
        {
            // A null or empty table is rejected before any task runs.
            throw new IllegalArgumentException("Task router entry table cannot be empty");
        }            
        
        ArrayList<RouterEntry> entries = destTable.getDestinationTable();
        int tableSize = entries.size();
        
        // response array that will host responses from both sync and async requests
        List<RouterResponse> routerResponseList = new ArrayList<RouterResponse>(tableSize);

        if (logger.isLoggable(Level.FINE))
        {
            // The host list is built only when FINE logging is on.
            StringBuilder hostList = new StringBuilder("[");
            for (int i=0; i < tableSize; i++)
            {
                hostList.append(entries.get(i).getHostName() + " ");
            }
            hostList.append("]");
            logger.trace("routing req: dest hosts=" + hostList.toString() 
                         + " defaultUri=" + destTable.getDefaultUri()
                         + " defaultAction=" + destTable.getDefaultAction(), CLAS, "route");
        }

            
        // first, execute the synchronous entries serially until routing is stopped
        boolean hasStopped = false;
        // The first pass runs only the synchronous entries, in table order, on the caller's
        // thread.
        entryLoop: 
        for (RouterEntry dest : entries)
        {
            // Asynchronous entries are handled further down.
            if (dest.getCallType()== RouterEntry.CallType.ASYNCHRONOUS)
            {
                continue entryLoop;
            }
                                    
            // Synchronous entry: execute the callable right here. If it fails and the entry's 
            // CallType is SYNCHRONOUS_STOP_ON_ERROR, then skip the remaining dispatches 
            // and exit the loop.
            RouterResponse routerResponse;
            try
            {
                RouterTask routerTask = new RouterTask(dest);
                // call() runs directly here, not on the pool. The caller's thread does not have
                // the pool prefix, so it keeps its name.
                routerResponse = routerTask.call();
            }
            catch (Exception e)
            {
                // rethrow the Exception as a runtime exception.
                logger.trace("Unhandled exception occured in sync router task: " + e.toString(), CLAS, "route", e);
                // Any exception from a synchronous task ends routing unchecked, and no responses
                // are returned.
                throw new NullPointerException(e.toString());
            }
            
            // The response is added before the stop check, so the entry that stopped routing is
            // included in the result.
            routerResponseList.add(routerResponse);
            
            // only entries set to stop on error are checked
            if (dest.getCallType() != RouterEntry.CallType.SYNCHRONOUS_STOP_ON_ERROR)
            {
                continue entryLoop;
            }
            
            // Only the main status of the first task response is checked.
            BBPMessage mainStatus = routerResponse.getTaskResponses()[0].getMainStatus();
            
            // determine if the client wants to proceed
            if (dest.getCallback() != null  &&  ! dest.getCallback().shouldRouterProceed(routerResponse))
            {
                // A callback can only stop routing. If it agrees to proceed, the status check
                // below still applies.
                hasStopped = true;
            }
            
            // otherwise stop if the main status is not a success, partial success or no action
            else if ( ! (mainStatus.isBbpSuccess() || mainStatus.isBbpPartialSuccess() || mainStatus.isBbpNoAction()))
            {
                hasStopped = true;
            }
            if (hasStopped == false)
            {
                // routing can proceed
                continue entryLoop;
            }
            
            if (logger.isLoggable(Level.FINE))
            {
                logger.trace("Routing stopped on error, host=" + dest.getHostName() 
                          + " uri=" + dest.getUri() + " action=" + dest.getAction() 
                          + " mainStatus=" + mainStatus.getId(), CLAS, "route");
            }
            // Stopping skips the remaining synchronous entries and every asynchronous entry.
            break entryLoop;     // exit the loop because we had an error.
           
        }  // end of sync entry loop

        // dispatch the async tasks **IF** no sync task stopped the routing
        if ( ! hasStopped)
        {
            List<Callable<RouterResponse>> workList = new ArrayList<Callable<RouterResponse>>(tableSize);

            entryLoop:
            for (RouterEntry dest : entries)
            {
                // Parallel execution is acheived by simply adding the Callable requests to the list
                // and handing the list to the ExecutorService below.
                if (dest.getCallType() != RouterEntry.CallType.ASYNCHRONOUS)
                {
                    continue entryLoop;
                }
 
                // doing routing
                workList.add(new RouterTask(dest));
            }

            if (workList.size() > 0)
            {
                // execute all the tasks and collect their results
                try {                
                     if  (logger.isLoggable(Level.FINE))
                     {
                         logger.trace("Starting up async router tasks, count=" + workList.size(), CLAS, "route");
                     } 
                     
                     // invokeAll blocks until all tasks finish. Futures come back in work-list
                     // order, so asynchronous responses follow the synchronous ones in table
                     // order.
                     List<Future<RouterResponse>> futureList = threadPool.invokeAll(workList);
                     for (Future<RouterResponse> futureItem : futureList)
                     {
                         try
                         {
                             routerResponseList.add(futureItem.get());                            
                         }
                         catch (Exception e)
                         {
                             // rethrow the Exception as a runtime exception.
                             logger.trace("Unhandled exception occured in sync router task: " + e.toString(), CLAS, "route", e);
                             // A failure in any asynchronous task ends routing unchecked.
                             throw new NullPointerException(e.toString());
                         }
                     }
                } 
                
                catch (InterruptedException ie) 
                {
                    // keep the interrupt status so the caller can see that async responses are missing
                    Thread.currentThread().interrupt();
                    logger.trace("Interrupted while waiting for async router tasks: " + ie.toString(), CLAS, "route", ie);
                }
             }
        }
       
        // The result can hold fewer entries than the table when routing stopped.
        return routerResponseList.toArray(new RouterResponse[routerResponseList.size()]);
    } 
    
    //-------------------------------------------------------------------------------
    // RouterTask -- The Callable task called by the ExecutorService
    //-------------------------------------------------------------------------------   
    protected static class RouterTask implements Callable<RouterResponse>
    {
        private RouterEntry dest;
        
        @SuppressWarnings("unused")
        private RouterTask() {}
        
        public RouterTask(RouterEntry newDest)
        {
            dest = newDest;
        }
        
        public RouterResponse call() throws Exception
        {
            BbpTaskResponse[] taskResponses = null;
            RouterResponse response = null;
            Thread curThread = Thread.currentThread();
            String oldThreadName = curThread.getName();
            
            long startTime = 0;
            long taskTime;
            
            try {
        
                // rename the thread to something dependent on the destination host name
                if (oldThreadName.startsWith(RouterThreadFactory.ROUTER_THREAD_BASE_NAME))
                {
                    // Only pool threads, whose names start with the base name, are renamed. The
                    // finally block restores the old name.
                    curThread.setName("RouterTask_" + dest.getHostName());  // not so idle! (still RouterTask thread by default)
                }
             
                if  (logger.isLoggable(Level.FINER))
                {
                    logger.traceFiner("routing task req : host=" + dest.getHostName() 
                    			   + " uri=" + dest.getUri() 
                    			   + " action=" + dest.getAction()
                                   + " type=" + dest.getCallType().toString(), CLAS, "call");
                    // The start time is set only at FINER. The elapsed time is computed under the
                    // same check.
                    startTime = System.currentTimeMillis();
                }
                
                // setup and invoke the task...
                BbpBaseTask task = new BbpBaseTask(dest.getUri(), dest.getAction());
                              
                JSONObject payload = dest.getPayload();
                if (payload != null)
                {
                    task.putJsonData(payload);   // passes the payload in, already formatted in JSON
                }
                BbpRequest req = new BbpRequest(dest.getHostName(), task, dest.getUser());
                req.setUseSoCache(false);
                // The destination timeout is in seconds and is passed in milliseconds. For
                // example, 30 becomes 30000.
                BbpRequestStatus reqStatus = req.execute(dest.getTimeout().intValue()*1000);
                // This is set before getStatus below, which reads it to choose the region message.
                reqStatus.setRegionOperation(true);
                
                // use the task responses when completed, otherwise build one from the request status
                if (reqStatus.completed())
                {
                    taskResponses = task.getTaskResponses();
                }
                else 
                {
                    // A request that did not complete still yields exactly one task response, so
                    // callers can always read index 0.
                    BbpTaskResponse taskResponse = new BbpTaskResponse("unknown","unknown", dest.getUser().getLocale());
                    taskResponse.setMainStatus(reqStatus.getStatus());
                    taskResponse.setServerID(dest.getUuid());
    								
                    taskResponses = new BbpTaskResponse[] { taskResponse };	

                }
                
                if  (logger.isLoggable(Level.FINER))
                {
                    taskTime = System.currentTimeMillis() - startTime;
                    logger.traceFiner("routing task resp: main status=" + taskResponses[0].getMainStatus().toString() 
                                   + "host=" + dest.getHostName() 
                                   + " uri=" + dest.getUri() + " action=" + dest.getAction()
                                   + " time=" + (taskTime/1000) + "." + ((taskTime%1000)/100), CLAS, "call");
                }

                response = new RouterResponse(dest.getHostName());
                response.setTaskResponses(taskResponses);
                return response;
            }
            
            // fallback exception handler
            catch (Throwable e)
            {
                try
                {
                    // Any Throwable becomes a BBP45410 response. An exception is thrown only if
                    // building that response fails with JSONException.
                    BBPMessage msg = new BBPMessage("BBP45410", null, e.toString());
                
                    logger.severe(msg, CLAS, "call", e);
                    BbpTaskResponse taskResponse = new BbpTaskResponse("unknown","unknown", dest.getUser().getLocale());
                    taskResponse.setMainStatus(msg);
                    taskResponse.setServerID(dest.getUuid());
                                     
                    response = new RouterResponse(dest.getHostName());
                    response.setTaskResponses(new BbpTaskResponse[] { taskResponse });
                    return response;
                }
                catch (JSONException jse)
                {
                    BBPMessage msg = new BBPMessage("BBP45410", null, e.toString());
                    
                    logger.severe(msg, CLAS, "call", e);
                    throw new BBPException(msg, e);
                }
            }
            finally
            {
                // rename the thread back to its former name
                Thread.currentThread().setName(oldThreadName);
                oldThreadName = null;
            }
        }
    }
    
    //-------------------------------------------------------------------------------
    // RouterThreadFactory -- returns a thread for the Executor Service
    //-------------------------------------------------------------------------------   
    protected static class RouterThreadFactory implements ThreadFactory
    {
        
        
        public static final String ROUTER_THREAD_BASE_NAME = "RouterTask-";
        /**
         * The counter is static, so it is shared by every factory and only grows.
         */
        private static AtomicLong threadCount = new AtomicLong(0);
        
        public Thread newThread(Runnable r)
        {
            threadCount.incrementAndGet();
            // Threads are named RouterTask-1_Idle, RouterTask-2_Idle and so on.
            Thread t = new Thread(r, ROUTER_THREAD_BASE_NAME + threadCount + "_Idle" );
            
            return t;
        }
    }
        
 
}
