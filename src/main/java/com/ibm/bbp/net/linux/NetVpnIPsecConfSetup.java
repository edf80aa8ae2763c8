package com.ibm.bbp.net.linux;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.config.ConfigTextFile;
import com.ibm.bbp.net.common.NetAddressUtilities;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * This class represents the setup section of the ipsec.conf file.
 * 
 */
public class NetVpnIPsecConfSetup extends NetVpnIPsecConfSection {
	private static final String CLASS = NetVpnIPsecConfSetup.class.getName();
	private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
	
	/**
	 * This object represents an option for virtual_private.
	 * 
	 */
	public class VirtualPrivateOption extends IPsecOption {
		protected ArrayList<Address> v4Address = new ArrayList<Address>();
		protected ArrayList<Address> v4ExcludeAddress = new ArrayList<Address>();
		protected ArrayList<Address> v6Address = new ArrayList<Address>();
		protected ArrayList<Address> v6ExcludeAddress = new ArrayList<Address>();
		 
		/**
		 * Creates a VirtualPrivate object using the data found in the
		 * configuration file.
		 * 
		 * @param optionLine String containing the option line
		 * @param comments Comments associated with the option
		 * @throws NumberFormatException 
		 * @throws UnknownHostException 
		 */
		public VirtualPrivateOption(String optionLine, String[] comments) throws NumberFormatException, UnknownHostException
		{
			// The name is left null so setOption takes it from the line. The boolean that
			// setOption returns is not checked here.
			super(null, comments);
			setOption(optionLine);
		}
		
		/**
		 * Creates an VirtualPrivateOption object using the specified
		 * values.
		 * 
		 * @param option Option name
		 * @param v4Address IPv4 addresses to include
		 * @param v4ExcludeAddress IPv4 addresses to exclude
		 * @param v6Address IPv6 addresses to include
		 * @param v6ExcludeAddress IPv6 addresses to exclude
		 * @param comments Comments associated with the option
		 * @see Address
		 */
		public VirtualPrivateOption(String option, ArrayList<Address> v4Address, ArrayList<Address> v4ExcludeAddress,
				ArrayList<Address> v6Address, ArrayList<Address> v6ExcludeAddress, String[] comments )
		{
			super(option, comments);
			// A null list leaves the empty default in place, so toString and the getters never
			// meet a null list from this constructor. Non-null lists are stored as given and not
			// copied.
			if(v4Address != null)
			{
				this.v4Address = v4Address;
			}

			if(v4ExcludeAddress != null)
			{
				this.v4ExcludeAddress = v4ExcludeAddress;
			}

			if(v6Address != null)
			{
				this.v6Address = v6Address;
			}
			
			if(v6ExcludeAddress != null)
			{
				this.v6ExcludeAddress = v6ExcludeAddress;
			}
		}
		
		public VirtualPrivateOption()
		{
			super(null);
		}
		
