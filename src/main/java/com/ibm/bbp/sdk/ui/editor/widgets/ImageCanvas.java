/*
 * Paints one image and reports the image's size as the canvas size. setImage stores the image and
 * asks for a repaint; paintControl draws it at the origin.
 */
package com.ibm.bbp.sdk.ui.editor.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A canvas that paints one image at its top left corner and is as large as the image.
 */
public class ImageCanvas extends Canvas implements PaintListener {

	private Image image;

	public ImageCanvas(Composite parent, int style) {
		// NO_FOCUS is added to any style given, so the canvas does not take keyboard focus.
		super(parent, style | SWT.NO_FOCUS);
		addPaintListener(this);
	}

	public void setImage(Image image) {
		this.image = image;
		redraw();
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// With no usable image the hints are returned as given; computeSize(SWT.DEFAULT, 30) gives
		// (0, 30).
		if (image == null || image.isDisposed()) {
			return new Point(wHint == SWT.DEFAULT ? 0 : wHint, hHint == SWT.DEFAULT ? 0 : hHint);
		}
		Rectangle bounds = image.getBounds();
		// With an image, the hints are ignored.
		return new Point(bounds.width, bounds.height);
	}

	public void paintControl(PaintEvent e) {
		if (image != null && !image.isDisposed()) {
			e.gc.drawImage(image, 0, 0);
		}
	}
}
