package com.ibm.bbp.net.linux;

import com.ibm.bbp.config.ConfigTextFile;
import com.ibm.bbp.net.common.NetAddressUtilities;
import com.ibm.bbp.net.common.NetVpnData;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the options of the "[lns default]" section of an xl2tpd-style config file, loaded with
 * getContents and written back with updateContents.
 */
public class NetVpnXl2tpConf extends NetVpnIPsecConfSection{
	protected static final String globalSectionStart="[global]";
	protected static final String lnsSectionStart="[lns default]";
	/**
	 * An empty trimmed line marks the end of a section.
	 */
	protected static final String sectionEnd="";
	protected static final String singleOptionLine="%s = %s";
	/**
	 * Expands to "%s = %s-%s", the form used for address ranges.
	 */
	protected static final String rangeOptionLine=singleOptionLine + "-%s";

	/**
	 * An option whose value is an address range, such as the "ip range" line of the "[lns
	 * default]" section.
	 */
	public class AddressRangeOption extends IPsecOption {
		protected Address startAddress = null;
		protected Address endAddress = null;

		public AddressRangeOption(String optionLine, String[] comments) throws NumberFormatException,
				UnknownHostException {
			super(null,comments);
			setOption(optionLine);
		}
		
		public AddressRangeOption(String optionName, Address startAddress,Address endAddress,String[] comments) {
			super(optionName,comments);
			this.startAddress = startAddress;
			this.endAddress = endAddress;
		}		
		
		public AddressRangeOption() {
			super(null);
		}

		/**
		 * Parses "name = start-end" or "name = start". Returns false for a null or empty line.
		 */
		public boolean setOption(String optionLine) throws UnknownHostException, NumberFormatException {
			boolean bSuccess = true;
			if (optionLine!=null && !optionLine.equals("")){
			netLogger.traceFinest(optionLine, CLASS, "setOption");
				// Only the text on each side of the first "=" is used. The name is taken untrimmed
				// and only when none was given, so a name from the constructor is never
				// overwritten.
				String [] option = optionLine.split("=");
				if(getOptionName()==null){
					netLogger.traceFinest("Option Name: "+option[0], CLASS, "setOption");
					setOptionName(option[0]);
				}
				if (option.length > 1) {
					String value = option[1].trim();
					netLogger.traceFinest("Option Value: "+value, CLASS, "setOption");
					// An empty value returns true and leaves both addresses as they were.
					if (value.equals("")) return bSuccess;
					else startAddress = new Address();
					// "a-b" sets both ends. A value with no "-" sets only the start and leaves
					// endAddress unchanged.
					String addresses[]=value.split("-");
						// For a host name rather than a literal address, InetAddress.getByName
						// does a name lookup, which can block or throw UnknownHostException.
						startAddress.setAddress(InetAddress.getByName(addresses[0].trim()));
						if(addresses.length>1){
							endAddress = new Address();
							endAddress.setAddress(InetAddress.getByName(addresses[1].trim()));
						}
				}
			}
			else return false;
			return bSuccess;
		}
		/**
		 * @return the endAddress
		 */
		public Address getEndAddress() {
			return endAddress;
		}
		/**
		 * @param endAddress the endAddress to set
		 */
		public void setEndAddress(Address endAddress) {
			this.endAddress = endAddress;
		}
		/**
		 * @return the startAddress
		 */
		public Address getStartAddress() {
			return startAddress;
		}
		/**
		 * @param startAddress the startAddress to set
		 */
		public void setStartAddress(Address startAddress) {
			this.startAddress = startAddress;
		}

		@Override
		public String toString(){
			return String.format(rangeOptionLine, getOptionName(),getStartAddress(),getEndAddress());
		}
		
		
	}
	
	//PRIVATE VARIABLES
	private static final String CLASS = NetVpnXl2tpConf.class.getName();
	private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net"); //$NON-NLS-1$

	//DEFAULT VALUES
	AddressRangeOption ipRange = null;
	AddressOption localIp = null;
	YesNoOption requireChap=new YesNoOption("require chap",YesNo.no); //$NON-NLS-1$
	YesNoOption refusePap=new YesNoOption("refuse pap",YesNo.no); //$NON-NLS-1$
	YesNoOption requireAuthentication=new YesNoOption("require authentication",YesNo.yes); //$NON-NLS-1$
	YesNoOption unixAuthentication=new YesNoOption("unix authentication",YesNo.yes); //$NON-NLS-1$
	StringOption name=new StringOption("name","SmartCubeVPNServer"); //$NON-NLS-1$ //$NON-NLS-2$
	YesNoOption pppDebug=new YesNoOption("ppp debug",YesNo.no); //$NON-NLS-1$
	StringOption pppOptFile=new StringOption("pppoptfile","/etc/ppp/options.xl2tpd"); //$NON-NLS-1$ //$NON-NLS-2$
	YesNoOption lengthBit=new YesNoOption("length bit",YesNo.yes); //$NON-NLS-1$
	
