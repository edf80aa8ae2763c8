package com.ibm.saf.ipd.symptom;

import com.ibm.saf.ipd.BaseAlert;
import com.ibm.saf.ipd.CustomEventHelper;
import com.ibm.saf.server.external.LogFactory;
import com.ibm.saf.server.external.SharedUtils;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;

// Utility class for holding a symptom step type: manual or script
public class Step {
	
	   private static final String CLAS = Step.class.getCanonicalName();

	   public static final int MANUAL_STEP = 0;
	   public static final int SCRIPT_STEP = 1;

	   public static final int APPSERVER = 0;
	   public static final int WEBSERVER = 1;
	   public static final int DATABASE = 2;
	   public static final int CONSOLEAGENT = 3;
	   public static final int SYSTEM = 4;
	   
	   /**
	    * The type and resource stay at -1 until they are set.
	    */
	   private int iType = -1;
	   private String urlHelp = null;
	   private int iResource = -1;
	   private String resourceText = null;
	   private String taskPageID = null;  		// page to render a manual step
	   private String msgID = null;				// localized message resource
	   private String sDefaultMsg = null;	// default message used if no message resource is found
	   
	   private ScriptMetaData parentMetaData = null;
	   
	   // identifies the tempate name for custom template support
	   private String template = null;

	/**
	 * Returns true if the specified object is the same as the current object
	 */
	public boolean equals(Object arg0)
	{
		// Identity comes first, so a step always equals itself without rendering any XML.
		boolean bResult = super.equals(arg0);
		
		if(!bResult && (arg0 instanceof Step))
		{
			final Step rhs = (Step)arg0;

			// Two steps are equal when they have the same type and write identical unresolved XML,
			// so every attribute and the message key or default text take part. Any exception
			// while rendering is logged and the steps count as unequal.
			try {
				if((iType == rhs.getType()) &&
				   toXML(null,false,null).toString().equals(rhs.toXML(null,false,null).toString()))
					bResult = true;
			} catch(Exception e) { 
				LogFactory.getLogger().exception(CLAS,"equals",e);
			}
		}
	   
		return bResult;	   
	}   

	public Step(int iType, ScriptMetaData meta) {
		super();
		this.iType = iType;
		this.parentMetaData = meta;
	}

	public int getType() {
		return iType;
	}

	public void setType(int iType) {
		this.iType = iType;
	}

	public String getTaskPageID()
	{
		return taskPageID;
	}

	public void setTaskPageID(String taskPageID)
	{
		this.taskPageID = taskPageID;
	}

	public int getResource() {
		return iResource;
	}

	public void setResource(int iResource) {
		this.iResource = iResource;
	}

	public String getResourceText() {
		return resourceText;
	}

	public void setResourceText(String resourceText) {
		this.resourceText = resourceText;
	}

	public String getHelpURI() {
		return urlHelp;
	}

	public void setHelpURI(String urlHelp) {
		this.urlHelp = urlHelp;
	}

	/****************************************************************************
	 * This method attempts to get the localized, dynamic, property and token substituted
	 * message for this Step.
	 */
	public String getLocalizedMessage(Locale l, BaseAlert a)
	{
		String retVal = null;
		// Without parent metadata, the default text is returned as is, with no locale lookup and
		// no token substitution.
		if(parentMetaData == null)
		{
			retVal = sDefaultMsg;
		}
		else
		{
			retVal = parentMetaData.getLocalizedMessageText(msgID, sDefaultMsg, l,a);
		}

		return retVal;
	}
	
	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	public String getMsgID() {
		return msgID;
	}
	
	/****************************************************************************
	 * This is the default message text to use if a message resource is not found.
	 * If a message resource is found, then this default message is ignored.
	 * 
	 * If you want to set the actual message use
	 * 	msgID = null;
	 * 	defaultMsg = "Message Text"
	 * 
	 */
	public void setDefaultMsg(String defaultMsg)
	{
		this.sDefaultMsg = defaultMsg;
	}

	/****************************************************************************
	 * Writes this step as an XML element.
	 * @param alert 
	 */
	public StringBuilder toXML(Locale l, boolean resolvePII, BaseAlert alert) throws Exception {
		// Only resolved output needs a locale. Unresolved output keeps a null locale, which is how
		// equals renders.
		if(resolvePII && l==null) //default to currently installed NLS language
			l = Locale.getDefault();		
		
		// Create an element based on the current instance of this object
		String sTag = "manualStep";
		// Only SCRIPT_STEP gives scriptStep. Every other type, including the unset -1, gives
		// manualStep.
		if(getType() == Step.SCRIPT_STEP)
			sTag = "scriptStep";
		StringBuilder sb = new StringBuilder("\t\t<"+sTag+" ");

		// append the remainder of root element
		writeAttribs(sb,alert,l);
		sb.append(" >\n");
		
		// append the localized step content element
		if (sDefaultMsg == null)
			sDefaultMsg = "";
		// The default message is never null from here on; the replacement with an empty string
		// stays on the object after the call.
		sb.append("\t\t\t<localizedMessage");
		if (resolvePII) {
			String sTxt = getLocalizedMessage(l, alert);  //figure out the localized text to resolve			
			sb.append(">"+sTxt+"</localizedMessage>\n");
		}
		else
		{
			// only populate this field if the msgID is associated with a non-empty message
			if (msgID != null) {
				// When a key is set, the element is written with the key even if the default text
				// is empty.
				sb.append(" key=\""+msgID+"\"");
				sb.append(">"+sDefaultMsg+"</localizedMessage>\n");
			} else if (sDefaultMsg.length() > 0) {
				sb.append(">"+sDefaultMsg+"</localizedMessage>\n");
			}
		}
		
		//add in additional elements (streams and metrics for scriptSteps)
		writeAdditionalElements(sb,alert,l);

		sb.append("\t\t</").append(sTag).append(">\n");
		return sb;
	}

