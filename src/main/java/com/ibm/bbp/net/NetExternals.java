/*
 * Exposes network, platform, language, NTP, firewall and region queries as static methods, each
 * delegating to a platform object fetched from a server-side service class on every call. Most
 * methods pass results straight through. A few adjust them: hostnames are lowercased, a combined
 * machine type-model string is split, and only the last NTP server is returned. The primary and
 * serial-number getters reuse the private-address and display-serial getters. Two methods read
 * settings from a configuration Hashtable keyed by "comIbmBbpConfig/..." paths and pass them to
 * the language and NTP services.
 */
package com.ibm.bbp.net;

import com.ibm.bbp.net.server.NetFirewallServices;
import com.ibm.bbp.net.server.NetInterfaceServer;
import com.ibm.bbp.net.server.NetLanguageServices;
import com.ibm.bbp.net.server.NetNTP;
import com.ibm.bbp.net.server.NetPlatformServices;
import com.ibm.bbp.net.server.NetRegionServer;
import com.ibm.bbp.net.server.NetRegistrationServer;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.os.OSUtils;

import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Locale;

public class NetExternals {
    
    public static BBPMessage createInterfaces(String interfaces)
    {
        return NetInterfaceServer.getPlatform().createInterfaces(interfaces);
    }
    
    public static void disablePrivateNetworkFirewall()
    {
        NetFirewallServices.getPlatform().disablePrivateNetworkFirewall();
    }
    
    public static String getCubeUuidFromHostname(String host)
    {
        return NetRegionServer.getPlatform().getCubeUuidFromHostname(host);
    }

    public static String getDomainName() {
        // Lowercases with the default locale, so a null name from the platform would throw
        // NullPointerException here, as in getHostname.
        return NetPlatformServices.getPlatform().getDomainName().toLowerCase();
    }
    
    public static String getHostname() {
        return NetPlatformServices.getPlatform().getHostname().toLowerCase();
    }
    
    public static String getHostnameFromCubeUuid(String uuid)
    {
        return NetRegionServer.getPlatform().getHostnameFromCubeUuid(uuid);
    }
    
    /**
     * Splits the combined string at index 4: "ABCD123" (length 7) gives type "ABCD". A value
     * shorter than 7 characters is returned whole, as getMachineModel also does.
     */
    public static String getMachineType() {
        String machtypemodel = getMachineTypeModel();
        
        if(machtypemodel == null) { return null; }
        else if(machtypemodel.length() < 7) { return machtypemodel; }
        else return machtypemodel.substring(0,4);
    }

    /**
     * Returns everything from index 4 on, so "ABCD123" gives "123" and "ABCD1234" gives "1234";
     * null and short values are handled as in getMachineType.
     */
    public static String getMachineModel() { 
        String machtypemodel = getMachineTypeModel();
        
        if(machtypemodel == null) { return null; }
        else if(machtypemodel.length() < 7) { return machtypemodel; }
        else return machtypemodel.substring(4);
    }

    public static String getMachineTypeModel()
    {
        return NetPlatformServices.getPlatform().getMachineTypeModel();
    }
    
    /**
     * Returns only the last configured server, for example "b" from ["a", "b"]. Returns null when
     * there is no NTP platform or when its list is null or empty.
     */
    public static String getNtpServer()
    {
        NetNTP p = NetNTP.getPlatform();
        
        if(p != null) {
            String[] ntps = p.getNtpServer();
            
            if(ntps != null && ntps.length > 0) {
                return ntps[ntps.length-1];
            } 
            else return null;
        }
        else return null;
    }

    public static int getPartitionId()
    {
        return NetPlatformServices.getPlatform().getPartitionId();
    }
    
    /**
     * The three primary getters are aliases for the private address, private mask and public
     * address getters below.
     */
    public static InetAddress getPrimaryIpAddress() {
        return getPrivateIpAddress();
    }
    
