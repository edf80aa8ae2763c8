package com.ibm.bbp.config;

import java.util.Stack;

/* ********************************************************
 *
 * File:          ConfigPropertiesFile
 * Description:   An extension of ConfigFile providing support for
 *                files containing properties (name=value pairs).
 * Usage:         -
 **********************************************************
 * @see			com.ibm.bbp.config.ConfigFile
 * @see			com.ibm.bbp.config.ConfigFileException
 * @see         com.ibm.bbp.config.ConfigPropertyException
 * @see         com.ibm.bbp.config.ConfigPropertyNotFoundException
 */
public class ConfigPropertiesFile extends ConfigFile
{
	/* ********************************************************
	* Constructor:  ConfigPropertiesFile(String, boolean, int, String[])
	* Description:  -<br>
	**********************************************************
	* Inputs:       String fileName, boolean create, int vStyle, String[] header
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param fileName  See superclass {@link com.ibm.bbp.config.ConfigFile#ConfigFile(String, boolean, int, String[])}
	* @param create    See superclass {@link com.ibm.bbp.config.ConfigFile#ConfigFile(String, boolean, int, String[])}
	* @param vStyle    See superclass {@link com.ibm.bbp.config.ConfigFile#ConfigFile(String, boolean, int, String[])}
	* @param header    See superclass {@link com.ibm.bbp.config.ConfigFile#ConfigFile(String, boolean, int, String[])}
	* @exception ConfigFileException	See superclass {@link com.ibm.bbp.config.ConfigFile#ConfigFile(String, boolean, int, String[])}
	**********************************************************/
	public ConfigPropertiesFile(String fileName, boolean create, int vStyle, String[] header)
			throws ConfigFileException
	{
		//call superclass constructor
		super(fileName, create, vStyle, header);
	}
	
	/* ********************************************************
	* Constructor:  ConfigPropertiesFile(String, boolean, int)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String fileName, boolean create, int vStyle
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param fileName  See superclass {@link com.ibm.bbp.config.ConfigFile#ConfigFile(String, boolean, int, String[])}
	* @param create    See superclass {@link com.ibm.bbp.config.ConfigFile#ConfigFile(String, boolean, int, String[])}
	* @param vStyle    See superclass {@link com.ibm.bbp.config.ConfigFile#ConfigFile(String, boolean, int, String[])}
	* @exception ConfigFileException	See superclass {@link com.ibm.bbp.config.ConfigFile#ConfigFile(String, boolean, int, String[])}
	**********************************************************/
	public ConfigPropertiesFile(String fileName, boolean create, int vStyle)
			throws ConfigFileException
	{
		//call superclass constructor
		super(fileName, create, vStyle);
	}
	
	/* ********************************************************
	* Constructor:  ConfigPropertiesFile(String)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String fileName
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param fileName  See superclass {@link com.ibm.bbp.config.ConfigFile#ConfigFile(String, boolean, int, String[])}
	* @exception ConfigFileException	See superclass {@link com.ibm.bbp.config.ConfigFile#ConfigFile(String, boolean, int, String[])}
	**********************************************************/
	public ConfigPropertiesFile(String fileName)
			throws ConfigFileException
	{
		//call superclass constructor
		super(fileName);
	}
	
	/* ********************************************************
	* Method:       insertBefore(String, String, String, int)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property, String value, String target, int occurrence
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  see {@link #insertBefore(String, String, String[], String, int)}
	* @param value  see {@link #insertBefore(String, String, String[], String, int)}
	* @param target  see {@link #insertBefore(String, String, String[], String, int)}
	* @param occurrence  see {@link #insertBefore(String, String, String[], String, int)}
	* @exception ConfigPropertyNotFoundException	See {@link #insertBefore(String, String, String[], String, int)}
	**********************************************************/
	public void insertBefore(String property, String value, String target, int occurrence)
			throws ConfigPropertyNotFoundException
	{
		// No comment is passed. The new property goes above the start of the target's existing
		// comment block, so the target keeps its own comment directly above it.
		insertBefore(property, value, null, target, occurrence);
	}
	
	/* ********************************************************
	* Method:       insertBefore(String, String, String)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property, String value, String target
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  see {@link #insertBefore(String, String, String[], String, int)}
	* @param value  see {@link #insertBefore(String, String, String[], String, int)}
	* @param target  see {@link #insertBefore(String, String, String[], String, int)}
	* @exception ConfigPropertyNotFoundException	See {@link #insertBefore(String, String, String[], String, int)}
	**********************************************************/
	public void insertBefore(String property, String value, String target)
			throws ConfigPropertyNotFoundException
	{
		// Occurrence 1 means the first enabled entry named target. Disabled (commented-out)
		// entries with that name are never counted.
		insertBefore(property, value, null, target, 1);
	}
	
