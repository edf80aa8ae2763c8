// Stand-in for the toolkit's Database Application project wizard (not available from any registry).
package com.ibm.jsdt.eclipse.ui.wizards.dbapp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.IBusMemberProvider;
import com.ibm.jsdt.eclipse.dbapp.DatabaseProjectInfo;
import com.ibm.jsdt.eclipse.dbapp.DbAppUtils;
import com.ibm.jsdt.eclipse.main.bbp.BBPComponentContext;
import com.ibm.jsdt.eclipse.ui.wizards.ApplicationProjectWizard;

/** Creates or updates the project of a Database Application component (see ApplicationProjectWizard). */
public class DatabaseProjectWizard extends ApplicationProjectWizard<DatabaseProjectInfo>
{
	public DatabaseProjectWizard(String projectName, ComponentIntegrationBus bus, IBusMemberProvider component, BBPComponentContext bbpComponentContext)
	{
		super(projectName, bus, component);
		setBbpComponentContext(bbpComponentContext);
	}

	public DatabaseProjectWizard(String projectName, String componentId, ComponentIntegrationBus bus, IBusMemberProvider component, BBPComponentContext bbpComponentContext, boolean createNewProject)
	{
		super(projectName, componentId, bus, component, createNewProject);
		setBbpComponentContext(bbpComponentContext);
	}

	protected String getTypeName()
	{
		return "Database Application"; //$NON-NLS-1$
	}

	protected File getStateFile(File projectDir)
	{
		return DbAppUtils.getStateFile(projectDir);
	}

	protected DatabaseProjectInfo readConfiguration(File stateFile, File projectDir) throws Exception
	{
		return new DatabaseProjectInfo(stateFile);
	}

	protected void writeConfiguration(DatabaseProjectInfo configuration, File stateFile) throws Exception
	{
		// the database state is kept by the database tools; an unchanged configuration is not written
	}

	/**
	 * Writes and reads back the state of a new database: DB2 for IBM i when the component runs in
	 * i5 contexts only, else DB2 for Linux.
	 */
	protected DatabaseProjectInfo newConfiguration(File projectDir) throws Exception
	{
		List<String> contexts = getBbpComponentContext() == null ? null : getBbpComponentContext().getContexts();
		boolean i5 = contexts != null && BBPCoreUtilities.containsBbpI5Context(contexts) && !BBPCoreUtilities.containsBbpX86Context(contexts);
		Properties properties = new Properties();
		properties.setProperty("databaseType", i5 ? "db2400" : "db2luw"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		File stateFile = getStateFile(projectDir);
		try (OutputStream out = new FileOutputStream(stateFile))
		{
			properties.storeToXML(out, null, "UTF-8"); //$NON-NLS-1$
		}
		return new DatabaseProjectInfo(stateFile);
	}
}
