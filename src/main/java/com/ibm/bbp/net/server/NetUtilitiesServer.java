package com.ibm.bbp.net.server;

import com.ibm.bbp.net.common.NetAddressUtilities;
import com.ibm.bbp.net.ibmi.NetUtilitiesIbmi;
import com.ibm.bbp.net.linux.NetUtilitiesLinux;
import com.ibm.bbp.util.os.OSUtils;

import java.net.UnknownHostException;

public abstract class NetUtilitiesServer
{

	public NetUtilitiesServer()
	{
	}

	/**
	 * Tries the original address first, then alternates above and below it at growing distances,
	 * upper side first. Returns null if no address is free. Skiplist entries are matched with a
	 * trailing space, so each entry must be written as "a.b.c.d ".
	 */
	public String findClosestFreeIpAddress(String devicename, String origIpAddress, String netmask, String skiplist)
  {
     // find the network and broadcast IP addresses
     // ip address and netmask as a long address	 
     long address = NetAddressUtilities.ipAddressToLong(origIpAddress);
     long mask = NetAddressUtilities.ipAddressToLong(netmask);

     long network = address & mask;
     long broadcast = address | 0xffFFffFFL^mask;

     // Determine the min/max IP of the subnet (excluding network and broadcast IP addresses)
     long min = network + 1;
     // With a /31 or /32 mask, min exceeds max, so no address is tried.
     long max = broadcast - 1;

     // Search outward from the original address in both directions.
     for (int x=0; x<=(max-min); x++)
     {
        // Each direction has its own bound. Near an edge of the subnet, only the other side keeps
        // being searched.
        if (address+x <= max)
        {
          String ipAddress = NetAddressUtilities.longToIpAddress(address+x);
          if ((skiplist == null || !skiplist.contains(ipAddress+ " ")) && !isIpAddressInUse(devicename, ipAddress))
          {
            return ipAddress;
          }
        }
        if (address-x >= min)
        {
          String ipAddress = NetAddressUtilities.longToIpAddress(address-x);
          if ((skiplist == null || !skiplist.contains(ipAddress+ " ")) && !isIpAddressInUse(devicename, ipAddress))
          {
            return ipAddress;
          }
        }
     }

     return null;
  }

  /*
   * Searches the subnet downward from its highest host address.
   * 
   * @return <String> The first free IP address if found.  The original IP address otherwise.
   */
  public String findFreeIpAddress(String devicename, String origIpAddress, String netmask, String skiplist)
  {
    // find the network and broadcast IP addresses
    // ip address and netmask as a long address	 
    long address = NetAddressUtilities.ipAddressToLong(origIpAddress);
    long mask = NetAddressUtilities.ipAddressToLong(netmask);

    long network = address & mask;
    long broadcast = address | 0xffFFffFFL^mask;

    // Determine the min/max IP of the subnet (excluding network and broadcast IP addresses)
    long min = network + 1;
    long max = broadcast - 1;
  
    // Starts at the highest host address, for example .254 on a /24, and works down.
    for (long addressLong=max; addressLong>=min; addressLong--)
    {
      String ipAddress = NetAddressUtilities.longToIpAddress(addressLong);
      if (skiplist != null && skiplist.contains(ipAddress+ " ")) continue; // check next IP addr
      if (!isIpAddressInUse(devicename, ipAddress))
      {
        return ipAddress;
      }
    }
    // Unlike findClosestFreeIpAddress, this returns the original address rather than null when
    // every address is in use or skipped.
    return origIpAddress;
  }

  public abstract String getHostName(String addr) throws UnknownHostException;


	/**
	 * Resolves the specified hostname to an IP address.
	 * @param hostname
	 * @return The IP address of the hostname.
	 * @throws UnknownHostException 
	 */
	public abstract String resolveHostname(String hostname) throws UnknownHostException;

	protected abstract boolean isValidDnsAddress(String addr);

	protected abstract boolean isHostnameInUse(String addr);

	protected abstract boolean isIpAddressInUse(String adapter, String addr);

	protected abstract boolean isDevicePluggedIn(String adapter);

	protected abstract String getDhcpLearnedPrivateGateway();

	protected abstract String doAdapterOperation(String op, String nwAdapter);

	protected abstract String doNetworkOperation(String op);

	public String startInterface(String adapter)
	{
		return doAdapterOperation("start", adapter);
	}

	public String startNetwork()
	{
		return doNetworkOperation("start");
	}

	public String stopInterface(String adapter)
	{
		return doAdapterOperation("stop", adapter);
	}

	public String stopNetwork()
	{
		return doNetworkOperation("stop");
	}

	/**
	 * Platform specific initialization static method.
	 */
	public static NetUtilitiesServer getPlatform()
	{
		// Each call creates a new instance. Any other OS family gets null.
		switch (OSUtils.getOSFamily())
		{
		case Linux:
			return new NetUtilitiesLinux();

		case IBMi:
			return new NetUtilitiesIbmi();

		default:
			return null;
		}
	}

	public static void main(String[] args)
	{
		try
		{
			// check that the correct number of arguments were supplied
			if (args.length == 0)
			{
				usage();
				return;
			}
			NetUtilitiesServer nu = NetUtilitiesServer.getPlatform();

			// determine the operation we want to perform and execute it
			String operation = args[0];
			String retStr = null;
			System.out.println("Executing " + operation + "...");
			// Operation names are compared ignoring case. A wrong argument count prints usage
			// instead.
			if (operation.equalsIgnoreCase("startInterface"))
			{
				if (args.length != 2)
				{
					usage();
					return;
				}
				retStr = nu.startInterface(args[1]);
				if (retStr != null)
				{
					System.out.println(retStr);
				}

			}
			else if (operation.equalsIgnoreCase("stopInterface"))
			{
				if (args.length != 2)
				{
					usage();
					return;
				}
				retStr = nu.stopInterface(args[1]);
				if (retStr != null)
				{
					System.out.println(retStr);
				}
			}
			else if (operation.equalsIgnoreCase("isIpAddressInUse"))
			{
				if (args.length != 3)
				{
					usage();
					return;
				}
				System.out.println("rc=" + nu.isIpAddressInUse(args[1], args[2]));
			}
			else if (operation.equalsIgnoreCase("isHostnameInUse"))
			{
				if (args.length != 2)
				{
					usage();
					return;
				}
				System.out.println("rc=" + nu.isHostnameInUse(args[1]));
			}
			else if (operation.equalsIgnoreCase("isValidDnsAddress"))
			{
				if (args.length != 2)
				{
					usage();
					return;
				}
				System.out.println("rc=" + nu.isValidDnsAddress(args[1]));
			}
			else if (operation.equalsIgnoreCase("resolveHostname"))
			{
				if (args.length == 2)
				{
					System.out.println("IP Address=" + nu.resolveHostname(args[1]));
				}
				else
				{
					usage();
				}
			}
			else
      {
				usage();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private static void usage()
	{
		System.out.println("Usage: " + NetUtilitiesServer.class.getName() + " "
				+ "functionname [arg1 [arg2 [arg3]...]");
	}

}
