/*
 * Starts, stops, restarts and reports on Apache HTTP server instances on IBM i, and builds,
 * secures and removes their directories, configuration member and autostart file. A handle of Int
 * or Ext names a pair of servers: a native instance driven by CL commands, and a PASE instance run
 * by apachectl beside the zend subsystem. Any other handle names a single native instance. In
 * application mode, stopping swaps an application's .htaccess for a marker file and starting
 * restores it, and status comes from that marker once the servers run. Status travels as strings:
 * 1 running, 4 stopped, 11 only one of a pair running, 9 unknown or not installed. Start, stop and
 * restart poll until the expected code appears, and the static startAll flag set by main makes the
 * next start or restart reopen every application under the document root first.
 */
package com.ibm.bbp.http.server;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.QSYSObjectPathName;
import com.ibm.as400.access.ServiceProgramCall;
import com.ibm.as400.access.Subsystem;
import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.config.ConfigTextFile;
import com.ibm.bbp.core.common.DataIds;
import com.ibm.bbp.coreutil.server.ibmi.SafAS400ConnectionPool;
import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.framework.util.ApacheInstanceInfo;
import com.ibm.bbp.messagecenter.client.MessageCenterPostTask;
import com.ibm.bbp.messagecenter.common.MessageCenterMessage;
import com.ibm.bbp.messagecenter.common.VisualMessage;
import com.ibm.bbp.security.vault.SystemAdminCreds;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.CommandRunner;
import com.ibm.bbp.util.os.OSUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Scanner;

/**
 * This class is an implementation of the HttpServerManager interface for Apache on IBM i
 */
@SuppressWarnings("unused")
public class ApacheServerManagerIbmi implements HttpServerManager
{
  /**
   * The handle given to the constructor. With internalPrefix it forms the native instance name,
   * and it also selects the paths, the document root and the autostart file name. A handle longer
   * than 10 characters is only logged, never rejected.
   */
  private String id;
  private String applicationDirectory;//either application directory or "server" for entire server jobs.
  /**
   * Set to qibmb only for Int and Ext, so their native instance is qibmb plus the handle
   * (qibmbInt, sent as QIBMBINT to the status API). Other handles use the handle alone.
   */
  private String internalPrefix="";
  private HttpPathResolver path = null;
  private final String CLAS = getClass().getCanonicalName();
  private BBPLogger myLogger = null;
  /**
   * True only for Int and Ext. It adds the PASE server and the zend subsystem to every start,
   * stop, status, cleanup and IP change.
   */
  private boolean hasInternalPaseServer = false;
  private CommandRunner  cmdRunner = null;
  /**
   * Shared by every instance in the JVM. main sets it for start and restart, and
   * startPHPComponents clears it, so the document-root sweep runs once per request.
   */
  static boolean startAll = false;
  /**
   * Handed to sendMessage as textArgs, which uses it only together with a non-empty second text
   * key.
   */
  String token[] = null;
  private boolean isExtServer = false;
  /**
   * While this is false for the Ext handle, every start, stop and restart just logs and skips the
   * servers, and status reports 9.
   */
  private boolean extInstalled = false;
  /**
   * True only while a constructor runs. An installation check made there posts nothing to the
   * message center, while a later check from start() posts the install warning.
   */
  private boolean mgrInit = true;

