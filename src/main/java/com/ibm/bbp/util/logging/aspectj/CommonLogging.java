package com.ibm.bbp.util.logging.aspectj;

import java.util.logging.Level;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Aspect for common BBP concerns including logging of entry/exit points and exceptions
 * of methods.
 */
@Aspect
public class CommonLogging {

	/**
	 *  the BBP logger
	 */
	private static volatile com.ibm.bbp.util.logging.BBPLogger logger;
    /**
     * This is set only when the static initializer catches a failure, and stays null otherwise.
     */
    private static Throwable initFailureCause;

    /**
     *  Static initializer
     */
    static {
    try {
        //  Initialize the logger
        logger = com.ibm.bbp.util.logging.BBPLoggerFactory.getLogger();
        // The instance is created only after the logger is assigned. If getLogger throws, this
        // call never runs and perSingletonInstance stays null.
        postClinit();
    } catch (Throwable e) {
        // Catching Throwable keeps class initialization from failing. The failure shows up later,
        // when aspectOf throws with this cause attached.
        initFailureCause = e;
    }
    }

    /**
     *  Returns the logger
     */
    protected static com.ibm.bbp.util.logging.BBPLogger getLogger() {
        // This is null if the logger factory threw during static initialization.
        return logger;
    }

  
    //------------------------------------------------------------------------
    //  Concrete AspectJ Pointcuts
    //------------------------------------------------------------------------
    
    /**
     *  Should log pointcut
     *  
     *  Matches when the if() condition holds and the join point is matched
     *  neither by ignoreClasses() nor by ignoreMethods().
     */
    @Pointcut("(if(void java.lang.Object.if_()) && (!ignoreClasses() && !ignoreMethods()))")
    public void shouldLog() {}
    
    /**
     * Defines the class whose method arguments are logged
     */
    @Pointcut("within(com.ibm.bbp..*)")
	public void loggedClassesPrintArgs(){}
    
    /**
     * 
     * Defines the class whose method arguments are omitted such as Password class
     */
    @Pointcut("(within(com.ibm.bbp.util.Password) || " +
    		           "(execution(* setPassword(..)) || " +
    		           "(execution(* getPassword(..)) || " +
    		           "(execution(* trimEqualsIgnoreCase(..)) || " +
    		           "(execution(* trimUtil(..)) || " +
 		     	       "(execution(* setConfirmPassword(..)) || " +
 		     	       "(execution(* getConfirmPassword(..)) || " +
 		     	       "(execution(* getNewPassword(..)) || " + "(execution(* setNewPassword(..)) || " +
		     	       "(execution(* getPassWd(..)) || " + "(execution(* setPassWd(..)) || " +
		     	       "(execution(* getIvrRecordingPasscode(..)) || " + "(execution(* setIvrRecordingPasscode(..)) || " +
		     	       "(execution(* getModeratorPasscode(..)) || " + "(execution(* setModeratorPasscode(..)) || " +
		     	       "(execution(* getPasscode(..)) || " + "(execution(* setPasscode(..)) || " +
					   "(execution(* getVoipConfirmPasscode(..)) || " + "(execution(* setVoipConfirmPasscode(..)) || " +
					   "(execution(* setExtensionPassword(..)) || " + "(execution(* getExtensionPassword(..)) || " +
					   "(execution(* getParticipant(..)) || " + "(execution(* setParticipant(..)) || " +
					   "(execution(* getModerator(..)) || " + "(execution(* setModerator(..)) || " +
					   "(execution(* getCurrentPassword(..)) || " + "execution(* setCurrentPassword(..))))))))))))))))))))))))))))")
	public void loggedClassesNoArgs(){}
	
    
	/**
	 * Defines the class to ignore logging
	 */
    @Pointcut("(within(com.ibm.bbp.util.logging..*) || " +
    					"(within(com.ibm.bbp.util.exception..*) || " +
    					"(within(com.ibm.bbp.util.resources..*) || "+
    					"(within(com.ibm.bbp.util.os..*) || "+
    					"(within(com.ibm.bbp.util.BBPVersion) || " +
    					"(within(com.ibm.bbp.util.BBPTrial) || "+
    					"(within(com.ibm.bbp.framework.common.AutoJSON) || "+
    					"(within(com.ibm.bbp.framework.common.AutoJSONBase+) || "+
   					"(within(com.ibm.bbp.fix..*) || "+ 
   					"(within(com.ibm.bbp.desktop.ui.Activator) || " +
   					"(within(com.ibm.bbp.framework.server.BbpSafServerLogger) || "+ 
   					"(within(com.ibm.bbp.framework.common.BbpSafLogger) || " +
   					"within(com.ibm.bbp.gui.people.RemovePeopleBean)))))))))))))")
    public void ignoreClasses() {}
    
