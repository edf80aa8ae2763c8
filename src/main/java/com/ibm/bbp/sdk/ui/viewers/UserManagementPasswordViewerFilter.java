package com.ibm.bbp.sdk.ui.viewers;

import com.ibm.eec.integrationbus.BusMemberAttribute;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;

import org.eclipse.jface.viewers.Viewer;

/**
 * Filter out everything but the user id and password attributes of user management.
 */
public class UserManagementPasswordViewerFilter extends UserManagementViewerFilter {
	private static final String copyright = "(C) Copyright IBM Corporation 2009.";
	private boolean showOldPassword=true;
	
	public UserManagementPasswordViewerFilter(ComponentIntegrationBus bus) {
		super(bus);
	}
	
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// The parent's user-management check runs first; this only narrows its result.
		boolean show = super.select(viewer, parentElement, element);
		if (show) {
			// now filter out the attributes we need
			if (element instanceof BusMemberAttribute) {
				BusMemberAttribute attribute = (BusMemberAttribute) element;
				// Only attributes are narrowed to these ids; bus types and members stay as the
				// parent decided.
				show = (attribute.getAttributeId().equals("USER_ID")
							|| attribute.getAttributeId().equals("NEW_PASSWORD")
							|| (showOldPassword() && attribute.getAttributeId().equals("OLD_PASSWORD")));
			}
		}
		return show;
	}

	/**
	 * @return whether the old password attribute is shown
	 */
	public boolean showOldPassword() {
		return showOldPassword;
	}

	/**
	 * Read on every select call, so it applies at the next filtering of the viewer.
	 */
	public void setShowOldPassword(boolean showOldPassword) {
		this.showOldPassword = showOldPassword;
	}
}
