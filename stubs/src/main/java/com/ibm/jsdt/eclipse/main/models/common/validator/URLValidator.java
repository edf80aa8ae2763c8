// Stand-in for the com.ibm.jsdt.eclipse.main.models.common.validator class URLValidator of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.eclipse.main.models.common.validator;

public class URLValidator extends com.ibm.eec.fef.core.models.Validator
{
}
