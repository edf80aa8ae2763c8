/*
 * Reads and changes IBM i network and system settings for the generic NetPlatformServices layer:
 * DNS alias and host entries, resolver host and domain names, direct routes, interface names and
 * primary addresses kept in CONFIG_FILE, and the machine type/model, partition id and serial
 * number. The DNS methods build NetDNSAlias or NetDNSHost objects, write them through
 * NetDNSConfigFileIbmi.openWrite() and save(); reloadDNS is a separate call. The system facts come
 * from three IBM i APIs called through pooled Toolbox connections; their receiver bytes are parsed
 * at fixed offsets and kept in static fields, so each API runs at most until it first succeeds.
 * Errors are logged and turned into false or null results; none propagate.
 */
package com.ibm.bbp.net.ibmi;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400ByteArray;
import com.ibm.as400.access.AS400DataType;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400Structure;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.ServiceProgramCall;
import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.config.ConfigPropertiesFile;
import com.ibm.bbp.config.ConfigPropertyNotFoundException;
import com.ibm.bbp.coreutil.server.ibmi.SafAS400ConnectionPool;
import com.ibm.bbp.net.common.NetDNSAlias;
import com.ibm.bbp.net.common.NetDNSHost;
import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.net.common.NetRouteData;
import com.ibm.bbp.net.server.NetPlatformServices;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

/**
 * This class provides iSeries platform-specific utility services.
 */
public class NetPlatformServicesIbmi extends NetPlatformServices
{
   // Constants.
   private static final String  PRIVATE_IFC_NAME   = "privateInterface";
   /**
    * Property keys used in CONFIG_FILE; each get* method reads one key and the matching set*
    * method writes it.
    */
   private static final String  PRIMARY_PRIVATE    = "primaryPrivateIp";
   private static final String  PUBLIC_IFC_NAME    = "publicInterface";
   private static final String  PRIMARY_PUBLIC     = "primaryPublicIp";
   /**
    * Built once when the class loads from the install-directory path, so later changes to that OS
    * path setting are not seen.
    */
   private static final String  BACKUP_DIRECTORY   = OSUtils.getPath( OSUtils.OSPath.IBMB_SAF_INSTALL_DIR ) + "/lib/net";
   /**
    * Class name passed to every logger call as the source class.
    */
   private static final String  CLASS              = NetPlatformServicesIbmi.class.getName();

   // Variables.
   private static BBPLogger  netLogger      = BBPLoggerFactory.getLogger( "com.ibm.bbp.net" );
   /**
    * Static caches shared by all instances: serialNumber and mtm stay null and partitionId stays
    * -1 until an API call fills them, so a failed lookup is retried on the next request.
    */
   private static String     serialNumber   = null;
   /**
    * -1 is the "not yet read" sentinel tested by getPartitionId.
    */
   private static int        partitionId    = -1;
   /**
    * Set only when the hardware resource named CEC01 is found by getHardwareResource.
    */
   private static String     mtm            = null;

   /********************************************************************
    * addApplicationToDNS - Adds the application name to DNS as an
    *    alias (CNAME) of the host owning the specified IP address.
   ********************************************************************/
   public boolean addApplicationToDNS ( String hostName, String ipAddress, String description )
   {
      // Stays false unless the lookup, the zone update and the save all finish without an
      // exception.
      boolean rc = false;
      // Computed before the try block and used as the suffix for both the application name and the
      // real host name.
      String domainName = getHostDomainName();

      try
      {
         // Generate canonical application host (CNAME) data.
         if ( ! hostName.contains( "." ) )
            hostName += "." + domainName;

         // For an address literal getByName does no lookup; getCanonicalHostName then does the
         // reverse lookup that supplies the real host name.
         InetAddress hostAddr = InetAddress.getByName( ipAddress );
         String canonicalName = hostAddr.getCanonicalHostName();
         // With no reverse-lookup name, the address text comes back and no alias target exists.
         if ( canonicalName.equals( hostAddr.getHostAddress() ) )
            throw new UnknownHostException( ipAddress );
         // Only the first label of the reverse-lookup name is kept; the rest is replaced by the
         // local suffix, so "srv1.corp.net" with suffix S becomes "srv1." + S.
         int loc = canonicalName.indexOf( '.' );

         String realHostName;
         // loc is never 0 for a resolved name, so both branches keep the full first label; the
         // else branch covers a bare name with no dot.
         if ( loc >= 0 )
             realHostName = canonicalName.substring( 0, loc ) + "." + domainName;
         else
             realHostName = canonicalName + "." + domainName;

         // Generate DNS alias objects.
         NetDNSAlias alias = new NetDNSAlias( hostName, realHostName );

         // Add the HostToZone entry.
         NetDNSConfigFileIbmi namedFile = NetDNSConfigFileIbmi.openWrite();
         // The entry is only persisted by save(); a failure there is also caught below and leaves
         // rc false.
         namedFile.addHostZoneEntries( alias );
         namedFile.save();

         rc = true;
      }
      catch ( UnknownHostException uhe )
      {
         // Covers both a failed address parse and the missing reverse name thrown above; the DNS
         // file is left untouched.
         netLogger.severe( new BBPMessage( "BBP10002", null ),
                           CLASS, "addApplicationToDNS", uhe );
      }
      catch ( ConfigFileException cfe )
      {
         // The message names named.conf as the file that could not be read or written.
         BBPMessage msg = new BBPMessage( "BBP10170",
                                          null,
                                          "named.conf" );
         netLogger.severe( msg, CLASS, "addApplicationToDNS", cfe );
      }

      return rc;
   }

   /********************************************************************
    * getDnsList - Get the list of DNS servers.
    * @see NetPlatformServices#getDnsList()
   ********************************************************************/
   public String[] getDnsList ( )
   {
      // A new resolver per call, so each call reads the current OS settings rather than a cached
      // copy.
      NetResolver resolver = new NetResolver();
      String[] list = resolver.getDnsList();
      // An empty array lets callers iterate without a null check when the OS reports no servers.
      if ( list == null )
         return new String[0];
      else
         return list;
   }

   /********************************************************************
    * getDomainName - Get the domainName.
    * @see NetPlatformServices#getDomainName()
    ********************************************************************/
   public String getDomainName ()
   {
      // The resolver's domain is used first; the local host's canonical name is only consulted
      // when it is null or empty.
      NetResolver resolver = new NetResolver();
      String domainName = resolver.getDomainName();

      // Fallback: take everything after the first dot of the local canonical name.
      if ( domainName == null || domainName.equals( "" ) )
      {
         netLogger.traceFiner( "Unable to obtain Domain Name from OS",
                               CLASS, "getDomainName" );

         try
         {
            // getCanonicalHostName does a reverse lookup of the local address, so its result
            // depends on the system's own name resolution.
            String canonicalHost = InetAddress.getLocalHost().getCanonicalHostName();
            // indexOf > 0 requires a dot that is not the first character, so a bare host name or a
            // leading dot leaves domainName unchanged.
            if ( canonicalHost != null && !canonicalHost.equals( "" ) &&
                 canonicalHost.indexOf( "." ) > 0 )
            {
               // Example: "h1.lab.example.com" yields "lab.example.com"; any deeper labels stay in
               // the domain.
               domainName = canonicalHost.substring( canonicalHost.indexOf( "." ) + 1 );
            }
         }
         catch ( UnknownHostException uhe )
         {
            netLogger.severe( "BBP10002",
                              CLASS, "getDomainName", uhe );
         }
      }

      // The returned value may still be null or empty when both sources fail.
      netLogger.traceFiner( domainName, CLASS, "getDomainName" );
      return domainName;
   }

