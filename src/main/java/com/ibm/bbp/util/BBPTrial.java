package com.ibm.bbp.util;

/**
 * 
 * This class provides utility to check whether product is in trial constraint.
 * 
 *
 */
public class BBPTrial {

	/**
	 * Zero marks a non-trial build; only a value above 0 makes isTrial return true.
	 */
	private static int trialVersion = 0;     // Default non-trial version

    private static final int TRIAL_DAYS = 60;    // Trial expires in 60 days

    /**
     * Return the trial version style.  Non-trial versions have version style 0.
     * 
     * @return The version style. Non-trial versions have version style 0
     */
    public static int getTrialVersion() {
        return trialVersion;
    }
    
    /**
     * Return if this is a trial version.
     * 
     * @return true if the build is a trial version.
     */

    public static boolean isTrial() {
        // Any positive style counts as trial, so zero and negative values both read as non-trial.
        if ( trialVersion > 0 )
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Return the maximum number of days a trial version can run. 
     * 
     * @return 60 represents the maximum number of days that the trial version can run.
     */

    public static int getTrialMaxDays() {
        return TRIAL_DAYS;
    }
    
}
