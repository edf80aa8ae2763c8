package com.ibm.bbp.net.server;

import com.ibm.bbp.config.ConfigPropertiesFile;
import com.ibm.bbp.config.ConfigPropertyNotFoundException;
import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.messagecenter.client.MessageCenterPostTask;
import com.ibm.bbp.messagecenter.common.MessageCenterMessage;
import com.ibm.bbp.messagecenter.common.VisualMessage;
import com.ibm.bbp.net.ibmi.NetPlatformServicesIbmi;
import com.ibm.bbp.net.linux.NetPlatformServicesLinux;
import com.ibm.bbp.nextsteps.client.NextStepsPostTask;
import com.ibm.bbp.nextsteps.common.LinkUtils;
import com.ibm.bbp.nextsteps.common.NextStep;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.CommandRunner;
import com.ibm.bbp.util.os.OSUtils;

import java.net.InetAddress;
import java.util.Locale;

/**
 * Abstract base for the platform network services. getPlatform() picks the Linux or IBM i
 * subclass, and the config getters and setters below all work on the single network.conf file.
 */
public abstract class NetPlatformServices {
  private static final String CLASS = NetPlatformServices.class.getName();
  private static NetPlatformServices platformServices = null;
  private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
  protected static final String CONFIG_FILE = OSUtils.getPath(OSUtils.OSPath.IBMB_CONFIG_DATA_DIR) + "/network.conf";

  private static final String CFG_SETUP_STATE = "setupState";
  private static final String CFG_UDP_LISTENER = "udpListener";
  private static final String CFG_CLIENT_IP = "scwClientIp";
  private static final String CFG_CLIENT_PORT = "scwClientPort";
  private static final String CFG_DIRECT_ROUTE = "scwDirectRoute";
  private static final String CFG_ODOMETER = "odometer";

  /**
   * Attempts to add the specified arguments to the DNS list under the given interface name
   * 
   * @param interfaceName
   * @param domainName
   * @param address
   * @return boolean
   */
  protected abstract boolean addInterfaceNameToDNS(String interfaceName, String domainName, String address);

  /**
   * Attempts to add the specified arguments to the DNS list under the given application name
   * 
   * @param appName
   * @param domainName
   * @param address
   * @return boolean
   */
  public abstract boolean addApplicationToDNS(String appName, String domainName, String address);

  /**
   * Attempts to generate a TSIG key for the current system
   * 
   */
  protected abstract void genTSIGkey();

  /**
   * Returns the machine type and model
   * 
   * @return String
   */
  public abstract String getMachineTypeModel();

  /**
   * Returns the domain name for the current system
   * 
   * @return String
   */
  public abstract String getDomainName();

  /**
   * Returns the fully qualified domain name for the current system
   * 
   * @return String
   */
  public String getFQDN() {
    // A null hostname is returned as is. Otherwise the domain name is appended after a dot, e.g.
    // "srv1" and "example.com" give "srv1.example.com".
    String hostname = getHostname();
    if (hostname != null)
      hostname += ("." + getDomainName());
    return hostname;
  }

  /**
   * Returns the name of the private interface
   * 
   * @return String
   */
  public abstract String getPrivateInterfaceName();

  /**
   * Returns the IP address for the private interface
   * 
   * @return InetAddress
   */
  public abstract InetAddress getPrivateIpAddress();

  /**
   * Returns the Netmask IP address for the private interface
   * 
   * @return InetAddress
   */
  public abstract InetAddress getPrivateIpMask();

  /**
   * Returns the IP address type (dhcp, manual, etc) for the private interface
   * 
   * @return String
   */
  public abstract String getPrivateIpAddressType();

  /**
   * Returns the host name for the current system
   * 
   * @return String
   */
  public abstract String getHostname();

  /**
   * Returns the partition id for the current system
   * 
   * @return int
   */
  public abstract int getPartitionId();

