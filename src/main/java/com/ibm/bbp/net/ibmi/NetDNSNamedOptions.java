package com.ibm.bbp.net.ibmi;

import com.ibm.bbp.config.ConfigTextFile;

/**
 * Defines a representation of the options statement of the named configuration file.
 * <br><br>
 * <i>An options statement sets up global options to be used by BIND.</i>
 * <br><br>
 * Options that are not handled by this class are kept as unsupported parameters
 * and written back unchanged.
 */
public class NetDNSNamedOptions extends NetDNSNamedSection {

	/**
	 * Compared case-sensitively with the first whitespace-separated token of a line when the
	 * section is located. "Options {", "options{" and an indented "options" are therefore not
	 * recognised, while setOptionInfo matches option keywords without regard to case.
	 */
	static final protected String  sectionStart   = "options";
	/**
	 * Written as the opening line by both addStart and insert. getContents accepts this opening
	 * only with exactly one whitespace character between "options" and "{".
	 */
	static final protected String  optionsLine    = "options {";

	//String format for printing out options lines allows spaces between parameters.
	static final protected String singleOptionLine = "\t%s %s;";
	static final protected String doubleOptionLine = "\t%s %s %s;";
	/**
	 * Used for check-names, which carries a class and a value. For example, class master with
	 * value fail gives a tab, "check-names master", the CheckOption's string form and ";".
	 */
	static final protected String multiOptionLine  = "\t%s %s %s;";

	/**
	 * Every field below is written on each append or insert, whether or not the file set it, so
	 * these initial values appear in the saved section for any option the file left out. Numbers
	 * and sizes are held as text and written verbatim with no range check. "unlimited", "default"
	 * and plain numbers all pass through unchanged, and a null String would be written as the word
	 * null by String.format.
	 */
	private ListOption     avoidV4UdpPorts   = new ListOption("avoid-v4-udp-ports");
	private ListOption     avoidV6UdpPorts   = new ListOption("avoid-v6-udp-ports");
	/**
	 * Enum values are written through %s, so the file gets each value's string form. A null set
	 * through a setter would be written as the word null.
	 */
	private CheckOption    checkNamesMaster  = CheckOption.fail;
	private CheckOption    checkNamesSlave   = CheckOption.warn;
	private CheckOption    checkNamesResponse= CheckOption.ignore;
	private String         coreSize          = "default";
	private String         dataSize          = "default";
	/**
	 * File and path values keep their surrounding double quotes in the field, because the format
	 * strings write the field text as is. The setters for directory, dump-file,
	 * memstatistics-file, pid-file, random-device and statistics-file add the quotes when the
	 * value does not already start with one.
	 */
	private String         directory         = "\"/QIBM/UserData/OS400/DNS/IBMB\"";
	private String         dumpFile          = "\"named_dump.db\"";
	private String         files             = "unlimited";
	private SectionYesNo   flushZonesOnShutdown  = SectionYesNo.yes;
	private String         heartbeatInterval  = "60";
	private String         interfaceInterval  = "60";
	/**
	 * List and address options are objects that parse and write their own lines. setOptionInfo
	 * hands them the whole statement without its final ";".
	 */
	private AddressMatchListMulti listenOn    = new AddressMatchListMulti("listen-on");
	private AddressMatchListMulti listenOnV6  = new AddressMatchListMulti("listen-on-v6");
	private SectionYesNo   matchMappedAddresses   = SectionYesNo.no;
	private String         memstatisticsFile  = "\"named.memstats\"";
	private String         pidFile            = "\"named.pid\"";
	private String         port           = "53";
	private SectionYesNo   querylog       = SectionYesNo.yes;
	private String         recursiveClients  = "1000";
	private String         randomDevice  = "\"/QIBM/UserData/OS400/DNS/IBMB/named.random\"";
	private String         serverId      = "\"none\"";
	private String         stacksize     = "default";
	private String         statisticsFile= "\"named.stats\"";
	private String         tcpClients    = "100";
	private String         tcpListenQueue= "3";
	private String         transfersIn   = "10";
	private String         transfersOut  = "10";
	private String         transfersPerNs= "2";
	private SectionYesNo   acacheEnable        = SectionYesNo.no;
	private SectionYesNo   additionalFromAuth  = SectionYesNo.yes;
	private SectionYesNo   additionalFromCache = SectionYesNo.yes;
	private AddressMatchListSingle  		altTransferSource   = new AddressMatchListSingle("alt-transfer-source",true);
	private AddressMatchListSingle  		altTransferSourceV6 = new AddressMatchListSingle("alt-transfer-source-v6",true);
	private SectionYesNo   authNxdomain  = SectionYesNo.yes;

