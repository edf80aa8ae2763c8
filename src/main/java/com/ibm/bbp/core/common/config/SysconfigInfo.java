package com.ibm.bbp.core.common.config;

import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Class that contains systems configuration information such as contact information and time zone.
 */
public class SysconfigInfo  {
	public static final String COPYRIGHT     = "Licensed Materials - Property of Example Corp (C) COPYRIGHT 2007, 2007 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Class name for logging
	 */
	public static final String CLAS = SysconfigInfo.class.getCanonicalName();

	//Configuration parameters
	private String _adminFirstName = "";
	private String _adminMiddleName = "";
	private String _adminLastName = "";
	private String _adminId = "";
	/**
	 * Password fields start null. Output writes the admin, SMTP and central site passwords as ""
	 * while null, and leaves out the LDAP and default admin passwords.
	 */
	private Password _adminPassword = null;
	private String _organizationName = "";
	private String _contactName = "";
	private String _contactEmail = "";
	private String _contactTelephone = "";
	private String _contactTelephoneExtension = "";
	private String _contactAlternateTelephone = "";
	private String _contactAlternateTelephoneExtension = "";
	private String _contactServerLocationTelephone = "";
	private String _contactServerLocationTelephoneExtension = "";
	private String _contactStreetAddress1 = "";
	private String _contactStreetAddress2 = "";
	private String _contactCity = "";
	private String _contactState = "";
	private String _contactPostalCode = "";
	private String _contactCountry = "";
	private String _smtpServerName = "";
	private String _smtpServerPort = "";
	private String _smtpUserId = "";
	private Password _smtpPassword = null;
	private String _timeZone = "";
	private String _locale = "";
	private String _centralWebsiteId = "";
	private Password _centralWebsitePassword = null;
	private String _profileName = "";
	private String _siteId = "";
	/**
	 * Both booleans are written on every output call, so false or true always round-trips.
	 */
	private boolean _sendIpdToContactEmail = false;
	private String _regionName = "";
	private String _primaryIpAddress = ""; 
	private String _primaryHostName = "";
	private boolean _isPrimarySystem = true;
	/**
	 * Format 1 is the highest this class accepts. The constructor rejects anything above it.
	 */
	private int _dataFormat = 1;
	/**
	 * Only the JSON constructor sets this, and no setter exists. It stays null for an object built
	 * empty.
	 */
	private Locale _clientLocale = null;
	/**
	 * These four start null rather than "", so getAttributes leaves their keys out until something
	 * sets them.
	 */
	private String _defaultBBPAdminUID = null;
	private String _ldapBindDn = null;
	private Password _ldapBindPwd = null;
	private Password _defaultBBPAdminPwd = null;
	
	//additional attributes.
	private Hashtable<String,String> _addlAttrs = null;

	//Logger for this class
	private BBPLogger _logger = null;

	/**
	 *  Constructs an empty SysconfigInfo object.
	 */
	public SysconfigInfo()
	{
		// The no-argument form keeps every field default: empty strings, null passwords, primary
		// system true, data format 1 and no client locale.
		_logger = BBPLoggerFactory.getLogger("com.ibm.bbp.core.common.config");
	}

