package com.ibm.bbp.sdk.models.bbpdescriptor.prerequisites;

import com.ibm.eec.fef.core.models.AbstractListModel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * List model of the i5 product prerequisites: one I5ProductPrerequisiteModel for each Product
 * element under Products.
 */
public class I5ProductPrerequisitesModel extends AbstractListModel {

	@SuppressWarnings("unused")
	private static final String copyright = "(C) Copyright Example Vendor 2008.";

	private static final String PRODUCT = "Product";

	@Override
	protected void setupModel() {
		// The list is rebuilt from scratch on every setup, and stays empty while inactive.
		removeChildren(LIST);
		if (isActive()) {
			NodeList nodeList = getNode().getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				// Only direct children named Product become entries; other nodes are ignored.
				if (node.getNodeName().equals(PRODUCT)) {
					I5ProductPrerequisiteModel model = new I5ProductPrerequisiteModel();
					addChild(LIST, model);
					model.setNodes(getNode(), node);
				}
			}
		}
	}
}
