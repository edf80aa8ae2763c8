package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Persists ClientInstallImage objects in CLIENTINSTALLIMAGES, with the supported OSes, languages
 * and browsers kept in three child tables joined on IMAGEKEY.
 */
class ClientInstallImageImpl extends ClientInstallImage {

	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp " + //$NON-NLS-1$
			"(C) COPYRIGHT 2007, 2009 All Rights Reserved. " + //$NON-NLS-1$
			"US Government Users restricted Rights - " + //$NON-NLS-1$
			" Use, Duplication or Disclosure restricted" + //$NON-NLS-1$
			" by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$

	private static final String CLAS = ClientInstallImageImpl.class.getCanonicalName();
	private static BBPLogger _logger = RepositoryUtils.getLogger();


	/**
	 * Create an empty ClientInstallImage with key 0 and with no parent bound
	 */
	private ClientInstallImageImpl() {
		super(0);
	}

	/**
	 * Create new empty ClientInstallImage
	 * @param repositoryKey key
	 */
	private ClientInstallImageImpl(int repositoryKey) {
		super(repositoryKey);
	}

	/**
	 * Instantiate a new ClientInstallImage from a result set
	 * @param row A ResultSet containing a row of the table
	 * @throws BBPException 
	 */
	private ClientInstallImageImpl(ResultSet row) throws BBPException {
		// The superclass needs a key when it is built, but the real key is only known once the row
		// is read, so 0 is used here and replaced on the next line.
		super(0);

		try {
			super.setRepositoryKey(row.getInt(COL_REPOSITORYKEY));
			_filename = RepositoryUtils.getResultString(row, COL_FILENAME);
			// valueOf needs the stored text to match a constant name exactly. Any other value
			// throws IllegalArgumentException, which is not an SQLException and so passes straight
			// through the catch below.
			_imageType = ImageType.valueOf(RepositoryUtils.getResultString(row, COL_IMAGETYPE));
			_urlType = UrlType.valueOf(RepositoryUtils.getResultString(row, COL_URLTYPE));
			_url = RepositoryUtils.getResultClob(row, COL_URL);
			// This must follow the assignment of _url, since it works from that value.
			splitUrl();
			_localIconPath = RepositoryUtils.getResultClob(row, COL_LOCALICONPATH);
			_localIconOffset = row.getLong(COL_LOCALICONOFFSET);
		} catch (SQLException e) {
			throw RepositoryUtils.handleSQLException(e, CLAS, "ClientApplicationImpl"); //$NON-NLS-1$
		}
	}

	/**
	 * Factory for ClientInstallImages
	 */
	public static ClientInstallImage createImpl(ClientApplication parent, String filename, 
			String[] supportedOSes, String[] languages) throws BBPException {

		ClientInstallImageImpl clientInstallImage = null;

		// Allocate a connection for the duration of the operation
		BcRepositoryDataSource datasource = null;
		// The checkout happens before the try. If it throws, there is nothing to check in, and the
		// finally block is not reached.
		datasource = BcRepositoryDataSourcePool.checkout();
		try {

			// The key is taken from the repository before the object exists. The object itself is
			// written only later, by commitToRepository.
			int key = RepositoryUtils.getNextKey(datasource, RepositoryUtils.ObjectType.CLIENTINSTALLIMAGE);

			_logger.trace("Creating new ClientInstallImage for clientapp=" + parent._id //$NON-NLS-1$
					+ ", installimage=" + filename, //$NON-NLS-1$
					CLAS, "createImpl"); //$NON-NLS-1$
			clientInstallImage = new ClientInstallImageImpl(key);

			// Set the state of the installimage to "new" to ensure that commitToRepository() inserts it into the database.  
			clientInstallImage.setObjectState(RepositoryObjectState.NEW);

			// The ClientApplication that creates the ClientInstallImage is the parent.
			clientInstallImage._parent = parent;

			clientInstallImage.setFilename(filename);
			clientInstallImage.setLanguages(languages);
			clientInstallImage.setSupportedOSes(supportedOSes);

			_logger.trace("Created new ClientInstallImage: " + clientInstallImage.toString(), CLAS, "createImpl"); //$NON-NLS-1$ //$NON-NLS-2$

			// Bind the newly-created ClientInstallImage to its parent
			parent.bindClientInstallImage(clientInstallImage);

		} finally {
			// The connection goes back to the pool even when key allocation or binding to the
			// parent fails.
			BcRepositoryDataSourcePool.checkin(datasource);	
		}

		// This is only reached when every step succeeded, so the value returned is never null.
		return clientInstallImage;
	}


