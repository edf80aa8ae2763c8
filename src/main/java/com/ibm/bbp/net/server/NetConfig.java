package com.ibm.bbp.net.server;

import com.ibm.bbp.core.client.config.SystemConfigTask;
import com.ibm.bbp.coreutil.server.SystemRepository;
import com.ibm.bbp.framework.client.BbpLockTransaction;
import com.ibm.bbp.framework.client.BbpRequestStatus;
import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.framework.common.BbpProgressMonitor;
import com.ibm.bbp.messagecenter.common.LinkUtils;
import com.ibm.bbp.net.common.NetAddressUtilities;
import com.ibm.bbp.net.common.NetConfigData;
import com.ibm.bbp.net.common.NetRouteData;
import com.ibm.bbp.net.ibmi.NetConfigIbmi;
import com.ibm.bbp.net.linux.NetConfigLinux;
import com.ibm.bbp.nextsteps.client.NextStepsDeleteTask;
import com.ibm.bbp.nextsteps.common.NextStep;
import com.ibm.bbp.security.client.authentication.AuthenticationTask;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;
import com.ibm.bbp.util.urls.BBPWellKnownUrls;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An abstract class with the platform-specific implementation subclasses. There are two levels of
 * platform-specific entry points provided. First, there is a platform instantiation method which
 * returns a subclass for a specific operating system. Second, this abstract superclass defines the
 * definition for all methods which can be platform-specific. Implementation for a particular method
 * may be provided in this class or one of its platform subclasses.
 * 
 */
public abstract class NetConfig extends NetConfigData {

    private static final long serialVersionUID = 1L;

    private static final String HTTP_PREFIX = "http://"; //$NON-NLS-1$

    /**
     * Used only to tell a general internet outage apart from a problem with the verification
     * service.
     */
    private static final String BLUE_CENTRAL_BACKUP = "www.ietf.org"; //$NON-NLS-1$

    private final static String CLASS = NetConfig.class.getName();

    private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net"); //$NON-NLS-1$

    /**
     * One shared instance, so request fields and message fields carry over from one request to the
     * next.
     */
    private static NetConfig configServices = null; // Singleton: instantiate actual type

    protected static final boolean SUCCESS = true;

    protected static final boolean FAILURE = false;

    protected String userId = null;

    protected Password password = null;

    /* Used for reconfigure operation, these are current values prior to reconfigure */

    protected String primaryIpAddr = null;

    protected String primaryDomain = null;

    protected String primaryMask = null;

    protected String primaryGateway = null;

    protected String primaryDnsList = null;

    protected String primaryDhcpServer = null;

    /**
     * FAILURE is false, so a reboot is not required until a reconfigure sets this.
     */
    protected boolean rebootRequired = FAILURE;

    protected JSONObject progressInfo = null;

    protected class ConfigException extends Exception {

        static final long serialVersionUID = 1L;

        public ConfigException(String messageId, Object[] messageArgs, String messageCause) {
            // The message fields are written into the enclosing NetConfig, not kept on the
            // exception. Throwing a ConfigException therefore records the failure on the config
            // object, where setResult and the client read it.
            NetConfig.this.messageId = messageId;
            NetConfig.this.messageArgs = messageArgs;
            NetConfig.this.messageCause = messageCause;
        }

        public ConfigException() {
            // Do nothing
        }
    }

