package com.ibm.bbp.sdk.ui.navigator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * <p>
 * The sorter for the navigator viewer. ensures that the order of the page items
 * will be used to display the elements of the tree.
 * </p>
 * 
 * 
 */
public class NavigatorSorter extends ViewerSorter {
	private static final String copyright = "(C) Copyright Sample Vendor 2008.";

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		if ((e1 instanceof NavigatorItem) && (e2 instanceof NavigatorItem)) {
			NavigatorItem n1 = (NavigatorItem) e1;
			NavigatorItem n2 = (NavigatorItem) e2;
			// Siblings keep their position in the parent's children list, which NavigatorItem
			// keeps sorted by weight. Other pairs fall back to the default label comparison.
			if (n1.getParent() == n2.getParent()) {
				return n1.getParent().getChildren().indexOf(n1) - n2.getParent().getChildren().indexOf(n2);
			}
		}
		return super.compare(viewer, e1, e2);
	}

}
