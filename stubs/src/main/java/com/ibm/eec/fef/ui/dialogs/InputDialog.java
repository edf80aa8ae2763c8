// Stand-in for the forms editor framework's input dialog (not available from any registry).
package com.ibm.eec.fef.ui.dialogs;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/** A one-line input dialog, resizable, on JFace's input dialog. */
public class InputDialog extends org.eclipse.jface.dialogs.InputDialog
{
	public InputDialog(Shell parentShell, String dialogTitle, String dialogMessage, String initialValue, IInputValidator validator)
	{
		super(parentShell, dialogTitle, dialogMessage, initialValue, validator);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
}
