/*
 * Stores a single encrypted record in the CPTFILE table, addressed by a repository key that the
 * whole class shares. updateImpl puts an 8-byte timestamp in front of the contents, encrypts the
 * whole buffer and passes it to updateInDatabase. updateInDatabase tries an UPDATE and, when no
 * row matched, inserts through insertIntoDatabase on the same data source. getInstanceImpl
 * reverses this: it reads the row, decrypts it with a key built from the cube UUID, splits off the
 * timestamp and returns an instance holding both parts. deleteImpl removes the row, and
 * createTables and dropTables manage the table itself.
 */
package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;

import java.nio.ByteBuffer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import javax.crypto.Cipher;

/**
 * RDBMS-specific implementation of class CptFile.
 */
class CptFileImpl extends CptFile {
    public final static String COPYRIGHT = 
        "Licensed Materials - Property of Sample Vendor " +
        "(C) COPYRIGHT 2007, 2009 All Rights Reserved. " +
        "US Government Users restricted Rights -  Use, Duplication or " +
        "Disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

    private static final String CLASS = CptFileImpl.class.getCanonicalName();
    private static BBPLogger _logger = RepositoryUtils.getLogger();
    
    /**
     * Row key for every read, write and delete in this class. It is static, so setRepositoryKey
     * redirects all later calls from any instance; it defaults to 1.
     */
    private static int _repositoryKey = 1;
    
    static void setRepositoryKey(int key) {
        _repositoryKey = key;
    }
    
    private Date _timestamp = null;
    private byte[] _contents = null;
    
    /**
     * Width of the timestamp prefix written by ByteBuffer.putLong and read back by getLong, both
     * big-endian by default.
     */
    private static final int TIMESTAMP_LEN = 8; // sizeof(long)
    
    private static final String _cptfileShortName ="CPTFILE";
    
    @Override
    public String toString() {
        // Shows the static key rather than a per-instance one; for example, key 1 with no stored
        // row gives CptFile(1:null).
        return "CptFile("+_repositoryKey+":"+_timestamp+")";
    }
    
    /**
     * Obtain the class instance
     * @throws BBPException
     */
    static CptFile getInstanceImpl()  throws BBPException {
        /* Select the matching row (there will be only one) */
        ResultSet rs = null;
        PreparedStatement preparedStmt = null;
        
        // The pooled data source is returned in the finally block on every path, including each of
        // the errors thrown below.
        BcRepositoryDataSource dataSource = BcRepositoryDataSourcePool.checkout(); 
        try {
            // Select the complete row from repository
            String selectStmt = "SELECT * FROM " +
                    _cptfileFullName +
                    " WHERE REPOSITORYKEY = ?";
            preparedStmt = dataSource.prepareStatement(selectStmt);
            
            preparedStmt.setInt(1,_repositoryKey);
            preparedStmt.executeQuery();

            // Fetch results from query.
           
            rs = preparedStmt.getResultSet();

            CptFileImpl retvalue = null;
            // A missing row is not an error: the caller gets an instance whose timestamp and
            // contents are both null.
            if(!rs.next()) {
                _logger.traceFiner("CptFile not found in repository.",
                        CLASS, "getInstanceImpl");
                retvalue = new CptFileImpl();
            }
            else {
                retvalue = new CptFileImpl();
                
                String key = SystemSettings.getCubeUUID();
                // The row is decrypted here with the cube UUID key, whichever password was passed
                // to updateImpl when it was written.
                Cipher cipher = RepositoryUtils.getCipher(new Password(key),Cipher.DECRYPT_MODE);
                BBPMessage bbpmsg = null;  // no specific error yet
                byte[] bytes=null;
                
                try{
                    bytes = RepositoryUtils.getEncryptedBytes(rs,"CONTENTS",cipher);
                }catch( BBPException ex  ){
                    // report a generic message rather than the underlying one
                    bbpmsg = new BBPMessage("BBP46020");
                    // Only the generic message is logged and thrown; the caught exception is
                    // attached to neither.
                    _logger.severe(bbpmsg, CLASS, "getInstanceImpl");
                    throw new BBPException(bbpmsg);                
                }
                
                int cptFileLength= bytes.length;
                                
                // A readable record needs the 8 timestamp bytes plus at least one content byte, so
                // 8 decrypted bytes or fewer are rejected with BBP45799.
                if(cptFileLength<=TIMESTAMP_LEN){
                    String errmsgDetails = "CPTFile contents length ["+
                        cptFileLength+"] is too small.";
                    bbpmsg = new BBPMessage("BBP45799",null,errmsgDetails);
                    _logger.severe(bbpmsg, CLASS, "getInstanceImpl");
                    throw new BBPException(bbpmsg);
                }
                                
                // wrap shares the decrypted array instead of copying it, and rewind puts the read
                // position at 0 before the two reads.
                ByteBuffer bb = ByteBuffer.wrap(bytes);
                bb.rewind();
                
                // The first 8 bytes are milliseconds since the epoch; for 108 decrypted bytes, the
                // remaining 100 become the contents.
                long tsBytes = bb.getLong();
                retvalue._timestamp = new Date(tsBytes);
                byte[] cptFileContent = new byte[cptFileLength-TIMESTAMP_LEN];
                // Fills the array exactly, because it was sized as the total length minus 8, which
                // is what remains after getLong.
                bb.get(cptFileContent);
                retvalue._contents=cptFileContent;
                
                _logger.traceFiner("Retrieved CptFile with timestamp="+
                        retvalue._timestamp,CLASS, "getInstanceImpl");                
            }
            return retvalue;
            // If we had trouble communicating with the
            // database, then return an appropriate error to the caller.
        } catch (java.sql.SQLException ex) {
            // handleSQLException turns the SQL error into the BBPException that is thrown to the
            // caller.
            throw RepositoryUtils.handleSQLException(ex,CLASS, "getInstanceImpl");
        } finally {
            // First close any open result sets
            RepositoryUtils.closeResultSet(rs);
            
            BcRepositoryDataSourcePool.checkin(dataSource);
        }
    } 
    