   /********************************************************************
    * getHostDomainName - Get the fully qualified hostname.
    * @return fully qualified hostname, null for any exception
    ********************************************************************/
   public String getHostDomainName ()
   {
      // Null is returned only when the resolver lacks a name and the local host lookup throws.
      String hostDomainName = null;

      NetResolver resolver = new NetResolver();
      String hostName = resolver.getHostName();
      String domainName = resolver.getDomainName();

      // Both parts must be non-empty; one missing part sends the call to the fallback instead of
      // producing "host." or ".domain".
      if ( hostName != null && !hostName.equals( "" ) &&
           domainName != null && !domainName.equals( "" ) )
      {
         // Example: host "h1" and domain "lab.example.com" give "h1.lab.example.com".
         hostDomainName = hostName + "." + domainName;
      }
      else
      {
         netLogger.traceFiner( "Unable to obtain FQDN from OS",
                               CLASS, "getHostDomainName" );

         try
         {
            // Fallback uses the local canonical name as is; unlike getDomainName, nothing is
            // stripped.
            hostDomainName = InetAddress.getLocalHost().getCanonicalHostName();
         }
         catch ( UnknownHostException uhe )
         {
            netLogger.severe( "BBP10002",
                              CLASS, "getHostDomainName", uhe );
         }
      }

      netLogger.traceFiner( hostDomainName, CLASS, "getHostDomainName" );
      return hostDomainName;
   }

   /********************************************************************
    * getHostname - Get the hostname.
    * @see NetPlatformServices#getHostname()
    ********************************************************************/
   public String getHostname ()
   {
      // The resolver's host name is used as is; only the fallback is shortened to its first label.
      NetResolver resolver = new NetResolver();
      String hostName = resolver.getHostName();

      // Fallback to the JVM's local host name when the OS resolver gives nothing.
      if ( hostName == null || hostName.equals("") )
      {
         netLogger.traceFiner( "Unable to obtain Host Name from OS",
                               CLASS, "getHostName" );

         try
         {
            hostName = InetAddress.getLocalHost().getHostName();
            if ( hostName != null && !hostName.equals( "" ) )
            {
                int loc = hostName.indexOf( "." );
                // loc > 0 keeps names with no dot or a leading dot whole; "h1.lab.example.com"
                // becomes "h1".
                if ( loc > 0 )
                   hostName = hostName.substring( 0, loc );
            }
         }
         catch ( UnknownHostException uhe )
         {
            netLogger.severe( "BBP10002",
                              CLASS, "getHostName", uhe );
         }
      }

      netLogger.traceFiner( hostName, CLASS, "getHostName" );
      return hostName;
   }

   /********************************************************************
    * getMachineTypeModel - Returns the machine type and model of this
    *    platform.
    * @see NetPlatformServices#getMachineTypeModel()
   ********************************************************************/
   public String getMachineTypeModel ()
   {
      // Lazy load on first use; when getHardwareResource fails, mtm stays null and the API is
      // called again next time.
      if ( mtm == null )
         getHardwareResource();

      netLogger.traceFiner( "MTM: " + mtm, CLASS, "getMachineTypeModel" );
      // May return null when the hardware list has no CEC01 resource or the call fails.
      return mtm;
   }

   /********************************************************************
    * getPartitionId - Returns the id of this OS partition.
    * @see NetPlatformServices#getPartitionId()
    ********************************************************************/
   public int getPartitionId ()
   {
      // Lazy load through QWCRSSTS; on failure partitionId stays -1 and is returned as such.
      if ( partitionId == -1 )
         getSystemStatus();

      netLogger.traceFiner( "Partition id: " + partitionId, CLASS, "getPartitionId" );
      return partitionId;
   }

   /********************************************************************
    * getPrivateInterfaceName - Get the name of the private interface.
    * @see NetPlatformServices#getPrivateInterfaceName()
    ********************************************************************/
   public String getPrivateInterfaceName ()
   {
      String name = null;

      try
      {
         // The file is reopened on every call, so external edits to CONFIG_FILE are seen
         // immediately.
         ConfigPropertiesFile configFile = new ConfigPropertiesFile( CONFIG_FILE );
         // If the file cannot be opened, name stays null, which isPublicPluggedIn-style callers
         // treat as "not configured".
         name = configFile.get( PRIVATE_IFC_NAME );
      }
      catch ( ConfigFileException cfe )
      {
         netLogger.warning( new BBPMessage( "BBP10170",
                                            null,
                                            CONFIG_FILE ),
                            CLASS, "getPrivateInterfaceName", cfe );
      }

      netLogger.traceFiner( "Private Interface name: " + name, CLASS, "getPrivateInterfaceName" );
      return name;
   }

   /********************************************************************
    * getPrivateIpAddress - Get the internet address of the primary
    *    private interface.
    * @see NetPlatformServices#getPrivateIpAddress()
    ********************************************************************/
   public InetAddress getPrivateIpAddress ()
   {
      String ip = null;
      InetAddress inetAddress = null;

      try
      {
         // Same read pattern as getPrivateInterfaceName, but the stored value is resolved to an
         // address afterwards.
         ConfigPropertiesFile configFile = new ConfigPropertiesFile( CONFIG_FILE );
         ip = configFile.get( PRIMARY_PRIVATE );
      }
      catch ( ConfigFileException cfe )
      {
         netLogger.warning( new BBPMessage( "BBP10170",
                                            null,
                                            CONFIG_FILE ),
                            CLASS, "getPrivateIpAddress", cfe );
      }

      netLogger.traceFiner( "Primary Private IP: " + ip, CLASS, "getPrivateIpAddress" );

      // Stops here because getByName(null) would return the loopback address rather than signal a
      // missing setting.
      if ( ip == null )
         return null;

      try
      {
         // An unresolvable value is logged and null is returned.
         inetAddress = InetAddress.getByName( ip );
      }
      catch ( UnknownHostException uhe )
      {
         netLogger.severe( "BBP10004", CLASS, "getPrivateIpAddress" );
      }

      return inetAddress;
   }

   /********************************************************************
    * getPrivateIpAddressType - Get the type of Ip Address (e.g. static,
    *    dhcp).
    * @see NetPlatformServices#getPrivateIpAddressType()
    ********************************************************************/
   public String getPrivateIpAddressType ()
   {
      // Fixed value; this platform reports every private address as static regardless of
      // configuration.
      return "static";
   }

   /********************************************************************
    * getPrivateIpMask - Get the internet mask of the primary
    *    private interface.
    * @see NetPlatformServices#getPrivateIpMask()
    ********************************************************************/
   public InetAddress getPrivateIpMask ()
   {
      InetAddress inetMask = null;

      // The mask is found through the configured private address, so a missing or unresolvable
      // address yields a null mask without touching NetInterfaces.
      InetAddress privateIp = getPrivateIpAddress();
      if ( privateIp != null )
      {
         NetInterfaces netInterfaces = new NetInterfaces();
         // Interfaces are matched by the address in dotted text form from getHostAddress.
         NetInterfaceData netIfcData = netInterfaces.getInterface( privateIp.getHostAddress() );
         if ( netIfcData != null )
         {
            String mask = netIfcData.getSubnetMask();
            try
            {
               // A literal mask parses without a DNS lookup; a bad string is logged and leaves
               // inetMask null.
               inetMask = InetAddress.getByName( mask );
            }
            catch ( UnknownHostException uhe )
            {
               netLogger.severe( "BBP10004", CLASS, "getPrivateIpMask" );
            }

            netLogger.traceFiner( "Primary Private Mask: " + mask, CLASS, "getPrivateIpMask" );
         }
      }

      return inetMask;
   }

