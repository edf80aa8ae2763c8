package com.ibm.bbp.sdk.ui.wizards.pages.surrogates;

/**
 * A surrogate for a solution component, displayed by its title; two surrogates of the same
 * component id are equal.
 */
public class ComponentSurrogate implements IObjectDisplaySurrogate {
	private static final String copyright = "(C) Copyright Sample Vendor 2009."; //$NON-NLS-1$

	private String id;
	private String title;
	private String type;

	public ComponentSurrogate(String id, String title, String type) {
		this.id = id;
		this.title = title;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return title == null ? id : title;
	}

	/**
	 * Returns the component type, which picks the component's image.
	 */
	public String getType() {
		return type;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ComponentSurrogate && String.valueOf(id).equals(String.valueOf(((ComponentSurrogate) obj).getId()));
	}

	@Override
	public int hashCode() {
		return String.valueOf(id).hashCode();
	}

	@Override
	public String toString() {
		return getDisplayName();
	}
}
