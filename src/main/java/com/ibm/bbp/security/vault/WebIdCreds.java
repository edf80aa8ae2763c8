package com.ibm.bbp.security.vault;

import com.ibm.bbp.security.common.WebIdUtils;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

/**
 * This class manages the Web ID and its password in the Vault.
 * The Web ID credentials are registered under the APPID
 * "com.ibm.bbp.security.webId".
 *
 */
public class WebIdCreds {
	/** The Constant CLAS. */
	public static final String CLAS = SecurityVault.class.getCanonicalName();
	
	private static BBPLogger _logger = null;	
	
	static{
		_logger = BBPLoggerFactory.getLogger("com.ibm.bbp.security.vault");
	}
	
	//Static methods to use
	
	/**
	 * Authenticates the Web ID credentials.
	 * If Web ID credentials are valid, then the Vault is updated with the newly
	 * acquired credentials.
	 *
	 * @param webId the web id
	 * @param password the password
	 * @return the boolean
	 * @throws BBPException
	 */
	public static boolean authenticate(String webId, Password password) throws BBPException
	{
		try
		{
			// Credentials are stored only after a successful authentication; a vault failure then
			// throws even though authentication passed.
			if (WebIdUtils.authenticate(webId, password))
			{
				//Store the credentials in the vault;
				//The caller is still responsible of removing the password from memory.
				updateVaultInfo(webId, password);
				return true;
			}
			return false;
		}
		catch(BBPException bbpEx)
		{
			// Rethrown unchanged so callers see the original BBPException.
			throw bbpEx;
		}
	}

	/**
	 * Gets the web id.
	 *
	 * @return the web id
	 * @throws BBPException
	 */
	public static String getWebId() throws BBPException
	{
		SecurityVault wic = new SecurityVault();
		try
		{
			// Slot 1 of the Web ID APPID holds the ID; updateVaultInfo writes the same slot.
			return wic.vaultDataGetString("com.ibm.bbp.security.webId", 1);
		}
		catch(BBPException e)
		{
			throw e;
		}
	}

	/**
	 * Gets the web id password.
	 *
	 * @return the web id password
	 * @throws BBPException
	 */
	public static Password getWebIdPassword() throws BBPException
	{
		SecurityVault wic = new SecurityVault();
		try
		{
			// Slot 2 holds the password and must match the slot used by updatePassword below.
			return wic.getPassword("com.ibm.bbp.security.webId", 2);
		}
		catch(BBPException e)
		{
			throw e;
		}
	}

	/**
	 * Call to update the Web ID and its password in the vault.
	 *
	 * @param webId the web id
	 * @param password the password
	 * @throws BBPException
	 */
	public static void setPassword(String webId, Password password) throws BBPException
	{
		updateVaultInfo(webId, password);
	}

	/**
	 * Utility call to manage the vault.
	 *
	 * @param webId the web id
	 * @param password the password
	 * @throws BBPException
	 */
	private static void updateVaultInfo(String webId, Password password) throws BBPException
	{
		String methodName = "updateVaultInfo";
		SecurityVault wic = new SecurityVault();
		//Register Web ID APPID
		try {
			// A registration failure is only logged; the updates below are attempted anyway.
			wic.vaultRegisterAppId("com.ibm.bbp.security.webId");
		} catch (BBPException e) {
			_logger.severe(e.getBBPMessage(), CLAS, methodName);
		}

		//Update the web id and the password
		wic.vaultDataUpdateString("com.ibm.bbp.security.webId", 1, webId);
		// The ID is written before the password, so if the ID update throws, the password is left
		// unchanged.
		wic.updatePassword("com.ibm.bbp.security.webId", 2, password);
	}

	/**
	 * Set the admin user for the applications directory. This is the user that will
	 * have administration rights to use the Cube of blue pages.
	 *
	 * @param user the user
	 * @throws BBPException
	 */
	public static void setCubeAdmins(String user) throws BBPException
	{
		setCubeAdmins(new String[]{user});
	}

	/**
	 * Set the admin users for the applications directory. As a comma separated String
	 * This is the user that will
	 * have administration rights to use the Cube of blue pages
	 *
	 * @param users the users
	 * @throws BBPException
	 */
	public static void setCubeAdmins(String[] users) throws BBPException
	{
		SecurityVault wic = new SecurityVault();
		String userString = "";
		for (String element : users) {
			// Each name gets a trailing comma: {"a","b"} gives "a,b,".
			userString += element + ",";
		}
		try {
			// Registration failure is ignored, as in updateVaultInfo.
			wic.vaultRegisterAppId("com.ibm.bbp.security.webId");
		} catch (BBPException e) {
			System.out.println("in exception for register");
		}
		// Slot 100 holds the admin list that getCubeAdmins reads back.
		wic.vaultDataUpdateString("com.ibm.bbp.security.webId", 100, userString);
	}

	/**
	 * Gets the list of userids that can administer blue pages
	 *.
	 * @return the cube admins
	 */
	public static String[] getCubeAdmins()
	{
		SecurityVault wic = new SecurityVault();
		String methodName = "getCubeAdmins";
		String[] retVal = null;
		//String from vault is a string representing a comma
		//delimited string containing the userIDs
		try
		{
			String userString = wic.vaultDataGetString("com.ibm.bbp.security.webId", 100);
			// split drops the trailing empty string, so "a,b," becomes ["a","b"].
			retVal = userString.split(",");
		}
		catch(BBPException e)
		{
			// On a vault error the method returns null instead of throwing.
			_logger.trace(e.getBBPMessage(), CLAS, methodName);
		}

		return retVal;
	}

	/**
	 * Determines if the user is part of the admin list of the applications directory.
	 *
	 * @param userid the userid
	 * @return true, if is allowed to admin
	 */
	public static boolean isAllowedToAdmin(String userid)
	{
		String[] adminArray = getCubeAdmins();
		for (int i=0;adminArray!=null && i<adminArray.length;i++)
		{
			// Matching ignores case; a null userid never matches, and a null admin list gives
			// false.
			if (adminArray[i].equalsIgnoreCase(userid))
				return true;
		}
		return false;
	}

}
