// Stand-in for the forms editor framework's decorated text field (not available from any registry).
package com.ibm.eec.fef.ui.decorated;

import org.eclipse.jface.fieldassist.IControlCreator;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/** A decorated SWT Text. */
public class DecoratedTextField extends DecoratedAbstractField
{
	private static IControlCreator creator = new IControlCreator()
	{
		public Control createControl(Composite parent, int style)
		{
			return new Text(parent, style);
		}
	};

	public DecoratedTextField(Composite parent, int style)
	{
		super(parent, style, creator);
		getTextField().addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				textChanged();
			}
		});
	}

	public Text getTextField()
	{
		return (Text) getControl();
	}

	public void addModifyListener(ModifyListener listener)
	{
		getTextField().addModifyListener(listener);
	}

	public String getText()
	{
		return getTextField().getText();
	}

	public void setText(String text)
	{
		getTextField().setText(text == null ? "" : text); //$NON-NLS-1$
	}

	public void setToolTipText(String toolTipText)
	{
		getTextField().setToolTipText(toolTipText);
	}
}
