/*
 * Holds one row of the intrusion prevention event log as thirteen text fields that start as null.
 * They are filled only through the setters. No getter reads them back, so toString is the only way
 * the values come out of the object.
 */
package com.ibm.bbp.net.common;

import java.io.Serializable;

/**
 * One event of the intrusion prevention event log, as listed to the user.
 */
public class NetFirewallPslEventData implements Serializable
{
	/**
	 * Serialized copies stay readable after compatible changes to the class only while this value
	 * stays the same.
	 */
	private static final long serialVersionUID = 1L;

	private String eventNumber = null;
	private String eventName = null;
	private String sourceIp = null;
	private String destIp = null;
	private String eventDate = null;
	private String eventPriority = null;
	private String issueId = null;
	private String eventNameSpec = null;
	private String virusName = null;
	/**
	 * Ports and protocol are kept as text, so a value that is not a number is stored as given.
	 */
	private String sourcePort = null;
	private String destPort = null;
	private String protocol = null;
	private String actionTaken = null;

	public void setEventNumber(String eventNumber)
	{
		this.eventNumber = eventNumber;
	}

	public void setEventName(String eventName)
	{
		this.eventName = eventName;
	}

	public void setSourceIp(String sourceIp)
	{
		this.sourceIp = sourceIp;
	}

	public void setDestIp(String destIp)
	{
		this.destIp = destIp;
	}

	public void setEventDate(String eventDate)
	{
		this.eventDate = eventDate;
	}

	public void setEventPriority(String eventPriority)
	{
		this.eventPriority = eventPriority;
	}

	public void setIssueId(String issueId)
	{
		this.issueId = issueId;
	}

	public void setEventNameSpec(String eventNameSpec)
	{
		this.eventNameSpec = eventNameSpec;
	}

	public void setVirusName(String virusName)
	{
		this.virusName = virusName;
	}

	public void setSourcePort(String sourcePort)
	{
		this.sourcePort = sourcePort;
	}

	public void setDestPort(String destPort)
	{
		this.destPort = destPort;
	}

	public void setProtocol(String protocol)
	{
		this.protocol = protocol;
	}

	public void setActionTaken(String actionTaken)
	{
		this.actionTaken = actionTaken;
	}

	@Override
	public String toString()
	{
		// Writes every field as name=value in declaration order, separated by single spaces. A
		// field never set prints as null, e.g. "eventNumber=7 eventName=null sourceIp=null ...". A
		// value that itself holds a space or '=' cannot be told apart from the separators.
		return "eventNumber=" + eventNumber + " " + "eventName=" + eventName + " " + "sourceIp=" + sourceIp + " " + "destIp=" + destIp + " " + "eventDate=" + eventDate + " " + "eventPriority=" + eventPriority + " " + "issueId=" + issueId + " " + "eventNameSpec=" + eventNameSpec + " " + "virusName=" + virusName + " " + "sourcePort=" + sourcePort + " " + "destPort=" + destPort + " " + "protocol=" + protocol + " " + "actionTaken=" + actionTaken;
	}
}
