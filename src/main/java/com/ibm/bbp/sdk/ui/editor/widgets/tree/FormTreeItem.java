package com.ibm.bbp.sdk.ui.editor.widgets.tree;

import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;

/**
 * Item with no native widget of its own. Its visible form is the FormTreeControl, and its children
 * are kept both in items and in that control's child container.
 */
public class FormTreeItem extends Item {
    private static final String copyright = "(C) Copyright IBM Corporation 2008."; //$NON-NLS-1$

    private FormTree parent = null;
    private FormTreeItem parentItem = null;

    FormTreeControl control = null;
    /*
    ** Keep track of all the children items.
    */
    private List<FormTreeItem> items = new Vector<FormTreeItem>();

    private Font font = null;
    private Color background = null;
    private Color foreground = null;

    private boolean expanded = false;
    
    /**
     * Constructor for the FormTreeItem class.
     * 
     * @param parent The FormTree to add the item to.
     * @param style The SWT style to apply to the item.
     */
    public FormTreeItem(FormTree parent, int style) {
        // An index of -1 means the item is appended after the existing items.
        this(parent, style, null, -1);
    }
    
    /**
     * Constructor for the FormTreeItem class.
     * 
     * @param parent The FormTree to add the item to.
     * @param style The SWT style to apply to the item.
     * @param index The index of the location where we want to place the tree item.
     */
    public FormTreeItem(FormTree parent, int style, int index) {
        this(parent, style, null, index);
    }

    /**
     * Constructor for the FormTreeItem class.
     * 
     * @param parentItem The parent tree item to add the item too.
     * @param style The SWT style to apply to the item.
     */
    public FormTreeItem(FormTreeItem parentItem, int style) {
        // parentItem must not be null, because its tree is read directly.
        this(parentItem.parent, style, parentItem, -1);
    }
    
    /**
     * Constructor for the FormTreeItem class.
     * 
     * @param parentItem The parent tree item to add the item too.
     * @param style The SWT style to apply to the item.
     * @param index The index of the location where we want to place the tree item.
     */
    public FormTreeItem(FormTreeItem parentItem, int style, int index) {
        this(parentItem.parent, style, parentItem, index);
    }

    /**
     * Constructor for the FormTreeItem class.
     * 
     * @param parent The FormTree this item is in.
     * @param style The SWT style to apply to the item.
     * @param hParent The parent Tree Item this item belongs to.
     * @param index The index of the location where we want to place the tree item.
     */
    FormTreeItem(FormTree parent, int style, FormTreeItem hParent, int index) {
        super(parent, style);
        
        this.parent = parent;
        parentItem = hParent;

        // Create the tree item control.
        Composite itemParentComp = ((hParent == null) ? parent.childrenContainerComposite : hParent.control.childrenContainerComposite);
        // Redraw stays off while the row is created and reordered, and is turned back on only
        // after the layout.
        itemParentComp.setRedraw(false);
        control = new FormTreeControl(this, itemParentComp, SWT.NONE);
        
        // The index must not be greater than the current item count, or the list insert throws. An
        // index equal to the count appends the item.
        if(index >= 0) {
            FormTreeItem itemBelow = null;
            if(hParent == null) {
                if(index < parent.getItemCount()) {
                    itemBelow = parent.getItem(index);
                }
                
                parent.getItemsList().add(index, this);
            } else {
                if(index < hParent.items.size()) {
                    itemBelow = hParent.getItem(index);
                }

                // The parent now has a child, so its twistie becomes visible.
                hParent.control.itemTwistie.setVisible(true);
                hParent.getItemsList().add(index, this);
            }
            
            if(itemBelow != null) {
                // A new SWT control is always created last among its siblings. Moving it above the
                // item that was at this index makes the on-screen order match the list.
                control.moveAbove(itemBelow.control);
            }
        } else {
            if(hParent == null) {
                parent.getItemsList().add(this);
            } else {
                hParent.control.itemTwistie.setVisible(true);
                hParent.getItemsList().add(this);
            }
        }
        
        parent.layout(new Control[] { control });
        itemParentComp.setRedraw(true);
    }

    @Override
	public void setText(String text) {
        super.setText(text);
        control.setText(text);
    }

    @Override
	public void setImage(Image image) {
        super.setImage(image);

        control.setImage(image);
    }

    /**
     * Get the expanded state of the item child items.
     * 
     * @return <code>true</code> if the item is expanded, <code>false</code>
     *         otherwise.
     */
    public boolean getExpanded() { return expanded; }
    
