package com.ibm.bbp.sdk.ui.editor.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A scrolled composite that fits its content to its width and scrolls it vertically: the
 * content's minimum size follows the content's preferred size at the current width, and
 * ensureVisible scrolls a control of the content into view.
 */
public class EasyScrolledComposite extends ScrolledComposite {

	public EasyScrolledComposite(Composite parent, int style) {
		super(parent, style);
		setExpandHorizontal(true);
		setExpandVertical(true);
		getVerticalBar().setIncrement(10);
		addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				updateMinSize();
			}
		});
	}

	@Override
	public void setContent(Control content) {
		super.setContent(content);
		updateMinSize();
	}

	/** Recomputes the scrolling area after the content changed. */
	public void updateMinSize() {
		Control content = getContent();
		if (content != null && !content.isDisposed()) {
			int width = getClientArea().width;
			Point size = content.computeSize(width > 0 ? width : SWT.DEFAULT, SWT.DEFAULT);
			setMinSize(size);
		}
	}

	/**
	 * Scrolls so that control (inside the content) is fully shown, moving as little as possible.
	 */
	public void ensureVisible(Composite control) {
		Control content = getContent();
		if (control == null || control.isDisposed() || content == null) {
			return;
		}
		updateMinSize();
		Point location = getDisplay().map(control.getParent(), content, control.getLocation());
		Rectangle area = getClientArea();
		Point origin = getOrigin();
		int height = control.getSize().y;
		if (location.y < origin.y) {
			origin.y = location.y;
		} else if (location.y + height > origin.y + area.height) {
			origin.y = Math.max(0, Math.min(location.y, location.y + height - area.height));
		}
		if (location.x < origin.x) {
			origin.x = location.x;
		}
		setOrigin(origin);
	}
}
