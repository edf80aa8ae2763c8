/*
 * Keeps a persistent list of undo actions as one serialized object in a file under the config data
 * directory, kept sorted by action type, and replays or drops those actions on request. Most
 * operations are static, synchronized and follow load-modify-store: deserialize() reads the whole
 * list (an empty one if the file is absent), an instance helper changes it, and serialize() writes
 * the whole list back. Static flags suppress registration while an action is being undone or while
 * registration is disabled. A static check-point name groups the actions created between
 * startCheckPoint and endCheckPoint or undoCheckPoint. main is a command-line front end that
 * lists, undoes or unregisters entries by their 1-based position.
 */
package com.ibm.bbp.net.server;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;

public class NetUndo implements Serializable 
{
	private static final long serialVersionUID = 1L;
	private static final String CLASS = NetUndo.class.getName();
	private static final BBPLogger log_ = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
	private static final String NET_DIR = 
		OSUtils.getPath(OSUtils.OSPath.IBMB_CONFIG_DATA_DIR) + "/net/";
	private static final String NET_UNDO_FILE = NET_DIR + "/NetUndo.dat";
	
	/**
	 * Set only while one action's undo() runs, so an action that tries to register new undo
	 * entries during its own undo is ignored by register and registerIfNotRegistered, but not by
	 * registerAlways.
	 */
	private static boolean undoExecuting_ = false;
	/**
	 * Set by disableRegistration, and cleared by enableRegistration or by a completed
	 * undoCheckPoint.
	 */
	private static boolean disableRegistration_ = false;
	/**
	 * Static, so it is not written with the list and lives only in this JVM; each NetUndoAction
	 * copies its value when the action is constructed.
	 */
	private static String checkPoint_ = null;	
	
	/**
	 * Wraps an action so that ordering and equality depend only on its Type ordinal. For example,
	 * an XUNDO_NTP_CONF_FILE entry (ordinal 0) compared with an XUNDO_NTP_FILE entry (ordinal 1)
	 * gives -1. Two entries of the same type are equal even if they act on different targets.
	 */
	private class Entry implements Serializable, Comparable
	{
		private static final long serialVersionUID = 1L;
		private NetUndoAction action_ = null;
		
		public Entry(NetUndoAction action)
		{
			action_ = action;
		}
		
		public int compareTo(Object compObj)
		{
			Entry compEntry = (Entry) compObj;
			
			// Compare based on ordinal value in the Enum of type. 
			return action_.getType().ordinal() - compEntry.action_.getType().ordinal();
		}
		
		public boolean equals(Object obj)
		{
			if (this == obj) return true;
			if (!(obj instanceof Entry)) return false;
			
			return (((Entry) obj).action_.getType() == action_.getType());
		}		
	}
	
	// List of Entries...
	private ArrayList<Entry> list_ = new ArrayList<Entry>();		
	
	public static void startCheckPoint(String checkPoint)
	{
		checkPoint_ = checkPoint;
	}

	public static String getCheckPoint()
	{
		return checkPoint_;
	}

	/**
	 * A failure to read the file is logged and reported as not found; a match means an entry of
	 * the same Type exists, because that is all NetUndoAction.equals compares.
	 */
	public static synchronized boolean contains(NetUndoAction action)
	{
		// Containment is determined by the equals() method of the
		// NetUndoAction objects held in the list. 
		
		boolean found = false;
		try
		{
			for (Entry entry : deserialize().list_)
			{
				if (entry.action_.equals(action))
				{
					found = true;
					break;
				}
			}
		}
		catch (BBPException e)
		{
			log_.severe(e.getBBPMessage(), CLASS, "find", e);
			found = false;
		}
			
		return found;
	}
	
	/**
	 * Several entries of the same Type may be added. The result is false when registration is
	 * suppressed or the file cannot be read or written, and true only after the file has been
	 * rewritten.
	 */
	public static synchronized boolean register(NetUndoAction action)
	{
		if (undoExecuting_ || disableRegistration_)
		{
			log_.trace("Suppress registration", CLASS, "register");
			return false;
		}
		
		try
		{
			NetUndo undo = deserialize();
			log_.trace(action.toString(), CLASS, "register");
			undo.register_(action);
			serialize(undo);
		}
		catch (BBPException e)
		{
			log_.severe(e.getBBPMessage(), CLASS, "register", e);
			return false;
		}
		
		return true;
	}
	
