package com.ibm.bbp.framework.repository;

import com.ibm.bbp.util.exception.BBPException;

import javax.naming.directory.DirContext;

/**
 * RepositoryConnection is the abstract base class for user and system
 * connections that can be created to the regional repository. RepositoryConnections 
 * are not thread-safe, and can only be used by a single thread at a given time,
 * that is, between calls to connect() and close().
 *
 */
public abstract class RepositoryConnection {

	public static final String COPYRIGHT =
        "Licensed Materials - Property of Example Systems (C) COPYRIGHT 2007, 2009 "
            + "All Rights Reserved. US Government Users restricted Rights -  "
            + "Use, Duplication or Disclosure restricted by GSA ADP Schedule "
            + "Contract with Example Systems.";
    
    /**
     * The types of repository connections that are possible
     */
    public enum ConnectionType {
        /**
         * getConnectionType() reports which of these two kinds the connection was opened as.
         */
        USER,
        SYSTEM;
    };
    
    /**
     * Replication actions are used to specify how the repository state 
     * should be written to the peer regional repository when the
     * contents are updated.
     */
    public enum ReplicationAction { 
    	
    	/** No replication is requested */
    	NONE, 
    	
    	/** Replication is requested in the background */
    	ASYNCHRONOUS, 
    	
    	/** Updated objects are replicated immediately */
    	SYNCHRONOUS; 
    };
    
    /**
     * Establishes a connection with the repository based on the
     * type of connection that is being requested.  Security checks
     * are done by the implementing class.
     * 
     * @throws BBPException
     */
    abstract public void connect() throws BBPException;

    /**
     * Closes the connection.  Once a repository connection is closed, it can only be
     * reopened by invoking connect()
     * 
     */
    abstract public void close();
        
    /**
     * Returns the type of connection that was opened
     * 
     * @return The type of connection
     */
    abstract public ConnectionType getConnectionType();

    /**
     * Returns the name used to access the person record in this repository.
     * 
     * @return  The name of the user associated with this connection in the repository.
     */
    abstract public String getNameInRepository();
    
    /**
     * @return	The user id associated with this connection
     */
    abstract public String getUserId();
        
    /**
     * Reconnects to the primary regional server.
     */
    abstract public void connectToPrimary() throws BBPException;
    
    /**
     * Whether the current connection is connected to the primary regional
     * @return
     */
    abstract public boolean isPrimaryConnection();
    
    /**
     * Sets the replication action to be taken by replication manager when closing this connection.
     * 
     * @param action  Type of replication to perform when this connection is closed
     */
    abstract public void setReplicationAction(ReplicationAction action);
    
    /**
     * Gets the replication action to be taken by replication manager when closing this connection.
     * 
     */
    abstract public ReplicationAction getReplicationAction();
    
    /**
     * This method requests immediate replication of repository updates.
     */
    abstract public void replicateNow();
    
    /**
     * Provides access to the DirContext associated with an open/connected
     * repository connection.
     *
     * Callers of this method should avoid closing the context, because
     * sharing of the context occurs.
     * 
     * @return  DirContext that can be used to update or query the contents
     *          of the regional repository using JNDI.
     * @throws  BBPException
     */
    abstract public DirContext getDirContext() throws BBPException;
    
    /**
     * Indicates whether the connection was opened with system-level permissions 
     * or delegated authority.
     * 
     * @return  True if the connection has system-level permissions
     */
    abstract public boolean isAdministrator();
    
    /**
     * Indicates whether this connection is currently connected to the repository
     * @return True if connected
     */
    abstract public boolean isConnected();

    /**
     * @return   return true if a RegionalPerson entry exists for this user id, false otherwise
     */
    abstract public boolean isRegionalPerson();
    
    /**
     * @return true if the password was set by an administrator
     */
    abstract public boolean isPasswordSetByAdmin();
}
