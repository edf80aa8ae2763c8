package com.ibm.bbp.net.linux;

import com.ibm.bbp.config.ConfigTextFile;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * An abstract class that provides the construct for all IPsec Configuratations
 * sections (e.g., connection, ca, ocspGovernment, etc.)
 *
 */
public abstract class NetVpnIPsecConfSection {
	private static final String CLASS = NetVpnIPsecConfSection.class.getName();
	private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
	protected ConfigTextFile configFile;
	protected ArrayList<StringOption> unsupportedParms;
	
	/**
	 * IPsecOption
	 *
	 * A basic and abstract representation of a single configuration option. It
	 * is abstract as it is expected that derived subclasses provide value
	 * interpretations.
	 */
	public abstract class IPsecOption {
		protected String[] comments;
		protected String optionName;
		
		public IPsecOption(String optionName, String[] comments) {
			// Comments stay null unless they are given.
			this.comments = null;
			this.setOptionName(optionName);
			this.setComments(comments);
		}
		
		public IPsecOption(String optionName) {
			this.comments = null;
			this.setOptionName(optionName);
		}
		
		/**
		 * Get the comments associated with the option.
		 * 
		 * @return
		 */
		public String[] getComments() {
			return comments;
		}
		
		/**
		 * Set the comments associate with the option.
		 * 
		 * @param comment
		 */
		public void setComments(String[] comment) {
			this.comments = comment;
		}
		
		/**
		 * Get the IPsec option's property name.
		 * 
		 * @return
		 */
		public String getOptionName() {
			return optionName;
		}
		
		/**
		 * Set the IPsec option's property name.
		 * 
		 * @param optionName
		 */
		public void setOptionName(String optionName) {
			// The name is stored trimmed so that " left " and "left" compare equal.
			if (optionName != null) {
				this.optionName = optionName.trim();
			} else {
				this.optionName = null;
			}
		}
	}
	
	/**
	 * YesNo
	 * 
	 * From Linux: Simple boolean values (yes/no or 0/1) are usually specified as
	 * 'yes' or 'no' (default).
	 */
	public enum YesNo {
		yes, no;
		
		public static YesNo fromString(String s) {
			if (s == null) return null;
			String t = s.trim();
			
			// Matching ignores case and surrounding spaces: "TRUE" and " 1 " give yes. Any other
			// text gives null rather than the default of no.
			if (t.equalsIgnoreCase("yes")) return yes;
			if (t.equalsIgnoreCase("true")) return yes;
			if (t.equalsIgnoreCase("1")) return yes;
			if (t.equalsIgnoreCase("no")) return no;
			if (t.equalsIgnoreCase("false")) return no;
			if (t.equalsIgnoreCase("0")) return no;
			
			return null;
		}
	};
	
	/**
	 * YesNoOption
	 */
	public class YesNoOption extends IPsecOption {
		private YesNo yesNo;
		
		public YesNoOption(String optionName, YesNo yesNo, String[] comments) {
			super(optionName, comments);
			this.setYesNo(yesNo);
		}
		
		public YesNoOption(String optionName, YesNo yesNo) {
			super(optionName);
			this.setYesNo(yesNo);
		}
		
		public YesNo getYesNo() {
			return yesNo;
		}
		
		public void setYesNo(YesNo yesNo) {
			this.yesNo = yesNo;
		}
		
		@Override
		public String toString() {
			// A null YesNo is printed as "name=null".
			return String.format("%s=%s", this.getOptionName(), this.getYesNo());
		}
	}
	
	/**
	 * StringOption
	 */
	public class StringOption extends IPsecOption {
		private String value;
		
		public StringOption(String optionName, String value, String[] comments) {
			super(optionName, comments);
			this.setValue(value);
		}
		
		public StringOption(String optionName, String value) {
			super(optionName);
			this.setValue(value);
		}
		
		public String getValue() {
			return value;
		}
		
		public void setValue(String value) {
			this.value = value;
		}
		
		@Override
		public String toString() {
			return String.format("%s=%s", this.getOptionName(), this.getValue());
		}
	}
	
