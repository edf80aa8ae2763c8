/*
 * Keeps, as a lazily created singleton, the list of critical problems published on the update
 * site. The first getInstance call checks the XML shape of the list last persisted in plugin
 * preferences, then restores it; that list is served until a fetch finishes. The first
 * getCriticalProblems call schedules a workspace job. The job finds the repository location in a
 * local updates file, downloads the problem XML and a locale properties bundle, and builds one
 * problem per entry. It carries over each old problem's ignore-on-startup flag by id and persists
 * the result. The status field, guarded by the instance monitor, tells callers which list to
 * return.
 */
package com.ibm.bbp.sdk.core.criticalproblem;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.integrationbus.utils.GenericStatus;
import com.ibm.jsdt.eclipse.main.MainPlugin;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CriticalProblemChecker {

	private static final String copyright = "(C) Copyright IBM Corporation 2009.";

	/**
	 * Action values that name a component to re-run; each one is a key of componentProblemsMap.
	 */
	private static final String RERUN_CUSTOM_APP_ACTION = "rerun-custom";
	private static final String RERUN_PHP_APP_ACTION = "rerun-php";
	private static final String RERUN_DB_APP_ACTION = "rerun-db";
	private static final String RERUN_WEBAPP_APP_ACTION = "rerun-webapp";
	private static final String RERUN_DOMINO_APP_ACTION = "rerun-domino";
	
	/**
	 * Element and attribute names read from each problem entry of the downloaded problem XML.
	 */
	private static final String DESCRIPTION_ELEMENT = "description";
	private static final String TRANSLATED_KEY_ELEMENT = "translatedKey";
	private static final String DATA_MAP_ELEMENT = "dataMap";
	private static final String DATA_MAP_ENTRY_ELEMENT = "dataMapEntry";
	private static final String KEY_ELEMENT = "key";
	private static final String VALUE_ELEMENT = "value";
	private static final String ID_ELEMENT = "id";
	private static final String ACTION_ELEMENT = "action";

	/** Name of the file within an update site containing BBP critical update information. */
	public static final String PROBLEM_XML = "problems.xml";
	/** Base name for NLS resource (properties) bundles. */
	public static final String PROBLEM_RESOURCES_BASE = "problems";
	/** File extension for NLS resource (properties) bundles. */
	public static final String PROBLEM_RESOURCES_EXTENSION = ".properties";

	/** The connection state of the update checker */
	private enum ConnectionStatus {
		/** Indicates there is no in-flight connection and none has completed */
		NOT_ATTEMPTED,
		/** Indicates the checker is currently attempting to retrieve the update data */
		CONNECTING,
		/** Indicates the checker has finished retrieving, successfully or not */
		CONNECTION_COMPLETE
	}
	
	/**
	 * Maps a re-run action to the component type passed to ComponentCriticalProblem. A problem
	 * whose action is absent here becomes a plain CriticalProblem.
	 */
	private static final Map<String, String>componentProblemsMap = new HashMap<String, String>()
	{{
		put(RERUN_CUSTOM_APP_ACTION, "com.ibm.bbp.customapp.CustomAppComponentFactory");
		put(RERUN_PHP_APP_ACTION, "com.ibm.bbp.phpapp.PHPAppComponentFactory");
		put(RERUN_DB_APP_ACTION, "com.ibm.bbp.dbapp.DbAppComponentFactory");
		put(RERUN_WEBAPP_APP_ACTION, "com.ibm.bbp.webapp.WebAppComponentFactory");
		put(RERUN_DOMINO_APP_ACTION, "com.ibm.bbp.dominoapp.dominoAppComponentFactory");		
	}};
	
	//an ArrayList to hold a list of old critical problems, which will allow for comparing new results to the last applied results
	private List<CriticalProblem>oldProblemList;
	
	/**
	 * Preference key under which the XMLEncoder form of the current list is stored, and from which
	 * getInstance restores it.
	 */
	private static final String SERIALIZED_PROBLEMS = "serializedProblems";

	/** Elements, classes, methods and properties that make up a persisted problem list. */
	private static final Set<String> STORED_ELEMENTS = new HashSet<String>(Arrays.asList(
			"java", "object", "void", "string", "boolean", "char", "null"));
	/**
	 * Class names allowed in a class attribute below the root element; the root java element may
	 * only name XMLDecoder.
	 */
	private static final Set<String> STORED_CLASSES = new HashSet<String>(Arrays.asList(
			ArrayList.class.getName(), HashMap.class.getName(),
			CriticalProblem.class.getName(), ComponentCriticalProblem.class.getName()));
	/**
	 * Only list add and map put calls are accepted as method attributes.
	 */
	private static final Set<String> STORED_METHODS = new HashSet<String>(Arrays.asList("add", "put"));
	/**
	 * Bean properties accepted in property attributes, matching the setters of the two problem
	 * classes.
	 */
	private static final Set<String> STORED_PROPERTIES = new HashSet<String>(Arrays.asList(
			"id", "action", "description", "version", "ignoreOnStartup", "dataMap", "componentType"));

	/**
	 * Null until the fetch job starts. Afterwards it holds either the freshly built list or, after
	 * a failure, the old list.
	 */
	private List<CriticalProblem> problemsList;
	private static CriticalProblemChecker instance = null;
	
	
	/**
	 * private to implement singleton
	 */
	private CriticalProblemChecker(){
		
	}
	
	public static CriticalProblemChecker getInstance(){
		if (instance == null){
			instance = new CriticalProblemChecker();
			//read in the stored problems
			Preferences preferences = BBPCorePlugin.getDefault().getPluginPreferences();
			// A blank value means nothing was stored yet.
			String xmlString = preferences.getString(SERIALIZED_PROBLEMS);
			// The XML is decoded only after isStoredProblemList accepts its structure. Otherwise
			// the old list stays unset and reads as empty.
			if (xmlString != null && !xmlString.trim().equals("") && isStoredProblemList(xmlString.getBytes(StandardCharsets.UTF_8))){
				XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(xmlString.getBytes(StandardCharsets.UTF_8)));
				try{
					Object retval = decoder.readObject();
					// A decode failure or a non-list result leaves the old list null, so
					// getOldProblemList later supplies an empty list.
					if (retval != null && retval instanceof List){
						instance.setOldProblemList((List)retval);
					}
				} catch (Exception e){
					
				}
			}
		}
		return instance;
	}

	/**
	 * Check that the persisted XML only describes a list of critical problems.
	 */
	private static boolean isStoredProblemList(byte[] xml) {
		// Parses with external entities and external DTD loading turned off, then walks the tree.
		// Any parse or feature-setting error yields false.
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
			return isStoredProblemElement(doc.getDocumentElement());
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Recursively accepts an element only if its tag, every attribute and every descendant element
	 * fit the allowed sets. Example: an object element with class java.util.ArrayList passes. A
	 * class attribute naming any other type, or a method other than add or put, rejects the whole
	 * document.
	 */
	private static boolean isStoredProblemElement(Element element) {
		String name = element.getTagName();
		if (!STORED_ELEMENTS.contains(name)) {
			return false;
		}
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr attr = (Attr)attributes.item(i);
			String attrName = attr.getName();
			String value = attr.getValue();
			if ("class".equals(attrName)) {
				boolean allowed = "java".equals(name) ? XMLDecoder.class.getName().equals(value) : STORED_CLASSES.contains(value);
				if (!allowed) {
					return false;
				}
			} else if ("method".equals(attrName)) {
				if (!STORED_METHODS.contains(value)) {
					return false;
				}
			} else if ("property".equals(attrName)) {
				if (!STORED_PROPERTIES.contains(value)) {
					return false;
				}
			} else if (!"id".equals(attrName) && !"idref".equals(attrName) && !"version".equals(attrName) && !"code".equals(attrName)) {
				return false;
			}
		}
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Unexpanded entity references are rejected outright; text nodes are let through.
			if (child.getNodeType() == Node.ENTITY_REFERENCE_NODE) {
				return false;
			}
			if (child instanceof Element && !isStoredProblemElement((Element)child)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Read and written under the instance monitor. It only moves forward, from NOT_ATTEMPTED to
	 * CONNECTING to CONNECTION_COMPLETE, so the fetch runs at most once per instance.
	 */
	private ConnectionStatus connectionStatus = ConnectionStatus.NOT_ATTEMPTED;

	/**
	 * Initiate a connection attempt to retrieve critical problem data from the update site. The actual
	 * data will be processed asynchronously. Until the processing completes, this method will return
	 * the cached old problem list.
	 */
	public synchronized List<CriticalProblem> getCriticalProblems() {

		// Only the first call schedules the job; later calls never retry, even after a failed
		// fetch.
		if (problemsList == null && connectionStatus == ConnectionStatus.NOT_ATTEMPTED) {
			connectionStatus = ConnectionStatus.CONNECTING;
			asyncGetCriticalProblems();
		}
		
		List<CriticalProblem>returnList = null;
		// While CONNECTING, callers get the restored old list, never a partly built new one.
		if (connectionStatus != ConnectionStatus.CONNECTION_COMPLETE) {
			//connection hasn't completed yet, so return the old list
			returnList = getOldProblemList();
		} else {
			returnList = problemsList;
		}
		
		// Callers get a read-only view. returnList is non-null here because the old list is
		// created lazily and the job sets problemsList before it completes.
		return Collections.unmodifiableList(returnList);
	}
	
	
	/**
	 * asynchronously get the critical problem information
	 */
	private void asyncGetCriticalProblems(){
		// Runs outside the caller's thread and always returns OK: errors are logged and the old
		// list is kept.
		WorkspaceJob job = new WorkspaceJob("Checking for updates"){
			public IStatus runInWorkspace(IProgressMonitor monitor)
			throws CoreException {
				// Built in place; getCriticalProblems does not return it until the status is
				// CONNECTION_COMPLETE.
				problemsList = new ArrayList<CriticalProblem>();
				try{
					String seDir = MainPlugin.getDefault().getSolutionEnablerInstallDir();
					// The updates file sits in an updates directory beside the install directory.
					File updateXml = new File(seDir + "/../updates/updates.xml");
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					FileInputStream updateInputStream = new FileInputStream(updateXml);
					Document doc;
					try {
						doc = factory.newDocumentBuilder().parse(updateInputStream);
					} finally {
						updateInputStream.close();
					}
					XPath xpath = XPathFactory.newInstance().newXPath();
					// Evaluated as NODE, so only the first repository location in document order
					// is used. With none, the list stays empty and is still saved.
					XPathExpression repositoryExpression = xpath.compile("//repository/@location");
					Object result = repositoryExpression.evaluate(doc, XPathConstants.NODE);
					Node repositoryNode = (Node)result;
					if (repositoryNode != null) {
						//get the ftp root
						String ftpRoot = repositoryNode.getNodeValue();
					
						URLConnection conn = null;
						InputStream in = null;
						URL url = new URL(ftpRoot + "/" + PROBLEM_XML);
						conn = url.openConnection();
						in = conn.getInputStream();
						try {
							factory = DocumentBuilderFactory.newInstance();
							// Same entity restrictions as isStoredProblemList, and entity
							// references are left unexpanded.
							factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
							factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
							factory.setExpandEntityReferences(false);
							doc = factory.newDocumentBuilder().parse(in);
						} finally {
							in.close();
						}
						
						boolean useBaseBundle = false;
						// Example: a default locale of en_US asks for problems_en_US.properties.
						// If that cannot be opened, problems.properties is used; if that also
						// fails, the outer catch keeps the old list.
						String localeExtension = Locale.getDefault().toString();
						String bundle = PROBLEM_RESOURCES_BASE + "_" + localeExtension + PROBLEM_RESOURCES_EXTENSION;
						
						url = new URL(ftpRoot + "/" + bundle);
						try{
							conn = url.openConnection();
							in = conn.getInputStream();
						} catch (Exception e) {
							// if there is no translated bundle, then use the base bundle
							useBaseBundle = true;
						}
						if(useBaseBundle) {
							bundle = PROBLEM_RESOURCES_BASE + PROBLEM_RESOURCES_EXTENSION;
							url = new URL(ftpRoot + "/" + bundle);
							conn = url.openConnection();
							in = conn.getInputStream();
						}
						Properties problemProperties = new Properties();
						try {
							problemProperties.load(in);
						} finally {
							in.close();
						}
						
						// Each versionName text node leads, through its parent and grandparent, to
						// a version element whose problems/problem children are read. Versions
						// with a blank name contribute nothing.
						XPathExpression versionExpression = xpath.compile("//critical/versions/version/versionName/text()");
						result = versionExpression.evaluate(doc, XPathConstants.NODESET);
						NodeList nodes = (NodeList)result;
						for(int i=0; i<nodes.getLength(); i++){
							Node versionNameNode = nodes.item(i);
							String version = versionNameNode.getNodeValue();
							if (version != null && !version.trim().equals("")){
								
								XPathExpression problemsExpression = xpath.compile("problems/problem");
								Object problemsResult = problemsExpression.evaluate(versionNameNode.getParentNode().getParentNode(), XPathConstants.NODESET);
								NodeList problemNodes = (NodeList)problemsResult;
								for(int j=0; j<problemNodes.getLength(); j++){
									Node problemNode = problemNodes.item(j);
									Element descriptionElement = DOMHelper.getElement((Element)problemNode, DESCRIPTION_ELEMENT, false, false);
									String description = DOMHelper.getElementText(descriptionElement);
									Attr translatedKey = DOMHelper.getAttr(descriptionElement, TRANSLATED_KEY_ELEMENT, false, false);
									if (translatedKey != null) {
										String translated = translatedKey.getNodeValue();
										// A description of the form %key with translatedKey true
										// is replaced by that key's bundle value, and the length
										// check excludes a bare %. Example: %p1 becomes the value
										// of p1, or null if the bundle lacks that key.
										if(translated != null && translated.equalsIgnoreCase("true") && description.length() > 1) {
											if(description.startsWith("%")) {
												description = (String)problemProperties.get(description.substring(1));
											}
										}
									}
									String action = DOMHelper.getElementText(DOMHelper.getElement((Element)problemNode, ACTION_ELEMENT, false, false));
									String id = DOMHelper.getElementText(DOMHelper.getElement((Element)problemNode, ID_ELEMENT, false, false));
									CriticalProblem problem = null;
									
									//if the problem has a component that needs to be re-run, create a ComponentCriticalProblem
									if (componentProblemsMap.containsKey(action)){
										problem = new ComponentCriticalProblem(id, action, description, version, componentProblemsMap.get(action));
									} else {
										problem = new CriticalProblem<>(id, action, description, version);
									}
									
									//add any applicable data to the map
									Element dataMapElement = DOMHelper.getElement((Element)problemNode, DATA_MAP_ELEMENT, false, false);
									if (dataMapElement != null) {
										NodeList children = dataMapElement.getChildNodes();
										for(int k=0; k<children.getLength(); k++){
											Node child = children.item(k);
											if (child.getNodeName().equals(DATA_MAP_ENTRY_ELEMENT) && child instanceof Element) {
												Element keyElement = DOMHelper.getElement((Element)child, KEY_ELEMENT, false, false);
												Element valueElement = DOMHelper.getElement((Element)child, VALUE_ELEMENT, false, false);
												if(keyElement != null &&  valueElement != null){
													String key = DOMHelper.getElementText(keyElement);
													String value = DOMHelper.getElementText(valueElement);
													Attr mapTranslatedKey = DOMHelper.getAttr(valueElement, TRANSLATED_KEY_ELEMENT, false, false);
													if (mapTranslatedKey != null) {
														String translated = mapTranslatedKey.getNodeValue();
														// Data map values follow the same %key translation
														// as descriptions.
														if(translated != null && translated.equalsIgnoreCase("true") && value.length() > 1) {
															if(value.startsWith("%")) {
																value = (String)problemProperties.get(value.substring(1));
															}
														}
													}
													// Entries with an empty key or an empty or missing value are dropped.
													if (value != null && !key.equals("") && !value.equals("")) {
														problem.getDataMap().put(key, value);
													}
												}
											}
										}
									}
									
									int index = -1;
									// indexOf relies on CriticalProblem.equals, which compares ids
									// only. So a republished problem keeps the user's
									// ignore-on-startup choice even if its version or text
									// changed.
									if ((index = getOldProblemList().indexOf(problem)) != -1) {
										problem.setIgnoreOnStartup(getOldProblemList().get(index).getIgnoreOnStartup());
									}
									problemsList.add(problem);
								}
							}
						}
					}
					// Reached only when every download and parse succeeded, including the case
					// with no repository location.
					saveProblemsList();
				} catch (Exception e){
					// On any failure the partly built list is dropped, the restored old list
					// becomes current, and nothing new is saved.
					BBPCorePlugin.getDefault().log(new GenericStatus(IStatus.INFO, BBPCorePlugin.getResourceString("updateRetrievalFailed")));
					BBPCorePlugin.getDefault().logException(e);
					problemsList = getOldProblemList();
				}
				// Taken on the same monitor as getCriticalProblems, so the status change is seen
				// there.
				synchronized (CriticalProblemChecker.this) {
					connectionStatus = ConnectionStatus.CONNECTION_COMPLETE;
				}
				return Status.OK_STATUS;
			}
		};
		// The method returns as soon as the job is scheduled, before any download.
		job.schedule();
	}

	/**
	 * Persist the critical problems to a preference store.
	 */
	public synchronized void saveProblemsList() {
		
		// Encodes whatever problemsList holds at call time; the result replaces the stored
		// preference and is written out at once. Encoding errors are logged and leave the stored
		// value unchanged.
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			XMLEncoder e = new XMLEncoder(os);
			e.writeObject(problemsList);
			// Closing the encoder flushes the XML into the buffer before the buffer is read.
			e.close();
			os.close();
			// Stored as UTF-8 text, matching the UTF-8 bytes that getInstance checks and decodes.
			BBPCorePlugin.getDefault().getPluginPreferences().setValue(SERIALIZED_PROBLEMS, new String(os.toByteArray(), "UTF-8"));
			BBPCorePlugin.getDefault().savePluginPreferences();
		} catch(Exception e) {
			BBPCorePlugin.getDefault().logException(e);
		}
	}
	
	/**
	 * @return the oldProblemList
	 */
	private List<CriticalProblem> getOldProblemList() {
		// Created lazily, so callers always get a list, which is empty when nothing was restored.
		if (oldProblemList == null){
			oldProblemList = new ArrayList<CriticalProblem>();
		}
		return oldProblemList;
	}

	/**
	 * @param oldProblemList the oldProblemList to set
	 */
	private void setOldProblemList(List<CriticalProblem> oldProblemList) {
		this.oldProblemList = oldProblemList;
	}
}
