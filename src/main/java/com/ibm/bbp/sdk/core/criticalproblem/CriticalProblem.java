package com.ibm.bbp.sdk.core.criticalproblem;

import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.Version;

/**
 * Base problem whose appliesTo accepts every object; subclasses narrow it. Two problems are equal
 * when their ids are equal.
 */
public class CriticalProblem<T> {

	private static final String copyright = "(C) Copyright IBM Corporation 2009.";

	/** Key for targets in the Data Map. */
	public static final String TARGETS_KEY = "TARGETS";
	/** Delimiter for targets in the Data Map. */
	public static final String TARGETS_DELIMITER = "\\|";
	/** Label for targets in the TARGETS string array. */
	public static final String BBP_TARGET = "bbp";
	/** Label for foundation targets in the TARGETS string array. */
	public static final String FOUNDATIONS_TARGET = "foundations";
	
	private String id;
	private String action;
	private String description;
	private String version;
	private boolean ignoreOnStartup;
	
	/**
	 * An additional set of key/value pairs stored with the problem.
	 */
	private Map<String, String> dataMap;

	public CriticalProblem() {
		// no-op
	}
	
	public CriticalProblem(String id, String action, String description, String version) {
		setId(id);
		setAction(action);
		setDescription(description);
		setVersion(version);
	}

	/**
	 * Every object is affected unless a subclass overrides this.
	 */
	public boolean appliesTo(T object) {
		return true;
	}

	/**
	 * @return id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @param version
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * @return version as an OSGi Version
	 */
	public Version getOsgiVersion() {
		// A new Version is parsed from the version string on every call, so a string that is not
		// in OSGi form fails here rather than in setVersion.
		return new Version(getVersion());
	}

	/**
	 * @return action
	 */
	public String getAction() {
		return action;
	}

	/**
	 * @param action
	 */
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * @return ignoreOnStartup
	 */
	public boolean getIgnoreOnStartup() {
		return ignoreOnStartup;
	}

	/**
	 * @param ignoreOnStartup
	 */
	public void setIgnoreOnStartup(boolean ignoreOnStartup) {
		this.ignoreOnStartup = ignoreOnStartup;
	}
	
	/**
	 * @return dataMap
	 */
	public Map<String,String> getDataMap() {
		// Created on first use so callers can put entries without a null check; after
		// setDataMap(null) the next call starts a fresh empty map.
		if (dataMap == null) {
			dataMap = new HashMap<String, String>();
		}
		return dataMap;
	}

	/**
	 * @param dataMap
	 */
	public void setDataMap(Map<String,String> dataMap) {
		this.dataMap = dataMap;
	}

	@Override
	public boolean equals(Object o) {
		boolean equals = false;
		if (o != null && o instanceof CriticalProblem) {
			// Only ids are compared, so problems that differ in version, action or description
			// still match, and List.indexOf finds an earlier problem by id alone.
			equals = ((CriticalProblem)o).getId().equals(this.getId());
		}		
		return equals;
	}
	
	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		return "id = " + id +
				" version = " + version + 
				" description = " + description + 
				" action = " + action + "\n";
	}
}
