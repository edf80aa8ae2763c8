/*
 * Abstract base for a model whose element holds a flat list of same-named child elements, each
 * mirrored by an ElementModel stored under the "list" key; subclasses decide how the entries map
 * onto a Validator.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.common.variables;

import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractListModel;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.core.models.common.ElementModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class ValidationElementListModel extends AbstractListModel {

	private static final String copyright =
		"(C) Copyright IBM Corporation 2009."; //$NON-NLS-1$

	// name of the child elements held in this list
	private String childElementName = "";
	
	public ValidationElementListModel(String childElementName) {
		super();
		setChildElementName(childElementName);
	}
	
	public abstract void contributeRulesToValidator(Validator validator, boolean valid);
	public abstract void setValidationValuesFromValidator(Validator validator, boolean valid);
	
	/**
	 * Rebuilding from the DOM starts from an empty list, so repeated setup never duplicates
	 * entries. Only direct children whose name matches childElementName get a model, so text nodes
	 * between elements are skipped.
	 */
	protected void setupModel() {
		// removing all prior children before we do anything
		removeChildren("list"); //$NON-NLS-1$
		
		if (isActive()) {
			// iterate through children
			NodeList nodes = getNode().getChildNodes();
			for (int i = 0; i< nodes.getLength(); i++)
			{
				// get our child node
				Node node = nodes.item(i);
				if (node.getNodeName().equals(getChildElementName()))
				{
					// create new Element model
					AbstractModel elem = new ElementModel();
					addChild("list", elem); //$NON-NLS-1$
					// attach to the node
					elem.setNodes(getNode(), node);
				}
			}
		}
	}
	
	/**
	 * Creates the DOM element under this model's node and its ElementModel together, so the list
	 * of models and the document stay in step.
	 */
	public void addChild(String value)
	{
		AbstractModel elementListModel = new ElementModel();
		Element childElement = DOMHelper.createElement((Element)getNode(), getChildElementName(), true);
		DOMHelper.setElementText(childElement, value);
		elementListModel.setNodes(getNode(), childElement);
		addChild("list", elementListModel); //$NON-NLS-1$
	}
	
	public String getChildElementName() {
		return childElementName;
	}

	public void setChildElementName(String childElementName) {
		this.childElementName = childElementName;
	}

}