    /**
     * Generate a JSONObject list of the various network configuration settings. Return the payload
     * field so that it can be returned as a component of a larger JSON object.
     * 
     * @param request the request action
     * @return payload response for the request, or null for an unknown request or an error
     */
    public JSONObject getResponsePayload(String request) {
        JSONObject response = new JSONObject();
        try {

            // Client can and should reject what it doesn't understand
            response.put("dataFormat", 1); //$NON-NLS-1$

            // request must not be null. Unknown requests fall through to return null without
            // setting messageId.
            if (request.equals("get") || request.equals("rediscoverNetwork")) { //$NON-NLS-1$ //$NON-NLS-2$

                putOptString(response, "hostName", hostName); //$NON-NLS-1$
                putOptString(response, "domainName", domainName); //$NON-NLS-1$
                putOptString(response, "serialNumber", serialNumber); //$NON-NLS-1$
                putOptString(response, "uuid", uuid); //$NON-NLS-1$
                putOptString(response, "deviceList", deviceList); //$NON-NLS-1$
                // osFamily and osType must already be set, for example by initFamilyTypeProfile
                // during handleRequest. A null here throws NullPointerException, which the
                // JSONException handler does not catch.
                putOptString(response, "osFamily", osFamily.toString()); //$NON-NLS-1$
                putOptString(response, "osType", osType.toString()); //$NON-NLS-1$
                putOptString(response, "profileName", profileName); //$NON-NLS-1$
                response.put("setupState", setupState); //$NON-NLS-1$
                response.put("odometer", odometer); //$NON-NLS-1$
                response.put("udpServerPort", udpServerPort); //$NON-NLS-1$

                /* Private interface settings */
                response.put("privatePluggedIn", privatePluggedIn); //$NON-NLS-1$
                // The plugged-in flag is always sent. The interface details are sent only when the
                // interface is plugged in.
                if (privatePluggedIn) {
                    putOptString(response, "privateAddrType", privateAddrType); //$NON-NLS-1$
                    putOptString(response, "privateDeviceName", privateDeviceName); //$NON-NLS-1$
                    putOptString(response, "privateIpAddr", privateIpAddr); //$NON-NLS-1$
                    putOptString(response, "privateMask", privateMask); //$NON-NLS-1$
                    putOptString(response, "privateGateway", privateGateway); //$NON-NLS-1$
                    putOptString(response, "privateDnsList", privateDnsList); //$NON-NLS-1$
                    putOptString(response, "privateDhcpServer", privateDhcpServer); //$NON-NLS-1$
                    putOptString(response, "privateSmtpServer", privateSmtpServer); //$NON-NLS-1$
                }

                /* Public interface settings */
                response.put("publicPluggedIn", publicPluggedIn); //$NON-NLS-1$
                if (publicPluggedIn) {
                    putOptString(response, "publicAddrType", publicAddrType); //$NON-NLS-1$
                    putOptString(response, "publicDeviceName", publicDeviceName); //$NON-NLS-1$
                    putOptString(response, "publicIpAddr", publicIpAddr); //$NON-NLS-1$
                    putOptString(response, "publicMask", publicMask); //$NON-NLS-1$
                    putOptString(response, "publicGateway", publicGateway); //$NON-NLS-1$
                    putOptString(response, "publicDnsList", publicDnsList); //$NON-NLS-1$
                    putOptString(response, "publicDhcpServer", publicDhcpServer); //$NON-NLS-1$
                    putOptString(response, "publicSmtpServer", publicSmtpServer); //$NON-NLS-1$
                }

                /* Proxy configurations */
                response.put("proxyEnabled", proxyEnabled); //$NON-NLS-1$
                // Proxy strings are sent whether or not the proxy is enabled.
                putOptString(response, "proxyBypass", proxyBypass); //$NON-NLS-1$
                putOptString(response, "ftpProxy", ftpProxy); //$NON-NLS-1$
                putOptString(response, "httpProxy", httpProxy); //$NON-NLS-1$
                putOptString(response, "httpsProxy", httpsProxy); //$NON-NLS-1$

                return response;

            } else if (request.equals("status")) { //$NON-NLS-1$

                putOptString(response, "hostName", hostName); //$NON-NLS-1$
                putOptString(response, "domainName", domainName); //$NON-NLS-1$
                putOptString(response, "serialNumber", serialNumber); //$NON-NLS-1$
                putOptString(response, "uuid", uuid); //$NON-NLS-1$
                putOptString(response, "osFamily", osFamily.toString()); //$NON-NLS-1$
                putOptString(response, "osType", osType.toString()); //$NON-NLS-1$
                putOptString(response, "profileName", profileName); //$NON-NLS-1$
                response.put("setupState", setupState); //$NON-NLS-1$
                response.put("odometer", odometer); //$NON-NLS-1$
                response.put("udpServerPort", udpServerPort); //$NON-NLS-1$
                return response;

            } else if (request.equals("rediscoverPublic")) { //$NON-NLS-1$

                putOptString(response, "hostName", hostName); //$NON-NLS-1$
                putOptString(response, "privateDnsList", privateDnsList); //$NON-NLS-1$

                /* Public interface settings */
                response.put("publicPluggedIn", publicPluggedIn); //$NON-NLS-1$
                putOptString(response, "publicDeviceName", publicDeviceName); //$NON-NLS-1$
                putOptString(response, "publicAddrType", publicAddrType); //$NON-NLS-1$
                putOptString(response, "publicIpAddr", publicIpAddr); //$NON-NLS-1$
                putOptString(response, "publicMask", publicMask); //$NON-NLS-1$
                putOptString(response, "publicGateway", publicGateway); //$NON-NLS-1$
                putOptString(response, "publicDnsList", publicDnsList); //$NON-NLS-1$
                putOptString(response, "publicDhcpServer", publicDhcpServer); //$NON-NLS-1$

                putOptString(response, "deviceList", deviceList); //$NON-NLS-1$
                putOptString(response, "osFamily", osFamily.toString()); //$NON-NLS-1$
                putOptString(response, "osType", osType.toString()); //$NON-NLS-1$
                putOptString(response, "profileName", profileName); //$NON-NLS-1$
                return response;

            } else if (request.equals("testPrivateIp")) { //$NON-NLS-1$
                putOptString(response, "privateDeviceName", privateDeviceName); //$NON-NLS-1$
                return response;

            } else if (request.equals("testPublicIp")) { //$NON-NLS-1$
                putOptString(response, "publicDeviceName", publicDeviceName); //$NON-NLS-1$
                return response;

            } else if (request.equals("getReconfigProgressInfo")) { //$NON-NLS-1$

                // The progress snapshot is handed out once and then cleared, so a second poll
                // returns null until setProgressInfo stores a new one. The "dataFormat" entry put
                // above is dropped because the response object is replaced.
                response = progressInfo;
                progressInfo = null;
                return response;
            }

        } catch (JSONException e) {

            netLogger.severe(new BBPMessage("BBP10002", null), CLASS, //$NON-NLS-1$
                    "getResponsePayload", e); //$NON-NLS-1$
            this.messageId = "BBP10002"; //$NON-NLS-1$
            this.messageCause = "Exception occurred: " + e; //$NON-NLS-1$
            return null;
        }

        // Only reached for a request not named above. A JSONException returns null as well, but
        // with messageId set.
        return null; // Unknown request
    }

    /**
     * @return the rebootRequired
     */
    public boolean isRebootRequired() {
        return rebootRequired;
    }

    /* Used by the reconfigure function to return progress to the GUI */
    protected void setProgressInfo(JSONObject progressInfo) {
        this.progressInfo = progressInfo;
    }

