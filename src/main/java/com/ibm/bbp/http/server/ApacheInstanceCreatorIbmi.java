/*
 * Creates and deletes an Apache HTTP server instance on IBM i by copying template configuration
 * files and rewriting their directives for one instance id. createInstance copies the main
 * template, strips its Listen and Include directives, repoints DocumentRoot and the root Directory
 * block, and adds a Listen per HTTP pair. For each HTTPS pair it also adds an Include of a
 * per-pair SSL file rewritten from the SSL template. It then adds the WebSphere plugin directives
 * when that module exists and starts the server. The inherited fields id, path, myLogger and the
 * host/port lists are shared by every method, and an ApacheServerManagerIbmi built from the same
 * id performs the system-side steps.
 */
package com.ibm.bbp.http.server;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The presence of the instance's main configuration file marks an instance as created, so
 * createInstance and deleteInstance both gate on that file.
 */
public class ApacheInstanceCreatorIbmi extends ApacheInstanceCreator
{

    public ApacheInstanceCreatorIbmi()
    {
        super();
    }

    public ApacheInstanceCreatorIbmi(String id)
    {
        super(id);
    }

    public ApacheInstanceCreatorIbmi(String id, List<HttpHostPortPair> list) throws BBPException
    {
        super(id, list);
    }

    /**
     * Runs strictly in order: it refuses an existing id, builds the main configuration, then the
     * SSL files, then registration and start. An exception part way through leaves the files
     * already written, and because the main config file then exists, a retry with the same id is
     * rejected until deleteInstance runs.
     */
    @Override
    public void createInstance() throws BBPException
    {
        myLogger.config("Creating instance for  " + id, CLAS, "createInstance");

        // Make sure the apache instance is not already created for this id.
        if (isInstanceCreated())
        {
            String errmsg = "Apache Instance with ID: " + id + " exists already.";
            myLogger.severe(errmsg, CLAS, "createInstance");
            throw new BBPException(new BBPMessage("BBP28013", null, errmsg));
        }

        // The one manager instance does all the platform work for this id: directories, file
        // authorities, application name registration, the configuration member and the start.
        ApacheServerManagerIbmi amgr = new ApacheServerManagerIbmi(id);
        amgr.createConfigDirectories();
        // The template is the install file for the reserved id "Temp", which is copied to this
        // id's configuration file path.
        String from = path.getHttpInstallFileIbmi("Temp");
        String to = path.getHttpConfigFile(id);
        myLogger.config("Copying file " + from + " to " + to, CLAS, "createInstance");
        copyFile(from, to);

        // Change the authorities for the configuration file
        amgr.setConfigFileAuthoritiesILE(to);

        String configPath = path.getHttpConfigFile(id);
        // The cast below requires createApache to return an ApacheConfigEditor, since only that
        // type offers deleteAllDirectives.
        HttpConfigEditor editor = HttpConfigEditorFactory.createApache(configPath, null);
        ApacheConfigEditor configEditor = (ApacheConfigEditor) editor;

        // Delete all the Listen and Include directives in the main file;
        // they are added again below
        configEditor.deleteAllDirectives("Listen");
        configEditor.deleteAllDirectives("Include");

        try
        {
            // The deletions must be committed before the next editor is opened on the same path,
            // so that it starts from the stripped file.
            editor.commit();
        }
        catch (IOException ex)
        {
            myLogger.severe("An Apache instance creation error occurred.", CLAS, "createInstance", ex);
            throw new BBPException(new BBPMessage("BBP28013", null, ex.getMessage()));
        }

        editor = HttpConfigEditorFactory.createApache(configPath, null);
        String directive = "DocumentRoot";
        editor.setDirective(directive);
        // Only the first DocumentRoot value found is replaced, whatever the template holds.
        String oldDocRoot = editor.getDirectiveValue().get(0);
        String currentDocRoot = path.getHttpDocRoot(id);
        myLogger.config("Updating directive " + directive + " from " + oldDocRoot + " to " + currentDocRoot, CLAS,
                "createInstance");
        editor.updateDirective(oldDocRoot, currentDocRoot);

        // Update <Directory /> entry
        directive = "<Directory";
        editor.setDirective(directive);
        // The Directory match includes the closing ">", so the old value must equal the Temp doc
        // root followed directly by ">" as it appears in the template.
        oldDocRoot = path.getHttpDocRoot("Temp") + ">";
        currentDocRoot = path.getHttpDocRoot(id) + ">";
        myLogger.config("Updating directive " + directive + " from " + oldDocRoot + " to " + currentDocRoot, CLAS,
                "createInstance");
        editor.updateDirective(oldDocRoot, currentDocRoot);

        // Commit changes for this file
        try
        {
            editor.commit();
        }
        catch (IOException ex)
        {
            myLogger.severe("An Apache instance creation error occurred.", CLAS, "createInstance", ex);
            throw new BBPException(new BBPMessage("BBP28013", null, ex.getMessage()));
        }

        // Add one Listen and include directive for each hostname/port pair and
        // one appropriate SSL include directive
        if ((httpHostPortList != null) && !(httpHostPortList.isEmpty()))
        {
            // Every HTTP pair needs a Listen value; the first pair without one aborts creation
            // with BBP28013 after the main config has been written.
            for (int i = 0; i < httpHostPortList.size(); i++)
            {
                // Add the HTTP Listen directive
                directive = "Listen";
                String key = httpHostPortList.get(i).getListenValue();
                if (key == null)
                {
                    String errmsg = "Not able to add http Listen directive for " + httpHostPortList.get(i).getHostName()
                            + ":" + httpHostPortList.get(i).getPort();
                    myLogger.severe(errmsg, CLAS, "createInstance");
                    throw new BBPException(new BBPMessage("BBP28013", null, errmsg));
                }
                myLogger.config("Adding directive " + directive + " with value " + key, CLAS, "createInstance");
                addBBPDirective(directive, key);
            }

            // Now take care of the https hostname/port pairs
            for (int i = 0; i < httpsHostPortList.size(); i++)
            {
                // The HTTPS pairs come from a separate inherited list. Each pair gets its own SSL
                // file, numbered by its index in that list.
                HttpHostPortPair h = httpsHostPortList.get(i);
                if (h.getListenValue() == null)
                {
                    String errmsg = "Not able to add https Listen directive for " + httpsHostPortList.get(i).getHostName()
                            + ":" + httpsHostPortList.get(i).getPort();
                    myLogger.severe(errmsg, CLAS, "createInstance");
                    throw new BBPException(new BBPMessage("BBP28013", null, errmsg));
                }

                String source = path.getHttpSSLInstallFileIbmi("Temp");
                // For id "WEB1" and index 0 the file name is "httpdWEB10-ssl.conf" inside this
                // id's SSL config directory.
                String destination = path.getHttpSSLConfigDir(id) + "httpd" + id + java.lang.Integer.toString(i)
                        + "-ssl.conf";
                myLogger.config("Copying file " + source + " to " + destination, CLAS, "createInstance");
                copyFile(source, destination);
                // Change the authorities of the newly made file
                amgr.setConfigFileAuthoritiesILE(destination);
                String key = destination;
                String value = "Include";
                myLogger.config("Adding directive " + value + " with value " + key, CLAS, "createInstance");
                // The main configuration includes the SSL file before the file itself is edited.
                // That edit later reopens the file by path, so the Include needs no further
                // change.
                addBBPDirective(value, key);

                // Now change the new file from ssl.conf to the specific
                // host/port version
                editor = HttpConfigEditorFactory.createApache(destination, null);
                value = "Listen";
                editor.setDirective(value);
                String oldValue = editor.getDirectiveValue().get(0);
                key = h.getListenValue();
                myLogger.config("Updating SSL directive " + value + " from " + oldValue + " to " + key, CLAS,
                        "createInstance");
                editor.updateDirective(oldValue, key);

                value = "<VirtualHost";
                editor.setDirective(value);
                oldValue = editor.getDirectiveValue().get(0);
                // For port 8443 the VirtualHost value becomes "_default_:8443>". This matches
                // every address on that port.
                key = "_default_:" + h.getPort() + ">";
                myLogger.config("Updating directive " + value + " with value " + oldValue + " to " + key, CLAS,
                        "createInstance");
                editor.updateDirective(oldValue, key);

                value = "#SSLAppName";
                editor.setDirective(value);
                oldValue = editor.getDirectiveValue().get(0);
                // The SSL application name is derived from the id, so "web1" gives
                // "QIBM_HTTP_SERVER_WEB1". registerApplicationName below then registers that name.
                key = "QIBM_HTTP_SERVER_" + id.toUpperCase();
                myLogger.config("Updating directive " + value + " with value " + oldValue + " to " + key, CLAS,
                        "setupListenDirective");
                editor.updateDirective(oldValue, key);

                // Commit the SSL file(s)
                try
                {
                    editor.commit();
                }
                catch (IOException ex)
                {
                    myLogger.severe("An Apache instance creation error occurred.", CLAS, "createInstance", ex);
                    throw new BBPException(new BBPMessage("BBP28013", null, ex.getMessage()));
                }
            }

            // Now we need to register our application name, created in the SSL
            // file. Only do this if there is at least one https pair
            if (httpsHostPortList.size() > 0)
            {
                // Registration runs once, after all SSL files are committed, and only when at
                // least one HTTPS pair exists.
                amgr.registerApplicationName();
            }

            // Add the WebSphere plugin directives if the module exists
            directive = "LoadModule was_ap20_module";
            // When this service program is absent, both plugin directives are skipped and creation
            // goes on without them.
            String soPath = "/QSYS.LIB/QHTTPSVR.LIB/QSVTAP20.SRVPGM";
            if (!doesFileExist(soPath))
            {
                String errmsg = "Could not set directive " + directive + " because " + soPath
                        + " does not exist";
                myLogger.severe(errmsg, CLAS, "createInstance");
                // continue without adding the directive
            }
            else
            {
                String key = soPath;
                myLogger.config("Adding directive " + directive + " with value " + key, CLAS, "createInstance");
                addBBPDirective(directive, key);
                directive = "WebSpherePluginConfig";
                // The plugin config path comes from an inherited field. A null value drops only
                // this directive, leaving LoadModule in place.
                key = wasPluginConfig;
                if (key != null)
                {
                    myLogger.config("Adding directive " + directive + " with value " + key, CLAS, "createInstance");
                    addBBPDirective(directive, key);
                }
                else
                {
                    String errmsg = "Value of null is not valid for directive " + directive;
                    myLogger.severe(errmsg, CLAS, "createInstance");
                    // continue without adding the directive
                }

            }
            
            amgr.createConfigFileMbrForILEApache();

            // Start the new instance
            try
            {
                // Any exception from writing the autostart property file or starting the server is
                // reported as BBP28005, not the BBP28013 used by the other failures.
                amgr.createAutoStartPropertyFile();
                amgr.start();
            }
            catch (Exception ex)
            {
                myLogger.severe("An Apache management error occurred. The Apache instance could not be started with "
                        + id, CLAS, "createInstance", ex);
                throw new BBPException(new BBPMessage("BBP28005", null, ex.getMessage()));
            }

        }
        else
        {
            // A null or empty HTTP list is rejected only here, after the main configuration file
            // has already been copied and edited.
            String errmsg = "At least one Hostname/Port pair must be set.";
            myLogger.severe(errmsg, CLAS, "createInstance");
            throw new BBPException(new BBPMessage("BBP28013", null, errmsg));
        }

    }