	/* ********************************************************
	* Method:       insertBefore(String, String, String[], String, int)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property, String value, String[] comment, String target, int occurrence
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  The name of the property to insert.
	* @param value  The value of the property to insert.
	* @param comment  The comment for the property to insert.
	* @param target  The name of the property that the new property will be inserted before.
	* @param occurrence  The occurrence number of the target property.
	* @exception ConfigPropertyNotFoundException	If the target property is not found.
	**********************************************************/
	public void insertBefore(String property, String value, String[] comment, String target, int occurrence)
			throws ConfigPropertyNotFoundException
	{
		//get index of target occurrence
		int index = indexOfOccurrence(target, occurrence);
		
		//if not found, throw exception
		if (index == -1)
			throw new ConfigPropertyNotFoundException(target + " occurrence=" + occurrence);
		
		//insert comment
		index = insertComment(comment, indexBeforeComment(index));
		
		//insert new property
		propertyList.insertElementAt(new ConfigProperty(property, value), index);
	}
	
	/* ********************************************************
	* Method:       insertBefore(String, String, String[], String)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property, String value, String[] comment, String target
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  see {@link #insertBefore(String, String, String[], String, int)}
	* @param value  see {@link #insertBefore(String, String, String[], String, int)}
	* @param comment  see {@link #insertBefore(String, String, String[], String, int)}
	* @param target  see {@link #insertBefore(String, String, String[], String, int)}
	* @exception ConfigPropertyNotFoundException	See {@link #insertBefore(String, String, String[], String, int)}
	**********************************************************/
	public void insertBefore(String property, String value, String[] comment, String target)
			throws ConfigPropertyNotFoundException
	{
		// Same as above with occurrence 1. The comment lines come first and the property right
		// after them, all placed where the target's comment block starts. For [x=1, COMMENT, a=2]
		// with target a, they go at index 1.
		insertBefore(property, value, comment, target, 1);
	}
	
	/* ********************************************************
	* Method:       insertAfter(String, String, String[], String, int)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property, String value, String[] comment, String target, int occurrence
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  The name of the property to insert.
	* @param value  The value of the property to insert.
	* @param comment  The comment for the property to insert.
	* @param target  The name of the property that the new property will be inserted after.
	* @param occurrence  The occurrence number of the target property.
	* @exception ConfigPropertyNotFoundException	If the target property is not found.
	**********************************************************/
	public void insertAfter(String property, String value, String[] comment, String target, int occurrence)
			throws ConfigPropertyNotFoundException
	{
		//get index of target occurrence
		int index = indexOfOccurrence(target, occurrence);
		
		//if not found, throw exception
		if (index == -1)
			throw new ConfigPropertyNotFoundException(target + " occurrence=" + occurrence);
		
		//insert comment
		index = insertComment(comment, index + 1);
		
		//insert new property
		propertyList.insertElementAt(new ConfigProperty(property, value), index);
	}
	
	/* ********************************************************
	* Method:       insertAfter(String, String, String, int)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property, String value, String target, int occurrence
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  see {@link #insertAfter(String, String, String[], String, int)}
	* @param value  see {@link #insertAfter(String, String, String[], String, int)}
	* @param target  see {@link #insertAfter(String, String, String[], String, int)}
	* @param occurrence  see {@link #insertAfter(String, String, String[], String, int)}
	* @exception ConfigPropertyNotFoundException	See {@link #insertAfter(String, String, String[], String, int)}
	**********************************************************/
	public void insertAfter(String property, String value, String target, int occurrence)
			throws ConfigPropertyNotFoundException
	{
		// The new entry is inserted at the target's index + 1, directly after the target. Any
		// comment lines belonging to the next entry therefore stay above that entry.
		insertAfter(property, value, null, target, occurrence);
	}
	
	/* ********************************************************
	* Method:       insertAfter(String, String, String)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property, String value, String target
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  see {@link #insertAfter(String, String, String[], String, int)}
	* @param value  see {@link #insertAfter(String, String, String[], String, int)}
	* @param target  see {@link #insertAfter(String, String, String[], String, int)}
	* @exception ConfigPropertyNotFoundException	See {@link #insertAfter(String, String, String[], String, int)}
	**********************************************************/
	public void insertAfter(String property, String value, String target)
			throws ConfigPropertyNotFoundException
	{
		// Occurrence 1. A target that is missing, or present only in disabled form, throws
		// ConfigPropertyNotFoundException instead of appending.
		insertAfter(property, value, null, target, 1);
	}
	
