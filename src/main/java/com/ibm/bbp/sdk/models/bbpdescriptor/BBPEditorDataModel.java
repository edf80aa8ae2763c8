package com.ibm.bbp.sdk.models.bbpdescriptor;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.bbp.sdk.models.IModifiableForExport;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.TranslationLanguagesModel;
import com.ibm.bbp.sdk.models.symptomBuilder.Catalog;
import com.ibm.bbp.sdk.models.symptomBuilder.Definition;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.ScriptStepTemplate;
import com.ibm.bbp.sdk.models.validator.RequiredFieldValidator;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.ModelRegistry;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.core.models.common.ElementModel;
import com.ibm.jsdt.eclipse.main.bbp.BBPFixPackConfiguration;

import java.util.ArrayList;
import java.util.Locale;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Element;

/**
 * The editor data model for the BBP XML file. Holds the children of the
 * editor data node; the validation for those elements is done directly here.
 */
public class BBPEditorDataModel extends AbstractModel implements IModifiableForExport {
	
	private static final String copyright = "(C) Copyright Example Vendor 2008, 2009."; //$NON-NLS-1$
	
	/** Constant for the default language */
	public static final String DEFAULT_LANGUAGE = "defaultLanguage"; //$NON-NLS-1$
	
	/** Constant for override license settings */
	public static final String LICENSE = "license"; //$NON-NLS-1$
	
	/** Constant for translation settings */
	public static final String TRANSLATION_LANGUAGES = "translationLanguages"; //$NON-NLS-1$
	
	/** Constant for object client selection */
	public static final String WANTS_CLIENTS = "wantsClients"; //$NON-NLS-1$
	
	/** Constant for external server applications. */
	public static final String WANTS_EXTERNAL_SERVER_APPLICATIONS = "wantsExternalServerApplications"; //$NON-NLS-1$
	
	/** Constant for minimum supported i5 release object */
	public static final String MINIMUM_SUPPORTED_I5_RELEASE = "minimumSupportedI5Release"; //$NON-NLS-1$
	
	/** Constant for support legacy catalogs object */
	public static final String LEGACY_CATALOG_SUPPORT = "supportLegacyCatalogs"; //$NON-NLS-1$
	
	/** Constant for servicability (troubleshooting support) object */
	public static final String TROUBLESHOOTING_SUPPORT_SELECTED = "troubleshootingSupportSelected"; //$NON-NLS-1$
	
	/** Constant for servicability (automated tests support) object */
	public static final String AUTOMATED_TESTS_SELECTED = "automatedTestsSelected"; //$NON-NLS-1$
	
	/** Constant for servicability (monitor files support) object */
	public static final String MONITOR_LOG_FILES_SELECTED = "monitorLogFilesSelected"; //$NON-NLS-1$
	
	/** Constant for unique project id object */
	public static final String UNIQUE_PROJECT_ID = "uniqueProjectId"; //$NON-NLS-1$
	
	/** Constant for the fix pack configuration validator */
	public static final String FIX_PACK_VALIDATOR = "fixPackValidator"; //$NON-NLS-1$
	
