package com.ibm.bbp.sdk.ui.wizards.pages.surrogates;

import com.ibm.bbp.sdk.ui.extensionpoints.IEditorContextContribution;

/**
 * A surrogate for an editor context contribution, displayed by its message in a selection such as a combobox.
 */
public class EditorContextContributionSurrogate implements IObjectDisplaySurrogate {
	private static final String copyright = "(C) Copyright Sample Vendor 2009.";
	
	private IEditorContextContribution contextContribution;
	private String message;
	
	public EditorContextContributionSurrogate(IEditorContextContribution contribution, String message) {
		setEditorContextContribution(contribution);
		setMessage(message);
	}

	public String getDisplayName() {
		// Both accessors dereference the contribution, so a null contribution throws here.
		return getEditorContextContribution().getDisplayName();
	}

	public String getId() {
		return getEditorContextContribution().getContextId();
	}
	public IEditorContextContribution getEditorContextContribution() {
		return contextContribution;
	}

	private void setEditorContextContribution(
			IEditorContextContribution contextContribution) {
		this.contextContribution = contextContribution;
	}

	/**
	 * Returns the message.
	 * @return String
	 */
	public String getMessage() {
		// A null message is stored as the empty string, so toString and equals never see null.
		if(message == null)
			message = "";
		return message;
	}

	/**
	 * Sets the message.
	 * @param message The message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * {@inheritDoc}
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj){
		boolean equals = false;
		// Equality rests on the message alone, so surrogates for different contributions with the
		// same message are equal; a null message counts as empty.
		if(obj != null && obj instanceof EditorContextContributionSurrogate)
			equals = getMessage().equals(((EditorContextContributionSurrogate) obj).getMessage());
		return equals;
	}
	/**
	 * {@inheritDoc}
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return getMessage().hashCode();
	}
	/**
	 * {@inheritDoc}
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return getMessage();
	}

}
