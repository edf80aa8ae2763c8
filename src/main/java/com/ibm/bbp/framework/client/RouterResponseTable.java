/*
 * Wraps the RouterResponse objects from several hosts as one AutoJSONBase object with the single
 * JSON member routerResponses.
 */
package com.ibm.bbp.framework.client;

import com.ibm.bbp.framework.common.AutoJSONBase;

public class RouterResponseTable extends AutoJSONBase
{
	// ####################
	// # Static Members   #
	// ####################
	// JSON Stuff
	public static final String [] JSON_MEMBERS = 
	{
		"routerResponses",
	};
	public static final int DATA_FORMAT = 1;
	
	// ####################
	// # Members          #
	// ####################
	protected RouterResponse [] routerResponses;
	
	// ####################
	// # Methods          #
	// ####################

	// ----------------------- Construction Functions --------------------------//
	public RouterResponseTable()
	{
		setJsonMembers(JSON_MEMBERS);
		setDataFormat(DATA_FORMAT);
	}
	
	public RouterResponseTable(RouterResponse [] responses)
	{
		this();
		// The array is stored by reference through the setter, after this() has set the JSON
		// member names and the data format.
		setRouterResponses(responses);
	}
	
	// ------------------------ Getters / Setters ------------------------------//
	public RouterResponse[] getRouterResponses()
	{
		return routerResponses;
	}

	public void setRouterResponses(RouterResponse[] routerResponses)
	{
		this.routerResponses = routerResponses;
	}
	
}
