/*
 * Manages a DHCP server on the machine's private interface on Linux. It reads and writes the
 * server configuration, runs the daemon through the dhcpd script in the autostart directory and
 * through chkconfig, checks values supplied by the user, and works out default settings for a
 * server that is not yet configured. Most methods return a boolean and, on failure, leave a
 * message id and arguments in messageId and messageArgs. Address checks turn IPv4 addresses into
 * longs: getInUseAddresses collects the used addresses and ranges on the private subnet,
 * resolvePrivatePool finds the largest free gap among them for a default pool, and
 * isConflictingAddress tests a requested pool against them.
 */
package com.ibm.bbp.net.linux;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.net.common.NetAddressUtilities;
import com.ibm.bbp.net.common.NetDhcpData;
import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.net.common.NetRouteData;
import com.ibm.bbp.net.common.NetVpnData;
import com.ibm.bbp.net.server.NetDHCP;
import com.ibm.bbp.net.server.NetNetworkStatusServer;
import com.ibm.bbp.net.server.NetRouteServer;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.CommandRunner;
import com.ibm.bbp.util.os.OSUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public class NetDhcpLinux extends NetDHCP
{

	/**
	 * An IPv4 address range held as longs, where both start and end count as used addresses; a
	 * single address has start equal to end. Ranges are sorted before use so that
	 * resolvePrivatePool and isConflictingAddress can walk them in ascending address order.
	 */
	private class ComparableRange implements Comparable 
	{
		 private long start;
		 private long end;

		 /**
		  * Makes a range of exactly one address, as used for the network, broadcast, interface and
		  * gateway addresses.
		  */
		 public ComparableRange(long address)
		 {
			 this.start = address;
			 this.end = start;
		 }
		 
		 public ComparableRange(long startAddress, long endAddress)
		 {
			 this.start = startAddress;
			 this.end = endAddress;
		 }

		 /**
		  * Orders by start and looks at end only when the starts are equal; for example (5,9)
		  * sorts before (5,12), and (5,12) sorts after (4,100). Any argument that is not a
		  * ComparableRange fails the cast with ClassCastException, because this is a raw
		  * Comparable.
		  */
		 public int compareTo(Object arg0) 
		 {
		   if ( start < ((NetDhcpLinux.ComparableRange) arg0).getStart())
				 return -1;
		   else if (start == ((NetDhcpLinux.ComparableRange) arg0).getStart())
			   if ( end < ((NetDhcpLinux.ComparableRange) arg0).getEnd())
			     return -1;
			   else if ( end == ((NetDhcpLinux.ComparableRange) arg0).getEnd())
				     return 0;
			   else
			    return 1;          
		   else
		    return 1;          
		 }
		 
		 public long getEnd() {
			 return end;
		 }

		public void setEnd(long end) {
			this.end = end;
		}

		public long getStart() {
			return start;
		}

		public void setStart(long start) {
			this.start = start;
		}
		 
		 
	}
	/**
	 * Passed as the source class name to every log call in this class.
	 */
	private static final String CLASS = NetDhcpLinux.class.getName();
    private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
	/**
	 * Aliases for true and false that make return statements read as outcomes. In
	 * processTestDhcpServerExist and isConflictingAddress, SUCCESS means that a server or a
	 * conflict was found.
	 */
	boolean SUCCESS = true;
	boolean FAILURE = false;
	/**
	 * Bounds on the pool size: processTestAddressPool accepts 1 to 1024 addresses, and getDefault
	 * caps the pool it proposes at 1024.
	 */
	int minpool = 1;
	int maxpool = 1024;
	
	/**
	 * Source of the private interface name, its address and mask, the domain name, the DNS list
	 * and the host name, all of which the methods below read.
	 */
	NetPlatformServicesLinux platform = new NetPlatformServicesLinux();
	
	
	
	public NetDhcpLinux() {
	}

	
	/**
	 * Part of Get action command
	 * Get dhcp server configuration
	 */
    public NetDhcpData processGetDhcpConfig()
    {
    	// Returns a new data object filled from the existing configuration file when openRead
    	// gives a file, and returns null when it gives none.
    	netLogger.trace("Enter Dhcplinux :", CLASS,  "processGetDhcpList");
	    NetDhcpData dhcpData = new NetDhcpData();
    	NetDHCPConfigFile configFile = new NetDHCPConfigFile();
        NetDHCPConfigFile readFile= NetDHCPConfigFile.openRead();
        if ( readFile != null)
        {
           readFile.getValues(dhcpData);
	       return dhcpData; 	  
        }
        else
        {
        	netLogger.trace("No etc/dhcpd.conf found", CLASS, "processGetDhcpList");
        }
        return ( null);
    }

	
	
	/**
	 * Part of Get action command
	 * Get dhcp server defaults
	 */
    public NetDhcpData processGetDhcpDefault()
    {
    	netLogger.trace("Enter Dhcplinux :" , CLASS,"processGetDhcpDefault");
    	NetDhcpData dhcpData = new NetDhcpData();
    	// getDefault returns false when the server is already configured, so this returns null in
    	// that case and defaults are only offered for an unconfigured server.
    	if ( getDefault(dhcpData))
    	{	
    		netLogger.trace("getDefault success" , CLASS,"processGetDhcpDefault");
        	return (dhcpData);  
    	}
    	else
    		return (null);
    }
    
	
	/**
	 * Part of Get action command
	 * Get dhcp server status
	 */
    public NetDhcpData.Status processGetStatus()
    {
    	netLogger.trace("Enter Dhcplinux :" , CLASS,"processGetStatus");
    	NetDHCPConfigFile configFile = new NetDHCPConfigFile();
    	netLogger.trace("dhcp server status return" , CLASS,"processGetStatus");
    	// Sets the last DHCP check time to 0 before returning the status from the configuration
    	// file, as the add and change methods also do.
    	NetNetworkStatusServer.setLastDHCPCheck(0);
        return (configFile.getStatus());  	
    }
    
	/**
	 * get the defaults for the dhcp configuration
	 * 
	 * @param dhcpData
	 * @return true if success, else false
	 */
	public boolean getDefault(NetDhcpData dhcpData)
	{
		// The fields filled before the configured test are set on both paths, so even a failed
		// call leaves active, enabled, device name and status in dhcpData.
		netLogger.trace("enter getDefault", CLASS, "getDefault");
    	NetDHCPConfigFile configFile = new NetDHCPConfigFile();
		dhcpData.setActive(configFile.isActive());
		dhcpData.setEnabled(true);
		dhcpData.setDeviceName(platform.getPrivateInterfaceName());
	   	// This status holds only on the configured path; the default path below overwrites it with
	   	// UNCONFIGURED.
	   	if ( dhcpData.getActive() == true)
	        dhcpData.setStatus(NetDhcpData.Status.ACTIVE);		
	   	else
	   	    dhcpData.setStatus(NetDhcpData.Status.INACTIVE);

		// An existing configuration blocks default values: the method records BBP10301 and returns
		// false, so the caller's settings are never replaced by defaults.
		if (  configFile.isConfigured() )
		{        //config file exists
 			dhcpData.setConfigured(true);
 			netLogger.trace("Dhcp server already configured, so no default value will return", CLASS, "getDefault");
  		    netLogger.severe("BBP10301", CLASS, "getDefault");     
		    messageId = "BBP10301";
			return (FAILURE);			
		}
		else
		{
			netLogger.trace("Dhcp server not configured and get default values", CLASS, "getDefault");
			dhcpData.setStatus(NetDhcpData.Status.UNCONFIGURED);
			dhcpData.setConfigured(false);
 			dhcpData.setDomainName(platform.getDomainName() );
 			
			// The gateway is copied only when the routes file can be read; otherwise the gateway
			// in dhcpData stays unset.
			NetRoutesFile routeFile = NetRoutesFile.openRead();
			if ( routeFile != null)
			{
				dhcpData.setGateway(routeFile.getGatewayIpString());
     	        netLogger.trace("gateway is:" + routeFile.getGatewayIpString() , CLASS,"getDefault");  
			}
     	   
 			String[] dnsList = platform.getDnsList();
		    // put this server's default dns server 
		    String dns = "" ;
		    dns = platform.getPrivateIpAddress().getHostAddress();
			for (int i=0; i < dnsList.length; i++)
			{
			    // Null entries and the loopback address are skipped, since a DHCP client cannot
			    // use the server's loopback.
			    if ( dnsList[i] != null && ! dnsList[i].equals("127.0.0.1"))		
			    {
			    	if ( dns == null)
			    		dns = dnsList[i].trim();
			    	else
			    		dns = dns.concat("," + dnsList[i].trim());
			    	netLogger.trace("dns is:" + dnsList[i] , CLASS,"getDefault");  
			    }
			}
			dhcpData.setDNS(dns);   
			
 		    // First use hostname for this machine
		    dhcpData.sethostName(platform.getHostname());
		    		
 		    //use the private interface's ipaddress for this ip as dhcp server ip
 		    dhcpData.setPrivateIp(platform.getPrivateIpAddress().getHostAddress());			
 		    dhcpData.setPrivateMask(platform.getPrivateIpMask().getHostAddress());
 		    
			//get the private interface ip address and subnet mask
 		    NetInterfaceData privateInterface = new NetInterfaceData();
 		    privateInterface.setDeviceName(platform.getPrivateInterfaceName());
			privateInterface.setIpAddress(platform.getPrivateIpAddress().getHostAddress());
			privateInterface.setPrimaryAddress(true);
			privateInterface.setSubnetMask(platform.getPrivateIpMask().getHostAddress());	
     	    netLogger.trace("private interface is:" + privateInterface.toString(), CLASS, "getDefault");
			
			//find the largest free address pool on the private subnet
			String[] addressRange = new String[2];
			// resolvePrivatePool writes the first and last pool addresses into addressRange and
			// returns last minus first.
			long poolLength = resolvePrivatePool(privateInterface, addressRange);
			if (poolLength > maxpool)
			{
				poolLength = maxpool;
				addressRange[0] = NetAddressUtilities.longToIpAddress(NetAddressUtilities.ipAddressToLong(addressRange[1]) - maxpool);
			}
			dhcpData.setFirstAddress(addressRange[0]);       
			// The range is stored as an int; after the cap it is at most 1024.
			dhcpData.setRange(new Long(poolLength).intValue());
			dhcpData.setLastAddress(addressRange[1]);
     	    netLogger.trace("caculated address pool is:" + addressRange[0] + new Long(poolLength).intValue()  + addressRange[1] , CLASS,"getDefault");  
			
			//get subnet
	        dhcpData.setSubnetMask(platform.getPrivateIpMask().getHostAddress());
	        
	        // The server's own private address is offered as the NTP server, as it is for DNS.
	        dhcpData.setNtpTimeServer(platform.getPrivateIpAddress().getHostAddress());	
	        netLogger.trace("Dhcp server default values" + dhcpData.toString() , CLASS,"getDefault");  
    	    return (SUCCESS);         
		}
	}
    
	
	
	/**
	 * Part of add action command
	  * start dhcp process
	 */
    public boolean processStart()
    {
    	// Starts the daemon and then registers it for autostart. A nonzero exit from either
    	// command logs BBP10803 with the command and its exit code and makes the result false. The
    	// autostart step runs even when the start command fails.
    	boolean rc = SUCCESS;
	    int returnCode = 0;
   	    String command;
       	netLogger.trace("Start dhcp server" , CLASS,"processStart"); 
   	    String autostart = OSUtils.getPath(OSUtils.OSPath.IBMB_AUTOSTART_DIR);
        try {		
  	  	    command = autostart  +  "/dhcpd start";
     		CommandRunner runner = new CommandRunner(netLogger);
     		// An IOException or InterruptedException here skips the chkconfig step and goes
     		// straight to the catch blocks.
     		returnCode = runner.runCommand(command);
			if ( returnCode != 0)
			{  
				String [] msgargs = new String [2];
				msgargs[0] = command; 
				msgargs[1] = Integer.toString(returnCode);
				BBPMessage msg =new BBPMessage("BBP10803", null, msgargs);
				netLogger.warning(msg, CLASS,"processStart");
				rc= FAILURE;
			}
				
			netLogger.trace("autostart yes" , CLASS,"processStart"); 
	        command = "chkconfig -a dhcpd";
			returnCode = runner.runCommand(command);			
			if ( returnCode != 0)
			{  
				String [] msgargs = new String [2];
				msgargs[0] = command; 
				msgargs[1] = Integer.toString(returnCode);
				BBPMessage msg =new BBPMessage("BBP10803", null, msgargs);
				netLogger.warning(msg, CLASS,"processStart");
				rc= FAILURE;
			}		
		} catch (IOException e) {
			// Exceptions record BBP10302 in messageId; nonzero exit codes only log a warning and
			// leave messageId unchanged.
			netLogger.severe("BBP10302", CLASS, "processStart", e);
			messageId = "BBP10302";
			rc= FAILURE;
		} catch (InterruptedException e) {
			netLogger.severe("BBP10302", CLASS, "processStart", e);
			messageId = "BBP10302";
			rc= FAILURE;
		}
		return (rc);
    }
	

	/**
	 * Part of add action command
	 * stop dhcp process
	 */
    public boolean processStop()
    {
    	// Stops the daemon through the autostart script. It returns false on a nonzero exit code
    	// (warning BBP10803) or an exception (BBP10300 in messageId).
    	netLogger.trace("Stop dhcp server" , CLASS,"processStop");       
	    boolean rc = SUCCESS;	
	    int returnCode = 0;
	    String command;
   	    String autostart = OSUtils.getPath(OSUtils.OSPath.IBMB_AUTOSTART_DIR);
	    try {		
  	  	    command = autostart +  "/dhcpd stop";
     		CommandRunner runner = new CommandRunner(netLogger);
     		returnCode = runner.runCommand(command);
 			if ( returnCode != 0)
			{  
				String [] msgargs = new String [2];
				msgargs[0] = command; 
				msgargs[1] = Integer.toString(returnCode);
				BBPMessage msg =new BBPMessage("BBP10803", null, msgargs);
				netLogger.warning(msg, CLASS,"processStop");
				rc= FAILURE;
			}
 			
		} catch (IOException e) {
			netLogger.severe("BBP10300", CLASS, "processStop", e);
			messageId = "BBP10300";
			rc= FAILURE;
		} catch (InterruptedException e) {
			netLogger.severe("BBP10300", CLASS, "processStop", e);
			messageId = "BBP10300";
			rc= FAILURE;
		}
		return (rc);
    }
    	
	/**
	 * Part of change action command
	 * restart the dhcp server
	 * @return TRUE or FALSE
	 */
    public boolean processRestart()
    {
    	// Restarts the daemon with a single script call; failures are reported the same way as in
    	// processStart, with BBP10302 for exceptions.
    	netLogger.trace("Restart dhcp server" , CLASS,"processRestart");  
	    boolean rc = SUCCESS;	
    	String command;
    	int returnCode = 0;
   	    String autostart = OSUtils.getPath(OSUtils.OSPath.IBMB_AUTOSTART_DIR);
		try {		
	  	    
  	  	    command = autostart +  "/dhcpd restart";
 	  	    CommandRunner runner = new CommandRunner(netLogger);
    		returnCode = runner.runCommand(command);
			
 			if ( returnCode != 0)
			{  
				String [] msgargs = new String [2];
				msgargs[0] = command; 
				msgargs[1] = Integer.toString(returnCode);
				BBPMessage msg =new BBPMessage("BBP10803", null, msgargs);
				netLogger.warning(msg, CLASS,"processRestart");
				rc= FAILURE;
			}
     		
		} catch (IOException e) {
			netLogger.severe("BBP10302", CLASS, "processRestart", e);
			messageId = "BBP10302";
			rc= FAILURE;
		} catch (InterruptedException e) {
			netLogger.severe("BBP10302", CLASS, "processRestart", e);
			messageId = "BBP10302";
			rc= FAILURE;
		}
		return (rc);
    }
		
	/**
	 * Part of remove action command
	 * removes the dhcp server
	 * @return TRUE or FALSE
	 */
    public boolean processRemove()
    {
    	// Stops the daemon and removes it from autostart, with the same failure rules as
    	// processStart but BBP10300 for exceptions.
    	netLogger.trace("Remove dhcp server" , CLASS,"processRemove");       
        boolean rc = SUCCESS;	
	    int returnCode = 0;
	    String command;
   	    String autostart = OSUtils.getPath(OSUtils.OSPath.IBMB_AUTOSTART_DIR);
	    try {		
  	  	    command = autostart +  "/dhcpd stop";
     		CommandRunner runner = new CommandRunner(netLogger);
     		returnCode = runner.runCommand(command);
 			if ( returnCode != 0)
			{  
				String [] msgargs = new String [2];
				msgargs[0] = command; 
				msgargs[1] = Integer.toString(returnCode);
				BBPMessage msg =new BBPMessage("BBP10803", null, msgargs);
				netLogger.warning(msg, CLASS,"processRemove");
				rc= FAILURE;
			}
				
			netLogger.trace("autostart no" , CLASS,"processRemove"); 
	        command = "chkconfig -d dhcpd";
			returnCode = runner.runCommand(command);			
			if ( returnCode != 0)
			{  
				String [] msgargs = new String [2];
				msgargs[0] = command; 
				msgargs[1] = Integer.toString(returnCode);
				BBPMessage msg =new BBPMessage("BBP10803", null, msgargs);
				netLogger.warning(msg, CLASS,"processRemove");
				rc= FAILURE;
			}		
		} catch (IOException e) {
			netLogger.severe("BBP10300", CLASS, "processRemove", e);
			messageId = "BBP10300";
			rc= FAILURE;
		} catch (InterruptedException e) {
			netLogger.severe("BBP10300", CLASS, "processRemove", e);
			messageId = "BBP10300";
			rc= FAILURE;
		}
    	// The configuration is backed up and then emptied whatever the commands returned, so a
    	// removal always clears the file. Backing up first keeps a copy of the old settings.
    	NetDHCPConfigFile configFile = new NetDHCPConfigFile();
    	netLogger.trace("Backup dhcp server config" , CLASS,"processRemove"); 
    	NetDHCPConfigFile.createBackup();
    	netLogger.trace("Delete dhcp server config" , CLASS,"processRemove"); 	
    	configFile.emptyFile();
		return (rc);
    }
	

	    
	/**
	 * Part of add action command
	 * Add dhcp server
	 * @param dhcpData
	 * @return true if success, else false
	 */    	
	public boolean processAddDhcp( NetDhcpData dhcpData, String backupFile, Password pwd)
   {    
        // Refuses to add a server when another DHCP server is seen on the private interface. It
        // then stops any local daemon, writes the configuration, and resets the last DHCP check
        // time. It does not start the daemon.
        boolean returnOut = FAILURE;
        
        // processTestDhcpServerExist has already set messageId BBP10303 and the other server's
        // address when it returns true, so they are logged as they are.
        if ( processTestDhcpServerExist())
        {
			netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS,"processAdd");   
			return (FAILURE); 
        }
        
		// The result of the stop only decides whether a trace is written; a failed stop does not
		// block the add.
		if ( processStop())
			netLogger.traceFiner("Ended a running dhcp server demon", CLASS,"processAdd");	

		try
		{       //calculate subnet from network ip and mask
			netLogger.traceFiner("subnet:" + dhcpData.getSubnet() , CLASS,"processAdd");  
			long addr = NetAddressUtilities.ipAddressToLong(platform.getPrivateIpAddress().getHostAddress());
 			long mask = NetAddressUtilities.ipAddressToLong(platform.getPrivateIpMask().getHostAddress());
 			long network = addr & mask;
 			dhcpData.setSubnet(NetAddressUtilities.longToIpAddress(network));
 						
			// Writes the configuration from dhcpData using backupFile and pwd; a
			// ConfigFileException goes to the catch below and leaves the result false.
			NetDHCPConfigFile.setInitialConfig(dhcpData, backupFile, pwd );
			netLogger.traceFiner("DHCP server added", CLASS,"processAdd"); 
			returnOut=SUCCESS;
		}
		catch(ConfigFileException ce)
		{
			// The message always names /etc/dhcpd.conf as the file that failed.
			String configPath = "/etc/dhcpd.conf";
			messageId = "BBP10170";
			messageArgs =  new Object[] { configPath};
			netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS,"processAdd", ce);   
		}
			
	    // Runs on both success and failure.
	    NetNetworkStatusServer.setLastDHCPCheck(0);
		return (returnOut); 
	}
	   
  
	/**
	 * Part of change action command
	 * Update dhcpd.conf file
	 */
    public boolean processChangeDhcp( NetDhcpData dhcpData, String backupFile, Password pwd)
    {    
        // Unlike processAddDhcp, this neither checks for another DHCP server nor stops the daemon.
        // It recomputes the subnet, rewrites the configuration and then sets autostart from
        // dhcpData's enabled flag.
        boolean returnOut = FAILURE;
	
		try
		{       //calculate subnet from network ip and mask
			long addr = NetAddressUtilities.ipAddressToLong(platform.getPrivateIpAddress().getHostAddress());
 			long mask = NetAddressUtilities.ipAddressToLong(platform.getPrivateIpMask().getHostAddress());
 			long network = addr & mask;
 			dhcpData.setSubnet(NetAddressUtilities.longToIpAddress(network));
 			netLogger.traceFiner("subnet:" + dhcpData.getSubnet(), CLASS, "processChange");
 			
			NetDHCPConfigFile.setInitialConfig(dhcpData, backupFile, pwd );
			netLogger.trace("DHCP server changed" , CLASS,"processChange"); 
			
			// A failed autostart update only logs a warning; the change still returns true once
			// the file is written.
			if ( ! setEnabled(dhcpData.getEnabled()))
				netLogger.warning("Failed update auto start" , CLASS,"processChange"); 
			returnOut=SUCCESS;
		}
		catch(ConfigFileException ce)
		{	
			String configPath = "/etc/dhcpd.conf";
			messageId = "BBP10170";
			messageArgs =  new Object[] { configPath};
			netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS,"processChange", ce);   
	    }
		
	    NetNetworkStatusServer.setLastDHCPCheck(0);
		return (returnOut); 
	}
    
    
   /**
    * Adds dhcpd to autostart or removes it, depending on enabled, and traces each line of the
    * command output.
    */
   public boolean setEnabled( boolean enabled )     
	{
	   	// A local logger with the same name as the field, so the rest of this method uses the
	   	// local one.
	   	BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
    	boolean rc=SUCCESS;
    	int exitCode=-1;
    	try
		{
    		CommandRunner command = new CommandRunner(netLogger); 
    		    		
    		if ( enabled)
    		{
    			exitCode = command.runCommand("chkconfig -a dhcpd");
      			ArrayList outList = command.getOutputList();
    			for (Iterator it= outList.iterator(); it.hasNext(); )
    			{
     				String outputLine =  (String) it.next();
     				netLogger.trace("chkconfig -a dhcpd " + outputLine, CLASS, "isEnabled");
    			}		
    		}
    		else
    		{
    			exitCode = command.runCommand("chkconfig -d dhcpd");
    			ArrayList outList = command.getOutputList();
    			for (Iterator it= outList.iterator(); it.hasNext(); )
    			{
     				String outputLine =  (String) it.next();
     				netLogger.trace("chkconfig -d dhcpd " + outputLine, CLASS, "isEnabled");
    			}		
    		}
    		
 			// A nonzero exit code counts as failure only if the command also wrote error text;
 			// with an empty error string the result stays true.
 			if ( exitCode != 0)
			{    
      			 // command failed
 				String errString = "";
				if (!( (errString = command.getError()).equals(""))) 
				{
					rc= FAILURE;
		            netLogger.trace("Error on update autostart:" + errString, CLASS, "isEnabled"); 		      
				}
			}

		
		}
    	catch(Exception e)
    	{
    		// Any exception, including one from the command runner or the output loop, makes the
    		// result false and logs BBP10300, but messageId is not set.
    		rc= FAILURE;
			netLogger.severe("BBP10300", CLASS, "isEnabled", e);
    	}
      	return (rc);
	}	
	
    
   
		/**
		 * 
		 * Return TRUE if dhcpserver already exists
		 * 
		 */	
	public boolean processTestDhcpServerExist()	
	{ 
       	// Returns true when the DHCP client log for the private interface shows another DHCP
       	// server. In that case it records BBP10303 with that server's address so that the caller
       	// can report it.
       	netLogger.trace("processTestDhcpServerExist" , CLASS,"testDhcpServerExist"); 
       	boolean returnOut = FAILURE;
       	String serverip = null;
		// A null result means no server was recorded for the interface, and the method returns
		// false without touching messageId.
		NetDhcpClientLogFile log = NetDhcpClientLogFile.findDhcpServer(platform.getPrivateInterfaceName());
		if ( log != null)
		{
	   	    messageId = "BBP10303";
	        messageArgs = new Object[] { log.getDhcpServerIpString() };
	        returnOut = SUCCESS;
	        netLogger.trace("found existing dhcp server?" + log.getDhcpServerIpString() , CLASS,"testDhcpServerExist");  
		}
	    return (returnOut);		    
	}
	
	
	
    public boolean processTestDomainName(String name)
    { 
        // Clears messageId so that a leftover id from an earlier call cannot be mistaken for this
        // check's result.
        messageId = null;
    	if ( name == null)
    	{
  	        messageId = "BBP10010";  //null domain name not accepted
           	netLogger.severe(new BBPMessage(messageId, null), CLASS, "processTestDomainName"); 
  	        return (FAILURE);			
    	}
    	String presentDomain = platform.getDomainName();
    	// The comparison trims the given name and ignores case, so " Example.COM" matches a domain
    	// of "example.com". On a mismatch, the server's own domain is given as the message
    	// argument.
    	if ( name.trim().equalsIgnoreCase(presentDomain))
    		return (SUCCESS);			
    	else
    	{	
	        messageId = "BBP10307";  //domain doesn't match this server's domain name
	        messageArgs = new Object[] { platform.getDomainName()};
           	netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processTestDomainName"); 
	        return (FAILURE);			
    	}
	}

    
    public boolean processTestAddressPool(String start, int range)
    {
        // Checks in order: the start and range bounds (BBP10304), the start being on the server's
        // private network (BBP10306), and then any overlap with addresses already in use.
        if ( start == null || range < minpool || range > maxpool)
    	{
        	messageId = "BBP10304";  //Start IP address can't be null and range should be 1~1024
	        messageArgs = new Object[] { minpool + "~" + maxpool };
           	netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processTestAddressPool"); 
  	        return (FAILURE);			
    	}

        String trimStart = start.trim();		
    	long add = NetAddressUtilities.ipAddressToLong(platform.getPrivateIpAddress().getHostAddress());
        long mask = NetAddressUtilities.ipAddressToLong(platform.getPrivateIpMask().getHostAddress());
    	long serverNetwork = add & mask;
    	long startNetwork = NetAddressUtilities.ipAddressToLong(trimStart) & mask;
    
    	if ( serverNetwork != startNetwork)
    	{
        	messageId = "BBP10306";  //Start IP address not in same private subnet
    	    netLogger.severe(new BBPMessage(messageId), CLASS, "processTestAddressPool");     	
 	        return (FAILURE);			
    	}
    	else
    	{   
    		netLogger.trace("sent in" + trimStart + platform.getPrivateIpMask().getHostAddress() + range , CLASS, "processTestAddressPool"); 
    		// isConflictingAddress sets messageId BBP10305 and the conflicting address before
    		// returning true, and those values are what gets logged here.
    		if ( isConflictingAddress( trimStart, platform.getPrivateIpMask().getHostAddress(), range)) 
    		{         //conflicting address exists
    		    netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processTestAddressPool"); 
    		    return(FAILURE);
    		}    
    		else
      	        return (SUCCESS);			
    	}
    }
    
    
      	

	
	
	/**
	 * Tests the gateway; it must be a valid ip address in this server's
	 * private subnet and must answer on the private network.
	 * 
	 * @param gateway
	 * @return boolean;  true if successfull
	 */
	public boolean processTestGateway(  String gateway )
	{
	    // Local platform and utility objects are used here; the local platform hides the field of
	    // the same name.
	    NetPlatformServicesLinux platform = new NetPlatformServicesLinux();
	    NetUtilitiesLinux utilities = new NetUtilitiesLinux();		
         messageId = null;
        
        // A null gateway, or one that isUpAddress rejects, fails with BBP10003 before any subnet
        // or network check.
        if (( gateway == null) ||
        	( ! utilities.isIpAddress( gateway)))
        {
  	        messageId = "BBP10003";  //gateway ip invalid
           	netLogger.severe(new BBPMessage(messageId, null), CLASS, "processTestGateway"); 
  	        return (FAILURE);						
        }
        
        String laddr = platform.getPrivateIpAddress().getHostAddress();
        String mask = platform.getPrivateIpMask().getHostAddress();
        String privateInterfaceName = platform.getPrivateInterfaceName();
        // A gateway outside the private subnet logs two messages, BBP10056 and then BBP10052.
        // messageId is left as BBP10052 with the gateway as its argument.
        if ( ! NetAddressUtilities.isIpAddressInSameSubnet(gateway,laddr, mask))
        {
 	        messageId = "BBP10056";  //gateway's subnet not equal server's
 	        messageArgs =  new Object[] { gateway, laddr };
             netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processTestGateway"); 
 	        
        	messageId = "BBP10052";
            messageArgs = new Object[] { gateway };
            netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processTestGateway"); 
            return (FAILURE);
        }
        else
        {
        	netLogger.trace("ARPing for specified gateway IP address: " + gateway, CLASS, "processTestGateway");
        	// Asks whether any host on the private interface answers at the gateway address; no
        	// answer fails with BBP10052.
        	if ( ! utilities.isIpAddressInUse(privateInterfaceName, gateway))
        	{
	        	messageId = "BBP10052";  //no host answers at the gateway address
	            messageArgs = new Object[] { gateway };
	            netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processTestGateway"); 
	            return (FAILURE);
        	}
        	else if ( messageId != null)
        	{	
        		return (FAILURE);
        	}
        	else
        		return (SUCCESS);	
        }
	}

	
	/**
	 * Tests the dns servers; each entry must be a valid ip address
	 * and at least one must be a valid dns server.
	 * 
	 * @param dns
	 * @return boolean;  true if successfull
	 */
	public boolean processTestDNS(String[] dns)
	{    
         // Clears messageId so that only ids from this call remain.
         messageId = null;
        
        if (( dns == null ) ||
        	  ( dns.length == 0 ))
        {
	        messageId = "BBP10025";  //dns server ip invalid
           	netLogger.severe(new BBPMessage(messageId, null), CLASS, "processTestDNS"); 
	        return (FAILURE);						
        }
                
	    NetUtilitiesLinux utilities = new NetUtilitiesLinux();		  
        
        String subnetMask = null;
        
        // A fixed class C mask is given to the static validity check for every entry, whatever the
        // server's real mask is.
        subnetMask = "255.255.255.0";

	    //each ip must be a valid address, and at least one must be a valid dns server
 	    boolean atLeastOne = FAILURE;
        if (dns != null)
        {
        	for (int i = 0; i < dns.length; i++ )
        	{
        		String ds = dns[i].trim();
        		netLogger.trace(ds, CLASS, "processTestDNS");
    		    // Blank entries and the loopback address skip the format check, but they still go
    		    // through isValidDnsAddress below.
    		    if ( !ds.equals("") && !ds.equals("127.0.0.1")
    		    	&& !NetAddressUtilities.isIpAddressValidStatic(ds, subnetMask)) 
    		    {	
    			    messageId = "BBP10007"; //dns ip is not a valid address
        	        messageArgs = new Object[] { ds };
        	        netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processTestDNS"); 
        		    return (FAILURE);			
    		    }
    		    // A rejected entry records BBP10026 but does not stop the loop. So messageId may
    		    // still hold BBP10026 when the method returns true because a later entry was
    		    // accepted.
    		    if ( !utilities.isValidDnsAddress(ds) ) 
    		    {	
	                messageId = "BBP10026";
	                messageArgs = new Object[] { ds };
           	        netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processTestDNS"); 
    		    }
        	    else
        	    {    
    		        atLeastOne = SUCCESS;
    		        netLogger.trace(ds + " is valid " + atLeastOne, CLASS, "processTestDNS");
        	    }
        	}
        }
        
 	   // The result is true only if at least one entry passed isValidDnsAddress.
 	   if ( atLeastOne == FAILURE)
	     return (FAILURE);			
	   else
	     return (SUCCESS);			
    
	}	
	



	