    private CheckOption    checkMx         = CheckOption.warn;
    private CheckOption    checkMxCname    = CheckOption.warn;
    private CheckOption    checkSrvCname   = CheckOption.warn;
    private SectionYesNo   checkIntegrity  = SectionYesNo.yes;
    private SectionYesNo   checkSibling    = SectionYesNo.yes;
    private SectionYesNo   checkWildcard    = SectionYesNo.yes;
    private String         cleaningInterval = "60";
	private SectionYesNo   dialup = SectionYesNo.no;
	private SectionYesNo   emptyZonesEnable = SectionYesNo.yes;
    private QueryMethod    forward            = QueryMethod.first;
	private AddressMatchListMulti forwarders  = new AddressMatchListMulti("forwarders");
    private SectionYesNo   ixfrFromDifferences = SectionYesNo.yes;
    private String         lameTtl = "600";
	private String			maxAcacheSize  =  "unlimited";
	private String			maxCacheSize   =  "unlimited";
	private String         maxCacheTtl =  "604800";
	private String			maxJournalSize = "unlimited";
	private String         maxNcacheTtl =  "10800";
    private String         maxRefreshTime = "2419200";
    private String         maxRetryTime = "1209600";
    private String         maxTransferIdleIn = "60";
    private String         maxTransferIdleOut = "60";
    private String         maxTransferTimeIn = "120";
    private String         maxTransferTimeOut = "120";
	private String         maxUdpSize = "4096";
    private String         minRefreshTime = "300";
    private String         minRetryTime = "500";
	private SectionYesNo   minimalResponses  = SectionYesNo.no;
	private SectionYesNo   multiMaster = SectionYesNo.no;
	private SectionYesNo   notify = SectionYesNo.yes;
	private AddressMatchListSingle        notifySource   = new AddressMatchListSingle("notify-source",true);
	private AddressMatchListSingle        notifySourceV6 = new AddressMatchListSingle("notify-source-v6",true);
	private GlueOption preferredGlue = GlueOption.NONE;
	private SectionYesNo   provideIxfr = SectionYesNo.yes;
	private AddressMatchListSingleWithAddress   querySource   = new AddressMatchListSingleWithAddress("query-source",true);
	private AddressMatchListSingleWithAddress   querySourceV6 = new AddressMatchListSingleWithAddress("query-source-v6",true);
	private SectionYesNo   recursion = SectionYesNo.yes;
	private SectionYesNo   requestIxfr = SectionYesNo.yes;
	private RrsetOrderListOption      rrsetOrder     = new RrsetOrderListOption("rrset-order");
	private String         transferFormat = "one-answer";
	private AddressMatchListSingle        transferSource = new AddressMatchListSingle("transfer-source",true);
	private AddressMatchListSingle        transferSourceV6 = new AddressMatchListSingle("transfer-source-v6",true);
	private SectionYesNo   useAltTransferSource  = SectionYesNo.yes;
	private SectionYesNo   zeroNoSoaTtl = SectionYesNo.yes;
	private SectionYesNo   zeroNoSoaTtlCache = SectionYesNo.no;
	private SectionYesNo   zoneStatistics = SectionYesNo.no;

/**
 * Writes only the body of the statement at the end of the file: one line per option in a fixed
 * order, then the kept unsupported parameters. The opening "options {" and the closing "};" come
 * from addStart and addEnd, not from here. Keep this order matched with insert so both paths
 * produce the same body.
 */
public void append(ConfigTextFile f) {
	    //Append the various elements that compose the statement.
		avoidV4UdpPorts.append(f);
		avoidV6UdpPorts.append(f);
		// check-names is written three times, once per class, each from its own field.
		// setOptionInfo picks the field by the second token: master, slave or response.
		f.addLineAtEnd(String.format(multiOptionLine,"check-names","master",getCheckNamesMaster()));
		f.addLineAtEnd(String.format(multiOptionLine,"check-names","slave",getCheckNamesSlave()));
		f.addLineAtEnd(String.format(multiOptionLine,"check-names","response",getCheckNamesResponse()));
		f.addLineAtEnd(String.format(singleOptionLine,"coresize",getCoreSize()));
		f.addLineAtEnd(String.format(singleOptionLine,"datasize",getDataSize()));
		f.addLineAtEnd(String.format(singleOptionLine,"directory",getDirectory()));
		f.addLineAtEnd(String.format(singleOptionLine,"dump-file",getDumpFile()));
		f.addLineAtEnd(String.format(singleOptionLine,"files",getFiles()));
		f.addLineAtEnd(String.format(singleOptionLine,"flush-zones-on-shutdown",getFlushZonesOnShutdown()));
		f.addLineAtEnd(String.format(singleOptionLine,"heartbeat-interval",getHeartbeatInterval()));
		f.addLineAtEnd(String.format(singleOptionLine,"interface-interval",getInterfaceInterval()));
		listenOn.append(f);
		listenOnV6.append(f);
		f.addLineAtEnd(String.format(singleOptionLine,"match-mapped-addresses",getMatchMappedAddresses()));
		f.addLineAtEnd(String.format(singleOptionLine,"memstatistics-file",getMemstatisticsFile()));
		f.addLineAtEnd(String.format(singleOptionLine,"pid-file",getPidFile()));
		f.addLineAtEnd(String.format(singleOptionLine,"port",getPort()));
		f.addLineAtEnd(String.format(singleOptionLine,"querylog",getQuerylog()));
		f.addLineAtEnd(String.format(singleOptionLine,"recursive-clients",getRecursiveClients()));
		f.addLineAtEnd(String.format(singleOptionLine,"random-device",getRandomDevice()));
		f.addLineAtEnd(String.format(singleOptionLine,"server-id",getServerId()));
		f.addLineAtEnd(String.format(singleOptionLine,"stacksize",getStacksize()));
		f.addLineAtEnd(String.format(singleOptionLine,"statistics-file",getStatisticsFile()));
		f.addLineAtEnd(String.format(singleOptionLine,"tcp-clients",getTcpClients()));
		f.addLineAtEnd(String.format(singleOptionLine,"tcp-listen-queue",getTcpListenQueue()));
		f.addLineAtEnd(String.format(singleOptionLine,"transfers-in",getTransfersIn()));
		f.addLineAtEnd(String.format(singleOptionLine,"transfers-out",getTransfersOut()));
		f.addLineAtEnd(String.format(singleOptionLine,"transfers-per-ns",getTransfersPerNs()));
		f.addLineAtEnd(String.format(singleOptionLine,"acache-enable",getAcacheEnable()));
		f.addLineAtEnd(String.format(singleOptionLine,"additional-from-auth",getAdditionalFromAuth()));
		f.addLineAtEnd(String.format(singleOptionLine,"additional-from-cache",getAdditionalFromCache()));
		altTransferSource.append(f);
		altTransferSourceV6.append(f);
		f.addLineAtEnd(String.format(singleOptionLine,"auth-nxdomain",getAuthNxdomain()));
		f.addLineAtEnd(String.format(singleOptionLine,"check-mx",getCheckMx()));
		f.addLineAtEnd(String.format(singleOptionLine,"check-mx-cname",getCheckMxCname()));
		f.addLineAtEnd(String.format(singleOptionLine,"check-srv-cname",getCheckSrvCname()));
		f.addLineAtEnd(String.format(singleOptionLine,"check-integrity",getCheckIntegrity()));
		f.addLineAtEnd(String.format(singleOptionLine,"check-sibling",getCheckSibling()));
		f.addLineAtEnd(String.format(singleOptionLine,"check-wildcard",getCheckWildcard()));
		f.addLineAtEnd(String.format(singleOptionLine,"cleaning-interval",getCleaningInterval()));
		f.addLineAtEnd(String.format(singleOptionLine,"dialup",getDialup()));
		f.addLineAtEnd(String.format(singleOptionLine,"empty-zones-enable",getEmptyZonesEnable()));
        f.addLineAtEnd(String.format(singleOptionLine,"forward",getForward()));
        forwarders.append(f);
		f.addLineAtEnd(String.format(singleOptionLine,"ixfr-from-differences",getIxfrFromDifferences()));
		f.addLineAtEnd(String.format(singleOptionLine,"lame-ttl",getLameTtl()));
		f.addLineAtEnd(String.format(singleOptionLine,"max-acache-size",getMaxAcacheSize()));
		f.addLineAtEnd(String.format(singleOptionLine,"max-cache-size",getMaxCacheSize()));
		f.addLineAtEnd(String.format(singleOptionLine,"max-cache-ttl",getMaxCacheTtl()));
		f.addLineAtEnd(String.format(singleOptionLine,"max-journal-size",getMaxJournalSize()));
		f.addLineAtEnd(String.format(singleOptionLine,"max-ncache-ttl",getMaxNcacheTtl()));
	    f.addLineAtEnd(String.format(singleOptionLine,"max-refresh-time",getMaxRefreshTime()));
	    f.addLineAtEnd(String.format(singleOptionLine,"max-retry-time",getMaxRetryTime()));
	    f.addLineAtEnd(String.format(singleOptionLine,"max-transfer-idle-in",getMaxTransferIdleIn()));
	    f.addLineAtEnd(String.format(singleOptionLine,"max-transfer-idle-out",getMaxTransferIdleOut()));
	    f.addLineAtEnd(String.format(singleOptionLine,"max-transfer-time-in",getMaxTransferTimeIn()));
	    f.addLineAtEnd(String.format(singleOptionLine,"max-transfer-time-out",getMaxTransferTimeOut()));
		f.addLineAtEnd(String.format(singleOptionLine,"max-udp-size",getMaxUdpSize()));
		f.addLineAtEnd(String.format(singleOptionLine,"min-refresh-time",getMinRefreshTime()));
		f.addLineAtEnd(String.format(singleOptionLine,"min-retry-time",getMinRetryTime()));
		f.addLineAtEnd(String.format(singleOptionLine,"minimal-responses",getMinimalResponses()));
		f.addLineAtEnd(String.format(singleOptionLine,"multi-master",getMultiMaster()));
		f.addLineAtEnd(String.format(singleOptionLine,"notify",getNotify()));
		notifySource.append(f);
		notifySourceV6.append(f);
		f.addLineAtEnd(String.format(singleOptionLine,"preferred-glue",getPreferredGlue()));
		f.addLineAtEnd(String.format(singleOptionLine,"provide-ixfr",getProvideIxfr()));
		querySource.append(f);
		querySourceV6.append(f);
		f.addLineAtEnd(String.format(singleOptionLine,"recursion",getRecursion()));
		f.addLineAtEnd(String.format(singleOptionLine,"request-ixfr",getRequestIxfr()));
		rrsetOrder.append(f);
		f.addLineAtEnd(String.format(singleOptionLine,"transfer-format",getTransferFormat()));
		transferSource.append(f);
		transferSourceV6.append(f);
		f.addLineAtEnd(String.format(singleOptionLine,"use-alt-transfer-source",getUseAltTransferSource()));
		f.addLineAtEnd(String.format(singleOptionLine,"zero-no-soa-ttl",getZeroNoSoaTtl()));
		f.addLineAtEnd(String.format(singleOptionLine,"zero-no-soa-ttl-cache",getZeroNoSoaTtlCache()));
		f.addLineAtEnd(String.format(singleOptionLine,"zone-statistics",getZoneStatistics()));
		// Statements that matched no known option go last, in the text they had when read,
		// including indentation and ";".
		appendUnsupportedParms();
	    return;
	}

/**
 * Writes a complete section by inserting after the file's current line: opening line, body,
 * closing "};" and a blank line. updateContents calls this after removing the old section. The
 * calls follow the same order as append; an option added to one list needs the same place in the
 * other.
 */
public void insert(ConfigTextFile f)
{
	f.insertAfterCurrentLine(optionsLine);
	avoidV4UdpPorts.insert(f);
	avoidV6UdpPorts.insert(f);
	f.insertAfterCurrentLine(String.format(multiOptionLine,"check-names","master",getCheckNamesMaster()));
	f.insertAfterCurrentLine(String.format(multiOptionLine,"check-names","slave",getCheckNamesSlave()));
	f.insertAfterCurrentLine(String.format(multiOptionLine,"check-names","response",getCheckNamesResponse()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"coresize",getCoreSize()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"datasize",getDataSize()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"directory",getDirectory()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"dump-file",getDumpFile()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"files",getFiles()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"flush-zones-on-shutdown",getFlushZonesOnShutdown()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"heartbeat-interval",getHeartbeatInterval()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"interface-interval",getInterfaceInterval()));
	listenOn.insert(f);
	listenOnV6.insert(f);
    f.insertAfterCurrentLine(String.format(singleOptionLine,"match-mapped-addresses",getMatchMappedAddresses()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"memstatistics-file",getMemstatisticsFile()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"pid-file",getPidFile()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"port",getPort()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"querylog",getQuerylog()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"recursive-clients",getRecursiveClients()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"random-device",getRandomDevice()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"server-id",getServerId()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"stacksize",getStacksize()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"statistics-file",getStatisticsFile()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"tcp-clients",getTcpClients()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"tcp-listen-queue",getTcpListenQueue()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"transfers-in",getTransfersIn()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"transfers-out",getTransfersOut()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"transfers-per-ns",getTransfersPerNs()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"acache-enable",getAcacheEnable()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"additional-from-auth",getAdditionalFromAuth()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"additional-from-cache",getAdditionalFromCache()));
	altTransferSource.insert(f);
	altTransferSourceV6.insert(f);
	f.insertAfterCurrentLine(String.format(singleOptionLine,"auth-nxdomain",getAuthNxdomain()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"check-mx",getCheckMx()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"check-mx-cname",getCheckMxCname()));
    f.insertAfterCurrentLine(String.format(singleOptionLine,"check-srv-cname",getCheckSrvCname()));
    f.insertAfterCurrentLine(String.format(singleOptionLine,"check-integrity",getCheckIntegrity()));
    f.insertAfterCurrentLine(String.format(singleOptionLine,"check-sibling",getCheckSibling()));
    f.insertAfterCurrentLine(String.format(singleOptionLine,"check-wildcard",getCheckWildcard()));
    f.insertAfterCurrentLine(String.format(singleOptionLine,"cleaning-interval",getCleaningInterval()));
    f.insertAfterCurrentLine(String.format(singleOptionLine,"dialup",getDialup()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"empty-zones-enable",getEmptyZonesEnable()));
    f.insertAfterCurrentLine(String.format(singleOptionLine,"forward",getForward()));
    forwarders.insert(f);
    f.insertAfterCurrentLine(String.format(singleOptionLine,"ixfr-from-differences",getIxfrFromDifferences()));
    f.insertAfterCurrentLine(String.format(singleOptionLine,"lame-ttl",getLameTtl()));
    f.insertAfterCurrentLine(String.format(singleOptionLine,"max-acache-size",getMaxAcacheSize()));
    f.insertAfterCurrentLine(String.format(singleOptionLine,"max-cache-size",getMaxCacheSize()));
    f.insertAfterCurrentLine(String.format(singleOptionLine,"max-cache-ttl",getMaxCacheTtl()));
    f.insertAfterCurrentLine(String.format(singleOptionLine,"max-journal-size",getMaxJournalSize()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"max-ncache-ttl",getMaxNcacheTtl()));
    f.insertAfterCurrentLine(String.format(singleOptionLine,"max-refresh-time",getMaxRefreshTime()));
    f.insertAfterCurrentLine(String.format(singleOptionLine,"max-retry-time",getMaxRetryTime()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"max-transfer-idle-in",getMaxTransferIdleIn()));
    f.insertAfterCurrentLine(String.format(singleOptionLine,"max-transfer-idle-out",getMaxTransferIdleOut()));
    f.insertAfterCurrentLine(String.format(singleOptionLine,"max-transfer-time-in",getMaxTransferTimeIn()));
    f.insertAfterCurrentLine(String.format(singleOptionLine,"max-transfer-time-out",getMaxTransferTimeOut()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"max-udp-size",getMaxUdpSize()));
    f.insertAfterCurrentLine(String.format(singleOptionLine,"min-refresh-time",getMinRefreshTime()));
    f.insertAfterCurrentLine(String.format(singleOptionLine,"min-retry-time",getMinRetryTime()));
    f.insertAfterCurrentLine(String.format(singleOptionLine,"minimal-responses",getMinimalResponses()));
    f.insertAfterCurrentLine(String.format(singleOptionLine,"multi-master",getMultiMaster()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"notify",getNotify()));
	notifySource.insert(f);
	notifySourceV6.insert(f);
    f.insertAfterCurrentLine(String.format(singleOptionLine,"preferred-glue",getPreferredGlue()));
    f.insertAfterCurrentLine(String.format(singleOptionLine,"provide-ixfr",getProvideIxfr()));
	querySource.insert(f);
	querySourceV6.insert(f);
	f.insertAfterCurrentLine(String.format(singleOptionLine,"recursion",getRecursion()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"request-ixfr",getRequestIxfr()));
	rrsetOrder.insert(f);
	f.insertAfterCurrentLine(String.format(singleOptionLine,"transfer-format",getTransferFormat()));
	transferSource.insert(f);
	transferSourceV6.insert(f);
	f.insertAfterCurrentLine(String.format(singleOptionLine,"use-alt-transfer-source",getUseAltTransferSource()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"zero-no-soa-ttl",getZeroNoSoaTtl()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"zero-no-soa-ttl-cache",getZeroNoSoaTtlCache()));
	f.insertAfterCurrentLine(String.format(singleOptionLine,"zone-statistics",getZoneStatistics()));
	// Unsupported parameters go inside the braces, before the closing line, so they stay part of
	// the options statement.
	insertUnsupportedParms();
	f.insertAfterCurrentLine("};");
	// Same blank line that addEnd writes, so inserted and appended sections are laid out alike.
	f.insertAfterCurrentLine("");
    return;
	}

/*
 * Parses one complete option statement and stores its value.
 * Options that are not recognized are kept as unsupported parameters.
 */
public boolean setOptionInfo(String optionInfo)
{
	// Stays true throughout. Only a null or empty argument gives false; unknown or incomplete
	// statements are still accepted and kept as unsupported parameters.
	boolean succ = true;
	if (optionInfo == null || optionInfo.equals(""))
		return false;
	// The untouched text, with indentation and trailing ";", is what gets stored for an
	// unsupported statement, so it is written back exactly as it was read.
	String options = optionInfo;
	optionInfo = optionInfo.trim();
	// Only one trailing ";" is dropped, so "};" becomes "}".
	if (optionInfo.endsWith(";"))
	       optionInfo = optionInfo.substring(0, optionInfo.length()-1);
	// The second trim removes space left before the semicolon: "port 53 ;" becomes "port 53" and
	// splits into "port" and "53". The split is on each run of whitespace characters. Single-value
	// options use only the token right after the keyword and ignore any further tokens.
	String[] tempInfo = optionInfo.trim().split("\\s+"); //Split with whitespace.
	// A keyword whose value token is missing fails its length test and matches no later branch. It
	// is then kept as an unsupported parameter; for example, a bare "port;" is written back
	// unchanged.
	if ( (tempInfo[0].equalsIgnoreCase("avoid-v4-udp-ports")) ) {
		// List and address options get the whole statement without its ";" and parse it
		// themselves, so they have no length test here.
		avoidV4UdpPorts.setOption(optionInfo);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("avoid-v6-udp-ports")) ) {
		avoidV6UdpPorts.setOption(optionInfo);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("check-names")) && (tempInfo.length > 2)) {
		CheckOption setOption = CheckOption.fromString(tempInfo[2]);
		if (tempInfo[1].equalsIgnoreCase("master")) {
			setCheckNamesMaster(setOption);
		}
		else if (tempInfo[1].equalsIgnoreCase("slave")) {
			setCheckNamesSlave(setOption);
		}
		else if (tempInfo[1].equalsIgnoreCase("response")) {
			setCheckNamesResponse(setOption);
		}
	}
	else if ( (tempInfo[0].equalsIgnoreCase("coresize")) && (tempInfo.length > 1) ) {
		setCoreSize(tempInfo[1]);//two parts: "coresize", "value"
	}
	else if ( (tempInfo[0].equalsIgnoreCase("datasize")) && (tempInfo.length > 1)) {
		setDataSize(tempInfo[1]);//two parts: "datasize", "value"
	}
	else if ( (tempInfo[0].equalsIgnoreCase("directory")) && (tempInfo.length > 1)) {
		setDirectory(tempInfo[1]);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("dump-file")) && (tempInfo.length > 1)) {
		setDumpFile(tempInfo[1]);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("files")) && (tempInfo.length > 1)) {
		setFiles(tempInfo[1]);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("flush-zones-on-shutdown")) && (tempInfo.length > 1)) {
		setFlushZonesOnShutdown(SectionYesNo.fromString(tempInfo[1]));
	}
	else if ( (tempInfo[0].equalsIgnoreCase("heartbeat-interval")) && (tempInfo.length > 1)) {
		setHeartbeatInterval(tempInfo[1]);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("interface-interval")) && (tempInfo.length > 1)) {
		setInterfaceInterval(tempInfo[1]);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("listen-on")) ) {
		listenOn.setOption(optionInfo);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("listen-on-v6")) ) {
		listenOnV6.setOption(optionInfo);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("match-mapped-addresses")) && (tempInfo.length > 1)) {
		setMatchMappedAddresses(SectionYesNo.fromString(tempInfo[1]));
	}
	else if ( (tempInfo[0].equalsIgnoreCase("memstatistics-file")) && (tempInfo.length > 1)) {
		setMemstatisticsFile(tempInfo[1]);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("pid-file")) && (tempInfo.length > 1)) {
		setPidFile(tempInfo[1]);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("port")) && (tempInfo.length > 1)) {
		setPort(tempInfo[1]);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("querylog")) && (tempInfo.length > 1)) {
		setQuerylog(SectionYesNo.fromString(tempInfo[1]));
	}
	else if ( (tempInfo[0].equalsIgnoreCase("recursive-clients")) && (tempInfo.length > 1)) {
		setRecursiveClients(tempInfo[1]);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("random-device")) && (tempInfo.length > 1)) {
		setRandomDevice(tempInfo[1]);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("server-id")) && (tempInfo.length > 1)) {
		setServerId(tempInfo[1]);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("stacksize")) && (tempInfo.length > 1)) {
		setStacksize(tempInfo[1]);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("statistics-file")) && (tempInfo.length > 1)) {
		setStatisticsFile(tempInfo[1]);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("tcp-clients")) && (tempInfo.length > 1)) {
		setTcpClients(tempInfo[1]);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("tcp-listen-queue")) && (tempInfo.length > 1)) {
		setTcpListenQueue(tempInfo[1]);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("transfers-in")) && (tempInfo.length > 1)) {
		setTransfersIn(tempInfo[1]);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("transfers-out")) && (tempInfo.length > 1)) {
		setTransfersOut(tempInfo[1]);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("transfers-per-ns")) && (tempInfo.length > 1)) {
		setTransfersPerNs(tempInfo[1]);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("acache-enable")) && (tempInfo.length > 1) ) {
		setAcacheEnable(SectionYesNo.fromString(tempInfo[1]));
	}
	else if ( (tempInfo[0].equalsIgnoreCase("additional-from-auth")) && (tempInfo.length > 1) ) {
		setAdditionalFromAuth(SectionYesNo.fromString(tempInfo[1]));
	}
	else if ( (tempInfo[0].equalsIgnoreCase("additional-from-cache")) && (tempInfo.length > 1) ) {
		setAdditionalFromCache(SectionYesNo.fromString(tempInfo[1]));
	}
	else if (tempInfo[0].equalsIgnoreCase("alt-transfer-source")) {
		altTransferSource.setOption(optionInfo);
	}
	else if (tempInfo[0].equalsIgnoreCase("alt-transfer-source-v6")) {
		altTransferSourceV6.setOption(optionInfo);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("auth-nxdomain")) && (tempInfo.length > 1) ) {
		setAuthNxdomain(SectionYesNo.fromString(tempInfo[1]));
	}
	else if ( (tempInfo[0].equalsIgnoreCase("check-mx")) && (tempInfo.length > 1) ) {
		setCheckMx(CheckOption.fromString(tempInfo[1]));
	}
	else if ( (tempInfo[0].equalsIgnoreCase("check-mx-cname")) && (tempInfo.length > 1) ) {
		setCheckMxCname(CheckOption.fromString(tempInfo[1]));
	}
	else if ( (tempInfo[0].equalsIgnoreCase("check-srv-cname")) && (tempInfo.length > 1) ) {
		setCheckSrvCname(CheckOption.fromString(tempInfo[1]));
	}
	else if ( (tempInfo[0].equalsIgnoreCase("check-integrity")) && (tempInfo.length > 1) ) {
		setCheckIntegrity(SectionYesNo.fromString(tempInfo[1]));
	}
	else if ( (tempInfo[0].equalsIgnoreCase("check-sibling")) && (tempInfo.length > 1) ) {
		setCheckSibling(SectionYesNo.fromString(tempInfo[1]));
	}
	else if ( (tempInfo[0].equalsIgnoreCase("check-wildcard")) && (tempInfo.length > 1) ) {
		setCheckWildcard(SectionYesNo.fromString(tempInfo[1]));
	}
	else if ( (tempInfo[0].equalsIgnoreCase("cleaning-interval")) && (tempInfo.length > 1) ) {
		setCleaningInterval(tempInfo[1]);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("dialup")) && (tempInfo.length > 1) ) {
		setDialup(SectionYesNo.fromString(tempInfo[1]));
	}
	else if ( (tempInfo[0].equalsIgnoreCase("empty-zones-enable")) && (tempInfo.length > 1) ) {
		setEmptyZonesEnable(SectionYesNo.fromString(tempInfo[1]));
	}
	else if ( (tempInfo[0].equalsIgnoreCase("forward")) && (tempInfo.length > 1) ) {
		setForward(QueryMethod.fromString(tempInfo[1]));
	}
	else if (tempInfo[0].equalsIgnoreCase("forwarders")) {
		forwarders.setOption(optionInfo);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("ixfr-from-differences")) && (tempInfo.length > 1) ) {
		setIxfrFromDifferences(SectionYesNo.fromString(tempInfo[1]));
	}
	else if ( (tempInfo[0].equalsIgnoreCase("lame-ttl")) && (tempInfo.length > 1) ) {
		setLameTtl(tempInfo[1]);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("max-acache-size")) && (tempInfo.length > 1)) {
		setMaxAcacheSize(tempInfo[1]);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("max-cache-size")) && (tempInfo.length > 1)) {
		setMaxCacheSize(tempInfo[1]);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("max-cache-ttl")) && (tempInfo.length > 1)) {
		setMaxCacheTtl(tempInfo[1]);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("max-journal-size")) && (tempInfo.length > 1) ) {
		setMaxJournalSize(tempInfo[1]);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("max-ncache-ttl")) && (tempInfo.length > 1) ) {
		setMaxNcacheTtl(tempInfo[1]);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("max-refresh-time")) && (tempInfo.length > 1) ) {
		setMaxRefreshTime(tempInfo[1]);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("max-retry-time")) && (tempInfo.length > 1) ) {
		setMaxRetryTime(tempInfo[1]);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("max-transfer-idle-in")) && (tempInfo.length > 1) ) {
		setMaxTransferIdleIn(tempInfo[1]);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("max-transfer-idle-out")) && (tempInfo.length > 1) ) {
		setMaxTransferIdleOut(tempInfo[1]);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("max-transfer-time-in")) && (tempInfo.length > 1) ) {
		setMaxTransferTimeIn(tempInfo[1]);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("max-transfer-time-out")) && (tempInfo.length > 1) ) {
		setMaxTransferTimeOut(tempInfo[1]);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("max-udp-size")) && (tempInfo.length > 1) ) {
		setMaxUdpSize(tempInfo[1]);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("min-refresh-time")) && (tempInfo.length > 1) ) {
		setMinRefreshTime(tempInfo[1]);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("min-retry-time")) && (tempInfo.length > 1) ) {
		setMinRetryTime(tempInfo[1]);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("minimal-responses")) && (tempInfo.length > 1) ) {
		setMinimalResponses(SectionYesNo.fromString(tempInfo[1]));
	}
	else if ( (tempInfo[0].equalsIgnoreCase("multi-master")) && (tempInfo.length > 1) ) {
		setMultiMaster(SectionYesNo.fromString(tempInfo[1]));
	}
	else if ( (tempInfo[0].equalsIgnoreCase("notify")) && (tempInfo.length > 1) ) {
		setNotify(SectionYesNo.fromString(tempInfo[1]));
	}
	else if (tempInfo[0].equalsIgnoreCase("notify-source")) {
		notifySource.setOption(optionInfo);
	}
	else if (tempInfo[0].equalsIgnoreCase("notify-source-v6")) {
		notifySourceV6.setOption(optionInfo);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("preferred-glue")) && (tempInfo.length > 1) ) {
		setPreferredGlue(GlueOption.fromString(tempInfo[1]));
	}
	else if ( (tempInfo[0].equalsIgnoreCase("provide-ixfr")) && (tempInfo.length > 1) ) {
		setProvideIxfr(SectionYesNo.fromString(tempInfo[1]));
	}
	else if (tempInfo[0].equalsIgnoreCase("query-source")) {
		querySource.setOption(optionInfo);
	}
	else if (tempInfo[0].equalsIgnoreCase("query-source-v6")) {
		querySourceV6.setOption(optionInfo);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("recursion")) && (tempInfo.length > 1) ) {
		setRecursion(SectionYesNo.fromString(tempInfo[1]));
	}
	else if ( (tempInfo[0].equalsIgnoreCase("request-ixfr")) && (tempInfo.length > 1) ) {
		setRequestIxfr(SectionYesNo.fromString(tempInfo[1]));
	}
	else if (tempInfo[0].equalsIgnoreCase("rrset-order")) {
		rrsetOrder.setOption(optionInfo);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("transfer-format")) && (tempInfo.length > 1) ) {
		setTransferFormat(tempInfo[1]);
	}
	else if (tempInfo[0].equalsIgnoreCase("transfer-source")) {
		transferSource.setOption(optionInfo);
	}
	else if (tempInfo[0].equalsIgnoreCase("transfer-source-v6")) {
		transferSourceV6.setOption(optionInfo);
	}
	else if ( (tempInfo[0].equalsIgnoreCase("use-alt-transfer-source")) && (tempInfo.length > 1) ) {
		setUseAltTransferSource(SectionYesNo.fromString(tempInfo[1]));
	}
	else if ( (tempInfo[0].equalsIgnoreCase("zero-no-soa-ttl")) && (tempInfo.length > 1) ) {
		setZeroNoSoaTtl(SectionYesNo.fromString(tempInfo[1]));
	}
	else if ( (tempInfo[0].equalsIgnoreCase("zero-no-soa-ttl-cache")) && (tempInfo.length > 1) ) {
		setZeroNoSoaTtlCache(SectionYesNo.fromString(tempInfo[1]));
	}
	else if ( (tempInfo[0].equalsIgnoreCase("zone-statistics")) && (tempInfo.length > 1) ) {
		setZoneStatistics(SectionYesNo.fromString(tempInfo[1]));
	}
	else {
		// If it doesn't match above then it is an unsupported parm.
		addUnsupportedParm(options);
	}
    return succ;
	}

