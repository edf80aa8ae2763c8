package com.ibm.bbp.net.ibmi;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.BinaryConverter;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.ServiceProgramCall;
import com.ibm.bbp.coreutil.server.ibmi.SafAS400ConnectionPool;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.ArrayList;

/**
 * The TCP/IP domain information of the system: host name, domain name, domain search list, host
 * name search priority and name servers. The values are read once (getDomainInfo, or the first
 * getter) and written back with CHGTCPDMN (setDomainInfo), which changes only the values set on
 * this object.
 */
public class NetResolver {

	private static final String CLASS = NetResolver.class.getName();
	private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");

	/** Format of the Retrieve TCP/IP Attributes API that holds the domain information. */
	private static final String FORMAT_NAME = "TCPA1100";
	private static final int RECEIVER_LENGTH = 4096;

	/** Offsets of the domain fields from the start of the format's additional information. */
	private static final int OFFSET_TO_ADDITIONAL = 128;
	private static final int HOST_NAME = 0;
	private static final int HOST_NAME_LENGTH = 64;
	private static final int DOMAIN_NAME = HOST_NAME + HOST_NAME_LENGTH;
	private static final int DOMAIN_NAME_LENGTH = 255;
	private static final int SEARCH_PRIORITY = DOMAIN_NAME + DOMAIN_NAME_LENGTH + 1;
	private static final int SEARCH_LIST = SEARCH_PRIORITY + 4;
	private static final int SEARCH_LIST_LENGTH = 256;
	private static final int NAME_SERVERS = SEARCH_LIST + SEARCH_LIST_LENGTH;
	private static final int NAME_SERVER_LENGTH = 15;
	private static final int NAME_SERVER_COUNT = 3;

	/** Host name search priority: 1 the name servers first (*REMOTE), 2 the host table first (*LOCAL). */
	private static final String[] SEARCH_PRIORITIES = { null, "*REMOTE", "*LOCAL" };

	private boolean loaded = false;
	private String hostName = null;
	private String domainName = null;
	private String[] dnsList = null;
	private String domainSearchList = null;
	private int searchOrder = 0;

	/** What setDomainInfo passes to CHGTCPDMN: only the values changed since the read. */
	private boolean hostNameSet, domainNameSet, dnsListSet, searchListSet, searchOrderSet;

	private String messageId = null;
	private Object[] messageArgs = null;
	private String messageCause = null;

	public NetResolver() {
	}

	/**
	 * Reads the domain information from the system.
	 * @return true if it was read; otherwise the message fields tell why
	 */
	public boolean getDomainInfo() {
		messageId = null;
		messageArgs = null;
		messageCause = null;
		AS400 as400 = null;
		try {
			as400 = SafAS400ConnectionPool.getAS400();
			AS400Bin4 bin4 = new AS400Bin4();
			ProgramParameter[] parms = new ProgramParameter[4];
			parms[0] = new ProgramParameter(RECEIVER_LENGTH);
			parms[1] = new ProgramParameter(bin4.toBytes(RECEIVER_LENGTH));
			parms[2] = new ProgramParameter(new AS400Text(8).toBytes(FORMAT_NAME));
			parms[3] = new ProgramParameter(bin4.toBytes(0), 8);
			for (ProgramParameter parm : parms) {
				parm.setParameterType(ProgramParameter.PASS_BY_REFERENCE);
			}
			ServiceProgramCall spc = new ServiceProgramCall(as400);
			spc.setProgram("/QSYS.LIB/QTOCNETSTS.SRVPGM", parms);
			spc.setProcedureName("QtocRtvTCPA");
			spc.setReturnValueFormat(ServiceProgramCall.NO_RETURN_VALUE);
			spc.setThreadSafe(true);
			if (!spc.run()) {
				messageId = "BBP10001";
				messageCause = messages(spc.getMessageList());
				netLogger.severe(new BBPMessage(messageId, null), CLASS, "getDomainInfo");
				return false;
			}
			byte[] data = parms[0].getOutputData();
			int base = BinaryConverter.byteArrayToInt(data, OFFSET_TO_ADDITIONAL);
			hostName = text(data, base + HOST_NAME, HOST_NAME_LENGTH);
			domainName = text(data, base + DOMAIN_NAME, DOMAIN_NAME_LENGTH);
			searchOrder = BinaryConverter.byteArrayToInt(data, base + SEARCH_PRIORITY);
			domainSearchList = text(data, base + SEARCH_LIST, SEARCH_LIST_LENGTH);
			ArrayList<String> servers = new ArrayList<String>();
			for (int i = 0; i < NAME_SERVER_COUNT; i++) {
				String server = text(data, base + NAME_SERVERS + i * NAME_SERVER_LENGTH, NAME_SERVER_LENGTH);
				if (server.length() > 0 && !server.startsWith("*")) {
					servers.add(server);
				}
			}
			dnsList = servers.toArray(new String[servers.size()]);
			loaded = true;
			hostNameSet = domainNameSet = dnsListSet = searchListSet = searchOrderSet = false;
			return true;
		} catch (Exception e) {
			messageId = "BBP10002";
			messageCause = e.toString();
			netLogger.severe(new BBPMessage(messageId, null), CLASS, "getDomainInfo", e);
			return false;
		} finally {
			if (as400 != null) {
				SafAS400ConnectionPool.returnAS400(as400);
			}
		}
	}

