package com.ibm.bbp.sdk.ui.extensionpoints;

/**
 * Visibility is decided separately for each contributed page, using the models in the context.
 */
public interface IEditorPageManager 
{
	public static final String copyright = "(C) Copyright Sample Vendor 2008."; //$NON-NLS-1$
	
	/**
	 * Returns true if the page should be shown
	 */
	public boolean shouldShowPage(IContributedEditorPage page, IEditorModelContext modelContext);
}