/*
 * find the largest gap between the in-use addresses of the private subnet;
 * if it holds more than 20 addresses only its upper half is used
 */  

 private long resolvePrivatePool(NetInterfaceData config, String[] pool)
  {
	 // Finds the largest gap between used addresses on the private subnet and fills pool with its
	 // first and last addresses. The list from getInUseAddresses already holds the network and
	 // broadcast addresses, so every gap lies inside the subnet.
	 ArrayList allAddressHosts = getInUseAddresses(config.getIpAddress(), config.getSubnetMask());
	  
	 //this server's address
	 long serverAddress = NetAddressUtilities.ipAddressToLong(config.getIpAddress());
	 // The server's own address is added here as well to keep it out of the pool.
	 allAddressHosts.add(new ComparableRange(serverAddress));
	  
	 // The sweep below needs ranges in ascending start order.
	 Collections.sort(allAddressHosts);
	  
	  
	 // find the biggest pool  
	 long lastpool = 0;
	 // The sweep begins at the lowest used address, which is the network address.
	 long currentAddress = ((NetDhcpLinux.ComparableRange) allAddressHosts.get(0)).getStart();
     long startAddress = currentAddress;
     long endAddress = 0;
	 for (Iterator it= allAddressHosts.iterator(); it.hasNext(); )
	 {
	    NetDhcpLinux.ComparableRange range = (NetDhcpLinux.ComparableRange) it.next();
	    long nextAddress = range.getStart();
	    // A range that starts above currentAddress leaves a gap of nextAddress minus
	    // currentAddress. A range that starts at or below it overlaps the used span and can only
	    // extend it, in the else branch.
	    if (nextAddress > currentAddress)
	    {  
	    	// Because the test is >=, a later gap of equal size replaces an earlier one. For
	    	// example, with .0, .1 and .255 used in a /24, the gaps are 1 and 254, so start
	    	// becomes .1 and end becomes .255.
	    	if ((nextAddress - currentAddress) >=  lastpool)
	    	{
	    		endAddress = nextAddress;
	    		startAddress = currentAddress;
	    		lastpool = nextAddress - currentAddress;
	    	}	  	
	    	currentAddress=range.getEnd();
	    } 
	    else if (range.getEnd() > currentAddress)
	    {
  	    	// Extends the used span when an overlapping range, such as a VPN pool, reaches past
  	    	// the current end.
  	    	currentAddress=range.getEnd();
	    }
	 } 
	 
	 // Steps in from both used boundary addresses: start .1 and end .255 become .2 and .254.
	 startAddress = startAddress + 1;
	 endAddress = endAddress - 1;
	 long mid;
	 long parse = endAddress - startAddress;
	 // When a gap holds more than 20 addresses, only its upper half is used. For example, .2 to
	 // .254 gives parse 252, so mid is .2 + 126 = .128 and the pool is .128 to .254.
	 if (parse > 20)
		 mid = startAddress + (parse/2);
	 else
		 mid = startAddress;
	 pool[0] = NetAddressUtilities.longToIpAddress(mid);
	 pool[1] = NetAddressUtilities.longToIpAddress(endAddress);
	 // Returns last minus first, for example 254 - 128 = 126, which is one less than the number of
	 // addresses in the pool.
	 return (endAddress-mid);
 }

  
  
  /**
   * Returns true at the first used address or range, in sorted order, that touches the pool from
   * address to address plus poolsize. It then sets messageId to BBP10305 with the conflicting
   * address, or with "start~end" for a range.
   */
  public boolean isConflictingAddress(String address, String mask, long poolsize)
  {
	  netLogger.trace("Check conflict address" , CLASS,"isConflictingAddress"); 
	  // The in-use list is built for the subnet of the requested start address with the given
	  // mask, so the network, broadcast and interface addresses all count as conflicts.
	  ArrayList addresses = getInUseAddresses(address, mask);
	  Collections.sort(addresses);
	  
      long poolStart = NetAddressUtilities.ipAddressToLong(address);
	  // Both ends are used addresses. For example, a start of .100 with size 10 covers .100 to
	  // .110.
	  long poolEnd = poolStart + poolsize;
	  boolean rc = FAILURE;
	  for (Iterator it= addresses.iterator(); it.hasNext(); )
	  {
		    ComparableRange range = (NetDhcpLinux.ComparableRange) it.next();
		    
			// The first two tests catch a pool edge that lands exactly on a range edge. The last
			// two catch a range that starts strictly inside the pool, and a pool that starts
			// strictly inside a range.
			if (poolStart == range.getStart() ||  poolEnd == range.getStart() )
		    {
				rc=SUCCESS;
				netLogger.finer("conflict:" + NetAddressUtilities.longToIpAddress(range.start) );
 				messageId = "BBP10305";
		        messageArgs =  new Object[] { NetAddressUtilities.longToIpAddress(range.getStart()) };
		        break;
		    }
			else if (poolStart == range.getEnd() ||  poolEnd == range.getEnd() ) 
		    {
				rc=SUCCESS;
				netLogger.finer("conflict:" + NetAddressUtilities.longToIpAddress(range.end));
 				messageId = "BBP10305";
		        messageArgs =  new Object[] { NetAddressUtilities.longToIpAddress(range.getEnd()) };
		        break;
		    }
			else if (poolStart < range.getStart() &&  poolEnd > range.getStart()) 
		    {
				rc=SUCCESS;
				netLogger.finer("conflict:" + NetAddressUtilities.longToIpAddress(range.start) + 
						                             NetAddressUtilities.longToIpAddress(range.end));
				messageId = "BBP10305";
				if (range.getStart() == range.getEnd() )
				    messageArgs =  new Object[] { NetAddressUtilities.longToIpAddress(range.getStart()) };
				else
					messageArgs =  new Object[] { NetAddressUtilities.longToIpAddress(range.getStart()) + "~" + NetAddressUtilities.longToIpAddress(range.getEnd())  };
		        break;
		    }		
			else if (poolStart > range.getStart() && poolStart < range.getEnd())   
		    {
				rc=SUCCESS;
				netLogger.finer("conflict:" + NetAddressUtilities.longToIpAddress(range.start)  +
                                              NetAddressUtilities.longToIpAddress(range.end));
	            messageId = "BBP10305";
				if (range.getStart() == range.getEnd() )
				    messageArgs =  new Object[] { NetAddressUtilities.longToIpAddress(range.getStart()) };
				else
					messageArgs =  new Object[] { NetAddressUtilities.longToIpAddress(range.getStart()) + "~" + NetAddressUtilities.longToIpAddress(range.getEnd())  };
		        break;
		    }		
	  }		  
	  netLogger.trace("Has conflict?" + rc,CLASS,"isConflictingAddress");    
 	  return rc;
    }
  

  
  /**
   * Get all the addresses on the private subnet which are used by local
   * interfaces, route gateways or vpn address pools.
   * 
   * @param address private ip address
   * @param mask subnet mask
   * @return the in-use address ranges, including the network and broadcast addresses
   */
