// Stand-in for the toolkit's database application project information (com.ibm.jsdt.eclipse.dbapp),
// written from the calls of this tree. It is read from the project's state file (see DbAppUtils),
// an XML properties document with the keys databaseType (mysql, db2luw or db2400) and
// variable.<n>.data.KEY for the string variables of the SQL scripts (variable_id among them).
package com.ibm.jsdt.eclipse.dbapp;

import com.ibm.jsdt.eclipse.main.models.ConfigurableValueImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Properties;

public class DatabaseProjectInfo {

	private final String databaseType;
	private final LinkedHashMap<String, ConfigurableValueImpl> dbAppStringVariables = new LinkedHashMap<String, ConfigurableValueImpl>();

	public DatabaseProjectInfo(File stateFile) throws IOException {
		Properties properties = new Properties();
		InputStream in = new FileInputStream(stateFile);
		try {
			properties.loadFromXML(in);
		} finally {
			in.close();
		}
		databaseType = properties.getProperty("databaseType", ""); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; properties.getProperty("variable." + i + ".data.variable_id") != null; i++) { //$NON-NLS-1$ //$NON-NLS-2$
			String prefix = "variable." + i + ".data."; //$NON-NLS-1$ //$NON-NLS-2$
			ConfigurableValueImpl variable = new ConfigurableValueImpl();
			for (String key : properties.stringPropertyNames()) {
				if (key.startsWith(prefix)) {
					variable.getData().put(key.substring(prefix.length()), properties.getProperty(key));
				}
			}
			dbAppStringVariables.put(properties.getProperty(prefix + "variable_id"), variable); //$NON-NLS-1$
		}
	}

	public String getDatabaseType() {
		return databaseType;
	}

	/** The string variables keyed by their variable_id, in file order. */
	public LinkedHashMap<String, ConfigurableValueImpl> getDbAppStringVariables() {
		return dbAppStringVariables;
	}
}