   /********************************************************************
    * getPublicInterfaceName - Get the name of the internet interface.
    * @see NetPlatformServices#getPublicInterfaceName()
    ********************************************************************/
   public String getPublicInterfaceName ()
   {
      String name = null;

      try
      {
         // Reads the publicInterface key; unlike the private getter, its value can be removed by
         // setPublicInterfaceName(null).
         ConfigPropertiesFile configFile = new ConfigPropertiesFile( CONFIG_FILE );
         name = configFile.get( PUBLIC_IFC_NAME );
      }
      catch ( ConfigFileException cfe )
      {
         netLogger.warning( new BBPMessage( "BBP10170",
                                            null,
                                            CONFIG_FILE ),
                            CLASS, "getPublicInterfaceName", cfe );
      }

      netLogger.traceFiner( "Public Interface name: " + name, CLASS, "getPublicInterfaceName" );
      return name;
   }

   /********************************************************************
    * getPublicIpAddress - Get the internet address of the internet
    *    interface.
    * @see NetPlatformServices#getPublicIpAddress()
    ********************************************************************/
   public InetAddress getPublicIpAddress ()
   {
      String  ip = null;
      InetAddress  inetAddress = null;

      try
      {
         ConfigPropertiesFile configFile = new ConfigPropertiesFile( CONFIG_FILE );
         // Trace is logged inside the try so the raw value, including *IP4DHCP, is visible before
         // it is filtered.
         ip = configFile.get( PRIMARY_PUBLIC );
         netLogger.traceFiner( "Primary Public IP: " + ip, CLASS, "getPublicIpAddress" );

         // "*IP4DHCP" marks a public address with no fixed value, so no InetAddress is produced;
         // getPublicIpAddressValue returns this text unfiltered.
         if ( ip == null || ip.equals( "*IP4DHCP" ) )
            return null;
      }
      catch ( ConfigFileException cfe )
      {
         netLogger.warning( new BBPMessage( "BBP10170",
                                            null,
                                            CONFIG_FILE ),
                            CLASS, "getPublicIpAddress", cfe );
      }

      // No configured value; resolving null would yield the loopback address.
      if ( ip == null )
         return null;

      try
      {
         // Only reached with a configured literal or name; resolution failure is logged and null
         // is returned.
         inetAddress = InetAddress.getByName( ip );
      }
      catch ( UnknownHostException uhe )
      {
         netLogger.severe( "BBP10004", CLASS, "getPublicIpAddress" );
      }

      return inetAddress;
   }

   /********************************************************************
    * getPublicIpMask - Get the internet mask of the internet IP.
    * @see NetPlatformServices#getPublicIpMask()
    ********************************************************************/
   public InetAddress getPublicIpMask ()
   {
      InetAddress inetMask = null;

      // Returns null for a DHCP-marked public address because getPublicIpAddress already returns
      // null there.
      InetAddress publicIp = getPublicIpAddress();
      if ( publicIp != null )
      {
         NetInterfaces netInterfaces = new NetInterfaces();
         // Same interface lookup as getPrivateIpMask, keyed by the public address text.
         NetInterfaceData netIfcData = netInterfaces.getInterface( publicIp.getHostAddress() );
         if ( netIfcData != null )
         {
            String mask = netIfcData.getSubnetMask();
            try
            {
               inetMask = InetAddress.getByName( mask );
            }
            catch ( UnknownHostException uhe )
            {
               netLogger.severe( "BBP10004", CLASS, "getPublicIpMask" );
            }

            netLogger.traceFiner( "Primary Public Mask: " + mask, CLASS, "getPublicIpMask" );
         }
      }

      return inetMask;
   }

   /********************************************************************
    * getSerialNumberOnly - Get the serial number of this AS/400.
    * @see NetPlatformServices#getSerialNumberOnly()
    ********************************************************************/
   public String getSerialNumberOnly ()
   {
      // Cached after the first non-empty result; a null or empty reply keeps the cache null so the
      // API is asked again.
      if ( serialNumber == null )
      {
         // The system value name is passed blank-padded to ten characters, and 8 is the value
         // length used to size the receiver.
         String value = getSystemValue( "QSRLNBR   ", 8 );
         // trim removes the blank padding returned in the fixed-length value.
         if ( value != null && ! value.equals("") )
            serialNumber = value.trim();
      }

      netLogger.traceFiner( "Serial number: " + serialNumber, CLASS, "getSerialNumberOnly" );
      return serialNumber;
   }

   /********************************************************************
    * isPrivatePluggedIn - Private is always plugged in to an iSeries.
    * @see com.ibm.bbp.net.server.NetPlatformServices#isPrivatePluggedIn()
    ********************************************************************/
   public boolean isPrivatePluggedIn ()
   {
      // Fixed result; the private interface is never checked on this platform.
      return true;
   }

   /********************************************************************
    * isPublicPluggedIn - The public interface is considered plugged in
    *    when its name is configured, or otherwise when more than one
    *    line description exists.
    ********************************************************************/
   public boolean isPublicPluggedIn ()
   {
      boolean plugged = false;

      // With no public interface name configured, the count of line descriptions decides: more
      // than one line counts as plugged in.
      if ( getPublicInterfaceName() == null )
      {
         // The line list is fetched on each call and only its size is used.
         int numLines = NetLineDescriptions.getLineList().size();
         if ( numLines > 1 )
            plugged = true;
      }
      else
      {
         // If the internet name is populated, this interface is installed
         // and thus, considered plugged in.
         plugged = true;
      }

      return plugged;
   }

   /********************************************************************
    * reloadDNS - Called to refresh the DNS configuration after any
    *    changes.
    ********************************************************************/
   public boolean reloadDNS ()
   {
      // Callers must run this after the add/remove DNS methods; those only save the configuration
      // file.
      return NetDNSConfigFileIbmi.reload();
   }

   /********************************************************************
    * removeApplicationFromDNS - Removes the specified application name
    *    from DNS.
    * @see NetPlatformServices#removeApplicationFromDNS(String, String, String)
    ********************************************************************/
   public boolean removeApplicationFromDNS ( String hostName, String ipAddress, String description )
   {
      boolean rc = false;
      // Mirrors addApplicationToDNS so the alias built here matches the one added and can be found
      // for removal.
      String domainName = getHostDomainName();

      try
      {
         // Generate canonical application host (CNAME) data.
         if ( ! hostName.contains( "." ) )
            hostName += "." + domainName;

         // Unlike the add method, there is no check that the reverse lookup returned a name rather
         // than the address text.
         InetAddress hostAddr = InetAddress.getByName( ipAddress );
         String canonicalName = hostAddr.getCanonicalHostName();
         // Same first-label rewrite as in addApplicationToDNS; both must stay in step or removal
         // will not match.
         int loc = canonicalName.indexOf( '.' );

         String realHostName;
         if ( loc >= 0 )
             realHostName = canonicalName.substring( 0, loc ) + "." + domainName;
         else
             realHostName = canonicalName + "." + domainName;

         // Generate DNS alias objects.
         NetDNSAlias alias = new NetDNSAlias( hostName, realHostName );

         // Remove the HostToZone entry.
         NetDNSConfigFileIbmi namedFile = NetDNSConfigFileIbmi.openWrite();
         // Removal is by the same alias pair, then save() writes the file; rc becomes true even if
         // no entry matched, as far as this method can tell.
         namedFile.removeHostZoneEntries( alias );
         namedFile.save();

         rc = true;
      }
      catch ( UnknownHostException uhe )
      {
         netLogger.severe( new BBPMessage( "BBP10002", null ),
                           CLASS, "removeApplicationFromDNS", uhe );
      }
      catch ( ConfigFileException cfe )
      {
         BBPMessage msg = new BBPMessage( "BBP10170",
                                          null,
                                          "named.conf" );
         netLogger.severe( msg, CLASS, "removeApplicationFromDNS", cfe );
      }

      return rc;
   }

