/*
 * Defines the string keys and integer state codes for timed tasks as static finals, which
 * StartupManagerConstants inherits by extending this class.
 */
package com.ibm.saf.server;

/**
 *
 * Constants for the Timed Tasks.
 *
 */
@SuppressWarnings("unused")
public class TimedTaskConstants {

    private static final boolean debug = false;

    private static final String CLAS = TimedTaskConstants.class.getCanonicalName();

    private static final String copyright0 = "Licensed Materials - Property of Examplesoft";
    private static final String copyright1 = "5724-S81 ";
    private static final String copyright2 = "(C) Copyright Examplesoft 2006  All Rights Reserved.";
    private static final String copyright3 = "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";

    //Timed Task keys
    public static final String TASK_KEY = "task";
    /**
     * All seven keys are compile-time constant strings, so a class that reads them gets the value
     * inlined when it is compiled and must be recompiled if one changes here.
     */
    public static final String STATE_KEY = "state";
    public static final String TIME_KEY = "time";
    public static final String DESCRIPTION_KEY = "description";
    public static final String RC_KEY = "returnCode";
    public static final String CFG_TASKS_KEY = "cfgTasks";
    public static final String PER_TASKS_KEY = "perTasks";

    //Timed Task states
    public static final int STATE_STARING = 100;
    /**
     * The state codes are distinct ints from 100 to 700; code that compares states depends on each
     * value staying unique.
     */
    public static final int STATE_STARTED = 200;
    public static final int STATE_STOPPING = 300;
    public static final int STATE_STOPPED = 400;
    public static final int STATE_FINISHED_STARTUP = 500;
    /**
     * STATE_FINISHED_SHUTDOWN sits at 550, between STATE_FINISHED_STARTUP at 500 and
     * STATE_EXCEPTION at 600, rather than on the step of 100 the other codes follow.
     */
    public static final int STATE_FINISHED_SHUTDOWN = 550;
    public static final int STATE_EXCEPTION = 600;
    public static final int STATE_RUNNING = 700;
}
