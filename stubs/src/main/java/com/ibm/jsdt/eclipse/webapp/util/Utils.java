// Stand-in for the toolkit's web application utilities (com.ibm.jsdt.eclipse.webapp.util), written
// from the calls of this tree: the state file and the text form of a configuration.
package com.ibm.jsdt.eclipse.webapp.util;

import com.ibm.jsdt.eclipse.webapp.configuration.Configuration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class Utils {

	/** Name of the state file in the root of a web application project. */
	public static final String STATE_FILE = "webAppState.xml"; //$NON-NLS-1$

	public static File getStateFile(File projectDir) {
		return new File(projectDir, STATE_FILE);
	}

	public static String store(Configuration configuration) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		configuration.toProperties().storeToXML(out, null, "UTF-8"); //$NON-NLS-1$
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	public static Object load(String xml) throws IOException {
		Properties properties = new Properties();
		properties.loadFromXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		return new Configuration(properties);
	}
}
