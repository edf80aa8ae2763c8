package com.ibm.bbp.sdk.ui.extensionpoints;

import com.ibm.eec.fef.core.models.AbstractModel;

import java.util.Collection;

/**
 * This is passed to the pages and other items to allow them to access their models
 *
 */
public interface IEditorModelContext 
{
	/**
	 * Passed to IEditorPageManager.shouldShowPage so that page visibility can depend on the
	 * models.
	 */
	public static final String copyright = "(C) Copyright Sample Vendor 2008."; //$NON-NLS-1$

	public AbstractModel getModel(); // may return null
	
	public AbstractModel getModel(String modelName);
	
	public Collection<AbstractModel> getTopLevelModels();
}
