package com.ibm.bbp.config;

/* ********************************************************
 *
 * File:          ConfigProperty
 * Description:   Manages information regarding a property
 *                (a name=value pair with an optional comment)
 * Usage:         -
 **********************************************************
 */
public class ConfigProperty
{
	/** The property when dealing with property=value, or "COMMENT" when dealing with a comment */
	private String property;
	
	/** The value when dealing with property=value, or a comment line (without '#') when dealing with a comment */
	private String value;
	
	/** A Boolean representation of whether the property=value has been commented out */
	private boolean commented;

	/* ********************************************************
	* Constructor:  ConfigProperty(String, String)
	* Description:  Intended to be used when creating
	*                a non-commented property.
	**********************************************************
	* Inputs:       String property, String value
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  The property when dealing with property=value, or "COMMENT" when dealing with a comment.
	* @param value  The value when dealing with property=value, or a comment line (without '#') when dealing with a comment.
	**********************************************************/
	protected ConfigProperty(String property, String value)
	{
		// Entries built here always start enabled. This is the constructor that every insert and
		// add in ConfigPropertiesFile uses.
		this.property = property;
		this.value = value;
		this.commented = false;
	}

	/* ********************************************************
	* Constructor:  ConfigProperty(String, String, boolean)
	* Description:  Intended to be used when creating
	*                a property which might be commented.
	**********************************************************
	* Inputs:       String property, String value, boolean commented
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  The property when dealing with property=value, or "COMMENT" when dealing with a comment.
	* @param value  The value when dealing with property=value, or a comment line (without '#') when dealing with a comment.
	* @param commented  Whether the property is commented or not.
	**********************************************************/
	protected ConfigProperty(String property, String value, boolean commented)
	{
		// For entries that have to start disabled. Disabled entries stay in the list, but lookups
		// by name in ConfigPropertiesFile skip them.
		this.property = property;
		this.value = value;
		this.commented = commented;
	}
	
	/* ********************************************************
	* Method:       getProperty()
	* Description:  Gets the property instance variable.
	**********************************************************
	* Inputs:       -
	* Returns:      String property
	* Usage:        -
	**********************************************************
	* @return	Property.
	**********************************************************/
	protected String getProperty()
	{
		return property;
	}
	
	/* ********************************************************
	* Method:       getValue()
	* Description:  Gets the value instance variable.
	**********************************************************
	* Inputs:       -
	* Returns:      String value
	* Usage:        -
	**********************************************************
	* @return	Value.
	**********************************************************/
	protected String getValue()
	{
		return value;
	}
	
	/* ********************************************************
	* Method:       getCommented()
	* Description:  Gets the commented instance variable.
	**********************************************************
	* Inputs:       -
	* Returns:      boolean
	* Usage:        -
	**********************************************************
	* @return	Commented.
	**********************************************************/
	protected boolean getCommented()
	{
		return commented;
	}
	
	/* ********************************************************
	* Method:       setProperty(String)
	* Description:  Sets the property instance variable.
	**********************************************************
	* Inputs:       String property
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property	Property.
	**********************************************************/
	protected void setProperty(String property)
	{
		// Lookups key on this name, so renaming an entry to or from COMMENT moves it between
		// comment and property handling. replaceCommentWithProperty relies on that.
		this.property = property;
	}
	
	/* ********************************************************
	* Method:       setValue(String)
	* Description:  Sets the value instance variable.
	**********************************************************
	* Inputs:       String value
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param value	Value.
	**********************************************************/
	protected void setValue(String value)
	{
		this.value = value;
	}
	
	/* ********************************************************
	* Method:       setCommented(boolean)
	* Description:  Sets the commented instance variable.
	**********************************************************
	* Inputs:       boolean commented
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param commented	Commented.
	**********************************************************/
	protected void setCommented(boolean commented)
	{
		// Only the flag changes. The entry keeps its place in the list, so disabling and
		// re-enabling a property leaves the file order unchanged.
		this.commented = commented;
	}

	/* ********************************************************
	* Method:       containsText(String)
	* Description:  Checks to see if the instance variable value
	*                contains the text passed in to the method.
	**********************************************************
	* Inputs:       String text
	* Returns:      boolean
	* Usage:        -
	**********************************************************
	* @param text	The character sequence to find in the instance variable value.
	* @return true if character sequence is found, false otherwise.
	**********************************************************/
	protected boolean containsText(String text)
	{
		// This is a plain, case-sensitive substring test. A null text or a null value throws
		// NullPointerException.
		if (value.indexOf(text) != -1)
			return true;
		else
			return false;
	}
	
	/* ********************************************************
	* Method:       replaceText(String, String)
	* Description:  Replaces any instance of oldName with newName
	*                within the value of the ConfigProperty.
	**********************************************************
	* Inputs:       String oldName, String newName
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param oldName	The character sequence to find in the instance variable value.
	* @param newName	The character sequence to replace the first character sequence in the instance variable value.
	**********************************************************/
	protected void replaceText(String oldName, String newName)
	{
		// String.replace treats oldName literally, not as a regular expression, and replaces every
		// match. The result has to be assigned back because strings are immutable.
		value = value.replace(oldName, newName);
	}
}
