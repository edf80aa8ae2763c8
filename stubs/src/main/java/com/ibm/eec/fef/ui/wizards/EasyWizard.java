// Stand-in for the forms editor framework's wizard (not available from any registry).
package com.ibm.eec.fef.ui.wizards;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * A wizard over EasyWizardPages that opens its own dialog. Pages may hand out further pages from
 * getNextPage that were never added; the wizard keeps the path of pages the user went through,
 * and Finish runs setModelValues and then performFinish on each of them in order. With
 * finishOnLastPageOnly, or while the page shown picks its next page itself, Finish is offered
 * only on a page that has no next page.
 */
public class EasyWizard extends Wizard
{
	private boolean resizable;
	private Shell parentShell;
	private String helpPluginName;
	private boolean finishOnLastPageOnly;
	private final List<EasyWizardPage> path = new ArrayList<EasyWizardPage>();

	public EasyWizard(EasyWizardPage page, String title, ImageDescriptor image)
	{
		this(new EasyWizardPage[] {page}, title, image, false, null);
	}

	public EasyWizard(EasyWizardPage page, String title, ImageDescriptor image, boolean resizable)
	{
		this(new EasyWizardPage[] {page}, title, image, resizable, null);
	}

	public EasyWizard(EasyWizardPage page, String title, ImageDescriptor image, boolean resizable, Shell parentShell)
	{
		this(new EasyWizardPage[] {page}, title, image, resizable, parentShell);
	}

	public EasyWizard(EasyWizardPage[] pages, String title, ImageDescriptor image, boolean resizable)
	{
		this(pages, title, image, resizable, null);
	}

	public EasyWizard(EasyWizardPage[] pages, String title, ImageDescriptor image, boolean resizable, Shell parentShell)
	{
		this.resizable = resizable;
		this.parentShell = parentShell;
		setWindowTitle(title);
		if (image != null)
		{
			setDefaultPageImageDescriptor(image);
		}
		setNeedsProgressMonitor(true);
		for (EasyWizardPage page : pages)
		{
			addPage(page);
		}
	}

	public void setHelpPluginName(String helpPluginName)
	{
		this.helpPluginName = helpPluginName;
		setHelpAvailable(helpPluginName != null);
	}

	public String getHelpPluginName()
	{
		return helpPluginName;
	}

	/** Whether the wizard's dialog can be resized. */
	public void setResizable(boolean resizable)
	{
		this.resizable = resizable;
	}

	public void setFinishOnLastPageOnly(boolean finishOnLastPageOnly)
	{
		this.finishOnLastPageOnly = finishOnLastPageOnly;
	}

	/** Records that page is shown: the path is cut back to it or extended by it. */
	void pageEntered(EasyWizardPage page)
	{
		int index = path.indexOf(page);
		if (index >= 0)
		{
			path.subList(index + 1, path.size()).clear();
		}
		else
		{
			path.add(page);
		}
	}

	@Override
	public boolean canFinish()
	{
		IWizardPage current = getContainer() == null ? null : getContainer().getCurrentPage();
		if (current == null)
		{
			return false;
		}
		for (EasyWizardPage page : path)
		{
			if (!page.isPageComplete())
			{
				return false;
			}
		}
		if (!current.isPageComplete())
		{
			return false;
		}
		if ((finishOnLastPageOnly || choosesNextPage(current)) && current.getNextPage() != null)
		{
			return false;
		}
		// the added pages not yet visited must not need input, unless the page shown ends the path
		// (the pages left out then belong to branches not taken)
		for (IWizardPage page : getPages())
		{
			if (current.getNextPage() != null && !path.contains(page) && page != current && page.getControl() != null && !page.isPageComplete())
			{
				return false;
			}
		}
		return true;
	}

	/** Whether page picks its next page itself (then the chain is known only while it runs). */
	private static boolean choosesNextPage(IWizardPage page)
	{
		try
		{
			return page.getClass().getMethod("getNextPage").getDeclaringClass() != org.eclipse.jface.wizard.WizardPage.class; //$NON-NLS-1$
		}
		catch (NoSuchMethodException e)
		{
			return false;
		}
	}

	/** Back and Next are shown for several pages, or for a page that leads on to pages of its own. */
	@Override
	public boolean needsPreviousAndNextButtons()
	{
		if (super.needsPreviousAndNextButtons())
		{
			return true;
		}
		for (IWizardPage page : getPages())
		{
			if (choosesNextPage(page))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean performFinish()
	{
		List<EasyWizardPage> pages = new ArrayList<EasyWizardPage>(path);
		if (pages.isEmpty() && getPageCount() > 0)
		{
			pages.add((EasyWizardPage) getPages()[0]);
		}
		for (EasyWizardPage page : pages)
		{
			org.eclipse.core.runtime.IStatus status = page.setModelValues();
			if (status != null && status.getSeverity() == org.eclipse.core.runtime.IStatus.ERROR)
			{
				page.setErrorMessage(status.getMessage());
				return false;
			}
		}
		for (EasyWizardPage page : pages)
		{
			if (!page.performFinish())
			{
				return false;
			}
		}
		return true;
	}

	/** Opens the wizard in a dialog; returns Window.OK after Finish, Window.CANCEL otherwise. */
	public int open()
	{
		Shell shell = parentShell;
		if (shell == null || shell.isDisposed())
		{
			shell = PlatformUI.isWorkbenchRunning() && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null
					? PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()
					: Display.getDefault().getActiveShell();
		}
		WizardDialog dialog = new EasyWizardDialog(shell, this);
		if (resizable)
		{
			dialog.setShellStyle(dialog.getShellStyle() | org.eclipse.swt.SWT.RESIZE | org.eclipse.swt.SWT.MAX);
		}
		return dialog.open();
	}

	/** Lets the current page veto leaving it with Next. */
	private static class EasyWizardDialog extends WizardDialog
	{
		EasyWizardDialog(Shell shell, Wizard wizard)
		{
			super(shell, wizard);
		}

		@Override
		protected void nextPressed()
		{
			IWizardPage current = getCurrentPage();
			if (current instanceof EasyWizardPage && !((EasyWizardPage) current).doExitPanelActions())
			{
				return;
			}
			super.nextPressed();
		}
	}
}
