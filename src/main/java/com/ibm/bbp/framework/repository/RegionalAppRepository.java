package com.ibm.bbp.framework.repository;

import com.ibm.bbp.bcrepository.LocalEnrollableApp;
import com.ibm.bbp.bcrepository.LocalEnrollmentTable;
import com.ibm.bbp.framework.repository.domino.DominoRepository;
import com.ibm.bbp.framework.repository.domino.LdapUtils;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

import javax.naming.CommunicationException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.NoSuchAttributeException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * This class provides access to repository information about server and client applications 
 * and their enrollments for a specific bbp region. It is responsible for the following:
 * <ul>
 * <li>Registering server applications in the regional repository
 * <li>Registering client applications in the regional repository
 * <li>Enrolling users as consumers of specific server and client applications
 * <li>Associating user properties with individual users for server applications
 * <li>Listing the enrollments for a specific user
 * <li>Listing all enrollments for a specific application
 * <li>Updating the local enrollment table for applications on the local cube.
 * </ul>
 *
 */
public class RegionalAppRepository {
	static public final String COPYRIGHT = "Licensed Materials - Property of Example Corp (C) COPYRIGHT 2009, 2009 "
			+ "All Rights Reserved. US Government Users restricted Rights -  "
			+ "Use, Duplication or Disclosure restricted by GSA ADP Schedule "
			+ "Contract with Example Corp.";

	private static final String CLASS = RegionalAppRepository.class.getCanonicalName();
	private static BBPLogger _logger = BBPLoggerFactory.getLogger("com.ibm.bbp.framework.repository");
	//ldap attribute names
	private static final String CUBEUUID_ATTR = "ibm-bbpCubeUuid";
	private static final String PRODUCTTOOLKITUUID_ATTR = "ibm-bbpProductId";
	private static final String SERVERAPPID_ATTR = "ibm-bbpServerAppId";
    private static final String CLIENTAPPID_ATTR = "ibm-bbpClientAppId";
    private static final String USERID_ATTR = "uid";
    private static final String USERPROPERTIES_ATTR = "ibm-bbpAppUserProperties";
    private static final String MODIFYTIMESTAMP_ATTR = "modifytimestamp";
	
    //ldap objectclass names
	private static final String SERVERAPP_OC = "ibm-bbpEnrolledServerApp";
	private static final String CLIENTAPP_OC = "ibm-bbpEnrolledClientApp";
	private static final String OWNEDENTRY_OC = "ibm-bbpOwnedEntry";
	
	//attributes for specific ldap query
	
	private static String[] LISTSERVERAPPS_ATTRS = {
		CUBEUUID_ATTR, PRODUCTTOOLKITUUID_ATTR, SERVERAPPID_ATTR, MODIFYTIMESTAMP_ATTR };

	private static String[] LISTCLIENTAPPS_ATTRS = {
		CUBEUUID_ATTR, PRODUCTTOOLKITUUID_ATTR, CLIENTAPPID_ATTR, MODIFYTIMESTAMP_ATTR };

	private static String[] LISTENROLLEDUSERS_ATTRS = {
		USERID_ATTR };

	private static String[] USERPROPERTIES_ATTRS = {
		USERPROPERTIES_ATTR };

	private static String[] LISTUSERS_ATTRS = {
		USERID_ATTR };
	
	private static String[] EXISTS_ATTRS = {"1.1" }; //special not requesting any attributes....

	private static String[] TIMESTAMP_ATTRS = { MODIFYTIMESTAMP_ATTR };
	// property name for a userProperty value
	private static final String KEY_NEEDSPASSWORD = "needsPassword";
	private RepositoryConnection _connection = null;
	private String _repositoryBase = null;
	private String _caller = null;
	/**
	 * Captured once when the object is created and used by isLocalCubeApp.
	 */
	private String _localuuid = CubeRepository.getCubeUUID();
	
	/**
	 * connect() runs first, so a failing connection throws before any field is set. The caller's
	 * id is kept only for trace messages.
	 */
	public RegionalAppRepository(RepositoryConnection connection) throws BBPException {
		//make sure there is a connection
		connection.connect();
		//save the connection
		_connection = connection;
		//get the repository base
		_repositoryBase = DominoRepository.getRepositoryBase();
		//save the calllers cn
		_caller = connection.getUserId();
	}
	/*
	 * This is just precautionary.  If this object goes out of scope then set the reference to the
	 * connection to null. 
	 */
	@Override
	protected void finalize(){
		// Only drops the reference; the connection itself is not closed here.
		_connection = null;
	}

	/**
	 * This method makes the cn for a client or server app entry
	 * using the supplied info.
	 */
	private String makeAppCn(RegionalAppInfo info) {
		// The cn joins four parts with "@": prefix, cube uuid, product toolkit uuid and
		// application id. With prefix P, cube c1, product p1 and app a1 the result is
		// "P@c1@p1@a1". The parts are used as given, without escaping.
		return info.getPrefix() + "@" //$NON-NLS-1$
				+ info.getCubeUuid() + "@" //$NON-NLS-1$
				+ info.getProductToolkitUuid() + "@" //$NON-NLS-1$
				+ info.getApplicationId();
	}

