package com.ibm.bbp.sdk.ui.wizards.pages.surrogates;

/**
 * A surrogate for an object/entity which is to be displayed in the wizard.
 */
public interface IObjectDisplaySurrogate {

	/**
	 * Return the id.
	 * @return Returns the id.
	 */
	public abstract String getId();

	/**
	 * Return the display name.
	 * @return Returns the display name.
	 */
	public abstract String getDisplayName();

}
