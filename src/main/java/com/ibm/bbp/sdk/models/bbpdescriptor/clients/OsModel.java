/*
 * Element model holding one operating system name, which SupportedOsModel matches against the text
 * of OS elements.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.clients;

import com.ibm.eec.fef.core.models.common.ElementModel;

public class OsModel extends ElementModel {
	private static final String copyright = "(C) Copyright IBM Corporation 2008."; //$NON-NLS-1$
	
	private String OS;
	
	public OsModel(String OS) {
		setOS(OS);
	}
		
	public String getOS() {
		return OS;
	}
	/**
	 * Private, so the name cannot change once the constructor has run.
	 */
	private void setOS(String OS) {
		this.OS = OS;
	}	
}
