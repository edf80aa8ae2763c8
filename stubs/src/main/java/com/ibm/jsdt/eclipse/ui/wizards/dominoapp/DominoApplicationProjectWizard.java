// Stand-in for the toolkit's Domino Application project wizard (not available from any registry).
package com.ibm.jsdt.eclipse.ui.wizards.dominoapp;

import java.io.File;

import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.IBusMemberProvider;
import com.ibm.jsdt.eclipse.dominoapp.DominoConfiguration;
import com.ibm.jsdt.eclipse.dominoapp.utils.DominoUtils;
import com.ibm.jsdt.eclipse.ui.wizards.ApplicationProjectWizard;

/** Creates or updates the project of a Domino Application component (see ApplicationProjectWizard). */
public class DominoApplicationProjectWizard extends ApplicationProjectWizard<DominoConfiguration>
{
	public DominoApplicationProjectWizard(String projectName, ComponentIntegrationBus bus, IBusMemberProvider component)
	{
		super(projectName, bus, component);
	}

	public DominoApplicationProjectWizard(String projectName, String componentId, ComponentIntegrationBus bus, IBusMemberProvider component, boolean createNewProject)
	{
		super(projectName, componentId, bus, component, createNewProject);
	}

	protected String getTypeName()
	{
		return "Domino Application"; //$NON-NLS-1$
	}

	protected File getStateFile(File projectDir)
	{
		return DominoUtils.getStateFile(projectDir);
	}

	protected DominoConfiguration readConfiguration(File stateFile, File projectDir) throws Exception
	{
		return DominoConfiguration.deserialize(stateFile, new File(projectDir, "userPrograms"));
	}

	protected void writeConfiguration(DominoConfiguration configuration, File stateFile) throws Exception
	{
		configuration.serialize(stateFile);
	}

	protected DominoConfiguration newConfiguration(File projectDir) throws Exception
	{
		return (DominoConfiguration) DominoUtils.load("<dominoConfiguration/>"); //$NON-NLS-1$
	}

	/** Whether the full wizard shows its showModePage step (kept for the detailed pages). */
	public void setShowModePage(boolean showModePage)
	{
		setPageOption("showModePage", showModePage);
	}

	/** Whether the full wizard shows its includeNotesDataDirBrowse step (kept for the detailed pages). */
	public void setIncludeNotesDataDirBrowse(boolean includeNotesDataDirBrowse)
	{
		setPageOption("includeNotesDataDirBrowse", includeNotesDataDirBrowse);
	}
}
