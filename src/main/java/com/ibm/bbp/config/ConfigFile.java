package com.ibm.bbp.config;

import com.ibm.bbp.config.lock.ConfigFileLock;
import com.ibm.bbp.config.lock.ConfigFileLockException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * <p>
 * This class is responsible for holding all the functions that are common to the reading, writing and modifying a file. <br>
 * The purpose of setting up this class is to avoid duplication of these common functions in ConfigPropertiesFile.java and ConfigTextFile.java
 * <p>
 * Each line of the file is held as a ConfigProperty object.
 */

public abstract class ConfigFile {

	/**
	 * The Properties file is turned into a <code>Vector</code> of ConfigProperty objects. <br>
	 * This vector holds all the properties of a Properties file. Each property corresponds to a line in the original properties file readable format.
	 */
	protected Vector<ConfigProperty> propertyList;

	/**
	 * Key for comment lines. Used when adding and removing properties/text. Value = "COMMENT".
	 */
	protected static final String commentKey = "COMMENT";

	/**
	 * Key for empty lines. Used when adding and removing properties/text. Value = "EMPTYLINE".
	 */
	protected static final String emptyLineKey = "EMPTYLINE";

	/**
	 * Key for other lines. This is a catch all key. Used when adding and removing properties/text. Value = "OTHERLINE".
	 */
	protected static final String otherLineKey = "OTHERLINE";

	/**
	 * Characters that by convention indicate a comment line. The default is '#' and ';'.
	 */
	protected String[] commentDelimiters;

	/**
	 * File handle for the file where the properties are stored.
	 */
	private RandomAccessFile propertiesFile;

	/**
	 * Name of config file.
	 */
	private String propertiesFileName;

	/**
	 * File lock handle for propertiesFile.
	 */
	private ConfigFileLock propertiesFileLock;

	/*
	 * String constants used in loadPropertiesFile method.
	 */
	private static final String writeable = "rw";
	private static final String readable = "r";

	/**
	 * Every line is rewritten with this separator on save, so a file read with "\r\n" is saved
	 * with "\n" if the separator is "\n".
	 */
	private String sep = System.getProperty("line.separator");

	/**
	 * Windows Line Separator.
	 */
	public static final String WINDOWS_LINE_SEPARATOR = "\r\n";

	/**
	 * Unix Line Separator.
	 */
	public static final String UNIX_LINE_SEPARATOR = "\n";

	/**
	 * Creates a ConfigFile object with custom <code>commentDelimiters</code>.
	 * 
	 * @param propertiesFileName
	 *            Name of the ConfigFile to be used.
	 * @param lockExclusively
	 *            Set to true if lock should be an exclusive lock.
	 * @param waitOptions
	 *            Wait mode passed to the lock when it is obtained.
	 * @param commentDelimiters
	 *            Character sequence which indicates the start of a comment line. <br>
	 *            Example: If <code>commentDelimiters</code> is {"#", ";"}, all the lines in the file that start with either "#" or ";" are treated as
	 *            commented lines.
	 * @throws ConfigFileException
	 *             If the specified ConfigFile is not found, or if another exception occurs.
	 */
	protected ConfigFile(String propertiesFileName, boolean lockExclusively, int waitOptions, String[] commentDelimiters) throws ConfigFileException {

		// Save the specified comment delimiters.
		this.commentDelimiters = new String[commentDelimiters.length];
		// Copied so that later changes to the caller's array do not alter comment detection. A
		// null array throws NullPointerException.
		System.arraycopy(commentDelimiters, 0, this.commentDelimiters, 0, commentDelimiters.length);

		// Load the file.
		loadPropertiesFile(propertiesFileName, lockExclusively, waitOptions);
	}

