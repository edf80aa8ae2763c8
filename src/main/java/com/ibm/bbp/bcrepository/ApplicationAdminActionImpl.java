/*
 * Stores the administration actions of a server application in the APPLICATIONADMINACTIONS table
 * and rebuilds them from it. Both static create methods take a new key from a pooled data source
 * and build an action. The action is either EXTERNAL, a single URL, or INTERNAL, a URL split into
 * schema, host, port, component and path. Each is marked NEW and bound to its parent application.
 * Later, commitToRepository turns the object state into an INSERT, UPDATE or DELETE, updates the
 * repository change id and marks the object UNCHANGED. fetchActions reads back every row for a
 * parent, and createTables and dropTables manage the table itself.
 */
package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

class ApplicationAdminActionImpl extends ApplicationAdminAction {
	
	public static final String COPYRIGHT =
			"Licensed Materials - Property of IBM (C) COPYRIGHT 2007, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Passed as the class-name argument to every trace call and to every RepositoryUtils error
	 * handler in this class.
	 */
	private static final String CLASS = ApplicationAdminActionImpl.class.getCanonicalName();
	private static BBPLogger _logger = RepositoryUtils.getLogger();  

	/**
	 * Sets only the key; fetchActions assigns the URL type and the other fields from the row right
	 * after calling this.
	 */
	protected ApplicationAdminActionImpl(int repositoryKey) {
		super(repositoryKey);
	} 

	
	/**
	 * EXTERNAL form: the whole target is held in _externalUrl, and this constructor leaves the
	 * five internal URL parts unassigned.
	 */
	protected ApplicationAdminActionImpl(int repositoryKey,String action,String url) {
		super(repositoryKey);
		_urlType = UrlType.EXTERNAL;
		_descriptionId = action;
		_externalUrl = url;
	}
	
	/**
	 * INTERNAL form: the target is described by its parts instead of one URL string, and
	 * _externalUrl is not assigned here.
	 */
	protected ApplicationAdminActionImpl(int repositoryKey,String desc,String urlschema,String host,String port, String component, String path) {
		super(repositoryKey);
		_urlType = UrlType.INTERNAL;
		_descriptionId = desc;
		_schema = urlschema;
		_host = host;
		_portName = port;
		_componentId = component;
		_path = path;
	}

	@Override
	public String toString()
	{
		// The EXTERNAL text shows only the URL, while the INTERNAL text below lists all five URL
		// parts in their column order.
		if (getUrlType() == ApplicationAdminAction.UrlType.EXTERNAL) {
			return "ApplicationAdminAction(" +
				"repositoryKey:" + _repositoryKey + ":" +
				_urlType + ":" +
				_descriptionId + ":" +
				_externalUrl + ")";
		}
		return "(ApplicationAdminAction" +
				"repositoryKey:" + _repositoryKey + ":" +
				_urlType + ":" +
				_descriptionId + ":" + 
				_schema + ":" + 
				_host + ":" + 
				_portName + ":" + 
				_componentId + ":" + 
				_path + ")";
	}
	
 	
	public static ApplicationAdminAction create(ServerApplication parent,String desc, String theUrl) throws BBPException
	{
		// The data source is needed only to draw the next key, and the finally block returns it to
		// the pool even when key generation or binding throws.
		final BcRepositoryDataSource dataSource = BcRepositoryDataSourcePool.checkout();
		try {
			final int key = RepositoryUtils.getNextKey(dataSource, RepositoryUtils.ObjectType.APPLICATIONADMINACTION);
			_logger.trace("Creating new " + "ApplicationAdminAction" + " for action=" + theUrl, CLASS, "create");

			// The trace above logs the URL value under "action=", while desc becomes the
			// description id.
			final ApplicationAdminAction aa = new ApplicationAdminActionImpl(key,desc, theUrl);
			// NEW makes the next commitToRepository insert a row for this object.
			aa.setObjectState(RepositoryObjectState.NEW);
			// The parent must be set before commit, because insertIntoDatabase reads its
			// repository key for PARENTKEY.
			aa._parent = parent;
			
			_logger.trace("Created new " + "ApplicationAdminAction" + ": " + aa.toString(), CLASS, "create");

			// Binding happens last, so the parent only receives an object whose key, state and
			// parent link are already set.
			parent.bindApplicationAdminAction(aa);
			return aa;
		} finally {
			BcRepositoryDataSourcePool.checkin(dataSource);
		}
	}

	
	/**
	 * Same sequence as the URL overload, but builds the INTERNAL form, and the trace logs the path
	 * as the action.
	 */
	public static ApplicationAdminAction create(ServerApplication parent, String desc, String urlschema, String host, String port, String componentId, String path) throws BBPException
	{
		final BcRepositoryDataSource dataSource = BcRepositoryDataSourcePool.checkout();
		try {
			final int key = RepositoryUtils.getNextKey(dataSource, RepositoryUtils.ObjectType.APPLICATIONADMINACTION);
			
			_logger.trace("Creating " + "ApplicationAdminAction" + " for action=" + path, CLASS, "create");

			final ApplicationAdminAction aa = new ApplicationAdminActionImpl(key,desc,urlschema,host,port,componentId,path);
			aa.setObjectState(RepositoryObjectState.NEW);
			aa._parent = parent;
			
			_logger.trace("Created new " + "ApplicationAdminAction" + ": " + aa.toString(), CLASS, "create");

			parent.bindApplicationAdminAction(aa);
			return aa;
		} finally {
			BcRepositoryDataSourcePool.checkin(dataSource);
		}
	}
 	

