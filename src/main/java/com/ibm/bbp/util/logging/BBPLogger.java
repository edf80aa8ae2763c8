/*
 * Extends the standard java.util.logging Logger with per-level convenience methods that take a
 * message pattern, the source class and method, and optional parameters or a Throwable, and turn
 * each call into a LogRecord. BBPMessage calls take a second path: messages from the common bundle
 * are logged by id with their arguments, and the message's instance goes into a BBPLogRecord.
 * After any BBPMessage call, whether or not its level was loggable, a message flagged for
 * notification is passed once to a static method found by reflection. That lookup runs once per
 * class and is shared through static fields. Setting a level of FINE or below also asks
 * BBPLoggerFactory to add a trace handler.
 */
package com.ibm.bbp.util.logging;

import com.ibm.bbp.util.exception.BBPMessage;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * This class extends the Logger class with BBP specific functionality such as supplying
 * parameters to the message, conditionally adding trace handlers, and integrating with IPD. 
 * 
 */
public class BBPLogger extends Logger {
	/**
	 * Stays null until the reflective lookup succeeds, and stays null for good if that lookup
	 * fails, because the lookup is never retried.
	 */
	private static Method ipdMethod = null;
	/**
	 * Set after the first lookup whatever its outcome, so the Class.forName cost is paid at most
	 * once per loaded class.
	 */
	private static boolean ipdMethodInstanceAttempted = false;
	private static final String IPD_CLASS = "com.ibm.bbp.service.server.pd.PdUtils";
	private static final String IPD_METHOD = "sendMessageToIPD";
	/**
	 * One static logger shared by every BBPLogger instance, used only for the IPD lookup and
	 * notification traces.
	 */
	private static BBPLogger logger = null;	// defer creation until it's needed for tracing the isIpdAvailable method
	private final static String CLAS = BBPLogger.class.getCanonicalName();

	/**
	 * Lazily creates the logger used to trace IPD lookup and notification.
	 */
	private static void initLogger() {
		// Only isIpdAvailable calls this, and that method is synchronized on the class, so two
		// threads cannot both create the logger.
		if (logger==null) {
			logger = BBPLoggerFactory.getLogger("com.ibm.bbp.util");
		}
	}
	
	/**
	 * Performs the one-time lookup on the first call, then just reports whether a method was
	 * found. It also guarantees the static logger exists, which the notification code in logp
	 * relies on before it traces.
	 */
	private static synchronized boolean isIpdAvailable() {
		//check to see if ipd is available on the classpath
			initLogger();	// init BBPLogger if needed
			if (!ipdMethodInstanceAttempted) {
			    try {
			    	logger.trace("attempt to initialize IPD method", CLAS, "isIpdAvailable");
			    	// The lookup needs a public static method taking (BBPMessage, long); Long.TYPE
			    	// is the primitive long, so a method declared with a boxed Long parameter
			    	// would not match and gives NoSuchMethodException.
			    	Class ipdClass = Class.forName(IPD_CLASS);
			    	//get the ipd send method
			    	ipdMethod = ipdClass.getMethod(IPD_METHOD,
			    			new Class[] {
			    		BBPMessage.class,
			    		Long.TYPE
			    	});
			    	logger.trace("IPD method is available", CLAS, "isIpdAvailable");
			    	
			    }catch(ClassNotFoundException cnfe){
			    	// expected when the IPD class is not on the classpath
			    	// log the stack trace at FINE level only
			    	logger.logp(Level.FINE, CLAS, "isIpdAvailable", IPD_CLASS + " not available", cnfe);
			    }catch(NoSuchMethodException nsme){
			    	//print stacktrace
			    	logger.warning(IPD_CLASS + "." + IPD_METHOD + " not available", CLAS, "isIpdAvailable", nsme);
			    }
			    catch(Exception e) {
					logger.warning("caught exception", CLAS, "isIpdAvailable", e);  // wouldn't expect this to occur
			    }
				// Placed after every catch, so a missing class or method is remembered as a final
				// outcome rather than retried on each message.
				ipdMethodInstanceAttempted = true;
			}
		if (ipdMethod!=null) {
			return true;
		}else {
			return false;
		}
	}

