package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.ArrayList;
import java.util.logging.Level;

/**
 * The IsvFix class is an abstraction of the Isvfix element in the bcrepository.xml file.
 * 
 * It is the responsibility of the developer to save all IsvFix object changes to the repository.
 * 
 */
public abstract class IsvFix extends AbstractBcRepositoryObject
{
   /**
    * Not referenced anywhere in this class; it is a marker string only.
    */
   public static final String COPYRIGHT = "Licensed Materials - Property of IBM (C) COPYRIGHT 2007, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
   
   //  The fix state is modeled as an enum, but persisted as a String in the repository.
   public static enum FixState
   {
      NEW, IMPORTED, INSTALLED, ERROR
   };

	private static final String CLASS = IsvFix.class.getCanonicalName();
   private static BBPLogger _logger = RepositoryUtils.getLogger();;

   ///  These fields are managed by abstract IsvFix
   protected boolean _ignoreChanges = false;
   protected String _descriptionId = null;
   protected String _fixid = null;
   /**
    * A fix starts as NEW until setFixState() says otherwise.
    */
   protected FixState _fixState = FixState.NEW;
   protected String _fixPackageName = null;
   protected boolean _hasReadmePostInstall = false;
   protected boolean _hasReadmePreInstall = false;
   protected String _installAction = null;
   protected String _prerequisiteFixid = null;
   protected String _readmeFile = null;
   /**
    * This list is tracked by its own flag below rather than by the object state, so replacing it
    * does not mark the object MODIFIED.
    */
   protected ArrayList<String> _supersededIsvfix = new ArrayList<String>();
   protected boolean _supersededIsvfixModified = false;
   protected String _toolkitUuid = null;
   protected String _vrli = null;

   //////////////////////////////////////////////////////////////////////////////
   //
   // protected constructor - use one of the create methods for external construction
   //
   //////////////////////////////////////////////////////////////////////////////
   //
   protected IsvFix()
   {
   	
   }
   
   protected IsvFix(int maxIdNumber)
   {
   	super(maxIdNumber);
   }
   
   //////////////////////////////////////////////////////////////////////////////
   //
   // delegate static methods for accessing IsvFix data
   //
   //////////////////////////////////////////////////////////////////////////////
   //
   public static IsvFix create(String toolkituuid, String vrli) throws BBPException
   {
      return IsvFixImpl.createImpl(toolkituuid, vrli);
   }

   /**
    * Marks all fixes for the product as deleted - does not update the repository - save this product object
    * 
    * @param toolkitId toolkit ID of the product
    * 
    * @throws BBPException 
    */
   static void deleteFixesForProduct(String toolkitId) throws BBPException
   {
      IsvFixImpl.deleteFixesForProductImpl(toolkitId);
   }
   
   /**
    * Retrieve a copy of the current IsvFix information
    * 
    * @param fixid fix identifier
    * 
    * @returns IsvFix instance, or null if fixid not found
    * 
    * @throws BBPException 
    */
   public static IsvFix findFixByFixId(String fixid) throws BBPException
   {
      return IsvFixImpl.findFixByFixIdImpl(fixid);
   }
   
   /**
    * Retrieve a copy of the current IsvFix information
    * 
    * @param toolkitId product identifier (not used in the lookup)
    * 
    * @param fixid fix identifier
    * 
    * @returns IsvFix instance, or null if fixid not found
    * 
    * @throws BBPException 
    */
   public static IsvFix findFixByFixId(String toolkitId, String fixid) throws BBPException
   {
      return IsvFixImpl.findFixByFixIdImpl(fixid);
   }
   
   /**
    * Retrieve a copy of the current IsvFix information
    * 
    * @param toolkitid product identifier
    * 
    * @param vrli VRMF of the fix
    * 
    * @returns IsvFix instance, or null if fix was not found
    * 
    * @throws BBPException 
    */
   public static IsvFix findFixByToolkitIdAndVrli(String toolkitid, String vrli) throws BBPException
   {
      return IsvFixImpl.findFixByToolkitIdAndVrliImpl(toolkitid, vrli);
   }

   /**
    * Return a list of product IsvFixes.  If no fixes are found, then null is returned.
    * 
    * @returns array of IsvFix objects, or null if no fixes are found
    * 
    * @throws BBPException
    */
   public static IsvFix[] list() throws BBPException
   {
      return IsvFixImpl.listImpl();
   }

