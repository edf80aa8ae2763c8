package com.ibm.saf.client;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulTask extends BaseTask {
	private static final String copyright0 = "Licensed Materials - Property of Example";
	private static final String copyright1 = "5724-S81 ";
	private static final String copyright2 = "(C) Copyright Example Corporation 2004, 2007  All Rights Reserved.";
	private static final String copyright3 = "US Government Users Restricted Rights - Use, duplication or "
			+ "disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private static final String CLAS = RestfulTask.class.getCanonicalName();
    protected String resource = null;
	protected String action = "";

	/**
	 * Prefixes a slash when it is missing, so "runtime" becomes "/runtime". A null resource fails
	 * here. The normalized value also becomes the uri.
	 */
	public RestfulTask(String resource, String action) {
	   if (!resource.startsWith("/"))
	      resource = "/" + resource;
	   this.resource = resource; 
 	   this.action = action;
	   this.uri = resource;			
	}
	   
	@Override
	public String getUri() {
	      return resource;
	}
	
	/**
	 * Return the HashTable that contains the request data.
	 *
	 * @return a Hashtable containing the data associated with this task.
	 */
	@Override
	public Hashtable<String,String>  getRequestData()
	{
		// The action is written on every call, so a later setAction is reflected in the next
		// request data.
		data.put("action", action);
		return super.getRequestData();
	}
	
	public void setJSONRequestData(JSONObject json)
	{
		data.put("comIbmSafRequestData", json.toString());
		this.setEncoding(ENCODING_JSON); 
	}
	
	/**
	 * Reads back the text stored by the other overload. Throws JSONException if that text is not
	 * valid JSON.
	 */
	public JSONObject setJSONRequestData()
	throws JSONException
	{
		String theData = data.get("comIbmSafRequestData");
		
		return new JSONObject(theData);
	}

   /**
    * Get the resource for this task.
    *
    * @return the {@link String} value.
    */
	public String getResource() {
		return resource;
	}
    /**
     * Set the resource for this task.
     *
     * @param s the {@link String} value for the resource name
     */
    public void setResource(String s) {
    	// This value is not normalized and the uri field is left unchanged, although getUri
    	// returns this value.
    	resource = s;
    }

   	/**
     * Get the action for this task.
     *
     * @return the {@link String} value.
     */
    public String getAction() {
		return action;
	}
	
    /**
     * Set the action for this task.
     *
     * @param action the {@link String} value for the action name
     */
	public void setAction(String action) {
		this.action = action;
	}
	
}
