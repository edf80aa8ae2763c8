/*
 * Groups NetFilterSet objects under a single interface name for connection filtering. add and
 * remove silently ignore sets whose isValid fails, logging a trace. add skips a set only when that
 * same instance is already held, while remove deletes the first held set that equals the given
 * one. isValid requires both a name and at least one set.
 */
package com.ibm.bbp.net.ibmi;

import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.Iterator;
import java.util.Vector;

/**
 * @class NetFilterInterface
 *
 * Define an interface to connection management
 */
public class NetFilterInterface {
	private static final String CLASS = NetFilterInterface.class.getName();
	private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net"); //$NON-NLS-1$

	/**
	 * getFilterSets hands out this same Vector, so changes a caller makes to it change this
	 * interface's sets.
	 */
	private final Vector<NetFilterSet> filterSets;

	private String interfaceName;

	protected NetFilterInterface()
	{
		filterSets = new Vector<NetFilterSet>();
	}

	protected void add(NetFilterSet filterSet) {
		String methodName = "add";  //$NON-NLS-1$
		if (! filterSet.isValid()) {
			netLogger.trace("ERROR: Network Server not valid" ,CLASS, methodName);  //$NON-NLS-1$
			return;
		}

		Iterator<NetFilterSet> iter = filterSets.iterator();
		boolean found = false;
		while (iter.hasNext() && !found) {
			// The comparison is by identity, so a distinct but equal set is added as another
			// entry.
			if (filterSet == iter.next()) {
				found = true;
			}
		}
		if (!found) {
			filterSets.add(filterSet);
		} else {
			netLogger.trace("Duplicate NetFilterSet found" ,CLASS, methodName);  //$NON-NLS-1$
		}
	}

	protected boolean equals(NetFilterInterface netFilterInterface) {
		// Two interfaces match by name alone, and two null names count as equal.
		return(interfaceName == null ? netFilterInterface.interfaceName == null : interfaceName.equals(netFilterInterface.interfaceName));
	}

	protected Vector getFilterSets() {
		return(this.filterSets);
	}

	protected String getInterfaceName() {
		return(this.interfaceName);
	}

	protected boolean isValid() {
		if (filterSets.isEmpty() || interfaceName == null) {
			return(false);
		}
		return true;
	}

	protected void remove(NetFilterSet filterSet) {
		String methodName = "remove"; //$NON-NLS-1$
		if (! filterSet.isValid()) {
			netLogger.trace("ERROR: Network Server not valid" ,CLASS, methodName);  //$NON-NLS-1$
			return;
		}

		Iterator<NetFilterSet> iter = filterSets.iterator();
		boolean found = false;
		while (iter.hasNext() && !found) {
			// Uses NetFilterSet's equals, removes the first match found and then stops scanning.
			if (filterSet.equals(iter.next())) {
				iter.remove();
				found = true;
			}
		}
		if (found) {
			netLogger.trace("NetFilterSet found and removed" ,CLASS, methodName);  //$NON-NLS-1$
		}
	}

	protected void setInterfaceName(String interfaceName) {
		this.interfaceName = interfaceName;
	}

}
