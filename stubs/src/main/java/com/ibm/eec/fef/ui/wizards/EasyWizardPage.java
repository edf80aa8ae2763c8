// Stand-in for the forms editor framework's wizard page (not available from any registry).
package com.ibm.eec.fef.ui.wizards;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

/**
 * A wizard page whose subclasses fill in hooks: doCreateControl builds the controls,
 * doIsPageComplete checks the input (and sets the page's messages), performFinish applies it when
 * the wizard finishes; doPreEnterPanelActions / doPostEnterPanelActions run around the page being
 * shown and doExitPanelActions may veto leaving it with Next.
 */
public abstract class EasyWizardPage extends WizardPage
{
	private String helpID;

	/**
	 * helpID: the page's context help id, either complete ("plugin.id.Name_context") or short
	 * ("Name_context"), in which case the wizard's help plug-in name is put in front.
	 */
	public EasyWizardPage(String pageName, String helpID)
	{
		super(pageName);
		this.helpID = helpID;
	}

	public final void createControl(Composite parent)
	{
		Composite composite = createPageComposite(parent);
		doCreateControl(composite);
		setControl(getPageControl(composite));
		String contextId = getFullHelpID();
		if (contextId != null)
		{
			applyHelp(getControl(), contextId);
		}
	}

	/** The composite doCreateControl fills in; the scroll page puts it in a scrolled composite. */
	protected Composite createPageComposite(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		return composite;
	}

	/** The control that becomes the page's control, given the composite made above. */
	protected Control getPageControl(Composite composite)
	{
		return composite;
	}

	public abstract void doCreateControl(Composite parent);

	/** Whether the input on the page is complete; the default is true. */
	public boolean doIsPageComplete()
	{
		return true;
	}

	@Override
	public boolean isPageComplete()
	{
		if (getControl() == null)
		{
			// not shown yet: only a page that needs no input counts as complete
			return super.isPageComplete();
		}
		return doIsPageComplete();
	}

	/** Applies the page's input when the wizard finishes; returns false to keep the wizard open. */
	public boolean performFinish()
	{
		return true;
	}

	/** Called before the page is shown. */
	public void doPreEnterPanelActions()
	{
	}

	/** Called after the page is shown. */
	public void doPostEnterPanelActions()
	{
	}

	/** Called when the user presses Next on this page; false keeps the page. */
	public boolean doExitPanelActions()
	{
		return true;
	}

	@Override
	public void setVisible(boolean visible)
	{
		if (visible)
		{
			doPreEnterPanelActions();
			IWizard wizard = getWizard();
			if (wizard instanceof EasyWizard)
			{
				((EasyWizard) wizard).pageEntered(this);
			}
		}
		super.setVisible(visible);
		if (visible)
		{
			doPostEnterPanelActions();
			updateButtons();
		}
	}

	/** Re-evaluates the page and refreshes the wizard's buttons and messages. */
	public void updateButtons()
	{
		IWizardContainer container = getWizard() == null ? null : getWizard().getContainer();
		if (container != null && container.getCurrentPage() != null)
		{
			container.updateButtons();
			container.updateMessage();
		}
	}

	public void setHelpID(String helpID)
	{
		this.helpID = helpID;
	}

	private String getFullHelpID()
	{
		if (helpID == null || helpID.length() == 0)
		{
			return null;
		}
		String pluginName = getWizard() instanceof EasyWizard ? ((EasyWizard) getWizard()).getHelpPluginName() : null;
		if (helpID.indexOf('.') >= 0 || pluginName == null)
		{
			return helpID;
		}
		return pluginName + "." + helpID; //$NON-NLS-1$
	}

	/** Sets the page's context help id and links the page's control to it when it exists. */
	public void setHelp(String helpID)
	{
		this.helpID = helpID;
		String contextId = getFullHelpID();
		if (getControl() != null && contextId != null)
		{
			applyHelp(getControl(), contextId);
		}
	}

	/**
	 * Writes the page's input into its models before the wizard finishes; an ERROR status stops
	 * the finish. The default writes nothing.
	 */
	public org.eclipse.core.runtime.IStatus setModelValues()
	{
		return org.eclipse.core.runtime.Status.OK_STATUS;
	}

	/** Links control to a context help id (when a workbench runs). */
	private void applyHelp(Control control, String contextId)
	{
		if (PlatformUI.isWorkbenchRunning() && control != null && contextId != null)
		{
			PlatformUI.getWorkbench().getHelpSystem().setHelp(control, contextId);
		}
	}
}
