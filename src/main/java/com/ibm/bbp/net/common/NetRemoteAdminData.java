package com.ibm.bbp.net.common;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The remote administration (VNC) sessions offered by the system: for each session its URL and
 * screen width and height, at the same index of the three lists.
 */
public class NetRemoteAdminData implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String[] url = null;
	private String[] width = null;
	private String[] height = null;

	public void setUrl(String[] url)
	{
		this.url = url;
	}

	public void setWidth(String[] width)
	{
		this.width = width;
	}

	public void setHeight(String[] height)
	{
		this.height = height;
	}

	@Override
	public String toString()
	{
		return "url=" + Arrays.toString(url) + " width=" + Arrays.toString(width) + " height=" + Arrays.toString(height);
	}
}
