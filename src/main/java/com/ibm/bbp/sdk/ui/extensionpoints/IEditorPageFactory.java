package com.ibm.bbp.sdk.ui.extensionpoints;

import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.pages.BBPEditorPage;

/**
 * The page argument is one entry of IEditorContribution.getPageMap, which after inheritance
 * includes the parent's pages.
 */
public interface IEditorPageFactory 
{
	public static final String copyright = "(C) Copyright Sample Vendor 2008."; //$NON-NLS-1$
	
	/**
	 * Creates a page for the editor based on the downlevel information that was passed.
	 * Return null if the page could not be created.
	 */
	public BBPEditorPage createPage(IContributedEditorPage page, BBPContextEditor editor);
}