	/* ********************************************************
	* Method:       insertAfter(String, String, String[], String)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property, String value, String[] comment, String target
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  see {@link #insertAfter(String, String, String[], String, int)}
	* @param value  see {@link #insertAfter(String, String, String[], String, int)}
	* @param comment  see {@link #insertAfter(String, String, String[], String, int)}
	* @param target  see {@link #insertAfter(String, String, String[], String, int)}
	* @exception ConfigPropertyNotFoundException	See {@link #insertAfter(String, String, String[], String, int)}
	**********************************************************/
	public void insertAfter(String property, String value, String[] comment, String target)
			throws ConfigPropertyNotFoundException
	{
		// Occurrence 1. The comment lines go at target index + 1 and the property follows them, so
		// the comment sits directly above the new property.
		insertAfter(property, value, comment, target, 1);
	}
	
	/* ********************************************************
	* Method:       insertAfterLast(String, String, String)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property, String value, String target
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  see {@link #insertAfterLast(String, String, String[], String)}
	* @param value  see {@link #insertAfterLast(String, String, String[], String)}
	* @param target  see {@link #insertAfterLast(String, String, String[], String)}
	* @exception ConfigPropertyNotFoundException	See {@link #insertAfterLast(String, String, String[], String)}
	**********************************************************/
	public void insertAfterLast(String property, String value, String target)
			throws ConfigPropertyNotFoundException
	{
		// The last enabled occurrence is taken as numberOfOccurrences(target), which counts the
		// same enabled entries indexOfOccurrence walks. With no enabled target that count is 0,
		// occurrence 0 never matches, and the four-argument form throws.
		insertAfterLast(property, value, null, target);
	}
	
	/* ********************************************************
	* Method:       insertAfterLast(String, String, String[], String)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property, String value, String[] comment, String target
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  The name of the property to insert.
	* @param value  The value of the property to insert.
	* @param comment  The comment for the property to insert.
	* @param target  The name of the property that the new property will be inserted after.
	* @exception ConfigPropertyNotFoundException	If the target property is not found.
	**********************************************************/
	public void insertAfterLast(String property, String value, String[] comment, String target)
			throws ConfigPropertyNotFoundException
	{
		//get index of target occurrence
		int index = indexOfOccurrence(target, numberOfOccurrences(target));
		
		//if not found, throw exception
		if (index == -1)
			throw new ConfigPropertyNotFoundException(target);
		
		//insert comment
		index = insertComment(comment, index + 1);
		
		//insert new property
		propertyList.insertElementAt(new ConfigProperty(property, value), index);
	}
	
	/* ********************************************************
	* Method:       delete(String, int, boolean)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property, int occurrence, boolean removeComment
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  The name of the property to delete.
	* @param occurrence  The occurrence number of the property to delete.
	* @param removeComment  Indicates whether any comments before the property should be deleted.
	* @exception ConfigPropertyNotFoundException	If property cannot be found.
	**********************************************************/
	public void delete(String property, int occurrence, boolean removeComment)
			throws ConfigPropertyNotFoundException
	{
		//get index of occurrence
		int index = indexOfOccurrence(property, occurrence);
		
		//if not found, throw exception
		if (index == -1)
			throw new ConfigPropertyNotFoundException(property + " occurrence=" + occurrence);
		
		//delete comment
		if (removeComment)
			index = deleteComment(index);
		
		//remove element
		propertyList.removeElementAt(index);
	}
	
	/* ********************************************************
	* Method:       delete(String, boolean)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property, boolean removeComment
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  See {@link #delete(String, int, boolean)}
	* @param removeComment  See {@link #delete(String, int, boolean)}
	* @exception ConfigPropertyNotFoundException	See {@link #delete(String, int, boolean)}
	**********************************************************/
	public void delete(String property, boolean removeComment)
			throws ConfigPropertyNotFoundException
	{
		// Deletes the first enabled entry named property. When removeComment is set, the index
		// that deleteComment returns is the one removed, since deleting lines above the property
		// shifts it up.
		delete(property, 1, removeComment);
	}
	
