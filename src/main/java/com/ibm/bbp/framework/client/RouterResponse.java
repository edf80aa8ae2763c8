/*
 * Holds the answer from one host: its name and an array of task responses, set up as an
 * AutoJSONBase object whose JSON member names are listed in JSON_MEMBERS. Task responses move in
 * and out of JSON through the taskResponsesJSON getter and setter, which convert each element with
 * the BbpTaskResponse constructor and its toJSON.
 */
package com.ibm.bbp.framework.client;

import com.ibm.bbp.framework.common.AutoJSONBase;
import com.ibm.bbp.framework.common.BbpTaskResponse;
import com.ibm.bbp.util.exception.BBPMessage;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterResponse extends AutoJSONBase
{
	// ####################
	// # Static Members   #
	// ####################
	// JSON Stuff
	public static final String [] JSON_MEMBERS = 
	{
		"hostName",
		"taskResponsesJSON",
	};
	public static final int DATA_FORMAT = 1;
	
	// ####################
	// # Members          #
	// ####################
	protected String hostName;
	protected BbpTaskResponse [] taskResponses;
	
	// ####################
	// # Methods          #
	// ####################

	// ----------------------- Construction Functions --------------------------//
	public RouterResponse()
	{
		// Both calls run in either constructor, since the host name constructor begins with
		// this().
		setJsonMembers(JSON_MEMBERS);
		setDataFormat(DATA_FORMAT);
	}
	
	/** This constructor takes a host name. */
	public RouterResponse(String initHostName)
	{
		this();
		this.hostName = initHostName;
	}
	
	// ------------------------ Functions --------------------------------------//
	public BBPMessage getMainStatus()
	{
		// Only the first task response counts; if it failed to parse and is null, null is returned
		// even when later ones exist.
		if(taskResponses==null || taskResponses.length==0)
			return null;
		else
			return taskResponses[0] == null ? null : taskResponses[0].getMainStatus();
	}
	
	// ------------------------ Getters / Setters ------------------------------//
	public JSONObject[] getTaskResponsesJSON()
	{
		if(taskResponses == null)
			return null;

		// A slot left null by a parse error is left out, as readers take only objects here.
		JSONObject[] responseArray = new JSONObject[taskResponses.length];
		int count = 0;
		for(int i=0; i<taskResponses.length; i++)
			if(taskResponses[i] != null)
				responseArray[count++] = taskResponses[i].toJSON();

		// Trims the unused tail: three slots with the middle one null give an array of two, so
		// positions no longer match those in the task response array.
		return Arrays.copyOf(responseArray, count);
	}
	
	public void setTaskResponsesJSON(JSONObject[] responseArray)
	{
		if(responseArray == null)
		{
			taskResponses = null;
			return;
		}

		taskResponses = new BbpTaskResponse[responseArray.length];
		for(int i=0; i<responseArray.length; i++)
		{
			// An element that throws JSONException leaves a null slot, so the array keeps the
			// input's length and order.
			try		  { taskResponses[i] = new BbpTaskResponse(responseArray[i]); }
			catch(JSONException e) {taskResponses[i] = null; }
		}
	}
	
	public String getHostName()
	{
		return hostName;
	}

	public void setHostName(String hostName)
	{
		this.hostName = hostName;
	}

	public BbpTaskResponse[] getTaskResponses()
	{
		return taskResponses;
	}

	public void setTaskResponses(BbpTaskResponse[] taskResponses)
	{
		this.taskResponses = taskResponses;
	}
	
	
}