	/**
	 *  Constructs a SysconfigInfo object from the given attributes. Each known attribute
	 *  is stored in its own private variable; unknown keys are kept as additional attributes.
	 *  
	 *  @param attrs the configuration attributes
	 *  @param locale the client locale
	 *  @throws BBPDataFormatException if the data format is newer than supported, or a value
	 *  cannot be read
	 */
	public SysconfigInfo(JSONObject attrs, Locale locale) throws BBPDataFormatException
	{
		final String METH = "SysconfigInfo";

		_logger = BBPLoggerFactory.getLogger("com.ibm.bbp.core.config");

		Iterator<String> keys = null;
		String          key  = null;

		try
		{
			// The format is checked before any key is read, so an unsupported format rejects the
			// input before any field changes.
			if ( attrs.contains("dataFormat"))
			{
				_dataFormat = attrs.getInt("dataFormat");
				
				// Only values above 1 are refused. Zero or a negative format passes and is written
				// back out unchanged.
				if ( _dataFormat > 1)
				{
					
					// The message receives the format found, this class name and the highest
					// supported format, in that order.
					Object[] parms = new Object[]{_dataFormat, CLAS, 1};
					BBPMessage msg = new BBPMessage("BBP45423", null, parms );
					throw new BBPDataFormatException(msg);
				}
			}
		
			keys = attrs.keys();

			// This flag is reset for every key. Any key that sets none of the branches below ends
			// up in the additional attributes.
			boolean keyFound = false;
			
			while (keys.hasNext())
			{
				key = keys.next();
				keyFound = false;
				
				// Key matching ignores case, but each value is read under the exact spelling
				// shown. Input keys must therefore use exactly that spelling; another spelling
				// fails with BBPDataFormatException. The branches are independent ifs, so every
				// key is tested against all of them.
				if (key.equalsIgnoreCase("comIbmBbpConfig/adminId"))
				{
					_adminId = attrs.getString("comIbmBbpConfig/adminId");
					_logger.traceFiner ("Admin userID = " + _adminId, CLAS, METH);
					keyFound = true;
				}
				
				if (key.equalsIgnoreCase("comIbmBbpConfig/adminFirstName"))
				{
					_adminFirstName = attrs.getString("comIbmBbpConfig/adminFirstName");
					_logger.traceFiner ("Admin first name = " + _adminFirstName, CLAS, METH);
					keyFound = true;
				}

				if (key.equalsIgnoreCase("comIbmBbpConfig/adminMiddleName"))
				{
					_adminMiddleName = attrs.getString("comIbmBbpConfig/adminMiddleName");
					_logger.traceFiner ("Admin middle name = " + _adminMiddleName, CLAS, METH);
					keyFound = true;
				}

				if (key.equalsIgnoreCase("comIbmBbpConfig/adminLastName"))
				{
					_adminLastName = attrs.getString("comIbmBbpConfig/adminLastName");
					_logger.traceFiner ("Admin last name = " + _adminLastName, CLAS, METH);
					keyFound = true;
				}

				// Unlike the other fields, password values are never traced. Any trace line added
				// near a Password branch must leave the value out.
				if (key.equalsIgnoreCase("comIbmBbpConfig/adminPassword"))
				{
					_adminPassword = new Password(attrs.getString("comIbmBbpConfig/adminPassword"),true);
					keyFound = true;
				}

				if (key.equalsIgnoreCase("comIbmBbpConfig/organizationName"))
				{
					_organizationName = attrs.getString("comIbmBbpConfig/organizationName");
					_logger.traceFiner ("Organization name = " + _organizationName, CLAS, METH);
					keyFound = true;
				}

				if (key.equalsIgnoreCase("comIbmBbpConfig/contactName"))
				{
					_contactName = attrs.getString("comIbmBbpConfig/contactName");
					_logger.traceFiner ("Contact name = " + _contactName, CLAS, METH);
					keyFound = true;
				}

				if (key.equalsIgnoreCase("comIbmBbpConfig/email"))
				{
					_contactEmail = attrs.getString("comIbmBbpConfig/email");
					_logger.traceFiner ("Contact e-mail = " + _contactEmail, CLAS, METH);
					keyFound = true;
				}

				if (key.equalsIgnoreCase("comIbmBbpConfig/telephone"))
				{
					_contactTelephone = attrs.getString("comIbmBbpConfig/telephone");
					_logger.traceFiner ("Contact telephone = " + _contactTelephone, CLAS, METH);
					keyFound = true;
				}

				if (key.equalsIgnoreCase("comIbmBbpConfig/telephoneExtension"))
				{
					_contactTelephoneExtension = attrs.getString("comIbmBbpConfig/telephoneExtension");
					_logger.traceFiner ("Contact telephone extension = " + _contactTelephoneExtension, CLAS, METH);
					keyFound = true;
				}

				if (key.equalsIgnoreCase("comIbmBbpConfig/alternateTelephone"))
				{
					_contactAlternateTelephone = attrs.getString("comIbmBbpConfig/alternateTelephone");
					_logger.traceFiner ("Contact alternate telephone = " + _contactAlternateTelephone, CLAS, METH);
					keyFound = true;
				}

				if (key.equalsIgnoreCase("comIbmBbpConfig/alternateTelephoneExtension"))
				{
					_contactAlternateTelephoneExtension = attrs.getString("comIbmBbpConfig/alternateTelephoneExtension");
					_logger.traceFiner ("Contact alternate telephone extension = " + _contactAlternateTelephoneExtension, CLAS, METH);
					keyFound = true;
				}

				if (key.equalsIgnoreCase("comIbmBbpConfig/serverLocationTelephone"))
				{
					_contactServerLocationTelephone = attrs.getString("comIbmBbpConfig/serverLocationTelephone");
					_logger.traceFiner ("Contact server location telephone = " + _contactServerLocationTelephone, CLAS, METH);
					keyFound = true;
				}

				if (key.equalsIgnoreCase("comIbmBbpConfig/serverLocationTelephoneExtension"))
				{
					_contactServerLocationTelephoneExtension = attrs.getString("comIbmBbpConfig/serverLocationTelephoneExtension");
					_logger.traceFiner ("Contact server location telephone extension = " + _contactServerLocationTelephoneExtension, CLAS, METH);
					keyFound = true;
				}

				if (key.equalsIgnoreCase("comIbmBbpConfig/country"))
				{
					_contactCountry = attrs.getString("comIbmBbpConfig/country");
					_logger.traceFiner ("Contact country or region = " + _contactCountry, CLAS, METH);
					keyFound = true;
				}

				if (key.equalsIgnoreCase("comIbmBbpConfig/state"))
				{
					_contactState = attrs.getString("comIbmBbpConfig/state");
					_logger.traceFiner ("Contact state or province = " + _contactState, CLAS, METH);
					keyFound = true;
				}

				if (key.equalsIgnoreCase("comIbmBbpConfig/city"))
				{
					_contactCity = attrs.getString("comIbmBbpConfig/city");
					_logger.traceFiner ("Contact city = " + _contactCity, CLAS, METH);
					keyFound = true;
				}
				
				if (key.equalsIgnoreCase("comIbmBbpConfig/postal"))
				{
					_contactPostalCode = attrs.getString("comIbmBbpConfig/postal");
					_logger.traceFiner ("Contact postal code = " + _contactPostalCode, CLAS, METH);
					keyFound = true;
				}

				if (key.equalsIgnoreCase("comIbmBbpConfig/address1"))
				{
					_contactStreetAddress1 = attrs.getString("comIbmBbpConfig/address1");
					_logger.traceFiner ("Contact address line 1 = " + _contactStreetAddress1, CLAS, METH);
					keyFound = true;
				}

				if (key.equalsIgnoreCase("comIbmBbpConfig/address2"))
				{
					_contactStreetAddress2 = attrs.getString("comIbmBbpConfig/address2");
					_logger.traceFiner ("Contact address line 2 = " + _contactStreetAddress2, CLAS, METH);
					keyFound = true;
				}

				if (key.equalsIgnoreCase("comIbmBbpConfig/smtpServerName"))
				{
					_smtpServerName = attrs.getString("comIbmBbpConfig/smtpServerName");
					_logger.traceFiner ("SMTP server name = " + _smtpServerName, CLAS, METH);
					keyFound = true;
				}

				if (key.equalsIgnoreCase("comIbmBbpConfig/smtpServerPort"))
				{
					_smtpServerPort = attrs.getString("comIbmBbpConfig/smtpServerPort");
					_logger.traceFiner ("SMTP server port = " + _smtpServerPort, CLAS, METH);
					keyFound = true;
				}

				if (key.equalsIgnoreCase("comIbmBbpConfig/smtpUserId"))
				{
					_smtpUserId = attrs.getString("comIbmBbpConfig/smtpUserId");
					_logger.traceFiner ("SMTP user ID = " + _smtpUserId, CLAS, METH);
					keyFound = true;
				}

				if (key.equalsIgnoreCase("comIbmBbpConfig/smtpPassword"))
				{
					_smtpPassword = new Password(attrs.getString("comIbmBbpConfig/smtpPassword"),true);
					keyFound = true;
				}

				if (key.equalsIgnoreCase("comIbmBbpConfig/timeZone"))
				{
					_timeZone = attrs.getString("comIbmBbpConfig/timeZone");
					_logger.traceFiner ("Time zone = " + _timeZone, CLAS, METH);					
					keyFound = true;
				}
				
				if (key.equalsIgnoreCase("comIbmBbpConfig/locale"))
				{
					_locale = attrs.getString("comIbmBbpConfig/locale");
					_logger.traceFiner ("Locale = " + _locale, CLAS, METH);
					keyFound = true;
				}
				
				if (key.equalsIgnoreCase("comIbmBbpConfig/centralWebsiteId"))
				{
					_centralWebsiteId = attrs.getString("comIbmBbpConfig/centralWebsiteId");
					_logger.traceFiner ("Central site web ID = " + _centralWebsiteId, CLAS, METH);
					keyFound = true;
				}
				
				if (key.equalsIgnoreCase("comIbmBbpConfig/centralWebsitePassword"))
				{
					_centralWebsitePassword = new Password(attrs.getString("comIbmBbpConfig/centralWebsitePassword"),true);
					keyFound = true;
				}

				
				if (key.equalsIgnoreCase("comIbmBbpConfig/profileName"))
				{
					_profileName = attrs.getString("comIbmBbpConfig/profileName");
					_logger.traceFiner ("Profile name = " + _profileName, CLAS, METH);
					keyFound = true;
				}

				if (key.equalsIgnoreCase("comIbmBbpConfig/siteId"))
				{
					_siteId = attrs.getString("comIbmBbpConfig/siteId"); 
					_logger.traceFiner ("Site ID = " + _siteId, CLAS, METH);
					keyFound = true;
				}

				// These two keys are read as booleans rather than strings. The output calls write
				// them back as a boolean or as "true"/"false".
				if (key.equalsIgnoreCase("comIbmBbpConfig/emailIpd"))
				{
					_sendIpdToContactEmail = attrs.getBoolean("comIbmBbpConfig/emailIpd");
					_logger.traceFiner ("Site ID = " + Boolean.toString(_sendIpdToContactEmail), CLAS, METH);
					keyFound = true;

				}
				
				if (key.equalsIgnoreCase("comIbmBbpConfig/regionName"))
				{
					_regionName = attrs.getString("comIbmBbpConfig/regionName");
					_logger.traceFiner ("Region name = " + _regionName, CLAS, METH);
					keyFound = true;
				}
								
				if ( key.equalsIgnoreCase("comIbmBbpConfig/isPrimarySystem"))
				{
					_isPrimarySystem = attrs.getBoolean("comIbmBbpConfig/isPrimarySystem");
					_logger.traceFiner ("Is primary system = " + Boolean.toString (_isPrimarySystem), CLAS, METH);
					keyFound = true;
				}

				if ( key.equalsIgnoreCase("comIbmBbpConfig/primaryIpAddress"))
				{
					_primaryIpAddress = attrs.getString("comIbmBbpConfig/primaryIpAddress");
					_logger.traceFiner ("Primary system IP address = " + _primaryIpAddress, CLAS, METH);
					keyFound = true;
				}
				if ( key.equalsIgnoreCase("comIbmBbpConfig/primaryHostName"))
				{
					_primaryHostName = attrs.getString("comIbmBbpConfig/primaryHostName");
					_logger.traceFiner ("Primary system host name = " + _primaryHostName, CLAS, METH);
					keyFound = true;
				}
				
				// These four keys carry no "comIbmBbpConfig/" prefix. Input and output must both
				// use the bare names.
				if (key.equalsIgnoreCase("ldapBindDN"))
				{
					_ldapBindDn = attrs.getString("ldapBindDN");
					_logger.traceFiner ("LDAP bind dn = " + _ldapBindDn, CLAS, METH);
					keyFound = true;
				}

				if (key.equalsIgnoreCase("ldapBindPwd"))
				{
					_ldapBindPwd = new Password(attrs.getString("ldapBindPwd"),true);
					keyFound = true;
				}

				if (key.equalsIgnoreCase("defaultBbpAdminPwd"))
				{
					_defaultBBPAdminPwd = new Password(attrs.getString("defaultBbpAdminPwd"),true);
					keyFound = true;
				}
				
				if (key.equalsIgnoreCase("BbpAdminUID"))
				{
					_defaultBBPAdminUID = attrs.getString("BbpAdminUID");
					_logger.traceFiner ("BBP Admin UID = " + _defaultBBPAdminUID, CLAS, METH);
					keyFound = true;
				}
				
				// The format was already read above. Marking the key found keeps "dataFormat" out
				// of the additional attributes, where it would be written twice.
				if (key.equalsIgnoreCase("dataFormat"))
				{
					_logger.traceFiner ("Data format  = " + String.valueOf(_dataFormat), CLAS, METH);
					keyFound = true;
				}
				
				// Unknown keys are kept as strings in _addlAttrs, which is created on first use.
				// getAttributes writes them back.
				if ( keyFound == false )
				{	
					if ( _addlAttrs == null )
					{
						_addlAttrs = new Hashtable<String,String>();
					}
					_addlAttrs.put(key, attrs.getString(key));

					_logger.traceFiner ("Additional attribute - " + key + " = " + attrs.getString(key), CLAS, METH);
				}
			}
		}
		catch (BBPDataFormatException e)
		{
			// A format error reaches the caller. Every other failure, such as a value of the
			// wrong kind, reaches it below as a BBPDataFormatException with that failure as cause.
			throw e;
		}
		catch (Throwable e)
		{
			throw new BBPDataFormatException(e);
		}

		// Reached only once every key has been read.
		_clientLocale = locale;
	}
    
