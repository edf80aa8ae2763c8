/*
 * Builds an export package for a two-context solution and lists its zip entries. build creates the
 * project and switches the descriptor's bus and every component to one context. It then requests
 * regeneration, runs BBPPackageBuilder into a new temporary directory and returns the entry names.
 * Both tests share the same required entries, including the test package marker, and differ only
 * in whether the English readme page is present.
 */
package com.ibm.bbp.sdk.builder;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.runtime.SdkProjects;
import com.ibm.eec.fef.core.models.ModelRegistry;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

/** BBPPackageBuilder.buildPackage of a project whose custom application runs in the x86 and the i5 context. */
class PackageBuilderInEclipse
{
	static List<String> build(String context, String fileName) throws Exception
	{
		IProject project = SdkProjects.createSolution("Build_" + context, "bbp_x86_12_context", "bbp_i5_12_context"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		BBPSolutionModel solution = (BBPSolutionModel) (Object) ModelRegistry.getPopulatedModel(project.getFile("bbp/bbpSolution.xml")); //$NON-NLS-1$
		BBPModel bbp = (BBPModel) (Object) ModelRegistry.getPopulatedModel(project.getFile("bbp/BBP.xml")); //$NON-NLS-1$
		// The bus and every component are set to the same context, so the whole model builds for
		// that one context.
		bbp.getBus().changeContext(context);
		for (ISolutionComponent component : solution.getComponentList())
		{
			component.setOperatingContext(context);
		}
		solution.setRegenerateSolution(true);
		File out = Files.createTempDirectory("package").toFile(); //$NON-NLS-1$
		IStatus status = new BBPPackageBuilder().buildPackage(solution, bbp, out.getPath(), true, new NullProgressMonitor());
		assertTrue(status.isOK(), status.getMessage());
		File zip = new File(out, fileName.replace("@", "Build_" + context)); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(zip.isFile(), String.join(",", out.list())); //$NON-NLS-1$
		List<String> names = new ArrayList<String>();
		try (ZipFile file = new ZipFile(zip))
		{
			for (ZipEntry entry : Collections.list(file.entries()))
			{
				names.add(entry.getName());
			}
		}
		// a test package carries its marker
		assertTrue(names.containsAll(List.of("BBP.xml", "bbpTestPackageMarker.properties", "solution.ser", "serverPayload/orders.xx.jar")), names.toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		return names;
	}

	@Test
	void x86Package() throws Exception
	{
		// Only the x86 build must contain nextSteps/readme_en.html.
		List<String> names = build("bbp_x86_12_context", "IRUAppPackage_x86_64_1.2.0.0_@_5eed.zip"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(names.contains("nextSteps/readme_en.html"), names.toString()); //$NON-NLS-1$
	}

	@Test
	void ibmiPackage() throws Exception
	{
		List<String> names = build("bbp_i5_12_context", "IRUAppPackage_ibmi_1.2.0.0_@_5eed.zip"); //$NON-NLS-1$ //$NON-NLS-2$
		// the readme of the project is the x86 one only
		assertTrue(!names.contains("nextSteps/readme_en.html"), names.toString()); //$NON-NLS-1$
	}
}
