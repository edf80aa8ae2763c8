/*
 * Reads and writes one key straight in its Properties bundle, returning an empty string when the
 * key is absent.
 */
package com.ibm.bbp.sdk.models;

import java.util.Properties;

public class NodelessPropertiesModel extends PropertiesModel {

	private static final String copyright = "(C) Copyright Example Co. 2009.";
	
	public NodelessPropertiesModel(Properties bundle, String propertyKey) {
		super(bundle, propertyKey);
	}
	
	@Override
	protected Object doGetValue() {
		String value = getBundle().getProperty(getPropertyKey());
		if (value == null) {
			value = "";
		}
		return value;
	}
	
	/**
	 * Unlike the parent, no DOM node is touched and nothing is attached or detached.
	 */
	@Override
	protected void doSetValue(Object value) {
		getBundle().setProperty(getPropertyKey(), value.toString());
	}
	
	public boolean isNodelessModel() {
		return true;
	}

}
