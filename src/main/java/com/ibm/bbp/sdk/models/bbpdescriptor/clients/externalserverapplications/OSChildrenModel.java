/*
 * Keeps one property model per OSKey child element, each registered with the shared BBP model
 * under the element's text as key. setupModel unregisters and drops the old entries before
 * rebuilding from the DOM, so repeated setup leaves no stale registrations. addNewChild derives a
 * new key from the parent's client id and family name plus a numeric suffix, and
 * removeTranslatedProperties unregisters entries without removing them from the list.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.clients.externalserverapplications;

import com.ibm.bbp.sdk.models.BBPPropertiesModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractListModel;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OSChildrenModel extends AbstractListModel {

	private static final String copyright = "(C) Copyright IBM Corporation 2009.";

	public static final String OS_KEY = "OSKey"; //$NON-NLS-1$

	private BBPModel bbpModel; // Private data member that points to the topmost
								// bbpModel.

	/**
	 * Constructor - sets up the model for the children of OSChildren
	 * 
	 * @param bbpModel
	 */
	public OSChildrenModel(BBPModel bbpModel) {
		this.bbpModel = bbpModel;
	}

	protected void setupModel() {
		BBPPropertiesModel model;

		// Unregistering has to come before removeChildren, because once the list is cleared the
		// old models can no longer be found to remove.
		Vector<BBPPropertiesModel> children = getChildren("list");

		for (BBPPropertiesModel child : children) {
			getBbpModel().removePropertiesModel(child);
		}

		removeChildren("list");

		if (isActive()) {
			NodeList children2 = getNode().getChildNodes();
			for (int i = 0; i < children2.getLength(); i++) {
				Node child = children2.item(i);
				// Only OSKey elements become entries; text nodes and other elements are skipped.
				if (child.getNodeName().equals(OS_KEY)) {
					String key = DOMHelper.getElementText((Element) child);
					model = new BBPPropertiesModel(bbpModel, key);
					getBbpModel().addPropertiesModel(model);
					addChild("list", model);
					model.setNodes(getNode(), child);
				}
			}
		}
	}

	public void addNewChild(String value) {
		ExternalServerApplicationOsModel parent = ((ExternalServerApplicationOsModel) getParentModel());
		// Example: client id APP and family Linux give base APP_Linux_; if APP_Linux_1 is taken,
		// the loop tries APP_Linux_2, then APP_Linux_3, and so on.
		String base = parent.getClientId() + "_" + parent.getFamilyName() + "_";

		int val = 1;
		String key = base + val;

		while (false == isUniqueKey(key)) {
			key = base + ++val;
		}

		BBPPropertiesModel model = new BBPPropertiesModel(bbpModel, key);
		addChild("list", model);
		getBbpModel().addPropertiesModel(model);
		model.setNodes(getNode(), DOMHelper
				.createElement((Element) getNode(), OS_KEY, true));
		model.setValue(value);
	}

	/**
	 * Uniqueness is checked only against this list, not against keys elsewhere in the BBP model.
	 */
	private boolean isUniqueKey(String key) {
		boolean result = true;

		Vector<BBPPropertiesModel> children = getChildren("list");

		for (BBPPropertiesModel child : children) {
			if (child.getPropertyKey().equals(key)) {
				result = false;
				break;
			}
		}

		return result;
	}

	public void removeTranslatedProperties() {
		BBPModel bbpModel = getBbpModel();
		Vector<BBPPropertiesModel> children = getChildren("list");

		for (BBPPropertiesModel child : children) {
			bbpModel.removePropertiesModel(child);
		}
	}

	private BBPModel getBbpModel() {
		return bbpModel;
	}

}
