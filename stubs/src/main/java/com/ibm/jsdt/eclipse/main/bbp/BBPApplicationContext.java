// Stand-in for a class of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.eclipse.main.bbp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What component wizards need to know about the application they work in: its toolkit UUID,
 * project, default locale, whether it is a fix project, and its components' titles, contexts and
 * which of them provide an installation location.
 */
public class BBPApplicationContext
{
	private String toolkitUUID;
	private String bbpProjectName;
	private String defaultLocale;
	private boolean fixPackProject;
	private final Map<String, String> componentTitleMap = new HashMap<String, String>();
	private final Map<String, List<String>> componentContextMap = new HashMap<String, List<String>>();
	private final List<String> providesInstallationLocationList = new ArrayList<String>();

	public String getToolkitUUID() { return toolkitUUID; }
	public void setToolkitUUID(String toolkitUUID) { this.toolkitUUID = toolkitUUID; }
	public String getBbpProjectName() { return bbpProjectName; }
	public void setBbpProjectName(String bbpProjectName) { this.bbpProjectName = bbpProjectName; }
	public void setDefaultLocale(String defaultLocale) { this.defaultLocale = defaultLocale; }
	public void setFixPackProject(boolean fixPackProject) { this.fixPackProject = fixPackProject; }
	public Map<String, String> getComponentTitleMap() { return componentTitleMap; }
	public Map<String, List<String>> getComponentContextMap() { return componentContextMap; }
	public List<String> getProvidesInstallationLocationList() { return providesInstallationLocationList; }
}
