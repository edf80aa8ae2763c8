package com.ibm.bbp.framework.repository;

/*
 * A RegionalAppInfo object
 */
public interface RegionalAppInfo 
{
    /**
     * Retrieves the uuid of the cube that defines this regional application 
     * @return a String representing the uuid of the cube that defines this 
     * regional application
     */
    public String getCubeUuid();
    

    /**
     * Retrieves the product toolkitUuid that defines this regional app
     * @return a String representing the toolkitUuid of the product that 
     * defines this regional app
     */
    public String getProductToolkitUuid();
    
    /**
     * Retrieves the applicationId of this regional app within the toolkit 
     * @return a String representing the application id
     */
    public String getApplicationId();
    
    /**
     * Returns the prefix of the regional app id.
     * @return a String representing the app prefix
     */
    public String getPrefix();
    
    /**
     * Returns the timestamp indicating the last time this was modified for 
     * the record.
     * @return a String representing last modification timestamp.
     */
    public String getModifyimestamp();
}
