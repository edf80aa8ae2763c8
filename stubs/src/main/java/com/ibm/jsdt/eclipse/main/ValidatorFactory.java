// Stand-in for a class of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.eclipse.main;

import com.ibm.eec.fef.core.models.Validator;

/**
 * Validators for IBM i values.
 */
public class ValidatorFactory
{
	/** An IBM i object name: a letter or $#@ first, then up to nine letters, digits, $#@_ or periods. */
	private static final String OBJECT_NAME = "[A-Za-z$#@][A-Za-z0-9$#@_.]{0,9}"; //$NON-NLS-1$

	/**
	 * Accepts the IFS path of a program (isCmd false: /QSYS.LIB/LIB.LIB/NAME.PGM) or command
	 * (isCmd true: ... NAME.CMD) object, case-insensitively; blanks are left to other checks.
	 */
	public static Validator getIfsPathValidator(final boolean isCmd)
	{
		return new Validator()
		{
			protected boolean checkCustomValidation(String value)
			{
				String path = value.trim();
				if (path.length() == 0)
				{
					return true;
				}
				String type = isCmd ? "CMD" : "PGM"; //$NON-NLS-1$ //$NON-NLS-2$
				boolean valid = path.matches("(?i)/QSYS\\.LIB/" + OBJECT_NAME + "\\.LIB/" + OBJECT_NAME + "\\." + type); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (!valid)
				{
					setErrorMessage("The path must name a " + type + " object, as in /QSYS.LIB/MYLIB.LIB/MYOBJ." + type); //$NON-NLS-1$ //$NON-NLS-2$
				}
				return valid;
			}
		};
	}
}
