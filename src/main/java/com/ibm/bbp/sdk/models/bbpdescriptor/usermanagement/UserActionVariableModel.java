/*
 * Models one Variable element of a user action through three ElementModel children bound to its
 * Id, ReadOnly and Selected elements. setupModel fetches each element through DOMHelper.getElement
 * and fills blank ReadOnly or Selected text with "false", so the boolean getters always have a
 * value to compare. For export, the Selected element is detached from the variable and later
 * reattached from the node the child still holds; the two calls must be made as a pair.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.usermanagement;

import com.ibm.bbp.sdk.models.IModifiableForExport;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.common.ElementModel;

import org.w3c.dom.Element;

/**
 * This class models a single variable of a user action.
 * 
 */
public class UserActionVariableModel extends AbstractModel implements
        IModifiableForExport {

    private static final String copyright =
            "(C) Copyright IBM Corporation 2009."; //$NON-NLS-1$

    public static final String ID = "Id"; //$NON-NLS-1$

    public static final String READ_ONLY = "ReadOnly"; //$NON-NLS-1$

    public static final String SELECTED = "Selected"; //$NON-NLS-1$

    public UserActionVariableModel() {

        AbstractModel model;

        model = new ElementModel();
        addChild(ID, model);

        model = new ElementModel();
        addChild(READ_ONLY, model);

        model = new ElementModel();
        addChild(SELECTED, model);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.eec.fef.core.models.AbstractModel#setupModel()
     */
    @Override
    protected void setupModel() {
        if (isActive()) {
            getChild(ID).setNodes(
                getNode(),
                DOMHelper.getElement((Element) getNode(), ID, true, true));

            Element readOnly =
                    DOMHelper.getElement((Element) getNode(), READ_ONLY, true, true);

            getChild(READ_ONLY)
                .setNodes(getNode(), readOnly);

			// Empty or whitespace-only text is set to "false", so a fresh element reads as neither
			// read-only nor selected.
			if (DOMHelper.getElementText(readOnly).trim().equals("")) { //$NON-NLS-1$
				DOMHelper.setElementText(
						readOnly, Boolean.FALSE.toString());
			}

            Element selected =
                    DOMHelper.getElement((Element) getNode(), SELECTED, true, true);

            getChild(SELECTED)
                .setNodes(getNode(), selected);

			if (DOMHelper.getElementText(selected).trim().equals("")) { //$NON-NLS-1$
				DOMHelper.setElementText(selected,
						Boolean.FALSE.toString());
			}
        } else {
            getChild(ID).setNodes(null, null);
            getChild(READ_ONLY).setNodes(null, null);
            getChild(SELECTED).setNodes(null, null);
		}
	}

    /**
     * Returns the Variable Id.
     * 
     * @return The Variable Id
     */
    public String getId() {
        return (String) getChild(ID).getValue();
    }

    /**
     * Returns true if selected. False if not selected.
     * 
     * @return if selected
     */
    public boolean getSelected() {
        // The child's value is compared with the string "true", so only a value equal to that
        // string counts as selected.
        return getChild(SELECTED).getValue().equals(Boolean.TRUE.toString());
    }

    public void setSelected(Boolean selected) {
        getChild(SELECTED).setValue(selected);
    }

    /**
     * Returns true if ReadOnly. False if input allowed.
     * 
     * @return if readOnly;
     */
    public boolean getReadOnly() {
        return getChild(READ_ONLY).getValue().equals(Boolean.TRUE.toString());
    }

    public void setReadOnly(Boolean readOnly) {
        getChild(READ_ONLY).setValue(readOnly);
    }

    public void modifyForExport() {
        // Removes the Selected element so it is left out of the exported document; the child model
        // keeps its node for restoreToOriginalState.
        DOMHelper.detachNode(getNode(), getChild(SELECTED).getNode());
    }

    public void restoreToOriginalState() {
        // Puts back the same node that modifyForExport detached.
        DOMHelper.attachNode(getNode(), getChild(SELECTED).getNode());
    }
}