    /**
     * Pass-through constructor
     * @param loggerName The name of the Logger being constructed.
     * @param resourceBundle The associated resource bundle within which the 
     * 						messages will be located.  
     */
	protected BBPLogger(String loggerName, String resourceBundle) {
		super(loggerName, resourceBundle);
	}

    /**
     * Pass-through constructor
     * @param loggerName The name of the Logger being constructed.  
     */
	protected BBPLogger(String loggerName) {
		super(loggerName, null);
	}
	
    /**
     * FINE is the level this class treats as trace; isLoggable uses the effective level, which is
     * inherited from a parent logger when this one has none set.
     */
    public boolean isTraceEnabled () {
    	return isLoggable(Level.FINE);
    }

    public boolean isTraceEnabled(Level level) {
    	return isLoggable(level);
    }

    /* FINE level logging */
    
    public void trace (String pattern, String sourceClass, String sourceMethod) {
    	// With four arguments this resolves to Logger's public logp, not one of the private
    	// overloads below, so the pattern becomes the record message unchanged.
    	this.logp(Level.FINE, sourceClass, sourceMethod, pattern);
    }

    public void trace (String pattern, String sourceClass, String sourceMethod, Throwable t) {
    	this.logp(Level.FINE, sourceClass, sourceMethod, pattern, t);
    }

    public void trace (String pattern, Object param, String sourceClass, String sourceMethod) {
    	this.logp(Level.FINE, sourceClass, sourceMethod, pattern, param);
    }

    public void trace (String pattern, Object param, String sourceClass, String sourceMethod, Throwable t) {
    	// A single Object plus a Throwable resolves to the private overload that wraps the param
    	// in a one-element array before building the record.
    	this.logp(Level.FINE, sourceClass, sourceMethod, pattern, param, t);
    }

    public void trace (String pattern, Object params[], String sourceClass, String sourceMethod) {
    	this.logp(Level.FINE, sourceClass, sourceMethod, pattern, params);
    }

    public void trace (String pattern, Object params[], String sourceClass, String sourceMethod, Throwable t) {
    	// An Object[] plus a Throwable matches the private array overload directly, so each
    	// element becomes its own format parameter.
    	this.logp(Level.FINE, sourceClass, sourceMethod, pattern, params, t);
    }

    public void trace (BBPMessage bbpMsg, String sourceClass, String sourceMethod) {
    	// Every BBPMessage variant, at any level, ends in the private five-argument logp, which
    	// includes the IPD notification step.
    	this.logp(Level.FINE, bbpMsg, sourceClass , sourceMethod);
    }
    
    public void trace (BBPMessage bbpMsg, String sourceClass, String sourceMethod, Throwable t) {
    	this.logp(Level.FINE, bbpMsg, sourceClass , sourceMethod, t);
    }
    
    /* FINER level logging */
    
    public void traceFiner (String pattern, String sourceClass, String sourceMethod) {
    	this.logp(Level.FINER, sourceClass, sourceMethod, pattern);
    }

    public void traceFiner (String pattern, String sourceClass, String sourceMethod, Throwable t) {
    	this.logp(Level.FINER, sourceClass, sourceMethod, pattern, t);
    }

    public void traceFiner (String pattern, Object param, String sourceClass, String sourceMethod) {
    	this.logp(Level.FINER, sourceClass, sourceMethod, pattern, param);
    }

    public void traceFiner (String pattern, Object param, String sourceClass, String sourceMethod, Throwable t) {
    	this.logp(Level.FINER, sourceClass, sourceMethod, pattern, param, t);
    }

    public void traceFiner (String pattern, Object params[], String sourceClass, String sourceMethod) {
    	this.logp(Level.FINER, sourceClass, sourceMethod, pattern, params);
    }

    public void traceFiner (String pattern, Object params[], String sourceClass, String sourceMethod, Throwable t) {
    	this.logp(Level.FINER, sourceClass, sourceMethod, pattern, params, t);
    }

