/*
 * Models one user action in user management by adding a panel description child and a variables
 * child to the inherited script collection model. When a description key is given, the description
 * is a BBPPropertiesModel whose required-field check runs only while the description is not
 * optional; otherwise a DummyModel fills the slot. Changes to the supplied variables list call
 * updateRequiredness, which asks the parent UserManagementModel's variables model whether it has
 * one variable and, if so, attaches the description and makes it required. setupModel binds both
 * children to the DOM before re-evaluating requiredness, and each validation update is passed on
 * to the parent UserManagementModel.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.usermanagement;

import com.ibm.bbp.sdk.models.BBPPropertiesModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.AbstractScriptCollectionModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.variables.AbstractVariablesModel;
import com.ibm.bbp.sdk.models.validator.RequiredFieldValidator;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.dom.PrinterHinter;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.common.DummyModel;
import com.ibm.eec.fef.core.models.events.IListChangeListener;
import com.ibm.eec.fef.core.models.events.ListChangeEvent;
import com.ibm.eec.integrationbus.IBusMemberProviderChangeListener;
import com.ibm.eec.integrationbus.IBusMemberProviderChangeNotifier;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * This class models the UserAction Description element.
 * 
 */
public class UserActionModel extends AbstractScriptCollectionModel implements
        IBusMemberProviderChangeNotifier {

    private static final String copyright =
            "(C) Copyright IBM Corporation 2009."; //$NON-NLS-1$

    /**
     * Element name of the panel description child; it is also the child key and is placed after
     * Arguments in the printer hint order.
     */
    public static final String PANEL_DESCRIPTION = "PanelDescription"; //$NON-NLS-1$

    public static final String VARIABLES = "Variables"; //$NON-NLS-1$

    /**
     * True only when the constructor received a variables model; setupModel passes it as the first
     * flag when looking up the Variables element.
     */
    private boolean supportsVariables = false;

    /**
     * Read by getConsumptionPrivileges, which caches its set on the first call, so changing this
     * flag after that call does not change the cached set.
     */
    private boolean consumesCustomVariables = false;

    /**
     * Constructor without a panel description and without variables.
     * 
     * @param bbpModel
     * @param platform
     * @param consumesCustomVariables
     */
    public UserActionModel(BBPModel bbpModel, String platform,
            boolean consumesCustomVariables) {
        // With a null description key and a null variables model, the panel description becomes a
        // DummyModel and supportsVariables is false.
        this(bbpModel, null, platform, null, consumesCustomVariables);
    }

    /**
     * Constructor
     * 
     * @param bbpModel
     * @param descriptionKey
     * @param platform
     * @param variablesModel
     * @param consumesCustomVariables
     */
    public UserActionModel(BBPModel bbpModel, String descriptionKey,
            String platform, AbstractVariablesModel variablesModel,
            boolean consumesCustomVariables) {
        super(platform);
        // Must be set before setupModel runs, because setupModel reads it when binding the
        // Variables element.
        setSupportsVariables(variablesModel != null);
        setConsumesCustomVariables(consumesCustomVariables);

        AbstractModel model = null;
        if (descriptionKey != null) {
            BBPPropertiesModel descriptionModel =
                    new BBPPropertiesModel(bbpModel, descriptionKey);
            // The validator is built with the arguments model, and its override skips the required
            // check (returns true) whenever the description is optional, so an empty optional
            // description never fails.
            descriptionModel
                .setValidator(new RequiredFieldValidator(getArgumentsModel()) {
                    @Override
                    protected boolean checkCustomValidation(String value) {
                        if (!descriptionModel.isOptional()) {
                            return super.checkCustomValidation(value);
                        }
                        return true;
                    }
                });
            addChild(PANEL_DESCRIPTION, descriptionModel);
        } else {
            // A placeholder keeps the PANEL_DESCRIPTION child present, so getChild never returns
            // null; setupModel and getIncompleteValidationStatus use the instanceof
            // BBPPropertiesModel test to tell it apart from a real description.
            model = new DummyModel();
            addChild(PANEL_DESCRIPTION, model);
        }

        // The variables child is created even when variablesModel is null; it is marked optional.
        model =
                new UserActionVariablesModel(variablesModel);
        model.setOptional(true);

        addChild(VARIABLES, model);

        // Whenever the variable list changes, requiredness is evaluated again with content changes
        // propagated.
        if (variablesModel != null) {
            variablesModel.addListChangeListener(new IListChangeListener() {

                public void handleListChange(ListChangeEvent event) {
                    updateRequiredness(true);
                }
            });
        }
    }

    /**
     * Updates the Child model Requiredness.
     * 
     * Custom Requiredness handles auto-attaching the child node when the
     * descriptions are required.
     * 
     * @param propagateContentChanges
     */
    @Override
    protected void updateRequiredness(boolean propagateContentChanges) {
        if (isActive()) {
            // This reads the parent's variables model, not the one passed to the constructor; the
            // description is optional unless hasOneVariable reports true.
            boolean descriptionOptional = !getVariablesModel().hasOneVariable();
            if (!descriptionOptional) {
                // The node is attached before the model is marked required, so the required
                // description has an element in the document.
                getPanelDescriptionModel().attachNode();
            }
            getPanelDescriptionModel().setOptional(descriptionOptional);
            // Validation runs right away so the severity reflects the new optional flag before the
            // inherited requiredness update.
            getPanelDescriptionModel().validate();
            super.updateRequiredness(propagateContentChanges);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.eec.fef.core.models.AbstractModel#setupModel()
     */
    @Override
    protected void setupModel() {
        super.setupModel();

        if (isActive()) {
            // The same flag is passed for both boolean arguments of getElement; for a DummyModel
            // both are false.
            boolean panelDescriptionRequired =
                    getChild(PANEL_DESCRIPTION) instanceof BBPPropertiesModel;
            getChild(PANEL_DESCRIPTION).setNodes(
                getNode(),
                DOMHelper.getElement((Element) getNode(), PANEL_DESCRIPTION,
                    panelDescriptionRequired, panelDescriptionRequired));

            getChild(VARIABLES).setNodes(
                getNode(),
                DOMHelper.getElement((Element) getNode(), VARIABLES,
                    supportsVariables(), false));

            // This runs after both children have nodes, so attachNode and validate act on bound
            // models; false means content changes are not propagated during setup.
            updateRequiredness(false);
        } else {
            // When inactive, every child is unbound from the DOM.
            getChild(PANEL_DESCRIPTION).setNodes(null, null);
            getChild(VARIABLES).setNodes(null, null);
        }
    }

    /**
     * Returns the inherited incomplete validation status, or, when attached
     * and not already an error, the severity of the panel description.
     * 
     * @return Returns the incomplete validation status.
     */
    @Override
    protected int getIncompleteValidationStatus() {
        // An inherited -1 (error) is always kept. Otherwise, when this model is attached and has a
        // real description, the description's severity replaces it. For example, an inherited 0
        // with a description severity of -1 gives -1, and an inherited 1 with a description
        // severity of 0 gives 0.
        int severity = super.getIncompleteValidationStatus();
        if (isAttached()) {
            if ((severity != -1)
                    && (getPanelDescriptionModel() instanceof BBPPropertiesModel)) {
                severity =
                        getPanelDescriptionModel().getValidator().getSeverity();
            }
        }
        return severity;
    }

    @Override
    public void updateValidationStatus() {
        // After its own status is updated, the parent recomputes its aggregate status; the cast
        // requires the parent to be a UserManagementModel.
        super.updateValidationStatus();
        ((UserManagementModel) getParentModel()).updateValidationStatus();
    }

    /**
     * Returns the Panel Descriptions Model.
     * 
     * This is a DummyModel when no description key was given.
     * 
     * @return Returns the Abstract Panel Description Model
     */
    public AbstractModel getPanelDescriptionModel() {
        return getChild(PANEL_DESCRIPTION);
    }

    /**
     * Returns the User Action Variables Model.
     * 
     * @return Returns the User Action Variables Model.
     */
    public UserActionVariablesModel getUserActionVariablesModel() {
        return (UserActionVariablesModel) getChild(VARIABLES);
    }

    private boolean supportsVariables() {
        return supportsVariables;
    }

    private void setSupportsVariables(boolean supportsVariables) {
        this.supportsVariables = supportsVariables;
    }

    /**
     * @return true if this model consumes custom variables.
     */
    public boolean consumesCustomVariables() {
        return consumesCustomVariables;
    }

    public void setConsumesCustomVariables(boolean consumesCustomVariables) {
        this.consumesCustomVariables = consumesCustomVariables;
    }

    @Override
    public BBPModel getBbpModel() {
        return ((UserManagementModel) getParentModel()).getBbpModel();
    }

    /**
     * Null until the first call to getConsumptionPrivileges, which then builds and caches the set.
     */
    private Set<String> privileges = null;

    /**
     * Created lazily; access it through getBusMemberProviderChangeListeners, never the field
     * directly.
     */
    private Set<IBusMemberProviderChangeListener> busMemberProviderChangeListeners;

    /**
     * Returns a set of consumption privileges the member provider has. By
     * default, the set contains USER_MANAGEMENT_DEFAULT_VARIABLE_PRIVILEGE. If
     * the user action consumes custom variables, the set also contains
     * USER_MANAGEMENT_CUSTOM_VARIABLE_PRIVILEGE.
     * 
     * @return the set of consumption privileges
     */
    @Override
    public Set<String> getConsumptionPrivileges() {
        // The set is built once: it always contains the default privilege and contains the custom
        // one only if consumesCustomVariables was true at that moment.
        if (privileges == null) {
            privileges = new HashSet<String>();
            privileges
                .add("USER_MANAGEMENT_DEFAULT_VARIABLE_PRIVILEGE"); //$NON-NLS-1$
            if (consumesCustomVariables()) {
                privileges
                    .add("USER_MANAGEMENT_CUSTOM_VARIABLE_PRIVILEGE"); //$NON-NLS-1$
            }
        }
        return privileges;
    }

    private AbstractVariablesModel getVariablesModel() {
        return ((UserManagementModel) getParentModel()).getVariablesModel();
    }

    @Override
    protected PrinterHinter getPrinterHinter() {
        // This hint prints no additional lines between elements and orders them as Implementation,
        // Type, Command, ComponentId, Arguments, PanelDescription, Variables.
        PrinterHinter hinter = new PrinterHinter();
        hinter.additionalLinesBetweenElements = 0;
        hinter.elementOrder = new Vector<String>();

        hinter.elementOrder.add("Implementation"); //$NON-NLS-1$
        hinter.elementOrder.add("Type"); //$NON-NLS-1$
        hinter.elementOrder.add("Command"); //$NON-NLS-1$
        hinter.elementOrder.add("ComponentId"); //$NON-NLS-1$
        hinter.elementOrder.add("Arguments"); //$NON-NLS-1$
        hinter.elementOrder.add(PANEL_DESCRIPTION);
        hinter.elementOrder.add(VARIABLES);
        return hinter;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.eec.integrationbus.IBusMemberProviderChangeNotifier
     * #addBusMemberProviderChangeListener
     * (com.ibm.eec.integrationbus.IBusMemberProviderChangeListener)
     */
    public void addBusMemberProviderChangeListener(
            IBusMemberProviderChangeListener listener) {
        // Null listeners are ignored; because the store is a HashSet, adding the same listener
        // twice registers it once.
        if (listener != null) {
            getBusMemberProviderChangeListeners().add(listener);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.eec.integrationbus.IBusMemberProviderChangeNotifier
     * #removeBusMemberProviderChangeListener
     * (com.ibm.eec.integrationbus.IBusMemberProviderChangeListener)
     */
    public void removeBusMemberProviderChangeListener(
            IBusMemberProviderChangeListener listener) {
        if (listener != null) {
            getBusMemberProviderChangeListeners().remove(listener);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.eec.integrationbus.IBusMemberProviderChangeNotifier#
     * notifyListeners()
     */
    public void notifyListeners() {
        // Each listener receives this model. Set order is unspecified, and a listener that adds or
        // removes listeners from within handleChange would modify the set while it is being
        // iterated.
        for (IBusMemberProviderChangeListener listener : getBusMemberProviderChangeListeners()) {
            listener.handleChange(this);
        }
    }

    private Set<IBusMemberProviderChangeListener> getBusMemberProviderChangeListeners() {
        if (busMemberProviderChangeListeners == null) {
            busMemberProviderChangeListeners =
                    new HashSet<IBusMemberProviderChangeListener>();
        }
        return busMemberProviderChangeListeners;
    }
}
