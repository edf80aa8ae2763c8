// Stand-in for the org.json variant the tree was written against (no registry serves it):
// written from the tree's calls. Values are held as IJSONType (JSONString, JSONNumber,
// JSONBoolean, JSONObject, JSONArray or NULL); keys keep the order they were put in.
package org.json;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An unordered collection of name/value pairs, read from and written as JSON text.
 */
public class JSONObject implements IJSONType
{
	/** The JSON null value (type code 0). */
	public static final IJSONType NULL = new Null();

	private final Map<String, IJSONType> map = new LinkedHashMap<String, IJSONType>();

	private static final class Null implements IJSONType
	{
		public int getJSONType()
		{
			return 0;
		}

		public boolean equals(Object o)
		{
			return o == null || o == this;
		}

		public int hashCode()
		{
			return 0;
		}

		public String toString()
		{
			return "null";
		}
	}

	public JSONObject()
	{
	}

	/** Parses JSON text, which must be an object. */
	public JSONObject(String source) throws JSONException
	{
		JSONObject o = (JSONObject) JSONText.parse(source, 1);
		map.putAll(o.map);
	}

	/** Copies a map; its values are turned into JSON values. */
	@SuppressWarnings("rawtypes")
	public JSONObject(Map source)
	{
		if (source != null)
		{
			for (Object e : source.entrySet())
			{
				Map.Entry entry = (Map.Entry) e;
				if (entry.getValue() != null)
				{
					map.put(String.valueOf(entry.getKey()), JSONText.wrap(entry.getValue()));
				}
			}
		}
	}

	public int getJSONType()
	{
		return 1;
	}

	/** @return the value, never null; throws when the key is missing */
	public IJSONType get(String key) throws JSONException
	{
		IJSONType v = opt(key);
		if (v == null)
		{
			throw new JSONException("JSONObject[" + quoted(key) + "] not found.");
		}
		return v;
	}

	/** @return the value or null when the key is missing */
	public IJSONType opt(String key)
	{
		return key == null ? null : map.get(key);
	}

	public boolean contains(String key)
	{
		return map.containsKey(key);
	}

	/** @return true when the key is missing or holds null */
	public boolean isNull(String key)
	{
		IJSONType v = opt(key);
		return v == null || v.getJSONType() == 0;
	}

	public int length()
	{
		return map.size();
	}

	public Iterator<String> keys()
	{
		return map.keySet().iterator();
	}

	/** @return the text of the value, whatever its kind; throws when the key is missing */
	public String getString(String key) throws JSONException
	{
		return get(key).toString();
	}

	public boolean getBoolean(String key) throws JSONException
	{
		return toBoolean(get(key), "JSONObject[" + quoted(key) + "]");
	}

	public int getInt(String key) throws JSONException
	{
		return toNumber(get(key), "JSONObject[" + quoted(key) + "]").intValue();
	}

	public long getLong(String key) throws JSONException
	{
		return toNumber(get(key), "JSONObject[" + quoted(key) + "]").longValue();
	}

	public JSONObject getJSONObject(String key) throws JSONException
	{
		IJSONType v = get(key);
		if (v instanceof JSONObject)
		{
			return (JSONObject) v;
		}
		throw new JSONException("JSONObject[" + quoted(key) + "] is not a JSONObject.");
	}

	public JSONArray getJSONArray(String key) throws JSONException
	{
		IJSONType v = get(key);
		if (v instanceof JSONArray)
		{
			return (JSONArray) v;
		}
		throw new JSONException("JSONObject[" + quoted(key) + "] is not a JSONArray.");
	}

	public String optString(String key)
	{
		return optString(key, "");
	}

	/** @return the text of the value, or defaultValue when it is missing or null */
	public String optString(String key, String defaultValue)
	{
		IJSONType v = opt(key);
		return (v == null || v.getJSONType() == 0) ? defaultValue : v.toString();
	}

	public int optInt(String key)
	{
		return optInt(key, 0);
	}

	public int optInt(String key, int defaultValue)
	{
		try
		{
			return getInt(key);
		}
		catch (JSONException e)
		{
			return defaultValue;
		}
	}

	public long optLong(String key, long defaultValue)
	{
		try
		{
			return getLong(key);
		}
		catch (JSONException e)
		{
			return defaultValue;
		}
	}

	public boolean optBoolean(String key)
	{
		return optBoolean(key, false);
	}

	public boolean optBoolean(String key, boolean defaultValue)
	{
		try
		{
			return getBoolean(key);
		}
		catch (JSONException e)
		{
			return defaultValue;
		}
	}

