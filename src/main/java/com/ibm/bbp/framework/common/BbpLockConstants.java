/*
 * Shared constants for the lock classes: message ids, expiration durations in milliseconds,
 * identifiers for a lock request and response, and lock action names.
 */
package com.ibm.bbp.framework.common;

/**
 * Constants for lock messages, expiration times, request and response ids, and lock actions.
 */
public final class BbpLockConstants
{
    public static final String COPYRIGHT                     = "Licensed Materials - Property of Example Corp (C) COPYRIGHT 2007, 2007 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * Message ids in the same form as the id that the lock classes pass to BBPMessage.
     */
    public static final String MSG_LOCK_BUSY_ID              = "BBP45414";
    public static final String MSG_LOCK_NOT_HELD_ID          = "BBP45415";
    public static final String MSG_NOT_ADMIN_ID              = "BBP45416";
    public static final String MSG_LOCK_RELEASED_ID          = "BBP45417";
    public static final String MSG_LOCK_HOLDER_ID            = "BBP45418";
    public static final String MSG_LOCK_EXPIRED_ID           = "BBP45419";

    public static final String MSG_LOCK_IN_CRITICAL_SECTION_ID = "BBP45424";

    /**
     * Durations in milliseconds. The default expiration is 24 × 3,600,000 = 86,400,000 ms, which
     * BbpLockRequest uses when no expiration is given.
     */
    public static final long   EXPIRATION_ONE_SECOND         = 1000;
    public static final long   EXPIRATION_ONE_MINUTE         = 60 * EXPIRATION_ONE_SECOND;
    public static final long   EXPIRATION_ONE_HOUR           = 60 * EXPIRATION_ONE_MINUTE;

    public static final long   EXPIRATION_TIME_DEFAULT       = 24 * EXPIRATION_ONE_HOUR;        // one day

    public static final String ID_LOCK_REQUEST               = "comIbmBbpFrameworkLockRequest";
    public static final String ID_LOCK_RESPONSE              = "comIbmBbpFrameworkLockResponse";

    /**
     * Action names as plain lowercase strings; the force variants are separate values, not flags
     * added to acquire and release.
     */
    public static final String ACTION_ACQUIRE                = "acquire";
    public static final String ACTION_RELEASE                = "release";
    public static final String ACTION_LIST                   = "list";
    public static final String ACTION_VERIFY                 = "verify";
    public static final String ACTION_ACQUIRE_FORCE          = "acquireforce";
    public static final String ACTION_RELEASE_FORCE          = "releaseforce";
}