	/**
	 * Loads the attributes into the <code>JSONObject</code>.
	 * 
	 * @param attributes
	 *            a JSON object
	 * 
	 */
	public void getAttributes(JSONObject attributes)
	{
		Enumeration<String> keys = null;
		String key = null;

		// Any exception below ends the writing silently. Entries already put into the caller's
		// object stay there, and nothing reports the stop.
		try
		{
			
			// The format is always written first, so the constructor can check it before reading
			// anything else.
			attributes.put("dataFormat", _dataFormat);

			if (_adminFirstName != null)
			{
				attributes.put("comIbmBbpConfig/adminFirstName", _adminFirstName );
			}
			if (_adminMiddleName != null)
			{
				attributes.put("comIbmBbpConfig/adminMiddleName", _adminMiddleName );
			}
			if (_adminLastName != null)
			{
				attributes.put("comIbmBbpConfig/adminLastName", _adminLastName );
			}
			if (_adminId != null)
			{
				attributes.put("comIbmBbpConfig/adminId",  _adminId );
			}
			// The password is written encoded. A null password becomes "", so this key is present
			// in every output.
			if (_adminPassword != null) {
				attributes.put("comIbmBbpConfig/adminPassword",  _adminPassword.getEncodedPassword() );
			} else {
				attributes.put("comIbmBbpConfig/adminPassword",  "" );
			}
			if (_organizationName != null) {
				attributes.put("comIbmBbpConfig/organizationName",  _organizationName );
			}
			if (_contactName != null) {
				attributes.put("comIbmBbpConfig/contactName",  _contactName );
			}
			if (_contactEmail != null) {
				attributes.put("comIbmBbpConfig/email",  _contactEmail );
			}
			if (_contactTelephone != null) {
				attributes.put("comIbmBbpConfig/telephone",  _contactTelephone );
			}
			if (_contactTelephoneExtension != null) {
			 attributes.put("comIbmBbpConfig/telephoneExtension",  _contactTelephoneExtension );
			}
			if (_contactAlternateTelephone != null) {
				attributes.put("comIbmBbpConfig/alternateTelephone",  _contactAlternateTelephone );
			}
			if (_contactAlternateTelephoneExtension != null) {
				attributes.put("comIbmBbpConfig/alternateTelephoneExtension",  _contactAlternateTelephoneExtension );
			}
			if (_contactServerLocationTelephone != null) {
				attributes.put("comIbmBbpConfig/serverLocationTelephone",  _contactServerLocationTelephone );
			}
			if (_contactServerLocationTelephoneExtension != null) {
				attributes.put("comIbmBbpConfig/serverLocationTelephoneExtension",  _contactServerLocationTelephoneExtension );
			}
			if (_contactCountry != null) {
				attributes.put("comIbmBbpConfig/country",  _contactCountry );
			}
			if (_contactState != null) {
				attributes.put("comIbmBbpConfig/state",  _contactState );
			}
			if (_contactCity != null) {
				attributes.put("comIbmBbpConfig/city",  _contactCity );
			}
			if (_contactPostalCode != null) {
				attributes.put("comIbmBbpConfig/postal",  _contactPostalCode );
			}
			if (_contactStreetAddress1 != null) {
				attributes.put("comIbmBbpConfig/address1",  _contactStreetAddress1 );
			}
			if (_contactStreetAddress2 != null) {
				attributes.put("comIbmBbpConfig/address2",  _contactStreetAddress2 );
			}
			if (_smtpServerName != null) {
				attributes.put("comIbmBbpConfig/smtpServerName",  _smtpServerName );
			}
			if (_smtpServerPort != null) {
				attributes.put("comIbmBbpConfig/smtpServerPort",  _smtpServerPort );
			}
			if (_smtpUserId != null) {
				attributes.put("comIbmBbpConfig/smtpUserId",  _smtpUserId );
			}
			if (_smtpPassword != null) {
				attributes.put("comIbmBbpConfig/smtpPassword",  _smtpPassword.getEncodedPassword() );
			} else {
				attributes.put("comIbmBbpConfig/smtpPassword",  "" );	
			}
			// A null or empty time zone is written as the default zone ID of the running JVM.
			// _timeZone itself stays empty, so getTimeZone still returns "".
			if ( _timeZone != null  && _timeZone.length() != 0)
			{
				attributes.put("comIbmBbpConfig/timeZone",  _timeZone );
			}
			else {
				attributes.put("comIbmBbpConfig/timeZone",  Calendar.getInstance().getTimeZone().getID() );	
			}
			if (_locale != null) {
				attributes.put("comIbmBbpConfig/locale",  _locale );
			}
			if (_centralWebsiteId != null)
			{
				attributes.put("comIbmBbpConfig/centralWebsiteId",  _centralWebsiteId );
			}
			if (_centralWebsitePassword != null)
			{
				attributes.put("comIbmBbpConfig/centralWebsitePassword",  _centralWebsitePassword.getEncodedPassword() );
			} else {
				attributes.put("comIbmBbpConfig/centralWebsitePassword",  "" );
			}
			if (_profileName != null) {
				attributes.put("comIbmBbpConfig/profileName",  _profileName );
			}
			if (_siteId != null)
			{
				attributes.put("comIbmBbpConfig/siteId",  _siteId );
			}
			attributes.put("comIbmBbpConfig/emailIpd",  _sendIpdToContactEmail );

			if (_regionName != null) {
				attributes.put("comIbmBbpConfig/regionName",  _regionName );
			}
			attributes.put("comIbmBbpConfig/isPrimarySystem",  _isPrimarySystem );
			if (_primaryIpAddress != null)
			{
				attributes.put("comIbmBbpConfig/primaryIpAddress",  _primaryIpAddress );
			}
			if (_primaryHostName != null)
			{
				attributes.put("comIbmBbpConfig/primaryHostName",  _primaryHostName );
			}
			if (_ldapBindDn != null) {
				attributes.put("ldapBindDN",  _ldapBindDn );
			}
			// Unlike the admin, SMTP and central site passwords, these two are left out entirely
			// when null.
			if (_ldapBindPwd != null)
			{
				attributes.put("ldapBindPwd", _ldapBindPwd.getEncodedPassword() );
			}
			if (_defaultBBPAdminPwd!= null)
			{
				attributes.put("defaultBbpAdminPwd",  _defaultBBPAdminPwd.getEncodedPassword() );
			}
			if (_defaultBBPAdminUID != null)
			{
				attributes.put("BbpAdminUID",  _defaultBBPAdminUID );
			}
			// Additional attributes are put last. One whose key matches a known field name
			// replaces the value written above it.
			if ( _addlAttrs != null )
			{
				keys = _addlAttrs.keys();
				while ( keys.hasMoreElements() )
				{
					key = keys.nextElement();
					
					attributes.put(key, _addlAttrs.get(key));
				}
			}
		}
		catch (Throwable e)
		{

		}

	}

