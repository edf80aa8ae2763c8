/*
 * Holds one filter port value and a comparison operator (EQ, GE or LE). A null port becomes "*",
 * meaning all ports, and the one-argument forms default the operator to EQ. The operator is stored
 * as given and is checked only by isvalid.
 */
package com.ibm.bbp.net.ibmi;

public class NetFilterPort {
	protected static String EQ = "EQ";  //$NON-NLS-1$
	protected static String GE = "GE";  //$NON-NLS-1$
	protected static String LE = "LE";  //$NON-NLS-1$
	protected static String ALL = "*";  //$NON-NLS-1$
	private String port;
	private String oper;

	protected NetFilterPort(String port) {
		setPort(port, EQ);
	}

	protected NetFilterPort(String port, String oper)
	{
		setPort(port,oper);
	}

	@Override
	public String toString() {
		return(port);
	}

	/**
	 * @method equals
	 *
	 * <p>
	 * Compares two NetFilterPort objects by
	 * their port and operator
	 *
	 * @param comparePort Port to compare
	 * @return If matches
	 **/
	protected boolean equals(NetFilterPort comparePort) {
		if ((port.equals(comparePort.port) &&
				(oper.equals(comparePort.oper)))) return(true);
		return(false);
	}

	protected String getOperator() {
		return oper;
	}

	protected String getPort() {
		return port;
	}

	protected boolean isvalid() {
		// "*" is allowed only with EQ, so ("*", GE) is invalid. Any operator other than EQ, GE or
		// LE is invalid, so ("80", "GT") fails.
		if (ALL.equals(port) && !EQ.equals(oper)) return(false);
		if (!EQ.equals(oper) && !GE.equals(oper) && !LE.equals(oper)) return(false);
		return(true);
	}

	protected void setPort(String port) {
		setPort(port, EQ);
	}
	protected void setPort(String port, String operator) {
		if (port == null) {
			this.port = ALL;
		} else {
			this.port = port;
		}
		oper = operator;
	}

}
