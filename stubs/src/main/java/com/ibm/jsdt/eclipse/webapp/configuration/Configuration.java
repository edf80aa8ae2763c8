// Stand-in for the toolkit's web application configuration (com.ibm.jsdt.eclipse.webapp.configuration),
// written from the calls of this tree. It is kept in the project's state file (see
// com.ibm.jsdt.eclipse.webapp.util.Utils) as an XML properties document with the keys
// webServer.{required,port,sslPort}.{value,defer,data.KEY} and variable.<n>.{value,defer,data.KEY}.
package com.ibm.jsdt.eclipse.webapp.configuration;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.jsdt.eclipse.webapp.args.ArgumentValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Configuration {

	private final WebServerSettings webServerSettings;
	private final List<ArgumentValue> variables = new ArrayList<ArgumentValue>();

	public Configuration(Properties properties) {
		webServerSettings = new WebServerSettings(properties);
		for (int i = 0; properties.getProperty("variable." + i + ".value") != null; i++) { //$NON-NLS-1$ //$NON-NLS-2$
			variables.add(new ArgumentValue(properties, "variable." + i + ".")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/** Reads the configuration from the state file; the second argument names the user programs directory. */
	public static Configuration deserialize(File stateFile, File userProgramsDir) throws IOException {
		Properties properties = new Properties();
		InputStream in = new FileInputStream(stateFile);
		try {
			properties.loadFromXML(in);
		} finally {
			in.close();
		}
		return new Configuration(properties);
	}

	public Properties toProperties() {
		Properties properties = new Properties();
		webServerSettings.store(properties);
		for (int i = 0; i < variables.size(); i++) {
			variables.get(i).store(properties, "variable." + i + "."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return properties;
	}

	/** Writes the configuration to the state file; a failure is logged. */
	public void serialize(File stateFile) {
		try {
			OutputStream out = new FileOutputStream(stateFile);
			try {
				toProperties().storeToXML(out, null, "UTF-8"); //$NON-NLS-1$
			} finally {
				out.close();
			}
		} catch (IOException e) {
			BBPCorePlugin.getDefault().logException(e);
		}
	}

	public WebServerSettings getWebServerSettings() {
		return webServerSettings;
	}

	/** The variables the application had before the wizard last ran. */
	public List<ArgumentValue> getPreviouslyExistingVariablesList() {
		return variables;
	}

	/** The variable_id of each previously existing variable that has one. */
	public List<String> getPreviouslyExistingVariableNamesList() {
		List<String> names = new ArrayList<String>();
		for (ArgumentValue variable : variables) {
			Object id = variable.getData().get("variable_id"); //$NON-NLS-1$
			if (id != null) {
				names.add(id.toString());
			}
		}
		return names;
	}
}
