/*
 * Carries out the DNS server operations of NetDnsServer on IBM i. Local host entries are added and
 * removed through NetHostTable. The resolver's DNS list is read and updated through NetResolver,
 * and the same list is written as forwarders into named.conf through NetDNSConfigFileIbmi. Zone
 * listing and start/restart first find the DNS server instance that listens on the platform's
 * private IP address; start/restart then run STRTCPSVR through a pooled AS400 connection. Failures
 * return false and fill the inherited messageId, messageArgs and messageCause fields, which
 * callers should read only after a false return.
 */
package com.ibm.bbp.net.ibmi;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.CommandCall;
import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.config.ConfigTextFile;
import com.ibm.bbp.coreutil.server.ibmi.SafAS400ConnectionPool;
import com.ibm.bbp.net.common.NetAddressUtilities;
import com.ibm.bbp.net.common.NetDNS;
import com.ibm.bbp.net.common.NetDNSHost;
import com.ibm.bbp.net.server.NetDnsServer;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.ArrayList;
import java.util.Iterator;

public class NetDnsIbmi extends NetDnsServer  {

	private static final String CLASS = NetDnsIbmi.class.getName();
	private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net"); //$NON-NLS-1$

	/**
	 * Each server instance has its own subdirectory under this root, so a server named IBMB has
	 * its config at /QIBM/UserData/OS400/DNS/IBMB/named.conf (the root ends with a slash and
	 * CONFIG_FILE starts with one).
	 */
	private static final String NAMED_ROOT_DIRECTORY = "/QIBM/UserData/OS400/DNS/"; //$NON-NLS-1$
	private static final String DEFAULT_SERVER_NAME = "IBMB"; //$NON-NLS-1$
	private static final String CONFIG_FILE = "/named.conf"; //$NON-NLS-1$


	/**
	 * Delegates with a null zone; how a null zone is handled is left to NetHostTable.addHost.
	 */
	@Override
	public boolean processAddLocalHost(String IpAddress, String Alias) {
		return processAddLocalHost(IpAddress,Alias,null);
	}

	@Override
	public boolean processAddLocalHost(String IpAddress, String Alias, String zone) {
		int pos = 0;
		NetDNSHost host = new NetDNSHost(Alias, IpAddress, pos);
		NetHostTable hostTable = new NetHostTable();
		// On failure the host table's message details are copied into this object's message fields
		// so the caller can report why the add failed.
		boolean status = hostTable.addHost(host, true,zone);
		if (status != true) {
			this.messageId = hostTable.getMessageId();
			this.messageArgs = hostTable.getMessageArgs();
			this.messageCause = hostTable.getMessageCause();
		}
		return(status);
	}

	@Override
	public String[] processGetDnsList() {
		NetResolver resolver = new NetResolver();
		return(resolver.getDnsList());
	}

	@Override
	public boolean processRemoveLocalHost(String AddressInputT, String AliasInputT) {
		int pos = 0;
		NetDNSHost host = new NetDNSHost(AliasInputT, AddressInputT, pos);
		NetHostTable hostTable = new NetHostTable();
		// Mirrors the add path without a zone; failure details are copied from the host table the
		// same way.
		boolean status = hostTable.removeHost(host);
		if (status != true) {
			this.messageId = hostTable.getMessageId();
			this.messageArgs = hostTable.getMessageArgs();
			this.messageCause = hostTable.getMessageCause();
		}

		return(status);
	}