/**
 * All option values start at the field initialisers; this constructor only passes f on to the base
 * section.
 */
public NetDNSNamedOptions(ConfigTextFile f) {
		  super(f);
	}

@Override
protected boolean addStart() {
	    // Opening line only. The body comes from addContents and the closing lines from addEnd;
	    // all three always return true.
	    configFile.addLineAtEnd(optionsLine);
	    return true;
}

@Override
protected boolean addContents() {
	    append(configFile);
	    return true;
}

@Override
protected boolean addEnd() {
	    // The closing line is exactly "};" with no indentation, which is the form updateContents
	    // looks for when it later removes this section. The blank line separates the section from
	    // whatever follows.
	    configFile.addLineAtEnd("};");
	    configFile.addLineAtEnd("");
	    return true;
}

/**
 * Finds the first line that starts with "options" followed by "{". Each statement inside is fed to
 * setOptionInfo until a line that is "};" after trimming. Returns false only when no opening line
 * is found; reaching the end of the file before "};" still returns true.
 */
@Override
protected boolean getContents() {
	    String linePortion = "";
	    boolean foundSection = false;
	    // Rewinds so the search starts at the top of the file, whatever was read before.
	    configFile.reset();
	    while (configFile.hasNextMatchedLine(sectionStart)) {
	 	   String tempLine = configFile.nextMatchedLine(sectionStart);
	        // The line is split without trimming, so leading whitespace yields an empty first
	        // token and an indented "options" is passed over.
	        String[] lineParts =  tempLine.split("\\s");
	        if (!lineParts[0].equals(sectionStart)) {
	        	continue;
	        }
	        // Only "options" is on this line. Trailing whitespace adds no tokens, because split
	        // drops trailing empty strings.
	        if (lineParts.length <= 1) {
	        	//The "{" is on a following line; keep whatever comes after it.
	        	while (configFile.hasNextLine()) {
	        		String nextLine = configFile.nextLine();
	        		if (nextLine.contains("{")) {
	        			linePortion = nextLine.substring(nextLine.indexOf("{") + 1);
	        			foundSection = true;
	        			break;
	        		}
	        	}
	        	continue;
	        }
	        // The second token must be exactly "{". "options  {" with two spaces yields an empty
	        // second token and is skipped.
	        if (!lineParts[1].equals("{")) {
	        	//Not a valid options line
	        	continue;
	        }
	        // Example: "options { port 53;" leaves " port 53;" to be parsed as the first
	        // statement. With just "options {" the kept text stays empty.
	        if (!(lineParts.length == 2)) {
	        	//Got more than 2 entries, so keep the text after "{"
	        	linePortion = tempLine.substring(tempLine.indexOf("{") + 1);
	        }
	        foundSection = true;
	        break; //out of while loop
	    }
	    if (!foundSection) {
	    	return false;
	    }
	    // Even an empty linePortion goes through getOptionInfo, which then reads the next line and
	    // joins it on. The first statement after "options {" is therefore parsed here, not in the
	    // loop below; for example, "options {" followed by "\tport 53;" gives "\tport 53;".
	    StringBuffer lineData = getOptionInfo(linePortion);
	    setOptionInfo(lineData.toString());
	    //Now process the rest of the section.
	    while (configFile.hasNextLine()) {
	    	String tempLine = configFile.nextLine();
	        String          chkStr = tempLine.trim();
	        // Only a line that is exactly "};" after trimming ends the section. Any other text on
	        // that line prevents the match.
	        if (chkStr.equals("};")){
	           	return true; //Found end of section | statement.
	        }
	        // getOptionInfo may consume several lines for one statement, so the loop resumes after
	        // the last line it used. A blank line is joined to the line after it rather than
	        // making a statement of its own.
	        lineData = getOptionInfo(tempLine);
	        setOptionInfo(lineData.toString());
	    }//end while
	    // End of file reached without "};"; the options read so far are kept.
	    return true;
}//end method