	/**
	 * Default constructor
	 */
	public BBPEditorDataModel() {
		// Define a new element model for the default language
		AbstractModel defaultLanguage = new ElementModel();
		// Default language is the only child here with a required-field validator. setupModel
		// fills it from the platform locale when blank, so a new descriptor starts with a value.
		defaultLanguage.setValidator(new RequiredFieldValidator(defaultLanguage));
		addChild(DEFAULT_LANGUAGE, defaultLanguage);
		
		// Define a new element model for the override license model
		final AbstractModel licenseModel = new ElementModel();
		// We validate anyway
		licenseModel.setOptional(true);
		// The same validator instance serves every check, so the message and severity are reset
		// first. Otherwise an old "path does not exist" error would survive after the value is
		// fixed.
		licenseModel.setValidator(new Validator() {
			@Override
			public boolean checkCustomValidation(String value) {
				setErrorMessage(null);
				setSeverity(0);
				
				boolean isValid = true;
				// A blank license value passes without touching the workspace. A non-blank name is
				// resolved under bbp/license/server/ in this project, so "lic.txt" is looked up as
				// bbp/license/server/lic.txt.
				if (!value.trim().equals("")) { //$NON-NLS-1$
					// Make sure the override license exists if it has been set
					final IFile file = BBPEditorDataModel.this.getProject().getFile("bbp/license/server/" + value); //$NON-NLS-1$
					isValid = file.exists();
					
					if (!isValid) {
						setSeverity(1);
						setErrorMessage(BBPModelsPlugin.getResourceString(
								"pathDoesNotExist", //$NON-NLS-1$
								new String[] { "bbp/license/server/" + value })); //$NON-NLS-1$
					}
					
					// Add a watched file so we know when it changes.
					ModelRegistry.removeWatchedFiles(licenseModel);
					// Earlier watches are dropped before the new one is added, so only the file
					// currently named is watched. The watch is registered whether or not the file
					// exists.
					ModelRegistry.addWatchedFile(file, licenseModel);
					
				}
				return isValid;
			}
		});
		addChild(LICENSE, licenseModel);
		
		TranslationLanguagesModel translationLanguagesModel = new TranslationLanguagesModel();
		translationLanguagesModel.setOptional(true);
		addChild(TRANSLATION_LANGUAGES, translationLanguagesModel);
		
		// Define a new element model to indicate if we are going to package client objects
		WantsClientsModel clientsModel = new WantsClientsModel();
		addChild(WANTS_CLIENTS, clientsModel);
		
		// Define a new element model to indicate if we are going to package external server applications
		clientsModel = new WantsClientsModel();
		addChild(WANTS_EXTERNAL_SERVER_APPLICATIONS, clientsModel);
		
		// Define a new element model for the minimum supported i5 release
		AbstractModel minSupportedI5ReleaseModel = new ElementModel();
		minSupportedI5ReleaseModel.setOptional(true);
		addChild(MINIMUM_SUPPORTED_I5_RELEASE, minSupportedI5ReleaseModel);
		
		// Define a new element model for the fix pack validator
		minSupportedI5ReleaseModel = new ElementModel();
		minSupportedI5ReleaseModel.setOptional(true);
		// This validator fails when a referencing BBP project lists this project's unique ID in
		// its fix pack ancestor map. The error names every such project. Severity stays at the 0
		// set above.
		minSupportedI5ReleaseModel.setValidator(new Validator() {
			@Override
			protected boolean checkCustomValidation(String value) {
				setErrorMessage(null);
				setSeverity(0);
				
				boolean isValid = true;
				
				// Only projects that reference this one are examined. Projects that are closed or
				// lack the BBP nature are skipped.
				IProject[] refProjects = BBPEditorDataModel.this.getProject().getReferencingProjects();
				String referencingProjectsString = ""; //$NON-NLS-1$
				boolean foundDependentProject = false;
				for (IProject project : refProjects) {
					try {
						if (project.isAccessible() && project.hasNature("com.ibm.bbp.sdk.core.BBPProjectNature")) { //$NON-NLS-1$
							// The cast assumes the populated model for bbp/BBP.xml is a BBPModel.
							BBPModel bbpModel = (BBPModel) ModelRegistry.getPopulatedModel(project.getFile("bbp/BBP.xml")); //$NON-NLS-1$
							BBPFixPackConfiguration fixPackConfig = bbpModel.getFixPackConfiguration();
							if (fixPackConfig != null) {
								// The ancestor map is keyed by this project's name. When there is
								// no entry the lookup gives null, which equals never matches.
								String uniqueId = (String) fixPackConfig.getAncestorUniqueIdMap().get(BBPEditorDataModel.this.getProject().getName());
								
								// If the child unique ID is the same as the parent, then it is a match
								if (BBPEditorDataModel.this.getChild(UNIQUE_PROJECT_ID).getValue().equals(uniqueId)) {
									// Builds a comma-separated list, e.g. "A, B" when two projects
									// match.
									if (foundDependentProject) {
										// Follow with a comma if we have already been here
										referencingProjectsString += ", "; //$NON-NLS-1$
									}
									
									referencingProjectsString += project.getName();
									foundDependentProject = true;
								}
							}
						}
					}
					catch (CoreException e) {
						// A CoreException from one project is logged and the loop continues, so
						// the remaining projects are still checked.
						BBPCorePlugin.getDefault().logException(e);
					}
				}
				
				if (foundDependentProject) {
					setErrorMessage(BBPModelsPlugin.getResourceString("dontEditThisProject", new String[] { referencingProjectsString, BBPEditorDataModel.this.getProject().getName() })); //$NON-NLS-1$
					isValid = false;
				}
				
				return isValid;
			}
		});
		addChild(FIX_PACK_VALIDATOR, minSupportedI5ReleaseModel);
		
		// Define a new element model for the unique project id
		minSupportedI5ReleaseModel = new ElementModel();
		addChild(UNIQUE_PROJECT_ID, minSupportedI5ReleaseModel);
		
		minSupportedI5ReleaseModel = new ElementModel();
		// Severity is preset to 1, so a false return is reported at that level. Any value other
		// than "true" passes. With "true", a missing default catalog fails. A catalog with no
		// manual checklist items only lowers the severity to -1.
		minSupportedI5ReleaseModel.setValidator(new Validator() {
			@Override
			protected boolean checkCustomValidation(String value) {
				boolean isValid = true;
				setSeverity(1);
				
				// Boolean.TRUE.toString() is "true". The comparison is exact and case-sensitive,
				// so "TRUE" counts as not selected.
				if (value.equals(Boolean.TRUE.toString())) {
					Catalog defaultCatalog = BBPEditorDataModel.this.getBbpModel().getProblemMonitoringModel().getCatalogsModel().getDefaultCatalog();
					if (defaultCatalog == null) {
						isValid = false;
					}
					else {
						ArrayList<Definition> manualChecklistItems = defaultCatalog.getAllManualChecklistItems();
						// Treat no manual checklist items as an info
						if (manualChecklistItems.size() == 0) {
							setSeverity(-1);
						}
					}
				}
				
				return isValid;
			}
		});
		addChild(TROUBLESHOOTING_SUPPORT_SELECTED, minSupportedI5ReleaseModel);
		
		minSupportedI5ReleaseModel = new ElementModel();
		// Same rules as the troubleshooting check, applied to automated diagnostic test steps. A
		// null list is treated like an empty one.
		minSupportedI5ReleaseModel.setValidator(new Validator() {
			@Override
			protected boolean checkCustomValidation(String value) {
				boolean isValid = true;
				setSeverity(1);
				
				if (value.equals(Boolean.TRUE.toString())) {
					Catalog defaultCatalog = BBPEditorDataModel.this.getBbpModel().getProblemMonitoringModel().getCatalogsModel().getDefaultCatalog();
					if (defaultCatalog == null) {
						isValid = false;
					}
					else {
						ArrayList<ScriptStepTemplate> automatedDiagnosticTestSteps = defaultCatalog.getAllAutomatedDiagnosticTestSteps();
						// If none are defined then an Info otherwise is valid
						if (automatedDiagnosticTestSteps == null || automatedDiagnosticTestSteps.size() == 0) {
							setSeverity(-1);
						}
					}
				}
				
				return isValid;
			}
		});
		addChild(AUTOMATED_TESTS_SELECTED, minSupportedI5ReleaseModel);
		
		minSupportedI5ReleaseModel = new ElementModel();
		// This check always returns true and only adjusts severity: -1 when the default catalog
		// has no monitored definitions. A missing catalog is not an error here, unlike the two
		// checks above.
		minSupportedI5ReleaseModel.setValidator(new Validator() {
			@Override
			protected boolean checkCustomValidation(String value) {
				boolean isValid = true;
				setSeverity(1);
				
				if (value.equals(Boolean.TRUE.toString())) {
					Catalog defaultCatalog = BBPEditorDataModel.this.getBbpModel().getProblemMonitoringModel().getCatalogsModel().getDefaultCatalog();
					if (defaultCatalog != null) {
						ArrayList<Definition> manualChecklistItems = defaultCatalog.getMonitoredDefinitions();
						// Treat no monitored definitions as an info
						if (manualChecklistItems.size() == 0) {
							setSeverity(-1);
						}
					}
				}
				
				return isValid;
			}
		});
		addChild(MONITOR_LOG_FILES_SELECTED, minSupportedI5ReleaseModel);
		
		minSupportedI5ReleaseModel = new ElementModel();
		addChild(LEGACY_CATALOG_SUPPORT, minSupportedI5ReleaseModel);
		// End servicability element model
	}
	
