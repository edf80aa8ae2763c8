package com.ibm.bbp.sdk.models.symptomBuilder;

import com.ibm.bbp.sdk.models.symptomBuilder.Definition.Platform;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.ActionLibraryMetaData;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.ActionReference;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.LinkTemplate;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.LocalizedText;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.Parameter;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.Result;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.ScriptStepTemplate;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.StepTemplate;
import com.ibm.saf.ipd.symptom.ScriptMetaData;
import com.ibm.saf.ipd.symptom.ScriptMetaData.ERecommendationBlock;
import com.ibm.saf.ipd.symptom.ScriptStep;
import com.ibm.saf.ipd.symptom.Step;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import org.eclipse.tptp.platform.models.symptom.action.Action;
import org.eclipse.tptp.platform.models.symptom.action.ActionFactory;
import org.eclipse.tptp.platform.models.symptom.action.ActionPackage;

/**
 * This class wraps the action element stored in the Any elements of a symptomEffect.
 * 
 * It has a format like:
 * 
 * <pre>
 * 
 * &lt;symptomEffect&gt;
 * ...
 * &lt;action language=&quot;xml&quot;&gt;&lt;![CDATA[MyDir/MyScript.xml]] /&gt;
 * &lt;/symptomEffect&gt;
 * 
 * </pre>
 * 
 * With the BBP model, we:
 * 
 * 1) Keep a reference to the symptomEffect model 2) Keep a meta data model implemented with the
 * ScriptMetaData class, which has the link and step details. 3) Use the Catalog class (obtained
 * from the effect's definition) to persist and load the meta data from and to .xml files. 4) Use
 * the step templates as the UI API, so that step semantics are handled in a single location.
 */
public class ActionDirective {

	private static final String copyright = "(C) Copyright IBM Corporation 2009."; //$NON-NLS-1$

	private static final String CLAS = ActionDirective.class.getCanonicalName();

	/**
	 * The default language value for Action.
	 */
	public static final String XML_LANG = "xml"; //$NON-NLS-1$

	/**
	 * Get the file name of the schema.
	 */
	public static final String ACTION_SCRIPT_SCHEMA = "/schema/iru_actionScript.xsd"; //$NON-NLS-1$

	/**
	 * Suffix for the per-result property "<uuid>.key".
	 */
	private static final String KEY_SUFFIX = ".key"; //$NON-NLS-1$

	private static final String SUCCESS_RESULTS_PROPERTY = "successResult"; //$NON-NLS-1$

	private static final String FIX_ACTION_DIRECTIVE_PROPERTY = "fixActionDirective"; //$NON-NLS-1$

	/**
	 * Separates success result uuids in the successResult property.
	 */
	private static final String DELIMITER = ","; //$NON-NLS-1$

	private static final String DEFAULT_MANUAL_STEP_TEMPLATE_NAME = "DefaultActionLibrary.xml#genericManualStep"; //$NON-NLS-1$

	private static final String STEP_KEY = "stepText"; //$NON-NLS-1$

	private static final String LINK_NAME_KEY = "linkName"; //$NON-NLS-1$

	private static final String LINK_DESCRIPTION_KEY = "linkDescription"; //$NON-NLS-1$

	private static final String NAME_KEY = "name"; //$NON-NLS-1$

	private static final String DESCRIPTION_KEY = "description"; //$NON-NLS-1$

	private Effect effect = null;

	private Action action = null;

	private ScriptMetaData metaData = null;

	private ArrayList<StepTemplate> stepTemplates = new ArrayList<StepTemplate>();

	private LinkTemplate linkTemplate = null;

	private LocalizedText name = null;

	private LocalizedText description = null;

	private Result failureResult = null;

	private boolean customMetaData = false;

	private Properties resourceBundle = null;

	/**
	 * Constructor.
	 * 
	 * @param effect
	 * @param action
	 */
	public ActionDirective(Effect effect, Action action) {
		// Loading needs the effect's definition and catalog. If either is missing, the meta data
		// stays null until a later getMetaData call finds them.
		this.effect = effect;
		this.action = action;

		// Load the meta data or templates.
		getMetaData();
	}

	/**
	 * Constructor for non-loading.
	 * 
	 * @param effect
	 * @param actionDirectiveText
	 * @param actionDirectiveLanguage
	 */
	public ActionDirective(Effect effect, String actionDirectiveText, String actionDirectiveLanguage) {
		this.effect = effect;
		// Without an effect the directive has no action, so getActionDirective returns null.
		if (effect == null) {
			return;
		}

		// The new action is added to the effect's Any content, so it belongs to the symptom effect
		// from here on.
		this.action = ActionFactory.eINSTANCE.createAction();
		action.setDirective(actionDirectiveText);
		// A null language defaults to "xml".
		if (actionDirectiveLanguage == null) {
			actionDirectiveLanguage = XML_LANG;
		}
		this.action.setLanguage(actionDirectiveLanguage);

		this.effect.getSymptomEffect().getAny().add(
				ActionPackage.Literals.DOCUMENT_ROOT__ACTION, this.action);

	}

	/**
	 * Returns the action.directive text.
	 * 
	 * @return The action.directive text.
	 */
	public String getActionDirective() {
		if (action == null) {
			return null;
		}
		return action.getDirective();
	}

	/**
	 * Constructs and sets the meta data model based on the particular stepTemplates in the passed in
	 * array. This is intended to be a convenience for generating meta data from a wizard page.
	 * 
	 * @param newStepTemplates
	 * @return
	 */
	public ScriptMetaData setMetaDataFromTemplates(ArrayList<StepTemplate> newStepTemplates) {
		ArrayList<String> keysToCheck = null;
		Properties bundle = getResourceBundle();
		Catalog catalog = getCatalog();
		// Keys are only cleaned up when this directive writes into the catalog base bundle, which
		// matches deleteKey, since deleteKey removes nothing from any other bundle.
		if (null != bundle // if bundle exists
				&& null != catalog // and, there is a catalog to check whether Catalog bundle
				&& bundle.equals(catalog.getCatalogBaseBundle())) // is the bundle already being
		// used, then remove
		// linkName/Description
		// keys...
		{
			// ...so as to make room for new ones.
			if (null != metaData) {
				deleteKey(bundle, metaData.getLinkDescriptionMsgID(), catalog);
				deleteKey(bundle, metaData.getLinkMsgID(), catalog);
			}
			linkTemplate = null;

			// Remember the keys of the current steps, so that the ones which are not
			// re-used by the new templates can be deleted at the end.
			keysToCheck = new ArrayList<String>(stepTemplates.size());
			for (StepTemplate template : stepTemplates) {
				Step step = template.getStep();
				if (step != null) {
					String key = step.getMsgID();
					if (key != null && !keysToCheck.contains(key)) {
						keysToCheck.add(key);
					}
				} else {
					continue;
				}
			}
		}

		// Keep the current message bundle name between rebuilds of the meta data, so that the new
		// keys
		// will be created in the existing file.
		String currentMsgBundle = null;
		if (null != metaData) {
			currentMsgBundle = metaData.getMsgBundleName();
		}
		// A null bundle name falls back to the catalog base name, which is itself null when there
		// is no catalog.
		if (null == currentMsgBundle) {
			createNewMetaData(getDefaultMsgBundle());
		} else {
			createNewMetaData(currentMsgBundle);
		}

		// Add an empty recommendation block...
		ERecommendationBlock recommendationBlock = metaData.addEmptyRecommendationBlock();
		// ...and populate it with the name and description.
		setNameAndDescr(recommendationBlock);

		// Next, clear templates B/C we'll be resetting them as new steps are added
		// via stepTemplates.add(..)
		stepTemplates.clear();
		if (null != newStepTemplates && !newStepTemplates.isEmpty()) {
			for (StepTemplate stepTemplate : newStepTemplates) {
				// -1 means append it last.
				addStepToMetaData(stepTemplate, recommendationBlock, -1);
				// A new template that reuses an old step keeps that step's key, so the key is
				// struck from the deletion list. Keys left after the loop belong to steps that are
				// no longer present.
				if (!(null == keysToCheck || keysToCheck.isEmpty())) {
					Step step = stepTemplate.getStep();
					if (step == null) {
						continue;
					}
					String key = step.getMsgID();
					if (key != null) {
						keysToCheck.remove(key);
					}
				} else {
					continue;
				}
			}
		}

		// There may be leftover keys which are not being re-used; so, we clean up
		// the
		// bundle of these.
		if (null != keysToCheck) {
			// Example: old step keys k1, k2 and k3, with new templates reusing the steps of k1 and
			// k3, leave only k2 to delete. The bundle used here is the one captured before
			// createNewMetaData cleared the cached bundle.
			for (String key : keysToCheck) {
				deleteKey(bundle, key, catalog);
			}
		}

		return metaData;
	}

	/**
	 * This method returns the name of the baseName of the bundle to use for keys.
	 * 
	 * @return
	 */
	private String getDefaultMsgBundle() {
		// Null when there is no catalog.
		Catalog catalog = getCatalog();
		String defaultMsgBundle = null;
		if (catalog != null) {
			defaultMsgBundle = catalog.getCatalogBaseName();
		}
		return defaultMsgBundle;
	}

	/**
	 * This is a convenience internal method which copies the name and description into the
	 * recommendation block.
	 * 
	 * @param recommendationBlock
	 */
	private void setNameAndDescr(ERecommendationBlock recommendationBlock) {
		if (recommendationBlock == null) {
			return;
		}
		// Default texts are escaped before going into the block; keys are copied as they are.
		if (name != null) {
			recommendationBlock.setDefaultNameMsg(CatalogUtils.substituteXmlChars(name
					.getDefaultMessage()));
			recommendationBlock.setNameMsgID(name.getMessageKey());
		}
		if (description != null) {
			recommendationBlock.setDefaultDescriptionMsg(CatalogUtils
					.substituteXmlChars(description.getDefaultMessage()));
			recommendationBlock.setDescriptionMsgID(description.getMessageKey());
		}
	}

