// Stand-in for the toolkit's PHP Application project wizard (not available from any registry).
package com.ibm.jsdt.eclipse.ui.wizards.phpapp;

import java.io.File;

import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.IBusMemberProvider;
import com.ibm.jsdt.eclipse.phpapp.Configuration;
import com.ibm.jsdt.eclipse.phpapp.util.Utils;
import com.ibm.jsdt.eclipse.ui.wizards.ApplicationProjectWizard;

/** Creates or updates the project of a PHP Application component (see ApplicationProjectWizard). */
public class PHPApplicationProjectWizard extends ApplicationProjectWizard<Configuration>
{
	public PHPApplicationProjectWizard(String projectName, ComponentIntegrationBus bus, IBusMemberProvider component)
	{
		super(projectName, bus, component);
	}

	public PHPApplicationProjectWizard(String projectName, String componentId, ComponentIntegrationBus bus, IBusMemberProvider component, boolean createNewProject)
	{
		super(projectName, componentId, bus, component, createNewProject);
	}

	protected String getTypeName()
	{
		return "PHP Application"; //$NON-NLS-1$
	}

	protected File getStateFile(File projectDir)
	{
		return Utils.getStateFile(projectDir);
	}

	protected Configuration readConfiguration(File stateFile, File projectDir) throws Exception
	{
		return Utils.deserialize(stateFile);
	}

	protected void writeConfiguration(Configuration configuration, File stateFile) throws Exception
	{
		Utils.serialize(stateFile, configuration);
	}

	protected Configuration newConfiguration(File projectDir) throws Exception
	{
		return new Configuration();
	}

	/** Whether the full wizard shows its includePhpFilesBrowsePage step (kept for the detailed pages). */
	public void setIncludePhpFilesBrowsePage(boolean includePhpFilesBrowsePage)
	{
		setPageOption("includePhpFilesBrowsePage", includePhpFilesBrowsePage);
	}

	/** Whether the full wizard shows its includeDisplayPage step (kept for the detailed pages). */
	public void setIncludeDisplayPage(boolean includeDisplayPage)
	{
		setPageOption("includeDisplayPage", includeDisplayPage);
	}
}
