/*
 * Reads and edits DNS zone data files kept as master-file text ($TTL, $ORIGIN, SOA, NS, MX, A,
 * CNAME, SRV, TXT and PTR lines) through a line-oriented ConfigTextFile. A caller first binds an
 * instance to one zone with setZoneDataFile, which opens the dynamic, master or slave file,
 * creates it when missing under a write lock, finds any alias zone and checks record lines. The
 * add, insert and remove helpers then edit the shared zoneDataFile field. Public operations
 * validate, save and clear that field, so their finally blocks unlock only after a failure. Host
 * changes are mirrored as PTR lines in reverse zone files, and alias zones are kept in step with
 * their master through CNAME lines.
 */
package com.ibm.bbp.net.server;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.config.ConfigTextFile;
import com.ibm.bbp.net.common.NetDNSAlias;
import com.ibm.bbp.net.common.NetDNSAliasZone;
import com.ibm.bbp.net.common.NetDNSExpires;
import com.ibm.bbp.net.common.NetDNSHost;
import com.ibm.bbp.net.common.NetDNSMailExchanger;
import com.ibm.bbp.net.common.NetDNSService;
import com.ibm.bbp.net.common.NetDNSZone;
import com.ibm.bbp.net.ibmi.NetDNSZoneDataFileIbmi;
import com.ibm.bbp.net.linux.NetDNSZoneDataFileLinux;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Subclasses supply the four directory paths, the file suffix, and how a ConfigTextFile is opened
 * and saved. An instance keeps the bound zone's name, type, open files and alias zone in fields,
 * so it works on one zone at a time; each static lookup builds its own instance through
 * getPlatform.
 */
public abstract class NetDNSZoneDataFile
{
    static final String COPYRIGHT =
    	" Licensed Materials - Property of Example Vendor, (C) COPYRIGHT 2007 All Rights Reserved." +
        " US Government Users restricted Rights -  Use, Duplication or Disclosure restricted" +
        " by GSA ADP Schedule Contract with Example Vendor Corp.";
    /**
     * Class name handed to every logger call as the source, with the method name passed as a plain
     * string.
     */
    private static final String CLASS = NetDNSZoneDataFile.class.getName();
	private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
	
	/**
	 * These initializers call overridable getters while this class is being constructed, before
	 * any subclass field initializer or constructor body has run, so overrides must return values
	 * that do not depend on subclass instance state. Each directory is joined straight to a zone
	 * name and the suffix, as in zoneDirectoryMaster + "example.com" + zoneFileSuffix, so it has
	 * to end with a path separator.
	 */
	protected String zoneDirectory		 = getZoneDirectory();
    protected String zoneDirectoryMaster  = getZoneDirectoryMaster(); 
    protected String zoneDirectorySlave   = getZoneDirectorySlave();  
    protected String zoneDirectoryDynamic = getZoneDirectoryDynamic();
    protected String zoneFileSuffix       = getZoneFileSuffix();
    /**
     * Passed to NetDNSZone.getTTLasString wherever a TTL or SOA timer is written, to choose its
     * text form.
     */
    protected boolean shorthand           = getTTLShorthandSupported();
    /**
     * Overwritten by setZoneDataFile with the bound zone's type.
     */
    private NetDNSZone.ZoneType zoneType  = NetDNSZone.ZoneType.master;
    
    /**
     * The _RR constants carry tabs and are written into files; the _TEXT constants use single
     * spaces and are matched against lines, so a record written with an _RR value is found again
     * by its _TEXT value.
     */
    private static final String TTL_DEFAULT = "$TTL ";
    private static final String ORIGIN_CTL  = "$ORIGIN ";
    private static final String SOA_RR      = "\tIN SOA\t";
    private static final String SOA_TEXT    = "IN SOA";
    private static final String NS_RR       = "\tIN NS\t";
    private static final String NS_TEXT     = "IN NS";
    private static final String MX_RR       = "\tIN MX\t";
    private static final String MX_TEXT     = "IN MX";
    private static final String SRV_RR      = "\tIN SRV\t";
    private static final String SRV_TEXT    = "IN SRV";
    private static final String TXT_RR      = "\tIN TXT\t";
    private static final String TXT_TEXT    = "IN TXT";
    private static final String A_RR        = "\tIN A\t";
    private static final String A_TEXT      = "IN A";
    /**
     * "IN A" is a substring of "IN AAAA", so any test for A_TEXT also accepts AAAA lines unless
     * AAAA is ruled out first, as removeA does.
     */
    private static final String AAAA_TEXT   = "IN AAAA";
    private static final String CNAME_RR    = "\tIN CNAME\t";
    private static final String CNAME_TEXT  = "IN CNAME";
    private static final String PTR_RR      = "\tIN PTR\t";
    private static final String PTR_TEXT    = "IN PTR";
    /**
     * Ends with a space, so a PTR line reads "<reversed address>.in-addr.arpa. " followed by
     * PTR_RR and the host name.
     */
    private static final String PTR_AZONE   = "in-addr.arpa. ";

    /**
     * Set by setZoneDataFile and the reverse-zone helpers. After a successful save the callers set
     * the field to null, and their finally blocks unlock only a file that is still referenced,
     * meaning the save did not complete.
     */
    protected ConfigTextFile zoneDataFile = null;
    protected ConfigTextFile reverseZoneDataFile = null;
    /**
     * Alias zone named by the first non-expires _bbp-aliaszone record of the bound master zone;
     * setZoneDataFile clears it first, so it never carries over from a previously bound zone.
     */
    protected NetDNSZone aliasZone = null;
    /**
     * Reverse zones touched by this instance. addReverseZoneEntries clears and refills the list,
     * while removeReverseZoneEntries only appends, so names from an earlier call on the same
     * instance are visited again there.
     */
    private ArrayList<String> reverseZoneNames = new ArrayList<String>();
    /**
     * Always ends with a period once setZoneDataFile has run: "example.com" and "example.com."
     * both give "example.com.".
     */
    private String zoneName;
    private String zoneFileName;
    /**
     * The host's fully qualified name plus a period and a space, e.g. "ns1.example.com" becomes
     * "ns1.example.com. ", which is written as is into SOA and NS lines.
     */
    private String primaryNameServer = NetPlatformServices.getPlatform().getFQDN() + ". ";


    protected abstract String getZoneDirectory();

    protected abstract String getZoneDirectoryMaster();

    protected abstract String getZoneDirectorySlave();

    protected abstract String getZoneDirectoryDynamic();

    protected abstract String getZoneFileSuffix();

    /**
     * Default for the shorthand field; a subclass overrides it to change how TTLs are written.
     */
    protected boolean getTTLShorthandSupported()
    {
    	return true;
    }

    /**
     * Appends the $ORIGIN line at the end of the file, so it lands after whatever was written
     * before it.
     */
    protected void addOrigin(String origin, ConfigTextFile file)
    {
        String temp1 = ORIGIN_CTL + origin;
        netLogger.info(temp1, CLASS, "addOrigin");
        file.addLineAtEnd(temp1);
    }

    /**
     * No reset is done here, so the search for an existing $ORIGIN line starts wherever the file
     * cursor was left; when none is found further on, another $ORIGIN line is appended at the end.
     */
    protected void updateOrigin(String origin, ConfigTextFile file)
    {
        if (file.hasNextMatchedLine(ORIGIN_CTL))
        {
            // Replace line
            file.nextMatchedLine(ORIGIN_CTL);
            String temp1 = ORIGIN_CTL + origin;
            netLogger.info(temp1, CLASS, "updateOrigin");
            file.replaceCurrentLine(temp1);
        }
        else
        	addOrigin(origin, file);
    }

    /**
     * Appends a $TTL line holding the zone's default TTL, formatted by NetDNSZone.getTTLasString
     * with the shorthand setting.
     */
    protected void addTTL(NetDNSZone zone, ConfigTextFile file)
    {
        String temp1 = TTL_DEFAULT + NetDNSZone.getTTLasString(zone.getZoneTTL(), shorthand);
        netLogger.info(temp1, CLASS, "addTTL");
        file.addLineAtEnd(temp1);
    }

    /**
     * Replaces the first $TTL line found from the current cursor position, or appends one when
     * none is found; like updateOrigin it does not reset first.
     */
    protected void updateTTL(NetDNSZone zone, ConfigTextFile file)
    {
        if (file.hasNextMatchedLine(TTL_DEFAULT))
        {
            // Replace line
            file.nextMatchedLine(TTL_DEFAULT);
            String temp1 = TTL_DEFAULT + NetDNSZone.getTTLasString(zone.getZoneTTL(), shorthand);
            netLogger.info(temp1, CLASS, "updateTTL");
            file.replaceCurrentLine(temp1);
        }
        else
        	addTTL(zone, file);
    }

    /**
     * Writes the SOA as six lines, the first carrying the open parenthesis and the last the
     * closing one. With zone "example.com." and primary name server "ns1.example.com. " the first
     * line is "example.com.\tIN SOA\tns1.example.com. root.ns1.example.com. (", followed by
     * serial, refresh, retry, expire and negative-cache lines, each indented by four tabs and
     * ending with a "; label" comment.
     */
    protected void addSOA(NetDNSZone zone, String zonename, ConfigTextFile file)
    {
        String temp_string = "root." + getPrimaryNameServer() + "(";
        String temp1 = zonename + SOA_RR + getPrimaryNameServer() + temp_string;
        file.addLineAtEnd(temp1);
        temp1 = "\t\t\t\t" + zone.getZoneSerial() + " ; serial";
        file.addLineAtEnd(temp1);
        temp1 = "\t\t\t\t" + NetDNSZone.getTTLasString(zone.getZoneRefreshTTL(), shorthand) + " ; refresh";
        file.addLineAtEnd(temp1);
        temp1 = "\t\t\t\t" + NetDNSZone.getTTLasString(zone.getZoneRetryTTL(), shorthand) + " ; retry";
        file.addLineAtEnd(temp1);
        temp1 = "\t\t\t\t" + NetDNSZone.getTTLasString(zone.getZoneExpireTTL(), shorthand) + " ; expire";
        file.addLineAtEnd(temp1);
        temp1 = "\t\t\t\t" + NetDNSZone.getTTLasString(zone.getZoneNegativeCacheTTL(), shorthand) + " ) ; negative cache TTL";
        file.addLineAtEnd(temp1);
    }

    /**
     * Resets to the top, finds the first line containing IN SOA and overwrites it and the five
     * lines after it in order. It relies on the layout addSOA writes, and any other lines sitting
     * in those five places are overwritten. A file with no SOA line gets a fresh one appended.
     */
    protected void updateSOA(NetDNSZone zone, String zonename, ConfigTextFile file)
    {
        file.reset();
        if (file.hasNextMatchedLine(SOA_TEXT))
        {
            // Replace line
            file.nextMatchedLine(SOA_TEXT);
            String temp_string = "root." + getPrimaryNameServer() + "(";
            String temp1 = zonename + SOA_RR + getPrimaryNameServer() + temp_string;
            file.replaceCurrentLine(temp1);
            file.nextLine();
            temp1 = "\t\t\t\t" + zone.getZoneSerial() + " ; serial";
            file.replaceCurrentLine(temp1);
            file.nextLine();
            temp1 = "\t\t\t\t" + NetDNSZone.getTTLasString(zone.getZoneRefreshTTL(), shorthand) + " ; refresh";
            file.replaceCurrentLine(temp1);
            file.nextLine();
            temp1 = "\t\t\t\t" + NetDNSZone.getTTLasString(zone.getZoneRetryTTL(), shorthand) + " ; retry";
            file.replaceCurrentLine(temp1);
            file.nextLine();
            temp1 = "\t\t\t\t" + NetDNSZone.getTTLasString(zone.getZoneExpireTTL(), shorthand) + " ; expire";
            file.replaceCurrentLine(temp1);
            file.nextLine();
            temp1 = "\t\t\t\t" + NetDNSZone.getTTLasString(zone.getZoneNegativeCacheTTL(), shorthand) + " ) ; negative cache TTL";
            file.replaceCurrentLine(temp1);
        }
        else
        	addSOA(zone, zonename, file);
    }

    /**
     * Rewrites only the line right after the SOA line, as the new serial; a file with no SOA line
     * is left as it is.
     */
    protected void updateSOASerial(NetDNSZone zone, ConfigTextFile file)
    {
        file.reset();
        if (file.hasNextMatchedLine(SOA_TEXT))
        {
            // Replace line
            file.nextMatchedLine(SOA_TEXT);
            file.nextLine();
            String temp1 = "\t\t\t\t" + zone.getZoneSerial() + " ; serial";
            file.replaceCurrentLine(temp1);
        }
    }

    /**
     * Appends one NS line naming the primary name server, e.g. "example.com.\tIN
     * NS\tns1.example.com. ".
     */
    protected void addNS(String zonename, ConfigTextFile file)
    {
        String temp1 = zonename + NS_RR + getPrimaryNameServer();
        netLogger.info(temp1, CLASS, "addNS");
        file.addLineAtEnd(temp1);
    }

    /**
     * Only the first NS line in the file is replaced; any further NS lines stay untouched.
     */
    protected void updateNS(String zonename, ConfigTextFile file)
    {
        file.reset();
        if (file.hasNextMatchedLine(NS_TEXT))
        {
            // Replace line
            file.nextMatchedLine(NS_TEXT);
            String temp1 = zonename + NS_RR + getPrimaryNameServer();
            netLogger.info(temp1, CLASS, "updateNS");
            file.replaceCurrentLine(temp1);
        }
        else
        	addNS(zonename, file);
    }

