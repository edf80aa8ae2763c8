/*
 * Runs a daily upkeep pass over the platform's DNS data. A one-shot Timer task fires just after
 * midnight and scans the log lines dated the day that just ended. It renews each expires record
 * whose name was queried that day, and removes and alerts on each record that is unqueried and
 * expired. It then matches the region service entries against the cubes in the repository. start
 * arms the timer, each run re-arms it, and stop sets a flag and cancels it; main runs one scan for
 * today with trace output on stdout.
 */
package com.ibm.bbp.net.server;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.coreutil.server.SystemRepository;
import com.ibm.bbp.coreutil.server.region.Cube;
import com.ibm.bbp.messagecenter.common.MessageCenterMessage;
import com.ibm.bbp.net.NetExternals;
import com.ibm.bbp.net.common.NetDNSExpires;
import com.ibm.bbp.net.common.NetDNSService;
import com.ibm.bbp.net.common.NetDNSZone;
import com.ibm.bbp.net.common.NetHostName;
import com.ibm.bbp.security.vault.SystemAdminCreds;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class NetDNSSniffer {
	static private final String CLASS = NetDNSSniffer.class.getName();
	static private BBPLogger _logger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
	/**
	 * When true, every trace, info and severe line is also printed to stdout by sysout; main turns
	 * it on.
	 */
	static private boolean traceToSysout = false;
	/**
	 * Formats the day that the log pipelines grep for; Locale.ENGLISH keeps the month abbreviation
	 * in English whatever the default locale is.
	 */
	final static SimpleDateFormat logFileSDF = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
	final static SimpleDateFormat traceSDF = new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss.SSSZ");
	/**
	 * Static initializers run in textual order, so this must stay above DNS_LOG_FILE_NAME, which
	 * reads from it.
	 */
	static private NetDNSServices _dnsServices = NetDNSServices.getPlatform();
	private MidnightTimer _midnightTimer = null;
	private Timer _timer = null;
	/**
	 * Guarded by this; startMidnightTimer checks it so that a run ending after stop does not
	 * schedule another task.
	 */
	private boolean _stopped = false;
	final private static String DNS_LOG_FILE_NAME = _dnsServices.getDNSQueryLogFileName();

	public static void traceToSysout (boolean traceToSysout)
	{
		NetDNSSniffer.traceToSysout = traceToSysout;
	}

	/**
	 * Clears the stop flag and schedules the first midnight task; any failure is logged and not
	 * rethrown.
	 */
	public void start ()
	{
		try
		{
			synchronized (this)
			{
				_stopped = false;
				startMidnightTimer ();
			}
		} catch (Exception e)
		{
			traceSevere(new BBPMessage("BBP10002", null), CLASS, "start", e);
		}
	}

	/**
	 * Cancelling the Timer drops any pending task and ends its thread; a later start creates a new
	 * Timer because _timer is nulled here.
	 */
	public void stop ()
	{
		try
		{
			trace( "Stopping DNSSniffer...", CLASS, "stop");
			synchronized (this)
			{
				_stopped = true;
				if (_timer != null)
				{
					_timer.cancel();
					_timer = null;
				}
				_midnightTimer.cancel();
			}
		} catch (Exception e)
		{
			traceSevere(new BBPMessage("BBP10002", null), CLASS, "stop", e);
		}
	}

	private synchronized void startMidnightTimer ()
	{
		// One Timer is kept for all runs; stop cancels it along with the current task.
		if (_stopped)
			return;
		if (_timer == null)
			_timer = new Timer ();
		Timer timer = _timer;
		// Next midnight: at 15:30 today the fields become AM, hour 0, minute 0, second 0 of today,
		// then adding one day gives 00:00:00 tomorrow. Lenient mode lets the day addition roll
		// over month and year ends.
		Calendar tomorrowMidnight = Calendar.getInstance();
		tomorrowMidnight.setLenient(true);

		tomorrowMidnight.set(Calendar.AM_PM, Calendar.AM);
		tomorrowMidnight.set(Calendar.HOUR, 0);
		tomorrowMidnight.set(Calendar.MINUTE, 0);
		tomorrowMidnight.set(Calendar.SECOND, 0);
		tomorrowMidnight.add(Calendar.DAY_OF_YEAR, 1);

		_midnightTimer = new MidnightTimer();
		trace( "Starting midnight timer to expire " + tomorrowMidnight.getTime(), CLASS, "startMidnightTimer");
		// A one-shot schedule, so the task runs once and run() must call startMidnightTimer again
		// to keep the daily cycle.
		timer.schedule ( _midnightTimer, tomorrowMidnight.getTime());
	}


	/**
	 * One-shot task: each firing scans the previous day and then schedules a fresh instance for
	 * the next midnight.
	 */
	private class MidnightTimer extends TimerTask
	{
		private final String CLASS = MidnightTimer.class.getName ();

		public void run() {
			try
			{
				trace( "Midnight timer popped.", CLASS, "run");
				Calendar thisMidnight = Calendar.getInstance();
				// A hour or AM_PM value other than zero means the task fired late; this is only
				// traced and the scan still runs.
				if (	thisMidnight.get(Calendar.HOUR) != 0 ||	thisMidnight.get(Calendar.AM_PM ) != 0 )
					trace( "Unexpect timer expiration: " + thisMidnight.toString(), CLASS, "run");

				// The task fires at the start of the new day, so stepping back one day selects the
				// log lines of the day that just ended.
				thisMidnight.add(Calendar.DAY_OF_YEAR, -1);
				scanner (thisMidnight.getTime(), false);
			} catch (Exception e)
			{
				traceSevere(new BBPMessage("BBP10002", null), CLASS, "run", e);
			}
			// Reschedules after every run unless stopped, even when the scan threw, because the
			// exception is caught above; each MidnightTimer fires only once.
			startMidnightTimer ();
		}
	}


	/**
	 * Makes one pass: per zone it renews or expires records, then reconciles region service
	 * entries. When dryrun is true it only traces what would change and writes nothing. It reloads
	 * DNS services only when something changed.
	 */
	@SuppressWarnings("deprecation")
	private void scanner( Date day, boolean dryrun)
		throws IOException, InterruptedException
	{

		boolean changesMade = false;
		// The date string the pipelines match against the first field of each query log line.
		String logFileDate = logFileSDF.format(day);

		NetDNSZoneDataFile zone_data_file = NetDNSZoneDataFile.getPlatform();

    	//Get all the master zones
    	ArrayList<NetDNSZone> allZoneFiles = zone_data_file.getAllMasterZones();

    	for (NetDNSZone thisZone : allZoneFiles)
    	{
    		trace("Processing DNS zone " + thisZone.getZoneName(), CLASS, "scanner");
    		// Collects the zone's expired records for removal, while renewed records are added to
    		// thisZone itself; the two are written separately below.
    		NetDNSZone expiredZone = new NetDNSZone();
    		expiredZone.setZoneName(thisZone.getZoneName());
    		ArrayList<NetDNSExpires> expiresList = zone_data_file.getExpiresEntries(thisZone.getZoneName());
    		for (NetDNSExpires expiresRecord : expiresList)
    		{
    			trace("Found DNS expires record for " + expiresRecord.getExpiringRRName() + " with expiration " + expiresRecord.getExpirationTime(), CLASS, "scanner");
    			// For an alias-zone record, renewal depends on a query anywhere under the domain
    			// named in its PTR data, not on the record name itself.
    			if (expiresRecord.isForAliasZone()){
    				String aliasRecord = zone_data_file.getRecordWithRRName(expiresRecord.getExpiringRRName(), expiresRecord.getAliasZoneName());
    				if (aliasRecord == null)
    					throw new IllegalStateException("No record matching expires RR name " + expiresRecord.getExpiringRRName() + " found.");
    				// The limit of 4 keeps the data field whole even if it holds spaces: "n IN PTR
    				// a.b." splits into [n, IN, PTR, a.b.].
    				String[] tokens = aliasRecord.split("\\s+",4);
    				String aliasClass = tokens[1];
    				String aliasType = tokens[2];
    				String aliasData = tokens[3];
    				if (aliasClass.equals("IN") && aliasType.equals("PTR")){
    					if (searchLogForDomainSuffix(aliasData, logFileDate)){
    	    				if (dryrun){
    	    					trace("Dry run: Updating expiration time for " + expiresRecord.getExpiringRRName() + " to " + expiresRecord.getExpirationTime(), CLASS, "scanner");
    	    				}
    	    				else {
    	    					expiresRecord.resetExpirationTime();
        	    				trace("Updating expiration time for " + expiresRecord.getExpiringRRName() + " to " + expiresRecord.getExpirationTime(), CLASS, "scanner");
        	    				thisZone.addExpiresRecords(expiresRecord);
    	    				}
        				}
    				}
    				else
    					throw new IllegalStateException("Invalid aliaszone record: " + aliasRecord);
    			}
    			else if (searchLogForRRName(expiresRecord.getExpiringRRName(), logFileDate)){
    				if (dryrun){
    					trace("Dry run: Updating expiration time for " + expiresRecord.getExpiringRRName() + " to " + expiresRecord.getExpirationTime(), CLASS, "scanner");
    				}
    				else {
    					expiresRecord.resetExpirationTime();
        				trace("Updating expiration time for " + expiresRecord.getExpiringRRName() + " to " + expiresRecord.getExpirationTime(), CLASS, "scanner");
        				thisZone.addExpiresRecords(expiresRecord);
    				}
    				// Skips the expiry check for a renewed record. Alias records fall through to
    				// that check whether or not they matched.
    				continue;
    			}
   				if (expiresRecord.isExpired()){
    				if (dryrun){
    					trace("Dry run: Record expired " + expiresRecord.getExpiringRRName() + " at " + expiresRecord.getExpirationTime(), CLASS, "scanner");
    				}
    				else {
   					trace("Record expired " + expiresRecord.getExpiringRRName() + " at " + expiresRecord.getExpirationTime(), CLASS, "scanner");
    					expiredZone.addExpiresRecords(expiresRecord);
    					postAlert(expiresRecord);
    				}
    			}
    		}
    		// Expired entries are removed before renewed ones are written back. A
    		// ConfigFileException is logged and the loop moves on to the next zone.
    		try {
    			if (expiredZone.getExpiresRecords().size()>0){
    				zone_data_file.setZoneDataFile(expiredZone, true);
    				zone_data_file.removeZoneEntries(expiredZone);
    				changesMade = true;
    			}
				if (thisZone.getExpiresRecords().size()>0){
    				zone_data_file.setZoneDataFile(thisZone, true);
    				zone_data_file.addZoneEntries(thisZone);
    				changesMade = true;
				}
			} catch (ConfigFileException e) {
				traceSevere(new BBPMessage("BBP10002", null), CLASS, "scanner", e);
			}
    	}

    	// Region step: each cube should have a _bbp-region._udp service entry whose hostname and
    	// ipAddr text match it.
    	ArrayList<Cube> allCubes = SystemRepository.getAllCubes();
    	if (allCubes.size()>0){

    		String local_domain = NetPlatformServices.getPlatform().getFQDN().toLowerCase();
    		String service_name = "_bbp-region._udp." + local_domain;
    		// The trailing dot makes the name absolute, matching the form used for hostnames in
    		// the comparison below.
    		if (!service_name.endsWith("."))
    			service_name += ".";
    		ArrayList<NetDNSService> srvList = zone_data_file.getServiceEntries (local_domain, service_name);
    		@SuppressWarnings("unchecked")
			ArrayList<Cube> addList = new ArrayList();

    		// process each cube in SystemRepository for match in DNS zone file
    		for (Cube thisCube : allCubes)
    		{
    			// Becomes true only when an entry matches on both hostname, ignoring case, and the
    			// ipAddr text.
    			boolean foundMatchingEntry = false;
    			// process each DNS zone file entry looking for a match to this node
    			for (NetDNSService thisEntry : srvList)
    			{
    				String cubeHostname = thisCube.getHostname();
    				if (!cubeHostname.endsWith("."))
    					cubeHostname += ".";
    				if (!cubeHostname.equalsIgnoreCase(thisEntry.getDomainName()))
    					continue;
    				trace ("Matching hostname found for: " + cubeHostname, CLASS, "scanner");

    				Map<String, String> textList = thisEntry.getText();
    				if (textList.isEmpty())
    					continue;
    				String ipAddr = thisCube.getIPv4Address();
    				String ipAddrServiceText = textList.get("ipAddr");
    				if (ipAddr != null && ipAddr.equals(ipAddrServiceText))
    				{
    					foundMatchingEntry = true;
    					trace ("Matching ip found for: " + ipAddr, CLASS, "scanner");
    					// The loop breaks right after the removal, so the for-each iterator is
    					// never advanced over the changed list. Matched entries leave srvList, so
    					// what is left at the end is stale.
    					srvList.remove(thisEntry);
    					break;
    				}
    			}
    			if (!foundMatchingEntry)
    			{
    				trace ("Matching entry not found for: " + thisCube.getHostname(), CLASS, "scanner");
    				addList.add(thisCube);
    			}
    		}
    		// srvList now holds only entries that no cube matched, which are to be removed;
    		// addList holds cubes with no entry.
    		trace("Remove count: " + srvList.size() + " Add count: " + addList.size(), CLASS, "scanner");

        	if (srvList.size()>0 || addList.size()>0)
        	{
        		// A dry run never opens for writing; otherwise openWrite is called only if the
        		// services are not already open.
        		if (dryrun){
        			trace("Dry run: Opening the dns services", CLASS, "scanner");
        		}
        		else if (!_dnsServices.isOpen())
        		{
        			trace("Opening the dns services", CLASS, "scanner");
        			_dnsServices.openWrite();
        		}

        		if (srvList.size()>0){
        			for (NetDNSService thisEntry : srvList)
        			{
        				String host = thisEntry.getDomainName();
        				String ipAddr = thisEntry.getText().get("ipAddr");
        				if (dryrun)
        					trace("Dry run: Removing stale entry from region: Host: " + host + " IP: " + ipAddr, CLASS, "scanner");
        				else {
        					trace("Removing stale entry from region: Host: " + host + " IP: " + ipAddr, CLASS, "scanner");
        					// A failed removal is logged and the loop goes on; changesMade is set
        					// afterwards either way.
        					try {
								_dnsServices.removeHostFromRegion(host, ipAddr);
							} catch (ConfigFileException e) {
								traceSevere(new BBPMessage("BBP10002", null), CLASS, "scanner", e);
							}
        				}
        			}
        			changesMade = true;
        		}
        		if (addList.size()>0){
        			for (Cube thisNode : addList)
        			{
        				if (dryrun)
        					trace("Dry run: Adding cube to region: Host: " + thisNode.getHostname() + " IP: " + thisNode.getIPv4Address(), CLASS, "scanner");
        				else {
        					trace("Adding cube to region: Host: " + thisNode.getHostname() + " IP: " + thisNode.getIPv4Address(), CLASS, "scanner");
        					try {
								_dnsServices.addHostToRegion(thisNode.getHostname(), thisNode.getIPv4Address());
							} catch (ConfigFileException e) {
								traceSevere(new BBPMessage("BBP10002", null), CLASS, "scanner", e);
							}
        				}
        			}
        			changesMade = true;
        		}
                if (dryrun)
                	trace("Dry run: Closing the dns services", CLASS, "scanner");
                else {
                	trace("Closing the dns services", CLASS, "scanner");
        			try {
						// Persists the removals and additions; the reload at the end of scanner
						// then applies them.
						_dnsServices.save();
					} catch (ConfigFileException e) {
						traceSevere(new BBPMessage("BBP10002", null), CLASS, "scanner", e);
					}
                }
        	}
    	}

		// The reload runs once per pass, covering both zone file and region changes, and never in
		// a dry run.
		if (changesMade && !dryrun)
			_dnsServices.reload();
	}


	/**
	 * Returns true when some log line dated logFileDate has RRName in its query column. The match
	 * is a case-insensitive substring match made by grep.
	 */
	private boolean searchLogForRRName(String RRName, String logFileDate)
		throws IOException, InterruptedException
	{

        trace("Searching for RR name " + RRName, CLASS, "searchLogForRRName");

		// Get rid of the trailing dot in the RR name
		String queriedHostname = RRName;
		if (RRName.endsWith("."))
			queriedHostname = RRName.substring(0, RRName.length() - 1);

        int queryLogColNum = _dnsServices.getDNSQueryLogFileRRNameColumn();
        NetShellCommand nsc = NetShellCommand.getPlatform();
        boolean ret = false;

        // Keeps fields 1 and queryLogColNum, filters by date, then greps the name column. The exit
        // status is that of the last grep: 0 on a match and 1 when nothing matched.
        String cmd = "cut -f 1," + queryLogColNum + " -d \" \" " + DNS_LOG_FILE_NAME + " | grep -i -e " + shellQuote(logFileDate) + " | cut -f 2 -d \" \" | grep -i -e " + shellQuote(queriedHostname) + " >/dev/null";
        String[] digArgs = {cmd};
        traceInfo(new BBPMessage("BBP10837", null, digArgs), CLASS, "searchLogForRRName");
        // Any nonzero exit, whether no match or a command error, yields false; only stderr output
        // tells the two apart in the log.
        int errc = nsc.execute(cmd);
        if (errc == 0)
        	ret = true;
        else {
        	String[] rc = { Integer.toString(errc) };
			traceInfo(new BBPMessage("BBP10802", null, rc), CLASS, "searchLogForRRName");
			if (nsc.getStderr().size() > 0)
			{
				String[] error = { nsc.getStderr().toString() };
	            traceInfo(new BBPMessage("BBP10816", null, error), CLASS, "searchLogForRRName");
			}
        }
        trace("Return " + (ret?"true":"false"), CLASS, "searchLogForRRName");
		return ret;
	}

	/**
	 * Returns true when some log line dated logFileDate queried a name exactly one label below
	 * domainSuffix. Column 6 is fixed here rather than taken from the platform.
	 */
	private boolean searchLogForDomainSuffix (String domainSuffix, String logFileDate)
		throws IOException, InterruptedException
	{
        trace("Searching for domain suffix " + domainSuffix, CLASS, "searchLogForDomainSuffix");

		// Get rid of the trailing dot in the suffix
		String domainName = "." + domainSuffix;
		if (domainSuffix.endsWith("."))
			domainName = "." + domainSuffix.substring(0, domainSuffix.length() - 1);

        NetShellCommand nsc = NetShellCommand.getPlatform();
        // The millisecond timestamp gives each call its own output file; the file is deleted on
        // every path.
        String outputFilename = OSUtils.getPath(OSUtils.OSPath.IBMB_CONFIG_DATA_DIR) + "/NetDNSSniffer-output-" + System.currentTimeMillis();

        String cmd = "cut -f 1,6 -d \" \" " + DNS_LOG_FILE_NAME + " | grep -i -e " + shellQuote(logFileDate) + " | cut -f 2 -d \" \" | grep -i -e " + shellQuote(domainName) + ">" + outputFilename;
        String[] digArgs = {cmd};
        traceInfo(new BBPMessage("BBP10837", null, digArgs), CLASS, "searchLogForDomainSuffix");
        int errc = nsc.execute(cmd);
        if (errc == 0)
        {
			BufferedReader br = null;
        	try {
				br = new BufferedReader(new FileReader(outputFilename));
                String matchedDomainEntry;
				while ( (matchedDomainEntry = br.readLine()) != null)
                {
					// Cuts the first label off each matched name. With suffix "a.b." the target is
					// ".a.b", so "h.a.b" matches but "x.h.a.b" gives ".h.a.b" and does not.
					int offset = matchedDomainEntry.indexOf(".");
					String entry = matchedDomainEntry.substring(offset);
					if (entry.equals(domainName))
					{
						trace("Found matching domain suffix: " + matchedDomainEntry, CLASS, "searchLogForDomainSuffix");
		                String[] domainEntry = {matchedDomainEntry};
                        traceInfo(new BBPMessage("BBP10817", null, domainEntry), CLASS, "searchLogForDomainSuffix");
                		return true;
                	}
                }
			} catch (FileNotFoundException e) {
				_logger.traceFiner( "No output from dig generated.", CLASS, "searchLogForDomainSuffix" );
			} catch (Exception e)
			{
				_logger.severe(new BBPMessage("BBP10002", null), CLASS, "searchLogForDomainSuffix", e);
				// Other read errors escape as IllegalStateException, which aborts scanner and
				// reaches the catch in MidnightTimer.run.
				throw new IllegalStateException(e);
			} finally
			{
				// Runs after the early return true as well, so the reader is closed and the
				// temporary file is deleted in every case.
				try {
					if (br != null)
						br.close();
					(new File(outputFilename)).delete();
				} catch (IOException e) {
				}
			}
        }
        else {
        	String[] rc = { Integer.toString(errc) };
			traceInfo(new BBPMessage("BBP10802", null, rc), CLASS, "searchLogForDomainSuffix");
			(new File(outputFilename)).delete();
			if (nsc.getStderr().size() > 0)
			{
				String[] error = { nsc.getStderr().toString() };
	            traceInfo(new BBPMessage("BBP10816", null, error), CLASS, "searchLogForDomainSuffix");
			}
        }
        trace("No matching domain suffix found.", CLASS, "searchLogForDomainSuffix");
		return false;

	}


	/**
	 * Wraps the value in single quotes and turns each inner ' into '\'' (close, escaped quote,
	 * reopen), so a'b becomes 'a'\''b'. The shell then passes it as one literal argument.
	 */
	private static String shellQuote(String value)
	{
		return "'" + value.replace("'", "'\\''") + "'";
	}


	/**
	 * Posts a warning to the message center as the system admin. If the password lookup fails, it
	 * logs and posts nothing. Any other failure is logged and not thrown, so one failed alert does
	 * not stop the scan.
	 */
	private void postAlert( NetDNSExpires expiresRecord ) {

		try
		{
			String username = SystemAdminCreds.getID();
			Password password = null;
			try
			{
				password = SystemAdminCreds.getPasswordObject ();
			} catch (BBPException e)
			{
				traceSevere(new BBPMessage("BBP10002", null), CLASS, "postAlert", e);
				return;
			}

	   		NetPlatformServices pltServices = NetPlatformServices.getPlatform();
			// Alias records report the alias zone name without its trailing dot, plus the domain;
			// others report the short host name and the short form of the canonical name.
			if (expiresRecord.isForAliasZone()){
    			String aliasZoneName = expiresRecord.getAliasZoneName();
    			if (aliasZoneName.endsWith("."))
    				aliasZoneName = aliasZoneName.substring(0, aliasZoneName.length()-1);
    			String domain = NetExternals.getDomainName();
				pltServices.postMessageCenterMessage("BBP10756", new String[] {aliasZoneName},
			    		"BBP10757", new String[] {aliasZoneName, domain},
			    		null, null,
			    		null, MessageCenterMessage.MSG_CAT.WARNING,
			    		username, password);
			}
			else {
				String hostname = expiresRecord.getShortName();
				String ptrName = NetDNSZoneDataFile.getCanonicalName(expiresRecord.getExpiringRRName());
       			String canonicalName = (new NetHostName(ptrName)).getShortHostName();
				pltServices.postMessageCenterMessage("BBP10758", new String[] {hostname},
		                "BBP10759", new String[] {hostname, canonicalName},
		                null, null,
		                null, MessageCenterMessage.MSG_CAT.WARNING,
			    		username, password);
			}
		} catch (Exception e)
		{
			_logger.severe(new BBPMessage("BBP10002", null), CLASS, "postAlert", e);
		}
    }


	/**
	 * Logs at info level, prefixed with the thread name, and mirrors the line to stdout when
	 * traceToSysout is set.
	 */
	private static void traceInfo(BBPMessage msg, String callerClass, String callerMethod)
	{
		_logger.info( "DNSSniffer:" + Thread.currentThread().getName() + ": " + msg.getMessage(), callerClass, callerMethod);
		if (traceToSysout)
			sysout("INFO", msg.getMessage(), callerClass, callerMethod);
	}


	private static void trace(String message, String callerClass, String callerMethod)
	{
		_logger.trace( "DNSSniffer:" + Thread.currentThread().getName() + ": " + message, callerClass, callerMethod);
		if (traceToSysout)
			sysout("FINE", message, callerClass, callerMethod);
	}


	/**
	 * Logs twice: once as prefixed text, once with the message and exception so the stack trace is
	 * kept. The stdout mirror prints the trace only when e is non-null.
	 */
	private static void traceSevere(BBPMessage msg, String callerClass, String callerMethod, Exception e)
	{
		_logger.severe( "DNSSniffer:" + Thread.currentThread().getName() + ":SEVERE: " + msg.getMessage(), callerClass, callerMethod);
		_logger.severe( msg, callerClass, callerMethod, e);
		if (traceToSysout)
		{
			sysout("SEVERE", msg.toString(), callerClass, callerMethod);
			if ( e != null )
				e.printStackTrace();
		}
	}

    private static void sysout (String level, String message, String callerClass, String callerMethod)
    {
    	String ts = traceSDF.format(new Date());
    	// The caller method is right-aligned in 25 columns and the level in 5, so the console
    	// lines line up.
    	String line = String.format("[%s]: %25s: %5s:%s [:%s]", ts, callerMethod, level, message, callerClass);
    	System.out.println(line);
    }

	private static void usage(){
		System.out.println("usage: NetDNSSniffer -dryrun | -doit");
		System.out.println("\t-dryrun - Scan DNS zone files and log file for queries recieved today, without doing anything.");
		System.out.println("\t-doit   - Scan DNS zone files and log file for queries received today, update expiration dates and delete expired records." );
	}


	/**
	 * Command-line entry point. Unlike the timer path it scans today's date, not yesterday's, and
	 * any first argument other than the listed ones prints the usage.
	 */
	public static void main(String[] args)
	{
		NetDNSSniffer dnsSniffer = new NetDNSSniffer();
		traceToSysout (true);
		try
		{
			if ( args.length == 0 )
				usage();
			else if ( args[0].equalsIgnoreCase("-dryrun") )
			{
				System.out.println("Running scanner dryrun for all queries received today:");
				dnsSniffer.scanner( new Date(), true );
			} else if ( args[0].equalsIgnoreCase("-doit") )
			{
				System.out.println("Running scanner for all queries received today:");
				dnsSniffer.scanner( new Date(), false );
			} else if ( args[0].equalsIgnoreCase("-timetest") )
			{
				System.out.println("Running timer test:");
				// 86,400,000 fits in an int; because millisPerDay is a long, 60 * millisPerDay is
				// computed as a long, 5,184,000,000, which is above the int range.
				long millisPerDay = 1000 * 60 * 60 * 24;
				long sixtyDaysFromNow = 60 * millisPerDay;
				System.out.println("Current date:" + logFileSDF.format(new Date(System.currentTimeMillis())));
				System.out.println("60 days:     " + logFileSDF.format(new Date(System.currentTimeMillis()+sixtyDaysFromNow)));


			} else
				usage();
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
}