    public void traceFiner (BBPMessage bbpMsg, String sourceClass, String sourceMethod) {
    	this.logp(Level.FINER, bbpMsg, sourceClass , sourceMethod);
    }

    public void traceFiner (BBPMessage bbpMsg, String sourceClass, String sourceMethod, Throwable t) {
    	this.logp(Level.FINER, bbpMsg, sourceClass , sourceMethod, t);
    }
    
    /* FINEST level logging */
    
    public void traceFinest (String pattern, String sourceClass, String sourceMethod) {
    	this.logp(Level.FINEST, sourceClass, sourceMethod, pattern);
    }

    public void traceFinest (String pattern, String sourceClass, String sourceMethod, Throwable t) {
    	this.logp(Level.FINEST, sourceClass, sourceMethod, pattern, t);
    }

    public void traceFinest (String pattern, Object param, String sourceClass, String sourceMethod) {
    	this.logp(Level.FINEST, sourceClass, sourceMethod, pattern, param);
    }

    public void traceFinest (String pattern, Object param, String sourceClass, String sourceMethod, Throwable t) {
    	this.logp(Level.FINEST, sourceClass, sourceMethod, pattern, param, t);
    }

    public void traceFinest (String pattern, Object params[], String sourceClass, String sourceMethod) {
    	this.logp(Level.FINEST, sourceClass, sourceMethod, pattern, params);
    }

    public void traceFinest (String pattern, Object params[], String sourceClass, String sourceMethod, Throwable t) {
    	this.logp(Level.FINEST, sourceClass, sourceMethod, pattern, params, t);
    }

    public void traceFinest (BBPMessage bbpMsg, String sourceClass, String sourceMethod) {
    	this.logp(Level.FINEST, bbpMsg, sourceClass , sourceMethod);
    }
    
    public void traceFinest (BBPMessage bbpMsg, String sourceClass, String sourceMethod, Throwable t) {
    	this.logp(Level.FINEST, bbpMsg, sourceClass , sourceMethod, t);
    }
    
    /* SEVERE level logging */
    public void severe (String pattern, String sourceClass, String sourceMethod) {
    	this.logp(Level.SEVERE, sourceClass, sourceMethod, pattern);
    }

    public void severe (BBPMessage bbpMsg, String sourceClass, String sourceMethod) {
    	this.logp(Level.SEVERE, bbpMsg, sourceClass , sourceMethod);
    }
    
    public void severe (String pattern, String sourceClass, String sourceMethod, Throwable t) {
	    this.logp(Level.SEVERE, sourceClass, sourceMethod, pattern, t);
    } 
    
    public void severe (BBPMessage bbpMsg, String sourceClass, String sourceMethod, Throwable t) {
    	this.logp(Level.SEVERE, bbpMsg, sourceClass , sourceMethod, t);
    }

    public void severe (String pattern, Object param, String sourceClass, String sourceMethod) {
    	this.logp(Level.SEVERE, sourceClass, sourceMethod, pattern, param);
    }

    public void severe (String pattern, Object param, String sourceClass, String sourceMethod, Throwable t) {
    	this.logp(Level.SEVERE, sourceClass, sourceMethod, pattern, param, t);
    }

    public void severe (String pattern, Object params[], String sourceClass, String sourceMethod) {
    	this.logp(Level.SEVERE, sourceClass, sourceMethod, pattern, params);
    }

    public void severe (String pattern, Object params[], String sourceClass, String sourceMethod, Throwable t) {
    	this.logp(Level.SEVERE, sourceClass, sourceMethod, pattern, params, t);
    }

    /* WARNING level logging */
    
    public void warning (String pattern, String sourceClass, String sourceMethod) {
    	this.logp(Level.WARNING, sourceClass, sourceMethod, pattern);
    }

    public void warning (BBPMessage bbpMsg, String sourceClass, String sourceMethod) {
    	this.logp(Level.WARNING, bbpMsg, sourceClass , sourceMethod);
    }
    
    public void warning (String pattern, String sourceClass, String sourceMethod, Throwable t) {
	    this.logp(Level.WARNING, sourceClass, sourceMethod, pattern, t);
    } 

