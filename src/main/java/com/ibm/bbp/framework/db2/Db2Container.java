package com.ibm.bbp.framework.db2;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.CommandRunner;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Utility methods for the DB2 container.
 */
public class Db2Container 
{
   public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp (C) COPYRIGHT 2007, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
   private static final String CLAS = Db2Container.class.getCanonicalName();
   private static BBPLogger _logger = null;
   
   private static final String SQL_SUCCESS = "DB20000I";
   private static final String SQL_DB_ALREADY_EXISTS = "SQL1005N";
   private static final String SQL_DB_NOT_FOUND = "SQL1013N";
   
   private static boolean _isQuiesced = false;
   
   private static int _port = -1;
   
   // Static initializer
   static
   {
      _logger = BBPLoggerFactory.getLogger("com.ibm.bbp.framework.repository");
   }

   /**
    * Utility method to run a DB2 command via bbpdb2cmd.sh.  
    * 
    * @param command - Command to run, sans preceding '-' character
    * @param methodName - Caller method name
    * @return CommandRunner on success
    * @throws BBPException on failure
    */
   private static CommandRunner runDb2Command(String command, String methodName)
   throws BBPException
   {
      try
      {
         CommandRunner cmd = new CommandRunner();
         command = 
            "/opt/ibm/bbp/sbin/bbpdb2cmd.sh -" + command;
         _logger.trace("Submitting command: " + command, CLAS, methodName);
         cmd.runCommand(command);
         return cmd;
      }
      catch (Exception e)
      {
         String messageDetails = command + " - " + e.toString();
         BBPMessage m = new BBPMessage("BBP45798", null, messageDetails);
         _logger.severe(m, CLAS, methodName);
         throw new BBPException (m);
      }
   }
   
   /**
    * Utility method to parse DB2 message ID from command runner output.  Useful
    * to know the precise SQL reason for failure.
    * 
    * @param cmd - CommandRunner of DB2 command
    * @return String containing DB2 message ID (8 chars) or null
    */
   private static String getSqlMessage(CommandRunner cmd)
   {
      String output = cmd.getOutput();
      if (output.length() > 8)
         return output.substring(0,8);
      else
         return null;
   }
   
   /**
    * Utility method to strip out spurious newline characters from output text.
    * 
    * @param cmd - CommandRunner of DB2 command
    * @return command output without newline characters
    */
   private static String getStrippedOutput(CommandRunner cmd)
   {
      String output = cmd.getOutput();
      output = output.replaceAll("\\n","");
      return output;
   }
   
   /**
    * Utility method to determine if the DB2 instance is quiesced.
    * 
    * @return true if DB2 container is quiesced
    */
   public static boolean isQuiesced()
   {
      return _isQuiesced;
   }
   
   /**
    * Utility method to determine the port setting for DB2.
    * 
    * @return TCP/IP port number
    * @throws BBPException on failure
    */
   public static int getDb2Port()
   throws BBPException
   {
      if (_port > 0)
         return _port;
      else
      {
         String cmd = "port";
         try
         {
            CommandRunner result = runDb2Command(cmd,"getDb2Port");
            _port =  Integer.parseInt(result.getOutput().trim());
            return _port;
         }
         catch (BBPException be)
         {
            throw be;
         }
         catch (Exception e)
         {
            String messageDetails = "getDb2Port - " + e.toString();
            BBPMessage m = new BBPMessage("BBP45798", null, messageDetails);
            _logger.severe(m, CLAS, "getDb2Port");
            throw new BBPException (m);
         }
      }
   }
   
   /**
    * Quiesce the DB2 instance.
    * 
    * @throws BBPException
    */
   public static void quiesceDatabaseInstance()
   throws BBPException
   {
      String cmd = "/etc/init.d/db2 quiesce";
      CommandRunner cmdRunner = new CommandRunner();
      try
      {
         _logger.trace("Submitting command: " + cmd, CLAS, "quiesceDatabaseInstance");
         cmdRunner.runCommand(cmd);
         int rc = cmdRunner.getReturnCode();
         if (rc != 0)
         {
            String messageDetails = "RC=" + rc + ". " + getStrippedOutput(cmdRunner);
            BBPMessage m = new BBPMessage("BBP46011", null, messageDetails);
            _logger.warning(m, CLAS, "quiesceDatabaseInstance");
            throw new BBPException (m);
         }
         else
            _isQuiesced = true;
      }
      catch (BBPException be)
      {
         throw be;
      }
      catch (Exception e)
      {
         String messageDetails = "quiesceDatabaseInstance - " + e.toString();
         BBPMessage m = new BBPMessage("BBP45798", null, messageDetails);
         _logger.warning(m,CLAS, "quiesceDatabaseInstance");
         throw new BBPException (m);
      }
   }

