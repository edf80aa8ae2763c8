/*
 * A scrollable, keyboard-navigable tree built from composite rows rather than a native Tree. Its
 * content is a FormTreeItemsContainer, and the listeners on that container give it focus on click,
 * draw a focus ring, handle the arrow, Home, End and space keys, and turn Return into
 * expand/collapse. The tree holds one selected item and one hover item. setSelection and
 * setHoverItem ask the old and new rows to updateColors, and a selection change also expands the
 * ancestors, scrolls the row into view and fires SWT.Selection. Only top-level items live in
 * items; getPreviousItem and getNextItem walk the rows in visible order across levels.
 */
package com.ibm.bbp.sdk.ui.editor.widgets.tree;

import com.ibm.bbp.sdk.ui.editor.widgets.EasyScrolledComposite;
import com.ibm.eec.fef.core.CorePlugin;

import java.util.List;
import java.util.Vector;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TypedListener;
import org.eclipse.ui.themes.ColorUtil;

public class FormTree extends EasyScrolledComposite {

	private static final String copyright                         = "(C) Copyright IBM Corporation 2008."; //$NON-NLS-1$

	private MouseAdapter mouseListener        	= 	new MouseAdapter() {
		// Clicking anywhere in the container gives it focus, so the key and traverse listeners
		// receive later keys.
		public void mouseDown(MouseEvent e) {
			childrenContainerComposite.setFocus();
		}
	};

	private KeyListener keyListener           	= 	new KeyAdapter() {
		public void keyPressed(KeyEvent event) {
			FormTreeItem item = getSelectedItem();
			// With no selection, any arrow or Home selects the first top-level item and End
			// selects the last visible row. In an empty tree these keys do nothing.
			if (item == null) {
				if( !items.isEmpty() ){
					switch(event.keyCode) {
						case SWT.ARROW_UP :
						case SWT.ARROW_DOWN :
						case SWT.ARROW_RIGHT :
						case SWT.ARROW_LEFT :
							setSelection(items.get(0));
							break;

						case SWT.HOME :
							setSelection(items.get(0));
							break;

						case SWT.END :
							// Starts from the last top-level item and descends through the last
							// child of each expanded level to reach the bottom visible row.
							FormTreeItem	last	=	items.get(items.size()-1);
							while(last.getExpanded() && (last.getItemCount() > 0))	{
								last	=	last.getItems()[last.getItemCount()-1];
							}
							setSelection(last);
							break;

					}
				}

			} else {
				if( event.character == ' ' ) {

					// Space becomes a Return traversal, so traverseListener toggles the expansion
					// of the selected item.
					childrenContainerComposite.traverse(SWT.TRAVERSE_RETURN);

				} else {
					switch(event.keyCode) {
						case SWT.ARROW_UP :
							FormTreeItem	sibling	=	getPreviousItem(item);
							if (sibling != null)	{
								setSelection(sibling);
							}
							break;

						case SWT.ARROW_DOWN :	{
							// Down enters the first child of an expanded item that has children.
							// Otherwise it goes to the next visible item, which may be an
							// ancestor's next sibling.
							if( !(item.getExpanded() && (item.getItemCount() > 0))){
								sibling	=	getNextItem(item);
								if (sibling != null)	{
									setSelection(sibling);
								}
							} else
								setSelection(item.getItems()[0]);
						} break;
						case SWT.ARROW_RIGHT :
							// Right expands a collapsed parent on the first press and moves to its
							// first child on the second. On a leaf it does nothing.
							if( item.getItemCount() > 0 ){
								if( item.getExpanded()   )	{
									setSelection(item.getItems()[0]);
								}
								else
									item.setExpanded(true);
							}
							break;

						case SWT.ARROW_LEFT :
							// Left collapses an expanded parent. Otherwise it moves to the parent
							// item, and on a collapsed top-level item it does nothing.
							if( item.getExpanded() && (item.getItemCount() > 0) ) {
				                item.setExpanded(false);
							} else {
								if (item.getParentItem() != null)	{
									setSelection(item.getParentItem());
								}
							}
							break;
						case SWT.HOME :
							setSelection(items.get(0));
							break;

						case SWT.END :
							FormTreeItem	last	=	items.get(items.size()-1);
							while(last.getExpanded() && (last.getItemCount() > 0))	{
								last	=	last.getItems()[last.getItemCount()-1];
							}
							setSelection(last);
							break;
					}
				}
			}
		}
	};

