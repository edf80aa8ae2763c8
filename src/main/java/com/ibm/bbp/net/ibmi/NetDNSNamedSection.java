package com.ibm.bbp.net.ibmi;

import com.ibm.bbp.config.ConfigTextFile;

import java.util.ArrayList;

/**
 * This abstract class defines the common definitions, rules and functions used to manage the 
 * named.conf file used by the domain name service.  This class is extended
 * by the configurable domain name service sections that exist within the named.conf file.
 */
public abstract class NetDNSNamedSection
{
	/**
	 * Define the text file variable used to manipulate the 
	 * domain name service configuration file
	 */
	protected ConfigTextFile configFile;
	
	/**
	 * Define the list of unsupported domain name service values
	 */
	protected ArrayList<String> unsupportedParms = null;
	
	/**
	 * This is the closing text of a named.conf section.
	 */
	protected static final String sectionEnd = "};";
	
	protected static final String LIST_OPTION_START = "{";
	protected static final String LIST_OPTION_END = "}";
	
	/**
	 * The SectionYesNo enum defines the valid options
	 * 
	 *  <ul>
	 *    <li>yes</li>
	 *    <li>no</li>
	 *  </ul>
	 */
	public enum SectionYesNo
	{
		yes,
		no;
		
		public static SectionYesNo fromString(String str)
		{
			if( null == str )
			{
				return null;
			}
			
			// Input is trimmed and matched in any case; "true" and "1" mean yes, "false" and "0"
			// mean no, and anything else returns null, which callers must handle.
			String inValue = str.trim();
			
			if( inValue.equalsIgnoreCase("yes") )
			{
				return SectionYesNo.yes;
			}
			else if( inValue.equalsIgnoreCase("true") )
			{
				return SectionYesNo.yes;
			}
			else if( inValue.equalsIgnoreCase("1") )
			{
				return SectionYesNo.yes;
			}
			else if( inValue.equalsIgnoreCase("no") )
			{
				return SectionYesNo.no;
			}
			else if( inValue.equalsIgnoreCase("false") )
			{
				return SectionYesNo.no;
			}
			else if( inValue.equalsIgnoreCase("0") )
			{
				return SectionYesNo.no;
			}
			else 
			{
				return null;
			}
		}
	}
	
	/**
	 * The SectionNotify enum defines the valid options
	 * 
	 *  <ul>
	 *    <li>yes</li>
	 *    <li>no</li>
	 *    <li>explicit</li>
	 *    <li>master-only</li>
	 *  </ul>
	 */
	public enum SectionNotify
	{
		yes,
		no,
		explicit,
		masteronly;
		
		public static SectionNotify fromString(String str)
		{
			if( null == str )
			{
				return null;
			}
			
			// Input is trimmed and matched in any case, with "true"/"1" and "false"/"0" as
			// synonyms for yes and no; unknown text returns null.
			String inValue = str.trim();
			
			if( inValue.equalsIgnoreCase("yes") )
			{
				return SectionNotify.yes;
			}
			else if( inValue.equalsIgnoreCase("true") )
			{
				return SectionNotify.yes;
			}
			else if( inValue.equalsIgnoreCase("1") )
			{
				return SectionNotify.yes;
			}
			else if( inValue.equalsIgnoreCase("no") )
			{
				return SectionNotify.no;
			}
			else if( inValue.equalsIgnoreCase("false") )
			{
				return SectionNotify.no;
			}
			else if( inValue.equalsIgnoreCase("0") )
			{
				return SectionNotify.no;
			}
			else if( inValue.equalsIgnoreCase("explicit") )
			{
				return SectionNotify.explicit;
			}
			else if( inValue.equalsIgnoreCase("master-only") )
			{
				// The constant has no hyphen, so name() gives "masteronly" rather than the config
				// spelling "master-only".
				return SectionNotify.masteronly;
			}
			else 
			{
				return null;
			}
		}
	}
	
	/**
	 * The CheckOption enum defines the valid options
	 * 
	 *  <ul>
	 *    <li>warn</li>
	 *    <li>fail</li>
	 *    <li>ignore</li>
	 *  </ul>
	 */
	public enum CheckOption
	{
		warn,
		fail,
		ignore;
		
