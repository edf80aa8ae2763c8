package com.ibm.bbp.net.common;

/**
 * The data of a region request and its result, shared by the region server (which handles a
 * request on this system) and the region client task (which sends it to another system). The
 * "remote" fields name the other system of the request; the results are left in response, num,
 * gateway, the ipAddr/hostName/uuid lists and the message fields.
 */
public class NetRegionData
{
	/**
	 * What an ARP or ping check of a remote system should do when it fails.
	 */
	public enum Request
	{
		/** ARP only; a failure is a normal result */
		ARP_ONLY,
		/** ARP only; a failure sets an error message */
		ARP_ONLY_FAIL_MSG,
		/** ARP first, then try a ping */
		PING_ATTEMPT,
		/** ping only; a failure is a normal result */
		PING_ONLY,
		/** ping only; a failure sets an error message */
		PING_ONLY_FAIL_MSG
	}

	/**
	 * The result of a region request.
	 */
	public enum Response
	{
		REQUEST_SUCCESSFUL, REQUEST_FAILED, ARP_SUCCESSFUL, ARP_FAILED, PING_SUCCESSFUL, PING_FAILED, UDP_SENT,
		UDP_RECEIVED, UDP_NOT_RECEVIED
	}

	/* Request fields */
	protected String remoteIpAddr = null;
	protected String remoteHostName = null;
	protected String remoteUuid = null;
	protected String remoteGateway = null;
	protected String remoteMask = null;
	protected int remotePort = 0;
	protected String newIpAddress = null;
	protected String newHostname = null;
	protected Request request = null;

	/* Result fields, read from the region client task too */
	public Response response = null;
	protected String gateway = null;
	/** a count (number of secondaries), an index (getNthSecondary) or a UDP port number */
	public int num = 0;
	public String[] ipAddr = null;
	public String[] hostName = null;
	public String[] uuid = null;

	/* Message fields of a failed request */
	protected String messageId = null;
	protected Object[] messageArgs = null;
	protected String messageCause = null;

	public String getMessageId()
	{
		return messageId;
	}

	public Object[] getMessageArgs()
	{
		return messageArgs;
	}

	public String getMessageCause()
	{
		return messageCause;
	}
}
