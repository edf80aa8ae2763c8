package com.ibm.bbp.sdk.models.utils;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Properties whose keys are listed, and therefore stored, in sorted order, so a saved resource
 * bundle does not change order from one save to the next.
 */
public class SortedProperties extends Properties
{
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	private static final String copyright = "(C) Copyright Example Vendor 2009."; //$NON-NLS-1$

	/**
	 * Keys in sorted (string) order.
	 */
	@Override
	public synchronized Enumeration<Object> keys()
	{
		Vector<Object> keys = new Vector<Object>(super.keySet());
		Collections.sort(keys, (a, b) -> a.toString().compareTo(b.toString()));
		return keys.elements();
	}

	/**
	 * Entries in sorted key order (Properties.store writes them in this order).
	 */
	@Override
	public Set<Map.Entry<Object, Object>> entrySet()
	{
		TreeMap<Object, Object> sorted = new TreeMap<Object, Object>((a, b) -> a.toString().compareTo(b.toString()));
		// from the entries of the table itself: putAll(this) would call this method again
		for (Map.Entry<Object, Object> entry : super.entrySet())
		{
			sorted.put(entry.getKey(), entry.getValue());
		}
		return Collections.synchronizedSet(sorted.entrySet());
	}
}