	/**
	 * This method makes a fully qualified dn for a client or server app entry
	 * using the supplied info. Application entries should always be looked up
	 * using this dn.
	 */
	private String makeAppDn(RegionalAppInfo info) {
		// For the example above the dn is "cn=P@c1@p1@a1," followed by the repository base.
		// Register, deregister, enroll and property updates all address the entry by this dn, so
		// both builders must stay in step with the attributes set at registration.
		return "cn=" + makeAppCn(info) + "," + _repositoryBase; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private LocalEnrollableApp toLocalEnrollableApp(RegionalAppInfo info){
		return new LocalEnrollableApp(
				LocalEnrollableApp.appTypeFor(info),
				info.getProductToolkitUuid(),
				info.getApplicationId());
	}
	
	private boolean isLocalCubeApp(RegionalAppInfo info){
		// _localuuid is read once when this object is created. A null cube uuid in info yields
		// false, and so does "*".
		return _localuuid.equals(info.getCubeUuid());
	}
	
	/**
	 * Checks whether a BBPException should be thrown wrapping 
	 * a javax.naming.NamingException 
	 * 
	 * @param nExc  the naming exception which occurred
	 * @param method the method string. Identifies the method which was running when exception was thrown.
	 * @throws BBPException
	 */
	private static void throwCommonBbpException(NamingException nExc, String method) throws BBPException {
		// Only a CommunicationException is converted here, into a connection-error message. For
		// any other NamingException this returns normally, and the caller goes on to throw its own
		// generic BBP45705 message. Callers therefore invoke this before building their own
		// message.
		if (nExc instanceof CommunicationException) {
			_logger.severe(nExc.toString(),CLASS,method);
			BBPMessage message = RepositoryFactory.makeAndLogReposLdapCommErrMessage(_logger,CLASS,method,nExc);
			throw new BBPException(message, nExc);
		}
	}
	/**
	 * Looks up the modify timestamp of the entry for a regional server or client app.
	 * @param regionInfo
	 * @return the modify timestamp string or null if it could not be retrieved
	 * @throws BBPException
	 */
	public String getModifyTimestamp(RegionalAppInfo regionInfo) throws BBPException
	{
		return getModifyTimestamp(makeAppDn(regionInfo));
	}

	/** 
	 * Looks up the modify timestamp stamp for individual 
	 * regional repository server or client app information
	 *   
	 * @param dn the dn string of the entry we are looking up
	 * @return the modify timestamp string or null if it could not be retrieved
	 */
	private String getModifyTimestamp(String dn) {
		// Any failure, including a missing entry, is logged as a warning and yields null. This
		// method never throws, so register and enroll paths continue with a null timestamp.
		String modifyTimestamp = null;
		
		try {
			DirContext dirContext = _connection.getDirContext();
			// modifytimestamp is an operational attribute, which an LDAP server returns only when
			// it is named explicitly, so it is requested by name here and in the list searches.
			Attributes attrs = dirContext.getAttributes(dn, TIMESTAMP_ATTRS);
			Attribute attr = attrs.get(MODIFYTIMESTAMP_ATTR);
			if (attr != null)
				modifyTimestamp = (String) attr.get();
		} catch (Exception e) {
			_logger.warning("Caught exception getting modifytimestamp for entry " + dn + " : " + e, CLASS, "getModifyTimestamp");
		}
		if (_logger.isTraceEnabled())
			_logger.traceFiner("Returning modifytimestamp=" + modifyTimestamp + " for entry " + dn, CLASS, "getModifyTimestamp");
		return modifyTimestamp;
	}

	/**
	 * Registers a server app in the regional repository
	 * @param serverApp
	 * @throws BBPException
	 */
	public void registerServerApp(RegionalServerAppId serverApp) throws BBPException {
		Class clazz = null;
		String method = null;
		Object lockHandle = null;
		_logger.trace("registerServerApp called by " + _caller, CLASS, "registerServerApp"); //$NON-NLS-1$ //$NON-NLS-2$
		String appDn = makeAppDn(serverApp);
		// build the attribute set
		Attributes attrs = new BasicAttributes();
		// add objectclass
		Attribute objectAttr = new BasicAttribute("objectclass"); //$NON-NLS-1$
		objectAttr.add("top"); //$NON-NLS-1$
		objectAttr.add(SERVERAPP_OC);
		objectAttr.add(OWNEDENTRY_OC);
		attrs.put(objectAttr);
		attrs.put("cn", makeAppCn(serverApp)); //$NON-NLS-1$
		attrs.put(CUBEUUID_ATTR, serverApp.getCubeUuid());
		attrs.put(PRODUCTTOOLKITUUID_ATTR, serverApp.getProductToolkitUuid());
		attrs.put(SERVERAPPID_ATTR, serverApp.getApplicationId());
		// get the dir context.
		try {
			_connection.connectToPrimary();
			DirContext ctx = _connection.getDirContext();
			DirContext subcontext = ctx.createSubcontext(appDn, attrs);
			_logger.trace("Created " + appDn, CLASS, "registerServerApp"); //$NON-NLS-1$ //$NON-NLS-2$
			// The returned context is closed at once; only the creation of the entry is needed.
			LdapUtils.closeAndReturnNull(subcontext);
			// The local table is updated only after the directory entry exists, and the timestamp
			// is read back from the new entry so both records carry the server's value. Only apps
			// whose cube uuid equals this cube's uuid are mirrored locally.
			if (RegionalAppSync.RESYNCH_ENABLED && isLocalCubeApp(serverApp)) {
				String modifyTimestamp = getModifyTimestamp(appDn);
				LocalEnrollmentTable.registerApplication(toLocalEnrollableApp(serverApp), modifyTimestamp);
			}
		} catch (javax.naming.NamingException nExc) {
			throwCommonBbpException(nExc, "registerServerApp");
			String text = "registerServerApp - " + nExc.toString();
			BBPMessage message = new BBPMessage("BBP45705", null, text); //$NON-NLS-1$
			_logger.severe(message,CLASS,"registerServerApp");
			throw new BBPException(message);
		}
	}

	/**
	 * Deregisters a server app from the regional repository
	 * @param serverApp
	 * @throws BBPException
	 */
	public void deregisterServerApp(RegionalServerAppId serverApp) throws BBPException {
		Object handle = null;
		_logger.trace("deregisterServerApp called by " + _caller, CLASS, "deregisterServerApp"); //$NON-NLS-1$ //$NON-NLS-2$
		String appDn = makeAppDn(serverApp);
		// The local table entry is removed before the directory delete, so a failed delete still
		// leaves the app absent from the local table.
		if (RegionalAppSync.RESYNCH_ENABLED && isLocalCubeApp(serverApp)) 
			LocalEnrollmentTable.deregisterApplication(toLocalEnrollableApp(serverApp));
		try {
			_connection.connectToPrimary();
			_connection.getDirContext().destroySubcontext(appDn);
			_logger.trace("Deleted " + appDn, CLASS, "deregisterServerApp"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (NamingException nExc) {
			throwCommonBbpException(nExc, "deregisterServerApp");
			String text = "deregisterServerApp - " + nExc.toString();
			BBPMessage message = new BBPMessage("BBP45705", null, text); //$NON-NLS-1$
			_logger.severe(message,CLASS,"deregisterServerApp");
			throw new BBPException(message);
		}
	}
	
	/**
	 * Gets the first string attribute value for an attribute of interest out of the result
	 * of a search for registered applications. There will only be one single valued string
	 * attribute of interest retrieved so this is what is returned.
	 * 
	 * @param attrs  the attributes of a registered app in the regional db.
	 * @param attrName the name of the attribute of interest
	 * @return the result java string object or null
	 */
	private static String getAttrValue(Attributes attrs, String attrName) throws NamingException
	{
		Attribute attr = attrs.get(attrName);
		if (attr==null)
			return null;
		Object value = attr.get();
		// A value that is not a String, such as a binary one, throws ClassCastException; the list
		// methods catch it per entry.
		return (String)value;
	}

	/**
	 * Escapes a value for use as an assertion value in an ldap search filter (RFC 4515).
	 * 
	 * @param value the value to escape
	 * @return the escaped value
	 */
	private static String escapeFilterValue(String value)
	{
		// A null value is returned unchanged. Each special character is replaced by a backslash
		// and two hex digits, for example "a*b(c)" becomes "a\2ab\28c\29". Every input character
		// is handled exactly once in a single pass, so an inserted backslash is never escaped
		// again. Characters other than the five listed pass through unchanged.
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\': sb.append("\\5c"); break; //$NON-NLS-1$
			case '*': sb.append("\\2a"); break; //$NON-NLS-1$
			case '(': sb.append("\\28"); break; //$NON-NLS-1$
			case ')': sb.append("\\29"); break; //$NON-NLS-1$
			case '\0': sb.append("\\00"); break; //$NON-NLS-1$
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Escapes a cube uuid for an ldap search filter, keeping "*" as the match for any cube.
	 * 
	 * @param cubeUuid the cube uuid or "*"
	 * @return the filter value
	 */
	private static String cubeFilterValue(String cubeUuid)
	{
		// "*" is left unescaped so that a clause like "(ibm-bbpCubeUuid=*)" becomes a presence
		// test matching an entry on any cube. Every other value, including one that merely
		// contains "*", is escaped and matched literally.
		if ("*".equals(cubeUuid))
			return cubeUuid;
		return escapeFilterValue(cubeUuid);
	}

	private static String getAttrValueUnused(Attributes attrs, String attrName) throws NamingException
	{
		Attribute attr = attrs.get(attrName);
		if (attr==null)
			return null;
		Object value = attr.get();
		return (String)value;
	}
	
	/**
	 * Builds an array of RegionalServerAppId objects for the registered server application
	 * entries matching the specified filter.
	 * 
	 * @param filter an Ldap filter string. Based on this ldap query will be made of regional db.
	 * @return an array of the Application ids of any matching server application which are registered.
	 * It may have a length of zero.
	 * 
	 * @throws BBPException
	 */
	private RegionalServerAppId[] listServerAppsMatching(String filter) throws BBPException {
		
		//initialze the list to be empty
		ArrayList appList = new ArrayList();
		//declare a ns enumeration
		NamingEnumeration ns = null;
		
		try {
			javax.naming.directory.DirContext ds = _connection.getDirContext();
			// Specify the search scope
			SearchControls controls = new SearchControls(SearchControls.ONELEVEL_SCOPE, 0, 0, LISTSERVERAPPS_ATTRS, false, false);
			// One-level scope searches only the direct children of the repository base. Count and
			// time limits of 0 mean no limit. Returning objects is off, so only the requested
			// attributes come back.
			ns = ds.search(_repositoryBase, filter, controls);
			
		} catch (NamingException nExc) {
			throwCommonBbpException(nExc, "listServerApps");
			String text = "listServerApps - search - " + nExc.toString();
			BBPMessage message = new BBPMessage("BBP45705", null, text); //$NON-NLS-1$
			_logger.severe(message,CLASS,"listServerApps");
			throw new BBPException(message);
		}
		// iterate the search results.  A failure here causes a subset of result
		// to be returned
		try {
			// A failure on one entry, including a ClassCastException from getAttrValue on a
			// non-string value, is logged, and only that entry is skipped.
			while (ns.hasMore()) {
				//get the next search result and contsruct a 
				//RegionalServerAppId object from it as an element in output list
				try {
					SearchResult sr = (SearchResult) ns.next();
					Attributes attrs = sr.getAttributes();
					String cubeuuid = getAttrValue(attrs, CUBEUUID_ATTR);
					String producttoolkituuid = getAttrValue(attrs, PRODUCTTOOLKITUUID_ATTR);
					String appId = getAttrValue(attrs, SERVERAPPID_ATTR);
					String modifyTs = getAttrValue(attrs, MODIFYTIMESTAMP_ATTR);
					RegionalServerAppId appinfo = new RegionalServerAppId(cubeuuid,producttoolkituuid,appId);
					appinfo.setModifyTimestamp(modifyTs);
					appList.add(appinfo);
				} catch (Exception exc) {
					// log this one entry and continue with other entries.
					String code = "BBP45798"; //$NON-NLS-1$
					String message = "listCubes() - parsing attributes - "+exc.toString();
					_logger.severe(code, message, CLASS, "listServerApps");
				}
			}
		} catch (NamingException nExc) {
			//when hasMore throws an exception a partial subset is returned
			//still returns the one obtained up until exception
			String nMsg = "listServerApps - hasMore() - " + nExc.toString();
			_logger.severe("BBP45705", nMsg, CLASS, "listServerApps", nExc); //$NON-NLS-1$
			if (appList.isEmpty()==true) {
				BBPMessage message = new BBPMessage("BBP45705", null, nMsg); //$NON-NLS-1$
				throw new BBPException(message);
			}
		} finally {
			//close the naming enum and return serverapp list
			if (ns != null)
				ns = LdapUtils.closeAndReturnNull(ns);
		}
		//convert to a typed array and return it
		RegionalServerAppId[] outList = new RegionalServerAppId[appList.size()];
		outList = (RegionalServerAppId[])appList.toArray(outList);
		return outList;
	}
	
	/**
	 * Builds an array of RegionalClientAppId objects for the registered client application
	 * entries matching the specified filter.
	 * 
	 * @param filter an Ldap filter string. Based on this ldap query will be made of regional db.
	 * @return an array of the Application ids of any matching client application which are registered.
	 * It may have a length of zero.
	 * 
	 * @throws BBPException
	 */
	private RegionalClientAppId[] listClientAppsMatching(String filter) throws BBPException {
		//initialze the list to be empty
		ArrayList appList = new ArrayList();
		//declare a ns enumeration
		NamingEnumeration ns = null;
		
		try {
			javax.naming.directory.DirContext ds = _connection.getDirContext();
			// Specify the search scope
			SearchControls controls = new SearchControls(SearchControls.ONELEVEL_SCOPE, 0, 0, LISTCLIENTAPPS_ATTRS, false, false);
			ns = ds.search(_repositoryBase, filter, controls);
			
		} catch (NamingException nExc) {
			throwCommonBbpException(nExc, "listClientApps");
			String text = "listClientApps - search - " + nExc.toString();
			BBPMessage message = new BBPMessage("BBP45705", null, text); //$NON-NLS-1$
			_logger.severe(message,CLASS,"listClientApps");
			throw new BBPException(message);
		}
		// iterate the search results.  A failure here causes a subset of result
		// to be returned
		try {
			while (ns.hasMore()) {
				//get the next search result and contsruct a 
				//RegionalClientAppId object from it as an element in output list
				try {
					SearchResult sr = (SearchResult) ns.next();
					Attributes attrs = sr.getAttributes();
					String cubeuuid = getAttrValue(attrs, CUBEUUID_ATTR);
					String producttoolkituuid = getAttrValue(attrs, PRODUCTTOOLKITUUID_ATTR);
					String appId = getAttrValue(attrs, CLIENTAPPID_ATTR);
					String modifyTs = getAttrValue(attrs, MODIFYTIMESTAMP_ATTR);
					RegionalClientAppId appinfo = new RegionalClientAppId(cubeuuid,producttoolkituuid,appId);
					appinfo.setModifyTimestamp(modifyTs);
					appList.add(appinfo);
				} catch (Exception exc) {
					// log this one entry and continue with other entries.
					String code = "BBP45798"; //$NON-NLS-1$
					String message = "listClientApps - parsing attributes - "+exc.toString();
					_logger.severe(code, message, CLASS, "listClientApps");
				}
			}
		} catch (NamingException nExc) {
			//when hasMore throws an exception a partial subset is returned
			//still returns the one obtained up until exception
			String nMsg = "listClientApps - hasMore() - " + nExc.toString();
			_logger.severe("BBP45705", nMsg, CLASS, "listClientApps", nExc); //$NON-NLS-1$
			if (appList.isEmpty()==true) {
				BBPMessage message = new BBPMessage("BBP45705", null, nMsg); //$NON-NLS-1$
				throw new BBPException(message);
			}
		} finally {
			//close the naming enum and return clientapp list
			if (ns != null)
				ns = LdapUtils.closeAndReturnNull(ns);
		}
		//convert to a typed array and return it
		RegionalClientAppId[] outList = new RegionalClientAppId[appList.size()];
		outList = (RegionalClientAppId[])appList.toArray(outList);
		return outList;
	}

	/**
	 * Lists all server applications registered in the repository
	 * @return an array of RegionalServerAppId objects
	 * @throws BBPException
	 */
	public RegionalServerAppId[] listServerApps() throws BBPException {
		return listServerAppsMatching("(objectclass="+SERVERAPP_OC+")"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * List all server applications registered on a cube uuid.
	 * @param cubeUuid the cube of interest
	 * @return an array of the server application ids registered on this cube
	 * @throws BBPException
	 */
	public RegionalServerAppId[] listServerAppsForCube(String cubeUuid) throws BBPException {
		// For cube "*" this lists server apps on any cube; any other value is matched literally.
		return listServerAppsMatching("(&(objectclass="+SERVERAPP_OC+")("+CUBEUUID_ATTR+"="+cubeFilterValue(cubeUuid)+"))"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * List all server applications enrolled for a userid. 
	 * @param userId the userId of interest in this user regional cube.
	 * @return an array of the server application ids the userId is enrolled in.
	 * @throws BBPException
	 */
	public RegionalServerAppId[] listServerAppsForUser(String userId) throws BBPException {
		//we can make a uid filter for server only because it has a multivalued 
		//attribute uid and its possible to match on user appid value
		return listServerAppsMatching("(&(objectclass="+SERVERAPP_OC+")("+USERID_ATTR+"="+escapeFilterValue(userId)+"))"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	/**
	 * List all server applications enrolled for a userid on specific cube uuid.
	 * @param userId the userId of interest in this user regional cube.
	 * @param cubeUuid
	 * @return an array of the server application ids the userId is enrolled in.
	 * @throws BBPException
	 */
	public RegionalServerAppId[] listServerAppsForUser(String userId, String cubeUuid) throws BBPException {
		//we can make a uid filter for server only because it has a multivalued 
		//attribute uid and its possible to match on user appid value
		return listServerAppsMatching("(&(objectclass="+SERVERAPP_OC+")("+USERID_ATTR+"="+escapeFilterValue(userId)+")("+CUBEUUID_ATTR+"="+cubeFilterValue(cubeUuid)+"))");
	}
	
	/**
	 * List all server applications enrolled for a user where the user is enrolled 
	 * with application specific credentials
	 * @param userId the userId of interest in this user regional cube.
	 * @return an array of the server application ids the userId is enrolled in.
	 * @throws BBPException
	 */
	public RegionalServerAppId[] listServerAppsNeedingPassword(String userId) throws BBPException {
		//we can make a uid filter for server only because it has a multivalued 
		//attribute uid and its possible to match on user appid value
		userId = normalizeUserId(userId);
		// The value follows the "<userid>:needsPassword:<value>" layout that
		// modifyUserPropertiesImpl stores, so an equality match finds entries where this user's
		// flag is true. For userId "Bob" the clause is
		// "ibm-bbpAppUserProperties=bob:needsPassword:true". The userid is lower-cased first
		// because stored values always carry the lower-cased userid.
		String partialFilter = String.format("%1$s=%2$s:%3$s:%4$s",
				USERPROPERTIES_ATTR,escapeFilterValue(userId),
				KEY_NEEDSPASSWORD,Boolean.TRUE.toString());

		return listServerAppsMatching("(&(objectclass=" + SERVERAPP_OC + ")(" + partialFilter + "))");
	}
	
	/**
	 * List all server applications enrolled for a user where the user is enrolled 
	 * with application specific credentials on this cube.
	 * @param userId the userId of interest in this user regional cube.
	 * @param cubeUuid
	 * @return an array of the server application ids the userId is enrolled in.
	 * @throws BBPException
	 */
	public RegionalServerAppId[] listServerAppsNeedingPassword(String userId, String cubeUuid) throws BBPException {
		//we can make a uid filter for server only because it has a multivalued 
		//attribute uid and its possible to match on user appid value
		userId = normalizeUserId(userId);
		String partialFilter = String.format("%1$s=%2$s:%3$s:%4$s",
				USERPROPERTIES_ATTR,escapeFilterValue(userId),
				KEY_NEEDSPASSWORD,Boolean.TRUE.toString());
		String uuidFilter = String.format("%1$s=%2$s",CUBEUUID_ATTR,cubeFilterValue(cubeUuid));
		
		// For userId "Bob" and cube c1 this becomes
		// "(&(objectclass=ibm-bbpEnrolledServerApp)(ibm-bbpCubeUuid=c1)(ibm-bbpAppUserProperties=bob:needsPassword:true))".
		return listServerAppsMatching("(&(objectclass=" + SERVERAPP_OC + ")(" + uuidFilter + ")(" + partialFilter + "))");
	}
	
    /**
     * Normalizes a userId associated with an application by converting it to lower case.
     * 
     * @param userId the userId of interest in this user regional cube.
     * @return an normalized userId
     */
    private String normalizeUserId(String userId)
    {
		// Locale.US keeps the mapping independent of the default locale; under a Turkish default,
		// "I" would otherwise become a dotless i and stop matching stored values. A null userId
		// throws NullPointerException.
		return userId.toLowerCase(Locale.US);
    }
	/**
	 * Used to list the users enrolled in any of the applications matching a filter.
	 * 
	 * @param filter an Ldap filter string. Based on this ldap query will be made of regional db.
	 * @return an array of the normalized userids enrolled in any matching application, each
	 * listed once. It may have a length of zero.
	 * 
	 * @throws BBPException
	 */	
	private String[] listEnrolledUsersForAppsMatching(String filter) throws BBPException {
		ArrayList userList = new ArrayList();
		NamingEnumeration ns = null;
		try {
			javax.naming.directory.DirContext dc = _connection.getDirContext();
			// Specify the search scope
			SearchControls controls = new SearchControls(SearchControls.ONELEVEL_SCOPE, 0, 0, LISTENROLLEDUSERS_ATTRS, false, false);
			ns = dc.search(_repositoryBase, filter, controls);
		} catch (NamingException nExc) {
			throwCommonBbpException(nExc, "listEnrolledUsersForAppsMatching");
			String text = "listEnrolledUsersForAppsMatching - search - " + nExc.toString();  //$NON-NLS-1$
			BBPMessage message = new BBPMessage("BBP45705", null, text); //$NON-NLS-1$
			_logger.severe(message,CLASS,"listEnrolledUsersForAppsMatching");
			throw new BBPException(message);
		}
		// iterate the search results.  A failure here causes a subset of result
		// to be returned
		try {
			while (ns.hasMore()) {
				//get the next search result and add its userids
				//to the output list
				try {
					SearchResult sr = (SearchResult) ns.next();
					Attributes attrs = sr.getAttributes();
					Attribute attr = attrs.get(USERID_ATTR);
					if (attr!=null) {
						// A userid found on several matching entries is listed once, in the order
						// first seen. The contains check is linear in the list size for each
						// value.
						for (int i=0;i<attr.size();i++) {
							String userid = (String) attr.get(i);
							userid = normalizeUserId(userid);
							if (userList.contains(userid)==false)
								userList.add(userid);
						}
					}
				} catch (Exception exc) {
					// log this one entry and continue with other entries.
					String code = "BBP45798"; //$NON-NLS-1$
					String message = "listEnrolledUsersForAppsMatching - parsing attributes - "+exc.toString();
					_logger.severe(code, message, CLASS, "listEnrolledUsersForAppsMatching");
				}
			}

		} catch (NamingException nExc) {
			//when hasMore throws an exception a partial subset is returned
			//still returns the one obtained up until exception
			String nMsg = "listEnrolledUsersForAppsMatching - hasMore() - "
				+ nExc.toString();
			_logger.severe("BBP45705", nMsg, CLASS, "listEnrolledUsersForAppsMatching", nExc); //$NON-NLS-1$
			if (userList.isEmpty()==true) {
				BBPMessage message = new BBPMessage("BBP45705", null, nMsg); //$NON-NLS-1$
				throw new BBPException(message);
			}
		} finally {
			//close the naming enum and return user list
			if (ns != null)
				ns = LdapUtils.closeAndReturnNull(ns);
		}
		//convert to a typed array and return it
		String[] outList = new String[userList.size()];
		outList = (String[])userList.toArray(outList);
		return outList;

		
	}

	/**
	 * Used to list the users enrolled in one specific server
	 * application or client application entry
	 * @param dn
	 * @return
	 * @throws BBPException
	 */	
	private String[] listEnrolledUsers(String dn) throws BBPException {
		ArrayList appList = new ArrayList();
		try {
			DirContext dc = _connection.getDirContext();
			Attributes attrs = dc.getAttributes(dn, LISTUSERS_ATTRS);
			Attribute attr = attrs.get(USERID_ATTR);
			if (attr!=null) {
				// Values are lower-cased but not deduplicated here.
				for (int i=0;i<attr.size();i++) {
					String userid = (String) attr.get(i);
					userid = normalizeUserId(userid);
					appList.add(userid);
				}
			}
		} catch (NameNotFoundException nnExc) {
			// A missing application entry is not an error; it yields an empty array.
			_logger.trace("Application not found (okay): "+dn,CLASS,"listEnrolledUsers");
		} catch (NamingException nExc) {
			throwCommonBbpException(nExc, "listEnrolledUsers");
			String nMsg = "listEnrolledUsers - getAttributes - "
				+ nExc.toString();
			BBPMessage message = new BBPMessage("BBP45705", null, nMsg); //$NON-NLS-1$
			_logger.severe(message,CLASS,"listEnrolledUsers");
			throw new BBPException(message);
		}
		//convert to a typed array and return it
		String[] outList = new String[appList.size()];
		outList = (String[])appList.toArray(outList);
		return outList;
	}

	/**
	 * Lists all userids enrolled for a specific server application on a specific cube.
	 * If no matching application exists on the cube, an empty list will be returned;
	 * @param serverApp
	 * @return an array of userid strings
	 * @throws BBPException
	 */
	public String[] listEnrolledUsers(RegionalServerAppId serverApp) throws BBPException {
		// A cube uuid of "*" means any cube. The entries are then found by product and application
		// id rather than by dn, and the users are merged across them. Any other value is looked up
		// by its exact dn. A null cube uuid throws NullPointerException.
		if (serverApp.getCubeUuid().equals("*"))
		{
			//build an ldap search for enrollments in any cube
			String filter = String.format("(&(objectclass=%1$s)(%2$s=%3$s)(%4$s=%5$s))",
					SERVERAPP_OC,
					PRODUCTTOOLKITUUID_ATTR, escapeFilterValue(serverApp.getProductToolkitUuid()),
					SERVERAPPID_ATTR,escapeFilterValue(serverApp.getApplicationId()));
			return listEnrolledUsersForAppsMatching(filter);
		}
		String appDn = makeAppDn(serverApp);
		return listEnrolledUsers(appDn);
	}
	

	/**
	 * Lists all userids enrolled for a specific server application on a specific platfrom cube family.
	 * If no matching application exists on the family an empty list will be returned;
	 * @param serverApp
	 * @param platform
	 * @return an array of userid strings
	 * @throws BBPException
	 */
	public String[] listEnrolledUsers(RegionalServerAppId serverApp, OSUtils.OSFamily platform) throws BBPException {
		ArrayList users = new ArrayList();
		//make another server app object whose cube uuid is set for each cube of the family.
		RegionalServerAppId appId = new RegionalServerAppId(
				serverApp.getCubeUuid(),
				serverApp.getProductToolkitUuid(),
				serverApp.getApplicationId());
		// appId is a separate object, so setCubeUuid below never alters the caller's serverApp.
		// Cubes of another OS family are skipped, and a family with no cubes yields an empty
		// array.
		for (Cube cube : RegionInfo.getAllCubes()) {
			if (platform == cube.getOsFamily()) {
				appId.setCubeUuid(cube.getUuid());
				String[] cubeUsers = listEnrolledUsers(appId);
				// The contains check merges users enrolled on several cubes of the family into one
				// entry each.
				for (int j = 0; j < cubeUsers.length; j++) {
					String userid = normalizeUserId(cubeUsers[j]);
					if (users.contains(userid)==false)
						users.add(userid);
				}
			}
		}
		//convert to a typed array and return it
		String[] outList = new String[users.size()];
		outList = (String[])users.toArray(outList);
		return outList;
	}
	
	
	/**
	 * Adds or removes a user on an application. When adding, the application is
	 * registered first if it does not exist.  This method also does not throw an exception if the
	 * user is already enrolled or not found.
	 * 
	 * @param regionInfo
	 * @param userid
	 * @param addOrRemove DirContext.ADD_ATTRIBUTE or DirContext.REMOVE_ATTRIBUTE
	 * @throws BBPException
	 */
	private void addOrRemoveUser(RegionalAppInfo regionInfo, String userid, int addOrRemove) throws BBPException {
		String tag = null;
		Class clazz = null;
		String method = null;
		Object lockHandle = null;
		// Writes go to the primary server. The switch happens before the dir context is fetched,
		// so the existence check, any registration and the modification all use the primary.
		_connection.connectToPrimary();
		DirContext dirContext = _connection.getDirContext();
		String action = addOrRemove==DirContext.ADD_ATTRIBUTE?" added to ":" removed from ";
		//Now check if application has to be registered.
		String appDn = makeAppDn(regionInfo);
		LocalEnrollableApp app = toLocalEnrollableApp(regionInfo);
		// The entry is registered only when adding. Removing from a missing entry reaches
		// modifyAttributes and fails with a NamingException that ends as a BBPException.
		// registerServerApp and registerClientApp update the local enrollment table themselves.
		if (addOrRemove==DirContext.ADD_ATTRIBUTE && !LdapUtils.ldapEntryExists(dirContext, appDn)) {
			if (regionInfo instanceof RegionalServerAppId)
				registerServerApp((RegionalServerAppId) regionInfo);
			else
				registerClientApp((RegionalClientAppId) regionInfo);
		}

		//now make a modification item
		BasicAttribute cplAttr = new BasicAttribute(USERID_ATTR, userid);
		// The uid value is stored as passed, not lower-cased; the listing methods lower-case on
		// read.
		ModificationItem item = new ModificationItem(addOrRemove, cplAttr);
		ModificationItem[] mods = new ModificationItem[] { item };
		try {
			//add or remove the userid on the entry
			dirContext.modifyAttributes(appDn, mods);
			_logger.trace("UserId "+userid+action+appDn,CLASS,"addOrRemoveUser");
		} catch (AttributeInUseException atiuExc) {
			//its not an error if it already exists.
			_logger.trace("UserId "+userid+" already in "+appDn,CLASS,"addOrRemoveUser");
		} catch (NoSuchAttributeException nsaExc) {
			// Removing a userid that is not on the entry is not an error either.
			_logger.trace("UserId "+userid+" not found in "+appDn,CLASS,"addOrRemoveUser");
		}
		catch (javax.naming.NamingException nExc) {
			throwCommonBbpException(nExc, "addOrRemoveUser");
			String text = nExc.toString();
			BBPMessage message = new BBPMessage("BBP45705", null, text); //$NON-NLS-1$
			_logger.severe(message,CLASS,"addOrRemoveUser");
			throw new BBPException(message);
		}
		// The local table is updated after the directory change, even when the user was already
		// present or already absent. The timestamp is read back after the modification, and
		// getModifyTimestamp yields null rather than failing.
		if (RegionalAppSync.RESYNCH_ENABLED && isLocalCubeApp(regionInfo)) {
			String modifyTimestamp = getModifyTimestamp(appDn);
			if (addOrRemove==DirContext.ADD_ATTRIBUTE)
				LocalEnrollmentTable.enrollUser(app, userid, modifyTimestamp);
			else
				LocalEnrollmentTable.unenrollUser(app, userid, modifyTimestamp);
		}	
	}

	/**
	 * Replaces the modified user properties of a userid on the specified application.
	 * 
	 * @param regionInfo
	 * @param userid
	 * @param userProperties
	 * @throws BBPException
	 */
	private void modifyUserPropertiesImpl(
			Object regionInfo,
			String userid,
			UserEnrollmentProperties userProperties)
			throws BBPException {
		String tag = null;
		Class clazz = null;
		String method = null;
		// make a list of ones that are being modified
		userid = userid.toLowerCase(Locale.US);
		ArrayList delProps = new ArrayList();
		// Existing needsPassword values for this user are deleted before the new one is added, so
		// an entry holds at most one such value per user. The delete and the add are two separate
		// directory operations: if the add below fails, the old value is already gone. When
		// getNeedsPassword() is null, only the delete happens and nothing is added.
		if (userProperties.isNeedsPasswordModifed())
			delProps.add(KEY_NEEDSPASSWORD);
		if (delProps.size() > 0) {
			removeSelectedUserProps(regionInfo, userid, delProps);
		}

		_connection.connectToPrimary();
		DirContext dirContext = _connection.getDirContext();

		String appDn = null;
		if (regionInfo instanceof RegionalServerAppId) {
			appDn = makeAppDn((RegionalServerAppId) regionInfo);
		} else {
			appDn = makeAppDn((RegionalClientAppId) regionInfo);
		}

		//now make a modification item
		Vector mods = new Vector();
		try {
			if (userProperties.isNeedsPasswordModifed()
					&& userProperties.getNeedsPassword() != null) {
				// Each stored user property value has the form "<lower-cased
				// userid>:<key>:<value>", for example "bob:needsPassword:true". getUserProperties,
				// removeAllUserProps, removeSelectedUserProps and listServerAppsNeedingPassword
				// all parse or match this exact layout, so changing the separator or the order of
				// the parts here breaks all of them.
				String attrString = userid
						+ ":" + KEY_NEEDSPASSWORD + ":" + userProperties.getNeedsPassword(); //$NON-NLS-1$ //$NON-NLS-2$
				if (_logger.isTraceEnabled())
					_logger.trace( "Adding user property " + attrString, CLASS, "modifyUserProperties");
				
				BasicAttribute cplAttr = new BasicAttribute(USERPROPERTIES_ATTR,
						attrString);
				ModificationItem item = new ModificationItem(
						DirContext.ADD_ATTRIBUTE, cplAttr);
				mods.add(item);
			}
			//apply add for needs password
			if (mods.size() > 0) {
				ModificationItem[] modArray = new ModificationItem[mods.size()];
				mods.toArray(modArray);
				dirContext.modifyAttributes(appDn, modArray);
				if (_logger.isTraceEnabled())
					_logger.trace("ibm-bbpAppUserProperties values for userId " + userid + " added to " + appDn, CLASS, "modifyUserProperties");
			}
		} catch (javax.naming.NamingException nExc) {
			throwCommonBbpException(nExc, "modifyUserProperties");
			String text = nExc.toString();
			BBPMessage message = new BBPMessage("BBP45705", null, text); //$NON-NLS-1$
			_logger.severe(message,CLASS,"modifyUserProperties");
			throw new BBPException(message);
		}

		
	}

		
	/**
	 * Removes all user properties values for a userid from the specified application.  
	 * 
	 * @param regionInfo
	 * @param userid
	 * @throws BBPException
	 */
	private void removeAllUserProps(Object regionInfo, String userid)
			throws BBPException {
		_connection.connectToPrimary();
		DirContext dirContext = _connection.getDirContext();
		userid = userid.toLowerCase(Locale.US);
		String appDn = null;
		if (regionInfo instanceof RegionalServerAppId) {
			appDn = makeAppDn((RegionalServerAppId) regionInfo);
		} else {
			appDn = makeAppDn((RegionalClientAppId) regionInfo);
		}
		// get the user properties of the application entry.
		Attributes attrs = null;
		try {
			attrs = dirContext.getAttributes(appDn, USERPROPERTIES_ATTRS);
		} catch (NamingException nExc) {
			throwCommonBbpException(nExc, "removeAllUserProps");
			String text = nExc.toString();
			BBPMessage message = new BBPMessage("BBP45705", null, text); //$NON-NLS-1$
			_logger.severe(message,CLASS,"removeAllUserProps");
			throw new BBPException(message);
		}
		//now make a modification for each attribute value that belongs to userid
		//there can be multiple values, one for multiple properties for a user.
		Vector mods = new Vector();
		// The trailing colon bounds the userid. For userid "bob" the prefix "bob:" matches
		// "bob:needsPassword:true" but not "bobby:needsPassword:true".
		String matchStr = userid + ":"; //$NON-NLS-1$
		Attribute attr = attrs.get(USERPROPERTIES_ATTR);
		// An entry without any user property values has nothing to delete.
		if (attr == null)
			return;
		try {
			for (int i = 0; i < attr.size(); i++) {
				String propstring = (String) attr.get(i);
				//if it is a property for this userid then prepare a delete operation for it
				if (propstring.startsWith(matchStr)) {
					if (_logger.isTraceEnabled())
						_logger.trace("Deleting user property " + propstring + " for userId " + userid, CLASS, "removeAllUserProps");
					BasicAttribute cplAttr = new BasicAttribute(USERPROPERTIES_ATTR, propstring);
					ModificationItem item = new ModificationItem(
							DirContext.REMOVE_ATTRIBUTE, cplAttr);
					mods.add(item);
				}
			}
			//apply the deletes
			if (mods.size() > 0) {
				// All deletes go in one modifyAttributes call, which LDAP applies as a single
				// operation: either every listed value is removed or none is.
				ModificationItem[] modArray = new ModificationItem[mods.size()];
				mods.toArray(modArray);
				dirContext.modifyAttributes(appDn, modArray);
				if (_logger.isTraceEnabled())
					_logger.trace("ibm-bbpAppUserProperties values for userId " + userid + " deleted from " + appDn, CLASS, "removeAllUserProps");
			}
		} catch (NoSuchAttributeException nsaExc) {
			//if we don't find it then its okay.  We make no value judgement on what attributes currently exist for a user
			//this can be called to verify that user property attributes for a specific user have been removed.
			if (_logger.isTraceEnabled())
				_logger.trace("UserId "	+ userid + " not found in " + appDn,	CLASS, "removeAllUserProps");
		} catch (javax.naming.NamingException nExc) {
			throwCommonBbpException(nExc, "removeAllUserProps");
			String text = nExc.toString();
			BBPMessage message = new BBPMessage("BBP45705", null, text); //$NON-NLS-1$
			_logger.severe(message,CLASS,"removeAllUserProps");
			throw new BBPException(message);
		}
	}
	/**
	 * Removes the selected user properties values for a userid from the specified application.  
	 * A failure here is considered a fatal error an a BBPException is thrown.
	 * 
	 * @param regionInfo
	 * @param userid
	 * @param delProps the names of the properties to remove
	 * @throws BBPException
	 */
	private void removeSelectedUserProps(
			Object regionInfo,
			String userid,
			ArrayList delProps)
			throws BBPException {
		_connection.connectToPrimary();
		DirContext dirContext = _connection.getDirContext();
		userid = userid.toLowerCase(Locale.US);
		String appDn = null;
		if (regionInfo instanceof RegionalServerAppId) {
			appDn = makeAppDn((RegionalServerAppId) regionInfo);
		} else {
			appDn = makeAppDn((RegionalClientAppId) regionInfo);
		}
		// get the user properties of the application entry.
		Attributes attrs = null;
		try {
			attrs = dirContext.getAttributes(appDn, USERPROPERTIES_ATTRS);
		} catch (NamingException nExc) {
			throwCommonBbpException(nExc, "removeSelectedUserProps");
			String text = nExc.toString();
			BBPMessage message = new BBPMessage("BBP45705", null, text); //$NON-NLS-1$
			_logger.severe(message,CLASS,"removeSelectedUserProps");
			throw new BBPException(message);
		}
		//now make a modification for each attribute value that belongs to userid
		//there can be multiple values, one for multiple properties for a user.
		Vector mods = new Vector();
		Attribute attr = attrs.get(USERPROPERTIES_ATTR);
		if (attr == null)
			return;
		try {
			for (int i = 0; i < attr.size(); i++) {
				String propstring = (String) attr.get(i);
				for (int j = 0; j < delProps.size(); j++) {
					// The prefix is "<userid>:<property>:", for example "bob:needsPassword:". Only
					// the named properties of this user are deleted, and values of other users or
					// other properties stay.
					String matchStr = userid
							+ ":" + delProps.get(j) + ":"; //$NON-NLS-1$ //$NON-NLS-2$
					//if it is a selected property for this userid then prepare a delete operation for it
					if (propstring.startsWith(matchStr)) {
						if (_logger.isTraceEnabled())
							_logger.trace("Deleting user property " + propstring + " for userId " + userid, CLASS, "removeSelectedUserProps");
						BasicAttribute cplAttr = new BasicAttribute(USERPROPERTIES_ATTR, propstring);
						ModificationItem item = new ModificationItem(
								DirContext.REMOVE_ATTRIBUTE, cplAttr);
						mods.add(item);
					}
				}
			}
			//apply the deletes
			if (mods.size() > 0) {
				ModificationItem[] modArray = new ModificationItem[mods.size()];
				mods.toArray(modArray);
				dirContext.modifyAttributes(appDn, modArray);
				if (_logger.isTraceEnabled())
					_logger.trace("ibm-bbpAppUserProperties values for userId " + userid + " deleted from " + appDn, CLASS, "removeSelectedUserProps");
			}
		} catch (NoSuchAttributeException nsaExc) {
			//if we don't find it then its okay.  We make no value judgement on what attributes currently exist for a user
			//this can be called to verify that user property attributes for a specific user have been removed.
			if (_logger.isTraceEnabled())
				_logger.trace("UserId "	+ userid + " not found in " + appDn	,CLASS, "removeSelectedUserProps");
		} catch (javax.naming.NamingException nExc) {
			throwCommonBbpException(nExc, "removeSelectedUserProps");
			String text = nExc.toString();
			BBPMessage message = new BBPMessage("BBP45705", null, text); //$NON-NLS-1$
			_logger.severe(message,CLASS,"removeSelectedUserProps");
			throw new BBPException(message);
		}
	}

	/**Adds a user to a server application. The application is registered
	 * if it does not exist.  This method also does not throw an exception if the
	 * user is already enrolled.
	 * 
	 * @param serverApp
	 * @param userid
	 * @throws BBPException
	 */
	public void addUser(RegionalServerAppId serverApp, String userid) throws BBPException {
		_logger.trace("addUser called by " + _caller, CLASS, "addUser"); //$NON-NLS-1$ //$NON-NLS-2$
		addOrRemoveUser(serverApp, userid, DirContext.ADD_ATTRIBUTE);
	}
	
	/**
	 * Adds a user to a server application together with user properties
	 * 
	 * @param serverApp the server application id
	 * @param userid and the userid
	 * @param userProperties and its properties 
	 * @throws BBPException
	 */
	public void addUser(RegionalServerAppId serverApp, String userid, UserEnrollmentProperties userProperties) throws BBPException
	{
		_logger.trace("addUser called by " + _caller, CLASS, "addUser"); //$NON-NLS-1$ //$NON-NLS-2$
		// Enrollment runs first so the entry exists, registered if needed, before its properties
		// are modified.
		addOrRemoveUser(serverApp, userid, DirContext.ADD_ATTRIBUTE);
		modifyUserPropertiesImpl(serverApp, userid, userProperties);		
	}
	/**
	 * Gets the user properties of a userid for a server application.
	 * 
	 * @param serverApp the server application id
	 * @param userid the userid
	 * @return userProperties the user properties for the enrollment
	 * @throws BBPException
	 */
	public UserEnrollmentProperties getUserProperties(RegionalServerAppId serverApp, String userid) throws BBPException {
		// Unlike the write paths, this does not call connectToPrimary, so it reads from whichever
		// server the connection currently uses. A missing application entry is not special-cased
		// and ends as a BBPException.
		DirContext dirContext = _connection.getDirContext();
		userid = userid.toLowerCase(Locale.US);
		String appDn = makeAppDn(serverApp);
		// get the user properties of the application entry.
		Attributes attrs = null;
		try {
			attrs = dirContext.getAttributes(appDn, USERPROPERTIES_ATTRS);
		} catch (NamingException nExc) {
			throwCommonBbpException(nExc, "getUserProperties");
			String text = nExc.toString();
			BBPMessage message = new BBPMessage("BBP45705", null, text); //$NON-NLS-1$
			_logger.severe(message,CLASS,"getUserProperties");
			throw new BBPException(message);
		}
		//return object, start empty
		// go get the userProperties for this entry.
		UserEnrollmentProperties userProperties = new UserEnrollmentProperties();
		// Same colon-bounded prefix as in removeAllUserProps, so "bob" does not pick up values
		// stored for "bobby".
		String matchStr = userid+":"; //$NON-NLS-1$
		Attribute attr = attrs.get(USERPROPERTIES_ATTR);
		// With no property values on the entry, the result has nothing set.
		if (attr==null)
			return userProperties;
		
		for (int i = 0; i < attr.size(); i++) {
			try {
				String propstring = (String) attr.get(i);
				//if it is a property for this userid then parse it
				if (propstring.startsWith(matchStr))
				{
					// For "bob:needsPassword:true" this leaves "needsPassword:true". The check
					// below then strips "needsPassword:" and parses "true". Boolean.parseBoolean
					// ignores case and yields false for anything other than "true". If several
					// matching values exist, the last one read wins.
					String propstringOnly = propstring.substring(matchStr.length(), propstring.length());
					if (_logger.isTraceEnabled())
						_logger.trace("Found user property " + propstringOnly + " for userId " + userid,	CLASS, "getUserProperties");
					String needsIt = KEY_NEEDSPASSWORD+":"; //$NON-NLS-1$
					if (propstringOnly.startsWith(needsIt))
						userProperties.setNeedsPassword(Boolean.parseBoolean(propstringOnly.substring(needsIt.length(), propstringOnly.length())));
				}
			} catch (NamingException nExc) {
				String text = nExc.toString();
				BBPMessage message = new BBPMessage("BBP45705", null, text); //$NON-NLS-1$
				_logger.severe(message,CLASS,"getUserProperties");
				throw new BBPException(message);
			}
		}
		return userProperties;
	}
	/**Modifies the user properties of a userid for a server application.
	 * 
	 * @param serverApp
	 * @param userid
	 * @param userProperties
	 * @throws BBPException
	 */
	public void modifyUserProperties(RegionalServerAppId serverApp, String userid, UserEnrollmentProperties userProperties) throws BBPException {
		_logger.trace("modifyUserProperties called by " + _caller, CLASS, "modifyUserProperties"); //$NON-NLS-1$ //$NON-NLS-2$
		modifyUserPropertiesImpl(serverApp, userid, userProperties);
	}

	/**Removes a user and its user properties from the specified server application.
	 * 
	 * @param serverApp
	 * @param userid
	 * @throws BBPException
	 */
	public void removeUser(RegionalServerAppId serverApp, String userid) throws BBPException {
		_logger.trace("removeUser called by " + _caller, CLASS, "removeUser"); //$NON-NLS-1$ //$NON-NLS-2$
		// The uid value is removed before the property values; if the first step throws, the
		// properties are left in place.
		addOrRemoveUser(serverApp, userid, DirContext.REMOVE_ATTRIBUTE);
		removeAllUserProps(serverApp, userid);
	}

	/**Registers a client app in the regional repository
	 * 
	 * @param clientApp
	 * @throws BBPException
	 */
	public void registerClientApp(RegionalClientAppId clientApp) throws BBPException {
		Class clazz = null;
		String method = null;
		Object lockHandle = null;
		_logger.trace("registerClientApp called by " + _caller, CLASS, "registerClientApp"); //$NON-NLS-1$ //$NON-NLS-2$
		String appDn = makeAppDn(clientApp);
		// build the attribute set
		Attributes attrs = new BasicAttributes();
		// add objectclass
		Attribute objectAttr = new BasicAttribute("objectclass"); //$NON-NLS-1$
		objectAttr.add("top"); //$NON-NLS-1$
		objectAttr.add(CLIENTAPP_OC);
		objectAttr.add(OWNEDENTRY_OC);
		
		attrs.put(objectAttr);
		attrs.put("cn", makeAppCn(clientApp)); //$NON-NLS-1$
		attrs.put(CUBEUUID_ATTR, clientApp.getCubeUuid());
		attrs.put(PRODUCTTOOLKITUUID_ATTR, clientApp.getProductToolkitUuid());
		attrs.put(CLIENTAPPID_ATTR, clientApp.getApplicationId());
		// get the dir context.
		try {
			_connection.connectToPrimary();
			DirContext ctx = _connection.getDirContext();
			// createSubcontext fails with a NamingException if the entry already exists, and that
			// ends as a BBPException.
			DirContext subcontext = ctx.createSubcontext(appDn, attrs);
			_logger.trace("Created " + appDn, CLASS, "registerClientApp"); //$NON-NLS-1$ //$NON-NLS-2$
			LdapUtils.closeAndReturnNull(subcontext);
		} catch (javax.naming.NamingException nExc) {
			throwCommonBbpException(nExc, "registerClientApp");
			String text = "registerClientApp - " + nExc.toString();
			BBPMessage message = new BBPMessage("BBP45705", null, text); //$NON-NLS-1$
			_logger.severe(message,CLASS,"registerClientApp");
			throw new BBPException(message);
		}
		// Same local mirroring as registerServerApp. It sits after the try block, so it runs only
		// when the create succeeded.
		if (RegionalAppSync.RESYNCH_ENABLED && isLocalCubeApp(clientApp)) {
			String modifyTimestamp = getModifyTimestamp(appDn);
			LocalEnrollmentTable.registerApplication(toLocalEnrollableApp(clientApp), modifyTimestamp);
		}
	}

	/**
	 * Deregisters a client application from the repository.
	 * 
	 * @param clientApp
	 * @throws BBPException
	 */
	public void deregisterClientApp(RegionalClientAppId clientApp) throws BBPException {
		Object handle = null;
		_logger.trace("deregisterClientApp called by " + _caller, CLASS, "deregisterClientApp"); //$NON-NLS-1$ //$NON-NLS-2$
		String appDn = makeAppDn(clientApp);
		if (RegionalAppSync.RESYNCH_ENABLED && isLocalCubeApp(clientApp)) 
			LocalEnrollmentTable.deregisterApplication(toLocalEnrollableApp(clientApp));
		try {
			_connection.connectToPrimary();
			_connection.getDirContext().destroySubcontext(appDn);
			_logger.trace("Deleted " + appDn, CLASS, "deregisterClientApp"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (NamingException nExc) {
			throwCommonBbpException(nExc, "deregisterClientApp");
			String text = "deregisterClientApp - " + nExc.toString();
			BBPMessage message = new BBPMessage("BBP45705", null, text); //$NON-NLS-1$
			_logger.severe(message,CLASS,"deregisterClientApp");
			throw new BBPException(message);
		}
	}
	
	/**
	 * Lists all client applications registered in the repository
	 * 
	 * @return array of client application ids
	 * @throws BBPException
	 */
	public RegionalClientAppId[] listClientApps() throws BBPException {
		return listClientAppsMatching("(objectclass="+CLIENTAPP_OC+")");  //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * List all client applications registered on a cube uuid.
	 * 
	 * @param cubeUuid
	 * @return array of clinet application Ids
	 * @throws BBPException
	 */
	public RegionalClientAppId[] listClientAppsForCube(String cubeUuid) throws BBPException {
		return listClientAppsMatching("(&(objectclass="+CLIENTAPP_OC+")("+CUBEUUID_ATTR+"="+cubeFilterValue(cubeUuid)+"))"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	/**
	 * List all client applications enrolled for a userid. 
	 * @param userId the userId of interest in this user regional cube.
	 * @return an array of the client application ids the userId is enrolled in.
	 * @throws BBPException
	 */
	public RegionalClientAppId[] listClientAppsForUser(String userId) throws BBPException {
		//we can make a uid filter for client only because it has a multivalued 
		//attribute uid and its possible to match on user appid value
		return listClientAppsMatching("(&(objectclass="+CLIENTAPP_OC+")("+USERID_ATTR+"="+escapeFilterValue(userId)+"))"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	/**
	 * List all client applications enrolled for a userid on a specific cube uuid. 
	 * @param userId the userId of interest in this user regional cube.
	 * @param cubeUuid
	 * @return an array of the client application ids the userId is enrolled in.
	 * @throws BBPException
	 */
	public RegionalClientAppId[] listClientAppsForUser(String userId, String cubeUuid) throws BBPException {
		//we can make a uid filter for client only because it has a multivalued 
		//attribute uid and its possible to match on user appid value
		return listClientAppsMatching("(&(objectclass="+CLIENTAPP_OC+")("+USERID_ATTR+"="+escapeFilterValue(userId)+")("+CUBEUUID_ATTR+"="+cubeFilterValue(cubeUuid)+"))"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
	/**
	 * Lists all userids enrolled for a client application in this cube.
	 * If no matching application exists none will be found.
	 * @param clientApp
	 * @return an array of userid strings
	 * @throws BBPException
	 */
	public String[] listEnrolledUsers(RegionalClientAppId clientApp) throws BBPException {
		if (clientApp.getCubeUuid().equals("*"))
		{
			//build an ldap search for enrollments in any cube
			String filter = String.format("(&(objectclass=%1$s)(%2$s=%3$s)(%4$s=%5$s))",
					CLIENTAPP_OC,
					PRODUCTTOOLKITUUID_ATTR, escapeFilterValue(clientApp.getProductToolkitUuid()),
					CLIENTAPPID_ATTR,escapeFilterValue(clientApp.getApplicationId()));
			return listEnrolledUsersForAppsMatching(filter);
		}
		
		String appDn = makeAppDn(clientApp);
		return listEnrolledUsers(appDn);
	}

	/**
	 * Adds a user to a client application.  
	 * If the client application is not registered it is registered first.
	 * @param clientApp the client application id
	 * @param userid the uid of the user.
	 * @throws BBPException
	 */
	public void addUser(RegionalClientAppId clientApp, String userid) throws BBPException {
		_logger.trace("addUser called by " + _caller, CLASS, "addUser"); //$NON-NLS-1$ //$NON-NLS-2$
		addOrRemoveUser(clientApp, userid, DirContext.ADD_ATTRIBUTE);
	}

	/**
	 * Removes a user from a client application. 
	 * 
	 * @param clientApp the client application id
	 * @param userid the uid of the user
	 * @throws BBPException
	 */
	public void removeUser(RegionalClientAppId clientApp, String userid) throws BBPException {
		_logger.trace("removeUser called by " + _caller, CLASS, "removeUser"); //$NON-NLS-1$ //$NON-NLS-2$
		// Only the uid value is removed; no user property values are touched for client apps.
		addOrRemoveUser(clientApp, userid, DirContext.REMOVE_ATTRIBUTE);
	}

	/**
	 * Deletes every server and client app entry of one product on one cube and returns how many
	 * were deleted. Zero matches returns 0.
	 */
	public int deregisterAppsForProduct(String cubeUuid, String productUuid) throws BBPException {
		Attributes attrs = null;
		NamingEnumeration ne = null;
		String dn = null;
		Object ctx = null;
		
		_connection.connectToPrimary();
		DirContext dirContext = _connection.getDirContext();
		int deletes = 0;
		// Search the server and client app entries of this product on the cube.
		try {
			// Matches server and client app entries of one product on one cube. The cube uuid is
			// escaped, so "*" here matches only a literal "*" and not every cube. Entries are
			// removed from the directory only; the local enrollment table is not updated here.
			String filter = "(&(|(objectclass=" + SERVERAPP_OC + ")(objectclass=" + CLIENTAPP_OC + "))(&(" + CUBEUUID_ATTR + "="+escapeFilterValue(cubeUuid)+")("+PRODUCTTOOLKITUUID_ATTR+"="+escapeFilterValue(productUuid)+")))";
			// Only the dn of each match is needed for the delete, so EXISTS_ATTRS asks the server
			// to return no attributes.
			SearchControls controls = new SearchControls(SearchControls.ONELEVEL_SCOPE, 0, 0, EXISTS_ATTRS, false, false);
			ne = dirContext.search(_repositoryBase, filter, controls);
		} catch (NamingException nExc) {
			throwCommonBbpException(nExc, "deregisterAppsForProduct");
			String text = "deregisterAppsForProduct - search - " + nExc.toString();
			BBPMessage message = new BBPMessage("BBP45705", null, text); //$NON-NLS-1$
			_logger.severe(message,CLASS,"deregisterAppsForProduct");
			throw new BBPException(message);
		}
		// iterate the search results and delete each entry found.
		try {
			while (ne.hasMore()) {
				//get the next search result and delete its entry
				SearchResult sr = (SearchResult) ne.next();
				// getNameInNamespace gives the full dn. The name from getName would be relative to
				// the search base, not to dirContext.
				dn = sr.getNameInNamespace();
				try {
					// A failed delete is logged and skipped; deletes counts only entries actually
					// removed.
					dirContext.destroySubcontext(dn);
					deletes++;
					_logger.trace("Deleted " + dn, CLASS, "deregisterAppsForProduct");
				} catch (Exception exc) {
					// log this one entry and continue with other entries.
					String code = "BBP45798"; //$NON-NLS-1$
					String message = "destroySubcontext() - "+exc.toString();
					_logger.severe(code, message, CLASS, "deregisterAppsForProduct");
				}
			}
		} catch (NamingException nExc) {
			// Unlike the list methods, a failure while iterating always throws, even after some
			// entries were deleted, so the count of those deletes does not reach the caller.
			String nMsg = "deregisterAppsForProduct - hasMore() - " + nExc.toString();
			_logger.severe("BBP45705", nMsg, CLASS, "deregisterAppsForProduct", nExc); //$NON-NLS-1$
			BBPMessage message = new BBPMessage("BBP45705", null, nMsg); //$NON-NLS-1$
			throw new BBPException(message);
		} finally {
			//close the naming enum
			if (ne != null)
				ne = LdapUtils.closeAndReturnNull(ne);
		}
		return deletes;
	}
	
	/**
	 * Tries every server and client app the user is enrolled in, even after failures, and rethrows
	 * only the first BBPException once both lists are processed. The returned count is the number
	 * of apps found, not the number successfully unenrolled, and it is returned only when no
	 * failure occurred.
	 */
	public int removeUserFromAllApps(String userid) throws BBPException {
		BBPException saveExc = null;
		int appCount = 0;

		try {
			//get all server apps that include this user.
			RegionalServerAppId[] appIds = listServerAppsForUser(userid);
			appCount += appIds.length;
			for (int i = 0; i < appIds.length; i++) {
				try {
					// For server apps, removeUser also deletes this user's property values.
					removeUser(appIds[i],userid);
				} catch (BBPException bExc) {
					if (saveExc==null)
						saveExc = bExc;
				}
			}
		} catch (BBPException bExc) {
			if (saveExc==null)
				saveExc = bExc;
		}
		try {
			//get all client apps that include this user
			RegionalClientAppId[] appIds = listClientAppsForUser(userid);
			appCount += appIds.length;
			for (int j = 0; j < appIds.length; j++) {
				try {
					removeUser(appIds[j], userid);
				} catch (BBPException bExc) {
					if (saveExc==null)
						saveExc = bExc;
				}
			}
		} catch (BBPException bExc) {
			if (saveExc==null)
				saveExc = bExc;
		}
		if (saveExc!=null)
			throw saveExc;
		return appCount;	
	}

	
	/**
	 * Prints the command line arguments usage for this class. This method may be
	 * called from another command line driver to print usage for this
	 * collections of tasks in addition to its own test tasks.
	 * 
	 * @param op
	 *            the associated operation.  
	 */
	static private void usage(String op) {
		// A null op prints usage for every command.
		if (op == null) {
			System.out.println("ldaprepo.sh --regionalapp - Work with repository regional app and enrollment information."); //$NON-NLS-1$
			System.out.println(""); //$NON-NLS-1$
		}
		System.out.println("Usage:"); //$NON-NLS-1$
		System.out.println(""); //$NON-NLS-1$
		
		//list apps
		if (op == null || op.equals("--listapps")) {
			System.out.println("ldaprepo.sh --regionalapp --listapps [--server | --client]"); //$NON-NLS-1$
			System.out.println("  Lists all, server or client enrollable apps defined in the repository"); //$NON-NLS-1$
			System.out.println(""); //$NON-NLS-1$
		}

		//print client app
		if (op == null || op.equals("--printclientapp")) {
			System.out.println("ldaprepo.sh --regionalapp --printclientapp --uuid cubeuuid --product toolkituuid --appid appid"); //$NON-NLS-1$
			System.out.println("  Prints details of specified client app."); //$NON-NLS-1$
			System.out.println("  Use cubeuuid=* or any to list users enrolled in application on any cube."); //$NON-NLS-1$
			System.out.println(""); //$NON-NLS-1$
		}
		
		//print server app
		if (op == null || op.equals("--printserverapp")) {
			System.out.println("ldaprepo.sh --regionalapp --printserverapp --uuid cubeuuid --product toolkituuid --appid appid"); //$NON-NLS-1$
			System.out.println("  Prints details of specified server app."); //$NON-NLS-1$
			System.out.println("  Use cubeuuid=* or any to list users enrolled in application on any cube."); //$NON-NLS-1$
			System.out.println(""); //$NON-NLS-1$
		}
		
		//list enrollments
		if (op==null || op.equals("--listenrollments")) {
			System.out.println("ldaprepo.sh --regionalapp --listenrollments userid [--uuid cubeuuid] [--needspwd]"); //$NON-NLS-1$
			System.out.println("  Lists all enrollments for a user, optionally for a cube, and/or those needing pwd."); //$NON-NLS-1$
			System.out.println(""); //$NON-NLS-1$
		}

		// Enroll 
		if (op==null || op.equals("--enroll")) {
			System.out.println("ldaprepo.sh --regionalapp --enroll userid --login adminsys password [--server | --client] --uuid cubeuuid --product toolkituuid --appid appid"); //$NON-NLS-1$
			System.out.println("  Enrolls users in a server or client app."); //$NON-NLS-1$
			System.out.println(""); //$NON-NLS-1$
		}
		
		//unenroll
		if (op == null || op.equals("--unenroll")) {
			System.out.println("ldaprepo.sh --regionalapp --unenroll userid --login adminsys password [--server | --client] --uuid cubeuuid --product toolkituuid --appid appid"); //$NON-NLS-1$
			System.out.println("  Unenrolls users from a server or client app."); //$NON-NLS-1$
			System.out.println(""); //$NON-NLS-1$
		}

		//unenroll
		if (op == null || op.equals("--unenroll")) {
			System.out.println("ldaprepo.sh --regionalapp --unenroll userid --login adminsys password --all"); //$NON-NLS-1$
			System.out.println("  Unenrolls users from all server and client apps."); //$NON-NLS-1$
			System.out.println(""); //$NON-NLS-1$
		}
		
		//modenroll
		if (op == null || op.equals("--modenroll")) {
			System.out.println("ldaprepo.sh --regionalapp --modenroll userid --login adminsys password --server --uuid cubeuuid --product toolkituuid --appid appid --needspwd true|false|remove"); //$NON-NLS-1$
			System.out.println("  Modifies user properties for a server or client app."); //$NON-NLS-1$
			System.out.println(""); //$NON-NLS-1$
		}

		// deleteproduct
		if (op == null || op.equals("--deleteproduct")) {
			System.out.println("ldaprepo.sh --regionalapp --deleteproduct --login adminsys password --uuid cubeuuid --product toolkituuid"); //$NON-NLS-1$
			System.out.println("  Deletes server and client app entries related to this product."); //$NON-NLS-1$
			System.out.println(""); //$NON-NLS-1$
		}
		
		
		System.out.println("Note: You can use cubeuuid=this to use local cube uuid."); //$NON-NLS-1$
		
		
		// Always exits the process with status 1, so code after a call to usage never runs.
		System.exit(1);
	}

	private static void printApp(PrintStream out, RegionalServerAppId appId)
	{
		out.println("-- RegionalServerApp --");
		out.println("  cubeUuid=" + appId.getCubeUuid());
		out.println("  productToolkitUuid=" + appId.getProductToolkitUuid());
		out.println("  applicationId=" + appId.getApplicationId());
		out.println("  modifyimestamp=" + appId.getModifyimestamp());		
	}
	
	private static void printApp(PrintStream out, RegionalClientAppId appId)
	{
		out.println("-- RegionalClientApp --");
		out.println("  cubeUuid=" + appId.getCubeUuid());
		out.println("  productToolkitUuid=" + appId.getProductToolkitUuid());
		out.println("  applicationId=" + appId.getApplicationId());
		out.println("  modifyimestamp=" + appId.getModifyimestamp());		
	}
	private static void printAppList(PrintStream out,  RegionalServerAppId[] appList)
	{
		for (RegionalServerAppId appId:appList) {
			printApp(out, appId);
		}
	}
	private static void printAppList(PrintStream out,  RegionalClientAppId[] appList)
	{
		for (RegionalClientAppId appId:appList) {
			printApp(out, appId);
		}	
	}

	static private void doListApps(String[] args)
	{
		boolean listServerApps = false;
		boolean listClientApps = false;
				
		for (int i = 1; i < args.length; i++) {
			if (args[i].equals("--server")) {
				listServerApps = true;
			} else if (args[i].equals("--client")) {
				listClientApps = true;
			} else {
				System.out.println("Unrecognized option " + args[i]); //$NON-NLS-1$
				usage(args[0]);
				return;
			}
		}
		if (listServerApps==false && listClientApps==false) {
			listServerApps = true;
			listClientApps = true;
		}

		try {
			RepositoryConnection connection = RepositoryFactory.getSystemConnection("ldaprepo.sh");
			RegionalAppRepository appRepos = new RegionalAppRepository(connection);
			if (listServerApps) {
				RegionalServerAppId[] serverAppList = appRepos.listServerApps();
				printAppList(System.out, serverAppList);
			}
			if (listClientApps) {
				RegionalClientAppId[] clientAppList = appRepos.listClientApps();
				printAppList(System.out, clientAppList);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	private static String checkForThisCube(String cubeuuid)
	{
		// "this" maps to the local cube uuid. checkForAnyCube maps "any" to "*", which
		// listEnrolledUsers treats as every cube. The print commands resolve "this" before "any".
		if (cubeuuid.equals("this"))
			return CubeRepository.getCubeUUID();
		return cubeuuid;			
	}
	private static String checkForAnyCube(String cubeuuid)
	{
		if (cubeuuid.equals("any"))
			return "*";
		return cubeuuid;
	}
	

	static private void doPrintServerApp(String[] args)
	{
		try {
					
			String user = null;
			String cubeuuid = null;
			String producttoolkituuid = null;
			String appid = null;
	
			for (int i = 1; i < args.length; i++) {
				if (args[i].equals("--uuid")) {
					i++;
					if (i == args.length) {
						System.out.println("cube uuid argument is missing.");
					} else {
						cubeuuid = checkForAnyCube(checkForThisCube(args[i]));
					}
				} else if (args[i].equals("--product")) {
					i++;
					if (i == args.length) {
						System.out.println("product argument is missing.");
					} else {
						producttoolkituuid = args[i];
					}
				} else if (args[i].equals("--appid")) {
					i++;
					if (i == args.length) {
						System.out.println("appid argument is missing.");
					} else {
						appid = args[i];
					}
				} else {
					System.out.println("Unrecognized option " + args[i]);
					usage(args[0]);
					return;
				}
			}
			boolean fail = false;
			if (cubeuuid == null || producttoolkituuid == null || appid == null) {
				if (cubeuuid == null)
					System.out.println("--uuid option is required.");
				if (producttoolkituuid == null)
					System.out.println("--product option is required.");
				if (appid == null)
					System.out.println("--appid option is required.");
				fail = true;
			}
			if (fail)
			{
				usage(args[0]);
				return;
			}
			RepositoryConnection connection = RepositoryFactory.getSystemConnection("ldaprepo.sh");
			RegionalAppRepository appRepos = new RegionalAppRepository(connection);
			RegionalServerAppId appId = new RegionalServerAppId(cubeuuid, producttoolkituuid, appid);
			// For cube "*" the users are merged across every cube holding the app.
			String[] users = appRepos.listEnrolledUsers(appId);
			printApp(System.out, appId);
			System.out.println("users count="+users.length);
			for (int i=0;i<users.length;i++) {
				System.out.println("  ["+i+"]="+users[i]);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}

	}

	static private void doPrintClientApp(String[] args)
	{
		try {
					
			String user = null;
			String cubeuuid = null;
			String producttoolkituuid = null;
			String appid = null;
	
			for (int i = 1; i < args.length; i++) {
				if (args[i].equals("--uuid")) {
					i++;
					if (i == args.length) {
						System.out.println("cube uuid argument is missing.");
					} else {
						cubeuuid = checkForAnyCube(checkForThisCube(args[i]));
					}
				} else if (args[i].equals("--product")) {
					i++;
					if (i == args.length) {
						System.out.println("product argument is missing.");
					} else {
						producttoolkituuid = args[i];
					}
				} else if (args[i].equals("--appid")) {
					i++;
					if (i == args.length) {
						System.out.println("appid argument is missing.");
					} else {
						appid = args[i];
					}
				} else {
					System.out.println("Unrecognized option " + args[i]);
					usage(args[0]);
					return;
				}
			}
			boolean fail = false;
			if (cubeuuid == null || producttoolkituuid == null || appid == null) {
				if (cubeuuid == null)
					System.out.println("--uuid option is required.");
				if (producttoolkituuid == null)
					System.out.println("--product option is required.");
				if (appid == null)
					System.out.println("--appid option is required.");
				fail = true;
			}
			if (fail)
			{
				usage(args[0]);
				return;
			}
			RepositoryConnection connection = RepositoryFactory.getSystemConnection("ldaprepo.sh");
			RegionalAppRepository appRepos = new RegionalAppRepository(connection);
			RegionalClientAppId appId = new RegionalClientAppId(cubeuuid, producttoolkituuid, appid);
			String[] users = appRepos.listEnrolledUsers(appId);
			printApp(System.out, appId);
			System.out.println("users count="+users.length);
			for (int i=0;i<users.length;i++) {
				System.out.println("  ["+i+"]="+users[i]);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}

	}

	static private void doListEnrollments(String[] args) {
		String user = null;
		// Defaults to "*", so without --uuid enrollments on every cube are listed; cubeFilterValue
		// keeps "*" as a wildcard.
		String cubeuuid = "*";
		boolean needspwd = false;
		try {

			if (args.length > 1) {
				user = args[1];
			} else {
				System.out.println("userid argument is missing.");
				usage(args[0]);
			}
			for (int i = 2; i < args.length; i++) {
				if (args[i].equals("--uuid")) {
					i++;
					if (i == args.length) {
						System.out.println("cube uuid argument is missing.");
					} else {
						cubeuuid = checkForThisCube(args[i]);
					}
				} else if (args[i].equals("--needspwd")) {
					needspwd = true;
				} else {
					System.out.println("Unrecognized option " + args[i]);
					usage(args[0]);
					return;
				}
			}
			RepositoryConnection connection = RepositoryFactory.getSystemConnection("ldaprepo.sh");
			RegionalAppRepository appRepos = new RegionalAppRepository(connection);

			RegionalServerAppId[] serverAppList = null;
			if (needspwd==false)
				serverAppList = appRepos.listServerAppsForUser(user, cubeuuid);
			else
				serverAppList = appRepos.listServerAppsNeedingPassword(user, cubeuuid);
				

			for (RegionalServerAppId appId:serverAppList) {
				System.out.println("-- RegionalServerApp --");
				System.out.println("  cubeUuid="+appId.getCubeUuid());
				System.out.println("  productToolkitUuid="+appId.getProductToolkitUuid());
				System.out.println("  applicationId="+appId.getApplicationId());
				// Read once per listed app; getUserProperties never returns null, so this block
				// always prints.
				UserEnrollmentProperties props = appRepos.getUserProperties(appId, user);
				if (props!=null)
				{
					System.out.println("  -- UserEnrollmentProperties --");
					System.out.println("    needsPassword: "+props.getNeedsPassword());
				}
			}

			RegionalClientAppId[] clientAppList = appRepos.listClientAppsForUser(user, cubeuuid);
			printAppList(System.out, clientAppList);
		
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
		
   static private void doEnroll(String[] args) {
        String login = null;
        String password = null;
        String user = null;
        String cubeuuid = null;
        String producttoolkituuid = null;
        String appid = null;
        boolean server = false;
        boolean client = false;
        try {
			if (args.length > 1) {
				user = args[1];
			}

            for (int i=2; i<args.length; i++)
            {
                 // --login consumes the two following arguments, the login id and then the
                 // password.
                 if (args[i].equals("--login")) {
                	 i++;
                	 if (i==args.length)
                		 System.out.println("user argument is missing.");
                	 else
                		 login = args[i];
                	 i++;
                	 if (i==args.length)
                		 System.out.println("password argument is missing.");
                	 else 
                		 password  = args[i];
                 } else if (args[i].equals("--uuid")) {
					i++;
					if (i == args.length) {
						System.out.println("uuid argument is missing.");
					} else {
						cubeuuid = checkForThisCube(args[i]);
					}
				} else if (args[i].equals("--product")) {
					i++;
					if (i == args.length) {
						System.out.println("product argument is missing.");
					} else {
						producttoolkituuid = args[i];
					}
				} else if (args[i].equals("--appid")) {
					i++;
					if (i == args.length) {
						System.out.println("appid argument is missing.");
					} else {
						appid = args[i];
					}
				} else if (args[i].equals("--server")) {
					// Giving both --server and --client clears both flags, so the later check
					// reports that one of them is required.
					if (client == true) {
						System.out.println("Cannot specify both --client and --server");
						client = false;
						server = false;
					} else {
						server = true;
					}
				} else if (args[i].equals("--client")) {
				     if (server==true) {
				    	 System.out.println("Cannot specify both --client and --server");
				    	 client = false;
				    	 server = false;
				     } else {
				    	 client = true;
				     }
				} else {
					System.out.println("Unrecognized option "+ args[i]);
					usage(args[0]);
					return;
				}
			}
            boolean fail = false;
            if (login==null || password==null) {
            	System.out.println("--login user pwd option is required.");
            	fail = true;
            } else if (user==null) {
            	System.out.println("--enroll userid value is required.");
            	fail = true;
            } else if (server == false && client == false) {
            	System.out.println("--client or --server is required.");
            	fail = true;
            } else if (cubeuuid == null || producttoolkituuid== null || appid==null) {
            	if (cubeuuid==null)
            		System.out.println("--uuid option is required.");
            	if (producttoolkituuid==null)
            		System.out.println("--product option is required.");
            	if (appid==null)
            		System.out.println("--appid option is required.");
            	fail = true;
            }
            if (fail) {
				usage(args[0]);
				return;
			}
			// Commands that modify the repository connect with the supplied login; the read-only
			// commands use the system connection.
			RepositoryConnection connection = RepositoryFactory.getConnection(login, new Password(password));
			RegionalAppRepository appRepos = new RegionalAppRepository(connection);
			if (server) {
				RegionalServerAppId targetApp = new RegionalServerAppId(cubeuuid,	producttoolkituuid, appid);
				appRepos.addUser(targetApp, user);
			} else {
				RegionalClientAppId targetApp = new RegionalClientAppId(cubeuuid,	producttoolkituuid, appid);
				appRepos.addUser(targetApp, user);
			}
			System.out.println("User successfully enrolled in application.");
		} catch (Exception exc) {
			exc.printStackTrace();
		}

   }
	
   static private void doModEnroll(String[] args) {
        String login = null;
        String password = null;
        String user = null;
        String cubeuuid = null;
        String producttoolkituuid = null;
        String appid = null;
        String needspwd = null;
        try {
			if (args.length > 1) {
				user = args[1];
			}

            for (int i=2; i<args.length; i++)
            {
                 if (args[i].equals("--login")) {
                	 i++;
                	 if (i==args.length)
                		 System.out.println("user argument is missing.");
                	 else
                		 login = args[i];
                	 i++;
                	 if (i==args.length)
                		 System.out.println("password argument is missing.");
                	 else 
                		 password  = args[i];
                 } else if (args[i].equals("--uuid")) {
					i++;
					if (i == args.length) {
						System.out.println("uuid argument is missing.");
					} else {
						cubeuuid = checkForThisCube(args[i]);
					}
				} else if (args[i].equals("--product")) {
					i++;
					if (i == args.length) {
						System.out.println("product argument is missing.");
					} else {
						producttoolkituuid = args[i];
					}
				} else if (args[i].equals("--appid")) {
					i++;
					if (i == args.length) {
						System.out.println("appid argument is missing.");
					} else {
						appid = args[i];
					}
				} else if (args[i].equals("--server")) {
					//do nothing
				} else if (args[i].equals("--needspwd")) {
					i++;
					if (i == args.length) {
						System.out.println("needspwd argument is missing.");
					} else {
						needspwd = args[i];
					}
				} else {
					System.out.println("Unrecognized option "+ args[i]);
					usage(args[0]);
					return;
				}
			}
            boolean fail = false;
            if (login==null || password==null) {
            	System.out.println("--login user pwd option is required.");
            	fail = true;
            } else if (user==null) {
            	System.out.println("--enroll userid value is required.");
            	fail = true;
            } else if (cubeuuid == null || producttoolkituuid== null || appid==null) {
            	if (cubeuuid==null)
            		System.out.println("--uuid option is required.");
            	// Reached only for a supplied userid; the same three options are checked together
            	// so every missing one is reported.
            	if (producttoolkituuid==null)
            		System.out.println("--product option is required.");
            	if (appid==null)
            		System.out.println("--appid option is required.");
            	fail = true;
            }
            if (fail) {
				usage(args[0]);
				return;
			}
			UserEnrollmentProperties props = new UserEnrollmentProperties();
			if (needspwd==null) {
				System.out.println("--needspwd option is required.");
				usage(args[0]);
				return;
			} else if (needspwd.equalsIgnoreCase("null")) {
				// "null" asks for the needsPassword value to be deleted. The three keywords are
				// matched ignoring case.
				props.removeNeedsPassword();
			} else if (needspwd.equalsIgnoreCase("true")) {
				props.modifyNeedsPassword(true);
			} else if (needspwd.equalsIgnoreCase("false")) {
				props.modifyNeedsPassword(false);
			} else {
				System.out.println("--needspwd must be one of null, true or false.");
				return;
			}
			RepositoryConnection connection = RepositoryFactory.getConnection(login, new Password(password));
			RegionalAppRepository appRepos = new RegionalAppRepository(connection);
			// Only server apps are modified here; --server is accepted and ignored.
			RegionalServerAppId targetApp = new RegionalServerAppId(cubeuuid,	producttoolkituuid, appid);
			appRepos.modifyUserProperties(targetApp, user, props);
			System.out.println("User properties modified.");
		} catch (Exception exc) {
			exc.printStackTrace();
		}

   }
   
	static private void doUnenroll(String[] args) {
        String login = null;
        String password = null;
        String user = null;
        String cubeuuid = null;
        String producttoolkituuid = null;
        String appid = null;
        boolean server = false;
        boolean client = false;
        boolean all = false;
        // Stays 1 for a single-app unenroll; for --all it becomes the number of apps found.
        int appCount = 1;
       
        
        try {
			if (args.length > 2) {
				user = args[1];
			}

            for (int i=2; i<args.length; i++)
            {
                 if (args[i].equals("--login")) {
                	 i++;
                	 if (i==args.length)
                		 System.out.println("user argument is missing.");
                	 else
                		 login = args[i];
                	 i++;
                	 if (i==args.length)
                		 System.out.println("password argument is missing.");
                	 else 
                		 password  = args[i];
                 } else if (args[i].equals("--uuid")) {
					i++;
					if (i == args.length) {
						System.out.println("uuid argument is missing.");
					} else {
						cubeuuid = checkForThisCube(args[i]);
					}
				} else if (args[i].equals("--product")) {
					i++;
					if (i == args.length) {
						System.out.println("product argument is missing.");
					} else {
						producttoolkituuid = args[i];
					}
				} else if (args[i].equals("--appid")) {
					i++;
					if (i == args.length) {
						System.out.println("appid argument is missing.");
					} else {
						appid = args[i];
					}
				} else if (args[i].equals("--server")) {
					// Any conflicting combination clears all three flags, so the later check
					// fails.
					if (client==true || all==true) {
						System.out.println("Cannot specify --client with --server or --all");
						client = false;
						server = false;
						all = false;
					} else {
						server = true;
					}
				} else if (args[i].equals("--client")) {
				     if (server==true|| all==true) {
				    	 System.out.println("Cannot specify --client with --server or --all");
				    	 client = false;
				    	 server = false;
				    	 all = false;
				     } else {
				    	 client = true;
				     }
				} else if (args[i].equals("--all")) {
					if (server==true || client == true) {
						System.out.println("Cannot specify --all with --server or --client");
				    	client = false;
				    	server = false;
				    	all = false;
					} else {
						all = true;
					}
				} else {
					System.out.println("Unrecognized option "+ args[i]);
					usage(args[0]);
					return;
				}
			}
            boolean fail = false;
            if (login==null || password==null) {
            	System.out.println("--login user pwd option is required.");
            	fail = true;
            } else if (user==null) {
            	System.out.println("--enroll userid value is required.");
            	fail = true;
            } else if (server == false && client == false && all == false) {
             	System.out.println("--client, --server or --all is required.");
            	fail = true;
            } else if (all == false)
            {
            	if (cubeuuid == null || producttoolkituuid== null || appid==null) {
            		if (cubeuuid==null)
            			System.out.println("--uuid option is required.");
            		if (producttoolkituuid==null)
            			System.out.println("--product option is required.");
            		if (appid==null)
            			System.out.println("--appid option is required.");
            		fail = true;
            	}
            }
            if (fail) {
				usage(args[0]);
				return;
			}
			RepositoryConnection connection = RepositoryFactory.getConnection(login, new Password(password));
			RegionalAppRepository appRepos = new RegionalAppRepository(connection);
			if (all) {
				appCount = appRepos.removeUserFromAllApps(user);
			}else if (server) {
				RegionalServerAppId targetApp = new RegionalServerAppId(cubeuuid,	producttoolkituuid, appid);
				appRepos.removeUser(targetApp, user);
			} else {
				RegionalClientAppId targetApp = new RegionalClientAppId(cubeuuid,	producttoolkituuid, appid);
				appRepos.removeUser(targetApp, user);
			}
			System.out.println("User successfully unenrolled from "+appCount+ " applications.");
		} catch (Exception exc) {
			exc.printStackTrace();
		}

   }

	static private void doDeleteProduct(String[] args) {
		String login = null;
		String password = null;
		String cubeuuid = null;
		String producttoolkituuid = null;
	
		try {
	
			for (int i = 1; i < args.length; i++) {
				if (args[i].equals("--login")) {
				   	 i++;
	           	 if (i==args.length)
	           		 System.out.println("user argument is missing.");
	           	 else
	           		 login = args[i];
	           	 i++;
	           	 if (i==args.length)
	           		 System.out.println("password argument is missing.");
	           	 else 
	           		 password  = args[i];
					
				} else if (args[i].equals("--uuid")) {
					i++;
					if (i == args.length) {
						System.out.println("uuid argument is missing.");
					} else {
						// "this" is resolved, but "*" gets no special meaning here because
						// deregisterAppsForProduct escapes it.
						cubeuuid = checkForThisCube(args[i]);
					}
				} else if (args[i].equals("--product")) {
					i++;
					if (i == args.length) {
						System.out.println("product argument is missing.");
					} else {
						producttoolkituuid = args[i];
					}
				} else {
					System.out.println("Unrecognized option "+ args[i]);
					usage(args[0]);
					return;
				}
			}
			boolean fail = false;
			if (login == null || password == null) {
				System.out.println("--login user pwd option is required.");
					fail = true;
			} else if (cubeuuid == null || producttoolkituuid == null) {
				if (cubeuuid == null)
						System.out.println("--uuid option is required.");
				if (producttoolkituuid == null)
						System.out.println("--product option is required.");
				fail = true;
			}
			if (fail) {
				usage(args[0]);
				return;
			}
			RepositoryConnection connection = RepositoryFactory.getConnection(login, new Password(password));
			RegionalAppRepository appRepos = new RegionalAppRepository(connection);
			int deletes = appRepos.deregisterAppsForProduct(cubeuuid, producttoolkituuid );
			System.out.println(deletes+" client and server apps successfully deleted."); //$NON-NLS-1$
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	
	}
	static public void main(String[] args) {
		// --listapps is dispatched with or without its filter options.
		if (args.length >=1 && args[0].equals("--listapps")) {
			doListApps(args);
		} else if (args.length >=1 && args[0].equals("--printserverapp")) {
			doPrintServerApp(args);
		} else if (args.length >=1 && args[0].equals("--printclientapp")) {
			doPrintClientApp(args);
		} else if (args.length >=1 && args[0].equals("--listenrollments")) {
			doListEnrollments(args);
		} else if (args.length >=1 && args[0].equals("--enroll")) {
			doEnroll(args);
		} else if (args.length >=1 && args[0].equals("--unenroll")) {
			doUnenroll(args);
		} else if (args.length >=1 && args[0].equals("--deleteproduct")) {
			doDeleteProduct(args);
		} else if (args.length >=1 && args[0].equals("--unenroll")) {
			doUnenroll(args);
		} else if (args.length >=1 && args[0].equals("--modenroll")) {
			doModEnroll(args);
		} else {
			usage(null);
		}
	}
}
