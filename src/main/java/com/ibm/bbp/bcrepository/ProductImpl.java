/*
 * Maps products between Java objects and two repository tables: one row per product, plus a side
 * table listing the retain PIDs each product requires. A read builds a ProductImpl from a result
 * row, decrypts the license key and maintenance dates, and then loads interim VRLI entries,
 * required PIDs and server and client applications over the same pooled connection. Setters record
 * changes and mark the object MODIFIED. commitToRepository then inserts, updates or deletes
 * according to the object state, writes the encrypted columns in separate UPDATEs, bumps the
 * repository change ID and cascades to the applications. Static helpers answer dependency queries
 * by joining the two tables, and they create or upgrade the schema.
 */
package com.ibm.bbp.bcrepository;

import com.ibm.bbp.framework.common.repository.ProductCommon;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.crypto.Cipher;

/**
 * Keeps the row's data in fields inherited from Product and adds what the encrypted columns need:
 * pending ciphertext, per-column change flags that writeEncryptedFields consumes, and decryption
 * failures that the getters rethrow.
 */
class ProductImpl extends Product
{

  /**
   * Change ID of the repository at the time this object was read. The ResultSet constructor sets
   * it; the key-only constructor leaves it null, and then isCurrentWithRepository returns false.
   */
  Object _repositoryChangeId = null;
  /**
   * Signature bytes as stored in the SIGNATURE column or as produced by sign. Null means unsigned,
   * and isValidSignature then returns false.
   */
  private byte[] _signature = null;
  private boolean _signatureChanged = false;
  /**
   * Ciphertext waiting to be written to LICENSEKEY. It is written only when _licenseKeyChanged is
   * set, and it may be null, which clears the column.
   */
  private byte[] _newLicenseKey = null;
  private boolean _licenseKeyChanged = false;
  /**
   * Encrypted maintenance dates pending a commit. One UPDATE writes both of them together when
   * _maintenanceDatesChanged is set.
   */
  private byte[] _newMaintenanceStart = null;
  private byte[] _newMaintenanceEnd = null;
  private boolean _maintenanceDatesChanged = false;
  /**
   * Cube UUID, read when each instance is created. It is the password for decrypting the stored
   * columns and for recomputing the signature in isValidSignature.
   */
  private String _uuid = SystemSettings.getCubeUUID();
  /**
   * Decryption failures saved by the ResultSet constructor, one per encrypted column. The matching
   * getter throws the saved exception instead of returning a value, so the other columns stay
   * readable.
   */
  private BBPException _meEncryptionException = null;
  private BBPException _msEncryptionException = null;
  private BBPException _lkEncryptionException = null;

  private final static String         CLASS  = ProductImpl.class.getCanonicalName();
  private static BBPLogger            _logger = RepositoryUtils.getLogger();

  /**
   * The short names are what the column checks and the reorg in createTables take; the full names,
   * prefixed with the schema, are used in all SQL text. Static fields initialize in text order, so
   * these must stay above the SQL constants that are built from them.
   */
  private static final String         _productsShortName =
      "PRODUCTS";
  private static final String         _productsFullName =
      RepositoryUtils.schema()+"."+_productsShortName;
  private static final String         _requiredProductPidsShortName =
      "REQUIREDPRODUCTPIDS";
    private static final String         _requiredProductPidsFullName =
      RepositoryUtils.schema()+"."+_requiredProductPidsShortName;

  /**
   * Column names shared by the SELECT readers, the INSERT and UPDATE column arrays and the CREATE
   * TABLE text. Renaming one changes every statement that uses it.
   */
  private static final String COL_REPOSITORYKEY = "REPOSITORYKEY";
  private static final String COL_APPLICATIONTYPE = "APPLICATIONTYPE";
  private static final String COL_BASEVRLI = "BASEVRLI";
  private static final String COL_CURRENTVRLI = "CURRENTVRLI";
  private static final String COL_DEPLOYMENTMODEL = "DEPLOYMENTMODEL";
  private static final String COL_DESCRIPTIONID = "DESCRIPTIONID";
  private static final String COL_DOWNLOADCHECKSUM = "DOWNLOADCHECKSUM";
  private static final String COL_DOWNLOADSIZE = "DOWNLOADSIZE";
  private static final String COL_DOWNLOADURL = "DOWNLOADURL";
  private static final String COL_ENTITLEMENTRCDNO = "ENTITLEMENTRCDNO";
  private static final String COL_ENTITLEMENTTYPE = "ENTITLEMENTTYPE";
  private static final String COL_FIXLEVEL = "FIXLEVEL";
  private static final String COL_ISVCONTRACTNO = "ISVCONTRACTNO";
  private static final String COL_ISVPARTNUMBER = "ISVPARTNUMBER";
  private static final String COL_LICENSEKEY = "LICENSEKEY";
  private static final String COL_LICENSEKEYREQUIRED = "LICENSEKEYREQUIRED";
  private static final String COL_LICENSESCRIPTPATHTYPE = "LICENSESCRIPTPATHTYPE";
  private static final String COL_LICENSESCRIPTPATH = "LICENSESCRIPTPATH";
  private static final String COL_LICENSESCRIPTCOMPID = "LICENSESCRIPTCOMPID";
  private static final String COL_LICENSEURL = "LICENSEURL";
  private static final String COL_MAINTENANCESTART = "MAINTENANCESTART";
  private static final String COL_MAINTENANCEEND = "MAINTENANCEEND";
  private static final String COL_NAMEINCPTFILE = "NAMEINCPTFILE";
  private static final String COL_PRODUCTIONREFRESHID = "PRODUCTIONREFRESHID";
  private static final String COL_PRODUCTNAMEID = "PRODUCTNAMEID";
  private static final String COL_PRODUCTSTATE = "PRODUCTSTATE";
  private static final String COL_RETAINPID = "RETAINPID";
  private static final String COL_SIGNATURE = "SIGNATURE";
  private static final String COL_TOOLKITUUID = "TOOLKITUUID";
  private static final String COL_TOOLKITVERSION = "TOOLKITVERSION";
  private static final String COL_TRACKINGPID = "TRACKINGPID";
  private static final String COL_TRACKINGPARTNO = "TRACKINGPARTNO";
  private static final String COL_UNINSTALLABLE = "UNINSTALLABLE";
  private static final String COL_VERIFYREFRESHID = "VERIFYREFRESHID";
  private static final String COL_VRM = "VRM";

    /**
     * Boolean columns are SMALLINT: true is stored as 1 and false as 0, and on read any nonzero
     * value, say 2, counts as true. JDBC getInt returns 0 for SQL NULL, so a NULL column reads as
     * false.
     */
    private static int boolToInt(boolean val) { return val ? 1 : 0; }
    private static boolean intToBool(int val) { return val != 0 ? true : false; }

    /**
     * Builds an unsaved product from only its key and toolkit UUID. The other fields keep whatever
     * defaults Product gives them, and no change ID is recorded.
     */
    ProductImpl(int repositoryKey, String toolkitUId)
    {
      super(repositoryKey, toolkitUId);
    }

  /**
   * @parameter rs   The ResultSet to read the values from.
   * @parameter changeId  The ID of the database change that
   *                 this instance was created from, as
   *                 returned by RepositoryUtils.getChangeId().
   **/
  ProductImpl(BcRepositoryDataSource conn, ResultSet rs, String changeId)
    throws BBPException
  {
    // Copies the current row of rs into the fields, then decrypts the encrypted columns and loads
    // subordinate data with further queries over conn. The caller must have positioned rs on a row
    // and must keep it open until this returns. Any SQLException is converted by
    // handleSQLException into the exception that is thrown.
    try
      {
        _repositoryChangeId = changeId;
        setRepositoryKey(rs.getInt(COL_REPOSITORYKEY));
        _toolkitUUId = RepositoryUtils.getResultString(rs, COL_TOOLKITUUID);
        // APPLICATIONTYPE and PRODUCTSTATE have no null fallback. Enum.valueOf throws
        // IllegalArgumentException for a name that is not a constant, and the SQLException handler
        // below does not catch that exception.
        _applicationType = ApplicationType.
          valueOf(RepositoryUtils.getResultString(rs, COL_APPLICATIONTYPE));
        _productNameId = RepositoryUtils.getResultString(rs, COL_PRODUCTNAMEID);
        _descriptionId = RepositoryUtils.getResultString(rs, COL_DESCRIPTIONID);
        _vrm = RepositoryUtils.getResultString(rs, COL_VRM);
        _fixLevel = RepositoryUtils.getResultString(rs, COL_FIXLEVEL);
        _state = ProductState.valueOf(RepositoryUtils.getResultString(rs, COL_PRODUCTSTATE));
        _retainPid = RepositoryUtils.getResultString(rs, COL_RETAINPID);
        _uninstallable = intToBool(rs.getInt(COL_UNINSTALLABLE));
        _toolkitVersion = RepositoryUtils.getResultString(rs, COL_TOOLKITVERSION);
        _baseVrli = RepositoryUtils.getResultString(rs, COL_BASEVRLI);
        _currentVrli = RepositoryUtils.getResultString(rs, COL_CURRENTVRLI);
        _downloadChecksum = RepositoryUtils.getResultString(rs, COL_DOWNLOADCHECKSUM);
        // getLong returns 0 when DOWNLOADSIZE is SQL NULL, so a missing size reads as 0.
        _downloadSize = rs.getLong(COL_DOWNLOADSIZE);
        _downloadUrl = RepositoryUtils.getResultString(rs, COL_DOWNLOADURL);
        String s_licenseScriptPathType = RepositoryUtils.getResultString(rs, COL_LICENSESCRIPTPATHTYPE);
        // A NULL path type falls back to UNDEFINED, but the script object is built only when the
        // path itself is present. With a NULL path, the type and the component ID are discarded.
        RepositoryCommon.PathType licenseScriptPathType = 
          (s_licenseScriptPathType == null)
          ? RepositoryCommon.PathType.UNDEFINED
          : RepositoryCommon.PathType.valueOf(s_licenseScriptPathType);
        String licenseScriptPath = RepositoryUtils.getResultString(rs, COL_LICENSESCRIPTPATH);
        String licenseScriptCompId = RepositoryUtils.getResultString(rs, COL_LICENSESCRIPTCOMPID);
        if (licenseScriptPath == null)
          {
            _licenseScript=null;
          }
        else
          {
            _licenseScript = new LicenseScript(licenseScriptPathType,
                                               licenseScriptPath,
                                               licenseScriptCompId);
          }
        // The signature is kept as raw bytes. isValidSignature checks it later; nothing here
        // verifies it.
        _signature = rs.getBytes(COL_SIGNATURE);
        _isvPartNumber = RepositoryUtils.getResultString(rs, COL_ISVPARTNUMBER);
        _trackingPID = RepositoryUtils.getResultString(rs, COL_TRACKINGPID);
        _trackingPartNumber = RepositoryUtils.getResultString(rs, COL_TRACKINGPARTNO);
        _productionRefreshID = RepositoryUtils.getResultString(rs, COL_PRODUCTIONREFRESHID);
        _verifyRefreshID = RepositoryUtils.getResultString(rs, COL_VERIFYREFRESHID);
        _entitlementRecordNumber = RepositoryUtils.getResultString(rs, COL_ENTITLEMENTRCDNO);
        _isvContractNumber = RepositoryUtils.getResultString(rs, COL_ISVCONTRACTNO);
        _licenseURL = RepositoryUtils.getResultString(rs, COL_LICENSEURL);
        _licenseKeyRequired = intToBool(rs.getInt(COL_LICENSEKEYREQUIRED));
        String s_deploymentModel = RepositoryUtils.getResultString(rs, COL_DEPLOYMENTMODEL);
        // Rows written before these columns existed can hold NULL. They fall back to the same
        // defaults that the DEFAULT clauses in createTables use.
        _deploymentModel = (s_deploymentModel == null)
          ? defaultDeploymentModel()
          : ProductCommon.DeploymentModel.valueOf(s_deploymentModel);
        String s_entitlementType = RepositoryUtils.getResultString(rs, COL_ENTITLEMENTTYPE);
        _entitlementType = (s_entitlementType == null)
          ? defaultEntitlementType()
          : ProductCommon.EntitlementType.valueOf(s_entitlementType);
        _nameInCptFile = RepositoryUtils.getResultString(rs, COL_NAMEINCPTFILE);

        // One decrypt cipher, keyed from the cube UUID, serves all three encrypted columns. If
        // building the cipher fails, the exception leaves the constructor; a failure to decrypt a
        // single column is caught below instead.
        Cipher cipher = RepositoryUtils.getCipher(new Password(_uuid),Cipher.DECRYPT_MODE);
        // Ensures the severe message is logged at most once per row. For example, if both the
        // license key and the maintenance end fail, one log entry is written but two exceptions
        // are stored, one for each getter.
        boolean msgLogged=false;
        // On failure the license key field keeps its default, and the failure is saved for
        // getLicenseKey to rethrow. Construction continues with the next column.
        try {
          _licenseKey  = 
            RepositoryUtils.getEncryptedString(rs, COL_LICENSEKEY, cipher);
        } catch (BBPException bbpe) {
          BBPMessage msg = new BBPMessage("BBP46019",null,_toolkitUUId);
          if (!msgLogged) { msgLogged=true;
            _logger.severe(msg,CLASS,"ProductImpl(ResultSet)");
          }
          _lkEncryptionException = new BBPException(msg);
        }
        try {
          _maintenanceStart  = 
            RepositoryUtils.getEncryptedString(rs, COL_MAINTENANCESTART, cipher);
        } catch (BBPException bbpe) {
          BBPMessage msg = new BBPMessage("BBP46019",null,_toolkitUUId);
          if (!msgLogged) { msgLogged=true;
            _logger.severe(msg,CLASS,"ProductImpl(ResultSet)");
          }
          _msEncryptionException = new BBPException(msg);
        }
        try {
          _maintenanceEnd  = 
            RepositoryUtils.getEncryptedString(rs, COL_MAINTENANCEEND, cipher);
        } catch (BBPException bbpe) {
          BBPMessage msg = new BBPMessage("BBP46019",null,_toolkitUUId);
          if (!msgLogged) { msgLogged=true;
            _logger.severe(msg,CLASS,"ProductImpl(ResultSet)");
          }
          _meEncryptionException = new BBPException(msg);
        }

        _logger.traceFiner("Constructed product from ResultSet: "+toString(), CLASS, "ProductImpl(ResultSet)");
        
        // Fetch classes in the InterimVRLI array for this class.
        _interimVrli = InterimVrliImpl.fetchInterimVrli(conn, getRepositoryKey());

        // The subordinate loads all query by the repository key set at the top of this
        // constructor, so they must come after setRepositoryKey.
        fetchRequiredProductPids(conn);

        // Fetch serverapplications and clientapplications for this product.
        _serverApplications = ServerApplicationImpl.fetchApplicationsForProduct(conn,this);
        _clientApplications = ClientApplicationImpl.fetchApplicationsForProduct(conn,this);
        _logger.traceFiner("Finished fetching subordinates for "+toString(), CLASS, "ProductImpl(ResultSet)");

      }
    catch (SQLException e)
      {
        throw RepositoryUtils.handleSQLException(e, CLASS, "ProductImpl(ResultSet)");
      }
  }

