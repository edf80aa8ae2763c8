package com.ibm.bbp.sdk.ui.editor.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * A text hyperlink for the editor's pages: the forms hyperlink, taking keyboard focus in the tab
 * order like a button.
 */
public class BBPHyperlink extends Hyperlink {

	public BBPHyperlink(Composite parent, int style) {
		super(parent, style);
	}
}