	/**
	 * Loads the attributes into the <code>Hashtable</code>
	 * 
	 * @param attributes
	 *            a Hashtable
	 * 
	 */
	public void getAttributes(Hashtable<String,String> attributes)
	{

		// Any exception below ends the writing silently. Entries already added to the table stay
		// there.
		try
		{

			// The table holds only strings, so the format becomes "1" and booleans become "true"
			// or "false".
			attributes.put("dataFormat", String.valueOf( _dataFormat));

			// Hashtable rejects null values with NullPointerException. These checks are what keep
			// a null field from ending the copy early.
			if (_adminFirstName != null)
			{
				attributes.put("comIbmBbpConfig/adminFirstName", _adminFirstName );
			}
			if (_adminMiddleName != null)
			{
				attributes.put("comIbmBbpConfig/adminMiddleName", _adminMiddleName );
			}
			if (_adminLastName != null)
			{
				attributes.put("comIbmBbpConfig/adminLastName", _adminLastName );
			}
			if (_adminId != null)
			{
				attributes.put("comIbmBbpConfig/adminId",  _adminId );
			}
			if (_adminPassword != null)
			{
				attributes.put("comIbmBbpConfig/adminPassword",  _adminPassword.getEncodedPassword() );
			} else {			
				attributes.put("comIbmBbpConfig/adminPassword",  "" );
			}
			if (_organizationName != null) {
				attributes.put("comIbmBbpConfig/organizationName",  _organizationName );
			}
			 if (_contactName != null) {
				attributes.put("comIbmBbpConfig/contactName", _contactName );
			}
			 if (_contactEmail != null) {
				attributes.put("comIbmBbpConfig/email", _contactEmail );
			}
			 if (_contactTelephone != null)
			{
				attributes.put("comIbmBbpConfig/telephone",  _contactTelephone );
			}
			if (_contactTelephoneExtension != null)
			{
				attributes.put("comIbmBbpConfig/telephoneExtension",  _contactTelephoneExtension );
			}
			if (_contactAlternateTelephone != null)
			{
				attributes.put("comIbmBbpConfig/alternateTelephone",  _contactAlternateTelephone );
			}
			if (_contactAlternateTelephoneExtension != null)
			{
				attributes.put("comIbmBbpConfig/alternateTelephoneExtension",  _contactAlternateTelephoneExtension );
			}
			if (_contactServerLocationTelephone != null)
			{
				attributes.put("comIbmBbpConfig/serverLocationTelephone",  _contactServerLocationTelephone );
			}
			if (_contactServerLocationTelephoneExtension != null)
			{
				attributes.put("comIbmBbpConfig/serverLocationTelephoneExtension",  _contactServerLocationTelephoneExtension );
			}
			if (_contactCountry != null) {
				attributes.put("comIbmBbpConfig/country",  _contactCountry );
			}
			if (_contactState != null) {
				attributes.put("comIbmBbpConfig/state",  _contactState );
			}
			 if (_contactCity != null) {
				attributes.put("comIbmBbpConfig/city",  _contactCity );
			}
			if (_contactPostalCode != null)
			{
				attributes.put("comIbmBbpConfig/postal",  _contactPostalCode );
			}
			if (_contactStreetAddress1 != null)
			{
				attributes.put("comIbmBbpConfig/address1",  _contactStreetAddress1 );
			}
			if (_contactStreetAddress2 != null)
			{
				attributes.put("comIbmBbpConfig/address2",  _contactStreetAddress2 );
			}
			if (_smtpServerName != null)
			{
				attributes.put("comIbmBbpConfig/smtpServerName",  _smtpServerName );
			}
			if (_smtpServerPort != null)
			{
				attributes.put("comIbmBbpConfig/smtpServerPort",  _smtpServerPort );
			}
			if (_smtpUserId != null) {
				attributes.put("comIbmBbpConfig/smtpUserId",  _smtpUserId );
			}
			if (_smtpPassword != null)
			{
				attributes.put("comIbmBbpConfig/smtpPassword",  _smtpPassword.getEncodedPassword() );
			} else {
				attributes.put("comIbmBbpConfig/smtpPassword",  "" );
			}

			// The same fallback applies here: an empty zone is written as the JVM default zone ID,
			// while the field stays empty.
			if ( (_timeZone != null) && (_timeZone.length() != 0) )
			{
				attributes.put("comIbmBbpConfig/timeZone",  _timeZone );
			}
			else {
				attributes.put("comIbmBbpConfig/timeZone",  Calendar.getInstance().getTimeZone().getID() );
			}
			
			if (_locale != null)
			{
				attributes.put("comIbmBbpConfig/locale",  _locale );
			}
			
			if (_centralWebsiteId!= null)
			{
				attributes.put("comIbmBbpConfig/centralWebsiteId",  _centralWebsiteId );
			}
			
			if (_centralWebsitePassword != null)
			{	
				attributes.put("comIbmBbpConfig/centralWebsitePassword",  _centralWebsitePassword.getEncodedPassword() );
			} else {
				attributes.put("comIbmBbpConfig/centralWebsitePassword",  "" );
			}
			
			if (_profileName != null)
			{
				attributes.put("comIbmBbpConfig/profileName",  _profileName );
			}
			
			if (_siteId!= null)
			{
				attributes.put("comIbmBbpConfig/siteId",  _siteId );
			}
			
			// Booleans are written on every call, as Boolean.toString text.
			attributes.put("comIbmBbpConfig/emailIpd",  Boolean.toString(_sendIpdToContactEmail) );
			
			if (_regionName != null)
			{
				attributes.put("comIbmBbpConfig/regionName",  _regionName );
			}
			
			attributes.put("comIbmBbpConfig/isPrimarySystem",  Boolean.toString(_isPrimarySystem) );

			if (_primaryIpAddress != null)
			{
				attributes.put("comIbmBbpConfig/primaryIpAddress",  _primaryIpAddress );
			}
			
			if (_primaryHostName != null)
			{
				attributes.put("comIbmBbpConfig/primaryHostName",  _primaryHostName );
			}
			
			 if (_ldapBindDn != null)
			{
				 attributes.put("ldapBindDN",  _ldapBindDn );
			}
			
			 if (_ldapBindPwd != null)
			{
				 attributes.put("ldapBindPwd", _ldapBindPwd.getEncodedPassword());
			}
			
			 
			 if (_defaultBBPAdminPwd != null)
			 {
				 attributes.put("defaultBbpAdminPwd", _defaultBBPAdminPwd.getEncodedPassword());
			 }

			 if (_defaultBBPAdminUID != null)
			 {
				 attributes.put("BbpAdminUID", _defaultBBPAdminUID);
			 }

			 // putAll runs last, so an additional attribute with a known key overwrites the value
			 // written above.
			 if ( _addlAttrs != null )
			 {
				 attributes.putAll(_addlAttrs);
			 }
		}
		catch (Throwable e)
		{

		}
	}
	
