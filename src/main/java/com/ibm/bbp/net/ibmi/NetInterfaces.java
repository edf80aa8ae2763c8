package com.ibm.bbp.net.ibmi;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400ByteArray;
import com.ibm.as400.access.AS400DataType;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400Structure;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.ServiceProgramCall;
import com.ibm.as400.access.UserSpace;
import com.ibm.bbp.coreutil.server.ibmi.SafAS400ConnectionPool;
import com.ibm.bbp.net.common.NetAppSpecificHostName;
import com.ibm.bbp.net.common.NetConstants;
import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.net.server.NetRegistrationServer;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;
import com.ibm.bbp.util.os.OSUtilsIBMi;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

/**
 * NetInterfaces provides methods to add, remove, or change interface configurations.
 */
public class NetInterfaces {
    /* Constants */
    public static final String IP4DHCP = "*IP4DHCP";
    /**
     * LIND names starting with this value are classed as the LOCAL network.
     */
    public static final String LOOPBACK = "*LOOPBACK";
    public static final String NONE = "*NONE";

    /* Static Variables */
    private static final String IPV4_FORMAT_NAME = "NIFC0100";
    private static final String CLASS = NetInterfaces.class.getName();
    private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");

    /* Instance Variables */
    private String messageId = null;
    /**
     * These are shared by all operations on one instance and reset at the start of each add,
     * change, end, remove and start.
     */
    private Object[] messageArgs = null;
    private String messageCause = null;
    /**
     * Cached list; null means the next lookup rebuilds it from the system.
     */
    protected NetInterfaceData[] interfaceList = null;
    protected NetPlatformServicesIbmi platform = new NetPlatformServicesIbmi();

    /**
     * NetInterfaces constructor.
     */
    public NetInterfaces()
    {}

    /**
     * Add an interface configuration to the system.
     * <p>
     * Runs ADDTCPIFC with the provided data. On success the add is
     * registered so that it can be undone.
     * <p>
     *  @param data
     *           The interface data that we will use to attempt to create an active interface.
     * @return true
     *           if the interface was added
     */
    boolean add(NetInterfaceData data)
    {
        // Success comes only from message TCP2638 in the command's message list; the boolean from
        // run() only selects the log level. Each operation resets messageId, messageArgs and
        // messageCause, so they describe only the most recent call.
        messageId = null;
        messageArgs = null;
        messageCause = null;
        Object[] commandArgs = null;
        boolean success = false;
        String command = null;
        // connection to the system
        AS400 as400 = null;
        try {

            /*
             * construct the command to create the interface configuration entry.
             */
            if (!data.isDhcpAssigned()) {
                // Addresses are quoted with apostrophes doubled, and the LIND must pass clName. A
                // rejected name throws IllegalArgumentException before a connection is taken, and
                // the catch reports BBP10002.
                command =
                    "QSYS/ADDTCPIFC" +
                    " INTNETADR(" + quoted(data.getIpAddress()) + ")" + " LIND(" + clName(data.getDeviceName()) + ")" +
                    " SUBNETMASK(" + quoted(data.getSubnetMask()) + ")" + " ALIASNAME(*NONE) LCLIFC(*NONE)" +
                    " TOS(*NORMAL) MTU(*LIND) AUTOSTART(*YES) PVCLGLCHLI(*NONE)" +
                    " IDLVCTTIMO(60) MAXSVC(64) DDN(*NO) BITSEQ(*MSB) PREFIFC(*NONE)" +
                    " TEXT(*BLANK)";
            } else {
                command =
                    "QSYS/ADDTCPIFC" + " INTNETADR(*IP4DHCP)" + " LIND(" + clName(data.getDeviceName()) + ")" +
                    " ALIASNAME(*NONE) TOS(*NORMAL) MTU(*LIND)" +
                    " AUTOSTART(*YES) TEXT(*BLANK) DHCPDYNDNS(*NO)";
            }
            netLogger.info(new BBPMessage("BBP10837", (String)null, command), CLASS, "add");
            as400 = SafAS400ConnectionPool.getAS400();

            // run the command that adds the new interface configuration.
            CommandCall commandCall = new CommandCall(as400);
            if (commandCall.run(command)) {
                // the adds command was successful
                netLogger.traceFiner("Command run was successful", CLASS, "add");
            } else {

                // the command was not successful
                netLogger.warning(new BBPMessage("BBP10816", (String)null, command), CLASS, "add");
            }

            // get all the messages from the command
            netLogger.traceFiner("Output from command " + command, CLASS, "add");
            AS400Message[] messageList = commandCall.getMessageList();
            String id = null;

            for (AS400Message m: messageList) {
                id = m.getID();
                netLogger.trace("Message after run:" + id + " " + m.getText(), CLASS, "add");
                if (id != null && id.equals("TCP2638")) {
                    success = true;
                }

                if (messageCause == null) {
                    messageCause = "";
                }
                // messageCause collects one "ID text" line per returned message, in order, whether
                // or not the command succeeded.
                messageCause = messageCause + id + " " + m.getText() + "\n";
                netLogger.traceFiner(id+ " " + m.getText(), CLASS, "add");
            }

            // clear the interface list because we have changed an entry.
            interfaceList = null;

        } catch (Exception e) {
            netLogger.severe("BBP10002", CLASS, "add", e);
            messageId = "BBP10002";

            // For an exception without a cause, messageCause keeps whatever the loop gathered, or
            // null.
            if (e.getCause() != null)
            {
                messageCause = e.getCause().getMessage();
            }
            success = false;

        } finally {
            if (as400 != null) {
                // The pooled connection is returned on every path.
                SafAS400ConnectionPool.returnAS400(as400);
            }
        }

        // Only a successful add is registered with NetUndoInterface. A failure without an
        // exception gets BBP10614 with the address as argument.
        if (success) {
            // register the OP to allow us to undo the add
            NetUndoInterface undo = new NetUndoInterface();
            undo.registerUndoAdd(data);
        } else {
            if (messageId == null) {

                // We had no real messages that we could set the cause to
                // just set to our internal BBP message
                messageId = "BBP10614";
                messageArgs = new Object[] { data.getIpAddress() };
                netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "add");
            }
        }