		public static CheckOption fromString(String str)
		{
			if( null == str )
			{
				return null;
			}
			
			String inValue = str.trim();
			
			if( inValue.equalsIgnoreCase("warn") )
			{
				return CheckOption.warn;
			}
			else if( inValue.equalsIgnoreCase("fail") )
			{
				return CheckOption.fail;
			}
			else if( inValue.equalsIgnoreCase("ignore") )
			{
				return CheckOption.ignore;
			}
			else 
			{
				return null;
			}
		}
	}
	
	/**
	 * The PredefinedAddressMatchList enum defines the valid options
	 * 
	 *  <ul>
	 *    <li>none</li>
	 *    <li>any</li>
	 *    <li>localhost</li>
	 *    <li>localnets</li>
	 *  </ul>
	 */
	public enum PredefinedAddressMatchList
	{
		none,
		any,
		localhost,
		localnets;
		
		public static PredefinedAddressMatchList fromString(String str)
		{
			if( null == str )
			{
				return null;
			}
			
			String inValue = str.trim();
			
			if( inValue.equalsIgnoreCase("none") )
			{
				return PredefinedAddressMatchList.none;
			}
			else if( inValue.equalsIgnoreCase("any") )
			{
				return PredefinedAddressMatchList.any;
			}
			else if( inValue.equalsIgnoreCase("localhost") )
			{
				return PredefinedAddressMatchList.localhost;
			}
			else if( inValue.equalsIgnoreCase("localnets") )
			{
				return PredefinedAddressMatchList.localnets;
			}
			else 
			{
				return null;
			}
		}
	}
	
	
	/**
	 * The GlueOption enum defines the valid options
	 * 
	 *  <ul>
	 *    <li>A</li>
	 *    <li>AAAA</li>
	 *    <li>NONE</li>
	 *  </ul>
	 */
	public enum GlueOption
	{
		A,
		AAAA,
		NONE;
		
		public static GlueOption fromString(String str)
		{
			if( null == str )
			{
				return null;
			}
			
			String inValue = str.trim();
			
			// The constants are upper case, but input matches in any case.
			if( inValue.equalsIgnoreCase("a") )
			{
				return A;
			}
			else if( inValue.equalsIgnoreCase("aaaa") )
			{
				return AAAA;
			}
			else if( inValue.equalsIgnoreCase("none") )
			{
				return NONE;
			}
			else 
			{
				return null;
			}
		}
	}
	
	/**
	 * The QueryMethod enum defines the valid options
	 * 
	 *  <ul>
	 *    <li>first</li>
	 *    <li>only</li>
	 *  </ul>
	 */
	public enum QueryMethod
	{
		first,
		only;
		
		public static QueryMethod fromString(String str)
		{
			if( null == str )
			{
				return null;
			}
			
			String inValue = str.trim();
			
			if( inValue.equalsIgnoreCase("first") )
			{
				return first;
			}
			else if( inValue.equalsIgnoreCase("only") )
			{
				return only;
			}
			else 
			{
				return null;
			}
		}
			
	}
	
	/**
	 * Define a domain name service Access Control List address with port 
	 * combination
	 *
	 */
	public class Address
	{
		private String address;
		/**
		 * A null port means no "port" clause is written for this address.
		 */
		private String port = null;
		
		public String getAddress()
		{
			return address;
		}
		
		public void setAddress(String addr)
		{
			this.address = addr;
		}

		public String getPort()
		{
			return port;
		}

		public void setPort(String port)
		{
			this.port = port;
		}
		
		
	}
	
	/**
	 * Define a domain name service Access Control List
	 *
	 */
	public class AddressMatchList
	{
		private ArrayList<Address> addresses = new ArrayList<Address>();
		
		public boolean add(Address address)
		{
			return addresses.add(address);
		}
		
		public boolean add(String str)
		{
			if( null == str )
			{
				return false;
			}
			
			if( str.equals("") )
			{
				return false;
			}
			
			String[] addr = str.trim().split("\\s+");
			Address a = new Address();
			a.setAddress(addr[0]);
			if( (addr.length > 2) && (addr[1].equalsIgnoreCase("port")) )
			{
				a.setPort(addr[2]);
			}
			
			return add(a);
		}

		public ArrayList<Address> getAddresses()
		{
			// This returns the live list, so changes made through it affect what is written.
			return addresses;
		}

		public void setAddresses(ArrayList<Address> addresses)
		{
			this.addresses = addresses;
		}
		
