/*
 * Keeps enrollment records in two database tables: ENROLLABLEAPPS holds one row per application,
 * identified by type, toolkit UUID and app id and given a generated numeric key, and ENROLLEDUSERS
 * holds one row per (key, user id) pair. Each package-level entry point checks out a pooled data
 * source, passes it to private helpers such as getApplicationKey, isUserEnrolled and
 * updateApplication so that all statements of one call share it, and checks it back in inside a
 * finally block. Every user operation first resolves the application to its key, with -1 meaning
 * the application is not registered. In that case the operation logs and returns instead of
 * failing. createTables builds both tables on a caller-supplied data source, and dropTables
 * removes them.
 */
package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.logging.Level;

/**
 * Holds only static state and static methods, so every caller shares the key counter, the prebuilt
 * SQL strings and the logger.
 */
class LocalEnrollmentTableImpl {
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp (C) COPYRIGHT 2009, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    /**
     * Passed as the class argument to every logger and exception-helper call, so messages name
     * this class.
     */
    private static final String CLASS = LocalEnrollmentTableImpl.class.getCanonicalName();
    private static BBPLogger _logger = RepositoryUtils.getLogger();

    /**
     * Last key returned by generateKey. It is read and written only inside that synchronized
     * method, so concurrent registrations cannot get the same value. It starts at 0, so the first
     * key is simply the current time.
     */
    private static long _lastKey = 0;

    /** Generates a new application key from the current time. */
    private static synchronized long generateKey() {
        // The key is the current millisecond time, moved past the last key handed out so that
        // keys from this class never repeat within the UNIQUE key column.
        _lastKey = Math.max(System.currentTimeMillis(), _lastKey + 1);
        // Example: two calls in the same millisecond 1000 return 1000 and then 1001, and a later
        // call at clock 1000 still returns 1002.
        return (_lastKey);
    }
    
    
    /*******************************************************************************************************/
    /** ENROLLABLEAPPS *****/
    
    // Maximum user id length in the enrollment tables
    private static final int MAX_USERID_LENGTH = 10;
    
    /**
     * Rejects null and ids longer than MAX_USERID_LENGTH, which is also the width of the USERID
     * column created in createTables. It then lowercases with a fixed locale, so "JSmith" and
     * "jsmith" map to the same row whatever the platform default locale is. An 11-character id
     * throws IllegalArgumentException, which is not a SQLException and so passes through the
     * callers' catch blocks unchanged.
     */
    private static String normalizeUserId(String userid) {
        if (userid == null) {
            throw new IllegalArgumentException("UserId is null.");
        }
        if (userid.length() > MAX_USERID_LENGTH) {
            throw new IllegalArgumentException("UserId <" + userid + "> length is greater than "
                            + MAX_USERID_LENGTH + ".");
        }
        return (userid.toLowerCase(Locale.US));
    }

    
    // ENROLLABLEAPPS table
    private final static String ENROLLABLE_APPS_TABLE_SHORT_NAME = "ENROLLABLEAPPS";
    /**
     * Schema-qualified name built once at class load. All SQL below uses this form, while log
     * messages use the short name.
     */
    private final static String ENROLLABLE_APPS_TABLE_FULL_NAME = RepositoryUtils.schema() + '.'
                    + ENROLLABLE_APPS_TABLE_SHORT_NAME;
    
    // ENROLLABLEAPPS columns
    private final static String COL_APPS_KEY = "APPKEY";
    private final static String COL_APPS_TYPE = "APPTYPE";
    private final static String COL_APPS_TOOLKITUUID = "TOOLKITUUID";
    private final static String COL_APPS_APPID = "APPID";
    private final static String COL_APPS_MODIFYTIMESTAMP = "MODIFYTIMESTAMP";

    // ENROLLEDUSERS table
    private final static String ENROLLED_USERS_TABLE_SHORT_NAME = "ENROLLEDUSERS";
    /**
     * Rows here point to an application only by its APPKEY value, not by the three-part
     * application id.
     */
    private final static String ENROLLED_USERS_TABLE_FULL_NAME = RepositoryUtils.schema() + '.'
                    + ENROLLED_USERS_TABLE_SHORT_NAME;


