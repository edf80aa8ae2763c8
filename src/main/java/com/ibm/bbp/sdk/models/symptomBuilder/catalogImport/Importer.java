package com.ibm.bbp.sdk.models.symptomBuilder.catalogImport;

import com.ibm.bbp.sdk.models.symptomBuilder.ActionDirective;
import com.ibm.bbp.sdk.models.symptomBuilder.Activator;
import com.ibm.bbp.sdk.models.symptomBuilder.Catalog;
import com.ibm.bbp.sdk.models.symptomBuilder.CatalogUtils;
import com.ibm.bbp.sdk.models.symptomBuilder.Definition;
import com.ibm.bbp.sdk.models.symptomBuilder.Effect;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.ScriptStepTemplate;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.StepTemplate;
import com.ibm.bbp.sdk.models.symptomBuilder.adapters.EventSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class Importer {

	private final static String copyright = "(C) Copyright IBM Corporation 2009."; //$NON-NLS-1$
	
	/**
	 * Import catalogs.
	 * @param catalogsToImport - File names of the catalogs to import.  Note that this list may contain NLV versions in addition to the base
	 * @param primaryCatalog - the Catalog object tha tthe other catalogs should be imported into
	 */
	public static void importCatalogs(ArrayList<String> catalogsToImport, Catalog primaryCatalog){
		if (catalogsToImport == null || catalogsToImport.isEmpty()) return;
		if (catalogsToImport.size() == 1){
			importCatalog(catalogsToImport.get(0), primaryCatalog, null);
			return;
		}
		
		//handle NLV versions differently
		Collections.sort(catalogsToImport);
		HashMap<String, String> keyMap = new HashMap<String, String>();
		String baseCatalog, nlvCatalog;
		String resourceFolderPath = primaryCatalog.getResourcesFolderPath();
		String baseName = primaryCatalog.getCatalogBaseName();
		ArrayList<Definition> definitions;
		while (!catalogsToImport.isEmpty()){
			// The key map is rebuilt for each base catalog, so keys from an earlier base are never
			// written into another base's bundles.
			keyMap.clear();
			baseCatalog = catalogsToImport.remove(0);
			Iterator<String> iterator;
			HashMap <String, String> nlvCatalogs= CatalogUtils.getLocaleFiles(baseCatalog, catalogsToImport);
			if (nlvCatalogs == null || nlvCatalogs.isEmpty()){
				importCatalog(baseCatalog, primaryCatalog, null);
			} else {
				//this builds up a map of local values (These are the keys in the rule, description, recommendation elements) to the keys in the properties file
				importCatalog(baseCatalog, primaryCatalog, keyMap);
				//now handle nlv versions
				iterator = nlvCatalogs.keySet().iterator();
				while (iterator.hasNext()){
					nlvCatalog = iterator.next();
					// The locale variant is removed so that it is not picked up later as a base
					// catalog of its own.
					catalogsToImport.remove(nlvCatalog);
					Catalog nlvCatalogObj = new Catalog(nlvCatalog);
					definitions = nlvCatalogObj.getDefinitions(); 
					//update the nlv properties file
					updateBundle(resourceFolderPath, baseName, nlvCatalogs.get(nlvCatalog), keyMap, definitions);
				}
			}
		}
	}
	
	
	/**
	 * This method imports a single catalog
	 * @param catalogToImport
	 * @param primaryCatalog
	 */
	public static void importCatalog(String catalogToImport, Catalog primaryCatalog){
		importCatalog(catalogToImport, primaryCatalog, null);
	}
	
	/**
	 * This imports a single catalog file.  Can be used in single import cases of import cases where there are no NLV versions
	 * @param catalogToImport
	 * @param primaryCatalog
	 * @param keyMap - if not null, filled with the rule to resource key mappings of the imported definitions
	 */
	protected static void importCatalog(String catalogToImport, Catalog primaryCatalog, HashMap <String, String> keyMap){
		if (catalogToImport == null || primaryCatalog == null)return;
		
		//determine if we should set the component type
		String componentType = null;
		boolean setDefaultComponentType = false;
		// The definitions must be read before mergeCatalog, because a default component type is
		// applied only if the primary catalog was empty before this import.
		ArrayList<Definition> initialDefinitions = primaryCatalog.getDefinitions();
		if (initialDefinitions == null || initialDefinitions.isEmpty()){
			setDefaultComponentType = true;
		}
		
		ArrayList<Definition> definitionsImported = primaryCatalog.mergeCatalog(catalogToImport);
		if (definitionsImported == null) return; //this shouldn't happen
		if (keyMap != null){
			buildKeyMap(keyMap, definitionsImported);
		}
		
		//sort the imported items
		Definition[] sortedDefinitions = primaryCatalog.sortDefinitionsByPriority(definitionsImported);
		for (Definition def : sortedDefinitions){
			if (setDefaultComponentType){
				EventSource es = def.getEventSource();
				if (es != null && es.getComponentType() != null){
					// The first component type found is remembered. Any imported definition with a
					// different type disables the default, so it is set only when all imported
					// types agree.
					if (componentType == null){
						componentType = es.getComponentType();
					} else if (!componentType.equals(es.getComponentType())){
						setDefaultComponentType = false;
					}
				}
			}

			if (def.isDiagnosticTest()){
				//a diagnostic test that can't be automated gets its recommendation text split into separate recommendations
				if (def.isNotActionable()){
					// New effects are inserted into the live list inside the loop, so a for-each
					// over that ArrayList would throw ConcurrentModificationException.
					ArrayList<Effect> effects = (ArrayList<Effect>) def.getEffects().clone();//clone the effects since new ones are added in the loop below
					if (effects == null || effects.isEmpty()){
						continue;
					}
					for (Effect effect:effects){
						if (effect == null) continue; //shouldn't happen
						String convertedText = def.getRecommendationText(effect);
						// Only text that starts with "\n\t" is split. Example: "\n\tStep
						// one\n\t\tcmd a\n\tStep two" splits to "", "Step one", "\tcmd a", "Step
						// two". The empty piece is dropped and "\tcmd a" is joined to the previous
						// line, giving "Step one\n\tcmd a" and "Step two".
						if (convertedText.startsWith("\n\t")){ //$NON-NLS-1$
							//attempt to extract out the commands
							String[] lines = convertedText.split("\n\t"); //$NON-NLS-1$
							ArrayList<String> splitRecommendationStrings = new ArrayList<String>(lines.length);
							String strToUse = ""; //$NON-NLS-1$
							for (String line: lines){
								if (line.length() == 0) continue;
								if (line.startsWith("\t")){ //$NON-NLS-1$
									strToUse += "\n" + line; //$NON-NLS-1$
								} else {
									//we're on the next element
									if (strToUse.length() > 0){
										splitRecommendationStrings.add(strToUse);
										strToUse = line;
									} else {
										strToUse = line;
									}
								}
							}
							if (strToUse.length() > 0) splitRecommendationStrings.add(strToUse);
							if (!splitRecommendationStrings.isEmpty()){
								//replace this effect's recommendation string
								def.setRecommendationText(effect, splitRecommendationStrings.get(0));
								//add the remaining elements
								int index = def.getEffects().indexOf(effect) + 1;
								for (int i = 1; i < splitRecommendationStrings.size(); i++){
									def.createNewRecommendationEffect(splitRecommendationStrings.get(i), true, index++);
								}
							}
						}
					}
				} else {
					//otherwise convert to an action directive  
					ArrayList<Definition> splitDefinitions = convertAutomatedTest(def);
					// A null or empty result means there was at most one script step, and the
					// definition is left unchanged.
					if (splitDefinitions != null && !splitDefinitions.isEmpty()){
						//remove the original def
						primaryCatalog.removeDefinition(def);
						//now move the new ones
						ArrayList<Definition> automatedTestDefs = primaryCatalog.getAutomatedDiagnosticTestItems();
						// The split definitions are moved so that they follow the first one
						// consecutively, in the order convertAutomatedTest returned them.
						int index = automatedTestDefs.indexOf(splitDefinitions.get(0));
						int desiredIndex;
						if (index >= 0){
							for (int i = 1; i < splitDefinitions.size(); i++){
								Definition currDef = splitDefinitions.get(i);
								int actualIndex = automatedTestDefs.indexOf(currDef);
								desiredIndex = index + i;
								if (actualIndex != desiredIndex){
									primaryCatalog.moveDefinitionUpOrDown(automatedTestDefs, actualIndex, desiredIndex);
								}
							}
						} else {
							//couldn't find this for some reason
							Activator.logWarning(Activator.getResourceString("couldntFindDefinition", new Object[]{splitDefinitions.get(0)}), null); //$NON-NLS-1$
						}
					}
				}
			}
		}
		// The component type is set only if the catalog was empty before the import and every
		// imported type matched.
		if (setDefaultComponentType && componentType != null){
			primaryCatalog.setComponentType(componentType);
		}
	}
	

	/**
	 * Each rule XPath maps to "name,description,rec1,rec2,...", with missing keys left empty.
	 * Example: name "n1", no description, recommendations "r1" and "r2" give "n1,,r1,r2,". A later
	 * definition with the same rule overwrites an earlier one.
	 */
	private static void buildKeyMap(HashMap<String, String> keyMap,	ArrayList<Definition> definitionsImported) {
 		String rule, name, description, recommendation;
 		StringBuilder sb = new StringBuilder();
		for (Definition def : definitionsImported){
			if (def == null || def.getRule() == null) continue;
			rule = def.getRule().getXpathExpression();
			if (rule == null) continue;
			sb.setLength(0);
			name = def.getNameAsKey();
			sb.append(name != null? name : ""); //$NON-NLS-1$
			sb.append(',');
			description = def.getDescriptionAsKey();
			sb.append(description != null? description : ""); //$NON-NLS-1$
			sb.append(',');
			ArrayList<Effect> effects = def.getEffects();
			if (effects != null){
				for (Effect effect : effects){
					if (effect == null || effect.getRecommendation() == null) continue;
					recommendation = effect.getRecommendation().getRecommendationKey();
					sb.append(recommendation != null? recommendation : ""); //$NON-NLS-1$
					sb.append(',');
				}
			}
			keyMap.put(rule, sb.toString());
		}
	}

	/**
	 * Convert a diagnostic test item to one or more action directives.  This is used on the import a catalog fragment.
	 * @param def - the definition to convert
	 */
	private static ArrayList<Definition> convertAutomatedTest(Definition def){
		if (def != null && def.getEffects() != null && !def.getEffects().isEmpty()){
			Effect effect = def.getEffects().get(0);
			ArrayList<Definition> newDefinitions = null;
			if (effect != null && effect.getActionDirective() != null){
				ArrayList<StepTemplate> templates = effect.getActionDirective().getStepTemplates();
				if (templates == null) return null;
				ArrayList<ScriptStepTemplate> scriptStepTemplates = new ArrayList<ScriptStepTemplate>();
				for (StepTemplate template:templates){
					if (template == null) continue;
					// Templates of type 1 are excluded, and every other template is cast to
					// ScriptStepTemplate.
					if (template.getType() != StepTemplate.SCRIPT_STEP){
						scriptStepTemplates.add((ScriptStepTemplate)template);
					}
				}
				//if there's only one script step we can leave this alone
				if (scriptStepTemplates.size() <= 1) return null;
				newDefinitions = new ArrayList<Definition>(scriptStepTemplates.size());
				
				//convert each element to a DiagnosticTest, Rule, and Action Directive
				short newPriority = (short)Math.max(def.getPriority(), scriptStepTemplates.size()-1);
				Effect newEffect;
				Definition newDef;
				ActionDirective newAD;
				String actionDirectiveBaseName = effect.getActionDirectiveName();
				ArrayList<StepTemplate> templateForThisDef = new ArrayList<StepTemplate>(1);
				for (ScriptStepTemplate template:scriptStepTemplates){
					newDef = def.getCopy();
					//set the priority
					newDef.setPriority(newPriority--, null);
					newEffect = newDef.createNewActionEffect(actionDirectiveBaseName);
					newAD = newEffect.getActionDirective();
					//add the existing action directive to this 
					templateForThisDef.clear();
					templateForThisDef.add(template);
					newAD.setMetaDataFromTemplates(templateForThisDef);
					// A failed save is logged and the definition is still returned.
					try {
						newAD.saveMetaData();
					} catch (UnsupportedEncodingException e) {
						Activator.logException(e, null, null);
					} catch (FileNotFoundException e) {
						Activator.logException(e, null, null);
					}
					newDefinitions.add(newDef);
				}
			}
			return newDefinitions;
		}
		return null;
	}
	
	private static void updateBundle(String resourceFolderPath, String baseName,
			String localeString, HashMap<String, String> keyMap, ArrayList<Definition> definitions) {
		File bundleFile = new File(resourceFolderPath, baseName + "_" + localeString + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
		Properties bundle = new Properties();
		// Existing entries are loaded and kept. Only keys found through the key map are
		// overwritten, and if the file is absent the bundle starts empty.
		if (bundleFile.exists()){
			FileInputStream inStream = null;
			try {
				inStream = new FileInputStream(bundleFile);
				bundle.load(inStream);
			} catch (IOException ioe){
				Activator.logException(ioe, null, null);
				return;
			} catch (IllegalArgumentException iae){
				Activator.logException(iae, null, null);
				return;
			} finally {
				if (inStream != null){
					try {
						inStream.close();
					} catch (IOException e) {
						Activator.logException(e, null, null);
					}
				}
			}
		}
		
		if (bundle == null || keyMap == null || definitions == null) return;
		String rule;
		String value;
		String keyList;
		String[] keys;
		ArrayList<Effect> effects;
		int i;
 		for (Definition def:definitions){
 			if (def == null || def.getRule() == null) continue;
 			rule = def.getRule().getXpathExpression();
 			if (rule == null) continue;
 			// A locale definition is matched to its base keys only through an identical rule
 			// XPath.
 			keyList = keyMap.get(rule);
 			if (keyList == null) continue;
 			// split drops trailing empty strings, so "n1,,r1,r2," gives n1, "", r1, r2. Index 0 is
 			// the name, 1 the description, and 2 onward the recommendations in effect order.
 			keys = keyList.split(","); //$NON-NLS-1$
 			if (keys.length == 0) continue;
 			//name and description
 			addKeyToBundle(keys[0], def.getName(), bundle);
 			if (keys.length > 1){
 				addKeyToBundle(keys[1], def.getDescription(), bundle);
 				//recommendations
 				if (keys.length > 2){
 					effects = def.getEffects();
 					if (effects != null && !effects.isEmpty()){
 						i = 2;
 						for (Effect effect:effects){
 							// Effects without a recommendation are skipped here just as in
 							// buildKeyMap, so the key indices stay aligned. Extra effects beyond
 							// the available keys are ignored.
 							if (effect == null || effect.getRecommendation() == null) continue;
 							if (i >= keys.length) break;
 							value = effect.getRecommendation().getRecommendationText();
 			 				addKeyToBundle(keys[i++], value, bundle);
 						}
 					}
 				}
 			}
 		}

 		//now write the bundle to disk
 		FileOutputStream fos = null;
 		try {
 			// The resource folder is created if needed, and the file is rewritten in full.
 			bundleFile.getParentFile().mkdirs();
			fos = new FileOutputStream(bundleFile, false);
			bundle.store(fos, null);
		} catch (Exception e) {
			Activator.logException(e, null, null);
		} finally {
			if (fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					Activator.logException(e, null, null);
				}
			}
		}
		return;
	}

	private static void addKeyToBundle(String key, String value, Properties bundle) {
		// Null or empty keys and null values are skipped, so the empty placeholders from
		// buildKeyMap never become bundle entries.
		if (key == null || value == null || bundle == null || key.length() == 0) return;
		bundle.setProperty(key, value);
	}
	
	
}
