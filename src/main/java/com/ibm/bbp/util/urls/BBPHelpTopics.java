package com.ibm.bbp.util.urls;

/**
 * Holds only topic constants. Each value is meant to follow HELP_TOPIC_KEY_NAME and an equals
 * sign.
 */
public class BBPHelpTopics {

    /**
     * The key for the help ID (should always be used in conjunction with link value
     * and converted into a string, e.g. p_faqid=5009) 
     */
    public static final String HELP_TOPIC_KEY_NAME = "p_faqid";
    
    /**
     * Value of faqId for the "Supported VoIP HW" help topic.
     */
    public static final String SUPPORTED_VOIP_HARDWARE_TOPIC_VALUE = "46";
    
    /**
     * Value of faqId for the "Supported Printers" help topic.
     */
    public static final String SUPPORTED_PRINTERS_TOPIC_VALUE = "66";
    
    /**
     * Values are kept as strings so they can be appended directly, for example p_faqid=135.
     */
    public static final String SMART_CUBE_RECOVERY_TOPIC_VALUE = "135";
    
    public static final String IBM_SMART_BUSINESS_USERS_GUIDE_TOPIC_VALUE = "141";
    
    public static final String IBM_SMART_BUSINESS_USERS_GUIDE_FOR_i_TOPIC_VALUE = "142";
    
    public static final String IBM_SMART_BUSINESS_START_HERE_POSTER_TOPIC_VALUE = "143";

    public static final String IBM_SMART_BUSINESS_START_HERE_POSTER_FOR_BLADES_TOPIC_VALUE = "144";

    public static final String IBM_SMART_CUBE_RECONFIGURATION_GUIDE_TOPIC_VALUE = "149";
    
    public BBPHelpTopics() {
    	
    }
}
