/*
 * Supplies the list variant of BBPAbstractComposite. createDecoratedField builds a
 * DecoratedListField, keeps it, and sets its grid data from the grab flags; getList takes the SWT
 * List out of it.
 */
package com.ibm.bbp.sdk.ui.editor.widgets;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

/**
 * A decorated list.
 */
public class BBPListComposite extends BBPAbstractComposite {

	/**
	 * Null until createDecoratedField runs, so getList works only after that.
	 */
	private DecoratedListField listField;

	public BBPListComposite(Composite parent, int style, boolean grabHorizontal, boolean grabVertical) {
		this(parent, style, grabHorizontal, grabVertical, false);
	}

	public BBPListComposite(Composite parent, int style, boolean grabHorizontal, boolean grabVertical, boolean required) {
		super(parent, style, grabHorizontal, grabVertical, required);
	}

	@Override
	public DecoratedListField createDecoratedField(Composite parent, int style) {
		listField = new DecoratedListField(parent, style);
		// A direction that grabs space also fills it; a direction that does not grab keeps the
		// field at its start.
		listField.setLayoutData(GridDataFactory.fillDefaults().grab(shouldGrabHorizontal(), shouldGrabVertical()).align(shouldGrabHorizontal() ? SWT.FILL : SWT.BEGINNING, shouldGrabVertical() ? SWT.FILL : SWT.BEGINNING).create());
		return listField;
	}

	public List getList() {
		return (List) listField.getControl();
	}
}