	/**
	 * @param configFile
	 */
	public NetVpnXl2tpConf(ConfigTextFile configFile) {
		super(configFile);
	}
	/**
	 * Parses one option line from the section and stores it in the matching field, chosen by a
	 * case-insensitive name match. Returns false for a null or empty line or a value that fails to
	 * parse.
	 */
	private boolean setOptionInfo(String optionLine,String [] comments){
		boolean bSuccess = true;
		if (optionLine!=null && !optionLine.equals("")){
			netLogger.traceFinest(optionLine, CLASS, "setOptionInfo"); //$NON-NLS-1$
			String[] option = optionLine.split("="); //$NON-NLS-1$
			String optionName=option[0].trim(); 
			netLogger.traceFinest("Option Name: "+optionName, CLASS, "setOptionInfo"); //$NON-NLS-1$ //$NON-NLS-2$
			// Name-only lines get an empty value, which is passed on unchanged to the option
			// constructors.
			String optionValue="";//empty when the line has no value
			if(option.length>1) optionValue=option[1].trim();
			netLogger.traceFinest("Option Value: "+optionValue, CLASS, "setOptionInfo"); //$NON-NLS-1$ //$NON-NLS-2$
			try {			
			if(optionName.equalsIgnoreCase("ip range")){ //$NON-NLS-1$
				setIpRange(new AddressRangeOption(optionLine,comments));
			}
			else if(optionName.equalsIgnoreCase("local ip")){ //$NON-NLS-1$
				setLocalIp(new AddressOption(optionLine,comments));
			}
			else if(optionName.equalsIgnoreCase("require chap")){ //$NON-NLS-1$
				setRequireChap(new YesNoOption(optionName,YesNo.fromString(optionValue),comments));
			}
			else if(optionName.equalsIgnoreCase("refuse pap")){ //$NON-NLS-1$
				setRefusePap(new YesNoOption(optionName,YesNo.fromString(optionValue),comments));
			}
			else if(optionName.equalsIgnoreCase("require authentication")){ //$NON-NLS-1$
				setRequireAuthentication(new YesNoOption(optionName,YesNo.fromString(optionValue),comments));
			}
			else if(optionName.equalsIgnoreCase("unix authentication")){ //$NON-NLS-1$
				setUnixAuthentication(new YesNoOption(optionName,YesNo.fromString(optionValue),comments));
			}
			else if(optionName.equalsIgnoreCase("name")){ //$NON-NLS-1$
				setName(new StringOption(optionName,optionValue,comments));
			}
			else if(optionName.equalsIgnoreCase("ppp debug")){ //$NON-NLS-1$
				setPppDebug(new YesNoOption(optionName,YesNo.fromString(optionValue),comments));
			}
			else if(optionName.equalsIgnoreCase("pppoptfile")){ //$NON-NLS-1$
				setPppOptFile(new StringOption(optionName,optionValue,comments));
			}
			else if(optionName.equalsIgnoreCase("length bit")){ //$NON-NLS-1$
				setLengthBit(new YesNoOption(optionName,YesNo.fromString(optionValue),comments));
			}
			else{
				// Unrecognised lines are kept whole as the value of a nameless option, so they are
				// stored rather than dropped.
				addUnsupportedParm(new StringOption("",optionLine,comments));
			}
			}catch (NumberFormatException x){
				netLogger.severe("BBP10451", CLASS, "setOptionInfo",x);
				bSuccess= false;
			} catch (UnknownHostException e) {
				netLogger.severe("BBP10451", CLASS, "setOptionInfo",e);
				bSuccess= false;
			}
		}else return false;
		return bSuccess;
	}
	/**
	 * Copies the VPN data into the local ip and ip range options. Each is replaced only when its
	 * source value is non-null, so missing values keep the current settings. Returns false only
	 * when vpnData is null.
	 */
	protected boolean setOptionInfo(NetVpnData vpnData) throws UnknownHostException {

		boolean bSuccess = true;
		if (vpnData == null)
			return false;
		if (vpnData.getPrivateIp() != null) {
			netLogger.traceFiner("Updating local ip", CLASS,"setOptionInfo"); //$NON-NLS-1$ //$NON-NLS-2$
			Address localIPAddress = new Address(vpnData.getPrivateIp());
			setLocalIp(new AddressOption("local ip", localIPAddress, null)); //$NON-NLS-1$
		}
		if(vpnData.getPrivateIpStart()!= null){
			netLogger.traceFiner("Updating ip range", CLASS,"setOptionInfo"); //$NON-NLS-1$ //$NON-NLS-2$
			String startIP=vpnData.getPrivateIpStart();
			Address startIPAddress = new Address(startIP);
			String endIP=NetAddressUtilities.longToIpAddress(
					NetAddressUtilities.ipAddressToLong(startIP)
					+ vpnData.getMaxConn()
					);
			Address endIPAddress = new Address(endIP);
			setIpRange(new AddressRangeOption("ip range",startIPAddress,endIPAddress,null)); //$NON-NLS-1$
		}
		return bSuccess;
	}


