// Stand-in for the toolkit's Domino application configuration (com.ibm.jsdt.eclipse.dominoapp),
// written from the calls of this tree. It is kept in the project's state file (see DominoUtils):
//   <dominoConfiguration servletMode="false">
//     <externalFilesInstallLocation name="VAR" value="/path" defer="true"/>
//     <externalFile>file</externalFile>
//     <group name="Admins" type="0" category="" description="" internetAddress="" resolveInternetAddress="false" mailDomain=""/>
//     <application path="apps/db.nsf" createClient="true">
//       <client name="" description="" icon="" iconSize="" sourceIcon=""/>
//       <aclEntry name="Admins" group="true" configure="true"/>
//     </application>
//   </dominoConfiguration>
// The group elements are the groups modified in the wizard.
package com.ibm.jsdt.eclipse.dominoapp;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.jsdt.eclipse.dominoapp.bbp.BBPDominoAppClientInfo;
import com.ibm.jsdt.eclipse.dominoapp.utils.DominoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DominoConfiguration {

	private boolean servletMode;
	private DominoStringVariable externalFilesInstallLocation;
	private final List<String> externalDirFiles = new ArrayList<String>();
	private Map<String, DominoGroup> modifiedGroups;
	private final List<DominoApplication> selectedApps = new ArrayList<DominoApplication>();

	/** Reads the configuration from the state file. */
	public static DominoConfiguration deserialize(File stateFile, File userProgramsDir) throws Exception {
		return read(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stateFile));
	}

	/** Builds the configuration from a parsed state document. */
	public static DominoConfiguration read(Document document) {
		DominoConfiguration config = new DominoConfiguration();
		Element root = document.getDocumentElement();
		config.servletMode = Boolean.parseBoolean(root.getAttribute("servletMode")); //$NON-NLS-1$
		for (Element e : children(root, "externalFilesInstallLocation")) { //$NON-NLS-1$
			config.externalFilesInstallLocation = new DominoStringVariable(e.getAttribute("name"), e.getAttribute("value"), //$NON-NLS-1$ //$NON-NLS-2$
					Boolean.parseBoolean(e.getAttribute("defer"))); //$NON-NLS-1$
		}
		for (Element e : children(root, "externalFile")) { //$NON-NLS-1$
			config.externalDirFiles.add(e.getTextContent());
		}
		for (Element e : children(root, "group")) { //$NON-NLS-1$
			if (config.modifiedGroups == null) {
				config.modifiedGroups = new LinkedHashMap<String, DominoGroup>();
			}
			DominoGroup group = new DominoGroup(e.getAttribute("name")); //$NON-NLS-1$
			try {
				group.setType(Integer.parseInt(e.getAttribute("type"))); //$NON-NLS-1$
			} catch (NumberFormatException x) {
				group.setType(0);
			}
			group.setCategory(e.getAttribute("category")); //$NON-NLS-1$
			group.setDescription(e.getAttribute("description")); //$NON-NLS-1$
			group.setInternetAddress(e.getAttribute("internetAddress")); //$NON-NLS-1$
			group.setResolveInternetAddress(Boolean.parseBoolean(e.getAttribute("resolveInternetAddress"))); //$NON-NLS-1$
			group.setMailDomain(e.getAttribute("mailDomain")); //$NON-NLS-1$
			config.modifiedGroups.put(group.getName().toLowerCase(), group);
		}
		for (Element e : children(root, "application")) { //$NON-NLS-1$
			DominoApplication app = new DominoApplication(e.getAttribute("path")); //$NON-NLS-1$
			app.setCreateBBPClient(Boolean.parseBoolean(e.getAttribute("createClient"))); //$NON-NLS-1$
			for (Element c : children(e, "client")) { //$NON-NLS-1$
				app.setBbpDominoAppClientInfo(new BBPDominoAppClientInfo(c.getAttribute("name"), c.getAttribute("description"), //$NON-NLS-1$ //$NON-NLS-2$
						c.getAttribute("icon"), c.getAttribute("iconSize"), c.getAttribute("sourceIcon"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			for (Element a : children(e, "aclEntry")) { //$NON-NLS-1$
				String name = a.getAttribute("name"); //$NON-NLS-1$
				DominoAclObject object = null;
				if (Boolean.parseBoolean(a.getAttribute("group"))) { //$NON-NLS-1$
					String key = DominoUtils.getGroupNameNormalized(name).toLowerCase();
					object = config.modifiedGroups != null && config.modifiedGroups.containsKey(key) ? config.modifiedGroups.get(key) : new DominoGroup(name);
					app.getAclGroupEntries().add(new ACLEntry(object));
					if (Boolean.parseBoolean(a.getAttribute("configure"))) { //$NON-NLS-1$
						app.getAclGroupEntriesToConfigure().add(new ACLEntry(object));
					}
				}
			}
			config.selectedApps.add(app);
		}
		return config;
	}

	/** Writes the configuration into a new state document. */
	public Document write() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = document.createElement("dominoConfiguration"); //$NON-NLS-1$
		document.appendChild(root);
		root.setAttribute("servletMode", Boolean.toString(servletMode)); //$NON-NLS-1$
		if (externalFilesInstallLocation != null) {
			Element e = add(root, "externalFilesInstallLocation"); //$NON-NLS-1$
			e.setAttribute("name", externalFilesInstallLocation.getName()); //$NON-NLS-1$
			e.setAttribute("value", value(externalFilesInstallLocation.getUserValue())); //$NON-NLS-1$
			e.setAttribute("defer", Boolean.toString(externalFilesInstallLocation.getDefer())); //$NON-NLS-1$
		}
		for (String file : externalDirFiles) {
			add(root, "externalFile").setTextContent(file); //$NON-NLS-1$
		}
		if (modifiedGroups != null) {
			for (DominoGroup group : modifiedGroups.values()) {
				Element e = add(root, "group"); //$NON-NLS-1$
				e.setAttribute("name", group.getName()); //$NON-NLS-1$
				e.setAttribute("type", Integer.toString(group.getType())); //$NON-NLS-1$
				e.setAttribute("category", value(group.getCategory())); //$NON-NLS-1$
				e.setAttribute("description", value(group.getDescription())); //$NON-NLS-1$
				e.setAttribute("internetAddress", value(group.getInternetAddress())); //$NON-NLS-1$
				e.setAttribute("resolveInternetAddress", Boolean.toString(group.getResolveInternetAddress())); //$NON-NLS-1$
				e.setAttribute("mailDomain", value(group.getMailDomain())); //$NON-NLS-1$
			}
		}
		for (DominoApplication app : selectedApps) {
			Element e = add(root, "application"); //$NON-NLS-1$
			e.setAttribute("path", app.getFinalPath()); //$NON-NLS-1$
			e.setAttribute("createClient", Boolean.toString(app.isCreateBBPClient())); //$NON-NLS-1$
			BBPDominoAppClientInfo client = app.getBbpDominoAppClientInfo();
			if (client != null) {
				Element c = add(e, "client"); //$NON-NLS-1$
				c.setAttribute("name", value(client.getName())); //$NON-NLS-1$
				c.setAttribute("description", value(client.getDescription())); //$NON-NLS-1$
				c.setAttribute("icon", value(client.getIcon())); //$NON-NLS-1$
				c.setAttribute("iconSize", value(client.getIconSize())); //$NON-NLS-1$
				c.setAttribute("sourceIcon", value(client.getSourceIconFile())); //$NON-NLS-1$
			}
			for (ACLEntry entry : app.getAclGroupEntries()) {
				Element a = add(e, "aclEntry"); //$NON-NLS-1$
				a.setAttribute("name", entry.getName()); //$NON-NLS-1$
				a.setAttribute("group", Boolean.toString(entry.getAclObject() instanceof DominoGroup)); //$NON-NLS-1$
				boolean configure = false;
				for (ACLEntry c : app.getAclGroupEntriesToConfigure()) {
					configure |= c.getName().equalsIgnoreCase(entry.getName());
				}
				a.setAttribute("configure", Boolean.toString(configure)); //$NON-NLS-1$
			}
		}
		return document;
	}

	/** Writes the configuration to the state file; a failure is logged. */
	public void serialize(File stateFile) {
		try {
			OutputStream out = new FileOutputStream(stateFile);
			try {
				out.write(DominoUtils.store(this).getBytes("UTF-8")); //$NON-NLS-1$
			} finally {
				out.close();
			}
		} catch (Exception e) {
			BBPCorePlugin.getDefault().logException(e);
		}
	}

	public boolean isServletMode() {
		return servletMode;
	}

	public DominoStringVariable getExternalFilesInstallLocation() {
		return externalFilesInstallLocation;
	}

	public List<String> getExternalDirFiles() {
		return externalDirFiles;
	}

	/** Groups changed in the wizard keyed by lower-case name, or null if none were changed. */
	public Map<String, DominoGroup> getModifiedGroups() {
		return modifiedGroups;
	}

	public void setModifiedGroups(Map<String, DominoGroup> modifiedGroups) {
		this.modifiedGroups = modifiedGroups;
	}

	public List<DominoApplication> getSelectedApps() {
		return selectedApps;
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element && node.getNodeName().equals(name)) {
				list.add((Element) node);
			}
		}
		return list;
	}

	private static Element add(Element parent, String name) {
		Element e = parent.getOwnerDocument().createElement(name);
		parent.appendChild(e);
		return e;
	}

	private static String value(String s) {
		return s == null ? "" : s; //$NON-NLS-1$
	}
}