    /**
     * Appends one MX line per mail exchanger of the zone; priority 10 and server
     * "mail.example.com." give "example.com.\tIN MX\t10 mail.example.com.". An empty list writes
     * nothing.
     */
    protected void addMX(NetDNSZone zone)
    {
        ArrayList _mxs = zone.getMailExchangers();

        for (int i = 0; i < _mxs.size(); i++)
        {
            String temp1 = zone.getZoneName() + MX_RR +
            	((NetDNSMailExchanger)_mxs.get(i)).getPriority() +
            	" " + ((NetDNSMailExchanger)_mxs.get(i)).getMailServerName();
            netLogger.info(temp1, CLASS, "addMX");
            zoneDataFile.addLineAtEnd(temp1);
        }
    }

    /**
     * Puts the new MX lines after the last existing MX line so the records stay grouped, and
     * appends them at the end when the file has none. Existing lines for the same servers are not
     * removed first.
     */
    protected void insertMX(NetDNSZone zone)
    {
        zoneDataFile.reset();
		if (zoneDataFile.hasNextMatchedLine(MX_TEXT))
		{
			// Reposition file at last MX line
	        while(zoneDataFile.hasNextMatchedLine(MX_TEXT))
	        {
	        	zoneDataFile.nextMatchedLine(MX_TEXT);
	        }

	        ArrayList _mxs = zone.getMailExchangers();
	        for (NetDNSMailExchanger _mx : (ArrayList<NetDNSMailExchanger>) _mxs)
	        {
	            String temp1 = zone.getZoneName() + MX_RR + _mx.getPriority() + " " + _mx.getMailServerName();

	            netLogger.info(temp1, CLASS, "insertMX");
                zoneDataFile.insertAfterCurrentLine(temp1);
	        }
		}
		else
			addMX(zone);
    }

    /**
     * Matching is by substring over the whole line, so every line that contains the server name
     * and IN MX is deleted, whatever its owner or priority.
     */
    protected void removeMX(NetDNSZone zone)
    {
    	// Loop through the list of mail exchangers associated with this zone and remove their MX records
        ArrayList _mxs = zone.getMailExchangers();

        for (int i = 0; i < _mxs.size(); i++)
        {
        	// Reposition file at beginning
            zoneDataFile.reset();
            String mailServer = ((NetDNSMailExchanger)_mxs.get(i)).getMailServerName();
            while (zoneDataFile.hasNextMatchedLine(mailServer))
            {
                String temp1 = zoneDataFile.nextMatchedLine(mailServer);
                // Other lines that mention the server, such as its own A record, are skipped.
                if (temp1.contains(MX_TEXT))
                {
                	netLogger.info(temp1, CLASS, "removeMX");
                	zoneDataFile.deleteCurrentLine();
                }
            }
        }
    }

    /**
     * For each service, writes an optional PTR line from the service name to its instance name,
     * then an SRV line and, when the service has text, a TXT line. Both of those are owned by the
     * instance name if there is one and by the service name otherwise. Instance
     * "web._http._tcp.example.com." with priority 0, weight 5, port 80 and target
     * "host.example.com." gives "web._http._tcp.example.com.\tIN SRV\t0 5 80 host.example.com.".
     */
    protected void addSRV(NetDNSZone zone)
    {
        ArrayList _services = zone.getServices();

        for (NetDNSService _service : (ArrayList<NetDNSService>) _services)
        {
        	String service_ptr = "";
        	String temp1 = "";
        	
        	if (_service.getServiceInstanceName() != null)
	        {
        		temp1 = _service.getServiceName() + PTR_RR + _service.getServiceInstanceName();
		        netLogger.info(temp1, CLASS, "addSRV");
		        zoneDataFile.addLineAtEnd(temp1);

		        service_ptr = _service.getServiceInstanceName();
	        }
        	else
        		service_ptr = _service.getServiceName();
        	
            temp1 = service_ptr + SRV_RR + _service.getPriority() + " " +
	            	_service.getWeight() + " " + _service.getPort() + " " +
	            	_service.getDomainName();

	        netLogger.info(temp1, CLASS, "addSRV");
	        zoneDataFile.addLineAtEnd(temp1);

	        String text = _service.getTextAsString();
	        
	        // When getTextAsString returns null no TXT line is written; otherwise its result is
	        // written verbatim after IN TXT.
	        if (text != null)
	        {
                temp1 = service_ptr + TXT_RR + text;
    	        netLogger.info(temp1, CLASS, "addSRV");
    	        zoneDataFile.addLineAtEnd(temp1);
	        }
        }
    }


    /**
     * Removes every existing SRV, TXT and PTR line of the zone's services first, so calling this
     * again for the same services does not leave duplicates. The test for remaining SRV lines
     * comes after that removal, so if the only SRV lines belonged to these services the records
     * are appended by addSRV.
     */
    protected void insertSRV(NetDNSZone zone) throws ConfigFileException
    {
    	removeSRV(zone);
    	
         // Does SRV Records exist?
        zoneDataFile.reset();
		if (zoneDataFile.hasNextMatchedLine(SRV_TEXT))
		{
			// Now insert the SRV Record
	        ArrayList _services = zone.getServices();

	        for (NetDNSService _service : (ArrayList<NetDNSService>) _services)
	        {
	        	// Each service starts a fresh search from the top because the previous insertion
	        	// moved the cursor.
	        	zoneDataFile.reset();
	        	String service_ptr = "";
	        	String temp1 = "";
	        	
	        	if (_service.getServiceInstanceName() != null)
		        {
		        	// Find last PTR record so that we can insert after it
	                while (zoneDataFile.hasNextMatchedLine(PTR_TEXT))
	                {
	                	zoneDataFile.nextMatchedLine(PTR_TEXT);
	                }

	                temp1 = _service.getServiceName() + PTR_RR + _service.getServiceInstanceName();
			        netLogger.info(temp1, CLASS, "insertSRV");
			        // The new PTR line goes after the last PTR line found. The search is not
			        // limited to service PTRs, so _bbp-aliaszone and expires PTR lines also count.
			        zoneDataFile.insertAfterCurrentLine(temp1);

			        service_ptr = _service.getServiceInstanceName();
		        }
	        	else
	        		service_ptr = _service.getServiceName();
	        	
	        	// Reset again so the SRV search covers the whole file rather than only the lines
	        	// after the PTR just inserted.
	        	zoneDataFile.reset();
	        	
	        	// Now find last SRV record so that we can insert after it
                while (zoneDataFile.hasNextMatchedLine(SRV_TEXT))
                {
                	zoneDataFile.nextMatchedLine(SRV_TEXT);
                }
                
	            temp1 = service_ptr + SRV_RR + _service.getPriority() + " " +
	            	_service.getWeight() + " " + _service.getPort() + " " +
	            	_service.getDomainName();

		        netLogger.info(temp1, CLASS, "insertSRV");
                zoneDataFile.insertAfterCurrentLine(temp1);

		        String text = _service.getTextAsString();
		        
		        if (text != null)
		        {
		        	zoneDataFile.reset();
		        	
		        	// Now find last TXT record so that we can insert after it
	                while (zoneDataFile.hasNextMatchedLine(TXT_TEXT))
	                {
	                	zoneDataFile.nextMatchedLine(TXT_TEXT);
	                }
		        	
	                temp1 = service_ptr + TXT_RR + text;
			        netLogger.info(temp1, CLASS, "insertSRV");
                    zoneDataFile.insertAfterCurrentLine(temp1);
		        }
	        }
		}
		else
			addSRV(zone);
    }


    /**
     * Deletes, for each service, every line that contains its instance name (or its service name
     * when there is no instance) together with IN SRV, IN TXT or IN PTR. With an instance name
     * this also takes the service-to-instance PTR line, because that line ends with the instance
     * name.
     */
    protected void removeSRV(NetDNSZone zone)
    {
    	// Loop through the list of services associated with this zone and remove their SRV record
        ArrayList _services = zone.getServices();

        for (NetDNSService _service : (ArrayList<NetDNSService>) _services)
        {
			// Reposition file at beginning
		    zoneDataFile.reset();
		    
		    String instName = "";
		    
		    if (_service.getServiceInstanceName() != null)
		    	instName = _service.getServiceInstanceName();
		    else
		    	instName = _service.getServiceName();

		    while (zoneDataFile.hasNextMatchedLine(instName))
		    {
		        String temp1 = zoneDataFile.nextMatchedLine(instName);
		        if (temp1.contains(SRV_TEXT) || temp1.contains(TXT_TEXT) || temp1.contains(PTR_TEXT))
		        {
		        	netLogger.info(temp1, CLASS, "removeSRV");
	             	zoneDataFile.deleteCurrentLine();
		        }
		    }
        }
    }

    protected void addA(NetDNSZone zone)
    {
        ArrayList _hosts = zone.getHosts();

        for (int i = 0; i < _hosts.size(); i++)
        {
            String temp1 = ((NetDNSHost)_hosts.get(i)).getHostName() + A_RR +
            	((NetDNSHost)_hosts.get(i)).getHostAddress();
            netLogger.info(temp1, CLASS, "addA"); 
            zoneDataFile.addLineAtEnd(temp1);
        }
    }

    /**
     * Replaces the A records of the zone's hosts. A host name cannot also own a CNAME, so CNAMEs
     * named like the hosts are deleted first, then the old A lines and their PTR entries. The new
     * A lines are then inserted after the last address line, or appended when none is left.
     */
    protected void insertA(NetDNSZone zone) throws ConfigFileException
    {

	    	// Remove any CNAME entry that matches one of the host names
	    	
	    	NetDNSZone newZone = new NetDNSZone();
	    	newZone.setZoneName(zone.getZoneName());

	        ArrayList _hosts = zone.getHosts();
	        for (NetDNSHost _host : (ArrayList<NetDNSHost>) _hosts)
	        {
	        	newZone.addAlias(new NetDNSAlias(_host.getHostName(), _host.getHostName()));
	        }
	        
	        removeC(newZone);

	        
	        // Remove existing A entries of these hosts
	        
	    	removeA(zone);

			// Does an A record or a AAAA record exist...
			zoneDataFile.reset();
			// There is no reset between the two searches, so the A search below continues from
			// where the AAAA search stopped.
			if (zoneDataFile.hasNextMatchedLine(AAAA_TEXT))
	        {
				// Reposition file at last AAAA line
				while (zoneDataFile.hasNextMatchedLine(AAAA_TEXT))
		        {
		            zoneDataFile.nextMatchedLine(AAAA_TEXT);
		        }
	        }

			// Because IN A is part of IN AAAA, this search also stops on AAAA lines, so the
			// insertion point is the last A or AAAA line at or after the AAAA position.
			if (zoneDataFile.hasNextMatchedLine(A_TEXT))
			{
				// Reposition file at last A line
				while (zoneDataFile.hasNextMatchedLine(A_TEXT))
		        {
		            zoneDataFile.nextMatchedLine(A_TEXT);
		        }

		        ArrayList _hosts1 = zone.getHosts();
		        for (NetDNSHost _host : (ArrayList<NetDNSHost>) _hosts1)
		        {
		            String temp1 = _host.getHostName() + A_RR + _host.getHostAddress();

		            netLogger.info(temp1, CLASS, "insertA");
		            zoneDataFile.insertAfterCurrentLine(temp1);
		        }
			}
			else
				addA(zone);
    }

    /**
     * Deletes each host's A lines and collects what was deleted into a scratch zone, then has
     * removeReverseZoneEntries drop the matching PTR lines. Matching is by substring, so a line is
     * deleted when it contains the host name and IN A but not IN AAAA.
     */
    protected void removeA(NetDNSZone zone) throws ConfigFileException
    {
        NetDNSZone newZone = new NetDNSZone();

        // Loop through the list of hosts associated with this zone and remove their A records
        ArrayList _hosts = zone.getHosts();

        for (int i = 0; i < _hosts.size(); i++)
        {
        	// Reposition file at beginning
            zoneDataFile.reset();
            String hostName = ((NetDNSHost)_hosts.get(i)).getHostName();
            while (zoneDataFile.hasNextMatchedLine(hostName))
            {
                String temp1 = zoneDataFile.nextMatchedLine(hostName);
                // AAAA lines are kept here, since they also contain IN A and would otherwise be
                // deleted.
                if (!temp1.contains(AAAA_TEXT))
                {                	
                	if (temp1.contains(A_TEXT))
                	{
	                	netLogger.info(temp1, CLASS, "removeA");
		                zoneDataFile.deleteCurrentLine();
		                
		                // Remember A records; they must be removed from the associated PTR records...
		                
		                String[] entry = temp1.split("\\s+");
		                newZone.addHost(new NetDNSHost(entry[0], entry[3], 0));
                	}
                }
            }
        }
        
        // Now remove all associated A records from the PTR file
        
        removeReverseZoneEntries(newZone);
    }

