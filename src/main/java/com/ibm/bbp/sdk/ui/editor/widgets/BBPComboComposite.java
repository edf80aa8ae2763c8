/*
 * Wraps one decorated combo in the base composite; the base constructor calls
 * createDecoratedField, which keeps the field for getCombo and lays it out.
 */
package com.ibm.bbp.sdk.ui.editor.widgets;

import com.ibm.eec.fef.ui.decorated.DecoratedComboField;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * A decorated combo.
 */
public class BBPComboComposite extends BBPAbstractComposite {

	private DecoratedComboField comboField;

	public BBPComboComposite(Composite parent, int style, boolean grabHorizontal, boolean grabVertical, boolean required) {
		super(parent, style, grabHorizontal, grabVertical, required);
	}

	@Override
	public DecoratedComboField createDecoratedField(Composite parent, int style) {
		comboField = new DecoratedComboField(parent, style);
		// Example: grabHorizontal true and grabVertical false give horizontal FILL and vertical
		// BEGINNING, so the combo stretches in width but keeps its own height.
		comboField.setLayoutData(GridDataFactory.fillDefaults().grab(shouldGrabHorizontal(), shouldGrabVertical()).align(shouldGrabHorizontal() ? SWT.FILL : SWT.BEGINNING, shouldGrabVertical() ? SWT.FILL : SWT.BEGINNING).create());
		return comboField;
	}

	public Combo getCombo() {
		return comboField.getCombo();
	}
}
