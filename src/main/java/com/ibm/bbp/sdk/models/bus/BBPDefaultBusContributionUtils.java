/*
 * Builds fixed sets of AttributeParticipant provider records that tell the integration bus which
 * variables can be supplied to a target application. getDefaultParticipants joins four groups:
 * host-identity values resolved from the calling application's own variables, middleware settings
 * for WAS, DB2, Domino and LDAP, hidden user-management fields, and hidden network-action fields.
 * The two web server getters build a separate nine-item list keyed by an internal or external
 * static ID. Each participant pairs a bus type ID, an instance ID and an attribute name with a
 * string map whose BBP_VARIABLE_RESOLVER entry comes from a ConstantStrings factory, plus an
 * availability context from BBPCoreUtilities. The class holds no mutable state, and every call
 * builds new lists, maps and participants.
 */
package com.ibm.bbp.sdk.models.bus;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.eec.integrationbus.AttributeParticipant;
import com.ibm.jsdt.eclipse.main.ConstantStrings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only static methods are declared. The public entry points are getDefaultParticipants and the two
 * web server getters. Every other method is a private helper that returns a freshly built
 * ArrayList, which its caller merges with addAll.
 */
public class BBPDefaultBusContributionUtils {

	private static final String copyright = "(C) Copyright IBM Corporation 2008, 2009."; //$NON-NLS-1$

	/**
	 * Variable names looked up through createApplicationResolverString with the caller's
	 * applicationUuid. Because they are public, code outside this class can read them. The three
	 * local names end in 1 and the three PUBLIC_ names end in 2, and getBlueCubeInfoParticipants
	 * pairs each one with its own attribute name, e.g. IP_ADDRESS with BBP_IP and
	 * PUBLIC_IP_ADDRESS with PUBLIC_BBP_IP.
	 */
	public static final String IP_ADDRESS			 			= "ipAddress1";
	public static final String SHORT_HOSTNAME 				 	= "shortHostname1";
	public static final String FULLY_QUALIFIED_HOSTNAME 		= "fullyQualifiedHostname1";
	/**
	 * Each PUBLIC_ constant is paired with a PUBLIC_BBP_ attribute name below. If a suffix were
	 * exchanged, a public attribute would resolve the local variable's name instead.
	 */
	public static final String PUBLIC_IP_ADDRESS			 	= "ipAddress2";
	public static final String PUBLIC_SHORT_HOSTNAME 			= "shortHostname2";
	public static final String PUBLIC_FULLY_QUALIFIED_HOSTNAME 	= "fullyQualifiedHostname2";

	/**
	 * These keys are passed to createStaticResolverString with BBPType.WAS and a null static ID.
	 * Each key is used by exactly one participant in getWASParticipants.
	 */
	private static final String WAS_INSTALL_PATH_KEY    = "wasInstallPath";
	private static final String WAS_PLUGIN_PATH         = "wasPluginsInstallPath";
    /**
     * DB2 keys. No key exists for the DB2 server name, because that participant uses the prebuilt
     * ConstantStrings.BBP_SERVER_RESOLVER instead.
     */
    private static final String DB2_BIN_PATH_KEY        = "db2BinPath";
    private static final String DB2_INSTANCE_KEY        = "db2Instance";
    private static final String DB2_PORT                = "db2Port";
    private static final String MYSQL_BIN_PATH          = "mysqlBinPath";
    private static final String MYSQL_PORT              = "mysqlPort";
    /**
     * Domino keys. DOMINO_MAIL_SERVER is used differently from the rest: it is read through
     * createApplicationResolverString under MAIL_UUID rather than through the static Domino
     * resolver.
     */
    private static final String DOMINO_HTTP_PORT        = "dominoHTTPPort";
    private static final String DOMINO_DATA_PATH        = "dominoDataPath";
    private static final String DOMINO_PROGRAM_PATH     = "dominoProgramPath";
    private static final String DOMINO_MAIL_SERVER      = "mailServerName";

    /**
     * Web server keys. Each is combined with BBPType.APACHE and the staticId given to
     * getWebServerParticipants, so the same key is resolved under whichever static ID the chosen
     * public getter supplies.
     */
    private static final String WEBSERVER_PID_FILE_PATH     = "webserverPidFilePath";
    private static final String WEBSERVER_LOG_FILE_PATH     = "webserverLogFilePath";
    private static final String WEBSERVER_SSL_PORT          = "webserverSSLPort";
    private static final String WEBSERVER_PORT              = "webserverPort";
    private static final String WEBSERVER_CONFIG_FILE_PATH  = "webserverConfigFilePath";
    private static final String WEBSERVER_CGI_BIN_PATH      = "webserverCgiBinPath";
    private static final String WEBSERVER_DOC_ROOT          = "webserverDocRoot";
    private static final String WEBSERVER_FQDN              = "webserverServerName";
    private static final String WEBSERVER_IP                = "webserverIpAddress";
    
    /**
     * LDAP keys. LDAP_SERVER_NAME is resolved as an application variable under LDAP_UUID, while
     * the port and base distinguished name use the static LDAP resolver.
     */
    private static final String LDAP_PORT                   = "ldapPort";
    private static final String LDAP_BASE_DISTINGUISHED_NAME= "ldapBaseDistinguishedName";
    private static final String LDAP_SERVER_NAME            = "ldapServerName";
	
    /**
     * Fixed application IDs passed to createApplicationResolverString in place of a
     * caller-supplied UUID. As a result, the LDAP server name and the Domino mail server are read
     * from these applications, whatever targetApplication or applicationUuid the caller gives.
     */
    private static final String LDAP_UUID = "com.ibm.bbp.ldap";
    private static final String MAIL_UUID = "com.ibm.bbp.email";
    
    //Web server static IDs
    private static final String INTERNAL_ID = "internal";
    /**
     * INTERNAL_ID and EXTERNAL_ID are the only static IDs passed to getWebServerParticipants, one
     * per public web server getter.
     */
    private static final String EXTERNAL_ID = "external";
    
    //User Management Types     
    private static final String FIRST_NAME          = "firstName";
    /**
     * User-management field names passed to createUserManagementResolverString. Each of the 21
     * constants in this group backs exactly one hidden participant in
     * getBlueCubeUserManagementParticipants.
     */
    private static final String MIDDLE_NAME         = "middleName";
    private static final String LAST_NAME           = "lastName";
    private static final String USER_ID             = "userId";
    private static final String ADMINISTRATOR       = "administrator";
    private static final String PHONE_NUMBER        = "phoneNumber";
    private static final String EMAIL               = "email";
    private static final String MANAGER             = "manager";
    private static final String DEPARTMENT          = "department";
    private static final String CELL_NUMBER         = "cellNumber";
    private static final String PAGER               = "pager";
    private static final String LOCATION            = "location";
    private static final String ADDRESS1            = "address1";
    private static final String ADDRESS2            = "address2";
    private static final String CITY                = "city";
    private static final String STATE               = "state";
    private static final String COUNTRY             = "country";
    private static final String POSTAL_CODE         = "postalCode";
    private static final String DESCRIPTION         = "description";
    private static final String OLD_PASSWORD        = "oldPassword";
    private static final String NEW_PASSWORD        = "newPassword";
    
