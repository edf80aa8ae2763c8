/*
 * Builds the list of fix prerequisites from the DOM. Each setup empties the list; then, while
 * active, it adds one I5FixPrerequisiteModel for every child node named Fix. All entries share the
 * product prerequisites model reached through the parent, which must be an
 * I5RequiredPrerequisitesModel.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.prerequisites;

import com.ibm.eec.fef.core.models.AbstractListModel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class I5FixPrerequisitesModel extends AbstractListModel {

	@SuppressWarnings("unused")
	private static final String copyright = "(C) Copyright Example Vendor 2008.";
	
	public static final String FIX = "Fix";

	@Override
	protected void setupModel() {
		// Clearing first keeps repeated setups from duplicating entries; when inactive, the list
		// stays empty.
		removeChildren(LIST);
		if (isActive()) {
			NodeList nodeList = getNode().getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				if (node.getNodeName().equals(FIX)) {
					I5FixPrerequisiteModel model = new I5FixPrerequisiteModel(getProductPrerequisitesModel());
					addChild(LIST, model);
					model.setNodes(getNode(), node);
				}
			}
		}
	}
	
	/**
	 * Gets the product prerequisites model from the parent
	 * @return the product prerequisites model
	 */
	private I5ProductPrerequisitesModel getProductPrerequisitesModel() {
		// Any other parent type throws ClassCastException here.
		return ((I5RequiredPrerequisitesModel) getParentModel()).getProductPrerequisitesModel();
	}
}
