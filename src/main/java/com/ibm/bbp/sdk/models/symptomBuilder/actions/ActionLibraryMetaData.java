package com.ibm.bbp.sdk.models.symptomBuilder.actions;

import com.ibm.bbp.sdk.models.symptomBuilder.Activator;
import com.ibm.bbp.sdk.models.symptomBuilder.Catalog;
import com.ibm.bbp.sdk.models.symptomBuilder.CatalogUtils;
import com.ibm.bbp.sdk.models.symptomBuilder.CommonMarkupConstants;
import com.ibm.saf.ipd.IpdResources;
import com.ibm.saf.ipd.symptom.ScriptResources;
import com.ibm.saf.ipd.symptom.SymptomUtils;
import com.ibm.saf.server.external.LogFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Used to convert XML stored step templates into StepTemplate objects
 */
public class ActionLibraryMetaData implements CommonMarkupConstants {
	private static final String copyright = "(C) Copyright IBM Corporation 2009.";

	/**
	 * Where toXML writes the stored comments: before the root tag, as first children of it, or not
	 * at all.
	 */
	public static enum PrologLocation {
		AFTER_ROOT_TAG, BEFORE_ROOT_TAG, NONE
	}

	private final static String CLAS = ActionLibraryMetaData.class
			.getCanonicalName();

	public static final String DEFAULT_LIBRARY_FILENAME = "DefaultActionLibrary.xml";
	public static final String DEFAULT_LIBRARY_FOLDER = "/ActionLibrary/";
	public static final String DEFAULT_ANT_SCRIPT_FILENAME = "DefaultActionLibraryScripts.xml";
	public static final String DEFAULT_LIBRARY_RESOURCES_BASE_FILENAME = "DefaultActionLibraryScripts";
	public static final String DEFAULT_LIBRARY_RESOURCES_FILENAME = DEFAULT_LIBRARY_RESOURCES_BASE_FILENAME
			+ ".properties";
	public static final String GENERIC_MANUAL_STEP_TEMPLATE_NAME = "genericManualStep";

	private String metaData = null;
	private File scheme = null;

	// the meta data needs to have some kind of name
	private String actionLibraryName = null;

	private File propDir = null;
	private File scriptDir = null;

	private String messageBundle = null;

	private ScriptResources msgResources = null;

	// manual step templates
	private ArrayList<StepTemplate> manualStepTemplates = new ArrayList<StepTemplate>(
			20);
	// script step templates that are flagged as diagnostic
	private ArrayList<ScriptStepTemplate> diagnosticStepsTemplates = new ArrayList<ScriptStepTemplate>(
			20);
	// all script step templates
	private ArrayList<ScriptStepTemplate> scriptStepTemplates = new ArrayList<ScriptStepTemplate>(
			20);
	private ArrayList<LinkTemplate> linkTemplates = new ArrayList<LinkTemplate>(2);
	// list of comment nodes - comments at the document level or directly
	// under the root tag
	private ArrayList<Comment> comments = null;

	private static ActionLibraryMetaData defaultLibrary = null;

	/**
	 * Creates an empty ActionLibraryMetaData object
	 */
	public ActionLibraryMetaData() {

	}

	/**
	 * Creates an empty ActionLibraryMetaData object with an associated schema
	 * file used for validation
	 *
	 * @param scheme
	 */
	public ActionLibraryMetaData(final File scheme) {
		super();
		this.scheme = scheme;
	}

	/**
	 * Returns the default action step library, loading it from the
	 * DEFAULT_LIBRARY_FOLDER entry on first use. The ant scripts and the
	 * properties files are looked up in the same folder as the library XML.
	 *
	 * @return the default action step library
	 */
	public static synchronized ActionLibraryMetaData getDefaultLibrary() {
		if (defaultLibrary == null) {
			// defaultLibrary is assigned before loading, so a failed load is only logged and the
			// partly filled instance stays cached; later calls never retry the load.
			defaultLibrary = new ActionLibraryMetaData();
			defaultLibrary.setActionLibraryName(DEFAULT_LIBRARY_FILENAME);

			File dataFile = Activator
					.getEntryAsFile(DEFAULT_LIBRARY_FOLDER + DEFAULT_LIBRARY_FILENAME);
			File scriptDir = Activator.getEntryAsFile(DEFAULT_LIBRARY_FOLDER);
			// The scripts and the properties files are looked up in the same folder.
			File propDir = scriptDir;
			// load data from file
			try {
				defaultLibrary.loadFromFile(dataFile, scriptDir, propDir);
			} catch (final Exception e) {
				Activator.logException(e, null, null);
			}
		}
		return defaultLibrary;
	}