   /********************************************************************
    * getHardwareResource - Get the MTM of this platform.
    *    Calls QGYRHR API.
    ********************************************************************/
   private boolean getHardwareResource ()
   {
      // connection is declared outside the try so the finally block can return it to the pool on
      // every path.
      AS400   connection = null;
      boolean rc         = false;

      try
      {
         // Initial receiver variable size.
         final int hardwareStructSize = 140;

         // Build required input data.
         AS400Bin4   intConv      = new AS400Bin4();
         // Receiver length of 140 bytes encoded as a 4-byte big-endian binary for the length
         // parameter.
         byte[]      bytesOut     = intConv.toBytes( hardwareStructSize );
         // Four-byte binary value passed as the fourth API parameter.
         byte[]      formatValue  = intConv.toBytes(4);
         // ByteBuffer.allocate gives a zeroed backing array, used as the initial contents of the
         // output parameter.
         ByteBuffer  bytesIn      = ByteBuffer.allocate( hardwareStructSize );

         // Build error code.
         AS400DataType[] errorCodeObjs =
         {
             new AS400Bin4(),      // Bytes provided
             new AS400Bin4(),      // Bytes available
             new AS400Text( 7 ),   // Exception ID
             new AS400ByteArray ( 1 ) // Reserved
         };

         // The structure is 4+4+7+1 = 16 bytes, all zero or blank.
         byte[] reserved = new byte[1];
         reserved[0] = 0;
         // Bytes provided of zero means the API signals errors as messages instead of filling this
         // structure, so failures arrive in the getMessageList branch.
         Object[] errorCodeData =
         {
             0,               // Bytes provided
             0,               // Bytes available
             "",              // Exception ID
             reserved         // Reserved
         };

         // AS400Structure converts each field in order with its own type, giving the wire layout
         // of the error code parameter.
         AS400Structure errorCodeSFs = new AS400Structure( errorCodeObjs );
         // Reused unchanged for the retry call below.
         byte[] errorCode = errorCodeSFs.toBytes( errorCodeData );

         // Conversion objects for use in manipulating input data.
         AS400Text formatName = new AS400Text( 9 );

         // Build parameter list.
         ProgramParameter[] parmList = new ProgramParameter[5];
         // Parms for QgyRtvHdwRscList.
         parmList[0] = new ProgramParameter( bytesIn.array(), hardwareStructSize );
         // Every parameter is passed by reference, as service program procedures here expect
         // pointers to their arguments.
         parmList[0].setParameterType(ProgramParameter.PASS_BY_REFERENCE);
         // Tells the API how many bytes the receiver in parameter 0 can hold; it must match the
         // 140 given there.
         parmList[1] = new ProgramParameter( bytesOut );
         parmList[1].setParameterType(ProgramParameter.PASS_BY_REFERENCE);
         // Format name converted to the system's text encoding by AS400Text.
         parmList[2] = new ProgramParameter( formatName.toBytes( "RHRL0100" ) );
         parmList[2].setParameterType(ProgramParameter.PASS_BY_REFERENCE);
         // Passed unchanged on both calls.
         parmList[3] = new ProgramParameter( formatValue );
         parmList[3].setParameterType(ProgramParameter.PASS_BY_REFERENCE);
         // Given an output length so any error data the API writes would come back.
         parmList[4] = new ProgramParameter( errorCode, errorCode.length );
         parmList[4].setParameterType(ProgramParameter.PASS_BY_REFERENCE);

         // Call the function.
         connection = SafAS400ConnectionPool.getAS400();
         // The same ServiceProgramCall object is run twice; only its parameter array entries are
         // replaced in between.
         ServiceProgramCall spc = new ServiceProgramCall( connection );
         spc.setProgram( "/QSYS.LIB/QGYRHR.SRVPGM", parmList );
         spc.setProcedureName( "QgyRtvHdwRscList" );
         // The procedure returns nothing useful; results come back only through parameter 0.
         spc.setReturnValueFormat( ServiceProgramCall.NO_RETURN_VALUE );
         // setThreadSafe(false) declares the procedure not thread safe, which affects how the
         // Toolbox chooses the job that runs it; getSystemValue sets true instead.
         spc.setThreadSafe( false );

         // run() returns false when the API issues error messages; those are logged in the else
         // branch.
         if ( spc.run() )
         {
            // Get output data.
            byte[] outputData = parmList[0].getOutputData();

            // Copying into a fresh buffer leaves its position at the end, so every read below sets
            // the position first.
            ByteBuffer fullOutputBuffer = ByteBuffer.allocate( outputData.length );
            fullOutputBuffer.put( outputData );

            // Stays 0 unless the first receiver header is read, which prevents the retry when the
            // first call returned too little.
            int bytesAvail = 0;
            AS400Text resourceName = new AS400Text( 10 );
            // Buffers of 10 and 7 bytes; their lengths decide how many bytes each get() copies.
            byte[] resourceNameBytes = resourceName.toBytes( "" );
            AS400Text mtmValue = new AS400Text( 7 );
            byte[] mtmBytes = mtmValue.toBytes( "" );

            // ByteBuffer reads big-endian by default, matching the IBM i binary layout.
            fullOutputBuffer.position( 0 );
            // The header is only trusted when the API filled the whole 140-byte receiver.
            final int bytesReturned = fullOutputBuffer.getInt();
            netLogger.traceFiner( "bytesReturned = " + bytesReturned, CLASS, "getHardwareResource" );

            // Smaller replies skip parsing and, with bytesAvail still 0, also skip the retry.
            if ( bytesReturned >= hardwareStructSize )
            {
               fullOutputBuffer.position( 4 );
               bytesAvail = fullOutputBuffer.getInt();
               netLogger.traceFiner( "bytesAvailable = " + bytesAvail, CLASS, "getHardwareResource" );

               // Logged only; the first call inspects just one entry.
               fullOutputBuffer.position( 8 );
               final int numberOfResources = fullOutputBuffer.getInt();
               netLogger.traceFiner( "numResourcesReturned = " + numberOfResources, CLASS, "getHardwareResource" );

               // First entry starts at 16 and entries are 124 bytes, so 16 + 124 = 140: the first
               // receiver holds exactly one entry, whose name is at 16 + 12 = 28.
               fullOutputBuffer.position( 28 );
               fullOutputBuffer.get( resourceNameBytes );
               String rName = (String)resourceName.toObject( resourceNameBytes );
               rName = rName.trim();
               netLogger.traceFiner( "Resource Name = " + rName, CLASS, "getHardwareResource" );
               // Only the resource named CEC01 supplies the MTM; any other first entry triggers
               // the full-list retry.
               if ( rName.equals( "CEC01" ) )
               {
                  // This is the resource we're interested in.
                  fullOutputBuffer.position( 38 );
                  fullOutputBuffer.get( mtmBytes );
                  mtm = (String)mtmValue.toObject( mtmBytes );
                  mtm = mtm.trim();
                  netLogger.traceFiner( "mtm = " + mtm, CLASS, "getHardwareResource" );

                  rc = true;
               }
            }

            // Retries only when the first entry was not CEC01 and the API reported how many bytes
            // the full list needs.
            if ( !rc && bytesAvail > 0 )
            {
               // Try again with a receiver large enough for all entries.
               ByteBuffer fullOutputBuffer2 = ByteBuffer.allocate( bytesAvail );
               // Receiver resized to bytesAvail so every entry fits in one call.
               parmList[0] = new ProgramParameter( fullOutputBuffer2.array(), bytesAvail );
               parmList[0].setParameterType( ProgramParameter.PASS_BY_REFERENCE );
               // Length parameter updated to the new receiver size; leaving the old 140 would cut
               // the list short again.
               byte[] bytesOut2 = intConv.toBytes( bytesAvail );
               parmList[1] = new ProgramParameter( bytesOut2 );
               parmList[1].setParameterType(ProgramParameter.PASS_BY_REFERENCE);

               // A failure here is not logged through the message list; rc just stays false.
               if ( spc.run() )
               {
                  // Get output data.
                  outputData = parmList[0].getOutputData();

                  fullOutputBuffer = ByteBuffer.allocate( outputData.length );
                  fullOutputBuffer.put( outputData );

                  fullOutputBuffer.position( 0 );
                  final int bytesReturned2 = fullOutputBuffer.getInt();
                  netLogger.traceFiner( "bytesReturned = " + bytesReturned2, CLASS, "getHardwareResource" );

                  // Same completeness check as the first call, against the 140-byte minimum.
                  if ( bytesReturned2 >= hardwareStructSize )
                  {
                     fullOutputBuffer.position( 4 );
                     bytesAvail = fullOutputBuffer.getInt();
                     netLogger.traceFiner( "bytesAvailable = " + bytesAvail, CLASS, "getHardwareResource" );

                     fullOutputBuffer.position( 8 );
                     final int numberOfResources2 = fullOutputBuffer.getInt();
                     netLogger.traceFiner( "numResourcesReturned = " + numberOfResources2, CLASS, "getHardwareResource" );

                     // Entries are walked at offsets 16, 140, 264, and so on.
                     final int entrySize = 124;
                     // Offset of the first entry, matching the fixed reads of the first call.
                     int offset = 16;
                     // Stops at the reported entry count or when the offset passes the receiver
                     // size, whichever comes first.
                     for ( int loop=0; loop < numberOfResources2 && offset <= bytesAvail; loop++, offset += entrySize )
                     {
                        // Name field at entry + 12, the same relative spot as 28 in the first
                        // call.
                        fullOutputBuffer.position( offset + 12 );
                        fullOutputBuffer.get( resourceNameBytes );
                        String rName = (String)resourceName.toObject( resourceNameBytes );
                        rName = rName.trim();
                        netLogger.traceFiner( "Resource Name = " + rName, CLASS, "getHardwareResource" );
                        if ( rName.equals( "CEC01" ) )
                        {
                           // This is the resource we're interested in.
                           fullOutputBuffer.position( offset + 22 );
                           // MTM at entry + 22, the same relative spot as 38 in the first call; 7
                           // bytes are copied.
                           fullOutputBuffer.get( mtmBytes );
                           mtm = (String)mtmValue.toObject( mtmBytes );
                           mtm = mtm.trim();
                           netLogger.traceFiner( "mtm = " + mtm, CLASS, "getHardwareResource" );

                           rc = true;
                           // The first CEC01 found wins; later entries are not examined.
                           break;
                        }
                     }
                  }
               }
            }
         }
         else
         {
            // Get the message and log it.
            netLogger.severe( "BBP10001", CLASS, "getHardwareResource" );
            // Each Toolbox message is logged separately after the generic failure message.
            AS400Message[] messageList = spc.getMessageList();
            for ( int i=0; i<messageList.length; i++)
            {
               netLogger.severe( messageList[i].getText(), CLASS, "getHardwareResource" );
            }
         }
      }
      catch ( Exception e )
      {
         // Any Toolbox or conversion exception is logged and leaves mtm unchanged.
         netLogger.severe( "BBP10002", CLASS, "getHardwareResource", e );
      }
      finally
      {
         // Free the connection as soon as we're done with it.
           if (connection != null)
              SafAS400ConnectionPool.returnAS400(connection);
      }

      // Returned value is only logged by getMachineTypeModel, which checks mtm instead.
      netLogger.traceFiner( "success = " + rc, CLASS, "getHardwareResource" );
      return rc;
   }

