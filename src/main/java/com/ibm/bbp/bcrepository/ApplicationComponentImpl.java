package com.ibm.bbp.bcrepository;

import com.ibm.bbp.framework.common.repository.ApplicationVariable;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * This class is not exposed externally.  Its public methods are the same as
 * the public methods on ApplicationComponent.
 */
class ApplicationComponentImpl extends ApplicationComponent {

	public static final String COPYRIGHT = 
		"Licensed Materials - Property of Examplesoft (C) COPYRIGHT 2008, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Examplesoft."; 
	
	final private static String CLASS = ApplicationComponentImpl.class.getCanonicalName();
	private final static BBPLogger _logger = RepositoryUtils.getLogger();
	
	private final static String COL_REPOSITORYKEY = "REPOSITORYKEY";
	private final static String COL_PARENTKEY = "PARENTKEY";
	private final static String COL_PRODUCTTOOLKITUUID = "PRODUCTTOOLKITUUID";
	private final static String COL_COMPONENTID = "COMPONENTID";
	private final static String COL_COMPONENTTYPE = "COMPONENTTYPE";
	private final static String COL_STATE = "STATE";
	private final static String COL_CONTAINERKEY = "CONTAINERKEY";
	private final static String COL_INSTALLPATH = "INSTALLPATH";
	private final static String COL_UNINSTALLPATHS = "UNINSTALLPATHS";
	private final static String COL_AUTOSTART = "AUTOSTART";
	private final static String COL_AUTOSTOP = "AUTOSTOP";
	private final static String COL_VRLI = "VRLI";
	private final static String COL_VARIABLESXML = "VARIABLESXML";
	
	private final static int NULL_KEY = 0;  // A null key is a one that has value of 0

	private int _parentKey = NULL_KEY;
	private int _containerKey = NULL_KEY;
	
	private ComponentType  _type;
	private String _id;
	private String _installPath;
	private ComponentState _state = ComponentState.UNATTEMPTED;
	/**
	 * These stay null until fetched or bound. The matching getters then return null rather than an
	 * empty array.
	 */
	private ArrayList<ProblemMonitoringLog>        _logs=null;
	private ArrayList<ProblemReportingGatherFile> _gatherFiles=null;
	private ArrayList<ServerManagementAction>      _serverActions=null;
	private AbstractApplicationContainer _container=null;	

	private String _uninstallPaths=null;
	private boolean _autostart=false; 
	private boolean _autostop=false;  
	private String  _vrli=null;

	// These are instance variables that are stored in a different table
	protected boolean _interimVrliModified=false;
	protected ArrayList<String> _interimVrli = new ArrayList();

	/**
	 * These flags tell a commit to rewrite the separate tables. They are set by the mutators and
	 * cleared after each write.
	 */
	protected boolean _variablesModified=false;
	protected ArrayList<ApplicationVariable> _variables = new ArrayList();
	protected String _variablesXml = null;

	// These are needed for fetching rows
	private ServerApplication _parent=null;
	/**
	 * Taken from the application's parent when the component is created and never changed
	 * afterwards.
	 */
	private String _productToolkituuid=null;
	
	/**
	 * Constructs ApplicationComponentImpl objects with known attribute values.
	 * 
	 * @param repositoryKey repositoryKey of this object
	 * @param application ServerApplication this is to be a component of
	 * @param type of this Component
	 * @param id of this Component
	 */
	ApplicationComponentImpl(int repositoryKey, ServerApplication application, ComponentType type, String id ) {
		super(repositoryKey);
		// The application must already have its repository key, because it is stored as PARENTKEY.
		_parentKey = application._repositoryKey;
		_productToolkituuid = application.getParent().getToolkitUUId();;
		_type = type;
		_id = id;
		_parent = application;
		// NEW makes the first commit INSERT the row.
		setObjectState(RepositoryObjectState.NEW);
	}
	
