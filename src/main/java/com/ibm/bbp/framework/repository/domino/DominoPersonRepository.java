package com.ibm.bbp.framework.repository.domino;

import com.ibm.bbp.framework.repository.PersonAccountInfo;
import com.ibm.bbp.framework.repository.PersonRepository;
import com.ibm.bbp.framework.repository.RegionalAppRepository;
import com.ibm.bbp.framework.repository.RegionalClientAppId;
import com.ibm.bbp.framework.repository.RegionalSecurityPolicy;
import com.ibm.bbp.framework.repository.RegionalServerAppId;
import com.ibm.bbp.framework.repository.RepositoryConnection;
import com.ibm.bbp.framework.repository.RepositoryFactory;
import com.ibm.bbp.security.common.Person;
import com.ibm.bbp.security.common.PersonClientApp;
import com.ibm.bbp.security.common.PersonServerApp;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import javax.naming.CommunicationException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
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
import javax.naming.ldap.LdapName;

/**
 * Persistence implementation for Person objects in Domino LDAP repositories.
 * 
 * <p>
 * Functions in this class can be called directly by unit test programs, as long
 * as the class com.ibm.bbp.framework.repository.domino.DominoPersonRepositoryTest is 
 * physically present in the class directory or jar file.  Otherwise the unit test specific code
 * is bypassed.
 * 
 * @see Person
 * @see PersonRepository
 * @see DirContext
 */
public class DominoPersonRepository extends PersonRepository
{
	/**
	 * Set only by the static block below. When true, deletePerson falls back to deleting the entry
	 * directly after a timed-out removal.
	 */
	static private boolean _unittest = false;
	
	//
	// Constants
	//
	public static final String COPYRIGHT = 
			"Licensed Materials - Property of IBM (C) COPYRIGHT " +
			"2007, 2009 All Rights Reserved. US Government Users restricted Rights - " +
			" Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract " +
			"with IBM Corp.";

	private static final String CLAS = DominoPersonRepository.class.getCanonicalName();

	// Well-known elements
	static final String ADMIN_TEAM_DN = "cn=LocalDomainAdmins";
	
	// Well-known attributes
	public static final String CN_ATTR = "cn";
	public static final String MEMBER_ATTR = "member";

	public static final String FIRST_NAME_ATTR = "givenName";
	public static final String MIDDLE_NAME_ATTR = "middleInitial";
	public static final String LAST_NAME_ATTR = "sn";
	public static final String USER_ID_ATTR = "uid";
	public static final String UID_NUMBER_ATTR = "uidNumber";
	public static final String GID_NUMBER_ATTR = "gidNumber";
	public static final String PHONE_NUMBER_ATTR = "telephoneNumber";
	public static final String PASSWORD_ATTR = "userPassword";
	public static final String EMAIL_ATTR = "InternetAddress";
	public static final String EMAIL_UPDATE_ATTR = "mail";
	public static final String DESCRIPTION_ATTR = "description";
	public static final String CELLPHONE_NUMBER_ATTR = "mobile";
	public static final String CITY_ATTR = "l";
	public static final String COUNTRY_OR_REGION_ATTR = "c";
	public static final String DEPARTMENT_ATTR = "department";
	public static final String IS_MANAGER_ATTR = "ibm-ismanager";
	public static final String LOCATION_ATTR = "location";
	public static final String PAGER_NUMBER_ATTR = "pager";
	public static final String PREFERRED_LANGUAGE_ATTR = "preferredlanguage";
	public static final String STATEORPROVINCE_ATTR = "st";
	public static final String STREETADDRESS_ATTR = "officestreetaddress";
	public static final String ZIPCODE_ATTR = "postalcode";
	public static final String HOMEDIRECTORY_ATTR = "homeDirectory";

	// Custom attributes where admin adds or changes pw
	public static final String PWD_CHANGED_BY_ADMIN_ATTR = "ibm-bbpPwdSetByAdmin";
	public static final String LOGIN_FAILURE_COUNT_ATTR = "ibm-bbpLoginFailureCount";
	
	// Person attributes supporting password aging
	public static final String SHADOW_LAST_CHANGE_ATTR = "shadowlastchange";
	public static final String SHADOW_MAX_ATTR = "shadowmax";
	public static final String SHADOW_ACCOUNT_OC = "shadowaccount";
	
	// Domino HTTP password attributes
	private static final String HTTP_PASSWORD_FORCE_CHANGE_ATTR = "HTTPPasswordForceChange";
	private static final String HTTP_PASSWORD_CHANGE_DATE_ATTR = "HTTPPasswordChangeDate";

	// Attribute values
	private static final String SHADOW_MAX_NEVER_EXPIRE = "-1";
	private static final String SHADOW_MAX_IS_EXPIRED = "0";
	private static final String HTTP_PASSWORD_FORCE_CHANGE_SET = "1";
	private static final String HTTP_PASSWORD_FORCE_CHANGE_CLEAR = "0";

	// Boolean attributes as string constants
	public static final String STRING_TRUE = "true";
	public static final String STRING_FALSE = "false";

	// Milliseconds per day
	private static final long ONE_DAY_MS = 86400000L;

	private static BBPLogger _logger = null;

	static {
		_logger = BBPLoggerFactory.getLogger("com.ibm.bbp.framework.repository");
		try
		{
			// Unit-test mode is detected by whether this class can be loaded. Any Throwable,
			// missing class or linkage error alike, leaves _unittest false.
			Class.forName("com.ibm.bbp.framework.repository.domino.DominoPersonRepositoryTest");
			_unittest = true;
		}
		catch(Throwable tt){	}
	}
	
	// Whether setFailedLoginCount increments or clears the count
	private enum LoginFailureCountAction
	{
		INCREMENT, CLEAR
	}
	
	// Attributes fetched separately in addition to the regular person attributes
	private static final String[] OPER_ATTR_IDS =
	{
		EMAIL_ATTR
	};

	/**
	 * Constructor.
	 * 
	 * @param connection for current repository
	 * @throws BBPException with reason codes:
	 */
	public DominoPersonRepository(
		RepositoryConnection connection)
	throws BBPException
	{
		super(connection);
		// The connection is opened at construction, and a failure propagates as BBPException, so
		// an instance always starts with a connected context.
		connection.connect();
	}
	
	// Subset of person attributes retrieved for getAccountInfoByDn()
	private static final String[] ACCOUNT_INFO_ATTRS =
	{
		USER_ID_ATTR,
		UID_NUMBER_ATTR,
		GID_NUMBER_ATTR,
		HOMEDIRECTORY_ATTR,
		LOGIN_FAILURE_COUNT_ATTR,
		SHADOW_LAST_CHANGE_ATTR,
		SHADOW_MAX_ATTR,
		HTTP_PASSWORD_CHANGE_DATE_ATTR,
		PWD_CHANGED_BY_ADMIN_ATTR
	};

	/**
	 * Maps each data ID accepted by listPersons(String) and listAdmins(String) to its LDAP
	 * attribute and a Person setter. A new data ID needs a constant here, or forDataId rejects it.
	 */
	private enum SettingId
	{
		GET_CELLPHONE_NUMBER("cellPhoneNumber", CELLPHONE_NUMBER_ATTR)
		{
			void setInPerson(Person ppp, String val) { ppp.setCellPhoneNumber(val); }
		},
		GET_CITY("city", CITY_ATTR)
		{
			void setInPerson(Person ppp, String val) { ppp.setCity(val); }
		},
		GET_COUNTRY_REGION("countryOrRegion", COUNTRY_OR_REGION_ATTR)
		{
			void setInPerson(Person ppp, String val) { ppp.setCountryOrRegion(val); }
		},
		GET_DEPARTMENT("department", DEPARTMENT_ATTR)
		{
			void setInPerson(Person ppp, String val) { ppp.setDepartment(val); }
		},
		GET_DESCRIPTION("description", DESCRIPTION_ATTR)
		{
			void setInPerson(Person ppp, String val) { ppp.setDescription(val); }
		},
		GET_EMAIL("email", EMAIL_ATTR)
		{
			void setInPerson(Person ppp, String val) { ppp.setEmail(val); }
		},
		GET_FIRST_NAME("firstName", FIRST_NAME_ATTR)
		{
			void setInPerson(Person ppp, String val) { ppp.setFirstName(val); }
		},
		GET_IS_MANAGER("isManager", IS_MANAGER_ATTR)
		{
			void setInPerson(Person ppp, String val) { ppp.setIsManager(val); }
		},
		GET_LAST_NAME("lastName", LAST_NAME_ATTR)
		{
			void setInPerson(Person ppp, String val) { ppp.setLastName(val); }
		},
		GET_LOCATION("location", LOCATION_ATTR)
		{
			void setInPerson(Person ppp, String val) { ppp.setLocation(val); }
		},
		GET_MIDDLE_NAME("middleName", MIDDLE_NAME_ATTR)
		{
			void setInPerson(Person ppp, String val) { ppp.setMiddleName(val); }
		},
		GET_PAGER_NUMBER("pagerNumber", PAGER_NUMBER_ATTR)
		{
			void setInPerson(Person ppp, String val) { ppp.setPagerNumber(val); }
		},
		GET_PREFERRED_LANGUAGE("preferredLanguage", PREFERRED_LANGUAGE_ATTR)
		{
			void setInPerson(Person ppp, String val) { ppp.setPreferredLangauge(val); }
		},
		GET_PHONE_NUMBER("phoneNumber", PHONE_NUMBER_ATTR)
		{
			void setInPerson(Person ppp, String val) { ppp.setPhoneNumber(val); }
		},
		GET_STATE_PROVINCE("stateOrProvince", STATEORPROVINCE_ATTR)
		{
			void setInPerson(Person ppp, String val) { ppp.setStateOrProvince(val); }
		},
		GET_STREET_ADDRESS("streetAddress", STREETADDRESS_ATTR)
		{
			// The stored street value may hold two lines, which are split into streetAddress and
			// streetAddress2.
			void setInPerson(Person ppp, String val) { DominoPersonRepository.putStreetAddressIntoPerson(ppp, val); }
		},
		GET_ZIPCODE("zipcode", ZIPCODE_ATTR)
		{
			void setInPerson(Person ppp, String val) { ppp.setZipcode(val); }
		};

		private String _dataId;
		private String _attr;

		SettingId(String dataId, String attr)
		{
			_dataId = dataId;
			_attr = attr;
		}

		String getDataId() { return _dataId; }

		/**
		 * Lookup is by exact, case-sensitive data ID. An unknown ID throws
		 * IllegalArgumentException, which dataIdListToSettingIds turns into BBP45799.
		 */
		static SettingId forDataId(String dataId)
		{
			SettingId id = _dataIdMap.get(dataId);
			if (id != null) return id;
			
			throw new IllegalArgumentException("dataId=" + dataId + " not valid or not supported.");
		}

		String getAttr() { return _attr;}

		abstract void setInPerson(Person ppp, String val);

		/**
		 * The map is declared after the constants, so the enum constants already exist when this
		 * static block runs and it can fill the map from values(). Enum constructors cannot touch
		 * this static field, which is why the map is not filled there. Keys are the exact,
		 * case-sensitive data IDs, and two constants with the same data ID would leave only the
		 * later one.
		 */
		static private Hashtable<String, SettingId> _dataIdMap = 
			new Hashtable<String, SettingId>();
		static {
			for (SettingId id : SettingId.values())
			{
				_dataIdMap.put(id.getDataId(), id);
			}
		}
	};

	
	/**
	 * The data read by listPersons() with no argument. The user ID is always set as well.
	 */
	private static final SettingId[] DEFAULT_LIST_ATTRS = 
	{
		SettingId.GET_EMAIL,
		SettingId.GET_FIRST_NAME,
		SettingId.GET_MIDDLE_NAME,
		SettingId.GET_LAST_NAME,
		SettingId.GET_PHONE_NUMBER
	};

	
	/**
	 * Build cn attribute value from person's first, middle, last name.  At
	 * least one name element must be present.
	 * 
	 * @param ppp from which to retrieve name elements
	 * @return cn value string: first, middle and last name joined by spaces
	 */
	private static String buildCnFrom(Person ppp)
	throws BBPException
	{
		// Empty name parts are skipped, so the result never has doubled spaces. For example,
		// "Ann", null, "Lee" gives "Ann Lee". The value is not escaped here; callers escape it
		// before building a DN.
		StringBuffer sb = new StringBuffer();
		String value = null;
		
		value = ppp.getFirstName();
		if (isNotEmpty(value))
			sb.append(value);		
	
		value = ppp.getMiddleName();
		if (isNotEmpty(value))
		{
			if (sb.length() > 0)
				sb.append(" ");
			sb.append(value);		
		}
		
		value = ppp.getLastName();
		if (isNotEmpty(value))
		{
			if (sb.length() > 0)
				sb.append(" ");
			sb.append(value);		
		}
		
		// All three parts empty or null fails with BBP45798.
		if (sb.length() < 1)
		{
			final String msg = "Person has no name - cn is empty";
			_logger.severe("BBP45798", msg, CLAS, "buildCnFrom");
			throw new BBPException(new BBPMessage("BBP45798", null, msg));
		}

		return sb.toString();
	}
	
