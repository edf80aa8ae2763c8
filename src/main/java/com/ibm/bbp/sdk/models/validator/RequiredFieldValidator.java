package com.ibm.bbp.sdk.models.validator;

import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.Validator;

/**
 * String validator whose custom check always passes, but sets "format compliance" status - 
 * colored halo on the field - according to contents.
 *
 */
public class RequiredFieldValidator extends Validator {
	private AbstractModel model;
	
	/**
	 * Marks blank content. A field with content gets 0, and validate starts each run at 1.
	 */
	public static final int INCOMPLETE_STATUS = -1;

	
	/**
	 * Constructor.
	 * 
	 * @param model Owning model onto which status should be pushed.
	 */
	public RequiredFieldValidator(AbstractModel model) {
		// The custom check always returns true.
		// However, it checks to see whether the field string is blank.
		// This updates the "red/yellow/green" status on the field's display.
		this.model = model;
	}


	@Override
	public boolean validate(String value) {
		// Reset the severity and error message before validating.
		setSeverity(1);
		setErrorMessage(null);
		return super.validate(value);
	}


	/**
	 * Severity is set between clearing the model's cache and notifying it, so the model sees the
	 * new state. The return is always true; blank input only changes severity.
	 */
	protected boolean checkCustomValidation(String value) {
		// Clear the cached validator state, then reset according
		// to current field content.  Then notify the model of the
		// validation change.
		model.clearValidationCache();
		if (value.trim().equals("")) { //$NON-NLS-1$
			// Model is incomplete, field has no content.
			setSeverity(INCOMPLETE_STATUS);
		} else {
			setSeverity(0);
		}
		model.handleValidationChange(null);

		// Always return true.
		return true;
	}

}
