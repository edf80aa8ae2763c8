package com.ibm.bbp.sdk.models.bbpdescriptor;

import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.bbp.sdk.models.utils.ValidatorFactory;
import com.ibm.bbp.sdk.models.validator.RequiredFieldValidator;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.core.models.common.ElementModel;
import com.ibm.eec.fef.core.models.events.ContentChangeEvent;
import com.ibm.eec.fef.core.models.events.IContentChangeListener;

import org.w3c.dom.Element;

/**
 * Supports editing of the license entitlement script parent parts.
 *
 */
public class LicenseEntitlementScriptModel extends AbstractModel {

	private static final String copyright = "(C) Copyright Example Vendor 2008."; //$NON-NLS-1$

	/** Constant used for this model as a child node. */
    public static final String TYPE = "Type"; //$NON-NLS-1$

    /** Constant used for this model as a child node. */
    public static final String SCRIPT = "Script"; //$NON-NLS-1$

    /** Constant used for this model as a child node. */
    public static final String COMPONENT_ID = "ComponentId"; //$NON-NLS-1$

    /** Constant used for the possible value for the Type element of this type. */
    public static final String RELATIVE_VALUE = "relative"; //$NON-NLS-1$

    /** Constant used for the possible value for the Type element of this type. */
    public static final String ABSOLUTE_VALUE = "absolute"; //$NON-NLS-1$

    /** Constant used for the possible value for the Type element of this type. */
    public static final String NONE_VALUE = "none"; //$NON-NLS-1$

    /** Type validator for absolute paths. */
    private Validator absolutePathValidator = ValidatorFactory.getNewAbsolutePathValidator();

    /** Type validator for relative paths. */
    private Validator relativePathValidator = ValidatorFactory.getNewRelativePathValidator();

    /**
     * Default constructor.
     * We need two pieces. The first is the AbstractModel.
     * The AbstractModel provides a generic model that
     * assists with the synchronization between the
     * GUI and the underlying DOM data model, as well
     * as providing content change listening and validation
     * support.
     *
     * The second piece is the ElementModel which handles
     * updating/reading the actual DOM data model itself.
     */
    public LicenseEntitlementScriptModel() {

    	AbstractModel typeModel = new ElementModel();
    	// The anonymous subclass's initializer restricts Type to "relative", "absolute" or "none".
    	// setupModel writes "none" into an empty Type element, so a new descriptor starts with a
    	// legal value.
    	typeModel.setValidator(new RequiredFieldValidator(typeModel) { {
    		setValidValues(new String[] { RELATIVE_VALUE,
    				ABSOLUTE_VALUE, NONE_VALUE });
    	} });
    	addChild(TYPE, typeModel);

    	AbstractModel scriptModel = new ElementModel();
    	scriptModel.setOptional(true);
    	// The script is optional only while Type is "none", because updateRequiredness switches
    	// it. A blank script is reported at severity -1 rather than failing.
    	scriptModel.setValidator(new Validator() {
    		@Override
    		protected boolean checkCustomValidation(String value) {

    			boolean isValid = true;

    			// Reset the severity and message before we start.
    			setSeverity(1);
    			setErrorMessage(null);

    			LicenseEntitlementScriptModel.this.clearValidationCache();

    			if (value.trim().equals("")) { //$NON-NLS-1$
    				// If nothing has been entered yet, lower the severity
    				setSeverity(-1);

    				// Handle content change
    				LicenseEntitlementScriptModel.this.handleValidationChange(null);
    			}
    			else {

    				setSeverity(1);

    				// Otherwise make sure it is valid
    				Validator validator = absolutePathValidator;
    				// Any type other than "relative", including "none", is checked with the
    				// absolute-path validator.
    				if (LicenseEntitlementScriptModel.this.getType().equals(RELATIVE_VALUE)) {
    					validator = relativePathValidator;
    				}
    				isValid = validator.validate(value);

    				if (!isValid) {
    					// The message is taken from the path validator that failed, so the user
    					// sees the specific path problem.
    					setErrorMessage(validator.getErrorMessage());
    				}
    			}
    			return isValid;
    		}
    	});
    	addChild(SCRIPT, scriptModel);

    	AbstractModel componentModel = new ElementModel();
    	// We will validate anyway, always optional
    	componentModel.setOptional(true);
    	// A non-blank component ID must name a solution component that has the
    	// installation-location capability. A relative script needs that location as its root. An
    	// unknown ID and a component without the capability give the same message.
    	componentModel.setValidator(new Validator() {
    		@Override
    		protected boolean checkCustomValidation(String value) {

    			boolean isValid = true;

    			// Reset the severity and message before we start.
    			setSeverity(1);
    			setErrorMessage(null);

    			LicenseEntitlementScriptModel.this.clearValidationCache();

    			if (value.trim().equals("")) { //$NON-NLS-1$
    				// If nothing has been entered yet, lower the severity
    				setSeverity(-1);

    				// Handle content change
    				LicenseEntitlementScriptModel.this.handleValidationChange(null);
    			}
    			else {
    				// See if the component model exists and supports installation location. For
        			// components that do not support installation location, we can support relative
        			// paths but do not have a "root" to be relative to.
    				ISolutionComponent model =
    					LicenseEntitlementScriptModel.this.getBbpModel().getBbpSolutionModel().getComponentById(value);

    				if (model == null || !model.hasCapability(ISolutionComponent.Capability.INSTALLATION_LOCATION)) {
    					isValid = false;

    					setErrorMessage(BBPModelsPlugin.getResourceString("noInstallationLocationComponent")); //$NON-NLS-1$
    				}


    			}
    			return isValid;
    		}
    	});
    	addChild(COMPONENT_ID, componentModel);

    	// Get notified of changes
    	typeModel.addContentChangeListener(new IContentChangeListener() {
    		public void handleContentChange(ContentChangeEvent event) {
    			updateRequiredness(true);
    		}
    	});
    }

