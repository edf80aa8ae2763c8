/*
 * Static helpers that query the validation-list store used by the vault on its non-Linux path: an
 * existence check, plus three walks that step through entries with findNextValidationListEntry,
 * feeding each found entry's ID and index back in as the next starting key. Entries at index 0
 * count as app registrations and nonzero indexes as data items. A BBPException from a lookup
 * becomes false, 0 or null instead of being rethrown.
 */
package com.ibm.bbp.security.vault;

import com.ibm.bbp.util.exception.BBPException;

public class SecurityVaultUtils {
	
	public static boolean exists(String appId)
	{
		return exists(appId, 0);
	}
	/**
	 * Index 0 is the registration entry, so exists(appId) asks whether the app is registered.
	 */
	public static boolean exists(String appId, int index)
	{
    	try 
  		{
			byte[] vle = ValidationListUtils.findValidationListEntry(appId, 0, index);
	  		if (null == vle)
	  			return false;
  		} 
  		catch (BBPException e) 
  		{
  			return false;
		}
  		return true;		
	}
	public static int getTotalApps() throws SecurityVaultException
	{
   		int nTotal = 0;
    	String entryID = " ";
    	int index = 0;
    	try
    	{
    		while (entryID != null)
    		{
    			ValidationListEntry entry = ValidationListUtils.findNextValidationListEntry(entryID, 0, index);
    			if (entry != null)
    			{
    				entryID = entry.getEntryID();
    				index = entry.getAppIndex();
    				if (0 == index)
    					nTotal++;
    			}
    			else
    				entryID = null;
    		}
     		return nTotal;
    	} 
    	catch (BBPException e) 
		{
			return 0;
		}
	}
	public static int getTotalForApp(String appId) throws SecurityVaultException
	{
   		int nTotal = 0;
    	
    	String appIdCopy = appId;
     	String entryID = " ";
    	int index = 0;
    	try
    	{
    		while (entryID != null)
    		{
    			ValidationListEntry vle = ValidationListUtils.findNextValidationListEntry(appIdCopy, 0, index);
    			if(vle != null)
    			{
    				entryID = vle.getEntryID();
    				index = vle.getAppIndex();
    				// The walk stops at the first entry whose ID does not start with appId, so
    				// only entries that follow one another under that prefix are counted.
    				if (!appId.equals(entryID.substring(0, appId.length())))
    	    			break;

    				if (0 != index)
    					nTotal++;
    				
    				appIdCopy = entryID;
    			}
    			else
    				entryID = null;
    		}
     		return nTotal;
    	} 
    	catch (BBPException e) 
		{
			return 0;
		}
	}
	public static int[] getAppIndexes(String appId) throws SecurityVaultException
	{
    	// The count sizes the array first; the second walk then fills it using the same traversal
    	// and the same nonzero-index filter.
    	int nTotal = getTotalForApp(appId);
    	if (0 == nTotal)
    		return null;
    	
    	int i = 0;
    	int[] indexes = new int[nTotal];
    	
    	String appIdCopy = appId;
     	String entryID = " ";
    	int index = 0;
    	
    	try
    	{
    		while (entryID != null)
    		{
    			ValidationListEntry vle = ValidationListUtils.findNextValidationListEntry(appIdCopy, 0, index);
    			if(vle != null)
    			{
    				entryID = vle.getEntryID();
    				index = vle.getAppIndex();
    				if (!appId.equals(entryID.substring(0, appId.length())))
    	    			break;

    				if (0 != index)
    					indexes[i++] = index;
    				
    				appIdCopy = entryID;
    			}
    			else
    				entryID = null;
    		}
     		return indexes;
    	} 
    	catch (BBPException e) 
		{
    		return null;
		}
	}
}
