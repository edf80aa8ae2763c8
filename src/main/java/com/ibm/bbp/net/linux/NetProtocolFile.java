package com.ibm.bbp.net.linux;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.config.ConfigTextFile;
import com.ibm.bbp.net.common.NetConstants;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.TreeMap;

/**
 * Encapsulates the Linux protocol file.
 * 
 */
public class NetProtocolFile {

	/** Name of the protocol file */
	private static final String PROTOCOL_FILE = "/etc/protocols";
	
	/** Class name used for logging */
	private static final String CLASS = NetProtocolFile.class.getName();
	
	// Logger used for this entire package
	private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
	
	/** Static instance to ensure we only have one table */
	private static NetProtocolFile staticTable = null;
	
	/** Map where the key is the protocol number, and the value is the name */
	private TreeMap<Integer, String> protoNames;
	
	/** Map where the key is the name, and the value is the protocol number*/
	private TreeMap<String, Integer> protoValues;

	
	/**
	 * Private constructor to ensure clients use the static object of this class.
	 */
	private NetProtocolFile() {
		protoNames = new TreeMap<Integer, String>();
		protoValues = new TreeMap<String, Integer>();
		
		ConfigTextFile protoFile = null;
		
		try {
			protoFile = new ConfigTextFile(PROTOCOL_FILE);
		} catch (ConfigFileException e) {
			BBPMessage msg = new BBPMessage("BBP10170", null, PROTOCOL_FILE);
			netLogger.severe(msg, CLASS, "constructor", e);
			// If the file cannot be opened, both maps stay empty, so every lookup returns null or
			// -1.
			return;
		}
		
		while (protoFile.hasNextLine()) {
			String line = protoFile.nextLine();
			
			if (line.startsWith("#")) {
				continue;
			}
			
			String t[] = line.split("\\s+");
			// Blank lines split into a single empty field and are skipped here. Only the first two
			// fields are used, so trailing aliases and comments on a line are ignored.
			if (t.length < 2) {
				continue;
			}
			
			String protoName = t[0];
			// A second field that is not numeric throws NumberFormatException out of the
			// constructor. When a number or name appears twice, the later line wins.
			Integer protoNum = Integer.parseInt(t[1]);
			
			protoNames.put(protoNum, protoName);
			protoValues.put(protoName, protoNum);
		}

		// Added after the file is read, so protocol 0 always maps to "ip" even if the file names
		// it differently. Only the number-to-name map gets this entry; it is skipped when the file
		// cannot be opened.
		protoNames.put(0, "ip");
	}
	
	//   Methods to be provided to the caller
	
	/**
	 * Returns the name version of a protocol given the numeric value.
	 * Returns <code>null</code> if the protocol is not known.
	 * 
	 * @param protocolNumber protocol number as defined in IANA.ORG
	 * @return name of the protocol.
	 */
	String getProtocolName(int protocolNumber) {
		return protoNames.get(protocolNumber);
	}
	
	/**
	 * Returns the integer value of a protocol given the name.
	 * 
	 * @param protocolName protocol name
	 * @return protocol number as defined in IANA.ORG.
	 */
	int getProtocolNumber(NetConstants.Protocol protocolName) {
		if (protocolName == null) {
			return -1;
		}
		
		// Enum names are lowercased to match the file's spelling, so TCP becomes "tcp".
		return getProtocolNumber(protocolName.toString().toLowerCase());
	}
	
	/**
	 * Returns the integer value of a protocol given the name.
	 * 
	 * @param protocolName protocol name
	 * @return protocol number as defined in IANA.ORG.
	 */
	int getProtocolNumber(String protocolName) {
		Integer protocolNum = protoValues.get(protocolName);
		
		// Unknown names return -1, never null.
		if (protocolNum == null) {
			return -1;
		}
		
		return protocolNum;
	}  
	
	/* Return the constructor hidden object */
	static NetProtocolFile getObject() {
		// The table is read from /etc/protocols on the first call and reused after that, so later
		// edits to the file are not seen until the process restarts.
		if (staticTable == null) {
			staticTable = new NetProtocolFile();
		}
		return staticTable;
	}
}