    /** Returns true if this application is already registered. */
    public static boolean isApplicationRegistered(
                    LocalEnrollableApp app
                    ) 
        throws BBPException {
        
        
        // The helper uses this same data source, and the finally block returns it to the pool even
        // when the lookup throws.
        BcRepositoryDataSource ds = BcRepositoryDataSourcePool.checkout();
        try {
        long key = -1;
        key = getApplicationKey(ds, app);
        // -1 is the sentinel getApplicationKey returns when no row matches.
        return (key != -1);
        }
        finally {
            BcRepositoryDataSourcePool.checkin(ds);
        }
    }
    
    
    /**
     * Binds type, toolkit UUID and app id in that order. Any statement that appends this clause
     * must set those three parameters last, after its own parameters.
     */
    private static String APP_WHERE_CLAUSE = " WHERE " + COL_APPS_TYPE
        + " = ? AND " + COL_APPS_TOOLKITUUID + " = ? AND "
        + COL_APPS_APPID + " = ?";
    /**
     * The parameter indexes set in registerApplication follow this array order: 1 type, 2 toolkit
     * UUID, 3 app id, 4 key, 5 timestamp.
     */
    private static String[] INSERT_APP_COLS = {
        COL_APPS_TYPE, COL_APPS_TOOLKITUUID, COL_APPS_APPID, COL_APPS_KEY,
        COL_APPS_MODIFYTIMESTAMP };
    private static String INSERT_APP_SQL = RepositoryUtils
            .makeInsertStatement(ENROLLABLE_APPS_TABLE_FULL_NAME, INSERT_APP_COLS);

    /**
     * Registers an application for enrollment with modify timestamp
     */
    static void registerApplication(LocalEnrollableApp app, String modifyTimestamp)
                    throws BBPException {
        PreparedStatement insertApp = null;

        // The pool checkout happens before the try, so a failed checkout skips the checkin in the
        // finally block.
        BcRepositoryDataSource ds = BcRepositoryDataSourcePool.checkout();

        try {
            // Note:
            // Registering an application that already exists simply
            // updates the timestamp
            if (getApplicationKey(ds, app) != -1) {
                // For an existing application only MODIFYTIMESTAMP changes. Its key, and with it
                // all of its ENROLLEDUSERS rows, stay as they are.
                updateApplication(ds, app, modifyTimestamp);
                return;
            }

            // Always generate a key
            long key = generateKey();

            // A new key is needed only on this insert path. An already registered application
            // keeps the key it was given first.
            insertApp = ds.prepareStatement(INSERT_APP_SQL);
            // The type is stored as its toString text. listApplications later turns this text back
            // into the enum with valueOf.
            insertApp.setString(1, app.getAppType().toString());
            insertApp.setString(2, app.getToolkitUuid());
            insertApp.setString(3, app.getAppid());
            insertApp.setLong(4, key);
            insertApp.setString(5, modifyTimestamp);

            insertApp.executeUpdate();
            _logger.trace("Inserted " + app.toString() + " into EnrollableApps table.", CLASS,
                            "registerApplication");
        }
        catch (SQLException e) {
            // Could do a select here to see if the ID in question exists
            // Note pooled statements are freed by BcRepositoryDataSource
            if (RepositoryUtils.isUniqueViolation(e)) {
                // The table declares both a primary key on (type, toolkit UUID, app id) and a
                // UNIQUE APPKEY, so a duplicate of either raises this violation. It is reported
                // under the app's id string rather than as a generic SQL error.
                throw RepositoryUtils.handleUniqueViolation("EnrollableApp", app.toIdString(), e,
                                CLASS, "registerApplication");
            }

            // For all other exceptions generate an internal error
            throw RepositoryUtils.handleSQLException(e, CLASS, "registerApplication");
        }
        finally {

            // Runs on every exit, including the early return after updateApplication.
            BcRepositoryDataSourcePool.checkin(ds);
        }
    }

    
    /** Gets unique application key for registered application.
     *  Returns -1 if app is NOT yet registered. */ 
    private static long getApplicationKey(BcRepositoryDataSource ds, LocalEnrollableApp app)
                    throws  BBPException {

        // Takes the caller's data source and never checks it in, so it can share the caller's
        // statements and pool slot.
        PreparedStatement selectKey = null;

        ResultSet rs = null;
        // Stays -1 when the query returns no row, which is how callers detect an unregistered
        // application.
        long key = -1;

        try {

            String sql = "SELECT " + COL_APPS_KEY + " FROM "
                            + ENROLLABLE_APPS_TABLE_FULL_NAME + APP_WHERE_CLAUSE; 
            selectKey = ds.prepareStatement(sql);

            selectKey.setString(1, app.getAppType().toString());
            selectKey.setString(2, app.getToolkitUuid());
            selectKey.setString(3, app.getAppid());

            // The return value of executeQuery is ignored. The rows are read through getResultSet
            // on the same statement.
            selectKey.executeQuery();

            rs = selectKey.getResultSet();

            // Only the first row is read. The primary key on the three WHERE columns allows at
            // most one match.
            if (rs.next()) {
                key = rs.getLong(COL_APPS_KEY);
                if (_logger.isTraceEnabled(Level.FINER)) {
                    _logger.traceFiner("Get key=" + key + " for " + app, CLASS,
                                    "getApplicationKey");
                }
            }
            else {
                _logger.trace("No key found for " + app, CLASS, "getApplicationKey");
            }

            return (key);
        }
        catch (SQLException e) {
            throw RepositoryUtils.handleSQLException(e, CLASS, "getApplicationKey");
        }
        finally {
            // Only the result set is closed here. The statement is left to the data source, as the
            // note says.
            RepositoryUtils.closeResultSet(rs);
            // Note pooled statements are freed by BcRepositoryDataSource
        }
    }

