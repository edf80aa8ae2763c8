package com.ibm.bbp.sdk.models.bbpdescriptor.serveractions;

import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.bbp.sdk.models.IModifiableForExport;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.ArgumentsModel;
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
import com.ibm.eec.fef.core.models.events.IListChangeListener;
import com.ibm.eec.fef.core.models.events.ListChangeEvent;
import com.ibm.eec.fef.core.models.events.ValidationChangeEvent;
import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.IBusMemberProvider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.IStatus;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ServerActionModel extends AbstractModel implements IBusMemberProvider, IModifiableForExport {
	
	/** Copyright statement */
	private static final String copyright = "(C) Copyright IBM Corporation 2008, 2009."; //$NON-NLS-1$
	
	/** Name of the IMPLEMENTATION XML element */
	public static final String IMPLEMENTATION = "Implementation"; //$NON-NLS-1$
	/** Name of the TYPE XML element */
	public static final String TYPE = "Type"; //$NON-NLS-1$
	/** Name of the COMMAND XML element */
	public static final String COMMAND = "Command"; //$NON-NLS-1$
	/** Name of the COMPONENT_ID XML element */
	public static final String COMPONENT_ID = "ComponentID"; //$NON-NLS-1$
	/** Name of the ARGUMENTS XML element */
	public static final String ARGUMENTS = "Arguments"; //$NON-NLS-1$
	/** Name of the EXECUTION_ORDER XML element */
	public static final String EXECUTION_ORDER = "ExecutionOrder"; //$NON-NLS-1$
	/** Name of the TIMEOUT XML element */
	public static final String TIMEOUT = "Timeout"; //$NON-NLS-1$
	/** Name of the POLL_TIME XML element */
	public static final String POLL_TIME = "PollTime"; //$NON-NLS-1$
	/** Name of the AUTOSTART XML element */
	public static final String AUTOSTART = "Autostart"; //$NON-NLS-1$
	/** Name of the AUTOSTOP XML element */
	public static final String AUTOSTOP = "Autostop"; //$NON-NLS-1$
	/** Name of the NAME XML element */	
	public static final String SCRIPT_NAME = "Name"; //$NON-NLS-1$
	/* values for Type tag */
	/** Value for the relative <code>Type</code> element in XML */
	public static final String RELATIVE_VALUE = "relative"; //$NON-NLS-1$
	/** Value for the fixed <code>Type</code> element in XML */
	public static final String FIXED_VALUE = "fixed"; //$NON-NLS-1$
	
	/* values for Implementation tag */
	/** Value for the scripting support for the implementation */
	public static final String CUSTOM_SCRIPT_VALUE = "script"; //$NON-NLS-1$
	/** Value for the inetd implementation */
	public static final String INETD_VALUE = "inetd"; //$NON-NLS-1$
	/** Value for the cmd implementation */
	public static final String CMD_VALUE = "cmd"; //$NON-NLS-1$
	/** Value for the pgm implementation */
	public static final String PGM_VALUE = "pgm"; //$NON-NLS-1$
	
	/* Values for Execution Order tag */
	/** Value for the before application start execution order */
	public static final String BEFORE_VALUE = "before"; //$NON-NLS-1$
	/** Value for the after application start execution order */
	public static final String AFTER_VALUE = "after"; //$NON-NLS-1$
	
	/** The default timeout */
	public static final String DEFAULT_TIMEOUT = "60"; //$NON-NLS-1$
	
	/** Does this model have an Execution order element in the XML? */
	private boolean useExecutionOrder = false;	
	/** Does this model have a Poll Time element in the XML? */
	private boolean usePollTime = false;
	/** Does this model have an Autostart element in the XML? */
	private boolean useAutostart = false;
	/** Does this model have an Autostop element in the XML? */
	private boolean useAutostop = false;
	
	/** The name of this model */
	private String name;
	
	/** The list change listener added to the solution model's components model */
	private IListChangeListener componentListChangeListener = new IListChangeListener() {

		// The list of available component ids may have changed, so ComponentID is checked again.
		public void handleListChange(ListChangeEvent event) {
				
			getComponentIDModel().validate();
		}

	  };
	
	/** The property change listener added to the components for ComponentID validation */
	private PropertyChangeListener componentModifiedListener = new PropertyChangeListener() {

		public void propertyChange(PropertyChangeEvent evt) {
			getComponentIDModel().validate();
		}
		   
	   };
	
	/** The absolute path validator */
	private Validator absolutePathValidator = ValidatorFactory.getNewAbsolutePathValidator();
	/** The relative path validator */
	private Validator relativePathValidator = ValidatorFactory.getNewRelativePathValidator();
	
	/** The modification property change support used with the bbp */
	private PropertyChangeSupport propertyChangeSupport;
	/** The attachment state changed flag property */
	public static final String ATTACHMENT_STATE_CHANGED = "attachmentStateChanged"; //$NON-NLS-1$
	
	/** The bus status */
	private IStatus busStatus;
	
	/**
	 * Constructs the Server Action model and adds its child element models.
	 * 
	 * @param executionOrder
	 *            whether the Execution Order element is being used
	 * @param pollTime
	 *            whether the Poll Time element is being used
	 * @param autoStart
	 *            whether the Autostart element is being used
	 * @param autoStop
	 *            whether the Autostop element is being used
	 * @param name
	 *            the name of this model
	 * @param context
	 *            the context associated with this model
	 */
	public ServerActionModel(boolean executionOrder, boolean pollTime, boolean autoStart, boolean autoStop, String name, final AvailabilityContext context) {
		useExecutionOrder = executionOrder;
		usePollTime = pollTime;
		useAutostart = autoStart;
		useAutostop = autoStop;
		this.name = name;
		
		AbstractModel model;
		// Implementation
		model = new ElementModel() {
			// Setting a value attaches the Implementation node, so a chosen value is always
			// written to the XML.
			protected void doSetValue(Object newValue) {
				super.doSetValue(newValue);
				attachNode();
			};
		};
		model.setValidator(new RequiredFieldValidator(model));
		// The allowed Implementation values depend on the platform. x86 contexts allow script and
		// inetd, and i5 contexts allow script, pgm and cmd. A context set that fits neither keeps
		// the validator's default values.
		if (BBPCoreUtilities.getBbpX86Contexts().containsAll(context.getContextSet())) {
			model.getValidator().setValidValues(new String[] {CUSTOM_SCRIPT_VALUE, INETD_VALUE});
		} else if (BBPCoreUtilities.getBbpI5Contexts().containsAll(context.getContextSet())) {
			model.getValidator().setValidValues(new String[] {CUSTOM_SCRIPT_VALUE, PGM_VALUE, CMD_VALUE});
		}
		addChild(IMPLEMENTATION, model);

		// Type
		model = new ElementModel();
		model.setValidator(new RequiredFieldValidator(model));
		model.setOptional(true);
		addChild(TYPE, model);
		
		// Command
		model = new ElementModel();
		model.setValidator(new RequiredFieldValidator(model) {

			@Override
			public boolean validate(String dataValue) {
				
				boolean validValue = true;
				
				// Severity and message are reset on every call so that a message from an earlier
				// failure does not linger.
				setSeverity(1);
				setErrorMessage(null);
				
				// A blank command skips the path checks and is left to the required-field check in
				// super.
				if(!dataValue.trim().equals("")) { //$NON-NLS-1$
					Validator validator = absolutePathValidator;
					// Absolute is the default, which covers scripts whose Type is fixed or empty.
					if (getImplementationModel().getValue().equals(CUSTOM_SCRIPT_VALUE)) {
						//	Relative script paths are checked with the relative path validator
						if (getTypeModel().getValue().equals(RELATIVE_VALUE)) {
							validator = relativePathValidator;
						}
						validValue = validator.validate(dataValue);
						if (!validValue) {
							setErrorMessage(validator.getErrorMessage());
						}
					} else if (getImplementationModel().getValue().equals(PGM_VALUE) || getImplementationModel().getValue().equals(CMD_VALUE)) {
						//	PGM and CMD commands must be valid IFS paths
						boolean isCmd = getImplementationModel().getValue().equals(CMD_VALUE);
						// The IFS check differs for cmd and pgm, so the kind is passed in and
						// named in the error message.
						Validator ifsPathValidator = com.ibm.jsdt.eclipse.main.ValidatorFactory.getIfsPathValidator(isCmd);
						validValue = ifsPathValidator.validate(dataValue);
						if (!validValue) {
							setErrorMessage(BBPModelsPlugin.getResourceString("invalidIFSPath", //$NON-NLS-1$
									new String[] {isCmd ? "CMD" : "PGM"})); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
				}
				
				// When the path check fails, super is not called, so the path error message stays
				// in place.
				if(validValue) {
					return super.validate(dataValue);
				}
				return false;
			}
		});
		model.setOptional(true);
		addChild(COMMAND, model);

		// ComponentID
		model = new ElementModel();
		model.setValidator(new RequiredFieldValidator(model) {

			protected boolean checkCustomValidation(String dataValue) {
				
				boolean validValue = true;
						
				setErrorMessage(null);
				setSeverity(IStatus.OK);
				
				AbstractModel componentModel = getComponentIDModel();
				// Optional means updateRequiredness found this is not a relative script, so no
				// component checks apply.
				if(!componentModel.isOptional()) {
					String componentID = (String) componentModel.getValue();
					
					//	Check if the component id matches one of the available components
					if(!componentID.trim().equals("")) { //$NON-NLS-1$
						List<String> idList = getBbpSolutionModel().getSolutionComponentsModel().getComponentIdList();
						
						validValue = false;
						
						// Every id is compared with no early exit; an empty id list leaves the
						// value invalid.
						for (String id : idList) {
							validValue |= dataValue.equals(id);
						}
					}
					
					//	Flag an error for an unknown component id
					if(!validValue) {
						setErrorMessage(BBPModelsPlugin.getResourceString("invalidComponentId", //$NON-NLS-1$
								new String[] {dataValue}));
						setSeverity(1);
					}
					
					//	Check to see if an installationLocation component exists
					if(validValue) {
						// A known component id is still rejected unless some component supports
						// the current operating context and has the installation location
						// capability.
						List<ISolutionComponent> components = getBbpSolutionModel().getComponentList();
						boolean hasValidComponent = false;
						for (ISolutionComponent aComponent : components) {
							if (aComponent.supportsCurrentOperatingContext() && aComponent.hasCapability(ISolutionComponent.Capability.INSTALLATION_LOCATION)) {
								hasValidComponent = true;
								break;
							}
						}
						
						if(!hasValidComponent) {
							setSeverity(1);
							setErrorMessage(BBPModelsPlugin.getResourceString("noInstallationLocationComponent"));  //$NON-NLS-1$
							validValue = false;
						}
					}
				}
					
				// The base custom check runs only after this check passes, so its messages never
				// hide the ones set above.
				if(validValue) {
					super.checkCustomValidation(dataValue);
				} 
				
				return validValue;
			}
		});
		model.setOptional(true);
		addChild(COMPONENT_ID, model);

		// Arguments
		model = new ArgumentsModel() {
			
			public AvailabilityContext getAvailabilityContext()
			{
				return context;
			}

			public ComponentIntegrationBus getBus() 
			{
				return ServerActionModel.this.getBbpModel().getBus();
			}

			// The parent of the Arguments model is this Server Action, which acts as its bus
			// member provider.
			public IBusMemberProvider getBusMemberProvider() 			{
			
				return (ServerActionModel) getParentModel();
			}
		};
		model.setOptional(true);
		addChild(ARGUMENTS, model);

		// Execution order
		model = new ElementModel();
		model.setValidator(new Validator());
		model.setOptional(true);
		addChild(EXECUTION_ORDER, model);

		// Timeout
		model = new ElementModel();
		model.setValidator(new RequiredFieldValidator(model));
		model.setOptional(true);
		addChild(TIMEOUT, model);
		
		//ScriptName
		model = new ElementModel();
		model.setValidator(new RequiredFieldValidator(model));
		model.setOptional(true);
		addChild(SCRIPT_NAME, model);

		// Poll time
		model = new ElementModel();
		model.setValidator(new RequiredFieldValidator(model));
		model.setOptional(true);
		addChild(POLL_TIME, model);

		// Autostart
		model = new ElementModel();
		model.setOptional(true);
		addChild(AUTOSTART, model);

		// Autostop
		model = new ElementModel();
		model.setOptional(true);
		addChild(AUTOSTOP, model);

		// Validation
		setValidator(new SeverityValidator());
				
		// Changing Type or Implementation changes which children apply, so requiredness is
		// recomputed and the views are told.
		getTypeModel().addContentChangeListener(new IContentChangeListener() {
			public void handleContentChange(ContentChangeEvent event) {
				updateRequiredness(true);
			}
		});
		getImplementationModel().addContentChangeListener(new IContentChangeListener() {
			public void handleContentChange(ContentChangeEvent event) {
				updateRequiredness(true);
			}
		});
	}

	/**
	 * Decides which children are written to the XML and which are required, based on
	 * Implementation and Type. It does nothing while the model is inactive. For script, Type,
	 * Command and Arguments are attached, and ComponentID is attached only when Type is relative.
	 * For pgm or cmd, Command and Arguments are attached. Any other value, including inetd,
	 * attaches only the script Name.
	 */
	protected void updateRequiredness(boolean andPropagateContentChanges) {
		if (isActive()) {
			boolean isInitD = getImplementationModel().getValue().equals(INETD_VALUE);
			boolean isScript = getImplementationModel().getValue().equals(CUSTOM_SCRIPT_VALUE);
			boolean isPgmOrCmd = getImplementationModel().getValue().equals(PGM_VALUE) || getImplementationModel().getValue().equals(CMD_VALUE);
			boolean isRelative = getTypeModel().getValue().equals(RELATIVE_VALUE);
			getTypeModel().setOptional(!isScript);
			getCommandModel().setOptional(isInitD);
			getScriptNameModel().setOptional(!isInitD);
			// ComponentID is required only for a script with a relative Type, and its custom check
			// is skipped whenever it is optional.
			getComponentIDModel().setOptional(!isScript || !isRelative);
			if (isScript) {
				getTypeModel().attachNode();
				getCommandModel().attachNode();
				getArgumentsModel().attachNode();
				
				if(isRelative)
					getComponentIDModel().attachNode();
				else 
					getComponentIDModel().detachNode();				
				
				getScriptNameModel().detachNode();
			}
			else if (isPgmOrCmd)
			{
				getArgumentsModel().attachNode();
				getCommandModel().attachNode();
				getScriptNameModel().detachNode();
				getTypeModel().detachNode();
				getComponentIDModel().detachNode();
			}
			else {
				getScriptNameModel().attachNode();
				getTypeModel().detachNode();
				getCommandModel().detachNode();
				getArgumentsModel().detachNode();
				getComponentIDModel().detachNode();
			}
			// Attaching and detaching changes which children count, so the model is validated
			// again here.
			validate();
			
			// The child elements may have been attached or detached, tell the views to update
			if (andPropagateContentChanges) {
				getTypeModel().handleViewChange(null);
				getCommandModel().handleViewChange(null);
				getArgumentsModel().handleViewChange(null);
				getComponentIDModel().handleViewChange(null);
				getScriptNameModel().handleViewChange(null);
			}
		}		
	}

	@Override
	protected void setupModel() {
		// Binds each child to its XML element and fills empty values with defaults. The defaults
		// are script Implementation, fixed Type, before ExecutionOrder, Timeout of 60, PollTime of
		// 30, Autostart true and Autostop false. ExecutionOrder, PollTime, Autostart and Autostop
		// are bound only when their constructor flags are set.
		if (isActive()){
			Node element;
			
			//Implementation
			element = DOMHelper.getElement((Element) getNode(), IMPLEMENTATION, true, true);
			String implValue = DOMHelper.getElementText((Element) element);
			if(implValue==null || implValue.trim().equals(""))
			{
				// An empty Implementation defaults to script.
				element.setTextContent(CUSTOM_SCRIPT_VALUE);
			}
			getChild(IMPLEMENTATION).setNodes(getNode(),element);
	
			// Type
			element = DOMHelper.getElement((Element) getNode(), TYPE, true, false);
			String typeValue = DOMHelper.getElementText((Element) element);
			if(typeValue==null || typeValue.trim().equals(""))
			{
				// An empty Type defaults to fixed.
				element.setTextContent(FIXED_VALUE);
			}
			getChild(TYPE).setNodes(getNode(),element);

			// Command
			getChild(COMMAND).setNodes(getNode(),
					DOMHelper.getElement((Element) getNode(), COMMAND, true, false));
			
			//	Component ID
			getChild(COMPONENT_ID).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), COMPONENT_ID, true, false));
			// Adding, removing or modifying a solution component can make the ComponentID valid or
			// invalid, so these listeners revalidate it.
			getBbpSolutionModel().getSolutionComponentsModel().removeListChangeListener(componentListChangeListener);
			getBbpSolutionModel().getSolutionComponentsModel().getPropertyChangeSupport().removePropertyChangeListener("componentModified", componentModifiedListener); //$NON-NLS-1$
			getBbpSolutionModel().getSolutionComponentsModel().addListChangeListener(componentListChangeListener);
			getBbpSolutionModel().getSolutionComponentsModel().getPropertyChangeSupport().addPropertyChangeListener("componentModified", componentModifiedListener); //$NON-NLS-1$
			
			// Arguments
			getChild(ARGUMENTS).setNodes(
					getNode(),
					DOMHelper.getElement((Element) getNode(), ARGUMENTS, true,
							false));

			// Execution order
			if (useExecutionOrder) {
				getChild(EXECUTION_ORDER).setNodes(
						getNode(),
						DOMHelper.getElement((Element) getNode(),
								EXECUTION_ORDER, true, true));
				String orderValue = (String) getExecutionOrderModel().getValue();
				if(orderValue==null || orderValue.trim().equals(""))
				{
					getExecutionOrderModel().getNode().setTextContent(BEFORE_VALUE);
				}
			}

			// Timeout
			getChild(TIMEOUT).setNodes(getNode(),
					DOMHelper.getElement((Element) getNode(), TIMEOUT, true, true));
			String timeoutValue = (String) getTimeoutModel().getValue();
			if(timeoutValue==null || timeoutValue.trim().equals(""))
			{
				getTimeoutModel().getNode().setTextContent(DEFAULT_TIMEOUT);
			}
			
			//ScriptName
			getChild(SCRIPT_NAME).setNodes( getNode() , DOMHelper.getElement((Element) getNode(), SCRIPT_NAME, true  , false));
			
			// Poll time
			if (usePollTime) {
				getChild(POLL_TIME).setNodes(
						getNode(),
						DOMHelper.getElement((Element) getNode(), POLL_TIME, true,
								true));
				String pollTimeValue = (String) getPollTimeModel().getValue();
				if(pollTimeValue==null || pollTimeValue.trim().equals(""))
				{
					getPollTimeModel().getNode().setTextContent("30");
				}
			}
			
			// Autostart
			if (useAutostart) {
				getChild(AUTOSTART).setNodes(
						getNode(),
						DOMHelper.getElement((Element) getNode(), AUTOSTART, true,
								true));
				String value = (String) getAutostartModel().getValue();
				if(value==null || value.trim().equals(""))
				{
					getAutostartModel().getNode().setTextContent(Boolean.toString(true));
				}
			}
			
			// Autostop
			if (useAutostop) {
				getChild(AUTOSTOP).setNodes(
						getNode(),
						DOMHelper.getElement((Element) getNode(), AUTOSTOP, true,
								true));
				String value = (String) getAutostopModel().getValue();
				if(value==null || value.trim().equals(""))
				{
					getAutostopModel().getNode().setTextContent(Boolean.toString(false));
				}
			}
			
			// Requiredness must be worked out after all children have nodes, because it attaches
			// and detaches them.
			updateRequiredness(false);			
		} else {
			// An inactive model unbinds every child from the DOM and stops listening to the solution components.
			getBbpSolutionModel().getSolutionComponentsModel().removeListChangeListener(componentListChangeListener);
			getBbpSolutionModel().getSolutionComponentsModel().getPropertyChangeSupport().removePropertyChangeListener("componentModified", componentModifiedListener); //$NON-NLS-1$
			getChild(IMPLEMENTATION).setNodes(null, null);
			getChild(TYPE).setNodes(null, null);
			getChild(COMMAND).setNodes(null, null);
			getChild(COMPONENT_ID).setNodes(null, null);
			getChild(ARGUMENTS).setNodes(null, null);
			getChild(EXECUTION_ORDER).setNodes(null, null);
			getChild(TIMEOUT).setNodes(null, null);
			getChild(SCRIPT_NAME).setNodes(null,null);
			getChild(POLL_TIME).setNodes(null, null);
			getChild(AUTOSTART).setNodes(null, null);
			getChild(AUTOSTOP).setNodes(null,null);
		}
	}
	
	/**
	 * Computes the validation severity of this model from its relevant children
	 * and passes the update on to the Server Actions model.
	 */
	public void updateValidationStatus() {

		// Each step replaces the severity, so the result is the severity of the last child
		// checked. A value of -1 stops all later checks and is kept. If Implementation, Type and
		// ComponentID are fine but Command is -1, the result is -1. If nothing is -1, the result
		// is the Timeout severity, or the PollTime or ExecutionOrder severity when those are used.
		// A detached model reports OK.
		int severity = IStatus.OK;
		if (isAttached()) {
			//	Check Implementation element
			severity = getImplementationModel().getValidator().getSeverity();
			if (severity != -1) {
				String implementation = (String) getImplementationModel().getValue();
				if (implementation.equals(CUSTOM_SCRIPT_VALUE)) {
					//	Check Type element
					severity = getTypeModel().getValidator().getSeverity();
					if(severity != -1) {
						String type = (String) getTypeModel().getValue();
						if(type.equals(RELATIVE_VALUE)) {
							// For a relative script this severity is overwritten by the Command
							// check below unless it is -1.
							severity = getComponentIDModel().getValidator().getSeverity();
						}
					}
					
					//	Command value
					if(severity != -1) {
						severity = getCommandModel().getValidator().getSeverity();
					}
				} else if (implementation.equals(INETD_VALUE)) {
					//	Script name
					severity = getScriptNameModel().getValidator().getSeverity();
				} else if (implementation.equals(CMD_VALUE) || implementation.equals(PGM_VALUE)) {
					severity = getCommandModel().getValidator().getSeverity();
				}
			}

			// Timeout
			if (severity != -1) {
				severity = getTimeoutModel().getValidator().getSeverity();
			}	
			
			// Execution order
			if (severity != -1 && useExecutionOrder) {
				severity = getExecutionOrderModel().getValidator().getSeverity();
			}
			// Poll Time
			if (severity != -1 && usePollTime) {
				severity = getPollTimeModel().getValidator().getSeverity();
			}
		}
		
		((SeverityValidator)getValidator()).setSeverity(severity);
		((ServerActionsModel) getParentModel()).updateValidationStatus();
	}

	/**
	 * Fetches Implementation
	 * 
	 * @return Implementation
	 */
	public AbstractModel getImplementationModel() {
		return (AbstractModel) getChild(IMPLEMENTATION);
	}

	/**
	 * Fetches Type
	 * 
	 * @return type
	 */
	public AbstractModel getTypeModel() {
		return (AbstractModel) getChild(TYPE);
	}
	
	/**
	 * Fetches script name
	 */
	public AbstractModel getScriptNameModel() {
		return (AbstractModel) getChild(SCRIPT_NAME);
	}

	/**
	 * Fetches command
	 * 
	 * @return command
	 */
	public AbstractModel getCommandModel() {
		return (AbstractModel) getChild(COMMAND);
	}

	/**
	 * Fetches component ID
	 * 
	 * @return component ID
	 */
	public AbstractModel getComponentIDModel() {
		return (AbstractModel) getChild(COMPONENT_ID);
	}
	
	/**
	 * Fetches arguments
	 * 
	 * @return arguments
	 */
	public ArgumentsModel getArgumentsModel() {
		return (ArgumentsModel) getChild(ARGUMENTS);
	}

	/**
	 * Fetches timeout
	 * 
	 * @return timeout
	 */
	public AbstractModel getTimeoutModel() {
		return (AbstractModel) getChild(TIMEOUT);
	}

	/**
	 * Fetches execution order
	 * 
	 * @return execution order
	 */
	public AbstractModel getExecutionOrderModel() {
		return (AbstractModel) getChild(EXECUTION_ORDER);
	}
	
	/**
	 * Fetches poll time
	 * 
	 * @return poll time
	 */
	public AbstractModel getPollTimeModel() {
		return (AbstractModel) getChild(POLL_TIME);
	}
	
	public AbstractModel getAutostartModel()
	{
		return (AbstractModel) getChild(AUTOSTART);
	}
	
	public AbstractModel getAutostopModel()
	{
		return (AbstractModel) getChild(AUTOSTOP);
	}
	
	/**
	 * Gives the order in which the child elements are printed.
	 */
	@Override
	protected PrinterHinter getPrinterHinter() {
		// This order fixes the element order in the printed XML; PollTime comes before the script
		// Name here.
		PrinterHinter result = new PrinterHinter();
		result.additionalLinesBetweenElements = 0;
		result.elementOrder = new Vector<String>();
		result.elementOrder.add(IMPLEMENTATION);
		result.elementOrder.add(TYPE);
		result.elementOrder.add(COMMAND);
		result.elementOrder.add(COMPONENT_ID);
		result.elementOrder.add(ARGUMENTS);
		result.elementOrder.add(EXECUTION_ORDER);
		result.elementOrder.add(TIMEOUT);
		result.elementOrder.add(POLL_TIME);
		result.elementOrder.add(SCRIPT_NAME);
		result.elementOrder.add(AUTOSTART);
		result.elementOrder.add(AUTOSTOP);
		return result;
	}
	
	
	@Override
	/**
	 * @see com.ibm.eec.fef.core.models.AbstractModel#handleValidationChange(com.ibm.eec.fef.core.models.events.ValidationChangeEvent)
	 */
	public void handleValidationChange(ValidationChangeEvent event) {
		super.handleValidationChange(event);
		updateValidationStatus();
	}
	
	
	/**
	 * @see com.ibm.eec.fef.core.models.AbstractModel#attachNode()
	 */
	@Override
	public void attachNode() {
		// PropertyChangeSupport does not fire when the old and new values are equal, so listeners
		// hear only real changes of attachment.
		boolean oldValue = isAttached();
		super.attachNode();
		getPropertyChangeSupport().firePropertyChange(ATTACHMENT_STATE_CHANGED, oldValue, true);
	}
	
	/**
	 * @see com.ibm.eec.fef.core.models.AbstractModel#detachNode()
	 */
	@Override
	public void detachNode() {
		boolean oldValue = isAttached();
		super.detachNode();
		getPropertyChangeSupport().firePropertyChange(ATTACHMENT_STATE_CHANGED, oldValue, false);
	}
	
		
	/**
	 * @return the bus
	 */
	public ComponentIntegrationBus getBus() {
		return getBbpModel().getBus();
	}
	
	/**
	 * @return the bbpModel
	 */
	private BBPModel getBbpModel() {
		// The parent must be a ServerActionsModel; otherwise this cast fails.
		return ((ServerActionsModel)getParentModel()).getBbpModel();
	}
	
	/**
	 * @return the solution model
	 */
	private BBPSolutionModel getBbpSolutionModel() {
		return getBbpModel().getBbpSolutionModel();
	}
	
	/**
	 * @return the propertyChangeSupport
	 */
	public PropertyChangeSupport getPropertyChangeSupport() {
		// Created on first use so that the attach and detach overrides can fire through it.
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		return propertyChangeSupport;
	}
	
	/**
	 * @return the busStatus
	 */
	public IStatus getBusStatus() {
		return busStatus;
	}


	// IBusMemberProvider
	
	/**
	 * @return the id
	 */
	public String getId() {
		// The bus id is the class name, a dash and the model name, for example
		// "...ServerActionModel-start". Two actions with the same name share an id.
		return this.getClass().getName()+'-'+name;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return "";
	}


	
	// IBusMember
	
	/**
	 * @param busStatus the busStatus to set
	 */
	public void setBusStatus(IStatus busStatus) {
		this.busStatus = busStatus;
		
		// Rerun the validation of the arguments
		getArgumentsModel().validate();
	}
	
	// Command value saved by modifyForExport and put back by restoreToOriginalState
	private String oldCommandValue = ""; //$NON-NLS-1$

	/**
	 * Capitalise the Command value for PGM and CMD implementations
	 */
	@Override
	public void modifyForExport() {
		// Only attached pgm and cmd commands are upper-cased for export, for example
		// "/qsys.lib/a.pgm" becomes "/QSYS.LIB/A.PGM". The original text is kept for
		// restoreToOriginalState.
		if (getCommandModel().isAttached() && (getImplementationModel().getValue().equals(PGM_VALUE) || getImplementationModel().getValue().equals(CMD_VALUE))) {
			oldCommandValue = getCommandModel().getValue().toString();
			DOMHelper.setElementText((Element) getCommandModel().getNode(), oldCommandValue.toUpperCase());
		}
	}

	/**
	 * Put the Command value for PGM and CMD implementations back how it was before modifyForExport.
	 */
	@Override
	public void restoreToOriginalState() {
		// The saved text is written back only when the Implementation is still pgm or cmd, and it
		// is cleared whenever Command is attached.
		if (getCommandModel().isAttached()) {
			if (getImplementationModel().getValue().equals(PGM_VALUE) || getImplementationModel().getValue().equals(CMD_VALUE)) {
				DOMHelper.setElementText((Element) getCommandModel().getNode(), oldCommandValue);
			}
			oldCommandValue = ""; //$NON-NLS-1$
		}
	}
}
