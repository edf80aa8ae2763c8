/*
 * Maps the optional Min and Max elements of a length rule to the minimum and maximum length of a
 * Validator, in both directions.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.common.variables;

import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.core.models.common.ElementModel;

import org.w3c.dom.Element;

public class LengthValidationModel extends AbstractModel {

	private static final String copyright =
		"(C) Copyright IBM Corporation 2009."; //$NON-NLS-1$

	public static final String MIN = "Min";
	public static final String MAX = "Max";
	
	public LengthValidationModel() {
		super();
		// <Min>
		AbstractModel min = new ElementModel();
		min.setOptional(true);
		addChild(MIN, min);
		// <Max>
		AbstractModel max = new ElementModel();
		max.setOptional(true);
		addChild(MAX, max);
	}
	
	protected void setupModel() {
		if (isActive()) {
			((ElementModel) getChild(MIN)).setNodes(getNode(), //
					DOMHelper.getElement((Element) getNode(), MIN, true, false));
			((ElementModel) getChild(MAX)).setNodes(getNode(), //
					DOMHelper.getElement((Element) getNode(), MAX, true, false));
		} else {
			((ElementModel) getChild(MIN)).setNodes(null, null);
			((ElementModel) getChild(MAX)).setNodes(null, null);
		}
	}

	public String getMin() {
		return (String) getChild(MIN).getValue();
	}
	
	public String getMax() {
		return (String) getChild(MAX).getValue();
	}
	
	/**
	 * Nothing is set unless this model is attached, and each bound is set only when its own
	 * element is attached. Values are parsed in order, so with Min "3" and Max "x" the minimum 3
	 * is set before the parse of "x" fails and is logged, and the maximum stays unset.
	 */
	public void contributeRulesToValidator(Validator validator) {
		if (isAttached()) {
			try {
				if (getChild(MIN).isAttached()) validator.setMinimumLength(Integer.parseInt(getMin()));
				if (getChild(MAX).isAttached()) validator.setMaximumLength(Integer.parseInt(getMax()));
			} catch (NumberFormatException e) {
				BBPModelsPlugin.getDefault().logException(e);
			}
		}
	}
	
	/**
	 * The model and both elements are detached first, then each bound greater than zero
	 * re-attaches this model and its own element; a validator with minimum 0 and maximum 10 ends
	 * with only Max holding 10, and one with both at 0 leaves the whole length rule detached.
	 */
	public void setValidationValuesFromValidator(Validator validator)
	{
		detachNode(); // DomModel

		getChild(MIN).detachNode();
		getChild(MAX).detachNode();
		
		if (validator.getMinimumLength() > 0) {			
			attachNode(); // DomModel
			getChild(MIN).attachNode();
			getChild(MIN).setValue(validator.getMinimumLength());
		} 
		if (validator.getMaximumLength() > 0) {
			attachNode(); // DomModel
			getChild(MAX).attachNode();
			getChild(MAX).setValue(validator.getMaximumLength());
		} 

	}
	
}
