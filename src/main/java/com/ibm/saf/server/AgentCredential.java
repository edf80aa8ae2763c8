package com.ibm.saf.server;

/**
 * The user id and password that a request to the agent carries.
 */
public class AgentCredential
{
	private String userID;

	private String password;

	public String getUserID()
	{
		return userID;
	}

	public void setUserID(String userID)
	{
		this.userID = userID;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}
}
