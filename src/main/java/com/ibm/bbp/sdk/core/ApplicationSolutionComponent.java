package com.ibm.bbp.sdk.core;

import com.ibm.bbp.sdk.core.criticalproblem.CriticalProblem;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.eec.fef.core.CorePlugin;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.ModelRegistry;
import com.ibm.eec.fef.core.models.common.DummyModel;
import com.ibm.eec.fef.core.models.events.ContentChangeEvent;
import com.ibm.eec.fef.core.models.events.IValidationChangeListener;
import com.ibm.eec.fef.core.models.events.ValidationChangeEvent;
import com.ibm.eec.fef.core.models.events.ViewChangeEvent;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.utils.GenericStatus;
import com.ibm.jsdt.eclipse.main.MainPlugin;
import com.ibm.jsdt.eclipse.main.bbp.ports.IBBPPort;
import com.ibm.jsdt.eclipse.main.models.application.ProgramModel;
import com.ibm.jsdt.eclipse.main.models.application.ProgramsModel;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

/**
 * Application specific implementation of <code>ISolutionComponent</code>.
 */
public abstract class ApplicationSolutionComponent implements ISolutionComponent 
{
    private static final String copyright = "(C) Copyright Sample Vendor 2008, 2010."; //$NON-NLS-1$
	
	/** The component title */
	private String title;

	/** The component Id */
	private String id;
	
	/** The component's side project */
	private String project;
	
	/** The component type */
	private String type;
	
	/** The IT bus status */
	private IStatus busStatus;
	
	/** The component status */
	private IStatus componentStatus;

	/** A list of status change listeners for this service */
	private Vector<IStatusChangeListener> statusChangeListeners;

	/** The model of the application wrapper file, if any exists. */
	private AbstractModel model;

	/** The parent project */
	private IProject parentProject;

	/** The version that was used to create the component */
	private Version creationVersion;
	
	/** Whether the listeners for this component are enabled. */
	public boolean listening = true;
	
	/** The operating context for this solution component */
	private String operatingContext = "";
    /**
     * The previous context is kept so that a context change notifies status listeners even when
     * the status itself is equal.
     */
    private String oldOperatingContext = "";

    /** PCS */
    private PropertyChangeSupport pcs;
    
    /** An observer of the model that passes on its events only while listening is enabled */
    private DummyModel eventModel = new DummyModel() {
        {
            this.setOptional(true);
        }

        @Override
        public void handleContentChange(ContentChangeEvent event) 
        {
            // Content changes, view changes and validation notifications from the model are passed
            // on only while listening is true. Events dropped here are not replayed later.
            if(listening)
            {
                super.handleContentChange(event);
            }            
        }

        @Override
        public void handleValidationChange(ValidationChangeEvent event) 
        {
            // Validation changes are always handled. Only the notification to listeners below is
            // gated.
            super.handleValidationChange(event);
        }

        @Override
        protected void notifyValidationChangeListeners(ValidationChangeEvent event) 
        {
            if(listening)
            {
                super.notifyValidationChangeListeners(event);
            }            
        }

        @Override
        public void handleViewChange(ViewChangeEvent event) 
        {
            if(listening)
            {
                super.handleViewChange(event);
            }            
        }
    };

    /** The file separator */
    private static final String SLASH = System.getProperty("file.separator"); //$NON-NLS-1$

    /** The contexts of this component */
    private List<String> contexts;

    /**
     * Handle a toolkit Id change
     * 
     * @param bus
     * @param oldToolkitId
     * @param newToolkitId
     */
    public abstract boolean handleToolkitIdChange(ComponentIntegrationBus bus, String oldToolkitId, String newToolkitId);