	/* ********************************************************
	* Method:       delete(String, String, boolean)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property, String value, boolean removeComment
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  The name of the property to delete.
	* @param value  The value of the property to delete.
	* @param removeComment  Indicates whether any comments before the property should be deleted.
	* @exception ConfigPropertyNotFoundException	If property cannot be found.
	**********************************************************/
	public void delete(String property, String value, boolean removeComment)
			throws ConfigPropertyNotFoundException
	{
		// Matches on both name and value and stops at the first hit. Disabled entries are skipped,
		// so a commented-out copy with the same value is left in place, and if it is the only copy
		// the method throws.
		for (int i=0; i<propertyList.size(); i++)
		{
			ConfigProperty current = propertyList.elementAt(i);
			
			//if property is found, delete
			if (current.getProperty().equals(property) && current.getValue().equals(value) && current.getCommented() == false)
			{
				//delete comment
				if (removeComment)
					i = deleteComment(i);
				
				//remove element
				propertyList.removeElementAt(i);
				
				//leave method
				return;
			}
		}
		
		//if not found, throw exception
		throw new ConfigPropertyNotFoundException(property + "=" + value);
	}
	
	/* ********************************************************
	* Method:       deleteAll(String, boolean)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property, boolean removeComment
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  The name of the property to delete.
	* @param removeComment  Indicates whether any comments before the property should be deleted.
	* @exception ConfigPropertyNotFoundException	If property can not be found.
	**********************************************************/
	public void deleteAll(String property, boolean removeComment)
			throws ConfigPropertyNotFoundException
	{
		// This stays false when every entry with this name is disabled, so a property present only
		// in disabled form throws. When it throws, nothing has been removed.
		boolean found = false;
		
		// After each removal the index is stepped back inside the loop, so the entry that slides
		// into slot i is still examined. size() is re-read on every pass for the same reason.
		for (int i=0; i<propertyList.size(); i++)
		{
			ConfigProperty current = propertyList.elementAt(i);
			
			//if property is found, delete
			if (current.getProperty().equals(property) && current.getCommented() == false)
			{
				//delete comment
				if (removeComment)
					i = deleteComment(i);
				
				//remove element
				propertyList.removeElementAt(i);
				
				//decrement index due to removal of element
				i--;
				
				//flag as found
				found = true;
			}
		}
		
		//if not found, throw exception
		if (found == false)
			throw new ConfigPropertyNotFoundException(property);
	}
	
	/* ********************************************************
	* Method:       add(String, String)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property, String value
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  The name of the property to add.
	* @param value  The value of the property to add.
	**********************************************************/
	public void add(String property, String value)
	{
		// No comment. See the three-argument form for where the entry lands.
		add(property, value, null);
	}
	
	/* ********************************************************
	* Method:       add(String, String, String[])
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property, String value, String[] comment
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  See {@link #add(String, String)}
	* @param value  See {@link #add(String, String)}
	* @param comment  See {@link #insertComment(String[], int)}
	**********************************************************/
	public void add(String property, String value, String[] comment)
	{
		//if there are no other properties, insert first; otherwise, insert after the leading comment lines
		int count, index;
		// An empty list has no header to skip, so the comment and property go at the very start.
		// This matches what the scan below would give with a count of 0.
		if (propertyList.size() == 0)
		{
			index = insertComment(comment, 0);
			propertyList.insertElementAt(new ConfigProperty(property, value), index);
		}
		else
		{
			//count number of comment lines prior to first property
			for (count=0, index=0; index<propertyList.size(); index++, count++)
				if (propertyList.elementAt(index).getProperty().equals("COMMENT") == false)
					break;
			
			// count is the number of COMMENT entries before the first other entry, or the list
			// size if every entry is a comment. For [COMMENT, COMMENT, a=1] it is 2, so the new
			// comment and property go between the header and a=1. The scan checks only the name,
			// so a disabled property also ends the header.
			index = insertComment(comment, count);
			// The property takes the slot that insertComment returns, which lies after any comment
			// lines just added.
			propertyList.insertElementAt(new ConfigProperty(property, value), index);
		}
	}
	
	/* ********************************************************
	* Method:       addAtEnd(String, String)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property, String value
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  The name of the property to add.
	* @param value  The value of the property to add.
	**********************************************************/
	public void addAtEnd(String property, String value)
	{
		// Appends with no comment. The overriding three-argument form passes straight through to
		// ConfigFile.
		addAtEnd(property, value, null);
	}
	
