package com.ibm.bbp.sdk.headless;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.runtime.SdkProjects;
import com.ibm.eec.fef.core.models.ModelRegistry;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.Test;

/**
 * Run inside the Eclipse runtime by HeadlessBuilderTest before it starts the headless export on the
 * same workspace: makes the BBP project ExportApp (x86 1.2 context only) with one custom application
 * component, and checks what the export needs of it: its models load, are valid and complete; and
 * the project BrokenApp, whose component misses its installation image.
 */
class ExportProjectSetup
{
	@Test
	void exportProjectIsReady() throws Exception
	{
		IProject project = SdkProjects.createSolution("ExportApp", "bbp_x86_12_context"); //$NON-NLS-1$ //$NON-NLS-2$
		BBPSolutionModel solution = (BBPSolutionModel) (Object) ModelRegistry.getPopulatedModel(project.getFile("bbp/bbpSolution.xml")); //$NON-NLS-1$
		BBPModel bbp = (BBPModel) (Object) ModelRegistry.getPopulatedModel(project.getFile("bbp/BBP.xml")); //$NON-NLS-1$
		assertEquals(1, solution.getComponentList().size());
		assertEquals("orders", solution.getComponentList().get(0).getId()); //$NON-NLS-1$
		bbp.getBus().changeContext("bbp_x86_12_context"); //$NON-NLS-1$
		assertTrue(bbp.validate() && solution.validate(), "models valid"); //$NON-NLS-1$
		assertTrue(solution.isComplete(), "solution complete: " + solution.getComponentList().get(0).getStatus().getMessage()); //$NON-NLS-1$
		assertTrue(bbp.isComplete(), "descriptor complete: " + SdkProjects.incomplete(bbp)); //$NON-NLS-1$
		// BrokenApp: the same, but its component names an installation image that is not there
		IProject broken = SdkProjects.createSolution("BrokenApp", "bbp_x86_12_context"); //$NON-NLS-1$ //$NON-NLS-2$
		IFile state = ResourcesPlugin.getWorkspace().getRoot().getProject("BrokenApp_orders").getFile("customAppState.xml"); //$NON-NLS-1$ //$NON-NLS-2$
		Path path = state.getLocation().toFile().toPath();
		Files.writeString(path, Files.readString(path).replace("</properties>", "<entry key=\"hasInstallationImage\">true</entry>\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<entry key=\"imageDirectoryPath\">" + broken.getLocation().append("image") + "</entry>\n</properties>")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		state.refreshLocal(IResource.DEPTH_ZERO, null);
		ResourcesPlugin.getWorkspace().save(true, null);
	}
}
