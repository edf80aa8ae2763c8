package com.ibm.saf.client;

import com.ibm.saf.server.external.CommonLogging;
import com.ibm.saf.server.external.LogFactory;
import com.ibm.saf.server.external.SharedUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;

/**
 * This class encapsulates a ping to a remote Agent. There is no parameter to send.
 */
@SuppressWarnings("all")
public class AgentAlivePage extends Task
{
  

	/** string representing the class for logging purposes */
	private static final String CLAS = AgentAlivePage.class.getCanonicalName();

	/** the aspectJ factory annoying code */
	static
	{
		// Built once when the class loads, so each call reuses one description of its constructor,
		// method or catch clause for the CommonLogging aspect. These fields are final and assigned
		// only here.
		Factory factory = new Factory("AgentAlivePage.java", AgentAlivePage.class);
		jpConstructor = factory.makeSJP(JoinPoint.CONSTRUCTOR_EXECUTION, factory.makeConstructorSig("1", "com.ibm.saf.client.AgentAlivePage", "", "", ""), 63);
		jpCatchParse = factory.makeSJP(JoinPoint.EXCEPTION_HANDLER, factory.makeCatchClauseSig("com.ibm.saf.client.AgentAlivePage", "java.lang.Exception:", "e:"), 102);
		jpSetAgentId = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "setAgentId", "com.ibm.saf.client.AgentAlivePage", "java.lang.String:", "agentId:", "", "void"), 155);
		jpCatchSetResult = factory.makeSJP(JoinPoint.EXCEPTION_HANDLER, factory.makeCatchClauseSig("com.ibm.saf.client.AgentAlivePage", "java.lang.Exception:", "e:"), 102);
		jpSetResult = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "setResult", "com.ibm.saf.client.AgentAlivePage", "com.ibm.saf.client.IResult:", "result:", "", "void"), 72);
		jpIsAlive = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "isAlive", "com.ibm.saf.client.AgentAlivePage", "", "", "", "boolean"), 111);
		jpGetOSName = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "getOSName", "com.ibm.saf.client.AgentAlivePage", "", "", "", "java.lang.String"), 119);
		jpGetUntranslatedOSName = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "getUntranslatedOSName", "com.ibm.saf.client.AgentAlivePage", "", "", "", "java.lang.String"), 127);
		jpGetVersion = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "getVersion", "com.ibm.saf.client.AgentAlivePage", "", "", "", "java.lang.String"), 135);
		jpGetRacPort = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "getRacPort", "com.ibm.saf.client.AgentAlivePage", "", "", "", "java.lang.String"), 142);
		jpGetAgentId = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "getAgentId", "com.ibm.saf.client.AgentAlivePage", "", "", "", "java.lang.String"), 149);
	}
	

	/** the page to call to ping an Agent */
protected static String ALIVE_PAGE = "com.ibm.saf.AliveAgent";

	/** indicate whether the Agent is alive or not */
	protected boolean bAlive;
	
	/** gets the OS of the agent at this URL */
	protected String sOSName;
	
	/** gets the version of the agent at this URL */
	protected String sVersion;
	
	/** gets the configured rac port of the agent at this URL */
	protected String sRacPort;

	/** the hashcode of the agent ID */
	protected String agentId;
	
	/** constructor takes no parameters. Just the alive page to ping. */
	public AgentAlivePage()
{
		// Hands the "/saf/xml/" prefix and ALIVE_PAGE to Task. No request parameters are added,
		// because a ping sends none.
		super("/saf/xml/", ALIVE_PAGE);
		JoinPoint point = Factory.makeJP(jpConstructor, this, this);
		// Entry is logged only once the superclass constructor has returned, since Java requires
		// super(...) to come first.
		CommonLogging.aspectOf().ajc$before$com_ibm_saf_server_external_CommonLogging$3$91bcac49(jpConstructor, point);
		// Until an alive reply arrives the agent counts as not alive and the OS, version and rac
		// port stay null.
		bAlive = false;
		sOSName = null;
		sVersion = null;
		sRacPort = null;
		// Starts as "" rather than null, so getAgentId returns a non-null value until a reply or
		// setAgentId replaces it.
		agentId = "";
		
	}

	/**
	 * Implementation of the method that receives the notification that a result
	 * has arrived.
	 * 
	 * @param result
	 *          object containing the result. in this case we are going to extract
	 *          the string containing an agent alive
	 */
