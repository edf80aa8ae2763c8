package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;

/**
 * Manage container of custom application components.
 */
public abstract class CustomApplicationContainer 
    extends AbstractApplicationContainer
{
    public final static String COPYRIGHT = 
        "Licensed Materials - Property of Sample Vendor " +
        "(C) COPYRIGHT 2007, 2007 All Rights Reserved. " +
        "US Government Users restricted Rights -  Use, Duplication or " +
        "Disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

    /**
     * Used by subclasses that already hold a repository key.
     */
    protected CustomApplicationContainer(int key) {
        super(key);
    }
    
    protected CustomApplicationContainer() {
    }
    /**
     * Create an object of this class and bind it to an application component. 
     * @param component component to bind the new container to
     * @param toolkitName
     * @return the new container.
     * @throws BBPException
     */
    public static CustomApplicationContainer createAndBind(
        ApplicationComponent component,
        String toolkitName
        ) 
	    throws BBPException {
	    // The container is bound to the component immediately, but it is only in NEW state. No row
	    // is written until commitChanges.
	    return CustomApplicationContainerImpl.createAndBindImpl(
	        component,
	        toolkitName);
	}
    
    /**
     * Retrieve from repository.
     * @return object with specified name or null if not found
     */
    public static CustomApplicationContainer findByToolkitName(String toolkitName) throws BBPException
    {
		// Returns null when no row matches. Toolkit names are UNIQUE in the table, so at most one
		// row can match.
		return CustomApplicationContainerImpl.findByToolkitNameImpl(toolkitName);          
    }
    
    /**
     * Retrieve list of all custom containers in the repository.
     * @returns an array of objects contained in the repository
     */ 
    public static CustomApplicationContainer[] list() throws BBPException {
        // Returns an empty array, not null, when the table has no rows.
        return CustomApplicationContainerImpl.listImpl();
    }

    /**
     * Get container's server actions. 
     * @return the server actions
     */    
     @Override
     public abstract ServerManagementAction[] getServerActions(); 
        
}