	/**
	 * This method constructs a meta data model with a specific link action. It's normally called
	 * from the UI when the link data is changed in a dialog by the users.
	 * 
	 * @param linkTemplate
	 * @return
	 */
	public ScriptMetaData setMetaDataFromLinkTemplate(LinkTemplate linkTemplate) {
		// First handle the special case where there was not originally a link, or
		// there was a link and a different link is passed in...
		if (linkTemplate == null //
				|| !equals(linkTemplate.getActionDirective()))
		// ...and...
		{
			// Special case where we have a new link which has been passed in...
			Properties bundle = getResourceBundle();
			// Reached when there is no link, or when the template is not yet bound to this
			// directive (equals is this object's own). Either way this is a different or brand new
			// link.
			Catalog catalog = getCatalog();
			if (null != bundle && null != catalog) {
				// Steps and a link never coexist, so only one of the two sets of keys has to be
				// dropped. Keys are removed only from the catalog base bundle.
				if (null != this.linkTemplate) {
					// We had an old link which we now lose, so we delete it's keys...
					deleteKey(bundle, metaData.getLinkDescriptionMsgID(), catalog);
					deleteKey(bundle, metaData.getLinkMsgID(), catalog);
				} else if (!stepTemplates.isEmpty()) {
					// We had steps, now we lose them, so we delete them...
					for (StepTemplate template : stepTemplates) {
						Step step = template.getStep();
						if (step != null) {
							deleteKey(bundle, step.getMsgID(), catalog);
						} else {
							continue;
						}
					}
				}
			}

			// Get the name of the meta data bundle.
			String currentMsgBundle = null;
			if (null != metaData) {
				currentMsgBundle = metaData.getMsgBundleName();
			}
			if (null == currentMsgBundle) {
				createNewMetaData(getDefaultMsgBundle());
			} else {
				createNewMetaData(currentMsgBundle);
			}

			// Wipe out the steps (B/C we keep steps or link mutually exclusively)
			// and reset with linkTemplate
			stepTemplates.clear();
			// With a null template, the fresh meta data carries neither a link nor steps.
			setLinkTemplate(linkTemplate);
			if (linkTemplate == null) {
				return metaData;
			}
			// Binding the template to this directive makes the next call with it take the update
			// branch.
			linkTemplate.setActionDirective(this);
		} else
		// There is a link, and it's the same "old" link, so only update its changed items.
		{
			// Same template: only a changed name or description text gets a new key.
			setLinkItems(linkTemplate, false);
			return metaData;
		}

		setLinkItems(linkTemplate, true);

		return metaData;
	}

	/**
	 * A convenience method. Extenders shouldn't need to call this.
	 * 
	 * @param linkTemplate
	 * @param newLink
	 */
	private void setLinkItems(LinkTemplate linkTemplate, boolean newLink) {
		// Dynamic link URIs are stored XML-escaped; getLinkTemplateFromMetaData resolves them
		// again when reading back.
		metaData.setDynamicLink(linkTemplate.isDynamicLink());
		// Make sure to substitute if dynamic link.
		String uri = linkTemplate.getUri();
		if (linkTemplate.isDynamicLink() && uri != null) {
			uri = CatalogUtils.substituteXmlChars(uri);
		}
		metaData.setLinkUri(uri);
		LocalizedText name = linkTemplate.getName();
		LocalizedText description = linkTemplate.getDescription();

		Properties metaDataBundle = getResourceBundle();

		if (name != null) {
			String defaultMessage = CatalogUtils.substituteXmlChars(name.getDefaultMessage());
			// A new link always gets fresh keys, with no old text or key to update.
			if (newLink) {
				metaData.setDefaultLinkMsg(defaultMessage);
				metaData
						.setLinkMsgID(CatalogUtils.createUpdateDeleteActionKey(metaDataBundle, null,
								defaultMessage, null, LINK_NAME_KEY));
			} else {
				String currentDefaultMessage = metaData.getLinkName(null, null);
				// A missing stored text counts as "", so any non-empty new text is a change. Equal
				// texts leave the key alone.
				currentDefaultMessage = currentDefaultMessage == null ? "" : currentDefaultMessage; //$NON-NLS-1$
				if (!currentDefaultMessage.equals(defaultMessage)) {
					metaData.setDefaultLinkMsg(defaultMessage);
					metaData.setLinkMsgID(CatalogUtils.createUpdateDeleteActionKey(metaDataBundle,
							currentDefaultMessage, defaultMessage, metaData.getLinkMsgID(),
							LINK_NAME_KEY));
				}
			}
		}
		if (description != null) {
			String defaultMessage = CatalogUtils.substituteXmlChars(description
					.getDefaultMessage());
			if (newLink) {
				metaData.setDefaultLinkDescriptionMsg(defaultMessage);
				metaData.setLinkDescriptionMsgID(CatalogUtils.createUpdateDeleteActionKey(
						metaDataBundle, null, defaultMessage, null, LINK_DESCRIPTION_KEY));
			} else {
				String currentDefaultMessage = metaData.getLinkDescription(null, null);
				currentDefaultMessage = currentDefaultMessage == null ? "" : currentDefaultMessage; //$NON-NLS-1$
				if (!currentDefaultMessage.equals(defaultMessage)) {
					metaData.setDefaultLinkDescriptionMsg(defaultMessage);
					metaData.setLinkDescriptionMsgID(CatalogUtils.createUpdateDeleteActionKey(
							metaDataBundle, currentDefaultMessage, defaultMessage, metaData
									.getLinkDescriptionMsgID(), LINK_DESCRIPTION_KEY));
				}
			}
		}
	}

	/**
	 * Returns a linkTemplate from the metaData by pulling the values out of the meta data and
	 * resetting them in the passed in template. This is a convenience method for when the model has
	 * to be reset with the linktemplate specific to this directive.
	 * 
	 * @param defaultLibrary
	 * @return
	 */
	private LinkTemplate getLinkTemplateFromMetaData(ActionLibraryMetaData defaultLibrary) {
		if (defaultLibrary == null || defaultLibrary.getLinkTemplates() == null
				|| defaultLibrary.getLinkTemplates().isEmpty()) {
			return null;
		}

		LinkTemplate linkTemplate = defaultLibrary.getLinkTemplates().get(0);
		if (linkTemplate == null) {
			return null;
		}

		// The first link template of the library is filled with this meta data's values and bound
		// to this directive.
		linkTemplate.setDynamicLink(metaData.isDynamicLink());
		String uri = metaData.getLinkUri();
		// resolveXmlChars() used for dynamic links only
		if (linkTemplate.isDynamicLink() && uri != null) {
			uri = CatalogUtils.resolveXmlChars(uri);
		}
		linkTemplate.setUri(uri);

		LocalizedText description = new LocalizedText(null, null);
		linkTemplate.setDescription(description);
		description.setDefaultMessage(metaData.getLinkDescription(Locale.getDefault(), null));
		description.setMessageKey(metaData.getLinkDescriptionMsgID());

		LocalizedText name = new LocalizedText(null, null);
		linkTemplate.setName(name);
		String defaultMessage = metaData.getLinkName(Locale.getDefault(), null);
		// A link without a stored name shows the "fixThisProblem" resource text.
		if (defaultMessage == null) {
			defaultMessage = Activator.getResourceString("fixThisProblem", Locale.getDefault()); //$NON-NLS-1$
		}
		name.setDefaultMessage(defaultMessage);
		name.setMessageKey(metaData.getLinkMsgID());

		linkTemplate.setActionDirective(this);
		return linkTemplate;
	}

	/**
	 * This method creates a new meta data representation.
	 * 
	 * @param messageBundle
	 */
	private void createNewMetaData(String messageBundle) {
		// Clears the link template and the cached bundle, so the next getResourceBundle resolves
		// against the new bundle name.
		linkTemplate = null;
		metaData = new ScriptMetaData();
		// For meta data built here, the file name is the action directive text.
		metaData.setName(getActionDirective());

		metaData.setMsgBundleName(messageBundle);
		resourceBundle = null;
	}

	/**
	 * A convenience method for adding a step to the meta data. Use this method when you're not
	 * keeping a reference to any model.
	 * 
	 * @param stepTemplate
	 * @param recommendationBlockIndex
	 * @param stepIndex
	 *            , if less than zero, the index will be appended to the end of the list.
	 */
	public void addStepToMetaData(StepTemplate stepTemplate, int recommendationBlockIndex,
			int stepIndex) {
		if (stepTemplate == null) {
			return;
		}
		ERecommendationBlock recommendationBlock = null;

		// Without meta data, a new one with the default bundle and one empty block is created.
		if (metaData == null) {
			createNewMetaData(getDefaultMsgBundle());
			recommendationBlock = metaData.addEmptyRecommendationBlock();
		} else {
			// this will just pick the first one
			// if there are multiple recommendation blocks, then we need to have a UI to follow
			recommendationBlock = getFirstRecommendationBlock(true);
			// Only indexes above 0 select another block. 0, negative or out-of-range indexes use
			// the first block.
			if (recommendationBlockIndex > 0) {
				ArrayList<ERecommendationBlock> recommendationBlocks = metaData
						.getRecommendationBlocks();
				if (recommendationBlockIndex < recommendationBlocks.size()) {
					recommendationBlock = recommendationBlocks.get(recommendationBlockIndex);
				}
			}
		}

		addStepToMetaData(stepTemplate, recommendationBlock, stepIndex);
	}

