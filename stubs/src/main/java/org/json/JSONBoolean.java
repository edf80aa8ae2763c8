// Stand-in for the org.json variant the tree was written against (no registry serves it).
package org.json;

/**
 * A JSON boolean value.
 */
public class JSONBoolean implements IJSONType
{
	private final boolean value;

	public JSONBoolean(boolean value)
	{
		this.value = value;
	}

	public Boolean get()
	{
		return Boolean.valueOf(value);
	}

	public int getJSONType()
	{
		return 5;
	}

	public String toString()
	{
		return value ? "true" : "false";
	}

	public boolean equals(Object o)
	{
		return (o instanceof JSONBoolean) && ((JSONBoolean) o).value == value;
	}

	public int hashCode()
	{
		return value ? 1 : 0;
	}
}