    /**
     * Create a new ApplicationSolutionComponent.
     *
     * @param title The component's title
     * @param id The component's ID
     * @param relativeLoc The location of the project relative to the parent's workspace root
     * @param type The component's solution type
     * @param parent The component's parent project
     * @param contexts The component's contexts
     * @param creationVersion The version of the installed program used to create the solution component
     */
    public ApplicationSolutionComponent(String title, String id, String relativeLoc, String type, IProject parent, List<String> contexts, Version creationVersion) 
    {
        this.setTitle(title);
        this.setId(id);
        // setProject resets and loads the model right away, before the parent, type and contexts
        // are set. If the contexts are still unset at that point, getContexts creates an empty
        // list, and setContexts then replaces it.
        this.setProject(relativeLoc);
        this.setType(type);
        this.setParentProject(parent);
        this.setContexts(contexts);
        this.setCreationVersion(creationVersion);
        // getModel loads nothing new here unless no model could be loaded during setProject.
        init();
    }

    /**
     * Do initialization stuff: enable the listeners and load the model.
     */
    public void init() 
    {
        this.enableListeners();
        this.getModel();
    }

    /**
     * Update the status of this component.
     *
     * @return A status object indicating the status of this component.
     */
    public IStatus updateStatus() 
    {
        //assume this is OK, generate OK strings
        boolean componentOK = true;
        // The status starts as OK. It can only become an error when the current context is
        // supported and a model exists, so a missing model or an unsupported context reports OK.
        String statusMessage = BBPCorePlugin.getResourceString("ok"); //$NON-NLS-1$

        //if we are in a supported operating context then make sure the model exists
        if (this.supportsCurrentOperatingContext() && this.getModel() != null) 
        {
        	//make sure the model is valid
            componentOK = this.getModel().isValid();
            
            if(componentOK)
            {
                //now verify that there are no problem markers in the project outside the model file
                IMarker[] markers = CorePlugin.getDefault().getProblemMarkers(this.getModel().getFile().getProject(),IResource.DEPTH_INFINITE);
                
                for(IMarker marker : markers)
                {
                    //get the marker's resource
                    final IResource markerResource = marker.getResource();

                    // Markers on the model file itself are tolerated, since validity there comes
                    // from isValid. Any marker elsewhere in the project, or a marker with no
                    // resource, makes the component not OK.
                    if(markerResource == null || ! markerResource.equals(this.getModel().getFile()))
                    {
                        //if anything but a model file marker is found, you are NOT ok
                        componentOK = false;
                        
                        //quit looking
                        break;
                    }
                }
            }

            if (!componentOK) 
            {
            	//not ok, so use the error message
                statusMessage = BBPCorePlugin.getResourceString("componentError"); //$NON-NLS-1$
            }
        }

        //update the component status and return it
        this.setComponentStatus(new GenericStatus(componentOK, statusMessage, "com.ibm.bbp.sdk.core")); //$NON-NLS-1$
        
        // This returns the combined status, not componentStatus. It may be the bus status or a
        // critical problem warning.
        return this.getStatus();
    }

    /**
     * Notify the status change listeners that the status of this component changed.
     */
    private void notifyStatusChangedListeners(IStatus oldStatus, IStatus newStatus) 
    {
        // While listening is off, status changes are not announced and are not queued for later.
        if(! this.listening)
        {
            return;
        }
        
        // Listeners are notified on the first status, on a differing status, or when the operating
        // context changed.
        if (oldStatus == null || ! oldStatus.equals(newStatus) || !Objects.equals(oldOperatingContext, operatingContext)) 
        {
            // Iterating over a copy lets a listener add or remove listeners during the callback
            // without breaking the loop.
            Vector<IStatusChangeListener> statusChangeListeners = (Vector<IStatusChangeListener>) this.getStatusChangeListeners().clone();
            for (IStatusChangeListener statusChangeListener : statusChangeListeners) 
            {
                statusChangeListener.statusChanged(this, newStatus);
            }
        }
    }
    
