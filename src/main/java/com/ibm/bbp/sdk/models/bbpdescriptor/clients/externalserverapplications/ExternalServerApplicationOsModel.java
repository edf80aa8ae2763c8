/*
 * Models one OS entry of an external server application: a family name element plus an OSChildren
 * list of OS keys. The constructor registers both child models, and setupModel binds each to the
 * element of the same name under this node while the model is active. Client id and BBP model are
 * both taken from the parent, which must be an ExternalServerApplicationSupportedOsModel.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.clients.externalserverapplications;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.common.ElementModel;

import org.w3c.dom.Element;

public class ExternalServerApplicationOsModel extends AbstractModel {

	public static final String copyright = "(C) Copyright IBM Corporation 2009.";

	public static final String FAMILY_NAME = "FamilyName"; //$NON-NLS-1$
	public static final String OS_CHILDREN = "OSChildren"; //$NON-NLS-1$

	/**
	 * Constructor - sets up the model structure
	 * 
	 * @param bbpModel
	 */
	public ExternalServerApplicationOsModel(BBPModel bbpModel) {
		AbstractModel model;

		model = new ElementModel();
		addChild(FAMILY_NAME, model);

		model = new OSChildrenModel(bbpModel);
		addChild(OS_CHILDREN, model);
	}

	protected void setupModel() {
		if (isActive()) {
			getChild(FAMILY_NAME).setNodes(getNode(),
					DOMHelper.getElement((Element) getNode(), FAMILY_NAME,
							true, true));
			getChild(OS_CHILDREN).setNodes(getNode(),
					DOMHelper.getElement((Element) getNode(), OS_CHILDREN,
							true, true));
		} else {
			// When inactive, both children are given null nodes, so they hold no reference to the
			// earlier DOM.
			getChild(FAMILY_NAME).setNodes(null, null);
			getChild(OS_CHILDREN).setNodes(null, null);
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// PUBLIC METHODS
	// ////////////////////////////////////////////////////////////////////////

	public String getFamilyName() {
		// The element model's value is cast to String, so it must hold text or be null.
		return (String) getFamilyNameModel().getValue();
	}

	public AbstractModel getFamilyNameModel() {
		return getChild(FAMILY_NAME);
	}

	public OSChildrenModel getOsChildrenModel() {
		return (OSChildrenModel) getChild(OS_CHILDREN);
	}

	public String getClientId() {
		// A parent of any other type makes this cast fail. The bbpModel passed to the constructor
		// is handed to OSChildrenModel but not kept here, so getBbpModel also goes through the
		// parent.
		return ((ExternalServerApplicationSupportedOsModel) getParentModel())
				.getClientId();
	}

	public BBPModel getBbpModel() {
		return ((ExternalServerApplicationSupportedOsModel) getParentModel())
				.getBbpModel();
	}

	public void removeTranslatedProperties() {
		// The OS key list unregisters each of its property models from the BBP model.
		getOsChildrenModel().removeTranslatedProperties();
	}

	public boolean shouldNotifyChildrenOfNodeAttachment() {
		return true;
	}
}
