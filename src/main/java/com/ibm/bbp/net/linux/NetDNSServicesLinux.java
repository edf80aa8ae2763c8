/*
 * Linux implementation of the DNS server services, which mostly hands work to the file helper
 * classes of this package. Zone configuration goes through one NetDNSConfigFile held in
 * configFile. openRead or openWrite sets it; addZone, addZoneEntries, removeZoneEntries and
 * deleteZone use it; and save or unlock end the session by clearing it, so those calls belong
 * between an open and a save or unlock. Hosts file changes open, edit and then either save or
 * unlock within a single call. The hostname and the resolver search list are handled by their own
 * file classes, and the server's running state is found with pgrep.
 */
package com.ibm.bbp.net.linux;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.net.common.NetDNS;
import com.ibm.bbp.net.common.NetDNSHost;
import com.ibm.bbp.net.common.NetDNSZone;
import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.net.server.NetDNSServices;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.CommandRunner;

import java.util.ArrayList;

/**
* Class Implementation for Linux DNS configuration services
* This class implements all Linux specific configuration and maintenance
* of the DNS server for the Linux platform.
*
*/
public class NetDNSServicesLinux extends NetDNSServices
{
   private static final String CLASS = NetDNSServicesLinux.class.getName();

   private static final String QUERY_LOG_FILE_NAME =
      "/var/lib/named/log/named_querylog";

   private static final int QUERY_LOG_FILE_RR_NAME_COLUMN = 6;

