package com.ibm.bbp.sdk.ui.editor.widgets;

import com.ibm.eec.fef.core.CorePlugin;
import com.ibm.eec.fef.ui.decorated.DecoratedAbstractField;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Base of the editor's form widgets: a composite holding one decorated field (made by the
 * subclass in createDecoratedField, called from this constructor) that shows the required mark
 * and, while error messages are shown, the error or warning set on it. The combo-like subclasses
 * map between the stored and the displayed value with doGetValueToDisplay / doGetValueToStore.
 */
public abstract class BBPAbstractComposite extends Composite {

	private static final String copyright = "(C) Copyright Example Vendor 2008, 2010."; //$NON-NLS-1$

	private boolean grabHorizontal;
	private boolean grabVertical;
	private DecoratedAbstractField field;
	private String errorMessage;
	private boolean showErrorMessages = true;
	private Composite mainComposite;

	public BBPAbstractComposite(Composite parent, int style, boolean grabHorizontal, boolean grabVertical, boolean required) {
		super(parent, org.eclipse.swt.SWT.NONE);
		this.grabHorizontal = grabHorizontal;
		this.grabVertical = grabVertical;
		setLayout(GridLayoutFactory.fillDefaults().create());
		field = createDecoratedField(this, style);
		if (field != null) {
			field.setRequired(required);
		}
	}

	/**
	 * Makes the decorated field in parent with style. Runs inside this class's constructor, so
	 * the subclass's own field initializers have not run yet.
	 */
	public abstract DecoratedAbstractField createDecoratedField(Composite parent, int style);

	public DecoratedAbstractField getField() {
		return field;
	}

	public boolean shouldGrabHorizontal() {
		return grabHorizontal;
	}

	public boolean shouldGrabVertical() {
		return grabVertical;
	}

	public void setRequired(boolean required) {
		field.setRequired(required);
	}

	/** Whether errors and warnings set on the widget are shown on its field. */
	public void setShowErrorMessages(boolean showErrorMessages) {
		this.showErrorMessages = showErrorMessages;
		if (!showErrorMessages) {
			field.setError(false);
			field.setWarning(false);
		}
	}

	/** The message that showError and showWarning display. */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void showError() {
		if (showErrorMessages && !field.isDisposed()) {
			field.setWarning(false);
			field.setDecorationMessage(errorMessage);
			field.setError(true);
			relayout();
		}
	}

	public void hideError() {
		if (!field.isDisposed()) {
			field.setError(false);
		}
	}

	public void showWarning() {
		if (showErrorMessages && !field.isDisposed()) {
			field.setError(false);
			field.setDecorationMessage(errorMessage);
			field.setWarning(true);
			relayout();
		}
	}

	public void hideWarning() {
		if (!field.isDisposed()) {
			field.setWarning(false);
		}
	}

	/**
	 * Gives the field the text of label (without mnemonics and the closing colon) as the name
	 * screen readers announce.
	 */
	public void setAccessibleName(Label label) {
		String name = label.getText().replace("&", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
		if (name.endsWith(":")) { //$NON-NLS-1$
			name = name.substring(0, name.length() - 1);
		}
		CorePlugin.setAccessibleName(field.getControl(), name);
	}

	/** Gives the field name as the name screen readers announce. */
	public void setAccessibleName(String name) {
		CorePlugin.setAccessibleName(field.getControl(), name);
	}

	/** The page composite laid out again when the field's decoration changes. */
	public void setMainComposite(Composite mainComposite) {
		this.mainComposite = mainComposite;
	}

	private void relayout() {
		if (mainComposite != null && !mainComposite.isDisposed()) {
			mainComposite.layout(true, true);
		}
	}

	/** The text to show for a stored value; the value itself unless overridden. */
	public String doGetValueToDisplay(String value) {
		return value == null ? "" : value; //$NON-NLS-1$
	}

	/** The value to store for the selected index and shown text; the text unless overridden. */
	public String doGetValueToStore(int selectedIndex, String currentText) {
		return currentText;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		field.setEnabled(enabled);
	}

	@Override
	public boolean setFocus() {
		return field.setFocus();
	}
}
