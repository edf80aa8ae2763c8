/*
 * Creates and deletes an Apache HTTP server instance on Linux by copying "Temp" template files and
 * replacing Temp-specific values with ones for this instance id. createInstance creates the doc
 * root, cgi-bin and an empty BBP config file, then rewrites the copied main configuration. It adds
 * a PidFile and a Listen per HTTP pair, plus a rewritten SSL file and Include per HTTPS pair. It
 * then copies and edits a control script, links it as the init script, registers it with insserv
 * and starts the server. deleteInstance reverses these steps, reading the Include list from the
 * instance configuration before that file is removed. The id, path helper, logger and host/port
 * lists are inherited fields shared by all methods.
 */
package com.ibm.bbp.http.server;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.os.OSUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ApacheInstanceCreatorLinux extends ApacheInstanceCreator
{
    public ApacheInstanceCreatorLinux()
    {
        super();
    }

    public ApacheInstanceCreatorLinux(String id)
    {
        super(id);
    }
    
    public ApacheInstanceCreatorLinux(String id, List<HttpHostPortPair> httpHostPortList) throws BBPException
    {
        super(id, httpHostPortList);
    }

  
    /**
     * Every rewrite matches a literal old value taken from the Temp templates, so a template whose
     * text differs from these strings is not updated as intended. The steps run in order and stop
     * at the first BBPException, leaving earlier files and directories in place.
     */
    @Override
    public void createInstance() throws BBPException
    {

        // Do a quick check to see that the apache instance is not already
        // created for this id.
        if (isInstanceCreated())
            throw new BBPException(new BBPMessage("BBP28013", null, "Apache Instance with ID: " + this.id
                    + " exists already."));

        myLogger.config("Creating instance for  " + id, CLAS, "createInstance");

        // Create the doc root
        String path1 = path.getHttpDocRoot(id);
        // The doc root is the only directory given recursive ownership by wwwrun:www; cgi-bin
        // below only gets its permissions set.
        myLogger.config("Creating directory " + path1, CLAS, "createInstance");
        createDirectory(path1);

        changeDirOwner(path1);
        changeDirPermissions(path1);

        // Create the cgi-bin directory
        path1 = path.getHttpCgiBin(id);
        myLogger.config("Creating directory " + path1, CLAS, "createInstance");
        createDirectory(path1);
        changeDirPermissions(path1);

        // Create the BBP configuration file
        path1 = path.getHttpBBPConfigFile(id);
        myLogger.config("Creating file " + path1, CLAS, "createInstance");
        // The main configuration's Include, repointed below from the Temp file to this one, pulls
        // this file in.
        createFile(path1);

        // Copy the configuration file over
        String from = path.getHttpConfigFile("Temp");
        String to = path.getHttpConfigFile(id);
        myLogger.config("Copying file " + from + " to " + to, CLAS, "createInstance");
        // The directive updates that follow edit this copied main configuration through the
        // inherited three-argument updateDirective.
        copyFile(from, to);

        // Update all the Apache directives which contain "Temp" in the
        // configuration file.

        // Update DocumentRoot
        String oldValue = "\"" + path.getHttpDocRoot("Temp") + "\"";
        // Doc root values are compared inside double quotes, so a Temp doc root of /a/htdocsTemp
        // is matched as "/a/htdocsTemp" including the quotes.
        String newValue = "\"" + path.getHttpDocRoot(id) + "\"";
        String directive = "DocumentRoot";
        myLogger.config("Updating directive " + directive + " from " + oldValue + " to " + newValue, CLAS,
                "createInstance");
        updateDirective(directive, oldValue, newValue);

        // Update <Directory />
        oldValue = "\"" + path.getHttpDocRoot("Temp") + "\">";
        newValue = "\"" + path.getHttpDocRoot(id) + "\">";
        directive = "<Directory";
        myLogger.config("Updating directive " + directive + " from " + oldValue + " to " + newValue, CLAS,
                "createInstance");
        updateDirective(directive, oldValue, newValue);

        // Update ErrorLog
        oldValue = path.getHttpLogFile("Temp").replaceFirst(ApacheConstants.rootDir, "");
        // Log paths have the root directory prefix stripped so they match the template's relative
        // form. replaceFirst treats ApacheConstants.rootDir as a regular expression and removes
        // only its first match.
        newValue = path.getHttpLogFile(id).replaceFirst(ApacheConstants.rootDir, "");
        directive = "ErrorLog";
        myLogger.config("Updating directive " + directive + " from " + oldValue + " to " + newValue, CLAS,
                "createInstance");
        updateDirective(directive, oldValue, newValue);

        // Update CustomLog
        oldValue = path.getHttpAccessFile("Temp").replaceFirst(ApacheConstants.rootDir, "") + " common";
        // The " common" log format name is part of the matched text, so the CustomLog line must
        // use exactly that format in the template.
        newValue = path.getHttpAccessFile(id).replaceFirst(ApacheConstants.rootDir, "") + " common";
        directive = "CustomLog";
        myLogger.config("Updating directive " + directive + " from " + oldValue + " to " + newValue, CLAS,
                "createInstance");
        updateDirective(directive, oldValue, newValue);

        // Update ScriptAlias /cgi-bin/
        oldValue = "\"" + path.getHttpCgiBin("Temp") + "/\"";
        // The ScriptAlias target carries a trailing slash inside the quotes, while the cgi-bin
        // Directory block below does not.
        newValue = "\"" + path.getHttpCgiBin(id) + "/\"";
        directive = "ScriptAlias /cgi-bin/";
        myLogger.config("Updating directive " + directive + " from " + oldValue + " to " + newValue, CLAS,
                "createInstance");
        updateDirective(directive, oldValue, newValue);

        // Update <Directory for the CGI-BIN directory
        oldValue = "\"" + path.getHttpCgiBin("Temp") + "\">";
        newValue = "\"" + path.getHttpCgiBin(id) + "\">";
        directive = "<Directory";
        myLogger.config("Updating directive " + directive + " from " + oldValue + " to " + newValue, CLAS,
                "createInstance");
        updateDirective(directive, oldValue, newValue);

        // Update Include .../<instancename>
        oldValue = path.getHttpBBPConfigFile("Temp");
        // The Include is repointed at this instance's BBP config file created above, not at a
        // per-pair SSL file.
        newValue = path.getHttpBBPConfigFile(id);
        directive = "Include";
        myLogger.config("Updating directive " + directive + " from " + oldValue + " to " + newValue, CLAS,
                "createInstance");
        updateDirective(directive, oldValue, newValue);

        // Add a PidFile directive
        String path3 = path.getHttpPidFile(id).replaceFirst(ApacheConstants.rootDir, "");
        // The PID file path is written with the root directory prefix removed, the same way as the
        // log paths.
        String directive1 = "PidFile";
        myLogger.config("Adding directive " + directive1 + " with value " + path3, CLAS, "createInstance");
        addBBPDirective(directive1, path3);

        // Add one Listen for each hostname/port pair and one SSL for each https
        // hostname/port pair
        if ((httpHostPortList != null) && !(httpHostPortList.isEmpty()))
        {
            // Each HTTP pair's Listen value is added as returned, with no null check on this
            // platform.
            for (int i = 0; i < httpHostPortList.size(); i++)
            {

                String key = httpHostPortList.get(i).getListenValue();
                String value = "Listen";
                myLogger.config("Adding directive " + value + " with value " + key, CLAS, "createInstance");
                addBBPDirective(value, key);
            }

            // Now take care of the https hostname/port pairs
            for (int i = 0; i < httpsHostPortList.size(); i++)
            {
                HttpHostPortPair l = httpsHostPortList.get(i);
                String source = path.getHttpSSLConfigFile("Temp");
                // The SSL file is named by passing a derived id to the path helper; id "web1" and
                // index 0 give getHttpSSLConfigFile("web1-0"), so each HTTPS pair has its own
                // file.
                String destination = path.getHttpSSLConfigFile(id + "-" + java.lang.Integer.toString(i));
                myLogger.config("Copying file " + source + " to " + destination, CLAS, "createInstance");
                copyFile(source, destination);

                // Now we need to make a few changes to the new SSL configuration file:
                // Change the default Listen (443) with our hostname:port
                String key = destination;
                String value = "Include";
                myLogger.config("Adding directive " + value + " with value " + key, CLAS, "createInstance");
                // The Include names the full path of the new SSL file, so the main configuration
                // loads it at startup.
                addBBPDirective(value, key);

                value = "Listen";
                // The SSL template's Listen is expected to read exactly "443"; it becomes the
                // pair's Listen value.
                oldValue = "443";
                newValue = l.getListenValue();
                myLogger.config("Updating SSL directive " + value + " with value " + oldValue + " to " + newValue,
                        CLAS, "createInstance");
                // The four-argument updateDirective edits the SSL copy named by destination, not
                // the main configuration.
                updateDirective(destination, value, oldValue, newValue);

                value = "<VirtualHost";
                oldValue = "_default_:443>";
                newValue = "_default_:" + l.getPort() + ">";
                myLogger.config("Updating directive " + value + " with value " + oldValue + " to " + newValue, CLAS,
                        "createInstance");
                updateDirective(destination, value, oldValue, newValue);

                value = "DocumentRoot";
                oldValue = "\"" + path.getHttpDocRoot("Temp") + "\"";
                newValue = "\"" + path.getHttpDocRoot(id) + "\"";
                myLogger.config("Updating directive " + value + " with value " + oldValue + " to " + newValue, CLAS,
                        "createInstance");
                updateDirective(destination, value, oldValue, newValue);

                value = "ErrorLog";
                oldValue = path.getHttpLogFile("Temp");
                // Unlike the main configuration, the SSL file's ErrorLog and TransferLog are
                // matched with full paths, with no root directory stripped.
                newValue = path.getHttpLogFile(id);
                myLogger.config("Updating directive " + value + " with value " + oldValue + " to " + newValue, CLAS,
                        "createInstance");
                updateDirective(destination, value, oldValue, newValue);

                value = "TransferLog";
                oldValue = path.getHttpAccessFile("Temp");
                newValue = path.getHttpAccessFile(id);
                myLogger.config("Updating directive " + value + " with value " + oldValue + " to " + newValue, CLAS,
                        "createInstance");
                updateDirective(destination, value, oldValue, newValue);

                // Point the certificate at the configured certificate file
                value = "SSLCertificateFile";
                oldValue = "/etc/apache2/ssl.crt/server-dsa.crt";
                // Every SSL file points at the same certificate path, built by resolving the
                // config data directory variable through OSUtils.
                newValue = OSUtils.resolve("$(IBMB_CONFIG_DATA_DIR)/PKCS8.cert");
                myLogger.config("Updating directive " + value + " with value " + oldValue + " to " + newValue, CLAS,
                        "createInstance");
                updateDirective(destination, value, oldValue, newValue);

                value = "<Directory";
                oldValue = "\"" + path.getHttpCgiBin("Temp") + "\">"; 
                newValue = "\"" + path.getHttpCgiBin(id) + "\">";
                myLogger.config("Updating directive " + value + " with value " + oldValue + " to " + newValue, CLAS,
                        "createInstance");
                updateDirective(destination, value, oldValue, newValue);

                value = "CustomLog";
                oldValue = "/var/log/apache2/ssl_request_logTemp ssl_combined"; 
                // For id "web1" the request log becomes "/var/log/apache2/ssl_request_logweb1
                // ssl_combined", the id appended directly to the file name.
                newValue = "/var/log/apache2/ssl_request_log" + id + " ssl_combined";
                myLogger.config("Updating directive " + value + " with value " + oldValue + " to " + newValue, CLAS,
                        "createInstance");
                updateDirective(destination, value, oldValue, newValue);
            }

            // Include the LoadModule directives if the WebSphere plugin
            // module exists
            String soPath = "/opt/ibm/WebSphere/Plugins/bin/64bits/mod_was_ap22_http.so";
            // Both plugin directives are added only when the module file exists; wasPluginConfig
            // is passed as is, even when null.
            if (doesFileExist(soPath))
            {
                String value = "LoadModule was_ap22_module";
                myLogger.config("Adding directive " + value + " with value " + soPath, CLAS,
                        "createInstance");
                addBBPDirective(value, soPath);
                String key = this.wasPluginConfig;
                value = "WebSpherePluginConfig";
                myLogger.config("Adding directive " + value + " with value " + key, CLAS, "createInstance");
                addBBPDirective(value, key);

            }

            // Now we can copy the control script for this instance
            String source = path.getHttpScript("Temp");
            // The control script is copied from the Temp script, and the four line replacements
            // below each reopen and commit it in turn.
            String destination = path.getHttpScript(id);
            myLogger.config("Copying file " + source + " to " + destination, CLAS, "createInstance");
            copyFile(source, destination);
            // Need to make the appropriate changes to the copied script

            // Change # Provides: IntranetServer entry to
            // HttpServer<servername>
            String oldLine = "# Provides:\t\t\tIntranetServer";
            // Replacement lines must match the template byte for byte, including the tab
            // characters, or the line stays unchanged.
            String newLine = "# Provides:\t\t\tHttpServer" + id;
            myLogger.config("Modfying line " + oldLine + " with line " + newLine, CLAS, "createInstance");
            updateApacheCtlScript(oldLine, newLine);

            // Change # Short-Description: Intranet Server (Apache)
            // to
            // Apache Server for <servername>
            oldLine = "# Short-Description:\tIntranet Server (Apache)";
            // The replacement Short-Description line uses two tabs, while the matched template
            // line uses one.
            newLine = "# Short-Description:\t\tApache Server for " + id;
            myLogger.config("Modfying line " + oldLine + " with line " + newLine, CLAS, "createInstance");
            updateApacheCtlScript(oldLine, newLine);

            // Change pidfile=<Temp run dir> entry to
            // correspond to this instance
            oldLine = "pidfile=" + path.getHttpPidFile("Temp");
            // The script's pidfile and conffile variables are pointed at this instance, so the
            // script controls this instance and not Temp.
            newLine = "pidfile=" + path.getHttpPidFile(id);
            myLogger.config("Modfying line " + oldLine + " with line " + newLine, CLAS, "createInstance");
            updateApacheCtlScript(oldLine, newLine);

            // Change conffile=<Temp configuration file entry to
            // correspond to this instance
            oldLine = "conffile=" + path.getHttpConfigFile("Temp");
            newLine = "conffile=" + path.getHttpConfigFile(id);
            myLogger.config("Modfying line " + oldLine + " with line " + newLine, CLAS, "createInstance");
            updateApacheCtlScript(oldLine, newLine);

            // Link the script as the init script
            String cmd = "ln -s " + path.getHttpScript(id) + " " + path.getHttpInitScript(id);
            // The init script is a symbolic link to the copied control script. Its existence is
            // what isInstanceCreated checks, so an instance counts as created only after this
            // step.
            myLogger.config("Running command " + cmd, CLAS, "createInstance");
            executeScript(cmd);

            // Register the init script with insserv
            cmd = "insserv " + path.getHttpInitScript(id);
            // insserv registers the linked init script with the boot system.
            myLogger.config("Inserting service " + path.getHttpInitScript(id), CLAS, "createInstance");
            executeScript(cmd);

            // Try to start the server
            HttpServerManager srvr = HttpServerManagerFactory.createApache(path.getHttpInitScript(id));
            // A start failure is reported as BBP28013 after all files and the init script are in
            // place.
            try
            {
                myLogger.info("Starting  apache server " + id, CLAS, "createInstance");
                srvr.start();
            }
            catch (Exception e)
            {
                throw new BBPException(new BBPMessage("BBP28013", null, e.getMessage()));
            }
        } // End if (httpHostPortList != null)
        else
            throw new BBPException(new BBPMessage("BBP28013", null, "At least one Hostname/Port pair must be set."));

    }

      /**
       * Fails with BBP28013 when the init script link is absent. Otherwise it stops the server and
       * removes files in an order that still allows the configuration to be read.
       */
      @Override
      public void deleteInstance() throws BBPException 
      {
         if (!isInstanceCreated()) {
            throw new BBPException(new BBPMessage("BBP28013", null, 
                                  "Apache Instance with ID: "+this.id+" does not exist."));
         }
     // The server manager is built on the init script path, the same one used to start the
     // instance.
     HttpServerManager srvr = HttpServerManagerFactory.createApache(path.getHttpInitScript(id));
     // Cleanup: stop the server, remove any files named in "Include"
     // directives (these are the ssl files for example), then remove the
     // configuration files, init script, logs, cgi-bin and doc root.

     // Stop the server if it is running
     try {
        // The server is stopped only when getStatus returns "1"; any other status skips the stop.
        // Any exception from the status check or the stop aborts the deletion before files are
        // touched.
        if (srvr.getStatus().equals("1"))
           srvr.stop();
        } catch (Exception e) {
           throw new BBPException(new BBPMessage("BBP28013", null, e.getMessage()));
        } 

        myLogger.config("Deleting instance for  " + id, CLAS, "deleteInstance");

        // Remove anything in an Include directive
        ArrayList strings = getDirectiveValue("Include"); 
        // Every Include value is deleted as a file, which removes the per-pair SSL files and the
        // BBP config file. This must happen before the main configuration file is removed, because
        // the values are read from it.
        for (int i=0; i < strings.size(); i++) {
           deleteFile((String) strings.get(i)); 
        }

        // Remove appropriate ApacheInstanceCreator configuration file
        String path1 = path.getHttpBBPConfigFile(id); 
        // Each removal below checks for the file first, so files missing from a partial creation
        // are skipped rather than failing.
        if (doesFileExist(path1)) 
            deleteFile(path1); 

        // Now remove the configuration file for this instance
        path1 = path.getHttpConfigFile(id); 
        if (doesFileExist(path1)) 
            deleteFile(path1); 

        // Remove the init script
        path1 = path.getHttpInitScript(id); 
        if (doesFileExist(path1)) {
            // The boot registration is removed through chkconfig before the init script link
            // itself is deleted.
            String cmd = "chkconfig -d apache"+id;
            executeScript(cmd);
            deleteFile(path1); 
        }


        // Remove the init script file
        path1 = path.getHttpScript(id); 
        if (doesFileExist(path1)) 
            deleteFile(path1); 

        // Remove the access log file
        path1 = path.getHttpAccessFile(id); 
        if (doesFileExist(path1)) 
            deleteFile(path1); 

        // Remove the error log file
        path1 = path.getHttpLogFile(id); 
        if (doesFileExist(path1)) 
            deleteFile(path1); 

        // Remove the SSLRequest log file, if exists
        path1 = path.getHTTPSslRequestLog(id); 
        if (doesFileExist(path1)) 
            deleteFile(path1); 
        
        // Remove the cgi-bin directory
        path1 = path.getHttpCgiBin(id); 
        // Directories are removed with deleteDir, unlike the single files above.
        if (doesFileExist(path1)) 
            deleteDir(path1); 

        // Remove the doc root directory
        path1 = path.getHttpDocRoot(id); 
        if (doesFileExist(path1)) 
            deleteDir(path1); 
     }

    @Override
    public void setID(String id)
    {
        // The id is stored with no length check or warning on this platform.
        this.id = id;
    }

    @Override
    public boolean isInstanceCreated()
    {
        // The init script link for this id is the only marker checked, and createInstance creates
        // it near its end.
        File fileCheck = new File(path.getHttpInitScript(id));
        return fileCheck.exists();
    }


    @Override
    public String getInitScript()
    {
        // Returns the init script path, which is also what HttpServerManagerFactory is given to
        // control the server.
        return path.getHttpInitScript(id);
    }


    @Override
    public String getPIDFile()
    {
        // The PID file path is the full path, unlike the stripped value written into the PidFile
        // directive.
        return path.getHttpPidFile(id);
    }
    


    private void changeDirOwner(String path1) throws BBPException
    {
        // Recursively hands the tree to user wwwrun and group www through the inherited
        // executeScript.
        String cmd = "chown -R wwwrun:www " + path1;
        executeScript(cmd);
    }

    private void changeDirPermissions(String path1) throws BBPException
    {
        // Recursively sets mode 755: owner read/write/execute, group and others read/execute.
        String cmd = "chmod -R 755 " + path1;
        executeScript(cmd);
    }

    private void updateApacheCtlScript(String line, String new_line) throws BBPException
    {
        // Opens this instance's control script through the Apache config editor, which is used
        // here only for whole-line replacement.
        HttpConfigEditor config = HttpConfigEditorFactory.createApache(path.getHttpScript(id), "");
        config.replaceLine(line, new_line);
        try
        {
            // Each call commits on its own, so successive calls see the earlier replacements. An
            // IOException is reported as BBP28013.
            config.commit();
        }
        catch (IOException ex)
        {
            throw new BBPException(new BBPMessage("BBP28013", null, ex.getMessage()));
        }
    }

}
