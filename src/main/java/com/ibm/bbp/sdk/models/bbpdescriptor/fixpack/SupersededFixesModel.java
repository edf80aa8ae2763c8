/*
 * Keeps one ElementModel child under the "list" key for each Id element directly beneath this
 * model's node, in document order. setupModel drops the old list and rebuilds it from the DOM, and
 * addSupersedesModel appends a new Id element and its model. For export, modifyForExport saves
 * each Id's text and writes a version with OS_PLACEHOLDER replaced by the parent fix pack's OS
 * string. restoreToOriginalState writes the saved text back, so the two calls go in that order.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.fixpack;

import com.ibm.bbp.sdk.models.IModifiableForExport;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractListModel;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.common.ElementModel;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Handles a list of superseded fixes.
 */
public class SupersededFixesModel extends AbstractListModel implements IModifiableForExport {
	
	private static final String copyright = "(C) Copyright IBM Corporation 2008.";

	public static final String ID = "Id";

	@Override
	protected void setupModel() {
		// The list is cleared even when the model is inactive, so an inactive model exposes no
		// Ids.
		removeChildren("list");
		if (isActive()) {
			NodeList list = getNode().getChildNodes();

			for (int index = 0; index < list.getLength(); index++) {
				Node node = list.item(index);
				// Only direct children named exactly Id are taken; text nodes and other elements
				// are skipped.
				if (node.getNodeName().equals(ID)) {
					AbstractModel idModel = new ElementModel();
					addChild("list", idModel);
					idModel.setNodes(getNode(), node);
				}
			}
		}
	}

	public AbstractModel addSupersedesModel(String fixToSupersedes) {
		// The new Id element goes under this model's node with the given text, and its model is
		// appended to the end of the list.
		Element child = DOMHelper.createElement((Element) getNode(), ID, true);
		DOMHelper.setElementText(child, fixToSupersedes);
		AbstractModel idModel = new ElementModel();
		addChild("list", idModel);
		idModel.setNodes(getNode(), child);
		return idModel;
	}

	/**
	 * Holds each child's text as it was before modifyForExport, keyed by the child model; it is
	 * cleared at the start of each export.
	 */
	private Map<AbstractModel, String> realVersionMap = new HashMap<AbstractModel, String>();

	@Override
	public void modifyForExport() {
		realVersionMap.clear();
		Vector<AbstractModel> children = getChildren("list");
		for (AbstractModel abstractModel : children) {
			String version = (String) abstractModel.getValue();
			realVersionMap.put(abstractModel, version);
			// Example: text "7.1-OS_PLACEHOLDER" with an OS string "X" is written as "7.1-X".
			// Every occurrence is replaced, and the parent must be a FixPackModel or the cast
			// fails.
			DOMHelper.setElementText((Element) abstractModel.getNode(), version.replace("OS_PLACEHOLDER", ((FixPackModel)getParentModel()).getOsString()));
		}
	}

	public void restoreToOriginalState() {
		Vector<AbstractModel> children = getChildren("list");
		for (AbstractModel abstractModel : children) {
			// Reads the text saved by the last modifyForExport; only the DOM text is rewritten.
			String oldVersion = realVersionMap.get(abstractModel);
			DOMHelper.setElementText((Element) abstractModel.getNode(), oldVersion);
		}
	}
	
}
