package com.ibm.bbp.sdk.core;

import com.ibm.eec.integrationbus.utils.GenericStatus;

/**
 * An extension to the GenericStatus containing a 'newProject' field
 *  
 */



public class ComponentEditStatus extends GenericStatus{

	private static final String copyright = "(C) Copyright Sample Vendor 2008."; //$NON-NLS-1$
	
	// holds the name of the new project
	private String newProject;

	/**
	 * 
	 * @return new system project name
	 */
	public String getNewProject(){
		// This stays null until setNewProject is called.
		return newProject;
	}
	
	/**
	 * Set the new system project name
	 * @param newSystemProject the new system project name
	 */
	public void setNewProject(String newSystemProject){
		this.newProject = newSystemProject;
	}	
}
