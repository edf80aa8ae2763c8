package com.ibm.bbp.sdk.models;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.bbp.sdk.core.ITranslationParticipant;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.TranslationLanguagesModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.problemmonitoring.CatalogsModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.models.solution.SolutionComponentModel;
import com.ibm.bbp.sdk.models.utils.TranslatedResourceUtils;
import com.ibm.eec.fef.core.dom.DOMHandler;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.ModelRegistry;
import com.ibm.jsdt.eclipse.main.ConstantStrings;
import com.ibm.jsdt.eclipse.main.OrderedProperties;
import com.ibm.jsdt.eclipse.main.models.application.ApplicationModel;
import com.ibm.jsdt.eclipse.main.models.common.LanguageBundlesModel;
import com.ibm.jsdt.eclipse.main.models.solution.SolutionModel;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
* Custom delegate for processing translation extracts to handle solution, applications, and symptom bundles
 */
public class BBPTranslationParticipant implements ITranslationParticipant {

	public static final String copyright = "(C) Copyright Example Co. 2008.";

	/** IProject that this translation participant is setup for */
	private IProject project;

	/*
	 * (non-Javadoc)
	 * @see com.ibm.bbp.sdk.core.ITranslationParticipant#provideResourcesForTranslationBundle()
	 */
	public OrderedProperties provideResourcesForTranslationBundle() {
		// load the BBP model object
		BBPModel bbpModel = (BBPModel) ModelRegistry.getPopulatedModel(project
				.getFile("bbp/BBP.xml"));
		// build the translation bundle with all translatable resources in the
		// BBPModel
		return TranslatedResourceUtils.getTranslatedProperties(bbpModel,
				bbpModel.getBbpSolutionModel());
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.bbp.sdk.core.ITranslationParticipant#provideResourcesForChecksumGeneration()
	 */
	public TreeMap provideResourcesForChecksumGeneration() {
		// load the BBP model object
		BBPModel bbpModel = (BBPModel) ModelRegistry.getPopulatedModel(project
				.getFile("bbp/BBP.xml"));
		// gather the key value pairs and checksum them to build the map
		return TranslatedResourceUtils.getTranslationChecksumMap(bbpModel,
				bbpModel.getBbpSolutionModel());
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.bbp.sdk.core.ITranslationParticipant#distributeResourceBundle(java.lang.String)
	 */
	public boolean distributeResourceBundle(String locale) {

		// Starts true, so a locale that is unsupported or missing from ConstantStrings.LOCALES
		// returns true without writing anything.
		boolean success = true;

		// check supported languages to be sure language is valid
		if (Arrays.asList(TranslationLanguagesModel.SUPPORTED_LANGUAGES).contains(locale)) {

			// load the BBP model object
			BBPModel bbpModel = (BBPModel) ModelRegistry.getPopulatedModel(project
					.getFile("bbp/BBP.xml"));

			// convert the locale to a ISO language string
			int temp = Arrays.asList(ConstantStrings.LOCALES).indexOf(locale);
			// The index temp is used twice: to pick the ISO language from
			// ConstantStrings.LANGUAGES, and to pick the "list" child of each translationLanguages
			// model. Both must stay in the same order as LOCALES.
			if (temp != -1){
				String language = ConstantStrings.LANGUAGES[temp];

				BBPSolutionModel bbpSolutionModel = bbpModel.getBbpSolutionModel();

				// map SCMs to related application models
				Map<SolutionComponentModel, ApplicationModel> scmToApplicationMap = new HashMap<SolutionComponentModel, ApplicationModel>();
				SolutionComponentModel[] scms = bbpSolutionModel.getSolutionComponentModels().toArray(new SolutionComponentModel[0]);
				for (SolutionComponentModel scm : scms) {
					ApplicationModel applicationModel = scm.getApplicationModel();
					scmToApplicationMap.put(scm, applicationModel);
				}

				// load up locale specific bundle and process
				String relativePath = bbpModel
						.getTranslationLanguagesModel()
						.getTranslatedResourceBundle(locale).getName();
				StringBuilder location = new StringBuilder(String.valueOf(project.getLocation()
						.toOSString())).append(BBPCoreUtilities.SLASH).append(relativePath);

				File propertyFile = new File(location.toString());

				Properties resourceBundle = new Properties();
				Properties solutionProperties = new Properties(); // holder for solution props
				Properties applicationProperties = new Properties(); // holder for applications props; keys are prefixed with the SCM id
				Properties symptomProperties = new Properties(); // holder for symptoms props

				// A failure while reading or sorting the bundle sets success to false, which skips
				// all three write phases below.
				try{

					// load up all the key value pairs
					FileInputStream in = new FileInputStream(propertyFile);
					try {
						resourceBundle.load(in);
					} finally {
						in.close();
					}

					// iterate through all resources in properties file and
					// assign to the specific holder based on prefix of key
					Enumeration keys = resourceBundle.keys();
					// Keys without a "solution_", "application_" or "symptom_" prefix are ignored.
					while (keys.hasMoreElements()){
						String currentKey = (String)keys.nextElement();
						String prefix = "";
						// Only the length of this prefix is removed. With solution id S1,
						// "solution_S1_name" becomes "name". A "solution_" key shorter than the
						// full prefix throws, and the catch below handles it.
						if (currentKey.startsWith("solution_")){
							prefix = new StringBuilder("solution_")
										.append(bbpSolutionModel.getSolutionId())
										.append("_").toString();
							solutionProperties.setProperty(removePrefix(currentKey, prefix),resourceBundle.getProperty(currentKey));
						}
						else if (currentKey.startsWith("application_")){
							// Only "application_" is stripped here. The key keeps its SCM id,
							// which is split off per application further down.
							prefix = "application_";
							applicationProperties.setProperty(removePrefix(currentKey, prefix),resourceBundle.getProperty(currentKey));
						}
						else if (currentKey.startsWith("symptom_")){
							prefix = "symptom_";
							symptomProperties.setProperty(removePrefix(currentKey, prefix),resourceBundle.getProperty(currentKey));
						}
					}
				}
				catch (Exception e){
					BBPCorePlugin.getDefault().logException(e);
					success = false;
				}

				// save the solution key:value pairs out to the SXML
				if (success && solutionProperties.size() > 0){
					SolutionModel solutionModel = bbpSolutionModel.getSolutionModel();
					String wrapperXml = createWrapperXmlContentsFromProperties(solutionProperties);
					String modelId = solutionModel.getID();
					IFile solutionFile = solutionModel.getFile();

					// A null wrapper means the XML build failed and was already logged. The
					// solution write is skipped, but success stays true.
					if (wrapperXml != null){
						try {
							// process and write the translation document
							LanguageBundlesModel.createTranslationDocument(wrapperXml,
										modelId, language, solutionFile);
						} catch (Exception e) {
							BBPCorePlugin.getDefault().logException(e);
							success = false;
						}
							
						if (success){
							// attach the node for the appropriate language
							Vector v = solutionModel.getChild("translationLanguages").getChild(
								"languages").getChildren("list");

							// Attaching and saving happen only the first time this language is
							// added. If the node is already attached, the translation document is
							// written but the SXML is not saved again.
							AbstractModel helper = (AbstractModel) v.elementAt(temp);
							if (!helper.isAttached()) {
								helper.attachNode();

								// save the file
								success = bbpSolutionModel.saveSXMLFile();
							}
						}
					}

				}
				
				// distribute the application specific key:value pairs to the corresponding application models
				if (success && applicationProperties.size() > 0){
					// Once one application fails, the later SCMs still have their translation
					// document written, but they are not attached or saved.
					for (Iterator iter = scmToApplicationMap.keySet().iterator(); iter.hasNext();) {
						SolutionComponentModel scm = (SolutionComponentModel) iter.next();
						// properties object to hold properties for each application model
						Properties props = new Properties();
						String applicationSpecificPrefix = "";
						//iterate through all keys and pull out matching scm id entries
						for (Iterator iterator = applicationProperties.keySet().iterator(); iterator.hasNext();) {
							String currentKey = (String) iterator.next();
							// The prefix is "<scmId>_". For SCM id app1, "app1_title" becomes
							// "title".
							applicationSpecificPrefix = (new StringBuilder(String.valueOf(scm.getId())).append("_")).toString();
							if (currentKey.startsWith(applicationSpecificPrefix)){
								props.put(
										removePrefix(currentKey,applicationSpecificPrefix),
										applicationProperties.get(currentKey));

							}
						}
						if (props.size() > 0){
							ApplicationModel applicationModel = scmToApplicationMap.get(scm);
							String wrapperXml = createWrapperXmlContentsFromProperties(props);
							String modelId = applicationModel.getID();
							IFile applicationFile = applicationModel.getFile();

							if (wrapperXml != null){
								try {
									// process and write the translation document
									LanguageBundlesModel.createTranslationDocument(wrapperXml,
												modelId, language, applicationFile);
								} catch (Exception e) {
									BBPCorePlugin.getDefault().logException(e);
									success = false;
								}
									
								if (success){
									// attach the node for the appropriate language
									Vector v = applicationModel.getChild("translationLanguages").getChild(
										"languages").getChildren("list");

									AbstractModel helper = (AbstractModel) v.elementAt(temp);
									if (!helper.isAttached()) {
										helper.attachNode();

										// save the axml file
										success = scm.saveAXMLFile();
									}
								}
							}

						}

					}
				}

				// distribute the symptoms key-value pairs to the catalogs model to be processed
				if (success && symptomProperties.size() > 0){
					// Symptom keys are passed with the original locale, not the ISO language.
					// Without a catalogs model they are dropped and success is unchanged.
					CatalogsModel catalogsModel = bbpModel.getProblemMonitoringModel().getCatalogsModel();
					if (catalogsModel != null){
						success = catalogsModel.updateSymptomProperties(symptomProperties,locale);
					}
				}

			}
		}

		// False means some step failed and was logged. Writes made before that point remain in
		// place.
		return success;
	}


	/**
	 * This method takes a properties object and builds an xml string
	 * for the properties
	 * @param props - the Properties object
	 * @return a <data> xml string containing each entry, or null if the xml cannot be built
	 *
	 */
	private String createWrapperXmlContentsFromProperties(Properties props){

		// Each key becomes an element under <data>, e.g. {title=Hello} gives
		// <data><title>Hello</title></data>. Any exception is logged and null is returned, and
		// callers then skip that write.
		String wrapperXml = null;

		try {
			Document wrapperDoc = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();
			Element root = (Element) wrapperDoc.appendChild(wrapperDoc
					.createElement("data"));

			for (Enumeration e = props.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				Element element = DOMHelper.createElement(root, key, true);
				DOMHelper.setElementText(element, props.getProperty(key));
			}
			wrapperXml = DOMHandler.writeDOM(wrapperDoc);
		} catch (Exception e) {
			BBPCorePlugin.getDefault().logException(e);
		}
		
		return wrapperXml;
	}

	/**
	 * utility method for removing a prefix from a string
	 * @param input
	 * @param prefix
	 * @return input without prefix
	 */
	private String removePrefix(String input,String prefix) {
		// Only the prefix length is used, so the caller must make sure input starts with prefix. A
		// prefix longer than input throws StringIndexOutOfBoundsException.
		int start = prefix.length();
		int end = input.length();
		return input.substring(start,end);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.bbp.sdk.core.ITranslationParticipant#setProject(org.eclipse.core.resources.IProject)
	 */
	public void setProject(IProject newProject) {
		// Must be called before any other method, since they all dereference project.
		project=newProject;
	}
	
}