  /**
   * Returns the boolean value of whether the private interface is plugged in
   * 
   * @return boolean
   */
  public abstract boolean isPrivatePluggedIn();

  /**
   * Returns the boolean value of whether the public interface is plugged in
   * 
   * @return boolean
   */
  public abstract boolean isPublicPluggedIn();

  /**
   * Returns the boolean value of whether the OS supports native mDNS
   * 
   * @return boolean
   */
  protected abstract boolean isNativeMDNSSupported();

  /**
   * Returns the DNS list for the current system
   * 
   * @return String[]
   */
  public abstract String[] getDnsList();

  /**
   * Returns the name of the public interface
   * 
   * @return String
   */
  public abstract String getPublicInterfaceName();

  /**
   * Returns the IP address for the public interface
   * 
   * @return InetAddress
   */
  public abstract InetAddress getPublicIpAddress();

  /**
   * Returns the Netmask IP address for the public interface
   * 
   * @return InetAddress
   */
  public abstract InetAddress getPublicIpMask();

  /**
   * Returns the serial number for the system
   * 
   * @return String
   */
  public abstract String getSerialNumberOnly();

  /**
   * Returns the serial number with the appropriate partition number; this method should be used
   * when referencing a serial number in any display text
   * 
   * @return String
   */
  public String getSerialNumberForDisplay() {
    String snFull = null;

    int partId = getPartitionId();
    // A partition id below 1 means no partition suffix. For example, " 1234567 " with partition 3
    // gives "1234567-3", and with partition 0 gives "1234567". A null or empty serial number is
    // returned unchanged in both branches.
    if (partId < 1) {
      snFull = getSerialNumberOnly();
      if ((snFull != null) && !snFull.equals(""))
        snFull = snFull.trim();
    } else {
      snFull = getSerialNumberOnly();
      if ((snFull != null) && !snFull.equals(""))
        snFull = snFull.trim() + "-" + partId;
    }

    return snFull;
  }

  /**
   * Returns the integer value representing the current value of the "setup state" for the system.
   * 
   * If the system fails to read the configuration, it logs a warning (unless the private interface
   * uses DHCP) and sets the state to 0.
   * 
   * @return int
   */
  public int getSetupState() {
    final String METHOD = "getSetupState";
    int retState = 0;

    // Read network setup state
    String state = null;
    // A read failure writes state 0 back to the file and returns 0. A missing entry also gives 0.
    // A value that is not a number makes Integer.parseInt throw NumberFormatException to the
    // caller.
    try {
      ConfigPropertiesFile cfg = new ConfigPropertiesFile(CONFIG_FILE);
      state = cfg.get(CFG_SETUP_STATE);
    } catch (com.ibm.bbp.config.ConfigFileException e) {

      // ConfigFileException is only OK for DHCP scenario
      BBPMessage bbpMessage = new BBPMessage("BBP10170", null, CONFIG_FILE);

      // The match is case-sensitive and partial, so any type containing "dhcp" suppresses the
      // warning.
      String type = getPrivateIpAddressType();
      if ((type != null) && type.contains("dhcp"))
        bbpMessage = null; // nothing to report

      if (bbpMessage != null)
        netLogger.warning(bbpMessage, CLASS, METHOD, e);

      // Set the state to 0 on failure!
      setSetupState(0);

      return 0;
    }

    if (state == null)
      retState = 0;
    else
      retState = Integer.parseInt(state);
    return retState;
  }

