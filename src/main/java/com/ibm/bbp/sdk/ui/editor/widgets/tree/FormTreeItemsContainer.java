package com.ibm.bbp.sdk.ui.editor.widgets.tree;

import org.eclipse.swt.widgets.Composite;

/**
 * Holds the rows of child items. It takes the tree's colors rather than its parent's, so nested
 * levels all match the tree.
 */
class FormTreeItemsContainer extends Composite {
    private static final String copyright = "(C) Copyright IBM Corporation 2008."; //$NON-NLS-1$

    /**
     * Constructor for the FormTreeItemContainer Class
     * 
     * @param tree The FormTree this item controller is associated with.
     * @param parent The item composite this container will house its items in.
     * @param style The SWT style for the container.
     */
    FormTreeItemsContainer(FormTree tree, Composite parent, int style) {
        super(parent, style);

        setBackground(tree.getBackground());
        setForeground(tree.getForeground());
    }
}
