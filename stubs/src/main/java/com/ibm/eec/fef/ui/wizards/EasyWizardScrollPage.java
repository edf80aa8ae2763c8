// Stand-in for the forms editor framework's scrolling wizard page (not available from any registry).
package com.ibm.eec.fef.ui.wizards;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * An EasyWizardPage whose controls sit in a vertically scrolling area, for pages taller than the
 * wizard.
 */
public abstract class EasyWizardScrollPage extends EasyWizardPage
{
	private ScrolledComposite scrolledComposite;

	public EasyWizardScrollPage(String pageName, String helpID)
	{
		super(pageName, helpID);
	}

	@Override
	protected Composite createPageComposite(Composite parent)
	{
		scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		final Composite composite = new Composite(scrolledComposite, SWT.NONE);
		composite.setLayout(new GridLayout());
		scrolledComposite.setContent(composite);
		scrolledComposite.addControlListener(new ControlAdapter()
		{
			public void controlResized(ControlEvent e)
			{
				updateScrolledSize();
			}
		});
		return composite;
	}

	@Override
	protected Control getPageControl(Composite composite)
	{
		updateScrolledSize();
		return scrolledComposite;
	}

	/** Recomputes the scrolling area after controls were added or removed. */
	public void updateScrolledSize()
	{
		if (scrolledComposite != null && !scrolledComposite.isDisposed() && scrolledComposite.getContent() != null)
		{
			int width = scrolledComposite.getClientArea().width;
			Point size = scrolledComposite.getContent().computeSize(width > 0 ? width : SWT.DEFAULT, SWT.DEFAULT);
			scrolledComposite.setMinSize(size);
		}
	}
}
