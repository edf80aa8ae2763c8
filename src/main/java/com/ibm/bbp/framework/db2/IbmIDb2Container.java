package com.ibm.bbp.framework.db2;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.ConnectionPoolException;
import com.ibm.bbp.coreutil.server.ibmi.SafAS400ConnectionPool;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Utility methods for the DB2 container for DB2 for i5/OS.
 */
public class IbmIDb2Container 
{
   public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp (C) COPYRIGHT 2007, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
   private static final String CLASS = IbmIDb2Container.class.getCanonicalName();
   private static BBPLogger _logger = BBPLoggerFactory.getLogger("com.ibm.bbp.framework.repository");
   
   private static boolean DEBUG = false;
   private static final String SQLSTATE_DB_ALREADY_EXISTS = "42710";

   /**
    * Utility to get the port for DB2.
    * <p>
    * Port is always 446.
    * 
    * @return TCP/IP port number, i.e. 446
    * @throws BBPException on failure
    */
   public static int getDb2Port()
   throws BBPException
   {
      return 446;
   }
   
   /**
    * Utility method to close Statement objects without throwing an 
    * Exception.
    * 
    * @param s Statement to be closed.
    */
   private static void closeStatement(Statement s)
   {
      if (s != null) 
         try { s.close(); } catch (Exception e) {};
   }
   
   /**
    * Utility method to format an AS400Message for logging.
    * 
    * @param msg - AS400Message to format
    * @return String representing the message, null-safe
    */
   private static String formatMessage(AS400Message msg)
   {
      if (msg == null)
         return "null";
      else
         return msg.getID() + " " + msg.getText();
   }
   
   /**
    * Utility method to run AS/400 command.
    * 
    * @param cmd - CommandCall instance
    * @param command - Command to run
    * @param methodName - Calling method name for logging
    * @throws BBPException on unexpected failure
    * @throws IbmICommandEscapeException on escape message
    */
   private static void runCommand(CommandCall cmd, String command, String methodName)
   throws BBPException,IbmICommandEscapeException
   {
      try
      {
         _logger.trace(command, CLASS, methodName);
         boolean success = cmd.run(command);
         if (!success)
         {
            AS400Message[] msgList = cmd.getMessageList();
            _logger.severe(command + " failed.  Details follow.", CLASS, methodName);
            for (int n=0; msgList!=null && n<msgList.length; n++)
            {
               _logger.severe("  msg[" + n + "]: " + formatMessage(msgList[n]), CLASS, methodName);
            }
            throw new IbmICommandEscapeException(formatMessage(msgList[0]));
         }
      }
      catch (IbmICommandEscapeException e)
      {
         throw e;
      }
      catch (Exception e)
      {
         String messageDetails = methodName + " - " + e.toString();
         BBPMessage m = new BBPMessage("BBP45798", null, messageDetails);
         _logger.warning(m, CLASS, methodName, e);
         throw new BBPException (m);
      }
   }
   
