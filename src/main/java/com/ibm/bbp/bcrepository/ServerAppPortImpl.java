package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

class ServerAppPortImpl extends ServerAppPort {
    
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. (C) COPYRIGHT 2007, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    
    private static final String CLASS =
    ServerAppPortImpl.class.getCanonicalName();
    private static BBPLogger _logger = RepositoryUtils.getLogger();
    
    /**
     * The order of these columns is the contract for the ResultSet constructor, which reads them
     * by position 1 to 8. Reorder both together, or fields will be filled from the wrong columns.
     */
    private static final String ALL_COLUMNS =
        "REPOSITORYKEY, OWNERKEY, " +
        "PORTNAME, INTERFACES, PORTRANGEFIRST, PORTRANGELAST, PROTOCOL, " +
        "PORTREGISTRATIONSTATE";
    
    // Keep the owner key internally, since its only used when we read
    // or write to the repository. Our container ServerApplication
    // contains that information.
    
    private int _ownerKey = 0;
    
    // Most of our work is done through our base class. Here we just
    // set thing up.
    
    protected ServerAppPortImpl(int repositoryKey, String portName) {
        // The object state is not set here; createImpl marks new objects NEW.
        super(repositoryKey, portName);
    }
    
    /**
     * Expects rs already positioned on a row selected with ALL_COLUMNS, and does not move the
     * cursor. Hostnames are not set here; the finders copy them from the owner afterwards.
     */
    ServerAppPortImpl(ResultSet rs) throws BBPException {
        try {
            // Our columns are processed in order.
            setRepositoryKey(rs.getInt(1));
            // getInt returns 0 for a SQL NULL, so 0 stands for "no owner" throughout this class,
            // matching the default in createImpl.
            _ownerKey = rs.getInt(2);
            _portname = getResultString(rs, 3);
            _interfaces = rs.getInt(4);
            _portRangeFirst = rs.getInt(5);
            _portRangeLast = rs.getInt(6);
            // A NULL or unrecognized PROTOCOL or PORTREGISTRATIONSTATE value makes valueOf throw
            // an unchecked exception, which the SQLException handler below does not catch.
            _protocol = Protocol.valueOf(getResultString(rs, 7));
            _portRegistrationState =
                PortRegistrationState.valueOf(getResultString(rs, 8));
            
            _logger.traceFiner("Constructed ServerAppPort from ResultSet: "+
                toString(), CLASS, "ServerAppPort");
            
        } catch (SQLException ex) {
            throw RepositoryUtils.handleSQLException(ex, CLASS, "ServerAppPort");
        }
    }
    
    /*
     * 
     * @see java.lang.Object#toString()
     */
    
    public String toString() {
        // Used in the trace and log messages, so it names the key and the port.
        return "ServerAppPort("+_repositoryKey+":"+_portname+")";
    }
    
    /**
     * 
     * getResultString is used to fetch a column based on column order in
     * a result set row and clean up the string based on database weirdness.
     * 
     * @param rs the result set positioned on a row
     * @param order the column index
     * @return the trimmed column value, or null
     */
    
    private static String getResultString(ResultSet rs, int order)
    throws SQLException {
        
        String s = rs.getString(order);
        if (s != null) {
            // Values may come back padded to column width, strip it.
            s = s.trim();
        }
        
        return s;
    }
    
    /**
     * 
     * Create a new ServerAppPort. We'll add it to the repository proper,
     * at the first commitChanges.
     * 
     * @param owner An optional initial owner for the port.
     * @param portname The name of the port, required when creating.
     * @return the new port, marked NEW
     * @throws BBPException
     */
    
    static ServerAppPortImpl createImpl(ServerApplication owner, String portname)
    throws BBPException {
        
        // The data source is checked in within finally, so it goes back to the pool even if
        // getNextKey throws.
        BcRepositoryDataSource ds = BcRepositoryDataSourcePool.checkout();
        try {
            // The key is allocated now, but no row is written until the first commitChanges while
            // the state is NEW.
            int key = RepositoryUtils.getNextKey(ds,
                RepositoryUtils.ObjectType.SERVERAPPPORT);
            _logger.trace("Creating ServerAppPort for port="+portname,
                CLASS, "create");
            ServerAppPortImpl saa = new ServerAppPortImpl(key, portname);
            // Mark it new
            saa.setObjectState(RepositoryObjectState.NEW);
            // Now if we told it who its owner is,
            if (owner != null) {
                // link us to that owner
                saa._ownerKey = owner._repositoryKey;
            }
            _logger.trace("Created new ServerAppPort: "+saa.toString(),
                CLASS, "create");
            return saa;
        } finally {
            BcRepositoryDataSourcePool.checkin(ds);
        }
    }
    
