package com.ibm.bbp.sdk.models.validator;

import com.ibm.eec.fef.core.models.Validator;

/**
 * A SeverityValidator is a custom validator that exposes setSeverity
 * publicly so models can set their validation severity directly.
 * 
 */
public class SeverityValidator extends Validator {
	private static final String copyright = "(C) Copyright Example Vendor 2008."; //$NON-NLS-1$

	/**
	 * Only changes visibility to public; the behaviour is the base class's.
	 */
	@Override
	public void setSeverity(int severity) {
		super.setSeverity(severity);
	}
}
