/*
 * Holds the full details of one intrusion prevention log event as sixteen text fields, all
 * starting as null. It carries more than the listed row type: event class, sensor, host name,
 * direction and port names. The fields are set one by one through setters, and only toString reads
 * them back.
 */
package com.ibm.bbp.net.common;

import java.io.Serializable;

/**
 * The details of one event of the intrusion prevention event log.
 */
public class NetFirewallPslEventDetails implements Serializable
{
	/**
	 * Serialized copies stay readable after compatible changes to the class only while this value
	 * stays the same.
	 */
	private static final long serialVersionUID = 1L;

	private String alertId = null;
	private String eventName = null;
	private String eventClass = null;
	private String eventDate = null;
	private String eventPriority = null;
	private String sensorGuid = null;
	private String hostName = null;
	private String direction = null;
	private String sourceIp = null;
	private String sourcePort = null;
	/**
	 * Each port has a name field of its own beside the number, and the two are set independently.
	 * Nothing here keeps a port and its name consistent.
	 */
	private String sourcePortName = null;
	private String destIp = null;
	private String destPort = null;
	private String destPortName = null;
	/**
	 * The protocol is kept as text and is not checked against any list.
	 */
	private String protocolId = null;
	private String actionTaken = null;

	public void setAlertId(String alertId)
	{
		this.alertId = alertId;
	}

	public void setEventName(String eventName)
	{
		this.eventName = eventName;
	}

	public void setEventClass(String eventClass)
	{
		this.eventClass = eventClass;
	}

	public void setEventDate(String eventDate)
	{
		this.eventDate = eventDate;
	}

	public void setEventPriority(String eventPriority)
	{
		this.eventPriority = eventPriority;
	}

	public void setSensorGuid(String sensorGuid)
	{
		this.sensorGuid = sensorGuid;
	}

	public void setHostName(String hostName)
	{
		this.hostName = hostName;
	}

	public void setDirection(String direction)
	{
		this.direction = direction;
	}

	public void setSourceIp(String sourceIp)
	{
		this.sourceIp = sourceIp;
	}

	public void setSourcePort(String sourcePort)
	{
		this.sourcePort = sourcePort;
	}

	public void setSourcePortName(String sourcePortName)
	{
		this.sourcePortName = sourcePortName;
	}

	public void setDestIp(String destIp)
	{
		this.destIp = destIp;
	}

	public void setDestPort(String destPort)
	{
		this.destPort = destPort;
	}

	public void setDestPortName(String destPortName)
	{
		this.destPortName = destPortName;
	}

	public void setProtocolId(String protocolId)
	{
		this.protocolId = protocolId;
	}

	public void setActionTaken(String actionTaken)
	{
		this.actionTaken = actionTaken;
	}

	@Override
	public String toString()
	{
		// Writes all sixteen fields as name=value pairs in declaration order, separated by single
		// spaces. A field never set prints as null, e.g. "alertId=12 eventName=null ...".
		return "alertId=" + alertId + " " + "eventName=" + eventName + " " + "eventClass=" + eventClass + " " + "eventDate=" + eventDate + " " + "eventPriority=" + eventPriority + " " + "sensorGuid=" + sensorGuid + " " + "hostName=" + hostName + " " + "direction=" + direction + " " + "sourceIp=" + sourceIp + " " + "sourcePort=" + sourcePort + " " + "sourcePortName=" + sourcePortName + " " + "destIp=" + destIp + " " + "destPort=" + destPort + " " + "destPortName=" + destPortName + " " + "protocolId=" + protocolId + " " + "actionTaken=" + actionTaken;
	}
}