		/**
		 * Parses a virtual_private option line whose value is a comma
		 * separated list of entries such as %v4:10.0.0.0/8 or %v4:!192.168.1.0/24.
		 * 
		 * @param optionLine String containing the option line
		 * @return false if the line is empty or an entry has no type prefix
		 */
		public boolean setOption(String optionLine) throws UnknownHostException, NumberFormatException
		{
			boolean rc = true;
			
			if(optionLine != null && !optionLine.equals(""))
			{
				netLogger.traceFinest(optionLine, CLASS, "setOption");
				
				// Only the text between the first and second '=' is read as the value.
				String[] nameValue = optionLine.split("=");
				if(getOptionName() == null)
				{
					netLogger.traceFinest("Option Name: " +nameValue[0], CLASS, "setOption");
					this.setOptionName(nameValue[0].trim());
				}
				
				if(nameValue.length > 1)
				{
					String addressStr = nameValue[1].trim();
					
					netLogger.traceFiner("Option Value: " + addressStr, CLASS, "setOption");
					
					if(!addressStr.equals(""))
					{
						for(String address : addressStr.split(","))
						{
							int colonIdx = address.indexOf(':');
							if(colonIdx != -1)
							{
								String type = address.substring(0, colonIdx).trim();
								String value = address.substring(colonIdx+1).trim();
								
								Address addr = new Address();
								boolean xclude = false;
								if(value.startsWith("!"))
								{
									xclude = true;
									value = value.substring(1);
								}
									
								String[] addrPref = value.split("/"); 
								 
								// A host name here makes InetAddress resolve it, and an
								// unresolvable one throws UnknownHostException.
								addr.setAddress(InetAddress.getByName(addrPref[0].trim()));
								if(addrPref.length > 1)
								{
									// A non-numeric prefix throws NumberFormatException, which
									// setOptionInfo logs before returning false.
									addr.setPrefixLength(Integer.parseInt(addrPref[1]));
								}
								
								if(type.startsWith("%v4") || type.startsWith("%V4"))
								{
									if(xclude)
									{
										v4ExcludeAddress.add(addr);
									}
									else
									{
										v4Address.add(addr);
									}
								}
								else if(type.startsWith("%v6") || type.startsWith("%V6"))
								{
									if(xclude)
									{
										v6ExcludeAddress.add(addr);
									}
									else
									{
										v6Address.add(addr);
									}
								}
							}
							else
							{
								rc = false;
								break;
							}
						}
					}
				}
			}
			else
			{
				rc = false;
			}
			
			return rc;
		}

		/**
		 * Returns all the include IPv4 addresses specified in the
		 * virtual_private option.
		 * 
		 * @return IPv4 address list
		 */
		public ArrayList<Address> getV4Address() {
			return v4Address;
		}

		/**
		 * Adds a list of include IPv4 addresses to the virtual_private option.
		 * 
		 * @param v4Address IPv4 address list
		 */
		public void setV4Address(ArrayList<Address> v4Address) {
			this.v4Address = v4Address;
		}

		/**
		 * Returns all the exclude IPv4 addresses specified in the
		 * virtual_private option.
		 * 
		 * @return Exclude IPv4 address list
		 */
		public ArrayList<Address> getV4ExcludeAddress() {
			return v4ExcludeAddress;
		}

		/**
		 * Adds a list of exclude IPv4 addresses to the virtual_private option.
		 * 
		 * @param v4ExcludeAddress Exclude IPv4 address list
		 */
		public void setV4ExcludeAddress(ArrayList<Address> v4ExcludeAddress) {
			this.v4ExcludeAddress = v4ExcludeAddress;
		}

		/**
		 * Returns all the include IPv6 addresses specified in the
		 * virtual_private option.
		 * 
		 * @return IPv6 address list
		 */
		public ArrayList<Address> getV6Address() {
			return v6Address;
		}

		/**
		 * Adds a list of include IPv6 addresses to the virtual_private option.
		 * 
		 * @param v6Address IPv6 address list
		 */
		public void setV6Address(ArrayList<Address> v6Address) {
			this.v6Address = v6Address;
		}

		/**
		 * Returns all the exclude IPv6 addresses specified in the
		 * virtual_private option.
		 * 
		 * @return Exclude IPv6 address list
		 */
		public ArrayList<Address> getV6ExcludeAddress() {
			return v6ExcludeAddress;
		}

		/**
		 * Adds a list of exclude IPv6 addresses to the virtual_private option.
		 * 
		 * @param v6ExcludeAddress Exclude IPv6 address list
		 */
		public void setV6ExcludeAddress(ArrayList<Address> v6ExcludeAddress) {
			this.v6ExcludeAddress = v6ExcludeAddress;
		}
		
