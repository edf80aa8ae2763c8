package com.ibm.bbp.sdk.models.bbpdescriptor.prerequisites;

import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.bbp.sdk.models.utils.ValidatorFactory;
import com.ibm.bbp.sdk.models.validator.RequiredFieldValidator;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractListModel;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.core.models.common.ElementModel;
import com.ibm.eec.fef.core.models.events.ContentChangeEvent;
import com.ibm.eec.fef.core.models.events.IContentChangeListener;
import com.ibm.jsdt.eclipse.main.ConstantStrings;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Model of one i5 fix prerequisite. The fix type decides which of the other children are attached
 * and required; see updateRequiredness.
 */
public class I5FixPrerequisiteModel extends AbstractModel {

	@SuppressWarnings("unused")
	private static final String copyright = "(C) Copyright Example Vendor 2008.";

	public static final String FIX_TYPE = "FixType";
	public static final String ID = "Id";
	public static final String LEVEL = "Level";
	public static final String PRODUCT_ID = "ProductId";
	public static final String VRM = "VRM";
	public static final String OPTION = "Option";

	public static final String GROUP_TYPE = "GROUP";
	public static final String SINGLE_TYPE = "SINGLE";
	public static final String CUMULATIVE_TYPE = "CUMULATIVE";

	public static final int FIX_LEVEL_MINIMUM = 1;
	public static final int FIX_LEVEL_MAXIMUM = 9999;

	private I5ProductPrerequisitesModel productPrerequisitesModel;

	// Constant used to display this model 
	private static final String DISPLAY_PADDING = "   ";
	
