package com.ibm.bbp.sdk.models.symptomBuilder.catalogImport;

import com.ibm.bbp.sdk.models.symptomBuilder.Activator;
import com.ibm.bbp.sdk.models.symptomBuilder.Catalog;
import com.ibm.bbp.sdk.models.symptomBuilder.CatalogUtils;
import com.ibm.bbp.sdk.models.symptomBuilder.Definition;
import com.ibm.bbp.sdk.models.symptomBuilder.Effect;
import com.ibm.bbp.sdk.models.symptomBuilder.Rule;
import com.ibm.bbp.sdk.models.symptomBuilder.xpathExpression.MonitoringData;
import com.ibm.bbp.sdk.models.symptomBuilder.xpathExpression.Predicate;
import com.ibm.saf.ipd.symptom.ScriptExtractor;
import com.ibm.saf.ipd.symptom.ScriptMetaData;

import java.io.File;
import java.util.ArrayList;

/**
 * Analyze catalogs for import
 * 
 */
public class Analyzer {
	
	private final static String copyright = 
		"(C) Copyright IBM Corporation 2009."; //$NON-NLS-1$

	/**
	 * Enums for possible analysis results 
	 */
	public enum AnalysisResult {MIGRATE, COMPLEX_RULES, MISSING_CATALOG, MULTIPLE_ACTION_DIRECTIVES, MULTIPLE_RECOMMENDATION_BLOCKS};

	private static boolean DEBUG = false;
	
	/**
	 * Analyze catalogs for import
	 * Ideal catalogs for imports are those that contain only checklist items and simple rules.
	 * @param filenames - List (ArrayList of Strings) containing the filenames to analyze
	 * @return - the first result that is not MIGRATE, MIGRATE if all catalogs can be migrated,
	 * or MISSING_CATALOG if there were no files.
	 */
	public static AnalysisResult recommendCatalogsForImport(ArrayList<String> filenames){
		// A null or empty list reports MISSING_CATALOG without touching the disk. Otherwise files
		// are checked in list order and checking stops at the first non-MIGRATE result, so later
		// files are never analyzed and the list order decides which problem is reported.
		if (filenames == null || filenames.isEmpty()) return AnalysisResult.MISSING_CATALOG;
		AnalysisResult primaryResult, result;
		primaryResult = AnalysisResult.MIGRATE;
		for (String filename:filenames){
			result = recommendCatalogForImport(filename);
			if (!result.equals(AnalysisResult.MIGRATE)){
				primaryResult = result;
				break;
			}
		}
		return primaryResult;
	}
	
	/**
	 * Analyze catalog for import
	 * Ideal catalogs for imports are those that contain only checklist items and simple rules.
	 * @param filename - String containing the filename to analyze
	 * @return - the analysis result.  MISSING_CATALOG if either the file was null or the file couldn't be found.
	 */
	public static AnalysisResult recommendCatalogForImport(String filename){
		if (filename == null) return AnalysisResult.MISSING_CATALOG;
		// Any exception below is logged and swallowed, and the method then returns this initial
		// MIGRATE.
		AnalysisResult result = AnalysisResult.MIGRATE;
		try {
			File catalogFile = new File(filename);
			if (!catalogFile.exists()) return AnalysisResult.MISSING_CATALOG;
			Catalog catalog = new Catalog(filename);
			// The order of the checks sets precedence. A checklist-only catalog migrates without
			// further checks, and multiple action directives outrank complex rules. Script
			// extraction runs only when both checks pass.
			if (onlyChecklistItems(catalog)){
				return AnalysisResult.MIGRATE;
			}
			if (multipleActionDirectives(catalog)){
				return AnalysisResult.MULTIPLE_ACTION_DIRECTIVES;
			}
			if (complexRulesOrUnknownElements(catalog)){
				return AnalysisResult.COMPLEX_RULES;
			}
			
			//if we get here then we need to check for multiple recommendation blocks
			File ipdDir = new File(System.getProperty("java.io.tmpdir"), "ipd" + File.separatorChar + catalogFile.getName()); //$NON-NLS-1$ //$NON-NLS-2$
			File antDirectory = new File(ipdDir, "ant"); //$NON-NLS-1$
			File actionDirectory = new File(ipdDir, "actions"); //$NON-NLS-1$
			File resourceDirectory = new File(ipdDir, "resources"); //$NON-NLS-1$
			ScriptExtractor extractor = new ScriptExtractor(catalogFile, actionDirectory, antDirectory, resourceDirectory);
			extractor.extract(false, false);
			//analyze these here
			if (multipleRecommendationBlocks(actionDirectory, antDirectory, resourceDirectory)){
				result = AnalysisResult.MULTIPLE_RECOMMENDATION_BLOCKS;
			}
			// The extracted directory is left on disk only when DEBUG is true.
			if (!DEBUG) CatalogUtils.removeDirectory(ipdDir);
		} catch (Exception e){
			Activator.logException(e, null, null);
		}
		return result;
	}
	