	public JSONObject optJSONObject(String key)
	{
		IJSONType v = opt(key);
		return (v instanceof JSONObject) ? (JSONObject) v : null;
	}

	public JSONArray optJSONArray(String key)
	{
		IJSONType v = opt(key);
		return (v instanceof JSONArray) ? (JSONArray) v : null;
	}

	/**
	 * Puts a value; null removes the key. Strings, numbers, booleans, maps, collections and
	 * arrays become their JSON values, anything else its toString() text.
	 */
	public JSONObject put(String key, Object value) throws JSONException
	{
		if (key == null)
		{
			throw new JSONException("Null key.");
		}
		if (value == null)
		{
			map.remove(key);
		}
		else
		{
			map.put(key, JSONText.wrap(value));
		}
		return this;
	}

	public JSONObject put(String key, int value) throws JSONException
	{
		return put(key, (Object) Integer.valueOf(value));
	}

	public JSONObject put(String key, long value) throws JSONException
	{
		return put(key, (Object) Long.valueOf(value));
	}

	public JSONObject put(String key, double value) throws JSONException
	{
		return put(key, (Object) Double.valueOf(value));
	}

	public JSONObject put(String key, boolean value) throws JSONException
	{
		return put(key, (Object) Boolean.valueOf(value));
	}

	/**
	 * Puts a value under a key; when the key already holds a value, the key ends up holding an
	 * array of all the values put under it.
	 */
	public JSONObject accumulate(String key, Object value) throws JSONException
	{
		IJSONType old = opt(key);
		IJSONType v = JSONText.wrap(value);
		if (old == null)
		{
			if (v instanceof JSONArray)
			{
				put(key, new JSONArray().put(v));
			}
			else
			{
				put(key, v);
			}
		}
		else if (old instanceof JSONArray)
		{
			((JSONArray) old).put(v);
		}
		else
		{
			put(key, new JSONArray().put(old).put(v));
		}
		return this;
	}

	/** Appends a value to the array under key, making the array when the key is missing. */
	public JSONObject append(String key, Object value) throws JSONException
	{
		IJSONType old = opt(key);
		if (old == null)
		{
			put(key, new JSONArray().put(JSONText.wrap(value)));
		}
		else if (old instanceof JSONArray)
		{
			((JSONArray) old).put(JSONText.wrap(value));
		}
		else
		{
			throw new JSONException("JSONObject[" + quoted(key) + "] is not a JSONArray.");
		}
		return this;
	}

	/** Puts every key of other into this object, replacing values under the same keys. */
	public JSONObject merge(JSONObject other) throws JSONException
	{
		if (other != null)
		{
			map.putAll(other.map);
		}
		return this;
	}

	/** @return the value that was removed, or null */
	public IJSONType remove(String key)
	{
		return map.remove(key);
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		JSONText.write(sb, this, 0, 0);
		return sb.toString();
	}

	/** @return the JSON text with the given number of spaces per level */
	public String toString(int indentFactor) throws JSONException
	{
		StringBuilder sb = new StringBuilder();
		JSONText.write(sb, this, indentFactor, 0);
		return sb.toString();
	}

	public boolean equals(Object o)
	{
		return (o instanceof JSONObject) && ((JSONObject) o).map.equals(map);
	}

	public int hashCode()
	{
		return map.hashCode();
	}

	static String quoted(String key)
	{
		StringBuilder sb = new StringBuilder();
		JSONText.quote(sb, String.valueOf(key));
		return sb.toString();
	}

	static Number toNumber(IJSONType v, String where)
	{
		if (v instanceof JSONNumber)
		{
			return ((JSONNumber) v).get();
		}
		if (v instanceof JSONString)
		{
			String s = v.toString().trim();
			try
			{
				if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0)
				{
					return Long.valueOf(s);
				}
				return Double.valueOf(s);
			}
			catch (NumberFormatException e)
			{
				// falls through
			}
		}
		throw new JSONException(where + " is not a number.");
	}

	static boolean toBoolean(IJSONType v, String where)
	{
		if (v instanceof JSONBoolean)
		{
			return ((JSONBoolean) v).get().booleanValue();
		}
		if (v instanceof JSONString)
		{
			if (v.toString().equalsIgnoreCase("true"))
			{
				return true;
			}
			if (v.toString().equalsIgnoreCase("false"))
			{
				return false;
			}
		}
		throw new JSONException(where + " is not a Boolean.");
	}
}