	/**
	 * Only additional attributes are searched. A known key such as "comIbmBbpConfig/adminId"
	 * returns null here unless setAttribute stored it. A null key returns null while no attributes
	 * exist, and throws once the table exists.
	 */
	public String getAttribute ( String key )
	{
		if ( _addlAttrs == null ) 
		{
			return null;
		}
		if ( _addlAttrs.containsKey(key))
		{
			return _addlAttrs.get(key);
		}
		else 
		{
			return null;
		}
	}
	
	/**
	 * Retrieves the admin's first name.
	 * 
	 * @return The admin's first name.
	 */
	public String getAdminFirstName() {
		return _adminFirstName;
	}

	/**
	 * Retrieves the admin's last name.
	 * 
	 * @return The admin's last name.
	 */
	public String getAdminLastName() {
		return _adminLastName;
	}

	/**
	 * Retrieves the BBP admin's user ID.
	 * 
	 * @return The admin's ID.
	 */
	public String getAdminId() {
		return _adminId;
	}

	/**
	 * Retrieves the admin's middle name.
	 * 
	 * @return The admin's middle name.
	 */
	public String getAdminMiddleName() {
		return _adminMiddleName;
	}

	/**
	 * Retrieves the admin's password.
	 * 
	 * @return The admin's password.
	 */
	public Password getAdminPassword() 
	{
		// This is null until a password is set, either by the constructor or by the setter.
		return _adminPassword;
	}