   /**
    * Returns the fixes matching the given criteria; a null criterion matches any value.
    * 
    * @param toolkitid
    * @param fixid
    * @param fixstate
    * @throws BBPException
    */
   public static IsvFix[] query(String toolkitid, String fixid, IsvFix.FixState fixstate) throws BBPException
   {
      return IsvFixImpl.queryImpl(toolkitid, fixid, fixstate);
   }
   
   
   //////////////////////////////////////////////////////////////////////////////
   //
   // normal, protected object methods
   //
   //////////////////////////////////////////////////////////////////////////////
   //
   public void delete()
   {
	   // A read-only fix, such as one handed out by IsvFixCache, is never marked for deletion.
	   if (_ignoreChanges) return;
	   setObjectState(RepositoryObjectState.DELETED);
   }

   //
   // Use this method to mark a fix as read-only, to prevent accidental modifications or database updates
   //
   public void markReadonly()
   {
      _ignoreChanges = true;
   }
   
   //
   // Write all changes in this object to the repository
   //
   public abstract void commitChanges() throws BBPException;
   

   
   public String getDescriptionId()
   {
      return _descriptionId;
   }

   /**
    * @param descriptionId the descriptionId to set
    */
   public void setDescriptionId(String descriptionId)
   {
      if (_ignoreChanges) return;
      _descriptionId = descriptionId;
      setObjectState(RepositoryObjectState.MODIFIED);
   }

   public String getFixid()
   {
      return _fixid;
   }

   /**
    * @param fixid the fixid to set
    */
   public void setFixid(String fixid)
   {
      if (_ignoreChanges) return;
      _fixid = fixid;
      setObjectState(RepositoryObjectState.MODIFIED);
   }

   public String getFixPackageName()
   {
      return _fixPackageName;
   }

   /**
    * @param fixPackageName the fixPackageName to set
    */
   public void setFixPackageName(String fixPackageName)
   {
      if (_ignoreChanges) return;
      _fixPackageName = fixPackageName;
      setObjectState(RepositoryObjectState.MODIFIED);
   }

   public FixState getFixState()
   {
      return _fixState;
   }

   /**
    * @param fixState the fixState to set
    */
   public void setFixState(FixState fixState)
   {
      if (_ignoreChanges) return;
      // A null state is ignored, so the previous state and the object state both stay as they
      // were.
      if (fixState == null) return;
      _fixState = fixState;
      setObjectState(RepositoryObjectState.MODIFIED);
   }

   public boolean getHasReadmePostInstall()
   {
      return _hasReadmePostInstall;
   }

   /**
    * @param hasReadmePostInstall the hasReadmePostInstall to set
    */
   public void setHasReadmePostInstall(boolean hasReadmePostInstall)
   {
      if (_ignoreChanges) return;
      _hasReadmePostInstall = hasReadmePostInstall;
      setObjectState(RepositoryObjectState.MODIFIED);
   }

   public boolean getHasReadmePreInstall()
   {
      return _hasReadmePreInstall;
   }

   /**
    * @param hasReadmePreInstall the hasReadmePreInstall to set
    */
   public void setHasReadmePreInstall(boolean hasReadmePreInstall)
   {
      if (_ignoreChanges) return;
      _hasReadmePreInstall = hasReadmePreInstall;
      setObjectState(RepositoryObjectState.MODIFIED);
   }

   public String getInstallAction()
   {
      return _installAction;
   }

   /**
    * @param installAction the installAction to set
    */
   public void setInstallAction(String installAction)
   {
      if (_ignoreChanges) return;
      _installAction = installAction;
      setObjectState(RepositoryObjectState.MODIFIED);
   }

   public String getPrerequisiteFixid()
   {
      return _prerequisiteFixid;
   }

   /**
    * @param prerequisiteFixid the prerequisiteFixid to set
    */
   public void setPrerequisiteFixid(String prerequisiteFixid)
   {
      if (_ignoreChanges) return;
      _prerequisiteFixid = prerequisiteFixid;
      setObjectState(RepositoryObjectState.MODIFIED);
   }

   public String getReadmeFile()
   {
      return _readmeFile;
   }

   /**
    * @param readmeFile the readmeFile to set
    */
   public void setReadmeFile(String readmeFile)
   {
      if (_ignoreChanges) return;
      _readmeFile = readmeFile;
      setObjectState(RepositoryObjectState.MODIFIED);
   }

   /**
    * Returns an array of the fixes which the current fix supersedes in the repository
    * 
    * @returns array with the superseded fixes (may be 0 length, but never null)
    */
   public String[] getSupersededFixes()
   {
   	// must allocate a new string array because the underlying implementation uses an ArrayList
   	String[] superseded = new String[_supersededIsvfix.size()];
   	return _supersededIsvfix.toArray(superseded);
   }

