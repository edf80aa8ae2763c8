package com.ibm.bbp.sdk.models.bbpdescriptor.clients.externalserverapplications;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.RichClientModel;
import com.ibm.eec.fef.core.models.AbstractListModel;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * List model holding one ExternalServerApplicationOsModel per OS child element. All of them share
 * the topmost bbpModel.
 */
public class ExternalServerApplicationSupportedOsModel extends AbstractListModel {

	public static final String copyright = "(C) Copyright IBM Corporation 2009.";

	public static final String OS = "OS";
	public static final String WINDOWS = "Windows";
	public static final String LINUX = "Linux";
	public static final String BSD = "BSD";
	public static final String AIX = "AIX";
	public static final String IBM_I = "IBMi";
	public static final String SOLARIS = "Solaris";
	public static final String MAC_OS = "MacOS";
	public static final String HPUX = "HPUX";
	public static final String OTHER = "Other";

	// If adding a new family name, important to update this list:
	public static final String[] FAMILY_LIST = { WINDOWS, LINUX, BSD, AIX,
			IBM_I, SOLARIS, MAC_OS, HPUX, OTHER };

	// ////////////////////////////////////////////////////////////////////////
	// PRIVATE DATA
	// ////////////////////////////////////////////////////////////////////////
	private BBPModel bbpModel; // Private data member that points to the topmost
								// bbpModel.

	/**
	 * Constructor
	 * 
	 * @param bbpModel
	 */
	public ExternalServerApplicationSupportedOsModel(BBPModel bbpModel) {
		this.bbpModel = bbpModel;
	}

	/*
	 * Overload of AbstractModel's setupModel
	 * 
	 * @see com.ibm.eec.fef.core.models.AbstractModel#setupModel()
	 */
	@Override
	protected void setupModel() {
		ExternalServerApplicationOsModel model;

		// The list is rebuilt from scratch on every setup, and earlier child models are dropped.
		removeChildren("list");

		if (isActive()) {
			NodeList children = getNode().getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				// Only direct children named exactly OS are used. Text nodes, comments and other
				// elements are skipped, and document order is kept.
				if (child.getNodeName().equals(OS)) {
					model = new ExternalServerApplicationOsModel(bbpModel);
					addChild("list", model);
					model.setNodes(getNode(), child);
				}
			}
		}
	}

	/*
	 * This method returns the correct model based on the family name It assumes
	 * that there is only one for each familyName. If there are duplicates, it
	 * returns the first reference in the list.
	 */
	public ExternalServerApplicationOsModel getModelByFamilyName(String familyName) {
		// Returns null when no OS has that family name, so callers must check the result. The
		// match is exact and case-sensitive.
		ExternalServerApplicationOsModel result = null;
		Vector<ExternalServerApplicationOsModel> children = getChildren("list");
		for (ExternalServerApplicationOsModel child : children) {
			if (child.getFamilyName().equals(familyName)) {
				result = child;
				break;
			}
		}
		return result;
	}

	public String getClientId() {
		// The parent must be a RichClientModel or this throws ClassCastException.
		return ((RichClientModel) getParentModel()).getClientId();
	}

	public BBPModel getBbpModel() {
		return bbpModel;
	}
}