   /********************************************************************
    * getSystemStatus - Get the partition id of this OS partition.
    *    Calls QWCRSSTS API.
    ********************************************************************/
   private boolean getSystemStatus ()
   {
      // Same connection handling as getHardwareResource: taken from the pool and always returned
      // in finally.
      AS400   connection = null;
      boolean rc         = false;

      try
      {
         // Receiver variable size.
         final int systemStatusStructSize = 148;

         // Build required input data.
         AS400Bin4 intConv = new AS400Bin4();
         // Receiver length of 148 bytes, encoded as a 4-byte binary.
         byte[]    bytesOut = intConv.toBytes( systemStatusStructSize );
         // Zeroed backing array used as the initial receiver contents.
         ByteBuffer bytesIn = ByteBuffer.allocate( systemStatusStructSize );

         // Build error code.
         AS400DataType[] errorCodeObjs =
         {
             new AS400Bin4(),      // Bytes provided
             new AS400Bin4(),      // Bytes available
             new AS400Text( 7 ),   // Exception ID
             new AS400ByteArray ( 1 ) // Reserved
         };

         byte[] reserved = new byte[1];
         reserved[0] = 0;
         Object[] errorCodeData =
         {
             0,               // Bytes provided
             0,               // Bytes available
             "",              // Exception ID
             reserved         // Reserved
         };

         AS400Structure errorCodeSFs = new AS400Structure( errorCodeObjs );
         // Zero bytes provided, so errors surface as messages in the else branch.
         byte[] errorCode = errorCodeSFs.toBytes( errorCodeData );

         // Conversion objects for use in manipulating input data.
         AS400Text formatName    = new AS400Text( 9 );
         // Both text fields are blank padded to their fixed length by AS400Text.
         AS400Text resetStats    = new AS400Text( 11 );

         // Build parameter list.
         ProgramParameter[] parmList = new ProgramParameter[5];
         // Output length must equal the length in parameter 1.
         parmList[0] = new ProgramParameter( bytesIn.array(), systemStatusStructSize );
         parmList[0].setParameterType(ProgramParameter.PASS_BY_REFERENCE);
         parmList[1] = new ProgramParameter( bytesOut );
         parmList[1].setParameterType(ProgramParameter.PASS_BY_REFERENCE);
         // The format name selects the receiver layout that the fixed offsets below assume.
         parmList[2] = new ProgramParameter( formatName.toBytes( "SSTS0200" ) );
         parmList[2].setParameterType(ProgramParameter.PASS_BY_REFERENCE);
         // "*NO" keeps the system statistics from being reset by this query.
         parmList[3] = new ProgramParameter( resetStats.toBytes( "*NO       " ) );
         parmList[3].setParameterType(ProgramParameter.PASS_BY_REFERENCE);
         parmList[4] = new ProgramParameter( errorCode, errorCode.length );
         parmList[4].setParameterType(ProgramParameter.PASS_BY_REFERENCE);

         // Call the function.
         connection = SafAS400ConnectionPool.getAS400();
         ProgramCall pc = new ProgramCall( connection );
         // A program object, so ProgramCall is used rather than ServiceProgramCall.
         pc.setProgram( "/QSYS.LIB/QWCRSSTS.PGM", parmList );
         // Declared not thread safe, like the hardware query.
         pc.setThreadSafe( false );

         if ( pc.run() )
         {
            // Get output data.
            byte[] outputData = parmList[0].getOutputData();

            ByteBuffer bytesReturnedBuffer = ByteBuffer.allocate( outputData.length );
            bytesReturnedBuffer.put( outputData );

            // The put above left the position at the end; the int at offset 4 is read as bytes
            // returned.
            bytesReturnedBuffer.position( 4 );
            final int bytesReturned = bytesReturnedBuffer.getInt();

            netLogger.traceFiner( "bytesReturned = " + bytesReturned, CLASS, "getSystemStatus" );

            // Reading the 4-byte int at offset 80 needs at least 80 + 4 = 84 returned bytes.
            if ( bytesReturned >= 84 )
            {
               // Get number of partitions.
               bytesReturnedBuffer.position( 76 );
               // Logged only; not stored.
               int numPartitions = bytesReturnedBuffer.getInt();

               netLogger.traceFiner( "numPartitions = " + numPartitions, CLASS, "getSystemStatus" );

               // The int at offset 80 is cached as the partition id.
               bytesReturnedBuffer.position( 80 );
               int partId = bytesReturnedBuffer.getInt();

               netLogger.traceFiner( "partitionId = " + partId, CLASS, "getSystemStatus" );

               // Written only on success, so the -1 sentinel marks every failed attempt.
               partitionId = partId;
               rc = true;
            }
         }
         else
         {
            // Get the message and log it.
            netLogger.severe( "BBP10001", CLASS, "getSystemStatus" );
            AS400Message[] messageList = pc.getMessageList();
            for ( int i=0; i<messageList.length; i++)
            {
               netLogger.severe( messageList[i].getText(), CLASS, "getSystemStatus" );
            }
         }
      }
      catch ( Exception e )
      {
         netLogger.severe( "BBP10002",
                           CLASS, "getSystemStatus", e );
      }
      finally
      {
         // Free the connection as soon as we're done with it.
           if (connection != null)
              SafAS400ConnectionPool.returnAS400(connection);
      }

      netLogger.traceFiner( "success = " + rc, CLASS, "getSystemStatus" );
      return rc;
   }

