// Stand-in for the toolkit's Custom Application project wizard (not available from any registry).
package com.ibm.jsdt.eclipse.ui.wizards.customapp;

import java.io.File;
import java.util.Arrays;

import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.IBusMemberProvider;
import com.ibm.jsdt.eclipse.customapp.CustomAppInfo;
import com.ibm.jsdt.eclipse.customapp.CustomAppUtils;
import com.ibm.jsdt.eclipse.ui.wizards.ApplicationProjectWizard;

/** Creates or updates the project of a Custom Application component (see ApplicationProjectWizard). */
public class CustomAppWizard extends ApplicationProjectWizard<CustomAppInfo>
{
	/** isBBP: whether the component is for an appliance target. */
	public CustomAppWizard(String projectName, ComponentIntegrationBus bus, IBusMemberProvider component, boolean isBBP)
	{
		super(projectName, bus, component);
		setBBP(isBBP);
	}

	public CustomAppWizard(String projectName, String componentId, ComponentIntegrationBus bus, IBusMemberProvider component, boolean isBBP, boolean createNewProject)
	{
		super(projectName, componentId, bus, component, createNewProject);
		setBBP(isBBP);
	}

	protected String getTypeName()
	{
		return "Custom Application"; //$NON-NLS-1$
	}

	protected File getStateFile(File projectDir)
	{
		return CustomAppUtils.getStateFile(projectDir);
	}

	protected CustomAppInfo readConfiguration(File stateFile, File projectDir) throws Exception
	{
		return CustomAppInfo.deserialize(stateFile, new File(projectDir, "userPrograms"));
	}

	protected void writeConfiguration(CustomAppInfo configuration, File stateFile) throws Exception
	{
		configuration.serialize(stateFile);
	}

	protected CustomAppInfo newConfiguration(File projectDir) throws Exception
	{
		return (CustomAppInfo) CustomAppUtils.load("<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\"><properties/>"); //$NON-NLS-1$
	}

	/** A custom application project also has the custom application nature. */
	protected String[] getNatureIds()
	{
		String[] natures = super.getNatureIds();
		String[] all = Arrays.copyOf(natures, natures.length + 1);
		all[natures.length] = "com.ibm.jsdt.eclipse.main.customApplicationProjectNature"; //$NON-NLS-1$
		return all;
	}
}
