package com.ibm.bbp.sdk.ui.activehelp;

import com.ibm.bbp.sdk.ui.BBPUiPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Base class used for active help topic use to open a wizard
 * 
 * 
 *
 */
public abstract class BBPOpenWizardBase extends Action implements IWorkbenchWindowActionDelegate {

	private static final String copyright = "(C) Copyright Sample Vendor 2008.";	

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.IAction#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		// The action argument is ignored, so the delegate path and the plain Action path run the
		// same code.
		run();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run(){
		// A new wizard is requested on every run, so each opening starts from fresh page state.
		Wizard wizard = createWizard();
		WizardDialog dialog = new WizardDialog(BBPUiPlugin.getDefault().getActiveWorkbenchShell(),wizard);
		// Pages are never sized below 350 by 260 pixels.
		dialog.setMinimumPageSize(350, 260);
		// The shell exists only after create(); getShell() before this returns null.
		dialog.create();
		dialog.getShell().setText(getWizardTitle());
		dialog.open();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}
	/**
	 * @return a new wizard instance
	 */
	abstract protected Wizard createWizard();

	/**
	 * @return the wizard title
	 */
	abstract protected String getWizardTitle();		
	
	/**
	 * @return the workbench
	 */
	protected IWorkbench getWorkbench() {
		return BBPUiPlugin.getDefault().getWorkbench();
	}

}
