package com.ibm.bbp.bcrepository;

import com.ibm.bbp.net.NetExternals;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Provides static utility methods for the Bc Repository Data Access layer.
 * 
 */
public final class RepositoryUtils {

  public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp (C) COPYRIGHT 2008, " +
  "2009 All Rights Reserved. US Government Users restricted Rights -  Use, " +
  "Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /** String used to report & check the BCRepository level */
  public static final String BCREPO_LEVEL = "v1r2m0 001";
  private static final String BCREPO_LEVEL_KEY = "level";
  private static final String BCREPO_LEVEL_FILE = "bcrepository.level";

  // Bc Repository object types for REPOSITORYKEYS table
  public static enum ObjectType {
    /**
     * Constant names are written to REPOSITORYKEYS.TYPE, so each must stay within 50 characters
     * and keep its spelling once rows exist.
     */
    PRODUCT
    , SERVERAPPLICATION
    , APPLICATIONCOMPONENT
    , PROBLEMMONITORINGLOG
    , PROBLEMREPORTINGGATHERFILE
    , SERVERMANAGEMENTACTION
    , APPLICATIONADMINACTION
    , WASCONTAINER
    , DOMINOCONTAINER
    , APACHECONTAINER
    , DB2CONTAINER
    , MYSQLCONTAINER
    , CUSTOMCONTAINER
    , SERVICECONTAINER
    , SERVERAPPPORT
    , CLIENTAPPLICATION
    , CLIENTINSTALLIMAGE
    , IBMIREQUISITEPRODUCT
    , IBMIREQUISITEFIX
    , ISVFIX
    , USERMANAGEMENTACTION
    , NETWORKACTION
  }

  private static final String CLASS = RepositoryUtils.class.getCanonicalName();
  /**
   * The logger is named after the package. Each log call passes CLASS and the method name
   * separately.
   */
  private static BBPLogger _logger = getLogger();
  private static boolean _allowsUpdates = true;

  /**
   * cmdPrintln prints only when this is set, which main does.
   */
  private static boolean _isCmdLine = false;

  private static final String OS_NAME = System.getProperty("os.name");

  // Access these variables only through schema() & ccsidTag()!
  private static String _schema = null;
  private static String _ccsidTag = null;

  /** SQL State for attempt to insert duplicate value in unique column */
  private static final String SQLSTATE23505 = "23505";
  /** SQL State for error when no rows found */
  private static final String SQLSTATE02000 = "02000";

  private RepositoryUtils() {}

  /**
   * Returns the Logger for this class
   * 
   * @return The Logger for this class
   */
  static BBPLogger getLogger() {
    return BBPLoggerFactory.getLogger("com.ibm.bbp.bcrepository");
  }

  /**
   * Returns the name of the schema for creating & referencing the tables.  Note 
   * that this is dependent on the OS Name.
   * @return The name of the database schema.
   */
  public static String schema() {
    // Chosen once from os.name and cached. Concurrent first calls can only compute the same value.
    if (_schema == null) {
      if (OS_NAME.equals("OS/400")) {
        _schema = "QIBMBREPO";
      }
      else {
        _schema = "ADMINSYS";
      }
    }
    return _schema;
  }

  /**
   * Returns the CCSID tag for a Bc Repository database field.  Program specifying 
   * text fields (i.e. CHAR, VARCHAR & CLOB) that may include multibyte data should use 
   * the utf8_... methods to pick up the proper type.
   * @return The CCSID tag for the current OS.
   */
  private static String ccsidTag() {
    // Empty off OS/400, so the utf8_ methods produce a plain type there. Example: utf8_char(50) is
    // "CHAR(50) CCSID 1208" on OS/400 and "CHAR(50)" elsewhere.
    if (_ccsidTag == null) {
      if (OS_NAME.equals("OS/400")) {
        _ccsidTag = " CCSID 1208";
      }
      else {
        _ccsidTag = "";
      }
    }
    return _ccsidTag;
  }

  //
  // The utf8_... methods generate db field type specifications for creating 
  // text columns (i.e. CHAR, VARCHAR & CLOB fields).
  //
  static String utf8_char(int length) {
    return "CHAR("+length+")"+ccsidTag();
  }
  static String utf8_varchar(int length) {
    return "VARCHAR("+length+")"+ccsidTag();
  }
  /**
   * The length is a string so that size suffixes accepted by the database can be passed through.
   */
  static String utf8_clob(String length) {
    return "CLOB("+length+")"+ccsidTag();
  }

  /**
   * Wrap the SQLException inside a BBPException instance and return it.
   * 
   * @param e  The SQLException
   * @return The BBPException to return 
   */
  public static BBPException handleSQLException(SQLException e, String class_, String method) {
    String msg = e.toString();
    BBPMessage bbpMsg = new BBPMessage("BBP46000", null, msg);
    _logger.severe(bbpMsg, class_, method, e);
    // display any prior exceptions in the exception chain too!
    SQLException prev = e.getNextException();
    // Walks the getNextException chain, which can hold further errors from the same statement.
    while (prev != null) {
      _logger.severe("Previous exception in SQLException chain was: "+prev.toString(), class_, method, prev);
      prev = prev.getNextException();
    }

    // Returned, not thrown, so callers write "throw handleSQLException(...)". Each chained
    // exception is logged separately before this.
    return new BBPException(bbpMsg);
  }

  /**
   * Checks whether the SQLException is a "unique violation" error.
   * 
   * @param sqle   The SQLException from a failed database operation
   * @return      TRUE if this was a unique violation SQL exception, else FALSE
   */
  static boolean isUniqueViolation(SQLException sqle)  {
    return (SQLSTATE23505.equals(sqle.getSQLState()));
  }
  /**
   * Checks whether the SQLException is a "No Row Found" error.
   * 
   * @param sqle   The SQLException from a failed database operation
   * @return      TRUE if this was a No Row Found SQL exception, else FALSE
   */
  static boolean isNoRowFound(SQLException sqle)  {
    return (SQLSTATE02000.equals(sqle.getSQLState()));
  }
  /**
   * Logs a BBPException for a "unique violation".
   */
  static BBPException handleUniqueViolation(String unique_val, 
                                            String method, 
                                            SQLException sqle, 
                                            String class_, 
                                            String methodName)  {
    // A null SQLException is allowed and logs an empty text.
    String sqleText = (sqle != null) ? sqle.toString() : "";
    Object[] msgParms = new Object[] {unique_val, method, sqleText};
    _logger.severe("BBP46013", msgParms, class_, methodName);
    BBPMessage bbpMsg = new BBPMessage("BBP46013", null, msgParms);
    return new BBPException(bbpMsg);
  }
  /**
   * Logs a BBPException when no row was found matching supplied key.
   * 
   * @param key_text   String describing the "key" that was not found
   * @param method     Method that initiated the update/delete operation
   * @param sqle       The SQLEception for this problem
   * @param class_     Name of calling Java class, for logging
   * @param methodName Name of calling Java method, for logging
   */
  static BBPException handleNoSuchRow(String key_text, 
                                      String method, 
                                      SQLException sqle, 
                                      String class_, 
                                      String methodName)  {
    String sqleText = (sqle == null) ? "" : sqle.toString();
    Object[] msgParms = new Object[] {key_text, method, sqleText};
    // Logged at trace level, unlike handleUniqueViolation, which logs at severe.
    _logger.trace("BBP46014", msgParms, class_, methodName);
    BBPMessage bbpMsg = new BBPMessage("BBP46014", null, msgParms);
    return new BBPException(bbpMsg);
  }

