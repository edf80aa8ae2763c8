package com.ibm.bbp.sdk.ui.editor.widgets;

import com.ibm.eec.fef.ui.decorated.DecoratedBooleanField;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A decorated check box whose text is its checked state ("true" or "false"); its label is a
 * separate control.
 */
public class BBPBooleanComposite extends BBPAbstractComposite {

	private DecoratedBooleanField booleanField;

	public BBPBooleanComposite(Composite parent, int style, boolean grabHorizontal, boolean grabVertical, boolean required) {
		super(parent, style, grabHorizontal, grabVertical, required);
	}

	@Override
	public DecoratedBooleanField createDecoratedField(Composite parent, int style) {
		booleanField = new DecoratedBooleanField(parent, style, ""); //$NON-NLS-1$
		booleanField.setLayoutData(GridDataFactory.fillDefaults().grab(shouldGrabHorizontal(), shouldGrabVertical()).align(SWT.BEGINNING, SWT.CENTER).create());
		return booleanField;
	}

	public DecoratedBooleanField getBooleanField() {
		return booleanField;
	}
}
