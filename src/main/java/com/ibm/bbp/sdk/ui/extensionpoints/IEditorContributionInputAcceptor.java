package com.ibm.bbp.sdk.ui.extensionpoints;

import org.eclipse.core.resources.IFile;

/**
 * Implementations are created through a no-argument constructor, with a fresh instance for every
 * file lookup.
 */
public interface IEditorContributionInputAcceptor 
{
	public static final String copyright ="(C) Copyright Sample Vendor 2009."; //$NON-NLS-1$

	/**
	 * Determines if the resouce can be opened in the editor in question.
	 * @param file
	 * @return
	 */
	public boolean accept(IFile file);
	
}