	/**
	 * Address
	 */
	public class Address {
		private InetAddress address;
		private String specialValue;
		private int prefixLength;
		
		public Address() {
			address = null;
			specialValue = null;
			prefixLength = 0;
		}
		
		public Address(String address) throws UnknownHostException {
			this();
			this.setAddress(address);
		}
		
		public Address(InetAddress address) {
			this();
			this.setAddress(address);
		}
		
		/**
		 * getAddress
		 * 
		 * Returns the string representation of the address, or special keyword,
		 * associated with this object.
		 * 
		 * @return The address as a string.
		 */
		public String getAddress() {
			String addressStr;
			
			// The keyword takes precedence over the InetAddress, and setting an InetAddress later
			// does not clear it.
			if (specialValue != null) {
				addressStr = specialValue;
			} else if (address != null) {
				addressStr = address.getHostAddress();
				
				// Since IPsec tools use this "%any" for a true any address, and the
				// address that Java creates can appear differently (e.g., "0.0.0.0"),
				// always map the representation to "%any".
				if (addressStr.equals("0.0.0.0")) {
					addressStr = "%any";
				}
			} else {
				addressStr = null;
			}
			
			return addressStr;
		}
		
		/**
		 * setAddress
		 * 
		 * @param address
		 *          The InetAddress to associate with the internal address data
		 *          member.
		 */
		public void setAddress(InetAddress address) {
			this.address = address;
		}
		
		/**
		 * setAddress
		 * 
		 * @param address
		 *          Sets the InetAddress to that which corresponds with the passed
		 *          address string. If the address string contains a '%', the text
		 *          is kept as a Linux "special" keyword rather than an actual
		 *          address (ex: "%any").
		 * 
		 * @throws UnknownHostException
		 *           Thrown for problems with the specified host/address.
		 */
		public void setAddress(String address) throws UnknownHostException {
			// Address can't be null.
			if (address == null) throw new UnknownHostException();
			
			String addrTrimmed = address.trim();
			
			// See if it is a special value "%xxx"
			if (addrTrimmed.contains("%")) {
				specialValue = addrTrimmed;
				return;
			}
			
			// Create an InetAddress from it.
			this.address = InetAddress.getByName(addrTrimmed);
		}
		
		public int getPrefixLength() {
			return prefixLength;
		}
		
		public void setPrefixLength(int prefixLength) {
			this.prefixLength = prefixLength;
		}
		
		@Override
		public String toString() {
			String addrStr;
			if (specialValue != null) addrStr = specialValue;
			else if (address != null) addrStr = address.getHostAddress();
			else addrStr = null;
			
			// Since IPsec tools use this "%any" for a true any address, and the
			// address that Java creates can appear differently (e.g., "0.0.0.0"),
			// always map the representation to "%any".
			if ("0.0.0.0".equals(addrStr)) addrStr = "%any";
			
			if (prefixLength == 0) return addrStr;
			else return addrStr + "/" + prefixLength;
		}
	}
	
	/**
	 * AddressOption
	 */
	public class AddressOption extends IPsecOption {
		protected Address address;
		
		protected final static String addressContent = "\t%s";
		
		public AddressOption(String addrStr, String[] addrComments) throws NumberFormatException, UnknownHostException {
			// A null name lets setOption take the name from the text before the '='.
			super(null, addrComments);
			this.address = null;
			setOption(addrStr);
		}
		
		public AddressOption(String optionName, Address address, String[] comments) {
			super(optionName, comments);
			this.address = address;
		}
		
		public AddressOption() {
			super(null);
			this.address = null;
		}
		