   /**
    * Unquiesce DB2 instance.
    * 
    * @throws BBPException
    */
   public static void unquiesceDatabaseInstance() 
   throws BBPException
   {
      String cmd = "/etc/init.d/db2 unquiesce";
      CommandRunner cmdRunner = new CommandRunner();
      try
      {
         _logger.trace("Submitting command: " + cmd, CLAS, "unquiesceDatabaseInstance");
         cmdRunner.runCommand(cmd);
         int rc = cmdRunner.getReturnCode();
         if (rc != 0)
         {
            String messageDetails = "RC=" + rc + ". " + getStrippedOutput(cmdRunner);
            BBPMessage m = new BBPMessage("BBP46012", null, messageDetails);
            _logger.warning(m, CLAS, "unquiesceDatabaseInstance");
            throw new BBPException (m);
         }
         else
            _isQuiesced = false;
      }
      catch (BBPException be)
      {
         throw be;
      }
      catch (Exception e)
      {
         String messageDetails = "unquiesceDatabaseInstance - " + e.toString();
         BBPMessage m = new BBPMessage("BBP45798", null, messageDetails);
         _logger.warning(m,CLAS, "unquiesceDatabaseInstance");
         throw new BBPException (m);
      }
   }
   
   /**
    * Creates a DB2 database.
    * 
    * Implemented via a triggered parse of SQL output via bbpdb2cmd.sh. 
    * 
    * @param dbName - DB2 database name
    * @param extraOptions - Extra DB2 options as a single string
    * @throws BBPException
    */
   public static void createDatabase(String dbName, String extraOptions)
   throws BBPException
   {
      String cmd = "createdb " + dbName;
      if (extraOptions != null) cmd += " " + extraOptions;
      CommandRunner result = runDb2Command(cmd, "createDatabase");
      String sqlReasonCode = getSqlMessage(result);
      if (SQL_SUCCESS.equals(sqlReasonCode))
         return;
      else if (SQL_DB_ALREADY_EXISTS.equals(sqlReasonCode))
      {
         String[] errorTokens = new String[] {dbName, getStrippedOutput(result)};
         BBPMessage m = new BBPMessage("BBP46021", null, errorTokens);
         _logger.warning(m,CLAS, "createDatabase");
         throw new BBPException (m);
      }
      else 
      {
         String[] errorTokens = new String[] {dbName, getStrippedOutput(result)};
         BBPMessage m = new BBPMessage("BBP46006", null, errorTokens);
         _logger.severe(m,CLAS, "createDatabase");
         _logger.severe("See /var/opt/ibm/bbp/log/db2cmd.log for details.", null, CLAS, "createDatabase");
         throw new BBPException (m);
      }
   }
   
   /**
    * Utility method to verify that a referenced database exists.
    * 
    * @param dbName - DB2 database name
    * @return TRUE if database exists, FALSE otherwise
    * @throws BBPException
    */
   public static boolean checkDatabaseExists(String dbName)
   throws BBPException
   {
      String msg = null;
      Connection conn = null;
      try
      {
         msg = "Testing existance of database " + dbName;
         _logger.trace(msg, null, CLAS, "databaseExists");
         conn = Db2LUWUtils.getConnection(dbName);
         msg = "Database " + dbName + " exists.";
         _logger.trace(msg, null, CLAS, "databaseExists");
         return true;
      }
      catch (SQLException sqle)
      {
         if ("42705".equals(sqle.getSQLState()))
         {
            msg = "Database " + dbName + " does not exist. " + sqle.toString();
            _logger.trace(msg, null, CLAS, "databaseExists");
            return false;
         }
         else
         {
            msg = "Attempt to connect to database " + dbName + ": " + sqle.toString();
            BBPMessage bbpMsg = new BBPMessage("BBP46000",msg);
            _logger.warning(bbpMsg,CLAS, "databaseExists");
            throw new BBPException (bbpMsg);
         }
      }
      finally
      {
         try {
            if (conn!=null) conn.close();
         }
         catch(Throwable t)
         {
            // ignore
         }
      }
   }
   
