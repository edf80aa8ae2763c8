package com.ibm.saf.client;

import com.ibm.saf.server.external.CommonLogging;

import java.util.Hashtable;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * This class encapsulates a Remote URL call. Not thread safe!
 * 
 */
@SuppressWarnings("all")
public class BaseTask implements IRemoteTask
{

	/** string containing the license information. */
	private static final String copyright0 = "Licensed Materials - Property of Sample Vendor";
	private static final String copyright1 = "5724-S81 ";
	private static final String copyright2 = "(C) Copyright Sample Vendor 2004, 2007  All Rights Reserved.";
	private static final String copyright3 = "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

	/** string representing the class for logging purposes */
	private static final String CLAS = BaseTask.class.getCanonicalName();

	/** the aspectJ factory annoying code */
	  private static final JoinPoint.StaticPart jpConstructor;
	  /**
	   * Assigned once in the static block at the end of the class.
	   */
	  private static final JoinPoint.StaticPart jpGetUri;
	  private static final JoinPoint.StaticPart jpGetRequestData;
	  private static final JoinPoint.StaticPart jpSetResult;
	  private static final JoinPoint.StaticPart jpGetResult;
	  private static final JoinPoint.StaticPart jpGetEncoding;
	  private static final JoinPoint.StaticPart jpSetEncoding;
	  private static final JoinPoint.StaticPart jpGetThreadPool;
	  private static final JoinPoint.StaticPart jpSetThreadPool;
	  private static final JoinPoint.StaticPart jpResetRequestData;
	/**
	 * The object representing the result of the task
	 */
	  protected IResult result;
	  
	/**
	 * The data structure to hold the request parameters
	 */
	  protected Hashtable<String, String> data;
	/**
	 * the format of the data expected to be returned by the servlet (json or xml)
	 */
	  protected int encoding;

	/**
	 * the URL (CGI) servlet that will respond to the request
	 */
	  protected String uri;
	
	/**
	 * the threadpool that will be used on the remote end
	 */
	  protected String threadPool;
	
	/**
	 * constructor initializing the data.
	 */
	public BaseTask()
	{
		JoinPoint point = Factory.makeJP(jpConstructor, this, this);
		// Entry is logged before the fields are reset, so the aspect sees the instance before its
		// defaults are in place.
		CommonLogging.aspectOf().ajc$before$com_ibm_saf_server_external_CommonLogging$3$91bcac49(jpConstructor, point);
		result = null;
			// Each task gets its own table. Hashtable rejects null keys and values, so every
			// request parameter must be a non-null string.
			data = new Hashtable<String, String>();
		// Default encoding code. setEncoding stores any int without checking it.
		encoding = ENCODING_JSON;
		// Stays null until a subclass or caller sets the servlet URI.
		uri = null;
		// A null thread pool means none has been chosen for the remote end.
		threadPool = null;
	}

	/**
	 * get the URI for the servlet
	 * 
	 * @return the URI
	 */
	public String getUri()
	{
		JoinPoint point = Factory.makeJP(jpGetUri, this, this);
		CommonLogging.aspectOf().ajc$before$com_ibm_saf_server_external_CommonLogging$5$77133012(jpGetUri, point);
		String value = uri;
		CommonLogging.aspectOf().ajc$afterReturning$com_ibm_saf_server_external_CommonLogging$7$77133012(value, jpGetUri, point);
		return value;
	}

	/**
	 * get the request data
	 * 
	 * @return the data
	 */
	public Hashtable<String, String> getRequestData()
	{
		JoinPoint point = Factory.makeJP(jpGetRequestData, this, this);
		CommonLogging.aspectOf().ajc$before$com_ibm_saf_server_external_CommonLogging$5$77133012(jpGetRequestData, point);
		// Returns the live table, not a copy, so callers add request parameters by putting into
		// it. With the class being not thread safe, concurrent use needs outside locking.
		Hashtable<String, String> value = data;
		CommonLogging.aspectOf().ajc$afterReturning$com_ibm_saf_server_external_CommonLogging$7$77133012(value, jpGetRequestData, point);
		return value;
	}

	/**
	 * store the result of the task
	 * 
	 * @param result the result of the task
	 */
	public void setResult(IResult result)
	{
	JoinPoint point = Factory.makeJP(jpSetResult, this, this, result);
	CommonLogging.aspectOf().ajc$before$com_ibm_saf_server_external_CommonLogging$5$77133012(jpSetResult, point);
		// Replaces any earlier result without checks, null included. Subclasses such as
		// AgentAlivePage call this first and then parse.
		this.result = result;
	CommonLogging.aspectOf().ajc$afterReturning$com_ibm_saf_server_external_CommonLogging$7$77133012(null, jpSetResult, point);
	}

	/**
	 * get the result of the task
	 * 
	 * @return the result of the task
	 */
	public IResult getResult()
	{
		JoinPoint point = Factory.makeJP(jpGetResult, this, this);
		CommonLogging.aspectOf().ajc$before$com_ibm_saf_server_external_CommonLogging$5$77133012(jpGetResult, point);
		IResult value = result;
		CommonLogging.aspectOf().ajc$afterReturning$com_ibm_saf_server_external_CommonLogging$7$77133012(value, jpGetResult, point);
		return value;
	}