/**
 * <i>Collects one complete option statement, reading further lines from the
 * configuration file when needed.</i>
 * <br><br>
 * Reading stops at a line ending with ";". If a "{" is opened and not closed,
 * lines are read until the "}" and the following ";" are found.
 * <br><br>
 * @param foundLine - the text to examine to see if the config option is complete.
 * @return StringBuffer - the collected option text.
 */
  protected StringBuffer getOptionInfo(String foundLine){
    	boolean foundEnd = false;
    	StringBuffer tempBuff = new StringBuffer();
    	do {
	        if (foundLine.contains("{")) {
	        	// A brace is opened but not closed on this line. Read on to a line with "}"; if
	        	// that line does not end with ";", keep reading up to and including the first line
	        	// that does.
	        	if (!foundLine.contains("}")) {
	        		tempBuff.append(foundLine);
	        		//Get the rest of the complex line.
	        		while (configFile.hasNextLine()) {
	        			foundLine = configFile.nextLine();
	                    if (foundLine.contains("}")) {
	                    	if (foundLine.trim().endsWith(";")) {
	                        tempBuff.append(foundLine);
	                        foundEnd = true;
	                        break;
	                    	}
	                    	else {
	                            tempBuff.append(foundLine);
	                            //read on until the terminating ";"
	                    		while (configFile.hasNextLine()){
	                    			foundLine = configFile.nextLine();
	                    			if (foundLine.trim().endsWith(";")) {
	                    				tempBuff.append(foundLine);
	           	    	        		break;
	                    			}
	                    			else {
	                    				//not end of this section yet
	                    	    		tempBuff.append(foundLine);
	                    			}
	                    		}
	                    		foundEnd = true;
	                    		break;
	                    	}
	                    }
	                    else {
	                    	tempBuff.append(foundLine); //keep appending
	                    }
	        		}//end while
	        	}
	        	else {
	        		//The "}" was in the line.
	        		if (!foundLine.trim().endsWith(";")) {
	        			tempBuff.append(foundLine);
	        			// must have more to this line.
	                    while (configFile.hasNextLine()) {
	                    	foundLine = configFile.nextLine();
	                    	if (foundLine.trim().endsWith(";")) {
	                    		tempBuff.append(foundLine);
	                    		//Found end of a multi line option.
	     	    	        	break;
	                    	}
	                    	else {
	                    		tempBuff.append(foundLine);
	                    		//need to read more lines. until find ";"
	                    	}
	                    }
	        			foundEnd = true;
	        		}
	        		else {
	        			// The above line had "}" AND ended in ";", so single line
		                tempBuff.append(foundLine);
		                foundEnd =  true;
	        		}
	        	}
	        }
	        else {
	        	//No "{" in the line.
	        	// if the line ends with ";" then process as single line and return.
	        	if (!foundLine.trim().endsWith("};")) {
	               	  if (!foundLine.trim().endsWith(";")) {
		                tempBuff.append(foundLine); //there is more to this line
	               	  }
	               	  else {
	               	     tempBuff.append(foundLine);
	               	     return tempBuff;
	               	  }
	        	}
	        	else {
	        		//Found the end sequence "};"
	        		tempBuff.append(foundLine);
	        		return tempBuff;
	        	}
	        }
	        // Set only in the brace branches; the no-brace branch either returns directly or goes
	        // on to read another line.
	        if (foundEnd){
	        	return tempBuff;
	        }
	        if(configFile.hasNextLine()) {
	        	//The option continues on the next line.
	            foundLine = configFile.nextLine();
	        }
	        else {
	        	// End of file: whatever was gathered is returned as it is, possibly without a
	        	// terminating ";".
	        	break;
	        }
    	}while (!foundEnd);
        return tempBuff;
    }

