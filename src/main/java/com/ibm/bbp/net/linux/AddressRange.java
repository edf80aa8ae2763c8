package com.ibm.bbp.net.linux;

/**
 * This class represents the Address Range for the DHCPD server
 */
class AddressRange
{
	/**
	 * The first IP address in the rage
	 */
	public String firstip=null;
	/**
	 * The last IP address in the rage
	 */
	public String lastip=null;
		
	/**
	 * Sets the first IP address in the segement
	 * @param firstOctet - The octets to be set for the first IP
	 */
	void setFirst(String firstOctet) {
		// Stored as given with no format or range check. Both fields are also public, so they can
		// be assigned without going through these setters.
		firstip = firstOctet;
	}
	
	/**
	 * Sets the last IP address in the segement
	 * @param lastOctet - The octets to be set for the last IP
	 */	
	void setLast(String lastOctet) {
		lastip = lastOctet;
	}
	
	/**
	 * get the first IP address in the rage
	 * @return The IP address for the first IP
	 */	
	String getFirst() {
		
		return firstip;
	}
	/**
	 * get the last IP address in the rage
	 * @return The IP address for the last IP
	 */	
	String getLast() {
		return lastip;
	}
}
