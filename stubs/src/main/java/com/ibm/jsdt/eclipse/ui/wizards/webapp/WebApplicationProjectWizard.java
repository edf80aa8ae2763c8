// Stand-in for the toolkit's Web Application project wizard (not available from any registry).
package com.ibm.jsdt.eclipse.ui.wizards.webapp;

import java.io.File;
import java.util.Properties;

import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.IBusMemberProvider;
import com.ibm.jsdt.eclipse.webapp.configuration.Configuration;
import com.ibm.jsdt.eclipse.webapp.util.Utils;
import com.ibm.jsdt.eclipse.ui.wizards.ApplicationProjectWizard;

/** Creates or updates the project of a Web Application component (see ApplicationProjectWizard). */
public class WebApplicationProjectWizard extends ApplicationProjectWizard<Configuration>
{
	public WebApplicationProjectWizard(String projectName, ComponentIntegrationBus bus, IBusMemberProvider component)
	{
		super(projectName, bus, component);
	}

	public WebApplicationProjectWizard(String projectName, String componentId, ComponentIntegrationBus bus, IBusMemberProvider component, boolean createNewProject)
	{
		super(projectName, componentId, bus, component, createNewProject);
	}

	protected String getTypeName()
	{
		return "Web Application"; //$NON-NLS-1$
	}

	protected File getStateFile(File projectDir)
	{
		return Utils.getStateFile(projectDir);
	}

	protected Configuration readConfiguration(File stateFile, File projectDir) throws Exception
	{
		return Configuration.deserialize(stateFile, new File(projectDir, "userPrograms"));
	}

	protected void writeConfiguration(Configuration configuration, File stateFile) throws Exception
	{
		configuration.serialize(stateFile);
	}

	protected Configuration newConfiguration(File projectDir) throws Exception
	{
		return new Configuration(new Properties());
	}

	/** Whether the full wizard shows its includeProfileBrowse step (kept for the detailed pages). */
	public void setIncludeProfileBrowse(boolean includeProfileBrowse)
	{
		setPageOption("includeProfileBrowse", includeProfileBrowse);
	}
}
