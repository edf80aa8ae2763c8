// Stand-in for a class of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.eclipse.main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The toolkit's main plug-in: project properties (project-scope preferences, kept with the
 * project's files in .settings/com.ibm.jsdt.eclipse.main.prefs), the application wrapper file of
 * an application project, the solution enabler location and file helpers (which refresh the
 * workspace's view of the files they write or delete).
 */
public class MainPlugin extends Plugin
{
	public static final String PLUGIN_ID = "com.ibm.jsdt.eclipse.main"; //$NON-NLS-1$

	/** The application wrapper (descriptor) file name inside an application project's src tree. */
	public static final String APPLICATION_WRAPPER_EXTENSION = "axml"; //$NON-NLS-1$

	/** System property naming the solution enabler install directory. */
	public static final String SOLUTION_ENABLER_PROPERTY = "jsdt.solutionEnabler.dir"; //$NON-NLS-1$

	private static MainPlugin plugin;

	public MainPlugin()
	{
		plugin = this;
	}

	public static MainPlugin getDefault()
	{
		if (plugin == null)
		{
			plugin = new MainPlugin();
		}
		return plugin;
	}

	/**
	 * Refreshes resource from the file system; failures are logged.
	 */
	public static void refreshLocal(IResource resource, int depth, IProgressMonitor monitor)
	{
		try
		{
			if (resource != null)
			{
				resource.refreshLocal(depth, monitor);
			}
		}
		catch (CoreException e)
		{
			getDefault().getLog().log(e.getStatus());
		}
	}

	/**
	 * Splits a command-line argument string at blanks; double quotes group blanks into one
	 * argument (the quotes are dropped).
	 */
	public static List<String> splitArguments(String arguments)
	{
		List<String> result = new ArrayList<String>();
		if (arguments == null)
		{
			return result;
		}
		StringBuilder current = new StringBuilder();
		boolean quoted = false;
		boolean any = false;
		for (char c : arguments.toCharArray())
		{
			if (c == '"')
			{
				quoted = !quoted;
				any = true;
			}
			else if (Character.isWhitespace(c) && !quoted)
			{
				if (any)
				{
					result.add(current.toString());
					current.setLength(0);
					any = false;
				}
			}
			else
			{
				current.append(c);
				any = true;
			}
		}
		if (any)
		{
			result.add(current.toString());
		}
		return result;
	}

	/** Refreshes the workspace resources at the file's location, when it lies in a project. */
	private static void refreshWorkspaceCopy(File file)
	{
		for (IFile resource : ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(file.getAbsoluteFile().toURI()))
		{
			refreshLocal(resource, IResource.DEPTH_ZERO, null);
		}
	}

	/**
	 * Copies the stream into file (parents created) and closes the stream.
	 */
	public static void writeFile(File file, InputStream in) throws IOException
	{
		if (file.getParentFile() != null)
		{
			file.getParentFile().mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try
		{
			in.transferTo(out);
		}
		finally
		{
			out.close();
			in.close();
		}
		refreshWorkspaceCopy(file);
	}

	/**
	 * Deletes a file or a directory tree.
	 */
	public static boolean deleteFile(File file)
	{
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				deleteFile(child);
			}
		}
		boolean deleted = file.delete();
		refreshWorkspaceCopy(file);
		return deleted;
	}

	/** The project's property key (null when unset). */
	public String getProjectProperty(IProject project, String key) throws CoreException
	{
		return new ProjectScope(project).getNode(PLUGIN_ID).get(key, null);
	}

	/** Sets (null: removes) the project's property key and saves the project's preferences. */
	public void setProjectProperty(IProject project, String key, String value) throws CoreException
	{
		IEclipsePreferences node = new ProjectScope(project).getNode(PLUGIN_ID);
		if (value == null)
		{
			node.remove(key);
		}
		else
		{
			node.put(key, value);
		}
		try
		{
			node.flush();
		}
		catch (BackingStoreException e)
		{
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
		}
	}

	/**
	 * The first *.axml file in the folder tree (null when there is none).
	 */
	public IFile getApplicationWrapperFile(IFolder folder)
	{
		try
		{
			if (folder == null || !folder.exists())
			{
				return null;
			}
			for (IResource member : folder.members())
			{
				if (member instanceof IFile && APPLICATION_WRAPPER_EXTENSION.equals(member.getFileExtension()))
				{
					return (IFile) member;
				}
			}
			for (IResource member : folder.members())
			{
				if (member instanceof IFolder)
				{
					IFile found = getApplicationWrapperFile((IFolder) member);
					if (found != null)
					{
						return found;
					}
				}
			}
		}
		catch (CoreException e)
		{
			getLog().log(e.getStatus());
		}
		return null;
	}

	/**
	 * The solution enabler install directory (system property jsdt.solutionEnabler.dir, else
	 * solutionEnabler under the user's home).
	 */
	public String getSolutionEnablerInstallDir()
	{
		return System.getProperty(SOLUTION_ENABLER_PROPERTY, System.getProperty("user.home") + File.separator + "solutionEnabler"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
