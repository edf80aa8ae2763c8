/*
 * Groups required i5 prerequisites into two optional child models, one for fixes and one for
 * products. While the model is active, setupModel binds each child to its same-named sub-element
 * of the current node, and it clears both with null nodes otherwise. The typed getters cast the
 * children that the constructor stored under FIXES and PRODUCTS, so those casts always match.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.prerequisites;

import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;

import org.w3c.dom.Element;

public class I5RequiredPrerequisitesModel extends AbstractModel {
	private static final String copyright = "(C) Copyright Example Vendor 2008.";
	
	public static final String FIXES = "Fixes";
	public static final String PRODUCTS = "Products";

	public I5RequiredPrerequisitesModel() {
		AbstractModel model;
		
		model = new I5FixPrerequisitesModel();
		model.setOptional(true);
		addChild(FIXES, model);
		
		model = new I5ProductPrerequisitesModel();
		model.setOptional(true);
		addChild(PRODUCTS, model);
	}
	
	
	protected void setupModel() {
		if (isActive()) {
			getChild(FIXES).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), FIXES, true, true));
			getChild(PRODUCTS).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), PRODUCTS, true, true));
		} else {
			getChild(FIXES).setNodes(null, null);
			getChild(PRODUCTS).setNodes(null, null);
		}
	}
	
	
	/**
	 * Get the fix prerequisites model.
	 * 
	 * @return
	 */
	public I5FixPrerequisitesModel getFixPrerequisitesModel() {
		return (I5FixPrerequisitesModel)getChild(FIXES);
	}
	
	
	/**
	 * Get the product prerequisites model.
	 * 
	 * @return
	 */
	public I5ProductPrerequisitesModel getProductPrerequisitesModel() {
		return (I5ProductPrerequisitesModel)getChild(PRODUCTS);
	}
}