    /**
     * Method which interprets the request from the CGI based on the action field and then invokes
     * the correct method to service the request. It then stores the request status into the
     * appropriate message fields to be passed back to the client.
     * 
     * @param request
     * @param payload
     * @param userId
     * @param password
     * @param locale
     * @param progressMonitor
     * @return true/false indicating successful handling of the request, saved in this object
     */
    public boolean handleRequest(String request, JSONObject payload, String userId,
            Password password, Locale locale, BbpProgressMonitor progressMonitor) {

        /* Save userId and password for subsequent requests */
        setupState = NetRegistrationServer.getServer().getSetupState();
        // Kept on the object because later steps, such as posting or clearing next steps, act as
        // this user.
        this.userId = userId;
        this.password = password;

        /* Clear the previous result unless the result itself is being requested */
        if (!request.equals("setResult")) { //$NON-NLS-1$
            // The message fields survive only into a following "setResult" request. Any other
            // request starts with them cleared, so the result reported is always that of the
            // request just before "setResult".
            this.message = null;
            this.messageId = null;
            this.messageArgs = null;
            this.messageCause = null;
        }

        // The fields below are overwritten, and set to null when the payload lacks the key.
        if (request.equals("get") || request.equals("rediscoverNetwork")) { //$NON-NLS-1$  //$NON-NLS-2$

            this.clientIpAddr = payload.optString("clientIpAddr", null); //$NON-NLS-1$
            this.clientMask = payload.optString("clientMask", null); //$NON-NLS-1$
            this.clientGateway = payload.optString("clientGateway", null); //$NON-NLS-1$

            this.domainName = payload.optString("domainName", null); //$NON-NLS-1$

            /* Private interface settings */
            this.privateIpAddr = payload.optString("privateIpAddr", null); //$NON-NLS-1$
            this.privateGateway = payload.optString("privateGateway", null); //$NON-NLS-1$
            this.privateDnsList = payload.optString("privateDnsList", null); //$NON-NLS-1$

            /* Proxy settings */
            this.ftpProxy = payload.optString("ftpProxy", null); //$NON-NLS-1$
            this.httpProxy = payload.optString("httpProxy", null); //$NON-NLS-1$
            this.httpsProxy = payload.optString("httpsProxy", null); //$NON-NLS-1$
            this.proxyBypass = payload.optString("proxyBypass", null); //$NON-NLS-1$

            /* Get flag to permit VNC or SSH ingoing connections */
            String bool = payload.optString("allowVncSsh", null); //$NON-NLS-1$
            // Only the exact lowercase string "true" enables it. A missing key, "TRUE" or "1" all
            // give false.
            this.allowVncSsh = (bool != null) && bool.equals("true"); //$NON-NLS-1$

            /* Base system values for reference during reconfigure */
            primaryDomain = payload.optString("primaryDomain", null); //$NON-NLS-1$
            primaryIpAddr = payload.optString("primaryIpAddr", null); //$NON-NLS-1$
            primaryMask = payload.optString("primaryMask", null); //$NON-NLS-1$
            primaryGateway = payload.optString("primaryGateway", null); //$NON-NLS-1$
            primaryDnsList = payload.optString("primaryDnsList", null); //$NON-NLS-1$
            primaryDhcpServer = payload.optString("primaryDhcpServer", null); //$NON-NLS-1$

            initFamilyTypeProfile();

            // A new NetConfigReconfigure wraps this object on each call, so state that must
            // persist between reconfigure requests has to live on this object.
            if (request.equals("get")) { //$NON-NLS-1$
                return processGetConfig();

            } else { //  Else must be "rediscoverNetwork"
                return (new NetConfigReconfigure(this)).processRediscoverNetwork();
            }

        } else if (request.equals("status")) { //$NON-NLS-1$

            return processStatus();

        } else if (request.equals("rediscoverPublic")) { //$NON-NLS-1$

            // This recreates the profile string as this is also needed for rediscoverPublic
            initFamilyTypeProfile();

            return processRediscoverPublic();

        } else if (request.equals("set") || //$NON-NLS-1$
                request.equals("getReconfigProgressInfo") || //$NON-NLS-1$
                request.equals("reconfigure")) { //$NON-NLS-1$

            // "set", "getReconfigProgressInfo" and "reconfigure" all load the full settings from
            // the payload. A progress poll therefore also overwrites these fields, and any key it
            // omits becomes null.
            this.hostName = payload.optString("hostName", null); //$NON-NLS-1$
            this.domainName = payload.optString("domainName", null); //$NON-NLS-1$

            /* Private interface settings */
            String bval = payload.optString("privateDeviceName", null); //$NON-NLS-1$
            // Device names are replaced only when the payload carries one, so a name found earlier
            // by discovery is kept. The other fields are overwritten, with null when absent.
            if (bval != null) {
                this.privateDeviceName = bval;
            }
            this.privateIpAddr = payload.optString("privateIpAddr", null); //$NON-NLS-1$
            this.privateMask = payload.optString("privateMask", null); //$NON-NLS-1$
            this.privateGateway = payload.optString("privateGateway", null); //$NON-NLS-1$
            this.privateDnsList = payload.optString("privateDnsList", null); //$NON-NLS-1$

            /* Public interface settings */
            bval = payload.optString("publicDeviceName", null); //$NON-NLS-1$
            if (bval != null) {
                this.publicDeviceName = bval;
            }
            this.publicAddrType = payload.optString("publicAddrType", null); //$NON-NLS-1$
            this.publicIpAddr = payload.optString("publicIpAddr", null); //$NON-NLS-1$
            this.publicMask = payload.optString("publicMask", null); //$NON-NLS-1$
            this.publicGateway = payload.optString("publicGateway", null); //$NON-NLS-1$
            this.publicDnsList = payload.optString("publicDnsList", null); //$NON-NLS-1$

            /* Proxy settings */
            bval = payload.optString("proxyEnabled", null); //$NON-NLS-1$
            this.proxyEnabled = (bval != null) && bval.equals("true"); //$NON-NLS-1$
            this.ftpProxy = payload.optString("ftpProxy", null); //$NON-NLS-1$
            this.httpProxy = payload.optString("httpProxy", null); //$NON-NLS-1$
            this.httpsProxy = payload.optString("httpsProxy", null); //$NON-NLS-1$
            this.proxyBypass = payload.optString("proxyBypass", null); //$NON-NLS-1$

            bval = payload.optString("noTest", null); //$NON-NLS-1$
            this.noTest = (bval != null) && bval.equals("true"); //$NON-NLS-1$
            // Defaults to the string "false" rather than null, so this field is never null after a
            // set, progress or reconfigure request.
            this.dhcpServer = payload.optString("dhcpServer", "false"); //$NON-NLS-1$ //$NON-NLS-2$
            bval = payload.optString("dnsServer", null); //$NON-NLS-1$
            this.dnsServer = (bval != null) && bval.equals("true"); //$NON-NLS-1$

            if (request.equals("set")) { //$NON-NLS-1$

                return processSetConfig();

            } else if (request.equals("getReconfigProgressInfo")) { //$NON-NLS-1$

                return (new NetConfigReconfigure(this)).processGetProgressInfo(locale);

            } else { // Else must be "reconfigure"
                // The current IP address is kept unless the request says otherwise
                String bval2 = payload.optString("keepCurrentIpAddr", null); //$NON-NLS-1$
                // Unlike the other flags, a missing "keepCurrentIpAddr" means keep it. Only a
                // value present and not exactly "true" turns it off.
                this.keepCurrentIpAddr = (bval2 == null) || bval2.equals("true"); //$NON-NLS-1$
                return (new NetConfigReconfigure(this)).processReconfigure(progressMonitor, locale);
            }

        } else if (request.equals("verifyReconfigure")) { //$NON-NLS-1$

            return (new NetConfigReconfigure(this)).processVerify(progressMonitor, locale);

        } else if (request.equals("deployPublic")) { //$NON-NLS-1$

            hostName = payload.optString("hostName", null); //$NON-NLS-1$
            privateDnsList = payload.optString("privateDnsList", null); //$NON-NLS-1$

            /* Public interface settings */
            String bval = payload.optString("publicDeviceName", null); //$NON-NLS-1$
            if (bval != null) {
                publicDeviceName = bval;
            }
            publicAddrType = payload.optString("publicAddrType", null); //$NON-NLS-1$
            publicIpAddr = payload.optString("publicIpAddr", null); //$NON-NLS-1$
            publicMask = payload.optString("publicMask", null); //$NON-NLS-1$
            publicGateway = payload.optString("publicGateway", null); //$NON-NLS-1$
            publicDnsList = payload.optString("publicDnsList", null); //$NON-NLS-1$

            return processDeployPublic();

        } else if (request.equals("test")) { //$NON-NLS-1$

            String bval = payload.optString("noTest", null); //$NON-NLS-1$
            this.noTest = (bval != null) && bval.equals("true"); //$NON-NLS-1$
            return processTestConfig();

        } else if (request.equals("downloadComplete")) { //$NON-NLS-1$

            return processDownloadComplete();

        } else if (request.equals("downloadFixes")) { //$NON-NLS-1$

            return processDownloadFixes();

        } else if (request.equals("reset")) { //$NON-NLS-1$

            String bval = payload.optString("unlockAfterReset", null); //$NON-NLS-1$
            // Read later, when the reset completes asynchronously, to decide whether the setup
            // lock is released.
            this.unlockAfterReset = (bval != null) && bval.equals("true"); //$NON-NLS-1$
            return processResetConfig();

        } else if (request.equals("networkWizardUndo")) { //$NON-NLS-1$

            String bval = payload.optString("unlockAfterReset", null); //$NON-NLS-1$
            this.unlockAfterReset = (bval != null) && bval.equals("true"); //$NON-NLS-1$
            return (new NetConfigReconfigure(this)).processUndo();

        } else if (request.equals("testPrivateIp")) { //$NON-NLS-1$

            String bval = payload.optString("privateDeviceName", null); //$NON-NLS-1$
            if (bval != null) {
                privateDeviceName = bval;
            }
            privateIpAddr = payload.optString("privateIpAddr", null); //$NON-NLS-1$
            privateMask = payload.optString("privateMask", null); //$NON-NLS-1$

            bval = payload.optString("noTest", null); //$NON-NLS-1$
            this.noTest = (bval != null) && bval.equals("true"); //$NON-NLS-1$

            return processTestPrivateIp();

        } else if (request.equals("testPublicIp")) { //$NON-NLS-1$

            /* Private interface settings */
            String bval = payload.optString("privateDeviceName", null); //$NON-NLS-1$
            if (bval != null) {
                privateDeviceName = bval;
            }
            this.privateIpAddr = payload.optString("privateIpAddr", null); //$NON-NLS-1$
            this.privateMask = payload.optString("privateMask", null); //$NON-NLS-1$

            /* Public interface settings */
            bval = payload.optString("publicDeviceName", null); //$NON-NLS-1$
            if (bval != null) {
                publicDeviceName = bval;
            }
            publicAddrType = payload.optString("publicAddrType", null); //$NON-NLS-1$
            publicIpAddr = payload.optString("publicIpAddr", null); //$NON-NLS-1$
            publicMask = payload.optString("publicMask", null); //$NON-NLS-1$

            bval = payload.optString("noTest", null); //$NON-NLS-1$
            this.noTest = (bval != null) && bval.equals("true"); //$NON-NLS-1$

            return processTestPublicIp();

        } else if (request.equals("testGatewayIp")) { //$NON-NLS-1$

            /* Private interface settings */
            String bval = payload.optString("privateDeviceName", null); //$NON-NLS-1$
            if (bval != null) {
                privateDeviceName = bval;
            }
            this.privateIpAddr = payload.optString("privateIpAddr", null); //$NON-NLS-1$
            this.privateMask = payload.optString("privateMask", null); //$NON-NLS-1$
            this.privateGateway = payload.optString("privateGateway", null); //$NON-NLS-1$

            /* Public interface settings */
            bval = payload.optString("publicDeviceName", null); //$NON-NLS-1$
            if (bval != null) {
                publicDeviceName = bval;
            }
            publicAddrType = payload.optString("publicAddrType", null); //$NON-NLS-1$
            publicIpAddr = payload.optString("publicIpAddr", null); //$NON-NLS-1$
            publicMask = payload.optString("publicMask", null); //$NON-NLS-1$
            publicGateway = payload.optString("publicGateway", null); //$NON-NLS-1$

            bval = payload.optString("noTest", null); //$NON-NLS-1$
            this.noTest = (bval != null) && bval.equals("true"); //$NON-NLS-1$

            return processTestGatewayIp();

        } else if (request.equals("setResult")) { //$NON-NLS-1$

            // A request succeeded exactly when it left messageId null. An unknown request logs but
            // sets no messageId, so a "setResult" after it reports SUCCESS.
            if (messageId == null) {
                return SUCCESS;
            } else {
                return FAILURE;
            }
        }

        // Unknown request
        netLogger.severe("BBP10810", CLASS, "handleRequest"); //$NON-NLS-1$ //$NON-NLS-2$
        // The message fields are already cleared here, so this failure leaves no messageId behind.
        return FAILURE;
    }