	/*
	 * Writes any additional required data for this step in the XML representation
	 * of the step.  This is appended to the localizedMessage element. This method
	 * is intended to be overridden by subclasses to output additional tags
	 * and it must not be expected that the caller set any platform contraints
	 * when invoking this method. However this object will never be allowed 
	 * to contain data that is invalid for the current platform. 
	 * 
	 * This meethod is invoked in a nested call by either one of the
	 * toXML() methods immediatedly before emitting the closing tag for the step.
	 * 
	 */
	protected void writeAdditionalElements(StringBuilder sb, BaseAlert alert, Locale l)
	{
		//no-op intended to be overridden by subclasses
	}
	
	/****************************************************************************
	 * writeAttribs : does not write closing element
	 * 
	 * attribs special characters: " and &
	 * 
	 * @param sb 
	 */
	protected void writeAttribs(StringBuilder sb, BaseAlert alert, Locale l)
	{
		String sTxt;
		// append resource
		sTxt = getResourceText();
		if(alert != null) //do substitution
			sTxt=alert.applyTokensToString(sTxt,l);
		sTxt = SharedUtils.substituteXmlChars(sTxt);
		sb.append("resource=\""+sTxt+"\" ");
		// append the help URI reference
		sTxt = getHelpURI();

		// A help URI that is null or only blank is never written. Dynamic properties are resolved
		// first, then tokens, and XML escaping comes last so substituted values are escaped too.
		if ((sTxt != null) && (sTxt.trim().length() > 0)) {
			if(alert != null) {//do substitution
				//use the event helper to resolve the dynamic properties in the helpUri
				Properties props = new Properties();
				// The value is wrapped in a Properties set because resolveDynamicProperties works
				// on one; it is read back under the same key.
				props.put("helpUri", sTxt);
				CustomEventHelper.resolveDynamicProperties(alert, props, null);
				sTxt = props.getProperty("helpUri");

				sTxt=alert.applyTokensToString(sTxt,l);
			}
			sTxt = SharedUtils.substituteXmlChars(sTxt);
			sb.append("helpURI=\""+sTxt+"\" ");
		}
		
		// now emit the taskPageID
		if (getTaskPageID() != null) {
			sTxt = getTaskPageID();
			if(alert != null) {//do substitution
				sTxt=alert.applyTokensToString(sTxt,l);
			}
			sTxt = SharedUtils.substituteXmlChars(sTxt);
			sb.append("taskPageID=\""+sTxt+"\" ");
		}
		
	    // emitting template
		if (getTemplate() != null)
			sb.append("template=\""+getTemplate()+"\" ");
	}
	
	/**
	 * This method is intended to be called to resolve any PII and potential
	 * PII (tokens) that may be incorporated into this Step. This is primarily
	 * for use of registering a pre-event and then hoping it will be sufficient
	 * for opening a PMR.
	 * 
	 * This is intended to be called as the first action within your OSC Driver
	 * setProblemDetails() method that generates ScriptMetaData
	 * 
	 * CAUTION: In implementing this call, developers have a choice to modify
	 * the Step(). This is fine, but the edits are permanent. The intended
	 * use is to scope the Step object that has already been instantiated.
	 * I.e. this method can be called in the constructor of your derived class.
	 * 
	 * RESTRICTIONS: You must ensure that you have a default locale and that
	 * your custom events are not sensitive to NLS translation. This is the
	 * default behavior of most event types in this problem plugin (i.e. code
	 * types, env vars).
	 * @param tokens 
	 * 
	 * 
	 */
	public void resolvePIIUsingTokens(Locale l, Object[] tokens) {
		// The message is read without an alert, so only the given tokens are applied. Changes are
		// kept, so a second call formats text that has already been formatted.
		String pii = null;
		
		// go after the localized message
		pii = getLocalizedMessage(l, null);
		
		if(pii != null)
		{
			pii = applyTokens(pii,tokens);
			// Clearing the key leaves the token-applied text as the step's default message.
			setMsgID(null);
			setDefaultMsg(pii);
		}
		
		// now resolve the HelpURI
		pii = getHelpURI();
		if(pii != null)
		{
			pii = applyTokens(pii,tokens);
			setHelpURI(pii);
		}
		
		// now resolve the taskpageID
		pii = getTaskPageID();
		if(pii != null)
		{
			pii = applyTokens(pii,tokens);
			setTaskPageID(pii);
		}		
	}
	
	/*
	 * Convenience method for applying tokens to this step.
	 */
	protected String applyTokens(String pii, Object[] msgArgs)
	{
		// The input comes back unchanged when there are no tokens, when the text is null, or when
		// the pattern is rejected with IllegalArgumentException.
		String retVal = pii;
		
		if(msgArgs == null || msgArgs.length == 0)
		{
			//do nothing
		}
		else //we have work to do
		{
			if(pii == null)
			{
				//do nothing
			}
			else
			{
				// MessageFormat uses the default locale and treats apostrophes as quote
				// characters. For example, "Check {0} on port {1}" with "db1" and 8080 gives
				// "Check db1 on port 8,080" in an English locale.
				retVal = pii;
				try {
					// apply the tokens now
					retVal = MessageFormat.format(pii,msgArgs);
				} catch(IllegalArgumentException iae) {
					//eat it, we fail to substitutes if we don't handle the failure hence eat this error
				}
			}
		}
		return retVal;
	}

	/**
	 * For support of Custom PMR templates.
	 * @return
	 */
	public String getTemplate() {
		return template;
	}
	
	/**
	 * For support of Custom PMR templates.
	 * @param template
	 */
	public void setTemplate(String template) {
		this.template = template;
	}
	
}
