/*
 * Runs inside an Eclipse workspace. It creates projects through SdkProjects, each with a state
 * file, and checks the per-project configuration registries. Entries are cached by project name,
 * and the same object is returned until the state file's modification time changes; then the file
 * is read again and the new time is recorded. A name with no project gives null.
 */
package com.ibm.bbp.appregistries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ibm.bbp.sdk.runtime.SdkProjects;
import com.ibm.jsdt.eclipse.customapp.CustomAppInfo;
import com.ibm.jsdt.eclipse.dbapp.DatabaseProjectInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

/** The per-project configuration caches: read from the state file, reread when it changes. */
class ConfigurationRegistriesInEclipse
{
	@Test
	void customApplicationConfigurationIsCachedUntilTheStateFileChanges() throws Exception
	{
		IProject project = SdkProjects.createApplicationProject("RegistryApp", "ledger", "customAppState.xml", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				SdkProjects.properties("variable.0.name", "LEDGER_DIR", "variable.0.required", "true")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		CustomAppConfigurationRegistry registry = CustomAppConfigurationRegistry.getInstance();
		CustomAppInfo first = registry.getComponentConfiguration("RegistryApp"); //$NON-NLS-1$
		assertEquals(List.of("LEDGER_DIR"), first.getCustomAppVariableNames()); //$NON-NLS-1$
		// An unchanged state file returns the same cached object, not a new one.
		assertSame(first, registry.getComponentConfiguration("RegistryApp")); //$NON-NLS-1$

		File state = new File(project.getLocation().toFile(), "customAppState.xml"); //$NON-NLS-1$
		Files.writeString(state.toPath(), SdkProjects.properties("variable.0.name", "LEDGER_DIR", "variable.1.name", "LEDGER_PORT")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// The modification time is moved 2 s ahead so the change is detected even where file
		// system timestamps are coarse and the rewrite falls in the same tick.
		state.setLastModified(state.lastModified() + 2000);
		CustomAppInfo second = registry.getComponentConfiguration("RegistryApp"); //$NON-NLS-1$
		assertNotSame(first, second);
		assertEquals(List.of("LEDGER_DIR", "LEDGER_PORT"), second.getCustomAppVariableNames()); //$NON-NLS-1$ //$NON-NLS-2$
		// The registry entry records the modification time of the file it last read.
		assertEquals(state.lastModified(), registry.getComponentConfigurationRegistryEntry("RegistryApp").getModificationDate()); //$NON-NLS-1$
	}

	@Test
	void databaseConfigurationAndAMissingProject() throws Exception
	{
		SdkProjects.createApplicationProject("RegistryDb", "stock", "dbAppState.xml", SdkProjects.properties("databaseType", "db2luw")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		DatabaseProjectInfo info = DbAppConfigurationRegistry.getInstance().getComponentConfiguration("RegistryDb"); //$NON-NLS-1$
		assertEquals("db2luw", info.getDatabaseType()); //$NON-NLS-1$
		// A project that does not exist gives null instead of an exception.
		assertNull(DbAppConfigurationRegistry.getInstance().getComponentConfiguration("NoSuchProject")); //$NON-NLS-1$
	}
}