	private FocusListener focusListener       	= 	new FocusListener() {
		public void focusGained(FocusEvent e) {
			// Focus that lands on the FormTree itself is passed to the container. Both focus
			// handlers redraw so the paint listener adds or removes the focus ring.
			if( !childrenContainerComposite.isFocusControl() ){
				childrenContainerComposite.setFocus();
			}
			childrenContainerComposite.redraw();
		}

		public void focusLost(FocusEvent e) {
			childrenContainerComposite.redraw();
		}
	};

	private PaintListener paintListener       	= 	new PaintListener() {
		public void paintControl(PaintEvent e) {
			// The focus ring covers the container's whole area and is drawn only while the
			// container holds focus.
			if( childrenContainerComposite.isFocusControl() ) {
				Point bounds = childrenContainerComposite.getSize();
				e.gc.setForeground(FormTree.this.getForeground());
				e.gc.drawFocus(0, 0, bounds.x, bounds.y);
			}

		}

	};

	private TraverseListener traverseListener 	= 	new TraverseListener() {
		public void keyTraversed(TraverseEvent event) {
			switch (event.detail) {
			case SWT.TRAVERSE_RETURN:
				FormTreeItem item = getSelectedItem();
				if (item != null) {

					item.setExpanded(!item.getExpanded());

				}
				else if( ! items.isEmpty()) {
					setSelection(items.get(0));
				}
				// Cancelling the traversal keeps Return handled here as expand/collapse, or as
				// selecting the first item when nothing is selected.
				event.doit = false;
				break;
			case SWT.TRAVERSE_ARROW_PREVIOUS:
			case SWT.TRAVERSE_ARROW_NEXT:

				// Arrow traversals are cancelled so focus stays put and the keys reach keyListener
				// as navigation.
				event.doit = false;
				break;
			default:
				// Other traversals, such as Tab, go ahead so focus can leave the tree.
				event.doit = true;
				break;
			}
		}
	};

	/**
	 * The scrolled content, which holds the item rows and receives every input listener. It is
	 * package-visible for the item classes.
	 */
	FormTreeItemsContainer childrenContainerComposite;
	
	private Color hoverBackground;

	private Color hoverForeground;

	private Color focusBackground;

	private Color focusForeground;

	/**
	 * At most one item is selected, and getSelection and getSelectionCount report only this field.
	 */
	private FormTreeItem selectedItem = null;

	private FormTreeItem hoverItem = null;

	/**
	 * Holds top-level items only, since children are held by their parent items. getItemsList
	 * hands out this live list.
	 */
	private List<FormTreeItem> items = new Vector<FormTreeItem>();