    /**
     * Deletes the row for the current repository key; when no row matches, this is only traced as
     * a count of 0.
     */
    static void deleteImpl() throws BBPException {
        PreparedStatement preparedStmt = null;
        BcRepositoryDataSource dataSource = BcRepositoryDataSourcePool.checkout();
        try {
            String deleteStmt = "DELETE FROM " + 
                    _cptfileFullName +
                    " WHERE REPOSITORYKEY = ?";
            preparedStmt = dataSource.prepareStatement(deleteStmt);
            preparedStmt.setInt(1,_repositoryKey);
            int count = preparedStmt.executeUpdate();
            _logger.trace("Deleted "+count+" rows from CptFile table.",
                    CLASS, "deleteImpl");
        } catch(java.sql.SQLException ex) {
            throw RepositoryUtils.handleSQLException(ex,CLASS, "deleteImpl");
        } finally {
            BcRepositoryDataSourcePool.checkin(dataSource);
        }
    }
    
    /**
     * Called only from updateInDatabase with that method's checked-out data source, which is why
     * it neither checks out nor checks in a data source.
     */
    private static void insertIntoDatabase(BcRepositoryDataSource dataSource,
            byte[] encryptedData) throws BBPException {
        PreparedStatement preparedStmt = null;
        try {
            String insertStmt = "INSERT INTO " + 
                    _cptfileFullName + 
                    " ( REPOSITORYKEY, "+
                    "CONTENTS )"+
                    " VALUES(?,?)";
            
            preparedStmt = dataSource.prepareStatement(insertStmt);
            
            preparedStmt.setInt(1,_repositoryKey);
            preparedStmt.setBytes(2,encryptedData);
            preparedStmt.executeUpdate();
            _logger.trace(
                        "Inserted CptFile("+_repositoryKey+
                        ") into CptFile table.",
                        CLASS, "insertIntoDatabase");
            
            // Catch repeat insert for the same key code
         } catch(java.sql.SQLException ex) {
                 
                 // A unique violation on REPOSITORYKEY means a row for this key already exists,
                 // and it is reported with the key as the duplicate value.
                 if ( RepositoryUtils.isUniqueViolation(ex) ) { 
                     throw RepositoryUtils.handleUniqueViolation(
                         "CptFile",
                         String.valueOf(_repositoryKey),
                         ex,
                         CLASS,
                         "insertIntoDatabase");
                 }
                 else
                     throw RepositoryUtils.handleSQLException(ex,CLASS, "insertIntoDatabase");
                 
             }
    }

