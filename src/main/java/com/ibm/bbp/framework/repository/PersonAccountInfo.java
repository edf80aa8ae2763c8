package com.ibm.bbp.framework.repository;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * PersonAccountInfo holds an amalgam of information about a user:
 * <p><ul>
 * <li>User id and entry DN</li>
 * <li>Password change time</li>
 * <li>Password maximum age</li>
 * <li>Failed login count</li>
 * </ul>
 */
public class PersonAccountInfo {

    public static final String COPYRIGHT = "Licensed Materials - Property " +
    "of IBM (C) COPYRIGHT 2007, 2009 All Rights Reserved. US Government " +
    "Users restricted Rights -  Use, Duplication or Disclosure restricted " +
    "by GSA ADP Schedule Contract with IBM Corp.";

    public String userId;
    public String entryDn;
    public String uidNumber = null;
    public String gidNumber = null;

    public String homeDirectory = null;
    /**
     * print shows this both as a number and through Date.toString, which uses the JVM default time
     * zone, unlike passwordChangeTimeMs.
     */
    public long ldapPwdChangeTime = 0L;

    public long passwordChangeTimeMs = 0L;
    /**
     * Days since the epoch, which print compares with System.currentTimeMillis() / 86400000.
     */
    public long passwordChangeTimeDays = 0L;    // computed value in days
    public long passwordMaxAgeDays = -1L;       // -1 means the password never expires
    /**
     * Defaults to -1 like passwordMaxAgeDays, but print tests only the days field for the
     * never-expires case.
     */
    public long passwordMaxAgeMs = -1L;

    public boolean passwordChangedByAdmin = false;
    
    public int failedLoginCount = 0;
    
    /**
     * Get the DN of the Person entry
     * @return DN of the Person entry
     */
    public String getEntryDn() {
        return entryDn;
    }

    /**
     * Get the group (primary) id for this user
     * @return the group (primary) id for this user
     */
    public String getGidNumber() {
        return gidNumber;
    }
    
    /**
     * Get the home directory for the user
     * @return the home directory for the user
     */
    public String getHomeDirectory() {
        return homeDirectory;
    }

    /**
     * Get the uidNumber for this user
     * @return the uidNumber for this user
     */
    public String getUidNumber() {
        return uidNumber;
    }

    /**
     * Get the password change of this user, in days   
     * @return the password change time in days 
     */
    public long getPasswordChangeTimeDays() {
        return passwordChangeTimeDays;
    }

    /**
     * Get the password change of this user, in millis
     * @return the password change time in millis
     */
    public long getPasswordChangeTimeMs() {
        return passwordChangeTimeMs;
    }

    /**
     * Get the password maximum age (in days)
     * @return the password maximum age (in days)
     */
    public long getPasswordMaxAgeDays() {
        return passwordMaxAgeDays;
    }

    /**
     * Get the password maximum age (in millis)
     * @return the password maximum age (in millis)
     */
    public long getPasswordMaxAgeMs() {
        return passwordMaxAgeMs;
    }

    /**
     * Did an admin change the password?
     * @return did an admin change the user's password?
     */
    public boolean getPasswordChangedByAdmin() {
        return passwordChangedByAdmin;
    }

    /**
     * Get the ldapPwdChangeTime value
     */
    public long getLdapPwdChangeTime() {
        return ldapPwdChangeTime;
    }
    
    /**
     * Get the failed login (in a row) count
     * @return the failed login (in a row) count
     */
    public int getFailedLoginCount() {
        return failedLoginCount;
    } 
    
    /**
     * Get the user id for this user
     * @return the user id for this user
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Dump the content of this object to stream
     * @param stream
     * @param indent
     */
    public void print(PrintStream stream, String indent) {

        stream.println(indent + "--- PersonAccountInfo ---");
        stream.println(indent + "  userId=" + userId);
        stream.println(indent + "  entryDn=" + entryDn);
        stream.println(indent + "  uidNumber=" + uidNumber);
        stream.println(indent + "  gidNumber=" + gidNumber);
        stream.println(indent + "  homeDirectory=" + homeDirectory);
        stream.println(indent + "  passwordChangedByAdmin(reset)=" + 
                       passwordChangedByAdmin);

        String printExpiration = null;
        // 86400000 ms is 24 × 60 × 60 × 1000, which is one day. Integer division floors the result
        // to whole UTC days since the epoch.
        final long currentTimeDays = System.currentTimeMillis() / 
                                     86400000L;

        // For example, a change on day 19000 with a 90-day maximum age gives 19090. On day 19085
        // print shows "in 5 days", on day 19090 "TODAY", and from day 19091 "EXPIRED".
        final long passwordExpiresDaysFromEpoch = passwordChangeTimeDays + 
                                                  passwordMaxAgeDays;

        final long daysToPasswordExpiry = passwordExpiresDaysFromEpoch - 
                                          currentTimeDays;

        // Tested first, because with -1 the sum above falls one day before the change day and
        // would read as expired.
        if (passwordMaxAgeDays == -1) {
            printExpiration = "NEVER";
        } else if (daysToPasswordExpiry < 0) {
            printExpiration = "EXPIRED";
        } else if (daysToPasswordExpiry == 0) {
            printExpiration = "TODAY";
        } else {
            printExpiration = "in " + daysToPasswordExpiry + " days";
        }

        stream.println(indent + "  password expires: " + printExpiration);

        final long pwdChange = passwordChangeTimeMs;
        final Date pwdChangeDate = new Date(pwdChange);
        SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd yyyy");
        // The change date is formatted in GMT, so it agrees with the day count above whatever the
        // JVM's time zone.
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        stream.println(indent + "  passwordChangeDate=" + pwdChange + ", " + 
                       f.format(pwdChangeDate));

        stream.println(indent + "  passwordChangeDateDays=" + 
                       passwordChangeTimeDays);
        stream.println(indent + "  passwordMaxAgeMs=" + passwordMaxAgeMs);
        stream.println(indent + "  passwordMaxAgeDays=" + passwordMaxAgeDays);
        final long pwdChangeNo = ldapPwdChangeTime;
        final Date pwdChange1 = new Date(pwdChangeNo);
        stream.println(indent + "  passwordChangeTime=" + pwdChangeNo + ", " + 
                       pwdChange1);
        stream.println(indent + "  failedLoginCount=" + failedLoginCount);
    }
}