	/**
	 * Constructs objects from rows in a ResultSet.
	 * This is used during the various fetch operations during SELECTs.
	 * 
	 * @param ds
	 * @param rs
	 * @param application The parent ServerApplication
	 * @throws BBPException
	 */
	ApplicationComponentImpl(BcRepositoryDataSource ds, ResultSet rs, ServerApplication application ) throws BBPException {
		try {
			setRepositoryKey(rs.getInt(COL_REPOSITORYKEY));
			_parentKey = rs.getInt(COL_PARENTKEY);	
			_productToolkituuid = RepositoryUtils.getResultString(rs, COL_PRODUCTTOOLKITUUID);
			_id = RepositoryUtils.getResultString(rs, COL_COMPONENTID);
			// Enum valueOf throws IllegalArgumentException for text that names no constant, and
			// NullPointerException for a NULL column. Neither is an SQLException, so the catch
			// below does not wrap them.
			_type = ComponentType.valueOf(RepositoryUtils.getResultString(rs, COL_COMPONENTTYPE));
			_state = ComponentState.valueOf(RepositoryUtils.getResultString(rs, COL_STATE));
			_containerKey = rs.getInt(COL_CONTAINERKEY);
			// A key of 0 means no container. JDBC getInt returns 0 for SQL NULL, so a NULL
			// CONTAINERKEY also leaves _container null.
			if (_containerKey != NULL_KEY) {
				_container=AbstractApplicationContainer.fetchContainer(ds, _type, _containerKey);
			}
			_installPath = RepositoryUtils.getResultString(rs, COL_INSTALLPATH);
			Clob c = rs.getClob(COL_UNINSTALLPATHS);
			_uninstallPaths = null;
			if (c != null) {
				//If instance variable is a BYTE or CHAR type, use getBytes()
				//If instance variable is a clob, or nclob, the use getSubstring();
				_uninstallPaths = c.getSubString(1L, (int) c.length());
			}
			_autostart = getResultYN(rs,COL_AUTOSTART, false);
			_autostop  = getResultYN(rs,COL_AUTOSTOP,  false);
			_vrli      = RepositoryUtils.getResultString(rs, COL_VRLI);
			c = rs.getClob(COL_VARIABLESXML);
			_variablesXml = null;
			if (c != null) {
				_variablesXml = c.getSubString(1L, (int) c.length());
			}
			
			_parent = application;

			setObjectState(RepositoryObjectState.UNCHANGED);
			
			if (_logger.isTraceEnabled()) {
			   // The guard avoids building the trace string when tracing is off.
			   _logger.traceFiner("Constructed application component from ResultSet: " + this.toString(), CLASS,"ApplicationComponentImpl");
			}
			
			//-------- Subordinates -----------------------
			_logs   = ProblemMonitoringLogImpl.fetchLogs(ds, this);
			_gatherFiles = ProblemReportingGatherFileImpl.fetchGatherFiles(ds, this);
			_serverActions = ServerManagementActionImpl.fetchActions(ds,this);
			// These fetches look up rows by the repository key, which is set at the top of this
			// constructor.
			_interimVrli = InterimVrliImpl.fetchInterimVrli(ds,getRepositoryKey());
			_variables = ApplicationVariableImpl.fetchVariables(ds,getRepositoryKey());
			
			if (_logger.isTraceEnabled()) {
				_logger.traceFiner("Finished fetching subordinates for " + this.toString(), CLASS,"ApplicationComponentImpl");
			}
		}
		catch (SQLException e) {
			throw RepositoryUtils.handleSQLException(e, CLASS, "ApplicationComponentImpl");
		}
	}


	// Utility methods
	// The following converter methods don't really belong in a utility module.
	// They are designed to convert column contents from strings to booleans, 
	// and vice versa.  
	
	/**
	 * Converts Java boolean to "Y" or "N"
	 * 
	 * @param value boolean to convert
	 * @return "Y" for true, "N" for false
	 */
	private static String booleanToYN(boolean value) {
    String result = (value ? "Y"   : "N");
		return result;
	}
	
	/**
	 * Do a fetch, then converts the String column value to boolean.
	 * "Y" is true and "N" or anything else is false.
	 * When the column value is null then the default value is returned.
	 * 
	 * @param rs ResultSet
	 * @param column column name
	 * @param defaultValue What to return if the column value is null
	 * @return the value of the specified column
	 * @throws SQLException
	 */
	private static boolean getResultYN(ResultSet rs, String column, boolean defaultValue) throws SQLException {
		// The comparison is case-sensitive. "y", "N" or any other non-null text gives false. Only
		// NULL yields defaultValue.
		boolean result = false;
		String s = rs.getString(column);
		if (s == null) {
			result = defaultValue;
		}
		else if (s.equals("Y")) {
			result = true;
		}
		return result;
	}

	public String toString() {
		final StringBuilder sb = new StringBuilder(256);
		sb.append("ApplicationComponent(repositoryKey:").append(_repositoryKey).append(",componentId:").append(_id).append(")");
		return sb.toString();
	}
	
	// ------ Subordinate fetch/commit operations --------
	public ApplicationVariable[] getApplicationVariables() {
		ApplicationVariable[] result = new ApplicationVariable[_variables.size()];
		// The copy lets callers change the returned array without touching the internal list.
		return _variables.toArray(result);
	}

	/**
	 * A null list clears all variables. The flag makes the next commit rewrite the variables
	 * table.
	 */
	public void setApplicationVariables(ApplicationVariable[] list) {
		_variables.clear();
		if (list != null) {
			for (ApplicationVariable variable : list) {
				_variables.add(variable);
			}
		}
		setObjectState(RepositoryObjectState.MODIFIED);
		_variablesModified=true;
	}
	// --------  applicationVariablesXml -----------------
	/**
	 * The ApplicationVariablesXml encapsulates the Application Variables
	 * for the server defined by this ApplicationComponent.
	 *
	 * @return the string representation of the variables XML, or null
	 */
	public String getApplicationVariablesXml() {
		return _variablesXml;
	}

