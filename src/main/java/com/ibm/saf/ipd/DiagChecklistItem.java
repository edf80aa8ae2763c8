package com.ibm.saf.ipd;

import com.ibm.saf.server.external.LogFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one symptom and its ordered steps. toJSON writes the same four keys the JSON constructor
 * reads, so the two must change together.
 */
public class DiagChecklistItem {
	private static final String CLAS = DiagChecklistItem.class.getCanonicalName();

	private String						symptomName;		// Friendly name, i.e. 'The system appears much slower than normal.'
	private String						symptomDescription;
	private ArrayList<String>			steps;
	private boolean						isServer;			// true if described steps are to be performed on server

	/**
	 * 	Ctor
	 */
	public  DiagChecklistItem(String symptomName, String symptomDescription, boolean isServer) {
		this.symptomName = "";
		this.symptomDescription = "";
		this.steps = new ArrayList<String>(0);
		this.isServer = false;

		// Arguments are stored as given, so a null name or description replaces the empty defaults
		// set above.
		this.symptomName = symptomName;
		this.symptomDescription = symptomDescription;
		this.isServer = isServer;
	}

	public  DiagChecklistItem(JSONObject jItem) {
		this.symptomName = "";
		this.symptomDescription = "";
		this.steps = new ArrayList<String>(0);
		this.isServer = false;

		if (jItem == null) {
			return;
		}

		// Construct a DiagChecklistItem from its JSON equivalent
		try {
			// A missing or mistyped key is logged, not rethrown. Fields read before the failure
			// keep their parsed values and the rest keep the defaults. A failure inside the loop
			// leaves a partial step list.
			this.symptomName = jItem.getString(IPDTaskKeys.SYMPTOM_NAME);
			this.symptomDescription = jItem.getString(IPDTaskKeys.SYMPTOM_DESCRIPTION);
			this.isServer = jItem.getBoolean(IPDTaskKeys.IS_SERVER);
			JSONArray jsteps = jItem.getJSONArray(IPDTaskKeys.STEPS);
			int numSteps = jsteps.length();
			this.steps = new ArrayList<String>(numSteps);
			// Steps are copied in array order, which is the order they are meant to be carried out
			// in.
			for (int i = 0; i < numSteps; i++) {
				this.steps.add(jsteps.getString(i));
			}
		} catch (JSONException e) {
			LogFactory.getLogger().exception(DiagChecklistItem.CLAS, "ctor", e);
		}
	}

	/**
	 * Returns the live list, so changes made by the caller show up in this item.
	 */
	public ArrayList<String> getSteps() {
		return steps;
	}

	/**
	 * @param	steps New setting for Steps; must be only individual steps, without ordered list markup
	 */
	public void setSteps(ArrayList<String> steps) {
		// Stores the caller's reference as is and also accepts null. toString checks for null, but
		// toJSON does not.
		this.steps = steps;
	}

	/**
	 * @return	Returns the symptomName.
	 */
	public String getSymptomName() {
		return symptomName;
	}
	/**
	 * @param	symptomName The symptomName to set.
	 */
	public void setSymptomName(String symptomName) {
		this.symptomName = symptomName;
	}
	/**
	 * @return	Returns the isServer.
	 */
	public boolean isServer() {
		return isServer;
	}
	/**
	 * @param	isServer The isServer to set.
	 */
	public void setServer(boolean isServer) {
		this.isServer = isServer;
	}
	/**
	 * @return	Returns the symptomDescription.
	 */
	public String getSymptomDescription() {
		return symptomDescription;
	}
	/**
	 * @param	symptomDescription The symptomDescription to be set.
	 */
	public void setSymptomDescription(String symptomDescription) {
		this.symptomDescription = symptomDescription;
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject jItem = new JSONObject();

		jItem.put(IPDTaskKeys.SYMPTOM_NAME, this.symptomName);
		jItem.put(IPDTaskKeys.SYMPTOM_DESCRIPTION, symptomDescription);
		jItem.put(IPDTaskKeys.IS_SERVER, this.isServer);
        jItem.put(IPDTaskKeys.STEPS, new JSONArray(this.steps));
	
		return jItem;
	}

	@Override public String toString()  {
		StringBuilder sb = new StringBuilder("name: " + this.symptomName);
		sb.append("; description: " + this.symptomDescription);
		sb.append("; steps: ");
		if (null != this.steps) {
			sb.append(BaseAlert.getListAsString(this.steps, -1));
		}
	
		return sb.toString();
	}
}