    public static InetAddress getPrimaryIpMask() {
        return getPrivateIpMask();
    }
    
    public static InetAddress getPrimaryPublicIpAddress() {
        return getPublicIpAddress();
    }

    public static String getPrivateInterfaceName() {
        return NetPlatformServices.getPlatform().getPrivateInterfaceName();
    }
    
    public static InetAddress getPrivateIpAddress() {
        return NetPlatformServices.getPlatform().getPrivateIpAddress();
    }
    
    public static InetAddress getPrivateIpMask() {
        return NetPlatformServices.getPlatform().getPrivateIpMask();
    }
    
    public static String getPublicInterfaceName() {
        return NetPlatformServices.getPlatform().getPublicInterfaceName();
    }
    
    public static InetAddress getPublicIpAddress() {
        return NetPlatformServices.getPlatform().getPublicIpAddress();
    }
    
    /**
     * Returns the display form of the serial number, the same value as getSerialNumberForDisplay
     * and not that of getSerialNumberOnly.
     */
    public static String getSerialNumber() {
        return getSerialNumberForDisplay();
    } 
    
    public static String getSerialNumberForDisplay() {
        return NetPlatformServices.getPlatform().getSerialNumberForDisplay();
    }

    public static String getSerialNumberOnly() {
        return NetPlatformServices.getPlatform().getSerialNumberOnly();
    }
    
    public static int getSetupState() {
        return NetPlatformServices.getPlatform().getSetupState();
    }

    public static String[] getSupportedLocales()
    {
        return NetLanguageServices.getPlatformLanguageServices().getSupportedLocales();
    }
    
    public static boolean isPrimaryForRegion() {
        return NetRegionServer.getPlatform().isPrimaryForRegion();
    }
    
    public static void refreshNetworkFirewall()
    {
        NetFirewallServices.getPlatform().refreshNetworkFirewall();
    }
    
    /**
     * Builds a Locale from a value such as "fr_FR": the first two characters become the language
     * and everything from index 3 on becomes the country, so the character at index 2 is skipped.
     * A missing key or a value shorter than 5 characters falls back to en_US. cfgdata must not be
     * null.
     */
    public static boolean setDefaultLanguage(Hashtable cfgdata)
    {
        String loc = null;
        String lang = "en";
        String country = "US";
    
        if(cfgdata.containsKey("comIbmBbpConfig/locale")) {
            loc = (String)cfgdata.get("comIbmBbpConfig/locale");
        }
      
        if(loc != null && loc.length() >= 5) {
            lang = loc.substring(0,2);
            country = loc.substring(3);
        }
        
        Locale locale = new Locale(lang,country);
        return NetLanguageServices.getPlatformLanguageServices().setDefaultLanguage(locale);
    }
    
    /**
     * Does nothing when there is no NTP platform. The time zone and password are set only when
     * their keys are present, but the user id is always the default OS admin id. configNTP runs
     * last so that every value set before it is in place.
     */
    public static void setNtpConfig(Hashtable cfgdata)
    {
        String tzone = null;
        String userid = null;
        String password = null;
        
        NetNTP p = NetNTP.getPlatform();
        
        if(p != null) {
            if(cfgdata.containsKey("comIbmBbpConfig/timeZone")) {
                tzone = (String)cfgdata.get("comIbmBbpConfig/timeZone");
                p.setTimeZone(tzone);
            }
        
            userid = OSUtils.getDefaultOSAdminID();
            p.setUserid(userid);
        
            if(cfgdata.containsKey("comIbmBbpConfig/adminPassword"))
            {
                password = (String)cfgdata.get("comIbmBbpConfig/adminPassword");
                p.setPassword(new Password(password, true));
            }
            
            p.configNTP();
        }    
    }

    /**
     * Writes go to the registration server, while getSetupState reads from the platform services.
     */
    public static void setSetupState(int state) {
        NetRegistrationServer.getServer().updateState(state);
    }
}
