// Stand-in for the forms editor framework's decorated combo field (not available from any registry).
package com.ibm.eec.fef.ui.decorated;

import org.eclipse.jface.fieldassist.IControlCreator;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/** A decorated SWT Combo. */
public class DecoratedComboField extends DecoratedAbstractField
{
	private static IControlCreator creator = new IControlCreator()
	{
		public Control createControl(Composite parent, int style)
		{
			return new Combo(parent, style);
		}
	};

	public DecoratedComboField(Composite parent, int style)
	{
		super(parent, style, creator);
		getCombo().addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				textChanged();
			}
		});
	}

	public Combo getCombo()
	{
		return (Combo) getControl();
	}

	public void addModifyListener(ModifyListener listener)
	{
		getCombo().addModifyListener(listener);
	}

	public String getText()
	{
		return getCombo().getText();
	}

	public void setText(String text)
	{
		getCombo().setText(text == null ? "" : text); //$NON-NLS-1$
	}

	public void setToolTipText(String toolTipText)
	{
		getCombo().setToolTipText(toolTipText);
	}
}
