package com.ibm.bbp.net.server;

import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.messagecenter.common.MessageCenterMessage;
import com.ibm.bbp.net.NetExternals;
import com.ibm.bbp.net.common.NetConstants;
import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.net.common.NetVpnData;
import com.ibm.bbp.net.linux.NetVpnLinux;
import com.ibm.bbp.nextsteps.common.LinkUtils;
import com.ibm.bbp.security.vault.SystemAdminCreds;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;
import com.ibm.bbp.util.os.properties.OSProperties;

import java.util.ArrayList;

/**
 * Host methods for VPN operations that vary on platform.
 *
 *
 */
public abstract class NetVpnServer
{
    /***** CONSTANTS *****/
    private static final String CLASS = NetVpnServer.class.getName();

    /***** ATTRIBUTES *****/
    /** BBP network logger */
    private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");

    /** VPN method success */
    protected static final boolean SUCCESS = true;

    /** VPN method failure */
    protected static final boolean FAILURE = false;

    /** Key that remains static across the life of the server and is needed to make a connection to the server. */
    protected static String sharedKey = "";

    /** Message catalog ID for error details */
    protected String messageId = null;

    /** Cause of the VPN issue */
    protected String messageCause = null;

    /** Arguments for a VPN issue */
    protected Object[] messageArgs = null;


    /***** GETTERS *****/

    public Object[] getMessageArgs()
    {
        // Returns the array held by this object, not a copy. It stays null until a subclass sets
        // it.
        return messageArgs;
    }

    /**
     * Stays null until a subclass records a cause.
     */
    public String getMessageCause()
    {
        return messageCause;
    }

    /**
     * Stays null until a subclass records a catalog ID.
     */
    public String getMessageId()
    {
        return messageId;
    }


    /***** HOST METHODS *****/

    /**
     * Start active VPN connections.
     *
     * @param vpnData VPN connection list; may be {@code null}
     * @return maximum value of success or failure
     */
    public abstract boolean processStart(NetVpnData[] vpnData);

    /**
     * Stop active VPN connections.
     *
     * @param vpnData VPN connection list; may be {@code null}
     * @return maximum value of success or failure
     */
    public abstract boolean processStop(NetVpnData[] vpnData);

    /**
     * Restart active VPN connections.
     *
     * @param vpnData VPN connection list; may be {@code null}
     * @return maximum value of success or failure
     */
    public abstract boolean processRestart(NetVpnData[] vpnData);


    /**
     * Generate shared key used in VPN Secure Setup.
     *
     * @return shared key string
     */
    public abstract String processGenerateKey();


    /**
     * Get the default VPN server settings if no VPN configuration file is present.
     *
     * @param vpnData VPN parameters; caller should set the com.ibm.bbp.net.common.VpnTypeData list
     * @return array of VPN settings
     */
    public abstract NetVpnData[] processGetVpnDefaultConfig(NetVpnData[] vpnData);


    /**
     * Get VPN connection list, including VPN and access info
     *
     * @return array
     */
    public abstract NetVpnData[] processGetVpnList();


    /**
     * Get the VPN service status. Determine if the VPN server package is installed and if the service is active.
     *
     * @return server status
     */
    public abstract NetVpnData.Status processGetVpnServerStatus();


    /**
     * Add a VPN connection.
     *
     * @param vpnData VPN parameters; caller must initialize the {@link VpnConnectionData}, {@link VpnTypeData}, and
     *            {@link UserData} fields
     * @return maximum value of success or failure
     */
    public abstract boolean processAddConnection(NetVpnData[] vpnData);


    /**
     * Change a public VPN connection.
     *
     * @param vpnData VPN parameters; caller must initialize the {@link VpnConnectionData}, {@link VpnTypeData}, and
     *            {@link UserData} fields
     * @return maximum value of success or failure
     */
    public abstract boolean processChangeConnection(NetVpnData[] vpnData);


    /**
     * Change the local appliance IP address.
     *
     * @param oldInterface old network interface data
     * @param newInterface new network interface data
     * @param user user that generates this process
     * @return maximum value of success or failure
     */
    public abstract boolean processChangeIp(NetInterfaceData oldInterface, NetInterfaceData newInterface, BbpUser user);


    /**
     * Remove a VPN connection.
     *
     * @param vpnData VPN parameters; caller must initialize the {@link VpnConnectionData} field
     * @return maximum value of success or failure
     */
    public abstract boolean processRemoveConnection(NetVpnData[] vpnData);


    /**
     * Add or remove a user for public VPN connection ability.
     *
     * @param username may not be {@code null}
     * @param flag add {@code true} or remove {@code false}
     * @return {@code true} if the user was updated; {@code false} if the user was not modified
     */
    public abstract boolean processUserAction(String username, String flag);


    /**
     * Change the local appliance settings for a new public VPN.
     *
     * @param vpnData VPN parameters; caller must initialize the {@link VpnConnectionData}, {@link VpnTypeData}, and
     *            {@link UserData} fields
     * @return maximum value of success or failure
     */
    public abstract boolean processTestLocalConfig(NetVpnData[] vpnData);