	@Override
	public boolean processUpdateDnsList(String[] dnsList) {
		// Process through the list and check for validity
		boolean dynamicDns = isDynamicDns();
		// A null list and an empty list are treated alike. Both are accepted only with dynamic
		// DNS, and then the saved list is just 127.0.0.1.
		if(dnsList == null || dnsList.length == 0){
			// an empty list is only accepted with dynamic DNS
			if(!dynamicDns){
				messageId = "BBP10026"; //$NON-NLS-1$
				messageArgs = new Object[] { ""  }; //$NON-NLS-1$
				return false;
			}
		}

		NetResolver resolver = new NetResolver();
		if(dnsList != null){
			//validate all the dns addresses
			for (String dns : dnsList) {
				dns = dns.trim();
				if ((!dns.equals("") //$NON-NLS-1$
						&& !dns.equals("127.0.0.1") //$NON-NLS-1$
						&& !NetAddressUtilities.isIpAddressValidStatic(dns, "255.255.255.0")) //$NON-NLS-1$
						|| !resolver.isValidDnsAddress(dns)){
					messageId = "BBP10026"; //$NON-NLS-1$
					messageArgs = new Object[] { dns  };
					return false;
				}
			}
		}


		// 127.0.0.1 is always saved first in the list
		String newDnsValue = "127.0.0.1"; //$NON-NLS-1$
		if(dnsList != null){
			for (String dns : dnsList) {
				dns = dns.trim();
				if(!dns.equals("") && !dns.equals("127.0.0.1")) //$NON-NLS-1$ //$NON-NLS-2$
					newDnsValue = newDnsValue + "," + dns;//$NON-NLS-1$
			}
		}

		// The forwarders array written to named.conf below therefore always starts with 127.0.0.1.
		String[] server = newDnsValue.split(",");//$NON-NLS-1$

		netLogger.trace("Updating the resolver with new DNS list: " +server, CLASS, "processUpdateDnsList"); //$NON-NLS-1$ //$NON-NLS-2$

		boolean updateDomain = true;
		// The current resolver settings are loaded before setDnsList and setSearchOrder change
		// them and setDomainInfo commits them. If the load or the commit fails, the resolver's own
		// message is returned and named.conf is left untouched.
		if (!resolver.getDomainInfo()){
			updateDomain = false;
		}
		if (updateDomain) {
			resolver.setDnsList(newDnsValue);
			resolver.setSearchOrder(1);
			if (!resolver.setDomainInfo()){
				updateDomain = false;
				messageId = resolver.getMessageId();
				messageArgs = resolver.getMessageArgs();
				messageCause = resolver.getMessageCause();
				return(false);
			}
		} else {
			messageId = resolver.getMessageId();
			messageArgs = resolver.getMessageArgs();
			messageCause = resolver.getMessageCause();

			return(false);
		}

		// Write the forwarders to the DNS configuration
		netLogger.trace("Updating the DNS and restarting it", CLASS, "processUpdateDnsList"); //$NON-NLS-1$ //$NON-NLS-2$

		// Forwarders are written only after the resolver update succeeded. If the save then fails,
		// the resolver keeps its new list while the method returns false with BBP10002.
		NetDNSConfigFileIbmi dnsConfigFile = NetDNSConfigFileIbmi.openWrite();

		dnsConfigFile.updateForwarders(server);
		try {
			dnsConfigFile.save();
		} catch (ConfigFileException e) {
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "processUpdateDnsList", e); //$NON-NLS-1$ //$NON-NLS-2$
			messageId = "BBP10002"; //$NON-NLS-1$
			messageCause = e.getMessage();
			return(false);
		}

