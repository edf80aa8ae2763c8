/*
 * Reads and rewrites the DHCP server configuration on Linux: dhcpd.conf through a ConfigTextFile
 * held in configFile, plus the dhcpd sysconfig include list, the syslog-ng template and the DHCP
 * client sysconfig file. Instances come from openRead or openWrite, the add methods append
 * dhcpd.conf statements to the open file, and save or unlock then drops the handle, so one
 * instance serves one editing pass. setInitialConfig drives a full rewrite: it deletes the file,
 * appends the statements in a fixed order, computing the address pool with findSubNet when it is
 * not supplied, saves, posts next steps and calls reload to restart syslog-ng and dhcpd. getValues
 * parses the saved file back into NetDhcpData, while isActive, isEnabled and isConfigured query
 * the running system.
 */
package com.ibm.bbp.net.linux;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.config.ConfigPropertiesFile;
import com.ibm.bbp.config.ConfigPropertyNotFoundException;
import com.ibm.bbp.config.ConfigTextFile;
import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.net.NetExternals;
import com.ibm.bbp.net.common.NetAddressUtilities;
import com.ibm.bbp.net.common.NetDhcpData;
import com.ibm.bbp.nextsteps.common.LinkUtils;
import com.ibm.bbp.nextsteps.common.NextStep;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.CommandRunner;
import com.ibm.bbp.util.os.OSUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Each instance holds at most one open dhcpd.conf handle in configFile; methods that touch it need
 * an instance from openRead or openWrite that has not yet been saved, unlocked or emptied, since
 * those set it to null.
 */
public class NetDHCPConfigFile {


    private static final String CLASS = NetDHCPConfigFile.class.getName();

    /**
     * openRead and openWrite spell this path as a literal, so a change here must be repeated
     * there.
     */
    private static final String DHCPD_CONFIG_FILE = "/etc/dhcpd.conf";

    private static final String DHCPD_SYSCONFIG_FILE = "/etc/sysconfig/dhcpd";
    /**
     * Key in DHCPD_SYSCONFIG_FILE whose value is a double-quoted, space-separated list of files;
     * addIncludeFile adds KEY_FILE to it when dynamic DNS updates are on.
     */
    private static final String DHCPD_INCLUDE_PROPERTY = "DHCPD_CONF_INCLUDE_FILES";

    /**
     * Template edited by addLog; reload then rebuilds the live syslog-ng configuration from it
     * through the module command.
     */
    private static final String DHCPD_LOGSETUP_FILE = "/etc/syslog-ng/syslog-ng.conf.in";

    private static final String DHCPD_LOG_FILE = "/var/log/dhcpd.log";

    /**
     * Written both into the include list and into an include statement in dhcpd.conf by addDNS, so
     * the server can read the key that the zone statements in addSubNet name.
     */
    private static final String KEY_FILE = "/etc/named.d/tsigkey";

    private static final String DHCPCD_SYSCONFIG_FILE = "/etc/sysconfig/network/dhcp";

    /**
     * Static and shared by every instance and thread; set only just before a failed open is
     * logged.
     */
    private static String messageId = null;
    private static Object[] messageArgs = null;

    /**
     * The open dhcpd.conf; null before an open method fills it and again after save, unlock or
     * emptyFile.
     */
    ConfigTextFile configFile = null;
    /**
     * Set only by addDNS when dynamic DNS updates are on (null if that open failed) and written
     * back by addIncludeFile.
     */
    ConfigPropertiesFile propertyFile = null;

    BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");

    /**
     * Source of the live private interface address, mask and name used by addDNS, addNTPServer,
     * addSubNet and getValues.
     */
    NetPlatformServicesLinux platform = new NetPlatformServicesLinux();