   /**
    * Utility method to grant database connect authority. 
    * 
    * Implemented via a triggered parse of SQL output via bbpdb2cmd.sh. 
    * 
    * @param dbName - DB2 database name
    * @param user - Unix user ID
    * @throws BBPException
    */
   public static void grantAuthority(String dbName, String user)
   throws BBPException
   {
      CommandRunner result = runDb2Command("grantdb " + dbName + " " + user, "grantAuthority");
      String sqlReasonCode = getSqlMessage(result);
      if (SQL_SUCCESS.equals(sqlReasonCode))
         return;
      else if (SQL_DB_NOT_FOUND.equals(sqlReasonCode))
      {
         String[] errorTokens = new String[] {user, dbName};
         BBPMessage m = new BBPMessage("BBP46005", null, errorTokens);
         _logger.warning(m,CLAS, "grantAuthority");
         throw new BBPException (m);
      }
      else 
      {
         String[] errorTokens = new String[] {user, dbName, getStrippedOutput(result)};
         BBPMessage m = new BBPMessage("BBP46008", null, errorTokens);
         _logger.severe(m,CLAS, "grantAuthority");
         _logger.severe("See /var/opt/ibm/bbp/log/db2cmd.log for details.", null, CLAS, "grantAuthority");
         throw new BBPException (m);
      }
   }
   
   /**
    * Utility method to delete an existing DB2 database.
    * 
    * Implemented via a triggered parse of SQL output via bbpdb2cmd.sh. 
    * 
    * @param dbName - DB2 database name
    * @throws BBPException
    */
   public static void deleteDatabase(String dbName)
   throws BBPException
   {
      CommandRunner result = runDb2Command("deletedb " + dbName, "deleteDatabase");
      String sqlReasonCode = getSqlMessage(result);
      if (SQL_SUCCESS.equals(sqlReasonCode))
         return;
      else if (SQL_DB_NOT_FOUND.equals(sqlReasonCode))
      {
         BBPMessage m = new BBPMessage("BBP46004", null, dbName);
         _logger.warning(m,CLAS, "deleteDatabase");
         throw new BBPException (m);
      }
      else 
      {
         String[] errorTokens = new String[] {dbName, getStrippedOutput(result)};
         BBPMessage m = new BBPMessage("BBP46007", null, errorTokens);
         _logger.severe(m,CLAS, "deleteDatabase");
         _logger.severe("See /var/opt/ibm/bbp/log/db2cmd.log for details.", null, CLAS, "deleteDatabase");
         throw new BBPException (m);
      }
   }
   
   /**
    * Utility method to grant sys admin authority on a Unix user.
    * <p>
    * User credentials is set to db2iadm1 group.
    * 
    * @param user - Unix user ID
    * @throws BBPException
    */
   public static void grantSysadm(String user)
   throws BBPException
   {
      String cmd = null;
      try
      {
         CommandRunner cmdRunner = new CommandRunner();
         cmd = "/usr/sbin/usermod -A db2iadm1 " + user;
         _logger.trace("Submitting command: " + cmd, CLAS, "grantSysadm");
         cmdRunner.runCommand(cmd);
         String error = cmdRunner.getError();
         if (error != null && error.length()>0)
         {
            String messageDetails = cmd + ": " + error;
            BBPMessage m = new BBPMessage("BBP45799", null, messageDetails);
            _logger.severe(m,CLAS, "grantSysadm");
            throw new BBPException (m);
         }
      }
      catch (BBPException be)
      {
         throw be;
      }
      catch (Throwable t)
      {
         String messageDetails = cmd + " - " + t.toString();
         BBPMessage m = new BBPMessage("BBP45798", null, messageDetails);
         _logger.severe(m,CLAS, "grantSysadm");
         throw new BBPException (m);
      }
   }
   
   /**
    * Utility method to revoke sys admin authority from a Unix user.
    * 
    * @param user - Unix User ID
    * @throws BBPException
    */
   public static void revokeSysadm(String user)
   throws BBPException
   {
      String cmd = null;
      try
      {
         CommandRunner cmdRunner = new CommandRunner();
         cmd = "/usr/sbin/usermod -R db2iadm1 " + user;
         _logger.trace("Submitting command: " + cmd, CLAS, "revokeSysadm");
         cmdRunner.runCommand(cmd);
         String error = cmdRunner.getError();
         if (error != null && error.length()>0)
         {

            String messageDetails = cmd + ": " + error;
            BBPMessage m = new BBPMessage("BBP45799", null, messageDetails);
            _logger.severe(m,CLAS, "revokeSysadm");
            throw new BBPException (m);
         }
      }
      catch (BBPException be)
      {
         throw be;
      }
      catch (Throwable t)
      {
         String messageDetails = cmd + " - " + t.toString();
         BBPMessage m = new BBPMessage("BBP45798", null, messageDetails);
         _logger.severe(m,CLAS, "revokeSysadm");
         throw new BBPException (m);
      }
   }
}