   /********************************************************************
    * getSystemValue - Get the system value.
    ********************************************************************/
   private String getSystemValue ( String sysValueName, int length )
   {
      // Null unless exactly one value comes back with a positive offset and length.
      String returnValue = null;

      AS400 connection = null;

      try
      {
         // Build required input data.
         AS400Bin4   intConv         = new AS400Bin4();
         // Receiver sized as 28 fixed bytes plus the value length; for the 8-byte serial number
         // that is 36 bytes.
         byte[]      bytesProvided   = intConv.toBytes( 28+length );
         // Only one system value is requested per call.
         byte[]      numSysValues    = intConv.toBytes( 1 );
         // Backing array doubles as the input image of the receiver parameter.
         ByteBuffer  systemValBuffer = ByteBuffer.allocate( 28+length );

         // Build error code.
         AS400DataType[] errorCodeObjs =
         {
             new AS400Bin4(),              // Bytes provided
             new AS400Bin4(),              // Bytes available
             new AS400Text( 7 ),           // Exception ID
             new AS400ByteArray ( 1 )      // Reserved
         };

         byte[] reserved = new byte[1];
         reserved[0] = 0;
         Object[] errorCodeData =
         {
             0,               // Bytes provided
             0,               // Bytes available
             "",              // Exception ID
             reserved         // Reserved
         };

         AS400Structure errorCodeSFs = new AS400Structure( errorCodeObjs );
         byte[] errorCode = errorCodeSFs.toBytes( errorCodeData );

         // Conversion objects for use in manipulating input data.
         AS400Text sysValueNames = new AS400Text( 11 );

         // Build parameter list.
         ProgramParameter[] parmList = new ProgramParameter[5];
         // Output length must match bytesProvided, both 28+length.
         parmList[0] = new ProgramParameter( systemValBuffer.array(), 28+length );
         parmList[0].setParameterType(ProgramParameter.PASS_BY_REFERENCE);
         parmList[1] = new ProgramParameter( bytesProvided );
         parmList[1].setParameterType(ProgramParameter.PASS_BY_REFERENCE);
         // Count of names in the list that follows.
         parmList[2] = new ProgramParameter( numSysValues );
         parmList[2].setParameterType(ProgramParameter.PASS_BY_REFERENCE);
         // The name is converted and padded to the 11-byte field; callers pass it already
         // blank-padded.
         parmList[3] = new ProgramParameter( sysValueNames.toBytes( sysValueName ) );
         parmList[3].setParameterType(ProgramParameter.PASS_BY_REFERENCE);
         parmList[4] = new ProgramParameter( errorCode, errorCode.length );
         parmList[4].setParameterType(ProgramParameter.PASS_BY_REFERENCE);

         // Call the function.
         connection = SafAS400ConnectionPool.getAS400();
         ProgramCall pc = new ProgramCall( connection );
         // QWCRSVAL is called as a program; the parameter order above follows its interface.
         pc.setProgram( "/QSYS.LIB/QWCRSVAL.PGM", parmList );
         // Unlike the other two API calls, this one is declared thread safe.
         pc.setThreadSafe( true );

         if ( pc.run() )
         {
            // Get output data.
            byte[] outputData = parmList[0].getOutputData();

            ByteBuffer bytesReturnedBuffer = ByteBuffer.allocate( outputData.length );
            bytesReturnedBuffer.put( outputData );

            bytesReturnedBuffer.position( 0 );
            // The first int is the number of values returned; anything other than 1 gives null.
            final int numSysValuesReturned = bytesReturnedBuffer.getInt();

            netLogger.traceFiner( "numReturned = " + numSysValuesReturned, CLASS, "getSystemValue" );

            // Guards against an empty reply before following the offset at position 4.
            if ( numSysValuesReturned == 1 )
            {
               int valueOffset = 0;

               bytesReturnedBuffer.position( 4 );
               // Offset from the start of the receiver to the single returned entry.
               int offset = bytesReturnedBuffer.getInt();
               netLogger.traceFiner( "dataOffset = " + offset, CLASS, "getSystemValue" );

               // Zero means no entry data; the method then returns null.
               if ( offset > 0 )
               {
                  // The data length is the int at entry + 12.
                  bytesReturnedBuffer.position( offset + 12 );
                  int len = bytesReturnedBuffer.getInt();
                  netLogger.traceFiner( "dataLength = " + len, CLASS, "getSystemValue" );

                  if ( len > 0 )
                  {
                     // The value bytes start at entry + 16, just after the length field.
                     valueOffset = offset + 16;
                     bytesReturnedBuffer.position( valueOffset );

                     // Converted with a text type sized to the returned length, so padding is kept
                     // for the caller to trim.
                     AS400Text outputSysValue = new AS400Text( len );

                     byte[] sysValueBytes = new byte[ len ];
                     bytesReturnedBuffer.get( sysValueBytes );
                     // Throws if entry + 16 + len passes the receiver end; the general catch logs
                     // it and returns null.
                     returnValue = (String)outputSysValue.toObject( sysValueBytes );
                  }
               }
            }
         }
         else
         {
            // Get the message and log it.
            netLogger.severe( "BBP10001", CLASS, "getSystemValue" );

            AS400Message[] messageList = pc.getMessageList();
            for ( int i=0; i<messageList.length; i++)
            {
               netLogger.severe( messageList[i].getText(), CLASS, "getSystemValue" );
            }
         }
      }
      catch ( Exception e )
      {
         netLogger.severe( "BBP10002",
                           CLASS, "getSystemValue", e );
      }
      finally
      {
         // Free the connection as soon as we're done with it.
           if (connection != null)
              SafAS400ConnectionPool.returnAS400(connection);
      }

      netLogger.traceFiner( "returnValue = " + returnValue, CLASS, "getSystemValue" );
      return returnValue;
   }

