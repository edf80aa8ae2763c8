// Stand-in for the toolkit's Domino application support (com.ibm.jsdt.eclipse.dominoapp), written from
// the calls of this tree. An object named in a database access control list.
package com.ibm.jsdt.eclipse.dominoapp;

public class DominoAclObject {

	private final String name;

	public DominoAclObject(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
