package com.ibm.bbp.net.ibmi;

/**
 * Base TCP/IP address object used by IP connection filtering methods
 */
public class NetFilterAddress {
	protected static final String SINGLE = "SINGLE"; //$NON-NLS-1$

	protected static final String ALL = "ALL"; //$NON-NLS-1$
	protected static final String RANGE = "RANGE"; //$NON-NLS-1$
	protected static final String SUBNET = "SUBNET"; //$NON-NLS-1$
	protected static final String BADD = "BADD"; //$NON-NLS-1$

	protected static final int v6 = 6;
	protected static final int v4 = 4;
	protected static final int vany = 0;

	private String addrtype;
	private String address1;
	private String address2;
	private String mask;
	private String addrLabel;

	// create stub objects for call backs from parser
	protected NetFilterAddress()
	{}

	/**
	 * Goes through setAddress1, so a null address is stored as "*".
	 */
	protected NetFilterAddress(String localIpAddr) {
		setAddress1(localIpAddr);
	}

	@Override
	public String toString()
	{
		return(address1);
	}

	/**
	 * @method equals
	 *
	 * <p>
	 * Compares two NetFilterAddress objects by
	 * their start address, end address, mask and address type
	 *
	 * @param intfcName Address to compare
	 * @return If matches
	 **/
	protected boolean equals(NetFilterAddress intfcName) {
		// This is an overload, not equals(Object), so collections never call it. Fields are
		// compared null-safely, and addrLabel is not part of the match.
		if ((address1 == null) ? (intfcName.address1 == null)
				: (address1.equals(intfcName.address1))) {
			if ((address2 == null) ? (intfcName.address2 == null)
					: (address2.equals(intfcName.address2))) {
				if ((mask == null) ? (intfcName.mask == null)
						: (mask.equals(intfcName.mask))) {
					if ((addrtype == null) ? (intfcName.addrtype == null)
							: (addrtype.equals(intfcName.addrtype))) {
						return(true);
					}
				}
			}
		}
		return(false);
	}

	protected String getAddress1() {
		return address1;
	}
	protected String getAddress2() {
		return address2;
	}
	protected String getAddrName() {
		return addrLabel;
	}

	protected String getAddrType() {
		// The checks run in order: no addresses gives BADD, then ALL, then SUBNET (an IPv6
		// "/prefix" such as "fe80::/10", or an IPv4 address with a mask), then SINGLE or RANGE.
		if ((address1 == null) && (address2 == null)) return(BADD);
		if (addrtype == ALL) return(addrtype);
		if ((isIpv6() && address1.indexOf('/') > 0)
				|| (isIpv4() && mask != null)) return(SUBNET);
		if ((address1 != null) && (address2 == null) && (mask == null)) return(SINGLE);
		if ((address1 != null) && (address2 != null) && (mask == null)) return(RANGE);
		return(BADD);
	}

	protected String getMask() {
		return mask;
	}

	protected int getVersion() {
		// "*" counts as IPv4 and "*6" as IPv6. Otherwise, a colon after the first character means
		// IPv6.
		if (address1 == "*") return(v4); //$NON-NLS-1$
		if ("*6".equals(address1)) return(v6); //$NON-NLS-1$

		//Check for the colon in the IP address to tell if it an IPV6 address

		return(address1.indexOf(':') > 0 ? v6 : v4);
	}

	protected boolean isIpv4() {
		return(getVersion() == v4);
	}

	protected boolean isIpv6() {
		return(getVersion() == v6);
	}


	protected boolean isvalid() {
		int rc = 0;

		if (address1 == null) {
			rc = -1;

		}
		return(rc == 0);
	}

	/**
	 * null is stored as "*", so address1 is never null after this setter.
	 */
	protected void setAddress1(String address1) {
		if (address1 == null) {
			this.address1 = "*"; //$NON-NLS-1$
		} else {
			this.address1 = address1;
		}
	}
	protected void setAddress2(String address2) {
		this.address2 = address2;
	}
	protected void setAddrName(String addrLabel) {
		this.addrLabel = addrLabel;
	}
	protected void setMask(String mask) {
		this.mask = mask;
	}
}