	/**
	 * The ApplicationVariablesXml encapsulates the Application Variables
	 * for the server defined by this ApplicationComponent.
	 *
	 * @param variablesXml This is the string representation of XML
	 *        with the definition of the variables.
	 */
	public void setApplicationVariablesXml(String variablesXml) {
		// The XML lives in a column of this table, so it is written by insert or update.
		// _variablesModified is not set.
		_variablesXml = variablesXml;
		setObjectState(RepositoryObjectState.MODIFIED);
	}

	/**
	 * Gets the autostart flag of this application component.
	 * @return the autostart flag
	 */
	public boolean getAutostart(){
		return _autostart;
	}
	
	/**
	 * Sets the autostart flag of this application component.
	 * @param autostart the new autostart flag
	 */
	public void setAutostart(boolean autostart){
		_autostart = autostart;
		setObjectState(RepositoryObjectState.MODIFIED);
	}
	
	/**
	 * Gets the autostop flag of this application component.
	 * @return the autostop flag
	 */
	public boolean getAutostop(){
		return _autostop;
	}
	
	/**
	 * Sets the autostop flag of this application component.
	 * @param autostop the new autostop flag
	 */
	public void setAutostop(boolean autostop) {
		_autostop = autostop;
		setObjectState(RepositoryObjectState.MODIFIED);
	}
	
	/**
	 * Get the ApplicationContainer associated with this component
	 * @return the container this ApplicationComponent is bound to, or null
	 * @see AbstractApplicationContainer
	 */
	public AbstractApplicationContainer getContainer() {
		return _container;
	}

	/**
	 * Get the install path that is the root of the installation directory tree
	 * for this component.
	 * @return String containing the install path
	 */
	public String getInstallPath() {
		return _installPath;
	}

	/**
	 * Sets the install path, including the root of the installation 
	 * directory tree for this component.
	 * @param path String containing the install path
	 */
	public void setInstallPath(String path) {
		_installPath = path;
		setObjectState(RepositoryObjectState.MODIFIED);
	}

	/**
	 * @see com.ibm.bbp.bcrepository.ApplicationComponent#addInterimVrli(java.lang.String)
	 */
	//------ interimVrli is stored in a different table
	public void addInterimVrli(String vrli) {
		// Null, empty and duplicate values are ignored and do not mark the object modified. This
		// keeps the list free of duplicates.
		if (vrli==null || vrli.length()==0) {
			return;
		}
		if (_interimVrli.contains(vrli)) {
			return;
		}
		_interimVrli.add(vrli);
		_interimVrliModified=true;
		setObjectState(RepositoryObjectState.MODIFIED);
	}

	/**
	 * @see com.ibm.bbp.bcrepository.ApplicationComponent#getInterimVrli()
	 */
	public String[] getInterimVrli() {
		String[] result = new String[_interimVrli.size()];
		return _interimVrli.toArray(result);
	}

	/**
	 * Removes an interim VRLI from the set for this component, if present.
	 * If no changes are made, no exception is issued. 
	 * @param vrli String containing the interim VRLI
	 */
	public void removeInterimVrli(String vrli) {
		if (vrli==null || vrli.length()==0) {
			return;
		}
		// A value that is not present changes nothing and does not mark the object modified.
		boolean removed = _interimVrli.remove(vrli); 
		if (removed) {
			_interimVrliModified=true;
			setObjectState(RepositoryObjectState.MODIFIED);
		}
	}

	public void clearInterimVrli() {
		// This marks the object modified even when the list was already empty.
		_interimVrli.clear();
		_interimVrliModified=true;
		setObjectState(RepositoryObjectState.MODIFIED);
	}

	/**
	 * @see com.ibm.bbp.bcrepository.ApplicationComponent#getGatherFiles()
	 */
	public ProblemReportingGatherFile[] getGatherFiles() {
		if (_gatherFiles == null) { return null; }
		ProblemReportingGatherFile[] result = new ProblemReportingGatherFile[_gatherFiles.size()];
		return _gatherFiles.toArray(result);
	}

	/**
	 * Get the Id associated with this server.
	 * @return String containing the ID of this component
	 */
	public String getId() { 
		return _id; 
	}

	/**
	 * @see com.ibm.bbp.bcrepository.ApplicationComponent#getLogs()
	 */
	public ProblemMonitoringLog[] getLogs() {
		if (_logs == null) { return null; }
		ProblemMonitoringLog[] result = new ProblemMonitoringLog[_logs.size()];
		return _logs.toArray(result);
	}

	/**
	 * @see com.ibm.bbp.bcrepository.ApplicationComponent#getState()
	 */
	public ComponentState getState() {
		return _state; 
	}


	public void setState(ComponentState state) { 
		_state = state; 
		setObjectState(RepositoryObjectState.MODIFIED);
	}


	public ComponentType getType() {
		return _type; 
	}

	public String getUninstallPaths() {
		return _uninstallPaths; 
	}

	public void setUninstallPaths(String s) {
		_uninstallPaths=s;
		setObjectState(RepositoryObjectState.MODIFIED);
	}

	public String getVrli(){
		return _vrli; 
	}
	
