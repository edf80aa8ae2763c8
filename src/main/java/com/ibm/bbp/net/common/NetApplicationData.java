package com.ibm.bbp.net.common;

import java.io.Serializable;

/**
 * An application registered in the port registry and the host names it is reached at on the
 * private and the public network.
 */
public class NetApplicationData implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The networks an application serves, written in lower case in an application string.
	 */
	public enum Network
	{
		PRIVATE, PUBLIC, LOCAL;

		/**
		 * @return the network named by the text (case ignored), or null
		 */
		static Network fromString(String text)
		{
			for (Network n : values())
			{
				if (n.name().equalsIgnoreCase(text.trim()))
				{
					return n;
				}
			}
			return null;
		}

		@Override
		public String toString()
		{
			return name().toLowerCase();
		}
	}

	private String applicationName = null;
	private String privateHostName = null;
	private String publicHostName = null;

	/**
	 * @param applicationName name of the application, e.g. "com.ibm.bbp.apache.internal"
	 * @param privateHostName its host name on the private network, or null
	 * @param publicHostName its host name on the public network, or null
	 */
	public NetApplicationData(String applicationName, String privateHostName, String publicHostName)
	{
		this.applicationName = applicationName;
		this.privateHostName = privateHostName;
		this.publicHostName = publicHostName;
	}

	public String getApplicationName()
	{
		return applicationName;
	}

	public String getPrivateHostName()
	{
		return privateHostName;
	}

	public void setPrivateHostName(String privateHostName)
	{
		this.privateHostName = privateHostName;
	}

	public String getPublicHostName()
	{
		return publicHostName;
	}

	public void setPublicHostName(String publicHostName)
	{
		this.publicHostName = publicHostName;
	}

	@Override
	public String toString()
	{
		return applicationName + " private=" + privateHostName + " public=" + publicHostName;
	}
}