    /**
     * Contact a remote public VPN to test the remote access settings.
     *
     * @param vpnData VPN parameters; caller must initialize the {@link VpnConnectionData}, {@link VpnTypeData}, and
     *            {@link UserData} fields. Must be included if there is a configured peer.
     * @return maximum value of success or failure
     */
    public abstract boolean processTestRemoteAccessConfig(NetVpnData[] vpnData);


    /**
     * Get the VPN user list.
     *
     * @return list of user names
     */
    public abstract ArrayList<String> processGetUsers();


    /***** PROTECTED METHODS *****/

    /**
     * Post the next steps in the Control Center.
     *
     * @param network NetworkType
     * @param ipAddress String
     * @throws BBPException
     */
    protected void postNextSteps(NetConstants.Network network, String ipAddress) throws BBPException
    {
        // Each row has three cells: address, protocol and ports. Every network gets the UDP row.
        String msgRowFormat = "<tr><td> %s </td><td> %s </td><td> %s </td></tr>";
        String row1 = String.format(msgRowFormat, ipAddress, "UDP", "500, 4500");
        String msgTable = row1;
        if (network == NetConstants.Network.PUBLIC)
        {
            // Only public networks add the ESP row. ESP is an IP protocol with no ports, so the
            // port cell is left blank.
            String row2 = String.format(msgRowFormat, ipAddress, "ESP", " ");
            msgTable += row2;
        }

        netLogger.traceFiner("Post next steps for entries:\n" + msgTable, CLASS, "postNextSteps");
        // Links are built on hostname plus domain, for example "host" and "example.com" give
        // "host.example.com".
        String controlCenterUrl = NetExternals.getHostname() + "." + NetExternals.getDomainName();
        String nextSteps = LinkUtils.generateDashboardTaskURI(controlCenterUrl, null,
            "com.ibm.bbp.gui.people&UID=com.ibm.bbp.people");
        String portalURL = LinkUtils.generateDashboardTaskURI(controlCenterUrl, null,
            "com.ibm.bbp.gui.people.appandsvcenroll");
        String help = OSProperties.getOSProperty("controlCenterHelp");
        // The OS property is used as the help topic path segment. If it is missing, Java
        // concatenation puts the literal text null into the URL.
        help = "http://" + controlCenterUrl + ":1180/help/topic/" + help + "/admnetconfigurevpnclients.html";
        // Arguments are positional. Reordering them changes which value fills each placeholder of
        // the posted message.
        String[] args = new String[] { msgTable, portalURL, nextSteps, help };

        NetPlatformServices platform = NetPlatformServices.getPlatform();
        // This variant posts under the system admin credentials, not under a caller's identity.
        String userId = SystemAdminCreds.getID();
        Password pwd = SystemAdminCreds.getPasswordObject();
        boolean published = false;
        if (network == NetConstants.Network.PUBLIC)
        {
            published = platform.postNextStep("BBP10737", null, "BBP10738", args, null, null, userId, pwd);
            // A failed post is not retried. It surfaces as an exception with the same catalog ID
            // in both branches, so only the trace text tells public from private.
            if (published == false)
            {
                netLogger.trace("SEVERE: Public VPN next steps failed.", CLASS, "postNextSteps");
                throw new BBPException(new BBPMessage("BBP10451", null));
            }
        }
        else
        {
            // Any network value other than PUBLIC takes this private branch.
            published = platform.postNextStep("BBP10739", null, "BBP10740", args, null, null, userId, pwd);
            if (published == false)
            {
                netLogger.trace("SEVERE: Private VPN next steps failed.", CLASS, "postNextSteps");
                throw new BBPException(new BBPMessage("BBP10451", null));
            }
        }

    }

    /**
     * Post an update VPN message in the Personal Control Center.
     * 
     * @param network
     * @param ipAddress
     * @param user
     * @throws BBPException
     */
    protected void postUpdateNextSteps(NetConstants.Network network, String ipAddress, BbpUser user) throws BBPException
    {
        String msgRowFormat = "<tr><td> %s </td><td> %s </td><td> %s </td></tr>";
        String row1 = String.format(msgRowFormat, ipAddress, "UDP", "500, 4500");
        String msgTable = row1;
        if (network == NetConstants.Network.PUBLIC)
        {
            String row2 = String.format(msgRowFormat, ipAddress, "ESP", " ");
            msgTable += row2;
        }

        netLogger.traceFiner("Post next steps for entries:\n" + msgTable, CLASS, "postUpdateNextSteps");
        // This host name is used only in the help link here. No portal or next-steps link is built
        // for updates.
        String controlCenterUrl = NetExternals.getHostname() + "." + NetExternals.getDomainName();

        String help = OSProperties.getOSProperty("controlCenterHelp");
        help = "http://" + controlCenterUrl + ":1180/help/topic/" + help + "/admnetconfigurevpnclients.html";
        String[] args = null;
        // The private message receives only the table. Every other network also receives the help
        // link as a second argument.
        if (network == NetConstants.Network.PRIVATE)
        {
            args = new String[] { msgTable };
        }
        else
        {
            args = new String[] { msgTable, help };
        }

        NetPlatformServices platform = NetPlatformServices.getPlatform();
        boolean published = false;
        if (network == NetConstants.Network.PUBLIC)
        {
            // Posts under the given user's credentials, so user must be non-null.
            published = 
                platform.postNextStep("BBP10741", null, "BBP10742", args, null, null, user.getID(), user.getPasswordObject());
            if (published == false)
            {
                netLogger.trace("SEVERE: Public VPN next steps failed.", CLASS, "postUpdateNextSteps");
                throw new BBPException(new BBPMessage("BBP10451", null));
            }
        }
        else
        {
            published = 
                platform.postNextStep("BBP10743", null, "BBP10744", args, null, null, user.getID(), user.getPasswordObject());
            if (published == false)
            {
                netLogger.trace("SEVERE: Private VPN next steps failed.", CLASS, "postUpdateNextSteps");
                throw new BBPException(new BBPMessage("BBP10451", null));
            }
        }

    }

