/*
 * An element model that carries one browser name, fixed at construction because the setter is
 * private.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.clients;

import com.ibm.eec.fef.core.models.common.ElementModel;

public class BrowserModel extends ElementModel {
	private static final String copyright = "(C) Copyright Example Corp 2008.";

	/**
	 * The name is set once in the constructor and is never changed afterwards.
	 */
	private String browser;

	public BrowserModel(String browser) {
		super();
		setBrowser(browser);
	}

	public String getBrowser() {
		return browser;
	}

	private void setBrowser(String browser) {
		this.browser = browser;
	}
}
