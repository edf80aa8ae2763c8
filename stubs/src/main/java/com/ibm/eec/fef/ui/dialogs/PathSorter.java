// Stand-in for the forms editor framework's path sorter (not available from any registry).
package com.ibm.eec.fef.ui.dialogs;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorts paths and files: folders before files, then by name without regard to case.
 */
@SuppressWarnings("deprecation")
public class PathSorter extends ViewerSorter
{
	@Override
	public int category(Object element)
	{
		if (element instanceof File)
		{
			return ((File) element).isDirectory() ? 0 : 1;
		}
		return 1;
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2)
	{
		int c1 = category(e1);
		int c2 = category(e2);
		if (viewer instanceof StructuredViewer && ((StructuredViewer) viewer).getContentProvider() instanceof ITreeContentProvider)
		{
			ITreeContentProvider provider = (ITreeContentProvider) ((StructuredViewer) viewer).getContentProvider();
			c1 = provider.hasChildren(e1) ? 0 : 1;
			c2 = provider.hasChildren(e2) ? 0 : 1;
		}
		if (c1 != c2)
		{
			return c1 - c2;
		}
		return name(e1).compareToIgnoreCase(name(e2));
	}

	private static String name(Object element)
	{
		if (element instanceof IPath)
		{
			String last = ((IPath) element).lastSegment();
			return last == null ? "" : last; //$NON-NLS-1$
		}
		if (element instanceof File)
		{
			return ((File) element).getName();
		}
		return String.valueOf(element);
	}
}