		public void clear()
		{
			addresses.clear();
		}
		
		public boolean isEmpty()
		{
			return addresses.isEmpty();
		}
		
		@Override
		public String toString()
		{
			StringBuffer outValue = new StringBuffer();
			
			for( Address addr :addresses )
			{
				if( null == addr.getPort() )
				{
					outValue.append(addr.getAddress() + "; ");
				}
				else
				{
					outValue.append(addr.getAddress() + " port " + addr.getPort() + "; ");
				}
			}
			
			return outValue.toString();
		}
	}
	
	/**
	 * This is the base for options whose value is an address match list; each subclass fixes the
	 * line format in append, insert and setOption.
	 */
	public abstract class AddressMatchListOption
	{
		protected String optionName;
		
		protected AddressMatchList list = new AddressMatchList();
		
		public AddressMatchListOption(String name)
		{
			this.optionName = name;
		}
		
		public AddressMatchListOption()
		{
			
		}
		
		public abstract void append(ConfigTextFile configFile);
		
		public abstract void insert(ConfigTextFile configFile);
		
		public boolean addOptionEntry(String entry)
		{
			return list.add(entry);
		}
		
		public void clear()
		{
			list.clear();
		}
		
		public abstract boolean setOption(String name);

		public ArrayList<Address> getAddresses()
		{
			return list.getAddresses();
		}

		public void setAddresses(ArrayList<Address> options)
		{
			list.setAddresses(options);
		}

		public String getOptionName()
		{
			return optionName;
		}

		public void setOptionName(String optionName)
		{
			this.optionName = optionName;
		}
		
		
	}
	
	/**
	 * This option is written on one line as the name followed by its addresses, without braces.
	 */
	public class AddressMatchListSingle extends AddressMatchListOption
	{
		protected static final String singlePortContent = "\t%s %s";
		
		public AddressMatchListSingle(String name, boolean addMeAndNetworks)
		{
			super(name);
			// Add any and port entry?
			if( addMeAndNetworks )
			{
				// This entry renders as "* port *; ".
				Address fullAccess = new Address();
				fullAccess.setAddress("*");
				fullAccess.setPort("*");
				list.add(fullAccess);
			}
		}
		
		public AddressMatchListSingle()
		{
			super();
		}
		
		public void append(ConfigTextFile configFile)
		{
			// An empty list writes no line at all, so the option is left out of the file.
			if( list.isEmpty() )
			{
				return;
			}
			
			configFile.addLineAtEnd(String.format(singlePortContent, getOptionName(), list));
		}

		public void insert(ConfigTextFile configFile)
		{
			if( list.isEmpty() )
			{
				return;
			}
			
			configFile.insertAfterCurrentLine(String.format(singlePortContent, getOptionName(), list));
		}

		public boolean setOption(String entry)
		{
			if( null == entry )
			{
				return false;
			}
			
			if( entry.equals("") )
			{
				return false;
			}
			
			// First set the option name, if it wasn't set in the
			// constructor
			String[] eArray = entry.trim().split("\\s");
			
			if( null == getOptionName() )
			{
				// The first token becomes the name only when none was given; a name set in the
				// constructor is not compared with it.
				setOptionName(eArray[0]);
			}
			
			// remove any/all existing address values
			list.clear();
			
			// Strip to the start of the first value
			eArray = entry.trim().split("\\s", 2);
			
			// If this line starts with what we expect, keep processing
			if( eArray.length > 1 )
			{
				// Splitting with limit 2 keeps everything after the first token; one trailing ";"
				// is removed before parsing.
				String myVal = eArray[1].trim();
				if( myVal.endsWith(";") )
				{
					myVal = myVal.substring(0,myVal.length() - 1);
				}
				return list.add(myVal);
			}
			else
			{
				return false;
			}
		}
	}
	
	/**
	 * This works like AddressMatchListSingle, with the keyword "address" written between the name
	 * and the list.
	 */
	public class AddressMatchListSingleWithAddress extends AddressMatchListOption
	{
		protected static final String singleAddressPortContent = "\t%s address %s";

		boolean addressIncluded=false;  // Some options start with 'address' and some skip this

		public AddressMatchListSingleWithAddress(String name, boolean addMeAndNetworks)
		{
			super(name);
			// Add any and port entry?
			if( addMeAndNetworks )
			{
				Address fullAccess = new Address();
				fullAccess.setAddress("*");
				fullAccess.setPort("*");
				list.add(fullAccess);
			}
		}