	/* ********************************************************
	* Method:       addAtEnd(String, String, String[])
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property, String value, String[] comment
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  See {@link com.ibm.bbp.config.ConfigFile#addAtEnd(String, String)}.
	* @param value  See {@link com.ibm.bbp.config.ConfigFile#addAtEnd(String, String)}
	* @param comment  See {@link com.ibm.bbp.config.ConfigFile#addAtEnd(String, String, String[])}.
	**********************************************************/
	@Override
	public void addAtEnd(String property, String value, String[] comment)
	{
		super.addAtEnd(property, value, comment);
	}
	
	/* ********************************************************
	* Method:       exists(String)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property	Name of the property.
	* @return true if property exists, false otherwise.
	**********************************************************/
	public boolean exists(String property)
	{
		// Only enabled entries count. A property present solely in commented-out form reports
		// false here, while enable(property) can still find it.
		return (indexOfOccurrence(property, 1) != -1);
	}
	
	/* ********************************************************
	* Method:       get(String)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  The name of the property to return.
	* @return The value of the property, or null if property cannot be found.
	**********************************************************/
	public String get(String property)
	{
		// First enabled occurrence.
		return get(property, 1);
	}
	
	/* ********************************************************
	* Method:       get(String, int)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property, int occurrence
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  The name of the property to return.
	* @param occurrence  The occurrence number.
	* @return The value of the property, or null if property cannot be found.
	**********************************************************/
	public String get(String property, int occurrence)
	{
		// Occurrence is 1-based among enabled entries. An occurrence of 0 or below never matches
		// and gives null, the same as a missing property.
		int index = indexOfOccurrence(property, occurrence);
		
		if (index == -1)
			return null;
		
		return propertyList.elementAt(index).getValue();
	}
	
	/* ********************************************************
	* Method:       getAll(String)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  The name of the property to return.
	* @return An array of values with all occurrences of the property, or null if property cannot be found.
	**********************************************************/
	public String[] getAll(String property)
	{
		// Values come back in file order, one per enabled entry. Disabled entries are left out,
		// matching the numbering that get uses.
		int occurrences = numberOfOccurrences(property);
		
		// Returns null, not an empty array, when nothing matches.
		if (occurrences <= 0)
			return null;
		
		String[] array = new String[occurrences];
		
		// Each get call rescans the list from the start, so this costs one pass per occurrence.
		// Element i holds occurrence i+1.
		for (int i=0; i<occurrences; i++)
			array[i] = get(property, i+1);
		
		return array;
	}
	
	/* ********************************************************
	* Method:       set(String, String, String[], int)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property, String value, String[] comment, int occurrence
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  The name of the property to set.
	* @param value  The value of the property to set.
	* @param comment  The comment for the property to set.
	* @param occurrence  The occurrence number of the property to set.
	* @exception ConfigPropertyNotFoundException	If the property cannot be found.
	**********************************************************/
	public void set(String property, String value, String[] comment, int occurrence)
			throws ConfigPropertyNotFoundException
	{
		//get index of occurrence
		int index = indexOfOccurrence(property, occurrence);
		
		//if not found, throw exception
		if (index == -1)
			throw new ConfigPropertyNotFoundException(property + " occurrence=" + occurrence);
		
		//insert comment
		index = insertComment(comment, index);
		
		//set value and return
		propertyList.elementAt(index).setProperty(property);
		// The index used is the one insertComment returns, because comment lines added above the
		// property move it down. Only name and value change; the position and the enabled flag
		// stay as they were.
		propertyList.elementAt(index).setValue(value);
	}
	
	/* ********************************************************
	* Method:       set(String, String)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property, String value
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  See {@link #set(String, String, String[], int)}
	* @param value  See {@link #set(String, String, String[], int)}
	* @exception ConfigPropertyNotFoundException	See {@link #set(String, String, String[], int)}
	**********************************************************/
	public void set(String property, String value)
			throws ConfigPropertyNotFoundException
	{
		set(property, value, null, 1);
	}
	
	/* ********************************************************
	* Method:       set(String, String, int)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property, String value, int occurrence
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  See {@link #set(String, String, String[], int)}
	* @param value  See {@link #set(String, String, String[], int)}
	* @param occurrence	See {@link #set(String, String, String[], int)}
	* @exception ConfigPropertyNotFoundException	See {@link #set(String, String, String[], int)}
	**********************************************************/
	public void set(String property, String value, int occurrence)
			throws ConfigPropertyNotFoundException
	{
		set(property, value, null, occurrence);
	}
	
