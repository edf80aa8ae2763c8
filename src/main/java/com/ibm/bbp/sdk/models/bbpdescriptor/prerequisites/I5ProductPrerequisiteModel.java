/*
 * Models one i5 product prerequisite as three child models: a required ID element, an optional
 * release element and a list of options. setupModel binds each child to its same-named sub-element
 * of the current node when the model is active, and unbinds them otherwise. createNewPrereqModel
 * builds a standalone model on a new element tree and can fill it from another model through
 * copyModelValues, which also replaces the destination's options with the source's. getText turns
 * the ID, options and release into one display line.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.prerequisites;

import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.bbp.sdk.models.utils.ValidatorFactory;
import com.ibm.bbp.sdk.models.validator.RequiredFieldValidator;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.core.models.common.ElementModel;

import java.util.Vector;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class I5ProductPrerequisiteModel extends AbstractModel {
	private static final String copyright = "(C) Copyright Example Vendor 2008.";

	public static final String ID = "Id";
	public static final String RELEASE = "Release";
	public static final String OPTIONS = "Options";
	
	public static final String ID_SEPARATOR = "-";
	private static final String DISPLAY_PADDING = "   ";
	
	public I5ProductPrerequisiteModel() {
		AbstractModel model;
		
		model = new ElementModel();
		// The ID check first runs the required-field check. Only when that leaves the severity at
		// something other than -1 does it apply the i5 ID-with-dash validator, and on failure it
		// copies that validator's message and severity.
		model.setValidator(new RequiredFieldValidator(model) {
			Validator idValidator = ValidatorFactory.getI5IdWithDashValidator(true);
			
			protected boolean checkCustomValidation(String value) {
				boolean complete = super.checkCustomValidation(value);
					
				if (getSeverity() != -1) {
					complete = idValidator.validate(value);
					
					if (!complete) {
						setErrorMessage(idValidator.getErrorMessage());
						setSeverity(idValidator.getSeverity());
					}
				}
				return complete;
			}
		});
		addChild(ID, model);

		
		model = new ElementModel();
		model.setOptional(true);
		// The release accepts exactly "*OPSYS" after trimming, so "*OPSYSX" fails here;
		// Pattern.quote keeps the asterisk literal. Any other value must pass the VRM validator. A
		// failure reports the invalidI5OpsysVrm message with the VRM validator's severity.
		model.setValidator(new Validator() {
			Validator vrmValidator = ValidatorFactory.getI5VrmValidator(true);
			
			protected boolean checkCustomValidation(String value) {
				boolean complete = true;
				
				if (getSeverity() != -1) {
					complete = value.trim().matches(Pattern.quote("*OPSYS"));
					
					if (!complete) {
						complete = vrmValidator.validate(value);
						
						if (!complete) {
							setErrorMessage(BBPModelsPlugin.getResourceString("invalidI5OpsysVrm"));
							setSeverity(vrmValidator.getSeverity());
						}
					}
				}
				return complete;
			}
		});
		addChild(RELEASE, model);

		
		model = new I5ProductPrerequisitesOptionsModel();
		addChild(OPTIONS, model);
	}

	protected void setupModel() {
		if (isActive()) {
			// The same DOM node is used as the parent for all three children, so the ID, release
			// and options all live directly under this element.
			getChild(ID).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), ID, true, true));
			getChild(RELEASE).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), RELEASE, true, true));
			getChild(OPTIONS).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), OPTIONS, true, true));
		} else {
			// Passing null nodes detaches the children, so they hold no DOM while the model is
			// inactive.
			getChild(ID).setNodes(null, null);
			getChild(RELEASE).setNodes(null, null);
			getChild(OPTIONS).setNodes(null, null);
		}
	}
	
	public static I5ProductPrerequisiteModel createNewPrereqModel(I5ProductPrerequisiteModel oldModel, Document doc) {
		I5ProductPrerequisiteModel prereqModel = new I5ProductPrerequisiteModel();

		try {
			// The new model hangs off a Product element under a throwaway dummyparent element
			// created from doc. If anything throws, the exception is logged and the model is still
			// returned, possibly with no nodes bound.
			Element parent = DOMHelper.createElement(doc.createElement("parent"), "dummyparent", true);
			prereqModel.setNodes(parent, DOMHelper.createElement(parent, "Product", true));
			
			if (oldModel != null) {
				copyModelValues(oldModel, prereqModel);
			}
		} catch (Exception e) {
			BBPModelsPlugin.getDefault().logException(e);
		}
		
		return prereqModel;
	}

	/**
	 * Copy values from one model to another.
	 * 
	 * @param sourceModel
	 * @param destinationModel
	 */
	public static void copyModelValues(I5ProductPrerequisiteModel sourceModel, I5ProductPrerequisiteModel destinationModel) {
		// getId and getRelease trim their values, so the destination receives trimmed text.
		destinationModel.getIdModel().setValue(sourceModel.getId());
		destinationModel.getReleaseModel().setValue(sourceModel.getRelease());
		
		// Remove all current options.
		Vector<AbstractModel> children = destinationModel.getOptionsModel().getChildren("list");
		// Each option's node is detached before removeChildren drops the child models, because
		// once the list is emptied those children can no longer be reached.
		for (AbstractModel child : children) {
			child.detachNode();
		}
		
		destinationModel
				.getOptionsModel()
				.removeChildren("list");
		
		children = sourceModel.getOptionsModel().getChildren("list");
		// addOption skips values that hasOption already finds, and numbers are compared as
		// integers. Source options "01" and "1" therefore end up as a single option, "01".
		for (AbstractModel child : children) {
			destinationModel
					.getOptionsModel()
					.addOption(child.getValue().toString());
		}
	}

	
	public String getText() {
		String optionsText = "";
		
		Vector<AbstractModel> children = getChild(OPTIONS).getChildren("list");
		// Each value is followed by a comma (except the last) and then a space. For example,
		// options *BASE and 1 give "*BASE, 1 ", including the trailing space.
		for (int i = 0; i < children.size(); i++) {
			AbstractModel model = children.get(i);
			
			optionsText += model.getValue();
			if (i < (children.size() - 1)) {
				optionsText += ",";
			}
			
			optionsText += " ";
		}
		
		// The options part is added only when there is at least one option, and the release part
		// only when the release text is not blank. For example, ID 5761-SS1 with no options or
		// release gives productLabel + "5761SS1".
		return BBPModelsPlugin.getResourceString("productLabel") + getDisplayableId() +
			(optionsText.equals("") ? "" : DISPLAY_PADDING + BBPModelsPlugin.getResourceString("optionLabel") + optionsText) +
			(getChild(RELEASE).getText().trim().equalsIgnoreCase("") ? "" : DISPLAY_PADDING + BBPModelsPlugin.getResourceString("releaseLabel") + getChild(RELEASE).getText());
	}
	
	/**
	 * Return the ID. If it is not *OPSYS we will remove any dashes.
	 * 
	 * @return
	 */
	private String getDisplayableId() {
		String id = getChild(ID).getText();

		// Dashes are stripped only from IDs that do not start with *OPSYS. A plain "-" is literal
		// in a regex, so replaceAll removes every dash.
		if (!id.startsWith("*OPSYS")) {
			id = id.replaceAll(ID_SEPARATOR, "");
		}
		
		return id;
	}
	
	public String toString() {
		return getText();
	}
	
	
	/**
	 * Get the product ID.
	 * 
	 * @return
	 */
	public String getId() {
		// This throws a ClassCastException if the ID child's value is not a String.
		return ((String)getChild(ID).getValue()).trim();
	}

	
	/**
	 * Get the ID model.
	 * 
	 * @return
	 */
	public AbstractModel getIdModel() {
		return getChild(ID);
	}

	
	/**
	 * Get the options model.
	 * 
	 * @return
	 */
	public I5ProductPrerequisitesOptionsModel getOptionsModel() {
		// The cast holds because the constructor stores an I5ProductPrerequisitesOptionsModel
		// under OPTIONS.
		return (I5ProductPrerequisitesOptionsModel)getChild(OPTIONS);
	}

	
	/**
	 * Get the release model.
	 * 
	 * @return
	 */
	public AbstractModel getReleaseModel() {
		return getChild(RELEASE);
	}
	
	
	/**
	 * Get the release value.
	 * 
	 * @return
	 */
	public String getRelease() {
		return ((String)getChild(RELEASE).getValue()).trim();
	}
}
