/*
 * Supplies the table variant of BBPAbstractComposite. createDecoratedField wraps a plain Table in
 * a DecoratedTableField and sets its grid data from the grab flags; getTable takes the Table out
 * of the field.
 */
package com.ibm.bbp.sdk.ui.editor.widgets;

import org.eclipse.jface.fieldassist.IControlCreator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;

/**
 * A decorated table.
 */
public class BBPTableComposite extends BBPAbstractComposite {

	/**
	 * Null until createDecoratedField runs, so getTable depends on it.
	 */
	private DecoratedTableField tableField;

	public BBPTableComposite(Composite parent, int style, boolean grabHorizontal, boolean grabVertical, boolean required) {
		super(parent, style, grabHorizontal, grabVertical, required);
	}

	@Override
	public DecoratedTableField createDecoratedField(Composite parent, int style) {
		// The creator builds a plain Table with whatever style it is handed.
		tableField = new DecoratedTableField(parent, style, new IControlCreator() {
			public Control createControl(Composite parent, int style) {
				return new Table(parent, style);
			}
		});
		tableField.setLayoutData(GridDataFactory.fillDefaults().grab(shouldGrabHorizontal(), shouldGrabVertical()).align(shouldGrabHorizontal() ? SWT.FILL : SWT.BEGINNING, shouldGrabVertical() ? SWT.FILL : SWT.BEGINNING).create());
		return tableField;
	}

	public Table getTable() {
		// The cast holds because the creator above only ever builds a Table.
		return (Table) tableField.getControl();
	}
}
