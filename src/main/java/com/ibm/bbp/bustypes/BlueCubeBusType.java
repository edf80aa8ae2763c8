package com.ibm.bbp.bustypes;

/**
 * Holds only string constants, and the string values, not the field names, are the keys that
 * matching code sees. Note BBP_SHORT_HOSTNAME maps to "BBP_SHORT_HOST_NAME", with an extra
 * underscore. Each PUBLIC_ key is its private counterpart's value prefixed with "PUBLIC_".
 * Renaming a field is local, but editing a value changes the key.
 */
public class BlueCubeBusType {
    private static final String copyright =  "(C) Copyright Example Vendor 2007."; //$NON-NLS-1$   
    
    /**
     * The TYPE name is a constant value that associates plugins.
     */
    public static final String TYPE =  "com.ibm.bbp.bustypes.blueCubeBusType"; //$NON-NLS-1$
    
    /* *********** Register Bus Variables **************************************/
    /**
     * The Bus IP Address variable is an alphanumeric representation of the
     * 32 bit address of the BBP application.
     */
    public static final String BBP_IP  = "BBP_IP"; //$NON-NLS-1$

    /**
     * The Bus Short Host name is the non fully qualified host name of the 
     * BBP application as it is known to the IP stack.
     * The short host name does not include the domain.
     */
    public static final String BBP_SHORT_HOSTNAME  = "BBP_SHORT_HOST_NAME"; //$NON-NLS-1$

    /**
     * The Bus Fully Qualified Host name is the fully qualified host name of the 
     * BBP application as it is known to the IP stack.
     */
    public static final String BBP_FULLY_QUALIFIED_HOST_NAME  = "BBP_FULLY_QUALIFIED_HOST_NAME"; //$NON-NLS-1$

    /**
     * The Public Bus IP Address variable is an alphanumeric representation of the
     * publicly accessible 32 bit address of the BBP application.
     */
    public static final String PUBLIC_BBP_IP  = "PUBLIC_BBP_IP"; //$NON-NLS-1$

    /**
     * The public counterpart of the Bus Short Host name.
     */
    public static final String PUBLIC_BBP_SHORT_HOSTNAME  = "PUBLIC_BBP_SHORT_HOST_NAME"; //$NON-NLS-1$

    /**
     * The public counterpart of the Bus Fully Qualified Host name.
     */
    public static final String PUBLIC_BBP_FULLY_QUALIFIED_HOST_NAME  = "PUBLIC_BBP_FULLY_QUALIFIED_HOST_NAME"; //$NON-NLS-1$
    
}
