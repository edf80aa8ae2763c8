package com.ibm.bbp.config;

import java.util.NoSuchElementException;

/* ********************************************************
 *
 * File:          ConfigTextFile
 * Description:   An extension of ConfigFile providing support for
 *                files containing text (no property=value requirement).
 * Usage:         -
 **********************************************************
 * @see			com.ibm.bbp.config.ConfigFile
 * @see			com.ibm.bbp.config.ConfigFileException
 **/
public class ConfigTextFile extends ConfigFile
{
	/** Int used for navigation through the text file */
	private int linePointer;
	
	/** A Boolean to indicate that the line pointer is currently at a valid element */
	private boolean currentExists;
	
	/* ********************************************************
	* Constructor:  ConfigTextFile(String, boolean, int, String[])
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
	public ConfigTextFile(String fileName, boolean create, int vStyle, String[] header)
			throws ConfigFileException
	{
		//call superclass constructor
		super(fileName, create, vStyle, header);
		
		//initialize instance variables
		linePointer = 0;
		// Pointer 0 with no current line means positioned before the first line. While
		// currentExists is true, linePointer is the 1-based number of the current line and also
		// the 0-based index of the line that nextLine returns next.
		currentExists = false;
	}
	
	/* ********************************************************
	* Constructor:  ConfigTextFile(String, boolean, int)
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
	public ConfigTextFile(String fileName, boolean create, int vStyle)
			throws ConfigFileException
	{
		//call superclass constructor
		super(fileName, create, vStyle);
		
		//initialize instance variables
		linePointer = 0;
		currentExists = false;
	}
	
	/* ********************************************************
	* Constructor:  ConfigTextFile(String)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String fileName
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param fileName  See superclass {@link com.ibm.bbp.config.ConfigFile#ConfigFile(String, boolean, int, String[])}
	* @exception ConfigFileException	See superclass {@link com.ibm.bbp.config.ConfigFile#ConfigFile(String, boolean, int, String[])}
	**********************************************************/
	public ConfigTextFile(String fileName)
			throws ConfigFileException
	{
		//call superclass constructor
		super(fileName);
		
		//initialize instance variables
		linePointer = 0;
		currentExists = false;
	}
	
	/* ********************************************************
	* Method:       hasNextLine()
	* Description:  Checks whether the text file has another
	*                line, starting at the linePointer.
	**********************************************************
	* Inputs:       -
	* Returns:      boolean
	* Usage:        -
	**********************************************************
	* @return	true if there is a next line, false otherwise.
	**********************************************************/
	public boolean hasNextLine()
	{
		// Counts every entry, comment lines included. So nextLine walks all lines, while the
		// matched-line search sees only OTHERLINE entries.
		return numberOfLines() > linePointer;
	}
	
	/* ********************************************************
	* Method:       nextLine()
	* Description:  Return the next line.
	**********************************************************
	* Inputs:       -
	* Returns:      String
	* Usage:        -
	**********************************************************
	* @return	next line
	**********************************************************/
	public String nextLine()
	{
		if (hasNextLine() == false)
			throw new NoSuchElementException();
		
		currentExists = true;
		// Reads index linePointer and then advances it, so afterwards the pointer equals the
		// 1-based number of the line just returned. The first call reads index 0 and leaves the
		// pointer at 1.
		return propertyList.elementAt(linePointer++).getValue();
	}

	/* ********************************************************
	* Method:       hasNextMatchedLine(String)
	* Description:  Checks whether the text file has another
	*                line containing the match parameter, starting
	*                at the linePointer.
	**********************************************************
	* Inputs:       String match
	* Returns:      boolean
	* Usage:        -
	**********************************************************
	* @param match	The character sequence to find in a line.
	* @return	true if the match is found, false otherwise.
	**********************************************************/
	public boolean hasNextMatchedLine(String match)
	{
		// Does not move the pointer.
		return findNextMatchedLine(match) != -1;
	}

