/*
 * Read-only view of one contributed page element: its id, weight and name.
 */
package com.ibm.bbp.sdk.ui.extensionpoints;

public interface IContributedEditorPage 
{
	public static final String copyright = "(C) Copyright Sample Vendor 2008."; //$NON-NLS-1$
	
	public String getId();
	
	public int getWeight();
	
	public String getName();
}