	public static synchronized boolean registerAlways(NetUndoAction action)
	{
		// This bypasses the undoExecuting_ and disableRegistration_ flags.
		try
		{
			NetUndo undo = deserialize();
			log_.trace(action.toString(), CLASS, "registerAlways");
			undo.register_(action);
			serialize(undo);
		}
		catch (BBPException e)
		{
			log_.severe(e.getBBPMessage(), CLASS, "registerAlways", e);
			return false;
		}
		
		return true;
	}
	
	private void register_(NetUndoAction action) 
	{	
		// We are inserting the new item into the list in order. 
		// Create a new Entry containing the new action. It's
		// insertion index will be determined by running compareTo() 
		// on each existing Entry in the list until the
		// insertion index is found (when we find an equal or larger item in 
		// the list). If we don't find one, then just add the new item at the end.

		boolean added = false;
		Entry newItem = new Entry(action);

		// First check the end of the list, as there's a high 
		// likelihood that the new entry belongs there. 
		if (!list_.isEmpty()
				&& newItem.compareTo(list_.get(list_.size() - 1)) <= 0)
		{
			for (int i = 0; i < list_.size(); i++)
			{
				if (newItem.compareTo(list_.get(i)) <= 0)
				{
					list_.add(i, newItem);
					added = true;
					break;
				}
			}
		}

		// If not added by now, just add at the end
		if (!added)
		{
			list_.add(newItem);
		}		
	}
	
	public static synchronized boolean registerIfNotRegistered(NetUndoAction action)
	{
		try
		{
			if (undoExecuting_ || disableRegistration_)
			{
				log_.trace("Suppress registration", CLASS, "registerifNotRegistered");
				return false;
			}

			NetUndo undo = deserialize();
			// The helper's result is ignored, so true is returned and the file is rewritten even
			// when an entry of that Type already existed.
			undo.registerIfNotRegistered_(action);
			serialize(undo);
		}
		catch (BBPException e)
		{
			log_.severe(e.getBBPMessage(), CLASS, "registerIfNotRegistered", e);
			return false;
		}
		
		return true;
	}
	
	private boolean registerIfNotRegistered_(NetUndoAction action) 
	{
		for ( Entry entry : list_ )
		{
			// Only the Type is compared, so an existing entry blocks a new one even if it targets
			// a different file or service.
			if ( entry.action_.getType() == action.getType() )
			{
				/* same action type */
				return false;
			}
		}
		
		log_.trace(action.toString(), CLASS, "registerIfNotRegistered_");
		register_(action);
		
		return true;
	}
	
	public static synchronized void disableRegistration()
	{
		disableRegistration_ = true;
	}
	
	public static synchronized void enableRegistration()
	{
		disableRegistration_ = false;
	}
	
	/**
	 * num is the 1-based position that toString prints. An out-of-range value returns null and
	 * leaves the file unchanged.
	 */
	private static synchronized NetUndoAction unregister(int num)
		throws BBPException
	{
		NetUndoAction action = null;
		try
		{
			NetUndo undo = deserialize();
			
			// Check the given argument
			if ( num < 1 || num > undo.list_.size())
			{
				log_.trace("Undo action number " + num + " not found.", CLASS, "unregister");
				return null;
			}
			
			Entry entry = undo.list_.remove(num - 1);
			if ( entry != null )
			{
				action = entry.action_;
				log_.trace(action.toString(), CLASS, "unregister");
				
				serialize(undo);
			}
		}
		catch (BBPException e)
		{
			log_.severe(e.getBBPMessage(), CLASS, "unregister", e);
			action = null;
		}
		
		return action;
	}	

	public static synchronized boolean unregisterAll()
	{
		try
		{
			// Create a new empty NetUndo object and serialize it.
			log_.trace("Unregister all undo actions.", CLASS, "unregisterAll");
			NetUndo undo = new NetUndo();
			serialize(undo);
		}
		catch (BBPException e)
		{
			log_.severe(e.getBBPMessage(), CLASS, "unregisterAll", e);
			return false;
		}
		
		return true;
	}	

	/**
	 * Removes the entry at the 1-based position, runs it, and writes the list back even when the
	 * action reports failure, so a failed action is dropped from the file either way.
	 */
	private static synchronized boolean undo(int num)
		throws BBPException
	{
		NetUndo undo = deserialize();
		if ( num >= 1 && num <= undo.list_.size())
		{
			Entry entry = undo.list_.remove(num - 1);
			if ( entry != null )
			{
				log_.trace(entry.action_.toString(), CLASS, "undo");
				if (!undo(entry.action_))
					log_.trace("UNDO FAILED!", CLASS, "undo");
				
				serialize(undo);
			}
		}
		else
		{
			System.out.println("Undoing number " + num + " not found!");
			log_.trace("Undo action number " + num + " not found.", CLASS, "undo");
		}
		
		return false;
	}
	
