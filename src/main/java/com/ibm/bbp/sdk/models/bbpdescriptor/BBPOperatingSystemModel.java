package com.ibm.bbp.sdk.models.bbpdescriptor;

import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.common.ElementModel;

import org.w3c.dom.Element;

/**
 * Supports editing of an operating system node
 * in the BBP.XML file.
 */
public class BBPOperatingSystemModel extends AbstractModel {

	private static final String copyright = "(C) Copyright Example Vendor 2008."; //$NON-NLS-1$
    
    /** Constant used for this model as a child node. 
     * This is the vendor node within Operating System. */
    public static final String VENDOR = "Vendor"; //$NON-NLS-1$
    
    /** Constant used for this model as a child node. 
     * This is the version node within Operating System. */
    public static final String VERSION = "Version"; //$NON-NLS-1$
    
    /** Constant used for this model as a child node. 
     * This is the fixlevel node within Operating System. */
    public static final String FIX_LEVEL = "FixLevel"; //$NON-NLS-1$
    
    /**
     * Default constructor.
     */
    public BBPOperatingSystemModel() {
    	// Vendor, Version and FixLevel are each marked optional and bound in setupModel to child
    	// elements of the same names.
    	AbstractModel vendorModel = new ElementModel();
    	vendorModel.setOptional(true);
    	addChild(VENDOR, vendorModel);
    	
    	vendorModel = new ElementModel();
    	vendorModel.setOptional(true);
    	addChild(VERSION, vendorModel);
    	
    	vendorModel = new ElementModel();
    	vendorModel.setOptional(true);
    	addChild(FIX_LEVEL, vendorModel);
    }

    
    
    @Override
    protected void setupModel() {
    	// Inactive models clear all three bindings with null nodes, so no child keeps an element
    	// from a previous document.
    	if(isActive()){
    		getChild(VENDOR).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), VENDOR, true, true));
    		getChild(VERSION).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), VERSION, true, true));
    		getChild(FIX_LEVEL).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), FIX_LEVEL, true, true));
    	} else {
    		getChild(VENDOR).setNodes(null, null);
    		getChild(VERSION).setNodes(null, null);
    		getChild(FIX_LEVEL).setNodes(null, null);
        }
    }

}
