/*
 * Holds the string keys that identify JSON objects exchanged with the next-steps task handlers,
 * plus action names and a controller version. NextStep uses OBJ_STEP as the key under which a
 * record sits inside its wrapper object.
 */
package com.ibm.bbp.nextsteps.common;

/**
 * Keys for task handlers
 *
 */
public class NextStepsTaskKeys {

    /* Version of the controller */
    public static final String CONTROLLER_VERSION = "1.0.0";
    
    /* Top level object id */
    public static final String CONTROLLER_OBJECT_ID = "comIbmBbpNextSteps";
    
    /* Object identifiers for the incoming data */
    public static final String OBJ_STEP = "comIbmBbpNextStep";
    /**
     * Shares its value with CONTROLLER_OBJECT_ID, so the steps collection and the top-level
     * controller object use the same key.
     */
    public static final String OBJ_STEPS = CONTROLLER_OBJECT_ID;
    public static final String OBJ_QUERY = "comIbmBbpNextStepQuery";  
    public static final String OBJ_QUERY_RESULT = "comIbmBbpNextStepQueryResult";
    public static final String OBJ_POST_RESULT = "comIbmBbpNextStepPostResult";
    public static final String OBJ_RESERVED = "comIbmBbpNextStepReserved";
    public static final String OBJ_USER_STATE = "comIbmBbpNextStepUserState";
    public static final String OBJ_DELETE = "comIbmBbpNextStepDelete";
    public static final String OBJ_UUIDS = "comIbmBbpNextStepsUuids";
    public static final String OBJ_UUID = "comIbmBbpNextStepsUuid";

    /* Action in  the task list */
    public static final String ACTION_POST = "post";
    public static final String ACTION_QUERY = "query";
    public static final String ACTION_DELETE = "delete" ;
    public static final String ACTION_DELETE_ALL = "deleteAll";
    public static final String ACTION_REMOVE = "remove";
    public static final String ACTION_QUERY_USER_STATE = "queryUserState";
    public static final String ACTION_SET_USER_STATE = "setUserState";
    
    
}