    //Network action
    private static final String NETWORK_ACTION_IP_ADDRESS = "ipAddress";
    /**
     * Network-action field names passed to createNetworkActionResolverString.
     * NETWORK_ACTION_IP_ADDRESS holds a different value from IP_ADDRESS and goes through a
     * different resolver factory, so the two are not interchangeable.
     */
    private static final String SUBNET_MASK               = "subnetMask";
    private static final String FQDN                      = "fqdn";
    private static final String NETWORK_TYPE              = "networkType";
    private static final String FQDN_LIST                 = "fqdnList";
    
    /**
     * Previous settings sit beside current ones (ipAddress and oldIpAddress, fqdn and oldFqdn).
     * Each gets its own participant, so old and new values are offered as separate attributes.
     */
    private static final String OLD_IP = "oldIpAddress";
    private static final String OLD_SUBNET_MASK = "oldSubnetMask";
    private static final String DOMAIN = "domain";
    private static final String OLD_DOMAIN = "oldDomain";
    private static final String OLD_FQDN = "oldFqdn";

	/**
	 * Returns 50 participants in a fixed order: 6 host-identity entries, 13 middleware entries (2
	 * WAS, 4 DB2, 4 Domino, 3 LDAP), 21 user-management entries and 10 network-action entries.
	 * Only the host-identity group uses applicationUuid. targetApplication is passed to every
	 * participant without any check. Web server participants are not included and come from the
	 * two web server getters.
	 */
	public static List<AttributeParticipant> getDefaultParticipants(String targetApplication, String applicationUuid){

		// The list starts empty and grows only through addAll, so each group keeps its internal
		// order and the groups follow one another in the order of the calls below.
		List<AttributeParticipant> participantList = new ArrayList<AttributeParticipant>();
		// Host-identity values come first. This is the only group that needs applicationUuid,
		// because its resolvers point at variables of the application it names.
		participantList.addAll(getBlueCubeInfoParticipants(targetApplication, applicationUuid));
		participantList.addAll(getBlueCubeMiddlewareParticipants(targetApplication));
		// The remaining groups ignore applicationUuid. Their resolvers name static middleware
		// keys, user-management fields, network-action fields, or the fixed LDAP and mail
		// application IDs.
		participantList.addAll(getBlueCubeUserManagementParticipants(targetApplication));
		participantList.addAll(getBlueCubeNetworkActionParticipants(targetApplication));

		// A new ArrayList is returned on each call, so a caller that adds or removes entries does
		// not affect what later calls return.
		return participantList;
	}
	
	/**
	 * Builds the nine web server participants under INTERNAL_ID. The instance ID of every returned
	 * participant is targetApplication itself rather than defaultInstance.
	 */
	public static List<AttributeParticipant> getDefaultInternalWebServerParticipants(String targetApplication){
		return getWebServerParticipants(targetApplication, INTERNAL_ID);
	}
	
	/**
	 * Builds the same nine attributes as the internal variant, but every resolver string is built
	 * with EXTERNAL_ID. Calling both methods for one application therefore yields two lists that
	 * share attribute names and instance ID and differ only in the static ID inside each resolver.
	 */
	public static List<AttributeParticipant> getDefaultExternalWebServerParticipants(String targetApplication){
		return getWebServerParticipants(targetApplication, EXTERNAL_ID);
	}

	/**
	 * Builds six providers on blueCubeBusType, defaultInstance: the local IP, short hostname and
	 * FQDN, then their public counterparts. Each one resolves a variable of the application named
	 * by applicationUuid, carries a localized DISPLAY_NAME and sets BBP_HOST_NAME to the string
	 * true. No other group in this class sets either of those two entries.
	 */
	private static List<AttributeParticipant> getBlueCubeInfoParticipants(String targetApplication, String applicationUuid){

		List<AttributeParticipant> participantList = new ArrayList<AttributeParticipant>();

		//Participant for IP address
		Map<String, String> dataMap = new HashMap<String, String>();
		// The resolver reads IP_ADDRESS from the variables of applicationUuid, not of
		// targetApplication. targetApplication is only passed to the participant constructor.
		dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createApplicationResolverString(applicationUuid, BBPDefaultBusContributionUtils.IP_ADDRESS));
		// Display names come from BBPModelsPlugin resource strings such as blueCubeIP. These six
		// participants are the only ones in the class given a DISPLAY_NAME.
		dataMap.put("DISPLAY_NAME", BBPModelsPlugin.getResourceString("blueCubeIP"));
        // Boolean.TRUE.toString() stores the text true. Every flag in this class is stored as that
        // string, because the map is typed Map<String, String>.
        dataMap.put("BBP_HOST_NAME", Boolean.TRUE.toString());
		// Constructor arguments, in order: bus type ID, instance ID, attribute name, target
		// application, data map, participant type and availability context. Every participant
		// built in this class uses ParticipantType.PROVIDER.
		AttributeParticipant ipParticipant = new AttributeParticipant("com.ibm.bbp.bustypes.blueCubeBusType", "defaultInstance", "BBP_IP",
				targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbpAvailabilityContext());
		participantList.add(ipParticipant);

