package com.ibm.bbp.net.linux;

import com.ibm.bbp.net.common.NetAddressUtilities;
import com.ibm.bbp.net.common.NetUtil;
import com.ibm.bbp.net.server.NetRegistrationServer;
import com.ibm.bbp.net.server.NetUtilitiesServer;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.CommandRunner;
import com.ibm.bbp.util.os.OSUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Linux network helpers that run system commands through CommandRunner. Methods returning a String
 * give null on success and the collected error text otherwise.
 */
public class NetUtilitiesLinux extends NetUtilitiesServer
{
    private static final String CLASS = NetUtilitiesLinux.class.getName();

    private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
    
    /**
     * Add the specified IP address to the specified existing interface.
     *
     * @param deviceName  Interface to add the address to.
     * @param address     New IP address to add.
     * @param netmask     Network mask of the address.
     * @param alias       Alias number for the label, used when greater than 0.
     * @return error message, null if success
     */
    public String dynamicAddIpAddress(String deviceName, String address, String netmask, int alias)
    {
        String errMsg = doDynamicIpOperation("add", deviceName, address, netmask, alias);
        return errMsg;
    }
    
    /**
     * Remove the specified IP address from the specified interface.
     *
     * @param iface    Interface to remove the address from.
     * @param address  IP address to be removed.
     * @param netmask  Network mask of the address.
     * @param alias    Alias number (not used for removal).
     * @return error message, null if success
     */
    public String dynamicRemoveIpAddress(String iface, String address, String netmask, int alias)
    {
        String errMsg = doDynamicIpOperation("remove", iface, address, netmask, alias);
        return errMsg;
    }
    
   
    @Override
    public String getHostName(String ipAddress) throws UnknownHostException
    {
        String errMsg = "";

        // If the registration service has not been set up yet, report no host name.
        if (NetPlatformServicesLinux.getPlatform().getSetupState() < 40)
            return null;

        // The address goes straight into the command line, so anything isPlainArgument rejects is
        // reported as unknown without running dig.
        if (!isPlainArgument(ipAddress))
            throw new UnknownHostException(ipAddress);

        try
        {
            // Use a 'dig' utility command to do a reverse host name translation from the IP address.
            String cmd = "/usr/bin/dig @127.0.0.1 +short +norecurse -x " + ipAddress;
            CommandRunner runner = new CommandRunner(netLogger);
            runner.runCommand(cmd);

            // Now analyze the output data.
            ArrayList<String> output = runner.getOutputList();

            // Only the first output line is used. A line containing ';' is a dig comment or error
            // rather than a name, so it falls through to UnknownHostException.
            if (output.size() > 0)
            {
                String aliasInfo = output.get(0);
                if (!aliasInfo.contains(";"))
                {
                    // dig prints names fully qualified with a trailing dot, e.g.
                    // "host.example.com." becomes "host.example.com".
                    if (aliasInfo.endsWith("."))
                    {
                        aliasInfo = aliasInfo.substring(0, aliasInfo.length() - 1);
                    }
                    return aliasInfo;
                }
            }
            
        }
        catch (Exception e)
        {
            // A failure is logged and then reported the same way as a missing name.
            netLogger.severe(new BBPMessage("BBP10002", null),
                             CLASS, "getHostName", e);
        }

        netLogger.trace(errMsg, CLASS, "getHostName");
        throw new UnknownHostException(ipAddress);
    }
    
    /**
     * Resolve the specified host name to an IP address using dig against the local
     * name server.
     */
    @Override
    public String resolveHostname(String hostName) throws UnknownHostException
    {
        try
        {
            // digHostName returns null both for rejected input and for names that did not resolve,
            // and both end as UnknownHostException.
            String ipAddress = digHostName(hostName);
            if (ipAddress != null)
                return ipAddress;
        }
        catch (Exception e)
        {
            netLogger.severe(new BBPMessage("BBP10002", null),
                             CLASS, "resolveHostname", e);
        }
        
        throw new UnknownHostException(hostName);
    }

