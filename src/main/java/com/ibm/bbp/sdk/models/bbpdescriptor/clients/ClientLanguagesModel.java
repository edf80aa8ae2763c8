/*
 * Keeps one ClientLanguageModel for each supported language code, all stored under the key "list".
 * setupModel first unbinds every language. It then binds each Language element whose trimmed text
 * matches a supported code, and makes sure the BBP default locale always has an element, creating
 * one when needed. The validator always returns true and only lowers the severity to -1 when no
 * language is attached.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.clients;

import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractListModel;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.Validator;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ClientLanguagesModel extends AbstractListModel {
	private static final String copyright = "(C) Copyright Example Corp 2008.";

	/**
	 * Supported languages for Client
	 */
	public static final String[] SUPPORTED_LANGUAGES = new String[] { "en", "es", "fr", "de", "ja",
			"it", "zh", "pt_BR" };
	/**
	 * key for client languages list
	 */
	public static final String LANGUAGE = "Language";

	public ClientLanguagesModel() {
		for (String lang : SUPPORTED_LANGUAGES) {
			AbstractModel clientLanguage = new ClientLanguageModel(lang);
			// Every language shares the key "list", so it is read back as a group through
			// getChildren("list").
			addChild("list", clientLanguage);
		}

		// check, client languages list should not be empty
		setValidator(new Validator() {
			@Override
			protected boolean checkCustomValidation(String content) {
				// A severity of -1 signals that no language is selected, while true keeps the list
				// from failing validation.
				setSeverity(0); // the list itself is always valid; an empty list
				// only gets a different severity
				boolean childExists = false;
				Vector<AbstractModel> languageList = getChildren("list");
				for (AbstractModel model : languageList) {
					if(model.isAttached()) {
						childExists = true;
						break;
					}
				}
				if(!childExists) {
					setSeverity(-1);
				}
				return true;
			}
		});
	}

	protected void setupModel() {
		if(isActive()) {
			for (AbstractModel child : getChildren("list")) {
				// Unbinding every child first means a language whose element was removed becomes
				// inactive again.
				child.setNodes(null, null);
			}
			// getElementsByTagName also matches Language elements nested at any depth, not only
			// direct children.
			NodeList languageElements = ((Element) getNode()).getElementsByTagName(LANGUAGE);
			for (int i = 0; i < languageElements.getLength(); i++) {
				Element languageElement = (Element) languageElements.item(i);
				String defLang = DOMHelper.getElementText(languageElement);
				// The text is trimmed, so " fr " binds the "fr" model. Text that matches no
				// supported code, such as "ko", gives null and that element is skipped.
				ClientLanguageModel model = getModelByLanguage(defLang == null ? null : defLang.trim());
				if(model != null) {
					model.setNodes(getNode(), languageElement);
				}
			}
			//set the default language
			String defLang = ((InstallImageModel) getParentModel()).getBbpModel().getDefaultLocale();
			ClientLanguageModel model = getModelByLanguage(defLang);
			if(!model.isActive()) {
				// The default language is added only when no existing element bound it: the new
				// element is created, bound, and then given the locale text.
				Element langElt = DOMHelper.createElement((Element) getNode(), LANGUAGE, true);
				model.setNodes(getNode(), langElt);
				DOMHelper.setElementText(langElt, defLang);
			}
		}
	}

	/**
	 * Returns client language by its name
	 * 
	 * @param language - client language
	 * @return ClientLanguageModel by its name
	 */
	public ClientLanguageModel getModelByLanguage(String language) {
		ClientLanguageModel model = null;
		Vector<ClientLanguageModel> models = getChildren("list");
		for (ClientLanguageModel lang : models) {
			// The match is exact and case-sensitive, so "EN" or a null input finds no model and
			// the method returns null.
			if(lang.getLanguage() != null && lang.getLanguage().equals(language)) {
				model = lang;
				break;
			}
		}
		return model;
	}

}