    /* (non-Javadoc)
     * @see com.ibm.bbp.sdk.core.ISolutionComponent#getInstallTime()
     */
    public int getInstallTime() 
    {
        int totalTime = 0;
        ProgramsModel programsModel = (ProgramsModel) getModel().getChild("programs"); //$NON-NLS-1$
        @SuppressWarnings("unchecked")
        Vector<ProgramModel> programs = programsModel.getChildren("list"); //$NON-NLS-1$
        
        for(ProgramModel model: programs)
        {
            if(model.isAttached())
            {
                // A program without a valid installTime counts as 15. For example, attached
                // programs with "30" and with no value give 45. Detached programs add nothing.
                int programInstallTime = Integer.parseInt("15"); //$NON-NLS-1$
                
                try 
                {
                    // Any failure here keeps the default of 15: a missing child, a null value or a
                    // non-numeric text.
                    programInstallTime = Integer.parseInt((String)model.getChild("installTime").getValue()); //$NON-NLS-1$
                } 
                catch (Exception e) 
                {
                    //ignore
                }

                totalTime += programInstallTime;
            }
        }
        
        return totalTime;
    }
	
	/**
	 * A convenience method for obtaining the human-readable title of this
	 * component.
	 *
	 * @return Returns the title.
	 */
	public String getTitle() 
	{
		return title;
	}

	/* (non-Javadoc)
	 * @see com.ibm.bbp.sdk.core.ISolutionComponent#setTitle(java.lang.String)
	 */
	public void setTitle(String title) 
	{
		this.title = title;
	}

    /**
     * Remove a status change listener.
     *
     * @param listener The status change listener to remove.
     */
    public void removeStatusChangeListener(IStatusChangeListener listener) 
    {
        synchronized (this.getStatusChangeListeners()) 
        {
        	this.getStatusChangeListeners().remove(listener);
        }
    }

    /**
     * Add a status change listener.
     *
     * @param statusChangeListener The status change listener to register.
     */
    public void addStatusChangeListener(IStatusChangeListener statusChangeListener) 
    {
        synchronized (this.getStatusChangeListeners()) 
        {
            // Registering the same listener twice has no effect.
            if (! this.getStatusChangeListeners().contains(statusChangeListener)) 
            {
            	this.getStatusChangeListeners().add(statusChangeListener);
            }
        }
    }

	/**
	 * This method returns the Id that the component is known by.
	 *
	 * @return Returns the id.
	 */
	public String getId() 
	{
		return id;
	}

	/**
	 * This method sets the component Id.
	 *
	 * @param _id The componentId to set.
	 */
	private void setId(String _id) 
	{
		id = _id;
	}

	/**
	 * A convenience method for obtaining the parent relative project path.
	 *
	 * @return Returns the relative project path.
	 */
	public String getProject() {
		return project;
	}

	/**
	 * Set the location of this component's side project.
	 *
	 * @param location The project's location relative to the parent's workspace
	 * root.
	 */
	public void setProject(String location) 
    {
        //save the old side project
        String oldProject = project;
        
        //set the side project
        project = location;

        //reset the model, the location of the model has changed
        this.resetModel();
        
        //notify listeners of the change
        this.getPropertyChangeSupport().firePropertyChange("projectProperty", oldProject, location); //$NON-NLS-1$
    }
	
