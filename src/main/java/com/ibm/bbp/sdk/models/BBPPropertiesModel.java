/*
 * Exposes the resource properties of a BBPModel under one property key, and registers itself with
 * that model on construction.
 */
package com.ibm.bbp.sdk.models;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;

import java.util.Properties;

public class BBPPropertiesModel extends PropertiesModel {

    /** The copyright. */
    @SuppressWarnings("unused")
    private static final String copyright =  "(C) Copyright Sample Vendor 2008, 2009.";
    
    private Properties bundle;
    private String propertyKey;

    /**
     * @param bbpModel
     * @param propertyKey
     */
    public BBPPropertiesModel(BBPModel bbpModel, String propertyKey) {
        // The parent class receives the descriptor model's resource properties together with the
        // key.
        super(bbpModel.getResourceProperties(), propertyKey);
        // Registration hands the descriptor model a reference to this properties model.
        bbpModel.addPropertiesModel(this);
    }


}
