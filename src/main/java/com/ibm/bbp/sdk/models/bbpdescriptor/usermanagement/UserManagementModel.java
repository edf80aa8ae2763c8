/*
 * Builds the root of a user management element for one platform: "x86", or i5 for any other value.
 * It owns the variables list, two option elements, seven user action children and an invisible
 * attachment listener. updateRequiredness keeps GetUser, ChangePassword and ResetPassword attached
 * or detached. It runs on variable list changes, AddUser bus provider changes, node attachment and
 * setup, but only after setupModel has bound every child while active. The enrollment option's
 * validator rejects "allow" in one case: a required variable with a blank default is consumed by
 * AddUser. updateValidationStatus folds the action children and that option into this model's
 * SeverityValidator.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.usermanagement;

import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.ServerApplicationModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.variables.AbstractVariablesModel;
import com.ibm.bbp.sdk.models.validator.RequiredFieldValidator;
import com.ibm.bbp.sdk.models.validator.SeverityValidator;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.dom.PrinterHinter;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.core.models.common.DummyModel;
import com.ibm.eec.fef.core.models.common.ElementModel;
import com.ibm.eec.fef.core.models.events.ContentChangeEvent;
import com.ibm.eec.fef.core.models.events.IContentChangeListener;
import com.ibm.eec.fef.core.models.events.IListChangeListener;
import com.ibm.eec.fef.core.models.events.ListChangeEvent;
import com.ibm.eec.integrationbus.AttributeParticipant;
import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.eec.integrationbus.BusMemberAttribute;
import com.ibm.eec.integrationbus.IBusMemberProvider;
import com.ibm.eec.integrationbus.IBusMemberProviderChangeListener;

/**
 * This class model the root level of a User Management component.
 */
public class UserManagementModel extends AbstractModel implements IBusMemberProviderChangeListener {

	@SuppressWarnings("unused")
	private static final String copyright = "(C) Copyright IBM Corporation 2009."; //$NON-NLS-1$
	public static final String VARIABLES = "Variables"; //$NON-NLS-1$
	public static final String ALLOW_ADD_ON_MULTIPLE_INSTALLS = "AllowAddOnMultipleInstalls"; //$NON-NLS-1$
	public static final String ENROLL_USERS_DURING_INSTALL = "EnrollUsersDuringInstall"; //$NON-NLS-1$
	public static final String ADD_USER = "AddUser"; //$NON-NLS-1$
	public static final String MODIFY_USER = "ModifyUser"; //$NON-NLS-1$
	public static final String GET_USER = "GetUser"; //$NON-NLS-1$
	public static final String REMOVE_USER = "RemoveUser"; //$NON-NLS-1$
	public static final String CHANGE_PASSWORD = "ChangePassword"; //$NON-NLS-1$
	public static final String RESET_PASSWORD = "ResetPassword"; //$NON-NLS-1$
	private static final String ATTACHMENT_LISTENER = "AttachmentListener"; //$NON-NLS-1$
	
	public static final String ADD_USER_DESCRIPTION_X86_PROPERTY = "addUserPanelDescriptionX86"; //$NON-NLS-1$
	public static final String MODIFY_USER_DESCRIPTION_X86_PROPERTY = "modifyUserPanelDescriptionX86"; //$NON-NLS-1$
	public static final String ADD_USER_DESCRIPTION_I5_PROPERTY = "addUserPanelDescriptionI5"; //$NON-NLS-1$
	public static final String MODIFY_USER_DESCRIPTION_I5_PROPERTY = "modifyUserPanelDescriptionI5"; //$NON-NLS-1$
	public static final String X86_VARIABLE_PROPERTY_KEY_BASE = "x86UserManagementVariable_"; //$NON-NLS-1$
	public static final String I5_VARIABLE_PROPERTY_KEY_BASE = "i5UserManagementVariable_"; //$NON-NLS-1$
	
	public static final String ALLOW = "allow"; //$NON-NLS-1$
	public static final String DISALLOW = "disallow"; //$NON-NLS-1$
	public static final String CALCULATE = "calculate"; //$NON-NLS-1$
	
