package com.ibm.bbp.sdk.models.symptomBuilder;

import com.ibm.bbp.sdk.models.symptomBuilder.actions.ActionLibraryMetaData;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.LocalizedText;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.ProblemDefinition;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.Result;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.ScriptStepTemplate;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.StepTemplate;
import com.ibm.bbp.sdk.models.symptomBuilder.adapters.CustomLogAdapter;
import com.ibm.bbp.sdk.models.symptomBuilder.adapters.EventSource;
import com.ibm.bbp.sdk.models.symptomBuilder.xpathExpression.Operator;
import com.ibm.bbp.sdk.models.symptomBuilder.xpathExpression.Predicate;
import com.ibm.saf.ipd.symptom.ScriptExtractor;
import com.ibm.saf.ipd.symptom.ScriptMerge;
import com.ibm.saf.ipd.symptom.ScriptStep;
import com.ibm.saf.ipd.symptom.Step;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.hyades.logging.core.Guid;
import org.eclipse.tptp.platform.models.symptom.DocumentRoot;
import org.eclipse.tptp.platform.models.symptom.SymptomCatalog;
import org.eclipse.tptp.platform.models.symptom.SymptomDefinition;
import org.eclipse.tptp.platform.models.symptom.SymptomEngine;
import org.eclipse.tptp.platform.models.symptom.SymptomFactory;
import org.eclipse.tptp.platform.models.symptom.SymptomPackage;
import org.eclipse.tptp.platform.models.symptom.common.Comment;
import org.eclipse.tptp.platform.models.symptom.util.SymptomResourceFactoryImpl;

/**
 * Wrapper for a Symptom Catalog
 */

public class Catalog {

	private final static String copyright = "(C) Copyright IBM Corporation 2009."; //$NON-NLS-1$
	private final static String CLAS = Catalog.class.getCanonicalName();

	/**
	 * Written into the component-type comment and also passed to String.split, which treats it as
	 * a regular expression. "=" has no special meaning there, but another delimiter might.
	 */
	public final static String	KEY_VALUE_DELIM = "="; //$NON-NLS-1$
	public final static String	XPATH_RULE_ENGINE_TXT = "XPath rule engine"; //$NON-NLS-1$;

	public final static String DEFAULT_NAME = "TBD"; //$NON-NLS-1$
	public final static String DEFAULT_VERSION = "1.0.0.0";	 //$NON-NLS-1$;
	public final static String DEFAULT_COMPONENT_TYPE = "TBD"; //$NON-NLS-1$

	/**
	 * Shared by every load and save in the process.
	 */
	private static SymptomResourceFactoryImpl factory = new SymptomResourceFactoryImpl();

	public final static String ACTION_FOLDER_NAME = "actions"; //$NON-NLS-1$
	public final static String ANT_FOLDER_NAME = "ant"; //$NON-NLS-1$
	public final static String RESOURCE_BUNDLE_FOLDER_NAME = "resources"; //$NON-NLS-1$

	// prefix stripped from over-long component types
	private static final String TOOLKIT_UUID_PREFIX = "com.ibm.bbp.jsdt."; //$NON-NLS-1$


	private SymptomCatalog symptomCatalog = null;
	private SymptomEngine engine = null;
	private ArrayList<Definition> definitions = new ArrayList<Definition>();

	/**
	 * Stays null until the first deferred removal; filled by removeDefinition and emptied on save.
	 */
	private ArrayList<Definition> definitionsMarkedForDelete = null;

	private String name = Catalog.DEFAULT_NAME;
	private String version = Catalog.DEFAULT_VERSION;
	private String filename = null; // full path to file on disk
	private String ipdDir = null; 	// parent directory of the file
	private String componentType = Catalog.DEFAULT_COMPONENT_TYPE;
	private Comment componentTypeComment = null; // if there is a defaultCompType comment it's saved here; null otherwise

	/**
	 * The three folder paths and the bundle are filled lazily on first use.
	 */
	private String actionFolderPath = null;
	private String resourcesFolderPath = null;
	private String antScriptsFolderPath = null;
	private String catalogBaseName = null;
	private Properties catalogBundle = null;

	/**
	 * Object representation of a symptom catalog. This class offers a set of methods to work with a symptom catalog (open, setEngine, merge, save...).
	 * This object operates on the {@link SymptomCatalog} generated with the EMF runtime.
	 * @param filename - filename for the new Catalog (e.g, complete path to xml). 
	 */
	public Catalog(String filename)  {
		// If the file does not exist or holds no DocumentRoot, a new catalog with default name,
		// version and component type is built in memory, and nothing is written until saveCatalog.
		// ipdDir, the file's parent directory, anchors the actions, ant and resources folders.
		this.filename = filename;
		File f = new File(filename);
		setCatalogBaseName(f.getName());
		ipdDir = f.getParent();
		symptomCatalog = loadSymptomCatalog(f);
		if (symptomCatalog == null) {
			name = Catalog.DEFAULT_NAME;
			version = Catalog.DEFAULT_VERSION;
			componentType = Catalog.DEFAULT_COMPONENT_TYPE;
			symptomCatalog = createSymptomCatalog(filename, name, version);
			// processCatalog reads this "defaultComponentType=<type>" comment back on the next
			// load. Without it, a reloaded catalog keeps DEFAULT_COMPONENT_TYPE from the field
			// initializer.
			componentTypeComment = CatalogUtils.createComment(null, "defaultComponentType"+Catalog.KEY_VALUE_DELIM+componentType, -1); //$NON-NLS-1$
			if (symptomCatalog != null) {
				symptomCatalog.getComment().add(componentTypeComment);
			}
		} else {
			processCatalog();
		}
	}

	/**
	 * filename and ipdDir are left null here, and the folder-path getters build their paths from
	 * ipdDir.
	 */
	public Catalog(SymptomCatalog symptomCatalog) {
		this.symptomCatalog = symptomCatalog;
		processCatalog();
	}

	/**
	 * Null arguments fall back to the DEFAULT_ constants. Nothing is read from disk, so a save
	 * writes this new catalog over any file at filename. The component type is shortened by
	 * validateComponentType before it is stored.
	 */
	public Catalog(String filename, String displayName, String version,	String defaultComponentType) {
		if (displayName == null) {
			displayName = Catalog.DEFAULT_NAME;
		}
		if (version == null) {
			version = Catalog.DEFAULT_VERSION;
		}
		if (defaultComponentType == null) {
			defaultComponentType = Catalog.DEFAULT_COMPONENT_TYPE;
		}
		this.filename = filename;
		File f = new File(filename);
		setCatalogBaseName(f.getName());
		ipdDir = f.getParent();
		name = displayName;
		this.version = version;
		componentType = validateComponentType(defaultComponentType);
		symptomCatalog = createSymptomCatalog(filename, displayName, version);
		componentTypeComment = CatalogUtils.createComment(null, "defaultComponentType"+Catalog.KEY_VALUE_DELIM+componentType, -1); //$NON-NLS-1$
		if (symptomCatalog != null) {
			symptomCatalog.getComment().add(componentTypeComment);
		}
	}

	/**
	 * Keeps a component type to at most 32 characters; null and shorter values come back
	 * unchanged. The 17-character toolkit prefix is dropped first, so a 40-character type carrying
	 * it becomes 23 characters. If the value is still too long, String.hashCode in hex is used
	 * instead, which is at most 8 characters. Different long types can map to the same hash.
	 */
	private String validateComponentType(String componentType) {
		if (componentType!= null && componentType.length() > 32) {
			if (componentType.startsWith(Catalog.TOOLKIT_UUID_PREFIX)) {
				// shorten the component type we'll use
				componentType = componentType.substring(Catalog.TOOLKIT_UUID_PREFIX.length());
			}
			if (componentType.length() > 32) {
				// substring wasn't enough, hash the componentType
				componentType = Integer.toHexString(componentType.hashCode());
			}
		}
		return componentType;
	}

