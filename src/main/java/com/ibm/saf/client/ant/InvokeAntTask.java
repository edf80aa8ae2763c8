package com.ibm.saf.client.ant;

import com.ibm.saf.ant.IAntTaskKeys;
import com.ibm.saf.client.IResult;
import com.ibm.saf.client.Task;
import com.ibm.saf.server.external.LogFactory;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client task for an ANT script run: getRequestData sends the file name, target and caller
 * properties, and setResult unpacks the reply into the fields the getters return.
 */
public class InvokeAntTask extends Task {

	private final static String CLAS = InvokeAntTask.class.getCanonicalName();

	private static final String copyright0 = "Licensed Materials - Property of Example Corp.";
	private static final String copyright1 = "5724-S81 ";
	private static final String copyright2 = "(C) Copyright Example Corporation 2005, 2007  All Rights Reserved.";
	private static final String copyright3 = "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	static protected String ANT_PAGE = "com.ibm.saf.ant.BaseAntTask";

	public static final String FILE_NOT_FOUND_ERROR = "java.io.FileNotFoundException";

	/**
	 * target to pass in to the ANT script when it runs. if the target is null,
	 * ANT runs the default target. This parm is optional. Name of Target is
	 * usually set in ANT file.
	 */
	String target;

	String antFile;

	/**
	 * Properties to pass into the ANT script as parameters to the script. These
	 * props show as properties in the build.xml file that was passed in. in
	 * ANT, the properties show up as ${PROP_NAME}.
	 */
	Properties antProps;

	// result from the last ANT script run
	String result;

	String output;

	boolean antExecutionFailed;

	boolean fileNotFoundError;

	Properties accumulatedProps;

	/**
	 * Class Constructor requires, fileName and target name
	 * 
	 * This info is used to build the Hashtable of info used the web page and
	 * client/server
	 */
	public InvokeAntTask(String antfile, String target, Properties antProps) {
		super("/saf/xml/", ANT_PAGE);
		this.target = null;
		antFile = null;
		this.antProps = null;
		this.result = null;
		this.output = null;
		this.antExecutionFailed = false;
		this.fileNotFoundError = false;
		this.accumulatedProps = null;
		antFile = antfile;
		this.target = target;
		this.antProps = antProps;
		setEncoding(ENCODING_JSON);
	}

	/**
	 * return a hashtable of the data needed by the web page and client/server
	 */
	public Hashtable<String, String> getRequestData() {
		data.put(IAntTaskKeys.TARGET, target);
		data.put(IAntTaskKeys.ANT_FILENAME, antFile);

		// loop through and put all the other properties/parms into the data
		// hashtable, which is passed to the client/server

		if (antProps != null) {
			// Caller properties are copied after the fixed keys, so one named target or
			// antFileName replaces them. keySet holds only entries set directly, not defaults.
			for (Iterator it = antProps.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				String val = antProps.getProperty(key);

				// getProperty returns null for a non-String value, so such an entry is dropped
				// rather than sent.
				if ((key != null) && (val != null)) {
					data.put(key, val);
				}
			}
		}

		return super.getRequestData();
	}

	/**
	 * set the result of the ANT task execution this is where the results of the
	 * ANT execution are stored and parsed
	 * 
	 * @param result
	 */
	public void setResult(IResult result) {
		// grab the result and parse it out and store it
		try {
			// The base class stores the raw result before the JSON parsing below, which may throw.
			super.setResult(result);

			JSONObject json = result.toJSON();
			if (json != null) {
				String message = json.getString("message");
				if ((message != null)
						&& (message.indexOf(IAntTaskKeys.ANT_FAILED_FLAG) >= 0)) {
					antExecutionFailed = true;
				} else {
					antExecutionFailed = false;
				}

				// now get the information the ANT script sent back
				// using an out parameter on the JSON return...
				this.result = json.getString(IAntTaskKeys.RESULT_TEXT);
				this.output = json.getString(IAntTaskKeys.OUTPUT_TEXT);

				JSONObject oProps = json.getJSONObject(IAntTaskKeys.PROPERTIES);
				parseAccumulatedProps(oProps);
				
				// fileNotFoundError is cleared first, so it reflects only this result.
				fileNotFoundError = false;
				if (antExecutionFailed)
				{
					// check if there was an file not found error
					if (this.result.indexOf(FILE_NOT_FOUND_ERROR) >= 0)
					{
						fileNotFoundError = true;
					}
				}
			}
		} catch (Exception je) {
			LogFactory.getLogger().exception(CLAS, "setResult", je);
		}
	}

	private void parseAccumulatedProps(JSONObject propertyJson) {
		// Null, or a JSON type of 0, leaves accumulatedProps unchanged, and it stays null until a
		// set is first parsed.
		if ((propertyJson != null) && (propertyJson.getJSONType() != 0)) {
			// A fresh object replaces the previous set, so properties never carry over between
			// results.
			accumulatedProps = new Properties();
			String key = null;

			Iterator it = propertyJson.keys();
			while (it.hasNext()) {
				key = (String) it.next();

				// A value that cannot be read as a string is logged and skipped, and the remaining
				// keys still load.
				try {
					accumulatedProps
							.put(key, propertyJson.getString(key));
				} catch (JSONException je) {
					LogFactory.getLogger().exception(CLAS,
							"parseAccumulatedProps", je);
				}
			}
		}
	}

	public String getAntResult() {
		return result;
	}

	public String getAntOutput() {
		return output;
	}

	public Properties getAccumulatedProperties() {
		return accumulatedProps;
	}

	public boolean isAntExecutionFailed() {
		return antExecutionFailed;
	}
	
	public boolean isFileNotFoundError() {
		return fileNotFoundError;
	}
}
