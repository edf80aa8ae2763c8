/*
 * Decides whether a contributed page is shown for a model context. Every page is shown except the
 * fix package page, which is hidden when the context's primary model is a BBPModel for a base
 * project.
 */
package com.ibm.bbp.sdk.ui.bbpEditor;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.ui.extensionpoints.IContributedEditorPage;
import com.ibm.bbp.sdk.ui.extensionpoints.IEditorModelContext;
import com.ibm.bbp.sdk.ui.extensionpoints.IEditorPageManager;

public class BBPEditorPageManager implements IEditorPageManager {

	/**
	 * The copyright
	 */
	private static final String copyright = "(C) Copyright IBM Corporation 2008."; //$NON-NLS-1$
	
	/* (non-Javadoc)
	 * @see com.ibm.bbp.sdk.ui.extensionpoints.IEditorPageManager#shouldShowPage(com.ibm.bbp.sdk.ui.extensionpoints.IContributedEditorPage, com.ibm.bbp.sdk.ui.extensionpoints.IEditorModelContext)
	 */
	public boolean shouldShowPage(IContributedEditorPage page, IEditorModelContext modelContext) {

		// Defaults to visible, so a context whose primary model is not a BBPModel shows every
		// page, and so does any page id other than the fix package page.
		boolean showPage = true;
		if (modelContext.getModel() instanceof BBPModel) { 
			BBPModel bbpModel = (BBPModel) modelContext.getModel();
			if (page.getId().equals(BBPEditorPageFactory.FIX_PACKAGE_PAGE)) {
				showPage = !bbpModel.isBaseProject();
			} 
		}
		return showPage;
	}
}