	/**
	 * Extracts the scripts, ant files and bundles of another catalog file into this catalog's
	 * actions, ant and resources folders. It then loads that catalog and hands its definitions to
	 * this one through changeCatalog. Returns those definitions, or null when filename is null,
	 * the file is missing or any step throws; the exception is logged.
	 */
	public ArrayList<Definition> mergeCatalog(String filename) {
		if (filename == null) {
			return null;
		}
		// extract symptom catalog to the appropriate directory
		try {
			File catalogFile = new File(filename);
			if (!catalogFile.exists()) {
				return null;
			}
			File antDirectory = new File(this.ipdDir, Catalog.ANT_FOLDER_NAME);
			File actionDirectory = new File(this.ipdDir, Catalog.ACTION_FOLDER_NAME);
			File resourceDirectory = new File(this.ipdDir, Catalog.RESOURCE_BUNDLE_FOLDER_NAME);

			ScriptExtractor extractor = new ScriptExtractor(catalogFile, actionDirectory, antDirectory, resourceDirectory);
			extractor.extract(false, false);

			// load symptom catalog to extract the definitions and add to the catalog
			Catalog mergeCatalog = new Catalog(filename);
			ArrayList<Definition> mergeDefinitions = mergeCatalog.getDefinitions();

			for (Definition def : mergeDefinitions) {
				def.changeCatalog(this);
			}

			return mergeDefinitions;

		} catch (Exception e) {
			Activator.logException(e, null, null);
		}
		return null;
	}

	public boolean saveCatalog() {
		return saveCatalogAs(this.filename);
	}

	/**
	 * The order matters. Pending deletions and the default-script check run before the write so
	 * the file reflects them, and filename and base name change only after the write has
	 * succeeded. Returns false for a null catalog or filename and on IOException.
	 */
	public boolean saveCatalogAs(String filename) {
		if (this.symptomCatalog == null || filename == null) {
			return false;
		}
		// remove any definitions marked for delete
		removeDefinitionsMarkedForDelete();
		// verify all default action scripts are still needed
		verifyDefaultScriptsStillNeeded();
		try {
			saveCatalogToDisk(symptomCatalog, filename);
			if (!filename.equals(this.filename)) {
				this.filename = filename;
				setCatalogBaseName(new File(filename).getName());
			}
			// catalogBundle stays null until getCatalogBaseBundle loads it, so an untouched bundle
			// file is left as it is. An empty bundle deletes the file instead of writing an empty
			// one.
			if (catalogBundle != null) {
				// The bundle name follows the current base name, so "app.symptom" gives
				// "app.properties". The folder still comes from ipdDir.
				File bundleFile = new File(getResourcesFolderPath()+File.separatorChar+getCatalogBundleName());
				if (!catalogBundle.isEmpty()) {
					bundleFile.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(bundleFile, false);
					try {
						catalogBundle.store(fos, null);
					} finally {
						fos.close();
					}
				} else {
					if (bundleFile.exists()) {
						bundleFile.delete(); // oh, well, try
					}
				}
			}

			return true;
		} catch (IOException e) {
			Activator.logException(e, null, null);
		}
		return false;
	}

	/**
	 * Steps run in this order: the destination is created, the default library files are
	 * refreshed, then ScriptMerge parses the arguments, merges and translates. -otherScriptFiles
	 * is passed only when addAdditionalScriptFiles produced something.
	 */
	public void buildCatalog(String path) throws Exception {
		File dir = new File(path);
		dir.mkdirs();

		// Check for existence of default library scripts
		ActionLibraryMetaData.updateDefaultLibraryFiles(this);

		ScriptMerge merge = new ScriptMerge();

		String[] args = null;

		StringBuilder otherScriptFiles = new StringBuilder();
		addAdditionalScriptFiles(otherScriptFiles);

		if (otherScriptFiles.length() > 0) {

			args = new String[]{	"-sym", this.getFilename(),  //$NON-NLS-1$
					"-scr", this.getActionFolderPath(), //$NON-NLS-1$
					"-nls", this.getResourcesFolderPath(),  //$NON-NLS-1$
					"-xsd", Catalog.getActionSchemaPath(), //$NON-NLS-1$
					"-ant", this.getAntScriptsFolderPath(), //$NON-NLS-1$
					"-otherScriptFiles", otherScriptFiles.toString(),  //$NON-NLS-1$
					"-dst", path}; //$NON-NLS-1$
		} else {
			args = new String[]{	"-sym", this.getFilename(),  //$NON-NLS-1$
					"-scr", this.getActionFolderPath(), //$NON-NLS-1$
					"-nls", this.getResourcesFolderPath(),  //$NON-NLS-1$
					"-xsd", Catalog.getActionSchemaPath(), //$NON-NLS-1$
					"-ant", this.getAntScriptsFolderPath(), //$NON-NLS-1$
					"-dst", path}; //$NON-NLS-1$
		}

		merge.extractParams(args);
		merge.merge();
		merge.translate();
	}

	/**
	 * Appends comma-separated entries to otherScriptFiles. The first is a
	 * DefaultActionLibraryScripts*.properties pattern, which also covers names such as
	 * DefaultActionLibraryScripts_fr.properties. After it comes every non-.xml file in the ant
	 * folder whose canonical path is not among the ant file names referenced by script steps.
	 * Ant-folder files are added only when at least one such reference exists.
	 */
	private void addAdditionalScriptFiles(StringBuilder otherScriptFiles) {
		if (otherScriptFiles == null) {
			return;
		}

		// first add in default action library properties file
		File defaultLibBundle = new File(getResourcesFolderPath(), "DefaultActionLibraryScripts.properties"); //$NON-NLS-1$
		if (defaultLibBundle.exists()) {
			otherScriptFiles.append(getResourcesFolderPath()+File.separatorChar+"DefaultActionLibraryScripts*.properties");	 //$NON-NLS-1$
		}

		// now add in other ant files needed (not ones just referenced inline)
		File antFolder = new File(getAntScriptsFolderPath());
		if (antFolder.exists()) {
			File[] files = antFolder.listFiles();
			if (files == null) {
				return;
			}

			// run through the list looking for related default library files
			try {
				ArrayList<String> antFileReferences = getAntFileReferences();
				if (antFileReferences != null && !antFileReferences.isEmpty()) {
					// we have a list of ant files referenced
					for (File file : files) {
						if (!file.isDirectory()){
							// Names are compared as canonical paths, so a reference is only
							// excluded when it is stored in that same form.
							String name = file.getCanonicalPath();
							if (!name.endsWith(".xml")) { //$NON-NLS-1$
								// properties file
								if (!antFileReferences.contains(name)) {
									otherScriptFiles.append(","+name); //$NON-NLS-1$
								}
							}
						}
					}
				}
			} catch (Exception e) {
				Activator.logException(e, null, null);
			}
		}
	}

	/**
	 * Collects the distinct ant file names of type 1 steps across actionable definitions, in
	 * first-seen order.
	 */
	private ArrayList<String> getAntFileReferences() {
		if (this.definitions == null) {
			return new ArrayList<String>(0);
		}

		ArrayList<String> scriptRefs = new ArrayList<String> ();
		for (Definition def : this.definitions) {
			if (def.isNotActionable()) {
				continue;
			}
			ArrayList<Effect> effects = def.getEffects();
			for (Effect effect : effects) {
				ActionDirective directive = effect.getActionDirective();
				if (directive == null) {
					continue;
				}
				ArrayList<Step> steps = directive.getSteps();
				if (steps == null) {
					continue;
				}
				for (Step step : steps) {
					// type 1 is a script step
					if (step.getType() == Step.SCRIPT_STEP) {
						// The cast relies on type 1 steps always being ScriptStep instances.
						ScriptStep scriptStep = (ScriptStep)step;
						String antFileName = scriptStep.getAntFilename();
						if (!scriptRefs.contains(antFileName)) {
							scriptRefs.add(antFileName);
						}
					}
				}
			}
		}
		return scriptRefs;
	}

	/**
	 * Returns the canonical path of the bundled action schema. Returns null when the entry is not
	 * found or cannot be resolved.
	 */
	public static String getActionSchemaPath() {
		File f = Activator.getEntryAsFile("/schema/iru_actionScript.xsd"); //$NON-NLS-1$
		if (f != null) {
			try {
				return f.getCanonicalPath();
			} catch (IOException e) {
				Activator.logException(e, null, null);
			}
		}
		return null;
	}

