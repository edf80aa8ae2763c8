/*
 * Represents one session against the Domino directory, held as a JNDI DirContext that is opened
 * lazily. A USER connection, built from a user id and password, resolves the id to a distinguished
 * name and binds with it; a SYSTEM connection uses DominoRepository's own cube context. connect()
 * opens a context only when none is held, getDirContext and the property getters call it, and
 * close() first runs any pending replication and then drops the context so a later connect()
 * reopens it. connectToPrimary can force a reconnect to the region's primary server.
 */
package com.ibm.bbp.framework.repository.domino;

import com.ibm.bbp.framework.repository.RepositoryConnection;
import com.ibm.bbp.framework.repository.RepositoryFactory;
import com.ibm.bbp.net.NetExternals;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

public class DominoConnection extends RepositoryConnection{
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM (C) COPYRIGHT 2007, " + 
	"2009 All Rights Reserved. US Government Users restricted Rights - " + 
	" Use, Duplication or Disclosure restricted by GSA ADP Schedule " + 
	"Contract with IBM Corp.";
	
////////////////////////////////////////////////////////////////////////////////
//	Private definitions and instance variables
////////////////////////////////////////////////////////////////////////////////
	
	public final static String CLAS = DominoConnection.class.getCanonicalName(); 
	
	/**
	 * Optional server; when null, DominoRepository picks the server, given _connectToPrimary.
	 */
	private String _host = null;
	private String _userId = null;
	/**
	 * Distinguished name used for the bind and attribute reads; kept across close() so a reconnect
	 * skips the id lookup.
	 */
	private String _nameInRepository = null;
	private boolean _isAdministrator = false;
	private boolean _isRegionalPerson = false;
	private boolean _isPasswordSetByAdmin = false;
	private DirContext _ctx = null;
	private Password _password = null;
	private ConnectionType _connectionType;
	/**
	 * Set before the first lookup in getUserProperties, so the properties are fetched at most once
	 * per object, even if that attempt fails.
	 */
	private boolean _gotProperties = false;
	private boolean _connectToPrimary = false; // true if connection needs to be to primary (not helper)
	private boolean _isConnectedToPrimary = false;// true if actually connected to primary
	/**
	 * Pending replication, performed and reset to NONE by replicateNow, which close() calls.
	 */
	private ReplicationAction _replicationAction = ReplicationAction.NONE;
	private boolean _bypassSetupCheck = false;
	private static final String ROOT_DSE = "";
	private static final String[] EMPTY_ATTR_LIST = new String[0];
	private BBPLogger _logger = null;
////////////////////////////////////////////////////////////////////////////////
//	Public methods
////////////////////////////////////////////////////////////////////////////////
	
	public DominoConnection(String userId, Password password)
			throws BBPException {
		
		_logger = BBPLoggerFactory.getLogger("com.ibm.bbp.framework.repository");
		_connectionType = ConnectionType.USER;
		
		this.init(userId, password);
	}
	
	public DominoConnection(String host, String userId, Password password)
		throws BBPException {
		_logger = BBPLoggerFactory.getLogger("com.ibm.bbp.framework.repository");
		_connectionType = ConnectionType.USER;
		_host = host;
		this.init(userId, password);
	}
	
	/**
	 * Only SYSTEM is accepted here; USER needs a password and must use the other constructors, and
	 * any other type is rejected too. Nothing connects until connect().
	 */
	public DominoConnection(RepositoryConnection.ConnectionType type, String userId) 
			throws BBPException{
		_logger = BBPLoggerFactory.getLogger("com.ibm.bbp.framework.repository");
		_connectionType = type;
		switch (type) {
		case USER:
			throw new IllegalArgumentException("connectionType=USER is not allowed.");
		case SYSTEM:
			_userId = userId;
			_logger.trace("Initialized SYSTEM repository connection for " +
					_userId, CLAS, "DominoConnection(ConnectionType)");
			break;
		default:
			throw new IllegalArgumentException("Unexpected connectionType: " + type);
		}
	}
	
