package com.ibm.bbp.framework.repository;

import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPException;

/**
 * This class is used to persist SMTP configuration information.
 * 
 * There should be at most 1 of these in the repository.  The smtp parameters to
 * be stored are:
 * <ol>
 * <li>Host name
 * <li>Port
 * <li>User name
 * <li>Password
 * </ol>
 */
public abstract class SmtpConfigurationRepository {

	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM " +
		"(C) COPYRIGHT 2007, 2007 All Rights Reserved. " +
		"US Government Users restricted Rights - " +
		" Use, Duplication or Disclosure restricted by " +
		"GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * The fields are protected so subclasses can fill them directly when retrieving. Direct writes
	 * bypass the setters, so the modified flags stay unchanged.
	 */
	protected RepositoryConnection  _connection         = null;
	/**
	 * Nothing in this class changes this flag. Subclasses are responsible for setting it when they
	 * set, retrieve or delete the configuration.
	 */
	protected boolean _isConfigured = false;
	protected String  _smtpHost     = null;
	/**
	 * The port stays 0 until it is set or retrieved. No range check is made anywhere in this
	 * class.
	 */
	protected int     _smtpPort     = 0;
	protected String  _smtpUser     = null;
	protected Password _smtpPassword = null;

	/**
	 * Every setter raises its flag even if the value is unchanged, and only clearModified lowers
	 * them. changeConfiguration uses these flags to decide which attributes to write.
	 */
	protected boolean _isSmtpHostModified     = false;
	protected boolean _isSmtpPortModified     = false;
	protected boolean _isSmtpUserModified     = false;
	protected boolean _isSmtpPasswordModified = false;

	protected static final boolean PASSWORD_NOT_ENCODED = false;

	/**
	 * Class constructor.  Constructor is protected because users must use
	 * RepositoryFactory to obtain this object.
	 *
	 * @param connection The RepositoryConnection to be used by the constructed
	 * object.
	 */
	protected SmtpConfigurationRepository(RepositoryConnection connection) {
		_connection = connection;
	}

	/**
	 * Set the SMTP configuration information in the repository.  Overwrite
	 * any existing SMTP configuration.
	 *
	 * @throws BBPException
	 */
	public abstract void setConfiguration() throws BBPException;

	/**
	 * Change the SMTP configuration data.  Set modified attributes of the
	 * configuration data.  Call set configuration if the configuration has
	 * previously been set.
	 * @throws BBPException
	 */
	public abstract void changeConfiguration() throws BBPException;

	/**
	 * Retrieve SMTP configuration data into this object.
	 * @throws BBPException
	 */
	public abstract void retrieveConfiguration() throws BBPException;

	/**
	 * Delete SMTP configuration data from the repository.
	 * @throws BBPException
	 */
	public abstract void deleteConfiguration() throws BBPException;

	/**
	 * Clear the modified setting for all fields.
	 */
	protected void clearModified() {
		_isSmtpHostModified     = false;
		_isSmtpPortModified     = false;
		_isSmtpUserModified     = false;
		_isSmtpPasswordModified = false;
	}

	/**
	 * Determine if the SMTP host field has been modified.
	 * @return
	 */
	protected boolean isSmtpHostModified() {
		return _isSmtpHostModified;
	}

	/**
	 * Determine if the SMTP password field has been modified.
	 * @return
	 */
	protected boolean isSmtpPasswordModified() {
		return _isSmtpPasswordModified;
	}

	/**
	 * Determine if the SMTP port port has been modified.
	 * @return
	 */
	protected boolean isSmtpPortModified() {
		return _isSmtpPortModified;
	}

	/**
	 * Determine if the SMTP user field has been modified.
	 * @return
	 */
	protected boolean isSmtpUserModified() {
		return _isSmtpUserModified;
	}

	/**
	 * Determine if the repository contains SMTP configuration information.
	 * @return
	 */
	protected boolean isConfigured() {
		return _isConfigured;
	}

	/**
	 * Get the SMTP host in memory.
	 * @return
	 */
	public String getSmtpHost() {
		return _smtpHost;
	}

	/**
	 * Set the SMTP host in memory.
	 * @param host
	 */
	public void setSmtpHost(
		String   host
	) {
		_smtpHost = host;
		_isSmtpHostModified = true;
	}

	/**
	 * Get the SMTP password in memory.
	 * @return the SMTP Password
	 */
	public String getSmtpPassword() {
		// A missing password is reported as null, not as an empty string.
		if (_smtpPassword == null) {
			return null;
		}
		//Always returning decrypted password
		return _smtpPassword.getPassword();
	}
	
	public Password getSmtpPasswordObject() {
		return _smtpPassword;
	}

	/**
	 * Set the SMTP password in memory.  If the password is null, set any
	 * existing SMTP password to null.
	 *
	 * @param password The SMTP password.
	 */
	public void setSmtpPassword(
		String   password
	) {
		if (password == null) {
			_smtpPassword = null;
		} else {
			// The plain text is wrapped with false as the second argument, the same value as
			// PASSWORD_NOT_ENCODED.
			_smtpPassword = new Password(password, false);
		}
		// The flag is raised for null too, so clearing the password counts as a change to be
		// written.
		_isSmtpPasswordModified = true;
	}
	
	public void setSmtpPassword(
			Password   password
		) {
			// The caller's Password object itself is kept, so later changes to that object show
			// through here.
			_smtpPassword = password;
			_isSmtpPasswordModified = true;
		}

	/**
	 * Get the SMTP port in memory.
	 * @return the SMTP port
	 */
	public int getSmtpPort() {
		return _smtpPort;
	}

	/**
	 * Set the SMTP port in memory.
	 * @param port the SMTP port to set
	 */
	public void setSmtpPort(
		int      port
	) {
		// Any int is accepted, including 0 and negative values.
		_smtpPort = port;
		_isSmtpPortModified = true;
	}

	/**
	 * Get the SMTP user in memory.
	 * @return The SMTP user.
	 */
	public String getSmtpUser() {
		return _smtpUser;
	}

	/**
	 * Set the SMTP user in memory.
	 * @param user The SMTP user.
	 */
	public void setSmtpUser(
		String   user
	) {
		_smtpUser = user;
		_isSmtpUserModified = true;
	}
}
