package com.ibm.bbp.sdk.ui.extensionpoints;

import org.osgi.framework.Bundle;

/**
 * This class defines objects that contribute editor context managers to the BBP editor.  An
 * editor context manager object can switch between different editor context contributions
 * and manage life-cycle, including creation and disposal.
 * 
 * This is a package visible interface.  It is not intended to be used by anyone but the UI.
 *
 */
public interface IEditorContextManagerContribution 
{
	/**
	 * getContextManager gives a class name rather than an instance. getBundle is the bundle that
	 * contributes that class.
	 */
	public static final String copyright = "(C) Copyright Sample Vendor 2008."; //$NON-NLS-1$
	
	/**
	 * Returns the id of this context manager contribution.
	 * @return
	 */
	public String getId();
	
	/**
	 * Returns the ID of the editor to which this manager contributes.
	 * @return
	 */
	public String getTargetEditorId();
	
	/**
	 * Returns the class of the context manager for this contribution.
	 * @return
	 */
	public String getContextManager();
	
	/**
	 * Returns the bundle that contributes the class.
	 * @return
	 */
	public Bundle getBundle();
	
}
