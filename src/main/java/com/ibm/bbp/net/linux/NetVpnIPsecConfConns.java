package com.ibm.bbp.net.linux;

import com.ibm.bbp.config.ConfigTextFile;
import com.ibm.bbp.net.common.NetVpnData;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * NetVpnIPsecConfConns provides a data type and functions to parse, manipulate
 * and persist the conns section of the IPsec configuration file.
 */
public class NetVpnIPsecConfConns extends NetVpnIPsecConfSection {

	private static final String CLASS = NetVpnIPsecConfConns.class.getName();
	private static BBPLogger netLogger = BBPLoggerFactory
			.getLogger("com.ibm.bbp.net");

	// ----------------------------------------------------------------- //
	// Inner classes //
	// ----------------------------------------------------------------- //

	public class AuthByOption extends IPsecOption {
		private NetVpnData.AuthBy authBy;

		public AuthByOption(NetVpnData.AuthBy authBy, String[] comment) {
			super("authby", comment);

			setAuthby(authBy);
		}

		public AuthByOption(NetVpnData.AuthBy authBy) {
			super("authby");

			setAuthby(authBy);
		}

		public NetVpnData.AuthBy getAuthBy() {
			return authBy;
		}

		public void setAuthby(NetVpnData.AuthBy authBy) {
			this.authBy = authBy;
		}

		public String toString() {
			return String.format("%s=%s", getOptionName(), getAuthBy());
		}
	}

	public class AutoOption extends IPsecOption {
		private NetVpnData.Auto auto;

		public AutoOption(NetVpnData.Auto auto, String[] comment) {
			super("auto", comment);

			setAuto(auto);
		}

		public AutoOption(NetVpnData.Auto auto) {
			super("auto");

			setAuto(auto);
		}

		public NetVpnData.Auto getAuto() {
			return auto;
		}

		public void setAuto(NetVpnData.Auto auto) {
			this.auto = auto;
		}

		public String toString() {
			return String.format("%s=%s", getOptionName(), getAuto());
		}
	}

	public class Side {
		AddressOption address = null;
		AddressOption subnet = null;
		AddressOption nextHop = null;

		StringOption id = null;
		StringOption ca = null;
		StringOption rsaSigKey = null;
		StringOption cert = null;

		StringOption protoPort = null;

		/**
		 * @return the address
		 */
		public AddressOption getAddress() {
			return address;
		}

		/**
		 * @param address
		 *            the address to set
		 */
		public void setAddress(AddressOption address) {
			this.address = address;
		}

		/**
		 * @return the ca
		 */
		public StringOption getCa() {
			return ca;
		}

		/**
		 * @param ca
		 *            the ca to set
		 */
		public void setCa(StringOption ca) {
			this.ca = ca;
		}

		/**
		 * @return the cert
		 */
		public StringOption getCert() {
			return cert;
		}

		/**
		 * @param cert
		 *            the cert to set
		 */
		public void setCert(StringOption cert) {
			this.cert = cert;
		}

		/**
		 * @return the id
		 */
		public StringOption getId() {
			return id;
		}

		/**
		 * @param id
		 *            the id to set
		 */
		public void setId(StringOption id) {
			this.id = id;
		}

		/**
		 * @return the nextHop
		 */
		public AddressOption getNextHop() {
			return nextHop;
		}

		/**
		 * @param nextHop
		 *            the nextHop to set
		 */
		public void setNextHop(AddressOption nextHop) {
			this.nextHop = nextHop;
		}

		/**
		 * @return the protoPort
		 */
		public StringOption getProtoPort() {
			return protoPort;
		}

		/**
		 * @param protoPort
		 *            the protoPort to set
		 */
		public void setProtoPort(StringOption protoPort) {
			this.protoPort = protoPort;
		}

		/**
		 * @return the rsaSigKey
		 */
		public StringOption getRsaSigKey() {
			return rsaSigKey;
		}

