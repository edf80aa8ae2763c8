package com.ibm.bbp.sdk.ui.editor.widgets;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;

/**
 * A styled text field for arguments that may hold references to shared bus values, written
 * as &lt;variable&gt;type|instance|attribute&lt;/variable&gt;; each reference is shown in bold
 * in the link colour so it stands out from the literal text.
 */
public class BBPBusArgumentsComposite extends BBPStyledTextComposite {

	private static final Pattern BUS_REFERENCE = Pattern.compile("<variable>[^<|]+(\\|[^<|]+){2}</variable>"); //$NON-NLS-1$

	public BBPBusArgumentsComposite(Composite parent, int style, boolean grabHorizontal, boolean grabVertical, boolean required) {
		super(parent, style, grabHorizontal, grabVertical, required);
	}

	@Override
	public DecoratedStyledTextField createDecoratedField(Composite parent, int style) {
		final DecoratedStyledTextField field = super.createDecoratedField(parent, style);
		field.getStyledText().addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				highlightReferences(field.getStyledText());
			}
		});
		return field;
	}

	private void highlightReferences(StyledText text) {
		if (text == null || text.isDisposed()) {
			return;
		}
		text.setStyleRanges(new StyleRange[0]);
		Matcher matcher = BUS_REFERENCE.matcher(text.getText());
		while (matcher.find()) {
			StyleRange range = new StyleRange(matcher.start(), matcher.end() - matcher.start(), text.getDisplay().getSystemColor(SWT.COLOR_LINK_FOREGROUND), null, SWT.BOLD);
			text.setStyleRange(range);
		}
	}
}