private static int braceBalance(String line) {
	int balance = 0;
	for (char c : line.toCharArray()) {
		if (c == '{') balance++;
		else if (c == '}') balance--;
	}
	return balance;
}

@Override
protected boolean updateContents() {
	//All the fields are already setup; remove the old section and insert the new one.
	boolean      succ      = true;
	// Deletes from the first line whose first token is exactly "options" through the first
	// following line equal to "};" or closing the section's braces, then writes the current field
	// values back with insert.
	// Statements held in no field are written again only if they were recorded as unsupported
	// parameters, as getContents does; otherwise they go with the deleted lines.
	configFile.reset();
    while (configFile.hasNextMatchedLine(sectionStart)) {
 	   String tempLine = configFile.nextMatchedLine(sectionStart);
       // Split without trimming, as in getContents. Unlike getContents, any line whose first token
       // is "options" is taken here, even without "{" as the second token.
       String[] lineParts = tempLine.split("\\s");
       if (lineParts[0].equals(sectionStart)) {
    	   //Is the right section.
    	   //Assuming the "options" keyword begins the line.
    	   configFile.deleteCurrentLine();
    	   int depth = braceBalance(tempLine);
    	   boolean opened = depth > 0;
           while(configFile.hasNextLine()) {
        	   String nextLine = configFile.nextLine(); //read the line again
        	   configFile.deleteCurrentLine();
        	   depth += braceBalance(nextLine);
        	   opened = opened || depth > 0;
        	   // An exact "};", or a line that brings the section's braces back to balance, ends
        	   // the deletion, so an indented "\t};" closing the section stops it as well.
        	   if (nextLine.equals("};") || (opened && depth <= 0)) {
        		   break;  //we are done.
        	   }
           }
	       break;
       }
    }
    // After the old section is gone, one more line is stepped over and the new section is inserted
    // after it. When no line is left, add() writes the section at the end of the file instead.
    if (configFile.hasNextLine()) {
       configFile.nextLine();
	   insert(configFile);
    }
    else {
       add();
    }
	// Always true.
	return succ;
}

    /**
	 * <i>Defines the acacheEnable attribute that indicates if the additional
	 * section cache is used.  The default is no.</i>
	 *	<br>
	 * @return SectionYesNo  member containing yes or no.
	 */
	public SectionYesNo getAcacheEnable() {
		return acacheEnable;
	}
	/**
	 * <i>NOTENOTE: see default values.</i>
	 * 
	 * @param acacheEnable - whether the additional section cache is used.
	 */
	public void setAcacheEnable(SectionYesNo acacheEnable) {
		this.acacheEnable = acacheEnable;
	}

	/**
	 * <i>Get the additionalFromAuth attribute.  If the query is being made 
	 * recursively and an authoritative answer has been found, see if this answer 
	 * will already answer another query being made. This is helpful in saving 
	 * queries on extra additional glue nodes.  This can be yes or no.</i>
	 * <br>
	 * 
	 * @return SectionYesNo  member containing yes or no.
	 */
	public SectionYesNo getAdditionalFromAuth() {
		return additionalFromAuth;
	}
	/**
	 * <i>Set additionalFromAuth attribute.  If the query is being made 
	 * recursively and an authoritative answer has been found, see if this answer 
	 * will already answer another query being made. This is helpful in saving 
	 * queries on extra additional glue nodes.  This can be yes or no.</i>
	 * <br>
	 * 
	 * @param SectionYesNo - yes or no.
	 */
	public void setAdditionalFromAuth(SectionYesNo additionalFromAuth) {
		this.additionalFromAuth = additionalFromAuth;
	}
	