  /**
   * This main method is a simple way of starting and stopping the entire apache servers using this class.
   */
  public static void main(String[] args) 
  {
    // The handle is the first argument and the action the second, for example Int status or Ext
    // restart.
    BBPLogger _logger = BBPLoggerFactory.getLogger("com.ibm.bbp.http.server.configEditor");
    String cls = "ApacheServerManagerIbmi";
    String msg = "Must specify parm of either: start, stop, restart, status, reset-auth, clean or changeIp";
    
    // Both the handle and the action are required; when either is missing the usage text is logged
    // and the exit code is 1.
    if(args.length < 2)
    {
      _logger.info(msg, cls, "::main");
      System.exit(1);
    }
    
    // Exit code 1 stays unless an action completes. An exception is only printed, so any failure
    // exits with 1.
    int result = 1;
    String handle = args[0];
    String parm = args[1];
    ApacheServerManagerIbmi _tc = new ApacheServerManagerIbmi(handle);
    try
    {
      if(parm.equals("start"))
      {
        // Makes start() reopen every application under the document root before the servers
        // themselves are started.
        startAll = true;
        _tc.start();
        result = 0;
      }
      else if(parm.equals("stop")) 
      {
        _tc.stop();
        result = 0;
      }
      else if(parm.equals("restart"))
      {
        startAll = true;
        _tc.restart();
        result = 0;
      }
      else if(parm.equals("status")) 
      {
        // Status codes map to exit codes: 1 (running) gives 0, 4 (stopped) gives 3, and anything
        // else, such as 9 or 11, gives 4.
        String status = _tc.getStatus();
        if(status.equals("1"))
        {
          result = 0;
        }
        else if (status.equals("4"))
        {
          result = 3;
        }
        else
        {
          result = 4;
        }
      }
      else if(parm.equals("reset-auth"))
      {
        _tc.resetAuthorities();
        result = 0;
      }
      else if(parm.equals("clean"))
      {
        // For Int and Ext the whole instance tree is removed here. Any other handle goes to the
        // instance creator, after which the process exits at once with 0.
        if(handle.equals("Int") || handle.equals("Ext"))
        {
          _tc.cleanEntireConfig();
          result = 0;
        }
        else
        {
          HttpInstanceCreator _creator = HttpInstanceCreatorFactory.getApacheInstanceCreator(handle);
          _creator.deleteInstance();
          System.exit(0);
        }
      }
      else if(parm.equals("configure"))
      {
        _tc.configure_test();
        result = 0;
      }
      else if(parm.equals("changeIp"))
      {
        // Needs four arguments in all: handle, action, old value and new value.
        if(args.length < 4)
        {
          msg = "changeIp requires old & new IP address to be specified";
          _logger.info(msg, cls, "::main");
          System.exit(1);
        }
        String oldIp = args[2];
        String newIp = args[3];
        ApacheServerManagerIbmi.changeIpAddress(handle, oldIp, newIp);
        result = 0;
      }
      else if(parm.equals("changeHostName"))
      {
        if(args.length < 4)
        {
          msg = "changeHostName requires old & new host names to be specified";
          _logger.info(msg, cls, "::main");
          System.exit(1);
        }
        String oldHostName = args[2];
        String newHostName= args[3];
        boolean result1 = ApacheServerManagerIbmi.changeHostName(handle, oldHostName, newHostName);
        System.out.println("Result from changeHostName is " + result1);
        result = 0;
      }
      else
      {
        _logger.info(msg, cls, "::main");
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }  
    System.exit(result);
  }

  /**
   * The constructor used when operating on the entire apache servers
   */
  public ApacheServerManagerIbmi(String handle)
  {
    // Builds a manager for the whole server pair or single instance. applicationDirectory is fixed
    // to server, so start, stop and status act on the servers themselves.
    id = handle;
    myLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.http.server.configEditor");
    if(handle.equals("Int") || 
       handle.equals("Ext"))
    {
      internalPrefix = "qibmb";
      hasInternalPaseServer = true;
    }
    this.applicationDirectory = "server";
    
    path = new HttpPathResolver();
    if(handle.length() > 10)
    {
      myLogger.severe("id: " + handle + " exceeds 10 characters",CLAS, "ctor");
    }
    cmdRunner = new CommandRunner();
    // Only Ext checks installation. mgrInit is still true here, so a missing external server is
    // recorded in extInstalled without posting a message.
    if(handle.equals("Ext"))
    {
      isExtServer = true;
      if(checkExtServerInstalled()){
        extInstalled = true;
      }
    }
    // From here on, a failed installation check posts a message-center warning to administrators.
    mgrInit = false;
  }
  /**
   * The constructor used when operating on an application
   */
  public ApacheServerManagerIbmi(String handle, String appDir)
  {
    // Same setup as the server constructor, but appDir names an application directory. start and
    // stop then swap its .htaccess, and status reads its marker. The literal server, in any case,
    // still selects whole-server mode.
    id = handle;
    applicationDirectory = appDir;
    myLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.http.server.configEditor");
    if(handle.equals("Int") || 
        handle.equals("Ext"))
      {
        internalPrefix = "qibmb";
        hasInternalPaseServer = true;
      }
    
    path = new HttpPathResolver();
    if(handle.length() > 10)
    {
      myLogger.severe("id: " + handle + " exceeds 10 characters",CLAS, "ctor");
    }
    cmdRunner = new CommandRunner();
    if(handle.equals("Ext"))
    {
      isExtServer = true;
      if(checkExtServerInstalled()){
        extInstalled = true;
      }
    }
    mgrInit = false;
  }

  public String getStatus() throws IOException, InterruptedException
  {
    // Off IBM i the answer is always 4. In server mode it is the combined server status. For an
    // application it is the server status unless both servers run, and then the marker-based
    // application status, with 9 when reading the .htaccess throws.
    if(OSUtils.isIBMi())
    {
      String apacheStatus = "";
      if(applicationDirectory.equalsIgnoreCase("server"))
      {
        if (isExtServer && !(extInstalled)){
          myLogger.warning("Public apache server is not installed", CLAS, "getStatus()");
          apacheStatus = "9";
        } 
        else {
          apacheStatus = serverStatus();
        }
      }
      else
      {
        myLogger.trace("getStatus for application with PHP files in " + this.applicationDirectory, 
                       CLAS, "getStatus");
        //must check the servers to verify they are running because
        //application running depends upon
        String serverStatus = serverStatus();
        // The application can serve pages only while the servers run. A stopped (4), partly
        // running (11) or unknown (9) server status is therefore reported for the application as
        // well.
        if(!serverStatus.equals("1"))  
        {
          myLogger.trace("Apache server is stopped or not installed so application in " + 
                         this.applicationDirectory + " shows server status", CLAS, "getStatus");
          apacheStatus = serverStatus;
        }
        else
        {
          try {
          apacheStatus = getStatusApp(this.applicationDirectory);
          } catch(BBPException bbpe){
            apacheStatus = "9";
          }
        }
      }
      return apacheStatus;
    }
    else
    { 
      return ("4");
    }
  }
  
  public String getStatusApp(String appDir) throws IOException, InterruptedException, BBPException
  {
    /* Status is based upon the existance of htaccess
    * if it is a BBP htaccess it is considered stopped (STATUS = 4)
    * otherwise status = 1.
    * 9 is only returned if not ibmi
    */
  
    if(!OSUtils.isIBMi())
    {
      return ("9");  
    }
    // Only the .htaccess directly inside appDir is examined. For example, /x/htdocs/shop/.htaccess
    // containing the comment line #BBPhtaccess gives 4, while any other .htaccess, or none at all,
    // gives 1.
    File dotHtaccess = new File(appDir + "/" + ".htaccess");
    //Always default to active application
    String statusCode = "1";
    
    if(dotHtaccess.exists()){
      myLogger.trace("Htaccess file found for application", CLAS, "getStatusApp");
      String htaccess = appDir + "/" + ".htaccess";
      myLogger.trace("Path to htaccess file is " + htaccess, CLAS,"stopApp");
      String commentPrefix[] = {"#"};
      try
      {
        ConfigTextFile _htaccess=new ConfigTextFile(htaccess, false, 10, commentPrefix);
        if(isBBPhtaccess(_htaccess))
        {
          statusCode = "4";
        }
        else
        {
          myLogger.trace("Htaccess file belongs to the application ", CLAS, "getStatusApp");
        }
      }
      catch (ConfigFileException cfe)
      {
        //use this message because it is associated with application interfaces and ibmi.
        BBPMessage message = new BBPMessage("BBP28029", null, appDir);
        myLogger.severe("Error handling htaccess file for application " + appDir, 
                        CLAS, "getstatusApp");
        statusCode = "9";
        // getStatus turns this exception into status 9, while start() and startPHP() let it
        // propagate.
        throw new BBPException(message, cfe);
      }  
    }
    else
    {
      myLogger.trace("getStatusApp - " + dotHtaccess + "  does not exist - return status " + statusCode,
                     CLAS, "getStatusApp");
    }
    return statusCode;
  }
  
 
  /**
   * When startAll is set, applications under the document root are reopened first. In server mode
   * the servers are stopped, confirmed down and started again, then the status is polled for 1. An
   * application directory is simply started.
   */
  public void restart()  throws IOException, InterruptedException, BBPException
  {
    //servers must be running in order to run the application.
    if(!OSUtils.isIBMi())
    {
      throw new BBPException(new BBPMessage("BBP28004", null, "incorrect method call on this platform."));
    }
    if(startAll)
    {
      myLogger.info("Restarting all applications with PHP files using apache server " + id, CLAS, "start");
      startPHPComponents();
      startAll = false;
    }
    if(applicationDirectory.equalsIgnoreCase("server"))
    {
      myLogger.info("Restart apache server " + id, CLAS, "restart");
      if (isExtServer && !(extInstalled)){
        myLogger.severe("Public apache server is not installed", CLAS, "restart()");
      } else{
        restartServers();
        // startServers already waits up to 120 seconds for the native server. This adds up to 30
        // one-second polls of the combined status, so a pair left partly started (11) fails with
        // BBP28004.
        if(!checkStatus("1"))
        {  
          myLogger.warning("Apache servers " + id + " did not restart in default time period.", 
              CLAS, "restart");
          throw new BBPException(new BBPMessage("BBP28004", null, 
                                                   "restart " + id +"ernal servers"));
        }  
      }
    }
    else //specific application directory so start a specific application.
    {
      myLogger.info("Restart an application with PHP files in directory  " + 
                    applicationDirectory, CLAS, "restart");
      start();
    }
  }
  
  /**
   * In server mode it starts the servers and polls for status 1. For an application it first
   * removes the marker .htaccess and requires the application to read 1. It then starts the
   * servers and requires the combined status to be 1, so the application is open before the
   * servers come up.
   */
  public void start() throws IOException, InterruptedException, BBPException
  {
    //servers must be running in order to run the application.
    if(!OSUtils.isIBMi())
    {
      throw new BBPException(new BBPMessage("BBP28005", null, "incorrect method call on this platform."));
    }
    if(startAll)
    {
      myLogger.info("Start applications with PHP files using apache server " + id, CLAS, "start");
      startPHPComponents();
      startAll = false;
    }
    
    if(applicationDirectory.equalsIgnoreCase("server"))
    {
      myLogger.info("Start apache server " + id, CLAS, "start");
      if (isExtServer && !(extInstalled)){
        myLogger.severe("Public apache server is not installed", CLAS, "start()");
      } else{
        startServers();   
        if(!checkStatus("1"))
        {
          myLogger.severe("Apache servers " + id + " did not start in default time period.", CLAS, "start");
          throw new BBPException(new BBPMessage("BBP28005", null, "start " + id + "ernal Servers"));
        }  
      }
    }
    else //specific application directory .
    {
      myLogger.info("Start application with PHP files in " + 
                    applicationDirectory, CLAS,  "start");
      startApp(this.applicationDirectory);
      String appStatus = getStatusApp(applicationDirectory);
      if(!appStatus.equals("1"))
      {
        throw new BBPException(new BBPMessage("BBP28025", null, applicationDirectory));
      } 
      // This rechecks installation live instead of reading extInstalled. Since mgrInit is false by
      // now, a missing external server also posts the install warning.
      if (isExtServer && !(checkExtServerInstalled()))
      {
        myLogger.severe("Public apache server is not installed", CLAS, "start()");
      }
      else
      {  
        startServers();
        // A single read rather than the polling checkStatus, so the waits inside startServers are
        // what give the servers time to come up.
        String appSvrCurrStatus = serverStatus();
        if(!appSvrCurrStatus.equals("1")){
          myLogger.info("Apache server for application " + applicationDirectory + " will not start. " + 
                     "Status  " + appSvrCurrStatus, CLAS, "start()");
          //application should exist and be started but cannot start it due to infrastructure problems..  
          throw new BBPException(new BBPMessage("BBP28030", null, applicationDirectory));
        } 
      }
    }
  }
  
  public void startApp(String appDir) throws IOException, InterruptedException, BBPException
  {
    /* starting the application by removing BBP htaccess if it exists
     */
    if(!OSUtils.isIBMi())
    {
      throw new BBPException(new BBPMessage("BBP28005", null, "incorrect method call on Ibmi"));
    }
    
    // Only the last path element is used, both to filter out the pre-loaded directories and to
    // name the saved copy. For /x/htdocs/shop the saved copy is /x/htdocs/shop/shophtaccess.
    String simpleAppDir = new File(appDir).getName();
    myLogger.trace("startApp()  for " + appDir, CLAS, "startApp");
    if(processDirectory(simpleAppDir))
    {
      File dotHtaccess = new File(appDir + "/" + ".htaccess");
      File htaccess = new File(appDir + "/" + simpleAppDir + "htaccess");
      
      myLogger.trace("Htaccess for application is " + htaccess, CLAS, "startApp");
      if(dotHtaccess.exists())
      {
        String htaccessPath = appDir + "/" + ".htaccess";
        myLogger.trace("Htaccess file found for application in path " + htaccessPath, CLAS, "startApp");
        String commentPrefix[] = {"#"};
        try
        {
          ConfigTextFile _htaccess=new ConfigTextFile(htaccessPath, false, 10, commentPrefix);
          if(isBBPhtaccess(_htaccess))
          {
            myLogger.trace("Application is currently stopped because BBP htacess exists", CLAS, "startApp");
            dotHtaccess.delete();
          }
          // A saved copy wins over whatever .htaccess is present, marker or not, because .htaccess
          // is deleted again before the copy.
          if(htaccess.exists())
          {
          //htaccess exists in the directory  
            myLogger.trace("Application htaccess file " + htaccess + " exists", CLAS, "startApp");
            //delete the BBP htaccess
            dotHtaccess.delete();
            myLogger.trace("Copy Htaccess application file to become DOT htaccess file", CLAS, "startApp");
            //copy the application htaccess to the dot htacess
            String copyFile = "cp " + htaccess + "  " + appDir + "/" + ".htaccess";
            // Copied with a shell cp through CommandRunner. The saved copy is then removed,
            // leaving only .htaccess in the directory.
            cmdRunner.runCommand(copyFile);
            htaccess.delete();
            }
            else
            {
              myLogger.trace("Application htaccess does not exist for " + simpleAppDir, CLAS, "startApp");
            }
         }
         catch (ConfigFileException cfe)
         {
            myLogger.severe("Error handling htaccess file for application" + simpleAppDir, 
                           CLAS, "startApp");
            // A failure reading .htaccess surfaces as BBP28025 naming the directory.
            throw new BBPException(new BBPMessage("BBP28025", null, appDir));
          }
      }
      else
      {
        //if there is not a dot htaccess, then it is already started.
        myLogger.trace("No htaccess file exists for application - it is already started", CLAS, "startApp");  
      }
    }
    else
    {
      myLogger.trace(simpleAppDir + " is not an application with a PHP component ", CLAS, "startApp");
    }
  }
  
  public void stop() throws IOException, InterruptedException, BBPException
  {
    // In server mode it stops the servers and polls for status 4, failing with BBP28006 after
    // about 30 seconds. For an application it makes sure the error-page files exist in the
    // document root, installs the marker .htaccess, and then polls for 4.
    if(!OSUtils.isIBMi())
    {
      throw new BBPException(new BBPMessage("BBP28006", null, "incorrect method call on this platform."));
    }
    if(applicationDirectory.equalsIgnoreCase("server"))
    {
      myLogger.info("Stop apache servers " + id, CLAS, "stop");
      if (isExtServer && !(extInstalled)){
        myLogger.severe("Public apache server is not installed", CLAS, "stop()");
      } else{
        stopServers();
        if(!checkStatus("4"))
        {
          myLogger.warning("Apache servers " + id + " did not stop in default time period.", CLAS, "stop");
          throw new BBPException(new BBPMessage("BBP28006", null, 
                                              " stop " + id + "ernal servers"));
        }  
      }
    }
    else
    {
      myLogger.info("Stop application with files in  " + this.applicationDirectory, CLAS, "stop");
      myLogger.trace("Copy  files to htdocs directory", CLAS, "copyStopFiles");
      copyStopFiles();
      stopApp();
      // checkStatus goes through getStatus. For an application it is therefore satisfied either by
      // the marker file or by both servers being stopped.
      if(!checkStatus("4"))
      {
        throw new BBPException(new BBPMessage("BBP28026", null, this.applicationDirectory));
      }
      else
      {
        myLogger.info("The application with PHP component in directory " + 
                      this.applicationDirectory + " is stopped");
      }
    }
  }
  
  public void stopApp() throws IOException, InterruptedException, BBPException
  {
    //Check to see if application is already stopped by placing Stop htaccess in it.
    if(OSUtils.isLinux())
    {
      throw new BBPException(new BBPMessage("BBP28006", null, "incorrect method call on Linux"));
    }
    // Closes an application by saving its own .htaccess as <name>htaccess in the same directory
    // and copying the installed marker file over .htaccess. If .htaccess is already the marker,
    // nothing changes, so stopping twice keeps the first saved copy.
    String simpleAppDir = new File(applicationDirectory).getName();
    if(processDirectory(simpleAppDir))
    {
      String htaccess = applicationDirectory + "/" + ".htaccess";
      File _htaccess = new File(htaccess);
      File installHt = new File(ApacheConstants.BBPhtaccessFileInstall);
      
      // The marker file's install location must exist. Without it nothing is touched and BBP28026
      // is thrown.
      if(installHt.exists())
      {
        //if application is already stopped there is no current application
        //htaccess to rename.
        if(_htaccess.exists())
        {
          String commentPrefix[] = {"#"};
          try
          {
            ConfigTextFile _appHt=new ConfigTextFile(htaccess, false, 10, commentPrefix);
            if(isBBPhtaccess(_appHt))
            {  
              myLogger.trace("Htaccess file is the BBP file so application is already stopped", CLAS, "stopApp");
              myLogger.info("Application with files in " + this.applicationDirectory + " is already stopped", 
                            CLAS, "stopApp");
              return;
            }
            else
            {
              // Save the current application .htaccess to old-htaccess. If old htaccess file exists, delete it 
              File old = new File(this.applicationDirectory + "/" + simpleAppDir + "htaccess");
              // Any older saved copy is deleted first, so the cp below writes the current
              // .htaccess.
              if(old.exists())
              {
                myLogger.trace("Delete old renamed htaccess before creating a new one", CLAS, "stopApp");
                old.delete();
              }
              myLogger.trace("Copy application htaccess file to application-name-htaccess", CLAS, "stopApp");
              String copyDotHtaccess = "cp " + _htaccess + "  " + this.applicationDirectory + "/" + simpleAppDir + "htaccess";
              int rc = cmdRunner.runCommand(copyDotHtaccess);
              myLogger.trace("Run copy command " + copyDotHtaccess + " return code is " + rc, CLAS, "stopApp");
              
              //Delete the original application .htaccess
              _htaccess.delete();  
            }
          }
          catch (ConfigFileException cfe)
          {
            throw new BBPException(new BBPMessage("BBP28026", null, this.applicationDirectory));
          }
        }
        else
        {
          myLogger.trace("htaccess file does not exist" + _htaccess, CLAS, "stopApp");
        }
        //copy bbp htaccess to the application directory /dot htaccess
        String copyBBPhtaccess = "cp " + ApacheConstants.BBPhtaccessFileInstall + 
                                         " " + htaccess;
        int rc = cmdRunner.runCommand(copyBBPhtaccess);
        myLogger.trace("Copy :  " + copyBBPhtaccess + " return code " + rc, CLAS, "stopApp");
      }
      else
      {
        myLogger.severe("Install problem - File does not exist in /QIBM/ProdData/IBMb/httpdocroot/error", CLAS, "stopApp");
        throw new BBPException(new BBPMessage("BBP28026", null, this.applicationDirectory));
      }  
    }  
  }

  /**
   * Asks ApacheInstanceInfo whether the external server is installed. When it is not and
   * construction has finished, the install-guidance warning is posted before false is returned.
   */
  private boolean checkExtServerInstalled(){
    if (!(ApacheInstanceInfo.isExternalWebServerInstalled())){
      if (!(mgrInit)){
        sendMessage("installExternalServerTitle","installExternalServerText","", token);
      }
      return false;
    } else {
      return true;
    }
  }
  /**
   * Posts a warning to the Administrators group in the message center, acting as the system
   * administrator stored in the security vault. Title and text come from the HttpNextStep bundle,
   * and a second text with textArgs is added only when textKey2 is non-empty. If the credentials
   * cannot be read or either one is null, BBP45176 is logged and nothing is posted.
   */
  private void sendMessage(String titleKey, String textKey, String textKey2, String[] textArgs) {
    MessageCenterMessage.MSG_CAT level = MessageCenterMessage.MSG_CAT.WARNING;
    Password bbpPassword;
    String bbpUser;
    try {
    bbpPassword = SystemAdminCreds.getPasswordObject();
    bbpUser = SystemAdminCreds.getID();
    }
    catch(BBPException bbpe){
      myLogger.severe(new BBPMessage("BBP45176", null), CLAS, "sendMessage",bbpe);
      return;
    }
    if (bbpPassword == null) {
      myLogger.severe("System admin password from security vault is null", CLAS, "sendMessage");
      myLogger.severe(new BBPMessage("BBP45176", null), CLAS, "sendMessage");
      return;
    }
    if (bbpUser == null) {
      myLogger.trace("System admin user from security vault is null", CLAS, "sendMessage");
      myLogger.severe(new BBPMessage("BBP45176", null), CLAS, "sendMessage");
      return;
    }

    MessageCenterPostTask task = new MessageCenterPostTask();
    // The post is made for that administrator, with the JVM's default locale.
    task.setUser(new BbpUser(bbpUser,bbpPassword, Locale.getDefault()));
    String bundle = "com.ibm.bbp.http.server.HttpNextStep";
    VisualMessage msg = new VisualMessage();
    msg.setMsgCategory(level);
    msg.setTitle(bundle, titleKey, null);
    msg.addText(bundle, textKey, null);
    if (!(textKey2.equals(""))){
      msg.addText(bundle, textKey2, textArgs);
    }
    msg.addGroup("Administrators");
    task.doPost(msg);
  }
  
  /**
   * Copies the error PHP page, stylesheet and image into the document root, but only those that
   * are missing. Each copy is a shell cp whose return code is only logged.
   */
  private void copyStopFiles() throws IOException, InterruptedException
  {
    //Copy the error page files to the doc root if they are missing
    int rc;
    // Only "Ext" uses the external doc root.
    String internal = ApacheConstants.internalDocRoot;
    if(id.equals("Ext")) internal = ApacheConstants.externalDocRoot;
    
    File image1 = new File(internal, "bbpLoginPageSwoosh.jpg");
    File php = new File(internal, "bbp_apperr.php");
    File css = new File(internal, "bbp_apperr_style.css");
    if(!php.exists())
    {
      String copyPHP = "cp " + ApacheConstants.BBPappErrPHPInstall + 
                             " " + internal;
      
      rc = cmdRunner.runCommand(copyPHP);
      myLogger.trace("Copy bbp_apperr.php from linux directory to Zend doc root " + copyPHP + 
                     "return code is " + rc, CLAS, "copyStopFiles");    
    }  
    if(!image1.exists())
    {
      String copyJPG = "cp " + ApacheConstants.BBPappErrJpgInstall + 
                                 " " + internal;
      myLogger.trace("copyStopFile " + copyJPG, CLAS, "copyStopFiles");
      rc = cmdRunner.runCommand(copyJPG);    
      myLogger.trace("Copy file " + copyJPG + 
                     "return code is " + rc, CLAS, "copyStopFiles");
    }
    if(!css.exists())
    {
      String copyCSS = "cp " + ApacheConstants.BBPappErrCSSInstall +
                               " " + internal;
      myLogger.trace("copyStopFile " + copyCSS, CLAS, "copyStopFiles");
      rc = cmdRunner.runCommand(copyCSS);
      myLogger.trace("Copy file " + copyCSS + 
                     "return code is " + rc, CLAS, "copyStopFiles");
    }
  }
  /*
   * Verify this is an application directory - ignore the pre-loaded directories
   * like voip eclipse and other IBM supplied apache directories.
   * Return true if process the directory.
   */
  private boolean processDirectory(String directory)
  {
    // Names are compared ignoring case, so Eclipse or VOIP are skipped too. Every other name
    // counts as an application directory.
    if(directory.equalsIgnoreCase("eclipse") || directory.equalsIgnoreCase("voip") ||
       directory.equalsIgnoreCase("print") || directory.equalsIgnoreCase("install"))
    {
      myLogger.trace("Ignore pre-loaded directory " + directory, CLAS, "processDirectory");
      return false;
    }
    myLogger.trace("Process this application directory " + directory, CLAS, "processDirectory");
    return true;
  }
  
  public boolean checkStatus(String expectedStatus) throws IOException, InterruptedException
  {
    // Polls getStatus up to 30 times, sleeping one second after each miss, and returns true on the
    // first match. A server reaching 1 on the fourth read returns after about three seconds. One
    // stuck at 11 returns false after roughly 30 seconds plus the time the status calls take.
    for(int i=0; i<30; i++)
    {
      if(getStatus().equals(expectedStatus))
      {
        return true;
      }
      Thread.sleep(1000L);
    }
    return false;
  }
  /**
   * start an Apache Server
   * 
   * @throws BBPException
   */
  private void startServers() throws BBPException
  {
    // Starts the native instance, then for Int and Ext the zend subsystem and then the PASE
    // server, in that order. It finally waits up to 120 seconds for the native status to read 1,
    // and a timeout is only logged.
    myLogger.info("Starting native apache server " + id, CLAS, "startServers");
    if (isExtServer && !(extInstalled)){
      myLogger.severe("Public apache server is not installed", CLAS, "startServerers()");
    } else{
      startILEApache();
      if(hasInternalPaseServer)   
      {
        startZendSbs();
        myLogger.trace("Starting  PASE apache server " + id, CLAS, "startServers");
        startPASEApache();
      } 
      timedWaitForILEApacheStatus(120, "1");
    }
  }
  
  /**
   * start Ext apache Server
   * 
   * @throws IOException, InterruptedException, BBPException
   */
  public void startServerExt() throws IOException, InterruptedException, BBPException
  {
    // Starts the external pair without the installation check by marking extInstalled true first.
    // It then follows the startServers sequence and polls the combined status for 1, throwing
    // BBP28005 after about 30 seconds.
    myLogger.trace("Starting external apache servers", CLAS, "startServerExt");     
    this.extInstalled = true;
    startILEApache();
    if(hasInternalPaseServer)   
    {
      startZendSbs();
      myLogger.trace("Starting PASE external apache server ", CLAS, "startServerExt");
      startPASEApache();
    } 
    timedWaitForILEApacheStatus(120, "1");
    if(!checkStatus("1"))
    { 
      myLogger.severe("External apache servers did not start in default time period.", 
          CLAS, "startServerExt");
      throw new BBPException(new BBPMessage("BBP28005", null, 
                                               "Start external apache servers"));
    }
  }
  /**
   * Stop both the native Apache Server & PASE server
   * 
   * @throws BBPException
   */
  private void stopServers() throws BBPException
  {
    // Stops in reverse order: native instance, then PASE server, then zend subsystem. It then
    // waits up to 120 seconds for the native status to read 4, logging a timeout without failing.
    myLogger.trace("Stopping native apache server " + id, CLAS, "stopServers");
    if (isExtServer && !(extInstalled)){
      myLogger.severe("Public apache server is not installed", CLAS, "startServerers()");
    } else {
      stopILEApache();
      if(hasInternalPaseServer)
      {
        myLogger.trace("Stopping PASE apache server " + id, CLAS, "stopServers");
        stopPASEApache();
        stopZendSbs();
      }
      timedWaitForILEApacheStatus(120, "4");
    }
  }
      
  private void restartServers() throws BBPException
  {
    // Stops the servers, then requires the PASE pid file to vanish within 30 seconds and the
    // native status to read 4 within 120 seconds. Otherwise it throws BBP28020, so a start is
    // never issued over a server that has not ended.
    myLogger.trace("Restarting  apache servers " + id + " calling stop and start", 
                   CLAS, "restartServers");
    if (isExtServer && !(extInstalled)){
      myLogger.severe("Public apache server is not installed", CLAS, "startServerers()");
    } else{
      stopServers();
      if(hasInternalPaseServer)
      {
        //must wait for both PASE apache and native apache to stop before restarting
        timedWaitForPASEApacheStatus(30, "4");
        if(!paseServerStatus().equals("4"))
        {
          myLogger.warning("PASE apache server " + id + " will not end.", CLAS, "stop");
          throw new BBPException(new BBPMessage("BBP28020", null, id));
        }
      }    
      timedWaitForILEApacheStatus(120, "4");
      if(!ileServerStatus().equals("4"))
      {
        myLogger.warning("Native apache server " + id + " will not end.", CLAS, "stop");
        throw new BBPException(new BBPMessage("BBP28020", null, id));
      }
      startServers();
    }
  }
  
  private String serverStatus()
  {
    // Combines the two states. A single native instance returns its own code. A pair returns 1
    // when both run, 4 when both are stopped, and 11 otherwise, so a native 9 with a PASE 4 gives
    // 11. An uninstalled external server, or any exception, gives 9.
    if (isExtServer && !(extInstalled)){
      myLogger.warning("Public apache server is not installed", CLAS, "serverStatus()");
      return ("9");
    } else{
      try
      {
        String iLEStatusCode =  ileServerStatus();
        if (iLEStatusCode.equals("1"))
        {
          myLogger.trace("The native " + id  + " apache server is running", CLAS, "serverStatus");
        }
        else
        {
          myLogger.trace("The native " + id  + " apache server is stopped", CLAS, "serverStatus");
        }
        if(!hasInternalPaseServer)
        {
          return iLEStatusCode;
        }
        String paseStatusCode =  paseServerStatus();
        if (paseStatusCode.equals("1"))
        {
          myLogger.trace("The PASE " + id  + " apache server is running", CLAS, "serverStatus");  
        }
        else
        {
          myLogger.trace("The PASE " + id  + " apache server is stopped", CLAS, "serverStatus");  
        }
        if(paseStatusCode.equals("1") && 
            iLEStatusCode.equals("1"))
        {
          myLogger.trace("Both the native and PASE " + id  + " apache servers are running", CLAS, "serverStatus");
          return("1");
        }
        else if(paseStatusCode.equals("4") &&
            iLEStatusCode.equals("4"))
        {
          myLogger.trace("Both the native and PASE " + id  + " apache servers are stopped", CLAS, "serverStatus");
          return("4");
        }
        else
        {
          myLogger.trace("Either the native or PASE " + id  + " apache server is stopped", CLAS, "serverStatus");
          return "11";
        }
      }
      catch(Exception e)
      {
        myLogger.severe("An unexpected exception occurred.", CLAS, "serverStatus", e);
        return ("9");
      }
    }
  }
  private String paseServerStatus()
  {
    // The PASE server counts as running exactly when the pid file for the handle exists.
    String pidFile = path.getHttpPidFile(id);
    if(!new File(pidFile).exists())
    {
      return ("4");
    }
    myLogger.trace("Pid file for PASE apache server " + id + " found at " + pidFile, 
                   CLAS, "paseServerStatus");
    return("1");
  }
  
  /**
   * Calls procedure QzuiGetServerStats in service program QHTTPSVR/QZUICONF, passing the instance
   * name and an output buffer by reference. A failed call gives 9 and a non-zero return value
   * gives 4. Otherwise the first two characters of the output decide: HI gives 1, anything else 4.
   * The pooled connection is returned in finally on every path.
   */
  private String ileServerStatus() 
  {
    AS400Text textConverter = null;
    ProgramParameter[] pps = new ProgramParameter[2];
    AS400 _system = null;
     try
    {
      // For Int this is qibmbInt, sent as QIBMBINT. AS400Text pads it with blanks to the
      // 10-character field.
      String instanceName = internalPrefix + id;
      instanceName = instanceName.toUpperCase();
      _system = SafAS400ConnectionPool.getAS400();
      textConverter = new AS400Text(10, _system);
      byte[] instanceNameB = textConverter.toBytes(instanceName);
        
      //Create the parameters
      pps[0] = new ProgramParameter(instanceNameB, 0);
      // A 10,000-byte output buffer, of which only the first two bytes are read below.
      pps[1] = new ProgramParameter(10000);
      pps[0].setParameterType(ProgramParameter.PASS_BY_REFERENCE);
      pps[1].setParameterType(ProgramParameter.PASS_BY_REFERENCE);

      //Service program call
      ServiceProgramCall spc = new ServiceProgramCall(_system);
      String sPath = "/QSYS.LIB/QHTTPSVR.LIB/QZUICONF.SRVPGM";
      spc.setProgram(sPath, pps); 
      spc.setProcedureName("QzuiGetServerStats");

      // RETURN_INTEGER makes the procedure's result available through getIntegerReturnValue. A
      // false result from run() means the call itself failed, and its messages are logged before 9
      // is returned.
      spc.setReturnValueFormat(ServiceProgramCall.RETURN_INTEGER);
      if(spc.run() != true){
        //Failed to get a status code.
        AS400Message[] errorMsgs = spc.getMessageList();
        for (int i = 0; i < errorMsgs.length; i++){
          String info = errorMsgs[i].toString();
          myLogger.info(info, CLAS, "ileServerStatus");
        }
        return ("9");
      }

      // Ensure the API call worked by checking the integer return value of the program.
      int callRC = spc.getIntegerReturnValue();
      if(callRC != 0){
        return ("4");
      } else{  

        byte[] retData = pps[1].getOutputData();
  
        textConverter = new AS400Text(2);
        String serverStatus = (String)(textConverter.toObject(retData));
        if (serverStatus.equals("HI")){
          return ("1");
        }
        return ("4");
      }
    } catch(Exception e){
      myLogger.severe("An unexpected exception occurred getting the native " + id + " apache server status.", CLAS, "ileServerStatus", e);
      return ("9");
    } finally {
      if (_system != null) {
        SafAS400ConnectionPool.returnAS400(_system);
        _system = null;
      } 
    } 
  }
 
  /**
   * Uses its own connection to localhost instead of the pool, disconnected in finally. If
   * subsystem zend in library zendcore is missing, it logs and returns. Otherwise it waits up to
   * 30 seconds while the status is *ENDING. If the subsystem is then inactive, it renames two
   * httpd.conf files out of the way, starts it and sleeps 30 seconds.
   */
  private void startZendSbs() throws BBPException
  {
    File f1 = new File("/www/zendcore/conf/httpd.conf");
    File f2 = new File("/www/zendcore/conf/httpd.conf-qibmb_hide");
    File f3 = new File("/usr/local/Zend/apache2/conf/httpd.conf");
    File f4 = new File("/usr/local/Zend/apache2/conf/httpd.conf-qibmb_hide");
    Subsystem sbs = null;
    AS400 system = null;
        
    system = new AS400("localhost");
    if (null == system)
    {
      myLogger.severe("Could not connect to localhost.", 
                      CLAS, "startZendSbs");
      return;
    }
    try 
    {
      sbs = new Subsystem (system, "zendcore", "zend");
      if ( !sbs.exists() )
      {
        myLogger.severe("No such subsystem - make sure Zend product is installed: " + 
                        sbs.getPath(), CLAS, "startZendSbs");
        return;
      }
      sbs.refresh();
      String currStatus = sbs.getStatus(); 
      myLogger.trace("First status check: The Zend subsystem has status " + 
                        currStatus, CLAS, "startZendSbs");
      int jobsRunning = sbs.getCurrentActiveJobs();
      myLogger.trace("Zend subsystem has " + jobsRunning + "active jobs", CLAS, "strZendSbs");
      int count = 0;
      while (currStatus.equals("*ENDING") && count < 30)
      {
        try {
          Thread.sleep(1000);
          count++;
        } catch (InterruptedException ie) {
        }
      }
      sbs.refresh();               // gets current status by default
      currStatus = sbs.getStatus();
      myLogger.trace("Second status check: The Zend subsystem has status " +    
          currStatus + "If status is ending and < 3 jobs running,  ENDSBS(ZEND) *IMMED", CLAS, "startZendSbs");
      if((currStatus.equals("*INACTIVE")))
      {
        // While the subsystem starts, these configuration files are absent under their usual
        // names. Only files that exist are renamed.
        if(f1.exists())
        {
          // rename httpd.conf to httpd-hide
          f1.renameTo(f2);
        }  
        if(f3.exists())
        {
          // rename httpd.conf to httpd-hide
          f3.renameTo(f4);
        }
        myLogger.info( "Starting Zend subsystem", CLAS, "startZendSbs");
        sbs.start();
        try {
          // This fixed pause keeps the configuration files hidden for at least 30 seconds after
          // the start request.
          Thread.sleep(30000);
          count++;
        } catch (InterruptedException ie) {
        }
      } 
    } 
    catch (Exception e) 
    {
      myLogger.severe("An Apache management error occurred starting the Zend subsystem. ", 
                       CLAS, "startZendSbs", e);
      // Any failure, including the subsystem start, is reported as BBP28031 carrying the
      // underlying message.
      throw new BBPException(new BBPMessage("BBP28031", null, e.getMessage()));
    } 
    finally
    {
      // The hidden files are renamed back whether or not the start succeeded, and also when
      // nothing was renamed, since only existing hidden files are moved.
      if (f2.exists())
      {
        f2.renameTo(f1);
      } 
      if (f4.exists())
      {
        f4.renameTo(f3);
      } 
      system.disconnectAllServices();
    }
  }
      
  /**
   * Called by stopServers after the PASE server has been stopped, so the subsystem is ended only
   * once apachectl has been asked to stop.
   */
  private void stopZendSbs() 
  {
    // A separate, non-pooled connection, disconnected in finally, as in startZendSbs.
    AS400 system = new AS400("localhost");
    try 
    {
      // Library "zendcore", subsystem "zend", as started by startZendSbs.
      Subsystem sbs = new Subsystem (system, "zendcore", "zend");
      if ( !sbs.exists() )
      {
        myLogger.severe("No such subsystem - make sure Zend product is installed: " + 
                        sbs.getPath(), CLAS, "stopZendSbs");
        return;
      }
      sbs.refresh();
      String currStatus = sbs.getStatus(); 
      myLogger.trace("The Zend subsystem has status " + currStatus, CLAS, "stopZendSbs");
      // Only an active subsystem is ended; one already ending or inactive is left as it is.
      if (currStatus.equals("*ACTIVE"))
      {
        myLogger.info("Ending Zend subsystem", CLAS, "stopZendSbs");
        sbs.endImmediately();
      }
    } 
    catch (Exception e) 
    {
      // Only logged: the stop goes on, and its callers check the servers' status.
      myLogger.severe("An Apache management error occurred ending the Zend subsystem. ", 
                       CLAS, "stopZendSbs", e);
    } 
    finally
    {
      system.disconnectAllServices();
    }
  }
  
  /*
   * startPHPComponents gets a list of directories where applications are installed which exist
   * on the htdocs directory - the pre-loaded directories rejected by processDirectory are skipped.
   * 
   * The directory is the application id 
   * startApp() will remove the BBP htaccess and copy the application htaccess to .htaacess file
   */
  private void startPHPComponents() throws BBPException
  {  
    myLogger.info("startPHPComponents for apache server " + id, CLAS, "startPHPComponents");
    startAll = false;
    String htdocs = "";
    // Int sweeps the internal document root and every other handle the external one, so an
    // application handle also uses the external root.
    if(id.equals("Int"))
    {
       htdocs = ApacheConstants.internalDocRoot;
    }
    else
    {
      htdocs = ApacheConstants.externalDocRoot;
    } 
    
    //list of files in directory
    myLogger.trace("startPHPComponents for application directory " + 
                   htdocs,   
                   CLAS, "startPHPComponents");
    
    File directory = new File(htdocs);
    
    File[] files = directory.listFiles();
    // listFiles gives null when the path is missing or is not a directory. That case and an empty
    // root are both only logged.
    if(files == null || files.length == 0)
    {
      myLogger.info("There are no PHP components to start", CLAS, "startPHPcomponents");
    }
    else
    {
      for(int i=0; i<files.length; i++)
      {
        myLogger.info("StartPHPComponents in path " + files[i].toString(), CLAS, "startPHPComponents");
        if(files[i].isDirectory())
        {
          if(processDirectory(files[i].getName()))
          {
            // A failure on one application is logged as BBP28027 and the loop goes on, so one
            // unreadable .htaccess does not block the others or the server start that follows.
            try
            {
              startPHP(files[i].toString());
            }
            catch (IOException | InterruptedException ioe)
            {
              myLogger.warning("BBP28027", CLAS, "startPHP");    
            }
            catch(BBPException bbpe)
            {
              myLogger.warning("BBP28027", CLAS, "startPHPComponents");    
            }
          }
        }
      }
    }
  }
  
  //need to start the application by removing the BBP htaccess which
  //is started during a stop. a start restores the actual htaccess to .htaccess.
  private void startPHP(String appDir) throws IOException, InterruptedException, BBPException
  {
    // Reopens one application through startApp and then requires getStatusApp to report 1,
    // throwing BBP28027 otherwise. startPHPComponents catches and logs that.
    if(!OSUtils.isIBMi())
    {
      throw new BBPException(new BBPMessage("BBP28005", null, "incorrect method call on this platform."));
    }   
    myLogger.info("Start application in directory " + appDir, CLAS, "startPHP");    
    startApp(appDir);
    String status = getStatusApp(appDir);
    if(!status.equals("1"))
    {
      throw new BBPException(new BBPMessage("BBP28027", null, appDir));
    }
  }
  /*
   * Run a command and return true if successful.
   */
  private boolean runCommand(String command) throws BBPException
  {
    boolean rc = true;
    int returnCode =0;
    AS400Message[] msgList = null;
    AS400 _system = null;
    try
    {
      _system = SafAS400ConnectionPool.getAS400();
      CommandCall cc = new CommandCall(_system);

      // The exact CL text is logged at config level before it runs.
      myLogger.config(command, CLAS, "runCommand"); 
      // The boolean result of CommandCall.run is returned as is. Only an exception while running,
      // not a false result, becomes BBP28021.
      rc = cc.run(command);
      msgList = cc.getMessageList();
      
      for(AS400Message m : msgList)
      {
        // Messages whose id contains CPC221 go to trace, and every other message is logged at
        // info.
        if(m.getID().contains("CPC221"))
        {
          myLogger.trace(m.getID() + " " + m.getText(), CLAS, "runCommand");
        }
        else
        {
          myLogger.info(m.getID() + " " + m.getText(), CLAS, "runCommand");
        } 
      }
    }
    catch (Exception ioe)
    {
      myLogger.severe("An unexpected exception occurred when running command: " + command, 
                      CLAS, "runCommand", ioe);
      throw new BBPException(new BBPMessage("BBP28021", null, command));
    } finally {
      // The pooled connection goes back on every path, including after an exception.
      if (_system != null) {
        SafAS400ConnectionPool.returnAS400(_system);
      }
    }
    return (rc);
  }
  
  private void printOutputFromShellCommand(String outputFile) throws BBPException
  {
    try
    {  
      // Logs each line of the file that the STRQSH commands redirect apachectl's output into. A
      // missing file or read error becomes BBP28022.
      FileReader in = new FileReader(outputFile);
      BufferedReader inr = new BufferedReader(in);
      Scanner inScan = new Scanner(inr);
      while(inScan.hasNextLine())
      {
        myLogger.info("Output from PASE apache server shell command is " + inScan.nextLine(), 
                    CLAS, "printOutputFromShellCommand");
      }
      inScan.close();
    }
    catch (Exception e)
    {  
      myLogger.severe("An unexpected exception occurred ", 
          CLAS, "printOutputFromShellCommand", e);
      throw new BBPException(new BBPMessage("BBP28022", null, null));
    }
  }
  
  /**
   * start the native Apache Server
   * 
   * @throws BBPException
   */
  private void startILEApache() throws BBPException
  {
    // Int gives QSYS/STRTCPSVR SERVER(*HTTP) HTTPSVR(qibmbInt), and a handle such as Abc gives
    // HTTPSVR(Abc). Success is judged afterwards by the status polling in startServers and its
    // callers.
    String cmd = "QSYS/STRTCPSVR SERVER(*HTTP) HTTPSVR(" + internalPrefix + id + ")";      
    try
    {
      runCommand(cmd);
    }
    catch (Exception e)
    {
      myLogger.severe("An Apache management error occurred. The native Apache instance QIBMB" + 
                      id +
                      " could not be started. Check server job log.", 
                      CLAS, "startILEApache", e);
      throw new BBPException(new BBPMessage("BBP28005", null, cmd));
    }
  }
  
  /**
   * stop native Apache Server
   * 
   * @throws BBPException
   */
  private void stopILEApache() throws BBPException
  {
    //ILE response is immediate; actual stop may take awhile
    String cmd = "QSYS/ENDTCPSVR SERVER(*HTTP) HTTPSVR(" + internalPrefix + id + ")";    
    try
    {
      // Any exception is rethrown as BBP28006 carrying the ENDTCPSVR command text.
      runCommand(cmd);
    }
    catch (Exception e)
    {
            
      myLogger.severe("An Apache management error occurred. The native Apache instance QIBMB" + id +
                       " could not be stopped. Check server job log.", 
                       CLAS, "stopILEApache", e);
      throw new BBPException(new BBPMessage("BBP28006", null, cmd));
    }
  }
  
  /**
   * Reads the native status, then rereads it once a second until it matches or maxTimeToWait
   * sleeps have passed; 120 means about two minutes. A timeout is only logged, so callers check
   * the status again themselves.
   */
  private void timedWaitForILEApacheStatus(int maxTimeToWait, String waitForStatus)
  {
    int loop = 0;
            
    String serverStatus = ileServerStatus();
    while ( !(serverStatus.equals(waitForStatus)) && (loop < maxTimeToWait) )
    {
      try {
        Thread.sleep(1000);
        loop++;
      } catch (InterruptedException ie) { 
      }
      serverStatus = ileServerStatus();
    }
    if(!serverStatus.equals(waitForStatus))
    {
      myLogger.warning("Time out occurred waiting for server " + id + " status " + waitForStatus, 
                       CLAS, "timedWaitForILEApacheStatus");                 
    }
  }
        
  private void startPASEApache() throws BBPException
  {
    // Builds the shell command as a string. For example, apachectl -k start -f <PASE config>
    // writes both output streams into qshcmd_log under the PASE server's logs directory.
    String logFile = "/usr/local/Zend/apache2/logs/" +"qshcmd_log";
    
    String httpConfigFile = path.getHttpConfigFilePaseIbmi(id);
    String qshCommand = "QSYS/STRQSH " + 
                        "CMD('/QOpenSys/usr/bin/sh -c \"" + ApacheConstants.binDir + 
                        "apachectl -k start " +  " -f " + httpConfigFile + " > " + logFile + 
                        " 2>&1\"')";
    
    // Submits job STRPHP to job queue ZENDCORE/ZCOREJOBQ under the current user, with
    // CPYENVVAR(*YES) so it inherits this job's environment variables. The call returns once the
    // job is submitted, which is why the pid-file wait follows.
    runCommand("QSYS/SBMJOB CMD(" + qshCommand + ") JOB(STRPHP) JOBQ(ZENDCORE/ZCOREJOBQ) " +
        "USER(*CURRENT) CPYENVVAR(*YES) ALWMLTTHD(*YES)");
    
    timedWaitForPASEApacheStatus(30, "1");
   
    printOutputFromShellCommand(logFile);
  }
    
 
  private void stopPASEApache() throws BBPException
  {
    String logFile = "/usr/local/Zend/apache2/logs/" + "qshcmd_log";
    String httpConfigFile = path.getHttpConfigFilePaseIbmi(id);
    String qshCommand = "QSYS/STRQSH " + 
                        "CMD('/QOpenSys/usr/bin/sh -c \"" + ApacheConstants.binDir + 
                        "apachectl -k stop " +  " -f " + httpConfigFile + " > " + logFile + " 2>&1\"')";
    
    // Unlike the start, the stop runs STRQSH in the calling job rather than as a submitted job.
    // Afterwards the pid file is awaited to disappear for up to 30 seconds and the output file is
    // logged.
    runCommand(qshCommand);
    timedWaitForPASEApacheStatus(30, "4");
    printOutputFromShellCommand(logFile); 
  }
    
  /**
   * The same polling as the native wait, but on the pid file, and a timeout is logged at severe
   * level.
   */
  private void timedWaitForPASEApacheStatus(int maxTimeToWait, String waitForStatus)
  {
    int loop = 0;
           
    String serverStatus = paseServerStatus();
    while ( !(serverStatus.equals(waitForStatus)) && (loop < maxTimeToWait) )
    {
      try {
         Thread.sleep(1000);
         loop++;
      } catch (InterruptedException ie) { 
      }
      serverStatus = paseServerStatus();
    }
    if(!serverStatus.equals(waitForStatus))
    {
      myLogger.severe("Time out occurred waiting for PASE apache " + id + 
                      "server status " + waitForStatus, 
                      CLAS, "timedWaitForPASEApacheStatus");
    }
  }
  
  /**
   * Add the configuration file to the ILE Apache instance
   * 
   * @throws BBPException
   */
  void createConfigFileMbrForILEApache() throws BBPException
  {
    /*
      -apache -d <config dir> -f conf/httpd.conf -AutoStartN
    */
    String mbrPath = "/qsys.lib/qusrsys.lib/qatmhinstc.file/" + 
                     internalPrefix + id + 
                     ".mbr";
    // The member lives in file QATMHINSTC of library QUSRSYS under the instance name, for example
    // qibmbInt.mbr. An existing member is left unchanged.
    File mbrFile = new File(mbrPath);
    String configFile = path.getHttpConfigFile(id);
    
    if(!mbrFile.exists())
    {
      try
      {
        //split the config file path to get substrings
        int indx = configFile.indexOf("/conf/");
        // The split needs a /conf/ segment. Without one the member is not written and BBP28013 is
        // thrown.
        if(-1 == indx)
        {
          String msgTxt = "/conf/ was not found on path " + configFile;
          myLogger.severe(msgTxt, CLAS, "createConfigFileMbrForILEApache");
          throw new BBPException(new BBPMessage("BBP28013", 
                                               null, msgTxt));
        }
        // Splitting at the first /conf/: /www/abc/conf/httpd.conf gives -apache -d /www/abc -f
        // conf/httpd.conf -AutoStartN.
        String configDir = configFile.substring(0, indx);
        String configFileName = configFile.substring(indx+1);
        String configParms = "-apache" +  " -d " + configDir + " -f " + configFileName + " -AutoStartN";
        //must write to use codepage  Cp037
        
        OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(mbrPath), "Cp037");
        
        PrintWriter pw = new PrintWriter(osw);
        pw.print(configParms);
        pw.close();
      }
      catch(IOException e)
      {
        myLogger.severe("An Apache instance creation error occurred adding a configuration file member" +
                        " for native apache server " + id, 
                        CLAS, "createConfigFileMbrForILEApache", e);  
        throw new BBPException(new BBPMessage("BBP28013", 
                                             null, e.getMessage()));
      }
    }
  }
          
