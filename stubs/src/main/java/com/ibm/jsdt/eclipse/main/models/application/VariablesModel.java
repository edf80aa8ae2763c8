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
	}

	protected void setupModel()
	{
	}
}
