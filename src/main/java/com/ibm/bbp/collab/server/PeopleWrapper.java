package com.ibm.bbp.collab.server;

import com.ibm.bbp.framework.repository.RepositoryConnection;
import com.ibm.bbp.framework.repository.domino.DominoRepository;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPMessage;

import java.util.Hashtable;

import javax.naming.NameAlreadyBoundException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.ldap.Rdn;

/**
 * The collaboration server's people service: adds persons to the Domino
 * directory of the region and removes them.  A person is a dominoPerson entry
 * named after the full name, directly under the region root.  Each call
 * returns message BBP00001 on success, or a message telling what failed.
 */
public class PeopleWrapper
{
	/**
	 * Adds a person.  The table holds the person's data by data id (as filled by
	 * Person.convertPersonDataToHashtable): "userId" and "lastName" are needed;
	 * "firstName", "middleName", "email", "phoneNumber" and the encoded
	 * "password" are taken when present.
	 */
	public static BBPMessage add(Hashtable ht)
	{
		String userId = (String)ht.get("userId");
		String lastName = (String)ht.get("lastName");
		if (isEmpty(userId) || isEmpty(lastName))
			return new BBPMessage("BBP45799", null, "userId and lastName are required");

		StringBuilder cn = new StringBuilder();
		for (String key : new String[] { "firstName", "middleName", "lastName" })
		{
			String part = (String)ht.get(key);
			if (!isEmpty(part))
				cn.append(cn.length() > 0 ? " " : "").append(part);
		}

		Attributes atts = new BasicAttributes(true);
		BasicAttribute oc = new BasicAttribute("objectclass");
		oc.add("top");
		oc.add("person");
		oc.add("organizationalPerson");
		oc.add("inetOrgPerson");
		oc.add("dominoPerson");
		atts.put(oc);
		atts.put("cn", cn.toString());
		atts.put("sn", lastName);
		atts.put("uid", userId);
		putIfSet(atts, "givenName", ht.get("firstName"));
		putIfSet(atts, "middleInitial", ht.get("middleName"));
		putIfSet(atts, "mail", ht.get("email"));
		putIfSet(atts, "InternetAddress", ht.get("email"));
		putIfSet(atts, "telephoneNumber", ht.get("phoneNumber"));
		String encoded = (String)ht.get("password");
		if (!isEmpty(encoded))
			atts.put("userPassword", new Password(encoded, true).getPassword());

		RepositoryConnection conn = null;
		try
		{
			conn = CollabDirectory.open("PeopleWrapper.add");
			DirContext ctx = conn.getDirContext();
			String root = DominoRepository.getRegionRoot();
			if (CollabDirectory.findDn(ctx, root, "(&(objectclass=dominoPerson)(uid="
					+ CollabDirectory.escape(userId) + "))") != null)
				return new BBPMessage("BBP45710", null, userId);
			String dn = "cn=" + Rdn.escapeValue(cn.toString()) + "," + root;
			ctx.createSubcontext(dn, atts).close();
			return CollabDirectory.success();
		}
		catch (NameAlreadyBoundException e)
		{
			return new BBPMessage("BBP45710", null, userId);
		}
		catch (Exception e)
		{
			return CollabDirectory.failure("PeopleWrapper.add - " + e.toString());
		}
		finally
		{
			if (conn != null)
				conn.close();
		}
	}

	/**
	 * Removes the person whose "userId" the table names, and takes the person
	 * out of every group that lists it.
	 */
	public static BBPMessage remove(Hashtable ht)
	{
		String userId = (String)ht.get("userId");
		if (isEmpty(userId))
			return new BBPMessage("BBP45799", null, "userId is required");
		RepositoryConnection conn = null;
		try
		{
			conn = CollabDirectory.open("PeopleWrapper.remove");
			DirContext ctx = conn.getDirContext();
			String root = DominoRepository.getRegionRoot();
			String dn = CollabDirectory.findDn(ctx, root, "(&(objectclass=dominoPerson)(uid="
					+ CollabDirectory.escape(userId) + "))");
			if (dn == null)
				return new BBPMessage("BBP45702", null, userId);
			CollabDirectory.removeMember(ctx, root, dn);
			ctx.destroySubcontext(dn);
			return CollabDirectory.success();
		}
		catch (Exception e)
		{
			return CollabDirectory.failure("PeopleWrapper.remove - " + e.toString());
		}
		finally
		{
			if (conn != null)
				conn.close();
		}
	}

	private static void putIfSet(Attributes atts, String id, Object value)
	{
		if (value != null && !isEmpty((String)value))
			atts.put(id, value);
	}

	private static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}
}