    /**
     * Attempt to resolve the hostname using dig, first without recursion and then with
     * recursion. For addresses found with recursion, a reverse lookup is done to verify
     * that the hostname comes back.
     * 
     * @param hostName  This should be a host name without trailing '.' that should be resolved to an IP.
     * @return the resolved IP address, or null if none was found
     */
    private String digHostName(String hostName) throws IOException, InterruptedException
    {
        // Rejected names return null without running any dig command.
        if (!isPlainArgument(hostName))
            return null;

        // try forward order
        CommandRunner cmdRunner = new CommandRunner(netLogger);
        String cmdName = "/usr/bin/dig @127.0.0.1 +short +norecurse ";
        String cmd = cmdName + hostName;
        cmdRunner.runCommand(cmd);
        // Now analyze the output data.
        ArrayList<String> output = cmdRunner.getOutputList();
        Iterator<String> iter = output.iterator();
        // First pass: the first line that is an IP address wins. A ';' line ends this pass and
        // moves on to the recursive query.
        while (iter.hasNext())
        {
            String aliasInfo = iter.next();
            if (aliasInfo.contains(";"))
            {
                // For comments and error messages, no point saving them
                break;
            }
            if (isIpAddress(aliasInfo))
            {
                return aliasInfo;
            }
        }
        
        // repeat using recursive option.
        cmdRunner = new CommandRunner(netLogger);
        // Second pass: addresses found with recursion are accepted only if a reverse lookup of the
        // address yields the original name.
        cmdName = "/usr/bin/dig @127.0.0.1 +short +recurse ";
        cmd = cmdName + hostName;
        cmdRunner.runCommand(cmd);
        // Now analyze the output data.
        output = cmdRunner.getOutputList();
        iter = output.iterator();
        while (iter.hasNext())
        {
            String aliasInfo = iter.next();
            if (aliasInfo.contains(";"))
            {
                // we do not expect any successful lookups if we got a comment when trying 
                // the forward entry back in recursive mode
                return null;
            }
            if (isIpAddress(aliasInfo))
            {
                // -x to do a reverse lookup
                cmd = cmdName + "-x " + aliasInfo;
                // The reverse query reuses the +recurse prefix. Each address line is tried in turn
                // until one maps back to hostName.
                CommandRunner reverseRunner = new CommandRunner(netLogger);
                reverseRunner.runCommand(cmd);
                ArrayList<String> reverseOutput = reverseRunner.getOutputList();
                Iterator<String> reverseIter = reverseOutput.iterator();
                while (reverseIter.hasNext())
                {
                    String ipInfo = reverseIter.next();
                    if (ipInfo.contains(";"))
                    {
                        // For comments and error messages, no point saving them
                        break;
                    }
                    // Check if the returned hostname equals the one we started with.
                    if (NetUtil.equalsHostName(hostName, ipInfo))
                    {
                        return aliasInfo; // found host
                    }
                }
            }
        }
        
        return null;
    }
    
    /**
     * Check if the alias is an IP address, that is, whether it resolves back to the same text.
     * @param alias
     * @return true if this is an IP address.
     */
	public boolean isIpAddress(String alias) {
		try {
			InetAddress inAddr = InetAddress.getByName(alias);
			String addr = inAddr.getHostAddress();
			if (addr.equals(alias)) {
				return true;
			} else {
				return false;
			}

		} catch (UnknownHostException e) {
			return false;
		}
	}