		/**
		 * @param rsaSigKey
		 *            the rsaSigKey to set
		 */
		public void setRsaSigKey(StringOption rsaSigKey) {
			this.rsaSigKey = rsaSigKey;
		}

		/**
		 * @return the subnet
		 */
		public AddressOption getSubnet() {
			return subnet;
		}

		/**
		 * @param subnet
		 *            the subnet to set
		 */
		public void setSubnet(AddressOption subnet) {
			this.subnet = subnet;
		}

		/**
		 * Parses one "leftX=value" or "rightX=value" line into this side, replacing any earlier
		 * value for the same option. Returns false for a null or empty line or for an address that
		 * cannot be parsed.
		 */
		public boolean setConnInfo(String connInfoLine, String[] comment) {
			boolean status = true;

			if ((connInfoLine == null) || (connInfoLine.equals("")))
				return false;

			netLogger.traceFinest(connInfoLine, CLASS, "setConnInfo");

			// Separate here the attribute K from its value V:

			String optNameValuePair[] = connInfoLine.split("=", 2);

			String optName = optNameValuePair[0].trim();
			netLogger.traceFinest("Option Name: " + optName, CLASS,
					"setConnInfo");

			String optValue = "";
			if (optNameValuePair.length > 1) {
				optValue = optNameValuePair[1].trim();
			}

			netLogger.traceFinest("Option Value: " + optValue, CLASS,
					"setConnInfo");

			String optionSuffix = null;
			// The caller sends only names beginning with left or right, so any name not starting
			// with exactly "left" is treated as a right name and loses five characters. For
			// example "leftnexthop" gives "nexthop", "rightsubnet" gives "subnet", and a bare
			// "left" or "right" gives "", which means the address.
			if (optName.startsWith("left")) {
				optionSuffix = optName.substring(4);
			} else {
				optionSuffix = optName.substring(5);
			}
			netLogger.traceFiner("Option Suffix: " + optionSuffix, CLASS,
					"setConnInfo");

			try {
				// Address options get the whole raw line and parse it themselves, so their parse
				// errors are caught below. The string options take the already split name and
				// value.
				if (optionSuffix.equals("")) {
					// Address
					AddressOption newOption = new AddressOption();
					newOption.setOption(connInfoLine);
					newOption.setComments(comment);

					this.setAddress(newOption);
				} else if (optionSuffix.equals("subnet")) {
					AddressOption newOption = new AddressOption();
					newOption.setOption(connInfoLine);
					newOption.setComments(comment);

					this.setSubnet(newOption);
				} else if (optionSuffix.equals("nexthop")) {
					AddressOption newOption = new AddressOption();
					newOption.setOption(connInfoLine);
					newOption.setComments(comment);

					this.setNextHop(newOption);
				} else if (optionSuffix.equalsIgnoreCase("cert")) {
					this.setCert(new StringOption(optName, optValue,
							comment));
				} else if (optionSuffix.equalsIgnoreCase("id")) {
					this.setId(new StringOption(optName, optValue,
							comment));
				} else if (optionSuffix.equalsIgnoreCase("ca")) {
					this.setCa(new StringOption(optName, optValue,
							comment));
				} else if (optionSuffix.equalsIgnoreCase("rsasigkey")) {
					this.setRsaSigKey(new StringOption(optName,
							optValue, comment));
				} else if (optionSuffix.equalsIgnoreCase("protoport")) {
					this.setProtoPort(new StringOption(optName,
							optValue, comment));
				} else {
					// These are unsupported parameters that we have found
					// in the config file.
					// we can't process them, but we need to save them so
					// they can be reported.
					addUnsupportedParm(new StringOption("",
							connInfoLine, comment));
				}

			} catch (NumberFormatException nfe) {
				// A parse failure leaves the previous value for that option in place and makes the
				// method return false. The line is not kept as an unsupported parameter.
				netLogger.severe("BBP10451", CLASS, "setConnInfo", nfe);
				status = false;
			} catch (UnknownHostException uhe) {
				netLogger.severe("BBP10451", CLASS, "setConnInfo", uhe);
				status = false;
			}

			return status;
		}

