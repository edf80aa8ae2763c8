// Stand-in for a model class of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.eclipse.main.models.application;

import com.ibm.eec.fef.core.models.AbstractListModel;
import com.ibm.eec.fef.core.models.Validator;

/**
 * The variables of an application descriptor.
 */
public class VariablesModel extends AbstractListModel
{
	/** The abstract kinds of application variables. */
	public enum VariableType
	{
		STRING, URL, PORT, BOOLEAN, DROP_DOWN, PASSWORD, NUMERIC, FILE_PATH;

		/**
		 * The validator (a new one when null) with the rules this type imposes: a number for
		 * NUMERIC, a port number for PORT, true or false for BOOLEAN.
		 */
		public Validator complyifyValidator(Validator validator)
		{
			if (validator == null)
			{
				validator = new Validator();
			}
			switch (this)
			{
				case NUMERIC:
					validator.setNumericValue(true);
					break;
				case PORT:
					validator.setNumericValue(true);
					validator.setMinimumValue(1);
					validator.setMaximumValue(65535);
					break;
				case BOOLEAN:
					validator.setValidValues(new String[] { "true", "false" }); //$NON-NLS-1$ //$NON-NLS-2$
					validator.setIgnoreCase(true);
					break;
				default:
					break;
			}
			return validator;
		}

		/**
		 * The rules that complyifyValidator sets for this type, which an editor must not let go.
		 */
		public Validator.ValidatorRule[] getLockedRuleTypes()
		{
			switch (this)
			{
				case NUMERIC:
					return new Validator.ValidatorRule[] { Validator.ValidatorRule.NUMERIC_VALUE };
				case PORT:
					return new Validator.ValidatorRule[] { Validator.ValidatorRule.NUMERIC_VALUE,
						Validator.ValidatorRule.MINIMUM_VALUE, Validator.ValidatorRule.MAXIMUM_VALUE };
				case BOOLEAN:
					return new Validator.ValidatorRule[] { Validator.ValidatorRule.VALID_VALUES,
						Validator.ValidatorRule.IGNORE_CASE };
				default:
					return new Validator.ValidatorRule[0];
			}
		}
	}

	protected void setupModel()
	{
	}
}