	/**
	 * Retrieves the ID for accessing the central web site.
	 * 
	 * @return String 
	 */
	public String getCentralWebsiteId() 
	{
		return _centralWebsiteId;
	}

	/**
	 * Retrieves the password for the central web site ID.
	 * 
	 */
	public Password getCentralWebsitePassword() {
		return _centralWebsitePassword;
	}

	/**
	 * Retrieves the contact's alternate telephone number.
	 * 
	 * @return The alternate contact telephone number.
	 */
	public String getContactAlternateTelephone() {
		return _contactAlternateTelephone;
	}

	/**
	 * Retrieves the contact's alternate telephone number extension.
	 * 
	 * @return The contact's alternate telephone number extension.
	 */
	public String getContactAlternateTelephoneExtension() {
		return _contactAlternateTelephoneExtension;
	}

	/**
	 * Retrieves the contact's city.
	 * 
	 * @return The contact's city.
	 */
	public String getContactCity() {
		return _contactCity;
	}

	/**
	 * Retrieves the contact's country or region.
	 * 
	 * @return The contact's country or region.
	 */
	public String getContactCountry() {
		return _contactCountry;
	}

	/**
	 * Retrieves the contact's e-mail address.
	 * 
	 * @return The contact's e-mail address.
	 */
	public String getContactEmail() {
		return _contactEmail;
	}

	/**
	 * Retrieves the contact's name.
	 * 
	 * @return The contact's name.
	 */
	public String getContactName() {
		return _contactName;
	}

	/**
	 * Retrieves the contact's postal code.
	 * 
	 * @return The contact's postal code.
	 */
	public String getContactPostalCode() {
		return _contactPostalCode;
	}

	/**
	 * Retrieves the server's location telephone.
	 * 
	 * @return The location telephone number.
	 */
	public String getContactServerLocationTelephone() {
		return _contactServerLocationTelephone;
	}

	/**
	 * Retrieves the server's location telephone's extension.
	 * 
	 * @return The extension for the server location telephone.
	 */
	public String getContactServerLocationTelephoneExtension() {
		return _contactServerLocationTelephoneExtension;
	}

	/**
	 * Retrieves the contact's state or province.
	 * 
	 * @return The state or province.
	 */
	public String getContactState() {
		return _contactState;
	}

	/**
	 * Retrieves the first line of the contact's address.
	 * 
	 * @return The first line of the contact's street address.
	 */
	public String getContactStreetAddress1() {
		return _contactStreetAddress1;
	}

	/**
	 * Retrieves the second line of the contact's address.
	 * 
	 * @return The second line of the contact's street address.
	 */
	public String getContactStreetAddress2() {
		return _contactStreetAddress2;
	}

	/**
	 * Retrieves the contact's telephone number.
	 * 
	 * @return The contact's telephone number.
	 */
	public String getContactTelephone() {
		return _contactTelephone;
	}

	/**
	 * Retrieves the extension for the contact's telephone.
	 * 
	 * @return The extension.
	 */
	public String getContactTelephoneExtension() {
		return _contactTelephoneExtension;
	}

	/**
	 * Retrieves defaultBBPAdminPwd.
	 */
	public Password getDefaultBBPAdminPwd() 
	{
		return _defaultBBPAdminPwd;
	}
	
	/**
	 * Retrieves defaultBBPAdminUID.
	 */
	public String getDefaultBBPAdminUID() 
	{
		return _defaultBBPAdminUID;
	}

    /**
      * Retrieves ldapBindDn.
     */
    public String getLdapBindDn() 
    {
        return _ldapBindDn;
    }