   /**
    * Utility method to create a new Database on DB2 for i5/OS.
    * 
    * @param schemaName - Database name
    * @param ownerID - (System admin) bbpadm ID
    * @throws BBPException
    */
   public static void createDatabase(String schemaName, String ownerID)
   throws BBPException
   {
      // Create the schema, i.e. database
      String errorMessage = null;
      Connection connection = null;
      Statement statement = null;
      try
      {
         try
         {
            connection = IbmiDatabaseUtils.getConnection();
         }
         catch (SQLException sqle)
         {
            errorMessage = sqle.toString();
            _logger.warning("BBP46009", errorMessage, CLASS, "createDatabase", sqle);
            BBPMessage m = new BBPMessage("BBP46009", null, errorMessage);
            throw new BBPException (m);
         }
         try
         {
            // Create the database, and trap for failure
            statement = connection.createStatement();
            String sql = "CREATE SCHEMA " + schemaName;
            statement.executeUpdate(sql);
         }
         catch (SQLException sqle)
         {
            if (SQLSTATE_DB_ALREADY_EXISTS.equals(sqle.getSQLState()))
            {
               errorMessage = schemaName;
               _logger.warning("BBP46003", errorMessage, CLASS, "createDatabase");
               BBPMessage m = new BBPMessage("BBP46003", null, errorMessage);
               throw new BBPException (m);
            }
            else 
            {
               String[] errorTokens = new String[] {schemaName,sqle.toString()};
               BBPMessage m = new BBPMessage("BBP46006", null, errorTokens);
               _logger.severe(m,CLASS, "createDatabase");
               throw new BBPException (m);
            }
         }
         finally
         {
            closeStatement(statement);
         }
      }
      finally
      {
         try {
            if (connection!=null) connection.close();
         }
         catch(Throwable t)
         {
            // ignore
         }
      }
         
      // Set the correct default authority and owner
      String command = null;
      boolean success = false;
      AS400 sys = null;
      try
      {
         sys = SafAS400ConnectionPool.getAS400();
         CommandCall cmd = new CommandCall(sys);

         // Ensure Public object authority is excluded
         command = "QSYS/GRTOBJAUT OBJ(" + schemaName + ")"
            + " OBJTYPE(*LIB)"
            + " USER(*PUBLIC)"
            + " AUT(*EXCLUDE)";
         runCommand(cmd,command,"createDatabase");
         
         // Ensure Public create authority is excluded
         command = "QSYS/CHGLIB LIB(" + schemaName + ")"
            + " CRTAUT(*EXCLUDE)";
         runCommand(cmd,command,"createDatabase");
         
         // Ensure bbpadm owns the database
         command = "QSYS/CHGOBJOWN OBJ(" + schemaName + ")"
            + " OBJTYPE(*LIB)"
            + " NEWOWN(" + ownerID + ")";
         runCommand(cmd,command,"createDatabase");
         
         // Ensure bbpadm owns the IFS representation of this DB
         command = "QSYS/CHGOWN OBJ('/QSYS.LIB/" + schemaName + ".LIB/*')"
            + " NEWOWN(" + ownerID + ")";
            runCommand(cmd,command,"createDatabase");

         success = true;
         
      }
      catch (ConnectionPoolException e)
      {
         String msgID = "BBP46016";
         String[] errorTokens = new String[] { schemaName, command, e.toString() };
         BBPMessage m = new BBPMessage(msgID, null, errorTokens);
         _logger.severe(m, CLASS, "createDatabase", e);
         throw new BBPException(m);
      } 
      catch (IbmICommandEscapeException e)
      {
         String msgID = "BBP46016";
         String[] errorTokens = new String[] { schemaName, command, e.getMessage() };
         BBPMessage m = new BBPMessage(msgID, null, errorTokens);
         _logger.severe(m, CLASS, "createDatabase");
         throw new BBPException(m);
      } 
      finally
      {
         if (sys != null) 
            SafAS400ConnectionPool.returnAS400(sys);
         if (!success)
         {
            try { deleteDatabase(schemaName); }
            catch (Throwable t) { /* Ignore */ }
         }
      }
   }
   
   /**
    * Utility method to verify that a referenced user exists.
    * 
    * @param user - user ID
    * @return TRUE if user exists, FALSE otherwise
    * @throws BBPException
    */
   public static boolean checkUserExists(String user)
   throws BBPException
   {
      AS400 system = null;
      try
      {
         system = SafAS400ConnectionPool.getAS400();
         CommandCall cmd = new CommandCall(system);
         String command = "QSYS/CHKOBJ OBJ(" + user + ") OBJTYPE(*USRPRF)";
         _logger.trace(command, CLASS, "checkUserExists");
         boolean success = cmd.run(command);
         if (success)
            return true;
         else
         {
            if (DEBUG)
            {
               AS400Message[] msgList = cmd.getMessageList();
               _logger.severe(command + " failed.  Details follow.", CLASS, "checkUserExists");
               for (int n=0; msgList!=null && n<msgList.length; n++)
               {
                  _logger.severe("  msg[" + n + "]: " + formatMessage(msgList[n]), CLASS, "checkUserExists");
               }
            }
            return false;
         }
      }
      catch (Exception e)
      {
         String messageDetails = "checkUserExists - " + e.toString();
         BBPMessage m = new BBPMessage("BBP45798", null, messageDetails);
         _logger.warning(m, CLASS, "checkUserExists", e);
         throw new BBPException (m);
      }
      finally
      {
         if (system != null)
            SafAS400ConnectionPool.returnAS400(system);
      }
   }
   
