// Stand-in for the main program description of a custom application (com.ibm.jsdt.eclipse.customapp),
// written from the calls of this tree.
package com.ibm.jsdt.eclipse.customapp;

public class CustomAppProgram {

	/** Program types kept in the state file. */
	private static final String IBMI_COMMAND = "ibmiCommand"; //$NON-NLS-1$
	private static final String IBMI_PROGRAM = "ibmiProgram"; //$NON-NLS-1$

	private final String type;

	public CustomAppProgram(String type) {
		this.type = type == null ? "" : type; //$NON-NLS-1$
	}

	public boolean isIbmiCommandProgram() {
		return IBMI_COMMAND.equals(type);
	}

	public boolean isIbmiProgram() {
		return IBMI_PROGRAM.equals(type);
	}
}
