package com.ibm.bbp.net.common;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A DNS service (SRV record with its TXT record), e.g. the region record
 * "_bbp-region._udp.&lt;zone&gt;". The optional instance name owns the SRV and TXT records, with
 * a PTR from the service name to it; without one the service name owns them.
 */
public class NetDNSService implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String serviceName = null;
	private String serviceInstanceName = null;
	/** target host of the SRV record */
	private String domainName = null;
	private int priority = 0;
	private int weight = 0;
	private int port = 0;
	private Map<String, String> text = new LinkedHashMap<String, String>();

	public String getServiceName()
	{
		return serviceName;
	}

	public void setServiceName(String serviceName)
	{
		this.serviceName = serviceName;
	}

	/**
	 * @return the instance name, or null when the service name owns the records
	 */
	public String getServiceInstanceName()
	{
		return serviceInstanceName;
	}

	public void setServiceInstanceName(String serviceInstanceName)
	{
		this.serviceInstanceName = serviceInstanceName;
	}

	/**
	 * @return the target host of the SRV record
	 */
	public String getDomainName()
	{
		return domainName;
	}

	public void setDomainName(String domainName)
	{
		this.domainName = domainName;
	}

	public int getPriority()
	{
		return priority;
	}

	public void setPriority(int priority)
	{
		this.priority = priority;
	}

	public int getWeight()
	{
		return weight;
	}

	public void setWeight(int weight)
	{
		this.weight = weight;
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	/**
	 * Adds (or replaces) one key=value entry of the TXT record.
	 */
	public void addText(String key, String value)
	{
		text.put(key, value);
	}

	/**
	 * @return the TXT entries in the order they were added
	 */
	public Map<String, String> getText()
	{
		return text;
	}

	/**
	 * @return the TXT record data, each entry quoted: "key1=value1" "key2=value2"; null when
	 *         there are no entries
	 */
	public String getTextAsString()
	{
		if (text.isEmpty())
		{
			return null;
		}
		StringBuilder data = new StringBuilder();
		for (Map.Entry<String, String> entry : text.entrySet())
		{
			if (data.length() > 0)
			{
				data.append(' ');
			}
			data.append('"').append(entry.getKey()).append('=').append(entry.getValue()).append('"');
		}
		return data.toString();
	}

	@Override
	public String toString()
	{
		return ((serviceInstanceName != null) ? serviceInstanceName : serviceName) + " SRV " + priority + " " + weight
				+ " " + port + " " + domainName + " " + text;
	}
}
