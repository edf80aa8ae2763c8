// Stand-in for the toolkit's web application argument value (com.ibm.jsdt.eclipse.webapp.args),
// written from the calls of this tree: a value, whether it is deferred to deployment, and its data.
package com.ibm.jsdt.eclipse.webapp.args;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class ArgumentValue {

	private final String value;
	private final boolean defer;
	private final Map<String, Object> data = new LinkedHashMap<String, Object>();

	/** Reads the value kept under prefix.value, prefix.defer and prefix.data.KEY. */
	public ArgumentValue(Properties properties, String prefix) {
		value = properties.getProperty(prefix + "value", ""); //$NON-NLS-1$ //$NON-NLS-2$
		defer = Boolean.parseBoolean(properties.getProperty(prefix + "defer")); //$NON-NLS-1$
		for (String key : properties.stringPropertyNames()) {
			if (key.startsWith(prefix + "data.")) { //$NON-NLS-1$
				data.put(key.substring(prefix.length() + 5), properties.getProperty(key));
			}
		}
	}

	/** Writes the value back under the same keys. */
	public void store(Properties properties, String prefix) {
		properties.setProperty(prefix + "value", value); //$NON-NLS-1$
		properties.setProperty(prefix + "defer", Boolean.toString(defer)); //$NON-NLS-1$
		for (Map.Entry<String, Object> entry : data.entrySet()) {
			properties.setProperty(prefix + "data." + entry.getKey(), String.valueOf(entry.getValue())); //$NON-NLS-1$
		}
	}

	public String getValue() {
		return value;
	}

	/** True when the value is asked for at deployment. */
	public boolean getDefer() {
		return defer;
	}

	public Map<String, Object> getData() {
		return data;
	}
}