private ArrayList<ComparableRange> getInUseAddresses(String address, String mask)
{
    // Builds an unsorted list of used addresses on the subnet of address: the network address
    // first, then local interface addresses, route gateways and VPN pools in that subnet, and the
    // broadcast address last. Callers sort the list.
    long addr = NetAddressUtilities.ipAddressToLong(address);
	long netmask = NetAddressUtilities.ipAddressToLong(mask);
	long network = addr & netmask;
    long broadcast = addr |  (0xffffffffL ^ netmask);		    		
    long first = network;	
    long last = broadcast;	

    ArrayList<ComparableRange> inUse = new ArrayList<ComparableRange>();
	// The network address is added as a used address so that no pool can start on it.
	inUse.add(new ComparableRange(first)); 
	
	// Get all addresses of adapters and check if any duplicate addresses exit.
	NetInterfaceLinux eface = new NetInterfaceLinux();
	// Interface addresses are added only when the interface listing succeeds; otherwise this
	// source adds nothing.
	if (eface.processList())
	{
		Set interfaces = eface.getInterfaceList();
		if ( interfaces != null)
		{ 
		    for ( Iterator it = interfaces.iterator(); it.hasNext(); )
			{
				NetInterfaceData id = (NetInterfaceData) it.next();
				String interfaceAddress =  id.getIpAddress();
		        // Every interface address in the subnet is recorded, the server's own included.
           	    if ( NetAddressUtilities.isIpAddressInSameSubnet(interfaceAddress, address, mask))
				{	//conflicting address exists
				    inUse.add(new ComparableRange(NetAddressUtilities.ipAddressToLong(interfaceAddress)));
		      	    netLogger.trace("Conflict ip:" + interfaceAddress , CLASS,"getInUseAddresses");  
				}
			}
	    }
	}
		
	//Get all addresses of routes and find any gateway addresses
	NetRouteServer routes = NetRouteServer.getPlatform();
	// Route gateways inside the subnet are marked as used, and routes without a gateway are
	// skipped.
	if (routes.processList())
	{	
		Set ro = routes.getRouteList();
		if  ( ro != null)
		{
	
		    for ( Iterator i= ro.iterator(); i.hasNext();)
		    {
		    	NetRouteData tRoute = (NetRouteData) i.next();
		    	String gateway = tRoute.getGateway();
		        if ( gateway == null)
		        	continue;
		        if (NetAddressUtilities.isIpAddressInSameSubnet(gateway, address, mask))
		        {    //conflict route's gateway
		    	    inUse.add(new ComparableRange(NetAddressUtilities.ipAddressToLong(gateway)));
		    	    netLogger.trace("Conflict ip:" + gateway , CLASS,"getInUseAddresses");  
		        }	
		    }
		}
	}		           
		
	// Check if any of the vpn configured having the same address pool
	NetVpnData[] vpnList = (new NetVpnLinux()).processGetVpnList();
	// Only the VPN pool's start address is tested against the subnet, and a matching pool is added
	// as one start-to-end range.
	if ( vpnList != null && vpnList.length != 0 ) 
	{	
	  String startVpnAddr = null;
      String endVpnAddr = null;
	  long startlong = 0;
      long endlong = 0;
      
	  for (int i=0; i < vpnList.length; i++)
		{ 
            startVpnAddr = vpnList[i].getPrivateIpStart();
	        endVpnAddr = vpnList[i].getPrivateIpEnd();
	        //conflict vpn address pool
	        if ( NetAddressUtilities.isIpAddressInSameSubnet(startVpnAddr, address, mask))
	        {
	        	startlong = NetAddressUtilities.ipAddressToLong(startVpnAddr);
	        	endlong = NetAddressUtilities.ipAddressToLong(endVpnAddr);	        	
			    inUse.add(new ComparableRange(startlong, endlong));
	      	    netLogger.trace("Conflict address pool:" + startVpnAddr + " " + endVpnAddr , CLASS,"getInUseAddresses");  
	        }
		}      
  	}
 
    // The broadcast address closes the list, so the last gap that resolvePrivatePool measures ends
    // before it.
    inUse.add(new ComparableRange(last)); 
    return (inUse);
}

}
