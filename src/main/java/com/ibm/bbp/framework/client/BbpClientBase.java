package com.ibm.bbp.framework.client;

import com.ibm.bbp.framework.common.BbpTaskResponse;
import com.ibm.bbp.util.exception.BBPMessage;

import java.util.Locale;

/**
 * This is the base BBP Java Framework client class. A BBP Java Client builder
 * should extend this class to provide client interface methods for your BBP
 * service.
 */
public class BbpClientBase {

	protected BbpBaseTask clientTask = null;
	protected BbpRequest request = null;
	protected BbpRequestStatus requestStatus;
	protected BbpTaskResponse[] taskResponses;
	protected BBPMessage message = null;

	protected BbpUser user;
	protected String server;

	protected Locale locale;

	protected BbpClientBase(String server, BbpUser user, Locale locale) {
		this.server = server;
		this.user = user;
		this.locale = locale;
	}

	protected BbpClientBase(String server, BbpUser user) {
		// Falls back to the JVM's default locale.
		this(server, user, Locale.getDefault());
	}

	protected BbpClientBase(String server) {
		this(server, null);
	}

	protected BbpClientBase() {
		// Leaves server and user null until setServer or setUser is called.
		this(null, null);
	}

	public void setUser(BbpUser user) {
		this.user = user;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void reset() {
		// Only the status and responses are cleared; clientTask, request and message keep their
		// values.
		requestStatus = null;
		taskResponses = null;
	}

	public BBPMessage getRequestStatusMessage() {
		// Null means no request status has been recorded yet.
		if (requestStatus == null) {
			return null;
		}
		return requestStatus.getStatus();
	}

	public BbpTaskResponse[] getBbpTaskResponses() {
		return taskResponses;
	}
}