		public AddressMatchListSingleWithAddress()
		{
			super();
		}

		public void append(ConfigTextFile configFile)
		{
			if( list.isEmpty() )
			{
				return;
			}

			configFile.addLineAtEnd(String.format(singleAddressPortContent, getOptionName(), list));
		}

		public void insert(ConfigTextFile configFile)
		{
			if( list.isEmpty() )
			{
				return;
			}

			configFile.insertAfterCurrentLine(String.format(singleAddressPortContent, getOptionName(), list));
		}

		public boolean setOption(String entry)
		{
			if( null == entry )
			{
				return false;
			}

			if( entry.equals("") )
			{
				return false;
			}

			// First set the option name, if it wasn't set in the
			// constructor
			String[] eArray = entry.trim().split("\\s+");

			if( null == getOptionName() )
			{
				setOptionName(eArray[0]);
			}

			// remove any/all existing address values
			list.clear();

			// If this line starts with what we expect, keep processing
			if( (eArray.length > 2) && (eArray[1].equalsIgnoreCase("address")) )
			{
				String[] parts = entry.split("address");
				if( parts.length > 1 )
				{
					String myVal = parts[1].trim();
					if( myVal.endsWith(";") )
					{
						myVal = myVal.substring(0,myVal.length() - 1);
					}
					return list.add(myVal);
				}
				return false;
			}
			else
			{
				return false;
			}
		}
	}

	/**
	 * This option is written as a braced block, with an optional default port after the name.
	 */
	public class AddressMatchListMulti extends AddressMatchListOption
	{
		protected static final String listOptionStart = "\t%s {";
		protected static final String listOptionContent = "\t\t%s";
		protected static final String listOptionEnd = "\t};";
		
		private String defaultPort = null;
		
		public AddressMatchListMulti(String name)
		{
			super(name);
		}
		
		public AddressMatchListMulti()
		{
			super();
		}
		
		public String getDefaultPort()
		{
			return defaultPort;
		}

		public void setDefaultPort(String defaultPort)
		{
			this.defaultPort = defaultPort;
		}

		public void append(ConfigTextFile configFile)
		{
			// Unlike the single-line forms, the braces are always written, even for an empty list;
			// with a default port the header is "\tname port 53 {".
			if( null == getDefaultPort() )
			{
				configFile.addLineAtEnd(String.format(listOptionStart, getOptionName()));
			}
			else
			{
				configFile.addLineAtEnd(String.format(listOptionStart, getOptionName() + " port " + getDefaultPort()));
			}
			if( !list.isEmpty() )
			{
				// All entries share one content line.
				configFile.addLineAtEnd(String.format(listOptionContent, list));
			}
			configFile.addLineAtEnd(listOptionEnd);
		}

		public void insert(ConfigTextFile configFile)
		{
			if( null == getDefaultPort() )
			{
				configFile.insertAfterCurrentLine(String.format(listOptionStart, getOptionName()));
			}
			else
			{
				configFile.insertAfterCurrentLine(String.format(listOptionStart, getOptionName() + " port " + getDefaultPort()));
			}
			if( !list.isEmpty() )
			{
				configFile.insertAfterCurrentLine(String.format(listOptionContent, list));
			}
			configFile.insertAfterCurrentLine(listOptionEnd);
		}

		public boolean setOption(String entry)
		{
			if( null == entry )
			{
				return false;
			}
			
			if( entry.equals("") )
			{
				return false;
			}
			
			// First set the option name, if it wasn't set in the
			// constructor
			int position = entry.indexOf(LIST_OPTION_START);
			if( 0 <= position )
			{
				// The option name and default port are read only when "{" sits at index 2 or
				// later; "name port 53 { any; };" gives name "name" and default port 53.
				if( position > 1 )
				{
					String[] eArray = entry.substring(0,position).trim().split("\\s+");
					
					if( null == getOptionName() )
					{
						setOptionName(eArray[0]);
					}
					
					// Is there a default port?
					if( (eArray.length > 2) && (eArray[1].equalsIgnoreCase("port")) )
					{
						// The default port is never cleared here, so a port from an earlier call
						// stays when this line has none.
						setDefaultPort(eArray[2]);
					}
				}
				// Cutoff everything up to and including the start
				// character
				entry = entry.substring(position + 1);
			}
			
			// remove any/all existing address values
			list.clear();
			
			// Break this string into our separate entries
			// that are separated by a semi-colon
			String[] values = entry.split(";");
			
			// Add the trimmed entries to our list
			for( String v : values )
			{
				String myVal = v.trim();
				
				if( !myVal.equals(LIST_OPTION_END) )
				{
					if( !myVal.equals("") )
					{
						list.add(v.trim());
					}
				}
			}
			
			// This returns true even when no entries were found; the list is then empty, and
			// append still writes the empty braces.
			return true;
		}
	}
	