    public void warning (BBPMessage bbpMsg, String sourceClass, String sourceMethod, Throwable t) {
    	this.logp(Level.WARNING, bbpMsg, sourceClass , sourceMethod, t);
    }

    public void warning (String pattern, Object param, String sourceClass, String sourceMethod) {
    	this.logp(Level.WARNING, sourceClass, sourceMethod, pattern, param);
    }

    public void warning (String pattern, Object param, String sourceClass, String sourceMethod, Throwable t) {
    	this.logp(Level.WARNING, sourceClass, sourceMethod, pattern, param, t);
    }

    public void warning (String pattern, Object params[], String sourceClass, String sourceMethod) {
    	this.logp(Level.WARNING, sourceClass, sourceMethod, pattern, params);
    }

    public void warning (String pattern, Object params[], String sourceClass, String sourceMethod, Throwable t) {
    	this.logp(Level.WARNING, sourceClass, sourceMethod, pattern, params, t);
    }

    /* INFO level logging */
    
    public void info (String pattern, String sourceClass, String sourceMethod) {
    	this.logp(Level.INFO, sourceClass, sourceMethod, pattern);
    }

    public void info (BBPMessage bbpMsg, String sourceClass, String sourceMethod) {
    	this.logp(Level.INFO, bbpMsg, sourceClass , sourceMethod);
    }
    
    public void info (String pattern, Object param, String sourceClass, String sourceMethod) {
    	this.logp(Level.INFO, sourceClass, sourceMethod, pattern, param);
    }

    public void info (String pattern, Object params[], String sourceClass, String sourceMethod) {
    	this.logp(Level.INFO, sourceClass, sourceMethod, pattern, params);
    }

    /* CONFIG level logging */

    public void config (String pattern, String sourceClass, String sourceMethod) {
    	this.logp(Level.CONFIG, sourceClass, sourceMethod, pattern);
    }
    
    public void config (BBPMessage bbpMsg, String sourceClass, String sourceMethod) {
    	this.logp(Level.CONFIG, bbpMsg, sourceClass , sourceMethod);
    }
    
    public void config (String pattern, Object param, String sourceClass, String sourceMethod) {
    	this.logp(Level.CONFIG, sourceClass, sourceMethod, pattern, param);
    }

    public void config (String pattern, Object params[], String sourceClass, String sourceMethod) {
    	this.logp(Level.CONFIG, sourceClass, sourceMethod, pattern, params);
    }
    
   @Override
   public void setLevel (Level newLevel) throws SecurityException {
    	// Public callers always take the handler-adding path; the protected overload lets code in
    	// this class, subclasses or the package set a level without adding a handler.
    	setLevel(newLevel, true);
    }

   protected void setLevel (Level newLevel, boolean addingHandler) throws SecurityException {
    	super.setLevel(newLevel);
    	// Only FINE (500) and more verbose levels, such as FINER (400), FINEST (300) or ALL, add a
    	// handler: setLevel(Level.INFO), value 800, does not, while setLevel(Level.FINER) does. A
    	// null level means inherit from the parent and adds nothing.
    	if ( addingHandler && newLevel!=null && newLevel.intValue() <= Level.FINE.intValue() ) {
    		BBPLoggerFactory.addTraceHandler();
    	}
    }
    
    private void logp(Level level, String sourceClass, String sourceMethod, String msg, Object param, Throwable t) {
    	// A null param becomes the array {null}, and an array passed through an Object-typed param
    	// stays one element rather than being spread out.
    	logp(level, sourceClass, sourceMethod, msg, new Object[]{param}, t);
   }

    private void logp(Level level, String sourceClass, String sourceMethod, String msg, Object[] params, Throwable t) {
    	// Checking first skips building a record for disabled levels; log(lr) still applies the
    	// logger's filter and handlers.
    	if (isLoggable(level)) {
    		LogRecord lr = new LogRecord(level, msg);
    		lr.setSourceClassName(sourceClass);
    		lr.setSourceMethodName(sourceMethod);
    		// The message is kept as an unformatted pattern; substituting the parameters is left
    		// to the handler's formatter.
    		lr.setParameters(params);
    		lr.setThrown(t);
    		log(lr);
    	}
    }
    