    /**
     * Fails with BBP28013 when no configuration file exists for the id. Otherwise the manager's
     * cleanEntireConfig does the whole removal.
     */
    @Override
    public void deleteInstance() throws BBPException
    {
        if (!isInstanceCreated())
        {
            String errmsg = "Apache Instance with ID: " + id + " does not exist.";
            myLogger.severe(errmsg, CLAS, "deleteInstance");
            throw new BBPException(new BBPMessage("BBP28013", null, errmsg));
        }
        ApacheServerManagerIbmi amgr = new ApacheServerManagerIbmi(id);
        amgr.cleanEntireConfig();
    }

    @Override
    public String getPIDFile()
    {
        // No PID file path is provided on this platform.
        return null;
    }

    @Override
    public String getInitScript()
    {
        // For i, return the server id.
        return id;
    }

    @Override
    public boolean isInstanceCreated()
    {
        // The main configuration file path for this id is the only marker checked.
        File fileCheck = new File(path.getHttpConfigFile(id));
        return fileCheck.exists();
    }

    @Override
    public void setID(String id)
    {
        this.id = id;
        // The id is stored unchanged, and a warning is logged when it exceeds 10 characters.
        if (id.length() > 10)
            myLogger.warning("id: " + id + " will be truncated to 10 characters.", CLAS, "ctor");
    }
}
