/*
 * Rejects a pairing of port and host attributes in which only one of the two is supplied by an
 * external-server provider; the string being validated is never inspected. Callers hand both
 * attributes in through the setters before validation. Each attribute is checked by scanning its
 * top-level providers' data maps for the matching key.
 */
package com.ibm.bbp.sdk.models.validator;

import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.integrationbus.AttributeParticipant;
import com.ibm.eec.integrationbus.BusMemberAttribute;

import java.util.List;

/**
 * Validator that enforces the constraint that an external port attribute
 * must be selected with an external hostname attribute selection, and
 * vice versa.
 * 
 */
public class ExternalServerHostnamePortConflictValidator extends Validator {

	private static final String copyright = "(C) Copyright Example Vendor 2009."; //$NON-NLS-1$

	private BusMemberAttribute portAttribute;
	private BusMemberAttribute hostAttribute;

	protected boolean checkCustomValidation(String value) {
		boolean valid = true;

		// Until both attributes are set, the check is skipped and any value passes.
		if (null != portAttribute && null != hostAttribute) {
			boolean externalPort = false;
			// One provider whose data map contains the key is enough to mark the port as external,
			// hence the early break.
			List<AttributeParticipant> participants = portAttribute.getTopLevelProviders();
			for (AttributeParticipant participant : participants) {
				if (participant.getDataMap().containsKey("EXTERNAL_SERVER_PORT")) {
					externalPort = true;
					break;
				}
			}

			boolean externalHostname = false;
			participants = hostAttribute.getTopLevelProviders();
			for (AttributeParticipant participant : participants) {
				if (participant.getDataMap().containsKey("EXTERNAL_SERVER_HOSTNAME")) {
					externalHostname = true;
					break;
				}
			}

			// Only disagreement fails. An external host with a non-external port gives
			// mustUseExternalPort, and the reverse gives cannotUseExternalPort. Two external or
			// two non-external attributes pass.
			if (externalHostname) {
				if (!externalPort) {
					valid = false;
					setErrorMessage(BBPModelsPlugin.getResourceString("mustUseExternalPort")); //$NON-NLS-1$
				}
			} else {
				if (externalPort) {
					valid = false;
					setErrorMessage(BBPModelsPlugin.getResourceString("cannotUseExternalPort")); //$NON-NLS-1$
				}
			}
		}

		return valid;
	}

	public BusMemberAttribute getPortAttribute() {
		return portAttribute;
	}

	public void setPortAttribute(BusMemberAttribute portAttribute) {
		this.portAttribute = portAttribute;
	}

	public BusMemberAttribute getHostAttribute() {
		return hostAttribute;
	}

	public void setHostAttribute(BusMemberAttribute hostAttribute) {
		this.hostAttribute = hostAttribute;
	}

}
