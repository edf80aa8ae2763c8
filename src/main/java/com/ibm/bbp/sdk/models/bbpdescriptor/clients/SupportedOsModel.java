/*
 * Keeps one OsModel in its list for each name in SUPPORTED_OS and records which of them the
 * document lists. setupModel detaches every child, then attaches each one to the OS element whose
 * text equals its name. The validator looks only at whether any child is attached.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.clients;

import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractListModel;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.Validator;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SupportedOsModel extends AbstractListModel {
	private static final String copyright = "(C) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

	public static final String WIN_XP = "win_XP"; //$NON-NLS-1$
	public static final String WIN_VISTA = "win_Vista"; //$NON-NLS-1$
    public static final String WIN_7 = "win_7"; //$NON-NLS-1$

	/**
	 * Each value gets one OsModel child, in this order. OS text that differs from these strings,
	 * even only in case, is never matched.
	 */
	public static final String[] SUPPORTED_OS = { WIN_XP, WIN_VISTA, WIN_7 };
	
	public static final String OS = "OS"; //$NON-NLS-1$

	public SupportedOsModel() {
		for(String os: SUPPORTED_OS) {
			AbstractModel osModel = new OsModel(os);
		  	addChild("list", osModel); //$NON-NLS-1$
		}
		
		// Always returns true. Severity becomes -1 when no OsModel is attached, e.g. when the list
		// holds no OS element or only unmatched ones.
		setValidator(new Validator() {
			@Override
			protected boolean checkCustomValidation(String value_) {
				setSeverity(0);
				/* do we have any children with attached validation? */
				boolean atLeastOne = false;
				Vector<AbstractModel> children = SupportedOsModel.this.getChildren("list"); //$NON-NLS-1$
				for (AbstractModel child : children) {
				    if (child.isAttached()) {
					atLeastOne = true;
					break;
				    }
				}

	    		if (!atLeastOne) {
	    		    setSeverity(-1);
	    		}
				return true;
			}
		});
	}
	
	@Override
	protected void setupModel() {
		if (isActive()) {
			// Clearing every child first means an OS dropped from the document is detached on the
			// next setup.
			Vector<AbstractModel> children = getChildren("list"); //$NON-NLS-1$
			/* clear each of our children */
			for (AbstractModel child : children) {
				child.setNodes(null, null);
			}
			
			/* walk the OS node list */
			NodeList items = ((Element)getNode()).getElementsByTagName(OS);
			for (int i = 0; i < items.getLength(); i++) {
				Element item = (Element)items.item(i);
				/* get the value */
				String value = DOMHelper.getElementText(item);
				/* find our corresponding node */
				OsModel model = getModelByOs(value);
				if (model != null) {
					model.setNodes(getNode(), item);
				}
			}		
		}
	}
	
	/**
	 * Returns null when no child's name equals the argument exactly. A child with a null name
	 * never matches.
	 */
	public OsModel getModelByOs(String OS) {
		OsModel model = null;
		Vector<OsModel> children = getChildren("list"); //$NON-NLS-1$
		for (OsModel child : children) {
			if (child.getOS() != null && child.getOS().equals(OS)) {
				model = child;
				break;
			}
		}
		return model;
	}
}
