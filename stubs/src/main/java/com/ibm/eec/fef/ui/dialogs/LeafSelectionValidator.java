// Stand-in for the forms editor framework's leaf selection validator (not available from any registry).
package com.ibm.eec.fef.ui.dialogs;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

/** Accepts a selection of leaves only (elements without children in the content provider). */
public class LeafSelectionValidator implements ISelectionStatusValidator
{
	private static final String PLUGIN_ID = "com.ibm.eec.fef.ui"; //$NON-NLS-1$
	private final ITreeContentProvider contentProvider;

	public LeafSelectionValidator(ITreeContentProvider contentProvider)
	{
		this.contentProvider = contentProvider;
	}

	public IStatus validate(Object[] selection)
	{
		if (selection == null || selection.length == 0)
		{
			return new Status(IStatus.ERROR, PLUGIN_ID, ""); //$NON-NLS-1$
		}
		for (Object element : selection)
		{
			if (contentProvider.hasChildren(element))
			{
				return new Status(IStatus.ERROR, PLUGIN_ID, ""); //$NON-NLS-1$
			}
		}
		return new Status(IStatus.OK, PLUGIN_ID, ""); //$NON-NLS-1$
	}
}