  /**
   * Method encapsulates logic for posting to MessageCenter.
   */
  public boolean postMessageCenterMessage(String baseId, String[] msgSubs, String descBaseId, String[] descSubs, String[] linkArgs,
      String[] linkIds, MessageCenterMessage.TARGET[] linkTargets, MessageCenterMessage.MSG_CAT cat, String user, Password pwd) {

    final String METHOD = "postMessageCenterMessage";
    boolean bReturn = true;

    try {
      // Construct a MessageCenterTask for this userid
      Locale locale = Locale.getDefault();
      BbpUser bbpUser = new BbpUser(user, pwd, locale);

      MessageCenterPostTask messageTask = new MessageCenterPostTask("localhost", bbpUser);

      // Construct the visual message
      VisualMessage vmsg = new VisualMessage();

      vmsg.setTitle("com.ibm.bbp.messages.common.netMessages", baseId, msgSubs);
      vmsg.addText("com.ibm.bbp.messages.common.netMessages", descBaseId, descSubs);
      vmsg.setFromField("com.ibm.bbp.messages.common.netMessages", "BBP10799", null);

      vmsg.addGroup("Administrators");

      // Default category if null
      if (cat == null)
        cat = MessageCenterMessage.MSG_CAT.INFO;

      vmsg.setMsgCategory(cat);

      // linkTargets is indexed like linkArgs, so it must have at least as many entries. A shorter
      // array throws inside the loop, and the exception is logged by the catch below before
      // anything is posted.
      if (linkArgs != null) {
        // Add link(s).
        for (int k = 0; k < linkArgs.length; k++) {
          // linkIds may be shorter than linkArgs or null. Links without a message id fall back to
          // the literal label "Network Task".
          if ((linkIds != null) && (linkIds.length > k))
            vmsg.addLink(linkArgs[k], "com.ibm.bbp.messages.common.netMessages", linkIds[k], null, linkTargets[k]);
          else
            vmsg.addLink(linkArgs[k], "Network Task", linkTargets[k]);
        }
      }

      bReturn = messageTask.doPost(vmsg);

      if (bReturn == false) {
        BBPMessage bbpMessage = new BBPMessage("BBP10832", null);
        netLogger.severe(bbpMessage, CLASS, METHOD);
      } else
        netLogger.trace("Message Center post succeeded for " + baseId, CLASS, METHOD);

    } catch (Exception e) {
      bReturn = false;

      BBPMessage bbpMessage = new BBPMessage("BBP10002", null);
      netLogger.severe(bbpMessage, CLASS, METHOD, e);
    }

    return bReturn;
  }

  /**
   * Method encapsulates logic for posting to NextSteps.
   */
  public boolean postNextStep(String baseId, String[] msgSubs, String descBaseId, String[] descSubs, String linkId, NextStep.CATEGORY cat,
      String user, Password pwd) {

    final String METHOD = "postNextStep";
    boolean retval = true;

    try {
      // Construct a NextStepsTask for this userid
      Locale locale = Locale.getDefault();
      BbpUser bbpUser = new BbpUser(user, pwd, locale);

      NextStepsPostTask nextStepsTask = new NextStepsPostTask("localhost", bbpUser);

      // If this is applicable to a single product item use that as the base; otherwise, use
      // the basic product base
      String base = "com.ibm.bbp.net";
      // A non-null linkId replaces the default product base for the step.
      if (linkId != null)
        base = linkId;

      // Default category if null
      NextStep.CATEGORY category = cat;
      if (category == null)
        category = NextStep.CATEGORY.OPT_SETUP;

      // Post the Step
      NextStep step = new NextStep(base);
      step.addFiles(LinkUtils.generateHtmlFiles("com.ibm.bbp.messages.common.netMessages", descBaseId, descSubs, baseId, msgSubs),
          "com.ibm.bbp.messages.common.netMessages", baseId, msgSubs, category);

      boolean bReturn = nextStepsTask.doPost(step);

      if (bReturn == false) {
        retval = false;

        BBPMessage bbpMessage = new BBPMessage("BBP10832", null);
        netLogger.severe(bbpMessage, CLASS, METHOD);
      } else
        netLogger.trace("NextStep post succeeded for " + baseId, CLASS, METHOD);

    } catch (Exception e) {
      BBPMessage bbpMessage = new BBPMessage("BBP10002", null);
      netLogger.severe(bbpMessage, CLASS, METHOD, e);
      retval = false;
    }

    return retval;
  }

