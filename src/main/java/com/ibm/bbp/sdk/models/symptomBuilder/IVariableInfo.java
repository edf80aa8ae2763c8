/*
 * Lets callers read variable strings and models and set or query their validity.
 */
package com.ibm.bbp.sdk.models.symptomBuilder;

import java.util.ArrayList;

public interface IVariableInfo {
	ArrayList<String> getVariableStrings();
	void setVariablesAreValid(boolean areValid); 
	boolean areVariablesValid();
	ArrayList<Object> getModels();
}
