package com.ibm.bbp.http.server;

import com.ibm.bbp.util.exception.BBPException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * HTTP configuration editor.
 * <p>
 * Updates a specific directive in an HTTP configuration file
 * 
 */
public interface HttpConfigEditor 
{
	/**
	 * Sets/Switches to the specified directive.
	 * @param directive
	 */
	void setDirective(String directive);
	
	/**
	 * Sets the config file to edit.
	 * @param configFile
	 */
	void setConfigFile(String configFile);
	
	/**
	 * Returns the value(s) of the currently set directive.
	 * @return values of the directive; empty if the directive is not found 
	 */
	ArrayList<String> getDirectiveValue();

	/**
	 * Adds the directive with the specified value to the config file.
	 * @param value of directive
	 */
	void addDirective(String value);

	/**
	 * Deletes the directive with the specified value from the config file.
	 * @param value of directive
	 */
	void deleteDirective(String value);

	/**
	 * Updates the current directive with the specified value in the config file.
	 * @param currValue current value of the directive
	 * @param newValue new value to set the directive
	 * @throws BBPException
	 */
	void updateDirective(String currValue, String newValue) throws BBPException;
	
	/**
	 * Replaces the specified line in the config file.
	 * @param currLine current line of the directive.
	 * @param newLine New directive line
	 * @throws BBPException
	 */	
	void replaceLine(String currLine, String newLine) throws BBPException;

	/**
	 * Commit the updates.
	 * @throws IOException
	 */
	void commit() throws IOException ;	
	
	/**
	 * Roll back the updates (without committing them).
	 * @throws FileNotFoundException
	 */
	void rollback() throws FileNotFoundException;	
}
