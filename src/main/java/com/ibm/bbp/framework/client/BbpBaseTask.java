package com.ibm.bbp.framework.client;

import com.ibm.bbp.framework.common.AutoJSON;
import com.ibm.bbp.framework.common.BbpTaskResponse;
import com.ibm.bbp.util.TaskVersion;
import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;
import com.ibm.saf.client.IResult;
import com.ibm.saf.client.RestfulTask;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base Client-Side RESTful Task Class that all BBP tasks should inherit
 * from.
 */
public class BbpBaseTask extends RestfulTask {
	private final static String BASE_CLAS = BbpBaseTask.class
			.getCanonicalName();

	private JSONObject requestJsonHeader;
	private JSONObject requestJsonData;

	private BbpTaskResponse[] taskResponses;
	private RouterResponse[] routerResponses;

	// Statistics relating to the status of responses, including any router
	// responses.
	private int _totalResponses = 0;
	private int _successResponses = 0;
	private int _partialSuccessResponses = 0;
	private int _allFailureResponses = 0;
	private int _errorResponses = 0;
	private int _noActionResponses = 0;
	private boolean _hasSubstatusErrors = false;

	/** A shameful default, never use it unless you absolutely must **/
	private static TaskVersion DEFAULT_TASK_VERSION = new TaskVersion("0.0");

	private TaskVersion version = DEFAULT_TASK_VERSION;
	private String fullVersion;

	/**
	 * Make a new Bbp Base Task using default Version
	 * 
	 * @param resourceName
	 *            The Task Name
	 * @param methodName
	 *            The task action
	 */
	public BbpBaseTask(final String resourceName, final String methodName) {
		super("/ibm/bbp/" + resourceName, methodName);
		initialize();
	}

	/**
	 * Make a new Bbp Base Task with a specific Version
	 * 
	 * @param resourceName
	 *            The Task Name
	 * @param methodName
	 *            The task action
	 * @param taskVersion
	 *            The version of this task
	 */
	public BbpBaseTask(final String resourceName, final String methodName,
			TaskVersion taskVersion) {
		super("/ibm/bbp/" + resourceName, methodName);
		this.version = taskVersion;
		initialize();
	}

	/**
	 * Common initialization code
	 */
	private void initialize() {
		// initialize() rebuilds the header and replaces requestJsonData with an empty object, so
		// constructors, setVersion and reset all discard JSON data put earlier. fullVersion must
		// be built first because the header copies it.
		buildUpTaskVersion(); // merge BBP library version with task's version to
								// create a 'full version' number
		try {
			requestJsonHeader = new JSONObject();
			requestJsonHeader.put("dataFormat", 1);
			requestJsonHeader.put("fullVersion", fullVersion);
			requestJsonData = new JSONObject();
		} catch (org.json.JSONException e) {
			final BBPLogger logger = BBPLoggerFactory
					.getLogger("com.ibm.bbp.framework");
			logger.trace("JSON error in BbpBaseTask.initialize e="
					+ e.toString(), BASE_CLAS, "initialize", e);
		}
	}

	/**
	 * Calling this after putting request data loses that data, because initialize() replaces
	 * requestJsonData.
	 */
	public void setVersion(TaskVersion taskVersion) {
		this.version = taskVersion;
		initialize();
	}

	/**
	 * Joins the BBP library version and this task's version with a slash. The version field must
	 * already be assigned, which is why the versioned constructor sets it before initialize().
	 */
	private void buildUpTaskVersion() {
		this.fullVersion = OSUtils.getBbpVersion().toString() + "/"
				+ version.toString();
	}

	/**
	 * Clears both the legacy Hashtable data and the JSON request, and drops the parsed responses,
	 * including cached router responses, so the task can be issued again.
	 */
	public void reset() {
		this.resetRequestData();
		data.clear();
		taskResponses = null;
		routerResponses = null;
		initialize();
	}

