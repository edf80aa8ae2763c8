package com.ibm.bbp.sdk.ui.wizards.pages.surrogates;

/**
 * A surrogate for a client application (web or rich client, or external server application),
 * displayed by its name; two surrogates of the same client id are equal.
 */
public class WorkstationApplicationSurrogate implements IObjectDisplaySurrogate {
	private static final String copyright = "(C) Copyright Sample Vendor 2009."; //$NON-NLS-1$

	private String id;
	private String name;
	private boolean webClient;

	public WorkstationApplicationSurrogate(String id, String name, boolean webClient) {
		this.id = id;
		this.name = name;
		this.webClient = webClient;
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return name == null ? id : name;
	}

	/**
	 * Returns whether the client is a web client (otherwise a rich client).
	 */
	public boolean isWebClient() {
		return webClient;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof WorkstationApplicationSurrogate && String.valueOf(id).equals(String.valueOf(((WorkstationApplicationSurrogate) obj).getId()));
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