  /**
   * Delete the configuration file from the ILE Apache instance
   */
  void deleteConfigFileMbrForILEApache() 
  {
    
    // Deletes the same QUSRSYS/QATMHINSTC member that createConfigFileMbrForILEApache writes. A
    // member that does not exist is not an error.
    String mbrPath = "/qsys.lib/qusrsys.lib/qatmhinstc.file/" + 
                     internalPrefix + id + 
                     ".mbr";
    File mbrFile = new File(mbrPath);
    if(mbrFile.exists())
    {
      mbrFile.delete();
    }
  }
    
  /**
   * Add an auto start property file
   * 
   * @throws BBPException
   */
  void createAutoStartPropertyFile() throws BBPException
  {
    // Rewrites the autostart file apache_<prefix><id>.prop, for example apache_qibmbInt.prop. Its
    // start, stop, restart and status strings run apache.sh with the handle and that action,
    // matching actions main accepts. Priority and AutoStop come from ApacheConstants for Int, Ext
    // or any other handle. The file is then given to ADMINSYS with public *RWX authority.
    PrintWriter pri = null;
    OutputStreamWriter osw = null;
    String reqPath = OSUtils.OSPath.IBMB_PRODUCT_DATA_DIR.getPath() + "/bin/autostart/" + 
                     "apache_" +
                     internalPrefix + id + ".prop";
    File reqFile = new File(reqPath);
    if(reqFile.exists())
    {
      reqFile.delete();
    }
    String cmdPath = OSUtils.OSPath.IBMB_SAF_INSTALL_DIR.getPath() + "/lib/php/" + 
                         "apache.sh";
    try
    {
      // Written in ISO8859_1, whereas the configuration member is written in Cp037.
      osw = new OutputStreamWriter(new FileOutputStream(reqPath), "ISO8859_1");
      pri = new PrintWriter(osw);
      int priority = 5;
      String stopStartNeeded = "no";
        
      if(id.equals("Int"))
      {
        priority=ApacheConstants.autoStartInternalServerPriority;
        stopStartNeeded = ApacheConstants.autoStopInternalServer;
      }
      else if(id.equals("Ext"))
      {
        priority=ApacheConstants.autoStartExternalServerPriority;
        stopStartNeeded = ApacheConstants.autoStopExternalServer;
      }
      else
      {
        priority=ApacheConstants.autoStartInstanceServerPriority;
        stopStartNeeded = ApacheConstants.autoStopInstanceServer;
      }
      // For Int this line reads StartString = <install dir>/lib/php/apache.sh Int start.
      pri.println("StartString = " + cmdPath + " " + id + " start");
      pri.println("StartType = script");
      pri.println("StartPriority = " + priority);
      pri.println("StopString = " + cmdPath + " " + id + " stop");
      pri.println("StopType = script");
      pri.println("AutoStop = " + stopStartNeeded);
      pri.println("RestartString = " + cmdPath + " " + id + " restart");
      pri.println("RestartType = script");
      pri.println("StatusString = " + cmdPath + " " + id + " status");
      pri.println("StatusType = script");
      pri.close();
    }
    catch(Exception e)
    {
      myLogger.severe("An Apache instance creation error occurred.", CLAS, "createAutoStartPropertyFile", e);  
      // A partly written file is removed, so no incomplete autostart entry is left behind.
      if(reqFile.exists())
      {
        reqFile.delete();
      }
      throw new BBPException(new BBPMessage("BBP28013", 
                                            null, e.getMessage()));
    }
    try  
    {
      // Ownership moves to ADMINSYS with the old owner's authority revoked. The public then gets
      // *RWX data and *ALL object authority on the file. A failure here is BBP28013 and leaves the
      // file in place.
      changeOwner(reqPath, "ADMINSYS", "*NONE");
      changePermissions(reqPath, "*PUBLIC", 
                        "*RWX", "*ALL", "*NONE");
    }
    catch(Exception e)
    {
      myLogger.warning("An Apache instance creation error occurred while setting authority to " + reqPath, 
                      CLAS, "createAutoStartPropertyFile", e); 
      throw new BBPException(new BBPMessage("BBP28013", 
                                            null, e.getMessage()));
    }
  }
  