	public DominoConnection(String host, RepositoryConnection.ConnectionType type, String userId)
	throws BBPException{
		_logger = BBPLoggerFactory.getLogger("com.ibm.bbp.framework.repository");
		_connectionType = type;
		_host = host;
		switch (type){
		case USER:
			throw new IllegalArgumentException("connectionType=USER is not allowed.");
		case SYSTEM:
			_userId = userId;
			_logger.trace("Initialized SYSTEM repository connection for " +
		_userId,CLAS,"DominoConnection(ConnectionType)");
		break;
		default:
			throw new IllegalArgumentException("Unexpected connectionType: " + type);
		}
	}
	
	public ConnectionType getConnectionType() {
		return _connectionType;
	}
	
	// Skips the repository configuration check in connect().
	public void bypassSetupCheck() {
		_bypassSetupCheck = true;
	}
	
	public void setNameInRepository(String nameInRepository){
		_nameInRepository = nameInRepository;
	}
	
	public String getNameInRepository() {
		return _nameInRepository;
	}
	
	public String getUserId() {
		return _userId;
	}
	
	/*
	 * Return 'true' if this connection has administrator-level
	 * authority.
	 */
	public boolean isAdministrator() {
		this.getUserProperties();
		return _isAdministrator;
	}
	
	/**
	 * Unlike the other property getters this does not connect, so it is false until connect() has
	 * succeeded.
	 */
	public boolean isRegionalPerson() {
		return _isRegionalPerson;
	}
	
	public boolean isPasswordSetByAdmin() {
		this.getUserProperties();		
		return _isPasswordSetByAdmin;
	}
	
	/**
	 * An id containing '=' is taken as a distinguished name; any other id must pass
	 * LdapUtils.isSafeFilterValue before it is stored. Clearing _nameInRepository makes the first
	 * connect resolve the id anew.
	 */
	private void init(String userId, Password password) throws BBPException {		
		// Must be logged in with a user id and password
		if ( LdapUtils.isEmpty(userId) ){
			_logger.severe("BBP45799", "UserId parameter is null or empty.",
					CLAS, "init");
			BBPMessage bm = new BBPMessage("BBP45799", null, "UserId parameter is null or empty.");
			throw new BBPException(bm);
		}

		// If the userId is not a DN and it looks bogus, reject it.
		if (userId.indexOf('=') == -1 && ! LdapUtils.isSafeFilterValue(userId)) {
			_logger.severe("BBP45701", userId, CLAS, "init");
			BBPMessage bm = new BBPMessage("BBP45701", null, userId);
			throw new BBPException(bm);
		}

		if ( password == null || password.isBlank() ) {
			_logger.severe("BBP45799", "Password parameter is null or empty.",
					CLAS, "init");
			BBPMessage bm = new BBPMessage("BBP45799", null, "Password parameter is null or empty.");
			throw new BBPException(bm);
		}
		_userId = userId;
		_password = password;
		_nameInRepository = null;
	}
	
	/**
	 * Replication runs before the context is closed, and close errors are ignored so the state
	 * below is still reset; _gotProperties is not reset, so user properties are not reread after
	 * reconnecting.
	 */
	public void close() {
		this.replicateNow();
		try {
			if (_ctx != null) {
				_ctx.close();
			}
		} catch (Exception e) {
			// ignore exceptions
		}
		_ctx = null;
		_isConnectedToPrimary = false;
	}
	
	// make sure the connection is closed on gc
	protected void finalize(){
		this.close();
	}
	