	@Override
	void commitToRepository(BcRepositoryDataSource dataSource) throws BBPException {
		final String methodName = "commitToRepository";

		// Runs before any database work, so if it throws, nothing is written and the object state
		// is left as it was.
		RepositoryUtils.checkUpdatesAllowed(CLASS, methodName);

		// NEW, MODIFIED and DELETED each write once and then update the change id; any other state
		// writes nothing.
		switch (getObjectState()) {

		case NEW:
			insertIntoDatabase(dataSource);
			RepositoryUtils.updateChangeId(dataSource);
			break;

		case MODIFIED:
			updateInDatabase(dataSource);
			RepositoryUtils.updateChangeId(dataSource);
			break;

		case DELETED:
			deleteFromDatabase(dataSource);
			RepositoryUtils.updateChangeId(dataSource);
			break;

		default:
			break;
		}

		// Reached only when no step above threw, and it also applies after a delete, so the same
		// object will not be deleted twice.
		setObjectState(RepositoryObjectState.UNCHANGED);
	}

	private void insertIntoDatabase(BcRepositoryDataSource dataSource) throws BBPException
	{
		final String methodName = "insertIntoDatabase";
		PreparedStatement pstmt = null;

		try {
			// The fourteen placeholders follow the column list in order, and the setInt/setString
			// calls below bind them by those positions.
			final String sqlString = "INSERT INTO " + RepositoryUtils.schema() + ".APPLICATIONADMINACTIONS (" +
 				" REPOSITORYKEY, " +
 				" PARENTKEY, " +
 				" URLTYPE," +
 				" DESCRIPTIONID, " +
 				" EXTERNALURL, " +
 				" URLSCHEMA, " + 
 				" HOST, " + 
 				" PORTNAME, " + 
 				" COMPONENTID, " + 
 				" PATH, " + 
 				" ALTTEXTID, " + 
 				" ACTIONTYPE, " + 
 				" ACTIONID, " + 
 				" POPUPMSGID " + 
 				" )" +
				" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

			pstmt = dataSource.prepareStatement(sqlString);

			pstmt.setInt		(1, this._repositoryKey);
			pstmt.setInt		(2, this._parent.getRepositoryKey());
			// toString is called on both _urlType and _actionType (index 12), so each must be
			// non-null before an insert.
			pstmt.setString		(3, this._urlType.toString());
			pstmt.setString		(4, this._descriptionId);
			pstmt.setString     (5, this._externalUrl);
			pstmt.setString     (6, this._schema);
			pstmt.setString     (7, this._host);
			pstmt.setString     (8, this._portName);
			pstmt.setString     (9, this._componentId);
			pstmt.setString     (10, this._path);
			pstmt.setString     (11, this._altTextId);
			pstmt.setString     (12, this._actionType.toString());
			pstmt.setString     (13, this._actionId);
			pstmt.setString     (14, this._popupMsgId);

			pstmt.executeUpdate();
			_logger.trace("Inserted " + toString() + " into ApplicationAdminActions table.", CLASS, methodName);
		} catch (SQLException ee) {
			// REPOSITORYKEY is declared UNIQUE, so a duplicate key is reported with that key as
			// its identifying token, and every other SQL error goes to the generic handler.
			if (RepositoryUtils.isUniqueViolation(ee)) {
				String firstToken = String.valueOf(_repositoryKey);
				throw RepositoryUtils.handleUniqueViolation("ApplicationAdminActions", firstToken, ee, CLASS, methodName);
			}
			throw RepositoryUtils.handleSQLException(ee, CLASS, methodName);
		}
	}