  /**
   * Attempts to reload the DNS configuration for the current system
   * 
   * @return boolean
   */
  public abstract boolean reloadDNS();

  /**
   * Attempts to remove the specified arguments from the DNS list under the given application name
   * 
   * @param appName
   * @param domainName
   * @param address
   * @return boolean
   */
  public abstract boolean removeApplicationFromDNS(String appName, String domainName, String address);

  /**
   * Performs the platform-specific prerequisite checks.
   */
  protected abstract void performPlatformPrereqChecking();

  /**
   * addDirectRoute
   * 
   * Adds a route to the System Control Workstation client host.
   * 
   * @param ipAddress
   * @param netMask
   */
  protected abstract boolean addDirectRoute(InetAddress ipAddress, InetAddress netMask);

  /**
   * removeDirectRoute
   * 
   * Removes the route to the System Control Workstation client host.
   * 
   * @param ipAddress
   * @param netMask
   */
  protected abstract boolean removeDirectRoute(InetAddress ipAddress, InetAddress netMask);

  /**
   * Downloads available fixes for specified products.
   * 
   * @param downloadAll
   *          Download fixes for all products.
   */
  protected abstract void downloadFixes(boolean downloadAll);

  /**
   * Reboots the system as a part of applying fixes.
   * 
   */
  protected abstract void rebootApplyFixes();

  /**
   * Manually set the hostname and domain name.
   * 
   * @param hostName
   * @param domainName
   */
  protected abstract void setHostDomainName(String hostName, String domainName);

  /**
   * getOdometer
   * 
   * Reads the "odometer" from the configuration.
   * 
   * @return int Returns 1 if the odometer entry could not be read.
   */
  int getOdometer() {
    String odom = null;

    // Read configuration
    try {
      // A missing entry or unreadable file gives 1, not 0. A non-numeric entry throws
      // NumberFormatException from parseInt.
      ConfigPropertiesFile cfg = new ConfigPropertiesFile(CONFIG_FILE);
      odom = cfg.get(CFG_ODOMETER);
    } catch (com.ibm.bbp.config.ConfigFileException e) {
      // ignore; the default is used below
    }

    // Return old value of odometer
    if (odom == null)
      return 1;
    return Integer.parseInt(odom);
  }

  /**
   * getScwClientAddress
   * 
   * Reads the SCW client address from the configuration
   * 
   * @return InetAddress Null if the SCW client entry could not be read.
   */
  InetAddress getScwClientAddress() {
    InetAddress val = null;
    String ip = null;

    // Read configuration
    try {
      // A missing entry or unreadable file gives null.
      ConfigPropertiesFile cfg = new ConfigPropertiesFile(CONFIG_FILE);
      ip = cfg.get(CFG_CLIENT_IP);
    } catch (com.ibm.bbp.config.ConfigFileException e) {
      // ignore; the default is used below
    }

    // Return ip
    if (ip == null)
      return null;

    try {
      // Values written by setScwClientAddrPort are literal addresses from getHostAddress, so they
      // parse without a name lookup. An entry that cannot be resolved gives null.
      val = InetAddress.getByName(ip);
    } catch (java.net.UnknownHostException e) {
      // Ignore
    }

    return val;
  }

  /**
   * getScwClientPort
   * 
   * Reads the SCW client port from the configuration
   * 
   * @return int The port. Zero indicates the SCW client entry could not be read.
   */
  int getScwClientPort() {
    String port = null;

    // Read configuration
    try {
      // A missing entry or unreadable file gives 0. A non-numeric entry throws
      // NumberFormatException.
      ConfigPropertiesFile cfg = new ConfigPropertiesFile(CONFIG_FILE);
      port = cfg.get(CFG_CLIENT_PORT);
    } catch (com.ibm.bbp.config.ConfigFileException e) {
      // ignore; the default is used below
    }

    // Return port
    if (port == null)
      return 0;
    return Integer.parseInt(port);
  }

