/*
 * Runs a shell command on IBM i by wrapping it in a CL STRQSH call on an AS400 connection borrowed
 * from a pool. The shell writes the command's exit status ($?) to a uniquely named file, which the
 * method then reads, parses and deletes. Both execute variants follow the same path and differ
 * only in how failures surface: execute wraps them in IllegalStateException, while
 * executeThrowExceptions raises IOException or InterruptedException. Job messages from each call
 * are added to one instance list that getStderr exposes, and a pooled connection, once obtained,
 * is returned in a finally block.
 */
package com.ibm.bbp.net.ibmi;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.CommandCall;
import com.ibm.bbp.coreutil.server.ibmi.SafAS400ConnectionPool;
import com.ibm.bbp.net.server.NetShellCommand;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public class NetShellCommandIbmi extends NetShellCommand {

  private static String CLASS = NetShellCommandIbmi.class.getName();
  private static BBPLogger _logger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
  /**
   * Shared by both execute methods, and nothing in this class clears it.
   */
  private ArrayList<String> _stderr = new ArrayList<String>();

  /**
   * Execute the command
   * @return rc
   */
  @Override
  public int execute(String cmd) {
    AS400 as400 = null;
    // Stays -1 when run returns false or the status file is empty, so -1 means no status was read
    // rather than a shell exit code.
    int rc = -1;
      
    try {
      as400 = SafAS400ConnectionPool.getAS400();
      CommandCall cl = new CommandCall(as400);

      // The millisecond timestamp and a random UUID keep concurrent calls from sharing one
      // status file.
      String rcFile  = OSUtils.getPath(OSUtils.OSPath.IBMB_CONFIG_DATA_DIR) + "/net/" + "NetShellComamnd-rc" + "-" + System.currentTimeMillis() + "-" + UUID.randomUUID();
      // Quotes are doubled because cmd sits inside a CL string literal.
      String cmdStr = "QSYS/STRQSH CMD('" + cmd.replace("'", "''") + "; echo $? > " + rcFile + "')";
      
      _logger.traceFiner("Running " + cmdStr, CLASS, "execute");

      // For cmd "ls /tmp" the CL string becomes QSYS/STRQSH CMD('ls /tmp; echo $? >
      // <dir>/net/NetShellComamnd-rc-<millis>-<uuid>'); if ls exits with 2, the file holds 2 and
      // rc becomes 2.
      if (cl.run(cmdStr)) {
    	  
    	  BufferedReader rcBr = null;
    	  try {
    		  rcBr = new BufferedReader(new FileReader(rcFile));
    		  String line = rcBr.readLine();
    		  if (line != null) {
    			  // Reinterprets the line's bytes as code page 037, an EBCDIC page, before parsing
    			  // the digits.
    			  line = new String(line.getBytes(), "cp037").trim();
    			  // Non-numeric content makes parseInt throw NumberFormatException, which the
    			  // general catch below turns into IllegalStateException.
    			  rc = Integer.parseInt(line);
    		  }
    	  }  catch (FileNotFoundException e) {
    		  _logger.severe(new BBPMessage("BBP10002", null), CLASS, "execute", e);
    		  throw new IllegalStateException(e);
    	  } catch (Exception e) {
    		  _logger.severe(new BBPMessage("BBP10002", null), CLASS, "execute", e);
    		  throw new IllegalStateException(e);
    	  } finally {
    		  try {
    			  if (rcBr != null) {
    				  rcBr.close();
    			  }
    			  // Deleted even when reading or parsing fails, so status files do not pile up.
    			  new File(rcFile).delete(); // Delete the return code file
    		  } catch (IOException e) {
    			  _logger.severe(new BBPMessage("BBP10002", null), CLASS, "execute", e);
    			  throw new IllegalStateException(e);
    		  }
    	  }
       }
       // Show messages
       AS400Message[] msgs = cl.getMessageList();
       for (AS400Message msg : msgs) {
         String id = msg.getID();
         String text = msg.getText();
         // Messages accumulate in _stderr across calls on the same instance.
         _stderr.add(id + " " + text);
         _logger.traceFiner(id, text, CLASS, "execute");
       }
    } catch (Exception e) {
       _logger.severe(new BBPMessage("BBP10002", null), CLASS, "execute", e);
       // This also catches the IllegalStateException thrown by the inner blocks, so such failures
       // are logged twice and wrapped again.
       throw new IllegalStateException(e);
    } finally {
     if (as400 != null) {
       // If getAS400 throws, as400 is still null and nothing is returned to the pool.
       SafAS400ConnectionPool.returnAS400(as400);
     }
  }
    return rc;
  }

  /**
   * Execute the command
   * @return rc
   */
  @Override
  public int executeThrowExceptions(String cmd) throws IOException, InterruptedException {
    AS400 as400 = null;
    int rc = -1;
      
    try {
      as400 = SafAS400ConnectionPool.getAS400();
      CommandCall cl = new CommandCall(as400);

      String rcFile  = OSUtils.getPath(OSUtils.OSPath.IBMB_CONFIG_DATA_DIR) + "/net/" + "NetShellComamnd-rc" + "-" + System.currentTimeMillis() + "-" + UUID.randomUUID();
      String cmdStr = "QSYS/STRQSH CMD('" + cmd.replace("'", "''") + "; echo $? > " + rcFile + "')";
      
      _logger.traceFiner("Running " + cmdStr, CLASS, "executeThrowExceptions");

      if (cl.run(cmdStr)) {
    	  
    	  BufferedReader rcBr = null;
    	  try {
    		  rcBr = new BufferedReader(new FileReader(rcFile));
    		  String line = rcBr.readLine();
    		  if (line != null) {
    			  line = new String(line.getBytes(), "cp037").trim();
    			  rc = Integer.parseInt(line);
    		  }
    	  }  catch (FileNotFoundException e) {
    		  _logger.severe(new BBPMessage("BBP10002", null), CLASS, "executeThrowExceptions", e);
    		  // The new exception carries only the original message, not the cause.
    		  throw new IOException(e.getMessage());
    	  } catch (Exception e) {
    		  _logger.severe(new BBPMessage("BBP10002", null), CLASS, "executeThrowExceptions", e);
    		  // Parse and other read failures reach the caller as InterruptedException.
    		  throw new InterruptedException(e.getMessage());
    	  } finally {
    		  if (rcBr != null) {
    			  rcBr.close();
    		  }
    		  new File(rcFile).delete(); // Delete the return code file
    	  }
       }
       // Show messages
       AS400Message[] msgs = cl.getMessageList();
       for (AS400Message msg : msgs) {
         String id = msg.getID();
         String text = msg.getText();
         _stderr.add(id + " " + text);
         _logger.traceFiner(id, text, CLASS, "executeThrowExceptions");
       }
    } catch (IOException e) {
       _logger.severe(new BBPMessage("BBP10002", null), CLASS, "executeThrowExceptions", e);
       // Rethrown unchanged, so an IOException from the status-file read is logged twice but keeps
       // its type.
       throw e;
    } catch (Exception e) {
       _logger.severe(new BBPMessage("BBP10002", null), CLASS, "executeThrowExceptions", e);
       // Anything else, including the InterruptedException from the inner block, is rewrapped with
       // the same message.
       throw new InterruptedException(e.getMessage());
    } finally {
     if (as400 != null) {
       SafAS400ConnectionPool.returnAS400(as400);
     }
  }
    return rc;
  }

  @Override
  public ArrayList<String> getStderr() {
    // Returns the live list, not a copy, so callers see messages added by later calls.
    return _stderr;
  }
}
