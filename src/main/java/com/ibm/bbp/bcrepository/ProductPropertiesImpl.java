/*
 * Stores string properties per toolkit UUID and key in one database table, and can create and drop
 * that table. Values of at most 2000 UTF-8 bytes go in the SHORTVALUE VARCHAR column and longer
 * ones in the LONGVALUE CLOB column; reads take SHORTVALUE first and fall back to LONGVALUE. Each
 * public method checks a data source out of BcRepositoryDataSourcePool, runs prepared statements,
 * and in finally closes its result set and checks the data source back in. Writes first SELECT the
 * row to choose between UPDATE and INSERT. When the table is missing (SQL state 42704), reads and
 * writes throw a BBP45799 exception, while removals return quietly.
 */
package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;

import java.io.UnsupportedEncodingException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

class ProductPropertiesImpl extends ProductProperties {
  public static final String COPYRIGHT =
      "Licensed Materials - Property of IBM (C) COPYRIGHT 2009, 2009 All Rights Reserved. " +
      "US Government Users restricted Rights -  " +
      "Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
  private static final String CLASS = ProductPropertiesImpl.class.getCanonicalName();
  private static BBPLogger _logger = RepositoryUtils.getLogger();

  /**
   * Unqualified table name; also used to build the index name in createTables and passed to
   * reorgTable.
   */
  private static String _tableShortName = "PRODUCTPROPERTIES";
  /**
   * Schema-qualified name, fixed once when the class loads, so every statement uses the schema
   * RepositoryUtils.schema() gave at that moment.
   */
  private final static String _tableLongName = (RepositoryUtils.schema() + "." + _tableShortName);

  private final static String COL_TOOLKITUUID = "TOOLKITUUID";
  private final static String COL_KEY = "KEY";
  private final static String COL_LONGVALUE = "LONGVALUE";
  private final static String COL_SHORTVALUE = "SHORTVALUE";

  /**
   * Limit in UTF-8 bytes, not characters: 700 three-byte characters are 2100 bytes and go to
   * LONGVALUE, while exactly 2000 bytes still go to SHORTVALUE. createTables sizes the SHORTVALUE
   * column from the same value, which keeps the split rule and the column width in step.
   */
  private static int SHORTVALUE_UTF8_LENGTH = 2000;


  /**
   * Handles SQLExceptions.
   * Checks for the 'table not found' sqlstate.
   *
   * @return BBPException if the table was not found, otherwise null
   */
  private static BBPException handleTableNotFound(SQLException sqlex, String method) {
    if ("42704".equals(sqlex.getSQLState())) {  // table not found sqlstate
      String msgtext = "ProductProperties table (" + _tableLongName + ") has not yet been created.";
      BBPMessage msg = new BBPMessage("BBP45799", null, msgtext);
      // The message is logged at severe with the SQL cause before it is returned, so callers that
      // get a non-null result can throw or drop it without logging again.
      _logger.severe(msg, CLASS, method, sqlex);
      return (new BBPException(msg));
    }
    return (null);
  }


  @Override
  public String getProperty(String toolkituuid, String key)
      throws BBPException {
    // Stays null when no row matches, or when both value columns are null.
    BcRepositoryDataSource db = null;
    ResultSet rs = null;
    String value = null;

    try {
      db = BcRepositoryDataSourcePool.checkout();
      PreparedStatement stmt = db.prepareStatement(
          "SELECT LONGVALUE,SHORTVALUE FROM " + _tableLongName +
          " WHERE TOOLKITUUID = ? AND KEY = ?");
      stmt.setString(1, toolkituuid);
      stmt.setString(2, key);

      stmt.executeQuery();
      rs = stmt.getResultSet();

      // Only the first matching row is read; createTables defines no unique key on the two
      // columns.
      if (rs.next()) {
        Clob longVal = null;
        // SHORTVALUE wins, and the CLOB is fetched only when it is null, which matches how
        // setProperty fills exactly one of the two columns.
        value = RepositoryUtils.getResultString(rs, COL_SHORTVALUE);
        if (value == null) {
          longVal = rs.getClob(COL_LONGVALUE);
        }
        if (longVal != null) {
          // Clob positions are 1-based in JDBC, so this reads the whole CLOB; the length is
          // narrowed to int.
          value = longVal.getSubString(1, (int) longVal.length());
        }
      }

    } catch (BBPException bbpe) {
      _logger.trace("Caught BBP exception. " + bbpe.toString(), CLASS, "getProperty");
      throw (bbpe);
    } catch (SQLException sqlex) {
      // A missing table gives the BBP45799 exception; any other SQL error is converted by
      // RepositoryUtils.handleSQLException and thrown.
      BBPException bbpe = handleTableNotFound(sqlex, "getProperty");
      if (bbpe != null) throw bbpe;
      throw RepositoryUtils.handleSQLException(sqlex, CLASS, "getProperty");
    } finally {
      // Runs on success and on every exception, so the pooled data source goes back to the pool
      // even when the query fails.
      RepositoryUtils.closeResultSet(rs);
      BcRepositoryDataSourcePool.checkin(db);
    }

    return (value);
  }


