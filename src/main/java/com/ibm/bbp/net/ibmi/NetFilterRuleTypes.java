/*
 * String constants for the protocol, direction and action values used in filter rules, plus "*ALL"
 * for rules covering many lines; NetFilterSet falls back to ANY and PERMIT as its defaults.
 */
package com.ibm.bbp.net.ibmi;

public class  NetFilterRuleTypes{

	
	//--protocol types---------
	protected final static String IPCOMP="IPCOMP";
	protected final static String ICMP="ICMP";
	protected final static String IPCMPV6="ICMPV6";
	protected final static String TCP="TCP";
	protected final static String AH="AH";
	protected final static String TCP_STARTING="TCP_STARTING";
	protected final static String UDP="UDP";
	protected final static String ESP="ESP";
	protected final static String RSVP="RSVP";
	/**
	 * This is the only public constant; NetFilterSet substitutes it when the protocol is null.
	 */
	public static final String ANY = "ANY";
	protected final static String POSUINT1="POSUINT1";
	
	//--direction types---------
	protected final static String OUTBOUND="OUTBOUND";
	protected final static String INBOUND="INBOUND";
	protected final static String BOTH="BOTH";

	//--action types---------
	protected final static String PERMIT="PERMIT";
	protected final static String DENY="DENY";
	protected final static String IPSEC="IPSEC";

	//--mult line filters types---------
	protected final static String ALL="*ALL";
	
}
