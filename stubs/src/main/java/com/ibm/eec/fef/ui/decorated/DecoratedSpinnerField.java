// Stand-in for the forms editor framework's decorated spinner field (not available from any registry).
package com.ibm.eec.fef.ui.decorated;

import org.eclipse.jface.fieldassist.IControlCreator;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;

/** A decorated SWT Spinner; its text is the selection as a number. */
public class DecoratedSpinnerField extends DecoratedAbstractField
{
	private static IControlCreator creator = new IControlCreator()
	{
		public Control createControl(Composite parent, int style)
		{
			return new Spinner(parent, style);
		}
	};

	public DecoratedSpinnerField(Composite parent, int style)
	{
		super(parent, style, creator);
	}

	public Spinner getSpinner()
	{
		return (Spinner) getControl();
	}

	public void addModifyListener(ModifyListener listener)
	{
		getSpinner().addModifyListener(listener);
	}

	public String getText()
	{
		return getSpinner().getText();
	}

	/** Selects the number the text holds; other text is ignored. */
	public void setText(String text)
	{
		try
		{
			getSpinner().setSelection(Integer.parseInt(text.trim()));
		}
		catch (RuntimeException e)
		{
			// not a number: the selection stays
		}
	}

	public void setToolTipText(String toolTipText)
	{
		getSpinner().setToolTipText(toolTipText);
	}
}
