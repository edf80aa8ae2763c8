package com.ibm.bbp.app.actions.client;

import com.ibm.bbp.app.actions.common.AppActionsResponse;
import com.ibm.bbp.app.actions.common.AppActionsStatus;
import com.ibm.bbp.app.actions.common.AppActionsTaskKeys;
import com.ibm.bbp.framework.client.BbpBaseTask;
import com.ibm.bbp.framework.client.BbpClientBase;
import com.ibm.bbp.framework.client.BbpRequest;
import com.ibm.bbp.framework.client.BbpRequestStatus;
import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.framework.common.BbpTaskResponse;
import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides a programmatic interface to send requests for changing the state of
 * collections of applications using the Application Actions API.
 * <p>
 * Once you identify the resource ID of interest, you can send a start, stop, restart, or getStatus request
 * to the server.
 * <p>
 * Operations that took multiple applications(start, stop, restart) will return a status for each
 * application. If you only specify one application, you have an array of one status
 */
public class AppActionsTask extends BbpClientBase {

	private BbpUser user;

	private String server;

	// this list contains each application status to be processed
	private AppActionsResponse[] appActionsResponses;

	public AppActionsTask() {
		super();
	}

	/**
	 * The no-arg constructor leaves server and user null, so setServer and setUser must be called
	 * before any do* method.
	 */
	public AppActionsTask(String server, BbpUser user) {
		super();
		this.server = server;
		this.user = user;
	}

	/**
	 * sets the user's credentials that they will use to authenticate.
	 *
	 * @param user the user being used to authenticate
	 */
	public void setUser(BbpUser user) {
		this.user = user;
	}

	/**
	 * set the http server to send the REST command.
	 *
	 * @param server the blueprint server to send the REST command.
	 */
	public void setServer(String server) {
		this.server = server;
	}

	/** this is being deprecated method to provide backwards compatibility
	 * @deprecated replaced by getFirstActionResponse()
	 * @return the roll-up status of the first action response, or null if there is none.
	 */
	@Deprecated
	public AppActionsStatus getAppStatus() {
		// Yields null both when no request has been sent and when the last request produced no
		// application responses.
		AppActionsResponse resp = getFirstActionResponse();
		if (resp == null)
			return null;
		return resp.getRollUpStatus();
	}

	/**
	 * Returns the first application response that was processed
	 *
	 * @return the first application response, or null if there is none
	 */
	public AppActionsResponse getFirstActionResponse() {
		// Covers both states: null before any request and empty after a failed one.
		if (appActionsResponses != null && appActionsResponses.length > 0) {
			return appActionsResponses[0];
		}
		return null;
	}

	/**
	 * gets all the applications statuses that are processed.
	 *
	 * @return AppActionsResponse[]
	 */
	public AppActionsResponse[] getActionResponses() {
		// Null before the first request, non-null afterwards. This is the stored array itself, so
		// callers see the same instance the task holds.
		return appActionsResponses;
	}

	/**
	 * Send a request to start a collection of applications represented by the resourceId.
	 *
	 * @param resourceId the identifier of a collection that should be impacted
	 * @return will return a BBPMessage. if there are application processing errors, they should be found in getActionResponses().
	 * @throws BBPException for invalid input, authentication failures, etc
	 * @throws JSONException for processing errors
	 */
	public BBPMessage doStart(String resourceId) throws BBPException, JSONException {
		// The resource ID becomes the last path segment, for example "appaction/42"; only the
		// action key differs between the four operations.
		BbpBaseTask theBaseTask = new BbpBaseTask("appaction/"
				+ resourceId, AppActionsTaskKeys.APP_ACTIONS_ACTION_START);
		BbpRequest theRequest = new BbpRequest(server, theBaseTask, user);
		BbpRequestStatus theRequestStatus = theRequest.execute();


    return processResponse(theRequestStatus, theBaseTask);
	}