		public String toString() {
			return String.format("%s %s %s %s %s %s %s %s", getAddress(),
					getCa(), getCert(), getId(), getNextHop(), getProtoPort(),
					getRsaSigKey(), getSubnet());
		}
	}

	public class NetVpnConn {
		protected static final String connLine = "conn %s";
		protected static final String singleOptionLine = "\t%s=%s";

		String name = "";

		/**
		 * Field defaults apply to connections parsed from the file and are overwritten only by
		 * options that appear in the section.
		 */
		AuthByOption authby = new AuthByOption(NetVpnData.AuthBy.rsasig);
		YesNoOption pfs = new YesNoOption("pfs", YesNo.yes);
		AutoOption auto = new AutoOption(NetVpnData.Auto.ignore);
		YesNoOption rekey = new YesNoOption("rekey", YesNo.yes);
		YesNoOption forceEncaps = new YesNoOption("forceencaps", YesNo.no);

		Side left = new Side();
		Side right = new Side();

		public NetVpnConn() {
		}

		public NetVpnConn(String name) {
			this.setName(name);
		}

		public NetVpnConn(String name, NetVpnData nvd)
				throws UnknownHostException {
			this.setName(name);

			// Handle Common Data Attributes
			this.setAuthby(new AuthByOption(nvd.getAuthby()));
			this.setAuto(new AutoOption(nvd.getAuto()));

			// Side details are only filled in for remote access connections
			Side left = new Side();
			// These locals shadow the fields and always replace the default sides. A connection
			// that is not remote access ends up with both sides empty, so append writes no left or
			// right options for it.
			Side right = new Side();
			if (nvd.getType() == NetVpnData.Type.REMOTEACCESS) {
				// left side
				this.setPfs(new YesNoOption("pfs", YesNo.no));
				this.setRekey(new YesNoOption("rekey", YesNo.no));

				Address endPoint = new Address(nvd.getLocalEndpoint());
				left.setAddress(new AddressOption("left", endPoint, null));

				Address nextHop = new Address(nvd.getLocalGateway());
				left.setNextHop(new AddressOption("leftnexthop", nextHop,
						null));

				// right side
				Address anyHosts = new Address("%any");
				right.setAddress(new AddressOption("right", anyHosts, null));

				// ports
				left.setProtoPort(new StringOption("leftprotoport",
						"17/1701"));
				right.setProtoPort(new StringOption("rightprotoport",
						"17/1701"));

				// subnets
				Address rightSubnet = new Address("vhost:%no,%priv");
				right.setSubnet(new AddressOption("rightsubnet",
						rightSubnet, null));

				if (nvd.getAuthby() == NetVpnData.AuthBy.rsasig) {
					// left side
					left.setRsaSigKey(new StringOption("leftrsasigkey",
							"%cert"));

					// Get Server Certificate
					try {
						left.setCert(new StringOption("leftcert",
								NetVpnIPsecCertConfig.getServerCertPath()));
					} catch (BBPException be) {
						// If the server certificate path cannot be read, leftcert stays unset and
						// construction still goes on, so the connection is written without it.
						netLogger.traceFiner("Error getting server cert", CLASS, "NetVpnConn");
						netLogger.severe("BBP10451", CLASS, "NetVpnConn");
					}

					// right side
					right.setCa(new StringOption("rightca", "%same"));
					right.setRsaSigKey(new StringOption("rightrsasigkey",
							"%cert"));
				}
			}
			this.setLeft(left);
			this.setRight(right);
		}

		/**
		 * @return the authby
		 */
		public AuthByOption getAuthby() {
			return authby;
		}

		/**
		 * @param authby
		 *            the authby to set
		 */
		public void setAuthby(AuthByOption authby) {
			this.authby = authby;
		}

