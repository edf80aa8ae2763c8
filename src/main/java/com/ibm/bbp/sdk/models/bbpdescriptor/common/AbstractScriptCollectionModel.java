package com.ibm.bbp.sdk.models.bbpdescriptor.common;

import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.models.utils.ValidatorFactory;
import com.ibm.bbp.sdk.models.validator.RequiredFieldValidator;
import com.ibm.bbp.sdk.models.validator.SeverityValidator;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.dom.PrinterHinter;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.core.models.common.ElementModel;
import com.ibm.eec.fef.core.models.events.ContentChangeEvent;
import com.ibm.eec.fef.core.models.events.IContentChangeListener;
import com.ibm.eec.fef.core.models.events.ValidationChangeEvent;
import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.IBusMemberProvider;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.runtime.IStatus;
import org.w3c.dom.Element;

/**
 * Provides a model interface for the ScriptCollection object used by the BBP models.
 */
public abstract class AbstractScriptCollectionModel extends AbstractModel implements
		IBusMemberProvider
{
	private static final String copyright = "(C) Copyright IBM Corporation 2009.";
	public 	static final String IMPLEMENTATION = "Implementation";
	public 	static final String TYPE = "Type";
	public 	static final String COMMAND = "Command";
	public 	static final String COMPONENT_ID = "ComponentId";
	public 	static final String ARGUMENTS = "Arguments"; 
	public 	static final String RELATIVE_VALUE = "relative";
	public 	static final String FIXED_VALUE = "fixed";
	public  static final String SCRIPT_VALUE = "script";
	
	// Validators for various fields used by sub-models
	// Validator corresponding to an absolute path
	protected Validator absolutePathValidator;

	// Validator corresponding to a relative path
	protected Validator relativePathValidator;
	
	// keeps track of BBP bus status
	private IStatus busStatus;
	
	/**
	 * Builds the ScriptCollection model.
	 * @param platformName the platform used to pick the availability context of the arguments
	 */
	public AbstractScriptCollectionModel(String platformName) {
		// The Command validator below picks one of these two by the Type value each time it runs.
		absolutePathValidator = ValidatorFactory.getNewAbsolutePathValidator();
		relativePathValidator = ValidatorFactory.getNewRelativePathValidator();
		
		// Use built-in element model for Implementation element and set valid values to script
		// Note we aren't going to put updatable content into this element
		AbstractModel script = new ElementModel();
		// Anonymous Validator subclass whose only accepted value is "script".
		script.setValidator(new Validator() {{
				setValidValues(new String[] {SCRIPT_VALUE});
		}});
		addChild(IMPLEMENTATION, script);
		
		// Use built-in model with a required field validator for Type element
		script = new ElementModel();
		Validator typeModelValidator = new RequiredFieldValidator(script);
		script.setValidator(typeModelValidator);
		typeModelValidator.setValidValues(new String[] {RELATIVE_VALUE, FIXED_VALUE});
		addChild(TYPE, script);
		
		// Create the path model, validated according to the type
		script = new ElementModel();
		// TYPE must be added before this line, because getTypeModel() looks it up as a child. The
		// path validator reads the type value each time it validates.
		Validator validator = createNewPathValidator(script,getTypeModel());
		script.setValidator(validator);
		addChild(COMMAND, script);		
		
		// Create the component ID model which is dependent on the type field 
		// note that the component ID is an optional field because it only is required for the
		// relative type
		script = new ElementModel();
		Validator componentIdValidator = createComponentIdValidator(script);
		script.setValidator(componentIdValidator);
		script.setOptional(true);
		addChild(COMPONENT_ID,script);
		
		// A one-element array so the anonymous ArgumentsModel below can read the context chosen
		// after it is declared. Null or any name other than "x86", "i5" or "BBP_12+" keeps a plain
		// AvailabilityContext.
		final AvailabilityContext[] argumentsContext = new AvailabilityContext[] { new AvailabilityContext() };
		if (platformName != null) {
		
			if (platformName.equals("x86")) {
				argumentsContext[0] = BBPCoreUtilities.getBbp12AndNewerX86AvailabilityContext();	
			} else if (platformName.equals("i5")) {
				argumentsContext[0] = BBPCoreUtilities.getBbp12AndNewerI5AvailabilityContext();
			}
			else if (platformName.equals("BBP_12+")) {
				argumentsContext[0] = BBPCoreUtilities.getBbp12AndNewerAvailabilityContext();
			}
		}
			
		// Bus and privileges are looked up on each call through the parent, so this model must
		// stay a child of an AbstractScriptCollectionModel.
		AbstractModel argumentsModel = new ArgumentsModel() {
						@Override public AvailabilityContext getAvailabilityContext() { return argumentsContext[0]; }
						@Override public ComponentIntegrationBus getBus() { return getBbpModel().getBus();	}
						@Override public IBusMemberProvider getBusMemberProvider() {	return (AbstractScriptCollectionModel)getParentModel(); }
						@Override public Set<String> getPrivileges() { return ((AbstractScriptCollectionModel)getParentModel()).getConsumptionPrivileges(); }
					};		
		argumentsModel.setOptional(true);
		addChild(ARGUMENTS, argumentsModel); 
		
		// Add interdependencies and dependencies between models
		
		/*
		 * The Relative/Fixed selector is a dependency on the "Command" model	 
		 */
		getTypeModel().addContentChangeListener(new IContentChangeListener() {
			/**
			 * Called when the Content changes
			 */
			public void handleContentChange(ContentChangeEvent event) {
				// Update whether the component ID is required
				updateRequiredness(true);
				// Command validity depends on Type: relative paths and absolute paths are checked
				// by different validators.
				getCommandModel().validate();
			}
		});
				
		setValidator(new SeverityValidator());
	}
	
	/**
	 * Update the requiredness status of the "required" flag
	 */
	protected void updateRequiredness(boolean propagateContentChanges) {
		if (isActive()) {
			// Assumes an active model has a non-null Type value. Relative makes the component ID
			// attached and required. Fixed or anything else detaches it and makes it optional,
			// which skips its component checks.
			boolean isRelative = getTypeModel().getValue().equals(RELATIVE_VALUE);
			if (isRelative) {
				getComponentModel().attachNode();
				getComponentModel().setOptional(false);
				getComponentModel().validate();
			}
			else {
				getComponentModel().detachNode();
				getComponentModel().setOptional(true);
				
			}
		}
		// Trigger a change event when the optional node is attached / detached
		if (propagateContentChanges) {
			// Attaching or detaching the node does not by itself notify listeners, so a view
			// change is fired here.
			getComponentModel().handleViewChange(null);
		}
	}

	/**
	 * Sets up the nodes of all children when active, otherwise clears them
	 */
	protected void setupModel() {
		if (isActive()) {
			
			// set up all the child elements
			getChild(IMPLEMENTATION).setNodes(getNode(),DOMHelper.getElement((Element)getNode(), IMPLEMENTATION, true,true));
			// Implementation text is always rewritten to "script", whatever the document held.
			DOMHelper.setElementText((Element)getChild(IMPLEMENTATION).getNode(),SCRIPT_VALUE);
			getChild(TYPE).setNodes(getNode(),DOMHelper.getElement((Element)getNode(), TYPE, true,true));
			getChild(COMMAND).setNodes(getNode(),DOMHelper.getElement((Element)getNode(), COMMAND, true,true));
			getChild(COMPONENT_ID).setNodes(getNode(),DOMHelper.getElement((Element)getNode(), COMPONENT_ID, true,true));
			getChild(ARGUMENTS).setNodes(getNode(),DOMHelper.getElement((Element)getNode(), ARGUMENTS, true,true));
		
			// False so that setting up nodes fires no change event.
			updateRequiredness(false);
		}
		else {
			getChild(IMPLEMENTATION).setNodes(null, null);
			getChild(TYPE).setNodes(null, null);
			getChild(COMMAND).setNodes(null, null);
			getChild(COMPONENT_ID).setNodes(null, null);
			getChild(ARGUMENTS).setNodes(null, null);
		}
	}
	
	/**
	 * This method is called by validators on the script item when something about
	 * the script object changes.  We look at model instance values and determine
	 * the new severity of the script object.
	 */
	public void updateValidationStatus() {
		int severity = getIncompleteValidationStatus();
		((SeverityValidator)getValidator()).setSeverity(severity);
	}
	
	/**
	 * Determine the severity of this script item based on the state of its children.
	 * @return the severity of this item
	 */
	protected int getIncompleteValidationStatus() {
		// Children are checked in the order Type, Command, ComponentId. The first -1 stops the
		// chain and is returned. Otherwise the result is the severity of the last child checked,
		// and OK when detached.
		int severity = IStatus.OK;

        // if the models are not attached then OK is fine
        if (isAttached()) {
        	// validate type
            severity = getTypeModel().getValidator().getSeverity();
            if (severity != -1) {
            	// validate command
            	severity = getCommandModel().getValidator().getSeverity();
            	if (severity != -1) {
            		// validate the component ID if present
            		if (getComponentModel().isAttached()) {
	            		severity = getComponentModel().getValidator().getSeverity();
            		}
            	}
            }
        }
        
        return severity;	
	}
	
	/**
	 * Updates the validation status of the script item when its children change severity.
	 * @param event The event that causes the validation state change to occur (ignore the payload).
	 */
	@Override
	public void handleValidationChange(ValidationChangeEvent event) {
		// This item's severity is set before the event goes on to the superclass.
		updateValidationStatus();
		super.handleValidationChange(event);
	}	

	/**
	 * Get a reference to the Type Model associated with this script item 
	 * @return implementation type model
	 */
	public AbstractModel getTypeModel() {
		return getChild(TYPE);
	}
	
	/**
	 * A helper method to get the type of the type model
	 * @return implementation type
	 */
	public String getType() {
		return (String)getTypeModel().getValue();
	}
	
	/**
	 * A helper method to get the command model
	 * @return command model
	 */
	public AbstractModel getCommandModel() {
		return getChild(COMMAND);
	}

	/**
	 * Convenience method to get the component ID of the component ID model
	 * @return the component ID value
	 */
	public String getComponentId() {
		return (String)getComponentModel().getValue();
	}

	/**
	 * A helper method to get the component ID model, present only for relative scripts
	 * @return component ID model
	 */
	public AbstractModel getComponentModel() {
		return getChild(COMPONENT_ID);
	}

	/**
	 * A helper method to access the arguments model
	 * @return arguments model
	 */
	public ArgumentsModel getArgumentsModel() {
		return ((ArgumentsModel)getChild(ARGUMENTS));
	}

	public BBPSolutionModel getBbpSolutionModel() {
		return getBbpModel().getBbpSolutionModel();
	}

	/**
	 * Implemented in the subclass to return the BBPModel of the subclass.
	 * 
	 * @return BBPModel
	 */
	public abstract BBPModel getBbpModel();

	/**
	 * Implemented in the subclass to return the privileges that are accepted by the subclass.
	 * 
	 * @return a set of privileges
	 */
	public abstract Set<String> getConsumptionPrivileges();
	
	/**
	 * Create the component ID validator. When the component ID is required, it must match one of
	 * the solution's component IDs and a component with an installation location must exist.
	 * @param componentModel
	 */
	protected Validator createComponentIdValidator(final AbstractModel componentModel) {
		Validator validator = new RequiredFieldValidator(componentModel) {
			protected boolean checkCustomValidation(String text) {
				boolean isValid = true;
				setErrorMessage(null);
				setSeverity(IStatus.OK);

				// Only a required ID, that is a relative Type, is checked against the solution.
				if (!componentModel.isOptional()) {
					String component = (String)componentModel.getValue();
					if (!component.trim().equals("")) {
						List<String> ids = getBbpSolutionModel().getSolutionComponentsModel().getComponentIdList();
						isValid = false;
						for (String id : ids) {
							// Any one match makes it valid. An empty ID list leaves it invalid.
							isValid |= text.equals(id);
						}
					}
					if (!isValid) {
						setErrorMessage(BBPModelsPlugin.getResourceString("invalidComponentId", new String[]{text}));
						setSeverity(1);
					}
					if (isValid) {
						List<ISolutionComponent> components = getBbpSolutionModel().getComponentList();
						boolean hasValidComponent = false;
						Iterator<ISolutionComponent> it = components.iterator();
						while (it.hasNext()) {
							ISolutionComponent aComponent = it.next();
							// This needs any one component with an installation location in the
							// current context, not necessarily the component named.
							if (aComponent.supportsCurrentOperatingContext() && aComponent.hasCapability(ISolutionComponent.Capability.INSTALLATION_LOCATION)) {
								hasValidComponent = true;
								break;
							}
						}
						if (!hasValidComponent) {
							setSeverity(1);
							setErrorMessage(BBPModelsPlugin.getResourceString("noInstallationLocationComponent"));
							isValid = false;
						}
					}
				}
				// The base required-field check runs only when the custom checks passed, so it
				// never overwrites their error message.
				if (isValid) {					
					super.checkCustomValidation(text);
				}
				return isValid;
			}
		};

		return validator;
	}
	
	/**
	 * Create the command validator that is used in the implementation.
	 * @param pathModel 
	 * @param pathTypeModel
	 */
	protected Validator createNewPathValidator(final AbstractModel pathModel,final AbstractModel pathTypeModel) {
		
		Validator validator = new RequiredFieldValidator(pathModel) {
			public boolean validate(String text) {

				boolean valid = true;
				// Validation for required
				valid = super.validate(text);
				// Only when the required check did not give -1. Type "fixed", or any value other
				// than "relative", uses the absolute path validator.
				if (getSeverity() != -1) {
					setSeverity(1);

					// Get the validator based on the path type attribute
					Validator validator = absolutePathValidator;
					if (pathTypeModel.getValue().equals(RELATIVE_VALUE)) {
						validator = relativePathValidator;
					}
					// Perform the validation
					valid = validator.validate(text);
					if (!valid) {
						setErrorMessage(validator.getErrorMessage());
					}
				}
				return valid;	
			}							
		};
		
		return validator;
	}
	
	/**
	 * Method for PrinterHinter, that will print the elements in order.
	 */
	protected PrinterHinter getPrinterHinter() {
		PrinterHinter ph = new PrinterHinter();
		// Children are written in the order Implementation, Type, Command, ComponentId, Arguments,
		// with no blank lines.
		ph.additionalLinesBetweenElements = 0;		
		ph.elementOrder = new Vector<String>();
		ph.elementOrder.add(IMPLEMENTATION);
		ph.elementOrder.add(TYPE);
		ph.elementOrder.add(COMMAND);
		ph.elementOrder.add(COMPONENT_ID);
		ph.elementOrder.add(ARGUMENTS);
		return ph;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.eec.integrationbus.IBusMemberProvider#getBusStatus()
	 */
	public IStatus getBusStatus() {
		return busStatus;
	}
	
	public String getId()
	{
		// Needs both node and parent set. Class "a.B", parent node "X" and node "Y" give
		// "a.B-X-Y".
		return new StringBuilder(getClass().getName()).append("-").append(getParent().getNodeName()).append("-").append(getNode().getNodeName()).toString();
	}
	
	public String getTitle()
	{
		return "";
	}

	/* (non-Javadoc)
	 * @see com.ibm.eec.integrationbus.IBusMemberProvider#setBusStatus()
	 */
	public void setBusStatus(IStatus status) {
		busStatus = status;
		// The arguments model uses this object as its bus member provider, so it is validated
		// again with the new status.
		getArgumentsModel().validate();
	}

}