    /**
     * Define pointcut for methods to ignore logging
     */
    @Pointcut("execution(* toString())")
	public void ignoreMethods(){ }
    
    
    /**
     * Define pointcuts for constructors whose arguments are not logged
     */
    @Pointcut("(loggedClassesNoArgs() && (shouldLog() && execution(new(..))))")
    void enterConstructorNoArgs() {}
    
    
    /**
     * Define pointcuts for constructors whose arguments are logged
     */

    @Pointcut("(loggedClassesPrintArgs() && (!loggedClassesNoArgs() && (shouldLog() && execution(new(..)))))")
    void enterConstructorPrintArgs() {}
    
    /**
     * Define pointcuts for methods whose arguments are not logged
     */
    @Pointcut("(loggedClassesNoArgs() && (shouldLog() && execution(* *(..))))")
    void enterMethodNoArgs() {}
    
    
    /**
     * Define pointcuts for methods whose arguments are logged
     */
    @Pointcut("(loggedClassesPrintArgs() && (!loggedClassesNoArgs() && (shouldLog() && execution(* *(..)))))")
    void enterMethodPrintArgs() {}
    
    /**
     * Pointcut that defines when we log an exception
     */
    @Pointcut("(shouldLog() && (loggedClassesNoArgs() || loggedClassesPrintArgs()))")
    void exceptions() {}     

        
    /**
     * Advice when an exception is caught
     * @param e: exception caught
     */
    @Before("exceptions() && (handler(*) && args(e))")
    public void beforeException(Exception e, JoinPoint.StaticPart thisJoinPointStaticPart, JoinPoint  thisJoinPoint) {

        // Every advice body catches Throwable and reports to stderr, so a tracing failure never
        // propagates into the advised code.
        try{   
        	com.ibm.bbp.util.logging.BBPLogger myLogger = getLogger();

            StringBuffer logMessage = new StringBuffer();
           // For an exception with no message, getLocalizedMessage returns null and the buffer
           // records the text "null".
           logMessage.append(e.getLocalizedMessage());
           
           // getThis is null when the handler runs in a static context, and getClassName then
           // passes null as the class name.
           Object oThis =null;
           if (thisJoinPoint != null)
               oThis = thisJoinPoint.getThis(); 
          
          myLogger.traceFinest(logMessage.toString(), getClassName(oThis), thisJoinPointStaticPart.getSignature().toString());

        } catch(Throwable ex) {
            //  Send to default error output
            System.err.println("Exception thrown in aspect : [before(Exception e)] : " + 
                                  thisJoinPointStaticPart.getSignature() + " : " + ex);
            ex.printStackTrace();
        }
    }


