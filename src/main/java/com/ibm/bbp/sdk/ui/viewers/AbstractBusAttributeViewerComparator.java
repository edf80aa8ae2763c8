/*
 * Sorts bus member attributes by where their attribute id sits in an order list that each subclass
 * supplies. When either element is not an attribute, or either id is missing from the list, it
 * falls back to the default viewer comparison.
 */
package com.ibm.bbp.sdk.ui.viewers;

import com.ibm.eec.integrationbus.BusMemberAttribute;

import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Used in Bus Attribute viewers to support sorting.
 */
public abstract class AbstractBusAttributeViewerComparator extends ViewerComparator {
	public static final String copyright = "(C) Copyright IBM Corporation 2009.";
	
	public abstract List<String> getOrderList();

    public int compare(Viewer viewer, Object e1, Object e2) {
		int compareValue=0;
		if (e1 instanceof BusMemberAttribute && e2 instanceof BusMemberAttribute) {
			BusMemberAttribute attribute1 = (BusMemberAttribute) e1;
			BusMemberAttribute attribute2 = (BusMemberAttribute) e2;
			int pos1 = getOrderList().indexOf(attribute1.getAttributeId());
			int pos2 = getOrderList().indexOf(attribute2.getAttributeId());
			if (pos1 != -1 && pos2 != -1){
				// The difference of the list positions gives the order; for example, positions 2
				// and 0 give 2, so the second element sorts first.
				compareValue = pos1 - pos2;
		
			} else {
				compareValue = super.compare(viewer, e1, e2);
			}
		} else {
			compareValue = super.compare(viewer, e1, e2);
		}
		
		return compareValue;
    }
}
