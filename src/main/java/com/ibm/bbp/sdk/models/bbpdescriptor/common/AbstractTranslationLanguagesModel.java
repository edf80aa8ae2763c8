package com.ibm.bbp.sdk.models.bbpdescriptor.common;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractListModel;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.ModelRegistry;
import com.ibm.eec.fef.core.models.Validator;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Common list model of translation languages. Each supported language gets a
 * language model with its translated .properties resource bundle.
 */
public abstract class AbstractTranslationLanguagesModel extends AbstractListModel {
	
	private static final String copyright = "(C) Copyright IBM Corporation 2008.";
	
	/**
	 * This is the tag for subclasses of TranslationComponent.
	 */
    public static final String TRANSLATION_LANGUAGE = "language";
	/**
	 * This is used for appending to the new resource file names.
	 */
	public static final String RESOURCES_EXTENSION = "_resources";
	/**
	 * Extension of the resource bundle files.
	 */
	public static final String PROPERTIES_EXTENSION = ".properties";
    /**
     * Default bundle name for translatable files
     */
    public static final String BUNDLE_EXTENSION = RESOURCES_EXTENSION + PROPERTIES_EXTENSION;


    
 // Caches the map of each resource bundle - given a language, will return IFile
	private Map<String, IFile> resourceBundleMap = new HashMap<String, IFile>();

	// Creates one language model per supported language, added as "list" children
	public AbstractTranslationLanguagesModel() {
		// The constructor calls the abstract getSupportedLanguages and createNewLanguageModel, so
		// subclass fields are not yet initialised when they run.
		for (String language : getSupportedLanguages()) {
			AbstractTranslationLanguageModel translationLanguageModel = createNewLanguageModel(language);
			addChild("list", translationLanguageModel);
		}

		// Incomplete when no language is attached
		setValidator(new Validator() {

			@Override
			protected boolean checkCustomValidation(String text) {
				// Clear validation cache is important so that we always start calculating from scratch
				clearValidationCache();
				// Severity is -1 when no language child is attached. Because the method always
				// returns true, the value itself never fails.
				setSeverity(IStatus.OK);

				boolean noLanguages = true;
				Vector<AbstractModel> children = getChildren("list");
				for (AbstractModel child: children) {
					if (child.isAttached()) {
						noLanguages = false;
						break;
					}
				}
				
				if (noLanguages) {
					setSeverity(-1);
				}
		
				return true;
			}
			
		});
	}

	protected void setupModel() {
		if (isActive()) {
			// Get an array with all available languages
			NodeList nodeList = ((Element)getNode()).getElementsByTagName(TRANSLATION_LANGUAGE);
			// Maps the trimmed locale text to its language element. getElementsByTagName also
			// matches nested elements, and for a duplicate locale the later element wins.
			Map languageMap = new HashMap<String, Node>();
			for (int i=0; i<nodeList.getLength(); i++) {
				Element parentNode = (Element)nodeList.item(i);
				NodeList n = parentNode.getElementsByTagName(AbstractTranslationLanguageModel.LOCALE);
				// Language elements with no locale child are ignored.
				if (n.getLength()>0) {
					languageMap.put(DOMHelper.getElementText((Element)n.item(0)).trim(), nodeList.item(i));
				}
			}

			// Then loop through the children models and pass that information into each model
			Vector children = getChildren("list");
			for (int i = 0; i < children.size(); i++) {
				AbstractTranslationLanguageModel childTlm = (AbstractTranslationLanguageModel)children.elementAt(i);
				// Only the first getSupportedLanguages().length children receive nodes. Any extra
				// children are detached.
				if (i < getSupportedLanguages().length) {
					// Set the locale
					String locale = childTlm.getLocale();
					// The bundle is set before setNodes so it is in place when the child sets up
					// its watched file.
					childTlm.setTranslatedBundle(getTranslatedResourceBundle(locale));
					if (languageMap.containsKey(locale)) {
						childTlm.setNodes(getNode(), (Element)languageMap.get(locale));
					} 
					else {
						// A supported language with no element in the document gets a new one.
						Node node = DOMHelper.createElement((Element)getNode(), AbstractTranslationLanguagesModel.TRANSLATION_LANGUAGE, false);
						childTlm.setNodes(getNode(),node);
					}
				} else {
					((AbstractModel)children.elementAt(i)).setNodes(null,null);
				}
			}
			// Subclass hook, run only after every child has its nodes.
			doCustomSetup();
		}
		else {
			Vector<AbstractModel> children = getChildren("list");
			for (AbstractModel child : children) {
				child.setNodes(null, null);
			}
		}
	}
	
	/**
	 * Returns a particular sub-model for the language model, given a locale 
	 * @param locale String locale 
	 * @return the language model that has the matching locale
	 */
	public AbstractTranslationLanguageModel getLanguageModel(String locale) {
		AbstractTranslationLanguageModel language = null;
		Vector<AbstractTranslationLanguageModel> children = getChildren("list");
		for (AbstractTranslationLanguageModel child: children) {
			// Returns null when no locale matches.
			if (child.getLocale().equals(locale)) {
				language = child;
				break;
			}
		}
		return language;
	}

    /**
     * Creates the resource bundle the first time only.  After the first time,
     * it returns the resource from the model's cache.
     * 
     * @param locale the String locale code
     * @return the translated bundle, of type IFile
     */
    public IFile getTranslatedResourceBundle(String locale) {
    	// One file handle per locale is created once and then reused. Example: stem "App" with
    	// locale "de" gives "App_resources_de.properties".
    	IFile translatedBundle = resourceBundleMap.get(locale);
    	if (translatedBundle == null) {
            IProject project = getFile().getProject();
            translatedBundle = project.getFile(getBundleNameStem() + RESOURCES_EXTENSION + "_" + locale + ".properties");
            resourceBundleMap.put(locale, translatedBundle);
    	}
    	return translatedBundle;    			
    }
	
	/**
	 * Get the default resource bundle that shall be used as the translation file
	 * @return default resource string
	 */
	public String getDefaultResourceBundleName() {
		// Example: stem "App" gives "App_resources.properties".
		return getBundleNameStem() + BUNDLE_EXTENSION;
	}
	
	public String getBundleNameStem()
	{
	    IProject project = getFile().getProject();
	    
	    String stem = BBPCoreUtilities.getBundleNameStem(project);
	    // Reads bbp/BBP.xml of the same project. A non-base project takes the stem of its original
	    // project, or of "project" when none is recorded.
	    BBPModel bbpModel = (BBPModel)ModelRegistry.getPopulatedModel(project.getFile("bbp/BBP.xml"));
	    if (!bbpModel.isBaseProject()) {
	    	String baseProject = bbpModel.getFixPackConfiguration().getOriginalProject();
	    	stem = BBPCoreUtilities.getBundleNameStem(baseProject==null?"project":baseProject);
	    }
	    
	    return stem;
	}
	
	/**
	 * Returns an array of all the languages currently supported by BBP for translations.
	 */
	public abstract String[] getSupportedLanguages();

    public abstract void doCustomSetup();
		
	public abstract AbstractTranslationLanguageModel createNewLanguageModel(String locale);
	
}
