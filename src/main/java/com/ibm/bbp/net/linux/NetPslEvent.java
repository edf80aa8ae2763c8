package com.ibm.bbp.net.linux;

/**
 * One firewall event parsed from a single line of the event listing. ruleOrder is never filled by
 * parsing, only through its setter.
 */
public class NetPslEvent {

	private String eventNumber = null;
	private String eventName = null;
	private String sourceIp = null;
	private String destIp = null;
	private String eventDate = null;
	private String eventPriority  = null;
	private String issueId = null;
	private String eventNameSpec = null;
	private String virusName = null;
	private String sourcePort = null;
	private String destPort = null;
	private String protocol = null;
	private String actionTaken = null;
	private String ruleOrder = null;
	
	//Event number, description. Source IP, Dest IP, Date, Event Priority,
	//issueId, eventNameSpecifier, virusName, sourcePort, destPort, 
	//Protocol, Action Taken
	public NetPslEvent(String eventData)
	{
		// split takes a regex, but "!,!" holds no special characters, so it matches literally. The
		// line needs at least 13 fields, and fields past the 13th are ignored. The negative limit
		// keeps trailing empty fields, so a line whose last fields are empty still yields them as
		// empty strings.
		String splitData[] = eventData.split("!,!", -1);
		eventNumber = splitData[0];
		eventName = splitData[1];
		sourceIp = splitData[2];
		destIp = splitData[3];
		eventDate = splitData[4];
		eventPriority = splitData[5];
		issueId = splitData[6];
		eventNameSpec = splitData[7];
		virusName = splitData[8];
		sourcePort = splitData[9];
		destPort = splitData[10];
		protocol = splitData[11];
		actionTaken = splitData[12];
	}

	public String getActionTaken() {
		return actionTaken;
	}

	public void setActionTaken(String actionTaken) {
		this.actionTaken = actionTaken;
	}

	public String getDestIp() {
		return destIp;
	}

	public void setDestIp(String destIp) {
		this.destIp = destIp;
	}

	public String getDestPort() {
		return destPort;
	}

	public void setDestPort(String destPort) {
		this.destPort = destPort;
	}

	public String getEventDate() {
		return eventDate;
	}

	public void setEventDate(String eventDate) {
		this.eventDate = eventDate;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getEventNameSpec() {
		return eventNameSpec;
	}

	public void setEventNameSpec(String eventNameSpec) {
		this.eventNameSpec = eventNameSpec;
	}

	public String getEventNumber() {
		return eventNumber;
	}

	public void setEventNumber(String eventNumber) {
		this.eventNumber = eventNumber;
	}

	public String getEventPriority() {
		return eventPriority;
	}

	public void setEventPriority(String eventPriority) {
		this.eventPriority = eventPriority;
	}

	public String getIssueId() {
		return issueId;
	}

	public void setIssueId(String issueId) {
		this.issueId = issueId;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getRuleOrder() {
		return ruleOrder;
	}

	public void setRuleOrder(String ruleOrder) {
		this.ruleOrder = ruleOrder;
	}

	public String getSourceIp() {
		return sourceIp;
	}

	public void setSourceIp(String sourceIp) {
		this.sourceIp = sourceIp;
	}

	public String getSourcePort() {
		return sourcePort;
	}

	public void setSourcePort(String sourcePort) {
		this.sourcePort = sourcePort;
	}

	public String getVirusName() {
		return virusName;
	}

	public void setVirusName(String virusName) {
		this.virusName = virusName;
	}
	

}