    /**
     * Entry point of a request indicating that the required files have been downloaded. The
     * request is only accepted in the expected setup state, after which the setup state is
     * advanced.
     * 
     * @return indicates whether the request was accepted or not.
     */
    public boolean processDownloadComplete() {

        NetRegistrationServer service = NetRegistrationServer.getServer();
        int currentState = service.getSetupState();
        messageId = null;

        // Accepted only in state 50, which downloadFixes moves to. The state then advances to 60.
        if (currentState != 50) {
            messageId = "BBP10076"; //$NON-NLS-1$
            return FAILURE;

        } else {
            service.updateState(60);
            return SUCCESS;
        }
    }

    public boolean processDownloadFixes() {

        NetPlatformServices platform = NetPlatformServices.getPlatform();
        NetRegistrationServer service = NetRegistrationServer.getServer();
        int currentState = service.getSetupState();
        messageId = null;

        if (currentState != 40) {
            messageId = "BBP10076"; //$NON-NLS-1$
            return FAILURE;

        } else {
            // The state is advanced before the platform preparation and the product unlock, so it
            // has already moved to 50 even if those steps do not complete.
            service.updateState(50);
            prepareDownloadFixes();
            platform.lockUnlockProducts("unlock"); //$NON-NLS-1$
            return SUCCESS;
        }
    }

    /**
     * Deploy the current network configuration.
     */
    public abstract boolean deployNetworkConfiguration();

    /**
     * Deploy the public interface settings.
     * 
     * @return success or failure of the configuration operation
     */
    public abstract boolean processDeployPublic();

    /**
     * Retrieve the current network configuration of the public and private interfaces.
     * 
     * @return the result of the attempt to retrieve the network configuration
     */
    public abstract boolean processGetConfig();

