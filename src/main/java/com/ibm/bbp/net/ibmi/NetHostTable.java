package com.ibm.bbp.net.ibmi;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.CommandCall;
import com.ibm.bbp.coreutil.server.ibmi.SafAS400ConnectionPool;
import com.ibm.bbp.net.common.NetDNSHost;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Runs IBM i host table commands through a pooled connection. The outcome of the last addHost or
 * removeHost call on an instance is left in messageId, messageArgs and messageCause, and every
 * call overwrites them.
 */
public class NetHostTable {
    private static final String CLASS = NetHostTable.class.getName();
    private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");

    private String messageId = null;
    private Object[] messageArgs = null;
    private String messageCause = null;

    /**
     * Add a host table entry.
     *
     * @param hd host information
     * @param fl flush existing entries if they match dns info in host information argument
     */
    public boolean addHost(NetDNSHost hd, boolean fl) {
        return addHost(hd, fl, null);
    }

    /**
     * Add a host table entry with alias support.
     *
     * @param hd host information
     * @param fl flush existing entries if they match dns info in host information argument
     */
    public boolean addHost(NetDNSHost hd, boolean fl, String alias) {
        // Clear the previous call's outcome so a stale message id cannot be reported for this
        // call.
        messageId = null;
        messageArgs = null;
        messageCause = null;
        boolean success = false;
        String outputLine = null;
        AS400 system = null;
        try {
            netLogger.trace("Adding: " + hd.getHostAddress() + "  " + hd.getHostName(), CLASS, "addHost");

            String name = hd.getHostName();
            int lthName = name.length();
            // if name ends in a period, remove it.
            if (name.endsWith(".")) {
                name = name.substring(0,lthName - 1);
            }

            // fl is true, if IP/nick name and hostName/IP pairs need to be deleted before adding host entry
            if (fl) {

                // remove the current host name if it exists already
                netLogger.trace("Remove the current host name (if it already exists)", CLASS, "addHost");
                // Removes every entry for hd's address. Like every removeHost call, it resets the
                // message fields, which is why they are cleared again before the add.
                removeHost(hd);
                NetResolver netResolver = new NetResolver();
                // Each lookup below must see the table as it is after the previous removal, so the
                // resolver is flushed before the first lookup and after every successful removal.
                netResolver.flush();

                // remove existing entries with same fully qualified host name
                netLogger.trace("Remove existing entries that have fqdn: " + name, CLASS, "addHost");
                NetDNSHost existingHd = null;
                // Ends when the name no longer resolves or a removal does not report success.
                // Without the second exit, a name that still resolves after removal, for example
                // through DNS, would be looked up and removed forever.
                while (true) {
                    try {
                        existingHd = new NetDNSHost(name, InetAddress.getByName(name).getHostAddress(), 0);
                    }
                    catch (UnknownHostException e) {
                        break; //get out of while loop
                    }
                    boolean ok = removeHost(existingHd); //remove entry associated with fully qualified name
                    if (!ok)
                        break; //get out of while loop
                    netResolver.flush();
                }

                // With no short name, only entries for the fully qualified name are cleared.
                String shortName = hd.getHostShortName();
                if (shortName != null) {
                    // remove existing entries with same short name
                    netLogger.trace("Remove existing entries that have short name: " + shortName, CLASS, "addHost");
                    existingHd = null;
                    while (true) {
                        try {
                            existingHd = new NetDNSHost(shortName, InetAddress.getByName(shortName).getHostAddress(), 0);
                        }
                        catch (UnknownHostException e1) {
                            break; //get out of while loop
                        }
                        boolean ok = removeHost(existingHd); //remove entry associated with short name
                        if (!ok)
                            break; //get out of while loop
                        netResolver.flush();
                    }
                }
            }

            // The removals above set these fields, so clearing them keeps only the add command's
            // outcome.
            messageId = null;
            messageArgs = null;
            messageCause = null;
            String message = null;
            String commandString = null;
            // create host table entry using normal IBM i command
            if (alias == null) {
                // Check if short name is specified
                if (hd.getHostShortName() == null) {
                    // Only fully qualified hostname to address mapping is provided
                    commandString = "QSYS/ADDTCPHTE INTNETADR('" + quoteCl(hd.getHostAddress()) + "') HOSTNAME(('"
                            + quoteCl(name) + "')) TEXT(*BLANK)";
                }
                else {
                    // fully qualified hostname to address mapping and short name is provided
                    commandString = "QSYS/ADDTCPHTE INTNETADR('" + quoteCl(hd.getHostAddress()) + "') HOSTNAME(('"
                            + quoteCl(name) + "') ('" + quoteCl(hd.getHostShortName()) + "')) TEXT(*BLANK)";
                }
            }
            else {
                if (hd.getHostShortName() == null) {
                    commandString = "QSYS/ADDTCPHTE INTNETADR('" + quoteCl(hd.getHostAddress()) + "') HOSTNAME(('"
                            + quoteCl(name) + "') ('" + quoteCl(alias) + "')) TEXT(*BLANK)";
                }
                else {
                    commandString = "QSYS/ADDTCPHTE INTNETADR('" + quoteCl(hd.getHostAddress()) + "') HOSTNAME(('"
                            + quoteCl(name) + "') ('" + quoteCl(hd.getHostShortName()) + "') ('" + quoteCl(alias)
                            + "')) TEXT(*BLANK)";
                }
            }

            netLogger.info(new BBPMessage("BBP10837",null,commandString), CLASS, "addHost");

            // The connection goes back to the pool in finally on every path, including exceptions.
            system = SafAS400ConnectionPool.getAS400();
            CommandCall command = new CommandCall(system);

            // The return value of run is only logged; success is decided solely by the messages
            // below.
            if (command.run(commandString)) { //head to the iSeries
                netLogger.trace("Command run was successful", CLASS, "addHost");
            }
            else {
                netLogger.trace("BBP10140", CLASS, "addHost");
            }
            netLogger.trace("Output from command " + commandString, CLASS, "addHost");

            // Show the messages returned from the command.
            AS400Message[] ms = command.getMessageList();
            for (int i = 0; i < ms.length; ++i) {
                String Id = ms[i].getID();
                // Only message TCP1905 counts as success, so a run without it is reported as a
                // failure.
                if (Id!=null && Id.equals("TCP1905"))
                    success = true;
                // Every message is appended as "ID text" on its own line, so two messages give two
                // lines, each ending in a newline.
                if (messageCause == null) messageCause="";
                messageCause = messageCause + Id + " " + ms[i].getText() + "\n";
                netLogger.trace(Id + " " + ms[i].getText(), CLASS, "addHost");
            }
        }
        catch (Exception e) {
            // The cause's message replaces the collected text only when the exception has a cause;
            // otherwise the text collected so far is kept. Setting messageId here keeps the
            // generic BBP10140 from replacing it.
            netLogger.severe("BBP10002" , CLASS, "addHost", e);
            messageId = "BBP10002";
            if( e.getCause() != null ){
                messageCause = e.getCause().getMessage();
            }
            success = false;
        }
        finally {
            if(system != null){
                SafAS400ConnectionPool.returnAS400(system);
            }
        }
        // An undo is registered only for a confirmed add, so a failed add leaves nothing to undo.
        if (success==true)
            new NetUndoHostTable().registerUndoAdd(hd);
        else {
            // BBP10140 is used only when no more specific id was set.
            if (messageId == null) {
                messageId = "BBP10140";
                netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "addHost");
            }
        }
        netLogger.trace("success = " + success, CLASS, "addHost");
        return(success);
    } //addHost()


    /**
     * Remove a host table entry by IP address
     */
    public boolean removeHost(NetDNSHost hd) {
        messageId = null;
        messageArgs = null;
        messageCause = null;
        boolean success = false;
        String outputLine = null;
        AS400 system = null;
        try {
            netLogger.trace("Removing: " + hd.getHostAddress() + "  " + hd.getHostName(), CLASS, "removeHost");
            String commandString = "QSYS/RMVTCPHTE INTNETADR('" + quoteCl(hd.getHostAddress()) + "')";

            netLogger.info(new BBPMessage("BBP10837",null,commandString), CLASS, "removeHost");

            system = SafAS400ConnectionPool.getAS400();
            CommandCall command = new CommandCall(system);

            if (command.run(commandString)) {
                netLogger.trace("Command run was successful", CLASS, "removeHost");
            }
            else {
                netLogger.trace("BBP10140", CLASS, "removeHost");
            }
            netLogger.trace("Output from command " + commandString, CLASS, "removeHost");

            // Show the messages returned from the command.
            AS400Message[] ms = command.getMessageList();
            for (int i = 0; i < ms.length; ++i) {
                String Id = ms[i].getID();
                if (Id!=null && Id.equals("TCP1906"))
                    success = true;
                if (Id!=null && Id.equals("TCP1907")) {
                    messageId = "BBP10141";
                    messageArgs = new Object[1];
                    messageArgs[0] = hd.getHostAddress();
                }
                if (messageCause == null) messageCause="";
                messageCause = messageCause + Id + " " + ms[i].getText() + "\n";
                netLogger.trace(Id + " " + ms[i].getText(), CLASS, "removeHost");
            }

        }
        catch (Exception e) {
            netLogger.severe("BBP10002", CLASS, "removeHost", e);
            messageId = "BBP10002";
            if( e.getCause() != null ){
                messageCause = e.getCause().getMessage();
            }
            success = false;
        }
        finally {
            if(system != null){
                SafAS400ConnectionPool.returnAS400(system);
            }
        }
        if (success==true)
            new NetUndoHostTable().registerUndoRemove(hd);
        else {
            if (messageId == null) {
                messageId = "BBP10140";
                netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "removeHost");
            }
        }
        netLogger.trace("success = " + success, CLASS, "removeHost");
        return (success);
    } //removeHost()

    // Doubles single quotes so a value cannot end its quoted CL parameter early
    private static String quoteCl(String value) {
        // For example a'b becomes a''b. A null value passes through and is concatenated as the
        // text "null".
        return value == null ? null : value.replace("'", "''");
    }


    /**
     * The following methods are used to set/return the special fields used to communicate issues back to implicit
     * callers who do not have access to parse the return code information because although they execute an NetHostTable
     * action, they do not do so directly. The following are populated by the action method:
     *  - Message Id
     *  - Message Arguments (if needed)
     * The following may be populated if a message already exists in the BBP Bundle as is:
     *  - Message Cause (added to a BBPMessage as a cause)
     */

    public String getMessageId() {
        return messageId;
    }
    public Object[] getMessageArgs() {
        return messageArgs;
    }
    public String getMessageCause() {
        return messageCause;
    }
}
