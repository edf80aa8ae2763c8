// Stand-in for the forms editor framework's zip label provider (not available from any registry).
package com.ibm.eec.fef.ui.dialogs;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/** Labels the IPath elements of ZipFileContentProvider with their last segment. */
public class ZipFileLabelProvider extends LabelProvider
{
	@Override
	public String getText(Object element)
	{
		if (element instanceof IPath)
		{
			String last = ((IPath) element).lastSegment();
			return last == null ? element.toString() : last;
		}
		return super.getText(element);
	}

	@Override
	public Image getImage(Object element)
	{
		if (!PlatformUI.isWorkbenchRunning() || !(element instanceof IPath))
		{
			return null;
		}
		String name = ((IPath) element).getFileExtension() == null ? ISharedImages.IMG_OBJ_FOLDER : ISharedImages.IMG_OBJ_FILE;
		return PlatformUI.getWorkbench().getSharedImages().getImage(name);
	}
}
