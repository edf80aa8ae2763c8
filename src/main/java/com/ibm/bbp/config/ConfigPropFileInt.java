/*
 * Runs a single edit or query on a config file from command-line arguments. The first argument
 * names the action, the second the file, and the rest supply the key or text line, a new value and
 * an optional comment. The action name is mapped to a number that picks both the kind of file to
 * open and the switch case to run. The file is opened with an exclusive lock before arguments past
 * the third are checked, and changing actions call save() straight after the change. Failures
 * print a message and exit with status 1.
 */
package com.ibm.bbp.config;

import java.util.HashMap;
import java.util.NoSuchElementException;

/**
 * Command-line tool to query and modify properties files and text files through ConfigPropertiesFile and ConfigTextFile.
 */

public class ConfigPropFileInt {

	// changes a property
	public static final String UPDATE_PRP = "updateprp";

	// remove a property
	public static final String REMOVE_PRP = "removeprp";

	// add property
	public static final String ADD_PRP = "addprp";

	// query property
	public static final String QUERY_PRP = "queryprp";

	// add a txt line
	public static final String ADDTXT_PRP = "addtxt";

	// change a txt line
	public static final String REPLACETXT_PRP = "replacetxt";

	// query txt line
	public static final String QUERYTXT_PRP = "querytxt";

	public static String separator = " ";

	/**
	 * Numbers 1 to 4 are property-file actions and 5 to 7 are text-file actions. main relies on
	 * this split when it tests actionValue <= 4, and on each number matching a switch case.
	 */
	static HashMap<String, Integer> ActionMap = new HashMap<String, Integer>();

	static {
		ActionMap.put(UPDATE_PRP, new Integer(1));
		ActionMap.put(ADD_PRP, new Integer(2));
		ActionMap.put(REMOVE_PRP, new Integer(3));
		ActionMap.put(QUERY_PRP, new Integer(4));
		ActionMap.put(ADDTXT_PRP, new Integer(5));
		ActionMap.put(REPLACETXT_PRP, new Integer(6));
		ActionMap.put(QUERYTXT_PRP, new Integer(7));
	}

	/**
	 * Returns the case number for a known action name, or -1 after printing a message for any
	 * other name.
	 */
	private static int getActionValue(String act) {
		if (ActionMap.containsKey(act)) {
			return ActionMap.get(act).intValue();
		} else {
			System.out.println("Invalid Action: " + act);
			return -1;
		}
	}