	/**
	 * Chosen once from the platform string. GetUser's path consumer derives its own context from
	 * it, and it filters which NEW_PASSWORD consumers count.
	 */
	private AvailabilityContext availabilityContext;
	/**
	 * Blocks updateRequiredness until setupModel has bound all children while active, so listeners
	 * fired during construction or an inactive setup do nothing.
	 */
	private boolean setupModelComplete = false;
	
	public UserManagementModel(BBPModel bbpModel, String bbpElement) {
		
		// Only the exact string "x86" selects the x86 context; every other value gets the i5
		// context.
		availabilityContext = bbpElement.equals("x86") ? BBPCoreUtilities.getBbp12AndNewerX86AvailabilityContext() : BBPCoreUtilities.getBbp12AndNewerI5AvailabilityContext(); //$NON-NLS-1$
		
		AbstractModel model;
		
		model = new UserManagementVariablesModel(bbpModel, bbpElement.equals("x86") ? X86_VARIABLE_PROPERTY_KEY_BASE:I5_VARIABLE_PROPERTY_KEY_BASE, bbpElement); //$NON-NLS-1$
		model.setOptional(true);
		addChild(VARIABLES, model);
		
		model = new ElementModel();
		model.setValidator(new Validator() {{
			// Only "true" and "false" pass, and this validator is not a RequiredFieldValidator,
			// unlike the enrollment option's.
			setValidValues(new String[]{Boolean.TRUE.toString(), Boolean.FALSE.toString()});
		}});
		addChild(ALLOW_ADD_ON_MULTIPLE_INSTALLS, model);
		
		model = new ElementModel();
		model.setValidator(new RequiredFieldValidator(model) {{
			setValidValues(new String[]{ALLOW, DISALLOW, CALCULATE});
		}
		protected boolean checkCustomValidation(String value) {
			boolean valid = super.checkCustomValidation(value);
			// The custom check runs only when the base check did not give -1. It clears the old
			// message first, so a stale cannotAllowEnrollment text never lingers.
			if (getSeverity() != -1) {
				setErrorMessage(null);
				if (value.equals(ALLOW)) {
					// Example with "allow": a required variable whose default is "  " has a
					// CUSTOM_VARIABLES attribute consumed under AddUser's id, which gives invalid,
					// severity 1 and a message naming the variable. The labeled break stops at the
					// first such variable.
					Vector<UserManagementVariableModel> variables = getVariablesModel().getChildren("list"); //$NON-NLS-1$
					variableLoop:
					for (UserManagementVariableModel variable : variables) {
						if (variable.isRequired() && variable.getDefaultValue().trim().equals("")) { //$NON-NLS-1$
							List<BusMemberAttribute> attributes = getBbpModel().getBus().getBusMemberAttributes(variable);
							for (BusMemberAttribute attribute : attributes) {
								if (attribute.getCompositeAttributeId().startsWith("CUSTOM_VARIABLES")) { //$NON-NLS-1$
									List<AttributeParticipant> consumers = attribute.getConsumers();
									for (AttributeParticipant consumer : consumers) {
										if (consumer.getBusMemberProviderId().equals(getAddUserModel().getId())) {
											valid = false;
											setSeverity(1);
											setErrorMessage(BBPModelsPlugin.getResourceString("cannotAllowEnrollment", new String[] {variable.getTitle()})); //$NON-NLS-1$
											break variableLoop;
										}
									}
								}
							}
						}
					}
				}
			}
			// Runs after every check, since this option's severity feeds the root severity.
			updateValidationStatus();
			return valid;
		}
		});
		model.setOptional(true);
		addChild(ENROLL_USERS_DURING_INSTALL, model);
		
		// getVariablesModel must already return the child added above, so the variables child has
		// to be added before AddUser and ModifyUser.
		model = new UserActionModel(bbpModel, bbpElement.equals("x86") ? ADD_USER_DESCRIPTION_X86_PROPERTY : ADD_USER_DESCRIPTION_I5_PROPERTY, bbpElement, getVariablesModel(), true); //$NON-NLS-1$
		addChild(ADD_USER, model);
		
		model = new UserActionModel(bbpModel, bbpElement.equals("x86") ? MODIFY_USER_DESCRIPTION_X86_PROPERTY : MODIFY_USER_DESCRIPTION_I5_PROPERTY, bbpElement, getVariablesModel(), true); //$NON-NLS-1$
		addChild(MODIFY_USER, model);
		
		model = new UserInformationActionModel(bbpModel, bbpElement);
		addChild(GET_USER, model);
		
		model = new UserActionModel(bbpModel, bbpElement, false);
		addChild(REMOVE_USER, model);
		
		model = new UserActionModel(bbpModel, bbpElement, true);
		addChild(CHANGE_PASSWORD, model);
		
		model = new UserActionModel(bbpModel, bbpElement, true);
		addChild(RESET_PASSWORD, model);
		
		// Invisible model that refreshes the view whenever an ancestor is attached or detached.
		model = new DummyModel() {
			@Override
			public void ancestorAttached(AbstractModel source) {
				handleViewChange(null);
			}
			@Override
			public void ancestorDetached(AbstractModel source) {
				handleViewChange(null);
			}};
		addChild(ATTACHMENT_LISTENER, model);
		
		// Adding or removing a variable can change whether GetUser is required, so requiredness is
		// recomputed with propagation.
		getVariablesModel().addListChangeListener(new IListChangeListener() {
			public void handleListChange(ListChangeEvent event) {
				updateRequiredness(true);
			}});
		
		// updateValidationStatus casts this validator to SeverityValidator, so it must not be
		// replaced by another type.
		setValidator(new SeverityValidator());

		// The "allow" check reads both the AddUser arguments and the variables, so a change to
		// either revalidates the enrollment option.
		IContentChangeListener enrollmentChangeListener = new IContentChangeListener() {
			public void handleContentChange(ContentChangeEvent event) {
				getEnrollUsersDuringInstallModel().validate();
			}};

		getAddUserModel().getArgumentsModel().addContentChangeListener(enrollmentChangeListener);
		// Lets handleChange re-run requiredness whenever AddUser's bus provider changes.
		getAddUserModel().addBusMemberProviderChangeListener(this);
		getVariablesModel().addContentChangeListener(enrollmentChangeListener);

	}

