/*
 * Reads and writes the zone statements of a BIND-style named configuration held in a
 * ConfigTextFile. getContents scans for lines whose first token is "zone", collects each stanza
 * (on one line, or on several lines up to a line that is exactly "};") into one string, and parses
 * it into a NetDNSNamedZone. Each zone keeps default option values and also keeps any option text
 * it does not recognize, so that text can be written back. addContents appends the zone list at
 * the end of the file, and updateContents deletes every existing zone stanza and then writes the
 * list again. The inner zone class writes through the enclosing section's configFile, so each zone
 * belongs to one NetDNSNamedZones instance.
 */
package com.ibm.bbp.net.ibmi;

import com.ibm.bbp.config.ConfigTextFile;
import com.ibm.bbp.net.common.NetDNSZone;

import java.util.ArrayList;

/**
 * Holds the zone list in memory. The list is filled by getContents and is written out by
 * addContents or updateContents.
 */
public class NetDNSNamedZones
	extends NetDNSNamedSection
{
	/**
	 * Used in two ways: as the search key passed to hasNextMatchedLine and nextMatchedLine, and as
	 * the exact first whitespace-separated token that a header line must have.
	 */
	protected static final String sectionStart = "zone";

	//zone statement

	public class NetDNSNamedZone
	{
		/**
		 * The zone name is inserted as it is stored, and setName has already wrapped it in double
		 * quotes. For example, "example.com" produces zone<TAB>"example.com" {.
		 */
		protected static final String zoneLine		 	  = "zone\t%s {";
		/**
		 * Produces one tab-indented option. For example, "file" with the value "\"a.db\"" produces
		 * <TAB>file "a.db";.
		 */
		protected static final String singleOptionLine = "\t%s %s;";
		protected static final String multiOptionLine  = "\t%s %s %s %s;";

		//zone options

		private String							name				     = null;

		/**
		 * The defaults below are written by append and insert unless they have been set to null. A
		 * null value suppresses that option line.
		 */
		private NetDNSZone.ZoneType	type				     = NetDNSZone.ZoneType.master;

		private String							fileName				 = null;

		private CheckOption				  checkNames			 = CheckOption.ignore;

		private String							database		     = "rbt";

		private SectionYesNo	      dialup				   = SectionYesNo.no;

		private SectionYesNo	      zoneStatistics	 = SectionYesNo.no;

		private String							maxTransferIdleOut	 = "60";

		private String							maxTransferTimeOut	 = "120";

		private SectionYesNo	      notify				   = SectionYesNo.yes;

		/**
		 * Written only when notify is yes. It is parsed from a notify-source option that has at
		 * least four whitespace-separated tokens, and the whole option text is passed to
		 * setOption.
		 */
		private	AddressMatchListSingle 	notifySource   = new AddressMatchListSingle("notify-source", true);

		private	AddressMatchListSingle 	notifySourceV6 = new AddressMatchListSingle("notify-source-v6", true);

		private SectionYesNo	      zeroNoSoaTtl   = SectionYesNo.yes;

		private SectionYesNo			  checkIntegrity = SectionYesNo.yes;

		private CheckOption			    checkMx				 = CheckOption.warn;

		private SectionYesNo	      checkWildcard  = SectionYesNo.yes;

		/**
		 * Created on first use. Each entry is the raw text of an option piece that setZoneInfo did
		 * not recognize, with its ";" restored.
		 */
		protected ArrayList<String> unsupportedParms = null;

		public NetDNSNamedZone(String zoneName)
		{
			setName(zoneName);
		}

		/**
		 * Derives the zone file name from the zone name. For example, "example.com" and
		 * "example.com." both become example.com.db, which setFileName then quotes as
		 * "example.com.db".
		 */
		public NetDNSNamedZone(NetDNSZone zone)
		{
			setName(zone.getZoneName());
			setType(zone.getZoneType());
			String zoneFileName = zone.getZoneName().trim();
			if(zoneFileName.endsWith("."))
			{
				zoneFileName += "db";
			}
			else
			{
				zoneFileName += ".db";
			}
			setFileName(zoneFileName);
		}

		/**
		 * The name stays null until setName is called. getContents uses this constructor when the
		 * header line has no name token.
		 */
		public NetDNSNamedZone()
		{
		}

		public SectionYesNo getCheckIntegrity()
		{
			return checkIntegrity;
		}

		public void setCheckIntegrity(SectionYesNo checkIntegrity)
		{
			this.checkIntegrity = checkIntegrity;
		}

		public CheckOption getCheckMx()
		{
			return checkMx;
		}

		public void setCheckMx(CheckOption checkMx)
		{
			this.checkMx = checkMx;
		}

		public CheckOption getCheckNames()
		{
			return checkNames;
		}

		public void setCheckNames(CheckOption checkNames)
		{
			this.checkNames = checkNames;
		}

		public SectionYesNo getCheckWildcard()
		{
			return checkWildcard;
		}

		public void setCheckWildcard(SectionYesNo checkWildcard)
		{
			this.checkWildcard = checkWildcard;
		}

		public String getDatabase()
		{
			return database;
		}

		public void setDatabase(String database)
		{
			this.database = database;
		}

		public SectionYesNo getDialup()
		{
			return dialup;
		}

		public void setDialup(SectionYesNo dialup)
		{
			this.dialup = dialup;
		}

		public String getFileName()
		{
			return fileName;
		}

		public void setFileName(String fileName)
		{
			// Trims the value and drops one trailing dot. It then wraps the value in double quotes
			// unless it already starts with one. The value must not be empty after these steps,
			// because charAt(0) throws on an empty string.
			String newName = fileName.trim();
			if(newName.endsWith("."))
			{
				newName = newName.substring(0, newName.length() - 1);
			}
			if(newName.charAt(0) == '\"')
			{
				this.fileName = newName;
			}
			else
			{
				this.fileName = "\"" + newName + "\"";
			}
		}

		public String getMaxTransferIdleOut()
		{
			return maxTransferIdleOut;
		}

		public void setMaxTransferIdleOut(String maxTransferIdleOut)
		{
			this.maxTransferIdleOut = maxTransferIdleOut;
		}

		public String getMaxTransferTimeOut()
		{
			return maxTransferTimeOut;
		}

		public void setMaxTransferTimeOut(String maxTransferTimeOut)
		{
			this.maxTransferTimeOut = maxTransferTimeOut;
		}

		public String getName()
		{
			return name;
		}

		public String getNameWithoutQuotes()
		{
			// Assumes the name was quoted by setName and strips the first and last character. For
			// example, "\"example.com\"" becomes example.com.
			return name.substring(1, name.length() - 1);
		}

		public void setName(String zoneName)
		{
			// Uses the same rules as setFileName. The root name "\".\"" ends with a quote rather
			// than a dot, so it is kept unchanged as "\".\"", while example.com. becomes
			// "example.com".
			String newName = zoneName.trim();
			if(newName.endsWith("."))
			{
				newName = newName.substring(0, newName.length() - 1);
			}
			if(newName.charAt(0) == '\"')
			{
				this.name = newName;
			}
			else
			{
				this.name = "\"" + newName + "\"";
			}
		}

		public SectionYesNo getNotify()
		{
			return notify;
		}

		public void setNotify(SectionYesNo notify)
		{
			this.notify = notify;
		}

		public AddressMatchListSingle getNotifySource()
		{
			return notifySource;
		}

		public void setNotifySource(AddressMatchListSingle notifySource)
		{
			this.notifySource = notifySource;
		}

		public AddressMatchListSingle getNotifySourceV6()
		{
			return notifySourceV6;
		}

		public void setNotifySourceV6(AddressMatchListSingle notifySourceV6)
		{
			this.notifySourceV6 = notifySourceV6;
		}

		public NetDNSZone.ZoneType getType()
		{
			return type;
		}

		public void setType(NetDNSZone.ZoneType type)
		{
			this.type = type;
		}

		public SectionYesNo getZeroNoSoaTtl()
		{
			return zeroNoSoaTtl;
		}

		public void setZeroNoSoaTtl(SectionYesNo zeroNoSoaTtl)
		{
			this.zeroNoSoaTtl = zeroNoSoaTtl;
		}

		public SectionYesNo getZoneStatistics()
		{
			return zoneStatistics;
		}

		public void setZoneStatistics(SectionYesNo zoneStatistics)
		{
			this.zoneStatistics = zoneStatistics;
		}

		/**
		 * Creates the list lazily, so a zone with no unrecognized options keeps the field null.
		 */
		private boolean addUnsupportedParm(String newParm)
		{
			if(unsupportedParms == null)
			{
				unsupportedParms = new ArrayList<String>();
			}
			return unsupportedParms.add(newParm);
		}

		/**
		 * Writes each kept option through the enclosing section's configFile field, so it does not
		 * write to a file passed as an argument.
		 */
		private void appendUnsupportedParms()
		{
			if(unsupportedParms != null)
			{
				for(String parm:unsupportedParms)
				{
					configFile.addLineAtEnd(parm);
				}
			}
		}

		/**
		 * The counterpart of appendUnsupportedParms for insert. It also writes through the
		 * enclosing section's configFile.
		 */
		private void insertUnsupportedParms()
		{
			if(unsupportedParms != null)
			{
				for(String parm:unsupportedParms)
				{
					configFile.insertAfterCurrentLine(parm);
				}
			}
		}

		/**
		 * Append zone statement to config file
		 * @param file
		 */
		public void append(ConfigTextFile file)
		{
			// Writes the stanza in a fixed order: the header, then type, file and check-names,
			// which are always written.
			file.addLineAtEnd(String.format(zoneLine, getName()));
			file.addLineAtEnd(String.format(singleOptionLine, "type", getType()));
			file.addLineAtEnd(String.format(singleOptionLine, "file", getFileName()));
			file.addLineAtEnd(String.format(singleOptionLine, "check-names", getCheckNames()));
			// A hint zone stops after check-names. It gets no database, notify or check options,
			// only its unrecognized options and the closing line.
			if(getType() != NetDNSZone.ZoneType.hint)
			{
				if(getDatabase() != null)
				{
					file.addLineAtEnd(String.format(singleOptionLine, "database", getDatabase()));
				}
				if(getDialup() != null)
				{
					file.addLineAtEnd(String.format(singleOptionLine, "dialup", getDialup()));
				}
				if(getZoneStatistics() != null)
				{
					file.addLineAtEnd(String.format(singleOptionLine, "zone-statistics", getZoneStatistics()));
				}
				if(getMaxTransferIdleOut() != null)
				{
					file.addLineAtEnd(String.format(singleOptionLine, "max-transfer-idle-out", getMaxTransferIdleOut()));
				}
				if(getMaxTransferTimeOut() != null)
				{
					file.addLineAtEnd(String.format(singleOptionLine, "max-transfer-time-out", getMaxTransferTimeOut()));
				}
				if(getNotify() != null)
				{
					file.addLineAtEnd(String.format(singleOptionLine, "notify", getNotify()));
					if(getNotify() == SectionYesNo.yes) //notify source only if it is enabled
					{
						// The notify-source lines are placed directly after the notify line, and
						// only when notify is yes.
						notifySource.append(file);
						notifySourceV6.append(file);
					}
				}
				if(getZeroNoSoaTtl() != null)
				{
					file.addLineAtEnd(String.format(singleOptionLine, "zero-no-soa-ttl", getZeroNoSoaTtl()));
				}
				if(getCheckIntegrity() != null)
				{
					file.addLineAtEnd(String.format(singleOptionLine, "check-integrity", getCheckIntegrity()));
				}
				if(getCheckMx() != null)
				{
					file.addLineAtEnd(String.format(singleOptionLine, "check-mx", getCheckMx()));
				}
				if(getCheckWildcard() != null)
				{
					file.addLineAtEnd(String.format(singleOptionLine, "check-wildcard", getCheckWildcard()));
				}
			}
			// Unrecognized options are placed just before the closing "};". The empty line that
			// follows separates this stanza from the next one.
			appendUnsupportedParms();
			file.addLineAtEnd("};");
			file.addLineAtEnd("");
		}

		/**
		 * Insert zone statement into config file
		 * @param file
		 */
		public void insert(ConfigTextFile file)
		{
			// Emits the same lines, in the same order and under the same conditions as append, but
			// through insertAfterCurrentLine at the file's current position.
			file.insertAfterCurrentLine(String.format(zoneLine, getName()));
			file.insertAfterCurrentLine(String.format(singleOptionLine, "type", getType()));
			file.insertAfterCurrentLine(String.format(singleOptionLine, "file", getFileName()));
			file.insertAfterCurrentLine(String.format(singleOptionLine, "check-names", getCheckNames()));
			if(getType() != NetDNSZone.ZoneType.hint)
			{
				if(getDatabase() != null)
				{
					file.insertAfterCurrentLine(String.format(singleOptionLine, "database", getDatabase()));
				}
				if(getDialup() != null)
				{
					file.insertAfterCurrentLine(String.format(singleOptionLine, "dialup", getDialup()));
				}
				if(getZoneStatistics() != null)
				{
					file.insertAfterCurrentLine(String.format(singleOptionLine, "zone-statistics", getZoneStatistics()));
				}
				if(getMaxTransferIdleOut() != null)
				{
					file.insertAfterCurrentLine(String.format(singleOptionLine, "max-transfer-idle-out", getMaxTransferIdleOut()));
				}
				if(getMaxTransferTimeOut() != null)
				{
					file.insertAfterCurrentLine(String.format(singleOptionLine, "max-transfer-time-out", getMaxTransferTimeOut()));
				}
				if(getNotify() != null)
				{
					file.insertAfterCurrentLine(String.format(singleOptionLine, "notify", getNotify()));
					if(getNotify() == SectionYesNo.yes)
					{
						notifySource.insert(file);
						notifySourceV6.insert(file);
					}
				}
				if(getZeroNoSoaTtl() != null)
				{
					file.insertAfterCurrentLine(String.format(singleOptionLine, "zero-no-soa-ttl", getZeroNoSoaTtl()));
				}
				if(getCheckIntegrity() != null)
				{
					file.insertAfterCurrentLine(String.format(singleOptionLine, "check-integrity", getCheckIntegrity()));
				}
				if(getCheckMx() != null)
				{
					file.insertAfterCurrentLine(String.format(singleOptionLine, "check-mx", getCheckMx()));
				}
				if(getCheckWildcard() != null)
				{
					file.insertAfterCurrentLine(String.format(singleOptionLine, "check-wildcard", getCheckWildcard()));
				}
			}
			insertUnsupportedParms();
			file.insertAfterCurrentLine("};");
			file.insertAfterCurrentLine("");
		}

		/**
		 * Set zone specific information by parsing a stanza read from a BIND configuration file.
		 * @param zoneInfoString
		 * @return boolean - false if the string is null or empty, otherwise true
		 */
		public boolean setZoneInfo(String zoneInfoString)
		{
			// Splits the stanza text on ";". Each piece is trimmed and split on single whitespace
			// characters, and the first token is matched without regard to case; a value token is
			// needed. For example, "type master; file \"a.db\";};" gives the pieces "type master",
			// " file \"a.db\"" and "}". Two spaces in a row produce an empty second token.
			boolean zoneInfoSetOkay = true;

			//set configuration options from configuration file

			if(zoneInfoString != null && !zoneInfoString.equals(""))
			{
				String[] zoneOption;
				String[] zoneInfoLines = zoneInfoString.split(";");
				for(String zoneInfoLine:zoneInfoLines)
				{
					zoneOption = zoneInfoLine.trim().split("\\s");
					if(zoneOption[0].equalsIgnoreCase("type") && zoneOption.length > 1)
					{
						setType(NetDNSZone.ZoneType.fromString(zoneOption[1]));
					}
					else if(zoneOption[0].equalsIgnoreCase("file") && zoneOption.length > 1)
					{
						setFileName(zoneOption[1]);
					}
					else if(zoneOption[0].equalsIgnoreCase("check-names") && zoneOption.length > 1)
					{
						setCheckNames(CheckOption.fromString(zoneOption[1]));
					}
					else if(zoneOption[0].equalsIgnoreCase("database") && zoneOption.length > 1)
					{
						setDatabase(zoneOption[1]);
					}
					else if(zoneOption[0].equalsIgnoreCase("dialup") && zoneOption.length > 1)
					{
						setDialup(SectionYesNo.fromString(zoneOption[1]));
					}
					else if(zoneOption[0].equalsIgnoreCase("zone-statistics") && zoneOption.length > 1)
					{
						setZoneStatistics(SectionYesNo.fromString(zoneOption[1]));
					}
					else if(zoneOption[0].equalsIgnoreCase("max-transfer-idle-out") && zoneOption.length > 1)
					{
						setMaxTransferIdleOut(zoneOption[1]);
					}
					else if(zoneOption[0].equalsIgnoreCase("max-transfer-time-out") && zoneOption.length > 1)
					{
						setMaxTransferTimeOut(zoneOption[1]);
					}
					else if(zoneOption[0].equalsIgnoreCase("notify") && zoneOption.length > 1)
					{
						setNotify(SectionYesNo.fromString(zoneOption[1]));
					}
					else if(zoneOption[0].equalsIgnoreCase("notify-source") && zoneOption.length > 3)
					{
						// The whole piece is passed untrimmed to setOption, not just the tokens.
						notifySource.setOption(zoneInfoLine);
					}
					else if(zoneOption[0].equalsIgnoreCase("notify-source-v6") && zoneOption.length > 3)
					{
						notifySourceV6.setOption(zoneInfoLine);
					}
					else if(zoneOption[0].equalsIgnoreCase("zero-no-soa-ttl") && zoneOption.length > 1)
					{
						setZeroNoSoaTtl(SectionYesNo.fromString(zoneOption[1]));
					}
					else if(zoneOption[0].equalsIgnoreCase("check-integrity") && zoneOption.length > 1)
					{
						setCheckIntegrity(SectionYesNo.fromString(zoneOption[1]));
					}
					else if(zoneOption[0].equalsIgnoreCase("check-mx") && zoneOption.length > 1)
					{
						setCheckMx(CheckOption.fromString(zoneOption[1]));
					}
					else if(zoneOption[0].equalsIgnoreCase("check-wildcard") && zoneOption.length > 1)
					{
						setCheckWildcard(SectionYesNo.fromString(zoneOption[1]));
					}
					else if(!zoneInfoLine.equals("}"))
					{
						// Keeps any other piece verbatim with ";" added back. This includes a
						// known keyword that lacks a value. Only a piece exactly equal to "}",
						// which comes from the closing "};", is dropped.
						addUnsupportedParm(zoneInfoLine + ";");
					}
				}
			}
			else
			{
				// Null or empty text leaves every option unchanged and reports false.
				zoneInfoSetOkay = false;
			}
			return zoneInfoSetOkay;
		}
	}

	/**
	 * List of zone entries
	 */
	ArrayList<NetDNSNamedZone> zoneEntries = new ArrayList<NetDNSNamedZone>();

	/**
	 * Constructor, initializes this section.
	 * @param conf the config file.
	 */
	public NetDNSNamedZones(ConfigTextFile conf)
	{
		super(conf);
	}

	/**
	 * @return the zoneEntries
	 */
	public ArrayList<NetDNSNamedZone> getZoneEntries()
	{
		return zoneEntries;
	}
	/**
	 * @param zoneEntries the zoneEntries to set
	 */
	public void setZoneEntries(ArrayList<NetDNSNamedZone> zoneEntries)
	{
		// Replaces the list reference itself. addContents may then add a root zone to the list the
		// caller passed in.
		this.zoneEntries = zoneEntries;
	}

	/**
	 * Add a zone entry to this section.
	 * @param zone the DNS Zone object to add
	 */
	public void addZone(NetDNSNamedZone zone)
	{
		zoneEntries.add(zone);
	}

	/**
	 * Nothing is written at the start of this section.
	 * @return always true.
	 */
	@Override
	protected boolean addStart()
	{
		return true;
	}

	/**
	 * Write all the zone entries of this section to the config file.
	 * @return true if successful, false if not.
	 */
	@Override
	protected boolean addContents()
	{
		//if there are no zones specified - e.g. new configuration, add at least the root, using named.ca.

		if(zoneEntries.isEmpty())
		{
			// On an empty list a root hint zone is added, so a new configuration still has one.
			// The stored name "\".\"" stays quoted because setName keeps values that start with a
			// quote.
			NetDNSNamedZone zoneEntry = new NetDNSNamedZone("\".\"");
			zoneEntry.setType(NetDNSZone.ZoneType.hint);
			zoneEntry.setFileName("\"named.ca\"");
			zoneEntries.add(zoneEntry);
		}

		//write entries

		for(NetDNSNamedZone zone:zoneEntries)
		{
			// Each zone is added at the end of the file, in list order.
			zone.append(configFile);
		}
		return true;
	}

	/**
	 * Nothing is written at the end of this section.
	 * @return always true.
	 */
	@Override
	protected boolean addEnd()
	{
		return true;
	}

	/**
	 * This function will get the Zone entries from this section and store it in the zoneEntries
	 * @return true if successful, false if not.
	 */
	@Override
	protected boolean getContents()
	{
		boolean zoneInfoSetOkay = true;
		String zoneInfoLine;
		String zoneOption[];
		StringBuffer zoneInfoString;

		//Read the zone entries from the config file

		//Note: a zone could contain more than one line of info so get the whole zone entry in a StringBuffer to parse later
		//Also preserve unsupported options so they can be re-written in the same way.

		zoneEntries.clear();
		// Clearing the list first means a repeated read replaces the entries instead of adding
		// duplicates. Resetting the file starts the scan from the top.
		configFile.reset();
		while(configFile.hasNextMatchedLine(sectionStart))
		{
			NetDNSNamedZone dnsZone = null;
			zoneInfoLine = configFile.nextMatchedLine(sectionStart);
			zoneOption = zoneInfoLine.split("\\s");
			if(zoneOption[0].equals(sectionStart)) //double-check - must match at beginning of line
			{
				zoneInfoString = new StringBuffer();
				// A header such as zone "example.com" { splits into "zone", "\"example.com\"" and
				// "{", so the second token is the name. A tab separator works too, because \s
				// matches tabs.
				if(zoneOption.length > 1)
				{
					dnsZone = new NetDNSNamedZone(zoneOption[1]);
				}
				else
				{
					zoneInfoString.append(zoneInfoLine);
					dnsZone = new NetDNSNamedZone();
				}
				// Handles a stanza on a single line. The text between the first "{" and the last
				// "};" is taken, and "};" is added back. For example, zone "a" { type master; };
				// yields type master;};.
				if(zoneInfoLine.trim().endsWith("};"))
				{
					zoneInfoString.append(zoneInfoLine.substring(zoneInfoLine.indexOf('{') + 1, zoneInfoLine.lastIndexOf("};")).trim());
					zoneInfoString.append("};");
					if(dnsZone.setZoneInfo(zoneInfoString.toString()))
					{
						zoneEntries.add(dnsZone);
					}
					continue;
				}
				// Handles a stanza on several lines. Lines are joined without a separator until a
				// line that is exactly "};", untrimmed. This works because setZoneInfo splits on
				// ";", so each option line must end with one. If no such line is found, the zone
				// is not added.
				while(configFile.hasNextLine())
				{
					zoneInfoLine = configFile.nextLine();
					if(zoneInfoLine.equals("};"))
					{
						zoneInfoString.append(zoneInfoLine);
						if(dnsZone.setZoneInfo(zoneInfoString.toString()))
						{
							zoneEntries.add(dnsZone);
						}
						break;
					}
					zoneInfoString.append(zoneInfoLine);
				}
			}
		}

		return zoneInfoSetOkay;
	}

	/**
	 * This function will update the zone entries stored in this object and replace them in the
	 * config file entry.
	 * @return true if successful, false if not.
	 */
	@Override
	protected boolean updateContents()
	{
		boolean zoneInfoUpdateOkay = true;

		// The first pass deletes every zone stanza. The second pass writes the whole in-memory
		// list again, so zones that were removed from the list disappear from the file.
		configFile.reset();
		while(configFile.hasNextMatchedLine(sectionStart))
		{
			String headerLine = configFile.nextMatchedLine(sectionStart);
			if(headerLine.split("\\s")[0].equals(sectionStart)) //make sure the zone string is the first thing not, e.g, a notify option
			{
				//Delete the zone stanza from the file, if anything exists.

				configFile.deleteCurrentLine();
				// A header that ends with "};" is a whole stanza, so deleting that one line is
				// enough. Otherwise, the following lines are deleted up to and including the first
				// line that is exactly "};".
				while(!headerLine.trim().endsWith("};") && configFile.hasNextLine())
				{
					String nextLine = configFile.nextLine();
					configFile.deleteCurrentLine();
					if(nextLine.equals("};")) //end of zone stanza
					{
						break;
					}
				}
			}
		}
		// If the file still has a next line, the cursor moves onto it and each zone is inserted
		// after it. If not, the zones are appended at the end.
		if(configFile.hasNextLine())
		{
			configFile.nextLine();
			for(NetDNSNamedZone zone:zoneEntries)
			{
				zone.insert(configFile);
			}
		}
		else //empty config file
		{
			for(NetDNSNamedZone zone:zoneEntries)
			{
				zone.append(configFile);
			}
		}
		return zoneInfoUpdateOkay;
	}
}