	/**
	 * Raises undoExecuting_ around the action so that registrations the action makes are
	 * suppressed; the finally block clears the flag even when undo() throws.
	 */
	private static synchronized boolean undo(NetUndoAction entry)
		throws BBPException
	{
		try 
		{
			undoExecuting_ = true;
			return entry.undo();
		}
		finally
		{
			undoExecuting_ = false;
		}
	}
	
	/**
	 * If an action throws, serialize is skipped, so the file still holds every entry, including
	 * the ones already undone in memory.
	 */
	public static synchronized void undoAll()
		throws BBPException
	{
		NetUndo undo = deserialize();
		undo.undoAll_();
		serialize(undo);
	}
	
	/**
	 * Raises the net logger to FINEST so the trace calls in undoAll_ are recorded. Exceptions are
	 * printed to standard error instead of being passed on to the caller.
	 */
	public static synchronized void undoAllSetupLogging()
		throws BBPException
	{
		try
		{
			BBPLoggerFactory.getLogger("com.ibm.bbp.net").setLevel(Level.FINEST);
			NetUndo.undoAll();
		}
		catch (Exception e)
		{
			// No logging here.
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes entries from the front, lowest ordinal first. A false result is only reported and the
	 * loop goes on, but an exception stops the loop.
	 */
	private void undoAll_()
		throws BBPException
	{
		Entry entry;
		while (!list_.isEmpty())
		{
			// Get the first one
			entry = list_.remove(0);
			log_.trace(entry.action_.toString(), CLASS, "undoAll");
			
			// Undo the action
			System.out.println("Undoing: " + entry.action_.toString());
			if (!undo(entry.action_))
			{
				log_.trace("UNDO FAILED: " + entry.action_.toString(), CLASS, "undoAll");
				System.err.println("UNDO FAILED: " + entry.action_.toString());
			}
		}
	}
	
	/**
	 * Does nothing if no check point is open. Matching actions stay in the list, so undoAll still
	 * runs them, but their check-point names get a suffix, so a later check point with the same
	 * name will not match them.
	 */
	public static synchronized void endCheckPoint()
	throws BBPException
	{
	 if ( checkPoint_ == null )
			return;

		NetUndo undo = deserialize();
		undo.endCheckPoint_();
		serialize(undo);

		checkPoint_ = null;
	}


	private void endCheckPoint_()
	throws BBPException
	{
		for ( Entry entry: list_ )
		{
			if ( entry.action_.getCheckPoint() != null &&
				entry.action_.getCheckPoint().equals(checkPoint_) )
			{
				entry.action_.endCheckPoint();
			}
		}
	}


	/**
	 * Does nothing if no check point is open. If an action throws, the file is not rewritten and
	 * both the check point and the disable flag remain set.
	 */
	public static synchronized void undoCheckPoint()
	throws BBPException
	{
	 if ( checkPoint_ == null )
			return;

		NetUndo undo = deserialize();
		undo.undoCheckPoint_();
		serialize(undo);

		disableRegistration_ = false;
		checkPoint_ = null;
	}

	
	private void undoCheckPoint_()
		throws BBPException
	{
		Entry entry = null;

		// An explicit iterator is needed so matching entries can be removed while the list is
		// being traversed.
		Iterator<Entry> iter = list_.iterator();
		while (iter.hasNext())
		{
			entry = iter.next();
			if ( entry.action_.getCheckPoint() != null &&
				entry.action_.getCheckPoint().equals(checkPoint_) )
			{
				// Remove the action and perform it.
				iter.remove();
				
				log_.trace("Undoing: " + entry.action_.toString(), CLASS, "undoCheckPoint");
				if (!undo(entry.action_))
				{
					log_.trace("UNDO FAILED: " + entry.action_.toString(), CLASS, "undoCheckPoint");
					System.err.println("UNDO FAILED: " + entry.action_.toString());
				}
			}
		}
	}
	
	/**
	 * The lists are equal when they hold the same sequence of Types, because Entry.equals compares
	 * only the Type.
	 */
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (!(obj instanceof NetUndo)) return false;
		NetUndo list2 = (NetUndo) obj;
		return list_.equals(list2.list_);
	}
	
	public static void print()
	{
		try
		{
			System.out.println(deserialize().toString());
		}
		catch (BBPException e)
		{
			System.out.println("Exception on NetUndo deserialize!!!");
			e.printStackTrace();
			e.getCause().printStackTrace();
		}
	}
	
	/**
	 * Numbers the entries from 1 in list order; these are the numbers that -undo and -unregister
	 * accept.
	 */
	public String toString()
	{
		String str = "";
		
		if (list_.isEmpty())
		{
			str = "**EMPTY**";
		}
		else
		{
			int i = 1;
			for (Entry entry : list_)
			{
				str += "(" + i + ") " + entry.action_.toString() + "\n";
				i++;
			}
		}
		
		return str;
	}
	
	/**
	 * Replaces the whole file each time. Closing the object stream also closes fileOut, and the
	 * second close in the finally block has no further effect.
	 */
	private static void serialize(NetUndo undo)
	throws BBPException
	{
		FileOutputStream fileOut = null;
		try
		{
			// Create list file
			fileOut = new FileOutputStream(NET_UNDO_FILE);
			ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(undo);
			objectOut.close();
		}
		catch (IOException e)
		{
			throw new BBPException(new BBPMessage("BBP10001", null), e);
		}
		finally
		{
			try
			{
				if (fileOut != null)
					fileOut.close();
			}
			catch (IOException e)
			{
			}
		}
	}
	
	/**
	 * Only a missing file yields a new empty list. Any other failure, such as a corrupt file or a
	 * class that does not match, is wrapped in BBPException.
	 */
	private static NetUndo deserialize()
	throws BBPException
	{
		FileInputStream fileIn = null;
		NetUndo undo = null;
		try
		{
			fileIn = new FileInputStream(NET_UNDO_FILE);
			ObjectInputStream objectIn = new ObjectInputStream(fileIn);
			undo = (NetUndo)objectIn.readObject();
			objectIn.close();
		}
		catch (FileNotFoundException e)
		{
			// The file doesn't exist yet, so return a new empty one
			undo = new NetUndo();
		}
		catch (Exception e)
		{
			throw new BBPException(new BBPMessage("BBP10001", null), e);
		}
		finally
		{
			try
			{
				if (fileIn != null)
					fileIn.close();
			}
			catch (IOException e)
			{
			}
		}
		
		return undo;
	}
	
	private static void usage()
	{
	    System.out.println("\nUsage: com.ibm.bbp.net.server.NetUndo [-list] [-undo <number> | all] [-unregister <number> | all]\n\n");
	    System.out.println(" -list - List all undo actions.");
	    System.out.println(" -undo <number> - Undo action number 'n'.");
	    System.out.println(" -undo all - Undo all actions.");
	    System.out.println(" -unregister <number> - Delete action number 'n'.");
	    System.out.println(" -unregister all - Delete all actions.");
	}

	/**
	 * Arguments are handled left to right, so "-list -undo 2 -list" shows the list before and
	 * after the undo. -undo and -unregister consume the next argument, and an unknown option
	 * prints the usage and stops.
	 */
	public static void main(String[] args) 
		throws BBPException
	{			
		String arg;
		int num;
		
		if (args.length == 0)
		{
			usage();
		}
		
		for (int i = 0; i < args.length; i++)
		{
		    if (args[i].equalsIgnoreCase("-list"))
		    {
		    	System.out.println(deserialize().toString());
		    }
		    else if (args[i].equalsIgnoreCase("-undo"))
		    {
		    	arg = args[++i];
		    	if (arg.equalsIgnoreCase("all"))
		    	{
		    		NetUndo.undoAllSetupLogging();
		    		System.out.println("Networking undo completed.");
		    	}
		    	else
		    	{
		    		num = Integer.parseInt(arg);
		    		NetUndo.undo(num);
		    	}
		    }
		    else if (args[i].equalsIgnoreCase("-unregister"))
		    {
		    	arg = args[++i];
		    	if (arg.equalsIgnoreCase("all"))
		    	{
		    		NetUndo.unregisterAll();
		    		System.out.println("Unregister complete.");
		    	}
		    	else
		    	{
		    		NetUndoAction action = NetUndo.unregister(Integer.parseInt(arg));
		    		if (action != null)
		    			System.out.println("Unregister successful for " + action);
		    		else
		    			System.out.println("Unregister failed - number " + arg + " not found.");
		    	}
		    }
		    else
		    {
		    	usage();
		    	return;
		    }
		}
	}
}