    private void logp(Level level, BBPMessage bbpMsg, String sourceClass, String sourceMethod) {
    	// A null Throwable is passed on, and the next method sets it on the record only when it is
    	// non-null.
    	logp(level, bbpMsg, sourceClass, sourceMethod, null);
    }
    
    private void logp(Level level, BBPMessage bbpMsg, String sourceClass, String sourceMethod, Throwable t) {
        LogRecord lr = null;
        // Taken before the level check so the IPD notification still has a time when the record is
        // not logged at this level.
        long logRecordTime = System.currentTimeMillis();
        if (isLoggable(level)) {
        	 String sMsg = null;
        	 Object[] params = null;
        	 // For the common bundle the id is used as the message key with the message args as
        	 // parameters; any other or null bundle logs toString() with no parameters.
        	 if(bbpMsg.getBundle() != null  && bbpMsg.getBundle().equals("BBPCommonResourceBundle")){
        		 sMsg = bbpMsg.getId();
        		 params = bbpMsg.getArgs();
        		 if (bbpMsg.getInstance() != null) {
        			 // A BBPLogRecord is used only when there is an instance, so handlers can read
        			 // it with getInstance after an instanceof check.
        			 lr = new BBPLogRecord(level,sMsg);
        			 ((BBPLogRecord) lr).setInstance(bbpMsg.getInstance());
        		 }else {	// no instance
             		 lr = new LogRecord(level,sMsg);
        		 }
        	 }else {
        		 sMsg = bbpMsg.toString();
        		 lr = new LogRecord(level,sMsg);
        	 }
	         lr.setSourceClassName(sourceClass);
	         lr.setSourceMethodName(sourceMethod);
	         if(params != null) {lr.setParameters(params);}
	         if(t != null) {lr.setThrown(t);}
	         // Uses the record's own timestamp, so the time handed to IPD matches the logged entry
	         // rather than the earlier clock reading.
	         logRecordTime = lr.getMillis();
	         log(lr);
        }
        
        // Independent of isLoggable, so a flagged message is sent even at a level that was not
        // logged.
        if (bbpMsg.getNotifyIpd()) { //log with ipd
        	// This call also creates the static logger, so it must come before the traces below,
        	// which would otherwise use a null logger.
        	if (isIpdAvailable()) {	// only attempt IPD notification if IPD is accessible on the classpath
        		logger.trace("ipdNotify true for BBPMessage ID=" + bbpMsg.getId(), CLAS, "logp");
					try {
						logger.trace("Invoking IPD", CLAS, "logp");
						// Invoked with a null target because the method is static; the long is
						// boxed for invoke and unboxed to match the primitive parameter.
						ipdMethod.invoke(null, bbpMsg, logRecordTime);
					} catch (Exception e) {
						// Any failure, including an InvocationTargetException wrapping an error
						// thrown by the invoked method, is logged and swallowed so the logging
						// call itself does not throw.
						logger.severe("caught exception invoking IPD", CLAS, "logp", e);
					}
				logger.trace("returned ipdUrl=" + bbpMsg.getIpdURL(), CLAS, "logp");
				// Cleared even when the invocation failed, so logging the same message object
				// again does not repeat it; when IPD is unavailable the flag is left as it is.
				bbpMsg.setNotifyIpd(false); // notify IPD only once per message
        	}
        }
   }

    /*
     * Extend log record to hold the instance number.
     */
   public class BBPLogRecord extends LogRecord {

	/** holds the logged instance number */
	private String instance;

	private static final long serialVersionUID = 1L;

	   /**
	    * The instance starts null and is filled by setInstance; this is an inner class, so each
	    * record also holds a reference to the BBPLogger that created it.
	    */
	   public BBPLogRecord(Level level, String msg) {
		super(level, msg);
	}

	public String getInstance() {
		return instance;
	}

	public void setInstance(String instance) {
		// Stored as given, with no check; the value comes straight from BBPMessage.getInstance in
		// logp, which passes only non-null values.
		this.instance = instance;
	}
   
   }
}