    /**
     * Post an update VPN message in the Personal Control Center.
     * 
     * @param user
     * @throws BBPException
     */
    protected void postUpdateNextSteps(BbpUser user) throws BBPException
    {
        // Posts under the given user's credentials, so user must be non-null.
        String controlCenterUrl = NetExternals.getHostname() + "." + NetExternals.getDomainName();
        // This is the fully qualified message center LinkUtils, because the imported LinkUtils
        // from nextsteps has the same simple name.
        String portalURL =
            com.ibm.bbp.messagecenter.common.LinkUtils.generateDashboardTaskURI(controlCenterUrl, null,
                "com.ibm.bbp.gui.net.manageVpnSettings");

        String[] args = new String[] { portalURL };

        NetPlatformServices platform = NetPlatformServices.getPlatform();
        boolean published =
            platform.postNextStep("BBP10745", null, "BBP10746", args, null, null, user.getID(), user.getPasswordObject());
        if (published == false)
        {
            // Failure is reported through the same exception ID as the other posting methods.
            netLogger.trace("SEVERE: Public VPN next steps failed.", CLASS, "postUpdateNextSteps");
            throw new BBPException(new BBPMessage("BBP10451", null));
        }

    }

    /**
     * Post an warning alert to login to the Control Center to modify the VPN.
     * 
     * @param newKey String
     * @throws BBPException
     */
    protected void postUpdateAlert(String newKey) throws BBPException
    {
        // If the post-install shared key doesn't match the backend shared key generated for this VPN server, then post
        // an update message. Having a static shared key remain through the life of the server avoids duplicate
        // messages from being generated.

        if (newKey.equals(sharedKey) == false)
        {
            // The alert posts under the system admin credentials, independent of any user.
            String userId = SystemAdminCreds.getID();
            Password pwd = SystemAdminCreds.getPasswordObject();
            String controlCenterUrl = NetExternals.getHostname() + "." + NetExternals.getDomainName();
            // The single argument is the dashboard link to the VPN settings task.
            String[] args =
                new String[] { com.ibm.bbp.messagecenter.common.LinkUtils.generateDashboardTaskURI(controlCenterUrl, null,
                    "com.ibm.bbp.gui.net.manageVpnSettings") };
            String[] argsDetailsId = new String[] { "BBP10792" };
            // The alert goes only to the dashboard target, in the warning category.
            MessageCenterMessage.TARGET[] target =
                new MessageCenterMessage.TARGET[] { MessageCenterMessage.TARGET.DASHBOARD };
            boolean published =
                NetPlatformServices.getPlatform().postMessageCenterMessage("BBP10760", null, "BBP10761", null, args,
                    argsDetailsId, target, MessageCenterMessage.MSG_CAT.WARNING, userId, pwd);
            if (published == false)
            {
                // On failure the exception is thrown before sharedKey is assigned. The stored key
                // stays unchanged and the next call with the same key posts again.
                netLogger.trace("SEVERE: Change VPN settings alert failed.", CLASS, "postUpdateAlert");
                throw new BBPException(new BBPMessage("BBP10451", null));
            }

            // update the static key if the alert was successfully posted
            sharedKey = newKey;
        }
    }


    /**
     * Set the start VPN on boot status.
     *
     * @param start {@code true} to enable auto start
     * @return maximum value of success or failure
     */
    public abstract boolean setAutoStart(boolean start);

    /**
     * Return the VPN server of the platform
     *
     * @return NetVpnServer
     */
    public static NetVpnServer getPlatform()
    {
        NetVpnServer platform = null;
        // Selects the implementation by OS family. A new instance is created on every call, while
        // sharedKey, being static, is shared by all of them.
        switch (OSUtils.getOSFamily())
        {
            case Linux:
                platform = new NetVpnLinux();
                break;
            // IBMi and any family not listed return null, so callers must handle a null platform.
            case IBMi:
            default:
                break;
        }
        return platform;
    }


}
