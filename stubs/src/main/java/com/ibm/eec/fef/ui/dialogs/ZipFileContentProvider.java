// Stand-in for the forms editor framework's zip content provider (not available from any registry).
package com.ibm.eec.fef.ui.dialogs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Shows the entries of a zip file (the viewer's input, a java.io.File) as a tree. Each element is
 * an IPath: the zip file's path followed by the entry's path, so "/w/img.zip/bin/app.exe".
 * Folders that the zip only implies are shown too.
 */
public class ZipFileContentProvider implements ITreeContentProvider
{
	private final Map<IPath, List<IPath>> children = new LinkedHashMap<IPath, List<IPath>>();
	private IPath rootPath;

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
		children.clear();
		rootPath = null;
		if (newInput instanceof File)
		{
			File zip = (File) newInput;
			rootPath = new Path(zip.getAbsolutePath());
			children.put(rootPath, new ArrayList<IPath>());
			try (ZipFile zipFile = new ZipFile(zip))
			{
				Enumeration<? extends ZipEntry> entries = zipFile.entries();
				while (entries.hasMoreElements())
				{
					ZipEntry entry = entries.nextElement();
					add(rootPath.append(entry.getName().replace('\\', '/')).removeTrailingSeparator(), entry.isDirectory());
				}
			}
			catch (IOException e)
			{
				// an unreadable zip shows no entries
			}
		}
	}

	private void add(IPath path, boolean directory)
	{
		if (directory && !children.containsKey(path))
		{
			children.put(path, new ArrayList<IPath>());
		}
		IPath parent = path.removeLastSegments(1);
		if (!children.containsKey(parent))
		{
			add(parent, true);
		}
		List<IPath> siblings = children.get(parent);
		if (!siblings.contains(path))
		{
			siblings.add(path);
		}
	}

	public Object[] getElements(Object inputElement)
	{
		return rootPath == null ? new Object[0] : getChildren(rootPath);
	}

	public Object[] getChildren(Object parentElement)
	{
		List<IPath> list = children.get(parentElement);
		return list == null ? new Object[0] : list.toArray();
	}

	public Object getParent(Object element)
	{
		if (element instanceof IPath && !element.equals(rootPath))
		{
			return ((IPath) element).removeLastSegments(1);
		}
		return null;
	}

	public boolean hasChildren(Object element)
	{
		return children.containsKey(element);
	}

	public void dispose()
	{
		children.clear();
	}
}