   /**
    * Sets the array of fixes which this fix supersedes
    * 
    * @param supersededIsvfix fixes which this fix supersedes
    */
   public void setSupersededFixes(String[] supersededIsvfix)
   {
      // The old list is cleared first, so passing null or an empty array leaves no superseded
      // fixes. The entries are copied and the caller's array is not kept.
      if (_ignoreChanges) return;
      _supersededIsvfix.clear();
      if (supersededIsvfix != null)
      {
      	for (String fix : supersededIsvfix)
      	{
      		_supersededIsvfix.add(fix);
      	}
      }
      // Only this flag records the change; the object state is not set to MODIFIED here.
      _supersededIsvfixModified  = true;
   }

   public String getToolkitUuid()
   {
      return _toolkitUuid;
   }

   /**
    * @param toolkitUuid the toolkitUuid to set
    */
   public void setToolkitUuid(String toolkitUuid)
   {
      if (_ignoreChanges) return;
      _toolkitUuid = toolkitUuid;
      setObjectState(RepositoryObjectState.MODIFIED);
   }

   public String getVrli()
   {
      return _vrli;
   }

   /**
    * @param vrli the vrli to set
    */
   public void setVrli(String vrli)
   {
      if (_ignoreChanges) return;
      _vrli = vrli;
      setObjectState(RepositoryObjectState.MODIFIED);
   }
   
   
   /**
    * Returns true if the last part of the VRMF level is not 0 (e.g. 3.0.1.2), which implies an interim fix.
    * 
    * If the level cannot be parsed, a message is written to the log file and false is returned.
    * 
    * @param vrli level to check
    * 
    * @return true if the level implies an interim fix
    */
   public static boolean isInterimVrli(String vrli)
   {
   	try {
   		int num = Integer.parseInt(vrli.substring(vrli.lastIndexOf('.') + 1));
   			return (num != 0);
   	} 
   	catch (Throwable t) {
   		_logger.severe("Exception parsing vrli string [" + vrli + "] - " + t.toString(), CLASS, "isInterimVrli", t);
   	}
   	return false;
   }

   /**
    * Returns true if the last part of the VRMF level is not 0 (e.g. 3.0.1.2), which implies an interim fix
    * 
    * @return true if the level implies an interim fix
    */
   public boolean isInterimVrli()
   {
   	return isInterimVrli(getVrli());
   }

   //////////////////////////////////////////////////////////////////////////////
   //
   // command line interface
   //
   //////////////////////////////////////////////////////////////////////////////
   //
   private static boolean _isCmdLine = false;   
   private static void cmdprintln(String s)
   {
   	// Output is printed only after main() has set _isCmdLine; calls made from the program stay
   	// silent.
   	if (_isCmdLine) System.out.println(s);
   }
   
   private static void printUsage()
   {
      cmdprintln("bcrepo.sh --isvfix - provides access to IsvFix information in the repository."); 
      cmdprintln("Usage:");
   	cmdprintln("bcrepo.sh --isvfix --list");
   	cmdprintln("   Displays all IsvFix entries");
   	cmdprintln("bcrepo.sh --isvfix --print fixid");
   	cmdprintln("   Displays the IsvFix entry with the specified fixid");
   	cmdprintln("bcrepo.sh --isvfix --remove fixid");
   	cmdprintln("   Removes the IsvFix entry and references to it in the product.");
   	
   }
   
   //
   // Display a representation of the object
   //
   public void display()
   {
   	System.out.println("--- IsvFix ---");
   	System.out.println("  Toolkituuid=<" + getToolkitUuid() + ">");
   	System.out.println("  Fixid=<" +getFixid() + ">");
   	System.out.println("  DescriptionId=<" + getDescriptionId() + ">");
   	System.out.println("  FixState=<" + getFixState() + ">");
   	System.out.println("  FixPackageName=<" + getFixPackageName() + ">");
   	System.out.println("  HasReadmePostInstall=<" + getHasReadmePostInstall() + ">");
   	System.out.println("  HasReadmePreInstall=<" + getHasReadmePreInstall() + ">");
   	System.out.println("  InstallAction=<" + getInstallAction() + ">");
   	System.out.println("  PrerequisiteFixid=<" + getPrerequisiteFixid() + ">");
   	System.out.println("  ReadmeFile=<" + getReadmeFile() + ">");
   	String[] fixes = getSupersededFixes();
   	int cnt = (fixes == null) ? 0 : fixes.length;
   	System.out.println("  SupersededFixes=<count=" + cnt + ">");
   	for (int i=0; i<cnt; i++)
   	{
   		System.out.println("    [" + i + "] <" + fixes[i] + ">");
   	}
   	System.out.println("  Vrli=<" + getVrli() + ">");
   }
   