	/**
	 * Send a request to stop a collection of applications specified by the resourceId.
	 *
	 * @param resourceId the identifier of a collection that should be impacted
	 * @return will return a BBPMessage. if there are application processing errors, they should be found in getActionResponses().
	 * @throws BBPException for invalid input, authentication failures, etc
	 * @throws JSONException for processing errors
	 */
	public BBPMessage doStop(String resourceId) throws BBPException, JSONException {
		BbpBaseTask theBaseTask = new BbpBaseTask("appaction/"
				+ resourceId, AppActionsTaskKeys.APP_ACTIONS_ACTION_STOP);
		BbpRequest theRequest = new BbpRequest(server, theBaseTask, user);
		BbpRequestStatus theRequestStatus = theRequest.execute();
    return processResponse(theRequestStatus, theBaseTask);
	}

	/**
	 * Send a request to restart a collection of applications specified by the resourceId.
	 *
	 * @param resourceId the identifier of a collection that should be impacted
	 * @return will return a BBPMessage. if there are application processing errors, they should be found in getActionResponses().
	 * @throws BBPException for invalid input, authentication failures, etc
	 * @throws JSONException for processing errors
	 */
	public BBPMessage doRestart(String resourceId) throws BBPException, JSONException {
		BbpBaseTask theBaseTask = new BbpBaseTask("appaction/"
				+ resourceId, AppActionsTaskKeys.APP_ACTIONS_ACTION_RESTART);
		BbpRequest theRequest = new BbpRequest(server, theBaseTask, user);
		BbpRequestStatus theRequestStatus = theRequest.execute();
    return processResponse(theRequestStatus, theBaseTask);
	}

	/**
	 * Send a request for the current application state of a collection of applications specified by
	 * the resourceId.
	 *
	 * @param resourceId the identifier of a collection that should be impacted
	 * @return will return a BBPMessage. if there are application processing errors, they should be found in getActionResponses().
	 * @throws BBPException for invalid input, authentication failures, etc
	 * @throws JSONException for processing errors
	 */
	public BBPMessage doGetStatus(String resourceId) throws BBPException, JSONException {
		BbpBaseTask theBaseTask = new BbpBaseTask("appaction/"
				+ resourceId, AppActionsTaskKeys.APP_ACTIONS_ACTION_GET_STATUS);
		BbpRequest theRequest = new BbpRequest(server, theBaseTask, user);
		BbpRequestStatus theRequestStatus = theRequest.execute();
    return processResponse(theRequestStatus, theBaseTask);
	}

	/**
	 * this method will abstract the processing of a response for start, stop, restart, and getStatus
	 * @param theRequestStatus the REST response
	 * @param theBaseTask the task that was sent
	 * @return BBPMessage
	 * @throws JSONException
	 */
	private BBPMessage processResponse(BbpRequestStatus theRequestStatus, BbpBaseTask theBaseTask)
			throws JSONException {
		// If the request did not complete, its status message is returned
		this.requestStatus = theRequestStatus;
    // Cleared before anything else so that a failed or incomplete request never leaves the results
    // of an earlier call visible; after any do* call the array is non-null, possibly empty.
    this.appActionsResponses = new AppActionsResponse[0];
    BBPMessage msg = null;
		// An incomplete request returns the transport status message, and getActionResponses()
		// stays empty.
		if (theRequestStatus.completed() == false) {
      msg = requestStatus.getStatus();
    } else {
			// A completed request is expected to carry at least one task response; only the first
			// is read.
			taskResponses = theBaseTask.getTaskResponses();
			// Take the first task response
			BbpTaskResponse taskResponse = taskResponses[0];
      // Get the main response message from the task response
      msg =  taskResponse.getMainStatus();
      // Pull out the payload data object portion of the task response
      JSONObject jData = taskResponse.getPayload();
      if (jData != null) {
        // optJSONArray yields null when the key is missing or not an array, so such a payload
        // leaves the responses empty without an error.
        JSONArray jsonList = jData.optJSONArray("comIbmBbpAppActionsResponses");
        if (jsonList != null) {
          try {
            this.appActionsResponses =  AppActionsResponse.responseListFromJSON(jsonList);
          } catch (BBPDataFormatException e) {
            // A malformed response list replaces the main status message with the format error,
            // and the responses remain the empty array set above.
            msg = e.getBBPMessage();
          }
        }
			}
		}
		return msg;
	}

}