	/**
	 * A convenience method for adding a step to a specific recommendation. 
	 * 
	 * @param stepTemplate
	 *            , if null, this method does nothing
	 * @param recommendationBlock
	 * @param stepIndex
	 */
	public void addStepToMetaData(StepTemplate stepTemplate,
			ERecommendationBlock recommendationBlock, int stepIndex) {
		if (stepTemplate == null) {
			return;
		}

		if (recommendationBlock == null) {
			recommendationBlock = getFirstRecommendationBlock(true);
		}

		ArrayList<Step> steps = recommendationBlock.getSteps();
		// Default to appending to the end if the index is out of range.
		if (stepIndex < 0 || stepIndex > steps.size()) {
			stepIndex = steps.size();
		}

		stepTemplate.setActionDirective(this);

		// add step template
		stepTemplates.add(stepIndex, stepTemplate);

		Step step = stepTemplate.getStep();
		// means this is a brand new step.
		boolean newStep = true;
		if (step == null) {
			// 0 is a manual step, anything else a script step
			if (stepTemplate.getType() == StepTemplate.MANUAL_STEP) {
				step = new Step(Step.MANUAL_STEP, metaData);
			} else {
				step = new ScriptStep(metaData);
			}
			stepTemplate.setStep(step);
			step.setTemplate(stepTemplate.getTemplateIdentifier());
		} else {
			// A reused step keeps its message key, and addLocalizedMessageItems re-keys it only if
			// the text changed.
			newStep = false;
		}

		steps.add(stepIndex, step);

		setStepFields(stepTemplate, step, newStep);
	}

	/**
	 * A convenience method for setting various step fields for the model from a fields in the
	 * template.
	 * 
	 * @param stepTemplate
	 * @param step
	 * @param newStep
	 */
	private void setStepFields(StepTemplate stepTemplate, Step step, boolean newStep) {
		String helpUri = stepTemplate.getHelpURI();
		// Escape XML characters in the help URI.
		if (helpUri != null) {
			helpUri = CatalogUtils.substituteXmlChars(helpUri); 
		}
		step.setHelpURI(helpUri);
		step.setResourceText(stepTemplate.getResourceText());
		step.setTaskPageID(stepTemplate.getTaskPageID());

		addLocalizedMessageItems(step, stepTemplate.getLocalizedMessage(), newStep);
		addDefaultVerification(step, stepTemplate.getDefaultVerificationStep());

		// 1 is a script step
		if (step.getType() == Step.SCRIPT_STEP) {
			// A type-1 step has to come from a ScriptStepTemplate for this cast.
			addScriptStepItems((ScriptStep) step, (ScriptStepTemplate) stepTemplate);
		}
	}

	/**
	 * This is a convenience method to update the meta data from a template.
	 * @param template
	 */
	public void updateMetaDataFromTemplate(StepTemplate template) {
		if (template == null) {
			return;
		}
		Step step = template.getStep();
		// The template must already carry a step, as set by addStepToMetaData or
		// getTemplateForStep.
		setStepFields(template, step, false);
	}

	/**
	 * Convenience method to add all the items in the template which have to do with messages:
	 * message key and text.
	 * 
	 * @param step
	 * @param localizedMessage
	 * @param newStep
	 */
	private void addLocalizedMessageItems(Step step, LocalizedText localizedMessage, boolean newStep) {
		if (step == null || localizedMessage == null) {
			return;
		}

		Properties metaDataBundle = getResourceBundle();
		String messageText;
		// A new step's key is built from the raw default message, while the stored default is the
		// escaped text.
		if (newStep) {

			messageText = CatalogUtils.substituteXmlChars(localizedMessage.getDefaultMessage());
			step.setDefaultMsg(messageText);
			step.setMsgID(CatalogUtils.createUpdateDeleteActionKey(metaDataBundle, null,
					localizedMessage.getDefaultMessage(), localizedMessage.getMessageKey(),
					STEP_KEY));
		} else {
			// The current text is the bundle entry for the step's key, or the step's own message
			// when the key or the bundle is missing.
			String currentDefaultMsg = getMessageFromBundle(metaDataBundle, step.getMsgID(), step
					.getLocalizedMessage(null, null));
			currentDefaultMsg = currentDefaultMsg == null ? "" : currentDefaultMsg; //$NON-NLS-1$
			String newDefaultMessage = localizedMessage.getDefaultMessage();
			newDefaultMessage = newDefaultMessage == null ? "" : newDefaultMessage; //$NON-NLS-1$
			// Null on either side counts as "", so null versus empty is not a change. Only
			// differing text updates the key.
			if (!currentDefaultMsg.equals(newDefaultMessage)) {
				messageText = CatalogUtils.substituteXmlChars(newDefaultMessage);
				step.setDefaultMsg(messageText);
				step.setMsgID(CatalogUtils.createUpdateDeleteActionKey(metaDataBundle,
						currentDefaultMsg, newDefaultMessage, step.getMsgID(), STEP_KEY));
			}
		}

	}

	/**
	 * Gets the resource bundle for metaData and sets a local instance variable to it. If there is
	 * no separate bundle, it returns the catalog base bundle.
	 * 
	 * @return
	 */
	private Properties getResourceBundle() {

		if (null != resourceBundle) {
			return resourceBundle;
		}
		Catalog catalog = getCatalog();
		if (catalog == null) {
			return null;
		}

		// The base bundle is never stored in the field, so each such call asks the catalog again.
		// Only a separate bundle named after msgBundleName is loaded and kept, until
		// createNewMetaData resets it.
		if (null != metaData && null != metaData.getMsgBundleName()) {
			String bundleName = metaData.getMsgBundleName();
			if (bundleName.equals(getDefaultMsgBundle())) {
				return catalog.getCatalogBaseBundle();
			}
			// Example: the bundle name "MyActions" resolves to <resources
			// folder>/MyActions.properties.
			String pathName = catalog.getResourcesFolderPath() + File.separatorChar + bundleName
					+ ".properties"; //$NON-NLS-1$
			File bundleFile = new File(pathName);
			Properties bundle = new Properties();
			// A read failure is logged and the call falls back to the catalog base bundle.
			if (bundleFile.exists()) {
				FileInputStream inStream = null;
				try {
					inStream = new FileInputStream(bundleFile);
					bundle.load(inStream);

					resourceBundle = bundle;
					return resourceBundle;
				} catch (IOException ioe) {
					Activator.logException(ioe, null, null);
				} finally {
					if (inStream != null) {
						try {
							inStream.close();
						} catch (IOException e) {
							Activator.logException(e, null, null);
						}
					}
				}
			}
		}
		return catalog.getCatalogBaseBundle();
	}

	/**
	 * Placeholder for adding a default verification step; currently nothing is added, and
	 * diagnostic tests are skipped.
	 * 
	 */
	private void addDefaultVerification(Step step, ActionReference defaultVerificationStep) {
		if (step == null || defaultVerificationStep == null) {
			return;
		}
		if (isDiagnosticTest()) {
			return;
		}
	}

	/**
	 * This will populate the properties and find any step results, assigning success and failure
	 * results appropriately.
	 * 
	 * @param step
	 * @param stepTemplate
	 */
	private void addScriptStepItems(ScriptStep step, ScriptStepTemplate stepTemplate) {
		if (step == null || stepTemplate == null) {
			return;
		}
		step.setAntFilename(stepTemplate.getAntFilename());
		step.setAntTarget(stepTemplate.getAntTarget());

		ArrayList<Parameter> parameters = stepTemplate.getParameters();
		String messageBundle = stepTemplate.getScriptMessageBundle();
		if (messageBundle != null) {
			step.addProperty("messageBundle", messageBundle); //$NON-NLS-1$
		}
		if (parameters != null) {
			for (Parameter parm : parameters) {
				String value = parm.getValue();
				// A parameter is written when it is required or has non-blank text. A required
				// parameter with no value is written as an empty string, so its property is always
				// present.
				if (parm.isRequired() || !(value == null || value.trim().equals(""))) { //$NON-NLS-1$
					if (null == value) {
						value = ""; //$NON-NLS-1$
					}
					// Escaped here; the escaping is reversed with resolveXmlChars when
					// setScriptStepItems reads the value back.
					value = CatalogUtils.substituteXmlChars(value);
					step.addProperty(parm.getName(), value);
				}
			}
		}

		ArrayList<Result> results = stepTemplate.getResults();
		if (results != null) {
			StringBuilder sb = new StringBuilder();
			boolean firstAdded = false;
			for (Result result : results) {
				LocalizedText statusMessage = result.getStatusMessage();
				if (statusMessage != null) {
					String key = statusMessage.getMessageKey();
					if (null == key) {
						key = statusMessage.getDefaultMessage();
					}
					if (null != key) {
						// Each result's status message is stored as "<uuid>.key". It holds the
						// message key or, when there is none, the default text itself.
						step.addProperty(result.getUuid() + KEY_SUFFIX, key);
					}
				}
				// Success uuids are joined with DELIMITER. Results a (success), b (failure) and c
				// (success) give successResult = "a,c", which setScriptStepItems splits back.
				if (result.isIndicatesSuccess()) {
					if (firstAdded) {
						sb.append(DELIMITER);
					} else {
						firstAdded = true;
					}
					sb.append(result.getUuid());
				} else if (result.getActionDirective() != null) {
					step.addProperty(FIX_ACTION_DIRECTIVE_PROPERTY, result.getActionDirective());
				}
			}
			if (sb.length() > 0) {
				step.addProperty(SUCCESS_RESULTS_PROPERTY, sb.toString());
			}
		}
	}

