/*
 * Holds the descriptor model and the solution model in a map keyed by class name, so pages fetch
 * either one with BBP_MODEL or BBP_SOLUTION_MODEL. The descriptor model is the primary model
 * returned by getModel() and supplies the integration bus.
 */
package com.ibm.bbp.sdk.ui.bbpEditor;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.ui.extensionpoints.IEditorModelContext;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class BBPModelContext implements IEditorModelContext {

	/**
	 * The copyright
	 */
	private static final String copyright = "(C) Copyright IBM Corporation 2008."; //$NON-NLS-1$

	/**
	 * Keys are fully qualified class names, so callers must use these constants rather than
	 * literal strings to stay matched if a model class moves.
	 */
	public static final String BBP_MODEL = BBPModel.class.getName();
	public static final String BBP_SOLUTION_MODEL = BBPSolutionModel.class.getName();
	
	private Map<String, AbstractModel> modelMap;
	
	public BBPModelContext(BBPModel bbpModel, BBPSolutionModel bbpSolutionModel) {
		// Models are stored as given; HashMap accepts null values, so a null model makes a later
		// lookup return null instead of failing here.
		getModelMap().put(BBP_MODEL, bbpModel);		
		getModelMap().put(BBP_SOLUTION_MODEL, bbpSolutionModel);		
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.bbp.sdk.ui.extensionpoints.IEditorModelContext#getModel()
	 */
	public AbstractModel getModel() {
		return getModelMap().get(BBP_MODEL);
	}

	/* (non-Javadoc)
	 * @see com.ibm.bbp.sdk.ui.extensionpoints.IEditorModelContext#getModel(java.lang.String)
	 */
	public AbstractModel getModel(String id) {
		return  getModelMap().get(id);
	}

	/* (non-Javadoc)
	 * @see com.ibm.bbp.sdk.ui.extensionpoints.IEditorModelContext#getTopLevelModels()
	 */
	public Collection<AbstractModel> getTopLevelModels() {
		// Returns the map's live values view, so it reflects later puts made through getModelMap.
		Collection<AbstractModel> models = getModelMap().values();
		return models;
	}

	/* (non-Javadoc)
	 * @see com.ibm.bbp.sdk.ui.extensionpoints.IEditorModelContext#getBus()
	 */
	public ComponentIntegrationBus getBus() {
		// Throws a NullPointerException when the descriptor model stored under BBP_MODEL is null.
		return ((BBPModel) getModel()).getBus();
	}

	/**
	 * Map of models
	 * @return Map<String, AbstractModel>
	 */
	public Map<String, AbstractModel> getModelMap() {
		// Created on first use; the constructor reaches the map only through this getter, so the
		// field is never read while null.
		if (modelMap == null) {
			modelMap = new HashMap<String, AbstractModel>();
		}
		return modelMap;
	}
}