  /**
   * Remove the property file on instance deletion
   * 
   * @throws BBPException
   */
  void deleteAutoStartPropertyFile() throws BBPException
  {
    // Removes the file createAutoStartPropertyFile writes. A missing file is not an error.
    String reqPath = OSUtils.OSPath.IBMB_PRODUCT_DATA_DIR.getPath() + "/bin/autostart/" + 
                     "apache_" +
                     internalPrefix + id + ".prop";
    File reqFile = new File(reqPath);
    if(reqFile.exists())
    {
      reqFile.delete();  
    }
  }
  /**
   * Create the configuration directory structure
   * 
   * @throws BBPException
   */
  void createConfigDirectories() throws BBPException 
  {
    
    // Creates each instance directory with mkdir -p when missing, gives it to ADMINSYS and sets
    // authorities. Most directories get public *X and QTMHHTTP *X, both with object *ALL. Int also
    // gets the wiki and eclipse trees, and Int and Ext get the PASE server's conf and logs
    // directories.
    String dir = ApacheConstants.rootDir + internalPrefix + id;
    
    myLogger.config("Creating directory " + dir , 
                       CLAS, "createConfigDirectories");  
    createDirectory(dir); 
    changeOwner(dir, "ADMINSYS", "*NONE");
    changePermissions(dir, "*PUBLIC", "*X", 
                      "*ALL", "*NONE");
    changePermissions(dir, "QTMHHTTP", "*X", 
                      "*ALL", "*NONE");
    
    String configFile = path.getHttpConfigFile(id);
    String confDir = configFile.substring(0, configFile.lastIndexOf("/"));
    createDirectory(confDir);
    changeOwner(confDir, "ADMINSYS", "*NONE");
    changePermissions(confDir, "*PUBLIC", "*X", 
                      "*ALL", "*NONE");
    changePermissions(confDir, "QTMHHTTP", "*X", 
                      "*ALL", "*NONE");
    
    String sslConfigFile = path.getHttpSSLConfigDir(id); 
    createDirectory(sslConfigFile);
    changeOwner(sslConfigFile, "ADMINSYS", "*NONE");
    changePermissions(sslConfigFile, "*PUBLIC", "*X", 
                      "*ALL", "*NONE");
    changePermissions(sslConfigFile, "QTMHHTTP", "*X", 
                      "*ALL", "*NONE");
    
    String logFile = path.getHttpLogFile(id);
    
    String logDir = logFile.substring(0, logFile.lastIndexOf("/"));
    createDirectory(logDir);
    changeOwner(logDir, "ADMINSYS", "*NONE");
    changePermissions(logDir, "*PUBLIC", "*X", 
                      "*ALL", "*NONE");
    // Both server users, QTMHHTTP and QTMHHTP1, get *RWX on the log directory, while the other
    // directories give QTMHHTTP only *X or *RX.
    changePermissions(logDir, "QTMHHTTP", "*RWX", 
                      "*ALL", "*NONE");
    changePermissions(logDir, "QTMHHTP1", "*RWX", 
                      "*ALL", "*NONE");
    //document root owned by ADMINSYS - public execute only, http server user read/execute
    String docRootDir = path.getHttpDocRoot(id);
    createDirectory(docRootDir);
    changeOwner(docRootDir, "ADMINSYS", "*NONE");
    changePermissions(docRootDir, "*PUBLIC", "*X", 
                      "*ALL", "*NONE");
    changePermissions(docRootDir, "QTMHHTTP", 
                      "*RX", 
                      "*ALL",
                      "*NONE");
    
    String cgiDir = path.getHttpCgiBin(id);
    //cgibin directory - public excluded, http server user read/execute
    createDirectory(cgiDir);
    changeOwner(cgiDir, "ADMINSYS", "*NONE");
    // cgi-bin alone fully excludes the public, with object authority *NONE, while QTMHHTTP keeps
    // *RX.
    changePermissions(cgiDir, "*PUBLIC", "*EXCLUDE", 
                      "*NONE", "*NONE");
    changePermissions(cgiDir, "QTMHHTTP", "*RX", 
                      "*ALL", "*NONE");
    
    //create wiki directory structure and authority for the internal apache
    if(id.equals("Int"))
    {
      String wiki = path.getWikiPath();
      createDirectory(wiki);
      changeOwner(wiki, "ADMINSYS", "*NONE");
      changePermissions(wiki, "*PUBLIC", "*X", 
                        "*ALL", "*NONE");
      changePermissions(wiki, "QTMHHTTP", 
                        "*RX", 
                        "*ALL",
                        "*NONE");
      
      String eclipseLoc = path.getHttpDocRoot(id);
      // mkdir -p also creates the eclipse directory, which chgEclipseAuthorities then secures
      // together with updates.
      createDirectory(eclipseLoc+"/eclipse/updates");
      chgEclipseAuthorities();
    }
    
    if(hasInternalPaseServer)
    {
      //create the zend core directories
      createDirectory("/usr/local/Zend/apache2/conf/");
      // After the logs directory is created, ownership of the whole PASE tree (SUBTREE *ALL) goes
      // to NOBODY, including conf and logs. The public exclusion that follows is set on the top
      // directory only (SUBTREE *NONE).
      createDirectory("/usr/local/Zend/apache2/logs/");
      //allow creation of PID file
      changeOwner("/usr/local/Zend/apache2/", 
                  "NOBODY", "*ALL");
      //deny public access to the zend root directory
      changePermissions("/usr/local/Zend/apache2/", "*PUBLIC", "*EXCLUDE", 
                        "*NONE", "*NONE");
    }
  }
  /*
   * Change authority for eclipse document root for update accesss.
   */
  void chgEclipseAuthorities() throws BBPException
  {
    // The eclipse directory gets the usual ADMINSYS owner, public *X and QTMHHTTP *RX.
    // eclipse/updates and everything below it (SUBTREE *ALL) goes to ADMINSYS with public *RX.
    String eclipseLoc = path.getHttpDocRoot(id);
    String eclipseLoc1 = eclipseLoc + "/eclipse";
    changeOwner(eclipseLoc1, "ADMINSYS", "*NONE");
    changePermissions(eclipseLoc1, "*PUBLIC", "*X", 
                      "*ALL", "*NONE");
    changePermissions(eclipseLoc1, "QTMHHTTP", 
                        "*RX", 
                        "*ALL",
                        "*NONE");
    String eclipseLoc2 = eclipseLoc + "/eclipse/updates";
    changeOwner(eclipseLoc2, "ADMINSYS", "*ALL");
    changePermissions(eclipseLoc2, "*PUBLIC", "*RX", 
                      "*ALL", "*ALL");
  }
  
