/*
 * Supplies a JFace tree viewer with NavigatorItem children and parents, and keeps the viewer in
 * step with the input item's change events. inputChanged keeps one listener per viewer, moves it
 * from the old input to the new one, and the listener refreshes or updates the changed item on the
 * UI thread.
 */
package com.ibm.bbp.sdk.ui.navigator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

public class NavigatorContentProvider implements ITreeContentProvider {
	private static final String copyright = "(C) Copyright Sample Vendor 2008.";

	/**
	 * Keying by viewer lets the same listener instance be removed from the old input and reused on
	 * the new one.
	 */
	private Map<Viewer, IPropertyChangeListener> changeListeners = new HashMap<Viewer, IPropertyChangeListener>();

	public Object[] getElements(Object element) {
		// Elements and children are the same list, so an item with no children gives an empty
		// array.
		return ((NavigatorItem) element).getChildren().toArray();
	}

	public Object[] getChildren(Object element) {
		return getElements(element);
	}

	public Object getParent(Object element) {
		return ((NavigatorItem) element).getParent();
	}

	public boolean hasChildren(Object element) {
		if (getChildren(element).length > 0) {
			return true;
		}
		return false;
	}

	public void dispose() {
	}

	public void inputChanged(final Viewer viewer, Object oldInput, Object newInput) {
		final AbstractTreeViewer treeViewer = (AbstractTreeViewer) viewer;
		IPropertyChangeListener listener = changeListeners.get(viewer);
		if ((oldInput != null) && (listener != null)) {
			((NavigatorItem) oldInput).removeChangeListener(listener);
		}
		if (newInput != null) {
			if (listener == null) {
				listener = new IPropertyChangeListener() {
					// Items pass events up to their parents, so this listener on the input also
					// hears every descendant's changes.
					public void propertyChange(final PropertyChangeEvent event) {
						if ((treeViewer.getControl() != null) && !treeViewer.getControl().isDisposed()) {
							Runnable runnable = new Runnable() {
								public void run() {
									if (event.getProperty().equals(NavigatorItem.CHILD_CHANGE)) {
										// A child change alters structure, so the source's subtree
										// is refreshed; text and status changes only update that
										// one label property.
										treeViewer.refresh(event.getSource());
									} else if (event.getProperty().equals(NavigatorItem.TEXT_CHANGE)) {
										treeViewer.update(event.getSource(), new String[] { NavigatorItem.TEXT_CHANGE });
									} else if (event.getProperty().equals(NavigatorItem.STATUS_CHANGE)) {
										treeViewer.update(event.getSource(),
												new String[] { NavigatorItem.STATUS_CHANGE });
									}
								}
							};
							// not on a UI thread, so run synchronously on the default display
							if (Display.findDisplay(Thread.currentThread()) == null) {
								// syncExec blocks the calling thread until the viewer has been
								// refreshed.
								Display.getDefault().syncExec(runnable);
							} else {
								runnable.run();
							}
						} else {
							// the viewer control is gone, stop listening
							Object currentInput = treeViewer.getInput();
							if (currentInput != null) {
								((NavigatorItem) currentInput).removeChangeListener(this);
							}
							// With the entry gone, the next inputChanged for this viewer builds a
							// new listener.
							changeListeners.remove(viewer);
						}
					}
				};
				changeListeners.put(viewer, listener);
			}
			((NavigatorItem) newInput).addChangeListener(listener);
		}
	}

}