    /**
     * Carry out discovery procedures for the private interface.
     * 
     * @param currentPrivateIp private interface address
     */
    public abstract void discoverPrivate(String currentPrivateIp);

    /**
     * Carry out discovery procedures to obtain the name of the public interface.
     * 
     * @param currentPrivateIp private interface address
     */
    public abstract void discoverPublic(String currentPrivateIp);

    /**
     * Search for public interface/ip/gateway addresses to use.
     * 
     * @return true/false whether call succeeded
     */
    public abstract boolean processRediscoverPublic();

    /**
     * The entry point of a reset request from the client. The request is rejected in setup states
     * that do not allow a reset; otherwise the current settings are saved and the reset is
     * completed asynchronously.
     * 
     * @return whether the reset was started
     */
    public boolean processResetConfig() {

        int currentState = NetPlatformServices.getPlatform().getSetupState();

        // A reset is refused in states 10, 50, 100 and 20, each with its own message. Every other
        // state is accepted.
        if ((currentState == 10) || (currentState == 50)) {
            messageId = "BBP10072"; //$NON-NLS-1$
            return FAILURE;

        } else if (currentState == 100) {
            messageId = "BBP10074"; //$NON-NLS-1$
            return FAILURE;

        } else if (currentState == 20) {
            messageId = "BBP10070"; //$NON-NLS-1$
            return FAILURE;

        } else {
            /* Save the current settings so we know where we came from on the next request */
            NetRegistrationServer service = NetRegistrationServer.getServer();
            service.saveNetConfigObject(this);

            /* Initiate asynchronous completion of reset */
            service.setDelayedResetTimer();
            return SUCCESS;
        }
    }

    /**
     * Asynchronous completion of a reset: restores the original software settings if needed,
     * unconfigures the network, reinitializes the firewall, locks the products and optionally
     * releases the setup lock.
     * 
     * @return whether the reset completed
     */
    public boolean processResetConfigAsync() {
        NetRegistrationServer service = NetRegistrationServer.getServer();
        NetFirewallServices firewall = NetFirewallServices.getPlatform();
        NetPlatformServices platform = NetPlatformServices.getPlatform();
        // Only in state 70 are the software settings reset first. If that reset fails, the method
        // returns before touching the network, with the task's message id. If it succeeds, the
        // state drops to 35.
        if (platform.getSetupState() == 70) {

            /* Restore original software settings */
            SystemConfigTask systemTask = new SystemConfigTask("127.0.0.1", null); //$NON-NLS-1$
            BbpRequestStatus taskStatus = systemTask.doReset();
            if (!taskStatus.completed()) {
                messageId = taskStatus.getStatus().getId();
                return false;
            } else {
                service.updateState(35);
                firewall.refreshNetworkFirewall();
            }
        }

        /* Unconfigure the user-modifiable network parameters */
        resetNetworkConfiguration();

        /* Reinstate network settings to reliably complete post-reset tasks */
        service.reapplyDirectRoutes();
        firewall.firewallInitialize();
        // Allowed after firewallInitialize, so the freshly initialized firewall includes the UDP
        // server port.
        firewall.udpServerAllow(service.getUdpPortNumber());

        /* Lock up the software */
        NetPlatformServices.getPlatform().lockUnlockProducts("lock"); //$NON-NLS-1$

        /* Unlock networking only */
        if (unlockAfterReset) {
            // Falls back to "root" unless the default-credentials lookup both completes and
            // reports BBP00001.
            String userid = "root"; //$NON-NLS-1$
            AuthenticationTask authTask = new AuthenticationTask("127.0.0.1"); //$NON-NLS-1$
            if (authTask.doGetDefaultCreds().completed()
                    && authTask.getTaskResponse().getMainStatus().getId().equals("BBP00001")) { //$NON-NLS-1$
                // The found default user id is used only to build the user that releases the lock.
                userid = authTask.getDefaultUserId();
            }
            Password cred = new Password();
            BbpUser user = new BbpUser(userid, cred, Locale.getDefault());
            String[] lockList = new String[] { "setupandconfig" }; //$NON-NLS-1$
            // The setup lock is force-released with an empty password, whoever currently holds it.
            new BbpLockTransaction("127.0.0.1", user, lockList).releaseForce(); //$NON-NLS-1$
        }

        return true;
    }

    /**
     * The entry point of a SET request from the client. First, valid states are checked. Next, the
     * DNS addresses supplied are validated and, unless testing is disabled, the interface and
     * gateway settings are tested. Finally the settings are saved.
     * 
     * @return whether the settings were accepted
     */
    public boolean processSetConfig() {

        // A set is accepted only in setup states 20, 40 and 60. States 10 and 50, and state 100,
        // get their own specific messages.
        int currentState = NetPlatformServices.getPlatform().getSetupState();

        if ((currentState == 10) || (currentState == 50)) {

            messageId = "BBP10072"; //$NON-NLS-1$
            return FAILURE;

        } else if (currentState == 100) {

            messageId = "BBP10074"; //$NON-NLS-1$
            return FAILURE;

        } else if ((currentState != 20) && (currentState != 40) && (currentState != 60)) {

            messageId = "BBP10071"; //$NON-NLS-1$
            return FAILURE;
        }

        /* Validate all values submitted from the client browser */
        if ((privateDnsList != null) && !privateDnsList.equals("")) { //$NON-NLS-1$
            // Entries are split on "," without trimming, so "a, b" passes " b" with its leading
            // space to the validator. Any entry that fails stops the check and is named in
            // messageArgs.
            String[] dnsArray = privateDnsList.split(",");//$NON-NLS-1$

            for (int i = 0; i < dnsArray.length; i++) {
                if (!NetAddressUtilities.isIpAddressValidStatic(dnsArray[i], "255.255.255.0")) { //$NON-NLS-1$
                    messageId = "BBP10026"; //$NON-NLS-1$
                    messageArgs = new Object[] { dnsArray[i] };
                    return FAILURE;
                }
            }
        }

        if ((publicDnsList != null) && !publicDnsList.equals("")) { //$NON-NLS-1$
            String[] dnsArray = publicDnsList.split(",");//$NON-NLS-1$

            for (int i = 0; i < dnsArray.length; i++) {
                if (!NetAddressUtilities.isIpAddressValidStatic(dnsArray[i], "255.255.255.0")) { //$NON-NLS-1$
                    messageId = "BBP10026"; //$NON-NLS-1$
                    messageArgs = new Object[] { dnsArray[i] };
                    return FAILURE;
                }
            }
        }

        /*
         * Unless testing is disabled, test the private interface, then either the static public
         * interface and gateway, or the gateway alone when no public interface is configured.
         */
        if (!noTest) {
            if (!processTestPrivateIp()) {
                return FAILURE;
            }

            // Test order is private first. A static public interface then tests its address and
            // the gateway. A non-static public interface with no DHCP server found fails with
            // BBP10021. When no public interface or no address type is known, only the gateway is
            // tested.
            if (publicPluggedIn && (publicAddrType != null)) {

                if (publicAddrType.equals("static")) { //$NON-NLS-1$
                    if (!processTestPublicIp()) {
                        return FAILURE;
                    }

                    if (!processTestGatewayIp()) {
                        return FAILURE;
                    }

                } else if (publicDhcpServer == null) {

                    // A DHCP public interface with no DHCP server found cannot be accepted.
                    messageId = "BBP10021"; //$NON-NLS-1$
                    netLogger.severe(new BBPMessage(messageId, null), CLASS, "processSetConfig"); //$NON-NLS-1$
                    return FAILURE;
                }

            } else if (!processTestGatewayIp()) {
                return FAILURE;
            }
        }

        netLogger.trace("Saving the network settings and wait for UDP datagram", CLASS, //$NON-NLS-1$
                "processSetConfig"); //$NON-NLS-1$

        /* Save the current settings so we know where we came from on the next request */
        NetRegistrationServer.getServer().saveNetConfigObject(this);

        return SUCCESS;
    }

