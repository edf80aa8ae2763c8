// Stand-in for the toolkit's PHP application utilities (com.ibm.jsdt.eclipse.phpapp.util), written
// from the calls of this tree. The configuration is kept in the project's state file, an XML
// properties document with the keys variable.<n>.data.KEY.
package com.ibm.jsdt.eclipse.phpapp.util;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.jsdt.eclipse.main.models.ConfigurableValueImpl;
import com.ibm.jsdt.eclipse.phpapp.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

public class Utils {

	/** Name of the state file in the root of a PHP application project. */
	public static final String STATE_FILE = "phpAppState.xml"; //$NON-NLS-1$

	public static File getStateFile(File projectDir) {
		return new File(projectDir, STATE_FILE);
	}

	public static Configuration deserialize(File stateFile) throws IOException {
		Properties properties = new Properties();
		InputStream in = new FileInputStream(stateFile);
		try {
			properties.loadFromXML(in);
		} finally {
			in.close();
		}
		Configuration configuration = new Configuration();
		for (int i = 0; hasVariable(properties, i); i++) {
			String prefix = "variable." + i + ".data."; //$NON-NLS-1$ //$NON-NLS-2$
			ConfigurableValueImpl variable = new ConfigurableValueImpl();
			for (String key : properties.stringPropertyNames()) {
				if (key.startsWith(prefix)) {
					variable.getData().put(key.substring(prefix.length()), properties.getProperty(key));
				}
			}
			configuration.getVariables().add(variable);
		}
		return configuration;
	}

	/** Writes the configuration to the state file; a failure is logged. */
	public static void serialize(File stateFile, Configuration configuration) {
		Properties properties = new Properties();
		int i = 0;
		for (ConfigurableValueImpl variable : configuration.getVariables()) {
			for (Map.Entry<String, Object> entry : variable.getData().entrySet()) {
				properties.setProperty("variable." + i + ".data." + entry.getKey(), String.valueOf(entry.getValue())); //$NON-NLS-1$ //$NON-NLS-2$
			}
			i++;
		}
		try {
			OutputStream out = new FileOutputStream(stateFile);
			try {
				properties.storeToXML(out, null, "UTF-8"); //$NON-NLS-1$
			} finally {
				out.close();
			}
		} catch (IOException e) {
			BBPCorePlugin.getDefault().logException(e);
		}
	}

	private static boolean hasVariable(Properties properties, int i) {
		String prefix = "variable." + i + ".data."; //$NON-NLS-1$ //$NON-NLS-2$
		for (String key : properties.stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}
}