	/**
	 * Convenience method for retrieving the first recommendation block.
	 * 
	 * @param createIfNotFound
	 * @return
	 */
	private ERecommendationBlock getFirstRecommendationBlock(boolean createIfNotFound) {
		// Without meta data, a new one with one empty block is created whatever createIfNotFound
		// says.
		if (metaData == null) {
			createNewMetaData(getDefaultMsgBundle());
			return metaData.addEmptyRecommendationBlock();
		}

		ArrayList<ERecommendationBlock> recommendationBlocks = metaData.getRecommendationBlocks();
		if (recommendationBlocks == null || recommendationBlocks.isEmpty()) {
			if (createIfNotFound) {
				return metaData.addEmptyRecommendationBlock();
			}
			return null;
		} else {
			return recommendationBlocks.get(0);
		}
	}

	/**
	 * This method finds the match to the step template and deletes it from the underlying meta data
	 * list.
	 * 
	 * @param stepTemplate
	 */
	public void removeStepFromMetaData(StepTemplate stepTemplate) {
		if (stepTemplate == null) {
			return;
		}
		Step step = stepTemplate.getStep();
		if (step != null) {
			// The key is removed only from the catalog base bundle.
			deleteKey(getResourceBundle(), step.getMsgID(), getCatalog());
		}
		// The step may sit in any recommendation block or in the verification steps.
		ArrayList<Step> list = findListContainingStep(step);
		if (list != null) {
			list.remove(step);
		}
		stepTemplates.remove(stepTemplate);
	}

	/**
	 * Moves the step either up or down in the underlying meta data model.
	 * 
	 * @param stepTemplate
	 * @param newIndex
	 */
	public void moveStepUpOrDown(StepTemplate stepTemplate, int newIndex) {
		if (stepTemplate == null) {
			return;
		}
		int currentIndex = stepTemplates.indexOf(stepTemplate);
		if (currentIndex == newIndex) {
			return;
		}
		stepTemplates.remove(currentIndex);
		// An out-of-range newIndex moves the template to the end.
		if (newIndex >= 0 && newIndex <= stepTemplates.size()) {
			stepTemplates.add(newIndex, stepTemplate);
		} else {
			stepTemplates.add(stepTemplate);
		}
		// note that the array list may have a different order than the list of templates.
		// we don't have to worry about that right now as ASSUMPTION is that there is a single list
		// of
		// steps
		// we may need to change this later.
		Step step = stepTemplate.getStep();
		ArrayList<Step> list = findListContainingStep(step);
		if (list != null) {
			currentIndex = list.indexOf(step);
			if (currentIndex == newIndex) {
				return;
			}

			list.remove(currentIndex);
			if (newIndex >= 0 && newIndex <= list.size()) {
				list.add(newIndex, step);
			} else {
				list.add(step);
			}
		}

	}

	/**
	 * Convenience method for finding the steps list which holds this step.
	 * @return
	 */
	private ArrayList<Step> findListContainingStep(Step step) {
		if (metaData == null || step == null) {
			return null;
		}
		ArrayList<ERecommendationBlock> recommendationBlocks = metaData.getRecommendationBlocks();
		if (recommendationBlocks != null) {
			ArrayList<Step> steps = null;
			// Blocks are searched in order, then the verification steps; the first list containing
			// the step wins.
			for (ERecommendationBlock recommendationBlock : recommendationBlocks) {
				steps = recommendationBlock.getSteps();
				if (steps != null && steps.contains(step)) {
					return steps;
				}
			}
		}
		ArrayList<Step> verificationSteps = metaData.getVerificationSteps();
		if (verificationSteps != null && verificationSteps.contains(step)) {
			return verificationSteps;
		}
		return null;
	}

	/**
	 * Set the meta data instance on this directive. 
	 * This allows clients to re-use meta data.
	 * 
	 * @param metaData
	 */
	public void setMetaData(ScriptMetaData metaData) {
		// Only the field changes; the templates, the link template and the cached bundle are kept
		// as they are.
		this.metaData = metaData;
	}

	/**
	 * Reads step details from the meta data referenced in the action.directive text. To get at
	 * the steps take a look at the getStepTemplates method.
	 * 
	 * @return
	 */
	public ScriptMetaData getMetaData() {
		// Loading is lazy and needs both the directive text and a catalog. Without either, null is
		// returned and the next call tries again.
		if (metaData == null) {
			String actionDirective = getActionDirective();
			Catalog catalog = getCatalog();
			if (actionDirective != null && catalog != null) {
				// Reset before createTemplates, which sets it to true for any step whose template
				// is not found in the action library.
				customMetaData = false;
				metaData = new ScriptMetaData();

				File actionFolder = new File(catalog.getActionFolderPath());
				File resourcesFolder = new File(catalog.getResourcesFolderPath());

				// The directive text is a path relative to the action folder, e.g.
				// "MyDir/MyScript.xml".
				File actionFile = new File(actionFolder, actionDirective);
				try {

					metaData.loadFromFile(actionFile, actionFolder, resourcesFolder);
					// Get the new templates.
					createTemplates();

					ERecommendationBlock rec = getFirstRecommendationBlock(false);
					if (rec != null) {
						getNameAndDescr(rec);
					}
				} catch (Exception e) {
					// On a load failure metaData stays set to the new, partly filled object, so
					// later calls do not retry the load.
					Activator.logException(e, null, null);
				}
			}
		}

		return metaData;
	}

	/**
	 * A convenience method to resolve name and description items from the recommendation block.
	 * 
	 * @param rec
	 */
	private void getNameAndDescr(ERecommendationBlock rec) {
		// Existing LocalizedText objects are updated in place, so references from getName or
		// getDescription see the loaded values.
		if (description == null) {
			description = new LocalizedText(null, null);
		}
		description.setDefaultMessage(rec.getDescription(Locale.getDefault(), null));
		description.setMessageKey(rec.getDescriptionMsgID());

		if (name == null) {
			name = new LocalizedText(null, null);
		}
		name.setDefaultMessage(rec.getName(Locale.getDefault(), null));
		name.setMessageKey(rec.getNameMsgID());

	}

	/**
	 * A convenience method to create templates from this directives meta data model.
	 */
	private void createTemplates() {
		stepTemplates.clear();
		linkTemplate = null;
		ActionLibraryMetaData meta = ActionLibraryMetaData.getDefaultLibrary();
		ArrayList<Step> steps = getSteps();
		// Meta data without a recommendation block is treated as a link. An empty step list still
		// counts as steps and leaves the link unset.
		if (steps == null) {
			// populate link
			if (metaData != null) {
				linkTemplate = getLinkTemplateFromMetaData(meta);
			}
			return;
		}
		for (Step step : steps) {
			StepTemplate stepTemplate = getTemplateForStep(meta, step);
			// Steps for which no template is found are left out of stepTemplates.
			if (stepTemplate != null) {
				stepTemplates.add(stepTemplate);
			}
		}
	}

	/**
	 * A convenience method to return all step templates within a particular directive.
	 * 
	 * Returns a copy so that this model cannot get mutated externally.
	 * 
	 * @return
	 */
	public ArrayList<StepTemplate> getStepTemplates() {
		// A new list is returned, but it holds the same template objects.
		ArrayList<StepTemplate> copy = new ArrayList<StepTemplate>(stepTemplates.size());
		copy.addAll(stepTemplates);
		return copy;
	}

	/**
	 * Returns the step list of the first recommendation block.
	 * 
	 * @return
	 */
	protected ArrayList<Step> getSteps() {
		if (metaData == null) {
			return null;
		}
		ArrayList<ERecommendationBlock> recommendationBlocks = metaData.getRecommendationBlocks();
		if (recommendationBlocks == null || recommendationBlocks.isEmpty()) {
			return null;
		}

		// Only the first block's steps are returned.
		return recommendationBlocks.get(0).getSteps();
	}

	/**
	 * Convenience method for getting the catalog
	 * @return
	 */
	private Catalog getCatalog() {

		if (null != effect && null != effect.getDefinition()) {
			return effect.getDefinition().getCatalog();
		}
		return null;
	}

	/**
	 * Saves the meta data back to persistent storage.
	 */
	public void saveMetaData() throws UnsupportedEncodingException, FileNotFoundException {

		Catalog catalog = getCatalog();
		if (null != metaData && null != effect && null != catalog) {

			Properties resourceBundle = getResourceBundle();

			// Update the bundle and the script steps with the messages from the list of templates.
			if (null != stepTemplates && !stepTemplates.isEmpty()) {

				for (StepTemplate template : stepTemplates) {
					if (null == template) {
						continue;
					}
					// 1 is a script step
					if (template.getType() == StepTemplate.SCRIPT_STEP) {
						ScriptStepTemplate scriptStepTemplate = (ScriptStepTemplate) template;
						Step step = scriptStepTemplate.getStep();
						if (step == null) {
							continue;
						}

						String description = null;
						// Get the primary locale's raw message text, not parsed for variables
						String message = scriptStepTemplate.getLocalizedMessage(Locale.ENGLISH,
								false);
						// If there are no variables contained in the message string, then just
						// take it as is
						if (null != message && message.indexOf('{') >= 0) {
							description = CatalogUtils.substituteXmlChars(scriptStepTemplate
									.getFormattedMessage(message));
						} else {
							description = message;
						}
						if (null != description) {
							// Create a properties bundle entry and enter into metaData
							String currentMessage = getMessageFromBundle(resourceBundle, step
									.getMsgID(), null);
							step.setDefaultMsg(description);
							step.setMsgID(CatalogUtils.createUpdateDeleteActionKey(resourceBundle,
								currentMessage, description, step.getMsgID(), STEP_KEY));
						}

					}
				}
			}

			// check link
			LinkTemplate linkTemplate = getLinkTemplate();

			// A link replaces steps, so any recommendation blocks are dropped before writing.
			if (linkTemplate != null) {
				// clear out recommendation
				ArrayList<ERecommendationBlock> recommendations = metaData
						.getRecommendationBlocks();
				if (recommendations != null && !recommendations.isEmpty()) {
					recommendations.clear();
				}
			}

			// create new file.
			String actionFolderPath = catalog.getActionFolderPath();
			File actionDir = new File(actionFolderPath);
			actionDir.mkdirs();
			// Any existing file of that name in the action folder is overwritten.
			File f = new File(actionDir, metaData.getName());
			
			
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(f),
					"UTF-8")); //$NON-NLS-1$
			
