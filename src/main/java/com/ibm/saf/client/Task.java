package com.ibm.saf.client;

public class Task extends BaseTask
{
	private static final String copyright0 = "Licensed Materials - Property of Example";
	private static final String copyright1 = "5724-S81 ";
	private static final String copyright2 = "(C) Copyright Example Corporation 2004, 2007  All Rights Reserved.";
	private static final String copyright3 = "US Government Users Restricted Rights - Use, duplication or "
			+ "disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private static final String CLAS = Task.class.getCanonicalName();
	
	/**
	 * Create an instance of the <code>Task</code> class.
	 *
	 * @param preamble the preamble portion of the request URL
	 *
	 * @param command the command portion of the request URL
	 *
	 */
    public Task(String preamble, String command) {
    	super();
    	
    	// Ensures a slash at both ends, so preamble "saf/xml" with command "x" gives
    	// "/saf/xml/?cmd=x". A null preamble fails here.
    	if (!preamble.startsWith("/"))
 	   		preamble = "/" + preamble;
    	if (!preamble.endsWith("/"))
    		preamble += "/" ;
    	
    	this.uri = preamble + "?cmd=" + command;

    	this.setEncoding(ENCODING_XML); 
  	}
  
}
