package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;

/**
 * A read-only cache for ServerAppPort entries.
 * Only read queries are exposed; cached entries are marked read-only.
 */
public class ServerAppPortCache {
	
	public static final String COPYRIGHT = 
		"Licensed Materials - Property of IBM " + 
		"(C) COPYRIGHT 2008, 2008 All Rights Reserved. " +
		"US Government Users restricted Rights -  Use, Duplication or " +
		"Disclosure restricted by GSA ADP Schedule Contract with " +
		"IBM Corp.";

	/**
	 * A single, eagerly created instance backs all the static queries.
	 */
	private static ServerAppPortCache _instance = new ServerAppPortCache();
	
	/**
	 * Find a ServerAppPort object within the cached list based on its name.
	 * 
	 * @param portName -- a string according the naming restrictions for ServerAppPort names.
	 * @return a ServerAppPort instance representing the found ServerAppPort object.
	 * Returns null if an ServerAppPort object is not found
	 * @throws BBP exception
	 */
	public static ServerAppPort findServerAppPort(String portName) throws BBPException {		
		ServerAppPort[] list = _instance.listCache();
				
		if ((list != null) && (portName != null)) {
			for (ServerAppPort port: list) {
				// Names match exactly and case-sensitively, and the first match in list order is
				// returned.
				if (port.getPortname().equals(portName)) {
					return port;
				}
			}
		}
		return null;
	}
	
	public static ServerAppPort findServerAppPort(int portNum, ServerAppPort.Protocol protocol) throws BBPException {
		ServerAppPort[] list = _instance.listCache();
		
		if ( (list != null) && (protocol != null) ) {
			for (ServerAppPort port: list) {
				// Both range ends are inclusive. If ranges overlap, the first port in list order
				// wins.
				if (port.getPortRangeFirst() <= portNum &&
						port.getPortRangeLast() >= portNum &&
						protocol.equals(port.getProtocol()) )
					return port;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns a copy of the list of all ServerAppPort objects currently available within the
	 * currently selected repository.
	 * @return array of all currently selected ServerAppPort objects.
	 * @throws BBPException 
	 */
	public static ServerAppPort[] listPorts() throws BBPException {
		ServerAppPort[] list = _instance.listCache();
		if (list == null) return null;
		
		ServerAppPort[] copy = new ServerAppPort[list.length];
		// This is a shallow copy: callers may reorder the array, but its elements are the same
		// shared read-only ports.
		for (int i=0; i < list.length; i++) copy[i] = list[i];
		return copy;
	}
	
	
	/**
	 * Private constructor
	 */
	private ServerAppPortCache() {
		super();
	}
	
	//
	// methods dealing with the cache
	//
	
	private ServerAppPort[] _list = null;
	
	private Object _repositoryChangeId = null;
	
	/**
	 * Synchronized so that the check, the reload and both field updates happen as one unit for
	 * concurrent callers.
	 */
	private synchronized ServerAppPort[] listCache() throws BBPException {
		// Any failure while comparing change ids is swallowed and leads to a reload. A second
		// failure at the reload then propagates.
		try {
			// reuse the cached list while the repository is unchanged
			if ((_repositoryChangeId != null) && _repositoryChangeId.equals(RepositoryUtils.getChangeId())) 
				return _list;
		}
		catch (Throwable t) {}
		
		// The change id is taken before listing, so if the repository changes during the listing,
		// the next call sees a new id and reloads.
		Object changeId = RepositoryUtils.getChangeId();
		_list = ServerAppPort.listPorts();
		_repositoryChangeId = changeId;
		
		// The cached objects are shared by every caller, so marking them read-only makes setters
		// on them no-ops instead of altering the cache.
		if (_list != null) for (ServerAppPort sap: _list) sap.markReadonly();
		return _list;
	}		

}