	/**
	 * Stored before the children are built, because the Product ID validator reads the product
	 * list each time it validates.
	 */
	public I5FixPrerequisiteModel(I5ProductPrerequisitesModel productPrerequisitesModel) {
		setProductPrerequisitesModel(productPrerequisitesModel);
		AbstractModel model;

		model = new ElementModel();
		model.setValidator(new Validator() {
			{
				setValidValues(new String[] {GROUP_TYPE, SINGLE_TYPE, CUMULATIVE_TYPE});
			}		
		});
		addChild(FIX_TYPE, model);
		// Any change to the fix type recomputes which fields are attached and required.
		getChild(FIX_TYPE).addContentChangeListener(new IContentChangeListener(){
			public void handleContentChange(ContentChangeEvent event) {
				updateRequiredness();
			}});
		
		model = new ElementModel();
		model.setValidator(new Validator() {
			Validator singleFixValidator = ValidatorFactory.getI5IdValidator(true);
			Validator cumulativeFixValidator = ValidatorFactory.getI5CumulativeFixIdValidator(true);

			@Override
			protected boolean checkCustomValidation(String value) {
				boolean valid = true;

				setErrorMessage(null);
				setSeverity(1);

				Validator validator = null;
				// SINGLE and CUMULATIVE ids each get their own format check. For GROUP or any
				// other type, no validator is chosen and every value passes.
				if (getFixType().equals(SINGLE_TYPE)) {
					validator = singleFixValidator;
				} else if (getFixType().equals(CUMULATIVE_TYPE)) {
					validator = cumulativeFixValidator;
				}

				if (validator != null) {
					valid = validator.validate(value);
					if (!valid) {
						setErrorMessage(validator.getErrorMessage());
					}
				}

				return valid;
			}
		});
		addChild(ID, model);

		model = new ElementModel();
		model.setValidator(new RequiredFieldValidator(model) {
			{
				setMinimumValue(FIX_LEVEL_MINIMUM);
				setMaximumValue(FIX_LEVEL_MAXIMUM);
				setValidCharacters(ConstantStrings.NUMERIC);
			}

			@Override
			protected boolean checkCustomValidation(String value) {
				boolean complete = super.checkCustomValidation(value);
				// The integer check only runs when the required-field check did not report
				// severity -1. A parse failure changes only the message; the return value stays
				// the base result.
				if (getSeverity() != -1) {
					setSeverity(1);
					try {
						// This also fails for values beyond int range, such as "99999999999".
						Integer.parseInt(value);
					} catch (NumberFormatException e) {
						setErrorMessage(BBPModelsPlugin.getResourceString("invalidI5FixLevel"));
					}
				}
				return complete;
			};
		});

		addChild(LEVEL, model);

		model = new ElementModel();
		model.setValidator(new Validator() {
			Validator validator = ValidatorFactory.getI5IdValidator(true);

			@Override
			protected boolean checkCustomValidation(String value) {
				setErrorMessage(null);
				setSeverity(1);

				boolean valid = validator.validate(value);

				setErrorMessage(validator.getErrorMessage());
				setSeverity(validator.getSeverity());

				// A well-formed product id must also equal the id of a valid product prerequisite
				// with its hyphens removed. For example, a product id "1234-ABC" matches
				// "1234ABC".
				if (valid && validator.getSeverity() != -1) {
					Vector<I5ProductPrerequisiteModel> productModels = getProductPrerequisitesModel().getChildren(
							AbstractListModel.LIST);
					boolean foundMatch = false;
					for (I5ProductPrerequisiteModel model : productModels) {
						// Invalid product entries cannot satisfy the match.
						if (!model.isValid()) {
							continue;
						}
						String id = model.getId();
						id = id.replaceAll("-", "");
						if (id.equals(value)) {
							foundMatch = true;
							break;
						}
					}

					// No match only lowers this to a severity 0 warning; the field still counts as
					// valid.
					if (!foundMatch) {
						setErrorMessage(BBPModelsPlugin.getResourceString("i5ProductPrereqWarning", new String[] {value}));
						setSeverity(0);
					}
				} 
				return valid;
			}
		});
		addChild(PRODUCT_ID, model);

		
		model = new ElementModel();
		model.setValidator(ValidatorFactory.getI5VrmValidator(true));
		addChild(VRM, model);

		model = new ElementModel();
		addChild(OPTION, model);
	}
	
	
	/**
	 * Attaches or detaches the child nodes and sets their optionality based on the fix type.
	 * 
	 */
	public void updateRequiredness() {
		// Nothing changes while the model is inactive.
		if(isActive()) {
			String type = getFixType();
			// GROUP requires Level, ProductId, VRM and Id and drops Option. SINGLE requires
			// ProductId, Option, VRM and Id and drops Level. CUMULATIVE requires only Id. A blank
			// or unknown type detaches everything.
			if (type.equals(GROUP_TYPE)) {
				getChild(LEVEL).attachNode();
				getChild(PRODUCT_ID).attachNode();
				getChild(VRM).attachNode();
				getChild(ID).attachNode();
				
				getChild(LEVEL).setOptional(false);
				getChild(PRODUCT_ID).setOptional(false);
				getChild(VRM).setOptional(false);
				getChild(ID).setOptional(false);
				
				getChild(OPTION).detachNode();
				getChild(OPTION).setOptional(true);
			} else if (type.equals(SINGLE_TYPE)) {
				getChild(PRODUCT_ID).attachNode();
				getChild(OPTION).attachNode();
				getChild(VRM).attachNode();
				getChild(ID).attachNode();
				
				getChild(PRODUCT_ID).setOptional(false);
				getChild(OPTION).setOptional(false);
				getChild(VRM).setOptional(false);
				getChild(ID).setOptional(false);
				
				getChild(LEVEL).detachNode();
				getChild(LEVEL).setOptional(true);
			} else if (type.equals(CUMULATIVE_TYPE)) {
				getChild(ID).attachNode();
				getChild(ID).setOptional(false);
				
				getChild(LEVEL).detachNode();
				getChild(PRODUCT_ID).detachNode();
				getChild(OPTION).detachNode();
				getChild(VRM).detachNode();
				
				getChild(LEVEL).setOptional(true);
				getChild(PRODUCT_ID).setOptional(true);
				getChild(OPTION).setOptional(true);
				getChild(VRM).setOptional(true);
				
			} else {
				getChild(LEVEL).detachNode();
				getChild(PRODUCT_ID).detachNode();
				getChild(OPTION).detachNode();
				getChild(VRM).detachNode();
				getChild(ID).detachNode();
				
				getChild(LEVEL).setOptional(true);
				getChild(PRODUCT_ID).setOptional(true);
				getChild(OPTION).setOptional(true);
				getChild(VRM).setOptional(true);
				getChild(ID).setOptional(true);
			}
		}
	}


