package com.ibm.bbp.sdk.ui.editor.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

/**
 * A hyperlink with an image and text for the editor's pages.
 */
public class BBPImageHyperlink extends ImageHyperlink {

	public BBPImageHyperlink(Composite parent, int style) {
		super(parent, style);
	}
}