	/* ********************************************************
	* Method:       nextMatchedLine(String)
	* Description:  Return the next line that contains the match parameter,
	*                starting at the linePointer.
	**********************************************************
	* Inputs:       String match
	* Returns:      String
	* Usage:        -
	**********************************************************
	* @param match	The character sequence to find in a line.
	* @return	next matched line
	**********************************************************/
	public String nextMatchedLine(String match)
	{
		if (hasNextMatchedLine(match) == false)
			throw new NoSuchElementException();
		
		// Jumps to the 0-based index of the match, so nextLine reads that line and leaves the
		// pointer one past it. The search starts at linePointer, the line after the current one,
		// so repeated calls walk forward and never return the current line again.
		linePointer = findNextMatchedLine(match);
		currentExists = true;
		return nextLine();
	}
	
	/* ********************************************************
	* Method:       findNextMatchedLine(String)
	* Description:  Look for a line with the search parameter,
	*                and return the line number.
	**********************************************************
	* Inputs:       String search
	* Returns:      int
	* Usage:        -
	**********************************************************
	* @param search	The character sequence to find in a line.
	* @return	an int representation of the line number, or -1 if not found
	**********************************************************/
	private int findNextMatchedLine(String search)
	{
		for (int i=linePointer; i<propertyList.size(); i++)
		{
			ConfigProperty current = propertyList.elementAt(i);
			
			// Only enabled OTHERLINE entries can match. Comment lines and disabled lines are
			// passed over, although nextLine would return them.
			if (current.getProperty().equals("OTHERLINE") &&
				current.getCommented() == false &&
				current.containsText(search))
				return i;
		}
		
		return -1;
	}
	
	/* ********************************************************
	* Method:       getCurrentLineNumber()
	* Description:  Gets the current line number (index).
	**********************************************************
	* Inputs:       -
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @return	an int, the line number
	* @exception IllegalStateException	If there is no current line.
	**********************************************************/
	public int getCurrentLineNumber()
	{
		// currentExists is false before the first nextLine, after reset and after
		// deleteCurrentLine, so a number is returned only while it names a real line.
		if (currentExists == false)
			throw new IllegalStateException();
		
		// 1-based, so after the first nextLine this is 1.
		return linePointer;
	}

	/* ********************************************************
	* Method:       reset()
	* Description:  Resets the internal line pointer to the
	*                start of the text file.
	**********************************************************
	* Inputs:       -
	* Returns:      -
	* Usage:        -
	**********************************************************/
	public void reset()
	{
		currentExists = false;
		linePointer = 0;
	}
	
	/* ********************************************************
	* Method:       numberOfLines()
	* Description:  Returns the size int, or number of lines in the
	*                contents of the text file.
	**********************************************************
	* Inputs:       -
	* Returns:      int
	* Usage:        -
	**********************************************************
	* @return	an int, the number of lines
	**********************************************************/
	public int numberOfLines()
	{
		return propertyList.size();
	}
	
	
	/* ********************************************************
	* Method:       addLineAtEnd(String line)
	* Description:  Add a line at the end of the file.
	**********************************************************
	* Inputs:       String line
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param line	An new line to add at the end.
	**********************************************************/
	public void addLineAtEnd(String line)
	{
		addLineAtEnd(line, null);
	}
	
	/* ********************************************************
	* Method:       addLineAtEnd(String line, String[] comment)
	* Description:  Add a line at the end of the file.
	**********************************************************
	* Inputs:       String line, String[] comment
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param line	An new line to add at the end.
	* @param comment	An array of comments (one per line).
	**********************************************************/
	public void addLineAtEnd(String line, String[] comment)
	{
		// Stored as OTHERLINE whatever the text looks like. insertLineAtIndex, by contrast,
		// classifies the text with isCommentLine.
		addAtEnd("OTHERLINE", line, comment);
	}
	
	/* ********************************************************
	* Method:       isValidLineNumber(int lineNumber)
	* Description:  Check to see if the lineNumber is a valid
	*                line number, that is, is within the range
	*                of line numbers of the text file.
	**********************************************************
	* Inputs:       int lineNumber
	* Returns:      boolean
	* Usage:        -
	**********************************************************
	* @param lineNumber	The line number of type int.
	* @return	true if the line number is valid, false otherwise
	**********************************************************/
	private boolean isValidLineNumber(int lineNumber)
	{
		// Line numbers are 1-based, from 1 to the number of entries, so 0 is never valid.
		if (lineNumber > 0 && lineNumber <= propertyList.size())
			return true;
		else
			return false;
	}
	