  /**
   * Creates a new Product with empty or default values for all fields.
   **/
  public static ProductImpl createImpl(String toolkitUId)
    throws BBPException
  {
    // Reserves the next product key and returns an object in the NEW state; nothing is written
    // until commitChanges. The pooled connection is needed only for the key, and it is checked
    // back in even if getNextKey fails. The product is unsigned, so isValidSignature returns false
    // for it.
    AbstractBcRepositoryObject obj = null;
    BcRepositoryDataSource conn = BcRepositoryDataSourcePool.checkout();
    try {
      int new_key = RepositoryUtils.getNextKey(conn, RepositoryUtils.ObjectType.PRODUCT);
      _logger.trace("Creating Product for toolkitUID="+toolkitUId,CLASS, "create");
      ProductImpl prd = new ProductImpl(new_key, toolkitUId);
      prd.setObjectState(RepositoryObjectState.NEW);
      obj = prd;
      _logger.trace("Created new Product: "+prd.toString(),CLASS, "create");
    } finally {
      BcRepositoryDataSourcePool.checkin(conn);
    }
    return (ProductImpl)obj;
  }

  /**
   * Creates a new Product from values passed in the arguments.
   *
   * @param toolkitUId   The toolkit UUID of the new product.
   * @param retainPid    The retain PID of the new product.
   * @param pwd          A Password object for the password used to generate
   *                     the signature.
   * 
   **/
  public static Product createImpl(String toolkitUId, String retainPid, Password pwd)
    throws BBPException
  {
    // Works like the other factory but also sets the retain PID and signs with pwd. The retain PID
    // must be set before sign, because the signature key is built from the toolkit UUID and the
    // retain PID; signing first would build the key from a null PID. sign marks the signature
    // changed, so the first commit writes it after the INSERT.
    AbstractBcRepositoryObject obj = null;
    BcRepositoryDataSource conn = BcRepositoryDataSourcePool.checkout();
    try {
      int new_key = RepositoryUtils.getNextKey(conn, RepositoryUtils.ObjectType.PRODUCT);
      _logger.trace("Creating Product for toolkitUID="+toolkitUId, CLASS, "create");
      ProductImpl prd = new ProductImpl(new_key, toolkitUId);
      prd._retainPid = retainPid;
      prd.sign(pwd);
      prd.setObjectState(RepositoryObjectState.NEW);
      obj = prd;
      _logger.trace("Created new Product: "+prd.toString(), CLASS, "create");
    } finally {
      BcRepositoryDataSourcePool.checkin(conn);
    }
    return (Product)obj;
  }

