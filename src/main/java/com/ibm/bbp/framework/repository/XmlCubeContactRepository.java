/*
 * Stores cube contact details as an XML properties file on local disk. retrieveConfiguration loads
 * the file into a Properties object and copies each known key into a new CubeContactConfiguration.
 * setConfiguration builds a fresh Properties object from a configuration and overwrites the whole
 * file, and deleteConfiguration removes the file. All three resolve the file path through
 * getPropertiesFileName, which computes it once and caches it in a static field. A missing file on
 * read is treated as "no contact info yet" and yields null rather than an error.
 */
package com.ibm.bbp.framework.repository;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * An XML storage repository for cube contact data.
 *
 */
class XmlCubeContactRepository extends CubeContactRepository {

	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM " +
		"(C) COPYRIGHT 2007, 2009 All Rights Reserved. " +
		"US Government Users restricted Rights - " +
		" Use, Duplication or Disclosure restricted by " +
		"GSA ADP Schedule Contract with IBM Corp.";
	
	/**
	 * Passed as the class-name argument on every logging call in this class.
	 */
	private static final String CLAS = XmlCubeContactRepository.class.getCanonicalName();
	
	private static BBPLogger _logger = BBPLoggerFactory.getLogger(
			"com.ibm.bbp.framework.repository");

	/**
	 * These message ids are used by setConfiguration, deleteConfiguration and
	 * retrieveConfiguration respectively, each built with the exception's toString() text as its
	 * argument.
	 */
	private static final String MSG_ERROR_STORING_CONTACT_INFO   = "BBP45722";
	private static final String MSG_ERROR_DELETING_CONTACT_INFO  = "BBP45723";
	private static final String MSG_ERROR_READING_CONTACT_INFO   = "BBP45724";
	
	/**
	 * Stays null until the first getPropertiesFileName call and is static, so every instance reads
	 * and writes the same file.
	 */
	private static String _propertiesFileName = null;
	
	/**
	 * These strings are the keys written into the XML file, so renaming one makes previously saved
	 * values unreadable under the new name.
	 */
	private static final String CONTACT_NAME_KEY = "contactName";
	private static final String CONTACT_PHONE_KEY = "contactPhone";
	private static final String CONTACT_PHONE_EXT_KEY = "contactPhoneExt";
	private static final String CONTACT_EMAIL_KEY = "contactEmail";
	
	private static final String ORGANIZATION_KEY = "organization";
	private static final String CUBE_COUNTRY_KEY = "cubeCountry";
	private static final String CUBE_STATE_KEY = "cubeState";
	private static final String ALTERNATIVE_PHONE_KEY = "alternativePhone";
	private static final String ALTERNATIVE_PHONE_EXT_KEY = "alternativePhoneExt";
	private static final String ADDRESS_LINE_1_KEY = "addressLine1";
	private static final String ADDRESS_LINE_2_KEY = "addressLine2";
	private static final String CITY_OR_LOCALITY_KEY = "cityOrLocality";
	private static final String ZIPCODE_OR_POSTAL_CODE_KEY = "zipCodeOrPostalCode";
	private static final String SERVER_LOCATION_PHONE_NUMBER_KEY = "serverLocationPhoneNumber";
	private static final String SERVER_LOCATION_PHONE_NUMBER_EXT_KEY = "serverLocationPhoneNumberExt";
	
	/**
	 * Lazily resolves and caches the file path; later calls return the cached value without
	 * checking the OS again.
	 */
	private static String getPropertiesFileName() {

		if (XmlCubeContactRepository._propertiesFileName == null) {

			// On Windows the name has no directory, so Java file streams resolve it against the
			// process's current working directory.
			if (OSUtils.isWindows()) {
				XmlCubeContactRepository._propertiesFileName =
					"CubeContactRepository.properties";
			} else {
				// Elsewhere the file lives in the configuration data directory reported by
				// OSUtils, under a fully qualified name.
				XmlCubeContactRepository._propertiesFileName =
					OSUtils.getPath(OSUtils.OSPath.IBMB_CONFIG_DATA_DIR) +
					"/com.ibm.bbp.framework.repository.CubeContactRepository.properties";
			}
		}

		return XmlCubeContactRepository._propertiesFileName;
	}


