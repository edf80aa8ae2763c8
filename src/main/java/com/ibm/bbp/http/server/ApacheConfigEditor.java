package com.ibm.bbp.http.server;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * The Apache config editor simplifies the workload of handling apache config files.
 * Only to be used internally in accessing an apache config file for add/delete/update directives.
 * 
 * After performing all the operations expected, must call HttpConfigEditor.commit() to write the contents to the file.
 * 
 *
 */
public class ApacheConfigEditor implements HttpConfigEditor {
	
	private String configFilePath;

	private String configDirective;

	private ArrayList<String> configFileLines;
	
	private final String CLAS = getClass().getCanonicalName();
	
	private BBPLogger myLogger = null;
	
	/**
	 * The whole file is read here, so every later edit works on the in-memory lines and nothing
	 * reaches disk until commit. A missing file is reported as BBP28000.
	 */
	public ApacheConfigEditor(String configFilePath, String configDirective) throws BBPException {
		myLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.http.server.configEditor");
		this.configFilePath = configFilePath;
		this.configDirective = configDirective;	
		myLogger.config("configFilePath: " + configFilePath, CLAS, "ApacheConfigEditor");
		myLogger.config("configDirective: " + configDirective, CLAS, "ApacheConfigEditor");
		try {
			readConfigFile();
		} catch (FileNotFoundException e) {
			throw new BBPException(new BBPMessage("BBP28000", null, configFilePath), 
					e);
		}
	}
	/**
	 * Adds a directive to the config file. Directive value is attached to the directive.
	 * 
	 * @param value - the directive value
	 */
	public void addDirective(String value) {
		// Lines are always appended at the end of the file, with no check for an existing equal
		// line.
		String line = configDirective +" "+ value;
		myLogger.config("line: " + line, CLAS, "addDirective");
		configFileLines.add(line);
	}
	/**
	 * Deletes a directive from the config file.
	 * If there are more than one directive with the same value it only deletes the first occurance.
	 * 
	 * @param value - the directive value
	 */
	public void deleteDirective(String value) {
		String line = configDirective +" "+ value;
		myLogger.config("line: " + line, CLAS, "deleteDirective");
		// This needs an exact match on the trimmed line with a single space after the directive.
		// If no line matches, the list is left as it was.
		configFileLines.remove(line);
	}
	/**
	 * Gets the values of the directive from the config file.
	 * 
	 * @return - all values of the directive
	 */
	public ArrayList<String> getDirectiveValue() {
		ArrayList<String> directives = new ArrayList<String>();
		for (int i = 0; i < configFileLines.size(); i++) {
			String ss = configFileLines.get(i);
			//search for given directive at the beginning followed by a space.
			if (ss.startsWith(configDirective + " ")) {
				directives.add(ss.replaceAll(configDirective, "").trim());
			}
		}
		return directives;
	}
	
	/**
	 * deletes all directives from the config file.
	 * initially searches the matched delimited in supplied Directive, 
	 * then deletes all the matched directives in the config file
	 */

	public void deleteAllDirectives(String Directive) {
		// Matching here is by prefix only, with no space required. Passing "ProxyPass" therefore
		// also removes ProxyPassReverse and ProxyPassMatch lines.
		for (int i = configFileLines.size() - 1; i >= 0; i--) {
			String ss = configFileLines.get(i);
			if (ss.startsWith(Directive)) {
				configFileLines.remove(ss);
			}
		}
	}
	
	/**
	 * Edit the first occurrence of an directives value.
	 * To change a value of an config directive, call this method with the current old value,
	 * followed by the new value, the directive value is then updated with the new value.
	 * 
	 * @param oldValue  current value
	 * @param newValue  new value
	 * @throws BBPException if the old value is not found in the config file.
	 */
	public void updateDirective(String oldValue, String newValue) throws BBPException {		
		String oldLine = configDirective + " " + oldValue;		
		String newLine = configDirective + " " + newValue;
		replaceLine(oldLine, newLine);
	}
	/**
	 * Replaces old line with new line.
	 * @param oldLine
	 * @param newLine
	 * @throws BBPException
	 */
	public void replaceLine(String oldLine, String newLine) throws BBPException {
		// This is an exact whole-line match. A line with a tab or extra spaces between directive
		// and value is not found and raises BBP28014.
		int line = configFileLines.indexOf(oldLine);
		if (line != -1) {			
			myLogger.config("line: " + oldLine + " newLine: " + newLine, CLAS, "replaceLine");
			configFileLines.set(line, newLine);			
		} else {
			String msg = "Could not find line " + oldLine + " in file " + configFilePath;
			myLogger.severe(msg, CLAS, "replaceLine");
			throw new BBPException(new BBPMessage("BBP28014", null, msg));
		}	

	}

	/**
	 * Reads the config file into memory.
	 * 
	 * @throws FileNotFoundException
	 */
	private void readConfigFile() throws FileNotFoundException {
		configFileLines = new ArrayList<String>();		
		FileReader fr = new FileReader(configFilePath);
		Scanner s = new Scanner(new BufferedReader(fr));
		String ss = null;		
		while (s.hasNextLine()) {
			// Lines are stored trimmed, so indentation is lost on commit. Matching in delete,
			// replace and get uses the trimmed text.
			ss = s.nextLine().trim();
			configFileLines.add(ss);
		}
		s.close();
	}
	/**
	 * Commit all the changes to the file.
	 * @throws IOException
	 */
	public void commit() throws IOException {
		// Passing false truncates the file, so its content becomes exactly the in-memory lines.
		FileWriter fstream = new FileWriter(configFilePath,false);
		PrintWriter out = new PrintWriter(fstream);
		for (int i = 0; i < configFileLines.size(); i++) {
			out.println(configFileLines.get(i));
		}
		out.close();
	}
	/**
	 * Roll back reloads the file into memory.
	 * @throws FileNotFoundException 
	 */
	public void rollback() throws FileNotFoundException {
		// Any uncommitted add, delete or update is discarded. The file is read from the current
		// configFilePath.
		readConfigFile();	
	}
	/**
	 * Sets the Apache config file.
	 * @param configFilePath - the full path of the apache conf file
	 */
	public void setConfigFile(String configFilePath) {
		// Only the path changes. The loaded lines stay as they are, so a later commit writes them
		// to the new path until rollback reloads.
		this.configFilePath = configFilePath;	
		
	}
	/**
	 * Sets the directive to be parsed for.
	 * @param configDirective
	 */	
	public void setDirective(String configDirective) {
		// Affects only later add, delete, get and update calls. Lines already loaded are
		// unchanged.
		this.configDirective = configDirective;
	}
}
