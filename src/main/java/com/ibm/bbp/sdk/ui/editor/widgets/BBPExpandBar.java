package com.ibm.bbp.sdk.ui.editor.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A column of expandable sections (BBPExpandItem). Expanding or collapsing a section lays the
 * page out again and, when the bar sits in a scrolled page, refreshes the page's scrolling area
 * and scrolls the expanded section into view. Tabbing out of the last section goes on to the
 * forward tab control.
 */
public class BBPExpandBar extends Composite {

	private final List<BBPExpandItem> items = new ArrayList<BBPExpandItem>();
	private EasyScrolledComposite scrolledComposite;
	private Control forwardTabControl;

	public BBPExpandBar(Composite parent, int style) {
		super(parent, style);
		setBackground(parent.getBackground());
	}

	public void addExpandItem(BBPExpandItem item) {
		if (!items.contains(item)) {
			items.add(item);
		}
	}

	public void setScrolledComposite(EasyScrolledComposite scrolledComposite) {
		this.scrolledComposite = scrolledComposite;
	}

	public void setForwardTabControl(Control forwardTabControl) {
		this.forwardTabControl = forwardTabControl;
	}

	/** Called by an item after it was expanded or collapsed. */
	void itemChanged(BBPExpandItem item) {
		layout(true, true);
		Composite top = scrolledComposite;
		Composite parent = getParent();
		while (parent != null && parent != top) {
			parent.layout(true, false);
			parent = parent.getParent();
		}
		if (scrolledComposite != null && !scrolledComposite.isDisposed()) {
			scrolledComposite.updateMinSize();
			if (item.isExpanded()) {
				scrolledComposite.ensureVisible(item);
			}
		}
	}

	/** Moves the focus past the last item: to the forward tab control if one is set. */
	boolean traverseForward(BBPExpandItem item) {
		int index = items.indexOf(item);
		if (index >= 0 && index < items.size() - 1) {
			return items.get(index + 1).setFocus();
		}
		if (forwardTabControl != null && !forwardTabControl.isDisposed()) {
			return forwardTabControl.setFocus();
		}
		return traverse(SWT.TRAVERSE_TAB_NEXT);
	}
}
