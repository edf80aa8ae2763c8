/*
 * Supplies the spinner variant of BBPAbstractComposite. createDecoratedField builds a
 * DecoratedSpinnerField, keeps it and sets its grid data; getSpinner reaches the Spinner through
 * it.
 */
package com.ibm.bbp.sdk.ui.editor.widgets;

import com.ibm.eec.fef.ui.decorated.DecoratedSpinnerField;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;

/**
 * A decorated spinner.
 */
public class BBPSpinnerComposite extends BBPAbstractComposite {

	/**
	 * Null until createDecoratedField runs, so getSpinner needs it to have run.
	 */
	private DecoratedSpinnerField spinnerField;

	public BBPSpinnerComposite(Composite parent, int style, boolean grabHorizontal, boolean grabVertical, boolean required) {
		super(parent, style, grabHorizontal, grabVertical, required);
	}

	@Override
	public DecoratedSpinnerField createDecoratedField(Composite parent, int style) {
		spinnerField = new DecoratedSpinnerField(parent, style);
		// Horizontally the spinner always stays left-aligned at its own width; only the vertical
		// direction fills when grabbed.
		spinnerField.setLayoutData(GridDataFactory.fillDefaults().grab(shouldGrabHorizontal(), shouldGrabVertical()).align(SWT.BEGINNING, shouldGrabVertical() ? SWT.FILL : SWT.BEGINNING).create());
		return spinnerField;
	}

	public Spinner getSpinner() {
		return spinnerField.getSpinner();
	}
}