    @Override
    protected void setupModel() {
    	if(isActive()){
    		Element typeElement = DOMHelper.getElement((Element)getNode(), TYPE, true, true);
    		getChild(TYPE).setNodes(getNode(), typeElement);
    		// This is an exact empty check, not trimmed, so whitespace-only text is left as it is.
    		if (DOMHelper.getElementText(typeElement).equals("")) { //$NON-NLS-1$
    			DOMHelper.setElementText(typeElement, NONE_VALUE);
    		}
    		getChild(SCRIPT).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), SCRIPT, true, true));
    		getChild(COMPONENT_ID).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), COMPONENT_ID, true, true));
    		// Called without propagation during setup, so requiredness is set without firing
    		// content changes on the children.
    		updateRequiredness(false);
    	} else {
    		getChild(TYPE).setNodes(null, null);
    		getChild(SCRIPT).setNodes(null, null);
    		getChild(COMPONENT_ID).setNodes(null, null);
    	}
    }

    /**
     * This method updates the model based on the value of the
     * type.
     */
    private void updateRequiredness(boolean propogateContentChanges) {
    	// "none" detaches both script and component and makes both optional. "relative" attaches
    	// both and makes both required. Any other type keeps the script required and detaches the
    	// optional component.
    	final boolean isRelative = getTypeModel().getValue().equals(RELATIVE_VALUE);
    	final boolean isNone = getTypeModel().getValue().equals(NONE_VALUE);

    	// If none, then no script or component should be set at all
    	if (isNone) {
    		getScriptModel().detachNode();
    		getComponentModel().detachNode();
    		getScriptModel().setOptional(true);
    		getComponentModel().setOptional(true);
    	}
    	else {
    		// Always attach the script model
    		getScriptModel().attachNode();
    		// Make the new child model required or not based on it being relative
    		if (isRelative) {
    			getComponentModel().attachNode();
    		}
    		else {
    			getComponentModel().detachNode();
    		}
    		getScriptModel().setOptional(false);
    		getComponentModel().setOptional(isRelative ? false : true);
    	}

    	// Validate whenever this is called
    	validate();

    	// Whenever these change, update the script and component
    	if (propogateContentChanges) {
    		// After a type change the children's validators rerun. For example, a script that was
    		// valid as absolute may fail the relative-path check.
    		getScriptModel().handleContentChange(null);
    		getComponentModel().handleContentChange(null);
    	}
    }

    /**
     * Helper method to get the type model.
     * @return the type model, never null.
     */
    public AbstractModel getTypeModel() {
    	return getChild(TYPE);
    }

    /**
     * Helper method to get the type.
     * @return the resource type.
     */
    public String getType() {
    	return getTypeModel().getValue().toString();
    }

    /**
     * Helper method to get the component model.
     * @return the component model, never null.
     */
    public AbstractModel getComponentModel() {
    	return getChild(COMPONENT_ID);
    }

    /**
     * Helper method to get the component.
     * @return the resource component.
     */
    public String getComponent() {
    	return getComponentModel().getValue().toString();
    }

    /**
     * Helper method to get the script model.
     * @return the base model, never null.
     */
    public AbstractModel getScriptModel() {
    	return getChild(SCRIPT);
    }

    /**
     * Helper method to get the script.
     * @return the resource script.
     */
    public String getScript() {
    	return getScriptModel().getValue().toString();
    }

    /**
     * Helper method to get the bbp model.
     * @return the bbp model
     */
    private BBPModel getBbpModel() {
    	// Assumes the parent model is a ProductInfoModel, through which the BBP model is reached.
    	return ((ProductInfoModel) getParentModel()).getBbpModel();
    }
}