	/**
	 * Reads name, version, component type, the XPath engine and the definitions from
	 * symptomCatalog. Definitions are appended, not replaced, so the list must start empty;
	 * setSymptomCatalog clears it first. The component type is taken as stored, without
	 * validateComponentType.
	 */
	protected void processCatalog() {
		if (this.symptomCatalog == null) {
			return; // nothing to do
		}
		name = this.symptomCatalog.getName();
		version = this.symptomCatalog.getVersion();
		EList comments = this.symptomCatalog.getComment();
		for (Object comment : comments) {
			Comment c = (Comment)comment;
			String message = c.getMessage();
			if (message == null) {
				continue;
			}
			// The split drops trailing empty strings, so only a message with exactly one non-empty
			// value counts. "defaultComponentType=X" matches, while "defaultComponentType=" (one
			// part) and "a=b=c" (three parts) are skipped.
			String[] pair = message.split(Catalog.KEY_VALUE_DELIM);
			if (pair.length != 2) {
				continue;
			}
			String key = CatalogUtils.trimUtil(pair[0]);
			String value = CatalogUtils.trimUtil(pair[1]);
			if (key.equals("defaultComponentType")) { //$NON-NLS-1$
				componentTypeComment = c;
				componentType = value;
				break; // only one defaultComponentType
			}
		}

		// The first engine whose name matches XPATH_RULE_ENGINE_TXT, ignoring case, becomes
		// this.engine. Any other engines stay in the catalog but are not tracked.
		EList engines = this.symptomCatalog.getSymptomEngine();
		for (Object engine : engines) {
			if (((SymptomEngine) engine).getName().equalsIgnoreCase(Catalog.XPATH_RULE_ENGINE_TXT)) {
				this.engine = (SymptomEngine) engine;
				break;
			}
		}
		EList symptomDefinitions = symptomCatalog.getSymptomDefinition();
		for (Object symptomDefinition : symptomDefinitions) {
			SymptomDefinition def = (SymptomDefinition) symptomDefinition;
			Definition definition = new Definition (this, def);
			definitions.add(definition);
		}
	}

	/**
	 * Returns the live list. Adding or removing through it bypasses removeDefinition and the
	 * deferred delete.
	 */
	public ArrayList<Definition> getDefinitions() {
		return definitions;
	}

	/**
	 * Get all manual checklist items. Includes server and workstation items.
	 */
	public ArrayList<Definition> getAllManualChecklistItems() {
		// Kept in catalog order; only the automated lists below are sorted.
		ArrayList<Definition> allDefinitions = getDefinitions();
		ArrayList<Definition> selectedDefinitions = new ArrayList<Definition>(allDefinitions.size());
		for (Definition def : allDefinitions) {
			if (def.isDiagnosticTest() && def.isNotActionable()) {
				selectedDefinitions.add(def);
			}
		}
		return selectedDefinitions;
	}

	/**
	 * Get all manual checklist items marked with 'server'
	 */
	public ArrayList<Definition> getServerManualChecklistItems() {
		ArrayList<Definition> allDefinitions = getDefinitions();
		ArrayList<Definition> selectedDefinitions = new ArrayList<Definition>(allDefinitions.size());
		for (Definition def : allDefinitions) {
			if (def.isDiagnosticTest() && def.isNotActionable() && def.isServerCheck()) {
				selectedDefinitions.add(def);
			}
		}
		return selectedDefinitions;
	}

	/**
	 * Get all manual checklist items marked with 'workstation'
	 */
	public ArrayList<Definition> getWorkstationManualChecklistItems() {
		ArrayList<Definition> allDefinitions = getDefinitions();
		ArrayList<Definition> selectedDefinitions = new ArrayList<Definition>(allDefinitions.size());
		for (Definition def : allDefinitions) {
			if (def.isDiagnosticTest() && def.isNotActionable() && !def.isServerCheck()) {
				selectedDefinitions.add(def);
			}
		}
		return selectedDefinitions;
	}

	/**
	 * Returns diagnostic tests that carry actions, sorted with DefinitionComparator into a new
	 * list.
	 */
	public ArrayList<Definition> getAutomatedDiagnosticTestItems() {
		ArrayList<Definition> allDefinitions = getDefinitions();
		ArrayList<Definition> selectedDefinitions = new ArrayList<Definition>(allDefinitions.size());
		for (Definition def : allDefinitions) {
			if (def.isDiagnosticTest() && !def.isNotActionable()) {
				selectedDefinitions.add(def);
			}
		}
		Definition[] defs = sortDefinitionsByPriority(selectedDefinitions);
		ArrayList<Definition> alDefs = new ArrayList<Definition>(defs.length);
		alDefs.addAll(Arrays.asList(defs));
		return alDefs;
	}

	/**
	 * Returns definitions flagged as monitored, sorted the same way into a new list.
	 */
	public ArrayList<Definition> getMonitoredDefinitions() {
		ArrayList<Definition> allDefinitions = getDefinitions();
		ArrayList<Definition> selectedDefinitions = new ArrayList<Definition>(allDefinitions.size());
		for (Definition def : allDefinitions) {
			if (def.isMonitored()) {
				selectedDefinitions.add(def);
			}
		}
		Definition[] defs = sortDefinitionsByPriority(selectedDefinitions);
		ArrayList<Definition> alDefs = new ArrayList<Definition>(defs.length);
		alDefs.addAll(Arrays.asList(defs));
		return alDefs;
	}

	/**
	 * Retrieves all ScriptStepTemplates attached to automated diagnostic tests.
	 */
	public ArrayList<ScriptStepTemplate> getAllAutomatedDiagnosticTestSteps() {
		// Steps come out in the order of getAutomatedDiagnosticTestItems. Only type 1 step
		// templates are kept, cast to ScriptStepTemplate.
		ArrayList<Definition> definitions = getAutomatedDiagnosticTestItems();
		if (definitions == null || definitions.size() == 0) {
			return new ArrayList<ScriptStepTemplate> (0);
		}

		ArrayList<ScriptStepTemplate> steps = new ArrayList<ScriptStepTemplate>();
		for (Definition definition : definitions) {
			ArrayList<Effect> effects = definition.getEffects();
			if (effects == null || effects.isEmpty()) {
				continue;
			}
			for (Effect effect : effects) {
				ActionDirective actionDirective = effect.getActionDirective();
				if (actionDirective == null) {
					continue;
				}
				ArrayList<StepTemplate> adSteps = actionDirective.getStepTemplates();
				if (adSteps == null) {
					continue; // no step templates for this directive
				}
				for (StepTemplate adStep : adSteps) {
					// type 1 is a script step
					if (adStep.getType() == StepTemplate.SCRIPT_STEP) {
						steps.add((ScriptStepTemplate) adStep);
					}
				}
			}
		}

		return steps;
	}


	/**
	 * Returns a sorted array copy and leaves the passed list in its order. A null list gives null.
	 */
	public Definition[] sortDefinitionsByPriority(ArrayList<Definition> definitions) {
		if (definitions == null) {
			return null;
		}
		Definition[] defArray = definitions.toArray(new Definition[definitions.size()]);
		Arrays.sort(defArray, new DefinitionComparator());
		return defArray;
	}

	/**
	 * Reorders a definition within the caller's list, which is expected to run from highest
	 * priority at index 0 to lowest at the end. A move is only allowed inside the definition's
	 * priority band, and afterwards every priority in that band is rewritten from the list order.
	 * Returns false, leaving the list unchanged, when currentIndex is out of range, the band has
	 * no neighbour in the direction of the move, or the target lies outside the band. Returns true
	 * without any change when the clamped target equals the current index.
	 */
	public synchronized boolean moveDefinitionUpOrDown(ArrayList<Definition> definitions, int currentIndex, int desiredIndex) {
		if (definitions == null || definitions.isEmpty() || currentIndex < 0 || currentIndex >= definitions.size()) {
			return false;
		}

		// make sure desired index is valid
		int lastIndex = definitions.size()-1;
		// Out-of-range targets are clamped rather than rejected, so desiredIndex 9 in a five-item
		// list becomes 4 and -3 becomes 0.
		if (desiredIndex < 0) {
			desiredIndex = 0;
		} else if (desiredIndex > lastIndex) {
			desiredIndex = lastIndex;
		}

		if (currentIndex == desiredIndex) {
			return true; // its where the user wants it
		}

		Definition definitionToMove = definitions.get(currentIndex);
		// The band runs from the first definition with the same maximum to the last one with the
		// same minimum. The 100 band always starts at index 0 and the 0 band always ends at the
		// last index, provided the element there belongs to it.
		short maxPriority = getMaxPriority(definitionToMove);
		short minPriority = getMinPriority(definitionToMove);

		boolean increasingPriority = false;
		if (currentIndex > desiredIndex) {
			increasingPriority = true;
		}

		// get the range of definitions of the same type/priority category as the definition being moved
		int startingIndexOfRange = getStartingIndexOfRange(definitions, maxPriority);
		if (startingIndexOfRange < 0 || (startingIndexOfRange >= currentIndex && increasingPriority)) {
			return false; // no other definitions in the list that can take the priority of this def
		}
		int endingIndexOfRange = getEndingIndexOfRange(definitions, minPriority);
		if (endingIndexOfRange < 0 || (endingIndexOfRange <= currentIndex && !increasingPriority)) {
			return false; // no other definitions in the list that can take the priority of this def
		}
		// make sure the desired index is within the range of this category
		if (desiredIndex < startingIndexOfRange || desiredIndex > endingIndexOfRange) {
			return false;
		}

		// we can do the move in this category
		definitions.remove(currentIndex);
		// After the removal above, adding at desiredIndex leaves the item exactly there in the
		// final list. For example, moving index 1 to 3 in [a,b,c,d,e] gives [a,c,d,b,e].
		definitions.add(desiredIndex, definitionToMove);

		// now reset the priorities for the range of definitions
		resetPrioritiesInRange(definitions, startingIndexOfRange, endingIndexOfRange, maxPriority, minPriority);

		return true;
	}

