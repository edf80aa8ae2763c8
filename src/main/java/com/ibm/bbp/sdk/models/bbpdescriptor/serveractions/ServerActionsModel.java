package com.ibm.bbp.sdk.models.bbpdescriptor.serveractions;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.ServerApplicationModel;
import com.ibm.bbp.sdk.models.validator.SeverityValidator;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.core.models.common.DummyModel;
import com.ibm.eec.integrationbus.AvailabilityContext;

import java.util.Vector;

import org.w3c.dom.Element;

/**
 * This class models the ServerActions Description element.
 * 
 */
public class ServerActionsModel extends AbstractModel {

    private static final String copyright =
            "(C) Copyright IBM Corporation 2008, 2009."; //$NON-NLS-1$

    public static final String STATUS = "Status"; //$NON-NLS-1$

    public static final String START = "Start"; //$NON-NLS-1$

    public static final String STOP = "Stop"; //$NON-NLS-1$

    public static final String RESTART = "Restart"; //$NON-NLS-1$

    public static final String ATTACHMENT_LISTENER = "attachmentListener"; //$NON-NLS-1$

    /**
     * Constructor
     * 
     * @param context
     * @param contextIdentifier
     */
    public ServerActionsModel(AvailabilityContext context, String contextIdentifier) {

        // Status
        AbstractModel status =
                new ServerActionModel(false, true, false, false, STATUS
                    + contextIdentifier, context);
        // All four actions are optional one by one. The group check in updateValidationStatus
        // reports an error when none of them is attached.
        status.setOptional(true);
        addChild(STATUS, status);

        // Start
        boolean allContextsAreI5Contexts =
                BBPCoreUtilities.getBbpI5Contexts().containsAll(context.getContextSet());
        // Only Start and Stop take the i5-derived flag, each in its own position. Status and
        // Restart pass false there, whatever the contexts are.
        status =
                new ServerActionModel(true, false, allContextsAreI5Contexts,
                    false, START + contextIdentifier, context);
        status.setOptional(true);
        addChild(START, status);

        // Stop
        status =
                new ServerActionModel(true, false, false,
                    allContextsAreI5Contexts, STOP + contextIdentifier, context);
        status.setOptional(true);
        addChild(STOP, status);

        // Restart
        status =
                new ServerActionModel(true, false, false, false, RESTART
                    + contextIdentifier, context);
        status.setOptional(true);
        addChild(RESTART, status);

        // This child holds no data. It refreshes the view whenever an ancestor is attached or
        // detached.
        AbstractModel dummy = new DummyModel() {

            @Override
            public void ancestorAttached(AbstractModel parentModel) {
                handleViewChange(null);
            }

            @Override
            public void ancestorDetached(AbstractModel parentModel) {
                handleViewChange(null);
            }
        };

        addChild(ATTACHMENT_LISTENER, dummy);

        // Set up our own custom validator
        SeverityValidator validator = new SeverityValidator();
        // updateValidationStatus casts this validator to SeverityValidator, so replacing it with
        // another type breaks that cast.
        setValidator(validator);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.eec.fef.core.models.AbstractModel#setupModel()
     */
    @Override
    protected void setupModel() {
        if (isActive()) {

            getChild(STATUS).setNodes(
                getNode(),
                DOMHelper.getElement((Element) getNode(), STATUS, true, false));

            getChild(START).setNodes(
                getNode(),
                DOMHelper.getElement((Element) getNode(), START, true, false));

            getChild(STOP).setNodes(
                getNode(),
                DOMHelper.getElement((Element) getNode(), STOP, true, false));

            getChild(RESTART).setNodes(
                getNode(),
                DOMHelper.getElement((Element) getNode(), RESTART, true, false));

            // Runs after all four children are bound so their attached state matches the current
            // DOM.
            updateValidationStatus();
        } else {
            // When inactive, the children are unbound and validation is not recomputed.
            getChild(STATUS).setNodes(null, null);
            getChild(START).setNodes(null, null);
            getChild(STOP).setNodes(null, null);
            getChild(RESTART).setNodes(null, null);
        }
    }

    /**
     * This is used to aggregate status among the children. If none of the
     * children is attached the status is an error; otherwise the first error
     * among the attached children is taken.
     * 
     */
    public void updateValidationStatus() {
        Vector<AbstractModel> children = getChildren();
        // Stays 0 when validation is skipped or when no attached child reports -1.
        int severity = 0;
        if (!shouldSkipValidation()) {
            // Only report an error for the group when none of the children
            // has been attached by the user.
            boolean isOneChildAttached =
                    getApplicationRestartControllerModel().isAttached()
                            || getApplicationStartControllerModel().isAttached()
                            || getApplicationStatusControllerModel()
                                .isAttached()
                            || getApplicationStopControllerModel().isAttached();
            if (isOneChildAttached) {
                for (AbstractModel child : children) {
                    if (child instanceof ServerActionModel) {
                        if (child.isAttached()) {
                            Validator validator = child.getValidator();
                            int tempSev = validator.getSeverity();
                            // Only -1 ends the scan and is taken over. Any other nonzero severity
                            // from an attached child leaves the group at 0.
                            if (tempSev == -1) {
                                severity = tempSev;
                                break;
                            }
                        }
                    }
                }
            } else {
                // No action attached at all: the group reports -1.
                severity = -1;
            }
        }
        ((SeverityValidator) getValidator()).setSeverity(severity);
        // The cache is cleared before the change event so listeners read the new severity.
        clearValidationCache();
        handleValidationChange(null);
    }

    /**
     * Get the BBP model associated with this model.
     * 
     * @return Returns the BBP model associated with this model
     */
    public BBPModel getBbpModel() {
        // Requires the parent to be a ServerApplicationModel. Any other parent fails the cast.
        return ((ServerApplicationModel) getParentModel()).getBbpModel();
    }

    /**
     * Get the ServerActionModel associated with ServerActionsModel.STATUS
     * 
     * @return Returns the ServerActionModel associated with
     *         ServerActionsModel.STATUS
     */
    public ServerActionModel getApplicationStatusControllerModel() {
        return getNamedServerActionModel(STATUS);
    }

    /**
     * Get the ServerActionModel associated with ServerActionsModel.START
     * 
     * @return Returns the ServerActionModel associated with
     *         ServerActionsModel.START
     */
    public ServerActionModel getApplicationStartControllerModel() {
        return getNamedServerActionModel(START);
    }

    /**
     * Get the ServerActionModel associated with ServerActionsModel.STOP
     * 
     * @return Returns the ServerActionModel associated with
     *         ServerActionsModel.STOP
     */
    public ServerActionModel getApplicationStopControllerModel() {
        return getNamedServerActionModel(STOP);
    }

    /**
     * Get the ServerActionModel associated with ServerActionsModel.RESTART
     * 
     * @return Returns the ServerActionModel associated with
     *         ServerActionsModel.RESTART
     */
    public ServerActionModel getApplicationRestartControllerModel() {
        return getNamedServerActionModel(RESTART);
    }

    /**
     * Get the named ServerActionModel
     * 
     * @param aName
     * 
     * @return Returns the named ServerActionModel
     */
    private ServerActionModel getNamedServerActionModel(String aName) {
        // Only valid for the four action names. ATTACHMENT_LISTENER holds a DummyModel and would
        // fail this cast.
        return (ServerActionModel) getChild(aName);
    }

    /**
     * Get the attachment listener model.
     * 
     * @return Returns the attachment listener model.
     */
    public AbstractModel getAttachmentListenerModel() {
        return getChild(ATTACHMENT_LISTENER);
    }
}