  /*
   * Change the authorities to allow it to run PHP and have read write access from PHP
   */
  void chgWikiAuthorities() throws BBPException
  {
    // Opens the wiki tree under the document root: public *RX on the whole tree and *RWX on its
    // data and conf subtrees. It also sets public *RX on the document root's own index.php, with
    // no object authority.
    String wikiLoc = path.getHttpDocRoot(id);
    String wikiLoc1 = wikiLoc + "/wiki";
    changeOwner(wikiLoc1, "ADMINSYS", "*ALL");
    changePermissions(wikiLoc1, "*PUBLIC", "*RX", 
        "*ALL", "*ALL");
    changePermissions(wikiLoc1 + "/data", "*PUBLIC", "*RWX", 
        "*ALL", "*ALL");
    changePermissions(wikiLoc1 + "/conf", "*PUBLIC", "*RWX", 
        "*ALL", "*ALL");
    
    String lfile = "/index.php";
    changePermissions(wikiLoc + lfile, "*PUBLIC", 
                      "*RX", 
                      "*NONE", 
                      "*NONE"); 
  }
  
  /**
   * Delete the configuration directory structure
   * 
   * @throws BBPException
   */
  void deleteConfig() throws BBPException
  {
    //calls clearConfig for shared code with cleanEntireConfig
    String dir = ApacheConstants.rootDir + internalPrefix + id + "/conf";
    // Removes only the conf subdirectory of the instance root, for example <rootDir>qibmbInt/conf,
    // plus everything clearConfig always deletes.
    clearConfig(dir);
  }
  
