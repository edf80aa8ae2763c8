// Stand-in for the toolkit's Domino application utilities (com.ibm.jsdt.eclipse.dominoapp.utils),
// written from the calls of this tree.
package com.ibm.jsdt.eclipse.dominoapp.utils;

import com.ibm.jsdt.eclipse.dominoapp.ACLEntry;
import com.ibm.jsdt.eclipse.dominoapp.DominoApplication;
import com.ibm.jsdt.eclipse.dominoapp.DominoConfiguration;
import com.ibm.jsdt.eclipse.dominoapp.DominoGroup;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class DominoUtils {

	/** Name of the state file in the root of a Domino application project. */
	private static final String STATE_FILE = "dominoAppState.xml"; //$NON-NLS-1$

	public static File getStateFile(File projectDir) {
		return new File(projectDir, STATE_FILE);
	}

	/** Returns the XML text of the configuration, as it is written to the state file. */
	public static String store(DominoConfiguration configuration) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(configuration.write()), new StreamResult(writer));
		return writer.toString();
	}

	/** Reads a configuration from the XML text that store returns. */
	public static Object load(String xml) throws Exception {
		return DominoConfiguration.read(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
	}

	/**
	 * Returns the user groups that the configuration sets up in the access control lists of its
	 * databases, keyed by their normalized names.
	 */
	public static Map<String, DominoGroup> getUserGroupsFromConfiguration(DominoConfiguration configuration) {
		Map<String, DominoGroup> groups = new LinkedHashMap<String, DominoGroup>();
		for (DominoApplication app : configuration.getSelectedApps()) {
			for (ACLEntry entry : app.getAclGroupEntriesToConfigure()) {
				if (entry.getAclObject() instanceof DominoGroup) {
					groups.put(getGroupNameNormalized(entry.getName()), (DominoGroup) entry.getAclObject());
				}
			}
		}
		return groups;
	}

	/**
	 * Returns the common name of a hierarchical Domino name: "CN=Sales/O=Acme" and "Sales/Acme"
	 * both give "Sales".
	 */
	public static String getGroupNameNormalized(String name) {
		String normalized = name.trim();
		int slash = normalized.indexOf('/');
		if (slash != -1) {
			normalized = normalized.substring(0, slash);
		}
		if (normalized.regionMatches(true, 0, "CN=", 0, 3)) { //$NON-NLS-1$
			normalized = normalized.substring(3);
		}
		return normalized;
	}
}
