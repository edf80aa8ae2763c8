package com.ibm.bbp.sdk.ui.extensionpoints;

import com.ibm.bbp.sdk.ui.editor.BBPEditor;

import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * This is the interface for editor context managers.  Editor context managers handle the lifecycle events
 * of the contexts.
 *
 */
public interface IEditorContextManager 
{
	
	/**
	 * getAllContexts covers hidden contexts as well as selected ones. setCurrentContext only
	 * records the current context in memory, while switchContext performs the switch.
	 * removeSelectedContext moves a context to the hidden list only when it is not the current
	 * context. unhideContext is meant only for a context that is already hidden. doInitialize runs
	 * when the project opens or when the context changes.
	 */
	public static final String copyright ="(C) Copyright Sample Vendor 2008, 2009."; //$NON-NLS-1$
	
	/**
	 * Performs a switch from the current context to the passed-in context
	 * @param contribution
	 */
	public void switchContext(IEditorContextContribution contribution);
	
	/**
	 * Returns the current contribution
	 * @return
	 */
	public IEditorContextContribution getCurrentContext(IProject project);
	
	/**
	 * Sets the current context to be the passed in context in memory.  It does
	 * not switch to the passed in context.
	 * 
	 * @param contribution
	 */
	public void setCurrentContext(IEditorContextContribution contribution, IProject project);
	
	/**
	 * Returns a list of contexts to which this manager is able to switch
	 * 
	 * @return
	 */
	public List<IEditorContextContribution> getSelectedContexts();
	
	/**
	 * Returns a list of contexts for this manager
	 * This list includes all hidden contexts
	 * 
	 * @return
	 */
	public List<IEditorContextContribution> getAllContexts();
	
	/**
	 * Gets the contexts which have been hidden in the UI
	 * @return
	 */
	public List<IEditorContextContribution> getHiddenContexts();
	
	/**
	 * Add a context to the set of selected contexts for the project
	 * @param contribution
	 * @return
	 */
	public boolean addSelectedContext(IEditorContextContribution contribution);
	
	/**
	 * Removes a context from the selected contexts. 
	 * If and only if the removed context is not the Current Context,
	 * it will be added to the Hidden Context list
	 * 
	 * @param contribution
	 */
	public boolean removeSelectedContext(IEditorContextContribution contribution);
	
	/**
	 * Removes a context from the selected contexts
	 * 
	 * @param contribution
	 */
	public void hideContext(IEditorContextContribution contribution);
	
	/**
	 * Directly adds the passed in context to the Selected Contexts list -- 
	 * STRICTLY used for unhiding an already hidden context.
	 * 
	 * @param contribution
	 */
	public void unhideContext(IEditorContextContribution contribution);
	
	/**
	 * Sets the list of contexts for the project
	 * @param contribution
	 * @param project
	 */
	public void setContextsForProject(List<IEditorContextContribution> contribution, IProject project);
	
	/** 
	 * Set the editor so that the manager can use it later if needed
	 * @param editor
	 */
	public void setEditor(BBPEditor editor);

	/* 
	* Do any necessary disposal
	*/
	public void dispose();
	
	/**
	 * Called when an export operation is requested
	 */
	public void runExportWizard();
	
	/**
	 * Called when a deployment tester is requested
	 */
	public void runDeploymentTester();
	
	/**
	 * Initialize from data in the context manager if possible.
	 * This is done when the project is opened or if the context is changed.
	 * @param switchContext
	 * @return
	 */
	public boolean doInitialize(boolean switchContext);
}
