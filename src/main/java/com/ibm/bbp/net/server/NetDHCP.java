package com.ibm.bbp.net.server;

import com.ibm.bbp.net.common.NetDhcpData;
import com.ibm.bbp.net.linux.NetDhcpLinux;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.os.OSUtils;

/**
 * This is the multi-platform interface to control the DHCP server. Since this has to work with multiple DHCP servers implementation will vary.
 * 
 *
 */
public abstract class NetDHCP {

    static final String COPYRIGHT = " Licensed Materials - Property of IBM, " //$NON-NLS-1$
    + "(C) COPYRIGHT 2007 All Rights Reserved. " //$NON-NLS-1$
    + "US Government Users restricted Rights -  Use, Duplication or Disclosure " //$NON-NLS-1$
    + "restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$
    
    // Error information
	protected String  messageId   = null;
	/**
	 * The message fields stay null until a subclass sets them. The getters return whatever the
	 * last call left, so callers read them right after the process call that failed or succeeded.
	 */
	protected String  messageCause   = null;
	protected String  messageText = null;
	protected Object[] messageArgs = null;

	/**
	 * Start the DHCP server.  The detail error information can be retrieved by getMessageId and getMessageArgs function
	 * after this function call. 
	 * 
	 * @return 
	 * 		Flag to indicate if it is success or failure to start DHCP server.
	 */
	public abstract boolean processStart();

	/**
	 * Stop the DHCP server.  The detail error information can be retrieved by getMessageId and getMessageArgs function
	 * after this function call. 
	 * 
	 * @return 
	 * 		Flag to indicate if it is success or failure to stop DHCP server.
	 */
	public abstract boolean processStop();

	/**
	 * Restart the DHCP server.  The detail error information can be retrieved by getMessageId and getMessageArgs function
	 * after this function call. 
	 * 
	 * @return 
	 * 		Flag to indicate if it is success or failure to restart DHCP server.
	 */
	public abstract boolean processRestart();
	
	/**
	 * Remove all the stanza related to DHCP configuration file.  The detail error information can be retrieved by getMessageId and getMessageArgs function
	 * after this function call. 
	 * 
	 * @return 
	 * 		Flag to indicate if it is success or failure to remove all the stanza for DHCP server.
	 */
	public abstract boolean processRemove();


	/**
	 * To add a DHCP configuration item into DHCP configuration file.  The detail error information can be retrieved by getMessageId and getMessageArgs function
	 * after this function call. 
	 * 
	 * @param dhcpData
	 * 		The DHCP data to be added.
	 * 
	 * @param userId
	 * 		The user id.
	 * 
	 * @param password
	 *      The password of the user.
	 * 
	 * @return 
	 * 		Flag to indicate if it is success or failure to add the DHCP configuration item.
	 */
	public abstract boolean processAddDhcp(NetDhcpData dhcpData, String userId, Password password);
	
	/**
	 * To change a DHCP configuration item into DHCP configuration file.  The detail error information can be retrieved by getMessageId and getMessageArgs function
	 * after this function call. 
	 * 
	 * @param dhcpData
	 * 		The new DHCP data.
	 * 
	 * @param userId
	 * 		The user id.
	 *      
	 * @param password
	 *      The password of the user.
	 * 
	 * @return 
	 * 		Flag to indicate if it is success or failure to change the DHCP configuration item.
	 */

	public abstract boolean processChangeDhcp(NetDhcpData dhcpData, String userId, Password password);
	
	/**
	 * To get DHCP configuration data ipAddressRange, serverDomain, serverGateway, serverDns
	 *  
	 * @return
	 * 		The dynamic DHCP data
	 */
	public abstract NetDhcpData processGetDhcpConfig();
	
	/**
	 * Returns a NetDhcpData in the same form as processGetDhcpConfig. The contents come from the
	 * platform subclass.
	 */
	public abstract NetDhcpData processGetDhcpDefault();
	
	
	/**
	 * To get The DHCP server status
	 *  
	 * @return
	 * 		The DHCP server status
	 */
	public abstract NetDhcpData.Status processGetStatus();
	
    /**
     * Test the DHCP server host name
     * 
     * @param serverDomain
     * 
     * @return
     * 		Flag to indicate if it is success or failure to test the DHCP host name
     */
	public abstract boolean processTestDomainName(String serverDomain);
	
	/**
	 * The pool range arrives as a string together with its prefix length as a separate int. The
	 * subclass decides how both are checked.
	 */
	public abstract boolean processTestAddressPool(String dynamicAddressRange, int perfixLength);

	public abstract boolean processTestGateway(String dynamicAddressGateway);

	public abstract boolean processTestDNS(String[] dns);

	public abstract boolean processTestDhcpServerExist();
	
	
	 
	
    /*
     * Get issued message Arguments
     * 
     * @param none
     * 
     * @return Object[]
     */

	public Object[] getMessageArgs() {
		// The array itself is returned, not a copy. Changes made by the caller are seen by this
		// object.
		return messageArgs;
	}

    /*
     * Get issued message Cause
     * 
     * @param none
     * 
     * @return String
     * 		the current message cause
     */
	public String getMessageCause() {
		return messageCause;
	}

    /*
     * Get issued message Id
     * 
     * @param none
     * 
     * @return String
     * 		the current message id
     */
	public String getMessageId() {
		return messageId;
	}

	/**
	 * Instantiates the right subclass of this class based on the caller's operating system.
	 * 
	 * @return 
	 *      A subclass of this class corresponding to the caller's operating system.
	 */
	public static NetDHCP getPlatform() {

		// Only Linux yields an instance. IBMi and every other OS family return null, so callers
		// must check the result before use.
		NetDHCP subClass = null;

		// A new instance is built on each call and nothing is cached. Message fields set on one
		// instance are never visible through another.
		switch (OSUtils.getOSFamily()) {
		case Linux:
			subClass = new NetDhcpLinux();
			break;

		case IBMi:
			subClass = null;
			break;

		default:
			break;
		}
		return subClass;
	}
}
