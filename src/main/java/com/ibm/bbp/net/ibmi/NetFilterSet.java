/*
 * Holds one packet filter: its addresses, ports, protocol, action, direction and an optional set
 * name, as written to or read from the rule document. The seven-argument constructor builds new
 * filters without a set name, and the eight-argument one carries a name read back from a document.
 * equals compares everything but the set name. setAddressVersions calls setters on the stored
 * address objects, which are the ones the caller passed in.
 */
package com.ibm.bbp.net.ibmi;

/**
 * A singular packet filter. Protocol defaults to ANY and action to PERMIT
 * when not given.
 */
public class NetFilterSet {
	private final NetFilterAddress srcAddr;
	private final NetFilterAddress dstAddr;
	private String protocol;
	private final NetFilterPort srcPort;
	private final NetFilterPort dstPort;
	private String action;
	private final String direction;
	private String setName;

	// Create String output of a set
	@Override
	public String toString() {
		return protocol + " " + action + " " + direction + " " + srcAddr + " " + srcPort + " " + dstAddr + " " + dstPort
				+ " " + setName;
	}

	
	protected NetFilterSet(final NetFilterAddress srcAddr, final NetFilterAddress dstAddr, final String protocol,
			final NetFilterPort srcPort, final NetFilterPort dstPort, final String action, final String direction) {
		this.srcAddr = srcAddr;
		this.dstAddr = dstAddr;
		this.protocol = (protocol == null) ? NetFilterRuleTypes.ANY : protocol;
		this.srcPort = srcPort;
		this.dstPort = dstPort;
		this.action = (action == null) ? NetFilterRuleTypes.PERMIT : action;
		this.direction = direction;
	}
	
	/**
	 * Same defaults as the constructor above; that one leaves setName null.
	 */
	protected NetFilterSet(final NetFilterAddress srcAddr, final NetFilterAddress dstAddr, final String protocol,
			final NetFilterPort srcPort, final NetFilterPort dstPort, final String action, final String direction,
			final String setName) {
		this.srcAddr = srcAddr;
		this.dstAddr = dstAddr;
		this.protocol = (protocol == null) ? NetFilterRuleTypes.ANY : protocol;
		this.srcPort = srcPort;
		this.dstPort = dstPort;
		this.action = (action == null) ? NetFilterRuleTypes.PERMIT : action;
		this.setName = setName;
		this.direction = direction;
	}

	
	//--return true if all "equal" (set name is not compared)
	protected boolean equals(final NetFilterSet otherSet) {
		// This overloads rather than overrides Object.equals, so code holding the other set as an
		// Object gets identity comparison instead. It throws if any compared field of this set is
		// null.
		return (this.srcAddr.equals(otherSet.srcAddr) && this.dstAddr.equals(otherSet.dstAddr) && this.protocol.equals(otherSet.protocol)
				&& this.srcPort.equals(otherSet.srcPort) && this.dstPort.equals(otherSet.dstPort)
				&& this.action.equals(otherSet.action) && this.direction.equals(otherSet.direction));
	}

	
	protected String getAction() {
		return action;
	}

	
	protected String getDirection() {
		return direction;
	}

	
	protected NetFilterAddress getDstAddr() {
		return dstAddr;
	}

	
	 protected NetFilterPort getDstPort() {
		return dstPort;
	}
	
	
	protected String getProtocol() {
		return protocol;
	}

	
	protected String getSetName() {
		return setName;
	}


	protected NetFilterAddress getSrcAddr() {
		return srcAddr;
	}

	
	protected NetFilterPort getSrcPort() {
		return srcPort;
	}

	
	/**
	 * Every field except setName must be present, and the addresses and ports must also pass their
	 * own checks.
	 */
	protected boolean isValid() {
		return ((dstAddr != null && dstAddr.isvalid())
				&&(srcAddr != null && srcAddr.isvalid())
				&& protocol != null
				&&(dstPort != null && dstPort.isvalid())
				&&(srcPort != null && srcPort.isvalid())
				&& action != null
				&& direction != null);
	}

	
	// sets the address versions of the set to match (IPv4 or IPv6)
	protected void setAddressVersions() {
		
	      // The source is checked first: a "*" source paired with an IPv6 destination becomes
	      // "*6". Only when that check fails is a "*" destination paired with an IPv6 source
	      // changed, so at most one address is rewritten.
	      if ("*".equals(srcAddr.getAddress1()) &&
	             dstAddr.getVersion() == 6)
	         srcAddr.setAddress1("*6");
	      else if ("*".equals(dstAddr.getAddress1()) &&
	               srcAddr.getVersion() == 6)
	         dstAddr.setAddress1("*6");
	}
	
}
