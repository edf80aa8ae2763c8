/*
 * An element model tagged with one language code, set once by the constructor through a private
 * setter.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.clients;

import com.ibm.eec.fef.core.models.common.ElementModel;

public class ClientLanguageModel extends ElementModel {
	private static final String copyright = "(C) Copyright Example Corp 2008.";

	/**
	 * ClientLanguagesModel matches this code against the text of Language elements.
	 */
	private String language;

	public ClientLanguageModel(String language) {
		super();
		setLanguage(language);
	}

	public String getLanguage() {
		return language;
	}

	private void setLanguage(String language) {
		this.language = language;
	}
}