	/**
	 * Creates a ConfigFile object with default <code>commentDelimiters</code>.
	 * 
	 * @param propertiesFileName
	 *            Name of the ConfigFile to be used.
	 * @param lockExclusively
	 *            Set to true if lock should be an exclusive lock.
	 * @param waitOptions
	 *            Wait mode passed to the lock when it is obtained.
	 * @throws ConfigFileException
	 */
	protected ConfigFile(String propertiesFileName, boolean lockExclusively, int waitOptions) throws ConfigFileException {

		this.commentDelimiters = new String[] { "#", ";" };

		loadPropertiesFile(propertiesFileName, lockExclusively, waitOptions);
	}

	/**
	 * Creates a ConfigFile object (read-only mode) with default <code>commentDelimiters</code>.
	 * 
	 * @param propertiesFileName
	 *            Name of the ConfigFile to be used.
	 * @throws ConfigFileException
	 */
	protected ConfigFile(String propertiesFileName) throws ConfigFileException {

		this.commentDelimiters = new String[] { "#", ";" };

		// Read-only: a shared lock with wait mode 0, released once loading ends.
		loadPropertiesFile(propertiesFileName, false, 0);
	}

	/**
	 * Loads the contents of a ConfigFile into memory in the form of a <code>propertyList</code> vector.
	 * 
	 * @param propertiesFileName
	 *            Name of the Properties file to be used.
	 * @param lockExclusively
	 *            Set to true if lock should be an exclusive lock.
	 * @param waitOptions
	 *            Wait mode passed to the lock when it is obtained.
	 * @throws ConfigFileException
	 */
	private void loadPropertiesFile(String propertiesFileName, boolean lockExclusively, int waitOptions) throws ConfigFileException {

		boolean loaded = false;

		try {

			this.propertyList = new Vector<ConfigProperty>();

			// If we are opening an existing file in read only mode, make sure that it exists.
			if (!lockExclusively) {
				File f = new File(propertiesFileName);
				// The existence check is skipped in exclusive mode, where the file is opened "rw"
				// and is created if it is missing.
				if (!f.exists())
					throw new ConfigFileException("Cannot find file: " + f.getCanonicalPath());
			}// if

			// Save properties file name.
			this.propertiesFileName = propertiesFileName;

			// Get the properties file.
			this.propertiesFile = new RandomAccessFile(propertiesFileName, lockExclusively ? writeable : readable);

			// And lock it.
			this.propertiesFileLock = new ConfigFileLock(this.propertiesFile, lockExclusively, waitOptions);

			// Now process its contents.
			String line;

			boolean property = false;

			// Only properties files split lines at '='. For text files every non-comment,
			// non-empty line is kept verbatim as OTHERLINE.
			if (this instanceof ConfigPropertiesFile) {
				property = true;
			}// if

			// RandomAccessFile.readLine turns each byte into one char and writeBytes writes the
			// low byte of each char, so byte content round-trips between load and save.
			while ((line = this.propertiesFile.readLine()) != null) {

				// Check for blank line. Note that ReadLine does not return the eol characters '\n', '\r\n', or '\r'
				if (line.length() <= 0) {
					this.propertyList.addElement(new ConfigProperty(emptyLineKey, ""));
					continue;
				}// if

				// Check for comment line.
				if (isCommentLine(line)) {

					// Save this as a comment line.
					String key = commentKey;
					String val = line;

					int pos = line.indexOf('=');
					if ((pos != -1) && (line.substring(0, pos).indexOf(' ') == -1)) {

						// Drops exactly one leading character as the delimiter. With the defaults,
						// "#a=b" gives key "a" and value "b", and "# a = b" stays a plain comment
						// because a space precedes '='. A line such as ";a=b" is later written
						// back as "#a=b", because save uses the first delimiter.
						key = line.substring(1, pos);
						val = line.substring(pos + 1);
					}// if

					this.propertyList.addElement(new ConfigProperty(key, val, true));

				} else {

					int pos = line.indexOf('=');
					if (property && (pos != -1)) {

						// Splits at the first '=', so "a=b=c" gives key "a" and value "b=c".
						this.propertyList.addElement(new ConfigProperty(line.substring(0, pos), line.substring(pos + 1, line.length())));
					} else {

						this.propertyList.addElement(new ConfigProperty(otherLineKey, line));
					}// if
				}// if
			}// while

			loaded = true;

		} catch (IOException e) {

			throw new ConfigFileException(e.toString());

		} catch (ConfigFileLockException e) {

			throw new ConfigFileException(e.toString());

		} finally {

			// In read-only mode the lock is released and the file closed as soon as the contents
			// are read, so save() on such an instance fails with "Cannot write to file". In
			// exclusive mode both stay open until save(), unlock() or a failure.
			if (!lockExclusively || !loaded) {
				try {
					if (this.propertiesFileLock != null) {
						this.propertiesFileLock.remove();
						this.propertiesFileLock = null;
					}// if
					if (this.propertiesFile != null) {
						this.propertiesFile.close();
						this.propertiesFile = null;
					}// if
				} catch (ConfigFileLockException le) {
				} catch (IOException ioe) {
				}
			}// if

		}// try
	}