  /**
   * Removes the whole instance root <rootDir><prefix><id> after clearConfig has stopped the
   * servers, together with the PASE config, the member and the autostart file.
   */
  void cleanEntireConfig() throws BBPException
  {
    
    String dir = ApacheConstants.rootDir + internalPrefix + id;
  //calls clearConfig for shared code with deleteConfig
    clearConfig(dir);
  }
  
  /**
   * Delete  configuration file & configuration directory structure
   * 
   * @throws BBPException
   */
  private void clearConfig(String dir) throws BBPException 
  {
    // Stops the servers first unless the status is already 4, wrapping any failure as BBP28023 so
    // nothing is deleted under running servers. A status of 9 or 11 also leads to stop(), which
    // throws if 4 is not reached within its polling.
    try
    {
      String status = getStatus();
      if(!status.equals("4")) stop();
    }
    catch(Exception e)
    {
      myLogger.severe("An Apache management error occurred. The Apache instance " + id + " could not be stopped", 
                      CLAS, "clearConfig", e);  
      throw new BBPException(new BBPMessage("BBP28023", 
                                                   null, e.getMessage()));
    }
    myLogger.config("Deleting instance for  " + internalPrefix + id, CLAS, 
                    "clearConfig");  
    // After a successful stop, deletion is made in this order: the given directory, the PASE
    // config file for Int and Ext, the instance member, and the autostart file.
    if(doesFileExist(dir))
    {
      deleteDir(dir); 
    }
    if(hasInternalPaseServer)
    {
      String httpConfigFile = path.getHttpConfigFilePaseIbmi(id);
      if(doesFileExist(httpConfigFile))
      {
        deleteFile(httpConfigFile);
      }
    }
    deleteConfigFileMbrForILEApache();
    deleteAutoStartPropertyFile(); 
  }
    
  /**
   * mkdir -p also creates missing parents. An existing path is left alone, so running the setup
   * again does not fail here.
   */
  private void createDirectory(String dir) throws BBPException 
  {
    File d = new File(dir);
    if(!d.exists())
    {
      executeScript("mkdir -p " + dir);
    }
  }
   