	/**
	 * Obtain the status of the application solution component. The status includes the status of the
	 * bus (retrieved from {@link #getBusStatus()}) and the status of the component
	 * (retrieved from {@link #getComponentStatus()}); the more severe of the two is used. If that status
	 * is OK, the first critical problem that applies to this component is reported as a warning.
	 *
	 * @return The status of the solution component.
	 */
	public IStatus getStatus() 
	{
	    //if we have no context, or we are in an operating context
	    IStatus status = Status.OK_STATUS;

	    // Bus and component status count only when no operating context is set or the current one
	    // is supported. Otherwise the result starts as OK.
	    if(this.getOperatingContext() == null || this.getOperatingContext().equals("") || this.supportsCurrentOperatingContext())
	    {
	        status = this.getComponentStatus();

	        // The more severe status wins. On equal severity the component status is kept.
	        status = (this.getBusStatus().getSeverity() > status.getSeverity() ? this.getBusStatus() : status);
	    }
	    
	    //if otherwise OK, report the first applicable critical problem
	    if(status.isOK() && getCriticalProblems().size() > 0)
	    {
	        for(CriticalProblem p: getCriticalProblems())
	        {
	            if(p.appliesTo(this))
	            {
	                String id = p.getDescription();
	                
	                String key = null;
	                
	                Version current = BBPCoreUtilities.getUnqualifiedToolkitVersion();
	                
	                // A toolkit newer than the problem's version gets the post-upgrade message. An
	                // equal or older toolkit gets the pre-upgrade message.
	                if(current.compareTo(p.getOsgiVersion()) > 0)
	                {
	                    key = "POST_UPGRADE_MESSAGE"; //$NON-NLS-1$
	                }
	                else
	                {
	                    key = "PRE_UPGRADE_MESSAGE"; //$NON-NLS-1$
	                }
	                
	                // Without a message for that key, the problem's description is shown.
	                if(p.getDataMap().containsKey(key))
	                {
	                    id = p.getDataMap().get(key).toString();
	                }
	                
	                status = new GenericStatus(IStatus.WARNING,id);
	                // Only the first applicable problem is reported, as a warning.
	                break;
	            }
	        }
	    }
	    
	    //and return it
	    return status;
	}