	/**
	 * Loads an ActionLibraryMetaData object from a file
	 *
	 * @param dataFile
	 * @throws Exception
	 */
	public void loadFromFile(File dataFile, File scriptDir, File propDir)
			throws Exception {
		if (dataFile == null) {
			throw new FileNotFoundException();
		}

		if (!dataFile.exists()) {
			throw new FileNotFoundException(dataFile.getCanonicalPath());
		}
		// set name of library
		setActionLibraryName(dataFile.getName());

		// read the file into a String
		InputStreamReader reader = new InputStreamReader(new FileInputStream(
				dataFile), "UTF-8");
		LineNumberReader lineReader = new LineNumberReader(reader);

		StringBuilder out = new StringBuilder();
		String line = null;
		// readLine drops line terminators, so each line is followed by a newline to keep tags,
		// text and comments that span lines separated.
		while ((line = lineReader.readLine()) != null) {
			out.append(line);
			out.append('\n');
		}
		lineReader.close();
		reader.close();

		setData(out.toString(), scriptDir, propDir);
	}

	/**
	 * Loads an ActionLibraryMetaData object from a String that is formatted as
	 * XML
	 *
	 * @param actionXML
	 * @throws Exception
	 */
	public void loadFromString(String actionXML) throws Exception {
		setData(actionXML, null, null);
	}

	private void setData(String data, File scriptDir, File propDir)
			throws Exception {
		metaData = data;
		this.propDir = propDir;
		this.scriptDir = scriptDir;

		// The template and comment lists are never cleared, so a second load on the same object
		// appends to what the first load produced.
		parse();
	}

	/**
	 * Parses the xml
	 *
	 * @throws Exception
	 */
	private void parse() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		factory.setIgnoringComments(false);
		factory.setNamespaceAware(true);
		// do not resolve external entities
		factory.setFeature(
				"http://xml.org/sax/features/external-general-entities",
				false);
		// setFeature throws ParserConfigurationException if the parser does not support a feature,
		// and that ends the load.
		factory.setFeature(
				"http://xml.org/sax/features/external-parameter-entities",
				false);

		// Validation runs only when a schema file was given and exists, and never when os.name
		// contains "400".
		boolean validate = true;
		if (System.getProperty("os.name").indexOf("400") != -1) {
			// no schema validation on OS/400
			validate = false;
		} else {
			if (scheme == null) {
				validate = false;
			} else if (!scheme.exists()) {
				validate = false;
			}
		}

		if (validate) {
			factory.setValidating(true);
			factory.setAttribute(
					"http://java.sun.com/xml/jaxp/properties/schemaLanguage",
					"http://www.w3.org/2001/XMLSchema");
			factory.setAttribute(
					"http://java.sun.com/xml/jaxp/properties/schemaSource",
					scheme);
		}

		// The parser only drops element-content whitespace in validating mode. Otherwise
		// whitespace text nodes reach processActionLibraryTag, which skips them by the "#text"
		// check.
		factory.setIgnoringElementContentWhitespace(true);

		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setErrorHandler(new EErrorHandler(getActionLibraryName()));

		Document document = builder.parse(new InputSource(new StringReader(
				metaData)));
		NodeList list = document.getChildNodes();

