package com.ibm.bbp.sdk.ui.navigator;

import com.ibm.bbp.sdk.ui.pages.BBPEditorPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * <p>
 * A page in the navigator. This class provides a tree based data structure for
 * the navigator. NavigatorItems have a parent and a list of children.
 * NavigatorItem also allows objects to listen to change events on the item,
 * resulting in the tree being updated and/or refreshed.
 * 
 */
public class NavigatorItem {
	private static final String copyright = "(C) Copyright Sample Vendor 2008.";

	/**
	 * String change id signaling when the children of the page have changed
	 */
	public static final String CHILD_CHANGE = "child";

	/**
	 * String change id signaling when the text of the page has changed
	 */
	public static final String TEXT_CHANGE = "text";

	/**
	 * String change id signaling when the status of the page has changed
	 */
	public static final String STATUS_CHANGE = "status";

	/**
	 * Default relative weight; as an index it appends the child at the end
	 */
	public static final int IGNORE_RELATIVE_WEIGHT = -1;

	/**
	 * Integer value indicating to disable the page in the navigator
	 */
	public static final int DISABLED_STATUS = -2;

	/**
	 * getListeners returns a snapshot array, so a listener may remove itself while being notified.
	 * Adding the same listener twice keeps one entry.
	 */
	private ListenerList changeListeners = new ListenerList();

	/**
	 * Text of the navigator item
	 */
	private String text = "";

	/**
	 * Children of the navigator item
	 */
	private ArrayList<NavigatorItem> children;

	/**
	 * Boolean flag indicating if the page is the root of the editor
	 */
	private boolean rootItem;

	/**
	 * Status of the page
	 */
	private int status = -1;

	/**
	 * Relative weight on the item. This weight indicate the desired order of
	 * the children. Lowest number first, highest last
	 */
	private int relativeWeight = IGNORE_RELATIVE_WEIGHT;

	/**
	 * Parent navigator page.
	 */
	private NavigatorItem parent;

	/**
	 * Editor page associated with the navigator item
	 */
	private BBPEditorPage page = null;

	/**
	 * Constructor of a NavigatorPage, makes a new page with text displayed in
	 * the navigator
	 * 
	 * @param text
	 *            the text of the page to be used as a display
	 */
	public NavigatorItem(String text) {
		this(text, IGNORE_RELATIVE_WEIGHT);
	}

	/**
	 * Constructor of a NavigatorPage, makes a new page with text displayed in
	 * the navigator
	 * 
	 * @param text
	 *            text of the navigator
	 * @param relativeWeight
	 *            weight of the navigator - order of the navigator items in the
	 *            navigator tree. Lowest number first, highest last
	 */
	public NavigatorItem(String text, int relativeWeight) {
		// No listener, parent or page exists yet, so setText only stores the text here.
		setText(text);
		setRelativeWeight(relativeWeight);
	}

	/**
	 * Adds a property change listener for the navigator. The listener will
	 * fire for appropriate events
	 * 
	 * @param listener
	 *            property change listener to add
	 */
	public void addChangeListener(IPropertyChangeListener listener) {
		changeListeners.add(listener);
	}

	/**
	 * Removes a property change listener from the navigator
	 * 
	 * @param listener
	 *            property change listener to remove
	 */
	public void removeChangeListener(IPropertyChangeListener listener) {
		changeListeners.remove(listener);
	}

	/**
	 * Notifies all listeners of a change event. Events will be passed up the
	 * navigator tree to notify listeners in a bottom-up manner.
	 * 
	 * @param event
	 *            the event to notify the listeners of
	 */
	private void notifyListeners(PropertyChangeEvent event) {
		// This item's listeners run first, then each ancestor's in turn. The event source stays
		// the item that changed.
		for (Object listener : changeListeners.getListeners()) {
			((IPropertyChangeListener) listener).propertyChange(event);
		}
		if (getParent() != null) {
			getParent().notifyListeners(event);
		}
	}

	/**
	 * Sets the page for the navigator
	 * 
	 * @param page
	 *            page for the navigator
	 */
	public void setPage(BBPEditorPage page) {
		// The old page is unlinked first so it no longer points at this item. The new page then
		// gets the back-link and a title from the current text.
		if (this.page != null) {
			this.page.setNavigatorItem(null);
		}
		this.page = page;
		if (this.page != null) {
			this.page.setNavigatorItem(this);
			this.page.setTitle(getText());
		}
	}

	/**
	 * Returns the page for the navigator. If no page has been set for the item,
	 * a no op page will be returned. This method will never return null.
	 * 
	 * @return the page for the navigator
	 */
	public BBPEditorPage getPage() {
		// A placeholder page is created and kept, so callers never get null and later calls return
		// the same placeholder.
		if (page == null) {
			setPage(new BBPEditorPage(null) {
				@Override
				public void doCreateControl(Composite parent) {
					// no op page, nothing to create
				}

				@Override
				public void initializeNavigatorItem() {
					// should do nothing
				}
			});
		}
		return page;
	}