	/**
	 * Analyze scripts for multiple recommendation blocks.
	 * @param actionDirectory
	 * @param antDirectory
	 * @param propertiesDirectory
	 * @return
	 */
	private static boolean multipleRecommendationBlocks(File actionDirectory, File antDirectory, File propertiesDirectory){
		// A missing action directory means no scripts were extracted, which counts as no multiple
		// recommendation blocks.
		if (actionDirectory == null || !actionDirectory.exists() || !actionDirectory.isDirectory()) return false;
		File[] files = actionDirectory.listFiles();
		for (File file: files){
			ScriptMetaData meta = new ScriptMetaData();
			try {
				meta.loadFromFile(file, antDirectory, propertiesDirectory);
				ArrayList<ScriptMetaData.ERecommendationBlock> recommendations = meta.getRecommendationBlocks();
				// Only blocks within one action file are counted. Two files with one block each do
				// not trigger this. A file that fails to load is logged and skipped.
				if (recommendations != null && recommendations.size() > 1){
					return true;
				}
			} catch (Exception e){
				Activator.logWarning(Activator.getResourceString("couldntLoadFile", new Object[]{file.getName()}), e); //$NON-NLS-1$
			}
		}
		return false;
	}
	
	/**
	 * Walk the catalog rules to look for rule elements that are not supported by the catalog import
	 * @param catalog
	 * @return
	 */
	private static boolean complexRulesOrUnknownElements(Catalog catalog){
		ArrayList<Definition> definitions = catalog.getDefinitions();
		for (Definition def: definitions){
			// Only monitored definitions that have a rule with an XPath expression are inspected.
			if (def == null || !def.isMonitored()) continue;
			Rule rule = def.getRule();
			if (rule == null) continue;
			String xpathExpression = rule.getXpathExpression();
			if (xpathExpression == null) continue;
			MonitoringData monitoringData = new MonitoringData();
			ArrayList <String> unhandledFragments = new ArrayList<String>();
			Predicate.findPredicatesInExpression(monitoringData, xpathExpression, unhandledFragments);
			for (String fragment:unhandledFragments){
				// Fragments that Predicate could not turn into monitoring data are collected here.
				// Blank, component-type and platform fragments are tolerated, and any other
				// fragment marks the catalog as complex.
				if (fragment == null || fragment.trim().length() == 0 || Rule.isComponentTypeFragment(fragment) || Rule.isPlatformFragment(fragment)){
					continue;
				}
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Return true if any definition in the catalog has multiple action directives.  These can't be
	 * migrated properly.
	 * @param catalog
	 * @return
	 */
	private static boolean multipleActionDirectives(Catalog catalog){
		ArrayList<Definition> definitions = catalog.getDefinitions();
		for (Definition def :definitions){
			if (def == null) continue;
			ArrayList<Effect> effects = def.getEffects();
			
			// Definitions with fewer than two effects cannot hold two action directives.
			// Non-action and null effects are not counted, and the method returns as soon as a
			// second action effect is found.
			if (effects == null || effects.size() <=  1) continue;
			int countActionDirectives = 0;
			for (Effect effect : effects){
				if (effect == null || !effect.isActionEffect()) continue;
				countActionDirectives++;
				if (countActionDirectives > 1){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Analyze the definitions in this catalog for simple migration (such as checklist items) or complex rules (like datapoints) 
	 * @param catalog
	 */
	private static boolean onlyChecklistItems (Catalog catalog){
		// When both lists are null or empty the result is true, so a catalog with no definitions
		// at all counts as checklist-only and migrates.
		ArrayList<Definition> nonChecklistDefinitions = catalog.getMonitoredDefinitions();
		if (nonChecklistDefinitions != null && !nonChecklistDefinitions.isEmpty()) {
			return false;
		}
		//check for automated test items
		nonChecklistDefinitions = catalog.getAutomatedDiagnosticTestItems();
		if (nonChecklistDefinitions != null && !nonChecklistDefinitions.isEmpty()) {
			return false;
		}
		return true;
	}

}
