package com.ibm.bbp.sdk.models.bbpdescriptor.clients;

import com.ibm.bbp.sdk.models.IModifiableForExport;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.common.ElementModel;

/** 
 * This model stores the relative path to an image asset
 * 
 */
public class ImagePathModel extends ElementModel implements IModifiableForExport {
	private static final String copyright = "(C) Copyright Example Corp 2008.";

	/**
	 * Remove this model's corresponding element
	 */
	public void modifyForExport() {
		// Both methods use the same parent and node, so they are meant to be called as a pair
		// around an export.
		DOMHelper.detachNode(getParent(), getNode());
	}

	/**
	 * Restore the original element
	 */
	public void restoreToOriginalState() {
		DOMHelper.attachNode(getParent(), getNode());
	}

}
