package com.ibm.bbp.sdk.models.utils;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.TranslationLanguageModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.TranslationLanguagesModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.problemmonitoring.CatalogsModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.models.solution.SolutionComponentModel;
import com.ibm.jsdt.eclipse.main.ConstantStrings;
import com.ibm.jsdt.eclipse.main.OrderedProperties;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Utility methods that manage translatable properties in the
 * BBP and other solution models.
 *
 */
public class TranslatedResourceUtils {

	private static final String copyright = "(C) Copyright Example Vendor 2008."; //$NON-NLS-1$

	public static final String BBP_PREFIX = "bbp_resource_"; //$NON-NLS-1$
	public static final String SOLUTION_PREFIX = "solution_"; //$NON-NLS-1$
	public static final String APPLICATION_PREFIX = "application_"; //$NON-NLS-1$
	public static final String SYMPTOM_PREFIX = "symptom_"; //$NON-NLS-1$

	public static final String NEWLINE = System.getProperty("line.separator"); //$NON-NLS-1$
	public static final String CHECKSUM_KEY = "translation_checksum"; //$NON-NLS-1$


	/**
	 * Collates the locales that users may use to translate BBP resources.
	 *
	 * @param bbpModel BBPModel to inspect
	 * @return Set of Integers.  Each integer is the index of a locale in the ConstantStrings.LOCALES
	 * array; an integer will be present if the corresponding locale shall be used for translation.
	 * The caller of this method may use java.util.Arrays.asList(ConstantStrings.LOCALES) to convert the
	 * array to a List of all the locales.
	 */
	public static Set<Integer> getActiveLocaleIndices(BBPModel bbpModel) {
		Set<Integer> activeLocaleIndices = new HashSet<Integer>();
		String defaultLocale = bbpModel.getDefaultLocale();
		// The default locale is always included. A locale missing from ConstantStrings.LOCALES
		// yields index -1, which is added too; repeated locales collapse to one index.
		activeLocaleIndices.add(Arrays.asList(ConstantStrings.LOCALES).indexOf(defaultLocale));

		TranslationLanguagesModel languagesModel = bbpModel.getTranslationLanguagesModel();
		// Listed languages count only if the list and the entry are both attached and active;
		// otherwise only the default locale is returned.
		if (languagesModel.isAttached() && languagesModel.isActive()) {
			for (TranslationLanguageModel languageModel : languagesModel.<TranslationLanguageModel>getChildren("list")) { //$NON-NLS-1$
				if (languageModel.isAttached() && languageModel.isActive()) {
					String locale = languageModel.getChild("locale").getValue().toString(); //$NON-NLS-1$
					activeLocaleIndices.add(Arrays.asList(ConstantStrings.LOCALES).indexOf(locale));
				}
			}
		}

		return activeLocaleIndices;
	}


	/**
	 * Returns OrderedProperties object that contains all properties that may be translated (in each locale).
	 * Properties are associated with their subsystem -- solution, application, etc.
	 *
	 * @param bbpModel BBPModel that is the target.
	 * @param solutionModel solution model that contains the BBP.
	 * @return OrderedProperties containing all translatable properties.
	 */
	public static OrderedProperties getTranslatedProperties(BBPModel bbpModel, BBPSolutionModel solutionModel) {
		OrderedProperties outputProperties = new OrderedProperties();
		Properties bbpProperites = bbpModel.getResourceProperties();
		for (Object key : bbpProperites.keySet()) {
			// Each source gets its own prefix, so equal keys from different sources stay apart in
			// the merged result.
			outputProperties.put(BBP_PREFIX + key, bbpProperites.get(key));
		}
		
		Map<String, String> solutionResourceMap = solutionModel.getSolutionResourceMap();
		for (String key : solutionResourceMap.keySet()) {
			// Example: solution id "S1" and key "title" give "solution_S1_title".
			outputProperties.setProperty(SOLUTION_PREFIX + solutionModel.getSolutionId() + "_" + key, solutionResourceMap.get(key)); //$NON-NLS-1$
		}
		
		Vector<SolutionComponentModel> models = solutionModel.getSolutionComponentModels();
		for (SolutionComponentModel model : models) {
			Map<String, String> resourceMap = model.getResourceBundleMap();
			for (String key : resourceMap.keySet()) {
				// Component keys also carry the component id, so components that share a key stay
				// distinct.
				outputProperties.setProperty(APPLICATION_PREFIX + model.getId() + "_" + key, resourceMap.get(key)); //$NON-NLS-1$
			}
		}
		
		CatalogsModel catalogsModel = bbpModel.getProblemMonitoringModel().getCatalogsModel();
		// Without a catalogs model no symptom_ keys are added.
		if (catalogsModel != null) {
			Properties catalogProperties = catalogsModel.getCatalogProperties();
			for (Object key : catalogProperties.keySet()) {
				// Keys are cast to String; any other key type throws ClassCastException.
				outputProperties.setProperty(SYMPTOM_PREFIX + key, catalogProperties.getProperty((String) key));
			}
		}

		return outputProperties;
	}


	/**
	 * Returns a TreeMap with key properties and default-locale values,
	 * used to record the state of the default-locale translations.
	 *
	 * @param bbpModel BBPModel that is the target.
	 * @param solutionModel solution model that contains the BBP.
	 * @return map of all translatable keys and their values
	 */
	public static TreeMap getTranslationChecksumMap(BBPModel bbpModel, BBPSolutionModel solutionModel) {
		// Keys go in unprefixed, so a key found in several sources keeps the last value put:
		// catalog over component over solution over BBP. Sorting by key makes the iteration order
		// independent of the order the sources return.
		TreeMap t = new TreeMap();
		t.putAll(bbpModel.getResourceProperties());
		t.putAll(solutionModel.getSolutionResourceMap());
		
		Vector<SolutionComponentModel> models = solutionModel.getSolutionComponentModels();
		for (SolutionComponentModel model : models) {
			t.putAll(model.getResourceBundleMap());
		}

		CatalogsModel catalogsModel = bbpModel.getProblemMonitoringModel().getCatalogsModel();
		if (catalogsModel != null) {
			t.putAll(catalogsModel.getCatalogProperties());
		}

		return t;
	}


}