	@Override
	protected void setupModel() {
		// When active, each child is bound to its own element under this node. When inactive,
		// every child gets null nodes so none keeps an element from a previous document.
		if (isActive()) {
			
			Element defaultLanguageElement = DOMHelper.getElement((Element) getNode(), DEFAULT_LANGUAGE,
					true, true);
			getChild(DEFAULT_LANGUAGE).setNodes(getNode(), defaultLanguageElement);
			
			// If it is blank, set to the default language
			if (DOMHelper.getElementText(defaultLanguageElement).trim().equals("")) {
				String defaultLanguage = Locale.getDefault().getLanguage();
				DOMHelper.setElementText(defaultLanguageElement, defaultLanguage);
			}
			
			Element licenseElement = DOMHelper.getElement((Element) getNode(), LICENSE, true, true);
			getChild(LICENSE).setNodes(getNode(), licenseElement);
			
			Element translationsElement = DOMHelper.getElement((Element) getNode(), TRANSLATION_LANGUAGES,
					true, false);
			getChild(TRANSLATION_LANGUAGES).setNodes(getNode(), translationsElement);
			
			Element clientsElement = DOMHelper.getElement((Element) getNode(), WANTS_CLIENTS, true, true);
			getChild(WANTS_CLIENTS).setNodes(getNode(), clientsElement);
			
			Element externalElement = DOMHelper.getElement((Element) getNode(), WANTS_EXTERNAL_SERVER_APPLICATIONS, true, true);
			getChild(WANTS_EXTERNAL_SERVER_APPLICATIONS).setNodes(getNode(), externalElement);
			
			Element minSupportedI5ReleaseElement = DOMHelper.getElement(
					(Element) getNode(), MINIMUM_SUPPORTED_I5_RELEASE, false, false);
			getChild(MINIMUM_SUPPORTED_I5_RELEASE).setNodes(getNode(), minSupportedI5ReleaseElement);
			
			final AbstractModel fixPackValidatorModel = getChild(FIX_PACK_VALIDATOR);
			final Element validatorElement = DOMHelper.getElement(
					(Element) getNode(), FIX_PACK_VALIDATOR, true, false);
			// The fix pack validator model is bound so its validator can run, then detached so its
			// element is not kept under this node.
			fixPackValidatorModel.setNodes(getNode(), validatorElement);
			// Once done, detach it
			fixPackValidatorModel.detachNode();	
			final Element uniqueIdElement = DOMHelper.getElement(
					(Element) getNode(), UNIQUE_PROJECT_ID, true, true);
			getChild(UNIQUE_PROJECT_ID).setNodes(getNode(), uniqueIdElement);	
			
			// Servicability Elements
			Element legacyCatalogElement = DOMHelper.getElement(
					(Element) getNode(), LEGACY_CATALOG_SUPPORT, true, true);
			getChild(LEGACY_CATALOG_SUPPORT).setNodes(getNode(), legacyCatalogElement);
			
			Element troubleshootingLogElement = DOMHelper.getElement(
					(Element) getNode(), TROUBLESHOOTING_SUPPORT_SELECTED, true, true);
			getChild(TROUBLESHOOTING_SUPPORT_SELECTED).setNodes(getNode(), troubleshootingLogElement);
			
			Element automatedTestsElement = DOMHelper.getElement(
					(Element) getNode(), AUTOMATED_TESTS_SELECTED, true, true);
			getChild(AUTOMATED_TESTS_SELECTED).setNodes(getNode(), automatedTestsElement);
			
			// Set whether or not manual checklist items or automated tests are being used
			String value = DOMHelper.getElementText(troubleshootingLogElement);
			// Defaults are written only into blank elements, so an explicit "true" or "false" is
			// kept. Troubleshooting becomes "true" if the catalog has workstation or server manual
			// checklist items. Automated tests become "true" if it has any automated diagnostic
			// test steps.
			final Catalog defaultCatalog = getBbpModel().getProblemMonitoringModel().getCatalogsModel().getDefaultCatalog();
			if (defaultCatalog != null) {
				// Set blank values to defaults based on the values in the catalog
				if (value.trim().equals("")) {
					ArrayList<Definition> workstationItems = defaultCatalog.getWorkstationManualChecklistItems();
					ArrayList<Definition> serverItems = defaultCatalog.getServerManualChecklistItems();
					// && binds tighter than ||, so this reads as (workstation items non-empty) or
					// (server items non-empty).
					if (workstationItems != null && workstationItems.size() > 0 || serverItems != null && serverItems.size() > 0) {
						DOMHelper.setElementText(troubleshootingLogElement, Boolean.toString(true));
					}
					else {
						DOMHelper.setElementText(troubleshootingLogElement, Boolean.toString(false));
					}
				}
				
				value = DOMHelper.getElementText(automatedTestsElement);
				if (value.trim().equals("")) {
					ArrayList<ScriptStepTemplate> automatedTests = defaultCatalog.getAllAutomatedDiagnosticTestSteps();
					if (automatedTests != null && automatedTests.size() > 0) {
						DOMHelper.setElementText(automatedTestsElement, Boolean.toString(true));
					}
					else {
						DOMHelper.setElementText(automatedTestsElement, Boolean.toString(false));
					}
				}
			}
			else {
				// With no default catalog both flags are forced to "false" even if set. This
				// matches the validators above, which fail "true" when there is no default
				// catalog.
				DOMHelper.setElementText(troubleshootingLogElement, Boolean.toString(false));
				DOMHelper.setElementText(automatedTestsElement, Boolean.toString(false));
			}
			
			Element monitorLogFilesElement = DOMHelper.getElement(
					(Element) getNode(), MONITOR_LOG_FILES_SELECTED, true, true);
			getChild(MONITOR_LOG_FILES_SELECTED).setNodes(getNode(), monitorLogFilesElement);	
			
			// Monitor log files defaults to "true" when the custom logs model has at least one
			// "list" child. This happens whether or not a default catalog exists.
			value = DOMHelper.getElementText(monitorLogFilesElement);
			if (value.trim().equals("")) {
				// Check to see if the custom log model has any logs defined.
				boolean customLogsSelected = getBbpModel().getProblemMonitoringModel()
					.getCustomLogsModel().getChildren("list").size() > 0;
				DOMHelper.setElementText(monitorLogFilesElement, Boolean.toString(customLogsSelected));
			}
		}
		else {
			getChild(DEFAULT_LANGUAGE).setNodes(null, null);
			getChild(LICENSE).setNodes(null, null);
			getChild(TRANSLATION_LANGUAGES).setNodes(null, null);
			getChild(WANTS_CLIENTS).setNodes(null, null);
			getChild(WANTS_EXTERNAL_SERVER_APPLICATIONS).setNodes(null, null);
			getChild(MINIMUM_SUPPORTED_I5_RELEASE).setNodes(null, null);
			getChild(FIX_PACK_VALIDATOR).setNodes(null, null);
			getChild(UNIQUE_PROJECT_ID).setNodes(null, null);
			getChild(TROUBLESHOOTING_SUPPORT_SELECTED).setNodes(null, null);
			getChild(AUTOMATED_TESTS_SELECTED).setNodes(null, null);
			getChild(MONITOR_LOG_FILES_SELECTED).setNodes(null, null);
			getChild(LEGACY_CATALOG_SUPPORT).setNodes(null, null);
		}
	}
	
