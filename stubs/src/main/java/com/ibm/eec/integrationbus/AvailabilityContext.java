// Stand-in for the component integration bus's availability context (not available from any registry).
package com.ibm.eec.integrationbus;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

/**
 * A set of context names (target platforms) in which something is available.
 */
public class AvailabilityContext
{
	private final Set<String> contexts = new TreeSet<String>();

	public AvailabilityContext()
	{
	}

	public AvailabilityContext(String[] contexts)
	{
		addContexts(contexts);
	}

	/** A copy of context (an empty context for null). */
	public static AvailabilityContext newInstance(AvailabilityContext context)
	{
		AvailabilityContext copy = new AvailabilityContext();
		if (context != null)
		{
			copy.contexts.addAll(context.contexts);
		}
		return copy;
	}

	public void addContexts(String[] names)
	{
		if (names != null)
		{
			for (String name : names)
			{
				addContext(name);
			}
		}
	}

	public void addContext(String name)
	{
		if (name != null)
		{
			contexts.add(name);
		}
	}

	public void removeContext(String name)
	{
		contexts.remove(name);
	}

	public boolean hasContext(String name)
	{
		return contexts.contains(name);
	}

	public boolean isEmpty()
	{
		return contexts.isEmpty();
	}

	/** The live set of names. */
	public Set<String> getContextSet()
	{
		return contexts;
	}

	/** Every context of other is in this one. */
	public boolean isSupersetOf(AvailabilityContext other)
	{
		return other == null || contexts.containsAll(other.contexts);
	}

	public boolean identicalTo(AvailabilityContext other)
	{
		return other != null && contexts.equals(other.contexts);
	}

	/** The contexts in both. */
	public AvailabilityContext intersection(AvailabilityContext other)
	{
		AvailabilityContext result = newInstance(this);
		if (other == null)
		{
			result.contexts.clear();
		}
		else
		{
			result.contexts.retainAll(other.contexts);
		}
		return result;
	}

	public String toString()
	{
		return String.join(",", contexts); //$NON-NLS-1$
	}
}