	private void doUserConnect() throws BBPException{
		DirContext tmpCtx = null;

		try {
			// The lookup below happens only when the id is not a DN and no name was set earlier by
			// setNameInRepository or a previous connect.
			if (_userId.indexOf('=') != -1) {
				_nameInRepository = _userId;
			}
			if (_nameInRepository == null) {
				// A temporary SYSTEM context searches the directory for the id's DN; the finally
				// block closes it whether or not the lookup succeeds.
				tmpCtx = DominoRepository.getNewCubeCtx(_host);
				try {
					_nameInRepository = DominoPersonRepository.getDnForUserId(
							tmpCtx, _userId);
				} catch (BBPException e) {
					_logger.severe("ERROR from getDnForUserId: " + e.toString(), CLAS, "doUserConnect");
					throw e;
				}
				if (_nameInRepository == null) {
					_logger.severe("BBP45702: Userid '" + _userId + "' not found in directory.",CLAS, "doUserConnect");
					BBPMessage bm = new BBPMessage("BBP45702",null,_userId);
					throw new BBPException(bm);
				}
			}
	
			_logger.trace("mapped _userId to " + _nameInRepository, CLAS, "doUserConnect");
			
			// With a host the bind goes to that server; otherwise _connectToPrimary tells
			// DominoRepository whether the primary is required.
			if (_host != null){
				_ctx = DominoRepository.getNewDirCtx(_host,_nameInRepository, _password);
			}
			else{
				_ctx = DominoRepository.getNewDirCtx(_nameInRepository, _password, _connectToPrimary);
			}
			_isRegionalPerson = true;
		}finally{
			LdapUtils.closeAndReturnNull(tmpCtx);
		}
	}
	
	private void doSystemConnect() throws BBPException {
		try {
			if (_host != null){
				_ctx = DominoRepository.getNewCubeCtx(_host);
			}
			else{
				_ctx = DominoRepository.getNewCubeCtx(_connectToPrimary);
			}
			_isRegionalPerson = true;

			// Record the principal name of the SYSTEM context.
			try {
				// The bind principal of the SYSTEM context becomes the name in repository; failure
				// to read it is only logged, leaving the previous value.
				_nameInRepository = (String) 
				_ctx.getEnvironment().get(Context.SECURITY_PRINCIPAL);
			}
			catch (Exception e) {
				_logger.severe("BBP45799", "Exception from DirContext.getEnvironment(). " + e.toString(),
						CLAS, "doSystemConnect");
			}
		}finally{
			 // Runs even when getNewCubeCtx throws, so a failed attempt logs a warning before the
			 // exception propagates.
			 if (_ctx == null) {
				 _logger.warning("Failed to start SYSTEM repository connection for " + _userId, CLAS, "doSystemConnect");
			 }
			 else {
				 _logger.trace("Successfully started SYSTEM repository connection for " + _userId, CLAS, "doSystemConnect");
			 }
		}
	}
	
	public void connect() throws BBPException {
		if (_ctx != null) {
			return; // already connected
		}
		_logger.trace("Starting connection for _userId=" + _userId, CLAS, "connect");
			// The configuration check is skipped after bypassSetupCheck(); otherwise an
			// unconfigured repository fails with BBP45706 before any bind.
			if (! (_bypassSetupCheck || DominoRepository.isRepositoryConfigured()) ) {
				BBPMessage bm = new BBPMessage("BBP45706");				
				_logger.warning(bm, CLAS, "connect");
				throw new BBPException(bm);
			}

		switch (_connectionType) {
			case USER:
				this.doUserConnect();
				break;
			case SYSTEM:
				this.doSystemConnect();
				break;
		}
		
		// Recomputed for every new context, so connectToPrimary can tell whether the current
		// context already reaches the primary.
		_isConnectedToPrimary  = DominoRepository.isPrimaryDirContext(_ctx);	
	}
	
