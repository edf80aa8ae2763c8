/*
 * Loads the details of one numbered event by running /opt/ISS/issasApache with that number and
 * splitting each output line on "!,!". The first line fills seven fields in order, and lines two
 * to ten each supply one field from their second column. Any later lines are ignored. All of this
 * happens in the constructor, so every new object runs the command once. A failure is logged as a
 * warning, and fields not yet reached stay null.
 */
package com.ibm.bbp.net.linux;

import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.CommandRunner;

import java.util.ArrayList;

public class NetPslEventDetails {

	private int eventNumber;
	private String eventName = null;
	private String date = null;
	private String alertId = null;
	private String sourceIp = null;
	private String destIp = null;
	private String eventClass = null;
	private String eventPriority = null;
	private String sensorGuid = null;
	private String agent = null;
	private String direction = null;
	private String actionTaken = null;
	private String sourcePort = null;
	private String sourcePortName = null;
	private String destinationPort = null;
	private String destinationPortName = null;
	private String protocolId = null;
	/**
	 * propertyMarker, display, post and logDb are never filled by parsing; they change only
	 * through their setters.
	 */
	private String propertyMarker = null;
	private String display = null;
	private String post = null;
	private String logDb = null;
	private static BBPLogger netLogger = BBPLoggerFactory.getLogger
	("com.ibm.bbp.net");
	private static final String CLASS =
		NetPslEventDetails.class.getName();


	/**
	 * The number is stored before the lookup, so getEventNumber returns it even when the command
	 * fails and every other field stays null.
	 */
	public NetPslEventDetails(int eventNumber)
	{
		this.eventNumber = eventNumber;
		getEventDetails(eventNumber);

	}
	
	/**
	 * Needs at least seven columns, in the order name, date, alert id, source IP, destination IP,
	 * class and priority. A shorter line throws at the first missing column, leaving the earlier
	 * fields set, and the caller catches the exception and reads no further lines.
	 */
	private void handleFirstLine(String[] singleLine){
			eventName = singleLine[0];
			date = singleLine[1];
			alertId = singleLine[2];
			sourceIp = singleLine[3];
			destIp = singleLine[4];
			eventClass = singleLine[5];
			eventPriority = singleLine[6];
	}
	
	private void getEventDetails(int eventNumber){

		final String methodName = "getEventDetails";
		try{	
			CommandRunner cr = new CommandRunner();
			cr.runCommand("/opt/ISS/issasApache -a ged -rn " 
					+ eventNumber);
			ArrayList details = cr.getOutputList();
			// count is the 1-based line number, so case 1 handles the first output line.
			int count = 1;
			for (Object eachLine : details){
				// The -1 limit keeps trailing empty columns, so "x!,!" gives an empty string for
				// column two instead of a missing one. A line with no separator has a single
				// column and throws at index 1.
				String[] splitLine = eachLine.toString().split("!,!", -1);
				switch(count){
					case 1: handleFirstLine(splitLine);
							break;
					// Each of these lines supplies its value from the second column, so a line
					// "a!,!b" sets the field to "b".
					case 2: sensorGuid = splitLine[1];
							break;
					case 3: agent = splitLine[1];
							break;
					case 4: direction = splitLine[1];
							break;		
					case 5: actionTaken = splitLine[1];
							break;
					case 6: sourcePort = splitLine[1];
							break;
					case 7: sourcePortName = splitLine[1];
							break;
					case 8: destinationPort = splitLine[1];
							break;
					case 9: destinationPortName = splitLine[1];
							break;
					case 10: protocolId = splitLine[1];
							break;
					default: break;
				}
				count++;
			}
		}
		catch(Exception e){
			netLogger.warning(new BBPMessage("BBP10002", null), CLASS,
					methodName, e);
		}	
	}

	public String getActionTaken() {
		return actionTaken;
	}

	public void setActionTaken(String actionTaken) {
		this.actionTaken = actionTaken;
	}

	public String getAgent() {
		return agent;
	}

	public void setAgent(String agent) {
		this.agent = agent;
	}

	public String getAlertId() {
		return alertId;
	}

	public void setAlertId(String alertId) {
		this.alertId = alertId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDestinationPort() {
		return destinationPort;
	}

	public void setDestinationPort(String destinationPort) {
		this.destinationPort = destinationPort;
	}

	public String getDestinationPortName() {
		return destinationPortName;
	}

	public void setDestinationPortName(String destinationPortName) {
		this.destinationPortName = destinationPortName;
	}

	public String getDestIp() {
		return destIp;
	}

	public void setDestIp(String destIp) {
		this.destIp = destIp;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getEventClass() {
		return eventClass;
	}

	public void setEventClass(String eventClass) {
		this.eventClass = eventClass;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public int getEventNumber() {
		return eventNumber;
	}

	public void setEventNumber(int eventNumber) {
		this.eventNumber = eventNumber;
	}

	public String getEventPriority() {
		return eventPriority;
	}

	public void setEventPriority(String eventPriority) {
		this.eventPriority = eventPriority;
	}

	public String getLogDb() {
		return logDb;
	}

	public void setLogDb(String logDb) {
		this.logDb = logDb;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public String getPropertyMarker() {
		return propertyMarker;
	}

	public void setPropertyMarker(String propertyMarker) {
		this.propertyMarker = propertyMarker;
	}

	public String getProtocolId() {
		return protocolId;
	}

	public void setProtocolId(String protocolId) {
		this.protocolId = protocolId;
	}

	public String getSensorGuid() {
		return sensorGuid;
	}

	public void setSensorGuid(String sensorGuid) {
		this.sensorGuid = sensorGuid;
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

	public String getSourcePortName() {
		return sourcePortName;
	}

	public void setSourcePortName(String sourcePortName) {
		this.sourcePortName = sourcePortName;
	}
}
