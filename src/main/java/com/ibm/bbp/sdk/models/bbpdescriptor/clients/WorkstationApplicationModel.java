/*
 * Builds an AbstractClientModel over the given BBP model, passing false as the second constructor
 * argument.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.clients;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.base.AbstractClientModel;

public class WorkstationApplicationModel extends AbstractClientModel {
    private static final String copyright = "(C) Copyright IBM Corporation 2008, 2009."; //$NON-NLS-1$

    public WorkstationApplicationModel(BBPModel bbpModel) {
        super(bbpModel, false);
    }
}
