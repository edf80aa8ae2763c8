/*
 * Supplies the IBM i versions of the server network helpers. Name lookups in both directions go
 * through NetDig with the loopback address as the second argument, and any failure or null answer
 * becomes an UnknownHostException. The adapter and network operations list the interfaces from
 * NetInterfaces, start or end each one whose device name matches, and collect the messages of the
 * ones that fail. The remaining checks delegate to NetInterfaces, to NetResolver or, for the
 * hostname check, to a lookup attempt.
 */
package com.ibm.bbp.net.ibmi;

import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.net.server.NetUtilitiesServer;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.net.UnknownHostException;

public class NetUtilitiesIbmi extends NetUtilitiesServer
{
     private static final String CLASS = NetUtilitiesIbmi.class.getName();
     private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");

     @Override
     public String getHostName(String ipAddr) throws UnknownHostException
     {
          String hostname = null;

          try
          {
               hostname = NetDig.resolveIpAddress(ipAddr, "127.0.0.1");
          }
          catch (BBPException e)
          {
               // Do nothing
          }
          // The BBPException is swallowed above, so a failed lookup and a null result both reach
          // this check and end the same way.
          if (hostname == null)
          {
            throw new UnknownHostException(ipAddr);
          }
          return hostname;
     }

     @Override
     public String resolveHostname(String hostname) throws UnknownHostException
     {
          String ipAddress = null;
          try
          {
               ipAddress = NetDig.resolveHostname(hostname, "127.0.0.1");
          }
          catch (BBPException e)
          {
               // Do nothing
          }

          if (ipAddress == null)
          {
               throw new UnknownHostException(hostname);
          }
          return ipAddress;
     }

     @Override
     protected String doAdapterOperation(String operation, String interfaceName)
     {
          String status = null;
          // Lower-casing lets "START" or "Stop" pass the check below; a null operation throws
          // NullPointerException here.
          operation = operation.toLowerCase();

          if (!(operation.equals("start") || operation.equals("stop")))
          {
               BBPMessage msg = new BBPMessage("BBP10005", null);
               netLogger.severe(msg, CLASS, "doAdapterOperation");
               return "Invalid parameter: " + operation;
          }

          NetInterfaces m = new NetInterfaces();

          NetInterfaceData l[] = m.getInterfaceList();
          // Every list entry with the given device name is acted on, not just the first one.
          for (int i = 0; i < l.length; i++)
          {
               NetInterfaceData lif = l[i];
               if ( !lif.getDeviceName().equals(interfaceName) )
                   continue;

               boolean rc = false;
               if (operation.equals("start"))
                  rc = m.start(lif);
               else
                  rc = m.end(lif);

               // status stays null while every call succeeds or when no entry matches, so null
               // means nothing failed. Each failure appends its message text and its cause, one
               // per line.
               if (!rc)
               {
                    if (status == null)
                         status = "";
                    status += new BBPMessage(m.getMessageId(), null, m.getMessageArgs()).getMessage() + "\n";
                    status += m.getMessageCause() + "\n";
               }
          }

          return status;
     }

    @Override
    protected String doNetworkOperation(String operation)
    {
     String status = null;
     operation = operation.toLowerCase();

     if (!(operation.equals("start") || operation.equals("stop")))
     {
          BBPMessage msg = new BBPMessage("BBP10005", null);
          netLogger.severe(msg, CLASS, "doNetworkOperation");
          return "Invalid parameter: " + operation;
     }

     NetPlatformServicesIbmi np = new NetPlatformServicesIbmi();
     String publicIntrfcName = np.getPublicInterfaceName();
     String privateIntrfcName = np.getPrivateInterfaceName();

     NetInterfaces m = new NetInterfaces();

     NetInterfaceData l[] = m.getInterfaceList();
     for (int i = 0; i < l.length; i++)
     {
          NetInterfaceData lif = l[i];
          // Entries on either the public or the private interface are acted on, and "stop" maps to
          // end as in doAdapterOperation.
          if ( !lif.getDeviceName().equals(publicIntrfcName) && !lif.getDeviceName().equals(privateIntrfcName) )
              continue;

          boolean rc = false;
          if (operation.equals("start"))
          rc = m.start(lif);
          else
          rc = m.end(lif);

          if (!rc)
          {
               if (status == null)
                    status = "";
               status += new BBPMessage(m.getMessageId(), null, m.getMessageArgs()).getMessage() + "\n";
               status += m.getMessageCause() + "\n";
          }
     }

     return status;

    }

    @Override
    protected String getDhcpLearnedPrivateGateway()
    {
        // Returns null unconditionally, and no DHCP lookup is made.
        return null;
    }

    @Override
    protected boolean isDevicePluggedIn(String deviceName)
    {
     NetInterfaces netInterfaceFactory = new NetInterfaces();
     NetInterfaceData netList[] = netInterfaceFactory.getInterfaceList();
     // A device counts as plugged in as soon as any listed interface uses that name.
     for (int i = 0; i < netList.length; i++)
     {
         if (netList[i].getDeviceName().equals(deviceName))
         return true;
     }

     return false;
    }

    @Override
    protected boolean isHostnameInUse(String hostname)
    {
     try
     {
         // Any successful resolution means the name is in use. Only an UnknownHostException, which
         // also covers lookup errors, counts the name as free.
         this.resolveHostname(hostname);
     }
     catch (UnknownHostException e)
     {
         return false;
     }

     return true;  // hostname is in use
    }

    @Override
    protected boolean isIpAddressInUse(String ipAddress, String mask)
    {
     return NetInterfaces.isIpAddressInUse(ipAddress, mask);
    }

    @Override
    protected boolean isValidDnsAddress(String dnsAddress)
    {
     NetResolver resolver = new NetResolver();
     return resolver.isValidDnsAddress(dnsAddress);
    }
}