		/**
		 * @return the auto
		 */
		public AutoOption getAuto() {
			return auto;
		}

		/**
		 * @param auto
		 *            the auto to set
		 */
		public void setAuto(AutoOption auto) {
			this.auto = auto;
		}

		/**
		 * @return the forceEncaps
		 */
		public YesNoOption getForceEncaps() {
			return forceEncaps;
		}

		/**
		 * @param forceEncaps
		 *            the forceEncaps to set
		 */
		public void setForceEncaps(YesNoOption forceEncaps) {
			this.forceEncaps = forceEncaps;
		}

		/**
		 * @return the left
		 */
		public Side getLeft() {
			return left;
		}

		/**
		 * @param left
		 *            the left to set
		 */
		public void setLeft(Side left) {
			this.left = left;
		}

		/**
		 * @return the name
		 */
		public String getName() {
			return name;
		}

		/**
		 * @param name
		 *            the name to set; null leaves the name unchanged
		 */
		public void setName(String name) {
			if (name != null) {
				this.name = name.trim();
			}
		}

		/**
		 * @return the pfs
		 */
		public YesNoOption getPfs() {
			return pfs;
		}

		/**
		 * @param pfs
		 *            the pfs to set
		 */
		public void setPfs(YesNoOption pfs) {
			this.pfs = pfs;
		}

		/**
		 * @return the rekey
		 */
		public YesNoOption getRekey() {
			return rekey;
		}

		/**
		 * @param rekey
		 *            the rekey to set
		 */
		public void setRekey(YesNoOption rekey) {
			this.rekey = rekey;
		}

		/**
		 * @return the right
		 */
		public Side getRight() {
			return right;
		}

		/**
		 * @param right
		 *            the right to set
		 */
		public void setRight(Side right) {
			this.right = right;
		}

		/**
		 * Routes one option line of a conn section to the connection level or to the side named by
		 * its prefix.
		 */
		public boolean setConnInfo(String connInfoLine, String[] comment) {
			boolean status = true;

			if ((connInfoLine == null) || (connInfoLine.equals("")))
				return false;

			netLogger.traceFinest(connInfoLine, CLASS, "setConnInfo");

			// Separate here the attribute K from its value V:

			String optNameValuePair[] = connInfoLine.split("=");

			String optName = optNameValuePair[0].trim();
			netLogger.traceFinest("Option Name: " + optName, CLASS,
					"setConnInfo");

			String optValue = "";
			if (optNameValuePair.length > 1) {
				optValue = optNameValuePair[1].trim();
			}

			netLogger.traceFinest("Option Value: " + optValue, CLASS,
					"setConnInfo");

			// Exact option names are checked before the left/right prefix tests, so a name like
			// "leftauto" goes to the side parser and not to auto. The prefix tests ignore case,
			// unlike the side parser's own "left" check.
			if (optName.equalsIgnoreCase("authby")) {
				this.setAuthby(new AuthByOption(
						NetVpnData.AuthBy.fromString(optValue), comment));
			} else if (optName.equalsIgnoreCase("pfs")) {
				this.setPfs(new YesNoOption(optName, YesNo.fromString(optValue),
						comment));
			} else if (optName.equalsIgnoreCase("auto")) {
				this.setAuto(new AutoOption(NetVpnData.Auto.fromString(optValue),
						comment));
			} else if (optName.equalsIgnoreCase("forceencaps")) {
				this.setForceEncaps(new YesNoOption(optName,
						YesNo.fromString(optValue), comment));
			} else if (optName.equalsIgnoreCase("rekey")) {
				this.setRekey(new YesNoOption(optName, YesNo.fromString(optValue),
						comment));
			} else if (optName.toLowerCase().startsWith("left")) {
				// The side parser's result is not passed on. This method returns true for every
				// non-empty line.
				this.left.setConnInfo(connInfoLine, comment);
			} else if (optName.toLowerCase().startsWith("right")) {
				this.right.setConnInfo(connInfoLine, comment);
			} else {
				// These are unsupported parameters that we have found
				// in the config file.
				// we can't process them, but we need to save them so
				// they can be reported.
				addUnsupportedParm(new StringOption("",
						connInfoLine, comment));
			}

			return status;
		}

	}