    private static String[] UPDATE_APP_COLS = {
                    COL_APPS_MODIFYTIMESTAMP };
    
    /**
     * Produces an update whose first parameter is the new timestamp, followed by the three
     * APP_WHERE_CLAUSE parameters at indexes 2 to 4.
     */
    private static String UPDATE_APP_SQL = RepositoryUtils
            .makeUpdateStatement(ENROLLABLE_APPS_TABLE_FULL_NAME, UPDATE_APP_COLS, APP_WHERE_CLAUSE);

    /**
     * Updates the modifyTimestamp used to represent subscriptions for this
     * application. If the application doesn't exist nothing happens other than
     * a warning.
     */
    private static void updateApplication(BcRepositoryDataSource ds, LocalEnrollableApp app, String modifyTimestamp)
                    throws  BBPException {
        
        // Like getApplicationKey, this runs on the caller's data source and has no finally block,
        // because the caller owns checkout and checkin.
        PreparedStatement updateTimestamp = null;

        try {
            updateTimestamp = ds.prepareStatement(UPDATE_APP_SQL);
            updateTimestamp.setString(1, modifyTimestamp);

            // WHERE clause
            updateTimestamp.setString(2, app.getAppType().toString());
            updateTimestamp.setString(3, app.getToolkitUuid());
            updateTimestamp.setString(4, app.getAppid());

            // A row count of 0 means no row matched the three-part id. This is only logged as a
            // warning, and the caller continues as if the update had succeeded.
            int rowsUpdated = updateTimestamp.executeUpdate();

            if (rowsUpdated == 0) {
                _logger.warning("Application not found in " + ENROLLABLE_APPS_TABLE_SHORT_NAME + ": "
                                + app, CLASS, "updateApplication");
                
            }
            else if (_logger.isTraceEnabled()) {
                _logger.trace("ModifyTimestamp set to " + app.getModifyTimestamp() + " for " + app, CLASS,
                                "updateApplication");
            }
        }
        catch (SQLException e) {
            throw RepositoryUtils.handleSQLException(e, CLASS, "updateApplication");
        }
    }

    
    /**
     * Deletes by the numeric key that was already resolved, not by the three-part id.
     */
    private static String DELETE_APP_BY_KEY_SQL = "DELETE FROM "
            + ENROLLABLE_APPS_TABLE_FULL_NAME + " WHERE " + COL_APPS_KEY
            + " = ?";
    /**
     * Removes every enrollment of one application in a single statement. Deleting these rows
     * before the application row keeps ENROLLEDUSERS rows from outliving their key.
     */
    private static String UNENROLL_APP_SQL = "DELETE FROM "
        + ENROLLED_USERS_TABLE_FULL_NAME + " WHERE " + COL_APPS_KEY + " = ?";