	/* (non-Javadoc)
	 * @see com.ibm.bbp.net.linux.NetVpnIPsecConfSection#getContents()
	 */
	@Override
	protected boolean getContents() {
		// Reads the "[lns default]" section into the option fields. Returns true even when the
		// section is absent, leaving the fields unchanged.
		netLogger.traceFiner("Getting the contents of "+ lnsSectionStart, CLASS,"getContents"); //$NON-NLS-1$ //$NON-NLS-2$
		boolean bSuccess=true;
		// Reading always starts from the top of the file so the header search sees every line.
		configFile.reset();
		if(configFile.hasNextMatchedLine(lnsSectionStart)){
			configFile.nextMatchedLine(lnsSectionStart);
			List<String> nameValueComments=new ArrayList<String>();
			while(configFile.hasNextLine()){
				String line=configFile.nextLine();
				String noWhiteSpaceLine=line.trim();
				// Lines starting with ";" after trimming are comments.
				if (noWhiteSpaceLine.startsWith(";") ){  //$NON-NLS-1$
					nameValueComments.add(line);
				}else if(noWhiteSpaceLine.equals(sectionEnd)){
					if(nameValueComments.size()>0) {
						//TODO process trailing comments
					}
					break;
				}
				else{
					if(nameValueComments.size()>0){
						// Collected ";" comment lines belong to the next option line. They are
						// copied to an array before the list is cleared, so the option keeps them.
						setOptionInfo(line,nameValueComments.toArray(new String[nameValueComments.size()]));
						nameValueComments.clear();
					} else setOptionInfo(line, null);
				}
			}

		}
		return bSuccess;
	}

