/*
 * Keeps one UserActionVariableModel per Variable element and keeps that list in step with a user
 * management variables model. setupModel rebuilds the list from the DOM and then synchronizes, and
 * a list listener on the variables model synchronizes again after each change. Synchronizing
 * removes entries whose Id the variables model no longer knows and creates a new, selected
 * Variable element for each primary variable that is not yet present. For export, unselected
 * variables are detached; restoreToOriginalState reattaches every child.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.usermanagement;

import com.ibm.bbp.sdk.models.IModifiableForExport;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.variables.AbstractVariableModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.variables.AbstractVariablesModel;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractListModel;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.events.IListChangeListener;
import com.ibm.eec.fef.core.models.events.ListChangeEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class models the collection of variables of a user action, kept in
 * step with the user management variables.
 * 
 */
public class UserActionVariablesModel extends AbstractListModel implements
        IModifiableForExport {

    private static final String copyright =
            "(C) Copyright IBM Corporation 2009."; //$NON-NLS-1$

    public static final String VARIABLE = "Variable"; //$NON-NLS-1$

    /**
     * May be null; synchronizeVariableList then does nothing, so the list reflects only the DOM.
     */
    private AbstractVariablesModel variablesModel;

    /**
     * Constructor
     * 
     * @param variablesModel
     */
    public UserActionVariablesModel(AbstractVariablesModel variablesModel) {
        this.variablesModel = variablesModel;

        if (variablesModel != null) {
            variablesModel.addListChangeListener(new IListChangeListener() {
                public void handleListChange(ListChangeEvent event) {
                    synchronizeVariableList();
                }
            });
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.eec.fef.core.models.AbstractModel#setupModel()
     */
    @Override
    protected void setupModel() {
        // Old list children are cleared first so that repeated setup does not duplicate entries.
        removeChildren("list"); //$NON-NLS-1$
        if (isActive()) {
            NodeList list = ((Element) getNode()).getChildNodes();
            for (int i = 0; i < list.getLength(); i++) {
                Node node = list.item(i);

                // Only element nodes named Variable become models; text and other nodes are
                // skipped.
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    if (node.getNodeName().equals(VARIABLE)) {
                        UserActionVariableModel extUser =
                                new UserActionVariableModel();
                        extUser.setNodes(getNode(), node);
                        addChild("list", extUser); //$NON-NLS-1$
                    }
                }
            }
            synchronizeVariableList();
        }
	}

    private void synchronizeVariableList() {
        if (isActive() && variablesModel != null) {
            Vector<UserActionVariableModel> myChildren = getChildren("list"); //$NON-NLS-1$
            Vector<UserManagementVariableModel> primaryChildren =
                    variablesModel.getChildren("list"); //$NON-NLS-1$
            // Removals are collected first and applied afterwards, so the child vector is not
            // changed while it is being iterated. For example, with local ids {A,B} and primary
            // ids {B,C}, A is removed, C is added as selected and B is left untouched.
            List<AbstractModel> gonners = new ArrayList<AbstractModel>();
            for (UserActionVariableModel child : myChildren) {
                if (variablesModel.getVariableById(child.getId()) == null) {
                    gonners.add(child);
                }
            }
            for (AbstractModel model : gonners) {
                handleRemove(model);
            }
            List<UserManagementVariableModel> newModels =
                    new ArrayList<UserManagementVariableModel>();
            for (UserManagementVariableModel child : primaryChildren) {
                if (getVariableById(child.getVariableId()) == null) {
                    newModels.add(child);
                }
            }
            for (AbstractVariableModel model : newModels) {
                addVariable(model.getVariableId());
            }
        }
    }

    /**
     * Linear search that returns the first child with a matching id, or null if none matches.
     */
    private UserActionVariableModel getVariableById(String id) {
        UserActionVariableModel model = null;
        Vector<UserActionVariableModel> children = getChildren("list"); //$NON-NLS-1$
        for (UserActionVariableModel child : children) {
            if (child.getId().equals(id)) {
                model = child;
                break;
            }
        }
        return model;
    }

    private void addVariable(String variableId) {
        UserActionVariableModel model = new UserActionVariableModel();
        // A new Variable element with an Id child holding the variable id is created under this
        // node before the model is bound to it.
        Element newElement =
                DOMHelper.createElement((Element) getNode(), VARIABLE, true);
        Element id = DOMHelper.createElement(newElement, UserActionVariableModel.ID, true);
        DOMHelper.setElementText(id, variableId);
        model.setNodes(getNode(), newElement);
        // Variables that are added through synchronization start as selected, so they are exported
        // unless they are deselected later.
        model.setSelected(true);
        addChild("list", model); //$NON-NLS-1$
        // Called after the child is added so listeners see the new list.
        handleAdd();
    }

    public void modifyForExport() {
        Vector<UserActionVariableModel> children = getChildren();
        for (UserActionVariableModel child : children) {
            // Unselected variables are detached from the document for export; selected ones stay.
            if (!child.getSelected()) {
                DOMHelper.detachNode(getNode(), child.getNode());
            }
        }
    }

    public void restoreToOriginalState() {
        Vector<UserActionVariableModel> children = getChildren();
        // Every child node is reattached, which undoes the detaching done by modifyForExport.
        for (UserActionVariableModel child : children) {
            DOMHelper.attachNode(getNode(), child.getNode());
        }
    }
}