	/* ********************************************************
	* Method:       readLine(int)
	* Description:  Reads a line at line pointer.
	**********************************************************
	* Inputs:       int linePointer
	* Returns:      String
	* Usage:        -
	**********************************************************
	* @param linePointer The line number to position the line pointer to.
	* @return A String containing the text of the line read, or null if the linePointer is not valid.
	**********************************************************/
	public String readLine(int linePointer)
	{
		String text = null;
		
		// Out-of-range numbers give null and leave the pointer untouched.
		if (isValidLineNumber(linePointer))
		{
			// Positions the pointer on the given line and marks it current so readCurrentLine
			// accepts it. Every numbered-line method follows this pattern.
			this.linePointer = linePointer;
			currentExists = true;
			text = readCurrentLine();
			// Every numbered-line method ends with reset, which discards any position reached with
			// nextLine. After this call, nextLine starts again at the first line.
			reset();
		}
		
		return text;
	}
	
	/* ********************************************************
	* Method:       readCurrentLine()
	* Description:  Read a line at the current line pointer.
	**********************************************************
	* Inputs:       -
	* Returns:      String
	* Usage:        -
	**********************************************************
	* @return A String containing the text of the line read.
	**********************************************************/
	public String readCurrentLine()
	{
		if (currentExists == false)
			throw new IllegalStateException();

		// linePointer - 1 turns the 1-based current line number into its list index.
		return propertyList.elementAt(linePointer-1).getValue();
	}
	
	
	/* ********************************************************
	* Method:       replaceLine(int, String)
	* Description:  Modify a line at line pointer.
	**********************************************************
	* Inputs:       int linePointer, String newLine
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param linePointer The line number to position the line pointer to.
	* @param newLine The line to replace the line at the line pointer.
	**********************************************************/
	public void replaceLine(int linePointer, String newLine)
	{
		// Invalid line numbers are ignored silently, here and in the other numbered-line methods,
		// with no exception.
		if (isValidLineNumber(linePointer))
		{
			this.linePointer = linePointer;
			currentExists = true;
			replaceCurrentLine(newLine);
			reset();
		
		}
	}
	
	/* ********************************************************
	* Method:       replaceCurrentLine(String)
	* Description:  Modify a line at line pointer.
	**********************************************************
	* Inputs:       String newLine
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param newLine The line to replace the line at the line pointer.
	**********************************************************/
	public void replaceCurrentLine(String newLine)
	{
		if (currentExists == false)
			throw new IllegalStateException();

		// The line is removed and re-inserted rather than having its value set, so
		// insertLineAtIndex reclassifies the new text. It may become a COMMENT entry, and it
		// starts enabled whatever the old flag was.
		deleteLineAtIndex(linePointer-1);
		insertLineAtIndex(linePointer-1, newLine);
	}
	
	/* ********************************************************
	* Method:       deleteLine(int)
	* Description:  Delete a line at line pointer.
	**********************************************************
	* Inputs:       int linePointer
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param linePointer The line number of the line to delete.
	**********************************************************/
	public void deleteLine(int linePointer)
	{
		if (isValidLineNumber(linePointer))
		{
			this.linePointer = linePointer;
			currentExists = true;
			deleteCurrentLine();
			reset();
		}
	}
	
	/* ********************************************************
	* Method:       deleteCurrentLine()
	* Description:  Delete a line at current pointer.
	**********************************************************
	* Inputs:       -
	* Returns:      -
	* Usage:        -
	**********************************************************/
	public void deleteCurrentLine()
	{
		if (currentExists == false)
			throw new IllegalStateException();
		
		deleteLineAtIndex(linePointer-1);
		// After removal, the following line moves into index linePointer - 1, and stepping the
		// pointer back makes nextLine return it. At pointer 3, deleting line 3 leaves pointer 2,
		// and the next read is the old line 4. There is no current line afterwards.
		linePointer--;
		currentExists = false;
	}
	
	/* ********************************************************
	* Method:       deleteLineAtIndex(int)
	* Description:  -<br>
	**********************************************************
	* Inputs:       int
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param index	The index of the ConfigProperty to delete.
	**********************************************************/
	private void deleteLineAtIndex(int index)
	{
		propertyList.removeElementAt(index);
	}
	
