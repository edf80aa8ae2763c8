package com.ibm.bbp.sdk.headless;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bbp.sdk.runtime.EclipseRuntime;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The headless export, run as the Eclipse application com.ibm.bbp.sdk.headless.HeadlessBuilder by
 * eclipse/run.sh on a workspace holding the BBP project ExportApp (made inside the runtime by
 * ExportProjectSetup): one custom application component, the x86 1.2 context only.
 */
class HeadlessBuilderTest
{
	static File workspace;

	@BeforeAll
	static void workspace() throws Exception
	{
		EclipseRuntime.testBundle();
		workspace = EclipseRuntime.folder("headless-workspace"); //$NON-NLS-1$
		EclipseRuntime.Run setup = EclipseRuntime.runTests(workspace, new File(EclipseRuntime.DIR, "headless-setup.log"), //$NON-NLS-1$
				ExportProjectSetup.class.getName());
		assertEquals(0, setup.exitCode, setup.output);
	}

	static EclipseRuntime.Run export(File out, String target, String... more) throws Exception
	{
		return export("ExportApp", out, target, more); //$NON-NLS-1$
	}

	static EclipseRuntime.Run export(String project, File out, String target, String... more) throws Exception
	{
		List<String> args = new ArrayList<String>(List.of("-application", "com.ibm.bbp.sdk.headless.HeadlessBuilder", //$NON-NLS-1$ //$NON-NLS-2$
				"-project", project, "-exportLocation", out.getAbsolutePath(), "-target", target)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		args.addAll(List.of(more));
		return EclipseRuntime.run(workspace, new File(out.getPath() + ".log"), args.toArray(new String[0])); //$NON-NLS-1$
	}

	@Test
	void exportWritesThePackage() throws Exception
	{
		File out = EclipseRuntime.folder("headless-export"); //$NON-NLS-1$
		// the software image of the component comes from the folder the deployment package file names
		File image = EclipseRuntime.folder("headless-image"); //$NON-NLS-1$
		Files.writeString(new File(image, "orders-server.tar").toPath(), "order server files"); //$NON-NLS-1$ //$NON-NLS-2$
		File locations = new File(image.getParentFile(), "deployment_package.properties"); //$NON-NLS-1$
		Properties properties = new Properties();
		properties.setProperty("orders", image.getAbsolutePath()); //$NON-NLS-1$
		try (FileOutputStream stream = new FileOutputStream(locations))
		{
			properties.store(stream, null);
		}
		EclipseRuntime.Run run = export(out, "SMART_BUSINESS_SLES_1.2.0", "-deploymentPackageLocationFile", locations.getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
		File zip = new File(out, "IRUAppPackage_x86_64_1.2.0.0_ExportApp_5eed.zip"); //$NON-NLS-1$
		assertTrue(run.output.contains("Export complete") && zip.isFile(), run.output); //$NON-NLS-1$
		List<String> names = new ArrayList<String>();
		try (ZipFile file = new ZipFile(zip))
		{
			for (ZipEntry entry : Collections.list(file.entries()))
			{
				names.add(entry.getName());
			}
			// the descriptor as exported for the x86 context
			String descriptor = new String(file.getInputStream(file.getEntry("BBP.xml")).readAllBytes(), StandardCharsets.UTF_8); //$NON-NLS-1$
			assertTrue(descriptor.contains("suse/sles"), descriptor); //$NON-NLS-1$
			File media = new File(out, "orders.xx.jar"); //$NON-NLS-1$
			Files.copy(file.getInputStream(file.getEntry("serverPayload/orders.xx.jar")), media.toPath()); //$NON-NLS-1$
			try (ZipFile jar = new ZipFile(media))
			{
				assertTrue(jar.getEntry("image/orders-server.tar") != null); //$NON-NLS-1$
			}
			media.delete();
		}
		for (String name : new String[] { "BBP.xml", "solution.ser", "ExportApp_5eed_Plugin.jar", "serverPayload/orders.xx.jar", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"serverPayload/orders.xx.userPrograms.jar", "license/server/license_en.txt", "nextSteps/readme_en.html", "icons/orders.png" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		{
			assertTrue(names.contains(name), name + " in " + names); //$NON-NLS-1$
		}
	}

	@Test
	void targetTheProjectDoesNotListIsRefused() throws Exception
	{
		File out = EclipseRuntime.folder("headless-i5"); //$NON-NLS-1$
		EclipseRuntime.Run run = export(out, "SMART_BUSINESS_I_1.2.0"); //$NON-NLS-1$
		assertTrue(run.output.contains("The target platform is not valid"), run.output); //$NON-NLS-1$
		assertEquals(0, out.list().length);
	}

	@Test
	void missingOrIncompleteProjectIsRefused() throws Exception
	{
		File out = EclipseRuntime.folder("headless-refused"); //$NON-NLS-1$
		EclipseRuntime.Run run = export("NoSuchProject", out, "SMART_BUSINESS_SLES_1.2.0"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(run.output.contains("The project is not a valid solution project."), run.output); //$NON-NLS-1$
		run = export("BrokenApp", out, "SMART_BUSINESS_SLES_1.2.0"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(run.output.contains("The project has errors."), run.output); //$NON-NLS-1$
		assertEquals(0, out.list().length);
	}
}