	// ----------------------------------------------------------------- //
	// Static Variables //
	// ----------------------------------------------------------------- //

	protected static final String sectionStart = "conn";
	protected static final String sectionEnd = "";

	protected static final String connLine = "conn %s";
	protected static final String optionLine = "\t%s=%s";

	// ----------------------------------------------------------------- //
	// Member Variables //
	// ----------------------------------------------------------------- //

	ArrayList<NetVpnConn> conns = new ArrayList<NetVpnConn>();

	// ----------------------------------------------------------------- //
	// Constructors //
	// ----------------------------------------------------------------- //

	public NetVpnIPsecConfConns(ConfigTextFile configFile) {
		super(configFile);
	}

	// ----------------------------------------------------------------- //
	// Public Methods //
	// ----------------------------------------------------------------- //

	public ArrayList<NetVpnConn> getConns() {
		return conns;
	}

	public void setConns(ArrayList<NetVpnConn> conns) {
		this.conns = conns;
	}

	// ----------------------------------------------------------------- //
	// Protected Methods //
	// ----------------------------------------------------------------- //

	protected boolean append(NetVpnConn nvc) {

		// The leading blank line separates this section from the previous one. update, remove and
		// getContents all treat a blank line as the end of a section.
		configFile.addLineAtEnd("");

		configFile.addLineAtEnd(String.format(connLine, nvc.getName()));

		if (nvc.getAuthby() != null) {
			configFile.addLineAtEnd(String.format(optionLine, nvc.getAuthby()
					.getOptionName(), nvc.getAuthby().getAuthBy()), nvc
					.getAuthby().getComments());
		}

		if (nvc.getPfs() != null) {
			configFile.addLineAtEnd(String.format(optionLine, nvc.getPfs()
					.getOptionName(), nvc.getPfs().getYesNo()), nvc.getPfs()
					.getComments());
		}

		if (nvc.getAuto() != null) {
			configFile.addLineAtEnd(String.format(optionLine, nvc.getAuto()
					.getOptionName(), nvc.getAuto().getAuto()), nvc.getAuto()
					.getComments());
		}

		if (nvc.getForceEncaps() != null) {
			configFile.addLineAtEnd(String.format(optionLine, nvc
					.getForceEncaps().getOptionName(),
					nvc.getForceEncaps().getYesNo()), nvc.getForceEncaps()
					.getComments());
		}

		if (nvc.getRekey() != null) {
			configFile.addLineAtEnd(String.format(optionLine, nvc.getRekey()
					.getOptionName(), nvc.getRekey().getYesNo()), nvc
					.getRekey().getComments());
		}

		// left side
		Side leftSide = nvc.getLeft();

		if (leftSide.getAddress() != null) {
			configFile.addLineAtEnd(String.format(optionLine, leftSide
					.getAddress().getOptionName(), leftSide.getAddress()
					.getAddress().getAddress()), leftSide.getAddress()
					.getComments());
		}

		if (leftSide.getSubnet() != null) {
			configFile.addLineAtEnd(String.format(optionLine, leftSide
					.getSubnet().getOptionName(), leftSide.getSubnet()
					.getAddress().getAddress()), leftSide.getSubnet()
					.getComments());
		}

		if (leftSide.getId() != null) {
			configFile.addLineAtEnd(String.format(optionLine, leftSide.getId()
					.getOptionName(), leftSide.getId().getValue()), leftSide
					.getId().getComments());
		}

		if (leftSide.getNextHop() != null) {
			configFile.addLineAtEnd(String.format(optionLine, leftSide
					.getNextHop().getOptionName(), leftSide.getNextHop()
					.getAddress().getAddress()), leftSide.getNextHop()
					.getComments());
		}

		if (leftSide.getRsaSigKey() != null) {
			configFile.addLineAtEnd(String.format(optionLine, leftSide
					.getRsaSigKey().getOptionName(), leftSide.getRsaSigKey()
					.getValue()), leftSide.getRsaSigKey().getComments());
		}

		if (leftSide.getCert() != null) {
			configFile.addLineAtEnd(String.format(optionLine, leftSide
					.getCert().getOptionName(), leftSide.getCert().getValue()),
					leftSide.getCert().getComments());
		}

		if (leftSide.getProtoPort() != null) {
			configFile.addLineAtEnd(String.format(optionLine, leftSide
					.getProtoPort().getOptionName(), leftSide.getProtoPort()
					.getValue()), leftSide.getProtoPort().getComments());
		}

		// right side
		Side rightSide = nvc.getRight();

		if (rightSide.getAddress() != null) {
			configFile.addLineAtEnd(String.format(optionLine, rightSide
					.getAddress().getOptionName(), rightSide.getAddress()
					.getAddress().getAddress()), rightSide.getAddress()
					.getComments());
		}

		if (rightSide.getCa() != null) {
			configFile.addLineAtEnd(String.format(optionLine, rightSide.getCa()
					.getOptionName(), rightSide.getCa().getValue()), rightSide
					.getCa().getComments());
		}

		if (rightSide.getSubnet() != null) {
			configFile.addLineAtEnd(String.format(optionLine, rightSide
					.getSubnet().getOptionName(), rightSide.getSubnet()
					.getAddress().getAddress()), rightSide.getSubnet()
					.getComments());
		}

		if (rightSide.getId() != null) {
			configFile.addLineAtEnd(String.format(optionLine, rightSide.getId()
					.getOptionName(), rightSide.getId().getValue()), rightSide
					.getId().getComments());
		}

		if (rightSide.getNextHop() != null) {
			configFile.addLineAtEnd(String.format(optionLine, rightSide
					.getNextHop().getOptionName(), rightSide.getNextHop()
					.getAddress().getAddress()), rightSide.getNextHop()
					.getComments());
		}

		if (rightSide.getRsaSigKey() != null) {
			configFile.addLineAtEnd(String.format(optionLine, rightSide
					.getRsaSigKey().getOptionName(), rightSide.getRsaSigKey()
					.getValue()), rightSide.getRsaSigKey().getComments());
		}

		if (rightSide.getCert() != null) {
			configFile.addLineAtEnd(String.format(optionLine, rightSide
					.getCert().getOptionName(), rightSide.getCert().getValue()),
					rightSide.getCert().getComments());
		}

		if (rightSide.getProtoPort() != null) {
			configFile.addLineAtEnd(String.format(optionLine, rightSide
					.getProtoPort().getOptionName(), rightSide.getProtoPort()
					.getValue()), rightSide.getProtoPort().getComments());
		}

		// Save the connection in our list
		conns.add(nvc);

		return true;
	}