	/* ********************************************************
	* Method:       insertBeforeLine(int linePointer, String newLine)
	* Description:  Insert a line before line pointer.
	**********************************************************
	* Inputs:       int linePointer, String newLine
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param linePointer The line number of the line to insert before.
	* @param newLine The line of text to insert.
	**********************************************************/
	public void insertBeforeLine(int linePointer, String newLine)
	{
		if (isValidLineNumber(linePointer))
		{
			this.linePointer = linePointer;
			currentExists = true;
			insertBeforeCurrentLine(newLine);
			reset();
		}
	}

	/* ********************************************************
	* Method:       insertBeforeCurrentLine(String newLine)
	* Description:  Insert a line before current pointer.
	**********************************************************
	* Inputs:       String newLine
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param newLine The line of text to insert.
	**********************************************************/
	public void insertBeforeCurrentLine(String newLine)
	{
		if (currentExists == false)
			throw new IllegalStateException();

		insertLineAtIndex(linePointer-1, newLine);
		// The new line takes the current line's index and pushes it down one, and the increment
		// keeps the pointer on the same line. At pointer 3, the insert goes to index 2, the old
		// line moves to index 3, and the pointer becomes 4.
		linePointer++;
	}
	
	/* ********************************************************
	* Method:       insertAfterLine(int linePointer, String newLine)
	* Description:  Insert a line after line pointer.
	**********************************************************
	* Inputs:       int linePointer, String newLine
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param linePointer The line number of the line to insert after.
	* @param newLine The line of text to insert.
	**********************************************************/
	public void insertAfterLine(int linePointer, String newLine)
	{
		if (isValidLineNumber(linePointer))
		{
			this.linePointer = linePointer;
			currentExists = true;
			insertAfterCurrentLine(newLine);
			reset();
		}
	}

	/* ********************************************************
	* Method:       insertAfterCurrentLine(String newLine)
	* Description:  Insert a line after current pointer.
	**********************************************************
	* Inputs:       String newLine
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param newLine The line of text to insert.
	**********************************************************/
	public void insertAfterCurrentLine(String newLine)
	{
		if (currentExists == false)
			throw new IllegalStateException();

		insertLineAtIndex(linePointer, newLine);
		// The new line is inserted at index linePointer, right below the current line. The
		// increment makes the new line current, so the next nextLine continues after it instead of
		// returning it.
		linePointer++;
	}
	
	/* ********************************************************
	* Method:       insertLineAtIndex(int, String)
	* Description:  -<br>
	**********************************************************
	* Inputs:       int index, String line
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param index	The index at which to insert the ConfigProperty.
	* @param line	The line of text to insert.
	**********************************************************/
	private void insertLineAtIndex(int index, String line)
	{
		String type = "OTHERLINE";
		
		// Text that isCommentLine accepts is stored as COMMENT, which findNextMatchedLine,
		// replaceInCurrentLine and replaceAll then pass over.
		if (isCommentLine(line))
			type = "COMMENT";
		
		propertyList.add(index, new ConfigProperty(type, line));
	}
	
	/* ********************************************************
	* Method:       replaceInLine(int, String, String)
	* Description:  -<br>
	**********************************************************
	* Inputs:       int linePointer, String oldName, String newName
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param linePointer The line number to position the line pointer to before the replacement.
	* @param oldName  The name to be replaced.
	* @param newName  The replacement name.
	**********************************************************/
	public void replaceInLine(int linePointer, String oldName, String newName)
	{
		if (isValidLineNumber(linePointer))
		{
			this.linePointer = linePointer;
			currentExists = true;
			replaceInCurrentLine(oldName, newName);
			reset();
		
		}
	}
	
	/* ********************************************************
	* Method:       replaceInCurrentLine(String, String)
	* Description:  Replace a String with another in the current line.
	**********************************************************
	* Inputs:       String oldName, String newName
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param oldName  The name to be replaced.
	* @param newName  The replacement name.
	**********************************************************/
	public void replaceInCurrentLine(String oldName, String newName)
	{
		if (currentExists == false)
			throw new IllegalStateException();

		ConfigProperty line = propertyList.elementAt(linePointer-1);
		// Only OTHERLINE entries are edited, whether enabled or disabled. On a comment line, or
		// when oldName is absent, nothing changes and nothing is reported.
		if (line.getProperty().equals("OTHERLINE") && line.containsText(oldName))
			line.replaceText(oldName, newName);
	}
	