	public FormTree(Composite parent, int style, String accessibleName) {
		super(parent, style);
		
		/***    - Colors - ***/
		setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_FOREGROUND));

		// The hover color is registered once in the global JFace registry from the colors of the
		// first tree built. It halves the distance toward the background three times, ending an
		// eighth of the way from background to foreground: white on black gives about 223 gray.
		if (JFaceResources.getColorRegistry().get("bbp.hoverbackground") == null) {	//$NON-NLS-1$
			
			//create "subtle" hover color
			
			RGB			midpoint	=	ColorUtil.blend(getBackground().getRGB(),getForeground().getRGB());
			RGB			quarterpoint	=	ColorUtil.blend(getBackground().getRGB(),midpoint);
			RGB			eigthpoint	=	ColorUtil.blend(getBackground().getRGB(),quarterpoint);
			JFaceResources.getColorRegistry().put("bbp.hoverbackground",eigthpoint);	//$NON-NLS-1$
		}
		
		setHoverBackground(JFaceResources.getColorRegistry().get("bbp.hoverbackground"));	//$NON-NLS-1$
		setHoverForeground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_FOREGROUND));

		setFocusBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION));
		setFocusForeground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));

		
		// The container must exist and be the scrolled content before the listeners below are
		// attached to it.
		this.setContent(childrenContainerComposite = new FormTreeItemsContainer(this,this,SWT.NONE));

		
		// Gives 5-pixel margins and 5 pixels of vertical space between rows.
		childrenContainerComposite.setLayout( GridLayoutFactory.fillDefaults().margins(5,5).spacing(0,5).create() );

		this.addFocusListener(focusListener);

		
		
		childrenContainerComposite.addKeyListener(keyListener);
		childrenContainerComposite.addMouseListener(mouseListener);
		childrenContainerComposite.addTraverseListener(traverseListener);
		childrenContainerComposite.addFocusListener(focusListener);
		childrenContainerComposite.addPaintListener(paintListener);

		CorePlugin.setAccessibleName(childrenContainerComposite, accessibleName);
	}

	public void addSelectionListener(SelectionListener	listener)	{
		// Wrapping in a TypedListener lets the untyped Selection event sent by setSelection reach
		// the SelectionListener.
		TypedListener	typedListener	=	new TypedListener(listener);
		addListener(SWT.Selection,typedListener);
	}
	public void addTreeListener(TreeListener	listener)	{
		TypedListener	typedListener	=	new TypedListener(listener);
		// One TreeListener is registered for both Expand and Collapse events.
		addListener(SWT.Expand,typedListener);
		addListener(SWT.Collapse,typedListener);
	}
	
	public void removeSelectionListener(SelectionListener	listener)	{
		removeListener(SWT.Selection,listener);
	}
	public void removeTreeListener(TreeListener	listener)	{
		removeListener(SWT.Expand,listener);
		removeListener(SWT.Collapse,listener);
	}
	
	
	public void	selectAll()	{
		//for compatibility, NO-OP - do nothing
	}
	
	public void	deselectAll()	{
		//for compatibility, NO-OP - do nothing
	}

	public FormTreeItem 	getItem(int	whichElement)	{
		checkWidget();
		// An out-of-range index raises SWT.ERROR_INVALID_RANGE, for example index 3 in a tree of
		// three items.
		if ((whichElement < 0) || (whichElement >= items.size())) {
			SWT.error(SWT.ERROR_INVALID_RANGE);
		}
		return(items.get(whichElement));
	}
	
	public int	getItemCount()	{
		return(items.size());
	}

	public FormTreeItem[] getItems()	{
		// Returns a new array of the top-level items, so changing the array does not change the
		// tree.
		return(items.toArray(new FormTreeItem[0]));
	}
	
	List<FormTreeItem> getItemsList()	{
		return(items);
	}

	
	public FormTreeItem[]	getSelection()	{
		return((selectedItem == null) ? new FormTreeItem[0] : new FormTreeItem[]{selectedItem});
	}

	public int	getSelectionCount()	{
		return((selectedItem == null) ? 0 : 1);
	}
	
	public int	indexOf(FormTreeItem	item)	{
		return(items.indexOf(item));
	}

	public void	removeAll()	{
		// Loops over an array copy, so disposing items cannot disturb the iteration. The list is
		// then cleared and the selection reset, which fires a Selection event with a null item if
		// something was selected.
		for(FormTreeItem item: this.getItems()) {
            item.dispose();
        }
		getItemsList().clear();
		setSelection((FormTreeItem)null);
	}

	public void		setSelection(FormTreeItem	selectedItem)	{
		// Selecting the current item again fires no event, but the hover item is still cleared
		// below.
		if (selectedItem != this.selectedItem)	{
			FormTreeItem	oldItem	=	this.selectedItem;
			this.selectedItem	=	selectedItem;
			if (oldItem != null)	{
        oldItem.control.updateColors();
			}
			if (selectedItem != null)	{
        selectedItem.control.updateColors();
				showItem(selectedItem);
			}
			// The new item is passed as data, item and widget, and is null when the selection is
			// cleared.
			Event	e	=	new Event();
			e.data	=	selectedItem;
			e.item	=	selectedItem;
			e.widget	=	selectedItem;
			notifyListeners(SWT.Selection, e);
		}
		setHoverItem(null);
	}
	
	public void	setSelection(FormTreeItem[]	items)	{
		FormTreeItem	item	=	null;
		if ((items != null) && (items.length > 0))	{
			item = items[0];
		}
		setSelection(item);
	}
	
	public void	showItem(FormTreeItem	item)	{
    // Ancestors are expanded before scrolling so the row is laid out and visible. A null item
    // throws at item.control.
    expandTo(item);
	  ensureVisible(item.control.itemComposite);
	}

	public void showSelection()	{
		if (getSelectedItem() != null)	{
			showItem(getSelectedItem());
		}
	}
	

	public Color getHoverBackground() {
		return hoverBackground;
	}

	public void setHoverBackground(Color hoverBackground) {
		this.hoverBackground = hoverBackground;
	}

	public Color getHoverForeground() {
		return hoverForeground;
	}

	public void setHoverForeground(Color hoverForeground) {
		this.hoverForeground = hoverForeground;
	}

	public Color getFocusBackground() {
		return focusBackground;
	}

	public void setFocusBackground(Color focusBackground) {
		this.focusBackground = focusBackground;
	}

	public Color getFocusForeground() {
		return focusForeground;
	}

	public void setFocusForeground(Color focusForeground) {
		this.focusForeground = focusForeground;
	}

	public FormTreeItem getHoverItem() {
		return hoverItem;
	}

	public void setHoverItem(FormTreeItem hoverItem) {
		// Only the rows that gain or lose hover are recolored.
		if (hoverItem != this.hoverItem)	{
			FormTreeItem	oldItem	=	this.hoverItem;

			this.hoverItem	=	hoverItem;
			if (oldItem != null)	{
        oldItem.control.updateColors();
			}
			if (hoverItem != null)	{
				hoverItem.control.updateColors();
			}
		}
	}

	public FormTreeItem getSelectedItem() {
		return selectedItem;
	}
	
	private List<FormTreeItem> getSiblings(FormTreeItem	item)	{
		List<FormTreeItem>	elementsList	=	null;
		// Siblings are the parent's child list, or the top-level list for a root item.
		if (item.getParentItem() != null)	{
			elementsList	=	item.getParentItem().getItemsList();
		}	else	{
			elementsList	=	getItemsList();			
		}
		return(elementsList);
	}
	
	public FormTreeItem	getSibling(FormTreeItem	item, int	increment)	{
		Object	sibling	=	null;
	
		List<FormTreeItem>	siblings	=	getSiblings(item);
		int	index	=	siblings.indexOf(item);
		// Gives null when the item is not found or the step leaves the list, for example -1 on a
		// first child.
		if ((index != -1) && (index+increment >= 0) && (index + increment < siblings.size()))	{
			sibling	=	siblings.get(index+increment);
		} 
		return((sibling instanceof FormTreeItem)? (FormTreeItem)sibling : null);
	}
	
	public FormTreeItem	getPreviousItem(FormTreeItem	item)	{
		FormTreeItem	previous	=	getSibling(item,-1);
		if (previous != null)	{
			// The previous row is the deepest last visible descendant of the previous sibling, or
			// else the parent. The first top-level item gives null.
			while(previous.getExpanded() && (previous.getItemCount() > 0))	{
				//last one
				previous	=	previous.getItems()[previous.getItemCount()-1];
			}
		}	else	if (item.getParentItem() != null)	{
			previous	=	item.getParentItem();
		}
		return(previous);
	}
	
	public FormTreeItem	getNextItem(FormTreeItem	item)	{
		FormTreeItem	next	=	getSibling(item,1);
		// Without a next sibling, the search climbs to the nearest ancestor that has one, so the
		// last visible row gives null.
		if ((next == null) && (item.getParentItem() != null))	{
			next	=	getNextItem(item.getParentItem());
		}
		return(next);
	}
	
	private void expandTo(FormTreeItem item) {
		// Recursing first expands the outermost ancestor first. For an item two levels deep, its
		// grandparent opens before its parent.
		if (item != null && item.getParentItem() != null) {
			expandTo(item.getParentItem());
			item.getParentItem().setExpanded(true);
		}

	}
}