	/*
	 * connection information needs to be next to each other so to replace the
	 * old connection we delete all of it and then append the new configuration
	 * at the end of the file.
	 */
	protected boolean update(NetVpnConn oldConnection,
			NetVpnConn updatedConnection) {
		configFile.reset();
		boolean inConn = false;
		// The loop stops at the first line that matches the name and starts with "conn", so the
		// cursor stays on that line.
		while (configFile.hasNextMatchedLine(oldConnection.getName())) {
			if (configFile.nextMatchedLine(oldConnection.getName()).startsWith(
					sectionStart)) {
				inConn = true;
				break;
			}
		}

		// check this at the top because it is hard to undo deleting an entire
		// section.
		if (!inConn) {
			netLogger.warning("BBP10460", CLASS, "update");
			return false;
		}

		// First line will be the "conn name" line
		configFile.deleteCurrentLine();
		// delete until we hit an empty line.
		while (configFile.hasNextLine()) {
			// The terminating blank line is deleted too. With no blank line, everything up to the
			// end of the file is removed.
			String line = configFile.nextLine();
			configFile.deleteCurrentLine();
			if (line.trim().equals("")) {
				break;
			}
		}
		// The old connection needs to be removed from the list too.
		conns.remove(oldConnection);
		// The new section always goes to the end of the file, even if the old one was in the
		// middle.
		return append(updatedConnection);
	}