    /**
    * Retrieves ldapBindPwd.
   */
    public Password getLdapBindPwd() 
    {
        return _ldapBindPwd;
    }

	/**
	 * Returns true if the IP at _primaryIpAddress is the primary or only system in the band.
	 * 
	 */
	public boolean getIsPrimarySystem()
	{
		return _isPrimarySystem;
	}
	
	/**
	 * Retrieves the default locale. 
	 * 
	 * @return The user's locale.
	 */
	public String getLocale() {
		return _locale;
	}

	/**
	 * Retrieves the organization's name.
	 * 
	 * @return The organization's name.
	 */
	public String getOrganizationName() {
		return _organizationName;
	}

	/**
	 * Retrieves the host name of the primary system in the band.
	 * 
	 * @return host name of the primary system in the band.
	 */
	public String  getPrimaryHostName()
	{
		return _primaryHostName;
	}
	
	/**
	 * Retrieves the IP of the primary system in the band.
	 * 
	 * @return IP of the primary system in the band.
	 */
	public String  getPrimaryIpAddress()
	{
		return _primaryIpAddress;
	}
	
	/**
	 * Retrieves the central web site profile name.
	 * 
	 * @return The profile name.
	 */
	public String getProfileName() 
	{
		return _profileName;
	}
	
	/**
	 * Retrieves the region name.
	 * 
	 * @return String
	 */
	public String getRegionName() 
	{
		return _regionName;
	}
	
	/**
	 * Returns whether the IPD should be sent to the contact e-mail or not.
	 * 
	 * @return send IPD to e-mail
	 */
	public boolean getSendIpdToContactEmail() 
	{
		return _sendIpdToContactEmail;
	}
	
	/**
	 * Retrieves the site's central web site ID.
	 * 
	 * @return The ID of the central site.
	 */
	public String getSiteId() 
	{
		return _siteId;
	}

	/**
	 * Retrieves the password to log on to the SMTP server.
	 * 
	 * @return The SMTP password.
	 */
	public Password getSmtpPassword() {
		return _smtpPassword;
	}

	/**
	 * Retrieves the name of the SMTP server.
	 * 
	 * @return The SMTP server name.
	 */
	public String getSmtpServerName() {
		return _smtpServerName;
	}

	/**
	 * Retrieves the port the SMTP server uses.
	 * 
	 * @return The SMTP port.
	 */
	public String getSmtpServerPort() {
		return _smtpServerPort;
	}

	/**
	 * Retrieves the user ID used to log on to the SMTP server.
	 * 
	 * @return The SMTP user ID.
	 */
	public String getSmtpUserId() {
		return _smtpUserId;
	}

	/**
	 * Retrieves the time zone.
	 * 
	 * @return The designated time zone.
	 */
	public String getTimeZone() {
		return _timeZone;
	}

	

	/**
	 * Retrieves the client locale.
	 * 
	 * @return The client locale.
	 */
	public Locale getClientLocale() {
		// This is null unless the JSON constructor supplied a locale. It is separate from
		// getLocale, which returns the stored string.
		return _clientLocale;
	}

	
	/**
	 * Sets or adds a new additional attribute.
	 * @param key
	 * @param value
	 */
	public void setAttribute(String key, String value)
	{
		// The table is created on first use. Hashtable throws NullPointerException for a null key
		// or value. A known field name stored here leaves the field unchanged, but it overrides
		// that field on output.
		if ( _addlAttrs == null )
		{
			_addlAttrs = new Hashtable<String,String>();
		}
		_addlAttrs.put(key, value);
	}
	
	/**
	 * Changes the first name of the user.
	 * 
	 * @param adminFirstName
	 */
	public void setAdminFirstName(String adminFirstName) {
		_adminFirstName = adminFirstName;
	}

	/**
	 * Changes the last name of the user.
	 * 
	 * @param adminLastName
	 */
	public void setAdminLastName(String adminLastName) {
		_adminLastName = adminLastName;
	}

	/**
	 * Changes the user ID of the BBP administrator.
	 * 
	 * @param adminId
	 *            New BBP administrator user ID
	 */
	public void setAdminId(String adminId) {
		_adminId = adminId;
	}

	/**
	 * Changes the user's middle name.
	 * 
	 * @param adminMiddleName
	 */
	public void setAdminMiddleName(String adminMiddleName) {
		_adminMiddleName = adminMiddleName;
	}

	/**
	 * Changes the user's password.
	 * 
	 * @param adminPassword
	 */
	public void setAdminPassword(Password adminPassword) {
		_adminPassword = adminPassword;
	}

	/**
	 * Sets the ID for accessing the central web site.
	 * 
	 * @param centralWebsiteId
     *            New ID for the central site.
	 */
	public void setCentralWebsiteId(String centralWebsiteId) {
		_centralWebsiteId = centralWebsiteId;
	}

	/**
	 * Sets the password for accessing the central web site.
	 * 
	 * @param centralWebsitePassword New password.
	 */
	public void setCentralWebsitePassword(Password centralWebsitePassword) {
		_centralWebsitePassword = centralWebsitePassword;
	}

	/**
	 * Changes the contact's alternate telephone number.
	 * 
	 * @param alternateTelephone
	 */
	public void setContactAlternateTelephone(String alternateTelephone) {
		_contactAlternateTelephone = alternateTelephone;
	}

	/**
	 * Changes the contact's alternate telephone number extension.
	 * 
	 * @param alternateTelephoneExtension
	 */
	public void setContactAlternateTelephoneExtension(String alternateTelephoneExtension) {
		_contactAlternateTelephoneExtension = alternateTelephoneExtension;
	}

	/**
	 * Changes the contact's city.
	 * 
	 * @param city
	 */
	public void setContactCity(String city) {
		_contactCity = city;
	}

	/**
	 * Changes the contact's country or region.
	 * 
	 * @param country
	 */
	public void setContactCountry(String country) {
		_contactCountry = country;
	}

	/**
	 * Changes the contact's e-mail address. 
	 * 
	 * @param contactEmail
	 */
	public void setContactEmail(String contactEmail) {
		_contactEmail = contactEmail;
	}

