/*
 * Value holder for a server application's network identifiers: short host name, fully qualified
 * host name and IP address, each in a 1 and a 2 variant. The getters are public and the setters
 * protected, so only code in this package, such as ServerAppNetworkInfoResolver, fills it in.
 */
package com.ibm.bbp.framework.productinfo;

public class ServerAppNetworkInfo {

	/**
	 * The resolver fills the fields ending in 1 from the private-side host name and those ending
	 * in 2 from the public side; fields it does not set stay null.
	 */
	private String shortHostName1;

	private String shortHostName2;

	private String fullyQualifiedHostName1;

	private String fullyQualifiedHostName2;

	private String ipAddress1;

	private String ipAddress2;

	public ServerAppNetworkInfo() {
	}

	public String getShortHostName1() {
		return shortHostName1;
	}

	protected void setShortHostName1(String shortHostName1) {
		this.shortHostName1 = shortHostName1;
	}

	public String getShortHostName2() {
		return shortHostName2;
	}

	protected void setShortHostName2(String shortHostName2) {
		this.shortHostName2 = shortHostName2;
	}

	public String getFullyQualifiedHostName1() {
		return fullyQualifiedHostName1;
	}

	protected void setFullyQualifiedHostName1(String fullyQualifiedHostName1) {
		this.fullyQualifiedHostName1 = fullyQualifiedHostName1;
	}

	public String getFullyQualifiedHostName2() {
		return fullyQualifiedHostName2;
	}

	protected void setFullyQualifiedHostName2(String fullyQualifiedHostName2) {
		this.fullyQualifiedHostName2 = fullyQualifiedHostName2;
	}

	public String getIpAddress1() {
		return ipAddress1;
	}

	protected void setIpAddress1(String ipAddress1) {
		this.ipAddress1 = ipAddress1;
	}

	public String getIpAddress2() {
		return ipAddress2;
	}

	protected void setIpAddress2(String ipAddress2) {
		this.ipAddress2 = ipAddress2;
	}
}
