// Stand-in for the org.json variant the tree was written against (no registry serves it):
// written from the tree's calls.
package org.json;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An ordered sequence of JSON values.
 */
public class JSONArray implements IJSONType
{
	private final List<IJSONType> list = new ArrayList<IJSONType>();

	public JSONArray()
	{
	}

	/** Parses JSON text, which must be an array. */
	public JSONArray(String source) throws JSONException
	{
		list.addAll(((JSONArray) JSONText.parse(source, 2)).list);
	}

	/** Copies a collection; its elements are turned into JSON values. */
	@SuppressWarnings("rawtypes")
	public JSONArray(Collection source)
	{
		if (source != null)
		{
			for (Object o : source)
			{
				list.add(JSONText.wrap(o));
			}
		}
	}

	public int getJSONType()
	{
		return 2;
	}

	public int length()
	{
		return list.size();
	}

	/** @return the value at index; throws when index is out of range */
	public IJSONType get(int index) throws JSONException
	{
		IJSONType v = opt(index);
		if (v == null)
		{
			throw new JSONException("JSONArray[" + index + "] not found.");
		}
		return v;
	}

	public IJSONType opt(int index)
	{
		return (index < 0 || index >= list.size()) ? null : list.get(index);
	}

	public String getString(int index) throws JSONException
	{
		return get(index).toString();
	}

	public int getInt(int index) throws JSONException
	{
		return JSONObject.toNumber(get(index), "JSONArray[" + index + "]").intValue();
	}

	public long getLong(int index) throws JSONException
	{
		return JSONObject.toNumber(get(index), "JSONArray[" + index + "]").longValue();
	}

	public boolean getBoolean(int index) throws JSONException
	{
		return JSONObject.toBoolean(get(index), "JSONArray[" + index + "]");
	}

	public JSONObject getJSONObject(int index) throws JSONException
	{
		IJSONType v = get(index);
		if (v instanceof JSONObject)
		{
			return (JSONObject) v;
		}
		throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
	}

	public String optString(int index)
	{
		return optString(index, "");
	}

	public String optString(int index, String defaultValue)
	{
		IJSONType v = opt(index);
		return (v == null || v.getJSONType() == 0) ? defaultValue : v.toString();
	}

	public JSONObject optJSONObject(int index)
	{
		IJSONType v = opt(index);
		return (v instanceof JSONObject) ? (JSONObject) v : null;
	}

	/** Appends a value (null appends the JSON null). */
	public JSONArray put(Object value)
	{
		list.add(JSONText.wrap(value));
		return this;
	}

	public JSONArray put(int value)
	{
		return put((Object) Integer.valueOf(value));
	}

	public JSONArray put(long value)
	{
		return put((Object) Long.valueOf(value));
	}

	public JSONArray put(boolean value)
	{
		return put((Object) Boolean.valueOf(value));
	}

	/** Sets the value at index, filling any gap before it with nulls. */
	public JSONArray put(int index, Object value) throws JSONException
	{
		if (index < 0)
		{
			throw new JSONException("JSONArray[" + index + "] not found.");
		}
		while (list.size() <= index)
		{
			list.add(JSONObject.NULL);
		}
		list.set(index, JSONText.wrap(value));
		return this;
	}

	public JSONArray put(int index, long value) throws JSONException
	{
		return put(index, (Object) Long.valueOf(value));
	}

	public JSONArray put(int index, double value) throws JSONException
	{
		return put(index, (Object) Double.valueOf(value));
	}

	public JSONArray put(int index, boolean value) throws JSONException
	{
		return put(index, (Object) Boolean.valueOf(value));
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		JSONText.write(sb, this, 0, 0);
		return sb.toString();
	}

	public boolean equals(Object o)
	{
		return (o instanceof JSONArray) && ((JSONArray) o).list.equals(list);
	}

	public int hashCode()
	{
		return list.hashCode();
	}
}
