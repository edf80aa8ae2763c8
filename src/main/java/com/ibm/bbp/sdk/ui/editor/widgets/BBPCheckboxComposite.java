/*
 * Wraps one decorated check box in the base composite; the base constructor calls
 * createDecoratedField, which stores the field here and lays it out from the grab flags.
 */
package com.ibm.bbp.sdk.ui.editor.widgets;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A decorated check box with its own label text (set on the field).
 */
public class BBPCheckboxComposite extends BBPAbstractComposite {

	/**
	 * Set while the superclass constructor runs; it must keep no initializer, since an explicit =
	 * null would run after super returns and wipe the field.
	 */
	private DecoratedCheckboxField checkboxField;

	public BBPCheckboxComposite(Composite parent, int style, boolean grabHorizontal, boolean grabVertical, boolean required) {
		super(parent, style, grabHorizontal, grabVertical, required);
	}

	@Override
	public DecoratedCheckboxField createDecoratedField(Composite parent, int style) {
		checkboxField = new DecoratedCheckboxField(parent, style);
		checkboxField.setLayoutData(GridDataFactory.fillDefaults().grab(shouldGrabHorizontal(), shouldGrabVertical()).align(shouldGrabHorizontal() ? SWT.FILL : SWT.BEGINNING, SWT.CENTER).create());
		return checkboxField;
	}

	public DecoratedCheckboxField getCheckboxField() {
		return checkboxField;
	}
}
