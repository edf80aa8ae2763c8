/*
 * Reads and rewrites XML symptom catalog files through the DOM API, and answers small lookups on
 * their nodes. The catalog entry points parse a file with createDOM, which decodes it as UTF-8 and
 * routes external entities to the empty resolver. They then walk the tree by element local name,
 * compared case-insensitively, to collect action directives, script elements, or definitions,
 * effects and rules. Per-node settings such as priority, timeout and the boolean flags come from
 * "key=value" text in comment/message children, read by getCommentValue. A static map caches
 * locale keys, and resetIPDConfig clears monitors, adapter files, the store and preference nodes
 * in a fixed order.
 */
package com.ibm.saf.ipd.symptom;

import com.ibm.saf.ipd.IPDStore;
import com.ibm.saf.ipd.IpdResources;
import com.ibm.saf.ipd.monitor.LogMonitor;
import com.ibm.saf.server.external.LogFactory;
import com.ibm.saf.server.external.SharedUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SymptomUtils {
	/**
	 * Passed as the source class name to every logger call in this class.
	 */
	private static final String CLAS = SymptomUtils.class
			.getCanonicalName();

	/**
	 * Tag names are compared against element local names with equalsIgnoreCase, so "Action" or
	 * "ACTION" match too.
	 */
	private static final String ACTION_TAG = "action";
	private static final String SYMPTOM_EFFECT_TAG = "symptomeffect";
	private static final String SYMPTOM_DEF_TAG = "symptomdefinition";
	private static final String UUID_TAG = "uuid";
	private static final String SYMPTOM_RULE_TAG = "symptomrule";
	private static final String XPATH_EXPRESSION_TAG = "xpathexpression";
	private static final String EFFECT_TAG = "effect";
	private static final String RULE_TAG = "rule";
	/**
	 * Setting keys: priority is read as an attribute first, and every key can be read as
	 * "key=value" comment text by getCommentValue.
	 */
	private static final String PRIORITY_ATTRIB = "priority";
	private static final String TIMEOUT_ATTRIB = "timeout";
	private static final String DIAGNOSTIC_TEST_ATTRIB = "diagnosticTest";
	private static final String REPORT_ATTRIB = "report";
	private static final String REPORTABLE_DEFECT_ATTRIB = "reportableDefect";
	private static final String SERVER_CHECK_ATTRIB = "serverCheck";
	private static final String AUTO_RUN_ATTRIB = "autoRun";
	
	public static final String RECOMMENDATION_TAG = "recommendation";
	public static final String DIRECTIVE_ATTRIB = "directive";
	
	public final static String META_DATA_DESCRIPTION = "description";
	public final static String META_DATA_NAME = "name";
	public final static String META_DATA_SOLUTION = "solution";
	public final static String META_DATA_VERSION = "version";
	public final static String META_DATA_COMMENT = "comment";
	
	public final static String CONSOLE_HELP_URI_KEY = "IruConsoleHelpKey";
	
	public final static String WAS_CBE_COMPONENT_TYPE = "WebSphereExpressServer";
	public final static String DB2_CBE_COMPONENT_TYPE = "IBMDB2UDB";
	public final static String IHS_CBE_COMPONENT_TYPE = "HTTPServer";
	public final static String CA_CBE_COMPONENT_TYPE = "ConsoleAgent";
	public final static String DIAG_CBE_COMPONENT_TYPE = "iruDiagnostics";
	
	/**
	 * getRecommendationsString puts this marker between the server and client recommendation text,
	 * so the combined string can be split on it.
	 */
	public final static String RECOMMENDATION_TYPE_DELIM = "IRU_RECOM_TYPE";
	public final static String RECOMMENDATION_TEXT_DELIM = "IRU_RECOM_DELIM";
	
	/**
	 * The operating system name, architecture and version the code runs on
	 */
	public static final String EXECUTION_ENVIRONMENT =
	    new StringBuilder(String.valueOf(System.getProperty("os.name")))
			.append("[").append(System.getProperty("os.arch")).append("]#")
			.append(System.getProperty("os.version")).toString();
	
	/**
	 * Seeded with ten keys below; getLocale adds each new key it validates, and
	 * getSupportedLocalesKeyset returns this map's key view, so later additions show up there too.
	 */
	private static HashMap<String, Locale> supportedLocales;
	
	static {
		supportedLocales = new HashMap<String, Locale>();
		supportedLocales.put("de", Locale.GERMAN);
		supportedLocales.put("en", Locale.ENGLISH);
		// Spanish and Brazilian Portuguese have no Locale constants, so they are built from
		// language and country codes.
		supportedLocales.put("es", new Locale("es"));
		supportedLocales.put("fr", Locale.FRENCH);
		supportedLocales.put("it", Locale.ITALIAN);
		supportedLocales.put("ja", Locale.JAPANESE);
		supportedLocales.put("ko", Locale.KOREAN);
		supportedLocales.put("pt_BR", new Locale("pt", "BR"));
		supportedLocales.put("zh", Locale.CHINESE);
		supportedLocales.put("zh_TW", Locale.TRADITIONAL_CHINESE);
	}
	
	/**
	 * Resolves every external entity and DTD to empty content so that
	 * parsing never reads anything outside the document itself.
	 */
	private static final EntityResolver EMPTY_ENTITY_RESOLVER = new EntityResolver() {
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};
	
	public SymptomUtils() {}
	
	/**
	 * Throws FileNotFoundException, with the canonical path or a null message, when the file is
	 * missing. It then searches the whole document and returns the distinct, non-blank directive
	 * values of action elements in document order. For example, actions with directives "a.js",
	 * "a.js" and "  " yield just ["a.js"].
	 */
	public static ArrayList<String> getAllScriptRefs(File fSymptomDb) throws Exception {
		if (fSymptomDb == null || !fSymptomDb.exists()) {
			throw new FileNotFoundException(fSymptomDb == null ? null
					: fSymptomDb.getCanonicalPath());
		}

		ArrayList<String> alActions = new ArrayList<String>();
		Document dom = createDOM(fSymptomDb);
		NodeList nlDomActions = dom.getChildNodes();

		for (int iCount = 0; iCount < nlDomActions.getLength(); iCount++) {
			Node nDomActions = nlDomActions.item(iCount);
			extractActionScripts(nDomActions, alActions);
		}

		return alActions;
	}

	private static Document createDOM(File fSymptomDb) throws Exception {
		Document dom = null;
		/*
		 * Get the factory, get the doc builder and finally create the DOM
		 */
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setIgnoringComments(false);
		// Namespace awareness matters: getLocalName returns null on elements built without it, and
		// the equalsIgnoreCase calls on local names here would then throw NullPointerException.
		dbf.setNamespaceAware(true);
		dbf.setValidating(false);
		dbf.setIgnoringElementContentWhitespace(true);
		
		DocumentBuilder db = dbf.newDocumentBuilder();

		// The parser receives characters already decoded as UTF-8, so any encoding named in the
		// file's XML declaration does not change how its bytes are read.
		BufferedReader b = new BufferedReader(new InputStreamReader(
				new FileInputStream(fSymptomDb), "UTF-8"));

		// external entities and DTDs resolve to empty content
		db.setEntityResolver(EMPTY_ENTITY_RESOLVER);

		try {
			// Parse errors are logged with the file name and rethrown; the finally block closes
			// the reader on success and on failure.
			dom = db.parse(new InputSource(b));
		} catch (SAXException e) {
			LogFactory.getLogger()
					.log(500, 200, CLAS, "createDOM",
							String.valueOf(fSymptomDb), e);
			throw e;
		} finally {
			b.close();
		}

		return dom;
	}

	/**
	 * Depth-first search: once an action element is matched, its children are not visited, so
	 * actions nested inside an action are not collected. The contains check keeps the list free of
	 * duplicates.
	 */
	private static void extractActionScripts(Node node, ArrayList<String> alActions) {
		if ((node.getNodeType() == Node.ELEMENT_NODE)
				&& (((Element) node).getLocalName()
						.equalsIgnoreCase(ACTION_TAG))) {
			String sTempAction = getAttrib(DIRECTIVE_ATTRIB, node);
			if (sTempAction != null
					&& !SharedUtils.trimUtil(sTempAction).equals("")) {
				if (!alActions.contains(sTempAction)) {
					alActions.add(sTempAction);
				}
			}
		} else {
			NodeList nlChildren = node.getChildNodes();
			for (int iCount = 0; iCount < nlChildren.getLength(); iCount++) {
				Node nChild = nlChildren.item(iCount);
				extractActionScripts(nChild, alActions);
			}
		}
	}

	/**
	 * Returns the raw, untrimmed value of the first direct child with a non-blank node value;
	 * text, CDATA and comment nodes qualify, while element children have null values and are
	 * passed over. Returns null when no child qualifies.
	 */
	public static String findFirstCDATAText(Node node) {
		String retVal = null;
		NodeList child = node.getChildNodes();
		
		for (int i = 0; i < child.getLength(); i++) {
			Node nChild = child.item(i);
			String sValue = nChild.getNodeValue();
			
			if ((sValue != null)
					&& (!SharedUtils.trimUtil(sValue).equals(""))) {
				retVal = sValue;
				break;
			}
		}

		return retVal;
	}

	/**
	 * Only the first child named "#text" is considered; if it is blank, the loop stops and returns
	 * null instead of trying later text children. CDATA children are named "#cdata-section" and
	 * are skipped. For <uuid>  abc  </uuid> the result is "abc".
	 */
	public static String getNodeText(Node node) {
		String retVal = null;
		NodeList child = node.getChildNodes();
		
		for (int i = 0; i < child.getLength(); i++) {
			Node nChild = child.item(i);
			
			if (!nChild.getNodeName().equals("#text"))
				continue;
			
			String sTempText = nChild.getNodeValue();
			
			if (sTempText == null)
				break;
			
			sTempText = SharedUtils.trimUtil(sTempText);
			if (sTempText.equals("")) {
				break;
			}

			retVal = sTempText;
			break;
		}

		return retVal;
	}

	/**
	 * Logs a single node, not its subtree: its name, each attribute on its own line and its text
	 * from getNodeText, framed as open and close tags with CRLF breaks, at levels 900/300.
	 */
	public static void printDom(Node node, int iDepth) {
		StringBuilder sTempData = new StringBuilder("\r\n<").append(
				node.getNodeName()).append(">\r\n");
		NamedNodeMap nnMap = node.getAttributes();
		
		if (nnMap != null) {
			for (int iCount = 0; iCount < nnMap.getLength(); iCount++) {
				sTempData.append(" ").append(nnMap.item(iCount)).append("\r\n");
			}
		}

		String sNodeVal = getNodeText(node);
		if (sNodeVal != null) {
			sTempData.append(" #text=").append(sNodeVal).append("\r\n");
		}

		sTempData.append("</").append(node.getNodeName()).append(">\r\n");
		LogFactory.getLogger().log(900, 300,
				CLAS, "printDom", sTempData.toString());
	}

	/**
	 * Compares the full attribute node name with exact case and returns the first match or null.
	 * The node must be an element, because getAttributes returns null for other node types.
	 */
	public static String getAttrib(String sAttrib, Node node) {
		NamedNodeMap nnMap = node.getAttributes();

		for (int iCount = 0; iCount < nnMap.getLength(); iCount++) {
			Node nAttrib = nnMap.item(iCount);
			if (nAttrib.getNodeName().equals(sAttrib)) {
				return nAttrib.getNodeValue();
			}
		}

		return null;
	}

	/**
	 * Appends each metaData fragment under the first symptomeffect in document order, then writes
	 * the whole indented DOM to fDest. Throws a localized exception when the catalog has no
	 * effect; the input file itself is not rewritten.
	 */
	public static void updateSymptomDB(File fSymptomDB, File fDest,
			ArrayList metaData) throws Exception {
		Document dom = createDOM(fSymptomDB);

		NodeList nlDomSymptomDB = dom.getChildNodes();
		Node nEffect = null;
		
		int iCount = 0;
		// Stops at the first top-level child whose subtree holds an effect.
		while ((iCount < nlDomSymptomDB.getLength()) && (nEffect == null)) {
			nEffect = findFirstSymptomEffect(nlDomSymptomDB.item(iCount));
			iCount++;
		}

		if (nEffect == null) {
			throw new Exception(IpdResources.get().getString(
					"symNoEffectFound", new String[] { fSymptomDB.getName() }));
		}

		Iterator it = metaData.iterator();
		while (it.hasNext()) {
			// Each element must be a StringBuilder; any other type throws ClassCastException
			// partway through, after earlier fragments were already appended to the in-memory DOM.
			String sData = ((StringBuilder) it.next()).toString();
			addNodesFromString(dom, nEffect, sData);
		}

		// send the dom to a file
		DOMSource ds = new DOMSource(dom);
		// fDest is treated as a directory and the output keeps the source file name, so passing
		// the source's own directory overwrites the source.
		File fOut = new File(fDest, fSymptomDB.getName());
		StreamResult sr = new StreamResult(fOut);
		Transformer t = TransformerFactory.newInstance().newTransformer();
		
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.transform(ds, sr);
	}

	/**
	 * sData must be a well-formed XML document with a single root element; that root and its
	 * subtree become one new child of nodeEffect.
	 */
	private static void addNodesFromString(Document dom, Node nodeEffect,
			String sData) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setIgnoringComments(false);
		dbf.setNamespaceAware(true);
		dbf.setValidating(false);
		dbf.setIgnoringElementContentWhitespace(true);
		
		DocumentBuilder db = dbf.newDocumentBuilder();
		db.setEntityResolver(EMPTY_ENTITY_RESOLVER);
		Document doc = db.parse(new InputSource(new StringReader(sData)));

		// The declaration is set on the parsed root before import, so the deep copy brings it into
		// the catalog with the element.
		Attr a = doc.createAttribute("xmlns");
		a.setValue("http://www.vendor.example/expressRuntime/console/actionScript");
		doc.getDocumentElement().setAttributeNode(a);

		Node n = doc.getDocumentElement();
		// Nodes cannot be moved between documents, so the root is deep-copied into dom. Appending
		// the fragment inserts its child, and the empty fragment is not kept in the tree.
		Node n2 = dom.importNode(n, true);
		DocumentFragment f = dom.createDocumentFragment();

		f.appendChild(n2);
		nodeEffect.appendChild(f);
	}

	/**
	 * Pre-order search that returns the node itself when it is a symptomeffect, otherwise the
	 * first match among its descendants, or null. The inside of a matched effect is not searched.
	 */
	private static Node findFirstSymptomEffect(Node nParent) {
		Node retVal = null;

		if ((nParent.getNodeType() == Node.ELEMENT_NODE)
				&& (((Element) nParent).getLocalName().equalsIgnoreCase(
						SYMPTOM_EFFECT_TAG))) {
			retVal = nParent;
		} else {
			NodeList nlChildren = nParent.getChildNodes();
			for (int iCount = 0; iCount < nlChildren.getLength(); iCount++) {
				Node nChild = nlChildren.item(iCount);
				retVal = findFirstSymptomEffect(nChild);
				if (retVal != null)
					break;
			}
		}
		return retVal;
	}

	/**
	 * Same as the two-argument form with removal off, so the file is left untouched.
	 */
	public static ArrayList extractScriptsFromSymptomDB(File fSymptomDB)
			throws Exception {
		return extractScriptsFromSymptomDB(fSymptomDB, false);
	}

	/**
	 * Serializes each direct "script" child of the first symptomeffect into its own string, in
	 * document order. When asked, it also removes those elements and rewrites the source file.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList extractScriptsFromSymptomDB(File fSymptomDB,
			boolean removeExtractedScripts) throws Exception {
		Document dom = createDOM(fSymptomDB);
		NodeList nl = dom.getChildNodes();
		Node nEffect = null;

		// look through the 1st level children of the dom for any symptom
		// effect
		for (int i = 0; i < nl.getLength() && nEffect == null; i++) {
			nEffect = findFirstSymptomEffect(nl.item(i));
		}

		// Unlike updateSymptomDB, a catalog without an effect is only logged at 900/100 and yields
		// an empty list.
		if (nEffect == null) {
			LogFactory.getLogger().log(
					900,
					100,
					CLAS,
					"extractScriptsFromSymptomDB",
					IpdResources.get().getString(
							"symNoEffectFound",
							new String[] { fSymptomDB.getName() }));
			return new ArrayList(0);
		}

		DOMSource ds;

		// set up an output stream if necessary
		StreamResult sr = null;
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes");

		// Only direct children of the effect are examined, so script elements nested deeper are
		// not returned.
		nl = nEffect.getChildNodes();
		if (nl == null || nl.getLength() == 0) {
			return new ArrayList(0);
		}

		ArrayList<Node> alScriptNodes = new ArrayList<Node>(nl.getLength());
		ArrayList<String> alScript = new ArrayList<String>(nl.getLength());

		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);

			if (n.getNodeType() == Node.ELEMENT_NODE) {
				if (((Element) n).getLocalName().equalsIgnoreCase("script")) {
					ds = new DOMSource(n);
					StringWriter sw = new StringWriter();
					sr = new StreamResult(sw);

					t.transform(ds, sr);
					alScript.add(sw.toString());

					// Nodes are collected here and removed after the loop, because removing them
					// from the live NodeList during iteration would shift indices and skip
					// siblings.
					alScriptNodes.add(n);
				}
			}
		}

		// The source file is overwritten in place, and only when removal was requested and at
		// least one script was found.
		if (removeExtractedScripts && !alScriptNodes.isEmpty()) {
			for (Node n : alScriptNodes) {
				nEffect.removeChild(n);
			}

			ds = new DOMSource(dom);
			sr = new StreamResult(fSymptomDB);

			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(ds, sr);
		}

		return alScript;
	}

	/**
	 * Fills the three caller-supplied collections from the root element's direct children.
	 * Definitions are added as nodes. Effects are keyed by uuid text and map to their action
	 * child, or to their recommendation child when there is no action. Rules are keyed by uuid and
	 * map to the xpathexpression text. Returns the root element.
	 */
	public static Node extractMonitoringData(File symptomCatalog,
			ArrayList<Node> definitions, HashMap<String, Node> effects,
			HashMap<String, String> rules) throws Exception {
		Node catNode = getSymptomCatalogNode(symptomCatalog);
		NodeList nodeList = catNode.getChildNodes();
		for (int i = 0, numNodes = nodeList.getLength(); i < numNodes; i++) {
			Node catalogNode = nodeList.item(i);
			if (catalogNode.getNodeType() != Node.ELEMENT_NODE)
				continue;

			String nodeType = ((Element) catalogNode).getLocalName()
					.toLowerCase();

			if (nodeType.equalsIgnoreCase(SYMPTOM_DEF_TAG)) {
				definitions.add(catalogNode);
			} else if (nodeType.equalsIgnoreCase(SYMPTOM_EFFECT_TAG)) {
				// When an effect has both an action and a recommendation, the action wins. Effects
				// or rules without a uuid child are skipped, and a repeated uuid overwrites the
				// earlier entry.
				Node actionNode = findChildNamed(catalogNode, ACTION_TAG);
				if (actionNode != null) {
					Node uuidNode = findChildNamed(catalogNode, UUID_TAG);
					if (uuidNode != null) {
						effects.put(getNodeText(uuidNode), actionNode);
					}
				} else {
					Node recNode = findChildNamed(catalogNode,
							RECOMMENDATION_TAG);
					if (recNode != null) {
						Node uuidNode = findChildNamed(catalogNode, UUID_TAG);
						if (uuidNode != null) {
							effects.put(getNodeText(uuidNode), recNode);
						}
					}
				}
			} else if (nodeType.equalsIgnoreCase(SYMPTOM_RULE_TAG)) {
				Node xPathNode = findChildNamed(catalogNode,
						XPATH_EXPRESSION_TAG);
				if (xPathNode != null) {
					Node uuidNode = findChildNamed(catalogNode, UUID_TAG);
					if (uuidNode != null) {
						rules.put(getNodeText(uuidNode), getNodeText(xPathNode));
					}
				}
			}
		}

		return catNode;
	}

	/**
	 * Returns the first direct element child whose local name matches case-insensitively, or null
	 * when either argument is null or nothing matches.
	 */
	private static Node findChildNamed(Node parent, String name) {
		Node foundNode = null;
		if (parent != null && name != null) {
			NodeList children = parent.getChildNodes();
			for (int i = 0, numChildren = children.getLength(); i < numChildren; i++) {
				Node childNode = children.item(i);
				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
					String localName = ((Element) childNode).getLocalName();
					if (localName.equalsIgnoreCase(name)) {
						foundNode = childNode;
						break;
					}
				}
			}
		}

		return foundNode;
	}

	/**
	 * Returns null, not an empty list, when nothing matches, so callers must check for null.
	 */
	private static ArrayList<Node> findChildrenNamed(Node parent, String name) {
		ArrayList<Node> children = null;

		if (parent != null && name != null) {
			NodeList allChildren = parent.getChildNodes();
			for (int i = 0, numChildren = allChildren.getLength(); i < numChildren; i++) {
				Node child = allChildren.item(i);
				
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					String localName = ((Element) child).getLocalName();
					if (localName.equalsIgnoreCase(name)) {
						if (children == null) {
							children = new ArrayList<Node>();
						}
						children.add(child);
					}
				}
			}
		}

		return children;
	}

	/**
	 * May return null when the node has no effect children.
	 */
	public static ArrayList<Node> getEffects(Node parent) {
		return findChildrenNamed(parent, EFFECT_TAG);
	}

	public static Node getRule(Node parent) {
		return findChildNamed(parent, RULE_TAG);
	}

	/**
	 * A null metaData reads the parent's own text. If that text is missing, the text of a
	 * "message" child is used instead. For <description><message>Disk full</message></description>
	 * the result is "Disk full".
	 */
	public static String getMetaData(Node parent, String metaData) {
		Node node = parent;

		if (metaData != null)
			node = findChildNamed(parent, metaData);

		String retVal = null;

		if (node != null) {
			retVal = getNodeText(node);

			if (retVal == null || retVal.length() == 0) {
				node = findChildNamed(node, "message");

				if (node != null)
					retVal = getNodeText(node);
			}
		}
		return retVal;
	}

	/**
	 * Returns the document's first element child, which is the root element; comments or
	 * processing instructions before it are skipped.
	 */
	public static Node getSymptomCatalogNode(File symptomCatalog)
			throws Exception {
		Node catNode = null;
		Document doc = createDOM(symptomCatalog);

		if (doc == null)
			return null;

		NodeList nodeList = doc.getChildNodes();

		if (nodeList != null) {
			for (int i = 0, numNodes = nodeList.getLength(); i < numNodes; i++) {
				Node node = nodeList.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					catNode = node;
					break;
				}
			}
		}

		return catNode;
	}

	/**
	 * Defaults to 30. The priority attribute is used first, and "priority=N" comment text only
	 * when the attribute is absent or blank. An attribute value is parsed untrimmed, so " 7 "
	 * fails and falls back to 30. Comment text "priority = 5" is trimmed by getCommentValue and
	 * gives 5.
	 */
	public static int getPriority(Node parent) {
		int retVal = 30;
		String priority = getAttrib(PRIORITY_ATTRIB, parent);

		if (priority == null
				|| SharedUtils.trimUtil(priority).length() == 0) {
			priority = getCommentValue(parent, PRIORITY_ATTRIB);
		}

		if (priority != null) {
			try {
				retVal = Integer.parseInt(priority);
			} catch (NumberFormatException e) {
				LogFactory.getLogger().exception(CLAS, "getPriority", e);
				retVal = 30;
			}
		}

		return retVal;
	}

	/**
	 * Read only from comment text; defaults to 0 when the value is absent or not an integer.
	 */
	public static int getTimeout(Node parent) {
		int retVal = 0;
		String timeout = getCommentValue(parent, TIMEOUT_ATTRIB);

		if (timeout != null) {
			try {
				retVal = Integer.parseInt(timeout);
			} catch (NumberFormatException e) {
				LogFactory.getLogger().exception(CLAS, "getTimeout", e);
				retVal = 0;
			}
		}

		return retVal;
	}

	/**
	 * Boolean.parseBoolean yields true only for "true" in any case; a missing key or any other
	 * text gives false.
	 */
	public static boolean isDiagnosticTest(Node parent) {
		return Boolean.parseBoolean(getCommentValue(parent,
				DIAGNOSTIC_TEST_ATTRIB));
	}

	public static boolean isAutoRun(Node parent) {
		return Boolean.parseBoolean(getCommentValue(parent, AUTO_RUN_ATTRIB));
	}

	public static boolean isServerCheck(Node parent) {
		return Boolean.parseBoolean(getCommentValue(parent,
				SERVER_CHECK_ATTRIB));
	}

	public static boolean isReport(Node parent) {
		return Boolean.parseBoolean(getCommentValue(parent, REPORT_ATTRIB));
	}

	public static boolean isReportableDefect(Node parent) {
		return Boolean.parseBoolean(getCommentValue(parent,
				REPORTABLE_DEFECT_ATTRIB));
	}

	/**
	 * Checks each comment child's message text, split on "=". A value is accepted only when the
	 * split gives exactly two pieces and the trimmed first piece equals the key ignoring case; the
	 * first such comment wins. "autoRun=true" gives "true". "a=b=c" gives three pieces and is
	 * skipped. "timeout=" splits into one piece, because split drops trailing empty strings, and
	 * is skipped too.
	 */
	private static String getCommentValue(Node parent, String key) {
		ArrayList<Node> comments = findChildrenNamed(parent, META_DATA_COMMENT);
		String retVal = null;

		if (comments != null && !comments.isEmpty()) {
			for (int i = 0; i < comments.size(); i++) {
				Node comment = comments.get(i);
				String message = null;

				if (comment == null)
					continue;

				comment = findChildNamed(comment, "message");

				if (comment == null)
					continue;

				message = getNodeText(comment);

				if (message == null)
					continue;

				String[] tokens = message.split("=");
				if (tokens.length != 2
						|| !SharedUtils.trimUtil(tokens[0])
								.equalsIgnoreCase(key))
					continue;

				retVal = SharedUtils.trimUtil(tokens[1]);
				break;
			}
		}

		return retVal;
	}

	/**
	 * Joins the server and client recommendations with the recommendation
	 * type delimiter.
	 */
	public static String getRecommendationsString(
			StringBuilder serverRecommendations,
			StringBuilder clientRecommendations) {
		// serverRecommendations must not be null. A null client builder is appended as the text
		// "null". Inputs "a" and "b" give "aIRU_RECOM_TYPEb".
		StringBuilder retVal = new StringBuilder(serverRecommendations
				.toString());
		retVal.append(RECOMMENDATION_TYPE_DELIM);
		retVal.append(clientRecommendations);
		return retVal.toString();
	}
	
	/**
	 * Returns a Locale that matches the specified key
	 * @param locKey	Locale key (e.g. "en", "en_US", etc.)
	 * @return	A Locale for the specified key, or the default locale if the key cannot be matched
	 */
	public static Locale getLocale(String locKey) {
		return getLocale(locKey, true);
	}
	
	/**
	 * Returns a Locale that matches the specified key
	 * @param locKey	Locale key (e.g. "en", "en_US", etc.)
	 * @param shouldDefault		Whether the function should return the default locale if the key cannot be matched
	 * @return	A Locale for the specified key, otherwise the default locale or null depending on shouldDefault
	 */
	public static Locale getLocale(String locKey, boolean shouldDefault) {
		// Looks up the exact key first. Otherwise it splits the key on "_", checks the language
		// against the ISO lists and the country if one is present, and caches the validated result
		// under the full key. "fr_CA" yields a new fr_CA locale. "en_US_x" also yields en_US,
		// because tokens after the country are ignored. "EN" and "en_us" fail the lower- or
		// upper-case ISO checks and leave the default or null.
		Locale retVal = null;
		
		if(shouldDefault)
			retVal = Locale.getDefault();
		
		// The key is trimmed only to test for blankness; the untrimmed key is used for lookup and
		// caching.
		if(locKey != null && SharedUtils.trimUtil(locKey).length() != 0) {
			Locale temp = supportedLocales.get(locKey);
			
			if(temp == null) {
				StringTokenizer st = new StringTokenizer(locKey, "_");
			
				if(st.hasMoreTokens()) {
					String sLang = st.nextToken();
					
					if(Arrays.asList(Locale.getISOLanguages()).contains(sLang)) {
						if(st.hasMoreTokens()) {
							String sCountry = st.nextToken();
							
							if(Arrays.asList(Locale.getISOCountries()).contains(sCountry)) {
								temp = new Locale(sLang, sCountry);
								supportedLocales.put(locKey, temp);
								retVal = temp;
							}
						} else {
							temp = new Locale(sLang);
							supportedLocales.put(locKey, temp);
							retVal = temp;
						}
					}
				}
			} else {
				retVal = temp;
			}
		}
		
		return retVal;
	}
	
	/**
	 * Returns associated keys for supported locales
	 * @return Set of supported locales
	 */
	public static Set<String> getSupportedLocalesKeyset() {
		return supportedLocales.keySet();
	}
	
	/**
	 * Removes all IPD data from the server
	 */
	public static void resetIPDConfig() {
		// Monitors are stopped before their adapter files and stored data are removed.
		LogMonitor.stopAllActiveMonitors();
		
		String adapterInstRoot = LogMonitor.getAdapterInstRoot();
		if(adapterInstRoot != null) {
			File adapterInstDirectory = new File(LogMonitor.getAdapterInstRoot());
			if(adapterInstDirectory.exists()) {
				File [] adapters = adapterInstDirectory.listFiles();
				if(adapters != null) {
					for(File f : adapters) {
						// Only plain files are deleted; subdirectories and their contents stay.
						if(!f.isDirectory())
							f.delete();
					}
				}
			}
		}

		IPDStore.dropDerbyDatabase();
		
		// Each catalog child node is passed to SymptomParser.deleteCatalogs while it still exists,
		// before the symptomCatalog node itself is removed below.
		Preferences catalogs = Preferences.systemRoot().node("/com/ibm/saf/server/symptomCatalog");
		try {
			String[] childrenNames = catalogs.childrenNames();
			if((childrenNames != null) && (childrenNames.length > 0)) {
				ArrayList<Preferences> prefs = new ArrayList<Preferences>(childrenNames.length);
				for(int i = 0; i < childrenNames.length; i++) {
					prefs.add(catalogs.node(childrenNames[i]));
				}
				
				SymptomParser.deleteCatalogs(prefs);
			}
		} catch (BackingStoreException e) {
			LogFactory.getLogger().exception(CLAS, "resetIPDConfig",
					IpdResources.get().getString("commonBackingStoreException"), e);
		}
		
		Preferences root = Preferences.systemRoot().node("/com/ibm/saf/server");

		try {
			removeNode(root, "logMonitors");
			removeNode(root, "logPatterns");
			removeNode(root, "solution");
			removeNode(root, "symptomCatalog");
			removeNode(root, "systemWideSettings");
			
			// flush persists the node removals to the backing store.
			root.flush();
		} catch(BackingStoreException e) {
			LogFactory.getLogger().exception(CLAS, "resetIPDConfig",
					IpdResources.get().getString("commonBackingStoreException"), e);
		}
		
		IPDStore.resetShutdownFlag();
	}
	
	/**
	 * nodeExists is checked first because Preferences.node creates a missing node. Failures are
	 * logged under the resetIPDConfig method name.
	 */
	private static void removeNode(Preferences root, String nodeName) {
		if(root != null && nodeName != null) {
			try {
				if(root.nodeExists(nodeName))
					root.node(nodeName).removeNode();
			} catch(BackingStoreException e) {
				LogFactory.getLogger().exception(CLAS, "resetIPDConfig",
						IpdResources.get().getString("commonBackingStoreException"), e);
			}
		}
	}
	
	/**
	 * Parses a template file into a DOM document
	 * @param template Template file
	 * @return The parsed document, or null if parsing fails
	 */
	public static Document getAdapterDocument(File template) {
		// Unlike createDOM, this parser is not namespace-aware, so tag names keep their prefixes,
		// which lookForPatternKey relies on when it searches for "p:RuleAttribute". Any Throwable
		// is logged and null is returned.
		Document doc = null;
		
		try {
			// Get the DOM parser
			DocumentBuilderFactory factory =
               DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			docBuilder.setEntityResolver(EMPTY_ENTITY_RESOLVER);
			
			doc = docBuilder.parse(template);
		} catch(Throwable t){
			LogFactory.getLogger().exception(CLAS, "getAdapterDocument",
					IpdResources.get().getString("exceptionThrown", new String[] { t.getMessage() }), t);
		}
		
		return doc;
	}
	
	/**
	 * Finds the component type pattern key for the specified template
	 * @param template	Template file
	 * @return The pattern key, the empty string if not found, or null if the template cannot be parsed
	 */
	public static String lookForPatternKey(File template) {
		String retVal = null;
		Document doc = getAdapterDocument(template);
		
		if (doc == null) {
			retVal = null;
		} else {
			retVal = lookForPatternKey(doc);
		}
		
		return retVal;
	}
	
	/**
	 * Finds the component type pattern key for the specified template
	 * @param doc	XML representation of a template file
	 * @return The pattern key, or the empty string if not found
	 */
	public static String lookForPatternKey(Document doc) {
		// Finds the RuleAttribute prefix from the root's schema namespace declaration, then
		// returns the defaultValue of the first RuleAttribute whose name attribute is
		// "componentType". If an error is thrown, it is logged and the value assigned so far is
		// returned.
		String retVal = "";
		
		if (doc == null) {
			retVal = "";
		} else {
			String prefix = "";
			try {
				Element e = doc.getDocumentElement();
				NamedNodeMap nnm = null;
				
				nnm = e.getAttributes();
				
				if (nnm != null) {
					int length = nnm.getLength();
					
					for (int i = 0; i < length; i++) {
						Node n = nnm.item(i);
						
						if (n != null) {
							String s = n.getNodeValue();
							if (s != null) {
								// The prefix comes from the namespace declaration whose value contains
								// "Parser.xsd". For xmlns:p="...Parser.xsd" the search tag becomes
								// "p:RuleAttribute". The loop does not stop, so the last such
								// attribute wins.
								if (s.contains("Parser.xsd")
										&& (n.getNodeName().equals("xmlns")
												|| n.getNodeName().startsWith("xmlns:"))) {
									prefix = n.getNodeName();
									
									// keep only the declared prefix after the colon
									String[] pieces = prefix.split(":");
									// A plain xmlns declaration splits into one piece, so the
									// prefix stays empty and the bare tag name is searched.
									if (pieces.length == 2) {
										prefix = pieces[1] + ":";
									} else {
										prefix = "";
									}
								}
							}
						}
					}
				}

				// Matches the tag name as written, prefix included, anywhere in the document, in
				// document order.
				NodeList nl = doc.getElementsByTagName(prefix + "RuleAttribute");
				
				if (nl == null) {
					return "";
				} else {
					
					int length = nl.getLength();
				
					for (int i = 0; i < length; i++) {
						Node n = nl.item(i);
						nnm = n.getAttributes();
						
						if (nnm != null) {
							n = nnm.getNamedItem("name");
							if (n != null) {
								String s = n.getNodeValue();
								
								if ((s != null) && (s.equals("componentType"))) {
									// A matching RuleAttribute without defaultValue leaves n null,
									// so the next line throws; the catch logs it and the empty
									// result stays.
									n = nnm.getNamedItem("defaultValue");
									retVal = n.getNodeValue();
									if(retVal == null)
										retVal = "";
									break;
								}
							}
						}
					}
				}
			} catch (Throwable t) {
				LogFactory.getLogger().exception(CLAS,
						"lookForPatternKey",
					IpdResources.get().getString("exceptionThrown",
							new String[] { t.getMessage() }), t);
			}
		}
		
		return retVal;
	}
}