	/**
	 * Deletes the named section from the file and drops the connection from the list. Returns
	 * false without deleting anything when no matching line starts with "conn".
	 */
	protected boolean remove(NetVpnConn nvc) {
		boolean status = true;

		configFile.reset();
		// Since "conn" is also part of the connection properties, we make sure
		// a matched line actually starts the section. Once there we delete that
		// line and iterate ahead deleting lines until we hit an empty line.
		boolean inConn = false;
		while (configFile.hasNextMatchedLine(nvc.getName())) {
			if (configFile.nextMatchedLine(nvc.getName()).startsWith(
					sectionStart)) {
				inConn = true;
				break;
			}
		}

		// check this at the top because it is hard to undo deleting an entire
		// section.
		if (!inConn) {
			netLogger.warning("BBP10453", CLASS, "remove");
			return false;
		}

		// First line will be the "conn name" line
		configFile.deleteCurrentLine();
		// delete until we hit an empty line.
		while (configFile.hasNextLine()) {
			String line = configFile.nextLine();
			configFile.deleteCurrentLine();
			if (line.trim().equals("")) {
				break;
			}
		}
		// The connection needs to be removed from the list too.
		conns.remove(nvc);

		return status;
	}

	/**
	 * Rebuilds the list from the file. Each section runs from a "conn name" line up to the next
	 * blank line or the end of the file.
	 */
	protected boolean getContents() {
		boolean status = true;

		// Reset any existing data in the conns list
		conns.clear();

		configFile.reset();

		while (configFile.hasNextMatchedLine(sectionStart)) {

			String cnLine = configFile.nextMatchedLine(sectionStart);
			// The split is on single whitespace characters, so the name must follow "conn" after
			// exactly one. An indented line gives "" as its first token and is skipped by the
			// check below.
			String[] cnLineParms = cnLine.split("\\s");

			// This skips lines where "conn" is not the first token, lines with no name, and the
			// %default section, whose options are not applied to the other connections.
			if (!(cnLineParms[0].equals(sectionStart)) || (cnLineParms.length <= 1) ||
					cnLineParms[1].equals("%default")) {
				continue;
			}
			
			netLogger.traceFiner("Connection Name: " + cnLineParms[1], CLASS,
					"getContents");
			NetVpnConn newConn = new NetVpnConn(cnLineParms[1]);

			// comments refer to the following line. So we hold on to them and
			// apply them to the information in the next line.
			ArrayList<String> accumulateComments = new ArrayList<String>();

			// Reading the options moves the cursor past this section, so the outer search resumes
			// after it.
			while (configFile.hasNextLine()) {
				String line = configFile.nextLine();

				String trimmedLine = line.trim();
				// Comments are kept with their original indentation.
				if (trimmedLine.startsWith("#")) {
					accumulateComments.add(line);
				} else if (trimmedLine.equals("")) {
					// We are done with this connection if we hit an empty
					// line; pending comments are dropped.
					break;
				} else {
					// Each option line takes all the comments gathered since the previous option,
					// and then they are cleared. A comment above the "conn" line is never
					// attached.
					if (accumulateComments.size() > 0) {
						String[] commentsArray = accumulateComments
								.toArray(new String[accumulateComments.size()]);
						newConn.setConnInfo(line, commentsArray);
						accumulateComments.clear();
					} else {
						newConn.setConnInfo(line, null);
					}
				}
			}

			// A section with no options is still added, with the field defaults.
			conns.add(newConn);
		}

		return status;
	}

	protected boolean updateContents() {
		return true;
	}

}
