/*
 * Starts, stops and checks an Apache instance through its init script, and stops or restarts
 * single web applications by swapping their .htaccess files; it can also change the host name in
 * the Apache and wiki LDAP configuration. The applicationDirectory field picks the mode: the value
 * "server" works on the whole instance, and any other value is treated as an application
 * directory. Server actions run "<script> status|start|stop|restart" through CommandRunner and map
 * the command output to "1" (running), "4" (stopped) or "9" (other). Stopping an application saves
 * its own .htaccess as "<dir>/<dirName>htaccess" and copies in the marker file; starting reverses
 * this, and checkStatus polls getStatus until a wanted state appears. On IBM i, status calls
 * return "9" and control calls throw BBPException.
 */
package com.ibm.bbp.http.server;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.config.ConfigTextFile;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class ApacheServerManager implements HttpServerManager {

	/**
	 * Init script path; every command is built by appending an action to it, such as " status" or
	 * " start server".
	 */
	private String apacheScript;
	/**
	 * Text that follows "/etc/init.d/apache" in the script path, set by the constructors; it stays
	 * null when the path lacks that prefix, and changeHostName_private compares it to "Ext" and
	 * "Int".
	 */
	private String apacheId;
	/**
	 * "server" (in any case) selects whole-instance handling in getStatus, restart, start and
	 * stop; any other value is used as a file path to one application directory.
	 */
	private String applicationDirectory;
	private final String CLAS = this.getClass().getCanonicalName();
	private BBPLogger myLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.http.server.ApacheServerManager");
	private CommandRunner cmdRunner = null;
	/**
	 * Passed as the tokens argument to sendMessage; no shown code assigns it, so it is null there.
	 */
	String [] token = null;
	/**
	 * True when the script path contains "Ext"; it gates the installed checks before each server
	 * command.
	 */
	private boolean isExtServer = false;
	/**
	 * Installed state cached once at construction (and forced true by startServerExt); most server
	 * operations read this cached value rather than querying again.
	 */
	private boolean  extInstalled= false;
	/**
	 * Stays true until the constructor has run its installed check, so checkExtServerInstalled
	 * posts no message-center warning during construction.
	 */
	private boolean mgrInit = true;

	/**
	 * Whole-server form: applicationDirectory is fixed to "server", and a null script is only
	 * logged.
	 */
	public ApacheServerManager(String apacheScript) {
		if (apacheScript == null) {
			myLogger.info("Apache server has not been configured--apache script is null", CLAS, "ApacheServerManager");
		}
		// Check if this is the external server and whether it is installed
		if (apacheScript != null && apacheScript.contains("Ext")) {
			isExtServer = true;
			if(checkExtServerInstalled()) {
				extInstalled = true;
			}
		}
		mgrInit= false;
		this.apacheScript = apacheScript;
		cmdRunner = new CommandRunner();
		applicationDirectory = "server";
		myLogger.config("Initalizing Logger in constructor",CLAS,"ApacheServerManager");
		String intScript = "/etc/init.d/apache";
		// Example: "/etc/init.d/apacheExt".split("/etc/init.d/apache") gives ["", "Ext"], so
		// apacheId becomes "Ext"; a path without the prefix gives one part and apacheId stays
		// null.
		String [] parts = (apacheScript == null) ? new String[0] : apacheScript.split(intScript);
		if (parts.length > 1) {
			apacheId = parts[1];
		}
	}
	/**
	 * Application form: applicationDirectory can be "server" or an application path, and a null
	 * script also posts a message-center warning to administrators.
	 */
	public ApacheServerManager(String apacheScript,  String applicationDirectory) {
		if (apacheScript == null) {
			myLogger.info("Apache server has not been configured--apache script is null", CLAS, "ApacheServerManager");
			sendMessage( "installExternalServerTitle", "installExternalServerText", "", token);
		}
		// Check if this is the external server and whether it is installed
		if (apacheScript != null && apacheScript.contains("Ext")) {
			isExtServer = true;
			if(checkExtServerInstalled()) {
				extInstalled = true;
			}
		}
		mgrInit= false;
		this.apacheScript = apacheScript;
		this.applicationDirectory = applicationDirectory;
		cmdRunner = new CommandRunner();
		String intScript = "/etc/init.d/apache";
		String [] parts = (apacheScript == null) ? new String[0] : apacheScript.split(intScript);
		if (parts.length > 1) {
			apacheId = parts[1];
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.bbp.http.server.HttpServerManager#getStatus()
	 */
	@Override
	public String getStatus() throws IOException, InterruptedException {
    	// IBM i gives "9" for both the server and the application cases.
    	if (OSUtils.isIBMi()) {
    		return "9";
    	}
		myLogger.trace("getStatus for " + applicationDirectory, CLAS, "getStatus");

		String command;
		String output;
		// Server mode queries the script directly; application mode checks the server first and
		// then the application's .htaccess.
		if (applicationDirectory.equalsIgnoreCase("server")) {
			//Invoke the status command to see if apache server is running
			if (isExtServer) {
				// It is external server and is not installed so return not installed
				if(!extInstalled) {
			    	myLogger.warning("Public apache server is not installed",CLAS,"getStatus()");
					return "9";
				}
			}
			command = apacheScript + " status";
			int exitValue = 0;
			// The exit code is only logged; the state comes from the words in the command's
			// standard output.
			exitValue = cmdRunner.runCommand(command);
			myLogger.trace("Command " + command + " return code is " + exitValue, CLAS, "getStatus()");
			output = cmdRunner.getOutput();

			// "running" is tested before "unused", so output containing both words is reported as
			// "1".
			int sIndex = output.indexOf("running");
			if (sIndex != -1) {
				return "1";
			}
			sIndex = output.indexOf("unused");
			if (sIndex != -1) {
				return "4";
			} else {
				// unknown return given
				String error = cmdRunner.getError();
				// Any output with neither word counts as unknown; the error stream is logged only
				// here, not in getStatusServer.
				myLogger.trace("Get status for command " + command + " for apache server returned " + error, CLAS, "getstatus");
				return "9";
			}

		} else {
			// If the directory is not "server" then it is an application directory.
			// Check to see if apache server is running
			String sStatus;
			// Both helpers can throw BBPException, and either failure is reported as status "9"
			// instead of being passed to the caller.
			try {
				sStatus = getStatusServer();
			} catch (final BBPException ex0) {
				return "9";
			}
			// A stopped ("4") or unknown ("9") server state is returned as the application's
			// state, so a running server is needed before the .htaccess marker matters.
			if (!sStatus.equals("1")) {
				myLogger.trace("Apache server is stopped or not installed. Application in " + applicationDirectory + " shows server status", CLAS, "getStatus");
				return sStatus;
			} else {
				try {
					return this.getStatusApp();
				} catch (final BBPException ex1) {
					return "9";
				}
			}
		}
	}
    /**
     * Get the status of the apache server
     * @return 1, 4 or 9 depending on the server state
     */
    private String getStatusServer() throws IOException, InterruptedException,BBPException {
        // Same output mapping as the server branch of getStatus, but with no IBM i check and no
        // logging of the error stream; start and getStatus use it for application managers.
        String command;
        String output;
        command = apacheScript + " status";
    	if (isExtServer) {
			// It is external server and is not installed so return not installed
			if(!extInstalled) {
		    	myLogger.warning("Public apache server is not installed",CLAS,"getStatusServer()");
				return "9";
			}
    	}
		int exitValue = 0;
		exitValue = cmdRunner.runCommand(command);
		myLogger.trace("Command " + command + " return code is " + exitValue, CLAS, "getStatusServer()");
		output = cmdRunner.getOutput();

		int sIndex = output.indexOf("running");
		if (sIndex != -1) {
			return "1";
		}
		sIndex = output.indexOf("unused");
		if (sIndex != -1) {
			return "4";
		} else {
			// unknown return given
			return "9";
			}
        }

    /**
     * Get the status for the current application
     * @return one of 1, 4 or 9
     */
    public String getStatusApp() throws IOException, InterruptedException,BBPException {
    	// The state comes only from the .htaccess file: no file or an application's own file gives
    	// "1", the marker file gives "4", and a read failure gives "9".
    	if (OSUtils.isIBMi()) {
    		return "9";
    	}
		// A missing .htaccess leaves status at "1", because applications without one are treated
		// as running.
		File htaccessFile = new File(applicationDirectory + "/" + ".htaccess");
		myLogger.trace("getStatusApp for " + applicationDirectory, CLAS, "getStatusApp");
		String status = "1";
		if (htaccessFile.exists()) {
			// Only do the following for applications with php files. Not needed for other applications
			String configName = applicationDirectory + "/" + ".htaccess";
			myLogger.trace("Path to htaccess file exists as " + configName, CLAS, "getStatusApp");
			String []endTag = {"#"};
			ConfigTextFile configBbp;
			try {
				configBbp = new ConfigTextFile(configName, false, 10, endTag);
				// isBBPhtaccess reads through the file looking for the marker comment line.
				if (isBBPhtaccess(configBbp)) {
					// Then this application is stopped
					myLogger.info("Application in " + applicationDirectory + " is stopped", CLAS, "getStatusApp");
					status = "4";
				}
			} catch (ConfigFileException e) {
				myLogger.severe("Error handling htaccess file for application in " + applicationDirectory, CLAS, "getstatusApp");
				// A failure to read the file is logged and reported as "9" rather than thrown.
				status = "9";
			}
		}
		return status;
    }

	/* (non-Javadoc)
	 * @see com.ibm.bbp.http.server.HttpServerManager#restart()
	 */
    @Override
    public void restart() throws IOException, InterruptedException,BBPException {
    	// Server mode runs "restart server" and then waits up to about 30 seconds for status "1";
    	// application mode hands off to restartApp.
    	if (OSUtils.isIBMi()) {
    		throw new BBPException(new BBPMessage("BBP28004",null, "incorrect method call on Ibmi"));
    	}
		String command;
		if (applicationDirectory.equalsIgnoreCase("server")) {
			myLogger.trace("Restart apache server " + apacheScript, CLAS, "restart");
			// When the external server is not cached as installed, the method returns below
			// without running this command and without throwing.
			command = apacheScript + " restart " + "server";
	       	if (isExtServer) {
				if(!extInstalled) {
			    	myLogger.severe("Public apache server is not installed",CLAS,"restart()");
					return;
				}
	        }
	    	int exitValue = 0;
	    	exitValue = cmdRunner.runCommand(command);
	    	myLogger.trace("Command " + command + " return code is " + exitValue, CLAS, "restart()");
	    	// checkStatus goes back through getStatus, so polling repeats the full status command
	    	// on each attempt.
	    	if (!checkStatus("1")) {
	    		throw new BBPException(new BBPMessage("BBP28004", null, apacheScript));
	    	}
		} else {
			this.restartApp();
		}
    }

    /* (non-Javadoc)
	 * @see com.ibm.bbp.http.server.HttpServerManager#restartApp()
	 */
	public void restartApp()  throws IOException, InterruptedException,BBPException {
    	// For applications, restart is the same as start: the saved .htaccess is restored and the
    	// server is started if needed.
    	if (OSUtils.isIBMi()) {
    		throw new BBPException(new BBPMessage("BBP28004",null, "incorrect method call on Ibmi"));
    	}
		myLogger.info("Restart application with PHP files in directory  " + applicationDirectory, CLAS, "restartApp");

		// Start also restarts the server, if not already started
		this.start();
	}

	/* (non-Javadoc)
	 * @see com.ibm.bbp.http.server.HttpServerManager#start()
	 */
	@Override
	public void start() throws IOException, InterruptedException,BBPException {
		// Server mode starts the instance and waits for "1". Application mode restores the
		// application's files, confirms the application reads as "1", and then makes sure the
		// server runs, throwing BBP28030 or BBP28025 when either step fails.
		String command;

		if (OSUtils.isIBMi()) {
    		throw new BBPException(new BBPMessage("BBP28005",null, "incorrect method call on Ibmi"));
    	}
		if (applicationDirectory.equalsIgnoreCase("server")) {
			int exitValue = 0;
	    	myLogger.info("Starting  apache instance with " +apacheScript, CLAS, "start()");
	    	if (isExtServer) {
				if(!extInstalled) {
			    	myLogger.severe("Public apache server is not installed",CLAS,"start()");
					return;
				}
	        }
			// The literal "server" argument goes to the init script on start and restart, but not
			// on stop or status.
			command = apacheScript + " start " + "server";
			exitValue = cmdRunner.runCommand(command);
			myLogger.trace("Command " + command + " return code is " + exitValue, CLAS, "start()");
			String error = cmdRunner.getError();
			myLogger.trace("Command error is " + error, CLAS, "start()");
			// Up to 30 one-second polls; the error stream captured after the start command is
			// logged only if the running state never appears.
			if (!checkStatus("1")) {
				myLogger.severe("Error from command " + command + " is " + error, CLAS, "start()");
				throw new BBPException(new BBPMessage("BBP28005", null, apacheScript));
			}
		} else {
			// startApp must run before getStatusApp, because the marker .htaccess would otherwise
			// still make the application read as "4".
			myLogger.info("Starting/restarting the PHP component in directory " + applicationDirectory);

			startApp();
			// check status for the apache application
			String statusApp;
			statusApp = getStatusApp();
			// Any status other than "1" (still marked "4", or "9" after a read failure) ends with
			// BBP28025 and the server is not started.
			if (statusApp.equals("1")) {
				// Make sure the server is installed, then start it
				if (isExtServer) {
					// This queries the installed state again instead of using the cached flag, and
					// because construction is over it also posts the install warning when the
					// server is missing.
					if(!checkExtServerInstalled()) {
				    	myLogger.severe("Public apache server is not installed",CLAS,"start()");
						return;
					}
				}
				// Start the server first before checking status
				startServer();

				// check status for the apache server. if it is not running, then report an error
				String statusServer = getStatusServer();
				// startServer already polls for "1" and throws on timeout, so this second check
				// catches a server that stops again right afterwards.
				if (!statusServer.equals("1")) {
					// Server is not running
					myLogger.info("Apache server for application " + applicationDirectory + " will not start: Status  "+ statusServer, CLAS, "start()");
					throw new BBPException(new BBPMessage("BBP28030", null, applicationDirectory));
			}
		} else {
				throw new BBPException(new BBPMessage("BBP28025", null, applicationDirectory));
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.bbp.http.server.HttpServerManager#startApp()
	 */
	public void startApp() throws IOException, InterruptedException,BBPException {

		// Reverses stopApp for one application. It removes the marker .htaccess and copies the
		// saved "<dirName>htaccess" back into place, then deletes the saved copy. Excluded
		// directories are skipped, and nothing is restored unless a .htaccess exists when the
		// method runs.
		if (OSUtils.isIBMi()) {
    		throw new BBPException(new BBPMessage("BBP28005",null, "incorrect method call on Ibmi"));
    	}
		File headerTagFile;
		File htaccessFile;

		// Only the last path element is used, both for the exclusion test and for naming the saved
		// copy.
		File appDir = new File(applicationDirectory);
		String dirName = appDir.getName();
		// Just start the apache component for applications folder
		// Only do the following for applications with php files
		if (processDirectory(dirName)) {
			htaccessFile = new File(applicationDirectory + "/" + ".htaccess");
			// Example: applicationDirectory "/srv/www/wiki" gives the saved copy
			// "/srv/www/wiki/wikihtaccess".
			String configName = applicationDirectory + "/" + dirName + "htaccess";
			headerTagFile = new File(configName);
			myLogger.trace("Htaccess is " + headerTagFile, CLAS, "startApp");
			if (htaccessFile.exists()) {
				myLogger.trace("There is an htaccess file", CLAS, "startApp");
				configName = applicationDirectory + "/" + ".htaccess";
				myLogger.trace("Path to htaccess file exists as " + configName, CLAS, "startApp");
				String []endTag = {"#"};
				ConfigTextFile configBbp;
				try {
					configBbp = new ConfigTextFile(configName, false, 10, endTag);
					// The marker is deleted only when it is recognised; an application's own
					// .htaccess is left in place unless a saved copy exists below.
					if (isBBPhtaccess(configBbp)) {
						// Then delete it
						htaccessFile.delete();
						// File.delete reports failure only through its return value, so existence
						// is checked again to log a failed delete.
						if (htaccessFile.exists()) {
							myLogger.warning("Attempt to delete the BBP htaccess file failed", CLAS, "startApp");
						}
					}
					if (headerTagFile.exists()) {
						// Clears whatever .htaccess is left before the saved copy is copied back
						// over it.
						htaccessFile.delete();
						myLogger.trace("Copy the application htaccess file back to original location", CLAS, "startApp");
						// The copy runs as a shell cp command; its return code is only logged, and
						// the saved copy is deleted whatever the outcome.
						String command = "cp " + headerTagFile + "  " + applicationDirectory + "/" + ".htaccess";
						int cmdRc = cmdRunner.runCommand(command);
						myLogger.trace("Run copy command " + command + " return code is " + cmdRc, CLAS, "startApp");
						headerTagFile.delete();
					} else {
						myLogger.trace("Application " + dirName + " does not have an htaccess file ", CLAS, "startApp");
					}
				} catch (ConfigFileException e) {
					BBPMessage bbpMsg = new BBPMessage("BBP28025", null, applicationDirectory);
					myLogger.severe("Error handling htaccess file for application" + dirName, CLAS, "startApp");
					throw new BBPException(bbpMsg, e);
				}
		}
		} else {
			myLogger.trace(dirName + " is not an application with a PHP component ", CLAS, "startApp");
		}
	}
	/**
	 * Start the apache server and fail if it does not reach the running state
	 */
	private void startServer() throws IOException, InterruptedException, BBPException {

		// Used by start for application managers. When the cached flag says the external server is
		// missing, it returns without starting anything or throwing.
		if (OSUtils.isIBMi()) {
			throw new BBPException(new BBPMessage("BBP28005", null, "incorrect method call on Ibmi"));
		}
		if (isExtServer) {
			if(!extInstalled) {
				myLogger.severe("Public apache server is not installed",CLAS,"startServer()");
				return;
			}
		}

		String command = apacheScript + " start " + "server";
		int exitValue = cmdRunner.runCommand(command);
		myLogger.trace("Command " + command + " return code is " + exitValue, CLAS, "startServer()");
		// checkStatus polls getStatus, which for an application manager combines server and
		// application state, so this also needs the application restored to the running state.
		if (!checkStatus("1")) {
			//Throw an exception
			String error = cmdRunner.getError();
			myLogger.severe("Error from command " + command + " is " + error, CLAS, "startServer");
			throw new BBPException(new BBPMessage("BBP28005", null, apacheScript));
		}
	}


	/* (non-Javadoc)
	 * @see com.ibm.bbp.http.server.HttpServerManager#startServerExt()
	 */
	@Override
	public void startServerExt() throws IOException, InterruptedException,BBPException {
		// Starts the external server unconditionally, with no installed check. It first marks the
		// server as installed on this manager, so later start, stop and status calls here no
		// longer stop at the not-installed check.
		if (OSUtils.isIBMi()) {
			throw new BBPException(new BBPMessage("BBP28005", null, "incorrect method call on Ibmi"));
		}
		// Starting the external apache server
		extInstalled = true;
		// Fails with BBP28005 unless the state reaches "1" within about 30 seconds.
		String command = apacheScript + " start " + "server";
		myLogger.trace("Start external apache server", CLAS, "startServerExt");
		int exitValue = cmdRunner.runCommand(command);
		myLogger.trace("Command " + command + " return code is " + exitValue, CLAS, "startServerExt()");
		if (!checkStatus("1")) {
			//Throw an exception
			String error = cmdRunner.getError();
			myLogger.severe("Error from command " + command + " is " + error, CLAS, "startServerExt");
			throw new BBPException(new BBPMessage("BBP28005", null, apacheScript));
		}
	}


	/* (non-Javadoc)
	 * @see com.ibm.bbp.http.server.HttpServerManager#stop()
	 */
	@Override
	public void stop() throws IOException, InterruptedException,BBPException {
		// Server mode stops the instance and waits for "4". Application mode puts the marker
		// .htaccess in place and then waits for getStatus to give "4", which also happens when the
		// whole server is down.
		String command;

		if (OSUtils.isIBMi()) {
			throw new BBPException(new BBPMessage("BBP28006", null, "incorrect method call on Ibmi"));
		}
		// The not-installed case below returns quietly, but an IBM i call throws BBP28006.
		if (applicationDirectory.equalsIgnoreCase("server")) {
			myLogger.info("Stop server with " + apacheScript, CLAS, "stop");
	    	if (isExtServer) {
				if(!extInstalled) {
			    	myLogger.severe("Public apache server is not installed",CLAS,"stop()");
					return;
				}
	        }
			// Unlike start and restart, stop passes no "server" argument to the script.
			command = apacheScript + " stop";
			int exitValue = cmdRunner.runCommand(command);
			// The exit code is ignored; success is judged only by the status polling that follows.
			myLogger.trace("Command " + command + " return code is " + exitValue, CLAS, "stop()");
			// Wait for the server to report the stopped state
			if (!checkStatus("4")) {
				// Error attempting to stop the server
				String error = cmdRunner.getError();
				myLogger.severe("Error from command " + command + " is " + error, CLAS, "stop()");
				throw new BBPException(new BBPMessage("BBP28006", null, apacheScript));
			}
		} else {
			myLogger.info("Stop application with PHP files in " + applicationDirectory, CLAS, "stop()");
			// The stop page files might have been deleted from the document root,
			// so copy them back before doing anything else
			copyStopFiles();
			// copyStopFiles runs first so the error page, image and stylesheet files are present
			// in the document root before the application is switched to its stopped state.
			stopApp();
			// A timeout gives BBP28026 with the application directory, not the script, as the
			// message parameter.
			if (!checkStatus("4")) {
				BBPMessage bbpMsg = new BBPMessage("BBP28026", null, applicationDirectory);
				throw new BBPException(bbpMsg);
			}
				}
	}


	/**
     * Stop the current application--not the whole server
     */
    private void stopApp() throws IOException,InterruptedException,BBPException {
    	// Stopping is idempotent: a .htaccess already carrying the marker ends the method early.
    	// Otherwise an existing .htaccess is saved as "<dirName>htaccess" and removed, and the
    	// marker file is copied in as the new .htaccess.
    	if (OSUtils.isIBMi()) {
    		throw new BBPException(new BBPMessage("BBP28006",null, "incorrect method call on Ibmi"));
    	}

        	File appDir = new File(applicationDirectory);
			// The saved copy's name depends on the last path element, so startApp must compute the
			// same name to find it.
			String dirName = appDir.getName();

			//Only do the following for apps with php files
			if (processDirectory(dirName)) {
        		// See if there is an htaccess file in this directory. If so, save it, then put
        		// the BBP htaccess file in its place

				String configName = applicationDirectory + "/" + ".htaccess";
				// This File object is the application's .htaccess itself, despite the variable's
				// name.
				File headerTagFile = new File(configName);
				if (headerTagFile.exists()) {
					myLogger.trace("Htaccess file found in " + configName, CLAS, "stopApp()");
					String []endTag = {"#"};
					ConfigTextFile configBbp;
					try {
						configBbp = new ConfigTextFile(configName, false, 10, endTag);
						// Returns before the marker copy below, so a stopped application's saved
						// copy is never overwritten by the marker file.
						if (isBBPhtaccess(configBbp)) {
							// Then don't do anything except report that this application is already stopped
							myLogger.info("Application is already stopped", CLAS, "stopApp()");
							return;
						} else {
							//Put the file into a linux file. This format makes restart easier
							myLogger.trace("Application has an htaccess file so save it", CLAS, "stopApp()");
							// Example: "/srv/www/wiki" saves to "/srv/www/wiki/wikihtaccess", the
							// same path that startApp restores from.
							File linuxFile = new File (applicationDirectory + "/" + dirName + "htaccess");

							// Just in case htacces file was not properly deleted
							if (linuxFile.exists()) {
								// A saved copy left by an earlier run is deleted so the cp below
								// starts from the current .htaccess.
								linuxFile.delete();
							}
							String command = "cp " + headerTagFile + "  " + applicationDirectory + "/" + dirName + "htaccess";
							int cmdRc = cmdRunner.runCommand(command);
							myLogger.trace("Copy file " + command + "return code is " + cmdRc, CLAS, "stopApp()");
							// The original .htaccess is deleted whether or not cp succeeded, and
							// the copy's return code is only logged.
							headerTagFile.delete();
						}
					} catch (ConfigFileException e) {
						BBPMessage bbpMsg = new BBPMessage("BBP28026", null, applicationDirectory);
						myLogger.severe("Error handling htaccess file for application", CLAS, "stopApp()");
						throw new BBPException(bbpMsg, e);
					}
				} else {
					//No htaccess file
					myLogger.trace("Application does not have htaccess file " + headerTagFile, CLAS, "stopApp()");
				}
				// This copy happens both when the application had its own file and when it had
				// none, so after stopping the directory always holds the marker file.
				String command = "cp " + ApacheConstants.BBPhtaccessFileInstall +" "+ configName;
				myLogger.trace("Run copy command "+command, CLAS, "stopApp");
				int cmdRc = cmdRunner.runCommand(command);
				myLogger.trace("Return code from command " + command + " is " + cmdRc, CLAS, "stopApp()");
			}
    }

    /**
     * Poll for the desired apache status, up to 30 times one second apart.
     */
    public boolean checkStatus(String desiredstatus) throws IOException,InterruptedException {
       	// Each attempt calls getStatus, so for an application manager the result reflects both
       	// server and application state.
       	int count = 0;String lastStatus;
       	// The post-increment runs the loop for count 0 through 29, which gives 30 tries; the sleep
       	// also follows the last failed try, so a timeout takes about 30 seconds plus the command
       	// times.
       	while (count++ < 30) {
       		lastStatus = this.getStatus();
			if (lastStatus.equals(desiredstatus)) {
				return true;
			}
       		Thread.sleep(1000);
       	}
       	return false;
    }

    /**
     * Don't process directories used by other services
     */

    private boolean processDirectory(String dirName) {
    	boolean processDir = true;
    	// The comparison ignores case but matches only exact names, so "Print" is skipped while
    	// "printer" is processed.
    	if (     dirName.equalsIgnoreCase("eclipse")
    			|| dirName.equalsIgnoreCase("voip")
    			|| dirName.equalsIgnoreCase("print")
    			|| dirName.equalsIgnoreCase("install"))
    	{
    		// Don't process any admin directory--they are not part of the documnetation set
    		processDir = false;
    		myLogger.config("Ignore directory "+dirName, CLAS, "processDirectory");
    	} else {
    		myLogger.config("Process this application directory "+dirName, CLAS, "processDirectory");
    	}
    	return processDir;
    }

    /**
     * Consumes the reader from its current position. The result is true on the first comment line
     * equal to "#BBPhtaccess" (ignoring case), and false for an empty file or a file without that
     * line.
     */
    private boolean isBBPhtaccess(ConfigTextFile ctfHtaccess) throws ConfigFileException {
    	// A comment line #BBPhtaccess marks the BBP htaccess file used for a stopped application
    	boolean isBbp = false;
    	if (ctfHtaccess.hasNextLine()) {
    		while (ctfHtaccess.hasNextLine()) {
        		ctfHtaccess.nextLine();
    			if (ctfHtaccess.isCurrentLineComment()) {
    				// The whole line must match, so a marker comment with trailing text does not
    				// count.
    				if (ctfHtaccess.readCurrentLine().equalsIgnoreCase("#BBPhtaccess")) {
    					return true;
    				}
    			}
    		}
    		return isBbp;
    	}
    	return isBbp;
    }
    /**
     * Make sure that the files bbp_apperr.php, bbpLoginPageSwoosh.jpg and bbp_apperr_style.css are available
     * so that mulitple stops and restarts will not fail.
     */
    private void copyStopFiles() throws IOException, InterruptedException{
		// Puts back each of three stop-page files that is missing from the active document root.
		// Files already present are left untouched, and cp return codes are only logged, so a
		// failed copy does not stop the stop sequence.
		int cmdRc;
		File bbpJpgFile;
		File bbpPhpFile;
		File bbpCssFile;

  		String zendDir = ApacheConstants.internalDocRoot;
   		// The external document root is chosen only when the script equals the external script
   		// constant exactly; any other script uses the internal root.
   		if (apacheScript.equals(ApacheConstants.externalApacheScript)) {
  			// This is the external apache server, so the directory changes
   			zendDir = ApacheConstants.externalDocRoot;
  		}

		// File(parent, child) joins the directory and file name, so the existence checks look
		// directly in the chosen document root.
		bbpJpgFile = new File (zendDir, "bbpLoginPageSwoosh.jpg");
		bbpPhpFile = new File (zendDir, "bbp_apperr.php");
		bbpCssFile = new File (zendDir, "bbp_apperr_style.css");

		// Each file is checked and copied on its own, so a partly filled document root gets only
		// what it lacks.
		if (!bbpPhpFile.exists()) {
			// If the bbp_apperr.php is missing, then put it in place
			String command = "cp "+ ApacheConstants.BBPappErrPHPInstall + " "
					+ zendDir;
	       	cmdRc = cmdRunner.runCommand(command);
	       	myLogger.trace("Copy bbp_apperr.php from linux directory to Zend doc root "
	       				+ command + "return code is " + cmdRc, CLAS, "copyStopFiles");
		}
		if (!bbpJpgFile.exists()) {
			// If the bbpLoginPageSwoosh.jpg is missing, then put it in place
			String command = "cp "+ ApacheConstants.BBPappErrJpgInstall + " " + zendDir;
			myLogger.trace("copyStopFile "+command, CLAS, "copyStopFiles");
		   	cmdRc = cmdRunner.runCommand(command);
	       	myLogger.trace("Copy file "+ command + "return code is " + cmdRc, CLAS, "copyStopFiles");
		}
		if (!bbpCssFile.exists()) {
				// If the bbp_apperr_style.css is missing, then put it in place
				String command = "cp "+ ApacheConstants.BBPappErrCSSInstall + " " + zendDir;
				myLogger.trace("copyStopFile "+command, CLAS, "copyStopFiles");
			   	cmdRc = cmdRunner.runCommand(command);
		       	myLogger.trace("Copy file "+ command + "return code is " + cmdRc, CLAS, "copyStopFiles");
		}

    }
    /**
     * Queries ApacheInstanceInfo on every call, so the result can differ from the cached
     * extInstalled flag.
     */
    private boolean checkExtServerInstalled() {
		if (! ApacheInstanceInfo.isExternalWebServerInstalled()) {
			// No message while the manager is still being constructed
			if (!mgrInit) {
				// During construction mgrInit is true and this warning is skipped; after
				// construction each not-installed result posts a new warning.
				sendMessage("installExternalServerTitle", "installExternalServerText", "", token);
			}
			return false;
			}
		return true;
	}
    /**
     * Posts a warning to the Administrators group through the message center, signed with the
     * system admin credentials from the security vault. Any credential failure logs BBP45176 and
     * returns without posting, so callers never see an exception from this method.
     */
    private void sendMessage( String titleKey, String textKey, String textParm, String [] tokens) {
		MessageCenterMessage.MSG_CAT category = MessageCenterMessage.MSG_CAT.WARNING;

		myLogger.trace("Send apache message to message center ", CLAS, "sendMessage");
		Password sysPassword;
		String sysUser;
		try {
			// Both values must be non-null, because the BbpUser that posts the message is built
			// from them.
			sysPassword = SystemAdminCreds.getPasswordObject();
			sysUser = SystemAdminCreds.getID();
		} catch (BBPException e) {
			myLogger.severe(new BBPMessage("BBP45176", null), CLAS, "sendMessage", e);
			return;
		}

		if (sysPassword == null) {
			myLogger.severe("System admin password from security vault is null", CLAS, "sendMessage");
			myLogger.severe(new BBPMessage("BBP45176", null), CLAS, "sendMessage");
			return;
		} else if (sysUser == null) {
			myLogger.trace("System admin user from security vault is null", CLAS, "sendMessage");
			myLogger.severe(new BBPMessage("BBP45176", null), CLAS, "sendMessage");
			return;
		}
		MessageCenterPostTask mc = new MessageCenterPostTask();
		BbpUser user = new BbpUser(sysUser, sysPassword, Locale.getDefault());
		mc.setUser(user);
		// The title and text keys are looked up in this resource catalog at display time; tokens
		// fill placeholders only in the optional extra text.
		String catalog = "com.ibm.bbp.http.server.HttpNextStep";
		VisualMessage visMsg = new VisualMessage();
		visMsg.setMsgCategory(category);
		visMsg.setTitle(catalog, titleKey, null);
		visMsg.addText(catalog, textKey, null);
		// textParm must not be null; an empty string means no extra text line is added.
		if (!textParm.equals("")) {
			visMsg.addText(catalog, textParm,tokens);
		}
		visMsg.addGroup("Administrators");
		// A false result from doPost is only logged as a warning.
		boolean postResults = mc.doPost(visMsg);
		if (!postResults) {
			myLogger.warning("Message Center message for DokuWiki failed to post", CLAS, "sendMessage");
		}
	}

	/**
	 * Builds a throwaway whole-server manager only to get apacheId from the script path; that
	 * construction also runs the external-server installed check.
	 */
	public static boolean changeHostName(String _apacheScript, String _oldHostName, String _newHostName) throws BBPException {
		System.out.println("changeHostName entry ");
		ApacheServerManager apacheMgr = new ApacheServerManager(_apacheScript);
		return apacheMgr.changeHostName_private(_oldHostName, _newHostName);
	}
	/**
	 * Returns true if any configuration file was rewritten. It returns false without changes when
	 * the main config file is missing or the external server is not installed. The "Int" instance
	 * also has its RedirectMatch directives and the wiki LDAP config updated.
	 */
	private boolean changeHostName_private(String _oldHostName, String _newHostName) throws BBPException {

		HttpPathResolver   resolver = new HttpPathResolver();
		// The config path depends on apacheId, so the script path must contain
		// "/etc/init.d/apache" for the lookup to get a non-null id.
		String fullPathToConfigFile = resolver.getHttpBBPConfigFile(apacheId);
		File configF = new File(fullPathToConfigFile);

		boolean configChanged = false;

		if (!configF.exists()) {
			myLogger.info("Config file not found: " + fullPathToConfigFile,CLAS,"changeHostName_private");
			return false;
		}


		boolean fileChanged = false;

		myLogger.info("Change host name for apache configuration in "+fullPathToConfigFile+"if installed",CLAS,"changeHostName_private");

		// The installed check comes after the config-file check, so a missing file logs "not
		// found" even for an uninstalled external server.
		if (apacheId.equals("Ext")) {
			boolean extIsInst = ApacheInstanceInfo.isExternalWebServerInstalled();
			if (!extIsInst) {
				myLogger.trace("External apache server is not installed",CLAS,"changeHostName");
				return false;
			}
		}

		// Each helper commits its own editor, so an exception from a later step leaves earlier
		// files already rewritten.
		fileChanged = changeHostName_listenDirectives(fullPathToConfigFile,_oldHostName, _newHostName );
		configChanged = configChanged || fileChanged;

		// For "Int", changeHostName_ldapConfiguration returns true whenever it completes, so this
		// path ends with true unless it throws.
		if (apacheId.equals("Int")) {
			// Change the host name for the redirect match directive
			fileChanged = changeHostName_redirectDirective(fullPathToConfigFile,_oldHostName, _newHostName ) ;
			configChanged = configChanged || fileChanged;
			// Change the host name for ldap authentication
			fileChanged = changeHostName_ldapConfiguration(_oldHostName, _newHostName);
			configChanged = configChanged || fileChanged;
		}

		// This editor opens the main config file again, after the helpers above have committed to
		// it, to read its Include directives.
		HttpConfigEditor configEditor = HttpConfigEditorFactory.createApache(fullPathToConfigFile, null);
		//If this config file has Include directives then also update the Listen directives in the included files.
		configEditor.setDirective("Include");
		ArrayList<String> configValue = configEditor.getDirectiveValue();
		int i = 0;
		fullPathToConfigFile = "";
		// Each Include value is used directly as a file path. Missing files are logged and
		// skipped, and only Listen directives are updated in the included files.
		for (i= 0; i < configValue.size(); i++) {
			fullPathToConfigFile = configValue.get(i);
			configF = new File(fullPathToConfigFile);

			if (!configF.exists()) {
				myLogger.info("Config file not found: " + fullPathToConfigFile,CLAS,"changeHostName_private");
			} else {
		fileChanged = changeHostName_listenDirectives(fullPathToConfigFile,_oldHostName, _newHostName );
		configChanged = configChanged || fileChanged;
			}
		}

		return configChanged;
	}

	/**
	 * Rewrites the host part of each Listen value that contains the old host name and keeps the
	 * port after the first colon. The file is committed once, only when something changed, and a
	 * commit IOException becomes BBP28014.
	 */
	boolean changeHostName_listenDirectives(String fullPathToConfigFile, String _oldHostName, String _newHostName ) throws BBPException {

		boolean fileChanged = false;
		String tmpToken = "";
		String oldHostName = "";

		HttpConfigEditor configEditor = HttpConfigEditorFactory.createApache(fullPathToConfigFile, null);
		configEditor.setDirective("Listen");
		ArrayList<String> configValue = configEditor.getDirectiveValue();
		String port = "";
		for (int j = 0; j < configValue.size(); j++) {
			tmpToken = configValue.get(j);
			//See if the old host name is in the Listen directive
			int case1 = tmpToken.indexOf(_oldHostName);
			// The match is a substring test, so a value that only contains the old name elsewhere
			// is still rewritten.
			if (case1 != -1) {
				//Special case where there is no colon in the value
				String [] tmpLtn = tmpToken.split(":");
				// Example: "oldhost:8080" splits into ["oldhost", "8080"], so "oldhost:8080" is
				// replaced with "newhost:8080"; a plain "oldhost" gives port "", so the pair
				// becomes "oldhost:" and "newhost:".
				if (tmpLtn.length > 1) {
					port = tmpLtn[1];
				} else {
					port = "";
				}
				oldHostName = _oldHostName+":"+port;
				String  newHostName = _newHostName+":"+port;
				// The replacement is built from the old host name plus the port, not from the
				// original value, so any text before the host name in the value is not part of the
				// pair passed to updateDirective.
				configEditor.updateDirective(oldHostName, newHostName);
				fileChanged = true;
				myLogger.info("Listen host name changed from "+ oldHostName +" to " + newHostName, CLAS, "changeHostName_listenDirectives");
			}
		}
		if (fileChanged) {
			try {
				configEditor.commit();
				myLogger.info("Host name changed in configuration file  " + fullPathToConfigFile,CLAS,"changeHostName_private");
			} catch (IOException e) {
				myLogger.severe("An Apache configuration error occurred for apache configuration file " + fullPathToConfigFile, CLAS, "changeHostName_listenDirectives", e);
				throw new BBPException(new BBPMessage("BBP28014", null, e.getMessage()));
			}
		}

		return fileChanged;
	}
	/**
	 * Replaces the old host name everywhere inside each RedirectMatch value that contains it. The
	 * file is committed once, only if a value changed, and a commit IOException becomes BBP28014.
	 */
	boolean changeHostName_redirectDirective(String fullPathToConfigFile, String _oldHostName, String _newHostName ) throws BBPException {

		boolean fileChanged = false;
		String redirectMatch = "RedirectMatch";
		String token = null;

		// The local token shadows the class field of the same name inside this method.
		HttpConfigEditor configEditor = HttpConfigEditorFactory.createApache(fullPathToConfigFile, null);
		configEditor.setDirective(redirectMatch);
		ArrayList<String> configValue = configEditor.getDirectiveValue();

		for (int j = 0; j < configValue.size(); j++) {
			token = configValue.get(j);
			String orig = token;
			int case1 = token.indexOf(_oldHostName);
			if (case1 != -1) {
				token = token.replace(_oldHostName, _newHostName);
				myLogger.trace("Replace old host name " + _oldHostName + " with new host name " + _newHostName,CLAS,"changeHostName");
				myLogger.trace("Replace old " + orig + " with new  " + token,CLAS,"changeHostName_redirectDirective");
				// updateDirective gets the unmodified value so it can find the directive to
				// replace.
				configEditor.updateDirective(orig, token);
				fileChanged = true;
				myLogger.trace("RedirectMatch directive host name updated",CLAS,"changeHostName_redirectDirective");
			}
		}
		if (fileChanged) {
			try {
				configEditor.commit();
				myLogger.trace("Host name changed for RedirectMatch directive in configuration file  " + fullPathToConfigFile,CLAS,"changeHostName_redirectDirective");
			} catch (IOException e) {
				myLogger.severe("An Apache configuration error occurred for configuration file " + fullPathToConfigFile, CLAS, "changeHostName_RedirectDirective", e);
				throw new BBPException(new BBPMessage("BBP28014", null, e.getMessage()));
			}
		}

		return fileChanged;
	}
	/**
	 * Edits the wiki LDAP configuration file and returns true whenever it finishes without an
	 * exception, even when no line matched. Any failure, including a missing file, is wrapped as
	 * BBP28017.
	 */
	boolean changeHostName_ldapConfiguration(String _oldHostName, String _newHostName ) throws BBPException {

		String wikiLDAPConf_new;
		boolean reqReplaced = false;
		try {
			myLogger.config("Changing host name in LDAP config for wiki", CLAS, "changeHostName_ldapConfiguration");
			//Now go through the ldap.conf file and change the host name to the new host name.

			wikiLDAPConf_new = ApacheConstants.wikiLDAPConf;
			ConfigTextFile buffLdapCTF = new ConfigTextFile(wikiLDAPConf_new, true, 10);
			// Only the first line containing the old host name is found and edited.
			if (buffLdapCTF.hasNextMatchedLine(_oldHostName)) {
				buffLdapCTF.nextMatchedLine(_oldHostName);
				buffLdapCTF.replaceInCurrentLine(_oldHostName, _newHostName);
	       		myLogger.info("Wiki ldap hostname changed from" + _oldHostName + " to " + _newHostName);
	       		// reset runs before save, and the file is saved only when a replacement was made.
	       		buffLdapCTF.reset();
	       		reqReplaced = true;
			}
	       	if (reqReplaced) {
   	   			buffLdapCTF.save();
       		}
			myLogger.trace("LDAP configuration host name updated",CLAS,"changeHostName__ldapConfiguration");
			return true;
		} catch (Exception e) {
			// Catching Exception turns all failures, runtime ones included, into BBP28017 with the
			// cause attached.
			BBPMessage bbpMsg = new BBPMessage("BBP28017",null);
			myLogger.severe("Error changing host name for ldap configuration in wiki", CLAS, "changedLdapConfiguration");
			throw new BBPException(bbpMsg, e);
		}
	}

}