		//Participant for Short Hostname
		dataMap = new HashMap<String, String>();
		// A fresh map is created before each participant, so no two participants are handed the
		// same map instance. Reusing dataMap without new would overwrite the previous
		// BBP_VARIABLE_RESOLVER entry in a map the earlier participant was given.
		dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createApplicationResolverString(applicationUuid, BBPDefaultBusContributionUtils.SHORT_HOSTNAME));
		dataMap.put("DISPLAY_NAME", BBPModelsPlugin.getResourceString("blueCubeShortname"));
        dataMap.put("BBP_HOST_NAME", Boolean.TRUE.toString());

	    // Built like BBP_IP except for the resolver variable, the display-name key and the
	    // attribute name BBP_SHORT_HOST_NAME.
	    AttributeParticipant shortNameParticipant = new AttributeParticipant("com.ibm.bbp.bustypes.blueCubeBusType", "defaultInstance", "BBP_SHORT_HOST_NAME",
	            targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbpAvailabilityContext());
	    participantList.add(shortNameParticipant);

	    dataMap = new HashMap<String, String>();
        // The third local identity value resolves fullyQualifiedHostname1 for attribute
        // BBP_FULLY_QUALIFIED_HOST_NAME.
        dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createApplicationResolverString(applicationUuid, BBPDefaultBusContributionUtils.FULLY_QUALIFIED_HOSTNAME));
        dataMap.put("DISPLAY_NAME", BBPModelsPlugin.getResourceString("blueCubeFQDN"));
        dataMap.put("BBP_HOST_NAME", Boolean.TRUE.toString());
        
        AttributeParticipant fqdnParticipant = new AttributeParticipant("com.ibm.bbp.bustypes.blueCubeBusType", "defaultInstance", "BBP_FULLY_QUALIFIED_HOST_NAME",
                targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbpAvailabilityContext());
        participantList.add(fqdnParticipant);

        // Participant for public IP address
        dataMap = new HashMap<String, String>();
        // The public variants repeat the same steps with the names ending in 2 and
        // PUBLIC_-prefixed attribute names. For example, PUBLIC_SHORT_HOSTNAME resolves
        // shortHostname2 for attribute PUBLIC_BBP_SHORT_HOST_NAME.
        dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createApplicationResolverString(applicationUuid, BBPDefaultBusContributionUtils.PUBLIC_IP_ADDRESS));
        dataMap.put("DISPLAY_NAME", BBPModelsPlugin.getResourceString("blueCubePublicIP"));
        dataMap.put("BBP_HOST_NAME", Boolean.TRUE.toString());
        // Apart from the variable name, display-name key and attribute name, PUBLIC_BBP_IP is
        // identical to BBP_IP, including the BBP_HOST_NAME flag and availability context.
        AttributeParticipant publicIpParticipant = new AttributeParticipant("com.ibm.bbp.bustypes.blueCubeBusType", "defaultInstance", "PUBLIC_BBP_IP",
                targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbpAvailabilityContext());
        participantList.add(publicIpParticipant);

        // Participant for public short hostname
        dataMap = new HashMap<String, String>();
        dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createApplicationResolverString(applicationUuid, BBPDefaultBusContributionUtils.PUBLIC_SHORT_HOSTNAME));
        dataMap.put("DISPLAY_NAME", BBPModelsPlugin.getResourceString("blueCubePublicShortname"));
        dataMap.put("BBP_HOST_NAME", Boolean.TRUE.toString());
        AttributeParticipant publicShortNameParticipant = new AttributeParticipant("com.ibm.bbp.bustypes.blueCubeBusType", "defaultInstance", "PUBLIC_BBP_SHORT_HOST_NAME",
                targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbpAvailabilityContext());
        participantList.add(publicShortNameParticipant);

        // Participant for public FQDN
        dataMap = new HashMap<String, String>();
        // The public FQDN resolves fullyQualifiedHostname2 and uses the blueCubePublicFQDN
        // resource key.
        dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createApplicationResolverString(applicationUuid, BBPDefaultBusContributionUtils.PUBLIC_FULLY_QUALIFIED_HOSTNAME));
        dataMap.put("DISPLAY_NAME", BBPModelsPlugin.getResourceString("blueCubePublicFQDN"));
        dataMap.put("BBP_HOST_NAME", Boolean.TRUE.toString());
        
        AttributeParticipant publicFqdnParticipant = new AttributeParticipant("com.ibm.bbp.bustypes.blueCubeBusType", "defaultInstance", "PUBLIC_BBP_FULLY_QUALIFIED_HOST_NAME",
                targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbpAvailabilityContext());
        participantList.add(publicFqdnParticipant);

        // The returned order is BBP_IP, BBP_SHORT_HOST_NAME, BBP_FULLY_QUALIFIED_HOST_NAME, then
        // PUBLIC_BBP_IP, PUBLIC_BBP_SHORT_HOST_NAME and PUBLIC_BBP_FULLY_QUALIFIED_HOST_NAME.
        return participantList;
	}

	/**
	 * Joins the WAS, DB2, Domino and LDAP lists in that order, giving 2 + 4 + 4 + 3 = 13
	 * participants, all with instance ID defaultInstance. Web server entries are not part of this
	 * group.
	 */
	private static List<AttributeParticipant> getBlueCubeMiddlewareParticipants(String targetApplication){

		List<AttributeParticipant> participantList = new ArrayList<AttributeParticipant>();

		//WAS Participants
		participantList.addAll(getWASParticipants(targetApplication));

        //DB2 Participants
		participantList.addAll(getDB2Participants(targetApplication));

		//Domino Participants
		participantList.addAll(getDominoParticipants(targetApplication));
		
        //LDAP Participants
        participantList.addAll(getLdapParticipants(targetApplication));

		return participantList;
	}


	/**
	 * Builds two WAS providers on WASInfoBusType, defaultInstance: install path and plugin path.
	 * Both are resolved from static WAS keys with a null static ID and use the availability
	 * context from getBbpAvailabilityContext.
	 */
	private static List<AttributeParticipant> getWASParticipants(String targetApplication) {

		List<AttributeParticipant> participantList = new ArrayList<AttributeParticipant>();

		Map<String, String> dataMap = new HashMap<String, String>();
        // A null static ID is passed here and in the DB2, Domino and LDAP helpers. Only the web
        // server resolvers pass a real static ID.
        dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createStaticResolverString(ConstantStrings.BBPType.WAS, null, WAS_INSTALL_PATH_KEY));
        AttributeParticipant installLocationParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.WASInfoBusType", "defaultInstance",
                "WAS_INSTALL_PATH", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbpAvailabilityContext());
        participantList.add(installLocationParticipant);

        // dataMap2 is a separate map, so building the plugin-path resolver does not replace the
        // install-path resolver stored under the same BBP_VARIABLE_RESOLVER key.
        Map<String, String> dataMap2 = new HashMap<String, String>();
        dataMap2.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createStaticResolverString(ConstantStrings.BBPType.WAS, null, WAS_PLUGIN_PATH));
        // The two WAS entries differ only in attribute name and resolver key.
        AttributeParticipant wasPluginParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.WASInfoBusType", "defaultInstance",
        		"WAS_PLUGIN_PATH", targetApplication, dataMap2, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbpAvailabilityContext());
        participantList.add(wasPluginParticipant);

        return participantList;
	}

	/**
	 * Builds four DB2 providers on DB2InfoBusType, defaultInstance: bin path, instance, server and
	 * port. The bin path and instance use getBbpX86AvailabilityContext, while the server and port
	 * use getBbpAvailabilityContext, so the two halves of this list carry different availability
	 * contexts.
	 */
	private static List<AttributeParticipant> getDB2Participants(String targetApplication) {

		List<AttributeParticipant> participantList = new ArrayList<AttributeParticipant>();

		Map<String, String> binDataMap = new HashMap<String, String>();
		binDataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createStaticResolverString(ConstantStrings.BBPType.DB2, null, DB2_BIN_PATH_KEY));
        // This participant and the instance participant below are the only two in the class built
        // with getBbpX86AvailabilityContext.
        AttributeParticipant binPathParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.DB2InfoBusType", "defaultInstance",
                "DB2_BIN_PATH", targetApplication, binDataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbpX86AvailabilityContext());
        participantList.add(binPathParticipant);

        Map<String, String> instanceMap = new HashMap<String, String>();
        instanceMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createStaticResolverString(ConstantStrings.BBPType.DB2, null, DB2_INSTANCE_KEY));
        // The instance resolver uses the db2Instance key and shares the bin path's availability
        // context.
        AttributeParticipant db2InstanceParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.DB2InfoBusType", "defaultInstance",
                "DB2_INSTANCE", targetApplication, instanceMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbpX86AvailabilityContext());
        participantList.add(db2InstanceParticipant);

        Map<String, String> hostDataMap = new HashMap<String, String>();
        // The server name does not go through createStaticResolverString. It reuses the prebuilt
        // ConstantStrings.BBP_SERVER_RESOLVER, so it is the one DB2 value not tied to a DB2 key.
        hostDataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.BBP_SERVER_RESOLVER);
        AttributeParticipant db2ServerNameParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.DB2InfoBusType", "defaultInstance",
        		"DB2_SERVER", targetApplication, hostDataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbpAvailabilityContext());
        participantList.add(db2ServerNameParticipant);

        Map<String, String> portDataMap = new HashMap<String, String>();
        // Unlike the Domino HTTP port and the two web server ports, this port has no
        // BBP_URL_PORT_TYPE flag.
        portDataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createStaticResolverString(ConstantStrings.BBPType.DB2, null, DB2_PORT));
        AttributeParticipant db2PortParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.DB2InfoBusType", "defaultInstance",
                "DB2_PORT", targetApplication, portDataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbpAvailabilityContext());
        participantList.add(db2PortParticipant);

	    return participantList;
	}

	/**
	 * Builds four Domino providers on DominoInfoBusType, defaultInstance. The data path, program
	 * path and HTTP port come from static DOMINO keys, and the mail server name comes from the
	 * application identified by MAIL_UUID.
	 */
	private static List<AttributeParticipant> getDominoParticipants(String targetApplication) {

		List<AttributeParticipant> participantList = new ArrayList<AttributeParticipant>();

		Map<String, String> dataPathMap = new HashMap<String, String>();
		dataPathMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createStaticResolverString(ConstantStrings.BBPType.DOMINO, null, DOMINO_DATA_PATH));
		AttributeParticipant dataPathParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.DominoInfoBusType", "defaultInstance",
				"DOMINO_DATA_PATH", targetApplication, dataPathMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbpAvailabilityContext());
		participantList.add(dataPathParticipant);

		Map<String, String> progPathMap = new HashMap<String, String>();
		progPathMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createStaticResolverString(ConstantStrings.BBPType.DOMINO, null, DOMINO_PROGRAM_PATH));
		AttributeParticipant programPathParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.DominoInfoBusType", "defaultInstance",
				"DOMINO_PROGRAM_PATH", targetApplication, progPathMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbpAvailabilityContext());
		participantList.add(programPathParticipant);

		Map<String, String> httpPortMap = new HashMap<String, String>();
		// BBP_URL_PORT_TYPE is set here and on only two other participants, the web server port
		// and SSL port. The DB2 and LDAP ports do not have it.
		httpPortMap.put("BBP_URL_PORT_TYPE", Boolean.TRUE.toString());
		httpPortMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createStaticResolverString(ConstantStrings.BBPType.DOMINO, null, DOMINO_HTTP_PORT));
		AttributeParticipant portParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.DominoInfoBusType", "defaultInstance",
				"DOMINO_HTTP_PORT", targetApplication, httpPortMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbpAvailabilityContext());
		participantList.add(portParticipant);

		Map<String, String> mailMap = new HashMap<String, String>();
		// The mail server name is an application variable of MAIL_UUID, not a Domino static
		// setting, so it is resolved from that application rather than through the Domino
		// resolver.
		mailMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createApplicationResolverString(MAIL_UUID, DOMINO_MAIL_SERVER));
		AttributeParticipant mailServerParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.DominoInfoBusType", "defaultInstance",
				"DOMINO_MAIL_SERVER", targetApplication, mailMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbpAvailabilityContext());
		participantList.add(mailServerParticipant);

		return participantList;
	}
	
	/**
	 * Builds nine WebServerInfoBusType providers whose resolvers combine BBPType.APACHE, the given
	 * staticId and a webserver key. Unlike every other group, the instance ID is targetApplication
	 * instead of defaultInstance, so participants built for different applications get different
	 * instance IDs. Through the public getters, staticId is only ever INTERNAL_ID or EXTERNAL_ID.
	 */
	private static List<AttributeParticipant> getWebServerParticipants(String targetApplication, String staticId) {
		
        List<AttributeParticipant> participantList = new ArrayList<AttributeParticipant>();

        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createStaticResolverString(ConstantStrings.BBPType.APACHE, staticId, WEBSERVER_DOC_ROOT));
        // targetApplication appears twice: once as the instance ID (second argument) and once as
        // the target application (fourth argument).
        AttributeParticipant docRootParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.WebServerInfoBusType", targetApplication,
                "WEBSERVER_DOC_ROOT", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbpAvailabilityContext());
        participantList.add(docRootParticipant);

        // Each block starts from a new map, so the doc-root resolver stays with its own
        // participant while the next resolver is built.
        dataMap = new HashMap<String, String>();
        dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createStaticResolverString(ConstantStrings.BBPType.APACHE, staticId, WEBSERVER_CGI_BIN_PATH));
        AttributeParticipant cgiBinFileParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.WebServerInfoBusType", targetApplication,
                "WEBSERVER_CGI_BIN_PATH", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbpAvailabilityContext());
        participantList.add(cgiBinFileParticipant);

        dataMap = new HashMap<String, String>();
        dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createStaticResolverString(ConstantStrings.BBPType.APACHE, staticId, WEBSERVER_CONFIG_FILE_PATH));
        AttributeParticipant configFileParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.WebServerInfoBusType", targetApplication,
                "WEBSERVER_CONFIG_FILE_PATH", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbpAvailabilityContext());
        participantList.add(configFileParticipant);

        dataMap = new HashMap<String, String>();
        // Only the plain port and SSL port participants carry BBP_URL_PORT_TYPE. The paths, host
        // name and IP do not.
        dataMap.put("BBP_URL_PORT_TYPE", Boolean.TRUE.toString());
        dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createStaticResolverString(ConstantStrings.BBPType.APACHE, staticId, WEBSERVER_PORT));
        AttributeParticipant portParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.WebServerInfoBusType", targetApplication,
                "WEBSERVER_PORT", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbpAvailabilityContext());
        participantList.add(portParticipant);

        dataMap = new HashMap<String, String>();
        dataMap.put("BBP_URL_PORT_TYPE", Boolean.TRUE.toString());
        dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createStaticResolverString(ConstantStrings.BBPType.APACHE, staticId, WEBSERVER_SSL_PORT));
        AttributeParticipant sslPortParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.WebServerInfoBusType", targetApplication,
                "WEBSERVER_SSL_PORT", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbpAvailabilityContext());
        participantList.add(sslPortParticipant);

        // The log file and PID file paths follow the ports and are built without extra flags.
        dataMap = new HashMap<String, String>();
        dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createStaticResolverString(ConstantStrings.BBPType.APACHE, staticId, WEBSERVER_LOG_FILE_PATH));
        AttributeParticipant logFileParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.WebServerInfoBusType", targetApplication,
                "WEBSERVER_LOG_FILE_PATH", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbpAvailabilityContext());
        participantList.add(logFileParticipant);

        dataMap = new HashMap<String, String>();
        dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createStaticResolverString(ConstantStrings.BBPType.APACHE, staticId, WEBSERVER_PID_FILE_PATH));
        AttributeParticipant pidParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.WebServerInfoBusType", targetApplication,
                "WEBSERVER_PID_FILE_PATH", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbpAvailabilityContext());
        participantList.add(pidParticipant);

        // Host name and IP close the list, which gives nine entries in this order: doc root, CGI
        // bin, config file, port, SSL port, log file, PID file, FQDN, IP.
        dataMap = new HashMap<String, String>();
        dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createStaticResolverString(ConstantStrings.BBPType.APACHE, staticId, WEBSERVER_FQDN));
        AttributeParticipant fqdnParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.WebServerInfoBusType", targetApplication,
                "WEBSERVER_FQDN", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbpAvailabilityContext());
        participantList.add(fqdnParticipant);

        dataMap = new HashMap<String, String>();
        dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createStaticResolverString(ConstantStrings.BBPType.APACHE, staticId, WEBSERVER_IP));
        AttributeParticipant ipParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.WebServerInfoBusType", targetApplication,
                "WEBSERVER_IP", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbpAvailabilityContext());
        participantList.add(ipParticipant);

        return participantList;
	}
	
	/**
	 * Builds three LDAP providers on LDAPInfoBusType, defaultInstance. The port and base
	 * distinguished name come from static LDAP keys with a null static ID. The server name is the
	 * ldapServerName application variable of LDAP_UUID.
	 */
	private static List<AttributeParticipant> getLdapParticipants(String targetApplication) {

        List<AttributeParticipant> participantList = new ArrayList<AttributeParticipant>();

        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createStaticResolverString(ConstantStrings.BBPType.LDAP, null, LDAP_PORT));
        AttributeParticipant portParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.LDAPInfoBusType", "defaultInstance",
                "LDAP_PORT", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbpAvailabilityContext());
        participantList.add(portParticipant);

        dataMap = new HashMap<String, String>();
        dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createStaticResolverString(ConstantStrings.BBPType.LDAP, null, LDAP_BASE_DISTINGUISHED_NAME));
        AttributeParticipant nameParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.LDAPInfoBusType", "defaultInstance",
                "LDAP_BASE_DISTINGUISHED_NAME", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbpAvailabilityContext());
        participantList.add(nameParticipant);
        
        dataMap = new HashMap<String, String>();
        // Same pattern as the Domino mail server: a fixed application ID replaces any
        // caller-supplied UUID.
        dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createApplicationResolverString(LDAP_UUID, LDAP_SERVER_NAME));
        AttributeParticipant serverNameParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.LDAPInfoBusType", "defaultInstance",
                "LDAP_SERVER_NAME", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbpAvailabilityContext());
        participantList.add(serverNameParticipant);

        return participantList;
	}
	
	/**
	 * Builds 21 hidden user-management providers on UserManagementInformationBusType,
	 * defaultInstance. Each one has HIDDEN and USER_MANAGEMENT_TYPE set to true, a resolver from
	 * createUserManagementResolverString, the context from getBbp12AndNewerAvailabilityContext,
	 * and the privilege USER_MANAGEMENT_DEFAULT_VARIABLE_PRIVILEGE. The list ends with new
	 * password, old password, email and manager, which differs from the order of the constants.
	 */
	private static List<AttributeParticipant> getBlueCubeUserManagementParticipants(String targetApplication) {
	    List<AttributeParticipant> participantList = new ArrayList<AttributeParticipant>();
	    
	    Map<String, String> dataMap = new HashMap<String, String>();
	    // Both flags must be put into every new map. Each block starts from an empty HashMap, so
	    // leaving them out of one block would drop them for that participant only.
	    dataMap.put("HIDDEN", Boolean.TRUE.toString());
	    dataMap.put("USER_MANAGEMENT_TYPE", Boolean.TRUE.toString());

	    // The resolver depends only on the field name, not on targetApplication or any UUID, so a
	    // given field gets the same resolver string whichever application is targeted.
	    dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createUserManagementResolverString(BBPDefaultBusContributionUtils.FIRST_NAME));
	    AttributeParticipant firstNameParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.UserManagementInformationBusType", "defaultInstance",
	            "FIRST_NAME", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbp12AndNewerAvailabilityContext());
	    // addPrivilege runs after construction and before the participant is added to the list.
	    // Every user-management participant gets this same single privilege.
	    firstNameParticipant.addPrivilege("USER_MANAGEMENT_DEFAULT_VARIABLE_PRIVILEGE");
	    participantList.add(firstNameParticipant);

	    dataMap = new HashMap<String, String>();
	    dataMap.put("HIDDEN", Boolean.TRUE.toString());
        dataMap.put("USER_MANAGEMENT_TYPE", Boolean.TRUE.toString());

	    dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createUserManagementResolverString(BBPDefaultBusContributionUtils.MIDDLE_NAME));
	    AttributeParticipant middleNameParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.UserManagementInformationBusType", "defaultInstance",
	            "MIDDLE_NAME", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbp12AndNewerAvailabilityContext());
	    middleNameParticipant.addPrivilege("USER_MANAGEMENT_DEFAULT_VARIABLE_PRIVILEGE");
	    participantList.add(middleNameParticipant);

	    dataMap = new HashMap<String, String>();
	    dataMap.put("HIDDEN", Boolean.TRUE.toString());
        dataMap.put("USER_MANAGEMENT_TYPE", Boolean.TRUE.toString());

	    dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createUserManagementResolverString(BBPDefaultBusContributionUtils.LAST_NAME));
	    AttributeParticipant lastNameParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.UserManagementInformationBusType", "defaultInstance",
	            "LAST_NAME", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbp12AndNewerAvailabilityContext());
	    lastNameParticipant.addPrivilege("USER_MANAGEMENT_DEFAULT_VARIABLE_PRIVILEGE");
	    participantList.add(lastNameParticipant);
	    
	    dataMap = new HashMap<String, String>();
	    dataMap.put("HIDDEN", Boolean.TRUE.toString());
        dataMap.put("USER_MANAGEMENT_TYPE", Boolean.TRUE.toString());

	    // USER_ID follows the three name fields and is built with the same flags, context and
	    // privilege.
	    dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createUserManagementResolverString(BBPDefaultBusContributionUtils.USER_ID));
	    AttributeParticipant userIdParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.UserManagementInformationBusType", "defaultInstance",
	            "USER_ID", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbp12AndNewerAvailabilityContext());
	    userIdParticipant.addPrivilege("USER_MANAGEMENT_DEFAULT_VARIABLE_PRIVILEGE");
	    participantList.add(userIdParticipant);
	    
	    dataMap = new HashMap<String, String>();
	    dataMap.put("HIDDEN", Boolean.TRUE.toString());
        dataMap.put("USER_MANAGEMENT_TYPE", Boolean.TRUE.toString());

	    // The administrator field is built exactly like the others. Nothing here sets it apart
	    // from the contact and address fields.
	    dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createUserManagementResolverString(BBPDefaultBusContributionUtils.ADMINISTRATOR));
	    AttributeParticipant adminParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.UserManagementInformationBusType", "defaultInstance",
	            "ADMINISTRATOR", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbp12AndNewerAvailabilityContext());
	    adminParticipant.addPrivilege("USER_MANAGEMENT_DEFAULT_VARIABLE_PRIVILEGE");
	    participantList.add(adminParticipant);
	    
	    dataMap = new HashMap<String, String>();
	    dataMap.put("HIDDEN", Boolean.TRUE.toString());
        dataMap.put("USER_MANAGEMENT_TYPE", Boolean.TRUE.toString());

	    dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createUserManagementResolverString(BBPDefaultBusContributionUtils.PHONE_NUMBER));
	    AttributeParticipant phoneNumberParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.UserManagementInformationBusType", "defaultInstance",
	            "PHONE_NUMBER", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbp12AndNewerAvailabilityContext());
	    phoneNumberParticipant.addPrivilege("USER_MANAGEMENT_DEFAULT_VARIABLE_PRIVILEGE");
	    participantList.add(phoneNumberParticipant);

	    dataMap = new HashMap<String, String>();
	    dataMap.put("HIDDEN", Boolean.TRUE.toString());
        dataMap.put("USER_MANAGEMENT_TYPE", Boolean.TRUE.toString());

	    dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createUserManagementResolverString(BBPDefaultBusContributionUtils.DEPARTMENT));
	    AttributeParticipant departmentParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.UserManagementInformationBusType", "defaultInstance",
	            "DEPARTMENT", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbp12AndNewerAvailabilityContext());
	    departmentParticipant.addPrivilege("USER_MANAGEMENT_DEFAULT_VARIABLE_PRIVILEGE");
	    participantList.add(departmentParticipant);
	    
	    dataMap = new HashMap<String, String>();
	    dataMap.put("HIDDEN", Boolean.TRUE.toString());
        dataMap.put("USER_MANAGEMENT_TYPE", Boolean.TRUE.toString());

	    dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createUserManagementResolverString(BBPDefaultBusContributionUtils.CELL_NUMBER));
	    AttributeParticipant cellParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.UserManagementInformationBusType", "defaultInstance",
	            "CELL_NUMBER", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbp12AndNewerAvailabilityContext());
	    cellParticipant.addPrivilege("USER_MANAGEMENT_DEFAULT_VARIABLE_PRIVILEGE");
	    participantList.add(cellParticipant);
	    
	    dataMap = new HashMap<String, String>();
	    dataMap.put("HIDDEN", Boolean.TRUE.toString());
        dataMap.put("USER_MANAGEMENT_TYPE", Boolean.TRUE.toString());

	    dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createUserManagementResolverString(BBPDefaultBusContributionUtils.PAGER));
	    AttributeParticipant pagerParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.UserManagementInformationBusType", "defaultInstance",
	            "PAGER", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbp12AndNewerAvailabilityContext());
	    pagerParticipant.addPrivilege("USER_MANAGEMENT_DEFAULT_VARIABLE_PRIVILEGE");
	    participantList.add(pagerParticipant);
	    
	    dataMap = new HashMap<String, String>();
	    dataMap.put("HIDDEN", Boolean.TRUE.toString());
        dataMap.put("USER_MANAGEMENT_TYPE", Boolean.TRUE.toString());

	    dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createUserManagementResolverString(BBPDefaultBusContributionUtils.LOCATION));
	    AttributeParticipant locationParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.UserManagementInformationBusType", "defaultInstance",
	            "LOCATION", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbp12AndNewerAvailabilityContext());
	    locationParticipant.addPrivilege("USER_MANAGEMENT_DEFAULT_VARIABLE_PRIVILEGE");
	    participantList.add(locationParticipant);
	    
	    dataMap = new HashMap<String, String>();
	    dataMap.put("HIDDEN", Boolean.TRUE.toString());
        dataMap.put("USER_MANAGEMENT_TYPE", Boolean.TRUE.toString());

	    dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createUserManagementResolverString(BBPDefaultBusContributionUtils.ADDRESS1));
	    AttributeParticipant address1Participant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.UserManagementInformationBusType", "defaultInstance",
	            "ADDRESS1", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbp12AndNewerAvailabilityContext());
	    address1Participant.addPrivilege("USER_MANAGEMENT_DEFAULT_VARIABLE_PRIVILEGE");
	    participantList.add(address1Participant);
	    
	    dataMap = new HashMap<String, String>();
	    dataMap.put("HIDDEN", Boolean.TRUE.toString());
        dataMap.put("USER_MANAGEMENT_TYPE", Boolean.TRUE.toString());

	    dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createUserManagementResolverString(BBPDefaultBusContributionUtils.ADDRESS2));
	    AttributeParticipant address2Participant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.UserManagementInformationBusType", "defaultInstance",
	            "ADDRESS2", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbp12AndNewerAvailabilityContext());
	    address2Participant.addPrivilege("USER_MANAGEMENT_DEFAULT_VARIABLE_PRIVILEGE");
	    participantList.add(address2Participant);
	    
	    dataMap = new HashMap<String, String>();
	    dataMap.put("HIDDEN", Boolean.TRUE.toString());
        dataMap.put("USER_MANAGEMENT_TYPE", Boolean.TRUE.toString());

	    dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createUserManagementResolverString(BBPDefaultBusContributionUtils.CITY));
	    AttributeParticipant cityParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.UserManagementInformationBusType", "defaultInstance",
	            "CITY", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbp12AndNewerAvailabilityContext());
	    cityParticipant.addPrivilege("USER_MANAGEMENT_DEFAULT_VARIABLE_PRIVILEGE");
	    participantList.add(cityParticipant);
	    
	    dataMap = new HashMap<String, String>();
	    dataMap.put("HIDDEN", Boolean.TRUE.toString());
        dataMap.put("USER_MANAGEMENT_TYPE", Boolean.TRUE.toString());

	    dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createUserManagementResolverString(BBPDefaultBusContributionUtils.STATE));
	    AttributeParticipant stateParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.UserManagementInformationBusType", "defaultInstance",
	            "STATE", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbp12AndNewerAvailabilityContext());
	    stateParticipant.addPrivilege("USER_MANAGEMENT_DEFAULT_VARIABLE_PRIVILEGE");
	    participantList.add(stateParticipant);
	    
	    dataMap = new HashMap<String, String>();
	    dataMap.put("HIDDEN", Boolean.TRUE.toString());
        dataMap.put("USER_MANAGEMENT_TYPE", Boolean.TRUE.toString());

	    dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createUserManagementResolverString(BBPDefaultBusContributionUtils.COUNTRY));
	    AttributeParticipant countryParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.UserManagementInformationBusType", "defaultInstance",
	            "COUNTRY", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbp12AndNewerAvailabilityContext());
	    countryParticipant.addPrivilege("USER_MANAGEMENT_DEFAULT_VARIABLE_PRIVILEGE");
	    participantList.add(countryParticipant);
	    
	    dataMap = new HashMap<String, String>();
	    dataMap.put("HIDDEN", Boolean.TRUE.toString());
        dataMap.put("USER_MANAGEMENT_TYPE", Boolean.TRUE.toString());

	    dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createUserManagementResolverString(BBPDefaultBusContributionUtils.POSTAL_CODE));
	    AttributeParticipant postalCodeParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.UserManagementInformationBusType", "defaultInstance",
	            "POSTAL_CODE", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbp12AndNewerAvailabilityContext());
	    postalCodeParticipant.addPrivilege("USER_MANAGEMENT_DEFAULT_VARIABLE_PRIVILEGE");
	    participantList.add(postalCodeParticipant);
	    
	    dataMap = new HashMap<String, String>();
	    dataMap.put("HIDDEN", Boolean.TRUE.toString());
        dataMap.put("USER_MANAGEMENT_TYPE", Boolean.TRUE.toString());

	    dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createUserManagementResolverString(BBPDefaultBusContributionUtils.DESCRIPTION));
	    AttributeParticipant descriptionParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.UserManagementInformationBusType", "defaultInstance",
	            "DESCRIPTION", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbp12AndNewerAvailabilityContext());
	    descriptionParticipant.addPrivilege("USER_MANAGEMENT_DEFAULT_VARIABLE_PRIVILEGE");
	    participantList.add(descriptionParticipant);
	    
	    dataMap = new HashMap<String, String>();
	    dataMap.put("HIDDEN", Boolean.TRUE.toString());
        dataMap.put("USER_MANAGEMENT_TYPE", Boolean.TRUE.toString());

	    // New and old password are offered as two separate hidden attributes, each with its own
	    // resolver key.
	    dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createUserManagementResolverString(BBPDefaultBusContributionUtils.NEW_PASSWORD));
	    AttributeParticipant newPasswordParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.UserManagementInformationBusType", "defaultInstance",
	            "NEW_PASSWORD", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbp12AndNewerAvailabilityContext());
	    newPasswordParticipant.addPrivilege("USER_MANAGEMENT_DEFAULT_VARIABLE_PRIVILEGE");
	    participantList.add(newPasswordParticipant);
	    
	    dataMap = new HashMap<String, String>();
	    dataMap.put("HIDDEN", Boolean.TRUE.toString());
        dataMap.put("USER_MANAGEMENT_TYPE", Boolean.TRUE.toString());

	    dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createUserManagementResolverString(BBPDefaultBusContributionUtils.OLD_PASSWORD));
	    AttributeParticipant oldPasswordParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.UserManagementInformationBusType", "defaultInstance",
	            "OLD_PASSWORD", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbp12AndNewerAvailabilityContext());
	    oldPasswordParticipant.addPrivilege("USER_MANAGEMENT_DEFAULT_VARIABLE_PRIVILEGE");
	    participantList.add(oldPasswordParticipant);
	    
	    dataMap = new HashMap<String, String>();
	    dataMap.put("HIDDEN", Boolean.TRUE.toString());
        dataMap.put("USER_MANAGEMENT_TYPE", Boolean.TRUE.toString());

	    // Email and manager are added last. Their position in the list follows the order of these
	    // blocks, not the order in which the constants are declared.
	    dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createUserManagementResolverString(BBPDefaultBusContributionUtils.EMAIL));
	    AttributeParticipant emailParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.UserManagementInformationBusType", "defaultInstance",
	            "EMAIL", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbp12AndNewerAvailabilityContext());
	    emailParticipant.addPrivilege("USER_MANAGEMENT_DEFAULT_VARIABLE_PRIVILEGE");
	    participantList.add(emailParticipant);
	    
	    dataMap = new HashMap<String, String>();
	    dataMap.put("HIDDEN", Boolean.TRUE.toString());
        dataMap.put("USER_MANAGEMENT_TYPE", Boolean.TRUE.toString());

	    dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createUserManagementResolverString(BBPDefaultBusContributionUtils.MANAGER));
	    AttributeParticipant managerParticipant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.UserManagementInformationBusType", "defaultInstance",
	            "MANAGER", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbp12AndNewerAvailabilityContext());
	    managerParticipant.addPrivilege("USER_MANAGEMENT_DEFAULT_VARIABLE_PRIVILEGE");
	    participantList.add(managerParticipant);
	    
	    // Returns 21 participants. Adding a field means declaring a constant and copying a whole
	    // block, including both flags and the privilege call.
	    return participantList;
	}
	
	/**
	 * Builds ten hidden network-action providers on NetworkActionBusType, defaultInstance. Each
	 * one is flagged HIDDEN and NETWORK_ACTION_TYPE, resolved by
	 * createNetworkActionResolverString, and given the getBbp12AndNewerAvailabilityContext context
	 * and NETWORK_ACTION_PRIVILEGE. The order is IP, subnet mask, FQDN, network type, FQDN list,
	 * old IP, old subnet mask, domain, old domain, old FQDN.
	 */
	private static List<AttributeParticipant> getBlueCubeNetworkActionParticipants(String targetApplication) {
	    List<AttributeParticipant> participantList = new ArrayList<AttributeParticipant>();

	    Map<String, String> dataMap = new HashMap<String, String>();
	    dataMap.put("HIDDEN", Boolean.TRUE.toString());
	    dataMap.put("NETWORK_ACTION_TYPE", Boolean.TRUE.toString());
	    // The value of NETWORK_ACTION_IP_ADDRESS goes to the network-action resolver, not to the
	    // application resolver used for IP_ADDRESS, so this attribute is built independently of
	    // the host-identity BBP_IP participant.
	    dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createNetworkActionResolverString(BBPDefaultBusContributionUtils.NETWORK_ACTION_IP_ADDRESS));
	    
        // One participant reference is reassigned in each block. Each object is added to the list
        // before the next assignment, so every one is kept.
        AttributeParticipant participant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.NetworkActionBusType", "defaultInstance",
                "IP_ADDRESS", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbp12AndNewerAvailabilityContext());
        // NETWORK_ACTION_PRIVILEGE is the only privilege in this group. The user-management group
        // uses a different one.
        participant.addPrivilege("NETWORK_ACTION_PRIVILEGE");
        participantList.add(participant);

        // A new map per block keeps each participant's resolver separate. Reusing the previous map
        // would replace its BBP_VARIABLE_RESOLVER entry.
        dataMap = new HashMap<String, String>();
        dataMap.put("HIDDEN", Boolean.TRUE.toString());
        dataMap.put("NETWORK_ACTION_TYPE", Boolean.TRUE.toString());
        dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createNetworkActionResolverString(BBPDefaultBusContributionUtils.SUBNET_MASK));
        participant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.NetworkActionBusType", "defaultInstance",
                "SUBNET_MASK", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbp12AndNewerAvailabilityContext());
        participant.addPrivilege("NETWORK_ACTION_PRIVILEGE");
        participantList.add(participant);
        
        dataMap = new HashMap<String, String>();
        dataMap.put("HIDDEN", Boolean.TRUE.toString());
        dataMap.put("NETWORK_ACTION_TYPE", Boolean.TRUE.toString());
        dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createNetworkActionResolverString(BBPDefaultBusContributionUtils.FQDN));
        participant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.NetworkActionBusType", "defaultInstance",
                "FQDN", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbp12AndNewerAvailabilityContext());
        participant.addPrivilege("NETWORK_ACTION_PRIVILEGE");
        participantList.add(participant);
        
        dataMap = new HashMap<String, String>();
        dataMap.put("HIDDEN", Boolean.TRUE.toString());
        dataMap.put("NETWORK_ACTION_TYPE", Boolean.TRUE.toString());
        dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createNetworkActionResolverString(BBPDefaultBusContributionUtils.NETWORK_TYPE));
        participant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.NetworkActionBusType", "defaultInstance",
                "NETWORK_TYPE", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbp12AndNewerAvailabilityContext());
        participant.addPrivilege("NETWORK_ACTION_PRIVILEGE");
        participantList.add(participant);
        
        dataMap = new HashMap<String, String>();
        dataMap.put("HIDDEN", Boolean.TRUE.toString());
        dataMap.put("NETWORK_ACTION_TYPE", Boolean.TRUE.toString());
        // FQDN_LIST is a separate attribute from FQDN, with its own resolver key, fqdnList.
        dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createNetworkActionResolverString(BBPDefaultBusContributionUtils.FQDN_LIST));
        participant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.NetworkActionBusType", "defaultInstance",
                "FQDN_LIST", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbp12AndNewerAvailabilityContext());
        participant.addPrivilege("NETWORK_ACTION_PRIVILEGE");
        participantList.add(participant);
        
        dataMap = new HashMap<String, String>();
        dataMap.put("HIDDEN", Boolean.TRUE.toString());
        dataMap.put("NETWORK_ACTION_TYPE", Boolean.TRUE.toString());
        // The old-value attributes are built the same way as the current ones. Only the resolver
        // key and the attribute name change.
        dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createNetworkActionResolverString(BBPDefaultBusContributionUtils.OLD_IP));
        participant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.NetworkActionBusType", "defaultInstance",
                "OLD_IP", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbp12AndNewerAvailabilityContext());
        participant.addPrivilege("NETWORK_ACTION_PRIVILEGE");
        participantList.add(participant);
        
        dataMap = new HashMap<String, String>();
        dataMap.put("HIDDEN", Boolean.TRUE.toString());
        dataMap.put("NETWORK_ACTION_TYPE", Boolean.TRUE.toString());
        dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createNetworkActionResolverString(BBPDefaultBusContributionUtils.OLD_SUBNET_MASK));
        participant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.NetworkActionBusType", "defaultInstance",
                "OLD_SUBNET_MASK", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbp12AndNewerAvailabilityContext());
        participant.addPrivilege("NETWORK_ACTION_PRIVILEGE");
        participantList.add(participant);
        
        dataMap = new HashMap<String, String>();
        dataMap.put("HIDDEN", Boolean.TRUE.toString());
        dataMap.put("NETWORK_ACTION_TYPE", Boolean.TRUE.toString());
        // DOMAIN appears only here among the current values, between OLD_SUBNET_MASK and
        // OLD_DOMAIN, rather than in the first five blocks.
        dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createNetworkActionResolverString(BBPDefaultBusContributionUtils.DOMAIN));
        participant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.NetworkActionBusType", "defaultInstance",
                "DOMAIN", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbp12AndNewerAvailabilityContext());
        participant.addPrivilege("NETWORK_ACTION_PRIVILEGE");
        participantList.add(participant);
        
        dataMap = new HashMap<String, String>();
        dataMap.put("HIDDEN", Boolean.TRUE.toString());
        dataMap.put("NETWORK_ACTION_TYPE", Boolean.TRUE.toString());
        dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createNetworkActionResolverString(BBPDefaultBusContributionUtils.OLD_DOMAIN));
        participant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.NetworkActionBusType", "defaultInstance",
                "OLD_DOMAIN", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbp12AndNewerAvailabilityContext());
        participant.addPrivilege("NETWORK_ACTION_PRIVILEGE");
        participantList.add(participant);
        
        dataMap = new HashMap<String, String>();
        dataMap.put("HIDDEN", Boolean.TRUE.toString());
        dataMap.put("NETWORK_ACTION_TYPE", Boolean.TRUE.toString());
        dataMap.put("BBP_VARIABLE_RESOLVER", ConstantStrings.createNetworkActionResolverString(BBPDefaultBusContributionUtils.OLD_FQDN));
        participant = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.NetworkActionBusType", "defaultInstance",
                "OLD_FQDN", targetApplication, dataMap, AttributeParticipant.ParticipantType.PROVIDER, BBPCoreUtilities.getBbp12AndNewerAvailabilityContext());
        participant.addPrivilege("NETWORK_ACTION_PRIVILEGE");
        participantList.add(participant);

        // Returns the ten network-action participants in the order they were added.
        return participantList;
	}
}