	/**
	 * Assigns priorities counting down from maxPriority, one per slot, never going below
	 * minPriority. Five definitions in the 0-29 band get 29, 28, 27, 26, 25. A run of 25
	 * definitions in the 30-49 band gets 49 down to 30, so the 20th through 25th all end up at 30.
	 */
	private void resetPrioritiesInRange(ArrayList<Definition> definitions, int startingIndexOfRange, int endingIndexOfRange,	short maxPriority, short minPriority) {
		short priority = maxPriority;
		for (int i=startingIndexOfRange; i <= endingIndexOfRange; i++) {
			Definition def = definitions.get(i);
			def.setPriority(priority, ""); //$NON-NLS-1$
			if (priority > minPriority) {
				priority--;
			}
		}
	}

	/**
	 * Returns the index where the band with this maximum begins, or -1. The loop returns the first
	 * match, so it relies on band members being contiguous in priority order.
	 */
	private int getStartingIndexOfRange(ArrayList<Definition> definitions, short maxPriority) {
		if (definitions == null || definitions.isEmpty()) {
			return -1;
		}
		if (maxPriority == Definition.MAX_PRIORITY) {
			// highest priority, lowest index
			if (getMaxPriority(definitions.get(0)) < maxPriority) {
				return -1;
			}
			return 0;
		}
		int size = definitions.size();
		for (int i=0; i < size; i++) {
			if (getMaxPriority(definitions.get(i)) == maxPriority) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Mirror of getStartingIndexOfRange: scans from the end for the last definition with this
	 * minimum and returns -1 when there is none.
	 */
	private int getEndingIndexOfRange(ArrayList<Definition> definitions,	short minPriority) {
		if (definitions == null || definitions.isEmpty()) {
			return -1;
		}
		int lastIndex = definitions.size()-1;
		if (minPriority == Definition.MIN_PRIORITY) {
			// lowest priority => highest index
			if (getMinPriority(definitions.get(lastIndex)) > minPriority) {
				return -1;
			}
			return lastIndex;
		}
		for (int i=lastIndex; i >=0; i--) {
			Definition def = definitions.get(i);
			if (getMinPriority(def) == minPriority) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Lower bound of the band a definition belongs to. Diagnostic tests are always in the 0-100
	 * band, whatever their stored priority. Other definitions fall in 0-29 (negative values
	 * included), 30-49 or 50-100.
	 */
	private short getMinPriority(Definition definition) {
		/* Definition priority scheme
			100 	Highest priority - always run diagnostic tests first
			30-49 	Important events , device attributes
			0-29 	All other data elements
		 */
		if (definition.isDiagnosticTest()) {
			return Definition.MIN_PRIORITY;
		}
		if (definition.getPriority() <= Definition.INFO_MAX_PRIORITY) {
			return Definition.INFO_MIN_PRIORITY;
		}
		if (definition.getPriority() <= Definition.WARNING_MAX_PRIORITY) {
			return Definition.WARNING_MIN_PRIORITY;
		}
		return Definition.ERROR_MIN_PRIORITY;
	}

	/**
	 * Upper bound of that band. It is 100 for diagnostic tests and for priorities above 49,
	 * otherwise 29 or 49. A non-diagnostic definition at priority 60 gets 100 here and 50 from
	 * getMinPriority.
	 */
	private short getMaxPriority(Definition definition) {
		/* Definition priority scheme
			100 	Highest priority - always run diagnostic tests first
			30-49 	Important events , device attributes
			0-29 	All other data elements
		 */
		if (definition.isDiagnosticTest()) {
			return Definition.MAX_PRIORITY;
		}
		if (definition.getPriority() <= Definition.INFO_MAX_PRIORITY) {
			return Definition.INFO_MAX_PRIORITY;
		}
		if (definition.getPriority() <= Definition.WARNING_MAX_PRIORITY) {
			return Definition.WARNING_MAX_PRIORITY;
		}
		return Definition.ERROR_MAX_PRIORITY;

	}

	public void removeDefinition(Definition definition) {
		removeDefinition(definition, false);
	}

	/**
	 * Remove a Definition from the symptomCatalog. For a diagnostic test its fix definition is removed too.
	 * @param definition
	 * @param immediate - if true, remove the definition from the symptomCatalog immediately
	 *  (by calling definition.removeSymptomDefinitionFromCatalog()); if false, wait until Catalog.saveCatalog or
	 *  Catalog.saveCatalogAs is called.
	 */
	public void removeDefinition(Definition definition, boolean immediate) {
		if (definition == null) {
			return;
		}
		// The deferred list is created lazily on the first non-immediate removal.
		if (!immediate && definitionsMarkedForDelete == null) {
			definitionsMarkedForDelete  = new ArrayList<Definition>();
		}

		if (definition.isDiagnosticTest()) {
			// get the fix definition
			ArrayList<Effect> effects = definition.getEffects();
			// The fix definition is reached through the first effect's action directive, then its
			// first step template (cast to ScriptStepTemplate), then that template's fix action
			// directive. A null anywhere on the way means there is no fix to remove.
			if (effects != null && !effects.isEmpty()) {
				ActionDirective ad = effects.get(0).getActionDirective();
				if (ad != null) {
					ArrayList<StepTemplate> diagTests = ad.getStepTemplates();
					if (diagTests != null && !diagTests.isEmpty()) {
						ScriptStepTemplate diagTest = (ScriptStepTemplate)diagTests.get(0);
						ActionDirective fixAD = diagTest.getFixActionDirective();
						if (fixAD != null && fixAD.getEffect() != null) {
							Definition fixDefinition = fixAD.getEffect().getDefinition();
							if (fixDefinition != null) {
								definitions.remove(fixDefinition);
								if (!immediate) {
									this.definitionsMarkedForDelete.add(fixDefinition);
								} else {
									fixDefinition.removeSymptomDefinitionFromCatalog();
								}
							}
						}
					}
				}
			}
		}

		// In both modes the definition leaves the in-memory list at once. In deferred mode its
		// SymptomDefinition stays in symptomCatalog until the next save.
		definitions.remove(definition);
		if (!immediate) {
			this.definitionsMarkedForDelete.add(definition);
		} else {
			definition.removeSymptomDefinitionFromCatalog();
			// The engine is dropped only when the last definition goes. In deferred mode the same
			// check runs at save time.
			if (definitions.isEmpty()) {
				setEngine(null);
			}
		}

	}

	/**
	 * Clearing the list afterwards keeps a second save from removing the same definitions again.
	 */
	private void removeDefinitionsMarkedForDelete() {
		if (this.definitionsMarkedForDelete == null || this.definitionsMarkedForDelete.isEmpty()) {
			return;
		}
		for (Definition definition : this.definitionsMarkedForDelete) {
			definition.removeSymptomDefinitionFromCatalog();
		}
		if (this.definitions.isEmpty()) {
			setEngine(null);
		}
		this.definitionsMarkedForDelete.clear();
	}

	public Definition createNewDefinition(String name, String description) {
		return createNewDefinition(name, description, null);
	}

	public Definition createNewDefinition(String name, String description, String additionalPredicates) {
		return new Definition(this, name, description, null, additionalPredicates);
	}

	/**
	 * Get the engine used within this catalog. If there is none and createIfNull is true, an XPath engine is created.
	 * @param createIfNull
	 */
	public SymptomEngine getEngine(boolean createIfNull) {
		// Lazily creates and registers an XPath engine, so callers passing createIfNull always get
		// one.
		if (engine == null && createIfNull) {
			setEngine(createXPathEngine());
		}
		return engine;
	}

	public void setEngine(SymptomEngine engine) {
		if (this.symptomCatalog != null) {
			// this.engine still holds the previous engine here, and updateEListElement receives it
			// together with the new one. Assigning the field first would lose it.
			CatalogUtils.updateEListElement(this.symptomCatalog.getSymptomEngine(), this.engine, engine, true);
		}
		this.engine = engine;
	}

	public String getFilename() {
		return filename;
	}

	/**
	 * Updates the base name and the catalog URL, but not ipdDir or any folder path already cached,
	 * which keep pointing at the original directory.
	 */
	protected void setFilename(String filename) {
		this.filename = filename;
		if (filename != null && this.symptomCatalog != null) {
			File file = new File(filename);
			setCatalogBaseName(file.getName());
			try {
				this.symptomCatalog.setUrl(file.toURI().toURL().toExternalForm());
			} catch (MalformedURLException e) {
				Activator.logException(e, null, null);
			}
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		if (this.symptomCatalog != null && name != null) {
			this.symptomCatalog.setName(name);
		}
	}

	public SymptomCatalog getSymptomCatalog() {
		return symptomCatalog;
	}

	/**
	 * Set the symptom catalog to process. This wipes out any loaded catalog object and resets all values to the catalog specified in the call.
	 * @param symptomCatalog
	 */
	public void setSymptomCatalog(SymptomCatalog symptomCatalog) {
		// definitions is cleared because processCatalog appends to it. componentType and
		// componentTypeComment are not reset, so a catalog without a defaultComponentType comment
		// keeps the previous values. With a null catalog, name and version stay null.
		this.symptomCatalog = symptomCatalog;
		this.definitions.clear();
		this.engine = null;
		this.name = null;
		this.version = null;
		processCatalog();
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
		if (this.symptomCatalog != null && version != null) {
			this.symptomCatalog.setVersion(version);
		}
	}

	public String getComponentType() {
		return componentType;
	}

	/**
	 * The new value is shortened first, so rules receive the shortened form. Rules are rewritten
	 * while this.componentType still holds the old value; only then are the field and the catalog
	 * comment replaced.
	 */
	public void setComponentType(String componentType) {
		// shorten the component type if it is too long
		componentType = validateComponentType(componentType);
		updateRules(this.componentType, componentType);
		this.componentType = componentType;
		if (this.symptomCatalog != null) {
			Comment oldComponentTypeComment = componentTypeComment;
			componentTypeComment = CatalogUtils.createComment(null, "defaultComponentType"+Catalog.KEY_VALUE_DELIM+componentType, -1); //$NON-NLS-1$
			CatalogUtils.updateEListElement(this.symptomCatalog.getComment(), oldComponentTypeComment, componentTypeComment, false);
		}
	}

	/**
	 * Update Rules to use newest component type.
	 */
	private void updateRules(String oldComponentType, String newComponentType) {
		if (definitions != null && !definitions.isEmpty()) {
			for (Definition definition : definitions) {
				Rule rule = definition.getRule();
				if (rule != null) {
					rule.updateComponentType(oldComponentType, newComponentType);
				}	
			}
		}
	}

	/**
	 * Each call gets a fresh UUID. A null filename leaves the URL unset. A malformed URL is logged
	 * and the catalog is returned without one.
	 */
	public static SymptomCatalog createSymptomCatalog(String filename,
			String displayName, String version) {
		if (displayName == null) {
			displayName = Catalog.DEFAULT_NAME;
		}
		if (version == null) {
			version = Catalog.DEFAULT_VERSION;
		}
		SymptomCatalog symptomCatalog = SymptomFactory.eINSTANCE.createSymptomCatalog();
		symptomCatalog.setVersion(version);
		symptomCatalog.setName(displayName);
		symptomCatalog.setUuid(Guid.generate());
		if (filename != null) {
			File file = new File(filename);
			try {
				symptomCatalog.setUrl(file.toURI().toURL().toExternalForm());
			} catch (MalformedURLException e) {
				Activator.logException(e, null, null);
			}
		}
		return symptomCatalog;
	}

	/**
	 * The engine is named with XPATH_RULE_ENGINE_TXT so processCatalog finds it again on load, and
	 * gets a fresh UUID on each call.
	 */
	public static SymptomEngine createXPathEngine() {
		SymptomEngine engine = SymptomFactory.eINSTANCE.createSymptomEngine();
		engine.setName(Catalog.XPATH_RULE_ENGINE_TXT);
		engine.setDescription(CatalogUtils.createLocalizedMessage(Catalog.XPATH_RULE_ENGINE_TXT));
		engine.setUuid(Guid.generate());
		return engine;
	}

	/**
	 * Returns the catalog of the first DocumentRoot in the file. Returns null when the file is
	 * null or missing, its canonical path fails, or it has no DocumentRoot.
	 */
	public static SymptomCatalog loadSymptomCatalog(File f) {
		if (f == null || !f.exists()) {
			return null;
		}
		String filename = null;
		try {
			filename = f.getCanonicalPath();
		} catch (IOException e) {
			Activator.logException(e, null, null);
			return null;
		}
		SymptomCatalog symptomCatalog = null;

		// Each call uses a new ResourceSet, so loads share no cached resources; the shared factory
		// is registered for the "symptom" extension.
		ResourceSet rs = new ResourceSetImpl();		
		rs.getResourceFactoryRegistry().getExtensionToFactoryMap().put(
				"symptom",  //$NON-NLS-1$
				factory);
		// Reading SymptomPackage.eINSTANCE makes EMF initialize and register the symptom package
		// before parsing; the variable itself is not used.
		SymptomPackage eINSTANCE = SymptomPackage.eINSTANCE;
		// Backslashes become slashes so that Windows paths form a valid file URI.
		URI uri = URI.createFileURI(filename.replace("\\", "/")); //$NON-NLS-1$ //$NON-NLS-2$
		Resource catalogResource = rs.getResource(uri, true);
		if (catalogResource == null) {
			return null;
		}
		EList<EObject> contents = catalogResource.getContents();
		if (contents != null && !contents.isEmpty()) {
			for (ListIterator iterator = contents.listIterator(); iterator.hasNext();) {
				Object obj = iterator.next();
				if (obj instanceof DocumentRoot) {
					symptomCatalog = ((DocumentRoot)obj).getSymptomCatalog();
					break; // we got our catalog
				}
			}
		}
		return symptomCatalog;
	}

	/**
	 * Wraps the catalog in a new DocumentRoot inside a new resource and writes it with an XML
	 * declaration in UTF-8. IOException propagates to the caller.
	 */
	public static void saveCatalogToDisk(SymptomCatalog catalog, String filename) throws IOException {
		Resource resource = factory.createResource(URI.createFileURI(filename));		
		DocumentRoot docRoot = SymptomFactory.eINSTANCE.createDocumentRoot();
		docRoot.setSymptomCatalog(catalog);
		resource.getContents().add(docRoot);
		Map options = new HashMap();
		options.put("DECLARE_XML", Boolean.TRUE); //$NON-NLS-1$
		options.put("ENCODING", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
		resource.save(options);
	}

	/**
	 * Returns a new list of definitions whose isComplete is false. The result is empty, never
	 * null, when there are none.
	 */
	public ArrayList<Definition> getIncompleteDefinitions() {
		if (this.definitions == null || this.definitions.isEmpty()) {
			return new ArrayList<Definition>(0);
		}

		ArrayList<Definition> incompleteDefinitions = new ArrayList<Definition>(this.definitions.size());
		for (Definition definition : this.definitions) {
			if (!definition.isComplete()) {
				incompleteDefinitions.add(definition);
			}
		}
		return incompleteDefinitions;
	}

	/**
	 * Folder paths are computed once from ipdDir and cached, so ipdDir "/work/ipd" gives
	 * "/work/ipd/actions". Later filename changes do not move them.
	 */
	public String getActionFolderPath() {
		if (actionFolderPath == null) {
			actionFolderPath = ipdDir+File.separatorChar+ACTION_FOLDER_NAME;
		}
		return actionFolderPath;
	}

	public String getResourcesFolderPath() {
		if (resourcesFolderPath == null) {
			resourcesFolderPath = ipdDir+File.separatorChar+RESOURCE_BUNDLE_FOLDER_NAME;
		}
		return resourcesFolderPath;
	}

	public String getAntScriptsFolderPath() {
		if (antScriptsFolderPath == null) {
			antScriptsFolderPath = ipdDir+File.separatorChar+ANT_FOLDER_NAME;	
		}
		return antScriptsFolderPath;
	}

	public String getServerChecklistHtmlPreview() {
		String title = Activator.getResourceString("serverChecklistTitle"); //$NON-NLS-1$
		String info = Activator.getResourceString("serverChecklistInfo"); //$NON-NLS-1$
		return getChecklistHtmlPreview(getServerManualChecklistItems(), title, info);
	}

	public String getWorkstationChecklistHtmlPreview() {
		String title = Activator.getResourceString("workstationChecklistTitle"); //$NON-NLS-1$
		String info = Activator.getResourceString("workstationChecklistInfo"); //$NON-NLS-1$
		return getChecklistHtmlPreview(getWorkstationManualChecklistItems(), title, info);
	}

	/**
	 * A null name falls back to the catalog name. Rows alternate the "row" class: the fixed first
	 * row always has it, the step rows start without it, and the fixed last row continues the
	 * alternation. args is reused, so args[1] stays "&nbsp;&nbsp;---" for every step row and for
	 * the last row.
	 */
	public String getUserReportedProblemsAutomatedChecksPreview(String applicationDisplayName) {
		if (applicationDisplayName == null) {
			applicationDisplayName = this.getName(); // the name of the catalog
		}
		Object[] appNameArg = new Object[] {applicationDisplayName};
		StringBuilder sb = new StringBuilder("<!-- saved from url=(0013)about:internet -->\n<html>"); //$NON-NLS-1$
		Object[] args = new Object[] {CatalogUtils.getDashboardPreviewStylePart()};
		sb.append(MessageFormat.format("<head><meta content=\"text/html; charset=UTF-8\" http-equiv=\"Content-Type\" />{0}</head>", args)); //$NON-NLS-1$
		sb.append("<body>"); // start body //$NON-NLS-1$
		sb.append("<div id=\"divPageLayout\">"); //$NON-NLS-1$
		// Title
		sb.append(MessageFormat.format("<h3>{0}</h3>", Activator.getResourceString("urpHeading"))); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<p>" + Activator.getResourceString("urpTableDescription", appNameArg) + "</p>"); //$NON-NLS-1$ //$NON-NLS-2$
		args = new Object[] {Activator.getResourceString("urpStepsColumnHeader"), Activator.getResourceString("urpStatusColumnHeader")}; //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<p>"); //$NON-NLS-1$
		sb.append(MessageFormat.format("<table cellpadding=\"5\"><thead><tr><th align=\"left\">{0}</th><th align=\"left\">{1}</th></tr></thead><tbody>", args)); //$NON-NLS-1$
		// custom first line
		args[0] = Activator.getResourceString("urpCheckAppTest", appNameArg); //$NON-NLS-1$
		args[1] = "&nbsp;&nbsp;---"; //$NON-NLS-1$
		sb.append(MessageFormat.format("<tr class=\"row\"><td>{0}</td><td>{1}</td></tr>", args)); //$NON-NLS-1$
		boolean odd = false;
		ArrayList<ScriptStepTemplate> steps = getAllAutomatedDiagnosticTestSteps();
		if (steps != null) {
			for (ScriptStepTemplate step : steps) {
				args[0] = step.getFormattedMessage(Locale.getDefault());
				if (odd) {
					sb.append(MessageFormat.format("<tr class=\"row\"><td>{0}</td><td>{1}</td></tr>", args)); //$NON-NLS-1$
				} else {
					sb.append(MessageFormat.format("<tr><td>{0}</td><td>{1}</td></tr>", args)); //$NON-NLS-1$
				}
				odd = !odd;
			}
		}
		// custom last line
		args[0] = Activator.getResourceString("urpCheckRecentProblems"); //$NON-NLS-1$
		if (odd) {
			sb.append(MessageFormat.format("<tr class=\"row\"><td>{0}</td><td>{1}</td></tr>", args)); //$NON-NLS-1$
		} else {
			sb.append(MessageFormat.format("<tr><td>{0}</td><td>{1}</td></tr>", args)); //$NON-NLS-1$
		}
		sb.append("</tbody></table>"); //$NON-NLS-1$
		sb.append("</p>"); //$NON-NLS-1$

		// non automated steps needed
		sb.append("<p>"); //$NON-NLS-1$
		sb.append(MessageFormat.format("<h4>{0}</h4>", Activator.getResourceString("urpAdditionalSteps"))); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<p>"); //$NON-NLS-1$
		sb.append(Activator.getResourceString("urpAdditionalServerChecklistDescr"));  //$NON-NLS-1$
		args[0] = "#"; //$NON-NLS-1$
		args[1] = Activator.getResourceString("serverChecklistTitle");  //$NON-NLS-1$
		sb.append(MessageFormat.format("<a href=\"{0}\">{1}</a>", args)); //$NON-NLS-1$
		sb.append("</p>"); //$NON-NLS-1$
		sb.append("<p>"); //$NON-NLS-1$
		sb.append(Activator.getResourceString("urpWorkstationChecklistDescr")); //$NON-NLS-1$
		args[0] = "#"; //$NON-NLS-1$
		args[1] = Activator.getResourceString("workstationChecklistTitle"); //$NON-NLS-1$
		sb.append(MessageFormat.format("<a href=\"{0}\">{1}</a>", args)); //$NON-NLS-1$
		sb.append("</p>"); //$NON-NLS-1$
		sb.append("</p>"); // end automated diags section //$NON-NLS-1$

		sb.append("</div>"); //$NON-NLS-1$
		sb.append("</body>"); // end body //$NON-NLS-1$
		sb.append("</html>"); //$NON-NLS-1$
		return sb.toString();
	}

	/**
	 * Each definition is wrapped in its own list, in sortDefinitionsByPriority order, with one
	 * item per effect. A null or empty list shows the noItemsDefined text instead.
	 */
	private String getChecklistHtmlPreview(ArrayList<Definition> definitions, String title, String info) {
		StringBuilder sb = new StringBuilder("<!-- saved from url=(0013)about:internet -->\n<html>"); //$NON-NLS-1$
		sb.append(MessageFormat.format("<head><meta content=\"text/html; charset=UTF-8\" http-equiv=\"Content-Type\" />{0}</head>", CatalogUtils.getPrinterFriendlyChecklistPreviewStylePart())); //$NON-NLS-1$
		sb.append("<body>"); //$NON-NLS-1$
		sb.append(MessageFormat.format("<h3>{0}</h3>", title)); //$NON-NLS-1$
		sb.append(Activator.getResourceString("printerFriendlyViewNote")); //$NON-NLS-1$
		sb.append("<p>"+info+"</p>"); //$NON-NLS-1$ //$NON-NLS-2$
		if (definitions != null && !definitions.isEmpty()) {
			Definition[] sortedDefinitions = sortDefinitionsByPriority(definitions);

			for (Definition definition : sortedDefinitions) {
				sb.append("<ul class='li-style'>"); //$NON-NLS-1$
				sb.append("<li class='li-style'>"); //$NON-NLS-1$
				sb.append(definition.getName());
				sb.append("<div class=\"bbptabbed\">"); //$NON-NLS-1$
				sb.append(definition.getDescription());
				// display each effect
				ArrayList<Effect> effects = definition.getEffects();
				if (effects != null) {
					sb.append("<ul class='li-style'>"); //$NON-NLS-1$
					for (Effect effect : effects) {
						sb.append("<li class='li-style'>"); //$NON-NLS-1$
						sb.append(definition.getRecommendationText(effect, false));
						sb.append("</li>"); // $NON-NLS-1$
					}
					sb.append("</ul>"); //$NON-NLS-1$
				}
				sb.append("</div>"); //$NON-NLS-1$
				sb.append("</li>"); // $NON-NLS-1$
				sb.append("</ul>"); //$NON-NLS-1$
			}
		} else {
			sb.append("<p>"+Activator.getResourceString("noItemsDefined")+"</p>"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		sb.append("</body>"); //$NON-NLS-1$
		sb.append("</html>"); //$NON-NLS-1$

		return sb.toString();
	}

	public static String convertRecommendationToContainMarkup(String recommendationText) {
		return Definition.convertRecommendationToContainMarkup(recommendationText);
	}

	public static String convertRecommendationToContainNLandTabs(String recommendationText) {
		return Definition.convertRecommendationToContainNLandTabs(recommendationText);
	}

	/**
	 * Create a new definition for a monitored problem. The predicates and the operator used to combine them
	 * are handed to the definition.
	 * @param name
	 * @param description
	 * @param priority
	 * @param platforms
	 * @param eventSource
	 * @param predicates
	 * @param operator
	 */
	public Definition createDefinitionForMonitoredProblem(String name, String description, short priority, 
			ArrayList<Definition.Platform> platforms, EventSource eventSource,
			ArrayList<Predicate> predicates, Operator operator) {
		// A null or empty platform list is passed on as a null array.
		Definition.Platform[] platformArray = null;
		if (platforms != null && !platforms.isEmpty()) {
			platformArray = new Definition.Platform[platforms.size()];
			platformArray = platforms.toArray(platformArray);
		}
		Definition def = new Definition(this, name, description, platformArray, predicates, operator, eventSource);
		def.setPriority(priority, "");  //$NON-NLS-1$
		return def;
	}

	/**
	 * Create a new definition fix from a user reported failure.
	 * 1. create a new definition based on the failure
	 * 2. add the fix action to this definition
	 * @param failureResult
	 */
	public Definition createNewDefinition(Result failureResult) {
		// Each required piece is checked in turn. The first missing one is logged and null is
		// returned, and no definition is created.
		if (failureResult == null) {
			Activator.logError(Activator.getResourceString("errInvalidParam", new Object[]{"createNewDefinition", "failureResult"}), null); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		ProblemDefinition problemDef = failureResult.getProblemDefinition();
		if (problemDef == null) {
			Activator.logError(Activator.getResourceString("errInvalidParam", new Object[]{"createNewDefinition", "problemDef"}), null); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		LocalizedText name = problemDef.getName();
		if (name == null) {
			Activator.logError(Activator.getResourceString("errInvalidParam", new Object[]{"createNewDefinition", "name"}), null); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		LocalizedText description = problemDef.getDescription();
		if (description == null) {
			Activator.logError(Activator.getResourceString("errInvalidParam", new Object[]{"createNewDefinition", "description"}), null); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}

		// Name and description are resolved in the default locale.
		Locale l = Locale.getDefault();
		//1. create a new definition based on the failure, using its rule fragment as additional predicates
		Definition def = createNewDefinition(name.getLocalizedMessageText(l), description.getLocalizedMessageText(l), problemDef.getRuleFragment());
		// attach fix tag
		def.setDiagnosticTestFix(true, "");  //$NON-NLS-1$
		def.setPriority(problemDef.getPriority(), "");  // use failure's priority  //$NON-NLS-1$

		//2. define the fix actions (just one action - to do the fix) to this definition
		Effect effect = def.createNewActionEffect(failureResult.getUuid());
		// The effect is created from the failure's UUID. When it yields an action directive,
		// failure and directive are linked both ways and the directive name is written into the
		// rule's fixActionDirectiveName. Otherwise the definition is still returned, without a fix
		// action.
		if (effect != null) {
			ActionDirective actionDirective = effect.getActionDirective();
			if (actionDirective != null) {
				failureResult.setActionDirective(actionDirective.getActionDirective());
				actionDirective.setFailureResult(failureResult);
				def.getRule().updateXPathExpression("fixActionDirectiveName", actionDirective.getActionDirective()); //$NON-NLS-1$
			}
		}

		return def;
	}

	/**
	 * Returns the directive of the first effect, in list order, whose directive name equals the
	 * argument. Returns null when none matches or the argument is null.
	 */
	public ActionDirective findActionDirective(String actionDirective) {
		if (definitions == null || definitions.isEmpty() || actionDirective == null) {
			return null;
		}

		for (Definition def : definitions) {
			ArrayList<Effect> effects = def.getEffects();
			if (effects != null) {
				for (Effect effect : effects) {
					String adName = effect.getActionDirectiveName();
					if (actionDirective.equals(adName)) {
						return effect.getActionDirective();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Definitions whose only platform is this one are removed, deferred until save. Definitions
	 * with several platforms stay: their first matching entry is set to null and the array is
	 * written back with setPlatforms. Only the removed definitions are returned.
	 */
	public ArrayList<Definition> removeDefinitionsForPlatform(Definition.Platform platform) {
		if (platform == null || definitions == null || definitions.isEmpty()) {
			return new ArrayList<Definition>(0);
		}

		ArrayList<Definition> removedDefs = new ArrayList<Definition>(definitions.size());
		for (Definition def : definitions) {
			Definition.Platform[] platforms = def.getPlatforms();
			if (platforms == null || platforms.length == 0) {
				continue; // no platforms specified
			}
			if (platforms.length == 1) {
				// just one
				if (platforms[0] != null && platforms[0].equals(platform)) {
					removedDefs.add(def);
				}
			} else  {
				boolean platformRemoved = false;
				for (int i=0; i < platforms.length && !platformRemoved; i++) {
					if (platforms[i] != null && platforms[i].equals(platform)) {
						platforms[i] = null;
						platformRemoved = true;
					}
				}
				if (platformRemoved) {
					// update the definition
					def.setPlatforms(platforms);
				}
			}
		}

		// Removal runs after the scan because removeDefinition changes definitions, and changing
		// it during the for-each above would throw ConcurrentModificationException.
		for (Definition def : removedDefs) {
			if (def != null) {
				removeDefinition(def);
			}
		}
		return removedDefs;
	}

	/**
	 * Removes monitored definitions with the event source's component type and, for a custom
	 * adapter, the same log file path; all others are kept. Iteration is over the copy from
	 * getMonitoredDefinitions, so removing inside the loop is allowed.
	 */
	public ArrayList<Definition> removeDefinitionsForEventSource(EventSource eventSource) {
		if (eventSource == null || definitions == null || definitions.isEmpty() || eventSource.getComponentType() == null) {
			return new ArrayList<Definition>(0);
		}

		ArrayList<Definition> monitoredDefinitions = getMonitoredDefinitions();
		ArrayList<Definition> removedDefs = new ArrayList<Definition>(monitoredDefinitions.size());
		String componentType = eventSource.getComponentType();
		String logfilePath = null;
		if (eventSource.isCustom()) {
			// isCustom is taken to mean the source is a CustomLogAdapter.
			logfilePath = ((CustomLogAdapter)eventSource).getLogfilePath();
		}

		for (Definition def : monitoredDefinitions) {
			if (componentType.equals(def.getComponentType())) {
				// componentType matches
				// if a logfilePath was set, need to make sure it matches too
				if (logfilePath == null || logfilePath.equals(def.getLogfilePath())) {
					removedDefs.add(def);
					removeDefinition(def);
				}
			} 
		}

		return removedDefs;
	}

	/**
	 * Uses the same matching as removeDefinitionsForEventSource without removing anything.
	 */
	public ArrayList<Definition> getMonitoredDefinitionsForEventSource(EventSource eventSource) {
		if (eventSource == null || definitions == null || definitions.isEmpty() || eventSource.getComponentType() == null) {
			return new ArrayList<Definition>(0);
		}

		ArrayList<Definition> monitoredDefinitions = getMonitoredDefinitions();
		ArrayList<Definition> defsUsingEventSource = new ArrayList<Definition>(monitoredDefinitions.size());
		String componentType = eventSource.getComponentType();
		String logfilePath = null;
		if (eventSource.isCustom()) {
			logfilePath = ((CustomLogAdapter)eventSource).getLogfilePath();
		}

		for (Definition def : monitoredDefinitions) {
			if (componentType.equals(def.getComponentType())) {
				// componentType matches
				// if a logfilePath was set, need to make sure it matches too
				if (logfilePath == null || logfilePath.equals(def.getLogfilePath())) {
					defsUsingEventSource.add(def);
				}
			} 
		}

		return defsUsingEventSource;

	} 	

	/**
	 * Matches every definition by component type, not only monitored ones.
	 */
	public ArrayList<Definition> removeDefinitionsForComponentType(String componentType) {
		if (componentType == null || definitions == null || definitions.isEmpty()) {
			return new ArrayList<Definition>(0);
		}

		ArrayList<Definition> removedDefs = new ArrayList<Definition>(definitions.size());
		// iterate over a copy since removeDefinition modifies the definitions list
		for (Definition def : new ArrayList<Definition>(definitions)) {
			if (componentType.equals(def.getComponentType())) {
				removedDefs.add(def);
				removeDefinition(def);
			} 
		}

		return removedDefs;
	}

	/**
	 * Strips a trailing ".symptom", so "app.symptom" becomes "app". Other names are kept whole,
	 * such as "app.xml".
	 */
	protected void setCatalogBaseName(String catalogBaseName) {
		if (catalogBaseName != null && catalogBaseName.endsWith(".symptom")) { //$NON-NLS-1$
			int endIndex = catalogBaseName.lastIndexOf(".symptom"); //$NON-NLS-1$
			catalogBaseName = catalogBaseName.substring(0, endIndex);
		}
		this.catalogBaseName = catalogBaseName;
		
	}

	public String getCatalogBaseName() {
		return catalogBaseName;
	}

	public String getCatalogBundleName() {
		return catalogBaseName+".properties"; //$NON-NLS-1$
	}

	/**
	 * Loaded once from <resources>/<base>.properties and cached, and the same object is what
	 * saveCatalogAs writes. A missing file gives an empty bundle. A failed read is logged, and
	 * whatever was read so far stays cached.
	 */
	protected Properties getCatalogBaseBundle() {
		if (catalogBundle == null) {
			catalogBundle = CatalogUtils.loadBundle(getResourcesFolderPath(), getCatalogBundleName());
		}
		return catalogBundle;
	}

	/**
	 * Base bundle keys come back unprefixed, while keys from other bundles are prefixed with the
	 * bundle name and "_"; key "title" in "Scripts" becomes "Scripts_title". Without other bundles
	 * the cached base bundle itself is returned, so changes to it reach the file on the next save.
	 * Otherwise the result is a new copy.
	 */
	public Properties getSymptomProperties() {
		ArrayList<String> bundleNames = getBundleNames(false);
		if (bundleNames.isEmpty()) {
			return getCatalogBaseBundle();
		}
		Properties p = new Properties();
		p.putAll(getCatalogBaseBundle()); // add entries from symptom catalog
		Properties props = null;
		for (String bundleName : bundleNames) {
			props = processBundle(bundleName);
			p.putAll(props);
		}
		return p;
	}

	/**
	 * Collects the distinct effect bundle names of actionable definitions, in first-seen order.
	 * The base bundle is added or removed according to includeBaseBundle.
	 * DefaultActionLibraryScripts is appended when its file exists.
	 */
	private ArrayList<String> getBundleNames(boolean includeBaseBundle) {
		ArrayList<String> bundleNames = new ArrayList<String>();
		ArrayList<Definition> definitions = getDefinitions();
		String bundleForEffect = null;
		for (Definition def : definitions) {
			if (def == null || def.isNotActionable()) {
				continue;
			}
			ArrayList<Effect> effects = def.getEffects();
			for (Effect effect : effects) {
				bundleForEffect = effect.getBundleName();
				if (bundleForEffect != null && !bundleNames.contains(bundleForEffect)) {
					bundleNames.add(bundleForEffect);
				}
			}
		}
		String baseBundleName = getCatalogBaseName(); 
		if (includeBaseBundle) {
			if (!bundleNames.contains(baseBundleName)) {
				bundleNames.add(baseBundleName);
			}
		} else {
			bundleNames.remove(baseBundleName);
		}
		// if we find a Default Action Library script bundle add it
		File defaultActionLibraryBundle = new File(getResourcesFolderPath(), "DefaultActionLibraryScripts.properties"); //$NON-NLS-1$
		if (defaultActionLibraryBundle.exists()) {
			bundleNames.add("DefaultActionLibraryScripts"); //$NON-NLS-1$
		}
		return bundleNames;
	}

	private Properties processBundle(String bundleName) {
		Properties props = CatalogUtils.loadBundle(getResourcesFolderPath(), bundleName+".properties"); //$NON-NLS-1$
		bundleName += "_"; // the bundle name is a prefix //$NON-NLS-1$
		Properties qualifiedProps = new Properties();
		for (Object key : props.keySet()) {
			qualifiedProps.setProperty(bundleName+key, props.getProperty((String)key));
		}
		return qualifiedProps;
	}

	/**
	 * Writes translations for the given locale into <bundle>_<locale>.properties, so base "app"
	 * with locale "fr" gives "app_fr.properties". Base bundle entries use unprefixed keys and
	 * other bundles use the "name_" prefix, matching getSymptomProperties.
	 */
	public void updateSymptomProperties(Properties props, String locale) {
		// do this one for the base bundle entries
		updateBundle(props, locale, getCatalogBaseName(), getCatalogBaseBundle(), "");  //$NON-NLS-1$

		ArrayList<String> bundleNames = getBundleNames(false);
		for (String bundleName : bundleNames) {
			updateBundle(props, locale, bundleName, CatalogUtils.loadBundle(getResourcesFolderPath(), bundleName+".properties"), bundleName + "_"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Only keys present in baseBundle are copied, and only when props holds a value under
	 * prefix+key; other entries already in the translated file are kept. Nothing is written when
	 * props or baseBundle is empty or locale is null.
	 */
	private void updateBundle(Properties props, String locale,
			String bundleBaseName, Properties baseBundle, String prefix) {
		if (props == null || props.isEmpty() 
				|| bundleBaseName == null
				|| baseBundle == null || baseBundle.isEmpty() 
				|| locale == null) {
			return; // nothing to do
		}

		// load the translated version of the bundle
		String translatedBundleName = bundleBaseName+"_"+locale+".properties";  //$NON-NLS-1$//$NON-NLS-2$
		Properties translatedBundle = CatalogUtils.loadBundle(getResourcesFolderPath(), 
				translatedBundleName);
		if (prefix == null) {
			prefix = ""; //$NON-NLS-1$
		}
		// we have a copy of translatedBundle, update it
		String prefixPlusKey = null;
		String translatedValue = null;
		for (Object key : baseBundle.keySet()) {
			prefixPlusKey = prefix+(String)key;
			translatedValue = props.getProperty(prefixPlusKey);
			if (translatedValue != null) {
				translatedBundle.setProperty((String)key, translatedValue);
			}
		}
		// now save updated translatedBundle
		try {
			// The translated file is rewritten whole, even when no key changed.
			File bundleFile = new File(getResourcesFolderPath()+File.separatorChar+translatedBundleName);
			bundleFile.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(bundleFile, false);
			try {
				translatedBundle.store(fos, null);
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			Activator.logException(e, null, null);
		}
	}
	
	/**
	 * Deletes the default library files when no definition needs them. Only the first effect of
	 * each actionable definition is looked at. Any step template there that is neither custom nor
	 * type 0 keeps the files.
	 */
	public void verifyDefaultScriptsStillNeeded() {
		if (definitions == null || definitions.isEmpty()) {
			removeDefaultScriptFiles();
			return;
		}
		// loop through definitions looking for a 
		// ScriptStepTemplate which is NOT a custom English Script
		for (Definition def : definitions) {
			if (def.isNotActionable()) {
				continue;
			}
			ActionDirective ad = def.getEffects().get(0).getActionDirective();
			if (ad == null) {
				continue;
			}
			ArrayList<StepTemplate> steps = ad.getStepTemplates();
			if (steps == null || steps.isEmpty()) {
				continue;
			}

			for (StepTemplate step : steps) {
				// skip custom script steps and type 0 steps
				if (step.isCustomScriptStep() || step.getType() == StepTemplate.MANUAL_STEP) {
					continue;
				}
				return; // we have a non-custom script step referencing a default script - so don't delete them
			}
		} // out of loop over all definitions - did not find a non-custom scripts steps
		// no Default Action library scripts are needed, remove from the catalog files from the dir
		removeDefaultScriptFiles();
	}

	/**
	 * Remove the Default Action Library properties and xml files.
	 */
	private void removeDefaultScriptFiles() {
		// The delete results are ignored, so a file that cannot be removed stays.
		File parentDir = new File(getResourcesFolderPath());
		File f = new File(parentDir, "DefaultActionLibraryScripts.properties"); //$NON-NLS-1$
		if (f.exists()) {
			// remove file
			f.delete();
		}

		parentDir = new File(getAntScriptsFolderPath());
		f = new File(parentDir, "DefaultActionLibraryScripts.xml"); //$NON-NLS-1$
		if (f.exists()) {
			// remove file
			f.delete();
		}
	}	

}
