// Stand-in for the toolkit's database application utilities (com.ibm.jsdt.eclipse.dbapp), written
// from the calls of this tree.
package com.ibm.jsdt.eclipse.dbapp;

import com.ibm.bbp.sdk.core.BBPCorePlugin;

import java.io.File;

import org.eclipse.core.resources.IProject;

public class DbAppUtils {

	/** Name of the state file in the root of a database application project. */
	private static final String STATE_FILE = "dbAppState.xml"; //$NON-NLS-1$

	public static File getStateFile(File projectDir) {
		return new File(projectDir, STATE_FILE);
	}

	public static File getStateFile(IProject project) {
		return getStateFile(project.getLocation().toFile());
	}

	/** Reads the project's information; null (the error is logged) if its state file cannot be read. */
	public static DatabaseProjectInfo getDatabaseProjectInfo(IProject project) {
		try {
			return new DatabaseProjectInfo(getStateFile(project));
		} catch (Exception e) {
			BBPCorePlugin.getDefault().logException(e);
			return null;
		}
	}
}
