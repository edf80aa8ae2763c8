/*
 * Decorated field whose control comes from the caller's IControlCreator, so the widget type is
 * decided outside this class. Its text, tooltip and listener methods do nothing and getText
 * returns "".
 */
package com.ibm.bbp.sdk.ui.editor.widgets;

import com.ibm.eec.fef.ui.decorated.DecoratedAbstractField;

import org.eclipse.jface.fieldassist.IControlCreator;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;

public class DecoratedTableField extends DecoratedAbstractField {

	public DecoratedTableField(Composite parent, int style, IControlCreator creator) {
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
