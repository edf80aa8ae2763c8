/*
 * Represents one set of value rules, either the allowed or the forbidden side of an input check,
 * as a Characters element plus four lists of Prefix, Suffix, Substring and Value entries. Each
 * list is an anonymous ValidationElementListModel that copies its entry texts into the matching
 * Validator array, choosing the valid or invalid setter by a boolean, and rebuilds its entries
 * from that array on the way back. contributeRulesToValidator and setValidationValuesFromValidator
 * handle Characters first and then delegate to the four lists in the same order, while setupModel
 * binds every child to its element by name.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.common.variables;

import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.core.models.common.ElementModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ValidationValuesModel extends AbstractModel {

	private static final String copyright =
		"(C) Copyright IBM Corporation 2009."; //$NON-NLS-1$

	/**
	 * Element names of the five children; each is also the key under which its child model is
	 * stored.
	 */
	public static final String CHARACTERS = "Characters";
	public static final String PREFIXES = "Prefixes";
	public static final String SUFFIXES = "Suffixes";
	public static final String SUBSTRINGS = "Substrings";
	public static final String VALUES = "Values";
	
	/**
	 * Names of the entry elements inside each list, passed to ValidationElementListModel so its
	 * setupModel and addChild match and create them.
	 */
	public static final String CHILD_PREFIX = "Prefix";
	public static final String CHILD_SUFFIX = "Suffix";
	public static final String CHILD_SUBSTRING = "Substring";
	public static final String CHILD_VALUE = "Value";
	
	public ValidationValuesModel() {
		super();
		// <Characters>
		AbstractModel characters = new ElementModel();
		characters.setOptional(true);
		addChild(CHARACTERS, characters);
		// <Prefixes>
		AbstractModel prefixes = new ValidationElementListModel(
				CHILD_PREFIX) {
				@Override
				public void contributeRulesToValidator(Validator validator, boolean valid) {
					if (isAttached()) {
						Vector<AbstractModel> prefixes = this.getChildren("list"); //$NON-NLS-1$
						List<String> prefixList = new ArrayList<String>();
						for (AbstractModel prefixModel : prefixes)
						{
							prefixList.add((String) prefixModel.getValue());
						}
						if (valid) validator.setValidPrefixes(prefixList.toArray(new String[0]));
						else validator.setInvalidPrefixes(prefixList.toArray(new String[0]));
					}
				}
				@Override
				public void setValidationValuesFromValidator(Validator validator,
						boolean valid) {
					this.removeChildren("list");
					this.detachNode();
					ValidationValuesModel.this.removeChildNodes(getNode());
					if (valid)
					{
						if (validator.getValidPrefixes() != null){
							// The enclosing model was detached at the start of its own
							// setValidationValuesFromValidator, so a list with data re-attaches it
							// even when Characters is null.
							ValidationValuesModel.this.attachNode();
							this.attachNode();
							for (String prefix : validator.getValidPrefixes()){
								this.addChild(prefix);
							}
						}
					} else {
						if (validator.getInvalidPrefixes() != null) {
							ValidationValuesModel.this.attachNode();
							this.attachNode();
							for (String prefix : validator.getInvalidPrefixes()){
								this.addChild(prefix);
							}
						}
					}
				}
			};
		prefixes.setOptional(true);
		addChild(PREFIXES, prefixes);
		// <Suffixes>
		AbstractModel suffixes = new ValidationElementListModel(
				CHILD_SUFFIX) {
				@Override
				public void contributeRulesToValidator(Validator validator, boolean valid) {
					if (isAttached()) {
						Vector<AbstractModel> suffixes = this.getChildren("list"); //$NON-NLS-1$
						List<String> suffixList = new ArrayList<String>();
						for (AbstractModel suffixModel : suffixes)
						{
							suffixList.add((String) suffixModel.getValue());
						}
						if (valid) validator.setValidSuffixes(suffixList.toArray(new String[0]));
						else validator.setInvalidSuffixes(suffixList.toArray(new String[0]));
					}
				}
				@Override
				public void setValidationValuesFromValidator(Validator validator,
						boolean valid) {
					this.removeChildren("list");
					this.detachNode();
					ValidationValuesModel.this.removeChildNodes(getNode());
					if (valid)
					{
						if (validator.getValidSuffixes() != null){
							ValidationValuesModel.this.attachNode();
							this.attachNode();
							for (String suffix : validator.getValidSuffixes()){
								this.addChild(suffix);
							}
						}
					} else {
						if (validator.getInvalidSuffixes() != null) {
							ValidationValuesModel.this.attachNode();
							this.attachNode();
							for (String suffix : validator.getInvalidSuffixes()){
								this.addChild(suffix);
							}
						}
					}
				}
			};
		suffixes.setOptional(true);
		addChild(SUFFIXES, suffixes);
		// <Substrings>
		AbstractModel substrings = new ValidationElementListModel(
				CHILD_SUBSTRING) {
				@Override
				public void contributeRulesToValidator(Validator validator, boolean valid) {
					if (isAttached()) {
						Vector<AbstractModel> substrings = this.getChildren("list"); //$NON-NLS-1$
						List<String> substringList = new ArrayList<String>();
						for (AbstractModel substringModel : substrings)
						{
							substringList.add((String) substringModel.getValue());
						}
						if (valid) validator.setValidSubstrings(substringList.toArray(new String[0]));
						else validator.setInvalidSubstrings(substringList.toArray(new String[0]));
					}
				}
				@Override
				public void setValidationValuesFromValidator(Validator validator,
						boolean valid) {
					this.removeChildren("list");
					this.detachNode();
					ValidationValuesModel.this.removeChildNodes(getNode());
					if (valid)
					{
						if (validator.getValidSubstrings() != null){
							ValidationValuesModel.this.attachNode();
							this.attachNode();
							for (String substring : validator.getValidSubstrings()){
								this.addChild(substring);
							}
						}
					} else {
						if (validator.getInvalidSubstrings() != null) {
							ValidationValuesModel.this.attachNode();
							this.attachNode();
							for (String substring : validator.getInvalidSubstrings()){
								this.addChild(substring);
							}
						}
					}
				}
			};
		substrings.setOptional(true);
		addChild(SUBSTRINGS, substrings);
		// <Values>
		AbstractModel values = new ValidationElementListModel(
				CHILD_VALUE) {
				@Override
				public void contributeRulesToValidator(Validator validator, boolean valid) {
					if (isAttached()) {
						Vector<AbstractModel> values = this.getChildren("list"); //$NON-NLS-1$
						List<String> valueList = new ArrayList<String>();
						for (AbstractModel valueModel : values)
						{
							valueList.add((String) valueModel.getValue());
						}
						if (valid) validator.setValidValues(valueList.toArray(new String[0]));
						else validator.setInvalidValues(valueList.toArray(new String[0]));
					}
				}
				@Override
				public void setValidationValuesFromValidator(Validator validator,
						boolean valid) {
					this.removeChildren("list");
					this.detachNode();
					ValidationValuesModel.this.removeChildNodes(getNode());
					if (valid)
					{
						if (validator.getValidValues() != null){
							ValidationValuesModel.this.attachNode();
							this.attachNode();
							for (String value : validator.getValidValues()){
								this.addChild(value);
							}
						}
					} else {
						if (validator.getInvalidValues() != null) {
							ValidationValuesModel.this.attachNode();
							this.attachNode();
							for (String value : validator.getInvalidValues()){
								this.addChild(value);
							}
						}
					}
				}
			};
		values.setOptional(true);
		addChild(VALUES, values);
	}
	
	/**
	 * While active, each child is bound to the element of its own name below this model's node;
	 * otherwise all five are given null nodes so none remains bound.
	 */
	protected void setupModel() {
		if (isActive()) {
			((ElementModel) getChild(CHARACTERS)).setNodes(getNode(), //
					DOMHelper.getElement((Element) getNode(), CHARACTERS, true, false));
			((ValidationElementListModel) getChild(PREFIXES)).setNodes(getNode(), //
					DOMHelper.getElement((Element) getNode(), PREFIXES, true, false));
			((ValidationElementListModel) getChild(SUFFIXES)).setNodes(getNode(), //
					DOMHelper.getElement((Element) getNode(), SUFFIXES, true, false));
			((ValidationElementListModel) getChild(SUBSTRINGS)).setNodes(getNode(), //
					DOMHelper.getElement((Element) getNode(), SUBSTRINGS, true, false));
			((ValidationElementListModel) getChild(VALUES)).setNodes(getNode(), //
					DOMHelper.getElement((Element) getNode(), VALUES, true, false));
		} else {
			((ElementModel) getChild(CHARACTERS)).setNodes(null, null);
			((ValidationElementListModel) getChild(PREFIXES)).setNodes(null, null);
			((ValidationElementListModel) getChild(SUFFIXES)).setNodes(null, null);
			((ValidationElementListModel) getChild(SUBSTRINGS)).setNodes(null, null);
			((ValidationElementListModel) getChild(VALUES)).setNodes(null, null);
		}
	}
	
	/**
	 * Adds nothing when this model is detached. Characters is copied only when its own element is
	 * attached, and each list then applies its own attached check, so one call with valid true
	 * fills only valid-side setters.
	 */
	public void contributeRulesToValidator(Validator validator, boolean valid) {
		if (isAttached()) {
			if (getCharactersModel().isAttached()) {
				if (valid) validator.setValidCharacters((String) getCharactersModel().getValue());
				else validator.setInvalidCharacters((String) getCharactersModel().getValue());
			}

			getPrefixesModel().contributeRulesToValidator(validator, valid);
			getSuffixesModel().contributeRulesToValidator(validator, valid);
			getSubstringsModel().contributeRulesToValidator(validator, valid);
			getValuesModel().contributeRulesToValidator(validator, valid);
		}
	}

	/**
	 * The validator must not be null; InputValidationModel checks that before calling. The model
	 * and Characters are detached first, and Characters or any list holding a non-null array
	 * re-attaches this model, so it ends detached only when every array the chosen side reads is
	 * null. For example, with valid false and only invalid characters "@#" set, Characters holds
	 * "@#" and the four lists stay detached.
	 */
	public void setValidationValuesFromValidator(Validator validator, boolean valid)
	{
		detachNode(); // DomModel
		getCharactersModel().detachNode();
		if (valid)
		{
			if (validator.getValidCharacters() != null) {
				attachNode(); // DOMModel
				getCharactersModel().attachNode();
				getCharactersModel().setValue(validator.getValidCharacters());
			}
		} else {
			if (validator.getInvalidCharacters() != null) {
				attachNode(); // DOMModel
				getCharactersModel().attachNode();
				getCharactersModel().setValue(validator.getInvalidCharacters());
			}
		}
		getPrefixesModel().setValidationValuesFromValidator(validator, valid);
		getSuffixesModel().setValidationValuesFromValidator(validator, valid);
		getSubstringsModel().setValidationValuesFromValidator(validator, valid);
		getValuesModel().setValidationValuesFromValidator(validator, valid);
	}
	
	// removes all child nodes of the given node; the list is live, so the
	// first item is removed each time
	private void removeChildNodes(Node node)
	{
		NodeList children = node.getChildNodes();
		// Reading the length once keeps the loop count fixed while the live list shrinks; with
		// three children, item(0) is removed three times.
		int size = children.getLength();
		for (int i =0; i< size; i++)
		{
			node.removeChild(children.item(0));
		}
	}
	
	/**
	 * Returned uncast because Characters is a plain ElementModel whose value the methods of this
	 * class read as a String.
	 */
	public AbstractModel getCharactersModel()
	{
		return getChild(CHARACTERS);
	}

	/**
	 * The four list getters cast to ValidationElementListModel, which each anonymous list child
	 * extends, so callers reach its valid/invalid conversion methods.
	 */
	public ValidationElementListModel getPrefixesModel()
	{
		return (ValidationElementListModel) getChild(PREFIXES);
	}
	
	public ValidationElementListModel getSuffixesModel()
	{
		return (ValidationElementListModel) getChild(SUFFIXES);
	}

	public ValidationElementListModel getSubstringsModel()
	{
		return (ValidationElementListModel) getChild(SUBSTRINGS);
	}

	public ValidationElementListModel getValuesModel()
	{
		return (ValidationElementListModel) getChild(VALUES);
	}

}