  @Override
  public Properties getProperties(String toolkituuid)
      throws BBPException {

    BcRepositoryDataSource db = null;
    ResultSet rs = null;
    // Returned empty when the toolkit UUID has no rows.
    Properties result = new Properties();
    try {
      db = BcRepositoryDataSourcePool.checkout();

      PreparedStatement stmt = db.prepareStatement(
          "SELECT * FROM " + _tableLongName +
          " WHERE TOOLKITUUID = ?");
      stmt.setString(1, toolkituuid);

      stmt.executeQuery();
      rs = stmt.getResultSet();

      while (rs.next()) {
        String key = RepositoryUtils.getResultString(rs, COL_KEY);
        String lval = null;
        String value = null;
        Clob longVal = null;
        // Same short-then-long lookup as getProperty, done once for each row.
        value = RepositoryUtils.getResultString(rs, COL_SHORTVALUE);
        if (value == null) {
          longVal = rs.getClob(COL_LONGVALUE);
        }
        if (longVal != null) {
          value = longVal.getSubString(1, (int) longVal.length());
        }
        result.setProperty(key, value);
      }

    } catch (BBPException bbpe) {
      _logger.trace("Caught BBP exception. " + bbpe.toString(), CLASS, "getProperties");
      throw (bbpe);
    } catch (SQLException sqlex) {
      BBPException bbpe = handleTableNotFound(sqlex, "getProperties");
      if (bbpe != null) throw bbpe;
      throw RepositoryUtils.handleSQLException(sqlex, CLASS, "getProperties");
    } finally {
      RepositoryUtils.closeResultSet(rs);
      BcRepositoryDataSourcePool.checkin(db);
    }
    return (result);
  }


  @Override
  public void removeProperty(String toolkituuid, String key) {
    BcRepositoryDataSource db = null;
    ResultSet rs = null;
    try {
      db = BcRepositoryDataSourcePool.checkout();
      PreparedStatement stmt = db.prepareStatement(
          "DELETE FROM " + _tableLongName +
          " WHERE TOOLKITUUID = ? AND KEY = ?");

      stmt.setString(1, toolkituuid);
      stmt.setString(2, key);

      // Affected row count; zero means no row matched, which is traced rather than treated as an
      // error.
      int result = stmt.executeUpdate();
      if (_logger.isTraceEnabled()) {
        if (result > 0) {
          _logger.trace("Deleted <" + toolkituuid + "," + key + "> from ProductProperties table.",
              CLASS, "remove");
        } else {
          _logger.trace("Request to delete non-existant key <" + toolkituuid + "," + key + "> from ProductProperties table.", CLASS, "remove");
        }
      }
    } catch (BBPException bbpe) {
      _logger.trace("Caught BBP exception: " + bbpe.toString(), CLASS, "remove");
      return;
    } catch (SQLException sqlex) {
      BBPException bbpe = handleTableNotFound(sqlex, "remove");
      // A missing table is treated as having nothing to delete.
      if (bbpe != null) return;
      // The converted exception is not thrown, so the caller still sees a normal return.
      RepositoryUtils.handleSQLException(sqlex, CLASS, "remove");
      if (_logger.isTraceEnabled()) {
        _logger.trace("Toolkituuid=" + toolkituuid + ", key=" + key, CLASS, "remove");
      }
    } finally {
      RepositoryUtils.closeResultSet(rs);
      BcRepositoryDataSourcePool.checkin(db);
    }
  }


  @Override
  public void removeProductProperties(String toolkituuid) {
    BcRepositoryDataSource db = null;
    try {
      db = BcRepositoryDataSourcePool.checkout();
      removeProductProperties(db, toolkituuid);
    } catch (Throwable th) {
      _logger.trace("Caught exception: " + th.toString(), CLASS, "removeProduct");
    } finally {
      BcRepositoryDataSourcePool.checkin(db);
    }
  }


