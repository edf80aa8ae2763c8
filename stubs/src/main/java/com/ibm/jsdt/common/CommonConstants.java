// Stand-in for the com.ibm.jsdt.common class CommonConstants of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.common;

public class CommonConstants
{
	public static final String NEW_LINE = System.getProperty("line.separator"); //$NON-NLS-1$
}
