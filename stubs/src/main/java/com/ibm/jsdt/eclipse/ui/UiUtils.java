// Stand-in for the toolkit's UI helpers (not available from any registry).
package com.ibm.jsdt.eclipse.ui;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Control;

/** Layout helpers. */
public class UiUtils
{
	/**
	 * The width a control needs to show the widest of the texts in its font, plus room for its
	 * border (so labels or buttons sized with it line up and none is cut).
	 */
	public static int determineControlWidthHint(String[] texts, Control control)
	{
		int width = 0;
		GC gc = new GC(control);
		try
		{
			gc.setFont(control.getFont());
			for (String text : texts)
			{
				if (text != null)
				{
					width = Math.max(width, gc.textExtent(text).x);
				}
			}
		}
		finally
		{
			gc.dispose();
		}
		return width + 2 * control.getBorderWidth() + 16;
	}
}