   /**
    * Null whenever no session is open, which is exactly what isOpen reports. The zone methods
    * below use it without a null check.
    */
   private NetDNSConfigFile configFile = null;
   
//------------------------------------------------------------------------------
// getDNSQueryLogFileName
//------------------------------------------------------------------------------
   @Override
   public String getDNSQueryLogFileName()
   {
      return QUERY_LOG_FILE_NAME;
   }

//------------------------------------------------------------------------------
// getDNSQueryLogFileRRNameColumn
//------------------------------------------------------------------------------
   @Override
   public int getDNSQueryLogFileRRNameColumn()
   {
      return QUERY_LOG_FILE_RR_NAME_COLUMN;
   }

//------------------------------------------------------------------------------
// getZoneDirectoryMaster
//------------------------------------------------------------------------------
   @Override
   public String getZoneDirectoryMaster()
   {
      // A new zone data helper is created only to read its fixed master directory,
      // /var/lib/named/master/.
      return (new NetDNSZoneDataFileLinux()).getZoneDirectoryMaster();
   }

//------------------------------------------------------------------------------
// isOpen
//------------------------------------------------------------------------------
   @Override
   public boolean isOpen()
   {
      return (configFile != null);
   }

//------------------------------------------------------------------------------
// openWrite
//------------------------------------------------------------------------------
   @Override
   public void openWrite()
   {
      // Overwrites configFile without ending a session that is already held.
      configFile = NetDNSConfigFile.openWrite();
   }

//------------------------------------------------------------------------------
// save
//------------------------------------------------------------------------------
   @Override
   public void save() throws ConfigFileException
   {
      // configFile is cleared only after save returns. If save throws, the field stays set, so the
      // caller can still call unlock.
      configFile.save();
      configFile = null;
   }

//------------------------------------------------------------------------------
// unlock
//------------------------------------------------------------------------------
   @Override
   public void unlock()
   {
      // Releases the session without writing and clears configFile, after which isOpen reports
      // false.
      configFile.unlock();
      configFile = null;
   }

//------------------------------------------------------------------------------
// reload
//------------------------------------------------------------------------------
   @Override
   public boolean reload()
   {
      // Static call, so it works whether or not a session is open.
      return NetDNSConfigFile.reload();
   }

//------------------------------------------------------------------------------
// addZoneEntries
//------------------------------------------------------------------------------
   @Override
   public void addZoneEntries(NetDNSZone zone) throws ConfigFileException
   {
      configFile.addZoneEntries(zone);
   }

//------------------------------------------------------------------------------
// removeZoneEntries
//------------------------------------------------------------------------------
   @Override
   public void removeZoneEntries(NetDNSZone zone) throws ConfigFileException
   {
      configFile.removeZoneEntries(zone);
   }

//------------------------------------------------------------------------------
// isZoneOwned
//------------------------------------------------------------------------------
   @Override
   public boolean isZoneOwned(String name)
   {
      // Static lookup that does not touch configFile, so no open session is needed.
      return NetDNSConfigFile.isZoneOwned(name);
   }

//------------------------------------------------------------------------------
// addZone
//------------------------------------------------------------------------------
   @Override
   public void addZone(String relativeName, NetDNSZone.ZoneType type, String path,
                        String datafile)
   {
      configFile.addZone(relativeName, type, path, datafile);
   }

//------------------------------------------------------------------------------
// deleteZone
//------------------------------------------------------------------------------
   @Override
   public void deleteZone(NetDNSZone zone) throws ConfigFileException
   {
      configFile.deleteZone(zone);
   }

//------------------------------------------------------------------------------
// updateAuthority
//------------------------------------------------------------------------------
   @Override
   public void updateAuthority(String hostname)
   {
      // Do nothing for Linux
   }

//------------------------------------------------------------------------------
// setHostDomainName
//------------------------------------------------------------------------------
   @Override
   public void setHostDomainName(String hostname, String domain)
   {
      // Only the hostname file is changed here; no session is involved.
      NetHostnameFile.setHostDomainName(hostname, domain);
   }

//------------------------------------------------------------------------------
// addHostsEntry
//------------------------------------------------------------------------------
   @Override
   public boolean addHostsEntry(NetDNSHost host, boolean replace)
   {
      // Opens, edits and closes the hosts file within this call. A null open returns false with
      // nothing to release.
      NetHostsFile file =
         NetHostsFile.openWrite();
      if (file == null)
         return false;
      // true from addHost means the file changed and must be saved. Otherwise the entry is already
      // present, so the lock is released without writing. Both the open failure and the no-change
      // case return false.
      if (file.addHost(host, replace))
      {
         file.saveFile();
         return true;
      }
      else // Already in file - release lock
      {
         file.unlock();
         return false;
      }
   }

//------------------------------------------------------------------------------
// updateHostsEntry
//------------------------------------------------------------------------------
   @Override
   public void updateHostsEntry(NetInterfaceData oldData, NetInterfaceData newData)
   {
      NetHostsFile.updateHost(oldData, newData);
   }

//------------------------------------------------------------------------------
// addHostsAlias
//------------------------------------------------------------------------------
   @Override
   public boolean addHostsAlias(String localhostIP, NetDNSHost host)
   {
      NetHostsFile file =
         NetHostsFile.openWrite();
      if (file == null)
         return false;
      // Same save-or-unlock rule as addHostsEntry: only a changed file is written, and the lock is
      // always released on the no-change path.
      if (file.addAlias(localhostIP, host))
      {
         file.saveFile();
         return true;
      } else
      // Already in file - release lock
      {
         file.unlock();
         return false;
      }

   }

//------------------------------------------------------------------------------
// changeSearchListEntry
//------------------------------------------------------------------------------
   @Override
   public void changeSearchListEntry(String oldDomainName, String newDomainName)
   {
      netLogger.trace("Changing search list entry " + oldDomainName + " to "
            + newDomainName, CLASS, "changeSearchListEntry");
      // The resolver file is used without a null check and is saved at the end of this method.
      NetResolvConfFile resolvFile = NetResolvConfFile.openWrite();
      String searchDomainsStr = "";
      String originalSearchListEntries[] = resolvFile.getDomainSearchList()
            .split("\\s+");
      // Old list "a.com b.com c.com" with old b.com and new d.com keeps " a.com c.com". Any
      // existing copy of the new name is also dropped, so it is never listed twice.
      for (String entry : originalSearchListEntries)
      {
         if (!entry.equals(oldDomainName) && !entry.equals(newDomainName))
            searchDomainsStr = searchDomainsStr + " " + entry;
      }
      // The new name is always placed last. For an empty list, split yields one empty token, which
      // gives "  d.com" and trims to "d.com".
      searchDomainsStr = searchDomainsStr + " " + newDomainName;
      resolvFile.setDomainSearchList(searchDomainsStr.trim());
      resolvFile.saveFile();
   }

//------------------------------------------------------------------------------
// openRead
//------------------------------------------------------------------------------
   @Override
   public void openRead()
   {
      configFile = NetDNSConfigFile.openRead();
   }

//------------------------------------------------------------------------------
// getZoneEntries
//------------------------------------------------------------------------------
   public String[] getZoneEntries() throws ConfigFileException
   {
      // Opens its own read session and leaves configFile set when it returns.
      openRead();
      String[] zones = null;
      ArrayList<String> zoneLines = new ArrayList<String>();
      ArrayList<String> sortedLines = configFile.getZoneEntries();

      // Null is returned when the config lists no zones. An empty array is returned when every
      // zone is filtered out.
      if (sortedLines != null && !sortedLines.isEmpty())
      {
         for (int i = 0; i < sortedLines.size(); i++)
         {
            netLogger.trace("zone line:" + sortedLines.get(i), CLASS,
                  "getZoneEntries");
            // Skips the root zone ".", localhost and reverse-lookup zones ending in in-addr.arpa,
            // so only forward zones are returned.
            if (!sortedLines.get(i).equalsIgnoreCase(".")
                  && !sortedLines.get(i).equalsIgnoreCase("localhost")
                  && !sortedLines.get(i).endsWith("in-addr.arpa"))
            {
               zoneLines.add(sortedLines.get(i));
               netLogger.trace("added zone line:" + sortedLines.get(i), CLASS,
                     "getZoneEntries");
            }
         }

         zones = new String[zoneLines.size()];
         for (int i = 0; i < zoneLines.size(); i++)
         {
            zones[i] = zoneLines.get(i);
            netLogger.trace("zone list:" + zones[i], CLASS, "getZoneEntries");
         }
      }
      return zones;
   }

//------------------------------------------------------------------------------
// getLocalDns
//------------------------------------------------------------------------------
   public String getLocalDns()
   {
      NetPlatformServicesLinux nPSL = new NetPlatformServicesLinux();
      // Reports the platform's private interface address as the local DNS server.
      String localDNSip = nPSL.getPrivateIpAddress().getHostAddress();
      netLogger.trace("localDNSip:" + localDNSip, CLASS, "getLocalDns");
      return localDNSip;
   }

//------------------------------------------------------------------------------
// getLocalDnsStatus
//------------------------------------------------------------------------------
   public NetDNS.Status getLocalDnsStatus()
   {
      BBPLogger net_logger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
		NetDNS.Status result = NetDNS.Status.UNKNOWN;
		// Stays -1 if runCommand throws before returning.
		int returnCode = -1;
		try
		{
			// Check for named process (ONLY if running)
			CommandRunner php = new CommandRunner(net_logger);
			returnCode = php.runCommand("pgrep named");
			// ACTIVE or INACTIVE depends only on whether pgrep printed any process id, not on its
			// exit code.
			if (php.getOutputList().isEmpty())
			{
				result = NetDNS.Status.INACTIVE;
				net_logger.trace("DNS server is not running", CLASS,
                  "getLocalDnsStatus");
			}
			else
			{
				result = NetDNS.Status.ACTIVE;
				net_logger.trace("DNS server is running", CLASS,
                  "getLocalDnsStatus");
			}
			String errStr;
			// getError is read only for a nonzero exit. pgrep exits nonzero with no error text
			// when nothing matches, so a stopped server stays INACTIVE. Only actual error output
			// turns the result into ERROR.
			if (returnCode != 0 && !(errStr = php.getError()).equals(""))
			{
				net_logger.trace(
                  "Error on pgrep named or dhcp server is not running:" + errStr,
                  CLASS, "getLocalDnsStatus");
				result = NetDNS.Status.ERROR;
			}
		}	catch (Exception ex)
		{
			// An exception keeps whatever result was last set, which is UNKNOWN if it happened
			// before the output was checked.
			net_logger.severe("BBP10400", CLASS,
               "getLocalDnsStatus", ex);
		}
		return result;
   }
}