	/**
	 * Inspects a line, and determines if it is a comment line. <br>
	 * This decision is based on the list of characters in the <code>commentDelimiters</code> array.
	 * 
	 * @param line
	 *            The line that should be inspected.
	 * @return true if <code>line</code> is a comment line, false otherwise.
	 */
	protected boolean isCommentLine(String line) {

		for (int index = 0; index < this.commentDelimiters.length; index++) {
			if (line.startsWith(this.commentDelimiters[index]))
				return true;
		}
		return false;
	}

	/**
	 * Inserts a list of comment lines into <code>propertyList</code>, before position <code>index</code>.
	 * 
	 * @param comment
	 *            Array of comment lines. Lines without a comment delimiter get the first delimiter prepended.
	 * @param index
	 *            Must be <= <code>propertyList.size()</code>.
	 * @return The index just past the last comment line inserted.
	 */
	protected int insertComment(String[] comment, int index) {

		// A null comment inserts nothing and returns index unchanged.
		if (comment == null)
			return index;

		for (int i = 0; i < comment.length; i++) {

			String line = comment[i];

			if (!isCommentLine(line)) {
				line = this.commentDelimiters[0] + line;
				// only supporting 1st element in commentDelimiter array.
			}// if

			// An index outside 0..size() makes Vector throw ArrayIndexOutOfBoundsException. Each
			// insert shifts later entries by one.
			this.propertyList.insertElementAt(new ConfigProperty(commentKey, line), index);
			index++;
		}// for

		return index;
	}

	/**
	 * Lock and file must be held prior to calling this routine.
	 * <p>
	 * Delete comment lines located before index <code>startBackFrom</code>.
	 * 
	 * @param startBackFrom
	 *            Index where we start searching backwards for comment lines.
	 * @return The index of the first non-comment line that we hit, when searching backwards.
	 */
	protected int deleteComment(int startBackFrom) {

		int ci = startBackFrom; // comment index

		// Zero or a negative index means there is nothing before it to inspect, and the index is
		// returned unchanged.
		if (ci <= 0) {
			return ci;
		}// if

		ci--;
		ConfigProperty p = this.propertyList.elementAt(ci);

		// Removes only the contiguous COMMENT entries directly before startBackFrom. Commented
		// properties with a parsed key are left alone. With [A, C1, C2, B] and startBackFrom=3, C1
		// and C2 are removed and 1 is returned, the new index of B.
		while (p.getProperty().equals(ConfigFile.commentKey)) {

			this.propertyList.removeElementAt(ci);
			ci--;
			if (ci == -1)
				return 0;
			p = this.propertyList.elementAt(ci);
		}// while

		return (ci + 1);
	}

	/**
	 * Set the line separator string. <br>
	 * The line separator string is written out whenever a new ConfigFile is saved.
	 * 
	 * @param separator
	 *            Can be any String, typically <code>WINDOWS_LINE_SEPARATOR</code> or <code>UNIX_LINE_SEPARATOR</code>.
	 */
	public void setLineSeparator(String separator) {

		this.sep = separator;
	}

