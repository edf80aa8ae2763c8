/*
 * Draws a small expand/collapse triangle on a fixed-size canvas that paints itself through its own
 * paint listener. Each paint fills the background, then fills a foreground-colored triangle that
 * points down when expanded and right when collapsed. setExpanded redraws only when the state
 * actually changes. The size given to setPreferredSize is what computeSize always returns,
 * whatever the hints.
 */
package com.ibm.bbp.sdk.ui.editor.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public class TwistieCanvas extends Composite implements PaintListener {

	private static final String copyright                         = "(C) Copyright IBM Corporation 2008."; //$NON-NLS-1$

	private Point size =	new Point(16,16);

	boolean	expanded	=	false;
	
	public void setExpanded(boolean	expanded)	{
		if (expanded != this.expanded)	{
			this.expanded	=	expanded;
			redraw();
		}
	}
	
	public TwistieCanvas(Composite parent, int style) {
		// NO_FOCUS is added so the canvas does not take keyboard focus.
		super(parent, style | SWT.NO_FOCUS);
		addPaintListener(this);
	}

	public void setPreferredSize(Point	size)	{
		//ensure even dimensions
		if (size.x % 2 != 0)	{
			--size.x;
		}
		if (size.y % 2 != 0)	{
			--size.y;
		}
		this.size	=	size;
		super.setSize(size);
	}
	
	public Point computeSize(int	wHint, int hHint, boolean	changed)	{
		return(size);
	}
	
	public void paintControl(PaintEvent	e)	{
		e.gc.setBackground(this.getBackground());
		e.gc.fillRectangle(0,0,size.x,size.y);
		Point	center	=	new Point(size.x/2,size.y/2);
		// On a wide canvas the triangle is moved to a square at the right edge, so for 32 by 16
		// center.x becomes 32 - 8 = 24.
		if (size.x > size.y)	{
			center.x	=	size.x - size.y/2;
		}
		// The triangle scales with the height, so a height of 16 gives diff 2.
		int	diff	=	size.y/6;
		e.gc.setBackground(this.getForeground());
		if (expanded)	{
			// For 16 by 16 the center is (8,8), so the downward triangle has the points (3,5),
			// (12,5), (8,10) and (7,10).
			e.gc.fillPolygon(new int[]{center.x-1-2*diff,center.y-1-diff,center.x+2*diff,center.y-1-diff,
							            center.x,center.y+diff,center.x-1,center.y+diff});
		}	else	{
			// For 16 by 16 the right-pointing triangle has the points (6,3), (11,7), (11,8) and
			// (6,12).
			e.gc.fillPolygon(new int[]{center.x-diff,center.y-1-2*diff,center.x+diff+1,center.y-1,
						                center.x+diff+1,center.y,center.x-diff,center.y+2*diff});
		}
	}	
}