	/* (non-Javadoc)
	 * @see com.ibm.bbp.net.linux.NetVpnIPsecConfSection#updateContents()
	 */
	@Override
	protected boolean updateContents() {
		boolean bSuccess = true;
		configFile.reset();
		if(configFile.hasNextMatchedLine(lnsSectionStart)){ //section found, update its options
			netLogger.traceFiner("Updating the contents of "+ lnsSectionStart, CLASS,"updateContents"); //$NON-NLS-1$ //$NON-NLS-2$
			configFile.nextMatchedLine(lnsSectionStart);
		
			// ipRange and localIp start null, so they are written only after being read from the
			// file or set from VPN data. The other options always have defaults and are always
			// written.
			if(ipRange != null && ipRange.getStartAddress() != null){
				//update the ip range
				if (configFile.hasNextMatchedLine(ipRange.getOptionName())) {
					//Option is in config file, update it
					configFile.nextMatchedLine(ipRange.getOptionName());
					// Written with the Address values from getAddress, not through
					// AddressRangeOption.toString.
					configFile.replaceCurrentLine(ipRangeLine());
				} else { // option not in config file, add it
					configFile.addLineAtEnd(ipRangeLine(), ipRange.getComments());
				}
				// Every option search moves the cursor past the section header. Resetting and
				// finding the header again makes each later option search from the section start,
				// so options can appear in any order in the file.
				configFile.reset();
				configFile.nextMatchedLine(lnsSectionStart);
			}
			if(localIp!=null){
				//update the local ip addr
				if (configFile.hasNextMatchedLine(localIp.getOptionName())) {
					//Option is in config file, update it
					configFile.nextMatchedLine(localIp.getOptionName());
					configFile.replaceCurrentLine(String.format(singleOptionLine,localIp.getOptionName(),localIp.getAddress().getAddress()));
				} else { // option not in config file, add it
					configFile.addLineAtEnd(String.format(singleOptionLine,localIp.getOptionName(),localIp.getAddress().getAddress()), localIp.getComments());
				}
				
				configFile.reset();
				configFile.nextMatchedLine(lnsSectionStart);

			}
			if(requireChap!=null){
				//update the "require chap" option
				if (configFile.hasNextMatchedLine(requireChap.getOptionName())) {
					//Option is in config file, update it
					configFile.nextMatchedLine(requireChap.getOptionName());
					configFile.replaceCurrentLine(String.format(singleOptionLine,requireChap.getOptionName(),requireChap.getYesNo()));
				} else { // option not in config file, add it
					configFile.addLineAtEnd(String.format(singleOptionLine,requireChap.getOptionName(),requireChap.getYesNo()), requireChap.getComments());
				}
				configFile.reset();
				configFile.nextMatchedLine(lnsSectionStart);

			}
			if(refusePap!=null){
				//update the "refuse pap" keyword
				if (configFile.hasNextMatchedLine(refusePap.getOptionName())) {
					//Option is in config file, update it
					configFile.nextMatchedLine(refusePap.getOptionName());
					configFile.replaceCurrentLine(String.format(singleOptionLine,refusePap.getOptionName(),refusePap.getYesNo()));
				} else { // option not in config file, add it
					configFile.addLineAtEnd(String.format(singleOptionLine,refusePap.getOptionName(),refusePap.getYesNo()), refusePap.getComments());
				}
				configFile.reset();
				configFile.nextMatchedLine(lnsSectionStart);
			}
			if(requireAuthentication!=null){
				//update the "require authentication" keyword
				if (configFile.hasNextMatchedLine(requireAuthentication.getOptionName())) {
					//Option is in config file, update it
					configFile.nextMatchedLine(requireAuthentication.getOptionName());
					configFile.replaceCurrentLine(String.format(singleOptionLine,requireAuthentication.getOptionName(),requireAuthentication.getYesNo()));
				} else { // option not in config file, add it
					configFile.addLineAtEnd(String.format(singleOptionLine,requireAuthentication.getOptionName(),requireAuthentication.getYesNo()), requireAuthentication.getComments());
				}
				configFile.reset();
				configFile.nextMatchedLine(lnsSectionStart);
			}
			if(unixAuthentication!=null){
				//update the "unix authentication" keyword
				if (configFile.hasNextMatchedLine(unixAuthentication.getOptionName())) {
					//Option is in config file, update it
					configFile.nextMatchedLine(unixAuthentication.getOptionName());
					configFile.replaceCurrentLine(String.format(singleOptionLine,unixAuthentication.getOptionName(),unixAuthentication.getYesNo()));
				} else { // option not in config file, add it
					configFile.addLineAtEnd(String.format(singleOptionLine,unixAuthentication.getOptionName(),unixAuthentication.getYesNo()), unixAuthentication.getComments());
				}
				configFile.reset();
				configFile.nextMatchedLine(lnsSectionStart);
			}
			if(name!=null){
				//update the "name" keyword
				if (configFile.hasNextMatchedLine(name.getOptionName())) {
					//Option is in config file, update it
					configFile.nextMatchedLine(name.getOptionName());
					configFile.replaceCurrentLine(String.format(singleOptionLine,name.getOptionName(),name.getValue()));
				} else { // option not in config file, add it
					configFile.addLineAtEnd(String.format(singleOptionLine,name.getOptionName(),name.getValue()), name.getComments());
				}
				configFile.reset();
				configFile.nextMatchedLine(lnsSectionStart);
			}
			if(pppDebug!=null){
				//update the "ppp debug" keyword
				if (configFile.hasNextMatchedLine(pppDebug.getOptionName())) {
					//Option is in config file, update it
					configFile.nextMatchedLine(pppDebug.getOptionName());
					configFile.replaceCurrentLine(String.format(singleOptionLine,pppDebug.getOptionName(),pppDebug.getYesNo()));
				} else { // option not in config file, add it
					configFile.addLineAtEnd(String.format(singleOptionLine,pppDebug.getOptionName(),pppDebug.getYesNo()), pppDebug.getComments());
				}
				configFile.reset();
				configFile.nextMatchedLine(lnsSectionStart);
			}
			if(pppOptFile!=null){
				//update the "pppoptfile" keyword
				if (configFile.hasNextMatchedLine(pppOptFile.getOptionName())) {
					//Option is in config file, update it
					configFile.nextMatchedLine(pppOptFile.getOptionName());
					configFile.replaceCurrentLine(String.format(singleOptionLine,pppOptFile.getOptionName(),pppOptFile.getValue()));
				} else { // option not in config file, add it
					configFile.addLineAtEnd(String.format(singleOptionLine,pppOptFile.getOptionName(),pppOptFile.getValue()), pppOptFile.getComments());
				}
				configFile.reset();
				configFile.nextMatchedLine(lnsSectionStart);
			}
			if(lengthBit!=null){
				//update the "length bit" keyword
				if (configFile.hasNextMatchedLine(lengthBit.getOptionName())) {
					//Option is in config file, update it
					configFile.nextMatchedLine(lengthBit.getOptionName());
					configFile.replaceCurrentLine(String.format(singleOptionLine,lengthBit.getOptionName(),lengthBit.getYesNo()));
				} else { // option not in config file, add it
					configFile.addLineAtEnd(String.format(singleOptionLine,lengthBit.getOptionName(),lengthBit.getYesNo()), lengthBit.getComments());
				}
				configFile.reset();
				configFile.nextMatchedLine(lnsSectionStart);
			}
			
		} else {
			// Without the section header there is nowhere to place the options.
			netLogger.traceFiner(lnsSectionStart+" is missing.", CLASS,"updateContents"); //$NON-NLS-1$ //$NON-NLS-2$
			netLogger.severe("BBP10451",CLASS, "updateContents");
			bSuccess = false;
		}
		return bSuccess;
	}