  /**
   * Remove toolkit properties
   */
  static void removeProductProperties(BcRepositoryDataSource db, String toolkituuid) {
    ResultSet rs = null;
    try {
      PreparedStatement stmt = db.prepareStatement(
          "DELETE FROM " + _tableLongName +
          " WHERE TOOLKITUUID = ?");

      stmt.setString(1, toolkituuid);

      int result = stmt.executeUpdate();
      if (_logger.isTraceEnabled()) {
        _logger.trace("Deleted " + result + " keys for toolkituuid=" + toolkituuid +
            " from ProductProperties table.", CLASS, "removeProduct");
      }
    } catch (SQLException sqlex) {
      BBPException bbpe = handleTableNotFound(sqlex, "removeProduct");
      // As in removeProperty, a missing table counts as nothing to remove.
      if (bbpe != null) return;
      RepositoryUtils.handleSQLException(sqlex, CLASS, "removeProduct");
      if (_logger.isTraceEnabled()) {
        _logger.trace("Toolkituuid=" + toolkituuid, CLASS, "removeProduct");
      }
    } finally {
      RepositoryUtils.closeResultSet(rs);
    }
  }


  @Override
  public void setProperty(String toolkituuid, String key, String value)
      throws BBPException {
    // A null value means delete, so a stored value can never be null.
    if (value == null) {
      removeProperty(toolkituuid, key);
      return;
    }

    BcRepositoryDataSource db = null;
    ResultSet rs = null;
    try {
      db = BcRepositoryDataSourcePool.checkout();
      PreparedStatement stmt = db.prepareStatement(
          "SELECT \"KEY\" FROM " + _tableLongName +
          " WHERE TOOLKITUUID = ? AND KEY = ?");
      stmt.setString(1, toolkituuid);
      stmt.setString(2, key);

      stmt.executeQuery();
      rs = stmt.getResultSet();
      // Decides UPDATE against INSERT. The result set is closed and nulled here so the finally
      // block does not close it again.
      boolean exists = rs.next();
      rs.close();
      rs = null;
      String smallval = null;
      String largeval = null;

      try {
        // Example: "abc" is 3 bytes, so SHORTVALUE gets "abc" and LONGVALUE gets null; 2001 ASCII
        // characters are 2001 bytes, so they go to LONGVALUE.
        if (value.getBytes("UTF-8").length > SHORTVALUE_UTF8_LENGTH) {
          largeval = value;
        } else {
          smallval = value;
        }
      } catch (UnsupportedEncodingException e) {
        // log exception
        _logger.severe("Exception getting value length", CLASS, "set", e);
      }
      // The UPDATE writes both columns, so one that moves from long to short (or back) clears the
      // other, and the read rule of taking SHORTVALUE first still finds the current value.
      if (exists) {
        PreparedStatement pst =
            db.prepareStatement("UPDATE " + _tableLongName +
                " SET " +
                " LONGVALUE" + " = ?, " + "SHORTVALUE" + " = ?" +
                " WHERE TOOLKITUUID = ? AND KEY = ?");

        // Sets the CLOB parameter with setString; it is null when the value went to SHORTVALUE.
        pst.setString(1, largeval);
        pst.setString(2, smallval);
        pst.setString(3, toolkituuid);
        pst.setString(4, key);

        pst.executeUpdate();
        if (_logger.isTraceEnabled()) {
          _logger.trace("Replaced <" + toolkituuid + "," + key + "> in ProductProperties table.", CLASS, "set");
        }
      } else {
        String sql = "INSERT INTO " + _tableLongName + " (" +
            " TOOLKITUUID, KEY, LONGVALUE, SHORTVALUE )" +
            " VALUES(?,?,?,?)";
        PreparedStatement pst = db.prepareStatement(sql);

        pst.setString(1, toolkituuid);
        pst.setString(2, key);
        pst.setString(3, largeval);
        pst.setString(4, smallval);

        pst.executeUpdate();
        _logger.trace("Inserted <" + key + "> into ProductProperties table.", CLASS, "set");
      }
    } catch (BBPException bbpe) {
      _logger.trace("Caught BBP exception: " + bbpe.toString(), CLASS, "set");
      throw bbpe;
    } catch (SQLException sqlex) {
      BBPException bbpe = handleTableNotFound(sqlex, "set");
      // Unlike the removal methods, every SQL error is turned into a BBPException and thrown after
      // tracing the inputs.
      if (bbpe == null) bbpe = RepositoryUtils.handleSQLException(sqlex, CLASS, "set");
      if (_logger.isTraceEnabled()) {
        _logger.trace("  Toolkituuid= " + toolkituuid, CLASS, "set");
        _logger.trace("  Key= " + key, CLASS, "set");
        _logger.trace("  Value=" + value, CLASS, "set");
      }
      throw bbpe;
    } finally {
      RepositoryUtils.closeResultSet(rs);
      BcRepositoryDataSourcePool.checkin(db);
    }
  }