  private boolean doesFileExist(String dir)
  {
    File d = new File(dir);
    return d.exists();
  }
  /**
   * A recursive rm through the shell. Any error output makes executeScript throw.
   */
  private void deleteDir(String dir) throws BBPException 
  {
     // cleanup Httpd.conf and configuration directory structure
     executeScript("rm  -r " + dir);
  }
  private void deleteFile(String file) throws BBPException 
  {
    executeScript("rm " + file);
  }
   
  /**
   * Native-server config files get owner ADMINSYS, exclude the public, and give QTMHHTTP *R data
   * authority.
   */
  void setConfigFileAuthoritiesILE(String configFile) throws BBPException
   {
     changeOwner(configFile, "ADMINSYS", "*NONE");
     changePermissions(configFile, "*PUBLIC", 
                       "*EXCLUDE", "*NONE", 
                       "*NONE");
     changePermissions(configFile, "QTMHHTTP", "*R", 
                       "*ALL", "*NONE");
   }
   
   /**
    * The PASE config file is owned by NOBODY with the public excluded, and no other user is
    * granted access here.
    */
   void setConfigFileAuthoritiesPase(String configFile) throws BBPException
   {   
     changeOwner(configFile, "NOBODY", "*NONE");
     changePermissions(configFile, "*PUBLIC", 
                       "*EXCLUDE", "*NONE", 
                       "*NONE");
   }
      
   private void changeOwner(String configFile, String user, String subtree) 
   throws BBPException 
   {
     // Builds, for example, QSYS/CHGOWN OBJ('/p') NEWOWN(ADMINSYS) RVKOLDAUT(*YES) SUBTREE(*NONE)
     // SYMLNK(*NO). RVKOLDAUT(*YES) removes the previous owner's private authority, and any
     // failure becomes BBP28021 carrying the command.
     String newOwner = "QSYS/CHGOWN" + " " + 
                       "OBJ" + "('" +
                       configFile + "') " +
                       "NEWOWN" + "(" + 
                       user + ") " +
                       "RVKOLDAUT" + "(" + "*YES" + ") " +
                       "SUBTREE" + "(" +
                       subtree + ") " +
                       "SYMLNK" + "(" + "*NO" + ")";
     try
     {
       runCommand(newOwner);
     }
     catch (Exception e)
     { 
       myLogger.severe("An unexpected exception occurred",
                       CLAS, "changeDirOwner", e);
       throw new BBPException(new BBPMessage("BBP28021", null, newOwner));      
     }
   }
   
   private void changePermissions(String configFile, String user, String dataAuth, 
                                  String objAuth, String subtree) throws BBPException
   {
     // Builds, for example, QSYS/CHGAUT OBJ('/p') USER(*PUBLIC) DTAAUT(*X) OBJAUT(*ALL)
     // SUBTREE(*NONE) SYMLNK(*NO). SUBTREE(*ALL) extends the change to everything below a
     // directory.
     String sPermissions = "QSYS/CHGAUT" + " " +
                           "OBJ" + "('" +
                           configFile + "') " +
                           "USER" + "(" +
                           user + ") " + 
                           "DTAAUT" + "(" + 
                           dataAuth + ") " + 
                           "OBJAUT" + "(" + 
                           objAuth + ") " + 
                           "SUBTREE" + "(" +
                           subtree + ") " +
                           "SYMLNK" + "(" + "*NO" + ")";
     try
     {  
      runCommand(sPermissions);
     }
     catch (Exception e)
     {
       myLogger.severe("An unexpected exception occurred",
                       CLAS, "changeDirPermissions", e);
       throw new BBPException(new BBPMessage("BBP28021", null, sPermissions));      
     }
  }
  
  private void executeScript(String scriptName) throws BBPException 
  {
    // Runs a shell command line through CommandRunner. IO and interrupt failures become BBP28021.
    // Afterwards, any non-empty error output becomes BBP28023, and the exit code is not consulted.
    try
    {
      cmdRunner.runCommand(scriptName);
    }
    catch (IOException ioe)
    {
      myLogger.severe("An unexpected exception occurred.", CLAS, "executeScript", ioe);
      throw new BBPException(new BBPMessage("BBP28021", null, scriptName));
    }
    catch (InterruptedException ie)
    {
      myLogger.severe("An unexpected exception occurred.", CLAS, "executeScript", ie);
      throw new BBPException(new BBPMessage("BBP28021", null, scriptName));
    }  
      
    String err = cmdRunner.getError();
    if(!err.equals(""))
    {
      myLogger.severe(err, CLAS, "executeScript");  
      throw new BBPException(new BBPMessage("BBP28023", null, err));
    }
   
  }
  /**
   * Replace old host name by new host name in the apache configuration and the wiki LDAP configuration
   * 
   * @throws BBPException
   */
  public static boolean changeHostName(String id, String oldHostName, String newHostName) throws BBPException{
    // Builds a whole-server manager for the handle, with the constructor's installation check, and
    // delegates to it. The result is true if anything was rewritten.
    return new ApacheServerManagerIbmi(id).changeHostName_private(oldHostName, newHostName);
  }
  /********
   * Change the host name in the webserver configuration
   */
  private boolean changeHostName_private(String oldHostName, String newHostName) throws BBPException{
    // Returns false if the handle's main config file is missing. For Int the RedirectMatch values
    // are rewritten, the wiki LDAP configuration is processed for every handle, and the two
    // results are ORed.
    boolean changed = false;
    HttpPathResolver rp = new HttpPathResolver();
    String configFile = rp.getHttpConfigFile(id);
    if (!(new File(configFile).exists())){
      myLogger.info("Config file not found: "+configFile,CLAS,"changeHostName_private");
      return false;
    }
    // process redirect directives in configFile (only for Int)
    if (id.equals("Int")){
      boolean changedRedirect = changeHostName_redirectDirective(configFile,oldHostName,newHostName);
      changed = changed || changedRedirect;
    }
    // process wiki LDAP configuration
    boolean changedLdap  = changeHostName_ldapConfiguration(oldHostName,newHostName);
    changed = changed || changedLdap;
    return changed;
  }
  
  boolean changeHostName_redirectDirective(String configFile, String oldHostName, String newHostName) throws BBPException{
    // Every RedirectMatch value containing oldHostName has all occurrences replaced, so a value
    // naming h1 twice gets h2 twice. The editor commits once, only if something changed, and an IO
    // failure becomes BBP28014.
    boolean changed = false;
    HttpConfigEditor editor = HttpConfigEditorFactory.createApache(configFile, null);
    String directive = "RedirectMatch";
    String parm = null;
    editor.setDirective(directive);
    ArrayList values = editor.getDirectiveValue();
    for (int i=0; i < values.size();i++){
      String oldValue = (String)values.get(i);
      String value = oldValue;
      if (value.indexOf(oldHostName) !=-1){
        String newValue = value.replace(oldHostName,newHostName);
        myLogger.trace("Replace old host name "+oldHostName+" with new host name "+newHostName, 
            CLAS,"changeHostName");
        myLogger.info("Replace old " + oldValue +" with new  "+newValue, CLAS,"changeHostName");
        editor.updateDirective(oldValue, newValue);
        changed = true;
      }
    }
    if (changed){
      try {
        editor.commit();
      } catch (IOException e) {
        myLogger.severe("An Apache configuration error occurred.", 
            CLAS, "changeHostName_RedirectDirective", e);    
        throw new BBPException(new BBPMessage("BBP28014", null, e.getMessage()));
      }
    }
    return changed;
  }
  
  //
  // LDAP configuration
  boolean changeHostName_ldapConfiguration(String oldHostName,String newHostName) throws BBPException
  {
    // Opens the wiki LDAP file and replaces oldHostName in the first line containing it, saving
    // only then. It returns true whenever no exception occurs, even if no line matched, and wraps
    // any failure as BBP28017.
    boolean ldapHostNameChanged = false;
    try
    {
      myLogger.config("Changing host name in LDAP config for wiki", CLAS, "changeHostName_ldapConfiguration");
      boolean changed = false;
      String wikiLDAPConf = ApacheConstants.wikiLDAPConf;
      ConfigTextFile ldapConfFile = new ConfigTextFile(wikiLDAPConf, true, 10); //open in r+ mode
      if (ldapConfFile.hasNextMatchedLine(oldHostName))
      {
        ldapConfFile.nextMatchedLine(oldHostName);
        ldapConfFile.replaceInCurrentLine(oldHostName, newHostName);
        changed = true;
        myLogger.info("Wiki ldap hostname changed from"+oldHostName+" to "+newHostName);
        ldapConfFile.reset();
      }
      if (changed){
        ldapConfFile.save();
      }
      
      ldapHostNameChanged = true;
    } catch (Exception e) {
      BBPMessage bbpmsg = new BBPMessage("BBP28017", null);
      myLogger.severe("Error changing host name for ldap configuration in wiki",
          CLAS, "changeHostName_ldapConfiguration");
      throw new BBPException(bbpmsg,e);
    }
    return ldapHostNameChanged;
  }
  /**
   * Change the IP address in the Listen directives
   * @return true if file changed
   * @throws BBPException if a problem occurs accessing the file
   */
  public static boolean changeIpAddress(String id, String oldIp, String newIp) throws BBPException{
    // Delegates to a new whole-server manager for the handle. The result is true if any
    // configuration file was rewritten.
    return new ApacheServerManagerIbmi(id).changeIpAddress_private(oldIp, newIp);
    }
     
  private boolean changeIpAddress_private(String oldIp, String newIp) throws BBPException
  {
    // Rewrites Listen directives in the main config, in every Include file that exists, and for
    // Int and Ext in the PASE config. A missing main config returns false, and a missing PASE
    // config returns what had changed so far.
    HttpPathResolver rp = new HttpPathResolver();
    String configFile = rp.getHttpConfigFile(id);
    if (!(new File(configFile).exists())){
      myLogger.info("Config file not found: "+configFile,CLAS,"changeIpAddress_private");
      return false;
    }
    boolean changed = false;
  // process Listen directive
    boolean isChanged=changeIpAddress_listenDirectives(configFile,oldIp,newIp);
    changed = changed || isChanged;
  // process Include directives
    HttpConfigEditor editor = HttpConfigEditorFactory.createApache(configFile, null);
    editor.setDirective("Include");
    ArrayList values = editor.getDirectiveValue();
    for (int i=0; i < values.size();i++){
      String includeFile = (String)values.get(i);
      // Include values are used as paths exactly as written. Relative ones resolve against the
      // JVM's working directory, and missing files are only logged.
      if (!(new File(includeFile).exists())){
        myLogger.info("Config file not found: "+includeFile,CLAS,"changeIpAddress_private");
      } else {
        isChanged=changeIpAddress_listenDirectives(includeFile,oldIp,newIp);
        changed = changed || isChanged;
      }
    }
    if(hasInternalPaseServer){
      configFile = rp.getHttpConfigFilePaseIbmi(id);
      if (!(new File(configFile).exists())){
        myLogger.info("Config file not found: "+configFile,CLAS,"changeIpAddress_private");
        return changed;
      }
      isChanged=changeIpAddress_listenDirectives(configFile,oldIp,newIp);
      changed = changed || isChanged;
    }
    
    return changed;
  }
  
  boolean changeIpAddress_listenDirectives(String configFile,String oldIp,String newIp) throws BBPException{
    // For each Listen value containing oldIp, the text after the first colon is kept as the port.
    // With oldIp A, newIp B and value A:80, the update is from A:80 to B:80. A value without a
    // colon gets an empty port, giving A: to B:.
    boolean changed = false;
    HttpConfigEditor editor = HttpConfigEditorFactory.createApache(configFile, null);
    editor.setDirective("Listen");
    ArrayList values = editor.getDirectiveValue();
    for (int i=0; i < values.size();i++){
      String oldValue = (String)values.get(i);
      String value = oldValue;
      if (value.indexOf(oldIp) != -1){
        String[] portWordsArray=value.split(":");
        String portWord = null;
        if (portWordsArray.length > 1){
          portWord = portWordsArray[1];
        } else {
          portWord = "";
        }
        String newValue = newIp+":"+portWord;
        editor.updateDirective(oldIp+":"+portWord, newValue);
        changed = true;
      }
    }
    if (changed){
      try {
        editor.commit();
        myLogger.info("IP address changed in configuration file  "+configFile,CLAS,"changeHostName_private");
      } catch (IOException e) {
        myLogger.severe("An Apache configuration error occurred for apache configuration file "+configFile,CLAS,"changeIpAddress_listenDirectives",e);  

        throw new BBPException(new BBPMessage("BBP28014", null, e.getMessage()));
      }
    }
    return changed;
  }
  
