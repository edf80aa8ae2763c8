// Stand-in for the Foundations editor's export action (not available from any registry).
package com.ibm.foundations.sdk.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

/**
 * The Foundations editor's export. The Foundations tools are not part of this installation, so the
 * action says so instead of opening their wizard.
 */
public class FoundationsExportWizardAction extends Action
{
	@Override
	public void run()
	{
		MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Foundations", //$NON-NLS-1$
				"The Foundations export is not available: the Foundations tools are not installed."); //$NON-NLS-1$
	}
}
