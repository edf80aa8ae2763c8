// Stand-in for the toolkit's Domino application support (com.ibm.jsdt.eclipse.dominoapp), written from
// the calls of this tree. One entry of a database access control list.
package com.ibm.jsdt.eclipse.dominoapp;

public class ACLEntry {

	private DominoAclObject aclObject;

	public ACLEntry(DominoAclObject aclObject) {
		this.aclObject = aclObject;
	}

	public DominoAclObject getAclObject() {
		return aclObject;
	}

	public void setAclObject(DominoAclObject aclObject) {
		this.aclObject = aclObject;
	}

	public String getName() {
		return aclObject.getName();
	}
}
