// Stand-in for a class of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.eclipse.main.bbp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * The state of a fix project: the base version and project it fixes, its ancestor projects (with
 * their unique ids) and, per component, the original version, project and variable names. Kept
 * as a properties file (.settings/com.ibm.bbp.sdk.core.fixpack.info).
 */
public class BBPFixPackConfiguration
{
	private String baseVersion;
	private String originalProject;
	private final List<String> ancestorList = new ArrayList<String>();
	private final Map<String, String> ancestorUniqueIdMap = new LinkedHashMap<String, String>();
	private final Map<String, String> originalComponentVersionMap = new LinkedHashMap<String, String>();
	private final Map<String, String> originalComponentProjectMap = new LinkedHashMap<String, String>();
	private final Map<String, List<String>> originalVariablesMap = new LinkedHashMap<String, List<String>>();

	public String getBaseVersion() { return baseVersion; }
	public void setBaseVersion(String baseVersion) { this.baseVersion = baseVersion; }
	public String getOriginalProject() { return originalProject; }
	public void setOriginalProject(String originalProject) { this.originalProject = originalProject; }
	public List<String> getAncestorList() { return ancestorList; }
	public Map<String, String> getAncestorUniqueIdMap() { return ancestorUniqueIdMap; }
	public Map<String, String> getOriginalComponentVersionMap() { return originalComponentVersionMap; }
	public Map<String, String> getOriginalComponentProjectMap() { return originalComponentProjectMap; }
	public Map<String, List<String>> getOriginalVariablesMap() { return originalVariablesMap; }

	/**
	 * Reads a configuration written by writeToFile.
	 */
	public static Object load(InputStream in)
	{
		BBPFixPackConfiguration config = new BBPFixPackConfiguration();
		Properties p = new Properties();
		try
		{
			try
			{
				p.load(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			return null;
		}
		config.baseVersion = p.getProperty("baseVersion"); //$NON-NLS-1$
		config.originalProject = p.getProperty("originalProject"); //$NON-NLS-1$
		for (int i = 0; p.getProperty("ancestor." + i) != null; i++) //$NON-NLS-1$
		{
			config.ancestorList.add(p.getProperty("ancestor." + i)); //$NON-NLS-1$
		}
		for (String key : new TreeSet<String>(p.stringPropertyNames()))
		{
			String value = p.getProperty(key);
			if (key.startsWith("ancestorId.")) //$NON-NLS-1$
			{
				config.ancestorUniqueIdMap.put(key.substring(11), value);
			}
			else if (key.startsWith("componentVersion.")) //$NON-NLS-1$
			{
				config.originalComponentVersionMap.put(key.substring(17), value);
			}
			else if (key.startsWith("componentProject.")) //$NON-NLS-1$
			{
				config.originalComponentProjectMap.put(key.substring(17), value);
			}
			else if (key.startsWith("variables.")) //$NON-NLS-1$
			{
				config.originalVariablesMap.put(key.substring(10), value.length() == 0 ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(value.split(",")))); //$NON-NLS-1$
			}
		}
		return config;
	}

	/**
	 * Writes the configuration into file (created when missing).
	 */
	public void writeToFile(IFile file) throws CoreException
	{
		Properties p = new Properties();
		if (baseVersion != null) p.setProperty("baseVersion", baseVersion); //$NON-NLS-1$
		if (originalProject != null) p.setProperty("originalProject", originalProject); //$NON-NLS-1$
		for (int i = 0; i < ancestorList.size(); i++)
		{
			p.setProperty("ancestor." + i, ancestorList.get(i)); //$NON-NLS-1$
		}
		for (Map.Entry<String, String> e : ancestorUniqueIdMap.entrySet()) p.setProperty("ancestorId." + e.getKey(), String.valueOf(e.getValue())); //$NON-NLS-1$
		for (Map.Entry<String, String> e : originalComponentVersionMap.entrySet()) p.setProperty("componentVersion." + e.getKey(), String.valueOf(e.getValue())); //$NON-NLS-1$
		for (Map.Entry<String, String> e : originalComponentProjectMap.entrySet()) p.setProperty("componentProject." + e.getKey(), String.valueOf(e.getValue())); //$NON-NLS-1$
		for (Map.Entry<String, List<String>> e : originalVariablesMap.entrySet()) p.setProperty("variables." + e.getKey(), String.join(",", e.getValue())); //$NON-NLS-1$ //$NON-NLS-2$
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			p.store(out, "fix pack configuration"); //$NON-NLS-1$
		}
		catch (IOException e)
		{
			throw new CoreException(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR, "com.ibm.jsdt.eclipse.main", e.getMessage(), e)); //$NON-NLS-1$
		}
		if (file.exists())
		{
			file.setContents(new ByteArrayInputStream(out.toByteArray()), true, false, null);
		}
		else
		{
			file.create(new ByteArrayInputStream(out.toByteArray()), true, null);
		}
	}
}