			// The XML declaration is written ahead of the serialized meta data and has to match
			// the writer's UTF-8 encoding.
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			writer.write(metaData.toXML(ScriptMetaData.PrologLocation.beforeScriptTag).toString());
			writer.flush();
			writer.close();
			// Write a separate bundle file only if it is not the catalog base bundle
			if (null != resourceBundle
					&& !resourceBundle.equals(catalog.getCatalogBaseBundle())) {
				// need to write resource bundle
				File bundleFile = new File(catalog.getResourcesFolderPath() + File.separatorChar
						+ metaData.getMsgBundleName() + ".properties"); //$NON-NLS-1$
				// The catalog base bundle is not written here. Only a separate bundle goes to
				// <resources>/<msgBundleName>.properties, replacing any earlier file.
				bundleFile.getParentFile().mkdirs();

				FileOutputStream fos = new FileOutputStream(bundleFile, false);
				try {
					resourceBundle.store(fos, null);
				} catch (IOException e) {
					Activator.logException(e, null, null);
				} finally {
					try {
						fos.close();
					} catch (IOException e) {
						Activator.logException(e, null, null);
					}
				}
			}
			
			// The shared properties file is copied only when the default library script file is
			// already present or a step needs it.
			if (copyActionLibraryScripts(catalog)) {
				copyActionLibraryProperties(catalog);
			}
		}
	}

	/**
	 * Convenience method for returning a message from the bundle.
	 * 
	 * @param messages
	 * @param key
	 * @return
	 */
	private String getMessageFromBundle(Properties messages, String key, String defaultMessage) {
		if (key == null || messages == null) {
			return defaultMessage;
		}
		return messages.getProperty(key, defaultMessage);
	}

	/**
	 * This will copy over the out of the box action library script file if it hasn't already been
	 * copied over
	 */
	private boolean copyActionLibraryScripts(Catalog catalog) {
		try {
			String antDirPath = catalog.getAntScriptsFolderPath();
			File antDir = new File(antDirPath);
			antDir.mkdir();
			
			File defaultScriptFile = new File(antDir,"DefaultActionLibraryScripts.xml"); //$NON-NLS-1$
			// Returns true when the default script file already exists or a step references it,
			// even if the bundled source is missing. Returns false when nothing needs it or on
			// error. mkdir creates only the last folder level.
			if(defaultScriptFile.exists()) { // if it's been copied over already, nothing to do
				return true;
			}
			// otherwise let's check if they have any steps they can pick these scripts from
			ArrayList<Step> steps = getSteps();
			if(steps != null && !steps.isEmpty()) {
				for (Step step : steps) {
					// 1 is a script step
					if(step.getType() == Step.SCRIPT_STEP) {
						ScriptStep scriptStep = (ScriptStep)step;
						String antFileName = scriptStep.getAntFilename();
						
						// found in script step, copy it over
						if(antFileName != null && antFileName.equals("DefaultActionLibraryScripts.xml")) { //$NON-NLS-1$
							File source = Activator.getEntryAsFile("/ActionLibrary/DefaultActionLibraryScripts.xml"); //$NON-NLS-1$
							if(source.exists()) {
								CatalogUtils.copyFile(source, defaultScriptFile);
							}
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			Activator.logException(e, null, null);
		}
		return false;
	}
	
	/**
	 * This will copy the properties file if it hasn't already been copied over
	 */
	private void copyActionLibraryProperties(Catalog catalog) {
		try {
			String resourcesDirPath = catalog.getResourcesFolderPath();
			File resourcesDir = new File(resourcesDirPath);
			resourcesDir.mkdir();
			
			File defaultPropertiesFile = new File(resourcesDir,"DefaultActionLibraryScripts.properties"); //$NON-NLS-1$
			// An existing copy is never overwritten.
			if(defaultPropertiesFile.exists()) { // if it's been copied over already, nothing to do
				return;
			}
			File source = Activator.getEntryAsFile("/ActionLibrary/DefaultActionLibraryScripts.properties"); //$NON-NLS-1$
			if(source.exists()) {
				CatalogUtils.copyFile(source, defaultPropertiesFile);
			}
			
		} catch (Exception e) {
			Activator.logException(e, null, null);
		}
	}

	/**
	 * 
	 * True if this directive is for a test.
	 * 
	 * @return
	 */
	public boolean isDiagnosticTest() {
		if (effect == null) {
			return false;
		}
		Definition definition = effect.getDefinition();
		if (definition != null) {
			return definition.isDiagnosticTest();
		}
		return false;
	}

	/**
	 * Returns a template which matches this step in the current action directive, looked up in
	 * the action library or recreated from the step.
	 * 
	 * Returns null if the step or the library is null.
	 * 
	 * @param actionLibrary
	 * @param step
	 * @return
	 */
	public StepTemplate getTemplateForStep(ActionLibraryMetaData actionLibrary, Step step) {
		if (step == null) {
			return null;
		}
		if (actionLibrary == null) {
			return null;
		}
		String template = step.getTemplate();
		// 0 is a manual step, anything else is treated as a script step (1)
		int type = StepTemplate.SCRIPT_STEP;
		if (step.getType() == Step.MANUAL_STEP) {
			type = StepTemplate.MANUAL_STEP;
		}
		StepTemplate stepTemplate = actionLibrary.getStepTemplate(template, type);

		if (stepTemplate == null) {
			// Marks the meta data as custom, which makes deleteActionXMLFile leave the action file
			// in place.
			customMetaData = true;

			if (type == StepTemplate.MANUAL_STEP) {
				// A manual step without a library template falls back to the generic manual
				// template.
				stepTemplate = actionLibrary.getStepTemplate(DEFAULT_MANUAL_STEP_TEMPLATE_NAME,
						type);
			} else {
				// Recreate a script template from the details of the step.
				ScriptStepTemplate scriptTemplate = new ScriptStepTemplate(null, null);

				ScriptStep scriptStep = (ScriptStep) step;
				scriptTemplate.setAntFilename(scriptStep.getAntFilename());
				scriptTemplate.setAntTarget(scriptStep.getAntTarget());
				// The ant target doubles as the uuid of a recreated script template.
				scriptTemplate.setUuid(scriptStep.getAntTarget());
				// The diagnostic flag is taken from the definition
				Definition definition = getDefinition();
				if (null != definition) {
					scriptTemplate.setDiagnostic(definition.isDiagnosticTest());
				}
				scriptTemplate.setCustomScriptStep(true);

				stepTemplate = scriptTemplate;
			}
		}

		if (null != stepTemplate) {
			stepTemplate.setHelpURI(step.getHelpURI());
			stepTemplate.setResourceText(step.getResourceText());
			stepTemplate.setTaskPageID(step.getTaskPageID());
			stepTemplate.setActionDirective(this);
			stepTemplate.setStep(step);

			// Treat automatic and manual differently
			if (type == StepTemplate.SCRIPT_STEP) {
				setScriptStepItems((ScriptStep) step, (ScriptStepTemplate) stepTemplate);
			} else {
				stepTemplate.setMessageKey(step.getMsgID());
				// Manual steps take their text from the bundle, falling back to the step's own
				// message when the key is not found.
				stepTemplate.setMessageText(getMessageFromBundle(getResourceBundle(), step
						.getMsgID(), step.getLocalizedMessage(null, null)));
				// ...and reset these to match metaData
				stepTemplate.getLocalizedMessage().setParentMetaData(null);
			}
		}
		return stepTemplate;
	}

	/**
	 * A convenience method for re-setting script elements from the script meta data.
	 * 
	 * 
	 * @param step
	 * @param stepTemplate
	 */
	private void setScriptStepItems(ScriptStep step, ScriptStepTemplate stepTemplate) {
		if (step == null || stepTemplate == null) {
			return;
		}
		Properties props = step.getProperties();
		if (props == null) {
			props = new Properties();
			step.setProperties(props);
		}

		// A custom script step takes its message from the details of the step.
		if (stepTemplate.isCustomScriptStep()) {
			stepTemplate.setMessageKey(step.getMsgID());
			stepTemplate.setMessageText(getMessageFromBundle(getResourceBundle(), step.getMsgID(),
					step.getLocalizedMessage(null, null)));
			// ...and reset these to match metaData
			stepTemplate.getLocalizedMessage().setParentMetaData(null);
		}

		// Now repeat setting the values for parameters and such.
		ArrayList<Parameter> parameters = stepTemplate.getParameters();
		if (null != parameters) {
			for (Parameter parm : parameters) {
				if (parm == null || parm.getName() == null) {
					continue;
				}
				String value = props.getProperty(parm.getName());
				if (value != null) {
					// Reverses the XML escaping applied on write. Parameters without a stored
					// property are reset to null.
					value = CatalogUtils.resolveXmlChars(value);
				}
				parm.setValue(value);
			}
		}

		ArrayList<Result> results = stepTemplate.getResults();
		// An absent property splits to a single empty string, so no result with a non-empty uuid
		// is marked successful.
		String[] successResults = props.getProperty(SUCCESS_RESULTS_PROPERTY, "") //$NON-NLS-1$
				.split(DELIMITER);
		if (results != null) {
			for (Result result : results) {
				result.setIndicatesSuccess(isSuccessResult(result.getUuid(), successResults));
				// Every non-success result receives the same stored fix directive, mirroring the
				// single property written by addScriptStepItems.
				if (!result.isIndicatesSuccess()) {
					result.setActionDirective(props.getProperty(FIX_ACTION_DIRECTIVE_PROPERTY));
				}
			}
		}

	}

	/** Returns true if this uuid is contained in this array of values */
	private boolean isSuccessResult(String uuid, String[] successResults) {
		if (null == uuid || null == successResults) {
			return false;
		}
		for (String value : successResults) {
			if (uuid.equals(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This method sets the action link template.
	 * 
	 * @param linkTemplate
	 */
	public void setLinkTemplate(LinkTemplate linkTemplate) {
		this.linkTemplate = linkTemplate;
	}

	/**
	 * This method gets the action link template, if there is one on this action directive.
	 * 
	 * @return
	 */
	public LinkTemplate getLinkTemplate() {
		return linkTemplate;
	}

	/**
	 * This method sets the model for description of this recommendation block content.
	 * 
	 * @param description
	 */
	public void setDescription(LocalizedText description) {
		this.description = description;
	}

	/**
	 * This method gets the model for description of this recommendation block content
	 * 
	 * @return
	 */
	public LocalizedText getDescription() {
		return description;
	}

	/**
	 * This method sets the model for name of this recommendation block content.
	 * 
	 * @param name
	 */
	public void setName(LocalizedText name) {
		this.name = name;
	}

	/**
	 * This method gets the model for name of this recommendation block content
	 * 
	 * @return
	 */
	public LocalizedText getName() {
		return name;
	}

	/**
	 * Gets the effect.
	 * @return
	 */
	public Effect getEffect() {
		return effect;
	}

	/**
	 * Convenience method for getting the name description for the recommendation block
	 * @param l
	 * @return
	 */
	public String getNameText(Locale l) {
		// Without a name, or when no text is found, the "fixThisProblem" resource text is shown.
		if (name == null) {
			return Activator.getResourceString("fixThisProblem", l); //$NON-NLS-1$
		}
		String sName = getMessageFromBundle(getResourceBundle(), name.getMessageKey(), name
				.getLocalizedMessageText(l));
		if (sName == null)
			return Activator.getResourceString("fixThisProblem", l); //$NON-NLS-1$
		return sName;
	}

	public void setNameText(String text) {
		if (name == null) {
			name = new LocalizedText(null, null);
		}

		// The key is computed from the old default text before that text is overwritten; the
		// stored default is escaped.
		name.setMessageKey(CatalogUtils.createUpdateDeleteActionKey(getResourceBundle(), name
				.getDefaultMessage(), text, name.getMessageKey(), NAME_KEY));
		name.setDefaultMessage(CatalogUtils.substituteXmlChars(text));
	}

	/**
	 * Convenience method for getting the description text for the recommendation block
	 * @param l
	 * @return
	 */
	public String getDescriptionText(Locale l) {
		if (description == null) {
			return ""; //$NON-NLS-1$
		}
		return description.getLocalizedMessageText(l);
	}

	public void setDescriptionText(String text) {
		if (description == null) {
			description = new LocalizedText(null, null);
		}
		// The key is computed from the old default text before that text is overwritten; the
		// stored default is escaped.
		description.setMessageKey(CatalogUtils.createUpdateDeleteActionKey(getResourceBundle(),
				description.getDefaultMessage(), text, description.getMessageKey(),
				DESCRIPTION_KEY));
		description.setDefaultMessage(CatalogUtils.substituteXmlChars(text));
	}

	public void replace(StepTemplate oldStep, StepTemplate newStep) {
		if (oldStep == null || newStep == null || stepTemplates == null) {
			return;
		}

		// Only the template list changes; the step in the meta data is left in place.
		int i = stepTemplates.indexOf(oldStep);
		if (i < 0) {
			return; // not here
		}
		stepTemplates.remove(i);
		stepTemplates.add(i, newStep);
	}

	/**
	 * Returns the investigate problem preview page, using the step of the last failure result
	 * for parameterization.
	 * 
	 * @param recommendedStepsPage
	 * @return
	 */
	@Deprecated
	public String getInvestigateProblemPreviewPage(URL recommendedStepsPage) {
		// Parameterizes with the step of the last result set through setFailureResult. Null leaves
		// the texts unformatted.
		ScriptStepTemplate failingStep = null;
		if (null != failureResult) {
			failingStep = failureResult.getScriptStepTemplate();
		}
		return getInvestigateProblemPreviewPage(recommendedStepsPage, failingStep);
	}

	/**
	 * Returns the HTML page used when displaying the Investigate Problem preview.
	 * 
	 * This method parameterizes text with the failing step, if one is given.
	 * 
	 * @param recommendedStepsPage
	 * @param failingStep
	 * @return
	 */
	public String getInvestigateProblemPreviewPage(URL recommendedStepsPage,
			ScriptStepTemplate failingStep) {
		Locale l = Locale.getDefault();

		Effect effect = getEffect();
		Definition def = null;
		if (effect != null) {
			def = effect.getDefinition();
		}

		String title = ""; //$NON-NLS-1$
		String description = ""; //$NON-NLS-1$
		String priorityClass = "warning"; //$NON-NLS-1$
		short priority = Definition.WARNING_MIN_PRIORITY;

		if (def != null) {
			title = def.getName();
			description = def.getDescription();
			if (null != failingStep) {
				title = failingStep.getFormattedMessage(title);
				description = failingStep.getFormattedMessage(description);
			}

			priority = def.getPriority();
		}

		// Priority below 30 is "info", 30 to 49 is "warning", and above 49 is "error". Without a
		// definition, the default of 30 gives "warning".
		if (priority < Definition.WARNING_MIN_PRIORITY) {
			priorityClass = "info"; //$NON-NLS-1$
		} else if (priority > Definition.WARNING_MAX_PRIORITY) {
			priorityClass = "error"; //$NON-NLS-1$
		}

		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.FULL, l);
		String dateTime = df.format(new Date());

		StringBuilder sb = new StringBuilder(
				"<!-- saved from url=(0013)about:internet -->\n<html>"); //$NON-NLS-1$

		Object[] args = { CatalogUtils.getDashboardPreviewStylePart() };
		sb.append(MessageFormat
				.format(
						"<head><meta content=\"text/html; charset=UTF-8\"" + " http-equiv=\"Content-Type\" />{0}" + "</head>", args)); //$NON-NLS-1$
		sb.append("<body>"); //$NON-NLS-1$

		sb.append("<div class=\"divAbsolute\">&nbsp;</div>\n"); //$NON-NLS-1$

		sb.append("<div id=\"divPageLayout\">"); //$NON-NLS-1$

		args[0] = title;
		sb.append(MessageFormat.format("<h3>{0}</h3>", Activator.format( //$NON-NLS-1$
				"investigateProblemHeading", l, args))); //$NON-NLS-1$

		sb.append("<p>"); //$NON-NLS-1$
		sb.append(MessageFormat.format("<h4>{0}</h4>", Activator //$NON-NLS-1$
				.getResourceString("theFactsHeading"))); //$NON-NLS-1$
		// The frequency text is given a count of 1 and the current time.
		Object[] tableArgs = { priorityClass, null, description,
				Activator.getResourceString("timeReportedLabel", l), //$NON-NLS-1$
				dateTime, Activator.getResourceString("problemFrequencyLabel", l), //$NON-NLS-1$
				Activator.getResourceString("problemFrequency", l, new Object[] { 1, dateTime }) }; //$NON-NLS-1$
		args = tableArgs;
		sb
				.append(MessageFormat
						.format(
								"<table class=\"{0}\" cellpadding='5'><tbody><tr><td class=\"{0}Image\"><td><table><tr><td>{2}</td></tr><tr><td><table><tbody><tr><td>{3}</td><td>{4}</td></tr><tr><td>{5}</td><td>{6}</td></tr><tr><td>&nbsp;</td><td>&nbsp;</td></tr></tbody></table></td></tr></table></td></tr></tbody></table>", //$NON-NLS-1$
								args)); //$NON-NLS-1$

		sb.append("<div class=\"transbox\">\n"); //$NON-NLS-1$
		String recommendationText = getDescriptionText(l);
		String linkText = getNameText(l);

		sb.append("<p>"); //$NON-NLS-1$
		sb.append(MessageFormat.format("<h4>{0}</h4>", Activator.getResourceString( //$NON-NLS-1$
				"nextStepsHeading"))); //$NON-NLS-1$

		args = new Object[2];

		if (linkTemplate != null) {
			sb.append("<p>"); //$NON-NLS-1$

			LocalizedText linkDescription = linkTemplate.getDescription();
			LocalizedText linkName = linkTemplate.getName();
			String linkDescriptionText = ""; //$NON-NLS-1$
			String linkNameText = ""; //$NON-NLS-1$
			if (null != linkDescription) {
				if (null != failingStep) {
					linkDescriptionText = failingStep.getFormattedMessage(linkDescription, l);
				} else {
					linkDescriptionText = linkDescription.getLocalizedMessageText(l);
				}
			}
			if (null != linkName) {
				if (null != failingStep) {
					linkNameText = failingStep.getFormattedMessage(linkName, l);
				} else {
					linkNameText = linkName.getLocalizedMessageText(l);
				}
			}

			sb.append(linkDescriptionText);
			sb.append("<p>"); //$NON-NLS-1$
			args[0] = linkTemplate.getUri();
			// A dynamic link URI is replaced by "#" in the preview.
			if (linkTemplate.isDynamicLink()) {
				args[0] = "#"; //$NON-NLS-1$
			}
			args[1] = linkNameText;
			// An empty link name falls back to the "fixThisProblem" text.
			if (null == args[1] || args[1].equals("")) { //$NON-NLS-1$
				args[1] = Activator.getResourceString("fixThisProblem", l); //$NON-NLS-1$
			}
			sb.append(MessageFormat.format("<a href=\"{0}\">{1}</a>", args)); //$NON-NLS-1$
			sb.append("</p>"); //$NON-NLS-1$
			sb.append("</p>"); //$NON-NLS-1$
		} else
		{
			sb.append("<p>"); //$NON-NLS-1$
			sb.append(Activator.getResourceString("recommendedStepsLabel", l)); //$NON-NLS-1$
			sb.append("  " + recommendationText); //$NON-NLS-1$
			sb.append("<p>"); //$NON-NLS-1$
			if (recommendedStepsPage == null) {
				args[0] = "#"; //$NON-NLS-1$
			} else {
				args[0] = recommendedStepsPage.toExternalForm();
			}
			args[1] = linkText;
			sb.append(MessageFormat.format("<a href=\"{0}\">{1}</a>", args)); //$NON-NLS-1$
			sb.append("</p>"); //$NON-NLS-1$
			sb.append("</p>"); //$NON-NLS-1$
		}
		// end next steps
		sb.append("</div>"); //$NON-NLS-1$

		sb.append("<p>&nbsp;</p>"); //$NON-NLS-1$
		sb.append("<p>"); //$NON-NLS-1$
		sb.append(Activator.getResourceString("cantMakeProgressText", l)); //$NON-NLS-1$

		args[0] = "#"; //$NON-NLS-1$
		args[1] = Activator.getResourceString("searchSmartMarketTitle"); //$NON-NLS-1$
		sb.append(MessageFormat.format("<a href=\"{0}\">{1}</a>", args)); //$NON-NLS-1$
		args[1] = Activator.getResourceString("gatherDataTitle"); //$NON-NLS-1$
		sb.append(MessageFormat.format("<a href=\"{0}\">{1}</a>", args)); //$NON-NLS-1$
		sb.append("</p>"); //$NON-NLS-1$

		sb.append("<p>"); //$NON-NLS-1$
		sb.append(Activator.getResourceString("urpWorkstationChecklistDescr")); //$NON-NLS-1$
		args[0] = "#"; //$NON-NLS-1$
		args[1] = Activator.getResourceString("workstationChecklistTitle"); //$NON-NLS-1$
		sb.append(MessageFormat.format("<a href=\"{0}\">{1}</a>", args)); //$NON-NLS-1$
		sb.append("</p>"); //$NON-NLS-1$

		sb.append("<p>"); //$NON-NLS-1$
		sb.append(Activator.getResourceString("closeOrCancelText", l)); //$NON-NLS-1$
		sb.append("</p>"); //$NON-NLS-1$
		sb.append("<p>"); //$NON-NLS-1$

		args[0] = Activator.getResourceString("closeProblemButtonLabel", l); //$NON-NLS-1$
		sb.append(MessageFormat.format("<button>{0}</button>", args)); //$NON-NLS-1$
		sb.append("&nbsp;&nbsp;"); //$NON-NLS-1$

		args[0] = Activator.getResourceString("cancelButtonLabel", l); //$NON-NLS-1$
		sb.append(MessageFormat.format("<button>{0}</button>", args)); //$NON-NLS-1$

		sb.append("</p>"); //$NON-NLS-1$
		sb.append("</p>"); //$NON-NLS-1$

		sb.append("</div>"); //$NON-NLS-1$

		sb.append("</body>"); //$NON-NLS-1$
		sb.append("</html>"); //$NON-NLS-1$

		return sb.toString();
	}

	@Deprecated
	public String getRecommendedStepsPreviewPage() {
		ScriptStepTemplate failingStep = null;
		if (null != failureResult) {
			failingStep = failureResult.getScriptStepTemplate();
		}
		return getRecommendedStepsPreviewPage(failingStep);
	}

	public String getRecommendedStepsPreviewPage(ScriptStepTemplate failingStep) {
		Locale l = Locale.getDefault();

		Effect effect = getEffect();
		Definition def = null;
		if (effect != null) {
			def = effect.getDefinition();
		}

		String title = ""; //$NON-NLS-1$
		String description = ""; //$NON-NLS-1$

		if (def != null) {
			title = def.getName();
			description = def.getDescription();
			if (null != failingStep) {
				title = failingStep.getFormattedMessage(title);
				description = failingStep.getFormattedMessage(description);
			}
		}

		StringBuilder sb = new StringBuilder(
				"<!-- saved from url=(0013)about:internet -->\n<html>"); //$NON-NLS-1$
		Object[] args = { CatalogUtils.getDashboardPreviewStylePart() };
		sb.append(MessageFormat
				.format(
						"<head><meta content=\"text/html; charset=UTF-8\"" + " http-equiv=\"Content-Type\" />{0}" + "</head>", args)); //$NON-NLS-1$
		sb.append("<body>"); //$NON-NLS-1$

		sb.append("<div id=\"divPageLayout\">"); //$NON-NLS-1$
		args[0] = title;
		sb.append(MessageFormat.format("<h3>{0}</h3>", Activator.format( //$NON-NLS-1$
				"investigateProblemHeading", l, args))); //$NON-NLS-1$

		sb.append("<p>"); //$NON-NLS-1$
		sb.append(MessageFormat.format("<h4>{0}</h4>", Activator //$NON-NLS-1$
				.getResourceString("recommendedStepsHeading"))); //$NON-NLS-1$

		sb.append("<p>"); //$NON-NLS-1$
		sb.append("<p>"); //$NON-NLS-1$
		sb.append("<strong>" + description + "</strong>"); //$NON-NLS-1$ $NON-NLS-2$
		sb.append("</p>"); //$NON-NLS-1$
		sb.append("<p>"); //$NON-NLS-1$
		String key = getRecommendationTableDescriptionKey();
		boolean allAuto = false;
		// allAuto is also true for an empty step list, since getRecommendationTableDescriptionKey
		// returns the auto key when no manual step is found.
		if (key.equals("recommendedStepsTableDescrAuto")) { //$NON-NLS-1$
			allAuto = true;
		}
		sb.append(Activator.getResourceString(key, l));

		sb.append("</p>"); //$NON-NLS-1$
		sb.append("<p>"); //$NON-NLS-1$

		args[0] = Activator.getResourceString("doAllStepsForMeLabel", l); //$NON-NLS-1$
		if (allAuto) {
			sb.append(MessageFormat.format("<table class=\"graybar\"><tr><td><button>{0}</button></td></tr><tr>", args)); //$NON-NLS-1$
		}

		args = new Object[2];
		args[0] = Activator.getResourceString("descriptionColumnHeader", l); //$NON-NLS-1$
		args[1] = Activator.getResourceString("urpStatusColumnHeader", l); //$NON-NLS-1$
		sb.append(MessageFormat
				.format(
						"<table cellpadding=\"5\"><thead><tr>" + "<th align=\"left\">{0}</th>" + "<th align=\"left\">{1}</th></tr></thead><tbody>", args)); //$NON-NLS-1$
		// In an all-automatic list, script steps keep this dash placeholder, since the per-step
		// button is only built when allAuto is false.
		String statusCell = "&nbsp;&nbsp;---"; //$NON-NLS-1$
		String descriptionText = null;
		boolean odd = true;
		if (stepTemplates != null) {
			for (StepTemplate step : stepTemplates) {
				// 1 is a script step
				if (step.getType() == StepTemplate.SCRIPT_STEP) {
					if (!allAuto) {
						args[0] = Activator.getResourceString("doItForMeLabel", l); //$NON-NLS-1$
						statusCell = MessageFormat.format("<button>{0}</button>", args); //$NON-NLS-1$
					}
					ScriptStepTemplate scriptStep = (ScriptStepTemplate) step;
					descriptionText = scriptStep.getFormattedMessage(l);
				} else {
					args[0] = Activator.getResourceString("iDidItLabel", l); //$NON-NLS-1$
					args[1] = Activator.getResourceString("iCouldNotDoItLabel", l); //$NON-NLS-1$
					statusCell = MessageFormat
							.format(
									"<input type=\"radio\">&nbsp;{0}</input><br>" + "<input type=\"radio\">&nbsp;{1}</input>", args); //$NON-NLS-1$
					descriptionText = step.getLocalizedMessage(l);

					if (step.getHelpURI() != null && step.getHelpURI().length() > 0) {
						StringBuffer helpBuilder = new StringBuffer();
						Object[] helpArgs = new Object[2];

						helpBuilder.append("<p class=\"pNoFontClass bbptabbed\">"); //$NON-NLS-1$
						helpArgs[0] = step.getHelpURI();
						// A help URI containing "<variable>" is linked as "#" in the preview.
						if (step.getHelpURI().contains("<variable>")) {
							helpArgs[0] = "#";
						}
						helpArgs[1] = Activator.getResourceString("howDoI", l); //$NON-NLS-1$
						helpBuilder
								.append(MessageFormat
										.format(
												"<a class=\"howDoIAnchorClass\" " + "href=\"{0}\">{1}</a>", helpArgs)); //$NON-NLS-1$
						helpBuilder.append("</p>"); //$NON-NLS-1$

						descriptionText += helpBuilder.toString();
					}
				}
				args[0] = descriptionText;
				args[1] = statusCell;
				// Rows alternate, and the first row gets the "row" class.
				if (odd) {
					sb.append(MessageFormat.format(
							"<tr class=\"row\"><td>{0}</td><td>{1}</td></tr>", args)); //$NON-NLS-1$
				} else {
					sb.append(MessageFormat.format("<tr><td>{0}</td><td>{1}</td></tr>", args)); //$NON-NLS-1$
				}
				odd = !odd;
			}
		}
		sb.append("</tbody></table>"); //$NON-NLS-1$
		if (allAuto) {
			sb.append("</tr></table>");
		}
		sb.append("</p>"); //$NON-NLS-1$
		sb.append("<p>"); //$NON-NLS-1$
		args[0] = Activator.getResourceString("previousButtonLabel", l); //$NON-NLS-1$
		sb.append(MessageFormat.format("<button>{0}</button>", args)); //$NON-NLS-1$
		sb.append("&nbsp;&nbsp;"); //$NON-NLS-1$
		args[0] = Activator.getResourceString("nextButtonLabel", l); //$NON-NLS-1$
		sb.append(MessageFormat.format("<button>{0}</button>", args)); //$NON-NLS-1$
		sb.append("&nbsp;&nbsp;"); //$NON-NLS-1$
		args[0] = Activator.getResourceString("cancelButtonLabel", l); //$NON-NLS-1$
		sb.append(MessageFormat.format("<button>{0}</button>", args)); //$NON-NLS-1$
		sb.append("</p>"); //$NON-NLS-1$
		return sb.toString();
	}

	/**
	 * 
	 * @return key for internationalized text about recommendations: "recommendedStepsTableDescrAuto"
	 * if there are no manual steps, "recommendedStepsTableDescrManual" if there are no script steps,
	 * and "recommendedStepsTableDescrMixed" otherwise.
	 *
	 */
	private String getRecommendationTableDescriptionKey() {
		String key = "recommendedStepsTableDescrMixed"; //$NON-NLS-1$
		boolean manualSteps = false;
		boolean scriptSteps = false;
		if (stepTemplates != null) {
			for (StepTemplate step : stepTemplates) {
				// 0 is a manual step
				if (step.getType() == StepTemplate.MANUAL_STEP) {
					manualSteps = true;
				} else {
					scriptSteps = true;
				}
				if (manualSteps && scriptSteps) {
					break;
				}
			}
		}

		// An empty or script-only list gives the auto key, a manual-only list the manual key, and
		// a mix the mixed key.
		if (!manualSteps) {
			key = "recommendedStepsTableDescrAuto"; //$NON-NLS-1$
		} else if (!scriptSteps) {
			key = "recommendedStepsTableDescrManual"; //$NON-NLS-1$
		}

		return key;
	}

	/**
	 * Sets the last result which failed from this directive. This info is used in preview display
	 * for parameterization.
	 */
	public void setFailureResult(Result failureResult) {
		this.failureResult = failureResult;
	}

	/**
	 * This will delete the XML file corresponding to this action, along with its keys in the
	 * catalog base bundle.
	 */
	public void deleteActionXMLFile() {
		
		Catalog catalog = getCatalog();
		// Skipped when any step had no library template (customMetaData), so such files are kept.
		if (metaData != null && catalog != null && metaData.getName() != null && !customMetaData) {

			String actionFolderPath = catalog.getActionFolderPath();
			File actionDir = new File(actionFolderPath);
			File f = new File(actionDir, metaData.getName());
			if (f.exists()) {
				// Remove the keys of the link, name, description and steps.
				Properties bundle = getResourceBundle();
				// Keys are removed only when this directive uses the catalog base bundle; the file
				// is deleted either way.
				if (null != bundle && bundle.equals(catalog.getCatalogBaseBundle())) {
					deleteKey(bundle, metaData.getLinkDescriptionMsgID(), catalog);
					deleteKey(bundle, metaData.getLinkMsgID(), catalog);
					if (null != name) {
						deleteKey(bundle, name.getMessageKey(), catalog);
					}
					if (null != description) {
						deleteKey(bundle, description.getMessageKey(), catalog);
					}
					for (StepTemplate template : stepTemplates) {
						Step step = template.getStep();
						if (step != null) {
							deleteKey(bundle, step.getMsgID(), catalog);
						}
					}
				}
				f.delete();
			}
		}
	}

	/**
	 * Returns the step templates from within this directive which are not valid for this definition.
	 * Will return null if all of the templates are valid or if the definition is valid for all
	 * platforms.
	 * 
	 * A script step is invalid if it does not support every platform of the definition.
	 * 
	 * @return
	 */
	public ArrayList<StepTemplate> getInvalidSteps() {

		if (stepTemplates == null || stepTemplates.isEmpty()) {
			return null;
		}
		Definition def = getDefinition();
		Platform[] platforms = def.getPlatforms();

		// A null value or empty value means valid for all platforms.
		if (null == platforms || platforms.length == 0) {
			return null;
		}
		ArrayList<Platform> platformList = null;
		// Platform.ALL anywhere in the list makes every step valid; null entries are ignored.
		for (Platform platform : platforms) {
			if (platform != null) {
				// For all platforms, the list will be null.
				if (platform == Definition.Platform.ALL) {
					platformList = null;
					break;
				}
				if (platformList == null) {
					platformList = new ArrayList<Definition.Platform>();
				}
				platformList.add(platform);
			}
		}
		if (platformList == null) {
			return null;
		}

		ArrayList<StepTemplate> invalidSteps = null;
		for (StepTemplate step : stepTemplates) {
			// 1 is a script step
			if (step.getType() == StepTemplate.SCRIPT_STEP) {
				ScriptStepTemplate scriptstep = (ScriptStepTemplate) step;
				ArrayList<Platform> stepPlatforms = scriptstep.getPlatforms();
				for (Platform platform : platformList)
				{
					//If we find a negative example...
					if (!stepPlatforms.contains(platform))
					{
						//...flag it as an error:
						if (invalidSteps == null) {
							invalidSteps = new ArrayList<StepTemplate>();
						}
						invalidSteps.add(step);					
						break;
					}
				}
			}// if script step
		}// for(steps)
		return invalidSteps;

	}

	/**
	 * Convenience method for retrieving the definition
	 * @return
	 */
	public Definition getDefinition() {
		if (null == effect || null == effect.getDefinition()) {
			return null;
		}
		return effect.getDefinition();
	}

	/**
	 * Get an array list of legacy file paths for files associated with this step template.
	 * The paths are relative to the catalog root. Removing these files 
	 * from disk has to be controlled at a higher level.
	 * 
	 * @param template
	 * @return
	 */
	public ArrayList<String> getLegacyFilesForCustomScriptStep(ScriptStepTemplate template) {
		Catalog catalog = getCatalog();

		// Returns an empty list, never null, and only lists files for custom script steps.
		if (null == catalog || null == template || !template.isCustomScriptStep()) {
			return new ArrayList<String>(0);
		}

		ArrayList<String> files = new ArrayList<String>();
		Step step = template.getStep();

		// 1 is a script step
		if (step.getType() == Step.SCRIPT_STEP) {
			String antFileName = ((ScriptStep) step).getAntFilename();
			if (null != antFileName) {
				String scriptsFolderPath = catalog.getAntScriptsFolderPath();
				if (null != scriptsFolderPath) {
					File file = new File(scriptsFolderPath, antFileName);
					if (file.exists()) {
						files.add("ant/" + antFileName); //$NON-NLS-1$
					}
				}
			}
		}

		if (null != metaData) {
			String actionXMLName = metaData.getName();
			if (null != actionXMLName) {
				String actionFolderPath = catalog.getActionFolderPath();
				if (null != actionFolderPath) {
					File file = new File(actionFolderPath, actionXMLName);
					if (file.exists()) {
						files.add("actions/" + actionXMLName); //$NON-NLS-1$
					}
				}
			}
			String messageBundleName = metaData.getMsgBundleName();
			if (null != messageBundleName) {
				String resourcesFolderPath = catalog.getResourcesFolderPath();
				if (null != resourcesFolderPath) {
					File file = new File(resourcesFolderPath, messageBundleName + ".properties"); //$NON-NLS-1$
					if (file.exists()) {
						files.add("resources/" + messageBundleName //$NON-NLS-1$
								+ ".properties");//$NON-NLS-1$
					}
				}
			}
		}
		return files;
	}

	/**
	 * A convenience method for deleting Bundle Keys
	 * @param bundle
	 * @param key
	 * @param catalog
	 */
	private static void deleteKey(Properties bundle, String key, Catalog catalog) {
		// Only the catalog base bundle is edited; keys in a separate bundle are never removed
		// here.
		if (null != bundle && null != key && null != catalog
				&& bundle.equals(catalog.getCatalogBaseBundle())) {
			bundle.remove(key);
		}
	}

	/**
	 * Creates keys for the name, description, link and step texts when there is no bundle for
	 * the meta data yet.
	 */
	protected void createKeys() {
		// If the model does not have a meta data object, it does not make sense to create keys.
		if (metaData == null) {
			return;
		}
		Properties bundle = getResourceBundle();
		if (bundle == null) {
			metaData.setMsgBundleName(getDefaultMsgBundle());

			// this also adds the N,D for recommendations
			setNameText(getNameText(null));
			setDescriptionText(getDescriptionText(null));

			String linkDescription = metaData.getLinkDescription(null, null);
			metaData.setLinkDescriptionMsgID(CatalogUtils.createUpdateDeleteActionKey(bundle,
					linkDescription, linkDescription, null, LINK_DESCRIPTION_KEY));

			String linkName = metaData.getLinkName(null, null);
			metaData.setLinkMsgID(CatalogUtils.createUpdateDeleteActionKey(bundle,
					linkName, linkName, null, LINK_NAME_KEY));

			// ...and let's load the step message text to bundle.
			for (StepTemplate template : stepTemplates) {
				Step step = template.getStep();
				if (null != step) {
					String stepText = step.getLocalizedMessage(null, null);
					step.setMsgID(CatalogUtils.createUpdateDeleteActionKey(bundle, stepText,
							stepText, null, STEP_KEY));
				}
			}
		}
	}

}