		@Override
		public String toString()
		{
			String optionValue = null;

			if(v4Address != null)
			{
				for(Address addr : v4Address)
				{
					if(optionValue == null)
					{
						optionValue = "%v4:" + addr;
					}
					else
					{
						optionValue += ",%v4:" + addr;
					}
				}
			}

			if(v4ExcludeAddress != null)
			{
				for(Address addr : v4ExcludeAddress)
				{
					if(optionValue == null)
					{
						optionValue = "%v4:!" + addr;
					}
					else
					{
						optionValue += ",%v4:!" + addr;
					}
				}
			}
			
			if(v6Address != null)
			{
				for(Address addr : v6Address)
				{
					if(optionValue == null)
					{
						optionValue = "%v6:" + addr;
					}
					else
					{
						optionValue += ",%v6:" + addr;
					}
				}
			}

			if(v6ExcludeAddress != null)
			{
				for(Address addr : v6ExcludeAddress)
				{
					if(optionValue == null)
					{
						optionValue = "%v6:!" + addr;
					}
					else
					{
						optionValue += ",%v6:!" + addr;
					}
				}
			}
			
			// Uses the outer class's "\t%s=%s", so the line comes out tab-indented as NAME=VALUE.
			return String.format(optionLine, getOptionName(), optionValue);
		}
	}
		
	/**
	 * The setup section header is a line beginning with "config" that also contains "setup", as in
	 * "config setup".
	 */
	protected static final String sectionStart = "config";
	protected static final String sectionEnd = "";
	/**
	 * Option lines inside the section are tab-indented NAME=VALUE.
	 */
	protected static final String optionLine = "\t%s=%s";
	
	private YesNoOption natTraversal = null;
	private VirtualPrivateOption virtualPrivate = null;
	private YesNoOption plutoWait = null;
	
	
	/**
	 * Creates an NetVpnIPsecConfSetup object using the configuration file specified.
	 * 
	 * @param cfgFile Configuration file
	 */
	public NetVpnIPsecConfSetup(ConfigTextFile cfgFile) {
		super(cfgFile);
	}

	/**
	 * Returns the value of the nat_traversal option.
	 * 
	 * @return nat_traversal option value
	 * @see YesNoOption
	 */
	public YesNoOption getNatTraversal() {
		return natTraversal;
	}

	/**
	 * Creates/Updates the nat_traversal option using the specified nat_traversal
	 * object.
	 * 
	 * @param natTraversal nat_traversal object
	 * @see YesNoOption
	 */
	public void setNatTraversal(YesNoOption natTraversal) {
		this.natTraversal = natTraversal;
	}

	/**
	 * Creates/Updates the nat_traversal option using the specified YesNo value.
	 * 
	 * @param yesNo YesNo value
	 * @see YesNo
	 */
	public void setNatTraversal(YesNo yesNo) {
		// Builds a fresh option, so comments read with the old one are not kept.
		this.natTraversal = new YesNoOption("nat_traversal", yesNo);
	}

	/**
	 * Returns the value of the plutowait option.
	 * 
	 * @return plutowait option value
	 * @see YesNoOption
	 */
	public YesNoOption getPlutoWait() {
		return plutoWait;
	}

	/**
	 * Creates/Updates the plutowait option using the specified plutowait object.
	 * 
	 * @param plutoWait plutowait object
	 */
	public void setPlutoWait(YesNoOption plutoWait) {
		this.plutoWait = plutoWait;
	}

	/**
	 * Creates/Updates the plutowait option using the specified YesNo value.
	 * 
	 * @param yesNo YesNo value
	 * @see YesNo
	 */
	public void setPlutoWait(YesNo yesNo) {
		// Builds a fresh option, so comments read with the old one are not kept.
		this.plutoWait = new YesNoOption("plutowait", yesNo);
	}

	/**
	 * Returns the value of the virtual_private option.
	 * 
	 * @return virtual_private option value
	 * @see VirtualPrivateOption
	 */
	public VirtualPrivateOption getVirtualPrivate() {
		return virtualPrivate;
	}

	/**
	 * Creates/Updates the virtual_private option using the specified virtual_private object.
	 * 
	 * @param virtualPrivate virtual_private value
	 */
	public void setVirtualPrivate(VirtualPrivateOption virtualPrivate) {
		this.virtualPrivate = virtualPrivate;
	}
	
