package com.ibm.saf.auth;

import com.ibm.saf.server.AgentCredential;

/**
 * Checks the user id and password that a request to the agent carries. The agent names the
 * module class in its settings, makes one instance, calls start() once, verifyUser for each
 * sign-in and stop() when it shuts down.
 */
public interface IAuthenticationModule
{
	/** The user id and password are good. */
	int AUTH_SUCCESS = 0;

	/** No such user. */
	int AUTH_USER_UNKNOWN = 1;

	/** The user exists but the password is wrong. */
	int AUTH_CRED_INSUFFICIENT = 2;

	/** The password has expired. */
	int AUTH_CRED_EXPIRED = 3;

	/** The account has expired or is disabled. */
	int AUTH_ACCT_EXPIRED = 4;

	/** The password must be changed before the user may sign in. */
	int AUTH_NEW_AUTHTOK_REQD = 5;

	/** The check could not be made. */
	int AUTH_GENERAL_ERR = 6;

	void start();

	void stop();

	/**
	 * @return one of the AUTH_* codes
	 */
	int verifyUser(AgentCredential credential);
}
