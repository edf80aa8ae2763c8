// Stand-in for the forms editor framework's decorated check box field (not available from any registry).
package com.ibm.eec.fef.ui.decorated;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.fieldassist.IControlCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

/**
 * A decorated check box with a label. Its text is "true" or "false" after the checked state;
 * modify listeners hear each change of the state.
 */
public class DecoratedBooleanField extends DecoratedAbstractField
{
	private static IControlCreator creator = new IControlCreator()
	{
		public Control createControl(Composite parent, int style)
		{
			return new Button(parent, style | SWT.CHECK);
		}
	};

	private final List<ModifyListener> listeners = new ArrayList<ModifyListener>();

	public DecoratedBooleanField(Composite parent, int style, String label)
	{
		super(parent, style, creator);
		getButton().setText(label == null ? "" : label); //$NON-NLS-1$
		getButton().addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				fireModify();
			}
		});
	}

	public Button getButton()
	{
		return (Button) getControl();
	}

	private void fireModify()
	{
		Event event = new Event();
		event.widget = getButton();
		event.text = getText();
		for (ModifyListener listener : new ArrayList<ModifyListener>(listeners))
		{
			listener.modifyText(new ModifyEvent(event));
		}
	}

	public void addModifyListener(ModifyListener listener)
	{
		listeners.add(listener);
	}

	public boolean getSelection()
	{
		return getButton().getSelection();
	}

	public void setSelection(boolean selected)
	{
		getButton().setSelection(selected);
	}

	public String getText()
	{
		return Boolean.toString(getButton().getSelection());
	}

	public void setText(String text)
	{
		getButton().setSelection(Boolean.parseBoolean(text));
	}

	public void setToolTipText(String toolTipText)
	{
		getButton().setToolTipText(toolTipText);
	}
}