	public void setVrli(String s){
		_vrli=s;
		setObjectState(RepositoryObjectState.MODIFIED);
	}

	public ServerApplication getParent() {
		return _parent;
	}
	
	String getProductToolkitUUId() {
		return _productToolkituuid;
	}
	
	/**
	*  Returns subordinate ServerManagementAction objects that are managed by this one.
	*  @return array of ServerManagementAction subordinates, or null if there aren't any.
	*/
	public ServerManagementAction[] getServerActions() {
		if (_serverActions == null) { return null; }
		ServerManagementAction[] result = new ServerManagementAction[_serverActions.size()];
		return _serverActions.toArray(result);
	}

	/**
	 * The repository key is taken from the repository now, but the row is only inserted when the
	 * component is committed. The data source is returned to the pool even if key allocation or
	 * binding throws.
	 */
	public static ApplicationComponent createImpl(ServerApplication application,
			ComponentType type, String componentId) throws BBPException {
		BcRepositoryDataSource ds = BcRepositoryDataSourcePool.checkout();
		try {
			int key = RepositoryUtils.getNextKey(ds, RepositoryUtils.ObjectType.APPLICATIONCOMPONENT);
			_logger.trace("Creating ApplicationComponent for id=" + componentId,CLASS,"createImpl");
			ApplicationComponentImpl component = new ApplicationComponentImpl(key,application, type, componentId);
			application.bindApplicationComponent(component);
			_logger.trace("Created new ApplicationComponent: " + component.toString(),CLASS,"createImpl");
			return component;
		} finally {
			BcRepositoryDataSourcePool.checkin(ds);
		}
	}

	// ------------------ Bind methods -----------------------------------------------------------------
	
	void bindProblemMonitoringLog(ProblemMonitoringLog log) {
		// The lists are created on first bind. A null list means nothing has been bound or
		// fetched.
		if (_logs == null) {
			_logs = new ArrayList();
		}
		_logs.add(log);
		
	}
	
	void bindProblemReportingGatherFile(ProblemReportingGatherFile gatherFile){
		if(_gatherFiles == null) {
			_gatherFiles=new ArrayList();
		}
		_gatherFiles.add(gatherFile);
	}
	
	void bindServerManagementAction(ServerManagementAction action) {
		if (_serverActions == null) {
			_serverActions = new ArrayList();
		}
		_serverActions.add(action);
	}

	public void bindApplicationContainer(AbstractApplicationContainer container) throws BBPException {
		// The container must have the same ComponentType as this component. The check throws
		// before any field is changed.
		if (container.getType() != _type) {
			throw new IllegalArgumentException
			("container type(" + container.getType() + ")" +
					" is not same as component type(" + _type + ")"
			);
		}
		_container = container; 
		_containerKey = container.getRepositoryKey();

		_logger.trace("Component is bound to " + _container ,CLASS, "bindApplicationContainer");
		_logger.trace("  _containerKey=" + _containerKey, CLASS, "bindApplicationContainer");
		// Update the database if it has been written to the database already
		if (   getObjectState() == RepositoryObjectState.UNCHANGED
				|| getObjectState() == RepositoryObjectState.MODIFIED
		) {
			BcRepositoryDataSource ds = null;
			PreparedStatement ps = null;
			ds = BcRepositoryDataSourcePool.checkout();
			try {
				StringBuilder sql = new StringBuilder(128);
				sql.append("UPDATE ")
				    .append(RepositoryUtils.schema())
				    .append(".").append(_shortTablename)
				    .append(" SET ")
				    .append(" ").append(COL_CONTAINERKEY).append(" = ?").append(" ")
				    .append("WHERE ")
				    .append(COL_REPOSITORYKEY).append(" = ?");
				ps = ds.prepareStatement(sql.toString());
				ps.setInt(1, _containerKey);
				ps.setInt(2, _repositoryKey);
				int rowCount = ps.executeUpdate();
				// rowCount is the number of rows updated
				if (rowCount<1) {
					 RepositoryUtils.handleNoSuchRow("ApplicationComponent", _id, null,CLASS,"bindApplicationContainer");
				} else {
					 _logger.trace("Updated " + this.toString() + " in ApplicationComponents table.",CLASS,"bindApplicationContainer");
				}
			} catch (SQLException e) {
				throw RepositoryUtils.handleSQLException(e, CLASS, "bindApplicationContainer");
			} finally {
				BcRepositoryDataSourcePool.checkin(ds);
			}
		}
	}
	
