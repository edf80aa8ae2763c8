// Stand-in for the toolkit's Domino application support (com.ibm.jsdt.eclipse.dominoapp), written from
// the calls of this tree. A string setting whose value may be deferred to a deployment variable.
package com.ibm.jsdt.eclipse.dominoapp;

public class DominoStringVariable {

	private final String name;
	private final String userValue;
	private final boolean defer;

	public DominoStringVariable(String name, String userValue, boolean defer) {
		this.name = name;
		this.userValue = userValue;
		this.defer = defer;
	}

	public String getName() {
		return name;
	}

	public String getUserValue() {
		return userValue;
	}

	/** True when the value is asked for at deployment. */
	public boolean getDefer() {
		return defer;
	}
}
