/*
 * Models a solution component type element as a type child and a ContextsModel child. Context
 * queries and edits are passed through to that ContextsModel. setupModel binds both children to
 * their subelements when the model is active.
 */
package com.ibm.bbp.sdk.models.solution;

import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.common.ElementModel;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Model for a solution component type and its contexts.
 * 
 *
 */
public class SolutionComponentTypeModel extends AbstractModel {

	private static final String copyright = "(C) Copyright Example Vendor 2008.";
	
	public static final String CONTEXTS = "contexts";
	public static final String TYPE = "type";
	
	public SolutionComponentTypeModel() {
		super();
		AbstractModel aModel;
		
		aModel = new ElementModel();
		addChild(TYPE, aModel);
		
		aModel = new ContextsModel();
		addChild(CONTEXTS, aModel);
	}
	
	protected void setupModel() {
		if (isActive()) {
			// proceed as normal
		} else {
			// When inactive, both children are unbound from any node.
			getChild(TYPE).setNodes(null, null);
			getChild(CONTEXTS).setNodes(null, null);
			return;
		}
		
		getChild(TYPE).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), TYPE, true, true));
		getChild(CONTEXTS).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), CONTEXTS, true, true));
	}

	public ContextsModel getContextsModel() {
		return (ContextsModel)getChild(CONTEXTS);
	}
	
	public boolean hasContext(String contextName) {
		return getContextsModel().hasContext(contextName);
	}
	
	public String getType() {
		// The value is cast straight to String rather than converted with toString.
		return (String)getChild(TYPE).getValue();
	}
	
	public void setType(String type) {
		getChild(TYPE).setValue(type);
	}
	
	public List<String> getContexts() {
		return getContextsModel().getContextList();
	}
	
	public void addContext(String context) {
		getContextsModel().addContext(context);
	}
	
	public void removeContext(String context) {
		getContextsModel().removeContext(context);
	}
	
	public boolean hasAnyContexts() {
		return getContextsModel().hasAnyContexts();
	}
}