	/* ********************************************************
	* Method:       set(String, String, String[])
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property, String value, String[] comment
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  See {@link #set(String, String, String[], int)}
	* @param value  See {@link #set(String, String, String[], int)}
	* @param comment  See {@link #set(String, String, String[], int)}
	* @exception ConfigPropertyNotFoundException	See {@link #set(String, String, String[], int)}
	**********************************************************/
	public void set(String property, String value, String[] comment)
			throws ConfigPropertyNotFoundException
	{
		set(property, value, comment, 1);
	}
	
	/* ********************************************************
	* Method:       numberOfOccurrences(String)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  The name of the property.
	* @return The number of occurrences of the provided property.
	**********************************************************/
	public int numberOfOccurrences(String property)
	{
		// Disabled entries are not counted, so the result is the highest occurrence number that
		// indexOfOccurrence, get and set accept. insertAfterLast depends on that.
		int count = 0;
		
		for (int i=0; i<propertyList.size(); i++)
		{
			ConfigProperty current = propertyList.elementAt(i);
			
			//increment count if property matches
			if (current.getProperty().equals(property) && current.getCommented() == false)
				count++;
		}
		
		return count;
	}
	
	/* ********************************************************
	* Method:       occurrenceNumberOf(String, String)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property, String value
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  The name of the property.
	* @param value  The value of the property.
	* @return The occurrence number of the property and value, or -1 if not found.
	**********************************************************/
	public int occurrenceNumberOf(String property, String value)
	{
		// Counts enabled entries with this name in file order and returns the 1-based number of
		// the first one whose value matches. For a=x, a=z (disabled), a=y, value y gives 2. That
		// number fits get, set, delete and disable.
		int occurrence = 0;
		
		for (int i=0; i<propertyList.size(); i++)
		{
			ConfigProperty current = propertyList.elementAt(i);
			
			if (current.getProperty().equals(property) && current.getCommented() == false)
			{
				occurrence++;
				
				// The value comparison is exact and case-sensitive.
				if (current.getValue().equals(value))
					return occurrence;
			}
		}
		
		return -1;
	}
	
	/* ********************************************************
	* Method:       insertComment(String, String, int)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String comment, String target, int occurrence
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param comment  The comment to be inserted in the property list.
	* @param target  The name of the property that the comment will be inserted before.
	* @param occurrence  The occurrence number of the target property.
	* @exception ConfigPropertyNotFoundException	If the target property is not found.
	**********************************************************/
	public void insertComment(String comment, String target, int occurrence)
			throws ConfigPropertyNotFoundException
	{
		// Wraps the single line as a one-element array so both forms share one path.
		insertComment(new String[] { comment }, target, occurrence);
	}
	
	/* ********************************************************
	* Method:       insertComment(String[], String, int)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String[] comment, String target, int occurrence
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param comment  The comment to be inserted in the property list.
	* @param target  The name of the property that the comment will be inserted before.
	* @param occurrence  The occurrence number of the target property.
	* @exception ConfigPropertyNotFoundException	If the target property is not found.
	**********************************************************/
	public void insertComment(String[] comment, String target, int occurrence)
			throws ConfigPropertyNotFoundException
	{
		//get index of target occurrence
		int index = indexOfOccurrence(target, occurrence);
		
		//if not found, throw exception
		if (index == -1)
			throw new ConfigPropertyNotFoundException(target + " occurrence=" + occurrence);
		
		// The comment goes at the target's own index, not at the start of the target's existing
		// comment block. insertBefore, by contrast, first moves up through indexBeforeComment.
		insertComment(comment, index);
	}
	
