/*
 * Holds string names shared across the next-steps code: a resource holder name, versioned
 * directory names, translation and template bundle names, default category names, template keys,
 * the logger name and message ids.
 */
package com.ibm.bbp.nextsteps.common;

/**
 * Public constants for Next Steps.
 *
 */
public class NextStepsConstants {
 
    /* Holder name */
    public static final String NEXT_STEPS_RESOURCE = "nextsteps";
  
    /* Directory strings */
    public static final String NEXT_STEPS_DIR = "nxtStps1.0";
    public static final String NEXT_STEPS_DERIVED_DIR = "derived1.0";
    public static final String NEXT_STEPS_USER_DIR = "userState1.0";
    
    /* Translation bundle */
    public static final String NS_XLATION_BUNDLE = "com.ibm.bbp.nextsteps.common.nextStepsMessages";
    
    /* Default Categories */
    public static final String ADD_SETUP = "additionalSetup";
    public static final String README = "readme";  
    
    /* Messages keys */
    public static final String NS_TEMPLATE_BUNDLE = "com.ibm.bbp.nextsteps.common.nextstepsTemplates";
    public static final String NS_DERIVED_TEMP = "derivedHtmlFileTemplate";
    public static final String NS_LINK_HTML = "linkHtml";
    public static final String NS_ALL_NEXT_STEPS = "com.ibm.bbp.all";
    /**
     * NextStep passes this name to BBPLoggerFactory, so its log entries appear under it.
     */
    public static final String NS_LOG_NAME ="com.ibm.bbp.nextsteps";
    public static final String NS_MSG_NOUSER = "BBP39000";
    public static final String NS_MSG_NO_REQ_DATA = "BBP39001";
    public static final String NS_MSG_EXCEPTION = "BBP39002";

 }