	/**
	 * This is a braced option holding plain text entries.
	 */
	public class ListOption
	{
		protected static final String listOptionStart = "\t%s {";
		protected static final String listOptionContent = "\t\t%s";
		protected static final String listOptionEnd = "\t};";
		
		protected String optionName;
		
		protected ArrayList<String> list = new ArrayList<String>();
		
		public ListOption(String name)
		{
			this.optionName = name;
		}

		public ListOption()
		{

		}
		
		public ArrayList<String> getList()
		{
			return list;
		}

		public void setList(ArrayList<String> userlist)
		{
			this.list = userlist;
		}
		
		public String getOptionName()
		{
			return optionName;
		}

		public void setOptionName(String optionName)
		{
			this.optionName = optionName;
		}
		
		public void append(ConfigTextFile configFile)
		{
			configFile.addLineAtEnd(String.format(listOptionStart, getOptionName()));
			if( !list.isEmpty() )
			{
				StringBuffer buf = new StringBuffer();
				for( String opt : list )
				{
					// Each entry is followed by "; " on one shared line.
					buf.append(opt + "; ");
				}
				configFile.addLineAtEnd(String.format(listOptionContent, buf) );
			}
			configFile.addLineAtEnd(listOptionEnd);
		}

		public void insert(ConfigTextFile configFile)
		{
			configFile.insertAfterCurrentLine(String.format(listOptionStart, getOptionName()));
			if( !list.isEmpty() )
			{
				StringBuffer buf = new StringBuffer();
				for( String opt : list )
				{
					buf.append(opt + "; ");
				}
				configFile.insertAfterCurrentLine(String.format(listOptionContent, buf) );
			}
			configFile.insertAfterCurrentLine(listOptionEnd);
		}
		
		public boolean addOptionEntry(String entry)
		{
			return list.add(entry);
		}
		
		public boolean setOption(String entry)
		{
			if( null == entry )
			{
				return false;
			}
			
			String eStr = entry.trim();
			
			if( eStr.equals("") )
			{
				return false;
			}
			
			// First set the option name, if it wasn't set in the
			// constructor
			int position = eStr.indexOf(LIST_OPTION_START);
			// Without "{", the whole trimmed line is read as entries.
			if( 0 <= position )
			{
				if( position > 1 )
				{
					// The whole text before "{" becomes the name, so a multi-word name is kept
					// intact; AddressMatchListMulti takes only the first token.
					String namePart = eStr.substring(0,position);
					
					if( null == getOptionName() )
					{
						setOptionName(namePart.trim());
					}
				}
				// Cutoff everything up to and including the start
				// character
				eStr = eStr.substring(position + 1);
			}
			
			// remove any/all existing values
			list.clear();
			
			// Break this string into our separate entries
			// that are separated by a semi-colon
			String[] values = eStr.split(";");
			
			// Add the trimmed entries to our list
			for( String v : values )
			{
				String myVal = v.trim();
				
				if( !myVal.equals(LIST_OPTION_END) )
				{
					if( !myVal.equals("") )
					{
						// Entries are kept as plain text and are not parsed as addresses.
						list.add(v.trim());
					}
				}
			}
			
			return true;
		}
	}
	
	public class RrsetOrder
	{
		private String rrClass="any";
		private String rrType="any";
		/**
		 * The default name includes its double quotes, so toString gives: class any type any name
		 * "*" order cyclic;
		 */
		private String rrName="\"*\"";
		private String rrOrder="cyclic";
		
		public String getRrClass()
		{
			return rrClass;
		}
		
		public void setRrClass(String RrClass)
		{
			this.rrClass = RrClass;
		}
		
