// Stand-in for the toolkit's custom application variable (com.ibm.jsdt.eclipse.customapp), written
// from the calls of this tree: a named variable with its data map.
package com.ibm.jsdt.eclipse.customapp;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomAppVariable {

	private final String name;
	private final boolean required;
	private final Map<String, Object> data = new LinkedHashMap<String, Object>();

	public CustomAppVariable(String name, boolean required) {
		this.name = name;
		this.required = required;
	}

	public String getName() {
		return name;
	}

	public boolean getRequired() {
		return required;
	}

	/** Annotations of the variable, e.g. variable_label, wrapper_default, bbpModifiableAfterDeployment. */
	public Map<String, Object> getData() {
		return data;
	}
}