	/**
	 * get the format of the data expected back
	 * 
	 * @return the encoding
	 */
	public int getEncoding()
	{
		JoinPoint point = Factory.makeJP(jpGetEncoding, this, this);
		CommonLogging.aspectOf().ajc$before$com_ibm_saf_server_external_CommonLogging$5$77133012(jpGetEncoding, point);
		int value = encoding;
		// The int is boxed because the logging aspect takes the return value as an Object.
		CommonLogging.aspectOf().ajc$afterReturning$com_ibm_saf_server_external_CommonLogging$7$77133012(Conversions.intObject(value), jpGetEncoding, point);
		return value;
	}

	/**
	 * set the format of the data expected back
	 * 
	 * @param encoding the encoding
	 */
	public void setEncoding(int encoding)
	{
		// The argument is boxed the same way so it can be recorded in the join point.
		JoinPoint point = Factory.makeJP(jpSetEncoding, this, this, Conversions.intObject(encoding));
		CommonLogging.aspectOf().ajc$before$com_ibm_saf_server_external_CommonLogging$5$77133012(jpSetEncoding, point);
		this.encoding = encoding;
		CommonLogging.aspectOf().ajc$afterReturning$com_ibm_saf_server_external_CommonLogging$7$77133012(null, jpSetEncoding, point);
	}

	/**
	 * get the thread pool used on the remote end
	 * 
	 * @return the thread pool
	 */
	public String getThreadPool()
	{
		JoinPoint point = Factory.makeJP(jpGetThreadPool, this, this);
		CommonLogging.aspectOf().ajc$before$com_ibm_saf_server_external_CommonLogging$5$77133012(jpGetThreadPool, point);
		String value = threadPool;
		CommonLogging.aspectOf().ajc$afterReturning$com_ibm_saf_server_external_CommonLogging$7$77133012(value, jpGetThreadPool, point);
		return value;
	}

	/**
	 * set the thread pool used on the remote end
	 * 
	 * @param threadPool the thread pool
	 */
	public void setThreadPool(String threadPool)
	{
		JoinPoint point = Factory.makeJP(jpSetThreadPool, this, this, threadPool);
		CommonLogging.aspectOf().ajc$before$com_ibm_saf_server_external_CommonLogging$5$77133012(jpSetThreadPool, point);
		this.threadPool = threadPool;
		CommonLogging.aspectOf().ajc$afterReturning$com_ibm_saf_server_external_CommonLogging$7$77133012(null, jpSetThreadPool, point);
	}

	/** hook to reset the request data; does nothing here */
	public void resetRequestData()
	{
	// Only entry and return are logged. The data table is not cleared here, so subclasses that
	// need a reset must override this.
	JoinPoint point = Factory.makeJP(jpResetRequestData, this, this);
	CommonLogging.aspectOf().ajc$before$com_ibm_saf_server_external_CommonLogging$5$77133012(jpResetRequestData, point);
	CommonLogging.aspectOf().ajc$afterReturning$com_ibm_saf_server_external_CommonLogging$7$77133012(null, jpResetRequestData, point);
	}
static
{
	// Runs at class initialization, before any constructor, so the final join point descriptions
	// exist before any logging call uses them.
	Factory factory = new Factory("BaseTask.java", BaseTask.class);
	jpConstructor = factory.makeSJP("constructor-execution", factory.makeConstructorSig("1", "com.ibm.saf.client.BaseTask", "", "", ""), 51);
	jpGetUri = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUri", "com.ibm.saf.client.BaseTask", "", "", "", "java.lang.String"), 74);
	jpGetRequestData = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getRequestData", "com.ibm.saf.client.BaseTask", "", "", "", "java.util.Hashtable"), 85);
	jpSetResult = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setResult", "com.ibm.saf.client.BaseTask", "com.ibm.saf.client.IResult:", "result:", "", "void"), 95);
	jpGetResult = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getResult", "com.ibm.saf.client.BaseTask", "", "", "", "com.ibm.saf.client.IResult"), 103);
	jpGetEncoding = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getEncoding", "com.ibm.saf.client.BaseTask", "", "", "", "int"), 113);
	jpSetEncoding = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setEncoding", "com.ibm.saf.client.BaseTask", "int:", "encoding:", "", "void"), 121);
	jpGetThreadPool = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getThreadPool", "com.ibm.saf.client.BaseTask", "", "", "", "java.lang.String"), 135);
	jpSetThreadPool = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setThreadPool", "com.ibm.saf.client.BaseTask", "java.lang.String:", "threadPool:", "", "void"), 147);
	jpResetRequestData = factory.makeSJP("method-execution", factory.makeMethodSig("1", "resetRequestData", "com.ibm.saf.client.BaseTask", "", "", "", "void"), 158);
}	
}