    /**
     * Drops from the zone's own alias list any alias whose name equals an A or AAAA owner already
     * in the bound zone, so the caller's list changes. It then appends one CNAME line per
     * remaining alias. The hosts come from getHosts on the zoneName field, that is the zone last
     * bound by setZoneDataFile, not from the argument's name.
     */
    protected void addC(NetDNSZone zone)
    {
    	
        // Ignore aliases that conflict with an existing A record
    	
    	for (NetDNSHost hostent : getHosts(zoneName, "255.255.255.0"))
        {
    		Iterator it = zone.getAliases().iterator();
	    	while (it.hasNext())
	    	{
	        	NetDNSAlias alias = (NetDNSAlias) it.next();
	            if (alias.getAliasName().equals(hostent.getHostName()))
	            {
	            	netLogger.trace("Ignore alias " + alias.getAliasName() +
	            	" that conflicts with A record.", CLASS, "removeA");
	            	it.remove();
	            }
	        }
        }
    	
        ArrayList _aliases = zone.getAliases();

        for (int i = 0; i < _aliases.size(); i++)
        {
            String temp1 = ((NetDNSAlias)_aliases.get(i)).getAliasName() + CNAME_RR +
            	((NetDNSAlias)_aliases.get(i)).getCanonicalName();
            netLogger.info(temp1, CLASS, "addC"); 
            zoneDataFile.addLineAtEnd(temp1);
        }
    }


    /**
     * Applies the same A-record conflict filter as addC, then deletes any existing CNAME lines of
     * these aliases. The new lines go after the last CNAME line, or are appended through addC,
     * which filters the list a second time.
     */
    protected void insertC(NetDNSZone zone)
    {
        // Ignore aliases that conflict with an existing A record
    	
    	for (NetDNSHost hostent : getHosts(zoneName, "255.255.255.0"))
        {
    		Iterator it = zone.getAliases().iterator();
	    	while (it.hasNext())
	    	{
	        	NetDNSAlias alias = (NetDNSAlias) it.next();
	            if (alias.getAliasName().equals(hostent.getHostName()))
	            {
	            	netLogger.trace("Ignore alias " + alias.getAliasName() +
	            	" that conflicts with A record.", CLASS, "insertC");
	            	it.remove();
	            }
	        }
        }
    	
        // Remove all existing entries of these aliases first...
	    removeC(zone);

        zoneDataFile.reset();
        if (zoneDataFile.hasNextMatchedLine(CNAME_TEXT))
        {
	        // Reposition file at last CNAME line
	        while(zoneDataFile.hasNextMatchedLine(CNAME_TEXT))
	        {
	            zoneDataFile.nextMatchedLine(CNAME_TEXT);
	        }

	        ArrayList _aliases = zone.getAliases();
	        for (NetDNSAlias _alias : (ArrayList<NetDNSAlias>) _aliases)
	        {
	            String temp1 = _alias.getAliasName() + CNAME_RR + _alias.getCanonicalName();

	            netLogger.info(temp1, CLASS, "insertC");
	            zoneDataFile.insertAfterCurrentLine(temp1);
	        }
        }
        else
        	addC(zone);
    }

    /**
     * For each alias, deletes lines that start with the alias name and contain IN CNAME, and after
     * each deletion removes the alias's expires record. That cleanup puts a single expires record
     * on the zone, calls removeExpires and then replaces the zone's expires list with a new empty
     * one. Any expires records the caller had placed on the zone are therefore gone afterwards.
     */
    protected void removeC(NetDNSZone zone)
    {
    	// Loop through the list of aliases associated with this zone and remove their CNAME records
        ArrayList _aliases = zone.getAliases();

        for (int i = 0; i < _aliases.size(); i++)
        {
        	// Reposition file at beginning
            zoneDataFile.reset();
            String aliasName = ((NetDNSAlias)_aliases.get(i)).getAliasName();
            while(zoneDataFile.hasNextMatchedLine(aliasName))
            {
                String temp1 = zoneDataFile.nextMatchedLine(aliasName);
                // Requiring the line to start with the alias name keeps lines where the alias
                // appears only as data, such as another CNAME pointing at it.
                if (temp1.startsWith( ((NetDNSAlias)_aliases.get(i)).getAliasName() ) && temp1.contains(CNAME_TEXT))
                {
                	netLogger.info(temp1, CLASS, "removeC");
	                zoneDataFile.deleteCurrentLine();
	                
	                // Remove associated expires entry
	                NetDNSExpires expires = new NetDNSExpires();
	                expires.setExpiringRRName( ((NetDNSAlias)_aliases.get(i)).getAliasName() );
                    zone.addExpiresRecords(expires);
                    
	                // false keeps the expiring record itself, so only the expires PTR line is
	                // removed; the CNAME was already deleted above.
	                removeExpires(zone, false);
	                zone.setExpiresRecords(new ArrayList<NetDNSExpires>());
                }
            }
        }
    }

    /**
     * Each expires record becomes a PTR line placed right after the first line that starts with
     * the expiring record's name. Old expires lines are removed first, so repeated calls do not
     * stack them. Short name s, zone z and time t give "s._bbp-expires._udp.z\tIN PTR\tt".
     */
    protected void insertExpires(NetDNSZone zone)
    {
    	// Remove existing records
	    removeExpires(zone, false);
	    ArrayList<NetDNSExpires> _expires = zone.getExpiresRecords();

        for (NetDNSExpires expires : _expires)
        {
            zoneDataFile.reset();
            boolean found = false;

            while (zoneDataFile.hasNextLine())
            {
            	String temp1 = zoneDataFile.nextLine();
                // Lines are not trimmed here, so an expiring record written with leading
                // whitespace is not found.
                if (temp1.startsWith(expires.getExpiringRRName()))
                {
                	found = true;
		            temp1 = expires.getShortName() + "." + "_bbp-expires._udp" +
		            "." + expires.getZoneName() + 
		            PTR_RR + expires.getExpirationTime();
		            netLogger.info(temp1, CLASS, "insertExpires");
		            zoneDataFile.insertAfterCurrentLine(temp1);
                	break;
                }
            }
            
            // A missing expiring record stops the whole call with IllegalStateException; expires
            // lines already inserted for earlier records stay in the unsaved file.
            if (!found)
            {
            	throw new IllegalStateException("Expiring record with matching RR name not found: " +
            			expires.getExpiringRRName());
            }
        }
    }