/**
 * 
 * <i>The additionalFromCache attribute can also reference memory records.
 *     If the cache contains positive or negative results it could be used as an 
 *     answer for additional glue desired.  The default is yes.</i>
 * <br>
 * @return SectionYesNo  member containing yes or no.
 */
public SectionYesNo getAdditionalFromCache() {
	return additionalFromCache;
}
/**
 * <i>Set the additionalFromCache attribute.  The additionalFromCache attribute can also reference memory records.
 *     If the cache contains positive or negative results it could be used as an answer for additional glue desired.
 *     The default is yes.</i>
 * <br>
 * @param SectionYesNo - yes or no.
 */
public void setAdditionalFromCache(SectionYesNo additionalFromCache) {
	this.additionalFromCache = additionalFromCache;
}

/**
 * <i>Get the altTransferSource attribute.
 * The altTransferSource overrides the transferSource.
 * Alternate source address and port for initiating transfer requests.
 * Address can be an IP address or *.</i>
 * <br>
 * @return AddressMatchListSingle  containing the address and port.
 */
public AddressMatchListSingle getAltTransferSource() {
	return altTransferSource;
}
/**
 * <i>Set the altTransferSource attribute.
 * The altTransferSource overrides the transferSource. 
 * Alternate source address and port for initiating transfer 
 * requests. Address can be an IP address or *.</i>
 * <br>
 * @param AddressMatchListSingle  containing the address and port.
 */
public void setAltTransferSource(AddressMatchListSingle altTransferSource) {
	this.altTransferSource = altTransferSource;
}

/**
 * <i>Get the altTransferSourceV6 attribute.
 * The altTransferSourceV6 overrides the transferSourceV6.
 * Alternate source address and port for initiating transfer requests.
 * Address can be an IP address or *.</i>
 * <br>
 * @return AddressMatchListSingle  containing the address and port.
 */
public AddressMatchListSingle getAltTransferSourceV6() {
	return altTransferSourceV6;
}
/**
 * <i>Set the altTransferSourceV6 attribute.
 * The altTransferSourceV6 overrides the transferSourceV6. 
 * Alternate source address and port for initiating transfer 
 * requests. Address can be an IP address or *.</i>
 * <br>
 * @param AddressMatchListSingle  containing the address and port.
 */
public void setAltTransferSourceV6(AddressMatchListSingle altTransferSourceV6) {
	this.altTransferSourceV6 = altTransferSourceV6;
}

/**
 * <i>Get the authNxdomain attribute.  Answers from the cache with
 *    nxdomain will have the authoritative bit set if this bit is set.
 *    Defaults to yes.</i>
 * <br>
 * @return SectionYesNo  member containing yes or no.
 */
public SectionYesNo getAuthNxdomain() {
	return authNxdomain;
}
/**
 * <i>Set the authNxdomain attribute.  Answers from the cache with
 *    nxdomain will have the authoritative bit set if this bit is set.
 *    Defaults to yes.</i>
 * <br>
 * @param SectionYesNo - yes or no.
 */
public void setAuthNxdomain(SectionYesNo authNxdomain) {
	this.authNxdomain = authNxdomain;
}

public ListOption getAvoidV4UdpPorts() {
	return avoidV4UdpPorts;
}

public void setAvoidV4UdpPorts(ListOption avoidV4UdpPorts) {
	// Must not be null: append, insert and setOptionInfo call this object directly.
	this.avoidV4UdpPorts = avoidV4UdpPorts;
}

public ListOption getAvoidV6UdpPorts() {
	return avoidV6UdpPorts;
}

public void setAvoidV6UdpPorts(ListOption avoidV6UdpPorts) {
	this.avoidV6UdpPorts = avoidV6UdpPorts;
}
/**
 * <i>see default values.</i>
 * <br>
 * @return SectionYesNo - checkIntegrity
 */
public SectionYesNo getCheckIntegrity() {
	return checkIntegrity;
}
/**
 * <i>see default values.</i>
 * <br>
 * @param SectionYesNo - checkIntegrity
 */
public void setCheckIntegrity(SectionYesNo checkIntegrity) {
	this.checkIntegrity = checkIntegrity;
}

/**
 * <i>checkMx attribute is fail, or warn or ignore.
 *         The default is warn.</i>
 * <br>
 * @return CheckOption
 */
public CheckOption getCheckMx() {
	return checkMx;
}
/**
 * <i>checkMx attribute is fail, or warn or ignore.
 *         The default is warn.</i>
 * <br>
 * @param CheckOption
 */
public void setCheckMx(CheckOption checkMx) {
	this.checkMx = checkMx;
}

/**
 * <i>checkMxCname attribute is fail, or warn or ignore.
 *         The default is warn.</i>
 * <br>
 * @return CheckOption
 */
public CheckOption getCheckMxCname() {
    return checkMxCname;
}
/**
 * <i>checkMxCname attribute is fail, or warn or ignore.
 *         The default is warn.</i>
 * <br>
 * @param CheckOption
 */
public void setCheckMxCname(CheckOption checkMxCname) {
    this.checkMxCname = checkMxCname;
}

public CheckOption getCheckNamesMaster() {
	return checkNamesMaster;
}
public void setCheckNamesMaster(CheckOption checkNamesMaster) {
	this.checkNamesMaster = checkNamesMaster;
}
public CheckOption getCheckNamesResponse() {
	return checkNamesResponse;
}
public void setCheckNamesResponse(CheckOption checkNamesResponse) {
	this.checkNamesResponse = checkNamesResponse;
}

public CheckOption getCheckNamesSlave() {
	return checkNamesSlave;
}
public void setCheckNamesSlave(CheckOption checkNamesSlave) {
	this.checkNamesSlave = checkNamesSlave;
}

/**
 * <i>see default values.</i>
 * <br>
 * @return SectionYesNo - checkSibling
 */
public SectionYesNo getCheckSibling() {
	return checkSibling;
}
/**
 * <i>see default values.</i>
 * <br>
 * @param SectionYesNo - checkSibling
 */
public void setCheckSibling(SectionYesNo checkSibling) {
	this.checkSibling = checkSibling;
}

/**
 * <i>see default values.</i>
 * <br>
 * @return CheckOption - checkSrvCname
 */
public CheckOption getCheckSrvCname() {
	return checkSrvCname;
}
/**
 * <i>see default values.</i>
 * <br>
 * @param CheckOption - checkSrvCname
 */
public void setCheckSrvCname(CheckOption checkSrvCname) {
	this.checkSrvCname = checkSrvCname;
}

/**
 * <i>see default values.</i>
 * <br>
 * @return SectionYesNo - checkWildcard
 */
public SectionYesNo getCheckWildcard() {
	return checkWildcard;
}
/**
 * <i>see default values.</i>
 * <br>
 * @param SectionYesNo - checkWildcard
 */
public void setCheckWildcard(SectionYesNo checkWildcard) {
	this.checkWildcard = checkWildcard;
}

public String getCleaningInterval() {
	return cleaningInterval;
}
public void setCleaningInterval(String cleaningInterval) {
    this.cleaningInterval = cleaningInterval;
}

/**
 * <i>see default values.</i>
 * <br>
 * @return String - coreSize
 */
public String getCoreSize() {
	return coreSize;
}
/**
 * <i>see default values.</i>
 * <br>
 * @param String - coreSize
 */
public void setCoreSize(String coreSize) {
	this.coreSize = coreSize;
}

/**
 * <i>see default values.</i>
 * <br>
 * @return String - dataSize
 */
public String getDataSize() {
	return dataSize;
}
/**
 * <i>see default values.</i>
 * <br>
 * @param String - dataSize
 */
public void setDataSize(String dataSize) {
	this.dataSize = dataSize;
}

public SectionYesNo getDialup() {
	return dialup;
}
public void setDialup(SectionYesNo dialup) {
	this.dialup = dialup;
}

public String getDirectory() {
	return directory;
}
public void setDirectory(String path) {
    // Adds surrounding quotes unless the value already starts with one, so /tmp/dns is stored as
    // "/tmp/dns" with quotes. Only the first character is checked. The value must not be empty,
    // since charAt(0) throws StringIndexOutOfBoundsException on an empty string.
    if (path.charAt(0) == '"') {
        directory = path;
    }
    else {
        directory = "\"" + path + "\"";
    }
}

/**
 * <i>Gets the dumpFile attribute which is the location
 *  of the output for rndc dump requests.
 *  The default is named_dump.db.</i>
 * <br>
 * @return String - the dump file.
 */
public String getDumpFile() {
    return dumpFile;
}
/**
 * <i>Sets the dumpFile attribute for rndc dump requests
 *  from the server. The default is named_dump.db.</i>
 * <br>
 * @param String - dump file path and file name.
 */