    /** Deletes an application for enrollment */
    static void deregisterApplication(LocalEnrollableApp app)
                    throws BBPException {

        BcRepositoryDataSource ds = BcRepositoryDataSourcePool.checkout();
        try {
            PreparedStatement deleteForKey = null;

            // The key is resolved once and then reused for both deletes below.
            long key = getApplicationKey(ds, app);
            if (key == -1) {
                _logger.info("Application not found in " + ENROLLABLE_APPS_TABLE_SHORT_NAME + ": "
                                + app, CLASS, "deregisterApplication");
                
                // Deregistering an unknown application is not an error. It is logged at info level
                // and the method returns.
                return;
            }

            // First Unenroll all users for this application
            try {
                // The same statement variable is reused for the second delete. The pooled
                // statements are managed by the data source, so nothing is closed between the two.
                deleteForKey = ds.prepareStatement(UNENROLL_APP_SQL);
                deleteForKey.setLong(1, key);
                int rowsUpdated = deleteForKey.executeUpdate();
                if (_logger.isTraceEnabled()) {
                    _logger.trace(rowsUpdated + " users unenrolled from " + app, CLASS, "deregisterApplication");
                }
            }
            catch (SQLException e) {
                // What else can we do here? If this fails we can still delete the app
                // but we'll get a bunch of orphaned USERID records in the ENROLLEDUSERS table
                RepositoryUtils.handleSQLException(e, CLASS, "deregisterApplication");
                
            }
            
            // Now delete the application
            try {
                deleteForKey = ds.prepareStatement(DELETE_APP_BY_KEY_SQL);
                deleteForKey.setLong(1, key);
            
                // A row count of 0 here is logged at info level, the same way as a failed lookup,
                // and is not treated as an error.
                int rowsUpdated = deleteForKey.executeUpdate();
                if (rowsUpdated == 0) {
                    _logger.info("Application not found in "
                            + ENROLLABLE_APPS_TABLE_SHORT_NAME + ": " + app, CLASS, "deregisterApplication");                    }
                else {
                    if (_logger.isTraceEnabled()) {
                    _logger.trace(rowsUpdated + " app deleted from " + ENROLLABLE_APPS_TABLE_SHORT_NAME + ": "
                        + app, CLASS, "deregisterApplication");
                    }
                }

            }
            catch (SQLException e) {
                // The first step's handled exception is not thrown, so only a failure deleting the
                // application row reaches the caller.
                throw RepositoryUtils.handleSQLException(e, CLASS, "deregisterApplication");
            }
        }
        finally {
            // Runs on every exit, including the early return for an unknown application.
            BcRepositoryDataSourcePool.checkin(ds);
        }
    }

    
    
    /**
     * Lists all registered applications.
     */
    static ArrayList<LocalEnrollableApp> listApplications()
                    throws BBPException {

        ResultSet rs = null;
        // Created before the query, so an empty table yields an empty list, never null.
        ArrayList<LocalEnrollableApp> apps = new ArrayList<LocalEnrollableApp>();

        BcRepositoryDataSource ds = BcRepositoryDataSourcePool.checkout();
        try {

            PreparedStatement listStmt = null;
            // Reads every column and every row. Each column is then fetched by name, so the column
            // order in the table does not matter.
            listStmt = ds.prepareStatement("SELECT * FROM " + ENROLLABLE_APPS_TABLE_FULL_NAME);

            listStmt.executeQuery();

            rs = listStmt.getResultSet();

            String appType = null;
            String toolkitUuid = null;
            String appid = null;
            String modifyTimestamp = null;

            while (rs.next()) {
                appType = RepositoryUtils.getResultString(rs, COL_APPS_TYPE);
                toolkitUuid = RepositoryUtils.getResultString(rs, COL_APPS_TOOLKITUUID);
                appid = RepositoryUtils.getResultString(rs, COL_APPS_APPID);
                modifyTimestamp = RepositoryUtils.getResultString(rs, COL_APPS_MODIFYTIMESTAMP);

                // valueOf requires the stored APPTYPE text to match an enum constant name exactly.
                // Otherwise it throws IllegalArgumentException, which the SQLException handler
                // below does not convert.
                LocalEnrollableApp app = new LocalEnrollableApp(LocalEnrollableApp.AppType.valueOf(appType), toolkitUuid, appid);

                // Set modify timestamp;
                app.setModifyTimestamp(modifyTimestamp);

                if (_logger.isTraceEnabled(Level.FINER)) {
                    _logger.traceFiner("Adding app=" + app, CLASS, "listApplications");
                    
                    _logger.traceFiner("  modifyTimestamp=" + modifyTimestamp, CLASS, "listApplications");
                }
                apps.add(app);
            }

            // Affects only FINER tracing. The empty list is still returned normally.
            if (apps.size() == 0) {
                if (_logger.isTraceEnabled(Level.FINER)) {
                    _logger.traceFiner("No apps found in " + ENROLLABLE_APPS_TABLE_SHORT_NAME, CLASS,
                            "listApplications");
                    
                }
            }

            return (apps);

        }
        catch (SQLException e) {
            throw RepositoryUtils.handleSQLException(e, CLASS, "listApplications");
        }
        finally {
            // Closes the result set before returning the data source, so that result set is not
            // left open on a connection back in the pool.
            RepositoryUtils.closeResultSet(rs);
            BcRepositoryDataSourcePool.checkin(ds);
        }
    }
    
    
    /*******************************************************************************************************/
    /** ENROLLEDUSERS *****/
    