  /**
   * Reads the change ID before the SELECT, so if a commit lands between the two reads the object
   * looks stale rather than current. Only the first row is used, and TOOLKITUUID is UNIQUE in the
   * table created below. With no row, handleNoSuchRow is called and, if it returns, the result is
   * null.
   */
  public static Product findProduct(String uuid)
    throws BBPException
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    BcRepositoryDataSource conn = BcRepositoryDataSourcePool.checkout();
    try {
      String changeId = RepositoryUtils.getChangeId(conn);
      stmt = conn.prepareStatement("SELECT * FROM "+_productsFullName+
                                   " WHERE TOOLKITUUID = ?") ;
      stmt.setString(1, uuid);
      stmt.executeQuery();
      rs = stmt.getResultSet();
      if (rs.next()) {
        return new ProductImpl(conn, rs, changeId);
      } else {
        RepositoryUtils.handleNoSuchRow("Product", uuid, null, CLASS, "findProduct");
        return null;
      }
    } catch (SQLException ex) {
      throw RepositoryUtils.handleSQLException(ex, CLASS, "findProduct");
    } finally {
      // The result set is closed before the connection goes back to the pool. Both happen on every
      // path, including the early returns.
      RepositoryUtils.closeResultSet(rs);
      BcRepositoryDataSourcePool.checkin(conn);
    }
  }

  /**
   * Same flow as findProduct, keyed on RETAINPID. RETAINPID has no UNIQUE constraint, so if
   * several rows share a PID, the first row the database returns is used.
   */
  public static Product findProductByRetainPid(String pid)
    throws BBPException
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    BcRepositoryDataSource conn = BcRepositoryDataSourcePool.checkout();
    try {
      String changeId = RepositoryUtils.getChangeId(conn);
      stmt = conn.prepareStatement("SELECT * FROM "+_productsFullName+
                                   " WHERE RETAINPID = ?") ;
      stmt.setString(1, pid);
      stmt.executeQuery();
      rs = stmt.getResultSet();
      if (rs.next()) {
        return new ProductImpl(conn, rs, changeId);
      } else {
        RepositoryUtils.handleNoSuchRow("Product", pid, null, CLASS, "findProduct");
        return null;
      }
    } catch (SQLException ex) {
      throw RepositoryUtils.handleSQLException(ex, CLASS, "findProduct");
    } finally {
      RepositoryUtils.closeResultSet(rs);
      BcRepositoryDataSourcePool.checkin(conn);
    }
  }

  /**
   * Finds the products that require pid. The join pairs each product with its rows in the
   * required-PIDs table, and the WHERE clause keeps the pairs whose required PID equals pid. It
   * returns the dependents' own retain PIDs, or an empty array when none match; for example, if
   * product K requires P, listing P yields K's retain PID.
   */
  static String[] listDependentProductPidsImpl(String pid)
    throws BBPException
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    BcRepositoryDataSource conn = BcRepositoryDataSourcePool.checkout();
    try {
      StringBuilder selectsql = new StringBuilder("SELECT ");
      // Both tables have a RETAINPID column, so the select list qualifies it with the products
      // table and aliases it. The lookup by name in getResultString then reads the dependent's
      // PID, not the required one.
      selectsql.append(_productsFullName).append(".").append(COL_RETAINPID);
      selectsql.append(" AS ").append(COL_RETAINPID).append(" FROM ");
      selectsql.append(_productsFullName).append(" JOIN ").append(_requiredProductPidsFullName).append(" ON ");
      selectsql.append(_productsFullName).append(".").append(COL_REPOSITORYKEY)
        .append(" = ")
        .append(_requiredProductPidsFullName).append(".").append(COL_REPOSITORYKEY);
      selectsql.append(" WHERE ");
      selectsql.append(_requiredProductPidsFullName).append(".").append(COL_RETAINPID).append(" = ?");
      stmt = conn.prepareStatement(selectsql.toString());
      stmt.setString(1, pid);
      stmt.executeQuery();
      rs = stmt.getResultSet();
      ArrayList<String> pids = new ArrayList<String>();
      while (rs.next()) {
        pids.add(RepositoryUtils.getResultString(rs, COL_RETAINPID));
      }
      if (_logger.isTraceEnabled()) {
        _logger.traceFiner("Found "+pids.size()+" dependent products.", CLASS, "listDependentProductPids");
      }
      return pids.toArray(new String[pids.size()]);
    } catch (SQLException ex) {
      throw RepositoryUtils.handleSQLException(ex, CLASS, "listDependentProductPids");
    } finally {
      RepositoryUtils.closeResultSet(rs);
      BcRepositoryDataSourcePool.checkin(conn);
    }
  }

  /**
   * Returns the retain PID for a toolkit UUID, or null when no product row has that UUID. It uses
   * the caller's connection and leaves it checked out; only the result set is closed here.
   */
  private static String lookupRetainPidForToolkituuid(BcRepositoryDataSource conn,String toolkitUId)
    throws BBPException
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String retainPid = null;
    try {
      StringBuilder selectsql = new StringBuilder("SELECT ");
      // The column name is written as a quoted identifier, which SQL matches case-sensitively
      // against the uppercase name.
      selectsql.append("\"").append(COL_RETAINPID).append("\"");
      selectsql.append(" FROM ").append(_productsFullName).append(" WHERE ");
      selectsql.append(COL_TOOLKITUUID).append(" = ?");
      stmt = conn.prepareStatement(selectsql.toString());
      stmt.setString(1, toolkitUId);
      stmt.executeQuery();
      rs = stmt.getResultSet();
      if (rs.next()) {
        retainPid = RepositoryUtils.getResultString(rs,COL_RETAINPID);
        if (_logger.isTraceEnabled()) {
          _logger.traceFiner("Mapped "+toolkitUId+" to "+retainPid, CLASS, "lookupRetainPidForToolkituuid");
        }
      } else {
        if (_logger.isTraceEnabled()) {
          _logger.traceFiner("toolkituuid "+toolkitUId+" not found.", CLASS, "lookupRetainPidForToolkituuid");
        }
      }
      return retainPid;
    } catch (SQLException ex) {
      throw RepositoryUtils.handleSQLException(ex, CLASS, "lookupRetainPidForToolkituuid");
    } finally {
      RepositoryUtils.closeResultSet(rs);
    }
  }

  /**
   * Reverse of the lookup above: it maps a retain PID to a toolkit UUID and returns null when no
   * row matches. The select list has a single column, so reading position 1 gets the toolkit UUID.
   */
  private static String lookupToolkituuidForRetainPid(BcRepositoryDataSource conn,String retainPid)
    throws BBPException
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String toolkitUId = null;
    try {
      StringBuilder selectsql = new StringBuilder("SELECT ");
      selectsql.append("\"").append(COL_TOOLKITUUID).append("\"");
      selectsql.append(" FROM ").append(_productsFullName).append(" WHERE ");
      selectsql.append(COL_RETAINPID).append(" = ?");
      stmt = conn.prepareStatement(selectsql.toString());
      stmt.setString(1, retainPid);
      stmt.executeQuery();
      rs = stmt.getResultSet();
      if (rs.next()) {
        toolkitUId = RepositoryUtils.getResultString(rs,1);
        if (_logger.isTraceEnabled()) {
          _logger.traceFiner("Mapped "+retainPid+" to "+toolkitUId, CLASS, "lookupToolkituuidForRetainPid");
        }
      } else {
        if (_logger.isTraceEnabled()) {
          _logger.traceFiner("Product with retainPid "+retainPid+" not found.", CLASS, "lookupToolkituuidForRetainPid");
        }
      }
      return toolkitUId;
    } catch (SQLException ex) {
      throw RepositoryUtils.handleSQLException(ex, CLASS, "lookupToolkituuidForRetainPid");
    } finally {
      RepositoryUtils.closeResultSet(rs);
    }
  }

  /**
   * Same join as listDependentProductPidsImpl, but it returns the dependents' toolkit UUIDs. It
   * runs on the caller's connection and does not return that connection to the pool.
   */
  private static String[] listDependentProductToolkitUUIdsForPid(BcRepositoryDataSource conn,String pid)
    throws BBPException
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {

      StringBuilder selectsql = new StringBuilder("SELECT ");
      selectsql.append(_productsFullName).append(".").append(COL_TOOLKITUUID);
      selectsql.append(" AS ").append(COL_TOOLKITUUID).append(" FROM ");
      selectsql.append(_productsFullName).append(" JOIN ").append(_requiredProductPidsFullName).append(" ON ");
      selectsql.append(_productsFullName).append(".").append(COL_REPOSITORYKEY)
        .append(" = ")
        .append(_requiredProductPidsFullName).append(".").append(COL_REPOSITORYKEY);
      selectsql.append(" WHERE ");
      selectsql.append(_requiredProductPidsFullName).append(".").append(COL_RETAINPID).append(" = ?");

      stmt = conn.prepareStatement(selectsql.toString());
      stmt.setString(1, pid);
      stmt.executeQuery();
      rs = stmt.getResultSet();

      ArrayList<String> toolkitUUIds = new ArrayList<String>();
      while (rs.next()) {
        toolkitUUIds.add(RepositoryUtils.getResultString(rs, COL_TOOLKITUUID));
      }
      if (_logger.isTraceEnabled()) {
        _logger.traceFiner("Found "+toolkitUUIds.size()+" dependent products.", CLASS, "listDependentProductToolkitUUIdsForPid");
      }
      return toolkitUUIds.toArray(new String[toolkitUUIds.size()]);
    } catch (SQLException ex) {
      throw RepositoryUtils.handleSQLException(ex, CLASS, "listDependentProductToolkitUUIdsForPid");
    } finally {
      RepositoryUtils.closeResultSet(rs);
    }
  }

  /**
   * Maps the toolkit UUID to its retain PID first, because the required-PIDs table stores PIDs,
   * not UUIDs. An unknown UUID, or a product whose retain PID is null or empty, yields an empty
   * array rather than an error.
   */
  static String[] listDependentProductToolkitUUIdsImpl(String toolkituuid)
    throws BBPException
  {
    BcRepositoryDataSource conn = BcRepositoryDataSourcePool.checkout();
    try {
      String retainPid = lookupRetainPidForToolkituuid(conn, toolkituuid);
      if ((retainPid == null) || (retainPid.length() == 0)) {
        return new String[0];
      } else {
        return listDependentProductToolkitUUIdsForPid(conn, retainPid);
      }
    } finally {
      BcRepositoryDataSourcePool.checkin(conn);
    }
  }
  /**
   * Same as the UUID form, but it takes the retain PID straight from product, so no lookup query
   * runs. The connection is still checked out for the join query.
   */
  static String[] listDependentProductToolkitUUIdsImpl(Product product) throws BBPException
  {
    BcRepositoryDataSource conn = BcRepositoryDataSourcePool.checkout();
    try {
      String retainPid = product.getRetainPid();
      if ((retainPid == null) || (retainPid.length() == 0)) {
        return new String[0];
      } else {
        return listDependentProductToolkitUUIdsForPid(conn, retainPid);
      }
    } finally {
      BcRepositoryDataSourcePool.checkin(conn);
    }
  }

  /**
   * Builds the entry used in place of a toolkit UUID when a required PID has no product row. For
   * PID A1 the entry becomes PID A1 with a space between.
   */
  static String makeMissingPidString(String pid)
  {
    return "PID "+pid;
  }

  //
  //  Return the toolkituuids of the Products required by the Product
  //  with the given toolkituuid.
  static String[] listRequiredProductToolkitUUIdsImpl(String toolkituuid)
    throws BBPException
  {
    // Returns one entry per required PID of the product, in the order the join returned them. Each
    // entry is the toolkit UUID of the product with that PID, or the makeMissingPidString
    // placeholder if no such product exists. An unknown toolkit UUID gives an empty array, and
    // duplicate required PIDs give duplicate entries.
    BcRepositoryDataSource conn = BcRepositoryDataSourcePool.checkout();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      StringBuilder selectsql = null;
      selectsql = new StringBuilder("SELECT ");
      selectsql.append(_requiredProductPidsFullName).append(".").append(COL_RETAINPID);
      selectsql.append(" AS ").append(COL_RETAINPID)
        .append(" FROM ").append(_productsFullName)
        .append(" JOIN ").append(_requiredProductPidsFullName)
        .append(" ON ");
      selectsql.append(_productsFullName).append(".").append(COL_REPOSITORYKEY)
        .append(" = ")
        .append(_requiredProductPidsFullName).append(".").append(COL_REPOSITORYKEY);
      selectsql.append(" WHERE ");
      selectsql.append(_productsFullName).append(".").append(COL_TOOLKITUUID).append(" = ?");
      stmt = conn.prepareStatement(selectsql.toString());
      stmt.setString(1, toolkituuid);
      stmt.executeQuery();
      rs = stmt.getResultSet();
      ArrayList<String> pids = new ArrayList<String>();
      while (rs.next()) {
        // Position 1 is the aliased required-PID column, the only column selected.
        pids.add(RepositoryUtils.getResultString(rs, 1));
      }
      // Close the ResultSet before looking up each required PID.
      RepositoryUtils.closeResultSet(rs);
      // Clearing rs means the close calls further down receive null instead of the result set that
      // was just closed. The lookups below open their own result sets on the same connection.
      rs = null;
      if (_logger.isTraceEnabled()) {
        _logger.traceFiner("Found "+pids.size()+" required products for toolkituuid "+toolkituuid, CLASS, "listRequiredProductToolkitUUIdsImpl");
      }
      String[] rval =  new String[pids.size()];
      String toolkitUUId;
      // For example, if toolkit UUID T requires PIDs P1 and P2 and only P1 has a product row, U1,
      // the result is U1 followed by the placeholder for P2.
      for (int i=0; i<pids.size(); i++) {
        String req = pids.get(i);
          toolkitUUId = lookupToolkituuidForRetainPid(conn, req);
        if (toolkitUUId == null) {
          // Log the missing product and use a placeholder entry.
          _logger.info("PID="+req+", required by toolkituuid="+toolkituuid+
                       ", has no corresponding Product record in the repository.",
                       CLASS, "listRequiredProductToolkitUUIdsImpl");
          toolkitUUId = makeMissingPidString(req);
        }
        rval[i]=toolkitUUId;
      }
      RepositoryUtils.closeResultSet(rs);
      rs = null;
      return rval;
    } catch (SQLException ex) {
      throw RepositoryUtils.handleSQLException(ex, CLASS, "listRequiredProductToolkitUUIdsImpl");
    } finally {
      RepositoryUtils.closeResultSet(rs);
      BcRepositoryDataSourcePool.checkin(conn);
    }
  }

  /**
   * Returns a list of the Products that do not have an APPLICATIONTYPE
   * of HIDDEN_SERVICE.
   **/
  public static Product[] listProducts()
    throws BBPException
  {
    // Loads every product whose APPLICATIONTYPE is not HIDDEN_SERVICE; rows with a NULL type are
    // excluded too, because the <> comparison is not true for NULL. Each row goes through the
    // ResultSet constructor, which runs its own subordinate queries, and all products share the
    // one change ID read first. An empty result is reported via handleNoSuchRow and, if that
    // returns, yields null rather than an empty array.
    PreparedStatement stmt = null;
    ResultSet rs = null;
    BcRepositoryDataSource conn = BcRepositoryDataSourcePool.checkout();
    try {
      String changeId = RepositoryUtils.getChangeId(conn);
      stmt = conn.prepareStatement("SELECT * FROM "+_productsFullName+
                                   " WHERE "+COL_APPLICATIONTYPE+" <> ?") ;
      stmt.setString(1,Product.ApplicationType.HIDDEN_SERVICE.toString());
      stmt.executeQuery();
      rs = stmt.getResultSet();
      ArrayList<ProductImpl> al = new ArrayList<ProductImpl>();
      while (rs.next()) {
        ProductImpl prd = new ProductImpl(conn, rs, changeId);
        al.add(prd);
      }
      if (al.size() == 0) {
        RepositoryUtils.handleNoSuchRow("Product", "*ANY NON-HIDDEN_SERVICE*", 
                                        null, CLASS, "listProducts");
        return null;
      }
      _logger.traceFiner("listProduct found "+al.size()+" products.", CLASS, "listProducts");
      return al.toArray(new Product[al.size()]);
    } catch (SQLException ex) {
      throw RepositoryUtils.handleSQLException(ex, CLASS, "listProducts");
    } finally {
      RepositoryUtils.closeResultSet(rs);
      BcRepositoryDataSourcePool.checkin(conn);
    }
  }

  /**
   * Returns a list of all products, including the HIDDEN_SERVICE
   * products.
   **/
  public static Product[] listProductsIncludingHidden()
    throws BBPException
  {
    // Same as listProducts but with no filter on APPLICATIONTYPE, so hidden services and rows with
    // a NULL type are included.
    PreparedStatement stmt = null;
    ResultSet rs = null;
    BcRepositoryDataSource conn = BcRepositoryDataSourcePool.checkout();
    try {
      String changeId = RepositoryUtils.getChangeId(conn);
      stmt = conn.prepareStatement("SELECT * FROM "+_productsFullName) ;
      stmt.executeQuery();
      rs = stmt.getResultSet();
      ArrayList<ProductImpl> al = new ArrayList<ProductImpl>();
      while (rs.next()) {
        ProductImpl prd = new ProductImpl(conn, rs, changeId);
        al.add(prd);
      }
      if (al.size() == 0) {
        RepositoryUtils.handleNoSuchRow("Product", "ANY", 
                                        null, CLASS, "listProductsIncludingHidden");
        return null;
      }
      _logger.traceFiner("listProduct found "+al.size()+" products.", CLASS, "listProductsIncludingHidden");
      return al.toArray(new Product[al.size()]);
    } catch (SQLException ex) {
      throw RepositoryUtils.handleSQLException(ex, CLASS, "listProductsIncludingHidden");
    } finally {
      RepositoryUtils.closeResultSet(rs);
      BcRepositoryDataSourcePool.checkin(conn);
    }
  }

  /**
   * Returns the non-hidden products whose PRODUCTSTATE equals the name of state, with the same
   * empty-result handling as listProducts.
   */
  public static Product[] listProductsInState(ProductState state)
    throws BBPException
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    BcRepositoryDataSource conn = BcRepositoryDataSourcePool.checkout();
    try {
      String changeId = RepositoryUtils.getChangeId(conn);
      stmt = conn.prepareStatement("SELECT * FROM "+_productsFullName+
                                   " WHERE "+COL_APPLICATIONTYPE+" <> ? AND "+COL_PRODUCTSTATE+" = ?") ;
      stmt.setString(1,Product.ApplicationType.HIDDEN_SERVICE.toString());
      stmt.setString(2,state.toString());
      stmt.executeQuery();
      rs = stmt.getResultSet();
      ArrayList<ProductImpl> al = new ArrayList<ProductImpl>();
      while (rs.next()) {
        ProductImpl prd = new ProductImpl(conn, rs, changeId);
        al.add(prd);
      }
      if (al.size() == 0) {
        RepositoryUtils.handleNoSuchRow("Product", "state <> "+state.toString(), 
                                        null, CLASS, "listProductsInState");
        return null;
      }
      _logger.traceFiner("listProduct found "+al.size()+" products.", CLASS, "listProductsInState");
      return al.toArray(new Product[al.size()]);
    } catch (SQLException ex) {
      throw RepositoryUtils.handleSQLException(ex, CLASS, "listProductsInState");
    } finally {
      RepositoryUtils.closeResultSet(rs);
      BcRepositoryDataSourcePool.checkin(conn);
    }
  }
  /**
   * Filters on the state alone, so hidden services are included.
   */
  public static Product[] listProductsInStateIncludingHidden(ProductState state)
    throws BBPException
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    BcRepositoryDataSource conn = BcRepositoryDataSourcePool.checkout();
    try {
      String changeId = RepositoryUtils.getChangeId(conn);
      stmt = conn.prepareStatement("SELECT * FROM "+_productsFullName+
                                   " WHERE "+COL_PRODUCTSTATE+" = ?") ;
      stmt.setString(1,state.toString());
      stmt.executeQuery();
      rs = stmt.getResultSet();
      ArrayList<ProductImpl> al = new ArrayList<ProductImpl>();
      while (rs.next()) {
        ProductImpl prd = new ProductImpl(conn, rs, changeId);
        al.add(prd);
      }
      if (al.size() == 0) {
        RepositoryUtils.handleNoSuchRow("Product", "state <> "+state.toString(), 
                                        null, CLASS, "listProductsInStateIncludingHidden");
        return null;
      }
      _logger.traceFiner("listProduct found "+al.size()+" products.", CLASS, "listProductsInStateIncludingHidden");
      return al.toArray(new Product[al.size()]);
    } catch (SQLException ex) {
      throw RepositoryUtils.handleSQLException(ex, CLASS, "listProductsInStateIncludingHidden");
    } finally {
      RepositoryUtils.closeResultSet(rs);
      BcRepositoryDataSourcePool.checkin(conn);
    }
  }


  /**
   * Delegates to ServerApplicationImpl; no product rows are touched here.
   */
  static int clearUpdateInstallingStateImpl()
    throws BBPException
  {
    return ServerApplicationImpl.clearUpdateInstallingState();
  }

  /**
   * Equality that accepts nulls: two nulls are equal, and a null is never equal to a non-null. For
   * example, (null, a) is false through the null check, and (a, null) is false because
   * String.equals returns false for null.
   */
  private boolean stringsEqual(String str1, String str2)
  {
    if (str1 == str2) {
      // Both null or same object
      return true;
    }
    if (str1 == null) {
      return false;
    }
    return str1.equals(str2);
  }

  /**
   * Compares element by element, with null equal only to null. For example, {1,2} and {1,2,3}
   * differ at the length check, and {1,2} and {1,3} differ at index 1.
   */
  private static boolean equals(byte[] first, byte[] second)
  {
    if (first == second) {
      // same object or both null
      return true;
    }
    if ((first == null) || (second == null)) {
      // only one of them null
      return false;
    }
    if (first.length != second.length) {
      return false;
    }
    for (int i=0; i<first.length; i++) {
      if (first[i] != second[i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Rethrows the failure saved when the stored key could not be decrypted, so a caller cannot
   * mistake a decryption failure for a missing key.
   */
  @Override
  public String getLicenseKey()
    throws BBPException
  {
    if (_lkEncryptionException != null) {
      throw _lkEncryptionException;
    }
    return _licenseKey;
  }
  /**
   * Encrypts newKey as UTF-8 with a cipher built from pwd and holds the ciphertext until the next
   * commit; a null key clears the column. The readable _licenseKey is left as it was, so
   * getLicenseKey keeps returning the value read at construction. An encryption failure is logged
   * as a warning, not thrown, and then no change is recorded. The method does nothing when
   * _ignoreChanges is set.
   */
  @Override
  public void setLicenseKey(String newKey, Password pwd)
  {
    try { if (_ignoreChanges) return;
      if (newKey != null) {
        Cipher cipher = RepositoryUtils.getCipher(pwd, Cipher.ENCRYPT_MODE);
        _newLicenseKey = cipher.doFinal(newKey.getBytes("UTF-8"));
      } else {
        _newLicenseKey = null;
      }
      _licenseKeyChanged = true;
      setObjectState(RepositoryObjectState.MODIFIED);
  }catch (BBPException bbpe) { _logger.warning(bbpe.getBBPMessage(),CLASS,"setLicenseKey");
  }catch (Throwable ex) {
    BBPMessage msg = new BBPMessage("BBP45798", null,
                                     "Encryption error: "+ex.toString());
    _logger.warning(msg,CLASS,"setLicenseKey",ex);      
  } }
  
  /**
   * Rethrows any decryption failure for MAINTENANCEEND saved at construction; otherwise it returns
   * the stored or last-set value.
   */
  @Override
  public String getMaintenanceEnd()
    throws BBPException
  {
    if (_meEncryptionException != null) {
      throw _meEncryptionException;
    }
    return _maintenanceEnd;
  }
  /**
   * Rethrows any decryption failure for MAINTENANCESTART saved at construction; otherwise it
   * returns the stored or last-set value.
   */
  @Override
  public String getMaintenanceStart()
    throws BBPException
  {
    if (_msEncryptionException != null) {
      throw _msEncryptionException;
    }
    return _maintenanceStart;
  }

  /**
   * Encrypts both dates with one cipher built from pwd and, unlike setLicenseKey, also updates the
   * readable fields. Both columns are written together at commit, so passing null for one clears
   * it even if only the other changed. If encrypting the end date fails after the start date
   * succeeded, the readable start has already changed but the change flag is not set.
   */
  @Override
  public void setMaintenanceDates(String ms, String me, Password pwd)
  {
    try { if (_ignoreChanges) return;
     Cipher cipher = RepositoryUtils.getCipher(pwd, Cipher.ENCRYPT_MODE);
      
     if (ms != null) {
       _newMaintenanceStart = cipher.doFinal(ms.getBytes("UTF-8"));
     } else {
       _newMaintenanceStart = null;
     }
     _maintenanceStart = ms;
      if (me != null) {
       _newMaintenanceEnd = cipher.doFinal(me.getBytes("UTF-8"));
     } else {
       _newMaintenanceEnd = null;
     }
     _maintenanceEnd = me;
     _maintenanceDatesChanged = true;
     setObjectState(RepositoryObjectState.MODIFIED);
  }catch (BBPException bbpe) { _logger.warning(bbpe.getBBPMessage(),CLASS,"setMaintenanceDates");
  } catch (Throwable ex) {
    BBPMessage msg = new BBPMessage("BBP45798", null,
                                     "Encryption error: "+ex.toString());
    _logger.warning(msg,CLASS,"setMaintenanceDates",ex);      
  }
  }

  /**
   * The signature is pwd's text, encoded as UTF-8 and encrypted with a key whose password is the
   * toolkit UUID, a colon and the retain PID. For toolkit UUID T and retain PID P that password is
   * T:P, and a null retain PID gives T:null. On any failure the method logs a warning under
   * caller's name and returns null.
   */
  private byte[] generateSignature(Password pwd, String caller)
  {
    try {
      Cipher cipher = RepositoryUtils.getCipher(new Password(_toolkitUUId+":"+_retainPid), Cipher.ENCRYPT_MODE);
      // The signature is the password encrypted with a key derived from
      // the toolkit UUID and the retain PID.
      return cipher.doFinal(pwd.getPassword().getBytes("UTF-8"));
    } catch (BBPException bbpe) { 
      _logger.warning(bbpe.getBBPMessage(),CLASS,caller);
    } catch (Throwable ex) {
      BBPMessage msg = new BBPMessage("BBP45798", null,
                                     "Encryption error: "+ex.toString());
      _logger.warning(msg,CLASS,caller,ex);      
    } 
    return null;
  }
  
  /**
   * Recomputes the signature with the cube UUID as the password and compares the bytes. A stored
   * signature therefore matches only if it was made from the cube UUID with the same toolkit UUID
   * and retain PID; changing the retain PID after signing changes the key used here. If
   * recomputing fails, generateSignature returns null and the comparison is false.
   */
  @Override
  public boolean isValidSignature()
  {
    if (_signature == null) { 
      return false;      
    } else {
      byte[] newSignature = generateSignature(new Password(_uuid),"isValidSignature");

      return equals(_signature, newSignature);
      
    }
  }

  /**
   * Stores whatever generateSignature returns, including null, and sets the flag so the next
   * commit writes the SIGNATURE column. It does not change the object state.
   */
  private void sign(Password pwd)
  {
    _signature = generateSignature(pwd,"sign");
    _signatureChanged = true;
  }

  /**
   * Treats an application as already bound if either its repository key or its application ID
   * matches one in the list. Two applications with different keys but the same ID count as
   * duplicates, and so do two whose IDs are both null.
   */
  private boolean containsServerApplication(ServerApplication srva)
  {
    if (_serverApplications == null) 
      return false;
    for (ServerApplication test : _serverApplications) {
      if (test.getRepositoryKey() == srva.getRepositoryKey()) {
        return true;
      } else if (stringsEqual(test.getApplicationId(),srva.getApplicationId())) {
        return true;
      }
    }
    return false;
  }
  /**
   * Applies the same duplicate rule as for server applications, to the client list.
   */
  private boolean containsClientApplication(ClientApplication clia)
  {
    if (_clientApplications == null) 
      return false;
    for (ClientApplication test : _clientApplications) {
      if (test.getRepositoryKey() == clia.getRepositoryKey()) {
        return true;
      } else if (stringsEqual(test.getApplicationId(),clia.getApplicationId())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Adds srva to the product's list, creating the list on first use; a duplicate by key or ID
   * throws IllegalArgumentException. Binding does not mark the product modified: the application
   * is written when the product's commit reaches commitSubordinates, which runs in every state.
   */
  @Override
  void bindServerApplication(ServerApplication srva)
  {
    if (_ignoreChanges) return;
    if (containsServerApplication(srva)) {
      throw new IllegalArgumentException("duplicate server application "+srva.toString());
    }
    if (_serverApplications == null) {
      _serverApplications = new ArrayList<ServerApplication>();
    }
    _serverApplications.add(srva);
  }

  /**
   * Same rules as bindServerApplication, applied to the client list.
   */
  @Override
  void bindClientApplication(ClientApplication clia)
  {
    if (_ignoreChanges) return;
    if (containsClientApplication(clia)) {
      throw new IllegalArgumentException("duplicate client application "+clia.toString());
    }
    if (_clientApplications == null) {
      _clientApplications = new ArrayList<ClientApplication>();
    }
    _clientApplications.add(clia);
  }

  /**
   * Public entry point for writing. It refuses objects flagged with _ignoreChanges by logging and
   * throwing IllegalStateException; otherwise it checks out a connection, runs commitToRepository
   * and returns the connection to the pool even when the commit fails.
   */
  @Override
  public void commitChanges()
    throws BBPException
  {
    if (_ignoreChanges) { 
      _logger.severe("Cannot change or commit entry from ProductCache.", CLASS, "commitChanges");
      throw new IllegalStateException("Cannot commit changes from ProductCache entry.");
    }
    BcRepositoryDataSource conn = BcRepositoryDataSourcePool.checkout();
    try {
      commitToRepository(conn);
    } finally {
      BcRepositoryDataSourcePool.checkin(conn);
    }
  }

  /**
   * Compares the change ID recorded at load with the repository's current one. commitToRepository
   * bumps the current ID after each product insert, update or delete, so such a commit since this
   * object was read makes the two unequal.
   */
  @Override
  public boolean isCurrentWithRepository()
  {
    if (_repositoryChangeId == null)
      {
        return false;
      }
    else
      {
        // Treated as current if the change ID cannot be read.
        boolean retval = true;
        BcRepositoryDataSource conn = null;
        try {
          conn = BcRepositoryDataSourcePool.checkout();
          // equals is called on the stored ID, so a null from getChangeId compares unequal.
          retval = _repositoryChangeId.equals(RepositoryUtils.getChangeId(conn));
        } catch (Throwable ex) {
        } finally {
          BcRepositoryDataSourcePool.checkin(conn);
        }
        return retval;
      }
  }

  /**
   * Returns the stored change ID as text. It needs the ID set by the ResultSet constructor,
   * because toString is called on it directly.
   */
  @Override
  public String getChangeId() {
    return _repositoryChangeId.toString();
  }

  /**
   * Used in every log message of this class. It includes only the key and the toolkit UUID, never
   * the encrypted values.
   */
  @Override
  public String toString() {
    return "Product("+_repositoryKey+":"+_toolkitUUId+")";
  }

  /**
   * Writes each encrypted column group in its own UPDATE by repository key, only for the groups
   * whose change flag is set, and clears each flag as its block starts. It runs after the main
   * INSERT or UPDATE, because the INSERT column list leaves these columns out and the row must
   * exist before they can be set. An update count of zero goes to handleNoSuchRow.
   */
  private void writeEncryptedFields(BcRepositoryDataSource conn) throws BBPException {
    PreparedStatement stmt = null;
    try {
      if (_signatureChanged) { _signatureChanged = false;
        // Construct the UPDATE statement.
        StringBuilder updatesql = new StringBuilder("UPDATE ");
        updatesql.append(_productsFullName).append(" SET");
        updatesql.append(" ").append(COL_SIGNATURE).append(" = ?");
        updatesql.append(" WHERE ").append(COL_REPOSITORYKEY).append(" = ?");
        stmt = conn.prepareStatement(updatesql.toString());
        stmt.setBytes(1, _signature);
        stmt.setInt(2, _repositoryKey);
        int count = stmt.executeUpdate();
        if (count < 1) {
          RepositoryUtils.handleNoSuchRow("Product", _toolkitUUId, 
                                        null, CLASS, "writeEncrypted");
        } else {
        _logger.trace("Updated signature for "+toString()+" in Products table.",  CLASS, "writeEncrypted");
      }
      }
      // Start and end always go together, so setting the dates once writes both columns.
      if (_maintenanceDatesChanged) { _maintenanceDatesChanged = false;
        // Construct the UPDATE statement.
        StringBuilder updatesql = new StringBuilder("UPDATE ");
        updatesql.append(_productsFullName).append(" SET");
        updatesql.append(" ").append(COL_MAINTENANCESTART).append(" = ?");
        updatesql.append(", ");
        updatesql.append(COL_MAINTENANCEEND).append(" = ?");
        updatesql.append(" WHERE ").append(COL_REPOSITORYKEY).append(" = ?");
        stmt = conn.prepareStatement(updatesql.toString());
        stmt.setBytes(1, _newMaintenanceStart);
        stmt.setBytes(2, _newMaintenanceEnd);
        stmt.setInt(3, _repositoryKey);
        int count = stmt.executeUpdate();
        if (count < 1) {
          RepositoryUtils.handleNoSuchRow("Product", _toolkitUUId, 
                                        null, CLASS, "writeEncrypted");
        } else {
          _logger.trace("Updated maintenance dates for "+toString()+" in Products table.",  CLASS, "writeEncrypted");
      }
      }
      if (_licenseKeyChanged) { _licenseKeyChanged = false;
        // Construct the UPDATE statement.
        StringBuilder updatesql = new StringBuilder("UPDATE ");
        updatesql.append(_productsFullName).append(" SET");
        updatesql.append(" ").append(COL_LICENSEKEY).append(" = ?");
        updatesql.append(" WHERE ").append(COL_REPOSITORYKEY).append(" = ?");
        stmt = conn.prepareStatement(updatesql.toString());
        stmt.setBytes(1, _newLicenseKey);
        stmt.setInt(2, _repositoryKey);
        int count = stmt.executeUpdate();
        if (count < 1) {
          RepositoryUtils.handleNoSuchRow("Product", _toolkitUUId, 
                                        null, CLASS, "writeEncrypted");
        } else {
          _logger.trace("Updated license key for "+toString()+" in Products table.",  CLASS, "writeEncrypted");
      }
      }

    } catch (SQLException e) {
      throw RepositoryUtils.handleSQLException(e, CLASS, "writeEncrypted");
    }
  }

  /**
   * Removes all required products for this Product in the database.
   **/
  private void clearRequiredProductPids(BcRepositoryDataSource conn)
    throws BBPException
  {
    // Deletes every required-PID row for this product's key. Deleting zero rows is normal for a
    // product with no requirements and is only traced.
    PreparedStatement stmt = null;
    try {
      StringBuilder deletesql = new StringBuilder();
      deletesql.append("DELETE FROM ").append(_requiredProductPidsFullName).append(" WHERE ");
      deletesql.append(COL_REPOSITORYKEY).append(" = ?");
      stmt = conn.prepareStatement(deletesql.toString());
      stmt.setInt(1, _repositoryKey);
      int rows = stmt.executeUpdate();
      if (_logger.isTraceEnabled()) {
        _logger.trace("Cleared "+rows+" RequiredProductPids for "+toString()+
                    " in Products table.",  CLASS, "clearRequiredProductPids");
      }
    } catch (SQLException e) {
      throw RepositoryUtils.handleSQLException(e, CLASS, "clearRequiredProductPids");
    }
  }

  /**
   * The column order here fixes the parameter positions that writeRequiredProductPids binds: 1 is
   * the key and 2 is the PID. The SQL is built once at class load from the table name declared
   * above.
   */
  private static String[] WRITE_REQUIRED_PIDS_COLS = {
    COL_REPOSITORYKEY,
    COL_RETAINPID
    };
  private static String WRITE_REQUIRED_PIDS_SQL = RepositoryUtils.
    makeInsertStatement(_requiredProductPidsFullName,WRITE_REQUIRED_PIDS_COLS);


  /**
   * Writes the required product PIDS to the database.
   **/
  private void writeRequiredProductPids(BcRepositoryDataSource conn)
    throws BBPException
  {
    // Inserts one row per entry in _requiredProductPids, reusing one prepared statement and
    // rebinding both parameters each time. It only adds rows, so on update the caller clears the
    // old rows first. The side table has no unique constraint, so duplicates in the list become
    // duplicate rows.
    PreparedStatement stmt = null;
    try {
      // Write the required product pids to the database.
      stmt = conn.prepareStatement(WRITE_REQUIRED_PIDS_SQL);
      for (String rpp:_requiredProductPids) {
        stmt.setInt(1, this._repositoryKey);
        stmt.setString(2, rpp);
        stmt.executeUpdate();
      }
      if (_logger.isTraceEnabled()) {
      _logger.trace("Added "+_requiredProductPids.size()+" RequiredProductPids for "+toString()+
                    " in Products table.",  CLASS, "writeRequiredProductPids");
      }
    } catch (SQLException e) {
      throw RepositoryUtils.handleSQLException(e, CLASS, "writeRequiredProductPids");
    }
  }

  /**
   * Replaces the in-memory list with the PIDs stored for this product's key. Row order is whatever
   * the database returns, because the query has no ORDER BY.
   */
  private void fetchRequiredProductPids(BcRepositoryDataSource conn)
    throws BBPException
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    // Creating the list when it is absent lets this run on a freshly constructed object. Clearing
    // it otherwise keeps PIDs from an earlier load from being repeated, and holders of the same
    // list object see the new contents.
    if (_requiredProductPids == null) {
      _requiredProductPids = new ArrayList<String>();
    } else {
      _requiredProductPids.clear();
    }
    try {
      StringBuilder selectsql=new StringBuilder("SELECT ");
      selectsql.append("\"").append(COL_RETAINPID).append("\"");
      selectsql.append(" FROM ").append(_requiredProductPidsFullName);
      selectsql.append(" WHERE ");
      selectsql.append(COL_REPOSITORYKEY).append(" = ?");

      stmt = conn.prepareStatement(selectsql.toString());
      stmt.setInt(1, _repositoryKey);
      stmt.executeQuery();
      rs = stmt.getResultSet();
      while(rs.next()) {
        String rpp = RepositoryUtils.getResultString(rs, COL_RETAINPID);
        _requiredProductPids.add(rpp);
      }
      if (_logger.isTraceEnabled()) {
        _logger.traceFiner("Found "+_requiredProductPids.size()+
                           " required pids for "+toString(), CLASS, "fetchRequiredProductPids");
      }
    } catch (SQLException e) {
      throw RepositoryUtils.handleSQLException(e, CLASS, "fetchRequiredProductPids");
    } finally {
      RepositoryUtils.closeResultSet(rs);
    } 
  

  }

  /**
   * Lets a null enum be bound as SQL NULL; calling toString on the null directly would throw
   * NullPointerException. It is used for the optional deployment model and entitlement type.
   */
  private static final String toNullString(Object obj) { 
    return (obj != null) ? obj.toString() : null;    
  }

  /**
   * The 31 columns the INSERT sets, in the order insertIntoDatabase binds them. LICENSEKEY,
   * MAINTENANCESTART, MAINTENANCEEND and SIGNATURE are left out, and writeEncryptedFields writes
   * them afterwards. Adding a column means adding it here and adding a setter call at the same
   * position.
   */
  private static final String[] INSERT_COLS = {
    COL_REPOSITORYKEY,
    COL_TOOLKITUUID,
    COL_APPLICATIONTYPE,
    COL_PRODUCTNAMEID,
    COL_DESCRIPTIONID,
    COL_VRM,
    COL_FIXLEVEL,
    COL_PRODUCTSTATE,
    COL_RETAINPID,
    COL_UNINSTALLABLE,
    COL_TOOLKITVERSION,
    COL_BASEVRLI,
    COL_CURRENTVRLI,
    COL_DOWNLOADCHECKSUM,
    COL_DOWNLOADSIZE,
    COL_DOWNLOADURL,
    COL_LICENSESCRIPTPATHTYPE,
    COL_LICENSESCRIPTPATH,
    COL_LICENSESCRIPTCOMPID,
    COL_ISVPARTNUMBER,
    COL_TRACKINGPID,
    COL_TRACKINGPARTNO,
    COL_PRODUCTIONREFRESHID,
    COL_VERIFYREFRESHID,
    COL_ENTITLEMENTRCDNO,
    COL_ISVCONTRACTNO,
    COL_LICENSEURL,
    COL_LICENSEKEYREQUIRED,
    COL_DEPLOYMENTMODEL,
    COL_ENTITLEMENTTYPE,
    COL_NAMEINCPTFILE
  };
  
  /**
   * Built once at class load. INSERT_COLS must be initialized first, which the text order
   * guarantees.
   */
  private static final String INSERT_SQL = RepositoryUtils.
    makeInsertStatement(_productsFullName,INSERT_COLS);


  /**
   * Inserts a new Product into the database.
   **/

  private void insertIntoDatabase(BcRepositoryDataSource conn)
    throws BBPException
  {
    // Inserts the main row, then writes the encrypted columns and, when flagged, the interim VRLI
    // entries and required PIDs. Each ix++ advances to the next placeholder, so the calls must
    // follow INSERT_COLS exactly, and the last one binds position 31. A unique violation, which a
    // repeated key or toolkit UUID triggers given the UNIQUE columns in createTables, is reported
    // through handleUniqueViolation.
    PreparedStatement stmt = null;
    int ix=0;
    try {
        stmt = conn.prepareStatement(INSERT_SQL);

        ix++; stmt.setInt(ix, _repositoryKey);
        ix++; stmt.setString(ix, _toolkitUUId);
        // _applicationType and _state are written by name through toString, the form the ResultSet
        // constructor parses with valueOf. If either is null, this throws NullPointerException.
        ix++; stmt.setString(ix, _applicationType.toString());
        ix++; stmt.setString(ix, _productNameId);
        ix++; stmt.setString(ix, _descriptionId);
        ix++; stmt.setString(ix, _vrm);
        ix++; stmt.setString(ix, _fixLevel);
        ix++; stmt.setString(ix, _state.toString());
        ix++; stmt.setString(ix, _retainPid);
        ix++; stmt.setInt(ix, boolToInt(_uninstallable));
        ix++; stmt.setString(ix, _toolkitVersion);
        ix++; stmt.setString(ix, _baseVrli);
        ix++; stmt.setString(ix, _currentVrli);
        ix++; stmt.setString(ix, _downloadChecksum);
        ix++; stmt.setLong(ix, _downloadSize);
        ix++; stmt.setString(ix, _downloadUrl);
        // The three license-script columns are always bound, as NULLs when there is no script, so
        // the later positions stay aligned.
        if (_licenseScript==null) {
          ix++; stmt.setString(ix, null);
          ix++; stmt.setString(ix, null);
          ix++; stmt.setString(ix, null);
        } else {
          ix++; stmt.setString(ix, _licenseScript._pathType.toString());
          ix++; stmt.setString(ix, _licenseScript._path);
          ix++; stmt.setString(ix, _licenseScript._componentId);
        }
        ix++; stmt.setString(ix, _isvPartNumber);
        ix++; stmt.setString(ix, _trackingPID);
        ix++; stmt.setString(ix, _trackingPartNumber);
        ix++; stmt.setString(ix, _productionRefreshID);
        ix++; stmt.setString(ix, _verifyRefreshID);
        ix++; stmt.setString(ix, _entitlementRecordNumber);
        ix++; stmt.setString(ix, _isvContractNumber);
        ix++; stmt.setString(ix, _licenseURL);
        ix++; stmt.setInt(ix, boolToInt(_licenseKeyRequired));
        ix++; stmt.setString(ix, toNullString(_deploymentModel));
        ix++; stmt.setString(ix, toNullString(_entitlementType));
        ix++; stmt.setString(ix, _nameInCptFile);
        stmt.executeUpdate();
        _logger.trace("Inserted "+toString()+" into Products table.", CLASS, "insertIntoDatabase");
                    
        writeEncryptedFields(conn);
        // The interim VRLI entries are written only when flagged. The flag is cleared after a
        // successful write so the next commit does not repeat it.
        if (_interimVrliModified) {
          InterimVrliImpl.writeInterimVrli(conn, getRepositoryKey(), _interimVrli);
          _interimVrliModified = false;
        }
        if (_requiredProductPidsModified) {
          writeRequiredProductPids(conn);
          _requiredProductPidsModified = false;
        }
      } catch (SQLException e) {
        if (RepositoryUtils.isUniqueViolation(e)) {
          throw RepositoryUtils.handleUniqueViolation("Product", _toolkitUUId, e, 
                                                      CLASS, "insertIntoDatabase");
        } else {
          _logger.warning("Exception executing SQL statement: "+INSERT_SQL, CLASS, "insertIntoDatabase");
          throw RepositoryUtils.handleSQLException(e, CLASS, "insertIntoDatabase");
        } 
      }

  }

  /**
   * The INSERT columns minus REPOSITORYKEY and TOOLKITUUID, so an update never changes a product's
   * key or toolkit UUID.
   */
  private static final String[] UPDATE_COLS = {
    COL_APPLICATIONTYPE,
    COL_PRODUCTNAMEID,
    COL_DESCRIPTIONID,
    COL_VRM,
    COL_FIXLEVEL,
    COL_PRODUCTSTATE,
    COL_RETAINPID,
    COL_UNINSTALLABLE,
    COL_TOOLKITVERSION,
    COL_BASEVRLI,
    COL_CURRENTVRLI,
    COL_DOWNLOADCHECKSUM,
    COL_DOWNLOADSIZE,
    COL_DOWNLOADURL,
    COL_LICENSESCRIPTPATHTYPE,
    COL_LICENSESCRIPTPATH,
    COL_LICENSESCRIPTCOMPID,
    COL_ISVPARTNUMBER,
    COL_TRACKINGPID,
    COL_TRACKINGPARTNO,
    COL_PRODUCTIONREFRESHID,
    COL_VERIFYREFRESHID,
    COL_ENTITLEMENTRCDNO,
    COL_ISVCONTRACTNO,
    COL_LICENSEURL,
    COL_LICENSEKEYREQUIRED,
    COL_DEPLOYMENTMODEL,
    COL_ENTITLEMENTTYPE,
    COL_NAMEINCPTFILE
  };
  /**
   * The WHERE clause adds one more placeholder after the 29 SET values, and updateInDatabase fills
   * it with the key at position 30.
   */
  private static final String UPDATE_SQL = 
    RepositoryUtils.makeUpdateStatement(_productsFullName,
                                        UPDATE_COLS," WHERE "+
                                        COL_REPOSITORYKEY+" = ?");
    


  /**
   * Updates an existing Product's information in the database.
   **/
  private void updateInDatabase(BcRepositoryDataSource conn)
    throws BBPException
  {
    // Rewrites every non-key column from the fields, whether or not each one changed, then follows
    // the same tail as insertIntoDatabase. Required PIDs are replaced wholesale: all old rows are
    // deleted, then the current list is inserted. A missing row goes to handleNoSuchRow, and if
    // that returns, the encrypted and subordinate writes still run.
    PreparedStatement stmt = null;
    int ix=0;
    try {
        // Prepare the UPDATE statement.
        stmt = conn.prepareStatement(UPDATE_SQL);
        
        ix++; stmt.setString(ix, _applicationType.toString());
        ix++; stmt.setString(ix, _productNameId);
        ix++; stmt.setString(ix, _descriptionId);
        ix++; stmt.setString(ix, _vrm);
        ix++; stmt.setString(ix, _fixLevel);
        ix++; stmt.setString(ix, _state.toString());
        ix++; stmt.setString(ix, _retainPid);
        ix++; stmt.setInt(ix, boolToInt(_uninstallable));
        ix++; stmt.setString(ix, _toolkitVersion);
        ix++; stmt.setString(ix, _baseVrli);
        ix++; stmt.setString(ix, _currentVrli);
        ix++; stmt.setString(ix, _downloadChecksum);
        ix++; stmt.setLong(ix, _downloadSize);
        ix++; stmt.setString(ix, _downloadUrl);
        if (_licenseScript!=null) {
          ix++; stmt.setString(ix, _licenseScript._pathType.toString());
          ix++; stmt.setString(ix, _licenseScript._path);
          ix++; stmt.setString(ix, _licenseScript._componentId);
        } else {
          ix++; stmt.setString(ix, null);
          ix++; stmt.setString(ix, null);
          ix++; stmt.setString(ix, null);
        }
        ix++; stmt.setString(ix, _isvPartNumber);
        ix++; stmt.setString(ix, _trackingPID);
        ix++; stmt.setString(ix, _trackingPartNumber);
        ix++; stmt.setString(ix, _productionRefreshID);
        ix++; stmt.setString(ix, _verifyRefreshID);
        ix++; stmt.setString(ix, _entitlementRecordNumber);
        ix++; stmt.setString(ix, _isvContractNumber);
        ix++; stmt.setString(ix, _licenseURL);
        ix++; stmt.setInt(ix, boolToInt(_licenseKeyRequired));
        ix++; stmt.setString(ix, toNullString(_deploymentModel));
        ix++; stmt.setString(ix, toNullString(_entitlementType));
        ix++; stmt.setString(ix, _nameInCptFile);
        // Position 30 is the WHERE placeholder that picks the row by repository key.
        ix++; stmt.setInt(ix, _repositoryKey);
        int count = stmt.executeUpdate();
        if (count < 1) {
          RepositoryUtils.handleNoSuchRow("Product", _toolkitUUId, 
                                          null, CLASS, "updateInDatabase");
        } else {
          _logger.trace("Updated "+toString()+" in Products table.", CLASS, "updateInDatabase");
        }
   
        writeEncryptedFields(conn);
        if (_interimVrliModified) {
          InterimVrliImpl.writeInterimVrli(conn, getRepositoryKey(), _interimVrli);
          _interimVrliModified = false;
        }
        if (_requiredProductPidsModified) {
          clearRequiredProductPids(conn);
          writeRequiredProductPids(conn);
          _requiredProductPidsModified = false;
        }
      } catch (SQLException e) {
        _logger.trace("Exception executing SQL statement: "+UPDATE_SQL, CLASS, "updateInDatabase");
        throw RepositoryUtils.handleSQLException(e, CLASS, "updateInDatabase");
      }

  }

  /**
   * Deletes an existing Product from the database.
   **/
  private void deleteFromDatabase(BcRepositoryDataSource conn)
    throws BBPException
  {
    // Removes the product properties first and only logs a failure there, so the product row is
    // still deleted. It then deletes the row, the interim VRLI entries, the required-PID rows and
    // the key record, and finally the fixes registered for the toolkit UUID. The fixes call sits
    // outside the SQLException handler, so its exceptions propagate as they are.
    try {
      ProductPropertiesImpl.removeProductProperties(conn, _toolkitUUId);
    } catch (Throwable t) {
      _logger.warning("Exception occurred while deleting ProductProperties for "
                      +toString(), CLASS, "deletefromDatabase", t);
    }
    PreparedStatement stmt = null;
    try {
        StringBuilder deletesql = new StringBuilder();
        deletesql.append("DELETE FROM ").append(_productsFullName).append(" WHERE ");
        deletesql.append(COL_REPOSITORYKEY).append(" = ?");
        stmt = conn.prepareStatement(deletesql.toString());
        stmt.setInt(1, _repositoryKey);
        int count = stmt.executeUpdate();
        if (count < 1) {
          RepositoryUtils.handleNoSuchRow("Product", _toolkitUUId, 
                                          null, CLASS, "deletefromDatabase");
        } else {
          _logger.trace("Deleted "+toString()+" from Products table.", CLASS, "deletefromDatabase");
        }
        // These run after the product row is deleted, and only if that DELETE did not throw.
        InterimVrliImpl.deleteInterimVrli(conn, getRepositoryKey());
        clearRequiredProductPids(conn);
        RepositoryUtils.deleteKey(conn,_repositoryKey, RepositoryUtils.ObjectType.PRODUCT);    
      } catch (SQLException e) {
        throw RepositoryUtils.handleSQLException(e, CLASS, "deletefromDatabase");
      }
    // Delete any fixes associated with this toolkitUUId.
    IsvFixImpl.deleteFixesForProduct(conn,this._toolkitUUId);
  }

  /**
   * Commits each bound application over the same connection. When this product is DELETED, each
   * application is first marked for delete, so its own commit handles it as a delete.
   */
  private void commitSubordinates(BcRepositoryDataSource conn)
    throws BBPException
  {
    if (this._serverApplications != null) {
      for (ServerApplication srva : _serverApplications) {
        // If we're being deleted, mark the server applications for delete, too.
        if (getObjectState() == RepositoryObjectState.DELETED) {
          srva.delete();
        }
        srva.commitToRepository(conn);
      }
    }
    if (this._clientApplications != null) {
      for (ClientApplication clia : _clientApplications) {
        // If we're being deleted, mark the client applications for delete 
        // as well.
        if (getObjectState() == RepositoryObjectState.DELETED) {
          clia.delete();
        }
        clia.commitToRepository(conn);
      }
    }    
  }

  /**
   * Writes this product according to its state and then marks it UNCHANGED; checkUpdatesAllowed
   * runs before any write. For NEW and MODIFIED the product row is written before the
   * applications; for DELETED the applications are committed first and the product row is removed
   * afterwards. The change ID is bumped only when a product row was inserted, updated or deleted,
   * so an UNCHANGED product with changed applications does not bump it here.
   */
  @Override
  void commitToRepository(BcRepositoryDataSource conn)
    throws BBPException
  {
    RepositoryUtils.checkUpdatesAllowed(CLASS,"commitToRepository");
    
    switch (getObjectState()) {
    case NEW:
      insertIntoDatabase(conn);
      RepositoryUtils.updateChangeId(conn);
      commitSubordinates(conn);
      break;
    case MODIFIED:
      updateInDatabase(conn);
      RepositoryUtils.updateChangeId(conn);
      commitSubordinates(conn);
      break;
    case DELETED:
      commitSubordinates(conn);
      deleteFromDatabase(conn);
      RepositoryUtils.updateChangeId(conn);
      break;
    case UNCHANGED:
      commitSubordinates(conn);
      break;
    }
    
    // Clearing the interim flag here covers the DELETED and UNCHANGED paths, which never reach the
    // insert or update code that also clears it.
    _interimVrliModified = false;
    setObjectState(RepositoryObjectState.UNCHANGED);
  }

  /**
   * Creates the products table with all current columns. When createTable returns false, it
   * instead adds any column missing from the existing table and reorganizes the table once if
   * anything was added. The required-PIDs table is created afterwards and gets no column upgrades.
   */
  static void createTables(BcRepositoryDataSource conn)
                                    throws BBPException {
    Connection dbconn = conn.getConnection();
    // The column types are built once and shared by CREATE TABLE and ALTER, so an upgraded table
    // gets the same definitions as a new one. The binary columns hold ciphertext, so aes_size
    // sizes them from plaintext lengths.
    final String 
      P_TOOLKITVERSION_ = RepositoryUtils.utf8_char(50),
      P_BASEVRLI_ = RepositoryUtils.utf8_char(20),
      P_CURRENTVRLI_ = RepositoryUtils.utf8_char(20),
      P_DOWNLOADCHECKSUM_ = RepositoryUtils.utf8_char(50),
      P_DOWNLOADURL_ = RepositoryUtils.utf8_varchar(2048),
      P_ISVPARTNUMBER_ = RepositoryUtils.utf8_char(40),
      P_LICENSESCRIPTPATHTYPE_ = RepositoryUtils.utf8_char(20),
      P_LICENSESCRIPTPATH_ = RepositoryUtils.utf8_varchar(2048),
      P_LICENSESCRIPTCOMPID_ = RepositoryUtils.utf8_char(50),
      P_MAINTENANCESTART_ = RepositoryUtils.binary_varchar
        (RepositoryUtils.aes_size(20)),
      P_MAINTENANCEEND_ = RepositoryUtils.binary_varchar
        (RepositoryUtils.aes_size(20)),
      P_SIGNATURE_ = RepositoryUtils.binary_varchar
        (RepositoryUtils.aes_size(121)),
      P_TRACKINGPID_ = RepositoryUtils.utf8_char(20),
      P_TRACKINGPARTNO_ = RepositoryUtils.utf8_char(20),
      P_PRODUCTIONREFRESHID_ = RepositoryUtils.utf8_char(20),
      P_VERIFYREFRESHID_ = RepositoryUtils.utf8_char(20),
      P_ENTITLEMENTRCDNO_ = RepositoryUtils.utf8_char(35),
      P_ISVCONTRACTNO_ = RepositoryUtils.utf8_char(20),
      P_LICENSEURL_ = RepositoryUtils.utf8_varchar(500),
      P_DEPLOYMENTMODEL_ = RepositoryUtils.utf8_char(20)+" WITH DEFAULT '"+
                                         defaultDeploymentModel().toString()+"'",
      P_ENTITLEMENTTYPE_ = RepositoryUtils.utf8_char(20)+" WITH DEFAULT '"+
        defaultEntitlementType().toString()+"'",
      P_NAMEINCPTFILE_ = RepositoryUtils.utf8_varchar(NAME_IN_CPT_FILE_UTF8_LENGTH);
      // REPOSITORYKEY and TOOLKITUUID are declared UNIQUE, the constraint that insertIntoDatabase
      // reports through handleUniqueViolation.
      boolean created = RepositoryUtils.createTable
        (conn,_productsFullName,"CREATE TABLE "+_productsFullName
         +" ( "
         +" "+COL_REPOSITORYKEY+" INTEGER NOT NULL UNIQUE,"
         +" "+COL_TOOLKITUUID+" "+RepositoryUtils.utf8_char(100)+" NOT NULL UNIQUE,"
         +" "+COL_APPLICATIONTYPE+" "+
         RepositoryUtils.utf8_char(20)+","
         +" "+COL_PRODUCTNAMEID+" "+
         RepositoryUtils.utf8_char(50)+","
         +" "+COL_DESCRIPTIONID+" "+
         RepositoryUtils.utf8_char(50)+","
         +" "+COL_VRM+" "+
         RepositoryUtils.utf8_char(100)+","
         +" "+COL_FIXLEVEL+" "+
         RepositoryUtils.utf8_char(100)+","
         +" "+COL_PRODUCTSTATE+" "+RepositoryUtils.utf8_char(20)+","
         +" "+COL_RETAINPID+" "+RepositoryUtils.utf8_char(20)+","
         +" "+COL_UNINSTALLABLE+" SMALLINT,"
         +" "+COL_TOOLKITVERSION+" "+P_TOOLKITVERSION_+","
         +" "+COL_BASEVRLI+" "+P_BASEVRLI_+","
         +" "+COL_CURRENTVRLI+" "+P_CURRENTVRLI_+","
         +" "+COL_DOWNLOADCHECKSUM+" "+P_DOWNLOADCHECKSUM_+","
         +" "+COL_DOWNLOADSIZE+" "+"BIGINT"+","
         +" "+COL_DOWNLOADURL+" "+P_DOWNLOADURL_+","
         +" "+COL_ISVPARTNUMBER+" "+P_ISVPARTNUMBER_+","
         +" "+COL_LICENSEKEY+" "+"BLOB(4K)"+","
         +" "+COL_LICENSESCRIPTPATHTYPE+" "+P_LICENSESCRIPTPATHTYPE_+","
         +" "+COL_LICENSESCRIPTPATH+" "+P_LICENSESCRIPTPATH_+","
         +" "+COL_LICENSESCRIPTCOMPID+" "+P_LICENSESCRIPTCOMPID_+","
         +" "+COL_MAINTENANCESTART+" "+P_MAINTENANCESTART_+","
         +" "+COL_MAINTENANCEEND+" "+P_MAINTENANCEEND_+","
         +" "+COL_SIGNATURE+" "+P_SIGNATURE_+","
         +" "+COL_TRACKINGPID+" "+P_TRACKINGPID_+","
         +" "+COL_TRACKINGPARTNO+" "+P_TRACKINGPARTNO_+","
         +" "+COL_PRODUCTIONREFRESHID+" "+P_PRODUCTIONREFRESHID_+","
         +" "+COL_VERIFYREFRESHID+" "+P_VERIFYREFRESHID_+","
         +" "+COL_ENTITLEMENTRCDNO+" "+P_ENTITLEMENTRCDNO_+","
         +" "+COL_ISVCONTRACTNO+" "+P_ISVCONTRACTNO_+","
         +" "+COL_LICENSEURL+" "+P_LICENSEURL_+","
         +" "+COL_LICENSEKEYREQUIRED+" SMALLINT,"
         +" "+COL_DEPLOYMENTMODEL+" "+P_DEPLOYMENTMODEL_+","
         +" "+COL_ENTITLEMENTTYPE+" "+P_ENTITLEMENTTYPE_+","
         +" "+COL_NAMEINCPTFILE+" "+P_NAMEINCPTFILE_
         +" )");
      if (!created) {
      // Any added column sets this flag, so the reorganization runs at most once per call, however
      // many columns were added.
      boolean needsReorg = false;

      // Add elements that were added after this table was initially designed.
      if (!RepositoryUtils.columnExists
          (dbconn, _productsShortName,
           COL_BASEVRLI)) {
        RepositoryUtils.alterAddColumn
          (dbconn, _productsShortName,
           COL_BASEVRLI,
           P_BASEVRLI_);
        needsReorg = true;
      }
      if (!RepositoryUtils.columnExists
          (dbconn, _productsShortName,
           COL_CURRENTVRLI)) {
        RepositoryUtils.alterAddColumn
          (dbconn, _productsShortName,
           COL_CURRENTVRLI,
           P_CURRENTVRLI_);
        needsReorg = true;
      }
      if (!RepositoryUtils.columnExists
          (dbconn, _productsShortName,
           COL_TOOLKITVERSION)) {
        RepositoryUtils.alterAddColumn
          (dbconn, _productsShortName,
           COL_TOOLKITVERSION,
           P_TOOLKITVERSION_);
        needsReorg = true;
      }
      if (!RepositoryUtils.columnExists
          (dbconn, _productsShortName,
           COL_DOWNLOADCHECKSUM)) {
        RepositoryUtils.alterAddColumn
          (dbconn, _productsShortName,
           COL_DOWNLOADCHECKSUM,
           P_DOWNLOADCHECKSUM_);
        needsReorg = true;
      }
      if (!RepositoryUtils.columnExists
          (dbconn, _productsShortName,
           COL_DOWNLOADSIZE)) {
        RepositoryUtils.alterAddColumn
          (dbconn, _productsShortName,
           COL_DOWNLOADSIZE,
           "BIGINT");
        needsReorg = true;
      }
      if (!RepositoryUtils.columnExists
          (dbconn, _productsShortName,
           COL_DOWNLOADURL)) {
        RepositoryUtils.alterAddColumn
          (dbconn, _productsShortName,
           COL_DOWNLOADURL,
           P_DOWNLOADURL_);
        needsReorg = true;
      }
      if (!RepositoryUtils.columnExists
          (dbconn, _productsShortName,
           COL_ISVPARTNUMBER)) {
        RepositoryUtils.alterAddColumn
          (dbconn, _productsShortName,
           COL_ISVPARTNUMBER,
           P_ISVPARTNUMBER_);
        needsReorg = true;
      }
      if (!RepositoryUtils.columnExists
          (dbconn, _productsShortName,
           COL_LICENSEKEY)) {
        RepositoryUtils.alterAddColumn
          (dbconn, _productsShortName,
           COL_LICENSEKEY,
           "BLOB(4K)");
        needsReorg = true;
      }
      if (!RepositoryUtils.columnExists
          (dbconn, _productsShortName,
           COL_LICENSESCRIPTPATHTYPE)) {
        RepositoryUtils.alterAddColumn
          (dbconn, _productsShortName,
           COL_LICENSESCRIPTPATHTYPE,
           P_LICENSESCRIPTPATHTYPE_);
        needsReorg = true;
      }
      if (!RepositoryUtils.columnExists
          (dbconn, _productsShortName,
           COL_LICENSESCRIPTPATH)) {
        RepositoryUtils.alterAddColumn
          (dbconn, _productsShortName,
           COL_LICENSESCRIPTPATH,
           P_LICENSESCRIPTPATH_);
        needsReorg = true;
      }
      if (!RepositoryUtils.columnExists
          (dbconn, _productsShortName,
           COL_LICENSESCRIPTCOMPID)) {
        RepositoryUtils.alterAddColumn
          (dbconn, _productsShortName,
           COL_LICENSESCRIPTCOMPID,
           P_LICENSESCRIPTCOMPID_);
        needsReorg = true;
      }
      if (!RepositoryUtils.columnExists
          (dbconn, _productsShortName,
           COL_MAINTENANCESTART)) {
        RepositoryUtils.alterAddColumn
          (dbconn, _productsShortName,
           COL_MAINTENANCESTART,
           P_MAINTENANCESTART_);
        needsReorg = true;
      }
      if (!RepositoryUtils.columnExists
          (dbconn, _productsShortName,
           COL_MAINTENANCEEND)) {
        RepositoryUtils.alterAddColumn
          (dbconn, _productsShortName,
           COL_MAINTENANCEEND,
           P_MAINTENANCEEND_);
        needsReorg = true;
      }
      if (!RepositoryUtils.columnExists
          (dbconn, _productsShortName,
           COL_SIGNATURE)) {
        RepositoryUtils.alterAddColumn
          (dbconn, _productsShortName,
           COL_SIGNATURE,
           P_SIGNATURE_);
        needsReorg = true;
      }
      if (!RepositoryUtils.columnExists
          (dbconn, _productsShortName,
           COL_TRACKINGPID)) {
        RepositoryUtils.alterAddColumn
          (dbconn, _productsShortName,
           COL_TRACKINGPID,
           P_TRACKINGPID_);
        needsReorg = true;
      }
      if (!RepositoryUtils.columnExists
          (dbconn, _productsShortName,
           COL_TRACKINGPARTNO)) {
        RepositoryUtils.alterAddColumn
          (dbconn, _productsShortName,
           COL_TRACKINGPARTNO,
           P_TRACKINGPARTNO_);
        needsReorg = true;
      }
      if (!RepositoryUtils.columnExists
          (dbconn, _productsShortName,
           COL_PRODUCTIONREFRESHID)) {
        RepositoryUtils.alterAddColumn
          (dbconn, _productsShortName,
           COL_PRODUCTIONREFRESHID,
           P_PRODUCTIONREFRESHID_);
        needsReorg = true;
      }
      if (!RepositoryUtils.columnExists
          (dbconn, _productsShortName,
           COL_VERIFYREFRESHID)) {
        RepositoryUtils.alterAddColumn
          (dbconn, _productsShortName,
           COL_VERIFYREFRESHID,
           P_VERIFYREFRESHID_);
        needsReorg = true;
      }
      if (!RepositoryUtils.columnExists
          (dbconn, _productsShortName,
           COL_ENTITLEMENTRCDNO)) {
        RepositoryUtils.alterAddColumn
          (dbconn, _productsShortName,
           COL_ENTITLEMENTRCDNO,
           P_ENTITLEMENTRCDNO_);
        needsReorg = true;
      }
      if (!RepositoryUtils.columnExists
          (dbconn, _productsShortName,
           COL_ISVCONTRACTNO)) {
        RepositoryUtils.alterAddColumn
          (dbconn, _productsShortName,
           COL_ISVCONTRACTNO,
           P_ISVCONTRACTNO_);
        needsReorg = true;
      }
      if (!RepositoryUtils.columnExists
          (dbconn, _productsShortName,
           COL_LICENSEURL)) {
        RepositoryUtils.alterAddColumn
          (dbconn, _productsShortName,
           COL_LICENSEURL,
           P_LICENSEURL_);
        needsReorg = true;
      }
      if (!RepositoryUtils.columnExists
          (dbconn, _productsShortName,
           COL_LICENSEKEYREQUIRED)) {
        RepositoryUtils.alterAddColumn
          (dbconn, _productsShortName,
           COL_LICENSEKEYREQUIRED,
           "SMALLINT");
        needsReorg = true;
      }
      // These two columns are added with their DEFAULT clause, so rows that predate them take the
      // default deployment model and entitlement type.
      if (!RepositoryUtils.columnExists
          (dbconn, _productsShortName,
           COL_DEPLOYMENTMODEL)) {
        RepositoryUtils.alterAddColumn
          (dbconn, _productsShortName,
           COL_DEPLOYMENTMODEL,
           P_DEPLOYMENTMODEL_);
        needsReorg = true;
      }
      if (!RepositoryUtils.columnExists
          (dbconn, _productsShortName,
           COL_ENTITLEMENTTYPE)) {
        RepositoryUtils.alterAddColumn
          (dbconn, _productsShortName,
           COL_ENTITLEMENTTYPE,
           P_ENTITLEMENTTYPE_);
        needsReorg = true;
      }
      if (!RepositoryUtils.columnExists
          (dbconn, _productsShortName,
           COL_NAMEINCPTFILE)) {
        RepositoryUtils.alterAddColumn
          (dbconn, _productsShortName,
           COL_NAMEINCPTFILE,
           P_NAMEINCPTFILE_);
        needsReorg = true;
      }
      if (needsReorg) {
        conn.reorgTable(_productsShortName);
      }
      }
      
      // Created without a primary key or unique constraint, so nothing stops duplicate pairs of
      // key and PID.
      RepositoryUtils.createTable
        (conn,_requiredProductPidsFullName,
         "CREATE TABLE "+_requiredProductPidsFullName+" ( "+
         " "+COL_REPOSITORYKEY+" INTEGER NOT NULL,"+
         " "+COL_RETAINPID+" "+RepositoryUtils.utf8_char(20)+
         " )");
      
  }


  /**
   * Drops both tables, products first and then required PIDs. The CREATE statements above declare
   * no constraint linking the two tables.
   */
  static void dropTables(BcRepositoryDataSource conn)
                                       throws BBPException {
    RepositoryUtils.dropTable(conn,_productsFullName);
    RepositoryUtils.dropTable(conn,_requiredProductPidsFullName);        
  }

}
