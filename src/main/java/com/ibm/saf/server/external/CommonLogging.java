package com.ibm.saf.server.external;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

/**
 * Logging of entry, exit and caught exceptions for SAF classes. The calls to its advice are
 * written into the classes (BaseTask, AgentAlivePage) the way the AspectJ weaver writes them, so
 * this is a plain singleton with those advice methods. Arguments and return values are not
 * written, so that secrets passed through setters stay out of the trace.
 */
public class CommonLogging
{
	private static final CommonLogging INSTANCE = new CommonLogging();

	/**
	 * @return the one instance of the aspect
	 */
	public static CommonLogging aspectOf()
	{
		return INSTANCE;
	}

	private static String clas(JoinPoint.StaticPart jp)
	{
		Signature s = jp.getSignature();
		return s.getDeclaringTypeName();
	}

	/**
	 * Before a catch clause runs: logs the caught exception.
	 */
	public void ajc$before$com_ibm_saf_server_external_CommonLogging$1$3012feb1(Exception e, JoinPoint.StaticPart jp, JoinPoint point)
	{
		ILogger logger = LogFactory.getLogger();
		if (logger.isFineEnabled())
		{
			logger.exception(clas(jp), jp.getSignature().getName(), e);
		}
	}

	/**
	 * Before a constructor runs: logs the entry.
	 */
	public void ajc$before$com_ibm_saf_server_external_CommonLogging$3$91bcac49(JoinPoint.StaticPart jp, JoinPoint point)
	{
		ILogger logger = LogFactory.getLogger();
		if (logger.isFinerEnabled())
		{
			logger.entry(clas(jp), "<init>");
		}
	}

	/**
	 * Before a method runs: logs the entry.
	 */
	public void ajc$before$com_ibm_saf_server_external_CommonLogging$5$77133012(JoinPoint.StaticPart jp, JoinPoint point)
	{
		ILogger logger = LogFactory.getLogger();
		if (logger.isFinerEnabled())
		{
			logger.entry(clas(jp), jp.getSignature().getName());
		}
	}

	/**
	 * After a method returns: logs the exit.
	 */
	public void ajc$afterReturning$com_ibm_saf_server_external_CommonLogging$7$77133012(Object ret, JoinPoint.StaticPart jp, JoinPoint point)
	{
		ILogger logger = LogFactory.getLogger();
		if (logger.isFinerEnabled())
		{
			logger.exit(clas(jp), jp.getSignature().getName());
		}
	}
}
