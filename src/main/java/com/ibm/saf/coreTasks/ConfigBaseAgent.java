package com.ibm.saf.coreTasks;

/**
 * A component that the agent calls once when it starts (startup) and once when it stops
 * (shutdown), to set up and tear down what the component needs.
 */
public abstract class ConfigBaseAgent
{
	/**
	 * @return true when the component started
	 */
	public abstract boolean startup();

	/**
	 * @return true when the component stopped
	 */
	public abstract boolean shutdown();
}
