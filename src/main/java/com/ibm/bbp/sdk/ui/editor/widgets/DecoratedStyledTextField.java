/*
 * Wraps a StyledText in DecoratedAbstractField through a control creator, and reports every edit
 * to the base class through textChanged. The other methods pass text, listeners and tooltips
 * straight to the StyledText.
 */
package com.ibm.bbp.sdk.ui.editor.widgets;

import com.ibm.eec.fef.ui.decorated.DecoratedAbstractField;

import org.eclipse.jface.fieldassist.IControlCreator;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A decorated StyledText.
 */
public class DecoratedStyledTextField extends DecoratedAbstractField {

	/**
	 * Static and stateless, so one creator serves all instances.
	 */
	private static IControlCreator creator = new IControlCreator() {
		public Control createControl(Composite parent, int style) {
			return new StyledText(parent, style);
		}
	};

	public DecoratedStyledTextField(Composite parent, int style) {
		super(parent, style, creator);
		// Every modification, typed or set through setText, reaches textChanged in
		// DecoratedAbstractField.
		getStyledText().addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				textChanged();
			}
		});
	}

	public StyledText getStyledText() {
		// The cast holds because the creator only builds StyledText controls.
		return (StyledText) getControl();
	}

	public void addModifyListener(ModifyListener listener) {
		getStyledText().addModifyListener(listener);
	}

	public String getText() {
		return getStyledText().getText();
	}

	public void setText(String text) {
		// Null becomes the empty string, and that change also fires the modify listener above.
		getStyledText().setText(text == null ? "" : text); //$NON-NLS-1$
	}

	public void setToolTipText(String toolTipText) {
		getStyledText().setToolTipText(toolTipText);
	}
}