    /**
     * Refresh the basic system attributes returned by the status request.
     * 
     * <pre>
     * dataFormat      :int JSON api interchange indicator
     * hostName        :string current basic hostname
     * domainName      :string current network domain
     * serialNumber    :string current system serial number
     * uuid            :string current system uuid
     * osFamily        :string OS family
     * osType          :string OS type
     * profileName     :string descriptive name of this server
     * odometer        :int reconfigure counter
     * setupState      :int internal state of setup process
     * udpServerPort   :int UDP server port
     * </pre>
     * 
     * @return indicates whether the request was well formed or not
     */
    public boolean processStatus() {

        NetPlatformServices platform = NetPlatformServices.getPlatform();

        /* Get any updates to most basic system attributes */
        hostName = platform.getHostname();
        domainName = platform.getDomainName();
        serialNumber = platform.getSerialNumberForDisplay();
        uuid = SystemRepository.getCubeUUID();
        // A missing UUID is generated here, so status always reports one unless generation itself
        // returns null.
        if (uuid == null) {
            uuid = SystemRepository.generateCubeUUID();
        }

        NetRegistrationServer service = NetRegistrationServer.getServer();
        odometer = service.getOdometer();
        udpServerPort = service.getUdpPortNumber();

        /* Get operating system family, type and profile name */
        initFamilyTypeProfile();

        return SUCCESS;
    }

