// Stand-in for the toolkit's headless solution builder (com.ibm.jsdt.eclipse.headless), written from
// the calls of this tree. doBuild reads the solution project's src/solution.sxml and writes the
// serialized solution to bin/<solution id>.ser, where the id is the "id" attribute of the
// document's root element. The .ser file is a Java-serialized map holding the id, the solution
// document text, the application files its tasks name and the solution enabler directories.
package com.ibm.jsdt.eclipse.headless;

import com.ibm.bbp.sdk.core.BBPCorePlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.IResource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HeadlessSolutionBuilder {

	/** Return code of a successful build. */
	private static final int RC_OK = 0;
	/** Return code when the solution document is missing or cannot be read. */
	private static final int RC_NO_SOLUTION = 8;
	/** Return code when the output cannot be written. */
	private static final int RC_WRITE_FAILED = 12;

	private final IProject solutionProject;
	private final SolutionBuildProcessor solutionBuildProcessor = new SolutionBuildProcessor();

	/**
	 * @param solutionProject the project holding src/solution.sxml
	 * @param showMessages whether messages are shown; a headless build shows none
	 */
	public HeadlessSolutionBuilder(IProject solutionProject, boolean showMessages) {
		this.solutionProject = solutionProject;
	}

	public SolutionBuildProcessor getSolutionBuildProcessor() {
		return solutionBuildProcessor;
	}

	public int doBuild() {
		File projectDir = solutionProject.getLocation().toFile();
		File solutionFile = new File(projectDir, "src/solution.sxml"); //$NON-NLS-1$
		String text;
		Document document;
		try {
			text = new String(Files.readAllBytes(solutionFile.toPath()), StandardCharsets.UTF_8);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			document = factory.newDocumentBuilder().parse(solutionFile);
		} catch (Exception e) {
			BBPCorePlugin.getDefault().logException(e);
			return RC_NO_SOLUTION;
		}
		Element root = document.getDocumentElement();
		String id = root.getAttribute("id"); //$NON-NLS-1$
		if (id.equals("")) { //$NON-NLS-1$
			return RC_NO_SOLUTION;
		}
		List<String> applications = new ArrayList<String>();
		NodeList nodes = document.getElementsByTagName("application"); //$NON-NLS-1$
		for (int i = 0; i < nodes.getLength(); i++) {
			applications.add(((Element) nodes.item(i)).getAttribute("fileName")); //$NON-NLS-1$
		}
		LinkedHashMap<String, Object> solution = new LinkedHashMap<String, Object>();
		solution.put("id", id); //$NON-NLS-1$
		solution.put("solution", text); //$NON-NLS-1$
		solution.put("applications", applications); //$NON-NLS-1$
		solution.put("djtJarDir", solutionBuildProcessor.getDjtJarDir()); //$NON-NLS-1$
		solution.put("djtJreDir", solutionBuildProcessor.getDjtJreDir()); //$NON-NLS-1$
		try {
			// The project's own builders run first: a first Java build empties the output folder
			// bin, where the serialized solution goes.
			solutionProject.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
			File serFile = new File(projectDir, "bin/" + id + ".ser"); //$NON-NLS-1$ //$NON-NLS-2$
			serFile.getParentFile().mkdirs();
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(serFile));
			try {
				out.writeObject(solution);
			} finally {
				out.close();
			}
			solutionProject.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (Exception e) {
			BBPCorePlugin.getDefault().logException(e);
			return RC_WRITE_FAILED;
		}
		return RC_OK;
	}
}
