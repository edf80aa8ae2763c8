package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;

import java.util.ArrayList;

/**
 * Caching wrapper for the bcrepository.xml data base
 * 
 * 
 */
public class IsvFixCache
{
   public static final String COPYRIGHT = "Licensed Materials - Property of IBM (C) COPYRIGHT 2008, 2008 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	///////// Singleton ///////////////////////
	private static IsvFixCache _instance = new IsvFixCache();
   ///////////////////////////////////////////
	
	
	private IsvFixCache()
	{
	}

   
   public static IsvFix findFixByFixId(String fixid) throws BBPException
   {
      /// Linear scan over the cached list.
      
      IsvFix[] fixes = _instance.listCache();
      
      // A null fixid returns null without scanning.
      if ((fixes == null) || (fixid == null))
      {
         return null;
      }
      
      for (IsvFix fix : fixes)
      {
         if (fix.getFixid().equals(fixid))
         {
            return fix;
         }
      }
      
      return null;
   }
   
   /**
    * Retrieve the cached IsvFix information
    * 
    * @param toolkitid product identifier
    */
   public static IsvFix findFixByToolkitIdAndVrli(String toolkitid, String vrli) throws BBPException
   {
      /// Linear scan over the cached list.
      
      IsvFix[] fixes = _instance.listCache();
      
      if ((fixes == null) || (toolkitid == null) || (vrli == null))
      {
         return null;
      }
      
      for (IsvFix fix : fixes)
      {
         if (fix.getToolkitUuid().equals(toolkitid) && fix.getVrli().equals(vrli))
         {
            return fix;
         }
      }
      
      return null;
   }

   public static IsvFix[] list() throws BBPException
   {
	  	IsvFix[] fixes = _instance.listCache();
	  	
	  	if (fixes == null) return null;
  	
	  	// A new array is built so callers cannot reorder or replace the cached entries. The IsvFix
	  	// objects themselves are still shared.
	  	IsvFix[] copy = new IsvFix[ fixes.length ];
	  	for (int i=0; i<fixes.length; i++)
	  	{
	  		copy[i] = fixes[i];
	  	}
	  	return copy;
   }
   
   private static boolean itemMatches(String query, String value)
   {
   	if (query == null) return true;
   	return query.equals(value);
   }
   
   public static IsvFix[] query(String toolkituuid, String fixid, IsvFix.FixState fixState) throws BBPException
   {
   	IsvFix[] fixes = _instance.listCache();
   	
   	if (fixes == null) return null;
   	
   	// With no criteria, the cached array itself is returned, not a copy.
   	if ((toolkituuid == null) && (fixid == null) && (fixState == null)) return fixes;
   	
      ArrayList<IsvFix> l = new ArrayList<IsvFix>(fixes.length);
      for (IsvFix fix : fixes)
      {
      	if (itemMatches(toolkituuid, fix.getToolkitUuid()) &&
      			itemMatches(fixid, fix.getFixid()) &&
      			itemMatches(((fixState == null) ? null : fixState.toString()), fix.getFixState().toString()))
   					{
      				l.add(fix);
   					}
      }

      // When nothing matches, this returns a zero-length array, not null.
      return l.toArray(new IsvFix[ l.size() ]);
   }
	
   private IsvFix[] _list = null;
   private Object _repositoryChangeId = null;

   ////////////////////////////////////////////////////////////////////////////////////
   //
   // Use synchronization for the time being.
   //
   // Logic (synchronized):
   //    1. check the _repositoryChangeId.
   //       a. if it is the same as the current value (RepositoryUtils.getChangeId), then the _list 
   //          correctly represents the current disk contents.
   //       b. if it does not match the current value, then read (reload) the contents from disk.
   //  
   private synchronized IsvFix[] listCache() throws BBPException
   {
   	try {
   		// Any failure while checking the change id falls through to a reload, rather than
   		// returning a list that may be stale.
   		if ((_repositoryChangeId != null) && _repositoryChangeId.equals(RepositoryUtils.getChangeId()))
   		{
   			return _list;
   		}
   	} catch (Throwable t1) {
   	}
   	// The change id is read before the list. If the repository changes during the load, the stored
   	// id is already out of date, so the next call reloads again instead of keeping a stale list.
   	Object changeId = RepositoryUtils.getChangeId();
   	_list = IsvFix.list();
   	_repositoryChangeId = changeId;
   	
   	if (_list != null)
   	{
   		for (IsvFix fix : _list)
   		{
   			// Cached fixes are shared by every caller, so they are made read-only. Setters and
   			// delete() on them then do nothing.
   			fix.markReadonly();
   		}
   	}
   	
   	return _list;
   }
}
