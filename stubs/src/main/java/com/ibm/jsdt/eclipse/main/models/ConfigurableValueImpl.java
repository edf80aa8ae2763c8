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

	public ConfigurableValueImpl()
	{
	}

	public ConfigurableValueImpl(String id, String value)
	{
		this.id = id;
		this.value = value;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	public Map<String, Object> getData() { return data; }
}