		// for all of the dom elements in document process
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			// Comments at document level and directly under the root share one list in document
			// order. toXML writes them all back at the single place chosen by PrologLocation.
			if (node.getNodeType() == Node.COMMENT_NODE) {
				// initialize comment array if necessary
				if (comments == null) {
					comments = new ArrayList<Comment>(20);
				}

				// add node to comment array
				comments.add((Comment) node);
			} else {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) node;
					// Namespace-aware parsing makes getLocalName return the name without its
					// prefix. A root with any other name is ignored without an error, leaving the
					// library empty.
					String name = element.getLocalName();
					if (name.equalsIgnoreCase("actionLibrary")) {
						processActionLibraryTag(node);
					}
				}
			}
		}
	}

	/**
	 * Processes the children of the actionLibrary root tag
	 *
	 * @param node
	 * @throws Exception
	 */
	private void processActionLibraryTag(Node node) throws Exception {
		NodeList list = node.getChildNodes();

		// process the DOM using the given root
		for (int i = 0; i < list.getLength(); i++) {
			Node nodeChild = list.item(i);
			if (nodeChild.getNodeType() == Node.COMMENT_NODE) {
				// initialize comment array if necessary
				if (comments == null) {
					comments = new ArrayList<Comment>(20);
				}

				// add node to comment array
				comments.add((Comment) nodeChild);
			} else {
				// Non-element nodes keep their DOM node name, such as "#text" or "#cdata-section".
				// Only "#text" is skipped quietly; any other unrecognised name is logged.
				String name = nodeChild.getNodeName();
				if (nodeChild.getNodeType() == Node.ELEMENT_NODE) {
					name = ((Element) nodeChild).getLocalName();
				}

				if (name.equalsIgnoreCase("messageBundle")) {
					setMsgBundleName(SymptomUtils.getAttrib(
							"filename", nodeChild));
				} else if (name.equalsIgnoreCase("scriptStepTemplate")) {
					processScriptStepTemplateTag(nodeChild);
				} else if (name.equalsIgnoreCase("manualStepTemplate")) {
					processManualStepTemplateTag(nodeChild);
				} else if (name.equalsIgnoreCase("linkTemplate")) {
					processLinkTemplateTag(nodeChild);
				} else if (!name.equalsIgnoreCase("#text")) {
					// log that we ignored this DOM object
					Activator.logInfo(IpdResources.get().getString(
							"didNotProcessDom", new String[] { name }));
				}
			}
		}
	}

	/**
	 * Processes a link template tag
	 *
	 * @param node
	 */
	private void processLinkTemplateTag(Node node) {
		LinkTemplate link = new LinkTemplate(this, node);
		linkTemplates.add(link);
	}

	/**
	 * Processes a manual step template tag
	 *
	 * @param node
	 */
	private void processManualStepTemplateTag(Node node) {
		StepTemplate step = new StepTemplate(StepTemplate.MANUAL_STEP, this, node);
		manualStepTemplates.add(step);
	}

	/**
	 * Processes a script step template tag
	 *
	 * @param node
	 */
	private void processScriptStepTemplateTag(Node node) {
		ScriptStepTemplate step = new ScriptStepTemplate(this, node);
		// Diagnostic templates also stay in scriptStepTemplates, so toXML writes each one once and
		// a reload rebuilds the diagnostic list from isDiagnostic.
		if (step.isDiagnostic()) {
			diagnosticStepsTemplates.add(step);
		}
		// add all script steps to the list
		scriptStepTemplates.add(step);
	}

	/**
	 * Get the file pointing to an ant script in the script directory
	 *
	 * @param name
	 *            to filename
	 * @return file
	 * @throws FileNotFoundException
	 *             if no script directory is set or the file does not exist
	 */
	public File getAntFile(String name) throws FileNotFoundException {

		if (scriptDir == null) {
			// Libraries loaded by loadFromString have no script directory, so every lookup ends
			// here.
			throw new FileNotFoundException("null");
		}
		// The name is resolved relative to scriptDir.
		File script = new File(scriptDir, name);
		if (!script.exists()) {
			throw new FileNotFoundException(script.getAbsolutePath());
		}

		return script;
	}

	/**
	 * Retrieves the name assigned to this action library. The name of the
	 * action library typically should be the name of the xml file
	 *
	 * @return the name assigned to this action library
	 */
	public String getActionLibraryName() {
		return actionLibraryName;
	}

	/**
	 * Sets the name of the action library
	 * <p>
	 * Note: action library names are used as namespaces for step templates.
	 * Their prefix is prepended to the step template identifier and is parsed
	 * to separate out the action library
	 *
	 * @param name
	 *            of the action library
	 */
	public void setActionLibraryName(String name) {
		actionLibraryName = name;
	}

	/**
	 * Returns the name of the message bundle for this library
	 *
	 * @return the name of the message bundle
	 */
	public String getMsgBundleName() {
		return messageBundle;
	}
	
	/**
	 * Returns the name of the file that contains the messages for all scripts
	 * contained within this library
	 * 
	 * @return
	 */
	public String getScriptMsgBundleName() {
		// Every instance returns the same base name, whatever messageBundle holds.
		return DEFAULT_LIBRARY_RESOURCES_BASE_FILENAME;
	}

	/**
	 * Sets the name of the message bundle for this library
	 *
	 * @param msgBundle
	 */
	public void setMsgBundleName(String msgBundle) {
		messageBundle = msgBundle;
	}

	/**
	 * Resolves a message id using the message bundle of this library
	 *
	 * @param locale
	 * @param id
	 * @return the message or null if no message bundle is set
	 * @exception Exception
	 */
	protected String getMessage(Locale locale, String id) throws Exception {

		// The ScriptResources is built on the first lookup and then cached, so a later
		// setMsgBundleName does not replace it. propDir is dereferenced here, so it must be set
		// whenever a bundle name is; loadFromString leaves it null.
		if (msgResources == null && getMsgBundleName() != null) {
			msgResources = new ScriptResources(propDir.getCanonicalPath(),
					getMsgBundleName());
		}

		if (msgResources == null) {
			return null;
		}

		return msgResources.getString(id, locale);
	}

	/**
	 * @return a list of the script step templates
	 */
	public ArrayList<ScriptStepTemplate> getScriptStepTemplates() {
		// The getters return deep copies, so callers can change the templates they get without
		// altering the library.
		return cloneScriptSteps(scriptStepTemplates);
	}

	/**
	 * @return a list of the diagnostic step templates
	 */
	public ArrayList<ScriptStepTemplate> getDiagnosticStepTemplates() {
		return cloneScriptSteps(diagnosticStepsTemplates);
	}

	/**
	 * @return the link templates contained within this library
	 */
	public ArrayList<LinkTemplate> getLinkTemplates() {
		if (linkTemplates == null) {
			return null;
		}
		// iterate over the linkTemplates array and create a deep copy of each
		// object
		ArrayList<LinkTemplate> clone = new ArrayList<LinkTemplate>(
				linkTemplates.size());
		for (LinkTemplate link : linkTemplates) {
			clone.add(link.deepCopy());
		}
		return clone;
	}

	/**
	 * Deep Copies a list of Script Step Templates
	 *
	 * @param steps
	 * @return
	 */
	private ArrayList<ScriptStepTemplate> cloneScriptSteps(
			ArrayList<ScriptStepTemplate> steps) {

		if (steps == null) {
			return null;
		}

		// iterate over the script steps array and create a deep copy of each
		// object
		ArrayList<ScriptStepTemplate> clone = new ArrayList<ScriptStepTemplate>(
				steps.size());
		for (ScriptStepTemplate step : steps) {
			clone.add((ScriptStepTemplate) step.deepCopy());
		}
		return clone;
	}

	/**
	 * @return a list of the manual steps
	 */
	public ArrayList<StepTemplate> getManualStepTemplates() {
		return cloneSteps(manualStepTemplates);
	}

	/**
	 * Deep clone list of manual steps
	 *
	 * @param steps
	 * @return
	 */
	private ArrayList<StepTemplate> cloneSteps(ArrayList<StepTemplate> steps) {

		if (steps == null) {
			return null;
		}

		// iterate over the manualSteps array and create a deep copy of each
		// object
		ArrayList<StepTemplate> clone = new ArrayList<StepTemplate>(
				steps.size());
		for (StepTemplate step : steps) {
			clone.add(step.deepCopy());
		}
		return clone;
	}

	/**
	 * Converts the object to xml, does not resolve PII, - equivalent to
	 * toXML(null, null, null, null, false, prologLocation);
	 * 
	 * @return the corresponding XML for this object
	 */
	public StringBuilder toXML(PrologLocation prologLocation) {
		return toXML(null, null, null, null, false, prologLocation);
	}

	/**
	 * Converts the object to xml
	 *
	 * @param clientLocale
	 *            optional parameter - resolve message keys to the client locale
	 *            (may be null)
	 * @return the corresponding XML for this object
	 */
	public StringBuilder toXML(Locale clientLocale) {
		return toXML(null, null, null, clientLocale, true,
				PrologLocation.NONE);
	}

	/**
	 * Converts the object to xml
	 *
	 * @param antFiles
	 *            optional parameter - calling method may supply ant file
	 *            references
	 * @param otherScriptFiles
	 *            optional parameter - calling method may supply other script
	 *            file references
	 * @param propFiles
	 *            optional parameter - calling method may supply properties file
	 *            references
	 * @param clientLocale
	 *            optional parameter - resolve message keys to the client locale
	 *            (may be null)
	 * @param resolvePII
	 *            resolve PII in the script
	 * @param prologLocation
	 * @return the corresponding XML for this object
	 */
	public StringBuilder toXML(ArrayList<File> antFiles,
			ArrayList<File> otherScriptFiles, ArrayList<File> propFiles,
			Locale clientLocale, boolean resolvePII,
			PrologLocation prologLocation) {
		Locale locale = clientLocale;
		// With resolvePII and no locale, the JVM default locale is used. Without resolvePII, a
		// null locale is passed unchanged to each template.
		if (resolvePII && locale == null) {
			locale = Locale.getDefault();
		}

		try {

			if (prologLocation == null) {
				prologLocation = PrologLocation.NONE;
			}
			StringBuilder sb = new StringBuilder();
			// Comment text is written verbatim, and NONE drops the comments entirely.
			if (prologLocation == PrologLocation.BEFORE_ROOT_TAG
					&& comments != null && !comments.isEmpty()) {
				for (Comment comment : comments) {
					String value = comment.getNodeValue();
					sb.append("<!-- ");
					sb.append(value);
					sb.append("-->\n");
				}
			}
			sb.append("<");
			sb.append("actionLibrary");
			sb.append(" ");
			// write the name of the library
			if (getActionLibraryName() != null) {
				sb.append("filename" + "=\"" + getActionLibraryName()
						+ "\" ");
			}
			sb.append(">\n");
			if (prologLocation == PrologLocation.AFTER_ROOT_TAG
					&& comments != null && !comments.isEmpty()) {
				for (Comment comment : comments) {
					String value = comment.getNodeValue();
					sb.append("\t<!-- ");
					sb.append(value);
					sb.append("-->\n");
				}
			}

			// the message bundle is only written when PII is not resolved
			if (!resolvePII) {
				if (getMsgBundleName() != null) {
					sb.append("\t<");
					sb.append("messageBundle");
					sb.append(" ");
					sb.append("filename" + "=\"" + getMsgBundleName()
							+ "\" ");
					sb.append("/>\n");
				}
			}

			// Iterate over manual steps
			for (StepTemplate step : manualStepTemplates) {
				sb.append(step.toXML(locale, resolvePII));
			}

			// Iterate over script steps
			for (ScriptStepTemplate step : scriptStepTemplates) {
				sb.append(step.toXML(locale, resolvePII));
			}
			// Iterate over linkTemplates
			for (LinkTemplate link : linkTemplates) {
				sb.append(link.toXML(locale, resolvePII));
			}

			sb.append("</");
			sb.append("actionLibrary");
			sb.append(">\n");
			return sb;
		} catch (Throwable t) {
			LogFactory.getLogger().exception(CLAS, "toXML", t);
		}
		return null;
	}

	/**
	 * Finds the ant files contained within a step
	 *
	 * @param step
	 *            to look for ant file refs in
	 * @param files
	 *            current list of ant files
	 * @throws Exception
	 */
	private void findAntFile(StepTemplate step, ArrayList<File> files)
			throws Exception {
		String filename = null;

		// type 1 is a script step
		if (step.getType() == StepTemplate.SCRIPT_STEP) {
			filename = ((ScriptStepTemplate) step).getAntFilename();
			// getAntFile throws on a missing file, so one missing script ends the search. A file
			// used by several steps is added once per step.
			files.add(getAntFile(filename));
		}
	}

	/**
	 * Performs some basic checks on the step templates - such as checking if
	 * all of the referenced files exist and all of the message keys resolve.
	 *
	 * @return true if this object is valid, false otherwise
	 * @throws Exception
	 */
	public boolean validate() throws Exception {
		// verify that each script step references some file that exists
		if (manualStepTemplates != null) {
			// The first failing step ends the check. Link templates are not validated.
			for (StepTemplate step : manualStepTemplates) {
				if (!validateStep(step)) {
					return false;
				}
			}
		}

		if (scriptStepTemplates != null) {
			for (ScriptStepTemplate step : scriptStepTemplates) {
				if (!validateStep(step)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Validates a symptom step
	 *
	 * @param step
	 *            to be validated
	 * @return false if the message key of the step cannot be resolved, true
	 *         otherwise
	 * @throws Exception
	 *             if the ant file of a script step does not exist
	 */
	private boolean validateStep(StepTemplate step) throws Exception {
		// type 1 is a script step
		if (step.getType() == StepTemplate.SCRIPT_STEP) {
			String antFilename = ((ScriptStepTemplate) step).getAntFilename();

			// verify that the file exists
			if (getAntFile(antFilename) == null) {
				throw new FileNotFoundException(IpdResources.get().getString(
						"symNoScriptStep"));
			}
		}

		// if this step is using a message id - try to resolve it to see if the
		// message exists
		String id = step.getMessageKey();
		// Keys starting with "{" are not looked up. Any other key that resolves to null or "" in
		// the default locale fails validation.
		if (id != null && !id.startsWith("{")) {
			// try to resolve keyed-message
			Locale locale = Locale.getDefault();
			String message = step.getLocalizedMessage(locale);
			if (message == null || message.equals("")) {
				LogFactory.getLogger().message(
						CLAS,
						"validate",
						IpdResources.get().getString("symNoMsgId",
								new String[] { id }));
				return false;
			}
		}
		return true;
	}

	/**
	 * @return a list of the Ant Files referenced in this library
	 * @throws Exception
	 */
	public ArrayList<File> findAllAntFileRefs() throws Exception {
		if (scriptStepTemplates == null) {
			return new ArrayList<File>(0);
		}
		ArrayList<File> list = new ArrayList<File>();
		for (StepTemplate step : scriptStepTemplates) {
			findAntFile(step, list);
		}
		return list;
	}

	/**
	 * Resolves a message key and returns the message or returns given default
	 * message
	 *
	 * @param messageKey
	 * @param defaultMsg
	 * @param locale
	 * @return
	 */
	public String getLocalizedMessageText(String messageKey, String defaultMsg,
			Locale locale) {
		// need to make sure that any XML chars are removed from the default
		// message
		if (defaultMsg != null) {
			// The default message is converted even when the key resolves and the default is not
			// returned.
			defaultMsg = CatalogUtils.resolveXmlChars(defaultMsg);
		}

		String message = null;
		// A null locale, or a null or empty key, never reaches the bundle. Lookup exceptions are
		// logged, and they fall back to the default just as a null result does.
		if (locale == null || messageKey == null || messageKey.equals("")) {
			message = defaultMsg;
		} else {
			// try to resolve the message
			try {
				message = getMessage(locale, messageKey);
			} catch (Exception e) {
				// log a message
				LogFactory.getLogger().exception(CLAS,
						"getLocalizedMessageText", e);
			}
		}

		if (message == null) {
			return defaultMsg;
		} else {
			return message;
		}
	}

	/**
	 * Every parser diagnostic is logged and then rethrown, so a warning aborts the parse just like
	 * an error.
	 */
	static public class EErrorHandler extends DefaultHandler {
		public boolean error = false;
		public SAXParseException exception = null;
		public String sFile = null;

		public EErrorHandler(String inputFileName) {
			sFile = inputFileName;
			if (sFile == null)
				sFile = "Unknown";
		}

		/**
		 * error
		 *
		 * @param e
		 * @exception SAXException
		 */
		@Override
		public void error(SAXParseException e) throws SAXException {
			String text = e.getMessage();

			LogFactory.getLogger().log(1000, 300, CLAS, "$ErrorHandler",
					text);

			throw e;
		}

		/**
		 * fatal error
		 *
		 * @param e
		 * @exception SAXException
		 */
		@Override
		public void fatalError(SAXParseException e) throws SAXException {
			String text = e.getMessage();

			LogFactory.getLogger().log(1000, 300, CLAS, "$ErrorHandler",
					text);

			throw e;
		}

		/**
		 * warning
		 *
		 * @param e
		 * @exception SAXException
		 */
		@Override
		public void warning(SAXParseException e) throws SAXException {
			String text = e.getMessage();

			LogFactory.getLogger().log(1000, 300, CLAS, "$ErrorHandler",
					text);

			throw e;
		}
	}

	/**
	 * Returns the local instance of a StepTemplate based on the unique
	 * identifier
	 *
	 * @param uniqueIdentifier
	 * @param type
	 *            - type of step template
	 * @return a StepTemplate object
	 */
	public StepTemplate getStepTemplate(String uniqueIdentifier, int type) {
		// verify the uniqueIdentifier - verify that it has the prefix
		String prefix = getActionLibraryName() + "#";

		// Identifiers have the form "<library name>#<uuid>". For example,
		// "DefaultActionLibrary.xml#abc" yields uuid "abc". An id carrying another library's
		// prefix returns null.
		if (uniqueIdentifier == null || !uniqueIdentifier.startsWith(prefix)) {
			return null;
		}

		StepTemplate template = null;
		String uuid = uniqueIdentifier.substring(prefix.length());

		// type 1 is a script step
		if (type == StepTemplate.SCRIPT_STEP) {
			template = getScriptTemplate(scriptStepTemplates, uuid);
		} else {
			// Every type other than 1 is looked up among the manual templates.
			template = getTemplate(manualStepTemplates, uuid);
		}

		if (template != null) {
			// A copy is returned, so the stored template cannot be changed through the result.
			return template.deepCopy();
		}

		return null;
	}

	/**
	 * Returns a template by searching the specified list for the given uuid
	 *
	 * @param templates
	 * @param uuid
	 * @return
	 */
	public static StepTemplate getTemplate(ArrayList<StepTemplate> templates,
			String uuid) {

		if (templates == null || uuid == null) {
			return null;
		}

		// iterate through the list to find the correct template
		for (StepTemplate template : templates) {
			// verify that it is equal
			if (template.getUuid().equals(uuid)) {
				return template;
			}
		}

		return null;
	}

	/**
	 * Returns a template by searching the specified list for the given uuid
	 *
	 * @param templates
	 * @param uuid
	 * @return
	 */
	public static ScriptStepTemplate getScriptTemplate(
			ArrayList<ScriptStepTemplate> templates, String uuid) {

		if (templates == null || uuid == null) {
			return null;
		}

		// iterate through the list to find the correct template
		for (ScriptStepTemplate template : templates) {
			// verify that it is equal
			if (template.getUuid().equals(uuid)) {
				return template;
			}
		}

		return null;
	}

	/**
	 * Returns a template by searching the specified list for the given uuid
	 *
	 * @param linkTemplates
	 * @param uuid
	 * @return
	 */
	public static LinkTemplate getLinkTemplate(
			ArrayList<LinkTemplate> linkTemplates, String uuid) {

		if (linkTemplates == null || uuid == null) {
			return null;
		}

		// iterate through the list to find the correct template
		for (LinkTemplate template : linkTemplates) {
			// verify that it is equal
			if (template.getUuid().equals(uuid)) {
				return template;
			}
		}

		return null;
	}

	/**
	 * Updates the default library script and properties files in the
	 * workspace from the DEFAULT_LIBRARY_FOLDER directory, if the default
	 * script file is already present in the workspace
	 *
	 * @param catalog
	 *            - catalog that holds information about the workspace currently
	 *            being worked with
	 */
	public static void updateDefaultLibraryFiles(Catalog catalog) {
		if (catalog == null) {
			return;
		}

		// make script folder
		String antDirPath = catalog.getAntScriptsFolderPath();
		File antDir = new File(antDirPath);
		// mkdir creates only the last folder. If its parent is missing, nothing is created and the
		// check below returns early.
		antDir.mkdir();

		// only update a default script file that is already present
		File defaultScriptFile = new File(antDir, DEFAULT_ANT_SCRIPT_FILENAME);
		if (!defaultScriptFile.exists()) {
			return;
		}

		// get the files from the default location
		File source = Activator.getEntryAsFile(DEFAULT_LIBRARY_FOLDER
				+ DEFAULT_ANT_SCRIPT_FILENAME);
		if (source.exists()) {
			// copy file to workspace location
			try {
				// The properties file is copied only after the script copy succeeds. An
				// IOException from the script copy skips it.
				CatalogUtils.copyFile(source, defaultScriptFile);

				// Copy over the properties file as well
				String resourcesDirPath = catalog.getResourcesFolderPath();
				File resourcesDir = new File(resourcesDirPath);
				resourcesDir.mkdir();

				source = Activator
						.getEntryAsFile(DEFAULT_LIBRARY_FOLDER
								+ DEFAULT_LIBRARY_RESOURCES_FILENAME);
				if (source.exists()) {
					File defaultPropertiesFile = new File(resourcesDir,
							DEFAULT_LIBRARY_RESOURCES_FILENAME);

					CatalogUtils.copyFile(source, defaultPropertiesFile);
				}
			} catch (IOException e) {
				Activator.logException(e, null, null);
			}
		}
	}
}
