package com.ibm.bbp.net.ibmi;

import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.Vector;

/**
 * Manages the rules file for one line. Every change is written back through the loader as soon as
 * it is made.
 */
public class NetFilterRules  {
	
    private final  static String CLASS = NetFilterRules.class.getName();
	private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");

	private final String fileName = "QIBMBRules.tcpipml"; //-- file name used for this context
	private String LineName = null;
	private NetiFilterRuleLoader loader = null;
	private NetFilterRuleFile rulefile = null;
	private final String systemName = "localhost";
	
	// ids and pw passed as null
	private final String user = null;
	private final String pw =null;

	
	/**
	 * The file is loaded or created during construction. Errors there are only logged, so rulefile
	 * can be null afterwards.
	 */
	protected NetFilterRules(final String lineName) {
		LineName = lineName;
		init();
	}

	
	private void init() {
		loader = new NetiFilterRuleLoader(systemName, user, pw);
		final String mth="init";
		try {
			//-- no filter file exists yet
			if (!loader.rulesFileExists(fileName)){
				rulefile = new NetFilterRuleFile(systemName);
				rulefile.initDocument();
				rulefile.addCommentNode("+++Include Source=\"/QIBM/USERDATA/OS400/TCPIP/OPNAVRULES/VPNPOLICYFILTERS.I3P\"/+++");
				addDefaults();
			}
			//-- read filter file
			else{
				//-- use doc found in file
				rulefile = new NetFilterRuleFile(systemName, loader.retrieveRules(fileName));
			}
		} catch (Exception e) {
			netLogger.severe("Init Exception", CLASS, mth, e);
		} 
	}

	//--------------------------------------------------------------------------------------------
	
	/**
	 * Add a singular filter to the rule document and store it
	 * 
	 * @param filter
	 *            the filter to add
	 * @param setName
	 *            name of the filter set
	 */
	private void add(final NetFilterSet filter, final String setName) {
		final String mth = "add";

		// An invalid filter or a missing line is logged and dropped without touching the document
		// or the stored file.
		if (!filter.isValid()){
			netLogger.severe("Network Server not valid!", CLASS, mth);
			return;
		}

		// Runs before the nodes are written, so a "*" wildcard is stored with the other address's
		// IP version.
		filter.setAddressVersions();

		// must have an adapter
		if (LineName == null) {
			netLogger.severe("ERROR: no adapter/line specified", CLASS, mth);
			return;
		}
		rulefile.addFilterSetNode(filter.getSrcAddr(),filter.getSrcPort(),filter.getDstAddr(),filter.getDstPort(),
									filter.getProtocol(),filter.getDirection(),filter.getAction(),setName);
							
		// The Filter and its set name are added even when that name is already listed, which
		// leaves a duplicate FilterSetName.
		rulefile.addSetNameToFINode(setName);

		// load doc
		loader.putRuleFile(rulefile.getDocument(), fileName);
	        
	    }


	// add defaults...nothing to apply to.
	private void addDefaults() {
		final Vector filtersetNames = new Vector();
		rulefile.addFilterInterfaceNode(LineName,filtersetNames);
		
		// load doc
		loader.putRuleFile(rulefile.getDocument(), fileName);
	}
	
	
	protected void removeSet(final String setName) {
		netLogger.trace("Removing Filter Set " + setName, CLASS, "removeSet");
		// If set name is given, remove nodes and store the doc.
		if (setName != null) {
			rulefile.removeFilterNode(setName);
			// load doc
			loader.putRuleFile(rulefile.getDocument(), fileName);
		}
    }

	
	// add inbound permit rules for a range of destination ports
	protected void addApplication(final String type, final int firstPort, final int lastPort, final String setName)  {
		
		netLogger.trace(" application:" + type + ":" + firstPort, CLASS, "addApplication");
		
		NetFilterAddress srcAddr = new NetFilterAddress(null);
		NetFilterAddress dstAddr = new NetFilterAddress(null);
		// Adds and stores one filter per port. For example, 8080 to 8082 adds three filters, and a
		// firstPort greater than lastPort adds none. The address and source-port objects are
		// shared by all of them.
		NetFilterPort srcPort = new NetFilterPort(NetFilterPort.ALL);
		NetFilterPort dstPort;
		 
		for (int i = firstPort; i <= lastPort; i++) {
			String tmp = String.valueOf(i);
			dstPort = new NetFilterPort(tmp);
			
			add(new NetFilterSet(srcAddr, dstAddr, type, srcPort, dstPort, "PERMIT", "INBOUND"),	setName);
		}
	}

	// add a single rule; a port of 0 means no port given
	protected void addRule(final String action, String direction, String type, String srcAddr, int srcPort, 
			String dstAddr, int dstPort, final String setName)  {
		
		netLogger.trace(" rule: " + action + " " + direction + " " + type + " " + srcAddr + " " + srcPort + " " +	
 										dstAddr + " " + dstPort + " " + setName, CLASS, "addRule");
		
		NetFilterAddress src = new NetFilterAddress(srcAddr);
		NetFilterAddress dst = new NetFilterAddress(dstAddr);
		String tmp1;
		// Port 0 is passed on as a null port value.
		if (srcPort==0) {
			tmp1=null;
		}else{
			tmp1=String.valueOf(srcPort);
		}
		NetFilterPort sport = new NetFilterPort(tmp1);
		if (dstPort==0) {
			tmp1=null;
		}else{
			tmp1=String.valueOf(dstPort);
		}
		NetFilterPort dport = new NetFilterPort(tmp1);
		
		add(new NetFilterSet(src, dst, type, sport, dport, action, direction), setName);
	}

	
	// checks if ruleset is loaded
	protected boolean isActive() throws Exception {
		return new NetiFilterRuleLoader(systemName, user, pw).areBBPRulesLoaded(LineName, fileName);
	}

	
	//--retrieve filters from the rule document
	protected NetFilterInterface retrieve() throws Exception {
		return rulefile.retrieveFiltersFromDoc();
		
	}

	
	// start filters on host
	protected void start() throws Exception {
		new NetiFilterRuleLoader(systemName, user, pw).applyRules(fileName, LineName);
	}

	
	// stop filters on host; scope 1 unloads rules for all lines
	protected void stop(final int scope) throws Exception {
		final NetiFilterRuleLoader requestor = new NetiFilterRuleLoader(systemName, user, pw);
		if (scope == 1){
			requestor.unloadRules(null);
		}else {
			requestor.unloadRules(LineName);
		}
	}

	
	// back up the current rules if ours are not loaded
	protected void BBPstart() {
		final NetiFilterRuleLoader requestor = new NetiFilterRuleLoader(systemName, user, pw);
		// No backup is taken when our rules are already loaded on this line.
		if (!requestor.areBBPRulesLoaded(LineName, fileName)) {
			requestor.backupCurrentRules(LineName);
		}
	}

	
	// restore the backed up rules
	protected void BBPend() {
		new NetiFilterRuleLoader(systemName, user, pw).restoreCurrentRules(LineName);
	}

	
	// remove all of our rules and not backup
	protected void removeAll() {
		new NetiFilterRuleLoader(systemName, user, pw).deleteFile(fileName);
	}
}
