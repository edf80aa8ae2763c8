package com.ibm.bbp.sdk.models.bbpdescriptor.common;

import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.ModelRegistry;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.core.models.common.ElementModel;

import org.eclipse.core.resources.IFile;
import org.w3c.dom.Element;

/**
 * Provides a model interface for the TranslationLanguage object used by the BBP models.
 */
public abstract class AbstractTranslationLanguageModel extends AbstractModel
{
	private static final String copyright = "(C) Copyright IBM Corporation 2008.";
	
	/**
	 * Constant for the tag corresponding to this model.
	 */
	public	static final String	LOCALE = "locale";
    
    /**
     * The XML Locale value for the Translation Component
     */
    private String locale;

    /**
     * The bundle for the Translation Component
     */
    private IFile translatedBundle;

    /**
     * Builds the TranslationLanguage model.
     * @param locale The String locale code
     */
	public AbstractTranslationLanguageModel(String locale) {
        setLocale(locale);
		// Each language is optional. The list validator decides whether having none attached is
		// incomplete.
		setOptional(true);
		
		AbstractModel localeModel = new ElementModel();
		// The subclass supplies a validator for its own file type.
		localeModel.setValidator(getNewLocaleModelValidator());
		addChild(LOCALE, localeModel);
	}

    /**
     * Sets up the locale child and its watched bundle when active, otherwise clears it
     */
	protected void setupModel() {
		if (isActive()) {

			// set up all the child elements
			getChild(LOCALE).setNodes(getNode(),DOMHelper.getElement((Element)getNode(), LOCALE, true,true));
			// The element text is always rewritten to this model's locale, so the document matches
			// the model.
			DOMHelper.setElementText((Element)getChild(LOCALE).getNode(),getLocale());
			// Removing before adding means repeated setups watch only the current bundle. The
			// bundle should be set before setup, or null is registered.
			ModelRegistry.removeWatchedFiles(getChild(LOCALE));
			ModelRegistry.addWatchedFile(getTranslatedBundle(), getChild(LOCALE)); 
		} else {
			getChild(LOCALE).setNodes(null, null);
		}
	}

    /**
     * Convenience method to get the locale of translated models
     * @return a String with a copy of the locale
     */
    public String getLocale() {
        return locale;
    }
    
    /**
     * Convenience method to set the locale field of the models
     * @param locale a String with a copy of the locale
     */
    protected void setLocale(String locale) {
    	this.locale = locale;
    }
    
    /**
     * Convenience method to get the bundle of translatable files
     * @return IFile The translated bundle
     */
    public IFile getTranslatedBundle() {
        return translatedBundle;
    }

    /**
     * Convenience method to set the bundle of translated files
     * @param translatedBundle The translatedBundle to set
     */
    public void setTranslatedBundle(IFile translatedBundle) {
        this.translatedBundle = translatedBundle;
    }
    
    /**
     * Returns the locale model of this translation language.
     * @return The locale model
     */
    public AbstractModel getLocaleModel() {
    	return getChild(LOCALE);
    }
    
    /**
     * Abstract method that must be defined by subclasses. This method should return a new locale
     * model validator for the proper file type. 
     * @return a new Validator object
     */
    public abstract Validator getNewLocaleModelValidator();	
}
