/*
 * Supplies the StyledText variant of BBPAbstractComposite. createDecoratedField builds a
 * DecoratedStyledTextField and keeps it; the getters give either that wrapper or the StyledText
 * inside it.
 */
package com.ibm.bbp.sdk.ui.editor.widgets;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

/**
 * A decorated StyledText field.
 */
public class BBPStyledTextComposite extends BBPAbstractComposite {

	/**
	 * Null until createDecoratedField runs; both getters depend on it.
	 */
	private DecoratedStyledTextField styledTextField;

	public BBPStyledTextComposite(Composite parent, int style, boolean grabHorizontal, boolean grabVertical, boolean required) {
		super(parent, style, grabHorizontal, grabVertical, required);
	}

	@Override
	public DecoratedStyledTextField createDecoratedField(Composite parent, int style) {
		styledTextField = new DecoratedStyledTextField(parent, style);
		// A grabbed direction fills; an ungrabbed one keeps the field at its start.
		styledTextField.setLayoutData(GridDataFactory.fillDefaults().grab(shouldGrabHorizontal(), shouldGrabVertical()).align(shouldGrabHorizontal() ? SWT.FILL : SWT.BEGINNING, shouldGrabVertical() ? SWT.FILL : SWT.BEGINNING).create());
		return styledTextField;
	}

	public DecoratedStyledTextField getStyledTextField() {
		return styledTextField;
	}

	/**
	 * Gives the raw StyledText, while getStyledTextField gives the decorated wrapper.
	 */
	public StyledText getTextField() {
		return styledTextField.getStyledText();
	}
}
