package com.ibm.bbp.net.common;

import java.io.Serializable;

/**
 * An alias (CNAME) record: the alias name points to the canonical name. Both are kept as
 * absolute names with a trailing dot.
 */
public class NetDNSAlias implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String aliasName = null;
	private String canonicalName = null;

	/**
	 * @param aliasName full alias name
	 * @param canonicalName full name the alias points to
	 */
	public NetDNSAlias(String aliasName, String canonicalName)
	{
		this.aliasName = DnsNames.absolute(aliasName);
		this.canonicalName = DnsNames.absolute(canonicalName);
	}

	public String getAliasName()
	{
		return aliasName;
	}

	public void setAliasName(String aliasName)
	{
		this.aliasName = DnsNames.absolute(aliasName);
	}

	/**
	 * @return the first label of the alias name
	 */
	public String getAliasShortName()
	{
		return DnsNames.firstLabel(aliasName);
	}

	/**
	 * @return the domain of the alias name, with its trailing dot
	 */
	public String getAliasDomain()
	{
		return DnsNames.parent(aliasName);
	}

	public String getCanonicalName()
	{
		return canonicalName;
	}

	public void setCanonicalName(String canonicalName)
	{
		this.canonicalName = DnsNames.absolute(canonicalName);
	}

	/**
	 * @return the first label of the canonical name
	 */
	public String getCanonicalShortName()
	{
		return DnsNames.firstLabel(canonicalName);
	}

	@Override
	public String toString()
	{
		return aliasName + " -> " + canonicalName;
	}
}
