// Stand-in for the org.json variant the tree was written against (no registry serves it).
package org.json;

/**
 * A JSON number value. It keeps the Java type it was made with (Integer, Long or Double); parsed
 * integers are Integer when they fit, else Long.
 */
public class JSONNumber implements IJSONType
{
	private final Number value;

	public JSONNumber(Number value)
	{
		if (value instanceof Double && (((Double) value).isNaN() || ((Double) value).isInfinite()))
		{
			throw new JSONException("JSON does not allow non-finite numbers.");
		}
		if (value instanceof Float || value instanceof Short || value instanceof Byte)
		{
			value = (value instanceof Float) ? (Number) Double.valueOf(value.doubleValue()) : (Number) Integer.valueOf(value.intValue());
		}
		this.value = value;
	}

	public JSONNumber(int value)
	{
		this.value = Integer.valueOf(value);
	}

	public JSONNumber(long value)
	{
		this.value = Long.valueOf(value);
	}

	public JSONNumber(double value)
	{
		this((Number) Double.valueOf(value));
	}

	public Number get()
	{
		return value;
	}

	public int getJSONType()
	{
		return 4;
	}

	public String toString()
	{
		if (value instanceof Double)
		{
			return Double.toString(value.doubleValue());
		}
		return value.toString();
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof JSONNumber))
		{
			return false;
		}
		Number n = ((JSONNumber) o).value;
		if (value instanceof Double || n instanceof Double)
		{
			return value.doubleValue() == n.doubleValue();
		}
		return value.longValue() == n.longValue();
	}

	public int hashCode()
	{
		return Double.hashCode(value.doubleValue());
	}
}
