// Stand-in for the toolkit's PHP application configuration (com.ibm.jsdt.eclipse.phpapp), written
// from the calls of this tree: the variables of the application, each a value with its data map
// (variable_id, busAddress, variable_source_value_for_bbp ...). See util.Utils for the state file.
package com.ibm.jsdt.eclipse.phpapp;

import com.ibm.jsdt.eclipse.main.models.ConfigurableValueImpl;

import java.util.LinkedHashSet;
import java.util.Set;

public class Configuration {

	private final Set<ConfigurableValueImpl> variables = new LinkedHashSet<ConfigurableValueImpl>();

	public Set<ConfigurableValueImpl> getVariables() {
		return variables;
	}
}
