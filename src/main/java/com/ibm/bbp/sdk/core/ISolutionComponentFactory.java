package com.ibm.bbp.sdk.core;

import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.jsdt.eclipse.main.bbp.BBPApplicationContext;
import com.ibm.jsdt.eclipse.main.bbp.BBPComponentContext;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;
import org.osgi.framework.Version;

/**
 * Factory for creating a solution Components.
 */
public interface ISolutionComponentFactory<T extends ISolutionComponent> {
	final String copyright = "(C) Copyright Example Corporation 2008."; //$NON-NLS-1$

	/**
	 * The bound on T ties the created component, the otherComponents list, and the arguments of
	 * getHandle and delete to one component type. Failure is reported by throwing CoreException.
	 */
	public T createNew(String type, String bbpProjectName, ComponentIntegrationBus bus, BBPApplicationContext appCtx, Object parent, List<T> otherComponents, List<String> contexts, String currentContext, IProgressMonitor monitor) throws CoreException;
	
	public T createFromHandle(String type, String handle, String projectName, String displayName, Object parent, List<String> contexts, Version creationVersion, IProgressMonitor monitor) throws CoreException;
	
	public String getHandle(T component);
	
	public ComponentEditAction[] getEditActions(ComponentIntegrationBus bus, ISolutionComponent component, BBPApplicationContext appCtx, BBPComponentContext componentCtx, String currentContext);
	
	/**
	 * Unlike the create methods, delete reports failure through the returned IStatus rather than
	 * by throwing. silent skips the confirmation dialogs.
	 */
	public IStatus delete(T component, ComponentIntegrationBus bus, BBPApplicationContext appCtx,boolean silent, String operatingContext, IProgressMonitor monitor);
	
	
	/**
	 * Return the factory description.
	 *
	 * @return description.
	 */
	public String getDescription();
	
	/**
	 * Return the factory description for a specific component type.
	 * 
	 * @param type the component type
	 * @return description.
	 */
	public String getComponentDescription(String type);
	
	public String getTitle(String type);
	
	public String getNewComponentLinkText();
	
	public String[] getNewComponentMessages();
	
	/**
	 * The validator is built from existing components of the same type T, so name checks compare
	 * only against that list.
	 */
	public IComponentNameValidator getNewComponentValidator(List<T> existingComponents);
	
	/**
	 * Create a UI section when the component is selected as the input to a solution editor.
	 */
	public void createUiContribution(ComponentIntegrationBus bus, ISolutionComponent component, BBPApplicationContext appCtx, Composite topComposite, Composite descriptionComposite, Composite actionsComposite, Composite detailsComposite);
	
	/**
	 * These are the contexts of the factory as a whole, separate from the per-component lists kept
	 * by ISolutionComponent.
	 */
	public List<String> getSupportedContexts();
}