    /**
     * Advice for constructor execution with no argument
     * @param thisJoinPointStaticPart
     * @param thisJoinPoint
     */
    @Before("enterConstructorNoArgs()")
    public void beforeEnterConstructorNoArgs(JoinPoint.StaticPart thisJoinPointStaticPart, JoinPoint  thisJoinPoint) {

    	try{   
    		
    		com.ibm.bbp.util.logging.BBPLogger myLogger = getLogger();

    		StringBuffer logMessage = new StringBuffer();
    		// The "-->" marker flags entry and "<--" flags exit. Constructors get only the entry
    		// marker, because no returning advice is bound to the constructor pointcuts.
    		logMessage.append("-->" + "");

    		// For constructor execution, getThis is the object being built, so the class name is
    		// that of the runtime type, possibly a subclass.
    		Object oThis =null;
    		if (thisJoinPoint != null) {
    			oThis = thisJoinPoint.getThis(); 
    		}

    		myLogger.traceFinest(logMessage.toString(), getClassName(oThis), thisJoinPointStaticPart.getSignature().toString());

    	}	catch(Throwable e) {
    		//  Send to default error output
    		System.err.println("Exception thrown in aspect : [before() : enterConstructorNoArgs()] : " + 
    				thisJoinPointStaticPart.getSignature() + " : " + e);
    		e.printStackTrace();
    	}
	}
    
    
    /**
     * Advice for constructor execution with argument
     * @param thisJoinPointStaticPart
     * @param thisJoinPoint
     */
    @Before("enterConstructorPrintArgs()")
    public void beforeEnterConstructorPrintArgs(JoinPoint.StaticPart thisJoinPointStaticPart, JoinPoint  thisJoinPoint) {
    	
    	try{   
    		
    		com.ibm.bbp.util.logging.BBPLogger myLogger = getLogger();

    		StringBuffer logMessage = new StringBuffer();
    		logMessage.append("-->" + "");

    		// Arguments are read only for join points outside loggedClassesNoArgs, so password
    		// setters and constructors of the Password class never reach this call.
    		Object[] arguments = null;
    		if (thisJoinPoint != null)
    			arguments = thisJoinPoint.getArgs();
    		
    		Object oThis =null;
    		if (thisJoinPoint != null)
    			oThis = thisJoinPoint.getThis(); 
    		
    		myLogger.traceFinest(logMessage.toString(), arguments, getClassName(oThis), thisJoinPointStaticPart.getSignature().toString());

    	}	catch(Throwable e) {
			//  Send to default error output
			System.err.println("Exception thrown in aspect : [before() : enterConstructorPrintArgs()] : " + 
							      thisJoinPointStaticPart.getSignature() + " : " + e);
			e.printStackTrace();
		}
	}
    
    /**
     * Advice for method execution with no argument
     * @param thisJoinPointStaticPart
     * @param thisJoinPoint
     */
    @Before("enterMethodNoArgs()")
    public void beforeEnterMethodNoArgs(JoinPoint.StaticPart thisJoinPointStaticPart, JoinPoint  thisJoinPoint) {

    	try{   
    		
    		com.ibm.bbp.util.logging.BBPLogger myLogger = getLogger();

    		StringBuffer logMessage = new StringBuffer();
    		logMessage.append("-->" + "");

    		// getThis is null for static methods, so the logger receives a null class name.
    		Object oThis =null;
    		if (thisJoinPoint != null)
    			oThis = thisJoinPoint.getThis(); 
          
    		myLogger.traceFinest(logMessage.toString(), getClassName(oThis), thisJoinPointStaticPart.getSignature().toString());

    	}	catch(Throwable e) {
    		//  Send to default error output
    		System.err.println("Exception thrown in aspect : [before() : enterMethodNoArgs()] : " + 
    				thisJoinPointStaticPart.getSignature() + " : " + e);
    		e.printStackTrace();
    	}
	}
    
    /**
     * Advice for method execution with args
     * @param thisJoinPointStaticPart
     * @param thisJoinPoint
     */
    @Before("enterMethodPrintArgs()")
    public void beforeEnterMethodPrintArgs(JoinPoint.StaticPart thisJoinPointStaticPart, JoinPoint  thisJoinPoint) {

    	try{   
    		
    		com.ibm.bbp.util.logging.BBPLogger myLogger = getLogger();

    		StringBuffer logMessage = new StringBuffer();
    		logMessage.append("-->" + "");
    		
    		// Arguments are read only for join points outside loggedClassesNoArgs, so password
    		// setters never pass their values to the logger.
    		Object[] arguments = null;
    		if (thisJoinPoint != null)
    			arguments = thisJoinPoint.getArgs();
    		
    		// getThis is null for static methods, so the logger receives a null class name.
    		Object oThis =null;
    		if (thisJoinPoint != null)
    			oThis = thisJoinPoint.getThis(); 
    		
    		myLogger.traceFinest(logMessage.toString(), arguments, getClassName(oThis), thisJoinPointStaticPart.getSignature().toString());

    	}	catch(Throwable e) {
    		//  Send to default error output
        	System.err.println("Exception thrown in aspect : [before() : enterMethodPrintArgs()] : " + 
    				thisJoinPointStaticPart.getSignature() + " : " + e);
    		e.printStackTrace();
    	}

	}
    