  private void resetAuthorities() throws BBPException{
    // Rebuilds directories and their authorities first. Then, if the main config exists, it
    // applies native-server authorities to it and to each file its Include directives name, and
    // for Int and Ext PASE authorities to the PASE config.
    createConfigDirectories();
    HttpPathResolver rp = new HttpPathResolver();
    String configFile = rp.getHttpConfigFile(id);
    if (!(new File(configFile).exists())){
      myLogger.trace("Configuration not found for handle " + id, 
                     CLAS, "resetAuthorities");  
      return;
    }
    this.setConfigFileAuthoritiesILE(configFile);
    HttpConfigEditor editor = HttpConfigEditorFactory.createApache(configFile, null);
    editor.setDirective("Include");
    ArrayList list = editor.getDirectiveValue();
    for (int i=0; i<list.size(); i++){
      this.setConfigFileAuthoritiesILE((String)list.get(i));
    }
    if(this.hasInternalPaseServer)
    {
      this.setConfigFileAuthoritiesPase(rp.getHttpConfigFilePaseIbmi(id));
    }
  }
    
    void registerApplicationName() throws BBPException {
      // Registers the instance through program QSYS/QSYRGAP with four parameters: the name in host
      // text, its length as a 4-byte binary, the controls from getApplicationControlsParameter,
      // and a zeroed 4-byte buffer. For Int the name is QIBM_HTTP_SERVER_QIBMBINT, 25 characters.
      // Failures are only logged, never thrown.
      String instanceName = (this.internalPrefix + id).toUpperCase();
      String applName = "QIBM_HTTP_SERVER_" + instanceName;
        /*
        * make the call to add the configuration to register web server name with SSL
        */
        QSYSObjectPathName programName = new QSYSObjectPathName("QSYS", "QSYRGAP", "PGM");
        Integer nameLength = new Integer(applName.length());
        ProgramParameter[] parmList = new ProgramParameter[4];
        /* convert the application name to host text for the first parameter */
        byte[] temp = new AS400Text(nameLength.intValue()).toBytes(applName);
        parmList[0] = new ProgramParameter(temp);
        temp = new AS400Bin4().toBytes(nameLength);
        parmList[1] = new ProgramParameter(temp);
        parmList[2] = getApplicationControlsParameter();
        temp = new byte[4];
        parmList[3] = new ProgramParameter(temp);
        // A separate connection from the default AS400 constructor, disconnected in finally.
        AS400 _system = new AS400();
        ProgramCall pc = new ProgramCall(_system);
        try {
            if(!pc.run(programName.getPath(),parmList))
            {
                // get and parse error messages
                AS400Message[] messages = pc.getMessageList();
                for (int i = 0; i < messages.length; ++i)
                {
                    String info = messages[i].toString();
                    myLogger.info(info, CLAS, "registerApplicationName");
                }
            }    
            myLogger.config("Registered http server for SSL:" + applName, 
                            CLAS, "registerApplicationName");
        } catch (Exception e) {
            myLogger.severe("Problem registering http server for SSL.", 
                            CLAS, applName, e);
        }  finally {
          _system.disconnectAllServices();
        }
    }
        
    /**
     * Create the parameter to pass to QSYRGAP from the following form:
     * 
     * typedef struct ApplicationControls{
     * int ApplicationControlCount;
     * ACTokens AuthorizationTokens[ ]; // ref CommonAC.hpp
     * ACTokens ApplicationDataTokens[ ];
     * } ApplicationControlsT;
     * 
     * @return parameter
     */
    private static ProgramParameter getApplicationControlsParameter() {
      // Lays out a 4-byte count of 2 followed by two variable-length records. The first is token
      // type 1 holding a 20-character value made of two 10-character fields; the second is token
      // type 10 holding 1. They take 32 and 13 bytes, so the parameter is 4 + 32 + 13 = 49 bytes.
      Integer integerValue = new Integer(2); //number of application control records
      byte[] bArray = new AS400Bin4().toBytes(integerValue); //converts int to bytes for bin 4
      String authorizationTokenString = "QZHBDCME  " + "QHTTPSVR  ";
      byte[] authorizationTokens = toVariableLengthRecord(1, authorizationTokenString);
      
      //application data token
      String token3 = "1";
      byte[] applicationDataTokens = toVariableLengthRecord(10, token3);  
      byte[] applicationControls = new byte[bArray.length + authorizationTokens.length +
                                            applicationDataTokens.length ];
      int index = 0;
      // Copy attributes into applicationControls:
      for (int i = 0; i < bArray.length; i++) applicationControls[index++] = bArray[i];
      for (int i = 0; i < authorizationTokens.length; i++) applicationControls[index++] = authorizationTokens[i];
      for (int i = 0; i < applicationDataTokens.length; i++) applicationControls[index++] = applicationDataTokens[i];
    return new ProgramParameter(applicationControls);
    }
        
   private static byte[] toVariableLengthRecord(int tokenID, String value)
   {
      // Builds one record as total length, token type, value length and value, each number a
      // 4-byte binary. tokenStarterLength stands for the total-length field itself, so the total
      // includes its own size and the four copies exactly fill the array. A 20-character value
      // gives 4 + 4 + 20 + 4 = 32 bytes, with bytes 0 to 3 holding 32.
      AS400Bin4 bin4Converter = new AS400Bin4();
      byte[] tokenTypeArray = bin4Converter.toBytes(new Integer(tokenID));
      byte[] tokenLengthArray = bin4Converter.toBytes(new Integer(value.length()));
      byte[] tokenDataArray = new AS400Text(value.length()).toBytes(value);
      byte[] tokenStarterLength = bin4Converter.toBytes(4); //length starts at this point for the len field;
      int lengthOfAll = tokenTypeArray.length + tokenLengthArray.length  + 
                        tokenDataArray.length + tokenStarterLength.length;
      byte[] tokenControlBytesArray = bin4Converter.toBytes(new Integer(lengthOfAll));
      byte[] result = new byte[lengthOfAll];
      int index = 0;
      index = copyAllInto(tokenControlBytesArray, result, index);
      index = copyAllInto(tokenTypeArray, result, index);
      index = copyAllInto(tokenLengthArray, result, index);
      index = copyAllInto(tokenDataArray, result, index);
      return result;
      }

    /**
     * Copy all bytes from a byte array to another byte array.
     *
     * @param   src     The source byte array.
     * @param   dest    The destination byte array.
     * @param   offset  The offset into the destination byte array.
     *
     * @return  The new offset into the destination byte array.
     *
     */
    private static int copyAllInto(byte[] src, byte[] dest, int offset)
    {
      // Returns the offset just past the copied bytes, so calls can be chained. dest must have
      // room, or an ArrayIndexOutOfBoundsException is thrown.
      for (int i = 0; i < src.length; i++) dest[offset++] = src[i];
      return offset;
    }
    /***************
     * Test configuration of an apache instance
     */
    private void configure_test() throws BBPException, FileNotFoundException, IOException, InterruptedException
    {
      // Test setup reached through main's configure action. An application handle gets a new
      // instance on the local host name with HTTP ports 222 and 223 and HTTPS ports 422 and 423.
      // Int runs the internal configurator with an empty table, and Ext gets a ports value naming
      // private (91, 460) and public (92, 450) networks.
      String hostName = null;
      if(!"Int".equals(id) && 
         !"Ext".equals(id))
      {
        //apache application server
        hostName = new HttpHostNameResolver().getInternalHttpHostName();
        hostName = hostName.replaceAll(":", "");
        ArrayList hostList = new ArrayList();
        hostList.add(new HttpHostPortPair(hostName, "222"));
        hostList.add(new HttpHostPortPair(hostName, "223"));
        HttpInstanceCreator creator = HttpInstanceCreatorFactory.getApacheInstanceCreator(id, hostList);
        //set ssl port list for https
        ArrayList httpsList = new ArrayList();
        httpsList.add(new HttpHostPortPair(hostName, "422"));
        httpsList.add(new HttpHostPortPair(hostName, "423"));
        creator.setHttpsHostPortList(httpsList);
        creator.createInstance();
        return;
      } 
        
      String hostAndIp = "*:";

      try {
        InetAddress inetAddr = InetAddress.getLocalHost();
        if (inetAddr != null){
          hostAndIp = inetAddr.getHostAddress();
        }
      }  catch (UnknownHostException unknownException) {
        hostAndIp = "*:";
      }

      hostName = new HttpHostNameResolver().getInternalHttpHostName();
      hostName = hostName.replaceAll(":", "");
      //remove the colon as the current ip is hostname:
      Hashtable info = new Hashtable();

      HttpServerCofigurator configurator;
      if("Int".equals(id))
      {
        configurator = HttpServerConfigFactory.createInternalApache(info);
      } 
      else
      {
        // The key is the converted form of com.ibm.bbp.apache.external with _ports appended. The
        // value is semicolon-separated property=value pairs, each host as name/address/mask and
        // each port as network/address/tcp/port.
        String key = DataIds.convertToKeyForm("com.ibm.bbp.apache.external") + "_ports";
        String value = "com.ibm.bbp.apache.external.private.hostname=" +
                       hostName +  
                       "/" + 
                       hostAndIp +
                       "/255.255.255.0" +
                       ";com.ibm.bbp.apache.external.network="+"private"+";" +
                       "com.ibm.bbp.apache.external.httpprivate.portname="+"private/"+
                       hostAndIp +
                       "/tcp/91;"
                       + "com.ibm.bbp.apache.external.httpsprivate.portname"+ "=private/"+
                       hostAndIp +
                       "/tcp/460;"
                       + "com.ibm.bbp.apache.external.public.hostname="+ hostName+ "/"+
                       hostAndIp +
                       "/255.255.255.0" +
                       ";com.ibm.bbp.apache.external.network="+"public"+";" +
                       "com.ibm.bbp.apache.external.httppublic.portname="+"public/"+
                       hostAndIp +
                       "/tcp/92;"
                       + "com.ibm.bbp.apache.external.httpspublic.portname"+ "=public/"+
                       hostAndIp +
                       "/tcp/450;";
        //set the value of apache external cfg key
        info.put(key, value);
        configurator = HttpServerConfigFactory.createExternalApache(info);
      }
      ApacheServerConfigurator apConfigurator = (ApacheServerConfigurator)configurator;
      // Port registration and next-step posting are turned off for this test run before
      // configure() is called.
      apConfigurator.setRegisterPorts(false);
      apConfigurator.setPostNextStep(false);
      configurator.configure();
    }
    private boolean isBBPhtaccess(ConfigTextFile tf) throws ConfigFileException
    {
      // Reads forward from the file's current position and returns true at the first comment line
      // equal, ignoring case, to #BBPhtaccess. A file with no such line, or no lines at all, gives
      // false, and the lines read are consumed, so each ConfigTextFile is checked only once.
      if(tf.hasNextLine())
      {
        while (tf.hasNextLine())
        {
          tf.nextLine();
          if(tf.isCurrentLineComment() && tf.readCurrentLine().equalsIgnoreCase("#BBPhtaccess"))
          {
            return true;
          }
        }
      }
      return false;
    }
}
