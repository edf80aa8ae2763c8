package com.ibm.bbp.net.server;

import com.ibm.bbp.net.common.NetDNS;
import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.net.ibmi.NetDnsIbmi;
import com.ibm.bbp.net.linux.NetDnsLinux;
import com.ibm.bbp.util.os.OSUtils;

import java.util.Iterator;

/**
 * 		Base class for all types of server side DNS Services.
 */

public abstract class NetDnsServer {
	/**
	 * Return values for the boolean process methods.
	 */
	protected static final boolean SUCCESS = true;
	protected static final boolean FAILURE = false;

	/**
	 * These stay null until a subclass records an error.
	 */
	protected String messageId = null;
	protected String messageCause = null;
	protected Object[] messageArgs = null;

	/**
	 * Get message parameters in case an error occurred.
	 */
	public Object[] getMessageArgs ()
	{
		return messageArgs;
	}

	/**
	 * Get description of cause, if an error occurred.
	 */
	public String getMessageCause ()
	{
		return messageCause;
	}

	/**
	 * Get associated message ID, if an error occurred.
	 */
	public String getMessageId ()
	{
		return messageId;
	}

   	/**
	 * Is any network interface of the machine DHCP assigned?
	 * @return boolean
	 */
	public boolean isDynamicDns()
	{
		boolean isDNSDhcp = false;
		NetInterfaceServer netInterfaceServer = NetInterfaceServer.getPlatform();

		// If the interface list cannot be processed, the answer is false.
		if (netInterfaceServer.processList())
		{
			Iterator<NetInterfaceData> interfaceDataIter = netInterfaceServer.getInterfaceList().iterator();
			while(interfaceDataIter.hasNext())
			{
				NetInterfaceData netInterfaceData = interfaceDataIter.next();
				if (netInterfaceData.isDhcpAssigned())
				{
					isDNSDhcp = true;
					break;
				}
			}
		}
		return isDNSDhcp;
	}


   	abstract public boolean   processAddLocalHost( String hostname, String ipv4Address );
   	abstract public boolean   processAddLocalHost( String aliasName, String hostname, String ipv4Address );
	abstract public String[]  processGetDnsList();
   	abstract public boolean   processRemoveLocalHost( String hostname, String ipv4Address );
   	abstract public boolean   processUpdateDnsList( String [] newList);
   	abstract public boolean   processStartLocalDns();
   	abstract public boolean   processRestartLocalDns();
    abstract public NetDNS.Status processGetLocalDnsStatus();
    abstract public String    processGetLocalDns();
    abstract public String[]  processGetZoneEntries();

   /**
	 * Get platform specific implementation of NetDnsServer.
	 */
	static public NetDnsServer getPlatform() {
		// Any OS family other than Linux or IBMi yields null, so callers must check for it.
		switch (OSUtils.getOSFamily())
		{
			case Linux:
				return new NetDnsLinux();
			case IBMi:
				return new NetDnsIbmi();
			default:
				return null;
		}
	}

}