    /**
     * Set the expanded state of the item child items.
     * 
     * @param expand <code>true</code> to expand the item's children,
     * <code>false</code> otherwise.
     */
    public void setExpanded(boolean expand) {
        // Expanding an item with no children, or repeating the current state, does nothing and
        // fires no event.
        if((expand && items.isEmpty()) || (expanded == expand)) {
            return;
        }
        
        // Set the expand state.
        expanded = expand;

        // Notify listeners of the event.
        Event e = new Event();
        e.data = this;
        e.widget = this;
        e.item = this;
        e.doit = true;
        // A listener can veto the change by setting doit to false.
        getParent().notifyListeners(expand ? SWT.Expand : SWT.Collapse, e);
        
        if(e.doit) {
            ((GridData)control.childrenContainerComposite.getLayoutData()).heightHint = expand ? SWT.DEFAULT : 0;
            ((GridData)control.childrenContainerComposite.getLayoutData()).exclude = !expand;
            control.childrenContainerComposite.setEnabled(expand);
            control.childrenContainerComposite.setVisible(expand);
            
            control.itemTwistie.setExpanded(expand);
            
            // Update the layout.
            getParent().layout(new Control[] { control.childrenContainerComposite });
        } else {
            // On a veto, the state is put back to what it was before the call.
            expanded = !expanded;
        }
    }

    /**
     * Return the background color of the item.
     * 
     * @return The background color of the item.
     */
    public Color getBackground() { return background; }

    /**
     * Set the background color for the item.
     * 
     * @param color The color to set as the background for the item.
     */
    public void setBackground(Color color) { background = color; }

    /**
     * Return the foreground color for the item.
     * 
     * @return The foreground color of the item.
     */
    public Color getForeground() { return foreground; }

    /**
     * Set the foreground color for the item.
     * 
     * @param color The color to set the foreground color of the item.
     */
    public void setForeground(Color color) { foreground = color; }

    /**
     * Return the font used by the item.
     * 
     * @return The font that the individual item label is drawn with.
     */
    public Font getFont() { return font; }

    /**
     * Set the font to use when drawing the item.
     * 
     * @param font The font to use when drawing the item label.
     */
    public void setFont(Font font) {
        this.font = font;

        control.setFont(font);
    }

    /**
     * Return the parent form tree.
     * 
     * @return The parent form tree instance.
     */
    public FormTree getParent() { return parent; }

    /**
     * Return the parent form tree item.
     * 
     * @return Return the FormTreeItem parent this item is a child of.
     */
    public FormTreeItem getParentItem() { return parentItem; }
    
    /**
     * Return the tree item at the provided index.
     * 
     * @param index The index of the tree item to return.
     * @return The tree item at the provided index.
     */
    public FormTreeItem getItem(int index) {
        checkWidget();
        if((index < 0) || (index >= items.size())) {
            // SWT.error throws, so an out-of-range index never reaches the list.
            SWT.error(SWT.ERROR_INVALID_RANGE);
        }
        
        return items.get(index);
    }
    
    /**
     * Return the number of items contained in the item.
     * 
     * @return The number of child items in this tree item.
     */
    public int getItemCount() { return items.size(); }
    
    /**
     * Return an array of all the items contained in this item.
     * 
     * @return An array of all the child items contained in this item.
     */
    public FormTreeItem[] getItems() { return items.toArray(new FormTreeItem[0]); }
    
    List<FormTreeItem> getItemsList() { return items; }
    
    /**
     * Return the index of the tree item in the tree item list.
     * 
     * @param item The item to get the index of.
     * @return The index of the provided item.
     */
    public int indexOf(FormTreeItem item) { return items.indexOf(item); }
    
    /**
     * Remove all items currently contained in this item.
     */
    public void removeAll() {
        // The loop runs over a copied array because each child's dispose removes that child from
        // items.
        for(FormTreeItem item : getItems()) {
            item.dispose();
        }
        getItemsList().clear();
    }

    @Override
	public void dispose() {
    	removeAll();
    	
        // The container is captured before the control is disposed, so it can still be laid out
        // afterwards.
        Composite container = control.getParent();
        // The selection is cleared first, so the tree never holds a disposed item as selected.
        if(getParent().getSelectedItem() == this) {
            getParent().setSelection((FormTreeItem)null);
        }
        control.dispose();
        
        super.dispose();
        if(getParentItem() != null) {
            getParentItem().getItemsList().remove(this);
            
            // After the last child is removed, the parent's twistie is hidden again.
            if(getParentItem().getItemsList().isEmpty()) {
                getParentItem().control.itemTwistie.setVisible(false);
            }
        } else {
            if(getParent() != null) {
                getParent().getItemsList().remove(this);
            }
        }
        // The container is laid out deeply so that the remaining siblings close the gap.
        container.layout(true, true);
        
        getParent().layout(new Control[] { container });
    }

    /**
     * Set the enabled state of the item.
     * 
     * @param enabled The enabled state of the item.
     */
    public void setEnabled(boolean enabled) {
        // Only the label is disabled. The twistie and the icon keep working.
        control.getItemLabel().setEnabled(enabled);
    }
}