	/**
	 * Creates/Updates the virtual_private option using the specified address.
	 *  
	 * @param address Address to add to virtual_private
	 * @see Address
	 */
	public void setVirtualPrivate(Address address) {
		// Wraps the single address and applies the same default and exclude rules.
		Address[] addresses = {address};
		setVirtualPrivate(addresses);
	}
	
	/**
	 * Creates/Updates the virtual_private option using the specified address list.
	 *  
	 * @param addresses Address list to add to virtual_private
	 * @see Address
	 */
	public void setVirtualPrivate(Address[] addresses)
	{
		//Check if defaults are needed
		try
		{
			Address addr10 = new Address("10.0.0.0");
			addr10.setPrefixLength(8);
			
			Address addr192 = new Address("192.168.0.0");
			addr192.setPrefixLength(16);
			
			Address addr172 = new Address("172.16.0.0");
			addr172.setPrefixLength(12);
			
			ArrayList<Address> defaultAddr = new ArrayList<Address>();
			ArrayList<Address> otherAddr = new ArrayList<Address>();
			
			for(Address addr : addresses)
			{
				String prefix = addr.getAddress();
				int prefixLength = addr.getPrefixLength();
				if(addr10 != null && prefixLength == addr10.getPrefixLength() && 
						NetAddressUtilities.isPrefixInSameSubnet(prefix, addr10.getAddress(), addr10.getPrefixLength()))
				{
					addr10 = null;
					continue;
				}
				else if(addr192 != null && prefixLength == addr192.getPrefixLength() && 
						NetAddressUtilities.isPrefixInSameSubnet(prefix, addr192.getAddress(), addr192.getPrefixLength()))
				{
					addr192 = null;
					continue;
				}
				else if(addr172 != null && prefixLength == addr172.getPrefixLength() && 
						NetAddressUtilities.isPrefixInSameSubnet(prefix, addr172.getAddress(), addr172.getPrefixLength()))
				{
					addr172 = null;
					continue;
				}
				
				otherAddr.add(addr);
			}
			
			if(addr10 != null)
			{
				defaultAddr.add(addr10);
			}

			if(addr192 != null)
			{
				defaultAddr.add(addr192);
			}
			
			if(addr172 != null)
			{
				defaultAddr.add(addr172);
			}
			
			// Defaults go to the IPv4 include list and the caller's addresses to the IPv4 exclude
			// list. The IPv6 lists stay empty, and this replaces any earlier virtual_private
			// option.
			setVirtualPrivate(new VirtualPrivateOption(
					"virtual_private",
					defaultAddr,
					otherAddr,
					null,
					null,
					null));
		}
		catch(UnknownHostException e)
		{
			netLogger.severe("BBP10451", CLASS, "setContents", e);
		}
	}
	
	@Override
	protected boolean getContents()
	{
		// Reads the setup section from the first matching "config" line that contains "setup".
		// Reading stops at the first blank line or at end of file.
		boolean rc = true;
		
		configFile.reset();
		if(configFile.hasNextMatchedLine(NetVpnIPsecConfSetup.sectionStart))
		{
			String section = configFile.nextMatchedLine(NetVpnIPsecConfSetup.sectionStart);
			if(section.contains("setup"))
			{
				ArrayList<String> comments = new ArrayList<String>();
				
				while(configFile.hasNextLine())
				{
					String line = configFile.nextLine();
					String trimLine = line.trim();
					// Comment lines gather up and attach to the next option line. Comments still
					// pending when the blank line is reached are dropped.
					if(trimLine.startsWith("#"))
					{
						comments.add(line);
					}
					else if(trimLine.equals(""))
					{
						if(comments.size() > 0)
						{
							break;
						}
						break;
					}
					else
					{
						if(comments.size() > 0)
						{
							// A copy is passed before clear(), so the stored option keeps its own
							// comments.
							setOptionInfo(line, comments.toArray(new String[comments.size()]));
							comments.clear();
						}
						else
						{
						    setOptionInfo(line, null);
						}
					}
				}
			}
			else
			{
				rc = false;
			}
		}
		else
		{
			rc = false;
		}
		
		
		return rc;
	}
	
