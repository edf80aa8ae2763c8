package com.ibm.bbp.sdk.ui.editor.widgets.tree;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreePathLabelProvider;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Widget;

/**
 * JFace tree viewer that drives a FormTree, mapping viewer operations onto FormTree and
 * FormTreeItem.
 */
public class FormTreeViewer extends AbstractTreeViewer {
    private static final String copyright = "(C) Copyright IBM Corporation 2008."; //$NON-NLS-1$

    /** The tree control of this viewer. */
    private FormTree tree;
    
    /**
     * Create a new tree viewer
     * 
     * @param parent parent control
     * @param style SWT style bits used to create the viewer
     * @param accessibleName the accessible name of the tree
     */
    public FormTreeViewer(Composite parent, int style, String accessibleName) {
        tree = new FormTree(parent, style, accessibleName);
        // hookControl attaches the viewer's standard listeners to the tree.
        hookControl(tree);
    }

    @Override
    protected void addTreeListener(Control control, TreeListener listener) {
        ((FormTree)control).addTreeListener(listener);
    }

    /**
     * Updates the text, image, colors and font of the item from the label
     * provider, then lays out the item if anything changed.
     */
    @Override
    protected void doUpdateItem(Item item, Object element) {
        // Items of any other type are skipped without updating them.
        if (!(item instanceof FormTreeItem)) {
            return;
        }
        FormTreeItem treeItem = (FormTreeItem)item;

        if (treeItem.isDisposed()) {
			unmapElement(element, treeItem);
			return;
		}

        // update icon and label
        IBaseLabelProvider prov = getLabelProvider();
        // The label is seeded with the item's current text and image, so hasNewText and
        // hasNewImage report only real changes from the provider.
        ViewerLabel updateLabel = new ViewerLabel(treeItem.getText(),
                treeItem.getImage());

        if (prov instanceof ITreePathLabelProvider) {
            ((ITreePathLabelProvider) prov).updateLabel(updateLabel,
                    getTreePathFromItem(item));
        } else if (prov instanceof IViewerLabelProvider) {
            ((IViewerLabelProvider) prov).updateLabel(updateLabel, element);
        } else if (prov instanceof ILabelProvider) {
            ILabelProvider lprov = (ILabelProvider) prov;
            updateLabel.setText(lprov.getText(element));
            updateLabel.setImage(lprov.getImage(element));
        } else {
            buildLabel(updateLabel, element);
        }

        // The label provider may dispose the item, so this check is repeated after calling it.
        if (treeItem.isDisposed()) {
			unmapElement(element, treeItem);
			return;
		}
        
        boolean updated = false;	// Set to true if the tree needs to be redrawn.
        
        if (updateLabel.hasNewText()) {
            updated = true;
            treeItem.setText(updateLabel.getText());
        }
        
        if (updateLabel.hasNewImage()) {
            updated = true;
            treeItem.setImage(updateLabel.getImage());
        }
        
        if (updateLabel.hasNewBackground()) {
            // Colors are compared by reference, so an equal but separate Color object still counts
            // as a change.
            if (updateLabel.getBackground() != treeItem.getBackground()) {
                updated = true;
                treeItem.setBackground(updateLabel
                        .getBackground());
            }
        }
        
        if (updateLabel.hasNewForeground()) {
            if (updateLabel.getForeground() != treeItem.getForeground()) {
                updated = true;
                treeItem.setForeground(updateLabel.getForeground());
            }
        }
        
        if (updateLabel.hasNewFont()) {
            if (updateLabel.getFont() != treeItem.getFont()) {
                updated = true;
                treeItem.setFont(updateLabel.getFont());
            }
        }

        // Custom updates run even when nothing above changed.
        doCustomItemUpdates(item, element);

        if (updated) {
        	// Only the changed row is laid out again, not the whole tree.
        	tree.layout(new Control[] { treeItem.control });
        }
    }

    /**
     * Allow for additional updates to the item. Default does nothing.
     * Implementors may make any necessary updates to the item.
     * 
     * @param item The tree item to update.
	 * @param element The data item this item represents.
     */
    public void doCustomItemUpdates(Item item, Object element) { }