        netLogger.trace("success = " + success, CLASS, "add");
        return success;
    }

    /**
     * Change the configuration of an interface.
     * <p>
     * This
     * does not change the state of the interface, it just changes the
     * configuration of the interface.
     * <p>
     *  @param data
     *           The data to use to change the interface configuration.
     * @return true
     *           if the interface configuration was successfully updated
     */
    boolean change(NetInterfaceData data)
    {
        messageId = null;
        messageArgs = null;
        messageCause = null;
        Object[] commandArgs = null;
        boolean success = false;
        String command = null;
        NetInterfaceData currentData = null;

        // connection to the system
        AS400 as400 = null;

        try {
            // The current entry is fetched before the command, so the undo record holds the
            // configuration as it was. This lookup may rebuild the interface list from the system.
            // If no entry matches the address, the change still runs, but nothing is registered
            // for undo.
            currentData = getInterface(data.getIpAddress());

            /**
             * construct the command to change interface configuration entry.
             */
            if (!data.isDhcpAssigned()) {
                // Every unlisted setting is kept with *SAME, while AUTOSTART is always set to
                // *YES.
                command =
                    "QSYS/CHGTCPIFC" +
                    " INTNETADR(" + quoted(data.getIpAddress()) + ")" + " LIND(" + clName(data.getDeviceName()) + ")" +
                    " SUBNETMASK(" + quoted(data.getSubnetMask()) + ")" + " ALIASNAME(*SAME) LCLIFC(*SAME)" +
                    " TOS(*SAME) MTU(*SAME) AUTOSTART(*YES) PVCLGLCHLI(*SAME)" +
                    " IDLVCTTIMO(*SAME) MAXSVC(*SAME) DDN(*SAME) BITSEQ(*SAME) PREFIFC(*SAME)" +
                    " TEXT(*SAME) DHCPDYNDNS(*SAME)";
            } else {
                command =
                    "QSYS/CHGTCPIFC" + " INTNETADR(*IP4DHCP)" + " LIND(" + clName(data.getDeviceName()) + ")" +
                    " ALIASNAME(*SAME) TOS(*SAME) MTU(*SAME)" +
                    " AUTOSTART(*YES) TEXT(*SAME) DHCPDYNDNS(*SAME)";
            }
            netLogger.info(new BBPMessage("BBP10837", (String)null, command), CLASS, "change");
            as400 = SafAS400ConnectionPool.getAS400();

            // run the command that changes the interface configuration.
            CommandCall commandCall = new CommandCall(as400);
            if (commandCall.run(command)) {
                // the change command was successful
                netLogger.traceFiner("Command run was successful" + command, CLASS, "change");
            } else {
                // the command was not successful
                netLogger.warning(new BBPMessage("BBP10816", (String)null, command), CLASS, "change");
            }

            // get all the messages from the command
            netLogger.traceFiner("Output from command " + command, CLASS, "change");
            AS400Message[] messageList = commandCall.getMessageList();
            String id = null;

            for (AS400Message m: messageList) {
                id = m.getID();
                netLogger.trace("Message after run:" + id + " " + m.getText(), CLASS, "change");
                // Only TCP2659 marks success.
                if (id != null && id.equals("TCP2659")) {
                    success = true;
                }

                if (messageCause == null) {
                    messageCause = "";
                }
                messageCause = messageCause + id + " " + m.getText() + "\n";
                netLogger.traceFiner(id+ " " + m.getText(), CLASS, "change");
            }

            // clear the interface list because we have changed an entry.
            interfaceList = null;
        } catch (Exception e) {
            netLogger.severe("BBP10002", CLASS, "change", e);

            messageId = "BBP10002";
            if (e.getCause() != null) {
                messageCause = e.getCause().getMessage();
            }
            success = false;

        } finally {
            if (as400 != null) {
                SafAS400ConnectionPool.returnAS400(as400);
            }
        }

        if (success && data != null) {
            if (currentData != null) {
                // register the OP to allow us to undo the change
                NetUndoInterface undo = new NetUndoInterface();
                undo.registerUndoChange(currentData);
            }
        } else {
            // something went wrong
            if (messageId == null) {
                messageId = "BBP10652";
                messageArgs = new Object[] { data.getIpAddress() };
                netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "change");
            }
        }

        netLogger.trace("success = " + success, CLASS, "change");

        return success;
    }

    /**
     * Place an interface offline.
     * <p>
     *  @param data
     *            The data to use to end the interface
     *
     * @return true
     *           if the operation was successful. IP address will end accordingly.
     */
    boolean end(NetInterfaceData data)
    {
        // A DHCP interface is ended by *IP4DHCP plus its LIND, because its address is not fixed.
        return end( data.isDhcpAssigned() == true ? IP4DHCP : data.getIpAddress(), data.getDeviceName());
    }

    /**
     * Place an interface offline.
     * <p>
     *  @param ipAddress
     *           The IPv4 address of the interface to request the change on
     * or "*IP4DHCP" if the interface will obtain an address from a DHCP server.
     * @param deviceName
     *           The name of the LIND that the interface is configured to use
     * @return true if the operation was successful.
     * IP address will end accordingly.
     */
    boolean end(String ipAddress, String deviceName)
    {
        messageId = null;
        messageArgs = null;
        messageCause = null;

        Object[] commandArgs = null;
        boolean success = false;
        String command = null;

        // connection to the system
        AS400 as400 = null;

        try {
            /**
             * construct the command to end the interface.
             */
            if (deviceName == null) {
                // Without a device name, the interface is identified by its address alone.
                command = "QSYS/ENDTCPIFC INTNETADR(" + quoted(ipAddress) + ")";
            } else {
                if (ipAddress.equals(IP4DHCP)) {
                    command = "QSYS/ENDTCPIFC INTNETADR(*IP4DHCP)" + " LIND(" + clName(deviceName) + ")";
                } else {
                    command = "QSYS/ENDTCPIFC INTNETADR(" + quoted(ipAddress) + ")" + " LIND(" + clName(deviceName) + ")";
                }
            }

            as400 = SafAS400ConnectionPool.getAS400();

            CommandCall commandCall = new CommandCall(as400);
            netLogger.info(new BBPMessage("BBP10837", (String)null, command), CLASS, "end");

            if (commandCall.run(command)) {
                // the end command was successful
                netLogger.traceFiner("Command run was successful", CLASS, "end");
            } else {
                // the command was not successful
                netLogger.warning(new BBPMessage("BBP10816", (String)null, command), CLASS, "end");
            }

            // get all the messages from the command
            netLogger.traceFiner("Output from command " + command, CLASS, "end");
            AS400Message[] messageList = commandCall.getMessageList();
            String id = null;

            for (AS400Message m: messageList) {
                id = m.getID();
                netLogger.trace("Message after run:" + id + " " + m.getText(), CLASS, "end");
                // Either TCP1B63 or TCP1B72 counts as success.
                if (id != null && (id.equals("TCP1B63") || id.equals("TCP1B72"))) {
                    success = true;
                }

                if (messageCause == null) {
                    messageCause = "";
                }
                messageCause = messageCause + id + " " + m.getText() + "\n";
                netLogger.traceFiner(id+ " " + m.getText(), CLASS, "end");
            }

            // clear the interface list because we have changed an entry.
            interfaceList = null;
        } catch (Exception e) {
            netLogger.severe("BBP10002", CLASS, "end", e);

            messageId = "BBP10002";
            if (e.getCause() != null) {
                messageCause = e.getCause().getMessage();
            }
            success = false;

        } finally {
            if (as400 != null) {
                SafAS400ConnectionPool.returnAS400(as400);
            }
        }

        // Ending an interface registers no undo.
        if (!success) {

            // something went wrong
            if (messageId == null) {
                messageId = "BBP10654";
                messageArgs = new Object[] { ipAddress };
                netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "end");
            }
        }

        netLogger.trace("success = " + success, CLASS, "end");

        return success;
    }

    /**
     * Returns the interface data for the DHCP interfaces of the specified device
     * @param deviceName   The name of the LIND that the interface is configured to use
     */
    NetInterfaceData getDhcpInterface(String deviceName)
    {
        NetInterfaceData nifcData = null;

        // Returns the first DHCP entry on the LIND, or null when there is none or the list could
        // not be built.
        if (interfaceList == null) {
            interfaceList = getInterfaceList();
        }

        if (interfaceList != null) {
            for (NetInterfaceData id: interfaceList) {
                if (deviceName.equals(id.getDeviceName())) {
                    if (id.isDhcpAssigned()) {
                        nifcData = id;
                        break;
                    }
                }
            }
        }
        netLogger.traceFinest("" + nifcData, CLASS, "getDhcpInterface");
        return nifcData;
    }

    /**
     * Returns the interface data for the specified IP address
     * @param ipAddress  The IPv4 address of the interface
     */
    NetInterfaceData getInterface(String ipAddress)
    {
        NetInterfaceData nifcData = null;

        if (interfaceList == null) {
            interfaceList = getInterfaceList();
        }

        if (interfaceList != null) {
            for (NetInterfaceData id: interfaceList) {
                if (ipAddress.equals(id.getIpAddress())) {
                    nifcData = id;
                    break;
                }
            }
        }
        netLogger.traceFinest("" + nifcData, CLASS, "getInterface");

        return nifcData;
    }

    /**
     * return a list of the current interfaces on the system.
     * If no list is cached, then a new list will be built.
     * @return An array of InterfaceData objects that represent the interfaces currently
     * configured on the system, or null if we were unable to get a list of
     * interfaces from the host system.
     */
    NetInterfaceData[] getInterfaceList()
    {
        // check to see if we need to build the list of interfaces
        if (interfaceList == null) {
            // A null result leaves the cache empty, so the next call tries the system again. Each
            // operation that completes without an exception clears the cache.
            interfaceList = buildInterfaceList();
        }

        return interfaceList;
    }

    /**
     * Returns the message arguments.
     *  @return The values which should be substituted into the
     * message text associated with the message ID.
     */
    Object[] getMessageArgs()
    {
        return  messageArgs;
    }

    /**
     * Returns the message cause, which is information about the
     * underlying cause of the message.
     * @return information about the underlying cause of the message.
     */
    String getMessageCause()
    {
        return messageCause;
    }

    /**
     * Returns the message ID.
     *  @return The message ID that identifies the message associated with the
     * interface operations we performed.
     */
    String getMessageId()
    {
        return messageId;
    }

    /**
     * Remove an interface configuration from the system.
     * <p>
     * On success the removal is registered so that it can be undone.
     * <br>
     *  @param data
     *            This data contains the data that represents the interface
     * we are removing from configuration.
     * @return true
     *           if the operation was successful.
     */
    boolean remove(NetInterfaceData data)
    {
        messageId = null;
        messageArgs = null;
        messageCause = null;

        Object[] commandArgs = null;
        boolean success = false;
        String command = null;

        // connection to the system
        AS400 as400 = null;
        String devicName = data.getDeviceName();
        try {

            // A static interface is removed by address with LIND(*ADRALIAS). Only a DHCP interface
            // needs its LIND name.
            if (!data.isDhcpAssigned()) {

                /**
                 * construct the command to remove the interface configuration entry.
                 */
                command = "QSYS/RMVTCPIFC INTNETADR(" + quoted(data.getIpAddress()) + ")" + " LIND(*ADRALIAS)";
            } else {
                command = "QSYS/RMVTCPIFC INTNETADR(*IP4DHCP)" + " LIND(" + clName(devicName) + ")";
            }
            netLogger.info(new BBPMessage("BBP10837", (String)null, command), CLASS, "remove");
            as400 = SafAS400ConnectionPool.getAS400();

            // run the command that removes the interface configuration.
            CommandCall commandCall = new CommandCall(as400);

            if (commandCall.run(command)) {
                // the remove command was successful
                netLogger.traceFiner("Command run was successful", CLASS, "remove");
            } else {
                // the command was not successful
                netLogger.warning(new BBPMessage("BBP10816", (String)null, command), CLASS, "remove");
            }

            // get all the messages from the command
            netLogger.traceFiner("Output from command " + command, CLASS, "remove");
            AS400Message[] messageList = commandCall.getMessageList();
            String id = null;

            for (AS400Message m: messageList) {
                id = m.getID();
                netLogger.trace("Message after run:" + id + " " + m.getText(), CLASS, "remove");
                // Only TCP2646 marks success.
                if (id != null && id.equals("TCP2646")) {
                    success = true;
                }

                if (messageCause == null) {
                    messageCause = "";
                }
                messageCause = messageCause + id + " " + m.getText() + "\n";
                netLogger.traceFiner(id+ " " + m.getText(), CLASS, "remove");
            }

            // clear the interface list because we have changed an entry.
            interfaceList = null;

        } catch (Exception e) {
            netLogger.severe("BBP10002", CLASS, "remove", e);

            messageId = "BBP10002";
            if (e.getCause() != null) {
                messageCause = e.getCause().getMessage();
            }
            success = false;

        } finally {
            if (as400 != null) {
                SafAS400ConnectionPool.returnAS400(as400);
            }
        }

        // The caller's data, not a list lookup, is registered so the removal can be undone.
        if (success) {
            // register the OP to allow us to undo the remove
            NetUndoInterface undo = new NetUndoInterface();
            undo.registerUndoRemove(data);
        } else {

            // something went wrong
            if (messageId == null) {
                messageId = "BBP10632";
                messageArgs = new Object[] { data.getIpAddress() };
                netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "remove");
            }
        }

        netLogger.trace("success = " + success, CLASS, "remove");

        return success;
    }

    /**
     * Place an interface online.
     * @param data   The data to use to start the interface
     * @return true  if the operation was successful. IP address will start accordingly.
     */
    boolean start(NetInterfaceData data)
    {
        return start(data.isDhcpAssigned() == true ? IP4DHCP : data.getIpAddress(), data.getDeviceName(), data.getNetwork());
    }

    /**
     * Place an interface online.
     * <p>
     *  @param ipAddress
     *           The IPv4 address of the interface to request the change on
     *           or "*IP4DHCP" if the interface will obtain an address from a DHCP server.
     *  @param deviceName
     *           The name of the LIND that the interface is configured to use
     *  @param network
     *           The network data for the interface
     * @return true if the operation was successful. IP address will start accordingly.
     */
    boolean start(String ipAddress, String deviceName, NetConstants.Network network)
    {
        messageId = null;
        messageArgs = null;
        messageCause = null;

        Object[] commandArgs = null;
        boolean success = false;
        String command = null;

        // connection to the system
        AS400 as400 = null;

        try {

            /**
            * construct the command to start the interface.
            */
            if (deviceName == null) {
                command = "QSYS/STRTCPIFC INTNETADR(" + quoted(ipAddress) + ")";
            } else {
                // When a device name is given, ipAddress must not be null.
                if (ipAddress.equals(IP4DHCP)) {
                    command = "QSYS/STRTCPIFC INTNETADR(*IP4DHCP)" + " LIND(" + clName(deviceName) + ")";
                } else {
                    command = "QSYS/STRTCPIFC INTNETADR(" + quoted(ipAddress) + ")" + " LIND(" + clName(deviceName) + ")";
                }
            }
            netLogger.info(new BBPMessage("BBP10837", (String)null, command), CLASS, "start");
            as400 = SafAS400ConnectionPool.getAS400();

            // run the command that starts the interface.
            CommandCall commandCall = new CommandCall(as400);
            if (commandCall.run(command)) {
                // the command was successful
                netLogger.traceFiner("Command run was successful", CLASS, "start");
            } else {
                // the command was not successful
                netLogger.warning(new BBPMessage("BBP10816", (String)null, command), CLASS, "start");
            }

            // get all the messages from the command
            netLogger.traceFiner("Output from command " + command, CLASS, "start");
            AS400Message[] messageList = commandCall.getMessageList();
            String id = null;

            for (AS400Message m: messageList) {
                id = m.getID();
                netLogger.trace("Message after run:" + id + " " + m.getText(), CLASS, "start");
                // Either TCP1B03 or TCP1B12 counts as a successful command. The checks after the
                // try can still turn it into a failure.
                if (id != null && (id.equals("TCP1B03") || id.equals("TCP1B12"))) {
                    success = true;
                }

                if (messageCause == null) {
                    messageCause = "";
                }
                messageCause = messageCause + id + " " + m.getText() + "\n";
                netLogger.traceFiner(id+ " " + m.getText(), CLASS, "start");
            }

            // clear the interface list because we have changed an entry.
            interfaceList = null;

        } catch (Exception e) {
            netLogger.severe("BBP10002", CLASS, "start", e);

            messageId = "BBP10002";
            if (e.getCause() != null)
            {
                messageCause = e.getCause().getMessage();
            }
            success = false;

        } finally {
            if (as400 != null) {
                SafAS400ConnectionPool.returnAS400(as400);
            }
        }

        if (!success) {

            // something went wrong
            if (messageId == null) {
                messageId = "BBP10653";
                messageArgs = new Object[] { ipAddress };
                netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "start");
            }
        } else {

            // A DHCP start counts as successful only once a lease shows up within the wait.
            // Otherwise the message ID depends on whether the setup state is below 100.
            // messageCause is cleared so the command output is not reported as the cause.
            if (ipAddress.equals(IP4DHCP)) {
                // The call to the system was successful,
                // but we still need to wait for an actual DHCP address
                NetInterfaceData dhcpData = waitForDhcpActive(deviceName);
                if (dhcpData == null) {
                    // the message depends on the setup state of the registration server
                    if (NetRegistrationServer.getServer().getSetupState() < 100) {
                        messageId = "BBP10021";

                    } else {
                        messageId = "BBP10353";
                    }
                    messageCause = null;
                    success = false;
                }
            } else {

                // wait a little bit for the interface to actually come online.
                netLogger.trace("Wait for interface to go active: " + ipAddress, CLASS, "start");

                try {
                    // A fixed 5-second wait before checking. An interrupt only shortens it.
                    Thread.sleep(5000); // 5 secs
                } catch (InterruptedException e) {}

                // retrieve the interface data again to retrieve the active status.
                NetInterfaceData modifiedData = getInterface(ipAddress);
                // The list was cleared after the command, so this lookup rebuilds it from the
                // system. A static start fails with BBP10614 when the address is missing or not
                // yet active.
                if (modifiedData == null || !modifiedData.isActive()) {
                    messageId = "BBP10614";
                    messageArgs = new Object[] { ipAddress };
                    messageCause = null;
                    success = false;
                }
            }
        }

        netLogger.trace("success = " + success, CLASS, "start");

        return success;
    }

    /**
     * Wait for a DHCP assigned address to go active, we have to wait between loops.
     * Only call this method immediately after the interface has been started via system APIs or commands.
     * @param deviceName  The name of the LIND used to configure the interface.
     */
    NetInterfaceData waitForDhcpActive(String deviceName)
    {
        final int INCREMENT = 2;
        final int SOCKET_TIMEOUT = 90;
        int waitTime = INCREMENT;
        int timeLeft = SOCKET_TIMEOUT;
        NetInterfaceData dhcpData = null;

        // rebuild the interface list and look for the lease
        interfaceList = null;
        // The cache is cleared before each lookup, so every poll reads the interface list from the
        // system again.
        dhcpData = getDhcpInterface(deviceName);

        while (timeLeft > 0) {
            if (dhcpData != null && dhcpData.isActive()
                    && dhcpData.isDhcpAssigned()
                    && !dhcpData.getIpAddress().equals("0.0.0.0")) {

                netLogger.trace("Results from DHCP server: " + dhcpData, CLASS, "waitForDhcpActive");
                return dhcpData;
            }
            netLogger.trace("Wait for " + waitTime + "  seconds for DHCP server to respond", CLASS, "waitForDhcpActive");
            // we didn't succeed, wait a little before getting the list of interfaces
            // again
            try {
                Thread.sleep(waitTime * 1000);
            } catch (InterruptedException e) {  }
            // Interrupts are ignored, and the full wait is charged against the budget even if the
            // sleep ended early.
            timeLeft = timeLeft - waitTime;
            if (waitTime < 10) {
                waitTime += INCREMENT;
            }

            // get interface data again
            interfaceList = null;
            dhcpData = getDhcpInterface(deviceName);
        }

        // this is for the last check
        if (dhcpData != null && dhcpData.isActive()
                && dhcpData.isDhcpAssigned()
                && !dhcpData.getIpAddress().equals("0.0.0.0")) {

            // The loop refreshes the entry after its last sleep and then exits on the budget. This
            // check covers that final refresh.
            netLogger.trace("Results from DHCP server: " + dhcpData, CLASS, "waitForDhcpActive");
            return dhcpData;
        }
        return null;
    }

    /**
     * Returns array of interface data objects for interfaces configured on the managed
     * system.
     * <p>
     * The list is obtained from the managed system on every call.
     * <p>
     *  @return An array of NetInterfaceData objects that represent the interfaces currently
     * configured on the managed system.  Returns null if there is a problem rewtrieving the information.
     */
    protected static synchronized NetInterfaceData[] buildInterfaceList()
    {
        // Every call fills and reads the same INTFLIST user space in the product library. The
        // method is static synchronized so one caller cannot overwrite the space between another
        // caller's API call and its reads. Any API failure or exception returns null, never a
        // partial list.
        AS400 as400 = null;
        UserSpace userSpace = null;
        NetInterfaceData[] interfaceList = null;
        AS400Message[] messageList = null;

        OSUtilsIBMi osUtils = (OSUtilsIBMi)OSUtils.getPlatform();
        String libraryName = osUtils.getProductLibrary(false);

        try {
            as400 = SafAS400ConnectionPool.getAS400();

            // user space that receives the interface data
            userSpace = new UserSpace(as400, "/QSYS.LIB/" + libraryName + ".LIB/" + "INTFLIST.USRSPC");
            // enable the use of the program call protocol
            userSpace.setMustUseProgramCall(true);

            // A 2048-byte space is created only when none exists yet. An existing space is reused
            // as it is.
            if (!userSpace.exists()) {
                userSpace.create(
                    1024 * 2, // Size
                    true,     // Replace existing space, if any
                    " ",      // Init value if creating space
                    (byte)0x00, // Use default extended attribute
                    "TCP/IP Interface List", // Space description
                    "*USE");      // public authority
            }

            // setup the api parameters.
            // setup the parameter object for the userSpace call
            AS400Text text1 = new AS400Text(21);
            AS400Text text2 = new AS400Text(9);

            byte[] requestByte = new byte[1];
            requestByte[0] = (byte)0x00;

            // The third parameter is a 16-byte structure (4 + 4 + 7 + 1 bytes), passed with both
            // integers zero and an empty name.
            AS400DataType requestType[] =  {
                new AS400Bin4(),          //Offset to the Network Interfaces List (Area 2)  Output
                new AS400Bin4(),          //Number of fields Returned                       Output
                new AS400Text(7),    //Format Name
                new AS400ByteArray(1) } ;

            Object resultData[] =  {
                Integer.valueOf(0),   /* Offset to the Network Interfaces List (Area 2) */
                Integer.valueOf(0),   /* Number of Fields Returned                      */
                "",              /* Format Name                                    */
                requestByte,     /* Request/Result array                           */
            } ;

            AS400Structure resultStruct = new AS400Structure(requestType);
            byte[] result = resultStruct.toBytes(resultData);

            /**
            * Append the library name to the user space.
            */
            String userSpaceName = "INTFLIST  " + osUtils.getProductLibrary(true);

            ProgramParameter[] parmList = new ProgramParameter[3];

            parmList[0] = new ProgramParameter(text1.toBytes(userSpaceName));
            parmList[0].setParameterType(ProgramParameter.PASS_BY_REFERENCE);
            // Selects the NIFC0100 list format. The entry offsets read below depend on this
            // layout.
            parmList[1] = new ProgramParameter(text2.toBytes(IPV4_FORMAT_NAME));
            parmList[1].setParameterType(ProgramParameter.PASS_BY_REFERENCE);
            parmList[2] = new ProgramParameter(result, result.length);
            parmList[2].setParameterType(ProgramParameter.PASS_BY_REFERENCE);

            // call the service program that fills the user space
            ServiceProgramCall spc = new ServiceProgramCall(as400);

            spc.setProgram("/QSYS.LIB/QTOCNETSTS.SRVPGM", parmList);
            spc.setProcedureName("QtocLstNetIfc");
            spc.setReturnValueFormat(ServiceProgramCall.NO_RETURN_VALUE);
            spc.setThreadSafe(true);

            //run the program
            if (!spc.run()) {
                // might not have the retrieved the information we need
                netLogger.severe(new BBPMessage("BBP10001", null), CLASS, "buildInterfaceList");

                // there might be some messages the caller might need
                messageList = spc.getMessageList();
                for (int i = 0; i < messageList.length; ++i) {
                // Show each message.
                    netLogger.severe(messageList[i].getText(), CLASS, "buildInterfaceList");
                }

                // Callers only see null; the API messages go only to the log.
                return null;
            }

            //  Ok, the command has run we have a user space with interface data
            NetPlatformServicesIbmi netPlatforms = new NetPlatformServicesIbmi();
            // The platform values are read once per build and compared with every entry to set its
            // network and primary flag.
            String privateDeviceName = netPlatforms.getPrivateInterfaceName();
            String publicDeviceName =  netPlatforms.getPublicInterfaceName();
            InetAddress privateIp = netPlatforms.getPrivateIpAddress();
            String generalize_publicIp = netPlatforms.getPublicIpAddressValue();
            int setupState = netPlatforms.getSetupState();
            /**
             * Now read the header data to find the offset to the list of format
             * data information.
             */
            int listOffset;
            int listSize;
            int numberOfEntries;
            int entrySize;

            byte[] headerData = new byte[192];
            int bytesRead = userSpace.read(headerData, 0);
            netLogger.traceFiner("bytesRead = " + bytesRead, CLASS, "buildInterfaceList");

            ByteBuffer headerBuffer = ByteBuffer.allocate(headerData.length);
            headerBuffer.put(headerData);

            // The header is read at fixed offsets: four 4-byte integers at 124, 128, 132 and 136
            // give the list offset, list size, entry count and entry size. ByteBuffer is
            // big-endian by default, which matches the byte order the system writes.
            headerBuffer.position(103);
            headerBuffer.position(124);
            listOffset = headerBuffer.getInt();

            headerBuffer.position(128);
            listSize = headerBuffer.getInt();

            headerBuffer.position(132);
            numberOfEntries = headerBuffer.getInt();

            headerBuffer.position(136);
            entrySize = headerBuffer.getInt();

            netLogger.traceFiner("listOffset = " + listOffset
                + " listSize = " + listSize
                + " numEntries = " + numberOfEntries
                + " entrySize = " + entrySize, CLASS, "buildInterfaceList");

            // retrieve the actual interface list data
            byte[] listBuffer = new byte[listSize];

            userSpace.read(listBuffer, listOffset);
            ByteBuffer listByteBuffer = ByteBuffer.allocate(listBuffer.length);
            listByteBuffer.put(listBuffer);

            // allocate space for the interfaces we get from the list we just got
            interfaceList = new NetInterfaceData[numberOfEntries];

            // Now create InterfaceData objects for each entry in the user space
            AS400Text as400Text = new AS400Text(15);

            byte[] byteData1 = new byte[15];
            byte[] byteData2 = new byte[15];

            AS400Text as400Text1 = new AS400Text(10);
            byte[] deviceName = new byte[10];

            for (int i = 0; i < numberOfEntries; i++) {

                // create a data object to store the information
                NetInterfaceData data = new NetInterfaceData();

                // Each entry starts at its index times the reported entry size, and every field
                // below is read at a fixed offset from that start. For example, with an entry size
                // of 400, entry 2 starts at 800 and its DHCP flag is read at 1184. If the reported
                // list size does not reach an offset, ByteBuffer throws, the catch logs it, and
                // the whole list comes back null.
                int entryStart = i * entrySize;

                // The subnet mask is the 15-byte text field at offset 108. The IP address (offset
                // 0, 15 bytes) and the LIND name (offset 50, 10 bytes) follow. Each is converted
                // from system text and trimmed.
                listByteBuffer.position(entryStart + 108);
                listByteBuffer.get(byteData2);
                data.setSubnetMask(((String)as400Text.toObject(byteData2)).trim());

                listByteBuffer.position(entryStart);
                listByteBuffer.get(byteData1);
                String interfaceIpAddress = ((String)as400Text.toObject(byteData1)).trim();

                listByteBuffer.position(entryStart + 50);
                listByteBuffer.get(deviceName);
                String deviceResult = ((String)as400Text1.toObject(deviceName)).trim();
                data.setDeviceName(deviceResult);

                listByteBuffer.position(entryStart + 384);
                int value = listByteBuffer.getInt();
                if (value == 1) {
                    data.setDhcpAssigned(true);
                    if (interfaceIpAddress == null || interfaceIpAddress.equals(IP4DHCP)) {
                        data.setIpAddress("0.0.0.0");
                    } else {
                        data.setIpAddress(interfaceIpAddress);
                        try {
                            data.setHostName(InetAddress.getByName(interfaceIpAddress).getHostName());
                        } catch (UnknownHostException e) {
                            netLogger.trace("unknow hostname for" + interfaceIpAddress, CLASS, "buildInterfaceList");
                        }
                    }
                } else {
                    data.setIpAddress(interfaceIpAddress);
                    // When reverse lookup finds nothing, getHostName() returns the address text
                    // itself. That is why the check below compares the host name with the IP
                    // address.
                    try {
                        data.setHostName(InetAddress.getByName(interfaceIpAddress).getHostName());
                    } catch (UnknownHostException e) {}

                    // Only when the setup state is exactly 100 is an unresolved name looked up
                    // with NetDig. If that also fails, the entry is given an application host
                    // name, which is then added to DNS. A failed DNS add is only traced.
                    if((setupState == 100)) {

                        if( (data.getHostName() == null) || (data.getHostName().equals(data.getIpAddress())) ) {

                            String name = NetDig.resolveIpAddress(data.getIpAddress());
                            if(name != null ) {
                                data.setHostName(name);
                            } else if((deviceResult.equals(privateDeviceName) ||
                                            deviceResult.equals(publicDeviceName))) {

                                String hostname = netPlatforms.getHostname();
                                NetAppSpecificHostName host = new NetAppSpecificHostName(hostname);
                                data.setHostName(host.getName());

                                if(!netPlatforms.addInterfaceNameToDNS(data.getHostName(),data.getIpAddress(),data.getSubnetMask())) {
                                    netLogger.trace("error add host to DNS:" + data.getHostName(), CLASS, "buildInterfaceList");
                                }
                            }
                        }
                    }
                }

                // primary marks the configured primary address of the private or public LIND and
                // selects the label form below.
                int primary = 0;
                if (deviceResult.equals(privateDeviceName)) {
                    data.setNetwork(NetConstants.Network.PRIVATE);
                    if (interfaceIpAddress != null && interfaceIpAddress.equals(privateIp.getHostAddress())) {
                        primary = 1;
                        data.setPrimaryAddress(true);
                    }
                } else if (deviceResult.equals(publicDeviceName)) {
                    data.setNetwork(NetConstants.Network.PUBLIC);
                    // On the public LIND, a DHCP entry is primary when the stored public value is
                    // *IP4DHCP. A static entry is primary when its address equals that value.
                    if ((data.isDhcpAssigned() && IP4DHCP.equals(generalize_publicIp)) ||
                            (interfaceIpAddress != null && interfaceIpAddress.equals(generalize_publicIp))) {
                        primary = 1;
                        data.setPrimaryAddress(true);
                    }
                } else if (deviceResult.startsWith(LOOPBACK)) {
                    data.setNetwork(NetConstants.Network.LOCAL);
                } else {
                    data.setNetwork(NetConstants.Network.OTHER);
                }

                String name = deviceResult;
                if (deviceResult.startsWith("*")) {
                    name = deviceResult.substring(1);
                }

                if (primary == 1) {
                    data.setLabel("IBM_" + name);
                } else {
                    String ipAddress = data.getIpAddress();
                    if (ipAddress == null || ipAddress.equals("0.0.0.0")) {
                        ipAddress = Integer.toString(i);
                    }
                    data.setLabel("IBM_" + name + "_" + ipAddress);
                }

                // Offset 72 holds 1 when the interface is active; any other value counts as
                // inactive.
                listByteBuffer.position(entryStart + 72);
                value = listByteBuffer.getInt();
                if (value == 1) {
                    data.setActive(true);
                } else {
                    data.setActive(false);
                }

                listByteBuffer.position(entryStart + 384);
                value = listByteBuffer.getInt();
                if (value == 1) {
                    data.setDhcpAssigned(true);
                } else {
                    data.setDhcpAssigned(false);
                }

                // store this interface data in our list
                interfaceList[i] = data;
                netLogger.traceFiner(data.toString(), CLASS, "buildInterfaceList");
            }
        } catch (Exception e) {
            netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "buildInterfaceList", e);
            return null;
        } finally {

            // The user space is closed and the connection returned on every path, including the
            // early null return after a failed API call.
            try {
                if (userSpace != null) {
                    userSpace.close();
                }
            } catch (IOException e) {
                netLogger.severe("BBP10002", CLASS, "buildInterfaceList", e);
            }

            if (as400 != null) {
                SafAS400ConnectionPool.returnAS400(as400);
            }
        }

        return interfaceList;
    }


    /**
     * Checks to see if requested IP address is in use
     *
     * @param deviceName value to look for
     * @param ipAddress value to look for
     *
     * @return true if in use, false otherwise
     */
    static boolean isIpAddressInUse(String deviceName, String ipAddress)
    {
        boolean inUse = false;
        String command = null;
        AS400 as400 = null;
        try {
            // The address counts as in use only when ARPING returns TCP45B7. A failed command, no
            // messages, or any exception all give false.
            command = "QSYS/ARPING INTNETADR(" + quoted(ipAddress) + ") LIND(" + clName(deviceName) + ")";
            as400 = SafAS400ConnectionPool.getAS400();

            CommandCall commandCall = new CommandCall(as400);

            if (commandCall.run(command)) {
                netLogger.traceFiner("Command run was successful", CLASS, "isIpAddressInUse");
            } else {
                // the command was not successful
                netLogger.warning(new BBPMessage("BBP10816", null, command), CLASS, "isIpAddressInUse");
            }

            // get all the messages from the command
            netLogger.traceFiner("Output from command " + command, CLASS, "isIpAddressInUse");
            AS400Message[] messageList = commandCall.getMessageList();
            String id = null;

            for (AS400Message m: messageList) {
                id = m.getID();
                if (id != null && id.equals("TCP45B7")) {
                    inUse = true;
                }
                netLogger.traceFiner(id+ " " + m.getText(), CLASS, "isIpAddressInUse");
            }
        } catch (Exception e) {
            netLogger.severe("BBP10002", CLASS, "isIpAddressInUse", e);
            inUse = false;
        } finally {
            if (as400 != null) {
                SafAS400ConnectionPool.returnAS400(as400);
            }
        }

        netLogger.traceFiner("In use = " + inUse, CLASS, "isIpAddressInUse");

        return inUse;

    }

    /**
     * Returns the value as a CL quoted string, doubling embedded apostrophes.
     */
    private static String quoted(String value)
    {
        // Embedded apostrophes are doubled, so O'X becomes 'O''X'.
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * Returns the value if it is a CL name or special value.
     */
    private static String clName(String name)
    {
        // Accepts an optional leading '*' followed by letters, digits and $ # @ _ or '.'
        // characters. A null name is returned unchanged.
        if (name != null && !name.matches("\\*?[A-Za-z0-9$#@_.]+")) {
            throw new IllegalArgumentException("Invalid name: " + name);
        }
        return name;
    }
}
