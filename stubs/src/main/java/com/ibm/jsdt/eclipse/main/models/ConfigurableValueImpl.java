// Stand-in for a model class of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.eclipse.main.models;

import java.util.HashMap;
import java.util.Map;

/**
 * A configurable value of an application configuration: an id, a value and free data (such as
 * abstract_variable_type / abstract_variable_preset).
 */
public class ConfigurableValueImpl
{
	private String id;
	private String value;
	private final Map<String, Object> data = new HashMap<String, Object>();

	public String getId() { return id; }
	public String getValue() { return value; }
	public Map<String, Object> getData() { return data; }
}
