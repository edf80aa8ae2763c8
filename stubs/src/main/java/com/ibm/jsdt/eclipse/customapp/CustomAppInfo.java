// Stand-in for the toolkit's custom application configuration (com.ibm.jsdt.eclipse.customapp),
// written from the calls of this tree. The configuration lives in the project's state file (see
// CustomAppUtils) as an XML properties document:
//   mainProgram.type, imageDirectoryPath, hasInstallationImage, responseFilePath, hasResponseFile,
//   installLocation.fixedPath, installLocation.variableName,
//   modifiableVariableScript.enabled|pathType|component|scriptPath|arguments,
//   variable.<n>.name, variable.<n>.required, variable.<n>.data.<key>, variable.<n>.flag.<key> (Boolean data),
//   port.<n>.<field> (see CustomAppBBPPortProvider).
package com.ibm.jsdt.eclipse.customapp;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.jsdt.eclipse.customapp.bbp.ports.CustomAppBBPPortProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class CustomAppInfo {

	private final Properties properties;
	private final List<CustomAppVariable> variables = new ArrayList<CustomAppVariable>();
	private final CustomAppBBPPortProvider portProvider;

	CustomAppInfo(Properties properties) {
		this.properties = properties;
		for (int i = 0; properties.getProperty("variable." + i + ".name") != null; i++) { //$NON-NLS-1$ //$NON-NLS-2$
			String prefix = "variable." + i + "."; //$NON-NLS-1$ //$NON-NLS-2$
			CustomAppVariable variable = new CustomAppVariable(properties.getProperty(prefix + "name"), //$NON-NLS-1$
					Boolean.parseBoolean(properties.getProperty(prefix + "required"))); //$NON-NLS-1$
			for (String key : properties.stringPropertyNames()) {
				if (key.startsWith(prefix + "data.")) { //$NON-NLS-1$
					variable.getData().put(key.substring(prefix.length() + 5), properties.getProperty(key));
				} else if (key.startsWith(prefix + "flag.")) { //$NON-NLS-1$
					variable.getData().put(key.substring(prefix.length() + 5), Boolean.valueOf(properties.getProperty(key)));
				}
			}
			variables.add(variable);
		}
		portProvider = new CustomAppBBPPortProvider(properties);
	}

	/**
	 * Reads the configuration from the state file. The user programs directory is where the
	 * application's programs are kept; the state file names them relative to the project.
	 */
	public static CustomAppInfo deserialize(File stateFile, File userProgramsDir) throws Exception {
		Properties properties = new Properties();
		InputStream in = new FileInputStream(stateFile);
		try {
			properties.loadFromXML(in);
		} finally {
			in.close();
		}
		return new CustomAppInfo(properties);
	}

	/** Writes the configuration, with its variables and ports as they are now, to the file. */
	public void serialize(File stateFile) {
		try {
			stateFile.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(stateFile);
			try {
				toProperties().storeToXML(out, null, "UTF-8"); //$NON-NLS-1$
			} finally {
				out.close();
			}
		} catch (Exception e) {
			BBPCorePlugin.getDefault().logException(e);
		}
	}

	Properties toProperties() {
		Properties out = new Properties();
		for (String key : properties.stringPropertyNames()) {
			if (!key.startsWith("variable.") && !key.startsWith("port.")) { //$NON-NLS-1$ //$NON-NLS-2$
				out.setProperty(key, properties.getProperty(key));
			}
		}
		for (int i = 0; i < variables.size(); i++) {
			CustomAppVariable variable = variables.get(i);
			String prefix = "variable." + i + "."; //$NON-NLS-1$ //$NON-NLS-2$
			out.setProperty(prefix + "name", variable.getName()); //$NON-NLS-1$
			out.setProperty(prefix + "required", Boolean.toString(variable.getRequired())); //$NON-NLS-1$
			for (Map.Entry<String, Object> entry : variable.getData().entrySet()) {
				String kind = entry.getValue() instanceof Boolean ? "flag." : "data."; //$NON-NLS-1$ //$NON-NLS-2$
				out.setProperty(prefix + kind + entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		portProvider.store(out);
		return out;
	}

	public CustomAppProgram getMainProgram() {
		return new CustomAppProgram(properties.getProperty("mainProgram.type")); //$NON-NLS-1$
	}

	public String getImageDirectoryPath() {
		return properties.getProperty("imageDirectoryPath", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean getHasInstallationImage() {
		return Boolean.parseBoolean(properties.getProperty("hasInstallationImage")); //$NON-NLS-1$
	}

	public String getResponseFilePath() {
		return properties.getProperty("responseFilePath", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean getHasResponseFile() {
		return Boolean.parseBoolean(properties.getProperty("hasResponseFile")); //$NON-NLS-1$
	}

	/** The fixed installation path, or null when the location comes from a variable. */
	public String getInstallLocationFixedPath() {
		return properties.getProperty("installLocation.fixedPath"); //$NON-NLS-1$
	}

	public String getInstallLocationVariableName() {
		return properties.getProperty("installLocation.variableName"); //$NON-NLS-1$
	}

	public List<CustomAppVariable> getCustomAppVariables() {
		return variables;
	}

	public List<String> getCustomAppVariableNames() {
		List<String> names = new ArrayList<String>();
		for (CustomAppVariable variable : variables) {
			names.add(variable.getName());
		}
		return names;
	}

	public CustomAppBBPPortProvider getPortProvider() {
		return portProvider;
	}

	public boolean isModifiableVariableScriptEnabled() {
		return Boolean.parseBoolean(properties.getProperty("modifiableVariableScript.enabled")); //$NON-NLS-1$
	}

	public String getModifiableVariablePathType() {
		return properties.getProperty("modifiableVariableScript.pathType", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getModifiableVariableComponent() {
		return properties.getProperty("modifiableVariableScript.component", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getModifiableVariableScriptPath() {
		return properties.getProperty("modifiableVariableScript.scriptPath", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getModifiableVariableArguments() {
		return properties.getProperty("modifiableVariableScript.arguments", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