	/**
	 * Rewrites every column except REPOSITORYKEY, PARENTKEY and URLTYPE, so the parent and URL
	 * type written at insert stay fixed.
	 */
	private void updateInDatabase(BcRepositoryDataSource dataSource) throws BBPException {
		final String methodName = "updateInDatabase";
		PreparedStatement pstmt = null;
		int rowCount = 0;
	
		try {
			// Eleven SET placeholders come first, and the key used in WHERE is bound last at index
			// 12.
			final String sqlString = "UPDATE " + RepositoryUtils.schema() + ".APPLICATIONADMINACTIONS " + "SET" +
 				" DESCRIPTIONID = ?, " +
 				" EXTERNALURL = ?, " +
 				" URLSCHEMA = ?, " + 
 				" HOST = ?, " + 
 				" PORTNAME = ?, " + 
 				" COMPONENTID = ?, " + 
 				" PATH = ?, " + 
 				" ALTTEXTID = ?, " + 
 				" ACTIONTYPE = ?, " + 
 				" ACTIONID = ?, " +  
 				" POPUPMSGID = ? " +  
				" WHERE REPOSITORYKEY = ?";
 	
			pstmt = dataSource.prepareStatement(sqlString);
			
			pstmt.setString		(1, this._descriptionId);
			pstmt.setString     (2, this._externalUrl);
			pstmt.setString     (3, this._schema);
			pstmt.setString     (4, this._host);
			pstmt.setString     (5, this._portName);
			pstmt.setString     (6, this._componentId);
			pstmt.setString     (7, this._path);
			pstmt.setString     (8, this._altTextId);
			pstmt.setString     (9, this._actionType.toString());
			pstmt.setString     (10, this._actionId);
			pstmt.setString     (11, this._popupMsgId);
			pstmt.setInt	    (12, this._repositoryKey);

			rowCount = pstmt.executeUpdate();
			// A count below 1 means no row has this key, and the case is passed to handleNoSuchRow
			// instead of being logged as updated.
			if (rowCount < 1) RepositoryUtils.handleNoSuchRow("ApplicationAdminAction", String.valueOf(this._repositoryKey), null, CLASS, methodName);
			else _logger.trace("Updated " + toString() + " in ApplicationAdminAction table.", CLASS, methodName);
		} catch (SQLException ee) {
			throw RepositoryUtils.handleSQLException(ee, CLASS, methodName);
		}
	}
	
	private void deleteFromDatabase(BcRepositoryDataSource dataSource) throws BBPException {
		// This literal names the method differently from "deleteFromDatabase" in logs and error
		// reports.
		final String methodName = "deletefromDatabase";
		PreparedStatement pstmt = null;
		int rowCount = 0;
	
		try {
			final String sqlString = "DELETE FROM " + RepositoryUtils.schema() + ".APPLICATIONADMINACTIONS WHERE REPOSITORYKEY = ?";
			pstmt = dataSource.prepareStatement(sqlString);
			pstmt.setInt(1, _repositoryKey);
			rowCount = pstmt.executeUpdate();
			if (rowCount < 1) RepositoryUtils.handleNoSuchRow("ApplicationAdminActions", String.valueOf(_repositoryKey), null, CLASS, methodName);
			else _logger.trace("Deleted " + toString() + " from ApplicationAdminActions table.", CLASS, methodName);
			
			// After the row is removed, the key is also released through RepositoryUtils for this
			// object type, using the same data source.
			RepositoryUtils.deleteKey(dataSource, _repositoryKey, RepositoryUtils.ObjectType.APPLICATIONADMINACTION);
		} catch (SQLException ee) {
			throw RepositoryUtils.handleSQLException(ee, CLASS, methodName);
		}
	}

	public static void createTables(BcRepositoryDataSource dataSource) throws BBPException {
		// Only REPOSITORYKEY, PARENTKEY, URLTYPE and DESCRIPTIONID are NOT NULL. PATH is a 1M
		// clob, which is why fetchActions reads it with getResultClob.
		final String sqlString = "CREATE TABLE " + RepositoryUtils.schema() + ".APPLICATIONADMINACTIONS ( " +
 			" REPOSITORYKEY INTEGER NOT NULL UNIQUE, " +
 			" PARENTKEY INTEGER NOT NULL, " +
			" URLTYPE " + RepositoryUtils.utf8_char(20) + " NOT NULL, " +
			" DESCRIPTIONID " + RepositoryUtils.utf8_char(50) + " NOT NULL, " +
			" EXTERNALURL " + RepositoryUtils.utf8_varchar(1000) + ", " + 
 			" URLSCHEMA " + RepositoryUtils.utf8_char(50) + ", " + 
 			" HOST " + RepositoryUtils.utf8_varchar(255) + ", " + 
 			" PORTNAME " + RepositoryUtils.utf8_varchar(255) + ", " + 
 			" COMPONENTID " + RepositoryUtils.utf8_char(50) + ", " + 
 			" PATH " + RepositoryUtils.utf8_clob("1M") + ", " +
 			" ALTTEXTID " + RepositoryUtils.utf8_char(50) + ", " +
 			" ACTIONTYPE " + RepositoryUtils.utf8_char(20) + ", " +
 			" ACTIONID " + RepositoryUtils.utf8_char(50) + ", " +  
 			" POPUPMSGID " + RepositoryUtils.utf8_char(50) +  				
			" )";

		// The same schema-qualified name is given to createTable alongside the DDL text.
		final String schemaQualifiedTableName = RepositoryUtils.schema() + ".APPLICATIONADMINACTIONS";
		RepositoryUtils.createTable(dataSource, schemaQualifiedTableName, sqlString);
	}