	@Override
	public Hashtable<String, String> getRequestData() {

		try {
			// build up a combined JSON object that we will send up
			JSONObject requestJsonTop = new JSONObject();
			requestJsonTop.put("comIbmBbpTaskRequestHeader", requestJsonHeader);
			// The data section is sent only when it holds at least one key; otherwise the request
			// carries just the header.
			if (requestJsonData.length() > 0) {
				requestJsonTop.put("comIbmBbpTaskRequestData", requestJsonData);
			} else {
				requestJsonTop.remove("comIbmBbpTaskRequestData");
			}
			// Rebuilt on every call and stored under one key, overwriting the previously
			// serialized request. Legacy entries added through putData travel alongside it. If
			// building the JSON fails, whatever was stored before stays.
			data.put("comIbmSafRequestData", requestJsonTop.toString());
		} catch (org.json.JSONException e) {
			final BBPLogger logger = BBPLoggerFactory
					.getLogger("com.ibm.bbp.framework");
			logger.trace("JSON error in BbpBaseTask.getRequestData e="
					+ e.toString(), BASE_CLAS, "initialize", e);

		}
		return super.getRequestData();
	}

	final public JSONObject getJsonHeader() {
		return requestJsonHeader;
	}

	final public JSONObject getJsonData() {
		return requestJsonData;
	}

	/**
	 * Keeps the caller's object itself, so later putJsonData calls write into it.
	 */
	final public void setJsonData(JSONObject jData) {
		this.requestJsonData = jData;
	}

	final public void putJsonData(String key, JSONObject jData)
			throws JSONException {
		this.requestJsonData.put(key, jData);
	}