	/* ********************************************************
	* Method:       isCurrentLineComment()
	* Description:  Checks whether the current line is
	*                commented out.
	**********************************************************
	* Inputs:       -
	* Returns:      boolean
	* Usage:        -
	**********************************************************
	* @return	true if the current line is a comment, false otherwise
	**********************************************************/
	public boolean isCurrentLineComment()
	{
		if (currentExists == false)
			throw new IllegalStateException();
		
		// Tests the commented flag only, not the COMMENT name. A line stored as a COMMENT entry by
		// insertLineAtIndex starts with the flag false and so reports false.
		if (propertyList.elementAt(linePointer-1).getCommented() == true)
			return true;
		else
			return false;
	}
	
	/* ********************************************************
	* Method:       insertCommentBeforeLine(int, String[])
	* Description:  Inserts a comment at the specified line pointer
	**********************************************************
	* Inputs:       int, String[]
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param linePointer	The index of the property before which to insert the comment.
	* @param comment	The text to insert as a comment.
	**********************************************************/
	public void insertCommentBeforeLine(int linePointer, String[] comment)
	{
		if (isValidLineNumber(linePointer))
		{
			this.linePointer = linePointer;
			currentExists = true;
			insertCommentBeforeCurrentLine(comment);
			reset();
		}
	}
	
	/* ********************************************************
	* Method:       insertCommentBeforeCurrentLine(String[])
	* Description:  -<br>
	**********************************************************
	* Inputs:       String[] comment
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param comment  The comment text to insert.
	**********************************************************/
	public void insertCommentBeforeCurrentLine(String[] comment)
	{
		if (currentExists == false)
			throw new IllegalStateException();
		
		// The index that insertComment returns is taken as the current line's new 0-based position
		// after the comment lines go above it. Adding 1 turns it back into the 1-based pointer.
		linePointer = insertComment(comment, linePointer-1) + 1;
	}
	
	/* ********************************************************
	* Method:       deleteCommentBeforeLine(int)
	* Description:  Deletes the comment before the specified line pointer
	**********************************************************
	* Inputs:       int
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param linePointer	The index of the property before which to delete the comment.
	**********************************************************/
	public void deleteCommentBeforeLine(int linePointer)
	{
		if (isValidLineNumber(linePointer))
		{
			this.linePointer = linePointer;
			currentExists = true;
			deleteCommentBeforeCurrentLine();
			reset();
		}
	}
	
	/* ********************************************************
	* Method:       deleteCommentBeforeCurrentLine()
	* Description:  Deletes the comment before the current line
	**********************************************************
	* Inputs:       -
	* Returns:      -
	* Usage:        -
	**********************************************************/
	public void deleteCommentBeforeCurrentLine()
	{
		if (currentExists == false)
			throw new IllegalStateException();
		
		// The index that deleteComment returns is taken as the current line's 0-based position
		// after the lines above it are removed. Adding 1 makes it the 1-based pointer again.
		linePointer = deleteComment(linePointer-1) + 1;
	}
	
	/* ********************************************************
	* Method:       replaceAll(String, String)
	* Description:  Replaces all occurrences of oldName with
	*                newName in all OTHERLINE ConfigProperty lines.
	**********************************************************
	* Inputs:       String oldName, String newName
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param oldName  The name to be replaced.
	* @param newName  The replacement name.
	**********************************************************/
	public void replaceAll(String oldName, String newName)
	{
		// Edits every OTHERLINE entry, enabled or disabled, unlike findNextMatchedLine, which
		// skips disabled lines. The line pointer is not changed.
		for (int i=0; i<propertyList.size(); i++)
		{
			ConfigProperty current = propertyList.elementAt(i);
			
			//if property is found, replace text value and continue on
			if (current.getProperty().equals("OTHERLINE") && current.containsText(oldName))
				current.replaceText(oldName, newName);
		}
	}
}