    /**
     * open dhcpd.conf for read
     *
     * @return NetDHCPConfigFile
     */
    static NetDHCPConfigFile openRead() {
        ConfigTextFile configFile = null;
        BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
        try {
            // Opened without the write flags that openWrite passes, so this instance is meant for
            // parsing in getValues.
            configFile = new ConfigTextFile("/etc/dhcpd.conf");
        } catch (ConfigFileException e) {
            messageId = "BBP10006";
            messageArgs = new Object[]{"/etc/dhcpd.conf"};
            netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "openRead", e);

            // Callers get null instead of an exception and must check for it before touching
            // configFile.
            return null;
        }
        NetDHCPConfigFile netDHCPC = new NetDHCPConfigFile();
        netDHCPC.configFile = configFile;
        netDHCPC.netLogger = netLogger;
        return netDHCPC;
    }

    /**
     * open dhcpd.conf for write
     *
     * @return NetDHCPConfigFile
     */
    static NetDHCPConfigFile openWrite() {
        ConfigTextFile configFile = null;
        BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
        try {
            // The same write-mode open used for every file this class edits; files opened this way
            // are released elsewhere in the class by save or unlock.
            configFile = new ConfigTextFile("/etc/dhcpd.conf", true, 0);
        } catch (ConfigFileException e) {
            messageId = "BBP10006";
            messageArgs = new Object[]{"/etc/dhcpd.conf"};
            netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "openWrite", e);

            return null;
        }

        NetDHCPConfigFile netDHCPC = new NetDHCPConfigFile();
        netDHCPC.configFile = configFile;
        netDHCPC.netLogger = netLogger;
        return netDHCPC;
    }

    /**
     * create backups
     */
    static void createBackup() {
        // Because backupOnce skips any backup that already exists, these copies keep the first
        // state of each file ever seen, not the state before the latest change.
        backupOnce(DHCPD_CONFIG_FILE, "createBackup");
        backupOnce(DHCPD_SYSCONFIG_FILE, "createBackup");
        backupOnce(DHCPD_LOGSETUP_FILE, "createBackup");
    }

    static void dhcpcdCrtbackup(){
        // Same rule for the client file: its backup is taken only once.
        backupOnce(DHCPCD_SYSCONFIG_FILE, "dhcpcdCrtbackup");
    }

    /**
     * Copies originalFile to "backup." plus its file name in the backup directory unless that
     * backup already exists, and releases the file again on every path.
     */
    private static void backupOnce(String originalFile, String method) {
        BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
        // For /etc/sysconfig/dhcpd the base name is dhcpd, giving <backupdir>/backup.dhcpd; the
        // four files backed up here have distinct base names (dhcpd.conf, dhcpd,
        // syslog-ng.conf.in, dhcp), so their backups do not collide.
        String basefileName = originalFile.substring(originalFile.lastIndexOf('/') + 1);
        String baseBackupFile = NetPlatformServicesLinux.getBackupDirectory() + "/backup." + basefileName;
        // The existence check is what makes repeated calls no-ops once a backup exists.
        if (new File(baseBackupFile).exists())
            return;
        ConfigTextFile backConfigFile;
        try {
            backConfigFile = new ConfigTextFile(originalFile, true, 0);
        } catch (ConfigFileException e) {
            messageId = "BBP10006";
            messageArgs = new Object[]{originalFile};
            netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, method, e);
            return;
        }

        try {
            // The original is only copied and never saved, so it is unlocked afterwards to release
            // the write open.
            backConfigFile.saveAs(baseBackupFile, 0);
            backConfigFile.unlock();
            netLogger.traceFinest("backup " + originalFile, CLASS, method);
        } catch (ConfigFileException e) {
            netLogger.trace("Backup failed on :" + originalFile, CLASS, method, e);
            // Unlocking on the failure path too keeps the original from staying held after a
            // failed copy.
            try {
                backConfigFile.unlock();
            } catch (ConfigFileException ue) {
                netLogger.trace("Unlock failed on :" + originalFile, CLASS, method, ue);
            }
        }
    }

    void addDomainName(String name) throws ConfigFileException {
        configFile.reset();

        // The name is wrapped in double quotes; getValues later splits this statement on quote
        // marks to read it back.
        String line = "option domain-name \"" + name + "\";";
        configFile.addLineAtEnd(line);
        netLogger.trace("Added domain name" + name, CLASS, "addDomainName");
    }

    void addDNS(NetDhcpData ndd, String[] dnslist) throws ConfigFileException {
        configFile.reset();
        String line = " ";
        // The live private address is always written first unless the caller's list already holds
        // it, in which case it keeps its place in that list.
        String privateDns = platform.getPrivateIpAddress().getHostAddress();
        if (dnslist != null) {
            boolean flag = false;
            int entries = 0;
            netLogger.trace("dnslist length " + dnslist.length, CLASS, "addDNS");
            for (int i = 0; i < dnslist.length; i++) {
                netLogger.trace("dnslist " + i + dnslist[i], CLASS, "addDNS");
                if (privateDns != null && !privateDns.equals("")) {
                    if (dnslist[i].equals(privateDns)) {
                        flag = true;
                        break;
                    }
                }
            }
            if (flag == false) {
                if (privateDns != null && !privateDns.equals("")) {
                    line = line + privateDns;
                    entries++;
                    netLogger.trace("entries" + entries, CLASS, "addDNS");
                }
            }


            for (int i = 0; i < dnslist.length; i++) {
                // Any entry starting with 127.0.0 is left out; entries counts what was written, so
                // a comma goes before every entry but the first one written.
                if (!dnslist[i].startsWith("127.0.0")) {
                    if (entries > 0)
                        line = line + ", " + dnslist[i];
                    else
                        line = line + dnslist[i];
                    entries++;
                }
            }
            line = line + ";";
        } else
            line = line + privateDns + ";";

        // The value part starts with a space, so the statement carries two spaces after the option
        // name.
        line = "option domain-name-servers " + line;

        configFile.addLineAtEnd(line);
        netLogger.traceFiner("Added domain name servers", CLASS, "addDNS");

        // The ddns lines are appended even when the sysconfig open fails; in that case
        // propertyFile is null and addIncludeFile returns without changing the include list.
        if (ndd.getdynamicDNSupdate()) {
            ConfigPropertiesFile cpf = null;
            try {
                cpf = new ConfigPropertiesFile(DHCPD_SYSCONFIG_FILE, true, 0);
            } catch (ConfigFileException e) {
                netLogger.severe("BBP10300", CLASS, "addDNS", e);
            }
            // Handed to addIncludeFile through the field, which writes it back.
            propertyFile = cpf;
            addIncludeFile(KEY_FILE);
            configFile.addLineAtEnd("ddns-update-style interim;");
            configFile.addLineAtEnd("include \"" + KEY_FILE + "\";");
            configFile.addLineAtEnd("ignore client-updates;");
            configFile.addLineAtEnd("ddns-updates on;");
            netLogger.trace("Require ddns update", CLASS, "addDNS");
        } else {
            configFile.addLineAtEnd("ddns-update-style none;");
            netLogger.traceFiner("Not require ddns update", CLASS, "addDNS");
        }
    }

    //modify include statement
    void addIncludeFile(String name) {
        // Nothing to edit when addDNS could not open the sysconfig file.
        if (propertyFile == null) {
            return;
        }

        // A null value means the key is absent, which is handled by appending it below.
        String value = propertyFile.get(DHCPD_INCLUDE_PROPERTY);
        try {
            if (value != null) {
                // Whole listed names are compared, so a name inside a longer listed path is still
                // added.
                if (Arrays.asList(value.replace("\"", " ").trim().split("\\s+")).contains(name)) {
                    // Saved on this no-change path too, so propertyFile is written back on every
                    // path through the try.
                    propertyFile.save();
                    return;
                }
                // A value of exactly two quote marks is an empty list and becomes the quoted name
                // alone.
                if (value.equals("" + '"' + '"')) {
                    propertyFile.set(DHCPD_INCLUDE_PROPERTY, '"' + name + '"');
                } else {
                    // Drops the closing quote and appends " name" plus a new quote, so "/a"
                    // becomes "/a /etc/named.d/tsigkey"; this relies on the value ending in a
                    // quote mark.
                    value = value.substring(0, value.length() - 1);
                    value = value + " " + name + '"';
                    propertyFile.set(DHCPD_INCLUDE_PROPERTY, value);
                }
            } else {
                propertyFile.addAtEnd(DHCPD_INCLUDE_PROPERTY, '"' + name + '"');
            }
            propertyFile.save();
            netLogger.traceFiner("Add include file " + name + "to " + DHCPD_SYSCONFIG_FILE, CLASS, "addIncludeFile");
        } catch (Exception e) {
            // Any failure is only logged, so addDNS carries on and still appends its ddns
            // statements.
            netLogger.severe("BBP10300", CLASS, "addIncludeFile", e);
        }
    }

    void addGateway(String name) throws ConfigFileException {
        configFile.reset();
        // getValues reads this back by dropping the trailing semicolon from the third token.
        String line = "option routers " + name + ";";
        configFile.addLineAtEnd(line);
        netLogger.traceFiner("Added gateway " + name, CLASS, "addGateway");
    }

    void addDefLeaseTime(int name) throws ConfigFileException {
        configFile.reset();
        // The number is written as given, zero included; getValues does not read this value back.
        String line = "default-lease-time " + name + ";";
        configFile.addLineAtEnd(line);
    }

    void addMaxLeaseTime(int name) throws ConfigFileException {
        configFile.reset();
        // Written as given; getValues has no case for max-lease-time.
        String line = "max-lease-time " + name + ";";
        configFile.addLineAtEnd(line);
    }

    void addSubNet(NetDhcpData ndd) throws ConfigFileException {
        configFile.reset();
        String netmask = null;
        String line = null;

        // The netmask comes from the live private interface, not from ndd, even though
        // setInitialConfig checks ndd's mask before calling here.
        netmask = platform.getPrivateIpMask().getHostAddress();

        line = "subnet " + ndd.getSubnet() + " netmask " + netmask + " {";

        configFile.addLineAtEnd(line);
        line = " range " + ndd.getFirstAddress() + " " + ndd.getLastAddress() + ";";
        configFile.addLineAtEnd(line);

        if (ndd.getdynamicDNSupdate()) {
            // now that you know if dynamic DNS update is needed, add the
            // appropriate config lines
            line = "zone " + ndd.getDomainName() + "." + " { primary 127.0.0.1; key " + ndd.getTsigkey() + "; }";
            configFile.addLineAtEnd(line);
            line = "zone" + " " + ndd.getReverseZone() + " { primary 127.0.0.1; key " + ndd.getTsigkey() + "; }";
            configFile.addLineAtEnd(line);
        }

        configFile.addLineAtEnd("}");
    }

    /**
     * mac is only the host declaration's name; macAddress is written as the hardware address and
     * fixedAddress as the address handed to that host.
     */
    void addHost(String mac, String macAddress, String fixedAddress) throws ConfigFileException {
        configFile.reset();

        String line = "host " + mac + " {";
        configFile.addLineAtEnd(line);
        line = " hardware ethernet " + macAddress + ";";
        configFile.addLineAtEnd(line);
        line = " fixed-address " + fixedAddress + ";";
        configFile.addLineAtEnd(line);
        configFile.addLineAtEnd("}");
        netLogger.traceFiner("Added host " + mac, CLASS, "addHost");

    }

    void addNTPServer(String name) throws ConfigFileException {
        configFile.reset();
        String line = null;
        String privateInt = platform.getPrivateIpAddress().getHostAddress();
        String timeServerAddr = name;
        // An empty or missing server falls back to the live private address.
        if (timeServerAddr == null || timeServerAddr.equals(""))
            timeServerAddr = privateInt;

        netLogger.trace("Added ntp servers" + timeServerAddr + "test", CLASS, "addNTPServer");

        // Unlike the other add methods, which only append, this one replaces an existing
        // ntp-servers statement so repeated calls leave a single one.
        if (configFile.hasNextMatchedLine("option ntp-servers")) {
            String res = configFile.nextMatchedLine("option ntp-servers");
            configFile.replaceInCurrentLine(res, "option ntp-servers " + timeServerAddr + ";");
        } else {
            line = "option ntp-servers " + timeServerAddr + ";";
            configFile.addLineAtEnd(line);
        }

        netLogger.traceFinest("Added ntp servers", CLASS, "addNTPServer");
    }

    void setDhcpcd(String key, String value) throws ConfigFileException {
        ConfigPropertiesFile cpf = null;
        BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
        try {
            // The client file is opened per call and the failure is rethrown to the caller after
            // logging.
            cpf = new ConfigPropertiesFile(DHCPCD_SYSCONFIG_FILE, true, 0);
        } catch (ConfigFileException e) {
            netLogger.severe("BBP10500", CLASS, "setDhcpcd", e);
            throw e;
        }

        try {
            // The value is always stored in double quotes; set throws when the key is missing, and
            // the key is then appended instead.
            cpf.set(key, '"' + value + '"');
        } catch (ConfigPropertyNotFoundException e) {
            cpf.addAtEnd(key, '"' + value + '"');
        }
        // The save writes the file back; it is not reached when the open above throws.
        cpf.save();
        netLogger.traceFiner("Added key " + key + " value " + value + "to" + DHCPCD_SYSCONFIG_FILE, CLASS, "setDhcpcd");

    }


    void findSubNet(NetDhcpData ndd) {
        // k1, k2 correspond to the subnet and broadcast host addresses respectively
        long k1, k2, k3, k4, k5, k8, privatei;
        // Addresses are handled as unsigned 32-bit numbers held in longs, so masking and OR work
        // bitwise on the address.
        privatei = NetAddressUtilities.ipAddressToLong(ndd.getPrivateIp());
        k5 = NetAddressUtilities.ipAddressToLong(ndd.getPrivateMask());
        k1 = privatei & k5;
        //finding broadcast address
        k2 = privatei | (0xffffffffL ^ k5);
        // hosts is broadcast minus network, 255 for a /24; a /32 gives 0, so no branch below
        // applies and both pool ends stay 0.
        k8 = k2 - k1;
        int hosts = (int) k8;
        //k3 and k4 correspond to lower and upper limits to the ip address pool
        long k9 = k8 / 10;
        k3 = 0;
        k4 = 0;
        int minrange = 50, maxrange = 1024;
        // Small networks (up to 50) start the pool at the first tenth, mid-sized ones at the
        // second tenth; both end at nine tenths.
        if (hosts >= 1 & hosts <= minrange) {
            k3 = k1 + (k9) * 1;
            k4 = k1 + (k9) * 9;
        } else if (hosts > minrange & hosts <= maxrange) {
            k3 = k1 + (k9) * 2;
            k4 = k1 + (k9) * 9;
        } else if (hosts > maxrange) {
            k3 = k1 + (maxrange / 10) * 2;
            k4 = k1 + (maxrange / 10) * 9;
        }
        // keep the private address itself out of the pool
        if (privatei >= k3 & privatei <= k4) {
            // The end nearer the private address moves past it: with pool .50 to .225 and private
            // .100, 100-50 = 50 is within half of 175, so the pool becomes .101 to .225.
            if ((privatei - k3) <= ((k4 - k3) / 2)) {
                k3 = privatei + 1;
            } else if ((privatei - k3) > ((k4 - k3) / 2)) {
                k4 = privatei - 1;
            }
        }
        // All three values are overwritten, including any first and last address the caller set
        // before.
        ndd.setSubnet(NetAddressUtilities.longToIpAddress(k1));
        ndd.setFirstAddress(NetAddressUtilities.longToIpAddress(k3));
        ndd.setLastAddress(NetAddressUtilities.longToIpAddress(k4));
        netLogger.trace("Caculated subnet" + NetAddressUtilities.longToIpAddress(k1), CLASS, "findSubNet");
        netLogger.trace("Caculated addresspool" + NetAddressUtilities.longToIpAddress(k3) + " " + NetAddressUtilities.longToIpAddress(k4), CLASS, "findSubNet");
    }

    void addLog(String facility) throws ConfigFileException {
        configFile.reset();

        // The facility must match the fixed local7 filter added to the template below for dhcpd
        // messages to reach DHCPD_LOG_FILE.
        String line = "log-facility " + facility + ";";
        configFile.addLineAtEnd(line);

        ConfigTextFile cf = null;
        try {
            cf = new ConfigTextFile(DHCPD_LOGSETUP_FILE, true, 0);
        } catch (ConfigFileException e) {
            netLogger.severe("BBP10300", CLASS, "addLog", e);
            // On this path the log-facility statement is already appended to dhcpd.conf but the
            // template is left untouched.
            return;
        }
        cf.reset();
        String destinationLine = "destination dhcpd";
        String destLog = "destination dhcpd { file ( \"" + DHCPD_LOG_FILE + "\" );};\n";
        String destFac = "filter f_local7 { facility(local7); };\n";
        String logDest = "log { source(src); filter(f_local7); destination(dhcpd); };\n";
        // Only the presence of the destination statement is checked, so repeated calls add the
        // three statements once; otherwise the template is released unchanged.
        if (!cf.hasNextMatchedLine(destinationLine)) {
            // One call appends three newline-terminated statements: the file destination, the
            // local7 filter and the log rule joining them.
            cf.addLineAtEnd(destLog + destFac + logDest);
            cf.save();
        } else {
            cf.unlock();
        }
        netLogger.traceFinest("Added dhcpd log to " + DHCPD_LOGSETUP_FILE, CLASS, "addLog");
    }

    public void save() throws ConfigFileException {
        configFile.save();
        // Any later call that needs configFile must use a new instance from openRead or openWrite.
        configFile = null;
    }

    public void emptyFile() {
        // The handle is dropped without saving, so anything appended to it is not written.
        configFile = null;
        try {
            File a = new File(DHCPD_CONFIG_FILE);
            if (a.exists()) {
                // When delete fails no new file is created and the old content stays; failures are
                // logged, not thrown.
                if (a.delete())
                    a.createNewFile();
            } else
                a.createNewFile();
        } catch (Exception e) {
            netLogger.severe("BBP10300", CLASS, "empty", e);
        }
    }

    void unlock() {
        try {
            configFile.unlock();
        } catch (ConfigFileException e) {
            netLogger.severe("BBP10300", CLASS, "unlock", e);
        }
        configFile = null;
    }

    /**
     * set initial config files from data stored in ndd
     *
     * @param ndd
     * @param user
     * @param pw
     * @throws ConfigFileException
     */

    public static void setInitialConfig(NetDhcpData ndd, String user, Password pw)
            throws ConfigFileException {
        BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
        String defaultDhcpFile = DHCPD_CONFIG_FILE;

        // Deleting first means openWrite starts from an empty file, so every statement below is
        // appended in this fixed order.
        File a = new File(defaultDhcpFile);
        if (a.exists())
            a.delete();
        NetDHCPConfigFile netdhcp = openWrite();
        // The only failure that stops the rewrite; missing domain or DNS data below is only
        // logged.
        if (netdhcp == null)
            throw new ConfigFileException("Cannot open " + DHCPD_CONFIG_FILE);

        if (ndd.getDomainName() != null && !ndd.getDomainName().equals("")) {
            netdhcp.addDomainName(ndd.getDomainName());
        } else {
            netLogger.severe("BBP10300", CLASS, "setInitialConfig");
        }

        if (ndd.getDNS() != null) {
            netLogger.trace("setinitial getdns" + ndd.getDNS(), CLASS, "setInitialConfig");
            netdhcp.addDNS(ndd, ndd.getDNS());
        } else {
            netLogger.severe("BBP10300", CLASS, "setInitialConfig");
        }

        if (ndd.getGateway() != null && !ndd.getGateway().equals(""))
            netdhcp.addGateway(ndd.getGateway());

        if (ndd.getNtpTimeServer() != null && !ndd.getNtpTimeServer().equals("")) {

            netdhcp.addNTPServer(ndd.getNtpTimeServer().trim());

        }
        // Lease times are written unconditionally, zero included.
        netdhcp.addDefLeaseTime(ndd.getDefLeaseTime());
        netdhcp.addMaxLeaseTime(ndd.getMaxLeaseTime());


        netLogger.traceFiner("Caculate last ip" + ndd.getFirstAddress() + ndd.getRange(), CLASS, "setInitialConfig");
        if (ndd.getFirstAddress() != null && ndd.getRange() != 0) {
            ndd.setLastAddress
                    (NetAddressUtilities.longToIpAddress(
                            NetAddressUtilities.ipAddressToLong(ndd.getFirstAddress()) + ndd.getRange()
                    ));
            netLogger.traceFiner("Caculate last ip", CLASS, "setInitialConfig");
        }
        if (ndd.getSubnet() != null && ndd.getPrivateMask() != null && ndd.getFirstAddress() != null &&
                ndd.getLastAddress() != null) {
            netdhcp.addSubNet(ndd);
            netLogger.traceFiner("Subnet added", CLASS, "setInitialConfig");
        } else {
            // findSubNet recomputes subnet, first and last from the private address and mask,
            // overwriting any first and last computed above.
            netdhcp.findSubNet(ndd);
            if (ndd.getSubnet() != null && ndd.getPrivateMask() != null &&
                    ndd.getFirstAddress() != null && ndd.getLastAddress() != null) {
                netdhcp.addSubNet(ndd);
                netLogger.traceFiner("Caculated Subnet added", CLASS, "setInitialConfig");
            } else {
                netLogger.severe("BBP10300", CLASS, "setInitialConfig");
            }
        }

        // local7 matches the facility filter that addLog writes into the syslog-ng template.
        netdhcp.addLog("local7");

        // After this save netdhcp has no open file, so everything below works only from ndd.
        netdhcp.save();


        // Stash a couple of next steps since we just did stuff
        NetPlatformServicesLinux platform = new NetPlatformServicesLinux();
        String hostname = NetExternals.getHostname();
        String domain = NetExternals.getDomainName();
        String fqdn = hostname + "." + domain;

        // The array is reused: the dynamic DNS step overwrites slots 0 and 1 but still carries the
        // subnet, mask and dashboard link in slots 2 to 4.
        String[] args = new String[5];
        args[0] = ndd.getFirstAddress();
        args[1] = ndd.getLastAddress();
        args[2] = ndd.getSubnet();
        args[3] = ndd.getPrivateMask();
        args[4] = LinkUtils.generateDashboardTaskURI(fqdn, null, "com.ibm.bbp.gui.net.8b89b28e02");
        // A missing gateway selects a different message text for the same next step.
        if (ndd.getGateway() == null) {
            platform.postNextStep("BBP10722", null, "BBP10724",
                    args, null, null, user, pw);
        } else {
            platform.postNextStep("BBP10722", null, "BBP10723",
                    args, null, null, user, pw);
        }

        if (ndd.getdynamicDNSupdate()) {
            args[0] = ndd.getDomainName();
            args[1] = ndd.getPrivateIp();
            platform.postNextStep("BBP10728",
                    null, "BBP10730", args, null, NextStep.CATEGORY.COOL_THINGS, user, pw);
        }
        // The result of reload is not used here, so restart failures show only in the log.
        reload();
    }

    static boolean reload() {
        BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
        boolean retVal = true;
        int reloadRC = -1;
        try {
            CommandRunner cr = new CommandRunner(netLogger);

            // The return code of stop is overwritten by the next command, so only the module
            // command's code is checked.
            reloadRC = cr.runCommand("/sbin/syslog-ng stop");

            reloadRC = cr.runCommand("SuSEconfig --module syslog-ng");
            for (String output : cr.getOutputList()) {
                netLogger.trace("SuSEconfig --module syslog-ng" + output, CLASS, "reload");
            }
            String errs = null;
            // A step counts as failed only when its code is non-zero and it also wrote error
            // output.
            if (reloadRC != 0 && !(errs = cr.getError()).equals("")) {
                netLogger.trace("Error on SuSEconfig --module syslog-ng " + errs, CLASS, "reload");
                retVal = false;
            }
        } catch (Exception e) {
            netLogger.severe("BBP10300", CLASS, "reload", e);
            retVal = false;
        }

        // A separate try block, so a syslog-ng failure does not stop dhcpd from being enabled and
        // restarted; either failure makes the result false.
        try {
            String binDir = OSUtils.getPath(OSUtils.OSPath.IBMB_AUTOSTART_DIR);

            CommandRunner cr = new CommandRunner(netLogger);

            int rc = -1;
            // The chkconfig code is overwritten by the restart's, so only the restart is checked.
            rc = cr.runCommand("chkconfig -a dhcpd");
            rc = cr.runCommand(binDir + "/dhcpd restart");
            for (String output : cr.getOutputList()) {
                netLogger.trace(binDir + "/dhcpd restart " + output, CLASS, "reload");
            }
            String errs = null;
            if (rc != 0 && !(errs = cr.getError()).equals("")) {
                netLogger.trace("Error on " + binDir + "/dhcpd restart " + errs, CLASS, "reload");
                retVal = false;
            }
            // Logged after the restart whether or not it reported an error.
            netLogger.trace("BBP10301", CLASS, "reload");

        } catch (Exception e) {
            netLogger.severe("BBP10302", CLASS, "reload", e);
            retVal = false;
        }
        return retVal;
    }

    /**
     * check if the given dhcpd file is configured or not.
     *
     * @return true if file exists and is not empty, else false
     */
    public boolean isConfigured() {
        File a = new File(DHCPD_CONFIG_FILE);
        if (a.exists()) {
            // A zero-length file, as emptyFile leaves it, counts as not configured.
            if (a.length() != 0)
                return true;
            else
                return false;
        } else
            return false;

    }

    public boolean isActive() {
        BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
        boolean retVal = false;
        int reloadRC = -1;
        try {
            CommandRunner cr = new CommandRunner(netLogger);
            reloadRC = cr.runCommand("pgrep dhcpd");
            // Running is decided by whether pgrep printed anything; its exit code only affects the
            // error log, and any exception leaves the result false.
            if (cr.getOutputList().isEmpty()) {
                retVal = false;
                netLogger.trace("DHCP server is not running", CLASS, "isActive");
            } else {
                retVal = true;
                netLogger.trace("DHCP server is running", CLASS, "isActive");
            }
            String errs = null;
            if (reloadRC != 0 && !(errs = cr.getError()).equals(""))
                netLogger.trace("Error on pgrep dhcpd or dhcp server is not running:" + errs, CLASS, "isActive");
        } catch (Exception e) {
            netLogger.severe("BBP10300", CLASS, "isActive", e);

        }
        return retVal;
    }

    public boolean isEnabled() {
        BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
        boolean retVal = false;
        int rc = -1;
        try {
            CommandRunner cr = new CommandRunner(netLogger);
            rc = cr.runCommand("chkconfig dhcpd");

            // A substring test on the command output, with "on" tested before "off"; output with
            // neither leaves the result false.
            if (cr.getOutput().contains("on")) {
                netLogger.trace("DHCP server is enabled", CLASS, "isEnabled");
                retVal = true;
            } else if (cr.getOutput().contains("off")) {
                retVal = false;
                netLogger.trace("DHCP server is disabled", CLASS, "isEnabled");
            }

            String errs = null;
            if (rc != 0 && !(errs = cr.getError()).equals(""))
                netLogger.trace("Error on chkconfig dhcpd:" + errs, CLASS, "isEnabled");
        } catch (Exception e) {
            netLogger.severe("BBP10300", CLASS, "isEnabled", e);
        }

        return retVal;
    }

    public void getValues(NetDhcpData ndd) {
        ndd.setActive(isActive());
        ndd.setEnabled(isEnabled());
        // Activity sets the status first; a missing or empty file then overrides it with
        // UNCONFIGURED, the same order getStatus uses.
        if (ndd.getActive()) {
            ndd.setStatus(NetDhcpData.Status.ACTIVE);
        } else {
            ndd.setStatus(NetDhcpData.Status.INACTIVE);
        }
        if (!isConfigured()) {
            ndd.setConfigured(false);
            ndd.setStatus(NetDhcpData.Status.UNCONFIGURED);
        } else {
            ndd.setConfigured(true);

            ArrayList<AddressRange> ranges = new ArrayList<AddressRange>();
            String subnet, netmask;
            int i = 0;

            // Needs an instance from openRead or openWrite; the assert only runs with assertions
            // enabled.
            assert (configFile != null);
            configFile.reset();

            netLogger.trace("numberOfLines:" + configFile.numberOfLines(), CLASS, "getValues");
            for (int line = 1; line < configFile.numberOfLines(); line++) {
                int switchoption = 0;
                String lineval = configFile.readLine(line);
                netLogger.trace("line" + line + ":" + lineval, CLASS, "getValues");
                if (lineval != null) {
                    lineval = lineval.trim();
                    if (lineval.startsWith("subnet")) {
                        switchoption = 1;
                    } else if (lineval.startsWith("range")) {
                        switchoption = 2;
                    } else if (lineval.startsWith("option domain-name-servers")) {
                        switchoption = 3;
                    } else if (lineval.startsWith("option domain-name")) {
                        switchoption = 4;
                    } else if (lineval.startsWith("option routers")) {
                        switchoption = 5;
                    } else if (lineval.startsWith("option ntp-servers")) {
                        switchoption = 6;
                    } else if (lineval.startsWith("option netbios-name-servers")) {
                        switchoption = 7;
                    } else if (lineval.startsWith("default-lease-time")) {
                        switchoption = 8;
                    }
                }
                netLogger.trace("switchoption:" + switchoption, CLASS, "getValues");
                String line1 = lineval;
                String[] parts = line1.split("\\s+");

                switch (switchoption) {
                    case 0: // don't know what the statement is
                    case 7: // NetBIOS servers
                        break;

                    case 1: // subnet statement
                        String[] subnetParts = line1.split("\\s+");
                        subnet = subnetParts[1];
                        netmask = subnetParts[3];
                        break;

                    case 2: // address pools
                        String[] rangeParts = line1.substring(1, line1.length() - 1).split("\\s+");
                        AddressRange ar = new AddressRange();
                        if (rangeParts != null && rangeParts.length >= 3) {
                            ar.setFirst(rangeParts[rangeParts.length - 2]);
                            ar.setLast(rangeParts[rangeParts.length - 1]);
                            ranges.add(ar);
                        }
                        break;

                    case 3: // DNS servers
                        if (parts != null && parts.length > 2) {
                            int entries = parts.length - 2;
                            String dnsLine = "";
                            for (i = 0; i < entries; i++) {
                                if (i != entries - 1)
                                    dnsLine = dnsLine + parts[i + 2];
                                else
                                    dnsLine = dnsLine + parts[i + 2].substring(0, parts[i + 2].length() - 1);
                            }
                            netLogger.traceFiner("dns line:" + dnsLine, CLASS, "getValues");
                            ndd.setDNS(dnsLine);
                        }
                        break;

                    case 4: // domain name
                        // Splitting "\"example.com\";" on quote marks gives an empty string, the
                        // name and the semicolon, so index 1 is the name.
                        String[] dnParts = parts[2].split("\"");
                        ndd.setDomainName(dnParts[1]);
                        break;

                    case 5: // gateway
                        // The third token minus its trailing semicolon is the address.
                        ndd.setGateway(parts[2].substring(0, parts[2].length() - 1));
                        break;

                    case 6: // NTP server
                        ndd.setNtpTimeServer(parts[2].substring(0, parts[2].length() - 1));
                        break;

                    case 8: // default lease time
                        // nothing to do right now with our defaults stuff
                        break;

                }

            }

            int numRanges = ranges.size();
            int range = 0;
            String[][] addressPool = new String[numRanges][2];
            for (int k = 0; k < numRanges; k++) {

                addressPool[k][0] = ranges.get(k).getFirst();
                addressPool[k][1] = ranges.get(k).getLast();
                // Each pool overwrites first and last, so with several range lines ndd ends up
                // holding the last one read.
                ndd.setFirstAddress(addressPool[k][0]);
                ndd.setLastAddress(addressPool[k][1]);
                range = (int) (NetAddressUtilities.ipAddressToLong(addressPool[k][1]) - NetAddressUtilities.ipAddressToLong(addressPool[k][0]));
                netLogger.traceFiner("range " + k + " : " + range, CLASS, "getValues");
            }
            // range is last minus first of the last pool, e.g. .225 minus .101 gives 124, matching
            // how setInitialConfig derives last from first plus range; with no pool it stays 0 and
            // the pool array is empty.
            ndd.setRange(range);
            ndd.setAddressPool(addressPool);
            ndd.setDeviceName(platform.getPrivateInterfaceName());
        }
    }

    public NetDhcpData.Status getStatus() {
        NetDhcpData.Status status = NetDhcpData.Status.UNKNOWN;


        // UNKNOWN is only the starting value; this if/else always replaces it, and an unconfigured
        // file then overrides both.
        if (isActive()) {
            status = NetDhcpData.Status.ACTIVE;
        } else {
            status = NetDhcpData.Status.INACTIVE;
        }
        if (!isConfigured()) {
            status = NetDhcpData.Status.UNCONFIGURED;
        }
        netLogger.trace("dhcp server status:" + status, CLASS, "getStatus");
        return status;
    }


    /**
     * Change the nameserver value in /etc/dhcpd.conf to reflect a change in a network card address
     * so the DDNS entries get updated without needing to restart everything.
     * <p/>
     * Simple algorithm here is to look for a nameserver line in the dhcp config file,
     * and if the value of that line matches the oldIp parameter, replace it with the newIp
     *
     * @param newIp - the new ip address to be used
     * @param oldIp - the old ip address that was just changed
     */
    public void changePrimaryPrivateIpAddress(String newIp, String oldIp) {
        // Works on its own write handle rather than this instance's configFile, and saves that
        // handle at the end.
        NetDHCPConfigFile df = NetDHCPConfigFile.openWrite();
        df.configFile.reset();

        String heading = "option domain-name-servers";
        String result = null;
        String firstLine = null;
        String newLine = null;
        if (df.configFile.hasNextMatchedLine(heading)) {
            result = df.configFile.nextMatchedLine(heading);
        } else {
            // With no existing statement one is appended with only the new address, result stays
            // null, and the warning below is logged before saving.
            df.configFile.addLineAtEnd(heading + " " + newIp + ";");
        }

        if (result != null) {
            // Drops the option name and the trailing semicolon, leaving only the address list.
            result = result.substring(heading.length(), (result.length() - 1));
            String[] nss = null;
            if (result.indexOf(",") > 0 && result.indexOf(" ") > 0) {
                nss = result.split(",\\s*");
            } else if (result.indexOf(",") > 0) {
                nss = result.split(",");
            } else {
                nss = new String[1];
                nss[0] = result;
            }

            if (nss != null) {
                for (int i = 0; i < nss.length; i++) {
                    // Entries are compared after trimming, and only the first match is replaced.
                    if ((nss[i].trim()).equals(oldIp)) {
                        nss[i] = newIp;
                        break;
                    }
                }

                // The list is rejoined with ", " and written back behind the option name in place
                // of the matched line.
                for (int i = 0; i < nss.length; i++) {
                    if (i == 0)
                        firstLine = nss[i];
                    else
                        firstLine = firstLine + ", " + nss[i];
                }
                try {
                    df.configFile.replaceCurrentLine(heading + " " + firstLine + ";");
                } catch (IllegalStateException ise) {
                    System.out.println("catch");
                }
            } else {
                df.configFile.deleteCurrentLine();
                df.configFile.addLineAtEnd("option domain-name-servers " + newIp + ";");
            }

        } else {
            netLogger.warning("BBP10006", CLASS, "changePrimaryPrivateIpAddress");
        }

        try {
            df.save();
        } catch (ConfigFileException cfe) {
            netLogger.severe("BBP10300", CLASS, "changePrimaryPrivateIpAddress", cfe);
        }

        netLogger.trace("Successfully changed ip from " + oldIp + " to " + newIp, CLASS, "changePrimaryPrivateIpAddress");
    }


    public void changeSubnet(String newIp, String newNetmask, String oldIp, String oldNetmask, BbpUser user) {
        NetDHCPConfigFile df = NetDHCPConfigFile.openWrite();
        NetDhcpData ndd = new NetDhcpData();
        // The old address and mask are run through findSubNet only to get the old network address,
        // which identifies the block to rewrite.
        ndd.setPrivateIp(oldIp);
        ndd.setPrivateMask(oldNetmask);
        df.findSubNet(ndd);

        NetDhcpData ndd1 = new NetDhcpData();
        ndd1.setPrivateIp(newIp);
        ndd1.setPrivateMask(newNetmask);
        df.findSubNet(ndd1);
        if (ndd1.getSubnet() != null && ndd1.getPrivateMask() != null && ndd1.getFirstAddress() != null && ndd1.getLastAddress() != null) {
            df.configFile.reset();
            boolean found = false;
            while (df.configFile.hasNextMatchedLine("subnet ")) {
                String tmp = df.configFile.nextMatchedLine("subnet ");
                if (tmp.contains(" " + ndd.getSubnet() + " ")) {
                    found = true;
                    df.configFile.replaceCurrentLine("subnet  " + ndd1.getSubnet() + " netmask " + ndd1.getPrivateMask() + " {");
                    // The range after the rewritten subnet line is replaced, or inserted after it
                    // when no later range line is found.
                    if (df.configFile.hasNextMatchedLine("range")) {
                        tmp = df.configFile.nextMatchedLine("range");
                        df.configFile.replaceCurrentLine(" range " + ndd1.getFirstAddress() + " " + ndd1.getLastAddress() + ";");
                    } else {
                        df.configFile.insertAfterCurrentLine(" range " + ndd1.getFirstAddress() + " " + ndd1.getLastAddress() + ";");
                    }
                }
            }
            // When no block matched the old network, a complete new block is appended instead.
            if (!found) {
                df.configFile.addLineAtEnd("subnet " + ndd1.getSubnet() + " netmask " + ndd1.getPrivateMask() + " {");
                df.configFile.addLineAtEnd(" range " + ndd1.getFirstAddress() + " " + ndd1.getLastAddress() + ";");
                df.configFile.addLineAtEnd("}");
            }

            NetPlatformServicesLinux platform = new NetPlatformServicesLinux();
            String hostname = NetExternals.getHostname();
            String domain = NetExternals.getDomainName();
            String fqdn = hostname + "." + domain;
            // need to post next step information here
            String[] args = new String[7];
            args[0] = oldIp;
            args[1] = newIp;
            args[2] = ndd.getFirstAddress();
            args[3] = ndd.getLastAddress();
            args[4] = ndd1.getFirstAddress();
            args[5] = ndd1.getLastAddress();
            args[6] = LinkUtils.generateDashboardTaskURI(fqdn, null, "com.ibm.bbp.gui.net.8b89b28e02");
            // Needs a non-null user, since its id and password object are read here.
            platform.postNextStep("BBP10731", null, "BBP10733", args, null, null, user.getID(), user.getPasswordObject());

        } else {
            netLogger.severe("BBP10300", CLASS, "changeSubnet");
        }
        // Saved on both branches, so the handle from openWrite is written back even when the new
        // pool could not be computed.
        try {
            df.save();
        } catch (ConfigFileException cfe) {
            netLogger.severe("BBP10300", CLASS, "changeSubnet", cfe);
        }

        netLogger.trace("Successfully changed subnet " + oldIp + " " + oldNetmask + " to " + newIp + " " + newNetmask, CLASS, "changeSubnet");
    }

    void changeDomainName(String name) throws ConfigFileException {
        NetDHCPConfigFile df = NetDHCPConfigFile.openWrite();
        // Every line matching " domain-name " is replaced with the quoted statement; the trailing
        // space keeps "option domain-name-servers", where a hyphen follows, from matching.
        while (df.configFile.hasNextMatchedLine(" domain-name ")) {
            String tmp = df.configFile.nextMatchedLine(" domain-name ").toLowerCase();
            df.configFile.replaceCurrentLine("option domain-name \"" + name + "\";");
            netLogger.trace("Changed domain-name to " + name, CLASS, "changeDomainName");
        }
        df.save();
    }
}
