package com.ibm.saf.client.ipd;

import com.ibm.saf.client.IResult;
import com.ibm.saf.client.Task;
import com.ibm.saf.ipd.BaseAlert;
import com.ibm.saf.ipd.DiagChecklistItem;
import com.ibm.saf.server.external.LogFactory;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task that sends user reported problems to a Problem Determination server
 * and retrieves diagnostic steps, alerts and alert details.
 */
public class UserReportedProblemTask extends Task {

	public static final String copyright0 = "Licensed Materials - Property of Example Corp";
	public static final String copyright1 = "5724-S81 ";
	public static final String copyright2 = "(C) Copyright Example Corporation 2007 All Rights Reserved.";
	public static final String copyright3 = "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * The action we are going to take
	 */
	private String action;
	
	/**
	 * The solution name we got back on our get steps request
	 */
	private String solutionName;
	
	/**
	 * Additional content from the server for diagnostic steps
	 */
	private String serverSteps;
	
	/**
	 * Server diagnostic steps that can be done manually.
	 */
	private ArrayList<DiagChecklistItem> serverManualSteps;
	
	/**
	 * The user provided problem description 
	 */
	private String problemDescription;
	
	/**
	 * Message from the server
	 */
	private String message;
	
	/**
	 * Client diagnostic steps that can be done manually.
	 */
	private ArrayList<DiagChecklistItem> clientManualSteps;
	
	/**
	 * The target time to search for
	 */
	private long targetTime;
	
	/**
	 * The time window to search for
	 */
	private long timeWindow;
	
	/**
	 * The message to use when looking through all the alerts and hosts.
	 */
	private String stepErrorMessage;
	
	/**
	 * The properties to use when looking through all the alerts and hosts.
	 */
	private Properties stepProperties;
	
	/**
	 * Alert returned from a get alert details call
	 */
	private BaseAlert alert;
	
	/**
	 * List of alerts returned from a get alerts call.
	 */
	private ArrayList<BaseAlert> alerts;
	
	/**
	 * Flag to indicate serverCustomInfo was set
	 */
	private boolean serverCustomInfoSet;
	
	/**
	 * Additional info for the server steps 
	 */
	private String serverCustomInfo;
	
	/**
	 * Flag to indicate clientCustomInfo was set
	 */
	private boolean clientCustomInfoSet;
	
	/**
	 * Additional info for the client steps 
	 */
	private String clientCustomInfo;

	/**
	 * Additional details associated with the alert
	 */
	private JSONObject additionalDetails;
	
	

	private static final String CLAS = UserReportedProblemTask.class.getCanonicalName();
	
	/**
	 * The name space for the task
	 */
	protected static String URP_TASK = "com.ibm.saf.ipd.UserReportedProblemTask";
			
	/**
	 * Constructor
	 * 
	 * @param action the action for the request
	 */
    public UserReportedProblemTask(String action) {
		super("/saf/xml/", URP_TASK);
		
		// This default never survives construction, because setAction below always replaces it
		// with the caller's value, even a null one.
		this.action = "getSteps";
		this.solutionName = null;
		this.serverSteps = null;
		this.serverManualSteps = null;
		this.problemDescription = null;
		this.message = null;
		this.clientManualSteps = null;
		// -1 marks the time as unset, and getRequestData only sends values above -1, so 0 is still
		// sent.
		this.targetTime = -1;
		this.timeWindow = -1;
		this.stepErrorMessage = null;
		this.stepProperties = null;
		this.alert = null;
		this.alerts = null;
		this.serverCustomInfoSet = false;
		this.serverCustomInfo = null;
		this.clientCustomInfoSet = false;
		this.clientCustomInfo = null;
		this.additionalDetails = null;
		
		setAction(action);

		setEncoding(ENCODING_JSON);

	}