	/**
	 * Convenience method to get the BBPModel
	 * @return the bbp model
	 */
	public BBPModel getBbpModel() {
		// The cast assumes the parent model is a BBPModel. The validators reach the project and
		// problem monitoring data through it.
		return (BBPModel) getParentModel();
	}
	
	/**
	 * Returns the minimum supported release model.
	 * @return the model
	 */
	public AbstractModel getMinSupportedReleaseModel() {
		return getChild(MINIMUM_SUPPORTED_I5_RELEASE);
	}
	
	/**
	 * Returns the project that these models are part of.
	 * @return the project
	 */
	public IProject getProject() {
		return ((BBPModel) getParentModel()).getProject();
	}

	/**
	 * Modifies the model of changes that should only happen
	 * during an export.
	 * Warning - This may result in changes to underlying XML. 
	 * 	Therefore, restoreToOriginalState() must be called before
	 * 	this model is populated or serialized.
	 */
	public void modifyForExport() {
		// Removes this node from its parent so the editor data is left out of the export.
		// restoreToOriginalState reattaches it to the same parent, so the two calls must be
		// paired.
		DOMHelper.detachNode(getParent(), getNode());
	}
	
	/**
	 * Undoes changes that were made by a previous call of modifyForExport()
	 */
	public void restoreToOriginalState() {
		DOMHelper.attachNode(getParent(), getNode());
	}
}