public void setResult(IResult result)
{
	JoinPoint point = Factory.makeJP(jpSetResult, this, this, result);
	// Entry is logged before any parsing, so a call that later fails still shows its input.
	CommonLogging.aspectOf().ajc$before$com_ibm_saf_server_external_CommonLogging$5$77133012(jpSetResult, point);
		try
		{
			// The base class stores the result first, so getResult returns it even if the JSON
			// below cannot be read.
			super.setResult(result);
			JSONObject json = result.toJSON();
			// A null JSON view leaves every field unchanged, so isAlive stays false.
			if (json != null)
			{
				try
				{
					// org.json getString throws when the key is absent, so a reply without
					// "message" ends in the catch blocks rather than the null check.
					String message = json.getString("message");
					if (message != null)
					{
						// A substring test, so any message containing the phrase counts as alive.
						if (message.indexOf("It's Alive!") >= 0)
						{
							// Set before the other keys are read. If "OS", "version" or
							// "agentHashId" is missing, getString throws and bAlive stays true.
							// Fields read before the missing key are updated and the later ones
							// keep their old values.
							bAlive = true;
							sOSName = json.getString("OS");
							sVersion = json.getString("version");
							agentId = json.getString("agentHashId");
						}
					}
				}
				catch (Exception e)
				{
					CommonLogging.aspectOf().ajc$before$com_ibm_saf_server_external_CommonLogging$1$3012feb1(e, jpCatchParse, Factory.makeJP(jpCatchParse, this, null, e));
					// handed on to the outer handler, which logs it
					throw e;
				}
			}
		}
		catch (Exception e)
		{
		//log the exception
		CommonLogging.aspectOf().ajc$before$com_ibm_saf_server_external_CommonLogging$1$3012feb1(e, jpCatchSetResult, Factory.makeJP(jpCatchSetResult, this, null, e));
			// The exception is swallowed, so callers see a normal return and must rely on isAlive
			// and the getters.
			LogFactory.getLogger().exception(CLAS, "setResult", e);
		}
	// Also reached after a caught exception, because nothing is rethrown past the outer handler.
	CommonLogging.aspectOf().ajc$afterReturning$com_ibm_saf_server_external_CommonLogging$7$77133012(null, jpSetResult, point);
	}

	/**
	 * return whether the remote Agent is alive or not
	 * 
	 * @return true if the page came back correctly, false otherwise
	 */
	public boolean isAlive()
	{
		JoinPoint point = Factory.makeJP(jpIsAlive, this, this);
		CommonLogging.aspectOf().ajc$before$com_ibm_saf_server_external_CommonLogging$5$77133012(jpIsAlive, point);
		// Copied to a local so the value logged on return is the value returned.
		boolean alive = bAlive;
		CommonLogging.aspectOf().ajc$afterReturning$com_ibm_saf_server_external_CommonLogging$7$77133012(Conversions.booleanObject(alive), jpIsAlive, point);
		return alive;
	}
	
	/**
	 * return the OS name
	 * 
	 * @return the OS name
	 */
	public String getOSName()
	{
		JoinPoint point = Factory.makeJP(jpGetOSName, this, this);
		CommonLogging.aspectOf().ajc$before$com_ibm_saf_server_external_CommonLogging$5$77133012(jpGetOSName, point);
		// Translated through SharedUtils. Use getUntranslatedOSName for the string exactly as the
		// agent sent it.
		String osName = SharedUtils.translateOsPlatform(sOSName);
		CommonLogging.aspectOf().ajc$afterReturning$com_ibm_saf_server_external_CommonLogging$7$77133012(osName, jpGetOSName, point);
		return osName;
	}

	/**
	 * return the OS name as reported by the agent, untranslated
	 * 
	 * @return the OS name
	 */
	public String getUntranslatedOSName()
	{
		JoinPoint point = Factory.makeJP(jpGetUntranslatedOSName, this, this);
		CommonLogging.aspectOf().ajc$before$com_ibm_saf_server_external_CommonLogging$5$77133012(jpGetUntranslatedOSName, point);
		String osName = sOSName;
		CommonLogging.aspectOf().ajc$afterReturning$com_ibm_saf_server_external_CommonLogging$7$77133012(osName, jpGetUntranslatedOSName, point);
		return osName;
	}

	/**
	 * return the SAF version number
	 * 
	 * @return version number
	 */
	public String getVersion()
	{
		JoinPoint point = Factory.makeJP(jpGetVersion, this, this);
		CommonLogging.aspectOf().ajc$before$com_ibm_saf_server_external_CommonLogging$5$77133012(jpGetVersion, point);
		String version = sVersion;
		CommonLogging.aspectOf().ajc$afterReturning$com_ibm_saf_server_external_CommonLogging$7$77133012(version, jpGetVersion, point);
		return version;
	}	

	/**
	 * return the configured rac port
	 * 
	 * @return rac port
	 */
	public String getRacPort()
	{
		JoinPoint point = Factory.makeJP(jpGetRacPort, this, this);
		CommonLogging.aspectOf().ajc$before$com_ibm_saf_server_external_CommonLogging$5$77133012(jpGetRacPort, point);
		String racPort = sRacPort;
		CommonLogging.aspectOf().ajc$afterReturning$com_ibm_saf_server_external_CommonLogging$7$77133012(racPort, jpGetRacPort, point);
		return racPort;
	}

	/**
	 * return the agentId
	 * 
	 * @return agentId
	 */
	public String getAgentId()
	{
		JoinPoint point = Factory.makeJP(jpGetAgentId, this, this);
		CommonLogging.aspectOf().ajc$before$com_ibm_saf_server_external_CommonLogging$5$77133012(jpGetAgentId, point);
		String id = agentId;
		CommonLogging.aspectOf().ajc$afterReturning$com_ibm_saf_server_external_CommonLogging$7$77133012(id, jpGetAgentId, point);
		return id;
	}

	/**
	 * Overwrites the id directly, null included. A later alive reply replaces it with the reply's
	 * "agentHashId".
	 */
	public void setAgentId(String agentId)
	{
	JoinPoint point = Factory.makeJP(jpSetAgentId, this, this, agentId);
	CommonLogging.aspectOf().ajc$before$com_ibm_saf_server_external_CommonLogging$5$77133012(jpSetAgentId, point);
		this.agentId = agentId;
	CommonLogging.aspectOf().ajc$afterReturning$com_ibm_saf_server_external_CommonLogging$7$77133012(null, jpSetAgentId, point);
	}

	/** string containing the license information. */
	private static final String copyright0 = "Licensed Materials - Property of Sample Vendor";
	private static final String copyright1 = "5724-S81 ";
	private static final String copyright2 = "(C) Copyright Sample Vendor 2005, 2007  All Rights Reserved.";
	private static final String copyright3 = "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";
	private static final boolean debug = false;
	  /**
	   * Blank finals assigned in the static block near the top of the class. Java permits
	   * assigning them there before their declarations, and each must be assigned exactly once.
	   */
	  private static final JoinPoint.StaticPart jpConstructor;
	  private static final JoinPoint.StaticPart jpCatchParse;
	  private static final JoinPoint.StaticPart jpCatchSetResult;
	  private static final JoinPoint.StaticPart jpSetResult;
	  private static final JoinPoint.StaticPart jpIsAlive;
	  private static final JoinPoint.StaticPart jpGetOSName;
	  private static final JoinPoint.StaticPart jpGetUntranslatedOSName;
	  private static final JoinPoint.StaticPart jpGetVersion;
	  private static final JoinPoint.StaticPart jpGetRacPort;
	  private static final JoinPoint.StaticPart jpGetAgentId;
	  private static final JoinPoint.StaticPart jpSetAgentId;
	}
