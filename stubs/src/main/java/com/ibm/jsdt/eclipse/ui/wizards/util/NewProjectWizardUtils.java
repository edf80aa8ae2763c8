// Stand-in for the toolkit's project creation helpers (not available from any registry).
package com.ibm.jsdt.eclipse.ui.wizards.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Node;

import com.ibm.jsdt.eclipse.main.ConstantStrings;
import com.ibm.jsdt.eclipse.main.models.solution.SolutionModel;

/**
 * Creates workspace projects for the wizards: a project with natures, the source and output
 * folders of a solution project, its Java class path, and its solution descriptor.
 */
public class NewProjectWizardUtils
{
	public static final String SOURCE_FOLDER = "src"; //$NON-NLS-1$
	public static final String OUTPUT_FOLDER = "bin"; //$NON-NLS-1$
	public static final String JRE_CONTAINER = "org.eclipse.jdt.launching.JRE_CONTAINER"; //$NON-NLS-1$

	private static IProgressMonitor monitor(IProgressMonitor monitor)
	{
		return monitor == null ? new NullProgressMonitor() : monitor;
	}

	/**
	 * Whether the workspace has a project of that name (in any case), or location names a
	 * directory that already exists.
	 */
	public static boolean projectExists(String name, IPath location)
	{
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		for (IProject project : root.getProjects())
		{
			if (project.getName().equalsIgnoreCase(name))
			{
				return true;
			}
		}
		return location != null && location.append(name).toFile().exists();
	}

	/**
	 * Creates and opens project (at location, or the default location when null) with the natures.
	 * Returns whether it worked.
	 */
	public static boolean createProject(IProject project, IPath location, String[] natures)
	{
		try
		{
			IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(project.getName());
			if (location != null && !location.equals(ResourcesPlugin.getWorkspace().getRoot().getLocation()))
			{
				description.setLocation(location.lastSegment() != null && location.lastSegment().equals(project.getName()) ? location : location.append(project.getName()));
			}
			if (!project.exists())
			{
				project.create(description, null);
			}
			if (!project.isOpen())
			{
				project.open(null);
			}
			if (natures != null && natures.length > 0)
			{
				IProjectDescription current = project.getDescription();
				List<String> all = new ArrayList<String>(Arrays.asList(current.getNatureIds()));
				for (String nature : natures)
				{
					if (!all.contains(nature))
					{
						all.add(nature);
					}
				}
				current.setNatureIds(all.toArray(new String[all.size()]));
				project.setDescription(current, null);
			}
			return true;
		}
		catch (CoreException e)
		{
			ResourcesPlugin.getPlugin().getLog().log(e.getStatus());
			return false;
		}
	}

	/** Makes the source and output folders of a solution project. */
	public static void createSolutionProjectFolders(IProject project) throws CoreException
	{
		for (String name : new String[] {SOURCE_FOLDER, OUTPUT_FOLDER})
		{
			IFolder folder = project.getFolder(name);
			if (!folder.exists())
			{
				folder.create(true, true, null);
			}
		}
	}

	/**
	 * Gives the Java project the class path of a solution project: the source folder src (made
	 * when missing), the JRE, and bin as output folder.
	 */
	public static void createSolutionProjectClasspathEntries(IProject project, IProgressMonitor monitor) throws CoreException
	{
		createSolutionProjectFolders(project);
		IJavaProject javaProject = JavaCore.create(project);
		List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>();
		if (javaProject.exists() && project.getFile(".classpath").exists()) //$NON-NLS-1$
		{
			entries.addAll(Arrays.asList(javaProject.getRawClasspath()));
		}
		addEntry(entries, JavaCore.newSourceEntry(project.getFolder(SOURCE_FOLDER).getFullPath()));
		addEntry(entries, JavaCore.newContainerEntry(new Path(JRE_CONTAINER)));
		javaProject.setRawClasspath(entries.toArray(new IClasspathEntry[entries.size()]), project.getFolder(OUTPUT_FOLDER).getFullPath(), monitor(monitor));
	}

	/**
	 * Completes the class path of an application project whose code is in src/appName: the JRE
	 * container and the source folder are added when missing.
	 */
	public static void createApplicationProjectClasspathEntries(IProject project, String appName) throws CoreException
	{
		IJavaProject javaProject = JavaCore.create(project);
		List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>(Arrays.asList(javaProject.getRawClasspath()));
		boolean hasSource = false;
		for (IClasspathEntry entry : entries)
		{
			hasSource |= entry.getEntryKind() == IClasspathEntry.CPE_SOURCE;
		}
		if (!hasSource)
		{
			IFolder folder = project.getFolder(SOURCE_FOLDER);
			if (!folder.exists())
			{
				folder.create(true, true, null);
			}
			entries.add(JavaCore.newSourceEntry(folder.getFullPath()));
		}
		addEntry(entries, JavaCore.newContainerEntry(new Path(JRE_CONTAINER)));
		javaProject.setRawClasspath(entries.toArray(new IClasspathEntry[entries.size()]), null);
	}

	private static void addEntry(List<IClasspathEntry> entries, IClasspathEntry entry)
	{
		for (IClasspathEntry existing : entries)
		{
			if (existing.getEntryKind() == entry.getEntryKind() && existing.getPath().equals(entry.getPath()))
			{
				return;
			}
		}
		entries.add(entry);
	}

	/**
	 * Writes the solution descriptor src/fileName of project (a solution with the id and title
	 * whose default language is the locale at localeIndex) and, when missing, the solution's
	 * translation bundle for that language, src/solution_&lt;locale&gt;.xml, an empty data document.
	 */
	public static void createSolutionXML(IProject project, String fileName, String solutionId, String solutionName, int localeIndex) throws CoreException
	{
		SolutionModel model = SolutionModel.createSolutionModel(solutionId, solutionName, localeIndex);
		try
		{
			Node node = model.getNode();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
			transformer.transform(new DOMSource(node.getOwnerDocument() == null ? node : node.getOwnerDocument()), new StreamResult(out));
			createSolutionProjectFolders(project);
			IFile file = project.getFolder(SOURCE_FOLDER).getFile(fileName);
			if (file.exists())
			{
				file.setContents(new ByteArrayInputStream(out.toByteArray()), true, false, null);
			}
			else
			{
				file.create(new ByteArrayInputStream(out.toByteArray()), true, null);
			}
			String locale = localeIndex >= 0 && localeIndex < ConstantStrings.LOCALES.length ? ConstantStrings.LOCALES[localeIndex] : ConstantStrings.LOCALES[0];
			IFile bundle = project.getFolder(SOURCE_FOLDER).getFile("solution_" + locale + ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
			if (!bundle.exists())
			{
				bundle.create(new ByteArrayInputStream("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<data>\n</data>".getBytes(java.nio.charset.StandardCharsets.UTF_8)), true, null); //$NON-NLS-1$
			}
		}
		catch (javax.xml.transform.TransformerException e)
		{
			throw new CoreException(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR, "com.ibm.jsdt.eclipse.ui", e.getMessage(), e)); //$NON-NLS-1$
		}
	}
}
