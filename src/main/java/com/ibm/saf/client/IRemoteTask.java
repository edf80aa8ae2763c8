package com.ibm.saf.client;

import java.util.Hashtable;

/**
 * IRemoteTask is the minimal interface for a Remote SAF Task.
 */
public interface IRemoteTask
{
	/**
	 * Result encoding codes that getEncoding reports; JSON and XML have distinct values.
	 */
	public static final int ENCODING_JSON	= 1;
	public static final int ENCODING_XML	= 100;
	
	public String getUri();
	
	public Hashtable<String, String> getRequestData();

	public void setResult(IResult result);

	public int getEncoding();
	
	public String getThreadPool();
	
    public void setThreadPool(String threadPoolName);

}