	/**
	 * Stores the Properties contained in memory, in the in the form of <code>propertyList</code>, into a file. <br>
	 * This routine gets an exclusive lock on <code>newPropertiesFileName</code>, and then writes the contents of <code>propertyList</code> into the file.
	 * 
	 * @param newPropertiesFileName
	 *            Name of the file where the Properties have to be 'saved as'.
	 * @param waitOptions
	 *            Wait mode passed to the lock when it is obtained.
	 * @throws ConfigFileException
	 */
	public void saveAs(String newPropertiesFileName, int waitOptions) throws ConfigFileException {

		saveAs(newPropertiesFileName, waitOptions, false);
	}

	/**
	 * Stores the Properties contained in memory, in the in the form of <code>propertyList</code>, into a file. <br>
	 * This routine gets an exclusive lock on <code>newPropertiesFileName</code>, and then writes the contents of <code>propertyList</code> into the file.
	 * 
	 * @param newPropertiesFileName
	 *            Name of the file where the Properties have to be 'saved as'.
	 * @param waitOptions
	 *            Wait mode passed to the lock when it is obtained.
	 * @param keepLock
	 *            Set to true to keep the lock and file open after writing.
	 * @throws ConfigFileException
	 */
	private void saveAs(String newPropertiesFileName, int waitOptions, boolean keepLock) throws ConfigFileException {

		boolean hasLockAlready = false;
		RandomAccessFile f = null;
		ConfigFileLock lock = null;

		try {

			// Obtain lock on the new file.
			if (newPropertiesFileName == null) {

				// We already have lock, so use it.
				hasLockAlready = true;
				if (this.propertiesFile == null)
					throw new ConfigFileException("Cannot write to file");
				f = this.propertiesFile;
				// Rewrites the already open and locked file from its start, so the exclusive lock
				// must have been taken at load time.
				this.propertiesFile.seek(0L);

				lock = this.propertiesFileLock;
				if (lock == null)
					throw new ConfigFileException("Lock does not exist");
				if (!lock.isExclusive())
					throw new ConfigFileException("Lock not exclusive");

			} else {

				f = new RandomAccessFile(newPropertiesFileName, "rw");
				lock = new ConfigFileLock(f, true, waitOptions);
				f.setLength(0L);

				// Rename the propertyFile
				this.propertiesFileName = newPropertiesFileName;
			}// if

			// Now write out the contents of propertyList, into f.
			for (int index = 0; index < this.propertyList.size(); index++) {

				ConfigProperty p = this.propertyList.elementAt(index);

				// Reserved keys are checked before ordinary properties, so an entry whose key is
				// literally COMMENT, EMPTYLINE or OTHERLINE is written as its raw value and never
				// as key=value.
				if (p.getProperty().equals(ConfigFile.commentKey)) {
					f.writeBytes(p.getValue());
					f.writeBytes(this.sep);
				}// if
				else if (p.getProperty().equals(ConfigFile.emptyLineKey)) {
					// Empty-line entries write only the separator, and any stored value is
					// ignored.
					f.writeBytes(this.sep);
				}// if
				else if (p.getProperty().equals(ConfigFile.otherLineKey)) {
					f.writeBytes(p.getValue());
					f.writeBytes(this.sep);
				}// if
				else {
					if (p.getCommented())
						f.writeBytes(this.commentDelimiters[0]);
					f.writeBytes(p.getProperty() + "=" + p.getValue());
					f.writeBytes(this.sep);
				}// if

			}// for

		} catch (IOException e) {

			throw new ConfigFileException(e.toString());

		} catch (ConfigFileLockException le) {

			throw new ConfigFileException(le.toString());

		} finally {

			try {
				if (hasLockAlready) {
					if (f != null) {
						// Truncates at the end of what was just written, while the lock is still
						// held, so a shorter rewrite of the same file leaves no tail of the old
						// contents.
						f.setLength(f.getFilePointer());
					}// if
				}// if
					// Release lock we just acquired, if any.
				if (!keepLock) {
					if (lock != null) {
						lock.remove();
						lock = null;
					}// if
					if (f != null) {
						f.close();
						// The reused handle is cleared so that unlock() does not close it a second
						// time.
						if (hasLockAlready) { // propertiesFile was passed in,
												// and we just reused it. Now we
												// are gonna set this field to
												// null so we don't unlock it
												// again.
							this.propertiesFile = null;
						}// if
					}// if
				}// if
			} catch (IOException ioe) {

				throw new ConfigFileException(ioe.toString());

			} catch (ConfigFileLockException le) {

				throw new ConfigFileException(le.toString());

			}// try
		}// try

	}