    /**
     * 
     * Find a ServerAppPort by port name.
     * 
     * @param portname
     * @return the port, or null if none was found
     * @throws BBPException
     */
    
    static ServerAppPort findServerAppPortImpl(String portname)
    throws BBPException {
        
        // Setup just in case
        
        PreparedStatement psPortlu = null;
        
        // Use new pooled method.
        
        BcRepositoryDataSource ds = BcRepositoryDataSourcePool.checkout();
        try {
            
            // Find the ServerApp for the port, by name.
            
            psPortlu = ds.prepareStatement("SELECT "+
                ALL_COLUMNS + " FROM "+
                RepositoryUtils.schema() + ".SERVERAPPPORTS "+
                "WHERE PORTNAME = ?");
            psPortlu.setString(1, portname);
            psPortlu.executeQuery();
            
            // Initial just return first, if any with this name.
            ResultSet rs = psPortlu.getResultSet();
            // PORTNAME is UNIQUE in the table definition, so at most one row can match here.
            if (!rs.next()) {
                RepositoryUtils.handleNoSuchRow("ServerAppPort", portname,
                    null, CLASS, "findServerAppPortImpl");
                // If handleNoSuchRow returns instead of throwing, the caller gets null and must
                // check for it.
                return null;
            }
            
            // Create our impl
            ServerAppPortImpl saa = new ServerAppPortImpl(rs);
            
            // And pull back owner's hostnames from it, as virtual properties
            // of the port,
            ServerApplication owner =
                ServerApplicationImpl.fetchSingleApplicationImpl(ds,
                    saa._ownerKey);
            if (owner != null) {
                saa._localHostname = owner.getLocalHostname();
                saa._privateHostname = owner.getPrivateHostname();
                saa._publicHostname = owner.getPublicHostname();
            } else if (saa._ownerKey != 0) {
                _logger.warning("Owner ServerApplication not found in "+
                    "repository for ServerAppPort "+saa._portname,
                    CLASS, "findServerAppPortImpl");
            }
            
            // And send it.
            return saa;
            
        } catch (SQLException ex) {
            throw RepositoryUtils.handleSQLException(ex, CLASS,
            "findServerAppPortImpl");
        } finally {
            BcRepositoryDataSourcePool.checkin(ds);
        }
    }
    
    /**
     * 
     * Find a ServerAppPort by port and protocol. Based on an incoming
     * connection. This is a secondary lookup method.
     * 
     * @param port
     * @param protocol
     * @return the port, or null if none was found
     * @throws BBPException
     */
    
