/*
 * Holds the optional length rule and the valid and invalid value rules of an input field as three
 * child models bound to the Length, Valid and Invalid elements, and converts them to and from a
 * Validator. setupModel binds each child to its element while this model is active and unbinds all
 * three otherwise. createValidator reads the children into a new Validator, and
 * setValidationValuesFromValidator writes a Validator back into the same three children.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.common.variables;

import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.Validator;

import org.w3c.dom.Element;

public class InputValidationModel extends AbstractModel {

	private static final String copyright =
		"(C) Copyright IBM Corporation 2009."; //$NON-NLS-1$

	public static final String LENGTH = "Length";
	public static final String VALID = "Valid";
	public static final String INVALID = "Invalid";
	
	public InputValidationModel() {
		super();
		// <Length>
		AbstractModel length = new LengthValidationModel();
		length.setOptional(true);
		addChild(LENGTH, length);
		// <Valid>
		AbstractModel valid = new ValidationValuesModel();
		valid.setOptional(true);
		addChild(VALID, valid);
		// <Invalid>
		AbstractModel invalid = new ValidationValuesModel();
		invalid.setOptional(true);
		addChild(INVALID, invalid);
	}
	
	protected void setupModel() {
		if (isActive()) {
			((LengthValidationModel) getChild(LENGTH)).setNodes(getNode(), //
					DOMHelper.getElement((Element) getNode(), LENGTH, true, false));
			((ValidationValuesModel) getChild(VALID)).setNodes(getNode(), //
					DOMHelper.getElement((Element) getNode(), VALID, true, false));
			((ValidationValuesModel) getChild(INVALID)).setNodes(getNode(), //
					DOMHelper.getElement((Element) getNode(), INVALID, true, false));
		} else {
			((LengthValidationModel) getChild(LENGTH)).setNodes(null, null);
			((ValidationValuesModel) getChild(VALID)).setNodes(null, null);
			((ValidationValuesModel) getChild(INVALID)).setNodes(null, null);
		}
	}

	public LengthValidationModel getLengthValidationModel()
	{
		return (LengthValidationModel) getChild(LENGTH);
	}

	public ValidationValuesModel getValidValuesModel()
	{
		return (ValidationValuesModel) getChild(VALID);
	}
	
	public ValidationValuesModel getInvalidValuesModel()
	{
		return (ValidationValuesModel) getChild(INVALID);
	}
	
	/**
	 * Each call returns a new Validator; children that are not attached add no rules to it.
	 */
	public Validator createValidator()
	{
		Validator validator = new Validator();

		this.getLengthValidationModel().contributeRulesToValidator(validator);
		this.getValidValuesModel().contributeRulesToValidator(validator, true);
		this.getInvalidValuesModel().contributeRulesToValidator(validator, false);
		
		return validator;
	}
	
	public void setValidationValuesFromValidator(Validator validator)
	{
		// A null validator leaves the children and their elements unchanged.
		if (validator != null) {
			this.getLengthValidationModel().setValidationValuesFromValidator(validator);
			this.getValidValuesModel().setValidationValuesFromValidator(validator, true);
			this.getInvalidValuesModel().setValidationValuesFromValidator(validator, false);		
		}
	}
	
}