  /**
   * getScwDirectRoute
   * 
   * Reads the SCW client "direct routing" flag from the configuration.
   * 
   * @return boolean
   */
  boolean getScwDirectRoute() {
    String flag = null;

    // Read configuration
    try {
      ConfigPropertiesFile cfg = new ConfigPropertiesFile(CONFIG_FILE);
      flag = cfg.get(CFG_DIRECT_ROUTE);
    } catch (com.ibm.bbp.config.ConfigFileException e) {
      // ignore; the default is used below
    }

    // Only the exact, case-sensitive text "true" counts, which is what Boolean.toString writes in
    // setScwClientAddrPort.
    if (flag == null)
      return false;
    return flag.equals("true");
  }

  /**
   * getUdpListener
   * 
   * Gets the UDP listener port configured for the application (platform)
   * 
   * @return Port number in effect
   */
  int getUdpListener() {
    String port = null;

    // Read configuration
    try {
      // A missing entry or unreadable file gives 0. A non-numeric entry throws
      // NumberFormatException.
      ConfigPropertiesFile cfg = new ConfigPropertiesFile(CONFIG_FILE);
      port = cfg.get(CFG_UDP_LISTENER);
    } catch (com.ibm.bbp.config.ConfigFileException e) {
      // ignore; the default is used below
    }

    // Return port
    if (port == null)
      return 0;
    return Integer.parseInt(port);
  }

  /**
   * Locks or unlocks the product files listed for this OS type
   */
  void lockUnlockProducts(String state) {
    final String METHOD = "lockUnlockProducts";
    netLogger.trace("Preforming " + state + " of product files", CLASS, METHOD);

    String productListFile = "";
    // Only the exact words "lock" and "unlock" are accepted. Anything else is logged and nothing
    // is run. A null state throws NullPointerException here, before this check.
    if (!state.equals("lock") && !state.equals("unlock")) {
      BBPMessage bbpMessage = new BBPMessage("BBP10005", null);
      netLogger.severe(bbpMessage, CLASS, METHOD);
      return;
    }
    try {
      String installDir = OSUtils.getPath(OSUtils.OSPath.IBMB_SAF_INSTALL_DIR);
      // The trailing spaces in these paths separate the arguments. On Linux the command reads
      // "<installDir>/lib/net/lockUnlockProducts <installDir>/lib/net/productListLinux.properties
      // lock".
      String command = installDir + "/lib/net/lockUnlockProducts ";

      switch (OSUtils.getOSFamily()) {
      case IBMi:
        productListFile = installDir + "/lib/net/productListIbmi.properties ";
        command += (productListFile + state);
        break;
      case Linux:
        productListFile = installDir + "/lib/net/productListLinux.properties ";
        command += (productListFile + state);
        break;
      default:
        break;
      }

      netLogger.info(new BBPMessage("BBP10837", null, command), CLASS, METHOD);
      String PASSWORD = "PLACEHOLDER_PASSWORD";
      command += (" "+PASSWORD);
      CommandRunner cmd = new CommandRunner(netLogger);
      cmd.runCommand(command);
      // The script's stdout and stderr are only traced.
      for (String line : cmd.getOutputList()) {
        netLogger.trace("stdout: " + line, CLASS, METHOD);
      }
      for (String line : cmd.getErrorList()) {
        netLogger.trace("stderr: " + line, CLASS, METHOD);
      }
    } catch (Exception e) {
      BBPMessage bbpMessage = new BBPMessage("BBP10002", null);
      netLogger.severe(bbpMessage, CLASS, METHOD, e);
    }
    netLogger.trace("Finished performing " + state + " of product files", CLASS, METHOD);
  }