		/**
		 * setOption
		 * 
		 * Sets the option.
		 * 
		 * @param option
		 *          String representation of the option and value (e.g., "xxxx=yyyy").
		 * 
		 * @return Boolean value specifying success.
		 */
		public boolean setOption(String option) throws UnknownHostException, NumberFormatException {
			boolean ret = true;
			
			// If the option string is empty or null, return.
			if (option == null || option.equals("")) return false;
			
			netLogger.traceFinest(option, CLASS, "setOption");
			
			String[] tokens = option.split("=");
			
			// Set name
			if (this.getOptionName() == null) {
				netLogger.traceFinest("Option Name: " + tokens[0], CLASS, "setOption");
				this.setOptionName(tokens[0]);
			}
			
			// Set value
			if (tokens.length > 1) {
				String value = tokens[1].trim();
				netLogger.traceFinest("Option Value: " + value, CLASS, "setOption");
				
				// Make sure there is indeed a value and not an empty string.
				if (value.equals("")) return ret;
				
				address = new Address();
				
				// Deal with special Linux values.
				if (value.contains("%")) {
					address.setAddress(value);
					return ret;
				}
				
				// Now deal with potential CIDR value.
				String[] valueTokens = value.split("/");
				// A host name here is resolved by InetAddress.getByName, which can block on a DNS
				// lookup and throws UnknownHostException if the name cannot be resolved.
				address.setAddress(InetAddress.getByName(valueTokens[0].trim()));
				if (valueTokens.length > 1) {
					this.address.setPrefixLength(Integer.parseInt(valueTokens[1]));
				}
			}
			
			return ret;
		}
		
		/**
		 * getAddress
		 * 
		 * Returns the address associated with this option.
		 * 
		 * @return Address
		 */
		public Address getAddress() {
			return address;
		}
		
		/**
		 * setAddress
		 * 
		 * @param address
		 *          The Address to associate with the internal address data member.
		 */
		public void setAddress(Address address) {
			this.address = address;
		}
		
		@Override
		public String toString() {
			return String.format("%s=%s", this.getOptionName(), this.getAddress());
		}
	}
	
	
	public NetVpnIPsecConfSection(ConfigTextFile configFile) {
		this.configFile = configFile;
		unsupportedParms = null;
	}
	
	protected ArrayList<StringOption> getUnsupportedParms() {
		return unsupportedParms;
	}
	
	protected void setUnsupportedParms(ArrayList<StringOption> unsupported) {
		this.unsupportedParms = unsupported;
	}
	
	protected void clearUnsupportedParms() {
		if (this.unsupportedParms != null) {
			this.unsupportedParms.clear();
		}
	}
	
	/**
	 * getContents
	 *
	 * Gets all the appropriate contents of the IPsec section from the
	 * configuration file and constructs the internal representation of that
	 * section.
	 * 
	 * @return Boolean value denoting success.
	 */
	protected abstract boolean getContents();
	
	/**
	 * updateContents
	 *
	 * Writes the constructed IPsec section back to the configuration file.
	 * 
	 * @return Boolean value denoting success.
	 */
	protected abstract boolean updateContents();
	
	/**
	 * Clean the section.
	 */
	protected void clean() {
		
		// Collapse each run of empty lines into a single empty line.
		this.configFile.reset();
		
		while (this.configFile.hasNextLine()) {
			if (this.configFile.nextLine().trim().equals("")) { // Empty line
				// The outer read keeps the first blank line of a run, and each further blank line
				// read here is deleted. The non-blank line that ends this loop is consumed without
				// any change.
				while (this.configFile.hasNextLine() && this.configFile.nextLine().trim().equals("")) {
					this.configFile.deleteCurrentLine();
				}
			}
		}
	}

	/**
	 * The list is created on first use, so it stays null until something is added.
	 */
	protected boolean addUnsupportedParm(StringOption parm) {
		if (unsupportedParms == null) {
			unsupportedParms = new ArrayList<StringOption>();
		}
		
		return unsupportedParms.add(parm);
	}

	protected void appendUnsupportedParms() {
		if (this.unsupportedParms != null) {
			for (StringOption option : this.unsupportedParms) {
				// The value holds the full option line; the name is not written separately.
				this.configFile.addLineAtEnd(option.getValue(), option.getComments());
			}
		}
	}
	
	protected void insertUnsupportedParms() {
		if (this.unsupportedParms != null) {
			for (StringOption option : this.unsupportedParms) {
				// Each option is placed after the current line, and its comments, if any, go
				// before the current line.
				this.configFile.insertAfterCurrentLine(option.getValue());
				if (option.getComments() != null) {
					this.configFile.insertCommentBeforeCurrentLine(option.getComments());
				}
			}
		}
	}
}