	/**
	 * Override Task method 
	 * 
	 */
    @Override
	public Hashtable<String, String> getRequestData() {
	
		// data is the inherited request map. It is a Hashtable, so a null action makes this put
		// throw.
		data.put("action", action);
		
		if (this.getSolutionName() != null) {  // have a solution name, add it to request
			data.put("solutionName", this.getSolutionName());
		}
		
		if (targetTime > -1) { // have a time, add it to request
			data.put("targetTime", targetTime + "");
		}
		
		if (timeWindow > -1) { // have a time window, add it to request
			data.put("timeWindow", timeWindow + "");
		}		
		
		if (stepErrorMessage != null) { // have an error message, add it to request
			data.put("message", stepErrorMessage);  
		}
		
		// An empty Properties is left out. Otherwise it is sent as a single JSON string under
		// "Properties".
		if (stepProperties != null && !stepProperties.isEmpty()) { // have properties info, add it to request
			JSONObject jProps = new JSONObject(stepProperties);
			data.put("Properties", jProps.toString());
		}
				
		if (problemDescription != null) {
			data.put("problemDescription", problemDescription);
		}
		
		// Only send serverCustomInfo when it was explicitly set
		if(serverCustomInfoSet) {
			// Clearing the flag means the value goes out only once per set call. Later requests
			// leave it out until it is set again.
			serverCustomInfoSet = false;
			if(serverCustomInfo == null) {
				// This also leaves the field itself as "", so getServerCustomInfo returns ""
				// rather than null afterwards.
				serverCustomInfo = ""; // send an empty string for a cleared value
			}
			data.put("serverCustomInfo", serverCustomInfo);
		}
		
		// Only send clientCustomInfo when it was explicitly set
		if(clientCustomInfoSet) {
			clientCustomInfoSet = false;
			if(clientCustomInfo == null) {
				// This also leaves the field itself as "", so getClientCustomInfo returns ""
				// rather than null afterwards.
				clientCustomInfo = ""; // send an empty string for a cleared value
			}
			data.put("clientCustomInfo", clientCustomInfo);
		}
		
		// The fields must be copied into data before this call returns the map.
		return super.getRequestData();

	}

	@Override
	public void setResult(IResult result) {
		
		try {
		
			// The base result is stored before parsing, so it is kept even when a read below
			// throws.
			super.setResult(result);

			JSONObject json = result.toJSON();
			
			if (json != null) {
				
				// Any exception from these reads is caught and logged below. Fields assigned
				// before it keep their new values, and later ones keep their earlier values.
				message = json.getString("message");
				
				String action = getAction();
				
				if (action.equals("getSteps")) {
					
					clientManualSteps = extractDiagChecklistItems(json.getJSONArray("clientSteps"));
					
					clientCustomInfo = json.getString("clientCustomInfo");
					
					serverSteps = json.getString("serverSteps");
					
					// Retrieve server manual steps and custom info
					serverManualSteps = extractDiagChecklistItems(json.getJSONArray("serverManualSteps"));
					
					serverCustomInfo = json.getString("serverCustomInfo");
					
				} else if (action.equals("getAlerts")) {
					
					// Without an "Alert" key, alerts keeps the list from any earlier response.
					if (json.contains("Alert")) {
						
						alerts = ClientUtils.extractAlerts(json);
					}
					
				} else if (action.equals("getAlertDetails")) {
					
					// A JSON null "Alert" leaves the earlier alert in place rather than failing in
					// extractAlert.
					if (json.contains("Alert")  && !json.isNull("Alert")){
						alert = ClientUtils.extractAlert(json.getJSONObject("Alert"));
					}
				
				}
				
				// This is checked for every action, not just getAlertDetails, and is left
				// unchanged when the key is missing.
				if (json.contains("extendedAlertDetails")){
					additionalDetails = json.getJSONObject("extendedAlertDetails");
				}
			}
			
		} catch (Exception e) {
			
			LogFactory.getLogger().exception(CLAS, "setResult", e);
		}
	}
	
	/**
	 * Extract diagnostic items from a JSON array
	 * 
	 * @param array the JSON array
	 * @return The ArrayList of diagnostic items, or null if the array is null
	 * @throws JSONException if an element is not a JSON object
	 */   
    private ArrayList<DiagChecklistItem> extractDiagChecklistItems(JSONArray array) throws JSONException {
	  ArrayList<DiagChecklistItem> steps = null;
	
	  if (array != null) {
	     int len = array.length();
	     steps = new ArrayList<DiagChecklistItem>(len);
	
	     for (int i = 0; i < len; i++) {
	        // A non-object element throws, and the partial list is dropped because steps is never
	        // returned.
	        JSONObject jstep = array.getJSONObject(i);
	
	        DiagChecklistItem step = new DiagChecklistItem(jstep);
	
	        steps.add(step);
	     }
	  }
	
	  return steps;
	}