    /**
     * Advice when method ends for methods with no args
     * @param thisJoinPointStaticPart
     * @param thisJoinPoint
     */
    @AfterReturning(pointcut="enterMethodNoArgs()", returning="obj")
    public void afterReturningEnterMethodNoArgs(Object obj, JoinPoint.StaticPart thisJoinPointStaticPart, JoinPoint  thisJoinPoint) {
    	try{   
    		
    		com.ibm.bbp.util.logging.BBPLogger myLogger = getLogger();

    		StringBuffer logMessage = new StringBuffer();
    		// Only the exit marker is logged, never the return value. Methods matched by
    		// loggedClassesNoArgs include password getters, and their results must stay out of the
    		// trace.
    		logMessage.append("<--" + "");
    		
    		Object oThis =null;
    		if (thisJoinPoint != null)
    			oThis = thisJoinPoint.getThis(); 
    		
    		myLogger.traceFinest(logMessage.toString(), getClassName(oThis), thisJoinPointStaticPart.getSignature().toString());

    	}	catch(Throwable e) {
    		//  Send to default error output
    		System.err.println("Exception thrown in aspect : [after() returning(Object obj) : enterMethodNoArgs()] : " + 
    				thisJoinPointStaticPart.getSignature() + " : " + e);
    		e.printStackTrace();
    	}
	}
     
    /**
     * Advice when method ends for methods with args
     * @param thisJoinPointStaticPart
     * @param thisJoinPoint
     */ 
    @AfterReturning(pointcut="enterMethodPrintArgs()", returning="obj")
    public void afterReturningEnterMethodPrintArgs(Object obj, JoinPoint.StaticPart thisJoinPointStaticPart, JoinPoint  thisJoinPoint) {
    	try{   
    		
    		com.ibm.bbp.util.logging.BBPLogger myLogger = getLogger();

    		StringBuffer logMessage = new StringBuffer();
    		// The return value goes through String.valueOf, so a null result or a void method logs
    		// "<-- (null)", and 42 logs "<-- (42)". Running toString here does not produce nested
    		// traces, because ignoreMethods excludes toString executions.
    		logMessage.append("<-- (" + obj);
    		logMessage.append(")");
    		
    		// The class name comes from the runtime object, not the declaring type. It is null for
    		// static methods.
    		Object oThis =null;
    		if (thisJoinPoint != null)
    			oThis = thisJoinPoint.getThis(); 
    		
    		myLogger.traceFinest(logMessage.toString(), getClassName(oThis), thisJoinPointStaticPart.getSignature().toString());

    	}	catch(Throwable e) {
    		//  Send to default error output
    		System.err.println("Exception thrown in aspect : [after() returning(Object obj) : enterMethodPrintArgs()] : " + 
    				thisJoinPointStaticPart.getSignature() + " : " + e);
    		e.printStackTrace();
    	}
	}

    
    //  Get the class name of this object
    protected String getClassName(Object clas) {
        // Null input comes from static join points, where there is no executing object.
        if (clas == null) return null;
        Class c = clas.getClass();
        if (c == null) return null;
        return c.getName();
    }
    
    /**
     * @return if FINEST tracing is enabled
     */
    public static final boolean isFinestLoggable() {
		// This requires the static initializer to have assigned the logger.
		return logger.isLoggable(Level.FINEST);
	}

    /**
     * Implementation of the aspectOf() method required of AspectJ aspects.
     */
    public static CommonLogging aspectOf() {
        // Null here means the static initializer failed. The stored cause is passed along so
        // callers can see why no aspect is bound.
        if (CommonLogging.perSingletonInstance == null) throw new org.aspectj.lang.NoAspectBoundException("com_ibm_bbp_util_logging_aspectj_CommonLogging",initFailureCause);
        return CommonLogging.perSingletonInstance;
    }

    /**
     * @return true if the singleton aspect instance exists
     */
    public static boolean hasAspect() {
        // This returns false only when static initialization did not reach postClinit.
        if (CommonLogging.perSingletonInstance != null) return true;
        return false;
    }

    /** weaver created. */
    public static CommonLogging perSingletonInstance;

    /** weaver created. */
    private static void postClinit() {
        // This is called only from the static initializer, after the logger field is assigned.
        CommonLogging.perSingletonInstance = new CommonLogging();
    }
}