    /**
     * For each expires record, deletes every line that, after trimming, starts with its short name
     * plus "._bbp-expires._udp". When removeExpiring is true it also deletes lines starting with
     * the expiring record's name. If such a line is a _bbp-aliaszone record, the alias zone it
     * names is deleted through NetDNSServices.
     */
    protected void removeExpires(NetDNSZone zone, boolean removeExpiring)
    {
    	// Loop through the list of expiry entries associated with this zone and remove their association with PTR
    	// record (as well as the resource record that is expiring...
        ArrayList<NetDNSExpires> _expires = zone.getExpiresRecords();

        for (NetDNSExpires expires : _expires)
        {
        	// Reposition file at beginning
            zoneDataFile.reset();
            while(zoneDataFile.hasNextLine())
            {
                String temp1 = zoneDataFile.nextLine().trim();
                if (temp1.startsWith(expires.getShortName() + "." + "_bbp-expires._udp"))
                {
                	netLogger.info(temp1, CLASS, "removeExpires");
                	zoneDataFile.deleteCurrentLine();
                }
                else
                {                    
                    if (removeExpiring && temp1.startsWith(expires.getExpiringRRName()))
                    {
                    	netLogger.info(temp1, CLASS, "removeExpires");
                        zoneDataFile.deleteCurrentLine();
                        
                        // If this is the entry removing an alias zone association, then we must
                        // remove the corresponding alias zone definition
                        
                        if (temp1.startsWith("_bbp-aliaszone"))
                        {
                        	// A limit of 4 keeps everything after the type as one field:
                        	// "_bbp-aliaszone.example.com.\tIN PTR\talias.example." gives the
                        	// alias zone name "alias.example." in field 3.
                        	String[] entry = temp1.split("\\s+", 4);
                        	NetDNSZone zoneToDelete = new NetDNSZone(entry[3]);
                        	NetDNSServices _nds = NetDNSServices.getPlatform();
                        	
                        	// ... open if necessary
                        	boolean alreadyOpen = _nds.isOpen();
                        	// The service configuration is opened for writing, saved and unlocked
                        	// here only when it was not already open, so a caller that already
                        	// holds it open keeps control of saving.
                        	if (!alreadyOpen)
                        		_nds.openWrite();
                        	try
                        	{
                        		_nds.deleteZone(zoneToDelete);

                            	// ... save if necessary
                            	if (!alreadyOpen)
                            		_nds.save();
                        		// Clearing the reference after the save keeps the finally block
                        		// from unlocking; the unlock there runs only when the delete or
                        		// the save did not finish. A ConfigFileException is logged and not
                        		// rethrown, so removal of the remaining lines goes on.
                        		_nds = null;
                        	}
		                    catch (ConfigFileException e)
		                    {
		                    	netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "removeExpires", e);
		                    }
                        	finally
                        	{
                        		// ... close if necessary
                            	if (!alreadyOpen && _nds != null)
                            		_nds.unlock();
                        	}
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends a PTR line for each host whose reverse zone name equals reverseZoneName; hosts of
     * other reverse zones are skipped.
     */
    protected void addPTR(NetDNSZone zone, String reverseZoneName)
    {
        ArrayList _hosts = zone.getHosts();

        for (NetDNSHost host  : (ArrayList<NetDNSHost>) _hosts)
        {
        	String ip = host.getHostAddress();
        	
        	if (host.getReverseZoneName().equals(reverseZoneName))
        	{
				String[] temp_split = ip.split("\\D");
				// The assert runs only when the JVM has assertions enabled; otherwise an address
				// with a different number of parts is still reversed and written.
				assert (temp_split.length == 4);
				StringBuffer value = new StringBuffer();
				for (int k=temp_split.length-1; k>=0; k--)
				{
					value.append(temp_split[k]);
					value.append('.');
				}
			
	            String temp1 = value + PTR_AZONE + PTR_RR + host.getHostName();
	            netLogger.info(temp1, CLASS, "addPTR"); 
	            reverseZoneDataFile.addLineAtEnd(temp1);
        	}
        }
    }

    /**
     * Deletes the PTR lines of all the zone's hosts in this reverse file first. It then inserts
     * PTR lines for the hosts belonging to this reverse zone after the last PTR line, or appends
     * them when none remains.
     */
    protected void updatePTR(NetDNSZone zone, String reverseZoneName)
    {
    	// Delete existing... any PTR record...
    	removePTR(zone, reverseZoneName);

        reverseZoneDataFile.reset();
		if (reverseZoneDataFile.hasNextMatchedLine(PTR_TEXT))
		{
			// Reposition file at last PTR line
			while (reverseZoneDataFile.hasNextMatchedLine(PTR_TEXT))
	        {
	            reverseZoneDataFile.nextMatchedLine(PTR_TEXT);
	        }

	        ArrayList _hosts = zone.getHosts();
	        for (NetDNSHost host : (ArrayList<NetDNSHost>) _hosts)
	        {
	        	String ip = host.getHostAddress();
	        	if (host.getReverseZoneName().equals(reverseZoneName))
	        	{
					String[] temp_split = ip.split("\\D");
					assert (temp_split.length == 4);
					StringBuffer value = new StringBuffer();
					for (int k=temp_split.length-1; k>=0; k--)
					{
						value.append(temp_split[k]);
						value.append('.');
					}

		            String temp1 = value + PTR_AZONE + PTR_RR + host.getHostName();
		            netLogger.info(temp1, CLASS, "updatePTR"); 
		            reverseZoneDataFile.insertAfterCurrentLine(temp1);
	        	}
	        }
		}
		else
			addPTR(zone, reverseZoneName);
    }

    /**
     * Every host is looked up, not only those of reverseZoneName, and a host with no PTR line here
     * is only traced. The match string is the reversed address plus "in-addr.arpa. ", including
     * its trailing space, so a line must carry that exact spacing to be found.
     */
    protected void removePTR(NetDNSZone zone, String reverseZoneName)
    {
    	// Loop through the list of hosts associated with this zone and remove their association with PTR record
        ArrayList _hosts = zone.getHosts();

        for (NetDNSHost host : (ArrayList<NetDNSHost>) _hosts)
        {
        	// Reposition file at beginning
            reverseZoneDataFile.reset();
			String[] temp_split = host.getHostAddress().split("\\D");
			assert (temp_split.length == 4);
			StringBuffer value = new StringBuffer();
			for (int k=temp_split.length-1; k>=0; k--)
			{
				value.append(temp_split[k]);
				value.append('.');
			}

			boolean foundLine = false;
			String matchLine = value + PTR_AZONE;
           	while (reverseZoneDataFile.hasNextMatchedLine(matchLine))
            {
                String temp1 = reverseZoneDataFile.nextMatchedLine(matchLine);
                if (temp1.contains(PTR_TEXT))
                {
                	netLogger.info(temp1, CLASS, "removePTR"); 
                	reverseZoneDataFile.deleteCurrentLine();
                	foundLine = true;
                }
            }   	
           	
           	if (!foundLine)
               	netLogger.trace("No match " + matchLine + " found!", CLASS, "removePTR");
        }
    }

    
    /**
     * Strict form: any A, NS or PTR name or data that cannot be qualified stops the caller with
     * IllegalStateException instead of being repaired.
     */
    private void validateZone(ConfigTextFile zoneFile) throws ConfigFileException
    {
    	validateZone(zoneFile,true,false);
    }
    
    /**
     * Scans each non-comment, non-blank line, remembering the latest $ORIGIN value, and checks A,
     * NS and PTR records. With updateEntry true a bad line throws through throwException. With it
     * false the line is logged and handed to checkZoneRecord, which rewrites it only when
     * updateAllowed is true.
     */
    private void validateZone(ConfigTextFile zoneFile,boolean updateEntry,boolean updateAllowed) throws ConfigFileException
    {
    	String origin = null;
    	
    	zoneFile.reset();
    	
    	while (zoneFile.hasNextLine())
    	{
    		String line = zoneFile.nextLine();
    		if (!zoneFile.isCurrentLineComment() && !line.trim().equals(""))
    		{
    			String[] entry = line.split("\\s+");
    			
    			// Retrieve origin so that we can do conversions to fully-qualified names, if necessary...
    			if (entry[0].equalsIgnoreCase("$ORIGIN"))
    			{
    				// A bare $ORIGIN with no value leaves the previous origin in place.
    				if (entry.length > 1)
    					origin = entry[1];
    			}
    			
    			// Must end with a period...
    			if ((line.matches(".+\\s+A\\s+.+") || 
    					line.matches(".+\\s+a\\s+.+") || 
    					line.matches(".+\\s+NS\\s+.+") || 
    					line.matches(".+\\s+ns\\s+.+") ||
    					line.matches(".+\\s+PTR\\s+.+") ||
    					line.matches(".+\\s+ptr\\s+.+")))
    			{
    				if (entry.length == 4)
    				{
	    				
	    				if (entry[1].trim().equals("IN"))
	    				{
				    		String type = entry[2].trim();
		    				
				    		if (type.equals("A") || type.equals("PTR") ||
		    						type.equals("NS"))
				    		{
				    			String name = entry[0].trim();
				    			String ptr = entry[3].trim();
				    			String fqptr = null;
				    			
			    				// A relative owner is an error only while no $ORIGIN has been
			    				// seen; otherwise the name is qualified in this local variable
			    				// only, and the file line is not rewritten.
			    				if (name.endsWith(".") == false)
			    				{
			    					if (origin == null)
			    					{
			    	    				if (updateEntry)
			    	    					throwException(line);
			    	    				else
			    	    				{
			    	    					netLogger.warning("Name does not end with period. Line is " + line);
			    	    					// NS lines are only logged in this branch; A and PTR
			    	    					// lines go on to checkZoneRecord.
			    	    					if (type.equals("A") || type.equals("PTR"))
			    	    					{
			    	    						checkZoneRecord(zoneFile,line,updateAllowed);
			    	    					}
			    	    				}
			    					}
			    					else
			    					{
			    						if (name.equals(""))
			    							name = origin;
			    						else
			    							name = name + "." + origin;
			    					}
				    			}
			    				
			    				// Data must be fully qualified, IP address or end with a period...
				    			
				    			if (type.equals("A"))
				    			{
				    				String[] ip = ptr.split("\\D");
				    				
				    				if (ip.length != 4)
				    				{
					    				if (updateEntry)				    					
				    						throwException(line);
				    	    			else
				    	    			{
				    	    				netLogger.warning("data not made up of 4 octets. Line is " + line);
				    	    				 checkZoneRecord(zoneFile,line,updateAllowed);
				    	    			}
				    				}
				    			}
				    			else if ((type.equals("PTR") || type.equals("NS")) && !name.contains("_bbp-expires._udp") && 
			    					ptr.endsWith(".") == false)
				    			{
				    				// Expires PTR lines are exempt from this check, since their
				    				// data is the expiration time written by insertExpires, not a
				    				// name.
				    				if (origin == null)
				    				{
			    	    				if (updateEntry)
			    	    					throwException(line);
			    	    				else
			    	    				{
			    	    					netLogger.warning("PTR or NS record does not contain expires type and data does not end with period. Line is " + line);
			    	    					if (type.equals("PTR"))
			    	    					 checkZoneRecord(zoneFile,line,updateAllowed);
			    	    				}   
			    	    			}
				    				else
				    				{
				    					if (ptr.equals(""))
				    						fqptr = origin;
				    					else
				    						fqptr = ptr + "." + origin;
				    				}
				    			}
				    				
				    				
				    		}
	    				}
	    			}
    				else if (entry.length==3)
    				{
    					checkZoneRecord(zoneFile,line,updateAllowed);
    				}
	    		}
    		}
    	}  		
    	// Leaves the cursor at the top for the next caller.
    	zoneFile.reset();
    }
    
    /**
     * When repairEntry is set, fixes the current line: a three-field A or PTR line becomes
     * "<owner>\tIN <type>\t<data>", validateName then fixes the owner, and a line with IN and the
     * type apart is rejoined. Each repair is saved at once, in the middle of the validation scan.
     */
    private void checkZoneRecord(ConfigTextFile zoneFile, String line, boolean repairEntry)
    {
    	String method = "checkZoneRecord";
    	String sLine = line;
    	String[] sArray = sLine.split("\\s+");
    	String name = sArray[0].trim(); // this is zone header 
    	String type = new String();
    	String ip = new String();
    	
    	if (sArray.length == 3)
    	{
    		type = sArray[1].trim();
        	ip = sArray[2].trim();
    	
        	if(type.equals("A") || type.equals("PTR"))
        	{
        		if(repairEntry)
        		{
        			String leaderTemp = "\tIN ";
        			String newLine = name + leaderTemp + type + "\t" + ip;
        			zoneFile.replaceCurrentLine(newLine);
        			this.saveConfigFile(zoneFile);
        			sLine = zoneFile.readCurrentLine();
        		}
        	}
    	}
    	sArray = sLine.split("\\s+");
    	name = sArray[0].trim();
    	type = sArray[1].trim();
    	ip = sArray[2].trim();
    	// validateName may rewrite the owner, so the current line is read again after it.
    	this.validateName(zoneFile,sLine,name,repairEntry);
    	String newLine = zoneFile.readCurrentLine(); 
    	sArray = newLine.split("\\s+");
    	String fname = sArray[0].trim();
    	String ftype = sArray[1].trim();
    	String fip = sArray[2].trim();
    	
    	if (ftype.equals("IN") && newLine.indexOf(ftype + " " + fip) == -1)
    	{
    		if(repairEntry)
    		{
    			String newerLine = fname + "\t" + ftype + " " + fip + "\t" + sArray[3];
    			zoneFile.replaceCurrentLine(newerLine);
    			this.saveConfigFile(zoneFile);
    			zoneFile.readCurrentLine();
    		}
    		else
    			netLogger.trace("DNS record " + newLine + " not of correct form unable to update ", CLASS, method);
    	}
    }

    /**
     * Makes the owner name absolute. It first appends a missing trailing period, then, if the
     * owner does not contain the bound zone name, appends the zone name, or "in-addr.arpa. " for a
     * reverse owner. Each repair is saved at once; without repairEntry the problems are only
     * traced.
     */
    private void validateName(ConfigTextFile zoneFile, String line,
			String name, boolean repairEntry) {
		final String method = "validateName";
		String reverse = "in-addr.arpa. ";
		if(name.charAt(name.length()-1) != '.')
		{
			netLogger.trace("zone file does not end with . add it " + name,
					CLASS, method);
			if (repairEntry)
			{
				String newName = name + ".";
				zoneFile.replaceInCurrentLine(name, newName);
				this.saveConfigFile(zoneFile);
			}
			else
				netLogger.trace(name
						+ "does not end with a period but update access is not allowed",
						CLASS, method);
		}
		String currentLine = zoneFile.readCurrentLine();
		String[] sArray = currentLine.split("\\s+");
		String ownerName = sArray[0].trim();
		String classType = sArray[1].trim();
		String recordType = sArray[2].trim();

		// The test is containment, not suffix, so an owner that holds the zone name anywhere
		// passes.
		if (ownerName.indexOf(zoneName) == -1) 
		{
			if(repairEntry){
				String newLine;
				// A PTR owner with four dot-separated parts is taken as a reversed address.
				// "3.2.1.10." becomes "3.2.1.10.in-addr.arpa. " followed by a tab, the class, a
				// space, the type, a tab and the data.
				if(recordType.equalsIgnoreCase("PTR") && (ownerName.split("\\.").length == 4)){ //if we are dealing with an update to a reverse zone file
						newLine = ownerName + reverse;
						zoneFile.replaceCurrentLine(newLine + "\t" + classType + " " + recordType + "\t"
							+ sArray[3]);
						this.saveConfigFile(zoneFile);
						return;
					}
				else if(zoneName.endsWith(".")){
					newLine = ownerName + zoneName;
					zoneFile.replaceCurrentLine(newLine + "\t" + classType + " " + recordType + "\t" + sArray[3]);
				}
				else{
				newLine = ownerName + zoneName + ".";
				zoneFile.replaceCurrentLine(newLine + "\t" + classType + " " + recordType + "\t" + sArray[3]);
				}
				this.saveConfigFile(zoneFile);
			}else
			netLogger.trace(ownerName + "does not end with " + zoneName + " but update access is not allowed",
					CLASS, method);
		}
		
	}

	/**
	 * Calls save(true) on the file and turns any exception into a warning naming zoneFileName, so
	 * a repair that cannot be saved does not stop the validation scan.
	 */
	private void saveConfigFile(ConfigTextFile zoneFile)
    {
    	String method = "saveConfigFile";
       	try
    	{
    		zoneFile.save(true);
    	}
	    catch (Exception e)
	    {
	    	netLogger.warning("Unable to save the config file for " + this.zoneFileName + " due to " + e.toString(), CLASS, method);
	    }
    }
    
    /**
     * Logs the offending line and throws an unchecked IllegalStateException, which passes out of
     * validateZone and its callers despite their ConfigFileException signatures.
     */
    private static void throwException(String line)
    {
    	netLogger.trace("Validating: " + line, CLASS, "throwException");
		throw new IllegalStateException("Invalid zone record: " + line);
    }

    /**
     * Removes CNAME lines whose target no longer exists in any forward master zone. All lines of
     * those zones are first read into one list, then the list is scanned repeatedly. A CNAME is
     * dangling when no line starts with its target and holds A, AAAA or CNAME. Each removal
     * restarts the scan, since a CNAME pointing at the removed alias may now be dangling too.
     */
    public void removeDanglingC() throws ConfigFileException
    {
    	ArrayList<String> _records = new ArrayList<String>();
    	
    	for (NetDNSZone _zone : NetDNSZoneDataFile.getAllMasterZones())
        {
    		// Reverse zones do not have C(NAME) records
    		if (_zone.isForwardZone())
    		{
		    	// Retrieve all zone records
	        	setZoneDataFile(_zone, false);
			    // The lines of all zones go into one list, so a target in one zone satisfies a
			    // CNAME in another.
			    while (zoneDataFile.hasNextLine())
			    {
			    	_records.add(zoneDataFile.nextLine());
			    }
			    // Read-only files are unlocked right after reading; nothing here is saved.
			    zoneDataFile.unlock();
    		}
        }
    	boolean loopAgain = false;
	    do
	    {
	    	// repeat until no more changes are being made
	    	loopAgain = false;
	    	Iterator itr = _records.iterator();
			while (itr.hasNext())
			{
				boolean doLoop = false;
		    	String record = (String) itr.next();

				if (record.contains(CNAME_TEXT))
				{
					String[] entry = record.split("\\s+");
					String alias = entry[0];
					// Assumes the four-field form owner, IN, CNAME, target, as getAliases also
					// does.
					String canonical_name = entry[3];
					
					// Find its A, AAAA or C entry
					
					// Assume it is dangling and iterate through the list of host records...
					doLoop = true;
					
	    			for (String record2 : _records)
	    			{
	    				if (record2.startsWith(canonical_name))
	    				{
	    					if (record2.contains(A_TEXT) || record2.contains(AAAA_TEXT) ||
	    							record2.contains(CNAME_TEXT))
	    					{
	    						// Definitely a match
	    						doLoop = false;
	    						break;
	    					}
	    				}
	    			}
	    			
	    			// Break out and remove dangling CNAME record as this may cause another CNAME record
	    			// to become a candidate for removal
	    			if (doLoop)
	    			{
	    				// If this is the case, then remove it now;
	    				NetDNSZone deletedZone = new NetDNSZone();
	    				// The zone is the text after the alias's first period, so
	    				// "old.example.com." belongs to "example.com.". Binding it with a write
	    				// lock also reloads aliasZone for the sync below.
	    				deletedZone.setZoneName(alias.substring(alias.indexOf('.') + 1));
	    				setZoneDataFile(deletedZone, true);
	    				
	            		try
	            		{
	            			netLogger.trace("Remove dangling CNAME: " + record, CLASS, "removeDanglingC");
	    					// The record leaves the in-memory list before the file changes, so
	    					// later passes see it as gone even if the save fails.
	    					itr.remove();
	    					deletedZone.addAlias(new NetDNSAlias(alias, canonical_name));
		            	    removeC(deletedZone);
		            	    validateZone(zoneDataFile);
		                    save(zoneDataFile);
		            	    zoneDataFile = null;
		            	    
		                    // If this is an alias zone, then synchronize with its master
		                    
		                    if (aliasZone != null)
		                    {
		                		syncAliasZone(aliasZone, deletedZone);
		                    }
	            		}
	            		finally
	            		{
	            			if (zoneDataFile != null)
	            				zoneDataFile.unlock();
	            		}
		        	    
		        	    // The iterator has been changed, so the inner loop stops here and the
		        	    // do-while starts a new pass.
		        	    break;
	    			}
				}
				
				if (doLoop)
				{
					loopAgain = true;
					break;
				}
			}
	    } while (loopAgain == true);
	}

    /**
     * Helper method to determine if a zone file exists, or not...
     * 
     */
    public boolean zoneExists(NetDNSZone zone)
    {
        // Builds the expected file path from the zone's dynamic flag and type without opening
        // anything; master zone "example.com." maps to zoneDirectoryMaster + "example.com" +
        // zoneFileSuffix.
        String temp_string = zone.getZoneName().trim();
        if (temp_string.endsWith(".") == true)
        {
            temp_string = temp_string.substring(0, temp_string.length() - 1);
        }

        File zoneFile;
        if (zone.isDynamicUpdatesAllowed() == true)
        	zoneFile = new File(zoneDirectoryDynamic + temp_string + zoneFileSuffix);
        else
        {
	        if (zone.getZoneType() == NetDNSZone.ZoneType.master)
	        	zoneFile = new File(zoneDirectoryMaster + temp_string + zoneFileSuffix);
	        else
	        	zoneFile = new File(zoneDirectorySlave + temp_string + zoneFileSuffix);
        }
        return zoneFile.exists();
    }
    
    /**
     * Helper method to determine if a zone exists, or not, and where...
     * 
     * @param <code>String</code> host and domain name
     * @return <code>String</code> the directory containing the zone file, or null
     */
    public String zoneExists(String hostName)
    {
        String temp_string = hostName;
        if (temp_string.endsWith(".") == true)
        {
            temp_string = temp_string.substring(0, temp_string.length() - 1);
        }

        String zoneFileDir = null;

        // Directories are tried in the order dynamic, master, slave, and the first one holding the
        // file wins. "example.com." returns zoneDirectoryMaster when only the master file exists,
        // and null when none does.
        if ((new File(zoneDirectoryDynamic + temp_string + zoneFileSuffix)).exists())
        	zoneFileDir = zoneDirectoryDynamic;
        else
        {
	        if ((new File(zoneDirectoryMaster + temp_string + zoneFileSuffix)).exists())
	        	zoneFileDir = zoneDirectoryMaster;
	        else if ((new File(zoneDirectorySlave + temp_string + zoneFileSuffix)).exists())
	        	zoneFileDir = zoneDirectorySlave;
        }
        return zoneFileDir;
    }
    
    /**
     * Renames a master zone's file and rewrites the old zone name to the new one on every line
     * that contains it. First, if the new name is the alias zone of some master zone, that alias
     * zone is deleted so the name is free. Returns false, with no further change, when the target
     * file exists or the rename fails. Both paths are built in the master directory whatever the
     * zone type.
     */
    public boolean renameZone(NetDNSZone oldZone, NetDNSZone newZone) throws ConfigFileException
    {
    	File oldZoneFile = new File(zoneDirectoryMaster + oldZone.getZoneNameNoPeriod() + zoneFileSuffix);
    	File newZoneFile = new File(zoneDirectoryMaster + newZone.getZoneNameNoPeriod() + zoneFileSuffix);
    	
    	// If the new zone name is an alias zone of an existing master zone, delete that alias zone first
    	for (NetDNSZone z : NetDNSZoneDataFile.getAllMasterZones())
    	{
    		// Read-only binding is used only to learn each zone's aliasZone.
    		setZoneDataFile(z, false);
    		try
    		{
    			// The comparison is exact string equality, so the trailing periods of the two
    			// names must match.
    			if (aliasZone == null || !newZone.getZoneName().equals(aliasZone.getZoneName()))
    				continue;
    			netLogger.trace(newZoneFile + " is an alias zone of " + z.getZoneName(), CLASS, "renameZone");
    			// The file is unlocked and the reference cleared before deleteZone, which binds
    			// zones itself.
    			zoneDataFile.unlock();
    			zoneDataFile = null;
    			deleteZone(aliasZone);
    		}
    		finally
    		{
    			if (zoneDataFile != null)
    				zoneDataFile.unlock();
    		}
    		// Reached only by the first zone whose alias zone matched, since non-matching zones
    		// leave through continue.
    		break;
    	}
    	
    	if (newZoneFile.exists())
    	{
    		netLogger.trace("New zone file " + newZoneFile + " already exists,", CLASS, "renameZone");
    		return false;
    	}
    	else if (!oldZoneFile.renameTo(newZoneFile))
    	{
    		netLogger.trace("Unable to rename " + oldZoneFile + " to " + newZoneFile, CLASS, "renameZone");
    		return false;
    	}
    	
    	setZoneDataFile(newZone, true);
        
        try
        {
        	while (zoneDataFile.hasNextLine())
        	{
        		String line = zoneDataFile.nextLine();
        		if (line.contains(oldZone.getZoneName()))
        		{
    	    		zoneDataFile.replaceInCurrentLine(oldZone.getZoneName(), newZone.getZoneName());
    	    		netLogger.info(zoneDataFile.readCurrentLine(), CLASS, "renameZone");
        		}
        	}
        	
        	// Strict validation runs before the save, so a line that is still relative after the
        	// rename throws and the renamed file is not saved.
        	validateZone(zoneDataFile);
            save(zoneDataFile);
            zoneDataFile = null;
        }
        finally
        {
        	if (zoneDataFile != null)
        		zoneDataFile.unlock();
        }
        
        // If this is an alias zone, then maintain an alias->canonical name mapping
        
        if (aliasZone != null)
        {
            // aliasZone was set by binding newZone, so the alias zone gets entries pointing at the
            // renamed zone.
            syncAliasZone(aliasZone, newZone);
        }
        
        return true;
    }    
	
    /**
     * Delete a zone file.
     * 
     * @param <code>NetDNSZone</code> zone object of zone file to delete
     * @return <code>boolean</code> true if deleted successfully
     */
    private boolean deleteZoneFile(NetDNSZone zone)
    {
        String temp_string = zone.getZoneName().trim();
        if (temp_string.endsWith(".") == true)
        {
            temp_string = temp_string.substring(0, temp_string.length() - 1);
        }

        File zoneFile;
        
        if (zone.isDynamicUpdatesAllowed() == true)
        	zoneFile = new File(zoneDirectoryDynamic + temp_string + zoneFileSuffix);
        else
        {
	        if (zone.getZoneType() == NetDNSZone.ZoneType.master)
	        	zoneFile = new File(zoneDirectoryMaster + temp_string + zoneFileSuffix);
	        else
	        	zoneFile = new File(zoneDirectorySlave + temp_string + zoneFileSuffix);
        }
        // A missing file gives false rather than an error.
        if (zoneFile.exists())
        	return zoneFile.delete();
        else
        	return false;
    }

    /**
     * Deletes the zone's own alias zone first by calling itself, strips _bbp-aliaszone statements
     * naming this zone from every other master zone, then deletes the file. Returns whether the
     * file was deleted; a ConfigFileException on the way becomes an IllegalStateException.
     */
    public boolean deleteZone(NetDNSZone zone)
    {
    	netLogger.trace("Deleting zone " + zone.getZoneName(), CLASS, "deleteZone");

        try
        {
        	// Read-only binding only serves to learn aliasZone; the file is unlocked on both
        	// branches before anything else is opened.
        	setZoneDataFile(zone, false);
        	
            if (aliasZone != null)
            {
            	zoneDataFile.unlock();
            	deleteZone(aliasZone);
            }
            else
            	zoneDataFile.unlock();

            // Remove the alias zone statements of the other master zones that refer to this zone
            ArrayList<NetDNSZone> _zones = getAllMasterZones();

	        // Every other master zone is bound with a write lock by removeAliasZoneStatement,
	        // which runs the repairing validation on it even when it holds no alias statement.
	        for (NetDNSZone _zone : _zones)
	        {
                if (_zone.getZoneName().equals(zone.getZoneName()) == false)
                {
                    removeAliasZoneStatement(zone, _zone);
                }
            }
        }
        catch (ConfigFileException e)
        {
        	// Unexpected error...
        	throw new IllegalStateException(e);
        }

		return deleteZoneFile(zone);
    }

    /**
     * Remove all zones.
     */
    public void cleanZones()
    {
        // Delete all files within the zone directories

		File sdir = new File(zoneDirectoryMaster);
		// Deletes each entry listed directly in the master, slave and dynamic directories. A
		// directory that cannot be listed yields null and is skipped, and the results of the
		// delete calls are not checked.
		File[] files = sdir.listFiles();
		if (files != null)
		{
			for (File file : files)
				file.delete();
		}

		sdir = new File(zoneDirectorySlave);
		files = sdir.listFiles();
		if (files != null)
		{
			for (File file : files)
				file.delete();
		}

		sdir = new File(zoneDirectoryDynamic);
		files = sdir.listFiles();
		if (files != null)
		{
			for (File file : files)
				file.delete();
		}
    }

    /**
     * Writes a complete file into zoneDataFile, which must already be open, as setZoneDataFile
     * ensures before calling this, in the order $TTL, $ORIGIN, SOA, NS, MX, A, CNAME, SRV. It then
     * validates strictly, saves, and adds the hosts' PTR lines to their reverse zones.
     */
    public void createDNSZoneDataFile(NetDNSZone zone) throws ConfigFileException
    {
        try
        {
        	String dnsDomain = zone.getZoneName();
        	addTTL(zone, zoneDataFile);
        	addOrigin(dnsDomain, zoneDataFile);
        	addSOA(zone, dnsDomain, zoneDataFile);
	        addNS(dnsDomain, zoneDataFile);
	        addMX(zone);
	        addA(zone);
	        addC(zone);
	        addSRV(zone);
	        validateZone(zoneDataFile);
            save(zoneDataFile);
            zoneDataFile = null;
        }
        finally
        {
        	if (zoneDataFile != null)
        		zoneDataFile.unlock();
        }

        // Reached only when the forward file saved without error.
        addReverseZoneEntries(zone);
    }

    /**
     * Records aliasZoneName as the alias zone of parentZoneName. Any existing _bbp-aliaszone line
     * in the parent is replaced by one pointing at the alias, an expires record is added for it
     * and the file is saved. The alias zone is then filled with CNAMEs for the parent's hosts and
     * aliases. Throws IllegalStateException when a file for the alias name already exists in any
     * zone directory.
     */
    public void createAliasZone(String aliasZoneName, String parentZoneName) throws ConfigFileException
    {
        NetDNSZone zone = new NetDNSZone();
        zone.setZoneName(parentZoneName);
        
        if (zoneExists(aliasZoneName) != null)
        {
            throw new IllegalStateException("Alias zone file " + aliasZoneName + " already exists.");
        }

        setZoneDataFile(zone, true);

        try
        {
	        // Delete existing alias zone record...
	    	zoneDataFile.reset();
		    // Every _bbp-aliaszone line is deleted, expires lines included, so a parent carries at
		    // most one alias zone statement.
		    while (zoneDataFile.hasNextMatchedLine("_bbp-aliaszone"))
		    {
		        String temp1 = zoneDataFile.nextMatchedLine("_bbp-aliaszone");
                netLogger.info(temp1, CLASS, "createAliasZone");
				zoneDataFile.deleteCurrentLine();
		    }
		    
		    // With parent name "example.com." and alias "alias.example", this gives
		    // "_bbp-aliaszone.example.com.\tIN PTR\talias.example."; the alias name is expected
		    // without its trailing period.
		    String temp1= "_bbp-aliaszone" +
		    "." + zone.getZoneName() + PTR_RR + aliasZoneName + ".";
	
		    NetDNSExpires expires = new NetDNSExpires();
		    expires.setExpiringRRName("_bbp-aliaszone",
					zone.getZoneName());
	        netLogger.info(temp1, CLASS, "createAliasZone");
	    	
		    // Alias zone record is inserted before the first PTR record
		    zoneDataFile.reset();
	    	// Placing it before the first PTR line keeps it ahead of other PTR records, and
	    	// setZoneDataFile takes the first such record as the alias zone.
	    	if (zoneDataFile.hasNextMatchedLine(PTR_TEXT))
	    	{
	    		zoneDataFile.nextMatchedLine(PTR_TEXT);
	    		zoneDataFile.insertBeforeCurrentLine(temp1);
	    	}
	    	else
	    		zoneDataFile.addLineAtEnd(temp1);
	
	        // insertExpires needs the line just written, as it throws when no line starts with the
	        // expiring record's name.
	        zone.addExpiresRecords(expires);
	        insertExpires(zone);
            validateZone(zoneDataFile);
	        save(zoneDataFile);
	        zoneDataFile = null;
        }
        finally
        {
        	if (zoneDataFile != null)
        		zoneDataFile.unlock();
        }

        // Now create master zone entries in the alias
        syncAliasZone(new NetDNSZone(aliasZoneName), zone);
    }

    /**
     * Deletes from masterZone the _bbp-aliaszone statement whose target is deletedZone, together
     * with its expires line, then validates and saves. Only the first matching statement is
     * removed, and nothing changes when the master has no alias zone.
     */
    public void removeAliasZoneStatement(NetDNSZone deletedZone, NetDNSZone masterZone) 
    	throws ConfigFileException
    {
    	// IllegalArgumentException when no directory holds the master zone's file.
    	if (zoneExists(masterZone.getZoneName()) == null)
    		throw new IllegalArgumentException("Invalid zone name: " + masterZone.getZoneName());

    	setZoneDataFile(masterZone, true);
        
    	try
    	{
	        if (aliasZone != null)
	        {
			    // Delete existing alias zone record
	        	zoneDataFile.reset();
			    while (zoneDataFile.hasNextMatchedLine("_bbp-aliaszone"))
			    {
			        String temp1 = zoneDataFile.nextMatchedLine("_bbp-aliaszone");
			        if (temp1.startsWith("_bbp-aliaszone") &&
			        		temp1.contains("_bbp-expires._udp") == false)
			        {
    			        netLogger.trace("Found: " + temp1, CLASS, "removeAliasZoneStatement");
    			        
                        String[] fields = temp1.split("\\s+", 4);
                        // Field 3 must equal the deleted zone's name exactly as NetDNSZone returns
                        // it, trailing period and all.
                        if (fields.length >= 4 && fields[3].equals(deletedZone.getZoneName()))
                        {
    			            netLogger.info(temp1, CLASS, "removeAliasStatement");
    			            zoneDataFile.deleteCurrentLine();

                            NetDNSExpires expires = new NetDNSExpires();
                            expires.setExpiringRRName(fields[0]);
    	                    masterZone.addExpiresRecords(expires);
    	                    // The expires list is set to a single record, used, then replaced with
    	                    // an empty list, so masterZone ends with no expires records.
    	                    removeExpires(masterZone, false);
    	                    masterZone.setExpiresRecords(new ArrayList<NetDNSExpires>());
	                        validateZone(zoneDataFile);
    			            save(zoneDataFile);
    			            zoneDataFile = null;
    	    			    // Returning here skips the unlock, since the file was saved and the
    	    			    // reference cleared.
    	    			    return;
                        }			        	
			        }
			    }
	        }
    	}
    	finally
    	{
    		if (zoneDataFile != null)
    			zoneDataFile.unlock();
    	}
	}
    
    public void syncAliasZone(NetDNSZone aliasZone, NetDNSZone parentZone) throws ConfigFileException
    {
    	netLogger.trace("Synchronizing alias zone " + aliasZone.getZoneName() +
    			" with parent zone " + parentZone.getZoneName(), CLASS, "syncAliasZone");
    	
    	// Equal names would make each alias point into its own zone, so they are rejected before
    	// anything is read.
    	if (aliasZone.getZoneName().equals(parentZone.getZoneName()))
    		throw new IllegalStateException("Alias and canonical zone names must be different: " +
    				aliasZone.getZoneName());
    	
    	// Only try to delete alias zone records if it actually exists
    	if (zoneExists(aliasZone))
    	{
        	// Before we synchronize records with master zone, delete any alias->canonical
        	// records that pertain to the alias zone itself
	    	for (NetDNSAlias alias : getAliases(aliasZone.getZoneName()))
	    		aliasZone.addAlias(alias);
	    	
	        setZoneDataFile(aliasZone, true);
	    	// removeZoneEntries clears all records from aliasZone when done and also runs
	    	// removeDanglingC, so the CNAMEs added below start from an empty list.
	    	removeZoneEntries(aliasZone);
    	}
    	
    	// Copy master zone entries to corresponding short name entries in the alias zone
    	for (NetDNSHost host : getHosts(parentZone.getZoneName(), "255.255.255.0"))
    		aliasZone.addAlias(new NetDNSAlias(host.getHostShortName() + "." +
        			aliasZone.getZoneName(), host.getHostName()));
    	
    	// Create alias->canonical name mappings for all alias entries in the parent
    	// zone that apply to the aliased zone itself
    	for (NetDNSAlias alias : getAliases(parentZone.getZoneName()))
    	{
    		// getAliases builds fresh alias objects, so renaming them does not touch the parent
    		// file.
    		alias.setAliasName(alias.getAliasShortName() + "." +
        			aliasZone.getZoneName());
    		alias.setCanonicalName(alias.getCanonicalShortName() + "." +
        			parentZone.getZoneName());
    		aliasZone.addAlias(alias);
    	}
    	
    	// Binding with a write lock creates the alias zone file through createDNSZoneDataFile when
    	// it does not exist yet.
    	setZoneDataFile(aliasZone, true);
    	addZoneEntries(aliasZone);
    }

    /**
     * Applies the zone's records to the already bound file in a fixed order: SOA and NS are
     * rewritten, then MX, A, CNAME, expires and SRV records are inserted for each non-empty list,
     * then strict validation and save. Afterwards PTR lines are added, the zone's record lists are
     * cleared, and if the bound zone has an alias zone it is resynchronised.
     */
    public void addZoneEntries(NetDNSZone zone) throws ConfigFileException
    {
        // Create entries in an existing zone file.
        
        try
        {
        	String dnsDomain = zone.getZoneName();
        	// The SOA is rewritten in full, so the zone object's serial and timers replace the
        	// file's.
        	updateSOA(zone, dnsDomain, zoneDataFile);
        	updateNS(dnsDomain, zoneDataFile);
	        if (zone.getMailExchangers().isEmpty() == false)
		        insertMX(zone);
	        if (zone.getHosts().isEmpty() == false)
	            insertA(zone);
	        if (zone.getAliases().isEmpty() == false)
	        	insertC(zone);
	        // Runs after the A and CNAME inserts, so expiring records added in the same call are
	        // already in the file; insertExpires throws when one is missing.
	        if (zone.getExpiresRecords().isEmpty() == false)
	        	insertExpires(zone);
	        if (zone.getServices().isEmpty() == false)
	        	insertSRV(zone);
	        validateZone(zoneDataFile);
            save(zoneDataFile);
            zoneDataFile = null;
        }
        finally
        {
        	if (zoneDataFile != null)
        		zoneDataFile.unlock();
        }
        
        addReverseZoneEntries(zone);
        // After clearing, the zone object no longer carries the records, so passing it again
        // repeats nothing.
        zone.clearAllRecords();
        
        // If this is an alias zone, then maintain an alias->canonical name mapping
        
        if (aliasZone != null)
        {
            // aliasZone was set when the caller bound the file, before this call.
            syncAliasZone(aliasZone, zone);
        }
    }

    /**
     * Rewrites the SOA, deletes the records named in each non-empty list (expires lines together
     * with their expiring records), validates strictly and saves. It then drops PTR lines and,
     * when hosts or aliases were removed, any CNAMEs left without a target. The zone's record
     * lists are cleared at the end.
     */
    public void removeZoneEntries(NetDNSZone zone) throws ConfigFileException
    {
        try
        {
        	updateSOA(zone, zone.getZoneName(), zoneDataFile);
	        if (zone.getMailExchangers().isEmpty() == false)
	        {
	        	removeMX(zone);
	        }
	
	        if (zone.getHosts().isEmpty() == false)
	        {
	        	removeA(zone);
	        }
	
	        if (zone.getAliases().isEmpty() == false)
	        {
	        	removeC(zone);
	        }
	        if (zone.getExpiresRecords().isEmpty() == false)
	        {
	        	// true also deletes each expiring record and, for a _bbp-aliaszone record, the
	        	// alias zone it names.
	        	removeExpires(zone, true);
	        }
	        
	        if (zone.getServices().isEmpty() == false)
	        	removeSRV(zone);

	        validateZone(zoneDataFile);
            save(zoneDataFile);
            zoneDataFile = null;
        }
        finally
        {
        	if (zoneDataFile != null)
        		zoneDataFile.unlock();
        }

        removeReverseZoneEntries(zone);        
        
        // If hosts or aliases are being deleted, then remove any CNAME entries
        // left dangling by this...
        
        if (zone.getHosts().isEmpty() == false || zone.getAliases().isEmpty() == false)
        	removeDanglingC();
        zone.clearAllRecords();
    }

    /**
     * Add PTR entries in the reverse zone files for the hosts of the zone.
     * 
     * @param zone
     *            - <code>NetDNSZone</code>, zone data records.
     */
    public void addReverseZoneEntries(NetDNSZone zone) throws ConfigFileException
    {
        // Collects the distinct reverse zone names of the zone's hosts. For each one it opens the
        // file for writing, refreshes $TTL, $ORIGIN, SOA and NS, replaces the hosts' PTR lines,
        // validates strictly and saves. Does nothing when the zone has no hosts.
        reverseZoneNames.clear();

        ArrayList _hosts = zone.getHosts();

		if (_hosts.isEmpty() == false)
		{
			// Get list of zones where records need to be added/deleted
	        for (NetDNSHost _host : (ArrayList<NetDNSHost>) _hosts)
	        {
	        	String szone = _host.getReverseZoneName();
	            if (reverseZoneNames.contains(szone) == false)
	            	reverseZoneNames.add(szone);
	        }

	        // Now add PTR records in reverse zone data files	
	        for (String rzone : reverseZoneNames)
	        {
                // Names are taken to end with a period, which is cut off to form the file name:
                // "x." becomes file x plus the suffix.
                String temp1 = rzone.substring(0, rzone.length() - 1);
		        // An existing file is used wherever it lives. A new one goes to the dynamic
		        // directory for a dynamic zone, and otherwise to the master or slave directory by
		        // zone type.
		        String temp2 = zoneExists(temp1);
		        if (temp2 != null)
		        {
		            reverseZoneDataFile =
		            	open(temp2 + temp1 + zoneFileSuffix, true);
		        }
		        else if (zone.isDynamicUpdatesAllowed() == true)
		        {
		            reverseZoneDataFile =
		            	open(zoneDirectoryDynamic + temp1 + zoneFileSuffix, true);
		        }
		        else
		        {
		            if (zone.getZoneType() == NetDNSZone.ZoneType.master)
		            {				
			            reverseZoneDataFile =
			            	open(zoneDirectoryMaster + temp1 + zoneFileSuffix, true);
		            }
		            else
		            {
			            reverseZoneDataFile =
			            	open(zoneDirectorySlave + temp1 + zoneFileSuffix, true);				
		            }
		        }
		        
		        try
		        {
			        updateTTL(zone, reverseZoneDataFile);
			        updateOrigin(rzone, reverseZoneDataFile);
			        updateSOA(zone, rzone, reverseZoneDataFile);
			        updateNS(rzone, reverseZoneDataFile);
			        updatePTR(zone, rzone);
			        validateZone(reverseZoneDataFile);
                    save(reverseZoneDataFile);
                    reverseZoneDataFile = null;
		        }
		        finally
		        {
		        	if (reverseZoneDataFile != null)
		        		reverseZoneDataFile.unlock();
		        }
	        }
		}
    }

    /**
     * Helper method to remove entries from reverse zone file
     * 
     * @param zone
     *            <code>NetDNSZone</code> zone object containing list of addresses and host names.
     */
    protected void removeReverseZoneEntries(NetDNSZone zone) throws ConfigFileException
    {
        ArrayList _hosts = zone.getHosts();

		if (_hosts.isEmpty() == false)
		{		
			for (NetDNSHost _host : (ArrayList<NetDNSHost>) _hosts)
			{
				// See if we can construct reverse zone name(s) at 8, 16, 24 bits so that we can delete from appropriate zone...
				for (int k=8; k<=24; k=k+8)
				{
					// For each host, the reverse zone names built with 8, 16 and 24 are tried, and
					// each is kept only if a file for it exists, so PTR lines are removed from
					// whichever of those reverse zones is present.
					String temp_string = new NetDNSHost(_host.getHostName(), _host.getHostAddress(), k).getReverseZoneName();
					String temp1 = temp_string.substring(0, temp_string.length() - 1);
		        	String temp2 = zoneExists(temp1);
		            if (reverseZoneNames.contains(temp_string) == false && temp2 != null)
		            	reverseZoneNames.add(temp_string);
				}
			}	         			
	
			// Only zones whose file exists are opened; nothing is created here.
			for (String zonen : reverseZoneNames)
	        {
		        String temp_string = zonen;
		        temp_string = temp_string.substring(0,
		        		temp_string.length() - 1);
		        
		        String temp1 = zoneExists(temp_string);
		        if (temp1 != null)
		        {
			        reverseZoneDataFile =
			            open(temp1 + temp_string + zoneFileSuffix, true);
			        
			        try
			        {
			            // The SOA is rewritten from the zone object passed in. removeA passes a
			            // scratch zone holding only hosts, so its SOA fields are whatever a newly
			            // constructed NetDNSZone holds.
			            updateSOA(zone, zonen, reverseZoneDataFile);
			            removePTR(zone, zonen);
			            validateZone(reverseZoneDataFile);
                        save(reverseZoneDataFile);
                        reverseZoneDataFile = null;
			        }
			        finally
			        {
			        	if (reverseZoneDataFile != null)
			        		reverseZoneDataFile.unlock();
			        }
		        }
	        }
		}
    }
    
    /**
     * Binds this instance to a zone: records its type, name and file name, clears aliasZone and
     * opens the file in the directory chosen by the dynamic flag and type. When the file is
     * missing and writeLock is true, it is created from the zone's records and reopened. Master
     * zones also have their alias zone read, and master and slave files get the lenient
     * validation; dynamic zone files are neither searched nor validated.
     */
    public void setZoneDataFile(NetDNSZone zone, boolean writeLock) throws ConfigFileException 
	{
    	aliasZone = null;
    	
        // Save the zone type
        zoneType = zone.getZoneType();
        
        // Save the resource record names of the zone for permanent use by this object.
        String temp_string = zone.getZoneName().trim();
        if (temp_string.endsWith(".") == true)
        {
        	zoneName = temp_string;
    		// remove trailing period of domain name
            temp_string = temp_string.substring(0, temp_string.length() - 1);
        }
        else
        	zoneName = temp_string+ ".";     
        
        // "example.com." gives zoneName "example.com." and zoneFileName "example.com" plus the
        // suffix.
        zoneFileName = temp_string + zoneFileSuffix;
        // useSOA holds whether the zone file exists before opening; false together with a write
        // lock triggers creation below.
        boolean useSOA = zoneExists(zone);

    	if (zone.isDynamicUpdatesAllowed() == true)
        {
            zoneDataFile = open(zoneDirectoryDynamic + temp_string + zoneFileSuffix, writeLock);
	
        	// Create if needed
            if (useSOA == false && writeLock == true)
            {
                // createDNSZoneDataFile writes into the file just opened, saves it and clears
                // zoneDataFile, so the file has to be opened again.
                createDNSZoneDataFile(zone);
                zoneDataFile = open(zoneDirectoryDynamic + temp_string + zoneFileSuffix, writeLock);
            }
        }
        else
        {
            if (zoneType == NetDNSZone.ZoneType.master)
            {
                zoneDataFile = open(zoneDirectoryMaster + temp_string + zoneFileSuffix, writeLock);

            	// Create if needed
                if (useSOA == false && writeLock == true)
                {
                    createDNSZoneDataFile(zone);
                    zoneDataFile = open(zoneDirectoryMaster + temp_string + zoneFileSuffix, writeLock);
                }

                // Find the alias zone, if one exists
                zoneDataFile.reset();
                // The first _bbp-aliaszone line that is not an expires line names the alias zone;
                // any later ones are ignored.
                while (zoneDataFile.hasNextMatchedLine("_bbp-aliaszone"))
                {
                    String temp1 = zoneDataFile.nextMatchedLine("_bbp-aliaszone").trim();
                    if (temp1.startsWith("_bbp-aliaszone") &&
                    		temp1.contains("_bbp-expires._udp") == false)
                    {
                        String[] fields = temp1.split("\\s+", 4);
                        // A statement that does not split into four fields is rejected with
                        // IllegalStateException.
                        if (fields.length != 4)
                        {
                    		throw new IllegalStateException("Invalid record: " + temp1 + " in zone " + zone.getZoneName());
                        }
            	        aliasZone = new NetDNSZone(fields[3]);
            	        break;
                    }
                }
            }
            else
            {
                zoneDataFile =open(zoneDirectorySlave + temp_string + zoneFileSuffix, writeLock);

                // Create if needed
                if (useSOA == false && writeLock == true)
                {
                    createDNSZoneDataFile(zone);
                    zoneDataFile = open(zoneDirectorySlave + temp_string + zoneFileSuffix, writeLock);
                }
            }
            
            // Read-only bindings never rewrite lines and only log problems; with a write lock,
            // repairs are saved during this scan.
            validateZone(zoneDataFile,false,writeLock);
	    }
	}
	
	/**
     * Get the canonical name, if recorded, for the specified alias name.
     */
	public static String getCanonicalName(String aliasName)
	{
		// Looks up the CNAME target of aliasName in the zone named by everything after its first
		// period, so "ftp.example.com." is looked up in "example.com.". Returns null when no
		// four-field CNAME line has that exact owner, or when the zone file cannot be opened.
		String canonicalName = null;
		String zoneName = aliasName.substring(aliasName.indexOf('.') + 1);
		NetDNSZone zone = new NetDNSZone();
	    zone.setZoneName(zoneName);
	    try
	    {
		    // A separate platform instance is bound, so this static lookup leaves the open files
		    // of other instances alone.
		    NetDNSZoneDataFile data = NetDNSZoneDataFile.getPlatform();
		    data.setZoneDataFile(zone, false);
		    ConfigTextFile zoneDataFile = data.zoneDataFile;
	
		    try
		    {
			    zoneDataFile.reset();
			    while (zoneDataFile.hasNextMatchedLine(aliasName))
			    {
			    	String temp1 = zoneDataFile.nextMatchedLine(aliasName);
			    	String[] fields = temp1.trim().split("\\s+");
			    	if (fields.length >= 4 && fields[0].equals(aliasName) &&
			    			fields[2].equals("CNAME"))
			    	{
			    		canonicalName = fields[3];
			    		break;
			    	}
			    }
		    }
		    finally
		    {
		    	zoneDataFile.unlock();
		    }
	    }
	    catch (ConfigFileException e)
	    {
            netLogger.trace("No zone config file exists for " + zoneName, CLASS, "getCanonicalName", e);
	    }
	    
		netLogger.trace("Found canonical name " + canonicalName, CLASS, "getCanonicalName");
		return canonicalName;
	}
	
    /** 
     * Retrieve the resource record entry with the specified RR name.
     */
	public static String getRecordWithRRName(String rrName, String zoneName)
	{
        // Returns the first trimmed line of the zone file that starts with rrName, or null. rrName
        // must end with a period and with the zone's name, else IllegalArgumentException is thrown
        // before any file is opened.
        netLogger.trace("Get DNS record with RR name " + rrName, CLASS, "getRecordWithRRName");
		
		if (rrName.endsWith(".") == false)
			throw new IllegalArgumentException("Trailing dot missing from RR name " + rrName);

		NetDNSZone zone = new NetDNSZone();
	    zone.setZoneName(zoneName);
	    if (rrName.endsWith(zone.getZoneName()) == false)
	    {
	    	throw new IllegalArgumentException(rrName +
	    			" must end with " + zone.getZoneName());
	    }

	    try
	    {
		    NetDNSZoneDataFile data = NetDNSZoneDataFile.getPlatform();
		    data.setZoneDataFile(zone, false);
		    ConfigTextFile zoneDataFile = data.zoneDataFile;
	
		    try
		    {
			    zoneDataFile.reset();
			    while (zoneDataFile.hasNextMatchedLine(rrName))
			    {
			    	String temp1 = zoneDataFile.nextMatchedLine(rrName).trim();
			    	// The prefix test skips lines that mention rrName only as data, such as a
			    	// CNAME target.
			    	if (temp1.startsWith(rrName))
				    {
				    	netLogger.info(temp1, CLASS, "getRecordWithRRName");
				    	return temp1;
				    }
			    }
		    }
		    finally
		    {
		    	zoneDataFile.unlock();
		    }
        }
        catch (ConfigFileException e)
        {
            netLogger.trace("No zone config file exists for " + zoneName, CLASS, "getRecordWithRRName", e);
        }
        
		netLogger.trace("No matching DNS record found for " + rrName, CLASS, "getRecordWithRRName");
	    return null; 
	}

    /**
     * Lists the master directory and turns each file ending with the suffix into a zone named by
     * the part before the last occurrence of the suffix. With a suffix of ".db", "example.com.db"
     * gives "example.com". Other files are skipped, and each zone has whatever type a new
     * NetDNSZone holds.
     */
    public static ArrayList<NetDNSZone> getAllMasterZones()
    {
    	ArrayList<NetDNSZone> _zones = new ArrayList<NetDNSZone>();

    	NetDNSZoneDataFile data = NetDNSZoneDataFile.getPlatform();

	    String[] fileNames = (new File(data.zoneDirectoryMaster)).list();
	    
	    for (String fileName : fileNames)
	    {
	    	if (fileName.endsWith(data.zoneFileSuffix) == false)
	    		continue;
	    	
	    	int length = fileName.lastIndexOf(data.zoneFileSuffix);
	    	String name = fileName.substring(0, length);

	    	NetDNSZone zone = new NetDNSZone();
	        zone.setZoneName(name);
	        
		    netLogger.trace("Found zone " + zone.getZoneName(), CLASS, "getAllMasterZones");
	        _zones.add(zone);
	    }
	    
	    return _zones;
    }

	/**
	 * Returns the owner names, without their trailing period, of A and AAAA lines whose address
	 * equals hostAddress exactly. Lines that hold the address only as part of a longer text are
	 * dropped by the field comparison.
	 */
	public static ArrayList<String> getAllHostNamesForIpAddress(String zoneName, String hostAddress,
			String netmask)
	{
	    netLogger.trace("zone=" + zoneName + " ip=" + hostAddress + " mask=" + netmask,
	    		CLASS, "getAllHostNamesForIpAddress");
	    
		ArrayList<String> names = new ArrayList<String>();
		
		NetDNSZone zone = new NetDNSZone();
	    zone.setZoneName(zoneName);

	    try
	    {
		    NetDNSZoneDataFile data = NetDNSZoneDataFile.getPlatform();
		    data.setZoneDataFile(zone, false);
		    ConfigTextFile zoneDataFile = data.zoneDataFile;

		    try
		    {
			    zoneDataFile.reset();
			    String addressString = hostAddress.trim();
			    while (zoneDataFile.hasNextMatchedLine(addressString))
			    {
			    	String temp1 = zoneDataFile.nextMatchedLine(addressString).trim();
			        netLogger.trace("Found line with IP address:\n" + temp1,
			        		CLASS, "getAllHostNamesForIpAddress");
			        String[] fields = temp1.split("\\s+");
			        if (fields.length == 4)
			        {
			        	// Expected form: <name> IN A|AAAA <address>

			        	String candidate = fields[2];
				        if (candidate.equals("A") || candidate.equals("AAAA"))
				        {
				        	candidate = fields[3];
					        if (candidate.equals(addressString))
					        {
					        	candidate = fields[0].trim();
					            names.add(candidate.substring(0, candidate.length() - 1));
					        }
				        }
			        }
			    }
		    }
		    finally
		    {
		    	zoneDataFile.unlock();
		    }
        }
        catch (ConfigFileException e)
        {
            netLogger.trace("No zone config file exists for " + zoneName, CLASS, "getAllHostNamesForIpAddress", e);
        }
	    
	    netLogger.trace("Return: " + names.size() + " entries", CLASS, "getAllHostNamesForIpAddress");
		return names;
	}

	/**
	 * Returns a host for each four-field A or AAAA line, built with the given netmask string. A
	 * host that NetDNSHost cannot build raises IllegalArgumentException with the message of the
	 * UnknownHostException. A zone file that cannot be opened gives an empty list.
	 */
	public static ArrayList<NetDNSHost> getHosts(String zoneName, String netmask)
	{
	    netLogger.trace(zoneName, CLASS, "getHosts");
		
		ArrayList<NetDNSHost> hosts = new ArrayList<NetDNSHost>();
		
		NetDNSZone zone = new NetDNSZone();
	    zone.setZoneName(zoneName);

	    try
	    {
		    NetDNSZoneDataFile data = NetDNSZoneDataFile.getPlatform();
		    data.setZoneDataFile(zone, false);
		    ConfigTextFile zoneDataFile = data.zoneDataFile;
	
		    try
		    {
		    	
			    zoneDataFile.reset();
			    while (zoneDataFile.hasNextLine())
			    {
			    	String temp1 = zoneDataFile.nextLine().trim();
			        String[] fields = temp1.split("\\s+");
			        if (fields.length == 4)
			        {
			        	// Expected form: <name> IN A|AAAA <address>

			        	String candidate = fields[2];
				        if (candidate.equals("A") || candidate.equals("AAAA"))
				        {
					        netLogger.trace("Found A or AAAA record: " + temp1,
					        		CLASS, "getHosts");
					        
				        	candidate = fields[0].trim();
				        	String address = fields[3].trim();
				        	
					        try
					        {
					            hosts.add(new NetDNSHost(candidate, address, netmask));
					        }
					        catch (UnknownHostException e)
					        {
					        	throw new IllegalArgumentException(e.getMessage());
					        }
				        }
			        }
			    }
	    	}
		    finally
		    {
		    	zoneDataFile.unlock();
		    }
        }
        catch (ConfigFileException e)
        {
            netLogger.trace("No zone config file exists for " + zoneName, CLASS, "getHosts", e);
        }
	    
	    netLogger.trace("Return " + hosts.size() + " entries", CLASS, "getHosts");
		return hosts;
	}

	/**
	 * Returns one alias per four-field CNAME line, with the owner as alias and field 3 as
	 * canonical name, both as written in the file.
	 */
	public static ArrayList<NetDNSAlias> getAliases(String zoneName)    
	{
	    netLogger.trace(zoneName, CLASS, "getAliases");
		ArrayList<NetDNSAlias> aliases = new ArrayList<NetDNSAlias>();
		
		NetDNSZone zone = new NetDNSZone();
	    zone.setZoneName(zoneName);

	    try
	    {
		    NetDNSZoneDataFile data = NetDNSZoneDataFile.getPlatform();
		    data.setZoneDataFile(zone, false);
		    ConfigTextFile zoneDataFile = data.zoneDataFile;
	
		    try
		    {
			    zoneDataFile.reset();
			    while (zoneDataFile.hasNextLine())
			    {
			    	String temp1 = zoneDataFile.nextLine().trim();
			        String[] fields = temp1.split("\\s+");
			        if (fields.length == 4)
			        {
			        	String candidate = fields[2];
				        if (candidate.equals("CNAME"))
				        {
					        netLogger.trace("Found CNAME record: " + temp1,
					        		CLASS, "getAliases");
					        
				        	String alias = fields[0].trim();
				        	String canonicalName = fields[3].trim();
		
				            aliases.add(new NetDNSAlias(alias, canonicalName));
				        }
			        }
			    }
		    }
		    finally
		    {
		    	zoneDataFile.unlock();
		    }
        }
        catch (ConfigFileException e)
        {
            netLogger.trace("No zone config file exists for " + zoneName, CLASS, "getAliases", e);
        }
	    
	    netLogger.trace("Return: " + aliases.size() + " entries", CLASS, "getAliases");
		return aliases;
	}


	/**
	 * Concatenates the alias zone statements of all master zones, each zone read on its own.
	 */
	public static ArrayList<NetDNSAliasZone> getAllAliasZoneEntries()
	{
		ArrayList<NetDNSAliasZone> aliases = new ArrayList<NetDNSAliasZone>();

	    for (NetDNSZone zone : getAllMasterZones())
	    {
	    	aliases.addAll(getAliasZoneEntries(zone.getZoneName()));
	    }
	    
	    return aliases;
	}

	/**
	 * Reads each non-expires _bbp-aliaszone line as a pair of the parent zone name and the alias
	 * zone. "_bbp-aliaszone.example.com.\tIN PTR\talias.example." gives "example.com." and
	 * "alias.example.".
	 */
	public static ArrayList<NetDNSAliasZone> getAliasZoneEntries(String zoneName)
	{
	    netLogger.trace(zoneName, CLASS, "getAliasZoneEntries");
		ArrayList<NetDNSAliasZone> aliasZones = new ArrayList<NetDNSAliasZone>();
		
		NetDNSZone zone = new NetDNSZone();
	    zone.setZoneName(zoneName);

	    try
	    {
		    NetDNSZoneDataFile data = NetDNSZoneDataFile.getPlatform();
		    data.setZoneDataFile(zone, false);
		    ConfigTextFile zoneDataFile = data.zoneDataFile;
	
		    try
		    {
			    zoneDataFile.reset();
			    while (zoneDataFile.hasNextMatchedLine("_bbp-aliaszone"))
			    {
			    	String temp1 = zoneDataFile.nextMatchedLine("_bbp-aliaszone");
			    	
			    	// Take care of expires entries
			    	if (temp1.contains("_bbp-expires._udp"))
			    		continue;
			        String[] fields = temp1.split("\\s+");
				   	        
			        String temp2 = fields[0];
			        // The owner text after "_bbp-aliaszone" and the period that follows it is the
			        // parent zone name.
			        temp2 = temp2.substring(temp2.indexOf("_bbp-aliaszone") +
			        		"_bbp-aliaszone".length() + 1);
			        
			        netLogger.trace("Found alias zone: " + temp2 + "->" +
			        		fields[3], CLASS, "getAliasZoneEntries");
		
			        aliasZones.add(new NetDNSAliasZone(temp2, fields[3]));
			    }
		    }
		    finally
		    {
		    	zoneDataFile.unlock();
		    }
        }
        catch (ConfigFileException e)
        {
            netLogger.trace("No zone config file exists for " + zoneName, CLASS, "getAliasZoneEntries", e);
        }
	    
	    netLogger.trace("Return: " + aliasZones.size() + " entries", CLASS, "getAliasZoneEntries");
		return aliasZones;
	}

	/**
	 * Concatenates the expires records of all master zones.
	 */
	public static ArrayList<NetDNSExpires> getAllExpiresEntries()
	{
		ArrayList<NetDNSExpires> expiresVector = new ArrayList<NetDNSExpires>();
		
	    for (NetDNSZone zone : getAllMasterZones())
	    {
	    	expiresVector.addAll(getExpiresEntries(zone.getZoneName()));
	    }
	    
	    return expiresVector;
	}

	/**
	 * Turns each line containing "_bbp-expires._udp" into an expires record named by the owner
	 * text before that marker, with field 3 as expiration time.
	 * "s._bbp-expires._udp.example.com.\tIN PTR\tt" gives expiring name s in zoneName with time t.
	 */
	public static ArrayList<NetDNSExpires> getExpiresEntries(String zoneName)
	{
	    netLogger.trace(zoneName, CLASS, "getExpiresEntries");
		ArrayList<NetDNSExpires> expiresVector = new ArrayList<NetDNSExpires>();
		
		NetDNSZone zone = new NetDNSZone();
	    zone.setZoneName(zoneName);

	    try
	    {
		    NetDNSZoneDataFile data = NetDNSZoneDataFile.getPlatform();
		    data.setZoneDataFile(zone, false);
		    ConfigTextFile zoneDataFile = data.zoneDataFile;
		    
		    try
		    {
			    zoneDataFile.reset();
			    while (zoneDataFile.hasNextMatchedLine("_bbp-expires._udp"))
			    {
			    	String type = "_bbp-expires._udp";
			    	
			    	String temp1 = zoneDataFile.nextMatchedLine(type);
			        String[] fields = temp1.split("\\s+");
				   	        
			        String temp2 = fields[0];
			        // Subtracting one from the index also drops the period in front of the marker.
			        temp2 = temp2.substring(0, temp2.indexOf(type) - 1);
			        
			        netLogger.trace("Found expires record: " + temp2 + "." +
			        		zoneName + "->" + fields[3], CLASS, "getExpiresEntries");
			        
	                NetDNSExpires expires = new NetDNSExpires();
	            	expires.setExpiringRRName(temp2, zoneName);
	                expires.setExpirationTime(fields[3]);
	        		expiresVector.add(expires);
			    }
		    }
		    finally
		    {
		    	zoneDataFile.unlock();
		    }
        }
        catch (ConfigFileException e)
        {
            netLogger.trace("No zone config file exists for " + zoneName, CLASS, "getExpiresEntries", e);
        }
	    
	    netLogger.trace("Return: " + expiresVector.size() + " entries", CLASS, "getExpiresEntries");
		return expiresVector;
	}

	/**
	 * Builds a service for every SRV line containing serviceName. The SRV data gives priority,
	 * weight, port and target, the owner becomes the instance name when it differs from
	 * serviceName, and TXT lines with the same owner supply key=value text pairs.
	 */
	public static ArrayList<NetDNSService> getServiceEntries(String zoneName, String serviceName)
	{
	    netLogger.trace(zoneName, CLASS, "getServiceEntries");
		ArrayList<NetDNSService> services = new ArrayList<NetDNSService>();
		
		NetDNSZone zone = new NetDNSZone();
	    zone.setZoneName(zoneName);

	    try
	    {
		    NetDNSZoneDataFile data = NetDNSZoneDataFile.getPlatform();
		    data.setZoneDataFile(zone, false);
		    ConfigTextFile zoneDataFile = data.zoneDataFile;

		    try
		    {
			    zoneDataFile.reset();
		    
			    // Get each SRV instance
			    while (zoneDataFile.hasNextMatchedLine(NetDNSZoneDataFile.SRV_TEXT))
			    {
			    	String temp1 = zoneDataFile.nextMatchedLine(NetDNSZoneDataFile.SRV_TEXT);
			    	if (temp1.contains(serviceName))
			    	{
				        // SRV_TEXT is used as a regular expression here, but it has no special
				        // characters, so the split is on the literal text. fields[0] is the owner
				        // and fields[1] the SRV data, such as "0 5 80 host.example.com.".
				        String[] fields = temp1.split(NetDNSZoneDataFile.SRV_TEXT);			        
				        if (fields.length > 1)
				        {
			    			// get the name of the service instance and the attributes (priority, weight, etc.)...
				        	String instPtr = fields[0].trim();
				            String instAttributes = fields[1].trim();
				            netLogger.trace("Found service record for: " + instPtr,
				            		CLASS, "getServiceEntries");
				            
				            String[] records = instAttributes.split("\\s+");
				            if (records.length >= 4)
				            {
						        NetDNSService service = new NetDNSService();
						        service.setServiceName(serviceName);
						        
						        // Only set service instance name if it differs from service name
						        
						        String instShortName = serviceName;
						        if ((instShortName.equals(instPtr)) == false)
						        {
						        	instShortName = instPtr;
							        service.setServiceInstanceName(instPtr);
						        }
						        								        
						        try
						        {
							        // A non-numeric field is logged, and that field and any later
							        // ones among priority, weight and port are left unset; the
							        // target is still taken from field 3.
							        service.setPriority(Integer.parseInt(records[0]));
							        service.setWeight(Integer.parseInt(records[1]));
							        service.setPort(Integer.parseInt(records[2]));
						        }
						        catch (NumberFormatException e)
						        {
								   	netLogger.severe("BBP10400", CLASS, "getServiceEntries", e);
						        }
					        	
						        service.setDomainName(records[3]);
						        
							    // Get text entries associated with instance
				                zoneDataFile.reset();
							    // The TXT search starts from the top and moves the cursor, so the
							    // SRV search position is lost here and restored below.
							    while (zoneDataFile.hasNextMatchedLine(instShortName))
							    {
					            	String textLine = zoneDataFile.nextMatchedLine(instShortName);
					            	if (textLine.contains(NetDNSZoneDataFile.TXT_TEXT))
					   				{
						            	fields = textLine.split(NetDNSZoneDataFile.TXT_TEXT);
						            	if (fields.length > 1)
						            	{
						            		String recName = fields[0].trim();
						            		    	

						            		if (recName.equals(instShortName))
						            		{
						    		            netLogger.trace("Found text record for: " + recName,
						    		            		CLASS, "getServiceEntries");	
	  	    					            	// Quotes become spaces, so quoted TXT data txtvers=1
	  	    					            	// path=/ yields the pairs txtvers=1 and path=/; a
	  	    					            	// token with no "=" or with more than one is
	  	    					            	// skipped.
	  	    					            	fields[1] = fields[1].replace("\"", " "); // remove quotes
										        fields = fields[1].trim().split("\\s+");
										        
										        for (String keyVal : fields)
										        {
										        	String[] attribs = keyVal.split("=");
										        	if (attribs.length == 2)
										        	{
											            netLogger.trace("Found key: " + attribs[0] +
											            		" value: " + attribs[1],
											            		CLASS, "getServiceEntries");	
											            service.addText(attribs[0], attribs[1]);
										        	}
										        }
						            		}
		    									 
									    }
					   				}
							    }
							    
					            services.add(service);
							    
					            // restart where we left off from beginning of file...
							    zoneDataFile.reset();
								// The cursor returns to the SRV line just handled by searching for
								// its full text from the top, so the outer loop continues after
								// it. When that text cannot be found again, the scan ends early.
								if (zoneDataFile.hasNextMatchedLine(temp1))
						    		zoneDataFile.nextMatchedLine(temp1);
								else
								{
						            netLogger.trace("Unable to resposition to entry: " + temp1,
						            		CLASS, "getServiceEntries");
						            break;
								}
				            }
				        }
			    	}
			    }
		    }
		    finally
		    {
		    	zoneDataFile.unlock();
		    }
        }
        catch (ConfigFileException e)
        {
            netLogger.trace("No zone config file exists for " + zoneName, CLASS, "getServiceEntries", e);
        }
	    
	    netLogger.trace("Return: " + services.size() + " entries", CLASS, "getServiceEntries");
		return services;
	}

    /**
     * Get the forward zone name.
     * 
     * @return <code>String</code> forward zone name.
     */
    public String getZoneName()
    {
        return zoneName;
    }

    /**
     * Get the name of the zone file.
     * 
     * @return <code>String</code> zone file name.
     */
    public String getZoneFileName()
    {
        return zoneFileName;
    }

    /**
     * Get a list of reverse zone names.
     * 
     * @return <code>ArrayList</code> of <code>String</code> reverse zone names.
     */
    public ArrayList<String> getReverseZoneNames()
    {
        // Returns the live list, so changes made by the caller affect later reverse-zone work on
        // this instance.
        return reverseZoneNames;
    }

    public String getPrimaryNameServer()
    {
    	// Written verbatim after a tab in SOA and NS lines and again inside "root." + name + "(",
    	// so a value given to setPrimaryNameServer without the trailing ". " runs straight into
    	// the parenthesis.
    	return primaryNameServer;
    }

    public void setPrimaryNameServer(String name)
    {
    	primaryNameServer = name;
    }
    
    /**
     * Opens a zone file by path, with allowWrite deciding whether it is taken for writing. Callers
     * treat a ConfigFileException from here as a missing or unreadable zone.
     */
    protected abstract ConfigTextFile open(String fileName,	boolean allowWrite)
    	throws ConfigFileException;
    
    /**
     * Callers set their reference to null right after this returns, so their finally blocks no
     * longer unlock that file.
     */
    protected abstract void save(ConfigTextFile cftf) throws ConfigFileException;

    /**
     * Helper method to save the open zone and reverse zone files
     */
	public void save() throws ConfigFileException
	{
        // Saves whichever of the two files is still referenced and clears that reference; a
        // failure on the zone file leaves the reverse file unsaved.
        if (zoneDataFile != null)
        {
        	save(zoneDataFile);
        	zoneDataFile = null;
        }
           
        if (reverseZoneDataFile != null)
        {
        	save(reverseZoneDataFile);
        	reverseZoneDataFile = null;
        }
	}

    /**
     * Returns a new instance on every call, chosen by OS family; any family other than the two
     * handled gives null.
     */
    public static NetDNSZoneDataFile getPlatform()
    {
        OSUtils.OSFamily os = OSUtils.getOSFamily();
        
        switch (os)
        {
            case IBMi:
                return new NetDNSZoneDataFileIbmi();
            
            case Linux:
            	return new NetDNSZoneDataFileLinux();
            
            default:
                return null;
        }
    }
}