	/**
	 * Set the key to the value, or remove the key when the value is null.
	 *
	 * @param props
	 * @param key
	 * @param value
	 */
	private static void setOrRemoveKey(Properties props, String key, String value) {
		// Properties is a Hashtable and rejects null values with a NullPointerException, so a null
		// field must become a missing key. Because setConfiguration starts from an empty
		// Properties, the remove has no visible effect and the key is simply absent. On read,
		// getProperty then returns null, so null round-trips.
		if (value != null) {
			props.setProperty(key, value);
		} else {
			props.remove(key);
		}
	}
	
	@Override
	public CubeContactConfiguration retrieveConfiguration() {
		
		// Read properties from file
		Properties props = new Properties();
		FileInputStream fis = null;
		try {
			// loadFromXML expects the XML properties format that storeToXML produces in
			// setConfiguration.
			fis = new FileInputStream( XmlCubeContactRepository.getPropertiesFileName() );
			props.loadFromXML(fis);
		} catch ( FileNotFoundException e ) {
			// Not an error, this might be the initial startup and we might never have
			// made contact info.
			_logger.trace("No existing contact info?  Could not open " + 
					XmlCubeContactRepository.getPropertiesFileName(), XmlCubeContactRepository.CLAS, "retrieveConfiguration");
			// FileNotFoundException is caught before the general Exception handler, so an absent
			// file is logged only at trace level. Callers must handle a null result.
			return null;
			
		} catch ( Exception e ) {
			// Any other failure, such as malformed XML or an I/O error, is logged as severe but
			// still returns null. Callers therefore cannot tell a corrupt file from a missing one
			// by the return value.
			String text = e.toString();
			BBPMessage message = new BBPMessage(MSG_ERROR_READING_CONTACT_INFO, null, text);
			XmlCubeContactRepository._logger.severe(message, XmlCubeContactRepository.CLAS, "retrieveConfiguration", e );
			return null;
		} finally {
			// The stream is closed on every path, including the early returns above, and any error
			// from close is ignored.
			if ( fis != null ) {
				try { fis.close(); } catch (Throwable t) {};
				fis = null;
			}
		}
		
		// Get values from the Properties object.
		CubeContactConfiguration config = new CubeContactConfiguration();
		// Keys absent from the file give null, so those fields stay null in the returned
		// configuration.
		config.setContactName(props.getProperty(XmlCubeContactRepository.CONTACT_NAME_KEY));
		config.setContactPhone(props.getProperty(XmlCubeContactRepository.CONTACT_PHONE_KEY));
		config.setContactPhoneExt(props.getProperty(XmlCubeContactRepository.CONTACT_PHONE_EXT_KEY));
		config.setContactEmail(props.getProperty(XmlCubeContactRepository.CONTACT_EMAIL_KEY));
		
		config.setOrganization(props.getProperty(XmlCubeContactRepository.ORGANIZATION_KEY));
		config.setCubeCountry(props.getProperty(XmlCubeContactRepository.CUBE_COUNTRY_KEY));
		config.setCubeState(props.getProperty(XmlCubeContactRepository.CUBE_STATE_KEY));
		config.setAlternativePhone(props.getProperty(XmlCubeContactRepository.ALTERNATIVE_PHONE_KEY));
		config.setAlternativePhoneExt(props.getProperty(XmlCubeContactRepository.ALTERNATIVE_PHONE_EXT_KEY));
		config.setAddressLine1(props.getProperty(XmlCubeContactRepository.ADDRESS_LINE_1_KEY));
		config.setAddressLine2(props.getProperty(XmlCubeContactRepository.ADDRESS_LINE_2_KEY));
		config.setCityOrLocality(props.getProperty(XmlCubeContactRepository.CITY_OR_LOCALITY_KEY));
		config.setZipCodeOrPostalCode(props.getProperty(XmlCubeContactRepository.ZIPCODE_OR_POSTAL_CODE_KEY));
		config.setServerLocationPhoneNumber(props.getProperty(XmlCubeContactRepository.SERVER_LOCATION_PHONE_NUMBER_KEY));
		config.setServerLocationPhoneNumberExt(props.getProperty(XmlCubeContactRepository.SERVER_LOCATION_PHONE_NUMBER_EXT_KEY));
		
		return config;
	}
	
