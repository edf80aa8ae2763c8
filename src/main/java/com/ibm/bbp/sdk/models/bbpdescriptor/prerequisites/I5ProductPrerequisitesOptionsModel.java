package com.ibm.bbp.sdk.models.bbpdescriptor.prerequisites;

import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractListModel;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.core.models.common.ElementModel;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class I5ProductPrerequisitesOptionsModel extends AbstractListModel {
	private static final String copyright = "(C) Copyright Example Vendor 2008.";
	
	public static final String OPTION = "Option";

	/**
	 * Index 0 is "*BASE", and indexes 1 to 99 hold "1" to "99".
	 */
	public static final String[] VALID_OPTIONS = new String[100];
	
	static {
		VALID_OPTIONS[0] = "*BASE";
		
		for (int i = 1; i <= 99; i++) {
			VALID_OPTIONS[i] = Integer.toString(i);
		}
	}
	

	public I5ProductPrerequisitesOptionsModel() {
		setValidator(new Validator() {
			public boolean validate(String originalValue) {
				// Errors are cleared first so that errors from an earlier validation do not
				// outlive this one.
				I5ProductPrerequisitesOptionsModel.this.clearErrors();
				
				return super.validate(originalValue);
			}
		});
	}
	
	
	protected void setupModel() {
		// The list is rebuilt from scratch on every setup. Only direct child nodes named Option
		// become entries.
		removeChildren("list");
	
		if (isActive()) {
			NodeList nodeList = getNode().getChildNodes();
			
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				
				if (node.getNodeName().equals(OPTION)) {
					AbstractModel model = new ElementModel();
					addChild("list", model);
					model.setNodes(getNode(), node);
				}
			}
		}
	}

	
	/**
	 * Add an option to the list.
	 * 
	 * @param option
	 */
	public void addOption(String option) {
		// Duplicates are ignored silently, using the same comparison as getOptionModel.
		if (!hasOption(option)) {
			Element newElement = DOMHelper.createElement((Element)getNode(), OPTION, true);

			DOMHelper.setElementText(newElement, option);

			ElementModel newModel = new ElementModel();
			addChild("list", newModel);
			newModel.setNodes(getNode(), newElement);

			handleAdd();
		}
	}

	
	/**
	 * Remove the option from the model. If it does not exist, nothing happens.
	 * 
	 * @param option
	 */
	public void removeOption(String option) {
		AbstractModel gonner = getOptionModel(option);
		
		if (gonner != null) {
			handleRemove(gonner);
		}
	}
	
	
	/**
	 * Check to see if the option value is already present in the model.
	 * 
	 * @param option
	 * @return
	 */
	public boolean hasOption(String option) {
		if (getOptionModel(option) != null)
			return true;
		
		return false;
	}

	
	/**
	 * Get the child model whose text is the option.
	 * 
	 * @param option
	 * @return
	 */
	private AbstractModel getOptionModel(String option) {
		AbstractModel model = null;
		
		Vector<AbstractModel> children = getChildren("list");
		for (AbstractModel child : children) {
			String modelValue = child.getValue().toString().trim();

			// Numeric text is compared by value, so "007" matches "7". The model value is trimmed
			// but option is not. Once option parses, it stays normalized for the remaining
			// children.
			try { // Number may have leading 0's, so let's convert.
				option = Integer.toString(Integer.parseInt(option));
				modelValue = Integer.toString(Integer.parseInt(modelValue));
			} catch (Exception e) {
				// Ignore - it's not a number.
			}
			
			if (modelValue.equals(option)) {
				model = child;
				break;
			}
		}
		return model;
	}
}