	public static void dropTables(BcRepositoryDataSource dataSource) throws BBPException {
		final String schemaQualifiedTableName = RepositoryUtils.schema() + ".APPLICATIONADMINACTIONS";
		RepositoryUtils.dropTable(dataSource, schemaQualifiedTableName);
	}

	static ArrayList<ApplicationAdminAction> fetchActions(BcRepositoryDataSource dataSource, ServerApplication parent) throws BBPException {
		final String methodName  = "fetchActions";
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		final ArrayList<ApplicationAdminAction> aa;

		aa = new ArrayList<ApplicationAdminAction>();

		try {

			// Column order matters: fetchActions reads REPOSITORYKEY by name but every later
			// column by position, 2 through 13, so a new column must keep these indexes aligned.
			final String sqlString =
 				" SELECT REPOSITORYKEY,"+
 				" URLTYPE," +
				" DESCRIPTIONID," +
				" EXTERNALURL," +
				" URLSCHEMA, " + 
				" HOST, " + 
				" PORTNAME, " + 
				" COMPONENTID, " + 
				" PATH, " + 
				" ALTTEXTID, " + 
				" ACTIONTYPE, " + 
				" ACTIONID, " + 
				" POPUPMSGID " ;

			// The FROM/WHERE part is a separate string and is joined to the select list when the
			// statement is prepared.
			final String sqlString2 =
				" FROM " + RepositoryUtils.schema() + ".APPLICATIONADMINACTIONS " +
				" WHERE PARENTKEY = ? ";
			

			pstmt = dataSource.prepareStatement(sqlString + sqlString2);
			pstmt.setInt(1, parent.getRepositoryKey());
			// The return value is not used; the rows are taken through getResultSet on the next
			// line.
			pstmt.executeQuery();
			rs = pstmt.getResultSet();

			// With no matching rows the loop body never runs, and an empty list is returned.
			while (rs.next()) {
				final ApplicationAdminAction newapp;
				final int newKey = rs.getInt("REPOSITORYKEY");
				
				newapp = new ApplicationAdminActionImpl(newKey);
				// valueOf needs stored text that exactly matches a UrlType constant name, and the
				// same holds for ActionType below. A mismatch throws IllegalArgumentException,
				// which the SQLException handler does not catch.
				newapp._urlType	= UrlType.valueOf(RepositoryUtils.getResultString(rs, 2));
				newapp._descriptionId = RepositoryUtils.getResultString(rs, 3);
				newapp._externalUrl = RepositoryUtils.getResultString(rs, 4);
				newapp._schema = RepositoryUtils.getResultString(rs, 5);
				newapp._host	= RepositoryUtils.getResultString(rs, 6);
				newapp._portName = RepositoryUtils.getResultString(rs, 7);
				newapp._componentId = RepositoryUtils.getResultString(rs, 8);
				// PATH is read as a clob and not as a plain string, matching its column type.
				newapp._path = RepositoryUtils.getResultClob(rs, 9);
				newapp._altTextId = RepositoryUtils.getResultString(rs, 10);
				newapp._actionType	= ActionType.valueOf(RepositoryUtils.getResultString(rs, 11));
				newapp._actionId = RepositoryUtils.getResultString(rs, 12);
				newapp._popupMsgId = RepositoryUtils.getResultString(rs, 13);

				_logger.traceFiner("Application Admin Action added to list: " + newapp.toString(), CLASS, methodName);
				aa.add(newapp);
			}
			_logger.traceFiner(aa.size() + " applications found in List", CLASS, methodName);
			return aa;
		} catch (SQLException ee) {
			throw RepositoryUtils.handleSQLException(ee, CLASS, methodName);
		} finally {
			// The result set is closed whether the loop completes or throws.
			RepositoryUtils.closeResultSet(rs);
		}
	}

	
}