	/**
	 * Get the action from the request
	 * 
	 * @return the action
	 */
	public String getAction() {
		return action;
	}

	/**
	 * Set the action for the request
	 * 
	 * @param action the action for the request
	 */
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * Get the server steps the server returned for diagnostic steps
	 * 
	 * @return the server steps the server returned for diagnostic steps
	 */
	public String getServerSteps() {
		return serverSteps;
	}

	/**
	 * Get the solution name returned by the server
	 * 
	 * @return the solution name returned by the server
	 */
	public String getSolutionName() {
		return solutionName;
	}

	/**
	 * Set the solution name to use on the server
	 * 
	 */
	public void setSolutionName(String solutionName) {
		this.solutionName = solutionName;
	}

	/**
	 * Get the message returned by the server
	 * 
	 * @return the message returned by the server
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Get the client diagnostics that must be done manually.
	 */
	public ArrayList<DiagChecklistItem> getClientManualSteps() {
		return clientManualSteps;
	}
	
	/**
	 * Superseded by getClientManualSteps(); returns a fixed notice.
	 */
	public String getClientSteps() {
		return "<p>This came from the deprecated method.  Use getClientManualSteps(). </p>"; 
	}

	/**
	 * Client API to get an Alert. This will be retrieved during a getAlertDetails request.
	 * 
	 * @return alert
	 */
	public BaseAlert getAlert() {
		return alert;
	}

	/**
	 * Get all the alerts found on the server
	 * 
	 * @return alerts
	 */
	public ArrayList<BaseAlert> getAlerts() {
		return alerts;
	}
	
	/**
	 * Set the message to use when searching through all the hosts and alerts.
	 */
	public void setStepErrorMessage(String problemHistoryMessage) {
		this.stepErrorMessage = problemHistoryMessage;
	}
	
	/**
	 * Set additional properties to use when searching through all the hosts and alerts.
	 * @param stepProperties
	 */
	public void setStepProperties(Properties stepProperties) {
		this.stepProperties = stepProperties;
	}
	
	/**
	 * Set a target time for the search.
	 */
	public void setTargetTime(long targetTime) {
		this.targetTime = targetTime;
	}
	
	/**
	 * Set a time window for the search.
	 */
	public void setTimeWindow(long timeWindow) {
		this.timeWindow = timeWindow;
	}
	
	/**
	 * Override Task method 
	 * 
	 */
	@Override
	public void resetRequestData() {	
		// Only the request map is cleared. Fields such as solutionName, the times and
		// stepProperties stay set and are sent again on the next getRequestData.
		super.resetRequestData();
		// clear the request so the user can make another post without creating a new object
		data.clear();
	}
	
	
	/**
	 * Get the server side steps.
	 */
	public ArrayList<DiagChecklistItem> getServerManualSteps() {
		return serverManualSteps;
	}
	
	/**
	 * Set the user provided problem description 
	 */
	public void setProblemDescription(String problemDescription) {
		this.problemDescription = problemDescription;
	}
	
	/**
	 * Get any additional custom client information.
	 */
	public String getClientCustomInfo() {
		return clientCustomInfo;
	}
	
	/**
	 * Update the client custom info
	 */
	public void setClientCustomInfo(String clientCustomInfo) {
		this.clientCustomInfo = clientCustomInfo;
		// The flag makes the next request send this value, with null sent as "".
		clientCustomInfoSet = true;
	}
	
	/**
	 * Get any additional server custom information.
	 */
	public String getServerCustomInfo() {
		return serverCustomInfo;
	}
	
	/**
	 * Update the server custom info
	 */
	public void setServerCustomInfo(String serverCustomInfo) {
		this.serverCustomInfo = serverCustomInfo;
		// The flag makes the next request send this value, with null sent as "".
		serverCustomInfoSet = true;
	}
	
	/**
	 * Get additional details associated with the alert
	 */
	public JSONObject getAdditionalDetails() {
		return additionalDetails;
	}
}