    static ServerAppPort findServerAppPortImpl(int port, Protocol protocol)
    throws BBPException {
        
        // Setup just in case
        
        PreparedStatement psPortlu = null;
        
        // Use new pooled method.
        
        BcRepositoryDataSource ds = BcRepositoryDataSourcePool.checkout();
        try {
            
            // Find the ServerApp for the port, by port range and protocol.
            
            psPortlu = ds.prepareStatement("SELECT "+
                ALL_COLUMNS +" FROM "+
                RepositoryUtils.schema() + ".SERVERAPPPORTS "+
                "WHERE"+
                " PORTRANGEFIRST <= ? AND PORTRANGELAST >= ?"+
                " AND PROTOCOL = ?");
            // The same port is bound to both ends so the range test is inclusive: for range 8000
            // to 8010, ports 8000, 8005 and 8010 all match.
            psPortlu.setInt(1, port);
            psPortlu.setInt(2, port);
            psPortlu.setString(3, protocol.toString());
            psPortlu.executeQuery();

            // Initial just return first port, if any, with this port
            // and protocol.

            ResultSet rs = psPortlu.getResultSet();
            // There is no ORDER BY, so when ranges overlap for one protocol, the row returned is
            // whichever the database yields first.
            if (!rs.next()) {
                RepositoryUtils.handleNoSuchRow("ServerAppPort", 
                    port + "/" + protocol, null, CLASS, "findServerAppPortImpl");
                return null;
            }

            // Create our impl

            ServerAppPortImpl saa = new ServerAppPortImpl(rs);

            // And pull back owner's hostnames from it, as virtual properties
            // of the port,
            ServerApplication owner =
                ServerApplicationImpl.fetchSingleApplicationImpl(ds,
                    saa._ownerKey);
            if (owner != null) {
                saa._localHostname = owner.getLocalHostname();
                saa._privateHostname = owner.getPrivateHostname();
                saa._publicHostname = owner.getPublicHostname();
            } else if (saa._ownerKey != 0) {
                _logger.warning("Owner ServerApplication not found in "+
                    "repository for ServerAppPort "+ saa._portname,
                    CLASS, "findServerAppPortImpl");
            }

            // And send it.
            return saa;

        } catch (SQLException ex) {
            throw RepositoryUtils.handleSQLException(ex, CLASS,
            "findServerAppPortImpl");
        } finally {
            BcRepositoryDataSourcePool.checkin(ds);
        }
    }
    /**
     * List every ServerAppPort in the repository, or null if there are none.
     * 
     */
    public static ServerAppPort[] listPortsImpl()
    throws BBPException {
        
        // Setup just in case
        
        PreparedStatement psPortlu = null;
        
        // Use new pooled method.
        
        BcRepositoryDataSource ds = BcRepositoryDataSourcePool.checkout();
        // Owners are loaded once up front so the loop below does a map lookup per port instead of
        // a query per port.
        try {
            
            // Obtain an in-memory list of every owner
            
            HashMap /* Integer, ServerApplication */ owners =
                ServerApplicationImpl.fetchApplicationsOnlyImpl(ds);
            
            // Find all the ServerApps port entries
            
            psPortlu = ds.prepareStatement("SELECT "+
                ALL_COLUMNS + " FROM "+
                RepositoryUtils.schema() + ".SERVERAPPPORTS");
            psPortlu.executeQuery();
            
            // Initially just return all ports as an array
            ResultSet rs = psPortlu.getResultSet();
            
            // Make a list to which we add them.
            ArrayList portlist = new ArrayList();
            
            while (rs.next()) {
                // Create our impl
                ServerAppPortImpl saa = new ServerAppPortImpl(rs);
                
                // And pull back owner's hostnames from it, as virtual 
                // properties,
                ServerApplication owner = null;
                if (owners != null) {
                    // The int key is autoboxed to Integer, so this lookup only matches if the map
                    // is keyed by Integer.
                    owner = (ServerApplication) owners.get(saa._ownerKey);
                }
                if (owner != null) {
                    saa._localHostname = owner.getLocalHostname();
                    saa._privateHostname = owner.getPrivateHostname();
                    saa._publicHostname = owner.getPublicHostname();
                } else if (saa._ownerKey != 0) {
                    _logger.warning("Owner ServerApplication not found in "+
                        "repository for ServerAppPort "+saa._portname,
                        CLASS, "listPortsImpl");
                }
                
                // Add to our return list
                portlist.add(saa);
            }
            // We can clear this to reclaim memory.
            if (owners != null) {
                owners.clear();
            }
            
            // Now we need to make it a proper array to return it
            // through the abstraction layer. An empty list gives null.
            if (portlist.size() == 0) {
                RepositoryUtils.handleNoSuchRow("ServerAppPort",
                    "*ANY*", null, CLASS, "listPortsImpl");
                // Callers get null rather than an empty array when the table has no rows.
                return null;
            }
            _logger.traceFiner("listPorts found "+portlist.size()+
                " ports.", CLASS, "listPortsImpl");
            return (ServerAppPort[]) portlist.toArray(
                new ServerAppPort[portlist.size()]);
            
        } catch (SQLException ex) {
            throw RepositoryUtils.handleSQLException(ex, CLASS,
            "listPortsImpl");
        } finally {
            BcRepositoryDataSourcePool.checkin(ds);
        }
    }
    