	/**
	 * Performs SQL DML to insert 
	 * this object into the database.
	 * 
	 * @param ds
	 * @throws BBPException
	 */
	private void insertIntoDatabase(BcRepositoryDataSource ds) throws BBPException {
		PreparedStatement ps = null;
		try {
			// The order of these columns must match the order of the setXxx calls below. Thirteen
			// columns give thirteen parameters.
			String[] columns = {
					COL_REPOSITORYKEY, COL_PARENTKEY, COL_PRODUCTTOOLKITUUID,
					COL_COMPONENTID, COL_COMPONENTTYPE, COL_STATE, COL_CONTAINERKEY,
					COL_INSTALLPATH, COL_UNINSTALLPATHS,
					COL_AUTOSTART,   COL_AUTOSTOP, COL_VRLI, COL_VARIABLESXML,
			};
			String sql = RepositoryUtils.makeInsertStatement(_fullTablename, columns);

			ps = ds.prepareStatement(sql);

			// Set the parameters of sql by order they appear in sql
			int ii=1;
			ps.setInt   (ii++, this._repositoryKey);
			ps.setInt   (ii++, this._parentKey);
			ps.setString(ii++, this._productToolkituuid);
			ps.setString(ii++, this._id);
			ps.setString(ii++, this._type.toString());
			ps.setString(ii++, this._state.toString());
			ps.setInt   (ii++, this._containerKey);
			ps.setString(ii++, this._installPath);
			ps.setString   (ii++, this._uninstallPaths);
			ps.setString(ii++, booleanToYN(this._autostart));
			ps.setString(ii++, booleanToYN(this._autostop));
			ps.setString(ii++, _vrli);
			ps.setString(ii++, _variablesXml); 
			ps.executeUpdate();
			_logger.trace("Inserted " + this.toString() + " into ApplicationComponents table.",CLASS,"insertIntoDatabase");

			// The separate tables are written only when their flag is set. A flag is cleared only
			// after its write succeeds, so a failed commit leaves it set and the write is retried
			// next time.
			if (_interimVrliModified) {
				InterimVrliImpl.writeInterimVrli(ds, getRepositoryKey(), _interimVrli);
				_interimVrliModified=false;
			}
			if (_variablesModified) {
				ApplicationVariableImpl.writeVariables(ds, getRepositoryKey(), _variables);
				_variablesModified=false;
			}


		} catch (SQLException e) {
			// REPOSITORYKEY is UNIQUE and (PARENTKEY, COMPONENTID) is the primary key. Adding a
			// second component with the same id to the same application is reported as a unique
			// violation that names _id.
			if (RepositoryUtils.isUniqueViolation(e)) {
				throw RepositoryUtils.handleUniqueViolation("ApplicationComponent", _id, e, CLASS, "insertIntoDatabase");
			} else {
				throw RepositoryUtils.handleSQLException(e, CLASS, "insertIntoDatabase");
			}
		} finally {
		}
	}
	
	/**
	 * Performs SQL DML to update
	 * this object in the database.
	 * 
	 * @param ds
	 * @throws BBPException
	 */
	private void updateInDatabase(BcRepositoryDataSource ds) throws BBPException {
		PreparedStatement ps = null;
		try {
			// Identity columns (REPOSITORYKEY, PARENTKEY, COMPONENTID, COMPONENTTYPE,
			// PRODUCTTOOLKITUUID) are fixed after insert and are never updated here.
			String[] columns = {
					COL_STATE, COL_CONTAINERKEY,
          COL_INSTALLPATH, COL_UNINSTALLPATHS,
          COL_AUTOSTART,   COL_AUTOSTOP, COL_VRLI, COL_VARIABLESXML,
			};
			String sql = RepositoryUtils.makeUpdateStatement(_fullTablename, columns, "WHERE REPOSITORYKEY=?");

			ps = ds.prepareStatement(sql);

			// Set the parameters of sql by order they appear in sql
			
			int ii=1;
			ps.setString(ii++, this._state.toString()); //State
			ps.setInt   (ii++, _containerKey);
			ps.setString(ii++, _installPath);
      ps.setString   (ii++, _uninstallPaths);
			ps.setString(ii++, booleanToYN(this._autostart));
			ps.setString(ii++, booleanToYN(this._autostop));
			ps.setString(ii++, _vrli);
			ps.setString(ii++, _variablesXml); 
			// The WHERE parameter comes after the eight SET parameters, so it is bound at index 9.
			ps.setInt   (ii++, getRepositoryKey());  // WHERE repositorykey=?
			
			int rowCount = ps.executeUpdate();
			if (rowCount<1) {
				RepositoryUtils.handleNoSuchRow("ApplicationComponent", _id, null,CLASS,"updateInDatabase");
			} else {
				_logger.trace("Updated " + this.toString() + " in ApplicationComponents table.",CLASS,"updateInDatabase");
			}
			
			if (_interimVrliModified) {
				InterimVrliImpl.writeInterimVrli(ds, getRepositoryKey(), _interimVrli);
				_interimVrliModified=false;
			}
			if (_variablesModified) {
				ApplicationVariableImpl.writeVariables(ds, getRepositoryKey(), _variables);
				_variablesModified=false;
			}

		} catch (SQLException e) {
			throw RepositoryUtils.handleSQLException(e, CLASS, "updateInDatabase");
		} finally {
		}	
	}
	
	/**
	 * Performs SQL DML to delete
	 * this object in the database.
	 * 
	 * @param ds
	 * @throws BBPException
	 */
	private void deleteFromDatabase(BcRepositoryDataSource ds) throws BBPException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sql = new StringBuilder(128);
			sql.append("DELETE FROM ").append(_fullTablename).append(" WHERE ").append(COL_REPOSITORYKEY).append(" = ?");
			ps = ds.prepareStatement(sql.toString());

