// Stand-in for the toolkit's Domino application support (com.ibm.jsdt.eclipse.dominoapp), written from
// the calls of this tree. One Domino database or template that the component deploys.
package com.ibm.jsdt.eclipse.dominoapp;

import com.ibm.jsdt.eclipse.dominoapp.bbp.BBPDominoAppClientInfo;

import java.util.ArrayList;
import java.util.List;

public class DominoApplication {

	private final String finalPath;
	private boolean createBBPClient;
	private BBPDominoAppClientInfo bbpDominoAppClientInfo;
	private final List<ACLEntry> aclGroupEntries = new ArrayList<ACLEntry>();
	private final List<ACLEntry> aclGroupEntriesToConfigure = new ArrayList<ACLEntry>();

	public DominoApplication(String finalPath) {
		this.finalPath = finalPath;
	}

	/** The path of the database below the Domino data directory. */
	public String getFinalPath() {
		return finalPath;
	}

	public boolean isCreateBBPClient() {
		return createBBPClient;
	}

	public void setCreateBBPClient(boolean createBBPClient) {
		this.createBBPClient = createBBPClient;
	}

	public BBPDominoAppClientInfo getBbpDominoAppClientInfo() {
		return bbpDominoAppClientInfo;
	}

	public void setBbpDominoAppClientInfo(BBPDominoAppClientInfo bbpDominoAppClientInfo) {
		this.bbpDominoAppClientInfo = bbpDominoAppClientInfo;
	}

	/** The group entries of the database's access control list. */
	public List<ACLEntry> getAclGroupEntries() {
		return aclGroupEntries;
	}

	/** The group entries that are set up when the database is deployed. */
	public List<ACLEntry> getAclGroupEntriesToConfigure() {
		return aclGroupEntriesToConfigure;
	}
}
