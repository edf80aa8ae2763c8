package com.ibm.bbp.framework.db2;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Global utilities for DB2 for i5/OS.
 */
public class IbmiDatabaseUtils 
{
   public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp (C) COPYRIGHT 2009, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
   private static final String CLAS = IbmiDatabaseUtils.class.getCanonicalName();
   private static BBPLogger _logger = BBPLoggerFactory.getLogger("com.ibm.bbp.framework.repository");
   private static Object _driver = null;
   
   /**
    * Utility method to load the JDBC driver for DB2 for i5/OS.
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
         _driver = Class.forName("com.ibm.db2.jdbc.app.DB2Driver").newInstance();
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
    * to DB2 for i5/OS.
    * 
    * @return Connection
    * @throws BBPException
    * @throws SQLException
    */
   public static Connection getConnection()
   throws BBPException,SQLException
   {
      Connection connection = null;
      loadJDBCDriver();
      connection = DriverManager.getConnection("jdbc:db2:*LOCAL");
      return connection;
   }
}
