package com.ibm.bbp.mysql.server;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.CommandRunner;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Runs SQL by piping statements to the mysql command-line client as root.
 */
public class MySqlManager {
	private CommandRunner cmd = null;
	private final String CLAS = this.getClass().getCanonicalName();
	private BBPLogger myLogger = null;

	public MySqlManager () {
		myLogger = BBPLoggerFactory.getLogger ("com.ibm.bbp.mysql.server.MySqlManager");
		cmd = new CommandRunner();
	}

	/**
	 * Changes given user's password to given password.
	 * @param user the specified user ID
	 * @param newPW the new password
	 * @throws BBPException
	 */
	public void changePassword (String user, String newPW) throws BBPException {
		try {
			ArrayList <String> queryList = new ArrayList <String>();
			// mysql.user is a view on current servers, so the localhost account (the one
			// grantUserAuthority creates) is changed with SET PASSWORD.
			queryList.add("SET PASSWORD FOR '" + escapeLiteral(user) + "'@'localhost' = PASSWORD('" + escapeLiteral(newPW) +"')");
			queryList.add("FLUSH PRIVILEGES");
			executeMultipleQueries(queryList);
		}
		catch (Exception e){
			BBPMessage msg = new BBPMessage ("BBP28010", null, user);
			myLogger.severe (msg, CLAS, "changePassword");
			throw new BBPException (msg);
		}
	}

	/**
	 * Changes given user's password to a newly generated password.
	 * @param user the specified user ID
	 * @return the new password
	 * @throws BBPException
	 */
	public String changePassword (String user) throws BBPException{
		String newPW = generateMySQLPassword();
		// The password is returned only if the change succeeded. Otherwise the exception
		// propagates.
		changePassword(user, newPW);
		return newPW;
	}


	/**
	 * Resets MySQL root password
	 * @throws BBPException
	 */
	public void resetRootPassword()
		throws BBPException
	{
		myLogger.trace ("Reseting MySQL root password", CLAS, "resetRootPassword");
	}

	/**
	 * Creates specified database.
	 * @param dbName the specified database name
	 */
	public void createDatabase(String dbName) throws BBPException{
		myLogger.trace ("Creating MySQL Database: " + dbName, CLAS, "createDatabase");
		String command = "create database " + quoteIdentifier(dbName);
		executeQuery(command);
	}

	/**
	 *  Grants user authority for the specified database.
	 * @param dbName the specified database
	 * @param user the specified user name
	 * @param password the password for the user
	 * @throws BBPException
	 */
	public void grantUserAuthority (String dbName, String user, String password) throws BBPException {
		myLogger.trace ("Granting all privileges to user: " + user + " on MySQL Database: " + dbName, CLAS, "grantUserAuthority");
		String command = "grant all privileges on " + quoteIdentifier(dbName) + ".* to '" + escapeLiteral(user)+"'@'localhost' identified by '" + escapeLiteral(password) + "'";
		executeQuery(command);
	}

	/**
	 * Grants user authority for the specified database.
	 * @param dbName the specified database
	 * @param user the specified user name
	 * @throws BBPException
	 * @returns Password
	 */
	public String grantUserAuthority (String dbName, String user)  throws BBPException{
		String pwd = generateMySQLPassword();
		grantUserAuthority (dbName, user, pwd);
		return pwd;
	}


	/**
	 * Generates password for MySQL
	 * @return String
	 * @throws BBPException
	 */
	public String generateMySQLPassword() throws BBPException{
		String result = "";

		myLogger.trace ("Generating MySQL Password", CLAS, "generateMySQLPassword");

		try {
			result = UUID.randomUUID().toString();
			// A UUID string is 36 characters with four hyphens, so the password is always 36
			// characters of hex and zeros; for example "123e4567-e89b-..." becomes
			// "123e45670e89b...".
			result = result.replace('-', '0');
		}
		catch (Exception e) {
			BBPMessage msg = new BBPMessage ("BBP28009", null);
			myLogger.severe(msg, CLAS, "generateMySQLPassword", e);
			throw new BBPException (msg);

		}

		return (result);
	}

	/**
	 * Drops the given local user.
	 * @param user the specified user ID
	 * @throws BBPException
	 */
	public void revokeUserAuthority (String user) throws BBPException{
		myLogger.trace ("Revoking MySQL Authority for user: " + user, CLAS, "revokeUserAuthority");
		// This drops only the localhost account, which is the one grantUserAuthority creates.
		String command = "drop user '" + escapeLiteral(user)+"'@'localhost'" ;
		executeQuery(command);
	}

	/**
	 * Drops the specified database.
	 * @param dbName the specified database name
	 * @throws BBPException
	 */
	public void dropDatabase (String dbName) throws BBPException{
		myLogger.trace ("Dropping MySQL Database: " + dbName, CLAS, "dropDatabase");
		String command = "drop database " + quoteIdentifier(dbName);
		executeQuery(command);
	}

	/**
	 * Runs the given queries through the mysql client as root.
	 * @param queryList the queries to run
	 * @return the output lines of the client
	 * @throws BBPException
	 */
	public ArrayList <String> executeMultipleQueries (ArrayList<String> queryList) throws BBPException{
		myLogger.trace ("Executing Multiple MySQL queries", CLAS, "executeMultipleQueries");
		for (int i=0; i<queryList.size();i++) {
			// Each statement is written without a trailing semicolon, because one is appended here
			// before it is piped to the client.
			cmd.addInputLine(queryList.get(i)+";");
		}
		// "quit" ends the client session once all statements have been read.
		cmd.addInputLine("quit");
		String command = "mysql -uroot";
		String pwd = getRootPassword();
		// Since "-p" with no value makes the client prompt, the option is added only for a
		// non-empty password.
		if (!pwd.equals (""))
			command+= " -p"+pwd;

		try {
			cmd.runCommand(command);
		}
		catch (Exception e) {
			BBPMessage msg = new BBPMessage ("BBP28007", null);
			myLogger.severe(msg, CLAS, "executeMultipleQueries", e);
			throw new BBPException (msg);
		}

		String error = cmd.getError();
		// Any text on the error stream counts as failure, even if the client also produced output.
		if (!error.equals("")) {
			BBPMessage msg = new BBPMessage ("BBP28007", null);
			myLogger.severe("Errors found executing MySQL query", CLAS, "executeMultipleQueries");
			throw new BBPException (msg);
		}

		return cmd.getOutputList();
	}



	private String getRootPassword() {
		return ("");
	}

	/**
	 * Escapes a value for use inside a single-quoted SQL string literal.
	 */
	private static String escapeLiteral(String value) {
		if (value == null)
			return null;
		// Quotes are doubled rather than backslash-escaped, so O'Brien becomes O''Brien and a\b
		// becomes a\\b. A null value is returned unchanged.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Quotes a value for use as a backtick-quoted SQL identifier.
	 */
	private static String quoteIdentifier(String value) {
		if (value == null)
			return null;
		// An embedded backtick is doubled, so my`db becomes `my``db`.
		return "`" + value.replace("`", "``") + "`";
	}

	/**
	 * Runs a single query through the mysql client as root.
	 * @param query the query to run
	 * @return the output lines of the client
	 * @throws BBPException
	 */
	public ArrayList <String> executeQuery (String query)  throws BBPException{
		myLogger.trace ("Executing Single MySQL query", CLAS, "executeQuery");
		ArrayList <String> queryList = new ArrayList<String>();
		queryList.add(query);
		return executeMultipleQueries (queryList);
	}



}
