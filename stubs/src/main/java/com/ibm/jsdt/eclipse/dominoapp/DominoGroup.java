// Stand-in for the toolkit's Domino application support (com.ibm.jsdt.eclipse.dominoapp), written from
// the calls of this tree. A Domino user group that an access control list names.
package com.ibm.jsdt.eclipse.dominoapp;

public class DominoGroup extends DominoAclObject {

	private int type;
	private String category;
	private String description;
	private String internetAddress;
	private boolean resolveInternetAddress;
	private String mailDomain;

	public DominoGroup(String name) {
		super(name);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getInternetAddress() {
		return internetAddress;
	}

	public void setInternetAddress(String internetAddress) {
		this.internetAddress = internetAddress;
	}

	public boolean getResolveInternetAddress() {
		return resolveInternetAddress;
	}

	public void setResolveInternetAddress(boolean resolveInternetAddress) {
		this.resolveInternetAddress = resolveInternetAddress;
	}

	public String getMailDomain() {
		return mailDomain;
	}

	public void setMailDomain(String mailDomain) {
		this.mailDomain = mailDomain;
	}
}