    /**
     * 
     * This method deletes all entries from the serverAppPorts table that
     * are owned by a given serverApplication, using the caller's open
     * data source.
     * 
     * @param ds
     * @param app
     * @throws BBPException
     */
    static void deletePortsForApplication(BcRepositoryDataSource ds,
        ServerApplication app) throws BBPException {
        
        // Setup our db access
        
        PreparedStatement psDelete = null;
        
        try {
            // app must not be null. The data source belongs to the caller, who checks it out and
            // in.
            int appKey = app._repositoryKey;
            
            // Collect the keys of the owned ports so they can be returned.
            PreparedStatement psKeys = ds.prepareStatement("SELECT REPOSITORYKEY FROM "+
                RepositoryUtils.schema() + ".SERVERAPPPORTS " +
                "WHERE OWNERKEY = ?");
            psKeys.setInt(1, appKey);
            ResultSet rsKeys = psKeys.executeQuery();
            ArrayList portKeys = new ArrayList();
            while (rsKeys.next()) {
                portKeys.add(rsKeys.getInt(1));
            }
            
            psDelete = ds.prepareStatement("DELETE FROM "+
                RepositoryUtils.schema() + ".SERVERAPPPORTS " +
                "WHERE OWNERKEY = ?");
            psDelete.setInt(1, appKey);
            
            // Use the return value to tell if we found anything.
            
            int rows = psDelete.executeUpdate();
            if (rows < 1) {
                // Found none
                RepositoryUtils.handleNoSuchRow("ServerAppPort",
                    "appkey="+appKey, null, CLASS,
                    "deletePortsForApplicationImpl");
            } else {
                // Found some.
                _logger.trace("Deleted "+rows+" entries from ServerAppPorts table.",
                    CLASS, "deletePortsForApplicationImpl");
            }
            
            // We also need to return the keys to the pool.
            
            for (int i = 0; i < portKeys.size(); i++) {
                RepositoryUtils.deleteKey(ds, ((Integer) portKeys.get(i)).intValue(),
                    RepositoryUtils.ObjectType.SERVERAPPPORT);
            }
            
        } catch (SQLException ex) {
            throw RepositoryUtils.handleSQLException(ex, CLASS,
            "deletePortsForApplicationImpl");
        }
    }
    
    /**
     * 
     * Commit our changes to the repository. Entries from the
     * ServerAppPortCache cannot be committed.
     * 
     */
    public void commitChanges() throws BBPException {
        
        // This check runs before any data source is checked out, and the IllegalStateException is
        // unchecked, so callers see it without a BBPException.
        if (_ignoreChanges) {
            _logger.severe("Cannot change or commit entry from "+
                "ServerAppPortCache.", CLASS, "commitChanges");
            throw new IllegalStateException(
                "Cannot commit changes from ServerAppPortCache entry.");
        }
        
        BcRepositoryDataSource ds = BcRepositoryDataSourcePool.checkout();
        
        try {
            commitToRepository(ds);
        } finally {
            BcRepositoryDataSourcePool.checkin(ds);
        }
    }
    
    void commitToRepository(BcRepositoryDataSource ds)
    throws BBPException {
        
        // This runs before the switch, so even an UNCHANGED object must pass the update check.
        RepositoryUtils.checkUpdatesAllowed(CLASS, "commitToRepository");
        
        switch (getObjectState()) {
        case NEW:
            
            // Add to database as is.
            
            insertIntoDatabase(ds);
            // The change id is bumped only after a write actually happened; UNCHANGED skips it.
            RepositoryUtils.updateChangeId(ds);
            
            break;
            
        case MODIFIED:
            
            // Update database as is.
            
            updateInDatabase(ds);
            RepositoryUtils.updateChangeId(ds);
            
            break;
            
        case DELETED:
            
            // Remove from database as is.
            deleteFromDatabase(ds);
            RepositoryUtils.updateChangeId(ds);
            
            break;
            
        case UNCHANGED:
        default:
            // Nothing to commit
            ;
        }
        
        // This is reached only if no exception was thrown, so a failed commit keeps its state and
        // can be retried. After a successful commit, including a delete, a second commit does
        // nothing.
        setObjectState(RepositoryObjectState.UNCHANGED);
        
    }
    
    private void insertIntoDatabase(BcRepositoryDataSource ds)
    throws BBPException {
        
        PreparedStatement psInsert = null;
        
        // Write ourselves to the database.
        
        try {
            psInsert = ds.prepareStatement("INSERT INTO "+
                RepositoryUtils.schema() + ".SERVERAPPPORTS ("+
                " REPOSITORYKEY, OWNERKEY, PORTNAME, INTERFACES, PORTRANGEFIRST,"+
                " PORTRANGELAST, PROTOCOL, PORTREGISTRATIONSTATE)" +
                " VALUES(?,?,?,?,?,?,?,?)");
            psInsert.setInt(1, _repositoryKey);
            psInsert.setInt(2, _ownerKey);
            psInsert.setString(3, _portname);
            psInsert.setInt(4, _interfaces);
            psInsert.setInt(5, _portRangeFirst);
            psInsert.setInt(6, _portRangeLast);
            // The read side uses valueOf, so toString must yield the exact constant name, and it
            // must fit the 20-character column.
            psInsert.setString(7, _protocol.toString());
            psInsert.setString(8, _portRegistrationState.toString());
            
            psInsert.executeUpdate();
            
            _logger.trace("Inserted "+toString()+
                " into ServerAppPorts table.", CLASS, "insertIntoDatabase");
            
        } catch (SQLException ex) {
            // Somebody else beat us too it, we lose.
            if (RepositoryUtils.isUniqueViolation(ex)) {
                // REPOSITORYKEY and PORTNAME are both UNIQUE, and either clash is reported under
                // the port name.
                throw RepositoryUtils.handleUniqueViolation("ServerAppPort",
                    _portname, ex, CLASS, "insertIntoDatabase");
            } else {
                throw RepositoryUtils.handleSQLException(ex, CLASS,
                "insertIntoDatabase");
            }
        }
        
    }
    