	public static void main(String cmdArgs[]) {
		String propFileName = null;
		String propPath = null;
		String newValue = null;
		String action = null;
		String comment = null;
		String txtLine = null;
		String newTxtLine = null;
		int lockOption = 0;
		int argCnt = 0;

		ConfigPropertiesFile propFile = null;
		ConfigTextFile txtFile = null;

		argCnt = cmdArgs.length;
		int actionValue = -1;

		// At least three arguments are required, because every action reads cmdArgs[2]; with two
		// or fewer, the program exits before any file is opened.
		if (argCnt <= 2) {
			System.out.println("Invalid argument list");
			System.exit(1);
		} else {
			action = cmdArgs[0];
			propFileName = cmdArgs[1];

			// Get the integer value for the action
			actionValue = getActionValue(action);
		}

		try {
			// An unknown action's -1 also passes this test, so a properties file is opened before
			// the default case reports the action as invalid. The true flag makes ConfigFile skip
			// its existence check, open the file in "rw" mode and keep it open under an exclusive
			// lock after loading, which save() requires; "rw" mode creates a missing file rather
			// than failing.
			if (actionValue <= 4) {
				propFile = new ConfigPropertiesFile(propFileName, true,
						lockOption);
			} else {
				txtFile = new ConfigTextFile(propFileName, true, lockOption);
			}// if
		} catch (ConfigFileException pe) {
			System.out
					.println("Could not create properties object : " + pe);
			System.exit(1);
		}

		// Only addtxt treats the third argument as a text line here; replacetxt and querytxt read
		// cmdArgs[2] again in their own cases.
		if (actionValue == 5)
			txtLine = cmdArgs[2];
		else
			propPath = cmdArgs[2];

		switch (actionValue) {
		case 1: // update/change a property/subproperty
			// Four arguments supply a new value, and a fifth becomes a one-line comment:
			// "updateprp app.properties port 8080 note" passes port, 8080 and {"note"} to set.
			if (argCnt < 4) {
				System.out.println("Invalid argument list");
				System.exit(1);
			} else if (argCnt < 5) {
				newValue = cmdArgs[3];
			} else {
				newValue = cmdArgs[3];
				comment = cmdArgs[4];
			}

			try {
				if (comment != null) {
					String[] str = new String[1];
					str[0] = comment;
					propFile.set(propPath, newValue, str);
					// save() rewrites the locked file from the in-memory list, trims any old bytes
					// past the new end, then releases the lock and closes the file.
					propFile.save();
				} else {
					propFile.set(propPath, newValue);
					propFile.save();
				}
			} catch (ConfigPropertyNotFoundException pnf) {
				System.out.println("Could find properties key : " + pnf);
				System.exit(1);
			} catch (ConfigFileException pe) {
				System.out.println("Could not change properties file : " + pe);
				System.exit(1);
			}
			break;

		case 2: // add a property
			if (argCnt < 4) {
				System.out.println("Invalid argument list");
				System.exit(1);
			} else if (argCnt < 5) {
				newValue = cmdArgs[3];
			} else {
				newValue = cmdArgs[3];
				comment = cmdArgs[4];
			}

			try {
				if (comment != null) {
					String[] str = new String[1];
					str[0] = comment;
					propFile.addAtEnd(propPath, newValue, str);
					propFile.save();
				} else {
					propFile.addAtEnd(propPath, newValue);
					propFile.save();
				}
			} catch (ConfigFileException pe) {
				System.out.println("Could not change properties file : " + pe);
				System.exit(1);
			}
			break;

		case 3: // remove a property
			try {
				propFile.delete(propPath, true);
				propFile.save();
			} catch (ConfigPropertyNotFoundException pnf) {
				System.out.println("Could find properties key : " + pnf);
				System.exit(1);
			} catch (ConfigFileException pe) {
				System.out.println("Could find properties key : " + pe);
				System.exit(1);
			}
			break;

		case 4: // query the property value
			String result = null;
			if (propFile.exists(propPath)) {
				result = propFile.get(propPath);
				System.out.println("Value of the property " + propPath
						+ " equals " + result);
			} else {
				System.out.println("Property " + propPath + " not found ");
			}
			break;

		case 5: // add text
			// A comment is taken only when there are exactly four arguments; with more, the extra
			// arguments are ignored and no comment is added.
			if (argCnt == 4)
				comment = cmdArgs[3];
			try {
				if (comment != null) {
					String[] str = new String[1];
					str[0] = comment;
					txtFile.addLineAtEnd(txtLine, str);
					txtFile.save();
				} else {
					txtFile.addLineAtEnd(txtLine);
					txtFile.save();
				}
			} catch (ConfigFileException pe) {
				System.out.println("Could not change properties file : " + pe);
				System.exit(1);
			}
			break;

		case 6: // change a line of text
			try {
				if (argCnt < 4) {
					System.out.println("Invalid argument list");
					System.exit(1);
				} else {
					txtLine = cmdArgs[2];
					newTxtLine = cmdArgs[3];
				}

				// The file is saved only when a matching line is found; otherwise the program
				// exits with status 1 and nothing is written.
				if (txtFile.hasNextMatchedLine(txtLine)) {
					txtFile.replaceAll(txtLine, newTxtLine);
					txtFile.save();
				} else {
					System.out.println("Value not found in file : " + txtLine);
					System.exit(1);
				}
			} catch (ConfigFileException pe) {
				System.out.println("Could not change properties file : " + pe);
				System.exit(1);
			}
			break;

		case 7: // query a line of text
			// result was declared in case 4, but its scope is the whole switch block, so it is
			// reset here before reuse.
			result = null;
			String query = cmdArgs[2];

			if (txtFile.hasNextLine()) {
				try {
					result = txtFile.nextMatchedLine(query);
					System.out.println("Value of the property " + query
							+ " equals " + result);
				} catch (NoSuchElementException nex) {
					System.out.println("Property not found for : " + nex);
				}
			} else {
				System.out.println("Problem reading file : " + propFileName);
			}
			break;

		default:
			System.out.println("Invalid action");
		}

	}// main
}