	/**
	 * Fetch all the InstallImages for a client application
	 * @param datasource to use for fetching
	 * @param parent to reference for each new ClientInstallImage
	 * @return List (maybe empty) of all ClientInstallImages defined for the
	 * specified ClientApplication
	 */
	static ArrayList<ClientInstallImage> fetchInstallImages(BcRepositoryDataSource datasource, ClientApplication parent) throws BBPException {

		ArrayList<ClientInstallImage> theInstallImages = new ArrayList<ClientInstallImage>();

		ResultSet results = null;
		try {
			// SELECT * is read by column name in the row constructor, so the order of the columns
			// does not matter.
			PreparedStatement ps = datasource.prepareStatement(
					" SELECT * FROM " + INSTALLIMAGES_FULLNAME //$NON-NLS-1$
					+ " WHERE CLIENTAPPKEY = ? "); //$NON-NLS-1$


			ps.setInt(1, parent.getRepositoryKey());

			ps.executeQuery();
			results = ps.getResultSet();
			while (results.next()) {
				ClientInstallImageImpl definedApp;
				definedApp = new ClientInstallImageImpl(results);
				// The row constructor leaves the parent unset, so it is bound here, before any
				// later insert or update reads _parent.
				definedApp._parent = parent;

				_logger.traceFiner("Application added to list: " + definedApp.toString(), CLAS, "fetchInstallImages"); //$NON-NLS-1$ //$NON-NLS-2$
				theInstallImages.add(definedApp);

				// Fetch any subordinates: supported OSes, languages, browsers and OS groups.
				definedApp.fetchSupportedOSes(datasource);
				// These lookups run on the same datasource while the outer result set is still
				// open.
				definedApp.fetchLanguages(datasource);
				definedApp.fetchBrowsers(datasource);
				// The OS groups are read with this image's key, so they are loaded only after the
				// row constructor has set it.
				definedApp._osGroups = ApplOsGroupImpl.fetchOsGroups(datasource, definedApp.getRepositoryKey());
				
				_logger.traceFiner("Finished fetching subordinates for " + definedApp.toString(), CLAS, "fetchInstallImages"); //$NON-NLS-1$ //$NON-NLS-2$

			}

			_logger.traceFiner(theInstallImages.size() + " applications found in List", CLAS, "fetchInstallImages"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (SQLException e) {
			throw RepositoryUtils.handleSQLException(e, CLAS, "fetchInstallImages"); //$NON-NLS-1$
		} finally {
			RepositoryUtils.closeResultSet(results);
		}

		return theInstallImages;
	}

	/**
	 * Retrieve the list of supported OS's for this install image
	 * @param datasource
	 * @throws BBPException
	 */
	private void fetchSupportedOSes(BcRepositoryDataSource datasource) throws BBPException {
		ArrayList<String> theOSes = new ArrayList<String>();

		ResultSet results = null;
		try {
			PreparedStatement ps = datasource.prepareStatement(
					"SELECT " + COL_OS + " FROM " + RepositoryUtils.schema() + "." + TBL_CLIENTSUPPORTEDOS + " " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					" WHERE " + COL_PARENT_REPOSITORYKEY + " = ? "); //$NON-NLS-1$ //$NON-NLS-2$

			ps.setInt(1, getRepositoryKey());

			ps.executeQuery();
			results = ps.getResultSet();
			while (results.next()) {
				// Index 1 is used because the query selects only the one column.
				theOSes.add(RepositoryUtils.getResultString(results, 1));
			}

			_logger.traceFiner(theOSes.size() 
					+ " client OSes found", CLAS, "fetchSupportedOSes"); //$NON-NLS-1$ //$NON-NLS-2$

		} catch (SQLException e) {
			throw RepositoryUtils.handleSQLException(e, CLAS, "fetchSupportedOSes"); //$NON-NLS-1$
		} finally {
			RepositoryUtils.closeResultSet(results);
		}

		// The array is sized to exactly what was found. When there are no rows it is empty, never
		// null.
		_supportedOSes = new String[theOSes.size()];
		theOSes.toArray(_supportedOSes);

	}

	/**
	 * Retrieve the list supported languages for this install image
	 * @param datasource
	 * @throws BBPException
	 */
	private void fetchLanguages(BcRepositoryDataSource datasource) throws BBPException {
		ArrayList<String> theLanguages = new ArrayList<String>();

		ResultSet results = null;
		try {
			PreparedStatement ps = datasource.prepareStatement(
					"SELECT " + COL_LANGUAGE + " FROM " + RepositoryUtils.schema() + "." + TBL_CLIENTSUPPORTEDLANGUAGE + " " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					" WHERE " + COL_PARENT_REPOSITORYKEY + " = ? "); //$NON-NLS-1$ //$NON-NLS-2$

			ps.setInt(1, getRepositoryKey());

			ps.executeQuery();
			results = ps.getResultSet();
			while (results.next()) {
				theLanguages.add(RepositoryUtils.getResultString(results, 1));
			}

			_logger.traceFiner(theLanguages.size() 
					+ " client languages found", CLAS, "fetchLanguages"); //$NON-NLS-1$ //$NON-NLS-2$

		} catch (SQLException e) {
			throw RepositoryUtils.handleSQLException(e, CLAS, "fetchLanguages"); //$NON-NLS-1$
		} finally {
			RepositoryUtils.closeResultSet(results);
		}

		// As with the OSes, no rows gives an empty array, never null.
		_languages = new String[theLanguages.size()];
		theLanguages.toArray(_languages);

	}

	/**
	 * Retrieve the list of supported browsers for this install image
	 * @param datasource
	 * @throws BBPException
	 */
	private void fetchBrowsers(BcRepositoryDataSource datasource) throws BBPException {
		ArrayList<String> theBrowsers = new ArrayList<String>();

		ResultSet results = null;
		try {
			PreparedStatement ps = datasource.prepareStatement(
					"SELECT " + COL_BROWSER + " FROM " + RepositoryUtils.schema() + "." + TBL_CLIENTSUPPORTEDBROWSER + " " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					" WHERE " + COL_PARENT_REPOSITORYKEY + " = ? "); //$NON-NLS-1$ //$NON-NLS-2$

			ps.setInt(1, getRepositoryKey());

			ps.executeQuery();
			results = ps.getResultSet();
			while (results.next()) {
				theBrowsers.add(RepositoryUtils.getResultString(results, 1));
			}

			_logger.traceFiner(theBrowsers.size() 
					+ " supported browsers found", CLAS, "fetchBrowsers"); //$NON-NLS-1$ //$NON-NLS-2$

		} catch (SQLException e) {
			throw RepositoryUtils.handleSQLException(e, CLAS, "fetchBrowsers"); //$NON-NLS-1$
		} finally {
			RepositoryUtils.closeResultSet(results);
		}

		// As with the OSes, no rows gives an empty array, never null.
		_supportedBrowsers = new String[theBrowsers.size()];
		theBrowsers.toArray(_supportedBrowsers);

	}

	/**
	 * Write all supported Os's to the repository table
	 */
	private void writeSupportedOSes(BcRepositoryDataSource datasource) throws BBPException {

		// When nothing changed, the stored rows are left exactly as they are and no SQL runs.
		if(!_supportedOSesModified)
			return;

		// The flag is cleared only after the delete and the inserts have run, so it stays true if
		// one of them throws.

		// Start with a clean slate.
		deleteSupportedOSes(datasource);
		// The delete above has already run, so a null or empty list removes every stored row for
		// this image.
		if ((_supportedOSes == null) || (_supportedOSes.length == 0)) {
			// Nothing to insert
			_supportedOSesModified = false;
			return;
		}

		try
		{
			PreparedStatement ps = datasource.prepareStatement(
					"INSERT INTO " + RepositoryUtils.schema() + "." + TBL_CLIENTSUPPORTEDOS + " (" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					" " + COL_PARENT_REPOSITORYKEY + ", " + COL_OS + " ) " + //$NON-NLS-1$ //$NON-NLS-2$
					" VALUES( ?, ? )"); //$NON-NLS-1$

			// Each entry becomes its own row. The child tables have no unique constraint, so a
			// duplicate entry is stored twice.
			for (String oneOS : _supportedOSes) {
				ps.setInt(1, _repositoryKey);
				ps.setString(2, oneOS);

				ps.executeUpdate();
				_logger.trace("Inserted " + oneOS 
						+ " into ClientSupportedOS table.", CLAS, "writeSupportedOSes"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			_supportedOSesModified = false;

		} catch (SQLException e) {
			throw RepositoryUtils.handleSQLException(e, CLAS, "writeSupportedOSes"); //$NON-NLS-1$
		}

	}

	/**
	 * Write all supported Languages to the repository table
	 */
	private void writeSupportedLanguages(BcRepositoryDataSource datasource) throws BBPException {

		if(!_languagesModified)
			return;

		_languagesModified = false;

		// Start with a clean slate.
		deleteSupportedLanguages(datasource);
		if ((_languages == null) || (_languages.length == 0)) {
			// Nothing to insert
			return;
		}

		try
		{
			PreparedStatement ps = datasource.prepareStatement(
					"INSERT INTO " + RepositoryUtils.schema() + "." + TBL_CLIENTSUPPORTEDLANGUAGE + " (" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					" " + COL_PARENT_REPOSITORYKEY + ", " + COL_LANGUAGE + " ) " + //$NON-NLS-1$ //$NON-NLS-2$
					" VALUES( ?, ? )"); //$NON-NLS-1$

			for (String oneLanguage : _languages) {
				ps.setInt(1, _repositoryKey);
				ps.setString(2, oneLanguage);

				ps.executeUpdate();
				_logger.trace("Inserted " + oneLanguage 
						+ " into ClientSupportedLanguage table.", CLAS, "writeSupportedLanguages"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}

		} catch (SQLException e) {
			throw RepositoryUtils.handleSQLException(e, CLAS, "writeSupportedLanguages"); //$NON-NLS-1$
		}
	}

	/**
	 * Write all supported Browsers to the repository table
	 */
	private void writeSupportedBrowsers(BcRepositoryDataSource datasource) throws BBPException {

		if(!_browsersModified)
			return;

		_browsersModified = false;

		// Start with a clean slate.
		deleteSupportedBrowsers(datasource);
		if ((_supportedBrowsers == null) || (_supportedBrowsers.length == 0)) {
			// Nothing to insert
			return;
		}

		try
		{
			PreparedStatement ps = datasource.prepareStatement(
					"INSERT INTO " + RepositoryUtils.schema() + "." + TBL_CLIENTSUPPORTEDBROWSER + " (" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					" " + COL_PARENT_REPOSITORYKEY + ", " + COL_BROWSER + " ) " + //$NON-NLS-1$ //$NON-NLS-2$
					" VALUES( ?, ? )"); //$NON-NLS-1$

			for (String oneBrowser : _supportedBrowsers) {
				ps.setInt(1, _repositoryKey);
				ps.setString(2, oneBrowser);

				ps.executeUpdate();
				_logger.trace("Inserted " + oneBrowser 
						+ " into ClientSupportedBrowser table.", CLAS, "writeSupportedBrowsers"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}

		} catch (SQLException e) {
			throw RepositoryUtils.handleSQLException(e, CLAS, "writeSupportedBrowsers"); //$NON-NLS-1$
		}

	}


	/**
	 * Delete a set of supported OSes for this install image
	 */
	private void deleteSupportedOSes(BcRepositoryDataSource datasource) throws BBPException {
		try
		{
			PreparedStatement ps = datasource.prepareStatement(
					"DELETE FROM " + RepositoryUtils.schema() + "." + TBL_CLIENTSUPPORTEDOS + " " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					" WHERE " + COL_PARENT_REPOSITORYKEY + " = ? "); //$NON-NLS-1$ //$NON-NLS-2$

			// This removes every row for this image's key, whatever its values.
			ps.setInt(1, _repositoryKey);

			int itemsDeleted = ps.executeUpdate();
			_logger.trace("Deleted " + itemsDeleted 
					+ " itemsfrom ClientSupportedOS table.", CLAS, "deleteSupportedOSes"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		} catch (SQLException e) {
			throw RepositoryUtils.handleSQLException(e, CLAS, "deleteSupportedOSes"); //$NON-NLS-1$
		}
	}

	/**
	 * Delete a set of supported languages for this install image
	 */
	private void deleteSupportedLanguages(BcRepositoryDataSource datasource) throws BBPException {
		try
		{
			PreparedStatement ps = datasource.prepareStatement(
					"DELETE FROM " + RepositoryUtils.schema() + "." + TBL_CLIENTSUPPORTEDLANGUAGE + " " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					" WHERE " + COL_PARENT_REPOSITORYKEY + " = ? "); //$NON-NLS-1$ //$NON-NLS-2$

			ps.setInt(1, _repositoryKey);

			int itemsDeleted = ps.executeUpdate();
			_logger.trace("Deleted " + itemsDeleted 
					+ " items from ClientSupportedLanguage table.", CLAS, "deleteSupportedLanguages"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		} catch (SQLException e) {
			throw RepositoryUtils.handleSQLException(e, CLAS, "deleteSupportedLanguages"); //$NON-NLS-1$
		}
	}

	/**
	 * Delete a set of supported browsers for this install image
	 */
	private void deleteSupportedBrowsers(BcRepositoryDataSource datasource) throws BBPException {
		try
		{
			PreparedStatement ps = datasource.prepareStatement(
					"DELETE FROM " + RepositoryUtils.schema() + "." + TBL_CLIENTSUPPORTEDBROWSER + " " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					" WHERE " + COL_PARENT_REPOSITORYKEY + " = ? "); //$NON-NLS-1$ //$NON-NLS-2$

			ps.setInt(1, _repositoryKey);

			int itemsDeleted = ps.executeUpdate();
			_logger.trace("Deleted " + itemsDeleted 
					+ " items from ClientSupportedBrowser table.", CLAS, "deleteSupportedBrowsers"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		} catch (SQLException e) {
			throw RepositoryUtils.handleSQLException(e, CLAS, "deleteSupportedBrowsers"); //$NON-NLS-1$
		}
	}

	/**
	 * Add this ClientInstallImage to the repository table
	 * @param datasource
	 * @throws BBPException
	 */
	private void insertIntoDatabase(BcRepositoryDataSource datasource) throws BBPException {
		try
		{
			PreparedStatement ps = datasource.prepareStatement(
					"INSERT INTO " + RepositoryUtils.schema() + "." + TABLENAME + " (" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					" " + COL_REPOSITORYKEY + ", CLIENTAPPKEY, " + COL_FILENAME + ", " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					COL_IMAGETYPE + ", " + COL_URLTYPE + ", " + COL_URL +", " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					COL_LOCALICONPATH + ", " + COL_LOCALICONOFFSET //$NON-NLS-1$
					+ " ) " + //$NON-NLS-1$
					" VALUES( ? ,? ,?, ?, ?, ?, ?, ? )"); //$NON-NLS-1$

			ps.setInt(1, _repositoryKey);
			// _parent must be bound before an insert. Rows read back by fetchInstallImages get it
			// from there, and new objects get it from createImpl.
			ps.setInt(2, _parent.getRepositoryKey());
			ps.setString(3, _filename);
			ps.setString(4, _imageType.toString());
			ps.setString(5, _urlType.toString());
			ps.setString(6, _url);
			ps.setString(7, _localIconPath);
			ps.setLong(8, _localIconOffset);

			ps.executeUpdate();
			_logger.trace("Inserted " + toString() 
					+ " into ClientApplication table.", CLAS, "insertIntoDatabase"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			// Commit dependent objects
			writeSupportedOSes(datasource);
			writeSupportedLanguages(datasource);
			writeSupportedBrowsers(datasource);
			// On insert the OS groups are always written, whatever _osGroupsModified says. Update
			// writes them only when that flag is set.
			ApplOsGroupImpl.writeOsGroups(datasource, getRepositoryKey(), _osGroups);     
			_osGroupsModified = false;
		} catch (SQLException e) {
			// REPOSITORYKEY is declared UNIQUE in createTables. A clash is reported under the
			// application id and file name, for example "APP1-setup.exe", rather than as a plain
			// SQL error.
			if (RepositoryUtils.isUniqueViolation(e)) {
				throw RepositoryUtils.handleUniqueViolation("APPLICATION", 
						_parent.getApplicationId() + "-" + _filename, //$NON-NLS-1$
						e, CLAS, "insertIntoDatabase"); //$NON-NLS-1$
			}
			else {
				throw RepositoryUtils.handleSQLException(e, CLAS, "insertIntoDatabase"); //$NON-NLS-1$
			}
		}

	}

	/**
	 * Update this ClientInstallImage in the repository table
	 * @param datasource
	 * @throws BBPException
	 */
	private void updateInDatabase(BcRepositoryDataSource datasource) throws BBPException {
		try
		{
			PreparedStatement ps = datasource.prepareStatement(
					"UPDATE " + RepositoryUtils.schema() + "." + TABLENAME + " SET " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					" " + COL_FILENAME + " = ?, " + //$NON-NLS-1$ //$NON-NLS-2$
					COL_IMAGETYPE + " = ?, " + COL_URLTYPE + " = ?, " + COL_URL +" = ?," + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					" " + COL_LOCALICONPATH + " = ?, " + COL_LOCALICONOFFSET + " = ? " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					" WHERE " + COL_REPOSITORYKEY + " = ? "); //$NON-NLS-1$ //$NON-NLS-2$

			ps.setString(1, _filename);
			ps.setString(2, _imageType.toString());
			ps.setString(3, _urlType.toString());
			ps.setString(4, _url);
			ps.setString(5, _localIconPath);
			ps.setLong(6, _localIconOffset);
			// The key is bound last because it fills the WHERE clause, after the six SET values.
			ps.setInt(7, _repositoryKey);

			ps.executeUpdate();
			_logger.trace("Updated " + toString() 
					+ " in ClientInstallImages table.", CLAS, "updateInDatabase");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			// Commit dependent objects
			writeSupportedOSes(datasource);
			writeSupportedLanguages(datasource);
			writeSupportedBrowsers(datasource);
			// Unlike insert, the OS groups are rewritten only when they were marked as changed.
			if(_osGroupsModified)
			{
				ApplOsGroupImpl.writeOsGroups(datasource, getRepositoryKey(), _osGroups);    
				_osGroupsModified = false;
			}

		} catch (SQLException e) {
			throw RepositoryUtils.handleSQLException(e, CLAS, "updateInDatabase"); //$NON-NLS-1$
		}
	}

	/**
	 * Delete this ClientInstallImage from the repository table
	 * @param datasource
	 * @throws BBPException
	 */
	private void deleteFromDatabase(BcRepositoryDataSource datasource) throws BBPException {
		try
		{
			PreparedStatement ps = datasource.prepareStatement(
					" DELETE FROM " + RepositoryUtils.schema() + "." + TABLENAME + " " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					" WHERE " + COL_REPOSITORYKEY + " = ? "); //$NON-NLS-1$ //$NON-NLS-2$

			ps.setInt(1, _repositoryKey);

			// The main row is removed first and then each child table. An exception part way
			// through leaves the remaining child rows in place.
			ps.executeUpdate();
			_logger.trace("Deleted " + toString() 
					+ " in ClientInstallImages table.", CLAS, "deleteFromDatabase");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			// Delete dependent objects
			deleteSupportedOSes(datasource);
			deleteSupportedLanguages(datasource);
			deleteSupportedBrowsers(datasource);
			ApplOsGroupImpl.deleteOsGroups(datasource, getRepositoryKey());
			// The key is released only after the main row and all of its child rows are gone.
			RepositoryUtils.deleteKey(datasource, _repositoryKey, RepositoryUtils.ObjectType.CLIENTINSTALLIMAGE);

		} catch (SQLException e) {
			throw RepositoryUtils.handleSQLException(e, CLAS, "deleteFromDatabase"); //$NON-NLS-1$
		}
	}

	/**
	 * Writes this object according to its state: NEW inserts, MODIFIED updates and DELETED
	 * removes. Any other state writes nothing.
	 */
	@Override
	void commitToRepository(BcRepositoryDataSource datasource) throws BBPException {

		// This check runs before the switch, so no insert, update or delete starts when updates
		// are refused.
		RepositoryUtils.checkUpdatesAllowed(CLAS, "commitToRepository"); //$NON-NLS-1$

		switch(getObjectState()){
		case NEW:
			insertIntoDatabase(datasource);
			// The change id is bumped only after a write has succeeded. A throw from the write
			// skips it.
			RepositoryUtils.updateChangeId(datasource);
			break;
		case MODIFIED:
			updateInDatabase(datasource);
			RepositoryUtils.updateChangeId(datasource);
			break;
		case DELETED:
			deleteFromDatabase(datasource);
			RepositoryUtils.updateChangeId(datasource);
			break;
		case UNCHANGED:
		default:
			break;
		}
		// This is reached only when no step above threw. A DELETED object also ends up UNCHANGED,
		// so committing it a second time writes nothing.
		setObjectState(RepositoryObjectState.UNCHANGED);

	}

	@Override
	public String toString() {
		String theString =
			"ClientInstallImage(" + _repositoryKey + "," + _filename + ")";  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return theString;
	}

	// Database schema
	private static final String INSTALLIMAGES_SHORTNAME = "CLIENTINSTALLIMAGES";  //$NON-NLS-1$
	/**
	 * This is evaluated once, when the class is initialized, so it keeps the schema name in effect
	 * at that moment. The other statements here call RepositoryUtils.schema() each time they are
	 * built.
	 */
	private static final String INSTALLIMAGES_FULLNAME =  RepositoryUtils.schema() + "." + INSTALLIMAGES_SHORTNAME; //$NON-NLS-1$ 	
	private static final String COL_REPOSITORYKEY = "REPOSITORYKEY"; //$NON-NLS-1$
	private static final String COL_FILENAME = "FILENAME"; //$NON-NLS-1$
	private static final String COL_IMAGETYPE = "IMAGETYPE"; //$NON-NLS-1$
	private static final String COL_URLTYPE = "URLTYPE"; //$NON-NLS-1$
	private static final String COL_URL = "URL"; //$NON-NLS-1$
	private static final String COL_LOCALICONPATH = "LOCALICONPATH"; //$NON-NLS-1$
	private static final String COL_LOCALICONOFFSET = "LOCALICONOFFSET"; //$NON-NLS-1$
	
	/**
	 * The column definitions are shared by CREATE TABLE and by the ALTER for older tables, so both
	 * always give the same type.
	 */
	private static final String DEF_LOCALICONPATH = RepositoryUtils.utf8_clob("64K");
	private static final String DEF_LOCALICONOFFSET = "BIGINT";

	/**
	 * This is the bare table name. The SQL adds the schema prefix, while the column checks, ALTERs
	 * and the reorg use the name as it stands.
	 */
	private static final String TABLENAME = INSTALLIMAGES_SHORTNAME;

	private static final String TBL_CLIENTSUPPORTEDOS = "CLIENTSUPPORTEDOS"; //$NON-NLS-1$
	private static final String COL_OS = "OS"; //$NON-NLS-1$

	private static final String TBL_CLIENTSUPPORTEDLANGUAGE = "CLIENTSUPPORTEDLANGUAGE"; //$NON-NLS-1$
	private static final String COL_LANGUAGE = "LANGUAGE"; //$NON-NLS-1$

	private static final String TBL_CLIENTSUPPORTEDBROWSER = "CLIENTSUPPORTEDBROWSER"; //$NON-NLS-1$
	private static final String COL_BROWSER = "BROWSER"; //$NON-NLS-1$

	// Key column of the supported OS, language and browser tables referring to the install image
	private static final String COL_PARENT_REPOSITORYKEY = "IMAGEKEY"; //$NON-NLS-1$

	/**
	 * Create needed "Client" tables in the BBP repository
	 * @param datasource
	 */
	public static void createTables(BcRepositoryDataSource datasource) throws BBPException {

		String strCreateClientInstallImageSql =
			"CREATE TABLE " + INSTALLIMAGES_FULLNAME + " ( " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$  
			" " + COL_REPOSITORYKEY + " INTEGER NOT NULL UNIQUE, " + //$NON-NLS-1$ //$NON-NLS-2$  
			" CLIENTAPPKEY INTEGER NOT NULL, " + //$NON-NLS-1$ //$NON-NLS-2$  
			" " + COL_FILENAME + " " + RepositoryUtils.utf8_varchar(255*3) + ", " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$  
			" " + COL_IMAGETYPE + " " + RepositoryUtils.utf8_char(20) + ", " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$  
			" " + COL_URLTYPE + " " + RepositoryUtils.utf8_char(20) + ", " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$  
			" " + COL_URL + " " + RepositoryUtils.utf8_clob("1M") + ", " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$  
			COL_LOCALICONPATH + " " + DEF_LOCALICONPATH + ", " +  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			COL_LOCALICONOFFSET + " " + DEF_LOCALICONOFFSET + //$NON-NLS-1$
			" )"; //$NON-NLS-1$

		String strCreateClientSupportedOSSql =
			"CREATE TABLE " + RepositoryUtils.schema() + "." + TBL_CLIENTSUPPORTEDOS + " ( " +  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$  //$NON-NLS-4$
			" " + COL_PARENT_REPOSITORYKEY + " INTEGER NOT NULL, " +  //$NON-NLS-1$ //$NON-NLS-2$ 
			" " + COL_OS + " " + RepositoryUtils.utf8_char(50) + " NOT NULL )";  //$NON-NLS-1$ //$NON-NLS-2$
		
		
		String strCreateClientSupportedLanguageSql =
			"CREATE TABLE " + RepositoryUtils.schema() + "." + TBL_CLIENTSUPPORTEDLANGUAGE + " ( " +  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$  //$NON-NLS-4$
			" " + COL_PARENT_REPOSITORYKEY + " INTEGER NOT NULL, " +  //$NON-NLS-1$ //$NON-NLS-2$ 
			" " + COL_LANGUAGE + " " + RepositoryUtils.utf8_char(20) + " NOT NULL )";  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		String strCreateClientSupportedBrowserSql =
			"CREATE TABLE " + RepositoryUtils.schema() + "." + TBL_CLIENTSUPPORTEDBROWSER + " ( " +  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$  //$NON-NLS-4$
			" " + COL_PARENT_REPOSITORYKEY + " INTEGER NOT NULL, " +  //$NON-NLS-1$ //$NON-NLS-2$ 
			" " + COL_BROWSER + " " + RepositoryUtils.utf8_char(20) + " NOT NULL )";  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		
		boolean needsReorg = false;
		boolean tableExists = false;
		// This connection is used only for the column checks and ALTERs on an existing table.
		Connection conn = datasource.getConnection();

		tableExists = RepositoryUtils.createTable(
				datasource, RepositoryUtils.schema() + "." + TABLENAME, strCreateClientInstallImageSql); //$NON-NLS-1$

		if (!tableExists) {
			// The table was not newly created, so an older version of it
			// may need these columns added

			if(!RepositoryUtils.columnExists(conn, TABLENAME, COL_LOCALICONPATH)){
				RepositoryUtils.alterAddColumn(conn, TABLENAME, COL_LOCALICONPATH, DEF_LOCALICONPATH);
				// A reorg is asked for only when at least one column was actually added.
				needsReorg = true;
			}

			if(!RepositoryUtils.columnExists(conn, TABLENAME, COL_LOCALICONOFFSET)){
				RepositoryUtils.alterAddColumn(conn, TABLENAME, COL_LOCALICONOFFSET, DEF_LOCALICONOFFSET);
				needsReorg = true;
			}

			// If any columns were added, reorganize the table.
			if(needsReorg)
				datasource.reorgTable(TABLENAME);
		}

		// The child tables are only created when missing. Existing ones are never altered.
		RepositoryUtils.createTable(
				datasource, RepositoryUtils.schema() + "." + TBL_CLIENTSUPPORTEDOS, strCreateClientSupportedOSSql); //$NON-NLS-1$

		RepositoryUtils.createTable(
				datasource, RepositoryUtils.schema() + "." + TBL_CLIENTSUPPORTEDLANGUAGE, strCreateClientSupportedLanguageSql); //$NON-NLS-1$
		
		RepositoryUtils.createTable(
				datasource, RepositoryUtils.schema() + "." + TBL_CLIENTSUPPORTEDBROWSER, strCreateClientSupportedBrowserSql); //$NON-NLS-1$
	}

	/**
	 * Drop the "Client" tables from the BBP repository.
	 * @param datasource
	 * @throws BBPException
	 */
	public static void dropTables(BcRepositoryDataSource datasource) throws BBPException {

		// The three child tables are dropped first and the main table last.
		RepositoryUtils.dropTable(datasource, RepositoryUtils.schema() + "." + TBL_CLIENTSUPPORTEDOS);	 //$NON-NLS-1$ 
		RepositoryUtils.dropTable(datasource, RepositoryUtils.schema() + "." + TBL_CLIENTSUPPORTEDLANGUAGE);  //$NON-NLS-1$
		RepositoryUtils.dropTable(datasource, RepositoryUtils.schema() + "." + TBL_CLIENTSUPPORTEDBROWSER);	 //$NON-NLS-1$ 

		RepositoryUtils.dropTable(datasource, RepositoryUtils.schema() + "." + INSTALLIMAGES_SHORTNAME);	 //$NON-NLS-1$ 

	}

}
