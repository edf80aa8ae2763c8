/*
 * Holds one optional i5 prerequisites child, which setupModel binds to the i5Prereqs sub-element
 * while the model is active and unbinds otherwise. getBbpModel reaches the BBPModel through the
 * parent, so the parent must be a ServerApplicationModel or the cast throws.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.prerequisites;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.ServerApplicationModel;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;

import org.w3c.dom.Element;

public class PrerequisitesModel extends AbstractModel {
	private static final String copyright = "(C) Copyright Example Vendor 2008.";
	
	public static final String I5_PREREQS = "i5Prereqs";
	
	public PrerequisitesModel() {
		AbstractModel model = new I5PrerequisitesModel();
		model.setOptional(true);
		addChild(I5_PREREQS, model);
	}
	
	protected void setupModel() {
		if (isActive()) {
			getChild(I5_PREREQS).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), I5_PREREQS, true, false));
		} else {
			getChild(I5_PREREQS).setNodes(null, null);
		}
	}

	
	/**
	 * Get the i5 prerequisites model.
	 * 
	 * @return
	 */
	public I5PrerequisitesModel getI5PrerequisitesModel() {
		return (I5PrerequisitesModel)getChild(I5_PREREQS);
	}
	
	
	/**
	 * Get the BBPModel.
	 * 
	 * @return
	 */
	public BBPModel getBbpModel() {
		return ((ServerApplicationModel)getParentModel()).getBbpModel();
	}
}
