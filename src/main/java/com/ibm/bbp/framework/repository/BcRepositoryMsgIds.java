/*
 * Holds the message IDs used by repository logging as string constants. BCRepositorySetup, for
 * example, passes MSG_UNCAUGHT_EXCEPTION when it logs a failed table drop. The class is final and
 * holds only constants.
 */
package com.ibm.bbp.framework.repository;

/**
 * A single source of definition for message IDs used in BC Repository.
 */
public final class BcRepositoryMsgIds {

    /**
     * These general IDs cover uncaught exceptions and internal errors, in the BBP457xx range.
     */
    public static final String MSG_UNCAUGHT_EXCEPTION = "BBP45798";
    public static final String MSG_INTERNAL_ERROR = "BBP45799";

    /**
     * These database IDs run from BBP46000 upward and cover SQL, create, delete, grant, connect,
     * quiesce and row-level errors. Each ID in this class is distinct.
     */
    public static final String MSG_SQL_EXCEPTION = "BBP46000";
    public static final String MSG_PRODUCT_NOT_FOUND = "BBP46001";
    public static final String MSG_SERVER_APP_NOT_FOUND = "BBP46002";
    public static final String MSG_ERR_CREATE_DB_EXISTS_IBMI = "BBP46003";
    public static final String MSG_ERR_DELETE_DB_NOT_EXIST = "BBP46004";
    public static final String MSG_ERR_GRANT_DB_NOT_EXIST = "BBP46005";
    public static final String MSG_ERR_CREATE_SQL = "BBP46006";
    public static final String MSG_ERR_DELETE_SQL = "BBP46007";
    public static final String MSG_ERR_GRANT_SQL = "BBP46008";
    public static final String MSG_ERR_CONNECT = "BBP46009";
    public static final String MSG_IS_QUIESCED = "BBP46010";
    public static final String MSG_ERR_QUIESCE = "BBP46011";
    public static final String MSG_ERR_UNQUIESCE = "BBP46012";
    public static final String MSG_ROW_ALREADY_EXISTS = "BBP46013";
    public static final String MSG_ROW_NOT_FOUND = "BBP46014";
    public static final String MSG_ADMINSYS_PWD_WRONG = "BBP46015";
    public static final String MSG_ERR_CREATE_DB_CMD = "BBP46016";
    public static final String MSG_ERR_DELETE_DB_CMD = "BBP46017";
    /**
     * No constant here uses BBP46018.
     */
    public static final String MSG_PRODUCT_DAMAGED = "BBP46019";
    public static final String MSG_CPT_FILE_DAMAGED = "BBP46020";
    public static final String MSG_ERR_CREATE_DB_EXISTS_LINUX = "BBP46021";

}
