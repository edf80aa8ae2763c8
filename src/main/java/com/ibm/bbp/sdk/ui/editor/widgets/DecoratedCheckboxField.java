/*
 * Adapts an SWT check box to the decorated-field interface and turns its selection events into
 * ModifyEvents whose text is "true" or "false". The text and tooltip methods act on the button's
 * own label, so getText returns the label, not the checked state.
 */
package com.ibm.bbp.sdk.ui.editor.widgets;

import com.ibm.eec.fef.ui.decorated.DecoratedAbstractField;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

import org.eclipse.jface.fieldassist.IControlCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

public class DecoratedCheckboxField extends DecoratedAbstractField {

	private static final String copyright = "(C) Copyright Example Vendor 2009.";

	private Set<ModifyListener> modifyListeners;
	private static IControlCreator checkboxCreator = new IControlCreator() {
		public Control createControl(Composite parent, int style) {
			return new Button(parent, SWT.CHECK);
		}
	};
	
	public DecoratedCheckboxField(Composite parent, int style) {
		super(parent, style, checkboxCreator);
	}

	public void addModifyListener(ModifyListener listener) {
		getModifyListeners().add(listener);
	}
	
	
	/**
	 * The set and the single selection listener feeding it are created on first use, so the button
	 * is hooked once however many listeners are added; LinkedHashSet keeps call order and drops
	 * duplicates.
	 */
	private Set<ModifyListener> getModifyListeners() {
		if (modifyListeners == null) {
			modifyListeners = new LinkedHashSet<ModifyListener>();
			((Button) getControl()).addSelectionListener(new SelectionAdapter(){
				public void widgetSelected (SelectionEvent e) {
					notifyListeners();
				}
			});
		}
		return modifyListeners;
	}
	
	private void notifyListeners() {
		Button button = getButton();
		// No event is sent once the button is disposed.
		if (button == null || button.isDisposed()) {
			return;
		}
		Event event = new Event();
		event.text = Boolean.toString(button.getSelection());
		event.widget = button;
		// Iterates over a copy, so a listener may add listeners during notification without
		// breaking the loop.
		for (ModifyListener listener : new Vector<ModifyListener>(getModifyListeners())) {
			listener.modifyText(new ModifyEvent(event));
		}
	}

	public Button getButton () {
		return (Button)getControl();
	}
	
	public String getText() {
		return getButton().getText();
	}

	public void setText(String text) {
		getButton().setText(text);
	}

	public void setToolTipText(String toolTipText) {
		getButton().setToolTipText(toolTipText);
	}

	public void setSelection(boolean selection) {
		getButton().setSelection(selection);
	}
	
	public boolean getSelection() {
		return getButton().getSelection();
	}

}