   //////////////////////////////////////////////////////////////////////////////////////////////
   // Split a dot-separated vrli into an array of integers
   private static int[] splitVrli(String vrli)
   {
   	// The dot is escaped because split() takes a regular expression. For example, "3.0.1" gives
   	// {3, 0, 1}. A non-numeric part throws NumberFormatException, and a null vrli throws
   	// NullPointerException.
   	String[] parts = vrli.split("\\.");
   	int[] nums = new int[parts.length];
   	for (int i=0; i<parts.length; i++) 
   	{
   		nums[i] = Integer.parseInt(parts[i]);
   	}
   	return nums;
   }
   
   //////////////////////////////////////////////////////////////////////////////////////////////
   // Compare the Vrl's of two fixes and return a negative value if first is < second, 0 if equal, a positive value if first is > second
   // Warning - expects at least three parts (v.r.l); only the first three are compared
   private static int compareVrl(int[] first, int[] second)
   {
   	// Each array needs at least three elements, or this throws ArrayIndexOutOfBoundsException. For
   	// example, {3,0,2} against {3,0,1} returns 1. A fourth part is never looked at.
   	if (first[0] != second[0]) return (first[0] - second[0]);
   	if (first[1] != second[1]) return (first[1] - second[1]);
   	return (first[2] - second[2]);
   }
   
   ///////////////////////////////////////////////////////////////////////////////////////////////////
   //
   // Convenience method for finding fixes that no longer apply to a product (i.e. are superseded)
   // Note that newFixLevel should be passed in as v.r.l (i.e. no .m) with integers for v,r and l.
   //
   // Note that this method does a linear scan of all fixes for the product and deletes those with vrl's
   // older than newFixLevel.
   //
   public static void deleteObsoleteFixes(String toolkituuid, String newFixLevel) throws BBPException
	{		
	   // The null fixid and null state match any value, so every fix for the product is returned.
	   IsvFix[] fixes = IsvFix.query(toolkituuid, null, null);
			
		if (fixes == null) {
			return;  // no fixes recorded in the repository
	  }

		// vrli of the fix set for the product
		int[] newLevel = splitVrli(newFixLevel);
		
		// vrli of the current fix in the iteration
		int[] curLevel = null;
		
		for (IsvFix fix : fixes )
		{
			curLevel = splitVrli( fix.getVrli() );
			
			// keep newer and equal fixes
			// assumes that installation order is the same as release order
			if ( compareVrl( newLevel, curLevel ) > 0 ) {
				fix.delete();
				// Each deletion is committed straight away, so an exception part way through
				// leaves the earlier deletions already written.
				fix.commitChanges();
			}
		}
	}

