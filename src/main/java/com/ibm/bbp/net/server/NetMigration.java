/*
 * Runs the Linux-only migration steps, then publishes a DNS service record for this system under
 * its fully qualified domain name. Platform services supply the FQDN, private IP address and
 * serial number, which fill a zone and its service entry. The platform DNS services then write
 * that zone by opening, adding and saving, in that order. Failures are logged, not thrown.
 */
package com.ibm.bbp.net.server;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.coreutil.server.MigrateableComponent;
import com.ibm.bbp.net.common.NetDNSService;
import com.ibm.bbp.net.common.NetDNSZone;
import com.ibm.bbp.net.linux.NetMigrationLinux;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.util.Hashtable;

public class NetMigration implements MigrateableComponent
{
	// Class name for logger
	private static final String CLASS = NetMigration.class.getName();

	// Logger
	protected BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");;


	public void doMigration(Hashtable<String, String> prevVers)
	{
		// Check if any previous migration needs to be done based on OS Family
		switch (OSUtils.getOSFamily()) {
		case Linux:
			new NetMigrationLinux().doMigration(prevVers);
			break;
		default:
			break;
		}
		
		// Any exception from the platform lookups or from building the record is logged here, so
		// doMigration never throws to its caller.
		try
		{
			NetPlatformServices platformServices = NetPlatformServices.getPlatform();
			String fqdn = platformServices.getFQDN();
			String privateIpString = platformServices.getPrivateIpAddress().getHostAddress();
			String serialString = platformServices.getSerialNumberForDisplay();

			NetDNSZone zone = new NetDNSZone();
			zone.setZoneName(fqdn);
			
			NetDNSService serv = new NetDNSService();
			serv.setDomainName(fqdn);
			serv.setServiceName("_bbp-region._udp." + fqdn);
			serv.setPort(0);
			serv.setPriority(0);
			serv.setWeight(0);
			
			String serviceInstanceName = fqdn;
			// Each dot becomes a backslash and a space. For an FQDN of a.b.c this gives a\ b\
			// c._bbp-region._udp.a.b.c as the instance name.
			serviceInstanceName=serviceInstanceName.replace(".", "\\ ");
			serviceInstanceName = serviceInstanceName + "._bbp-region._udp." + fqdn;
			serv.setServiceInstanceName(serviceInstanceName);
			
			serv.addText("version", OSUtils.getBbpVersion().toString());
			serv.addText("ipAddr", privateIpString);
			serv.addText("serial", serialString);
			serv.addText("state", Integer.toString(100));
			
			zone.addService(serv);
			
			NetDNSServices dnsServices = NetDNSServices.getPlatform();
			
			try
			{
				// The file must be opened before entries are added and saved after them. A
				// configuration-file error here is logged by the inner catch.
				dnsServices.openWrite();
				dnsServices.addZoneEntries(zone);
				dnsServices.save();
			} catch (ConfigFileException e) {
				netLogger.severe("BBP10002", CLASS, "doMigration", e);

			}
		}
		catch (Exception e)
		{
			netLogger.severe("BBP10002", CLASS, "doMigration", e);
		}
	}
	
	public static void main(String argv[])
	{
		new NetMigration().doMigration(new Hashtable<String, String>());
	}
}