	/**
	 * Shallow merge: each top-level key of jData is copied, replacing any existing value under the
	 * same key.
	 */
	final public void putJsonData(JSONObject jData) throws JSONException {
		Iterator<String> keys = jData.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			this.requestJsonData.put(key, jData.get(key));
		}
	}

	// Legacy method supported the old way to build request data. If ever, this
	// should be replaced with much cleaner ways/wrappers to build up
	// Hashtable-based request data.
	@Deprecated
	final public void putData(final Hashtable<String, String> hData) {
		data.putAll(hData);
	}

	// Legacy method supported the old way to build request data. If ever, this
	// should be replaced with much cleaner ways/wrappers to build up
	// regular JSON-based request data.
	@Deprecated
	final public void putData(String key, String value) {
		data.put(key, value);
	}

	@Deprecated
	final public String getData(String key) {
		return data.get(key);
	}

	public final void setResult(final IResult result) {
		taskResponses = null;
		JSONArray jsonArray = result.toJSONArray();
		// The array always matches the result's length. An entry that fails to parse stays null,
		// and the subclass hook receives those nulls.
		taskResponses = new BbpTaskResponse[jsonArray.length()];
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				taskResponses[i] = new BbpTaskResponse(
						jsonArray.getJSONObject(i));
			} catch (JSONException e) {
				final BBPLogger logger = BBPLoggerFactory
						.getLogger("com.ibm.bbp.framework");
				logger.trace("JSON error in BbpBaseTask.setResult e="
						+ e.toString(), BASE_CLAS, "setResult", e);
				// A null slot marks a response that could not be parsed.
				taskResponses[i] = null;
			}

		}
		// allow subclass the opportunity to precess the
		// response in a task-specific way.
		taskResponses = setResult(taskResponses);
	}

	public BbpTaskResponse[] getTaskResponses() {
		return taskResponses;
	}

	/**
	 * Allows the subclass the opportunity to adapt/conform the raw JSON
	 * response to an object model.
	 * 
	 * @param response
	 *            The raw JSON converted to an array of BbpTaskResponse's
	 * @return An array of BbpTaskResponse, presumably the same as the input
	 *         responses.
	 */
	public BbpTaskResponse[] setResult(BbpTaskResponse[] response) {
		return response;
	}

	/**
	 * Convenience method to indicate if this task has a
	 * {@link RouterResponseTable}. Note that this implementation defers to the
	 * {@link #getRouterResponses()} method and determines if a
	 * {@link BBPDataFormatException} was thrown. If it was, a true result will
	 * be returned. If not, the result of {@link #getRouterResponses()} is
	 * tested for null (implying it is empty).
	 * 
	 * <p>
	 * Subclasses wishing to override this method should be sure to use the
	 * {@link #getRouterResponses()} method to assure the table is properly
	 * accessible to it's being registered with this base class.
	 * 
	 * @return true if this task contains router responses
	 */
	public boolean hasRouterResponse() {
		// A format exception still means a router table was present, so it counts as true.
		// getStatusSummary then takes the router path, where the exception's message becomes the
		// summary.
		try {
			if (getRouterResponses() != null) {
				return true;
			} else {
				return false;
			}
		} catch (BBPDataFormatException e) {
			// exception thrown if structure was there, but held bad or
			// unsupported data
			return true;
		}

	}

	/**
	 * Returns the {@link RouterResponse} objects contained in the
	 * {@link RouterResponseTable} of the <b>first</b> response returned by this
	 * task. If no {@link RouterResponseTable} is returned, then null is
	 * returned. If contents are invalid format, a
	 * {@link BBPDataFormatException} is thrown.
	 * 
	 * <p>
	 * Tasks that leverage routers should use this method to access response
	 * data. Example implementations would wrap this method in
	 * implementation-specific APIs.
	 * 
	 * @return The array of RouterResponse objects contained in the table of the
	 *         first message sent by this task.
	 * @throws BBPDataFormatException
	 */
	public RouterResponse[] getRouterResponses() throws BBPDataFormatException {
		// Cached after the first successful parse; only reset() clears it.
		if (routerResponses != null) {
			return routerResponses;
		}

		try {
			// Router tables are read only when the task produced exactly one response. Zero or
			// several responses mean there is no router table.
			if ((taskResponses == null) || (taskResponses.length != 1)) {
				return null;
			}
			// grab the first and only response
			BbpTaskResponse resp = taskResponses[0];
			JSONObject payload = (resp == null) ? null : resp.getPayload();
			if (payload == null) {
				return null;
			}

			// return the appropriate part of the payload
			JSONObject responseTableJson = payload
					.optJSONObject("comIbmBbpRouterResponseTable");
			if (responseTableJson == null) {
				// Sometimes an exception will result in this task's return
				// payload being simply the response table. Check for that and,
				// if found, work with that JSON
				String classType = payload.optString("_type");
				// Fallback: the whole payload is treated as the table only when its "_type" names
				// RouterResponseTable's canonical class.
				if ((classType == null)
						|| !classType.equals(RouterResponseTable.class
								.getCanonicalName())) {
					return null;
				}
				responseTableJson = payload;
			}

			// generate an object with the data
			RouterResponseTable routerResponseTable;
			routerResponseTable = (RouterResponseTable) AutoJSON.fromJSON(
					RouterResponseTable.class, responseTableJson);
			if (routerResponseTable == null) {
				return null;
			}

			routerResponses = routerResponseTable.getRouterResponses();
			return routerResponses;
		} catch (JSONException e) {
			final BBPLogger logger = BBPLoggerFactory
					.getLogger("com.ibm.bbp.framework");
			logger.trace("Exception getting router response table, e="
					+ e.toString(), BASE_CLAS, "getRouterResponseTable", e);
			return null;
		}
	}

	/**
	 * Gets a BBP status message summarizing this task. If the task did not
	 * complete, the status message of the request is returned. If this task
	 * response holds router responses (i.e.,{@link #hasRouterResponse()} is
	 * true) then the router responses are summarized; otherwise the task's own
	 * responses are summarized.
	 * 
	 * @param status
	 *            the request status whose message will be summarized in the
	 *            result.
	 * @return the summary status message
	 */
	public BBPMessage getStatusSummary(BbpRequestStatus status) {
		if (!status.completed()) {
			return status.getStatus();
		}

		if (this.hasRouterResponse()) {
			return getRouterResponseSummary(status);
		} else {
			return getStandardResponseSummary(status);
		}
	}

	private BBPMessage getRouterResponseSummary(BbpRequestStatus status) {
		try {
			// gather all the information we need to decide how to present a
			// summary message
			BbpTaskResponse[] responses = this.getTaskResponses();
			// Index 0 exists here: hasRouterResponse() is only true after the single-response
			// check has passed.
			BbpTaskResponse thisResponse = responses[0];
			BBPMessage thisStatus = thisResponse.getMainStatus();

			// if the gateway service didn't return a status code of 0, then
			// there is something wrong with the router table itself and we
			// should deal with that.
			if (!thisStatus.isBbpSuccess()) {
				// A failed gateway status is returned as is, before any router response is
				// counted.
				return thisStatus;
			}

			// gather the individual router responses in this router response
			// table
			RouterResponse[] routerResponses = this.getRouterResponses();

			// Initialize state variables that track the overall core response.
			_totalResponses = 0;
			// The counters are fields reset on every summary, so they describe only the last
			// summary computed.
			_successResponses = 0;
			_partialSuccessResponses = 0;
			_allFailureResponses = 0;
			_errorResponses = 0;
			_noActionResponses = 0;
			_hasSubstatusErrors = false;
			BBPMessage firstError = null;

			// go through responses
			for (RouterResponse routerResponse : routerResponses) {
				for (BbpTaskResponse taskResponse : routerResponse
						.getTaskResponses()) {
					BBPMessage errMsg = incrementResponseCounts(taskResponse);
					if (errMsg != null && firstError == null) {
						firstError = errMsg;
					}
				}
			}
			// Derive a summary message
			return getSummaryMessage(firstError);
		} catch (BBPDataFormatException e) {
			// Having found an error here, we should return this exception since
			// it relates to a BAD request-formated request.
			final BBPMessage msg = e.getBBPMessage();

			final BBPLogger logger = BBPLoggerFactory
					.getLogger("com.ibm.bbp.framework");
			logger.trace("DataFormat validation failed while checking response summary", BASE_CLAS, "getRouterResponseSummary"); 
			logger.trace(msg, BASE_CLAS, "getRouterResponseSummary");
			return msg;
		}
	}

	/**
	 * Use this method to derive a summary message if this task has no router
	 * responses.
	 * 
	 * @param status
	 *            the request status of this task
	 * @return the summary status message
	 */
	private BBPMessage getStandardResponseSummary(BbpRequestStatus status) {
		// gather all the information we need to decide how to present a
		// summary message
		BbpTaskResponse[] taskResponses = this.getTaskResponses();
		// Initialize state variables that track the overall core response.
		_totalResponses = 0;
		_successResponses = 0;
		_partialSuccessResponses = 0;
		_allFailureResponses = 0;
		_errorResponses = 0;
		_noActionResponses = 0;
		_hasSubstatusErrors = false;
		BBPMessage firstError = null;
		// go through responses
		for (BbpTaskResponse taskResponse : taskResponses) {
			// Requires setResult() to have run. Each entry's main status is read, and only the
			// first error message is kept.
			BBPMessage errorMsg = incrementResponseCounts(taskResponse);
			if (errorMsg != null && firstError == null) {
				firstError = errorMsg;
			}
		}

		// Derive a summary message
		return getSummaryMessage(firstError);
	}

	private BBPMessage incrementResponseCounts(BbpTaskResponse taskResponse) {
		BBPMessage errorMsg = null;
		if (taskResponse == null) {
			// an entry that could not be parsed carries no status to count
			return errorMsg;
		}
		BBPMessage response = taskResponse.getMainStatus();
		_totalResponses++;
		// Order matters: a status is counted in the first category it matches. Only a status
		// matching none counts as an error and is returned.
		if (response.isBbpSuccess()) {
			_successResponses++;
		} else if (response.isBbpNoAction()) {
			_noActionResponses++;
		} else if (response.isBbpPartialSuccess()) {
			_partialSuccessResponses++;
		} else if (response.isBbpAllFailure()) {
			_allFailureResponses++;
		} else {
			_errorResponses++;
			errorMsg = response;
			// The flag is set once any error response carries a non-empty sub-status map, and then
			// stays set for the rest of the pass.
			if (!_hasSubstatusErrors) {
				Map<String, BBPMessage> subs = taskResponse
						.getSubStatusMap();
				if (subs != null && !subs.isEmpty()) {
					_hasSubstatusErrors = true;
				}
			}
		}
		return errorMsg;
	}

	private BBPMessage getSummaryMessage(BBPMessage errorMsg) {
		// Zero responses also land here, since 0 == 0, so an empty result yields BBP00004.
		if (_noActionResponses == _totalResponses) {
			return new BBPMessage("BBP00004", null);
		} else if (_successResponses + _noActionResponses == _totalResponses) {
			return new BBPMessage("BBP00001", null);
		} else if (_successResponses == 0) {
			// With no successes, a lone error with no all-failure response and no sub-statuses is
			// returned as the summary itself. For example, 1 error plus 1 partial success returns
			// that error, while 2 errors give BBP00003.
			if (_errorResponses == 1 && _allFailureResponses == 0
					&& !_hasSubstatusErrors) {
				return errorMsg;
			} else {
				return new BBPMessage("BBP00003", null);
			}
		} else {
			// At least one success mixed with other outcomes, e.g. 1 success and 1 partial
			// success.
			return new BBPMessage("BBP00002", null);
		}
	}
}