  /**
   * Determines if updates are allowed.  If updates are not allowed, this call 
   * will throw a BBPException.
   * 
   * @param class_
   * @param methodName
   * @throws BBPException 
   */
  static void checkUpdatesAllowed(String class_, String methodName) throws BBPException {
    if (!_allowsUpdates) {
      Object msgParms = null;
      _logger.warning("BBP46010", msgParms, class_, methodName);
      BBPMessage msg = new BBPMessage("BBP46010", null, msgParms);
      throw new BBPException(msg);
    }
  }

  /**
   * Returns TRUE if updates are allowed, else FALSE
   * 
   * @return TRUE if updates are allowed, else FALSE
   */
  static boolean allowsUpdates()  {
    return _allowsUpdates;
  }

  /**
   * Sets the value for the _allowsUpdates flag.
   */
  static void setAllowsUpdates(boolean flag)  {
    _allowsUpdates = flag;
  }

  //
  // Key table support
  //

  /**
   * Gets a new key for a specific type of Bc Repository object.
   * 
   * @param dsrc  BcRepositoryDataSource instance
   * @param type  Bc Repository object type (i.e. "PRODUCT")
   * @return The newly assigned key value
   * 
   * @throws BBPException
   */
  static final int getNextKey(BcRepositoryDataSource dsrc, 
                              RepositoryUtils.ObjectType type) throws BBPException {
    Object[] msgParms = null;  // no params
    PreparedStatement ps = null;
    ResultSet rs = null;
    int keyId = -1;

    try {
      StringBuffer sql = new StringBuffer();
      sql.append("INSERT INTO ");
      sql.append(schema());
      sql.append(".REPOSITORYKEYS (TYPE) VALUES ( ? )");
      ps = dsrc.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS);
      // The enum constant name is stored in TYPE, a CHAR(50) column. Renaming a constant changes
      // the stored value, and deleteKey then no longer matches existing rows.
      ps.setString(1, type.toString());
      ps.executeUpdate();
      rs = ps.getGeneratedKeys();
      // Reads the identity value as BigDecimal and narrows it to int. If several rows come back,
      // the last one wins. If none come back, -1 is returned.
      while (rs.next()) {
        // get integer value returned by auto-generated key
        keyId = rs.getBigDecimal(1).intValue();
      }
    }
    catch (SQLException sqle) {
      throw handleSQLException(sqle, CLASS, "getNextKey");  // returns a BBPException
    }
    finally {
      RepositoryUtils.closeResultSet(rs);
    }

