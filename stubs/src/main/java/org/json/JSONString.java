// Stand-in for the org.json variant the tree was written against (no registry serves it).
package org.json;

/**
 * A JSON string value. toString() gives the plain text (JSONObject/JSONArray quote it when
 * they write JSON).
 */
public class JSONString implements IJSONType
{
	private final String value;

	public JSONString(String value)
	{
		this.value = value == null ? "" : value;
	}

	public String get()
	{
		return value;
	}

	public int getJSONType()
	{
		return 3;
	}

	public String toString()
	{
		return value;
	}

	public boolean equals(Object o)
	{
		return (o instanceof JSONString) && ((JSONString) o).value.equals(value);
	}

	public int hashCode()
	{
		return value.hashCode();
	}
}
