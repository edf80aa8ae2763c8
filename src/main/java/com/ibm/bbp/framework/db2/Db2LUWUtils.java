package com.ibm.bbp.framework.db2;

import com.ibm.bbp.security.vault.SystemAdminCreds;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Global utilities for DB2 on Unix and Windows (DB2/LUW).
 */
public class Db2LUWUtils 
{
   public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp (C) COPYRIGHT 2009, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
   private static final String CLAS = Db2LUWUtils.class.getCanonicalName();
   private static BBPLogger _logger = BBPLoggerFactory.getLogger("com.ibm.bbp.framework.repository");
   private static Object _driver = null;
   
   /**
    * Utility method to load the JDBC driver for DB2/LUW.
    * 
    * @throws BBPException
    */
   public static void loadJDBCDriver() 
   throws BBPException
   {
      // Return immediately if already loaded.
      if (_driver != null) 
         return;
      
      try
      {
         String sysLibPathProp = "java.library.path";
         String driverClass = "com.ibm.db2.jcc.DB2Driver";
         
         String arch = System.getProperty("sun.arch.data.model");
         
         String db2Path = OSUtils.isWindows() ? null : "/home/db2inst1/sqllib/lib" + arch;
         int pathSep = File.pathSeparatorChar;
                  
         // Add the DB2 library directory to the system library path if missing
         if (db2Path != null)
         {
            String currSysLibPath = System.getProperty(sysLibPathProp);
            if (currSysLibPath == null 
                  || !currSysLibPath.contains(db2Path))
            {
               StringBuffer newSysLibPath = null;
               if (currSysLibPath != null)
               {
                  newSysLibPath = new StringBuffer(currSysLibPath);
                  newSysLibPath.append((char)pathSep);
               }
               else
                  newSysLibPath = new StringBuffer();
   
               newSysLibPath.append(db2Path);
               System.setProperty(sysLibPathProp, newSysLibPath.toString());
            }
         }
         
         _driver = Class.forName(driverClass).newInstance();
      }
      catch (Throwable t)
      {
         String msgID = "BBP45798";
         String msgText = t.toString();
         _logger.severe(msgID, msgText, CLAS, "loadJDBCDriver", t);
         BBPMessage m = new BBPMessage(msgID, null, msgText);
         throw new BBPException(m, t);
      }
   }
   
   /**
    * Utility method to retrieve a database connection for a local Type 2 connection 
    * to an instance of DB2 on Unix or Windows.
    * 
    * @param inDBName - Database name
    * @return Connection
    * @throws BBPException
    * @throws SQLException
    */
   public static Connection getConnection(String inDBName)
   throws BBPException,SQLException
   {
      Connection connection = null;
      loadJDBCDriver();
      String userID = OSUtils.getDefaultBBPAdminID();
      String password = null;      
      Password passObj = SystemAdminCreds.getPasswordObject();
      if (passObj != null)
         password = passObj.getPassword();
      String URL = "jdbc:db2:" + inDBName;
      connection = DriverManager.getConnection(URL, userID, password);
      return connection;
   }
   
}
