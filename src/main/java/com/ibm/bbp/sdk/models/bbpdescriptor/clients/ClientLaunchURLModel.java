/*
 * A launch URL model for a web client. Its BBP model and its URL ID both come from the
 * WebClientModel parent. The constructor passes a null availability context, and the override
 * below instead builds a new context on each call from the client contexts list of the
 * InstallImageModel grandparent.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.clients;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.url.LaunchURLModel;
import com.ibm.bbp.sdk.models.solution.ContextsModel;
import com.ibm.eec.integrationbus.AvailabilityContext;

public class ClientLaunchURLModel extends LaunchURLModel {
	private static final String copyright = "(C) Copyright Example Corp 2008, 2009.";

	public ClientLaunchURLModel() {
		super(null);
	}

	@Override
	public BBPModel getBbpModel() {
		return ((WebClientModel) getParentModel()).getInstallImageModel().getBbpModel();
	}

	@Override
	public AvailabilityContext getAvailabilityContext() {
		// The parent must be a WebClientModel and the grandparent an InstallImageModel.
		ContextsModel contextsModel = ((InstallImageModel) getParentModel().getParentModel())
			.getClientModel().getContextsModel();
		// return an object built from the context names
		return new AvailabilityContext(contextsModel.getContextList().toArray(new String[0]));
	}

	@Override
	public String getUrlID() {
		// The URL ID is the owning web client's ID.
		return ((WebClientModel) getParentModel()).getClientID();
	}

}