	/**
	 * Changes the contact's name.
	 * 
	 * @param contactName
	 */
	public void setContactName(String contactName) {
		_contactName = contactName;
	}

	/**
	 * Changes the contact's postal code.
	 * 
	 * @param contactPostalCode
	 */
	public void setContactPostalCode(String contactPostalCode) {
		_contactPostalCode = contactPostalCode;
	}

	/**
	 * Changes the contact's server location telephone. 
	 * 
	 * @param serverLocationTelephone
	 */
	public void setContactServerLocationTelephone(String serverLocationTelephone) {
		_contactServerLocationTelephone = serverLocationTelephone;
	}

	

	/**
	 * Changes the contact's server location telephone's extension.
	 * 
	 * @param serverLocationTelephoneExtension
	 */
	public void setContactServerLocationTelephoneExtension(String serverLocationTelephoneExtension) {
		_contactServerLocationTelephoneExtension = serverLocationTelephoneExtension;
	}

	/**
	 * Changes the contact's state or province.
	 * 
	 * @param state
	 */
	public void setContactState(String state) {
		_contactState = state;
	}

	/**
	 * Changes the first line of the contact's street address.
	 * 
	 * @param streetAddress1
	 */
	public void setContactStreetAddress1(String streetAddress1) {
		_contactStreetAddress1 = streetAddress1;
	}

	/**
	 * Changes the second line of the contact's street address.
	 * 
	 * @param streetAddress2
	 */
	public void setContactStreetAddress2(String streetAddress2) {
		_contactStreetAddress2 = streetAddress2;
	}

	/**
	 * Changes the contact's telephone number.
	 * @param telephone Contact's telephone number.
	 */
	public void setContactTelephone(String telephone) {
		_contactTelephone = telephone;
	}

	/**
	 * Changes the extension for the contact's telephone number. 
	 * 
	 * @param telephoneExtension
	 */
	public void setContactTelephoneExtension(String telephoneExtension) {
		_contactTelephoneExtension = telephoneExtension;
	}
    
	/**
	 * Set ldap BindDn 
	 * 
	 * @param ldapDn
	 */
	public void setLdapBindDn(String ldapDn)
	{
	    _ldapBindDn = ldapDn;
	}
	
	/**
     * Set ldap BindPwd 
     * 
     * @param ldapPwd
     */
    public void setLdapBindPwd(Password ldapPwd)
    {
        _ldapBindPwd = ldapPwd;
    }
	
    /**
     * A null value makes both getAttributes methods omit "defaultBbpAdminPwd".
     */
    public void setDefaultBBPAdminPwd (Password adminPwd)
    {
        _defaultBBPAdminPwd = adminPwd;

    }
    
    /**
     * A null value makes both getAttributes methods omit "BbpAdminUID".
     */
    public void setDefaultBBPAdminUID (String adminUID)
    {
        _defaultBBPAdminUID = adminUID;
    }
    
	/**
	 * Set true if this IP is for the primary system or the only system in the band.
	 *
	 */
	public void setIsPrimarySystem(boolean isPrimarySystem)
	{
		_isPrimarySystem = isPrimarySystem;
	}
	
	/**
	 * Sets the default locale.
	 * 
	 * @param locale
	 */
	public void setLocale(Locale locale) {
		// The locale is stored as its toString form, so Locale.US becomes "en_US". A null argument
		// throws NullPointerException.
		_locale = locale.toString();
	}

	/**
	 * Sets name of the user's organization.
	 * 
	 * @param organizationName
	 *            User's organization's name.
	 */
	public void setOrganizationName(String organizationName) {
		_organizationName = organizationName;
	}
	
	/**
	 * Set the host name of the primary system in the band.
	 * 
	 * @param primaryHostName  
	 */
	public void setPrimaryHostName(String primaryHostName)
	{
		_primaryHostName = primaryHostName;
	}
	
	/**
	 * Set the IP Address of the system which is or will be  the primary in the band.
	 * 
	 * @param primaryIpAddress The IP Address of the system which is or will be  the primary in the band.
	 */
	public void setPrimaryIpAddress(String primaryIpAddress)
	{
		_primaryIpAddress = primaryIpAddress;
	}
	

	/**
	 * Sets the profile name for central web site access.
	 * @param profileName
	 */
	public void setProfileName(String profileName) {
		_profileName = profileName;
	}
    
	/**
	 * Sets the region name
	 * 
	 * @param regionName
	 */
	public void setRegionName(String regionName )
	{
		_regionName  = regionName;
	}
	
	/**
	 * Changes whether the IPD should be sent to the contact e-mail or not.
	 * 
	 * @param sendIpdToContactEmail
	 */
	public void setSendIpdToContactEmail(boolean sendIpdToContactEmail) {
		_sendIpdToContactEmail = sendIpdToContactEmail;
	}

	/**
	 * Changes the ID of the central web site.
	 * 
	 * @param siteId The ID of the central web site.
	 */
	public void setSiteId(String siteId) {
		_siteId = siteId;
	}

	/**
	 * Changes the password used for logging on to the SMTP server.
	 * @param smtpPassword New SMTP password.
	 */
	public void setSmtpPassword(Password smtpPassword) {
		_smtpPassword = smtpPassword;
	}

	/**
	 * Changes the name of the SMTP server.
	 * @param smtpServerName New SMTP server name.
	 */
	public void setSmtpServerName(String smtpServerName) {
		_smtpServerName = smtpServerName;
	}

	/**
	 * Changes the port of the SMTP server.
	 * @param smtpServerPort New SMTP port.
	 */
	public void setSmtpServerPort(String smtpServerPort) {
		_smtpServerPort = smtpServerPort;
	}

	/**
	 * Changes the user ID used to access the SMTP server. 
	 * @param smtpUserId New SMTP user ID.
	 */
	public void setSmtpUserId(String smtpUserId) {
		_smtpUserId = smtpUserId;
	}

	/**
	 * Changes the current time zone. 
	 * @param timeZone Time zone's ID.
	 */
	public void setTimeZone(String timeZone) {
		// Null or "" is written out as the JVM default zone ID, while this getter still returns
		// the stored value.
		_timeZone = timeZone;
	}

	

}