	/**
	 * Sets and overwrites configuration
	 */
	@Override
	public void setConfiguration(CubeContactConfiguration config) throws BBPException {
		
		// Starting from an empty Properties means the file is fully replaced: a field that is null
		// in config disappears instead of keeping its old saved value. config must be non-null, or
		// the first getter call below throws.
		Properties props = new Properties();
		
		XmlCubeContactRepository.setOrRemoveKey(props, XmlCubeContactRepository.CONTACT_NAME_KEY, config.getContactName());
		XmlCubeContactRepository.setOrRemoveKey(props, XmlCubeContactRepository.CONTACT_PHONE_KEY, config.getContactPhone());
		XmlCubeContactRepository.setOrRemoveKey(props, XmlCubeContactRepository.CONTACT_PHONE_EXT_KEY, config.getContactPhoneExt());
		XmlCubeContactRepository.setOrRemoveKey(props, XmlCubeContactRepository.CONTACT_EMAIL_KEY, config.getContactEmail());
		
		XmlCubeContactRepository.setOrRemoveKey(props, XmlCubeContactRepository.ORGANIZATION_KEY, config.getOrganization());
		XmlCubeContactRepository.setOrRemoveKey(props, XmlCubeContactRepository.CUBE_COUNTRY_KEY, config.getCubeCountry());
		XmlCubeContactRepository.setOrRemoveKey(props, XmlCubeContactRepository.CUBE_STATE_KEY, config.getCubeState());
		XmlCubeContactRepository.setOrRemoveKey(props, XmlCubeContactRepository.ALTERNATIVE_PHONE_KEY, config.getAlternativePhone());
		XmlCubeContactRepository.setOrRemoveKey(props, XmlCubeContactRepository.ALTERNATIVE_PHONE_EXT_KEY, config.getAlternativePhoneExt());
		XmlCubeContactRepository.setOrRemoveKey(props, XmlCubeContactRepository.ADDRESS_LINE_1_KEY, config.getAddressLine1());
		XmlCubeContactRepository.setOrRemoveKey(props, XmlCubeContactRepository.ADDRESS_LINE_2_KEY, config.getAddressLine2());
		XmlCubeContactRepository.setOrRemoveKey(props, XmlCubeContactRepository.CITY_OR_LOCALITY_KEY, config.getCityOrLocality());
		XmlCubeContactRepository.setOrRemoveKey(props, XmlCubeContactRepository.ZIPCODE_OR_POSTAL_CODE_KEY, config.getZipCodeOrPostalCode());
		XmlCubeContactRepository.setOrRemoveKey(props, XmlCubeContactRepository.SERVER_LOCATION_PHONE_NUMBER_KEY, config.getServerLocationPhoneNumber());
		XmlCubeContactRepository.setOrRemoveKey(props, XmlCubeContactRepository.SERVER_LOCATION_PHONE_NUMBER_EXT_KEY, config.getServerLocationPhoneNumberExt());
		
		FileOutputStream fos = null;
		try {
			// FileOutputStream creates the file or truncates an existing one. The parent directory
			// must already exist, otherwise the failure lands in the catch block below.
			fos = new FileOutputStream( XmlCubeContactRepository.getPropertiesFileName() );
			props.storeToXML(fos, null);
			XmlCubeContactRepository._logger.trace( "Saved cube contact information to repository.", XmlCubeContactRepository.CLAS, "setConfiguration" );
		} catch ( Exception e ) {
			BBPMessage message = new BBPMessage(XmlCubeContactRepository.MSG_ERROR_STORING_CONTACT_INFO, null, e.toString());
			XmlCubeContactRepository._logger.severe(message, XmlCubeContactRepository.CLAS, "setConfiguration", e );
			// Unlike the read and delete paths, a write failure is logged and then rethrown as a
			// BBPException wrapping the cause.
			throw new BBPException(message,e);
		} finally {
			if ( fos != null ) {
				try { fos.close(); } catch (Throwable t) {};
				fos = null;
			}
		}
	}

	@Override
	public void deleteConfiguration() {

		try {
			File fileToDelete = new File ( XmlCubeContactRepository.getPropertiesFileName() );
			// File.delete reports failure through its boolean result rather than by throwing. That
			// result is not checked, so the trace message below is written whether or not a file
			// existed.
			fileToDelete.delete();
			if ( XmlCubeContactRepository._logger.isTraceEnabled() ) {
				XmlCubeContactRepository._logger.trace( "Deleted cube contact information from repository.", XmlCubeContactRepository.CLAS, "deleteConfiguration" );
			}
		} catch ( Exception e ) {
			String text = e.toString();
			// Exceptions raised here are logged as severe and not rethrown, so deleteConfiguration
			// never fails for the caller.
			BBPMessage message = new BBPMessage(MSG_ERROR_DELETING_CONTACT_INFO, null, text);
			XmlCubeContactRepository._logger.severe(message, XmlCubeContactRepository.CLAS, "deleteConfiguration", e );
		}
	}

}
