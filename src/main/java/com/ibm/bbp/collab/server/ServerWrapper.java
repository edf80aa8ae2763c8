package com.ibm.bbp.collab.server;

import com.ibm.bbp.framework.repository.RepositoryConnection;
import com.ibm.bbp.framework.repository.domino.DominoLdapConfiguration;
import com.ibm.bbp.framework.repository.domino.DominoRepository;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPMessage;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;

/**
 * The collaboration server's server service: sets the HTTP password of a
 * directory entry and replicates the directory with another server of the
 * region.  Each call returns message BBP00001 on success, or a message telling
 * what failed.
 */
public class ServerWrapper
{
	public ServerWrapper()
	{
	}

	/**
	 * Sets the HTTP password (the password the directory checks on bind) of the
	 * one entry of the given object class whose attribute has the given value.
	 *
	 * @param objectClass object class of the entry, for example "ibm-bbpCube"
	 * @param attrName attribute that names the entry, for example "cn"
	 * @param attrValue value of that attribute
	 * @param encodedPassword the new password, encoded
	 */
	public BBPMessage changePassword(String objectClass, String attrName, String attrValue, String encodedPassword)
	{
		RepositoryConnection conn = null;
		try
		{
			conn = CollabDirectory.open("ServerWrapper.changePassword");
			DirContext ctx = conn.getDirContext();
			String dn = CollabDirectory.findDn(ctx, DominoRepository.getRegionRoot(), "(&(objectclass="
					+ CollabDirectory.escape(objectClass) + ")(" + attrName + "="
					+ CollabDirectory.escape(attrValue) + "))");
			if (dn == null)
				return new BBPMessage("BBP45702", null, attrName + "=" + attrValue);
			String clear = new Password(encodedPassword, true).getPassword();
			ctx.modifyAttributes(dn, new ModificationItem[] {
				new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("userPassword", clear)) });
			return CollabDirectory.success();
		}
		catch (Exception e)
		{
			return CollabDirectory.failure("ServerWrapper.changePassword - " + e.toString());
		}
		finally
		{
			if (conn != null)
				conn.close();
		}
	}

	/**
	 * Replicates the directory with the given server.  The region keeps one
	 * directory that every cube reaches over LDAP, so there is nothing to copy:
	 * the call checks that the server's directory answers.  An empty server
	 * name means the region's own directory.
	 *
	 * @param server host name or address of the other server, or ""
	 * @param async whether the caller waits (ignored: the check is quick)
	 */
	public BBPMessage doReplication(String server, Boolean async)
	{
		String host = (server == null || server.length() == 0) ? new DominoLdapConfiguration().getLdapInterface()
				: server + ":" + new DominoLdapConfiguration().getLdapPort();
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, "ldap://" + host);
		env.put("com.sun.jndi.ldap.connect.timeout", "5000");
		try
		{
			DirContext ctx = new InitialDirContext(env);
			try
			{
				ctx.getAttributes("", new String[] { "vendorname" });
			}
			finally
			{
				ctx.close();
			}
			return CollabDirectory.success();
		}
		catch (Exception e)
		{
			return CollabDirectory.failure("ServerWrapper.doReplication " + host + " - " + e.toString());
		}
	}
}
