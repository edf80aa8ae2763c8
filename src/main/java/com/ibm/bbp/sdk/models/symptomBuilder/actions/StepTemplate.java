/*
 * Models one step template of an action library, built either from a DOM element or by copying
 * another template, and writes it back out as XML. The constructor hands the node to buildStep,
 * which reads four attributes and then passes each child element to handleElement. Subclasses can
 * extend handleElement, writeAttribs, writeAdditionalElements and copyLocalVariables to add their
 * own parts. The message lives in one LocalizedText that toXML and the message getters and setters
 * all share; the message setters create it when no node supplied one. Effect, Definition and
 * Catalog are reached through the action directive chain, and each getter returns null if an
 * earlier link is missing.
 */
package com.ibm.bbp.sdk.models.symptomBuilder.actions;

import com.ibm.bbp.sdk.models.symptomBuilder.ActionDirective;
import com.ibm.bbp.sdk.models.symptomBuilder.Catalog;
import com.ibm.bbp.sdk.models.symptomBuilder.Definition;
import com.ibm.bbp.sdk.models.symptomBuilder.Definition.Platform;
import com.ibm.bbp.sdk.models.symptomBuilder.Effect;
import com.ibm.bbp.sdk.models.symptomBuilder.IVariableInfo;
import com.ibm.icu.text.MessageFormat;
import com.ibm.saf.ipd.BaseAlert;
import com.ibm.saf.ipd.symptom.Step;
import com.ibm.saf.ipd.symptom.SymptomUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StepTemplate implements IVariableInfo{

	private static final String copyright = "(C) Copyright IBM Corporation 2009.";
	
	/**
	 * Type codes kept in iType. toXML writes the scriptStepTemplate tag only for SCRIPT_STEP, and
	 * manualStepTemplate for any other value.
	 */
	public static final int MANUAL_STEP = 0;
	
	public static final int SCRIPT_STEP = 1;
	
	private int iType = -1;
	
	private String uuid = null;
	
	private String urlHelp = null;
	
	private String resourceText = null;
	
	private String taskPageID = null;
	
	private ActionReference defaultVerificationStep = null;
	
	private LocalizedText localizedMessage = null;
	
	// Library containing this step
	protected ActionLibraryMetaData parentMetaData = null;
	
	/**
	 * Cache filled by getTemplateIdentifier once metadata and uuid are both present.
	 * copyLocalVariables carries it over unchanged.
	 */
	private String templateIdentifier = null;
	
	private ActionDirective actionDirective = null;
	
	private Step step = null;
	
	/**
	 * Stays null until a platform child element is read, so callers of getPlatforms must handle
	 * null.
	 */
	private ArrayList<Platform> platforms = null;
	
	/**
	 * The node may be null, as deepCopy passes it. All fields except type and metadata are then
	 * left to be set afterwards.
	 */
	public StepTemplate(int iType, ActionLibraryMetaData meta, Node node){
		this.iType = iType;
		this.parentMetaData = meta;
		if (null != node){
			buildStep(node);
		}
		
	}
	
	/**
	 * Only direct element children are visited; text and comment nodes are skipped. An override of
	 * handleElement sees every element, including ones this class ignores.
	 */
	protected void buildStep(Node node){
		if (null==node){
			return;
		}
			
		setResourceText(SymptomUtils.getAttrib("resource",node)); //$NON-NLS-1$
		setHelpURI(SymptomUtils.getAttrib("helpURI",node)); //$NON-NLS-1$
		setTaskPageID(SymptomUtils.getAttrib("taskPageID",node)); //$NON-NLS-1$
		setUuid(SymptomUtils.getAttrib("uuid",node)); //$NON-NLS-1$
		
		NodeList list = node.getChildNodes();
		for (int i=0; i<list.getLength(); i++){
			Node n = list.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE ){
				Element element = (Element)n;
				handleElement(element);
			}
		}
	}
	
	/**
	 * Returns true for localizedMessage, defaultVerificationStep and platform, so an overriding
	 * subclass can call super first and handle only the elements that return false. Names are
	 * matched case-insensitively on the local name. A later localizedMessage or
	 * defaultVerificationStep element replaces an earlier one.
	 */
	protected boolean handleElement(Element element) {
		if (element.getLocalName().equalsIgnoreCase("localizedMessage")){ //$NON-NLS-1$
			setLocalizedMessage(new LocalizedText(element,parentMetaData));
			return true;
		}
			
		if (element.getLocalName().equalsIgnoreCase("defaultVerificationStep")){ //$NON-NLS-1$
			setDefaultVerificationStep(new ActionReference(element,parentMetaData));
			return true;
		}
		if (element.getLocalName().equalsIgnoreCase("platform")) { //$NON-NLS-1$
			// The list is created on the first platform element. Duplicates are dropped, so two
			// platform children with type LINUX give one entry.
			if (null==platforms){
				platforms = new ArrayList<Platform>(3); 	
			}
			String sPlatform = SymptomUtils.getAttrib("type",element); //$NON-NLS-1$
			Platform p = Platform.valueOf(sPlatform);
			if (p != null && ! platforms.contains(p)){
				platforms.add(p);
			}
			return true;
		}
		return false;
	}

	public int getType() {
		return iType;
	}

	public void setType(int type) {
		this.iType = type;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public LocalizedText getLocalizedMessage() {
		return localizedMessage;
	}

	public void setLocalizedMessage(LocalizedText localizedMessage) {
		this.localizedMessage = localizedMessage;
	}

	public String getTaskPageID() {
		return taskPageID;
	}

	public void setTaskPageID(String taskPageID) {
		this.taskPageID = taskPageID;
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
	
	/**
	 * Returns the localized text with its placeholders left unformatted.
	 */
	public String getLocalizedMessage(Locale l){
		return getLocalizedMessage(l, false);
	}
	
	/**
	 * With useSampleTokens, the message's tokens are filled into its placeholders by
	 * MessageFormat, and the APPLICATION_LIST marker is replaced by a readable placeholder. For
	 * example, text "Run {0}" with tokens {"X"} gives "Run X". Returns null when no message is
	 * set.
	 */
	public String getLocalizedMessage(Locale l, boolean useSampleTokens){
		
		if (null != localizedMessage){
			String message = localizedMessage.getLocalizedMessageText(l);
			if (useSampleTokens) {
				Object [] tokens = localizedMessage.getTokens();
				if (null != tokens) {
					message = MessageFormat.format(message, tokens);
				}
				
				// catch special case
				message = message.replace("APPLICATION_LIST", "[application name]"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			return message;
									
		}		
	
		return null;
	}
	
	/**
	 * The alert is not used here; the call goes straight to the two-argument form, and subclasses
	 * may override either.
	 */
	public StringBuilder toXML(Locale locale, boolean resolvePII, BaseAlert baseAlert) throws Exception{
		return toXML(locale,resolvePII);
	}

	/**
	 * Writes the element at a two-tab indent in this order: the opening tag with its attributes,
	 * the message, the verification step reference, any subclass elements, then the closing tag.
	 * When resolvePII is set and no locale is given, the JVM default locale is used, so the nested
	 * writers always receive one.
	 */
	public StringBuilder toXML(Locale locale, boolean resolvePII) throws Exception {
		if (resolvePII && locale == null) {
			locale = Locale.getDefault();
		}
		
		StringBuilder sb = new StringBuilder();
		
		String sTag = "manualStepTemplate"; //$NON-NLS-1$
		if (getType() == SCRIPT_STEP){
			sTag = "scriptStepTemplate"; //$NON-NLS-1$
		}
		
		sb.append("\t\t<" + sTag + " "); //$NON-NLS-1$ //$NON-NLS-2$
		writeAttribs(sb,locale);
		sb.append(">\n"); //$NON-NLS-1$
		
		if (null != localizedMessage){
			localizedMessage.toXML(sb,resolvePII, locale);
		}
			
		if (null!=defaultVerificationStep){
			defaultVerificationStep.toXML(sb, resolvePII, locale);
		}
		
		writeAdditionalElements(sb, resolvePII, locale);
		
		sb.append("\t\t</" + sTag + ">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		
		return sb;
	}
	
	/**
	 * With resolvePII, the tag body is this template's own localized message for the locale, and
	 * defaultMessage and messageKey are ignored. Otherwise, a key attribute is written with
	 * defaultMessage as the body when a key is given, or the text alone when it is non-empty. A
	 * null defaultMessage counts as empty.
	 */
	public void writeLocalizedMessageTag(StringBuilder sb, ActionLibraryMetaData parentMetaData,
			String defaultMessage, String messageKey, Locale locale, boolean resolvePII){
		if (defaultMessage == null) {
			defaultMessage = ""; //$NON-NLS-1$
		}
		sb.append("\t\t\t<localizedMessage"); //$NON-NLS-1$
		
		if (resolvePII){
			String message = getLocalizedMessage(locale);
			sb.append(">"+message+"</localizedMessage>\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} else {	
			if (null != messageKey){
				sb.append(" key=\"" + messageKey + "\"" + ">" + defaultMessage + "</localizedMessage>\n");  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
			} else if (defaultMessage.length()>0) {
				sb.append(">" + defaultMessage + "</localizedMessage>\n");  //$NON-NLS-1$//$NON-NLS-2$
			}
		}
		
	}
	
	/**
	 * By default, this method does nothing. Subclasses that have
	 * additional/different elements than those added by 
	 * this method should override this method to add those elements
	 * to the provided StringBuilder.
	 * This method is called from within toXML.
	 * @param sb the StringBuilder to write
	 * @param resolvePII <code>true</code> if PII needs to be de-tokenized.
	 * @param locale Locale to used for de-tokenization.
	 */
	protected void writeAdditionalElements(StringBuilder sb,
			boolean resolvePII, Locale locale) {
		// Do nothing
	}

	/**
	 * uuid and resource are written on every call; helpURI and taskPageID are written only when
	 * non-null. Each attribute ends with a space before the ">" that toXML appends.
	 */
	protected void writeAttribs(StringBuilder sb, Locale locale) {
		sb.append("uuid=\"" + uuid + "\"" + " "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String resourceText = getResourceText();
		sb.append("resource=\"" + resourceText + "\"" + " ");  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		if (getHelpURI() != null){
			String helpURI = getHelpURI();
			sb.append("helpURI=\"" + helpURI + "\"" + " ");  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		}
		if (getTaskPageID() != null){
			String taskPageID = getTaskPageID();
			sb.append("taskPageID=\"" + taskPageID + "\"" + " ");  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	public ActionReference getDefaultVerificationStep() {
		return defaultVerificationStep;
	}

	public void setDefaultVerificationStep(ActionReference defaultVerificationStep) {
		this.defaultVerificationStep = defaultVerificationStep;
	}

	public String getMessageKey() {
		if (localizedMessage != null){
			return localizedMessage.getMessageKey();
		}
		return null;
	}

	/**
	 * Creates an empty LocalizedText bound to the parent metadata when none exists. This lets the
	 * key or text be set on a template built without a message node; setMessageText does the same.
	 */
	public void setMessageKey(String messageKey) {
		if (localizedMessage == null){
			localizedMessage = new LocalizedText(null, parentMetaData);
		}
		localizedMessage.setMessageKey(messageKey);
	}

	public String getMessageText() {
		if (localizedMessage != null){
			return localizedMessage.getDefaultMessage();
		}
		return null;
	}

	public void setMessageText(String messageText) {
		if (localizedMessage == null){
			localizedMessage = new LocalizedText(null, parentMetaData);
		}
		localizedMessage.setDefaultMessage(messageText);
	}

	public String getMessageText(Locale locale) {
		if (localizedMessage != null){
			return localizedMessage.getLocalizedMessageText(locale);
		}
		return null;
	}


	/**
	 * The copy gets type and metadata through the constructor and everything else through
	 * copyLocalVariables. The verification step and message are deep-copied and the platform list
	 * is duplicated. The action directive and step objects stay shared with the original.
	 */
	public StepTemplate deepCopy() {
		StepTemplate newCopy = new StepTemplate(this.iType, this.parentMetaData, null);
		copyLocalVariables(newCopy);
		return newCopy;
	}

	protected void copyLocalVariables(StepTemplate newCopy) {
		newCopy.setHelpURI(this.urlHelp);
		newCopy.setResourceText(this.resourceText);
		newCopy.setTaskPageID(this.taskPageID);
		newCopy.setUuid(this.uuid);
		newCopy.setActionDirective(actionDirective);
		newCopy.setStep(step);
		if (this.defaultVerificationStep != null){
			newCopy.setDefaultVerificationStep(this.defaultVerificationStep.deepCopy());
		}
		if (this.localizedMessage != null){
			newCopy.setLocalizedMessage(this.localizedMessage.deepCopy());
		}
		if (null != platforms){
			ArrayList<Platform> copy = new ArrayList<Platform> (platforms.size());
			copy.addAll(platforms);
			newCopy.platforms = copy;
		}
		newCopy.templateIdentifier = this.templateIdentifier;
	}
	
	/**
	 * Built lazily as library name + "#" + uuid; for example, library "core" and uuid "s1" give
	 * "core#s1". It stays null while either part is missing, and once set it is not recomputed if
	 * uuid later changes.
	 */
	public String getTemplateIdentifier(){
		if (null == templateIdentifier){
			if (null != parentMetaData && null != uuid){
				templateIdentifier = parentMetaData.getActionLibraryName() + "#" + uuid; //$NON-NLS-1$
			}
		}
		return templateIdentifier;
	}

	public String getMessageBundle() {
		if (null != parentMetaData){
			return parentMetaData.getMsgBundleName();
		}
		return null;
	}
	
	public void setActionDirective(ActionDirective actionDirective){
		this.actionDirective = actionDirective;
	}
	
	public ActionDirective getActionDirective(){
		return actionDirective;
	}
	
	public void setStep(Step step){
		this.step = step;
	}
	
	public Step getStep(){
		return step;
	}		
	
	public Effect getEffect(){
		if (null != actionDirective){
			return actionDirective.getEffect();
		}
		return null;
	}
	
	public Definition getDefinition(){
		Effect effect = getEffect();
		if (null != effect){
			return effect.getDefinition();
		}
		return null;
	}
	
	public Catalog getCatalog(){
		Definition def = getDefinition();
		if (null != def){
			return def.getCatalog();
		}
		return null;
	}
	
	public ArrayList<Definition.Platform> getPlatforms(){
		return platforms;
	}

	/**
	 * Returns false here; subclasses may override it.
	 */
	public boolean isCustomScriptStep() {
		return false;
	}
	
	
	// --------------------------------------------[ IVariableInfo Methods ]--
	
	private ArrayList<Object> models = new ArrayList<Object>();
	
	/**
	 * Reused list, cleared and refilled by every getVariableStrings call.
	 */
	private ArrayList<String> variableStrings = new ArrayList<String>();
	
	private boolean variablesValid = true;
	
	/**
	 * Reports the flag last set by setVariablesAreValid; it starts as true.
	 */
	public boolean areVariablesValid() {
		return variablesValid;
	}

	public ArrayList<Object> getModels() {
		return models;
	}

	/**
	 * The returned list is the same object on every call, so a later call changes lists already
	 * handed out. It holds helpURI only when that is non-blank; otherwise it is empty.
	 */
	public ArrayList<String> getVariableStrings() {
		variableStrings.clear();
		String helpUri = getHelpURI();
		if(helpUri != null && helpUri.trim().length() > 0 && !variableStrings.contains(helpUri))
			variableStrings.add(helpUri);
		return variableStrings;
	}
	
	public void setVariablesAreValid(boolean isValid) {
		variablesValid = isValid;
	}

	/**
	 * Unlike getMessageText(Locale), this returns an empty string rather than null when no message
	 * is set.
	 */
	public String getFormattedMessage(Locale locale) {
		LocalizedText message = getLocalizedMessage();
		if (message == null)
			return ""; //$NON-NLS-1$
		return message.getLocalizedMessageText(locale);
	 }
	
	
}