  @Override
  public void setProperties(String toolkituuid, Properties config)
      throws BBPException {
    // A null map is a no-op, with no data source checked out.
    if (config == null) return;

    String key = null;
    String value = null;
    String sql = null;
    PreparedStatement selstmt = null;
    PreparedStatement updstmt = null;
    PreparedStatement insstmt = null;
    ResultSet rs = null;

    BcRepositoryDataSource db = null;
    try {
      db = BcRepositoryDataSourcePool.checkout();
      sql = "SELECT \"KEY\" FROM " + _tableLongName +
          " WHERE TOOLKITUUID = ? AND KEY = ?";
      // The three statements are prepared once and reused for every key, with parameters rebound
      // on each pass.
      selstmt = db.prepareStatement(sql);

      sql = "UPDATE " + _tableLongName +
          " SET " +
          " LONGVALUE" + " = ?, " + "SHORTVALUE" + " = ?" +
          " WHERE TOOLKITUUID = ? AND KEY = ?";
      updstmt = db.prepareStatement(sql);

      sql = "INSERT INTO " + _tableLongName + " (" +
          " TOOLKITUUID, KEY, LONGVALUE, SHORTVALUE )" +
          " VALUES(?,?,?,?)";
      insstmt = db.prepareStatement(sql);

      // Walks only the keys stored directly in the map; defaults held by the Properties object are
      // not written.
      Iterator it = config.keySet().iterator();
      while (it.hasNext()) {
        key = (String) it.next();
        value = config.getProperty(key);

        selstmt.setString(1, toolkituuid);
        selstmt.setString(2, key);

        selstmt.executeQuery();
        rs = selstmt.getResultSet();

        // Each key gets its own existence check, so the keys are applied one at a time as separate
        // UPDATE or INSERT statements.
        boolean exists = rs.next();

        // Closed in the loop so the select can run again; finally closes whatever rs still refers
        // to.
        rs.close();

        String smallval = null;
        String largeval = null;

        try {
          // Same 2000-byte split as setProperty.
          if (value.getBytes("UTF-8").length > SHORTVALUE_UTF8_LENGTH) {
            largeval = value;
          } else {
            smallval = value;
          }
        } catch (UnsupportedEncodingException e) {
          // log exception
          _logger.severe("Exception getting value length", CLASS, "setProperties", e);
        }
        if (exists) {
          updstmt.setString(1, largeval);
          updstmt.setString(2, smallval);
          updstmt.setString(3, toolkituuid);
          updstmt.setString(4, key);

          updstmt.executeUpdate();

          if (_logger.isTraceEnabled()) {
            _logger.trace("Replaced <" + toolkituuid + "," + key + "> in ProductProperties table.", CLASS, "setProperties");
          }

        } else {
          insstmt.setString(1, toolkituuid);
          insstmt.setString(2, key);
          insstmt.setString(3, largeval);
          insstmt.setString(4, smallval);

          insstmt.executeUpdate();

          _logger.trace("Inserted <" + key + "> into ProductProperties table.", CLASS, "setProperties");
        }
      }
    } catch (BBPException bbpe) {
      _logger.trace("Caught BBP exception: " + bbpe.toString(), CLASS, "setProperties");
      throw bbpe;
    } catch (SQLException sqlex) {
      BBPException bbpe = handleTableNotFound(sqlex, "setProperties");
      if (bbpe == null) bbpe = RepositoryUtils.handleSQLException(sqlex, CLASS, "setProperties");
      if (_logger.isTraceEnabled()) {
        _logger.trace("  Toolkituuid= " + toolkituuid, CLASS, "setProperties");
        // key and value are declared outside the loop, so on failure they hold the key being
        // processed when the error happened.
        _logger.trace("  Key= " + key, CLASS, "setProperties");
        _logger.trace("  Value=" + value, CLASS, "setProperties");
      }
      throw bbpe;
    } finally {
      RepositoryUtils.closeResultSet(rs);
      BcRepositoryDataSourcePool.checkin(db);
    }
  }


