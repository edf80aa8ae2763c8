package com.ibm.bbp.messagecenter.common;

/**
 * The task constants used for communication between the controller code and the desktop clients.
 *
 */
public class MessageCenterTaskKeys {
	/** The versions used by the controller and JSON in the REST interface. */
	public static final String CONTROLLER_VERSION="1.0.0";
	
	/** The object ID for this controller. */
	public static final String CONTROLLER_OBJECT_ID="comIbmBbpMessageCenter";
	
	/** The json objects used in each payload to be transmitted by the controller */
	public static final String OBJ_MSG="comIbmBbpMsgCntrMessage";
	public static final String OBJ_MSGS="comIbmBbpMsgCntrMessages";
	public static final String OBJ_UUIDS="comIbmBbpMsgCntrUuids";
	public static final String OBJ_UUID="comIbmBbpMsgCntrUuid";
	public static final String OBJ_SERVERTIME="comIbmBbpMsgCntrServerTime";
	public static final String OBJ_DELETE="comIbmBbpMsgCntrDelete";
	public static final String OBJ_QUERY="comIbmBbpMsgCntrQuery";
	public static final String OBJ_USER_STATE="comIbmBbpMsgCntrUserState";
	public static final String OBJ_QUERY_RESULT="comIbmBbpMsgCntrQueryResult";
	public static final String OBJ_POST_RESULT="comIbmBbpMsgCntrPostResult";
	public static final String OBJ_SUMMARY="comIbmBbpMsgCntrSummary";
	
	/** The actions that the controller should perform. */
	public static final String ACTION_POST="post";
	public static final String ACTION_QUERY="query";
	/**
	 * The wire value "markDeleted" differs from the constant name; change it only together with
	 * its receivers.
	 */
	public static final String ACTION_DELETE="markDeleted";
	public static final String ACTION_DELETE_PER_USER="markDeletedByUser";
	public static final String ACTION_REMOVE_FROM_SRV="removeByUser";
	public static final String ACTION_SET_USER_STATE="saveUserState";
	public static final String ACTION_GET_SUMMARY="getSummary";
	
	
	/** The message types of a query. */
	public static final int ALL_MSGS=10;
	/**
	 * GUARANTEED_MSG and IMMEDIATE_MSG share the values 1 and 2 with VISUAL_MSGS and SYSTEM_MSGS,
	 * so an int alone does not tell which set it belongs to.
	 */
	public static final int GUARANTEED_MSG=1;
	public static final int IMMEDIATE_MSG=2;
	/**
	 * ALL_MSGS (10) lies outside both pairs; AtomFeed.getEntries(int) treats it as "no filter".
	 */
	public static final int VISUAL_MSGS=1;
	public static final int SYSTEM_MSGS=2;
}