	/**
	 * Writes the values set on this object with CHGTCPDMN; the others stay as they are (*SAME).
	 * @return true if the command ran; otherwise the message fields tell why
	 */
	public boolean setDomainInfo() {
		messageId = null;
		messageArgs = null;
		messageCause = null;
		StringBuilder command = new StringBuilder("QSYS/CHGTCPDMN");
		if (hostNameSet) {
			command.append(" HOSTNAME(").append(quoted(hostName)).append(")");
		}
		if (domainNameSet) {
			command.append(" DMNNAME(").append(quoted(domainName)).append(")");
		}
		if (searchListSet) {
			command.append(" DMNSCHLIST(").append(quoted(domainSearchList)).append(")");
		}
		if (searchOrderSet && searchOrder > 0 && searchOrder < SEARCH_PRIORITIES.length) {
			command.append(" HOSTSCHPTY(").append(SEARCH_PRIORITIES[searchOrder]).append(")");
		}
		if (dnsListSet) {
			command.append(" INTNETADR(");
			if (dnsList.length == 0) {
				command.append("*NONE");
			}
			for (int i = 0; i < dnsList.length && i < NAME_SERVER_COUNT; i++) {
				command.append(i == 0 ? "" : " ").append("'").append(dnsList[i].replace("'", "''")).append("'");
			}
			command.append(")");
		}
		AS400 as400 = null;
		try {
			netLogger.info(new BBPMessage("BBP10837", null, command.toString()), CLASS, "setDomainInfo");
			as400 = SafAS400ConnectionPool.getAS400();
			CommandCall cmd = new CommandCall(as400);
			boolean success = cmd.run(command.toString());
			String cause = messages(cmd.getMessageList());
			if (!success) {
				messageId = "BBP10816";
				messageArgs = new Object[] { command.toString() };
				messageCause = cause;
				netLogger.warning(new BBPMessage(messageId, null, command.toString()), CLASS, "setDomainInfo");
				return false;
			}
			hostNameSet = domainNameSet = dnsListSet = searchListSet = searchOrderSet = false;
			return true;
		} catch (Exception e) {
			messageId = "BBP10002";
			messageCause = e.toString();
			netLogger.severe(new BBPMessage(messageId, null), CLASS, "setDomainInfo", e);
			return false;
		} finally {
			if (as400 != null) {
				SafAS400ConnectionPool.returnAS400(as400);
			}
		}
	}

	/**
	 * Drops what was read, so the next getter reads the system again.
	 */
	public void flush() {
		loaded = false;
	}

	/**
	 * A name server is taken as valid if it answers a query (see NetDig.isValidDnsAddress).
	 */
	public boolean isValidDnsAddress(String dnsAddress) {
		return NetDig.isValidDnsAddress(dnsAddress, dnsAddress);
	}

	private void load() {
		if (!loaded) {
			String h = hostName, d = domainName, s = domainSearchList;
			String[] n = dnsList;
			int o = searchOrder;
			boolean hs = hostNameSet, ds = domainNameSet, ns = dnsListSet, ss = searchListSet, os = searchOrderSet;
			getDomainInfo();
			if (hs) { hostName = h; hostNameSet = true; }
			if (ds) { domainName = d; domainNameSet = true; }
			if (ns) { dnsList = n; dnsListSet = true; }
			if (ss) { domainSearchList = s; searchListSet = true; }
			if (os) { searchOrder = o; searchOrderSet = true; }
		}
	}

	public String getHostName() {
		load();
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
		hostNameSet = true;
	}

	public String getDomainName() {
		load();
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
		domainNameSet = true;
	}

	/** @return the name servers, an empty list when none (or when they cannot be read) */
	public String[] getDnsList() {
		load();
		return dnsList == null ? new String[0] : dnsList;
	}

	/** @param dnsList the name servers, separated by commas */
	public void setDnsList(String dnsList) {
		ArrayList<String> servers = new ArrayList<String>();
		if (dnsList != null) {
			for (String server : dnsList.split(",")) {
				if (server.trim().length() > 0) {
					servers.add(server.trim());
				}
			}
		}
		this.dnsList = servers.toArray(new String[servers.size()]);
		dnsListSet = true;
	}

	/** @return the domains searched, separated by blanks ("" when none) */
	public String getDomainSearchList() {
		load();
		return domainSearchList == null ? "" : domainSearchList;
	}

	public void setDomainSearchList(String domainSearchList) {
		this.domainSearchList = domainSearchList;
		searchListSet = true;
	}

	/** @param searchOrder 1 to ask the name servers first, 2 to look in the host table first */
	public void setSearchOrder(int searchOrder) {
		this.searchOrder = searchOrder;
		searchOrderSet = true;
	}

	public String getMessageId() {
		return messageId;
	}

	public Object[] getMessageArgs() {
		return messageArgs;
	}

	public String getMessageCause() {
		return messageCause;
	}

	private static String text(byte[] data, int offset, int length) {
		return ((String) new AS400Text(length).toObject(data, offset)).trim();
	}

	/** A CL quoted string, or *NONE for an empty value. */
	private static String quoted(String value) {
		if (value == null || value.trim().length() == 0) {
			return "*NONE";
		}
		return "'" + value.trim().replace("'", "''") + "'";
	}

	private static String messages(AS400Message[] list) {
		StringBuilder cause = new StringBuilder();
		for (AS400Message msg : list) {
			cause.append(msg.getID()).append(" ").append(msg.getText()).append("\n");
			netLogger.trace(msg.getID() + " " + msg.getText(), CLASS, "messages");
		}
		return cause.toString();
	}
}
