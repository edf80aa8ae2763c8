package com.ibm.saf.client.ipd;

import org.json.JSONObject;

/**
 * The monitoring settings the agent keeps for one solution instance, as getAllMonitoringSettings
 * returns them (e.g. enabledState, logFileName, pollingInterval, componentType).
 */
public class MonitoringSettings
{
	private final String solutionUID;

	private final JSONObject settings;

	public MonitoringSettings(String solutionUID, JSONObject settings)
	{
		this.solutionUID = solutionUID;
		this.settings = settings == null ? new JSONObject() : settings;
	}

	/**
	 * @return true when monitoring is on for the solution
	 */
	public boolean isEnabled()
	{
		return settings.optBoolean("enabledState", false);
	}
}