	private boolean setOptionInfo(String optionLine, String[] comments)
	{
		boolean rc = true;
		
		// An empty or null line returns false and changes nothing.
		if(optionLine != null && !optionLine.equals(""))		
		{
			netLogger.traceFiner(optionLine, CLASS, "setOptionInfo");
			String[] nameValue = optionLine.split("=");
			
			// The name is trimmed because option lines are tab-indented. It is then matched
			// ignoring case.
			String name = nameValue[0].trim();
			netLogger.traceFiner("Option Name: " +name, CLASS, "setOptionInfo");
			String value = "";
			if(nameValue.length > 1)
			{
				value = nameValue[1].trim();
			}
			netLogger.traceFiner("Option Value: " + value, CLASS, "setOptionInfo");
			
			try 
			{
				if(name.equalsIgnoreCase("nat_traversal"))
				{
					setNatTraversal(new YesNoOption(name, YesNo.fromString(value), comments));
				}
				else if(name.equalsIgnoreCase("virtual_private"))
				{
					// Passes the whole line, since VirtualPrivateOption parses its own name and
					// list.
					setVirtualPrivate(new VirtualPrivateOption(optionLine, comments));
				}
				else if(name.equalsIgnoreCase("plutowait"))
				{
					setPlutoWait(new YesNoOption(name, YesNo.fromString(value), comments));
				}
				else
				{
					// Options this class does not model are kept as the raw line, so they are not
					// lost on rewrite.
					addUnsupportedParm(new StringOption("", optionLine, comments));
				}
			}
			catch(NumberFormatException e)
			{
				netLogger.severe("BBP10451", CLASS, "setOptionInfo", e);
				rc = false;
			}
			catch (UnknownHostException e) 
			{
				netLogger.severe("BBP10451", CLASS, "setOptionInfo", e);
				rc = false;
			}
		}
		else
		{
			rc = false;
		}
		
		return rc;
	}
	