	/**
	 * Stores the Properties contained in memory, in the in the form of <code>propertyList</code>, into a file. <br>
	 * Identical to <code>saveAs(String newPropertiesFileName, int waitOptions)</code> with <code>newPropertiesFileName=null</code>.<br>
	 * Ie., writes out the properties in-memory into the file upon which it already holds a lock.
	 * 
	 * @throws ConfigFileException
	 */
	public void save() throws ConfigFileException {

		// No new lock is taken, so waitOptions 0 has no effect here.
		saveAs(null, 0, false);
	}

	public void save(boolean keepLock) throws ConfigFileException {

		// With keepLock true the file stays open and exclusively locked, so later edits can be
		// saved again. Each save starts at offset 0.
		saveAs(null, 0, keepLock);
	}

	/**
	 * Unlocks the file that is locked by the current instance of ConfigFile.
	 * 
	 * @throws ConfigFileException
	 */
	public void unlock() throws ConfigFileException {

		try {

			// The lock is removed before the file is closed. A second call does nothing because
			// both fields are then null.
			if (this.propertiesFileLock != null) {
				this.propertiesFileLock.remove();
				this.propertiesFileLock = null;
			}// if

			if (this.propertiesFile != null) {
				try {
					this.propertiesFile.close();
				} catch (IOException ioe) {
				}
				this.propertiesFile = null;
			}// if

		} catch (ConfigFileLockException le) {

			throw new ConfigFileException(le.toString());
		}
	}

	/**
	 * Adds a new property to the <code>propertyList</code>. <br>
	 * The new property is always added to the end of this list, preceded by each line given in <code>comment</code>.
	 * <p>
	 * Lock and file must be held prior to calling this routine.
	 * 
	 * @param property
	 *            The property that is to be added.
	 * @param value
	 *            The value for <code>property</code>.
	 * @param comment
	 *            Comment for this property. Lines without a comment delimiter get the first delimiter prepended.
	 */
	protected void addAtEnd(String property, String value, String[] comment) {

		int index = 0;

		// No properties, so just insert it at the beginning.
		if (this.propertyList.size() == 0) {

			index = insertComment(comment, 0);
			this.propertyList.insertElementAt(new ConfigProperty(property, value), index);

		} else
		// Add at the end
		{

			// Comment lines that already start with a delimiter are appended unchanged.
			if (comment != null) {
				for (int i = 0; i < comment.length; i++) {

					String tmp = comment[i];

					if (!isCommentLine(tmp)) {
						tmp = this.commentDelimiters[0] + tmp;
					}
					this.propertyList.addElement(new ConfigProperty(commentKey, tmp));

				}// for
			}

			this.propertyList.addElement(new ConfigProperty(property, value));

		}// if
	}

	/**
	 * @return The name of the file into which this <code>properties</code> was read.
	 */
	public String getPropertiesFileName() {
		return propertiesFileName;
	}

	/**
	 * Displays all the properties.
	 */
	public void dump() {

		for (int i = 0; i < this.propertyList.size(); i++) {
			ConfigProperty p = this.propertyList.elementAt(i);
			// Comment entries print as "COMMENT=" followed by the full line.
			System.out.println(i + " " + (p.getCommented() ? this.commentDelimiters[0] : "") + p.getProperty() + "=" + p.getValue());
		}
	}

}
