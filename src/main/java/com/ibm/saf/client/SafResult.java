package com.ibm.saf.client;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply body of an agent request, viewed as a JSON object, a JSON array or XML text.
 */
public class SafResult implements IResult
{
	private final String body;

	/**
	 * @param body the reply body as the agent sent it
	 */
	public SafResult(String body)
	{
		this.body = body == null ? "" : body.trim();
	}

	/**
	 * @return the reply as a JSON object, or null when it is not one
	 */
	public JSONObject toJSON()
	{
		if (!body.startsWith("{"))
		{
			return null;
		}
		try
		{
			return new JSONObject(body);
		}
		catch (JSONException e)
		{
			return null;
		}
	}

	/**
	 * @return the reply as a JSON array; a reply that is one JSON object gives an array holding
	 *         it, any other reply an empty array
	 */
	public JSONArray toJSONArray()
	{
		try
		{
			if (body.startsWith("["))
			{
				return new JSONArray(body);
			}
			if (body.startsWith("{"))
			{
				return new JSONArray().put(new JSONObject(body));
			}
		}
		catch (JSONException e)
		{
			// not JSON: no entries
		}
		return new JSONArray();
	}

	/**
	 * @return the reply text
	 */
	public String toXML()
	{
		return body;
	}

	public String toString()
	{
		return body;
	}
}