   /**
    * Utility method to verify that a referenced database exists.
    * 
    * @param dbName - Database (a.k.a. schema) name
    * @return TRUE if database exists, FALSE otherwise
    * @throws BBPException
    */
   public static boolean checkDatabaseExists(String dbName)
   throws BBPException
   {
      AS400 system = null;
      try
      {
         system = SafAS400ConnectionPool.getAS400();
         CommandCall cmd = new CommandCall(system);
         String command = "QSYS/CHKOBJ OBJ(" + dbName + ") OBJTYPE(*LIB)";
         _logger.trace(command, CLASS, "checkDatabaseExists");
         boolean success = cmd.run(command);
         if (success)
            return true;
         else
         {
            if (DEBUG)
            {
               AS400Message[] msgList = cmd.getMessageList();
               _logger.severe(command + " failed.  Details follow.", CLASS, "checkDatabaseExists");
               for (int n=0; msgList!=null && n<msgList.length; n++)
               {
                  _logger.severe("  msg[" + n + "]: " + formatMessage(msgList[n]), CLASS, "checkDatabaseExists");
               }
            }
            return false;
         }
      }
      catch (Exception e)
      {
         String messageDetails = "checkDatabaseExists - " + e.toString();
         BBPMessage m = new BBPMessage("BBP45798", null, messageDetails);
         _logger.warning(m, CLASS, "checkDatabaseExists", e);
         throw new BBPException (m);
      }
      finally
      {
         if (system != null)
            SafAS400ConnectionPool.returnAS400(system);
      }
   }
   
   /**
    * Utility method to delete an existing DB2 for i5/OS database.
    * 
    * @param dbName - DB2 database name
    * @throws BBPException
    */
   public static void deleteDatabase(String dbName)
   throws BBPException
   {
      if (!checkDatabaseExists(dbName))
      {
         BBPMessage m = new BBPMessage("BBP46004", null, dbName);
         _logger.severe(m,CLASS, "deleteDatabase");
         throw new BBPException (m);
      }
      else
      {
         String command = null;
         AS400 sys = null;
         try
         {
            sys = SafAS400ConnectionPool.getAS400();
            CommandCall cmd = new CommandCall(sys);

            // End Journaling on all files in the schema
            command = "QSYS/ENDJRNPF FILE(*ALL) JRN(" + dbName + "/QSQJRN)";
            runCommand(cmd,command,"deleteDatabase");
            
            // Delete the journal
            command = "QSYS/DLTJRN JRN(" + dbName + "/QSQJRN)";
            runCommand(cmd,command,"deleteDatabase");
            
            // Delete the journal receivers
            command = "QSYS/DLTJRNRCV JRNRCV(" + dbName + "/Q*) DLTOPT(*IGNINQMSG)";
            runCommand(cmd,command,"deleteDatabase");
            
            // Delete the library
            command = "QSYS/DLTLIB LIB(" + dbName + ")";
            runCommand(cmd,command,"deleteDatabase");
            
         }
         catch (ConnectionPoolException e)
         {
            String msgID = "BBP46017";
            String[] errorTokens = new String[] { dbName, command, e.toString() };
            BBPMessage m = new BBPMessage(msgID, null, errorTokens);
            _logger.severe(m, CLASS, "deleteDatabase", e);
            throw new BBPException(m);
         } 
         catch (IbmICommandEscapeException e)
         {
            String msgID = "BBP46017";
            String[] errorTokens = new String[] { dbName, command, e.getMessage() };
            BBPMessage m = new BBPMessage(msgID, null, errorTokens);
            _logger.severe(m, CLASS, "deleteDatabase");
            throw new BBPException(m);
         } 
         finally
         {
            if (sys != null)
               SafAS400ConnectionPool.returnAS400(sys);
         }
      }
   }
}