public void setDumpFile(String dumpFile) {
    // Same quoting rule as setDirectory: named_dump.db is stored with surrounding quotes, and an
    // empty string throws on charAt(0).
    if (dumpFile.charAt(0) == '"') {
       this.dumpFile = dumpFile;
    }
    else {
       this.dumpFile = "\"" + dumpFile + "\"";
    }
}

/**
 * <i>see default values.</i>
 * <br>
 * @return SectionYesNo - whether empty zones are enabled or not.
 */
public SectionYesNo getEmptyZonesEnable() {
	return emptyZonesEnable;
}
/**
 *
 * <i>see default values.</i>
 * <br>
 *
 * @param SectionYesNo - emptyZonesEnable
 */
public void setEmptyZonesEnable(SectionYesNo emptyZonesEnable) {
	this.emptyZonesEnable = emptyZonesEnable;
}

/**
 * <i>Gets the forward attribute which gives the method of requesting lookups to the forwarding servers.
 *     The default is first.</i>
 * <br>
 * @return QueryMethod - the forward attribute.
 */
public QueryMethod getForward() {
	return forward;
}
/**
 * <i>Sets the forward attribute which gives the method of requesting lookups to the forwarding servers.
 *     The default is first.</i>
 * <br>
 * @param QueryMethod - the forward attribute.
 */
public void setForward(QueryMethod forward) {
	this.forward = forward;
}

/**
 * <i>Get the addresses of the forwarding servers.  The default is
 *     an empty forwarders structure.</i>
 * <br>
 * @return AddressMatchListMulti - containing address and port of the forwarding
 *     servers.
 */
public AddressMatchListMulti getForwarders() {
	// Returns the held object itself, so changes made through it show up in the next append or
	// insert.
	return forwarders;
}
/**
 * <i>Set the addresses of the forwarding servers.  The default is
 *     an empty forwarders structure.</i>
 * <br>
 * @param AddressMatchListMulti - containing address and port of the forwarding
 *     servers.
 */
public void setForwarders(AddressMatchListMulti forwarders) {
	// Must not be null: append, insert and setOptionInfo call this object directly.
	this.forwarders = forwarders;
}

/**
 * <i>see default values.</i>
 * <br>
 * @return String - whatever was in the attribute.
 */
public String getFiles() {
	return files;
}
/**
 * <i>see default values.</i>
 * <br>
 * @param String - files
 */
public void setFiles(String files) {
	this.files = files;
}

/**
 * <i>Get flushZonesOnShutdown attribute.  This attribute indicates
 *    if zones changes will be noted by reflecting them in the on
 *    disk file. The default is yes.</i>
 * <br>
 * @return SectionYesNo - yes or no enumeration.
 */
public SectionYesNo getFlushZonesOnShutdown() {
	return flushZonesOnShutdown;
}
/**
 * <i>
 * Set flushZonesOnShutdown attribute.  This attribute indicates
 *    if zones changes will be noted by reflecting them in the on
 *    disk file. The default is yes.</i>
 * <br>
 * @param SectionYesNo - yes or no enumeration.
 */
public void setFlushZonesOnShutdown(SectionYesNo flushZonesOnShutdown) {
	this.flushZonesOnShutdown = flushZonesOnShutdown;
}

public String getHeartbeatInterval() {
	return heartbeatInterval;
}
public void setHeartbeatInterval(String heartbeatInterval) {
    this.heartbeatInterval = heartbeatInterval;
}

public String getInterfaceInterval() {
		return interfaceInterval;
}
public void setInterfaceInterval(String interfaceInterval) {
    this.interfaceInterval = interfaceInterval;
}

public SectionYesNo getIxfrFromDifferences() {
	return ixfrFromDifferences;
}
public void setIxfrFromDifferences(SectionYesNo ixfrFromDifferences) {
	this.ixfrFromDifferences = ixfrFromDifferences;
}

public String getLameTtl() {
	return lameTtl;
}
public void setLameTtl(String lameTtl) {
    this.lameTtl = lameTtl;
}

public AddressMatchListMulti getListenOn() {
	return listenOn;
}
public void setListenOn(AddressMatchListMulti listenOn) {
	this.listenOn = listenOn;
}
public AddressMatchListMulti getListenOnV6() {
	return listenOnV6;
}
public void setListenOnV6(AddressMatchListMulti listenOnV6) {
	this.listenOnV6 = listenOnV6;
}

/**
 * <i>If set to yes then IPV4_mapped addresses are matched as
 * IPV4 addresses.
 * This attribute applies to the IPV6 protocol.
 * The default is no.</i>
 * <br>
 * @return SectionYesNo - flag with the yes and no enumerations.
 */
public SectionYesNo getMatchMappedAddresses() {
	return matchMappedAddresses;
}
/**
 * <i>If set to yes then IPV4_mapped addresses are matched as
 * IPV4 addresses.
 * This attribute applies to the IPV6 protocol.
 * The default is no.</i>
 * <br>
 * @param SectionYesNo - flag with the yes and no enumerations.
 */
public void setMatchMappedAddresses(SectionYesNo matchMappedAddresses) {
	this.matchMappedAddresses = matchMappedAddresses;
}

public String getMaxAcacheSize() {
	return maxAcacheSize;
}
public void setMaxAcacheSize(String maxAcacheSize) {
	this.maxAcacheSize = maxAcacheSize;
}

public String getMaxCacheSize() {
	return maxCacheSize;
}
public void setMaxCacheSize(String maxCacheSize) {
    this.maxCacheSize = maxCacheSize;
}

public String getMaxCacheTtl() {
      return maxCacheTtl;
}
public void setMaxCacheTtl(String maxCacheTtl) {
    this.maxCacheTtl = maxCacheTtl;
}

public String getMaxJournalSize() {
	return maxJournalSize;
}
public void setMaxJournalSize(String maxJournalSize) {
    this.maxJournalSize = maxJournalSize;
}

public String getMaxNcacheTtl() {
   return maxNcacheTtl;
}
public void setMaxNcacheTtl(String  maxNcacheTtl) {
    this.maxNcacheTtl = maxNcacheTtl;
 }

public String getMaxRefreshTime() {
	return maxRefreshTime;
}
public void setMaxRefreshTime(String maxRefreshTime) {
    this.maxRefreshTime = maxRefreshTime;
 }

public String getMaxRetryTime() {
    return maxRetryTime;
}
public void setMaxRetryTime(String maxRetryTime) {
    this.maxRetryTime = maxRetryTime;
 }

public String getMaxTransferIdleIn() {
    return maxTransferIdleIn;
}
public void setMaxTransferIdleIn(String maxTransferIdleIn) {
    this.maxTransferIdleIn = maxTransferIdleIn;
 }

public String getMaxTransferIdleOut() {
   return maxTransferIdleOut;
}
public void setMaxTransferIdleOut(String maxTransferIdleOut) {
   this.maxTransferIdleOut = maxTransferIdleOut;
}

public String getMaxTransferTimeIn() {
   return maxTransferTimeIn;
}
public void setMaxTransferTimeIn(String maxTransferTimeIn) {
   this.maxTransferTimeIn = maxTransferTimeIn;
 }

public String getMaxTransferTimeOut() {
   return maxTransferTimeOut;
}
public void setMaxTransferTimeOut(String maxTransferTimeOut) {
    this.maxTransferTimeOut = maxTransferTimeOut;
}

public String getMaxUdpSize() {
        return  maxUdpSize;
}
public void setMaxUdpSize(String  maxUdpSize) {
        this.maxUdpSize = maxUdpSize;
 }

/**
 * <i>The memstatisticsFile can be used to output statistics on allocated and freed memory
 *    related to the named server process. The default is named.memstats</i>
 * <br>
 * @return String
 */
public String getMemstatisticsFile() {
	return memstatisticsFile;
}
/**
 * <i>The memstatisticsFile can be used to output statistics on allocated and freed memory
 *    related to the named server process. The default is named.memstats</i>
 * <br>
 * @param String
 */
public void setMemstatisticsFile(String memstatisticsFile) {
    // Same quoting rule as setDirectory; an empty string throws on charAt(0).
    if (memstatisticsFile.charAt(0) == '"') {
        this.memstatisticsFile = memstatisticsFile;
    }
    else {
        this.memstatisticsFile = "\"" + memstatisticsFile + "\"";
    }
}

/**
 * <i>minimal-responses no would include all additional
 * information with the response. Yes will only add
 * this information when required. The default is no.</i>
 * <br>
 * @return SectionYesNo - yes or no enum values.
 */
public SectionYesNo getMinimalResponses() {
	return minimalResponses;
}
/**
 * <i>minimal-responses no would include all additional
 *    information with the response. Yes will only add
 *    this information when required. The default is no.</i>
 * <br>
 * @param SectionYesNo - yes or no enum values.
 */
public void setMinimalResponses(SectionYesNo minimalResponses) {
	this.minimalResponses = minimalResponses;
}
public String getMinRefreshTime() {
	return minRefreshTime;
}
public void setMinRefreshTime(String minRefreshTime) {
    this.minRefreshTime = minRefreshTime;
 }

public String getMinRetryTime() {
	return minRetryTime;
}
public void setMinRetryTime(String minRetryTime) {
    this.minRetryTime = minRetryTime;
 }

/**
 * <i>multi-master yes: a slave with several masters accepts
 *    updates from each of them.
 *    The default is no.</i>
 * <br>
 * @return SectionYesNo - yes or no enum values.
 */