	private void getUserProperties() {
		if (_gotProperties) {
			return; // only do this once
		}
		// Marked done before connecting: if connect fails, both flags stay false and no retry
		// happens.
		_gotProperties = true;
		try {
			this.connect();
		} catch (Exception e) {
			_logger.severe("ERROR: connect() threw exception: " + e, CLAS, "getUserProperties");
			return;
		}

		// SYSTEM connections are treated as administrators without reading the directory.
		if (_connectionType == ConnectionType.SYSTEM ) {
			_isAdministrator = true;
			_isPasswordSetByAdmin = false;
			_gotProperties = true;// only do this once
			return;
		}
		
		Attribute attr = null;
		Attributes attrs = null;
		String[] userAttrs = {"ibm-bbpPwdSetByAdmin"};
		try {
			attrs = _ctx.getAttributes(_nameInRepository, userAttrs);
		} catch (Exception e) {
			_logger.severe("ERROR: Got unexpected exception:  " + e, CLAS, "getUserProperties");
			return;
		}
		if (attrs == null) {
			_logger.trace("ERROR: Person does not exist: " + _nameInRepository, CLAS, "getUserProperties");
			return;
		}
		
		// Get the isPasswordSetByAdmin attribute.
		attr = attrs.get("ibm-bbpPwdSetByAdmin");
		try {
			_isPasswordSetByAdmin = false;
			// Only a first value equal to "true", ignoring case, sets the flag; a missing
			// attribute leaves it false.
			if (attr != null && ((String) attr.get(0)).equalsIgnoreCase("true")) {
				_isPasswordSetByAdmin = true;
			}
		} catch (NamingException e) {
			_logger.severe("ERROR: exception from attr.get(): " + e, CLAS, "getUserProperties");
		}

		try {
			// Reset first so that a failed check leaves the user a non-administrator.
			_isAdministrator = false;
			_isAdministrator = DominoPersonRepository.isDnAnAdministrator(_nameInRepository, _ctx);
		} catch (BBPException e) {
			_logger.severe("ERROR: exception from isDnAnAdministrator: "  + e, CLAS, "getUserProperties");
		}		
	}

	public DirContext getDirContext() throws BBPException {
		this.connect();
		return _ctx;
	}
	
	public boolean isConnected() {
		if (_ctx == null) {
			_logger.trace("Not currently connected, returning false.", CLAS, "isConnected");			
			return false;
		}
		// Probe the root DSE to test whether the connection is still alive.
		try {
			// Reads the root DSE with an empty attribute list as a cheap liveness probe.
			_ctx.getAttributes(ROOT_DSE, EMPTY_ATTR_LIST);
			return true;
		}
		catch (CommunicationException e) {
			_logger.trace("Server apparently dropped an idle connection, returning false. " + e.toString(), CLAS, "isConnected");
			this.close();
			return false;
		}
		catch (Throwable e) {
			String code = "BBP45798";
			String detail = e.toString();
			BBPMessage bm = new BBPMessage(code, null, detail);
			_logger.severe(bm, CLAS, "isConnected", e);
			_logger.trace("isConnected returning false due to previous exception.", CLAS, "isConnected");
			this.close();
			return false;
		}
	}
	
	public boolean isPrimaryConnection() {
		return _isConnectedToPrimary;
	}

	
	public ReplicationAction getReplicationAction() {
		return _replicationAction;
	}


	public void setReplicationAction(ReplicationAction replicationAction) {
		_replicationAction = replicationAction;
	}
	
	public void replicateNow() {
		switch (_replicationAction) {
		case ASYNCHRONOUS:
			RepositoryFactory.replicateAsynchronous();
			break;
		case SYNCHRONOUS:
			RepositoryFactory.replicateSynchronous();
			break;
		}
		// Reset afterward so the same request is not performed again by a later call or by
		// close().
		_replicationAction = ReplicationAction.NONE;
	}


	/*
	 * This method requests that the connection be to the primary.
	 * 
	 * This method may not be invoked when a host was specified on
	 * the constructor.
	 */
	public void connectToPrimary() 
			throws BBPException {		
		// With a fixed host the connection cannot be redirected to the primary, so the request is
		// refused.
		if (_host !=null){
			throw new IllegalStateException("connectToPrimary not allwed when host has been specified.");
		}
		_connectToPrimary = true;
		
		// If not already connected to primary, ask whether this node is the
		// primary for its region.
		boolean primary = _isConnectedToPrimary;		
		// Already being on the primary needs no check; otherwise NetExternals decides whether this
		// node is the primary for its region.
		if (!_isConnectedToPrimary) {
			primary = NetExternals.isPrimaryForRegion();
		}
		
		if (!primary) {
			// Not primary: the current context is dropped so the connect() below reopens it with
			// _connectToPrimary set. If primary, the flag simply reflects whether a context is
			// open.
			this.close();
		} else {
			_isConnectedToPrimary = _ctx != null;
		}
		
		// Connect if there is no current connection.
		this.connect();
	}	
}
