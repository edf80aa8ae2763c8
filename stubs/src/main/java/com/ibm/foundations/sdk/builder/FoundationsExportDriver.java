// Stand-in for the Foundations package export (com.ibm.foundations.sdk.builder), written from the
// calls of this tree. exportPackage builds the solution and the application packages of the
// components that run in the Foundations start context, writes install.cfg and uninstall.cfg in
// the project root (unless the existing ones are to be used), and zips foundations.xml, the two
// configuration files, solution.ser and the component jars into
// <exportDirectory>/FoundationsPackage_<project>.zip.
package com.ibm.foundations.sdk.builder;

import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.foundations.sdk.models.xmlmodel.FoundationsModel;
import com.ibm.jsdt.eclipse.headless.HeadlessSIDPBuilder;
import com.ibm.jsdt.eclipse.headless.HeadlessSolutionBuilder;

import java.io.File;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class FoundationsExportDriver {

	private final FoundationsModel foundationsModel;
	private final BBPSolutionModel solutionModel;
	private boolean regenerateInstallCfg = true;
	private boolean regenerateUninstallCfg = true;
	private Properties deploymentPackageProperties;

	public FoundationsExportDriver(FoundationsModel foundationsModel, BBPSolutionModel solutionModel) {
		this.foundationsModel = foundationsModel;
		this.solutionModel = solutionModel;
	}

	public void setRegenerateInstallCfg(boolean regenerate) {
		regenerateInstallCfg = regenerate;
	}

	public void setRegenerateUninstallCfg(boolean regenerate) {
		regenerateUninstallCfg = regenerate;
	}

	/** Software image roots keyed by component id; may be null. */
	public void setDeploymentPackageProperties(Properties properties) {
		deploymentPackageProperties = properties;
	}

	/**
	 * @param exportDirectory the directory that receives the package
	 * @param packageName the package file name, or null for the default name
	 * @param testPackage whether a test marker file is added
	 * @param monitor progress monitor
	 */
	public IStatus exportPackage(String exportDirectory, String packageName, boolean testPackage, IProgressMonitor monitor) {
		IProject project = foundationsModel.getFile().getProject();
		File projectDir = project.getLocation().toFile();
		String stage = BBPCoreUtilities.getUniqueTempDir();
		String name = packageName != null ? packageName : "FoundationsPackage_" + project.getName() + ".zip"; //$NON-NLS-1$ //$NON-NLS-2$
		StringBuilder install = new StringBuilder();
		StringBuilder uninstall = new StringBuilder();
		for (ISolutionComponent component : solutionModel.getComponentList()) {
			if (component.getContexts().contains(BBPCoreUtilities.FOUNDATIONS_START_CONTEXT)) {
				IProject applicationProject = ResourcesPlugin.getWorkspace().getRoot().getProject(component.getProject());
				HeadlessSIDPBuilder builder = new HeadlessSIDPBuilder(applicationProject, false);
				builder.setForceRebuild(true);
				if (deploymentPackageProperties != null && deploymentPackageProperties.containsKey(component.getId())) {
					builder.setSoftwareImageRoot(deploymentPackageProperties.getProperty(component.getId()));
				}
				int rc = builder.doBuild();
				if (rc != 0) {
					return new Status(IStatus.ERROR, "com.ibm.bbp.sdk.core", rc, "Application " + component.getId() + " failed to build (rc " + rc + ")", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				}
				File mediaJar = solutionModel.getMediaJarsFolder().getFile(component.getId() + ".xx.jar").getLocation().toFile(); //$NON-NLS-1$
				BBPCoreUtilities.copyFile(mediaJar.getAbsolutePath(), stage + "serverPayload", false, false); //$NON-NLS-1$
				install.append("install ").append(component.getId()).append(BBPCoreUtilities.NEWLINE); //$NON-NLS-1$
				uninstall.insert(0, "uninstall " + component.getId() + BBPCoreUtilities.NEWLINE); //$NON-NLS-1$
			}
		}
		if (regenerateInstallCfg) {
			BBPCoreUtilities.writeFile(new File(projectDir, "install.cfg").getAbsolutePath(), install.toString(), false); //$NON-NLS-1$
		}
		if (regenerateUninstallCfg) {
			BBPCoreUtilities.writeFile(new File(projectDir, "uninstall.cfg").getAbsolutePath(), uninstall.toString(), false); //$NON-NLS-1$
		}
		boolean success = new HeadlessSolutionBuilder(solutionModel.getSolutionProject(), false).doBuild() == 0;
		success &= BBPCoreUtilities.copyFile(solutionModel.getSerializedSolutionFile().getLocation().toOSString(), stage, false, false);
		new File(stage, solutionModel.getSerializedSolutionFile().getName()).renameTo(new File(stage, "solution.ser")); //$NON-NLS-1$
		success &= BBPCoreUtilities.copyFile(foundationsModel.getFile().getLocation().toOSString(), stage, false, false);
		success &= BBPCoreUtilities.copyFile(new File(projectDir, "install.cfg").getAbsolutePath(), stage, false, false); //$NON-NLS-1$
		success &= BBPCoreUtilities.copyFile(new File(projectDir, "uninstall.cfg").getAbsolutePath(), stage, false, false); //$NON-NLS-1$
		if (testPackage) {
			BBPCoreUtilities.writeFile(stage + "testPackageMarker.properties", "", false); //$NON-NLS-1$ //$NON-NLS-2$
		}
		success &= BBPCoreUtilities.createZipFile(stage, exportDirectory, name, monitor);
		BBPCoreUtilities.removeDir(stage);
		if (!success) {
			return new Status(IStatus.ERROR, "com.ibm.bbp.sdk.core", -1, "The Foundations package could not be written", null); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return new Status(IStatus.OK, "com.ibm.bbp.sdk.core", IStatus.OK, new File(exportDirectory, name).getAbsolutePath(), null); //$NON-NLS-1$
	}
}