    /**
     * Works as an upsert: the UPDATE runs first, and the INSERT is issued only when the UPDATE
     * matched no row.
     */
    private static void updateInDatabase(byte[] encryptedData) throws BBPException{
        
        PreparedStatement preparedStmt = null;
        BcRepositoryDataSource dataSource = BcRepositoryDataSourcePool.checkout();
        try {
            String insertStmt = "UPDATE " + 
                _cptfileFullName + 
                " SET "+
                " CONTENTS = ?"+
                " WHERE REPOSITORYKEY = ?";
                
            preparedStmt = dataSource.prepareStatement(insertStmt);
            
            preparedStmt.setBytes(1,encryptedData);
            preparedStmt.setInt(2,_repositoryKey);
            
            // A count of 0 means no row exists yet for the key, so the same data source is handed
            // to insertIntoDatabase; the finally block returns it after either branch.
            int count = preparedStmt.executeUpdate();
            
            // did anything get updated?
            if( count < 1 )
                insertIntoDatabase(dataSource, encryptedData);
            else
                 _logger.trace(
                            "Updated CptFile("+_repositoryKey+
                            ") in CptFile table.",
                            CLASS, "updateInDatabase");
        } catch(java.sql.SQLException ex) {
            throw RepositoryUtils.handleSQLException(ex,CLASS, "updateInDatabase");
        } finally {
            // Only check in the data source checked out in this method
                                 BcRepositoryDataSourcePool.checkin(dataSource);
            }
    }

    
    /**
     * Update cpt file
     * @param timestamp The timestamp 
     * @param contents  The contents of the cpt file.
     */
    
    static void updateImpl(Date timestamp,byte[] contents,Password encryptionKey)   throws BBPException{

        // The plaintext is an 8-byte timestamp followed by the contents; for example, 100 content
        // bytes give a 108-byte buffer. A null timestamp or null contents fails here with
        // NullPointerException, before any database work.
        int gmdLength = contents.length+TIMESTAMP_LEN;
        byte[] saveContents = new byte[gmdLength];
        ByteBuffer bb = ByteBuffer.wrap(saveContents);
        bb.putLong(timestamp.getTime());      
        bb.put(contents);        
        byte[] encryptedBytes =null;
        try{
            // Errors from getCipher are rethrown unchanged. Any other failure, including one from
            // doFinal, is logged with its cause and wrapped as BBP45798, with the exception text
            // as detail.
            Cipher cipher = RepositoryUtils.getCipher(encryptionKey,Cipher.ENCRYPT_MODE);
            encryptedBytes = cipher.doFinal(saveContents);
        }catch(BBPException bbpException){
            throw bbpException;
        }catch(Throwable throwable){
            String msgid = "BBP45798";
            String errmsgDetails = "Encryption error: " + throwable.toString();
            
            BBPMessage bbpmsg = new BBPMessage(msgid,null,errmsgDetails);
            _logger.severe(bbpmsg, CLASS, "updateImpl",throwable);
            throw new BBPException(bbpmsg);
            
        }
        
        // Reached only after encryption has succeeded, so the table is written only with the
        // cipher output.
        updateInDatabase(encryptedBytes);
    }
        
    /**
     * Return the timestamp
     * @return The timestamp
     */
    @Override
    public Date getTimestamp() {
        return _timestamp;
    }
    
    /**
     * The contents
     * @return The contents
     */
    @Override
    public byte[] getContents() {
        // Returns the stored array itself, not a copy.
        return _contents;
    }

    
    /**
     * The schema is fixed into this name once, when the class initializes, and every statement in
     * the class uses it.
     */
    private static final String _cptfileFullName = RepositoryUtils.schema() +"."+_cptfileShortName;
     
    
    /**
     * Create database table for the cpt file. 
     */
    static void createTables(BcRepositoryDataSource dataSource) throws BBPException{

        // The UNIQUE key lets insertIntoDatabase detect an existing row. CONTENTS holds the
        // encrypted record as a BLOB of up to 1M.
        String tableSQL  = "CREATE TABLE " +_cptfileFullName +
        " ( "+
        " REPOSITORYKEY INT NOT NULL UNIQUE, "+
        " CONTENTS " + "BLOB(1M) NOT NULL )";              
        
        RepositoryUtils.createTable(dataSource, _cptfileFullName,tableSQL);
    } 
    
    
    /**
     * Delete database table for the cpt file. 
     */
    static void dropTables(BcRepositoryDataSource dataSource) throws BBPException{
       RepositoryUtils.dropTable(dataSource, _cptfileFullName);
    }

   
}