	/*
	 * Escape characters with special meaning in an LDAP search filter value.
	 * 
	 * @param value to escape, may be null
	 * @return escaped value, or null if value is null
	 */
	private static String escapeFilterValue(String value)
	{
		// Escapes each character as \ plus two hex digits, one character at a time, so a backslash
		// produced by escaping is never escaped again. For example, a*b(c) becomes a\2ab\28c\29.
		// All other characters pass through unchanged.
		if (value == null) return null;
		
		StringBuilder sb = new StringBuilder();
		for (int ii = 0; ii < value.length(); ++ ii)
		{
			char c = value.charAt(ii);
			switch (c)
			{
				case '\\': sb.append("\\5c"); break;
				case '*': sb.append("\\2a"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\0': sb.append("\\00"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/*
	 * Get DN of the Domino person entry with the given user ID.
	 * 
	 * @param ctx DirContext for current connection
	 * @param userId user ID to look up
	 * @return DN or null if not found
	 * @throws BBPException with reason codes:
	 * <ul>
	 * <li>BBPMessageId.BBP45703 More than one person found for userId
	 * <li>BBPMessageId.BBP45705 System error occurred.
	 */
	static String getDnForUserId(DirContext ctx, String userId)
	throws BBPException
	{
		
		// The uid is escaped before it goes into the filter. The search below covers only entries
		// one level under the region root.
		String rname = "(&(objectclass=DominoPerson)(uid=" + escapeFilterValue(userId) + "))";
		String dn = null;
		NamingEnumeration names = null;
		try
		{
			// One-level scope with count limit 0 (no limit) and time limit 0 (wait indefinitely).
			// A null attribute list returns all attributes.
			SearchControls ctls = new
				SearchControls(SearchControls.ONELEVEL_SCOPE, 0, 0, null, false, false);
			names = ctx.search(DominoRepository.getRegionRoot(), rname, ctls);		
			if (names.hasMore())
				dn = ((SearchResult)names.next()).getNameInNamespace();
							
			// A second match means the uid is not unique. That is reported as BBP45703 rather than
			// picking one of the entries.
			if (names.hasMore())
			{
				_logger.severe("BBP45703", CLAS, "getDnForFilter");
				throw new BBPException(new BBPMessage("BBP45703", null));
			}
		} 
		catch (NamingException namex)
		{
			// For communication and permission errors throwCommonBbpException throws first. For
			// any other error it returns, and the generic BBP45705 below applies.
			throwCommonBbpException(namex, "getDnForFilter");
			final String msg = "DirContext.search - " + namex.toString();
			_logger.severe("BBP45705", msg, CLAS, "getDnForFilter");
			throw new BBPException(new BBPMessage("BBP45705", null, msg));
		}
		finally
		{
			// The enumeration is closed on every path, including the BBP45703 throw.
			if (names != null) LdapUtils.closeAndReturnNull(names);
		}
		
		return dn;
	}
	
	/*
	 * Get uid value from entry found by DN.
	 * 
	 * @param ctx DirContext for current connection
	 * @param dn of entry to look up
	 * @return uid value from entry
	 * @throws NoSuchAttributeException if the entry has no uid value
	 * @throws NamingException if call to get attribute fails
	 */
	static String getUserIdForDn(DirContext ctx, String dn)
	throws NamingException
	{
		String result = null;
		
		String[] atts = { USER_ID_ATTR };
		javax.naming.directory.Attribute att;
		// Only uid is requested, and only its first value is returned when there are several.
		att = ctx.getAttributes(dn, atts).get( USER_ID_ATTR);
		if (att != null)
			result = (String)att.get(0);
		else
			throw new NoSuchAttributeException("No user ID (" + USER_ID_ATTR + ") value found in entry " + dn);

		return result;
	}

	/*
	 * Cast NamingException to BBPException if it's something we can
	 * handle consistently in all our repositories.
	 * 
	 * @param namex exception to cast or add additional information
	 * @param methodName from which throwing
	 * @throws BBPException as appropriate
	 */
	private static void throwCommonBbpException(NamingException namex, String methodName)
	throws BBPException
	{
		// Returns normally for every other NamingException type, so each caller must follow this
		// call with its own throw. The NamingException is chained as the cause.
		if (namex instanceof CommunicationException)
		{
			_logger.severe( namex.toString(), CLAS, methodName );
			BBPMessage bbpMsg = RepositoryFactory.makeAndLogReposLdapCommErrMessage(_logger, CLAS, methodName, namex);
			throw new BBPException(bbpMsg, namex);
		}
		else if (namex instanceof NoPermissionException)
		{
			_logger.severe("BBP45714", CLAS, methodName, namex);
			throw new BBPException(new BBPMessage("BBP45714", null), namex);
		}
	}
	
	private static boolean isEmpty(String value)
	{
		if (value == null || value.length() == 0)
			return true;
		else
			return false;
	}
	
	private static boolean isNotEmpty(String value)
	{
		if (value == null || value.length() == 0)
			return false;
		else
			return true;
	}
	
	/**
	 * Change password for Person in repository.  Sets attribute
	 * PWD_CHANGED_BY_ADMIN_ATTR to false.
	 * 
	 * @param userId identifier for person in repository whose password is being changed
	 * @param oldPassword original password.
	 * @param newPassword new password for Person in repository. 
	 * @throws BBPException with reason codes:
	 * <ul>
	 * <li>BBPMessageId.BBP45701 identifier failed security check<br/>
	 * <li>BBPMessageId.BBP45702 userId has no directory/repository entry<br/>
	 * <li>BBPMessageId.BBP45705 System error occurred.
	 * <li>BBPMessageId.BBP45707 new password cannot be same as original<br/>
	 * <li>BBPMessageId.BBP45708 password does not exist in repository<br/>
	 * </ul>
	 */
	@Override
	public void changePassword(String userId, Password oldPassword, Password newPassword)
	throws BBPException
	{
		_logger.trace("Enter - caller=" + _connection.getUserId() + ", target userId=" + userId, CLAS, "changePassword");
		Attribute pwdAtt = null;
		String dn = null;
		ArrayList atts = new ArrayList();
		DirContext ctx = _connection.getDirContext();
		boolean isDefaultAdmin = false;

		// An empty user ID, or one failing the filter-value check, is rejected with BBP45701
		// before any directory access.
		if (LdapUtils.isEmpty(userId) || ! LdapUtils.isSafeFilterValue(userId))
		{
			_logger.severe("BBP45701", userId, CLAS, "changePassword");
			throw new BBPException(new BBPMessage("BBP45701", null, userId));
		}
		
		if ( oldPassword == null || oldPassword.isBlank())
		{
			String s = "oldPassword parameter is null or empty.";
			_logger.severe("BBP45799", s, CLAS, "changePassword");
			throw new BBPException(new BBPMessage("BBP45799", null, s));
		}

		if ( newPassword == null || newPassword.isBlank())
		{
			String s = "newPassword parameter is null or empty.";
			_logger.severe("BBP45799", s, CLAS, "changePassword");
			throw new BBPException(new BBPMessage("BBP45799", null, s));
		}

		// Identical old and new passwords are rejected before the directory is touched.
		if (oldPassword.equals(newPassword))
		{
			_logger.severe("BBP45707", CLAS, "changePassword");
			throw new BBPException(new BBPMessage("BBP45707", null));
		}

		dn = getDnForUserId(ctx, userId);
		if (dn == null)
		{
			_logger.severe("BBP45702", userId, CLAS, "changePassword");
			throw new BBPException(new BBPMessage("BBP45702", null, userId));
		}
		
		// The default admin is matched ignoring case, and gets a max age of -1, meaning it never
		// expires.
		isDefaultAdmin = userId.equalsIgnoreCase(OSUtils.getDefaultBBPAdminID());
				
		// The old value is removed and the new one added in the same modify request. LDAP applies
		// a modify atomically, so if the old password does not match the stored value, the REMOVE
		// fails with NoSuchAttributeException and nothing in the list is written. That failure is
		// what rejects a wrong old password (BBP45708), so the REMOVE must stay a REMOVE of the
		// old value and stay in this same request.
		pwdAtt = new BasicAttribute(PASSWORD_ATTR, oldPassword.getPassword());
		atts.add(new ModificationItem(DirContext.REMOVE_ATTRIBUTE, pwdAtt));

		pwdAtt = new BasicAttribute(PASSWORD_ATTR, newPassword.getPassword());
		atts.add(new ModificationItem(DirContext.ADD_ATTRIBUTE, pwdAtt));
		
		// Besides the password, a self-service change clears the admin-set flag, resets the
		// failure count to 0, and stamps today's day number. It also sets the policy max age,
		// clears the HTTP force-change flag and records the change time in generalized-time form.
		pwdAtt = new BasicAttribute(PWD_CHANGED_BY_ADMIN_ATTR, STRING_FALSE);
		atts.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, pwdAtt));

		pwdAtt = new BasicAttribute(LOGIN_FAILURE_COUNT_ATTR, "0");
		atts.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, pwdAtt));

		pwdAtt = new BasicAttribute(SHADOW_LAST_CHANGE_ATTR, getCurrentDay());
		atts.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, pwdAtt));

		pwdAtt = new BasicAttribute(SHADOW_MAX_ATTR, getShadowmaxage(isDefaultAdmin));
		atts.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, pwdAtt));

		pwdAtt = new BasicAttribute(HTTP_PASSWORD_FORCE_CHANGE_ATTR, HTTP_PASSWORD_FORCE_CHANGE_CLEAR);
		atts.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, pwdAtt));

		pwdAtt = new BasicAttribute(HTTP_PASSWORD_CHANGE_DATE_ATTR, LdapUtils.toGeneralizedTime(System.currentTimeMillis()));
		atts.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, pwdAtt));
		
		// Non-administrators modify through a separate cube context. The finally block closes it
		// only when it is not the connection's own context, which must stay open for later calls.
		DirContext modifyCtx = ctx;

		try
		{
			// Non-administrators modify through a new cube context
			if( !_connection.isAdministrator() )
				modifyCtx = DominoRepository.getNewCubeCtx( _connection.isPrimaryConnection() );
			
			// addShadowAccount runs before the modify so the entry has the shadowaccount class
			// that the shadow attributes need. Failures there arrive as BBPException and bypass
			// the catch below.
			addShadowAccount(modifyCtx, dn);
			modifyCtx.modifyAttributes(dn, (ModificationItem[])atts.toArray(new ModificationItem[atts.size()]));
			_logger.trace("changePassword successful.", CLAS, "changePassword");
		} catch (NamingException namex)
		{
			// Both exception types here are reported as BBP45708 rather than as a system error.
			if ((namex instanceof NoSuchAttributeException) ||
				(namex instanceof NameAlreadyBoundException))
			{
				_logger.severe("BBP45708", CLAS, "changePassword");
				throw new BBPException(new BBPMessage("BBP45708", null));
			} else
			{
				throwCommonBbpException(namex, "changePassword");
				final String msg = "DirContext.modifyAttributes - " + namex.toString();
				_logger.severe("BBP45705", msg, CLAS, "changePassword");
				throw new BBPException(new BBPMessage("BBP45705", null, msg));
			}
		}
		finally
		{
			if (modifyCtx != ctx)
				LdapUtils.closeAndReturnNull(modifyCtx);
		}
	}

	/**
	 * Reset password for Person in repository.  Caller must be in admin team.
	 * 
	 * @param userId identifier for person in repository whose password will be reset.
	 * @param newPassword new password for Person in repository. 
	 * @throws BBPException with reason codes:
	 * <ul>
	 * <li>BBPMessageId.BBP45702 userId has no directory/repository entry<br/>
	 * <li>BBPMessageId.BBP45705 - System error occurred.
	 * <li>BBPMessageId.BBP45709 - attempt to reset own password.
	 * </ul>
	 */
	@Override
	public void resetPassword(String userId, Password newPassword)
	throws BBPException
	{
		_logger.trace("Enter - Caller = " + _connection.getUserId() + ", userId=" + userId, CLAS, "resetPassword");

		Attribute pwdAtt = null;
		String dn = null;
		ArrayList atts = new ArrayList();
		DirContext ctx = _connection.getDirContext();

		if (LdapUtils.isEmpty(userId) || ! LdapUtils.isSafeFilterValue(userId))
		{
			_logger.severe("BBP45701", userId, CLAS, "resetPassword");
			throw new BBPException(new BBPMessage("BBP45701", null, userId));
		}

		if (newPassword == null || newPassword.isBlank())
		{
			final String msg = "newPassword is missing";
			_logger.severe("BBP45799", msg, CLAS, "resetPassword");
			throw new BBPException(new BBPMessage("BBP45799", null, msg));
		}

		// The self-reset check is a case-sensitive equals, while the default-admin checks
		// elsewhere ignore case.
		if (userId.equals(_connection.getUserId()))
		{
			final String msg = "Attempted to reset own password.";
			_logger.severe("BBP45709", msg, CLAS, "resetPassword");
			throw new BBPException(new BBPMessage("BBP45709", null, msg));
		}

		dn = getDnForUserId(ctx, userId);
		if (dn == null)
		{
			_logger.severe("BBP45702", userId, CLAS, "resetPassword");
			throw new BBPException(new BBPMessage("BBP45702", null, userId));
		}

		// REPLACE needs no knowledge of the old value, unlike changePassword.
		pwdAtt = new BasicAttribute(PASSWORD_ATTR, newPassword.getPassword());
		atts.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, pwdAtt));

		pwdAtt = new BasicAttribute(PWD_CHANGED_BY_ADMIN_ATTR, STRING_TRUE);
		atts.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, pwdAtt));

		pwdAtt = new BasicAttribute(LOGIN_FAILURE_COUNT_ATTR, "0");
		atts.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, pwdAtt));

		pwdAtt = new BasicAttribute(SHADOW_LAST_CHANGE_ATTR, getCurrentDay());
		atts.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, pwdAtt));

		// Default admin max age never expires
		String maxAgeValue = userId.equalsIgnoreCase(OSUtils.getDefaultBBPAdminID()) ?
			SHADOW_MAX_NEVER_EXPIRE : SHADOW_MAX_IS_EXPIRED;
		pwdAtt = new BasicAttribute(SHADOW_MAX_ATTR, maxAgeValue);
		atts.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, pwdAtt));

		pwdAtt = new BasicAttribute(HTTP_PASSWORD_FORCE_CHANGE_ATTR, HTTP_PASSWORD_FORCE_CHANGE_SET);
		atts.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, pwdAtt));

		pwdAtt = new BasicAttribute(HTTP_PASSWORD_CHANGE_DATE_ATTR, LdapUtils.toGeneralizedTime(System.currentTimeMillis()));
		atts.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, pwdAtt));

		try
		{
			addShadowAccount(ctx, dn);
			ctx.modifyAttributes(dn, (ModificationItem[])atts.toArray(new ModificationItem[atts.size()]));
			_logger.trace("resetPassword successful.", CLAS, "resetPassword");						
		} catch (NamingException namex)
		{
			throwCommonBbpException(namex, "resetPassword");
			final String msg = namex.toString();
			_logger.severe("BBP45705", msg, CLAS, "resetPassword", namex);
			throw new BBPException(new BBPMessage("BBP45705", null, msg));
		}
	}

	/**
	 * Check value of a string used in a distinguished name.  Helpful in
	 * constructing DN strings in creating a person.
	 * 
	 * @param value of object name to be used; null or empty values pass.
	 * @param methodName calling method
	 * @throws BBPException with details, with reason codes:
	 * <ul>
	 * <li>BBPMessageId.BBP45711 Unsafe string value in distinguished name
	 * </ul>
	 */
	private void checkValidNameString(String value, String methodName)
	throws BBPException
	{
		// Empty or null values pass, so optional first and middle names skip the check.
		if (LdapUtils.isEmpty(value) || LdapUtils.isSafeDnValue(value))
			return;
			
		BBPMessage bbpmsg = new BBPMessage("BBP45711", null, value);
		_logger.severe(bbpmsg, CLAS, methodName);
		throw new BBPException(bbpmsg);
	}
	
	/**
	 * Create person in repository through Domino, or through JNDI when
	 * running on Windows XP, then add the remaining attributes.
	 * 
	 * @param ppp represents person to add to repository, guaranteed not null.
	 * May be missing optional Person attributes.
	 * 
	 * @param setByAdmin true for Administrator set password, false otherwise.
	 * @throws BBPException with reason codes:
	 * <ul>
	 * <li>BBPMessageId.BBP45701 Person identifier has invalid characters
	 * <li>BBPMessageId.BBP45710 Person has already been created in this repository.
	 * </ul>
	 */
	public void createPerson(Person ppp, boolean setByAdmin)
	throws BBPException
	{
		String userId = ppp.getUserId();
		_logger.trace("Create new Person '" + userId + "'.", CLAS, "createPerson");

		DirContext ctx = _connection.getDirContext();
	
		if (isEmpty(userId))
		{
			_logger.severe("BBP45799", "Userid parameter is null or empty.", CLAS, "createPerson");
			throw new BBPException(new BBPMessage("BBP45799", null, "Userid parameter is null or empty."));
		}

		if (! LdapUtils.isSafeFilterValue(userId))
		{
			_logger.severe("BBP45701", userId, CLAS, "createPerson");
			throw new BBPException(new BBPMessage("BBP45701", null, userId));
		}

		// Only the exact lowercase "root" is refused, with BBP45718.
		if (userId.equals("root"))
		{ 
			_logger.warning("BBP45718", userId, CLAS, "createPerson");
			throw new BBPException(new BBPMessage("BBP45718", null, userId));
		}

		// An existing entry with this uid fails with BBP45710 before anything is created.
		if (getDnForUserId(ctx, userId) != null)
		{
			_logger.severe("BBP45710", userId, CLAS, "createPerson");
			throw new BBPException(new BBPMessage("BBP45710", null, userId));
		}

		// A last name is required here, even though buildCnFrom would accept any single name part.
		if (isEmpty(ppp.getLastName()))
		{
			String s = "LastName parameter is null or empty.";
			_logger.severe("BBP45799", s, CLAS, "createPerson");
			throw new BBPException(new BBPMessage("BBP45799", null, s));
		}
		
		checkValidNameString(ppp.getFirstName(), "createPerson");			
		checkValidNameString(ppp.getMiddleName(), "createPerson");			
		checkValidNameString(ppp.getLastName(), "createPerson");			

		String cn  = buildCnFrom(ppp);
		// The escaped form is used only to build the DN. The cn attribute keeps the unescaped
		// value.
		String cnEscaped = LdapUtils.escapeDnValue(cn);
		
		boolean tryjndi = false;
		
		// On Windows XP, create the entry directly through JNDI.
		if (! System.getProperty("os.name").equals("Windows XP"))
		{
			// Use regular CSC pwAdd function
			Hashtable addPerson = new Hashtable();
			BBPMessage msg;
			ppp.convertPersonDataToHashtable(addPerson);

			msg = CollabExternals.pwAdd(addPerson);
			_logger.trace("PeopleWrapper.add returned " + msg.toString(), CLAS, "createPerson");
			// Did pwAdd fail?
			if (! msg.getId().equals( "BBP00001" ))
				throw new BBPException(msg);
		}
		else
		{
			_logger.warning("!!! CALLING JNDI CODE TO CREATE PERSON !!!", CLAS, "createPerson");
			_logger.warning("!!! You should NOT see this in production !!!", CLAS, "createPerson");
			
			createStubPerson(ppp);
			
			tryjndi = true;
		}
		
		// The DN is rebuilt from the same cn, on the assumption that the new entry sits directly
		// under the region root as cn=<first middle last>. An entry named any other way never
		// matches by DN, and the loop runs until it times out.
		String dn = "cn=" + cnEscaped + "," + DominoRepository.getRegionRoot();
		
		_logger.trace("createPerson dn=" + dn, CLAS, "createPerson");

		// Each pass sleeps one second between checks, for up to 30 tries, so the wait is about 30
		// seconds at most. On the JNDI path both flags start true and the loop never runs. Each
		// pass re-checks only the lookup that has not yet succeeded.
		int tries = 1;
		boolean found_by_dn = tryjndi,
						found_by_userid = tryjndi;
		Long start = System.currentTimeMillis();
				
		// Domino may take some time to create the person, leave some time
		// to find the person we just created.
		while ( (!found_by_dn || !found_by_userid) && tries <= 30 )
		{
			//If we still haven't found it, go ahead and try again
			if( !found_by_dn )
			{
				try
				{
					ctx.getAttributes(dn);
					found_by_dn = true;
					_logger.trace("FOUND - got entry by DN after " + tries + " tries.", CLAS, "createPerson");
				}
				catch (NameNotFoundException namex1)
				{
					_logger.trace("ERROR - could not find entry by DN, tries = " + tries, CLAS, "createPerson");
				}
				catch (NamingException namex1)
				{
					throwCommonBbpException(namex1, "createPerson");
					final String msg = "DirContext.getAttributes - " + namex1.toString();
					_logger.severe("BBP45705", msg, CLAS, "createPerson", namex1);
					throw new BBPException(new BBPMessage("BBP45705", null, msg));
				}
			}
			
			if( !found_by_userid )
			{
				if (getDnForUserId(ctx, userId) != null)
				{
					found_by_userid = true;
					_logger.trace("FOUND - got entry by userId after " + tries + " tries.", CLAS, "createPerson");
				}
			}	
				
			if( !found_by_dn || !found_by_userid )
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (Exception e)
				{
					_logger.severe("ERROR: Thread.sleep exception: " + e);
					e.printStackTrace();
				}
			}
			
			++ tries;
		}
		
		Long stop = System.currentTimeMillis();
		_logger.trace("Total wait time for finds: " + (stop.longValue() - start.longValue()), CLAS, "createPerson");

		// A timeout is only logged, not thrown. completePerson below then looks the entry up by
		// uid again and throws BBP45702 if it is still missing.
		if (! found_by_dn || ! found_by_userid)
		{
			_logger.severe("Timed out trying to find Person " +
				"after calling Domino to add person.", CLAS, "createPerson");			
			_logger.severe("   foundByDn=" + found_by_dn + ", foundByUserid=" + found_by_userid, CLAS, "createPerson");
		}
		else if (tryjndi)
			_logger.trace("createPerson found entry created by Domino " +
				"after " + tries + " tries.", CLAS, "createPerson");			

		// If we get this far, assume there may be additional attributes to add.
		completePerson(ctx, ppp, setByAdmin);
		
		String isAdmin = ppp.getIsAdmin();
		// Admin membership is granted when isAdmin is "true" in any case, using the DN built from
		// cn.
		if (isAdmin != null && isAdmin.equalsIgnoreCase(STRING_TRUE))
			addDnToAdminTeam(ctx, dn);
		
		_logger.trace("Person '" + userId + "' created successfully", CLAS, "createPerson");
	}
	
	/**
	 * Create person from passed-in data and add requisite basic
	 * attributes.  Simply calls
	 * {@link #createPerson(Person, boolean)} with parameter of true.
	 * 
	 * @param ppp person to be added to repository; userId attribute must not
	 * be empty.
	 * @throws BBPException with reason codes:
	 * <ul>
	 * <li>BBPMessageId.BBP45701 Person identifier has invalid characters
	 * <li>BBPMessageId.BBP45710 Person has already been created in this repository.
	 * </ul>
	 * @see #createPerson(Person, boolean)
	 */
	@Override
	public void createPerson(Person ppp)
	throws BBPException
	{
		// With no flag, the password counts as set by an administrator.
		createPerson(ppp, true);
	}
	
	/**
	 * Create attributes for person via JNDI -- used on Windows XP
	 * where Domino is not called to create the person.  MUST NOT BE USED IN PRODUCTION.
	 * 
	 * @param ppp represents person to add to repository, guaranteed not null.
	 * May be missing optional Person attributes.
	 * @throws BBPException
	 */
	public void createStubPerson(Person ppp)
	throws BBPException
	{
		String userId = ppp.getUserId();
		_logger.trace("Entered for userId '" + userId + "'.", CLAS, "createStubPerson");

		DirContext ctx = _connection.getDirContext();

		String cn = buildCnFrom(ppp);
		String cnEscaped = LdapUtils.escapeDnValue(cn);
		
		Attributes atts = new BasicAttributes();
		// The entry gets the object classes listed here. completePerson adds posixAccount,
		// ibm-bbpPerson and shadowaccount afterwards.
		BasicAttribute attObjectClass =
			new BasicAttribute("objectclass");
		attObjectClass.add("top");
		attObjectClass.add("person");
		attObjectClass.add("organizationalPerson");
		attObjectClass.add("inetOrgPerson");
		attObjectClass.add("dominoPerson");
		atts.put(attObjectClass);

		// Add mandatory attributes to cn attribute
		atts.put(CN_ATTR, cn );

		String value = ppp.getLastName();
		if (isEmpty(value))
		{
			String s = "LastName parameter is null or empty.";
			_logger.severe("BBP45799", s, CLAS, "createStubPerson");
			throw new BBPException(new BBPMessage("BBP45799", null, s));
		}
		atts.put(LAST_NAME_ATTR, value);
		
		value = ppp.getFirstName();
		if (isNotEmpty(value))		
			atts.put(FIRST_NAME_ATTR, value);
	
		value = ppp.getMiddleName();
		if (isNotEmpty(value))		
			atts.put(MIDDLE_NAME_ATTR, value);
	
		atts.put(USER_ID_ATTR, userId);
		
		Password pwdObj = ppp.getPasswordObject();
		if (pwdObj != null && ! pwdObj.isBlank())
			atts.put(PASSWORD_ATTR, pwdObj.getPassword());
		
		String dn = "cn=" + cnEscaped + "," + DominoRepository.getRegionRoot();
		
		try
		{
			DirContext newCtx = ctx.createSubcontext(dn,atts);
			_logger.trace("Created Person " + dn + " via JNDI successfully.", CLAS, "createStubPerson");
			// Only the new entry matters, so the returned context is closed at once.
			LdapUtils.closeAndReturnNull(newCtx);
		} catch (NamingException namex)
		{
			throwCommonBbpException(namex, "createStubPerson");
			final String msg = "DirContext.createSubcontext - " + namex.toString();
			_logger.severe("BBP45705", msg, CLAS, "createStubPerson", namex);
			throw new BBPException(new BBPMessage("BBP45705", null, msg));
		}
	}
	
	/*
	 * Get current day as days since the epoch, for shadow password support.
	 * 
	 * @return current day number
	 */
	private static String getCurrentDay()
	{
		// Whole days since the epoch in UTC, rounded down. For example, 1,700,000,000,000 ms
		// divided by 86,400,000 gives 19675.
		return String.valueOf( (System.currentTimeMillis() / ONE_DAY_MS) );
	}

	/*
	 * Get max password age to be stored in repository.
	 * 
	 * @param isDefaultAdmin whether person is the default admin, 
	 * which have a different max password age (never expires).
	 * @return max password age in days
	 */
	private static String getShadowmaxage(boolean isDefaultAdmin)
	{
		// Property 0 of the cached regional policy supplies the max age for everyone except the
		// default admin.
		return isDefaultAdmin ? SHADOW_MAX_NEVER_EXPIRE :
			RegionalSecurityPolicy.getCachedPolicy().getProperty(0);
	}
	
	/*
	 * Add the shadowaccount object class to the entry if it's missing.
	 */
	private static void addShadowAccount(DirContext ctx, String dn)
	throws BBPException
	{
		ModificationItem[] mods = new ModificationItem[1];
		BasicAttribute att;
		String action = null;
		
		try
		{
			// action names the step in progress, so the error message says which call failed.
			action = "DirContext.getAttributes";
			Attributes userAtts = ctx.getAttributes(dn, new String[] { "objectclass" } );
			action = "Attributes.get";
			Attribute ocAtt = userAtts.get("objectclass");
			for (int ii = 0; ii < ocAtt.size(); ++ ii)
			{
				// Object class names are compared ignoring case, since the directory may return
				// them in any case.
				if (((String)ocAtt.get(ii)).equalsIgnoreCase(SHADOW_ACCOUNT_OC)) 
					return; // already has the class
			}
			att = new BasicAttribute("objectclass", SHADOW_ACCOUNT_OC);
			mods[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, att);
			action = "DirContext.modifyAttributes";
			ctx.modifyAttributes(dn, mods);
			_logger.trace("Added " + SHADOW_ACCOUNT_OC + " to " + dn, CLAS, "addShadowAccount");
		}
		catch (NamingException namex1)
		{
			throwCommonBbpException(namex1, "addShadowAccount");
			final String msg = action + " - " + namex1.toString();
			_logger.severe("BBP45705", msg, CLAS, "addShadowAccount", namex1);
			throw new BBPException(new BBPMessage("BBP45705", null, msg));
		}
	}

	
	/**
	 * Add needed parts of person to repository, in addition to basic attributes
	 * already created: object classes, user ID and account numbers,
	 * optional person data and password aging attributes.
	 * 
	 * @param ctx current LDAP directory connection
	 * @param ppp person to be added to repository.
	 * @param setByAdmin true for Administrator set password, false otherwise.
	 * @throws BBPException with reason codes:
	 * @see #createPerson(Person)
	 */
	static void completePerson(DirContext ctx, Person ppp, boolean setByAdmin)
	throws BBPException
	{
		String userId = ppp.getUserId();
		String value = null;
		javax.naming.directory.Attribute a;
		Attributes userAtts = null;
		
		Vector<ModificationItem> atts = new Vector<ModificationItem>();
		
		_logger.trace("Complete creating userId " + userId, CLAS, "completePerson");

		boolean isDefaultAdmin = userId.equalsIgnoreCase(OSUtils.getDefaultBBPAdminID());

		String dn = null;
		// The entry is found again by uid, which works however Domino named it.
		if ((dn = DominoPersonRepository.getDnForUserId(ctx, userId)) == null)
		{
			_logger.severe("BBP45702", userId, CLAS, "completePerson");
			throw new BBPException(new BBPMessage("BBP45702", null, userId));
		}

		try
		{
			userAtts = ctx.getAttributes(dn);
		}
		catch (NamingException namex1)
		{
			throwCommonBbpException(namex1, "completePerson");
			final String msg = "DirContext.getAttributes - " + namex1.toString();
			_logger.severe("BBP45705", msg, CLAS, "completePerson", namex1);
			throw new BBPException(new BBPMessage("BBP45705", null, msg));
		}
			
		//Compare the entry's object classes with the ones we want
		String objectClassesAdd[] = {"posixAccount", "ibm-bbpPerson", "shadowaccount"};
		boolean amHaveClassesToAdd[] = new boolean[objectClassesAdd.length];
		
		//How many object classes we still haven't found yet
		int numObjClassLeftToAdd = objectClassesAdd.length;
		
		//Default that we haven't found any of our object classes
		for( int i = 0; i < amHaveClassesToAdd.length; ++i )
			amHaveClassesToAdd[i] = false;
		
		String ocAttrId = "objectclass";
		Attribute ocAtt = userAtts.get(ocAttrId);
		int ocCount = ocAtt.size();
		for( int ii = 0; ii < ocCount; ++ii )
		{
			String strValue;
			try
			{
				strValue = (String)ocAtt.get(ii);
			}
			catch (NamingException nnamex)
			{
				final String msg = "a.get() - " + nnamex.toString();
				_logger.severe("BBP45798", msg, CLAS, "completePerson", nnamex);
				throw new BBPException(new BBPMessage("BBP45798", null, msg));
			}
				
			for( int i = 0; i < objectClassesAdd.length; ++i )
			{
				if( strValue.equalsIgnoreCase(objectClassesAdd[i]) )
				{
					//Marking these as being present and subtracting
					//them from our list		
					amHaveClassesToAdd[i] = true;	
					// The break makes each wanted class count at most once per objectclass value,
					// so the counter reaches 0 exactly when all three were seen.
					--numObjClassLeftToAdd;
					break;
				}
			}
		}
		
		//Do we have anything left to add?
		if( numObjClassLeftToAdd > 0 )
		{
			a = new BasicAttribute(ocAttrId);
			
			for( int i2 = 0; i2 < objectClassesAdd.length; ++i2 )
			{
				//if it wasn't found in LDAP, we'll have to add it
				if( false == amHaveClassesToAdd[i2] )
					a.add( objectClassesAdd[i2] );
			}
			
			// Only the missing classes go into the ADD, because adding a value the entry already
			// has would make the whole modify request fail.
			atts.add(new ModificationItem(DirContext.ADD_ATTRIBUTE, a));
		}
		
		// Keep UnixID (uid) same as userId
		handleAttrChange(userId, USER_ID_ATTR, atts);

		// Default admin gets a fixed uid number, others get the next free one
		String uidnum;
		// The default admin always gets uid number 10000, and everyone else gets the next number
		// from DominoRepository. The gid is fixed at 100, and the home directory is /home/ plus
		// the user ID, for example /home/jdoe.
		if( isDefaultAdmin )
			uidnum = "10000";
		else
			uidnum = DominoRepository.getNextUidNumber(ctx);

		handleAttrChange(uidnum, UID_NUMBER_ATTR, atts);

		// Add group ID number
		handleAttrChange("100", GID_NUMBER_ATTR, atts);

		// Add basic home directory path as "/home/<uid>"
		handleAttrChange("/home/" + userId, HOMEDIRECTORY_ATTR, atts);

		// Add first name if the entry lacks it
		String fname = FIRST_NAME_ATTR;
		value = ppp.getFirstName();
		// First and middle name are added only when the entry lacks them, so values Domino already
		// wrote are kept. The other fields below use REPLACE and overwrite whatever is there.
		if( isNotEmpty(value) && userAtts.get(fname) == null )
		{
			BasicAttribute ba = new BasicAttribute(fname, value);
			atts.add(new ModificationItem(DirContext.ADD_ATTRIBUTE, ba));
		}
		
		// Add middle name if the entry lacks it
		fname = MIDDLE_NAME_ATTR;
		value = ppp.getMiddleName();
		if( isNotEmpty(value) && userAtts.get(fname) == null )
		{
			BasicAttribute ba = new BasicAttribute(fname, value);
			ba = new BasicAttribute(MIDDLE_NAME_ATTR, value);
			atts.add(new ModificationItem(DirContext.ADD_ATTRIBUTE, ba));
		}
		
		handleAttrChange(ppp.getPhoneNumber(), PHONE_NUMBER_ATTR, atts);
		handleAttrChange(ppp.getDescription(), DESCRIPTION_ATTR, atts);
		handleAttrChange(ppp.getCellPhoneNumber(), CELLPHONE_NUMBER_ATTR, atts);
		handleAttrChange(ppp.getCity(), CITY_ATTR, atts);
		handleAttrChange(ppp.getCountryOrRegion(), COUNTRY_OR_REGION_ATTR, atts);
		handleAttrChange(ppp.getDepartment(), DEPARTMENT_ATTR, atts);
		handleAttrChange(ppp.getIsManager(), IS_MANAGER_ATTR, atts);
		handleAttrChange(ppp.getLocation(), LOCATION_ATTR, atts);
		handleAttrChange(ppp.getPagerNumber(), PAGER_NUMBER_ATTR, atts);
		handleAttrChange(ppp.getStateOrProvince(), STATEORPROVINCE_ATTR, atts);
		handleStreetAddress(ppp.getStreetAddress(), ppp.getStreetAddress2(), STREETADDRESS_ATTR, atts, ctx);
		handleAttrChange(ppp.getZipcode(), ZIPCODE_ATTR, atts);
		
		// Always set explicitly, true or false
		value = setByAdmin ? STRING_TRUE : STRING_FALSE;
		a = new BasicAttribute(PWD_CHANGED_BY_ADMIN_ATTR, value);
		atts.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, a));
		
		// Initialize login failure count to zero.
		a = new BasicAttribute(LOGIN_FAILURE_COUNT_ATTR, "0"); 
		atts.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, a));
		
		a = new BasicAttribute(SHADOW_LAST_CHANGE_ATTR, getCurrentDay());
		atts.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, a));

		// Max password age: expires after this many days. -1 means never expires
		a = new BasicAttribute(SHADOW_MAX_ATTR, getShadowmaxage(isDefaultAdmin));
		atts.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, a));

		try
		{
			// All changes go in one modify request, so they are written together or not at all.
			ctx.modifyAttributes(dn, atts.toArray(new ModificationItem[atts.size()]));
			_logger.trace("Completed Person " + userId + " successfully.", CLAS, "completePerson");			
		} catch (NamingException namex1)
		{
			throwCommonBbpException(namex1, "completePerson");
			final String msg = "DirContext.modifyAttributes - " + namex1.toString();
			_logger.severe("BBP45705", msg, CLAS, "completePerson", namex1);
			throw new BBPException(new BBPMessage("BBP45705", null, msg));
		}
	}
	
	/*
	 * Delete stub person via JNDI -- used only in Windows
	 * 
	 * @param ctx current directory context
	 * @param userId of record to delete
	 * @param dn of record to delete
	 * @throws BBPException with details
	 */
	private static void deletePersonStub(DirContext ctx, String userId, String dn)
	throws BBPException
	{
		// Membership is removed first, so the admin team keeps no member value naming the deleted
		// DN. A person who was not a member only produces a warning.
		removeDnFromAdminTeam(ctx, dn);
		
		try
		{
			ctx.destroySubcontext(dn);
			_logger.trace("Deleted Person " + userId + " successfully.", CLAS, "deletePersonStub");
		} catch (NamingException namex)
		{
			throwCommonBbpException(namex, "deletePersonStub");
			final String msg = "destroyContext - " + namex.toString();
			_logger.severe("BBP45705", msg, CLAS, "deletePersonStub", namex);
			throw new BBPException(new BBPMessage("BBP45705", null, msg));
		}
	}
	
	/**
	 * Delete person entry from repository
	 * 
	 * @param userId identifies Person for deletion
	 * @throws BBPException - see BBPMessageIds for reason codes.
	 */
	@Override
	public void deletePerson(String userId)
	throws BBPException
	{
		BBPMessage bbpmsg = null;
				
		// Run through parameter security check to decrease likelihood of attack
		if (LdapUtils.isEmpty(userId) || ! LdapUtils.isSafeFilterValue(userId))
		{
			_logger.severe("BBP45701", userId, CLAS, "deletePerson");
			throw new BBPException(new BBPMessage("BBP45701", null, userId));
		}
		
		// The Default BBP Administrator should never be deleted
		String DBAdminID = OSUtils.getDefaultBBPAdminID();
		// The default admin is matched ignoring case and is never deleted.
		if( userId.equalsIgnoreCase(DBAdminID) )
		{
			_logger.warning("BBP45717", DBAdminID, CLAS, "deletePerson");
			throw new BBPException(new BBPMessage("BBP45717", null, DBAdminID));
		}
		
		// Get out quickly if person doesn't exist.
		DirContext ctx = _connection.getDirContext();
		String dn = getDnForUserId(ctx, userId);
		if (dn == null)
		{
			_logger.severe("BBP45702", userId, CLAS, "deletePerson");
			throw new BBPException(new BBPMessage("BBP45702", null, userId));
		}
		
		// Deleting connected (logged-in) person would likely leave a dangling connection
		LdapName connName = null;
		LdapName personName = null;
		String name = null;
		try
		{
			// name records which DN was being parsed, so the error message shows the one that
			// failed.
			name = _connection.getNameInRepository();
			connName = new LdapName(_connection.getNameInRepository());
			name = dn;
			personName = new LdapName(dn);
		}
		catch (NamingException namex)
		{
			final String msg = "new LdapName(" + name + ") - " + namex.toString();
			_logger.severe("BBP45798", msg, CLAS, "deletePerson", namex);
			throw new BBPException(new BBPMessage("BBP45798", null, msg));
		}
		// LdapName equality compares parsed names, not raw strings, so differences in case or
		// escaping between the two DN strings do not hide a match.
		if( connName.equals(personName) )
		{
			_logger.warning("BBP45712", CLAS, "deletePerson");
			throw new BBPException(new BBPMessage("BBP45712", null));
		}
		
		// Delete person from repository		
		_logger.trace("deletePerson dn=" + dn, CLAS, "deletePerson");

		// On Windows, delete the entry directly through JNDI.
		if (OSUtils.getOSFamily() == OSUtils.OSFamily.Windows)
		{
			_logger.warning("!!! SKIPPED PeopleWrapper.delete.  Using JNDI to delete person. !!!", CLAS, "deletePerson");
			_logger.warning("!!! You should NOT see this in production !!!", CLAS, "deletePerson");

			deletePersonStub(ctx, userId, dn);
			return;
		}
		
		Hashtable rm = new Hashtable();
		rm.put("userId", userId);
		// Domino removes the person by the "userId" key. Any reply other than "BBP00001" is thrown
		// unchanged.
		bbpmsg = CollabExternals.pwRemove(rm);
		_logger.trace("PeopleWrapper.delete returned " + bbpmsg.toString(), CLAS, "deletePerson");
		if (! bbpmsg.getId().equals( "BBP00001" ))
		{
			throw new BBPException(bbpmsg);
		}

		
		// Domino may take some time to delete the person, leave some time
		// to find out "record not found" as confirmation
		int tries = 1;
		// Both flags start true, and the loop runs until the DN lookup and the uid search both
		// miss, for up to 60 one-second tries.
		boolean found_by_dn = true,
						found_by_userid = true;
		Long start = System.currentTimeMillis();
		// Try up to 60 times, one second apart
		while ( (found_by_dn || found_by_userid) && tries <= 60)
		{
			if( found_by_dn )
			{
				try
				{
					Attributes atts = ctx.getAttributes(dn);
					_logger.trace("STILL FOUND - got entry by DN after " + tries + " tries.", CLAS, "deletePerson");
					if (atts == null)
						_logger.trace("but... getAttrs returned null.  Need to handle that.", CLAS, "deletePerson");
				}
				catch (NameNotFoundException namex)
				{
					found_by_dn = false;
					_logger.trace("GONE - no longer found entry by DN, tries = " + tries, CLAS, "deletePerson");
				}
				catch (NamingException namex)
				{
					throwCommonBbpException(namex, "deletePerson");
					final String msg = "getAttributes - " + namex.toString();
					_logger.severe("BBP45705", msg, CLAS, "deletePerson", namex);
					throw new BBPException(new BBPMessage("BBP45705", null, msg));
				}
			}
			
			if( found_by_userid )
			{
				if (getDnForUserId(ctx, userId) != null)
				{
					_logger.trace("STILL FOUND - got entry by userId after " + tries + " tries.", CLAS, "deletePerson");
				}
				else
				{
					found_by_userid = false;
					_logger.trace("GONE - no longer found entry by userId after " + tries + " tries.", CLAS, "deletePerson");
				}
			}
			
			if( found_by_dn || found_by_userid )
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (Exception e)
				{
					_logger.severe("ERROR: Thread.sleep exception", CLAS, "deletePerson", e);
				}
			}

			++tries;
		}
		
		Long stop = System.currentTimeMillis();
		_logger.trace("Total wait time for delete: " + (stop.longValue() - start.longValue()), CLAS, "deletePerson");

		// A timeout is logged and the method returns normally. Only in unit-test mode is the entry
		// then removed directly over LDAP, followed by a two-second pause.
		if( found_by_dn || found_by_userid )
		{
			_logger.severe("Timed out waiting for Person to disappear from LDAP " +
				"after calling Domino to remove person.", CLAS, "deletePerson");			
			_logger.severe("   userId=" + userId + ", foundByDn=" + found_by_dn + ", foundByUserid=" + found_by_userid, CLAS, "deletePerson");			

			if( _unittest )
			{
				// Under unit tests, remove the entry directly and give Domino a little more time
				_logger.severe("Deleting user via LDAP", CLAS, "deletePerson");			
				deletePersonStub(ctx, userId, dn);
				
				try
				{
					Thread.sleep(2000);
				}
				catch( Throwable tt)
				{				
				}
			}
		}
	}
	
	/*
	 * Build a Person from a search result, filling in the person attributes
	 * named by the SettingId array.
	 * 
	 * @param srchResult from LDAP repository.
	 * @param settingIds specifies person attrs to set.  May be null or empty
	 * to set only the user ID.
	 * @return Person object built from repository
	 * @throws NamingException if a system error occurs.
	 */
	private Person fromSearchResult(SearchResult srchResult, SettingId[] settingIds)
	throws NamingException
	{
		Attribute uidAtt = null;
		Attributes dirAtts = null;
		Attribute valAtt = null;
		Person newPerson = null;
		
		dirAtts = srchResult.getAttributes();
		uidAtt = dirAtts.get(USER_ID_ATTR);
		if (uidAtt != null)
		{
			// A uid is required for every person built here, and only the first value of each
			// attribute is used.
			newPerson = new Person((String)uidAtt.get());
		}
		else
		{
			throw new NamingException("No UserId (" + USER_ID_ATTR + ") value found in object " + srchResult.getNameInNamespace());
		}

		// A null or empty settings array yields a Person with only the user ID set.
		if (settingIds == null || settingIds.length == 0) return newPerson;

		for (SettingId settingId : settingIds)
		{
			if ((valAtt = dirAtts.get(settingId.getAttr())) != null)
				settingId.setInPerson(newPerson, (String)valAtt.get());
		}
				
		return newPerson;
	}
	
	/*
	 * Called to retrieve additional needed person attributes 
	 * apart from attributes retrieved in first search.
	 * 
	 * @param dirCtx current directory context
	 * @param dn of person record for attribute retrieval.
	 * @param userAtts attributes of person record found in first search
	 * @throws NamingException if a system error occurs.
	 */
	private void getAdditionalAttrs(DirContext dirCtx, String dn, Attributes userAtts)
	throws NamingException
	{
		Attribute valAtt = null;
		Attributes operAtts = null;
		
		operAtts = dirCtx.getAttributes(dn, OPER_ATTR_IDS);
		
		for (String operAttrId : OPER_ATTR_IDS)
		{
			valAtt = operAtts.get(operAttrId);
			// Values from the first read take precedence. userAtts is changed in place.
			if (userAtts.get(operAttrId) == null && valAtt != null)
				userAtts.put(valAtt);
		}
	}
	
	
	/**
	 * Get person from repository, for specified user
	 * 
	 * @param userId user for person to be returned
	 * @return Person object from repository
	 * @throws BBPException - see BBPMessageIds for reason codes.
	 */
	@Override
	public Person getPerson(String userId)
	throws BBPException
	{
		Attributes userAtts = null;
		Attribute a = null;
		Person newPerson = null;
		String attrId = null;
		_logger.trace("Get person for userId '" + userId + "'.", CLAS, "getPerson");
		
		DirContext ctx = _connection.getDirContext();

		String dn = getDnForUserId(ctx, userId);
		if (dn == null)
		{
			_logger.severe("BBP45702", userId, CLAS, "getPerson");
			throw new BBPException(new BBPMessage("BBP45702", null, userId));
		}
		try
		{			
			_logger.trace("getPerson dn=" + dn, CLAS, "getPerson");
			
			userAtts = ctx.getAttributes(dn);

			getAdditionalAttrs(ctx, dn, userAtts);
		}
		catch (NamingException namex)
		{
			throwCommonBbpException(namex, "getPerson");
			final String msg = "getAttributes - " + namex.toString();
			_logger.severe("BBP45705", msg, CLAS, "getPerson", namex);
			throw new BBPException(new BBPMessage("BBP45705", null, msg));
		}
		
		try
		{
			// get User ID as stored in the entry
			attrId = "UserID";
			a = userAtts.get(USER_ID_ATTR);
			
			if (null != a)
			{
				// The user ID as stored in the entry replaces the caller's spelling and is used
				// for the app lookups below.
				userId = (String)a.get();
			}
			newPerson = new Person(userId);
			
			attrId = "FirstName";
			a = userAtts.get(FIRST_NAME_ATTR);
			if (null != a)
				newPerson.setFirstName((String) a.get());
			
			attrId = "MiddleName";
			a = userAtts.get(MIDDLE_NAME_ATTR);
			if (null != a)
				newPerson.setMiddleName((String) a.get());
			
			attrId = "LastName";
			a = userAtts.get(LAST_NAME_ATTR);
			if (null != a)
				newPerson.setLastName((String) a.get());
			
			attrId = "Description";
			a = userAtts.get(DESCRIPTION_ATTR);
			if (null != a)
				newPerson.setDescription((String) a.get());
			
			attrId = "Email";
			a = userAtts.get(EMAIL_ATTR);
			if (null != a)
				newPerson.setEmail((String) a.get());
			
			attrId = "PhoneNumber";
			a = userAtts.get(PHONE_NUMBER_ATTR);
			if (null != a)
				newPerson.setPhoneNumber((String) a.get());

			attrId = "Department";
			a = userAtts.get(DEPARTMENT_ATTR);
			if (null != a)
				newPerson.setDepartment((String) a.get());

			attrId = "IsManager";
			a = userAtts.get(IS_MANAGER_ATTR);
			if (null != a)
				newPerson.setIsManager((String) a.get());
			
			attrId = "CellPhoneNumber";
			a = userAtts.get(CELLPHONE_NUMBER_ATTR);
			if (null != a)
				newPerson.setCellPhoneNumber((String) a.get());
						
			attrId = "PagerNumber";
			a = userAtts.get(PAGER_NUMBER_ATTR);
			if (null != a)
				newPerson.setPagerNumber((String) a.get());
			
			attrId = "PreferredLanguage";
			a = userAtts.get(PREFERRED_LANGUAGE_ATTR);
			if (null != a)
				newPerson.setPreferredLangauge((String) a.get());
			
			attrId = "Location";
			a = userAtts.get(LOCATION_ATTR);
			if (null != a)
				newPerson.setLocation((String) a.get());
					
			attrId = "StreetAddress";
			a = userAtts.get(STREETADDRESS_ATTR);
			if (null != a)
				putStreetAddressIntoPerson(newPerson, a);
			
			attrId = "City";
			a = userAtts.get(CITY_ATTR);
			if (null != a)
				newPerson.setCity((String) a.get());

			attrId = "StateOrProvince";
			a = userAtts.get(STATEORPROVINCE_ATTR);
			if (null != a)
				newPerson.setStateOrProvince((String) a.get());
			
			attrId = "CountryOrRegion";
			a = userAtts.get(COUNTRY_OR_REGION_ATTR);
			if (null != a)
				newPerson.setCountryOrRegion((String) a.get());
			
			attrId = "Zipcode";
			a = userAtts.get(ZIPCODE_ATTR);
			if (null != a)
				newPerson.setZipcode((String) a.get());
		
			// A failed admin check does not fail getPerson. isAdmin then reports "false".
			String isAdminSetting = STRING_FALSE;
			try
			{
				if (isDnAnAdministrator(dn, ctx))
					isAdminSetting = STRING_TRUE;
			} catch (Throwable t)
			{
				_logger.warning("Exception from isDnAnAdministrator: " +
					t.toString(), CLAS, "getPerson");
			}
			newPerson.setIsAdmin(isAdminSetting);
			
			RegionalAppRepository appRep = new RegionalAppRepository(_connection);
			
			// The app lists are best effort. A failure is logged and leaves that list unset on the
			// Person.
			try
			{
				RegionalServerAppId[] srvIds = appRep.listServerAppsForUser( userId );
				PersonServerApp[] srvApps =
					new PersonServerApp[ srvIds.length ];
					
				for( int i = 0; i < srvIds.length; ++i )
					srvApps[ i ] = srvIds[ i ].toPersonServerApp();
					
				newPerson.setServerApps( srvApps );
				
			} catch (Throwable t)
			{
				_logger.warning("Caught exception getting server apps", CLAS, "getPerson", t);				
			}
			
			try
			{
				RegionalClientAppId[] clientIds = appRep.listClientAppsForUser( userId );
				PersonClientApp[] clientApps =
					new PersonClientApp[ clientIds.length ];
					
				for( int i = 0; i < clientIds.length; ++i )
					clientApps[ i ] = clientIds[ i ].toPersonClientApp();
					
				newPerson.setClientApps( clientApps );
				
			} catch (Throwable t)
			{
				_logger.warning("Caught exception getting client apps", CLAS, "getPerson", t);				
			}
		}
		catch (NamingException nnamex)
		{
			final String msg = "userAttrs.get(" + attrId + ") - " +	nnamex.toString();
			_logger.severe("BBP45798", msg, CLAS, "getPerson", nnamex);
			throw new BBPException(new BBPMessage("BBP45798", null, msg));
		}

		_logger.trace("get Person " + userId + " completed successfully.", CLAS, "getPerson");			
		return newPerson;
	}
	
	/**
	 * Get account-related information for specified person, using 
	 * {@link #getAccountInfoByDn(String)}, for the specified user.
	 * 
	 * @param userId identifies person.
	 * @return object with uid, user ID number, group ID number, home directory
	 * @throws BBPException with reason codes:
	 * <ul>
	 * <li>BBPMessageId.BBP45702 userId has no directory/repository entry<br/>
	 * <li>BBPMessageId.BBP45705 - system directory error.<br/>
	 * <li>BBPMessageId.BBP45798 - unexpected system error.<br/>
	 * </ul>
	 * @see #getAccountInfoByDn(String)
	 */
	@Override
	public PersonAccountInfo getAccountInfo(String userId)
	throws BBPException
	{
		String dn = null;
		
		_logger.trace("Get account info for userId '" + userId + "'.", CLAS, "getAccountInfo");
		
		DirContext dirCtx = _connection.getDirContext();

		dn = getDnForUserId(dirCtx, userId);
		if (dn == null)
		{
			_logger.severe("BBP45702", userId, CLAS, "getAccountInfo");
			throw new BBPException(new BBPMessage("BBP45702", null, userId));
		}
		
		return getAccountInfoByDn(dn);
		
	}
	
	/**
	 * Get account-related information for specified entry in repository, 
	 * regardless of whether it is a bona fide person.
	 * 
	 * @param dn identifies person.
	 * @return object with uid, user ID number, group ID number, home directory
	 * @throws BBPException with reason codes:
	 * <ul>
	 * <li>BBPMessageId.BBP45705 - system directory error.<br/>
	 * <li>BBPMessageId.BBP45798 - unexpected system error.<br/>
	 * </ul>
	 */
	public PersonAccountInfo getAccountInfoByDn(String dn)
	throws BBPException
	{
		Attributes userAtts = null;
		Attribute a = null;
		String attrId = null;
		
		_logger.trace("Get account info for dn '" + dn + "'.", CLAS, "getAccountInfoByDn");
		
		DirContext dirCtx = _connection.getDirContext();
		
		// Get attributes from repository		
		try
		{			
			userAtts = dirCtx.getAttributes(dn, ACCOUNT_INFO_ATTRS);
		}
		catch (NamingException namex)
		{
			throwCommonBbpException(namex, "getAccountInfoByDn");
			final String msg = "getAttributes - " + namex.toString();
			_logger.severe("BBP45705", msg, CLAS, "getAccountInfoByDn", namex);
			throw new BBPException(new BBPMessage("BBP45705", null, msg));
		}

		PersonAccountInfo actInfo = new PersonAccountInfo();
		
		actInfo.entryDn = dn;
		
		try
		{
			attrId = "UserID";
			a = userAtts.get(USER_ID_ATTR);
			if (null != a)
				actInfo.userId = (String)a.get();
						
			attrId = UID_NUMBER_ATTR;
			a = userAtts.get(attrId);
			if (null != a)
				actInfo.uidNumber = (String)a.get();

			attrId = GID_NUMBER_ATTR;
			a = userAtts.get(attrId);
			if (null != a)
				actInfo.gidNumber = (String)a.get();
			
			attrId = HOMEDIRECTORY_ATTR;
			a = userAtts.get(attrId);
			if (null != a)
				actInfo.homeDirectory = (String)a.get();
			
			attrId = HTTP_PASSWORD_CHANGE_DATE_ATTR;
			a = userAtts.get(attrId);
			if (null != a)
			{
				try {
					// An unparsable change date becomes 0, the start of the epoch, so the password
					// looks expired to the caller.
					actInfo.ldapPwdChangeTime = 
						LdapUtils.fromGeneralizedTime((String)a.get());
				}
				catch (Throwable tt)
				{
					_logger.warning("Caught exception parsing httpPasswordChangeDate in entry " + 
						dn + " : " + tt.toString(), CLAS, "getAccountInfoByDn");
					// set to ancient epoch time so that will look like expired to calling code
					actInfo.ldapPwdChangeTime = 0L; 
				}
			}
			
			attrId = PWD_CHANGED_BY_ADMIN_ATTR;
			a = userAtts.get(attrId);
			if (null != a)
				actInfo.passwordChangedByAdmin = 
					Boolean.parseBoolean((String)a.get());
			
			attrId = LOGIN_FAILURE_COUNT_ATTR;
			a = userAtts.get(attrId);
			if (null != a)
				actInfo.failedLoginCount = Integer.parseInt((String)a.get());
			
			// Password aging attributes, stored in days
			attrId = SHADOW_LAST_CHANGE_ATTR;
			a = userAtts.get(attrId);
			if (null != a)
			{
				// Days since the epoch become milliseconds. For example, 19675 days times
				// 86,400,000 gives 1,699,920,000,000 ms.
				actInfo.passwordChangeTimeDays = Long.parseLong((String)a.get());
				actInfo.passwordChangeTimeMs = actInfo.passwordChangeTimeDays * ONE_DAY_MS;
			}

			attrId = SHADOW_MAX_ATTR;
			a = userAtts.get(attrId);
			if (null != a)
			{
				actInfo.passwordMaxAgeDays = Long.parseLong((String)a.get());
				actInfo.passwordMaxAgeMs = actInfo.passwordMaxAgeDays * ONE_DAY_MS;
			} else
			{
				// A missing shadowmax reads as -1 days and -1 ms, meaning it never expires. A
				// stored "-1" gives -1 days but -86,400,000 ms, because the days value is
				// multiplied like any other.
				actInfo.passwordMaxAgeDays = -1L;
				actInfo.passwordMaxAgeMs = -1L;
			}
		}
		catch (NamingException nnamex)
		{
			final String msg = "userAttrs.get(" + attrId + ") - " +	nnamex.toString();
			_logger.severe("BBP45798", msg, CLAS, "getAccountInfoByDn");
			throw new BBPException(new BBPMessage("BBP45798", null, msg));
		}

		_logger.trace("get account info for " + dn + " completed successfully.", CLAS, "getAccountInfoByDn");			
		return actInfo;		
		
	}
	
	
	/*
	 * Split data ID list into array of SettingIds
	 * 
	 * @param dataIds list of SettingId values separated by comma.
	 * @param methodName   name of method from which called, for logging purposes
	 * @return SettingId array, or null if dataIds is empty.
	 * @throws BBPException a parameter or system error occurs, with reasons:
	 * <ul>
	 * <li> BBPMessageId.BBP45799 invalid data ID found <br/>
	 * </ul>
	 */
	private SettingId[] dataIdListToSettingIds(String dataIds, String methodName)
	throws BBPException
	{
		ArrayList idList = new ArrayList();
		SettingId[] settingIds = null;
		String dataId = null;
		
		if (isNotEmpty(dataIds))
		{
			// wildcard here means all data IDs
			if (dataIds.equals("*"))
				return SettingId.values();

			String[] dataIdArray = dataIds.split(",");
			
			for (String dIdTemp : dataIdArray)
			{
				dataId = dIdTemp.trim();
				// IDs are trimmed, so "email, city" works. userId is always set, streetAddress2
				// comes with streetAddress, and isAdmin is handled by its own flag, so all three
				// are skipped. An empty item, as in "a,,b", fails with BBP45799.
				if( dataId.equals( "userId" ) == true ||
					dataId.equals( "streetAddress2") ||
					dataId.equals( "isAdmin" ) ) continue;

				try
				{
					idList.add(SettingId.forDataId(dataId));
				}
				catch (Exception ex)
				{
					final String s = ex.toString();
					_logger.severe("BBP45799", s, CLAS, methodName);
					throw new BBPException(new BBPMessage("BBP45799", null, s));
				}
			}				
			
			settingIds = new SettingId[idList.size()];
			idList.toArray(settingIds);
		}
		else
		{
			// Null asks for Persons that carry only the user ID.
			settingIds = null;
		}

		return settingIds;
	}
	
	/*
	 * Does data ID list contain isAdmin data IDs?
	 * 
	 * @param dataIds list of SettingId values separated by comma.
	 * @return true if data ID list contains isAdmin data IDs, or if dataIds == "*"
	 */
	private static boolean isIsAdminWanted(String dataIds)
	{
		boolean result = false;
		
		if (dataIds != null)
		{
			// The text "isAdmin" is matched anywhere in the list, not per item.
			if (dataIds.contains("isAdmin") || dataIds.equals("*"))
				result = true;
		}
		
		return result;
	}
	
	/*
	 * List persons from repository with the person items named by the
	 * setting IDs.
	 * 
	 * @param settingIds array of IDs of person items to be retrieved.
	 * @param includeAdmin include isAdmin property in returned Persons?
	 * @return list of Persons from repository
	 * @throws BBPException with details
	 */
	private Set<Person> listPersons(SettingId[] settingIds, boolean includeAdmin)
	throws BBPException
	{
		HashSet<Person> result = new HashSet<Person> ();
		SearchControls ctls = null;
		NamingEnumeration searchResults = null;
		String filter = "(objectclass=dominoPerson)";
		String[] atts = { MEMBER_ATTR };
		Attribute memAtt = null;
		BBPMessage bbpMsg = null;
		ArrayList<LdapName> admins = new ArrayList<LdapName>();
		DirContext dirCtx = null;
		
		// Get list of domain admins, then search for persons
		try
		{
			dirCtx = _connection.getDirContext();
			
			if (includeAdmin)
				memAtt = dirCtx.getAttributes(ADMIN_TEAM_DN, atts).get(MEMBER_ATTR);
			ctls = new SearchControls(SearchControls.ONELEVEL_SCOPE,	0, 0, null, false, false);
			
			searchResults = dirCtx.search(DominoRepository.getRegionRoot(), filter, ctls);
		}
		catch (NamingException namex)
		{
			throwCommonBbpException(namex, "listPersons");
			final String msg = "DirContext.search - " + namex.toString();
			BBPMessage admBBPMsg = new BBPMessage("BBP45705", null, msg);
			_logger.severe(admBBPMsg, CLAS, "listPersons", namex);
			throw new BBPException(admBBPMsg);
		}
		
		SearchResult srchResult = null;
		
		try
		{
			// Construct list of group members as LDAP names, for comparison purposes.
			if (includeAdmin)
			{
				// Member values are parsed into LdapName, so contains() compares them as names
				// rather than as raw strings.
				for (int jj = 0; jj < memAtt.size(); ++ jj)
				{			
					admins.add(new LdapName((String)memAtt.get(jj)));
				}
			}
		
			Attributes dirAtts = null;
			while (searchResults.hasMore())
			{
				srchResult = null;
				try
				{
					srchResult = (SearchResult)searchResults.next();
					
					// Using getAdditionalAttrs adds extra get() calls for each search result, raising 
					// overhead.
					dirAtts = srchResult.getAttributes();
					getAdditionalAttrs(dirCtx, srchResult.getNameInNamespace(), dirAtts);
					Person addPerson = fromSearchResult(srchResult, settingIds);
					if (includeAdmin)
						addPerson.setIsAdmin(String.valueOf(admins.contains(new LdapName(srchResult.getNameInNamespace()))));
					result.add(addPerson);
				} 
				catch (Exception ex)
				{
					final String msg = "SearchResult - " + ex.toString();
					bbpMsg = new BBPMessage("BBP45798", null, msg);
					_logger.severe(bbpMsg, CLAS, "listPersons", ex);
					continue;
				}
			}
		} catch (NamingException namex)
		{
			final String msg = "SearchResult - " + namex.toString();
			bbpMsg = new BBPMessage("BBP45798", null, msg);
			_logger.severe(bbpMsg, CLAS, "listPersons", namex);
		} 
		finally
		{
			if (searchResults != null) 
				LdapUtils.closeAndReturnNull(searchResults);
		}

		// If nothing found, throw error if there is one. Otherwise empty set could
		// mean either that no error happened -- or that an exception was thrown --
		// for all searchResult items.
		if (result.isEmpty() && bbpMsg != null)
			throw new BBPException(bbpMsg);
		
		return result;
	}
	
	/**
	 * List persons in repository with the default data IDs: email,
	 * first, middle and last name, and phone number.
	 * 
	 * @return persons in repository, or empty set if no persons found in repository.
	 * @throws BBPException
	 * @see #listPersons(String)
	 */
	@Override
	public Set<Person> listPersons()
	throws BBPException
	{
		return listPersons(DEFAULT_LIST_ATTRS, false);
	}
	
	/**
	 * List persons in repository using data IDs specified as parameter.  Person
	 * Supports all data IDs defined by Person class, plus "isAdmin".
	 * @param dataIds list of data IDs, separated by commas; may not be empty.
	 * @return person records with requested data IDs, or empty set
	 * @throws BBPException if misc. system error happens, reason codes:
	 * <ul>
	 * <li> BBPMessageId.BBP45705 system directory error
	 * <li> BBPMessageId.BBP45799 invalid data ID found <br/>
	 * </ul>
	 */
	@Override
	public Set<Person> listPersons(String dataIds)
	throws BBPException
	{
		SettingId[] settingIds = null;
		Set<Person> persons = null;
		boolean isIsAdminWanted = isIsAdminWanted(dataIds);
		settingIds = dataIdListToSettingIds(dataIds, "listPersons");
		persons = listPersons(settingIds, isIsAdminWanted);
		
		return persons;
	}
	
	/**
	 * Returns list of user IDs, in lower case, for all persons in a directory.
	 * 
	 * @return identifiers for persons found in directory, or empty set if no
	 * persons found in repository.
	 * @throws BBPException if misc. system error happens, reason codes:
	 * <ul>
	 * <li> BBPMessageId.BBP45705 system directory error
	 * <li> BBPMessageId.BBP45798 unexpected system error
	 * </ul>
	 * @see #listPersons()
	 * @see #listPersons(String)
	 */
	@Override
	public Set<String> listUserIds()
	throws BBPException
	{
		HashSet<String> result = new HashSet<String> ();
		SearchControls ctls = null;
		NamingEnumeration searchResults = null;
		// The filter is ibm-bbpPerson, not dominoPerson, so only entries that completePerson has
		// added that class to are listed. A person still lacking it is absent here but present in
		// listPersons.
		String filter = "(objectclass=ibm-bbpPerson)";
		String[] atts = { USER_ID_ATTR };
		BBPMessage bbpMsg = null;
		
		try
		{
			DirContext ctx = _connection.getDirContext();
			ctls = new SearchControls(SearchControls.ONELEVEL_SCOPE, 0, 0, 
					atts, false, false);
			searchResults = ctx.search(DominoRepository.getRegionRoot(), filter, ctls);
		}
		catch (NamingException namex)
		{
			throwCommonBbpException(namex, "listUserIds");
			final String msg = "DirContext.search - " + namex.toString();
			BBPMessage admBBPMsg = new BBPMessage("BBP45705", null, msg);
			_logger.severe(admBBPMsg, CLAS, "listUserIds", namex);
			throw new BBPException(admBBPMsg);
		}
		
		SearchResult srchResult = null;
		
		try
		{
			while (searchResults.hasMore())			
			{
				srchResult = null;
				try
				{
					srchResult = (SearchResult)searchResults.next();
				
					// User ID value needs to be lowercase
					String userId = (String)srchResult.getAttributes().get(USER_ID_ATTR).get();
					// Locale.US gives the same lowercase result on every default locale. IDs that
					// differ only in case collapse into one entry of the set.
					result.add(userId.toLowerCase(Locale.US));
				} 
				catch (Exception ex)
				{
					final String msg = "SearchResult - " + ex.toString();
					bbpMsg = new BBPMessage("BBP45798", null, msg);
					_logger.severe(bbpMsg, CLAS, "listUserIds", ex);
					continue;
				}
			}
		} catch (NamingException namex)
		{
			final String msg = "SearchResult - " + namex.toString();
			bbpMsg = new BBPMessage("BBP45798", null, msg);
			_logger.severe(bbpMsg, CLAS, "listUserIds", namex);
		} 
		finally
		{
			if (searchResults != null) 
				LdapUtils.closeAndReturnNull(searchResults);
		}

		// If nothing found, throw error if there is one. Otherwise empty set could
		// mean either that no error happened -- or that an exception was thrown --
		// for all searchResult items.
		if (result.isEmpty() && bbpMsg != null)
			throw new BBPException(bbpMsg);
		
		return result;
	}
	
	/*
	 * List repository persons who are administrators.
	 * 
	 * @param settingIds array of IDs of person items to be retrieved.
	 * @param includeAdmin include isAdmin property in returned Persons?
	 * @return list of Persons who are administrators
	 * @throws BBPException for all potential diagnoses, with reason codes:
	 * <ul>
	 * <li>BBPMessageId.BBP45705 Operation on repository failed
	 * </ul>
	 */
	private Set<Person> listAdmins(SettingId[] settingIds, boolean includeAdmin)
	throws BBPException
	{
		HashSet<Person> result = new HashSet<Person> ();
		NamingEnumeration srchResults = null;
		String filter = "(objectclass=dominoPerson)";
		SearchControls ctls = null;
		SearchResult srchResult = null;
		String memDn = null;
		String[] atts = { MEMBER_ATTR };
		Attribute members = null;
		DirContext dirCtx = null;

		try 
		{
			dirCtx = _connection.getDirContext();
			members = dirCtx.getAttributes(ADMIN_TEAM_DN, atts).get(MEMBER_ATTR);
		}
		catch (NamingException namex)
		{
			throwCommonBbpException(namex, "listAdmins");
			final String msg = "DirContext.getAttributes - " + namex.toString();
			_logger.severe("BBP45705", msg, CLAS, "listAdmins", namex);
			throw new BBPException(new BBPMessage("BBP45705", null, msg));
		}		
		
		try
		{
			// The object-scope search with a dominoPerson filter tests whether each member DN is a
			// person entry. Members that fail it, or fail to load, are skipped silently, except that
			// connection and permission errors are thrown.
			ctls = new SearchControls(SearchControls.OBJECT_SCOPE, 0, 0, null, false, false);
			for (int jj = 0; jj < members.size(); ++ jj)
			{
				memDn = (String)members.get(jj);
				srchResults = null;
				srchResult = null;
				try
				{
					srchResults = dirCtx.search(memDn, filter, ctls);
					if (srchResults.hasMore())
					{
						srchResult = (SearchResult)srchResults.next();
						getAdditionalAttrs(dirCtx, memDn, srchResult.getAttributes());
						Person admin = fromSearchResult(srchResult, settingIds);
						if (includeAdmin)
							admin.setIsAdmin(String.valueOf(true));
						result.add(admin);
					}
				}
				catch (Exception ex)
				{
					if (ex instanceof NamingException)
						throwCommonBbpException((NamingException)ex, "listAdmins");
					continue;
				} // a member isn't a person entry, skip it
				finally
				{
					if (srchResults != null) 
						LdapUtils.closeAndReturnNull(srchResults);
				}
			}
		} catch (NamingException namex)
		{
			final String msg = "SearchResult - " + namex.toString();
			_logger.severe("BBP45798", msg, CLAS, "listAdmins", namex);
			// A failure while walking members is thrown only when no admin has been found yet.
			if (result.isEmpty())
				throw new BBPException(new BBPMessage("BBP45798", null, msg));
		} 
		
		return result;
	}
	
	/**
	 * List persons in repository who have administrative privileges,
	 * with only their user IDs set.
	 * 
	 * @return administrators found in repository
	 * @throws BBPException
	 * @see #listAdmins(String)
	 */
	@Override
	public Set<Person> listAdmins()
	throws BBPException
	{
		// Admins are returned with only the user ID set and isAdmin left unset.
		return listAdmins(null, false);
	}
	
	/**
	 * List persons in repository using data IDs specified as parameter.  Person
	 * Supports all data IDs defined by Person class, plus "isAdmin".
	 * @param dataIds list of data IDs, separated by commas; may not be empty.
	 * @return person records with requested data IDs, or empty set
	 * @throws BBPException if misc. system error happens, reason codes:
	 * <ul>
	 * <li> BBPMessageId.BBP45705 system directory error
	 * <li> BBPMessageId.BBP45799 invalid data ID found <br/>
	 * </ul>
	 */
	@Override
	public Set<Person> listAdmins(String dataIds)
	throws BBPException
	{
		SettingId[] settingIds = null;
		Set<Person> admins = null;
		boolean isIsAdminWanted = isIsAdminWanted(dataIds);
		settingIds = dataIdListToSettingIds(dataIds, "listAdmins");
		admins = listAdmins(settingIds, isIsAdminWanted);
		
		return admins;
	}
	

	/*
	 * Add a replace modification for an attribute value.  A null value
	 * is skipped; an empty value removes the attribute.
	 * 
	 * @param value new value for the attribute
	 * @param attrName name of attribute
	 * @param changeSet modifications to add to
	 */
	private static void handleAttrChange(String value, String attrName, Vector<ModificationItem> changeSet)
	{
		Attribute result = null;
		
		// Null means the caller left this field unchanged. It is not the same as an empty string,
		// which deletes the field.
		if (null == value) return;
		if (value.length() == 0)
		{
			// A REPLACE with no values deletes the attribute, so "" clears a field. A null value
			// adds no modification and leaves the stored value as it is.
			result = new BasicAttribute(attrName);
		}
		else
		{			
			result = new BasicAttribute(attrName, value);
		}
		changeSet.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, result));
	}
	
	/*
	 * Special handling of street address: with support for two lines via
	 * postalAddress text.
	 * 
	 * @param street primary street address
	 * @param street2 secondary street address
	 * @param attrName name of street address attribute in LDAP schema
	 * @param atts set of additional attributes to which to write attribute change
	 * @param ctx current LDAP directory context
	 */
	private static void handleStreetAddress(String street, String street2, String attrName, Vector<ModificationItem> atts, DirContext ctx)
	{
		Attribute result = null;
		
		if (null == street) return;
		// An empty first line deletes the whole attribute, including any second line, whatever
		// street2 holds.
		if (street.length() == 0)
		{
			result = new BasicAttribute(attrName);
		}
		else
		{
			// Both lines are joined into one postal-address value. street2 may be null here.
			String streetAddress = LdapUtils.stringArrayToPostalAddress(new String[] {street, street2});
			result = new BasicAttribute(attrName, streetAddress);
		}
		atts.add(new ModificationItem( DirContext.REPLACE_ATTRIBUTE, result) );
	}
	
	/*
	 * Put street address and possible street address 2 lines into person object.
	 * 
	 * @param newPerson person object to install data into
	 * @param street string containing one or two lines of street address
	 */
	private static void putStreetAddressIntoPerson(Person newPerson, String street)
	{
		if (street == null) return;
		
		String elements[] = LdapUtils.postalAddressToStringArray(street);
		if (elements == null) return;
		
		// Only the first two lines map to Person. Any further lines in the stored value are
		// dropped on read.
		if (elements.length > 0)
			newPerson.setStreetAddress(elements[0]);
		if (elements.length > 1)
			newPerson.setStreetAddress2(elements[1]);
	}
	
	/*
	 * Put street address and possible street address 2 lines into person object.
	 * 
	 * @param newPerson person object to install data into
	 * @param streetAtt attribute from LDAP directory with street data
	 */
	private static void putStreetAddressIntoPerson(Person newPerson, javax.naming.directory.Attribute streetAtt)
	throws NamingException
	{
		putStreetAddressIntoPerson(newPerson, (String)streetAtt.get());
	}
	
	/**
	 * Change value attributes of existing Person within the repository.
	 * Useful for updating Person after account creation or activation.
	 * Optional attributes whose values in person override current values in repository;
	 * empty values in person remove corresponding attribute in repository. User ID 
	 * and password cannot be changed with this method.
	 * @param ppp Person containing optional values to change in repository.  If value
	 * in this object is null, repository value will not be changed.
	 * @throws BBPException with reason codes:
	 * <ul>
	 * <li>BBPMessageId.BBP45702 userId has no directory/repository entry<br/>
	 * <li>BBPMessageId.BBP45705 System error occurred<br/>
	 * <li>BBPMessageId.BBP45717 attempt to modify the default administrator<br/>
	 * </ul>
	 */
	@Override
	public void modifyPerson(Person ppp)
	throws BBPException
	{
		String userId = ppp.getUserId();
		String dn = null;
		Vector<ModificationItem> atts = new Vector<ModificationItem>();
		
		_logger.trace("Modifying userId " + userId, CLAS, "modifyPerson");
		
		DirContext ctx = _connection.getDirContext();

		dn = getDnForUserId(ctx, userId);
		if (dn == null)
		{
			_logger.severe("BBP45702", userId, CLAS, "modifyPerson");
			throw new BBPException(new BBPMessage("BBP45702", null, userId));
		}
		
		// The Default BBP Administrator may not be modified
		String adminID = OSUtils.getDefaultBBPAdminID();
		// The DN lookup runs first, so an unknown user fails with BBP45702 before the
		// default-admin check.
		if( userId.equalsIgnoreCase(adminID) )
		{
			_logger.warning("BBP45717", adminID, CLAS, "modifyPerson");
			throw new BBPException(new BBPMessage("BBP45717", null, adminID));
		}
		
		// Update person in repository
		
		handleAttrChange(ppp.getPhoneNumber(), PHONE_NUMBER_ATTR, atts);
		handleAttrChange(ppp.getDescription(), DESCRIPTION_ATTR, atts);
		handleAttrChange(ppp.getCellPhoneNumber(), CELLPHONE_NUMBER_ATTR, atts);
		handleAttrChange(ppp.getCity(), CITY_ATTR, atts);
		handleAttrChange(ppp.getCountryOrRegion(), COUNTRY_OR_REGION_ATTR, atts);
		handleAttrChange(ppp.getDepartment(), DEPARTMENT_ATTR, atts);
		handleAttrChange(ppp.getIsManager(), IS_MANAGER_ATTR, atts);
		handleAttrChange(ppp.getLocation(), LOCATION_ATTR, atts);
		handleAttrChange(ppp.getPagerNumber(), PAGER_NUMBER_ATTR, atts);
		handleAttrChange(ppp.getStateOrProvince(), STATEORPROVINCE_ATTR, atts);
		handleStreetAddress(ppp.getStreetAddress(), ppp.getStreetAddress2(), STREETADDRESS_ATTR, atts, ctx);
		handleAttrChange(ppp.getZipcode(), ZIPCODE_ATTR, atts);
		
		try
		{
			// With no field to change, no modify request is sent.
			if (atts.size() > 0)
			{
				_logger.trace("modifyPerson dn=" + dn, CLAS, "modifyPerson");
				
				ctx.modifyAttributes(dn, atts.toArray(new ModificationItem[atts.size()]));
				_logger.trace("Modified Person " + userId + " successfully.", CLAS, "modifyPerson");
			}
		} catch (NamingException namex1)
		{
			throwCommonBbpException(namex1, "modifyPerson");
			final String msg = "DirContext.modifyAttributes - " + namex1.toString();
			_logger.severe("BBP45705", msg, CLAS, "modifyPerson", namex1);
			throw new BBPException(new BBPMessage("BBP45705", null, msg));
		}

		String isAdmin = ppp.getIsAdmin();
		// Membership changes only when the requested value differs, ignoring case, from the
		// current state. Acting on it then needs exactly "true" or "false". For example, "TRUE"
		// for a non-admin passes the first test but matches neither branch, so only a warning is
		// logged.
		if (isAdmin != null && ! isAdmin.equalsIgnoreCase(String.valueOf(isDnAnAdministrator(dn, ctx))))
		{
			if (isAdmin.equals(STRING_TRUE))
			{
				addDnToAdminTeam(ctx, dn);
			}
			else if (isAdmin.equals(STRING_FALSE))
			{
				removeDnFromAdminTeam(ctx, dn);
			}
			else
			{
				_logger.warning("Unrecognized isAdmin value: " + isAdmin, CLAS, "modifyPerson");
			}
		}
		
	}

	/*
	 * Add person represented by DN to admin team in repository.
	 * 
	 * @param ctx current LDAP directory context
	 * @param dn representing person
	 * @throws BBPException on premature return with error message.
	 */
	static void addDnToAdminTeam(DirContext ctx, String dn)
	throws BBPException
	{
		ModificationItem[] atts = new ModificationItem[1];
		Attribute a = null;
		
		_logger.trace("Add " + dn + " to " + ADMIN_TEAM_DN, CLAS, "addDnToAdminTeam");
		
		a = new BasicAttribute(MEMBER_ATTR, dn);
		atts[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, a);
		try
		{
			ctx.modifyAttributes(ADMIN_TEAM_DN, atts);
			_logger.trace("Added member " + dn + " to Admin Team successfully.", CLAS, "addDnToAdminTeam");
		}
		catch (AttributeInUseException namex1)
		{
			// Already a member: just log a warning.
			_logger.warning("User appears to already be in Admin Team. " + dn, CLAS, "addDnToAdminTeam");
		}
		catch (NamingException namex1)
		{
			throwCommonBbpException(namex1, "addDnToAdminTeam");
			final String msg = "DirContext.modifyAttributes - " + namex1.toString();
			_logger.severe("BBP45705", msg, CLAS, "addDnToAdminTeam", namex1);
			throw new BBPException(new BBPMessage("BBP45705", null, msg));
		}
	}

	/*
	 * Remove person represented by DN from admin team in repository.
	 * 
	 * @param ctx current LDAP directory context
	 * @param dn representing person
	 * @throws BBPException on premature return with error message.
	 */
	static void removeDnFromAdminTeam(DirContext ctx, String dn)
	throws BBPException
	{
		ModificationItem[] atts = new ModificationItem[1];
		Attribute a = null;
	
		a = new BasicAttribute(MEMBER_ATTR, dn);
		atts[0] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, a);
		try
		{
			ctx.modifyAttributes(ADMIN_TEAM_DN, atts);
			_logger.trace("Deleted " + dn + " from Admin Team successfully.", CLAS, "removeDnFromAdminTeam");
		} catch (NoSuchAttributeException namex1)
		{
			// Not a member: just log a warning.
			_logger.warning("User was not a member of Admin Team - continuing. " + dn, CLAS, "removeDnFromAdminTeam");
		}
		catch (NamingException namex1)
		{
			throwCommonBbpException(namex1, "removeDnFromAdminTeam");
			final String msg = "DirContext.modifyAttributes - " + namex1.toString();
			_logger.severe("BBP45705", msg, CLAS, "removeDnFromAdminTeam", namex1);
			throw new BBPException(new BBPMessage("BBP45705", null, msg));
		}
	}

	/*
	 * Is named person in admins team?
	 * 
	 * @param dn representation of Person record
	 * @param ctx current LDAP directory context
	 * @return True if dn is in admins team, false otherwise
	 * @throws BBPException on premature return with error message.
	 */
	public static boolean isDnAnAdministrator(String dn, DirContext ctx)
	throws BBPException
	{
		// The DN is escaped for the filter. The object-scope search matches only if the team entry
		// holds this DN as a member value.
		String filter = "(member=" + escapeFilterValue(dn) + ")";
		boolean result= false;
		NamingEnumeration srchResults = null;
		SearchControls ctls = null;
		
		try
		{
			ctls = new SearchControls(SearchControls.OBJECT_SCOPE, 0, 0, null, false, false);			
		
			srchResults = ctx.search(ADMIN_TEAM_DN, filter, ctls);
			if (srchResults.hasMore()) 
				result = true;
		}
		catch (NamingException namex)
		{
			throwCommonBbpException(namex, "isDnAnAdministrator");
			final String msg = "DirContext.search - " + namex.toString();
			_logger.severe("BBP45705", msg, CLAS, "isDnAnAdministrator", namex);
			throw new BBPException(new BBPMessage("BBP45705", null, msg));
		} 
		finally
		{
			if (srchResults != null)
				LdapUtils.closeAndReturnNull(srchResults);
		}

		return result;
	}

	/**
	 * Is named person in admins team?
	 * 
	 * @param userId to check
	 * @param ctx current LDAP directory context
	 * @return True if dn is in admins team, false otherwise
	 * @throws BBPException on system error
	 */
	public static boolean isUserIdAnAdministrator(String userId, DirContext ctx)
	throws BBPException
	{
		boolean result = isDnAnAdministrator(getDnForUserId(ctx, userId), ctx);					
		return result;
	}
	
	/**
	 * Is named person in admins team?
	 * @param userId to check
	 * @return True if dn is in admins team, false otherwise
	 * @throws BBPException on premature return with error message.
	 */
	@Override
	public boolean isUserIdAnAdministrator(String userId)
	throws BBPException
	{
		boolean result = isUserIdAnAdministrator(userId, _connection.getDirContext());					
		return result;
	}
	
	/**
	 * Increment failed login count for person in repository.
	 * @param userId account to increment.
	 * @throws BBPException - System error occurred
	 */
	@Override
	public void incrementFailedLoginCount(String userId)
	throws BBPException
	{
		setFailedLoginCount(userId, LoginFailureCountAction.INCREMENT);
	}
	
	/**
	 * Clear failed login count for person in repository.
	 * @param userId account to clear.
	 * @throws BBPException - System error occurred
	 */
	@Override
	public void clearFailedLoginCount(String userId)
	throws BBPException
	{
		setFailedLoginCount(userId, LoginFailureCountAction.CLEAR);
	}
	
	/*
	 * Increment OR clear failed login count for person in repository.
	 * @param userId account to alter.
	 * @param action clear or increment
	 * @throws BBPException - System error occurred
	 */
	private void setFailedLoginCount(String userId, LoginFailureCountAction action)
	throws BBPException
	{
		int failedCount;
		ModificationItem[] atts = new ModificationItem[1];
		Attribute a = null;
		
		_logger.trace("Set failed login count userId " + userId + ", action = " + action, CLAS, "setFailedLoginCount");

		String dn = getDnForUserId(_connection.getDirContext(), userId);
		if (dn == null)
		{
			_logger.severe("BBP45702", userId, CLAS, "setFailedLoginCount");
			throw new BBPException(new BBPMessage("BBP45702", null, userId));
		}
		
		// INCREMENT reads the stored count and writes it plus one, so a stored 2 becomes 3. CLEAR
		// writes 0.
		failedCount = 
			action == LoginFailureCountAction.INCREMENT ?
			getAccountInfoByDn(dn).getFailedLoginCount() + 1 :
			0;

		DirContext ctx = _connection.getDirContext();

		if ((dn = DominoPersonRepository.getDnForUserId(ctx, userId)) == null)
		{
			_logger.severe("BBP45702", userId, CLAS, "setFailedLoginCount");
			throw new BBPException(new BBPMessage("BBP45702", null, userId));
		}		
		
		// Get failure count and add one, or clear it
		failedCount =
			action == LoginFailureCountAction.INCREMENT ?
			getAccountInfoByDn(dn).getFailedLoginCount() + 1 :
			0;

		a = new BasicAttribute(LOGIN_FAILURE_COUNT_ATTR, String.valueOf(failedCount));
		atts[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, a);
		try
		{
			ctx.modifyAttributes(dn, atts);
			_logger.trace("Failure count for " + dn + " set to " + failedCount, CLAS, "setFailedLoginCount");
		}
		catch (NamingException namex)
		{
			throwCommonBbpException(namex, "setFailedLoginCount");
			final String msg = "DirContext.modifyAttributes - " + namex.toString();
			_logger.severe("BBP45705", msg, CLAS, "setFailedLoginCount", namex);
			throw new BBPException(new BBPMessage("BBP45705", null, msg));
		}
	}

	/**
	 * Set personal password maximum age in repository; 
	 * an amount of -1 removes the value (never expires).
	 * The default admin is always set to -1.
	 * <i>Note: method should be used sparingly, for instance in testing, because administrator-set
	 * password maximum age is controlled by password policy setting.</i>
	 * @param userId account to change.
	 * @param amount in days
	 * @throws BBPException with reason codes:
	 * <ul>
	 * <li>BBPException.BBP45702 userId has no directory/repository entry<br>
	 * <li>BBPException.BBP45705 - system directory error.<br>
	 * </ul>
	 */
	@Override
	public void setPasswordMaxAge(String userId, long amount)
	throws BBPException
	{
		ModificationItem[] atts = new ModificationItem[1];
		Attribute a = null;
		
		_logger.trace("Setting password max age for userId=" + userId + ", maxage=" + amount, CLAS, "setPasswordMaxAge");

		DirContext ctx = _connection.getDirContext();
		String dn = getDnForUserId(ctx, userId);
		if (dn == null)
		{
			_logger.severe("BBP45702", userId, CLAS, "setPasswordMaxAge");
			throw new BBPException(new BBPMessage("BBP45702", null, userId));
		}

		// The default admin is always forced to -1, whatever amount is passed.
		if (userId.equalsIgnoreCase(OSUtils.getDefaultBBPAdminID()))
			amount = -1;
		
		// -1 sends REPLACE with no value, which deletes shadowmax. getAccountInfoByDn then reports
		// it as never expiring. Any other amount, including 0, is stored as given.
		if (amount == -1)
		{
			a = new BasicAttribute(SHADOW_MAX_ATTR);
			atts[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, a);
		} else
		{
			a = new BasicAttribute(SHADOW_MAX_ATTR, String.valueOf(amount));
			atts[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, a);
		}

		try
		{
			// The shadowaccount class is added first so the shadowmax change is accepted.
			addShadowAccount(ctx, dn);
			ctx.modifyAttributes(dn, atts);
			_logger.trace("Password max age has been set successfully.", CLAS, "setPasswordMaxAge");
		}
		catch (NamingException namex)
		{
			throwCommonBbpException(namex, "setPasswordMaxAge");
			final String msg = "DirContext.modifyAttributes - " + namex.toString();
			_logger.severe("BBP45705", msg, CLAS, "setPasswordMaxAge");
			throw new BBPException(new BBPMessage("BBP45705", null, msg));
		}
	}

}