public SectionYesNo getMultiMaster() {
	return multiMaster;
}
/**
 * <i>multi-master yes: a slave with several masters accepts
 *    updates from each of them.
 *    The default is no.</i>
 * <br>
 * @param SectionYesNo - yes or no enum values.
 */
public void setMultiMaster(SectionYesNo multiMaster) {
	this.multiMaster = multiMaster;
}

public SectionYesNo getNotify() {
	return notify;
}
public void setNotify(SectionYesNo notify) {
	this.notify = notify;
}
public AddressMatchListSingle getNotifySource() {
	return notifySource;
}

public void setNotifySource(AddressMatchListSingle notifySource) {
	this.notifySource = notifySource;
}
public AddressMatchListSingle getNotifySourceV6() {
	return notifySourceV6;
}

public void setNotifySourceV6(AddressMatchListSingle notifySourceV6) {
	this.notifySourceV6 = notifySourceV6;
}

/**
 * <i>The pidFile points to the server process id file.
 * The default is named.pid.</i>
 * <br>
 * @return String
 */
public String getPidFile() {
	return pidFile;
}
/**
 * <i>The pidFile points to the server process id file.
 * The default is named.pid.</i>
 *<br>
 * @param String
 */
public void setPidFile(String pid) {
	// Same quoting rule as setDirectory: named.pid is stored with surrounding quotes, and an empty
	// string throws on charAt(0).
	if (pid.charAt(0) == '"') {
		pidFile = pid;
	}
	else {
		pidFile = "\"" + pid + "\"";
	}
}
public String getPort() {
	return port;
}
public void setPort(String port) {
    this.port = port;
}

public GlueOption getPreferredGlue() {
	return preferredGlue;
}
public void setPreferredGlue(GlueOption preferredGlue) {
	this.preferredGlue = preferredGlue;
}

public SectionYesNo getProvideIxfr() {
	return provideIxfr;
}
public void setProvideIxfr(SectionYesNo provideIxfr) {
	this.provideIxfr = provideIxfr;
}

public SectionYesNo getQuerylog() {
	return querylog;
}
public void setQuerylog(SectionYesNo querylog) {
	this.querylog = querylog;
}

public AddressMatchListSingleWithAddress getQuerySource() {
	return querySource;
}

public void setQuerySource(AddressMatchListSingleWithAddress querySource) {
	this.querySource = querySource;
}
public AddressMatchListSingleWithAddress getQuerySourceV6() {
	return querySourceV6;
}

public void setQuerySourceV6(AddressMatchListSingleWithAddress querySourceV6) {
	this.querySourceV6 = querySourceV6;
}

/**
 * <i>see default values.</i>
 * <br>
 * @return String - whatever is there.
 */
public String getRandomDevice() {
    return randomDevice;
   }
/**
 * <i>The randomDevice points the process
 * to its source of random input.</i>
 * <br>
 * @param String
 */
public void setRandomDevice(String random) {
	// Same quoting rule as setDirectory; an empty string throws on charAt(0).
	if (random.charAt(0) == '"') {
	   this.randomDevice = random;
	}
	else {
	   this.randomDevice = "\"" + random + "\"";
	}
}

/**
 * <i>The recursion option allows the server to resolve queries
 * recursively on behalf of its clients. The default is yes.</i>
 * <br>
 * @return SectionYesNo - yes or no
 */
public SectionYesNo getRecursion() {
	return recursion;
}
/**
 * <i>The recursion option allows the server to resolve queries
 * recursively on behalf of its clients. The default is yes.</i>
 * <br>
 * @param SectionYesNo - yes or no
 */
public void setRecursion(SectionYesNo recursion) {
	this.recursion = recursion;
}

public String getRecursiveClients() {
	return recursiveClients;
}
public void setRecursiveClients(String recursiveClients) {
    this.recursiveClients = recursiveClients;
}

/**
 * <i>Query nameservers for incremental zone transfer.
 * request-ixfr yes will use ixfr transfers.
 * The default is yes.</i>
 * <br>
 * @return SectionYesNo - yes or no
 */
public SectionYesNo getRequestIxfr() {
	return requestIxfr;
}
/**
 * <i>Query nameservers for incremental zone transfer.
 * request-ixfr yes will use ixfr transfers.
 * The default is yes.</i>
 * <br>
 * @param SectionYesNo - yes or no
 */
public void setRequestIxfr(SectionYesNo requestIxfr) {
	this.requestIxfr = requestIxfr;
}

public RrsetOrderListOption getRrsetOrder() {
	return rrsetOrder;
}
public void setRrsetOrder(RrsetOrderListOption rrsetOrder) {
	this.rrsetOrder = rrsetOrder;
}

public String getServerId() {
		return serverId;
}
public void setServerId(String serverId) {
    // No quotes are added here, unlike the file-name setters. The value is written exactly as
    // given, so "none" needs its quotes supplied by the caller to match the default.
    this.serverId = serverId;
}

/**
 * <i>see default values.</i>
 * <br>
 * @return String - stackSize
 */
public String getStacksize() {
	return stacksize;
}
/**
 * <i>see default values.</i>
 * <br>
 * @param String - stackSize
 */
public void setStacksize(String stacksize) {
	this.stacksize = stacksize;
}

/**
 * <i>The statistics file logs the statistics to the current directory.
 *    Default is to log to named.stats</i>
 * <br>
 * @return String
 */
public String getStatisticsFile() {
    return statisticsFile;
}
/**
 * <i>The statistics file logs the statistics to the current directory.
 *    Default is to log to named.stats</i>
 * <br>
 * @param String
 */
public void setStatisticsFile(String statistics) {
    // Same quoting rule as setDirectory; an empty string throws on charAt(0).
    if (statistics.charAt(0) == '"') {
      statisticsFile = statistics;
    }
    else {
      statisticsFile = "\"" + statistics + "\"";
    }
}

public String getTcpClients() {
	return tcpClients;
}
public void setTcpClients(String tcpClients) {
    this.tcpClients = tcpClients;
}

public String getTcpListenQueue() {
	return tcpListenQueue;
}
public void setTcpListenQueue(String tcpListenQueue) {
    this.tcpListenQueue = tcpListenQueue;
}

/**
 * <i>The transferFormat is the method of delivering zone files to
 * the receiving nameservers.
 * one-answer is the default.</i>
 * <br>
 * @return String - either the one-answer or many-answers
 */
public String getTransferFormat() {
	return transferFormat;
}
/**
 * <i>The transferFormat is the method of delivering zone files to
 *    the receiving nameservers.
 *    one-answer is the default.</i>
 * <br>
 * @param String - the transfer format.
 */
public void setTransferFormat(String transferFormat) {
	this.transferFormat = transferFormat;
}

public String getTransfersIn() {
	return transfersIn;
}
public void setTransfersIn(String transfersIn) {
    this.transfersIn = transfersIn;
}
public AddressMatchListSingle getTransferSource() {
	return transferSource;
}
public void setTransferSource(AddressMatchListSingle transferSource) {
	this.transferSource = transferSource;
}
public AddressMatchListSingle getTransferSourceV6() {
	return transferSourceV6;
}
public void setTransferSourceV6(AddressMatchListSingle transferSourceV6) {
	this.transferSourceV6 = transferSourceV6;
}
public String getTransfersOut() {
	return transfersOut;
}
public void setTransfersOut(String transfersOut) {
    this.transfersOut = transfersOut;
}

public String getTransfersPerNs() {
	return transfersPerNs;
}
public void setTransfersPerNs(String transfersPerNs) {
    this.transfersPerNs = transfersPerNs;
}

public SectionYesNo getUseAltTransferSource() {
	return useAltTransferSource;
}
public void setUseAltTransferSource(SectionYesNo useAltTransferSource) {
	this.useAltTransferSource = useAltTransferSource;
}

/**
 * <i>If zero-no-soa-ttl is yes, negative responses to SOA queries
 *     use a TTL of zero.</i>
 * <br>
 * @return SectionYesNo - yes or no answers
 */
public SectionYesNo getZeroNoSoaTtl() {
	return zeroNoSoaTtl;
}
/**
 * <i>If zero-no-soa-ttl is yes, negative responses to SOA queries
 *     use a TTL of zero.</i>
 * <br>
 * @param SectionYesNo - yes or no answers
 */
public void setZeroNoSoaTtl(SectionYesNo zeroNoSoaTtl) {
	this.zeroNoSoaTtl = zeroNoSoaTtl;
}

/**
 * <i>Same as zeroNoSoaTtl but applies to negative answers returned from the cache.</i>
 * <br>
 * @return SectionYesNo - yes or no answers
 */
public SectionYesNo getZeroNoSoaTtlCache() {
	return zeroNoSoaTtlCache;
}
/**
 * <i>Same as zeroNoSoaTtl but applies to negative answers returned from the cache.</i>
 * <br>
 * @param SectionYesNo - yes or no answers
 */
public void setZeroNoSoaTtlCache(SectionYesNo zeroNoSoaTtlCache) {
	this.zeroNoSoaTtlCache = zeroNoSoaTtlCache;
}

public SectionYesNo getZoneStatistics() {
	return zoneStatistics;
}
public void setZoneStatistics(SectionYesNo zoneStatistics) {
	this.zoneStatistics = zoneStatistics;
}

}
