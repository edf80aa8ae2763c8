/*
 * Pairs a message with an application status as a plain holder with public fields, and toString
 * prints the message ID and status, writing "null" for either part that is absent.
 */
package com.ibm.bbp.app.actions.common;

import com.ibm.bbp.util.exception.BBPMessage;

public class AppActionsResult {

	public BBPMessage message;
	public AppActionsStatus status;
	
	public AppActionsResult() {
		
	}
	
	public AppActionsResult(BBPMessage msg, AppActionsStatus s) {
		this.message = msg;
		this.status = s;
	}
	
	public String toString() {
		
		String msgId = (this.message == null)?"null":this.message.getId();
		String statusText = (this.status == null)?"null":this.status.toString();
		return "AppActionsResult: message ID=" + msgId+ " status="+statusText;
	}

}
