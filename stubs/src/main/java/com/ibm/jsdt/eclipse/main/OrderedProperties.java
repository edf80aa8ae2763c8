// Stand-in for a class of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.eclipse.main;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Properties that keep (and store) their keys in the order they were put.
 */
public class OrderedProperties extends java.util.Properties
{
	private static final long serialVersionUID = 1L;

	private final Set<Object> order = new LinkedHashSet<Object>();

	public synchronized Object put(Object key, Object value)
	{
		order.add(key);
		return super.put(key, value);
	}

	public synchronized void putAll(java.util.Map<?, ?> t)
	{
		for (java.util.Map.Entry<?, ?> e : t.entrySet())
		{
			put(e.getKey(), e.getValue());
		}
	}

	public synchronized Object remove(Object key)
	{
		order.remove(key);
		return super.remove(key);
	}

	public synchronized void clear()
	{
		order.clear();
		super.clear();
	}

	public synchronized Enumeration<Object> keys()
	{
		return Collections.enumeration(new LinkedHashSet<Object>(order));
	}

	public Set<Object> keySet()
	{
		return Collections.synchronizedSet(new LinkedHashSet<Object>(order));
	}

	public Set<java.util.Map.Entry<Object, Object>> entrySet()
	{
		Set<java.util.Map.Entry<Object, Object>> entries = new LinkedHashSet<java.util.Map.Entry<Object, Object>>();
		for (Object key : order)
		{
			entries.add(new java.util.AbstractMap.SimpleEntry<Object, Object>(key, get(key)));
		}
		return entries;
	}
}
