package com.ibm.bbp.collab.server;

import com.ibm.bbp.framework.repository.RepositoryConnection;
import com.ibm.bbp.framework.repository.domino.DominoConnection;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Directory access shared by the collaboration server wrappers: they work on
 * the region's directory through the system connection of this cube, which
 * belongs to the directory's administrators.
 */
class CollabDirectory
{
	/** Message id the wrappers return on success. */
	static final String SUCCESS = "BBP00001";

	/** Message id of a failed directory operation. */
	static final String FAILURE = "BBP45705";

	private CollabDirectory()
	{
	}

	/**
	 * Opens the system connection of this cube. The server's services also run
	 * while the repository is being set up, before it counts as configured.
	 */
	static RepositoryConnection open(String caller) throws BBPException
	{
		DominoConnection conn = new DominoConnection(RepositoryConnection.ConnectionType.SYSTEM, caller);
		conn.bypassSetupCheck();
		conn.connect();
		return conn;
	}

	/**
	 * Returns the DN of the one entry below base that matches filter, or null.
	 */
	static String findDn(DirContext ctx, String base, String filter) throws NamingException
	{
		SearchControls sc = new SearchControls();
		sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
		sc.setReturningAttributes(new String[] { "cn" });
		NamingEnumeration<SearchResult> en = ctx.search(base, filter, sc);
		try
		{
			return en.hasMore() ? en.next().getNameInNamespace() : null;
		}
		finally
		{
			en.close();
		}
	}

	/**
	 * Takes dn out of the member list of every group below base that lists it.
	 */
	static void removeMember(DirContext ctx, String base, String dn) throws NamingException
	{
		SearchControls sc = new SearchControls();
		sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
		sc.setReturningAttributes(new String[] { "member" });
		NamingEnumeration<SearchResult> en = ctx.search(base, "(member={0})", new Object[] { dn }, sc);
		try
		{
			while (en.hasMore())
			{
				String group = en.next().getNameInNamespace();
				ctx.modifyAttributes(group, new ModificationItem[] {
					new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute("member", dn)) });
			}
		}
		finally
		{
			en.close();
		}
	}

	/** Escapes a value for use in a search filter. */
	static String escape(String value)
	{
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray())
		{
			switch (c)
			{
				case '\\': sb.append("\\5c"); break;
				case '*': sb.append("\\2a"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\0': sb.append("\\00"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	static BBPMessage success()
	{
		return new BBPMessage(SUCCESS, null);
	}

	static BBPMessage failure(String detail)
	{
		return new BBPMessage(FAILURE, null, detail);
	}
}
