package com.ibm.bbp.sdk.models.bbpdescriptor.clients.externalserverapplications;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.base.AbstractClientModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.base.AbstractClientsModel;
import com.ibm.eec.fef.core.models.Validator;

/**
 * Container whose children are ExternalServerApplication elements, with EXTERNAL_APP as the base
 * id.
 */
public class ExternalServerApplicationsModel extends AbstractClientsModel {

	public static final String copyright = "(C) Copyright IBM Corporation 2009.";

	public static final String EXTERNAL_SERVER_APPLICATION = "ExternalServerApplication";
	public static final String EXTERNAL_APP = "EXTERNAL_APP";

	// ////////////////////////////////////////////////////////////////////////
	// FEF OVERLOADS
	//
	// Implements constructor and the validator (used to display error
	// message)
	// ////////////////////////////////////////////////////////////////////////

	public ExternalServerApplicationsModel() {
		setValidator(new Validator() {

			@Override
			public boolean validate(String value) {
				// default severity
				setSeverity(1);
				// Severity and message are reset before each validation so a result from an
				// earlier run does not carry over.
				setErrorMessage(null);
				return super.validate(value);
			}

			@Override
			protected boolean checkCustomValidation(String value) {
				// Flag the model when external server applications are wanted
				// but none of the clients is visible in the current context.
				ExternalServerApplicationsModel.this.clearValidationCache();
				// Severity ends at 0 unless external server applications are wanted in the current
				// context and none of the clients is visible there. In that case it becomes -1.
				setSeverity(0);
				if (ExternalServerApplicationsModel.this.getBbpModel().wantsExternalServerApplications(
						ExternalServerApplicationsModel.this.getBbpModel().getContext())) {
					if (!ExternalServerApplicationsModel.this.hasVisibleClients(
							ExternalServerApplicationsModel.this.getBbpModel().getContext())) {
						setSeverity(-1);
					}
				}
				// The check itself never fails. Problems are reported only through the severity.
				return true; // true means it handled the validation and we
								// don't need to continue
			}

		});
	}

	// ////////////////////////////////////////////////////////////////////////
	// MODEL SPECIFIC
	//
	// Overrides get and add child node elements. getChildElementId returns
	// ExternalServerApplication. getBaseId returns EXTERNAL_APP. Create the
	// new ExternalServerApplicationModel.
	// ////////////////////////////////////////////////////////////////////////
	@Override
	public String getBaseId() {
		return EXTERNAL_APP;
	}

	@Override
	public String getChildElementId() {
		return EXTERNAL_SERVER_APPLICATION;
	}

	@Override
	public AbstractClientModel createNewClientModel(BBPModel bbpModel) {
		return new ExternalServerApplicationModel(bbpModel);
	}
}
