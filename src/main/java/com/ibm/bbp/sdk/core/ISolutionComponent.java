package com.ibm.bbp.sdk.core;

import com.ibm.bbp.sdk.core.criticalproblem.CriticalProblem;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.IBusMemberProvider;
import com.ibm.jsdt.eclipse.main.bbp.ports.IBBPPort;

import java.beans.PropertyChangeSupport;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.Version;

/**
 * A component of a solution project.
 *
 */
public interface ISolutionComponent extends IBusMemberProvider {
	final String copyright = "(C) Copyright Example Corporation 2008, 2010."; //$NON-NLS-1$
	
	/**
	 * Property names as plain strings. Interface fields are implicitly public static final, so
	 * code that matches these names should use the constants rather than copy the literals.
	 */
	final static String PROJECT_PROPERTY = "projectProperty"; //$NON-NLS-1$
	final static String CREATION_VERSION_PROPERTY = "creationVersionProperty"; //$NON-NLS-1$
	
	public String getType();
	
	/**
	 * The project is handled by name as a String, not as a workspace project object.
	 */
	public String getProject();
	public void setProject(String name);
	
	/**
	 * The title of this solution component.
	 * 
	 * @return the title
	 */
	public String getTitle();
	
	/**
	 * Change this solution component title.
	 * 
	 * @param newTitle
	 */
	public void setTitle(String newTitle);
	
	
	/**
	 * The creation version of this solution component.
	 * @return the OSGI version object representing the creation version or the default version if one could not be determined.
	 */
	public Version getCreationVersion();
	
	public IStatus getComponentStatus();
	public void setComponentStatus(IStatus status);
	
	public IStatus getStatus();
	
	public IStatus updateStatus();
	
	/**
	 * Listeners are told through IStatusChangeListener.statusChanged. That call gives the
	 * component only as Object together with the new IStatus.
	 */
	public void addStatusChangeListener(IStatusChangeListener listener);
	
	public void removeStatusChangeListener(IStatusChangeListener listener);
	
	/**
	 * Returns the list of ports that are bound to this component. There
	 * may be HTTP_CLIENT and HTTP_SERVER ports, among others. 
	 * 
	 * @return the list of ports that are bound to this component. There
	 * may be HTTP_CLIENT and HTTP_SERVER ports, among others. If there
	 * are no such ports, an empty list is returned.
	 */
	public List<? extends IBBPPort> getBoundPorts();
	
	/**
	 * The abstract modifier adds nothing here, because every interface method is already public
	 * and abstract. Capability currently holds a single constant.
	 */
	public abstract boolean hasCapability(Capability capability);
	
	/**
	 * Get the full set of contexts supported by this component.
	 * Note: This will include contexts that are not currently selected via 
	 *       official context framework calls.
	 * @return  list of operating contexts supported by this component
	 */
	public List<String> getSupportedContexts();
	
	/**
	 * Update the operating context used for this solution component in the context framework.
	 * WARNING: This will impact the results of getSupportedContexts()
	 * @param context context to use (must be unique)
	 */
	public void setOperatingContext(String context);
	
	/**
	 * Get the operating contexts supported by this component
	 * @return list of operating contexts supported by this component
	 */
	public List<String> getContexts();
	
	/**
	 * Remove the supplied context name from the component's supported contexts
	 * @param context context to remove
	 * @return True if the context was found and removed, false otherwise.
	 */
	public boolean removeContext(String context);
	
	/**
	 * Add the supplied context name to the component's supported contexts
	 * @param context context to add
	 * @return True if the context was successfully added, false if it was an invalid pattern.
	 */
	public boolean addContext(String context);
	
	/**
	 * Indicate if this solution component is valid for the current operating context list for this component.
	 * @return true if the current context list is valid for this component.  false otherwise
	 */
	public abstract boolean supportsCurrentOperatingContext();

	/**
	 * Get the current list of critical problems for this solution component
	 * @return a List containing the current critical problems for this solution component.
	 */
	public List<CriticalProblem> getCriticalProblems();
	
	/**
	 * 	Allow solution components to add bus variables to be used when generating config files.
	 * @param bus
	 */
	public abstract void provisionBusVariables(ComponentIntegrationBus bus, String toolkitId);

	/**
	 * Get the PropertyChangeSupport instance for this solution component
	 * @return The PropertyChangeSupport instance for this solution component (never null)
	 */
	public PropertyChangeSupport getPropertyChangeSupport();
		
	/**
	 * Get the IFile object for this solution component's deployment properties file.  This may be null.
	 * @return the IFile object for the deployment properties or null if there is no deployment properties file for this component.
	 */
	public IFile getComponentDeploymentPropertiesFile();
	
	/**
	 * Allow the component to respond when its toolkit ID is modified.  This method will be called if and only if the ID has changed since the last call to this method.
	 * @param bus The ComponentIntegrationBus for this operation
	 * @param previousToolkitId The previous toolkit ID (only given on first call, or if ID has changed)
	 * @param newToolkitId This new toolkit ID 
	 * @return true, if handled
	 */
	public boolean handleToolkitIdChange(ComponentIntegrationBus bus, String previousToolkitId, String newToolkitId);
	
	/**
	 * Interface for listening to status changes.
	 */
	public interface IStatusChangeListener{		
		/**
		 * The component arrives typed as Object, so a listener must cast it before using any
		 * ISolutionComponent method.
		 */
		public void statusChanged(Object component, IStatus newStatus);
	}
	
	/**
	 * Enumeration of possible capabilities which may 
	 * be filtered on.
	 */
	public enum Capability {
		/**
		 * This is the only constant. Adding another one means every hasCapability implementation
		 * has to decide how to answer for it.
		 */
		INSTALLATION_LOCATION
	}
}