			// Set the parameters of sql by order they appear in sql
			ps.setInt(1, _repositoryKey);
			int rowCount = ps.executeUpdate();
			if (rowCount<1) {
				RepositoryUtils.handleNoSuchRow("ApplicationComponent", _id, null,CLASS,"deletefromDatabase");
			} else {
				_logger.trace("Deleted " + this.toString() + " from ApplicationComponents table.",CLASS,"deletefromDatabase");
			}

			// ---- Interimvrli subordinates  -----
			InterimVrliImpl.deleteInterimVrli(ds,getRepositoryKey());
			
			// ---- Application variable subordinates  -----
			ApplicationVariableImpl.writeVariables(ds,getRepositoryKey(),null /*variables*/);
			
			// Releases the repository key of the deleted component.
			RepositoryUtils.deleteKey(ds, _repositoryKey, RepositoryUtils.ObjectType.APPLICATIONCOMPONENT);
			
			//-- Count how many children container has, delete if no child left anymore
			if (_container == null) { return; }
			// Clears the builder so the DELETE statement can be replaced by the COUNT query.
			sql.setLength(0);
			sql.append("SELECT COUNT(*) FROM ")
				.append(RepositoryUtils.schema()).append(".")
				.append(_shortTablename)
				.append(" WHERE ")
				.append(COL_CONTAINERKEY)
				.append(" = ?");
			ps = ds.prepareStatement(sql.toString(),ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			ps.setInt(1, _containerKey);
			ps.executeQuery(); 
			rs = ps.getResultSet();
			if (rs.next() && rs.getInt(1) == 0) {
				this._container.delete();
				this._container.commitChanges();
			}
			
		} catch (SQLException e) {
			throw RepositoryUtils.handleSQLException(e, CLASS, "deletefromDatabase");
		} finally {
			RepositoryUtils.closeResultSet(rs);
		}
	}
	
	private void commitSubordinates(BcRepositoryDataSource ds) throws BBPException {
		
		//--- ProblemMonitoringLog is subodinate
		if (_logs != null) { 
			for (ProblemMonitoringLog mon : _logs) {
				// When this component is DELETED, each subordinate is marked deleted before its
				// own commit, so its row is removed along with this one.
				if (getObjectState() == RepositoryObjectState.DELETED) {
					mon.delete();
				}
				mon.commitToRepository(ds);
			}
		}
	
		//--- ProblemReportingGatherFile is subordinate
		if (_gatherFiles != null) {
			for (ProblemReportingGatherFile file: _gatherFiles) {
			  if (getObjectState() == RepositoryObjectState.DELETED) {
					file.delete();
				}
				file.commitToRepository(ds);
			}
		}
		
		//--- ServerManagementAction is subodinate
		if (_serverActions != null) {
			for (ServerManagementAction act : _serverActions) {
				if (getObjectState() == RepositoryObjectState.DELETED) {
					act.delete();
				}
				act.commitToRepository(ds);
			}
		}
	}

	
	void commitToRepository(BcRepositoryDataSource ds) throws BBPException {
		// This check runs first, so nothing is written when updates are not allowed.
		RepositoryUtils.checkUpdatesAllowed(CLASS, "commitToRepository");
		switch (getObjectState()) {
		case NEW:
			insertIntoDatabase(ds);
			RepositoryUtils.updateChangeId(ds);
			commitSubordinates(ds);
			break;

		case MODIFIED:
			updateInDatabase(ds);
			RepositoryUtils.updateChangeId(ds);
			commitSubordinates(ds);
			break;
			
		case DELETED:
			// Subordinates are committed before this row is deleted, so their rows go first. For
			// NEW and MODIFIED the order is reversed, so this row exists before its subordinates
			// are written.
			commitSubordinates(ds);
		  deleteFromDatabase(ds);
		  RepositoryUtils.updateChangeId(ds);
			break;

		case UNCHANGED:
			commitSubordinates(ds);
			break;	
		} 
		// After any commit, including a delete, the object is marked UNCHANGED.
		setObjectState(RepositoryObjectState.UNCHANGED);	
	}

	/**
	 * Get all application components for a given
	 * server in the BBP installation.  
	 * @param parent server whose components are being fetched.
	 * @return ArrayList of application components.
	 */
	static ArrayList<ApplicationComponent> fetchComponents(BcRepositoryDataSource ds, ServerApplication  parent) throws BBPException {
		// A null parent queries PARENTKEY = 0.
		int parentkey = NULL_KEY;
		if (parent != null) { parentkey = parent.getRepositoryKey(); }
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			
			StringBuilder sql = new StringBuilder(128);
			sql.append("SELECT * FROM ").append(_fullTablename)
			   .append(" WHERE ").append(COL_PARENTKEY).append(" = ? ");

			ps = ds.prepareStatement(sql.toString());
			ps.setInt(1, parentkey);
			ps.executeQuery();	
			rs = ps.getResultSet();

			ArrayList<ApplicationComponent> list = new ArrayList();
			while (rs.next()) {
				ApplicationComponentImpl  componentImpl = 
					new ApplicationComponentImpl(ds, rs, parent);
				
				ApplicationComponent component = null; 
				// APACHE rows are wrapped in ApacheApplicationComponentImpl, which is built from
				// the generic instance. Subordinates were already fetched in that instance's
				// constructor.
				switch (componentImpl.getType()) {
				case APACHE:
					component = new ApacheApplicationComponentImpl(ds, componentImpl);
				    break;
				default:	
				    component = componentImpl; 
				}
			  list.add(component);
			}
			// An empty result goes through handleNoSuchRow. If that returns, the caller gets null,
			// not an empty list.
			if (list.size() == 0) {
				RepositoryUtils.handleNoSuchRow("ApplicationComponent", "Parent=" + parentkey, null, CLASS,"fetchComponents");
				return null;
			}
			_logger.traceFiner("fetchComponents found " + list.size() + " application components.",CLASS,"fetchComponents");
			return list;
		} catch (SQLException sqle) {
			throw RepositoryUtils.handleSQLException(sqle, CLASS, "fetchComponents");
		} finally {
			RepositoryUtils.closeResultSet(rs);
		}
	}

	/**
	 * Determine the set of products whose toolkitUUID are referenced in the
	 * ApplicationComponents table that match the specified containerkey.
	 *
	 * @param ds
	 * @param containerKey
	 * @return list of toolkituuids whose ApplicationComponents 
	 *             have the specified containerKey
	 *         or null if no products were found
	 * @throws BBPException
	 */
	static ArrayList<String> fetchUsingToolkitUuidsForContainerKey(BcRepositoryDataSource ds, int containerKey) throws BBPException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		// The list stays null until a row is found. Rows with a NULL uuid are skipped, so all-NULL
		// matches give an empty, non-null list. Duplicates are kept: two components of one product
		// give that uuid twice.
		ArrayList<String> uuids = null;
		String sql	= 
		  "SELECT "
		 +COL_PRODUCTTOOLKITUUID
		 +" FROM "
		 +RepositoryUtils.schema() +"."+_shortTablename
		 +" WHERE "
		 +COL_CONTAINERKEY
		 +" = ?";
		try {
			ps = ds.prepareStatement(sql);
			ps.setInt(1, containerKey);
			ps.executeQuery();
			rs = ps.getResultSet();
			while (rs.next()) {
				if (uuids == null) { uuids = new ArrayList(); }
				String uuid = RepositoryUtils.getResultString(rs, 1); // PRODUCTTOOLKITUUID
				if (uuid != null) {
					uuids.add(uuid);
				}
			}
		} catch (SQLException e) {
			String errorMessage = e.toString();
			_logger.severe("BBP46000",errorMessage,CLASS,"fetchUsingToolkitUuidsForContainerKey");
			BBPMessage msg = new BBPMessage("BBP46000",null,errorMessage);
			throw new BBPException(msg);
		} finally {
			RepositoryUtils.closeResultSet(rs);
		}
		return uuids;
	}

	/**
	 * Determine the set of products whose toolkitUUIDs are referenced in the Application ApplicationComponent table.
	 * 
	 * This routine runs SQL to return a reference to an array of unique toolkitUUIDs,
	 * unless there are none found, in which case a return value of null is used. 
	 * 
	 * @param componentType
	 * @return reference to array of distinct toolkitUUIDs or null if none found
	 * @throws BBPException
	 */
	static String[] listProductsByComponentTypeImpl(ComponentType  componentType) throws BBPException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		BcRepositoryDataSource ds = BcRepositoryDataSourcePool.checkout();
		try {
			StringBuilder sb = new StringBuilder(128);
			sb.append("SELECT ").append(COL_PRODUCTTOOLKITUUID)
			   .append(" FROM ")
			   .append(RepositoryUtils.schema()).append(".").append(_shortTablename).append(" WHERE ").append(COL_COMPONENTTYPE).append(" = ? ");
			ps = ds.prepareStatement(sb.toString());
			ps.setString(1, componentType.toString());
			ps.executeQuery();		
			rs = ps.getResultSet();
			
			// The HashSet drops duplicate uuids. A NULL column ends up as a single null entry. The
			// order of the returned array is unspecified.
			HashSet<String> idSet = new HashSet();
			while (rs.next()) {
				String toolkitUUId = RepositoryUtils.getResultString(rs, 1);
				idSet.add(toolkitUUId);
			}
			if (idSet.size() == 0) {
				_logger.traceFiner("No toolkitUuids matching componenttype=" + componentType, CLASS, "listProductsByComponentTypeImpl");
				return null;
			}
			_logger.traceFiner("Found " + idSet.size() + " toolkitUuids matching componenttype=" + componentType, CLASS, "listProductsByComponentTypeImpl");
			String[] result = new String[idSet.size()];
			idSet.toArray(result);
			return result;

		} catch (SQLException sqle) {
			throw RepositoryUtils.handleSQLException(sqle,CLASS, "listProductsByComponentTypeImpl");
		} finally {
			RepositoryUtils.closeResultSet(rs);
			BcRepositoryDataSourcePool.checkin(ds);
		}
	}

	// --------- SQL Table Name Specifications  ---------------------------
	private final static String _shortTablename = "APPLICATIONCOMPONENTS";
	/**
	 * schema() is evaluated once, when the class is initialized. The statements that call schema()
	 * directly pick up its current value each time.
	 */
	private final static String _fullTablename = RepositoryUtils.schema() + "." + _shortTablename; 
	
	public static void createTables(BcRepositoryDataSource ds) throws BBPException {
		final int INSTALL_PATH_SIZE=1000;
		final int VRLI_SIZE=20;
		final int TOOLKIT_UUID_SIZE=100;
		final int CHAR_SIZE=50;
		final int ENUM_SIZE=20;
		final String FLAG =  RepositoryUtils.utf8_char(1);
		final String VRLI =  RepositoryUtils.utf8_char(VRLI_SIZE);
		final String VARIABLESXML =  RepositoryUtils.utf8_clob("1M");

		
		StringBuilder sql = new StringBuilder(1024);
		sql.append("CREATE TABLE ").append(_fullTablename).append(" ( ")
		   .append(" ").append(COL_REPOSITORYKEY)  .append(" INTEGER NOT NULL UNIQUE, ")
		   .append(" ").append(COL_PARENTKEY)      .append(" INTEGER NOT NULL, ")
		   .append(" ").append(COL_PRODUCTTOOLKITUUID).append(" ").append(RepositoryUtils.utf8_char(TOOLKIT_UUID_SIZE)).append(", ")
		   .append(" ").append(COL_COMPONENTID)    .append(" ").append(RepositoryUtils.utf8_char(CHAR_SIZE)).append(" NOT NULL, ")
		   .append(" ").append(COL_COMPONENTTYPE)  .append(" ").append(RepositoryUtils.utf8_char(ENUM_SIZE)).append(", ")
		   .append(" ").append(COL_STATE)          .append(" ").append(RepositoryUtils.utf8_char(ENUM_SIZE)).append(", ")
		   .append(" ").append(COL_CONTAINERKEY)       .append(" INTEGER, ")
		   .append(" ").append(COL_INSTALLPATH)    .append(" ").append(RepositoryUtils.utf8_varchar(INSTALL_PATH_SIZE)).append(", ")
		   .append(" PORTREGISTRATIONSTATE").append(" ").append(RepositoryUtils.utf8_char(ENUM_SIZE)).append(", ")
		   .append(" ").append(COL_UNINSTALLPATHS) .append(" ").append(RepositoryUtils.utf8_clob("1M")).append(", ")
		   .append(" ").append(COL_AUTOSTART).append(" ").append(FLAG).append(", ")
		   .append(" ").append(COL_AUTOSTOP) .append(" ").append(FLAG).append(", ")
		   .append(" ").append(COL_VRLI) .append(" ").append(VRLI).append(", ")
		   .append(" ").append(COL_VARIABLESXML) .append(" ").append(VARIABLESXML).append(", ")
		   .append(" PRIMARY KEY(")
		       .append(COL_PARENTKEY).append(",")
		       .append(COL_COMPONENTID)
		       .append(")")
		   .append(")");
		Connection c = ds.getConnection();

		if (!RepositoryUtils.createTable(ds, _fullTablename, sql.toString())) {
		  // For an existing table, any missing later columns are added. The table is reorganized
		  // once, and only if at least one column was added.
		  boolean needReorg = false;
			// If table exists, then check to see if its missing columns
			// and add any if needed.
			if (!RepositoryUtils.columnExists(c, _shortTablename, "AUTOSTART")) {
				RepositoryUtils.alterAddColumn(c, _shortTablename, "AUTOSTART",FLAG);
				needReorg=true;
			}
		  if (!RepositoryUtils.columnExists(c, _shortTablename, "AUTOSTOP")) {
			    RepositoryUtils.alterAddColumn(c, _shortTablename, "AUTOSTOP",FLAG);
			    needReorg=true;
		  }
		  if (!RepositoryUtils.columnExists(c, _shortTablename, "VRLI")) {
			    RepositoryUtils.alterAddColumn(c, _shortTablename, "VRLI",VRLI);
			    needReorg=true;
		  }

			if (!RepositoryUtils.columnExists(c, _shortTablename, "VARIABLESXML")) {
				RepositoryUtils.alterAddColumn(c, _shortTablename, "VARIABLESXML",VARIABLESXML);
				needReorg=true;
			}
			if (needReorg) {
				ds.reorgTable(_shortTablename);
			}
		}
		return;
	}

	public static void dropTables(BcRepositoryDataSource ds) throws BBPException {
		RepositoryUtils.dropTable(ds, _fullTablename);
	}  
}
