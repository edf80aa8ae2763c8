package com.ibm.saf.client;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IResult is the interface that holds the methods for a result.
 *
 */
public interface IResult
{
	/**
	 * Three views of one result; LegacyTask parses only the toXML form.
	 */
	public JSONObject toJSON();

	public JSONArray toJSONArray();

	public String toXML();
}