    @Override
    protected void buildLabel(ViewerLabel updateLabel, Object elementOrPath) {
        Object element;
        if (elementOrPath instanceof TreePath) {
            TreePath path = (TreePath) elementOrPath;
            IBaseLabelProvider provider = getLabelProvider();

            // A tree-path provider receives the whole path. Any other provider receives only the
            // last segment.
            if (provider instanceof ITreePathLabelProvider) {
                ITreePathLabelProvider pprov = (ITreePathLabelProvider) provider;
                pprov.updateLabel(updateLabel, path);

                return;
            }

            element = path.getLastSegment();
        } else {
            element = elementOrPath;
        }
        super.buildLabel(updateLabel, element);
    }

    @Override
    protected Item[] getChildren(Widget widget) {
        if(widget instanceof FormTreeItem) {
            return ((FormTreeItem) widget).getItems();
        } else if(widget instanceof FormTree) {
            return ((FormTree) widget).getItems();
        }
        // Widgets other than FormTree and FormTreeItem have no children here.
        return null;
    }

    /* (non-Javadoc)
     * Method declared on AbstractTreeViewer.
     */
    @Override
    protected boolean getExpanded(Item item) {
        return ((FormTreeItem) item).getExpanded();
    }

    /* (non-Javadoc)
     * Method declared on AbstractTreeViewer.
     */
    @Override
    protected int getItemCount(Control control) {
        return ((FormTree) control).getItemCount();
    }

    /* (non-Javadoc)
     * Method declared on AbstractTreeViewer.
     */
    @Override
    protected int getItemCount(Item item) {
        return ((FormTreeItem) item).getItemCount();
    }

    /* (non-Javadoc)
     * Method declared on AbstractTreeViewer.
     */
    @Override
    protected Item[] getItems(Item item) {
        return ((FormTreeItem) item).getItems();
    }

    /* (non-Javadoc)
     * Method declared on AbstractTreeViewer.
     */
    @Override
    protected Item getParentItem(Item item) {
        return ((FormTreeItem) item).getParentItem();
    }

    /* (non-Javadoc)
     * Method declared on AbstractTreeViewer.
     */
    @Override
    protected Item[] getSelection(Control control) {
        return ((FormTree) control).getSelection();
    }

    /*
     * (non-Javadoc) Method declared on AbstractTreeViewer.
     */
    @Override
    protected Item newItem(Widget parent, int style, int index) {
        FormTreeItem item;
        if (index >= 0) {
            if (parent instanceof FormTreeItem) {
                item = new FormTreeItem((FormTreeItem) parent, style, index);
            } else {
                item = new FormTreeItem((FormTree) parent, style, index);
            }
        } else {
            if (parent instanceof FormTreeItem) {
                item = new FormTreeItem((FormTreeItem) parent, style);
            } else {
                item = new FormTreeItem((FormTree) parent, style);
            }
        }
        return item;
    }

    /* (non-Javadoc)
     * Method declared on AbstractTreeViewer.
     */
    @Override
    protected void removeAll(Control control) {
        ((FormTree) control).removeAll();
    }

    /* (non-Javadoc)
     * Method declared on AbstractTreeViewer.
     */
    @Override
    protected void setExpanded(Item item, boolean expand) {
        ((FormTreeItem) item).setExpanded(expand);
    }

    @Override
	protected void setSelection(List items) {
        Item[] current = getSelection(tree);
        boolean changed = true;
        // The selection counts as unchanged only when the sizes match and every new item's data is
        // among the old data. For example, old {A, B} and new {B, A} are unchanged, so
        // FormTree.setSelection is not called.
        if (current.length == items.size()) {
            // The selection is unchanged if every new item's data is already
            // among the data of the currently selected items.
            Set oldSelection = new HashSet();
            changed = false;
            for (Item oldItem : current) {
                oldSelection.add(oldItem.getData());
            }
            for (Object newItem : items) {
                if (!oldSelection.contains(((Item) newItem).getData())) {
                    changed = true;
                    break;
                }
            }
        }

        if (changed) {
            // Every element of items must be a FormTreeItem, or toArray throws an
            // ArrayStoreException.
            FormTreeItem[] newItems = new FormTreeItem[items.size()];
            items.toArray(newItems);
            tree.setSelection(newItems);
        }
    }

    @Override
    protected void showItem(Item item) {
        tree.showItem((FormTreeItem) item);
    }

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.Viewer#getControl()
	 */
	@Override
	public Control getControl() {
		return tree;
	}
}