	/**
	 * Returns the children of the navigator item
	 * 
	 * @return the children of the navigator item
	 */
	public List<NavigatorItem> getChildren() {
		// Created on first use. The returned list is live, so changes made directly on it skip
		// sorting and CHILD_CHANGE events.
		if (children == null) {
			children = new ArrayList<NavigatorItem>();
		}
		return children;
	}

	/**
	 * Indicates if the item is the root item of the editor.
	 * 
	 * @return true if the root item, else false
	 */
	public boolean isRootItem() {
		return rootItem;
	}

	/**
	 * Sets whether or not the item is the root item of the editor.
	 * 
	 * @param rootItem
	 *            true if the item is to be marked as the root item, else false
	 */
	public void setRootItem(boolean rootItem) {
		this.rootItem = rootItem;
	}

	/**
	 * Returns the status of the navigator item.
	 * 
	 * @return the status of the item
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Sets the status of the navigator item and notifies the listeners.
	 * 
	 * @param status
	 *            the status of the item to be set
	 */
	public void setStatus(int status) {
		int oldStatus = this.status;
		this.status = status;
		// The event is sent even when the status is unchanged, and it reaches every ancestor's
		// listeners.
		notifyListeners(new PropertyChangeEvent(this, STATUS_CHANGE, oldStatus, status));
	}

	/**
	 * Returns the text of the navigator
	 * 
	 * @return the text of the navigator
	 */
	public String getText() {
		return text;
	}

	/**
	 * Sets the text of the navigator. This will update the title of the page
	 * and both notify and update the title in the tree viewer.
	 * 
	 * @param text
	 *            the desired text of the navigator
	 */
	public void setText(String text) {
		String oldText = this.text;
		this.text = text;
		// With no page set, only the stored text changes; no placeholder page is created here.
		if (page != null) {
			page.setTitle(text);
		}
		notifyListeners(new PropertyChangeEvent(this, TEXT_CHANGE, oldText, text));
	}

	/**
	 * Returns the parent of the navigator. Returns null if no parent exists.
	 * 
	 * @return the parent of the navigator
	 */
	public NavigatorItem getParent() {
		return parent;
	}

	/**
	 * Sets the parent of the navigator.
	 * 
	 * @param parent
	 *            the parent of the navigator.
	 */
	public void setParent(NavigatorItem parent) {
		this.parent = parent;
	}

	/**
	 * Returns the relative weight of the navigator. The relative weight forces
	 * the display and order of the same parent. Normal weight sort should be
	 * lowest weight first, highest last.
	 * 
	 * @return the weight of the navigator item
	 */
	public int getRelativeWeight() {
		return relativeWeight;
	}

	/**
	 * Sets the weight of the navigator. The weight will be used to order the
	 * children of the navigator. Standard sorting should be lowest number
	 * first, highest last. Can be a negative number.
	 * 
	 * @param relativeWeight
	 *            the relative weight of the navigator
	 */
	public void setRelativeWeight(int relativeWeight) {
		this.relativeWeight = relativeWeight;
	}

	/**
	 * Returns the text of the navigator. This is used to display the navigator
	 * in the tree viewer
	 * 
	 * @return the text of the navigator
	 */
	@Override
	public String toString() {
		return getText();
	}

	/**
	 * Adds a child to the navigator at the end of the children.
	 * 
	 * @param item
	 *            item being added
	 * @see #addChild(NavigatorItem, int)
	 */
	public void addChild(NavigatorItem item) {
		addChild(item, IGNORE_RELATIVE_WEIGHT);
	}

	/**
	 * Adds a child to the navigator. If the index is out of range the item is
	 * appended to the end of the children. The children are then sorted by
	 * relative weight. Notification will be sent out for the child change
	 * event.
	 * 
	 * @param item
	 *            item to add to the children
	 * @param index
	 *            index of the child. Valid indexes are 0 to size of the
	 *            children.
	 */
	public void addChild(NavigatorItem item, int index) {
		// The parent is set even if the item is already a child. In that case the call only
		// re-sorts and notifies.
		item.setParent(this);
		if (!getChildren().contains(item)) {
			// Any index outside 0..size, including the default -1, appends. With 3 children, index
			// 3 and index 5 both append.
			if ((index < 0) || (index > getChildren().size())) {
				getChildren().add(item);
			} else {
				getChildren().add(index, item);
			}
		}
		// The sort is stable, so equal weights keep insertion order. Example: weights [-1, 5],
		// then add weight 2 at index 0 gives [2, -1, 5] before sorting and [-1, 2, 5] after.
		Collections.sort(getChildren(), new Comparator<NavigatorItem>() {
			public int compare(NavigatorItem nav1, NavigatorItem nav2) {
				return nav1.getRelativeWeight() - nav2.getRelativeWeight();
			}
		});
		notifyListeners(new PropertyChangeEvent(this, CHILD_CHANGE, null, item));
	}

	/**
	 * Removes an item from the children of the navigator. This will send out an
	 * child change event.
	 * 
	 * @param item
	 *            the item to be removed
	 */
	public void removeChild(NavigatorItem item) {
		// The CHILD_CHANGE event is sent even when the item was not a child.
		getChildren().remove(item);
		notifyListeners(new PropertyChangeEvent(this, CHILD_CHANGE, item, null));
	}

}