    return keyId;
  }

  /**
   *  Deletes a key from table.
   *  Does NOT check for errors if nonexistent key value was deleted.
   * 
   *  @param dsrc
   *  @param keyId    Key ID to delete
   *  @param type    The object type for this key
   *  
   *  @throws BBPException if a fatal error occurs
   */
  static final void deleteKey(BcRepositoryDataSource dsrc, 
                              int keyId, 
                              RepositoryUtils.ObjectType type) throws BBPException {
    Object[] msgParms = null;  // no params
    PreparedStatement ps = null;
    try {
      StringBuffer sql = new StringBuffer();
      sql.append("DELETE FROM ");
      sql.append(schema());
      // Both key and type must match. A key deleted with the wrong type, or a key that does not
      // exist, removes nothing and raises no error.
      sql.append(".REPOSITORYKEYS WHERE REPOSITORYKEY = ? AND TYPE = ?");
      ps = dsrc.prepareStatement(sql.toString());
      ps.setInt(1, keyId);
      ps.setString(2, type.toString());
      ps.executeUpdate();

      _logger.trace("Key "+keyId+":"+type+" deleted from repository.", CLASS, "deleteKey");
    } 
    catch (SQLException sqle) {
      throw handleSQLException(sqle, CLASS, "deleteKey");  // returns a BBPException
    }
  }

  /**
   * Returns the last-assigned key for the Bc Repository.
   * 
   * @return   The last-assigned key
   */
  static final int getLastAssignedKey(BcRepositoryDataSource source) throws BBPException {
    Object[] msgParms = null;  // no params
    PreparedStatement ps = null;
    ResultSet rs = null;
    int newKeyId = -1;

    try {
      StringBuffer sql = new StringBuffer();
      sql.append("SELECT MAX(REPOSITORYKEY) FROM ");
      sql.append(schema());
      sql.append(".REPOSITORYKEYS");
      ps = source.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, 
                                  ResultSet.CONCUR_READ_ONLY);
      ps.executeQuery();
      rs = ps.getResultSet();

      // first() needs the scrollable result set requested above; a forward-only set would reject
      // it. MAX over an empty table returns one row holding SQL NULL, which getInt reads as 0. So
      // an empty table gives 0, and -1 only means no row came back.
      if (rs.first()) {
        newKeyId = rs.getInt(1);
      }
    }
    catch (SQLException sqle) {
      throw handleSQLException(sqle, CLASS, "getLastAssignedKey");  // returns a BBPException
    }
    finally {
      RepositoryUtils.closeResultSet(rs);
    }
    return newKeyId;
  }

  //
  // Change table support
  //

  /**
   * Assigns a new changeId for the repository and removes the older entries.
   * 
   * @param source  BcRepositoryDataSource instance
   * @return The new changeId
   * 
   * @throws BBPException
   */
  static final String updateChangeId(BcRepositoryDataSource source) throws BBPException {
    Object[] msgParms = null;  // no params
    PreparedStatement ps = null;
    ResultSet rs = null;
    int keyId = -1;

    try {
      StringBuffer sql = new StringBuffer();
      sql.append("INSERT INTO ");
      sql.append(schema());
      sql.append(".CHANGEIDS (TEXT) VALUES ( 'DUMMY' )");
      // The inserted text is ignored. The insert only makes the identity column produce the next
      // LASTID.
      ps = source.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS);
      ps.executeUpdate();
      rs = ps.getGeneratedKeys();

      while (rs.next()) {
        // get integer value returned by auto-generated key
        keyId = rs.getBigDecimal(1).intValue();
      }
      // Closed and nulled here so that the finally block does not close it a second time.
      rs.close(); rs = null;

      // Try to clean up the older entries.  If the value of keyId is 0 or 1
      //  (the first time through), don't delete anything.
      if (keyId > 1) {
        StringBuffer delSql = new StringBuffer();
        delSql.append("DELETE FROM ");
        delSql.append(schema());
        delSql.append(".CHANGEIDS WHERE LASTID < ?");
        // Removes every change row older than the one just inserted, so the table keeps only the
        // newest LASTID. Example: new id 7 deletes ids 1 to 6. If no generated key came back,
        // keyId stays -1, nothing is deleted and "-1" is returned.
        ps = source.prepareStatement(delSql.toString());
        ps.setInt(1, keyId);
        ps.executeUpdate();
      }
    }
    catch (SQLException sqle) {
      throw handleSQLException(sqle, CLASS, "updateChangeId");  // returns a BBPException
    }
    finally {
      RepositoryUtils.closeResultSet(rs);
    }

    return String.valueOf(keyId);
  }

  /**
   *  Reads the current changeId for the repository.  This is a fairly "safe" call and 
   *  will not throw a BBPException.  It merely returns "-1" if an error is encountered.
   *  
   * @return   The return value
   * 
   * @throws BBPException
   */
  public static final String getChangeId() throws BBPException {
    String changeId = null;

    BcRepositoryDataSource dsrc = null;
    try {
      // Any failure, including a BBPException from the query, is turned into "-1". The data source
      // is checked back in only when checkout succeeded.
      dsrc = BcRepositoryDataSourcePool.checkout();
      changeId = getChangeId(dsrc);
    } 
    catch (Exception e) {
      changeId = "-1";
    }
    finally {
      if (dsrc != null) {
        BcRepositoryDataSourcePool.checkin(dsrc);
      }
    }
    return changeId;
  }

  /**
   *  Retrieves the repository change id, allowing the caller to supply their own connection.
   *  
   * @return The return value
   * 
   * @throws BBPException
   */
  static final String getChangeId(BcRepositoryDataSource source) throws BBPException {
    Object[] msgParms = null;  // no params
    PreparedStatement ps = null;
    ResultSet rs = null;
    int keyId = -1;

    try {
      StringBuffer sql = new StringBuffer();
      sql.append("SELECT MAX(LASTID) FROM ");
      sql.append(schema());
      sql.append(".CHANGEIDS");
      ps = source.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, 
                                  ResultSet.CONCUR_READ_ONLY);
      ps.executeQuery();
      rs = ps.getResultSet();

      // Same rule as getLastAssignedKey: an empty CHANGEIDS table yields "0" and -1 only appears
      // if the query returns no row.
      if (rs.first()) {
        keyId = rs.getInt(1);
      }
    }
    catch (SQLException sqle) {
      throw handleSQLException(sqle, CLASS, "getChangeId");  // returns a BBPException
    }
    finally {
      RepositoryUtils.closeResultSet(rs);
    }

    return String.valueOf(keyId);
  }


  /**
   * Returns a String column value, possibly containing a long string in a CLOB.  
   * 
   * @param rs
   * @param column
   * @return
   * @throws SQLException 
   */
  static String getResultClob(ResultSet rs, int column) throws SQLException {
    java.sql.Clob clobVal = rs.getClob(column);
    String result = null;
    if (clobVal != null) {
      long len = clobVal.length();
      // JDBC Clob positions start at 1. The whole value is read and then trimmed.
      result = clobVal.getSubString(1, (int) len);
      if (result != null) {
        result = result.trim();
      }
    }
    return result;
  }
  /**
   * Returns a String column value, possibly containing a long string in a CLOB.  
   * 
   * @param rs
   * @param column
   * @return
   * @throws SQLException 
   */
  static String getResultClob(ResultSet rs, String column) throws SQLException {
    java.sql.Clob clobVal = rs.getClob(column);
    String result = null;
    if (clobVal != null) {
      long len = clobVal.length();
      result = clobVal.getSubString(1, (int) len);
      if (result != null) {
        result = result.trim();
      }
    }    
    return result;
  }
  /**
   * Returns a trimmed String column value.
   * 
   * @param rs
   * @param column
   * @return
   * @throws SQLException 
   */
  static String getResultString(ResultSet rs, int column) throws SQLException {
    // Trimmed, so blank padding from CHAR columns, and any leading or trailing blanks that were
    // stored, never reach the caller. Null stays null.
    String result = rs.getString(column);
    if (result != null) {
      result = result.trim();
    }    
    return result;
  }
  /**
   * Returns a trimmed String column value.
   * 
   * @param rs
   * @param column
   * @return
   * @throws SQLException 
   */
  static String getResultString(ResultSet rs, String column) throws SQLException {
    String result = rs.getString(column);
    if (result != null) {
      result = result.trim();
    }    
    return result;
  }

  // close nicely
  static void closeResultSet(ResultSet rs) {
    if (rs != null) {
      try {
        // Close failures are swallowed so that cleanup in finally blocks cannot hide the original
        // exception.
        rs.close();
      } 
      catch (Throwable t) { /* ignore these failures */ }
    }
  }

  /**
   * builds an INSERT statement for referenced table:
   * insert into abc (term1,term2,...) values (?,?,...)
   * @param table Table to build insert for.
   * @param terms Array of column names to use in the insert.
   * @return String containing completed insert statement.
   */
  public static String makeInsertStatement(String table, String[] terms)  {
    // Example: table "S.T", terms {"A","B"} gives "INSERT INTO S.T (A,B) VALUES(?,?)". Parameter
    // positions follow the order of terms.
    StringBuffer buf = new StringBuffer();
    int i=0;

    // generate the static portion of the statement
    buf.append("INSERT INTO ");
    buf.append(table);
    buf.append(" (");
    for (i=0; i<terms.length; i++) {
      if (i>0) {
        buf.append(',');
      }
      buf.append(terms[i]);
    }
    buf.append(") VALUES(");
    for (i=0; i<terms.length; i++) {
      if (i>0) {
        buf.append(",?");
      }
      else {
        buf.append("?");
      }
    }
    buf.append(')');

    return buf.toString();
  }

  /**
   * Example: fields {"A","B"} and where "WHERE K=?" give "UPDATE T SET A=?, B=? WHERE K=?". The
   * where text is appended verbatim and must include the WHERE keyword. Its parameters are
   * numbered after the fields.
   */
  public static String makeUpdateStatement(String table, 
                                           String[] fields, 
                                           String where) {
    StringBuffer buf = new StringBuffer();
    int i=0;

    buf.append("UPDATE ");
    buf.append(table);
    buf.append(" SET ");
    for (i=0; i<fields.length; i++) {
      if (i>0) {
        buf.append(", ");
      }
      buf.append(fields[i]);
      buf.append("=?");
    }

    buf.append(' ');
    buf.append(where);

    return buf.toString();
  }

  /**
   * Safely close a Statement.
   * 
   * @param stmt
   */
  static void closeStatement(Statement stmt) {
    if (stmt != null) {
      try {
        stmt.close();
      } 
      catch (Throwable t) { /* ignore these failures */ }
    }
  }

  /*
   * The length of a byte array encoded in base64 is 4/3 times
   * larger plus padding.
   */
  static int base64len(int len)  {
    // Base64 length without line breaks: each started 3-byte group becomes 4 characters. Examples:
    // 1 -> 4, 3 -> 4, 4 -> 8, 10 -> 16.
    return (((len + 2) / 3) * 4);
  }

  /*
   * Truncate string to specified byte length.
   */
  static String truncateString(String inString, int maxBytes) {
    if ((inString == null) || (inString.length() == 0))  {
      return inString;
    }

    // need to know byte length!
    try {
      while (inString.getBytes("UTF-8").length > maxBytes) {
        inString = inString.substring(0, inString.length()-1);
      }
    }
    catch (java.io.UnsupportedEncodingException e) {
      throw new IllegalArgumentException(inString+" - "+e.toString());
    }

    return inString;
  }

  /*
   * The AES encryption uses 16 byte cipher blocks, make sure the data size
   * is a multiple of 16.
   */
  static int aes_size(int len)  {
    // Rounds len up to the next multiple of 16 and always adds room for at least one more block.
    // Examples: 0 -> 16, 15 -> 16, 16 -> 32, 17 -> 32.
    return (((len + 16) / 16) * 16);
  }

  /*
   * Generate appropriate db field type specifications for VARCHAR (due to binary nature of 
   * encrypted passwords, we must specify FOR BIT DATA).
   */
  static String binary_varchar(int length)  {
    return "VARCHAR("+length+") FOR BIT DATA";
  }

  /**
   * Derives a 16-byte AES key from the password and a fixed salt. The result depends only on those
   * inputs, so the same password always yields the same key across runs. That is what lets
   * getCipher build a decrypting cipher for data written earlier.
   */
  private static SecretKeySpec genKeySpec(Password password) throws BBPException {
    try {
      // Salt is computed on first use and cached in _salt. Repeated calls produce the same bytes.
      if (_salt == null) {
        // set up the salt value
        String saltString = new String("com.ibm.bbp.bcrepository");
        _salt = saltString.getBytes("UTF-8");
      }

      MessageDigest md5 = MessageDigest.getInstance("MD5");

      // seed the MD5 digest with the current characters of the password and a constant
      //  salt value.
      md5.update(password.getPassword().getBytes("UTF-8"));
      md5.update(_salt);

      // feed the digest back into itself 1023 more times
      for (int i=1; i<1024; i++)  {
        // Each digest() call returns 16 bytes and resets the digest, so every round hashes only
        // the previous round's output. The key is the result of 1 seeded round plus 1023 feedback
        // rounds. Changing the round count, the salt text or the encodings changes every derived
        // key, and values already stored would no longer decrypt.
        md5.update(md5.digest());
      }
      byte[] passwordKey = md5.digest();

      // An MD5 digest is always 16 bytes, so this is a 128-bit AES key.
      SecretKeySpec keySpec = new SecretKeySpec(passwordKey, "AES");
      return keySpec;
    }
    catch (Throwable t) {
      String msg_id = "BBP45798";
      String text = "Encryption error: " + t.toString();
      BBPMessage excMessage = new BBPMessage(msg_id, null, text);
      _logger.severe(excMessage, CLASS, "genKeySpec", t);
      throw new BBPException(excMessage);
    }
  }

  /**
   * Returns an AES cipher initialised for opMode (Cipher.ENCRYPT_MODE or DECRYPT_MODE) with the
   * password-derived key. Encrypting and decrypting must use the same password, or doFinal in the
   * decrypt helpers fails and surfaces as BBPException BBP45798.
   */
  static Cipher getCipher(Password password, int opMode) throws BBPException  {
    try {
      SecretKeySpec keySpec = genKeySpec(password);

      // create the encryption object
      Cipher aesCipher = Cipher.getInstance("AES");
      aesCipher.init(opMode, keySpec);
      return aesCipher;
    }
    catch (BBPException bbpe)  {
      // Rethrown unchanged because genKeySpec has already logged it and built the BBP45798
      // message. Letting the Throwable branch catch it would log and wrap it a second time.
      throw bbpe;
    }
    catch (Throwable t) {
      String msg_id = "BBP45798";
      String text = "Encryption error: " + t.toString();
      BBPMessage excMessage = new BBPMessage(msg_id, null, text);
      _logger.severe(excMessage, CLASS, "getAesCipher", t);
      throw new BBPException(excMessage);
    }
  }

  private static byte[] decryptBytes(byte[] cipherBytes, Cipher cipher) throws BBPException  {
    try {
      return cipher.doFinal(cipherBytes);
    }
    catch (Throwable t) {
      String msg_id = "BBP45798";
      String text = "Encryption error: " + t.toString();
      BBPMessage excMessage = new BBPMessage(msg_id, null, text);
      _logger.severe(excMessage, CLASS, "decryptBytes", t);
      throw new BBPException(excMessage);
    }
  }

  private static String decryptBytesToString(byte[] cipherBytes, Cipher cipher) throws BBPException  {
    try {
      byte[] plainText = cipher.doFinal(cipherBytes);
      // Decoded as UTF-8 to match the encoding used in setEncryptedString.
      return new String(plainText, "UTF-8");
    }
    catch (Throwable t) {
      String msg_id = "BBP45798";
      String text = "Encryption error: " + t.toString();
      BBPMessage excMessage = new BBPMessage(msg_id, null, text);
      _logger.severe(excMessage, CLASS, "decryptBytes", t);
      throw new BBPException(excMessage);
    }
  }

  /**
   * Extracts and decrypts a string from an byte[] field in within the SQL ResultSet.
   * Null is returned from a null field.
   */
  static String getEncryptedString(ResultSet rs, String column, Cipher pedCipher) throws BBPException, SQLException {
    // An SQL NULL column returns null without touching the cipher.
    byte[] cipherBytes = rs.getBytes(column);
    if (cipherBytes == null) {
      return null;
    }
    return decryptBytesToString(cipherBytes, pedCipher);
  }
  /**
   * Extracts and decrypts a string from an byte[] field in within the SQL ResultSet.
   * Null is returned from a null field.
   */
  static String getEncryptedString(ResultSet rs, int column, Cipher pedCipher) throws BBPException, SQLException {
    byte[] cipherBytes = rs.getBytes(column);
    if (cipherBytes == null) {
      return null;
    }
    return decryptBytesToString(cipherBytes, pedCipher);
  }

  static byte[] getEncryptedBytes(ResultSet rs, String column, Cipher pedCipher) throws BBPException, SQLException {
    byte[] cipherBytes = rs.getBytes(column);
    if (cipherBytes == null) {
      return null;
    }
    return decryptBytes(cipherBytes, pedCipher);
  }
  static byte[] getEncryptedBytes(ResultSet rs, int column, Cipher pedCipher) throws BBPException, SQLException {
    byte[] cipherBytes = rs.getBytes(column);
    if (cipherBytes == null) {
      return null;
    }
    return decryptBytes(cipherBytes, pedCipher);
  }

  /**
   * Encrypts a string and sets it as a parameter of the PreparedStatement 
   * using setBytes().
   */
  static void setEncryptedString(PreparedStatement ps, int paramInx, String stringVal, Cipher pedCipher) throws BBPException, SQLException {
    try {
      // The string is encoded as UTF-8 before encryption. decryptBytesToString decodes with UTF-8,
      // so both sides must keep the same charset.
      byte[] fieldContents = stringVal.getBytes("UTF-8");
      fieldContents = pedCipher.doFinal(fieldContents);
      ps.setBytes(paramInx, fieldContents);
    }
    catch (SQLException sqle) {
      // Database errors pass through as SQLException so callers can treat them like other
      // statement errors. Every other failure, including a null stringVal, becomes BBP45798.
      throw sqle;
    }
    catch (Throwable t) {
      String msg_id = "BBP45798";
      String text = "Encryption error: " + t.toString();
      BBPMessage excMessage = new BBPMessage(msg_id, null, text);
      _logger.severe(excMessage, CLASS, "setEncryptedField", t);
      throw new BBPException(excMessage);
    }
  }

  private static byte[] _salt = null;

  // SQL state values for already existing (42710) and missing (42704) SQL objects
  public static final String SQLSTATE42710 = "42710";
  public static final String SQLSTATE42704 = "42704";

  /**
   * Creates the REPOSITORYKEYS table for tracking assigned keys and the 
   * CHANGEIDS table.
   */
  static void createUtilTables(BcRepositoryDataSource dsrc) throws BBPException {
    StringBuffer repoKeysSql = new StringBuffer();
    repoKeysSql.append("CREATE TABLE ");
    repoKeysSql.append(dsrc.getSchema());
    repoKeysSql.append(".REPOSITORYKEYS ( ");
    // TYPE is declared through the data source's utf8_char, so its CCSID suffix follows that data
    // source.
    repoKeysSql.append(" REPOSITORYKEY INTEGER GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1, NO CACHE), ");
    repoKeysSql.append(" TYPE ");
    repoKeysSql.append(dsrc.utf8_char(50));
    repoKeysSql.append(" )");

    StringBuffer changeIdsSql = new StringBuffer();
    changeIdsSql.append("CREATE TABLE ");
    changeIdsSql.append(dsrc.getSchema());
    changeIdsSql.append(".CHANGEIDS ( ");
    changeIdsSql.append(" LASTID INTEGER GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1, NO CACHE), ");
    changeIdsSql.append(" TEXT ");
    changeIdsSql.append(dsrc.utf8_char(20));
    changeIdsSql.append(" )");

    // Identity columns start at 1. updateChangeId relies on this when it skips the cleanup for ids
    // 0 and 1.
    RepositoryUtils.createTable(dsrc, dsrc.getSchema()+".REPOSITORYKEYS", repoKeysSql.toString());
    RepositoryUtils.createTable(dsrc, dsrc.getSchema()+".CHANGEIDS", changeIdsSql.toString());
  }

  /**
   * Print this trace message in the output of the RepositoryUtils command line console.
   */
  static void cmdPrintln(String msg)  {
    if (_isCmdLine) {
      System.out.println(msg);
    }
  }

  /**
   * Creates the SCHEMA for the BC Repository, if necessary.  Note that only OS/400 
   * uses this approach.
   */
  public static void createSchema(BcRepositoryDataSource dsrc) throws BBPException {
    // Schemas are created only on OS/400. Elsewhere the method returns without touching the
    // database.
    if (!OS_NAME.equals("OS/400")) {
      return;
    }

    Statement statement = null;

    try {
      Connection connection = dsrc.getConnection();
      statement = connection.createStatement();
      String schema = dsrc.getSchema();
      statement.executeUpdate("CREATE SCHEMA "+schema);
      _logger.trace("Created repository schema - "+schema, CLASS, "createSchema");
      cmdPrintln("Created schema "+schema);
    }
    catch (SQLException sqle) {
      // SQL state 42710 means the schema already exists. That is reported as a warning and not
      // thrown.
      if (SQLSTATE42710.equals(sqle.getSQLState())) {  // object already exists!
        _logger.warning("Schema already exists: "+schema(), CLASS, "createSchema");
        cmdPrintln("Schema already exists: "+schema());
      }
      else {
        throw handleSQLException(sqle, CLASS, "createSchema");  // returns a BBPException
      }
    }
    finally {
      closeStatement(statement);
    }
  }

  /**
   * Creates a repository schema object (table) in the repository.
   * 
   * @param dsrc      The BC Repository datasource.
   * @param objName   Name of the table object.
   * @param ddl       The DDL used to create the table object.
   * 
   * @return   TRUE if the table was created, else FALSE if it already existed
   * 
   * @throws BBPException
   */
  public static boolean createTable(BcRepositoryDataSource dsrc, 
                                    String objName, 
                                    String ddl) throws BBPException {
    Connection conn = dsrc.getConnection();
    PreparedStatement ps = null;

    try {
      // Returns false without running the DDL when the table already exists, so repeated creation
      // passes leave existing tables untouched.
      _logger.trace("Creating "+objName+" table", CLASS, "createTable");

      // See if immediately return - don't need to do any further work.  Table 
      //  exists already.
      if (tableExists(conn, objName)) {
        _logger.trace("Table already exists: "+objName, CLASS, "createTable");
        cmdPrintln("Table already exists: "+objName);
        return false;
      }

      ps = conn.prepareStatement(ddl.toString());
      ps.executeUpdate();
      _logger.trace("Created "+objName+" table", CLASS, "createTable");
      cmdPrintln("Created table "+objName);
    }
    catch (SQLException sqle) {
      throw RepositoryUtils.handleSQLException(sqle, CLASS, "createTable");  // returns a BBPException
    }
    finally {
      closeStatement(ps);
    }
    return true;
  }

  /**
   * Creates a repository index object in the repository.  First checks to 
   * ensure that the index does not already exist.
   * 
   * @param conn        The JDBC Connection to use to examine index existence.  Cannot be NULL!
   * @param ddl         The DDL used to create the index object.
   * 
   * @return   TRUE if the index was created, else FALSE if it already existed
   * 
   * @throws BBPException
   */
  public static boolean createIndex(Connection conn, String ddl) throws BBPException {
    PreparedStatement ps = null;

    try {
      // Cheesy approach to parsing the DDL, but that's ok - trying to avoid work!
      String[] tokens = ddl.trim().split(" +");
      // Expects the form "CREATE [UNIQUE] INDEX name ON table ...", with tokens separated by
      // spaces only. Example: "CREATE UNIQUE INDEX S.IX1 ON S.T1 (A)" gives index IX1 and table
      // T1. The table name must be followed by a space, or the following "(" becomes part of it.
      // DDL with too few tokens throws ArrayIndexOutOfBoundsException, which is not wrapped.
      int inx = 0;  // index of the current token

      String indexName = null;
      String tableName = null;

      // skip CREATE token
      inx++;

      if (tokens[inx].equalsIgnoreCase("UNIQUE")) {
        inx++;
      }

      // skip INDEX token
      inx++;

      // grab the index name value.  
      indexName = tokens[inx];
      int tokLen = 0;
      if ((tokLen = indexName.indexOf('.')) >= 0) {
        // we have a qualified schema in the index name!
        indexName = indexName.substring(tokLen+1);
      }
      inx++;

      // skip ON token - next token should be the table name!
      inx++;
      // The schema qualifier is stripped, so indexExists looks the index up in schema().
      tableName = tokens[inx];
      if ((tokLen = tableName.indexOf('.')) >= 0) {
        // we have a qualified schema in the table name!
        tableName = tableName.substring(tokLen+1);
      }
      inx++;

      // There is more stuff, but no longer matters to us!

      _logger.trace("Creating "+indexName+" index", CLASS, "createIndex");

      // See if immediately return - don't need to do any further work.  Index 
      //  exists already.
      if (indexExists(conn, tableName, indexName)) {
        _logger.trace("Index already exists: "+indexName, CLASS, "createIndex");
        cmdPrintln("Index already exists: "+ indexName+" on "+tableName);
        return false;
      }

      ps = conn.prepareStatement(ddl.toString());
      ps.executeUpdate();
      _logger.trace("Created "+indexName+" index", CLASS, "createIndex");
      cmdPrintln("Created index "+ indexName+" on "+tableName);
    }
    catch (SQLException sqle) {
      throw RepositoryUtils.handleSQLException(sqle, CLASS, "createIndex");  // returns a BBPException
    }
    finally {
      closeStatement(ps);
    }
    return true;
  }

  /**
   * Checks for existence of a repository table.
   * 
   * @param  conn    The database Connection
   * @param  table   Name of the table to test for existence
   * 
   * @return   TRUE if the table exists, else FALSE
   */
  public static boolean tableExists(Connection conn, String table) throws SQLException {
    DatabaseMetaData md = conn.getMetaData();
    String catalog = null;
    String schemaPattern = null;
    String tableNamePattern = null;
    String[] types = new String[] {"TABLE"};

    int tokLen = 0;
    // A qualified name "S.T" is split at the first dot. An unqualified name is looked up in
    // schema(), which may differ from the data source's schema.
    if ((tokLen = table.indexOf('.')) >= 0) {
      // we have a qualified schema in the table name!
      schemaPattern = table.substring(0, tokLen);
      tableNamePattern = table.substring(tokLen+1);
    }
    else {
      schemaPattern = schema();
      tableNamePattern = table;
    }
    // Any returned row counts as existence. The names act as metadata search patterns.
    ResultSet tableSet = md.getTables(catalog, schemaPattern, tableNamePattern, types);

    boolean exists = false;
    while (tableSet.next()) {
      // the table exists!
      exists = true;
    }
    tableSet.close();  // always be nice and close this up!

    return exists;
  }

  /**
   * Checks for existence of a repository table column.
   * 
   * @param conn    The database Connection
   * @param table   Name of the table to examine
   * @param column  Name of the column field to test for
   * 
   * @return   TRUE if the column exists, else FALSE
   * 
   * @throws BBPException
   */
  public static boolean columnExists(Connection conn, String table, String column) throws BBPException {
    try {
      DatabaseMetaData md = conn.getMetaData();
      String catalog = null;
      String schemaPattern = null;
      String tableNamePattern = null;
      String columnPattern = null;

      // Always uses schema(), so table must be passed without a schema prefix.
      schemaPattern = schema();
      tableNamePattern = table;
      columnPattern = column;
      ResultSet colSet = md.getColumns(catalog, schemaPattern, tableNamePattern, columnPattern);

      boolean exists = false;
      while (colSet.next()) {
        // the column exists!
        exists = true;
      }
      colSet.close();  // always be nice and close this up!

      return exists;
    }
    catch (SQLException sqle) {
      throw RepositoryUtils.handleSQLException(sqle, CLASS, "columnExists");  // returns a BBPException
    }
  }

  /**
   * Checks for existence of a repository index.
   * 
   * @param conn        The database Connection
   * @param table       Name of the table to assign to this index
   * @param index       Name of the index to test for existence
   * 
   * @return   TRUE if the index exists, else FALSE
   * 
   * @throws SQLException
   */
  public static boolean indexExists(Connection conn, String table, String index) throws SQLException {
    DatabaseMetaData md = conn.getMetaData();
    String catalog = null;
    String schemaPattern = null;
    String tableNamePattern = null;
    boolean actualIndexes = false;
    boolean approxCount = false;

    int tokLen = 0;
    if ((tokLen = table.indexOf('.')) >= 0) {
      // we have a qualified schema in the table name!
      schemaPattern = table.substring(0, tokLen);
      tableNamePattern = table.substring(tokLen+1);
    }
    else {
      schemaPattern = schema();
      tableNamePattern = table;
    }
    if ((tokLen = index.indexOf('.')) >= 0) {
      // if supplied index name is qualified, we will remove the schema name from the 
      //  index name as all indexes for this table have the same index qualification!
      index = index.substring(tokLen+1);
    }
    // Passing false for unique lists all indexes, not only unique ones. Names are compared
    // ignoring case.
    ResultSet indexSet = md.getIndexInfo(catalog, schemaPattern, tableNamePattern, actualIndexes, approxCount);

    boolean exists = false;
    while (indexSet.next()) {
      if (index.equalsIgnoreCase(indexSet.getString("INDEX_NAME"))) {
        // the index exists!
        exists = true;
      }
    }
    indexSet.close();  // always be nice and close this up!

    return exists;
  }

  /**
   * Adds a column to a table in the Bc Repository.
   * 
   * @param conn                 
   * @param table         
   * @param column       
   * @param typeAndDefault
   * 
   * @throws BBPException
   */
  public static void alterAddColumn(Connection conn, String table, String column, String typeAndDefault) throws BBPException {
    // The table must be unqualified because schema() is prepended. Example: table "T", column "C",
    // typeAndDefault "INTEGER DEFAULT 0" gives "ALTER TABLE ADMINSYS.T ADD COLUMN C INTEGER
    // DEFAULT 0" off OS/400.
    String sql = "ALTER TABLE "+schema()+"."+table+" ADD COLUMN "+column+" "+typeAndDefault;

    CallableStatement cs = null;
    try {
      cs = conn.prepareCall(sql);
      cs.executeUpdate();
      String msg = "Added column "+column+" to "+table+" table.";
      _logger.trace(msg, CLASS, "alterAddColumn");
      cmdPrintln(msg);
    }
    catch (SQLException sqle) {
      throw handleSQLException(sqle, CLASS, "alterAddColumn");
    }
    finally {
      closeStatement(cs);
    }
  }

  /**
   * Drops a column from a table in the Bc Repository.
   * 
   * @param conn                 
   * @param table         
   * @param column       
   * 
   * @throws BBPException
   */
  public static void alterDropColumn(Connection conn, String table, String column) throws BBPException {
    String sql = "ALTER TABLE "+schema()+"."+table+" DROP COLUMN "+column;

    CallableStatement cs = null;
    try {
      cs = conn.prepareCall(sql);
      cs.executeUpdate();
      String msg = "Dropped column "+column+" from "+table+" table.";
      _logger.trace(msg, CLASS, "alterDropColumn");
      cmdPrintln(msg);
    }
    catch (SQLException sqle) {
      throw handleSQLException(sqle, CLASS, "alterDropColumn");
    }
    finally {
      closeStatement(cs);
    }
  }

  /**
   * Drops a table from the BC Repository.
   * 
   * @param dsrc      The BC Repository datasource.
   * @param table     Name of the table to drop.
   * 
   * @throws BBPException
   */
  public static void dropTable(BcRepositoryDataSource dsrc, String table) throws BBPException {
    Connection conn = dsrc.getConnection();

    // Checked before any SQL runs. When updates are disabled this throws BBPException BBP46010 and
    // nothing is dropped.
    checkUpdatesAllowed(CLASS, "dropTable");
    PreparedStatement ps = null;

    try {
      _logger.trace("Dropping "+table+" table", CLASS, "dropTable");
      // The table name is used verbatim, so callers pass it schema-qualified, as dropUtilTables
      // does.
      ps = conn.prepareStatement("DROP TABLE "+table);
      ps.executeUpdate();
      _logger.trace("Dropped "+table+" table", CLASS, "dropTable");
      cmdPrintln("Dropped table "+table);
    }
    catch (SQLException sqle) {
      // a table that does not exist is only traced, not reported as an error
      if (SQLSTATE42704.equals(sqle.getSQLState())) {  // object does not exist!
        _logger.trace("Table does not exist: "+table, CLASS, "dropTable");
        cmdPrintln("Table does not exist: "+table);
      }
      else {
        throw handleSQLException(sqle, CLASS, "dropTable");  // returns a BBPException
      }
    }
    finally {
      closeStatement(ps);
    }
  }

  /**
   * Drops the BC Repository utility tables
   */
  static void dropUtilTables(BcRepositoryDataSource dsrc) throws BBPException {
    dropTable(dsrc, dsrc.getSchema()+".REPOSITORYKEYS");
    dropTable(dsrc, dsrc.getSchema()+".CHANGEIDS");
  }

  // Cached result of the bcrepository existence check.
  private static boolean _repositoryExists = false;

  /**
   * Returns the path to the BC Repository level file
   * @return the path to the BC Repository level file.
   */
  private static String getBcrepoLevelPath() {
    return OSUtils.getPath(OSUtils.OSPath.IBMB_CONFIG_DATA_DIR) + File.separator + BCREPO_LEVEL_FILE;
  }

  /**
   * While TRUE, the repository existence check is bypassed (set while 
   * creating or dropping all of the tables).
   */
  private static boolean _bypassExistence = false;

  /**
   * Checks for the existence of the bcrepository on the cube - indicated 
   * by the presence of the bcrepository level file.  Returns 
   * the status - TRUE if the repository exists, else FALSE.  The repository 
   * status is cached to improve performance on further calls.
   * @return the status - TRUE if the repository exists, else FALSE.
   */
  private static boolean bcRepositoryExists() {
    // While tables are being created or dropped, this reports existence so that code run during
    // that work is not blocked. isBcrepositoryReady reports false for the same period.
    if (_bypassExistence) {
      return true;
    }
    // Only a positive result is cached. A missing file is checked again on every call, so a
    // repository created later is noticed without a restart. Once true, the value stays true until
    // clearRepositoryLevel resets it. Any error is logged and leaves the value false.
    if (!_repositoryExists) {
      try {
        File bcrepoLevelFile = new File(getBcrepoLevelPath());
        _repositoryExists = bcrepoLevelFile.exists();
      }
      catch (Throwable t) {
        String msg_id = "BBP45798";
        String msg = t.toString();
        _logger.severe(msg_id, msg, CLASS, "bcRepositoryExists", t);
      }
    }
    return _repositoryExists;
  }

  /**
   * Indicates whether the bcrepository is ready for use - if it's created and 
   * the tables are not being created or dropped at present.
   *                             
   * @return the status - TRUE if the repository is ready for use, else FALSE.
   */
  public static boolean isBcrepositoryReady() {
    // Returns false while tables are being created or dropped, even though bcRepositoryExists
    // returns true in that state.
    if (_bypassExistence) {
      return false;
    }
    return bcRepositoryExists();
  }

  /**
   * Creates the BC Repository level file with the proper information.
   * 
   * @param bcrepoLevel
   */
  private static void writeRepositoryLevel(String bcrepoLevel) {
    Properties props = new Properties();
    props.setProperty(BCREPO_LEVEL_KEY, bcrepoLevel);

    // Stores a properties file with the single entry level=BCREPO_LEVEL. The stream is closed on
    // every path; a failure to close is logged like a failure to write.
    try (FileOutputStream levelFileStream = new FileOutputStream(getBcrepoLevelPath())) {
      props.store(levelFileStream, null);
    }
    catch (Exception e) {
      String msg_id = "BBP45798";
      String msg = e.toString();
      BBPMessage message = new BBPMessage(msg_id, null, msg);
      _logger.severe(message, CLASS, "writeRepositoryLevel");
    }
  }

  /**
   * Deletes the bcrepository.level file
   */
  private static void clearRepositoryLevel() {
    try {
      // delete the bcrepository.level file
      File bcrepoLevelFile = new File(getBcrepoLevelPath());
      // The delete result is ignored. The cached flag is reset either way, so the next existence
      // check reads the file system again.
      bcrepoLevelFile.delete();
      _repositoryExists = false;
    }
    catch (Throwable t) {
      _logger.trace("Exception deleting bcrepository.level: "+t, CLASS, "clearRepositoryLevel");
    }
  }

  /**
   * Creates all of the repository tables that do not exist yet and writes 
   * the repository level file.
   * 
   * @throws BBPException 
   */
  public static void createAllTables() throws BBPException {
    // Order matters: the schema comes first, then migration info and local properties, then the
    // key and change tables, then the object tables.
    _bypassExistence = true;
    BcRepositoryDataSource dsrc = null;
    try {
      dsrc = BcRepositoryDataSourcePool.checkoutNoCheck();

      // create the SCHEMA first, if necessary
      createSchema(dsrc);

      // Create migration info & local properties tables
      MigrationInfoImpl.createTables(dsrc);
      LocalPropertiesImpl.createTables(dsrc);

      // Create utility tables
      createUtilTables(dsrc);

      // Create the specific Bc Repository object tables (and all 
      //  auxiliary tables for that object).
      ProductImpl.createTables(dsrc);
      ServerApplicationImpl.createTables(dsrc);

      ApplicationComponentImpl.createTables(dsrc);
      ApacheApplicationComponentImpl.createTables(dsrc);
      ServerManagementActionImpl.createTables(dsrc);
      ProblemMonitoringLogImpl.createTables(dsrc);  
      ProblemReportingGatherFileImpl.createTables(dsrc);  
      WasApplicationContainerImpl.createTables(dsrc);
      DB2ApplicationContainerImpl.createTables(dsrc);
      MySqlApplicationContainerImpl.createTables(dsrc);
      DominoApplicationContainerImpl.createTables(dsrc);
      ApacheApplicationContainerImpl.createTables(dsrc);
      CustomApplicationContainerImpl.createTables(dsrc);
      ApplicationAdminActionImpl.createTables(dsrc);
      ServerAppPortImpl.createTables(dsrc);  

      ClientApplicationImpl.createTables(dsrc);
      ClientInstallImageImpl.createTables(dsrc);

      IbmIRequisiteProductImpl.createTables(dsrc);
      IbmIRequisiteFixImpl.createTables(dsrc);
      IsvFixImpl.createTables(dsrc);
      
      CptFileImpl.createTables(dsrc);
      InterimVrliImpl.createTables(dsrc);
      
      UserManagementActionImpl.createTables(dsrc);
      VoipApplicationContainerImpl.createTables(dsrc);  
      
      ApplicationVariableImpl.createTables(dsrc);

      ApplOsGroupImpl.createTables(dsrc);

      FixUpdateHistoryImpl.createTables(dsrc);
      
      NetworkActionImpl.createTables(dsrc);
      
      // create the LocalEnrollmentInfo table
      LocalEnrollmentTableImpl.createTables(dsrc);
      
      // create the ProductProperties table
      ProductPropertiesImpl.createTables(dsrc);
    }
    finally {
      if (dsrc != null) {
        BcRepositoryDataSourcePool.checkin(dsrc);
      }
      _bypassExistence = false;
    }
    // Written only when every create call above returned normally, so the file's presence marks a
    // completed creation. Write failures are only logged; the repository then reads as not
    // existing.
    writeRepositoryLevel(BCREPO_LEVEL);
  }

  /**
   * Drops all of the repository tables and deletes the repository level file.  
   * The utility tables are dropped first.
   * 
   * @throws BBPException 
   */
  public static void dropAllTables() throws BBPException {
    _bypassExistence = true;
    BcRepositoryDataSource dsrc = null;

    try {
      dsrc = BcRepositoryDataSourcePool.checkoutNoCheck();
      // The level file is cleared only if every drop returned normally. dropTable treats a missing
      // table as done, so a partial run can be repeated.
      dropUtilTables(dsrc);

      // drop all of the specific Bc Repository object tables (and all auxiliary tables for that object)
      ProductImpl.dropTables(dsrc);  
      ServerApplicationImpl.dropTables(dsrc);  

      ApplicationComponentImpl.dropTables(dsrc);  
      ApacheApplicationComponentImpl.dropTables(dsrc);
      ServerManagementActionImpl.dropTables(dsrc);  
      ProblemMonitoringLogImpl.dropTables(dsrc);  
      ProblemReportingGatherFileImpl.dropTables(dsrc);  
      WasApplicationContainerImpl.dropTables(dsrc);
      DB2ApplicationContainerImpl.dropTables(dsrc);
      MySqlApplicationContainerImpl.dropTables(dsrc);
      DominoApplicationContainerImpl.dropTables(dsrc);
      ApacheApplicationContainerImpl.dropTables(dsrc);
      CustomApplicationContainerImpl.dropTables(dsrc);
      ApplicationAdminActionImpl.dropTables(dsrc);
      ServerAppPortImpl.dropTables(dsrc);

      ClientApplicationImpl.dropTables(dsrc);
      ClientInstallImageImpl.dropTables(dsrc);

      IbmIRequisiteProductImpl.dropTables(dsrc);
      IbmIRequisiteFixImpl.dropTables(dsrc);
      IsvFixImpl.dropTables(dsrc);

      CptFileImpl.dropTables(dsrc);
      InterimVrliImpl.dropTables(dsrc);

      UserManagementActionImpl.dropTables(dsrc);
      VoipApplicationContainerImpl.dropTables(dsrc);

      ApplicationVariableImpl.dropTables(dsrc);

      ApplOsGroupImpl.dropTables(dsrc);

      FixUpdateHistoryImpl.dropTables(dsrc);
      
      NetworkActionImpl.dropTables(dsrc);
      
      // drop the "LocalEnrollmentInfo" table
      LocalEnrollmentTableImpl.dropTables(dsrc);
      
      // drop the "ProductProperties" table
      ProductPropertiesImpl.dropTables(dsrc);

      // Drop migration info & local properties tables
      LocalPropertiesImpl.dropTables(dsrc);
      MigrationInfoImpl.dropTables(dsrc);
    }
    finally {
      if (dsrc != null) {
        BcRepositoryDataSourcePool.checkin(dsrc);
      }
      _bypassExistence = false;
    }

    clearRepositoryLevel();
  }


  /**
   * Migrates the repository tables by creating all of the tables that do not 
   * exist yet.  Does nothing if the cube is not configured.
   * 
   * @throws BBPException 
   */
  public static void migrateTables() throws BBPException {

    // Migration runs only when the setup state is exactly 100. Any other value returns without
    // touching the database.
    if (NetExternals.getSetupState() != 100) {
      cmdPrintln("Cube not configured, no migration done.");
      _logger.trace("Cube not configured, no bcrepository migration done.", CLASS, "migrateTables");
      return;
    }

    // create the bcrepository tables
    createAllTables();
  }


  private static void printUsage() {
    cmdPrintln("usage: RepositoryUtils -createTables | -dropTables | -migrateTables");
  }


  /**
   * Main routine to run createTables, dropTables or migrateTables.
   * 
   * @param argv  String array of command line arguments.
   */
  public static void main(String argv[]) {
    // Enables cmdPrintln output, including the usage text. Failures are printed as stack traces
    // and not turned into an exit status.
    _isCmdLine = true;

    try {
      // Argument must be one of:
      //  -createTables - creates the repository tables
      //  -dropTables  - drops all repository tables
      //  -migrateTables - creates the missing repository tables if the cube is configured
      if (argv.length != 1) {
        printUsage();
      }
      else if (argv[0].equalsIgnoreCase("-createTables")) {
        createAllTables();
      }
      else if (argv[0].equalsIgnoreCase("-dropTables")) {
        dropAllTables();
      }
      else if (argv[0].equalsIgnoreCase("-migrateTables")) {
        migrateTables();
      }
      else {
        printUsage();
      }
    } 
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