   /********************************************************************
    * addDirectRoute - Adds a direct route to the specified destination.
    * @see com.ibm.bbp.net.server.NetPlatformServices#addDirectRoute(java.net.InetAddress, java.net.InetAddress)
    ********************************************************************/
   protected boolean addDirectRoute ( InetAddress destIpAddress, InetAddress gatewayIpAddress )
   {
      // Both arguments must be non-null; their dotted text forms go into the route.
      NetRouteData route = new NetRouteData();
      route.setDestination( destIpAddress.getHostAddress() );
      // An all-ones mask makes a host route that covers only the single destination address.
      route.setSubnetMask( "255.255.255.255" );
      route.setGateway( gatewayIpAddress.getHostAddress() );

      NetRoutes routes = new  NetRoutes();
      netLogger.trace( "Adding direct route for destination " + destIpAddress.getHostAddress(), CLASS, "addDirectRoute" );
      // The result is NetRoutes' own success flag, logged and returned unchanged.
      boolean success = routes.add( route );
      netLogger.traceFiner( "Success: " + success, CLASS, "addDirectRoute" );

      return success;
   }

   /********************************************************************
    * addHostToDNS
    ********************************************************************/
   protected boolean addHostToDNS ( String appHostName, String ipAddress )
   {
      boolean rc = false;

      try
      {
         // The third argument here is 0, while the interface-name methods pass a description
         // string.
         NetDNSHost host = new NetDNSHost( appHostName, ipAddress, 0 );
         // Opened, updated and saved in one call, so each host added rewrites the file.
         NetDNSConfigFileIbmi namedFile = NetDNSConfigFileIbmi.openWrite();
         namedFile.addHostZoneEntries( host );
         namedFile.save();

         rc = true;
      }
      catch ( ConfigFileException cfe )
      {
         BBPMessage msg = new BBPMessage( "BBP10170",
                                          null,
                                          "named.conf" );
         netLogger.severe( msg, CLASS, "addHostToDNS", cfe );
      }

      return rc;
   }

   /********************************************************************
    * addInterfaceNameToDNS
    ********************************************************************/
   protected boolean addInterfaceNameToDNS ( String name, String ipAddress, String description )
   {
      boolean rc = false;

      // Add the host to the host table.
      try
      {
         NetDNSHost host = null;
         // A bare name gets "." plus getHostDomainName appended; a name with a dot is used as
         // given.
         if ( ! name.contains( "." ) )
            host = new NetDNSHost( name + "." + getHostDomainName(), ipAddress, description );
         else
            host = new NetDNSHost( name, ipAddress, description );

         NetHostTable hostTable = new NetHostTable();
         // The host table is updated before the DNS file, so a later file failure leaves the host
         // table changed while rc stays false.
         boolean added = hostTable.addHost( host, true );

         // The DNS file is written even when addHost reported false.
         NetDNSConfigFileIbmi namedFile = NetDNSConfigFileIbmi.openWrite();
         namedFile.addHostZoneEntries( host );
         namedFile.save();

         // The result reflects the host table update only, not the zone file write.
         rc = added;
      }
      catch ( UnknownHostException uhe )
      {
         netLogger.severe( new BBPMessage( "BBP10002", null ),
                           CLASS, "addInterfaceNameToDNS", uhe );
      }
      catch ( ConfigFileException cfe )
      {
         BBPMessage msg = new BBPMessage( "BBP10170",
                                          null,
                                          "named.conf" );
         netLogger.severe( msg, CLASS, "addInterfaceNameToDNS", cfe );
      }

      return rc;
   }

   /********************************************************************
    * downloadFixes - Not supported on this platform; does nothing.
    * @see com.ibm.bbp.net.server.NetPlatformServices#downloadFixes(boolean)
    ********************************************************************/
   protected void downloadFixes ( boolean validateOnly )
   {
   }

   /********************************************************************
    * genTSIGkey - Not supported on this platform; does nothing.
    * @see com.ibm.bbp.net.server.NetPlatformServices#genTSIGkey()
    ********************************************************************/
   protected void genTSIGkey ()
   {
   }

   /********************************************************************
    * isNativeMDNSSupported - Indicates whether this platform supports
    *    the installation of native mDNS.
    * @see com.ibm.bbp.net.server.NetPlatformServices#isNativeMDNSSupported()
    ********************************************************************/
   protected boolean isNativeMDNSSupported ()
   {
      // Fixed result: native mDNS installation is not offered on this platform.
      return false;
   }

   /********************************************************************
    * performPlatformPrereqChecking - No prerequisite checks on this
    *    platform; does nothing.
    ********************************************************************/
   protected void performPlatformPrereqChecking ()
   {
   }

   /********************************************************************
    * rebootApplyFixes - Not supported on this platform; does nothing.
    * @see com.ibm.bbp.net.server.NetPlatformServices#rebootApplyFixes()
    ********************************************************************/
   protected void rebootApplyFixes ()
   {
   }

   /********************************************************************
    * removeDirectRoute - Remove the direct route to the specified
    *    destination.
    * @see com.ibm.bbp.net.server.NetPlatformServices#removeDirectRoute(java.net.InetAddress, java.net.InetAddress)
    ********************************************************************/
   protected boolean removeDirectRoute ( InetAddress destIpAddress, InetAddress gatewayIpAddress )
   {
      // Builds the same single-host route as addDirectRoute so the removal matches what was added.
      NetRouteData route = new NetRouteData();
      route.setDestination( destIpAddress.getHostAddress() );
      // Must match the mask used when adding for NetRoutes to identify the route.
      route.setSubnetMask( "255.255.255.255" );
      route.setGateway( gatewayIpAddress.getHostAddress() );

      NetRoutes routes = new  NetRoutes();
      netLogger.trace( "Removing direct route for destination " + destIpAddress.getHostAddress(), CLASS, "removeDirectRoute" );
      // Returns NetRoutes' own result for the removal.
      boolean success = routes.remove( route );
      netLogger.traceFiner( "Success: " + success, CLASS, "removeDirectRoute" );

      return success;
   }

   /********************************************************************
    * removeInterfaceNameFromDNS
    ********************************************************************/
   protected boolean removeInterfaceNameFromDNS ( String name, String ipAddress, String description )
   {
      boolean rc = false;

      // Remove the host from the host table.
      try
      {
         NetDNSHost host = null;
         // Same name rule as addInterfaceNameToDNS, so a name added there is rebuilt identically
         // here.
         if ( ! name.contains( "." ) )
            host = new NetDNSHost( name + "." + getHostDomainName(), ipAddress, description );
         else
            host = new NetDNSHost( name, ipAddress, description );

         NetHostTable hostTable = new NetHostTable();
         // Host table first, then zone file; a ConfigFileException leaves the host table already
         // changed.
         boolean removed = hostTable.removeHost( host );

         NetDNSConfigFileIbmi namedFile = NetDNSConfigFileIbmi.openWrite();
         namedFile.removeHostZoneEntries( host );
         namedFile.save();

         // Like the add method, only the host table result decides the return value.
         rc = removed;
      }
      catch ( UnknownHostException uhe )
      {
         netLogger.severe( new BBPMessage( "BBP10002", null ),
                           CLASS, "removeInterfaceNameFromDNS", uhe );
      }
      catch ( ConfigFileException cfe )
      {
         BBPMessage msg = new BBPMessage( "BBP10170",
                                          null,
                                          "named.conf" );
         netLogger.severe( msg, CLASS, "removeInterfaceNameFromDNS", cfe );
      }

      return rc;
   }

   /********************************************************************
    * setHostDomainName - Set the hostname and domainName.
    * @see NetPlatformServices#setHostDomainName(String, String)
    ********************************************************************/
   protected void setHostDomainName( String hostname, String domainname )
   {
      NetResolver resolver = new NetResolver();
      // Both arguments must be non-null; they are stored in lower case, so "Host1" and "host1"
      // give the same setting.
      resolver.setHostName( hostname.toLowerCase() );
      resolver.setDomainName( domainname.toLowerCase() );
      // Search order 1 is passed as given; its meaning belongs to NetResolver.
      resolver.setSearchOrder( 1 );
      // Applies the values set above in one step; the preceding setters only stage them.
      resolver.setDomainInfo();

   }