  @Override
  public String[] listKeys(String toolkituuid)
      throws BBPException {
    BcRepositoryDataSource db = null;
    ResultSet rs = null;
    // Stays empty, and becomes a zero-length array, when the toolkit has no keys.
    ArrayList<String> result = new ArrayList<String>();

    try {
      db = BcRepositoryDataSourcePool.checkout();
      PreparedStatement stmt = db.prepareStatement(
          "SELECT \"KEY\" FROM " + _tableLongName +
          " WHERE TOOLKITUUID = ? ORDER BY KEY");
      stmt.setString(1, toolkituuid);

      stmt.executeQuery();
      rs = stmt.getResultSet();

      while (rs.next()) {
        String key = RepositoryUtils.getResultString(rs, COL_KEY);
        result.add(key);
      }
    } catch (BBPException bbpe) {
      _logger.trace("Caught BBP exception. " + bbpe.toString(), CLASS, "listKeys");
      throw (bbpe);
    } catch (SQLException sqlex) {
      BBPException bbpe = handleTableNotFound(sqlex, "listKeys");
      if (bbpe != null) throw bbpe;
      throw RepositoryUtils.handleSQLException(sqlex, CLASS, "listKeys");
    } finally {
      RepositoryUtils.closeResultSet(rs);
      BcRepositoryDataSourcePool.checkin(db);
    }
    return (result.toArray(new String[result.size()]));
  }


  @Override
  public String[] listProducts()
      throws BBPException {

    BcRepositoryDataSource db = null;
    ResultSet rs = null;
    ArrayList<String> result = new ArrayList<String>();

    try {
      db = BcRepositoryDataSourcePool.checkout();
      // DISTINCT gives each toolkit UUID once, however many keys it has, sorted ascending.
      PreparedStatement stmt = db.prepareStatement(
          "SELECT DISTINCT TOOLKITUUID FROM " + _tableLongName + " ORDER BY TOOLKITUUID");

      stmt.executeQuery();
      rs = stmt.getResultSet();

      while (rs.next()) {
        String tkuuid = RepositoryUtils.getResultString(rs, COL_TOOLKITUUID);
        result.add(tkuuid);
      }
    } catch (BBPException bbpe) {
      _logger.trace("Caught BBP exception. " + bbpe.toString(), CLASS, "listProducts");
      throw (bbpe);
    } catch (SQLException sqlex) {
      BBPException bbpe = handleTableNotFound(sqlex, "listProducts");
      if (bbpe != null) throw bbpe;
      throw RepositoryUtils.handleSQLException(sqlex, CLASS, "listProducts");
    } finally {
      RepositoryUtils.closeResultSet(rs);
      BcRepositoryDataSourcePool.checkin(db);
    }

    return (result.toArray(new String[result.size()]));
  }


/*
 * package level methods...
 */

  static void createTables(BcRepositoryDataSource db)
      throws BBPException {
    // The VARCHAR width comes from SHORTVALUE_UTF8_LENGTH, so setProperty never sends a short
    // value wider than the column.
    String UTF8_VARCHAR = RepositoryUtils.utf8_varchar(SHORTVALUE_UTF8_LENGTH);
    String UTF8_CLOB = RepositoryUtils.utf8_clob("1M");

    // Both identifying columns are NOT NULL UTF-8 CHAR columns, 100 units for the toolkit UUID and
    // 250 for the key.
    String toolkituuid_column = " " + COL_TOOLKITUUID + " " + db.utf8_char(100) + " NOT NULL";
    String key_column = " " + COL_KEY + " " + db.utf8_char(250) + " NOT NULL";

    String table = "CREATE TABLE " + _tableLongName + " ( " +
        toolkituuid_column + ", " +
        key_column + ", " +
        COL_LONGVALUE + " " + UTF8_CLOB + ", " +
        COL_SHORTVALUE + " " + UTF8_VARCHAR +
        ")";

    // The index name takes its schema from db.getSchema(), while the table name uses
    // RepositoryUtils.schema().
    String indexName = db.getSchema() + ".I_" + _tableShortName + "_TOOLKITUUID";
    String index = "CREATE INDEX " + indexName + " ON " + _tableLongName + " ( " +
        COL_TOOLKITUUID +
        " )";

    int tableCount = 0;
    boolean reorg = false;
    Connection conn = db.getConnection();
    // Returns whether the table was created on this call.
    boolean created = RepositoryUtils.createTable(db, _tableLongName, table);
    // reorg is false at this point, so this branch does not run.
    if (!created && reorg) {
      db.reorgTable(_tableShortName);
    }
    // The index covers the toolkit UUID alone, which getProperties, listKeys and
    // removeProductProperties filter on. It is requested whether or not the table was new.
    RepositoryUtils.createIndex(conn, index);
  }

  /**
   * Drop the table
   */
  static void dropTables(BcRepositoryDataSource db)
      throws BBPException {
    // Drops the table named by _tableLongName through RepositoryUtils.
    RepositoryUtils.dropTable(db, _tableLongName);
  }
}