    private void updateInDatabase(BcRepositoryDataSource ds)
    throws BBPException {
        
        PreparedStatement psUpdate = null;
        
        // Update everything but the port name.
        
        try {
            // OWNERKEY and PORTNAME are not in the SET list, so changes to them are never written
            // by a MODIFIED commit.
            psUpdate = ds.prepareStatement("UPDATE "+
                RepositoryUtils.schema() + ".SERVERAPPPORTS SET"+
                " INTERFACES = ?, PORTRANGEFIRST = ?,"+
                " PORTRANGELAST = ?, PROTOCOL = ?, PORTREGISTRATIONSTATE = ? "+
                " WHERE REPOSITORYKEY = ?");
            psUpdate.setInt(1, _interfaces);
            psUpdate.setInt(2, _portRangeFirst);
            psUpdate.setInt(3, _portRangeLast);
            psUpdate.setString(4, _protocol.toString());
            psUpdate.setString(5, _portRegistrationState.toString());
            psUpdate.setInt(6, _repositoryKey);
            
            // Test how many rows we updated.
            
            int rows = psUpdate.executeUpdate();
            // A missing row, for example one deleted elsewhere, is reported here and is not turned
            // into an insert.
            if (rows < 1) {
                RepositoryUtils.handleNoSuchRow("ServerAppPort",
                    _portname, null, CLASS, "updateInDatabase");
            } else {
                _logger.trace("Updated "+toString()+
                    " in ServerAppPorts table.", CLASS, "updateInDatabase");
            }
            
        } catch (SQLException ex) {
            throw RepositoryUtils.handleSQLException(ex, CLASS,
            "updateInDatabase");
        }
        
    }
    
    private void deleteFromDatabase(BcRepositoryDataSource ds)
    throws BBPException {
        
        PreparedStatement psDelete = null;
        
        try {
            psDelete = ds.prepareStatement("DELETE FROM "+
                RepositoryUtils.schema() + ".SERVERAPPPORTS "+
                "WHERE REPOSITORYKEY = ?");
            psDelete.setInt(1, _repositoryKey);
            
            // Use the return value to tell if we found anything.
            
            int rows = psDelete.executeUpdate();
            if (rows < 1) {
                // Found none
                RepositoryUtils.handleNoSuchRow("ServerAppPort",
                    _portname, null, CLASS, "deletefromDatabase");
            } else {
                // Removed it.
                _logger.trace("Deleted "+toString()+
                    " from ServerAppPorts table.", CLASS, "deletefromDatabase");
            }
            
            // We also need to return the key to the pool.
            
            RepositoryUtils.deleteKey(ds, _repositoryKey,
                RepositoryUtils.ObjectType.SERVERAPPPORT);
            
        } catch (SQLException ex) {
            throw RepositoryUtils.handleSQLException(ex, CLASS,
            "deletefromDatabase");
        }
        
    }
    
    public static void createTables(BcRepositoryDataSource ds) throws BBPException {
        
        String tabldef;
        
        // OWNERKEY is nullable, and a NULL reads back as 0, meaning unowned. PORTNAME allows 150
        // characters and must be unique.
        tabldef = "CREATE TABLE "+RepositoryUtils.schema()+".SERVERAPPPORTS ( "+
            " REPOSITORYKEY INTEGER NOT NULL UNIQUE, "+
            " OWNERKEY INTEGER, "+
            " PORTNAME "+RepositoryUtils.utf8_char(150)+" NOT NULL UNIQUE, "+
            " INTERFACES INTEGER, "+
            " PORTRANGEFIRST INTEGER, "+
            " PORTRANGELAST INTEGER, "+
            " PROTOCOL "+RepositoryUtils.utf8_char(20)+", "+
            " PORTREGISTRATIONSTATE "+RepositoryUtils.utf8_char(20)+" "+
            ")";
        
        RepositoryUtils.createTable(ds, ds.getSchema()+".SERVERAPPPORTS",
            tabldef);
        
    }
    
    public static void dropTables(BcRepositoryDataSource ds) throws BBPException {
        
        RepositoryUtils.dropTable(ds, ds.getSchema()+".SERVERAPPPORTS");
    }
    
}