    // ENROLLEDUSERS columns
    private final static String COL_USERS_USERID = "USERID";

    /** Returns true if the given user is already enrolled in the application. */
    private static boolean isUserEnrolled(BcRepositoryDataSource ds, long key, String userid)
                    throws  BBPException {

        PreparedStatement selectKey = null;
        
        ResultSet rs = null;
        // Defaults to false, so a query with no rows reports the user as not enrolled.
        boolean userEnrolled = false;

        try {
                
                // The caller must pass an already normalized (lowercased) user id, because the
                // match on USERID is an exact comparison.
                String sql = "SELECT " + COL_USERS_USERID + " FROM " + ENROLLED_USERS_TABLE_FULL_NAME
                                + " WHERE " + COL_APPS_KEY + " = ? AND " +
                                COL_USERS_USERID + " = ?";

                selectKey = ds.prepareStatement(sql);

                selectKey.setLong(1, key);
                selectKey.setString(2, userid);
                selectKey.executeQuery();

                rs = selectKey.getResultSet();

                if (rs.next()) {
                    userEnrolled = true;
                }

                return (userEnrolled);

        }
        catch (SQLException e) {
            throw RepositoryUtils.handleSQLException(e, CLASS, "getApplicationKey");
        }
        finally {
            RepositoryUtils.closeResultSet(rs);
        }
    }

    private static String[] INSERT_USERS_COLS = {
                    COL_APPS_KEY, COL_USERS_USERID };
    /**
     * Parameter 1 is APPKEY and parameter 2 is USERID, following INSERT_USERS_COLS.
     */
    private static String INSERT_USERS_SQL = RepositoryUtils.makeInsertStatement(
                    ENROLLED_USERS_TABLE_FULL_NAME, INSERT_USERS_COLS);

    /**
     * Records a user enrolled for this application.
     * 
     * @param app
     *            Application or Toolkit + AppId to enroll.
     * @param userid
     *            User to enroll.
     * @param modifyTimestamp
     *            Set new timestamp if non-null.
     *            
     * @throws BBPException
     */
    static void enrollUser(LocalEnrollableApp app, String userid, String modifyTimestamp)
                    throws BBPException {

        PreparedStatement insertUser = null;

        ResultSet rs = null;

        // Get the main pool datasource
        BcRepositoryDataSource ds = BcRepositoryDataSourcePool.checkout();
        try {
            // Normalize user id to lowercase to ensure case insensitivity.
            userid = normalizeUserId(userid);

            // The lookup runs after normalization, so an invalid id fails before any database work
            // is done.
            long key = getApplicationKey(ds, app);
            if (key == -1) {
                // app not registered
                _logger.warning("Application not found in " + ENROLLABLE_APPS_TABLE_SHORT_NAME
                                + ": " + app, CLASS, "enrollUser");
                
                // Enrolling in an unregistered application logs a warning and returns. The
                // timestamp is not touched in that case.
                return;
            }

            // Check to see if we're already enrolled.
            if (isUserEnrolled(ds, key, userid)) {
                // User already enrolled
                _logger.trace("User " + userid + " already enrolled in " + app,
                        CLASS, "enrollUser");

            }
            else {
                // Reached only when isUserEnrolled found no row. A row inserted by someone else in
                // between still hits the (APPKEY, USERID) primary key and lands in the
                // unique-violation branch below.
                insertUser = ds.prepareStatement(INSERT_USERS_SQL);
                insertUser.setLong(1, key);
                insertUser.setString(2, userid);
                insertUser.executeUpdate();
                if (_logger.isTraceEnabled()) {
                    _logger.trace("Enrolled user " + userid + " in " + app,
                            CLASS, "enrollUser");
                    
                }
            }

            // Update modify timestamp if non-null
            if (modifyTimestamp != null) {
                // Runs whether the user was just inserted or was already enrolled, so the
                // application's timestamp moves on both paths.
                updateApplication(ds, app, modifyTimestamp);
            }
        }

        catch (SQLException e) {
            // A duplicate enrollment is not thrown: the helper's result is discarded and the
            // method returns normally. Because the exception jumps past the timestamp step, the
            // timestamp is not updated in that case.
            if (RepositoryUtils.isUniqueViolation(e)) {
                RepositoryUtils.handleUniqueViolation("EnrolledUser",
                                app + " + " + userid, e,
                                CLASS, "enrollUser");
                return;
            }

            // Any other SQL failure, including one raised inside updateApplication's own
            // statement, becomes an exception here.
            throw RepositoryUtils.handleSQLException(e, CLASS, "enrollUser");

        }
        finally {
            RepositoryUtils.closeResultSet(rs);
            // Note pooled statements are freed by BcRepositoryDataSource
            BcRepositoryDataSourcePool.checkin(ds);
        }
    }

