// Stand-in for the forms editor framework's file dialog locked to a folder (not available from any registry).
package com.ibm.eec.fef.ui.dialogs;

import java.io.File;
import java.util.Arrays;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

/**
 * Lets the user pick a file or folder below a root folder (the input) and nowhere else: the tree
 * shows only the root's contents. The selection type says whether files, folders or both may be
 * chosen.
 */
public class LockedFileDialog extends ElementTreeSelectionDialog
{
	public enum SelectionType
	{
		FILE, DIRECTORY, ANY
	}

	private SelectionType selectionType = SelectionType.ANY;

	public LockedFileDialog(Shell parent)
	{
		super(parent, new FileLabelProvider(), new FileContentProvider());
		setComparator(new PathSorter());
		setValidator(selection -> {
			boolean ok = selection != null && selection.length > 0;
			if (ok)
			{
				for (Object element : selection)
				{
					File file = (File) element;
					ok &= selectionType == SelectionType.ANY || (selectionType == SelectionType.FILE ? file.isFile() : file.isDirectory());
				}
			}
			return new org.eclipse.core.runtime.Status(ok ? org.eclipse.core.runtime.IStatus.OK : org.eclipse.core.runtime.IStatus.ERROR, "com.ibm.eec.fef.ui", ""); //$NON-NLS-1$ //$NON-NLS-2$
		});
	}

	public void setSelectionType(SelectionType selectionType)
	{
		this.selectionType = selectionType;
	}

	/** The first chosen file, or null. */
	public File getFirstFile()
	{
		Object result = getFirstResult();
		return result instanceof File ? (File) result : null;
	}

	private static class FileContentProvider implements ITreeContentProvider
	{
		public Object[] getElements(Object inputElement)
		{
			return getChildren(inputElement);
		}

		public Object[] getChildren(Object parentElement)
		{
			if (parentElement instanceof File)
			{
				File[] files = ((File) parentElement).listFiles();
				if (files != null)
				{
					Arrays.sort(files);
					return files;
				}
			}
			return new Object[0];
		}

		public Object getParent(Object element)
		{
			return element instanceof File ? ((File) element).getParentFile() : null;
		}

		public boolean hasChildren(Object element)
		{
			return element instanceof File && ((File) element).isDirectory();
		}

		public void dispose()
		{
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
		}
	}

	private static class FileLabelProvider extends LabelProvider
	{
		public String getText(Object element)
		{
			return element instanceof File ? ((File) element).getName() : super.getText(element);
		}

		public Image getImage(Object element)
		{
			if (!PlatformUI.isWorkbenchRunning() || !(element instanceof File))
			{
				return null;
			}
			return PlatformUI.getWorkbench().getSharedImages().getImage(((File) element).isDirectory() ? ISharedImages.IMG_OBJ_FOLDER : ISharedImages.IMG_OBJ_FILE);
		}
	}
}