  /**
   * setOdometer
   * 
   * Saves the "odometer" to the configuration
   * 
   * @param val
   *          The value of the odometer.
   * 
   * @return boolean True if successful
   */
  boolean setOdometer(int val) {
    final String METHOD = "setOdometer";

    // Open config file
    ConfigPropertiesFile cfg;
    try {
      cfg = new ConfigPropertiesFile(CONFIG_FILE, true, 0);
    } catch (com.ibm.bbp.config.ConfigFileException e) {
      // Report failure
      BBPMessage bbpMessage = new BBPMessage("BBP10170", null, CONFIG_FILE);
      netLogger.severe(bbpMessage, CLASS, METHOD, e);
      return false;
    }

    // Set value
    String field = Integer.toString(val);
    try {
      // A value of zero or below removes the entry rather than storing it. After that, getOdometer
      // reads the default 1; for example, setOdometer(0) followed by getOdometer() gives 1.
      if (val > 0)
        cfg.set(CFG_ODOMETER, field);
      else
        cfg.deleteAll(CFG_ODOMETER, true);
    } catch (ConfigPropertyNotFoundException e) {
      // set throws when the key is absent, so a positive value is appended instead. When deleteAll
      // finds no entry there is nothing to remove.
      if (val > 0)
        cfg.addAtEnd(CFG_ODOMETER, field);
    }

    // Save and report failure
    try {
      // Changes reach the file only through save. Returning early after an open failure leaves the
      // file as it was.
      cfg.save();
    } catch (com.ibm.bbp.config.ConfigFileException e) {
      BBPMessage bbpMessage = new BBPMessage("BBP10170", null, CONFIG_FILE);
      netLogger.severe(bbpMessage, CLASS, METHOD, e);
      return false;
    }

    return true;
  }

  /**
   * setScwClientAddrPort
   * 
   * Saves the System Control Workstation client IP address and port to the configuration
   * 
   * @param addr
   *          The IP address.
   * @param port
   *          The port.
   * @param directRoute
   *          The 'directRoute' flag.
   * 
   * @return boolean True if successful
   */
  boolean setScwClientAddrPort(InetAddress addr, int port, boolean directRoute) {
    final String METHOD = "setScwClientAddrPort";
    // A null address removes the IP, port and direct route entries together, ignoring port and
    // directRoute. The three keys are therefore either all present or all absent.
    boolean exists = (addr != null);

    // Open config file
    ConfigPropertiesFile cfg;
    try {
      cfg = new ConfigPropertiesFile(CONFIG_FILE, true, 0);
    } catch (com.ibm.bbp.config.ConfigFileException e) {
      // Report failure
      BBPMessage bbpMessage = new BBPMessage("BBP10170", null, CONFIG_FILE);
      netLogger.severe(bbpMessage, CLASS, METHOD, e);
      return false;
    }

    // Set value: IP address
    try {
      if (exists)
        cfg.set(CFG_CLIENT_IP, addr.getHostAddress());
      else
        cfg.deleteAll(CFG_CLIENT_IP, true);
    } catch (ConfigPropertyNotFoundException e) {
      // set throws when the key is absent, so the value is appended. The same pattern follows for
      // the port and the direct route.
      if (exists)
        cfg.addAtEnd(CFG_CLIENT_IP, addr.getHostAddress());
    }

    // Set value: port
    try {
      if (exists)
        cfg.set(CFG_CLIENT_PORT, Integer.toString(port));
      else
        cfg.deleteAll(CFG_CLIENT_PORT, true);
    } catch (ConfigPropertyNotFoundException e) {
      if (exists)
        cfg.addAtEnd(CFG_CLIENT_PORT, Integer.toString(port));
    }

    // Set value: direct route
    try {
      if (exists)
        cfg.set(CFG_DIRECT_ROUTE, Boolean.toString(directRoute));
      else
        cfg.deleteAll(CFG_DIRECT_ROUTE, true);
    } catch (ConfigPropertyNotFoundException e) {
      if (exists)
        cfg.addAtEnd(CFG_DIRECT_ROUTE, Boolean.toString(directRoute));
    }

    // Save and report failure
    try {
      cfg.save();
    } catch (com.ibm.bbp.config.ConfigFileException e) {
      BBPMessage bbpMessage = new BBPMessage("BBP10170", null, CONFIG_FILE);
      netLogger.severe(bbpMessage, CLASS, METHOD, e);
      return false;
    }

    return true;
  }