    /**
     * Test internet connectivity. First, the current state is checked. Unless testing is disabled,
     * an HTTP HEAD request is sent to the connectivity verification service; if that fails, the
     * configured DNS servers are checked and a backup website is tried to narrow down the cause.
     * 
     * @return The result of the test.
     */
    public boolean processTestConfig() {
        NetPlatformServices platform = NetPlatformServices.getPlatform();
        int currentState = platform.getSetupState();
        messageId = null; // Reset at start of each test request

        // A test is accepted only in state 40 or any state of 100 and above.
        if ((currentState == 10) || (currentState == 50)) {
            messageId = "BBP10072"; //$NON-NLS-1$
            return FAILURE;

        } else if ((currentState != 40) && (currentState < 100)) {
            messageId = "BBP10071"; //$NON-NLS-1$
            return FAILURE;
        }

        if (!noTest) {
            HttpURLConnection httpConnection = null;
            try {
                URL updateSite;

                updateSite = BBPWellKnownUrls.getUrl(
                        BBPWellKnownUrls.WellKnownUrls.VERIFY_INTERNET_CONNECTIVITY_SERVICE, null);

                netLogger.trace("Establish HTTP connection to BlueCentral: " + updateSite.toString(), CLASS, //$NON-NLS-1$
                        "processTestConfig"); //$NON-NLS-1$
                httpConnection = (HttpURLConnection) updateSite.openConnection();
                httpConnection.setReadTimeout(NetNetworkStatusServer.NET_CONNECTION_TIMEOUT);
                httpConnection.setRequestMethod("HEAD"); //$NON-NLS-1$
                httpConnection.connect();
                int code = httpConnection.getResponseCode();
                netLogger.trace("HTTP HEAD response: " + code, CLASS, "processTestConfig"); //$NON-NLS-1$ //$NON-NLS-2$
                // 305 (Use Proxy), 401 (Unauthorized) and 407 (Proxy Authentication Required)
                // count as failures that point at proxy or credential settings. Every other status
                // code, including server errors, counts as connected.
                if ((code == 401) || (code == 407) || (code == 305)) {
                    messageId = "BBP10093"; //$NON-NLS-1$
                    messageArgs = new Object[] { updateSite.toString() };
                    netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS,
                            "processTestConfig"); //$NON-NLS-1$

                } else {
                    netLogger.trace("Connection succeeded.", CLASS, "processTestConfig"); //$NON-NLS-1$ //$NON-NLS-2$
                }

            } catch (BBPException e) {
                messageId = "BBP10092"; //$NON-NLS-1$
                messageCause = e.toString();
                // The URL lookup itself failed, so the argument is the well-known URL key rather
                // than a URL string.
                messageArgs = new Object[] { BBPWellKnownUrls.WellKnownUrls.VERIFY_INTERNET_CONNECTIVITY_SERVICE };
                netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS,
                        "processTestConfig", e); //$NON-NLS-1$
                netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, //$NON-NLS-1$
                        "processTestConfig"); //$NON-NLS-1$

            } catch (IOException e) {
                messageId = "BBP10090"; //$NON-NLS-1$
                messageCause = e.toString();
                netLogger.severe(new BBPMessage(messageId, null), CLASS, "processTestConfig", e); //$NON-NLS-1$
                netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, //$NON-NLS-1$
                        "processTestConfig"); //$NON-NLS-1$
            } finally {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            }

            /* If the connectivity test failed, the DNS is suspect; check those addresses */
            if (messageId != null) { // Then test failed above
                String dnsList[] = platform.getDnsList();
                NetUtilitiesServer service;

                // With no DNS servers configured, the proxy or connection message is replaced by
                // BBP10025, and args and cause are cleared so they do not describe the earlier
                // failure.
                if ((dnsList == null) || (dnsList.length == 0)) {
                    messageId = "BBP10025"; //$NON-NLS-1$
                    messageArgs = null;
                    messageCause = null;
                    netLogger.severe(new BBPMessage(messageId, null), CLASS, "processTestConfig"); //$NON-NLS-1$
                    return FAILURE;

                } else {
                    netLogger.trace("Test each of the configured DNS servers", CLASS, //$NON-NLS-1$
                            "processTestConfig"); //$NON-NLS-1$
                    service = NetUtilitiesServer.getPlatform();

                    for (int j = 0; j < dnsList.length; j++) {
                        if (!service.isValidDnsAddress(dnsList[j])) {
                            messageId = "BBP10026"; //$NON-NLS-1$
                            messageArgs = new Object[] { dnsList[j] };
                            messageCause = null;
                            netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS,
                                    "processTestConfig"); //$NON-NLS-1$
                            return FAILURE;
                        }
                    }
                    netLogger.trace("Each of the DNS servers appear to be fine", CLASS, //$NON-NLS-1$
                            "processTestConfig"); //$NON-NLS-1$

                    /* DNS servers seem okay, try accessing alternate internet site */
                    HttpURLConnection connection = null;
                    try {
                        netLogger.trace("Attempt to establish HTTP connection to a different website", //$NON-NLS-1$
                                CLASS, "processTestConfig"); //$NON-NLS-1$
                        connection =
                                (HttpURLConnection) (new URL(HTTP_PREFIX + BLUE_CENTRAL_BACKUP)).openConnection();
                        connection.setReadTimeout(NetNetworkStatusServer.NET_CONNECTION_TIMEOUT);
                        connection.setRequestMethod("HEAD"); //$NON-NLS-1$
                        connection.connect();
                        // Reaching the backup site replaces the earlier message with BBP10091,
                        // saying the general internet works but the verification service does not.
                        // A non-200 reply or an IOException keeps the earlier message.
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            netLogger.trace("Connection to backup website succeeded.", CLASS, "processTestConfig"); //$NON-NLS-1$ //$NON-NLS-2$
                            messageId = "BBP10091"; //$NON-NLS-1$
                            messageArgs = null;
                        }
                    } catch (IOException e) {
                        // Ignore and fall through to primary error reporting
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                    // Always FAILURE at this point, even when the backup site answered, because
                    // the primary connectivity check failed.
                    return FAILURE;
                }
            }
        }

        // Also returned when noTest is set, so a test request in an allowed state then succeeds
        // without any network traffic.
        return SUCCESS;
    }

    /**
     * Test the gateway settings.
     * 
     * @return success or failure of the test operation
     */
    public abstract boolean processTestGatewayIp();

    /**
     * Test to see if user typed address is valid IP address or can resolve to an IP address.
     * 
     * @return success or failure of the test operation
     */
    public abstract boolean processTestPrivateIp();

    /**
     * Test to see if user typed address is valid IP address or can resolve to an IP address.
     * 
     * @return success or failure of the test operation
     */
    public abstract boolean processTestPublicIp();

    /**
     * Restore the user-modifiable network configuration to its initial state.
     * 
     * @return success or failure of the reset
     */
    public abstract boolean resetNetworkConfiguration();

    /**
     * Format subset of attributes for interactive display.
     */
    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Define platform-specific way to change the default route.
     */
    protected abstract String changeDefaultRoute() throws ConfigException;

    /**
     * Change the DNS list; not all OS versions will support this.
     * 
     * @param adapter device handle
     */
    protected abstract void changeDnsList(String adapter) throws ConfigException;

    /**
     * Merge and remove duplicates from private and public DNS lists. This is a service to avoid
     * having to repeat the code in the platform subclasses. For a DHCP public interface, entries
     * of the public list are removed from the private list; for a static public interface, public
     * entries are appended. In all cases the local entry ("127.0.0.1") is first.
     * 
     * @return newly composed DNS list string
     */
    protected String determineDnsList() {
        String dnsList = null;

        netLogger.trace("Perform initial processing on DNS list", CLASS, "processDnsList"); //$NON-NLS-1$ //$NON-NLS-2$

        /* Remove any duplicate entries from public from the DNS list */
        String[] plist;
        if (publicPluggedIn && (privateDnsList != null) && (publicDnsList != null)
                && (publicAddrType != null) && publicAddrType.equals("dhcp")) { //$NON-NLS-1$

            plist = privateDnsList.split(","); //$NON-NLS-1$
            // This rewrites the privateDnsList field itself, not just a local copy. If every
            // private entry is also in the public list, privateDnsList ends up null.
            privateDnsList = null; // Recomputed below

            for (int i = 0; i < plist.length; i++) {

                /* Remove any duplicate entry from public DNS list */
                if (!containsDnsEntry(publicDnsList, plist[i])) {
                    if (privateDnsList == null) {
                        privateDnsList = plist[i];
                    } else {
                        privateDnsList = privateDnsList.concat("," + plist[i]); //$NON-NLS-1$
                    }
                }
            }
        }

        /*
         * Check and append private and public interface DNS list to a single comma-delimited string
         */
        if (privateDnsList == null) {
            dnsList = "127.0.0.1"; //$NON-NLS-1$

        } else if (!privateDnsList.contains("127.0.0.1")) { //$NON-NLS-1$
            dnsList = "127.0.0.1" + "," + privateDnsList; //$NON-NLS-1$ //$NON-NLS-2$ //put the localhost on top of private dns list.

        } else {
            dnsList = privateDnsList;
        }

        if (publicPluggedIn && (publicDnsList != null)) { // Append all public in order

            // Public entries are appended only for a static public interface. With DHCP they were
            // already removed from the private list above and are not added back.
            if ("static".equals(publicAddrType)) { //$NON-NLS-1$ // For non-DHCP public

                if (dnsList == null) {
                    dnsList = publicDnsList;

                } else {
                    plist = publicDnsList.split(","); //$NON-NLS-1$

                    for (int i = 0; i < plist.length; i++) {

                        /* Remove any duplicate entry from public DNS list */
                        if (!containsDnsEntry(dnsList, plist[i])) {
                            dnsList = dnsList + "," + plist[i]; //$NON-NLS-1$
                        }
                    }
                }
            }
        }

        return dnsList;
    }

    /**
     * Determine the operating system family and OS type for this machine, and the profile name
     * once setup is complete.
     */
    private void initFamilyTypeProfile() {
        osFamily = OSUtils.getOSFamily();
        osType = OSUtils.getOSType();

        // The profile name is looked up only once setup is complete (state 100). In other states
        // profileName keeps whatever value it already had.
        if (setupState == 100) {
            try {
                profileName = SystemRepository.getCubeDescriptiveName();
            } catch (BBPException e) { // Log; assign default value below
                netLogger.severe(new BBPMessage("BBP10002", null), CLASS, //$NON-NLS-1$
                        "initFamilyTypeProfile", e); //$NON-NLS-1$
            }

            // Covers both a lookup exception and a null name, so after state 100 profileName is
            // never null.
            if (profileName == null) {
                profileName = "Not Set"; //$NON-NLS-1$
            }
        }
    }

    /**
     * Add non-null values to the given JSON object. Exception is still possible if specified key is
     * invalid.
     * 
     * @param payload to add data to
     * @param key index for the entry being added
     * @param value being added
     * @throws JSONException if an invalid key
     */
    private void putOptString(JSONObject payload, String key, String value) throws JSONException {
        // Null values are left out, so the client sees a missing key rather than a JSON null.
        if (value != null) {
            payload.put(key, value);
        }
    }

    /**
     * Check whether a comma-delimited list holds the given entry as a whole item.
     */
    protected static boolean containsDnsEntry(String list, String entry) {
        for (String item : list.split(",")) { //$NON-NLS-1$
            if (item.trim().equals(entry.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clear all next steps.
     */
    protected void clearNextSteps() {
        netLogger.trace("Clearing next steps", CLASS, "clearNextSteps"); //$NON-NLS-1$ //$NON-NLS-2$

        try {
            Locale locale = Locale.getDefault();
            // Uses the userId and password saved by the most recent handleRequest.
            BbpUser user = new BbpUser(userId, password, locale);

            NextStepsDeleteTask nextStepsTask = new NextStepsDeleteTask("localhost", user); //$NON-NLS-1$

            // A failed delete is only logged. Next-step clean-up never fails the calling
            // operation.
            if (!nextStepsTask.doDeleteAll()) {
                netLogger.warning(nextStepsTask.getRequestStatusMessage().getMessage(), CLASS,
                        "clearNextSteps"); //$NON-NLS-1$
            } else {
                netLogger.trace("Successfully deleted all next steps", CLASS, "clearNextSteps"); //$NON-NLS-1$ //$NON-NLS-2$
            }

        } catch (Exception e) {
            netLogger.severe("BBP10002", CLASS, "clearNextSteps", e); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Post the network related next steps with the message center.
     * 
     * @param prefix first argument of the general next step details
     */
    protected void postNextSteps(String prefix) {

        netLogger.trace("Posting next steps", CLASS, "portNextSteps"); //$NON-NLS-1$ //$NON-NLS-2$

        NetPlatformServices platform = NetPlatformServices.getPlatform();
        // Both names must be set. Otherwise the literal text "null" becomes part of the dashboard
        // link host.
        String fullHostName = hostName + "." + domainName; //$NON-NLS-1$

        /* Private interface with a DHCP server */
        if (privateDhcpServer != null) {

            String[] messageArgs = new String[] { privateIpAddr };
            String[] detailArgs =
                    new String[] { privateIpAddr, privateDhcpServer };
            platform.postNextStep("BBP10710", messageArgs, "BBP10712", detailArgs, null, //$NON-NLS-1$//$NON-NLS-2$
                    NextStep.CATEGORY.SETUP, userId, password);
        }

        /* Static public interface on a network with a DHCP server */
        if (publicPluggedIn && (publicDhcpServer != null) && (publicAddrType != null)
                && publicAddrType.equals("static")) { //$NON-NLS-1$

            String[] messageArgs = new String[] { publicIpAddr };
            String[] detailArgs =
                    new String[] {
                            publicIpAddr,
                            LinkUtils.generateDashboardTaskURI(fullHostName, null,
                                    "com.ibm.bbp.gui.net.changePublicNetworkSettings") }; //$NON-NLS-1$
            platform.postNextStep("BBP10713", messageArgs, "BBP10715", detailArgs, null, null, //$NON-NLS-1$//$NON-NLS-2$
                    userId, password);
        }

        // The general network next step is posted in every case.
        String[] detailArgs =
                new String[] {
                        prefix,
                        LinkUtils.generateDashboardTaskURI(fullHostName, null,
                                "com.ibm.bbp.gui.net.changePrivateNetworkSettings"), //$NON-NLS-1$
                        LinkUtils.generateDashboardTaskURI(fullHostName, null,
                                "com.ibm.bbp.gui.net.changePublicNetworkSettings") }; //$NON-NLS-1$

        platform.postNextStep("BBP10700", null, "BBP10702", detailArgs, null, null, //$NON-NLS-1$//$NON-NLS-2$
                userId, password);
    }

    /**
     * Platform-specific operations to prepare for Fix download.
     */
    protected abstract void prepareDownloadFixes();

    /**
     * Remove the default route. On failure the message fields are copied from the region server.
     * 
     * @param routeData the route to remove
     * @return true for success
     */
    protected boolean removeDefaultRoute(NetRouteData routeData) {
        netLogger.trace("Remove the default route", CLASS, "removeDefaultRoute"); //$NON-NLS-1$ //$NON-NLS-2$
        NetRegionServer platform = NetRegionServer.getPlatform();

        // On failure the region server's message fields are copied here, so the client sees the
        // region server's own error.
        if (!platform.removeDefaultRoute(routeData)) {
            messageId = platform.getMessageId();
            messageArgs = platform.getMessageArgs();
            messageCause = platform.getMessageCause();
            return FAILURE;
        }

        return SUCCESS;
    }

    /**
     * Discard the current singleton and create a new one, so that state information is flushed.
     */
    public static NetConfig getPlatformNewObject() {
        // Callers still holding the old instance keep its state. Only later getPlatform calls see
        // the fresh object.
        configServices = null;
        return NetConfig.getPlatform();
    }

    /**
     * Instantiate subclass based on current operating system family; null for unsupported
     * families.
     */
    public static NetConfig getPlatform() {

        // Created lazily once per process. For an unsupported OS family null is returned, and
        // every later call tries again.
        if (configServices == null) {
            switch (OSUtils.getOSFamily()) {

            case IBMi: {
                configServices = new NetConfigIbmi();
                break;
            }

            case Linux: {
                configServices = new NetConfigLinux();
                break;
            }

            default: {
                // Unsupported platform; no object is created
            }
            }
        }
        return configServices;
    }
}