	/* ********************************************************
	* Method:       getComment(String, int)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property, int occurrence
	* Returns:      String[] comment
	* Usage:        -
	**********************************************************
	* @param property  The name of the property.
	* @param occurrence  The occurrence number of the property.
	* @return Array of the comment, or null if comment cannot be found.
	**********************************************************/
	public String[] getComment(String property, int occurrence)
	{
		//get index of occurrence
		int index = indexOfOccurrence(property, occurrence);
		
		//if not found (produces -1) or first in list, then return
		if (index <= 0)
			return null;
		
		// The walk below meets comment lines bottom-up. Pushing them on a stack and popping them
		// back restores file order: [C1, C2, a=1] pushes C2, then C1, and yields {C1, C2}.
		Stack stack = new Stack();
		
		// Starts at the entry just above the property and stops at the first entry not named
		// COMMENT, so only the contiguous block directly above counts. The name is checked without
		// the enabled flag, so a disabled property also ends the block.
		for (ConfigProperty current = propertyList.elementAt(--index); current.getProperty().equals("COMMENT"); current = propertyList.elementAt(index))
		{
			stack.push(current.getValue());
			
			// Stops when the comment block reaches the top of the list. Without this check the
			// loop update would read elementAt(-1).
			if (--index == -1)
				break;
		}
		
		//reverse sequence of comments
		String[] comment = null;
		
		// With no comment lines directly above, the result is null rather than an empty array. The
		// loop below then runs zero times, so the null array is never written.
		if (stack.size() > 0)
			comment = new String[stack.size()];
		
		for (int i=0, size=stack.size(); i<size; i++)
			comment[i] = (String) stack.pop();
		
		//return comment
		return comment;
	}
	
	
	/* ********************************************************
	* Method:       deleteComment(String, int)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property, int occurrence
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  The name of the property.
	* @param occurrence  The occurrence number of the property.
	* @exception ConfigPropertyNotFoundException	If the target property is not found.
	**********************************************************/
	public void deleteComment(String property, int occurrence)
			throws ConfigPropertyNotFoundException
	{
		//get index of occurrence
		int index = indexOfOccurrence(property, occurrence);
		
		//if not found, throw exception
		if (index == -1)
			throw new ConfigPropertyNotFoundException(property + " occurrence=" + occurrence);
		
		//delete preceding comment
		deleteComment(index);
	}
	
	/* ********************************************************
	* Method:       indexBeforeComment(int)
	* Description:  Find beginning of a comment, if it exists,
	*                would be just before int index.
	**********************************************************
	* Inputs:       int index
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param index  The index of the property.
	* @return       The index of the start of the comment if it exists, index otherwise.
	**********************************************************/
	private int indexBeforeComment(int index)
	{
		//starting case: if index is 0, there is nothing before it
		if (index-1 == -1)
			return 0;
		
		// Steps up over consecutive COMMENT entries above index. For [x=1, C1, C2, a=1] with index
		// 3, it stops at x and returns 1, the first comment line. With no comment above, the
		// original index comes back.
		for (ConfigProperty current = propertyList.elementAt(--index); current.getProperty().equals("COMMENT"); current = propertyList.elementAt(index))
		{
			// A comment block that reaches the top of the list starts at 0. Returning here also
			// keeps the loop update from reading elementAt(-1).
			if (--index == -1)
				return 0;
		}
		
		return index+1;
	}
	
	/* ********************************************************
	* Method:       replaceCommentWithProperty(String, String, String)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String text, String property, String value
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param text  String to search for within the comment.
	* @param property  Impacted property (value to replace in format property=value).
	* @param value  Impacted property (value to replace in format property=value).
	* @exception ConfigPropertyNotFoundException	If a comment containing the text is not found.
	**********************************************************/
	public void replaceCommentWithProperty(String text, String property, String value)
			throws ConfigPropertyNotFoundException
	{
		// Only the first comment line containing text is converted. The match is a case-sensitive
		// substring test.
		for (int i=0; i<propertyList.size(); i++)
		{
			ConfigProperty current = propertyList.elementAt(i);
			
			//if property is found, set to value and return
			if (current.getProperty().equals("COMMENT") && current.getValue().indexOf(text) != -1)
			{
				// The entry is changed in place, so it keeps its position and its commented flag.
				// Comment lines that were above it now form the comment that getComment returns
				// for the new property.
				current.setProperty(property);
				current.setValue(value);
				
				//leave method
				return;
			}
		}
		
		//if not found, throw exception
		throw new ConfigPropertyNotFoundException("Comment containing " + text + " not found.");
	}
	
	/* ********************************************************
	* Method:       indexOfOccurrence(String, int)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property, int occurrence
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  The name of the property.
	* @param occurrence  The occurrence number of the property.
	* @return        Index of a property, or -1 if the property cannot be found.
	**********************************************************/
	private int indexOfOccurrence(String property, int occurrence)
	{
		// Occurrence is 1-based and counts only enabled entries with this name; the decrement runs
		// only when both the name and the flag match. For a=1, a=2 (disabled), a=3, occurrence 2
		// returns index 2. An occurrence of 0 or below never reaches zero and yields -1.
		int count = occurrence;
		
		for (int i=0; i<propertyList.size(); i++)
		{
			ConfigProperty current = propertyList.elementAt(i);
			
			if (current.getProperty().equals(property) && current.getCommented() == false && --count == 0)
				return i;
		}
		
		return -1;
	}
	