   /********************************************************************
    * getPublicIpAddressValue - Get the primary public IP as a String.
    ********************************************************************/
   String getPublicIpAddressValue ()
   {
      // Returns the raw stored text, including "*IP4DHCP", which getPublicIpAddress turns into
      // null.
      String addr = null;
      try
      {
         ConfigPropertiesFile configFile = new ConfigPropertiesFile( CONFIG_FILE );
         // The trace label differs from the method name, so log searches must use
         // getPrimaryPublicIpAddressValue.
         addr = configFile.get( PRIMARY_PUBLIC );
         netLogger.traceFiner( "Primary Public IP: " + addr, CLASS, "getPrimaryPublicIpAddressValue" );
      }
      catch ( ConfigFileException cfe )
      {
         netLogger.warning( new BBPMessage( "BBP10170",
                                            null,
                                            CONFIG_FILE ),
                            CLASS, "getPrimaryPublicIpAddressValue", cfe );
      }

      return addr;
   }

   /********************************************************************
    * setPrivateInterfaceName - Set the name of the private interface.
    ********************************************************************/
   boolean setPrivateInterfaceName ( String ifcName )
   {
      boolean success = false;

      ConfigPropertiesFile siMisc = null;
      try
      {
         // Opened with extra arguments for writing; a failure returns false before anything is
         // changed.
         siMisc = new ConfigPropertiesFile( CONFIG_FILE, true, 0 );
      }
      catch ( ConfigFileException cfe )
      {
         BBPMessage msg = new BBPMessage( "BBP10170",
                                          null,
                                          CONFIG_FILE );
         netLogger.severe( msg, CLASS, "setPrivateInterfaceName", cfe );
         return false;
      }

      try
      {
         // set throws ConfigPropertyNotFoundException when the key is absent, and the catch
         // appends it instead, so the key exists once either way.
         siMisc.set( PRIVATE_IFC_NAME, ifcName );
      }
      catch ( ConfigPropertyNotFoundException cpnfe )
      {
         // set failed because tag does not exist.
         siMisc.addAtEnd( PRIVATE_IFC_NAME, ifcName );
      }

      try
      {
         // Save runs after either update path; only a successful save returns true.
         siMisc.save();
         success = true;
      }
      catch ( ConfigFileException cfe )
      {
         BBPMessage msg = new BBPMessage( "BBP10170",
                                          null,
                                          CONFIG_FILE );
         netLogger.severe( msg, CLASS, "setPrivateInterfaceName", cfe );
      }

      return success;
   }

   /********************************************************************
    * setPrivateIpAddress - Set the name of the primary private IP.
    ********************************************************************/
   boolean setPrivateIpAddress ( String ip )
   {
      boolean success = false;

      ConfigPropertiesFile siMisc = null;
      try
      {
         // Same open, set-or-append and save sequence as setPrivateInterfaceName, for the
         // primaryPrivateIp key.
         siMisc = new ConfigPropertiesFile( CONFIG_FILE, true, 0 );
      }
      catch ( ConfigFileException cfe )
      {
         BBPMessage msg = new BBPMessage( "BBP10170",
                                          null,
                                          CONFIG_FILE );
         netLogger.severe( msg, CLASS, "setPrimaryIpAddress", cfe );
         return false;
      }

      try
      {
         // The address text is stored as given; no format check is made before saving.
         siMisc.set( PRIMARY_PRIVATE, ip );
      }
      catch ( ConfigPropertyNotFoundException cpnfe )
      {
         // set failed because tag does not exist.
         siMisc.addAtEnd( PRIMARY_PRIVATE, ip );
      }

      try
      {
         siMisc.save();
         success = true;
      }
      catch ( ConfigFileException cfe )
      {
         BBPMessage msg = new BBPMessage( "BBP10170",
                                          null,
                                          CONFIG_FILE );
         netLogger.severe( msg, CLASS, "setPrimaryIpAddress", cfe );
      }

      return success;
   }

   /********************************************************************
    * setPublicInterfaceName - Set the name of the public interface.
    ********************************************************************/
   boolean setPublicInterfaceName ( String ifcName )
   {
      boolean success = false;

      ConfigPropertiesFile siMisc = null;
      try
      {
         // Same open step as the other setters; the logged method name matches this method.
         siMisc = new ConfigPropertiesFile( CONFIG_FILE, true, 0 );
      }
      catch ( ConfigFileException cfe )
      {
         BBPMessage msg = new BBPMessage( "BBP10170",
                                          null,
                                          CONFIG_FILE );
         netLogger.severe( msg, CLASS, "setPublicInterfaceName", cfe );
         return false;
      }

      try
      {
         // Null removes the key instead of storing a null value; a missing key during delete is
         // caught and nothing is appended, so the file is still saved.
         if ( ifcName == null )
            siMisc.delete( PUBLIC_IFC_NAME, false );
         else
            siMisc.set( PUBLIC_IFC_NAME, ifcName );
      }
      catch ( ConfigPropertyNotFoundException cpnfe )
      {
         // set failed because tag does not exist.
         if ( ifcName != null )
            siMisc.addAtEnd( PUBLIC_IFC_NAME, ifcName );
      }

      try
      {
         // The file is saved on all three paths: set, append or delete.
         siMisc.save();
         success = true;
      }
      catch ( ConfigFileException cfe )
      {
         BBPMessage msg = new BBPMessage( "BBP10170",
                                          null,
                                          CONFIG_FILE );
         netLogger.severe( msg, CLASS, "setPublicInterfaceName", cfe );
      }

      return success;
   }

   /********************************************************************
    * setPublicIpAddress - Set the value of the primary public IP.
    ********************************************************************/
   boolean setPublicIpAddress ( String ipValue )
   {
      boolean success = false;

      ConfigPropertiesFile siMisc = null;
      try
      {
         // Same pattern as setPublicInterfaceName, for the primaryPublicIp key; null removes the
         // setting.
         siMisc = new ConfigPropertiesFile( CONFIG_FILE, true, 0 );
      }
      catch ( ConfigFileException cfe )
      {
         BBPMessage msg = new BBPMessage( "BBP10170",
                                          null,
                                          CONFIG_FILE );
         netLogger.severe( msg, CLASS, "setPrimaryPublicIpAddress", cfe );
         return false;
      }

      try
      {
         // Any non-null text is stored, including the "*IP4DHCP" marker that getPublicIpAddress
         // treats as no fixed address.
         if ( ipValue == null )
            siMisc.delete( PRIMARY_PUBLIC, false );
         else
            siMisc.set( PRIMARY_PUBLIC, ipValue );
      }
      catch ( ConfigPropertyNotFoundException cpnfe )
      {
         // set failed because tag does not exist.
         if ( ipValue != null )
            siMisc.addAtEnd( PRIMARY_PUBLIC, ipValue );
      }

      try
      {
         siMisc.save();
         success = true;
      }
      catch ( ConfigFileException cfe )
      {
         BBPMessage msg = new BBPMessage( "BBP10170",
                                          null,
                                          CONFIG_FILE );
         netLogger.severe( msg, CLASS, "setPrimaryPublicIpAddress", cfe );
      }

      return success;
   }

   /********************************************************************
    * getBackupDirectory - Get the directory containing backup utilities
    *    and files.
    ********************************************************************/
   public static String getBackupDirectory ()
   {
      // Returns the path fixed when the class loaded: the install directory plus "/lib/net".
      return BACKUP_DIRECTORY;
   }

}