	@Override
	protected void setupModel() {
		
		// Cleared first, so updateRequiredness stays blocked while the children are rebound.
		setupModelComplete = false;
		
		if (isActive())
		{
			getChild(VARIABLES).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), VARIABLES, true, false)); // true, false
			
			getChild(ALLOW_ADD_ON_MULTIPLE_INSTALLS).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), ALLOW_ADD_ON_MULTIPLE_INSTALLS, true, true)); // true, true
			
			Element allowMultipleElement = (Element)getChild(ALLOW_ADD_ON_MULTIPLE_INSTALLS).getNode();
			// An empty or whitespace-only AllowAddOnMultipleInstalls element is filled with
			// "true", so the option defaults to allowing multiple installs.
			if(DOMHelper.getElementText(allowMultipleElement).trim().equals(""))//$NON-NLS-1$
			{
				DOMHelper.setElementText(allowMultipleElement, Boolean.TRUE.toString());
			}
			
			getChild(ENROLL_USERS_DURING_INSTALL).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), ENROLL_USERS_DURING_INSTALL, true, false)); // true, false
			getChild(ADD_USER).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), ADD_USER, true, true)); // true, true
			getChild(MODIFY_USER).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), MODIFY_USER, true, true)); // true, true
			getChild(GET_USER).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), GET_USER, true, true)); // true, true
			getChild(REMOVE_USER).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), REMOVE_USER, true, true)); // true, true
			getChild(CHANGE_PASSWORD).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), CHANGE_PASSWORD, true, true)); // true, true
			getChild(RESET_PASSWORD).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), RESET_PASSWORD, true, true)); // true, true
			
			// Set only after every child is bound, because updateRequiredness reads the variables,
			// GetUser and password models.
			setupModelComplete = true;
			
			// this needs to go after setting up the variables model
			updateRequiredness(false);
		}
		else
		{
			// When inactive, the nine element children are unbound; the attachment listener child
			// is left untouched.
			getChild(VARIABLES).setNodes(null, null);
			getChild(ALLOW_ADD_ON_MULTIPLE_INSTALLS).setNodes(null, null);
			getChild(ENROLL_USERS_DURING_INSTALL).setNodes(null, null);
			getChild(ADD_USER).setNodes(null, null);
			getChild(MODIFY_USER).setNodes(null, null);
			getChild(GET_USER).setNodes(null, null);
			getChild(REMOVE_USER).setNodes(null, null);
			getChild(CHANGE_PASSWORD).setNodes(null, null);
			getChild(RESET_PASSWORD).setNodes(null, null);
		}
	}

	private void updateRequiredness(boolean propagateContentChanges) {
    	
		if (!setupModelComplete) return;
    	
    	// GetUser is required only when hasOneVariable returns true. Otherwise it turns optional
    	// and is detached if it was attached.
    	boolean getUserOptional = !getVariablesModel().hasOneVariable();
    	// set the get user to required if it is not optional
    	getUserInformationActionModel().setOptional(getUserOptional);
    	boolean getUserModelAttached = getUserInformationActionModel().isAttached();
    	// if it is now optional and wasn't before, detach it
    	if (getUserOptional) {
    		if (getUserModelAttached) {
    			getUserInformationActionModel().detachNode();
    		}
    	}
    	else {
    		// the get user is not optional, so attach it if necessary
    		if (!getUserModelAttached) {
    			getUserInformationActionModel().attachNode();
    			getUserInformationActionModel().validate();
    		}
    	}
    	
		// Looks up NEW_PASSWORD on the default instance of the user management information bus
		// type. The password pair stays optional unless some consumer whose context is a superset
		// of this one is neither ChangePassword nor ResetPassword.
		BusMemberAttribute attribute = getBbpModel().getBus().getBusMember("com.ibm.jsdt.eclipse.bustypes.UserManagementInformationBusType", "defaultInstance").getBusMemberAttributeById("NEW_PASSWORD"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		boolean passwordModelsOptional = true;
		List<AttributeParticipant> consumers = attribute.getConsumers();
		for (AttributeParticipant consumer : consumers) {
			// Example: if only ChangePassword consumes the attribute, both models stay optional
			// and are detached. If another provider with a matching context consumes it, both
			// become required and are attached.
			if (consumer.getAvailabilityContext().isSupersetOf(availabilityContext)) {
				if (consumer.getBusMemberProviderId().equals(getChangePasswordModel().getId()) ||
					consumer.getBusMemberProviderId().equals(getResetPasswordModel().getId())) {
					// either the change or reset model providing
					
				}
				else {
					// some other model consumes the attribute, so it is required
					passwordModelsOptional = false;
					break;
				}
			}
		}
    	getChangePasswordModel().setOptional(passwordModelsOptional);
    	getResetPasswordModel().setOptional(passwordModelsOptional);
    	// Here the pair is always attached and detached together, so ChangePassword's state stands
    	// for both.
    	boolean variableModelsAttached = getChangePasswordModel().isAttached();
    	// If both change password and reset password models are now optional and they weren't before, detach them
    	if (passwordModelsOptional) {
    		if (variableModelsAttached) {
    			getChangePasswordModel().detachNode();
    			getResetPasswordModel().detachNode();
    		}
    	}
    	else {
    		// the model(s) is not optional, so attach them if necessary
    		if (!variableModelsAttached) {
    			getChangePasswordModel().attachNode();
    			getResetPasswordModel().attachNode();
    			getChangePasswordModel().validate();
    			getResetPasswordModel().validate();
    		}
    	}

		
		// Propagate content changes
		if (propagateContentChanges) {
			// Tells the views of the three models whose requiredness may have changed to refresh.
			getUserInformationActionModel().handleViewChange(null);
			getChangePasswordModel().handleViewChange(null);
			getResetPasswordModel().handleViewChange(null);
		}
	}
	
	public void updateValidationStatus() {
		// Starts at 0, which is kept when validation is skipped. The first action child with -1
		// sets -1. Otherwise an attached enrollment option's severity is used.
		int severity = 0;
		if (!shouldSkipValidation()) {
			Vector<AbstractModel> children = getChildren();
			for (AbstractModel child : children) {
				// Also matches GetUser, since UserInformationActionModel extends UserActionModel.
				// Attachment is not checked here.
				if (child instanceof UserActionModel) {
					Validator validator = child.getValidator();
					int tempSev = validator.getSeverity();
					if (tempSev == -1) {
						severity = tempSev;
						break;
					}
				}
			}
			if (severity != -1 && getEnrollUsersDuringInstallModel().isAttached()) {
				severity = getEnrollUsersDuringInstallModel().getValidator().getSeverity();
			}
		}
		((SeverityValidator)getValidator()).setSeverity(severity);
		// The cache is cleared before the change event fires, so listeners read the new severity.
		clearValidationCache();
		handleValidationChange(null);
	}
	
	public AbstractVariablesModel getVariablesModel() {
		return (AbstractVariablesModel)getChild(VARIABLES);
	}

	public UserActionModel getAddUserModel() {
		return (UserActionModel)getChild(ADD_USER);
	}
	
	public UserActionModel getModifyUserModel() {
		return (UserActionModel)getChild(MODIFY_USER);
	}
	
	public UserInformationActionModel getUserInformationActionModel() {
		return (UserInformationActionModel)getChild(GET_USER);
	}
	
	public UserActionModel getRemoveUserModel() {
		return (UserActionModel)getChild(REMOVE_USER);
	}
	
	public UserActionModel getChangePasswordModel() {
		return (UserActionModel)getChild(CHANGE_PASSWORD);
	}
	
	public UserActionModel getResetPasswordModel() {
		return (UserActionModel)getChild(RESET_PASSWORD);
	}
	
	public AbstractModel getAllowAddOnMultipleInstallsModel() {
		return getChild(ALLOW_ADD_ON_MULTIPLE_INSTALLS);
	}

	public AbstractModel getEnrollUsersDuringInstallModel() {
		return getChild(ENROLL_USERS_DURING_INSTALL);
	}
	
	public AbstractModel getAttachmentListenerModel() {
		return getChild(ATTACHMENT_LISTENER);
	}
	
	public BBPModel getBbpModel() {
		// Assumes the parent is a ServerApplicationModel; any other parent fails the cast.
		return ((ServerApplicationModel)getParentModel()).getBbpModel();
	}

	public boolean shouldNotifyChildrenOfNodeAttachment() {
		return true;
	}
	
	protected PrinterHinter getPrinterHinter() {
		// Writes children in this order with one blank line between elements; the attachment
		// listener is not listed.
		PrinterHinter hinter = new PrinterHinter();
		hinter.additionalLinesBetweenElements = 1;
		hinter.elementOrder = new Vector<String>();
		hinter.elementOrder.add(ALLOW_ADD_ON_MULTIPLE_INSTALLS);
		hinter.elementOrder.add(ENROLL_USERS_DURING_INSTALL);
		hinter.elementOrder.add(VARIABLES);
		hinter.elementOrder.add(ADD_USER);
		hinter.elementOrder.add(MODIFY_USER);
		hinter.elementOrder.add(GET_USER);
		hinter.elementOrder.add(REMOVE_USER);
		hinter.elementOrder.add(CHANGE_PASSWORD);
		hinter.elementOrder.add(RESET_PASSWORD);
		return hinter;
	}

	public void handleChange(IBusMemberProvider changedProvider) {
		// Bus provider changes from AddUser only recompute requiredness while this model is
		// attached.
		if (isAttached()) {
			updateRequiredness(true); 
		}
	}

	public AvailabilityContext getAvailabilityContext() {
		return availabilityContext;
	}
	
	@Override
	public void attachNode() {
		super.attachNode();
		// After attaching, requiredness is recomputed with propagation, so GetUser and the
		// password pair match the current variables and bus state.
		updateRequiredness(true);
	}

}