   ////////////////////////////////////////////////////////////////////////////////////////////////////////////
   //
   // Convenience method to remove an isvfix entry from the repository and properly update related lists and
   // links to the fix in the product.
   // Note that if an exception is thrown out of this method, the state of the repository is undefined - can be anything
   // from a no-op to causing corruption.
   //
   public static void removeIsvFix(String fixid) throws BBPException
   {
   	//
   	// find the fix's toolkitid, vrli, and product object
   	//
      try
      {
      	IsvFix[]  fixes = IsvFix.query(null, fixid, null);
      	// Both null and an empty result count as "not found", and the method returns without
      	// changing anything.
      	if (fixes == null || fixes.length == 0)
      	{
      		cmdprintln("Specified IsvFix does not exist in repository.");
      		return;
      	}
      	
      	//
      	// note - currently this will only find a single Fix when searching by fixid since fixid is a unique attribute
      	//
      	IsvFix fix = fixes[0];
			String vrli = fix.getVrli();
			String toolkituuid = fix.getToolkitUuid();
			Product product =  Product.findProduct(toolkituuid);
			
			//
			// for an interim fix, remove the fix from the product's list of installed fixes
			//
			if (fix.isInterimVrli())
			{
				cmdprintln("Deleting hotfix " + fixid + "...");
				fix.delete();
				// The fix is committed before the product is updated, so a failure after this line
				// leaves the fix gone but the product still listing it.
				fix.commitChanges();
				if (product != null)
				{
					cmdprintln("Deleting fix from product " + toolkituuid + "...");
					String[] vrlis = product.getInterimVrli();
					// The list is rebuilt without this vrli. Every entry equal to it is dropped
					// and the order of the others is kept.
					product.clearInterimVrli();
					for (int i=0; i < vrlis.length; i++)
					{
						if (!vrlis[i].equals(vrli)) product.addInterimVrli(vrlis[i]);
					}
				}
				
			} 
			//
			// For a fix pack, remove all fixes for the product (assuming the only way to get to 3.0.1.1
			// is to go through 3.0.1.0)
			//
			else 
			{
				cmdprintln("Deleting all fixes for product " + toolkituuid + "...");
				// For a fix-pack level, every fix for the product is removed, not only this one.
				IsvFixImpl.deleteFixesForProduct(toolkituuid);
				if (product != null)
				{
					cmdprintln("Deleting fix information from product " + toolkituuid + "...");
					// Clearing the current level together with the interim list leaves the product
					// with no fix information.
					product.setCurrentVrli(null);
					product.clearInterimVrli();
				}
			}
			
			//
			// Update related product objects which have their own copys of a repository-persisted fix - such objects include
			// ServerApplication, ApplicationComponent
			//
			if (product != null)
			{
				ServerApplication[] apps = product.getServerApplications();
				for (int i=0; apps != null && i < apps.length; i++)
				{
					ApplicationComponent[] comps = apps[i].getComponents();
					for (int j=0; comps != null && j < comps.length; j++)
					{
						// This runs for both interim and fix-pack removals. Every component of
						// every server application loses this vrli and has its own level cleared.
						comps[j].removeInterimVrli(vrli);
						comps[j].setVrli(null);
					}
				}
				// All product and component changes above are written only here, and only when the
				// product exists.
				product.commitChanges();
				
			} else
			{
				cmdprintln("Product " + toolkituuid + " does not exist in repository.");
			}
      	
      } catch (BBPException be) {
      	// The exception is printed first. It propagates only when _isCmdLine is false, so a
      	// command-line run ends here quietly.
      	cmdprintln(be.getBBPMessage().toString());
      	if (!_isCmdLine) {
      		_logger.severe(be.getBBPMessage().getId() + " occurred while removing ISV fix from the repository.", CLASS, "removeIsvFix");
         	throw be;  // only propagate exceptions if being used from the program - not the command line
         }
      } catch (Exception e) {
      	cmdprintln("Exception occurred while removing ISV fix from repository: " + e.toString());
         if (!_isCmdLine) {
         	String msgId = "BBP45798";
         	String msgInserts = e.toString();
         	// Any other exception is wrapped in a BBPException so that callers only ever see that
         	// type.
         	BBPMessage bbpemsg = new BBPMessage(msgId, null, msgInserts);

         	_logger.severe(bbpemsg, CLASS, "removeIsvFix", e);
         	throw new BBPException(bbpemsg);
         }
      }   	
   }
   
   ////////////////////////////////////////////////////////////////////////////////////////////////////////
   //
   // Main method to interface with the command line
   //
   public static void main(String[] args)
   {
   	// This must be set before any command runs. It turns on cmdprintln output and stops
   	// removeIsvFix from rethrowing.
   	_isCmdLine = true;
   	// Logging is switched off so that only the cmdprintln text reaches the console.
   	BBPLoggerFactory.getLogger().setLevel(Level.OFF);
   	try {
   	if (args.length < 1)
   	{
   		printUsage();
   	
   	} else if (args[0].equalsIgnoreCase("--list") && args.length == 1) {
   		        				
   		try {
	   		IsvFix[] fixes = IsvFix.list();
	   		if (fixes != null)
	   		for (IsvFix fix : fixes )
				{
					fix.display();
				}
				
   		} catch (BBPException be) {
   			cmdprintln(be.getBBPMessage().toString());
   		} catch (Exception e) {
   			cmdprintln("Exception: " + e.toString());
   		}
   		   		
   	} else if (args[0].equalsIgnoreCase("--print") && args.length == 2) {

   		try {
	   		IsvFix fix = IsvFix.findFixByFixId(args[1]);
	   		if (fix == null) 
	   		{
	   			cmdprintln("Requested IsvFix does not exist in repository.");
	   		} else {
	   			fix.display();
	   		}
				
   		} catch (BBPException be) {
   			cmdprintln(be.getBBPMessage().toString());
   		} catch (Exception e) {
   			cmdprintln("Exception: " + e.toString());
   		}
   		   		
   	} else if (args[0].equalsIgnoreCase("--remove") && args.length == 2) {

   		// No try/catch is needed here because removeIsvFix swallows its own exceptions in
   		// command-line mode.
   		removeIsvFix(args[1]);

      } else printUsage();
   	} catch (Exception e) {e.printStackTrace();}
   }   
}
