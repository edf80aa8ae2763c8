// Stand-in for the toolkit's custom application utilities (com.ibm.jsdt.eclipse.customapp), written
// from the calls of this tree: the state file of a custom application project, and its text form.
package com.ibm.jsdt.eclipse.customapp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.eclipse.core.resources.IProject;

public class CustomAppUtils {

	/** Name of the state file in the root of a custom application project. */
	private static final String STATE_FILE = "customAppState.xml"; //$NON-NLS-1$

	public static File getStateFile(File projectDir) {
		return new File(projectDir, STATE_FILE);
	}

	public static File getStateFile(IProject project) {
		return getStateFile(project.getLocation().toFile());
	}

	/** Returns the XML text of the configuration, as it is written to the state file. */
	public static String store(CustomAppInfo info) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		info.toProperties().storeToXML(out, null, "UTF-8"); //$NON-NLS-1$
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Reads a configuration from the XML text that store returns. */
	public static Object load(String xml) throws IOException {
		Properties properties = new Properties();
		properties.loadFromXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		return new CustomAppInfo(properties);
	}
}