	private String ipRangeLine() {
		if (ipRange.getEndAddress() == null) {
			return String.format(singleOptionLine,ipRange.getOptionName(),ipRange.getStartAddress().getAddress());
		}
		return String.format(rangeOptionLine,ipRange.getOptionName(),ipRange.getStartAddress().getAddress(),ipRange.getEndAddress().getAddress());
	}

	/**
	 * @return the ipRange
	 */
	public AddressRangeOption getIpRange() {
		return ipRange;
	}

	/**
	 * @param ipRange the ipRange to set
	 */
	public void setIpRange(AddressRangeOption ipRange) {
		this.ipRange = ipRange;
	}

	/**
	 * @return the lengthBit
	 */
	public YesNoOption getLengthBit() {
		return lengthBit;
	}

	/**
	 * @param lengthBit the lengthBit to set
	 */
	public void setLengthBit(YesNoOption lengthBit) {
		this.lengthBit = lengthBit;
	}

	/**
	 * @return the localIp
	 */
	public AddressOption getLocalIp() {
		return localIp;
	}

	/**
	 * @param localIp the localIp to set
	 */
	public void setLocalIp(AddressOption localIp) {
		this.localIp = localIp;
	}

	/**
	 * @return the name
	 */
	public StringOption getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(StringOption name) {
		this.name = name;
	}

	/**
	 * @return the pppDebug
	 */
	public YesNoOption getPppDebug() {
		return pppDebug;
	}

	/**
	 * @param pppDebug the pppDebug to set
	 */
	public void setPppDebug(YesNoOption pppDebug) {
		this.pppDebug = pppDebug;
	}

	/**
	 * @return the pppOptFile
	 */
	public StringOption getPppOptFile() {
		return pppOptFile;
	}

	/**
	 * @param pppOptFile the pppOptFile to set
	 */
	public void setPppOptFile(StringOption pppOptFile) {
		this.pppOptFile = pppOptFile;
	}

	/**
	 * @return the refusePap
	 */
	public YesNoOption getRefusePap() {
		return refusePap;
	}

	/**
	 * @param refusePap the refusePap to set
	 */
	public void setRefusePap(YesNoOption refusePap) {
		this.refusePap = refusePap;
	}

	/**
	 * @return the requireAuthentication
	 */
	public YesNoOption getRequireAuthentication() {
		return requireAuthentication;
	}

	/**
	 * @param requireAuthentication the requireAuthentication to set
	 */
	public void setRequireAuthentication(YesNoOption requireAuthentication) {
		this.requireAuthentication = requireAuthentication;
	}

	/**
	 * @return the requireChap
	 */
	public YesNoOption getRequireChap() {
		return requireChap;
	}

	/**
	 * @param requireChap the requireChap to set
	 */
	public void setRequireChap(YesNoOption requireChap) {
		this.requireChap = requireChap;
	}

	/**
	 * @return the unixAuthentication
	 */
	public YesNoOption getUnixAuthentication() {
		return unixAuthentication;
	}

	/**
	 * @param unixAuthentication the unixAuthentication to set
	 */
	public void setUnixAuthentication(YesNoOption unixAuthentication) {
		this.unixAuthentication = unixAuthentication;
	}

}