		public String getRrName()
		{
			return rrName;
		}
		
		public void setRrName(String RrName)
		{
			this.rrName = RrName;
		}
		
		public String getRrOrder()
		{
			return rrOrder;
		}
		
		public void setRrOrder(String RrOrder)
		{
			this.rrOrder = RrOrder;
		}

		public String getRrType()
		{
			return rrType;
		}

		public void setRrType(String RrType)
		{
			this.rrType = RrType;
		}

		@Override
		public String toString()
		{
			return "class " +getRrClass() + " type " + getRrType() + " name " + getRrName() + " order " + getRrOrder() + ";";
		}
	}
	
	/**
	 * This is a braced rrset-order option; each RrsetOrder becomes one line in the block.
	 */
	public class RrsetOrderListOption
	{
		protected static final String listOptionStart = "\t%s {";
		protected static final String listOptionContent = "\t\t%s";
		protected static final String listOptionEnd = "\t};";
		
		protected String optionName;
		
		protected ArrayList<RrsetOrder> list = new ArrayList<RrsetOrder>();
		
		public RrsetOrderListOption(String name)
		{
			super();
			this.optionName = name;
			// Only this constructor seeds one default entry; the no-argument constructor leaves
			// the list empty, and setOption clears it.
			RrsetOrder temp = new RrsetOrder();
			list.add(temp);
		}

		public RrsetOrderListOption()
		{

		}
		
		public ArrayList<RrsetOrder> getList()
		{
			return list;
		}

		public void setList(ArrayList<RrsetOrder> userlist)
		{
			this.list = userlist;
		}
		
		public String getOptionName()
		{
			return optionName;
		}

		public void setOptionName(String optionName)
		{
			this.optionName = optionName;
		}
		
		public void append(ConfigTextFile configFile)
		{
			configFile.addLineAtEnd(String.format(listOptionStart, getOptionName()));
			if( !list.isEmpty() )
			{
				for (RrsetOrder rrset :list)
				{
					// Each rrset-order entry goes on its own line.
					configFile.addLineAtEnd(String.format(listOptionContent, rrset) );
				}
			}

			configFile.addLineAtEnd(listOptionEnd);
		}

		public void insert(ConfigTextFile configFile)
		{
			configFile.insertAfterCurrentLine(String.format(listOptionStart, getOptionName()));
			if( !list.isEmpty() )
			{
				for (RrsetOrder rrset :list)
				{
					configFile.insertAfterCurrentLine(String.format(listOptionContent, rrset) );
				}
			}
			configFile.insertAfterCurrentLine(listOptionEnd);
		}
		
		public boolean addOptionEntry(RrsetOrder entry)
		{
			return list.add(entry);
		}
		
		public boolean setOption(String entry)
		{
			if( null == entry )
			{
				return false;
			}
			
			String eStr = entry.trim();
			
			if( eStr.equals("") )
			{
				return false;
			}
			
			// First set the option name, if it wasn't set in the
			// constructor
			int position = eStr.indexOf(LIST_OPTION_START);
			if( 0 <= position )
			{
				if( position > 1 )
				{
					String namePart = eStr.substring(0,position);
					
					if( null == getOptionName() )
					{
						setOptionName(namePart.trim());
					}
				}
				// Cutoff everything up to and including the start
				// character
				eStr = eStr.substring(position + 1);
			}
			
			// remove any/all existing values
			list.clear();
			
			// Break this string into our separate entries
			// that are separated by a semi-colon
			String[] values = eStr.split(";");
			
			// Add the trimmed entries to our list
			for( String v : values )
			{
				String myVal = v.trim();
				
				if( !myVal.equals(LIST_OPTION_END) )
				{
					if( !myVal.equals("") )
					{
						// keyword/value pairs of one rrset-order entry
						String[] subElements = myVal.split("\\s+");
						
						// Keywords that are missing keep the RrsetOrder defaults; "class IN order
						// fixed" gives class IN, type any, name "*", order fixed.
						RrsetOrder order = new RrsetOrder();
						
						int i = 0;
						
						while (i < subElements.length)
						{
							if (subElements[i].equalsIgnoreCase("class"))
							{
								if ( i+1 < subElements.length)
								order.setRrClass(subElements[i+1]);
							}
							else if (subElements[i].equalsIgnoreCase("type"))
							{
								if ( i+1 < subElements.length)
								order.setRrType(subElements[i+1]);
							}
							else if (subElements[i].equalsIgnoreCase("name"))
							{
								if ( i+1 < subElements.length)
								order.setRrName(subElements[i+1]);
							}
							else if (subElements[i].equalsIgnoreCase("order"))
							{
								if ( i+1 < subElements.length)
								order.setRrOrder(subElements[i+1]);
							}
							// Tokens are read as keyword/value pairs, stepping by two; an unknown
							// keyword skips its value, and a keyword at an odd position is not
							// seen. Keywords match in any case, and values are kept as written.
							i = i + 2;
						}
						
						list.add(order);
					}
				}
			}
			
			return true;
		}
	}
		
