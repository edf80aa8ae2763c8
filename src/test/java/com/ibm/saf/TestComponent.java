package com.ibm.saf;

import com.ibm.saf.coreTasks.ConfigBaseAgent;

/**
 * A start-up component for the agent tests: starts and stops without work.
 */
public class TestComponent extends ConfigBaseAgent
{
	public boolean startup()
	{
		return true;
	}

	public boolean shutdown()
	{
		return true;
	}
}
