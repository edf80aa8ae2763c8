/*
 * Keeps a list of child element models, one per "context" element directly under this model's DOM
 * node, and offers lookup, add and remove by context text. setupModel rebuilds the list from the
 * DOM, while addContext and removeContext change the DOM element and the list together so the two
 * stay matched.
 */
package com.ibm.bbp.sdk.models.solution;

import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractListModel;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.common.ElementModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ContextsModel extends AbstractListModel {

	private static final String copyright = "(C) Copyright Example Vendor 2008, 2009.";
	
	public static final String CONTEXT = "context";
	
	protected void setupModel() {
		// The list is cleared first so a repeated setup never keeps stale children, and an
		// inactive model ends with an empty list.
		removeChildren("list");
		if (isActive()) {
			// proceed as normal
		} else {
			return;
		}
		
		NodeList nl = getNode().getChildNodes();
		Node n;
		for (int i=0; i<nl.getLength(); i++) {
			n = nl.item(i);
			// Only direct children named context are taken; text nodes and other elements are
			// skipped.
			if (n.getNodeName().equals(CONTEXT)) {
				ElementModel eModel = new ElementModel();
				eModel.setOptional(true);
				addChild("list", eModel);
				eModel.setNodes(getNode(), n);
			}
		}
	}
	
	public boolean hasContext(String contextName) {
		boolean hasIt = false;
		if (getContextModelByName(contextName) != null) {
			hasIt = true;
		}
		return hasIt;
	}
	
	private AbstractModel getContextModelByName(String contextName) {
		AbstractModel contextModel = null;
		Vector<AbstractModel> models = getChildren("list");
		for (AbstractModel model : models) {
			// The first child whose value equals the name wins; null is returned when none match.
			if (model.getValue().equals(contextName)) {
				contextModel = model;
				break;
			}
		}
		return contextModel;
	}
	
	public void addContext(String contextName) {
		// Duplicate names are ignored, so a context added through this method appears at most
		// once.
		if (hasContext(contextName)) {
			// already has it - do nothing
			return;
		}
		
		ElementModel eModel = new ElementModel();
		eModel.setOptional(true);
		addChild("list", eModel);
		// Creates a new context element under this node and binds the new child to it before its
		// text is set.
		eModel.setNodes(getNode(), DOMHelper.createElement((Element)getNode(), CONTEXT, true));
		eModel.setValue(contextName);
	}
	
	public void removeContext(String contextName) {
		AbstractModel model = getContextModelByName(contextName);
		if (model != null) {
			// Detaches the DOM element as well as dropping the child, so the document loses the
			// context too.
			model.detachNode();
			removeChild("list", model);
		}
	}
	
	public void removeAllContexts() {
		Vector<AbstractModel> models = getChildren("list");
		int length = models.size();
		// Runs once per child counted at the start, each pass removing whichever child is first,
		// by its value.
		for (int i=0; i<length; i++) {
			AbstractModel model = models.get(0);
			removeContext((String)model.getValue());
		}
	}
	
	public boolean hasAnyContexts() {
		boolean has = false;
		Vector<AbstractModel> list = getChildren("list");
		if (list.size() > 0) {
			has = true;
		}
		return has;
	}
	
	public List<String> getContextList() {
		List<String> list = new ArrayList<String>();
		Vector<AbstractModel> models = getChildren("list");
		for (AbstractModel model : models) {
			// Each value is converted with toString, giving the context names in list order.
			list.add(model.getValue().toString());
		}
		return list;
	}
}