		return(true);
	}

	@Override
	public String processGetLocalDns() {

		netLogger.trace("processGetLocalDns",CLASS, "processGetLocalDns");  //$NON-NLS-1$//$NON-NLS-2$
		String LocalDns="";  //$NON-NLS-1$

		NetPlatformServicesIbmi platform= new NetPlatformServicesIbmi();

		netLogger.trace("LocalDns"+platform.getPrivateIpAddress().getHostAddress(),CLASS, "processGetLocalDns");//$NON-NLS-1$ //$NON-NLS-2$

		// The local DNS address is taken to be the platform's private IP address, returned in
		// textual form.
		LocalDns=platform.getPrivateIpAddress().getHostAddress();

		return(LocalDns);
	}


	@Override
	public String[] processGetZoneEntries() {

		netLogger.trace("processGetZoneEntries",CLASS, "processGetZoneEntries");//$NON-NLS-1$ //$NON-NLS-2$
		ArrayList<String> listtest = new ArrayList<String>();
		NetPlatformServicesIbmi platform= new NetPlatformServicesIbmi();
		String filePath = NAMED_ROOT_DIRECTORY;
		// Returns the name of the DNS server instance listening on the private address, or null if
		// there is none. With null, the result below is an empty array.
		String dnsServer= NetDNSConfigFileIbmi.findListeningServer(platform.getPrivateIpAddress().getHostAddress());
		String[] resultvalues=null;
		if (dnsServer!=null){

			filePath = filePath + dnsServer + CONFIG_FILE;

			ConfigTextFile namedFile;
			try {
				namedFile = new ConfigTextFile(filePath);
			} catch (ConfigFileException e1) {

				netLogger.severe("BBP10400",CLASS, "processGetZoneEntries",e1);//$NON-NLS-1$ //$NON-NLS-2$
				// A named.conf that cannot be opened yields null, unlike the empty array returned
				// when no server or no zone is found.
				return(resultvalues);
			}

			NetDNSNamedZones zones = new NetDNSNamedZones(namedFile);

			if (zones.getContents())
			{
				ArrayList<NetDNSNamedZones.NetDNSNamedZone> entries = zones.getZoneEntries();
				netLogger.trace("getContents is true",CLASS, "processGetZoneEntries");//$NON-NLS-1$ //$NON-NLS-2$

				if(entries!=null){
					for (Iterator<NetDNSNamedZones.NetDNSNamedZone> i = entries.iterator(); i.hasNext();) {

						NetDNSNamedZones.NetDNSNamedZone entry =i.next();
						String name = entry.getNameWithoutQuotes();
						// Only forward zones are kept: the root zone ".", "localhost" and reverse
						// zones are dropped. For example, example.com is listed and
						// 1.168.192.in-addr.arpa is not. The first two tests ignore case, while
						// the in-addr.arpa suffix test is case-sensitive.
						if (name!= null )
							if((!name.equalsIgnoreCase("."))&&(!name.equalsIgnoreCase("localhost")) && (!name.endsWith("in-addr.arpa")))//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							{
								listtest.add(name);
								netLogger.trace("zonelist"+name,CLASS, "processGetZoneEntries");//$NON-NLS-1$ //$NON-NLS-2$
							}


					}

				}
			}
		}

		//construct String[] result with the arraylist listtest values
		if (listtest!=null)
		{

			// Copies the kept zone names into the array in file order.
			resultvalues=new String[listtest.size()];
			int count=0;
			for(Iterator<String> iterator = listtest.iterator(); iterator.hasNext();){

				resultvalues[count] = iterator.next();
				count++;
			}
		}

		return(resultvalues);
	}

	@Override
	public NetDNS.Status processGetLocalDnsStatus() {


		netLogger.trace("processGetLocalDnsStatus",CLASS, "processGetLocalDnsStatus");//$NON-NLS-1$ //$NON-NLS-2$

		boolean activeNameServer =false;
		NetResolver resolver = new NetResolver();
		String localDns=processGetLocalDns();
		if (!(localDns==null))
		{
			// The status is ACTIVE only when the resolver accepts the private address as a DNS
			// server address; otherwise it is INACTIVE.
			activeNameServer=resolver.isValidDnsAddress(localDns);
		}

		netLogger.trace("server status"+activeNameServer,CLASS, "processGetLocalDnsStatus");//$NON-NLS-1$ //$NON-NLS-2$

		if(activeNameServer){
			return NetDNS.Status.ACTIVE;
		} else {
			return NetDNS.Status.INACTIVE;
		}
	}

	@Override
	public boolean processStartLocalDns() {
		netLogger.trace("Start local dns server", CLASS, "processStartLocalDns");//$NON-NLS-1$ //$NON-NLS-2$
		boolean success = true;
		// Clearing the fields first means messageCause collects only this run's job messages.
		messageId = null;
		messageArgs = null;
		messageCause = null;

		NetPlatformServicesIbmi platform= new NetPlatformServicesIbmi();
		String dnsServer = NetDNSConfigFileIbmi.findListeningServer(platform.getPrivateIpAddress().getHostAddress());
		// When no instance listens on the private address, no command runs and the method returns
		// true.
		if (dnsServer != null) {
			String command = "";//$NON-NLS-1$
			AS400 system = null;
			try {
				command = "STRTCPSVR SERVER(*DNS) DNSSVR(" + dnsServer + ")";//$NON-NLS-1$ //$NON-NLS-2$

				netLogger.info(new BBPMessage("BBP10837", null, command) , CLASS, "processStartLocalDns");//$NON-NLS-1$ //$NON-NLS-2$
				// The connection comes from the shared pool, and the finally block returns it on
				// every path once it has been obtained.
				system = SafAS400ConnectionPool.getAS400();
				CommandCall command_call = new CommandCall(system);
				// A false result from run is only logged as a warning. The return value changes
				// only when an exception is thrown.
				boolean status = command_call.run(command);
				if (status == true){
					netLogger.traceFiner("Command run was successful" + command , CLASS, "processStartLocalDns");//$NON-NLS-1$ //$NON-NLS-2$
				} else {
					netLogger.warning(new BBPMessage("BBP10816", null, command) , CLASS, "processStartLocalDns");//$NON-NLS-1$ //$NON-NLS-2$
				}
				netLogger.traceFiner("Output from command " + command , CLASS, "processStartLocalDns");//$NON-NLS-1$ //$NON-NLS-2$

				// Every job message is appended to messageCause as an "ID text" line, so callers
				// get the full message log even when the command succeeds.
				AS400Message[] messages = command_call.getMessageList();
				for (AS400Message message : messages) {
					String MessageID = message.getID();
					netLogger.trace("Message after run:"+MessageID+" "+message.getText(), CLASS, "processStartLocalDns");//$NON-NLS-1$ //$NON-NLS-2$
					if ((MessageID != null) && (MessageID.equals("TCP1A0F"))){//$NON-NLS-1$
						success = true;
					}
					if (messageCause == null) {
						messageCause = "";//$NON-NLS-1$
					}
					messageCause = messageCause + MessageID + " " + message.getText() + "\n";//$NON-NLS-1$ //$NON-NLS-2$
					netLogger.traceFiner(MessageID + " " + message.getText(), CLASS, "processStartLocalDns");//$NON-NLS-1$ //$NON-NLS-2$
				}

			} catch (Exception e) {
				// Any exception, including one from getAS400, makes the result false. messageCause
				// becomes the cause's message when there is a cause; otherwise it keeps the text
				// already collected, or stays null.
				netLogger.severe("BBP10002", CLASS, "processStartLocalDns", e);//$NON-NLS-1$ //$NON-NLS-2$
				messageId = "BBP10002"; //$NON-NLS-1$
				if (e.getCause() != null) {
					messageCause = e.getCause().getMessage();
				}
				success = false;

			} finally {
				if (system != null) {
					SafAS400ConnectionPool.returnAS400(system);
				}
			}
		}
		return(success);
	}


	@Override
	public boolean processRestartLocalDns() {
		netLogger.trace("Restart local dns server", CLASS, "processRestartLocalDns");//$NON-NLS-1$ //$NON-NLS-2$
		boolean success = true;
		messageId = null;
		messageArgs = null;
		messageCause = null;

		NetPlatformServicesIbmi platform= new NetPlatformServicesIbmi();
		String dnsServer = NetDNSConfigFileIbmi.findListeningServer(platform.getPrivateIpAddress().getHostAddress());
		if (dnsServer != null){
			String command = "";//$NON-NLS-1$
			AS400 system = null;
			try {
				// Same flow as processStartLocalDns; only the command differs, adding
				// RESTART(*DNS) for the listening instance.
				command = "STRTCPSVR SERVER(*DNS) RESTART(*DNS) DNSSVR(" + dnsServer + ")";//$NON-NLS-1$ //$NON-NLS-2$

				netLogger.info(new BBPMessage("BBP10837", null, command) , CLASS, "processRestartLocalDns");//$NON-NLS-1$ //$NON-NLS-2$
				system = SafAS400ConnectionPool.getAS400();
				CommandCall command_call = new CommandCall(system);
				boolean status = command_call.run(command);
				if (status == true) {
					netLogger.traceFiner("Command run was successful" + command , CLASS, "processRestartLocalDns");//$NON-NLS-1$ //$NON-NLS-2$
				} else {
					netLogger.warning(new BBPMessage("BBP10816", null, command) , CLASS, "processRestartLocalDns");//$NON-NLS-1$ //$NON-NLS-2$
				}
				netLogger.traceFiner("Output from command " + command , CLASS, "processRestartLocalDns");//$NON-NLS-1$ //$NON-NLS-2$

				AS400Message[] messages = command_call.getMessageList();
				for (AS400Message message : messages) {
					String MessageID = message.getID();
					netLogger.trace("Message after run:"+MessageID+" "+message.getText(), CLASS, "processRestartLocalDns");//$NON-NLS-1$ //$NON-NLS-2$
					if ((MessageID != null) && (MessageID.equals("TCP1A0F"))){//$NON-NLS-1$
						success = true;
					}
					if (messageCause == null) {
						messageCause = "";//$NON-NLS-1$
					}
					messageCause = messageCause + MessageID + " " + message.getText() + "\n";//$NON-NLS-1$ //$NON-NLS-2$
					netLogger.traceFiner(MessageID + " " + message.getText(), CLASS, "processRestartLocalDns");//$NON-NLS-1$ //$NON-NLS-2$
				}

			} catch (Exception e) {
				netLogger.severe("BBP10002", CLASS, "processRestartLocalDns", e);//$NON-NLS-1$ //$NON-NLS-2$
				messageId = "BBP10002"; //$NON-NLS-1$
				if (e.getCause() != null){
					messageCause = e.getCause().getMessage();
				}
				success = false;

			} finally {
				if (system != null){
					SafAS400ConnectionPool.returnAS400(system);
				}
			}
		}
		return(success);
	}

}