    /**
     * Check that a value passed as a single command argument is a non-empty host name,
     * address or device name that does not begin with an option marker.
     */
    private static boolean isPlainArgument(String value)
    {
        // Null, empty, or a leading '-' fail, so a value can never be read as a command option.
        if (value == null || value.length() == 0 || value.charAt(0) == '-')
            return false;
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            // Only letters, digits and . - _ : % are allowed, e.g. "eth0:1" passes and "a b" or
            // "x;y" fail. Character.isLetterOrDigit also accepts non-ASCII letters.
            if (!Character.isLetterOrDigit(c) && ".-_:%".indexOf(c) < 0)
                return false;
        }
        return true;
    }
    /**
     * Helper command to start/stop a network adapter.
     *
     * @param op Name of the lower operating-system operation (start/stop).
     * @param deviceName Name of the adapter.
     * @return error message, null if success
     */
    @Override
    protected String doAdapterOperation(String op, String deviceName)
    {
        String errMsg = null;
        // Lowercasing lets "START" or "Stop" through. A null op throws NullPointerException here.
        op = op.toLowerCase();

        if (!op.equals("start") && !op.equals("stop"))
        {
            BBPMessage m = new BBPMessage("BBP10005", null);
            netLogger.severe(m, CLASS, "doAdapterOperation");
            return "Invalid parameter: " + op;
        }

        if (!isPlainArgument(deviceName))
        {
            BBPMessage m = new BBPMessage("BBP10005", null);
            netLogger.severe(m, CLASS, "doAdapterOperation");
            return "Invalid parameter: " + deviceName;
        }
        
        // Build the command "/sbin/if{up|down} eth0"
        String cmd;
        if (op.equals("start"))
        {
            cmd = "/sbin/ifup " + deviceName;
        }
        else
        {
            cmd = "/sbin/ifdown " + deviceName;
        }
        
        // Log the command for audit trail purposes.
        netLogger.info(new BBPMessage("BBP10837", null, cmd),
                       CLASS, "doAdapterOperation");
        
        try
        {
            CommandRunner runner = new CommandRunner(netLogger);
            runner.runCommand(cmd);
            
            // Log the output from the command
            ArrayList<String> rawList = runner.getOutputList();
            
            // Standard output is only logged and never makes the call fail.
            for (String output : rawList)
            {
                // Strip leading formatting from the output if it exists.
                if (output.startsWith("[1A..done"))
                    output = output.substring("[1A..done".length());
                
                netLogger.info(new BBPMessage("BBP10838", null, output),
                               CLASS, "doAdapterOperation");
            }
            
            ArrayList<String> errList = runner.getErrorList();

            for (String errOut : errList)
            {
                // Strip off extraneous output from the ifup command
                if ((errOut.equals("[1A..failed") && errMsg != null) ||
                    errOut.equals("[1Awaiting")                      ||
                    errOut.equals("[1A..skipped"))
                {
                    continue;
                }
                
                netLogger.info(new BBPMessage("BBP10839", null, errOut),
                               CLASS, "doAdapterOperation");
                
                // Error lines are joined without a separator. Any standard-error line that is not
                // dropped makes the result non-null.
                errMsg = (errMsg == null) ? errOut : errMsg + errOut;
            }
            
        }
        catch (Exception e)
        {
            netLogger.severe(new BBPMessage("BBP10002", null),
                             CLASS, "doAdapterOperation", e);
            errMsg = e.toString();
        }
        
        return errMsg;
    }
    
    /**
     * Helper command to do the lower level work to add or remove a dynamic IP address.
     * If op is not specified as "add" or "remove" then report an error.
     *
     * @param op
     * @return error message, null if success
     */
    protected String doDynamicIpOperation(String op, String iface, String address, String netmask, int alias)
    {
        String errMsg = null;

        // Unlike the adapter and network helpers, op is not lowercased here, so only exactly "add"
        // or "remove" passes.
        if (!op.equals("add") && !op.equals("remove"))
        {
            BBPMessage m = new BBPMessage("BBP10005", null);
            netLogger.severe(m, CLASS, "doDynamicIpOperation");
            return "Invalid parameter: " + op;
        }

        if (!isPlainArgument(iface) || !isPlainArgument(address))
        {
            BBPMessage m = new BBPMessage("BBP10005", null);
            netLogger.severe(m, CLASS, "doDynamicIpOperation");
            // The message names the address when the interface passed the check, and the interface
            // otherwise.
            return "Invalid parameter: " + (isPlainArgument(iface) ? address : iface);
        }

        // If op is specified as "remove" then change to "del"
        if (op.equals("remove"))
            op = "del";
        
        // -- Build the command that will do the "ip" request --
        // Determine the prefix value from the specified network mask.
        int prefix = NetAddressUtilities.subnetToPrefixLength(netmask);
        
        // The device name provided replaces <dev> in the format below
        
        // ADD_IP_CMD : /sbin/ip addr add dev <dev> $1/$prefix broadcast + label <dev>:$3
        // DEL_IP_CMD : /sbin/ip addr del dev <dev> $1/$prefix 
        String cmd = "/sbin/ip addr " + op + " dev " + iface + " " + address + "/" + prefix;
                
        // Ip add operations include broadcast and label info.
        if (op.equals("add"))
        {
            cmd += " broadcast +";
            if (alias > 0)
                cmd += " label " + iface + ":" + alias;
        }
        
        // Log the command for audit trail purposes.
        netLogger.info(new BBPMessage("BBP10837", null, cmd),
                       CLASS, "doDynamicIpOperation");
        
        try
        {
            CommandRunner runner = new CommandRunner(netLogger);
            runner.runCommand(cmd);
            
            // Log the output from the command
            ArrayList<String> rawList = runner.getOutputList();
            
            for (String output : rawList)
            {
                netLogger.info(new BBPMessage("BBP10838", null, output),
                               CLASS, "doDynamicIpOperation");
                
                // Here standard output also counts as error text, so any output at all makes the
                // result non-null.
                errMsg = (errMsg == null) ? output : errMsg + output;
            }
            
            ArrayList<String> errList = runner.getErrorList();

            for (String errOut : errList)
            {
                netLogger.info(new BBPMessage("BBP10839", null, errOut),
                               CLASS, "doDynamicIpOperation");
                
                errMsg = (errMsg == null) ? errOut : errMsg + errOut;
            }
            
        }
        catch (Exception e)
        {
            netLogger.severe(new BBPMessage("BBP10002", null),
                             CLASS, "doDynamicIpOperation", e);
            errMsg = e.toString();
        }

        // Delay so that the next operation does not follow too closely.
        try
        {
            // The two-second pause follows every attempted command, successful or not. Only
            // argument errors return without it.
            Thread.sleep(2000);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        
        return errMsg;
    }
    
    /**
     * Helper command to start/stop the network component
     *
     * @param op Name of the lower operating-system operation (start/stop).
     * @return error message, null if success
     */
    @Override
    protected String doNetworkOperation(String op)
    {
        String errMsg = null;
        op = op.toLowerCase();

        if (!op.equals("start") && !op.equals("stop"))
        {
            BBPMessage m = new BBPMessage("BBP10005", null);
            netLogger.severe(m, CLASS, "doNetworkOperation");
            return "Invalid parameter: " + op;
        }

        // Build the command to start or stop the network.
        String path = OSUtils.getPath(OSUtils.OSPath.IBMB_AUTOSTART_DIR);
        String cmd = path + "/network " + op;

        // Log the command for audit trail purposes.
        netLogger.info(new BBPMessage("BBP10837", null, cmd),
                       CLASS, "doNetworkOperation");

        try
        {
            CommandRunner runner = new CommandRunner(netLogger);
            runner.runCommand(cmd);
            
            // Log the output from the command
            ArrayList<String> rawList = runner.getOutputList();

            for (String output : rawList)
            {
                // Strip leading formatting from the output if it exists.
                if (output.startsWith("[1A..done"))
                    output = output.substring("[1A..done".length());
                
                netLogger.info(new BBPMessage("BBP10838", null, output),
                               CLASS, "doNetworkOperation");
            }
            
            ArrayList<String> errList = runner.getErrorList();

            for (String errOut : errList)
            {
                // Strip off extraneous output from the network script
                if ((errOut.equals("[1A..failed") && errMsg != null) ||
                    errOut.equals("[1Awaiting")                      ||
                    errOut.equals("[1A..skipped"))
                {
                    continue;
                }
                
                // Trim the message to keep the logs nice and tidy as this can have spaces.
                errOut = errOut.trim();
                netLogger.info(new BBPMessage("BBP10839", null, errOut),
                               CLASS, "doNetworkOperation");
                
                errMsg = (errMsg == null) ? errOut : errMsg + errOut;
            }
            
        }
        catch (Exception e)
        {
            netLogger.severe(new BBPMessage("BBP10002", null),
                             CLASS, "doNetworkOperation", e);
            errMsg = e.toString();
        }

        // Routes are reapplied after every start attempt, even when the script reported errors or
        // threw.
        if (op.equals("start"))
        {
            NetRegistrationServer.getServer().reapplyDirectRoutes();
        }

        return errMsg;
    }
    
    /**
     * Look up the DHCP client log of the private interface for the gateway learned
     * from the DHCP server. If not found, return null and let the caller deal with that.
     * 
     * @return the gateway learned from the DHCP server, or null
     */
    @Override
    protected String getDhcpLearnedPrivateGateway()
    {
        NetPlatformServicesLinux platform = new NetPlatformServicesLinux();
        
        // Find the DHCP client log entry for the private interface.
        NetDhcpClientLogFile dhcpLogFile =
            NetDhcpClientLogFile.findDhcpServer(platform.getPrivateInterfaceName());
        
        // If not found, return null
        if (dhcpLogFile == null)
            return null;

        // Return the learned gateway from the DHCP log file
        return dhcpLogFile.getGatewayIpString();
    }
    
    /**
     * Return true if the device state is plugged in, otherwise return false.
     * 
     * @param device  The name of the device to be queried
     * @return true if the device is plugged in, otherwise return false.
     */
    @Override
    protected boolean isDevicePluggedIn(String device)
    {
        if (!isPlainArgument(device))
            return false;

        try
        {
            CommandRunner runner = new CommandRunner(netLogger);
            String cmd = "/sbin/ifplugstatus " + device;
            // Only exit code 2 from ifplugstatus counts as plugged in. Any other code, an invalid
            // name or a failure gives false.
            int rc = runner.runCommand(cmd);

            // If the RC is not what's expected, trace it for problem determination.
            if (rc != 2)
            {
                netLogger.trace("/sbin/ifplugstatus returned " + rc + " for device " + device,
                                CLASS, "isDevicePluggedIn");
            }
            else
            {
                return true;
            }
        }
        catch (IOException e)
        {
            netLogger.severe(new BBPMessage("BBP10002", null),
                             CLASS, "isDevicePluggedIn", e);
        }
        catch (InterruptedException e)
        {
            netLogger.severe(new BBPMessage("BBP10002", null),
                             CLASS, "isDevicePluggedIn", e);
        }

        return false;
    }
    
    /**
     * Is the given device already up.
     */
    protected boolean isDeviceUp(String device)
    {
        if (!isPlainArgument(device))
            return false;

        try
        {
            CommandRunner runner = new CommandRunner(netLogger);
            String cmd = "ifconfig " + device;
            runner.runCommand(cmd);
            ArrayList<String> output = runner.getOutputList();
            for (String line : output)
            {
                // Spaces on both sides keep flags that merely contain UP from matching. A failure
                // or no match gives false.
                if (line.indexOf(" UP ") >= 0)
                    return true;
            }
        }
        catch (Exception e)
        {
            netLogger.severe(new BBPMessage("BBP10002", null),
                             CLASS, "isDeviceUp", e);
        }

        return false;
    }
    
    
    /**
     * Use 'dig' to determine if the hostname is already in use
     * 
     * @param hostname  The hostname to be tested
     * @return true if the hostname is in use, and false otherwise
     */
    @Override
    protected boolean isHostnameInUse(String hostname)
    {
        try
        {
            // Any successful resolution counts as in use. Names rejected by isPlainArgument never
            // resolve, so they count as not in use.
            resolveHostname(hostname);
            netLogger.trace("Host name " + hostname + " is in use!", CLASS, "isHostnameInUse");
            return true;
        }
        catch (UnknownHostException e)
        {
            return false;
        }
    }
    
    /**
     * Test whether the IPv4 address is already in use by using arping on the given
     * interface. If the link is not up on that interface, no responses will be seen.
     * 
     * @param deviceName  The interface to send the requests on.
     * @param address  An IPv4 address that is being tested if in use.
     * @return true if the IPv4 address is in use, and false otherwise.
     */
    @Override
    protected boolean isIpAddressInUse(String deviceName, String address)
    {
        // Arguments that fail the check are reported as in use, as are failures to run arping, so
        // an untested address is never reported free.
        if (!isPlainArgument(deviceName) || !isPlainArgument(address))
            return true;

        try
        {
            CommandRunner runner = new CommandRunner(netLogger);
            // -c 3 sends up to three requests and -f stops at the first reply. Exit code 0 means a
            // reply came, and any other code means the address is free.
            String cmd = "/sbin/arping -c 3 -f -I " + deviceName + " " + address;
            int rc = runner.runCommand(cmd);
            if (rc != 0)
            {
                return false;
            }
        }
        catch (IOException e)
        {
            netLogger.severe(new BBPMessage("BBP10002", null),
                             CLASS, "isIpAddressInUse", e);
            return true;
        }
        catch (InterruptedException e)
        {
            netLogger.severe(new BBPMessage("BBP10002", null),
                             CLASS, "isIpAddressInUse", e);
            return true;
        }

        return true;
    }
    
    /**
     * Test whether the given DNS address is valid, that is, we can use it to resolve a hostname,
     * though the hostname need not be registered in DNS.
     * 
     * @param dnsAddress
     * @return true if the dnsAddress is valid, that is, we can use it to resolve a hostname.
     */
    @Override
    protected boolean isValidDnsAddress(String dnsAddress)
    {
        // Look up this system's own host name through the given DNS server.
        String qaHost = NetHostnameFile.getHostname();
        String qaDomain = NetHostnameFile.getDomain();

        // The combined name is checked, e.g. host "qa" and domain "example.com" become
        // "qa.example.com".
        if (!isPlainArgument(qaHost + "." + qaDomain) || !isPlainArgument(dnsAddress))
            return false;
        
        try
        {
            CommandRunner runner = new CommandRunner(netLogger);
            String cmd = ("nslookup " + qaHost + "." + qaDomain + " " + dnsAddress);

            runner.runCommand(cmd);

            ArrayList<String> output = runner.getOutputList();

            for (String s: output)
            {
                // Only unreachable-server or timeout messages mark the server invalid. An answer
                // saying the name does not exist still counts as valid, since the name need not be
                // registered.
                if (s.endsWith("no servers could be reached"))
                {
                    return false;
                }
            }

            output = runner.getErrorList();

            for (String s: output)
            {
                if (s.endsWith("No response from server"))
                {
                    return false;
                }
                else if (s.endsWith("Timed out"))
                {
                    return false;
                }
            }
        }
        catch (Exception e)
        {
            netLogger.severe(new BBPMessage("BBP10002", null),
                             CLASS, "isValidDnsAddress", e);
            return false;
        }
        
        return true;
    }
}