	/* ********************************************************
	* Method:       enable(String)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  The name of the property to enable.
	* @exception ConfigPropertyNotFoundException	If the property cannot be found.
	**********************************************************/
	public void enable(String property)
			throws ConfigPropertyNotFoundException
	{
		// Occurrence 1 here means the first disabled entry, not the first entry overall.
		enable(property, 1);
	}
	
	/* ********************************************************
	* Method:       enable(String, int)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property, int occurrence
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  The name of the property to enable.
	* @param occurrence  The occurrence number of the property to enable.
	* @exception ConfigPropertyNotFoundException	If the property cannot be found.
	**********************************************************/
	public void enable(String property, int occurrence)
			throws ConfigPropertyNotFoundException
	{
		// Unlike indexOfOccurrence, this counts only disabled entries, so its occurrence numbers
		// differ from those of get and disable. With a=1, a=2 (disabled), a=3 (disabled),
		// enable("a", 1) enables a=2. An entry that is already enabled is never matched.
		int count = occurrence;
		
		for (int i=0; i<propertyList.size(); i++)
		{
			ConfigProperty current = propertyList.elementAt(i);
			
			//if property is found, set to true and return
			if (current.getProperty().equals(property) && current.getCommented() == true && --count == 0)
			{
				//enable and return
				current.setCommented(false);
				
				//leave method
				return;
			}
		}
		
		//throw exception if property cannot be found
		throw new ConfigPropertyNotFoundException(property + " occurrence=" + occurrence);
	}
	
	/* ********************************************************
	* Method:       enable(String, String)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property, String value
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  The name of the property to enable.
	* @param value  The value of the property to enable.
	* @exception ConfigPropertyNotFoundException	If the property cannot be found.
	**********************************************************/
	public void enable(String property, String value)
			throws ConfigPropertyNotFoundException
	{
		// Picks the first disabled entry with this exact name and value. An enabled entry with the
		// same pair does not count, so enabling it a second time throws.
		for (int i=0; i<propertyList.size(); i++)
		{
			ConfigProperty current = propertyList.elementAt(i);
			
			//if property is found, set to true and return
			if (current.getProperty().equals(property) &&
				current.getValue().equals(value) &&
				current.getCommented() == true)
			{
				//enable and return
				current.setCommented(false);
				
				//leave method
				return;
			}
		}
		
		//throw exception if property cannot be found
		throw new ConfigPropertyNotFoundException(property + " value=" + value);
	}
	
	/* ********************************************************
	* Method:       disable(String)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  The name of the property to disable.
	* @exception ConfigPropertyNotFoundException	If the property cannot be found.
	**********************************************************/
	public void disable(String property)
			throws ConfigPropertyNotFoundException
	{
		// Occurrence 1 among enabled entries. Copies that are already disabled are skipped, so
		// repeated calls disable successive copies until none is left, and then it throws.
		disable(property, 1);
	}
	
	/* ********************************************************
	* Method:       disable(String, int)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property, int occurrence
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  The name of the property to disable.
	* @param occurrence  The occurrence number of the property to disable.
	* @exception ConfigPropertyNotFoundException	If the property cannot be found.
	**********************************************************/
	public void disable(String property, int occurrence)
			throws ConfigPropertyNotFoundException
	{
		//get index of occurrence
		int index = indexOfOccurrence(property, occurrence);
		
		//throw exception if property cannot be found
		if (index == -1)
			throw new ConfigPropertyNotFoundException(property + " occurrence=" + occurrence);
		
		//disable and return
		propertyList.elementAt(index).setCommented(true);
	}
	
	/* ********************************************************
	* Method:       disable(String, String)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String property, String value
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param property  The name of the property to disable.
	* @param value  The value of the property to disable.
	* @exception ConfigPropertyNotFoundException	If the property cannot be found.
	**********************************************************/
	public void disable(String property, String value)
			throws ConfigPropertyNotFoundException
	{
		// Picks the first enabled entry with this exact name and value. Only the flag flips; the
		// entry's position and the comment lines above it are untouched.
		for (int i=0; i<propertyList.size(); i++)
		{
			ConfigProperty current = propertyList.elementAt(i);
			
			//if property is found, set to true and return
			if (current.getProperty().equals(property) &&
				current.getValue().equals(value) &&
				current.getCommented() == false)
			{
				//disable and return
				current.setCommented(true);
				
				//leave method
				return;
			}
		}
		
		//throw exception if property cannot be found
		throw new ConfigPropertyNotFoundException(property + " value=" + value);
	}
}
