// Stand-in for the toolkit's headless application package (SIDP) builder
// (com.ibm.jsdt.eclipse.headless), written from the calls of this tree. doBuild packs an
// application project into the two jars the package export collects, named after the
// application id (the "id" attribute of the root element of the application wrapper, the set
// file or else the project's first *.axml below src, as MainPlugin.getApplicationWrapperFile finds it):
//   IRU_common_resources/mediaJars/<id>.xx.jar: everything under the project's src folder, plus
//       the software image (the files under the software image root, if one is set) below image/;
//   <project>/bin/userPrograms/<id>.xx.userPrograms.jar: the project's userPrograms folder and
//       src/<project>/userPrograms.
// A jar that exists and is newer than every input is kept unless a rebuild is forced.
package com.ibm.jsdt.eclipse.headless;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.jsdt.eclipse.main.MainPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;

public class HeadlessSIDPBuilder {

	/** Return code of a successful build. */
	private static final int RC_OK = 0;
	/** Return code when the application wrapper is missing or names no id. */
	private static final int RC_NO_APPLICATION = 8;
	/** Return code when the software image root does not exist. */
	private static final int RC_NO_IMAGE = 10;
	/** Return code when a jar cannot be written. */
	private static final int RC_WRITE_FAILED = 12;

	/** Project and folder that hold the built media jars of all applications. */
	private static final String COMMON_RESOURCES_PROJECT = "IRU_common_resources"; //$NON-NLS-1$
	private static final String MEDIA_JARS = "mediaJars"; //$NON-NLS-1$

	private IProject applicationProject;
	private IFile appFile;
	private boolean forceRebuild;
	private String softwareImageRoot;

	/**
	 * @param applicationProject the application project to build
	 * @param showMessages whether messages are shown; a headless build shows none
	 */
	public HeadlessSIDPBuilder(IProject applicationProject, boolean showMessages) {
		this.applicationProject = applicationProject;
	}

	public void setForceRebuild(boolean forceRebuild) {
		this.forceRebuild = forceRebuild;
	}

	/** The directory whose files form the application's software image. */
	public void setSoftwareImageRoot(String softwareImageRoot) {
		this.softwareImageRoot = softwareImageRoot;
	}

	protected void setApplication(IFile appFile) {
		this.appFile = appFile;
		this.applicationProject = appFile == null ? null : appFile.getProject();
	}

	public int doBuild() {
		if (applicationProject == null) {
			return RC_NO_APPLICATION;
		}
		File projectDir = applicationProject.getLocation().toFile();
		IFile wrapperFile = appFile != null ? appFile : MainPlugin.getDefault().getApplicationWrapperFile(applicationProject.getFolder("src")); //$NON-NLS-1$
		if (wrapperFile == null) {
			return RC_NO_APPLICATION;
		}
		File wrapper = wrapperFile.getLocation().toFile();
		String id;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			id = factory.newDocumentBuilder().parse(wrapper).getDocumentElement().getAttribute("id"); //$NON-NLS-1$
		} catch (Exception e) {
			BBPCorePlugin.getDefault().logException(e);
			return RC_NO_APPLICATION;
		}
		if (id.equals("")) { //$NON-NLS-1$
			return RC_NO_APPLICATION;
		}
		File image = null;
		if (softwareImageRoot != null && !softwareImageRoot.trim().equals("")) { //$NON-NLS-1$
			image = new File(softwareImageRoot);
			if (!image.isDirectory()) {
				return RC_NO_IMAGE;
			}
		}
		try {
			IProject common = ResourcesPlugin.getWorkspace().getRoot().getProject(COMMON_RESOURCES_PROJECT);
			if (!common.exists()) {
				common.create(null);
			}
			if (!common.isOpen()) {
				common.open(null);
			}
			File mediaJar = new File(common.getLocation().toFile(), MEDIA_JARS + "/" + id + ".xx.jar"); //$NON-NLS-1$ //$NON-NLS-2$
			List<String[]> entries = new ArrayList<String[]>();
			collect(new File(projectDir, "src"), "", entries); //$NON-NLS-1$ //$NON-NLS-2$
			if (image != null) {
				collect(image, "image/", entries); //$NON-NLS-1$
			}
			writeJar(mediaJar, entries);

			// The project's own builders run first: a first Java build empties the output folder
			// bin, where the user programs jar goes.
			applicationProject.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
			File userProgramsJar = new File(projectDir, "bin/userPrograms/" + id + ".xx.userPrograms.jar"); //$NON-NLS-1$ //$NON-NLS-2$
			entries = new ArrayList<String[]>();
			collect(new File(projectDir, "userPrograms"), "userPrograms/", entries); //$NON-NLS-1$ //$NON-NLS-2$
			collect(new File(projectDir, "src/" + applicationProject.getName() + "/userPrograms"), "userPrograms/", entries); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			writeJar(userProgramsJar, entries);

			common.refreshLocal(IResource.DEPTH_INFINITE, null);
			applicationProject.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (Exception e) {
			BBPCorePlugin.getDefault().logException(e);
			return RC_WRITE_FAILED;
		}
		return RC_OK;
	}

	/** Adds {entry name, file path} pairs for every file below dir. */
	private static void collect(File dir, String prefix, List<String[]> entries) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					collect(file, prefix + file.getName() + "/", entries); //$NON-NLS-1$
				} else {
					entries.add(new String[] { prefix + file.getName(), file.getAbsolutePath() });
				}
			}
		}
	}

	private void writeJar(File jar, List<String[]> entries) throws Exception {
		if (!forceRebuild && jar.exists()) {
			boolean upToDate = true;
			for (String[] entry : entries) {
				upToDate &= new File(entry[1]).lastModified() <= jar.lastModified();
			}
			if (upToDate) {
				return;
			}
		}
		jar.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar));
		try {
			byte[] buffer = new byte[8192];
			for (String[] entry : entries) {
				out.putNextEntry(new ZipEntry(entry[0]));
				InputStream in = new FileInputStream(entry[1]);
				try {
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
				out.closeEntry();
			}
		} finally {
			out.close();
		}
	}
}
