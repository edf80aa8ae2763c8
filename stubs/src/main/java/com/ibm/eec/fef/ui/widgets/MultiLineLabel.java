// Stand-in for the forms editor framework's wrapping label (not available from any registry).
package com.ibm.eec.fef.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/** A label whose text wraps onto as many lines as the width allows. */
public class MultiLineLabel extends Composite
{
	private final Label label;

	public MultiLineLabel(Composite parent, int style)
	{
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		label = new Label(this, style | SWT.WRAP);
	}

	public void setText(String text)
	{
		label.setText(text == null ? "" : text); //$NON-NLS-1$
	}

	@Override
	public void setFont(Font font)
	{
		super.setFont(font);
		label.setFont(font);
	}

	@Override
	public void setBackground(Color color)
	{
		super.setBackground(color);
		label.setBackground(color);
	}

	@Override
	public void setForeground(Color color)
	{
		super.setForeground(color);
		label.setForeground(color);
	}
}