	@Override
	protected boolean updateContents()
	{
		boolean rc = true;
		
		// A missing or wrong section returns false at once, so the options after this one are not
		// written either. For virtual_private only rc is cleared.
		if(natTraversal != null)
		{
			configFile.reset();
			if(configFile.hasNextMatchedLine(NetVpnIPsecConfSetup.sectionStart))
			{
				String section = configFile.nextMatchedLine(NetVpnIPsecConfSetup.sectionStart);
				if(section.contains("setup"))
				{
					while(configFile.hasNextLine())
					{
						String line = configFile.nextLine();
						
						// A blank line is the end of the section, so the new line goes just before
						// it.
						if(line.trim().equals(""))
						{
							configFile.insertBeforeCurrentLine(String.format(optionLine, natTraversal.getOptionName(), natTraversal.getYesNo()));
							break;
						}

						if(line.contains("nat_traversal"))
						{
							String trimLine = line.trim();
							if(trimLine.startsWith("nat_traversal"))
							{
								configFile.replaceCurrentLine(String.format(optionLine, natTraversal.getOptionName(), natTraversal.getYesNo()));
								break;
							}
							else if(trimLine.startsWith("#"))
							{
								// Uses the untrimmed line, so this test only matches when '#' is
								// the first character.
								String[] parts = line.substring(1).split("\\s+");
								if(parts[0].contains("nat_traversal"))
								{
									configFile.replaceCurrentLine(String.format(optionLine, natTraversal.getOptionName(), natTraversal.getYesNo()));
									break;
								}
							}
						}
					}
				}
				else
				{
					return false;
				}
			}
			else
			{
				return false;
			}		
		}
		
		if(plutoWait != null)
		{
			configFile.reset();
			if(configFile.hasNextMatchedLine(NetVpnIPsecConfSetup.sectionStart))
			{
				String section = configFile.nextMatchedLine(NetVpnIPsecConfSetup.sectionStart);
				if(section.contains("setup"))
				{
					while(configFile.hasNextLine())
					{
						String line = configFile.nextLine();
						
						if(line.trim().equals(""))
						{
							configFile.insertBeforeCurrentLine(String.format(optionLine, plutoWait.getOptionName(), plutoWait.getYesNo()));
							break;
						}
						
						if(line.contains("plutowait"))
						{
							String trimLine = line.trim();
							if(trimLine.startsWith("plutowait"))
							{
								configFile.replaceCurrentLine(String.format(optionLine, plutoWait.getOptionName(), plutoWait.getYesNo()));
								break;
							}
							else if(trimLine.startsWith("#"))
							{
								String[] parts = line.substring(1).split("\\s+");
								if(parts[0].contains("plutowait"))
								{
									configFile.replaceCurrentLine(String.format(optionLine, plutoWait.getOptionName(), plutoWait.getYesNo()));
									break;
								}
							}
						}
					}
				}
				else
				{
					return false;
				}
			}
			else
			{
				return false;
			}		
		}

		// Each option rescans from the section header, so the three blocks can run in any order.
		// The first blank line ends the setup section. The option is inserted before that line
		// unless an earlier line starting with the option name is found and replaced. A line whose
		// first token after '#' contains the name is also replaced, which turns the commented
		// sample into a live line. If the section reaches end of file with no blank line, nothing
		// is written for the option.
		if(virtualPrivate != null)
		{
			configFile.reset();
			if(configFile.hasNextMatchedLine(NetVpnIPsecConfSetup.sectionStart))
			{
				String section = configFile.nextMatchedLine(NetVpnIPsecConfSetup.sectionStart);
				if(section.contains("setup"))
				{
					while(configFile.hasNextLine())
					{
						String line = configFile.nextLine();
						if(line.trim().equals(""))
						{
							configFile.insertBeforeCurrentLine(virtualPrivate.toString());
							break;
						}
						
						if(line.contains("virtual_private"))
						{
							String trimLine = line.trim();
							if(trimLine.startsWith("virtual_private"))
							{
								configFile.replaceCurrentLine(virtualPrivate.toString());
								break;
							}
							else if(trimLine.startsWith("#"))
							{
								String[] parts = line.substring(1).split("\\s+");
								if(parts[0].contains("virtual_private"))
								{
									configFile.replaceCurrentLine(virtualPrivate.toString());
									break;
								}
							}

						}
					}
				}
				else
				{
					rc = false;
				}
			}
			else
			{
				rc = false;
			}
		}
		
		return rc;
	}


	/**
	 * @throws ConfigFileException 
	 * @throws UnknownHostException 
	 */
	public static void main(String[] args) throws ConfigFileException, UnknownHostException {
		// Reads and then rewrites /etc/ipsec.conf in place through save().
		ConfigTextFile configFile = new ConfigTextFile("/etc/ipsec.conf", true, 0);
		
		NetVpnIPsecConfSetup setup = new NetVpnIPsecConfSetup(configFile);
		
		boolean contentsGot = setup.getContents();
		System.out.println("Contents retrieved = " + contentsGot);
		
		if(contentsGot)
		{
			System.out.println(setup.getNatTraversal());
			System.out.println(setup.getPlutoWait());
			System.out.println(setup.getVirtualPrivate());
		}
		
		Address addr10 = setup.new Address("192.168.2.0");
		addr10.setPrefixLength(24);
		setup.setVirtualPrivate(addr10);
		setup.setNatTraversal(YesNo.no);
		setup.setPlutoWait(YesNo.no);
			
		System.out.println(setup.getNatTraversal());
		System.out.println(setup.getPlutoWait());
		System.out.println(setup.getVirtualPrivate());
		
		Address addr172 = setup.new Address("172.17.0.0");
		addr172.setPrefixLength(12);
		
		Address[] addresses = {addr10, addr172};
		
		// addr10 is checked first and becomes an exclude entry before addr172 is checked.
		setup.setVirtualPrivate(addresses);
		
		System.out.println(setup.getNatTraversal());
		System.out.println(setup.getPlutoWait());
		System.out.println(setup.getVirtualPrivate());

		boolean contentsSet = setup.updateContents();
		System.out.println("Contents updated = " + contentsSet);
		configFile.save();
	}
}
