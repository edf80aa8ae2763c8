package com.ibm.bbp.security.common;

import com.ibm.bbp.util.Password;

import java.util.Hashtable;

/**
 * A person of the regional directory: the user id, the name and contact data,
 * the password and the applications the person is enrolled in. Every value
 * that was never set is null.
 */
public class Person
{
	private String _firstName = null;
	private String _middleName = null;
	private String _lastName = null;
	private String _cellPhoneNumber = null;
	private String _city = null;
	private String _countryOrRegion = null;
	private String _department = null;
	private String _description = null;
	private String _isAdmin = null;
	private String _isManager = null;
	private String _location = null;
	private String _pagerNumber = null;
	private String _phoneNumber = null;
	private String _stateOrProvince = null;
	private String _streetAddress = null;
	private String _streetAddress2 = null;
	private String _zipcode = null;
	private String _email = null;
	private String _preferredLanguage = null;
	private Password _password = null;
	private PersonServerApp[] _serverApps = null;
	private PersonClientApp[] _clientApps = null;
	private String _userId = null;

	public Person(String userId)
	{
		_userId = userId;
	}

	public String getUserId()
	{
		return _userId;
	}

	public String getFirstName()
	{
		return _firstName;
	}

	public void setFirstName(String value)
	{
		_firstName = value;
	}

	public String getMiddleName()
	{
		return _middleName;
	}

	public void setMiddleName(String value)
	{
		_middleName = value;
	}

	public String getLastName()
	{
		return _lastName;
	}

	public void setLastName(String value)
	{
		_lastName = value;
	}

	public String getCellPhoneNumber()
	{
		return _cellPhoneNumber;
	}

	public void setCellPhoneNumber(String value)
	{
		_cellPhoneNumber = value;
	}

	public String getCity()
	{
		return _city;
	}

	public void setCity(String value)
	{
		_city = value;
	}

	public String getCountryOrRegion()
	{
		return _countryOrRegion;
	}

	public void setCountryOrRegion(String value)
	{
		_countryOrRegion = value;
	}

	public String getDepartment()
	{
		return _department;
	}

	public void setDepartment(String value)
	{
		_department = value;
	}

	public String getDescription()
	{
		return _description;
	}

	public void setDescription(String value)
	{
		_description = value;
	}

	public String getIsAdmin()
	{
		return _isAdmin;
	}

	public void setIsAdmin(String value)
	{
		_isAdmin = value;
	}

	public String getIsManager()
	{
		return _isManager;
	}

	public void setIsManager(String value)
	{
		_isManager = value;
	}

	public String getLocation()
	{
		return _location;
	}

	public void setLocation(String value)
	{
		_location = value;
	}

	public String getPagerNumber()
	{
		return _pagerNumber;
	}

	public void setPagerNumber(String value)
	{
		_pagerNumber = value;
	}

	public String getPhoneNumber()
	{
		return _phoneNumber;
	}

	public void setPhoneNumber(String value)
	{
		_phoneNumber = value;
	}

	public String getStateOrProvince()
	{
		return _stateOrProvince;
	}

	public void setStateOrProvince(String value)
	{
		_stateOrProvince = value;
	}

	public String getStreetAddress()
	{
		return _streetAddress;
	}

	public void setStreetAddress(String value)
	{
		_streetAddress = value;
	}

	public String getStreetAddress2()
	{
		return _streetAddress2;
	}

	public void setStreetAddress2(String value)
	{
		_streetAddress2 = value;
	}

	public String getZipcode()
	{
		return _zipcode;
	}

	public void setZipcode(String value)
	{
		_zipcode = value;
	}

	public void setEmail(String email)
	{
		_email = email;
	}

	/**
	 * Sets the preferred language (a locale name such as "en_US").
	 */
	public void setPreferredLangauge(String language)
	{
		_preferredLanguage = language;
	}

	public void setPassword(Password password)
	{
		_password = password;
	}

	/**
	 * @return the password, or null when none was set
	 */
	public Password getPasswordObject()
	{
		return _password;
	}

	public void setServerApps(PersonServerApp[] apps)
	{
		_serverApps = apps;
	}

	public void setClientApps(PersonClientApp[] apps)
	{
		_clientApps = apps;
	}

	/**
	 * Puts the person's data into the table that the directory server's
	 * people service takes to add a person. Keys are the data ids of the
	 * settings ("userId", "firstName", "lastName", "email", ...); values that
	 * were never set are left out, as a Hashtable holds no nulls. The password
	 * goes in its encoded form under "password".
	 *
	 * @param table the table to fill
	 */
	@SuppressWarnings("unchecked")
	public void convertPersonDataToHashtable(Hashtable table)
	{
		put(table, "userId", _userId);
		put(table, "firstName", _firstName);
		put(table, "middleName", _middleName);
		put(table, "lastName", _lastName);
		put(table, "cellPhoneNumber", _cellPhoneNumber);
		put(table, "city", _city);
		put(table, "countryOrRegion", _countryOrRegion);
		put(table, "department", _department);
		put(table, "description", _description);
		put(table, "isAdmin", _isAdmin);
		put(table, "isManager", _isManager);
		put(table, "location", _location);
		put(table, "pagerNumber", _pagerNumber);
		put(table, "phoneNumber", _phoneNumber);
		put(table, "stateOrProvince", _stateOrProvince);
		put(table, "streetAddress", _streetAddress);
		put(table, "streetAddress2", _streetAddress2);
		put(table, "zipcode", _zipcode);
		put(table, "email", _email);
		put(table, "preferredLanguage", _preferredLanguage);
		if (_password != null && !_password.isBlank())
			put(table, "password", _password.getEncodedPassword());
	}

	@SuppressWarnings("unchecked")
	private static void put(Hashtable table, String key, String value)
	{
		if (value != null)
			table.put(key, value);
	}

}
