/*
 * Wraps an SWT List, built with the caller's style, as a decorated field. Its text, tooltip and
 * listener methods do nothing and getText returns "", so list contents and selection are reached
 * through getControl() instead.
 */
package com.ibm.bbp.sdk.ui.editor.widgets;

import com.ibm.eec.fef.ui.decorated.DecoratedAbstractField;

import org.eclipse.jface.fieldassist.IControlCreator;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;

public class DecoratedListField extends DecoratedAbstractField {

	private static final String copyright = "(C) Copyright Example Vendor 2008.";

	private static IControlCreator creator = new IControlCreator() {
		public Control createControl(Composite parent, int style) {
			return new List(parent, style);
		}
	};
	
	public DecoratedListField (Composite parent, int style) {
		super(parent, style, creator);
	}

	public void addModifyListener(ModifyListener listener) {

	}

	public String getText() {
		return "";
	}

	public void setText(String text) {

	}

	public void setToolTipText(String toolTipText) {
		
	}


}