	/**
	 * Obtain the status of the application component's bus connection.
	 * 
	 * @return The status of the application component's bus connection.
	 */
	public IStatus getBusStatus()
    {
		// Until a bus status is set, an OK status is created and cached.
		if (busStatus == null)
        {
			busStatus = new GenericStatus(true, BBPCorePlugin.getResourceString("ok"), "com.ibm.bbp.sdk.core"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return busStatus;
	}
	
	/**
	 * Set the status of the application component's bus connection.
	 * 
	 * @param status The status of the application component's bus connection.
	 */
    public void setBusStatus(IStatus status)
    {
        //get the old status
        IStatus oldStatus = this.getStatus();
        
        //set the new bus status
        IStatus old = busStatus;
        // The combined status was captured before the change, so listeners receive both the before
        // and after values.
        busStatus = status;

        //if the new bus status is different
        if(old == null || ! status.equals(old))
        {
            notifyStatusChangedListeners(oldStatus, getStatus());
        }
    }

	/**
	 * Get the status of this application solution component.
	 * 
	 * @return The status of the application solution component.
	 */
	public IStatus getComponentStatus() 
	{
		// Until a component status is set, an OK status is created and cached.
		if (componentStatus == null) 
		{
			componentStatus = new GenericStatus(true, BBPCorePlugin.getResourceString("ok"), "com.ibm.bbp.sdk.core"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return componentStatus;
	}

	/**
	 * Set this application solution component status
	 * 
	 * @param status
	 */
    public void setComponentStatus(IStatus status)
    {
        // This always calls notify. Whether listeners actually hear of it is decided in
        // notifyStatusChangedListeners.
        IStatus oldStatus = this.getStatus();
        componentStatus = status;
        notifyStatusChangedListeners(oldStatus, this.getStatus());
    }

    /**
     * Obtain the currently registered status change listeners.
     * 
     * @return The currently registered status change listeners.
     */
    private Vector<IStatusChangeListener> getStatusChangeListeners() 
    {
    	if (statusChangeListeners == null) 
    	{
    		statusChangeListeners = new Vector<IStatusChangeListener>();
    	}
    	
    	return statusChangeListeners;
    }

    /** Get the application solution component type */
    public String getType() 
    {
        return type;
    }

    /** Set the application solution component type. */
    public void setType(String type) 
    {
        this.type = type;
    }

    /* (non-Javadoc)
     * @see com.ibm.bbp.sdk.core.ISolutionComponent#getModel()
     */
    protected AbstractModel getModel() 
    {
        // The model is cached. If no wrapper file or no populated model is found, model stays null
        // and the lookup is repeated on the next call.
        if (model == null) 
        {
            //get the side project for this component
            IProject sideProject = ResourcesPlugin.getWorkspace().getRoot().getProject(this.getProject());
        	
            //locate the application wrapper file
            IFile wrapper = MainPlugin.getDefault().getApplicationWrapperFile(sideProject.getFolder("src"));

            if(wrapper != null)
            {
                //instantiate the model
                model = ModelRegistry.getPopulatedModel(wrapper);

                if(model != null)
                {
                    // These four registrations must match the four removals in resetModel.
                    // Otherwise stale models keep sending events to this component.
                    model.addContentChangeListener(eventModel);
                    model.addValidationChangeListener(eventModel);
                    model.addViewChangeListener(eventModel);
                    model.addValidationChangeListener(getValidationChangeListener());

                    //this will cause the status to be validated
                    eventModel.handleValidationChange(null);
                }
            }
        }
        
        //and return it
        return model;
    }

    /**
     * Reset this component's model when the location of the model has changed
     */
    private void resetModel() 
    {
        if (model != null)
        {
            model.removeContentChangeListener(eventModel);
            model.removeValidationChangeListener(eventModel);
            model.removeViewChangeListener(eventModel);
            model.removeValidationChangeListener(getValidationChangeListener());

            // Clearing the field forces the next getModel call to load from the new side project
            // location.
            model = null;
        }

        // The model is reloaded at once, so the new location takes effect immediately.
        this.getModel();
    }

    /* (non-Javadoc)
     * @see com.ibm.bbp.sdk.core.ISolutionComponent#getEventModel()
     */
    public AbstractModel getEventModel() 
    {
        return eventModel;
    }

    /* (non-Javadoc)
     * @see com.ibm.bbp.sdk.core.ISolutionComponent#enableListeners()
     */
    public void enableListeners()
    {
        listening = true;
    }

    /* (non-Javadoc)
     * @see com.ibm.bbp.sdk.core.ISolutionComponent#disableListeners()
     */
    public void disableListeners()
    {
        listening = false;
    }
    
    /** The validation change listener for status updates on model changes */
    private IValidationChangeListener changeListener;

    /**
     * Obtain the listener that updates the status when the model's validation changes.
     * 
     * @return the validation change listener
     */
    private IValidationChangeListener getValidationChangeListener() 
    {
        if (changeListener == null) 
        {
            // One cached instance is used so that removeValidationChangeListener finds the same
            // listener that was added.
            changeListener = new IValidationChangeListener() 
            {
                public void handleValidationChange(ValidationChangeEvent event) 
                {
                    if(listening)
                    {
                        // Every validation change of the model recomputes the status while
                        // listening is true.
                        updateStatus();
                    }
                }
            };
        }

        return changeListener;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.bbp.sdk.core.ISolutionComponent#toString()
     */
    @Override
    public String toString() 
    {
        return this.getId();
    }

    /**
     * Get the {@link IBBPPort}s bound to this connection point.
     * 
     * @return the {@link IBBPPort}s bound to this connection point.
     */
    public List<? extends IBBPPort> getBoundPorts() 
    {
        // This returns null, not an empty list, unless a subclass overrides it.
        return null;
    }

    /**
     * Obtain the parent project.
     * 
     * @return The parent project.
     */
    public IProject getParentProject() 
    {
        return parentProject;
    }

    /**
     * Set the parent project.
     * 
     * @param parent
     */
    private void setParentProject(IProject parent) 
    {
        parentProject = parent;
    }

    /**
     * This method returns the version that was used to create the
     * component.
     *
     * @return The creation version for this component.
     */
    public Version getCreationVersion() 
    {
        return creationVersion;
    }

    /** Set the version that was used to create the component */
    public void setCreationVersion(Version creationVersion) 
    {
        Version oldValue = this.creationVersion;
        this.creationVersion = creationVersion;
        // Property change events are not gated by the listening flag. PropertyChangeSupport skips
        // the event when the old and new values are equal and non-null.
        this.getPropertyChangeSupport().firePropertyChange("creationVersionProperty", oldValue, creationVersion); //$NON-NLS-1$
    }
    
    /**
     * Does this solution component support the given capability?
     *
     * @param capability
     * @return true, unless overridden.
     * @see com.ibm.bbp.sdk.core.ISolutionComponent.Capability
     */
    public boolean hasCapability(Capability capability) 
    {   
        return true;
    }

    /**
     * Retrieve the current component operating context
     * @return
     */
    public String getOperatingContext() 
    {
        return this.operatingContext;
    }
    
    /**
     * Set the operating context for the component and update its status.
     * @param context
     */
    public void setOperatingContext(String context)
    {
        this.oldOperatingContext = this.operatingContext;
        this.operatingContext = context;
        // The status is recomputed after both fields are set, so the notification can detect the
        // context change.
        this.updateStatus();
    }
    
    /** The default list of supported contexts */
    private List<String> defaultSupportedContexts = new ArrayList<String>();

    /**
     * {@inheritDoc}
     */
    public List<String> getSupportedContexts()
    {
        // This is the live list and is empty unless it is filled or overridden.
        return defaultSupportedContexts;
    }
    
    /**
     * {@inheritDoc}
     */
    public List<String> getContexts() 
    {
        if(this.contexts == null)
        {
            this.contexts = new ArrayList<String>();
        }
        
        return this.contexts;
    }
    
    /**
     * Set the contexts of this component
     * @param contexts
     */
    private void setContexts(List<String> contexts)
    {
        this.contexts = contexts;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.bbp.sdk.core.ISolutionComponent#supportsCurrentOperatingContext()
     */
    public boolean supportsCurrentOperatingContext() 
    {
        // A null or empty operating context counts as supported.
        if(this.getOperatingContext() != null && ! this.getOperatingContext().equals(""))
        {
            return this.getContexts().contains(this.getOperatingContext());
        }
        
        return true;
    }
    
    /**
     * Add a context to this component
     * @param string
     * @return
     */
    public boolean addContext(String string) 
    {
        // ArrayList accepts duplicates, so the same context can be added more than once.
        return this.getContexts().add(string);
    }
    
    /**
     * Remove a context from this component
     * @param string
     * @return
     */
    public boolean removeContext(String string) 
    {
        // Only the first matching entry is removed.
        return this.getContexts().remove(string);
    }

    /**
     * Hook for setting up those bus variables that require special configuration
     * on a per application solution component basis.
     * @param bus
     * @param toolkitID
     */
    public void provisionBusVariables(ComponentIntegrationBus bus, String toolkitID)
    {
        
    }

    /**
     * Obtain the property change support object for this solution component
     * @return the property change support object for this solution component
     */
    public PropertyChangeSupport getPropertyChangeSupport() 
    {
        if(pcs == null)
        {
            pcs = new PropertyChangeSupport(this);
        }
        return pcs;
    }
    
    /** The list of active critical problems */
    private List<CriticalProblem> criticalProblems;

    /**
     * {@inheritDoc}
     */
    public List<CriticalProblem> getCriticalProblems() 
    {
        if(criticalProblems == null)
        {
            criticalProblems = new ArrayList<CriticalProblem>();
        }
        return criticalProblems;
    }
    
    /**
     * Obtain the deployment properties file (if any) for this component.
     *
     * @return The deployment properties file or null if none exists.
     */
    public IFile getComponentDeploymentPropertiesFile()
    {
        return null;
    }
}