  /**
   * setSetupState
   * 
   * Saves the "setup state" of the system
   * 
   * @return boolean
   */
  boolean setSetupState(int state) {
    final String METHOD = "setSetupState";
    String stateString = Integer.toString(state);

    // Open config file
    ConfigPropertiesFile cfg;
    try {
      cfg = new ConfigPropertiesFile(CONFIG_FILE, true, 0);
    } catch (com.ibm.bbp.config.ConfigFileException e) {
      // Report failure
      BBPMessage bbpMessage = new BBPMessage("BBP10170", null, CONFIG_FILE);
      netLogger.severe(bbpMessage, CLASS, METHOD, e);
      return false;
    }

    // Set value
    try {
      // set throws when the key is absent, so the first save appends the entry at the end of the
      // file.
      cfg.set(CFG_SETUP_STATE, stateString);
    } catch (ConfigPropertyNotFoundException e) {
      cfg.addAtEnd(CFG_SETUP_STATE, stateString);
    }

    // Save and report failure
    try {
      cfg.save();
    } catch (com.ibm.bbp.config.ConfigFileException e) {
      BBPMessage bbpMessage = new BBPMessage("BBP10170", null, CONFIG_FILE);
      netLogger.severe(bbpMessage, CLASS, METHOD, e);
      return false;
    }

    return true;
  }

  /**
   * setUdpListener
   * 
   * Saves the UDP listener port number to the configuration
   * 
   * @return boolean
   */
  boolean setUdpListener(int port) {
    final String METHOD = "setUdpListener";
    String portString = Integer.toString(port);

    // Open config file
    ConfigPropertiesFile cfg;
    try {
      cfg = new ConfigPropertiesFile(CONFIG_FILE, true, 0);
    } catch (com.ibm.bbp.config.ConfigFileException e) {
      // Report failure
      BBPMessage bbpMessage = new BBPMessage("BBP10170", null, CONFIG_FILE);
      netLogger.severe(bbpMessage, CLASS, METHOD, e);
      return false;
    }

    // Set value
    try {
      // set throws when the key is absent, so the first save appends the entry at the end of the
      // file.
      cfg.set(CFG_UDP_LISTENER, portString);
    } catch (ConfigPropertyNotFoundException e) {
      cfg.addAtEnd(CFG_UDP_LISTENER, portString);
    }

    // Save and report failure
    try {
      cfg.save();
    } catch (com.ibm.bbp.config.ConfigFileException e) {
      BBPMessage bbpMessage = new BBPMessage("BBP10170", null, CONFIG_FILE);
      netLogger.severe(bbpMessage, CLASS, METHOD, e);
      return false;
    }

    return true;
  }

  /**
   * Returns the platform-specific services instance, creating it on first use.
   * 
   * @return NetPlatformServices, or null for an unsupported OS family
   */
  public static NetPlatformServices getPlatform() {
    // The instance is created once and cached for later calls. On an unsupported OS family it
    // stays null, so every call repeats the switch and returns null.
    if (platformServices == null) {
      switch (OSUtils.getOSFamily()) {
      case Linux:
        // Create the Linux services class
        platformServices = new NetPlatformServicesLinux();
        break;
      case IBMi:
        // Create the IBM i services class
        platformServices = new NetPlatformServicesIbmi();
        break;
      default:
        break;
      }
    }
    return platformServices;
  }

  /**
   * Return the full path name of the network configuration file.
   * 
   * @return CONFIG_FILE
   */
  static String getConfigFile() {
    return CONFIG_FILE;
  }

}
