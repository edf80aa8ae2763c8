/*
 * Base for classes that create and delete Apache instances. It holds the instance id, the HTTP and
 * HTTPS host/port lists, a path resolver and a command runner, and leaves creation, deletion, id
 * setup and the "already created" check to subclasses. The host/port getters return the stored
 * lists until isInstanceCreated reports true, and after that read Listen directives back from the
 * instance's BBP config file. Shell helpers send commands through the runner, and any failure
 * becomes BBP28013. The directive helpers open a fresh editor for each call, change the lines in
 * memory, then commit them to disk right away.
 */
package com.ibm.bbp.http.server;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.CommandRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class ApacheInstanceCreator implements HttpInstanceCreator {

	// Apache instance ID
	protected String id = null;
	
	// The Hostname Port pair list to listen for the Apache instance to be created
	protected List<HttpHostPortPair> httpHostPortList;

	// The Hostname Port pair list to listen for the Apache instance to be created
	protected List<HttpHostPortPair> httpsHostPortList;
	
	// Web Sphere plug-in config
	protected String wasPluginConfig = null;
	
	// Apache File system path
	protected HttpPathResolver path = null;
	
	// Command runner object to execute the script to create instance
	protected CommandRunner cmd = null;
	
	// Class name for logging
	protected final String CLAS;
		
	protected BBPLogger myLogger = null;
	
	/**
	 * CLAS is final and assigned only here, so each other constructor must chain to this one
	 * through this() before it logs.
	 */
	public ApacheInstanceCreator()
	{
		myLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.http.server.ApacheInstanceCreator");
		
		//just set it for debug reference
		CLAS = getClass().getCanonicalName();
		myLogger.config("Initalizing Logger in constructor", CLAS, "ApacheInstanceCreator");
		
		path = new HttpPathResolver();
		cmd = new CommandRunner();
	}
		
	public ApacheInstanceCreator(String ID)
	{
		this();
		
		setID(ID);
	}
	
	/**
	 * A null or empty list is rejected with BBP28013. The HTTPS list is not set here and stays
	 * null until setHttpsHostPortList is called.
	 */
	public ApacheInstanceCreator(String ID, List<HttpHostPortPair> hpList) throws BBPException {
		this(ID);
		
		if (hpList != null && !hpList.isEmpty())
			httpHostPortList = hpList;
		else
		{
			String msg = "The Hostname/Port pair cannot be null nor empty.";
			myLogger.severe(msg, CLAS, "ctor");
			throw new BBPException(new BBPMessage("BBP28013",
					null,
					msg));	
		}
	}
	
	public abstract void createInstance() throws BBPException;
	
	public abstract void deleteInstance() throws BBPException;
	
	public String getCgiBin() {
		return path.getHttpCgiBin(id);
	}

	public String getConfigFile() {
		return path.getHttpConfigFile(id);
	}

	public String getDocumentRoot() {
		return path.getHttpDocRoot(id);
	}
	
	public List<HttpHostPortPair> getHttpHostPortList() throws BBPException {
		if (!isInstanceCreated()) {
			return httpHostPortList;
		} else {
			//it will read from the "Listen" directives in the host conf file
			ArrayList directives = getDirectiveValue(
					path.getHttpBBPConfigFile(id), ApacheConstants.listenDirective);

			//then return them
			List<HttpHostPortPair> hpList = new ArrayList<HttpHostPortPair>();
			
			for (int i = 0; i < directives.size(); i++)
			{
				String hp[] = ((String) directives.get(i)).split(":");
				
				if (hp.length != 2)
				{
					Object args[] = { ApacheConstants.listenDirective, id };
					String msg = "The http directive " + ApacheConstants.listenDirective + 
						" for the Apache instance with the ID " + id +
						" is not formatted correctly.";
					myLogger.severe(msg, CLAS, "getHttpHostPortList");
					throw new BBPException(new BBPMessage("BBP28012",
							null,
							args));
				}

				hpList.add(new HttpHostPortPair(hp[0], hp[1]));
			}
			
			return hpList;
		}
	}

	public void setHttpHostPortList(List<HttpHostPortPair> httpHostPortList) {
		this.httpHostPortList = httpHostPortList;
	}
	
	/**
	 * Each Include value is used as the path of another config file, and the Listen directives are
	 * read from that file. Every included file must hold at least one Listen line, or
	 * getDirectiveValue throws BBP28011. The same two-part host:port rule applies as for HTTP.
	 */
	public List<HttpHostPortPair> getHttpsHostPortList() throws BBPException {
		if (!isInstanceCreated()) {
			
			return httpsHostPortList;
		} else {
			//it will read the "Include" directives in the host conf file,
			//then the "Listen" directives in each included file
			ArrayList directives = getDirectiveValue(
					path.getHttpBBPConfigFile(id), ApacheConstants.includeDirective);
			List<HttpHostPortPair> hpList = new ArrayList<HttpHostPortPair>();
			ArrayList listendirectives;
			for (int i = 0; i < directives.size(); i++) {
				listendirectives = getDirectiveValue((String) directives.get(i),
						ApacheConstants.listenDirective);
				for (int j = 0; j < listendirectives.size(); j++) {
					String hp[] = ((String) listendirectives.get(j)).split(":");
					
					if (hp.length != 2)
					{
						Object args[] = { ApacheConstants.listenDirective, id };
						String msg = "The https directive " + ApacheConstants.listenDirective + 
							" for the Apache instance with the ID " + id +
							" is not formatted correctly.";
						myLogger.severe(msg, CLAS, "getHttpHostPortList");
						throw new BBPException(new BBPMessage("BBP28012",
								null,
								args));
					}
					hpList.add(new HttpHostPortPair(hp[0], hp[1]));
				}
			}
			return hpList;
		}
	}

	public void setHttpsHostPortList(List<HttpHostPortPair> httpsHostPortList) {
		this.httpsHostPortList = httpsHostPortList;
	}
	
	public String getLogFile() {
		return path.getHttpLogFile(id);
	}

	public abstract String getPIDFile();

	public abstract String getInitScript();

	public abstract boolean isInstanceCreated();
	
	public abstract void setID(String ID);
	
	public void setWasPluginConf(String wasPluginConfig) {
		this.wasPluginConfig = wasPluginConfig;
	}
	
	/**
	 * Because an empty result throws BBP28011, callers never receive an empty list and need no
	 * check of their own. Each call builds a new editor, so the file is read again every time.
	 */
	private ArrayList<String> getDirectiveValue(String configFile, String directive) throws BBPException {
		HttpConfigEditor config = HttpConfigEditorFactory.createApache(configFile, directive);
		ArrayList directives = config.getDirectiveValue();
		if (directives.isEmpty()) {
			Object args[] = { directive, id };
			String msg = "The directive " + directive + " for the Apache instance with the ID " + 
				id + " cannot be found.";
			myLogger.severe(msg, CLAS, "getDirectiveValue");
			throw new BBPException(new BBPMessage("BBP28011",
					null,
					args));
		}
		return directives;
	}

	/**
	 * Reads from the BBP config file, the same file addBBPDirective writes to.
	 */
	protected ArrayList<String> getDirectiveValue(String directive) throws BBPException {
		return getDirectiveValue(path.getHttpBBPConfigFile(id), directive);
	}
	
	/**
	 * Both exception types, and any non-empty error text left in the runner, end as BBP28013. The
	 * error text is checked only after runCommand returns normally.
	 */
	protected void executeScript(String scriptCmd) throws BBPException {
		
		try {
			cmd.runCommand(scriptCmd);
		} catch (IOException e) {
			myLogger.severe("An Apache instance creation error occurred.", CLAS, "executeScript", e);
			throw new BBPException(new BBPMessage("BBP28013",
					null,
					e.getMessage()));	
		} catch (InterruptedException e) {
			myLogger.severe("An Apache instance creation error occurred.", CLAS, "executeScript", e);
			throw new BBPException(new BBPMessage("BBP28013",
					null,
					e.getMessage()));	
		}
		
		String error = cmd.getError();
		if (!error.equals("")) {
			myLogger.severe("An Apache instance creation error occurred. " + error, CLAS, "executeScript");
			throw new BBPException(new BBPMessage("BBP28013",
					null,
					error));	
		}
	}
	
	/**
	 * With -p the command also creates missing parent directories and does not fail when the
	 * directory already exists.
	 */
	protected void createDirectory(String dirPath) throws BBPException {
		executeScript("mkdir -p " + dirPath);
	}
	
	protected void deleteFile(String dirPath) throws BBPException {
		executeScript("rm " + dirPath);
	}
	
	protected void deleteDir(String dirPath) throws BBPException {
		// The -r flag removes the directory's contents along with it.
		executeScript("rm  -r " + dirPath);
	}

	protected void createFile(String dirPath) throws BBPException {
		executeScript("touch " + dirPath);
	}

	protected void copyFile(String src, String dest) throws BBPException {
		executeScript("cp -p " + src + " " + dest);
	}

	/**
	 * The directive must already appear in the file, or this throws BBP28011 before any change is
	 * made. Changing the value and committing then rewrites the whole file from the editor's
	 * lines.
	 */
	protected void updateDirective(String file, String directive, String oldValue, String newValue) throws BBPException {
		HttpConfigEditor config = HttpConfigEditorFactory.createApache(file,
				directive);
		
		ArrayList directives = config.getDirectiveValue();
		if (directives.isEmpty()) {
			Object args[] = { directive, id };
			String msg = "The directive " + directive + " for the Apache instance with the ID " + 
				id + " cannot be found.";
			myLogger.severe(msg, CLAS, "updateDirective");
			throw new BBPException(new BBPMessage("BBP28011",
					null,
					args));
		}
		
		config.updateDirective(oldValue, newValue);
		
		try {
			config.commit();
		} catch (IOException e) {
			myLogger.severe("An Apache instance creation error occurred.", CLAS, "updateDirective", e);
			throw new BBPException(new BBPMessage("BBP28013",
					null,
					e.getMessage()));	
		}
	}
	
	/**
	 * Unlike addBBPDirective and the protected getDirectiveValue, this overload targets the main
	 * config file from getHttpConfigFile.
	 */
	protected void updateDirective(String directive, String oldValue, String newValue) throws BBPException {
		updateDirective(path.getHttpConfigFile(id), directive, oldValue, newValue);
	}
	
	/**
	 * The new line is appended after the existing lines of the BBP config file and written out at
	 * once. No check is made for a line that is already there.
	 */
	protected void addBBPDirective(String directive, String value) throws BBPException {
		HttpConfigEditor config = HttpConfigEditorFactory.createApache(path.getHttpBBPConfigFile(id),
				directive);
		
		config.addDirective(value);
		
		try {
			config.commit();
		} catch (IOException e) {
			myLogger.severe("An Apache instance creation error occurred.", CLAS, "addBBPDirective", e);
			throw new BBPException(new BBPMessage("BBP28013",
					null,
					e.getMessage()));	
		}
		
 	}
 	
	/**
	 * Returns true for a directory as well as a regular file.
	 */
	protected boolean doesFileExist(String file) {
	 	File apacheMainFile = new File(file);
	 	return apacheMainFile.exists();
	}
}
