package com.ibm.bbp.sdk.ui.extensionpoints;

import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This represents a delegate to handle editor tasks (such as loading and saving) for an 
 * editor.
 * 
 */
public interface IEditorTaskDelegate 
{
	/**
	 * Set the editor for this delegate.  It is up to the delegate to keep a reference
	 * to the editor to do things on the tree, etc.
	 * @param editor
	 */
	public void setEditor(BBPContextEditor editor);
	
	/**
	 * Loads the file into the tree of BBPContextEditor.
	 *  
	 * Returns true if the operation completed successfully and false if it didn't.
	 * If the operation did not complete successfully then it is assumed that the delegate
	 * handled any necessary prompting/logging.
	 * 
	 * @param file
	 * @return
	 */
	public boolean load(IFile file);
	
	/**
	 * Saves the tree of BBPContextEditor.  
	 */
	public void save(IProgressMonitor monitor);
	
	/**
	 * Gets the model context to pass to edit pages
	 * @return
	 */
	public IEditorModelContext getModelContext();
}