    private static String UNENROLL_USER_SQL = "DELETE FROM "
        + ENROLLED_USERS_TABLE_FULL_NAME + " WHERE " + COL_APPS_KEY + " = ? AND "
        + COL_USERS_USERID + " = ?";

    /**
     * Removes a user's enrollment from this application.
     * 
     * @param app
     *            Application or Toolkit + AppId for unenrollment
     * @param userid
     *            User for unenrollment
     * @param modifyTimestamp
     *            Set new timestamp if non-null.
     *            
     * @throws BBPException
     */
    static void unenrollUser(LocalEnrollableApp app,
                    String userid, String modifyTimestamp) throws BBPException {

        PreparedStatement deleteForUser = null;

        // Get the main pool datasource
        BcRepositoryDataSource ds = BcRepositoryDataSourcePool.checkout();
        try {
            // Normalize user id to lowercase to ensure case insensitivity.
            userid = normalizeUserId(userid);

            long key = getApplicationKey(ds, app);
            if (key == -1) {
                // app not found
                _logger.info("Application not found in " + ENROLLABLE_APPS_TABLE_SHORT_NAME + ": "
                                + app, CLASS, "unenrollUser");
                
                return;
            }

            // Deletes at most one row, since (APPKEY, USERID) is the primary key. A count of 0
            // means the user was not enrolled, and that is not treated as an error.
            deleteForUser = ds.prepareStatement(UNENROLL_USER_SQL);
            deleteForUser.setLong(1, key);
            deleteForUser.setString(2, userid);
            int rowsUpdated = deleteForUser.executeUpdate();
            if (_logger.isTraceEnabled()) {
                _logger.trace(rowsUpdated + " users unenrolled from " + app, CLASS, "unenrollUser");
                
            }

            // Update modify timestamp if non-null
            if (modifyTimestamp != null) {
                // Also runs when nothing was deleted, so unenrolling a user who is not enrolled
                // still moves the application's timestamp.
                updateApplication(ds, app, modifyTimestamp);
            }
        }
        catch (SQLException e) {
            throw RepositoryUtils.handleSQLException(e, CLASS, "unenrollUser");
        }
        finally {
            // Note pooled statements are freed by BcRepositoryDataSource
            BcRepositoryDataSourcePool.checkin(ds);
        }
    }

    
    /**
     * Returns the stored user ids, which are lowercase when they were written by enrollUser. The
     * list is empty both when the application is unknown and when it has no users, so callers
     * cannot tell those two cases apart from the result.
     */
    static ArrayList<String> listUsers(LocalEnrollableApp app)
                    throws BBPException {

        PreparedStatement selectUsers = null;
        ResultSet rs = null;
        ArrayList<String> users = new ArrayList<String>();

        BcRepositoryDataSource ds = BcRepositoryDataSourcePool.checkout();
        try {

            // Unlike enrollUser, no user id is involved here, so there is nothing to normalize
            // before the lookup.
            long key = getApplicationKey(ds, app);
            if (key == -1) {
                _logger.info("Application not found in " + ENROLLABLE_APPS_TABLE_SHORT_NAME + ": "
                                + app, CLASS, "listUsers");

                // Returns the empty list created above, never null.
                return (users);
            }

            String sql = "SELECT "
                    + COL_USERS_USERID + " FROM " + ENROLLED_USERS_TABLE_FULL_NAME + " WHERE "
                    + COL_APPS_KEY + " = ?";

            selectUsers = ds.prepareStatement(sql);

            selectUsers.setLong(1, key);

            selectUsers.executeQuery();

            rs = selectUsers.getResultSet();

            String userid = null;

            // Order follows whatever the database returns, because the query has no ORDER BY.
            while (rs.next()) {
                userid = RepositoryUtils.getResultString(rs, COL_USERS_USERID);

                if (_logger.isTraceEnabled(Level.FINER)) {
                    _logger.traceFiner("Adding userid=" + userid, CLASS, "listUsers");
                    
                }
                users.add(userid);
            }
            if (users.size() == 0) {
                if (_logger.isTraceEnabled(Level.FINER)) {
                    _logger.traceFiner("No enrolled user for " + app + " in " + ENROLLED_USERS_TABLE_SHORT_NAME,
                                    CLASS, "listUsers");
                }
            }

            return (users);
        }
        catch (SQLException e) {
            throw RepositoryUtils.handleSQLException(e, CLASS, "listUsers");
        }
        finally {
            // Closes the result set before checking in the data source, the same order used in
            // listApplications.
            RepositoryUtils.closeResultSet(rs);
            BcRepositoryDataSourcePool.checkin(ds);
        }
    }


    
    /**
     * Creates required enrollment tables.
     */
    static void createTables(BcRepositoryDataSource ds) throws BBPException {
        // Tables to create
        String CREATE_ENROLLABLE_APPS_SQL = "CREATE TABLE "
                + ENROLLABLE_APPS_TABLE_FULL_NAME
                + " ( "
                + COL_APPS_KEY
                + " BIGINT NOT NULL UNIQUE, "

                + COL_APPS_TYPE
                + ' '
                + RepositoryUtils.utf8_char(20)
                + " NOT NULL, "
                + COL_APPS_TOOLKITUUID
                + ' '
                + RepositoryUtils.utf8_char(100)
                + " NOT NULL, "
                + COL_APPS_APPID
                + ' '
                + RepositoryUtils.utf8_char(50)
                + " NOT NULL, "
                + COL_APPS_MODIFYTIMESTAMP
                + ' '
                + RepositoryUtils.utf8_char(20)
                + ", "
                + "PRIMARY KEY("
                + COL_APPS_TYPE + "," + COL_APPS_TOOLKITUUID + "," + COL_APPS_APPID
                + ") " + ")";

        // The primary key (APPKEY, USERID) is the constraint that makes a second enrollment of the
        // same user fail as a unique violation in enrollUser. The USERID width uses
        // MAX_USERID_LENGTH, the same limit normalizeUserId enforces.
        String CREATE_ENROLLED_USERS_SQL = "CREATE TABLE " + ENROLLED_USERS_TABLE_FULL_NAME
                + " ( "
                + COL_APPS_KEY
                + " BIGINT NOT NULL, "

                + COL_USERS_USERID
                + ' '
                + RepositoryUtils.utf8_char(MAX_USERID_LENGTH)
                + " NOT NULL, "
                + "PRIMARY KEY("
                + COL_APPS_KEY + "," + COL_USERS_USERID + ") " + ")";

        boolean dbDirty = false;

        // dbDirty is never set, so no table is reorganized here
        if (!RepositoryUtils.createTable(ds, ENROLLABLE_APPS_TABLE_FULL_NAME,
                CREATE_ENROLLABLE_APPS_SQL) && dbDirty) {
            ds.reorgTable(ENROLLABLE_APPS_TABLE_SHORT_NAME);
        }

        if (!RepositoryUtils.createTable(ds, ENROLLED_USERS_TABLE_FULL_NAME,
                        CREATE_ENROLLED_USERS_SQL) && dbDirty) {
            ds.reorgTable(ENROLLED_USERS_TABLE_SHORT_NAME);
        }

    }

    /**
     * Drops the enrollment tables.
     */
    static void dropTables(BcRepositoryDataSource ds)
                    throws BBPException {

        // No foreign key between the two tables is declared in createTables, so dropping
        // ENROLLABLEAPPS first is not blocked by the enrollment rows.
        RepositoryUtils.dropTable(ds, ENROLLABLE_APPS_TABLE_FULL_NAME);
        RepositoryUtils.dropTable(ds, ENROLLED_USERS_TABLE_FULL_NAME);
    }
}
