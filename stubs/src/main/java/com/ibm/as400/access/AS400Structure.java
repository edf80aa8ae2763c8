/*
 * Stand-in for the IBM i Java toolbox class of the same name (com.ibm.as400.access), which may not be
 * used here. Written from the calls in this tree only. No IBM i system is reachable from this
 * stand-in: data conversions are done for real, while every request that needs the host fails
 * with an IOException (see AS400.connectService), so callers follow their error paths.
 */
package com.ibm.as400.access;

/** A record of members laid one after the other. */
public class AS400Structure extends AS400DataType
{
	private final AS400DataType[] members;

	public AS400Structure(AS400DataType[] members)
	{
		this.members = members;
	}

	public int getByteLength()
	{
		int n = 0;
		for (AS400DataType m : members)
		{
			n += m.getByteLength();
		}
		return n;
	}

	public int toBytes(Object javaValue, byte[] as400Value, int offset)
	{
		Object[] values = (Object[]) javaValue;
		if (values.length != members.length)
		{
			throw new ExtendedIllegalArgumentException("javaValue: " + values.length + " values for " + members.length + " members");
		}
		int at = offset;
		for (int i = 0; i < members.length; i++)
		{
			at += members[i].toBytes(values[i], as400Value, at);
		}
		return at - offset;
	}

	public Object toObject(byte[] as400Value, int offset)
	{
		Object[] values = new Object[members.length];
		int at = offset;
		for (int i = 0; i < members.length; i++)
		{
			values[i] = members[i].toObject(as400Value, at);
			at += members[i].getByteLength();
		}
		return values;
	}
}
