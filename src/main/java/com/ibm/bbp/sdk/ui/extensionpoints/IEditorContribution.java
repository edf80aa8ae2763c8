package com.ibm.bbp.sdk.ui.extensionpoints;

import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

/**
 * This class is the interface for an editor contribution.  Editor contributions create environments
 * (such as their own perspectives, menus, and palettes) within the BBP editor. 
 * 
 */
public interface IEditorContribution 
{
	
	/**
	 * The string getters return class names, not instances. The processor loads the input acceptor
	 * through getBundle and creates it with a no-argument constructor. After inheritance,
	 * getPageMap also holds the parent's pages. hasErrors is set for a missing parent or a parent
	 * loop.
	 */
	public static final String copyright = "(C) Copyright Sample Vendor 2008."; //$NON-NLS-1$
			
	/**
	 * Returns the ID for this editor contribution.  It should be unique across all other editor contributions
	 * of the same type.
	 * @return
	 */
	public String getId();
	
	/**
	 * Returns the ID for the parent editor for this contribution.
	 * @return
	 */
	public String getParentId();
	
	/**
	 * Returns the image to be used on the header of the editor when this 
	 * contribution is being used.  This should return null if no image 
	 * was contributed.
	 *
	 * @return
	 */
	public Image getHeaderImage();
	
	/**
	 * Returns the class name of the editor task delegate for this
	 * contribution.
	 *  
	 * @return
	 */
	public String getEditorTaskDelegate();
	
	/**
	 * Returns the class name of the editor page factory;
	 * @return
	 */
	public String getEditorPageFactory();
	
	/**
	 * Gets the class name of the editor page manager
	 * 
	 * @return
	 */
	public String getEditorPageManager();
	
	/**
	 * Gets the class name of the editor input acceptor.  This
	 * is used to determine if a particular file can be opened by
	 * the particular editor contribution
	 * @return
	 */
	public String getInputAcceptor();
	
	/**
	 * Returns a map of pages I'd like created in the editor (if any)
	 */
	public Map<String, IContributedEditorPage> getPageMap();
	
	/**
	 * Gets the bundle that contrributed this editor 
	 * @return
	 */
	public Bundle getBundle();
	
	/**
	 * Returns true if errors were found while processing this contribution.
	 * @return
	 */
	public boolean hasErrors();
	
	/**
	 * Marks whether errors were found while processing this contribution.
	 * @param hasErrors
	 */
	public void setHasErrors(boolean hasErrors);
}