	@Override
	protected void setupModel() {
		if (isActive()) {
			// FixType and Id are fetched with different flags from the other four fields;
			// updateRequiredness then attaches or detaches those four according to the type.
			getChild(FIX_TYPE).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), FIX_TYPE, true, true));
			getChild(ID).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), ID, true, true));
			getChild(VRM).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), VRM, true, false));
			getChild(LEVEL).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), LEVEL, true, false));
			getChild(PRODUCT_ID).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), PRODUCT_ID, true, false));
			getChild(OPTION).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), OPTION, true, false));
			// Must run after every child has its nodes, since it attaches and detaches those
			// nodes.
			updateRequiredness();
		} else {
			getChild(FIX_TYPE).setNodes(null, null);
			getChild(ID).setNodes(null, null);
			getChild(VRM).setNodes(null, null);
			getChild(LEVEL).setNodes(null, null);
			getChild(PRODUCT_ID).setNodes(null, null);
			getChild(OPTION).setNodes(null, null);
		}
	}

	/**
	 * Creates a new I5FixPrerequisiteModel that is independent of the DOM of the BBPModel and copies values from oldModel to the new model.
	 * 
	 * @param oldModel the old I5FixPrerequisiteModel to copy values from
	 * @return a new I5FixPrerequisiteModel that is independent of the DOM of the BBP model
	 */
	public static I5FixPrerequisiteModel createNewPrereqModel(I5FixPrerequisiteModel oldModel,
			I5ProductPrerequisitesModel productPrerequisitesModel, Document doc) {
		I5FixPrerequisiteModel prereqModel = new I5FixPrerequisiteModel(productPrerequisitesModel);
		try {
			// The holder elements are created in doc but never attached to it, so the new model
			// stays outside the BBP model's DOM.
			Element dummy = doc.createElement("parent");
			Element parent = DOMHelper.createElement(dummy, "dummyparent", true);
			Element fixPrereq = DOMHelper.createElement(parent, I5FixPrerequisitesModel.FIX, true);
			prereqModel.setNodes(parent, fixPrereq);

			if (oldModel != null) {
				// A null oldModel yields a model with all fields blank.
				copyModelValues(oldModel, prereqModel);
			}
		} catch (Exception e) {
			// Failures are only logged; the model is still returned, possibly without nodes.
			BBPModelsPlugin.getDefault().logException(e);
		}
		return prereqModel;
	}
	
	/**
	 * Copies the value in the leaf nodes from one model to another
	 * @param sourceModel The I5FixPrerequisiteModel coming from
	 * @param destinationModel The I5FixPrerequisiteModel coming to
	 */
	public static void copyModelValues(I5FixPrerequisiteModel sourceModel, I5FixPrerequisiteModel destinationModel) {
		// Fix type is copied first, so requiredness driven by its change listener can follow it
		// before the other fields are set.
		destinationModel.getFixTypeModel().setValue(sourceModel.getFixTypeModel().getValue());
		destinationModel.getIdModel().setValue(sourceModel.getIdModel().getValue());
		destinationModel.getLevelModel().setValue(sourceModel.getLevelModel().getValue());
		destinationModel.getProductIdModel().setValue(sourceModel.getProductIdModel().getValue());
		destinationModel.getOptionModel().setValue(sourceModel.getOptionModel().getValue());
		destinationModel.getVrmModel().setValue(sourceModel.getVrmModel().getValue());
	}
	
	
	// Accessors

	/**
	 * Returns the fixType of this model
	 * @return the fixType of this model
	 */
	public String getFixType() {
		// The value is trimmed, so a padded type still matches the constants. A blank type matches
		// none of them.
		return ((String)getFixTypeModel().getValue()).trim();
	}
	
	
	/**
	 * Returns the fix id of this model
	 * @return the fix id of this model
	 */
	public String getFixId() {
		return ((String) getIdModel().getValue()).trim();
	}
	
	
	/**
	 * Returns the level of this model
	 * @return the level of this model
	 */
	public String getLevel() {
		return ((String) getLevelModel().getValue()).trim();
	}
	
	/**
	 * Returns the productId of this model
	 * @return productId of this model
	 */
	public String getProductId() {
		return ((String) getProductIdModel().getValue()).trim();
	}

	/**
	 * Returns the options string of this model
	 * @return options string of this model
	 */
	public String getOption() {
		return ((String) getOptionModel().getValue()).trim();
	}
	
	/**
	 * Returns the VRM of this model
	 * @return the VRM of this model
	 */
	public String getVrm() {
		return ((String) getVrmModel().getValue()).trim();
	}
	
	// Models only

	/**
	 * Returns the type of this model
	 * @return type of this model
	 */
	public AbstractModel getFixTypeModel() {
		return getChild(FIX_TYPE);
	}
	
	/**
	 * Gets i5 fix id model
	 * 
	 * @return i5 fix Id model
	 */
	public AbstractModel getIdModel() {
		return getChild(ID);
	}
	
	/**
	 * Gets i5 fix vrm model
	 * 
	 * @return i5 vrm model
	 */
	public AbstractModel getVrmModel() {
		return getChild(VRM);
	}

	/**
	 * Gets i5 fix level model
	 * 
	 * @return i5 level model
	 */
	public AbstractModel getLevelModel() {
		return getChild(LEVEL);
	}
	
	/**
	 * Gets i5 fix product id model
	 * 
	 * @return i5 product id model
	 */
	public AbstractModel getProductIdModel() {
		return getChild(PRODUCT_ID);
	}
	
	/**
	 * Gets i5 fix option model
	 * 
	 * @return i5 option model
	 */
	public AbstractModel getOptionModel() {
		return getChild(OPTION);
	}
	
	

	/**
	 * Returns the display text of this model which is the type, id, product, level, option and release values
	 * 
	 * @return the display text of this model
	 */
	public String toString(){
		return getText();
	}

	public String getText() {
		// Type and Id are always shown; the other fields appear only while attached, so the text
		// follows the fix type. Parts are separated by three spaces.
		return BBPModelsPlugin.getResourceString("typeLabel") + getDisplayableType() +
		DISPLAY_PADDING + BBPModelsPlugin.getResourceString("idLabel") + getIdModel().getText() +

		// Product ID
		(getProductIdModel().isAttached() ? DISPLAY_PADDING + BBPModelsPlugin.getResourceString("productLabel") + getProductId() : "") +

		// Level
		(getLevelModel().isAttached() ? DISPLAY_PADDING + BBPModelsPlugin.getResourceString("levelLabel") + getLevel() : "") +

		// Option
		(getOptionModel().isAttached() ? DISPLAY_PADDING + BBPModelsPlugin.getResourceString("optionLabel") + getOption() : "") +
				

		// Release
		(getVrmModel().isAttached() ? DISPLAY_PADDING + BBPModelsPlugin.getResourceString("releaseLabel") + getVrm() : "");
	} 
	
	private String getDisplayableType() {
		String displayName = "";
		if (getFixType().equals(GROUP_TYPE)) {
			displayName = BBPModelsPlugin.getResourceString("ptfGroup");
		} else if (getFixType().equals(CUMULATIVE_TYPE)) {
			displayName = BBPModelsPlugin.getResourceString("cumulativeFix");
		} else if (getFixType().equals(SINGLE_TYPE)) {
			displayName = BBPModelsPlugin.getResourceString("singlePtf");
		}
		// Empty for a blank or unknown fix type.
		return displayName;
	}

	private I5ProductPrerequisitesModel getProductPrerequisitesModel() {
		return productPrerequisitesModel;
	}

	private void setProductPrerequisitesModel(I5ProductPrerequisitesModel productPrerequisitesModel) {
		this.productPrerequisitesModel = productPrerequisitesModel;
	}
}