	/**
	 * Domain name service configuration section constructor
	 * @param aConfigFile Define the text file used to manipulate the
	 * domain name service configuration file
	 */
	public NetDNSNamedSection(ConfigTextFile aConfigFile)
	{
		this.configFile = aConfigFile;
	}
	
	protected ArrayList<String> getUnsupportedParms()
	{
		return unsupportedParms;
	}
	
	protected void setUnsupportedParms(ArrayList<String> unsupportedParms)
	{
		this.unsupportedParms = unsupportedParms;
	}
	
	protected void clearUnsupportedParms()
	{
		// The list must already exist through addUnsupportedParm or setUnsupportedParms, since the
		// field starts null.
		this.unsupportedParms.clear();
	}
	
	/**
	 * This function must be implemented by each extending class
	 * @return The indication of if the section was processed successfully
	 */
	protected abstract boolean updateContents();
	
	/**
	 * This function must be implemented by each extending class
	 * @return The indication of if the section contents were obtained successfully
	 */
	protected abstract boolean getContents();
	
	/**
	 * This function must be implemented by each extending class
	 * @return The indication of if the section contents were added successfully
	 */
	protected abstract boolean addStart();
	
	/**
	 * This function must be implemented by each extending class
	 * @return The indication of if the section contents were added successfully
	 */
	protected abstract boolean addContents();
	
	/**
	 * This function must be implemented by each extending class
	 * @return The indication of if the section contents were added successfully
	 */
	protected abstract boolean addEnd();
	
	protected boolean add()
	{
		// Each step runs only if the previous one succeeded; when addContents fails, addEnd is
		// never called.
		boolean success = addStart();
		
		if( success )
		{
			success = addContents();
		}
		if( success )
		{
			success = addEnd();
		}
		
		return success;
	}
	
	/**
	 * Cleanup the domain name service configuration file contents
	 * by removing any extra newline characters from the end of a section.
	 * Each section is responsible for its cleanliness.  This utility
	 * should be called by any section that needs a clean(er) file.
	 */
	protected void clean()
	{
		// Move through the configuration file and remove extra
		// newlines
		configFile.reset();
		while( configFile.hasNextLine() )
		{
			String aLine = configFile.nextLine();
			// The first blank line of each run is kept; the inner loop deletes every further blank
			// line it reads, so a run collapses to one blank line.
			if( aLine.trim().equals("") )
			{
				// Keep skipping over lines until we find data
				while( configFile.hasNextLine() )
				{
					aLine = configFile.nextLine();
					
					// Something other than a blank line
					if( !aLine.trim().equals("") )
					{
						// The non-blank line read here is already consumed; the outer loop goes on
						// after it.
						break;
					}
					else
					{
						// Safe to delete, because we skipped over it
						configFile.deleteCurrentLine();
					}
				}
			}
		}
	}
	
	protected boolean addUnsupportedParm(String entry)
	{
		if( null == this.unsupportedParms )
		{
			// The list is created on first use.
			unsupportedParms = new ArrayList<String>();
		}
		
		return unsupportedParms.add(entry);
	}
	
	protected void appendUnsupportedParms()
	{
		if( null != unsupportedParms )
		{
			for( String unsupported: unsupportedParms )
			{
				// Unsupported entries are written back verbatim in the order they were added;
				// nothing is written when none were added.
				configFile.addLineAtEnd(unsupported);
			}
		}
	}
	
	protected void insertUnsupportedParms()
	{
		if( null != unsupportedParms )
		{
			for( String unsupported: unsupportedParms )
			{
				configFile.insertAfterCurrentLine(unsupported);
			}
		}
	}
}
